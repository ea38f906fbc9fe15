/*
 * Shows one user's favorite tweets on a profile page, either as a filtered timeline list or as an
 * image grid. The constructor picks the data source: database-backed favorites when the profile
 * belongs to the signed-in account, otherwise an in-memory list fetched for that user. It
 * registers a listener whose change events are posted to the UI thread and redrawn by
 * displayNewData. onUserUpdate hides the list for protected accounts the viewer does not follow,
 * and onDestroy unregisters the listener.
 */
package com.handmark.tweetcaster;

import android.app.Activity;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.tweetcaster.db.BaseDataList;
import com.handmark.tweetcaster.db.DataList;
import com.handmark.tweetcaster.db.DbTweetStorage;
import com.handmark.tweetcaster.db.MemoryTweetStorage;
import com.handmark.tweetcaster.sessions.Session;
import com.handmark.tweetcaster.sessions.Sessions;
import com.handmark.twitapi.TwitUser;
import com.handmark.utils.FilterHelper;
import com.handmark.utils.Helper;

import java.util.ArrayList;

public class ProfileFavoritesPage extends BasePage {
	private ListView mListView;
	private GridView gallery;
	ImageGalleryAdapter imagelineAdapter;
	private TimelineAdapter timelineAdapter;
	private DataList dataList;
	private TextView footer_left_text;
	private TextView footer_right_text;
	long user_id;

	/**
	 * Change events may arrive off the UI thread, so the redraw is posted to the activity, and
	 * skipped once it is gone or finishing.
	 */
	private BaseDataList.EventsListener dataListCallback = new BaseDataList.EventsListener() {
		@Override
		public void onChange(final boolean isAfterStreaming) {
			if (ProfileFavoritesPage.this.getActivity() != null && !ProfileFavoritesPage.this.getActivity().isFinishing()) {
				ProfileFavoritesPage.this.getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						displayNewData();
					}
				});
			}
		}
	};
	
	public ProfileFavoritesPage(Activity activity, long user_id) {
		super(activity, R.layout.profile_favorites_page);
		
		this.user_id = user_id;
		mListView = (ListView) getView().findViewById(R.id.timeline);

		// With no session, account_id stays 0, which differs from a real user id, so the in-memory
		// user-favorites list is chosen.
		long account_id = 0;
		Session session = Sessions.getCurrent();
		if (Sessions.getCurrent() != null)  {
			account_id = Sessions.getCurrent().getUser().id;
		}
		
		if (account_id != user_id) {
			dataList = DataList.Factory.getUserFavorites(account_id, user_id, new MemoryTweetStorage(), session);
		} else {
			dataList = DataList.Factory.getFavorites(account_id, DbTweetStorage.getInstance(), session);
		}
		
		// This registration is undone in onDestroy; skipping that would keep the page referenced
		// by the data list.
		dataList.addEventsListener(dataListCallback);
		timelineAdapter = new TimelineAdapter(getActivity());
		mListView.setAdapter(timelineAdapter);
		mListView.setOnItemClickListener(new TimelineClickHandler(getActivity(), dataList, true));

		((TextView)getView().findViewById(R.id.empty_text)).setText(R.string.no_favorites_available);
		mListView.setEmptyView(getView().findViewById(R.id.empty));

		gallery = (GridView) getView().findViewById(R.id.gallery);
	}
	
	public void onUserUpdate(TwitUser user) {
		boolean isMe = Sessions.getCurrent() != null && 
				user.id == Sessions.getCurrent().getUser().id;
		boolean following = user.following;
		
		TextView tv = (TextView)getView().findViewById(R.id.empty_text);
		// Detaching the adapter makes the list show its empty view, now worded for protected
		// users. The adapter is restored only if it was detached before, so repeat updates do not
		// reset it.
		if (!isMe && user.protected_ && !following) {
			tv.setText(R.string.no_data_user_protected);
			mListView.setAdapter(null);
		} else if (mListView.getAdapter() == null) {
			tv.setText(R.string.no_favorites_available);
			mListView.setAdapter(timelineAdapter);
		}
	}

	@Override
	public void jumpToTop() {
		if (mListView != null)
			mListView.setSelection(0);
	}
	
	@Override
	public void onDestroy() {
		if (dataList != null)
			dataList.removeEventsListener(dataListCallback);
	}

	@Override
	public void displayNewData(boolean isAfterStreaming) {
		// The gallery adapter is created once and reads dataList directly. List mode instead
		// fetches and filters a fresh copy on every redraw.
		if (getContentFilter() == FilterHelper.ContentFilter.GALLERY) {
			mListView.setVisibility(View.GONE);
			gallery.setVisibility(View.VISIBLE);
			if (imagelineAdapter == null) {
				imagelineAdapter = new ImageGalleryAdapter(getActivity(), dataList);
				gallery.setAdapter(imagelineAdapter);
			}
		} else {
			mListView.setVisibility(View.VISIBLE);
			gallery.setVisibility(View.GONE);
			ArrayList<TweetData> data = dataList.fetchTweets();
			FilterHelper.doFilter(data, getContentFilter(), getFilterString(), false, false);
			timelineAdapter.displayNewData(data);
			// Big thumbnails apply only under the MEDIA filter, and the flag is set before
			// notifyDataSetChanged so the redraw uses it.
			timelineAdapter.displayBigThumbnails = (getContentFilter() == FilterHelper.ContentFilter.MEDIA);
			timelineAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void setFooterText(TextView footer_left_text, TextView footer_right_text, TwitUser user) {
		this.footer_left_text = footer_left_text;
		this.footer_right_text = footer_right_text;
		// The footer views are stored even while the page is hidden, but text is written only when
		// the page is visible.
		if (getView().getVisibility() == View.VISIBLE) {
			if (this.footer_left_text != null) {
				this.footer_left_text.setText(getStringLastUpdated());
			}
			if (this.footer_right_text != null && user != null) {
				// The plural form is chosen from the raw favourites_count, while the displayed
				// number is the formatted one.
				this.footer_right_text.setText(getActivity().getResources().getQuantityString(R.plurals.number_of_favorite_tweets, 
						user.favourites_count, Helper.getFormattedNumber(user.favourites_count)));
			}
		}
	}
}
