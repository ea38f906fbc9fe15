/*
 * Formats a user's display name according to the names display mode preference, as a bold-styled
 * SpannableString or as a plain String for crediting a retweeter.
 */
package com.handmark.tweetcaster.utils;

import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;

import com.handmark.tweetcaster.preference.AppPreferences;
import com.handmark.tweetcaster.twitapi.TwitUser;

public class NamesDisplayHelper {
	
	public static SpannableString getName(TwitUser user) {
		// NAMES_DISPLAY_MODE_USERNAME shows "@screen_name", FULLNAME shows the name only, and any other value shows "name
		// @screen_name".
		final int mode = AppPreferences.getNamesDisplayMode();
		final SpannableString string;
		if (mode == AppPreferences.NAMES_DISPLAY_MODE_USERNAME) {
			string = new SpannableString("@" + user.screen_name);
		} else if (mode == AppPreferences.NAMES_DISPLAY_MODE_FULLNAME) {
			string = new SpannableString(user.name);
		} else {
			string = new SpannableString(user.name + " @" + user.screen_name);
		}
		// In username mode the bold span covers "@" plus screen_name (length + 1); otherwise it
		// covers the leading name, so "Ann @ann" bolds characters 0 to 3, and a null name leaves
		// the text unstyled.
		if (AppPreferences.getNamesDisplayMode() == AppPreferences.NAMES_DISPLAY_MODE_USERNAME) {
			string.setSpan(new StyleSpan(Typeface.BOLD), 0, user.screen_name.length() + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		} else if (user.name != null){
			string.setSpan(new StyleSpan(Typeface.BOLD), 0, user.name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return string;
	}
	
	public static String getRetweeterName(TwitUser user) {
		// Every mode except NAMES_DISPLAY_MODE_USERNAME returns the plain name, including the combined mode.
		if (AppPreferences.getNamesDisplayMode() == AppPreferences.NAMES_DISPLAY_MODE_USERNAME) {
			return "@" + user.screen_name;
		}
		return user.name;
	}
}
