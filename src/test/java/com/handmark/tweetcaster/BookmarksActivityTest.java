package com.handmark.tweetcaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.Toolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Bookmark a user from the profile menu; the Dashboard's bookmarks tile lists and opens it. */
@RunWith(RobolectricTestRunner.class)
public class BookmarksActivityTest {

    @Test
    public void bookmarkedUserIsListedAndOpensTheProfile() throws Exception {
        Runs.servers().signIn("nedbm");
        Runs.signIn("olgabm");

        Activity profile = Runs.start(ProfileActivity.class, ProfileActivity.getOpenIntent(RuntimeEnvironment.getApplication(), "nedbm"));
        Toolbar toolbar = (Toolbar) profile.findViewById(R.id.header_toolbar);
        assertTrue(Runs.waitFor(() -> toolbar.getMenu().findItem(R.id.menu_add_bookmark).isVisible(), 10000));
        toolbar.getMenu().performIdentifierAction(R.id.menu_add_bookmark, 0);
        assertTrue(toolbar.getMenu().findItem(R.id.menu_remove_bookmark).isVisible());

        Activity dashboard = Runs.start(DashboardActivity.class, new Intent());
        dashboard.findViewById(R.id.bookmarks).performClick();
        Activity bookmarks = Runs.follow(dashboard);
        assertEquals(BookmarksActivity.class, bookmarks.getClass());
        assertTrue(Runs.texts(bookmarks).contains("@nedbm"));
        Runs.tapRow(bookmarks, "@nedbm");
        Activity opened = Runs.follow(bookmarks);
        assertTrue(Runs.waitFor(() -> Runs.texts(opened).contains("@nedbm"), 10000));

        toolbar.getMenu().performIdentifierAction(R.id.menu_remove_bookmark, 0);
        Activity again = Runs.start(BookmarksActivity.class, new Intent());
        assertTrue(Runs.texts(again).contains(again.getString(R.string.no_bookmarks)));
    }
}
