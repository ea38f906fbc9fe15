package com.handmark.tweetcaster.sessions;

import com.handmark.tweetcaster.datalists.DataList;
import com.handmark.tweetcaster.twitapi.TwitException;
import com.handmark.tweetcaster.twitapi.TwitService;

import java.util.ArrayList;

/**
 * Subclasses supply doApiRequest; refresh runs it inside a Task and replaces dataItems with the
 * result.
 */
abstract class RefreshableDataList<T> extends DataList {

    protected abstract ArrayList<T> doApiRequest() throws TwitException;

    final TwitService apiWrapper;
    final ArrayList<T> dataItems = new ArrayList<>();

    RefreshableDataList(TwitService apiWrapper) {
        this.apiWrapper = apiWrapper;
        this.loadNextState = 40;
    }

    @Override
    public void refresh() {
        // 20: refresh in progress, 10: refreshed, 30: failed
        if (getRefreshState() == 20) return;
        final int previousState = refreshState;
        refreshState = 20;
        new Task<Void>(null) {

            @Override
            public Void onWork() {
                try {
                    ArrayList<T> items = doApiRequest();
                    // A null result keeps the old items and restores the previous refreshState.
                    if (items != null) {
                        latestRefreshTime = System.currentTimeMillis();
                        refreshState = 10;
                        dataItems.clear();
                        dataItems.addAll(items);
                    } else {
                        refreshState = previousState;
                    }
                } catch (TwitException e) {
                    refreshState = 30;
                    refreshError = e;
                }
                notifyOnChangeListeners();
                return null;
            }
        }.execute();
        // Listeners are notified now, for state 20, and again when onWork finishes.
        notifyOnChangeListeners();
    }

    @Override
    public void reload() {
        // Items are cleared first, so listeners see an empty list until the request returns.
        dataItems.clear();
        refresh();
    }
}
