/*
 * Holds up to ten data lists in one static LRU cache shared by all sessions, with keys kept apart
 * per account.
 */
package com.handmark.tweetcaster.sessions;

import android.support.v4.util.LruCache;

import com.handmark.tweetcaster.datalists.DataList;

class DataListsCache {
	private static final LruCache<String, DataList> cache = new LruCache<String, DataList>(10);

	public static DataList get(final Session session, final String key) {
		return cache.get(getInternalKey(session, key));
	}

	public static void put(final Session session, final String key, final DataList dataList) {
		cache.put(getInternalKey(session, key), dataList);
	}

	private static String getInternalKey(Session session, String key) {
		// Account 42 with key "home" is stored under "42_home", so equal keys from different
		// accounts never collide.
		return session.accountUserId + "_" + key;
	}
}
