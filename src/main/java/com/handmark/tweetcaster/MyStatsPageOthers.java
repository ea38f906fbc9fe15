/*
 * Computes and shows statistics about the current account's friends from a paged user list held by
 * the session. The constructor registers a change listener, starts loading the first page if the
 * list is empty, sets up the list view and computes stats once. showData computes MyStatsOthers on
 * a worker thread, and on the UI thread applies only the result of the latest run, tracked by
 * statsGeneration. Each change event recomputes the stats and updates the spinner and the
 * load-more button; onDestroy removes the listener.
 */
package com.handmark.tweetcaster;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.tweetcaster.MyStatsPageAdapter.DataItem;
import com.handmark.tweetcaster.MyStatsPageAdapter.DataItem.DataType;
import com.handmark.tweetcaster.data.CursorDataList;
import com.handmark.tweetcaster.data.DataList;
import com.handmark.tweetcaster.stats.MyStatsOthers;
import com.handmark.twitapi.TwitUser;
import com.handmark.utils.Helper;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class MyStatsPageOthers extends BasePage {
	
	CursorDataList<TwitUser> dataList;
	MyStatsPageAdapter adapter;
	MyStatsOthers stats;
	/**
	 * Raised on the UI thread by each showData call. If run 1 finishes after run 2 has started,
	 * its gen of 1 no longer equals 2, so its result is dropped.
	 */
	int statsGeneration;
	ArrayList<DataItem> newData = new ArrayList<DataItem>();
	/**
	 * Created on first display with the LONG date style and then reused.
	 */
	DateFormat sdf;
	
	public MyStatsPageOthers(Activity activity) {
		super(activity, R.layout.my_stats_others_page, null, null);
		
		dataList = Tweetcaster.kernel.getCurrentSession().getUserFriends2(null, null);
		dataList.addEventsListener(listener );
		// Starts loading only when nothing is cached yet; showStatus then sets the spinner and the
		// button state for that load.
		if (dataList.size() == 0) {
			dataList.loadMore(getActivity(), null, true );
			showStatus();
		}

		ListView list = (ListView)getView().findViewById(R.id.list);
		adapter = new MyStatsPageAdapter(getActivity());
		list.setAdapter(adapter);
		list.setOnItemClickListener(listClickListener);

		// Runs even on an empty list, so the empty sections show until onChange brings data.
		showData();

		getView().findViewById(R.id.load_more_3).setOnClickListener(loadMoreClick);
	}

	private void showData() {
		final int gen = ++statsGeneration;
		Thread t = new Thread() {
			public void run() {
				// The full list is read off the UI thread.
				ArrayList<TwitUser> tweets = dataList.getAll();
				final MyStatsOthers computed = new MyStatsOthers(tweets);
				if (getActivity() != null) {
					getActivity().runOnUiThread(new Runnable() {
						public void run() {
							// Both the check and the assignment run on the UI thread, the same
							// thread that raises statsGeneration, so a stale result never replaces
							// a newer one.
							if (gen == statsGeneration) {
								stats = computed;
								displayStats(stats);
							}
						}
					});
				}
			}
		};
		t.setPriority(Thread.NORM_PRIORITY - 1);
		t.start();
		
	}
	
	private void displayStats(MyStatsOthers stats) {
		try {
			// The listener is registered before the adapter exists, so this skips any display
			// requested before the constructor has created it.
			if (getActivity() != null && adapter != null) {
				if (sdf == null) {
					sdf = SimpleDateFormat.getDateInstance(SimpleDateFormat.LONG);
				}
				newData.clear();
			
				// Four sections, each a header followed by either a "no entries" TIME row or one
				// row carrying the whole list.
				newData.add(new DataItem(DataItem.DataType.HEADER, getActivity().getString(R.string.most_followed)));
				if (stats.most_followed.size() == 0) {
                    newData.add(new DataItem(DataType.TIME, getActivity().getString(R.string.no_entries_in_this_list)));
				} else {
					newData.add(new DataItem(DataType.OTHERS_MOST_FOLLOWED, stats.most_followed, "others_most_followed", stats));
				}
				newData.add(new DataItem(DataItem.DataType.HEADER, getActivity().getString(R.string.verified_accounts)));
				if (stats.verified_friends.size() == 0) {
                    newData.add(new DataItem(DataType.TIME, getActivity().getString(R.string.no_entries_in_this_list)));
				} else {
					newData.add(new DataItem(DataType.OTHERS_VERIFIED, stats.verified_friends, "others_verified", stats));
				}
		        newData.add(new DataItem(DataItem.DataType.HEADER, getActivity().getString(R.string.account_age)));
				if (stats.oldest_friends.size() == 0) {
                    newData.add(new DataItem(DataType.TIME, getActivity().getString(R.string.no_entries_in_this_list)));
				} else {
					newData.add(new DataItem(DataType.OTHERS_AGE, stats.oldest_friends, "others_age", stats));
				}

		        newData.add(new DataItem(DataItem.DataType.HEADER, getActivity().getString(R.string.inactive_users)));
				if (stats.inactive.size() == 0) {
                    newData.add(new DataItem(DataType.TIME, getActivity().getString(R.string.no_entries_in_this_list)));
				} else {
					newData.add(new DataItem(DataType.OTHERS_INACTIVE, stats.inactive, "inactive", stats));
				}
				// The footer counts the friends the stats were computed from, not the total number
				// of friends.
				String text = getActivity().getString(R.string.based_on_friends, stats.friend_count);
				((TextView)getView().findViewById(R.id.footer_left_text_3)).setText(text);			
		
				adapter.displayNewData(newData);
			}
		} catch (Throwable e) {
			e.printStackTrace();
			Helper.reportError(e, null);
		}
	}
	
	private View.OnClickListener loadMoreClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Always passes true, as in the constructor's first load.
			dataList.loadMore(getActivity(), null, true);
			showStatus();
		}
	};

	private void showStatus() {
		// The spinner shows only while the status is 2, and load more is disabled only when it is
		// 0; any other value leaves the button enabled.
		showProgress(dataList.getNextDataStatus() == 2);
		boolean disable = dataList.getNextDataStatus() == 0;
		getView().findViewById(R.id.load_more_3).setEnabled(!disable);
	}

	private void showProgress(final boolean show) {
		if( getActivity() != null && !getActivity().isFinishing() ) {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					final View iv = getView().findViewById(R.id.progress3);
					iv.setVisibility(show ? View.VISIBLE : View.GONE);
				}
			});
		}
	}
	
	private DataList.EventsListener listener = new DataList.EventsListener() {
		@Override
		public void onChange() {
			if( getActivity() != null && !getActivity().isFinishing() ) {
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showData();
						if (getActivity() != null) {
							showStatus();
						}
					}
				});
			}
		}
	};
	
	private AdapterView.OnItemClickListener listClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int pos,
				long id) {
			// No row type is handled, so every click reads its item and does nothing else.
			final DataItem item = newData.get(pos);
			switch (item.getType()) {
			default:
				break;
			}
		}
	};
	
	@Override
	protected void onDestroy() {
		// Detaches from the session's friends list so later changes no longer update this page.
		dataList.removeEventsListener(listener);
	}
}
