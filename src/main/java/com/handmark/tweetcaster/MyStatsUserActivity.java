/*
 * Shows tweet statistics for one user, identified by the id in the intent, and lets the viewer
 * load more history from the toolbar. Each real resume with a session starts a fresh
 * UserTweetsStats and calls loadMore. loadMore asks the current session to update those stats and
 * shows a progress view meanwhile. reshowData pushes the stats into the list and the "based on"
 * label, and enables Load more only when no load is running and more tweets or favorites remain.
 */
package com.handmark.tweetcaster;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.handmark.tweetcaster.listeners.BaseToolbarMenuItemOnClickListener;
import com.handmark.tweetcaster.listeners.HomeOnClickListener;
import com.handmark.tweetcaster.listeners.StatsListViewItemClickListener;
import com.handmark.tweetcaster.sessions.OnReadyListener;
import com.handmark.tweetcaster.sessions.Sessions;
import com.handmark.tweetcaster.stats.UserTweetsStats;
import com.handmark.tweetcaster.twitapi.TwitException;
import com.handmark.tweetcaster.utils.ViewHelper;

public class MyStatsUserActivity extends SessionWithAdActivity {
    private static final String EXTRA_USER_ID = "com.handmark.tweetcaster_user_id";
    private MyStatsAdapter adapter;
    private View progressView;
    private MenuItem loadMoreMenuItem;
    private TextView basedOnTextView;
    /**
     * Null when no session exists; every reader checks for null before using it.
     */
    private UserTweetsStats userTweetsStats = null;

    public static Intent getOpenIntent(Context from, long userId) {
        return new Intent(from, MyStatsUserActivity.class).putExtra(EXTRA_USER_ID, userId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FlurryAgent.onEvent("MY_STATS_OPEN");

        setContentView(R.layout.my_stats_user_activity);

        final Toolbar toolbar = (Toolbar) findViewById(R.id.header_toolbar);
        toolbar.setNavigationOnClickListener(new HomeOnClickListener());
        toolbar.inflateMenu(R.menu.stats_activity);
        toolbar.setOnMenuItemClickListener(new BaseToolbarMenuItemOnClickListener(this) {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                boolean retValue;
                if (item.getItemId() == R.id.menu_load_more) {
                    loadMore();
                    retValue = true;
                } else {
                    retValue = super.onMenuItemClick(item);
                }

                return retValue;
            }
        });
        loadMoreMenuItem = toolbar.getMenu().findItem(R.id.menu_load_more);

        adapter = new MyStatsAdapter(this, MyStatsAdapter.PHONE);

        progressView = findViewById(R.id.progress);

        ListView list = (ListView) findViewById(R.id.list);
        list.setOnItemClickListener(new StatsListViewItemClickListener(false));
        list.setAdapter(adapter);

        basedOnTextView = (TextView) findViewById(R.id.based_on_text);
    }

    @Override
    protected void onResume(boolean isresumedd) {
        super.onResume(isresumedd);

        if (isresumedd) {
            // A new stats object replaces the old one on each real resume, so earlier loaded
            // batches are dropped. A missing extra gives user id 0.
            userTweetsStats = Sessions.hasCurrent() ? new UserTweetsStats(getIntent().getLongExtra(EXTRA_USER_ID, 0)) : null;
            loadMore();
        }

        // Runs on every resume, not only real ones, so the list and the menu reflect the current
        // stats and progress state.
        reshowData();
    }

    private void loadMore() {
        // Skips loading when there are no stats or when neither tweets nor favorites have more to
        // fetch.
        if (userTweetsStats != null && (userTweetsStats.tweetsCanLoadMore || userTweetsStats.favoritesCanLoadMore)) {
            ViewHelper.setVisibleOrGone(progressView, true);

            // Stays disabled until reshowData runs after the callback, so a second load cannot
            // start while one is pending.
            loadMoreMenuItem.setEnabled(false);

            Sessions.getCurrent().updateUserTweetsStats(userTweetsStats, new OnReadyListener<Void>() {
                @Override
                public void onReady(Void data, TwitException ex) {
                    // The progress view and list are updated only while the activity is still
                    // resumed.
                    if (isResumedd()) {
                        ViewHelper.setVisibleOrGone(progressView, false);

                        reshowData();
                    }
                }
            });
        }
    }

    private void reshowData() {
        // A null list is passed when no stats exist. The label shows count, the number of tweets
        // the stats are built from so far.
        adapter.setData(userTweetsStats != null ? userTweetsStats.getDataForAdapter(this) : null);
        basedOnTextView.setText(userTweetsStats != null ? getString(R.string.based_on_tweets, userTweetsStats.count) : "");
        // The progress view doubles as the busy flag: while it is visible, Load more stays
        // disabled.
        loadMoreMenuItem.setEnabled(!ViewHelper.isVisible(progressView) &&
                userTweetsStats != null && (userTweetsStats.tweetsCanLoadMore || userTweetsStats.favoritesCanLoadMore));
    }
}
