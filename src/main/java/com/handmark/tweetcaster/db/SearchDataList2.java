/*
 * Runs a search query through Session.search and keeps the results in an in-memory list. loadMore,
 * refresh and reload each set operation and call requestData. Its callback trims an overlapping
 * status, stores the page through putItems, updates state and notifies listeners and the caller.
 * operation decides whether a page is prepended or appended and whether an empty page ends the
 * list, while isAllDone keeps the list ended across later loads until reload. fetchTweets and
 * fetchTweets2 turn the items plus one footer row into display rows of two shapes.
 */
package com.handmark.tweetcaster.db;

import android.app.Activity;
import android.util.Log;

import com.handmark.tweetcaster.TweetData;
import com.handmark.tweetcaster.data.ItemStatus;
import com.handmark.tweetcaster.data.SuperData;
import com.handmark.tweetcaster.sessions.Session;
import com.handmark.twitapi.TwitStatus;

import java.util.ArrayList;

public class SearchDataList2 extends BaseDataList implements DataListActions {
	private static final String TAG = "TwitterLib.SearchDataList2";
	
	public static final int STATE_NONE = -1;
	public static final int STATE_HASMORE = 0;
	public static final int STATE_LOADING = 1;
	public static final int STATE_ERROR = 2;
	public static final int STATE_ALLDONE = 3;
	
	public Session session;
	
	
	public final String query;
	public final String location;
	public final String search_type;
	public final String lang;
	public String name;	

	public SearchDataList2(String query, String location, String lang, String search_type, Session session)
	{
		this.query = query;
		this.location = location;
		this.session = session;
		this.lang = lang;
		this.search_type = search_type;
	}

	public int state = STATE_HASMORE;
	/**
	 * 0 after loadMore, 1 after refresh, 2 after reload; read by the callback and by putItems when
	 * a result arrives.
	 */
	private int operation = 0;

	private ArrayList<TwitStatus> items = new ArrayList<TwitStatus>();
	
	// once set, the list stays in the all-done state until reload
	private boolean isAllDone = false;
	
	
	private static final int DEFAULT_COUNT = 50;

	
	private void requestData(Activity context, long since_id, long max_id, final DataListCallback callback, final Long gap_to_remove) {

		state = STATE_LOADING;
				
		Session.SessionCallback<ArrayList<TwitStatus>> sessionCallback = new Session.SessionCallback<ArrayList<TwitStatus>>() {

			@Override
			public void ready(Session.SessionResult<ArrayList<TwitStatus>> result) {
				int count = 0;
				if (!result.success) {
					state = STATE_ERROR;
				} else {
					state = STATE_HASMORE;
					if (result.data.size() != 0) {
						// refresh sends latest minus one, so the status with id since_id+1 comes
						// back as the last element and is dropped. Example: latest 900 gives
						// since_id 899 and removes a trailing id 900.
						if (since_id != 0) {
							long real_since_id = since_id + 1;
							if (real_since_id == result.data.get(result.data
									.size() - 1).id) {
								result.data.remove(result.data.size() - 1);
							}
						}	
						putItems(result.data);
					}
					// && binds tighter than ||, so an empty loadMore page ends the list, and once
					// isAllDone is set every later successful result also lands in ALLDONE.
					if (result.data.size() == 0 && operation == 0 || isAllDone) {
						isAllDone = true;
						state = STATE_ALLDONE;
					}
				}
				if (result.data != null) {
					count = result.data.size();
				}

				fireOnChange();

				if(callback != null)
					callback.updateComplete(count, null, null);
			}

		};

		// Any since_id or location forces the "recent" search type; otherwise the constructor's
		// search_type is sent.
		String effective_search_type = search_type;
		if(since_id != 0)
			effective_search_type = "recent";
		if(location != null)
			effective_search_type = "recent";
			
		session.search(query, location, lang, sessionCallback, DEFAULT_COUNT, since_id, max_id, effective_search_type, context);

	}

	
	@Override
	public void loadMore(Activity context, final DataListCallback callback, boolean notify) {
		// Only an in-flight load blocks, so loadMore also runs after ERROR or ALLDONE, though a
		// set isAllDone keeps the state at ALLDONE.
		if (state == STATE_LOADING) {
			Log.i(TAG, "loadMore state==STATE_LOADING");
			if(callback != null)
				callback.updateComplete(0, null, null);
			return;
		}
		
		Long oldest_tweet = getOldestItem();
		long max_id = 0;
		// One below the oldest held id skips that status; an empty list gives 0, meaning no upper
		// bound.
		if (oldest_tweet != 0)
			max_id = oldest_tweet - 1;
		requestData(context, 0, max_id, callback, null);
		operation = 0;
		if (notify)
			fireOnChange();
	}

	
	@Override
	public void refresh(Activity context, final DataListCallback callback) {
		if (state == STATE_LOADING) {
			Log.i(TAG, "refresh state==STATE_LOADING");
			if(callback != null)
				callback.updateComplete(0, null, null);
			return;
		}		
		Long latest_tweet = getLatestItem();
		long since_id = 0;
		if (latest_tweet != 0)
			since_id = latest_tweet - 1;
		requestData(context, since_id, 0, callback, null);
		operation = 1;
	}

	@Override
	public void reload(Activity context, final DataListCallback callback) {
		if (state == STATE_LOADING) {
			Log.i(TAG, "reload state==STATE_LOADING");
			if(callback != null)
				callback.updateComplete(0, null, null);
			return;
		}
		// Items are cleared and isAllDone reset so reload starts a new result set; operation 2
		// makes putItems append and keeps an empty result from ending the list.
		deleteAllTweets();
		requestData(context, 0, 0, callback, null);
		operation = 2;
		isAllDone = false;
		fireOnChange();
	}

	
	public void deleteAllTweets() {
		items.clear();
	}
	

	@Override
	public void loadGap(long gap_id, Activity context,
			DataListCallback callback) {
		
	}

	@Override
	public int getCount() {
		return 0;
	}

	@Override
	public int getLoadingCount() {
		return DEFAULT_COUNT;
	}

	
	public ArrayList<SuperData<TwitStatus>> fetchTweets()
	{
		ArrayList<SuperData<TwitStatus>> data = new ArrayList<SuperData<TwitStatus>>();
		for(int i=0; i<items.size(); i++)
		{
			TwitStatus t = items.get(i);
			SuperData<TwitStatus> td = new SuperData<TwitStatus>();
			td.dataList = this;
			td.data = t;
			td.type = ItemStatus.NORMAL;
			data.add(td);
		}
		// HASMORE and LOADING both end with a LOADING row, ERROR ends with an ERROR row, and
		// ALLDONE ends with none.
		if (state == STATE_HASMORE || state == STATE_LOADING) {
			SuperData<TwitStatus> td = new SuperData<TwitStatus>();
			td.dataList = this;
			td.type = ItemStatus.LOADING;
			data.add(td);
		}
		if (state == STATE_ERROR) {
			SuperData<TwitStatus> td = new SuperData<TwitStatus>();
			td.dataList = this;
			td.type = ItemStatus.ERROR;
			data.add(td);
		}
		
		return data;
		
	}
	
	public ArrayList<TweetData> fetchTweets2()
	{
		ArrayList<TweetData> data = new ArrayList<TweetData>();
		for(int i=0; i<items.size(); i++)
		{
			TwitStatus t = items.get(i);
			TweetData td = new TweetData();
			td.dataList = this;
			td.twit = t;
			td.status = ItemStatus.NORMAL;
			data.add(td);
		}
		// Same rows as fetchTweets, except that HASMORE shows LOAD_MORE and original_position is
		// not set.
		if (state == STATE_HASMORE || state == STATE_LOADING) {
			TweetData td = new TweetData();
			td.dataList = this;
			if (state == STATE_HASMORE)
				td.status = ItemStatus.LOAD_MORE;
			else
				td.status = ItemStatus.LOADING;
			data.add(td);
		}
		if (state == STATE_ERROR) {
			TweetData td = new TweetData();
			td.dataList = this;
			td.status = ItemStatus.ERROR;
			data.add(td);
		}
		
		return data;
		
	}

	@Override
	public TimelineType getType() {
		return TimelineType.SEARCH;
	}

	@Override
	public String getName() {
		return name;
	}

	
	void putItems(ArrayList<TwitStatus> fs)
	{
		// refresh results are newer, so they go in front; loadMore and reload pages go at the end,
		// which keeps the oldest status last for getOldestItem.
		if(operation == 1)
		{
			items.addAll(0, fs);
		}
		else
		{
			items.addAll(fs);
		}
	
	}
	
	
	/**
	 * Entries whose metadata result_type is "popular" are skipped. The first other id is returned,
	 * or the highest held id if there is none. 0 is returned only for an empty list, and 0 makes
	 * refresh send no lower bound.
	 */
	long getLatestItem()
	{
		if(items.size() == 0)
			return 0;
		for(TwitStatus status : items)
		{
			if(status.metadata != null && "popular".equals(status.metadata.result_type))
				continue;
			return status.id;
		}
		long latest = 0;
		for(TwitStatus status : items)
		{
			if(status.id > latest)
				latest = status.id;
		}
		return latest; // if no non-popular tweet exists
	}
	long getOldestItem()
	{
		if(items.size() == 0)
			return 0;
		return items.get(items.size()-1).id;
	}
	
	
}
