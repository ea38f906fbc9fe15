/*
 * Pages statuses from one of six timelines into an in-memory store and shows them filtered by a
 * search query. loadMore pages backwards from the oldest held id, and requestData picks the
 * Session call by Type. The shared callback merges results, sets state and autoload, and fires
 * onChange. getTweets then builds rows from the store plus one footer row. refresh and reload do
 * nothing, so the list only grows backwards.
 */
package com.handmark.tweetcaster.db;

import android.app.Activity;

import com.handmark.tweetcaster.TweetData;
import com.handmark.tweetcaster.data.ItemStatus;
import com.handmark.tweetcaster.sessions.Session;
import com.handmark.tweetcaster.sessions.Sessions;
import com.handmark.twitapi.TwitStatus;
import com.handmark.utils.FilterHelper;
import com.handmark.utils.Helper;

import java.util.ArrayList;

public class SearchDataList extends BaseDataList implements DataListActions {

	/**
	 * Page size for every request and the value getLoadingCount reports.
	 */
	private static final int LOADING_COUNT = 200;

	private final TwitStatusesStoreMemory twitStatusesStore = new TwitStatusesStoreMemory();

	private enum State {
		HASMORE, LOADING, ERROR, ALLDONE
	}

	private enum Type {
		TIMELINE, MENTIONS, FAVORITES, TWEETS, USER_TWEETS, USER_FAVORITES
	}

	private State state = State.HASMORE;
	private final String searchQuery;
	private final long userId;
	private final long accountId;
	private final Type type;
	/**
	 * Chooses the footer shown in HASMORE: LOADING when true, LOAD_MORE when false.
	 */
	private boolean autoload = true;

	private SearchDataList(String query, long id, Type type) {
		this.searchQuery = query;
		this.type = type;

		// The single id is a user id for the two user types and an account id otherwise;
		// requestData picks its session by whether accountId is 0.
		if (type == Type.USER_FAVORITES || type == Type.USER_TWEETS) {
			userId = id;
			accountId = 0;
		} else {
			userId = 0;
			accountId = id;
		}
	}

	public ArrayList<TweetData> getTweets() {
		ArrayList<TweetData> result = new ArrayList<TweetData>();

		for (TwitStatus twitStatus : twitStatusesStore.getTwitStatuses()) {
			final TweetData tweetData = new TweetData();
			tweetData.dataList = this;
			tweetData.twit = twitStatus;
			if (Helper.isMyTweet(twitStatus)) {
				tweetData.status = ItemStatus.MY_TWEET;
			} else {
				tweetData.status = ItemStatus.NORMAL;
			}
			tweetData.original_position = twitStatusesStore.getTwitStatuses()
					.indexOf(twitStatus);
			result.add(tweetData);
		}

		// One footer row is added unless ALLDONE; its status follows state and, in HASMORE, the
		// autoload flag.
		if (state != State.ALLDONE) {
			final TweetData tweetData = new TweetData();
			tweetData.dataList = this;
			switch (state) {
			case HASMORE:
				if (autoload) {
					tweetData.status = ItemStatus.LOADING;
				} else {
					tweetData.status = ItemStatus.LOAD_MORE;
				}
				break;
			case LOADING:
				tweetData.status = ItemStatus.LOADING;
				break;
			case ERROR:
				tweetData.status = ItemStatus.ERROR;
				break;
			}
			result.add(tweetData);
		}

		// FilterHelper filters the whole list by searchQuery, footer row included.
		FilterHelper.filterByString(result, searchQuery);

		return result;

	}

	private void requestData(Activity activity, long maxId) {
		// accountId 0 uses the current session with userId; otherwise the account's own session is
		// used, and TWEETS asks for that session's own user id.
		if (accountId == 0) {
			final Session session = Sessions.getCurrent();
			switch (type) {
			case USER_TWEETS:
				session.getUserTimeline(userId, 0, maxId, LOADING_COUNT,
						activity, callback);
				break;
			case USER_FAVORITES:
				session.getUserFavorites(userId, 0, maxId, LOADING_COUNT,
						activity, callback);
				break;
			}

		} else {
			final Session session = Sessions.getSession(accountId);
			switch (type) {
			case TIMELINE:
				session.getHomeTimeline(0, maxId, LOADING_COUNT, false,
						activity, callback);
				break;
			case MENTIONS:
				session.getMentions(0, maxId, LOADING_COUNT, false, activity,
						callback);
				break;
			case FAVORITES:
				session.getFavorites(0, maxId, LOADING_COUNT, activity,
						callback);
				break;
			case TWEETS:
				session.getUserTimeline(session.getUser().id, 0, maxId,
						LOADING_COUNT, activity, callback);
				break;
			}
		}
	}

	/**
	 * One instance serves every request, so results are handled the same way whatever the Type.
	 */
	private Session.SessionCallback<ArrayList<TwitStatus>> callback = new Session.SessionCallback<ArrayList<TwitStatus>>() {

		@Override
		public void ready(Session.SessionResult<ArrayList<TwitStatus>> result) {
			if (result.success) {
				twitStatusesStore.putTwitStatuses(result.data);
				// An empty page means nothing older exists, so paging stops.
				state = (result.data.size() == 0) ? State.ALLDONE
						: State.HASMORE;
				// After the loop, autoload is false if any status text contains the query ignoring
				// case, and true if none does. Example: a page of 200 with no matching text leaves
				// autoload true, so the footer shows LOADING; one match turns it to LOAD_MORE. An
				// empty page leaves autoload unchanged.
				for (TwitStatus status : result.data) {
					if (status != null
							&& status.text != null
							&& status.text.toLowerCase().contains(
									searchQuery.toLowerCase())) {
						autoload = false;
						break;
					} else {
						autoload = true;
					}
				}
			} else {
				state = State.ERROR;
			}
			fireOnChange();
		}

	};

	// ==================method from DataListActions==========================

	@Override
	public TimelineType getType() {
		return TimelineType.SEARCH;
	}

	@Override
	public String getName() {
		return null;
	}

	@Override
	public int getCount() {
		return twitStatusesStore.getTwitStatuses().size();
	}

	@Override
	public void reload(Activity activity, DataListCallback callback) {
		// do nothing
	}

	@Override
	public void refresh(Activity activity, DataListCallback callback) {
		// do nothing
	}

	@Override
	public void loadMore(Activity activity, DataListCallback callback,
			boolean load_gaps) {
		// Runs only in HASMORE; state becomes LOADING before the request, so the onChange right
		// after shows a LOADING footer and repeat calls are ignored until the callback runs. The
		// callback argument is not used.
		if (state == State.HASMORE) {
			long oldestTweet = twitStatusesStore.getOldestTwitStatusId();
			long maxId = 0;
			// One below the oldest held id so that status is not fetched again; 0 means no upper
			// bound on the first page.
			if (oldestTweet != 0)
				maxId = oldestTweet - 1;
			state = State.LOADING;
			requestData(activity, maxId);
			fireOnChange();
		}
	}

	@Override
	public void loadGap(long max_id, Activity activity, DataListCallback callback) {
		// Forcing HASMORE lets this retry after ERROR or ALLDONE; max_id is ignored and paging
		// continues from the oldest held status.
		state = State.HASMORE;
		loadMore(activity, callback, true);
	}

	@Override
	public int getLoadingCount() {
		return LOADING_COUNT;
	}

	// =========================static factory============================

	public static class Factory {

		public static SearchDataList getTimeline(String query, long accountId) {
			return new SearchDataList(query, accountId, Type.TIMELINE);
		}

		public static SearchDataList getMentions(String query, long accountId) {
			return new SearchDataList(query, accountId, Type.MENTIONS);
		}

		public static SearchDataList getFavorites(String query, long accountId) {
			return new SearchDataList(query, accountId, Type.FAVORITES);
		}

		public static SearchDataList getTweets(String query, long accountId) {
			return new SearchDataList(query, accountId, Type.TWEETS);
		}

		public static SearchDataList getUserTweets(String query, long userId) {
			return new SearchDataList(query, userId, Type.USER_TWEETS);
		}

		public static SearchDataList getUserFavorites(String query, long userId) {
			return new SearchDataList(query, userId, Type.USER_FAVORITES);
		}
	}

}
