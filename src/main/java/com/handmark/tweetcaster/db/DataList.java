/*
 * Drives one stored timeline for an account. loadMore, refresh, reload and loadGap work out since
 * and max ids from tweet storage and ask the Session for the matching timeline kind. addNewTweets
 * then writes the reply to storage, updates state, notifies listeners and calls the caller's
 * callback. The state field and the operation code steer how each reply is handled, and gap_states
 * tracks per-gap progress. fetchTweets and populateTweetArray turn stored statuses into display
 * rows, with a trailing load-more, loading or error row.
 */
package com.handmark.tweetcaster.db;

import android.app.Activity;
import android.support.v4.util.LongSparseArray;
import android.util.Log;

import com.handmark.tweetcaster.TweetData;
import com.handmark.tweetcaster.data.DataListHome;
import com.handmark.tweetcaster.data.ItemStatus;
import com.handmark.tweetcaster.preference.AppPreferences;
import com.handmark.tweetcaster.sessions.Session;
import com.handmark.twitapi.TwitStatus;
import com.handmark.utils.Helper;

import java.util.ArrayList;

public class DataList extends BaseDataList implements DataListActions {
	private static final String TAG = "TwitterLib.DataList";
		
    public String name;
    
	/**
	 * Kind of the last request: 0 loadMore, 1 refresh, 2 reload, 3 loadGap. addNewTweets clears
	 * storage on 2 and treats an empty reply on 0 as the end of paging.
	 */
	private int operation = 0;

    public static final int STATE_NONE = -1;
    public static final int STATE_HASMORE = 0;
    public static final int STATE_LOADING = 1;
    public static final int STATE_ERROR = 2;
    public static final int STATE_ALLDONE = 3;
    /**
     * Starts at STATE_HASMORE. loadMore runs only in that state, while refresh, reload and loadGap
     * are refused only during STATE_LOADING.
     */
    public int state = STATE_HASMORE; 

    /**
     * Keyed by gap tweet id. It holds LOADING while a gap request runs and ERROR after it fails,
     * and the entry is removed once the gap is filled.
     */
    LongSparseArray<ItemStatus> gap_states = new LongSparseArray<ItemStatus>();

    /**
     * The Factory passes 0 for whichever of list_id, user_id and search_id the timeline kind does
     * not use.
     */
    protected DataList(TimelineType timeline_type, long account_id, long list_id, long user_id, long search_id, ITweetStorage tweetStorage, Session session) {
        this.timeline_type = timeline_type;
        this.account_id = account_id;
        this.list_id = list_id;
        this.user_id = user_id;
        this.search_id = search_id;
		this.tweetStorage = tweetStorage;
		this.session = session;
    }
    ITweetStorage tweetStorage;
	Session session;

    /**
     * Sets STATE_LOADING and dispatches to the Session method for timeline_type. Every reply goes
     * to addNewTweets with the since_id and gap id given here. transparent is not forwarded for
     * favorites, user timelines or user favorites.
     */
    private void requestData (final Activity context, final long since_id, final long max_id, final DataListCallback callback, final Long gap_to_remove, boolean transparent) {
        state = STATE_LOADING;
        
        Session.SessionCallback<ArrayList<TwitStatus>> callback1 = new Session.SessionCallback<ArrayList<TwitStatus>>() {
            @Override
            public void ready(Session.SessionResult<ArrayList<TwitStatus>> result) {
                addNewTweets(since_id, callback, gap_to_remove, result.success, result.data);
            }
        };
        
        if (timeline_type==TimelineType.TIMELINE) {
            session.getHomeTimeline (since_id, max_id, transparent, context, callback1);
        } else 
        if (timeline_type==TimelineType.MENTIONS) {
        	session.getMentions (since_id, max_id, transparent, context, callback1);
        } else 
        if (timeline_type==TimelineType.FAVORITES) {
            session.getFavorites (since_id, max_id, context, callback1);
        } else 
        if (timeline_type==TimelineType.USER_TIMELINE) {
            session.getUserTimeline (user_id, since_id, max_id, context, callback1);
        } else 
        if (timeline_type==TimelineType.LIST_TIMELINE) {
            session.getListStatuses (list_id, since_id, max_id, context, callback1, null, 0, null, transparent);
        } else 
        if (timeline_type==TimelineType.USER_FAVORITES) {
            session.getUserFavorites (user_id, since_id, max_id, context, callback1);
        } else 
        if (timeline_type==TimelineType.RETWEETS_OF_ME) {
        	session.getRetweetsOfMe (since_id, max_id, transparent, context, callback1);
        }  
    }
    @Override
    public void loadMore (Activity context, DataListCallback callback, boolean notify) {
        if (state!=STATE_HASMORE) { 
            Log.i (TAG, "loadMore state!=STATE_HASMORE state="+state);
            updateComplete (callback, 0, null);
            return;
        }

        Long oldest_tweet = tweetStorage.getOldestTweet (account_id, timeline_type, list_id,  user_id, search_id);
        long max_id = 0;
        // One below the oldest stored id, so that tweet is not fetched again; for example, oldest
        // 500 gives max_id 499. With nothing stored (0), max_id stays 0.
        if (oldest_tweet!=0) max_id = oldest_tweet-1;

        requestData (context, 0, max_id, callback, null, true);
        operation = 0;
        if (notify) fireOnChange ();
    }
    @Override
    public void refresh (Activity context, DataListCallback callback) {
        refresh (context, callback, true);
    }
    /**
     * Fetches newer tweets and is refused only while a request is in flight.
     */
    public void refresh (Activity context, DataListCallback callback, boolean transparent) {
        if (state==STATE_LOADING) { 
            Log.i (TAG, "refresh state==STATE_LOADING"); 
            updateComplete (callback, 0, null);
            return;
        }
        
        long since_id = 0;
        
        Long latest_tweet = tweetStorage.getLatestTweet (account_id, timeline_type, list_id, user_id, search_id);
        // One below the newest stored id, so the reply should include that tweet again; for
        // example, newest 900 gives since_id 899. addNewTweets uses this overlap to decide whether
        // a gap is left.
        if (latest_tweet!=0) since_id = latest_tweet-1;
        
        requestData (context, since_id, 0, callback, null, transparent);
        operation = 1;
    }
    @Override
    public void reload (Activity context, DataListCallback callback) {
        // Requests the newest page with no bounds. With operation 2, addNewTweets deletes the
        // stored timeline before writing the reply, and isAllDone is reset so paging can resume.
        if (state==STATE_LOADING) { updateComplete (callback, 0, null); return; }

        requestData (context, 0, 0, callback, null, true);
        operation = 2;
        isAllDone = false;
        fireOnChange ();
    }
    /**
     * Passes only account and timeline kind to storage. Failures are logged and reported, not
     * thrown.
     */
    public void deleteAllTweets () {
		try {
			tweetStorage.deleteTimeline (account_id, timeline_type);
		} catch (Throwable ex) {
			ex.printStackTrace();
			Helper.reportError(ex, null);
		}
    }
    @Override
    public void loadGap (long gap_id, Activity context, DataListCallback callback) {
        if (state==STATE_LOADING) { updateComplete (callback, 0, null); return; }

        long prev_tweet = tweetStorage.getPreviousTweet (gap_id, account_id, timeline_type, list_id, user_id, search_id);
        long since_id = 0;
        if (prev_tweet!=0) since_id = prev_tweet-1;
        // For example, gap 700 with previous stored tweet 600 gives since_id 599 and max_id 699.
        // With no previous tweet, since_id stays 0.
        requestData (context, since_id, gap_id-1, callback, gap_id, true);
        
        operation = 3;
        // LOADING makes populateTweetArray show the gap row as loading until the reply arrives.
        gap_states.put (gap_id, ItemStatus.LOADING);

        fireOnChange ();
    }

    public final TimelineType timeline_type;
    private final long account_id;
    public final long list_id;
    private final long user_id;
	private final long search_id;
    
    public void deleteTweetFromTimeline (long twitId) {
        tweetStorage.deleteTweetFromTimeline (twitId, account_id, timeline_type, list_id, user_id, search_id);
    }
    public void removeUserFromTimeline (long user_id) {
    	// The parameter shadows the field: user_id is the user to remove, and this.user_id is the
    	// timeline's own user filter.
    	tweetStorage.removeUserFromTimeline (user_id, account_id, timeline_type, list_id, this.user_id, search_id);
        fireOnChange ();
    }
    public long getAccountId () {
        return account_id;
    }
    /**
     * Any failure is reported and yields an empty list, so the result is never null.
     */
    public ArrayList<TweetData> fetchTweets () {
        ArrayList<TwitStatus> tweets;
        ArrayList<TweetData> result;
        try {
            long t1 = System.currentTimeMillis ();
            tweets = tweetStorage.fetchTweetList (account_id, timeline_type, list_id, user_id, search_id);
            long t2 = System.currentTimeMillis ();
            Log.i (TAG, "fetchTweets="+(t2-t1)+" size="+tweets.size());
            result = populateTweetArray (tweets);
        } catch (Throwable ex) {
            ex.printStackTrace();
            Helper.reportError(ex, null);
            result = new ArrayList<TweetData>();
        }
                
        return result;

    }
    /**
     * Builds one row per status in storage order, records its index in original_position, and then
     * adds at most one trailing row that reflects state.
     */
    public ArrayList<TweetData> populateTweetArray (ArrayList<TwitStatus> tweets) {
        ArrayList<TweetData> data = new ArrayList<TweetData>();
        
        for (int i=0; i<tweets.size(); i++) {
            TwitStatus t = tweets.get (i);
            
            TweetData td = new TweetData ();
            td.dataList = this;
            td.twit = t;

            // Gap 0 marks a real tweet, labelled MY_TWEET when this account wrote it. A nonzero
            // gap makes a gap row whose status comes from gap_states, defaulting to BREAK.
            if (t.gap==0) {
            	if (t.user.id != account_id)
            		td.status = ItemStatus.NORMAL;
            	else 
            		td.status = ItemStatus.MY_TWEET;
            } else {
                if (gap_states.indexOfKey (t.id)>=0) td.status = gap_states.get (t.id); else
                    td.status = ItemStatus.BREAK;
            }
            
            td.original_position = i;
            data.add (td);

        }
        
        TweetData td;
        
        // The trailing row reuses the last status, or an empty TwitStatus when there are none, so
        // it always has a twit. STATE_ALLDONE adds no row.
        if (state==STATE_HASMORE || state==STATE_LOADING) {
            td = new TweetData ();
            td.dataList = this;
            if (state==STATE_HASMORE) 
                td.status = ItemStatus.LOAD_MORE;
            else
                td.status = ItemStatus.LOADING;
            
            if (tweets.size()>0)
                td.twit = tweets.get (tweets.size()-1);
            else
                td.twit = new TwitStatus();
            
            data.add (td);
        }
        if (state==STATE_ERROR) {
            td = new TweetData ();
            td.dataList = this;
            td.status = ItemStatus.ERROR;
            if (tweets.size()>0)
                td.twit = tweets.get (tweets.size()-1);
            else
                td.twit = new TwitStatus();

            data.add (td);
        }
        
        return data;
    }
    @Override
    public TimelineType getType () {
        return timeline_type;
    }
    @Override
    public String getName () {
        return name;
    }
    
    public static int getTweetCount (ArrayList<TweetData> tweets) {
        // Counts only tweet rows, skipping gap, load-more, loading and error rows.
        int count = 0;
        for (TweetData td : tweets) {
            if (td.status==ItemStatus.NORMAL || td.status==ItemStatus.MY_TWEET)
                count += 1;
        }
        return count;
    }
    
    @Override
    public int getCount () {
        return 0;
    }

    @Override
    public int getLoadingCount () {
        return AppPreferences.getCountToLoad();
    }
    
    /**
     * Each method fixes the timeline kind and fills only the id that kind uses. The home timeline
     * gets the DataListHome subclass.
     */
    public static class Factory {

        public static DataListHome getTimeline (long accountId, ITweetStorage tweetStorage, Session session) {
            return new DataListHome (TimelineType.TIMELINE, accountId, 0, 0, 0, tweetStorage, session);
        }
        public static DataList getMentions (long accountId, ITweetStorage tweetStorage, Session session) {
            return new DataList (TimelineType.MENTIONS, accountId, 0, 0, 0, tweetStorage, session);
        }
        public static DataList getFavorites (long accountId, ITweetStorage tweetStorage, Session session) {
            return new DataList (TimelineType.FAVORITES, accountId, 0, 0, 0, tweetStorage, session);
        }
        public static DataList getUserTimeline (long accountId, long userId, ITweetStorage tweetStorage, Session session) {
            return new DataList (TimelineType.USER_TIMELINE, accountId, 0, userId, 0, tweetStorage, session);
        }
        public static DataList getUserFavorites (long accountId, long userId, ITweetStorage tweetStorage, Session session) {
            return new DataList (TimelineType.USER_FAVORITES, accountId, 0, userId, 0, tweetStorage, session);
        }
        public static DataList getListTimeline (long accountId, long listId, ITweetStorage tweetStorage, Session session) {
            return new DataList (TimelineType.LIST_TIMELINE, accountId, listId, 0, 0, tweetStorage, session);
        }
        public static DataList getRetweetsOfMe (long accountId, ITweetStorage tweetStorage, Session session) {
            return new DataList (TimelineType.RETWEETS_OF_ME, accountId, 0, 0, 0, tweetStorage, session);
        }
    }
	/**
	 * Once set, every later successful reply leaves state at STATE_ALLDONE until reload clears it.
	 */
	private boolean isAllDone = false;
	
    /**
     * On failure, sets STATE_ERROR and marks the requested gap ERROR. On success, stores the data,
     * removes a filled gap and detects the end of paging. In both cases it then notifies listeners
     * and the callback.
     */
    private void addNewTweets (long request_since_id, final DataListCallback callback, final Long gap_to_remove, boolean success, ArrayList<TwitStatus> result_data) {
        if (!success) {
            state = STATE_ERROR;
            if (gap_to_remove!=null) gap_states.put (gap_to_remove, ItemStatus.ERROR);
        } else {
            state = STATE_HASMORE;
            if (operation==2) deleteAllTweets ();
            
            if (result_data.size()!=0) {
                boolean with_gap = false;
                if (request_since_id!=0) { 
                    // since_id was requested one below a stored tweet; getting that tweet back means no gap remains
                    with_gap = true;
                    // For example, a refresh with newest stored 900 sends since_id 899. If the
                    // reply's last element is 900, it is dropped and the rest is saved without a
                    // gap; otherwise the whole batch is saved with with_gap true.
                    long real_since_id=request_since_id+1;
                    if (real_since_id==result_data.get (result_data.size()-1).id)  {
                        result_data.remove (result_data.size()-1);
                        with_gap = false;
                    }
                }
                addTweetsInternal(result_data, with_gap);
            } 
            if (gap_to_remove!=null) {
                tweetStorage.deleteGap (gap_to_remove, account_id, timeline_type, list_id, user_id, search_id); 
                gap_states.remove (gap_to_remove);
            }
            // An empty loadMore reply means no older tweets remain.
            if ((result_data.size()==0 && operation==0) || isAllDone) {
            	isAllDone=true;
                state=STATE_ALLDONE;
            }
        }
        // The count is 0 when data is null. The callback receives the list after any overlap tweet
        // was removed.
        int i = 0;
        if (result_data!=null) i = result_data.size();
        fireOnChange ();
        updateComplete (callback, i, result_data);
    }

	/**
	 * Writes statuses under this timeline's keys. Storage errors are reported and swallowed, so
	 * the caller still notifies listeners.
	 */
	protected void addTweetsInternal(ArrayList<TwitStatus> result_data,
			boolean with_gap) {
		try {
			tweetStorage.createOrUpdateTweets (result_data, with_gap, account_id, timeline_type, list_id, user_id, search_id);
		} catch (Throwable ex) {
			ex.printStackTrace();
			Helper.reportError(ex, null);                            	
		}
	}
	/**
	 * Stores tweets that arrive outside the request flow, always without a gap, and passes the
	 * streaming flag to listeners.
	 */
	public void addTweets(ArrayList<TwitStatus> result_data, boolean isAfterStreaming) {
		addTweetsInternal(result_data, false);
		fireOnChange(isAfterStreaming);
	}
    /**
     * A null callback is allowed. The message list argument is always null here.
     */
    private void updateComplete (DataListCallback callback, int tweet_count, ArrayList<TwitStatus> tweets) {
        if (callback!=null) callback.updateComplete (tweet_count, tweets, null);
    }
}
