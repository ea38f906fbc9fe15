package com.handmark.tweetcaster.utils;

import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;

import com.handmark.tweetcaster.preference.AppPreferences;
import com.handmark.tweetcaster.twitapi.TwitUser;

public class NamesDisplayHelper {
	
	public static SpannableString getName(TwitUser user) {
		// Mode 100 shows "@screen_name", 200 shows the name only, and any other value shows "name
		// @screen_name".
		final int mode = AppPreferences.getNamesDisplayMode();
		final SpannableString string;
		if (mode == 100) {
			string = new SpannableString("@" + user.screen_name);
		} else if (mode == 200) {
			string = new SpannableString(user.name);
		} else {
			string = new SpannableString(user.name + " @" + user.screen_name);
		}
		if (AppPreferences.getNamesDisplayMode() == 100) {
			// The span length adds 1 so the leading '@' is bold too. For "@bob" it covers 0..4.
			string.setSpan(new StyleSpan(Typeface.BOLD), 0, user.screen_name.length() + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		} else if (user.name != null){
			string.setSpan(new StyleSpan(Typeface.BOLD), 0, user.name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return string;
	}
	
	public static String getRetweeterName(TwitUser user) {
		// Every mode except 100 returns the plain name, including the combined mode.
		if (AppPreferences.getNamesDisplayMode() == 100) {
			return "@" + user.screen_name;
		}
		return user.name;
	}
}
