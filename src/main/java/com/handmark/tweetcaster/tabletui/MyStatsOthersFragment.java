/*
 * Builds a tablet statistics page about the accounts the user follows. It reads the current
 * session's friends DataList, keeps only the User items as TwitUser objects, and summarizes them
 * with MyStatsOthers into most-followed, verified, account-age and inactive groups shown through
 * MyStatsPageAdapter. The list is paged with loadNext, first in onCreate when it is empty and then
 * by the Load more button. Each change notification rebuilds the summary and the progress and
 * button state. Taps on a summary row pass that user list to the host activity's
 * OnAdvancedSelectedListener.
 */
package com.handmark.tweetcaster.tabletui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.handmark.tweetcaster.R;
import com.handmark.tweetcaster.datalists.DataList;
import com.handmark.tweetcaster.datalists.DataListItem;
import com.handmark.tweetcaster.datalists.DataListItem.User;
import com.handmark.tweetcaster.datalists.DataListState;
import com.handmark.tweetcaster.datalists.OnChangeListener;
import com.handmark.tweetcaster.sessions.Sessions;
import com.handmark.tweetcaster.stats.MyStatsOthers;
import com.handmark.tweetcaster.stats.UserCount;
import com.handmark.tweetcaster.tabletui.MyStatsPageAdapter.DataItem;
import com.handmark.tweetcaster.tabletui.MyStatsPageAdapter.DataItem.DataType;
import com.handmark.twitapi.TwitUser;
import com.handmark.utils.Helper;

import java.util.ArrayList;

@TargetApi(11)
public class MyStatsOthersFragment extends Fragment {

	private DataList<TwitUser> dataList;
	
	private TextView footerText;
	private ListView list;
	private ProgressBar progress;
	private Button loadMore;
	
	private OnAdvancedSelectedListener advancedListener;
	
	private MyStatsPageAdapter adapter;
	
	private MyStatsOthers stats;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		// Unconditional cast: an activity that does not implement this file's
		// OnAdvancedSelectedListener makes attach throw ClassCastException.
		advancedListener = (OnAdvancedSelectedListener) activity;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The listener added here is removed in onDestroy; the session keeps the list itself.
		dataList = Sessions.getCurrent().friends;
		dataList.addOnChangeListener(dataListOnChangeListener);
		
		// Stats are built from cached items now so they are never null; a first page is requested
		// only when nothing is cached.
		ArrayList<TwitUser> users = convertDataListItemsToUsers(dataList.fetch());
		if (users.size() == 0){
			dataList.loadNext();
		}
		stats = new MyStatsOthers(users);
		adapter = new MyStatsPageAdapter(getActivity());
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View thisView = inflater.inflate(R.layout.tablet_my_stats_content_fragment, container, false);
		
		list = (ListView) thisView.findViewById(R.id.list);
		footerText = (TextView) thisView.findViewById(R.id.footer_left_text);
		progress = (ProgressBar) thisView.findViewById(R.id.progress);
		loadMore = (Button) thisView.findViewById(R.id.load_more);
		
		list.setAdapter(adapter);
		
		list.setOnItemClickListener(listItemClick);
		
		loadMore.setOnClickListener(loadMoreClick);
		
		showData();
		showStatus();
		
		return thisView;
	}
	
	@Override
	public void onDestroy() {
		dataList.removeOnChangeListener(dataListOnChangeListener);
		super.onDestroy();
	}
	
	private final OnChangeListener dataListOnChangeListener = new OnChangeListener() {
		@Override
		public void onChange(boolean isAfterStreaming) {
			// Ignores changes once detached or while being removed; showData and showStatus also
			// skip work when there is no view.
			if(getActivity() != null && !isRemoving() ){
				showData();
				showStatus();
			}
		}
	};
	
	private OnClickListener loadMoreClick = new OnClickListener() {
		@Override
		public void onClick(View view) {
			// Requests the next page and refreshes the status right away so the progress bar
			// appears before the change event.
			dataList.loadNext();
			showStatus();
		}
	};
	
	private OnItemClickListener listItemClick = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			DataItem item = adapter.getItem(position);
			
			switch (item.getType()) {
				case OTHERS_MOST_FOLLOWED:
					advancedListener.onUserListSelected(getString(R.string.most_followed), stats.most_followed, false);
					break;
					
				case OTHERS_VERIFIED:
					advancedListener.onUserListSelected(getString(R.string.verified_accounts), stats.verified_friends, false);
					break;
					
				case OTHERS_AGE:
					// Account age and inactive lists go through the CountAsDate callback, while
					// the other two use onUserListSelected with isMyStats false.
					advancedListener.onUserListSelectedCountAsDate(getString(R.string.account_age), stats.oldest_friends);
					break;
					
				case OTHERS_INACTIVE:
					advancedListener.onUserListSelectedCountAsDate(getString(R.string.inactive_users), stats.inactive);
					break;
			}
		}
	};
	
	private void showStatus() {
		// getView is null before onCreateView and after the view is destroyed, when the widget
		// fields are not usable.
		if(getView() != null) {
			boolean isLoading = (dataList.getState() == DataListState.LOADING_IN_PROGRESS);
			// Load more stays enabled in every state except NO_DATA_TO_LOADING.
			boolean isNoMoreData = (dataList.getState() == DataListState.NO_DATA_TO_LOADING);

			if (isLoading) {
				progress.setVisibility(View.VISIBLE);
			} else {
				progress.setVisibility(View.GONE);
			}

			loadMore.setEnabled(!isNoMoreData);
		}
	}
	
	/**
	 * Recomputes the summary from a fresh fetch on every call; failures are printed and reported
	 * rather than thrown.
	 */
	private void showData() {
		if(getView() != null) {
			try {
				stats = new MyStatsOthers(convertDataListItemsToUsers(dataList.fetch()));

				ArrayList<DataItem> displayedData = constructDisplayedData();
				adapter.displayNewData(displayedData);

				footerText.setText(getString(R.string.based_on_friends, stats.friend_count));
			} catch (Throwable th) {
				th.printStackTrace();
				Helper.reportError(th, null);
			}
		}
	}
	
	/**
	 * Always produces four sections, each a HEADER followed by either a no-entries TIME row or one
	 * row carrying the whole group.
	 */
	private ArrayList<DataItem> constructDisplayedData(){
		ArrayList<DataItem> result = new ArrayList<DataItem>();
		
		result.add( new DataItem(DataType.HEADER, getString(R.string.most_followed_upper)));
		if(stats.most_followed.size() == 0){
			result.add( new DataItem(DataType.TIME, getActivity().getString(R.string.no_entries_in_this_list)));
		}
		else{
			result.add(new DataItem(DataType.OTHERS_MOST_FOLLOWED, stats.most_followed));
		}
			
		result.add( new DataItem(DataType.HEADER, getString(R.string.verified_accounts_upper)));
		if(stats.verified_friends.size() == 0){
			result.add( new DataItem(DataType.TIME, getString(R.string.no_entries_in_this_list)));
		} else{
			result.add(new DataItem(DataType.OTHERS_VERIFIED, stats.verified_friends));
		}
		
		result.add( new DataItem(DataType.HEADER, getString(R.string.account_age_upper)));
		if(stats.oldest_friends.size() == 0){
			result.add( new DataItem(DataType.TIME, getActivity().getString(R.string.no_entries_in_this_list)));
		} else{
			result.add(new DataItem(DataType.OTHERS_AGE, stats.oldest_friends));
		}
						
		result.add( new DataItem(DataType.HEADER, getString(R.string.inactive_users_upper)));
		if(stats.inactive.size() == 0){
			result.add( new DataItem(DataType.TIME, getString(R.string.no_entries_in_this_list)));
		} else{
			result.add(new DataItem(DataType.OTHERS_INACTIVE, stats.inactive));
		}
		
		return result;
	}
	
	/**
	 * Keeps only User entries, so other kinds of list items never reach the statistics; an empty
	 * input gives an empty list.
	 */
	private ArrayList<TwitUser> convertDataListItemsToUsers(ArrayList<DataListItem> dataListItems) {
		ArrayList<TwitUser> result = new ArrayList<TwitUser>();
		for (DataListItem item : dataListItems) {
			if (item instanceof User) {
				result.add(((User)item).getUser());
			}
		}
		return result;
	}
	
	/**
	 * Host activities implement this to open the full user lists behind the summary rows.
	 */
	public static interface OnAdvancedSelectedListener {
		public void onUserListSelected(String heading, ArrayList<UserCount> users, boolean isMyStats);

		public void onUserListSelectedCountAsDate(String heading, ArrayList<UserCount> users);
	}
}
