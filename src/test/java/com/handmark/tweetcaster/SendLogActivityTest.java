package com.handmark.tweetcaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;

import com.handmark.tweetcaster.preference.PrefsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Settings › System › Send logs mails the user's description to support. */
@RunWith(RobolectricTestRunner.class)
public class SendLogActivityTest {

    @Test
    public void sendLogsRefusesAnEmptyDescriptionAndMailsAWrittenOne() throws Exception {
        Activity system = Runs.start(PrefsActivity.getOpenIntent(RuntimeEnvironment.getApplication(), PrefsActivity.SYSTEM));
        Preference sendLogs = ((PreferenceFragment) system.getFragmentManager().findFragmentByTag("frg")).findPreference("SendLogs");
        sendLogs.getOnPreferenceClickListener().onPreferenceClick(sendLogs);
        assertTrue(Runs.waitFor(() -> shadowOf(system).peekNextStartedActivity() != null, 10000));
        FragmentActivity sendLog = (FragmentActivity) Runs.follow(system);
        assertEquals(SendLogActivity.class, sendLog.getClass());

        sendLog.findViewById(R.id.button_send_log).performClick();
        Runs.settle();
        assertNull(shadowOf(sendLog).getNextStartedActivity());
        assertNotNull(sendLog.getSupportFragmentManager().findFragmentByTag("alertDialog"));

        ((EditText) sendLog.findViewById(R.id.text)).setText("The timeline stops refreshing");
        sendLog.findViewById(R.id.button_send_log).performClick();
        Intent mail = shadowOf(sendLog).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("support@vendor.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith("The timeline stops refreshing\nDevice: "));
    }
}
