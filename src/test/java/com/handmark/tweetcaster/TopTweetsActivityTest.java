package com.handmark.tweetcaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.handmark.tweetcaster.sessions.Sessions;
import com.handmark.tweetcaster.twitapi.TwitService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import localservers.LocalServers;

/** Top tweets, from the dashboard's tile. */
@RunWith(RobolectricTestRunner.class)
public class TopTweetsActivityTest {

    @Test
    public void topTweetsTileShowsThePopularTweets() throws Exception {
        LocalServers servers = Runs.servers();
        String[] b = servers.signIn("bob19"), c = servers.signIn("cat19");
        TwitService bob = new TwitService(b[0], b[1]), cat = new TwitService(c[0], c[1]);
        cat.statusRetweet(bob.statusUpdate("a take everyone shares", 0, null, null, null, null, null).id);
        cat.setFavorite(bob.statusUpdate("a take everyone likes", 0, null, null, null, null, null).id);
        bob.statusUpdate("a take nobody noticed", 0, null, null, null, null, null);
        Runs.signIn("ann19");

        Activity dashboard = Runs.start(DashboardActivity.class, new Intent(RuntimeEnvironment.getApplication(), DashboardActivity.class));
        dashboard.findViewById(R.id.toptweets).performClick();
        Activity top = Runs.follow(dashboard);
        assertEquals(TopTweetsActivity.class, top.getClass());
        assertTrue(Runs.waitFor(() -> Sessions.getCurrent().getTopTweetsDataList().getRefreshState() == 10
                && Runs.texts(top).contains("a take everyone shares"), 20000));
        assertTrue(Runs.texts(top).contains("a take everyone likes"));
        assertFalse(Runs.texts(top).contains("a take nobody noticed"));
    }
}
