/*
 * Lists trends for the location stored in AppPreferences, using the current session's trends data
 * list. The toolbar can open TrendsAvailableActivity to pick a location and can add or remove the
 * location as a bookmark, and tapping a trend opens a search for its name. curLocId records which
 * location the binding and menu were set up for. onResume compares it with the stored preference,
 * so coming back from the picker rebinds the list, updates the subtitle and refreshes the bookmark
 * menu. onChangeListener pushes the fetched items to the adapter only while the activity is
 * resumed.
 */
package com.handmark.tweetcaster;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.tweetcaster.datalists.DataList;
import com.handmark.tweetcaster.datalists.DataListItem;
import com.handmark.tweetcaster.datalists.OnChangeListener;
import com.handmark.tweetcaster.listeners.BaseDataListItemsClickListener;
import com.handmark.tweetcaster.listeners.HomeOnClickListener;
import com.handmark.tweetcaster.preference.AppPreferences;
import com.handmark.tweetcaster.sessions.Sessions;

public class TrendsActivity extends SessionWithAdActivity {
    private TrendsAdapter adapter;
    private DataList dataList;
    private Toolbar toolbar;
    /**
     * Location id the data list binding, subtitle and bookmark menu were last set up for; -1 until
     * the first onResume stores the preference value.
     */
    private long curLocId = -1;

    private final OnChangeListener onChangeListener = new OnChangeListener() {
        @Override
        public void onChange(final boolean isAfterStreaming) {
            if (isResumedd()) {
                adapter.setData(dataList != null ? dataList.fetch() : null);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.trends_activity);

        toolbar = (Toolbar) findViewById(R.id.header_toolbar);
        toolbar.setNavigationOnClickListener(new HomeOnClickListener());
        toolbar.inflateMenu(R.menu.trends_activity);

        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(final MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.menu_trends_location:
                        // The picker writes the chosen location to AppPreferences; onResume then
                        // sees the new id differ from curLocId.
                        startActivity(new Intent(TrendsActivity.this, TrendsAvailableActivity.class));
                        return true;

                    case R.id.menu_add_bookmark:
                        // updateMenu runs afterwards so the bookmark pair flips to match the new
                        // bookmark state.
                        Sessions.getCurrent().addPlaceToBookmarks(curLocId, AppPreferences.getTrendsLocationName());
                        updateMenu();
                        return true;

                    case R.id.menu_remove_bookmark:
                        Sessions.getCurrent().removePlaceFromBookmarks(curLocId);
                        updateMenu();
                        return true;

                    default:
                        return false;
                }
            }
        });

        adapter = new TrendsAdapter(this, TrendsAdapter.PHONE);
        final ListView listView = (ListView) findViewById(R.id.listview);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new BaseDataListItemsClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                // position is used directly as the adapter index because this list adds no header
                // views.
                final DataListItem item = adapter.getItem(position);
                if (item instanceof DataListItem.Trend) {
                    startActivity(SearchResultActivity.getOpenSearchIntent(TrendsActivity.this, ((DataListItem.Trend) item).trend.name));
                } else {
                    // Items that are not trends fall back to the base click handling.
                    super.onItemClick(parent, view, position, id);
                }
            }
        });
    }

    @Override
    protected void onResume(final boolean sessionChanged) {
        super.onResume(sessionChanged);
        final long trendsLocId = AppPreferences.getTrendsLocationId();
        // Rebinds when either the session or the stored location differs from what was last set
        // up.
        if (sessionChanged || curLocId != trendsLocId) {
            curLocId = trendsLocId;
            toolbar.setSubtitle(AppPreferences.getTrendsLocationName());
            if (dataList != null) {
                dataList.removeOnChangeListener(onChangeListener);
            }
            dataList = Sessions.hasCurrent() ? Sessions.getCurrent().getTrendsDataList() : null;
            if (dataList != null) {
                dataList.addOnChangeListener(onChangeListener);
            }
            updateMenu();
        }
        // Unlike the binding step, this staleness check runs on every resume, with a threshold of
        // 300000.
        if (dataList != null && dataList.getTimeIntervalFromLatestRefresh() > 300000L) {
            dataList.refresh();
        }
        onChangeListener.onChange(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (dataList != null) {
            dataList.removeOnChangeListener(onChangeListener);
        }
    }

    private void updateMenu() {
        // With no session both bookmark items are hidden. With a session, exactly one is visible:
        // "add" when the location is not bookmarked and "remove" when it is.
        final boolean inBookMark = Sessions.hasCurrent() && Sessions.getCurrent().containsPlaceInBookmarks(curLocId);
        toolbar.getMenu().findItem(R.id.menu_add_bookmark).setVisible(!Sessions.hasCurrent() || inBookMark ? false : true);
        toolbar.getMenu().findItem(R.id.menu_remove_bookmark).setVisible(inBookMark);
    }
}
