/*
 * Stores lists in SQLite across three tables: one row per list, a per-account follow flag for each
 * list, and link rows that group lists under a user id and a list type. Writes go through putList,
 * which upserts the list, upserts the account's follow flag and hands the owner to
 * UsersTableHelper; addListsToListOfLists runs that together with link inserts in one transaction.
 * Reads join the list, follow and users tables under aliased column names, resolve the alias
 * positions once in Indexes, and build a TwitList with its owner from each row. Each delete
 * touches only the tables it names, so rows in the other tables stay until their own clean-up
 * call.
 */
package com.handmark.tweetcaster.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.handmark.tweetcaster.twitapi.TwitList;
import com.handmark.tweetcaster.twitapi.TwitUser;
import com.handmark.tweetcaster.utils.TwitListHelper;

import java.util.ArrayList;

/**
 * Helper to handle operations with the lists tables
 */
class ListsTableHelper {

    /**
     * One row per list, keyed by the list's own id rather than a generated one, so an update by
     * _ID finds the same list again.
     */
    private static final String LISTS_TABLE_NAME = "lists";
    /**
     * Follow flag per list and account pair; rows are found by both ids, never by _ID.
     */
    private static final String FOLLOWING_TABLE_NAME = "list_follow";
    /**
     * Link rows that place a list under a user id and a list type; one list can be linked under
     * many such pairs.
     */
    private static final String LISTS_OF_LISTS_TABLE_NAME = "linklists";

    /**
     * MODE and both counts are not null, so every list write must supply them. Only the lists
     * table takes its _ID from the caller; the follow and link tables get generated ids and have
     * no unique constraint, so the code checks for a row before inserting.
     */
    public static void createTable(SQLiteDatabase db) {
        db.execSQL("create table "+LISTS_TABLE_NAME+"("
                +ListColumns._ID+" integer primary key, "
                +ListColumns.USER_ID+" integer not null, "
                +ListColumns.NAME+" text, "
                +ListColumns.SLUG+" text, "
                +ListColumns.FULL_NAME+" text, "
                +ListColumns.DESCRIPTION+" text, "
                +ListColumns.URI+" text, "
                +ListColumns.MODE+" integer not null, "
                +ListColumns.MEMBER_COUNT+" integer not null, "
                +ListColumns.SUBSCRIBER_COUNT+" integer not null);");

        db.execSQL("create table "+FOLLOWING_TABLE_NAME+"("
                +FollowingColumns._ID+" integer primary key, "
                +FollowingColumns.LIST_ID+" integer not null, "
                +FollowingColumns.ACCOUNT_ID+" integer not null, "
                +FollowingColumns.FOLLOW+" integer not null);");

        db.execSQL("create table "+LISTS_OF_LISTS_TABLE_NAME+"("
                +ListOfListsColumns._ID+" integer primary key, "
                +ListOfListsColumns.LIST_ID+" integer not null, "
                +ListOfListsColumns.USER_ID+" integer not null, "
                +ListOfListsColumns.LIST_TYPE+" integer not null);");
    }

    /**
     * IF EXISTS lets this run even on a database where some of the three tables were never
     * created.
     */
    public static void dropTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS " + LISTS_TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + FOLLOWING_TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + LISTS_OF_LISTS_TABLE_NAME);
    }

    /**
     * Upsert in two steps: an update by key and, when it matched zero rows, an insert. The same
     * pattern runs for the follow row of accId. list.user must be non-null, because both list
     * writes read list.user.id.
     */
    public static void putList(SQLiteDatabase db, long accId, TwitList list) {
        int updated = updateList(db, list);
        if (updated == 0)
            createList(db, list);

        // The follow row is rewritten on every call, so a changed list.following replaces the flag
        // for this account only.
        long ins = updateFollowing(db, accId, list);
        if (ins == 0)
            createFollowing(db, accId, list);

        UsersTableHelper.putUser(db, accId, list.user);
    }

    /**
     * Inserts a full row with the list id as _ID; it runs only after updateList matched nothing,
     * so that key is free. Returns the new row id, or -1 when the insert fails.
     */
    private static long createList(SQLiteDatabase db, TwitList list) {
        ContentValues values = new ContentValues();
        values.put(ListColumns._ID, list.id);
        values.put(ListColumns.USER_ID, list.user.id);
        values.put(ListColumns.NAME, list.name);
        values.put(ListColumns.SLUG, list.slug);
        values.put(ListColumns.FULL_NAME, list.full_name);
        values.put(ListColumns.DESCRIPTION, list.description);
        values.put(ListColumns.URI, list.uri);
        // Stored as 0 for a private list and 1 otherwise; createListFromCursor passes mode==0 back
        // to TwitListHelper.setMode.
        values.put(ListColumns.MODE, TwitListHelper.isPrivate(list) ? 0 : 1);
        values.put(ListColumns.MEMBER_COUNT, list.member_count);
        values.put(ListColumns.SUBSCRIBER_COUNT, list.subscriber_count);

        long ret = db.insert(LISTS_TABLE_NAME, null, values);
        return ret;
    }

    /**
     * Rewrites every column except _ID on the row whose _ID is list.id and returns the matched row
     * count, 0 when the list is not stored yet.
     */
    private static int updateList(SQLiteDatabase db, TwitList list) {
        ContentValues values = new ContentValues();
        values.put(ListColumns.USER_ID, list.user.id);
        values.put(ListColumns.NAME, list.name);
        values.put(ListColumns.SLUG, list.slug);
        values.put(ListColumns.FULL_NAME, list.full_name);
        values.put(ListColumns.DESCRIPTION, list.description);
        values.put(ListColumns.URI, list.uri);
        values.put(ListColumns.MODE, TwitListHelper.isPrivate(list) ? 0 : 1);
        values.put(ListColumns.MEMBER_COUNT, list.member_count);
        values.put(ListColumns.SUBSCRIBER_COUNT, list.subscriber_count);

        String where = ListColumns._ID + "=?";
        String[] whereArgs = { String.valueOf(list.id)};
        int ret = db.update(LISTS_TABLE_NAME, values, where, whereArgs);
        return ret;
    }

    /**
     * Returns the stored list with its owner and accId's follow flag, or null when no lists row
     * has listId; only the first result row is read.
     */
    public static TwitList fetchList(SQLiteDatabase db, long accId, long listId) {
        StringBuilder sqlQueryBuilder = new StringBuilder();
        sqlQueryBuilder.append("select ");
        appendColumnsToSqlQuery(sqlQueryBuilder);
        sqlQueryBuilder.append("from "+LISTS_TABLE_NAME+" as list ");
        sqlQueryBuilder.append("left join "+FOLLOWING_TABLE_NAME+" as follow ");
        sqlQueryBuilder.append("on list."+ListColumns._ID+"=follow."+FollowingColumns.LIST_ID+" ");
        // The account filter sits in the ON clause, not in WHERE, so the list is still returned
        // when this account has no follow row; list_follow is then NULL.
        sqlQueryBuilder.append("and follow."+FollowingColumns.ACCOUNT_ID+"=? ");
        // A left join keeps the list even when its owner has no users row; the user columns are
        // then NULL.
        sqlQueryBuilder.append("left join users as user ");
        sqlQueryBuilder.append("on list."+ListColumns.USER_ID+"=user._id ");
        sqlQueryBuilder.append("where list."+ListColumns._ID+"=?");

        // Values bind in placeholder order: the account id in the join comes before the list id in
        // WHERE.
        String[] sqlQueryArgs = {Long.toString(accId), Long.toString(listId)};

        Cursor cursor = null;
        try {
            cursor = db.rawQuery(sqlQueryBuilder.toString(), sqlQueryArgs);
            if (cursor.moveToFirst()) {
                Indexes indexes = new Indexes(cursor);
                return createListFromCursor(cursor, indexes);
            }
            return null;
        } finally {
            if (cursor!=null) cursor.close();
        }
    }

    /**
     * Builds the select list shared by both fetch methods. Each alias must match a name read in
     * Indexes, or getColumnIndex returns -1 for it. The last column ends in a space, not a comma,
     * so the caller can append from directly. The uri column is not selected, and
     * createListFromCursor never sets uri.
     */
    private static void appendColumnsToSqlQuery(StringBuilder sqlQueryBuilder) {
        sqlQueryBuilder.append("list."+ListColumns._ID+" as list_id, ");
        sqlQueryBuilder.append("list."+ListColumns.NAME+" as list_name, ");
        sqlQueryBuilder.append("list."+ListColumns.FULL_NAME+" as list_full_name, ");
        sqlQueryBuilder.append("list."+ListColumns.SLUG+" as list_slug, ");
        sqlQueryBuilder.append("list."+ListColumns.DESCRIPTION+" as list_description, ");
        sqlQueryBuilder.append("list."+ListColumns.MODE+" as list_mode, ");
        sqlQueryBuilder.append("list."+ListColumns.MEMBER_COUNT+" as list_member_count, ");
        sqlQueryBuilder.append("list."+ListColumns.SUBSCRIBER_COUNT+" as list_subscriber_count, ");
        sqlQueryBuilder.append("follow."+FollowingColumns.FOLLOW+" as list_follow, ");
        sqlQueryBuilder.append("user._id as user_id, ");
        sqlQueryBuilder.append("user.screen_name as user_screen_name, ");
        sqlQueryBuilder.append("user.name as user_name, ");
        sqlQueryBuilder.append("user.protected as user_protected, ");
        sqlQueryBuilder.append("user.profile_image_url as user_image ");
    }

    /**
     * The cursor must already sit on a row; values are read by the positions held in Indexes, and
     * a new TwitUser is built for the owner.
     */
    private static TwitList createListFromCursor(Cursor cursor, Indexes indexes) {
        TwitList l = new TwitList();
        l.id = cursor.getLong(indexes.listId);
        l.name = cursor.getString(indexes.listName);
        l.slug = cursor.getString(indexes.listSlug);
        l.full_name = cursor.getString(indexes.listFullName);
        l.description = cursor.getString(indexes.listDescription);
        l.member_count = cursor.getInt(indexes.listMembersCount);
        l.subscriber_count = cursor.getInt(indexes.listSubscribersCount);
        // Any non-zero follow value marks the list as followed by the account the query was run
        // for.
        l.following = (cursor.getLong(indexes.listFollow)!=0);
        long mode = cursor.getLong(indexes.listMode);
        // Mode 0, the value written for private lists, is passed to setMode as true.
        TwitListHelper.setMode(l, mode==0);
        l.user = new TwitUser();
        l.user.id = cursor.getLong(indexes.userId);
        l.user.screen_name = cursor.getString(indexes.userScreenName);
        l.user.name = cursor.getString(indexes.userName);
        l.user.profile_image_url = cursor.getString(indexes.userImage);
        l.user.protected_ = cursor.getLong(indexes.userProtected)!=0;
        return l;
    }

    /**
     * Deletes only the lists row; follow rows and link rows naming this list stay, and
     * fetchListOfLists leaves such links out because it joins lists with an inner join.
     */
    public static void deleteList(SQLiteDatabase db, TwitList list) {
        String where = ListColumns._ID+"=? ";
        String[] whereArgs = { Long.toString(list.id) };
        db.delete(LISTS_TABLE_NAME, where, whereArgs);
    }

    /**
     * Stores following as 1 or 0. It runs only after updateFollowing matched nothing, so each list
     * and account pair gets one row.
     */
    private static long createFollowing(SQLiteDatabase db, long accId, TwitList list) {
        ContentValues values = new ContentValues();
        values.put(FollowingColumns.ACCOUNT_ID, accId);
        values.put(FollowingColumns.LIST_ID, list.id);
        values.put(FollowingColumns.FOLLOW, list.following ? 1 : 0);

        long ret = db.insert(FOLLOWING_TABLE_NAME, null, values);
        return ret;
    }

    /**
     * Sets the flag on the row for this list and account and returns how many rows matched, 0 when
     * none exists yet.
     */
    private static long updateFollowing(SQLiteDatabase db, long accId, TwitList list) {
        ContentValues values = new ContentValues();
        values.put(FollowingColumns.FOLLOW, list.following ? 1 : 0);

        String where = FollowingColumns.LIST_ID + "=? AND " +
                FollowingColumns.ACCOUNT_ID+"=?";
        String[] whereArgs = { Long.toString(list.id), Long.toString(accId) };
        int ret = db.update(FOLLOWING_TABLE_NAME, values, where, whereArgs);
        return ret;
    }

    //region List of lists
    public static void addListsToListOfLists(SQLiteDatabase db, long accId, long listOftype, long userId, ArrayList<TwitList> lists) {
        // Null or empty input returns before any transaction is opened.
        if (lists==null || lists.size()==0)
            return;
        // One transaction covers every putList and link insert, so the batch commits as a whole;
        // if a step throws, setTransactionSuccessful is skipped and endTransaction rolls
        // everything back.
        db.beginTransaction();
        try {
            for (TwitList list : lists) {
                putList(db, accId, list);
                // The link table has no unique constraint, so this check stops duplicate links; a
                // list already linked under this user and type is only refreshed by putList.
                if (!isListOfListsContainsList(db, listOftype, userId, list.id)) {
                    putListToListOfLists(db, listOftype, userId, list.id);
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Answers whether a link row exists for this list, user and type by counting the rows a query
     * on those three columns returns.
     */
    private static boolean isListOfListsContainsList(SQLiteDatabase db, long listOftype, long userId, long listId) {
        String[] columns = new String[]{ListOfListsColumns._ID};
        String selection = ListOfListsColumns.LIST_ID +"=? AND "
                +ListOfListsColumns.USER_ID+"=? AND "
                +ListOfListsColumns.LIST_TYPE+"=?";
        String[] selectionArgs = new String[] {Long.toString(listId), Long.toString(userId), Long.toString(listOftype)};
        String groupBy = null;
        String having = null;
        String orderBy = null;

        Cursor cursor = null;
        try {
            cursor = db.query(LISTS_OF_LISTS_TABLE_NAME, columns, selection, selectionArgs, groupBy, having, orderBy, null);
            return (cursor.getCount()>0);
        } finally {
            if (cursor!=null) cursor.close();
        }
    }

    /**
     * Inserts one link row; its only caller checks isListOfListsContainsList first so each link
     * stays unique.
     */
    private static void putListToListOfLists(SQLiteDatabase db, long listOftype, long userId, long listId) {
        ContentValues values = new ContentValues();
        values.put(ListOfListsColumns.LIST_ID, listId);
        values.put(ListOfListsColumns.USER_ID, userId);
        values.put(ListOfListsColumns.LIST_TYPE, listOftype);
        db.insert(LISTS_OF_LISTS_TABLE_NAME, null, values);
    }

    /**
     * Removes every link of this type for this user; the lists and follow rows stay, so later
     * putList calls update them instead of inserting.
     */
    public static void cleanListOfLists(SQLiteDatabase db, long listOftype, long userId) {
        String where = ListOfListsColumns.USER_ID+"=? AND "+ListOfListsColumns.LIST_TYPE+"=?";
        String[] whereArgs = {Long.toString(userId), Long.toString(listOftype)};
        db.delete(LISTS_OF_LISTS_TABLE_NAME, where, whereArgs);
    }

    /**
     * Removes the single link of this list from the user's group of the given type, leaving the
     * list row in place.
     */
    public static void deleteListFromListOfLists(SQLiteDatabase db, long listOftype, long userId, long listId) {
        String where = ListOfListsColumns.USER_ID+"=? AND "+
                            ListOfListsColumns.LIST_TYPE+"=? AND "+
                            ListOfListsColumns.LIST_ID+"=?";
        String[]  whereArgs = {Long.toString(userId), Long.toString(listOftype), Long.toString(listId)};
        db.delete(LISTS_OF_LISTS_TABLE_NAME, where, whereArgs);
    }

    /**
     * Returns the lists linked under userId and listOftype, each with accId's follow flag, as a
     * new ArrayList that is empty when nothing matches.
     */
    public static ArrayList<TwitList> fetchListOfLists(SQLiteDatabase db, long accId, long userId, long listOftype) {
        ArrayList<TwitList> lists = new ArrayList<TwitList>();
        StringBuilder sqlQueryBuilder = new StringBuilder();
        sqlQueryBuilder.append("select ");
        appendColumnsToSqlQuery(sqlQueryBuilder);
        sqlQueryBuilder.append("from "+LISTS_OF_LISTS_TABLE_NAME+" as listoflists ");
        // Inner joins drop links whose list row was deleted and lists whose owner has no users
        // row.
        sqlQueryBuilder.append("join "+LISTS_TABLE_NAME+" as list ");
        sqlQueryBuilder.append("on listoflists."+ListOfListsColumns.LIST_ID+"=list."+ListColumns._ID+" ");
        sqlQueryBuilder.append("join users as user ");
        sqlQueryBuilder.append("on list."+ListColumns.USER_ID+"=user._id ");
        sqlQueryBuilder.append("left join "+FOLLOWING_TABLE_NAME+" as follow ");
        sqlQueryBuilder.append("on list."+ListColumns._ID+"=follow."+FollowingColumns.LIST_ID+" ");
        sqlQueryBuilder.append("and follow."+FollowingColumns.ACCOUNT_ID+"=? ");
        sqlQueryBuilder.append("where listoflists."+ListOfListsColumns.USER_ID+"=? ");
        sqlQueryBuilder.append("and listoflists."+ListOfListsColumns.LIST_TYPE+"=? ");
        // Sorting by the link row id makes the order follow the link table, not the list ids.
        sqlQueryBuilder.append("order by listoflists."+ListOfListsColumns._ID);

        // Placeholder order: the account id in the follow join first, then the user id and list
        // type in WHERE.
        String[] sqlQueryArgs = {Long.toString(accId), Long.toString(userId), Long.toString(listOftype)};

        Cursor cursor = null;
        try {
            cursor = db.rawQuery(sqlQueryBuilder.toString(), sqlQueryArgs);
            // A new cursor sits before the first row, so moveToNext visits every row; Indexes is
            // built only when there is a row to read.
            if (cursor.getCount() > 0) {
                Indexes indexes = new Indexes(cursor);
                while (cursor.moveToNext()) {
                    TwitList l = createListFromCursor(cursor, indexes);
                    lists.add(l);
                }
            }
        } finally {
            if (cursor!=null) cursor.close();
        }
        return lists;
    }
    //endregion

    public static void cleanAccountData(SQLiteDatabase db, long accId) {
        // Deletes the account's follow flags and the link rows whose user id equals the account
        // id, since ListOfListsColumns.USER_ID maps to the account_id column. Lists, users and
        // links under other user ids stay.
        db.delete(FOLLOWING_TABLE_NAME, FollowingColumns.ACCOUNT_ID+"=? ", new String[]{Long.toString(accId)});
        db.delete(LISTS_OF_LISTS_TABLE_NAME, ListOfListsColumns.USER_ID+"=? ", new String[]{Long.toString(accId)});
    }

    /**
     * Column positions resolved once per cursor from the aliases in appendColumnsToSqlQuery, so
     * each row is read by fixed index instead of a name lookup.
     */
    private static final class Indexes {
        public final int listId;
        public final int listName;
        public final int listSlug;
        public final int listFullName;
        public final int listDescription;
        public final int listMode;
        public final int listMembersCount;
        public final int listSubscribersCount;
        public final int listFollow;
        public final int userId;
        public final int userScreenName;
        public final int userName;
        public final int userImage;
        public final int userProtected;

        public Indexes(Cursor cursor) {
            this.listId = cursor.getColumnIndex("list_id");
            this.listName = cursor.getColumnIndex("list_name");
            this.listSlug = cursor.getColumnIndex("list_slug");
            this.listFullName = cursor.getColumnIndex("list_full_name");
            this.listDescription = cursor.getColumnIndex("list_description");
            this.listMode = cursor.getColumnIndex("list_mode");
            this.listMembersCount = cursor.getColumnIndex("list_member_count");
            this.listSubscribersCount = cursor.getColumnIndex("list_subscriber_count");
            this.listFollow = cursor.getColumnIndex("list_follow");
            this.userId = cursor.getColumnIndex("user_id");
            this.userScreenName = cursor.getColumnIndex("user_screen_name");
            this.userName = cursor.getColumnIndex("user_name");
            this.userImage = cursor.getColumnIndex("user_image");
            this.userProtected = cursor.getColumnIndex("user_protected");
        }
    }

    /**
     * _ID comes from BaseColumns and holds the list id itself.
     */
    private static final class ListColumns implements BaseColumns {
        public static final String USER_ID = "user_id";
        public static final String NAME = "name";
        public static final String SLUG = "slug";
        public static final String FULL_NAME = "full_name";
        public static final String DESCRIPTION = "description";
        public static final String URI = "uri";
        public static final String MODE = "mode";
        public static final String MEMBER_COUNT = "member_count";
        public static final String SUBSCRIBER_COUNT = "subscriber_count";
    }

    private static final class FollowingColumns implements BaseColumns {
        public static final String LIST_ID = "list_id";
        public static final String ACCOUNT_ID = "account_id";
        public static final String FOLLOW = "follow";
    }

    /**
     * USER_ID is stored in a column named account_id, not user_id.
     */
    private static final class ListOfListsColumns implements BaseColumns {
        public static final String LIST_ID = "list_id";
        public static final String USER_ID = "account_id";
        public static final String LIST_TYPE = "list_type";
    }
}
