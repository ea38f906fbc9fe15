package com.handmark.tweetcaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.Toolbar;

import com.handmark.tweetcaster.twitapi.TwitService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import localservers.LocalServers;
import localservers.Twitter;

/** Pending follower requests of my protected account, from my profile's menu. */
@RunWith(RobolectricTestRunner.class)
public class ManageRequestsActivityTest {

    @Test
    public void myProtectedProfileListsTheRequestersAndLinksToTheWeb() throws Exception {
        LocalServers servers = Runs.servers();
        String[] hank = servers.signIn("hankreq");
        Runs.signIn("gwenreq");
        Twitter.User gwen = servers.twitter.user("gwenreq");
        gwen.isProtected = true;
        new TwitService(hank[0], hank[1]).createFriendship(gwen.id, null, null);

        Activity profile = Runs.start(ProfileActivity.class, ProfileActivity.getOpenIntent(RuntimeEnvironment.getApplication(), "gwenreq"));
        Toolbar toolbar = (Toolbar) profile.findViewById(R.id.header_toolbar);
        assertTrue(Runs.waitFor(() -> toolbar.getMenu().findItem(R.id.menu_follower_requests).isVisible(), 10000));
        toolbar.getMenu().performIdentifierAction(R.id.menu_follower_requests, 0);
        Activity requests = Runs.follow(profile);
        assertEquals(ManageRequestsActivity.class, requests.getClass());
        assertTrue(Runs.waitFor(() -> Runs.texts(requests).contains("hankreq") && Runs.texts(requests).contains("1 pending request"), 10000));

        requests.findViewById(R.id.tv_hint_text).performClick();
        Intent web = shadowOf(requests).getNextStartedActivity();
        assertEquals("https://mobile.twitter.com/follower_requests", web.getDataString());
    }
}
