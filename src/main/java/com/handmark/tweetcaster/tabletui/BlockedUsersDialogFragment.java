/*
 * Dialog that lists the current session's blocked users. When onUpdateData reports a session
 * change, the change listener moves from the old session's blocked-users data list to the new one
 * and the empty-list text is rebuilt with the account's screen name. Each data change then refills
 * the adapter, but only while the fragment is resumed and not hidden. The listener is detached in
 * onDestroy.
 */
package com.handmark.tweetcaster.tabletui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.handmark.tweetcaster.R;
import com.handmark.tweetcaster.SessionedDialogFragment;
import com.handmark.tweetcaster.UsersAdapter;
import com.handmark.tweetcaster.datalists.DataList;
import com.handmark.tweetcaster.datalists.OnChangeListener;
import com.handmark.tweetcaster.listeners.UsersListViewItemClickListener;
import com.handmark.tweetcaster.sessions.Sessions;

public class BlockedUsersDialogFragment extends SessionedDialogFragment {

	private UsersAdapter adapter;
	private DataList dataList;

	private final OnChangeListener changeListener = new OnChangeListener() {
		@Override
		public void onChange(boolean isAfterStreaming) {
			// Changes that arrive while paused or hidden are dropped; the direct call at the end
			// of onUpdateData refills the adapter whenever that method runs.
			if (BlockedUsersDialogFragment.this.isResumed() && !BlockedUsersDialogFragment.this.isHidden()) {
				adapter.setData(dataList != null ? dataList.fetch() : null);
			}
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		adapter = new UsersAdapter(getActivity(), UsersAdapter.TABLET_SHORT);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View thisView = inflater.inflate(R.layout.tablet_blocked_users, container, false);
		ListView listView = (ListView)thisView.findViewById(R.id.list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new UsersListViewItemClickListener());
		return thisView;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (dataList != null) {
			dataList.removeOnChangeListener(changeListener);
		}
	}

	@Override
	public void onUpdateData(boolean sessionChanged) {
		// Detaching before attaching keeps this fragment from listening to two sessions' lists at
		// once.
		if (sessionChanged) {
			if (dataList != null) {
				dataList.removeOnChangeListener(changeListener);
			}
			dataList = Sessions.hasCurrent() ? Sessions.getCurrent().getBlockedUsersDataList() : null;
			if (dataList != null) {
				dataList.addOnChangeListener(changeListener);
			}
			// With no current session the empty text is blank.
			adapter.setEmptyText(Sessions.hasCurrent() ? 
					getString(R.string.has_not_blocked_anyone, "@" + Sessions.getCurrent().accountUserScreenName) : "");
		}
		// Refreshes at once rather than waiting for the next data change; with no session dataList
		// is null and the adapter is given null.
		changeListener.onChange(false);
	}

}
