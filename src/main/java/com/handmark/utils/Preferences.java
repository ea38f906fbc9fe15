/*
 * Keeps a recent-items list string under "RecentList" and individual drafts under "Recent" plus an
 * index, all in the default shared preferences. Each setter and delete commits synchronously, and
 * missing keys read back as an empty string. deleteRecent takes an int, but since the key is built
 * by string concatenation, index 3 and "3" name the same entry.
 */
package com.handmark.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class Preferences {

    public static void setRecentList(Context newContext, String list){
        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(newContext);
        SharedPreferences.Editor ed = mPrefs.edit();
        ed.putString("RecentList", list);
        ed.commit();
    }
	
    public static String getRecentList(Context newContext){
        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(newContext);
        return mPrefs.getString("RecentList", "");
    }
    
    public static void setRecent(Context newContext, String index, String draft){
        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(newContext);
        SharedPreferences.Editor ed = mPrefs.edit();
        ed.putString("Recent" + index, draft);
        ed.commit();
    }
    
    public static String getRecent(Context newContext, String index){
        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(newContext);
        return mPrefs.getString("Recent" + index, "");
    }
    
    public static void deleteRecent(Context newContext, int index){
        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(newContext);

        SharedPreferences.Editor ed = mPrefs.edit();
        ed.remove("Recent" + index);       
        ed.commit();
    }
}
