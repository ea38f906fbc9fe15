/*
 * Stores hashtags the user has used in a table, matched case-insensitively through a lower-case
 * column, and keeps a static in-memory list of the most recent ones. get fills the list once from
 * the table, newest first, and afterwards returns that same list object. add refreshes or inserts
 * the row; if the list is loaded, it also moves the tag to the front and trims the oldest entry
 * from both the list and the table.
 */
package com.handmark.tweetcaster.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import java.util.ArrayList;

class HashtagsTableHelper {

	/**
	 * Caps both the query in get and the size the cache may reach in add.
	 */
	private static final int LIMIT = 50;
	private static final String NAME = "hashtags";
	private static final String INDEX = "index_hashtags_hashtag_lower";
	/**
	 * Null until get runs; while it is null, add writes only to the table and never trims it.
	 */
	private static ArrayList<String> cache;
	
	private static final class Columns implements BaseColumns{
		public static final String HASHTAG = "hashtag";
		public static final String HASHTAG_LOWER = "hashtag_lower";
		public static final String LAST_USED = "last_used";
	}
	
	public static void onDbUpgrade(SQLiteDatabase db, int oldVersion) {
		// Databases created before schema 16 have no hashtags table, so upgrading from one of them
		// creates it.
		if (oldVersion < 16) {
			createTable(db);
        }
	}
	
	public static void createTable(SQLiteDatabase db) {
		db.execSQL("create table " + NAME + "("
				+ Columns._ID + " integer primary key, "
				+ Columns.HASHTAG + " text, "
				+ Columns.HASHTAG_LOWER + " text, " 
				+ Columns.LAST_USED + " integer " 
				+ ");");
		db.execSQL("create index " + INDEX + " on " + NAME + "("+Columns.HASHTAG_LOWER + ");"); 	
	}
	
	public static void dropTable(SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS hashtags");
		db.execSQL("DROP INDEX IF EXISTS " + INDEX);
	}
	
	private static long create(SQLiteDatabase db, String hashtag) {
		ContentValues cv = new ContentValues();
		cv.put(Columns.HASHTAG, hashtag);
		// update, delete and the index all key on this lower-case copy, so case variants of one
		// tag share a row.
		cv.put(Columns.HASHTAG_LOWER, hashtag.toLowerCase());
		cv.put(Columns.LAST_USED, System.currentTimeMillis());
		return db.insert(NAME, null, cv);
	}
	
	private static long update(SQLiteDatabase db, String hashtag) {
		ContentValues cv = new ContentValues();
		cv.put(Columns.HASHTAG, hashtag);
		cv.put(Columns.LAST_USED, System.currentTimeMillis());
		// Returns the number of rows changed, not a row id; 0 means the tag is new, and add then
		// inserts it.
		return db.update(NAME, cv, Columns.HASHTAG_LOWER + "=?", 
				new String[] { hashtag.toLowerCase() });
	}
	
	private static void delete(SQLiteDatabase db, String hashtag) {
		db.delete(NAME, Columns.HASHTAG_LOWER + "=?",  
				new String[] { hashtag.toLowerCase()});
	}
	
	public static ArrayList<String> get(SQLiteDatabase db) {
		if(cache != null) {
			// Returns the shared list itself, so callers see later changes made by add.
			return cache;
		}
		cache = new ArrayList<String>();
		
		String[] columns = new String[] { Columns.HASHTAG };
        String orderBy = Columns.LAST_USED + " DESC";
        final String limit = String.valueOf(LIMIT);
        Cursor cursor = null;
        try {
        	// distinct is applied to the single hashtag column, so rows with the same spelling
        	// collapse into one entry.
        	cursor = db.query(true, NAME, columns, null, null, null, null, orderBy, limit);
        	while(cursor.moveToNext()) {
        		cache.add(cursor.getString(0));
        	}
        } finally {
        	if (cursor != null) {
        		cursor.close();
        	}
        }
        return cache;
	}
	
	public static void add(SQLiteDatabase db, String hashtag) {
		long id = update(db, hashtag);
		if(id == 0) {
			id = create(db, hashtag);
		}		
		if (cache != null) {
			String lower = hashtag.toLowerCase();
			// Walks backwards so that removals don't shift positions still to be visited; every
			// case variant of the tag is removed.
			for (int i = cache.size() - 1; i >= 0; i--) {
				if (cache.get(i).toLowerCase().equals(lower)) {
					cache.remove(i);
				}
			}
			cache.add(0, hashtag);
			// Each add grows the list by at most one after duplicates are removed, so dropping a
			// single entry is enough; the dropped tag's rows are deleted from the table too.
			if(cache.size() > LIMIT) {
				String old = cache.get(cache.size() - 1);
				cache.remove(old);
				delete(db, old);
			}
		}
	}
}
