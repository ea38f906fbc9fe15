/*
 * Keeps a process-wide map from list id to an integer color code and mirrors it into the default
 * SharedPreferences as one string of "id_color;" entries. readCodeColorsFromSettings fills the map
 * from that string. addCodeColor and removeCodeColor change the map and then rewrite the whole
 * string. getCodeColorByListId reads only the map and returns null for any id not in it.
 */
package com.handmark.tweetcaster;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.crashlytics.android.Crashlytics;

import java.util.HashMap;
import java.util.Map;

public class CodeColorListsHelper {

	private static HashMap<String, Integer> codeColors = new HashMap<String, Integer>();
	private static String key_lists_code_colors = "key_lists_code_colors";
	
	public static void readCodeColorsFromSettings(Context _context)
	{		
		try
		{
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(_context);	    
		    String val = prefs.getString(key_lists_code_colors,"");
		     
		    String[] codes = val.split(";");
		    for(String code : codes)
		    {
		    	String[] user_cd = code.split("_");
		    	// Entries that do not split into exactly two parts are skipped: an empty stored
		    	// value gives one empty piece, and an id containing "_" gives three or more.
		    	if(user_cd.length == 2)
		    	{
		    		if(user_cd[0].length() > 0 && user_cd[1].length() > 0)
		    		{
		    			// For example, "12_5;34_7;" yields 12→5 and 34→7. A non-numeric color
		    			// throws and ends the loop, keeping the entries read before it, and
		    			// existing map entries are never cleared here.
		    			codeColors.put(user_cd[0], Integer.parseInt(user_cd[1]));
		    		}		    		
		    	}
		    } 
		    
		}
		catch(Exception ex)
		{	
			ex.printStackTrace();
			Crashlytics.logException(ex);
		}
	}
	
	public static void saveCodeColorsToSettings(Context _context)
	{
		try
		{
			String val = "";
			for (Map.Entry<String, Integer> pair : codeColors.entrySet()) {
		    	val += pair.getKey() + "_" + String.valueOf(pair.getValue()) + ";";		    	
		    }
		
		    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(_context);
		    prefs.edit().putString(key_lists_code_colors,val).commit();
		}
		catch(Exception ex)
		{	
			ex.printStackTrace();
			Crashlytics.logException(ex);
		}

	}
	
	public static void addCodeColor(Context _context, String list_id, Integer code_color)
	{
		codeColors.put(list_id, code_color);
		saveCodeColorsToSettings( _context);
	}
	
	public static void removeCodeColor(Context _context, String list_id)
	{
		codeColors.remove(list_id);
		saveCodeColorsToSettings( _context);
	}
	
	public static Integer getCodeColorByListId(String list_id)
	{
		if(codeColors.containsKey(list_id))
			return codeColors.get(list_id);
		else
			return null;
	}

}
