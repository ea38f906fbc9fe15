/*
 * Creates and migrates the SQLite schema behind two ORMLite entity tables, ActionLog and
 * JsonRawData, through one shared helper. A fresh install builds both tables from their ORMLite
 * mappings in onCreate. A database stored at an older version goes through onUpgrade instead,
 * which picks the chain of one-step migrations from the stored version up to the target and runs
 * them in ascending order. Each step runs its statements in its own transaction and rethrows any
 * failure as a RuntimeException. clearTable empties a mapped table through the same connection
 * source.
 */
package jp.co.lorrara.networkconnectivity.lib.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

import jp.co.lorrara.networkconnectivity.lib.db.dto.ActionLog;
import jp.co.lorrara.networkconnectivity.lib.db.dto.JsonRawData;

/**
 * Database Create/Update
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {
    
	private static final String TAG = "DatabaseHelper";
	
	/**
	 * File name under which the database is stored; changing it would open a new, empty database
	 * instead of migrating the existing one.
	 */
	public static final String DATABASE_NAME = "ConnLib.db";

    /**
     * Schema version given to the open helper; raising it makes the open helper call onUpgrade
     * with the stored and new versions. onUpgrade only knows targets up to 9 and its switches have
     * no default, so a higher value also needs matching branches there or no migration runs.
     */
    private static final int DATABASE_VERSION = 9;

    /**
     * Cached helper handed out by getInstance; it stays null until the first call.
     */
    private static DatabaseHelper _instance = null;
    
    /**
     * Being public, the constructor lets callers build further helpers besides the cached one.
     */
    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Synchronized so that concurrent first calls create only one helper; later calls ignore their
     * context argument and return that same helper.
     */
    public static synchronized DatabaseHelper getInstance(Context context) {
        if(_instance == null) {
        	_instance = new DatabaseHelper(context);
        }
        return _instance;
    }

    /**
     * Deletes every row of the table mapped to dtoClass but keeps the table. Any failure is only
     * logged, so callers get no sign of whether the rows were removed.
     */
    public void clearTable(Class<?> dtoClass){
        try {
            ConnectionSource  _conn = getConnectionSource();
            TableUtils.clearTable(_conn, dtoClass);
        } catch (Exception e) {
        	Log.e(TAG, "Can't Create Table", e);
        }
    }
    
    /**
     * テーブル作成
     */
    @Override
    public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
    	Log.d(TAG, "onCreate");
        // Called only when no database file exists yet, so the tables are built directly at the
        // current schema and none of the upgrade steps run. Both creations share one try: if
        // ActionLog fails, JsonRawData is not attempted, and the error is logged rather than
        // thrown.
        try {
            TableUtils.createTable(connectionSource, ActionLog.class);
            TableUtils.createTable(connectionSource, JsonRawData.class);
        } catch (SQLException e) {
        	Log.e(TAG, "Can't Create Tables", e);
        }
    }

    /**
     * テーブル更新
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource,
        int oldVersion, int newVersion) {

    	Log.d(TAG, "onUpgrade oldVersion=" + oldVersion + ",newVersion=" + newVersion);
    	
    	// The outer switch is on the stored version and the inner on the target; each branch calls
    	// the one-step migrations from oldVersion up to newVersion in order. Example: oldVersion 3
    	// and newVersion 9 runs 3To4, 4To5, 5To6, 6To7, 7To8 and then 8To9. A pair that is not
    	// listed, such as a stored version of 9 or a target of 10, runs nothing.
    	switch(oldVersion){
    	case 1:
    		switch(newVersion){
    		case 9:
        		onUpgrade1To2(db, connectionSource);
        		onUpgrade2To3(db, connectionSource);
        		onUpgrade3To4(db, connectionSource);
        		onUpgrade4To5(db, connectionSource);
        		onUpgrade5To6(db, connectionSource);
        		onUpgrade6To7(db, connectionSource);
        		onUpgrade7To8(db, connectionSource);
        		// Only the target 9 reaches this last step; the shorter targets below stop earlier
        		// in the chain.
        		onUpgrade8To9(db, connectionSource);
        		break;
    		case 8:
        		onUpgrade1To2(db, connectionSource);
        		onUpgrade2To3(db, connectionSource);
        		onUpgrade3To4(db, connectionSource);
        		onUpgrade4To5(db, connectionSource);
        		onUpgrade5To6(db, connectionSource);
        		onUpgrade6To7(db, connectionSource);
        		onUpgrade7To8(db, connectionSource);
        		break;
    		case 7:
        		onUpgrade1To2(db, connectionSource);
        		onUpgrade2To3(db, connectionSource);
        		onUpgrade3To4(db, connectionSource);
        		onUpgrade4To5(db, connectionSource);
        		onUpgrade5To6(db, connectionSource);
        		onUpgrade6To7(db, connectionSource);
        		break;
    		case 6:
        		onUpgrade1To2(db, connectionSource);
        		onUpgrade2To3(db, connectionSource);
        		onUpgrade3To4(db, connectionSource);
        		onUpgrade4To5(db, connectionSource);
        		onUpgrade5To6(db, connectionSource);
        		break;
    		case 5:
        		onUpgrade1To2(db, connectionSource);
        		onUpgrade2To3(db, connectionSource);
        		onUpgrade3To4(db, connectionSource);
        		onUpgrade4To5(db, connectionSource);
        		break;
    		case 4:
        		onUpgrade1To2(db, connectionSource);
        		onUpgrade2To3(db, connectionSource);
        		onUpgrade3To4(db, connectionSource);
        		break;
    		case 3:
        		onUpgrade1To2(db, connectionSource);
        		onUpgrade2To3(db, connectionSource);
        		break;
    		case 2:
        		onUpgrade1To2(db, connectionSource);
        		break;
    		}
    		// This break keeps control from falling into the version-2 branch; otherwise
    		// migrations would run twice, and a repeated ADD of an existing column makes the step
    		// fail.
    		break;
    	case 2:
    		switch(newVersion){
    		case 9:
        		onUpgrade2To3(db, connectionSource);
        		onUpgrade3To4(db, connectionSource);
        		onUpgrade4To5(db, connectionSource);
        		onUpgrade5To6(db, connectionSource);
        		onUpgrade6To7(db, connectionSource);
        		onUpgrade7To8(db, connectionSource);
        		onUpgrade8To9(db, connectionSource);
        		break;
    		case 8:
        		onUpgrade2To3(db, connectionSource);
        		onUpgrade3To4(db, connectionSource);
        		onUpgrade4To5(db, connectionSource);
        		onUpgrade5To6(db, connectionSource);
        		onUpgrade6To7(db, connectionSource);
        		onUpgrade7To8(db, connectionSource);
        		break;
    		case 7:
        		onUpgrade2To3(db, connectionSource);
        		onUpgrade3To4(db, connectionSource);
        		onUpgrade4To5(db, connectionSource);
        		onUpgrade5To6(db, connectionSource);
        		onUpgrade6To7(db, connectionSource);
        		break;
    		case 6:
        		onUpgrade2To3(db, connectionSource);
        		onUpgrade3To4(db, connectionSource);
        		onUpgrade4To5(db, connectionSource);
        		onUpgrade5To6(db, connectionSource);
        		break;
    		case 5:
        		onUpgrade2To3(db, connectionSource);
        		onUpgrade3To4(db, connectionSource);
        		onUpgrade4To5(db, connectionSource);
        		break;
    		case 4:
        		onUpgrade2To3(db, connectionSource);
        		onUpgrade3To4(db, connectionSource);
        		break;
    		case 3:
        		onUpgrade2To3(db, connectionSource);
        		break;
    		}
    		break;
    	case 3:
    		switch(newVersion){
    		case 9:
        		onUpgrade3To4(db, connectionSource);
        		onUpgrade4To5(db, connectionSource);
        		onUpgrade5To6(db, connectionSource);
        		onUpgrade6To7(db, connectionSource);
        		onUpgrade7To8(db, connectionSource);
        		onUpgrade8To9(db, connectionSource);
        		break;
    		case 8:
        		onUpgrade3To4(db, connectionSource);
        		onUpgrade4To5(db, connectionSource);
        		onUpgrade5To6(db, connectionSource);
        		onUpgrade6To7(db, connectionSource);
        		onUpgrade7To8(db, connectionSource);
        		break;
    		case 7:
        		onUpgrade3To4(db, connectionSource);
        		onUpgrade4To5(db, connectionSource);
        		onUpgrade5To6(db, connectionSource);
        		onUpgrade6To7(db, connectionSource);
        		break;
    		case 6:
        		onUpgrade3To4(db, connectionSource);
        		onUpgrade4To5(db, connectionSource);
        		onUpgrade5To6(db, connectionSource);
        		break;
    		case 5:
        		onUpgrade3To4(db, connectionSource);
        		onUpgrade4To5(db, connectionSource);
        		break;
    		case 4:
        		onUpgrade3To4(db, connectionSource);
        		break;
    		}
    		break;
    	case 4:
    		switch(newVersion){
    		case 9:
        		onUpgrade4To5(db, connectionSource);
        		onUpgrade5To6(db, connectionSource);
        		onUpgrade6To7(db, connectionSource);
        		onUpgrade7To8(db, connectionSource);
        		onUpgrade8To9(db, connectionSource);
        		break;
    		case 8:
        		onUpgrade4To5(db, connectionSource);
        		onUpgrade5To6(db, connectionSource);
        		onUpgrade6To7(db, connectionSource);
        		onUpgrade7To8(db, connectionSource);
        		break;
    		case 7:
        		onUpgrade4To5(db, connectionSource);
        		onUpgrade5To6(db, connectionSource);
        		onUpgrade6To7(db, connectionSource);
        		break;
    		case 6:
        		onUpgrade4To5(db, connectionSource);
        		onUpgrade5To6(db, connectionSource);
        		break;
    		case 5:
        		onUpgrade4To5(db, connectionSource);
        		break;
    		}
    		break;
    	case 5:
    		switch(newVersion){
    		case 9:
        		onUpgrade5To6(db, connectionSource);
        		onUpgrade6To7(db, connectionSource);
        		onUpgrade7To8(db, connectionSource);
        		onUpgrade8To9(db, connectionSource);
        		break;
    		case 8:
        		onUpgrade5To6(db, connectionSource);
        		onUpgrade6To7(db, connectionSource);
        		onUpgrade7To8(db, connectionSource);
        		break;
    		case 7:
        		onUpgrade5To6(db, connectionSource);
        		onUpgrade6To7(db, connectionSource);
        		break;
    		case 6:
        		onUpgrade5To6(db, connectionSource);
        		break;
    		}
    		break;
    	case 6:
    		switch(newVersion){
    		case 9:
        		onUpgrade6To7(db, connectionSource);
        		onUpgrade7To8(db, connectionSource);
        		onUpgrade8To9(db, connectionSource);
        		break;
    		case 8:
        		onUpgrade6To7(db, connectionSource);
        		onUpgrade7To8(db, connectionSource);
        		break;
    		case 7:
        		onUpgrade6To7(db, connectionSource);
        		break;
    		}
    		break;
    	case 7:
    		switch(newVersion){
    		case 9:
        		onUpgrade7To8(db, connectionSource);
        		onUpgrade8To9(db, connectionSource);
        		break;
    		case 8:
        		onUpgrade7To8(db, connectionSource);
        		break;
    		}
    		break;
    	// From version 8 only the target 9 is handled.
    	case 8:
    		switch(newVersion){
    		case 9:
        		onUpgrade8To9(db, connectionSource);
        		break;
    		}
    		break;
    	}
    }

    /**
     * テーブル更新
     */
    public void onUpgrade1To2(SQLiteDatabase db, ConnectionSource connectionSource) {

    	// Adds three columns to ActionLog. Each upgrade step below follows the same pattern:
    	// begin, execute, mark successful, and end in finally.
    	Log.d(TAG, "onUpgrade1To2");
    	
        try {
            // The open helper already runs onUpgrade inside a transaction, so this one nests
            // within it. Ending it without setTransactionSuccessful marks the outer transaction as
            // failed, and the whole upgrade rolls back, including earlier steps.
            db.beginTransaction();

            // The DEFAULT gives existing rows 0 rather than NULL; the two columns added after it
            // are NULL for old rows.
            db.execSQL("ALTER TABLE ActionLog ADD roaming SMALLINT DEFAULT 0");
            db.execSQL("ALTER TABLE ActionLog ADD timeZone TEXT");
            db.execSQL("ALTER TABLE ActionLog ADD timeZoneOffset INTEGER");

            db.setTransactionSuccessful();
        } catch (Exception e) {
        	Log.e(TAG, "onUpgrade1To2", e);
            // Rethrowing aborts the upgrade. After the rollback the stored version keeps its old
            // value, so the next time the database is opened the upgrade is tried again.
            throw new RuntimeException(e);
        } finally {
            // The transaction is always ended here, and its work is committed only if
            // setTransactionSuccessful was reached.
            db.endTransaction();
        }
    }

    public void onUpgrade2To3(SQLiteDatabase db, ConnectionSource connectionSource) {

    	Log.d(TAG, "onUpgrade2To3");
    	
        try {
            db.beginTransaction();

            db.execSQL("ALTER TABLE ActionLog ADD moduleVersion TEXT");

            // Databases stored at version 2 or below get the JsonRawData table here, while fresh
            // installs get it in onCreate. It runs inside the same try, so a failure here also
            // undoes the moduleVersion column.
            TableUtils.createTable(connectionSource, JsonRawData.class);
            
            db.setTransactionSuccessful();
        } catch (Exception e) {
        	Log.e(TAG, "onUpgrade1To2", e);
            throw new RuntimeException(e);
        } finally {
            db.endTransaction();
        }
    }
    
    public void onUpgrade3To4(SQLiteDatabase db, ConnectionSource connectionSource) {

    	Log.d(TAG, "onUpgrade3To4");
    	
        try {
            db.beginTransaction();

            // Adds a single column; a table that already has it makes the step fail.
            db.execSQL("ALTER TABLE ActionLog ADD endRadioNetworkType INTEGER");
            
            db.setTransactionSuccessful();
        } catch (Exception e) {
        	Log.e(TAG, "onUpgrade1To2", e);
            throw new RuntimeException(e);
        } finally {
            db.endTransaction();
        }
    }
    
    public void onUpgrade4To5(SQLiteDatabase db, ConnectionSource connectionSource) {

    	Log.d(TAG, "onUpgrade4To5");
    	
        try {
            db.beginTransaction();

            // Both columns are added in one transaction, so if the second ADD fails neither column
            // remains.
            db.execSQL("ALTER TABLE ActionLog ADD simPlmn TEXT");
            db.execSQL("ALTER TABLE ActionLog ADD simCarrier TEXT");
        	
            db.setTransactionSuccessful();
        } catch (Exception e) {
        	Log.e(TAG, "onUpgrade4To5", e);
            throw new RuntimeException(e);
        } finally {
            db.endTransaction();
        }
    }

    public void onUpgrade5To6(SQLiteDatabase db, ConnectionSource connectionSource) {

    	Log.d(TAG, "onUpgrade5To6");
    	
        try {
            db.beginTransaction();

            // Same two-column pattern as the previous step; either both columns are added or
            // neither is.
            db.execSQL("ALTER TABLE ActionLog ADD cdmaSystemID INTEGER");
            db.execSQL("ALTER TABLE ActionLog ADD cdmaSystemIDLv17 INTEGER");
        	
            db.setTransactionSuccessful();
        } catch (Exception e) {
        	Log.e(TAG, "onUpgrade5To6", e);
            throw new RuntimeException(e);
        } finally {
            db.endTransaction();
        }
    }

    public void onUpgrade6To7(SQLiteDatabase db, ConnectionSource connectionSource) {

    	Log.d(TAG, "onUpgrade6To7");
    	
        try {
            db.beginTransaction();

            // Adds a single column that existing rows leave NULL.
            db.execSQL("ALTER TABLE ActionLog ADD responseCode INTEGER");
            
            db.setTransactionSuccessful();
        } catch (Exception e) {
        	Log.e(TAG, "onUpgrade6To7", e);
            throw new RuntimeException(e);
        } finally {
            db.endTransaction();
        }
    }
    public void onUpgrade7To8(SQLiteDatabase db, ConnectionSource connectionSource) {

    	Log.d(TAG, "onUpgrade7To8");
    	
		// Declared outside the try so that the finally block can close the cursor.
		Cursor c = null;
        try {
            db.beginTransaction();

        	// Looks up ActionLog's CREATE statement in sqlite_master and matches simState as a
        	// substring of its text. SQLite rewrites that text on every ADD, so the match also
        	// finds columns added by earlier steps. Any column whose name merely contains simState
        	// also counts as present.
        	c = db.rawQuery("SELECT sql FROM sqlite_master WHERE type='table' and tbl_name='ActionLog' and sql like '%simState%'", null);
        	
        	// No matching row means the column is missing, and only then is it added. This makes
        	// the step safe to run on a table that already has simState.
        	if (c.getCount() == 0) {
	            db.execSQL("ALTER TABLE ActionLog ADD simState INTEGER");
        	}
            db.setTransactionSuccessful();
        } catch (Exception e) {
        	Log.e(TAG, "onUpgrade7To8", e);
            throw new RuntimeException(e);
        } finally {
        	// The cursor is closed before the transaction ends; the null check covers a failure in
        	// beginTransaction or rawQuery before c was assigned.
        	if (c != null) {
        		c.close();
        	}
            db.endTransaction();
        }
    }
    
    public void onUpgrade8To9(SQLiteDatabase db, ConnectionSource connectionSource) {

    	Log.d(TAG, "onUpgrade8To9");
    	
        try {
            db.beginTransaction();

            // Adds 25 columns in one transaction. Unlike 7To8, nothing checks whether a column
            // already exists, so a duplicate name fails the step and rolls back all 25 columns
            // along with the rest of the upgrade.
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
            
            // The commit is reached only after all 25 ADD statements have succeeded.
            db.setTransactionSuccessful();
        } catch (Exception e) {
        	Log.e(TAG, "onUpgrade8To9", e);
            throw new RuntimeException(e);
        } finally {
            db.endTransaction();
        }
    }
}
