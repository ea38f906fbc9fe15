/*
 * Builds the display rows for a user list. It adds one user row per item, then a loading row when
 * more can load or a load is running, or an error row after a failed load. Nothing follows once
 * all pages are loaded.
 */
package com.handmark.tweetcaster.datalists;

import com.handmark.twitapi.TwitUser;

import java.util.ArrayList;

class UsersFetchHelper {
	public static final ArrayList<DataListItem> fetch(ArrayList<TwitUser> items, DataList<TwitUser> dataList) {
		ArrayList<DataListItem> result = new ArrayList<>();
		
		for(TwitUser item : items){
			result.add(new DataListItem.User(item));
		}
		
		switch (dataList.getState()) {
			case HAS_DATA_TO_LOADING:
			case LOADING_IN_PROGRESS:
				result.add(new DataListItem.Loading(dataList));
				break;
				
			case ERROR_LOADING:
				result.add(new DataListItem.Error(dataList));
				break;
				
			default:
				break;
		}
		
		return result;
	}
}
