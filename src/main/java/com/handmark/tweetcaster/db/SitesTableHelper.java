/*
 * Caches link preview data (site name, title, description and preview image) in an SQLite table,
 * keyed by URL. create inserts a row stamped with the current time, then trims the oldest row once
 * the count passes LIMIT. fetch looks up a URL and rebuilds a MediaHelper.ContentSite from the
 * row. The schema methods and both data methods share the NAME and Columns constants.
 */
package com.handmark.tweetcaster.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.handmark.tweetcaster.media.MediaHelper;

import java.util.Calendar;

class SitesTableHelper
{
    /**
     * Row count above which create deletes the oldest entry. With 1001 rows after an insert, one
     * row is removed and the table is back to 1000.
     */
    final static private int LIMIT = 1000;
    final static private String NAME = "sites";

    static public void onDbUpgrade(SQLiteDatabase db, int oldVersion)
    {
        // The table first exists at schema version 29, so any database older than that gets it
        // created here.
        if (oldVersion < 29)
            createTable(db);
    }
    
    static public void createTable(SQLiteDatabase db)
    {
        // _ID is declared first, so it is column 0 in a select-all query; create relies on this
        // when it reads the id to delete.
        db.execSQL(
            "create table " + NAME + "("
            + BaseColumns._ID + " integer primary key" + ", "
            + Columns.URL + " text" + ", "
            + Columns.SITE + " text" + ", "
            + Columns.TITLE + " text" + ", "
            + Columns.DESCRIPTION + " text" + ", "
            + Columns.IMAGE + " text" + ", "
            + Columns.DATE + " integer"
            + ");");
    }
    
    static public void dropTable(SQLiteDatabase db)
    {
        db.execSQL("DROP TABLE IF EXISTS " + NAME);
    }
    
    //--------------------------------------------------------
    // Write
    //--------------------------------------------------------
    
    static public void create(SQLiteDatabase db, MediaHelper.ContentSite content)
    {
        ContentValues values = new ContentValues();
        values.put(Columns.URL, content.source);
        values.put(Columns.SITE, content.site);
        values.put(Columns.TITLE, content.title);
        values.put(Columns.DESCRIPTION, content.description);
        values.put(Columns.IMAGE, content.preview);
        // Insert time in epoch milliseconds; it is the sort key that decides which row counts as
        // oldest.
        values.put(Columns.DATE, Calendar.getInstance().getTimeInMillis());
        db.insert(NAME, null, values);
        
        Cursor cursor = null;
        try
        {
            // A null projection returns every column in table order, and sorting by date ascending
            // puts the oldest row first.
            cursor = db.query(NAME, null,
                null, null, null, null, Columns.DATE);
            
            // Keep the cache bounded: drop the oldest row once over the limit
            int rowCount = cursor.getCount();
            if (rowCount > LIMIT)
            {
                // After the ascending sort the first row is the oldest, and its _ID in column 0
                // identifies the row to delete; one row is removed per call.
                cursor.moveToFirst();
                long rowId = cursor.getLong(0);
                
                String where = BaseColumns._ID + "=?";
                String[] whereArgs = new String[] { String.valueOf(rowId) };
                db.delete(NAME, where, whereArgs);
            }
        }
        finally
        {
            if (cursor != null) cursor.close();
        }
    }
    
    //--------------------------------------------------------
    // Read
    //-------------------------------------------------------- 
    
    static public MediaHelper.ContentSite fetch(SQLiteDatabase db, String url)
    {
        MediaHelper.ContentSite result = null;
        
        String selection = Columns.URL + "=?";
        String[] selectionArg = new String[] { url };
        
        Cursor cur = null;
        try
        {
            cur = db.query(NAME, null, selection, selectionArg, null, null, null);
            // No row for this URL gives null, and the finally block still closes the cursor. When
            // rows match, only the first the cursor returns is read.
            if (!cur.moveToFirst()) return null;
            
            // The stored URL column is not read back; the caller's url becomes the source.
            result = new MediaHelper.ContentSite(url);
            result.site = cur.getString(cur.getColumnIndex(Columns.SITE));
            result.title = cur.getString(cur.getColumnIndex(Columns.TITLE));
            result.description = cur.getString(cur.getColumnIndex(Columns.DESCRIPTION));
            result.preview = cur.getString(cur.getColumnIndex(Columns.IMAGE));
        }
        finally
        {
            if (cur != null) cur.close();
        }
        
        return result;
    }
    
    
    private final static class Columns implements BaseColumns
    {
        final static public String URL = "url";
        final static public String SITE = "site";
        final static public String TITLE = "title";
        final static public String DESCRIPTION = "description";
        final static public String IMAGE = "image";
        final static public String DATE = "date";
    }
    
}
