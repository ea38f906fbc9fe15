package com.handmark.tweetcaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** A tweet sent without network waits, and is posted when the network comes back. */
@RunWith(RobolectricTestRunner.class)
public class ComposeOfflineTest {

    @Test
    public void aTweetWrittenOfflineIsPostedWhenTheNetworkComesBack() throws Exception {
        Runs.signIn("traveller");
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);

        FragmentActivity compose = (FragmentActivity) Runs.start(ActivitiesHelper.getOpenComposeIntent(app));
        ComposeActivityTest.send(compose, "Written on the train");
        Runs.settle();
        DialogFragment postLater = (DialogFragment) compose.getSupportFragmentManager().findFragmentByTag("confirmDialog");
        postLater.getView().findViewById(R.id.button_ok).performClick();
        assertTrue(compose.isFinishing());
        assertEquals(app.getString(R.string.toast_twit_sheduled), ShadowToast.getTextOfLatestToast());
        assertEquals(1, ComposeDraftsDataList.getInstance().fetch().size());
        Runs.settle();
        assertNull(ComposeActivityTest.lastTweetOf("traveller"));

        shadowOf(connectivity).setActiveNetworkInfo(network);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertTrue(Runs.waitFor(() -> ComposeActivityTest.lastTweetOf("traveller") != null, 10000));
        assertEquals("Written on the train", ComposeActivityTest.lastTweetOf("traveller").text);
        assertTrue(Runs.waitFor(() -> ComposeDraftsDataList.getInstance().fetch().isEmpty(), 5000));
    }
}
