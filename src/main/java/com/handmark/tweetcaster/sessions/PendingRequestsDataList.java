/*
 * Pages through incoming follow requests for an account in two stages. Pages of user ids from
 * getFriendshipsIncoming are buffered in usersIdsForLoad. Each loadNext looks up at most 100
 * buffered ids as users, stores them and appends their ids to usersIds, which onFetchData reads
 * back in that order. nextCursor is an in-memory token, not an API cursor: tasks compare it by
 * identity to decide whether their results still apply, and reload replaces it to discard the
 * running ones.
 */
package com.handmark.tweetcaster.sessions;

import com.handmark.tweetcaster.datalists.DataList;
import com.handmark.tweetcaster.datalists.DataListItem;
import com.handmark.tweetcaster.db.DatabaseHelper;
import com.handmark.tweetcaster.twitapi.TwitException;
import com.handmark.tweetcaster.twitapi.TwitObjectList;
import com.handmark.tweetcaster.twitapi.TwitService;
import com.handmark.tweetcaster.twitapi.TwitUser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.ListIterator;

public class PendingRequestsDataList extends DataList {

	/**
	 * Ids of the users loaded so far, in display order.
	 */
	private final ArrayList<Long> usersIds = new ArrayList<Long>();
	private final ArrayList<Long> usersIdsForLoad = new ArrayList<Long>();
	private final long accountId;
	private final TwitService apiWrapper;
	private String nextCursor = "-1";
	/**
	 * Cursor for the next page of ids; null requests the first page.
	 */
	private String nextIdsCursor = null;

	PendingRequestsDataList(final long accountId, final TwitService apiWrapper) {
		this.accountId = accountId;
		this.apiWrapper = apiWrapper;
	}

	@Override
	public void loadNext() {
		// Starts only when idle (HAS_DATA_TO_LOADING) or after a failure (ERROR_LOADING).
		if ((getLoadNextState() == HAS_DATA_TO_LOADING) || (getLoadNextState() == ERROR_LOADING)) {
			loadNextState = LOADING_IN_PROGRESS;
			final String loadedCursor = nextCursor;
			if (usersIdsForLoad.size() == 0) {
				new Task<Void>(null) {
					@Override
					public Void onWork() throws TwitException {
						try {
							final TwitObjectList result = apiWrapper.getFriendshipsIncoming(nextIdsCursor);
							// Identity check: a reload during the request replaces nextCursor with
							// a new object, so this page is ignored.
							if (loadedCursor != nextCursor)
								return null;
							usersIdsForLoad.addAll(result.ids);
							nextIdsCursor = result.next_cursor;
							getNextUsers(loadedCursor);
						} catch (final TwitException e) {
							if (loadedCursor != nextCursor)
								return null;
							loadNextState = ERROR_LOADING;
							loadNextError = e;
							notifyOnChangeListeners();
						}
						return null;
					}
				}.execute();
			} else {
				getNextUsers(loadedCursor);
			}
			notifyOnChangeListeners();
		}
	}

	private void getNextUsers(final String loadedCursor) {
		final ArrayList<Long> next100Ids = new ArrayList<Long>();
		final ListIterator<Long> iterator = usersIdsForLoad.listIterator();
		while (iterator.hasNext()) {
			next100Ids.add(iterator.next());
			iterator.remove();
			if (next100Ids.size() == 100)
				break;
		}
		// A full batch of 100 sets "1" so loading can go on. A short batch means the buffer is
		// empty, so the id cursor decides, and "0" ends paging. Example: 250 buffered ids give
		// batches of 100, 100 and 50, and only after the 50 does nextCursor take the id cursor.
		final String newNextCursor = next100Ids.size() < 100 ? nextIdsCursor : "1";

		new Task<Void>(null) {
			@Override
			public Void onWork() throws TwitException {
				try {
					final ArrayList<TwitUser> users;
					if (next100Ids.size() > 0) {
						users = apiWrapper.usersLookup(next100Ids, null);
					} else {
						// An empty batch still runs the task so the cursor and state get updated.
						users = new ArrayList<TwitUser>(0);
					}

					// keep the order in which the ids were requested
					Collections.sort(users, new Comparator<TwitUser>() {
						@Override
						public int compare(TwitUser lhs, TwitUser rhs) {
							return next100Ids.indexOf(lhs.id) - next100Ids.indexOf(rhs.id);
						}
					});

					// Results apply only if nextCursor still holds the same cursor object it had when
					// loadNext started.
					if (loadedCursor == nextCursor) {
						nextCursor = newNextCursor;
						loadNextState = "0".equals(nextCursor) ? NO_DATA_TO_LOADING : HAS_DATA_TO_LOADING;
						DatabaseHelper.putUsers(accountId, users);
						for (final TwitUser user : users) {
							usersIds.add(user.id);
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
	}

	@Override
	public void reload() {
		usersIds.clear();
		usersIdsForLoad.clear();
		nextIdsCursor = null;
		// A new String object rather than the literal, so identity checks in tasks started before
		// the reload fail and their results are dropped.
		nextCursor = new String("-1");
		// Set so that loadNext starts even when a load was in progress or paging had ended.
		loadNextState = HAS_DATA_TO_LOADING;
		loadNext();
	}

	@Override
	public void onFetchData(final ArrayList<DataListItem> data) {
		final ArrayList<TwitUser> users = DatabaseHelper.fetchUsersByIds(accountId, usersIds, false);
		for (final TwitUser user : users) {
			data.add(new DataListItem.User(user));
		}
	}

	public int getRequestsCount() {
		// Counts only users loaded so far, not every pending id.
		return usersIds.size();
	}
}
