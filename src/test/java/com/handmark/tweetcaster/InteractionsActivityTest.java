package com.handmark.tweetcaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.handmark.tweetcaster.twitapi.TwitService;
import com.handmark.tweetcaster.twitapi.TwitStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import localservers.LocalServers;

/** Interactions (new followers, mentions, favourited and retweeted tweets). */
@RunWith(RobolectricTestRunner.class)
public class InteractionsActivityTest {

    @Test
    public void ownProfileShowsWhoInteractedWithMe() throws Exception {
        LocalServers servers = Runs.servers();
        String[] a = servers.signIn("ann17"), b = servers.signIn("bob17");
        TwitService ann = new TwitService(a[0], a[1]), bob = new TwitService(b[0], b[1]);
        TwitStatus liked = ann.statusUpdate("A tweet to like", 0, null, null, null, null, null);
        TwitStatus shared = ann.statusUpdate("A tweet to share", 0, null, null, null, null, null);
        bob.createFriendship(0, "ann17", null);
        bob.setFavorite(liked.id);
        bob.statusRetweet(shared.id);
        bob.statusUpdate("@ann17 nice to meet you", 0, null, null, null, null, null);
        Runs.signIn("ann17");

        Activity profile = Runs.start(ActivitiesHelper.getOpenProfileIntent(RuntimeEnvironment.getApplication(), "ann17"));
        assertTrue(Runs.waitFor(() -> profile.findViewById(R.id.interactions) != null
                && profile.findViewById(R.id.interactions).isShown(), 10000));
        profile.findViewById(R.id.interactions).performClick();
        Activity interactions = Runs.follow(profile);
        assertEquals(InteractionsActivity.class, interactions.getClass());
        assertTrue(Runs.waitFor(() -> Runs.texts(interactions).contains("A tweet to share"), 10000));
        List<String> texts = Runs.texts(interactions);
        assertTrue(texts.toString(), texts.contains("New followers"));
        assertTrue(texts.toString(), texts.contains("@ann17 nice to meet you"));
        assertTrue(texts.toString(), texts.contains("1 person favorited your tweet"));
        assertTrue(texts.toString(), texts.contains("A tweet to like"));
        assertTrue(texts.toString(), texts.contains("Retweeted"));

        Runs.tapRow(interactions, "A tweet to like");
        Intent favstar = shadowOf(interactions).getNextStartedActivity();
        assertEquals("http://favstar.fm/t/" + liked.id, favstar.getDataString());
    }
}
