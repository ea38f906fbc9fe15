/*
 * Keeps each account's recent search strings in the "recent_searches" table, each with a last-used
 * time in milliseconds. add refreshes the time of an existing entry and inserts only when none
 * exists, so repeating a search moves it to the front instead of adding a second row. get returns
 * the LIMIT most recently used strings, newest first. delete and cleanAccountData remove one entry
 * or all of an account's entries.
 */
package com.handmark.tweetcaster.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import java.util.ArrayList;

class RecentSearchesTableHelper {
    /**
     * The table first appears at schema version 28, so only older databases need it created.
     */
    public static void onDbUpgrade(SQLiteDatabase db, int version) {
        if (version < 28)
            createTable(db);
    }

    public static void createTable(SQLiteDatabase db) {
        StringBuilder sb = new StringBuilder();
        sb.append("create table ");
        sb.append(NAME);
        sb.append('(');
        sb.append(Columns._ID);
        sb.append(" integer primary key, ");
        sb.append(Columns.ACCOUNT_ID);
        sb.append(" integer, ");
        sb.append(Columns.SEARCH);
        sb.append(" text, ");
        sb.append(Columns.LAST_USED);
        sb.append(" integer");
        sb.append(");");
        db.execSQL(sb.toString());
    }

    public static void dropTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS " + NAME);
    }

    /**
     * A new entry is stamped with the current wall-clock time, which puts it first in get.
     */
    private static long create(SQLiteDatabase db, long accountId, String search) {
        final ContentValues content = new ContentValues();
        content.put(Columns.ACCOUNT_ID, Long.valueOf(accountId));
        content.put(Columns.SEARCH, search);
        content.put(Columns.LAST_USED, System.currentTimeMillis());
        long id = db.insert(NAME, null, content);
        return id;
    }

    /**
     * Only the timestamp changes. The return value is the number of rows matched, which add tests
     * for 0.
     */
    private static long update(SQLiteDatabase db, long accountId, String search) {
        final ContentValues content = new ContentValues();
        content.put(Columns.LAST_USED, System.currentTimeMillis());
        final String selection = Columns.ACCOUNT_ID + "=? AND " +
                Columns.SEARCH + "=?";
        final String[] selectionArgs = new String[]
                {String.valueOf(accountId), search};
        long rows = db.update(NAME, content, selection, selectionArgs);
        return rows;
    }

    /**
     * Matches the exact stored string, so a search that differs in case or spacing is not removed.
     */
    public static void delete(SQLiteDatabase db, long accountId, String search) {
        final String selection = Columns.ACCOUNT_ID + "=? AND " +
                Columns.SEARCH + "=?";
        final String[] selectionArgs = new String[]
                {String.valueOf(accountId), search};
        db.delete(NAME, selection, selectionArgs);
    }

    /**
     * Returns a list that is never null, empty when the account has no searches. The distinct
     * query on the search column collapses identical strings. For example, with twelve stored
     * entries, only the ten newest by last_used come back.
     */
    public static ArrayList<String> get(SQLiteDatabase db, long accountId) {
        final String[] columns = new String[]{Columns.SEARCH};
        final String selection = Columns.ACCOUNT_ID + "=?";
        final String[] selectionArgs = new String[]{String.valueOf(accountId)};
        final String orderBy = Columns.LAST_USED + " DESC";
        final String limit = String.valueOf(LIMIT);
        Cursor cursor = null;
        ArrayList<String> result = null;
        try {
            result = new ArrayList<String>();
            cursor = db.query(true, NAME, columns, selection,
                    selectionArgs, null, null, orderBy, limit);
            while (cursor.moveToNext()) {
                result.add(cursor.getString(0));

            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return result;
    }

    /**
     * Updating first keeps a single row per account and search string when entries are added only
     * through this method.
     */
    public static void add(SQLiteDatabase db, long accountId, String search) {
        if (update(db, accountId, search) == 0)
            create(db, accountId, search);
    }

    public static void cleanAccountData(SQLiteDatabase db, long accountId) {
        final String whereClause = Columns.ACCOUNT_ID + "=?";
        final String[] whereArgs =
                {String.valueOf(accountId)};
        db.delete(NAME, whereClause, whereArgs);
    }

    private static final class Columns implements BaseColumns {
        private Columns() {
        }

        public static final String ACCOUNT_ID = "account_id";
        public static final String SEARCH = "search";
        public static final String LAST_USED = "last_used";

    }

    private static final String NAME = "recent_searches";


    /**
     * Limits how many rows get returns. Older rows stay in the table.
     */
    private static final int LIMIT = 10;
}
