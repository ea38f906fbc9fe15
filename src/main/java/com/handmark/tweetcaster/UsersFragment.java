/*
 * Lists users for the current session, taken from one DataList picked by the fragment's arguments:
 * a user's followers, a user's friends, or the results of a user search. onUpdateData chooses that
 * list when a new session arrives, moves the single changeListener onto it, and then pushes the
 * current rows through the listener. The listener fetches the rows, filters them with the host
 * activity's filter string, and gives them to the adapter created in onCreate. It does this only
 * while the fragment is resumed and visible to the user.
 */
package com.handmark.tweetcaster;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.handmark.tweetcaster.datalists.DataList;
import com.handmark.tweetcaster.datalists.DataListItem;
import com.handmark.tweetcaster.datalists.OnChangeListener;
import com.handmark.tweetcaster.listeners.UsersListViewItemClickListener;
import com.handmark.tweetcaster.sessions.Sessions;
import com.handmark.tweetcaster.utils.FilterHelper;

import java.util.ArrayList;

public class UsersFragment extends SessionedFragment implements FragmentFeatures.JumpToTop, FragmentFeatures.Refresh {

	/**
	 * These source codes are stored under ARG_SOURCE and matched in onUpdateData; any other value
	 * matches no case there, so dataList keeps its previous value.
	 */
	public final static int FOLLOWERS = 10;
	public final static int FRIENDS = 20;
	public final static int SEARCH = 30;

	private static final String ARG_USER_ID = "com.handmark.tweetcaster.user_id";
	private static final String ARG_SOURCE = "com.handmark.tweetcaster.source";
	private static final String ARG_SEARCH_QUERY = "com.handmark.tweetcaster.search_query";

	private UsersAdapter adapter;

	/**
	 * When user_id is the current session's own user, onUpdateData uses the session's own
	 * followers or friends list instead of a per-user one.
	 */
	public static UsersFragment create(long user_id, int source) {
		UsersFragment f = new UsersFragment();
		Bundle bundle = new Bundle();
		bundle.putInt(ARG_SOURCE, source);
		bundle.putLong(ARG_USER_ID, user_id);
		f.setArguments(bundle);
		return f;
	}

	/**
	 * No user id is stored for a search, so onUpdateData reads it as the default 0.
	 */
	public static UsersFragment create(String query) {
		UsersFragment f = new UsersFragment();
		Bundle bundle = new Bundle();
		bundle.putInt(ARG_SOURCE, SEARCH);
		bundle.putString(ARG_SEARCH_QUERY, query);
		f.setArguments(bundle);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The adapter is created here so onCreateView always has one to attach. It has full
		// rows whatever the source argument is.
		adapter = new UsersAdapter(getActivity(), UsersAdapter.PHONE_FULL);
	}

	private final OnChangeListener changeListener = new OnChangeListener() {
		@Override
		public void onChange(boolean isAfterStreaming) {
			// Updates are dropped while the fragment is paused or hidden; the rows show on a later
			// onChange call made once both conditions hold.
			if (isResumed() && getUserVisibleHint()) {
				ArrayList<DataListItem> t = dataList != null ? dataList.fetch() : null;
				String filterString = "";
				// The filter string stays empty when the host activity does not implement
				// FilterStringProvider.
				if (getActivity() instanceof FilterStringProvider) {
					filterString = ((FilterStringProvider) getActivity()).getFilterString();
				}
				FilterHelper.filterUsers(t, filterString);
				adapter.setData(t);
			}
		}
	};

	public interface FilterStringProvider {
		String getFilterString();
	}

	private DataList dataList;
	private ListView listView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		listView = new ListView(getActivity());
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new UsersListViewItemClickListener());
		return listView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Detaching here stops the DataList from calling into this fragment after it has been
		// destroyed.
		if (dataList != null) {
			dataList.removeOnChangeListener(changeListener);
		}
	}

	@Override
	public void onUpdateData(boolean newSession) {
		// The list is chosen again only for a new session; otherwise the method just pushes fresh
		// data at the end.
		if (newSession) {
			// The listener comes off the old list before dataList is replaced, so the old list can
			// no longer update this adapter.
			if (dataList != null) {
				dataList.removeOnChangeListener(changeListener);
			}

			if (Sessions.hasCurrent()) {
				long user_id = getArguments().getLong(ARG_USER_ID, 0);

				int mode = getArguments().getInt(ARG_SOURCE, 0);
				String search_query = getArguments().getString(ARG_SEARCH_QUERY);

				switch (mode) {
				case FOLLOWERS:
					dataList = Sessions.isCurrent(user_id) ? Sessions.getCurrent().followers : Sessions.getCurrent().getUserFollowersDataList(user_id);
					break;
				case FRIENDS:
					dataList = Sessions.isCurrent(user_id) ? Sessions.getCurrent().friends : Sessions.getCurrent().getUserFriendsDataList(user_id);
					break;
				case SEARCH:
					dataList = Sessions.getCurrent().getUsersSearchDataList(search_query);
					break;
				}
			} else {
				dataList = null;
			}

			if (dataList != null) {
				dataList.addOnChangeListener(changeListener);
			}
		}

		// This runs on every call, with or without a new session, so the adapter always reflects
		// the chosen list.
		changeListener.onChange(false);
	}

	@Override
	public void refresh() {
		// Reloaded rows reach the adapter only through changeListener when the list reports a
		// change.
		if (dataList != null) {
			dataList.reload();
		}
	}

	@Override
	public void jumpToTop() {
		// listView stays null until onCreateView has run.
		if (listView != null) {
			listView.setSelection(0);
		}
	}
}
