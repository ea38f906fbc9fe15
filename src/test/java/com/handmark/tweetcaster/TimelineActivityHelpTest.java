package com.handmark.tweetcaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.Toolbar;

import com.handmark.tweetcaster.preference.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Help, feedback and sharing the app from the timeline's menu, and the rate dialog. */
@RunWith(RobolectricTestRunner.class)
public class TimelineActivityHelpTest {

    private static Intent pick(Activity timeline, int itemId) {
        shadowOf(timeline).clearNextStartedActivities();
        ((Toolbar) timeline.findViewById(R.id.header_toolbar)).getMenu().performIdentifierAction(itemId, 0);
        return shadowOf(timeline).getNextStartedActivity();
    }

    @Test
    public void helpAndFeedbackOpenTheirPagesAndShareOffersTheAppsText() throws Exception {
        Activity timeline = Runs.start(TimelineActivity.class, new Intent());
        Intent faq = pick(timeline, R.id.menu_help_faq);
        assertEquals(WebActivity.class.getName(), faq.getComponent().getClassName());
        assertEquals("http://support.example/forums/app-faq", faq.getStringExtra("com.handmark.tweetcaster.url"));
        assertEquals("http://feedback.example/forums/app-android",
                pick(timeline, R.id.menu_help_feedback).getStringExtra("com.handmark.tweetcaster.url"));

        Intent share = pick(timeline, R.id.menu_share);
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        Intent send = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(timeline.getString(R.string.share_tweetcaster_text), send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void theTenthLaunchAsksForARatingOnceAndRateOpensTheStore() throws Exception {
        AppPreferences.putInt("key_started_count", 9);
        FragmentActivity ninth = (FragmentActivity) Runs.start(TimelineActivity.class, new Intent());
        assertNull(ninth.getSupportFragmentManager().findFragmentByTag("rateDialog"));

        FragmentActivity tenth = (FragmentActivity) Runs.start(TimelineActivity.class, new Intent());
        DialogFragment rate = (DialogFragment) tenth.getSupportFragmentManager().findFragmentByTag("rateDialog");
        shadowOf(tenth).clearNextStartedActivities();
        rate.getView().findViewById(R.id.rate_open_btn).performClick();
        assertEquals("market://details?id=" + tenth.getPackageName(), shadowOf(tenth).getNextStartedActivity().getDataString());

        FragmentActivity eleventh = (FragmentActivity) Runs.start(TimelineActivity.class, new Intent());
        assertNull(eleventh.getSupportFragmentManager().findFragmentByTag("rateDialog"));
    }
}
