package com.handmark.tweetcaster.sessions;

import android.support.v4.util.LongSparseArray;

import com.handmark.tweetcaster.datalists.DataList;
import com.handmark.tweetcaster.datalists.DataListItem;
import com.handmark.tweetcaster.db.DatabaseHelper;
import com.handmark.tweetcaster.twitapi.TwitException;
import com.handmark.tweetcaster.twitapi.TwitService;
import com.handmark.tweetcaster.twitapi.TwitUser;

import java.util.ArrayList;

/**
 * Pages through a user search, keeping found ids in load order. Profiles go to the database; each
 * user's latest status is held here and reattached on fetch.
 */
public class UsersSearchDataList extends DataList {
    private static final int ITEMS_PER_PAGE = 20;

    private final long accountId;
    private final TwitService apiWrapper;
    private final String query;
    private int nextPage = 1;

    private final ArrayList<Long> usersIds = new ArrayList<Long>();
    final private LongSparseArray<TwitUser.TwitStatusLite> usersLatestStatuses = new LongSparseArray<TwitUser.TwitStatusLite>();

    UsersSearchDataList(long accountId, TwitService apiWrapper, String query) {
        this.accountId = accountId;
        this.apiWrapper = apiWrapper;
        this.query = query;
    }

    @Override
    public void loadNext() {
        // Starts a load only in state HAS_DATA_TO_LOADING or ERROR_LOADING. State ERROR_LOADING is set after a failed load, so retrying
        // is allowed. State LOADING_IN_PROGRESS blocks overlapping loads.
        if (getLoadNextState() == HAS_DATA_TO_LOADING || getLoadNextState() == ERROR_LOADING) {
            loadNextState = LOADING_IN_PROGRESS;
            // Snapshot of the page this task asks for. reload() resets nextPage, which lets a late
            // result be told apart from the current one.
            final int loadedPage = nextPage;

            new Task<Void>(null) {
                @Override
                public Void onWork() throws TwitException {
                    try {
                        ArrayList<TwitUser> result = apiWrapper.searchUsers(query, loadedPage, ITEMS_PER_PAGE);
                        if (loadedPage == nextPage) {  // otherwise it was reloaded already
                            nextPage++;
                            // Stays loadable (HAS_DATA_TO_LOADING) only if the page held more than 10 users and its
                            // last id is new. A short page, or a page that repeats, sets NO_DATA_TO_LOADING, which
                            // stops further loadNext calls.
                            loadNextState = result.size() > 10 && (result.size() <= 0 || !usersIds.contains(result.get(result.size() - 1).id))
                                    ? HAS_DATA_TO_LOADING : NO_DATA_TO_LOADING;
                            DatabaseHelper.putUsers(accountId, result);
                            for (TwitUser user : result) {
                                usersIds.add(user.id);
                                usersLatestStatuses.put(user.id, user.status);
                            }
                        }
                    } catch (TwitException e) {
                        if (loadedPage == nextPage) {  // otherwise it was reloaded already
                            loadNextState = ERROR_LOADING;
                            loadNextError = e;
                        }
                    }
                    // Notifies even when the result was discarded, so listeners always see the
                    // task end.
                    notifyOnChangeListeners();
                    return null;
                }
            }.execute();

            // Notifies right away so listeners see state LOADING_IN_PROGRESS while the request runs.
            notifyOnChangeListeners();
        }
    }

    @Override
    public void reload() {
        // Clears ids and statuses before loadNext, because a task already running drops its result
        // once nextPage no longer matches.
        usersIds.clear();
        usersLatestStatuses.clear();
        nextPage = 1;
        loadNextState = HAS_DATA_TO_LOADING;
        loadNext();
    }

    @Override
    public void onFetchData(ArrayList<DataListItem> data) {
        // Database rows are looked up by the collected ids, and the status kept in memory replaces
        // the stored one.
        for (TwitUser user : DatabaseHelper.fetchUsersByIds(accountId, usersIds, false)) {
            user.status = usersLatestStatuses.get(user.id);
            data.add(new DataListItem.User(user));
        }
    }
}
