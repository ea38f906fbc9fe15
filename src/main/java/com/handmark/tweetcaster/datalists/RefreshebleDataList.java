/*
 * Keeps a single list that each refresh replaces wholesale with the items from the subclass's
 * onLoadData, without paging. refresh marks the refresh state in progress and notifies listeners;
 * the callback then either swaps in the new items or records the error. Local add and delete
 * change the same list and notify at once.
 */
package com.handmark.tweetcaster.datalists;

import com.handmark.tweetcaster.sessions.OnReadyListener;
import com.handmark.twitapi.TwitException;

import java.util.ArrayList;

public abstract class RefreshebleDataList<T> extends DataList<T> {
	private final ArrayList<T> dataItems;

	public RefreshebleDataList() {
        super();
        dataItems = new ArrayList<T>();
		// Marks the load-next side as having nothing to load, since this list never pages.
		updateLoadNextState(DataListState.NO_DATA_TO_LOADING);
	}


    @Override
	public ArrayList<T> getDataItems() {
		return dataItems;
	}

    @Override
    public void delete(T item) {
        dataItems.remove(item);
        notifyOnChangeListeners();
    }

    @Override
    public void add(T item) {
        dataItems.add(item);
        notifyOnChangeListeners();
    }

    @Override
	public void loadNext() {
        // not used
    }

    @Override
    public void refresh()
    {
        // Returning while a load is pending prevents overlapping onLoadData requests from the same
        // list.
        if (getRefreshState() == DataListState.LOADING_IN_PROGRESS) {
            return;
        }

        updateRefreshState(DataListState.LOADING_IN_PROGRESS);

        onLoadData(new OnReadyListener<ArrayList<T>>() {
            @Override
            public void onReady(ArrayList<T> result, TwitException errorResult) {
                // The refresh time is updated on both success and failure.
                updateLatestRefreshTime();

                if (result != null)
                {
                    updateRefreshState(DataListState.HAS_DATA_TO_LOADING);
                    dataItems.clear();
                    dataItems.addAll(result);
                } else
                {
                    // On failure the previous items are kept.
                    updateRefreshState(DataListState.ERROR_LOADING);
                    updateRefreshError(errorResult);
                }
                notifyOnChangeListeners();
            }
        });
        // Lets listeners show the in-progress state. If onLoadData calls back synchronously,
        // listeners are notified twice, and this second notification comes after the result.
        notifyOnChangeListeners();
    }

    @Override
	public void reload() {
        // Clearing first means listeners see an empty list while the reload runs, and it stays
        // empty if the load fails or a refresh is already in progress.
        dataItems.clear();
		refresh();
	}

    public abstract void onLoadData(OnReadyListener<ArrayList<T>> listener);
}
