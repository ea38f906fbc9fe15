/*
 * Stores per-widget settings through AppPreferences, each under a key made of the widget id
 * followed by a fixed suffix: widget 7's theme is kept under "7_widget_color_key". The account and
 * theme are stored as decimal strings and parsed on read; the others use native int and boolean
 * storage. Each getter has a default for widgets never configured: NO_ACCOUNT, LIGHT, TIMELINE,
 * 255 and true.
 */
package com.handmark.tweetcaster.preference;

public class WidgetPreferences {

	private static final String ENDER_ACCOUNT = "_widget_account_id_key";
	private static final String ENDER_THEME = "_widget_color_key";
	private static final String ENDER_OPACITY = "_widget_opacity_key";
	private static final String ENDER_TWEETS_SOURCE = "_timeline_type_key";
	private static final String ENDER_PREVIEWS = "_widget_previews_key";

	public static final int DARK = 1, LIGHT = 2;
	public static final int TIMELINE = 1, MENTIONS = 2;
	public static final long NO_ACCOUNT = 0L;


	public static long getAccount(int widgetId) {
		// The stored string is parsed back to a long, and a widget with no entry falls back to
		// "0", which is NO_ACCOUNT.
		return Long.parseLong(AppPreferences.getString(widgetId + ENDER_ACCOUNT, String.valueOf(NO_ACCOUNT)));
	}
	
	public static void setAccount(int widgetId, long accountId) {
		AppPreferences.putString(widgetId + ENDER_ACCOUNT, String.valueOf(accountId));
	}
	
	public static int getTheme(int widgetId) {
		return Integer.parseInt(AppPreferences.getString(widgetId + ENDER_THEME, String.valueOf(LIGHT)));
	}

	public static void setTheme(int widgetId, int theme) {
		AppPreferences.putString(widgetId + ENDER_THEME, String.valueOf(theme));
	}
	
	public static int getTweetsSource(int widgetId) {
		return AppPreferences.getInt(widgetId + ENDER_TWEETS_SOURCE, TIMELINE);		
	}

	public static void setTweetsSource(int widgetId, int source) {
		AppPreferences.putInt(widgetId + ENDER_TWEETS_SOURCE, source);		
	}
	
	public static int getOpacity(int widgetId) {
		return AppPreferences.getInt(widgetId + ENDER_OPACITY, 255);		
	}

	public static void setOpacity(int widgetId, int opacity) {
		AppPreferences.putInt(widgetId + ENDER_OPACITY, opacity);		
	}
	
	
	public static boolean getShowPreviews(int widgetId) {
		return AppPreferences.getBoolean(widgetId + ENDER_PREVIEWS, true);		
	}
	
	public static void setShowPreviews(int widgetId, boolean showPreviews) {
		AppPreferences.putBoolean(widgetId + ENDER_PREVIEWS, showPreviews);		
	}	
	
	/**
	 * Removes all five keys this class writes for the widget, so later reads return the defaults.
	 */
	public static void delete(int widgetId) {
		AppPreferences.remove(widgetId + ENDER_ACCOUNT);
		AppPreferences.remove(widgetId + ENDER_THEME);
		AppPreferences.remove(widgetId + ENDER_OPACITY);
		AppPreferences.remove(widgetId + ENDER_TWEETS_SOURCE);
		AppPreferences.remove(widgetId + ENDER_PREVIEWS);
	}
	
}
