/*
 * Stores tweets in a local SQLite database and reads them back as TwitStatus objects, together
 * with each account's favorite and retweet flags and the tweets' membership in ordered timelines.
 * Writes go through putTweet, which inserts or updates a tweet, its quoted and retweeted tweets
 * and their users, and then records the account's favorite and retweet state. Timeline methods add
 * rows to the timelines table that point at tweet ids. Reads build one SQL query from shared
 * column and join fragments, so fetchTweet, fetchTweets and fetchTimeline all decode rows the same
 * way through Indexes and createTweetFromCursor. Housekeeping trims each timeline to REDUCE_LIMIT
 * rows, and cleanTweets then deletes tweet rows that no timeline row or other tweet refers to.
 */
package com.handmark.tweetcaster.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;
import android.util.Pair;

import com.handmark.tweetcaster.twitapi.GeoPlace;
import com.handmark.tweetcaster.twitapi.TwitStatus;
import com.handmark.tweetcaster.twitapi.TwitUser;
import com.handmark.tweetcaster.utils.PositionsData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * Static-only helper that works on a database handed in by the caller. Only putTweets and
 * addTweetsToTimeline open their own transaction; every other method runs in whatever transaction
 * the caller holds, or in none.
 */
class TweetsTableHelper {
	private static final String FAVORITES_TABLE_NAME = "favorites";
	private static final String RETWEETS_TABLE_NAME = "retweets";
	private static final String TWEETS_TABLE_NAME = "tweets";
	private static final String TIMELINES_TABLE_NAME = "timelines";
	private static final String TIMELINES_TWEET_ID_INDEX_NAME = "index_timeline_tweets";
	private static final String TWEETS_RETWEETED_STATUS_ID_INDEX_NAME = "index_tweets_retweeted";
	private static final String TWEETS_QUOTED_STATUS_ID_INDEX_NAME = "index_tweets_quoted";

	/**
	 * Serves as two limits at once: a timeline is picked for trimming only when it has more rows
	 * than this, and trimming then keeps its newest tweet ids down to this many rows.
	 */
	private static int REDUCE_LIMIT = 100;

	/**
	 * Builds the full current schema for a fresh database: four tables and three indexes. Its
	 * columns and indexes have to match what onDbUpgrade adds step by step, so that an upgraded
	 * database ends up with the same schema as a new one.
	 */
	public static void createTable(SQLiteDatabase db) {
		db.execSQL("create table " + TWEETS_TABLE_NAME + 
				"(" + TweetColumns._ID + " integer primary key, " +
				TweetColumns.CREATED_AT + " integer, " +
				TweetColumns.TEXT + " text, " +
				TweetColumns.SOURCE + " text, " +
				TweetColumns.USER_ID + " integer not null, " +
				TweetColumns.RETWEETED_STATUS_ID + " integer, " +
				TweetColumns.QUOTED_STATUS_ID + " integer, " +
				TweetColumns.IN_REPLY_TO_STATUS_ID + " integer, " +
				TweetColumns.IN_REPLY_TO_USER_ID + " integer, " +
				TweetColumns.IN_REPLY_TO_SCREEN_NAME + " integer, " +
				TweetColumns.LAT + " text, " +
				TweetColumns.LON + " text, " +
				TweetColumns.TEXT_LOWER + " text, " +
				TweetColumns.RETWEET_COUNT + " integer, " +
				TweetColumns.ENTITIES + " blob, " +
				TweetColumns.PLACE_ID + " text, " +
				TweetColumns.PLACE_FULL_NAME + " text" +
			");");
		
		// Each row places one tweet in one timeline. The owner id goes into account_id, list_id or
		// user_id, picked by getOwnerColumnName from the type, and the other owner columns stay
		// NULL. A gap value of 1 marks a separator row that shares its tweet_id with a normal row.
		db.execSQL("create table " + TIMELINES_TABLE_NAME + 
				"(" + TimelineColumns._ID + " integer primary key, " +
				TimelineColumns.TWEET_ID + " integer not null, " +
				TimelineColumns.GAP + " integer not null default 0, " +
				TimelineColumns.ACCOUNT_ID + " integer, " +
				TimelineColumns.TIMELINE_TYPE + " integer, " +
				TimelineColumns.LIST_ID + " integer, " +
				TimelineColumns.USER_ID + " integer, " +
				TimelineColumns.SEARCH_ID + " integer" +
			");");
		
		// The table has no unique constraint, so it is setFavorited's update-before-insert that
		// keeps each (tweet, account) pair to a single row.
		db.execSQL("create table " + FAVORITES_TABLE_NAME + 
				"(" + FavoriteColumns._ID + " integer primary key, " +
				FavoriteColumns.TWEET_ID + " integer not null, " +
				FavoriteColumns.ACCOUNT_ID + " integer" +
			");");
		
		// Shared with the version 25 upgrade step so both paths create the same table.
		createRetweetsTable(db);

		// Supports the timeline-to-tweet joins in fetchTimeline and
		// removeTweetsFromTimelineByUser, and the timeline lookup in cleanTweets.
		db.execSQL("create index " + TIMELINES_TWEET_ID_INDEX_NAME + " on " + 
				TIMELINES_TABLE_NAME + "(" + TimelineColumns.TWEET_ID + ");");

		// Lets cleanTweets quickly find tweets that another stored tweet retweets.
		db.execSQL("create index " + TWEETS_RETWEETED_STATUS_ID_INDEX_NAME + " on " + 
				TWEETS_TABLE_NAME + "(" + TweetColumns.RETWEETED_STATUS_ID + ");");

		createQuotedIndex(db);
	}

	/**
	 * The UNIQUE pair makes a second insert of the same tweet and account fail, which is why
	 * setRetweeted tries an update before it inserts.
	 */
	private static void createRetweetsTable(SQLiteDatabase db) {
		db.execSQL("create table " + RETWEETS_TABLE_NAME + 
				"(" + RetweetColumns._ID + " integer primary key, " +
				RetweetColumns.TWEET_ID + " integer not null, " +
				RetweetColumns.ACCOUNT_ID + " integer, " +
				"UNIQUE (" + RetweetColumns.TWEET_ID + ", " +
							RetweetColumns.ACCOUNT_ID + ")" + 
				");");
	}

	private static void createQuotedIndex(SQLiteDatabase db) {
		db.execSQL("create index " + TWEETS_QUOTED_STATUS_ID_INDEX_NAME + " on " + 
				TWEETS_TABLE_NAME + "(" + TweetColumns.QUOTED_STATUS_ID + ");");
	}

	/**
	 * Every statement uses IF EXISTS, so the call does not fail on a database where some of these
	 * objects were never created.
	 */
	public static void dropTable(SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS " + TWEETS_TABLE_NAME);
		db.execSQL("DROP TABLE IF EXISTS " + FAVORITES_TABLE_NAME);
		db.execSQL("DROP TABLE IF EXISTS " + RETWEETS_TABLE_NAME);
		db.execSQL("DROP TABLE IF EXISTS " + TIMELINES_TABLE_NAME);
		db.execSQL("DROP INDEX IF EXISTS " + TIMELINES_TWEET_ID_INDEX_NAME);
		db.execSQL("DROP INDEX IF EXISTS " + TWEETS_RETWEETED_STATUS_ID_INDEX_NAME);
		db.execSQL("DROP INDEX IF EXISTS " + TWEETS_QUOTED_STATUS_ID_INDEX_NAME);
	}

	/**
	 * The steps add up: each block runs whenever oldVersion is below its threshold. A database at
	 * version 26, for example, runs the 27, 32, 35 and 36 steps in that order. The order matters,
	 * because the version 36 step indexes the column that the version 35 step adds.
	 */
	public static void onDbUpgrade(SQLiteDatabase db, int oldVersion) {
		if (oldVersion < 19) {
			db.execSQL("ALTER TABLE " + TWEETS_TABLE_NAME + " ADD " + TweetColumns.RETWEET_COUNT + " integer");
		}
		if (oldVersion < 20) {
			db.execSQL("ALTER TABLE " + TWEETS_TABLE_NAME + " ADD " + TweetColumns.ENTITIES + " blob");
		}
		
		if (oldVersion < 25) {
			createRetweetsTable(db);
		}
		
		if (oldVersion < 27) {
			db.execSQL("ALTER TABLE " + TWEETS_TABLE_NAME + " ADD " + TweetColumns.PLACE_ID + " text");
			db.execSQL("ALTER TABLE " + TWEETS_TABLE_NAME + " ADD " + TweetColumns.PLACE_FULL_NAME + " text");
		}
		
		if (oldVersion < 32) {
			// Removes every favorites-timeline row (type 3) of every owner. Rows come back only
			// through later setFavorited or addTweetsToTimeline calls.
			db.delete(TIMELINES_TABLE_NAME, TimelineColumns.TIMELINE_TYPE + "=3", null);
		}
		
		if (oldVersion < 35) {
			db.execSQL("ALTER TABLE " + TWEETS_TABLE_NAME + " ADD " + TweetColumns.QUOTED_STATUS_ID + " integer");
		}
		
		if (oldVersion < 36) {
			createQuotedIndex(db);
		}
	}

	/**
	 * Stores one tweet as data not received from streaming. If the tweet is favorited, it is also
	 * added to the account's favorites timeline. No transaction is opened here.
	 */
	public static void putTweet(SQLiteDatabase db, long accountId, TwitStatus tweet) {
		TweetsTableHelper.putTweet(db, accountId, tweet, false, false);
	}
	
	/**
	 * Wraps the whole batch in one transaction. If any putTweet throws, endTransaction runs
	 * without setTransactionSuccessful and every write in the batch is rolled back. A null or
	 * empty list does nothing.
	 */
	public static void putTweets(SQLiteDatabase db, long accountId, ArrayList<TwitStatus> tweets) {
		if (tweets != null && tweets.size() > 0) {
			db.beginTransaction();
			try {
				for (TwitStatus tweet : tweets)	{
					TweetsTableHelper.putTweet(db, accountId, tweet, false, false);
				}
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		}
	}
	
	
	/**
	 * Writes the outer tweet first, then its quoted tweet, then its retweeted tweet and that
	 * tweet's quoted tweet. After that it records the favorite and retweet flags, and only for the
	 * outer tweet's id.
	 */
	private static void putTweet(SQLiteDatabase db, long accountId, TwitStatus tweet,
			boolean isFromStreaming,
			boolean ignoreAddToFavoritesTimeline) {
		TweetsTableHelper.putTweet(db, accountId, tweet, isFromStreaming);
		
		if (tweet.quoted_status != null) {
			TweetsTableHelper.putTweet(db, accountId, tweet.quoted_status, isFromStreaming);
		}
		
		if (tweet.retweeted_status != null)	{
			TweetsTableHelper.putTweet(db, accountId, tweet.retweeted_status, isFromStreaming);
			
			// A quoted tweet inside a retweet is stored only when it has a user. Without one it is
			// skipped, and no row is tried for it.
			if (tweet.retweeted_status.quoted_status != null
					&& tweet.retweeted_status.quoted_status.user != null) {
				TweetsTableHelper.putTweet(db, accountId, tweet.retweeted_status.quoted_status, isFromStreaming);
			}
		}
		
		// Only the outer tweet's flags are written. The flags of nested tweets are left as they
		// are in the favorites and retweets tables.
		TweetsTableHelper.setFavorited(db, accountId, tweet.id, tweet.favorited, ignoreAddToFavoritesTimeline);
		TweetsTableHelper.setRetweeted(db, accountId, tweet.id, tweet.retweeted);
	}

	/**
	 * For a tweet that is already stored, updateTweet changes only retweet_count, so its text,
	 * entities, place and the rest keep their first stored values. The insert runs only when the
	 * update touched no row. The user is written every time, choosing the streaming or
	 * non-streaming path.
	 */
	private static void putTweet(SQLiteDatabase db, long accountId, TwitStatus tweet, boolean isFromStreaming) {
		if (TweetsTableHelper.updateTweet(db, tweet) == 0) {
			TweetsTableHelper.createTweet(db, tweet);
		}
		if (isFromStreaming) {
			UsersTableHelper.putUserFromStreaming(db, tweet.user);
		} else {
			UsersTableHelper.putUser(db, accountId, tweet.user);
		}
	}

	/**
	 * Inserts a new row and returns its rowid. db.insert reports a failed insert by returning -1
	 * instead of throwing.
	 */
	private static long createTweet(SQLiteDatabase db, TwitStatus tweet) {
		ContentValues values = new ContentValues();

		// The tweet id becomes the INTEGER PRIMARY KEY, which makes it the rowid, so every lookup
		// by tweet._id is a rowid lookup.
		values.put(TweetColumns._ID, tweet.id);
		values.put(TweetColumns.IN_REPLY_TO_STATUS_ID, tweet.in_reply_to_status_id);
		values.put(TweetColumns.IN_REPLY_TO_USER_ID, tweet.in_reply_to_user_id);
		values.put(TweetColumns.IN_REPLY_TO_SCREEN_NAME, tweet.in_reply_to_screen_name);
		values.put(TweetColumns.CREATED_AT, tweet.created_at);
		values.put(TweetColumns.RETWEET_COUNT, tweet.retweet_count);
		values.put(TweetColumns.TEXT, tweet.text);
		values.put(TweetColumns.SOURCE, tweet.source);

		// USER_ID is declared not null, so a tweet without a user makes the insert fail and return
		// -1.
		if (tweet.user != null) {
			values.put(TweetColumns.USER_ID, tweet.user.id);
		}

		if (tweet.retweeted_status != null) {
			values.put(TweetColumns.RETWEETED_STATUS_ID, tweet.retweeted_status.id);
		}

		if (tweet.quoted_status != null) {
			values.put(TweetColumns.QUOTED_STATUS_ID, tweet.quoted_status.id);
		}
		
		// The coordinate list is read as [lon, lat]. A list with fewer than two entries leaves
		// both columns NULL. createTweetFromCursor puts them back in the same order, lon first.
		if (tweet.coordinates != null && tweet.coordinates.coordinates != null) {
			if (tweet.coordinates.coordinates.size() > 1) {
				values.put(TweetColumns.LON, tweet.coordinates.coordinates.get(0));
				values.put(TweetColumns.LAT, tweet.coordinates.coordinates.get(1));
			}
		}
		
		// Entities are stored as a blob made by EntitiesHelper. The read side turns them back into
		// objects with EntitiesHelper.deserialize.
		values.put(TweetColumns.ENTITIES, EntitiesHelper.serialize(tweet.entities));
		
		// A place is stored only when both its id and full name are present. The read side
		// rebuilds a place only when both columns are non-null, so the two sides stay symmetric.
		if (tweet.place != null && tweet.place.id != null && tweet.place.full_name != null) {
			values.put(TweetColumns.PLACE_ID, tweet.place.id);
			values.put(TweetColumns.PLACE_FULL_NAME, tweet.place.full_name);
		}

		return db.insert(TWEETS_TABLE_NAME, null, values);
	}

	/**
	 * Returns the number of rows changed. Because _id is the primary key this is 0 or 1, and 0
	 * tells putTweet to insert.
	 */
	private static int updateTweet(SQLiteDatabase db, TwitStatus tweet) {
		ContentValues values = new ContentValues();
		values.put(TweetColumns.RETWEET_COUNT, tweet.retweet_count);

		String whereClause = TweetColumns._ID + "=?";
		String[] whereArgs = new String[] { String.valueOf(tweet.id) };

		return db.update(TWEETS_TABLE_NAME, values, whereClause, whereArgs);
	}

	/**
	 * Brings the favorites table and the account's favorites timeline (type 3, owned through
	 * account_id) in line with isFavorited for one tweet.
	 */
	public static void setFavorited(SQLiteDatabase db, long accountId, long tweetId, boolean isFavorited, boolean ignoreAddToFavoritesTimeline) {
		String whereClause = FavoriteColumns.ACCOUNT_ID + "=? AND "
				+ FavoriteColumns.TWEET_ID + "=?";
		String[] whereArgs = new String[] { String.valueOf(accountId),
				String.valueOf(tweetId) };

		if (isFavorited) {
			ContentValues values = new ContentValues();
			values.put(FavoriteColumns.TWEET_ID, tweetId);
			values.put(FavoriteColumns.ACCOUNT_ID, accountId);
			// Works as an upsert. The update writes the same values back, so only its row count
			// matters: 0 means no row exists yet.
			if (db.update(FAVORITES_TABLE_NAME, values, whereClause, whereArgs) == 0) {
				db.insert(FAVORITES_TABLE_NAME, null, values);
			}
		} else {
			db.delete(FAVORITES_TABLE_NAME, whereClause, whereArgs);
		}

		// timeline type 3 is the favorites timeline
		TweetsTableHelper.removeTweetFromTimeline(db, 3, accountId, tweetId, false);
		
		// Callers that are about to insert the favorites-timeline row themselves pass the ignore
		// flag, so the row is not inserted twice. Those callers are addTweetsToTimeline and
		// addTweetToTimelineFromStreaming when the type is 3.
		if (isFavorited && !ignoreAddToFavoritesTimeline) {
			TweetsTableHelper.addTweetToTimeline(db, 3, accountId, tweetId, false);
		}
	}

	/**
	 * Same update-then-insert or delete pattern as setFavorited, but with no timeline side effect.
	 * The UNIQUE pair on the retweets table backs the one-row rule.
	 */
	public static void setRetweeted(SQLiteDatabase db, long accountId, long tweetId, boolean retweeted) {
		String whereClause = RetweetColumns.ACCOUNT_ID + "=? AND "
				+ RetweetColumns.TWEET_ID + "=?";
		String[] whereArgs = new String[] { String.valueOf(accountId),
				String.valueOf(tweetId) };
		
		if (retweeted) {
			ContentValues values = new ContentValues();
			values.put(RetweetColumns.TWEET_ID, tweetId);
			values.put(RetweetColumns.ACCOUNT_ID, accountId);
			if (db.update(RETWEETS_TABLE_NAME, values, whereClause, whereArgs) == 0) {
				db.insert(RETWEETS_TABLE_NAME, null, values);
			}
		} else {
			db.delete(RETWEETS_TABLE_NAME, whereClause, whereArgs);
		}
	}

	/**
	 * Returns null when no row matches. Because the users join is an inner join, a tweet whose
	 * author has no users row also gives null. accountId chooses whose favorite and retweet flags
	 * are joined in.
	 */
	public static TwitStatus fetchTweet(SQLiteDatabase db, long accountId, long id) {
		Cursor cursor = null;
		try {
			StringBuilder sqlQueryBuilder = new StringBuilder();
			
			sqlQueryBuilder.append("select ");

			TweetsTableHelper.appendColumnsToSqlQuery(sqlQueryBuilder);
			
			sqlQueryBuilder.append(" from ").append(TWEETS_TABLE_NAME).append(" as tweet ");
			
			TweetsTableHelper.appendJoinsToSqlQuery(sqlQueryBuilder, accountId);
			
			sqlQueryBuilder.append(" where tweet._id=").append(id);
			
			cursor = db.rawQuery(sqlQueryBuilder.toString(), null);

			TwitStatus tweet = null;
			if (cursor.moveToFirst()) {
                // Built per cursor because column positions depend on the query's select list.
                Indexes indexes = new Indexes(cursor);
				tweet = TweetsTableHelper.createTweetFromCursor(cursor, indexes);
			}
			return tweet;
		} finally {
			if (cursor != null)
				cursor.close();
		}
	}
	
	/**
	 * Returns the stored tweets in the order of tweetsIds. An id with no stored tweet, or whose
	 * author has no users row, is simply absent from the result, so the list can be shorter than
	 * the input.
	 */
	public static List<TwitStatus> fetchTweets(SQLiteDatabase db, long accountId, final List<Long> tweetsIds) {
		// Sized at about 16 characters per id, so the builder rarely has to grow.
		StringBuilder whereClauseBuilder = new StringBuilder(tweetsIds.size() * 16);
		whereClauseBuilder.append("tweet._id in (");
		for (Iterator<Long> it = tweetsIds.iterator(); it.hasNext();) {
			long tweetId = it.next();
			whereClauseBuilder.append(tweetId);
			if (it.hasNext()) {
				whereClauseBuilder.append(", ");
			}
		}
		whereClauseBuilder.append(")");
		
		StringBuilder sqlQueryBuilder = new StringBuilder();
		sqlQueryBuilder.append("select ");

		TweetsTableHelper.appendColumnsToSqlQuery(sqlQueryBuilder);

		sqlQueryBuilder.append(" from ").append(TWEETS_TABLE_NAME).append(" as tweet ");
		
		TweetsTableHelper.appendJoinsToSqlQuery(sqlQueryBuilder, accountId);
		
		sqlQueryBuilder.append(" where ").append(whereClauseBuilder);

		Cursor cursor = null;
		try {
			cursor = db.rawQuery(sqlQueryBuilder.toString(), null);
			Indexes indexes = new Indexes(cursor);
			ArrayList<TwitStatus> tweets = new ArrayList<TwitStatus>();
			while(cursor.moveToNext()) {
				TwitStatus tweet = TweetsTableHelper.createTweetFromCursor(cursor, indexes);
				tweets.add(tweet);
			}
			
			// Sorts by each tweet's position in tweetsIds. For ids [30, 10, 20] with rows returned
			// as 10, 20, 30, the positions are 1, 2 and 0, so the result is 30, 10, 20. lhs.id is
			// boxed to Long, so it equals the list's Long elements. A repeated id counts only at
			// its first position, and the IN query returns one row for it. Each indexOf is a
			// linear scan.
			Collections.sort(tweets, new Comparator<TwitStatus>() {
				@Override
				public int compare(TwitStatus lhs, TwitStatus rhs)
				{
					return tweetsIds.indexOf(lhs.id) - tweetsIds.indexOf(rhs.id);
				}
			});
			
			return tweets;
		} finally {
			if (cursor != null) 
				cursor.close();
		}
	}
	
	/**
	 * Expects the FROM clause to already contain the alias tweet plus a trailing space. Only users
	 * is an inner join. The other joins are left joins, so a missing favorite, retweet, retweeted
	 * tweet or quoted tweet gives NULL columns instead of dropping the row. The last fragment has
	 * no trailing space, so callers add " where" with a leading space.
	 */
	private static void appendJoinsToSqlQuery(StringBuilder sqlQueryBuilder, long accountId) {
		sqlQueryBuilder.append("join users as user ");
		sqlQueryBuilder.append("on tweet.user_id=user._id ");

		// The account condition sits in the ON clause, not in WHERE, so another account's favorite
		// never matches and a tweet with no favorite still comes back.
		sqlQueryBuilder.append("left join ").append(FAVORITES_TABLE_NAME).append(" as favorited ");
		sqlQueryBuilder.append("on tweet._id=favorited.tweet_id ");
		sqlQueryBuilder.append("and favorited.account_id=").append(accountId).append(" ");

		sqlQueryBuilder.append("left join ").append(RETWEETS_TABLE_NAME).append(" as retweeted ");
		sqlQueryBuilder.append("on tweet._id=retweeted.tweet_id ");
		sqlQueryBuilder.append("and retweeted.account_id=").append(accountId).append(" ");

		// These five joins go through the retweet alias: the retweeted tweet, its author, the
		// account's retweet flag on it, and its quoted tweet with that tweet's author.
		sqlQueryBuilder.append("left join ").append(TWEETS_TABLE_NAME).append(" as retweet ");
		sqlQueryBuilder.append("on tweet.retweeted_status_id=retweet._id ");

		sqlQueryBuilder.append("left join users as retweet_user ");
		sqlQueryBuilder.append("on retweet.user_id=retweet_user._id ");

		sqlQueryBuilder.append("left join ").append(RETWEETS_TABLE_NAME).append(" as retweet_retweeted ");
		sqlQueryBuilder.append("on retweet._id=retweet_retweeted.tweet_id ");
		sqlQueryBuilder.append("and retweet_retweeted.account_id=").append(accountId).append(" ");
		
		sqlQueryBuilder.append("left join ").append(TWEETS_TABLE_NAME).append(" as quotedTweet ");
		sqlQueryBuilder.append("on tweet.quoted_status_id=quotedTweet._id ");

		sqlQueryBuilder.append("left join users as quotedTweet_user ");
		sqlQueryBuilder.append("on quotedTweet.user_id=quotedTweet_user._id ");

		sqlQueryBuilder.append("left join ").append(TWEETS_TABLE_NAME).append(" as retweetQuotedTweet ");
		sqlQueryBuilder.append("on retweet.quoted_status_id=retweetQuotedTweet._id ");

		sqlQueryBuilder.append("left join users as retweetQuotedTweet_user ");
		sqlQueryBuilder.append("on retweetQuotedTweet.user_id=retweetQuotedTweet_user._id");
	}

	/**
	 * Gives every column a unique alias, and Indexes finds each column by that alias. Renaming an
	 * alias here without the same change in Indexes makes getColumnIndex return -1 for it. The
	 * list ends without a comma, so fetchTimeline can append ", gap".
	 */
	private static void appendColumnsToSqlQuery(StringBuilder sqlQueryBuilder) {
		sqlQueryBuilder.append("tweet._id as _id, ");
		sqlQueryBuilder.append("tweet.text as text, ");
		sqlQueryBuilder.append("tweet.created_at as created_at, ");
		sqlQueryBuilder.append("tweet.source as source, ");
		sqlQueryBuilder.append("tweet.in_reply_to_user_id as in_reply_to_user_id, ");
		sqlQueryBuilder.append("tweet.in_reply_to_status_id as in_reply_to_status_id, ");
		sqlQueryBuilder.append("tweet.in_reply_to_screen_name as in_reply_to_screen_name, ");
		sqlQueryBuilder.append("tweet.lat as lat, ");
		sqlQueryBuilder.append("tweet.lon as lon, ");
		sqlQueryBuilder.append("tweet.entities as entities, ");
		sqlQueryBuilder.append("tweet.place_id as place_id, ");
		sqlQueryBuilder.append("tweet.place_full_name as place_full_name, ");
		sqlQueryBuilder.append("tweet.retweet_count as retweets_count, ");
		sqlQueryBuilder.append("user._id as user_id, ");
		sqlQueryBuilder.append("user.screen_name as user_screen_name, ");
		sqlQueryBuilder.append("user.name as user_name, ");
		sqlQueryBuilder.append("user.protected as user_protected, ");
		sqlQueryBuilder.append("user.profile_image_url as user_image, ");
		// These two aliases are a joined row's _id, or NULL when no row exists.
		// createTweetFromCursor reads them as true when the value is nonzero.
		sqlQueryBuilder.append("favorited._id as is_favorited, ");
		sqlQueryBuilder.append("retweeted._id as is_retweeted, ");
		sqlQueryBuilder.append("retweet._id as retweet_id, ");
		sqlQueryBuilder.append("retweet.text as retweet_text, ");
		sqlQueryBuilder.append("retweet.created_at as retweet_created_at, ");
		sqlQueryBuilder.append("retweet.source as retweet_source, ");
		sqlQueryBuilder.append("retweet.in_reply_to_user_id as retweet_in_reply_to_user_id, ");
		sqlQueryBuilder.append("retweet.in_reply_to_status_id as retweet_in_reply_to_status_id, ");
		sqlQueryBuilder.append("retweet.in_reply_to_screen_name as retweet_in_reply_to_screen_name, ");
		sqlQueryBuilder.append("retweet.lat as retweet_lat, ");
		sqlQueryBuilder.append("retweet.lon as retweet_lon, ");
		sqlQueryBuilder.append("retweet.entities as retweet_entities, ");
		sqlQueryBuilder.append("retweet.place_id as retweet_place_id, ");
		sqlQueryBuilder.append("retweet.place_full_name as retweet_place_full_name, ");
		sqlQueryBuilder.append("retweet_user._id as retweet_user_id, ");
		sqlQueryBuilder.append("retweet_user.screen_name as retweet_user_screen_name, ");
		sqlQueryBuilder.append("retweet_user.name as retweet_user_name, ");
		sqlQueryBuilder.append("retweet_user.protected as retweet_user_protected, ");
		sqlQueryBuilder.append("retweet_user.profile_image_url as retweet_user_image, ");
		sqlQueryBuilder.append("retweet_retweeted._id as retweet_is_retweeted, ");
		sqlQueryBuilder.append("quotedTweet._id as quoted_tweet_id, ");
		sqlQueryBuilder.append("quotedTweet.text as quoted_tweet_text, ");
		sqlQueryBuilder.append("quotedTweet.created_at as quoted_tweet_created_at, ");
		sqlQueryBuilder.append("quotedTweet.entities as quoted_tweet_entities, ");
		sqlQueryBuilder.append("quotedTweet_user._id as quoted_tweet_user_id, ");
		sqlQueryBuilder.append("quotedTweet_user.screen_name as quoted_tweet_user_screen_name, ");
		sqlQueryBuilder.append("quotedTweet_user.name as quoted_tweet_user_name, ");
		sqlQueryBuilder.append("quotedTweet_user.profile_image_url as quoted_tweet_user_image, ");
		sqlQueryBuilder.append("retweetQuotedTweet._id as retweet_quoted_tweet_id, ");
		sqlQueryBuilder.append("retweetQuotedTweet.text as retweet_quoted_tweet_text, ");
		sqlQueryBuilder.append("retweetQuotedTweet.created_at as retweet_quoted_tweet_created_at, ");
		sqlQueryBuilder.append("retweetQuotedTweet.entities as retweet_quoted_tweet_entities, ");
		sqlQueryBuilder.append("retweetQuotedTweet_user._id as retweet_quoted_tweet_user_id, ");
		sqlQueryBuilder.append("retweetQuotedTweet_user.screen_name as retweet_quoted_tweet_user_screen_name, ");
		sqlQueryBuilder.append("retweetQuotedTweet_user.name as retweet_quoted_tweet_user_name, ");
		sqlQueryBuilder.append("retweetQuotedTweet_user.profile_image_url as retweet_quoted_tweet_user_image");
	}

	/**
	 * Rebuilds one tweet from the current cursor row. It relies on getLong returning 0 for a NULL
	 * column: a missing left-joined row reads as id 0 or as a false flag, and that 0 decides
	 * whether a nested tweet is built at all.
	 */
	private static TwitStatus createTweetFromCursor(Cursor cursor, Indexes indexes) {
		TwitStatus tweet = new TwitStatus();
		tweet.id = cursor.getLong(indexes.id);
		tweet.text = cursor.getString(indexes.text);
		tweet.created_at = cursor.getLong(indexes.createdAt);
		tweet.source = cursor.getString(indexes.source);
		tweet.in_reply_to_status_id = cursor.getLong(indexes.replyStatusId);
		tweet.in_reply_to_user_id = cursor.getLong(indexes.replyUserId);
		tweet.in_reply_to_screen_name = cursor.getString(indexes.replyScreenName);
		tweet.retweet_count = cursor.getInt(indexes.retweetsCount);
		
		String lat = cursor.getString(indexes.lat);
		String lon = cursor.getString(indexes.lon);
		
		// Coordinates are restored only when both parts are present, in the same [lon, lat] order
		// that createTweet read them.
		if (lat != null && lon != null) {
			tweet.coordinates = new TwitStatus.TwitGeo();
			tweet.coordinates.coordinates = new ArrayList<String>();
			tweet.coordinates.coordinates.add(lon);
			tweet.coordinates.coordinates.add(lat);
		}
		
		String placeId = cursor.getString(indexes.placeId);
		String placeFullName = cursor.getString(indexes.placeFullName);
		
		if (placeId != null && placeFullName != null) {
			tweet.place = new GeoPlace();
			tweet.place.id = placeId;
			tweet.place.full_name = placeFullName;
		}
		
		// Always built, because the users inner join guarantees an author row for the outer tweet.
		tweet.user = new TwitUser();
		tweet.user.id = cursor.getLong(indexes.userId);
		tweet.user.name = cursor.getString(indexes.userName);
		tweet.user.screen_name = cursor.getString(indexes.userScreenName);
		tweet.user.profile_image_url = cursor.getString(indexes.userImage);
		tweet.user.protected_ = cursor.getLong(indexes.userProtected) != 0;
		// A missing favorites or retweets row is NULL, which reads as 0 and becomes false.
		tweet.favorited = cursor.getLong(indexes.isFavorited) != 0;
		tweet.retweeted = cursor.getLong(indexes.isRetweeted) != 0;
		
		tweet.entities = EntitiesHelper.deserialize(cursor.getBlob(indexes.entities), true);

		long retweetId = cursor.getLong(indexes.retweetId);
		// 0 means the left join found no retweeted tweet, so retweeted_status stays null.
		if (retweetId != 0) {
			tweet.retweeted_status = new TwitStatus();
			tweet.retweeted_status.id = retweetId;
			tweet.retweeted_status.text = cursor.getString(indexes.retweetText);
			tweet.retweeted_status.created_at = cursor.getLong(indexes.retweetCreatedAt);
			tweet.retweeted_status.source = cursor.getString(indexes.retweetSource);
			tweet.retweeted_status.in_reply_to_status_id = cursor.getLong(indexes.retweetReplyStatusId);
			tweet.retweeted_status.in_reply_to_user_id = cursor.getLong(indexes.retweetReplyUserId);
			tweet.retweeted_status.in_reply_to_screen_name = cursor.getString(indexes.retweetReplyScreenName);
			
			String retweetLat = cursor.getString(indexes.retweetLat);
			String retweetLon = cursor.getString(indexes.retweetLon);
			
			if (retweetLat != null && retweetLon != null) {
				tweet.retweeted_status.coordinates = new TwitStatus.TwitGeo();
				tweet.retweeted_status.coordinates.coordinates = new ArrayList<String>();
				tweet.retweeted_status.coordinates.coordinates.add(retweetLon);
				tweet.retweeted_status.coordinates.coordinates.add(retweetLat);
			}

			String retweetPlaceId = cursor.getString(indexes.retweetPlaceId);
			String retweetPlaceFullName = cursor.getString(indexes.retweetPlaceFullName);
			
			if (retweetPlaceId != null && retweetPlaceFullName != null) {
				tweet.retweeted_status.place = new GeoPlace();
				tweet.retweeted_status.place.id = retweetPlaceId;
				tweet.retweeted_status.place.full_name = retweetPlaceFullName;
			}

			tweet.retweeted_status.user = new TwitUser();
			tweet.retweeted_status.user.id = cursor.getLong(indexes.retweetUserId);
			tweet.retweeted_status.user.name = cursor.getString(indexes.retweetUserName);
			tweet.retweeted_status.user.screen_name = cursor.getString(indexes.retweetUserScreenName);
			tweet.retweeted_status.user.profile_image_url = cursor.getString(indexes.retweetUserImage);
			tweet.retweeted_status.user.protected_ = cursor.getLong(indexes.retweetUserProtected) != 0;
			// The retweeted tweet gets its retweeted flag from the retweet_retweeted join. No
			// favorited flag or retweet count is read for it.
			tweet.retweeted_status.retweeted = cursor.getLong(indexes.retweetIsRetweeted) != 0;
			
			tweet.retweeted_status.entities = EntitiesHelper.deserialize(cursor.getBlob(indexes.retweetEntities), true);
			
			long retweetQuotedTweetId = cursor.getLong(indexes.retweetQuotedTweetId);
			// This quoted tweet exists only inside the retweet branch, because its join goes
			// through the retweet alias.
			if (retweetQuotedTweetId != 0) {
				tweet.retweeted_status.quoted_status = new TwitStatus();
				tweet.retweeted_status.quoted_status.id = retweetQuotedTweetId;
				tweet.retweeted_status.quoted_status.text = cursor.getString(indexes.retweetQuotedTweetText);
				tweet.retweeted_status.quoted_status.created_at = cursor.getLong(indexes.retweetQuotedTweetCreatedAt);
				tweet.retweeted_status.quoted_status.entities = EntitiesHelper.deserialize(cursor.getBlob(indexes.retweetQuotedTweetEntities), true);
				
				tweet.retweeted_status.quoted_status.user = new TwitUser();
				tweet.retweeted_status.quoted_status.user.id = cursor.getLong(indexes.retweetQuotedTweetUserId);
				tweet.retweeted_status.quoted_status.user.name = cursor.getString(indexes.retweetQuotedTweetUserName);
				tweet.retweeted_status.quoted_status.user.screen_name = cursor.getString(indexes.retweetQuotedTweetUserScreenName);
				tweet.retweeted_status.quoted_status.user.profile_image_url = cursor.getString(indexes.retweetQuotedTweetUserImage);
			}
		}

		long quotedTweetId = cursor.getLong(indexes.quotedTweetId);
		// Only id, text, creation time, entities and a reduced user are restored for a quoted
		// tweet.
		if (quotedTweetId != 0) {
			tweet.quoted_status = new TwitStatus();
			tweet.quoted_status.id = quotedTweetId;
			tweet.quoted_status.text = cursor.getString(indexes.quotedTweetText);
			tweet.quoted_status.created_at = cursor.getLong(indexes.quotedTweetCreatedAt);
			tweet.quoted_status.entities = EntitiesHelper.deserialize(cursor.getBlob(indexes.quotedTweetEntities), true);
			
			tweet.quoted_status.user = new TwitUser();
			tweet.quoted_status.user.id = cursor.getLong(indexes.quotedTweetUserId);
			tweet.quoted_status.user.name = cursor.getString(indexes.quotedTweetUserName);
			tweet.quoted_status.user.screen_name = cursor.getString(indexes.quotedTweetUserScreenName);
			tweet.quoted_status.user.profile_image_url = cursor.getString(indexes.quotedTweetUserImage);
		}

		// Only fetchTimeline selects a gap column. In other queries the index is -1 and isGap
		// keeps its default. A stored value of 1 marks a gap row.
		if (indexes.gap != -1)
			tweet.isGap = cursor.getLong(indexes.gap) == 1;

		return tweet;
	}

	/**
	 * Deletes every tweet that has no timeline row and that no other stored tweet retweets or
	 * quotes. The favorites and retweets tables are not checked, so a favorited tweet with no
	 * timeline row is deleted while its favorites row stays.
	 */
	public static void cleanTweets(SQLiteDatabase db) {
		String whereClause = TweetColumns._ID + " in (select tweet._id from tweets as tweet "
				+ "left join timelines as timeline on timeline.tweet_id=tweet._id "
				+ "left join tweets as retweet on retweet.retweeted_status_id=tweet._id "
				+ "left join tweets as quotedTweet on quotedTweet.quoted_status_id=tweet._id "
				+ "where timeline._id is null and retweet._id is null and quotedTweet._id is null)";
		db.delete(TWEETS_TABLE_NAME, whereClause, null);
	}

	/**
	 * Stores the tweets and appends them to one timeline inside a single transaction. Rows are
	 * inserted without checking whether the tweet is already in the timeline. When the type is 3,
	 * putTweet skips its own favorites-timeline insert, so each tweet gets only the row added
	 * here.
	 */
	public static void addTweetsToTimeline(SQLiteDatabase db, long accountId, int timelineType, long ownerId, ArrayList<TwitStatus> tweets, boolean addGap) {
		if (tweets != null && tweets.size() != 0) {
			db.beginTransaction();
			try {
				for (TwitStatus tweet : tweets) {
					putTweet(db, accountId, tweet, false, timelineType == 3);
					addTweetToTimeline(db, timelineType, ownerId, tweet.id, false);
				}

				if (addGap) {
					// With addGap, an extra gap row is added for the list's last element. For ids
					// [90, 80, 70], the normal rows are 90, 80 and 70 plus a gap row at 70, and
					// fetchTimeline lists them as 90, 80, 70, then 70 as the gap.
					addTweetToTimeline(db, timelineType, ownerId, tweets.get(tweets.size() - 1).id, true);
				}

				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		}
	}
	
	/**
	 * Single-tweet version of addTweetsToTimeline for streamed data. It opens no transaction and
	 * writes the user through the streaming path.
	 */
	public static void addTweetToTimelineFromStreaming(SQLiteDatabase db,
			long accId, int type, long ownerId, TwitStatus tweet) {
		TweetsTableHelper.putTweet(db, accId, tweet, true, type == 3);
		TweetsTableHelper.addTweetToTimeline(db, type, ownerId, tweet.id, false);
	}

	/**
	 * Inserts a row unconditionally. The owner id goes only into the column that
	 * getOwnerColumnName picks, and the other owner columns stay NULL.
	 */
	private static void addTweetToTimeline(SQLiteDatabase db, int timelineType, long ownerId, long tweetId, boolean gap) {
		ContentValues values = new ContentValues();

		values.put(TimelineColumns.TIMELINE_TYPE, timelineType);
		values.put(getOwnerColumnName(timelineType), ownerId);
		values.put(TimelineColumns.TWEET_ID, tweetId);
		values.put(TimelineColumns.GAP, gap ? 1 : 0);

		db.insert(TIMELINES_TABLE_NAME, null, values);
	}

	/**
	 * Type 4 uses user_id, type 5 uses list_id, and every other type, including 1 and 3, uses
	 * account_id. Every query that filters a timeline goes through this method, so writes and
	 * reads agree on the column.
	 */
	private static String getOwnerColumnName(int timelineType) {
		return timelineType == 4 ? TimelineColumns.USER_ID
				: timelineType == 5 ? TimelineColumns.LIST_ID
						: TimelineColumns.ACCOUNT_ID;
	}

	/**
	 * Deletes only non-gap rows, matched on the stored tweet's own user_id. A timeline row for a
	 * retweet therefore matches the retweeting user, not the original author.
	 */
	public static void removeTweetsFromTimelineByUser(SQLiteDatabase db, int timelineType, long ownerId, long userId) {
		String whereClause = TimelineColumns._ID 
				+ " in (select timeline." + TimelineColumns._ID + " from " + TIMELINES_TABLE_NAME + " as timeline"
				+ " join " + TWEETS_TABLE_NAME + " as tweet on timeline." + TimelineColumns.TWEET_ID + "=tweet._id"
				+ " where timeline." + TimelineColumns.TIMELINE_TYPE + "=" + timelineType
					+ " and timeline." + getOwnerColumnName(timelineType) + "=" + ownerId
					+ " and timeline." + TimelineColumns.GAP + "=0"
					+ " and tweet." + TweetColumns.USER_ID + "=" + userId + ")";
		db.delete(TIMELINES_TABLE_NAME, whereClause, null);
	}

	/**
	 * Matches the gap flag exactly, so removing the normal row for a tweet leaves any gap row on
	 * the same tweet in place.
	 */
	public static void removeTweetFromTimeline(SQLiteDatabase db, int timelineType, long ownerId, long tweetId, boolean isGap) {
		String whereClause = TimelineColumns.TIMELINE_TYPE + "=" + timelineType + " and " + getOwnerColumnName(timelineType) + "=" + ownerId + " and " +
				TimelineColumns.GAP + "=" + (isGap ? 1 : 0) + " and " + TimelineColumns.TWEET_ID + "=" + tweetId;
		db.delete(TIMELINES_TABLE_NAME, whereClause, null);
	}

	/**
	 * Removes every row of the timeline, gap rows included. The tweets themselves stay until
	 * cleanTweets runs.
	 */
	public static void cleanTimeline(SQLiteDatabase db, int timelineType, long ownerId) {
		String whereClause = TimelineColumns.TIMELINE_TYPE + "=" + timelineType + " and " + getOwnerColumnName(timelineType) + "=" + ownerId;
		db.delete(TIMELINES_TABLE_NAME, whereClause, null);
	}

	/**
	 * Returns the largest tweet id in the timeline that is below tweetId, with gap rows counted.
	 * With ids 90, 80, 70 and tweetId 85 the result is 80. When nothing matches, max yields NULL,
	 * which getLong reads as 0.
	 */
	public static long getPrevTweetIdInTimeline(SQLiteDatabase db, int timelineType, long ownerId, long tweetId) {
		Cursor cursor = null;
		try {
			String sqlQuery = "select max(timeline." + TimelineColumns.TWEET_ID + ") from " + TIMELINES_TABLE_NAME
					+ " as timeline where timeline." + TimelineColumns.TIMELINE_TYPE + "=" + timelineType
					+ " and timeline." + TweetsTableHelper.getOwnerColumnName(timelineType) + "=" + ownerId
					+ " and timeline." + TimelineColumns.TWEET_ID + "<" + tweetId;
			cursor = db.rawQuery(sqlQuery, null);
			if (cursor.moveToFirst()) {
				return cursor.getLong(0);
			} else {
				return 0;
			}
		} finally {
			if (cursor != null)
				cursor.close();
		}
	}

	/**
	 * Newest tweet id in the timeline, or 0 through the NULL max when the timeline is empty.
	 */
	public static long getLatestTweetIdInTimeline(SQLiteDatabase db, int timelineType, long ownerId) {
		Cursor cursor = null;
		try {
			String sqlQuery = "select max(timeline." + TimelineColumns.TWEET_ID + ") from " + TIMELINES_TABLE_NAME
					+ " as timeline where timeline." + TimelineColumns.TIMELINE_TYPE + "=" + timelineType
					+ " and timeline." + TweetsTableHelper.getOwnerColumnName(timelineType) + "=" + ownerId;
			cursor = db.rawQuery(sqlQuery, null);
			if (cursor.moveToFirst()) {
				return cursor.getLong(0);
			} else {
				return 0;
			}
		} finally {
			if (cursor != null)
				cursor.close();
		}
	}
	
	/**
	 * Oldest tweet id in the timeline, or 0 through the NULL min when the timeline is empty.
	 */
	public static long getOldestTweetIdInTimeline(SQLiteDatabase db, int timelineType, long ownerId) {
		Cursor cursor = null;
		try {
			String sqlQuery = "select min(timeline." + TimelineColumns.TWEET_ID + ") from " + TIMELINES_TABLE_NAME
					+ " as timeline where timeline." + TimelineColumns.TIMELINE_TYPE + "=" + timelineType
					+ " and timeline." + TweetsTableHelper.getOwnerColumnName(timelineType) + "=" + ownerId;
			cursor = db.rawQuery(sqlQuery, null);
			if (cursor.moveToFirst()) {
				return cursor.getLong(0);
			} else {
				return 0;
			}
		} finally {
			if (cursor != null)
				cursor.close();
		}
	}

	/**
	 * Starts from the timeline rows and inner-joins tweets, so rows that point at deleted tweets
	 * drop out. Ordering puts the highest tweet id first and, for equal ids, the normal row (gap
	 * 0) before the gap row. The same tweet can therefore appear twice, once as a gap.
	 */
	public static ArrayList<TwitStatus> fetchTimeline(SQLiteDatabase db, long accountId, int timelineType, long ownerId) {
		StringBuilder sqlQueryBuilder = new StringBuilder();
		
		sqlQueryBuilder.append("select ");

		TweetsTableHelper.appendColumnsToSqlQuery(sqlQueryBuilder);
		sqlQueryBuilder.append(", ");
		// Added after the shared alias list so that Indexes.gap resolves and createTweetFromCursor
		// sets isGap.
		sqlQueryBuilder.append("timeline.gap as gap ");
		sqlQueryBuilder.append("from timelines as timeline ");
		sqlQueryBuilder.append("join tweets as tweet ");
		sqlQueryBuilder.append("on timeline.tweet_id=tweet._id ");
		
		TweetsTableHelper.appendJoinsToSqlQuery(sqlQueryBuilder, accountId);
		
		sqlQueryBuilder.append(" where timeline.timeline_type=").append(timelineType).append(" ");
		sqlQueryBuilder.append("and timeline.").append(TweetsTableHelper.getOwnerColumnName(timelineType)).append("=").append(ownerId).append(" ");
		sqlQueryBuilder.append("order by ").append("timeline.tweet_id desc, ").append("timeline.").append(TimelineColumns.GAP);

		Cursor cursor = null;
		
		try {
			cursor = db.rawQuery(sqlQueryBuilder.toString(), null);
			Indexes indexes = new Indexes(cursor);

			ArrayList<TwitStatus> tweets = new ArrayList<TwitStatus>();
			while (cursor.moveToNext()) {
				TwitStatus tweet = TweetsTableHelper.createTweetFromCursor(cursor, indexes);
				tweets.add(tweet);
			}

			return tweets;
		} finally {
			if (cursor != null)
				cursor.close();
		}
	}

	/**
	 * All three deletes filter on the shared column name account_id. In timelines this matches
	 * only rows whose owner column is account_id, meaning types other than 4 and 5.
	 */
	public static void cleanAccountData(SQLiteDatabase db, long id) {

		String[] whereArgs = new String[] { String.valueOf(id) };
		db.delete(RETWEETS_TABLE_NAME, FavoriteColumns.ACCOUNT_ID + "=? ", whereArgs);
		db.delete(FAVORITES_TABLE_NAME, FavoriteColumns.ACCOUNT_ID + "=? ", whereArgs);
		db.delete(TIMELINES_TABLE_NAME, FavoriteColumns.ACCOUNT_ID + "=? ", whereArgs);
	}

	/**
	 * For each oversized timeline, finds the tweet id at position REDUCE_LIMIT in descending order
	 * and deletes rows at or below it. With 150 rows holding ids 1 to 150, offset 100 gives 50,
	 * and deleting ids up to 50 leaves 100 rows. Type 1 keeps the span between the saved reading
	 * positions and marks the cut with a gap row.
	 */
	public static void reduceTimelinesSizes(SQLiteDatabase db) {
		ArrayList<Pair<Integer, Long>> timelines = TweetsTableHelper.getTimelinesForReduce(db);
		for (Pair<Integer, Long> timeline : timelines) {
			long limitTweetId = 0;
			Cursor cursor = null;
			try {
				String sqlQuery = "select " + TimelineColumns.TWEET_ID + " from " + TIMELINES_TABLE_NAME + " where "
						+ TimelineColumns.TIMELINE_TYPE + "=" + String.valueOf(timeline.first) + " and "
						+ TweetsTableHelper.getOwnerColumnName(timeline.first) + "=" + String.valueOf(timeline.second)
						+ " order by " + TimelineColumns.TWEET_ID + " desc limit 1 offset " + REDUCE_LIMIT;
				cursor = db.rawQuery(sqlQuery, null);
				// If no row exists at that offset, limitTweetId stays 0 and the delete matches
				// only ids at or below 0.
				if (cursor.moveToFirst()) {
					limitTweetId = cursor.getLong(0);
				}
			} finally {
				if (cursor != null)
					cursor.close();
			}

			String whereClause = TimelineColumns.TIMELINE_TYPE + "=" + String.valueOf(timeline.first) + " and " + TweetsTableHelper.getOwnerColumnName(timeline.first)
					+ "=" + String.valueOf(timeline.second) + " and " + TimelineColumns.TWEET_ID + "<=" + limitTweetId;
			
			if (timeline.first == 1) {
				// keep the tweets between the saved reading positions
				PositionsData pos = PositionsTableHelper.get(db, timeline.second, PositionsData.TIMELINE_IDENTIFIER);
				// Only rows above the top position or below the bottom position are deleted. With
				// limit 50, top 40 and bottom 30, rows up to 50 are removed except 30 to 40.
				if (pos.topTweetId > 0 && pos.bottomTweetId > 0) {
					whereClause += " and (" + TimelineColumns.TWEET_ID + ">" + pos.topTweetId + " or " + TimelineColumns.TWEET_ID + "<" + pos.bottomTweetId + ")";
				}
				
				db.delete(TIMELINES_TABLE_NAME, whereClause, null);
				
				// When the cut reaches above the kept top position, a gap row goes at
				// limitTweetId. In the example above, 50 > 40, so a gap row at 50 marks that ids
				// 41 to 50 were removed.
				if (pos.topTweetId != 0 && limitTweetId > pos.topTweetId) {
					addTweetToTimeline(db, timeline.first, timeline.second, limitTweetId, true);
				}
			} else {
				db.delete(TIMELINES_TABLE_NAME, whereClause, null);
			}
		}
	}

	/**
	 * Returns (type, owner id) for each group with more than REDUCE_LIMIT rows, gap rows included.
	 * Grouping uses all three owner columns, and the owner id read back comes from the column that
	 * the type selects.
	 */
	private static ArrayList<Pair<Integer, Long>> getTimelinesForReduce(SQLiteDatabase db) {

		Cursor cursor = null;
		try {
			String sqlQuery = "select " + TimelineColumns.TIMELINE_TYPE + ", " + TimelineColumns.ACCOUNT_ID + ", " + TimelineColumns.USER_ID
					+ ", " + TimelineColumns.LIST_ID + "," + " count(" + TimelineColumns._ID + ") as _count from " + TIMELINES_TABLE_NAME
					+ " group by " + TimelineColumns.TIMELINE_TYPE + ", " + 
					TimelineColumns.ACCOUNT_ID + ", " + TimelineColumns.USER_ID + ", " + TimelineColumns.LIST_ID + 
					" having _count>" + REDUCE_LIMIT;
			cursor = db.rawQuery(sqlQuery, null);
			ArrayList<Pair<Integer, Long>> timelines = new ArrayList<Pair<Integer, Long>>();
			while (cursor.moveToNext()) {
				int timelineType = cursor.getInt(cursor.getColumnIndex(TimelineColumns.TIMELINE_TYPE));
				long ownerId = cursor.getLong(cursor.getColumnIndex(getOwnerColumnName(timelineType)));
				timelines.add(new Pair<Integer, Long>(timelineType, ownerId));
			}
			return timelines;
		} finally {
			if (cursor != null)
				cursor.close();
		}
	}

	/**
	 * _ID comes from BaseColumns as "_id". Indexes looks up some columns through these constants,
	 * so they must equal the aliases in appendColumnsToSqlQuery.
	 */
	private final static class TweetColumns implements BaseColumns {
		public static final String CREATED_AT = "created_at";
		public static final String TEXT = "text";
		public static final String TEXT_LOWER = "text_lower";
		public static final String SOURCE = "source";
		public static final String USER_ID = "user_id";
		public static final String RETWEETED_STATUS_ID = "retweeted_status_id";
		public static final String QUOTED_STATUS_ID = "quoted_status_id";
		public static final String IN_REPLY_TO_STATUS_ID = "in_reply_to_status_id";
		public static final String IN_REPLY_TO_USER_ID = "in_reply_to_user_id";
		public static final String IN_REPLY_TO_SCREEN_NAME = "in_reply_to_screen_name";
		public static final String LAT = "lat";
		public static final String LON = "lon";
		public static final String RETWEET_COUNT = "retweet_count";
		public static final String ENTITIES = "entities";
		public static final String PLACE_ID = "place_id";
		public static final String PLACE_FULL_NAME = "place_full_name";
	}

	private final static class TimelineColumns implements BaseColumns {
		public static final String TWEET_ID = "tweet_id";
		public static final String ACCOUNT_ID = "account_id";
		public static final String TIMELINE_TYPE = "timeline_type";
		public static final String LIST_ID = "list_id";
		public static final String USER_ID = "user_id";
		public static final String SEARCH_ID = "search_id";
		public static final String GAP = "gap";
	}

	private final static class FavoriteColumns implements BaseColumns {
		public static final String TWEET_ID = "tweet_id";
		public static final String ACCOUNT_ID = "account_id";
	}

	private final static class RetweetColumns implements BaseColumns {
		public static final String TWEET_ID = "tweet_id";
		public static final String ACCOUNT_ID = "account_id";
	}

	/**
	 * Column positions looked up once per cursor, so rows are read by index rather than by name.
	 * Any alias not in the query gives -1.
	 */
	private static final class Indexes {
		public final int id;
		public final int text;
		public final int createdAt;
		public final int source;
		public final int replyUserId;
		public final int replyStatusId;
		public final int replyScreenName;
		public final int retweetsCount;
		public final int lat;
		public final int lon;
		public final int entities;
		public final int placeId;
		public final int placeFullName;
		public final int userId;
		public final int userScreenName;
		public final int userName;
		public final int userImage;
		public final int userProtected;
		public final int isFavorited;
		public final int isRetweeted;
		public final int retweetId;
		public final int retweetText;
		public final int retweetCreatedAt;
		public final int retweetSource;
		public final int retweetReplyUserId;
		public final int retweetReplyStatusId;
		public final int retweetReplyScreenName;
		public final int retweetLat;
		public final int retweetLon;
		public final int retweetEntities;
		public final int retweetPlaceId;
		public final int retweetPlaceFullName;
		public final int retweetUserId;
		public final int retweetUserScreenName;
		public final int retweetUserName;
		public final int retweetUserImage;
		public final int retweetUserProtected;
		public final int retweetIsRetweeted;
		
		public final int quotedTweetId;
		public final int quotedTweetText;
		public final int quotedTweetCreatedAt;
		public final int quotedTweetEntities;
		public final int quotedTweetUserId;
		public final int quotedTweetUserScreenName;
		public final int quotedTweetUserName;
		public final int quotedTweetUserImage;
		
		public final int retweetQuotedTweetId;
		public final int retweetQuotedTweetText;
		public final int retweetQuotedTweetCreatedAt;
		public final int retweetQuotedTweetEntities;
		public final int retweetQuotedTweetUserId;
		public final int retweetQuotedTweetUserScreenName;
		public final int retweetQuotedTweetUserName;
		public final int retweetQuotedTweetUserImage;
		
		public final int gap;

		public Indexes(Cursor cursor) {
			id = cursor.getColumnIndex(TweetColumns._ID);
			text = cursor.getColumnIndex(TweetColumns.TEXT);
			createdAt = cursor.getColumnIndex(TweetColumns.CREATED_AT);
			source = cursor.getColumnIndex(TweetColumns.SOURCE);
			replyUserId = cursor.getColumnIndex(TweetColumns.IN_REPLY_TO_USER_ID);
			replyStatusId = cursor.getColumnIndex(TweetColumns.IN_REPLY_TO_STATUS_ID);
			replyScreenName = cursor.getColumnIndex(TweetColumns.IN_REPLY_TO_SCREEN_NAME);
			lat = cursor.getColumnIndex(TweetColumns.LAT);
			lon = cursor.getColumnIndex(TweetColumns.LON);
			entities = cursor.getColumnIndex(TweetColumns.ENTITIES);
			placeId = cursor.getColumnIndex(TweetColumns.PLACE_ID);
			placeFullName = cursor.getColumnIndex(TweetColumns.PLACE_FULL_NAME);
			// The alias is retweets_count, which differs from the stored column name
			// retweet_count.
			retweetsCount = cursor.getColumnIndex("retweets_count");
			// Resolves to user._id, because the select list exposes only aliases and tweet.user_id
			// is not selected.
			userId = cursor.getColumnIndex("user_id");
			userScreenName = cursor.getColumnIndex("user_screen_name");
			userName = cursor.getColumnIndex("user_name");
			userImage = cursor.getColumnIndex("user_image");
			userProtected = cursor.getColumnIndex("user_protected");
			isFavorited = cursor.getColumnIndex("is_favorited");
			isRetweeted = cursor.getColumnIndex("is_retweeted");

			retweetId = cursor.getColumnIndex("retweet_id");
			retweetText = cursor.getColumnIndex("retweet_text");
			retweetCreatedAt = cursor.getColumnIndex("retweet_created_at");
			retweetSource = cursor.getColumnIndex("retweet_source");
			retweetReplyUserId = cursor.getColumnIndex("retweet_in_reply_to_user_id");
			retweetReplyStatusId = cursor.getColumnIndex("retweet_in_reply_to_status_id");
			retweetReplyScreenName = cursor.getColumnIndex("retweet_in_reply_to_screen_name");
			retweetLat = cursor.getColumnIndex("retweet_lat");
			retweetLon = cursor.getColumnIndex("retweet_lon");
			retweetEntities = cursor.getColumnIndex("retweet_entities");
			retweetPlaceId = cursor.getColumnIndex("retweet_place_id");
			retweetPlaceFullName = cursor.getColumnIndex("retweet_place_full_name");
			retweetUserId = cursor.getColumnIndex("retweet_user_id");
			retweetUserScreenName = cursor.getColumnIndex("retweet_user_screen_name");
			retweetUserName = cursor.getColumnIndex("retweet_user_name");
			retweetUserImage = cursor.getColumnIndex("retweet_user_image");
			retweetUserProtected = cursor.getColumnIndex("retweet_user_protected");
			retweetIsRetweeted = cursor.getColumnIndex("retweet_is_retweeted");
			
			quotedTweetId = cursor.getColumnIndex("quoted_tweet_id");
			quotedTweetText = cursor.getColumnIndex("quoted_tweet_text");
			quotedTweetCreatedAt = cursor.getColumnIndex("quoted_tweet_created_at");
			quotedTweetEntities = cursor.getColumnIndex("quoted_tweet_entities");
			quotedTweetUserId = cursor.getColumnIndex("quoted_tweet_user_id");
			quotedTweetUserScreenName = cursor.getColumnIndex("quoted_tweet_user_screen_name");
			quotedTweetUserName = cursor.getColumnIndex("quoted_tweet_user_name");
			quotedTweetUserImage = cursor.getColumnIndex("quoted_tweet_user_image");
			
			retweetQuotedTweetId = cursor.getColumnIndex("retweet_quoted_tweet_id");
			retweetQuotedTweetText = cursor.getColumnIndex("retweet_quoted_tweet_text");
			retweetQuotedTweetCreatedAt = cursor.getColumnIndex("retweet_quoted_tweet_created_at");
			retweetQuotedTweetEntities = cursor.getColumnIndex("retweet_quoted_tweet_entities");
			retweetQuotedTweetUserId = cursor.getColumnIndex("retweet_quoted_tweet_user_id");
			retweetQuotedTweetUserScreenName = cursor.getColumnIndex("retweet_quoted_tweet_user_screen_name");
			retweetQuotedTweetUserName = cursor.getColumnIndex("retweet_quoted_tweet_user_name");
			retweetQuotedTweetUserImage = cursor.getColumnIndex("retweet_quoted_tweet_user_image");
			
			// Present only in fetchTimeline's query. Elsewhere it is -1, which
			// createTweetFromCursor checks.
			gap = cursor.getColumnIndex(TimelineColumns.GAP);
		}
	}
}
