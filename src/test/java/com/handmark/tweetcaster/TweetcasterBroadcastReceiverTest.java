package com.handmark.tweetcaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;

/**
 * After a restart, the boot broadcast schedules the background updates and the come-back
 * notification again (the drafts' alarms: ComposeScheduleTest).
 */
@RunWith(RobolectricTestRunner.class)
public class TweetcasterBroadcastReceiverTest {

    static Set<String> alarms(AlarmManager alarmManager) {
        Set<String> alarms = new TreeSet<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarmManager).getScheduledAlarms()) {
            alarms.add(shadowOf(alarm.operation).getSavedIntent().getAction());
        }
        return alarms;
    }

    @Test
    public void bootSchedulesTheUpdatesAndTheComeBackNotification() throws Exception {
        Runs.servers();
        Context app = RuntimeEnvironment.getApplication();
        AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        TweetcasterServiceTest.run(new Intent(TweetcasterService.ACTION_BACK_TO_TWEETCASTER_LOAD_DATA, null, app, TweetcasterService.class));
        assertTrue(Runs.waitFor(() -> alarms(alarmManager).size() == 1, 10000));
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarmManager).getScheduledAlarms()) {
            alarmManager.cancel(alarm.operation);
        }

        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        Runs.settle();
        assertEquals(new TreeSet<>(Arrays.asList(TweetcasterService.ACTION_BACKGROUND_UPDATE,
                TweetcasterService.ACTION_BACK_TO_TWEETCASTER_SHOW_NOTIFICATION)), alarms(alarmManager));
    }
}
