/*
 * Loads every member of one cached list, page by page, into a multi-select list in which members
 * start out checked. While pages remain, changeListener shows a single progress row, or an error
 * row when loading fails. On each change event it asks for the next page and sends ALL_LOADED to
 * the activity once nothing is left. getCheckedUsersIds turns the list view's checked ids around,
 * because a checked row there means a member the user deselected. onUpdateData binds the data list
 * only when the session changes, since the list id is fixed by create.
 */
package com.handmark.tweetcaster.tabletui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.handmark.tweetcaster.OnResultListener;
import com.handmark.tweetcaster.R;
import com.handmark.tweetcaster.SessionedFragment;
import com.handmark.tweetcaster.UsersAdapter;
import com.handmark.tweetcaster.datalists.DataList;
import com.handmark.tweetcaster.datalists.DataListItem;
import com.handmark.tweetcaster.datalists.OnChangeListener;
import com.handmark.tweetcaster.listeners.BaseDataListItemsClickListener;
import com.handmark.tweetcaster.sessions.Sessions;
import com.handmark.tweetcaster.twitapi.TwitList;

import java.util.ArrayList;

public class ListSelectMembersAllCheckedAtStartFragment extends SessionedFragment {

    public static final String ALL_LOADED = "select_members_all_loaded";
    /**
     * This is the cached list's member_count, used only as the total in the progress text.
     */
    private int listMembersCount = 0;

    private UsersAdapter adapter;
    private DataList dataList;

    /**
     * The list view is kept in a field because getCheckedUsersIds reads its checked ids.
     */
    private ListView listView;

    private static final String ARG_LIST_ID = "com.handmark.tweetcaster.list_id";

    public static ListSelectMembersAllCheckedAtStartFragment create(long listId) {

        ListSelectMembersAllCheckedAtStartFragment result = new ListSelectMembersAllCheckedAtStartFragment();
        Bundle args = new Bundle();
        args.putLong(ARG_LIST_ID, listId);
        result.setArguments(args);

        return result;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        adapter = new UsersAdapter(getActivity(), UsersAdapter.TABLET_MULTI_SELECT_INVERT);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View result = inflater.inflate(R.layout.tablet_users_select_fragment, container, false);
        listView = (ListView) result.findViewById(R.id.list);
        listView.setOnItemClickListener(new BaseDataListItemsClickListener());
        listView.setAdapter(adapter);

        return result;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (dataList != null) {
            dataList.removeOnChangeListener(changeListener);
        }
    }

    private final OnChangeListener changeListener = new OnChangeListener() {
        @Override
        public void onChange(boolean afterStreaming) {
            // Only the adapter update depends on visibility. Page loading and the ALL_LOADED
            // report below still run while the fragment is hidden.
            if (isResumed() && !isHidden()) {
                // In states HAS_DATA_TO_LOADING and LOADING_IN_PROGRESS the fetched members stay hidden behind one progress row, for
                // example "200 of 500" with 200 fetched and member_count 500.
                if (dataList != null && (dataList.getLoadNextState() == DataList.LOADING_IN_PROGRESS || dataList.getLoadNextState() == DataList.HAS_DATA_TO_LOADING)) {
                    ArrayList<DataListItem> result = new ArrayList<DataListItem>();
                    String message = String.valueOf(dataList.fetch().size()) + " " + getText(R.string.of_separator) + " " + listMembersCount;
                    DataListItem.LoadNextLoading loadingItem = new DataListItem.LoadNextLoading(dataList, message);
                    result.add(loadingItem);
                    adapter.setData(result);
                } else if (dataList != null && dataList.getLoadNextState() == DataList.ERROR_LOADING) {
                    // After a failed page, the members fetched so far are replaced by one error
                    // row.
                    ArrayList<DataListItem> result = new ArrayList<DataListItem>();
                    DataListItem.LoadNextError errorItem = new DataListItem.LoadNextError(dataList);
                    result.add(errorItem);
                    adapter.setData(result);
                } else {
                    // Once no page is pending, the full fetched member list is shown.
                    adapter.setData(dataList != null ? dataList.fetch() : null);
                }
            }

            // Each change event in this state requests the next page, so pages keep loading one
            // after another until the state changes.
            if (dataList != null && dataList.getLoadNextState() == DataList.HAS_DATA_TO_LOADING) {
                dataList.loadNext();
            }
            // ALL_LOADED is reported on every change event in state NO_DATA_TO_LOADING, so the activity may
            // receive it more than once.
            if (dataList != null && dataList.getLoadNextState() == DataList.NO_DATA_TO_LOADING) {

                if (getActivity() instanceof OnResultListener) {
                    ((OnResultListener) getActivity()).onResult(ALL_LOADED, true);
                }
            }
        }
    };

    @Override
    public void onUpdateData(boolean sessionChanged) {
        // The list id comes only from create, so only a session change needs a new data list.
        if (sessionChanged) {
            if (dataList != null) {
                dataList.removeOnChangeListener(changeListener);
            }

            if (Sessions.hasCurrent()) {
                // The list is read from the session's cache by the id in the arguments, and its
                // member count is taken from there.
                TwitList list = Sessions.getCurrent().getListFromCache(getArguments().getLong(ARG_LIST_ID));
                listMembersCount = list.member_count;
                dataList = Sessions.getCurrent().getListMembersDataList(list);
            } else {
                dataList = null;
            }

            if (dataList != null) {
                dataList.addOnChangeListener(changeListener);
                // Starts loading the first page. Later pages follow from changeListener.
                dataList.loadNext();
            }
        }

        // Runs on every update so the rows match the current load state.
        changeListener.onChange(false);
    }

    /**
     * Becomes true only after the data list reports no more pages to load.
     */
    public boolean isAllLoaded() {
        return dataList != null && dataList.getLoadNextState() == DataList.NO_DATA_TO_LOADING;
    }

    public ArrayList<Long> getCheckedUsersIds() {

        ArrayList<Long> result = new ArrayList<Long>();
        if (dataList != null) {

            // items start out checked, so the ids the list view reports as checked are the unchecked users
            ArrayList<Long> uncheckedIds = new ArrayList<Long>();
            long[] unch = listView.getCheckedItemIds();
            for (long anUnch : unch) {
                uncheckedIds.add(anUnch);
            }

            // Only user rows are counted. Progress or error rows in the data list are skipped.
            for (DataListItem item : dataList.fetch()) {
                if (item instanceof DataListItem.User) {
                    long userId = ((DataListItem.User) item).user.id;
                    if (!uncheckedIds.contains(userId)) {
                        result.add(userId);
                    }
                }
            }
        }

        return result;
    }
}
