/*
 * Shows the images of a tweet list in a horizontal Gallery, picking the list from intent extras: a
 * user's timeline or favorites, a list timeline, or the current session's timeline, mentions,
 * favorites or own tweets. For the plain timeline it also merges the session's other data lists,
 * sorts them and removes duplicates. One shared events listener refreshes the adapter on the UI
 * thread when any watched list changes, and onDestroy detaches it from every list. A tweet id and
 * image index can choose the starting item.
 */
package com.handmark.tweetcaster.tabletui;

import android.os.Bundle;
import android.view.View;
import android.widget.Gallery;

import com.handmark.tweetcaster.BaseActivity;
import com.handmark.tweetcaster.R;
import com.handmark.tweetcaster.TweetData;
import com.handmark.tweetcaster.Tweetcaster;
import com.handmark.tweetcaster.data.SessionBase;
import com.handmark.tweetcaster.db.BaseDataList;
import com.handmark.tweetcaster.db.DataList;
import com.handmark.tweetcaster.db.DbTweetStorage;
import com.handmark.tweetcaster.db.MemoryTweetStorage;
import com.handmark.twitapi.TwitStatus;
import com.handmark.utils.Helper;

import java.util.ArrayList;
import java.util.Collections;

public class ImageGalleryActivity extends BaseActivity {

	public static final String EXTRA_NAME_CONTENT = "content";
	/**
	 * Values for EXTRA_NAME_CONTENT; any other value falls back to the timeline in initData.
	 */
	public static final int EXTRA_CONTENT_TIMELINE = 0;
	public static final int EXTRA_CONTENT_MENTION = 1;
	public static final int EXTRA_CONTENT_FAVORITES = 2;
	public static final int EXTRA_CONTENT_MY_TWEETS = 3;

	public static final String EXTRA_NAME_LIST_ID = "list_id";
	public static final String EXTRA_NAME_USER_ID = "user_id";

	public static final String EXTRA_NAME_TWIT_ID = "twit_id";
	public static final String EXTRA_NAME_IMAGE_POSITION = "image_position";

	private DataList data;
	private ArrayList<DataList> additionalDatas;
	private Gallery gallery;
	private ImageGalleryAdapter adapter;

	private final BaseDataList.EventsListener dataCallback = new BaseDataList.EventsListener() {
		@Override
		public void onChange() {
			// Updates are skipped once the activity is finishing, and runOnUiThread posts the
			// refresh to the UI thread whatever thread raised the change.
			if (ImageGalleryActivity.this != null && !ImageGalleryActivity.this.isFinishing()) {
				ImageGalleryActivity.this.runOnUiThread(new Runnable(){
					@Override
					public void run() {
						notifyDataSetChanged();
					}
				});
			}
		}
	};
	
	private TimelineAdapter.OnTweetActionsClickListener actionsListener = new TimelineAdapter.OnTweetActionsClickListener() {
		@Override
		public void onClick(View view, TwitStatus tweet) {
			TimelineTwitActionsPopupMenu popupMenu = 
					new TimelineTwitActionsPopupMenu(ImageGalleryActivity.this, view, true, data, tweet);
			popupMenu.show();
		}
	};
	
	public ImageGalleryActivity() {
		sessionRequired = false;
	}

	@Override
	protected void setTheme() {
		// Picks the translucent form of the current tablet theme, dark or light.
		if (Theme == R.style.TwitcasterTabletDark) {
			setTheme(R.style.TwitcasterTabletDarkTransludent);
		} else {
			setTheme(R.style.TwitcasterTabletLightTransludent);
		}
	}

	@Override
	protected void create1(final Bundle savedInstanceState) {
		setContentView(R.layout.tablet_imagegallery_activity);

		final int content = getIntent().getIntExtra(EXTRA_NAME_CONTENT, EXTRA_CONTENT_TIMELINE);
		final String userId = getIntent().getStringExtra(EXTRA_NAME_USER_ID);
		final String listId = getIntent().getStringExtra(EXTRA_NAME_LIST_ID);

		// A user id wins over a list id, and content alone is used only when neither is given.
		if (userId != null) {
			data = initDataByUser(userId, content);   
		} else if (listId != null) {
			data = initDataByList(listId);  
		} else {
			data = initData(content);
		}
		data.addEventsListener(dataCallback);

		adapter = new ImageGalleryAdapter(this);
		adapter.setOnTweetActionsClickListener(actionsListener);
		// content 0 is EXTRA_CONTENT_TIMELINE, so only the plain timeline is merged; this runs
		// before notifyDataSetChanged so the first fill already includes the extra lists.
		if (userId == null && listId == null && content == 0) {
			initAdditionalDatas();
			adapter.showMergeMark(true);
		}
		notifyDataSetChanged();

		gallery = (Gallery) findViewById(R.id.gallery);
		gallery.setAdapter(adapter);

		final String twitId = getIntent().getStringExtra(EXTRA_NAME_TWIT_ID);
		final int imagePosition = getIntent().getIntExtra(EXTRA_NAME_IMAGE_POSITION, 0);
		if (twitId != null) {
			final int position = adapter.getItemPosition(twitId, imagePosition);
			// Only positions above 0 are applied, since the gallery already starts at the first
			// item.
			if (position > 0) {
				gallery.setSelection(position);
			}
		}
	}

	private DataList initData(int content) {
		final DataList data;

		switch (content) {
		case EXTRA_CONTENT_TIMELINE:
			data = Tweetcaster.kernel.getCurrentSession().timeline;
			break;

		case EXTRA_CONTENT_MENTION:
			data = Tweetcaster.kernel.getCurrentSession().mentions;
			break;

		case EXTRA_CONTENT_FAVORITES: {
			final SessionBase session = Tweetcaster.kernel.getCurrentSession();
			// Favorites are built here as a new list for the session's own user id, stored in the
			// database.
			data = DataList.Factory.getFavorites(Long.parseLong(Tweetcaster.kernel
					.getCurrentSession().user.id), new DbTweetStorage(
					Tweetcaster.kernel.db), session);
		}
			break;

		case EXTRA_CONTENT_MY_TWEETS:
			data = Tweetcaster.kernel.getCurrentSession().mytweets;
			break;

		default:
			data = Tweetcaster.kernel.getCurrentSession().timeline;
			break;
		}

		return data;
	}

	private DataList initDataByUser(final String userId, final int content) {
		// Without a session, -1 is passed as the account id.
		long accountId = -1;
		if (Tweetcaster.isHaveSession()) {
			accountId = Long.parseLong(Tweetcaster.kernel.getCurrentSession().user.id);
		}
		final SessionBase session = Tweetcaster.kernel.getCurrentSession();

		final DataList data;
		switch (content) {
		case EXTRA_CONTENT_FAVORITES:
			// A user's favorites are kept in memory, while a user timeline is stored in the
			// database.
			data = DataList.Factory.getUserFavorites(accountId, Long
					.parseLong(userId), new MemoryTweetStorage(), session);
			break;
		default:
			data = DataList.Factory.getUserTimeline(accountId, Long
					.parseLong(userId), new DbTweetStorage(Tweetcaster.kernel.db), session);
			break;
		}

		return data;
	}

	private DataList initDataByList(final String listId) {
		final long accountId = Tweetcaster.isHaveSession() ? Long
				.parseLong(Tweetcaster.kernel.getCurrentSession().user.id) : -1;

		final SessionBase session = Tweetcaster.kernel.getCurrentSession();
		final DataList data = DataList.Factory.getListTimeline(accountId, Long
				.parseLong(listId), new DbTweetStorage(Tweetcaster.kernel.db), session);

		return data;
	}
	
	private void initAdditionalDatas() {
		additionalDatas = Tweetcaster.kernel.getCurrentSession().dataLists;
		if (additionalDatas != null && additionalDatas.size() > 0) {
			for (DataList thisData : additionalDatas) {
				thisData.addEventsListener(dataCallback);
			}
		}
	}

	private void notifyDataSetChanged() {
		// The main list's tweets come first; extra lists are appended, then sorted by TweetData's
		// natural order and passed through removeDuplicates.
		ArrayList<TweetData> realData = data.fetchTweets();
		if (additionalDatas != null && additionalDatas.size() > 0) {
			for (DataList thisData : additionalDatas) {
				realData.addAll(thisData.fetchTweets());
			}
			Collections.sort(realData);
			realData = Helper.removeDuplicates(realData);
		}
		adapter.setData(realData);
	}

	@Override
	protected void onDestroy() {
		// The listener is removed from each list it was added to, so lists held by the session
		// stop calling into this finished activity.
		if (data != null) {
			data.removeEventsListener(dataCallback);
		}
		if (additionalDatas != null) {
			for (DataList thisData : additionalDatas) {
				thisData.removeEventsListener(dataCallback);
			}
		}
		super.onDestroy();
	}

}
