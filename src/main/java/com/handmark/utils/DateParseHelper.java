/*
 * Parses date strings in three fixed patterns into epoch milliseconds. Each pattern has its own
 * English-locale SimpleDateFormat, held in a static field, created on first use and reused
 * afterwards.
 */
package com.handmark.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class DateParseHelper {
	private static SimpleDateFormat tweetDateFormat = null;
	private static SimpleDateFormat dailyTrendsDateFormat = null;
	private static SimpleDateFormat weeklyTrendsDateFormat = null;
	
	public static long parseTweetDate(String date) throws ParseException{
		if (tweetDateFormat == null) {
            // Matches strings shaped like "Wed Aug 27 13:08:45 +0000 2008". The numeric zone
            // offset is taken into account in the returned millis.
            tweetDateFormat = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.ENGLISH);
        }
		return tweetDateFormat.parse(date).getTime();
	}
	
	public static long parseDailyTrendsDate(String date) throws ParseException{
		if (dailyTrendsDateFormat == null) {
			// Has no zone field, so the text is read in the default time zone.
			dailyTrendsDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH);
        }
		return dailyTrendsDateFormat.parse(date).getTime();
	}

	public static long parseWeeklyTrendsDate(String date) throws ParseException{
		if (weeklyTrendsDateFormat == null) {
			weeklyTrendsDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        }
		return weeklyTrendsDateFormat.parse(date).getTime();
	}

}
