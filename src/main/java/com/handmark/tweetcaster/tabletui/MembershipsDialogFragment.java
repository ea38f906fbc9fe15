/*
 * Dialog that lists the current session's owned lists as checkboxes, so the user can choose which
 * of them hold the given user id. onUpdateData binds one shared change listener to the owned-lists
 * data and to the membership data for userId. That listener fills the adapter with the owned
 * lists, checks those found in the membership data, and keeps paging the membership data. Saving
 * compares the checked ids with the membership ids, sends the additions and removals in one
 * changeUserMemberships call, and then dismisses the dialog.
 */
package com.handmark.tweetcaster.tabletui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.handmark.tweetcaster.ListsAdapter;
import com.handmark.tweetcaster.R;
import com.handmark.tweetcaster.SessionedDialogFragment;
import com.handmark.tweetcaster.datalists.DataList;
import com.handmark.tweetcaster.datalists.DataListItem;
import com.handmark.tweetcaster.datalists.OnChangeListener;
import com.handmark.tweetcaster.sessions.ListsDataList;
import com.handmark.tweetcaster.sessions.Sessions;

import java.util.ArrayList;

public class MembershipsDialogFragment extends SessionedDialogFragment {

    private static final String ARG_USER_ID = "user_id";

    private ListsAdapter adapter;
    /**
     * Kept so the change listener can enable Save once owned lists arrive; it is null until
     * onCreateView runs.
     */
    private MenuItem saveMenuItem;

    private long userId;
    private ListsDataList ownershipsDataList;
    /**
     * Ids of the list items in this data form the initially checked set and the baseline for the
     * save comparison.
     */
    private DataList membershipsOwnDataList;

    public static void show(FragmentManager fragmentManager, long userId) {
        MembershipsDialogFragment fragment = new MembershipsDialogFragment();
        final Bundle args = new Bundle();
        args.putLong(ARG_USER_ID, userId);
        fragment.setArguments(args);
        fragment.show(fragmentManager, "memberships");
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        userId = getArguments().getLong(ARG_USER_ID, 0);
        adapter = new ListsAdapter(getActivity(), ListsAdapter.TABLET_CHECKABLE);
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View result = inflater.inflate(R.layout.tablet_list_memberships, container, false);

        Toolbar toolbar = (Toolbar) result.findViewById(R.id.header_toolbar);
        toolbar.inflateMenu(R.menu.list_memberships_fragment);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                if(menuItem.getItemId() == R.id.menu_save) {
                    ArrayList<Long> checkedIds = adapter.getCheckedLists();
                    ArrayList<Long> membershipsIds = new ArrayList<>();
                    // Only DataListItem.List entries count; other item kinds in the fetched data
                    // are skipped.
                    for(DataListItem item : membershipsOwnDataList.fetch()) {
                        if(item instanceof DataListItem.List) {
                            membershipsIds.add(((DataListItem.List) item).list.id);
                        }
                    }

                    // Example: checked {1,2} and membership ids {2,3} give forAdd [1] and
                    // forDelete [3]; an id found in both sets, or in neither, is sent in neither
                    // list.
                    ArrayList<Long> forAdd = new ArrayList<>();
                    ArrayList<Long> forDelete = new ArrayList<>();
                    for(long id : checkedIds) {
                        if(!membershipsIds.contains(id)) {
                            forAdd.add(id);
                        }
                    }
                    for(long id : membershipsIds) {
                        if(!checkedIds.contains(id)) {
                            forDelete.add(id);
                        }
                    }
                    // The dialog closes right after the request is issued, without waiting for its
                    // outcome.
                    Sessions.getCurrent().changeUserMemberships(userId, forAdd, forDelete, null);
                    dismiss();
                }
                return true;
            }
        });

        saveMenuItem = toolbar.getMenu().findItem(R.id.menu_save);
        // Save is enabled only when at least one owned list exists, and the change listener
        // updates this as data arrives.
        saveMenuItem.setEnabled(ownershipsDataList != null && ownershipsDataList.getListsCount() > 0);

        ListView listView = (ListView) result.findViewById(R.id.list);
        listView.setAdapter(adapter);
        return result;
    }

    @Override
    public void onDestroy() {
        // Removing the listeners stops the session-held data lists from calling into this
        // destroyed dialog.
        if(ownershipsDataList != null) {
            ownershipsDataList.removeOnChangeListener(changeListener);
        }
        if(membershipsOwnDataList != null) {
            membershipsOwnDataList.removeOnChangeListener(changeListener);
        }
        super.onDestroy();
    }

    @Override
    public void onUpdateData(boolean isSessionChanged) {
        // The data lists are rebound only on a session change: the listeners move from the old
        // lists to the new session's lists, and the membership data is reloaded for userId.
        if(isSessionChanged) {
            if (ownershipsDataList != null) {
                ownershipsDataList.removeOnChangeListener(changeListener);
            }
            if (membershipsOwnDataList != null) {
                membershipsOwnDataList.removeOnChangeListener(changeListener);
            }

            ownershipsDataList = Sessions.hasCurrent() ? Sessions.getCurrent().ownershipsLists : null;
            membershipsOwnDataList = Sessions.hasCurrent() ?
                    Sessions.getCurrent().getUserMemberhipsOwnListsDataList(userId) : null;

            if (ownershipsDataList != null) {
                ownershipsDataList.addOnChangeListener(changeListener);
            }
            if (membershipsOwnDataList != null) {
                membershipsOwnDataList.addOnChangeListener(changeListener);
                membershipsOwnDataList.reload();
            }

        }
        // This is called on every update, so the adapter reflects the current data right away even
        // when nothing was rebound.
        changeListener.onChange(false);
    }

    private final OnChangeListener changeListener = new OnChangeListener() {
        @Override
        public void onChange(boolean isAfterStreaming) {
            // While the dialog is not resumed or is hidden, the adapter and the Save item are left
            // untouched.
            if(isResumed() && !isHidden()) {
                adapter.setData(ownershipsDataList != null ? ownershipsDataList.fetch() : null);
                ArrayList<Long> membershipsIds = new ArrayList<>();
                if(membershipsOwnDataList != null) {
                    for(DataListItem item : membershipsOwnDataList.fetch()) {
                        if(item instanceof DataListItem.List) {
                            membershipsIds.add(((DataListItem.List) item).list.id);
                        }
                    }
                }
                // The checked set is rebuilt from the membership ids on every change.
                adapter.setCheckedLists(membershipsIds);

                if(saveMenuItem != null) {
                    saveMenuItem.setEnabled(ownershipsDataList != null && ownershipsDataList.getListsCount() > 0);
                }
            }

            // This runs even when the UI update above is skipped. Each change requests another
            // page unless the load-next state is NO_DATA_TO_LOADING, and every load fires this listener again.
            if(membershipsOwnDataList != null && membershipsOwnDataList.getLoadNextState() != DataList.NO_DATA_TO_LOADING) {
                membershipsOwnDataList.loadNext();
            }
        }
    };

}
