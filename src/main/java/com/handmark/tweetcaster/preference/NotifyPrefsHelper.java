/*
 * Reads and writes one account's notification settings in a SharedPreferences file of its own,
 * named from the account id, so accounts never share these values. Most getters are booleans with
 * fixed defaults. Sleep mode stores its start and end as "hours:minutes" strings, which
 * isActiveSleepMode parses through getStartTime and getEndTime and compares with the current local
 * time. Parsing errors are logged and replaced by defaults rather than thrown.
 */
package com.handmark.tweetcaster.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.util.Pair;
import android.text.format.DateFormat;

import com.crashlytics.android.Crashlytics;
import com.handmark.tweetcaster.R;
import com.handmark.tweetcaster.TweetCasterApplication;

import java.util.Calendar;

public final class NotifyPrefsHelper {
  private final Context context;
  private final SharedPreferences prefs;

  /**
   * Static, so the file name can be built without an instance; account 42 gives
   * "notifications_42".
   */
  public static String getPrefsName(long accId) {
    return "notifications_" + accId;
  }

  public NotifyPrefsHelper(long accId) {
    context = TweetCasterApplication.getApplication();
    prefs = context.getSharedPreferences(getPrefsName(accId), Context.MODE_PRIVATE);
  }

  public boolean enabled() {
    return prefs.getBoolean(context.getString(R.string.key_background_notifications), true);
  }

  public void setEnabled(boolean value) {
    prefs.edit().putBoolean(context.getString(R.string.key_background_notifications), value).apply();
  }

  public boolean enabledTweets() {
    return prefs.getBoolean(context.getString(R.string.key_bn_new_tweet), true);
  }

  public boolean enabledMentions() {
    return prefs.getBoolean(context.getString(R.string.key_bn_new_mention), true);
  }

  public boolean enabledMessages() {
    return prefs.getBoolean(context.getString(R.string.key_bn_new_dms), true);
  }

  public boolean enabledVibration() {
    return prefs.getBoolean(context.getString(R.string.key_bn_vibration), true);
  }

  public boolean enabledLed() {
    return prefs.getBoolean(context.getString(R.string.key_bn_led), false);
  }

  public boolean enabledSound() {
    return prefs.getBoolean(context.getString(R.string.key_bn_sound), false);
  }

  public String getRingtone() {
    return prefs.getString(context.getString(R.string.key_alert_ringtone), null);
  }

  public String getLedColor() {
    return prefs.getString(context.getString(R.string.key_led_color_option), "0");
  }

  public String getLedBlink() {
    return prefs.getString(context.getString(R.string.key_led_blink_option), "1");
  }

  /**
   * Removes every key in this account's file, so every getter afterwards returns its default.
   */
  public void clear() {
    prefs.edit().clear().apply();
  }

  public boolean enabledSleepMode() {
    return prefs.getBoolean(context.getString(R.string.key_sleep_mode), false);
  }

  public boolean isActiveSleepMode() {
    try {
      if (enabledSleepMode()) {
        Pair<Integer, Integer> start = getStartTime();
        Pair<Integer, Integer> end = getEndTime();

        // Equal start and end times mean an empty window, so sleep mode counts as inactive.
        if (start.first.equals(end.first) && start.second.equals(end.second)) {
          return false;
        }

        Calendar calendar = Calendar.getInstance();
        // Times are compared as minutes since midnight: 23:00 becomes 1380 and 7:00 becomes 420.
        int startTime = start.first * 60 + start.second;
        int endTime = end.first * 60 + end.second;
        int time = calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE);

        // A start before the end is a same-day window with the end excluded; otherwise the window
        // wraps past midnight. With the defaults 23:00 to 7:00, 02:30 (150) is below 420 and
        // counts as active, while 12:00 (720) does not.
        if (startTime < endTime) {
          return time >= startTime && time < endTime;
        } else {
          return (time >= 0 && time < endTime) || (time >= startTime && time <= 23 * 60 + 59);
        }
      }
    } catch (Exception e) {
      // Any failure here is logged and reported, and the method then returns false.
      e.printStackTrace();
      Crashlytics.logException(e);
    }

    return false;
  }

  public Pair<Integer, Integer> getStartTime() {
    try {
      // setStartTime writes hours and minutes without padding, such as "7:5", which still parses
      // to 7 and 5; a value with no colon or with non-digits throws and falls back to 23:00.
      String[] vls = prefs.getString(context.getString(R.string.key_sleep_mode_start), "23:00").split(":");
      return new Pair<Integer, Integer>(Integer.parseInt(vls[0]), Integer.parseInt(vls[1]));
    } catch (Exception e) {
      e.printStackTrace();
      Crashlytics.logException(e);
    }

    return new Pair<Integer, Integer>(23, 0);
  }

  public void setStartTime(int hours, int minutes) {
    prefs.edit().putString(context.getString(R.string.key_sleep_mode_start), String.valueOf(hours) + ":" + String.valueOf(minutes)).apply();
  }

  public Pair<Integer, Integer> getEndTime() {
    try {
      // Parses the same way as getStartTime, with 7:00 as both the missing-key default and the
      // fallback.
      String[] vls = prefs.getString(context.getString(R.string.key_sleep_mode_end), "7:00").split(":");
      return new Pair<Integer, Integer>(Integer.parseInt(vls[0]), Integer.parseInt(vls[1]));
    } catch (Exception e) {
      e.printStackTrace();
      Crashlytics.logException(e);
    }

    return new Pair<Integer, Integer>(7, 0);
  }

  public void setEndTime(int hours, int minutes) {
    prefs.edit().putString(context.getString(R.string.key_sleep_mode_end), String.valueOf(hours) + ":" + String.valueOf(minutes)).apply();
  }

  public String getSleepModeStartString() {
    Pair<Integer, Integer> hm = getStartTime();
    return getSleepModeTimeString(hm);
  }

  public String getSleepModeEndString() {
    Pair<Integer, Integer> hm = getEndTime();
    return getSleepModeTimeString(hm);
  }

  private String getSleepModeTimeString(Pair<Integer, Integer> time) {
    // Stays null only when the pair or one of its parts is null.
    String s = null;
    if ((time != null) && (time.first != null) && (time.second != null)) {
      // In 12-hour mode, hours 0-11 are AM and 12-23 are PM; hour 0 shows as 12 and hours above 12
      // drop by 12, so 0:05 becomes "12:05 AM" and 13:30 becomes "01:30 PM".
      if (!DateFormat.is24HourFormat(context)) {
        String AMPM;
        if (time.first < 12) {
          AMPM = "AM";
        } else {
          AMPM = "PM";
        }
        int fixedHour = time.first > 12 ? time.first - 12 : time.first != 0 ? time.first : 12;

        s =
        (fixedHour < 10 ? "0" : "") + String.valueOf(fixedHour) + ":"
        + (time.second < 10 ? "0" : "") + String.valueOf(time.second) + " " + AMPM;
      } else {
        // 24-hour output pads both parts to two digits, so 7:5 becomes "07:05".
        s = (time.first < 10 ? "0" : "") + String.valueOf(time.first) + ":"
            + (time.second < 10 ? "0" : "") + String.valueOf(time.second);
      }
    }
    return s;
  }
}
