/*
 * Shows one set of lists in a tablet ListView, chosen by the source code in the arguments: the
 * current account's owned, followed or member-of lists, or the same three for another user.
 * onUpdateData picks the DataList for the current session and user, moves changeListener onto it,
 * and reloads it when it is stale. changeListener then copies the fetched items into the
 * ListsAdapter. Tapping a list opens ListActivity, and the add button opens ListAddNewActivity.
 * setUserId stores a new user id and asks the base class to run an update.
 */
package com.handmark.tweetcaster.tabletui;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.tweetcaster.FragmentFeatures;
import com.handmark.tweetcaster.ListActionsHelper;
import com.handmark.tweetcaster.ListsAdapter;
import com.handmark.tweetcaster.OnResultListener;
import com.handmark.tweetcaster.R;
import com.handmark.tweetcaster.SessionedFragment;
import com.handmark.tweetcaster.datalists.DataList;
import com.handmark.tweetcaster.datalists.DataListItem;
import com.handmark.tweetcaster.datalists.OnChangeListener;
import com.handmark.tweetcaster.listeners.BaseDataListItemsClickListener;
import com.handmark.tweetcaster.sessions.Sessions;
import com.handmark.tweetcaster.utils.ViewHelper;

public class ListOfListsFragment extends SessionedFragment implements FragmentFeatures.Refresh, OnResultListener {

    /**
     * Codes 10 to 30 read the signed-in account's lists, and codes 40 to 60 read the lists of the
     * user in userId. Only SOURCE_OWNERS and SOURCE_SUBSCR show the add-list button.
     */
    public static final int SOURCE_OWNERS = 10;
    public static final int SOURCE_SUBSCR = 20;
    public static final int SOURCE_MEMBERS = 30;
    public static final int SOURCE_USER_OWNERS = 40;
    public static final int SOURCE_USER_SUBSCR = 50;
    public static final int SOURCE_USER_MEMBERS = 60;

    private ListsAdapter adapter;
    private DataList dataList;

    private static final String ARG_SOURCE = "com.handmark.tweetcaster.source";
    private static final String ARG_USER_ID = "com.handmark.tweetcaster.user_id";

    /**
     * Source and user id go into the arguments Bundle, which the framework keeps when it recreates
     * the fragment, so onCreate can read them back.
     */
    public static ListOfListsFragment create(int source, long user_id) {

        ListOfListsFragment result = new ListOfListsFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SOURCE, source);
        args.putLong(ARG_USER_ID, user_id);
        result.setArguments(args);

        return result;
    }

    /**
     * This is the user id the caller asked for. onUpdateData compares it with the id in the
     * arguments, and a difference means the data list must be switched.
     */
    private long userId = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        userId = getArguments().getLong(ARG_USER_ID, 0);

        adapter = new ListsAdapter(getActivity(), ListsAdapter.TABLET_NORMAL);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View result = inflater.inflate(R.layout.tablet_list_of_lists_fragment, container, false);
        ListView listView = (ListView) result.findViewById(R.id.list);
        listView.setOnItemClickListener(new BaseDataListItemsClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DataListItem item = adapter.getItem(position);
                // Only real list rows open ListActivity, using that list's id. Other rows, such as
                // load-more or error rows, go to the base listener.
                if (item instanceof DataListItem.List) {
                    startActivity(ListActivity.getOpenIntent(getActivity(), ((DataListItem.List) item).list.id));
                } else {
                    super.onItemClick(parent, view, position, id);
                }
            }
        });
        listView.setAdapter(adapter);
        View addListButton = result.findViewById(R.id.add_list);
        addListButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), ListAddNewActivity.class));
            }
        });
        TextView addListDivider = (TextView) result.findViewById(R.id.add_list_divider);
        int source = getArguments().getInt(ARG_SOURCE, 0);
        // Adding a list makes sense only for the account's own owned or followed lists, so user
        // sources and member-of lists hide the button and its divider.
        boolean canAdd = source == SOURCE_OWNERS || source == SOURCE_SUBSCR;

        ViewHelper.setVisibleOrGone(addListButton, canAdd);
        ViewHelper.setVisibleOrGone(addListDivider, canAdd);
        if (canAdd) {
            addListDivider.setText(source == SOURCE_OWNERS ? R.string.my_lists : R.string.lists_i_follow);
        }

        return result;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Redraws the rows so they are laid out again for the new configuration.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (dataList != null) {
            // Unregisters so the shared session DataList stops calling back into a destroyed
            // fragment.
            dataList.removeOnChangeListener(changeListener);
        }
    }

    private final OnChangeListener changeListener = new OnChangeListener() {
        @Override
        public void onChange(boolean afterStreaming) {
            // The adapter is left alone while the fragment is paused or hidden. A later onChange
            // call, such as the one at the end of onUpdateData, fills it in.
            if (!isResumed() || isHidden()) {
                return;
            }
            // With no data list, null goes to the adapter, which clears what it shows.
            adapter.setData(dataList != null ? dataList.fetch() : null);
        }
    };

    @Override
    public void onUpdateData(boolean sessionChanged) {
        int source = getArguments().getInt(ARG_SOURCE, 0);
        final boolean userData = source == SOURCE_USER_OWNERS || source == SOURCE_USER_SUBSCR || source == SOURCE_USER_MEMBERS;
        // This is true after setUserId stored an id other than the one last written to the
        // arguments.
        boolean userDataChanged = userId != getArguments().getLong(ARG_USER_ID, 0);


        if (sessionChanged || userDataChanged) {
            // The old list is unregistered before switching, so the fragment never listens to two
            // lists at once.
            if (dataList != null) {
                dataList.removeOnChangeListener(changeListener);
            }

            // A user source with userId 0 has no user to read, so the data list is cleared, just
            // as when there is no session.
            boolean dataSourceIncorrect = userData && userId == 0;
            if (Sessions.hasCurrent() && !dataSourceIncorrect) {

                if (userData) {
                    // Writing the applied id back makes the next update see no user change, unless
                    // setUserId is called again.
                    getArguments().putLong(ARG_USER_ID, userId);
                }

                // The id passed is the viewed user's for user sources and the account's own id for
                // the other sources.
                adapter.setUserIdForIgnoreUserName(userData ? userId : Sessions.getCurrent().accountUserId);

                switch (source) {
                    case SOURCE_OWNERS:
                        dataList = Sessions.getCurrent().ownershipsLists;
                        break;
                    case SOURCE_SUBSCR:
                        dataList = Sessions.getCurrent().subscriptionsLists;
                        break;
                    case SOURCE_MEMBERS:
                        dataList = Sessions.getCurrent().membershipsLists;
                        break;
                    case SOURCE_USER_OWNERS:
                        // When the viewed user is the signed-in account, the session's own list is
                        // reused. Otherwise the session gives a per-user data list.
                        dataList = Sessions.isCurrent(userId) ? Sessions.getCurrent().ownershipsLists : Sessions.getCurrent().getUserOwnershipsListsDataList(userId);
                        break;
                    case SOURCE_USER_SUBSCR:
                        dataList = Sessions.isCurrent(userId) ? Sessions.getCurrent().subscriptionsLists : Sessions.getCurrent().getUserSubscriptionsListsDataList(userId);
                        break;
                    case SOURCE_USER_MEMBERS:
                        dataList = Sessions.isCurrent(userId) ? Sessions.getCurrent().membershipsLists : Sessions.getCurrent().getUserMemberhipsListsDataList(userId);
                        break;
                }
            } else {
                dataList = null;
            }
            if (dataList != null) {
                dataList.addOnChangeListener(changeListener);
            }
        }
        // reload when the data is older than 30 minutes
        if (dataList != null && dataList.getTimeIntervalFromLatestRefresh() > 1800000L) {
            dataList.reload();
        }
        // Pushes the current contents every time, even when nothing was switched or reloaded.
        changeListener.onChange(false);
    }

    @Override
    public void refresh() {
        // This is the manual refresh. It does nothing when no data list is bound.
        if (dataList != null) {
            dataList.reload();
        }
    }

    public void setUserId(long userId) {
        this.userId = userId;
        // The id is applied in onUpdateData, not here. Here the fragment only records it and asks
        // for an update.
        notifySessionOrDataChanged();
    }

    @Override
    public void onResult(String tag, boolean success, Object... data) {
        if (success) {
            // After a successful list change, the rows are rebuilt from the data list.
            if (tag.equals("list_actions_helper_list_changed")) {
                changeListener.onChange(false);
            }
        }
        // Every result, success or failure, is also passed to ListActionsHelper with the activity.
        ListActionsHelper.onResult(getActivity(), tag, success, data);
    }
}
