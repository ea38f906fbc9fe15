/*
 * Memoizes one user-timeline DataList per viewed user id for the life of the process, building it
 * on first request with the current session's user as owner. Entries are never removed, and the
 * key ignores which session was current, so later calls return the list that was built first.
 */
package com.handmark.utils;

import android.support.v4.util.LongSparseArray;

import com.handmark.tweetcaster.db.DataList;
import com.handmark.tweetcaster.db.DbTweetStorage;
import com.handmark.tweetcaster.sessions.Session;
import com.handmark.tweetcaster.sessions.Sessions;

public class DataListCache {

	private static LongSparseArray<DataList> timelines = new LongSparseArray<DataList>();
	
	public static DataList getUserTimeline(long user_id) {
		DataList data;

		if( timelines.indexOfKey(user_id) >= 0 ) {
			data = timelines.get(user_id);
		} else {
			data = createUserTimeline(user_id);
			timelines.put(user_id, data);
		}
		
		return data;
	}
	
	private static DataList createUserTimeline(long user_id) {
		Session session = Sessions.getCurrent();
		return DataList.Factory.getUserTimeline(session.getUser().id, user_id, DbTweetStorage.getInstance(), session);
	}
}
