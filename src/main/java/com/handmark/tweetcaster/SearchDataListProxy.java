/*
 * Builds a search data list for the current session from the caller's query, location and
 * language. It adds the result type read from the search-results preference, with null as that
 * read's default.
 */
package com.handmark.tweetcaster;

import android.content.Context;

import com.handmark.tweetcaster.db.SearchDataList2;
import com.handmark.tweetcaster.preference.AppPreferences;
import com.handmark.tweetcaster.sessions.Session;
import com.handmark.tweetcaster.sessions.Sessions;

public class SearchDataListProxy {
	
	public static SearchDataList2 createDataList(String query, String location, 
			String lang, Context context){
		Session session = Sessions.getCurrent();
		
    	String result_type = AppPreferences.getString(R.string.key_search_results, null);
    	
		SearchDataList2 dl = new SearchDataList2(query, location, lang, result_type, session);
		return dl;
	}

}
