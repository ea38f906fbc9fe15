/*
 * Formats a timestamp for display in one of three styles chosen by the app's date-format
 * preference: clock time, compact relative age, or relative age that switches to a day-and-month
 * date after a day. The date and time formats are taken from the application context once, when
 * the class loads.
 */
package com.handmark.utils;

import android.content.Context;
import android.text.format.DateUtils;

import com.handmark.tweetcaster.TweetCasterApplication;
import com.handmark.tweetcaster.preference.AppPreferences;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateHelper {

	private static java.text.DateFormat dateFormat;
	private static java.text.DateFormat timeFormat;
	private static SimpleDateFormat shot_sdf;

	static {
		Context appContext = TweetCasterApplication.getApplication();
		dateFormat = android.text.format.DateFormat.getDateFormat(appContext);
		timeFormat = android.text.format.DateFormat.getTimeFormat(appContext);
		shot_sdf = new SimpleDateFormat("d MMM");
    }

	/**
	 * Any exception while formatting is printed and yields an empty string; modes other than
	 * ABSOLUTE and RELATIVE fall through to the optimal style.
	 */
	public static final String getAge(long msec) {
		String string = "";
		try {
			Date date = new Date(msec);
			if (AppPreferences.getDateFormatMode()==AppPreferences.DateFormatMode.ABSOLUTE) {
				string = getAbsoluteAge(date);
			} else if (AppPreferences.getDateFormatMode()==AppPreferences.DateFormatMode.RELATIVE) {
				string = getRelativeAge(date);
			} else {
				string = getOptimalAge(date);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return string;
	}

	/**
	 * Uses the largest whole unit, and future times count as zero: 90 seconds gives "1m" and 30
	 * hours gives "1d".
	 */
	private static final String getRelativeAge(Date date) {
		long diff = System.currentTimeMillis() - date.getTime();
		if (diff < 0) diff = 0;

		long sec = diff / 1000;
		long min = sec / 60;
		long hours = min / 60;
		long days = hours / 24;

		String string = null;
		if (days == 0) {
			if (hours == 0) {
				if (min == 0) {
					string = sec + "s";
				} else {
					string = min + "m";
				}
			} else {
				string = hours + "h";
			}
		} else {
			string = days + "d";
		}
		return string;
	}

	public static final String getAbsoluteAge(long msec) {
		String string = "";
		try {
			Date date = new Date(msec);
			string = getAbsoluteAge(date);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return string;
	}

	/**
	 * The date is appended only when the timestamp is not today, so today's items show just the
	 * time.
	 */
	private static final String getAbsoluteAge(Date date) {
		String string = timeFormat.format(date);
		
		if (DateUtils.isToday(date.getTime()) == false) {
			string += " "+dateFormat.format(date);
		}

		return string;
	}

	/**
	 * Below 24 hours this matches the relative style; from 24 hours on it shows day and month,
	 * such as "5 Mar", instead of a day count.
	 */
	private static final String getOptimalAge(Date date) {
		long diff = System.currentTimeMillis() - date.getTime();
		if (diff < 0) diff = 0;

		long sec = diff / 1000;
		long min = sec / 60;
		long hours = min / 60;

		String string = null;
		if (hours < 24) {
			if (hours == 0) {
				if (min == 0) {
					string = sec + "s";
				} else {
					string = min + "m";
				}
			} else {
				string = hours + "h";
			}
		} else {
			string = shot_sdf.format(date);
		}
		return string;
	}
}
