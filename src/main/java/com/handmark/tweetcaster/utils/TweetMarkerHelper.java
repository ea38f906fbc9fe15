package com.handmark.tweetcaster.utils;

import android.widget.ListView;

import com.handmark.tweetcaster.datalists.BaseDataListItemsAdapter;
import com.handmark.tweetcaster.datalists.DataListItem;
import com.handmark.tweetcaster.db.DatabaseHelper;
import com.handmark.tweetcaster.preference.AppPreferences;
import com.handmark.tweetcaster.sessions.Session;

/**
 * Keeps the tweet marker of one list of an account: the id of the topmost visible tweet, stored
 * with the positions under "tweetmarker.<positionName>". Nothing is saved or restored while the
 * sync setting is off.
 */
public class TweetMarkerHelper {

	public interface OnRestoredCallback {
		/**
		 * tweetId is 0 when no marker was saved.
		 */
		void onRestored(long accountId, long tweetId);
	}

	private final Session session;
	private final String identifier;
	private final OnRestoredCallback callback;

	public TweetMarkerHelper(Session session, String positionName, OnRestoredCallback callback) {
		this.session = session;
		this.identifier = "tweetmarker." + positionName;
		this.callback = callback;
	}

	public void save(ListView listView, BaseDataListItemsAdapter adapter) {
		if (AppPreferences.getMarkerMode() == AppPreferences.MARKER_MODE_NONE || adapter == null)
			return;
		// The first tweet row from the top of the visible part; rows above it (refresh, gap) are
		// skipped.
		for (int i = Math.max(listView.getFirstVisiblePosition() - listView.getHeaderViewsCount(), 0); i < adapter.getCount(); i++) {
			final DataListItem item = adapter.getItem(i);
			if (item instanceof DataListItem.Tweet) {
				final PositionsData data = new PositionsData();
				data.topTweetId = ((DataListItem.Tweet) item).tweet.id;
				DatabaseHelper.savePositions(session.accountUserId, identifier, data);
				return;
			}
		}
	}

	public void restore() {
		if (AppPreferences.getMarkerMode() == AppPreferences.MARKER_MODE_NONE)
			return;
		final PositionsData data = DatabaseHelper.getPositions(session.accountUserId, identifier);
		callback.onRestored(session.accountUserId, data.topTweetId);
	}
}
