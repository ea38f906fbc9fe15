/*
 * Keeps a local store of statuses, users, timelines, favorites, retweets, direct messages, lists
 * and related rows in one SQLite database, through static methods that all share the writable
 * database from getDb. The nested OpenHelper builds the schema on first open and migrates it one
 * version step at a time, and rebuilds every table if a step throws. Most writes look for an
 * existing row and then insert or update it, and batch writes wrap those calls in one transaction.
 * Timeline rows tie tweet ids to a timeline key chosen by getChunkSqlString, with gap rows marking
 * breaks in the sequence. Reads join the tables into cursors and map them back into model objects,
 * decoding entities from the versioned blob format of serializeEntities. cleanTimelines trims each
 * timeline to maxTweetCount rows, and cleanTweets then deletes tweets that no timeline row or
 * retweet still references.
 */
package com.handmark.tweetcaster.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;
import android.util.Log;

import com.handmark.tweetcaster.Tweetcaster;
import com.handmark.tweetcaster.TweetCasterApplication;
import com.handmark.tweetcaster.bookmarks.Bookmark;
import com.handmark.twitapi.GeoPlace;
import com.handmark.twitapi.TwitList;
import com.handmark.twitapi.TwitMessage;
import com.handmark.twitapi.TwitStatus;
import com.handmark.twitapi.TwitUser;
import com.handmark.utils.Helper;
import com.handmark.utils.PositionsData;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds only static members, and the private constructor blocks instances, so every caller reaches
 * the single database through getDb and needs no setup of its own.
 */
public class DbHelper
{
	private static final String TAG = "Tweetcaster.DataHelper";
	private static final String DATABASE_NAME = "tweetcaster.db";
    /**
     * SQLiteOpenHelper stores this number in the database file, and raising it makes the next open
     * call onUpgrade. The update method then needs a branch for the previous number, or that step
     * runs no SQL.
     */
    private static final int DATABASE_VERSION = 27;

    /**
     * Per-timeline row cap, used as the offset in cleanTimeline and in the having clause of
     * cleanTimelines. It is read each time those methods run, so a new value applies from the next
     * clean.
     */
    private static int maxTweetCount = 100;
    
    /**
     * Table names are spliced into SQL text throughout. Renaming one changes only the table that
     * new databases create, so existing files keep the old name unless an update step renames it.
     */
    private static final String TABLE_TWEETS = "tweets";
    private static final String TABLE_USERS = "users";
    private static final String TABLE_MESSAGES = "messages";
    private static final String TABLE_FOLLOWERS = "followers";
    private static final String TABLE_FAVORITES = "favorites";
    private static final String TABLE_RETWEETS = "retweets";
    private static final String TABLE_TIMELINES = "timelines";
    private static final String TABLE_LINK_LISTS = "linklists";
    
    /**
     * The index names are needed again by recreateAll, which drops them by name before the schema
     * is rebuilt.
     */
    private static final String INDEX_TIMELINES_TWEET_ID = "index_timeline_tweets";
    private static final String INDEX_TWEETS_RETWEETED_STATUS_ID = "index_tweets_retweeted";
    
    /**
     * Created when the class loads, so TweetCasterApplication.getApplication() must already return a context
     * before DbHelper is first used.
     */
    private static final OpenHelper openHelper = new OpenHelper(TweetCasterApplication.getApplication());

	private DbHelper() { }

    /**
     * Owns schema creation and migration. SQLiteOpenHelper calls onCreate for a new file and
     * onUpgrade when the stored version is lower than DATABASE_VERSION, both during the first
     * getWritableDatabase call.
     */
    private static class OpenHelper extends SQLiteOpenHelper
    {
        OpenHelper(final Context context) 
        {
            // A null cursor factory makes queries use the default cursor type.
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(final SQLiteDatabase db) 
        {
            createTweetsTable(db);
            // The index on retweeted_status_id backs the joins on that column in fetchTweets,
            // fetchTweetCursor and cleanTweets.
            createTweetsRetweetedStatusIdIndex(db);
            createUsersTable(db);
            createFollowersTable(db);
            createFavoritesTable(db);
            createRetweetsTable(db);
            createTimelinesTable(db);
            createTimelinesTweetIdIndex(db);
            createMessagesTable(db);
            ListsTableHelper.createTable(db);
            createLinkListsTable(db);
            ListsFollowingTableHelper.createTable(db);
            HashtagsTableHelper.createTable(db);
            MentionsTableHelper.createTable(db);
            PositionsTableHelper.createTable(db);
            BookmarksTableHelper.createTable(db);
        }

        private void createMessagesTable(final SQLiteDatabase db)
        {
            // READED has no default value. Rows inserted before the column existed therefore hold
            // NULL, which fetchFullMessage and fetchMessageList treat as read and the unread count
            // skips.
            final String DATABASE_CREATE = 
            		"create table " + TABLE_MESSAGES + "(" +
            		MessageColumns._ID + " integer primary key, " +
            		MessageColumns.CREATED_AT + " integer, " +
            		MessageColumns.TEXT + " text, " +
            		MessageColumns.SENDER_ID + " integer not null, " +
            		MessageColumns.RECIPIENT_ID + " integer not null, " +
                    MessageColumns.ENTITIES + " blob, " +
                    MessageColumns.READED + " integer );";
            
            db.execSQL(DATABASE_CREATE);
        }
        
        private void createTweetsTable(final SQLiteDatabase db)
        {
            // _id is the status id itself, not an autoincrement value, so createTweet supplies it
            // and a second insert of the same id fails on the primary key. LAT and LON are text
            // columns, so the coordinate strings come back exactly as they were stored.
            final String DATABASE_CREATE = 
            		"create table " + TABLE_TWEETS + "(" +
            		TweetColumns._ID + " integer primary key, " +
            		TweetColumns.CREATED_AT + " integer, " +
            		TweetColumns.TEXT + " text, " +
            		TweetColumns.SOURCE + " text, " +
            		TweetColumns.USER_ID + " integer not null, " +
            		TweetColumns.RETWEETED_STATUS_ID + " integer, " +
            		TweetColumns.IN_REPLY_TO_STATUS_ID + " integer, " +
            		TweetColumns.IN_REPLY_TO_USER_ID + " integer, " +
            		TweetColumns.IN_REPLY_TO_SCREEN_NAME + " integer, " +
            		TweetColumns.LAT + " text, " +
            		TweetColumns.LON + " text, " +
            		TweetColumns.TEXT_LOWER + " text, " +
                    TweetColumns.RETWEET_COUNT + " integer, " +
                    TweetColumns.ENTITIES + " blob, " +
                    TweetColumns.PLACE_ID + " text, " +
                    TweetColumns.PLACE_FULL_NAME + " text " +
            		");";
            
            db.execSQL(DATABASE_CREATE);
        }

		private void createUsersTable(final SQLiteDatabase db)
        {
            // _id is the user id. NAME and SCREEN_NAME are NOT NULL, so createUser inserts no row
            // for a user that lacks either one. The two entity columns hold blobs produced by
            // serializeEntities.
            final String DATABASE_CREATE = 
            		"create table " + TABLE_USERS + "(" +
            		UserColumns._ID + " integer primary key, " +
            		UserColumns.NAME + " text not null, " +
            		UserColumns.SCREEN_NAME + " text not null, " +
            		UserColumns.LOCATION + " text, " +
            		UserColumns.DESCRIPTION + " text, " +
            		UserColumns.PROFILE_IMAGE_URL + " text, " +
            		UserColumns.URL + " text, " +
            		UserColumns.PROTECTED + " integer, " +
            		UserColumns.FOLLOWERS_COUNT + " integer, " +
            		UserColumns.FRIENDS_COUNT + " integer, " +
            		UserColumns.FAVORITES_COUNT + " integer, " +
            		UserColumns.STATUSES_COUNT + " integer, " +
            		UserColumns.GEO_ENABLED + " integer, " +
            		UserColumns.LISTED_COUNT + " integer, " +
            		UserColumns.VERIFIED + " integer, " +
            		UserColumns.CREATED_AT + " integer, " +
            		UserColumns.BANNER_URL + " text, " +
            		UserColumns.URL_ENTITIES + " blob, " +
                    UserColumns.DESCRIPTION_ENTITIES + " blob " +
            		");";
            
            db.execSQL(DATABASE_CREATE);
        }
        
		private void createFollowersTable(final SQLiteDatabase db)
        {
            // Holds one row per follower and following pair. No constraint keeps pairs unique;
            // createFollowing gets that by checking isFollowing first.
            final String DATABASE_CREATE = 
            		"create table " + TABLE_FOLLOWERS + "(" +
            		FollowersColumns._ID + " integer primary key, " +
            		FollowersColumns.FOLLOWER_ID + " integer not null, " +
            		FollowersColumns.FOLLOWING_ID + " integer " +
            		");";
            
            db.execSQL(DATABASE_CREATE);
        }

		private void createTimelinesTable(final SQLiteDatabase db)
        {
            // Each row places one tweet id in one timeline. The timeline key is timeline_type plus
            // whichever of account, list, user or search id getChunkSqlString selects. GAP is 0
            // for a real entry and 1 for a marker row that shares a tweet id and flags a break in
            // the stored sequence at that id.
            final String DATABASE_CREATE = 
            		"create table " + TABLE_TIMELINES + "(" +
            		TimelineColumns._ID + " integer primary key, " +
            		TimelineColumns.TWEET_ID + " integer not null, " +
            		TimelineColumns.GAP + " integer not null default 0, " +
            		TimelineColumns.ACCOUNT_ID + " integer, " +
            		TimelineColumns.TIMELINE_TYPE + " integer, " +
            		TimelineColumns.LIST_ID + " integer, " +
            		TimelineColumns.USER_ID + " integer, " +
            		TimelineColumns.SEARCH_ID + " integer " +
            		");";
            
            db.execSQL(DATABASE_CREATE);
        }

		private void createFavoritesTable(final SQLiteDatabase db)
        {
            // No unique constraint exists here, so createOrUpdateTweet calls isFavorite before
            // createFavorite to avoid duplicate rows.
            final String DATABASE_CREATE = 
            		"create table " + TABLE_FAVORITES + "(" +
            		FavoriteColumns._ID + " integer primary key, " +
            		FavoriteColumns.TWEET_ID + " integer not null, " +
            		FavoriteColumns.ACCOUNT_ID + " integer " +
            		");";
            
            db.execSQL(DATABASE_CREATE);
        }

		private void createRetweetsTable(final SQLiteDatabase db)
        {
            // The UNIQUE pair makes a duplicate insert fail, in addition to the isRetweeted check
            // in createRetweet. update also calls this method for step 24, when the table is first
            // added to existing databases.
            final String DATABASE_CREATE = 
            		"create table " + TABLE_RETWEETS + "(" +
            		RetweetsColumns._ID + " integer primary key, " +
            		RetweetsColumns.TWEET_ID + " integer not null, " +
            		RetweetsColumns.ACCOUNT_ID + " integer, " +
            		"UNIQUE (" + RetweetsColumns.TWEET_ID + ", " + RetweetsColumns.ACCOUNT_ID + ") " +
            		");";
            
            db.execSQL(DATABASE_CREATE);
        }

		private void createLinkListsTable(final SQLiteDatabase db)
        {
            // Links a list id to an owner key and a list type. fetchLists reads lists through
            // these rows, ordered by their _id, which is insertion order.
            final String DATABASE_CREATE = 
            		"create table " + TABLE_LINK_LISTS + "(" +
            		LinkListsColumns._ID + " integer primary key, " +
            		LinkListsColumns.LIST_ID + " integer not null, " +
            		LinkListsColumns.ACCOUNT_ID + " integer not null, " +
            		LinkListsColumns.LIST_TYPE + " integer not null " +
            		");";
            
            db.execSQL(DATABASE_CREATE);
        }

        private void createTimelinesTweetIdIndex(final SQLiteDatabase db)
        {
        	// Backs the timeline-to-tweet join and the tweet_id lookups that cleanTweets makes
        	// against timelines.
        	final String sql = "create index " + INDEX_TIMELINES_TWEET_ID + " on " + TABLE_TIMELINES + "(" + TimelineColumns.TWEET_ID + ");";
        	db.execSQL(sql);
        }
        
        private void createTweetsRetweetedStatusIdIndex(final SQLiteDatabase db)
        {
        	final String sql = "create index " + INDEX_TWEETS_RETWEETED_STATUS_ID + " on " + TABLE_TWEETS + "(" + TweetColumns.RETWEETED_STATUS_ID + ");";
        	db.execSQL(sql);
        }

        @Override
        public void onUpgrade(final SQLiteDatabase db, int oldVersion, final int newVersion)
        {
            Log.i(TAG, "Upgrading database from version " + oldVersion + " to " + newVersion);
            while(oldVersion < newVersion)
            {
            	try
            	{
            		update(db, oldVersion);
            		++oldVersion;
            	}
            	catch (SQLiteException ex)
                {
            		// recreateAll ends by calling onCreate, so the remaining steps must not run
            		// against the rebuilt schema; the break after this call ensures that.
            		recreateAll(db);
            		Helper.reportError(ex, null);
            		ex.printStackTrace();
            		break;
                }
            }
        }

        private void update(final SQLiteDatabase db, final int oldVersion)
        {
        	// Each branch moves the schema from oldVersion to oldVersion + 1. Branches exist only
        	// for 13 through 26, so steps from any lower version execute no SQL. A column added
        	// here but not in the matching create method, or the reverse, leaves new and upgraded
        	// installs with different tables.
        	if(oldVersion == 13)
        	{
        		db.execSQL("ALTER TABLE " + TABLE_USERS + " ADD " + UserColumns.VERIFIED + " integer");
        	}
        	if(oldVersion == 14)
        	{
        		db.execSQL("ALTER TABLE " + TABLE_USERS + " ADD " + UserColumns.CREATED_AT + " integer");
        	}
        	if(oldVersion == 15)
        	{
        		HashtagsTableHelper.createTable(db);
        	}
        	if(oldVersion == 16)
        	{
        		MentionsTableHelper.createTable(db);
        	}
        	if(oldVersion == 17)
        	{
        		PositionsTableHelper.createTable(db);
        	}
        	if(oldVersion == 18)
        	{
        		db.execSQL("ALTER TABLE " + TABLE_TWEETS + " ADD " + TweetColumns.RETWEET_COUNT + " integer");
        	}
        	if(oldVersion == 19)
        	{
        		db.execSQL("ALTER TABLE " + TABLE_TWEETS + " ADD " + TweetColumns.ENTITIES + " blob");
        	}
        	if(oldVersion == 20)
        	{
        		db.execSQL("ALTER TABLE " + TABLE_MESSAGES + " ADD " + MessageColumns.ENTITIES + " blob");
        	}
        	if(oldVersion == 21)
        	{
        		db.execSQL("ALTER TABLE " + TABLE_USERS + " ADD " + UserColumns.BANNER_URL + " text");
        	}
        	if(oldVersion == 22)
        	{
        		// This step runs two ALTERs. If the second one throws, the first column already
        		// exists, and onUpgrade falls back to recreateAll.
        		db.execSQL("ALTER TABLE " + TABLE_USERS + " ADD " + UserColumns.URL_ENTITIES + " blob");
                db.execSQL("ALTER TABLE " + TABLE_USERS + " ADD " + UserColumns.DESCRIPTION_ENTITIES + " blob");
        	}
        	if(oldVersion == 23)
        	{
        		BookmarksTableHelper.createTable(db);
        	}
        	if(oldVersion == 24)
        	{
        		createRetweetsTable(db);
        	}
        	if(oldVersion == 25)
        	{
        		db.execSQL("ALTER TABLE " + TABLE_MESSAGES + " ADD " + MessageColumns.READED + " integer");
        	}
            if(oldVersion == 26)
            {
                db.execSQL("ALTER TABLE " + TABLE_TWEETS + " ADD " + TweetColumns.PLACE_ID + " text" );
                db.execSQL("ALTER TABLE " + TABLE_TWEETS + " ADD " + TweetColumns.PLACE_FULL_NAME + " text" );
            }
        }
        
        private void recreateAll(final SQLiteDatabase db)
        {
        	// Every drop uses IF EXISTS, so the method works whichever step the failed upgrade
        	// reached. The onCreate call at the end then builds the current schema.
        	db.execSQL("DROP TABLE IF EXISTS " + TABLE_TWEETS);
        	db.execSQL("DROP INDEX IF EXISTS " + INDEX_TWEETS_RETWEETED_STATUS_ID);
        	db.execSQL("DROP TABLE IF EXISTS " + TABLE_USERS);
        	db.execSQL("DROP TABLE IF EXISTS " + TABLE_FOLLOWERS);
        	db.execSQL("DROP TABLE IF EXISTS " + TABLE_FAVORITES);
        	db.execSQL("DROP TABLE IF EXISTS " + TABLE_RETWEETS);
        	db.execSQL("DROP TABLE IF EXISTS " + TABLE_TIMELINES);
        	db.execSQL("DROP INDEX IF EXISTS " + INDEX_TIMELINES_TWEET_ID);
        	db.execSQL("DROP TABLE IF EXISTS " + TABLE_MESSAGES);
        	ListsTableHelper.dropTable(db);
        	db.execSQL("DROP TABLE IF EXISTS " + TABLE_LINK_LISTS);
            ListsFollowingTableHelper.dropTable(db);
            HashtagsTableHelper.dropTable(db);
            MentionsTableHelper.dropTable(db);
            PositionsTableHelper.dropTable(db);
            BookmarksTableHelper.dropTable(db);
        	onCreate(db);
        }
    }

    private static SQLiteDatabase getDb()
    {
    	// Every public method goes through here. getWritableDatabase opens the file on first use,
    	// running onCreate or onUpgrade at that point, and returns the same open database on later
    	// calls.
    	return openHelper.getWritableDatabase();
    }
    
	public static void createOrUpdateTweets(ArrayList<TwitStatus> tweets, boolean with_gap, long account_id, long timeline_type, long list_id, long user_id, long search_id)
	{
		long t1 = System.currentTimeMillis();
		
		SQLiteDatabase mDb = getDb();
		
		mDb.beginTransaction();
		try
		{			
			for (int i = 0; i < tweets.size(); ++i)
			{
				final Object o = tweets.get(i);
				if (o == null)
					continue;					
		
				final TwitStatus t = (TwitStatus)o;
				
				// createOrUpdateTweet opens its own transaction, which on Android nests inside
				// this one. Nothing commits until the outer setTransactionSuccessful and
				// endTransaction calls below.
				createOrUpdateTweet(t, account_id, false);
				if(t.retweeted_status != null)
				{
					// Passing true stores the original without touching this account's favorite or
					// retweet rows, which the outer call derives from the outer tweet.
					createOrUpdateTweet(t.retweeted_status, account_id, true);
				}
				// Timeline rows are inserted without looking for an existing one, so saving the
				// same tweet twice into one timeline leaves two entries.
				putToTimeline(t.id, 0L, account_id, timeline_type, list_id, user_id, search_id);
			}
			
			if(with_gap)
			{
				// with_gap adds a second row with GAP 1 for the last tweet in the list. The list
				// must then be non-empty and end with a non-null status, because get(size - 1) is
				// read and its id dereferenced.
				TwitStatus last_tweet = tweets.get(tweets.size() - 1);
				putToTimeline(last_tweet.id, 1L, account_id, timeline_type, list_id, user_id, search_id);
			}
			
		    mDb.setTransactionSuccessful();		
		}
		finally
		{
			mDb.endTransaction();
		}
		
		long t2 = System.currentTimeMillis();
		Log.i(TAG, "createOrUpdateTweets=" + (t2 - t1));
	}
	
	public static void createOrUpdateTweet(final TwitStatus t, long account_id, boolean is_retweeted_status)
	{
		SQLiteDatabase db = getDb();
		
		db.beginTransaction();
		try
		{
			final long tweet_id = t.id;
			if(!tweetExists(tweet_id))
			{
				createTweet(t);
			}
			
			if(!is_retweeted_status)
			{
				// Favorites mirror the flag. false removes any row, and true adds one only when
				// isFavorite finds none, which keeps at most one row per tweet and account.
				if(!t.favorited)
				{
					deleteFromFavorites(tweet_id, account_id);
				}
				else
				{
					final boolean is_favorite = isFavorite(tweet_id, account_id);
					if(!is_favorite)
					{
						createFavorite(tweet_id, account_id);
					}
				}
			}
			
			if(!is_retweeted_status)
      		{
				// For a retweet, both the flag and the row key come from the original. Example:
				// status 200 retweeting 100 with retweeted true stores the pair (100, account).
				// fetchTweets later reads that pair for status 200 through the rt2 join on
				// retweeted_status_id.
				final TwitStatus tweet = (t.retweeted_status != null) ? t.retweeted_status : t;
      			final long id = tweet.id;
      			if(!tweet.retweeted)
      			{
      				deleteFromRetweets(id, account_id);
      			}
      			else
      			{
      				createRetweet(id, account_id);
      			}
      		}
			
			// This also runs for originals, so both authors get stored. createOrUpdateUser ignores
			// a null user and a user with id 0.
			createOrUpdateUser(account_id, t.user);
			
			db.setTransactionSuccessful();
		}
		finally
		{
			db.endTransaction();
		}
	}
	
	public static int updateTweet(final TwitStatus t)
	{
		final ContentValues args = new ContentValues();
        args.put(TweetColumns.RETWEET_COUNT, t.retweet_count);
		final SQLiteDatabase mDb = getDb(); 
		return mDb.update(TABLE_TWEETS, args, TweetColumns._ID + "=?", new String[]{String.valueOf(t.id)});
	}
	
	private static String[] toArg(long arg)
	{
		String[] args = new String[1];
		args[0] = Long.toString(arg);
		return args;
	}
	
	public static boolean tweetExists(final long id)
	{
		final SQLiteDatabase mDb = getDb(); 
		final Cursor mCursor = mDb.query(true, TABLE_TWEETS, 
                new String[] {TweetColumns._ID},
                TweetColumns._ID + "=?",
                toArg(id),
                null, null, null, null);
		if (mCursor != null) 
		{
            boolean exist = (mCursor.getCount() != 0) ? true : false;
            mCursor.close();
            return exist;  
        }
		return false;
	}
	
	public static long createTweet(final TwitStatus t) 
	{
        ContentValues args = new ContentValues();
        args.put(TweetColumns._ID, t.id);
        args.put(TweetColumns.IN_REPLY_TO_STATUS_ID, t.in_reply_to_status_id);
        args.put(TweetColumns.IN_REPLY_TO_USER_ID, t.in_reply_to_user_id);
        args.put(TweetColumns.IN_REPLY_TO_SCREEN_NAME, t.in_reply_to_screen_name);
        args.put(TweetColumns.CREATED_AT, t.created_at);
        args.put(TweetColumns.RETWEET_COUNT, t.retweet_count);
        args.put(TweetColumns.TEXT, t.text);
        args.put(TweetColumns.SOURCE, t.source);
        if(t.user != null)
        {
        	args.put(TweetColumns.USER_ID, t.user.id);
        }
        if(t.retweeted_status != null)
        {
        	args.put(TweetColumns.RETWEETED_STATUS_ID, t.retweeted_status.id);
        }
        // The value at index 0 of the coordinate list goes to LON and index 1 goes to LAT, and
        // getTweetsListByCursor rebuilds the list in that same order. A list with fewer than two
        // values leaves both columns NULL.
        if(t.coordinates != null && t.coordinates.coordinates != null && t.coordinates.coordinates.size() > 1)
        {
        	args.put(TweetColumns.LON, t.coordinates.coordinates.get(0));
        	args.put(TweetColumns.LAT, t.coordinates.coordinates.get(1));
        }
        // serializeEntities writes a blob even for null entities, so this column is NULL only when
        // serialization throws.
        args.put(TweetColumns.ENTITIES, serializeEntities(t.entities));
        // A place is stored only when both its id and its full name are present. This matches the
        // read side, which rebuilds a place only when both columns are non-null.
        if(t.place != null && t.place.id != null && t.place.full_name != null)
        {
            args.put(TweetColumns.PLACE_ID, t.place.id);
            args.put(TweetColumns.PLACE_FULL_NAME, t.place.full_name);
        }
        
        final SQLiteDatabase mDb = getDb(); 
        return mDb.insert(TABLE_TWEETS, null, args);
    }
	
	public static Cursor fetchTweets(long account_id, long timeline_type, long list_id, long user_id, long search_id) 
	{
		final String chunk_sql = getChunkSqlString(account_id, timeline_type, list_id, user_id, search_id);
		// getTweetsListByCursor looks columns up by these aliases, so renaming an alias means
		// changing the matching getColumnIndex call. Sorting by tweet id descending and then by
		// gap puts a gap row directly after the real entry that has the same id.
		final String sql = "select t." + TweetColumns._ID + " as _id, t." + TweetColumns.TEXT + " as text, t." + TweetColumns.CREATED_AT + " as created_at, " +
				"t." + TweetColumns.SOURCE + " as source, t." + TweetColumns.IN_REPLY_TO_USER_ID + " as in_reply_to_user_id, t." +
				TweetColumns.IN_REPLY_TO_STATUS_ID + " as in_reply_to_status_id, t." + TweetColumns.IN_REPLY_TO_SCREEN_NAME + " as in_reply_to_screen_name, " +
				"t." + TweetColumns.LAT + " as lat, t." + TweetColumns.LON + " as lon, " +
                "t." + TweetColumns.RETWEET_COUNT + " as retweet_count, t." + TweetColumns.ENTITIES + " as entities, " +
                "t." + TweetColumns.PLACE_ID + " as place_id, t." + TweetColumns.PLACE_FULL_NAME + " as place_full_name, " +
                "u." + UserColumns._ID + " as user_id, u." + UserColumns.NAME + " as name, " +
                "u." + UserColumns.SCREEN_NAME + " as screen_name, u." + UserColumns.PROFILE_IMAGE_URL + " as profile_image_url, u." + UserColumns.PROTECTED + " as protected, " +
				"f." + FavoriteColumns._ID + " as favorite, " +
				"rt." + RetweetsColumns._ID + " as retweeted, " +
				"rt2." + RetweetsColumns._ID + " as retweeted2, " +
				"t2." + TweetColumns._ID + " as retweeted_id, " +
				"t2." + TweetColumns.TEXT + " as retweeted_text, " +
				"u2." + UserColumns.PROFILE_IMAGE_URL + " as retweeted_profile_image_url, u2." + UserColumns._ID + " as retweeter_id, u2." + UserColumns.NAME + " as retweeted_name, " +
				"u2." + UserColumns.SCREEN_NAME + " as retweeted_screen_name, t2." + TweetColumns.ENTITIES + " as retweeted_entities, " +
				"t2." + TweetColumns.IN_REPLY_TO_STATUS_ID + " as retweeted_in_reply_to_status_id, " +
				"t2." + TweetColumns.LAT + " as retweeted_lat, t2." + TweetColumns.LON + " as retweeted_lon, " +
                "t2." + TweetColumns.PLACE_ID + " as retweeted_place_id, t2." + TweetColumns.PLACE_FULL_NAME + " as retweeted_place_full_name, " +
				"tl." + TimelineColumns.GAP + " as gap " +
				"from " + TABLE_TIMELINES + " as tl " +
				"join " + TABLE_TWEETS + " as t on tl." + TimelineColumns.TWEET_ID + "=t." + TweetColumns._ID + " " +
				"join " + TABLE_USERS + " as u on t." + TweetColumns.USER_ID + "=u." + UserColumns._ID + " " +
				"left join " + TABLE_FAVORITES + " as f on t." + TweetColumns._ID + "=f." + FavoriteColumns.TWEET_ID + " AND f." + FavoriteColumns.ACCOUNT_ID + "=" + account_id + " " +
				"left join " + TABLE_RETWEETS + " as rt on t." + TweetColumns._ID + "=rt." + RetweetsColumns.TWEET_ID + " AND rt." + RetweetsColumns.ACCOUNT_ID + "=" + account_id + " " +
				"left join " + TABLE_RETWEETS + " as rt2 on t." + TweetColumns.RETWEETED_STATUS_ID + "=rt2." + RetweetsColumns.TWEET_ID + " AND rt2." + RetweetsColumns.ACCOUNT_ID + "=" + account_id + " " +
				"left join " + TABLE_TWEETS + " as t2 on t." + TweetColumns.RETWEETED_STATUS_ID + "=t2." + TweetColumns._ID + " " + 
				"left join " + TABLE_USERS + " as u2 on t2." + TweetColumns.USER_ID + "=u2." + UserColumns._ID + " " +
				"where " + chunk_sql + " " +
				"order by tl." + TimelineColumns.TWEET_ID + " desc, tl." + TimelineColumns.GAP;
		final SQLiteDatabase mDb = getDb(); 
        return mDb.rawQuery(sql, null);
	}

	public static Cursor fetchTweetCursor(long account_id, long tweet_id) 
	{

		final String sql = "select t." + TweetColumns._ID + " as _id, t." + TweetColumns.TEXT + " as text, t." + TweetColumns.CREATED_AT + " as created_at, " +
				"t." + TweetColumns.SOURCE + " as source, t." + TweetColumns.IN_REPLY_TO_USER_ID + " as in_reply_to_user_id, t." +
				TweetColumns.IN_REPLY_TO_STATUS_ID + " as in_reply_to_status_id, t." + TweetColumns.IN_REPLY_TO_SCREEN_NAME + " as in_reply_to_screen_name, " +
				"t." + TweetColumns.LAT + " as lat, t." + TweetColumns.LON + " as lon, " +
                "t." + TweetColumns.ENTITIES + " as entities, " +
                "t." + TweetColumns.PLACE_ID + " as place_id, t." + TweetColumns.PLACE_FULL_NAME + " as place_full_name, " +
                "u." + UserColumns._ID + " as user_id, u." + UserColumns.NAME + " as name, " +
                "u." + UserColumns.SCREEN_NAME + " as screen_name, u." + UserColumns.PROFILE_IMAGE_URL + " as profile_image_url, u." + UserColumns.PROTECTED + " as protected, " +
				"f." + FavoriteColumns._ID + " as favorite, " +
				"rt." + RetweetsColumns._ID + " as retweeted, " +
				"rt2." + RetweetsColumns._ID + " as retweeted2, " +
				"t2." + TweetColumns._ID + " as retweeted_id, " +
				"t2." + TweetColumns.TEXT + " as retweeted_text, " +
				"u2." + UserColumns.PROFILE_IMAGE_URL + " as retweeted_profile_image_url, u2." + UserColumns._ID + " as retweeter_id, u2." + UserColumns.NAME + " as retweeted_name, " +
				"u2." + UserColumns.SCREEN_NAME + " as retweeted_screen_name, t2." + TweetColumns.ENTITIES + " as retweeted_entities, " +
				"t2." + TweetColumns.IN_REPLY_TO_STATUS_ID + " as retweeted_in_reply_to_status_id, " +
				"t2." + TweetColumns.LAT + " as retweeted_lat, t2." + TweetColumns.LON + " as retweeted_lon, " +
                "t2." + TweetColumns.PLACE_ID + " as retweeted_place_id, t2." + TweetColumns.PLACE_FULL_NAME + " as retweeted_place_full_name " +
				"from " + TABLE_TWEETS + " as t " +
				"join " + TABLE_USERS + " as u on t." + TweetColumns.USER_ID + "=u." + UserColumns._ID + " " +
				"left join " + TABLE_FAVORITES + " as f on t." + TweetColumns._ID + "=f." + FavoriteColumns.TWEET_ID + " AND f." + FavoriteColumns.ACCOUNT_ID + "=" + account_id + " " +
				"left join " + TABLE_RETWEETS + " as rt on t." + TweetColumns._ID + "=rt." + RetweetsColumns.TWEET_ID + " AND rt." + RetweetsColumns.ACCOUNT_ID + "=" + account_id + " " +
				"left join " + TABLE_RETWEETS + " as rt2 on t." + TweetColumns.RETWEETED_STATUS_ID + "=rt2." + RetweetsColumns.TWEET_ID + " AND rt2." + RetweetsColumns.ACCOUNT_ID + "=" + account_id + " " +
				"left join " + TABLE_TWEETS + " as t2 on t." + TweetColumns.RETWEETED_STATUS_ID + "=t2." + TweetColumns._ID + " " + 
				"left join " + TABLE_USERS + " as u2 on t2." + TweetColumns.USER_ID + "=u2." + UserColumns._ID + " " +
			    "where t." + TweetColumns._ID + "=" + tweet_id;
		
		final SQLiteDatabase mDb = getDb(); 
        return mDb.rawQuery(sql, null);
	}

	public static TwitStatus fetchTweet(final long account_id, final long tweet_id) 
	{
		final Cursor cursor = fetchTweetCursor(account_id, tweet_id);
		ArrayList<TwitStatus> res = getTweetsListByCursor(cursor);
		return (res.size() == 0) ? null : res.get(0);
	}
	
	public static ArrayList<TwitStatus> fetchTweetList(final long account_id, final long timeline_type, final long list_id, final long user_id, final long search_id) 
	{
		final Cursor cursor = fetchTweets(account_id, timeline_type, list_id, user_id, search_id);
		final ArrayList<TwitStatus> res = getTweetsListByCursor(cursor); 
		return res;
	}
	
	public static void cleanTimeline(final long account_id, final long timeline_type, final long list_id, final long user_id, final long search_id, long stored_top_tweet_id, long stored_bottom_tweet_id)
	{
		long start = System.currentTimeMillis();
		
        // The chunk clause is written for the alias tl. Stripping that prefix lets the same clause
        // run against the bare table in both the select and the delete.
        final String chunk_sql = getChunkSqlString(account_id, timeline_type, list_id, user_id, search_id).replace("tl.", "");
		final String sql = "select " + TimelineColumns.TWEET_ID + " from " + TABLE_TIMELINES + " where " + chunk_sql + " order by " + TimelineColumns.TWEET_ID + " desc limit 1 offset " + maxTweetCount;
		final SQLiteDatabase mDb = getDb(); 
        final Cursor cursor = mDb.rawQuery(sql, null);
        // A row comes back only when the timeline holds more than maxTweetCount rows, so smaller
        // timelines skip the trim entirely.
        if (cursor != null && cursor.getCount() != 0)
        {
        	cursor.moveToFirst();
        	final long id = cursor.getLong(0);
    		cursor.close();

    		String delete_sql = chunk_sql + " AND " + TimelineColumns.TIMELINE_TYPE + "=" + timeline_type + " AND " + TimelineColumns.TWEET_ID + "<=" + id;
    		
        	if(stored_top_tweet_id > 0 && stored_bottom_tweet_id > 0)
        	{
        		// Example: with top 500 and bottom 400, rows with ids from 400 to 500 survive even
        		// below the cutoff, because only ids above 500 or below 400 match the delete.
        		delete_sql += " AND (" + TimelineColumns.TWEET_ID + ">" + stored_top_tweet_id + " OR " + TimelineColumns.TWEET_ID + "<" + stored_bottom_tweet_id + ")";
        	}
        	int deleted_count = mDb.delete(TABLE_TIMELINES, delete_sql, null); 
        	
        	// The delete removes entries between the cutoff and the kept window, so the gap row at
        	// the cutoff id marks the break between them.
        	if(stored_top_tweet_id != 0 && id > stored_top_tweet_id)
        	{
        		putToTimeline(id, 1L, account_id, timeline_type, list_id, user_id, search_id);
        	}
        	
        	long end = System.currentTimeMillis();
    		Log.i(TAG, "timeline clean time=" + (end - start) + " deleted_count=" + deleted_count);
        }
        else if (cursor != null)
        {
        	cursor.close();
        }
	}
	
	public static void cleanTimelines()
	{
		long start1 = System.currentTimeMillis();
		
		final String sql = "SELECT " + 
				TimelineColumns.ACCOUNT_ID + ", " + 
				TimelineColumns.TIMELINE_TYPE + ", " +
				TimelineColumns.LIST_ID + ", " +
				TimelineColumns.USER_ID + ", " +
				TimelineColumns.SEARCH_ID + ", " +
				"count(" + TimelineColumns._ID + ") as x " + 
		        "FROM " + TABLE_TIMELINES + " group by " +
				TimelineColumns.ACCOUNT_ID + ", " + 
				TimelineColumns.TIMELINE_TYPE + ", " +
				TimelineColumns.LIST_ID + ", " +
				TimelineColumns.USER_ID + ", " +
				TimelineColumns.SEARCH_ID +
				" having x>" + maxTweetCount;
		final SQLiteDatabase mDb = getDb(); 
        final Cursor cursor = mDb.rawQuery(sql, null);
        if (cursor != null)
        {
        	while(cursor.moveToNext())
        	{
        		final long account_id = cursor.getLong(0);
        		final long timeline_type = cursor.getLong(1);
        		final long list_id = cursor.getLong(2);
        		final long user_id = cursor.getLong(3);
        		final long search_id = cursor.getLong(4);
        		long stored_top_tweet_id = 0L;
        		long stored_bottom_tweet_id = 0L;
        		
        		try
        		{
        			if(timeline_type == TimelineType.TIMELINE.toLong())
        			{
        				final PositionsData data = getPositions(account_id, "main_timeline");
        				if(data.topTweetId != 0)
        				{
        					stored_top_tweet_id = data.topTweetId;
        				}
        				if(data.bottomTweetId != 0)
        				{
        					stored_bottom_tweet_id = data.bottomTweetId;
        				}
        			}
        		}
            	catch (final Throwable t)
                {
                    t.printStackTrace();
                    Helper.reportError(t, null);
                }
        		
        		cleanTimeline(account_id, timeline_type, list_id, user_id, search_id, stored_top_tweet_id, stored_bottom_tweet_id);
        	}
        	cursor.close();
        	
        	long end1 = System.currentTimeMillis();
    		Log.i(TAG, "timelines clean time=" + (end1 - start1));
        }
        
	}
	
	public static void cleanTweets()
	{
		long start1 = System.currentTimeMillis();
		
		final String sql = "DELETE FROM " + TABLE_TWEETS + " where " + TweetColumns._ID + " in (" +
				"SELECT tw." + TweetColumns._ID + " FROM " + TABLE_TWEETS + " as tw LEFT JOIN " + TABLE_TIMELINES + " as tl on tl." +
				TimelineColumns.TWEET_ID + "=tw." + TweetColumns._ID + " LEFT JOIN " + TABLE_TWEETS + " as tw2 on tw2." +
				TweetColumns.RETWEETED_STATUS_ID + "=tw." + TweetColumns._ID + " WHERE tl." + TimelineColumns._ID +
				" is null AND tw2." + TweetColumns._ID + " is null)";
				
		final SQLiteDatabase mDb = getDb(); 
        mDb.execSQL(sql);
        
    	long end1 = System.currentTimeMillis();
		Log.i(TAG, "cleanTweets time=" + (end1 - start1));
	}
	
	private static ArrayList<TwitStatus> getTweetsListByCursor(final Cursor cursor)
	{
		final ArrayList<TwitStatus> res = new ArrayList<TwitStatus>();
		if (cursor == null) 
			return res;
		
		int id_index = cursor.getColumnIndex(TweetColumns._ID);
		int text_index = cursor.getColumnIndex(TweetColumns.TEXT);
		int created_index = cursor.getColumnIndex(TweetColumns.CREATED_AT);
		int source_index = cursor.getColumnIndex(TweetColumns.SOURCE);
		int favorite_index = cursor.getColumnIndex("favorite");
		int retweeted_index = cursor.getColumnIndex("retweeted");
		int in_reply_to_status_id_index = cursor.getColumnIndex(TweetColumns.IN_REPLY_TO_STATUS_ID);
		int in_reply_to_user_id_index = cursor.getColumnIndex(TweetColumns.IN_REPLY_TO_USER_ID);
		int in_reply_to_screen_name_index = cursor.getColumnIndex(TweetColumns.IN_REPLY_TO_SCREEN_NAME);
		// getColumnIndex returns -1 for a column the query lacks. gap and retweet_count are
		// missing from fetchTweetCursor, so those two reads are guarded below.
		int gap_index = cursor.getColumnIndex(TimelineColumns.GAP);
		int user_id_index = cursor.getColumnIndex("user_id");
		int name_index = cursor.getColumnIndex(UserColumns.NAME);
		int screen_name_index = cursor.getColumnIndex(UserColumns.SCREEN_NAME);
		int profile_image_url_index = cursor.getColumnIndex(UserColumns.PROFILE_IMAGE_URL);
		int protected_index = cursor.getColumnIndex(UserColumns.PROTECTED);
        int retweet_count_index = cursor.getColumnIndex(TweetColumns.RETWEET_COUNT);
        int entities_index = cursor.getColumnIndex(TweetColumns.ENTITIES);
        int lat_index = cursor.getColumnIndex(TweetColumns.LAT);
        int lon_index = cursor.getColumnIndex(TweetColumns.LON);
        int place_id_index = cursor.getColumnIndex(TweetColumns.PLACE_ID);
        int place_full_name_index = cursor.getColumnIndex(TweetColumns.PLACE_FULL_NAME);

        int retweeted_id_index = cursor.getColumnIndex("retweeted_id");
        int retweeted_text_index = cursor.getColumnIndex("retweeted_text");
        int retweeter_id_index = cursor.getColumnIndex("retweeter_id");
        int retweeted_profile_image_url_index = cursor.getColumnIndex("retweeted_profile_image_url");
        int retweeted_name_index = cursor.getColumnIndex("retweeted_name");
        int retweeted_screen_name_index = cursor.getColumnIndex("retweeted_screen_name");
        int retweeted_entities_index = cursor.getColumnIndex("retweeted_entities");
        int retweeted_in_reply_to_status_id_index = cursor.getColumnIndex("retweeted_in_reply_to_status_id");
        int retweeted_retweeted_index = cursor.getColumnIndex("retweeted2");
        int retweeted_lat_index = cursor.getColumnIndex("retweeted_lat");
        int retweeted_lon_index = cursor.getColumnIndex("retweeted_lon");
        int retweeted_place_id_index = cursor.getColumnIndex("retweeted_place_id");
        int retweeted_place_full_name_index = cursor.getColumnIndex("retweeted_place_full_name");

        // sum and count collect the nanoseconds spent in deserializeEntities across all rows, for
        // the average logged at the end.
        long sum = 0;
        long count = 0;
        
        while (cursor.moveToNext())
        {
            final TwitStatus t = new TwitStatus();
            t.id = cursor.getLong(id_index);
            t.text = cursor.getString(text_index);
            t.created_at = cursor.getLong(created_index);
            t.source = cursor.getString(source_index);
            // favorite and retweeted hold the _id of the left-joined row, so a positive value
            // means this account has a matching favorite or retweet row.
            t.favorited = (cursor.getLong(favorite_index) > 0) ? true : false;
            t.retweeted = (cursor.getLong(retweeted_index) > 0) ? true : false;
            t.in_reply_to_status_id = cursor.getLong(in_reply_to_status_id_index);
            t.in_reply_to_user_id = cursor.getLong(in_reply_to_user_id_index);
            t.in_reply_to_screen_name = cursor.getString(in_reply_to_screen_name_index);
            if(gap_index != -1)
            	t.gap = cursor.getLong(gap_index);
            
            t.user = new TwitUser();
            t.user.id = cursor.getLong(user_id_index);
            t.user.name = cursor.getString(name_index);
            t.user.screen_name = cursor.getString(screen_name_index);
            t.user.profile_image_url = cursor.getString(profile_image_url_index);
            t.user.protected_ = cursor.getLong(protected_index) != 0;

            if(retweet_count_index != -1)
            	t.retweet_count = cursor.getInt(retweet_count_index);
            
            // Coordinates are rebuilt only when both strings are present, longitude first, in the
            // same order createTweet stored them.
            final String lat = cursor.getString(lat_index);
            final String lon = cursor.getString(lon_index);
            if(lat != null && lon != null)
            {
                t.coordinates = new TwitStatus.TwitGeo();
                t.coordinates.coordinates = new ArrayList<String>();
                t.coordinates.coordinates.add(lon);
                t.coordinates.coordinates.add(lat);
            }
            
            final String placeId = cursor.getString(place_id_index);
            final String placeFullName = cursor.getString(place_full_name_index);
            if(placeId != null && placeFullName != null)
            {
                t.place = new GeoPlace();
                t.place.id = placeId;
                t.place.full_name = placeFullName;
            }
            
            // retweeted_id is the original's primary key from the t2 left join. When it reads as
            // 0, the row is treated as a plain tweet.
            final Long retweeted_id = cursor.getLong(retweeted_id_index);
            if(retweeted_id != 0)
            {
                t.retweeted_status = new TwitStatus();
                t.retweeted_status.id = retweeted_id;
                t.retweeted_status.text = cursor.getString(retweeted_text_index);
                t.retweeted_status.user = new TwitUser();
                t.retweeted_status.user.id = cursor.getLong(retweeter_id_index);
                t.retweeted_status.user.profile_image_url = cursor.getString(retweeted_profile_image_url_index);
                t.retweeted_status.user.name = cursor.getString(retweeted_name_index);
                t.retweeted_status.user.screen_name = cursor.getString(retweeted_screen_name_index);
                t.retweeted_status.in_reply_to_status_id = cursor.getLong(retweeted_in_reply_to_status_id_index);
                // retweeted2 comes from the rt2 join keyed on the original's id, which is where
                // createOrUpdateTweet stores the account's retweet row for a retweet.
                t.retweeted_status.retweeted = !cursor.isNull(retweeted_retweeted_index);
                
                final String retweeted_lat = cursor.getString(retweeted_lat_index);
                final String retweeted_lon = cursor.getString(retweeted_lon_index);
                if(retweeted_lat != null && retweeted_lon != null)
                {
                    t.retweeted_status.coordinates = new TwitStatus.TwitGeo();
                    t.retweeted_status.coordinates.coordinates = new ArrayList<String>();
                    t.retweeted_status.coordinates.coordinates.add(retweeted_lon);
                    t.retweeted_status.coordinates.coordinates.add(retweeted_lat);
                }

                final String retweeted_placeId = cursor.getString(retweeted_place_id_index);
                final String retweeted_placeFullName = cursor.getString(retweeted_place_full_name_index);
                if(retweeted_placeId != null && retweeted_placeFullName != null)
                {
                    t.retweeted_status.place = new GeoPlace();
                    t.retweeted_status.place.id = retweeted_placeId;
                    t.retweeted_status.place.full_name = retweeted_placeFullName;
                }
                
                long t1 = System.nanoTime();
                // Entity blobs are decoded with supportMentions set to true, so version 2 blobs
                // yield mentions here.
                t.retweeted_status.entities = deserializeEntities(cursor.getBlob(retweeted_entities_index), true);
                long t2 = System.nanoTime();
                
                sum += (t2 - t1);
                ++count;
            }
            
            long t1 = System.nanoTime();
            t.entities = deserializeEntities(cursor.getBlob(entities_index), true);
            long t2 = System.nanoTime();
            
            sum += (t2 - t1);
            ++count;
            
            try
            {
                res.add(t);
            }
            catch (OutOfMemoryError ex)
            {
                ex.printStackTrace();
                Helper.reportError(ex, null);
                break;
            }
        }
        cursor.close();
        if(count != 0)
        	Log.i(TAG, "Average deserialize=" + (sum / count) + " ns. Sum=" + sum + " ns. Count=" + count);
        return res;
	}


    private static void writeUTF(final DataOutputStream stream, final String value) throws IOException
    {
        stream.writeUTF((value == null) ? "" : value);
    }
    
    private static byte[] serializeEntities(final TwitStatus.TwitEntities te)
	{
		try
		{
            ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
            DataOutputStream stream = new DataOutputStream(byteStream);
            
            // The reader branches on this byte. Any change to the layout needs a new value here
            // and a matching branch in deserializeEntities, or blobs already stored are misread.
            stream.writeByte(4); //data version

            if(te != null && te.urls != null)
            {
                // Each count is written as one byte and read back signed, so a section round-trips
                // only when it holds 0 to 127 items.
                stream.writeByte(te.urls.size());
                for(TwitStatus.TwitUrl url : te.urls)
                {
                    writeUTF(stream, url.url);
                    writeUTF(stream, url.display_url);
                    writeUTF(stream, url.expanded_url);
                    // Missing or malformed indices are written as 0, 0 so that every item has the
                    // same shape. For version 3 and later they read back as a real [0, 0] pair,
                    // not null.
                    if (url.indices != null && url.indices.size() == 2)
                    {
                        stream.writeInt(url.indices.get(0));
                        stream.writeInt(url.indices.get(1));
                    }
                    else
                    {
                        stream.writeInt(0);
                        stream.writeInt(0);
                    }
                }
            }
            else
            {
                stream.writeByte(0);
            }

            if(te != null && te.media != null)
            {

                stream.writeByte(te.media.size());
                for(TwitStatus.TwitMedia media : te.media)
                {
                    writeUTF(stream, media.url);
                    writeUTF(stream, media.display_url);
                    writeUTF(stream, media.expanded_url);
                    writeUTF(stream, media.media_url);
                    writeUTF(stream, media.type);
                    if (media.indices != null && media.indices.size() == 2)
                    {
                        stream.writeInt(media.indices.get(0));
                        stream.writeInt(media.indices.get(1));
                    }
                    else
                    {
                        stream.writeInt(0);
                        stream.writeInt(0);
                    }

                    // The variant count is 0 both when there is no video info and when the variant
                    // list is empty. In either case the reader leaves video_info null.
                    if (media.video_info != null && media.video_info.variants != null && media.video_info.variants.size() != 0)
                    {
                        stream.writeByte(media.video_info.variants.size());

                        for(TwitStatus.VideoVariant variant : media.video_info.variants)
                        {
                            stream.writeInt(variant.bitrate);
                            writeUTF(stream, variant.content_type);
                            writeUTF(stream, variant.url);
                        }
                    }
                    else
                    {
                        stream.writeByte(0);
                    }
                }
            }
            else
            {
                stream.writeByte(0);
            }

            if(te != null && te.user_mentions != null)
            {
                stream.writeByte(te.user_mentions.size());
                for(TwitStatus.TwitMention mention : te.user_mentions)
                {
                    // Unlike the url and media strings, mention screen names and hashtag texts go
                    // straight to stream.writeUTF, so they must be non-null.
                    stream.writeUTF(mention.screen_name);
                    if (mention.indices != null && mention.indices.size() == 2)
                    {
                        stream.writeInt(mention.indices.get(0));
                        stream.writeInt(mention.indices.get(1));
                    }
                    else
                    {
                        stream.writeInt(0);
                        stream.writeInt(0);
                    }
                }
            }
            else
            {
                stream.writeByte(0);
            }
            
            if(te != null && te.hashtags != null)
            {
                stream.writeByte(te.hashtags.size());
                for(TwitStatus.TwitHashtag hashtag : te.hashtags)
                {
                    stream.writeUTF(hashtag.text);
                    if (hashtag.indices != null && hashtag.indices.size() == 2)
                    {
                        stream.writeInt(hashtag.indices.get(0));
                        stream.writeInt(hashtag.indices.get(1));
                    }
                    else
                    {
                        stream.writeInt(0);
                        stream.writeInt(0);
                    }
                }
            }
            else
            {
                stream.writeByte(0);
            }
            stream.flush();
            
            return byteStream.toByteArray();
		}
		catch (IOException ex)
		{
			// writeUTF throws UTFDataFormatException, an IOException, for a string longer than
			// 65535 encoded bytes. That case ends up here, and callers then store NULL.
			ex.printStackTrace();
			Helper.reportError(ex, null);
		}
		
		return null;
	}
	
	public static TwitStatus.TwitEntities deserializeEntities(final byte[] data, boolean supportMentions)
	{
        if(data == null)
        {
            return null;
        }
        
        try
        {
            TwitStatus.TwitEntities entities = new TwitStatus.TwitEntities();
            
            DataInputStream strem = new DataInputStream(new ByteArrayInputStream(data));
            byte version = strem.readByte();
            
            int urls_count = strem.readByte();
            if(urls_count > 0)
            {
                entities.urls = new ArrayList<TwitStatus.TwitUrl>(urls_count);
                for(int i = 0; i < urls_count; ++i)
                {
                    TwitStatus.TwitUrl url = new TwitStatus.TwitUrl();
                    url.url = strem.readUTF();
                    url.display_url = strem.readUTF();
                    url.expanded_url = strem.readUTF();
                    // Indices were added in version 3, so earlier blobs leave them null.
                    if (version >= 3)
                    {
                        url.indices = new ArrayList<Integer>();
                        url.indices.add(strem.readInt());
                        url.indices.add(strem.readInt());
                    }
                    entities.urls.add(url);
                }
            }
            
            int media_count = strem.readByte();
            if(media_count > 0)
            {
                entities.media = new ArrayList<TwitStatus.TwitMedia>(media_count);
                for(int i = 0; i < media_count; ++i)
                {
                    TwitStatus.TwitMedia media = new TwitStatus.TwitMedia();
                    media.url = strem.readUTF();
                    media.display_url = strem.readUTF();
                    media.expanded_url = strem.readUTF();
                    media.media_url = strem.readUTF();
                    media.type = strem.readUTF();
                    if (version >= 3)
                    {
                        media.indices = new ArrayList<Integer>();
                        media.indices.add(strem.readInt());
                        media.indices.add(strem.readInt());
                    }
                    // Version 4 blobs carry a variant count after each media item, and earlier
                    // ones have no such byte. Reading it for an older blob would shift every field
                    // after it.
                    if (version >= 4)
                    {
                        int videoCount = strem.readByte();
                        if(videoCount > 0) {
                            media.video_info = new TwitStatus.TwitMediaVideoInfo();
                            media.video_info.variants = new ArrayList<TwitStatus.VideoVariant>(videoCount);
                            for(int j = 0; j < videoCount; ++j) {
                                TwitStatus.VideoVariant videoVariant = new TwitStatus.VideoVariant();

                                videoVariant.bitrate = strem.readInt();
                                videoVariant.content_type = strem.readUTF();
                                videoVariant.url = strem.readUTF();

                                media.video_info.variants.add(videoVariant);
                            }
                        }
                    }

                    entities.media.add(media);
                }
            }

            // For version 2 the mention section is read only when the caller asks for it. Tweets
            // and messages pass true, and the user entity columns pass false.
            if (version >= 3 || (version == 2 && supportMentions))
            {
                int mentions_count = strem.readByte();
                if(mentions_count > 0)
                {
                    entities.user_mentions = new ArrayList<TwitStatus.TwitMention>(mentions_count);
                    for(int i = 0; i < mentions_count; ++i)
                    {
                        TwitStatus.TwitMention mention = new TwitStatus.TwitMention();
                        mention.screen_name = strem.readUTF();
                        if (version >= 3)
                        {
                            mention.indices = new ArrayList<Integer>();
                            mention.indices.add(strem.readInt());
                            mention.indices.add(strem.readInt());
                        }
                        entities.user_mentions.add(mention);
                    }
                }
            }
            if (version >= 3)
            {
                int hashtags_count = strem.readByte();
                if(hashtags_count > 0)
                {
                    entities.hashtags = new ArrayList<TwitStatus.TwitHashtag>(hashtags_count);
                    for(int i = 0; i < hashtags_count; ++i)
                    {
                        TwitStatus.TwitHashtag hashtag = new TwitStatus.TwitHashtag();
                        hashtag.text = strem.readUTF();
                        if (version >= 3)
                        {
                            hashtag.indices = new ArrayList<Integer>();
                            hashtag.indices.add(strem.readInt());
                            hashtag.indices.add(strem.readInt());
                        }
                        entities.hashtags.add(hashtag);
                    }
                }
            }
            
            return entities;
        }
        catch (IOException ex)
        {
            ex.printStackTrace();
            Helper.reportError(ex, null);
        }

        return null;
    }
    
	
	public static void createOrUpdateUsers(long account_id, final ArrayList<TwitUser> users)
	{
		for(final TwitUser u : users)
		{
			createOrUpdateUser(account_id, u);
		}
	}
	
	public static void createOrUpdateUser(long account_id, final TwitUser u)
	{
		if(u == null || u.id == 0)
			return;
		
		final TwitUser old = fetchUser(u.id);
		if(old == null)
		{
			createUser(account_id, u);
		}
		else
		{
			updateUser(account_id, u);
		}
	}
	
	public static TwitUser fetchUser(long id) throws SQLException 
	{
		TwitUser u = null;
	
		final SQLiteDatabase mDb = getDb(); 
		Cursor mCursor = 
			mDb.query(true, TABLE_USERS, 
                new String[] {UserColumns._ID, UserColumns.NAME, UserColumns.PROFILE_IMAGE_URL, UserColumns.SCREEN_NAME},
                UserColumns._ID + "=?",
                toArg(id),
                null, null, null, null);
		if (mCursor != null) 
		{
            mCursor.moveToFirst();
            final int cnt = mCursor.getCount();
            if(cnt == 0)
            {
                mCursor.close();
            }
            else
            {
            	u = new TwitUser();
                u.id = id;
                u.name = mCursor.getString(mCursor.getColumnIndex(UserColumns.NAME));
                u.profile_image_url = mCursor.getString(mCursor.getColumnIndex(UserColumns.PROFILE_IMAGE_URL));
                u.screen_name = mCursor.getString(mCursor.getColumnIndex(UserColumns.SCREEN_NAME));
                
                mCursor.close();
            }
        }

		return u;
	}
	
	public static TwitUser fetchUser(final long account_id, final String screen_name) throws SQLException 
	{
		return fetchUser(account_id, screen_name, 0);
	}
	
	public static TwitUser fetchUser(final long account_id, final String screen_name, final long user_id) throws SQLException 
	{
		TwitUser u = null;
		final SQLiteDatabase mDb = getDb();
		
		String where = UserColumns.SCREEN_NAME + "=? COLLATE NOCASE";
		String[] where_params = {screen_name};
		if(user_id != 0)
		{
			where = UserColumns._ID + "=?";
			where_params = new String[1];
			where_params[0] = Long.toString(user_id);
		}
				
		Cursor mCursor = 
			mDb.query(true, TABLE_USERS, 
                new String[] {UserColumns._ID, UserColumns.NAME, UserColumns.SCREEN_NAME, 
                		UserColumns.PROFILE_IMAGE_URL, UserColumns.PROTECTED,
                		UserColumns.DESCRIPTION,UserColumns.URL,UserColumns.FAVORITES_COUNT,
                		UserColumns.FOLLOWERS_COUNT,UserColumns.FRIENDS_COUNT,
                		UserColumns.LOCATION,UserColumns.GEO_ENABLED,UserColumns.STATUSES_COUNT,
                		UserColumns.LISTED_COUNT, UserColumns.VERIFIED, UserColumns.CREATED_AT, 
                		UserColumns.BANNER_URL, UserColumns.URL_ENTITIES, UserColumns.DESCRIPTION_ENTITIES},
                where,
                where_params,
                null, null, null, null);
		if (mCursor != null) 
		{
			mCursor.moveToFirst();
            final int cnt = mCursor.getCount();
            if(cnt == 0)
            {
                mCursor.close();
            }
            else
            {
            	u = new TwitUser();
                u.id = mCursor.getLong(mCursor.getColumnIndex(UserColumns._ID));
                u.name = mCursor.getString(mCursor.getColumnIndex(UserColumns.NAME));
                u.screen_name = mCursor.getString(mCursor.getColumnIndex(UserColumns.SCREEN_NAME));
                u.profile_image_url = mCursor.getString(mCursor.getColumnIndex(UserColumns.PROFILE_IMAGE_URL));
                u.description = mCursor.getString(mCursor.getColumnIndex(UserColumns.DESCRIPTION));
                u.url = mCursor.getString(mCursor.getColumnIndex(UserColumns.URL));
                u.protected_ = mCursor.getLong(mCursor.getColumnIndex(UserColumns.PROTECTED)) != 0;
                u.geo_enabled = mCursor.getLong(mCursor.getColumnIndex(UserColumns.GEO_ENABLED)) != 0;
                // isFollowing returns false without querying when account_id is 0.
                u.following = isFollowing(account_id, u.id);
                u.favourites_count = mCursor.getInt(mCursor.getColumnIndex(UserColumns.FAVORITES_COUNT));
                u.statuses_count = mCursor.getInt(mCursor.getColumnIndex(UserColumns.STATUSES_COUNT));
                u.followers_count = mCursor.getInt(mCursor.getColumnIndex(UserColumns.FOLLOWERS_COUNT));
                u.friends_count = mCursor.getInt(mCursor.getColumnIndex(UserColumns.FRIENDS_COUNT));
                u.location = mCursor.getString(mCursor.getColumnIndex(UserColumns.LOCATION));
                u.listed_count = mCursor.getInt(mCursor.getColumnIndex(UserColumns.LISTED_COUNT));
                u.verified = mCursor.getLong(mCursor.getColumnIndex(UserColumns.VERIFIED)) != 0;
                u.created_at = mCursor.getLong(mCursor.getColumnIndex(UserColumns.CREATED_AT));
                u.profile_banner_url = mCursor.getString(mCursor.getColumnIndex(UserColumns.BANNER_URL));
                
                final TwitStatus.TwitEntities url_entities = deserializeEntities(mCursor.getBlob(mCursor.getColumnIndex(UserColumns.URL_ENTITIES)), false);
                final TwitStatus.TwitEntities description_entities = deserializeEntities(mCursor.getBlob(mCursor.getColumnIndex(UserColumns.DESCRIPTION_ENTITIES)), false);
                // entities stays null unless at least one blob decodes, so a user stored without
                // entity columns comes back with no entities object.
                if(url_entities != null || description_entities != null)
                {
                	u.entities = new TwitUser.MultipleTwitEntities();
                	u.entities.url = url_entities;
                	u.entities.description = description_entities;
                }
                
                mCursor.close();
            }
        }
		
		return u;
	}
	
	public static List<TwitUser> fetchUsers(final long account_id, final List<String> screenNames, final boolean emptyMissed) throws SQLException
	{
		final List<TwitUser> result = new ArrayList<TwitUser>();
		if (screenNames.size() == 0)
		{
			return result;
		}
		
		final StringBuilder queryStringBuilder = new StringBuilder();
		queryStringBuilder.append("SELECT * FROM ");
		queryStringBuilder.append(TABLE_USERS);
		queryStringBuilder.append(" WHERE ");
		queryStringBuilder.append(UserColumns.SCREEN_NAME);
		queryStringBuilder.append(" COLLATE NOCASE IN (");
		// Each name appends "?, " and the two deleteCharAt calls then strip the trailing comma and
		// space, so two names give "IN (?, ?)".
		for (int i = 0; i < screenNames.size(); ++i)
		{
			queryStringBuilder.append("?");
			queryStringBuilder.append(", ");
		}
		queryStringBuilder.deleteCharAt(queryStringBuilder.length() - 1);
		queryStringBuilder.deleteCharAt(queryStringBuilder.length() - 1);
		queryStringBuilder.append(")");
		
		final SQLiteDatabase mDb = getDb();
		// The names are bound as arguments, one for each placeholder built above.
		final Cursor mCursor = mDb.rawQuery(queryStringBuilder.toString(), screenNames.toArray(new String[0]));
		if (mCursor != null) 
		{
			while (mCursor.moveToNext())
			{
				TwitUser u = null;
				u = new TwitUser();
                u.id = mCursor.getLong(mCursor.getColumnIndex(UserColumns._ID));
                u.name = mCursor.getString(mCursor.getColumnIndex(UserColumns.NAME));
                u.screen_name = mCursor.getString(mCursor.getColumnIndex(UserColumns.SCREEN_NAME));
                u.profile_image_url = mCursor.getString(mCursor.getColumnIndex(UserColumns.PROFILE_IMAGE_URL));
                u.description = mCursor.getString(mCursor.getColumnIndex(UserColumns.DESCRIPTION));
                u.url = mCursor.getString(mCursor.getColumnIndex(UserColumns.URL));
                u.protected_ = mCursor.getLong(mCursor.getColumnIndex(UserColumns.PROTECTED)) != 0;
                u.geo_enabled = mCursor.getLong(mCursor.getColumnIndex(UserColumns.GEO_ENABLED)) != 0;
                u.following = isFollowing(account_id, u.id);
                u.favourites_count = mCursor.getInt(mCursor.getColumnIndex(UserColumns.FAVORITES_COUNT));
                u.statuses_count = mCursor.getInt(mCursor.getColumnIndex(UserColumns.STATUSES_COUNT));
                u.followers_count = mCursor.getInt(mCursor.getColumnIndex(UserColumns.FOLLOWERS_COUNT));
                u.friends_count = mCursor.getInt(mCursor.getColumnIndex(UserColumns.FRIENDS_COUNT));
                u.location = mCursor.getString(mCursor.getColumnIndex(UserColumns.LOCATION));
                u.listed_count = mCursor.getInt(mCursor.getColumnIndex(UserColumns.LISTED_COUNT));
                u.verified = mCursor.getLong(mCursor.getColumnIndex(UserColumns.VERIFIED)) != 0;
                u.created_at = mCursor.getLong(mCursor.getColumnIndex(UserColumns.CREATED_AT));
                u.profile_banner_url = mCursor.getString(mCursor.getColumnIndex(UserColumns.BANNER_URL));
                
                final TwitStatus.TwitEntities url_entities = deserializeEntities(mCursor.getBlob(mCursor.getColumnIndex(UserColumns.URL_ENTITIES)), false);
                final TwitStatus.TwitEntities description_entities = deserializeEntities(mCursor.getBlob(mCursor.getColumnIndex(UserColumns.DESCRIPTION_ENTITIES)), false);
                if(url_entities != null || description_entities != null)
                {
                    u.entities = new TwitUser.MultipleTwitEntities();
                    u.entities.url = url_entities;
                    u.entities.description = description_entities;
                }
                result.add(u);
			}
			mCursor.close();
		}
		
		if (emptyMissed)
		{
			final ArrayList<TwitUser> emptyUsers = new ArrayList<TwitUser>();
			for (final String userName : screenNames)
			{
				boolean fetched = false;
				for (final TwitUser user : result)
				{
					// Matching ignores case, like the COLLATE NOCASE query, so a request for "Foo"
					// found as "foo" is not added again as a placeholder.
					if (user.screen_name.equalsIgnoreCase(userName))
					{
						fetched = true;
						break;
					}
				}
				if (fetched)
					continue;
				
				final TwitUser user = new TwitUser();
				user.screen_name = userName;
				emptyUsers.add(user);
			}
			
			for (final TwitUser user : emptyUsers)
			{
				result.add(user);
			}
		}
		
		return result;
	}
	
	public static long createUser(long account_id, final TwitUser u) 
	{
        ContentValues args = new ContentValues();
        args.put(UserColumns._ID, u.id);
        args.put(UserColumns.NAME, u.name);
        args.put(UserColumns.SCREEN_NAME, u.screen_name);
        args.put(UserColumns.LOCATION, u.location);
        args.put(UserColumns.DESCRIPTION, u.description);
        args.put(UserColumns.PROFILE_IMAGE_URL, u.profile_image_url);
        args.put(UserColumns.URL, u.url);
        args.put(UserColumns.PROTECTED, u.protected_);
        args.put(UserColumns.FOLLOWERS_COUNT, u.followers_count);
        args.put(UserColumns.FRIENDS_COUNT, u.friends_count);
        args.put(UserColumns.FAVORITES_COUNT, u.favourites_count);
        args.put(UserColumns.STATUSES_COUNT, u.statuses_count);
        args.put(UserColumns.GEO_ENABLED, u.geo_enabled);
        args.put(UserColumns.CREATED_AT, u.created_at);
        // An account_id of 0 leaves follow rows untouched; isFollowing, createFollowing and
        // deleteFromFollowing all treat 0 as no account.
        if(account_id != 0)
        {
	        if(u.following)
	        {
	        	createFollowing(account_id, u.id);
	        }
	        else
	        {
	        	deleteFromFollowing(account_id, u.id);
	        }
        }
        args.put(UserColumns.LISTED_COUNT, u.listed_count);
        args.put(UserColumns.VERIFIED, u.verified);
        args.put(UserColumns.BANNER_URL, u.profile_banner_url);
        
        if(u.entities != null)
        {
	        args.put(UserColumns.URL_ENTITIES, serializeEntities(u.entities.url));
	        args.put(UserColumns.DESCRIPTION_ENTITIES, serializeEntities(u.entities.description));
        }
        
        final SQLiteDatabase mDb = getDb(); 
        return mDb.insert(TABLE_USERS, null, args);
    }
	
	public static long updateUser(long account_id, final TwitUser u) 
	{
        final ContentValues args = new ContentValues();
        args.put(UserColumns.NAME, u.name);
        args.put(UserColumns.SCREEN_NAME, u.screen_name);
        args.put(UserColumns.LOCATION, u.location);
        args.put(UserColumns.DESCRIPTION, u.description);
        args.put(UserColumns.PROFILE_IMAGE_URL, u.profile_image_url);
        args.put(UserColumns.URL, u.url);
        args.put(UserColumns.PROTECTED, u.protected_);
        args.put(UserColumns.FOLLOWERS_COUNT, u.followers_count);
        args.put(UserColumns.FRIENDS_COUNT, u.friends_count);
        args.put(UserColumns.FAVORITES_COUNT, u.favourites_count);
        args.put(UserColumns.STATUSES_COUNT, u.statuses_count);
        args.put(UserColumns.GEO_ENABLED, u.geo_enabled);
        if(account_id != 0)
        {
	        if(u.following)
	        {
	        	createFollowing(account_id, u.id);
	        }
	        else
	        {
	        	deleteFromFollowing(account_id, u.id);
	        }
        }
        args.put(UserColumns.LISTED_COUNT, u.listed_count);
        args.put(UserColumns.VERIFIED, u.verified);
        args.put(UserColumns.CREATED_AT, u.created_at);
        args.put(UserColumns.BANNER_URL, u.profile_banner_url);
        
        if(u.entities != null)
        {
	        args.put(UserColumns.URL_ENTITIES, serializeEntities(u.entities.url));
	        args.put(UserColumns.DESCRIPTION_ENTITIES, serializeEntities(u.entities.description));
        }
        
        final SQLiteDatabase mDb = getDb(); 
        return mDb.update(TABLE_USERS, args, UserColumns._ID + "=?", new String[]{String.valueOf(u.id)});
    }
	
	public static boolean deleteFromFollowing(long follower_id, long following_id) 
	{
		if(follower_id == 0)
			return false;

		if(!isFollowing(follower_id, following_id))
		{
			return true;
		}
		
		final SQLiteDatabase mDb = getDb(); 
		return mDb.delete(TABLE_FOLLOWERS, FollowersColumns.FOLLOWER_ID + "=? AND " + FollowersColumns.FOLLOWING_ID + "=?",
				new String[]{Long.toString(follower_id), Long.toString(following_id)}) > 0;
	}
	
	public static boolean isFollowing(long follower_id, long following_id) 
	{
		boolean following = false;
		if(follower_id != 0)
		{
			final SQLiteDatabase mDb = getDb(); 
			final Cursor mCursor = mDb.query(true, TABLE_FOLLOWERS, 
	                new String[] {FollowersColumns._ID},
	                FollowersColumns.FOLLOWER_ID + "=? AND " + FollowersColumns.FOLLOWING_ID + "=?",
	                new String[]{Long.toString(follower_id), Long.toString(following_id)},
	                null, null, null, null);
			following = (mCursor.getCount() != 0) ? true : false;
			mCursor.close();
		}
		return following;
	}
	
	public static void createFollowing(long follower_id, long following_id) 
	{
		if(follower_id == 0)
			return;

		if(isFollowing(follower_id, following_id))
		{
			return;
		}
			
		createFollowingUnchecked(follower_id, following_id);
	}
	
	private static void createFollowingUnchecked(long follower_id, long following_id) 
	{
        ContentValues args = new ContentValues();
        args.put(FollowersColumns.FOLLOWER_ID, follower_id);
        args.put(FollowersColumns.FOLLOWING_ID, following_id);
        
        final SQLiteDatabase mDb = getDb(); 
        mDb.insert(TABLE_FOLLOWERS, null, args);
    }
	
	public static void updateFollowing(long follower_id, ArrayList<Long> following_ids)
	{
		SQLiteDatabase mDb = getDb();
		
		mDb.beginTransaction();
		try
		{
			mDb.delete(TABLE_FOLLOWERS, FollowersColumns.FOLLOWER_ID + "=? ", toArg(follower_id));
			
			for(long following_id : following_ids)
			{
				createFollowingUnchecked(follower_id, following_id);
			}
			
			mDb.setTransactionSuccessful();
		}
		finally
		{
			mDb.endTransaction();
		}
	}
	
	
	public static boolean deleteTimeline(long account_id, long timeline_type) 
	{
		SQLiteDatabase mDb = getDb();
		return mDb.delete(TABLE_TIMELINES, TimelineColumns.ACCOUNT_ID + "=? AND " + 
				TimelineColumns.TIMELINE_TYPE + "=?", new String[]{Long.toString(account_id), Long.toString(timeline_type)}) > 0;
	}
	
	public static boolean deleteFromTimeline(long tweet_id, long account_id, long timeline_type)
	{
		SQLiteDatabase mDb = getDb();
		return mDb.delete(TABLE_TIMELINES, TimelineColumns.ACCOUNT_ID + "=? AND " + 
				TimelineColumns.TIMELINE_TYPE + "=? AND " + TimelineColumns.TWEET_ID + "=?",
				new String[]{Long.toString(account_id), Long.toString(timeline_type), Long.toString(tweet_id)}) > 0;
	}
	
	public static long putToTimeline(long tweet_id, long gap, long account_id, long timeline_type, long list_id, long user_id, long search_id)
	{
		final ContentValues args = new ContentValues();
        args.put(TimelineColumns.TWEET_ID, tweet_id);
        args.put(TimelineColumns.ACCOUNT_ID, account_id);
        args.put(TimelineColumns.TIMELINE_TYPE, timeline_type);
        args.put(TimelineColumns.LIST_ID, list_id);
        args.put(TimelineColumns.USER_ID, user_id);
        args.put(TimelineColumns.SEARCH_ID, search_id);
        args.put(TimelineColumns.GAP, gap);
        
        final SQLiteDatabase mDb = getDb(); 
        return mDb.insert(TABLE_TIMELINES, null, args);
	}
	
	public static Long getOldestTweet(long account_id, long timeline_type, long list_id, long user_id, long search_id)
	{		
		final String chunk_sql = getChunkSqlString(account_id, timeline_type, list_id, user_id, search_id);
		final String sql = "select min(tl." + TimelineColumns.TWEET_ID + ") as " + TimelineColumns.TWEET_ID + 
				" from " + TABLE_TIMELINES + 
				" as tl where " + chunk_sql;
		final SQLiteDatabase mDb = getDb(); 
		final Cursor cursor = mDb.rawQuery(sql, null);
        if (cursor == null)
        	return null;
        
        if(cursor.getCount() == 0)
        {
        	cursor.close();
        	return null;
        }
        
        cursor.moveToFirst();
        final long tweet_id = cursor.getLong(0);
		cursor.close();
        return tweet_id;
	}

	private static String getChunkSqlString(long account_id, long timeline_type, long list_id, long user_id, long search_id) 
	{
		String chunk_sql = " tl." + TimelineColumns.TIMELINE_TYPE + "=" + timeline_type + " ";
		switch ((int)timeline_type)
		{
			case 1:
			case 2:
			case 3:
			case 8:
				chunk_sql += "AND tl." + TimelineColumns.ACCOUNT_ID + "=" + account_id;
				break;
			case 4:
			case 9:
			case 10:
				chunk_sql += "AND tl." + TimelineColumns.USER_ID + "=" + user_id;
				break;
			case 5:
				chunk_sql += "AND tl." + TimelineColumns.LIST_ID + "=" + list_id;
				break;
			case 6:
				chunk_sql += "AND tl." + TimelineColumns.SEARCH_ID + "=" + search_id;
				break;

		}
		return chunk_sql;
	}
	
	public static Long getLatestTweet(long account_id, long timeline_type, long list_id, long user_id, long search_id)
	{
		final String chunk_sql = getChunkSqlString(account_id, timeline_type, list_id, user_id, search_id);
		final String sql = "select max(tl." + TimelineColumns.TWEET_ID + ") as " + TimelineColumns.TWEET_ID + 
				" from " + TABLE_TIMELINES + 
				" as tl where " + chunk_sql;
		final SQLiteDatabase mDb = getDb(); 
		final Cursor cursor = mDb.rawQuery(sql, null);
        if (cursor == null)
        	return null;
        
        if(cursor.getCount() == 0)
        {
        	cursor.close();
        	return null;
        }
        
        cursor.moveToFirst();
        final long tweet_id = cursor.getLong(0);
		cursor.close();
        return tweet_id;
	}
	
	
	public static long getPreviousTweet(long gap_id, long account_id, long timeline_type, long list_id, long user_id, long search_id)
	{
		final String chunk_sql = getChunkSqlString(account_id, timeline_type, list_id, user_id, search_id);
		final String sql = "select max(tl." + TimelineColumns.TWEET_ID + ") as " + TimelineColumns.TWEET_ID + 
				" from " + TABLE_TIMELINES + 
				" as tl where " + chunk_sql + " AND tl." + TimelineColumns.TWEET_ID + "<" + gap_id;
		final SQLiteDatabase mDb = getDb(); 
		final Cursor cursor = mDb.rawQuery(sql, null);
        if (cursor == null)
        	return 0;
        
        if(cursor.getCount() == 0)
        {
        	cursor.close();
        	return 0;
        }
        
        cursor.moveToFirst();
        final long tweet_id = cursor.getLong(0);
		cursor.close();
        return tweet_id;
	}
	
	public static void deleteGap(final long gap_id, final long account_id, final long timeline_type, final long list_id, final long user_id, final long search_id)
	{		
		final String chunk_sql = getChunkSqlString(account_id, timeline_type, list_id, user_id, search_id).replace("tl.", "");
		final SQLiteDatabase mDb = getDb(); 
        mDb.delete(TABLE_TIMELINES, chunk_sql + " AND " + TimelineColumns.GAP + "=1 AND " + TimelineColumns.TWEET_ID + "=" + gap_id, null);
	}
	
	public static void deleteTweetFromTimeline(final long twitId, final long account_id, final long timeline_type, 
			final long list_id, final long user_id, final long search_id)
	{		
		final String chunk_sql = getChunkSqlString(account_id, timeline_type, list_id, user_id, search_id).replace("tl.", "");
		final SQLiteDatabase mDb = getDb(); 
        mDb.delete(TABLE_TIMELINES, chunk_sql + " AND " + TimelineColumns.GAP + "=0 AND " + TimelineColumns.TWEET_ID + "=" + twitId, null);
	}
	
	public static void removeUserFromTimeline(final long user_to_remove, final long account_id, final long timeline_type, 
			final long list_id, final long user_id, final long search_id)
	{
		final String chunk_sql = getChunkSqlString(account_id, timeline_type, list_id, user_id, search_id);
		String select_sql = "select tl." + TimelineColumns._ID + " from " + TABLE_TIMELINES + " as tl join " + TABLE_TWEETS + " as t on tl." + TimelineColumns.TWEET_ID + "=t." + TweetColumns._ID 
				+ " where " + chunk_sql + " AND tl." + TimelineColumns.GAP + "=0 AND t." +
				TweetColumns.USER_ID + "=" + user_to_remove;
		String delete_sql = "delete from " + TABLE_TIMELINES + " where " + TimelineColumns._ID + " in (" + select_sql + ")";
		final SQLiteDatabase mDb = getDb(); 
        mDb.execSQL(delete_sql);
	}
	
	
	public static boolean deleteFromFavorites(long tweet_id, long account_id) 
	{
		final SQLiteDatabase mDb = getDb(); 
		return mDb.delete(TABLE_FAVORITES, FavoriteColumns.ACCOUNT_ID + "=? AND " + 
				FavoriteColumns.TWEET_ID + "=?", new String[]{Long.toString(account_id), Long.toString(tweet_id)}) > 0;
	}
	
	private static boolean isFavorite(long tweet_id, long account_id) 
	{
		boolean favorite = true;
		final SQLiteDatabase mDb = getDb(); 
		final Cursor mCursor = 
			mDb.query(true, TABLE_FAVORITES, 
                new String[] {FavoriteColumns._ID},
                FavoriteColumns.ACCOUNT_ID + "=? AND " + FavoriteColumns.TWEET_ID + "=?",
                new String[]{Long.toString(account_id), Long.toString(tweet_id)},
                null, null, null, null);
		if (mCursor == null) 
		{
            favorite = false;  
        }
		else if(mCursor.getCount() == 0)
        {
			mCursor.close();
			favorite = false;
        }
		else
		{
			mCursor.close();
		}
		return favorite;
	}

	public static void createFavorite(long tweet_id, long account_id)
	{
        ContentValues args = new ContentValues();
        args.put(FavoriteColumns.TWEET_ID, tweet_id);
        args.put(FavoriteColumns.ACCOUNT_ID, account_id);
        
        final SQLiteDatabase mDb = getDb(); 
        mDb.insert(TABLE_FAVORITES, null, args);
    }

	public static boolean deleteFromRetweets(long tweet_id, long account_id) 
	{
		final SQLiteDatabase mDb = getDb(); 
		return mDb.delete(TABLE_RETWEETS, RetweetsColumns.ACCOUNT_ID + "=? AND " + 
				RetweetsColumns.TWEET_ID + "=?", new String[]{Long.toString(account_id), Long.toString(tweet_id)}) > 0;
	}
	
	private static boolean isRetweeted(long tweet_id, long account_id) 
	{
		boolean retweeted = true;
		final SQLiteDatabase mDb = getDb(); 
		final Cursor mCursor = 
			mDb.query(true, TABLE_RETWEETS, 
                new String[] {RetweetsColumns._ID},
                RetweetsColumns.ACCOUNT_ID + "=? AND " + RetweetsColumns.TWEET_ID + "=?",
                new String[]{Long.toString(account_id), Long.toString(tweet_id)},
                null, null, null, null);
		if(mCursor.getCount() == 0)
        {
			mCursor.close();
			retweeted = false;
        }
		else
		{
			mCursor.close();
		}
		return retweeted;
	}

	public static void createRetweet(long tweet_id, long account_id)
	{
		if(isRetweeted(tweet_id, account_id))
		{
			return;
		}
		
        ContentValues args = new ContentValues();
        args.put(RetweetsColumns.TWEET_ID, tweet_id);
        args.put(RetweetsColumns.ACCOUNT_ID, account_id);
        
        final SQLiteDatabase mDb = getDb(); 
        mDb.insert(TABLE_RETWEETS, null, args);
    }
	
	
	public static void createOrUpdateMessages(ArrayList<TwitMessage> messages, long account_id)
	{
		long t1 = System.currentTimeMillis();
		
		if(messages == null || messages.size() == 0)
			return;
		
		SQLiteDatabase mDb = getDb();
		
		mDb.beginTransaction();
		try
		{
			for(final TwitMessage m : messages)
			{
				createOrUpdateMessage(m);
				createOrUpdateUser(account_id, m.recipient);
				createOrUpdateUser(account_id, m.sender);
			}
			
		    mDb.setTransactionSuccessful();		
		}
		finally
		{
			mDb.endTransaction();
		}
		
		long t2 = System.currentTimeMillis();
		Log.i(TAG, "createOrUpdateMessages time=" + (t2 - t1));
		
	}
	
	public static void createOrUpdateMessage(final TwitMessage m)
	{
		final long message_id = m.id;
		TwitMessage old = fetchMessage(message_id);
		if(old == null)
		{
			createMessage(m);
		}
	}

	public static TwitMessage fetchMessage(long id) throws SQLException 
	{
		TwitMessage m = null;
	
		final SQLiteDatabase mDb = getDb(); 
		Cursor mCursor = 
			mDb.query(true, TABLE_MESSAGES, 
                new String[] {MessageColumns._ID},
                MessageColumns._ID + "=?",
                toArg(id),
                null, null, null, null);
		if (mCursor != null) 
		{
            mCursor.moveToFirst();
            final int cnt = mCursor.getCount();
            if(cnt == 0)
            {
                mCursor.close();
            }
            else
            {
            	m = new TwitMessage();
                m.id = id;
                
                mCursor.close();
            }
        }

		return m;
	}
	
	public static TwitMessage fetchFullMessage(long id) throws SQLException 
	{
		TwitMessage m = null;
		String sql = "select m." + MessageColumns._ID + " as _id, m." + MessageColumns.TEXT + " as text, " +  
				"m." + MessageColumns.CREATED_AT + " as created_at, m." + MessageColumns.ENTITIES + " as entities, " +
                "m." + MessageColumns.READED + " as readed, " +
				"u." + UserColumns._ID + " as recipient_user_id, u." + UserColumns.NAME + " as recipient_name, " +
				"u." + UserColumns.SCREEN_NAME + " as recipient_screen_name, u." + UserColumns.PROFILE_IMAGE_URL + " as recipient_profile_image_url, " +
				"u." + UserColumns.PROTECTED + " as recipient_protected, " +
				"sender_u." + UserColumns._ID + " as sender_user_id, sender_u." + UserColumns.NAME + " as sender_name, " +
				"sender_u." + UserColumns.SCREEN_NAME + " as sender_screen_name, sender_u." + UserColumns.PROFILE_IMAGE_URL + " as sender_profile_image_url, " +
				"sender_u." + UserColumns.PROTECTED + " as sender_protected " +
				"from " + TABLE_MESSAGES + " as m " +
				"join " + TABLE_USERS + " as u on m." + MessageColumns.RECIPIENT_ID + "=u." + UserColumns._ID + " " +
				"join " + TABLE_USERS + " as sender_u on m." + MessageColumns.SENDER_ID + "=sender_u." + UserColumns._ID + " " +
				"where m." + MessageColumns._ID + "=? order by m." + MessageColumns._ID + " desc";
		final SQLiteDatabase mDb = getDb(); 
		
		Cursor cursor = mDb.rawQuery(sql, toArg(id));
		if (cursor != null) 
		{
			cursor.moveToFirst();
            final int cnt = cursor.getCount();
            if(cnt == 0)
            {
            	cursor.close();
            }
            else
            {
	            m = new TwitMessage();
	            m.id = cursor.getLong(cursor.getColumnIndex("_id"));
	            m.text = cursor.getString(cursor.getColumnIndex("text"));
	            m.created_at = cursor.getLong(cursor.getColumnIndex("created_at"));
	            m.recipient_id = cursor.getLong(cursor.getColumnIndex("recipient_user_id"));
	            m.recipient_screen_name = cursor.getString(cursor.getColumnIndex("recipient_screen_name"));
	            m.sender_id = cursor.getLong(cursor.getColumnIndex("sender_user_id"));
	            m.sender_screen_name = cursor.getString(cursor.getColumnIndex("sender_screen_name"));
	            m.recipient = new TwitUser();
	            m.recipient.id = cursor.getLong(cursor.getColumnIndex("recipient_user_id"));
	            m.recipient.name = cursor.getString(cursor.getColumnIndex("recipient_name"));
	            m.recipient.screen_name = cursor.getString(cursor.getColumnIndex("recipient_screen_name"));
	            m.recipient.profile_image_url = cursor.getString(cursor.getColumnIndex("recipient_profile_image_url"));
	            m.recipient.protected_ = cursor.getLong(cursor.getColumnIndex("recipient_protected")) != 0;
	            
	            m.sender = new TwitUser();
	            m.sender.id = cursor.getLong(cursor.getColumnIndex("sender_user_id"));
	            m.sender.name = cursor.getString(cursor.getColumnIndex("sender_name"));
	            m.sender.screen_name = cursor.getString(cursor.getColumnIndex("sender_screen_name"));
	            m.sender.profile_image_url = cursor.getString(cursor.getColumnIndex("sender_profile_image_url"));
	            m.sender.protected_ = cursor.getLong(cursor.getColumnIndex("sender_protected")) != 0;
	            
	            m.entities = deserializeEntities(cursor.getBlob(cursor.getColumnIndex("entities")), true);

                m.readed = true; // rows without a stored value count as read
                if (!cursor.isNull(cursor.getColumnIndex("readed")))
                {
                    m.readed = (cursor.getLong(cursor.getColumnIndex("readed")) == 1 ) ? true : false;
                }

	            cursor.close();
            }
        }
		return m;
	}

	public static long createMessage(final TwitMessage t) 
	{
        ContentValues args = new ContentValues();
        args.put(MessageColumns._ID, t.id);
        args.put(MessageColumns.CREATED_AT, t.created_at);
        args.put(MessageColumns.TEXT, t.text);
        args.put(MessageColumns.SENDER_ID, t.sender_id);
        args.put(MessageColumns.RECIPIENT_ID, t.recipient_id);
        args.put(MessageColumns.ENTITIES, serializeEntities(t.entities));
        args.put(MessageColumns.READED, t.readed ? 1:0);
        
        final SQLiteDatabase mDb = getDb(); 
        return mDb.insert(TABLE_MESSAGES, null, args);
    }
	
	public static Cursor fetchMessages(long account_id, boolean is_sent) 
	{
		String sql = "select m." + MessageColumns._ID + " as _id, m." + MessageColumns.TEXT + " as text, " +  
				"m." + MessageColumns.CREATED_AT + " as created_at, m." + MessageColumns.ENTITIES + " as entities, " +
                "m." + MessageColumns.READED + " as readed, " +
				"u." + UserColumns._ID + " as recipient_user_id, u." + UserColumns.NAME + " as recipient_name, " +
				"u." + UserColumns.SCREEN_NAME + " as recipient_screen_name, u." + UserColumns.PROFILE_IMAGE_URL + " as recipient_profile_image_url, " +
				"u." + UserColumns.PROTECTED + " as recipient_protected, " +
				"sender_u." + UserColumns._ID + " as sender_user_id, sender_u." + UserColumns.NAME + " as sender_name, " +
				"sender_u." + UserColumns.SCREEN_NAME + " as sender_screen_name, sender_u." + UserColumns.PROFILE_IMAGE_URL + " as sender_profile_image_url, " +
				"sender_u." + UserColumns.PROTECTED + " as sender_protected " +
				"from " + TABLE_MESSAGES + " as m " +
				"join " + TABLE_USERS + " as u on m." + MessageColumns.RECIPIENT_ID + "=u." + UserColumns._ID + " " +
				"join " + TABLE_USERS + " as sender_u on m." + MessageColumns.SENDER_ID + "=sender_u." + UserColumns._ID + " " +
				"where " + (is_sent ? "m." + MessageColumns.RECIPIENT_ID : "m." + MessageColumns.SENDER_ID) + "=? " +
				"order by m." + MessageColumns._ID + " desc";
		final SQLiteDatabase mDb = getDb(); 
		return mDb.rawQuery(sql, toArg(account_id));
	}
	
	public static ArrayList<TwitMessage> fetchMessageList(long account_id, boolean is_sent) 
	{
		final Cursor cursor = fetchMessages(account_id, is_sent);
		ArrayList<TwitMessage> res = new ArrayList<TwitMessage>();
		
        if (cursor != null)
        {
	        while (cursor.moveToNext())
	        {
	            TwitMessage m = new TwitMessage();
	            m.id = cursor.getLong(cursor.getColumnIndex("_id"));
	            m.text = cursor.getString(cursor.getColumnIndex("text"));
	            m.created_at = cursor.getLong(cursor.getColumnIndex("created_at"));
	            m.recipient_id = cursor.getLong(cursor.getColumnIndex("recipient_user_id"));
	            m.recipient_screen_name = cursor.getString(cursor.getColumnIndex("recipient_screen_name"));
	            m.sender_id = cursor.getLong(cursor.getColumnIndex("sender_user_id"));
	            m.sender_screen_name = cursor.getString(cursor.getColumnIndex("sender_screen_name"));
	            m.recipient = new TwitUser();
	            m.recipient.id = cursor.getLong(cursor.getColumnIndex("recipient_user_id"));
	            m.recipient.name = cursor.getString(cursor.getColumnIndex("recipient_name"));
	            m.recipient.screen_name = cursor.getString(cursor.getColumnIndex("recipient_screen_name"));
	            m.recipient.profile_image_url = cursor.getString(cursor.getColumnIndex("recipient_profile_image_url"));
	            m.recipient.protected_ = cursor.getLong(cursor.getColumnIndex("recipient_protected")) != 0;
	            
	            m.sender = new TwitUser();
	            m.sender.id = cursor.getLong(cursor.getColumnIndex("sender_user_id"));
	            m.sender.name = cursor.getString(cursor.getColumnIndex("sender_name"));
	            m.sender.screen_name = cursor.getString(cursor.getColumnIndex("sender_screen_name"));
	            m.sender.profile_image_url = cursor.getString(cursor.getColumnIndex("sender_profile_image_url"));
	            m.sender.protected_ = cursor.getLong(cursor.getColumnIndex("sender_protected")) != 0;
	            
	            m.entities = deserializeEntities(cursor.getBlob(cursor.getColumnIndex("entities")), true);

                m.readed = true;
                if (!cursor.isNull(cursor.getColumnIndex("readed")))
                {
                    m.readed = cursor.getLong(cursor.getColumnIndex("readed")) == 1 ? true : false;
                }
	            
	            res.add(m);
	        }
	        cursor.close();
        }
        
        return res;
	}
	
	public static Long getOldestMessage(long account_id, boolean is_sent)
	{	
		final String sql = "select min(m." + MessageColumns._ID + ") as message_id from " + TABLE_MESSAGES + 
				" as m where " + (is_sent ? "m." + MessageColumns.RECIPIENT_ID : "m." + MessageColumns.SENDER_ID) + "=?";
		final SQLiteDatabase mDb = getDb(); 
		final Cursor cursor = mDb.rawQuery(sql, toArg(account_id));
        if (cursor == null)
        	return null;
        
        if(cursor.getCount() == 0)
        {
        	cursor.close();
        	return null;
        }
        
        cursor.moveToFirst();
        final long tweet_id = cursor.getLong(0);
		cursor.close();
        return tweet_id;
	}
	
	public static Long getLatestMessage(long account_id, boolean is_sent)
	{	
		final String sql = "select max(m." + MessageColumns._ID + ") as message_id from " + TABLE_MESSAGES + 
				" as m where " + (is_sent ? "m." + MessageColumns.RECIPIENT_ID : "m." + MessageColumns.SENDER_ID) + "=?";
		final SQLiteDatabase mDb = getDb(); 
		final Cursor cursor = mDb.rawQuery(sql, toArg(account_id));
        if (cursor == null)
        	return null;
        
        if(cursor.getCount() == 0)
        {
        	cursor.close();
        	return null;
        }
        
        cursor.moveToFirst();
        final long tweet_id = cursor.getLong(0);
		cursor.close();
        return tweet_id;
	}
	
	public static void deleteMessage(final long message_id)
	{		
		final SQLiteDatabase mDb = getDb(); 
        mDb.delete(TABLE_MESSAGES, MessageColumns._ID + "=?", toArg(message_id));
	}

    public static int getUnreadedMassagesCount(final long accountId)
    {
        final String sql = "select" +
                " m." + MessageColumns._ID +
                " as message_id" +
                " from " + TABLE_MESSAGES +
                " as m where m." + MessageColumns.RECIPIENT_ID +"=?" +
                " and m." + MessageColumns.READED + "=0";
        final SQLiteDatabase mDb = getDb();
        final Cursor cursor = mDb.rawQuery(sql, toArg(accountId));
        if (cursor == null)
            return 0;

        int result = cursor.getCount();
        cursor.close();
        return result;
    }

    public static void markMessagesAsRead(final long accountId, final long senderId)
    {
        ContentValues args = new ContentValues();
        args.put(MessageColumns.READED, 1);
        final SQLiteDatabase mDb = getDb();
        mDb.update(TABLE_MESSAGES, args, MessageColumns.SENDER_ID +"=? AND " + MessageColumns.RECIPIENT_ID + "=?",
                new String[]{String.valueOf(senderId), String.valueOf(accountId)});
    }

    public static void createOrUpdateList(final TwitList list, final long accId)
    {
        if (ListsTableHelper.update(getDb(), accId, list) == 0)
        {
            ListsTableHelper.create(getDb(), accId, list);
        }
        ListsFollowingTableHelper.set(getDb(), accId, list);
        createOrUpdateUser(accId, list.user);
    }

    public static TwitList fetchList(final long accId, final long listId)
    {
        TwitList result = null;

        final StringBuilder sqlQueryBuilder = new StringBuilder();
        sqlQueryBuilder.append("select ");
        sqlQueryBuilder.append("list._id as list_id, ");
        sqlQueryBuilder.append("list.name as list_name, ");
        sqlQueryBuilder.append("list.full_name as list_full_name, ");
        sqlQueryBuilder.append("list.slug as list_slug, ");
        sqlQueryBuilder.append("list.description as list_description, ");
        sqlQueryBuilder.append("list.mode as list_mode, ");
        sqlQueryBuilder.append("list.member_count as list_member_count, ");
        sqlQueryBuilder.append("list.subscriber_count as list_subscriber_count, ");
        sqlQueryBuilder.append("list_f.follow as list_follow, ");
        sqlQueryBuilder.append("user." + UserColumns._ID + " as" +
                                    " user_id, ");
        sqlQueryBuilder.append("user." + UserColumns.SCREEN_NAME + " as" +
                                    " user_screen_name, ");
        sqlQueryBuilder.append("user." + UserColumns.NAME + " as" +
                                    " user_name, ");
        sqlQueryBuilder.append("user." + UserColumns.PROFILE_IMAGE_URL + " as" +
                                    " user_image ");
        sqlQueryBuilder.append("from lists as list ");
        sqlQueryBuilder.append("left join list_follow as list_f ");
        sqlQueryBuilder.append("on list._id=list_f.list_id ");
        sqlQueryBuilder.append("and list_f.account_id=? ");
        sqlQueryBuilder.append("left join " + TABLE_USERS + " as user ");
        sqlQueryBuilder.append("on list.user_id=user." + UserColumns._ID + " ");
        sqlQueryBuilder.append("where list._id=?");

        final String[] selectionArgs = {Long.toString(accId), Long.toString(listId)};
        Cursor cursor = null;
        try
        {
            cursor = getDb().rawQuery(sqlQueryBuilder.toString(), selectionArgs);
            if (cursor.getCount() > 0)
            {
                cursor.moveToFirst();
                result = new TwitList();
                result.id = cursor.getLong(cursor.getColumnIndex("list_id"));
                result.name = cursor.getString(cursor.getColumnIndex("list_name"));
                result.slug = cursor.getString(cursor.getColumnIndex("list_slug"));
                result.full_name = cursor.getString(cursor.getColumnIndex("list_full_name"));
                result.description = cursor.getString(cursor.getColumnIndex("list_description"));
                // mode is stored as a number: 0 maps to "private" and any other value maps to
                // "public".
                result.mode = cursor.getLong(cursor.getColumnIndex("list_mode")) == 0 ?
                        "private" : "public";
                result.member_count = cursor.getInt(cursor.getColumnIndex("list_member_count"));
                result.subscriber_count = cursor.getInt(cursor.getColumnIndex("list_subscriber_count"));
                result.following = cursor.getLong(cursor.getColumnIndex("list_follow")) == 0 ?
                        false : true;
                result.user = new TwitUser();
                result.user.id = cursor.getLong(cursor.getColumnIndex("user_id"));
                result.user.screen_name = cursor.getString(cursor.getColumnIndex("user_screen_name"));
                result.user.name = cursor.getString(cursor.getColumnIndex("user_name"));
                result.user.profile_image_url = cursor.getString(cursor.getColumnIndex("user_image"));
            }
        }
        catch (final Throwable t)
        {
            t.printStackTrace();
            Helper.reportError(t, null);
        }
        finally
        {
            if (null != cursor)
            {
                cursor.close();
            }
        }
        return result;
    }

    public static void deleteList(final TwitList list)
    {
        ListsTableHelper.delete(getDb(), list);
    }
	
	public static void createOrUpdateLists(ArrayList<TwitList> lists, long user_id, long list_type, long account_id)
	{
		if(lists == null || lists.size() == 0)
			return;
		
		SQLiteDatabase mDb = getDb();
		
		try
		{
            mDb.beginTransaction();

			for(final TwitList l : lists)
			{
				createOrUpdateList(l, account_id, list_type, user_id);
			}
			
            mDb.setTransactionSuccessful();
		}
        finally
        {
            mDb.endTransaction();
        }
	}
	
	public static void createOrUpdateList(final TwitList l, long account_id, long list_type, long user_id) 
	{
		final long list_id = l.id;
        createOrUpdateList(l, account_id);
		putToLinkList(list_id, user_id, list_type);
	}
	
	public static Cursor fetchLists(long user_id, long list_type, long account_id)
	{
		String sql = "select l._id as _id, l.name as name, " +  
				"l.full_name as full_name, " +
				"l.slug as slug, "+
				"l.uri as uri, "+
				"l.description as description, "+
				"l.mode as mode, "+
				"l.member_count as member_count, "+
				"l.subscriber_count as subscriber_count, "+
				"u." + UserColumns._ID + " as user_id, u." + UserColumns.NAME + " as user_name, " +
				"u." + UserColumns.SCREEN_NAME + " as screen_name, u." + UserColumns.PROFILE_IMAGE_URL + " as profile_image_url, " +
				"u." + UserColumns.PROTECTED + " as protected, " +
				"lf.follow as follow " +
				"from " + TABLE_LINK_LISTS + " as ll " +
				"join lists as l on ll." + LinkListsColumns.LIST_ID + "=l._id " +
				"join " + TABLE_USERS + " as u on l.user_id=u." + UserColumns._ID + " " +
				"left join list_follow as lf on l._id=lf.list_id AND lf.account_id=? " +
				"where ll." + LinkListsColumns.ACCOUNT_ID + "=? AND ll." + LinkListsColumns.LIST_TYPE + "=? " +
				"order by ll." + LinkListsColumns._ID;
		final SQLiteDatabase mDb = getDb(); 
		return mDb.rawQuery(sql, new String[]{Long.toString(account_id), Long.toString(user_id), Long.toString(list_type)});
	}
	
	public static ArrayList<TwitList> fetchListsList(long user_id, long list_type, long account_id) 
	{
		final Cursor cursor = fetchLists(user_id, list_type, account_id);
		ArrayList<TwitList> res = new ArrayList<TwitList>();
		
        if (cursor != null)
        {
	        while (cursor.moveToNext())
	        {
                TwitList l = new TwitList();
                l.id = cursor.getLong(cursor.getColumnIndex("_id"));
                l.name = cursor.getString(cursor.getColumnIndex("name"));
                l.full_name = cursor.getString(cursor.getColumnIndex("full_name"));
                l.slug = cursor.getString(cursor.getColumnIndex("slug"));
                l.uri = cursor.getString(cursor.getColumnIndex("uri"));
                l.description = cursor.getString(cursor.getColumnIndex("description"));
                l.mode = cursor.getLong(cursor.getColumnIndex("mode")) == 0 ? "private" : "public";
                l.member_count = cursor.getInt(cursor.getColumnIndex("member_count"));
                l.subscriber_count = cursor.getInt(cursor.getColumnIndex("subscriber_count"));
                l.user = new TwitUser();
                l.user.id = cursor.getLong(cursor.getColumnIndex("user_id"));
                l.user.name = cursor.getString(cursor.getColumnIndex("user_name"));
                l.user.screen_name = cursor.getString(cursor.getColumnIndex("screen_name"));
                l.user.profile_image_url = cursor.getString(cursor.getColumnIndex("profile_image_url"));
                l.user.protected_ = cursor.getLong(cursor.getColumnIndex("protected")) != 0;

                l.following = cursor.getLong(cursor.getColumnIndex("follow")) != 0;
	            
	            res.add(l);
	        }
	        cursor.close();
        }
        
        return res;
	}
	
	public static void deleteLists(long user_id, long list_type)
	{
		deleteFromLinkList(user_id, list_type);
	}
	
	public static boolean deleteFromLinkList(long list_id, long account_id, long list_type) 
	{
		final SQLiteDatabase mDb = getDb(); 
		return mDb.delete(TABLE_LINK_LISTS, LinkListsColumns.ACCOUNT_ID + "=? AND " + 
				LinkListsColumns.LIST_TYPE + "=? AND " + LinkListsColumns.LIST_ID + "=?",
				new String[]{Long.toString(account_id), Long.toString(list_type), Long.toString(list_id)}) > 0;
	}

	public static boolean deleteFromLinkList(long account_id, long list_type) 
	{
		final SQLiteDatabase mDb = getDb(); 
		return mDb.delete(TABLE_LINK_LISTS, LinkListsColumns.ACCOUNT_ID + "=? AND " + 
				LinkListsColumns.LIST_TYPE + "=?",
				new String[]{Long.toString(account_id), Long.toString(list_type)}) > 0;
	}

	public static long putToLinkList(long list_id, long account_id, long list_type)
	{
		if(existLinkList(list_id, account_id, list_type))
			return 1L;
		
		final ContentValues args = new ContentValues();
        args.put(LinkListsColumns.LIST_ID, list_id);
        args.put(LinkListsColumns.ACCOUNT_ID, account_id);
        args.put(LinkListsColumns.LIST_TYPE, list_type);
        
        final SQLiteDatabase mDb = getDb(); 
        return mDb.insert(TABLE_LINK_LISTS, null, args);
	}
	
	public static boolean existLinkList(long list_id, long account_id, long list_type) throws SQLException 
	{
		final SQLiteDatabase mDb = getDb(); 
		final Cursor mCursor = 
			mDb.query(true, TABLE_LINK_LISTS, 
                new String[] {LinkListsColumns.LIST_ID, LinkListsColumns.ACCOUNT_ID, LinkListsColumns.LIST_TYPE},
                LinkListsColumns.LIST_ID + "=" + list_id + " AND " + LinkListsColumns.ACCOUNT_ID + "=? AND " + LinkListsColumns.LIST_TYPE + "=?",
                new String[]{Long.toString(account_id), Long.toString(list_type)},
                null, null, null, null);
		if (mCursor == null) 
		{
			return false;  
        }
		if(mCursor.getCount() == 0)
        {
			mCursor.close();
			return false;
        }
		mCursor.close();
		return true;
	}

    public static void addAutocompliteHashtag(final String hashtag)
    {
        HashtagsTableHelper.add(getDb(), hashtag);
    }
    
    public static ArrayList<String> getAutocompliteHashtags()
    {
        return HashtagsTableHelper.get(getDb());
    }
    
    public static void addAutocompliteMention(final String mention)
    {
        MentionsTableHelper.add(getDb(), mention);
    }
    
    public static ArrayList<String> getAutocompliteMentions()
    {
        return MentionsTableHelper.get(getDb());
    }
    
    public static void savePositions(final long accId, final String identifier, final PositionsData data)
    {
        if (0 == PositionsTableHelper.update(getDb(), accId, identifier, data))
        {
            PositionsTableHelper.create(getDb(), accId, identifier, data);
        }
    }
    
    public static PositionsData getPositions(final long accId, final String identifier)
    {
        return PositionsTableHelper.get(getDb(), accId, identifier);
    }
    
    public static long createBookmark(Bookmark bookmark, long accId)
    {
    	return BookmarksTableHelper.create(getDb(), accId, bookmark);
    }
    
    public static ArrayList<Bookmark> fetchBookmarks(long accId)
    {
    	return BookmarksTableHelper.fetch(getDb(), accId);
    }
    
    public static void deleteBookmark(long id)
    {
    	BookmarksTableHelper.delete(getDb(), id);
    }
    
    public static void cleanupAccountAssociatedData(final long accId)
    {
        long startTime = System.currentTimeMillis();
        SQLiteDatabase mDb = getDb();
        BookmarksTableHelper.deleteAll(getDb(), accId);
        PositionsTableHelper.deleteAll(getDb(), accId);
        ListsFollowingTableHelper.deleteAll(getDb(), accId);
        mDb.delete(TABLE_LINK_LISTS, LinkListsColumns.ACCOUNT_ID + "=? ", toArg(accId));
        
        mDb.delete(TABLE_RETWEETS, RetweetsColumns.ACCOUNT_ID + "=? ", toArg(accId));
        
        mDb.delete(TABLE_FAVORITES, FavoriteColumns.ACCOUNT_ID + "=? ", toArg(accId));
        
        mDb.delete(TABLE_TIMELINES, TimelineColumns.ACCOUNT_ID + "=? ", toArg(accId));
        
        mDb.delete(TABLE_MESSAGES, MessageColumns.RECIPIENT_ID + "=? ", toArg(accId));
        mDb.delete(TABLE_MESSAGES, MessageColumns.SENDER_ID + "=? ", toArg(accId));
        long endTime = System.currentTimeMillis();
        Log.i(TAG, "account data clean time = " + (endTime - startTime));
    }
    
    /**
     * Column names for the messages table. _ID comes from BaseColumns as "_id".
     */
    private static final class MessageColumns implements BaseColumns 
    {
    	public static final String CREATED_AT = "created_at";
    	public static final String TEXT = "text";
    	public static final String SENDER_ID = "sender_id";
    	public static final String RECIPIENT_ID = "recipient_id";
        public static final String ENTITIES = "entities";
        public static final String READED = "readed";
    }
    
    private static final class LinkListsColumns implements BaseColumns 
    {
    	public static final String LIST_ID = "list_id";
    	public static final String ACCOUNT_ID = "account_id";
    	public static final String LIST_TYPE = "list_type";
    }
    
    private static final class RetweetsColumns implements BaseColumns 
    {
    	public static final String TWEET_ID = "tweet_id";
    	public static final String ACCOUNT_ID = "account_id";
    }
    
    private static final class FavoriteColumns implements BaseColumns 
    {
    	public static final String TWEET_ID = "tweet_id";
    	public static final String ACCOUNT_ID = "account_id";
    }
    
    /**
     * Key columns for a timeline row; getChunkSqlString decides which id column each timeline type
     * is filtered by.
     */
    private static final class TimelineColumns implements BaseColumns 
    {
    	public static final String TWEET_ID = "tweet_id";
    	public static final String GAP = "gap";
    	public static final String ACCOUNT_ID = "account_id";
    	public static final String TIMELINE_TYPE = "timeline_type";
    	public static final String LIST_ID = "list_id";
    	public static final String USER_ID = "user_id";
    	public static final String SEARCH_ID = "search_id";
    }
    
    private static final class FollowersColumns implements BaseColumns 
    {
    	public static final String FOLLOWER_ID = "follower_id";
    	public static final String FOLLOWING_ID = "following_id";
    }
    
    /**
     * The field name and column name are spelled "favourites_count", the same spelling as the
     * TwitUser field.
     */
    private static final class UserColumns implements BaseColumns 
    {
    	public static final String NAME = "name";
    	public static final String SCREEN_NAME = "screen_name";
    	public static final String LOCATION = "location";
    	public static final String DESCRIPTION = "description";
    	public static final String PROFILE_IMAGE_URL = "profile_image_url";
    	public static final String URL = "url";
    	public static final String PROTECTED = "protected";
    	public static final String FOLLOWERS_COUNT = "followers_count";
    	public static final String FRIENDS_COUNT = "friends_count";
    	public static final String FAVORITES_COUNT = "favourites_count";
    	public static final String STATUSES_COUNT = "statuses_count";
    	public static final String GEO_ENABLED = "geo_enabled";
    	public static final String LISTED_COUNT = "listed_count";
    	public static final String VERIFIED = "verified";
    	public static final String CREATED_AT = "created_at";
    	public static final String BANNER_URL = "profile_banner_url";
        public static final String URL_ENTITIES = "url_entities";
        public static final String DESCRIPTION_ENTITIES = "description_entities";
    }
    
    /**
     * getTweetsListByCursor looks up these names, which fetchTweets also uses as aliases, so tweet
     * columns are found under the same constants.
     */
    private static final class TweetColumns implements BaseColumns 
    {
    	public static final String CREATED_AT = "created_at";
    	public static final String TEXT = "text";
    	public static final String SOURCE = "source";
    	public static final String USER_ID = "user_id";
    	public static final String RETWEETED_STATUS_ID = "retweeted_status_id";
    	public static final String IN_REPLY_TO_STATUS_ID = "in_reply_to_status_id";
    	public static final String IN_REPLY_TO_USER_ID = "in_reply_to_user_id";
    	public static final String IN_REPLY_TO_SCREEN_NAME = "in_reply_to_screen_name";
    	public static final String LAT = "lat";
    	public static final String LON = "lon";
    	public static final String TEXT_LOWER = "text_lower";
    	public static final String RETWEET_COUNT = "retweet_count";
        public static final String ENTITIES = "entities";
        public static final String PLACE_ID = "place_id";
        public static final String PLACE_FULL_NAME = "place_full_name";
    }
    
}
