package com.handmark.tweetcaster.utils;

import com.handmark.tweetcaster.preference.AppPreferences;
import com.handmark.tweetcaster.twitapi.TwitStatus;

import java.util.ArrayList;

/**
 * "Zip it": a tweet is zipped when its author (or, with "key_zip_retweets" on, the retweeted
 * author) is a zipped user, or its text holds a zipped hashtag or keyword, or its client is a zipped
 * source. The terms are the ones ZipActivity stores: comma-separated strings under "zip_users",
 * "zip_trends", "zip_keywords" and "zip_sources" (users and hashtags without their sign, sources
 * lowercased).
 */
public class Zipper {

	/**
	 * excludeScreenName, when given, is never zipped as a user: the profile being viewed, or the
	 * account itself. Keywords, hashtags and sources still apply to its tweets.
	 */
	public static boolean isTwitZipped(TwitStatus tweet, String excludeScreenName) {
		if (tweet == null)
			return false;

		final String[] users = getTerms("zip_users");
		if (isUserZipped(tweet.user != null ? tweet.user.screen_name : null, users, excludeScreenName))
			return true;
		if (tweet.retweeted_status != null && tweet.retweeted_status.user != null
				&& AppPreferences.getBoolean("key_zip_retweets", true)
				&& isUserZipped(tweet.retweeted_status.user.screen_name, users, excludeScreenName))
			return true;

		// For a retweet, the original text is matched.
		final String text = tweet.retweeted_status != null ? tweet.retweeted_status.text : tweet.text;
		if (text != null) {
			final String lowerText = text.toLowerCase();
			for (String trend : getTerms("zip_trends"))
				if (lowerText.contains("#" + trend.toLowerCase()))
					return true;
			for (String keyword : getTerms("zip_keywords"))
				if (lowerText.contains(keyword.toLowerCase()))
					return true;
		}

		if (tweet.source != null) {
			final String lowerSource = tweet.source.toLowerCase();
			for (String source : getTerms("zip_sources"))
				if (lowerSource.contains(source))
					return true;
		}
		return false;
	}

	private static boolean isUserZipped(String screenName, String[] users, String excludeScreenName) {
		if (screenName == null || screenName.equalsIgnoreCase(excludeScreenName))
			return false;
		for (String user : users)
			if (user.equalsIgnoreCase(screenName))
				return true;
		return false;
	}

	/**
	 * Empty pieces are no terms.
	 */
	private static String[] getTerms(String key) {
		final ArrayList<String> terms = new ArrayList<String>();
		for (String term : AppPreferences.getString(key, "").split(","))
			if (term.length() > 0)
				terms.add(term);
		return terms.toArray(new String[terms.size()]);
	}
}
