/*
 * Stores Bookmark records in one SQLite table keyed by account, with static helpers to create or
 * repair the table during upgrades, insert a bookmark, read all bookmarks of an account, and
 * delete or test for one by type. Each type is matched on its own column: pinned users and trends
 * locations on user_id, lists on list_id, saved searches on name, so a place id lives in the
 * user_id column. Every lookup except delete by key is scoped by account_id, so rows of different
 * accounts never mix.
 */
package com.handmark.tweetcaster.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import java.util.ArrayList;

@SuppressWarnings("WeakerAccess")
class BookmarksTableHelper
{
	private final static String NAME = "bookmarks";
	
	/**
	 * Called with the stored schema version. Example: from 20 the table is created, and the next
	 * check finds user_id present and keeps it. From 25 the table is kept unless it lacks user_id,
	 * in which case it is dropped and rebuilt, discarding its rows. From 31 on nothing runs.
	 */
	public static void onDbUpgrade(SQLiteDatabase db, int oldVersion)
	{
        if(oldVersion < 24)
        {
        	createTable(db);
        }
        if(oldVersion < 31 && tableIsWrong(db))
        {
        	dropTable(db);
        	createTable(db);
        }
	}
	
	public static void createTable(SQLiteDatabase db)
	{
        db.execSQL("create table " + BookmarksTableHelper.NAME + "("
                + Columns._ID + " integer primary key, "
                + Columns.ACCOUNT_ID + " integer not null, "
                + Columns.TYPE + " integer not null, "
                + Columns.NAME + " text, "
                + Columns.ICON + " text, "
                + Columns.DESCRIPTION + " text, "
                + Columns.TAGLINE + " text, "
                + Columns.USER_ID + " integer, "
                + Columns.LIST_ID + " integer"
                + ");");
	}
	
	public static void dropTable(SQLiteDatabase db)
	{
		db.execSQL("DROP TABLE IF EXISTS " + NAME);
	}

	/**
	 * True when the table has no user_id column, which marks the older layout.
	 */
	private static boolean tableIsWrong(SQLiteDatabase db)
	{
		boolean res = false;
		Cursor cursor = null;
		try
        {
			// limit 0 fetches no rows, but the cursor still knows the column names, so
			// getColumnIndex returns -1 exactly when user_id is absent.
			cursor = db.rawQuery("select * from " + NAME + " limit 0", null);
			res = cursor.getColumnIndex(Columns.USER_ID)==-1;
        }
		finally
		{
			if(cursor!=null)
				cursor.close();
		}
		
		return res;
	}
	
	/**
	 * Returns the new row id from SQLiteDatabase.insert, or -1 on failure. bookmark.id is not
	 * written, so the database assigns the key. Both user_id and list_id are always written, 0
	 * when unset, and an unset type is stored as -1.
	 */
	public static long create(SQLiteDatabase db, long acc_id, Bookmark bookmark)
	{
		ContentValues values = new ContentValues();
		values.put(Columns.ACCOUNT_ID, acc_id);
		values.put(Columns.TYPE, bookmark.type);
		values.put(Columns.NAME, bookmark.name);
		values.put(Columns.ICON, bookmark.icon);
		values.put(Columns.DESCRIPTION, bookmark.description);
		values.put(Columns.TAGLINE, bookmark.tagline);
		values.put(Columns.USER_ID, bookmark.user_id);
		values.put(Columns.LIST_ID, bookmark.list_id);
		return db.insert(NAME, null, values);
	}

	/**
	 * Returns every bookmark of the account in whatever order SQLite yields (no ORDER BY), or an
	 * empty list. Column indexes are resolved once before the loop, not per row.
	 */
	public static ArrayList<Bookmark> fetch(SQLiteDatabase db, long acc_id)
	{
		ArrayList<Bookmark> array = new ArrayList<>();
		Cursor cursor = null;
		try
        {
			cursor = db.query(NAME,
					new String[]{Columns._ID, Columns.TYPE, Columns.NAME, Columns.ICON,
							Columns.DESCRIPTION, Columns.TAGLINE, Columns.USER_ID, Columns.LIST_ID},
					Columns.ACCOUNT_ID + "=?",
					new String[]
                    {
						Long.toString(acc_id)
                    }, null, null, null, null);

			int indexId          = cursor.getColumnIndex(Columns._ID);
			int indexType        = cursor.getColumnIndex(Columns.TYPE);
			int indexName        = cursor.getColumnIndex(Columns.NAME);
			int indexIcon        = cursor.getColumnIndex(Columns.ICON);
			int indexDescription = cursor.getColumnIndex(Columns.DESCRIPTION);
			int indexTagline     = cursor.getColumnIndex(Columns.TAGLINE);
			int indexUserId      = cursor.getColumnIndex(Columns.USER_ID);
            int indexListId      = cursor.getColumnIndex(Columns.LIST_ID);
			while (cursor.moveToNext())
			{
				Bookmark pin = new Bookmark();
                pin.id = cursor.getLong(indexId);
				pin.type = cursor.getInt(indexType);
				pin.name = cursor.getString(indexName);
				pin.icon = cursor.getString(indexIcon);
				pin.description = cursor.getString(indexDescription);
				pin.tagline = cursor.getString(indexTagline);
				pin.user_id = cursor.getLong(indexUserId);
				pin.list_id = cursor.getLong(indexListId);
				array.add(pin);
			}
        }
		finally
		{
			if(cursor!=null)
				cursor.close();
		}
		
		return array;
	}

	/**
	 * Removes one row by primary key, whatever its account or type.
	 */
	public static void delete(SQLiteDatabase db, long id)
	{
		db.delete(NAME, Columns._ID + "=? ", new String[] {Long.toString(id)});
	}
	
	/**
	 * Only USER rows for that user in that account go; the type code is inlined as a number while
	 * the ids are bound arguments.
	 */
	public static void deleteUser(SQLiteDatabase db, long user_id, long acc_id)
	{
		db.delete(NAME, 
				Columns.TYPE + "=" + Bookmark.Type.USER + " AND " + 
				Columns.USER_ID + "=? AND " + 
				Columns.ACCOUNT_ID + "=?", 
				new String[]{Long.toString(user_id), Long.toString(acc_id)});
	}
	
	/**
	 * Matches the search text exactly against name, so a search differing in case or spacing is
	 * left in place.
	 */
	public static void deleteSearch(SQLiteDatabase db, String search, long acc_id)
	{
		db.delete(NAME,
				Columns.TYPE + "=" + Bookmark.Type.SEARCH + " AND " + 
				Columns.NAME + "=? AND " + 
				Columns.ACCOUNT_ID + "=?",
				new String[] { search, Long.toString(acc_id) });
	}
	
	public static void deleteList(SQLiteDatabase db, long list_id, long acc_id)
	{
		db.delete(NAME, 
				Columns.TYPE + "=" + Bookmark.Type.LIST + " AND " + 
				Columns.LIST_ID + "=? AND " + 
				Columns.ACCOUNT_ID + "=?", 
				new String[]{Long.toString(list_id), Long.toString(acc_id)});
	}
	
	/**
	 * The place id is compared against user_id, and the TRENDS_LOCATION filter keeps a USER row
	 * with the same number untouched.
	 */
	public static void deletePlace(SQLiteDatabase db, long place_id, long acc_id)
	{
		db.delete(NAME, 
				Columns.TYPE + "=" + Bookmark.Type.TRENDS_LOCATION + " AND " + 
				Columns.USER_ID + "=? AND " + 
				Columns.ACCOUNT_ID + "=?", 
				new String[]{Long.toString(place_id), Long.toString(acc_id)});
	}

    public static void cleanAccountData(SQLiteDatabase db, long acc_id)
    {
        db.delete(NAME, Columns.ACCOUNT_ID + "=? ", new String[] {Long.toString(acc_id)});
    }
	
	/**
	 * Same filter as deleteUser, selecting only _id; true when at least one row matches, so
	 * duplicates still give true.
	 */
	public static boolean containsUser(SQLiteDatabase db, long user_id, long acc_id)
	{
		boolean result;

        Cursor cursor = null;
		try
        {
			cursor = db.query(NAME,
					new String[] { Columns._ID },
					Columns.TYPE + "=" + Bookmark.Type.USER + " AND " + 
					Columns.USER_ID + "=? AND " + 
					Columns.ACCOUNT_ID + "=?", 
					new String[] 
					{ 
						Long.toString(user_id),
						Long.toString(acc_id)
					}, 
					null, null, null, null);

			result = cursor.getCount() > 0;
        }
		finally
		{
			if(cursor!=null)
				cursor.close();
		}
		
		return result;
	}
	
	/**
	 * Same as containsUser, for a SEARCH row whose name equals the text exactly.
	 */
	public static boolean containsSearch(SQLiteDatabase db, String search, long acc_id)
	{
		boolean result;

        Cursor cursor = null;
		try
        {
			cursor = db.query(NAME, 
					new String[] { Columns._ID }, 
					Columns.TYPE + "=" + Bookmark.Type.SEARCH + " AND " + 
					Columns.NAME + "=? AND " + 
					Columns.ACCOUNT_ID + "=?", 
					new String[] 
					{ 
						search,
						Long.toString(acc_id)
					}, 
					null, null, null, null);
			result = cursor.getCount() > 0;
        }
		finally
		{
			if(cursor!=null)
				cursor.close();
		}
		
		return result;
	}
	
	/**
	 * Same as containsUser, for a LIST row with that list_id.
	 */
	public static boolean containsList(SQLiteDatabase db, long list_id, long acc_id)
	{
		boolean result;

        Cursor cursor = null;
		try
        {
			cursor = db.query(NAME, 
					new String[] { Columns._ID }, 
					Columns.TYPE + "=" + Bookmark.Type.LIST + " AND " + 
					Columns.LIST_ID + "=? AND " + 
					Columns.ACCOUNT_ID + "=?", 
					new String[] 
					{ 
						Long.toString(list_id),
						Long.toString(acc_id)
					}, 
					null, null, null, null);
			result = cursor.getCount() > 0;
        }
		finally
		{
			if(cursor!=null)
				cursor.close();
		}
		
		return result;
	}
	
	/**
	 * Same as containsUser, for a TRENDS_LOCATION row whose user_id holds the place id.
	 */
	public static boolean containsPlace(SQLiteDatabase db, long place_id, long acc_id)
	{
		boolean result;

        Cursor cursor = null;
		try
        {
			cursor = db.query(NAME, 
					new String[] { Columns._ID }, 
					Columns.TYPE + "=" + Bookmark.Type.TRENDS_LOCATION + " AND " + 
					Columns.USER_ID + "=? AND " + 
					Columns.ACCOUNT_ID + "=?", 
					new String[] 
					{ 
						Long.toString(place_id),
						Long.toString(acc_id)
					}, 
					null, null, null, null);
			result = cursor.getCount() > 0;
        }
		finally
		{
			if(cursor!=null)
				cursor.close();
		}
		
		return result;
	}

    private static final class Columns implements BaseColumns
    {
        public final static String ACCOUNT_ID  = "account_id";
        public final static String TYPE        = "type";
        public final static String NAME        = "name";
        public final static String ICON        = "icon";
        public final static String DESCRIPTION = "description";
        public final static String TAGLINE     = "tagline";
        public final static String USER_ID     = "user_id";
        public final static String LIST_ID     = "list_id";
    }
}
