/*
 * Wraps one writable SQLite database that holds two cache tables, sites and medias, behind small
 * insert, update, delete and query helpers. The inner open helper creates both tables on a fresh
 * install. When upgrading from a schema older than version 2 it adds the medias table. Every data
 * call first runs checkDb, which reopens the database if it was closed, so close does not end the
 * object's use.
 */
package com.handmark.tweetcaster.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBCache {
	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade on existing installs, where a new branch
	 * must create or alter the tables.
	 */
	private static final int DATABASE_VERSION = 2;
	public static String DATABASE_NAME = "cache.db";
    
    public static final String TABLE_NAME_SITES = "sites";
    public static final String KEY_ID = "_id";
    public static final String KEY_URL = "url";
    public static final String KEY_SITE = "site";
    public static final String KEY_TITLE = "title";
    public static final String KEY_DESCRIPTION = "description";
    public static final String KEY_IMAGE = "image";
    public static final String KEY_DATE = "date";
    
    public static final String TABLE_NAME_MEDIAS = "medias";
    public static final String KEY_MEDIA_SOURCE = "source";
    public static final String KEY_MEDIA_TYPE = "type";
    public static final String KEY_MEDIA_THUMB_LINK = "thumb";
    public static final String KEY_MEDIA_LARGE_PREVIEW_LINK = "largepreview";
    public static final String KEY_MEDIA_VIEW_LINK = "view";
    
    
    private SQLiteDatabase db;
    private MyDbOpenHelper openHelper;
	
	public DBCache(Context cn) {
		openHelper = new MyDbOpenHelper(cn);
		// The database is opened eagerly, so construction does disk work and throws here if the
		// file cannot be opened.
		db = openHelper.getWritableDatabase();
	}
	
	public void checkDb() {
		if (!db.isOpen()) {
			db = openHelper.getWritableDatabase();
		}
	}
	
	/**
	 * Returns the new row id narrowed to int; SQLiteDatabase.insert reports a failed insert as -1.
	 */
	public int insert(String tablename, ContentValues cv) {
		checkDb();
		return (int) db.insert(tablename, null, cv);
	}
	
	/**
	 * Builds the where clause from the id, so id 7 gives "_id=7", and returns the number of rows
	 * changed.
	 */
	public int update(String tablename, ContentValues cvm, int id) {
		return update(tablename, cvm, KEY_ID + "=" + id);
	}
	
	public int update(String tablename, ContentValues cvm, String where) {
		checkDb();
		return db.update(tablename, cvm, where, null);
	}
	
	public int delete(String tablename, int id) {
		return delete(tablename, KEY_ID + "=" + id);
	}
	
	public int delete(String tablename, String where) {
		checkDb();
		return db.delete(tablename, where, null);
	}

	
	/**
	 * Passing null for where returns every row; the caller owns the cursor and must close it.
	 */
	public Cursor getCursor(String tablename, String where, String orderBy) {
		checkDb();
		return db.query(tablename, null, where, null, null, null, orderBy);
	}
	
	public Cursor getCursor(String sql) {
		checkDb();
		return db.rawQuery(sql, null);
	}
	
	/**
	 * Later data calls still work, because checkDb reopens a closed database.
	 */
	public void close() {
		if (db != null) {
			db.close();
		}
	}


   private static class MyDbOpenHelper extends SQLiteOpenHelper
    {
    	MyDbOpenHelper(Context cn)
    	{
    		super(cn, DATABASE_NAME, null, DATABASE_VERSION);
    	}

    	
		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("create table " + TABLE_NAME_SITES + " ("
					+ KEY_ID + " integer primary key autoincrement, "
					+ KEY_URL + " text, "
					+ KEY_SITE + " text, "
					+ KEY_TITLE + " text, "
					+ KEY_DESCRIPTION + " text, "
					+ KEY_IMAGE + " text, "
					+ KEY_DATE + " integer);");
			
			createMediasTable(db);
		}
		
		private void createMediasTable(SQLiteDatabase db) {
			db.execSQL("create table " + TABLE_NAME_MEDIAS + " ("
					+ KEY_ID + " integer primary key autoincrement, "
					+ KEY_MEDIA_SOURCE + " text, "
					+ KEY_MEDIA_TYPE + " text, "
					+ KEY_MEDIA_THUMB_LINK + " text, "
					+ KEY_MEDIA_LARGE_PREVIEW_LINK + " text, "
					+ KEY_MEDIA_VIEW_LINK + " text);");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// the medias table only exists from version 2 on
			if(oldVersion < 2) {
				createMediasTable(db);
			}
		}
    }

}
