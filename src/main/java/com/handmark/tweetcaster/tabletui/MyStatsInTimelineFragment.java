/*
 * Shows statistics about the current session's timeline in one list. It subscribes to the timeline
 * data list, and on each change it rebuilds a MyStatsOveral from the fetched tweets. The stats
 * become header, tweeter, mention, trend and time-of-day rows for statsAdapter, while the retweets
 * go to timelineAdapter; both are merged into one adapter for the ListView. Data can arrive before
 * the views exist, so view fields are null-checked. Clicks on stat rows go to the host activity or
 * start a search, and the load-more button asks the data list for more tweets.
 */
package com.handmark.tweetcaster.tabletui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.app.SearchManager;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.handmark.tweetcaster.MyStatsMergeAdapter;
import com.handmark.tweetcaster.R;
import com.handmark.tweetcaster.TweetData;
import com.handmark.tweetcaster.db.BaseDataList;
import com.handmark.tweetcaster.db.DataList;
import com.handmark.tweetcaster.sessions.Sessions;
import com.handmark.tweetcaster.stats.MyStatsOveral;
import com.handmark.tweetcaster.stats.NameCount;
import com.handmark.tweetcaster.stats.UserCount;
import com.handmark.tweetcaster.tabletui.MyStatsPageAdapter.DataItem;
import com.handmark.tweetcaster.tabletui.MyStatsPageAdapter.DataItem.DataType;
import com.handmark.twitapi.TwitStatus;
import com.handmark.twitapi.TwitUser;
import com.handmark.utils.Helper;
import com.handmark.utils.LookupUsersHelper;

import java.util.ArrayList;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class MyStatsInTimelineFragment extends Fragment {

	private DataList dataList;
	private TimelineAdapter timelineAdapter;
	private MyStatsPageAdapter statsAdapter;
	private MyStatsMergeAdapter adapter;

	private OnAdvancedSelectedListener advancedListener;
	private ListView list;
	private TextView footerText;
	private ProgressBar progress;
	private Button loadMore;
	/**
	 * Rebuilt on each showData call; the click handler reads its lists, so clicks always act on
	 * the stats behind the rows last shown.
	 */
	private MyStatsOveral stats;

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		// The cast throws ClassCastException if the host activity does not implement
		// OnAdvancedSelectedListener; the item-click handler relies on this field being set.
		advancedListener = (OnAdvancedSelectedListener)activity;
	}

	/**
	 * When the user lookup finishes off the UI thread, the list is redrawn on the UI thread with
	 * showData(false), so the redraw does not start another lookup and loop.
	 */
	private final LookupUsersHelper lookuper = new LookupUsersHelper() {

		@Override
		public void postLookupNoUIThread(ArrayList<TwitUser> arrayList) {
			// Skips the redraw if the fragment was detached while the lookup ran, since
			// getActivity would be null and getString in showData needs an attached fragment.
			if (getActivity() != null && isAdded() ) {
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showData(false);
					}
				});
			}
		}
	};
	
	private BaseDataList.EventsListener changeListener = new BaseDataList.EventsListener() {
		@Override
		public void onChange(boolean afterStreaming) {
			if (isAdded() && getActivity() != null) {
				// Change events are moved to the UI thread before adapters and views are touched;
				// passing true lets mentions in the new data be looked up.
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showData(true);
						showStatus();
					}
				});
			}
		}
	};

	private View.OnClickListener loadMoreClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Status is refreshed right after the request so the progress bar and button follow
			// the data list's state at once; later updates arrive through changeListener.
			dataList.loadMore(getActivity(), null, true);
			showStatus();
		}

	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The listener is registered here and removed in onDestroy, so it covers the whole
		// fragment life, including the time before any views exist.
		dataList = Sessions.getCurrent().timeline;
		dataList.addEventsListener(changeListener);

		statsAdapter = new MyStatsPageAdapter(getActivity());
		
		timelineAdapter = new TimelineAdapter(getActivity());
		timelineAdapter.show_retweet_count = true;
		timelineAdapter.setOnTweetActionsClickListener(actionsListener);
		
		adapter = new MyStatsMergeAdapter(statsAdapter, timelineAdapter);

		// The reload starts before onCreateView; results that come in before the views exist still
		// update the adapters, while showData and showStatus skip the missing views.
		dataList.reload(getActivity(), null);
	}

	@Override
	public void onDestroy() {
		dataList.removeEventsListener(changeListener);
		super.onDestroy();
	}

	private TimelineAdapter.OnTweetActionsClickListener actionsListener = new TimelineAdapter.OnTweetActionsClickListener() {

		@Override
		public void onClick(View view, TwitStatus tweet) {
			TimelineTwitActionsPopupMenu popupMenu = new TimelineTwitActionsPopupMenu(getActivity(), view, false, dataList, tweet);
			popupMenu.show();
		}
	};
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View thisView = inflater.inflate(R.layout.tablet_my_stats_content_fragment, container, false);

		this.list = (ListView) thisView.findViewById(R.id.list);
		this.footerText = (TextView) thisView.findViewById(R.id.footer_left_text);
		this.progress = (ProgressBar) thisView.findViewById(R.id.progress);
		this.loadMore = (Button) thisView.findViewById(R.id.load_more);

		list.setAdapter(adapter);
		list.setOnItemClickListener(listItemClick);
		loadMore.setOnClickListener(loadMoreClick);

		// Fills the list with whatever is already loaded and sets footer and button state, since
		// change events before this point had no views to update.
		showData(true);
		showStatus();

		return thisView;
	}

	private void showStatus() {
		// Returns early when called before onCreateView has found the views.
		if (progress == null && loadMore == null) {
			return;
		}

		// data list state 1 means loading, 3 means no more data
		boolean loadingMore = (dataList.state == 1);
		boolean noMore = (dataList.state == 3);
		if (loadingMore) {
			progress.setVisibility(View.VISIBLE);
		} else {
			progress.setVisibility(View.GONE);
		}
		loadMore.setEnabled(!noMore);
	}

	private void showData(boolean requestLookupIfNeeded) {
		try {
			ArrayList<TweetData> allData = dataList.fetchTweets();

			stats = new MyStatsOveral(allData);
			
			ArrayList<DataItem> displayedData = constructDisplayedData();
			
			statsAdapter.displayNewData(displayedData);
			
			// Only the retweets among the fetched tweets go to the timeline part of the merged
			// list.
			timelineAdapter.setData(stats.retweets);
		
			adapter.notifyDataSetChanged();

			if (footerText != null) {
				footerText.setText(getString(R.string.based_on_tweets, stats.tweet_count));
			}

			if (requestLookupIfNeeded) {
				// Looks up users for the mentions; when the lookup finishes, lookuper calls
				// showData(false).
				lookuper.lookup(stats.mentions, 6, true);
			}
		} catch (Throwable ex) {
			ex.printStackTrace();
			Helper.reportError(ex, null);
		}
	}

	private AdapterView.OnItemClickListener listItemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Rows from timelineAdapter are not DataItem and are ignored here; HEADER and TIME
			// rows, including the no-entries rows, do nothing either.
			if (adapter.getItem(position) instanceof DataItem) {
				DataItem item = (DataItem) adapter.getItem(position);
				switch (item.getType()) {
				case HEADER:
					break;
				case TIME:
					break;
				case MENTION:
					advancedListener.onUserListSelected(getString(R.string.top_mentions), stats.mentions, true);
					break;
				case TWEETER:
					advancedListener.onUserListSelected(getString(R.string.top_tweeters), stats.tweeters, true);
					break;
				case TREND:
					Intent intent = new Intent(getActivity(), SearchResultActivity.class);
					intent.setAction(Intent.ACTION_SEARCH);
					// The query is the bare trend name given as the item's third constructor
					// argument, not the label that includes the count.
					intent.putExtra(SearchManager.QUERY, item.getTrend());
					startActivity(intent);
					break;
				case TREND_MORE:
					advancedListener.onTrendsListSelected(getString(R.string.top_trends), stats.trends);
					break;
				}
			}
		}
	};

	/**
	 * Builds the rows in fixed order: tweeters, mentions, trends, new tweets per time of day, then
	 * the most-retweeted header. An empty tweeters or mentions list gets a TIME row with the
	 * no-entries text instead.
	 */
	private ArrayList<DataItem> constructDisplayedData() {
		ArrayList<DataItem> result = new ArrayList<DataItem>();

		result.add(new DataItem(DataType.HEADER, getActivity().getString(R.string.top_tweeters_upper)));

		if (stats.tweeters.size() == 0) {
			result.add(new DataItem(DataType.TIME, getActivity().getString(R.string.no_entries_in_this_list)));
		} else {
			result.add(new DataItem(DataType.TWEETER, stats.tweeters));
		}

		result.add(new DataItem(DataType.HEADER, getActivity().getString(R.string.top_mentions_upper)));

		if (stats.mentions.size() == 0) {
			result.add(new DataItem(DataType.TIME, getActivity().getString(R.string.no_entries_in_this_list)));
		} else {
			result.add(new DataItem(DataType.MENTION, stats.mentions));
		}

		result.add(new DataItem(DataType.HEADER, getActivity().getString(R.string.top_trends_upper)));
		// At most five TREND rows are added, and the TREND_MORE row appears only when a sixth
		// trend exists. For 7 trends: trends 0 to 4, then the more-row; for 5 trends: five rows
		// and no more-row; for none: only the header.
		for (int i = 0; i < stats.trends.size(); i++) {
			if (i == 5) {
				result.add(new DataItem(DataType.TREND_MORE, "View Full List"));
				break;
			}
			final NameCount trendCount = stats.trends.get(i);
			DataItem item = new DataItem(DataType.TREND, trendCount.name + " (" + trendCount.count + ")", trendCount.name);
			result.add(item);
		}
		result.add(new DataItem(DataType.HEADER, getActivity().getString(R.string.stats_new_tweets_upper)));
		// hoursMap holds eight three-hour periods of the day
		int first_period = -1;
		// first_period and last_period are the first and last periods with a nonzero count; both
		// stay -1 when all eight counts are zero.
		for (int i = 0; i < 8; i++) {
			if (stats.hoursMap[i] != 0) {
				first_period = i;
				break;
			}
		}

		int last_period = -1;
		for (int i = 7; i >= 0; i--) {
			if (stats.hoursMap[i] != 0) {
				last_period = i;
				break;
			}
		}
		if (first_period == -1) {
			result.add(new DataItem(DataType.TIME, getActivity().getString(R.string.no_entries_in_this_list)));
		} else {
			// Every period from first_period to last_period is shown, including zero counts
			// between them, while zero periods at either end are left out. For counts
			// {0,2,0,5,0,0,0,0}: first is 1 and last is 3, giving 3-6 AM (2), 6-9 AM (0) and 9
			// AM-12 PM (5).
			if (first_period <= 0 && last_period >= 0) {
				result.add(new DataItem(DataType.TIME, "12:00 AM - 3:00 AM (" + stats.hoursMap[0] + ")\n"));
			}
			if (first_period <= 1 && last_period >= 1) {
				result.add(new DataItem(DataType.TIME, "3:00 AM - 6:00 AM (" + stats.hoursMap[1] + ")\n"));
			}
			if (first_period <= 2 && last_period >= 2) {
				result.add(new DataItem(DataType.TIME, "6:00 AM - 9:00 AM (" + stats.hoursMap[2] + ")\n"));
			}
			if (first_period <= 3 && last_period >= 3) {
				result.add(new DataItem(DataType.TIME, "9:00 AM - 12:00 PM (" + stats.hoursMap[3] + ")\n"));
			}
			if (first_period <= 4 && last_period >= 4) {
				result.add(new DataItem(DataType.TIME, "12:00 PM - 3:00 PM (" + stats.hoursMap[4] + ")\n"));
			}
			if (first_period <= 5 && last_period >= 5) {
				result.add(new DataItem(DataType.TIME, "3:00 PM - 6:00 PM (" + stats.hoursMap[5] + ")\n"));
			}
			if (first_period <= 6 && last_period >= 6) {
				result.add(new DataItem(DataType.TIME, "6:00 PM - 9:00 PM (" + stats.hoursMap[6] + ")\n"));
			}
			if (first_period <= 7 && last_period >= 7) {
				result.add(new DataItem(DataType.TIME, "9:00 PM - 12:00 AM (" + stats.hoursMap[7] + ")"));
			}
		}
		// This header gets no rows from this method; the retweets are set on timelineAdapter in
		// showData.
		result.add(new DataItem(DataType.HEADER, getActivity().getString(R.string.most_rtd_upper)));
		
		
		return result;
	}

	/**
	 * Implemented by the host activity; onAttach casts the activity to it.
	 */
	public static interface OnAdvancedSelectedListener {
		void onUserListSelected(String title, ArrayList<UserCount> items, boolean showStatuses);

		void onTrendsListSelected(String title, ArrayList<NameCount> items);
	}
}
