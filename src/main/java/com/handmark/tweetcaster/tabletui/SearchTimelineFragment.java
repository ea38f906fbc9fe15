/*
 * Shows a SearchDataList as a filtered timeline. setData moves the dataCallback subscription to
 * the new list. Change events are posted to the UI thread and call notifyDataSetChanged, which
 * fetches the tweets, applies the current content filter and the hide-retweets flag, and gives the
 * result to the TimelineAdapter. The TimelineFilterHelper is created in onCreate and is bound to
 * an inline menu only when the screen is not large. In the other case the filter names reach an
 * outside view through setOrRunListener. Item clicks branch on each row's ItemStatus.
 */
package com.handmark.tweetcaster.tabletui;

import android.annotation.TargetApi;
import android.app.Fragment;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.tweetcaster.R;
import com.handmark.tweetcaster.TweetData;
import com.handmark.tweetcaster.ZipActivity;
import com.handmark.tweetcaster.data.ItemStatus;
import com.handmark.tweetcaster.db.BaseDataList;
import com.handmark.tweetcaster.db.SearchDataList;
import com.handmark.tweetcaster.preference.AppPreferences;
import com.handmark.twitapi.TwitStatus;
import com.handmark.utils.FilterHelper;
import com.handmark.utils.FilterItem;
import com.handmark.utils.Helper;
import com.handmark.utils.IExternalFilterView;
import com.handmark.utils.IJumpToTop;
import com.handmark.utils.TimelineFilterHelper;

import java.util.ArrayList;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class SearchTimelineFragment extends Fragment implements IJumpToTop, IExternalFilterView{

	private SearchDataList data;
	private TimelineAdapter timelineAdapter;
	private ListView dataListView;
	private TimelineFilterHelper filterHelper;

	/**
	 * Holds a listener that setOrRunListener received before onCreate had created filterHelper;
	 * onCreate hands it the filter names and the selected index.
	 */
	private IExternalFilterView.OnFilterReadyListener onFilterReadyListener = null;
	
	private final BaseDataList.EventsListener dataCallback = new BaseDataList.EventsListener() {
		@Override
		public void onChange(boolean isAfterStreaming) {
			// Events may come from another thread, hence runOnUiThread. They are dropped when the
			// fragment is detached or the activity is finishing.
			if (!(getActivity() == null || getActivity().isFinishing()))
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						notifyDataSetChanged();
					}
				});
		}
	};
	
	private TimelineFilterHelper.OnFilterChangedListener filterChangedListener = new TimelineFilterHelper.OnFilterChangedListener() {
		@Override
		public void onCurrentSelected(FilterHelper.ContentFilter filter) {
			// Picking the current filter again scrolls to the top, while choosing a new filter
			// refilters the list.
			doJumpToTop();
		}
		@Override
		public void onContextMenu(View v) {
		}
		@Override
		public void onFilterChanged(FilterHelper.ContentFilter filter) {
			notifyDataSetChanged();
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		filterHelper = new TimelineFilterHelper(getActivity());
		filterHelper.setOnFilterChangedListener(filterChangedListener);
		
		// Delivers the listener that was parked by setOrRunListener, now that filterHelper exists.
		if(onFilterReadyListener != null)
			onFilterReadyListener.onFilterReady(getItems(), getSelectedItemIndex());
		
        timelineAdapter = new TimelineAdapter(getActivity());
        timelineAdapter.isSearch = true;
        timelineAdapter.setOnTweetActionsClickListener(actionsListener);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View thisView = inflater.inflate(R.layout.tablet_right_fragment, container, false);
			
		// The inline filter menu appears only on screens that are not large; isEnabled reports the
		// large-screen case to the outside filter view.
		if(!AppPreferences.isLargeScreen()){
			final View filterView = thisView.findViewById(R.id.filter_menu_layout);
			filterView.setVisibility(View.VISIBLE);
			filterHelper.bindView(getActivity(), (ListView)thisView.findViewById(R.id.filter_menu));
		}
		
		dataListView = (ListView)thisView.findViewById(R.id.timeline);
		dataListView.setEmptyView(thisView.findViewById(R.id.empty_list_view));
		dataListView.setOnItemClickListener(twit_ClickListener);
		dataListView.setAdapter(timelineAdapter);
		
		// Data set before the view existed is shown now; isAdded is already true at this point.
		if (data != null)
			notifyDataSetChanged();
		
		return thisView;
	}
	
	/**
	 * Unsubscribes the previous list first so it no longer triggers refreshes. Passing null only
	 * detaches, and a new list, when the fragment is added, scrolls the list to the top and
	 * refreshes.
	 */
	public void setData(SearchDataList data){
		if(isDataSet()) this.data.removeEventsListener(dataCallback);
		this.data = data;

		if (data != null) {
			data.addEventsListener(dataCallback);
			if(isAdded()){
				dataListView.setSelection(0);
				notifyDataSetChanged();
			}
		}
	}
	
	public boolean isDataSet(){
		return data != null;
	}

	@Override
	public void onDestroy() {
		if(isDataSet()) data.removeEventsListener(dataCallback);
		super.onDestroy();
	}

	/**
	 * Does nothing until the fragment is attached and has data. The same tweets list goes through
	 * doFilter and then to the adapter, and the boolean tells the adapter whether the LINKS filter
	 * is active.
	 */
	public void notifyDataSetChanged() {
		if(isAdded() && isDataSet()){
			FilterHelper.ContentFilter filter = filterHelper.getFilter();
			ArrayList<TweetData> tweets = data.getTweets();
			FilterHelper.doFilter(tweets, filter, null, true, hideRetweets);
			timelineAdapter.setData(tweets, filter == FilterHelper.ContentFilter.LINKS);
		}
	}
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Re-fetches and refilters each time the fragment is shown again.
		if(!hidden){
			notifyDataSetChanged();
		}
	}
	
	private AdapterView.OnItemClickListener twit_ClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int adapterPos, long arg3) {
			try {

				TweetData tweet_M = timelineAdapter.getItem(adapterPos);
				ItemStatus status = tweet_M.status;
				// ERROR and BREAK rows take the else branch and ask their data list to load the
				// gap.
				if(!(status == ItemStatus.ERROR || status == ItemStatus.BREAK)){
					if (status == ItemStatus.ZIPPER) {
						Intent intent = new Intent();
						intent.putExtra("zip_mode", 2);
						intent.setClass(getActivity(), ZipActivity.class);
						startActivityForResult(intent, 4545);
					} else if (status == ItemStatus.NORMAL || status == ItemStatus.MY_TWEET) {
						timelineAdapter.setSelectedTweetId(tweet_M.twit.id);
						System.out.println("twit click");
					} else if (status == ItemStatus.LOAD_MORE) {
						// A LOAD_MORE row asks its own data list for more items.
						tweet_M.dataList.loadMore(getActivity(), null, true);
					}
				} else {
					Long gap_id = (long) 0;
					// A gap row without a tweet passes 0 as the gap id.
					if (tweet_M.twit != null)
						gap_id = tweet_M.twit.id;
					tweet_M.dataList.loadGap(gap_id, getActivity(), null);
				}
			} catch (Throwable e) {
				e.printStackTrace();
				Helper.reportError(e, null);
			}
		}
	};
	
	private boolean hideRetweets = false;
	/**
	 * Refreshes at once so the new flag applies to the list already shown.
	 */
	public void setHideRetweets(boolean value) { this.hideRetweets = value; this.notifyDataSetChanged(); }
	public boolean getHideRetweets() { return this.hideRetweets; }
	
	private TimelineAdapter.OnTweetActionsClickListener actionsListener = new TimelineAdapter.OnTweetActionsClickListener() {
		
		@Override
		public void onClick(View view, TwitStatus tweet) {
			TimelineTwitActionsPopupMenu popupMenu = new TimelineTwitActionsPopupMenu(getActivity(),
					view, false, null, tweet);
			popupMenu.show();
			
		}
	};

	@Override
	public boolean isEnabled() {
		return AppPreferences.isLargeScreen();
	}

	@Override
	public void doJumpToTop() {
		if(dataListView != null)
			dataListView.setSelection(0);
	}
	
	public ArrayList<String> getItems(){
		ArrayList<String> result = new ArrayList<String>();
		for(FilterItem fi : filterHelper.getFilters()){
			result.add(fi.getName());
		}
		return result;
	}
	
	/**
	 * Returns the position of the filter whose id matches the selected id, or 0 when none matches.
	 */
	public int getSelectedItemIndex(){
		for(FilterItem fi : filterHelper.getFilters())
			if(fi.getId() == filterHelper.getSelectedFilterId())
				return filterHelper.getFilters().indexOf(fi);
		return 0;
	}
	
	@Override
	public void setOrRunListener(OnFilterReadyListener value) {
		if(filterHelper != null)
			value.onFilterReady(getItems(), getSelectedItemIndex());
		else
			onFilterReadyListener = value;
	}
	
	@Override
	public void selectFilter(int index) {
		// The index follows the order of getItems; an index out of range throws
		// IndexOutOfBoundsException from get.
		filterHelper.selectFilter(filterHelper.getFilters().get(index).getId());
	}
}
