/*
 * Formats a user's name for display according to the names display preference, making the name
 * part bold.
 */
package com.handmark.utils;

import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;

import com.handmark.tweetcaster.preference.AppPreferences;
import com.handmark.twitapi.TwitUser;

public class NamesDisplayHelper {
	
	public static SpannableString getName(TwitUser user){
		SpannableString result;
		if(AppPreferences.getNamesDisplayMode() == AppPreferences.NamesDisplayMode.USERNAME){
			result = new SpannableString("@" +user.screen_name);
			// The span also covers the '@', hence length plus one: "ann1" gives "@ann1", bold over
			// 0 to 5.
			result.setSpan(new StyleSpan(Typeface.BOLD), 0, user.screen_name.length()+1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}else if (AppPreferences.getNamesDisplayMode() == AppPreferences.NamesDisplayMode.FULLNAME){
			result = new SpannableString(user.name);
			if(user.name != null) {
				result.setSpan(new StyleSpan(Typeface.BOLD), 0, user.name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}else{
			// Combined mode: name "Ann" and screen name "ann1" give "Ann @ann1", with only "Ann"
			// bold.
			result = new SpannableString(user.name + " @" +user.screen_name);
			if(user.name != null) {
				result.setSpan(new StyleSpan(Typeface.BOLD), 0, user.name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		
		return result;
	}
	
	public static String getRetweeterName(TwitUser user){
		if(AppPreferences.getNamesDisplayMode() == AppPreferences.NamesDisplayMode.USERNAME){
			return "@" + user.screen_name;
		}else{
			// The full name is used in every mode except USERNAME.
			return user.name;
		}
	}
	
}
