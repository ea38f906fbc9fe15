/*
 * Implements ITweetStorage as a single shared instance that forwards calls to static DbHelper
 * methods, converting each TimelineType with toLong before passing it on. It keeps no state of its
 * own, so persistence, ordering and error handling are decided inside DbHelper. The follower
 * methods store nothing, and isFollowing returns false.
 */
package com.handmark.tweetcaster.db;

import com.handmark.twitapi.TwitList;
import com.handmark.twitapi.TwitMessage;
import com.handmark.twitapi.TwitStatus;
import com.handmark.twitapi.TwitUser;

import java.util.ArrayList;

public class DbTweetStorage implements ITweetStorage {

	/**
	 * Created eagerly when the class loads, so getInstance needs no locking and never returns
	 * null.
	 */
	private static DbTweetStorage instance = new DbTweetStorage();
	
	public static DbTweetStorage getInstance() {
		return instance;
	}

    @Override
    public long getOldestTweet (long account_id, TimelineType timeline_type, long list_id, long user_id, long search_id) {
    	// DataList treats a result of 0 as an empty timeline and otherwise subtracts one to form
    	// max_id.
    	return DbHelper.getOldestTweet(account_id, timeline_type.toLong(), list_id, user_id, search_id);
    }

    @Override
    public long getLatestTweet (long account_id, TimelineType timeline_type, long list_id, long user_id, long search_id) {
    	return DbHelper.getLatestTweet(account_id, timeline_type.toLong(), list_id, user_id, search_id);
    }

    @Override
    public void deleteTimeline(long account_id, TimelineType timeline_type) {
    	// Only account and timeline kind are passed, so this call cannot tell list, user or search
    	// timelines of the same kind apart.
    	DbHelper.deleteTimeline(account_id, timeline_type.toLong());
    }

    @Override
    public long getPreviousTweet (long gap_id, long account_id, TimelineType timeline_type, long list_id, long user_id, long search_id) {
    	// DataList subtracts one from a nonzero result to get the since_id used to fill the gap at
    	// gap_id.
    	return DbHelper.getPreviousTweet(gap_id, account_id, timeline_type.toLong(), list_id, user_id, search_id);
    }

    @Override
    public void deleteTweetFromTimeline (long twitId, long account_id, TimelineType timeline_type, long list_id, long user_id, long search_id) {
    	DbHelper.deleteTweetFromTimeline(twitId, account_id, timeline_type.toLong(), list_id, user_id, search_id);
    }

    @Override
    public void removeUserFromTimeline (long user_id, long account_id, TimelineType timeline_type, long list_id, long user_id2, long search_id) {
    	// user_id is the user whose tweets are removed; user_id2 is the timeline's own user
    	// filter, matching the order in DataList.removeUserFromTimeline.
    	DbHelper.removeUserFromTimeline(user_id, account_id, timeline_type.toLong(), list_id, user_id2, search_id);
    }

    @Override
    public ArrayList<TwitStatus> fetchTweetList(long account_id, TimelineType timeline_type, long list_id, long user_id, long search_id) {
    	return DbHelper.fetchTweetList (account_id, timeline_type.toLong(), list_id, user_id, search_id);
    }

    @Override
    public void createOrUpdateTweets(ArrayList<TwitStatus> result_data, boolean with_gap, long account_id, TimelineType timeline_type, long list_id, long user_id, long search_id) {
    	// DataList sets with_gap when a refresh or gap reply did not return the tweet just below
    	// its since_id. It passes false for streamed tweets.
    	DbHelper.createOrUpdateTweets (result_data, with_gap, account_id, timeline_type.toLong(), list_id, user_id, search_id);
    }

    @Override
    public void deleteGap(long gap_to_remove, long account_id, TimelineType timeline_type, long list_id, long user_id, long search_id) {
        DbHelper.deleteGap (gap_to_remove, account_id, timeline_type.toLong(), list_id, user_id, search_id);
    }
    @Override
    public void createOrUpdateUser (int account_id, TwitUser user) {
        DbHelper.createOrUpdateUser (account_id, user);
    }
    @Override
    public void createOrUpdateTweet (TwitStatus status, int account_id) {
        DbHelper.createOrUpdateTweet (status, account_id, false);
    }
    @Override
    public void createOrUpdateUsers(long account_id, ArrayList<TwitUser> users) {
        DbHelper.createOrUpdateUsers (account_id, users);
    }
	@Override
	public void createFavorite(long tweet_id, long account_id) {
        DbHelper.createFavorite (tweet_id, account_id);
	}
	@Override
	public long putToTimeline(long tweet_id, long gap, long account_id,	TimelineType timeline_type, long list_id, long user_id, long search_id) {
		return DbHelper.putToTimeline(tweet_id, gap, account_id, timeline_type.toLong(), list_id, user_id, search_id);
	}
	@Override
	public void deleteFromFavorites(long tweet_id, long account_id) {
		DbHelper.deleteFromFavorites (tweet_id, account_id);
	}
	@Override
	public void deleteFromTimeline(long tweet_id, long account_id, TimelineType timeline_type) {
		DbHelper.deleteFromTimeline (tweet_id, account_id, timeline_type.toLong());
	}
	@Override
	public void createOrUpdateUser(long account_id, TwitUser user) {
        DbHelper.createOrUpdateUser (account_id, user);
	}
	@Override
	public void createOrUpdateList(TwitList list, long account_id) {
		DbHelper.createOrUpdateList (list, account_id);
	}
	@Override
	public void createOrUpdateList(TwitList l, long account_id, long list_type, long user_id) {
        DbHelper.createOrUpdateList (l, account_id, list_type, user_id);
	}
	@Override
	public void putToLinkList(long list_id, long account_id, int list_type) {
		DbHelper.putToLinkList (list_id, account_id, list_type);
	}
	@Override
	public void deleteFromLinkList(long list_id, long account_id, int list_type) {
		DbHelper.deleteFromLinkList (list_id, account_id, list_type);
		
	}
	@Override
	public void createOrUpdateMessages(ArrayList<TwitMessage> messages,	long account_id) {
		DbHelper.createOrUpdateMessages (messages, account_id);
	}
	@Override
	public long getOldestMessage(long account_id, boolean is_sent) {
		return DbHelper.getOldestMessage (account_id, is_sent);
	}
	@Override
	public long getLatestMessage(long account_id, boolean is_sent) {
		return DbHelper.getLatestMessage (account_id, is_sent);
	}
	@Override
	public ArrayList<TwitMessage> fetchMessageList(long account_id, boolean is_sent) {
		return DbHelper.fetchMessageList (account_id, is_sent);
	}
	@Override
	public void deleteLists(long user_id, long list_type) {
		DbHelper.deleteLists (user_id, list_type);
	}
	@Override
	public void createOrUpdateLists(ArrayList<TwitList> lists, long user_id, long list_type, long account_id) {
		DbHelper.createOrUpdateLists (lists, user_id, list_type, account_id);
	}
	@Override
	public ArrayList<TwitList> fetchListsList(long user_id, long list_type, long account_id) {
		return DbHelper.fetchListsList (user_id, list_type, account_id);
	}
	@Override
	public void createFollowers(long account_id, ArrayList<Long> followers) {
	}
	@Override
	public void createFollowing(long account_id, ArrayList<Long> follows) {
	}
	@Override
	public boolean isFollowing(long follower_id, long following_id) {
		return false;
	}
	@Override
    public TwitUser fetchUser(long user_id) {
		return DbHelper.fetchUser (user_id);
	}
    /**
     * Not declared in ITweetStorage, so it can only be called on this class. It looks the user up
     * by screen name, passing 0 as the id argument.
     */
    public TwitUser fetchFullUser(String screenName) {
        return DbHelper.fetchUser (0, screenName);
    }
	@Override
	public void deleteList(TwitList list) {
		DbHelper.deleteList (list);
	}
}
