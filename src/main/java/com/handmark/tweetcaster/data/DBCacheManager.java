/*
 * Caches link previews (sites) and media lookups (medias) in the DBCache database, capping each
 * table at 1000 rows. The static initializer opens the database and copies every medias row into a
 * synchronized in-memory map, so getMediaInfo reads only memory. putMediaInfo writes to both
 * memory and the database, and once the cap is passed it evicts a row from both. Site previews are
 * read and written directly against the database, with no memory layer. Each database method
 * catches and prints exceptions, so a failure shows up as null, false or a skipped write rather
 * than a thrown error.
 */
package com.handmark.tweetcaster.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.handmark.tweetcaster.TweetCasterApplication;
import com.handmark.utils.MediaHelper;
import com.handmark.utils.MediaHelper.ContentSite;
import com.handmark.utils.MediaHelper.LoadedMediaInfo;
import com.handmark.utils.MediaHelper.MediaType;

import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class DBCacheManager {
	private final static int DB_LIMIT_ITEMS_COUNT = 1000;
	private static final DBCache db;
	/**
	 * Synchronized so concurrent put, get and remove calls don't corrupt the map.
	 */
	private static final Map<String, MediaHelper.LoadedMediaInfo> memoryCache = Collections.synchronizedMap(new HashMap<String, MediaHelper.LoadedMediaInfo>());
	static {
		Context cn = TweetCasterApplication.getApplication();
		db = new DBCache(cn);
		syncDBToMemory();
	}
	
	public static ContentSite getSite(String url) {
		ContentSite site = null;
		try{
			// A null url is looked up as the text "null"; sqlEscapeString quotes the value for the
			// clause.
			Cursor c = db.getCursor(DBCache.TABLE_NAME_SITES, DBCache.KEY_URL + "=" + DatabaseUtils.sqlEscapeString(String.valueOf(url)), null);
			c.moveToFirst();
			if(c.getCount() == 0) {
				c.close();
				System.out.println("!!!!!!!!! ," + url + ", not found");
				return null;
			}
			// Columns are read by position, in the table's creation order: 1 url, 2 site, 3 title,
			// 4 description, 5 image.
			site = new ContentSite(c.getString(1));
			site.site = c.getString(2);
			site.title = c.getString(3);
			site.description = c.getString(4);
			site.preview = c.getString(5);
			c.close();
		}
		catch(Exception e) {
			e.printStackTrace();
			site = null;
		}
		return site;
	}
	
	public static void putSite(ContentSite site) {
		try{
			System.out.println("!!!!!!!!! ," + site.getSource() + ", put");
			ContentValues v = new ContentValues();
			v.put(DBCache.KEY_URL, site.getSource());
			v.put(DBCache.KEY_SITE, site.site);
			v.put(DBCache.KEY_TITLE, site.title);
			v.put(DBCache.KEY_DESCRIPTION, site.description);
			v.put(DBCache.KEY_IMAGE, site.preview);
			Calendar date = Calendar.getInstance();
			v.put(DBCache.KEY_DATE, date.getTimeInMillis());
			db.insert(DBCache.TABLE_NAME_SITES, v);
			// Rows come back oldest date first, so when the count passes the cap only that single
			// oldest row is removed.
			Cursor c = db.getCursor(DBCache.TABLE_NAME_SITES, null, DBCache.KEY_DATE);
			if(c.getCount() > DB_LIMIT_ITEMS_COUNT) {
				c.moveToFirst();
				int id = c.getInt(0);
				db.delete(DBCache.TABLE_NAME_SITES, id);
			}
			c.close();
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void updateSite(ContentSite site) {
		try{
			// Matches on the url: an existing row is updated in place with a fresh date, and
			// otherwise a new row is inserted.
			Cursor c = db.getCursor(DBCache.TABLE_NAME_SITES, DBCache.KEY_URL + "=" + DatabaseUtils.sqlEscapeString(String.valueOf(site.getSource())), null);
			ContentValues v = new ContentValues();
			v.put(DBCache.KEY_URL, site.getSource());
			v.put(DBCache.KEY_SITE, site.site);
			v.put(DBCache.KEY_TITLE, site.title);
			v.put(DBCache.KEY_DESCRIPTION, site.description);
			v.put(DBCache.KEY_IMAGE, site.preview);
			Calendar date = Calendar.getInstance();
			v.put(DBCache.KEY_DATE, date.getTimeInMillis());
			if(c.getCount() != 0) {
				c.moveToFirst();
				db.update(DBCache.TABLE_NAME_SITES, v, c.getInt(0));
			}
			else {
				db.insert(DBCache.TABLE_NAME_SITES, v);
			}
			c.close();
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	private static void syncDBToMemory() {
		try{
			Cursor c = db.getCursor(DBCache.TABLE_NAME_MEDIAS, null, null);
			while (c.moveToNext()) {
				String mediaUrl = c.getString(c.getColumnIndex(DBCache.KEY_MEDIA_SOURCE));
				LoadedMediaInfo mInfo = new LoadedMediaInfo();
				mInfo.type = MediaType.UNKNOWN;
				try {
					// An unknown or null type name makes valueOf throw, which leaves the UNKNOWN
					// value set just above.
					mInfo.type = MediaType.valueOf(c.getString(c.getColumnIndex(DBCache.KEY_MEDIA_TYPE)));
				}
				catch(Exception e) {
					e.printStackTrace();
				}
				mInfo.thumbLink = c.getString(c.getColumnIndex(DBCache.KEY_MEDIA_THUMB_LINK));
				mInfo.largePreviewLink = c.getString(c.getColumnIndex(DBCache.KEY_MEDIA_LARGE_PREVIEW_LINK));
				mInfo.viewLink = c.getString(c.getColumnIndex(DBCache.KEY_MEDIA_VIEW_LINK));
				memoryCache.put(mediaUrl, mInfo);
			}
			c.close();
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The memory map is updated even if the database write fails. Eviction runs only after a real
	 * insert, since an update leaves the row count unchanged.
	 */
	public static void putMediaInfo(String mediaUrl, LoadedMediaInfo mInfo) {
		memoryCache.put(mediaUrl, mInfo);
		boolean inserted = putMediaInfoToDB(mediaUrl, mInfo);
		if (inserted) {
			String limitedMediaUrl = checkLimitDB();
			if (limitedMediaUrl != null) {
				memoryCache.remove(limitedMediaUrl);
			}
		}
	}
	
	private static boolean putMediaInfoToDB(String mediaUrl, LoadedMediaInfo mInfo) {
		boolean result = false;
		try{
			// A URL already present is updated instead of inserted again and reports false, so it
			// never triggers eviction.
			if (isMediaInfoPresentInDB(mediaUrl)) {
				updateMediaInfoDB(mediaUrl, mInfo);
			} else {
				ContentValues v = new ContentValues();
				v.put(DBCache.KEY_MEDIA_SOURCE, mediaUrl);
				v.put(DBCache.KEY_MEDIA_TYPE, mInfo.type.name());
				v.put(DBCache.KEY_MEDIA_THUMB_LINK, mInfo.thumbLink);
				v.put(DBCache.KEY_MEDIA_LARGE_PREVIEW_LINK, mInfo.largePreviewLink);
				v.put(DBCache.KEY_MEDIA_VIEW_LINK, mInfo.viewLink);
				db.insert(DBCache.TABLE_NAME_MEDIAS, v);
				result = true;
			}
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		
		return result;
	}
	
	private static String checkLimitDB() {
		String result = null;
		try{
			// No order is given, so the row removed is whichever the query returns first. Its
			// source is returned so the caller can drop the same key from memory.
			Cursor c = db.getCursor(DBCache.TABLE_NAME_MEDIAS, null, null);
			if (c.getCount() > DB_LIMIT_ITEMS_COUNT) {
				c.moveToFirst();
				int id = c.getInt(0);
				int columnIndex = c.getColumnIndex(DBCache.KEY_MEDIA_SOURCE);
				result = c.getString(columnIndex);
				db.delete(DBCache.TABLE_NAME_MEDIAS, id);
			}
			c.close();
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		
		return result;
	}
	
	private static void updateMediaInfoDB(String mediaUrl, LoadedMediaInfo mInfo) {
		try{
			Cursor c = db.getCursor(DBCache.TABLE_NAME_MEDIAS,  DBCache.KEY_MEDIA_SOURCE + "=" + DatabaseUtils.sqlEscapeString(String.valueOf(mediaUrl)), null);
			if(c.getCount() != 0) {
				c.moveToFirst();
				ContentValues v = new ContentValues();
				v.put(DBCache.KEY_MEDIA_SOURCE, mediaUrl);
				v.put(DBCache.KEY_MEDIA_TYPE, mInfo.type.name());
				v.put(DBCache.KEY_MEDIA_THUMB_LINK, mInfo.thumbLink);
				v.put(DBCache.KEY_MEDIA_LARGE_PREVIEW_LINK, mInfo.largePreviewLink);
				v.put(DBCache.KEY_MEDIA_VIEW_LINK, mInfo.viewLink);
				// Only the first matching row is updated.
				db.update(DBCache.TABLE_NAME_MEDIAS, v, c.getInt(0));
			}
			c.close();
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	private static boolean isMediaInfoPresentInDB(String mediaUrl) {
		boolean isPresent = false;
		try{
			Cursor c = db.getCursor(DBCache.TABLE_NAME_MEDIAS,  DBCache.KEY_MEDIA_SOURCE + "=" + DatabaseUtils.sqlEscapeString(String.valueOf(mediaUrl)), null);
			if(c.getCount() != 0) {
				isPresent = true;
			}
			c.close();
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		return isPresent;
	}
	
	/**
	 * Reads only the map, so a URL that was never put and not loaded at startup gives null.
	 */
	public static LoadedMediaInfo getMediaInfo(String mediaUrl) {
		return memoryCache.get(mediaUrl);
	}
	
}
