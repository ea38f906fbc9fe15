/*
 * Builds statistics about the accounts the signed-in user follows, from the session's friends
 * list. The constructor attaches a change listener and requests the next page when the list holds
 * at most one item. Every change reruns showData, which on a background thread keeps only user
 * items, builds a MyStatsOthers and posts displayStats to rebuild the adapter rows, while
 * showStatus mirrors the list's state onto the progress view and the load-more button.
 */
package com.handmark.tweetcaster;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.tweetcaster.datalists.DataList;
import com.handmark.tweetcaster.datalists.DataListItem;
import com.handmark.tweetcaster.datalists.DataListState;
import com.handmark.tweetcaster.datalists.OnChangeListener;
import com.handmark.tweetcaster.sessions.Session;
import com.handmark.tweetcaster.sessions.Sessions;
import com.handmark.tweetcaster.stats.MyStatsOthers;
import com.handmark.tweetcaster.stats.StatsListViewDataItem;
import com.handmark.twitapi.TwitUser;
import com.handmark.utils.Helper;

import java.util.ArrayList;

/**
 * show statistics about followed users:
 * most followed, oldest, most inactive, verified
 */
public class MyStatsOthersPage extends BasePage {

    /**
     * The session's friends list, taken from the session rather than created by this page.
     */
    private final DataList<TwitUser> dataList;
    private final MyStatsPageAdapter adapter;

    public MyStatsOthersPage(Activity activity) {
        super(activity, R.layout.my_stats_others);

        getView().findViewById(R.id.load_more_3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Status is updated right after the request so the spinner and button follow the
                // new list state at once.
                dataList.loadNext();
                showStatus();
            }
        });

        Session session = Sessions.getCurrent();
        this.dataList = session.friends;

        // Registered before any load is requested, so the first page's change event reaches this
        // page.
        dataList.addOnChangeListener(dataListOnChangeListener);

        // One or fewer items counts as not loaded yet, so the next page is requested at once;
        // otherwise the friends already held are shown as they are.
        if (this.dataList.fetch().size() <= 1) {
            this.dataList.loadNext();
            showStatus();
        }

        adapter = new MyStatsPageAdapter(getActivity());
        ListView list = (ListView) getView().findViewById(R.id.list);
        list.setAdapter(adapter);
        list.setOnItemClickListener(listClickListener);

        // Draws whatever the list holds now; later pages redraw through the change listener.
        showData();
    }

    private void showData() {
        Thread t = new Thread() {
            @Override
            public void run() {
                // Only DataListItem.User entries are collected; any other item kind in the list is
                // skipped before the stats are computed.
                ArrayList<TwitUser> users = new ArrayList<TwitUser>();
                Iterable<DataListItem<TwitUser>> items = dataList.fetch();
                for (DataListItem<TwitUser> item : items)
                    if (item instanceof DataListItem.User) users.add(((DataListItem.User<TwitUser>) item).getUser());
                final MyStatsOthers stats = new MyStatsOthers(users);
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            displayStats(stats);
                        }
                    });
                }
            }
        };
        // One step below normal priority so the stats work yields to the UI thread.
        t.setPriority(Thread.NORM_PRIORITY - 1);
        t.start();
    }

    /**
     * Rebuilds four sections, each a header followed by either a no-data row or a users row, then
     * sets the friend count footer and swaps the rows into the adapter.
     */
    private void displayStats(final MyStatsOthers stats) {
        try {
            if (getActivity() == null) return;

            ArrayList<StatsListViewDataItem> newData = new ArrayList<StatsListViewDataItem>();

            newData.add(StatsListViewDataItem.Factory.getHeader(getActivity().getString(R.string.most_followed_upper)));
            if (stats.most_followed.size() == 0)
                newData.add(StatsListViewDataItem.Factory.getNoData());
            else
                newData.add(StatsListViewDataItem.Factory.getUsers(stats.most_followed, 10));

            newData.add(StatsListViewDataItem.Factory.getHeader(getActivity().getString(R.string.verified_accounts_upper)));
            if (stats.verified_friends.size() == 0)
                newData.add(StatsListViewDataItem.Factory.getNoData());
            else
                newData.add(StatsListViewDataItem.Factory.getUsers(stats.verified_friends, 9));

            newData.add(StatsListViewDataItem.Factory.getHeader(getActivity().getString(R.string.account_age_upper)));
            if (stats.oldest_friends.size() == 0)
                newData.add(StatsListViewDataItem.Factory.getNoData());
            else
                newData.add(StatsListViewDataItem.Factory.getUsers(stats.oldest_friends, 8));

            newData.add(StatsListViewDataItem.Factory.getHeader(getActivity().getString(R.string.inactive_users_upper)));
            if (stats.inactive.size() == 0)
                newData.add(StatsListViewDataItem.Factory.getNoData());
            else
                newData.add(StatsListViewDataItem.Factory.getUsers(stats.inactive, 11));

            String text = getActivity().getString(R.string.based_on_friends, stats.friend_count);
            TextView footer = (TextView) getView().findViewById(R.id.footer_left_text_3);
            footer.setText(text);

            adapter.setData(newData);
        } catch (Throwable t) {
            // Any failure while building rows is printed and reported instead of being thrown out
            // of the UI-thread runnable.
            t.printStackTrace();
            Helper.reportError(t, null);
        }
    }

    private final AdapterView.OnItemClickListener listClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
            StatsListViewDataItem item = adapter.getItem(pos);
            switch (item.getType()) {
            case TREND:
                MyStatsDetailsActivity.openTrend(item.getText(), getActivity());
                break;
            case OPEN_FULL:
                MyStatsInTimelinePage.showAll(item.getSectionIdForFullView(), item.getFullData(), getActivity());
                break;
            case USERS:
                MyStatsInTimelinePage.showAll(item.getSectionIdForFullView(), MyStatsDetailsActivity.wrapUserCountArray(item.getUsers()), getActivity());
                break;
            default:
                break;
            }
        }
    };

    /**
     * Each change both rebuilds the stats and re-reads the list state, so the rows, spinner and
     * button all follow the list.
     */
    private final OnChangeListener dataListOnChangeListener = new OnChangeListener() {
        @Override
        public void onChange(boolean changed) {
            if (getActivity() != null && !getActivity().isFinishing()) {
                showData();
                showStatus();
            }
        }
    };

    /**
     * The spinner shows only while loading, and load more is enabled only in HAS_DATA_TO_LOADING,
     * so it stays disabled while loading and in any other state.
     */
    private void showStatus() {
        getView().findViewById(R.id.progress3).setVisibility(
                dataList.getState() == DataListState.LOADING_IN_PROGRESS ? View.VISIBLE : View.GONE);
        getView().findViewById(R.id.load_more_3).setEnabled(
                dataList.getState() == DataListState.HAS_DATA_TO_LOADING);
    }

    @Override
    protected void onDestroy() {
        // Needed because the friends list belongs to the session and would otherwise keep calling
        // this page.
        dataList.removeOnChangeListener(dataListOnChangeListener);
    }

}
