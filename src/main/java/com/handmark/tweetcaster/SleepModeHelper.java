/*
 * Decides whether sleep mode is in effect right now for an account, and stores that account's
 * sleep window. Settings live in a per-account SharedPreferences file "notifications_<accountId>":
 * a switch plus start and end times kept as "H:M" strings. getStartTime and getEndTime parse these
 * with defaults of 23:00 and 7:00, the save methods write them back, and isActiveSleepMode
 * compares them with the current local time. getStringTime formats a parsed {hour, minute} pair in
 * 12-hour form.
 */
package com.handmark.tweetcaster;

import android.content.Context;
import android.content.SharedPreferences;

import com.crashlytics.android.Crashlytics;

import java.util.Calendar;

public class SleepModeHelper {
	
	/**
	 * Returns false when the switch is off, when start equals end, or on any exception (logged to
	 * Crashlytics).
	 */
	public static boolean isActiveSleepMode(Context context, long accountId){
		try {
			SharedPreferences notifyPrefs = 
					context.getSharedPreferences("notifications_"+accountId, Context.MODE_PRIVATE);
			
			boolean sleep_mode = notifyPrefs.getBoolean(
					context.getString(R.string.key_sleep_mode), 
					false);
			if(!sleep_mode){
				return false;
			}
			int[] start = SleepModeHelper.getStartTime(context, accountId);
			int[] end = SleepModeHelper.getEndTime(context, accountId);
			// Equal start and end counts as no window at all, not as a full day.
			if(start[0]!=end[0] || start[1]!=end[1]){
				Calendar c = Calendar.getInstance();
				int hr = c.get(Calendar.HOUR_OF_DAY);
				int min = c.get(Calendar.MINUTE);
				return isContainsTime(start[0], start[1], end[0], end[1], hr, min);
			}
		} catch (Exception ex){
			ex.printStackTrace();
			Crashlytics.logException(ex);
		}
		return false;
	}
	
	/**
	 * Compares minutes since midnight, with the end excluded. When start is not before end, the
	 * window wraps midnight: 23:00–7:00 is 1380 to 420, so 23:30 (1410) and 06:59 (419) are
	 * inside, and 07:00 (420) is not.
	 */
	private static boolean isContainsTime(int start_hour, int start_min, int end_hour, int end_min, int hour, int min){
		int start_time = start_hour * 60 + start_min;
		int end_time = end_hour * 60 + end_min;
		int time = hour * 60 + min;
		if(start_time < end_time){
			return time >= start_time && time < end_time;
		} else{
			return (time >= 0 && time < end_time) || (time >= start_time && time <= 24 * 60 - 1);
		}
	}
	
	public static int[] getStartTime(Context context, long accountId){
		// Index 0 holds the hour and index 1 the minute. A parse failure resets both to the
		// default, e.g. "23" with no colon throws on vls[1] and gives 23:00.
		int[] start = new int[2];
		SharedPreferences notifyPrefs = 
				context.getSharedPreferences("notifications_"+accountId, Context.MODE_PRIVATE);
		start[0] = 23;
		start[1] = 0;
		String value = notifyPrefs.getString(
				context.getString(R.string.key_sleep_mode_start), 
				"23:00");
		if(value!=null && value.length()>0){
			try {
				String[] vls = value.split(":");
				start[0] = Integer.parseInt(vls[0]);
				start[1] = Integer.parseInt(vls[1]);
			} catch(Exception ex){
				ex.printStackTrace();
				Crashlytics.logException(ex);
				start[0] = 23;
				start[1] = 0;
			}
		}
		return start;
	}
	
	public static int[] getEndTime(Context context, long accountId){
		// Same layout and fallback as getStartTime, with a default of 7:00.
		int[] end = new int[2];
		SharedPreferences notifyPrefs = 
				context.getSharedPreferences("notifications_"+accountId, Context.MODE_PRIVATE);
		end[0] = 7;
		end[1] = 0;
		String value = notifyPrefs.getString(
				context.getString(R.string.key_sleep_mode_end), 
				"7:00");
		if(value!=null && value.length()>0){
			try {
				String[] vls = value.split(":");
				end[0] = Integer.parseInt(vls[0]);
				end[1] = Integer.parseInt(vls[1]);
			} catch(Exception ex){
				ex.printStackTrace();
				Crashlytics.logException(ex);
				end[0] = 7;
				end[1] = 0;
			}
		}
		return end;
	}
	
	public static void saveStartTime(Context context, long accountId, int hours, int minutes){
		SharedPreferences notifyPrefs = 
				context.getSharedPreferences("notifications_"+accountId, Context.MODE_PRIVATE);
		// Minutes are not zero-padded: 7 and 5 are stored as "7:5", which parses back to 7 and 5.
		notifyPrefs.edit().putString(context.getString(R.string.key_sleep_mode_start), 
				String.valueOf(hours)+":"+String.valueOf(minutes)).commit();
	}
	
	public static void saveEndTime(Context context, long accountId, int hours, int minutes){
		SharedPreferences notifyPrefs = 
				context.getSharedPreferences("notifications_"+accountId, Context.MODE_PRIVATE);
		notifyPrefs.edit().putString(context.getString(R.string.key_sleep_mode_end), 
				String.valueOf(hours)+":"+String.valueOf(minutes)).commit();
	}
	
	/**
	 * Expects {hour 0–23, minute}. {0,5} gives "12:05 AM", {12,30} gives "12:30 PM" and {13,7}
	 * gives "01:07 PM"; null or any other length gives null.
	 */
	public static String getStringTime(int[] time){
		if(time != null && time.length == 2){
			String result = null;
			String am = "AM";
			int hr = time[0];
			int mn = time[1];
			if(hr > 12){
				am = "PM";
				hr -= 12;
			}else if(hr == 0){
				hr = 12;
			}else if(hr == 12){
				am = "PM";
			}
			String hours = hr < 10 ? "0"+String.valueOf(hr) : String.valueOf(hr);
			String minutes = mn < 10 ? "0"+String.valueOf(mn) : String.valueOf(mn);
			result = hours + ":" + minutes + " " + am;
			return result;
		} else {
			return null;
		}
	}

}
