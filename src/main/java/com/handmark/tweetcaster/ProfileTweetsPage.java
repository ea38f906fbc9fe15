/*
 * Shows one user's tweets either as a pull-to-refresh list or as an image grid, depending on the
 * content filter. The constructor picks the data source. When the profile belongs to the logged-in
 * account, it shares that session's own-tweets list; otherwise it builds a user-timeline list from
 * the factory. Change events from the list and refresh completions both post work to the UI
 * thread. Change events redraw the tweets, and refresh completions stamp the last-updated time,
 * stop the refresh animation and rewrite the saved footer. The first load waits for onActivated,
 * and onDestroy detaches the change listener.
 */
package com.handmark.tweetcaster;

import android.app.Activity;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.handmark.pulltorefresh.PullToRefresh;
import com.handmark.tweetcaster.db.BaseDataList;
import com.handmark.tweetcaster.db.DataList;
import com.handmark.tweetcaster.db.DbTweetStorage;
import com.handmark.tweetcaster.sessions.Session;
import com.handmark.tweetcaster.sessions.Sessions;
import com.handmark.twitapi.TwitMessage;
import com.handmark.twitapi.TwitStatus;
import com.handmark.twitapi.TwitUser;
import com.handmark.utils.FilterHelper;
import com.handmark.utils.Helper;

import java.util.ArrayList;

public class ProfileTweetsPage extends BasePage implements IPageActivated {
	private PullToRefresh mListView;
	private GridView gallery;
	private TimelineAdapter timelineAdapter;
	ImageGalleryAdapter imagelineAdapter;
	private long user_id;
	private DataList dataList;
	private TextView footer_left_text;
	private TextView footer_right_text;
	private boolean hideReplies = false;

	boolean first_show = true;

	/**
	 * Registered in the constructor and removed in onDestroy. It redraws only while the activity
	 * is alive and not finishing, and it hops to the UI thread because views may only be touched
	 * there.
	 */
	private BaseDataList.EventsListener dataListCallback = new BaseDataList.EventsListener() {

		@Override
		public void onChange(boolean isAfterStreaming) {
			if (getActivity() != null && !getActivity().isFinishing()) {
				getActivity().runOnUiThread(new Runnable() {

					@Override
					public void run() {
						displayNewData();
					}
				});
			}
		}
	};

	/**
	 * Passed to every refresh. It hands a null user to setFooterText, so only the left
	 * last-updated text is rewritten and the tweet count on the right stays as it was.
	 */
	public BaseDataList.DataListCallback callback = new BaseDataList.DataListCallback() {

		@Override
		public void updateComplete(final int tweet_count, ArrayList<TwitStatus> new_tweets,
				ArrayList<TwitMessage> new_dms) {
			if (getActivity() != null && !getActivity().isFinishing()) {
				getActivity().runOnUiThread(new Runnable() {

					@Override
					public void run() {
						getLastUpdated().update();
						mListView.onRefreshComplete();
						setFooterText(footer_left_text, footer_right_text, null);
					}
				});
			}
		}

	};

	public ProfileTweetsPage(Activity activity, long u_id) {
		super(activity, R.layout.profile_tweets_page);
		user_id = u_id;

		mListView = (PullToRefresh)getView().findViewById(R.id.timeline);
		mListView.setOnRefreshListener(new PullToRefresh.OnRefreshListener() {

			@Override
			public void onRefresh() {
				update();
			}
		});

		// With no session, account_id stays 0 and the factory receives a null session.
		long account_id = 0;
		Session session = null;
		session = Sessions.getCurrent();
		if (Sessions.getCurrent() != null)
			account_id = Sessions.getCurrent().getUser().id;

		// For example, if the logged-in id equals u_id, the page reuses the session's mytweets
		// list instead of creating a second timeline for the same tweets.
		if (account_id == user_id) {
			dataList = Sessions.getCurrent().mytweets;
		} else {
			dataList = DataList.Factory.getUserTimeline(account_id, user_id, 
					DbTweetStorage.getInstance(), session);
		}
		dataList.addEventsListener(dataListCallback);

		timelineAdapter = new TimelineAdapter(getActivity());
		mListView.setAdapter(timelineAdapter);
		mListView.setListViewOnItemClickListener(new TimelineClickHandler(getActivity(), dataList, true));

		TextView tv = (TextView)getView().findViewById(R.id.empty_text);
		tv.setText(R.string.no_tweets_available);
		mListView.setEmptyView(getView().findViewById(R.id.empty));
		gallery = (GridView) getView().findViewById(R.id.gallery);
	}

	/**
	 * A protected account that is neither the viewer nor followed has its adapter detached, so the
	 * empty view shows the protected message. Otherwise the adapter is reattached only if it was
	 * detached earlier, for example after the viewer starts following.
	 */
	public void onUserUpdate(TwitUser user){
		boolean loggedUser = Sessions.getCurrent() != null && user.id == Sessions.getCurrent().getUser().id;
		
		boolean following = user.following;
		// a protected account's tweets are hidden unless it is the current user or followed
		TextView tv = (TextView)getView().findViewById(R.id.empty_text);
		if(!loggedUser && user.protected_ && !following){
			tv.setText(R.string.no_data_user_protected);
			mListView.setAdapter(null);
		} else if (mListView.getListViewAdapter() == null){
			tv.setText(R.string.no_tweets_available);
			mListView.setAdapter(timelineAdapter);
		}
	}

	@Override
	public void update() {
		if (dataList != null) {
			super.update();
			dataList.refresh(getActivity(), callback);

		}
	}

	@Override
	public void jumpToTop() {
		if (mListView != null) {
			mListView.setSelection(0);
		}
	}

	@Override
	public void onDestroy() {
		if (dataList != null)
			dataList.removeEventsListener(dataListCallback);
	}

	@Override
	public void displayNewData(boolean do_not_cleanup) {
		// In gallery mode the grid adapter is created once and reused, and it reads the data list
		// directly. Other modes fetch a fresh copy and filter it in place.
		if(getContentFilter()==FilterHelper.ContentFilter.GALLERY)
		{
			mListView.setVisibility(View.GONE);
			gallery.setVisibility(View.VISIBLE);
			if (imagelineAdapter==null) {
				imagelineAdapter = 
						new ImageGalleryAdapter(getActivity(),dataList);
				gallery.setAdapter(imagelineAdapter);
			}
		}
		else {
			mListView.setVisibility(View.VISIBLE);
			gallery.setVisibility(View.GONE);
			ArrayList<TweetData> tweets = dataList.fetchTweets();
			FilterHelper.doFilter(tweets, getContentFilter(), getFilterString(), false, getHideRetweets());
			// Replies are removed as a second pass, after the content, text and retweet filters
			// have run.
			if(hideReplies)
				FilterHelper.doFilter(tweets, FilterHelper.ContentFilter.NO_REPLIES, null, false, false);
			timelineAdapter.displayNewData(tweets);
			// Set before notifyDataSetChanged so that the redraw picks up large thumbnails when
			// the MEDIA filter is active.
			timelineAdapter.displayBigThumbnails = getContentFilter()==FilterHelper.ContentFilter.MEDIA;
			timelineAdapter.notifyDataSetChanged();
		}
	}


	@Override
	public void setFooterText(TextView left, TextView right, TwitUser user) {
		// The views are saved even while the page is hidden, so the refresh callback can update
		// them later.
		footer_left_text = left;
		footer_right_text = right;
		// do not update views if they are not visible
		if (getView().getVisibility() == View.VISIBLE) {
			if (footer_left_text != null)
				footer_left_text.setText(getStringLastUpdated());
			if (footer_right_text != null && user != null) {
				// statuses_count serves both as the plural quantity and, once formatted, as the
				// text shown. For example, 1500 selects the plural form and fills it with the
				// helper's formatting of 1500.
				String tweetsCount = Helper.getFormattedNumber(user.statuses_count);
				
				footer_right_text.setText(
						getActivity().getResources().getQuantityString(R.plurals.number_of_tweets, user.statuses_count, tweetsCount));
			}
		}
	}

	/**
	 * Redraws at once so the reply filter takes effect without a refresh.
	 */
	public void setHideReplies(boolean hideReplies1) {
		hideReplies = hideReplies1;
		displayNewData();
	}
	public boolean getHideReplies() {
		return hideReplies;
	}

	@Override
	public void onActivated() {
		// load the data only the first time the page is shown
		if(first_show){
				dataList.refresh(getActivity(), callback);
				first_show = false;
		}
	}

}
