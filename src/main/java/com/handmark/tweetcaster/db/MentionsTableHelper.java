/*
 * Keeps recently used mentions in the mentions table and in a cached list ordered newest first.
 * Matching is case-insensitive through an indexed lowercase copy of each mention. get loads the
 * cache once from the table, and add then keeps the two in step, trimming both to LIMIT.
 */
package com.handmark.tweetcaster.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import java.util.ArrayList;

class MentionsTableHelper {

    private static final String NAME = "mentions";
    private static final String INDEX = "index_mentions_mention_lower";
    /**
     * Newest first, null until get loads it; get hands out this same list object.
     */
    private static ArrayList<String> cache = null;
    private static final int LIMIT = 50;

    public static void onDbUpgrade(SQLiteDatabase db, int oldVersion) {
        if (oldVersion<17)
            createTable(db);
    }

    public static void createTable(SQLiteDatabase db) {
        db.execSQL("create table "+NAME+"("
                +Columns._ID+" integer primary key, "
                +Columns.MENTION+" text, "
                +Columns.MENTION_LOWER+" text, "
                +Columns.LAST_USED+" integer);");
        // Indexes the lowercase column that every update and delete filters on.
        db.execSQL("create index "+INDEX+" on "+NAME+"("+ Columns.MENTION_LOWER +");");
    }

    public static void dropTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS "+NAME);
        db.execSQL("DROP INDEX IF EXISTS "+INDEX);
    }

    private static long create(SQLiteDatabase db, String mention) {
        ContentValues values = new ContentValues();
        values.put(Columns.MENTION, mention);
        values.put(Columns.MENTION_LOWER, mention.toLowerCase());
        values.put(Columns.LAST_USED, System.currentTimeMillis());

        return db.insert(NAME, null, values);
    }

    /**
     * Matches any casing, stores the new spelling and time, and returns the matched row count, 0
     * when the mention is new.
     */
    private static long update(SQLiteDatabase db, String mention) {
        ContentValues values = new ContentValues();
        values.put(Columns.MENTION, mention);
        values.put(Columns.LAST_USED, System.currentTimeMillis());

        String where = Columns.MENTION_LOWER + "=?";
        String[] whereArgs = { mention.toLowerCase() };
        return db.update(NAME, values, where, whereArgs);
    }

    private static void delete(SQLiteDatabase db, String mention) {
        String where = Columns.MENTION_LOWER + "=?";
        String[] whereArgs = { mention.toLowerCase()};
        db.delete(NAME, where, whereArgs);
    }

    public static ArrayList<String> get(SQLiteDatabase db) {
        if (cache!=null)
            return cache;

        cache = new ArrayList<String>();
        Cursor cursor = null;
        try {
            String[] columns = new String[]{Columns.MENTION};
            String order = Columns.LAST_USED + " DESC";
            String limit = String.valueOf(LIMIT);
            // Distinct mention values, most recent last_used first, at most LIMIT of them.
            cursor = db.query(true, NAME, columns, null, null, null, null, order, limit);
            while(cursor.moveToNext()) {
                cache.add(cursor.getString(0));
            }
        } finally {
            if (cursor!=null) cursor.close();
        }
        return cache;
    }

    public static void add(SQLiteDatabase db, String mention) {
        long updated = update(db, mention);
        if (updated==0)
            create(db, mention);

        // Before get has loaded the cache, only the table is written and nothing is trimmed.
        if (cache==null)
            return;

        // Walks backwards so removing at i does not shift entries still to be checked; any casing
        // of the same mention is removed before it is put first.
        for (int i = cache.size()-1; i>=0; i--)
            if (cache.get(i).toLowerCase().equals(mention.toLowerCase()))
                cache.remove(i);
        cache.add(0, mention);

        // With 50 cached, a new mention makes 51, so the last entry leaves the cache and every
        // table row with its lowercase form is deleted.
        if (cache.size()>LIMIT) {
            String m = cache.get(cache.size()-1);
            cache.remove(m);
            delete(db, m);
        }
    }

    private static final class Columns implements BaseColumns {
        public static final String MENTION = "mention";
        public static final String MENTION_LOWER = "mention_lower";
        public static final String LAST_USED = "last_used";
    }
}
