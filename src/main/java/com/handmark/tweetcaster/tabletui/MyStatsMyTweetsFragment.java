/*
 * Builds a tablet statistics page from tweet lists. In onCreate it takes either the current
 * session's own tweets, sent messages and favorites (when no user id was given) or one user's
 * timeline and favorites, starts refreshes, and registers changeListener on the tweet and
 * favorites lists. Each change posts showData and showStatus to the UI thread. showData rebuilds a
 * MyStatsMe summary, turns it into header and row DataItems for MyStatsPageAdapter, and can start
 * a user lookup whose completion redraws without looking up again. Row taps go to the host
 * activity's OnAdvancedSelectedListener, except trend rows, which open a search.
 */
package com.handmark.tweetcaster.tabletui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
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
import com.handmark.tweetcaster.TweetData;
import com.handmark.tweetcaster.db.BaseDataList;
import com.handmark.tweetcaster.db.DataList;
import com.handmark.tweetcaster.db.DbTweetStorage;
import com.handmark.tweetcaster.db.MemoryTweetStorage;
import com.handmark.tweetcaster.db.MessageDataList;
import com.handmark.tweetcaster.db.MessageDataList.MessageData;
import com.handmark.tweetcaster.sessions.Session;
import com.handmark.tweetcaster.sessions.Sessions;
import com.handmark.tweetcaster.stats.MyStatsMe;
import com.handmark.tweetcaster.stats.NameCount;
import com.handmark.tweetcaster.stats.UserCount;
import com.handmark.tweetcaster.tabletui.MyStatsPageAdapter.DataItem;
import com.handmark.tweetcaster.tabletui.MyStatsPageAdapter.DataItem.DataType;
import com.handmark.twitapi.TwitUser;
import com.handmark.utils.DataListCache;
import com.handmark.utils.Helper;
import com.handmark.utils.LookupUsersHelper;

import java.util.ArrayList;

@TargetApi(11)
public class MyStatsMyTweetsFragment extends Fragment {

	private DataList dataList;
	private DataList favoritesDataList;
	/**
	 * Stays null when a user id is given, so showData then passes null messages to MyStatsMe.
	 */
	private MessageDataList messageDataList = null;
	
	private TextView footerText;
	private ListView list;
	private ProgressBar progress;
	private Button loadMore;
	
	/**
	 * Left null when the host activity does not implement OnAdvancedSelectedListener.
	 */
	private OnAdvancedSelectedListener advancedListener;
	
	private MyStatsPageAdapter adapter;
	
	/**
	 * Replaced on every showData; the click handler reads whichever summary was built last.
	 */
	private MyStatsMe stats;
	
	/**
	 * Null selects the signed-in account's own stats; otherwise it must parse with Long.parseLong,
	 * or onCreate throws NumberFormatException.
	 */
	private String userId;

	public static MyStatsMyTweetsFragment newInstance(String userId) {
		MyStatsMyTweetsFragment result = new MyStatsMyTweetsFragment();
		result.setUserId(userId);
		return result;
	}
	
	private void setUserId(String userId) {
		this.userId = userId;
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		if (activity instanceof OnAdvancedSelectedListener) {
			advancedListener = (OnAdvancedSelectedListener) activity;
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Session session = Sessions.getCurrent();
		long account_id = session.getUser().id;
		// Own stats use the session's lists and persistent favorites storage; another user's stats
		// use a cached timeline and in-memory favorites.
		if (userId == null) {
			dataList = Sessions.getCurrent().mytweets;
			messageDataList = Sessions.getCurrent().messagesSent;
			favoritesDataList = DataList.Factory.getFavorites(account_id, DbTweetStorage.getInstance(), session);
		} else {
			dataList = DataListCache.getUserTimeline(Long.parseLong(userId));
			favoritesDataList = DataList.Factory.getUserFavorites(account_id, Long.parseLong(userId), new MemoryTweetStorage(), session);
		}
		
		// Favorites are refreshed only when the cached list holds no tweets, while the main list
		// below is refreshed every time.
		ArrayList<TweetData> favorites = favoritesDataList.fetchTweets();
		if (DataList.getTweetCount(favorites) == 0) {
			favoritesDataList.refresh(getActivity(), null);
		}
		
		// Listeners are attached after the refresh starts; onCreateView draws whatever is already
		// cached, and later changes arrive through changeListener.
		dataList.refresh(getActivity(), null);
		dataList.addEventsListener(changeListener);
		favoritesDataList.addEventsListener(changeListener);
		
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
		
		showData(true);
		showStatus();
		
		return thisView;
	}
	
	/**
	 * Pages both lists at once, then updates the status right away so the progress bar appears
	 * without waiting for a change event.
	 */
	private OnClickListener loadMoreClick = new OnClickListener() {
		@Override
		public void onClick(View view) {
			dataList.loadMore(getActivity(), null, true);
			favoritesDataList.loadMore(getActivity(), null, false);
			showStatus();
		}
	};
	
	private OnItemClickListener listItemClick = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			DataItem item = adapter.getItem(position);
			
			// HEADER, TIME and ME_TIME rows have no case, so tapping them does nothing.
			switch (item.getType()) {
				case ME_MENTION:
					advancedListener.onUserListSelected(getString(R.string.top_mentions), stats.mentions, true);
					break;
					
				case ME_MESSAGE:
					advancedListener.onUserListSelected(getString(R.string.who_you_dm_the_most), stats.messageRecipients, true);
					break;
					
				case ME_FAVORITE:
					advancedListener.onUserListSelected(getString(R.string.who_you_favorite_the_most), stats.mostFavorited, true);
					break;
					
				case ME_RETWEETED:
					advancedListener.onUserListSelected(getString(R.string.who_you_retweet_the_most), stats.mostRetweeted, true);
					break;
					
				case ME_TIME_MORE:
					advancedListener.onMeTimeSelected(getString(R.string.how_often_user_tweets), stats.days);
					break;
					
				case TREND:
				    // The trend name stored as the item's third constructor value is sent as the
				    // "query" extra with the standard search action.
				    Intent intent = new Intent(getActivity(), SearchResultActivity.class);
				    intent.setAction("android.intent.action.SEARCH");
				    intent.putExtra("query", item.getTrend());
				    startActivity(intent);
					break;
					
				case TREND_MORE:
					advancedListener.onTrendsListSelected(getString(R.string.top_trends), stats.trends);
					break;
			}
		}
	};
	
	private BaseDataList.EventsListener changeListener = new BaseDataList.EventsListener() {
		@Override
		public void onChange(boolean isAfterStreaming) {
			// Events can arrive after the fragment has left its activity, so they are dropped
			// then; views are only touched on the UI thread.
			if (isAdded() && getActivity() != null) {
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
	
	private final LookupUsersHelper lookuper = new LookupUsersHelper() {
		
		@Override
		public void postLookupNoUIThread(ArrayList<TwitUser> result) {
			// Redraws with false so that finishing a lookup does not start another lookup and
			// loop.
			if (getActivity() != null && isAdded()) {
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showData(false);
					}
				});
			}
		}
	};
	
	private void showStatus() {
		// state 1: loading in progress, state 3: nothing more to load
		boolean isLoading = (dataList.state == 1 || favoritesDataList.state == 1);
		// Progress shows if either list is loading, but Load more is disabled only once both lists
		// report state 3.
		boolean isNoMoreData = (dataList.state == 3 && favoritesDataList.state == 3);
		
		if (isLoading) {
			progress.setVisibility(View.VISIBLE);
		} else {
			progress.setVisibility(View.GONE);
		}
		
		loadMore.setEnabled(!isNoMoreData);
	}
	
	/**
	 * Any failure while building stats is printed and reported instead of propagating into the
	 * caller's lifecycle or listener code.
	 */
	private void showData(boolean lookupMissingUsers) {
		try {
			ArrayList<TweetData> tweets = dataList.fetchTweets();
			ArrayList<MessageData> messages = null;
			if (messageDataList != null) {
				messages = messageDataList.fetchMessages();
			}

			ArrayList<TweetData> favorites = favoritesDataList.fetchTweets();
			
			stats = new MyStatsMe(tweets, messages, favorites);
			
			ArrayList<DataItem> displayedData = constructDisplayedData();
			adapter.displayNewData(displayedData);
			
			footerText.setText(getString(R.string.based_on_tweets, stats.tweet_count));
			
			if (lookupMissingUsers) {
				// Starts the lookup on the mention counts; its result comes back through lookuper,
				// which redraws with lookups off.
				lookuper.lookup(stats.mentions, 6, true);
			}
		} catch (Throwable th){
			th.printStackTrace();
			Helper.reportError(th, null);
		}
	}
	
	/**
	 * Each section is a HEADER followed by either a TIME row holding the no-entries text or one
	 * row carrying the whole list. Trends and days instead get up to five rows plus a "View Full
	 * List" row when there are more. Example: 7 trends give five TREND rows, then at i == 5 a
	 * TREND_MORE row and the loop stops; exactly 5 trends give five rows and no more row.
	 */
	private ArrayList<DataItem> constructDisplayedData(){
		ArrayList<DataItem> result = new ArrayList<DataItem>();
		
		result.add( new DataItem(DataType.HEADER, getActivity().getString(R.string.top_mentions_upper)));						
		if(stats.mentions.size() == 0){
			result.add( new DataItem(DataType.TIME, getActivity().getString(R.string.no_entries_in_this_list)));						
		} else{
			result.add(new DataItem(DataType.ME_MENTION, stats.mentions));
		}
						
		// The direct-message section appears only for own stats, the only case where
		// messageDataList is set.
		if(userId == null){
			result.add(new DataItem(DataType.HEADER, getActivity().getString(R.string.who_you_dm_the_most_upper)));
			if(stats.messageRecipients.size() == 0){
				result.add(new DataItem(DataType.TIME, getActivity().getString(R.string.no_entries_in_this_list)));
			} else{
				result.add(new DataItem(DataType.ME_MESSAGE, stats.messageRecipients));
			}
		}												
						
		result.add( new DataItem(DataType.HEADER, getActivity().getString(R.string.who_you_favorite_the_most_upper)));
		if(stats.mostFavorited.size() == 0){
			result.add(new DataItem(DataType.TIME, getActivity().getString(R.string.no_entries_in_this_list)));
		} else{
			result.add(new DataItem(DataType.ME_FAVORITE, stats.mostFavorited));
		}
						
		result.add( new DataItem(DataType.HEADER, getActivity().getString(R.string.who_you_retweet_the_most_upper)));
		if(stats.mostRetweeted.size() == 0){
			result.add( new DataItem(DataType.TIME, getActivity().getString(R.string.no_entries_in_this_list)));
		} else{
			result.add(new DataItem(DataType.ME_RETWEETED, stats.mostRetweeted));
		}
						
		result.add(new DataItem(DataType.HEADER, getActivity().getString(R.string.top_trends_upper)));
		if(stats.trends.size() == 0){
			result.add( new DataItem(DataType.TIME, getActivity().getString(R.string.no_entries_in_this_list)));
		}
		for(int i = 0; i < stats.trends.size(); i++){
			final int max_count_for_list = 5; 
			if( i == max_count_for_list){
				result.add(new DataItem(DataType.TREND_MORE, "View Full List"));
				break;
			} else {
				NameCount trendCount = stats.trends.get(i);
				result.add(new DataItem(DataType.TREND, trendCount.name + " ("+ trendCount.count+")", trendCount.name));
			}
		}

		//title for stats				
		String days_title = getActivity().getString(R.string.how_often_you_tweet_upper);
		// Another user's page uses the wording about that user rather than "you".
		if(userId != null){
			days_title = getActivity().getString(R.string.how_often_user_tweets_upper);
		}				
		result.add(new DataItem(DataType.HEADER,days_title));
		if(stats.days.size() == 0){
			result.add(new DataItem(DataType.TIME,getActivity().getString(R.string.no_entries_in_this_list)));
		}
		for(int i = 0; i < stats.days.size(); i++){
			final int max_on_page = 5;
			if(i == max_on_page){
				result.add(new DataItem(DataType.ME_TIME_MORE,"View Full List"));
				break;
			} else {
				NameCount nameCount = stats.days.get(i);
				result.add(new DataItem(DataType.ME_TIME,nameCount.name + " ("+nameCount.count+")"));
			}
		}
		
		return result;
	}
	
	/**
	 * Detaches from the lists held by the session so they stop calling back into this fragment,
	 * then drops the references.
	 */
	@Override
	public void onDestroy() {
		dataList.removeEventsListener(changeListener);
		dataList = null;
		
		favoritesDataList.removeEventsListener(changeListener);
		favoritesDataList = null;
		
		super.onDestroy();
	}
	
	/**
	 * Host activities implement this to open detail views; this fragment always passes true for
	 * isMyStats.
	 */
	public static interface OnAdvancedSelectedListener {
		public void onUserListSelected(String heading, ArrayList<UserCount> users, boolean isMyStats);

		public void onMeTimeSelected(String heading, ArrayList<NameCount> days);
		
		public void onTrendsListSelected(String heading, ArrayList<NameCount> trends);
	}
}
