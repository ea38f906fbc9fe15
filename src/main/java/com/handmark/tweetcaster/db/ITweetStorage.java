/*
 * Defines the storage contract DataList uses to persist and query tweets, timelines, gaps, users,
 * favorites, lists and direct messages per account. Timeline methods identify a stored timeline by
 * account, TimelineType and list, user and search ids, the same tuple DataList passes in every
 * call. Message methods take an account and a sent flag instead. DbTweetStorage implements it by
 * delegating to DbHelper.
 */
package com.handmark.tweetcaster.db;

import com.handmark.twitapi.TwitList;
import com.handmark.twitapi.TwitMessage;
import com.handmark.twitapi.TwitStatus;
import com.handmark.twitapi.TwitUser;

import java.util.ArrayList;

public interface ITweetStorage {

    /**
     * DataList treats a result of 0 as no stored tweet. Otherwise it subtracts one to build a
     * max_id or since_id bound.
     */
    public long getOldestTweet (long account_id, TimelineType timeline_type, long list_id, long user_id, long search_id);
    public long getLatestTweet (long account_id, TimelineType timeline_type, long list_id, long user_id, long search_id);
    public void deleteTimeline(long account_id, TimelineType timeline_type);
    /**
     * The result is the stored tweet just before the gap. DataList subtracts one from a nonzero
     * value to get the since_id for filling that gap.
     */
    public long getPreviousTweet(long gap_id, long account_id, TimelineType timeline_type, long list_id, long user_id, long search_id);
    public void deleteTweetFromTimeline(long twitId, long account_id, TimelineType timeline_type, long list_id, long user_id, long search_id);
    /**
     * user_id is the user whose tweets are removed; user_id2 is the timeline's own user filter.
     */
    public void removeUserFromTimeline(long user_id, long account_id, TimelineType timeline_type, long list_id, long user_id2, long search_id);
    public ArrayList<TwitStatus> fetchTweetList(long account_id, TimelineType timeline_type, long list_id, long user_id, long search_id);
    /**
     * DataList passes true when a reply did not overlap the stored tweets below it, and false for
     * streamed or fully overlapping batches.
     */
    public void createOrUpdateTweets(ArrayList<TwitStatus> result_data, boolean with_gap, long account_id, TimelineType timeline_type, long list_id, long user_id, long search_id);
    /**
     * DataList calls this after a successful gap request, then drops the gap's entry from its own
     * gap_states.
     */
    public void deleteGap(long gap_to_remove, long account_id, TimelineType timeline_type, long list_id, long user_id, long search_id);
    public void createOrUpdateUser(int account_id, TwitUser user);
    public void createOrUpdateTweet(TwitStatus status, int account_id);
    public void createOrUpdateUsers(long account_id, ArrayList<TwitUser> arr);    
    public void createFavorite(long tweet_id, long account_id);
    public long putToTimeline(long tweet_id, long gap, long account_id, TimelineType timeline_type, long list_id, long user_id, long search_id); 
    public void deleteFromFavorites(long tweet_id, long account_id);
    public void deleteFromTimeline(long tweet_id, long account_id, TimelineType timeline_type);
    public void createOrUpdateUser(long account_id, TwitUser user);
    public void createOrUpdateList(TwitList list, long account_id);
    public void createOrUpdateList(TwitList l, long account_id, long list_type, long user_id);
    public void putToLinkList(long list_id, long account_id, int list_type);
    public void deleteFromLinkList(long list_id, long account_id, int list_type);
    public void createOrUpdateMessages(ArrayList<TwitMessage> messages, long account_id); 
    public long getOldestMessage(long account_id, boolean is_sent);
    public long getLatestMessage(long account_id, boolean is_sent);
    public ArrayList<TwitMessage> fetchMessageList(long account_id, boolean is_sent);
    public void deleteLists(long user_id, long list_type);
    public void createOrUpdateLists(ArrayList<TwitList> lists, long user_id, long list_type, long account_id);
    public ArrayList<TwitList> fetchListsList(long user_id, long list_type, long account_id);
    /**
     * DbTweetStorage stores nothing for the two follower methods, and its isFollowing returns
     * false.
     */
    public void createFollowers(long account_id, ArrayList<Long> followers);
    public void createFollowing(long account_id, ArrayList<Long> follows);
    public boolean isFollowing(long follower_id, long following_id);
	public TwitUser fetchUser(long user_id);	
	public void deleteList(TwitList list);
}
