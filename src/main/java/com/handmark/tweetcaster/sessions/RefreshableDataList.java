/*
 * Base data list that fills its items from one API request supplied by each subclass. refresh
 * starts a task that replaces dataItems on success or records the error on a TwitException, and
 * listeners are notified both before and after that task. reload empties the items first and then
 * refreshes.
 */
package com.handmark.tweetcaster.sessions;

import com.handmark.tweetcaster.datalists.DataList;
import com.handmark.tweetcaster.twitapi.TwitException;
import com.handmark.tweetcaster.twitapi.TwitService;

import java.util.ArrayList;

abstract class RefreshableDataList<T> extends DataList {

    protected abstract ArrayList<T> doApiRequest() throws TwitException;

    final TwitService apiWrapper;
    final ArrayList<T> dataItems = new ArrayList<>();

    RefreshableDataList(TwitService apiWrapper) {
        this.apiWrapper = apiWrapper;
        this.loadNextState = NO_DATA_TO_LOADING;
    }

    @Override
    public void refresh() {
        // LOADING_IN_PROGRESS: refresh in progress, HAS_DATA_TO_LOADING: refreshed, ERROR_LOADING: failed
        if (getRefreshState() == LOADING_IN_PROGRESS) return;
        // Saved so that a null API result can return the state to what it was before this refresh.
        final int previousState = refreshState;
        refreshState = LOADING_IN_PROGRESS;
        new Task<Void>(null) {

            @Override
            public Void onWork() {
                try {
                    ArrayList<T> items = doApiRequest();
                    // A null result keeps the old items and restores the previous refreshState.
                    if (items != null) {
                        latestRefreshTime = System.currentTimeMillis();
                        refreshState = HAS_DATA_TO_LOADING;
                        // Items are replaced only after a non-null result, so a failed request
                        // leaves the previous list in place.
                        dataItems.clear();
                        dataItems.addAll(items);
                    } else {
                        refreshState = previousState;
                    }
                } catch (TwitException e) {
                    refreshState = ERROR_LOADING;
                    refreshError = e;
                }
                notifyOnChangeListeners();
                return null;
            }
        }.execute();
        // Listeners are notified now, for state LOADING_IN_PROGRESS, and again when onWork finishes.
        notifyOnChangeListeners();
    }

    @Override
    public void reload() {
        // If a refresh is already running, refresh returns at once, so in that case reload only
        // clears the items.
        dataItems.clear();
        refresh();
    }
}
