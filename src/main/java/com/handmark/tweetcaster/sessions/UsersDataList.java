package com.handmark.tweetcaster.sessions;

import android.support.v4.util.LongSparseArray;

import com.handmark.tweetcaster.datalists.DataList;
import com.handmark.tweetcaster.datalists.DataListItem;
import com.handmark.tweetcaster.db.DatabaseHelper;
import com.handmark.tweetcaster.twitapi.TwitException;
import com.handmark.tweetcaster.twitapi.TwitList;
import com.handmark.tweetcaster.twitapi.TwitService;
import com.handmark.tweetcaster.twitapi.TwitUser;
import com.handmark.tweetcaster.twitapi.TwitUserList;

import java.util.ArrayList;

/**
 * Users paged by cursor: 10 followers and 20 friends of userId, 30 blocked users, 40 members and
 * 50 subscribers of list, 60 suggested users of the category mask. Profiles go to the database;
 * the ids are kept here in load order, with each user's latest status.
 */
public class UsersDataList extends DataList {

	private final int type;
	private final long accountId;
	private final TwitService apiWrapper;
	private final long userId;
	private final TwitList list;
	private final String mask;

	private String nextCursor = "-1";
	private final ArrayList<Long> usersIds = new ArrayList<Long>();
	private final LongSparseArray<TwitUser.TwitStatusLite> usersLatestStatuses = new LongSparseArray<TwitUser.TwitStatusLite>();

	UsersDataList(int type, long accountId, TwitService apiWrapper, long userId, TwitList list, String mask) {
		this.type = type;
		this.accountId = accountId;
		this.apiWrapper = apiWrapper;
		this.userId = userId;
		this.list = list;
		this.mask = mask;
	}

	@Override
	public void loadNext() {
		// Starts only when idle (HAS_DATA_TO_LOADING) or after a failure (ERROR_LOADING).
		if (getLoadNextState() == HAS_DATA_TO_LOADING || getLoadNextState() == ERROR_LOADING) {
			loadNextState = LOADING_IN_PROGRESS;
			final String loadedCursor = nextCursor;
			new Task<Void>(null) {
				@Override
				public Void onWork() throws TwitException {
					try {
						final TwitUserList result = doApiRequest(loadedCursor);
						// Results apply only if no reload happened meanwhile.
						if (loadedCursor == nextCursor) {
							final ArrayList<TwitUser> users = result != null && result.items != null ? result.items : new ArrayList<TwitUser>(0);
							nextCursor = result != null && result.next_cursor != null ? result.next_cursor : "0";
							loadNextState = "0".equals(nextCursor) ? NO_DATA_TO_LOADING : HAS_DATA_TO_LOADING;
							DatabaseHelper.putUsers(accountId, users);
							for (TwitUser user : users) {
								if (!usersIds.contains(user.id)) {
									usersIds.add(user.id);
									usersLatestStatuses.put(user.id, user.status);
								}
							}
						}
					} catch (final TwitException e) {
						if (loadedCursor == nextCursor) {
							loadNextState = ERROR_LOADING;
							loadNextError = e;
						}
					}
					notifyOnChangeListeners();
					return null;
				}
			}.execute();
			notifyOnChangeListeners();
		}
	}

	@Override
	public void reload() {
		usersIds.clear();
		usersLatestStatuses.clear();
		nextCursor = new String("-1");
		loadNextState = HAS_DATA_TO_LOADING;
		loadNext();
	}

	/**
	 * Drops the user here only; the server request is the caller's.
	 */
	public void delete(TwitUser user) {
		usersIds.remove(user.id);
		usersLatestStatuses.remove(user.id);
		notifyOnChangeListeners();
	}

	public int getUsersCount() {
		return usersIds.size();
	}

	public ArrayList<Long> getUsersIds() {
		return usersIds;
	}

	@Override
	public void onFetchData(ArrayList<DataListItem> data) {
		for (TwitUser user : DatabaseHelper.fetchUsersByIds(accountId, usersIds, false)) {
			if (usersLatestStatuses.get(user.id) != null)
				user.status = usersLatestStatuses.get(user.id);
			data.add(new DataListItem.User(user));
		}
	}

	private TwitUserList doApiRequest(String cursor) throws TwitException {
		switch (type) {
			case 10:
				return apiWrapper.getFollowers(userId, null, cursor);
			case 20:
				return apiWrapper.getFriends(userId, null, cursor);
			case 30:
				return apiWrapper.blockedUsers(cursor);
			case 40:
				// The list is addressed by its owner's screen name and slug.
				return apiWrapper.getListMembers(list.user.screen_name, list.slug, cursor);
			case 50:
				return apiWrapper.getListSubscribers(list.user.screen_name, list.slug, cursor);
			case 60:
				return apiWrapper.suggestedUsers(mask, cursor);
			default:
				return null;
		}
	}
}
