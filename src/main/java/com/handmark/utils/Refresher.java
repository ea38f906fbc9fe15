/*
 * Tracks whether a refresh is running and passes each start and stop to the one attached listener.
 * A no-op listener fills the slot when none is attached, so calls need no null check.
 */
package com.handmark.utils;

public class Refresher {
    private final RefreshVisualizer.OnRefreshStateChangeListener emptyListener = new RefreshVisualizer.OnRefreshStateChangeListener() {
        @Override
        public void onStopRefresh() {
        }

        @Override
        public void onStartRefresh() {
        }
    };
    private boolean isRefreshInProgress = false;
    private RefreshVisualizer.OnRefreshStateChangeListener listener = emptyListener;

    public boolean isRefreshInProgress() {
        return isRefreshInProgress;
    }

    public void removeListener() {
        this.listener = emptyListener;
    }

    public void setListener(RefreshVisualizer.OnRefreshStateChangeListener listener) {
        this.listener = listener;
    }

    public void onStartRefresh() {
        // The flag is set before notifying, so a listener that reads isRefreshInProgress sees the
        // new state.
        this.isRefreshInProgress = true;
        listener.onStartRefresh();
    }

    public void onStopRefresh() {
        this.isRefreshInProgress = false;
        listener.onStopRefresh();
    }
}
