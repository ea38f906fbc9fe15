package com.handmark.tweetcaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import localservers.LocalServers;
import localservers.Twitter;

/** Follow / unfollow from a profile; its followers list. */
@RunWith(RobolectricTestRunner.class)
public class UsersActivityTest {

    @Test
    public void followButtonFollowsAndTheFollowersListShowsTheFollower() throws Exception {
        LocalServers servers = Runs.servers();
        servers.signIn("carlfol");
        Runs.signIn("danfol");
        Twitter.User carl = servers.twitter.user("carlfol"), dan = servers.twitter.user("danfol");

        Activity profile = Runs.start(ProfileActivity.class, ProfileActivity.getOpenIntent(RuntimeEnvironment.getApplication(), "carlfol"));
        assertTrue(Runs.waitFor(() -> Runs.texts(profile).contains("Follow"), 10000));
        profile.findViewById(R.id.follow).performClick();
        assertTrue(Runs.waitFor(() -> Runs.texts(profile).contains("Unfollow"), 10000));
        assertTrue(carl.followers.contains(dan.id));

        profile.findViewById(R.id.user_followers_imv).performClick();
        Activity followers = Runs.follow(profile);
        assertEquals(UsersActivity.class, followers.getClass());
        assertTrue(Runs.waitFor(() -> Runs.texts(followers).contains("danfol"), 10000));

        profile.findViewById(R.id.follow).performClick();
        assertTrue(Runs.waitFor(() -> Runs.texts(profile).contains("Follow"), 10000));
        assertTrue(!carl.followers.contains(dan.id));
    }
}
