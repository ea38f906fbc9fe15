/*
 * Shows a dialog listing one kind of stats detail: time buckets, trending hashtags, or users. Each
 * static opener stores a title, exactly one data list and, for users, display flags in the
 * arguments bundle, then shows the dialog. onCreate picks the adapter and optional date format
 * from those arguments, onCreateView binds the list and its click handling, and onUpdateData fills
 * the adapter. The adapter and date format fields are set in onCreate and read by the later
 * callbacks, so the argument keys decide every branch.
 */
package com.handmark.tweetcaster.tabletui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.handmark.tweetcaster.MyStatsAdapter;
import com.handmark.tweetcaster.R;
import com.handmark.tweetcaster.SessionedDialogFragment;
import com.handmark.tweetcaster.UsersAdapter;
import com.handmark.tweetcaster.datalists.DataListItem;
import com.handmark.tweetcaster.sessions.Sessions;
import com.handmark.tweetcaster.stats.NameCount;
import com.handmark.tweetcaster.stats.StatsListViewDataItem;
import com.handmark.tweetcaster.stats.UserCount;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class MyStatsDetailsDialogFragment extends SessionedDialogFragment {
    /**
     * Bundle keys; each opener sets only one of the times, users or trends keys, and onCreate and
     * onUpdateData branch on which one is present.
     */
    private static final String ARG_TIMES = "com.handmark.tweetcaster.times";
    private static final String ARG_USERS = "com.handmark.tweetcaster.stats";
    private static final String ARG_TRENDS = "com.handmark.tweetcaster.trends";
    private static final String ARG_SHOW_DATES = "com.handmark.tweetcaster.show_dates";
    private static final String ARG_SHOW_COUNTS = "com.handmark.tweetcaster.show_counts";
    private static final String ARG_TITLE = "com.handmark.tweetcaster.title";
    private BaseAdapter adapter;
    /**
     * Stays null unless the show-dates argument is true; only the date branch of onUpdateData
     * reads it.
     */
    private DateFormat sdf = null;

    public static void openTimes(FragmentActivity activity, String title, ArrayList<NameCount> times) {
        MyStatsDetailsDialogFragment ddf = new MyStatsDetailsDialogFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putSerializable(ARG_TIMES, times);
        ddf.setArguments(args);
        ddf.show(activity.getSupportFragmentManager(), "statsDetails");
    }

    public static void openTrends(FragmentActivity activity, String title, ArrayList<NameCount> trends) {
        MyStatsDetailsDialogFragment ddf = new MyStatsDetailsDialogFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putSerializable(ARG_TRENDS, trends);
        ddf.setArguments(args);
        ddf.show(activity.getSupportFragmentManager(), "statsDetails");
    }

    public static void openUsers(FragmentActivity activity, String title, ArrayList<com.handmark.tweetcaster.stats.UserCount> users, boolean showCounts,
                                 boolean showDates) {
        MyStatsDetailsDialogFragment ddf = new MyStatsDetailsDialogFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        // User counts are wrapped into NameCount entries for the bundle; onUpdateData reverses
        // this with unwrapFromNamesCount.
        args.putSerializable(ARG_USERS, UserCount.wrapToNamesCount(users));
        // Both flags can be true; onUpdateData then shows dates and ignores counts.
        args.putBoolean(ARG_SHOW_COUNTS, showCounts);
        args.putBoolean(ARG_SHOW_DATES, showDates);
        ddf.setArguments(args);
        ddf.show(activity.getSupportFragmentManager(), "statsDetails");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The users key selects a UsersAdapter; times and trends share a MyStatsAdapter. The casts
        // in onUpdateData rely on this pairing, so a new data kind needs both places changed.
        adapter = getArguments().containsKey(ARG_USERS) ? new UsersAdapter(getActivity(), UsersAdapter.TABLET_FULL) : new MyStatsAdapter(
                getActivity(), MyStatsAdapter.TABLET);
        // The flag defaults to false when absent, so the times and trends openers never create a
        // formatter.
        if (getArguments().getBoolean(ARG_SHOW_DATES, false))
            sdf = SimpleDateFormat.getDateInstance(SimpleDateFormat.LONG);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View thisView = inflater.inflate(R.layout.tablet_my_stats_details_dialog_fragment, container, false);
        Toolbar toolbar = (Toolbar) thisView.findViewById(R.id.header_toolbar);
        toolbar.setTitle(getArguments().getString(ARG_TITLE));
        final ListView listView = (ListView) thisView.findViewById(R.id.list);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clicks act on the item type. Trend items open a search for their text, and users
                // open their profile. Time items and other stats items do nothing.
                Object i = adapter.getItem(position);
                if (i instanceof StatsListViewDataItem) {
                    StatsListViewDataItem item = (StatsListViewDataItem) i;
                    // hashtag items open a search
                    if (item.type == StatsListViewDataItem.TREND) {
                        startActivity(SearchResultActivity.getOpenSearchIntent(getActivity(), item.text));
                    }
                } else if (i instanceof DataListItem.User) {
                    startActivity(ProfileActivity.getOpenIntent(getActivity(), ((DataListItem.User) i).user.screen_name));
                }
            }
        });
        listView.setAdapter(adapter);
        return thisView;
    }

    @Override
    public void onUpdateData(boolean sessionChanged) {
        // The list is rebuilt only on a session change. The source data sits in the fixed
        // arguments, so other updates would just rebuild the same list.
        if (sessionChanged) {
            if (getArguments().containsKey(ARG_TIMES)) {
                ArrayList<NameCount> times = NameCount.fromSerializable(getArguments().getSerializable(ARG_TIMES));
                ArrayList<StatsListViewDataItem> list = new ArrayList<StatsListViewDataItem>();
                for (NameCount time : times) {
                    // The count becomes a plain string, so 42 occurrences in a time bucket shows
                    // as "42".
                    list.add(StatsListViewDataItem.createTimeItem(time.name, String.valueOf(time.count)));
                }
                ((MyStatsAdapter) adapter).setData(list);
            } else if (getArguments().containsKey(ARG_TRENDS)) {
                ArrayList<NameCount> trends = NameCount.fromSerializable(getArguments().getSerializable(ARG_TRENDS));
                ArrayList<StatsListViewDataItem> list = new ArrayList<StatsListViewDataItem>();
                for (NameCount trend : trends) {
                    // Items are created as trend items so the click handler recognizes them and
                    // opens a search.
                    list.add(StatsListViewDataItem.createTrendItem(trend.name, String.valueOf(trend.count)));
                }
                ((MyStatsAdapter) adapter).setData(list);
            } else if (getArguments().containsKey(ARG_USERS) && Sessions.hasCurrent()) {
                // This branch also needs a current session; without one, the adapter receives no
                // data and the list stays empty.
                ArrayList<NameCount> usersC = NameCount.fromSerializable(getArguments().getSerializable(ARG_USERS));
                ArrayList<com.handmark.tweetcaster.stats.UserCount> users = com.handmark.tweetcaster.stats.UserCount
                        .unwrapFromNamesCount(usersC);
                ArrayList<DataListItem> list = new ArrayList<DataListItem>();
                // Both flags are read with a false default, so a user list opened without them
                // shows only the users.
                boolean isShowDates = getArguments().getBoolean(ARG_SHOW_DATES, false);
                boolean isShowCounts = getArguments().getBoolean(ARG_SHOW_COUNTS, false);
                for (com.handmark.tweetcaster.stats.UserCount user : users) {
                    if (isShowDates) {
                        // In date mode the count field is formatted as a date. sdf is not null
                        // here, because onCreate built it from the same show-dates flag read just
                        // above.
                        list.add(new DataListItem.User(user.user, sdf.format(user.count)));
                    } else if (isShowCounts) {
                        // In count mode the long count is shown as decimal text, for example 7
                        // becomes "7".
                        list.add(new DataListItem.User(user.user, Long.toString(user.count)));
                    } else {
                        list.add(new DataListItem.User(user.user));
                    }
                }
                ((UsersAdapter) adapter).setData(list);
            }
        }
    }
}
