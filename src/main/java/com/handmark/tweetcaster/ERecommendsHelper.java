/*
 * Downloads a recommended-users list for two distribution types and later turns the stored text
 * into user names. loadERecommendsUsers fetches the text for the current
 * Tweetcaster.distributionType on a background thread and saves it to the default
 * SharedPreferences under a key for that type. getERecommendsUsers reads the key for the same type
 * back and splits it. The two calls share only that preference entry, so a read made before the
 * download commits returns whatever was stored earlier, or an empty list.
 */
package com.handmark.tweetcaster;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.handmark.utils.Helper;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class ERecommendsHelper {
	private static final String E_ONLINE_SETTINGS_KEY = "eonline_string_key";
	private static final String E_ONLINE_URL = "http://www.vendor.example/downloads/rm/app/e-follow.txt";
	private static final String E_ONLINE_EXEPTION_DESCRIPTION = "getEOnlineList";

	private static final String SPRINT_AMA_SETTINGS_KEY = "sprintama_string_key";
	private static final String SPRINT_AMA_URL = "http://www.vendor.example/downloads/rm/app/ama-follow.txt";
	private static final String SPRINT_AMA_EXEPTION_DESCRIPTION = "getSprintAmaList";

	/**
	 * Does nothing for other distribution types; the type is checked again inside the thread to
	 * pick the URL and key. Any network or HTTP failure is printed and leaves the stored value
	 * unchanged, because the save runs only after the fetch has returned.
	 */
	public static void loadERecommendsUsers(final Context context) {
		if (Tweetcaster.distributionType == Tweetcaster.DistributionType.EONLINE || Tweetcaster.distributionType == Tweetcaster.DistributionType.SPRINT_AMA) {
			new Thread() {
				@Override
				public void run() {
					try {
						if (Tweetcaster.distributionType == Tweetcaster.DistributionType.EONLINE) {
							saveRecommendedUsersString(context, E_ONLINE_SETTINGS_KEY, getRecommendedUsersString(E_ONLINE_URL, E_ONLINE_EXEPTION_DESCRIPTION));
						} else if (Tweetcaster.distributionType == Tweetcaster.DistributionType.SPRINT_AMA) {
							saveRecommendedUsersString(context, SPRINT_AMA_SETTINGS_KEY, getRecommendedUsersString(SPRINT_AMA_URL, SPRINT_AMA_EXEPTION_DESCRIPTION));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}.start();
		}
	}

	/**
	 * Any status other than 200 throws with the given description, for example "getEOnlineList
	 * error code=404"; otherwise the whole body comes back as one string.
	 */
	private static String getRecommendedUsersString(String url_str, String errorDescription) throws Exception {
		URL url = new URL(url_str);
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		connection.setRequestProperty("Connection", "Keep-Alive");
		int code = connection.getResponseCode();
		if (code != HttpURLConnection.HTTP_OK) {
			throw new Exception(errorDescription + " error code=" + code);
		}
		return Helper.convertStreamToString(connection.getInputStream());
	}

	/**
	 * commit() writes before returning, and the only caller runs this on the worker thread.
	 */
	private static void saveRecommendedUsersString(Context context, String key, String usersString) {
		SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = mPrefs.edit();
		editor.putString(key, usersString);
		editor.commit();
	}

	public static ArrayList<String> getERecommendsUsers(Context context) {
		ArrayList<String> users = new ArrayList<String>();
		final String text = getRecommendedUsersStringFromSettings(context);
		if (text != null && text.length() > 0) {
			// the first part before the separator is skipped
			final String[] parts = text.split("!@~");
			// split treats the separator as a regular expression, but none of its characters are
			// special. Example: "hdr!@~alice!@~x!@~bob" gives four parts; "hdr" is skipped and "x"
			// is dropped because parts must be longer than one character, leaving [alice, bob].
			if (parts != null && parts.length > 1) {
				for (int i = 1; i < parts.length; ++i) {
					if (parts[i].length() > 1) {
						users.add(parts[i]);
					}
				}
			}
		}
		return users;
	}

	/**
	 * Returns "" for any other type or when nothing has been saved yet, which getERecommendsUsers
	 * turns into an empty list.
	 */
	private static String getRecommendedUsersStringFromSettings(Context context) {
		if (Tweetcaster.distributionType == Tweetcaster.DistributionType.EONLINE) {
			return PreferenceManager.getDefaultSharedPreferences(context).getString(E_ONLINE_SETTINGS_KEY, "");
		} else if (Tweetcaster.distributionType == Tweetcaster.DistributionType.SPRINT_AMA) {
			return PreferenceManager.getDefaultSharedPreferences(context).getString(SPRINT_AMA_SETTINGS_KEY, "");
		}
		return "";
	}
}
