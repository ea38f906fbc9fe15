/*
 * Persists the chosen trends place id and name in AppPreferences and mirrors them in static
 * fields. The fields are read from preferences once, at class initialization. savePlace and
 * removePlace update both the preferences and the fields, and the getters read only the fields.
 */
package com.handmark.utils;

import com.handmark.tweetcaster.preference.AppPreferences;

public class TrendsPlaceStore {
	private static final String PREF_NAME_PLACE_NAME = "trends.place_name";
	private static final String PREF_NAME_PLACE_ID = "trends.place_id";
	private static String	id	  = AppPreferences.getString(PREF_NAME_PLACE_ID, null);
	private static String	name  = AppPreferences.getString(PREF_NAME_PLACE_NAME, null);
	
	public static void savePlace(String id, String name){
		AppPreferences.putString(PREF_NAME_PLACE_ID, id);
		AppPreferences.putString(PREF_NAME_PLACE_NAME, name);
		
		TrendsPlaceStore.id = id;
		TrendsPlaceStore.name = name;
	}
	
	public static void removePlace(){
		AppPreferences.remove(PREF_NAME_PLACE_ID);
		AppPreferences.remove(PREF_NAME_PLACE_NAME);
		
		TrendsPlaceStore.id   = null;
		TrendsPlaceStore.name = null;
	}


	public static String getPlaceId() {
		return id;
	}
	
	public static String getPlaceName() {
		return name;
	}
	
	
	
}
