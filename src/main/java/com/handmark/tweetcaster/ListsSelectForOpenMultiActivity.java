/*
 * Lets the user check several of their own and subscribed Twitter lists, then opens one combined
 * timeline for the checked ones. The adapter uses the phone checkable filler, and the toolbar's
 * open item is enabled only while at least one list is checked. On each session change the owned
 * and subscribed data lists are merged into one source. The list id from the intent is preselected
 * at that point.
 */
package com.handmark.tweetcaster;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.ListView;

import com.handmark.tweetcaster.datalists.MergedDataList;
import com.handmark.tweetcaster.datalists.OnChangeListener;
import com.handmark.tweetcaster.sessions.Sessions;

import java.util.ArrayList;

public class ListsSelectForOpenMultiActivity extends SessionedActivity {
    
    private static final String EXTRA_LIST_ID = "com.handmark.tweetcaster.list_id";
    
    public static Intent getOpenIntent(Context context, long listId) {
        return new Intent(context, ListsSelectForOpenMultiActivity.class).putExtra(EXTRA_LIST_ID, listId);
    }
    
    private Toolbar toolbar;
    private ListsAdapter adapter;
    private MergedDataList dataList;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lists_select_for_open_multi_activity);
        
        adapter = new ListsAdapter(this, ListsAdapter.PHONE_CHECKABLE);
        // The callback reads the toolbar field when it runs, not when it is registered, so the
        // toolbar assigned a few lines later is the one it uses.
        adapter.setOnMarkedElementsChangedListener(new MarkedElementsHelper.OnMarkedElementsChangedListener() {
            @Override
            public void onMarkedElementsChanged(int numberOfMarkedElements) {
                toolbar.getMenu().findItem(R.id.menu_open).setEnabled(numberOfMarkedElements > 0);
            }
        });
        
        toolbar = (Toolbar) findViewById(R.id.header_toolbar);
        toolbar.inflateMenu(R.menu.lists_select_for_open_multi_activity);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.menu_open) {
                    // The checked ids are copied into a long array for the timeline intent.
                    ArrayList<Long> checkeds = adapter.getCheckedLists();
                    long[] checkedsArray = new long[checkeds.size()];
                    for (int i = 0; i < checkeds.size(); i++) {
                        checkedsArray[i] = checkeds.get(i).longValue();
                    }
                    startActivity(ListsTimelineActivity.getOpenIntent(ListsSelectForOpenMultiActivity.this, checkedsArray));
                    // Closes this picker so Back from the timeline skips it.
                    finish();
                }
                return true;
            }
        });
        
        ListView list = (ListView) findViewById(R.id.list);
        list.setAdapter(adapter);
    }
    
    @Override
    protected void onResume(boolean sessionChanged) {
        super.onResume(sessionChanged);
        if (sessionChanged) {
            if (dataList != null) { 
                dataList.removeOnChangeListener(changeListener);
            }
            // Owned and subscribed lists are merged into one data list shown in a single list
            // view. It is null when no session is active.
            dataList = Sessions.hasCurrent() ? new MergedDataList(Sessions.getCurrent().ownershipsLists, Sessions.getCurrent().subscriptionsLists) : null;
            if (dataList != null) {
                dataList.addOnChangeListener(changeListener);
            }
            // Resets the checks to just the list id from the intent (0 if the extra is missing),
            // so earlier checks are cleared on every session change.
            ArrayList<Long> checkeds = new ArrayList<>(1);
            checkeds.add(Long.valueOf(getIntent().getLongExtra(EXTRA_LIST_ID, 0)));
            adapter.setCheckedLists(checkeds);
        }
        // Runs on every resume because onChange does nothing unless the activity is resumed.
        changeListener.onChange(false);
    }
    
    @Override
    protected void onDestroy() {
        // Detaches from the merged list before the base class tears down, so it stops calling into
        // this activity.
        if (dataList != null) {
            dataList.removeOnChangeListener(changeListener);
        }
        super.onDestroy();
    }
    
    private final OnChangeListener changeListener = new OnChangeListener() {
        @Override
        public void onChange(boolean isAfterStreaming) {
            if (isResumedd()) {
                adapter.setData(dataList != null ? dataList.fetch() : null);
            }
        }
    };
}
