/*
 * Dialog that lets the user choose which lists from the session's ownershipsLists a given user
 * belongs to. Two data lists feed one adapter: ownershipsLists supplies the rows, and
 * getUserMemberhipsOwnListsDataList(userId) supplies the checked ids, both redrawn by one shared
 * change listener. onUpdateData rewires that listener when the session changes and reloads the
 * membership list. Save compares the checked ids with the loaded memberships, sends only the
 * additions and removals, and closes.
 */
package com.handmark.tweetcaster.tabletui;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ListView;

import com.handmark.tweetcaster.ListsAdapter;
import com.handmark.tweetcaster.R;
import com.handmark.tweetcaster.datalists.DataList;
import com.handmark.tweetcaster.datalists.DataListItem;
import com.handmark.tweetcaster.datalists.DataListState;
import com.handmark.tweetcaster.datalists.OnChangeListener;
import com.handmark.tweetcaster.sessions.Sessions;
import com.handmark.twitapi.TwitList;

import java.util.ArrayList;

@TargetApi(11)
public class MembershipsFragment extends SessionedDialogFragment {
    /**
     * Read with getLong in onCreate, so callers must store a long.
     */
    public static final String ARG_USER_ID = "user_id";

    private DataList<TwitList> ownershipsDataList;
    private DataList<TwitList> membershipsOwnDataList;
    private ListsAdapter adapter;
    private long userId;
    /**
     * Runs when either data list changes, and also directly from onUpdateData.
     */
    private final OnChangeListener changeListener = new OnChangeListener() {
        @Override
        public void onChange(boolean isAfterStreaming) {
            // Without a session the adapter gets null, which clears the rows.
            adapter.setData(ownershipsDataList != null ? ownershipsDataList.fetch() : null);

            final ArrayList<Long> membershipsIds = new ArrayList<Long>();
            if (membershipsOwnDataList != null) {
                for (DataListItem item : membershipsOwnDataList.fetch()) {
                    if (item instanceof DataListItem.List) {
                        membershipsIds.add(((DataListItem.List) item).getList().id);
                    }
                }

                // Each change calls loadNext again until the list reports NO_DATA_TO_LOADING, so
                // further membership pages are requested one after another while the dialog is
                // open.
                if (membershipsOwnDataList.getLoadNextState() != DataListState.NO_DATA_TO_LOADING) {
                    membershipsOwnDataList.loadNext();
                }
            }

            // Ids from the loaded memberships are checked; any row not among them stays unchecked.
            adapter.setCheckedLists(membershipsIds);
        }
    };

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);               
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        userId = getArguments().getLong(ARG_USER_ID);
        adapter = new ListsAdapter(getActivity(), 50);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View result = inflater.inflate(R.layout.tablet_list_memberships, container, false);

        final Toolbar toolbar = (Toolbar) result.findViewById(R.id.header_toolbar);
        toolbar.inflateMenu(R.menu.list_memberships_fragment);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.menu_save) {
                    // Example: checked [1, 3] with memberships [1, 2] gives forAdd [3] and
                    // forDelete [2], and list 1 is left untouched.
                    final ArrayList<Long> checkedIds = adapter.getCheckedLists();

                    final ArrayList<Long> membershipsIds = new ArrayList<Long>();
                    // membershipsOwnDataList is dereferenced here, so save needs a current session
                    // to have set it.
                    for (DataListItem item1 : membershipsOwnDataList.fetch()) {
                        if (item1 instanceof DataListItem.List) {
                            membershipsIds.add(((DataListItem.List)item1).getList().id);
                        }
                    }

                    final ArrayList<Long> forAdd = new ArrayList<Long>();
                    final ArrayList<Long> forDelete = new ArrayList<Long>();

                    for (long checkedId : checkedIds) {
                        if (!membershipsIds.contains(checkedId)) {
                            forAdd.add(checkedId);
                        }
                    }

                    for (long memberId : membershipsIds) {
                        if (!checkedIds.contains(memberId)) {
                            forDelete.add(memberId);
                        }
                    }

                    // No callback is passed, so the dialog closes at once without waiting for the
                    // result.
                    Sessions.getCurrent().changeUserMemberships(userId, forAdd, forDelete, null);

                    dismiss();
                }

                return true;
            }
        });

        final ListView listView = (ListView) result.findViewById(R.id.list);
        listView.setAdapter(adapter);
        return result;
    }

    @Override
    public void onDestroy() {
        // Detaching here keeps the session's data lists from calling back into a destroyed
        // fragment.
        if (ownershipsDataList != null) {
            ownershipsDataList.removeOnChangeListener(changeListener);
        }

        if (membershipsOwnDataList != null) {
            membershipsOwnDataList.removeOnChangeListener(changeListener);
        }

        super.onDestroy();
    }

    @Override
    public void onUpdateData(boolean sessionChanged) {
        if (sessionChanged) {
            // The listener is removed from the old session's lists before the fields point to the
            // new ones.
            if (ownershipsDataList != null) {
                ownershipsDataList.removeOnChangeListener(changeListener);
            }

            if (membershipsOwnDataList != null) {
                membershipsOwnDataList.removeOnChangeListener(changeListener);
            }

            ownershipsDataList = Sessions.hasCurrent() ? Sessions.getCurrent().ownershipsLists : null;
            membershipsOwnDataList = Sessions.hasCurrent() ? Sessions.getCurrent().getUserMemberhipsOwnListsDataList(userId) : null;

            if (ownershipsDataList != null) {
                ownershipsDataList.addOnChangeListener(changeListener);
            }

            if (membershipsOwnDataList != null) {
                membershipsOwnDataList.addOnChangeListener(changeListener);
            }

            if (membershipsOwnDataList != null) {
                // Only the membership list is reloaded; the owned lists keep whatever state they
                // already have.
                membershipsOwnDataList.reload();
            }
        }

        // Runs on every update, not only on a session change, so the adapter shows the current
        // data at once.
        changeListener.onChange(false);
    }
}
