/*
 * Chooses the style resource for a stored theme preference number. The tablet or phone family is
 * picked by AppPreferences.isTabletUI. Each family falls back to its light style for any value it
 * does not list.
 */
package com.handmark.utils;

import com.handmark.tweetcaster.R;
import com.handmark.tweetcaster.preference.AppPreferences;

public class ThemesHelper {


	public static int getAppConfiguredTheme(int theme) {
		return AppPreferences.isTabletUI() ? getTabletTheme(theme) : getPhoneTheme(theme); 
	}
	
	/**
	 * Only 4 selects the dark tablet style; every other value gives the light one.
	 */
	private static int getTabletTheme(int preference_value) {
		switch (preference_value){
			case 4:
				return R.style.TwitcasterTabletDark;
			default:
				return R.style.TwitcasterTabletLight;
		}
	}



	/**
	 * 3 and any other unlisted value fall to the default case.
	 */
	private static int getPhoneTheme(int preference_value) {
		switch (preference_value){
			case 0:
				return R.style.TwitcasterDark;
			case 1:
				return R.style.TwitcasterLight;
			case 2:
				return R.style.TwitcasterPlainDark;
			case 4:
				return R.style.TwitcasterMatteBlack;
			case 5:
				return R.style.TwitcasterBlue;
			case 6:
				return R.style.TwitcasterDesert;
			case 7:
				return R.style.TwitcasterPink;
			case 8:
				return R.style.TwitcasterGreen;
			case 9:
				return R.style.TwitcasterPurple;
			case 10:
				return R.style.TwitcasterRed;
			case 11:
				return R.style.TwitcasterOrange;
			default:
				return R.style.TwitcasterPlainLight;
		}
	}
	
}
