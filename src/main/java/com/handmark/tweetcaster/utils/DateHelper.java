/*
 * Formats tweet times and refresh intervals as text, following the mode chosen in AppPreferences.
 * Relative forms go through convertTimeDiff, which splits an interval into whole seconds, minutes,
 * hours and days. Callers then show the largest non-zero unit. Absolute forms use the device's
 * date and time formats, captured once when the class loads.
 */
package com.handmark.tweetcaster.utils;

import android.content.res.Resources;
import android.support.annotation.NonNull;
import android.text.format.DateFormat;
import android.text.format.DateUtils;

import com.handmark.tweetcaster.R;
import com.handmark.tweetcaster.TweetCasterApplication;
import com.handmark.tweetcaster.preference.AppPreferences;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateHelper {
    /**
     * These are captured at class load, so a later change to the system date or time format is not
     * seen until the process restarts.
     */
    private static java.text.DateFormat dateFormat = DateFormat.getDateFormat(TweetCasterApplication.getApplication());
    private static java.text.DateFormat timeFormat = DateFormat.getTimeFormat(TweetCasterApplication.getApplication());
    /**
     * Month names use the system locale.
     */
    private static SimpleDateFormat shortFormat = new SimpleDateFormat("d MMM", Resources.getSystem().getConfiguration().locale);

    @NonNull
    public static String getAge(long milliseconds) {
        String result;
        // DATE_FORMAT_MODE_RELATIVE is always relative and ABSOLUTE is always clock time. Any other
        // value shows relative age under one day and a short "d MMM" date after that.
        switch (AppPreferences.getDateFormatMode()) {
            case AppPreferences.DATE_FORMAT_MODE_RELATIVE:
                result = getRelativeAge(milliseconds);
                break;
            case AppPreferences.DATE_FORMAT_MODE_ABSOLUTE:
                result = getAbsoluteAge(milliseconds);
                break;
            default:
                long[] diff = convertTimeDiff(System.currentTimeMillis() - milliseconds);
                // A timestamp a day or more old shows as day and short month instead of an age.
                if (diff[3] > 0) {
                	try {
                        result = shortFormat.format(new Date(milliseconds));
					} catch (Exception e) {
						e.printStackTrace();
						result = "";
                    }
                } else {
                    if (diff[2] > 0) {
                        result = TweetCasterApplication.getApplication().getString(R.string.ago_hours, diff[2]);
                    } else if (diff[1] > 0) {
                        result = TweetCasterApplication.getApplication().getString(R.string.ago_minutes, diff[1]);
                    } else {
                        // Under a minute, including future timestamps clamped to 0, the seconds
                        // count is shown.
                        result = TweetCasterApplication.getApplication().getString(R.string.ago_seconds, diff[0]);
                    }
                }
                break;
        }
        return result;
    }

    @NonNull
    public static String getRelativeAge(long milliseconds) {
        String result;
        long[] diff = convertTimeDiff(System.currentTimeMillis() - milliseconds);
        if (diff[3] > 0) {
            result = TweetCasterApplication.getApplication().getString(R.string.ago_days, diff[3]);
        } else {
            if (diff[2] > 0) {
                result = TweetCasterApplication.getApplication().getString(R.string.ago_hours, diff[2]);
            } else if (diff[1] > 0) {
                result = TweetCasterApplication.getApplication().getString(R.string.ago_minutes, diff[1]);
            } else {
                result = TweetCasterApplication.getApplication().getString(R.string.ago_seconds, diff[0]);
            }
        }
        return result;
    }
    
    @NonNull
    public static String getAbsoluteAge(long milliseconds) {
        String result;
    	try {
        	Date date = new Date(milliseconds);
			if (DateUtils.isToday(date.getTime())) {
				result = timeFormat.format(date);
			} else {
				// Days other than today show the time followed by the date.
				result = timeFormat.format(date) + " " + dateFormat.format(date);
			}
		} catch (Exception e) {
			e.printStackTrace();
			result = "";
		}
        return result;
    }

    @NonNull
    public static String getLastUpdatedAge(long millisecondsInterval) {
        final long[] interval = convertTimeDiff(millisecondsInterval);
        String result;
        // Example: 90,000 ms gives 1 minute and 0 hours, so the minutes string gets 1. Under
        // 60,000 ms, the less-than-a-minute string is used.
        if (interval[3] > 0) {
            result = TweetCasterApplication.getApplication().getString(R.string.updated_ago_days, interval[3]);
        } else if (interval[2] > 0) {
            result = TweetCasterApplication.getApplication().getString(R.string.updated_ago_hours, interval[2]);
        } else if (interval[1] > 0) {
            result = TweetCasterApplication.getApplication().getString(R.string.updated_ago_minutes, interval[1]);
        } else {
            result = TweetCasterApplication.getApplication().getString(R.string.updated_ago_less_minute);
        }
        return result;
    }

    private static long[] convertTimeDiff(long millisecondsInterval) {
        // Each entry is the whole total in that unit, not a remainder. For example, 3,700,000 ms
        // gives 3700 s, 61 min, 1 h and 0 days.
        long[] result = new long[4]; // seconds, minutes, hours, days
        // Negative intervals, from timestamps in the future, become 0.
        millisecondsInterval = millisecondsInterval < 0 ? 0 : millisecondsInterval;
        result[0] = millisecondsInterval / 1000;
        result[1] = result[0] / 60;
        result[2] = result[1] / 60;
        result[3] = result[2] / 24;
        return result;
    }
}
