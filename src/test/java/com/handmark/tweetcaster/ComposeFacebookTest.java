package com.handmark.tweetcaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import localservers.LocalServers;

/** Cross-post to Facebook from the compose screen's accounts row (Facebook login is a stand-in). */
@RunWith(RobolectricTestRunner.class)
public class ComposeFacebookTest {

    @Test
    public void checkingFacebookSignsInAndTheTweetIsAlsoPostedToTheFeed() throws Exception {
        LocalServers servers = Runs.servers();
        Runs.signIn("crossposter");
        Activity compose = Runs.start(ActivitiesHelper.getOpenComposeIntent(RuntimeEnvironment.getApplication()));
        View facebook = ((ViewGroup) compose.findViewById(R.id.accounts_container)).findViewWithTag(-1L);
        assertTrue(Runs.texts(compose).contains(compose.getString(R.string.sign_in)));
        facebook.performClick();
        assertTrue(Runs.waitFor(() -> Runs.texts(compose).contains("Local Facebook User"), 10000));

        ComposeActivityTest.send(compose, "Posted everywhere");
        assertTrue(Runs.waitFor(() -> servers.services.facebookPosts.size() == 1, 10000));
        assertEquals("Posted everywhere", servers.services.facebookPosts.get(0)[1]);
        assertEquals("Posted everywhere", ComposeActivityTest.lastTweetOf("crossposter").text);
    }
}
