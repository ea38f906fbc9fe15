package com.handmark.tweetcaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.Toolbar;
import android.widget.ListView;

import com.handmark.tweetcaster.twitapi.TwitService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import localservers.LocalServers;

/** My stats from my profile (top tweeters shared as text) and a user's stats from their profile menu. */
@RunWith(RobolectricTestRunner.class)
public class MyStatsActivityTest {

    @Test
    public void myTimelineStatsRankTweetersAndTrendsAndShareAsText() throws Exception {
        LocalServers servers = Runs.servers();
        TwitService pete = service(servers, "petestat"), quin = service(servers, "quinstat");
        pete.statusUpdate("Building #robots today with @quinstat", 0, null, null, null, null, null);
        pete.statusUpdate("More #robots tomorrow with @quinstat", 0, null, null, null, null, null);
        quin.statusUpdate("quin says hi", 0, null, null, null, null, null);
        TwitService ollie = service(servers, "olliestat");
        ollie.createFriendship(0, "petestat", null);
        ollie.createFriendship(0, "quinstat", null);
        Runs.signIn("olliestat");

        Activity profile = openProfile("olliestat");
        profile.findViewById(R.id.stats).performClick();
        Activity stats = Runs.follow(profile);
        assertTrue(Runs.waitFor(() -> Runs.texts(stats).contains("#robots"), 10000));
        assertTrue(Runs.texts(stats).contains(stats.getString(R.string.based_on_tweets, 3)));

        Activity details = openRow(stats, stats.getString(R.string.top_tweeters));
        assertEquals(MyStatsDetailsActivity.class, details.getClass());
        assertTrue(Runs.texts(details).containsAll(java.util.Arrays.asList("petestat (2)", "quinstat (1)")));
        assertTrue(Runs.texts(details).indexOf("petestat (2)") < Runs.texts(details).indexOf("quinstat (1)"));
        ((Toolbar) details.findViewById(R.id.header_toolbar)).getMenu().performIdentifierAction(R.id.menu_share, 0);
        assertEquals("Top tweeters I follow: @petestat and @quinstat",
                shadowOf(details).getNextStartedActivity().getStringExtra("com.handmark.tweetcaster.text"));
        assertTrue(Runs.texts(openRow(stats, stats.getString(R.string.top_mentions))).contains("quinstat (2)"));
    }

    @Test
    public void aUsersStatsFromTheirProfileMenu() throws Exception {
        LocalServers servers = Runs.servers();
        service(servers, "rayuser");
        service(servers, "sid").statusUpdate("Lunch with @rayuser", 0, null, null, null, null, null);
        Runs.signIn("tedviewer");

        Activity profile = openProfile("sid");
        ((Toolbar) profile.findViewById(R.id.header_toolbar)).getMenu().performIdentifierAction(R.id.menu_stats, 0);
        Activity stats = Runs.follow(profile);
        assertEquals(MyStatsUserActivity.class, stats.getClass());
        assertTrue(Runs.waitFor(() -> Runs.texts(stats).contains(stats.getString(R.string.based_on_tweets, 1)), 10000));

        Activity details = openRow(stats, stats.getString(R.string.top_mentions));
        assertTrue(Runs.texts(details).contains("rayuser (1)"));
        assertFalse(((Toolbar) details.findViewById(R.id.header_toolbar)).getMenu().findItem(R.id.menu_share).isVisible());
    }

    private static Activity openProfile(String screenName) {
        Activity profile = Runs.start(ProfileActivity.class, ProfileActivity.getOpenIntent(RuntimeEnvironment.getApplication(), screenName));
        assertTrue(Runs.waitFor(() -> Runs.texts(profile).contains("@" + screenName), 10000));
        return profile;
    }

    /** Taps the row under this section header (the section's avatars) and starts what it opens. */
    private static Activity openRow(Activity stats, String header) throws Exception {
        ListView list = Runs.first(Runs.row(stats, header).getRootView(), ListView.class);
        int position = list.getPositionForView(Runs.row(stats, header)) + 1;
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, list.getItemIdAtPosition(position));
        return Runs.follow(stats);
    }

    private static TwitService service(LocalServers servers, String name) {
        String[] token = servers.signIn(name);
        return new TwitService(token[0], token[1]);
    }
}
