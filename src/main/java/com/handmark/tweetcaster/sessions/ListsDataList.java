/*
 * Pages through one user's Twitter lists of a chosen kind and keeps them in the database, from
 * which onFetchData reads them back. loadNext and refresh each start a BackgroundOperation that
 * calls the matching TwitService method with a cursor, stores the returned page and moves
 * nextCursor on. refresh restarts from cursor "-1" and replaces the stored lists once its request
 * succeeds. nextCursor is shared by every operation and decides whether a finished request's
 * result still applies. add and delete change the stored lists directly and then notify listeners.
 */
package com.handmark.tweetcaster.sessions;

import com.handmark.tweetcaster.datalists.DataList;
import com.handmark.tweetcaster.datalists.DataListItem;
import com.handmark.tweetcaster.db.DatabaseHelper;
import com.handmark.tweetcaster.twitapi.TwitException;
import com.handmark.tweetcaster.twitapi.TwitList;
import com.handmark.tweetcaster.twitapi.TwitLists;
import com.handmark.tweetcaster.twitapi.TwitService;

import java.util.ArrayList;

/**
 * A page-by-page list of Twitter lists for one user. `type` selects subscriptions, ownerships or
 * memberships. Each page is written to the database, and onFetchData reads the stored lists back.
 * Load states as used here: LOADING_IN_PROGRESS while a request runs, HAS_DATA_TO_LOADING when idle, ERROR_LOADING after a failure, NO_DATA_TO_LOADING when
 * there are no more pages.
 */
public class ListsDataList extends DataList {

	private final TwitService apiWrapper;
	/**
	 * Cursor of the next page to request, shared by all background operations; it starts at "-1",
	 * the first page.
	 */
	private String nextCursor;
	private final long accountId;
	private final int type;
	final static int SUBSCRIPTIONS = 0;
	final static int OWNERSHIPS = 1;
	final static int MEMBERSHIPS = 2;
	/**
	 * Same as MEMBERSHIPS, except that true is passed as the last argument of getListMemberships.
	 */
	final static int MEMBERSHIPS_OWNED = 3;
	private final long userId;

	private static final int LOAD_NEXT = 100;
	private static final int REFRESH = 200;
	
	ListsDataList(final TwitService apiWrapper, final long accountId, final int type, final long userId) {
		this.nextCursor = "-1";
		this.apiWrapper = apiWrapper;
		this.accountId = accountId;
		this.type = type;
		this.userId = userId;
	}

	@Override
	public void loadNext() {
		// A request already running (LOADING_IN_PROGRESS) or no more pages (NO_DATA_TO_LOADING) makes this a no-op.
		if ((getLoadNextState() != LOADING_IN_PROGRESS) && (getLoadNextState() != NO_DATA_TO_LOADING)) {
			loadNextState = LOADING_IN_PROGRESS;
			new BackgroundOperation(LOAD_NEXT, nextCursor).execute();
			notifyOnChangeListeners();
		}
	}

	@Override
	public void reload() {
		// The stored lists are cleared before the refresh starts, so readers see an empty list
		// until the first page is stored; if a refresh is already running, no new one begins.
		DatabaseHelper.cleanListOfLists(type, userId);
		refresh();
	}

	@Override
	public void refresh() {
		if (getRefreshState() != LOADING_IN_PROGRESS) {
			refreshState = LOADING_IN_PROGRESS;
			// A refresh always asks for the first page, however far loadNext has paged.
			new BackgroundOperation(REFRESH, "-1").execute();
			notifyOnChangeListeners();
		}
	}

	@Override
	public void onFetchData(final ArrayList<DataListItem> data) {
		final ArrayList<TwitList> list = DatabaseHelper.fetchListOfLists(accountId, type, userId);
		for (TwitList t: list)
			data.add(new DataListItem.List(t));
	}

	public void add(final TwitList item) {
		final ArrayList<TwitList> lists = new ArrayList<TwitList>(1);
		lists.add(item);
		DatabaseHelper.addListsToListOfLists(accountId, type, userId, lists);
		notifyOnChangeListeners();
	}

	public void delete(final TwitList item) {
		// The entry is removed from this user's stored lists; for OWNERSHIPS the list itself is
		// also deleted, and for SUBSCRIPTIONS it is stored again with putList for the account.
		DatabaseHelper.deleteListFromListOfLists(type, userId, item);
		if (type == OWNERSHIPS)
			DatabaseHelper.deleteList(item);
		if (type == SUBSCRIPTIONS)
			DatabaseHelper.putList(item, accountId);
		notifyOnChangeListeners();
	}

	public int getListsCount() {
		// Reads the stored lists on every call, so the count covers only the pages loaded so far.
		return DatabaseHelper.fetchListOfLists(accountId, type, userId).size();
	}

	private class BackgroundOperation extends Task<Void> {

		private final int operation;
		/**
		 * The cursor this request was made with, compared against nextCursor when the result
		 * arrives.
		 */
		private final String loadedCursor;

		public BackgroundOperation(final int operation, final String loadedCursor) {
			super(null);
			this.operation = operation;
			this.loadedCursor = loadedCursor;
		}

		@Override
		public Void onWork() throws TwitException {
			try {
				TwitLists result = null;
				// If type matches none of the four cases, result stays null and nothing is stored.
				switch (type) {
					case SUBSCRIPTIONS:
						result = apiWrapper.getListSubscriptions(userId, loadedCursor);
						break;

					case OWNERSHIPS:
						result = apiWrapper.getListOwnerships(userId, loadedCursor);
						break;

					case MEMBERSHIPS:
						result = apiWrapper.getListMemberships(userId, loadedCursor, false);
						break;

					case MEMBERSHIPS_OWNED:
						result = apiWrapper.getListMemberships(userId, loadedCursor, true);
						break;
				}
				// A refresh resets paging so its own cursor "-1" matches below. Example:
				// nextCursor is "123" and a loadNext request is running with "123"; a refresh
				// finishes and sets nextCursor to "-1" and then to its next_cursor, so the later
				// load-next result no longer matches and is dropped.
				if (operation == REFRESH) {
					latestRefreshTime = System.currentTimeMillis();
					// Clearing happens only after the request succeeded, so a failed refresh keeps
					// the old lists.
					DatabaseHelper.cleanListOfLists(type, userId);
					nextCursor = "-1";
					refreshState = HAS_DATA_TO_LOADING;
				}
				// results of a superseded request are dropped
				if (loadedCursor.equals(nextCursor)) {
					if (result != null) {
						nextCursor = result.next_cursor;
						DatabaseHelper.addListsToListOfLists(accountId, type, userId, result.items);
					}
					// cursor "0" means there are no more pages
					loadNextState = "0".equals(nextCursor) ? NO_DATA_TO_LOADING : HAS_DATA_TO_LOADING;
				}
			} catch (final TwitException e) {
				if (operation == REFRESH) {
					refreshState = ERROR_LOADING;
					refreshError = e;
				}
				// A failed load-next is reported only while its cursor is still the current one.
				if ((operation == LOAD_NEXT) && loadedCursor.equals(nextCursor)) {
					loadNextState = ERROR_LOADING;
					loadNextError = e;
				}
			}
			// Listeners are notified after both success and failure.
			notifyOnChangeListeners();
			return null;
		}
	}
}
