/*
 * Collects the substrings of a text that match a regex, with a URL shortcut that uses Android's
 * WEB_URL pattern.
 */
package com.handmark.tweetcaster.utils;

import android.util.Patterns;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegexHelper {
	public static ArrayList<String> extractUrl(String text) {
		return extractPattern(text, Patterns.WEB_URL);
	}
	
	public static ArrayList<String> extractPattern(final String text, final Pattern pattern) {
		return extractPattern(text, pattern, 0);
	}
	
	/**
	 * Matches come back in text order with duplicates kept; null text yields an empty list;
	 * groupId picks the capture group, 0 meaning the whole match.
	 */
	public static ArrayList<String> extractPattern(final String text, final Pattern pattern, final int groupId) {
		final ArrayList<String> result = new ArrayList<String>();
		String url;
		if (text != null) {
			final Matcher m = pattern.matcher(text);
			while (m.find()) {
				url = m.group(groupId);
				result.add(url);
			}
		}
		return result;
	}
}
