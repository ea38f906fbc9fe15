package com.handmark.tweetcaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.Toolbar;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;

/** Schedule a tweet for later; the alarm (set again after a restart) posts it. */
@RunWith(RobolectricTestRunner.class)
public class ComposeScheduleTest {

    private static AlarmManager alarms() {
        return (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
    }

    private static ShadowAlarmManager.ScheduledAlarm draftAlarm() {
        for (ShadowAlarmManager.ScheduledAlarm a : shadowOf(alarms()).getScheduledAlarms()) {
            if (TweetcasterService.ACTION_SEND_SHEDULED_DRAFT.equals(shadowOf(a.operation).getSavedIntent().getAction())) return a;
        }
        return null;
    }

    @Test
    public void aScheduledTweetIsPostedWhenItsAlarmFiresEvenAfterARestart() throws Exception {
        Runs.signIn("planner");
        FragmentActivity compose = (FragmentActivity) Runs.start(ActivitiesHelper.getOpenComposeIntent(RuntimeEnvironment.getApplication()));
        ((EditText) compose.findViewById(R.id.compose_text)).setText("Good morning, tomorrow");
        ((Toolbar) compose.findViewById(R.id.header_toolbar)).getMenu().performIdentifierAction(R.id.menu_draft_shedule, 0);
        Runs.settle();
        DialogFragment dialog = (DialogFragment) compose.getSupportFragmentManager().findFragmentByTag("selectDateAndTimeDialog");
        assertEquals("Schedule tweet", Runs.first(dialog.getView(), TextView.class).getText().toString());
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        ((DatePicker) dialog.getView().findViewById(R.id.date)).updateDate(
                tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
        dialog.getView().findViewById(R.id.button_ok).performClick();
        assertTrue(compose.isFinishing());
        assertEquals(1, ComposeDraftsDataList.getInstance().fetch().size());

        ShadowAlarmManager.ScheduledAlarm alarm = draftAlarm();
        assertTrue(Math.abs(alarm.triggerAtTime - tomorrow.getTimeInMillis()) < 60000);
        // A restart drops the alarm; the boot broadcast sets it again.
        alarms().cancel(alarm.operation);
        assertNull(draftAlarm());
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        Runs.settle();
        assertEquals(alarm.triggerAtTime, draftAlarm().triggerAtTime);

        Intent fired = shadowOf(draftAlarm().operation).getSavedIntent();
        assertEquals("draft://" + ComposeDraftsDataList.getInstance().fetch().get(0).getId(), fired.getDataString());

        Robolectric.buildService(TweetcasterService.class, fired).create().startCommand(0, 1);
        assertTrue(Runs.waitFor(() -> ComposeActivityTest.lastTweetOf("planner") != null, 10000));
        assertEquals("Good morning, tomorrow", ComposeActivityTest.lastTweetOf("planner").text);
        assertTrue(Runs.waitFor(() -> ComposeDraftsDataList.getInstance().fetch().isEmpty(), 5000));
    }
}
