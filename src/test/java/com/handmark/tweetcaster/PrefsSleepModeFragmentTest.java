package com.handmark.tweetcaster;

import static com.handmark.tweetcaster.TweetcasterServiceTest.app;
import static com.handmark.tweetcaster.TweetcasterServiceTest.mentionsHold;
import static com.handmark.tweetcaster.TweetcasterServiceTest.notification;
import static com.handmark.tweetcaster.TweetcasterServiceTest.update;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.widget.TimePicker;

import com.handmark.tweetcaster.preference.PrefsActivity;
import com.handmark.tweetcaster.sessions.Sessions;
import com.handmark.tweetcaster.twitapi.TwitService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Calendar;

/** Sleep mode and LED settings of an account's notifications. */
@RunWith(RobolectricTestRunner.class)
public class PrefsSleepModeFragmentTest {

    /** Clicks the settings row of the key, as a tap on the list would. */
    static void click(PreferenceFragment fragment, int keyId) {
        PreferenceScreen screen = fragment.getPreferenceScreen();
        for (int i = 0; i < screen.getRootAdapter().getCount(); i++) {
            if (app().getString(keyId).equals(((Preference) screen.getRootAdapter().getItem(i)).getKey())) {
                screen.onItemClick(null, null, i, 0);
            }
        }
        Runs.settle();
    }

    /** Picks a time in the sleep mode time picker and confirms it. */
    static void pickTime(FragmentActivity prefs, int hour) {
        DialogFragment picker = (DialogFragment) prefs.getSupportFragmentManager().findFragmentByTag("timePicker");
        ((TimePicker) picker.getView().findViewById(R.id.time_picker)).setHour(hour);
        picker.getView().findViewById(R.id.button_ok).performClick();
        Runs.settle();
    }

    @Test
    public void sleepModeHoursHoldBackTheNotificationAndTheLedSettingColoursIt() throws Exception {
        String[] token = Runs.servers().signIn("bob55");
        TwitService bob = new TwitService(token[0], token[1]);
        bob.statusUpdate("@ann55 hello", 0, null, null, null, null, null);
        Runs.signIn("ann55");
        long ann = Sessions.getCurrent().accountUserId;
        Runs.start(InitialActivity.class, new Intent(Intent.ACTION_MAIN));
        update();

        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        FragmentActivity sleep = (FragmentActivity) Runs.start(PrefsActivity.getOpenIntent(app(), PrefsActivity.SLEEP_MODE, ann));
        PreferenceFragment sleepFragment = (PreferenceFragment) sleep.getFragmentManager().findFragmentByTag("frg");
        click(sleepFragment, R.string.key_sleep_mode);
        click(sleepFragment, R.string.key_sleep_mode_start);
        pickTime(sleep, (hour + 23) % 24);
        click(sleepFragment, R.string.key_sleep_mode_end);
        pickTime(sleep, (hour + 1) % 24);
        bob.statusUpdate("@ann55 are you asleep?", 0, null, null, null, null, null);
        update();
        assertTrue(mentionsHold("@ann55 are you asleep?"));
        assertEquals(0, shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).size());

        click(sleepFragment, R.string.key_sleep_mode);
        Activity leds = Runs.start(PrefsActivity.getOpenIntent(app(), PrefsActivity.LEDS, ann));
        PreferenceFragment ledsFragment = (PreferenceFragment) leds.getFragmentManager().findFragmentByTag("frg");
        click(ledsFragment, R.string.key_bn_led);
        click(ledsFragment, R.string.key_led_color_option);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        bob.statusUpdate("@ann55 good morning", 0, null, null, null, null, null);
        update();
        Notification n = notification(0);
        assertEquals("2 new mentions", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(Color.RED, n.ledARGB);
    }

}
