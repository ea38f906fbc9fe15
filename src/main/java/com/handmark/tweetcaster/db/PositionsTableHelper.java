/*
 * Saves list scroll positions in the "saved_positions" table, keyed by account id and a text
 * identifier. Each row holds a top and a bottom tweet id, each with an offset. create always
 * inserts a new row. update rewrites the four position columns of every row matching the account
 * and identifier, and returns how many rows changed. get reads the first matching row into a
 * PositionsData. No unique constraint keeps one row per pair.
 */
package com.handmark.tweetcaster.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.handmark.tweetcaster.utils.PositionsData;

class PositionsTableHelper {

    /**
     * The table first appears at schema version 18, so only databases older than that need it
     * created.
     */
    public static void onDbUpgrade(SQLiteDatabase db, int version) {
        if (version < 18) {
            createTable(db);
        }
    }

    public static void createTable(SQLiteDatabase db) {
        StringBuilder sb = new StringBuilder();
        sb.append("create table ");
        sb.append(NAME);
        sb.append('(');
        sb.append(Columns._ID);
        sb.append(" integer primary key, ");
        sb.append(Columns.ACCOUNT_ID);
        sb.append(" integer not null, ");
        sb.append(Columns.IDENTIFIER);
        sb.append(" text, ");
        sb.append(Columns.TOP_TWEET_ID);
        sb.append(" text, ");
        sb.append(Columns.TOP_TWEET_OFFSET);
        sb.append(" integer, ");
        sb.append(Columns.BOTTOM_TWEET_ID);
        sb.append(" text, ");
        sb.append(Columns.BOTTOM_TWEET_OFFSET);
        sb.append(" integer");
        sb.append(");");
        db.execSQL(sb.toString());
    }

    public static void dropTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS " + NAME);
    }

    /**
     * Inserts without checking for an existing row for this pair. It returns the new row id, or -1
     * when the insert fails.
     */
    public static long create(SQLiteDatabase db, long accountId, String identifier,
                              PositionsData data) {
        final ContentValues content = new ContentValues();
        content.put(Columns.ACCOUNT_ID, Long.valueOf(accountId));
        content.put(Columns.IDENTIFIER, identifier);
        content.put(Columns.TOP_TWEET_ID, data.topTweetId);
        content.put(Columns.TOP_TWEET_OFFSET, data.topTweetOffset);
        content.put(Columns.BOTTOM_TWEET_ID, data.bottomTweetId);
        content.put(Columns.BOTTOM_TWEET_OFFSET, data.bottomTweetOffset);
        long id = db.insert(NAME, null, content);
        return id;
    }

    /**
     * Returns the number of rows changed. A result of 0 means no row exists for this account and
     * identifier, and in that case nothing is stored.
     */
    public static long update(SQLiteDatabase db, long accountId, String identifier,
                              PositionsData data) {
        final ContentValues content = new ContentValues();
        content.put(Columns.TOP_TWEET_ID, data.topTweetId);
        content.put(Columns.TOP_TWEET_OFFSET, data.topTweetOffset);
        content.put(Columns.BOTTOM_TWEET_ID, data.bottomTweetId);
        content.put(Columns.BOTTOM_TWEET_OFFSET, data.bottomTweetOffset);
        final String selection = Columns.ACCOUNT_ID + "=? AND " + Columns.IDENTIFIER + "=?";
        final String[] selectionArgs = new String[]{Long.toString(accountId), identifier};
        long rows = db.update(NAME, content, selection, selectionArgs);
        return rows;
    }

    /**
     * Always returns a PositionsData unless the query throws. When no row matches, the object
     * keeps its default field values. Only the first matching row is read.
     */
    public static PositionsData get(SQLiteDatabase db, long accountId, String identifier) {
        final String[] columns = new String[]{Columns.TOP_TWEET_ID, Columns.TOP_TWEET_OFFSET,
                Columns.BOTTOM_TWEET_ID, Columns.BOTTOM_TWEET_OFFSET};
        final String selection = Columns.ACCOUNT_ID + "=? AND " + Columns.IDENTIFIER + "=?";
        final String[] selectionArgs = new String[]{Long.toString(accountId), identifier};
        Cursor cursor = null;
        PositionsData result = null;
        try {
            result = new PositionsData();
            cursor = db.query(true, NAME, columns, selection, selectionArgs, null, null, null, null);
            if (cursor.moveToFirst()) {
                result.topTweetId = cursor.getLong(cursor.getColumnIndex(Columns.TOP_TWEET_ID));
                result.topTweetOffset = cursor.getInt(cursor.getColumnIndex(Columns.TOP_TWEET_OFFSET));
                result.bottomTweetId = cursor.getLong(cursor.getColumnIndex(Columns.BOTTOM_TWEET_ID));
                result.bottomTweetOffset = cursor.getInt(cursor.getColumnIndex(Columns.BOTTOM_TWEET_OFFSET));
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return result;
    }

    /**
     * Removes every saved position for the account, whatever its identifier.
     */
    public static void cleanAccountData(SQLiteDatabase db, long accountId) {
        final String whereClause = Columns.ACCOUNT_ID + "=? ";
        final String[] whereArgs = {Long.toString(accountId)};
        db.delete(NAME, whereClause, whereArgs);
    }

    private static final class Columns implements BaseColumns {
        private Columns() {
        }

        public static final String ACCOUNT_ID = "account_id";
        public static final String TOP_TWEET_ID = "top_tweet_id";
        public static final String TOP_TWEET_OFFSET = "top_tweet_offset";
        public static final String BOTTOM_TWEET_ID = "bottom_tweet_id";
        public static final String BOTTOM_TWEET_OFFSET = "bottom_tweet_offset";
        public static final String IDENTIFIER = "identifier";
    }

    private static final String NAME = "saved_positions";
}
