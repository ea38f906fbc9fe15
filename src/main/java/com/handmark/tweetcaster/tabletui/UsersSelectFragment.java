/*
 * Shows users with multi-select check marks, drawn from the current session's followers, friends
 * or a user search, depending on the source code in the arguments. onUpdateData rebinds the data
 * list when the session changes or when setSearchQuery sets a query that differs from the one
 * stored in the arguments. The shared change listener moves to the new list. That listener pushes
 * fetched items to the adapter while the fragment is resumed and visible. getCheckedUsersIds reads
 * the ListView's checked ids, so the view must exist before it is called.
 */
package com.handmark.tweetcaster.tabletui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.handmark.tweetcaster.R;
import com.handmark.tweetcaster.SessionedFragment;
import com.handmark.tweetcaster.UsersAdapter;
import com.handmark.tweetcaster.datalists.DataList;
import com.handmark.tweetcaster.datalists.OnChangeListener;
import com.handmark.tweetcaster.listeners.BaseDataListItemsClickListener;
import com.handmark.tweetcaster.sessions.Sessions;

import java.util.ArrayList;

public class UsersSelectFragment extends SessionedFragment {

    private static final String ARG_SOURCE = "com.handmark.tweetcaster.source";
    private static final String ARG_SEARCH_QUERY = "com.handmark.tweetcaster.search_query";

    public static final int SOURCE_FOLLOWERS = 100;
    public static final int SOURCE_FOLLOWING = 101;
    public static final int SOURCE_SEARCH = 102;

    public static UsersSelectFragment create(int source) {
        UsersSelectFragment fragment = new UsersSelectFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SOURCE, source);
        fragment.setArguments(args);
        return fragment;
    }

    private UsersAdapter adapter;
    private DataList dataList;
    /**
     * Starts empty, matching the empty default for a missing query argument, so only a session
     * change binds a list at first.
     */
    private String searchQuery = "";
    private ListView listView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter = new UsersAdapter(getActivity(), UsersAdapter.TABLET_MULTI_SELECT);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View result = inflater.inflate(R.layout.tablet_users_select_fragment, container, false);
        listView = (ListView)result.findViewById(R.id.list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new BaseDataListItemsClickListener());
        return result;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (dataList != null) {
            dataList.removeOnChangeListener(changeListener);
        }
    }

    @Override
    public void onUpdateData(boolean sessionChanged) {
        // A missing query argument counts as empty, so it can be compared with searchQuery without
        // a null check.
        String argQuery = "";
        if (getArguments().containsKey(ARG_SEARCH_QUERY)) {
            argQuery = getArguments().getString(ARG_SEARCH_QUERY);
        }
        // Example: the stored query is "", then setSearchQuery("bob") makes "bob" differ from "",
        // so the search list is rebuilt and "bob" is stored.
        if (sessionChanged || !searchQuery.equals(argQuery)) {
            if (dataList != null) {
                dataList.removeOnChangeListener(changeListener);
            }

            if (!Sessions.hasCurrent()) {
                dataList = null;
            } else {
                switch (getArguments().getInt(ARG_SOURCE)) {
                    case SOURCE_FOLLOWING:
                        dataList = Sessions.getCurrent().friends;
                        break;
                    case SOURCE_FOLLOWERS:
                        dataList = Sessions.getCurrent().followers;
                        break;
                    case SOURCE_SEARCH:
                        // On a session change or a new query, the search list is rebuilt for the
                        // current session.
                        if (sessionChanged || !searchQuery.equals(argQuery)) {
                            // Storing the query makes later passes see equal strings, so the
                            // search list is not recreated on each update.
                            getArguments().putString(ARG_SEARCH_QUERY, searchQuery);
                            dataList = Sessions.getCurrent().getUsersSearchDataList(searchQuery);
                        }
                        break;
                }
            }

            if (dataList != null) {
                dataList.addOnChangeListener(changeListener);
            }
        }

        changeListener.onChange(false);
    }

    private final OnChangeListener changeListener = new OnChangeListener() {
        @Override
        public void onChange(boolean isAfterStreaming) {
            if (isResumed() && !isHidden()) {
                // A null list clears the adapter, for example when no session is current.
                adapter.setData((dataList != null) ? dataList.fetch() : null);
            }
        }
    };

    /**
     * The new query takes effect on the next onUpdateData pass, which compares it with the stored
     * argument.
     */
    public void setSearchQuery(String searchQuery) {
        this.searchQuery = searchQuery;
        notifySessionOrDataChanged();
    }

    public ArrayList<Long> getCheckedUsersIds() {
        ArrayList<Long> result = new ArrayList<Long>();
        long[] ch = listView.getCheckedItemIds();
        for (final long curId : ch) {
            // Keeps only the ids the adapter reports as normal items, so checked rows that are not
            // users are left out.
            if (adapter.isNormalItemId(curId)) {
                result.add(curId);
            }
        }
        return result;
    }
}
