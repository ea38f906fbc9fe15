/*
 * Shows the current session's owned and subscribed lists merged into one checkable list, and
 * pressing the toolbar menu item hands the checked lists to the session's merged-lists wrapper and
 * closes the screen. A change listener pushes fresh data from a MergedDataList into the adapter.
 * When the session changes, onResume swaps in a new data list, moves the listener to it and
 * re-checks the ids the wrapper already holds. Updates that arrive while the screen is not resumed
 * are ignored, so onResume always triggers one refresh at the end to catch up.
 */
package com.handmark.tweetcaster;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.ListView;

import com.handmark.tweetcaster.datalists.MergedDataList;
import com.handmark.tweetcaster.datalists.OnChangeListener;
import com.handmark.tweetcaster.listeners.ListsListViewItemClickListener;
import com.handmark.tweetcaster.sessions.Sessions;

public class ListsSelectorActivity extends SessionWithAdActivity implements OnResultListener {
    private ListsAdapter adapter;
    private MergedDataList dataList;
    /**
     * Feeds the adapter only while resumed, and feeds it null when no session exists, so any stale
     * rows are cleared rather than kept.
     */
    private final OnChangeListener changeListener = new OnChangeListener() {
        @Override
        public void onChange(boolean isAfterStreaming) {
            if (isResumedd()) {
                adapter.setData(dataList != null ? dataList.fetch() : null);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lists_selector_activity);

        adapter = new ListsAdapter(this, ListsAdapter.PHONE_CHECKABLE);

        Toolbar toolbar = (Toolbar) findViewById(R.id.header_toolbar);
        toolbar.inflateMenu(R.menu.lists_selector_activity);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                // Checked state reaches the session only through this menu item; it is handed over
                // before finish() so the wrapper is updated even though the screen closes at once.
                Sessions.getCurrent().mergedListsWrapper.sync(adapter.getCheckedLists());

                finish();
                return true;
            }
        });

        ListView list = (ListView) findViewById(R.id.list);
        ListsListViewItemClickListener listViewItemClickListener = new ListsListViewItemClickListener(this);
        list.setOnItemClickListener(listViewItemClickListener);
        list.setOnItemLongClickListener(listViewItemClickListener);
        list.setAdapter(adapter);
    }

    @Override
    protected void onResume(boolean sessionChanged) {
        super.onResume(sessionChanged);

        // The old listener is removed first so the previous session's data list can no longer push
        // rows into this adapter.
        if (sessionChanged) {
            if (dataList != null) {
                dataList.removeOnChangeListener(changeListener);
            }
            dataList = Sessions.hasCurrent() ? new MergedDataList(Sessions.getCurrent().ownershipsLists, Sessions.getCurrent().subscriptionsLists) : null;
            if (dataList != null) {
                dataList.addOnChangeListener(changeListener);
            }
            // Checks are reset from the session only when the session changes, so checks the user
            // made survive an ordinary pause and resume.
            adapter.setCheckedLists(Sessions.hasCurrent() ? Sessions.getCurrent().mergedListsWrapper.getListsIds() : null);
        }
        // Catches up on changes that were ignored while the activity was not resumed.
        changeListener.onChange(false);
    }

    @Override
    protected void onDestroy() {
        // Detaching here stops the data list from calling back into a destroyed activity.
        if (dataList != null) {
            dataList.removeOnChangeListener(changeListener);
        }

        super.onDestroy();
    }

    @Override
    public void onResult(String tag, boolean result, Object... resultData) {
        // Only the list-changed tag causes a re-fetch, but every tag, including that one, is still
        // passed on to ListActionsHelper.
        switch (tag) {
            case "list_actions_helper_list_changed":
                changeListener.onChange(false);
                break;
        }
        ListActionsHelper.onResult(this, tag, result, resultData);
    }
}
