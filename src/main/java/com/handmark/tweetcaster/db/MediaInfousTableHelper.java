/*
 * Caches media details found for a source text, both in the medias table and in a synchronized
 * in-memory map. The first put or fetch loads every table row into the map; after that fetch reads
 * only the map, while put writes the map and the table. Each new row that takes the table past
 * LIMIT makes deleteLimit remove one row, and put drops that row's source from the map so the two
 * stay in step.
 */
package com.handmark.tweetcaster.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.handmark.tweetcaster.media.MediaHelper;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

class MediaInfousTableHelper {

    private static final String NAME = "medias";
    /**
     * Source text to media info; null until the first put or fetch fills it from the whole table.
     */
    private static Map<String, MediaHelper.MediaInfo> cache = null;
    /**
     * Row cap checked after each insert; the table may hold LIMIT rows, and one more triggers a
     * delete.
     */
    private static final int LIMIT = 1000;

    /**
     * Creates the table only when upgrading from a version below 29.
     */
    public static void onDbUpgrade(SQLiteDatabase db, int oldVersion) {
        if (oldVersion<29)
            createTable(db);
    }

    public static void createTable(SQLiteDatabase db) {
        db.execSQL("create table "+ NAME +"("+
                Columns._ID+" integer primary key, "+
                Columns.SOURCE+" text, "+
                Columns.TYPE+" text, "+
                Columns.THUMB+" text, "+
                Columns.THUMB_LARGE+" text, "+
                Columns.VIEW+" text);");
    }

    public static void dropTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS "+NAME);
    }

    /**
     * The map is written first, then the table: an update by source, or an insert when no row
     * matched. Only an insert can grow the table, so only then does deleteLimit run, and the
     * source it removed is taken out of the map.
     */
    public static void put(SQLiteDatabase db, MediaHelper.MediaInfo mInfo, String text) {
        if (cache==null)
            lazySyncCache(db);

        cache.put(text, mInfo);

        boolean updated = update(db, mInfo, text);
        if (!updated) {
            create(db, mInfo, text);
            // With 1000 rows before the insert, the count becomes 1001, which passes LIMIT, so one
            // row is deleted and 1000 remain.
            String dText = deleteLimit(db);
            if (dText!=null) {
                cache.remove(dText);
            }
        }
    }

    private static void create(SQLiteDatabase db, MediaHelper.MediaInfo mInfo, String text) {
        ContentValues values = new ContentValues();
        values.put(Columns.SOURCE, text);
        values.put(Columns.TYPE, typeToColumnValue(mInfo.type));
        values.put(Columns.THUMB, mInfo.thumbLink);
        values.put(Columns.THUMB_LARGE, mInfo.largePreviewLink);
        values.put(Columns.VIEW, mInfo.viewLink);

        db.insert(NAME, null, values);
    }

    /**
     * Rewrites the details on every row with this source and returns false when none matched,
     * which tells put to insert.
     */
    private static boolean update(SQLiteDatabase db, MediaHelper.MediaInfo mInfo, String text) {
        ContentValues values = new ContentValues();
        values.put(Columns.TYPE, typeToColumnValue(mInfo.type));
        values.put(Columns.THUMB, mInfo.thumbLink);
        values.put(Columns.THUMB_LARGE, mInfo.largePreviewLink);
        values.put(Columns.VIEW, mInfo.viewLink);

        String where = Columns.SOURCE + "=?";
        String[] whereArgs = { text };
        int result = db.update(NAME, values, where, whereArgs);

        return (result>0);
    }

    /**
     * After the first call this reads only the map; a source not in it returns null.
     */
    public static MediaHelper.MediaInfo fetch(SQLiteDatabase db, String text) {

        if (cache==null)
            lazySyncCache(db);

        return cache.get(text);
    }

    /**
     * Replaces the map with a new synchronized one and fills it with an entry per table row, keyed
     * by source.
     */
    private static void lazySyncCache(SQLiteDatabase db) {
        cache = Collections.synchronizedMap(new HashMap<String, MediaHelper.MediaInfo>());
        Cursor cursor = null;
        try {
            cursor = db.query(NAME, null, null, null, null, null, null);
            int sourceIndex = cursor.getColumnIndex(Columns.SOURCE);
            int typeIndex = cursor.getColumnIndex(Columns.TYPE);
            int thumbIndex = cursor.getColumnIndex(Columns.THUMB);
            int thumbLargeIndex = cursor.getColumnIndex(Columns.THUMB_LARGE);
            int viewIndex = cursor.getColumnIndex(Columns.VIEW);
            String source;
            while(cursor.moveToNext()) {
                source = cursor.getString(sourceIndex);
                MediaHelper.MediaInfo mInfo = new MediaHelper.MediaInfo();
                String type = cursor.getString(typeIndex);
                // Inverse of typeToColumnValue: UNKNOWN or any other stored string reads back as
                // UNKNOWN. When a source is stored in several rows, the last row read wins.
                switch(type) {
                    case "IMAGE":
                        mInfo.type = MediaHelper.IMAGE;
                        break;
                    case "GIF":
                        mInfo.type = MediaHelper.GIF;
                        break;
                    case "VIDEO":
                        mInfo.type = MediaHelper.VIDEO;
                        break;
                    default:
                        mInfo.type = MediaHelper.UNKNOWN;
                        break;
                }
                mInfo.thumbLink = cursor.getString(thumbIndex);
                mInfo.largePreviewLink = cursor.getString(thumbLargeIndex);
                mInfo.viewLink = cursor.getString(viewIndex);
                cache.put(source, mInfo);
            }
        } finally {
            if (cursor!=null) cursor.close();
        }
    }

    /**
     * Reads every row of the unordered table only to count them. Past LIMIT it deletes the first
     * row the cursor returns and gives back that row's source; otherwise it returns null. At most
     * one row is deleted per call.
     */
    private static String deleteLimit(SQLiteDatabase db) {
        String text = null;
        Cursor cursor = null;
        try {
            cursor = db.query(NAME,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null);
            if (cursor.getCount()>LIMIT) {
                cursor.moveToFirst();
                long id = cursor.getLong(cursor.getColumnIndex(Columns._ID));
                text = cursor.getString(cursor.getColumnIndex(Columns.SOURCE));
                db.delete(NAME, Columns._ID+"=?", new String[]{String.valueOf(id)});
            }
        } finally {
            if (cursor!=null) cursor.close();
        }
        return text;
    }

    /**
     * Codes other than IMAGE, GIF and VIDEO are stored as UNKNOWN.
     */
    private static String typeToColumnValue(int type) {
        String t;
        switch (type) {
            case MediaHelper.IMAGE:
                t = "IMAGE";
                break;
            case MediaHelper.GIF:
                t = "GIF";
                break;
            case MediaHelper.VIDEO:
                t = "VIDEO";
                break;
            default:
                t = "UNKNOWN";
                break;
        }

        return t;
    }

    /**
     * SOURCE is the key that update, the map and deleteLimit all use.
     */
    private static final class Columns implements BaseColumns {
        public static final String SOURCE = "source";
        public static final String TYPE = "type";
        public static final String THUMB = "thumb";
        public static final String THUMB_LARGE = "thumb_large";
        public static final String VIEW = "view";
    }
}
