package com.handmark.tweetcaster.tabletui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.handmark.tweetcaster.R;
import com.handmark.tweetcaster.SessionedDialogFragment;
import com.handmark.tweetcaster.UsersAdapter;
import com.handmark.tweetcaster.datalists.OnChangeListener;
import com.handmark.tweetcaster.listeners.UsersListViewItemClickListener;
import com.handmark.tweetcaster.sessions.PendingRequestsDataList;
import com.handmark.tweetcaster.sessions.Sessions;

/**
 * The account's pending follower requests, opened from the tablet profile menu. Requests are
 * answered on the web page the hint opens.
 */
public class FollowerRequestsDialogFragment extends SessionedDialogFragment {

	private UsersAdapter adapter;
	private PendingRequestsDataList dataList;

	private final OnChangeListener changeListener = new OnChangeListener() {
		@Override
		public void onChange(boolean isAfterStreaming) {
			// Changes that arrive while paused or hidden are dropped; onUpdateData calls this
			// directly to catch up.
			if (isResumed() && !isHidden()) {
				adapter.setData(dataList != null ? dataList.fetch() : null);
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		adapter = new UsersAdapter(getActivity(), UsersAdapter.TABLET_SHORT);
		adapter.setEmptyText(getString(R.string.no_requests_available));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View thisView = inflater.inflate(R.layout.tablet_follower_requests, container, false);
		thisView.findViewById(R.id.tv_hint_text).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://mobile.twitter.com/follower_requests")));
			}
		});
		ListView listView = (ListView) thisView.findViewById(R.id.list);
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
		// The listener moves from the old session's list to the new one.
		if (sessionChanged) {
			if (dataList != null) {
				dataList.removeOnChangeListener(changeListener);
			}
			dataList = Sessions.hasCurrent() ? Sessions.getCurrent().getPendingRequestsUsersDataList() : null;
			if (dataList != null) {
				dataList.addOnChangeListener(changeListener);
			}
		}
		changeListener.onChange(false);
	}

}
