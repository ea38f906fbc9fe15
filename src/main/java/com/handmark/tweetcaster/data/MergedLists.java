/*
 * Saves and restores which list timelines an account has merged. They are stored as a JSON array
 * of list ids under "merged_lists_" plus the account id in the default shared preferences.
 * Restoring replaces the caller's list with timelines built by the factory, in saved order. Any
 * error is printed and reported instead of thrown.
 */
package com.handmark.tweetcaster.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.handmark.tweetcaster.db.ITweetStorage;
import com.handmark.utils.Helper;

import java.util.ArrayList;

import org.json.JSONArray;

public class MergedLists {

	private final static String TAG = "TwitterLib.MergedLists";
	
	public static void saveMergedLists(ArrayList<com.handmark.tweetcaster.db.DataList> lists, long account_id, Context context) {
		try {
			JSONArray arr = new JSONArray();
			
			for (com.handmark.tweetcaster.db.DataList dl : lists) {
				arr.put(dl.list_id);
			}
			
			String str = arr.toString();
			// Logs the exact JSON array being saved.
			Log.i(TAG, "str=" + str);
	        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
	        SharedPreferences.Editor ed = prefs.edit();
	        ed.putString("merged_lists_" + account_id, str);
	        ed.commit();
		} catch (Throwable ex) { 
			ex.printStackTrace();
			Helper.reportError(ex, null);
		}
		
	}
	
	public static void restoreMergedLists(ArrayList<com.handmark.tweetcaster.db.DataList> lists, long account_id, Context context, ITweetStorage storage, SessionBase session) {
		try {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
	        // With no saved entry, "[]" yields an empty list after the clear.
	        String str = prefs.getString("merged_lists_" + account_id, "[]");
	        
	        JSONArray arr = new JSONArray(str);
	        
	        // Runs only after the JSON parses, so bad saved text leaves the caller's list
	        // untouched; a factory failure partway leaves it partly filled.
	        lists.clear();
	        
	        for (int i = 0; i < arr.length(); i++)
	        {
	        	lists.add(com.handmark.tweetcaster.db.DataList.Factory.getListTimeline(account_id, arr.getLong(i), storage, session));
	        }
	        
		} catch (Throwable ex) { 
			ex.printStackTrace();
			Helper.reportError(ex, null);
		}
		
	}
	
}
