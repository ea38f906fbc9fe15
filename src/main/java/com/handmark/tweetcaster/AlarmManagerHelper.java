package com.handmark.tweetcaster;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;

import com.handmark.tweetcaster.preference.AppPreferences;

import java.util.Calendar;

public class AlarmManagerHelper {

    public static void scheduleBackgroundUpdates() {
        long interval = AppPreferences.getUpdatePeriod();
        Intent intent = new Intent("com.handmark.tweetcaster.background_update", null, TweetCasterApplication.getApplication(), TweetcasterService.class);
        PendingIntent pendingIntent = PendingIntent.getService(TweetCasterApplication.getApplication(), 0, intent, 0);
        AlarmManager am = (AlarmManager) TweetCasterApplication.getApplication().getSystemService(Context.ALARM_SERVICE);
        // Drops any earlier alarm for this same Intent, so calling this again after the period
        // preference changes reschedules instead of leaving the old one running.
        am.cancel(pendingIntent);
        // Uses elapsed time, so wall-clock changes do not shift it, and it wakes the device. The
        // first run is one interval from now, e.g. an interval of 900000 ms fires 15 minutes after
        // the call and every 15 minutes after that.
        am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + interval, interval, pendingIntent);
    }

    public static void scheduleDraft(long data, long time) {
        Intent intent = new Intent("com.handmark.tweetcaster.send_sheduled_draft", Uri.parse("draft://" + data), TweetCasterApplication.getApplication(), TweetcasterService.class);
        AlarmManager am = (AlarmManager) TweetCasterApplication.getApplication().getSystemService(Context.ALARM_SERVICE);
        PendingIntent pendingIntent = PendingIntent.getService(TweetCasterApplication.getApplication(), 0, intent, 0);
        // RTC takes wall-clock milliseconds and does not wake the device; a time already past
        // makes the alarm fire right away.
        am.set(AlarmManager.RTC, time, pendingIntent);
    }

    /**
     * The Intent must equal the one built in scheduleDraft in action, data and component, or the
     * cancel matches nothing.
     */
    public static void unscheduleDraft(long data) {
        Intent intent = new Intent("com.handmark.tweetcaster.send_sheduled_draft", Uri.parse("draft://" + data), TweetCasterApplication.getApplication(), TweetcasterService.class);
        AlarmManager am = (AlarmManager) TweetCasterApplication.getApplication().getSystemService(Context.ALARM_SERVICE);
        PendingIntent pendingIntent = PendingIntent.getService(TweetCasterApplication.getApplication(), 0, intent, 0);
        am.cancel(pendingIntent);
    }

    public static void scheduleBackToTweetcasterNotification() {
        long interval = AppPreferences.getLong(R.string.key_reeng_interval_time, 0);

        // a non-positive interval means no notifications
        if (interval > 0) {
            Intent intent = new Intent("com.handmark.tweetcaster.back_to_tweetcaster_show_notification", null, TweetCasterApplication.getApplication(), TweetcasterService.class);
            PendingIntent pendingIntent = PendingIntent.getService(TweetCasterApplication.getApplication(), 0, intent, 0);

            Calendar calendar = Calendar.getInstance();
            // The Calendar only carries the millisecond value through, so the alarm time is simply
            // now plus interval.
            calendar.setTimeInMillis(System.currentTimeMillis() + interval);

            AlarmManager am = (AlarmManager) TweetCasterApplication.getApplication().getSystemService(Context.ALARM_SERVICE);
            am.cancel(pendingIntent);
            am.set(AlarmManager.RTC, calendar.getTimeInMillis(), pendingIntent);
        }
    }
}
