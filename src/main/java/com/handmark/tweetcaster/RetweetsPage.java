/*
 * Lists retweets in one of three modes chosen by the type constant. The first two modes reuse the
 * session's own-tweets and home-timeline lists and keep only retweets. The retweets-of-me mode
 * builds its own list, reloads it, and shows retweet counts. The constructor registers a change
 * listener and starts a refresh without a callback, while pull-to-refresh later passes the
 * completion callback. Each redraw recomputes tweetsCount, and the count is pushed to the
 * FooterOwner only while onActivated/onDeactivated report the page as active.
 */
package com.handmark.tweetcaster;

import android.app.Activity;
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

public class RetweetsPage extends BasePage implements IPageActivated, IPageDeactivated{
	/**
	 * Values for the constructor's type argument, which selects the data source and filtering.
	 */
	public static final int RETWEETED_BY_USER = 0;
	public static final int RETWEETED_TO_USER = 1;
	public static final int RETWEETS_OF_ME = 2;
	
	private PullToRefresh mListView;
	private TimelineAdapter timelineAdapter;
	private DataList dataList;
	private int type;
	private boolean isPageActive = false;
	/**
	 * Number of tweets in the last displayed data, read by setFooterText.
	 */
	private int tweetsCount = 0;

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
	 * Only stamps the last-updated time and ends the refresh animation. Footer text is refreshed
	 * through displayNewData instead.
	 */
	private final BaseDataList.DataListCallback callback = new BaseDataList.DataListCallback() {

		@Override
		public void updateComplete(int tweet_count, ArrayList<TwitStatus> new_tweets,
				ArrayList<TwitMessage> new_dms) {
			if (getActivity() != null && !getActivity().isFinishing()) {
				getActivity().runOnUiThread(new Runnable() {

					@Override
					public void run() {
						getLastUpdated().update();
						mListView.onRefreshComplete();
					}
				});
			}
		}

	};

	private RetweetsTimeline.FooterOwner footerOwner;

	public RetweetsPage(Activity activity, RetweetsTimeline.FooterOwner footerOwner, int type) {
		super(activity, R.layout.profile_tweets_page);
		this.footerOwner = footerOwner;
		this.type = type;

		mListView = (PullToRefresh)getView().findViewById(R.id.timeline);
		mListView.setOnRefreshListener(new PullToRefresh.OnRefreshListener() {

			@Override
			public void onRefresh() {
				update();
			}
		});

		TextView tv = (TextView)getView().findViewById(R.id.empty_text);
		tv.setText(R.string.no_retweets_available);
		mListView.setEmptyView(getView().findViewById(R.id.empty));

		long account_id = 0;
		Session session = null;
		session = Sessions.getCurrent();
		if (Sessions.getCurrent() != null)
			account_id = Sessions.getCurrent().getUser().id;
		
		// Without a session, the first two modes leave dataList null, and every later use checks
		// for that. The retweets-of-me list is still built, with account id 0 and a null session.
		switch (type) {
		case RETWEETED_BY_USER:
			if (session != null)
				dataList = session.mytweets;
			break;
		case RETWEETED_TO_USER:
			if (session != null)
				dataList = session.timeline;
			break;
		case RETWEETS_OF_ME:
			dataList = DataList.Factory.getRetweetsOfMe(account_id, 
					DbTweetStorage.getInstance(), session);
			dataList.reload(getActivity(), null);
			break;
		}
		if (dataList != null)
			dataList.addEventsListener(dataListCallback);

		timelineAdapter = new TimelineAdapter(getActivity());
		// Only the retweets-of-me mode shows retweet counts on each row.
		if (type == RETWEETS_OF_ME)
			timelineAdapter.show_retweet_count = true;
		mListView.setAdapter(timelineAdapter);
		mListView.setListViewOnItemClickListener(new TimelineClickHandler(getActivity(), dataList, true));

		// Initial load with no callback, so it does not trigger the last-updated stamp or end a
		// refresh animation.
		if (dataList != null)
			dataList.refresh(getActivity(), null);
	}

	@Override
	public void update() {
		if (dataList != null) {
			super.update();
			dataList.refresh(getActivity(), callback, false);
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
		if (dataList != null) {
			dataList.removeEventsListener(dataListCallback);
		}
	}

	@Override
	public void displayNewData(boolean fetch_data) {
		if (dataList == null)
			return;
		ArrayList<TweetData> data = dataList.fetchTweets();
		// The shared own-tweets and timeline lists are narrowed with the RETWEETS filter, while
		// the retweets-of-me list is shown as fetched.
		if (type == RETWEETED_BY_USER || type == RETWEETED_TO_USER) {
			FilterHelper.doFilter(data, FilterHelper.ContentFilter.RETWEETS, 
					null, true, false);
		}
		timelineAdapter.displayNewData(data);
		tweetsCount = DataList.getTweetCount(data);
		// Inactive pages keep the count but leave the shared footer to the visible page.
		if (isPageActive)
			setFooterText(null, null, null);
	}

	/**
	 * All three parameters are ignored, and the text is built from tweetsCount alone. For example,
	 * with 3 tweets the plural resource gets quantity 3 and the formatted string for 3.
	 */
	@Override
	public void setFooterText(TextView left, TextView right, TwitUser user) {
		footerOwner.displayFooterText(getActivity().getResources().getQuantityString(
				R.plurals.number_of_tweets, tweetsCount, Helper.getFormattedNumber(tweetsCount)));
	}

	@Override
	public void onDeactivated() {
		isPageActive = false;
	}

	@Override
	public void onActivated() {
		// The footer is rewritten on activation because it may still show another page's count.
		isPageActive = true;
		setFooterText(null, null, null);
	}
}
