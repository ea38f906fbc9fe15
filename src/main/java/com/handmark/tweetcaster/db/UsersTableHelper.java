/*
 * Stores Twitter user profiles in a users table keyed by the user id, plus a followers table of
 * account and user pairs that records whom an account follows. Writes upsert a profile by trying
 * an update and inserting only when no row changed, then sync the follow pair from the user's
 * following flag. Reads build one select that left-joins the followers rows for the given account
 * and aliases each column so Indexes can find it. createUserFromCursor turns each row back into a
 * TwitUser, with following set when a pair matched. The aliases in appendColumnsToSqlQuery and the
 * names in Indexes must stay in step.
 */
package com.handmark.tweetcaster.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.handmark.tweetcaster.twitapi.TwitStatus;
import com.handmark.tweetcaster.twitapi.TwitUser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Locale;

class UsersTableHelper
{
    final static public String FOLLOWERS_TABLE_NAME = "followers";
    final static public String USERS_TABLE_NAME = "users";

    
    static public void onDbUpgrade(SQLiteDatabase db, int oldVersion)
    {
        // Steps are cumulative: each branch adds the columns introduced at that version. A
        // database at version 14 skips verified but gets created_at, the banner URL and both
        // entity blobs. Each ALTER adds one column because SQLite's ADD takes a single column.
        if (oldVersion < 14)
        {
            db.execSQL("ALTER TABLE " + USERS_TABLE_NAME + " ADD "
                + UserColumns.VERIFIED + " integer");
        }
        
        if (oldVersion < 15)
        {
            db.execSQL("ALTER TABLE " + USERS_TABLE_NAME + " ADD "
                + UserColumns.CREATED_AT + " integer");
        }
        
        if (oldVersion < 22)
        {
            db.execSQL("ALTER TABLE " + USERS_TABLE_NAME + " ADD "
                + UserColumns.BANNER_URL + " text");
        }
        
        if (oldVersion < 23)
        {
            db.execSQL("ALTER TABLE " + USERS_TABLE_NAME + " ADD "
                    + UserColumns.URL_ENTITIES + " blob");
            db.execSQL("ALTER TABLE " + USERS_TABLE_NAME + " ADD "
                    + UserColumns.DESCRIPTION_ENTITIES + " blob");
        }
    }

    static public void createTable(SQLiteDatabase db)
    {
        // Fresh tables already carry every column that onDbUpgrade adds, so created and upgraded
        // tables end up with the same columns.
        db.execSQL(
            "create table " + USERS_TABLE_NAME + "("
                + BaseColumns._ID + " integer primary key" + ", "
                + UserColumns.NAME + " text not null" + ", "
                + UserColumns.SCREEN_NAME + " text not null" + ", "
                + UserColumns.LOCATION + " text" + ", "
                + UserColumns.DESCRIPTION + " text" + ", "
                + UserColumns.PROFILE_IMAGE_URL + " text" + ", "
                + UserColumns.URL + " text" + ", "
                + UserColumns.PROTECTED + " integer" + ", "
                + UserColumns.FOLLOWERS_COUNT + " integer" + ", "
                + UserColumns.FRIENDS_COUNT + " integer" + ", "
                + UserColumns.FAVORITES_COUNT + " integer" + ", "
                + UserColumns.STATUSES_COUNT + " integer" + ", "
                + UserColumns.GEO_ENABLED + " integer" + ", "
                + UserColumns.LISTED_COUNT + " integer" + ", "
                + UserColumns.VERIFIED + " integer" + ", "
                + UserColumns.CREATED_AT + " integer" + ", "
                + UserColumns.BANNER_URL + " text" + ", "
                + UserColumns.URL_ENTITIES + " blob" + ", "
                + UserColumns.DESCRIPTION_ENTITIES + " blob"
                + ");");
        
        // No unique constraint covers the account and user pair, so createFollowing checks
        // isFollowing before inserting.
        db.execSQL("create table " + FOLLOWERS_TABLE_NAME + "("
            + BaseColumns._ID + " integer primary key" + ", "
            + FollowersColumns.ACCOUNT_ID + " integer not null" + ", "
            + FollowersColumns.USER_ID + " integer"
            + ");");
    }
    
    static public void dropTable(SQLiteDatabase db)
    {
        db.execSQL("DROP TABLE IF EXISTS " + USERS_TABLE_NAME);
        
        db.execSQL("DROP TABLE IF EXISTS " + FOLLOWERS_TABLE_NAME);
    }
    
    //--------------------------------------------------------
    // Write
    //--------------------------------------------------------
    
    static public void putUser(SQLiteDatabase db, long accId, TwitUser user)
    {
        // Upsert: the update returns the number of rows changed, so 0 means the user is not stored
        // yet and a row is inserted.
        if (updateUser(db, user) == 0)
            createUser(db, user);
        
        putFollowing(db, accId, user);
    }
    
    /**
     * Same upsert as putUser, but without an account id it leaves the followers table untouched.
     */
    static public void putUserFromStreaming(SQLiteDatabase db, TwitUser user)
    {
        if (updateUser(db, user) == 0)
            createUser(db, user);
    }
    
    static private long createUser(SQLiteDatabase db, TwitUser user)
    {
        ContentValues values = convertUserToContentValues(user);
        // The row id is set to the Twitter user id, so fetches by id and the followers join match
        // on it directly. Only the insert sets it; the update selects by it.
        values.put(BaseColumns._ID, user.id);
        return db.insert(USERS_TABLE_NAME, null, values);
    }
    
    static private long updateUser(SQLiteDatabase db, TwitUser user)
    {
        ContentValues values = convertUserToContentValues(user);
        
        String where = BaseColumns._ID + "=?";
        String[] whereArgs = new String[] { String.valueOf(user.id) };
        // Returns the count of rows changed, widened to long, which putUser compares against zero.
        return db.update(USERS_TABLE_NAME, values, where, whereArgs);
    }
    
    static private ContentValues convertUserToContentValues(TwitUser user)
    {
        ContentValues values = new ContentValues();
        
        // name is declared not null, so a missing name is stored as an empty string to satisfy the
        // constraint on insert and update.
        values.put(UserColumns.NAME, user.name != null ? user.name : "");
        values.put(UserColumns.SCREEN_NAME, user.screen_name);
        values.put(UserColumns.LOCATION, user.location);
        values.put(UserColumns.DESCRIPTION, user.description);
        values.put(UserColumns.PROFILE_IMAGE_URL, user.profile_image_url);
        values.put(UserColumns.URL, user.url);
        // Booleans go in as integer 1 or 0, and createUserFromCursor reads any nonzero value back
        // as true.
        values.put(UserColumns.PROTECTED, user.protected_);
        values.put(UserColumns.FOLLOWERS_COUNT, user.followers_count);
        values.put(UserColumns.FRIENDS_COUNT, user.friends_count);
        values.put(UserColumns.FAVORITES_COUNT, user.favourites_count);
        values.put(UserColumns.STATUSES_COUNT, user.statuses_count);
        values.put(UserColumns.GEO_ENABLED, user.geo_enabled);
        values.put(UserColumns.CREATED_AT, user.created_at);
        values.put(UserColumns.LISTED_COUNT, user.listed_count);
        values.put(UserColumns.VERIFIED, user.verified);
        values.put(UserColumns.BANNER_URL, user.profile_banner_url);
        
        // When entities is null both blob columns are left out. An update then keeps whatever
        // blobs the row already had, and an insert leaves them null.
        if (user.entities != null)
        {
            values.put(UserColumns.URL_ENTITIES, 
                    EntitiesHelper.serialize(user.entities.url));
            values.put(UserColumns.DESCRIPTION_ENTITIES, 
                    EntitiesHelper.serialize(user.entities.description));
        }
            
        return values;
    }
    
    static private void putFollowing(SQLiteDatabase db, long accId, TwitUser user)
    {
        // Keeps the stored pair in step with the flag: present when following, removed when not.
        if (user.following)
        {
            createFollowing(db, accId, user.id);
        }
        else
        {
            deleteFollowing(db, accId, user.id);
        }
    }
    
    static private void createFollowing(SQLiteDatabase db, long accId, long userId)
    {
        // A second call with the same ids inserts nothing, which keeps the pair single despite the
        // missing unique constraint.
        if (isFollowing(db, accId, userId) == false)
        {
            ContentValues values = new ContentValues();
            values.put(FollowersColumns.ACCOUNT_ID, accId);
            values.put(FollowersColumns.USER_ID, userId);
            
            db.insert(FOLLOWERS_TABLE_NAME, null, values);
        }
    }
    
    static public boolean isFollowing(SQLiteDatabase db, long accId, long userId)
    {
        Cursor cur = null;
        try
        {
            // Only the id column is fetched because just the match count is used.
            String[] projection = new String[] { FollowersColumns._ID };
            String where = FollowersColumns.ACCOUNT_ID + "=? AND "
                + FollowersColumns.USER_ID + "=?";
            String[] whereArgs = new String[] { String.valueOf(accId), String.valueOf(userId) };
            cur = db.query(FOLLOWERS_TABLE_NAME, projection,
                where, whereArgs, null, null, null);
            
            return cur.getCount() > 0;
        }
        finally
        {
            if (cur != null) cur.close();
        }
    }
    
    static private void deleteFollowing(SQLiteDatabase db, long accId, long userId)
    {
        String where = FollowersColumns.ACCOUNT_ID + "=? AND "
            + FollowersColumns.USER_ID + "=?";
        String[] whereArgs = new String[] { String.valueOf(accId), String.valueOf(userId) };
        
        // Removes every row for this pair; deleting an absent pair affects zero rows.
        db.delete(FOLLOWERS_TABLE_NAME,
            where, whereArgs);
    }
    
    static public void putFollowings(SQLiteDatabase db, long accId, ArrayList<Long> ids)
    {
        // The delete and all inserts run in one transaction. If any step throws,
        // setTransactionSuccessful is never reached, endTransaction rolls back, and the account's
        // old following set stays intact.
        db.beginTransaction();
        try
        {
            String where = FollowersColumns.ACCOUNT_ID + "=? ";
            String[] whereArgs = new String[] { String.valueOf(accId) };
            db.delete(FOLLOWERS_TABLE_NAME, where, whereArgs);
            
            // Repeated ids in the list are stored once because createFollowing checks for the pair
            // first. An empty list leaves the account with no pairs.
            for (long id : ids)
                createFollowing(db, accId, id);
            
            db.setTransactionSuccessful();
        }
        finally
        {
            db.endTransaction();
        }
    }
    
    //--------------------------------------------------------
    // Read
    //-------------------------------------------------------- 
    
    static private final class Indexes
    {
        /**
         * Column positions are looked up once per cursor by the aliases that
         * appendColumnsToSqlQuery gives, so rows can be read by index. A name absent from the
         * select yields -1.
         */
        public final int id;
        public final int name;
        public final int screenName;
        public final int avatar;
        public final int description;
        public final int url;
        public final int protected_;
        public final int geoEnabled;
        public final int favoritesCount;
        public final int followersCount;
        public final int friendsCount;
        public final int statusesCount;
        public final int location;
        public final int listedCount;
        public final int verified;
        public final int created;
        public final int banner;
        public final int urlEntities;
        public final int descriptionEntities;
        public final int following;
        
        public Indexes(Cursor cur)
        {
            id = cur.getColumnIndex(BaseColumns._ID);
            name = cur.getColumnIndex(UserColumns.NAME);
            screenName = cur.getColumnIndex(UserColumns.SCREEN_NAME);
            location = cur.getColumnIndex(UserColumns.LOCATION);
            description = cur.getColumnIndex(UserColumns.DESCRIPTION);
            // Aliases such as avatar, favorites_count, banner and created differ from the stored
            // column names and must match those in appendColumnsToSqlQuery.
            avatar = cur.getColumnIndex("avatar");
            url = cur.getColumnIndex(UserColumns.URL);
            protected_ = cur.getColumnIndex(UserColumns.PROTECTED);
            followersCount = cur.getColumnIndex(UserColumns.FOLLOWERS_COUNT);
            friendsCount = cur.getColumnIndex(UserColumns.FRIENDS_COUNT);
            favoritesCount = cur.getColumnIndex("favorites_count");
            statusesCount = cur.getColumnIndex(UserColumns.STATUSES_COUNT);
            geoEnabled = cur.getColumnIndex(UserColumns.GEO_ENABLED);
            banner = cur.getColumnIndex("banner");
            listedCount = cur.getColumnIndex(UserColumns.LISTED_COUNT);
            verified = cur.getColumnIndex(UserColumns.VERIFIED);
            created = cur.getColumnIndex("created");
            urlEntities = cur.getColumnIndex("url_entities");
            descriptionEntities = cur.getColumnIndex("description_entities");
            // following is the alias for the joined follower_id, not a stored user column.
            following = cur.getColumnIndex("following");
        }
    }
    
    static public TwitUser fetchUser(SQLiteDatabase db, long accId,
        long userId)
    {
        // The users table is aliased user in the query, so the condition is qualified to keep it
        // apart from the followers table's _id.
        return fetchUser(db, accId, "user." + BaseColumns._ID + "=?", String.valueOf(userId));
    }
    
    static public TwitUser fetchUser(SQLiteDatabase db, long accId,
            String screenName)
    {
        // collate nocase matches the screen name regardless of letter case, so alice finds a
        // stored Alice.
        return fetchUser(db, accId, "user." + UserColumns.SCREEN_NAME + "=? collate nocase", screenName);
    }
    
    static private TwitUser fetchUser(SQLiteDatabase db, long accId,
        String condition, String args)
    {
        StringBuilder sb = new StringBuilder();
        sb.append("select ");
        appendColumnsToSqlQuery(sb);
        sb.append("from " + USERS_TABLE_NAME + " as user ");
        sb.append("left join " + FOLLOWERS_TABLE_NAME + " as follow ");
        sb.append("on user." + BaseColumns._ID + "=follow." + FollowersColumns.USER_ID + " ");
        // The account filter sits in the join's on clause rather than the where clause. Users
        // without a pair for this account are still returned, with a null following column.
        sb.append("and follow." + FollowersColumns.ACCOUNT_ID + "=? ");
        sb.append("where " + condition);
        
        // Order must follow the placeholders: the account id binds to the join's ? first, then
        // args to the ? in condition.
        String[] selectionArgs = new String[]
        {
            String.valueOf(accId),
            args,
        };
        
        Cursor cur = null;
        try
        {
            cur = db.rawQuery(sb.toString(), selectionArgs);
            // No matching user gives null; otherwise only the first row is turned into a user.
            if (!cur.moveToFirst()) return null;
            
            Indexes indexes = new Indexes(cur);
            return createUserFromCursor(cur, indexes);
        }
        finally
        {
            if (cur != null) cur.close();
        }
    }
    
    static public ArrayList<TwitUser> fetchUsersByIds(SQLiteDatabase db,
        long accId, final ArrayList<Long> ids, boolean emptyMissed)
    {
        // ArrayList.toString gives [1, 2, 3], which the replaces turn into the SQL list (1, 2, 3).
        // The ids are numbers, so nothing needs quoting.
        ArrayList<TwitUser> users = fetchUsers(db, accId,
            "user." + BaseColumns._ID + " in "
                + ids.toString().replace("[", "(").replace("]", ")"));
        
        if (emptyMissed)
        {
            // Placeholder users for ids that are not cached
            ArrayList<Long> emptyes = new ArrayList<Long>(ids.size());
            // Starts from every requested id and strikes out those found, leaving the ids with no
            // stored row. remove gets a boxed Long, so it removes by value, not by index, and only
            // the first occurrence. Each placeholder carries only its id.
            for (long id : ids) emptyes.add(id);
            
            for (TwitUser user : users)
                emptyes.remove(user.id);
            
            for (long id : emptyes)
            {
                TwitUser emptyUser = new TwitUser();
                emptyUser.id = id;
                users.add(emptyUser);
            }
        }
        
        // Orders results by their position in ids, placeholders included. Example: ids [7, 3, 9]
        // with 3 and 9 stored yields users 7, 3, 9.
        Collections.sort(users, new Comparator<TwitUser>()
        {
            @Override
            public int compare(TwitUser one, TwitUser two)
            {
                return ids.indexOf(one.id) - ids.indexOf(two.id);
            }
        });
        
        return users;
    }
    
    static public ArrayList<TwitUser> fetchUsersByScreenNames(SQLiteDatabase db,
            long accId, ArrayList<String> names, boolean emptyMissed)
    {
        // Names are inlined as quoted literals because fetchUsers binds only the account id.
        // Doubling single quotes escapes them, so names Bob and o'neil give user.screen_name in
        // ('Bob', 'o''neil') collate nocase.
        StringBuilder conditionBuilder = new StringBuilder(names.size() * 16);
        conditionBuilder.append("user." + UserColumns.SCREEN_NAME + " in (");
        for (Iterator<String> i = names.iterator(); i.hasNext(); )
        {
            String name = i.next();
            conditionBuilder.append("'").append(name.replace("'", "''")).append("'");
            if (i.hasNext()) conditionBuilder.append(", ");
        }
        conditionBuilder.append(") collate nocase");
        
        ArrayList<TwitUser> users = fetchUsers(db, accId, conditionBuilder.toString());
        
        if (emptyMissed)
        {
            // Placeholder users for screen names that are not cached
            ArrayList<String> emptyes = new ArrayList<String>(names.size());
            // Both sides are lowercased with a fixed Locale.US so the comparison matches the
            // nocase query, and placeholders carry the lowercased name. Unlike fetchUsersByIds,
            // the result is not reordered.
            for (String name : names)
                emptyes.add(name.toLowerCase(Locale.US));
            
            for (TwitUser user : users)
                emptyes.remove(user.screen_name.toLowerCase(Locale.US));
            
            for (String screenName : emptyes)
            {
                TwitUser emptyUser = new TwitUser();
                emptyUser.screen_name = screenName;
                users.add(emptyUser);
            }
        }
        
        return users;
    }
    
    /**
     * Shared by the two bulk fetches. condition is pasted into the SQL as is, so it must carry its
     * own values; the only placeholder is the account id in the join.
     */
    static private ArrayList<TwitUser> fetchUsers(SQLiteDatabase db,
        long accId, String condition)
    {
        StringBuilder sb = new StringBuilder();
        sb.append("select ");
        appendColumnsToSqlQuery(sb);
        sb.append("from " + USERS_TABLE_NAME + " as user ");
        sb.append("left join " + FOLLOWERS_TABLE_NAME + " as follow ");
        sb.append("on user." + BaseColumns._ID + "=follow." + FollowersColumns.USER_ID + " ");
        sb.append("and follow." + FollowersColumns.ACCOUNT_ID + "=? ");
        sb.append("where " + condition);
        
        String[] selectionArgs = new String[]
        {
            String.valueOf(accId),
        };
        
        Cursor cur = null;
        try
        {
            ArrayList<TwitUser> users = new ArrayList<TwitUser>();
            
            cur = db.rawQuery(sb.toString(), selectionArgs);
            // Indexes is built once before the loop because column positions are the same for
            // every row.
            Indexes indexes = new Indexes(cur);
            // moveToNext from the start position before the first row visits every row. An empty
            // result gives an empty list, not null.
            while (cur.moveToNext())
            {
                TwitUser user = createUserFromCursor(cur, indexes);
                users.add(user);
            }
            
            return users;
        }
        finally
        {
            if (cur != null) cur.close();
        }
    }
    
    static private void appendColumnsToSqlQuery(StringBuilder sb)
    {
        // Every column is qualified with user. or follow. because both tables have an _id column,
        // and each alias is what Indexes looks up.
        sb.append("user." + BaseColumns._ID + " as " + BaseColumns._ID + ", ");
        sb.append("user." + UserColumns.NAME + " as " + UserColumns.NAME + ", ");
        sb.append("user." + UserColumns.SCREEN_NAME + " as " + UserColumns.SCREEN_NAME + ", ");
        sb.append("user." + UserColumns.LOCATION + " as " + UserColumns.LOCATION + ", ");
        sb.append("user." + UserColumns.DESCRIPTION + " as " + UserColumns.DESCRIPTION + ", ");
        sb.append("user." + UserColumns.PROFILE_IMAGE_URL + " as avatar, ");
        sb.append("user." + UserColumns.URL + " as " + UserColumns.URL + ", ");
        sb.append("user." + UserColumns.PROTECTED + " as " + UserColumns.PROTECTED + ", ");
        sb.append("user." + UserColumns.FOLLOWERS_COUNT + " as " + UserColumns.FOLLOWERS_COUNT + ", ");
        sb.append("user." + UserColumns.FRIENDS_COUNT + " as " + UserColumns.FRIENDS_COUNT + ", ");
        sb.append("user." + UserColumns.FAVORITES_COUNT + " as favorites_count, ");
        sb.append("user." + UserColumns.STATUSES_COUNT + " as " + UserColumns.STATUSES_COUNT + ", ");
        sb.append("user." + UserColumns.GEO_ENABLED + " as " + UserColumns.GEO_ENABLED + ", ");
        sb.append("user." + UserColumns.BANNER_URL + " as banner, ");
        sb.append("user." + UserColumns.LISTED_COUNT + " as " + UserColumns.LISTED_COUNT + ", ");
        sb.append("user." + UserColumns.VERIFIED + " as " + UserColumns.VERIFIED + ", ");
        sb.append("user." + UserColumns.CREATED_AT + " as created, ");
        sb.append("user." + UserColumns.URL_ENTITIES + " as url_entities, ");
        sb.append("user." + UserColumns.DESCRIPTION_ENTITIES + " as description_entities, ");
        // follow.follower_id holds the account id when a pair matched and null otherwise. There is
        // no trailing comma because the from clause follows.
        sb.append("follow." + FollowersColumns.ACCOUNT_ID + " as following ");
    }
    
    static private TwitUser createUserFromCursor(Cursor cur, Indexes indexes)
    {
        TwitUser user = new TwitUser();
        user.id = cur.getLong(indexes.id);
        user.name = cur.getString(indexes.name);
        user.screen_name = cur.getString(indexes.screenName);
        user.profile_image_url = cur.getString(indexes.avatar);
        user.description = cur.getString(indexes.description);
        user.url = cur.getString(indexes.url);
        user.protected_ = cur.getLong(indexes.protected_) != 0;
        user.geo_enabled = cur.getLong(indexes.geoEnabled) != 0;
        user.favourites_count = cur.getInt(indexes.favoritesCount);
        user.statuses_count = cur.getInt(indexes.statusesCount);
        user.followers_count = cur.getInt(indexes.followersCount);
        user.friends_count = cur.getInt(indexes.friendsCount);
        user.location = cur.getString(indexes.location);
        user.listed_count = cur.getInt(indexes.listedCount);
        user.verified = cur.getLong(indexes.verified) != 0;
        user.created_at = cur.getLong(indexes.created);
        user.profile_banner_url = cur.getString(indexes.banner);
        
        // Each blob is decoded separately. entities is created only when at least one decodes to
        // non-null, so users without stored entities keep entities null.
        TwitStatus.TwitEntities urlEntities = 
                EntitiesHelper.deserialize(cur.getBlob(indexes.urlEntities), false);
        TwitStatus.TwitEntities descriptionEntities = 
                EntitiesHelper.deserialize(cur.getBlob(indexes.descriptionEntities), false);
        if (urlEntities != null || descriptionEntities != null)
        {
            user.entities = new TwitUser.MultipleTwitEntities();
            user.entities.url = urlEntities;
            user.entities.description = descriptionEntities;
        }
        
        // A null following column, from a user with no pair for the account, reads as 0 through
        // getLong and so means not following.
        user.following = cur.getLong(indexes.following) != 0;
        
        return user;
    }
    
    public final static class FollowersColumns implements BaseColumns
    {
        /**
         * A row means the account in follower_id follows the user in following_id.
         */
        final static public String ACCOUNT_ID = "follower_id";
        final static public String USER_ID = "following_id";
    }
    
    public final static class UserColumns implements BaseColumns
    {
        final static public String NAME = "name";
        final static public String SCREEN_NAME = "screen_name";
        final static public String LOCATION = "location";
        final static public String DESCRIPTION = "description";
        final static public String PROFILE_IMAGE_URL = "profile_image_url";
        final static public String URL = "url";
        final static public String PROTECTED = "protected";
        final static public String FOLLOWERS_COUNT = "followers_count";
        final static public String FRIENDS_COUNT = "friends_count";
        /**
         * Stored with the favourites spelling; the select renames it favorites_count for Indexes.
         */
        final static public String FAVORITES_COUNT = "favourites_count";
        final static public String STATUSES_COUNT = "statuses_count";
        final static public String GEO_ENABLED = "geo_enabled";
        final static public String LISTED_COUNT = "listed_count";
        final static public String VERIFIED = "verified";
        final static public String BANNER_URL = "profile_banner_url";
        final static public String URL_ENTITIES = "url_entities";
        final static public String DESCRIPTION_ENTITIES = "description_entities";
        
        final static public String CREATED_AT = "created_at"; // Added at 15
    }
}
