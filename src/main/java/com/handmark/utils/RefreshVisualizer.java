/*
 * Shows the state of one Refresher on screen through the abstract showRefresh and hideRefresh. One
 * listener is attached to the current refresher at a time. A private empty Refresher is the
 * starting value, so changeRefresher always has an old refresher to detach from.
 */
package com.handmark.utils;

public abstract class RefreshVisualizer {
    private final OnRefreshStateChangeListener onRefreshStateChangeListener = new OnRefreshStateChangeListener() {
        @Override
        public void onStartRefresh() {
            showRefresh();
        }

        @Override
        public void onStopRefresh() {
            hideRefresh();
        }
    };
    private final Refresher emptyRefresher = new Refresher();
    private Refresher refresher = emptyRefresher;

    public RefreshVisualizer() {
        refresher.setListener(onRefreshStateChangeListener);
    }

    public void changeRefresher(Refresher refresher) {
        // Detaches the old refresher first, so its later start or stop events can no longer change
        // this display.
        this.refresher.removeListener();
        this.refresher = refresher;
        // Syncs the display to the new refresher's state at once, so a refresh that is already
        // running is shown.
        if (this.refresher.isRefreshInProgress()) {
            showRefresh();
        } else {
            hideRefresh();
        }
        this.refresher.setListener(onRefreshStateChangeListener);
    }

    public void changeRefresherToEmpty() {
        changeRefresher(emptyRefresher);
    }

    protected abstract void showRefresh();

    protected abstract void hideRefresh();

    public interface OnRefreshStateChangeListener {
        public void onStartRefresh();

        public void onStopRefresh();
    }
}
