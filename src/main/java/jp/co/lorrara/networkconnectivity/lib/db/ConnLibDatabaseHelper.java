/*
 * Opens the SQLite database file ConnLib.db at schema version 15 through one shared
 * SQLiteOpenHelper and brings older files up to that version. SQLiteOpenHelper calls onCreate for
 * a file with no schema yet, which builds the ActionLog and JsonRawData tables from the DTO create
 * statements. It calls onUpgrade for a file stamped with a lower version. onUpgrade uses the
 * stored and target versions to pick a run of single-version step methods and calls them in
 * ascending order. Most of those steps add columns to ActionLog inside their own nested
 * transaction. All steps share one SQLiteDatabase handle and the outer transaction that the helper
 * opens around onUpgrade.
 */
package jp.co.lorrara.networkconnectivity.lib.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import jp.co.lorrara.networkconnectivity.lib.db.dto.ActionLogDto;
import jp.co.lorrara.networkconnectivity.lib.db.dto.JsonRawDataDto;
import jp.co.lorrara.networkconnectivity.lib.util.DebugLog;

/**
 * Final with a private constructor, so getInstance is the only way to get one, and every caller in
 * the process shares the same helper and the SQLiteDatabase it caches.
 */
public final class ConnLibDatabaseHelper extends SQLiteOpenHelper {
	/**
	 * Context from the first getInstance call, passed on to the DebugLog calls in onCreate,
	 * onUpgrade and the step methods.
	 */
	private Context context;
	/**
	 * Created lazily by getInstance and never reset, so once set it stays for the rest of the
	 * process.
	 */
	private static ConnLibDatabaseHelper instance;

	/**
	 * Synchronized on the class, so two threads that call it for the first time at once still get
	 * one helper. Only the first call's context reaches the constructor; a different context
	 * passed later is ignored and the existing instance is returned. The file is not opened here:
	 * SQLiteOpenHelper opens it, and runs onCreate or onUpgrade, on the first getWritableDatabase
	 * or getReadableDatabase call.
	 */
	public static synchronized ConnLibDatabaseHelper getInstance(Context context) {
		if (instance == null) {
			instance = new ConnLibDatabaseHelper(context);
		}

		return instance;
	}

	private ConnLibDatabaseHelper(Context context) {
		// File name ConnLib.db, no cursor factory so default cursors are used, and schema version
		// 15. SQLiteOpenHelper compares this 15 with the version stored in the file. A stored 0
		// leads to onCreate, a lower number leads to onUpgrade with newVersion 15, and an equal
		// number runs neither. Raising this number is what makes a new upgrade step run.
		super(context, "ConnLib.db", null, 15);

		this.context = context;
	}

	/**
	 * Runs only for a file with no schema yet. SQLiteOpenHelper stamps version 15 after this
	 * returns, so no onUpgradeXToY step ever runs on a freshly created database; its tables get
	 * only what the two DTO create statements define.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		try {
			// SQLiteOpenHelper already runs this inside its own transaction, so this one is
			// nested. A failure is logged and rethrown, so the open fails. The nested transaction
			// then ends without being marked successful, and SQLiteDatabase rolls back the outer
			// transaction, version stamp included, so onCreate runs again on the next open.
			db.beginTransaction();

			// ActionLog is created first, then JsonRawData; if the first statement throws, the
			// second never runs and the catch below takes over.
			db.execSQL(ActionLogDto.getCreateTableSql());
			db.execSQL(JsonRawDataDto.getCreateTableSql());

			// Marks only this nested transaction. The outer one is committed by SQLiteOpenHelper,
			// together with the version stamp, after onCreate returns.
			db.setTransactionSuccessful();
		} catch (Exception e) {
			DebugLog.error(context, "DatabaseHelper", "onCreate", e);
			throw new RuntimeException(e);
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * SQLiteOpenHelper calls this inside its own transaction when the stored version is below 15.
	 * The outer switch chooses by the stored version and the inner one by the target. Each arm
	 * calls the steps one at a time, in ascending order, from oldVersion up to newVersion. For
	 * example, oldVersion 7 with newVersion 15 runs 7To8, 8To9, 9To10, 10To11, 11To12, 12To13,
	 * 13To14 and 14To15, eight calls in all.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// The logged pair shows which arm below is taken; since the constructor fixes the version
		// at 15, newVersion is 15 on every call.
		DebugLog.debug(context, "DatabaseHelper", "onUpgrade oldVersion=" + oldVersion + ",newVersion=" + newVersion);

		// Neither level has a default, so a pair with no case runs no step and raises no error,
		// and SQLiteOpenHelper still stamps newVersion afterwards. With newVersion always 15, only
		// the case 15 arm of each inner switch is reached. Each arm lists its whole chain, so a
		// version 16 step would need a case 16 arm in every inner switch plus an outer case 15.
		switch(oldVersion){
			// A version 1 file has no JsonRawData table; 2To3, part of every chain here, creates
			// it. These chains also start with 1To2, whose failure throws out of onUpgrade.
			case 1:
				// 1 -> others
				switch(newVersion){
					// This arm and the other arms below 15 run only if the constructor's version
					// is set to that lower number; each inner switch has an arm for every target
					// from oldVersion plus one up to 15.
					case 2:
						this.onUpgrade1To2(db);
						break;
					case 3:
						this.onUpgrade1To2(db);
						this.onUpgrade2To3(db);
						break;
					case 4:
						this.onUpgrade1To2(db);
						this.onUpgrade2To3(db);
						this.onUpgrade3To4(db);
						break;
					case 5:
						this.onUpgrade1To2(db);
						this.onUpgrade2To3(db);
						this.onUpgrade3To4(db);
						this.onUpgrade4To5(db);
						break;
					case 6:
						this.onUpgrade1To2(db);
						this.onUpgrade2To3(db);
						this.onUpgrade3To4(db);
						this.onUpgrade4To5(db);
						this.onUpgrade5To6(db);
						break;
					case 7:
						this.onUpgrade1To2(db);
						this.onUpgrade2To3(db);
						this.onUpgrade3To4(db);
						this.onUpgrade4To5(db);
						this.onUpgrade5To6(db);
						this.onUpgrade6To7(db);
						break;
					case 8:
						this.onUpgrade1To2(db);
						this.onUpgrade2To3(db);
						this.onUpgrade3To4(db);
						this.onUpgrade4To5(db);
						this.onUpgrade5To6(db);
						this.onUpgrade6To7(db);
						this.onUpgrade7To8(db);
						break;
					case 9:
						this.onUpgrade1To2(db);
						this.onUpgrade2To3(db);
						this.onUpgrade3To4(db);
						this.onUpgrade4To5(db);
						this.onUpgrade5To6(db);
						this.onUpgrade6To7(db);
						this.onUpgrade7To8(db);
						this.onUpgrade8To9(db);
						break;
					case 10:
						this.onUpgrade1To2(db);
						this.onUpgrade2To3(db);
						this.onUpgrade3To4(db);
						this.onUpgrade4To5(db);
						this.onUpgrade5To6(db);
						this.onUpgrade6To7(db);
						this.onUpgrade7To8(db);
						this.onUpgrade8To9(db);
						this.onUpgrade9To10(db);
						break;
					case 11:
						this.onUpgrade1To2(db);
						this.onUpgrade2To3(db);
						this.onUpgrade3To4(db);
						this.onUpgrade4To5(db);
						this.onUpgrade5To6(db);
						this.onUpgrade6To7(db);
						this.onUpgrade7To8(db);
						this.onUpgrade8To9(db);
						this.onUpgrade9To10(db);
						// 10To11 takes no database and only writes a debug line, so it changes no
						// schema; it stays in every chain that passes version 10 to keep each
						// chain complete.
						this.onUpgrade10To11();
						break;
					case 12:
						this.onUpgrade1To2(db);
						this.onUpgrade2To3(db);
						this.onUpgrade3To4(db);
						this.onUpgrade4To5(db);
						this.onUpgrade5To6(db);
						this.onUpgrade6To7(db);
						this.onUpgrade7To8(db);
						this.onUpgrade8To9(db);
						this.onUpgrade9To10(db);
						this.onUpgrade10To11();
						this.onUpgrade11To12(db);
						break;
					case 13:
						this.onUpgrade1To2(db);
						this.onUpgrade2To3(db);
						this.onUpgrade3To4(db);
						this.onUpgrade4To5(db);
						this.onUpgrade5To6(db);
						this.onUpgrade6To7(db);
						this.onUpgrade7To8(db);
						this.onUpgrade8To9(db);
						this.onUpgrade9To10(db);
						this.onUpgrade10To11();
						this.onUpgrade11To12(db);
						this.onUpgrade12To13();
						break;
					case 14:
						this.onUpgrade1To2(db);
						this.onUpgrade2To3(db);
						this.onUpgrade3To4(db);
						this.onUpgrade4To5(db);
						this.onUpgrade5To6(db);
						this.onUpgrade6To7(db);
						this.onUpgrade7To8(db);
						this.onUpgrade8To9(db);
						this.onUpgrade9To10(db);
						this.onUpgrade10To11();
						this.onUpgrade11To12(db);
						this.onUpgrade12To13();
						this.onUpgrade13To14(db);
						break;
					// The arm that runs today for a version 1 file: fourteen step calls, twelve of
					// which execute SQL, since 10To11 and 12To13 only log.
					case 15:
						this.onUpgrade1To2(db);
						this.onUpgrade2To3(db);
						this.onUpgrade3To4(db);
						this.onUpgrade4To5(db);
						this.onUpgrade5To6(db);
						this.onUpgrade6To7(db);
						this.onUpgrade7To8(db);
						this.onUpgrade8To9(db);
						this.onUpgrade9To10(db);
						this.onUpgrade10To11();
						this.onUpgrade11To12(db);
						this.onUpgrade12To13();
						this.onUpgrade13To14(db);
						this.onUpgrade14To15(db);
						break;
				}
				break;
			// Skips 1To2: a file stamped 2 is expected to have roaming, timeZone and
			// timeZoneOffset already, and adding them again would raise a duplicate column error
			// in SQLite.
			case 2:
				// 2 -> others
				switch(newVersion){
					case 3:
						this.onUpgrade2To3(db);
						break;
					case 4:
						this.onUpgrade2To3(db);
						this.onUpgrade3To4(db);
						break;
					case 5:
						this.onUpgrade2To3(db);
						this.onUpgrade3To4(db);
						this.onUpgrade4To5(db);
						break;
					case 6:
						this.onUpgrade2To3(db);
						this.onUpgrade3To4(db);
						this.onUpgrade4To5(db);
						this.onUpgrade5To6(db);
						break;
					case 7:
						this.onUpgrade2To3(db);
						this.onUpgrade3To4(db);
						this.onUpgrade4To5(db);
						this.onUpgrade5To6(db);
						this.onUpgrade6To7(db);
						break;
					case 8:
						this.onUpgrade2To3(db);
						this.onUpgrade3To4(db);
						this.onUpgrade4To5(db);
						this.onUpgrade5To6(db);
						this.onUpgrade6To7(db);
						this.onUpgrade7To8(db);
						break;
					case 9:
						this.onUpgrade2To3(db);
						this.onUpgrade3To4(db);
						this.onUpgrade4To5(db);
						this.onUpgrade5To6(db);
						this.onUpgrade6To7(db);
						this.onUpgrade7To8(db);
						this.onUpgrade8To9(db);
						break;
					case 10:
						this.onUpgrade2To3(db);
						this.onUpgrade3To4(db);
						this.onUpgrade4To5(db);
						this.onUpgrade5To6(db);
						this.onUpgrade6To7(db);
						this.onUpgrade7To8(db);
						this.onUpgrade8To9(db);
						this.onUpgrade9To10(db);
						break;
					case 11:
						this.onUpgrade2To3(db);
						this.onUpgrade3To4(db);
						this.onUpgrade4To5(db);
						this.onUpgrade5To6(db);
						this.onUpgrade6To7(db);
						this.onUpgrade7To8(db);
						this.onUpgrade8To9(db);
						this.onUpgrade9To10(db);
						this.onUpgrade10To11();
						break;
					case 12:
						this.onUpgrade2To3(db);
						this.onUpgrade3To4(db);
						this.onUpgrade4To5(db);
						this.onUpgrade5To6(db);
						this.onUpgrade6To7(db);
						this.onUpgrade7To8(db);
						this.onUpgrade8To9(db);
						this.onUpgrade9To10(db);
						this.onUpgrade10To11();
						this.onUpgrade11To12(db);
						break;
					case 13:
						this.onUpgrade2To3(db);
						this.onUpgrade3To4(db);
						this.onUpgrade4To5(db);
						this.onUpgrade5To6(db);
						this.onUpgrade6To7(db);
						this.onUpgrade7To8(db);
						this.onUpgrade8To9(db);
						this.onUpgrade9To10(db);
						this.onUpgrade10To11();
						this.onUpgrade11To12(db);
						this.onUpgrade12To13();
						break;
					case 14:
						this.onUpgrade2To3(db);
						this.onUpgrade3To4(db);
						this.onUpgrade4To5(db);
						this.onUpgrade5To6(db);
						this.onUpgrade6To7(db);
						this.onUpgrade7To8(db);
						this.onUpgrade8To9(db);
						this.onUpgrade9To10(db);
						this.onUpgrade10To11();
						this.onUpgrade11To12(db);
						this.onUpgrade12To13();
						this.onUpgrade13To14(db);
						break;
					case 15:
						this.onUpgrade2To3(db);
						this.onUpgrade3To4(db);
						this.onUpgrade4To5(db);
						this.onUpgrade5To6(db);
						this.onUpgrade6To7(db);
						this.onUpgrade7To8(db);
						this.onUpgrade8To9(db);
						this.onUpgrade9To10(db);
						this.onUpgrade10To11();
						this.onUpgrade11To12(db);
						this.onUpgrade12To13();
						this.onUpgrade13To14(db);
						this.onUpgrade14To15(db);
						break;
				}
				break;
			case 3:
				// 3 -> others
				switch(newVersion){
					case 4:
						this.onUpgrade3To4(db);
						break;
					case 5:
						this.onUpgrade3To4(db);
						this.onUpgrade4To5(db);
						break;
					case 6:
						this.onUpgrade3To4(db);
						this.onUpgrade4To5(db);
						this.onUpgrade5To6(db);
						break;
					case 7:
						this.onUpgrade3To4(db);
						this.onUpgrade4To5(db);
						this.onUpgrade5To6(db);
						this.onUpgrade6To7(db);
						break;
					case 8:
						this.onUpgrade3To4(db);
						this.onUpgrade4To5(db);
						this.onUpgrade5To6(db);
						this.onUpgrade6To7(db);
						this.onUpgrade7To8(db);
						break;
					case 9:
						this.onUpgrade3To4(db);
						this.onUpgrade4To5(db);
						this.onUpgrade5To6(db);
						this.onUpgrade6To7(db);
						this.onUpgrade7To8(db);
						this.onUpgrade8To9(db);
						break;
					case 10:
						this.onUpgrade3To4(db);
						this.onUpgrade4To5(db);
						this.onUpgrade5To6(db);
						this.onUpgrade6To7(db);
						this.onUpgrade7To8(db);
						this.onUpgrade8To9(db);
						this.onUpgrade9To10(db);
						break;
					case 11:
						this.onUpgrade3To4(db);
						this.onUpgrade4To5(db);
						this.onUpgrade5To6(db);
						this.onUpgrade6To7(db);
						this.onUpgrade7To8(db);
						this.onUpgrade8To9(db);
						this.onUpgrade9To10(db);
						this.onUpgrade10To11();
						break;
					case 12:
						this.onUpgrade3To4(db);
						this.onUpgrade4To5(db);
						this.onUpgrade5To6(db);
						this.onUpgrade6To7(db);
						this.onUpgrade7To8(db);
						this.onUpgrade8To9(db);
						this.onUpgrade9To10(db);
						this.onUpgrade10To11();
						this.onUpgrade11To12(db);
						break;
					case 13:
						this.onUpgrade3To4(db);
						this.onUpgrade4To5(db);
						this.onUpgrade5To6(db);
						this.onUpgrade6To7(db);
						this.onUpgrade7To8(db);
						this.onUpgrade8To9(db);
						this.onUpgrade9To10(db);
						this.onUpgrade10To11();
						this.onUpgrade11To12(db);
						this.onUpgrade12To13();
						break;
					case 14:
						this.onUpgrade3To4(db);
						this.onUpgrade4To5(db);
						this.onUpgrade5To6(db);
						this.onUpgrade6To7(db);
						this.onUpgrade7To8(db);
						this.onUpgrade8To9(db);
						this.onUpgrade9To10(db);
						this.onUpgrade10To11();
						this.onUpgrade11To12(db);
						this.onUpgrade12To13();
						this.onUpgrade13To14(db);
						break;
					case 15:
						this.onUpgrade3To4(db);
						this.onUpgrade4To5(db);
						this.onUpgrade5To6(db);
						this.onUpgrade6To7(db);
						this.onUpgrade7To8(db);
						this.onUpgrade8To9(db);
						this.onUpgrade9To10(db);
						this.onUpgrade10To11();
						this.onUpgrade11To12(db);
						this.onUpgrade12To13();
						this.onUpgrade13To14(db);
						this.onUpgrade14To15(db);
						break;
				}
				break;
			case 4:
				// 4 -> others
				switch(newVersion){
					case 5:
						this.onUpgrade4To5(db);
						break;
					case 6:
						this.onUpgrade4To5(db);
						this.onUpgrade5To6(db);
						break;
					case 7:
						this.onUpgrade4To5(db);
						this.onUpgrade5To6(db);
						this.onUpgrade6To7(db);
						break;
					case 8:
						this.onUpgrade4To5(db);
						this.onUpgrade5To6(db);
						this.onUpgrade6To7(db);
						this.onUpgrade7To8(db);
						break;
					case 9:
						this.onUpgrade4To5(db);
						this.onUpgrade5To6(db);
						this.onUpgrade6To7(db);
						this.onUpgrade7To8(db);
						this.onUpgrade8To9(db);
						break;
					case 10:
						this.onUpgrade4To5(db);
						this.onUpgrade5To6(db);
						this.onUpgrade6To7(db);
						this.onUpgrade7To8(db);
						this.onUpgrade8To9(db);
						this.onUpgrade9To10(db);
						break;
					case 11:
						this.onUpgrade4To5(db);
						this.onUpgrade5To6(db);
						this.onUpgrade6To7(db);
						this.onUpgrade7To8(db);
						this.onUpgrade8To9(db);
						this.onUpgrade9To10(db);
						this.onUpgrade10To11();
						break;
					case 12:
						this.onUpgrade4To5(db);
						this.onUpgrade5To6(db);
						this.onUpgrade6To7(db);
						this.onUpgrade7To8(db);
						this.onUpgrade8To9(db);
						this.onUpgrade9To10(db);
						this.onUpgrade10To11();
						this.onUpgrade11To12(db);
						break;
					case 13:
						this.onUpgrade4To5(db);
						this.onUpgrade5To6(db);
						this.onUpgrade6To7(db);
						this.onUpgrade7To8(db);
						this.onUpgrade8To9(db);
						this.onUpgrade9To10(db);
						this.onUpgrade10To11();
						this.onUpgrade11To12(db);
						this.onUpgrade12To13();
						break;
					case 14:
						this.onUpgrade4To5(db);
						this.onUpgrade5To6(db);
						this.onUpgrade6To7(db);
						this.onUpgrade7To8(db);
						this.onUpgrade8To9(db);
						this.onUpgrade9To10(db);
						this.onUpgrade10To11();
						this.onUpgrade11To12(db);
						this.onUpgrade12To13();
						this.onUpgrade13To14(db);
						break;
					case 15:
						this.onUpgrade4To5(db);
						this.onUpgrade5To6(db);
						this.onUpgrade6To7(db);
						this.onUpgrade7To8(db);
						this.onUpgrade8To9(db);
						this.onUpgrade9To10(db);
						this.onUpgrade10To11();
						this.onUpgrade11To12(db);
						this.onUpgrade12To13();
						this.onUpgrade13To14(db);
						this.onUpgrade14To15(db);
						break;
				}
				break;
			case 5:
				// 5 -> others
				switch(newVersion){
					case 6:
						this.onUpgrade5To6(db);
						break;
					case 7:
						this.onUpgrade5To6(db);
						this.onUpgrade6To7(db);
						break;
					case 8:
						this.onUpgrade5To6(db);
						this.onUpgrade6To7(db);
						this.onUpgrade7To8(db);
						break;
					case 9:
						this.onUpgrade5To6(db);
						this.onUpgrade6To7(db);
						this.onUpgrade7To8(db);
						this.onUpgrade8To9(db);
						break;
					case 10:
						this.onUpgrade5To6(db);
						this.onUpgrade6To7(db);
						this.onUpgrade7To8(db);
						this.onUpgrade8To9(db);
						this.onUpgrade9To10(db);
						break;
					case 11:
						this.onUpgrade5To6(db);
						this.onUpgrade6To7(db);
						this.onUpgrade7To8(db);
						this.onUpgrade8To9(db);
						this.onUpgrade9To10(db);
						this.onUpgrade10To11();
						break;
					case 12:
						this.onUpgrade5To6(db);
						this.onUpgrade6To7(db);
						this.onUpgrade7To8(db);
						this.onUpgrade8To9(db);
						this.onUpgrade9To10(db);
						this.onUpgrade10To11();
						this.onUpgrade11To12(db);
						break;
					case 13:
						this.onUpgrade5To6(db);
						this.onUpgrade6To7(db);
						this.onUpgrade7To8(db);
						this.onUpgrade8To9(db);
						this.onUpgrade9To10(db);
						this.onUpgrade10To11();
						this.onUpgrade11To12(db);
						this.onUpgrade12To13();
						break;
					case 14:
						this.onUpgrade5To6(db);
						this.onUpgrade6To7(db);
						this.onUpgrade7To8(db);
						this.onUpgrade8To9(db);
						this.onUpgrade9To10(db);
						this.onUpgrade10To11();
						this.onUpgrade11To12(db);
						this.onUpgrade12To13();
						this.onUpgrade13To14(db);
						break;
					case 15:
						this.onUpgrade5To6(db);
						this.onUpgrade6To7(db);
						this.onUpgrade7To8(db);
						this.onUpgrade8To9(db);
						this.onUpgrade9To10(db);
						this.onUpgrade10To11();
						this.onUpgrade11To12(db);
						this.onUpgrade12To13();
						this.onUpgrade13To14(db);
						this.onUpgrade14To15(db);
						break;
				}
				break;
			case 6:
				// 6 -> others
				switch(newVersion){
					case 7:
						this.onUpgrade6To7(db);
						break;
					case 8:
						this.onUpgrade6To7(db);
						this.onUpgrade7To8(db);
						break;
					case 9:
						this.onUpgrade6To7(db);
						this.onUpgrade7To8(db);
						this.onUpgrade8To9(db);
						break;
					case 10:
						this.onUpgrade6To7(db);
						this.onUpgrade7To8(db);
						this.onUpgrade8To9(db);
						this.onUpgrade9To10(db);
						break;
					case 11:
						this.onUpgrade6To7(db);
						this.onUpgrade7To8(db);
						this.onUpgrade8To9(db);
						this.onUpgrade9To10(db);
						this.onUpgrade10To11();
						break;
					case 12:
						this.onUpgrade6To7(db);
						this.onUpgrade7To8(db);
						this.onUpgrade8To9(db);
						this.onUpgrade9To10(db);
						this.onUpgrade10To11();
						this.onUpgrade11To12(db);
						break;
					case 13:
						this.onUpgrade6To7(db);
						this.onUpgrade7To8(db);
						this.onUpgrade8To9(db);
						this.onUpgrade9To10(db);
						this.onUpgrade10To11();
						this.onUpgrade11To12(db);
						this.onUpgrade12To13();
						break;
					case 14:
						this.onUpgrade6To7(db);
						this.onUpgrade7To8(db);
						this.onUpgrade8To9(db);
						this.onUpgrade9To10(db);
						this.onUpgrade10To11();
						this.onUpgrade11To12(db);
						this.onUpgrade12To13();
						this.onUpgrade13To14(db);
						break;
					case 15:
						this.onUpgrade6To7(db);
						this.onUpgrade7To8(db);
						this.onUpgrade8To9(db);
						this.onUpgrade9To10(db);
						this.onUpgrade10To11();
						this.onUpgrade11To12(db);
						this.onUpgrade12To13();
						this.onUpgrade13To14(db);
						this.onUpgrade14To15(db);
						break;
				}
				break;
			case 7:
				// 7 -> others
				switch(newVersion){
					case 8:
						this.onUpgrade7To8(db);
						break;
					case 9:
						this.onUpgrade7To8(db);
						this.onUpgrade8To9(db);
						break;
					case 10:
						this.onUpgrade7To8(db);
						this.onUpgrade8To9(db);
						this.onUpgrade9To10(db);
						break;
					case 11:
						this.onUpgrade7To8(db);
						this.onUpgrade8To9(db);
						this.onUpgrade9To10(db);
						this.onUpgrade10To11();
						break;
					case 12:
						this.onUpgrade7To8(db);
						this.onUpgrade8To9(db);
						this.onUpgrade9To10(db);
						this.onUpgrade10To11();
						this.onUpgrade11To12(db);
						break;
					case 13:
						this.onUpgrade7To8(db);
						this.onUpgrade8To9(db);
						this.onUpgrade9To10(db);
						this.onUpgrade10To11();
						this.onUpgrade11To12(db);
						this.onUpgrade12To13();
						break;
					case 14:
						this.onUpgrade7To8(db);
						this.onUpgrade8To9(db);
						this.onUpgrade9To10(db);
						this.onUpgrade10To11();
						this.onUpgrade11To12(db);
						this.onUpgrade12To13();
						this.onUpgrade13To14(db);
						break;
					case 15:
						this.onUpgrade7To8(db);
						this.onUpgrade8To9(db);
						this.onUpgrade9To10(db);
						this.onUpgrade10To11();
						this.onUpgrade11To12(db);
						this.onUpgrade12To13();
						this.onUpgrade13To14(db);
						this.onUpgrade14To15(db);
						break;
				}
				break;
			case 8:
				// 8 -> others
				switch(newVersion){
					case 9:
						this.onUpgrade8To9(db);
						break;
					case 10:
						this.onUpgrade8To9(db);
						this.onUpgrade9To10(db);
						break;
					case 11:
						this.onUpgrade8To9(db);
						this.onUpgrade9To10(db);
						this.onUpgrade10To11();
						break;
					case 12:
						this.onUpgrade8To9(db);
						this.onUpgrade9To10(db);
						this.onUpgrade10To11();
						this.onUpgrade11To12(db);
						break;
					case 13:
						this.onUpgrade8To9(db);
						this.onUpgrade9To10(db);
						this.onUpgrade10To11();
						this.onUpgrade11To12(db);
						this.onUpgrade12To13();
						break;
					case 14:
						this.onUpgrade8To9(db);
						this.onUpgrade9To10(db);
						this.onUpgrade10To11();
						this.onUpgrade11To12(db);
						this.onUpgrade12To13();
						this.onUpgrade13To14(db);
						break;
					case 15:
						this.onUpgrade8To9(db);
						this.onUpgrade9To10(db);
						this.onUpgrade10To11();
						this.onUpgrade11To12(db);
						this.onUpgrade12To13();
						this.onUpgrade13To14(db);
						this.onUpgrade14To15(db);
						break;
				}
				break;
			case 9:
				// 9 -> others
				switch(newVersion){
					case 10:
						this.onUpgrade9To10(db);
						break;
					case 11:
						this.onUpgrade9To10(db);
						this.onUpgrade10To11();
						break;
					case 12:
						this.onUpgrade9To10(db);
						this.onUpgrade10To11();
						this.onUpgrade11To12(db);
						break;
					case 13:
						this.onUpgrade9To10(db);
						this.onUpgrade10To11();
						this.onUpgrade11To12(db);
						this.onUpgrade12To13();
						break;
					case 14:
						this.onUpgrade9To10(db);
						this.onUpgrade10To11();
						this.onUpgrade11To12(db);
						this.onUpgrade12To13();
						this.onUpgrade13To14(db);
						break;
					case 15:
						this.onUpgrade9To10(db);
						this.onUpgrade10To11();
						this.onUpgrade11To12(db);
						this.onUpgrade12To13();
						this.onUpgrade13To14(db);
						this.onUpgrade14To15(db);
						break;
				}
				break;
			case 10:
				// 10 -> others
				switch(newVersion){
					case 11:
						this.onUpgrade10To11();
						break;
					case 12:
						this.onUpgrade10To11();
						this.onUpgrade11To12(db);
						break;
					case 13:
						this.onUpgrade10To11();
						this.onUpgrade11To12(db);
						this.onUpgrade12To13();
						break;
					case 14:
						this.onUpgrade10To11();
						this.onUpgrade11To12(db);
						this.onUpgrade12To13();
						this.onUpgrade13To14(db);
						break;
					case 15:
						this.onUpgrade10To11();
						this.onUpgrade11To12(db);
						this.onUpgrade12To13();
						this.onUpgrade13To14(db);
						this.onUpgrade14To15(db);
						break;
				}
				break;
			case 11:
				switch(newVersion){
					case 12:
						this.onUpgrade11To12(db);
						break;
					case 13:
						this.onUpgrade11To12(db);
						this.onUpgrade12To13();
						break;
					case 14:
						this.onUpgrade11To12(db);
						this.onUpgrade12To13();
						this.onUpgrade13To14(db);
						break;
					case 15:
						this.onUpgrade11To12(db);
						this.onUpgrade12To13();
						this.onUpgrade13To14(db);
						this.onUpgrade14To15(db);
						break;
				}
				break;
			case 12:
				switch(newVersion){
					case 13:
						this.onUpgrade12To13();
						break;
					case 14:
						this.onUpgrade12To13();
						this.onUpgrade13To14(db);
						break;
					case 15:
						this.onUpgrade12To13();
						this.onUpgrade13To14(db);
						this.onUpgrade14To15(db);
						break;
				}
				break;
			case 13:
				switch(newVersion){
					case 14:
						this.onUpgrade13To14(db);
						break;
					case 15:
						this.onUpgrade13To14(db);
						this.onUpgrade14To15(db);
						break;
				}
				break;
			// The shortest chain: a version 14 file needs only 14To15, which adds securityPatch
			// and sameLoggingKey.
			case 14:
				switch(newVersion){
					case 15:
						this.onUpgrade14To15(db);
						break;
				}
				break;
		}
	}

	/**
	 * Version 1 -> 2.
	 *
	 * @param db Db.
	 */
	private void onUpgrade1To2(final SQLiteDatabase db) {
		DebugLog.debug(this.context, "DatabaseHelper", "onUpgrade1To2");
		try {
			// An error in this step is logged and rethrown, so it leaves onUpgrade. In the later
			// steps up to 11To12, an error is logged and swallowed, so the remaining steps in the
			// chain still run. Because the step's transaction is nested in
			// the one SQLiteOpenHelper opened, ending it unmarked makes SQLiteDatabase roll back
			// the whole upgrade and the version stamp, and the chain starts over on the next open.
			db.beginTransaction();

			// SQLite fills every existing row with a new column's DEFAULT, so old ActionLog rows
			// read roaming as 0, while timeZone and timeZoneOffset have no default and read NULL
			// in old rows.
			db.execSQL("ALTER TABLE ActionLog ADD roaming SMALLINT DEFAULT 0");
			db.execSQL("ALTER TABLE ActionLog ADD timeZone TEXT");
			db.execSQL("ALTER TABLE ActionLog ADD timeZoneOffset INTEGER");

			db.setTransactionSuccessful();
		} catch (Exception e) {
			DebugLog.error(this.context, "DatabaseHelper", "onUpgrade1To2", e);
			throw new RuntimeException(e);
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Version 2 -> 3.
	 *
	 * @param db Db.
	 */
	private void onUpgrade2To3(final SQLiteDatabase db) {
		DebugLog.debug(this.context, "DatabaseHelper", "onUpgrade2To3");
		try {
			db.beginTransaction();

			// Two kinds of change share this transaction. If this ALTER throws, the JsonRawData
			// create statement after it never runs, and the catch only logs.
			db.execSQL("ALTER TABLE ActionLog ADD moduleVersion TEXT");

			// Calls the same DTO method as onCreate, so JsonRawData on an upgraded file and on a
			// fresh file come from one statement.
			db.execSQL(JsonRawDataDto.getCreateTableSql());

			db.setTransactionSuccessful();
		} catch (Exception e) {
			DebugLog.error(this.context, "DatabaseHelper", "onUpgrade2To3", e);
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Version 3 -> 4.
	 *
	 * @param db Db.
	 */
	private void onUpgrade3To4(final SQLiteDatabase db) {
		DebugLog.debug(this.context, "DatabaseHelper", "onUpgrade3To4");
		try {
			db.beginTransaction();

			// Added without a default, so existing ActionLog rows hold NULL in
			// endRadioNetworkType.
			db.execSQL("ALTER TABLE ActionLog ADD endRadioNetworkType INTEGER");

			db.setTransactionSuccessful();
		} catch (Exception e) {
			DebugLog.error(this.context, "DatabaseHelper", "onUpgrade3To4", e);
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Version 4 -> 5.
	 *
	 * @param db Db.
	 */
	private void onUpgrade4To5(final SQLiteDatabase db) {
		DebugLog.debug(this.context, "DatabaseHelper", "onUpgrade4To5");
		try {
			db.beginTransaction();

			// The statements run in order; a failure on the first skips the second, and the catch
			// logs it and lets the chain continue with 5To6.
			db.execSQL("ALTER TABLE ActionLog ADD simPlmn TEXT");
			db.execSQL("ALTER TABLE ActionLog ADD simCarrier TEXT");

			db.setTransactionSuccessful();
		} catch (Exception e) {
			DebugLog.error(this.context, "DatabaseHelper", "onUpgrade4To5", e);
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Version 5 -> 6.
	 *
	 * @param db Db.
	 */
	private void onUpgrade5To6(final SQLiteDatabase db) {
		DebugLog.debug(this.context, "DatabaseHelper", "onUpgrade5To6");
		try {
			db.beginTransaction();

			// Both columns are INTEGER with no default, so existing rows read NULL in each.
			db.execSQL("ALTER TABLE ActionLog ADD cdmaSystemID INTEGER");
			db.execSQL("ALTER TABLE ActionLog ADD cdmaSystemIDLv17 INTEGER");

			db.setTransactionSuccessful();
		} catch (Exception e) {
			DebugLog.error(this.context, "DatabaseHelper", "onUpgrade5To6", e);
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Version 6 -> 7.
	 *
	 * @param db Db.
	 */
	private void onUpgrade6To7(final SQLiteDatabase db) {
		DebugLog.debug(this.context, "DatabaseHelper", "onUpgrade6To7");
		try {
			db.beginTransaction();

			db.execSQL("ALTER TABLE ActionLog ADD responseCode INTEGER");

			db.setTransactionSuccessful();
		} catch (Exception e) {
			DebugLog.error(this.context, "DatabaseHelper", "onUpgrade6To7", e);
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Version 7 -> 8.
	 *
	 * @param db Db.
	 */
	private void onUpgrade7To8(final SQLiteDatabase db) {
		DebugLog.debug(this.context, "DatabaseHelper", "onUpgrade7To8");
		// Declared outside the try so the finally can close it however the try block ends.
		Cursor cursor = null;
		try {
			db.beginTransaction();

			// Reads ActionLog's stored CREATE statement from sqlite_master instead of adding
			// simState unconditionally. SQLite rewrites that stored text on each ALTER TABLE ADD,
			// so the LIKE finds simState whether the table was created with it or got it later. In
			// SQLite, LIKE ignores case for ASCII letters.
			String query_TableCheck = "SELECT sql FROM sqlite_master WHERE type='table' and tbl_name='ActionLog' and sql like '%simState%'";
			cursor = db.rawQuery(query_TableCheck, null);

			// The rows counted are table definitions, not ActionLog data. Zero means either
			// ActionLog lacks simState, and the column is added, or there is no ActionLog table,
			// and the ALTER throws and is logged. One row means the column exists and the step
			// only commits.
			if (cursor.getCount() == 0) {
				db.execSQL("ALTER TABLE ActionLog ADD simState INTEGER");
			}

			db.setTransactionSuccessful();
		} catch (Exception e) {
			DebugLog.error(this.context, "DatabaseHelper", "onUpgrade7To8", e);
		} finally {
			// cursor stays null if rawQuery threw before assigning it. The cursor is closed before
			// endTransaction runs.
			if (cursor != null) {
				cursor.close();
			}
			db.endTransaction();
		}
	}

	/**
	 * Version 8 -> 9.
	 *
	 * @param db Db.
	 */
	private void onUpgrade8To9(final SQLiteDatabase db) {
		DebugLog.debug(this.context, "DatabaseHelper", "onUpgrade8To9");
		try {
			db.beginTransaction();

			// Twenty-five columns in one step, added in order. The first ALTER that throws skips
			// every one after it in this step, and because the catch only logs, the chain moves on
			// to 9To10 without those columns.
			db.execSQL("ALTER TABLE ActionLog ADD enbID INTEGER");
			db.execSQL("ALTER TABLE ActionLog ADD rncID INTEGER");
			db.execSQL("ALTER TABLE ActionLog ADD cellID INTEGER");
			db.execSQL("ALTER TABLE ActionLog ADD ecgi TEXT");
			db.execSQL("ALTER TABLE ActionLog ADD cgi TEXT");

			db.execSQL("ALTER TABLE ActionLog ADD createID TEXT");
			db.execSQL("ALTER TABLE ActionLog ADD firmwareNo TEXT");
			db.execSQL("ALTER TABLE ActionLog ADD cellType TEXT");

			db.execSQL("ALTER TABLE ActionLog ADD lteTac INTEGER");
			db.execSQL("ALTER TABLE ActionLog ADD lteCi INTEGER");
			db.execSQL("ALTER TABLE ActionLog ADD ltePci INTEGER");
			db.execSQL("ALTER TABLE ActionLog ADD lteRssi INTEGER");

			db.execSQL("ALTER TABLE ActionLog ADD ecno INTEGER");
			db.execSQL("ALTER TABLE ActionLog ADD evdoSnr INTEGER");
			db.execSQL("ALTER TABLE ActionLog ADD signalStrengthDbm INTEGER");
			db.execSQL("ALTER TABLE ActionLog ADD evdoDbm INTEGER");
			db.execSQL("ALTER TABLE ActionLog ADD cdmaDbm INTEGER");
			db.execSQL("ALTER TABLE ActionLog ADD asuLevel INTEGER");
			db.execSQL("ALTER TABLE ActionLog ADD signalStrengthLevel INTEGER");
			db.execSQL("ALTER TABLE ActionLog ADD evdoLevel INTEGER");
			db.execSQL("ALTER TABLE ActionLog ADD cdmaLevel INTEGER");
			db.execSQL("ALTER TABLE ActionLog ADD wiFiRssi INTEGER");
			db.execSQL("ALTER TABLE ActionLog ADD wiFiSpeed INTEGER");
			db.execSQL("ALTER TABLE ActionLog ADD wiFiScanCount INTEGER");

			db.execSQL("ALTER TABLE ActionLog ADD serviceState INTEGER");

			db.setTransactionSuccessful();
		} catch (Exception e) {
			DebugLog.error(this.context, "DatabaseHelper", "onUpgrade8To9", e);
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Version 9 -> 10.
	 *
	 * @param db Db.
	 */
	private void onUpgrade9To10(final SQLiteDatabase db) {
		DebugLog.debug(this.context, "DatabaseHelper", "onUpgrade9To10");
		try {
			db.beginTransaction();

			// Three INTEGER columns on ActionLog, none with a default, so existing rows read NULL.
			db.execSQL("ALTER TABLE ActionLog ADD lteRsrpV2 INTEGER");
			db.execSQL("ALTER TABLE ActionLog ADD lteRsrqV2 INTEGER");
			db.execSQL("ALTER TABLE ActionLog ADD lteRssnrV2 INTEGER");

			db.setTransactionSuccessful();
		} catch (Exception e) {
			DebugLog.error(this.context, "DatabaseHelper", "onUpgrade9To10", e);
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Version 10 -> 11.
	 */
	private void onUpgrade10To11() {
		// No database argument and no SQL: version 11 has the same schema as 10, and this step
		// writes only a debug line.
		DebugLog.debug(this.context, "DatabaseHelper", "onUpgrade10To11");
	}

	/**
	 * Version 11 -> 12.
	 *
	 * @param db Db.
	 */
	private void onUpgrade11To12(final SQLiteDatabase db) {
		// Adds oldSessionID as TEXT with no default; existing ActionLog rows read NULL. A failure
		// is caught and only logged.
		DebugLog.debug(this.context, "DatabaseHelper", "onUpgrade10To11");
		try {
			db.beginTransaction();

			db.execSQL("ALTER TABLE ActionLog ADD oldSessionID TEXT");

			db.setTransactionSuccessful();
		} catch (Exception e) {
			DebugLog.error(this.context, "DatabaseHelper", "onUpgrade10To11", e);
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Version 12 -> 13.
	 */
	private void onUpgrade12To13() {
		// Like 10To11, this step only logs, because version 13 has the same schema as 12.
		DebugLog.debug(this.context, "DatabaseHelper", "onUpgrade12To13");
	}

	/**
	 * Version 13 -> 14.
	 *
	 * @param db Db.
	 */
	private void onUpgrade13To14(final SQLiteDatabase db) {
		// From this step on, failures are rethrown again, as in 1To2. An exception here or in
		// 14To15 leaves onUpgrade, and the database open fails.
		DebugLog.debug(this.context, "DatabaseHelper", "onUpgrade13To14");
		try {
			db.beginTransaction();

			// There is no existence check as in 7To8. If any of these three columns is already on
			// ActionLog, SQLite raises a duplicate column error, which the catch rethrows.
			db.execSQL("ALTER TABLE ActionLog ADD dozeMode INTEGER");
			db.execSQL("ALTER TABLE ActionLog ADD airplaneMode INTEGER");
			db.execSQL("ALTER TABLE ActionLog ADD powerSaveMode INTEGER");

			db.setTransactionSuccessful();
		} catch (Exception e) {
			// Logs through android.util.Log directly instead of DebugLog, so the error goes to
			// logcat under the tag DatabaseHelper no matter how DebugLog handles its own calls.
			Log.e("DatabaseHelper", "onUpgrade13To14", e);
			throw new RuntimeException(e);
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Version 14 -> 15.
	 *
	 * @param db Db.
	 */
	private void onUpgrade14To15(final SQLiteDatabase db) {
		// The last step of every chain that ends at 15.
		DebugLog.debug(this.context, "DatabaseHelper", "onUpgrade14To15");
		try {
			db.beginTransaction();

			// Two TEXT columns with no default, so existing ActionLog rows read NULL in both.
			db.execSQL("ALTER TABLE ActionLog ADD securityPatch TEXT");
			db.execSQL("ALTER TABLE ActionLog ADD sameLoggingKey TEXT");

			db.setTransactionSuccessful();
		} catch (Exception e) {
			// Handled as in 13To14: logged through Log.e and rethrown wrapped in a
			// RuntimeException, which ends onUpgrade.
			Log.e("DatabaseHelper", "onUpgrade14To15", e);
			throw new RuntimeException(e);
		} finally {
			db.endTransaction();
		}
	}
}
