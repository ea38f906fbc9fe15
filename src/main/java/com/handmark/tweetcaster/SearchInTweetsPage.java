/*
 * Shows tweets matching a query from one of six sources: an account's timeline, mentions, own
 * tweets or favorites, or a named user's tweets or favorites. displayData picks the session and
 * the source's data list and subscribes changeListener. Each change fetches that list again into
 * the adapter. The next displayData or onDestroy unsubscribes, so only one list is observed at a
 * time.
 */
package com.handmark.tweetcaster;

import android.app.Activity;
import android.widget.ListView;

import com.handmark.tweetcaster.datalists.DataList;
import com.handmark.tweetcaster.datalists.OnChangeListener;
import com.handmark.tweetcaster.listeners.TweetsListViewItemClickListener;
import com.handmark.tweetcaster.sessions.Session;
import com.handmark.tweetcaster.sessions.Sessions;
import com.handmark.twitapi.TwitStatus;

public class SearchInTweetsPage extends BasePage {

	/**
	 * Values for source, matched by the switch in displayData.
	 */
	public static final int ACCOUNT_TIMELINE = 0;
	public static final int ACCOUNT_MENTIONS = 1;
	public static final int ACCOUNT_TWEETS = 2;
	public static final int ACCOUNT_FAVORITES = 3;
	public static final int USER_TWEETS = 4;
	public static final int USER_FAVORITES = 5;
	
	private final int source;
	private final String query;
	private final long accId;
	private final String userName;
	
	/**
	 * Stays null until displayData finds a session and a matching source.
	 */
	private DataList<TwitStatus> dataList;
	private TweetsAdapter adapter;
	private ListView listView;
	
	private final OnChangeListener changeListener = new OnChangeListener() {
		
		@Override
		public void onChange(boolean isAfterStreaming) {
			// With no list, null is passed so the adapter has no rows.
			adapter.setData(dataList != null ? dataList.fetch() : null);
		}
	};
	
	/**
	 * Account sources: an accountId above 0 makes displayData use that account's session.
	 */
	public SearchInTweetsPage(int source, Activity activity, String query, long accountId) {
		this(source, activity, query, accountId, null);
	}

	/**
	 * User sources: accountId 0 makes displayData fall back to the current session.
	 */
	public SearchInTweetsPage(int source, Activity activity, String query, String userName) {
		this(source, activity, query, 0, userName);
	}		

	private SearchInTweetsPage(int source, Activity activity, String query, long accountId,
			String userName) {
		super(activity, R.layout.search_in_tweets_page);
		this.source = source;
		this.query = query;
		this.accId = accountId;
		this.userName = userName;
		adapter = new TweetsAdapter(getActivity(), 10);
		adapter.setEmptyText(getActivity().getString(R.string.no_results));		
		listView = (ListView) getView();		
		listView.setOnItemClickListener(new TweetsListViewItemClickListener(getActivity()) {
			
			@Override
			public void onTweetChanged(TwitStatus tweet, boolean deleted) {
				// After a tweet is changed or deleted through the click listener, the list is
				// fetched again to reflect it.
				changeListener.onChange(false);
			}
		}.setHideDeleteItem(true));
		listView.setAdapter(adapter);
	}
	
	@Override
	public void jumpToTop() {
		if (listView != null) {
			listView.setSelection(0);
		}
	}
	
	@Override
	public void onDestroy() {
		if (dataList != null) {
			dataList.removeOnChangeListener(changeListener);
		}		
	}

	@Override
	public boolean isFilterNotSupported() {
		return true;
	}

	@Override
	public void displayData() {
		// Detaching before the switch stops the old list from still calling changeListener.
		if (dataList != null) {
			dataList.removeOnChangeListener(changeListener);
		}
		Session session;
		if (accId > 0) {
			session = Sessions.getSession(accId);
		} else {
			session = Sessions.getCurrent();
		}
		
		if (session != null) {
			// An unknown source, or a missing session, leaves dataList as it was, and the old list
			// is then subscribed again.
			switch (source) {
			case ACCOUNT_TIMELINE:		
				dataList = session.getSearchInTimelineDataList(query);
				break;
			case ACCOUNT_MENTIONS:		
				dataList = session.getSearchInMentionsDataList(query);
				break;
			case ACCOUNT_TWEETS:		
				dataList = session.getSearchInMyTweetsDataList(query);
				break;
			case ACCOUNT_FAVORITES:		
				dataList = session.getSearchInMyFavoritesDataList(query);
				break;
			case USER_TWEETS:		
				// User sources always query the current session, whichever session was chosen
				// above.
				dataList = Sessions.getCurrent().getSearchInUserTweetsDataList(userName, query);
				break;
			case USER_FAVORITES:		
				dataList = Sessions.getCurrent().getSearchInUserFavoritesDataList(userName, query);
				break;
			}
		}
		if (dataList != null) {
			dataList.addOnChangeListener(changeListener);
		}
	}
	
	@Override
	public void displayNewData(boolean isAfterStreaming) {
		// The refresh runs synchronously, whether or not a change event arrived.
		changeListener.onChange(isAfterStreaming);
	}
}
