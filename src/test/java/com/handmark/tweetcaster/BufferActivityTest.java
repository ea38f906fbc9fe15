package com.handmark.tweetcaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.Toolbar;
import android.webkit.WebView;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import localservers.LocalServers;

/** Send a tweet to the Buffer queue, signing in to Buffer first. */
@RunWith(RobolectricTestRunner.class)
public class BufferActivityTest {

    @Test
    public void sendToBufferSignsInAndQueuesTheTweet() throws Exception {
        LocalServers servers = Runs.servers();
        Runs.signIn("bufferer");
        Activity compose = Runs.start(ActivitiesHelper.getOpenComposeIntent(RuntimeEnvironment.getApplication()));
        ((EditText) compose.findViewById(R.id.compose_text)).setText("For later today");
        ((Toolbar) compose.findViewById(R.id.header_toolbar)).getMenu().performIdentifierAction(R.id.menu_send_to_buffer, 0);

        ShadowActivity.IntentForResult signIn = shadowOf(compose).getNextStartedActivityForResult();
        Activity buffer = Runs.start(signIn.intent);
        assertEquals(BufferActivity.class, buffer.getClass());
        Runs.followWebRedirect((WebView) buffer.findViewById(R.id.WebView01));
        assertTrue(buffer.isFinishing());
        shadowOf(compose).receiveResult(signIn.intent, shadowOf(buffer).getResultCode(), shadowOf(buffer).getResultIntent());

        assertTrue(Runs.waitFor(() -> servers.services.bufferUpdates.size() == 1, 10000));
        assertTrue(Runs.waitFor(compose::isFinishing, 5000));
        assertEquals("bufferuser", servers.services.bufferUpdates.get(0)[0]);
        assertEquals("For later today", servers.services.bufferUpdates.get(0)[1]);
        assertNull(ComposeActivityTest.lastTweetOf("bufferer"));
    }
}
