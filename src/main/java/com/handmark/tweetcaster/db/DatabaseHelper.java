/*
 * A static facade over the app's SQLite store. Each public method gets the shared database and
 * hands it to one table helper: tweets and timelines, users and followings, messages, lists,
 * autocomplete hashtags and mentions, scroll positions, bookmarks, recent searches, content sites,
 * media info and drafts. Each delegating call catches Throwable, reports it to Crashlytics and
 * prints the stack trace. After a failure a write quietly does nothing, and a read returns a
 * fallback such as null, 0, false, an empty list or a fresh PositionsData. Callers therefore
 * cannot tell a failed query from an empty result, and the one open helper is the only shared
 * state.
 */
package com.handmark.tweetcaster.db;

import android.database.sqlite.SQLiteDatabase;

import com.crashlytics.android.Crashlytics;
import com.handmark.tweetcaster.ComposeAttachment;
import com.handmark.tweetcaster.ComposeDraft;
import com.handmark.tweetcaster.TweetCasterApplication;
import com.handmark.tweetcaster.media.MediaHelper;
import com.handmark.tweetcaster.sessions.TwitMessagesThread;
import com.handmark.tweetcaster.twitapi.TwitList;
import com.handmark.tweetcaster.twitapi.TwitMessage;
import com.handmark.tweetcaster.twitapi.TwitStatus;
import com.handmark.tweetcaster.twitapi.TwitUser;
import com.handmark.tweetcaster.utils.PositionsData;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds no instance state; every member is static, so callers use it without creating an object.
 */
public class DatabaseHelper {
	/**
	 * Built once, when this class is first loaded, from TweetCasterApplication.getApplication(). The
	 * application object must therefore exist before any method here is first called. Every method
	 * below shares this one helper.
	 */
	private static final DatabaseOpenHelper databaseOpenHelper = new DatabaseOpenHelper(TweetCasterApplication.getApplication());
	
	/**
	 * Called anew at each use rather than kept in a field. Because every caller invokes it inside
	 * its try block, a failure while opening the database is caught and logged like any query
	 * failure.
	 */
	private static SQLiteDatabase getDatabase() {
		return databaseOpenHelper.getWritableDatabase();
	}

	// Tweets 
	public static void putTweet(long accId, TwitStatus tweet) {
		try {
			TweetsTableHelper.putTweet(getDatabase(), accId, tweet);
		} catch (Throwable e) {
			// Non-fatal handling used throughout: the error goes to Crashlytics, and the trace
			// goes to standard error. The write is then dropped without telling the caller.
			Crashlytics.logException(e);e.printStackTrace();
		}
	}
	
	public static void putTweets(long accId, ArrayList<TwitStatus> tweets) {
		try {
			TweetsTableHelper.putTweets(getDatabase(), accId, tweets);
		} catch (Throwable e) {
			Crashlytics.logException(e);e.printStackTrace();
		}
	}
	
	public static void setTweetFavorited(long accId, long tweetId, boolean favorited){
		try {
			// The trailing false is a fixed argument to the helper, and no public method here lets
			// a caller pass anything else for it.
			TweetsTableHelper.setFavorited(getDatabase(), accId, tweetId, favorited, false);
		} catch (Throwable e) {
			Crashlytics.logException(e);e.printStackTrace();
		}
	}
	
	public static void setTweetRetweeted(long accId, long tweetId, boolean retweeted){
		try {
			TweetsTableHelper.setRetweeted(getDatabase(), accId, tweetId, retweeted);
		} catch (Throwable e) {
			Crashlytics.logException(e);e.printStackTrace();
		}
	}
	
	/**
	 * Yields null both when the helper finds nothing and when the lookup throws.
	 */
	public static TwitStatus fetchTweet(long accId, long tweetId) {
		try {
			return TweetsTableHelper.fetchTweet(getDatabase(), accId, tweetId);
		} catch (Throwable e) {
			Crashlytics.logException(e);e.printStackTrace();
		}
		
		return null;
	}
	
	public static List<TwitStatus> fetchTweets(long accId, List<Long> tweetsIds) {
		try {
			return TweetsTableHelper.fetchTweets(getDatabase(), accId, tweetsIds);
		} catch (Throwable e) {
			Crashlytics.logException(e);e.printStackTrace();
		}
		
		// On failure the caller gets an empty list, never null, so it can iterate without a check.
		return new ArrayList<TwitStatus>(0);
	}
	
	/**
	 * Takes no account id, so from here it cannot be limited to one account.
	 */
	public static void cleanTweets(){
		try {
			TweetsTableHelper.cleanTweets(getDatabase());
		} catch (Throwable e) {
			Crashlytics.logException(e);e.printStackTrace();
		}
	}
	
	// Timeline
	
	public static void addTweetsToTimeline(ArrayList<TwitStatus> tweets, boolean withGap, long accId, int type, long ownerId) {
		try {
			// Reorders the arguments: the wrapper takes tweets first and accId third, but the
			// helper expects accId, type, ownerId, tweets, withGap. Any signature change must keep
			// this mapping.
			TweetsTableHelper.addTweetsToTimeline(getDatabase(), accId, type, ownerId, tweets, withGap);
		} catch (Throwable e) {
			Crashlytics.logException(e);e.printStackTrace();
		}
	}
	
	public static void addTweetToTimelineFromStreaming(TwitStatus tweet, long accId, int type, long ownerId) {
		try {
			// Same reordering as addTweetsToTimeline, with a single tweet in place of a list and
			// no gap flag.
			TweetsTableHelper.addTweetToTimelineFromStreaming(getDatabase(), accId, type, ownerId, tweet);
		} catch (Throwable e) {
			Crashlytics.logException(e);e.printStackTrace();
		}
	}
	
	public static ArrayList<TwitStatus> fetchTimeline(long accId, int type, long ownerId) {
		try {
			return TweetsTableHelper.fetchTimeline(getDatabase(), accId, type, ownerId);
		} catch (Throwable e) {
			Crashlytics.logException(e);e.printStackTrace();
		}
		
		// A failed read gives an empty timeline, which looks exactly like a timeline that was
		// never loaded.
		return new ArrayList<TwitStatus>();
	}
	
	/**
	 * Timeline operations from here on are keyed by type and ownerId only, with no account id.
	 */
	public static void cleanTimeline(int type, long ownerId) {
		try {
			TweetsTableHelper.cleanTimeline(getDatabase(), type, ownerId);
		} catch (Throwable e) {
			Crashlytics.logException(e);e.printStackTrace();
		}
	}
	
	public static long getOldestTweetIdInTimeline(int type, long ownerId) {
		try {
			return TweetsTableHelper.getOldestTweetIdInTimeline(getDatabase(), type, ownerId);
		} catch (Throwable e) {
			Crashlytics.logException(e);e.printStackTrace();
		}
		
		// A failure returns 0, which a caller cannot tell apart from a 0 returned by the helper
		// itself.
		return 0;
	}
	
	public static long getLatestTweetIdInTimeline(int type, long ownerId) {
		try {
			return TweetsTableHelper.getLatestTweetIdInTimeline(getDatabase(), type, ownerId);
		} catch (Throwable e) {
			Crashlytics.logException(e);e.printStackTrace();
		}
		
		// Same fallback as the oldest-id query: 0 on any error.
		return 0;
	}
	
	public static long getPrevTweetIdInTimeline(int type, long ownerId, long tweetId) {
		try {
			return TweetsTableHelper.getPrevTweetIdInTimeline(getDatabase(), type, ownerId, tweetId);
		} catch (Throwable e) {
			Crashlytics.logException(e);e.printStackTrace();
		}
		
		// Passes tweetId as the reference point and returns whatever the helper finds before it,
		// or 0 if the call throws.
		return 0;
	}
	
	public static void removeTweetFromTimeline(int type, long ownerId, long tweetId, boolean isGap) {
		try {
			// isGap is forwarded unchanged, so the helper decides how a gap row is removed.
			TweetsTableHelper.removeTweetFromTimeline(getDatabase(), type, ownerId, tweetId, isGap);
		} catch (Throwable e) {
			Crashlytics.logException(e);e.printStackTrace();
		}
	}
	
	public static void removeTweetsFromTimelineByUser(int type, long ownerId, long userId) {
		try {
			TweetsTableHelper.removeTweetsFromTimelineByUser(getDatabase(), type, ownerId, userId);
		} catch (Throwable e) {
			Crashlytics.logException(e);e.printStackTrace();
		}
	}
	
	public static void reduceTimelinesSizes() {
		try {
			TweetsTableHelper.reduceTimelinesSizes(getDatabase());
		} catch (Throwable e) {
			Crashlytics.logException(e);e.printStackTrace();
		}
	}
	
	// Users
	
	public static void putUsers(long accId, ArrayList<TwitUser> users) {
		// A null list is not guarded, so iterating it throws straight to the caller. Each user is
		// written in its own putUser call, so one failing user is logged there and the loop goes
		// on to the next.
		for(TwitUser user : users) {
			putUser(accId, user);
		}
	}

	public static void putUser(long accId, TwitUser user) {
		// Null users, and users whose id is 0, are skipped without any log, so they never reach
		// the users table.
		if(user == null) return;
		if(user.id == 0) return;
		
		try {
			UsersTableHelper.putUser(getDatabase(), accId, user);
		} catch (Throwable e) {
			Crashlytics.logException(e);e.printStackTrace();
		}
	}
	
	public static TwitUser fetchUser(long accId, String screenName) {
		try {
			// Lookup by screen name; the overload below looks up by numeric id. Both return null
			// on failure.
			return UsersTableHelper.fetchUser(getDatabase(), accId, screenName);
		} catch (Throwable e) {
			Crashlytics.logException(e);e.printStackTrace();
		}
		
		return null;
	}
	
	public static TwitUser fetchUser(long accId, long userId) {
		try {
			return UsersTableHelper.fetchUser(getDatabase(), accId, userId);
		} catch (Throwable e) {
			Crashlytics.logException(e);e.printStackTrace();
		}
		
		return null;
	}
	
	public static boolean isFollowingUser(long accId, long userId) {
		try {
			return UsersTableHelper.isFollowing(getDatabase(), accId, userId);
		} catch (Throwable e) {
			Crashlytics.logException(e);e.printStackTrace();
		}
		
		// An error gives false, the same answer as "not following", so a caller may show a wrong
		// follow state rather than an error.
		return false;
	}
	
	public static void updateFollowings(long accId, ArrayList<Long> ids) {
		try {
			// Forwards the whole id list in one helper call, under the name putFollowings.
			UsersTableHelper.putFollowings(getDatabase(), accId, ids);
		} catch (Throwable e) {
			Crashlytics.logException(e);e.printStackTrace();
		}
	}
	
	public static List<TwitUser> fetchUsersByScreenNames(long accId, ArrayList<String> screenNames, boolean emptyMissed) {
		try {
			// emptyMissed is passed through unchanged. This variant is typed as List, while the
			// by-ids variant below returns ArrayList.
			return UsersTableHelper.fetchUsersByScreenNames(getDatabase(), accId, screenNames, emptyMissed);
		} catch (Throwable e) {
			Crashlytics.logException(e);e.printStackTrace();
		}
		
		return new ArrayList<TwitUser>();
	}
	
	public static ArrayList<TwitUser> fetchUsersByIds(long accId, ArrayList<Long> ids, boolean emptyMissed) {
		try {
			return UsersTableHelper.fetchUsersByIds(getDatabase(), accId, ids, emptyMissed);
		} catch (Throwable e) {
			Crashlytics.logException(e);e.printStackTrace();
		}
		
		return new ArrayList<TwitUser>();
	}
	
	// Messages
	
	public static void putMessages(long accId, ArrayList<TwitMessage> messages) {
		try {
			MessagesTableHelper.putMessages(getDatabase(), accId, messages);
		} catch (Throwable e) {
			Crashlytics.logException(e);e.printStackTrace();
		}
	}
	
	public static void putMessage(long accId, TwitMessage message) {
		try {
			MessagesTableHelper.putMessage(getDatabase(), accId, message);
		} catch (Throwable e) {
			Crashlytics.logException(e);e.printStackTrace();
		}
	}
	
	public static void putMessageFromStreaming(TwitMessage message) {
		try {
			// Unlike putMessage, this takes no account id; whatever the helper needs comes from
			// the message itself.
			MessagesTableHelper.putMessageFromStreaming(getDatabase(), message);
		} catch (Throwable e) {
			Crashlytics.logException(e);e.printStackTrace();
		}
	}
	
	public static ArrayList<TwitMessagesThread> fetchMessagesThreads(long accId){
		try {
			return MessagesTableHelper.fetchMessagesThreads(getDatabase(), accId);
		} catch (Throwable e) {
			Crashlytics.logException(e);e.printStackTrace();
		}
		
		return new ArrayList<TwitMessagesThread>();
	}
	
	public static ArrayList<TwitMessage> fetchOutboxMessages(long accId){
		try {
			return MessagesTableHelper.fetchOutboxMessages(getDatabase(), accId);
		} catch (Throwable e) {
			Crashlytics.logException(e);e.printStackTrace();
		}
		
		return new ArrayList<TwitMessage>();
	}
	
	public static TwitMessage fetchLatestInboxMessage(long accId){
		try {
			return MessagesTableHelper.fetchLatestInboxMessage(getDatabase(), accId);
		} catch (Throwable e) {
			Crashlytics.logException(e);e.printStackTrace();
		}
		
		// Null here means either no inbox message or a failed query.
		return null;
	}
	
	public static ArrayList<TwitMessage> fetchAllMessages(long accId) {
		try {
			return MessagesTableHelper.fetchAllMessages(getDatabase(), accId);
		} catch (Throwable e) {
			Crashlytics.logException(e);e.printStackTrace();
		}
		
		return new ArrayList<TwitMessage>();
	}
	
	public static ArrayList<TwitMessage> fetchMessagesThread(long accId, long userid){
		try {
			return MessagesTableHelper.fetchMessagesThread(getDatabase(), accId, userid);
		} catch (Throwable e) {
			Crashlytics.logException(e);e.printStackTrace();
		}
		
		return new ArrayList<TwitMessage>();
	}
	
	public static long getLatestOutboxMessageId(long accid) {
		try {
			return MessagesTableHelper.getLatestOutboxMessageId(getDatabase(), accid);
		} catch (Throwable e) {
			Crashlytics.logException(e);e.printStackTrace();
		}
		
		// 0 on failure, as for every id lookup in this class.
		return 0;
	}
	
	public static long getLatestInboxMessageId(long accid) {
		try {
			return MessagesTableHelper.getLatestInboxMessageId(getDatabase(), accid);
		} catch (Throwable e) {
			Crashlytics.logException(e);e.printStackTrace();
		}
		
		return 0;
	}
	
	public static void deleteMessage(long id){
		try {
			// Deletes by message id alone, with no account id.
			MessagesTableHelper.deleteMessage(getDatabase(), id);
		} catch (Throwable e) {
			Crashlytics.logException(e);e.printStackTrace();
		}
	}
	
	public static int getUnreadedMessagesCount(long accid) {
		try {
			return MessagesTableHelper.getUnreadedMessagesCount(getDatabase(), accid);
		} catch (Throwable e) {
			Crashlytics.logException(e);e.printStackTrace();
		}
		
		// Reports 0 unread on failure, so a failing database shows no unread messages rather than
		// an error.
		return 0;
	}
	
	public static void markMessagesAsRead(long accountId, long threadId) {
		try {
			// The thread is identified by threadId inside the given account.
			MessagesTableHelper.markMessagesAsRead(getDatabase(), accountId, threadId);
		} catch (Throwable e) {
			Crashlytics.logException(e);e.printStackTrace();
		}
	}
	
	public static List<TwitMessage> fetchMessages(List<Long> messagesIds) {
		try {
			// Takes message ids only, with no account id.
			return MessagesTableHelper.fetchMessages(getDatabase(), messagesIds);
		} catch (Throwable e) {
			Crashlytics.logException(e);e.printStackTrace();
		}
		
		// Unlike the other list fetches, this returns null on failure, so callers must check for
		// null before iterating.
		return null;
	}
	
	// Lists
	
	public static void putList(TwitList list, long accId){
		try {
			// The wrapper takes list, accId, while the helper is called with accId first.
			ListsTableHelper.putList(getDatabase(), accId, list);
		} catch (Throwable e) {
			Crashlytics.logException(e);e.printStackTrace();
		}
	}
	
	public static TwitList fetchList(long accId, long listId) {
		try {
			return ListsTableHelper.fetchList(getDatabase(), accId, listId);
		} catch (Throwable e) {
			Crashlytics.logException(e);e.printStackTrace();
		}
		
		return null;
	}
	
	public static void deleteList(TwitList list) {
		try {
			ListsTableHelper.deleteList(getDatabase(), list);
		} catch (Throwable e) {
			Crashlytics.logException(e);e.printStackTrace();
		}
	}
	
	/**
	 * Here type is a long, unlike the int type used by the tweet timelines.
	 */
	public static void addListsToListOfLists(long accId, long type, long userId, ArrayList<TwitList> lists) {
		try {
			ListsTableHelper.addListsToListOfLists(getDatabase(), accId, type, userId, lists);
		} catch (Throwable e) {
			Crashlytics.logException(e);e.printStackTrace();
		}
	}
	
	public static void cleanListOfLists(long type, long userId) {
		try {
			ListsTableHelper.cleanListOfLists(getDatabase(), type, userId);
		} catch (Throwable e) {
			Crashlytics.logException(e);e.printStackTrace();
		}
	}
	
	public static void deleteListFromListOfLists(long type, long userId, TwitList list) {
		try {
			// list.id is read inside the try, so a null list is caught and logged rather than
			// thrown to the caller.
			ListsTableHelper.deleteListFromListOfLists(getDatabase(), type, userId, list.id);
		} catch (Throwable e) {
			Crashlytics.logException(e);e.printStackTrace();
		}
	}
	
	public static ArrayList<TwitList> fetchListOfLists(long accId, long type, long userId) {
		try {
			// Passes userId before type, unlike this method's own parameter order and unlike the
			// other list-of-lists calls. Both are longs, so a swap would still compile, and the
			// order must match the helper's signature.
			return ListsTableHelper.fetchListOfLists(getDatabase(), accId, userId, type);
		} catch (Throwable e) {
			Crashlytics.logException(e);e.printStackTrace();
		}
		
		return new ArrayList<TwitList>();
	}
	
	// Autocomlete Hashtags
	
	public static void addAutocompliteHashtag(String hashtag){
		try {
			// Hashtags and mentions are stored without any account id, so all accounts share them.
			HashtagsTableHelper.add(getDatabase(), hashtag);
		} catch (Throwable e) {
			Crashlytics.logException(e);e.printStackTrace();
		}
	}
	
	public static ArrayList<String> getAutocompliteHashtags(){
		try {
			return HashtagsTableHelper.get(getDatabase());
		} catch (Throwable e) {
			Crashlytics.logException(e);e.printStackTrace();
		}
		
		return new ArrayList<String>();
	}

	// Autocomlete Mentions
	
	public static void addAutocompliteMention(String mention) {
		try {
			// Same global, account-free storage as the hashtags above.
			MentionsTableHelper.add(getDatabase(), mention);
		} catch (Throwable e) {
			Crashlytics.logException(e);e.printStackTrace();
		}
	}
	
	public static ArrayList<String> getAutocompliteMentions(){
		try {
			return MentionsTableHelper.get(getDatabase());
		} catch (Throwable e) {
			Crashlytics.logException(e);e.printStackTrace();
		}
		
		return new ArrayList<String>();
	}
	
	// Positions
	
	public static void savePositions(long accId, String identifier, PositionsData positions) {
		try {
			// Upsert in two steps: try an update first, and insert only when update reports 0. For
			// example, the first save for (acc, "home") gets 0 from update and creates a row; a
			// second save updates that row and skips the insert. If update throws, create is
			// skipped too.
			long found = PositionsTableHelper.update(getDatabase(), accId, identifier, positions);
			// Calls getDatabase() again rather than reusing a handle from the line above.
			if(0 == found) PositionsTableHelper.create(getDatabase(), accId, identifier, positions);
		} catch (Throwable e) {
			Crashlytics.logException(e);e.printStackTrace();
		}
	}
	
	public static PositionsData getPositions(long accId, String identifier) {
		try {
			return PositionsTableHelper.get(getDatabase(), accId, identifier);
		} catch (Throwable e) {
			Crashlytics.logException(e);e.printStackTrace();
		}
		
		// Returns a fresh PositionsData instead of null, so callers can read it without a null
		// check.
		return new PositionsData();
	}
	
	// Bookmarks
	
	public static long createBookmark(Bookmark bookmark, long accountId){
		try {
			// The wrapper takes bookmark, accountId, but the helper gets accountId first. Whatever
			// the helper returns is passed back, or 0 if it throws.
			return BookmarksTableHelper.create(getDatabase(), accountId, bookmark);
		} catch (Throwable e) {
			Crashlytics.logException(e);e.printStackTrace();
		}
		
		return 0;
	}
	
	public static ArrayList<Bookmark> fetchBookmarks(long accid) {
		try {
			return BookmarksTableHelper.fetch(getDatabase(), accid);
		} catch (Throwable e) {
			Crashlytics.logException(e);e.printStackTrace();
		}
		
		return new ArrayList<Bookmark>();
	}
	
	public static void deleteBookmark(long id) {
		try {
			BookmarksTableHelper.delete(getDatabase(), id);
		} catch (Throwable e) {
			Crashlytics.logException(e);e.printStackTrace();
		}
	}
	
	public static void removeUserFromBookmarks(long userId, long accid) {
		try {
			// The four remove methods below all take the item key first and the account id second,
			// and pass them in that order.
			BookmarksTableHelper.deleteUser(getDatabase(), userId, accid);
		} catch (Throwable e) {
			Crashlytics.logException(e);e.printStackTrace();
		}
	}
	
	public static void removeSearchFromBookmarks(String search, long accid) {
		try {
			BookmarksTableHelper.deleteSearch(getDatabase(), search, accid);
		} catch (Throwable e) {
			Crashlytics.logException(e);e.printStackTrace();
		}
	}
	
	public static void removeListFromBookmarks(long listId, long accid) {
		try {
			BookmarksTableHelper.deleteList(getDatabase(), listId, accid);
		} catch (Throwable e) {
			Crashlytics.logException(e);e.printStackTrace();
		}
	}
	
	public static void removePlaceFromBookmarks(long placeId, long accid) {
		try {
			BookmarksTableHelper.deletePlace(getDatabase(), placeId, accid);
		} catch (Throwable e) {
			Crashlytics.logException(e);e.printStackTrace();
		}
	}
	
	public static boolean containsUserInBookmarks(long userId, long accid) {
		try {
			return BookmarksTableHelper.containsUser(getDatabase(), userId, accid);
		} catch (Throwable e) {
			Crashlytics.logException(e);e.printStackTrace();
		}
		
		// false on failure, the same as "not bookmarked".
		return false;
	}
	
	public static boolean containsSearchInBookmarks(String search, long accid) {
		try {
			return BookmarksTableHelper.containsSearch(getDatabase(), search, accid);
		} catch (Throwable e) {
			Crashlytics.logException(e);e.printStackTrace();
		}
		
		return false;
	}
	
	public static boolean containsListInBookmarks(long listId, long accid) {
		try {
			return BookmarksTableHelper.containsList(getDatabase(), listId, accid);
		} catch (Throwable e) {
			Crashlytics.logException(e);e.printStackTrace();
		}
		
		return false;
	}
	
	public static boolean containsPlaceInBookmarks(long placeId, long accid) {
		try {
			return BookmarksTableHelper.containsPlace(getDatabase(), placeId, accid);
		} catch (Throwable e) {
			Crashlytics.logException(e);e.printStackTrace();
		}
		
		return false;
	}
	
	// Recents
	
	public static ArrayList<String> getRecentSearches(long accid) {
		try {
			return RecentSearchesTableHelper.get(getDatabase(), accid);
		} catch (Throwable e) {
			Crashlytics.logException(e);e.printStackTrace();
		}
		
		// An empty list on failure, the same as an account with no recent searches.
		return new ArrayList<String>();
	}
	
	public static void createRecentSearch(long accid, String search) {
		try {
			RecentSearchesTableHelper.add(getDatabase(), accid, search);
		} catch (Throwable e) {
			Crashlytics.logException(e);e.printStackTrace();
		}
	}
	
	public static void deleteSearchFromRecents(long accid, String search) {
		try {
			RecentSearchesTableHelper.delete(getDatabase(), accid, search);
		} catch (Throwable e) {
			Crashlytics.logException(e);e.printStackTrace();
		}
	}
	
	public static void clearRecentSearches(long accid) {
		try {
			// The same helper call as the first step of cleanupAccountAssociatedData.
			RecentSearchesTableHelper.cleanAccountData(getDatabase(), accid);
		} catch (Throwable e) {
			Crashlytics.logException(e);e.printStackTrace();
		}
	}
	
	// Others
	
	public static void cleanupAccountAssociatedData(long accountId) {
		// Runs six deletes in a row inside one try. If one throws, the tables after it keep their
		// data, and the deletes already run are not undone. Users, hashtags, mentions, sites,
		// media info and drafts are not cleaned here.
		try {
			RecentSearchesTableHelper.cleanAccountData(getDatabase(), accountId);
			BookmarksTableHelper.cleanAccountData(getDatabase(), accountId);
			PositionsTableHelper.cleanAccountData(getDatabase(), accountId);
			ListsTableHelper.cleanAccountData(getDatabase(), accountId);
			MessagesTableHelper.cleanAccountData(getDatabase(), accountId);
			TweetsTableHelper.cleanAccountData(getDatabase(), accountId);
		} catch (Throwable e) {
			Crashlytics.logException(e);e.printStackTrace();
		}
	}
	
	
	public static MediaHelper.ContentSite getContentSite(String domain) {
		try {
			// Keyed by domain string. null covers both "not stored" and a failed query.
			return SitesTableHelper.fetch(getDatabase(), domain);
		} catch (Throwable e) {
			Crashlytics.logException(e);e.printStackTrace();
		}
		
		return null;
	}
	
	public static void createContentSite(MediaHelper.ContentSite site) {
		try {
			// No return value, so a caller cannot tell whether the row was written.
			SitesTableHelper.create(getDatabase(), site);
		} catch (Throwable e) {
			Crashlytics.logException(e);e.printStackTrace();
		}
	}
	
	public static MediaHelper.MediaInfo getMediaInfo(String url) {
		try {
			// Keyed by url. It returns null on failure, the same as for an uncached url.
			return MediaInfousTableHelper.fetch(getDatabase(), url);
		} catch (Throwable e) {
			Crashlytics.logException(e);e.printStackTrace();
		}
		
		return null;
	}
	
	public static void putMediaInfo(MediaHelper.MediaInfo mInfo, String url) {
		try {
			// Takes the info first and the url second, matching the helper's order.
			MediaInfousTableHelper.put(getDatabase(), mInfo, url);
		} catch (Throwable e) {
			Crashlytics.logException(e);e.printStackTrace();
		}
	}
	
	// Drafts Table
	
	
	public static ArrayList<ComposeDraft> fetchDrafts() {
		try {
			// Drafts are fetched without an account id, so all drafts are returned together.
			return DraftsTableHelper.fetch(getDatabase());
		} catch (Throwable e) {
			Crashlytics.logException(e);e.printStackTrace();
		}
		
		return new ArrayList<ComposeDraft>();
	}
	
	public static ArrayList<ComposeDraft> fetchDraftsSheduledByNetwork() {
		try {
			// Same fallback as fetchDrafts: an empty list on any error.
			return DraftsTableHelper.fetchSheduledByNetwork(getDatabase());
		} catch (Throwable e) {
			Crashlytics.logException(e);e.printStackTrace();
		}
		
		return new ArrayList<ComposeDraft>();
	}
	
	public static ComposeDraft fetchDraft(long id) {
		try {
			// Looks up one draft by id, returning null if none is found or the query fails.
			return DraftsTableHelper.fetch(getDatabase(), id);
		} catch (Throwable e) {
			Crashlytics.logException(e);e.printStackTrace();
		}
		
		return null;
	}
	
	public static void deleteDraft(long id) {
		try {
			DraftsTableHelper.delete(getDatabase(), id);
		} catch (Throwable e) {
			Crashlytics.logException(e);e.printStackTrace();
		}
	}
	
	public static long addDraft(ComposeDraft draft) {
		try {
			// Returns whatever the helper returns, or 0 if the insert throws.
			return DraftsTableHelper.create(getDatabase(), draft);
		} catch (Throwable e) {
			Crashlytics.logException(e);e.printStackTrace();
		}
		
		return 0;
	}
	
	public static long updateDraftAttachments(long draftId, ArrayList<ComposeAttachment> attachments) {
		try {
			// Passes the whole attachment list to the helper for the given draft, and returns its
			// long result or 0 on failure.
			return DraftsTableHelper.updateDraftAttachments(getDatabase(), draftId, attachments);
		} catch (Throwable e) {
			Crashlytics.logException(e);e.printStackTrace();
		}
		
		return 0;
	}
	
}
