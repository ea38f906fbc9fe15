/*
 * Lists the followers or the friends of a user. When the user is the signed-in account, it uses
 * the session's own lists; otherwise it uses per-user lists. The constructor hooks the chosen
 * DataList to a change listener and a full-view UsersAdapter. Each change refetches the list,
 * filters it by the page's filter string and replaces the adapter data. The constructor's flag
 * decides whether item clicks select a user or open it.
 */
package com.handmark.tweetcaster;

import android.app.Activity;
import android.widget.ListView;

import com.handmark.tweetcaster.datalists.DataList;
import com.handmark.tweetcaster.datalists.DataListItem;
import com.handmark.tweetcaster.datalists.OnChangeListener;
import com.handmark.tweetcaster.sessions.Sessions;
import com.handmark.twitapi.TwitUser;
import com.handmark.utils.FilterHelper;

import java.util.ArrayList;

public class FollowersPage extends BasePage {

	private final boolean isFollowing;
	private final long userId;
	private final boolean isSelectUser;
	private final ListView listView;
	private final DataList<TwitUser> dataList;
	private final UsersAdapter adapter;

	public FollowersPage(Activity activity, boolean is_following, long id, boolean is_select_user) {
		super(activity, R.layout.followers_page);

		isFollowing = is_following;
		userId = id;
		isSelectUser = is_select_user;
		listView = (ListView) getView().findViewById(R.id.followers_list);

		if (Sessions.getCurrent().getUser().id == userId) {
			// isFollowing true takes the followers list and false the friends list, in both
			// branches.
			if (isFollowing) {
				dataList = Sessions.getCurrent().followers;
			} else {
				dataList = Sessions.getCurrent().friends;
			}
		} else {
			if (isFollowing) {
				dataList = Sessions.getCurrent().getUserFollowersDataList(userId);
			} else {
				dataList = Sessions.getCurrent().getUserFriendsDataList(userId);
			}
		}
		// dataListOnChangeListener is a field initializer, so it already holds its listener when
		// the constructor body reaches this line.
		dataList.addOnChangeListener(dataListOnChangeListener);
		adapter = new UsersAdapter(getActivity(), UsersAdapter.ViewType.FULL);
		listView.setAdapter(adapter);
		if (isSelectUser) {
			listView.setOnItemClickListener(new UsersListViewItemClickListenerAsSelect(getActivity(), adapter));
		} else {
			listView.setOnItemClickListener(new UsersListViewItemClickListener(getActivity(), adapter));
		}
	}

	private final OnChangeListener dataListOnChangeListener = new OnChangeListener() {

		@Override
		public void onChange(boolean isAfterStreaming) {
			// The redraw runs on whichever thread delivers the change; it is not posted to the UI
			// thread.
			if (getActivity() != null && (!getActivity().isFinishing())) {
				displayNewData();
			}
		}
	};

	@Override
	public void displayNewData(boolean isAfterStreaming) {
		ArrayList<DataListItem> data = dataList.fetch();
		FilterHelper.filterByStringForUsers(data, getFilterString());
		adapter.setData(data);
	}

	@Override
	public void jumpToTop() {
		listView.setSelection(0);

	}

	@Override
	public void onDestroy() {
		// Unhooks this page so the session-held list no longer calls it.
		dataList.removeOnChangeListener(dataListOnChangeListener);
	}

	public void refresh() {
		dataList.reload();
	}
}
