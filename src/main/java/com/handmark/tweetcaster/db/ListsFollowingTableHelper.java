/*
 * Stores whether an account follows a given list, one row per account and list pair in a SQLite
 * table. createTable and dropTable manage the schema. set performs an upsert: it updates the flag
 * for a matching row and inserts a row only if none matched. deleteAll removes every row of one
 * account.
 */
package com.handmark.tweetcaster.db;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.handmark.twitapi.TwitList;

class ListsFollowingTableHelper {

	public static final String NAME = "list_follow";

	/**
	 * Column names; _ID from BaseColumns becomes the integer primary key.
	 */
	public static final class Columns implements BaseColumns {
		
		public static final String ACCOUNT_ID = "account_id";
		
		public static final String LIST_ID = "list_id";
		
		public static final String FOLLOW = "follow";

	}

	/**
	 * The table has no unique constraint on the list and account pair, so only the upsert in set
	 * keeps one row per pair.
	 */
	public static void createTable(SQLiteDatabase db) {
		StringBuilder sBuilder = new StringBuilder();
		sBuilder.append("create table ");
		sBuilder.append(NAME);
		sBuilder.append("(");
		sBuilder.append(Columns._ID);
		sBuilder.append(" integer primary key, ");
		sBuilder.append(Columns.LIST_ID);
		sBuilder.append(" integer not null, ");
		sBuilder.append(Columns.ACCOUNT_ID);
		sBuilder.append(" integer not null, ");
		sBuilder.append(Columns.FOLLOW);
		sBuilder.append(" integer not null ");
		sBuilder.append(");");
		db.execSQL(sBuilder.toString());
	}

	public static void dropTable(SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS " + NAME);
	}

	private static long create(SQLiteDatabase db, long accId, TwitList list) {
		ContentValues valuesArg = new ContentValues();
		valuesArg.put(Columns.ACCOUNT_ID, accId);
		valuesArg.put(Columns.LIST_ID, list.id);
		// Booleans are stored as 1 or 0 in an integer column.
		valuesArg.put(Columns.FOLLOW, list.following ? 1 : 0);
		return db.insert(NAME, null, valuesArg);
	}


	/**
	 * Returns the number of rows that db.update changed; set relies on this count.
	 */
	private static long update(SQLiteDatabase db, long accId, TwitList list) {
		ContentValues valuesArg = new ContentValues();
		valuesArg.put(Columns.FOLLOW, list.following ? 1 : 0);
		String whereClause = Columns.LIST_ID + "=? AND " + Columns.ACCOUNT_ID + "=?";
		String[] whereArgs = new String[] { Long.toString(list.id), Long.toString(accId) };
		return db.update(NAME, valuesArg, whereClause, whereArgs);
	}


	/**
	 * If several rows match, all of them get the new flag; an insert happens only when the update
	 * changed nothing.
	 */
	public static void set(SQLiteDatabase db, long accId, TwitList list) {
		if (update(db, accId, list) == 0) {
			create(db, accId, list);
		}
	}

	public static void deleteAll(SQLiteDatabase db, long accId) {
		db.delete(NAME, Columns.ACCOUNT_ID + "=? ", new String[] { Long.toString(accId) });
	}

}
