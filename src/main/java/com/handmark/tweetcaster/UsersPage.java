/*
 * Lists users: a user's followers or friends, or a people search. An optional select mode makes a
 * tap return the chosen user to the calling activity. displayData picks the data list for the
 * source and subscribes changeListener, and displayNewData or a list change fetches the data
 * again. The fetched list is filtered by the page's filter string before it reaches the adapter.
 * onDestroy and the next displayData unsubscribe the old list.
 */
package com.handmark.tweetcaster;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.tweetcaster.datalists.DataList;
import com.handmark.tweetcaster.datalists.DataListItem;
import com.handmark.tweetcaster.datalists.OnChangeListener;
import com.handmark.tweetcaster.listeners.BaseDataListItemsClickListener;
import com.handmark.tweetcaster.listeners.UsersListViewItemClickListener;
import com.handmark.tweetcaster.sessions.Sessions;
import com.handmark.twitapi.TwitUser;
import com.handmark.utils.FilterHelper1;

import java.util.ArrayList;

public class UsersPage extends BasePage {

	public static final int FOLLOWERS = 10;
	public static final int FRIENDS = 20;
	public static final int SEARCH = 30;
	
	private final int source;
	private final long userId;
	private final String searchQuery;
	
	private DataList<TwitUser> dataList;
	private final UsersAdapter adapter;
	private final ListView listView;
	
	private final OnChangeListener changeListener = new OnChangeListener() {
		
		@Override
		public void onChange(boolean isAfterStreaming) {
			// With no list, null goes through the filter and on to the adapter.
			ArrayList<TwitUser> data = dataList != null ? dataList.fetch() : null;
			FilterHelper1.filterUsers(data, getFilterString());
			adapter.setData(data);
		}
	};

	/**
	 * Followers or friends of userId; isSelect true turns the list into a user picker.
	 */
	public UsersPage(int source, Activity activity, long userId, boolean isSelect) {
		this(source, activity, userId, null, isSelect);
	}

	/**
	 * Search pages use userId 0 and never run in select mode.
	 */
	public UsersPage(Activity activity, String query) {
		this(SEARCH, activity, 0, query, false);
	}
	
	private UsersPage(int source, Activity activity, long userId, String query, final boolean isSelect) {
		super(activity, R.layout.followers_page);
		this.source = source;
		this.userId = userId;
		this.searchQuery = query;		
		adapter = new UsersAdapter(getActivity(), 20);
		listView = (ListView) getView().findViewById(R.id.followers_list);		
		listView.setAdapter(adapter);
		// In select mode, a tap on a user row finishes the activity with RESULT_OK and the screen
		// name and id as extras; other rows fall back to the base listener.
		listView.setOnItemClickListener(!isSelect ? new UsersListViewItemClickListener() : new BaseDataListItemsClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				DataListItem item = adapter.getItem(position);
				if (item instanceof DataListItem.User) {					
					Intent intent = new Intent();
					intent.putExtra("com.handmark.tweetcaster.name", ((DataListItem.User) item).getUser().screen_name);	
					intent.putExtra("com.handmark.tweetcaster.id", ((DataListItem.User) item).getUser().id);
					getActivity().setResult(Activity.RESULT_OK, intent);
					getActivity().finish();
				} else {
					super.onItemClick(parent, view, position, id);
				}
			}			
		});
	}
	
	public void displayData() {
		// Detaching first keeps a replaced list from still updating this page.
		if (dataList != null) {
			dataList.removeOnChangeListener(changeListener);
		}
		// An unknown source keeps the previous list, which is then subscribed again.
		switch (source) {
		case FOLLOWERS:		
			// For the signed-in account, the session's own followers list is used instead of a
			// per-user list; friends below follow the same rule.
			dataList = Sessions.isCurrent(userId) ? Sessions.getCurrent().followers : Sessions.getCurrent().getUserFollowersDataList(userId);
			break;
		case FRIENDS:	
			dataList = Sessions.isCurrent(userId) ? Sessions.getCurrent().friends : Sessions.getCurrent().getUserFriendsDataList(userId);
			break;
		case SEARCH:
			dataList = Sessions.getCurrent().getUsersSearchDataList(searchQuery);
			break;
		}
		if (dataList != null) {
			dataList.addOnChangeListener(changeListener);
		}
	}
	
	@Override
	public void displayNewData(boolean isAfterStreaming) {
		changeListener.onChange(isAfterStreaming);
	}
	
	public void jumpToTop() {
		listView.setSelection(0);
	}

	@Override
	public void onDestroy() {
		if (dataList != null) {
			dataList.removeOnChangeListener(changeListener);
		}		
	}

	@Override
	public void update() {
		// Reloaded data reaches the adapter through changeListener, if it is still subscribed.
		if (dataList != null) {
			dataList.reload();
		}
	}

	@Override
	public boolean isFilterNotSupported() {
		return true;
	}	
}
