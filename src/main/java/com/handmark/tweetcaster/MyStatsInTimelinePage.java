/*
 * Computes statistics from the current session's timeline and shows them in one ListView, followed
 * by the most-retweeted tweets. The statistics are top tweeters, mentions, trends and tweets per
 * three-hour period. A MyStatsMergeAdapter puts the stats rows first and the timeline rows after
 * them. showData builds MyStatsOveral on a background thread, and displayStats then fills both
 * child adapters on the UI thread. Each timeline change recomputes the stats and looks up
 * mentioned users; when the lookup finishes, the stats are computed once more without a lookup.
 * The load-more button and the initial reload show a progress view until loadMoreCallback hides
 * it.
 */
package com.handmark.tweetcaster;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.tweetcaster.db.BaseDataList;
import com.handmark.tweetcaster.db.DataList;
import com.handmark.tweetcaster.sessions.Sessions;
import com.handmark.tweetcaster.stats.MyStatsOveral;
import com.handmark.tweetcaster.stats.NameCount;
import com.handmark.tweetcaster.stats.StatsListViewDataItem;
import com.handmark.twitapi.TwitMessage;
import com.handmark.twitapi.TwitStatus;
import com.handmark.twitapi.TwitUser;
import com.handmark.utils.Helper;
import com.handmark.utils.LookupUsersHelper;

import java.util.ArrayList;

public class MyStatsInTimelinePage extends BasePage {
	private final MyStatsPageAdapter statsAdapter;
	private final TimelineAdapter timelineAdapter;
	private final MyStatsMergeAdapter adapter;
	private final DataList dataList;
	
	private final TimelineClickHelper clickHelper;
	
	public MyStatsInTimelinePage(Activity activity) {
		super(activity, R.layout.my_stats_in_timeline);
		// The click handler reads dataList only when clicked, by which time the constructor below
		// has assigned it.
		getView().findViewById(R.id.load_more_1).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showProgress(true);
				dataList.loadMore(getActivity(), loadMoreCallback, false);
			}
		});
		
		dataList = Sessions.getCurrent().timeline;
		dataList.addEventsListener(changeListener);
		
		statsAdapter = new MyStatsPageAdapter(getActivity());
		timelineAdapter = new TimelineAdapter(getActivity());
		timelineAdapter.auto_load_more = false;
		timelineAdapter.show_retweet_count = true;
		
		clickHelper = new TimelineClickHelper(getActivity(), false, new TimelineClickHelper.Callback() {
			
			@Override
			public void onFavoriteChanged() {
				adapter.notifyDataSetChanged();
			}
		});
		
		// The adapter order fixes stats rows before timeline rows, and listClickListener relies on
		// that to split positions.
		adapter = new MyStatsMergeAdapter(statsAdapter, timelineAdapter);
		
		ListView list = (ListView)getView().findViewById(R.id.list);
		list.setAdapter(adapter);
		list.setOnItemClickListener(listClickListener);
		// Stats are first shown from the tweets already held, and then a reload is started.
		showData(true);
		
		showProgress(true);
		dataList.reload(getActivity(), loadMoreCallback);
	}
	
	
	/**
	 * The stats are built on a new thread at below-normal priority so the UI thread is not held
	 * up. The result is handed to displayStats on the UI thread.
	 */
	private void showData(final boolean lookup_missing_users){
		Thread t = new Thread(){
			public void run() {
				final MyStatsOveral stats = new MyStatsOveral(dataList.fetchTweets());
				// The page may have lost its activity while computing; the result is then dropped.
				if (getActivity() == null)
					return;
				getActivity().runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						displayStats(stats);						
					}
				});
				
				if(lookup_missing_users){
					// The lookup's callback calls showData(false), so a lookup triggers one
					// recomputation and no further lookups.
					lookuper.lookup(stats.mentions, 4, true);
				}				
			}
		};
		t.setPriority(Thread.NORM_PRIORITY - 1);
		t.start();
	}
	
	/**
	 * Rows are built in a fixed section order. Each section has a header, and an empty section
	 * gets a no-data row. Any error is reported and swallowed so the page keeps its previous rows.
	 */
	private void displayStats(MyStatsOveral stats){
		try{
			if (getActivity() == null)
				return;
			ArrayList<StatsListViewDataItem> newData = new ArrayList<StatsListViewDataItem>();
			newData.add(StatsListViewDataItem.Factory.getHeader(getActivity().getString(R.string.top_tweeters_upper)));
			if(stats.tweeters.size() == 0)
				newData.add(StatsListViewDataItem.Factory.getNoData());				
			else				
				newData.add(StatsListViewDataItem.Factory.getUsers(stats.tweeters, 0));
			
			newData.add(StatsListViewDataItem.Factory.getHeader(getActivity().getString(R.string.top_mentions_upper)));
			if(stats.mentions.size() == 0)
				newData.add(StatsListViewDataItem.Factory.getNoData());				
			else					
				newData.add(StatsListViewDataItem.Factory.getUsers(stats.mentions, 1));
			
			newData.add(StatsListViewDataItem.Factory.getHeader(getActivity().getString(R.string.top_trends_upper)));
			if(stats.trends.size() == 0)
				newData.add(StatsListViewDataItem.Factory.getNoData());				
			else {
				// At most five trend rows are shown. When a sixth exists, one open-full row
				// carrying the whole list replaces the rest. Example: eight trends give five trend
				// rows plus one open-full row; three trends give three rows.
				for(int i = 0; i < stats.trends.size(); i++) {
					if(i == 5){
						newData.add(StatsListViewDataItem.Factory.getOpenFull(stats.trends, 2));
						break;
					}
					NameCount trend_count = stats.trends.get(i);
					newData.add(StatsListViewDataItem.Factory.getTrend(trend_count.name, trend_count.count.toString()));
				}
			}
			
			newData.add(StatsListViewDataItem.Factory.getHeader(getActivity().getString(R.string.stats_new_tweets_upper)));
			
			// The first and last non-zero entries of the eight three-hour buckets are found. Rows
			// are shown for that span only, including zero buckets inside it. Example: with only
			// buckets 2 and 5 non-zero, rows appear for 6 AM through 6 PM, and 9 AM–12 PM and 12
			// PM–3 PM show 0.
			int first_period = -1;
			for(int i = 0; i < 8; i++)
				if(stats.hoursMap[i] != 0) {
					first_period = i;
					break;
				}
			int last_period = -1;
			for(int i = 7; i >= 0; i--)
				if(stats.hoursMap[i] != 0) {
					last_period = i;
					break;
				}
			
			// An all-zero map leaves first_period at -1 and shows a single no-data row.
			if(first_period == -1)
				newData.add(StatsListViewDataItem.Factory.getNoData());				
			else{
				if(first_period <= 0 && last_period >= 0) newData.add(StatsListViewDataItem.Factory.getTime("12:00 AM - 3:00 AM", Integer.toString(stats.hoursMap[0])));
				if(first_period <= 1 && last_period >= 1) newData.add(StatsListViewDataItem.Factory.getTime("3:00 AM - 6:00 AM", Integer.toString(stats.hoursMap[1])));
				if(first_period <= 2 && last_period >= 2) newData.add(StatsListViewDataItem.Factory.getTime("6:00 AM - 9:00 AM", Integer.toString(stats.hoursMap[2])));
				if(first_period <= 3 && last_period >= 3) newData.add(StatsListViewDataItem.Factory.getTime("9:00 AM - 12:00 PM", Integer.toString(stats.hoursMap[3])));
				if(first_period <= 4 && last_period >= 4) newData.add(StatsListViewDataItem.Factory.getTime("12:00 PM - 3:00 PM", Integer.toString(stats.hoursMap[4])));
				if(first_period <= 5 && last_period >= 5) newData.add(StatsListViewDataItem.Factory.getTime("3:00 PM - 6:00 PM", Integer.toString(stats.hoursMap[5])));
				if(first_period <= 6 && last_period >= 6) newData.add(StatsListViewDataItem.Factory.getTime("6:00 PM - 9:00 PM", Integer.toString(stats.hoursMap[6])));
				if(first_period <= 7 && last_period >= 7) newData.add(StatsListViewDataItem.Factory.getTime("9:00 PM - 12:00 AM", Integer.toString(stats.hoursMap[7])));
			}
			
			// This last header has no stats rows under it; the retweets that follow come from
			// timelineAdapter.
			newData.add(StatsListViewDataItem.Factory.getHeader(getActivity().getString(R.string.most_rtd_upper)));
			
			timelineAdapter.displayNewData(stats.retweets);
			statsAdapter.setData(newData);
			// Both child adapters are filled before the merged adapter is told to redraw.
			adapter.notifyDataSetChanged();
			
			String text = getActivity().getString(R.string.based_on_tweets, stats.tweet_count);
			((TextView)getView().findViewById(R.id.footer_left_text_1)).setText(text);
	
		}catch (Throwable th) {
			th.printStackTrace();
			Helper.reportError(th, null);
		}
	}
	
	private final LookupUsersHelper lookuper = new LookupUsersHelper() {
		
		@Override
		public void postLookupNoUIThread(ArrayList<TwitUser> result) {
			if(getActivity() == null || getActivity().isFinishing())
        		return;
			showData(false); // no recursion, wi don't need to lookup users on next step, we already have their descriptions, whatever they are  		
		}
	};
	
	/**
	 * Can be called from any thread, because the visibility change is posted to the UI thread.
	 */
	public void showProgress(final boolean show){
		if(getActivity() == null || getActivity().isFinishing())
			return;
		
		getActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				getView().findViewById(R.id.progress1).setVisibility(show ? View.VISIBLE : View.GONE);
			}
		});
	}
	
	private final AdapterView.OnItemClickListener listClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, final View view,
				int pos, long id) {
			// Positions below the stats count are stats rows, and the rest are shifted into
			// timelineAdapter. Example: with 12 stats rows, position 14 is timeline item 2.
			if(pos < statsAdapter.getCount()) {
				StatsListViewDataItem item = statsAdapter.getItem(pos);
				switch (item.getType()) {
				case TREND:
					MyStatsDetailsActivity.openTrend(item.getText(), getActivity());
					break;
				case OPEN_FULL:
					showAll(item.getSectionIdForFullView(), item.getFullData(), getActivity());
					break;
				case USERS:
					showAll(item.getSectionIdForFullView(), MyStatsDetailsActivity.wrapUserCountArray(item.getUsers()), getActivity());
					break;
				default:
					break;
				}				
			} else
				clickHelper.displayMenu(timelineAdapter.getItem(pos - statsAdapter.getCount()).twit);
		}
	};
	
	/**
	 * The counts and lists it receives are ignored; it only hides the progress view.
	 */
	private final BaseDataList.DataListCallback loadMoreCallback =  new BaseDataList.DataListCallback() {

		@Override
		public void updateComplete(int tweet_count, ArrayList<TwitStatus> tweets,
				ArrayList<TwitMessage> messages) {
			if(getActivity() == null || getActivity().isFinishing())
        		return;
			getActivity().runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					showProgress(false);
				}
			});
		}
	}; 
	
	private final BaseDataList.EventsListener changeListener = new BaseDataList.EventsListener() {
		
		@Override
		public void onChange(boolean isAfterStreaming) {
			if(getActivity() == null || getActivity().isFinishing())
        		return;
			getActivity().runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					// Every timeline change recomputes the stats with a user lookup.
					showData(true);
					if(getActivity() == null) return;
					
					// While the list's state is 3, the load-more button is disabled.
					boolean end_of_timeline = dataList.state == 3;
					getView().findViewById(R.id.load_more_1).setEnabled(end_of_timeline ? false : true);
				}
			});
		}
	};
	
	@Override
	public void onDestroy() {
		// Removes the listener the constructor registered on the timeline.
		dataList.removeEventsListener(changeListener);
	};
	
	/**
	 * Opens MyStatsDetailsActivity with the data under "stats" and the section id under "section".
	 * Null data starts nothing.
	 */
	public static void showAll(int sectionIdForDetails, ArrayList<NameCount> data, Activity context) {
		if(data != null){
			Intent intent = new Intent(context, MyStatsDetailsActivity.class);
			intent.putExtra("stats", data);
			intent.putExtra("section", sectionIdForDetails);
			context.startActivity(intent);
		}
	}
}
