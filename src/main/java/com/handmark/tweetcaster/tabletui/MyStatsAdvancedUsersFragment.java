/*
 * Shows users with an optional count, formatted as a plain number or, when countsAsDate is set, as
 * a long-style date. After the first bind it asks LookupUsersHelper to look up the users. The
 * lookup callback merges the results into the source list off the UI thread, then rebuilds the
 * adapter data on the UI thread if the activity is still alive. Taps go to
 * UsersListViewItemClickHelper.
 */
package com.handmark.tweetcaster.tabletui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.os.Build;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.tweetcaster.datalists.DataListItem;
import com.handmark.tweetcaster.stats.UserCount;
import com.handmark.twitapi.TwitUser;
import com.handmark.utils.LookupUsersHelper;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class MyStatsAdvancedUsersFragment extends MyStatsAdvancedFragmentAbs {

	private ArrayList<UserCount> users;
	private UsersAdapter adapter;
	private boolean showCounts = false;
	private boolean countsAsDate = false;
	
	/**
	 * Created only when countsAsDate is true, which is exactly when the date branch below uses it.
	 */
	private DateFormat sdf = null;
	
	public static MyStatsAdvancedUsersFragment getInstance(
			Fragment prevFrag, 
			String title, 
			ArrayList<UserCount> users,
			boolean showCounts, 
			boolean countsAsDate) {
		
		MyStatsAdvancedUsersFragment result = new MyStatsAdvancedUsersFragment();
		result.setPreviousFragment(prevFrag);
		result.setTitle(title);
		result.users = users;
		result.showCounts = showCounts;
		result.countsAsDate = countsAsDate;
		if (countsAsDate) {
			// The long date style follows the default locale.
			result.sdf = SimpleDateFormat.getDateInstance(SimpleDateFormat.LONG);
		}
		return result;
	}

	@Override
	protected void onBindDataToListView(ListView listView) {
		adapter = new UsersAdapter(getActivity(), UsersAdapter.ViewType.FULL);
		adapter.setData(createDataForAdapter(users));
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(itemClickListener);
		// The lookup starts after the adapter is attached, so the list first shows the users as
		// given and refreshes when results arrive.
		lookuper.lookup(users, 100, false);
	}

	private ArrayList<DataListItem> createDataForAdapter(ArrayList<UserCount> users) {
		ArrayList<DataListItem> result = new ArrayList<DataListItem>();
		
		// A null users list yields an empty adapter instead of failing.
		if (users != null) {
			for (UserCount name : users) {
				DataListItem.User item = new DataListItem.User(name.user);
				if (showCounts) {
					if (countsAsDate) {
						// DateFormat.format accepts a Number and treats it as milliseconds since
						// the epoch, so the count is rendered as a date.
						item.setCount(sdf.format(name.count));
					} else {
						item.setCount(Long.toString(name.count));
					}
				}
				
				result.add(item);
			}
		}
		
		return result;
	}
	
	private final LookupUsersHelper lookuper = new LookupUsersHelper() {

		@Override
		public void postLookupNoUIThread(ArrayList<TwitUser> result) {
			// Runs on a background thread; it updates users in place before the UI refresh
			// rebuilds the items from it.
			updateInSource(users, result);
			final Activity activity = getActivity();
			// getActivity is null once the fragment is detached, and in that case, or while the
			// activity is finishing, the refresh is skipped.
			if (activity != null && !activity.isFinishing()) {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						adapter.setData(createDataForAdapter(users));
						adapter.notifyDataSetChanged();
					}
				});
			}
		}
	};
	
	private final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			DataListItem item = adapter.getItem(position);
			UsersListViewItemClickHelper.onItemClick(getActivity(), item);	
		}
	};
		
		
}
