/*
 * Shows one advanced statistics list on tablets: time counts, trends or users, chosen by which key
 * the fragment arguments carry. onCreate picks the adapter type and an optional long date format.
 * onCreateView wires the title, the back button and item taps to that adapter. onUpdateData fills
 * the adapter from the arguments when the session differs from the last one seen. Time and trend
 * rows are built directly from serialized name/count pairs, while user rows wait for a lookup of
 * full user records.
 */
package com.handmark.tweetcaster.tabletui;

import android.annotation.TargetApi;
import android.app.SearchManager;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.tweetcaster.MyStatsAdapter;
import com.handmark.tweetcaster.R;
import com.handmark.tweetcaster.UsersAdapter;
import com.handmark.tweetcaster.datalists.DataListItem;
import com.handmark.tweetcaster.sessions.OnReadyListener;
import com.handmark.tweetcaster.sessions.Sessions;
import com.handmark.tweetcaster.stats.NameCount;
import com.handmark.tweetcaster.stats.StatsListViewDataItem;
import com.handmark.tweetcaster.stats.UserCount;
import com.handmark.twitapi.TwitException;
import com.handmark.utils.LookupUsersHelper;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class MyStatsAdvancedFragment extends SessionedFragment {
    /**
     * Either a UsersAdapter or a MyStatsAdapter; the casts in onUpdateData assume the one made in
     * onCreate, so the arguments should hold only one of the times, trends or users keys.
     */
    private BaseAdapter adapter;
    public static final String ARG_TITLE = "com.handmark.tweetcaster.title";
    public static final String ARG_TIMES = "com.handmark.tweetcaster.times";
    public static final String ARG_TRENDS = "com.handmark.tweetcaster.trends";
    public static final String ARG_USERS = "com.handmark.tweetcaster.users";
    public static final String ARG_SHOW_COUNTS = "com.handmark.tweetcaster.show_counts";
    public static final String ARG_SHOW_DATES = "com.handmark.tweetcaster.show_dates";
    /**
     * Built only when ARG_SHOW_DATES is true; the users branch formats with it only under that
     * same flag, so it is not read while null.
     */
    private DateFormat sdf = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Users get a UsersAdapter; a list given by times or trends, or by neither key, gets a
        // MyStatsAdapter.
        if (getArguments().containsKey(ARG_USERS)) {
            adapter = new UsersAdapter(getActivity(), 70);
        } else {
            adapter = new MyStatsAdapter(getActivity(), 20);
        }
        if (getArguments().getBoolean(ARG_SHOW_DATES, false /* default value */)) {
            sdf = DateFormat.getDateInstance(DateFormat.LONG);
        }
    }

    @Override
    @Nullable
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View result = inflater.inflate(R.layout.tablet_my_stats_advanced_fragment, container, false /* attachToRoot */);

        final TextView titleText = (TextView) result.findViewById(R.id.title);
        titleText.setText(getArguments().getString(ARG_TITLE));

        // The hosting activity must implement OnBackFromAdvancedStatsListener, or this cast throws
        // ClassCastException on tap.
        result.findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((OnBackFromAdvancedStatsListener) getActivity()).onBackFromAdvancedStats();
            }
        });

        final ListView listView = (ListView) result.findViewById(R.id.list);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // Only trend rows and user rows react: a trend opens a search with its text as the
                // query, and a user opens a profile by screen name; time rows do nothing.
                final Object item = adapter.getItem(arg2);
                if (item instanceof StatsListViewDataItem) {
                    StatsListViewDataItem dataItem = (StatsListViewDataItem) item;
                    if (dataItem.getType() == StatsListViewDataItem.DataType.TREND) {
                        final Intent intent = new Intent(getActivity(), SearchResultActivity.class);
                        intent.setAction(Intent.ACTION_SEARCH);
                        intent.putExtra(SearchManager.QUERY, dataItem.getText());
                        startActivity(intent);
                    }
                } else if (item instanceof DataListItem.User) {
                    final Intent intent = new Intent();
                    intent.setClass(getActivity(), ProfileActivity.class);
                    String screenName = ((DataListItem.User) item).getUser().screen_name;
                    intent.putExtra("com.handmark.tweetcaster.screen_name", screenName);
                    startActivity(intent);
                }
            }
        });

        listView.setAdapter(adapter);
        return result;
    }

    @Override
    public void onUpdateData(final boolean sessionChanged) {
        // Rows are built only when the current session id differs from the last one seen. With a
        // signed-in user, the first visible update passes true, later resumes pass false and keep
        // the rows, and an account switch rebuilds them. With no session both ids are -1, so
        // nothing is filled.
        if (sessionChanged) {
            if (getArguments().containsKey(ARG_TIMES)) {
                // Each NameCount becomes a time row with its name and its count as decimal text,
                // e.g. a count of 12 shows "12", in the order of the serialized list; trends below
                // get the same conversion as trend rows.
                ArrayList<NameCount> times = (ArrayList<NameCount>) getArguments().getSerializable(ARG_TIMES);
                final ArrayList<StatsListViewDataItem> items = new ArrayList<StatsListViewDataItem>();
                for (int i = 0; i < times.size(); i++) {
                    NameCount timeCount = times.get(i);
                    items.add(StatsListViewDataItem.Factory.getTime(timeCount.name, String.valueOf(timeCount.count)));
                }
                ((MyStatsAdapter) adapter).setData(items);
            } else if (getArguments().containsKey(ARG_TRENDS)) {
                ArrayList<NameCount> trends = (ArrayList<NameCount>) getArguments().getSerializable(ARG_TRENDS);
                final ArrayList<StatsListViewDataItem> items = new ArrayList<StatsListViewDataItem>();
                for (int i = 0; i < trends.size(); i++) {
                    NameCount trendCount = trends.get(i);
                    items.add(StatsListViewDataItem.Factory.getTrend(trendCount.name, String.valueOf(trendCount.count)));
                }
                ((MyStatsAdapter) adapter).setData(items);
            } else if (getArguments().containsKey(ARG_USERS)) {
                // Users are resolved only while a session exists; without one the adapter keeps
                // what it had.
                if (Sessions.hasCurrent()) {
                    ArrayList<UserCount> users =
                            UserCount.unwrapFromNamesCount((List<NameCount>) getArguments().getSerializable(ARG_USERS));
                    // Full user records for the unwrapped entries arrive through the listener;
                    // when the result is null the adapter keeps its old rows.
                    LookupUsersHelper.lookup(users, 100, false, new OnReadyListener<ArrayList<UserCount>>() {
                        @Override
                        public void onReady(ArrayList<UserCount> result, TwitException error) {
                            if (result != null) {
                                final ArrayList<DataListItem> items = new ArrayList<DataListItem>();
                                // The flags are read again from the arguments inside the callback,
                                // matching the check in onCreate that decided whether sdf exists.
                                boolean isShowDates = getArguments().getBoolean(ARG_SHOW_DATES, false /* default value */);
                                boolean isShowCounts = getArguments().getBoolean(ARG_SHOW_COUNTS, false /* default value */);
                                for (UserCount uc : result) {
                                    // Dates win over counts. With the date flag set, the count is
                                    // formatted as a long date, DateFormat treating the number as
                                    // milliseconds since the epoch. With only counts set, it shows
                                    // as plain decimal, and with neither flag the row has no extra
                                    // text.
                                    if (isShowDates) {
                                        items.add(new DataListItem.User(uc.user, sdf.format(uc.count)));
                                    } else if (isShowCounts) {
                                        items.add(new DataListItem.User(uc.user, Long.toString(uc.count)));
                                    } else {
                                        items.add(new DataListItem.User(uc.user));
                                    }
                                }
                                ((UsersAdapter) adapter).setData(items);
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Implemented by the activity that hosts this fragment, which handles the back button.
     */
    public interface OnBackFromAdvancedStatsListener {
        public void onBackFromAdvancedStats();
    }

    /**
     * Callbacks for picking a trends, time or user list, each passing a title or month name and
     * the entries; countAsDate and the CountAsDate variant mark user counts to be shown as dates.
     */
    public interface MyStatsAdvancedListener {
        public void onTrendsListSelected(String monthName, ArrayList<NameCount> trends);

        public void onMeTimeSelected(String title, ArrayList<NameCount> times);

        public void onUserListSelected(String title, ArrayList<UserCount> users, boolean countAsDate);

        public void onUserListSelectedCountAsDate(String title, ArrayList<UserCount> users);
    }
}
