/*
 * Opens the app's SQLite database at schema version 37 and hands table work to the per-table
 * helpers. SQLiteOpenHelper calls onCreate for a new file and onUpgrade when the stored version is
 * lower, and each helper receives the old version so it applies only the steps it still needs. If
 * any upgrade step throws SQLiteException, the error is reported to Crashlytics and every table is
 * dropped and rebuilt, so the database opens with an empty schema instead of failing.
 */
package com.handmark.tweetcaster.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.crashlytics.android.Crashlytics;

class DatabaseOpenHelper extends SQLiteOpenHelper
{
	private static final String DATABASE_NAME = "tweetcaster.db";
	/**
	 * Raising this number makes onUpgrade run on existing databases; each helper's version checks
	 * must cover the new value.
	 */
	private static final int DATABASE_VERSION = 37;

	DatabaseOpenHelper(Context context)
	{
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}
	
	@Override
	public void onCreate(SQLiteDatabase db)
	{
		TweetsTableHelper.createTable(db);
		UsersTableHelper.createTable(db);
        MessagesTableHelper.createTable(db);
		ListsTableHelper.createTable(db);
		HashtagsTableHelper.createTable(db);
		MentionsTableHelper.createTable(db);
		PositionsTableHelper.createTable(db);
        BookmarksTableHelper.createTable(db);
        RecentSearchesTableHelper.createTable(db);
        SitesTableHelper.createTable(db);
        MediaInfousTableHelper.createTable(db);
		DraftsTableHelper.createTable(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		// Helpers run one after another inside one try, so a failure in a later helper leaves
		// earlier changes in place until the catch drops everything.
		try
        {
			TweetsTableHelper.onDbUpgrade(db, oldVersion);
			UsersTableHelper.onDbUpgrade(db, oldVersion);
            MessagesTableHelper.onDbUpgrade(db, oldVersion);
			HashtagsTableHelper.onDbUpgrade(db, oldVersion);
			MentionsTableHelper.onDbUpgrade(db, oldVersion);
			PositionsTableHelper.onDbUpgrade(db, oldVersion);
			BookmarksTableHelper.onDbUpgrade(db, oldVersion);
			RecentSearchesTableHelper.onDbUpgrade(db, oldVersion);
			SitesTableHelper.onDbUpgrade(db, oldVersion);
			MediaInfousTableHelper.onDbUpgrade(db, oldVersion);
			DraftsTableHelper.onDbUpgrade(db, oldVersion);
        }
		catch (SQLiteException ex)
        {
			Crashlytics.logException(ex);

			ex.printStackTrace();
			// The drop list matches the tables onCreate builds, so its plain create statements do
			// not meet existing tables.
			TweetsTableHelper.dropTable(db);
			UsersTableHelper.dropTable(db);
            MessagesTableHelper.dropTable(db);
			ListsTableHelper.dropTable(db);
			HashtagsTableHelper.dropTable(db);
			MentionsTableHelper.dropTable(db);
			PositionsTableHelper.dropTable(db);
            BookmarksTableHelper.dropTable(db);
            RecentSearchesTableHelper.dropTable(db);
            SitesTableHelper.dropTable(db);
			MediaInfousTableHelper.dropTable(db);
			DraftsTableHelper.dropTable(db);
			onCreate(db);
        }
	}
}
