/*
 * An ITweetStorage kept in memory that holds only one list of statuses, shared by every account,
 * timeline, list, user and search. The tweet methods read and append that list, ignoring their id
 * and type arguments. The message, list, user, follow, favorite and gap methods do nothing, and
 * they return 0, false or null where a value is needed. Nothing is persisted, so the data lasts
 * only as long as the instance.
 */
package com.handmark.tweetcaster.db;

import com.handmark.twitapi.TwitList;
import com.handmark.twitapi.TwitMessage;
import com.handmark.twitapi.TwitStatus;
import com.handmark.twitapi.TwitUser;

import java.util.ArrayList;

public class MemoryTweetStorage implements ITweetStorage {

	/**
	 * Grows only through createOrUpdateTweets and is never cleared here; every timeline query sees
	 * the same contents.
	 */
	private ArrayList<TwitStatus> favorites = new ArrayList<TwitStatus>();
	@Override
	public void createOrUpdateMessages(ArrayList<TwitMessage> data,
			long account_id) {

	}

	@Override
	public long getOldestMessage(long account_id, boolean is_sent) {
		return 0;
	}

	@Override
	public long getLatestMessage(long account_id, boolean is_sent) {
		return 0;
	}

	@Override
	public ArrayList<TwitMessage> fetchMessageList(long account_id,
			boolean is_sent) {
		// Null, not an empty list, so callers must check before iterating.
		return null;
	}

	@Override
	public void deleteTimeline(long account_id, TimelineType timeline_type) {

	}

	@Override
	public void deleteTweetFromTimeline(long twitId, long account_id,
			TimelineType timeline_type, long list_id, long user_id,
			long search_id) {

	}

	@Override
	public void removeUserFromTimeline(long user_id, long account_id,
			TimelineType timeline_type, long list_id,
			long timeline_user_id, long search_id) {

	}

	@Override
	public void deleteLists(long user_id, long listsType) {

	}

	@Override
	public void createOrUpdateLists(ArrayList<TwitList> lists, long user_id, long listsType, long account_id) {

	}

	@Override
	public ArrayList<TwitList> fetchListsList(long user_id, long listsType, long account_id) {
		return null;
	}

	@Override
	public void createFollowers(long account_id, ArrayList<Long> ids) {

	}

	@Override
	public void createFollowing(long account_id, ArrayList<Long> ids) {

	}

	/**
	 * Always false, whatever the ids.
	 */
	@Override
	public boolean isFollowing(long follower_id, long following_id) {
		return false;
	}

	@Override
	public ArrayList<TwitStatus> fetchTweetList(long account_id,
			TimelineType timeline_type, long list_id,
			long user_id, long search_id) {
		// Returns the live list itself, so changes made by a caller alter what later reads and the
		// oldest and latest lookups see.
		return favorites;
	}

	@Override
	public void createOrUpdateTweets(ArrayList<TwitStatus> result_data,
			boolean with_gap, long account_id, TimelineType timeline_type,
			long list_id, long user_id, long search_id) {
		// Appends in the given order and keeps duplicates; with_gap and all id arguments are
		// ignored.
		favorites.addAll(result_data);
	}

	@Override
	public long getOldestTweet(long account_id, TimelineType timeline_type,
			long list_id, long user_id, long search_id) {
		// The last element counts as oldest, so the result follows append order; it is 0 when the
		// list is empty.
		return favorites.size()==0?0:favorites.get(favorites.size()-1).id;
	}

	@Override
	public long getLatestTweet(long account_id, TimelineType timeline_type,
			long list_id, long user_id, long search_id) {
		// The first element counts as latest; for example, after appending statuses with ids 30
		// and then 10, it returns 30 and getOldestTweet returns 10.
		return favorites.size()==0?0:favorites.get(0).id;
	}

	@Override
	public TwitUser fetchUser(long user_id) {
		return null;
	}

	@Override
	public long getPreviousTweet(long gap_id, long account_id,
			TimelineType timeline_type, long list_id,
			long user_id, long search_id) {
		// Always 0; gaps are never recorded here.
		return 0;
	}

	@Override
	public void deleteGap(long gap_to_remove, long account_id,
			TimelineType timeline_type, long list_id,
			long user_id, long search_id) {

	}

	@Override
	public void createOrUpdateUser(int index, TwitUser user) {

	}

	@Override
	public void createOrUpdateTweet(TwitStatus s, int index) {

	}

	@Override
	public void createOrUpdateUsers(long account_id, ArrayList<TwitUser> users) {

	}

	@Override
	public void createFavorite(long tweet_id, long account_id) {

	}

	@Override
	public long putToTimeline(long tweet_id, long gap, long account_id,
			TimelineType timeline_type, long list_id,
			long user_id, long search_id) {
		// Stores nothing and returns 0.
		return 0;
	}

	@Override
	public void deleteFromFavorites(long tweet_id, long account_id) {

	}

	@Override
	public void deleteFromTimeline(long tweet_id, long account_id, TimelineType timeline_type) {

	}

	@Override
	public void createOrUpdateUser(long account_id, TwitUser user) {

	}

	@Override
	public void createOrUpdateList(TwitList list, long account_id) {

	}

	@Override
	public void createOrUpdateList(TwitList list, long account_id, long list_type, long user_id) {

	}

	@Override
	public void putToLinkList(long list_id, long account_id, int list_type) {

	}

	@Override
	public void deleteFromLinkList(long list_id, long account_id, int list_type) {

	}

	@Override
	public void deleteList(TwitList list) {

	}

}
