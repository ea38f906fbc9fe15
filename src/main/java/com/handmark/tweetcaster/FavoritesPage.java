/*
 * Shows the current account's favorite tweets as a pull-to-refresh list, or as an image grid when
 * the gallery filter is on, with a footer giving the last update time and a count. displayData
 * must run first: it binds a favorites DataList for the current session, registers for its changes
 * and creates the list adapter. update and displayNewData do nothing until then. Change events
 * post a redraw to the UI thread, and a finished reload stamps the update time and ends the
 * pull-to-refresh spinner.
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
import com.handmark.utils.CheckPremiumHelper;
import com.handmark.utils.FilterHelper;

import java.util.ArrayList;

public class FavoritesPage extends BasePage {

	/**
	 * Field initializers run after the BasePage constructor, so getView() already returns the
	 * inflated favorites layout here.
	 */
	private final PullToRefresh listView = (PullToRefresh) getView().findViewById(R.id.timeline);
	private final GridView galleryView = (GridView) getView().findViewById(R.id.gallery);
	private final TextView footerRightTextView = ((TextView) getView().findViewById(R.id.footer_right_text));
	private final TextView footerLeftText = ((TextView) getView().findViewById(R.id.footer_left_text));
	private TimelineAdapter tweetsAdapter;
	private ImageGalleryAdapter imagesAdapter;
	private DataList dataList;
	private final BaseDataList.EventsListener dataListCallback = new BaseDataList.EventsListener() {
		@Override
		public void onChange(boolean isAfterStreaming) {
			// Events are dropped once the activity is gone or finishing; otherwise the redraw is
			// posted to the UI thread.
			if (getActivity() != null && (!getActivity().isFinishing())) {
				getActivity().runOnUiThread(new Runnable() {

					@Override
					public void run() {
						displayNewData();
					}
				});
			}
		}
	};

	private final BaseDataList.DataListCallback callback = new BaseDataList.DataListCallback() {

		@Override
		public void updateComplete(int tweet_count, ArrayList<TwitStatus> latest_tweets, ArrayList<TwitMessage> latest_messages) {
			if (getActivity() != null && (!getActivity().isFinishing())) {
				getActivity().runOnUiThread(new Runnable() {

					@Override
					public void run() {
						getLastUpdated().update();
						footerLeftText.setText(getStringLastUpdated());
						listView.onRefreshComplete();
					}
				});
			}
		}

	};

	public FavoritesPage(Activity activity) {
		super(activity, R.layout.favorites);
		((TextView) getView().findViewById(R.id.empty_text)).setText(R.string.title_no_favorites);
		listView.setOnRefreshListener(new PullToRefresh.OnRefreshListener() {
			@Override
			public void onRefresh() {
				update();
			}
		});
		// The footer is made visible only for premium; otherwise it keeps the visibility set in
		// the layout.
		if (CheckPremiumHelper.isAppPremium()) {
			getView().findViewById(R.id.footer).setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void displayData() {
		// The update time is stored per account, under the screen name followed by _favorites.
		setLastUpdated(new LastUpdated(Sessions.getCurrent().getUser().screen_name + "_favorites"));
		footerLeftText.setText(getStringLastUpdated());
		// Clearing the gallery adapter makes the next gallery display build one for the new data
		// list.
		imagesAdapter = null;
		if (dataList != null) {
			// The old list stops notifying this page before a new one replaces it, so switching
			// accounts leaves no old listener behind.
			dataList.removeEventsListener(dataListCallback);
		}
		long account_id = Sessions.getCurrent().getUser().id;
		Session session = Sessions.getCurrent();
		dataList = DataList.Factory.getFavorites(account_id, DbTweetStorage.getInstance(), session);
		dataList.addEventsListener(dataListCallback);
		tweetsAdapter = new TimelineAdapter(getActivity());
		listView.setAdapter(tweetsAdapter);
		listView.setListViewOnItemClickListener(new TimelineClickHandler(getActivity(), dataList, true));
	}

	@Override
	public void update() {
		// Before displayData has run there is no list to reload, and the call is ignored.
		if (dataList != null) {
			super.update();
			dataList.reload(getActivity(), callback);
		}
	}

	@Override
	public void updateFooterByTimer() {
		if (getActivity() != null) {
			// The text is read on the calling thread; only setting it is posted to the UI thread.
			final String last_updated = getStringLastUpdated();
			getActivity().runOnUiThread(new Runnable() {

				@Override
				public void run() {
					footerLeftText.setText(last_updated);
				}
			});
		}
	}

	@Override
	public void onDestroy() {
		if (dataList != null) {
			dataList.removeEventsListener(dataListCallback);
		}
		listView.setAdapter(null);
		galleryView.setAdapter(null);

	}

	@Override
	public void jumpToTop() {
		listView.setSelection(0);
	}

	@Override
	public void displayNewData(boolean isAfterStreaming) {
		if (dataList != null) {
			int tweetsCount;
			if (getContentFilter() == FilterHelper.ContentFilter.GALLERY) {
				listView.setVisibility(View.GONE);
				galleryView.setVisibility(View.VISIBLE);
				// The gallery adapter is built once per data list and then reused, and its count
				// feeds the footer.
				if (imagesAdapter == null) {
					imagesAdapter = new ImageGalleryAdapter(getActivity(), dataList);
					galleryView.setAdapter(imagesAdapter);
				}
				tweetsCount = imagesAdapter.getCount();
			} else {
				listView.setVisibility(View.VISIBLE);
				galleryView.setVisibility(View.GONE);
				ArrayList<TweetData> data = dataList.fetchTweets();
				// The text filter applies only in list mode; the MEDIA filter also switches the
				// adapter to big thumbnails.
				FilterHelper.doFilter(data, getContentFilter(), getFilterString(), true, false);
				tweetsAdapter.displayNewData(data);
				tweetsAdapter.displayBigThumbnails = getContentFilter() == FilterHelper.ContentFilter.MEDIA;
				tweetsAdapter.notifyDataSetChanged();
				tweetsCount = tweetsAdapter.getCount();
			}
			// The count is taken after filtering, so 12 matching tweets show "12 Favorites".
			footerRightTextView.setText(tweetsCount + " Favorites");
		}
	}
}
