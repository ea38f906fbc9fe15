/*
 * Collects every match of a pattern in a string, using whole matches of Android's web-URL pattern
 * by default. Null input gives an empty list.
 */
package com.handmark.utils;

import android.util.Patterns;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegexHelper
{
	public static ArrayList<String> extractUrl(String string)
	{
		return extractPattern(string, Patterns.WEB_URL);
	}

	public static ArrayList<String> extractPattern(String string, Pattern p)
	{
		return extractPattern(string, p , 0);
	}

	public static ArrayList<String> extractPattern(String string, Pattern p, int group_number)
	{
		ArrayList<String> urls = new ArrayList<String>();
		if(string != null)
		{
			Matcher m = p.matcher(string);
			while(m.find())
			{
				// group_number must exist in the pattern, or Matcher.group throws. An optional
				// group that did not match adds null.
				urls.add(m.group(group_number));
			}
		}
		return urls;
	}
}
