/*
 * Caches tweets, users, direct messages, lists, bookmarks and typing suggestions in a local SQLite
 * database, and rebuilds the app's TwitStatus, TwitUser, TwitMessage, TwitList and PinInfo objects
 * from its rows. A timeline is stored as rows in the timelines table that point at shared tweet
 * rows. Each row is keyed by timeline type plus an account, user, list or search id, and gap rows
 * mark where entries are missing. Favorite, retweet, follow and list-follow state sit in
 * per-account tables that are joined in at read time. open() must run before any other call.
 * Trimming timelines before cleanTweets lets that step drop tweets that no row points at.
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
import android.text.TextUtils;
import android.util.Log;

import com.handmark.tweetcaster.Tweetcaster;
import com.handmark.tweetvision.PinInfo;
import com.handmark.twitapi.GeoPlace;
import com.handmark.twitapi.TwitGeo;
import com.handmark.twitapi.TwitList;
import com.handmark.twitapi.TwitMessage;
import com.handmark.twitapi.TwitStatus;
import com.handmark.twitapi.TwitStatus.TwitEntities;
import com.handmark.twitapi.TwitStatus.TwitMedia;
import com.handmark.twitapi.TwitStatus.TwitMention;
import com.handmark.twitapi.TwitStatus.TwitUrl;
import com.handmark.twitapi.TwitUser;
import com.handmark.twitapi.TwitUser.MultipleTwitEntities;
import com.handmark.utils.DateParseHelper;
import com.handmark.utils.Helper;
import com.handmark.utils.PositionsData;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Keeps no database handle between calls. Each method asks mDbHelper for the writable database,
 * which SQLiteOpenHelper opens once and then reuses until close().
 */
public class DataHelper {

	private static final String TAG = "Tweetcaster.DataHelper";

	private static final String DATABASE_NAME = "tweetcaster.db";
	/**
	 * Schema version handed to SQLiteOpenHelper. Raising it makes onUpgrade run update() once for
	 * each step from the stored version, so a new value needs a matching branch in update() for
	 * the version it replaces.
	 */
	private static final int DATABASE_VERSION = 27;

	/**
	 * Index names are kept as constants because the create methods and recreateAll both refer to
	 * them.
	 */
	private static final String INDEX_TIMELINES_TWEET_ID = "index_timeline_tweets";

	private static final String INDEX_TWEETS_RETWEETED_STATUS_ID = "index_tweets_retweeted";

	private static final String INDEX_MENTIONS_MENTION_LOWER = "index_mentions_mention_lower";

	private static final String INDEX_HASHTAGS_HASHTAG_LOWER = "index_hashtags_hashtag_lower";

	/**
	 * Table names are spliced straight into SQL strings throughout the class.
	 */
	private static final String TABLE_TWEETS = "tweets";

	private static final String TABLE_MESSAGES = "messages";

	private static final String TABLE_USERS = "users";

	private static final String TABLE_FOLLOWERS = "followers";

	private static final String TABLE_FAVORITES = "favorites";

	private static final String TABLE_RETWEETS = "retweets";

	private static final String TABLE_TIMELINES = "timelines";

	private static final String TABLE_LISTS = "lists";

	private static final String TABLE_LINK_LISTS = "linklists";

	private static final String TABLE_LIST_FOLLOW = "list_follow";

	private static final String TABLE_HASHTAGS = "hashtags";

	private static final String TABLE_MENTIONS = "mentions";	
	
	private static final String TABLE_SAVED_POSITIONS = "saved_positions";
	
	private static final String TABLE_BOOKMARKS = "bookmarks";
	
	/**
	 * Context handed to OpenHelper when open() runs; the database file is resolved through it.
	 */
	private final Context mCtx;

	public DataHelper(Context ctx) {
		this.mCtx = ctx;
	}
	
	/**
	 * Null until open() is called. Every data method and close() dereference it, so calling any of
	 * them earlier throws a NullPointerException.
	 */
	private OpenHelper mDbHelper;

	/**
	 * Only builds the helper. SQLiteOpenHelper waits until the first getWritableDatabase call to
	 * open the file and run onCreate or onUpgrade, so schema errors surface there rather than
	 * here.
	 */
	public void open() throws SQLException {
		mDbHelper = new OpenHelper(mCtx);
	}

	public void close() {
		mDbHelper.close();
	}

	/**
	 * Column names of the tweets table. _ID from BaseColumns holds the tweet's own numeric id, not
	 * a generated key, which is why createTweet inserts rows with an explicit _ID.
	 */
	public static final class TweetColumns implements BaseColumns {
		public static final String CREATED_AT = "created_at";
		public static final String TEXT = "text";
		public static final String TEXT_LOWER = "text_lower";
		public static final String SOURCE = "source";
		public static final String USER_ID = "user_id";
		public static final String IN_REPLY_TO_USER_ID = "in_reply_to_user_id";
		public static final String IN_REPLY_TO_STATUS_ID = "in_reply_to_status_id";
		public static final String IN_REPLY_TO_SCREEN_NAME = "in_reply_to_screen_name";
		/**
		 * Latitude and longitude are stored as text, exactly as the strings arrive in the
		 * coordinates list.
		 */
		public static final String LAT = "lat";
		public static final String LON = "lon";
		/**
		 * Id of the original tweet when this row is a retweet. It is indexed, and both fetchTweets
		 * and cleanTweets use it.
		 */
		public static final String RETWEETED_STATUS_ID = "retweeted_status_id";
		public static final String RETWEET_COUNT = "retweet_count";
		/**
		 * Blob in the serializeEntities layout, written with the mentions section.
		 */
		public static final String ENTITIES = "entities";
		public static final String PLACE_ID = "place_id";
		public static final String PLACE_FULL_NAME = "place_full_name";
	}
	
	/**
	 * _ID holds the message's own id. READED is 1 for read and 0 for unread. Rows that existed
	 * when upgrade step 25 added the column hold NULL, which the readers treat as read.
	 */
	public static final class MessageColumns implements BaseColumns {
		public static final String CREATED_AT = "created_at";
		public static final String TEXT = "text";
		public static final String SENDER_ID = "sender_id";
		public static final String RECIPIENT_ID = "recipient_id";
		public static final String ENTITIES = "entities";
		public static final String READED = "readed";
	}

	/**
	 * _ID is the user's numeric id. PROTECTED, GEO_ENABLED and VERIFIED are stored as 1 or 0. The
	 * two entity columns hold serializeEntities blobs written without the mentions section.
	 */
	public static final class UserColumns implements BaseColumns {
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
	 * One row per follower and followed pair. The table has no unique constraint, so
	 * createFollowing checks isFollowing before inserting.
	 */
	public static final class FollowersColumns implements BaseColumns {
		public static final String FOLLOWER_ID = "follower_id";
		public static final String FOLLOWING_ID = "following_id";
	}

	/**
	 * One row per entry per timeline chunk. GAP is 0 for a tweet entry and 1 for a gap marker
	 * placed at a tweet id. Which of ACCOUNT_ID, USER_ID, LIST_ID or SEARCH_ID filters the chunk
	 * depends on TIMELINE_TYPE, as chosen in getChunkSqlString.
	 */
	public static final class TimelineColumns implements BaseColumns {
		public static final String ACCOUNT_ID = "account_id";
		public static final String TWEET_ID = "tweet_id";
		public static final String GAP = "gap";
		public static final String TIMELINE_TYPE = "timeline_type";
		public static final String LIST_ID = "list_id";
		public static final String USER_ID = "user_id";
		public static final String SEARCH_ID = "search_id";
	}

	/**
	 * A row means the account has favorited the tweet. fetchTweets left-joins this table, so a
	 * non-null favorite column marks the tweet.
	 */
	public static final class FavoriteColumns implements BaseColumns {
		public static final String TWEET_ID = "tweet_id";
		public static final String ACCOUNT_ID = "account_id";
	}

	/**
	 * A row means the account has retweeted that tweet id. The table is unique on the pair of
	 * tweet_id and account_id.
	 */
	public static final class RetweetsColumns implements BaseColumns {
		public static final String TWEET_ID = "tweet_id";
		public static final String ACCOUNT_ID = "account_id";
	}

	/**
	 * MODE stores 0 for the mode string "private" and 1 for any other mode string.
	 */
	public static final class ListsColumns implements BaseColumns {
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

	/**
	 * Links a list to an owner key and a list type. createOrUpdateList stores the user id it is
	 * given in ACCOUNT_ID, and fetchLists and deleteLists query by that same value. _ID keeps
	 * insertion order, which fetchLists sorts by.
	 */
	public static final class LinkListsColumns implements BaseColumns {
		public static final String LIST_ID = "list_id";
		public static final String ACCOUNT_ID = "account_id";
		public static final String LIST_TYPE = "list_type";
	}
	
	/**
	 * Per-account follow flag for a list, 1 when following. It is kept apart from the lists table,
	 * so one list row can carry a separate flag for each account.
	 */
	public static final class ListFollowColumns implements BaseColumns {
		public static final String LIST_ID = "list_id";
		public static final String ACCOUNT_ID = "account_id";
		public static final String FOLLOW = "follow";
	}
	
	/**
	 * HASHTAG keeps the spelling used last and HASHTAG_LOWER is the lookup key. LAST_USED is a
	 * millisecond timestamp used to sort suggestions with the latest use first.
	 */
	public static final class HashtagColumns implements BaseColumns {
		public static final String HASHTAG = "hashtag";
		public static final String HASHTAG_LOWER = "hashtag_lower";
		public static final String LAST_USED = "last_used";
	}
	
	/**
	 * Same layout as HashtagColumns, applied to screen names used in mentions.
	 */
	public static final class MentionColumns implements BaseColumns {
		public static final String MENTION = "mention";
		public static final String MENTION_LOWER = "mention_lower";
		public static final String LAST_USED = "last_used";
	}
	
	/**
	 * One row per account and identifier string. Tweet ids are stored as text and offsets as
	 * integers, and both are copied to and from PositionsData.
	 */
	public static final class SavedPositionsColumns implements BaseColumns {
		public static final String ACCOUNT_ID = "account_id";
		public static final String IDENTIFIER = "identifier";
		public static final String TOP_TWEET_ID = "top_tweet_id";
		public static final String TOP_TWEET_OFFSET = "top_tweet_offset";
		public static final String BOTTOM_TWEET_ID = "bottom_tweet_id";
		public static final String BOTTOM_TWEET_OFFSET = "bottom_tweet_offset";
	}
	
	/**
	 * _ID takes the PinInfo id directly, so the key is shared across all accounts. TYPE is stored
	 * as given and read back with getInt.
	 */
	public static final class BookmarksColumns implements BaseColumns {
		public static final String ACCOUNT_ID = "account_id";
		public static final String TYPE = "type";
		public static final String NAME = "name";
		public static final String ICON = "icon";
		public static final String DESCRIPTION = "description";
		public static final String TAGLINE = "tagline";
		public static final String USER_ID = "user_id";
		public static final String LIST_ID = "list_id";
	}
	
	/**
	 * Stores the tweets and puts them into the given timeline. If "with_gap"
	 * is true, a gap mark is added after the last tweet.
	 */
	public void createOrUpdateTweets(ArrayList<TwitStatus> tweets, boolean with_gap, long account_id, long timeline_type, long list_id, long user_id, long search_id) {
		// All inserts share one transaction. endTransaction in finally rolls everything back
		// unless setTransactionSuccessful was reached, so an exception leaves no partial timeline.
		// with_gap needs a non-empty list, because the gap step reads tweets.get(size - 1).
		long t1 = System.currentTimeMillis();
		SQLiteDatabase mDb = mDbHelper.getWritableDatabase();
		mDb.beginTransaction();
		try {
			for (int i = 0; i < tweets.size(); i++) {
				Object item = tweets.get(i);
				// Null entries fail the instanceof test and are skipped rather than throwing.
				if (item instanceof TwitStatus) {
					TwitStatus t = (TwitStatus)item;
					createOrUpdateTweet(t, account_id, false);
					if (t.retweeted_status != null) {
						// The embedded original gets its own tweet row so that fetchTweets can
						// join it through retweeted_status_id. It gets no timeline row, and
						// cleanTweets keeps it as long as the retweet row refers to it.
						createOrUpdateTweet(t.retweeted_status, account_id, true);
					}					
					// gap 0 marks an ordinary entry.
					putToTimeline(Long.parseLong(t.id), 0, account_id, timeline_type, list_id, user_id, search_id);
				}
			}

			if (with_gap) {
				// The gap row repeats the last tweet's id with gap 1. fetchTweets orders by
				// tweet_id descending and then by gap, so this row sorts right after that tweet.
				// Example: tweets 90, 85 and 80 with with_gap give the rows (90,0), (85,0), (80,0)
				// and (80,1).
				TwitStatus last_tweet = tweets.get(tweets.size() - 1);
				putToTimeline(Long.parseLong(last_tweet.id), 1, account_id, timeline_type, list_id, user_id, search_id);
			}
			mDb.setTransactionSuccessful();
		}
		finally {
			mDb.endTransaction();
		}
		
		// Elapsed milliseconds for the whole batch, logged only.
		long t2 = System.currentTimeMillis();
		Log.i(TAG, "createOrUpdateTweets=" + (t2 - t1));		

	}

	/**
	 * Inserts the tweet only when no row with its id exists; existing rows are not rewritten here,
	 * and updateTweet handles changed counts. For a top-level status it also syncs the account's
	 * favorite and retweet marks. For every status it upserts the author. When is_retweeted_status
	 * is true, only the tweet row and the author are written.
	 */
	public void createOrUpdateTweet(TwitStatus t, long account_id, boolean is_retweeted_status) {

		long tweet_id = Long.parseLong(t.id);

		boolean tweetExists = tweetExists(tweet_id);
		if (!tweetExists) {
			createTweet(t);
		}

		if (!is_retweeted_status) {
			// Any value other than the exact string "true", including null, clears the favorite.
			if (!"true".equals(t.favorited)) {
				deleteFromFavorites(tweet_id, account_id);
			}
			else {
				// Checked first because createFavorite inserts without checking and the favorites
				// table has no unique constraint.
				boolean is_favorite = isFavorite(tweet_id, account_id);
				if (!is_favorite) {
					createFavorite(tweet_id, account_id);
				}
			}
		}
		
		if (!is_retweeted_status) {
			// For a retweet, the retweeted flag is read from the embedded original and recorded
			// against the original's id, which fetchTweets joins as retweeted2. Example: status
			// 500 retweeting 400, with retweeted_status.retweeted set to "true", adds a retweets
			// row for 400, not for 500.
			TwitStatus tweet = t;
			if (t.retweeted_status != null) {
				tweet = t.retweeted_status;
			}
			
			long id = Long.parseLong(tweet.id);
			if (!"true".equals(tweet.retweeted)) {
				deleteFromRetweets(id, account_id);
			} else {
				createRetweet(id, account_id);
			}
		}
		
		// Runs last; it returns early when the user or its id is null.
		createOrUpdateUser(account_id, t.user);

	}
	
	/**
	 * Refreshes only the stored retweet count. Returns 0 without touching the database when the
	 * count is null or not a number. Otherwise returns the number of rows updated, which is also 0
	 * if the tweet is not stored.
	 */
	public int updateTweet(TwitStatus t) {
		ContentValues args = new ContentValues();
		try {
			if (t.retweet_count != null) {
				args.put(TweetColumns.RETWEET_COUNT, Long.parseLong(t.retweet_count));
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		
		
		if (args.size() == 0) {
			return 0;
		}
		SQLiteDatabase mDb = null;
		mDb = mDbHelper.getWritableDatabase();
		
		return mDb.update(TABLE_TWEETS, args, TweetColumns._ID + "=?", new String[] { t.id });
	}

	/**
	 * Wraps a single id as the selection-argument array that the query, update and delete calls
	 * expect.
	 */
	private String[] toArg(long arg) {
		return new String[] { Long.toString(arg) };
	}

	/**
	 * Existence test by primary key; a null cursor counts as absent.
	 */
	public boolean tweetExists(long id) {
		boolean exists = false;
		Cursor mCursor = null;
		SQLiteDatabase mDb = null;
		mDb = mDbHelper.getWritableDatabase();
		mCursor = mDb.query(true, TABLE_TWEETS, new String[] { TweetColumns._ID }, TweetColumns._ID + "=?", toArg(id), null, null, null, null);

		if (mCursor != null) {
			exists = mCursor.getCount() != 0;
			mCursor.close();
		}

		return exists;
	}

	/**
	 * Builds one tweets row from an API status and returns the new row id. SQLiteDatabase.insert
	 * returns -1 when the insert fails, for example on an id that already exists, or when t.user
	 * is null and the not-null user_id column is left empty. A date that DateParseHelper cannot
	 * parse is reported, and created_at is left NULL rather than aborting the insert.
	 */
	public long createTweet(TwitStatus t) {
		ContentValues args = new ContentValues();
		args.put(TweetColumns._ID, Long.parseLong(t.id));

		// Reply ids are optional and are stored only when present, since Long.parseLong throws on
		// null.
		if (t.in_reply_to_status_id != null) {
			args.put(TweetColumns.IN_REPLY_TO_STATUS_ID, Long
					.parseLong(t.in_reply_to_status_id));
		}
		if (t.in_reply_to_user_id != null) {
			args.put(TweetColumns.IN_REPLY_TO_USER_ID, Long
					.parseLong(t.in_reply_to_user_id));
		}
		args.put(TweetColumns.IN_REPLY_TO_SCREEN_NAME, t.in_reply_to_screen_name);
		try {
			args.put(TweetColumns.CREATED_AT, DateParseHelper.parseTweetDate(t.created_at));
		} catch (ParseException e) {
			Helper.reportError(e, t.created_at);
			e.printStackTrace();
		}
		try {
			// An unparsable count is logged and the column is left out of the row.
			if (t.retweet_count != null) {
				args.put(TweetColumns.RETWEET_COUNT, Long.parseLong(t.retweet_count));
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		args.put(TweetColumns.TEXT, t.text);
		args.put(TweetColumns.SOURCE, t.source);

		if (t.user != null) {
			args.put(TweetColumns.USER_ID, Long.parseLong(t.user.id));
		}

		if (t.retweeted_status != null) {
			args.put(TweetColumns.RETWEETED_STATUS_ID, Long.parseLong(t.retweeted_status.id));
		}
		
		// The first coordinate goes to lon and the second to lat, and getTweetsListByCursor
		// rebuilds the list in the same order. A list with fewer than two entries stores neither
		// value.
		if(t.coordinates != null && t.coordinates.coordinates != null && t.coordinates.coordinates.size() > 1) {
			args.put(TweetColumns.LON, t.coordinates.coordinates.get(0));
			args.put(TweetColumns.LAT, t.coordinates.coordinates.get(1));
		}
		
		// Always writes a blob, because serializeEntities substitutes an empty TwitEntities for
		// null. The mentions section is included, so readers of this column must pass
		// supportMentions true.
		args.put(TweetColumns.ENTITIES, serializeEntities(t.entities, true));
		// Place is stored only when both id and full name are present, matching the read side,
		// which rebuilds a GeoPlace only when both columns are non-null.
		if(t.place != null && t.place.id != null && t.place.full_name != null) {
			args.put(TweetColumns.PLACE_ID, t.place.id);
			args.put(TweetColumns.PLACE_FULL_NAME, t.place.full_name);
		}

		SQLiteDatabase mDb = null;
		mDb = mDbHelper.getWritableDatabase();
		long result = mDb.insert(TABLE_TWEETS, null, args);
		return result;
	}

	/**
	 * Returns an open cursor over one timeline chunk. Each entry is joined to its tweet and
	 * author, to this account's favorite and retweet marks and, for retweets, to the original
	 * tweet and its author. The caller owns the cursor; getTweetsListByCursor closes it.
	 */
	public Cursor fetchTweets(long account_id, long timeline_type, long list_id, long user_id, long search_id) {
		// The chunk filter and account_id are numbers concatenated into the SQL rather than bound
		// arguments.
		String chunk_sql = getChunkSqlString(account_id, timeline_type, list_id, user_id, search_id);			
		
		// The inner joins drop timeline rows whose tweet row or author row is missing. The left
		// joins leave favorite, retweeted, retweeted2 and every retweeted_* column NULL when
		// nothing matches. Rows come in descending tweet id order. For equal ids, the gap 0 row
		// precedes the gap 1 row, which places a gap marker just below its tweet.
		String sql = 
				"select " +
				"t." + TweetColumns._ID + " as " + TweetColumns._ID + ", " +
				"t." + TweetColumns.TEXT + " as "  + TweetColumns.TEXT + ", " +
				"t." + TweetColumns.CREATED_AT + " as " + TweetColumns.CREATED_AT + ", " +
				"t." + TweetColumns.SOURCE + " as " + TweetColumns.SOURCE + ", " +
				"t." + TweetColumns.IN_REPLY_TO_USER_ID + " as " + TweetColumns.IN_REPLY_TO_USER_ID +  ", " +
				"t." + TweetColumns.IN_REPLY_TO_STATUS_ID + " as " + TweetColumns.IN_REPLY_TO_STATUS_ID + ", " +
				"t." + TweetColumns.IN_REPLY_TO_SCREEN_NAME + " as " + TweetColumns.IN_REPLY_TO_SCREEN_NAME + ", " +
				"t." + TweetColumns.LAT + " as " + TweetColumns.LAT + ", " +
				"t." + TweetColumns.LON + " as " + TweetColumns.LON + ", " +
				"t." + TweetColumns.RETWEET_COUNT + " as " + TweetColumns.RETWEET_COUNT + ", " +
				"t." + TweetColumns.ENTITIES + " as " + TweetColumns.ENTITIES + ", " +				
				"t." + TweetColumns.PLACE_ID + " as " + TweetColumns.PLACE_ID + ", " +
				"t." + TweetColumns.PLACE_FULL_NAME + " as " + TweetColumns.PLACE_FULL_NAME + ", " +				
				"u." + UserColumns._ID + " as user_id, " +
				"u." + UserColumns.NAME + " as " + UserColumns.NAME + ", " +
				"u." + UserColumns.SCREEN_NAME + " as " + UserColumns.SCREEN_NAME + ", " +				
				"u." + UserColumns.PROFILE_IMAGE_URL + " as " + UserColumns.PROFILE_IMAGE_URL + ", " +
				"u." + UserColumns.PROTECTED + " as " + UserColumns.PROTECTED + ", " +			
				"f." + FavoriteColumns._ID + " as favorite, " +				
				"rt." + RetweetsColumns._ID + " as retweeted, " +				
				"rt2." + RetweetsColumns._ID + " as retweeted2, " +				
				"t2." + TweetColumns._ID + " as retweeted_id, " +
				"t2." + TweetColumns.TEXT + " as retweeted_text, " +
				"u2." + UserColumns.PROFILE_IMAGE_URL + " as retweeted_profile_image_url, " +
				"u2." + UserColumns._ID + " as retweeter_id, " +
				"u2." + UserColumns.NAME + " as retweeted_name, " +
				"u2." + UserColumns.SCREEN_NAME + " as retweeted_screen_name, " +
				"t2." + TweetColumns.ENTITIES + " as retweeted_entities, "+
				"t2." + TweetColumns.IN_REPLY_TO_STATUS_ID + " as retweeted_in_reply_to_status_id, "+				
				"tl." + TimelineColumns.GAP + " as " + TimelineColumns.GAP + " " +
				"from " + TABLE_TIMELINES + " as tl join " + TABLE_TWEETS + " as t on tl." + TimelineColumns.TWEET_ID + "=t." + TweetColumns._ID + " join " +
				TABLE_USERS + " as u on t." + TweetColumns.USER_ID + "=u." + UserColumns._ID + " " +
				"left join " + TABLE_FAVORITES + " as f on t." + TweetColumns._ID + "=f." + FavoriteColumns.TWEET_ID + " AND f." + FavoriteColumns.ACCOUNT_ID + "=" + account_id + " " +
				"left join " + TABLE_RETWEETS + " as rt on t." + TweetColumns._ID + "=rt." + RetweetsColumns.TWEET_ID + " AND rt." + RetweetsColumns.ACCOUNT_ID + "=" + account_id + " " +
				"left join " + TABLE_RETWEETS + " as rt2 on t." + TweetColumns.RETWEETED_STATUS_ID + "=rt2." + RetweetsColumns.TWEET_ID + " AND rt2." + RetweetsColumns.ACCOUNT_ID + "=" + account_id + " " +				
				"left join " + TABLE_TWEETS + " as t2" + " on t." + TweetColumns.RETWEETED_STATUS_ID + "=t2." + TweetColumns._ID + " " +
				"left join " + TABLE_USERS + " as u2" + " on t2." + TweetColumns.USER_ID + "=u2." + UserColumns._ID + " where " + chunk_sql + " order " +
 						"by tl." + TimelineColumns.TWEET_ID + " desc, tl.gap";					
		
		SQLiteDatabase mDb = mDbHelper.getWritableDatabase();				
		Cursor mCursor = mDb.rawQuery(sql, null);				
		return mCursor;
	}
	
	/**
	 * Same joins as fetchTweets for a single tweet id, but without the timeline table. The result
	 * has no gap, retweet_count, retweeted or retweeted2 columns, and getTweetsListByCursor skips
	 * those when getColumnIndex returns -1.
	 */
	public Cursor fetchTweetCursor(long account_id, long tweet_id) {
		
		String sql = 
				"select " +				
				"t." + TweetColumns._ID + " as " + TweetColumns._ID + ", " +
				"t." + TweetColumns.TEXT + " as "  + TweetColumns.TEXT + ", " +
				"t." + TweetColumns.CREATED_AT + " as " + TweetColumns.CREATED_AT + ", " +
				"t." + TweetColumns.SOURCE + " as " + TweetColumns.SOURCE + ", " +
				"t." + TweetColumns.IN_REPLY_TO_USER_ID + " as " + TweetColumns.IN_REPLY_TO_USER_ID +  ", " +
				"t." + TweetColumns.IN_REPLY_TO_STATUS_ID + " as " + TweetColumns.IN_REPLY_TO_STATUS_ID + ", " +
				"t." + TweetColumns.IN_REPLY_TO_SCREEN_NAME + " as " + TweetColumns.IN_REPLY_TO_SCREEN_NAME + ", " +
				"t." + TweetColumns.LAT + " as " + TweetColumns.LAT + ", " +
				"t." + TweetColumns.LON + " as " + TweetColumns.LON + ", " +
				"t." + TweetColumns.ENTITIES + " as " + TweetColumns.ENTITIES + ", " +				
				"t." + TweetColumns.PLACE_ID + " as " + TweetColumns.PLACE_ID + ", " +
				"t." + TweetColumns.PLACE_FULL_NAME + " as " + TweetColumns.PLACE_FULL_NAME + ", " +				
				"u." + UserColumns._ID + " as user_id, " +
				"u." + UserColumns.NAME + " as " + UserColumns.NAME + ", " +
				"u." + UserColumns.SCREEN_NAME + " as " + UserColumns.SCREEN_NAME + ", " +				
				"u." + UserColumns.PROFILE_IMAGE_URL + " as " + UserColumns.PROFILE_IMAGE_URL + ", " +
				"u." + UserColumns.PROTECTED + " as " + UserColumns.PROTECTED + ", " +							
				"f." + FavoriteColumns._ID + " as favorite, " +								
				"t2." + TweetColumns._ID + " as retweeted_id, " +
				"t2." + TweetColumns.TEXT + " as retweeted_text, " +
				"u2." + UserColumns.PROFILE_IMAGE_URL + " as retweeted_profile_image_url, " +
				"u2." + UserColumns._ID + " as retweeter_id, " +
				"u2." + UserColumns.NAME + " as retweeted_name, " +
				"u2." + UserColumns.SCREEN_NAME + " as retweeted_screen_name, " +
				"t2." + TweetColumns.ENTITIES + " as retweeted_entities, "+
				"t2." + TweetColumns.IN_REPLY_TO_STATUS_ID + " as retweeted_in_reply_to_status_id "+								                
				"from " + TABLE_TWEETS + " as t join " +
				TABLE_USERS + " as u on t." + TweetColumns.USER_ID + "=u." + UserColumns._ID + " " +
				"left join " + TABLE_FAVORITES + " as f on t." + TweetColumns._ID + "=f." + FavoriteColumns.TWEET_ID + " AND f." + FavoriteColumns.ACCOUNT_ID + "=" + account_id + " " +				
				"left join " + TABLE_TWEETS + " as t2" + " on t." + TweetColumns.RETWEETED_STATUS_ID + "=t2." + TweetColumns._ID + " " +
				"left join " + TABLE_USERS + " as u2" + " on t2." + TweetColumns.USER_ID + "=u2." + UserColumns._ID +
				" where t." + TweetColumns._ID + "=" + tweet_id;
		
		SQLiteDatabase mDb = mDbHelper.getWritableDatabase();				
		Cursor mCursor = mDb.rawQuery(sql, null);				
		return mCursor;
	}
	

	/**
	 * Returns null when the tweet is not stored or its author row is absent, because the author
	 * join is an inner join.
	 */
	public TwitStatus fetchTweet(long account_id, long tweet_id) {
		Cursor cursor = fetchTweetCursor(account_id, tweet_id);
		ArrayList<TwitStatus> res = getTweetsListByCursor(cursor);
		return res.size() == 0 ? null : res.get(0);
	}

	/**
	 * Turns a whole timeline chunk into objects; the cursor is closed inside
	 * getTweetsListByCursor.
	 */
	public ArrayList<TwitStatus> fetchTweetList(long account_id, long timeline_type, long list_id, long user_id, long search_id) {
		Cursor cursor = fetchTweets(account_id, timeline_type, list_id, user_id, search_id);
		ArrayList<TwitStatus> res = getTweetsListByCursor(cursor);		
		return res;		
	}
	
	/**
	 * Number of highest-id entries that cleanTimeline keeps per timeline chunk. It is also the row
	 * count above which cleanTimelines picks a chunk for trimming.
	 */
	int maxTweetCount = 100;

	/**
	 * Trims one chunk to the entries above a cutoff id while sparing a saved reading range. The
	 * cutoff is the entry at offset maxTweetCount in descending tweet id order, and entries at or
	 * below it are deleted. When both stored ids are positive, entries inside that range survive,
	 * and a gap marker at the cutoff shows the hole above them. A chunk with at most maxTweetCount
	 * entries is left untouched.
	 */
	public void cleanTimeline(long account_id, long timeline_type, long list_id, long user_id, long search_id, long stored_top_tweet_id, long stored_bottom_tweet_id) {		
		
		long start = System.currentTimeMillis();
		String chunk_sql = getChunkSqlString(account_id, timeline_type, list_id, user_id, search_id) ;						
		// The DELETE below runs on the bare timelines table with no alias, so the tl. prefix
		// produced by getChunkSqlString is stripped.
		chunk_sql = chunk_sql.replace("tl.", "");
		// Offset maxTweetCount is the first entry past the keep limit; with 100 kept, the 101st
		// row's tweet id becomes the cutoff. Gap rows count toward the offset just like tweet
		// rows.
		String sql = "select tweet_id from timelines where " + chunk_sql + " order by tweet_id desc limit 1 offset " + maxTweetCount;
		Cursor cursor = null;		
		SQLiteDatabase mDb = null;
		mDb = mDbHelper.getWritableDatabase();	
		cursor = mDb.rawQuery(sql, null);
		// No row here means the chunk holds no more than maxTweetCount entries, so nothing is
		// deleted.
		if (cursor != null && cursor.getCount() != 0) {
			cursor.moveToFirst();
			long id = cursor.getLong(0);
			cursor.close();			
			
			String delete_sql = chunk_sql + " AND timeline_type=" + timeline_type + " AND tweet_id<=" + id;
			// Only when both saved ids are positive is the inclusive range from
			// stored_bottom_tweet_id to stored_top_tweet_id excluded from deletion. Example: with
			// cutoff 1000, saved top 700 and saved bottom 600, entries up to 1000 are deleted
			// except those from 600 through 700.
			if (stored_top_tweet_id > 0 && stored_bottom_tweet_id > 0) {
				delete_sql += " AND (tweet_id>" + stored_top_tweet_id  + " OR tweet_id<" + stored_bottom_tweet_id + ")" ;
			}			
			
			int deleted_count = mDb.delete(TABLE_TIMELINES, delete_sql, null);
			
			// add gap if necessary
			if (stored_top_tweet_id != 0 && id > stored_top_tweet_id) {
				// In the example above, a gap row is added at 1000. That row also keeps tweet 1000
				// referenced by a timeline row, so cleanTweets leaves in place the tweet row that
				// fetchTweets joins the gap to.
				putToTimeline(id, 1, account_id, timeline_type, list_id, user_id, search_id);				
				
			}
			
			long end = System.currentTimeMillis();
			Log.i(TAG, "timeline clean time=" + (end - start) + " deleted_count=" + deleted_count);
		}

	}
	
	/**
	 * Finds every timeline chunk, grouped by all five key columns, that holds more than
	 * maxTweetCount rows, and trims each one with cleanTimeline. Only chunks whose type equals
	 * TimelineType.TIMELINE get a protected range, read from the positions saved under
	 * "main_timeline" for that account. Every other chunk passes zeros and is cut at the cutoff.
	 */
	public void cleanTimelines() {
		long start1 = System.currentTimeMillis();
		String filter = "account_id, timeline_type, list_id, user_id, search_id";		
		String VAR_COUNT = "x";
		String sql = "SELECT " + filter + ", count(" + TimelineColumns._ID + ") as " + VAR_COUNT 
				   + " FROM " + TABLE_TIMELINES  
				   + " group by " + filter + " having " + VAR_COUNT + ">" + maxTweetCount;
		
		Cursor cursor = null;			
		SQLiteDatabase mDb = null;
		mDb = mDbHelper.getWritableDatabase();	
	
		cursor = mDb.rawQuery(sql, null);
			
		if (cursor != null) {
			while(cursor.moveToNext()) {				
				// Columns are read by position, in the order they appear in filter.
				long account_id = cursor.getLong(0);
				long timeline_type = cursor.getLong(1);
				long list_id = cursor.getLong(2);
				long user_id = cursor.getLong(3);
				long search_id = cursor.getLong(4);
				
				long stored_top_tweet_id = 0;
				long stored_bottom_tweet_id = 0;
				// A failure while reading positions, such as an id that is not a number, is
				// reported and leaves any id not yet parsed at zero. The chunk is still trimmed,
				// and with either id at zero cleanTimeline excludes no range.
				try {
					if (timeline_type == TimelineType.TIMELINE.toLong()) {
						PositionsData data = getPositions(account_id, "main_timeline");
						if (!TextUtils.isEmpty(data.topTweetId)) {					
							stored_top_tweet_id = Long.parseLong(data.topTweetId);
						}
						
						if (!TextUtils.isEmpty(data.bottomTweetId)) {					
							stored_bottom_tweet_id = Long.parseLong(data.bottomTweetId);
						}
					}					
				} catch (Throwable th) {
					th.printStackTrace();
					Helper.reportError(th, null);
				}
				
				cleanTimeline(account_id, timeline_type, list_id, user_id, search_id, stored_top_tweet_id, stored_bottom_tweet_id);
			}
			cursor.close();
			
			long end1 = System.currentTimeMillis();
			Log.i(TAG, "timelines clean time=" + (end1 - start1));
									
		}
	}
	
	// remove tweets which have no relations with timelines and other tweets (retweeted status)
	public void cleanTweets() {
		long start1 = System.currentTimeMillis();
		
		// A single statement deletes every tweet row that no timeline row points at and that no
		// other tweet names in retweeted_status_id, so an original stays while a stored retweet
		// refers to it. It finds more to delete once cleanTimeline or cleanTimelines has removed
		// timeline rows. User rows are not touched.
		String sql = "DELETE FROM " + TABLE_TWEETS + " where " + TweetColumns._ID + " in (SELECT tw." + TweetColumns._ID +
				" FROM " + TABLE_TWEETS + " as tw LEFT JOIN " + TABLE_TIMELINES + " as tl on tl." + TimelineColumns.TWEET_ID + "=tw." + TweetColumns._ID +
				" LEFT JOIN " + TABLE_TWEETS + " as tw2 on tw2." + TweetColumns.RETWEETED_STATUS_ID + "=tw." + TweetColumns._ID + 
				" WHERE tl." + TimelineColumns._ID + " is null AND tw2." + TweetColumns._ID + " is null" + ")";
		
		SQLiteDatabase mDb = mDbHelper.getWritableDatabase();	
		mDb.execSQL(sql);
		long end1 = System.currentTimeMillis();
		Log.i(TAG, "cleanTweets time=" + (end1 - start1));		
	}
		
	/**
	 * Reads every remaining row of a cursor shaped by fetchTweets or fetchTweetCursor into
	 * TwitStatus objects and closes the cursor when done. Column indexes are looked up by alias
	 * once, before the loop. Optional columns are guarded by a -1 check. A null cursor gives an
	 * empty list.
	 */
	private ArrayList<TwitStatus> getTweetsListByCursor(Cursor cursor) {
		ArrayList<TwitStatus> res = new ArrayList<TwitStatus>();	
		if (cursor != null) {
			int id_index = cursor.getColumnIndex(TweetColumns._ID);
			int text_index = cursor.getColumnIndex(TweetColumns.TEXT);
			int created_index = cursor.getColumnIndex(TweetColumns.CREATED_AT);
			int source_index = cursor.getColumnIndex(TweetColumns.SOURCE);
			
			int favorite_index = cursor.getColumnIndex("favorite");
			int retweeted_index = cursor.getColumnIndex("retweeted");
			
			int in_reply_to_status_id_index = cursor.getColumnIndex(TweetColumns.IN_REPLY_TO_STATUS_ID);
			int in_reply_to_user_id_index = cursor.getColumnIndex(TweetColumns.IN_REPLY_TO_USER_ID);
			int in_reply_to_screen_name_index = cursor.getColumnIndex(TweetColumns.IN_REPLY_TO_SCREEN_NAME);
			int gap_index = cursor.getColumnIndex(TimelineColumns.GAP);
			
			int user_id_index = cursor.getColumnIndex("user_id");
			int name_index = cursor.getColumnIndex(UserColumns.NAME);
			int screen_name_index = cursor.getColumnIndex(UserColumns.SCREEN_NAME);
			int profile_image_url_index = cursor.getColumnIndex(UserColumns.PROFILE_IMAGE_URL);
			int protected_index = cursor.getColumnIndex(UserColumns.PROTECTED);
			
			int lat_index = cursor.getColumnIndex(TweetColumns.LAT);
			int lon_index = cursor.getColumnIndex(TweetColumns.LON);
			
			// retweeted info
			int retweeted_id_index = cursor.getColumnIndex("retweeted_id");					
			int retweeted_text_index = cursor.getColumnIndex("retweeted_text");
			int retweeter_id_index = cursor.getColumnIndex("retweeter_id");
			int retweeted_profile_image_url_index = cursor.getColumnIndex("retweeted_profile_image_url");
			int retweeted_name_index = cursor.getColumnIndex("retweeted_name");
			int retweeted_screen_name_index = cursor.getColumnIndex("retweeted_screen_name");
			
			int retweet_count_index = cursor.getColumnIndex(TweetColumns.RETWEET_COUNT);
			
			int entities_index = cursor.getColumnIndex(TweetColumns.ENTITIES);
			int retweeted_entities_index = cursor.getColumnIndex("retweeted_entities");
			int retweeted_in_reply_to_status_id_index = cursor.getColumnIndex("retweeted_in_reply_to_status_id");
			
			int retweeted_retweeted_index = cursor.getColumnIndex("retweeted2");
			
			int place_id_index = cursor.getColumnIndex(TweetColumns.PLACE_ID);
			int place_full_name_index = cursor.getColumnIndex(TweetColumns.PLACE_FULL_NAME);
			
			// sum and count collect the nanoseconds spent in deserializeEntities, for the average
			// logged after the loop.
			long sum = 0l;
			long count = 0l;
			
			while (cursor.moveToNext()) {
				TwitStatus t = new TwitStatus();
				t.id = Long.toString(cursor.getLong(id_index));
				t.text = cursor.getString(text_index);
				t.created_at_long = cursor.getLong(created_index);
				t.source = cursor.getString(source_index);				
				// favorite holds the favorites row id from the left join. NULL reads as 0, so only
				// a matching row gives "true".
				t.favorited = cursor.getLong(favorite_index) > 0 ? "true" : "false";
				
				// Whether the retweeted column is NULL, not its value, says whether this account
				// retweeted the tweet; the column exists only in fetchTweets results.
				t.retweeted_boolean = retweeted_index != -1 && !cursor.isNull(retweeted_index);	
				
				t.in_reply_to_status_id = cursor.getString(in_reply_to_status_id_index);
				t.in_reply_to_user_id = cursor.getString(in_reply_to_user_id_index);
				t.in_reply_to_screen_name = cursor.getString(in_reply_to_screen_name_index);
				
				if (gap_index != -1) {
					t.gap = cursor.getLong(gap_index);
				}
				
				t.user = new TwitUser();
				t.user.id = Long.toString(cursor.getLong(user_id_index));
				t.user.name = cursor.getString(name_index);
				t.user.screen_name = cursor.getString(screen_name_index);
				t.user.profile_image_url = cursor.getString(profile_image_url_index);
				// A stored 1 becomes "true"; 0 or NULL becomes "false".
				t.user.protected_ = cursor.getLong(protected_index) == 1 ? "true" : "false";
				
				if (retweet_count_index != -1) {
					t.retweet_count_long = cursor.getLong(retweet_count_index);
				}
				
				// Coordinates are rebuilt only when both are stored, in the lon, lat order in
				// which createTweet wrote them.
				String lat = cursor.getString(lat_index);
				String lon = cursor.getString(lon_index);
				if(lat != null && lon != null) {
					t.coordinates = new TwitGeo();
					t.coordinates.coordinates = new ArrayList<String>();
					t.coordinates.coordinates.add(lon);
					t.coordinates.coordinates.add(lat);
				}
				
				String placeId = cursor.getString(place_id_index);
				String placeFullName = cursor.getString(place_full_name_index);
				if(placeId != null && placeFullName != null) {
					t.place = new GeoPlace();
					t.place.id = placeId;
					t.place.full_name = placeFullName;
				}
				
				// A NULL retweeted_id from the left join reads as 0, which marks a plain tweet.
				// For the embedded original, only id, text, author, reply id, retweeted mark and
				// entities are filled.
				Long retweeted_id = cursor.getLong(retweeted_id_index);
				if (retweeted_id != 0) {
					t.retweeted_status = new TwitStatus();
					t.retweeted_status.id = Long.toString(retweeted_id);
					t.retweeted_status.text = cursor.getString(retweeted_text_index);					
					t.retweeted_status.user = new TwitUser();
					// retweeter_id comes from u2, the user joined on the original tweet's user_id,
					// so it is the original's author.
					t.retweeted_status.user.id = Long.toString(cursor.getLong(retweeter_id_index));
					t.retweeted_status.user.profile_image_url = cursor.getString(retweeted_profile_image_url_index);					
					t.retweeted_status.user.name = cursor.getString(retweeted_name_index);
					t.retweeted_status.user.screen_name = cursor.getString(retweeted_screen_name_index);
					
					t.retweeted_status.in_reply_to_status_id = cursor.getString(retweeted_in_reply_to_status_id_index);
					
					// retweeted2 comes from the retweets join on the original's id, so it tells
					// whether this account retweeted the original.
					t.retweeted_status.retweeted_boolean = retweeted_retweeted_index != -1 && !cursor.isNull(retweeted_retweeted_index);	
					
					{
						long t1 = System.nanoTime();
						// Tweet entity blobs were written with mentions, so they are read with
						// supportMentions true. A NULL blob gives null entities.
						t.retweeted_status.entities = deserializeEntities(cursor.getBlob(retweeted_entities_index), true);					
						long t2 = System.nanoTime();
						sum += (t2 - t1);
						count ++;
					}
					
				}

				{
					long t1 = System.nanoTime();
					t.entities = deserializeEntities(cursor.getBlob(entities_index), true);	
					long t2 = System.nanoTime();
					sum += (t2 - t1);
					count ++;
				}
				
				// On OutOfMemoryError the image memory cache is cleared and reading stops, so the
				// caller gets the tweets collected before the failure.
				try {
					res.add(t);
				} catch (OutOfMemoryError ex) {
					ex.printStackTrace();
					Helper.reportError(ex,  null);
					Tweetcaster.kernel.imageLoader.memoryCache.clear();
					break;
				}
			}
			cursor.close();
			
			// The log is skipped when nothing was deserialized, which avoids dividing by zero.
			if (count != 0) {
				Log.i(TAG, "Average deserialize=" + sum/count + " ns. Sum=" + sum + " ns. Count=" + count);										
			}
		}

		return res;
	}

	// format version 2: urls, media and (optionally) mentions, each prefixed by its count
	private byte[] serializeEntities(TwitEntities te, boolean supportMentions) {
		// Each URL is written as url, display_url and expanded_url, with a null display or
		// expanded value written as an empty string. Each media item is written as five strings,
		// and each mention as its screen name. Example: one URL and no media or mentions gives 2,
		// 1, three strings, 0, 0. Returns null only if the stream throws an IOException.
		byte[] bs = null;
		
		try {
			if(te == null) {
				te = new TwitEntities();
			}
			
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream oos = new DataOutputStream(baos);
			
			// deserializeEntities reads this byte first and reads the mention section only when it
			// is at least 2.
			oos.writeByte(2);
			if(te.urls == null) {
				oos.writeByte(0);
			} else {
				oos.writeByte(te.urls.size());
				for(TwitUrl url : te.urls) {
					// url.url must be non-null, because writeUTF throws NullPointerException on
					// null and only the next two fields get an empty-string default.
					oos.writeUTF(url.url);
					if(url.display_url != null) {
						oos.writeUTF(url.display_url);
					} else {
						oos.writeUTF("");
					}
					if(url.expanded_url != null) {
						oos.writeUTF(url.expanded_url);
					} else {
						oos.writeUTF("");
					}
				}
			}
			
			if(te.media == null) {
				oos.writeByte(0);
			} else {
				oos.writeByte(te.media.size());
				for(TwitMedia media : te.media) {
					oos.writeUTF(media.url);
					oos.writeUTF(media.display_url);
					oos.writeUTF(media.expanded_url);
					oos.writeUTF(media.media_url);
					oos.writeUTF(media.type);
				}
			}
			// User entity blobs are written without this section, so the flag must match on both
			// sides. Reading such a blob with supportMentions true runs past the end, and
			// deserializeEntities then reports the IOException and returns null.
			if(supportMentions) {
				if(te.user_mentions == null) {
					oos.writeByte(0);
				} else {
					oos.writeByte(te.user_mentions.size());
					for(TwitMention mention : te.user_mentions) {
						oos.writeUTF(mention.screen_name);
					}
				}
			}			
			
			oos.flush();
			bs = baos.toByteArray();
		} catch (IOException ex) {
			ex.printStackTrace();
			Helper.reportError(ex,  null);
		}
		return bs;
	}

	/**
	 * Reads the serializeEntities layout back. A zero count leaves that list null rather than
	 * empty, except for mentions, which get an empty list whenever they are read. Empty strings
	 * stored for missing URL fields come back as empty strings, not null. A blob that ends early
	 * or fails to read is reported and gives null; a null blob gives null without a report.
	 */
	public static TwitEntities deserializeEntities(byte[] data, boolean supportMentions) {
		if(data == null) {
			return null;
		}

		TwitEntities entities = null;
		try {
			entities = new TwitEntities();
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
			byte version = in.readByte();
			int urls_count = in.readByte();			
			if(urls_count != 0) {
				entities.urls = new ArrayList<TwitUrl>(urls_count);
				for(int i = 0; i < urls_count; i++) {
					TwitUrl url = new TwitUrl();
					url.url = in.readUTF();
					url.display_url = in.readUTF();
					url.expanded_url = in.readUTF();
					entities.urls.add(url);
				}
			}
			int media_count = in.readByte();
			if(media_count != 0) {
				entities.media = new ArrayList<TwitMedia>(media_count);
				for(int i = 0; i < media_count; i++) {
					TwitMedia media = new TwitMedia();
					media.url = in.readUTF();
					media.display_url = in.readUTF();
					media.expanded_url = in.readUTF();
					media.media_url = in.readUTF();
					media.type = in.readUTF();
					entities.media.add(media);
				}
			}
			if(supportMentions) {
				// A blob whose first byte is below 2 carries no mention section, so user_mentions
				// stays null for it even when mentions are requested.
				if(version >= 2) {
					entities.user_mentions = new ArrayList<TwitMention>();
					int mentions_count = in.readByte();
					for(int i = 0; i < mentions_count; i++) {
						TwitMention mention = new TwitMention();
						mention.screen_name = in.readUTF();
						entities.user_mentions.add(mention);
					}
				}
			}
		} catch (IOException ex) {
			ex.printStackTrace();
			Helper.reportError(ex,  null);
			entities = null;
		}
		
		return entities;
	}

	/**
	 * Opens no transaction of its own, so each user is committed separately unless the caller has
	 * already begun one.
	 */
	public void createOrUpdateUsers(long account_id, ArrayList<TwitUser> users) {
		for (TwitUser u : users) {
			createOrUpdateUser(account_id, u);
		}
	}

	/**
	 * Users without an id are ignored. Existence is probed with the lightweight fetchUser(long),
	 * and the row is then inserted or updated in full. Both paths also sync the account's follow
	 * relation when account_id is non-zero and following is set.
	 */
	public void createOrUpdateUser(long account_id, TwitUser u) {
		if (u == null || u.id == null) {
			return;
		}

		TwitUser old = fetchUser(Long.parseLong(u.id));
		if (old == null) {
			createUser(account_id, u);
		} else {
			updateUser(account_id, u);
		}
	}

	/**
	 * Reads only id, name, profile image URL and screen name. createOrUpdateUser uses it as an
	 * existence check; it returns null when no row has this id.
	 */
	public TwitUser fetchUser(long id) throws SQLException {
		Cursor mCursor = null;
		SQLiteDatabase mDb = null;
		mDb = mDbHelper.getWritableDatabase();
		mCursor = mDb.query(true, TABLE_USERS, new String[] { UserColumns._ID, UserColumns.NAME, UserColumns.PROFILE_IMAGE_URL, UserColumns.SCREEN_NAME }, UserColumns._ID + "=?", toArg(id), null, null, null, null);

		TwitUser u = null;
		if (mCursor == null) {
			return null;
		}
		mCursor.moveToFirst();
		if (mCursor.getCount() == 0) {
			mCursor.close();
			return null;
		}

		u = new TwitUser();
		u.id = Long.toString(id);
		u.name = mCursor.getString(mCursor.getColumnIndex(UserColumns.NAME));
		u.profile_image_url = mCursor.getString(mCursor.getColumnIndex(UserColumns.PROFILE_IMAGE_URL));
		u.screen_name = mCursor.getString(mCursor.getColumnIndex(UserColumns.SCREEN_NAME));
		
		mCursor.close();

		return u;
	}

	/**
	 * Looks up by screen name alone, ignoring case.
	 */
	public TwitUser fetchUser(long account_id, String screen_name) throws SQLException {
		return fetchUser(account_id, screen_name, 0);
	}
	/**
	 * When user_id_param is non-zero the lookup is by id and screen_name is ignored; otherwise
	 * screen_name is matched ignoring case. Returns a fuller TwitUser than fetchUser(long): counts
	 * become strings again, 1 or 0 becomes a boolean, and following is computed for account_id
	 * through isFollowing.
	 */
	public TwitUser fetchUser(long account_id, String screen_name, long user_id_param) throws SQLException {
		Cursor mCursor = null;
		SQLiteDatabase mDb = null;
		mDb = mDbHelper.getWritableDatabase();
		
		// COLLATE NOCASE lets "Alice" match "alice"; SQLite folds only ASCII letters this way.
		String where = UserColumns.SCREEN_NAME + "=? COLLATE NOCASE";
		String[] where_params = new String[]{screen_name};
		if(user_id_param != 0) {
			where = UserColumns._ID + "=?";
			String idStr = Long.toString(user_id_param);
			where_params = new String[]{idStr};				
		}
		
		// If several rows match the screen name ignoring case, only the first row returned is
		// read.
		mCursor = mDb.query(true, TABLE_USERS, new String[] { 
				
				UserColumns._ID,
				UserColumns.NAME, 
				UserColumns.SCREEN_NAME, 
				UserColumns.PROFILE_IMAGE_URL, 
				UserColumns.PROTECTED,
				UserColumns.DESCRIPTION,
				UserColumns.URL,
				UserColumns.FAVORITES_COUNT,
				UserColumns.FOLLOWERS_COUNT,
				UserColumns.FRIENDS_COUNT,
				UserColumns.LOCATION,
				UserColumns.GEO_ENABLED,
				UserColumns.STATUSES_COUNT,
				UserColumns.LISTED_COUNT,
				UserColumns.VERIFIED,
				UserColumns.CREATED_AT,
				UserColumns.BANNER_URL,
				
				UserColumns.URL_ENTITIES,
				UserColumns.DESCRIPTION_ENTITIES
				
			}, where, where_params, null, null, null, null);

		TwitUser u = null;
		if (mCursor == null) {
			return null;
		}
		mCursor.moveToFirst();
		if (mCursor.getCount() == 0) {
			mCursor.close();
			return null;
		}

		long user_id = mCursor.getLong(mCursor.getColumnIndex(UserColumns._ID));
		u = new TwitUser();
		u.id = Long.toString(user_id);
		u.name = mCursor.getString(mCursor.getColumnIndex(UserColumns.NAME));
		u.screen_name = mCursor.getString(mCursor.getColumnIndex(UserColumns.SCREEN_NAME));
		u.profile_image_url = mCursor.getString(mCursor.getColumnIndex(UserColumns.PROFILE_IMAGE_URL));		
		
		u.description = mCursor.getString(mCursor.getColumnIndex(UserColumns.DESCRIPTION));
		u.url = mCursor.getString(mCursor.getColumnIndex(UserColumns.URL));				
		u.protected_ = mCursor.getLong(mCursor.getColumnIndex(UserColumns.PROTECTED)) == 1 ? "true" : "false"; 
		u.geo_enabled = mCursor.getLong(mCursor.getColumnIndex(UserColumns.GEO_ENABLED)) == 1 ? "true" : "false";		
		
		u.following = String.valueOf(isFollowing(account_id, user_id));
		
		u.favourites_count = String.valueOf(mCursor.getLong(mCursor.getColumnIndex(UserColumns.FAVORITES_COUNT)));
		u.statuses_count = String.valueOf(mCursor.getLong(mCursor.getColumnIndex(UserColumns.STATUSES_COUNT)));
		u.followers_count = String.valueOf(mCursor.getLong(mCursor.getColumnIndex(UserColumns.FOLLOWERS_COUNT)));
		u.friends_count = String.valueOf(mCursor.getLong(mCursor.getColumnIndex(UserColumns.FRIENDS_COUNT)));
		u.location = mCursor.getString(mCursor.getColumnIndex(UserColumns.LOCATION));
		
		u.listed_count = String.valueOf(mCursor.getLong(mCursor.getColumnIndex(UserColumns.LISTED_COUNT)));
		u.verified_boolean = mCursor.getLong(mCursor.getColumnIndex(UserColumns.VERIFIED)) == 1;
		
		u.created_at_long = mCursor.getLong(mCursor.getColumnIndex(UserColumns.CREATED_AT));
		
		u.profile_banner_url = mCursor.getString(mCursor.getColumnIndex(UserColumns.BANNER_URL));
		
		// User entity blobs carry no mention section, so they are read with supportMentions false.
		// entities stays null when neither blob is stored.
		TwitEntities url_entities = deserializeEntities(mCursor.getBlob(mCursor.getColumnIndex(UserColumns.URL_ENTITIES)), false);
		TwitEntities description_entities = deserializeEntities(mCursor.getBlob(mCursor.getColumnIndex(UserColumns.DESCRIPTION_ENTITIES)), false);
		if(url_entities != null || description_entities != null) {
			u.entities = new MultipleTwitEntities();
			u.entities.url = url_entities;
			u.entities.description = description_entities;
		}
		
		mCursor.close();

		return u;
	}

	/**
	 * Fetches every stored user whose screen name matches any given name, ignoring case, in one
	 * query with one bound placeholder per name. When emptyMissed is true, each requested name
	 * that found no row is appended as a TwitUser holding only that screen name, after all found
	 * users and in request order. An empty list returns at once, so no empty IN () is ever built.
	 */
	public List<TwitUser> fetchUsers(long account_id, List<String> screenNames, boolean emptyMissed) throws SQLException {
		List<TwitUser> result = new ArrayList<TwitUser>();
		if(screenNames.size() == 0) {
			return result;
		}
				
		StringBuilder queryStringBuilder = new StringBuilder();				
		queryStringBuilder.append("SELECT * FROM ");
		queryStringBuilder.append(TABLE_USERS);
		queryStringBuilder.append(" WHERE ");
		queryStringBuilder.append(UserColumns.SCREEN_NAME);
		queryStringBuilder.append(" COLLATE NOCASE IN (");
		
		String[] queryArgs = new String[screenNames.size()];
		int argIndex = 0;
		// Example: three names build "IN (?, ?, ?, " here, and the two deleteCharAt calls below
		// drop the trailing ", " before the closing parenthesis.
		for (String name : screenNames) {
			queryStringBuilder.append("?");
			queryStringBuilder.append(", ");			
			queryArgs[argIndex++] = String.valueOf(name);
		}
		// remove last 2 symbols
		queryStringBuilder.deleteCharAt(queryStringBuilder.length() - 1);
		queryStringBuilder.deleteCharAt(queryStringBuilder.length() - 1);
		
		queryStringBuilder.append(")");
		
		Cursor mCursor = null;
		SQLiteDatabase mDb = null;
		mDb = mDbHelper.getWritableDatabase();	
		
		mCursor = mDb.rawQuery(queryStringBuilder.toString(), queryArgs);
		
		if (mCursor != null) {
			while(mCursor.moveToNext()) {
				TwitUser u = new TwitUser();
				long user_id = mCursor.getLong(mCursor.getColumnIndex(UserColumns._ID));
				u.id = Long.toString(user_id);
				u.name = mCursor.getString(mCursor.getColumnIndex(UserColumns.NAME));
				u.screen_name = mCursor.getString(mCursor.getColumnIndex(UserColumns.SCREEN_NAME));
				u.profile_image_url = mCursor.getString(mCursor.getColumnIndex(UserColumns.PROFILE_IMAGE_URL));
				
				u.description = mCursor.getString(mCursor.getColumnIndex(UserColumns.DESCRIPTION));
				u.url = mCursor.getString(mCursor.getColumnIndex(UserColumns.URL));				
				u.protected_ = mCursor.getLong(mCursor.getColumnIndex(UserColumns.PROTECTED)) == 1 ? "true" : "false"; 
				u.geo_enabled = mCursor.getLong(mCursor.getColumnIndex(UserColumns.GEO_ENABLED)) == 1 ? "true" : "false";						
				
				u.following = String.valueOf(isFollowing(account_id, user_id));
				
				u.favourites_count = String.valueOf(mCursor.getLong(mCursor.getColumnIndex(UserColumns.FAVORITES_COUNT)));
				u.statuses_count = String.valueOf(mCursor.getLong(mCursor.getColumnIndex(UserColumns.STATUSES_COUNT)));
				u.followers_count = String.valueOf(mCursor.getLong(mCursor.getColumnIndex(UserColumns.FOLLOWERS_COUNT)));
				u.friends_count = String.valueOf(mCursor.getLong(mCursor.getColumnIndex(UserColumns.FRIENDS_COUNT)));
				u.location = mCursor.getString(mCursor.getColumnIndex(UserColumns.LOCATION));
				
				u.listed_count = String.valueOf(mCursor.getLong(mCursor.getColumnIndex(UserColumns.LISTED_COUNT)));
				u.verified_boolean = mCursor.getLong(mCursor.getColumnIndex(UserColumns.VERIFIED)) == 1;
				
				u.created_at_long = mCursor.getLong(mCursor.getColumnIndex(UserColumns.CREATED_AT));
				
				u.profile_banner_url = mCursor.getString(mCursor.getColumnIndex(UserColumns.BANNER_URL));
				
				TwitEntities url_entities = deserializeEntities(mCursor.getBlob(mCursor.getColumnIndex(UserColumns.URL_ENTITIES)), false);
				TwitEntities description_entities = deserializeEntities(mCursor.getBlob(mCursor.getColumnIndex(UserColumns.DESCRIPTION_ENTITIES)), false);
				if(url_entities != null || description_entities != null) {
					u.entities = new MultipleTwitEntities();
					u.entities.url = url_entities;
					u.entities.description = description_entities;
				}
				
				result.add(u);
			}
			mCursor.close();
		}				
		
		// add not resolved as empty users
		if (emptyMissed == true) {
			ArrayList<TwitUser> emptyUsers = new ArrayList<TwitUser>();
			for (String userName : screenNames) {
				boolean fetched = false;
				for (TwitUser user : result) {
					// Matching ignores case, like the query, so a request for "BOB" is satisfied
					// by a stored "bob". A missing name listed twice yields two empty users.
					if(user.screen_name.equalsIgnoreCase(userName)) {
						fetched = true;
						break;
					}
				}
				if(fetched == false) {
					TwitUser user = new TwitUser();
					user.screen_name = userName;
					emptyUsers.add(user);
				}
			}
			
			for (TwitUser user : emptyUsers) {
				result.add(user);
			}
			
		}												    
		
		return result;
	}

	/**
	 * Inserts a full user row and returns the new row id, or -1 when the insert fails, for example
	 * on an existing id. The counts, geo_enabled and verified must be non-null, because they are
	 * parsed or compared without a null check. protected_ may be null, in which case it is stored
	 * as 0.
	 */
	public long createUser(long account_id, TwitUser u) {
		ContentValues args = new ContentValues();
		args.put(UserColumns._ID, Long.parseLong(u.id));
		args.put(UserColumns.NAME, u.name);
		args.put(UserColumns.SCREEN_NAME, u.screen_name);
		args.put(UserColumns.LOCATION, u.location);
		args.put(UserColumns.DESCRIPTION, u.description);
		args.put(UserColumns.PROFILE_IMAGE_URL, u.profile_image_url);
		args.put(UserColumns.URL, u.url);
		if (u.protected_ != null && u.protected_.equals("true")) {
			args.put(UserColumns.PROTECTED, 1);
		} else {
			args.put(UserColumns.PROTECTED, 0);
		}
		args.put(UserColumns.FOLLOWERS_COUNT, Long
				.parseLong(u.followers_count));
		args.put(UserColumns.FRIENDS_COUNT, Long.parseLong(u.friends_count));
		args
				.put(UserColumns.FAVORITES_COUNT, Long
						.parseLong(u.favourites_count));
		args
				.put(UserColumns.STATUSES_COUNT, Long
						.parseLong(u.statuses_count));
		args.put(UserColumns.GEO_ENABLED,
				u.geo_enabled.equals("true") ? 1 : 0);
		// An unparsable date is reported, and created_at is stored as NULL, which fetchUser reads
		// back as 0.
		try {
			args.put(UserColumns.CREATED_AT, DateParseHelper.parseTweetDate(u.created_at));
		} catch (ParseException e) {
			Helper.reportError(e, u.created_at);
			e.printStackTrace();
		}

		// The follow relation lives in the followers table and is synced before the user row is
		// inserted. Account id 0 skips it, and a null following leaves the relation as it was.
		if (account_id != 0 && u.following != null) {
			if (u.following.equals("true")) {
				createFollowing(account_id, Long.parseLong(u.id));
			} else {
				deleteFromFollowing(account_id, Long.parseLong(u.id));
			}
		}
		
		args.put(UserColumns.LISTED_COUNT, Long.parseLong(u.listed_count));
		// Lower-cased with Locale.US before comparing, so "True" and "TRUE" also count.
		args.put(UserColumns.VERIFIED, u.verified.toLowerCase(Locale.US).equals("true") ? 1 : 0);
		
		args.put(UserColumns.BANNER_URL, u.profile_banner_url);			
		// Entity blobs are written only when entities is present, both in the format without
		// mentions.
		if(u.entities != null) {
			args.put(UserColumns.URL_ENTITIES, serializeEntities(u.entities.url, false));
			args.put(UserColumns.DESCRIPTION_ENTITIES, serializeEntities(u.entities.description, false));
		}
		
		SQLiteDatabase mDb = null;
		mDb = mDbHelper.getWritableDatabase();
		long result = mDb.insert(TABLE_USERS, null, args);
		
		return result;
	}

	/**
	 * Overwrites the stored row for u.id and returns the number of rows changed, 0 if none
	 * matches. Unlike createUser, it accepts a null verified or created_at and leaves those
	 * columns unchanged. protected_, geo_enabled and the counts must still be non-null.
	 */
	public long updateUser(long account_id, TwitUser u) {
		ContentValues args = new ContentValues();

		args.put(UserColumns.NAME, u.name);
		args.put(UserColumns.SCREEN_NAME, u.screen_name);
		args.put(UserColumns.LOCATION, u.location);
		args.put(UserColumns.DESCRIPTION, u.description);
		args.put(UserColumns.PROFILE_IMAGE_URL, u.profile_image_url);
		args.put(UserColumns.URL, u.url);
		args.put(UserColumns.PROTECTED, u.protected_.equals("true") ? 1 : 0);
		args.put(UserColumns.FOLLOWERS_COUNT, Long
				.parseLong(u.followers_count));
		args.put(UserColumns.FRIENDS_COUNT, Long.parseLong(u.friends_count));
		args
				.put(UserColumns.FAVORITES_COUNT, Long
						.parseLong(u.favourites_count));
		args
				.put(UserColumns.STATUSES_COUNT, Long
						.parseLong(u.statuses_count));
		args.put(UserColumns.GEO_ENABLED,
				u.geo_enabled.equals("true") ? 1 : 0);

		if (account_id != 0 && u.following != null) {
			if (u.following.equals("true")) {
				createFollowing(account_id, Long.parseLong(u.id));
			} else {
				deleteFromFollowing(account_id, Long.parseLong(u.id));
			}
		}
		
		
		args.put(UserColumns.LISTED_COUNT, Long.parseLong(u.listed_count));
		// Leaving the column out of args keeps the stored value, so a user object without verified
		// does not reset it.
		if (u.verified != null) {
			args.put(UserColumns.VERIFIED, u.verified.toLowerCase(Locale.US).equals("true") ? 1 : 0);
		}
		try {
			if (u.created_at != null) {
				args.put(UserColumns.CREATED_AT, DateParseHelper.parseTweetDate(u.created_at));			
			}
		} catch (ParseException e) {
			Helper.reportError(e, u.created_at);
			e.printStackTrace();
		}
		
		args.put(UserColumns.BANNER_URL, u.profile_banner_url);			
		// Without entities, the stored blobs are kept as they are.
		if(u.entities != null) {
			args.put(UserColumns.URL_ENTITIES, serializeEntities(u.entities.url, false));
			args.put(UserColumns.DESCRIPTION_ENTITIES, serializeEntities(u.entities.description, false));
		}
		
		SQLiteDatabase mDb = null;
		mDb = mDbHelper.getWritableDatabase();
		return mDb.update(TABLE_USERS, args, UserColumns._ID + "=?",
				new String[] { u.id });
	}

	/**
	 * Returns every distinct screen_name and name pair, each as a two-element array in that order.
	 * On OutOfMemoryError the pairs read so far are returned. The finally block closes the cursor
	 * on every exit.
	 */
	public ArrayList<String[]> getScreenNameList() {

		ArrayList<String[]> res = new ArrayList<String[]>();
		Cursor cursor = null;
		try {
			String sql = "SELECT distinct " + UserColumns.SCREEN_NAME + ", "
					+ UserColumns.NAME + " FROM " + TABLE_USERS;
			SQLiteDatabase mDb = mDbHelper.getWritableDatabase();
			cursor = mDb.rawQuery(sql, null);
			if (cursor == null || cursor.getCount() == 0) {
				return res;
			}

			while (cursor.moveToNext()) {
				String[] name_pair = new String[] {
						cursor.getString(0),
						cursor.getString(1)
				};
				res.add(name_pair);
			}
		}  catch (OutOfMemoryError ex) {			
			ex.printStackTrace();
			Helper.reportError(ex,  null);
		}finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return res;
	}

	/**
	 * Returns false for follower 0 without touching the table, true when no such relation exists,
	 * and otherwise whether a row was deleted.
	 */
	public boolean deleteFromFollowing(long follower_id, long following_id) {
		if (follower_id == 0) {
			return false;
		}

		if (!isFollowing(follower_id, following_id)) {
			return true;
		}

		SQLiteDatabase mDb = null;
		mDb = mDbHelper.getWritableDatabase();
		return mDb.delete(TABLE_FOLLOWERS, FollowersColumns.FOLLOWER_ID + "=? AND " + FollowersColumns.FOLLOWING_ID + "=?", new String[] { Long.toString(follower_id), Long.toString(following_id) }) <= 0 ? false : true;
	}

	/**
	 * A follower id of 0 gives false without querying.
	 */
	public boolean isFollowing(long follower_id, long following_id) {
		if (follower_id == 0) {
			return false;
		}

		Cursor mCursor = null;
		SQLiteDatabase mDb = null;
		mDb = mDbHelper.getWritableDatabase();
		mCursor = mDb.query(true, TABLE_FOLLOWERS, new String[] { FollowersColumns._ID }, "follower_id=? AND following_id=?", new String[] { Long.toString(follower_id), Long.toString(following_id) }, null, null, null, null);

		boolean following = mCursor.getCount() != 0;
		mCursor.close();

		return following;
	}

	/**
	 * Checking before inserting keeps a pair from being stored twice, since the followers table
	 * has no unique constraint.
	 */
	public void createFollowing(long follower_id, long following_id) {
		if (follower_id == 0) {
			return;
		}

		if (!isFollowing(follower_id, following_id)) {
			createFollowingUnchecked(follower_id, following_id);
		}
	}
	
	/**
	 * Inserts without the existence check. updateFollowing uses it right after clearing the
	 * follower's rows.
	 */
	private void createFollowingUnchecked(long follower_id, long following_id) {
		ContentValues args = new ContentValues();
		args.put(FollowersColumns.FOLLOWER_ID, follower_id);
		args.put(FollowersColumns.FOLLOWING_ID, following_id);

		SQLiteDatabase mDb = null;
		mDb = mDbHelper.getWritableDatabase();
		mDb.insert(TABLE_FOLLOWERS, null, args);

	}	

	/**
	 * Replaces the whole following set of follower_id in one transaction. All of its rows are
	 * deleted, then one row is inserted for each id in following_ids without checks, so an id
	 * listed twice is stored twice. An exception rolls back to the previous set.
	 */
	public void updateFollowing(long follower_id, ArrayList<Long> following_ids) {
		
		SQLiteDatabase mDb = null;
		mDb = mDbHelper.getWritableDatabase();
		
		mDb.beginTransaction();
		try {
			mDb.delete(TABLE_FOLLOWERS, FollowersColumns.FOLLOWER_ID + "=? ", toArg(follower_id));
			
			for (long following_id : following_ids) {
				createFollowingUnchecked(follower_id, following_id);
			}
			mDb.setTransactionSuccessful();
		}
		finally {
			mDb.endTransaction();
		}
	}

	/**
	 * Removes every chunk of this type for the account, whatever its list, user or search id, and
	 * returns true if any row was removed. Tweet rows stay until cleanTweets runs.
	 */
	public boolean deleteTimeline(long account_id, long timeline_type) {

		SQLiteDatabase mDb = null;
		mDb = mDbHelper.getWritableDatabase();
		return mDb.delete(TABLE_TIMELINES, TimelineColumns.ACCOUNT_ID + "=? AND " + TimelineColumns.TIMELINE_TYPE + "=?", new String[] { Long.toString(account_id), Long.toString(timeline_type) }) > 0 ? true : false;
	}
	
	/**
	 * Gap is not filtered, so both the entry and any gap marker with this tweet id go, in every
	 * chunk of the type for the account.
	 */
	public boolean deleteFromTimeline(long tweet_id, long account_id, long timeline_type) {

		SQLiteDatabase mDb = null;
		mDb = mDbHelper.getWritableDatabase();
		return mDb.delete(TABLE_TIMELINES, TimelineColumns.ACCOUNT_ID + "=? AND " + TimelineColumns.TIMELINE_TYPE + "=? AND " + TimelineColumns.TWEET_ID + "=?", new String[] { Long.toString(account_id), Long.toString(timeline_type), Long.toString(tweet_id) }) > 0 ? true : false;
	}

	/**
	 * Adds one timeline row and returns its row id, without checking for an existing row with the
	 * same values.
	 */
	public long putToTimeline(long tweet_id, long gap, long account_id, long timeline_type, long list_id, long user_id, long search_id) {
		ContentValues args = new ContentValues();
		args.put(TimelineColumns.TWEET_ID, tweet_id);
		args.put(TimelineColumns.ACCOUNT_ID, account_id);
		args.put(TimelineColumns.TIMELINE_TYPE, timeline_type);
		args.put(TimelineColumns.LIST_ID, list_id);
		args.put(TimelineColumns.USER_ID, user_id);
		args.put(TimelineColumns.SEARCH_ID, search_id);
		args.put(TimelineColumns.GAP, gap);

		SQLiteDatabase mDb = null;
		mDb = mDbHelper.getWritableDatabase();
		return mDb.insert(TABLE_TIMELINES, null, args);
	}

	/**
	 * Returns the smallest tweet id in the chunk. The aggregate always produces one row, so an
	 * empty chunk yields NULL, which reads as 0 rather than as a null return.
	 */
	public Long getOldestTweet(long account_id, long timeline_type, long list_id, long user_id, long search_id) {
		String chunk_sql = getChunkSqlString(account_id, timeline_type, list_id, user_id, search_id);		

		String sql = "select min(tl." + TimelineColumns.TWEET_ID + ") as " + TimelineColumns.TWEET_ID + " from " + TABLE_TIMELINES + " as tl where " + chunk_sql;
		
		Cursor cursor = null;			
		SQLiteDatabase mDb = null;
		mDb = mDbHelper.getWritableDatabase();
		cursor = mDb.rawQuery(sql, null);
		if (cursor == null) {
			return null;
		}
		if (cursor.getCount() == 0) {
			cursor.close();
			return null;
		}

		cursor.moveToFirst();
		long tweet_id = cursor.getLong(0);
		cursor.close();

		return tweet_id;
	}
	
	// restricts the timeline by account, user, list or search depending on its type
	private String getChunkSqlString(long account_id, long timeline_type, long list_id, long user_id, long search_id) {
		// Always starts with the timeline_type test and then adds one key column: account_id for
		// types 1, 2, 3 and 8, user_id for 4, 9 and 10, list_id for 5, search_id for 6, and
		// nothing for any other type. Example: type 5 with list_id 42 gives " tl.timeline_type=5
		// AND tl.list_id=42". Callers that query without the tl alias strip the prefix with
		// replace.
		String chunk_sql = " tl." + TimelineColumns.TIMELINE_TYPE + "=" + timeline_type + " ";
		// The long type is cast to int only for the switch; the full value has already gone into
		// the SQL.
		switch ((int) timeline_type) {		
		case 1:
		case 2:
		case 3:
		case 8: {
			chunk_sql += "AND tl." + TimelineColumns.ACCOUNT_ID + "=" + account_id;							
		} break;
		case 4:
		case 9:
		case 10: {
			chunk_sql += "AND tl." + TimelineColumns.USER_ID + "=" + user_id;
		} break;
		case 5: {
			chunk_sql += "AND tl." + TimelineColumns.LIST_ID + "=" + list_id;
		} break;
		case 6: {
			chunk_sql += "AND tl." + TimelineColumns.SEARCH_ID + "=" + search_id;
		} break;
		default:
			break;
		}
		
		return chunk_sql;
	}

	/**
	 * Largest tweet id in the chunk. As in getOldestTweet, an empty chunk gives 0.
	 */
	public Long getLatestTweet(long account_id, long timeline_type, long list_id, long user_id, long search_id) {
		String chunk_sql = getChunkSqlString(account_id, timeline_type, list_id, user_id, search_id);

		String sql = "select max(tl." + TimelineColumns.TWEET_ID + ") as " +  TimelineColumns.TWEET_ID + " from " + TABLE_TIMELINES + " as tl where " + chunk_sql;
		
		Cursor cursor = null;			
		SQLiteDatabase mDb = null;
		mDb = mDbHelper.getWritableDatabase();
		cursor = mDb.rawQuery(sql, null);
		if (cursor == null) {
			return null;
		}
		if (cursor.getCount() == 0) {
			cursor.close();
			return null;
		}

		cursor.moveToFirst();
		long tweet_id = cursor.getLong(0);
		cursor.close();

		return tweet_id;
	}

	/**
	 * Returns the largest tweet id in the chunk strictly below gap_id, which is the next entry
	 * under a gap marker, or 0 when there is none. Example: entries 90, 80 with a gap, and 70 give
	 * 70 for gap_id 80.
	 */
	public Long getPreviousTweet(long gap_id, long account_id, long timeline_type, long list_id, long user_id, long search_id) {
		String chunk_sql = getChunkSqlString(account_id, timeline_type, list_id, user_id, search_id);

		String sql = "select max(tl." + TimelineColumns.TWEET_ID + ") as " + TimelineColumns.TWEET_ID + " from " + TABLE_TIMELINES + " as tl where " + chunk_sql + " AND tl." + TimelineColumns.TWEET_ID + "<" + gap_id;
		
		Cursor cursor = null;			
		SQLiteDatabase mDb = null;
		mDb = mDbHelper.getWritableDatabase();
		cursor = mDb.rawQuery(sql, null);
		if (cursor == null) {
			return null;
		}
		if (cursor.getCount() == 0) {
			cursor.close();
			return null;
		}

		cursor.moveToFirst();
		long tweet_id = cursor.getLong(0);
		cursor.close();

		return tweet_id;
	}

	/**
	 * Removes only the gap row (gap 1) at gap_id, so the tweet entry sharing that id stays.
	 */
	public void deleteGap(long gap_id, long account_id, long timeline_type, long list_id, long user_id, long search_id) {
		String chunk_sql = getChunkSqlString(account_id, timeline_type, list_id, user_id, search_id);
		chunk_sql = chunk_sql.replace("tl.", "");

		SQLiteDatabase mDb = null;
		mDb = mDbHelper.getWritableDatabase();
		mDb.delete(TABLE_TIMELINES, chunk_sql + " AND " + TimelineColumns.GAP + "=1 AND " + TimelineColumns.TWEET_ID + "=" + gap_id, null);
	}
	
	/**
	 * Removes only the tweet entry (gap 0), so a gap marker at the same id stays.
	 */
	public void deleteTweetFromTimeline(long twitId, long account_id, long timeline_type, long list_id, long user_id, long search_id) {
		String chunk_sql = getChunkSqlString(account_id, timeline_type, list_id, user_id, search_id);
		chunk_sql = chunk_sql.replace("tl.", "");

		SQLiteDatabase mDb = null;
		mDb = mDbHelper.getWritableDatabase();
		mDb.delete(TABLE_TIMELINES, chunk_sql + " AND " + TimelineColumns.GAP + "=0 AND " + TimelineColumns.TWEET_ID + "=" + twitId, null);
	}
	
	/**
	 * Deletes this chunk's tweet entries written by user_to_remove and leaves gap rows. The rows
	 * are picked in a subselect joined to tweets, because SQLite's DELETE has no join clause.
	 */
	public void removeUserFromTimeline(long user_to_remove, long account_id, long timeline_type, long list_id, long user_id, long search_id) {
		String chunk_sql = getChunkSqlString(account_id, timeline_type, list_id, user_id, search_id);		
		
		String select_sql = "select tl." + TimelineColumns._ID + " from " + TABLE_TIMELINES + " as tl join " + 
									TABLE_TWEETS + " as t on tl." + TimelineColumns.TWEET_ID + "=t." + TweetColumns._ID + " where " + chunk_sql + " AND tl." + TimelineColumns.GAP
									+ "=0 AND t." + TweetColumns.USER_ID + "=" + user_to_remove;
		
		String delete_sql = "delete from " + TABLE_TIMELINES + " where " + TimelineColumns._ID + " in (" + select_sql + ")"; 
		
		SQLiteDatabase mDb = null;
		mDb = mDbHelper.getWritableDatabase();		
		mDb.execSQL(delete_sql);
	}

	/**
	 * Returns true when a favorite row was removed.
	 */
	public boolean deleteFromFavorites(long tweet_id, long account_id) {

		SQLiteDatabase mDb = null;
		mDb = mDbHelper.getWritableDatabase();
		return mDb.delete(TABLE_FAVORITES, FavoriteColumns.ACCOUNT_ID + "=? AND " + FavoriteColumns.TWEET_ID + "=?", new String[] { Long.toString(account_id), Long.toString(tweet_id) }) > 0 ? true : false;
	}

	private boolean isFavorite(long tweet_id, long account_id) {
		SQLiteDatabase mDb = null;
		mDb = mDbHelper.getWritableDatabase();
		Cursor mCursor = mDb.query(true, TABLE_FAVORITES, new String[] { FavoriteColumns._ID }, FavoriteColumns.ACCOUNT_ID + "=? AND " + FavoriteColumns.TWEET_ID + "=?", new String[] { Long.toString(account_id), Long.toString(tweet_id) }, null, null, null, null);

		if (mCursor == null) {
			return false;
		}

		if (mCursor.getCount() == 0) {
			mCursor.close();
			return false;
		}

		mCursor.close();
		return true;
	}

	/**
	 * Inserts without checking; createOrUpdateTweet calls isFavorite first.
	 */
	public void createFavorite(long tweet_id, long account_id) {

		ContentValues args = new ContentValues();
		args.put(FavoriteColumns.TWEET_ID, tweet_id);
		args.put(FavoriteColumns.ACCOUNT_ID, account_id);

		SQLiteDatabase mDb = null;
		mDb = mDbHelper.getWritableDatabase();
		mDb.insert(TABLE_FAVORITES, null, args);
	}
	
	
	/**
	 * Returns true when a retweet mark was removed.
	 */
	public boolean deleteFromRetweets(long tweet_id, long account_id) {

		SQLiteDatabase mDb = null;
		mDb = mDbHelper.getWritableDatabase();
		return mDb.delete(TABLE_RETWEETS, RetweetsColumns.ACCOUNT_ID + "=? AND " + RetweetsColumns.TWEET_ID + "=?", new String[] { Long.toString(account_id), Long.toString(tweet_id) }) > 0 ? true : false;
	}
	
	private boolean isRetweeted(long tweet_id, long account_id) {
		SQLiteDatabase mDb = null;
		mDb = mDbHelper.getWritableDatabase();
		Cursor mCursor = mDb.query(true, TABLE_RETWEETS, new String[] { RetweetsColumns._ID }, RetweetsColumns.ACCOUNT_ID + "=? AND " + RetweetsColumns.TWEET_ID + "=?", new String[] { Long.toString(account_id), Long.toString(tweet_id) }, null, null, null, null);

		if (mCursor.getCount() == 0) {
			mCursor.close();
			return false;
		} else {
			mCursor.close();
			return true;
		}
	}
	
	/**
	 * Skips the insert when the mark already exists, which the unique pair constraint on the
	 * retweets table would reject.
	 */
	public void createRetweet(long tweet_id, long account_id) {
		if (isRetweeted(tweet_id, account_id)) {
			return;
		}

		ContentValues args = new ContentValues();
		args.put(RetweetsColumns.TWEET_ID, tweet_id);
		args.put(RetweetsColumns.ACCOUNT_ID, account_id);

		SQLiteDatabase mDb = null;
		mDb = mDbHelper.getWritableDatabase();
		mDb.insert(TABLE_RETWEETS, null, args);
	}
	
	
	/**
	 * Stores a batch of messages and upserts both users of each, all in one transaction, so a
	 * failure rolls back the whole batch. Null or empty input returns before the database is
	 * touched.
	 */
	public void createOrUpdateMessages(ArrayList<TwitMessage> messages, long account_id) {
		long t1 = System.currentTimeMillis();
		if (messages == null || messages.size() == 0) {
			return;
		}

		SQLiteDatabase mDb = mDbHelper.getWritableDatabase();
		mDb.beginTransaction();
		try {
			for (TwitMessage m : messages) {
				createOrUpdateMessage(m);
				// fetchMessages joins both users with inner joins, so a message is listed only
				// when both its sender and recipient rows are stored.
				createOrUpdateUser(account_id, m.recipient);
				createOrUpdateUser(account_id, m.sender);
			}
			
			mDb.setTransactionSuccessful();
		}
		finally {
			mDb.endTransaction();
		}
		
		long t2 = System.currentTimeMillis();
		Log.i(TAG, "createOrUpdateMessages time=" + (t2 - t1));
		
	}

	/**
	 * Inserts only messages not yet stored; an existing row, including its read flag, is not
	 * overwritten here.
	 */
	public void createOrUpdateMessage(TwitMessage m) {
		long message_id = Long.parseLong(m.id);
		TwitMessage old = fetchMessage(message_id);
		if (old == null) {
			createMessage(m);
		}
	}

	/**
	 * Existence check: the returned message carries only its id, and null means no row.
	 */
	public TwitMessage fetchMessage(long id) throws SQLException {
		Cursor mCursor = null;
		SQLiteDatabase mDb = null;
		mDb = mDbHelper.getWritableDatabase();
		mCursor = mDb.query(true, TABLE_MESSAGES, new String[] { MessageColumns._ID }, MessageColumns._ID + "=?", toArg(id), null, null, null, null);

		TwitMessage m = null;
		if (mCursor == null) {
			return null;
		}
		mCursor.moveToFirst();
		if (mCursor.getCount() == 0) {
			mCursor.close();
			return null;
		}

		m = new TwitMessage();
		m.id = Long.toString(id);
		mCursor.close();

		return m;
	}

	/**
	 * Reads one message with its recipient and sender joined from users. Returns null when the
	 * message or either user row is missing, since both joins are inner joins.
	 */
	public TwitMessage fetchFullMessage(long id) throws SQLException {
		SQLiteDatabase mDb = null;
		String sql = "select " +
				"m." + MessageColumns._ID + " as " + MessageColumns._ID + ", " +
				"m." + MessageColumns.TEXT + " as " + MessageColumns.TEXT + ", " +
				"m." + MessageColumns.CREATED_AT + " as " + MessageColumns.CREATED_AT + ", " + 
				"m." + MessageColumns.ENTITIES + " as " + MessageColumns.ENTITIES + ", " +
				"m." + MessageColumns.READED + " as " + MessageColumns.READED + ", " +
				
				"u." + UserColumns._ID + " as recipient_user_id, " +
				"u." + UserColumns.NAME + " as recipient_name, " + 
				"u." + UserColumns.SCREEN_NAME + " as recipient_screen_name, " +
				"u." + UserColumns.PROFILE_IMAGE_URL + " as recipient_profile_image_url, " +
				"u." + UserColumns.PROTECTED + " as recipient_protected, " +

				"sender_u." + UserColumns._ID + " as sender_user_id, " +
				"sender_u." + UserColumns.NAME + " as sender_name, " + 
				"sender_u." + UserColumns.SCREEN_NAME + " as sender_screen_name, " +
				"sender_u." + UserColumns.PROFILE_IMAGE_URL + " as sender_profile_image_url, " +
				"sender_u." + UserColumns.PROTECTED + " as sender_protected " +										
				
				" from " + TABLE_MESSAGES + " as m join " + TABLE_USERS + " as u on " + "m." + MessageColumns.RECIPIENT_ID + "=u." + UserColumns._ID + " join " + TABLE_USERS + " as sender_u on " + "m." + MessageColumns.SENDER_ID + "=sender_u." + UserColumns._ID +  " where " + "m." + MessageColumns._ID + "=? order by m." + MessageColumns._ID + " desc";
		
		mDb = mDbHelper.getWritableDatabase();
		Cursor cursor = mDb.rawQuery(sql, toArg(id));
		if (cursor == null) {
			return null;
		} 
		
		cursor.moveToFirst();
		if (cursor.getCount() == 0) {
			cursor.close();
			return null;
		}
		
		TwitMessage m = new TwitMessage();
		m.id = Long.toString(cursor.getLong(cursor.getColumnIndex(MessageColumns._ID)));
		m.text = cursor.getString(cursor.getColumnIndex(MessageColumns.TEXT));
		m.created_at_long = cursor.getLong(cursor.getColumnIndex(MessageColumns.CREATED_AT));								
		
		// recipient_id and sender_id are also kept as strings beside the rebuilt TwitUser objects,
		// which hold the same ids.
		m.recipient_id = cursor.getString(cursor.getColumnIndex("recipient_user_id"));
		m.recipient_screen_name = cursor.getString(cursor.getColumnIndex("recipient_screen_name"));
		m.sender_id = cursor.getString(cursor.getColumnIndex("sender_user_id"));
		m.sender_screen_name = cursor.getString(cursor.getColumnIndex("sender_screen_name"));
		
		m.recipient = new TwitUser();
		m.recipient.id = Long.toString(cursor.getLong(cursor.getColumnIndex("recipient_user_id")));
		m.recipient.name = cursor.getString(cursor.getColumnIndex("recipient_name"));
		m.recipient.screen_name = cursor.getString(cursor.getColumnIndex("recipient_screen_name"));
		m.recipient.profile_image_url = cursor.getString(cursor.getColumnIndex("recipient_profile_image_url"));
		m.recipient.protected_ = cursor.getLong(cursor.getColumnIndex("recipient_protected")) == 1 ? "true" : "false";				
		
		m.sender = new TwitUser();
		m.sender.id = Long.toString(cursor.getLong(cursor.getColumnIndex("sender_user_id")));
		m.sender.name = cursor.getString(cursor.getColumnIndex("sender_name"));
		m.sender.screen_name = cursor.getString(cursor.getColumnIndex("sender_screen_name"));
		m.sender.profile_image_url = cursor.getString(cursor.getColumnIndex("sender_profile_image_url"));
		m.sender.protected_ = cursor.getLong(cursor.getColumnIndex("sender_protected")) == 1 ? "true" : "false";						
		m.entities = deserializeEntities(cursor.getBlob(cursor.getColumnIndex(MessageColumns.ENTITIES)), true);
		
		// messages without a stored read flag count as read
		m.readed = true;
		if (!cursor.isNull(cursor.getColumnIndex(MessageColumns.READED))) {
			m.readed = cursor.getLong(cursor.getColumnIndex(MessageColumns.READED)) == 1; 	
		}
		
		cursor.close();
		return m;
	}		
	
	/**
	 * sender_id and recipient_id must parse as numbers, and both columns are not null. Entities
	 * are written with mentions, matching the readers' supportMentions true. Returns the row id,
	 * or -1 when the insert fails.
	 */
	public long createMessage(TwitMessage t) {
		ContentValues args = new ContentValues();
		args.put(MessageColumns._ID, Long.parseLong(t.id));
		try {
			args.put(MessageColumns.CREATED_AT, DateParseHelper.parseTweetDate(t.created_at));
		} catch (ParseException e) {
			Helper.reportError(e, t.created_at);
			e.printStackTrace();
		}
		args.put(MessageColumns.TEXT, t.text);

		args.put(MessageColumns.SENDER_ID, Long.parseLong(t.sender_id));
		args.put(MessageColumns.RECIPIENT_ID, Long.parseLong(t.recipient_id));
		
		args.put(MessageColumns.ENTITIES, serializeEntities(t.entities, true));
		
		args.put(MessageColumns.READED, t.readed ? 1 : 0);

		SQLiteDatabase mDb = null;
		mDb = mDbHelper.getWritableDatabase();
		long result = mDb.insert(TABLE_MESSAGES, null, args);
		return result;
	}

	/**
	 * Returns an open cursor, in descending message id order, over messages with both users
	 * joined. When is_sent is true the rows are those whose recipient_id equals account_id;
	 * otherwise they are those whose sender_id equals account_id. The caller must close it, as
	 * fetchMessageList does.
	 */
	public Cursor fetchMessages(long account_id, boolean is_sent) {
		SQLiteDatabase mDb = null;
		String sql = "select " +
				"m." + MessageColumns._ID + " as " + MessageColumns._ID + ", " +
				"m." + MessageColumns.TEXT + " as " + MessageColumns.TEXT + ", " +
				"m." + MessageColumns.CREATED_AT + " as " + MessageColumns.CREATED_AT + ", " + 
				"m." + MessageColumns.ENTITIES + " as " + MessageColumns.ENTITIES + ", " +
				"m." + MessageColumns.READED + " as " + MessageColumns.READED + ", " +
				
				"u." + UserColumns._ID + " as recipient_user_id, " +
				"u." + UserColumns.NAME + " as recipient_name, " + 
				"u." + UserColumns.SCREEN_NAME + " as recipient_screen_name, " +
				"u." + UserColumns.PROFILE_IMAGE_URL + " as recipient_profile_image_url, " +
				"u." + UserColumns.PROTECTED + " as recipient_protected, " +

				"sender_u." + UserColumns._ID + " as sender_user_id, " +
				"sender_u." + UserColumns.NAME + " as sender_name, " + 
				"sender_u." + UserColumns.SCREEN_NAME + " as sender_screen_name, " +
				"sender_u." + UserColumns.PROFILE_IMAGE_URL + " as sender_profile_image_url, " +
				"sender_u." + UserColumns.PROTECTED + " as sender_protected " +										
				
				" from " + TABLE_MESSAGES + " as m join " + 
				TABLE_USERS + " as u on " + "m." + MessageColumns.RECIPIENT_ID + "=u." + UserColumns._ID + 
				" join " + TABLE_USERS + " as sender_u on " + "m." + MessageColumns.SENDER_ID + "=sender_u." + UserColumns._ID +  										
				" where " + (is_sent ? ("m." + MessageColumns.RECIPIENT_ID) : ("m." + MessageColumns.SENDER_ID) ) + "=? " +
						"order by m." + MessageColumns._ID + " desc";
				
		
		mDb = mDbHelper.getWritableDatabase();
		return mDb.rawQuery(sql, toArg(account_id));
	}

	/**
	 * Turns the fetchMessages cursor into objects and closes it.
	 */
	public ArrayList<TwitMessage> fetchMessageList(long account_id, boolean is_sent) {
		Cursor cursor = fetchMessages(account_id, is_sent);
		ArrayList<TwitMessage> res = new ArrayList<TwitMessage>();
		if (cursor != null) {
			while (cursor.moveToNext()) {

				TwitMessage m = new TwitMessage();
				m.id = Long.toString(cursor.getLong(cursor.getColumnIndex(MessageColumns._ID)));
				m.text = cursor.getString(cursor.getColumnIndex(MessageColumns.TEXT));
				m.created_at_long = cursor.getLong(cursor.getColumnIndex(MessageColumns.CREATED_AT));								
				
				m.recipient_id = cursor.getString(cursor.getColumnIndex("recipient_user_id"));
				m.recipient_screen_name = cursor.getString(cursor.getColumnIndex("recipient_screen_name"));
				m.sender_id = cursor.getString(cursor.getColumnIndex("sender_user_id"));
				m.sender_screen_name = cursor.getString(cursor.getColumnIndex("sender_screen_name"));
				
				m.recipient = new TwitUser();
				m.recipient.id = Long.toString(cursor.getLong(cursor.getColumnIndex("recipient_user_id")));
				m.recipient.name = cursor.getString(cursor.getColumnIndex("recipient_name"));
				m.recipient.screen_name = cursor.getString(cursor.getColumnIndex("recipient_screen_name"));
				m.recipient.profile_image_url = cursor.getString(cursor.getColumnIndex("recipient_profile_image_url"));
				m.recipient.protected_ = cursor.getLong(cursor.getColumnIndex("recipient_protected")) == 1 ? "true" : "false";				
				
				m.sender = new TwitUser();
				m.sender.id = Long.toString(cursor.getLong(cursor.getColumnIndex("sender_user_id")));
				m.sender.name = cursor.getString(cursor.getColumnIndex("sender_name"));
				m.sender.screen_name = cursor.getString(cursor.getColumnIndex("sender_screen_name"));
				m.sender.profile_image_url = cursor.getString(cursor.getColumnIndex("sender_profile_image_url"));
				m.sender.protected_ = cursor.getLong(cursor.getColumnIndex("sender_protected")) == 1 ? "true" : "false";						
				m.entities = deserializeEntities(cursor.getBlob(cursor.getColumnIndex(MessageColumns.ENTITIES)), true);
				
				// messages without a stored read flag count as read
				m.readed = true;
				if (!cursor.isNull(cursor.getColumnIndex(MessageColumns.READED))) {
					m.readed = cursor.getLong(cursor.getColumnIndex(MessageColumns.READED)) == 1; 	
				}

				res.add(m);
			}
			cursor.close();
		}

		return res;
	}

	/**
	 * Smallest message id under the same is_sent filter as fetchMessages. With no matching
	 * message, the aggregate's NULL reads as 0.
	 */
	public Long getOldestMessage(long account_id, boolean is_sent) {
		String sql = "select min(m." + MessageColumns._ID + ") as message_id from " + TABLE_MESSAGES + " as m where " 
						+ ( is_sent ?  ("m." + MessageColumns.RECIPIENT_ID) : ("m." + MessageColumns.SENDER_ID) ) + "=?";
		
		Cursor cursor = null;			
		SQLiteDatabase mDb = null;
		mDb = mDbHelper.getWritableDatabase();
		cursor = mDb.rawQuery(sql, toArg(account_id));
		if (cursor == null) {
			return null;
		}
		if (cursor.getCount() == 0) {
			cursor.close();
			return null;
		}

		cursor.moveToFirst();
		long tweet_id = cursor.getLong(0);
		cursor.close();

		return tweet_id;
	}

	/**
	 * Largest message id under the same is_sent filter; it is also 0 when nothing matches.
	 */
	public Long getLatestMessage(long account_id, boolean is_sent) {
		String sql = "select max(m." + MessageColumns._ID + ") as message_id from " + TABLE_MESSAGES + " as m where " 
				+ ( is_sent ?  ("m." + MessageColumns.RECIPIENT_ID) : ("m." + MessageColumns.SENDER_ID) ) + "=?";
		
		Cursor cursor = null;			
		SQLiteDatabase mDb = null;
		mDb = mDbHelper.getWritableDatabase();
		cursor = mDb.rawQuery(sql, toArg(account_id));
		if (cursor == null) {
			return null;
		}
		if (cursor.getCount() == 0) {
			cursor.close();
			return null;
		}

		cursor.moveToFirst();
		long tweet_id = cursor.getLong(0);
		cursor.close();

		return tweet_id;
	}

	public void deleteMessage(long message_id) {
		SQLiteDatabase mDb = null;
		mDb = mDbHelper.getWritableDatabase();
		mDb.delete(TABLE_MESSAGES, MessageColumns._ID + "=?", toArg(message_id));		
	}

	/**
	 * Counts messages to the account whose readed is 0. NULL rows fail the "= 0" test, so they are
	 * not counted, which fits treating them as read. The count is the cursor's row count rather
	 * than a COUNT(*).
	 */
	public int getUnreadedMassagesCount(long account_id) {
		String sql = "select m." + MessageColumns._ID + " as message_id from " + TABLE_MESSAGES + " as m where " 
				+ "m." + MessageColumns.RECIPIENT_ID + "=? and m." + MessageColumns.READED + "=0";
		
		Cursor cursor = null;			
		SQLiteDatabase mDb = null;
		mDb = mDbHelper.getWritableDatabase();
		cursor = mDb.rawQuery(sql, toArg(account_id));
		if (cursor == null) {
			return 0;
		}
		
		int cnt = cursor.getCount();
		cursor.close();		
		return cnt;
	}

	/**
	 * Marks every message from sender_id to account_id as read; messages in the other direction
	 * are untouched.
	 */
	public void markMessagesAsRead(long account_id, long sender_id) {
		ContentValues args = new ContentValues();
		args.put(MessageColumns.READED, 1);
		
		SQLiteDatabase mDb = mDbHelper.getWritableDatabase();
		mDb.update(TABLE_MESSAGES, args, 
				MessageColumns.SENDER_ID + "=? AND " + MessageColumns.RECIPIENT_ID + "=?", 
				new String[] {String.valueOf(sender_id), String.valueOf(account_id) });
	}
	
	
	/**
	 * Drops only the link rows for this key and type; the list rows and their follow flags stay.
	 * user_id fills the account_id argument, matching the way createOrUpdateList keys link rows.
	 */
	public void deleteLists(long user_id, long list_type) {
		deleteFromLinkList(user_id, list_type);
	}
	
	/**
	 * Upserts each list, links it under user_id and list_type, and upserts its owner, all in one
	 * transaction. Link rows for lists not in the batch are left in place.
	 */
	public void createOrUpdateLists(ArrayList<TwitList> lists, long user_id, long list_type, long account_id) {
		if (lists == null || lists.size() == 0) {
			return;
		}
		
		SQLiteDatabase mDb = null;
		mDb = mDbHelper.getWritableDatabase();
		try {
			mDb.beginTransaction();
			for (TwitList l : lists) {
				createOrUpdateList(l, account_id, list_type, user_id);
				createOrUpdateUser(account_id, l.user);
			}
			
			mDb.setTransactionSuccessful();
		}
		finally {
			mDb.endTransaction();
		}		
	}
	
	/**
	 * The link row stores user_id in its account_id column, the same key that fetchLists filters
	 * on; account_id is used only for the follow flag.
	 */
	public void createOrUpdateList(TwitList l, long account_id, long list_type, long user_id) {
		
		long list_id = Long.parseLong(l.id);
		createOrUpdateList(l, account_id);
		putToLinkList(list_id, user_id, list_type);
	}
	
	/**
	 * Update first, and insert when no row matched. Both paths write the follow flag for
	 * account_id.
	 */
	public void createOrUpdateList(TwitList l, long account_id) {
		long r = updateList(l, account_id);
		if (r == 0) {
			createList(l, account_id);
		}
	}
	
	/**
	 * Deletes only the list row. Link and follow rows for it stay, and the inner join in
	 * fetchLists then hides those links.
	 */
	public boolean deleteList(TwitList list) {
		long list_id = Long.parseLong(list.id);
		SQLiteDatabase mDb = null;
		mDb = mDbHelper.getWritableDatabase();
		return mDb.delete(TABLE_LISTS, ListsColumns._ID + "=?", toArg(list_id)) > 0 ? true : false;
	}
	
	/**
	 * Reads one list with its owner and the account's follow flag. Both joins are left joins, so a
	 * list whose owner is not stored still comes back, with null owner fields. The bound arguments
	 * are account_id then list_id, in the order of the two placeholders.
	 */
	public TwitList fetchList(long list_id, long account_id) throws SQLException {
		String sql = "select " +
				"l." + ListsColumns._ID + " as " + ListsColumns._ID + ", " +
				"l." + ListsColumns.USER_ID + " as " + ListsColumns.USER_ID + ", " +
				"l." + ListsColumns.NAME + " as list_name, " + 
				"l." + ListsColumns.SLUG + " as " + ListsColumns.SLUG + ", " +				
				"l." + ListsColumns.FULL_NAME + " as " + ListsColumns.FULL_NAME + ", " +
				"l." + ListsColumns.DESCRIPTION + " as " + ListsColumns.DESCRIPTION + ", " +
				"l." + ListsColumns.MODE + " as " + ListsColumns.MODE + ", " +
				
				"l." + ListsColumns.MEMBER_COUNT + " as " + ListsColumns.MEMBER_COUNT + ", " + 
				"l." + ListsColumns.SUBSCRIBER_COUNT + " as " + ListsColumns.SUBSCRIBER_COUNT + ", " +
				
				"u." + UserColumns.SCREEN_NAME + ", " +
				"u." + UserColumns.PROFILE_IMAGE_URL + ", " +				
				"u." + UserColumns.NAME + " as user_name, " +
				
				"lf." + ListFollowColumns.FOLLOW + " as " + ListFollowColumns.FOLLOW +
				
				" from " + TABLE_LISTS + " as l left join " + 
				TABLE_USERS + " as u on " + "l." + ListsColumns.USER_ID + "=u." + UserColumns._ID + 		
				
				" left join " + TABLE_LIST_FOLLOW + " as lf on " +
				"l." + ListsColumns._ID + "=lf." + ListFollowColumns.LIST_ID + " AND lf." + ListFollowColumns.ACCOUNT_ID + "=?" +
				
				"where l." + ListsColumns._ID + "=?";
				
		SQLiteDatabase mDb = null;		
		mDb = mDbHelper.getWritableDatabase();
		
		Cursor mCursor = mDb.rawQuery(sql, new String[] { Long.toString(account_id),  Long.toString(list_id) });
		if (mCursor == null) {
			return null;
		}
		
		
		TwitList l = null;
		
		if (mCursor.getCount() == 0) {
			mCursor.close();
			return null;
		}
		
		mCursor.moveToFirst();			
		l = new TwitList();
		l.id = Long.toString(list_id);		
		
		l.user = new TwitUser();
		l.user.id = Long.toString(mCursor.getLong(mCursor.getColumnIndex(ListsColumns.USER_ID)));
		l.user.screen_name = mCursor.getString(mCursor.getColumnIndex(UserColumns.SCREEN_NAME));
		l.user.name = mCursor.getString(mCursor.getColumnIndex("user_name"));
		l.user.profile_image_url = mCursor.getString(mCursor.getColumnIndex(UserColumns.PROFILE_IMAGE_URL));
		
		l.name = mCursor.getString(mCursor.getColumnIndex("list_name"));
		l.slug = mCursor.getString(mCursor.getColumnIndex(ListsColumns.SLUG));
		l.full_name = mCursor.getString(mCursor.getColumnIndex(ListsColumns.FULL_NAME));
		l.description = mCursor.getString(mCursor.getColumnIndex(ListsColumns.DESCRIPTION));
		// Mode 0 reads back as "private" and anything else as "public", as createList wrote it.
		l.mode = mCursor.getLong(mCursor.getColumnIndex(ListsColumns.MODE)) == 0 ? "private" : "public";		
		
		l.member_count = mCursor.getString(mCursor.getColumnIndex(ListsColumns.MEMBER_COUNT));
		l.subscriber_count = mCursor.getString(mCursor.getColumnIndex(ListsColumns.SUBSCRIBER_COUNT));
		// With no follow row the column reads as 0, so the list counts as not followed.
		l.following_boolean = mCursor.getLong(mCursor.getColumnIndex(ListFollowColumns.FOLLOW)) == 1;
		
		mCursor.close();			
		return l;
	}
	
	/**
	 * Inserts the list row and returns its row id; the follow flag is upserted before the insert.
	 * l.user, l.mode, l.following and both counts must be set, because they are parsed or compared
	 * without null checks.
	 */
	public long createList(TwitList l, long account_id) {
		ContentValues args = new ContentValues();
		args.put(ListsColumns._ID, Long.parseLong(l.id));
		args.put(ListsColumns.USER_ID, Long.parseLong(l.user.id));
		args.put(ListsColumns.NAME, l.name);
		args.put(ListsColumns.SLUG, l.slug);
		args.put(ListsColumns.FULL_NAME, l.full_name);
		args.put(ListsColumns.DESCRIPTION, l.description);
		args.put(ListsColumns.URI, l.uri);		
		args.put(ListsColumns.MODE, l.mode.equals("private") ? 0 : 1);
		args.put(ListsColumns.MEMBER_COUNT, Long.parseLong(l.member_count));
		args.put(ListsColumns.SUBSCRIBER_COUNT, Long.parseLong(l.subscriber_count));	
		
		createOrUpdateListFollow(l, account_id);

		SQLiteDatabase mDb = null;
		mDb = mDbHelper.getWritableDatabase();
		long result = mDb.insert(TABLE_LISTS, null, args);
		return result;
	}
	
	/**
	 * Returns the number of list rows changed. The follow flag is written only when a row matched;
	 * otherwise createList writes it on the insert path.
	 */
	public long updateList(TwitList l, long account_id) {
		ContentValues args = new ContentValues();
		args.put(ListsColumns.USER_ID, Long.parseLong(l.user.id));
		args.put(ListsColumns.NAME, l.name);
		args.put(ListsColumns.SLUG, l.slug);
		args.put(ListsColumns.FULL_NAME, l.full_name);
		args.put(ListsColumns.DESCRIPTION, l.description);		
		args.put(ListsColumns.URI, l.uri);		
		args.put(ListsColumns.MODE, l.mode.equals("private") ? 0 : 1);
		args.put(ListsColumns.MEMBER_COUNT, Long.parseLong(l.member_count));
		args.put(ListsColumns.SUBSCRIBER_COUNT, Long.parseLong(l.subscriber_count));		

		SQLiteDatabase mDb = null;
		mDb = mDbHelper.getWritableDatabase();
		int count = mDb.update(TABLE_LISTS, args, ListsColumns._ID + "=?", new String[] { l.id });
		long result;
		if (count == 0) {
			result = 0;
		} else {
			createOrUpdateListFollow(l, account_id);
			result = count;
		}
		return result;
	}
	
	/**
	 * Returns an open cursor of lists linked under user_id and list_type, in link insertion order,
	 * each with owner fields and the account's follow flag. The inner joins drop links whose list
	 * or owner row is not stored. Arguments are bound as account_id, user_id, list_type, in
	 * placeholder order.
	 */
	public Cursor fetchLists(long user_id, long list_type, long account_id) {
		String sql = "select " +
				"l." + ListsColumns._ID + " as " + ListsColumns._ID + ", " +
				"l." + ListsColumns.NAME + " as " + ListsColumns.NAME + ", " +
				"l." + ListsColumns.FULL_NAME + " as " + ListsColumns.FULL_NAME + ", " +
				"l." + ListsColumns.SLUG + " as " + ListsColumns.SLUG + ", " +				
				"l." + ListsColumns.URI + " as " + ListsColumns.URI + ", " +				
				"l." + ListsColumns.DESCRIPTION + " as " + ListsColumns.DESCRIPTION + ", " +
				"l." + ListsColumns.MODE + " as " + ListsColumns.MODE + ", " +
				
				"l." + ListsColumns.MEMBER_COUNT + " as " + ListsColumns.MEMBER_COUNT + ", " + 
				"l." + ListsColumns.SUBSCRIBER_COUNT + " as " + ListsColumns.SUBSCRIBER_COUNT + ", " +
				
				"u." + UserColumns._ID + " as user_id, " +
				"u." + UserColumns.NAME + " as user_name, " +				
				"u." + UserColumns.SCREEN_NAME + " as " + UserColumns.SCREEN_NAME + ", " +		
				"u." + UserColumns.PROFILE_IMAGE_URL + " as " + UserColumns.PROFILE_IMAGE_URL + ", " +
				"u." + UserColumns.PROTECTED + " as " + UserColumns.PROTECTED + ", " +
								
				"lf." + ListFollowColumns.FOLLOW + " as " + ListFollowColumns.FOLLOW +
				
				" from " + TABLE_LINK_LISTS + " as ll join " + TABLE_LISTS + " as l on ll." + LinkListsColumns.LIST_ID + "=l." + ListsColumns._ID + " join " + 
				TABLE_USERS + " as u on " + "l." + ListsColumns.USER_ID + "=u." + UserColumns._ID + 		
				
				" left join " + TABLE_LIST_FOLLOW + " as lf on " +
				"l." + ListsColumns._ID + "=lf." + ListFollowColumns.LIST_ID + " AND lf." + ListFollowColumns.ACCOUNT_ID + "=? " +
				
				"where ll." + LinkListsColumns.ACCOUNT_ID + "=? AND ll." + LinkListsColumns.LIST_TYPE + "=? order by ll." + LinkListsColumns._ID;
		
		SQLiteDatabase mDb = null;		
		mDb = mDbHelper.getWritableDatabase();
		
		return mDb.rawQuery(sql, new String[] { Long.toString(account_id),  Long.toString(user_id),  Long.toString(list_type) } );
	}
	
	/**
	 * Counts are read as numbers and turned back into strings for TwitList. The cursor is closed
	 * once every row has been read.
	 */
	public ArrayList<TwitList> fetchListsList(long user_id, long list_type, long account_id) {
		
		Cursor cursor = fetchLists(user_id, list_type, account_id);
		ArrayList<TwitList> res = new ArrayList<TwitList>();
		
		if (cursor != null) {
			
			
			while (cursor.moveToNext()) {
				TwitList l = new TwitList();
				l.id = Long.toString(cursor.getLong(cursor.getColumnIndex(ListsColumns._ID)));
				l.name = cursor.getString(cursor.getColumnIndex(ListsColumns.NAME));
				l.full_name = cursor.getString(cursor.getColumnIndex(ListsColumns.FULL_NAME)); 
				l.slug = cursor.getString(cursor.getColumnIndex(ListsColumns.SLUG));
				l.uri = cursor.getString(cursor.getColumnIndex(ListsColumns.URI));
				l.description = cursor.getString(cursor.getColumnIndex(ListsColumns.DESCRIPTION));
				l.mode = (cursor.getLong(cursor.getColumnIndex(ListsColumns.MODE)) == 0 ? "private" : "public");
				
				l.member_count = Long.toString(cursor.getLong(cursor.getColumnIndex(ListsColumns.MEMBER_COUNT)));
				l.subscriber_count = Long.toString(cursor.getLong(cursor.getColumnIndex(ListsColumns.SUBSCRIBER_COUNT)));
								
				l.user = new TwitUser();
				l.user.id = Long.toString(cursor.getLong(cursor.getColumnIndex("user_id")));
				l.user.name = cursor.getString(cursor.getColumnIndex("user_name"));
				l.user.screen_name = cursor.getString(cursor.getColumnIndex(UserColumns.SCREEN_NAME));
				l.user.profile_image_url = cursor.getString(cursor.getColumnIndex(UserColumns.PROFILE_IMAGE_URL));
				l.user.protected_ = cursor.getLong(cursor.getColumnIndex(UserColumns.PROTECTED)) == 1 ? "true" : "false";
				
				l.following_boolean = cursor.getLong(cursor.getColumnIndex(ListFollowColumns.FOLLOW)) == 1;
				
				res.add(l);
			}
			cursor.close();
		}

		return res;
	}
	
	/**
	 * Removes one link identified by list, key and type, and returns true if it existed.
	 */
	public boolean deleteFromLinkList(long list_id, long account_id, long list_type) {
		SQLiteDatabase mDb = null;
		mDb = mDbHelper.getWritableDatabase();
		return mDb.delete(TABLE_LINK_LISTS, LinkListsColumns.ACCOUNT_ID + "=? AND " + LinkListsColumns.LIST_TYPE + "=? AND " + LinkListsColumns.LIST_ID + "=?", 
						new String[] { Long.toString(account_id), Long.toString(list_type), Long.toString(list_id) }) > 0 ? true : false;
	}
	
	/**
	 * Removes every link row for the key and type, and returns true if any were removed.
	 */
	public boolean deleteFromLinkList(long account_id, long list_type) {
		SQLiteDatabase mDb = null;
		mDb = mDbHelper.getWritableDatabase();
		return mDb.delete(TABLE_LINK_LISTS, LinkListsColumns.ACCOUNT_ID + "=? AND " + LinkListsColumns.LIST_TYPE + "=?",
						new String[] { Long.toString(account_id), Long.toString(list_type) }) > 0 ? true : false;
	}
	
	/**
	 * Returns 1 when the link already exists, so in that case the value is not a row id. Otherwise
	 * returns the new row id, or -1 on failure.
	 */
	public long putToLinkList(long list_id, long account_id, long list_type) {
		if (existLinkList(list_id, account_id, list_type)) {
			return 1;
		}
		
		ContentValues args = new ContentValues();
		args.put(LinkListsColumns.LIST_ID, list_id);
		args.put(LinkListsColumns.ACCOUNT_ID, account_id);
		args.put(LinkListsColumns.LIST_TYPE, list_type);

		SQLiteDatabase mDb = null;
		mDb = mDbHelper.getWritableDatabase();
		return mDb.insert(TABLE_LINK_LISTS, null, args);
	}

	/**
	 * list_id is concatenated into the selection, while the other two values are bound.
	 */
	public boolean existLinkList(long list_id, long account_id, long list_type) throws SQLException {		
		SQLiteDatabase mDb = null;
		mDb = mDbHelper.getWritableDatabase();
		Cursor mCursor = mDb.query(true, TABLE_LINK_LISTS, new String[] { 
				LinkListsColumns.LIST_ID, 
				LinkListsColumns.ACCOUNT_ID, 
				LinkListsColumns.LIST_TYPE 
		}, 			
		LinkListsColumns.LIST_ID + "=" +list_id + " AND " + LinkListsColumns.ACCOUNT_ID + "=? AND " + LinkListsColumns.LIST_TYPE + "=?",
		new String[] { Long.toString(account_id), Long.toString(list_type) }, 			
		null, null, null, null);

		if (mCursor == null) {			
			return false;
		}				

		if (mCursor.getCount() == 0) {
			mCursor.close();
			return false;
		} else {
			mCursor.close();
			return true;
		}
	}
	
	public boolean deleteListFollow(long list_id, long account_id){
		SQLiteDatabase mDb = null;
		mDb = mDbHelper.getWritableDatabase();
		return mDb.delete(TABLE_LIST_FOLLOW, ListFollowColumns.ACCOUNT_ID + "=? AND " + ListFollowColumns.LIST_ID + "=?", 
						new String[] { Long.toString(account_id), Long.toString(list_id) }) > 0 ? true : false;
		
	}
	
	/**
	 * Stores follow as 1 or 0 and returns the new row id.
	 */
	public long createListFollow(long list_id, long account_id, boolean follow){
		ContentValues args = new ContentValues();
		args.put(ListFollowColumns.LIST_ID, list_id);
		args.put(ListFollowColumns.ACCOUNT_ID, account_id);
		args.put(ListFollowColumns.FOLLOW, follow ? 1 : 0);

		SQLiteDatabase mDb = null;
		mDb = mDbHelper.getWritableDatabase();
		return mDb.insert(TABLE_LIST_FOLLOW, null, args);		
	}
	
	/**
	 * Returns the number of rows changed; 0 tells createOrUpdateListFollow to insert instead.
	 */
	public long updateListFollow(long list_id, long account_id, boolean follow){
		ContentValues args = new ContentValues();
		args.put(ListFollowColumns.FOLLOW, follow ? 1 : 0);
		
		SQLiteDatabase mDb = null;
		mDb = mDbHelper.getWritableDatabase();
		return mDb.update(TABLE_LIST_FOLLOW, args, ListFollowColumns.LIST_ID + "=? AND " + ListFollowColumns.ACCOUNT_ID + "=?", 
				new String[] { Long.toString(list_id),  Long.toString(account_id) });
	}
	
	/**
	 * l.following must be non-null; only the exact string "true" means following.
	 */
	private void createOrUpdateListFollow(TwitList l, long account_id) {
		long r = updateListFollow(Long.parseLong(l.id), account_id, l.following.equals("true"));
		if (r == 0) {
			createListFollow(Long.parseLong(l.id), account_id, l.following.equals("true"));
		}
	}	
	
	/**
	 * Records a use of the hashtag. An entry whose lower-case key matches gets its timestamp
	 * refreshed and its spelling replaced by this one; otherwise a new entry is created.
	 */
	public void createOrUpdateHashtag(String hashtag) {		
		long r = updateHashtag(hashtag);
		if (0 == r) {
			createHashtag(hashtag);
		}
	}
	
	private long updateHashtag(String hashtag) {
		ContentValues args = new ContentValues();
		args.put(HashtagColumns.HASHTAG, hashtag);
		args.put(HashtagColumns.LAST_USED, System.currentTimeMillis());
								 		
		SQLiteDatabase mDb = null;
		mDb = mDbHelper.getWritableDatabase();
		// toLowerCase here and in createHashtag both use the default locale, so the stored key and
		// the lookup key are lowered the same way.
		return mDb.update(TABLE_HASHTAGS, args, HashtagColumns.HASHTAG_LOWER + "=?", new String[] { hashtag.toLowerCase() });
	}
	
	private long createHashtag(String hashtag) {
		ContentValues args = new ContentValues();
		args.put(HashtagColumns.HASHTAG, hashtag);
		args.put(HashtagColumns.HASHTAG_LOWER, hashtag.toLowerCase());		
		args.put(HashtagColumns.LAST_USED, System.currentTimeMillis());
		
		SQLiteDatabase mDb = null;
		mDb = mDbHelper.getWritableDatabase();
		return mDb.insert(TABLE_HASHTAGS, null, args);
	}	
	
	/**
	 * Returns stored hashtags with the latest use first, each wrapped in a one-element array. A
	 * non-empty query keeps only those whose lower-case form contains it anywhere. Errors are
	 * reported, and the tags collected so far are returned.
	 */
	public ArrayList<String[]> fetchHashtags(String query) {
		
		ArrayList<String[]> res = new ArrayList<String[]>();		
		Cursor cursor = null;
		try {
			SQLiteDatabase mDb = mDbHelper.getWritableDatabase();
			if(query == null || query.length() == 0) {				
				cursor = mDb.query(true, TABLE_HASHTAGS, new String[] { HashtagColumns.HASHTAG }, null, null, null, null, HashtagColumns.LAST_USED + " DESC", null);				
			} else {
				// Example: the query "And" becomes the pattern "%and%", which matches both
				// "android" and "Sandbox".
				String filter = "%" + query.toLowerCase() + "%";
				cursor = mDb.query(true, TABLE_HASHTAGS, new String[] { HashtagColumns.HASHTAG }, HashtagColumns.HASHTAG_LOWER + " like ?", new String[]{ filter }, null, null, HashtagColumns.LAST_USED + " DESC", null);				
			}
			if (cursor == null || cursor.getCount() == 0) {
				return res;
			}
							
			while (cursor.moveToNext()) {
				String[] hashtag = new String[] {
						cursor.getString(0)
				};
				res.add(hashtag);
			}
		}
		catch (Throwable th) {
			th.printStackTrace();
			Helper.reportError(th,  null);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		
		return res;
	}	
	
	/**
	 * Same upsert as createOrUpdateHashtag, over the mentions table.
	 */
	public void createOrUpdateMention(String mention) {		
		long r = updateMention(mention);
		if (0 == r) {
			createMention(mention);
		}
	}
	
	private long updateMention(String mention) {
		ContentValues args = new ContentValues();
		args.put(MentionColumns.MENTION, mention);
		args.put(MentionColumns.LAST_USED, System.currentTimeMillis());
								 		
		SQLiteDatabase mDb = null;
		mDb = mDbHelper.getWritableDatabase();
		return mDb.update(TABLE_MENTIONS, args, MentionColumns.MENTION_LOWER + "=?", new String[] { mention.toLowerCase() });
	}
	
	private long createMention(String mention) {
		ContentValues args = new ContentValues();
		args.put(MentionColumns.MENTION, mention);
		args.put(MentionColumns.MENTION_LOWER, mention.toLowerCase());		
		args.put(MentionColumns.LAST_USED, System.currentTimeMillis());
		
		SQLiteDatabase mDb = null;
		mDb = mDbHelper.getWritableDatabase();
		return mDb.insert(TABLE_MENTIONS, null, args);
	}
	
	/**
	 * Same behaviour as fetchHashtags, over the mentions table.
	 */
	public ArrayList<String[]> fetchMentions(String query) {
		
		ArrayList<String[]> res = new ArrayList<String[]>();		
		Cursor cursor = null;
		try {
			SQLiteDatabase mDb = mDbHelper.getWritableDatabase();
			if(query == null || query.length() == 0) {				
				cursor = mDb.query(true, TABLE_MENTIONS, new String[] { MentionColumns.MENTION }, null, null, null, null, MentionColumns.LAST_USED + " DESC", null);				
			} else {
				String filter = "%" + query.toLowerCase() + "%";
				cursor = mDb.query(true, TABLE_MENTIONS, new String[] { MentionColumns.MENTION }, MentionColumns.MENTION_LOWER + " like ?", new String[]{ filter }, null, null, MentionColumns.LAST_USED + " DESC", null);				
			}
			if (cursor == null || cursor.getCount() == 0) {
				return res;
			}
							
			while (cursor.moveToNext()) {
				String[] name_pair = new String[] {
						cursor.getString(0)
				};
				res.add(name_pair);
			}
		}
		catch (Throwable th) {
			th.printStackTrace();
			Helper.reportError(th,  null);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		
		return res;
	}	
	
	/**
	 * Upsert keyed by account and identifier: update first, and insert when no row matched.
	 */
	public void savePositions(long accountId, String identifier, PositionsData data) {
		long r = updatePositions(accountId, identifier, data);
		if (0 == r) {
			createPositions(accountId, identifier, data);
		}
	}
	
	private long updatePositions(long accountId, String identifier, PositionsData data) {
		ContentValues args = new ContentValues();
		args.put(SavedPositionsColumns.TOP_TWEET_ID, data.topTweetId);
		args.put(SavedPositionsColumns.TOP_TWEET_OFFSET, data.topTweetOffset);
		args.put(SavedPositionsColumns.BOTTOM_TWEET_ID, data.bottomTweetId);
		args.put(SavedPositionsColumns.BOTTOM_TWEET_OFFSET, data.bottomTweetOffset);
								 		
		SQLiteDatabase mDb = null;
		mDb = mDbHelper.getWritableDatabase();
		return mDb.update(TABLE_SAVED_POSITIONS, args, SavedPositionsColumns.ACCOUNT_ID + "=? AND " + SavedPositionsColumns.IDENTIFIER + "=?", 
				new String[] { Long.toString(accountId), identifier });
	}
	
	private long createPositions(long accountId, String identifier, PositionsData data) {
		ContentValues args = new ContentValues();
		args.put(SavedPositionsColumns.ACCOUNT_ID, accountId);
		args.put(SavedPositionsColumns.IDENTIFIER, identifier);
		args.put(SavedPositionsColumns.TOP_TWEET_ID, data.topTweetId);
		args.put(SavedPositionsColumns.TOP_TWEET_OFFSET, data.topTweetOffset);
		args.put(SavedPositionsColumns.BOTTOM_TWEET_ID, data.bottomTweetId);
		args.put(SavedPositionsColumns.BOTTOM_TWEET_OFFSET, data.bottomTweetOffset);
		
		SQLiteDatabase mDb = null;
		mDb = mDbHelper.getWritableDatabase();
		return mDb.insert(TABLE_SAVED_POSITIONS, null, args);
	}
	
	/**
	 * Never returns null. With no saved row, or on any error, the result is a new PositionsData
	 * left as constructed, whose ids cleanTimelines checks with TextUtils.isEmpty.
	 */
	public PositionsData getPositions(long accountId, String identifier) {
		PositionsData res = new PositionsData();
		Cursor cursor = null;
		try {
			SQLiteDatabase mDb = mDbHelper.getWritableDatabase();
			
			cursor = mDb.query(true, TABLE_SAVED_POSITIONS, 
					new String[] { SavedPositionsColumns.TOP_TWEET_ID, SavedPositionsColumns.TOP_TWEET_OFFSET,
								   SavedPositionsColumns.BOTTOM_TWEET_ID, SavedPositionsColumns.BOTTOM_TWEET_OFFSET }, 
					SavedPositionsColumns.ACCOUNT_ID + "=? AND " + SavedPositionsColumns.IDENTIFIER + "=?", 
					new String[] { Long.toString(accountId), identifier }, 
					null, null, null, null);				
			
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				res.topTweetId = cursor.getString(cursor.getColumnIndex(SavedPositionsColumns.TOP_TWEET_ID));
				res.topTweetOffset = cursor.getInt(cursor.getColumnIndex(SavedPositionsColumns.TOP_TWEET_OFFSET));
				res.bottomTweetId = cursor.getString(cursor.getColumnIndex(SavedPositionsColumns.BOTTOM_TWEET_ID));
				res.bottomTweetOffset = cursor.getInt(cursor.getColumnIndex(SavedPositionsColumns.BOTTOM_TWEET_OFFSET));
			}
		}
		catch (Throwable th) {
			th.printStackTrace();
			Helper.reportError(th,  null);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		
		return res;
	}
	
	/**
	 * Replaces the account's bookmarks: all of its rows are deleted first, and then each pin is
	 * inserted.
	 */
	public void createBookmarks(ArrayList<PinInfo> pins, long account_id) {
		deleteBookmarks(account_id);
		for (PinInfo pin : pins) {
			createBookmark(pin, account_id);
		}
	}
	
	/**
	 * Uses pin.id as the row's primary key; the insert result is not returned.
	 */
	public void createBookmark(PinInfo pin, long account_id) {
		ContentValues args = new ContentValues();
		args.put(BookmarksColumns.ACCOUNT_ID, account_id);
		args.put(BookmarksColumns._ID, pin.id);
		args.put(BookmarksColumns.TYPE, pin.type);
		args.put(BookmarksColumns.NAME, pin.name);
		args.put(BookmarksColumns.ICON, pin.icon);
		args.put(BookmarksColumns.DESCRIPTION, pin.description);
		args.put(BookmarksColumns.TAGLINE, pin.tagline);
		args.put(BookmarksColumns.USER_ID, pin.user_id);
		args.put(BookmarksColumns.LIST_ID, pin.list_id);
		
		SQLiteDatabase mDb = null;
		mDb = mDbHelper.getWritableDatabase();
		mDb.insert(TABLE_BOOKMARKS, null, args);
	}
	
	private void deleteBookmarks(long account_id) {
		SQLiteDatabase mDb = null;
		mDb = mDbHelper.getWritableDatabase();
		mDb.delete(TABLE_BOOKMARKS, BookmarksColumns.ACCOUNT_ID + "=? ", toArg(account_id));		
	}
	
	/**
	 * Columns are read by position, so the projection order and the reads below must stay in step.
	 */
	public ArrayList<PinInfo> fetchBookmarks(long account_id) throws SQLException {
		SQLiteDatabase mDb = null;		
		mDb = mDbHelper.getWritableDatabase();
		Cursor mCursor = mDb.query(TABLE_BOOKMARKS, new String[] { 
				BookmarksColumns._ID,
				BookmarksColumns.TYPE,
				BookmarksColumns.NAME,
				BookmarksColumns.ICON,
				BookmarksColumns.DESCRIPTION,
				BookmarksColumns.TAGLINE,
				BookmarksColumns.USER_ID,
				BookmarksColumns.LIST_ID
			}, 			
			BookmarksColumns.ACCOUNT_ID + "=?", toArg(account_id), 			
			null, null, null, null);
		
		ArrayList<PinInfo> pins = new ArrayList<PinInfo>();
		while (mCursor.moveToNext()) {
			PinInfo pin = new PinInfo();
			pin.id = mCursor.getLong(0);
			pin.type = mCursor.getInt(1);
			pin.name = mCursor.getString(2);
			pin.icon = mCursor.getString(3);
			pin.description = mCursor.getString(4);
			pin.tagline = mCursor.getString(5);
			pin.user_id = mCursor.getLong(6);
			pin.list_id = mCursor.getLong(7);
			pins.add(pin);
		}
		
		mCursor.close();
		
		return pins;
	}
	
	/**
	 * Deletes by bookmark id alone, whatever account it belongs to.
	 */
	public void deleteBookmark(long id) {
		SQLiteDatabase mDb = null;
		mDb = mDbHelper.getWritableDatabase();
		mDb.delete(TABLE_BOOKMARKS, BookmarksColumns._ID + "=? ", toArg(id));		
	}
	
	
	/**
	 * Deletes every per-account row for the account: bookmarks, saved positions, list follow
	 * flags, list links, retweet and favorite marks, timeline entries, and messages in both
	 * directions. Tweets, users, lists, followers, hashtags and mentions stay, and cleanTweets can
	 * later drop tweets no longer in any timeline. No transaction is opened, so each delete
	 * commits on its own.
	 */
	public void cleanupAccountAssociatedData(long acccountId) {
		long start = System.currentTimeMillis();
		SQLiteDatabase mDb = mDbHelper.getWritableDatabase();
		mDb.delete(TABLE_BOOKMARKS, BookmarksColumns.ACCOUNT_ID + "=? ", toArg(acccountId));
		mDb.delete(TABLE_SAVED_POSITIONS, SavedPositionsColumns.ACCOUNT_ID + "=? ", toArg(acccountId));
		mDb.delete(TABLE_LIST_FOLLOW, ListFollowColumns.ACCOUNT_ID + "=? ", toArg(acccountId));
		
		mDb.delete(TABLE_LINK_LISTS, LinkListsColumns.ACCOUNT_ID + "=? ", toArg(acccountId));													
		
		mDb.delete(TABLE_RETWEETS, RetweetsColumns.ACCOUNT_ID + "=? ", toArg(acccountId));
		mDb.delete(TABLE_FAVORITES, FavoriteColumns.ACCOUNT_ID + "=? ", toArg(acccountId));
		mDb.delete(TABLE_TIMELINES, TimelineColumns.ACCOUNT_ID + "=? ", toArg(acccountId));
		// Messages are matched by recipient and then by sender, so messages in both directions are
		// removed.
		mDb.delete(TABLE_MESSAGES, MessageColumns.RECIPIENT_ID + "=? ", toArg(acccountId));		
		mDb.delete(TABLE_MESSAGES, MessageColumns.SENDER_ID + "=? ", toArg(acccountId));		
				
		long end = System.currentTimeMillis();
		Log.i(TAG, "account data clean time=" + (end - start));
	}
	
	/**
	 * Creates the schema for a new database file and upgrades older ones step by step.
	 * SQLiteOpenHelper runs onCreate or onUpgrade inside its own transaction the first time a
	 * database is requested.
	 */
	private static class OpenHelper extends SQLiteOpenHelper {

		OpenHelper(Context context) {
			// The null factory selects the default cursor implementation.
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Builds every table and index of the current version; the upgrade steps in update()
			// must end with the same schema.
			createTweetsTable(db);
			createUsersTable(db);
			createFollowersTable(db);
			createFavoritesTable(db);
			createRetweetsTable(db);
			createTimelinesTable(db);
			createMessagesTable(db);
			createListsTable(db);
			createLinkListsTable(db);
			createListFollowTable(db);
			createTimelinesTweetIdIndex(db);
			createTweetsRetweetedStatusIdIndex(db);
			createHashtagsTable(db);
			createMentionsTable(db);
			createSavedPositionsTable(db);
			createBookmarksTable(db);
		}
		
		private void createMessagesTable(SQLiteDatabase db) {
			// Message ids are the primary key, so the same message cannot be stored twice.
			String DATABASE_CREATE = "create table " + TABLE_MESSAGES + "(" + 
					MessageColumns._ID + " integer primary key, " + 
					MessageColumns.CREATED_AT + " integer, " + 
					MessageColumns.TEXT + " text, " +
					MessageColumns.SENDER_ID +" integer not null, " +
					MessageColumns.RECIPIENT_ID +" integer not null, " +
					MessageColumns.ENTITIES +" blob, " +					
					MessageColumns.READED + " integer " +
					");";
			db.execSQL(DATABASE_CREATE);
		}

		private void createTweetsTable(SQLiteDatabase db) {
			// Tweet ids are the primary key. user_id is not null, so a tweet without an author
			// cannot be inserted.
			String DATABASE_CREATE = "create table " + TABLE_TWEETS + "(" + TweetColumns._ID + " integer primary key, " + TweetColumns.CREATED_AT + " integer, " + TweetColumns.TEXT + " text, " + TweetColumns.SOURCE + " text, " + TweetColumns.USER_ID + " integer not null, " + TweetColumns.RETWEETED_STATUS_ID + " integer, " + TweetColumns.IN_REPLY_TO_STATUS_ID + " integer, " + TweetColumns.IN_REPLY_TO_USER_ID + " integer, " + TweetColumns.IN_REPLY_TO_SCREEN_NAME + " integer, " + TweetColumns.LAT + " text, " + TweetColumns.LON + " text, " + TweetColumns.TEXT_LOWER + " text, " + TweetColumns.RETWEET_COUNT + " integer, " + TweetColumns.ENTITIES + " blob, " + TweetColumns.PLACE_ID + " text, " + TweetColumns.PLACE_FULL_NAME + " text " + ");";

			db.execSQL(DATABASE_CREATE);
		}

		private void createUsersTable(SQLiteDatabase db) {
			// name and screen_name are not null, so an insert for a user missing either one fails.
			String DATABASE_CREATE = "create table " + TABLE_USERS + "(" +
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
						UserColumns.LISTED_COUNT+ " integer, " +
						UserColumns.VERIFIED + " integer, " +
						UserColumns.CREATED_AT + " integer, " +
						UserColumns.BANNER_URL + " text, " +
						UserColumns.URL_ENTITIES + " blob, " +
						UserColumns.DESCRIPTION_ENTITIES + " blob " +
						");";

			db.execSQL(DATABASE_CREATE);
		}

		private void createFollowersTable(SQLiteDatabase db) {
			// The pair has no unique constraint; only the check in createFollowing prevents
			// duplicates.
			String DATABASE_CREATE = "create table " + TABLE_FOLLOWERS + "(" + FollowersColumns._ID + " integer primary key, " + FollowersColumns.FOLLOWER_ID + " integer not null, " + FollowersColumns.FOLLOWING_ID + " integer " + ");";
			db.execSQL(DATABASE_CREATE);
		}
		
		private void createTimelinesTable(SQLiteDatabase db) {
			// gap defaults to 0, and the key columns are nullable; putToTimeline always writes all
			// of them.
			String DATABASE_CREATE = "create table " + TABLE_TIMELINES + "(" +
						TimelineColumns._ID + " integer primary key, " +
						TimelineColumns.TWEET_ID+ " integer not null, " +
						TimelineColumns.GAP + " integer not null default 0, " +
						TimelineColumns.ACCOUNT_ID + " integer, " +
						TimelineColumns.TIMELINE_TYPE + " integer, " +
						TimelineColumns.LIST_ID + " integer, " +
						TimelineColumns.USER_ID + " integer, " +
						TimelineColumns.SEARCH_ID + " integer " + ");";
			db.execSQL(DATABASE_CREATE);
		}

		private void createFavoritesTable(SQLiteDatabase db) {
			// No unique constraint; createOrUpdateTweet checks isFavorite before calling
			// createFavorite.
			String DATABASE_CREATE = "create table " + TABLE_FAVORITES + "(" + FavoriteColumns._ID + " integer primary key, " + FavoriteColumns.TWEET_ID + " integer not null, " + FavoriteColumns.ACCOUNT_ID + " integer " + ");";
			db.execSQL(DATABASE_CREATE);
		}
		
		private void createRetweetsTable(SQLiteDatabase db) {
			// The UNIQUE clause keeps at most one mark per tweet and account.
			String DATABASE_CREATE = "create table " + TABLE_RETWEETS + "(" 
					+ RetweetsColumns._ID + " integer primary key, " 
					+ RetweetsColumns.TWEET_ID + " integer not null, "							
					+ RetweetsColumns.ACCOUNT_ID + " integer, "
					
					+ "UNIQUE (" + RetweetsColumns.TWEET_ID + ", " + RetweetsColumns.ACCOUNT_ID + ")"
					+ ");";
			db.execSQL(DATABASE_CREATE);
		}
		
		private void createListsTable(SQLiteDatabase db) {
			// mode and both counts are not null, matching createList, which always sets them.
			String DATABASE_CREATE = "create table " + TABLE_LISTS + "(" +
					ListsColumns._ID + " integer primary key, " +
					ListsColumns.USER_ID + " integer not null, " +
					ListsColumns.NAME + " text, " +
					ListsColumns.SLUG + " text, " +
					ListsColumns.FULL_NAME + " text, " +
					ListsColumns.DESCRIPTION + " text, " +
					ListsColumns.URI + " text, " +
					ListsColumns.MODE + " integer not null, " +
					ListsColumns.MEMBER_COUNT + " integer not null, " +
					ListsColumns.SUBSCRIBER_COUNT + " integer not null " +
					
			");";
			
			db.execSQL(DATABASE_CREATE);	
		}		
		
		private void createLinkListsTable(SQLiteDatabase db) {

			// No unique constraint; putToLinkList checks existLinkList before inserting.
			String DATABASE_CREATE = "create table " + TABLE_LINK_LISTS + "(" +
					LinkListsColumns._ID + " integer primary key, " +
					LinkListsColumns.LIST_ID + " integer not null, " +
					LinkListsColumns.ACCOUNT_ID + " integer not null, " +
					LinkListsColumns.LIST_TYPE + " integer not null " +					
				");";			
			db.execSQL(DATABASE_CREATE);	
		}
		
		private void createListFollowTable(SQLiteDatabase db) {

			// No unique constraint either; createOrUpdateListFollow updates before it inserts.
			String DATABASE_CREATE = "create table " + TABLE_LIST_FOLLOW + "(" +
					ListFollowColumns._ID + " integer primary key, " +
					ListFollowColumns.LIST_ID + " integer not null, " +
					ListFollowColumns.ACCOUNT_ID + " integer not null, " +
					ListFollowColumns.FOLLOW + " integer not null " +					
				");";			
			db.execSQL(DATABASE_CREATE);	
			
		}
		
		private void createTimelinesTweetIdIndex(SQLiteDatabase db) {
			// Serves the joins from timelines to tweets and the tweet lookup in cleanTweets.
			String sql = "create index " + INDEX_TIMELINES_TWEET_ID + " on " + TABLE_TIMELINES + "(" + TimelineColumns.TWEET_ID + ");";			
			db.execSQL(sql);	
		}
		
		private void createTweetsRetweetedStatusIdIndex(SQLiteDatabase db) {
			// Serves the self-join in cleanTweets and the retweet joins in the tweet queries.
			String sql = "create index " + INDEX_TWEETS_RETWEETED_STATUS_ID + " on " + TABLE_TWEETS + "(" + TweetColumns.RETWEETED_STATUS_ID + ");";			
			db.execSQL(sql);	
		}
		
		// hashtags
		private void createHashtagsTable(SQLiteDatabase db) {
			String DATABASE_CREATE = "create table " + TABLE_HASHTAGS + "(" +
					HashtagColumns._ID + " integer primary key, " +
					HashtagColumns.HASHTAG + " text, " +					
					HashtagColumns.HASHTAG_LOWER + " text, " +					
					HashtagColumns.LAST_USED + " integer " +
					");";
			db.execSQL(DATABASE_CREATE);
			
			// Index on the lower-case key, which updateHashtag matches against.
			String sql = "create index " + INDEX_HASHTAGS_HASHTAG_LOWER + " on " + TABLE_HASHTAGS + "(" + HashtagColumns.HASHTAG_LOWER + ");";
			db.execSQL(sql);
		}
		
		// mentions
		private void createMentionsTable(SQLiteDatabase db) {
			String DATABASE_CREATE = "create table " + TABLE_MENTIONS + "(" +
					MentionColumns._ID + " integer primary key, " +
					MentionColumns.MENTION + " text, " +					
					MentionColumns.MENTION_LOWER + " text, " +					
					MentionColumns.LAST_USED + " integer " +
					");";
			db.execSQL(DATABASE_CREATE);
			
			String sql = "create index " + INDEX_MENTIONS_MENTION_LOWER + " on " + TABLE_MENTIONS + "(" + MentionColumns.MENTION_LOWER + ");";
			db.execSQL(sql);
		}
		
		private void createSavedPositionsTable(SQLiteDatabase db) {
			// No unique constraint on account and identifier; savePositions keeps one row per pair
			// by updating first.
			String DATABASE_CREATE = "create table " + TABLE_SAVED_POSITIONS + "(" +
					SavedPositionsColumns._ID + " integer primary key, " +
					SavedPositionsColumns.ACCOUNT_ID + " integer not null, " +
					SavedPositionsColumns.IDENTIFIER + " text, " +					
					SavedPositionsColumns.TOP_TWEET_ID + " text, " +					
					SavedPositionsColumns.TOP_TWEET_OFFSET + " integer, " +					
					SavedPositionsColumns.BOTTOM_TWEET_ID + " text, " +					
					SavedPositionsColumns.BOTTOM_TWEET_OFFSET + " integer " +					
					");";
			db.execSQL(DATABASE_CREATE);
		}
		
		private void createBookmarksTable(SQLiteDatabase db) {
			// Bookmark ids come from PinInfo and act as the primary key across all accounts.
			String DATABASE_CREATE = "create table " + TABLE_BOOKMARKS + "(" +
					BookmarksColumns._ID + " integer primary key, " +
					BookmarksColumns.ACCOUNT_ID + " integer not null, " +
					BookmarksColumns.TYPE + " integer not null, " +
					BookmarksColumns.NAME + " text, " +					
					BookmarksColumns.ICON + " text, " +					
					BookmarksColumns.DESCRIPTION + " text, " +	
					BookmarksColumns.TAGLINE + " text, " +	
					BookmarksColumns.USER_ID + " integer, " +	
					BookmarksColumns.LIST_ID + " integer " +					
					");";
			db.execSQL(DATABASE_CREATE);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Calls update(db, i) for each version from oldVersion up to newVersion - 1, so each
			// call moves the schema one version forward. Example: going from 24 to 27 runs steps
			// 24, 25 and 26, which add the retweets table, the readed column and the two place
			// columns. Steps below 13 have no branch and do nothing.
			Log.w(TAG, "Upgrading database from version " + oldVersion + " to " + newVersion);
			try {
				for (int i = oldVersion; i < newVersion; i++) {
					update(db, i);
				}
			} catch (SQLiteException ex) {
				// Any SQLite failure during the steps drops all tables and rebuilds an empty
				// schema. Cached data is lost, but the database matches the current version.
				recreateAll(db);
				Helper.reportError(ex, null);
				ex.printStackTrace();
			}
		}
		
		/**
		 * Holds one branch per source version. A new DATABASE_VERSION needs a branch here for the
		 * version it replaces, producing what the create methods now build.
		 */
		private void update(SQLiteDatabase db, int oldVersion) {			
			if (oldVersion == 13) {
				db.execSQL("ALTER TABLE " + TABLE_USERS + " ADD " + UserColumns.VERIFIED + " integer");
			}
			if (oldVersion == 14) {
				db.execSQL("ALTER TABLE " + TABLE_USERS + " ADD " + UserColumns.CREATED_AT + " integer");
			}
			
			if (oldVersion == 15) {
				createHashtagsTable(db);
			}
			
			if (oldVersion == 16) {
				createMentionsTable(db);
			}
			
			if (oldVersion == 17) {
				createSavedPositionsTable(db);				
			}
			
			if (oldVersion == 18) {
				db.execSQL("ALTER TABLE " + TABLE_TWEETS + " ADD " + TweetColumns.RETWEET_COUNT + " integer");								
			}
			
			if (oldVersion == 19) {
				db.execSQL("ALTER TABLE " + TABLE_TWEETS + " ADD " + TweetColumns.ENTITIES + " blob");								
			}
			
			if (oldVersion == 20) {
				db.execSQL("ALTER TABLE " + TABLE_MESSAGES + " ADD " + MessageColumns.ENTITIES + " blob");								
			}
			
			if (oldVersion == 21) {
				db.execSQL("ALTER TABLE " + TABLE_USERS + " ADD " + UserColumns.BANNER_URL + " text");								
			}
			if (oldVersion == 22) {
				db.execSQL("ALTER TABLE " + TABLE_USERS + " ADD " + UserColumns.URL_ENTITIES + " blob");
				db.execSQL("ALTER TABLE " + TABLE_USERS + " ADD " + UserColumns.DESCRIPTION_ENTITIES + " blob");
			}
			if (oldVersion == 23) {
				createBookmarksTable(db);								
			}
			if (oldVersion == 24) {
				createRetweetsTable(db);				
			}
			if (oldVersion == 25) {
				// Existing messages get NULL in readed, which the readers treat as read and the
				// unread count skips.
				db.execSQL("ALTER TABLE " + TABLE_MESSAGES + " ADD " + MessageColumns.READED + " integer");
			}
			if (oldVersion == 26) {
				db.execSQL("ALTER TABLE " + TABLE_TWEETS + " ADD " + TweetColumns.PLACE_ID + " text");								
				db.execSQL("ALTER TABLE " + TABLE_TWEETS + " ADD " + TweetColumns.PLACE_FULL_NAME + " text");								
			}
		}
		
		/**
		 * Drops every table and index by name, skipping any that do not exist, and then runs
		 * onCreate. IF EXISTS lets each index drop pass even when dropping its table has already
		 * removed it.
		 */
		private void recreateAll(SQLiteDatabase db) {
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_TWEETS);
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_USERS);
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_FOLLOWERS);
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_FAVORITES);
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_RETWEETS);
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_TIMELINES);
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_MESSAGES);
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_LISTS);
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_LINK_LISTS);
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_LIST_FOLLOW);
			db.execSQL("DROP INDEX IF EXISTS " + INDEX_TIMELINES_TWEET_ID);			
			db.execSQL("DROP INDEX IF EXISTS " + INDEX_TWEETS_RETWEETED_STATUS_ID);			
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_HASHTAGS);
			db.execSQL("DROP INDEX IF EXISTS " + INDEX_HASHTAGS_HASHTAG_LOWER);
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_MENTIONS);
			db.execSQL("DROP INDEX IF EXISTS " + INDEX_MENTIONS_MENTION_LOWER);
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_SAVED_POSITIONS);
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_BOOKMARKS);			
			
			onCreate(db);
		}

	}
}
