/*
 * Shows the current session's top tweets either as a tweet list or as a media grid, depending on
 * the filter picked in FilterView. Every redraw goes through changeListener: the data list calls
 * it when it changes, and the activity calls it directly after resume, after filter and retweet
 * changes, and after a "tweet_changed" result. The filter state lives in contentFilter and
 * filterAndZipTweetsRules; the two filter callbacks update that state before asking for a redraw.
 * onResume moves the listener registration to a new data list when the session changes. onCreate
 * must run first, because it creates the adapters, views and toolbar that the listener and
 * updateMenu use.
 */
package com.handmark.tweetcaster;

import android.os.Bundle;
import android.support.v7.view.SupportMenuInflater;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.GridView;
import android.widget.ListView;

import com.handmark.tweetcaster.datalists.DataList;
import com.handmark.tweetcaster.datalists.DataListItem;
import com.handmark.tweetcaster.datalists.OnChangeListener;
import com.handmark.tweetcaster.listeners.BaseToolbarMenuItemOnClickListener;
import com.handmark.tweetcaster.listeners.HomeOnClickListener;
import com.handmark.tweetcaster.listeners.TweetMediasListViewItemClickListener;
import com.handmark.tweetcaster.listeners.TweetsListViewItemClickListener;
import com.handmark.tweetcaster.sessions.Sessions;
import com.handmark.tweetcaster.utils.FilterHelper;
import com.handmark.tweetcaster.utils.ViewHelper;

import java.util.ArrayList;

public class TopTweetsActivity extends SessionWithAdActivity implements FilterView.OnFilterChangedListener,
        OnResultListener {
    /**
     * Top tweets list of the current session, or null when there is no session; it is only
     * replaced when onResume runs with a changed session.
     */
    private DataList dataList;
    private TweetsAdapter tweetsAdapter;
    private TweetMediasAdapter mediasAdapter;
    private FilterView filterView;
    private ListView listView;
    private GridView gridView;
    private Toolbar toolbar;
    /**
     * Filter code from FilterView: MEDIA keeps media tweets with large thumbnails, GALLERY shows the
     * media grid, LINKS keeps link tweets. Any other value, including this starting ALL, applies
     * none of these.
     */
    private int contentFilter = FilterView.ALL;

    /**
     * Redraws from the current data list and filter; it is registered on the data list and also
     * called directly by the activity.
     */
    private final OnChangeListener changeListener = new OnChangeListener() {
        @Override
        public void onChange(boolean isAfterStreaming) {
            // Updates that arrive while the activity is not resumed are dropped; onResume redraws
            // unconditionally, so none of them are lost for good.
            if (isResumedd()) {
                // filter GALLERY shows the media gallery grid instead of the tweets list
                ViewHelper.setVisibleOrGone(listView, contentFilter != FilterView.GALLERY);
                ViewHelper.setVisibleOrGone(gridView, contentFilter == FilterView.GALLERY);

                // items is null when there is no data list. The return value of filterAndZipTweets
                // is not read, and the same items list goes on to the adapter.
                final ArrayList<DataListItem> items =
                        dataList != null ? dataList.fetch() : null;
                FilterHelper.filterAndZipTweets(items, filterAndZipTweetsRules);
                if (contentFilter == FilterView.GALLERY) {
                    mediasAdapter.setData(items);
                } else {
                    // Large thumbnails are forced only for the MEDIA filter; TEXT and LINKS rows
                    // use the adapter's normal thumbnails.
                    tweetsAdapter.setDataAndForceShowLargeThumbnails(items, contentFilter == FilterView.MEDIA);
                }
            }
        }
    };

    /**
     * Filter rules shared by the listener, both filter callbacks and updateMenu; the rules start
     * with their defaults until FilterView reports a choice.
     */
    private final FilterHelper.FilterAndZipTweetsRules filterAndZipTweetsRules = new FilterHelper.FilterAndZipTweetsRules();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.top_tweets_activity);

        toolbar = (Toolbar) findViewById(R.id.header_toolbar);
        toolbar.setNavigationOnClickListener(new HomeOnClickListener());
        toolbar.inflateMenu(R.menu.top_tweets_activity);

        // The shared tweet filter items are inflated into the smart filter item's submenu, so they
        // exist only once this step has run.
        final SupportMenuInflater supportMenuInflater = new SupportMenuInflater(this);
        supportMenuInflater.inflate(R.menu.tweets_filters,
                toolbar.getMenu().findItem(R.id.menu_smart_filter).getSubMenu());
        toolbar.setOnMenuItemClickListener(new BaseToolbarMenuItemOnClickListener(this) {
            @Override
            public boolean onMenuItemClick(final MenuItem item) {
                // The six filter ids are passed to filterView, which was built with this activity
                // as its first argument and reports choices back through onFilterChanged and
                // onHideRetweetsChanged.
                switch (item.getItemId()) {
                    case R.id.menu_tweets_filter_text:
                    case R.id.menu_tweets_filter_media:
                    case R.id.menu_tweets_filter_gallery:
                    case R.id.menu_tweets_filter_links:
                    case R.id.menu_tweets_filter_show_retweets:
                    case R.id.menu_tweets_filter_hide_retweets:
                        filterView.onMenuItemClick(item);
                        break;
                }
                // Every item, including the filter items, is still passed on to the base toolbar
                // listener, and its return value is used.
                return super.onMenuItemClick(item);
            }
        });

        tweetsAdapter = new TweetsAdapter(this, TweetsAdapter.PHONE);
        listView = (ListView) findViewById(R.id.list);
        listView.setOnItemClickListener(new TweetsListViewItemClickListener(this));
        listView.setAdapter(tweetsAdapter);

        mediasAdapter = new TweetMediasAdapter(this, TweetMediasAdapter.PHONE);
        gridView = (GridView) findViewById(R.id.gallery);
        // At click time the gallery listener reads the raw dataList.fetch() list, not the filtered
        // items the grid shows.
        TweetMediasListViewItemClickListener mediasListViewItemClickListener = new TweetMediasListViewItemClickListener(TopTweetsActivity.this, new TweetMediasListViewItemClickListener.DataListItemsProvider() {
            @Override
            public ArrayList<DataListItem> getDataListItems() {
                return dataList.fetch();
            }
        });
        gridView.setOnItemClickListener(mediasListViewItemClickListener);
        gridView.setOnItemLongClickListener(mediasListViewItemClickListener);
        gridView.setAdapter(mediasAdapter);

        filterView = new FilterView(this, findViewById(R.id.timeline_filter));

        // Sets the initial visibility of the show/hide retweets pair from the default rules.
        updateMenu();
    }

    @Override
    protected void onResume(final boolean sessionChanged) {
        super.onResume(sessionChanged);

        // The listener is moved only when the session changes. It is removed from the old list
        // first so that list stops calling back into this activity.
        if (sessionChanged) {
            if (dataList != null) {
                dataList.removeOnChangeListener(changeListener);
            }
            dataList = Sessions.hasCurrent() ? Sessions.getCurrent().getTopTweetsDataList() : null;
            if (dataList != null) {
                dataList.addOnChangeListener(changeListener);
            }
            // A refresh is triggered only on a session change and only when the time since the
            // last refresh is more than 600000.
            if (dataList != null && dataList.getTimeIntervalFromLatestRefresh() > 600000L) {
                dataList.refresh();
            }
        }
        // Always redraws on resume, because any changes that happened while paused were skipped by
        // the listener.
        changeListener.onChange(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the listener so the data list no longer holds on to this destroyed activity.
        if (dataList != null) {
            dataList.removeOnChangeListener(changeListener);
        }
    }

    @Override
    public void onFilterChanged(int filter, String filterStr) {
        // Each flag is recomputed from the new filter, so switching from MEDIA to LINKS turns
        // removeNotMedia from true to false and removeNotLinks from false to true. GALLERY and
        // TEXT clear both flags.
        contentFilter = filter;
        filterAndZipTweetsRules.removeNotMedia = contentFilter == FilterView.MEDIA;
        filterAndZipTweetsRules.removeNotLinks = contentFilter == FilterView.LINKS;
        filterAndZipTweetsRules.filterString = filterStr;
        changeListener.onChange(false);
    }

    @Override
    public void onHideRetweetsChanged(boolean hideRts) {
        filterAndZipTweetsRules.removeRetweets = hideRts;
        changeListener.onChange(false);
        // Called after the flag changes so the menu then offers the opposite action.
        updateMenu();
    }

    @Override
    public void onResult(final String tag, final boolean result, final Object... resultData) {
        // Only "tweet_changed" causes a redraw here; every tag, including that one, is still
        // passed to TweetActionsHelper.
        switch (tag) {
            case "tweet_changed":
                changeListener.onChange(false);
                break;
        }

        TweetActionsHelper.onResult(this, tag, result, resultData);
    }

    /**
     * Exactly one item of the pair is visible: "hide retweets" while retweets are kept, and "show
     * retweets" once they are removed.
     */
    private void updateMenu() {
        toolbar.getMenu().findItem(R.id.menu_tweets_filter_hide_retweets).
                setVisible(!filterAndZipTweetsRules.removeRetweets);
        toolbar.getMenu().findItem(R.id.menu_tweets_filter_show_retweets).
                setVisible(filterAndZipTweetsRules.removeRetweets);
    }
}
