/*
 * Maps a stored theme number to a style resource, using the tablet table when
 * AppPreferences.isTabletUI() is true and the phone table otherwise.
 */
package com.handmark.tweetcaster.utils;

import com.handmark.tweetcaster.R;
import com.handmark.tweetcaster.preference.AppPreferences;

public class ThemesHelper {

		public static int getAppConfiguredTheme(int theme) {
			return AppPreferences.isTabletUI() ? ThemesHelper.getTabletTheme(theme) : ThemesHelper.getPhoneTheme(theme);
		}

		/**
		 * On tablets only theme 4 gives the dark style; every other number falls back to light.
		 */
		private static int getTabletTheme(int theme) {
			switch (theme) {
			case 4:
				return R.style.TwitcasterTabletDark;
			default:
				return R.style.TwitcasterTabletLight;
			}
		}

		/**
		 * Numbers 0 to 11 other than 3 pick a phone style; 3, negatives and anything above 11 keep
		 * the TwitcasterPlainLight default.
		 */
		private static int getPhoneTheme(int theme) {
			int result = R.style.TwitcasterPlainLight;
			switch (theme) {
			case 0:
				result = R.style.TwitcasterDark;
				break;
			case 1:
				result = R.style.TwitcasterLight;
				break;
			case 2:
				result = R.style.TwitcasterPlainDark;
				break;
			case 4:
				result = R.style.TwitcasterMatteBlack;
				break;
			case 5:
				result = R.style.TwitcasterBlue;
				break;
			case 6:
				result = R.style.TwitcasterDesert;
				break;
			case 7:
				result = R.style.TwitcasterPink;
				break;
			case 8:
				result = R.style.TwitcasterGreen;
				break;
			case 9:
				result = R.style.TwitcasterPurple;
				break;
			case 10:
				result = R.style.TwitcasterRed;
				break;
			case 11:
				result = R.style.TwitcasterOrange;
				break;
			}
			return result;
		}
}
