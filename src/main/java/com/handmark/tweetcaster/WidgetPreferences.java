/*
 * Stores the settings of one widget in the app preferences, under keys built from the widget id
 * plus a fixed suffix per setting. Each getter supplies a default when nothing is stored, and
 * delete removes every suffix's key for that widget.
 */
package com.handmark.tweetcaster;

import com.handmark.tweetcaster.preference.AppPreferences;

public class WidgetPreferences {
	/**
	 * Widget id as text, used as the key prefix; e.g. id 42 and THEME give "42_widget_color_key".
	 */
	private final String widgetId;
	
	public WidgetPreferences(int widget_id) {
		this.widgetId = String.valueOf(widget_id);
	}
	
	public void setAccount(long accountId) {
		AppPreferences.putString(widgetId + PrefKeyEnders.ACCOUNT.getPrefString(), String.valueOf(accountId));
	}
	
	public long getAccount() {
		// Defaults to "0", which SetAccountIdForEmptyWidgets treats as no account; a non-numeric
		// stored value throws NumberFormatException.
		return Long.parseLong(AppPreferences.getString(widgetId + PrefKeyEnders.ACCOUNT.getPrefString(), "0"));
	}
	
	public void setTheme(String themeId) {
		AppPreferences.putString(widgetId + PrefKeyEnders.THEME.getPrefString(), themeId);
	}
	
	public String getTheme() {
		// Defaults to "2", which WidgetConfigure maps to the light theme.
		return AppPreferences.getString(widgetId + PrefKeyEnders.THEME.getPrefString(), "2");
	}
	
	public void setPlaying(boolean playing) {
		AppPreferences.putBoolean(widgetId + PrefKeyEnders.PLAYING.getPrefString(), playing);
	}
	
	public boolean getPlaying() {
		return AppPreferences.getBoolean(widgetId + PrefKeyEnders.PLAYING.getPrefString(), false);
	}
	
	public void setTimeline(int timeline) {
		AppPreferences.putInt(widgetId + PrefKeyEnders.TIMELINE.getPrefString(), timeline);
	}
	
	public int getTimeline() {
		// Defaults to 1 when no timeline was stored.
		return AppPreferences.getInt(widgetId + PrefKeyEnders.TIMELINE.getPrefString(), 1);
	}
	
	public void setOpacity(int opacity) {
		AppPreferences.putInt(widgetId + PrefKeyEnders.OPACITY.getPrefString(), opacity);
	}
	
	public int getOpacity() {
		// Defaults to 255, which the opacity bar shows as 100 percent.
		return AppPreferences.getInt(widgetId + PrefKeyEnders.OPACITY.getPrefString(), 255);
	}
	
	public void delete() {
		// Loops over every PrefKeyEnders value, so a new setting suffix is removed automatically.
		for(PrefKeyEnders pke : PrefKeyEnders.values()){
			com.handmark.tweetcaster.preference.AppPreferences.remove(widgetId+pke.getPrefString());			
		}
	}
	
	/**
	 * One constant per stored setting; each gives its key suffix.
	 */
	private static enum PrefKeyEnders {
		
		ACCOUNT {
			@Override
			String getPrefString() {
				return "_widget_account_id_key";
			}
		},
		THEME {
			@Override
			String getPrefString() {
				return "_widget_color_key";
			}
		},
		PLAYING {
			@Override
			String getPrefString() {
				return "_widget_is_playing_key";
			}
		},
		OPACITY {
			@Override
			String getPrefString() {
				return "_widget_opacity_key";
			}
		},
		TIMELINE {
			@Override
			String getPrefString() {
				return "_timeline_type_key";
			}
		};
		
		
		
		abstract String getPrefString();
	}
}
