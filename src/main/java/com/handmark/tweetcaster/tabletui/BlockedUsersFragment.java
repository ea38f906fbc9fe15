/*
 * Shows the current session's blocked users in a dialog list and keeps that list in step with the
 * session's data list. onCreate takes the shared data list from the session and subscribes to its
 * changes. onCreateView builds the list and fills the adapter from an initial fetch. Each later
 * change refills the adapter while the fragment is attached, and onDismiss unsubscribes.
 */
package com.handmark.tweetcaster.tabletui;

import android.annotation.TargetApi;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.tweetcaster.R;
import com.handmark.tweetcaster.datalists.DataList;
import com.handmark.tweetcaster.datalists.DataListItem;
import com.handmark.tweetcaster.datalists.OnChangeListener;
import com.handmark.tweetcaster.sessions.Sessions;
import com.handmark.twitapi.TwitUser;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class BlockedUsersFragment extends DialogFragment {

	private UsersAdapter adapter;
	
	private DataList<TwitUser> dataList;
	

	public static BlockedUsersFragment newInstance() {
		BlockedUsersFragment f = new BlockedUsersFragment();
        Bundle args = new Bundle();        
        f.setArguments(args);
        return f;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		dataList = Sessions.getCurrent().getBlockedUsersDataList();
		// This subscription is paired with the removal in onDismiss, so the shared data list stops
		// calling back once the dialog goes away.
		dataList.addOnChangeListener(dataListOnChangeListener);
		
		adapter = new UsersAdapter(getActivity(), UsersAdapter.ViewType.SHORT);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		getDialog().setTitle(R.string.blocked_list);
		
        View thisView = inflater.inflate(R.layout.tablet_blocked_users, container, false);
        
        ListView listView = (ListView) thisView.findViewById(R.id.list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(itemClickListener);
		
		TextView emptyText = (TextView) thisView.findViewById(R.id.empty);
		// The empty view shows the signed-in user's screen name with an "@" prefix; the ListView
		// shows it only while the adapter has no rows.
		emptyText.setText(getString(R.string.has_not_blocked_anyone, "@" + Sessions.getCurrent().getUser().screen_name ));
				listView.setEmptyView(emptyText);

		// This is the first fill; later refreshes arrive only through dataListOnChangeListener.
		adapter.setData(dataList.fetch());
		
		return thisView;
	}
	
	

    private final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The position indexes the adapter directly, because the list has no header rows that
			// would shift it.
			DataListItem item = adapter.getItem(position);

			UsersListViewItemClickHelper.onItemClick(getActivity(), item);
		}
    };
	
	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		dataList.removeOnChangeListener(dataListOnChangeListener);
		
	}
	
	private final OnChangeListener dataListOnChangeListener = new OnChangeListener() {
		@Override
		public void onChange(boolean isAfterStreaming) {
			// Change events can arrive after the fragment has been detached or while it is being
			// removed, so the refill is skipped when there is no activity.
			if (getActivity() != null && !isRemoving())
				adapter.setData(dataList.fetch());
		}	
	};
	
	
}
