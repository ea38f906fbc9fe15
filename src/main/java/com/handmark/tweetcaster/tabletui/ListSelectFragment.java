/*
 * Lets the user pick one list from the lists owned by the signed-in account, or by the user set
 * through setUserId. Tapping a list row stores it in selectedList and sends SELECTED to the
 * hosting activity, if it is an OnResultListener, which then calls getSelectedList. onUpdateData
 * binds changeListener to the right DataList whenever the session or the requested user changes.
 * It also clears the selection and sends SELECTED again, so the host sees null.
 */
package com.handmark.tweetcaster.tabletui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.tweetcaster.ListsAdapter;
import com.handmark.tweetcaster.OnResultListener;
import com.handmark.tweetcaster.R;
import com.handmark.tweetcaster.SessionedFragment;
import com.handmark.tweetcaster.datalists.DataList;
import com.handmark.tweetcaster.datalists.DataListItem;
import com.handmark.tweetcaster.datalists.OnChangeListener;
import com.handmark.tweetcaster.listeners.BaseDataListItemsClickListener;
import com.handmark.tweetcaster.sessions.Sessions;
import com.handmark.tweetcaster.twitapi.TwitList;

public class ListSelectFragment extends SessionedFragment {

    public static final String SELECTED = "list_select_selected";
    private ListsAdapter adapter;
    private DataList dataList;

    private static final String ARG_USER_ID = "com.handmark.tweetcaster.user_id";

    public static ListSelectFragment create() {

        ListSelectFragment result = new ListSelectFragment();
        Bundle args = new Bundle();
        // A user id of 0 means the signed-in account's own owned lists.
        args.putLong(ARG_USER_ID, 0);
        result.setArguments(args);

        return result;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        adapter = new ListsAdapter(getActivity(), ListsAdapter.TABLET_SELECT);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View result = inflater.inflate(R.layout.tablet_list_select_fragment, container, false);
        ListView listView = (ListView) result.findViewById(R.id.list);
        listView.setOnItemClickListener(new BaseDataListItemsClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DataListItem item = adapter.getItem(position);
                if (item instanceof DataListItem.List) {
                    // Only list rows count as a choice. Other rows go to the base listener and
                    // leave the selection as it was.
                    selectedList = ((DataListItem.List) item).list;
                    if (getActivity() instanceof OnResultListener) {
                        ((OnResultListener) getActivity()).onResult(SELECTED, true);
                    }
                } else {
                    super.onItemClick(parent, view, position, id);
                }
            }
        });
        listView.setAdapter(adapter);

        return result;
    }

    @Override
    public void onUpdateData(boolean sessionChanged) {
        long newUserId = getArguments().getLong(ARG_USER_ID, 0);

        // The requested id lives in the arguments, and currentUserId holds the one last applied.
        // For example, after setUserId(5) the values are 5 and 0, which triggers a switch.
        if (sessionChanged || newUserId != currentUserId) {
            if (dataList != null) {
                dataList.removeOnChangeListener(changeListener);
            }

            // With id 0 this uses the session's ownershipsLists. Any other id gets that user's
            // owned-lists data list. Without a session the list is null.
            dataList = Sessions.hasCurrent() ? (newUserId == 0 ? Sessions.getCurrent().ownershipsLists : Sessions.getCurrent().getUserOwnershipsListsDataList(newUserId)) : null;
            if (dataList != null) {
                dataList.addOnChangeListener(changeListener);
            }

            currentUserId = newUserId;
            // The old choice belongs to the previous list set, so it is dropped and the host is
            // told the selection changed.
            selectedList = null;
            if (getActivity() instanceof OnResultListener) {
                ((OnResultListener) getActivity()).onResult(SELECTED, true);
            }
        }

        // Runs on every update so the adapter shows the current contents.
        changeListener.onChange(false);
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
            // Hidden or paused fragments skip the adapter update until a later onChange call.
            if (!isResumed() || isHidden()) {
                return;
            }
            adapter.setData(dataList != null ? dataList.fetch() : null);
        }
    };

    /**
     * This is the user id whose lists are bound now. It starts at 0, matching the id that create
     * stores.
     */
    private long currentUserId = 0;
    private TwitList selectedList = null;

    public void setUserId(long userId) {
        getArguments().putLong(ARG_USER_ID, userId);
        notifySessionOrDataChanged();
    }


    /**
     * Returns null until a list row is tapped, and again after each switch of session or user.
     */
    public TwitList getSelectedList() {
        return selectedList;
    }

}
