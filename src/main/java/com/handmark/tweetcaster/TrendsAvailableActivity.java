/*
 * A location picker that walks a tree of trend places one level per activity instance. Each
 * instance lists the places whose parentid equals rootPlaceId and marks those that have children
 * of their own. Tapping a parent opens another instance rooted at that place, for a result.
 * Tapping a leaf, or the header that stands for the root itself, stores the location in
 * AppPreferences, sets RESULT_OK and finishes. On RESULT_OK each parent instance finishes too, so
 * the whole chain closes back to the screen that opened the first picker.
 */
package com.handmark.tweetcaster;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.tweetcaster.datalists.DataList;
import com.handmark.tweetcaster.datalists.DataListItem;
import com.handmark.tweetcaster.datalists.OnChangeListener;
import com.handmark.tweetcaster.listeners.BaseDataListItemsClickListener;
import com.handmark.tweetcaster.listeners.HomeOnClickListener;
import com.handmark.tweetcaster.preference.AppPreferences;
import com.handmark.tweetcaster.sessions.Sessions;
import com.handmark.tweetcaster.utils.ViewHelper;

import java.util.ArrayList;
import java.util.Collections;

public class TrendsAvailableActivity extends SessionWithAdActivity {
    private static final String EXTRA_PLACE_ID = "com.handmark.tweetcaster.placeId";
    private static final String EXTRA_PLACE_NAME = "com.handmark.tweetcaster.placeName";
    /**
     * Request code that marks results coming from a child picker.
     */
    private static final int CODE_SELECT_TOWN = 44020;

    private DataList dataList;
    private TrendsAvailableAdapter adapter;

    /**
     * Root of this level, read from the intent extras; when they are absent it defaults to id "1"
     * with the worldwide string as its name.
     */
    private String rootPlaceId;
    private String rootPlaceName;

    private final OnChangeListener changeListener = new OnChangeListener() {
        @Override
        public void onChange(final boolean isAfterStreaming) {
            if (isResumedd()) {
                if (dataList != null) {
                    ArrayList<DataListItem> dataItems = dataList.fetch();
                    // A list of a single item that is not a place is shown unchanged instead of
                    // being filtered.
                    if (dataItems.size() == 1 && !(dataItems.get(0) instanceof DataListItem.TrendsPlace)) {
                        adapter.setData(dataItems);
                    } else {
                        ArrayList<DataListItem.TrendsPlace> places = new ArrayList<DataListItem.TrendsPlace>();

                        for (DataListItem dataItem : dataItems) {
                            if (dataItem instanceof DataListItem.TrendsPlace) {
                                DataListItem.TrendsPlace place = (DataListItem.TrendsPlace) dataItem;

                                // Keeps only the direct children of this level's root.
                                if (place.trendsAvailable.parentid.equals(rootPlaceId))
                                    places.add(place);
                            }
                        }

                        // For each child, it scans all items for one whose parent is that child
                        // and stops at the first match. hasChildrens is set on the item objects
                        // returned by fetch.
                        for (DataListItem.TrendsPlace place : places) {
                            for (DataListItem dataItem : dataItems) {
                                if (dataItem instanceof DataListItem.TrendsPlace) {
                                    DataListItem.TrendsPlace trendsPlace =
                                            (DataListItem.TrendsPlace) dataItem;

                                    if (trendsPlace.trendsAvailable.parentid.equals(place.trendsAvailable.woeid)) {
                                        place.hasChildrens = true;
                                        break;
                                    }
                                }
                            }
                        }

                        // The places are sorted by the natural ordering of TrendsPlace, which
                        // Collections.sort requires to be Comparable.
                        Collections.sort(places);
                        adapter.setData(places);
                    }
                } else {
                    adapter.setData(null);
                }
            }
        }
    };

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.trends_available_activity);

        if (getIntent() != null) {
            // If getIntent() were null, both root fields would stay null.
            rootPlaceId = getIntent().hasExtra(EXTRA_PLACE_ID) ? getIntent().getStringExtra(EXTRA_PLACE_ID) : "1";
            rootPlaceName = getIntent().hasExtra(EXTRA_PLACE_NAME) ? getIntent().getStringExtra(EXTRA_PLACE_NAME) : getString(R.string.worldwide);
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.header_toolbar);
        toolbar.setNavigationOnClickListener(new HomeOnClickListener());

        adapter = new TrendsAvailableAdapter(this, TrendsAvailableAdapter.PHONE);
        final ListView listView = (ListView) findViewById(R.id.listview);
        listView.setOnItemClickListener(new BaseDataListItemsClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                final ListView listView = (ListView) parent;
                final int headersCount = listView.getHeaderViewsCount();
                // Positions below headersCount are header rows. The second header was added as not
                // selectable, so only the first (the root place) gets here. With two headers,
                // position 0 selects the root and position 2 maps to adapter item 0.
                if (position < headersCount) {
                    onPlaceSelected(rootPlaceId, rootPlaceName);
                } else {
                    final DataListItem item = adapter.getItem(position - headersCount);
                    if (item instanceof DataListItem.TrendsPlace) {
                        DataListItem.TrendsPlace place = (DataListItem.TrendsPlace) item;

                        if (place.hasChildrens) {
                            Intent intent = new Intent(TrendsAvailableActivity.this,
                                    TrendsAvailableActivity.class);
                            intent.putExtra(EXTRA_PLACE_ID, place.trendsAvailable.woeid);
                            intent.putExtra(EXTRA_PLACE_NAME, place.trendsAvailable.name);
                            // If the child finishes with RESULT_OK, onActivityResult closes this
                            // level as well.
                            startActivityForResult(intent, CODE_SELECT_TOWN);
                        } else {
                            onPlaceSelected(place.trendsAvailable.woeid, place.trendsAvailable.name);
                        }
                    } else {
                        super.onItemClick(parent, view, position, id);
                    }
                }
            }
        });

        // The first header reuses the place row layout to show the root itself, with the arrow
        // hidden and no padding, so the root can be picked as a whole.
        View headerView = getLayoutInflater().inflate(R.layout.trends_available_item, listView, false);
        ViewHelper.setVisibleOrGone(headerView.findViewById(R.id.arrow), false);
        TextView nameView = (TextView) headerView.findViewById(R.id.name);
        nameView.setPadding(0, 0, 0, 0);
        nameView.setText(rootPlaceName);
        listView.addHeaderView(headerView);

        headerView = getLayoutInflater().inflate(R.layout.trends_available_country_header, listView, false);
        // Passing false makes this second header unselectable, so clicks on it are not delivered.
        listView.addHeaderView(headerView, null, false);

        // Both headers are added before setAdapter, which older ListView versions require.
        listView.setAdapter(adapter);
    }

    @Override
    protected void onResume(final boolean sessionChanged) {
        super.onResume(sessionChanged);

        if (sessionChanged) {
            if (dataList != null) {
                dataList.removeOnChangeListener(changeListener);
            }

            dataList = Sessions.hasCurrent() ? Sessions.getCurrent().getTrendsAvailableDataList() : null;
            if (dataList != null) {
                dataList.addOnChangeListener(changeListener);
            }
        }

        // A stale list here is reloaded rather than refreshed, with a threshold of 86400000, and
        // this check runs on every resume.
        if (dataList != null && dataList.getTimeIntervalFromLatestRefresh() > 86400000L) {
            dataList.reload();
        }

        changeListener.onChange(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (dataList != null) {
            dataList.removeOnChangeListener(changeListener);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A child picker that chose a place closes this level too; a canceled child leaves it
        // open.
        if (requestCode == CODE_SELECT_TOWN && resultCode == RESULT_OK) {
            finish();
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    private void onPlaceSelected(String id, String name) {
        // The place id string is parsed to a long and stored with its name; TrendsActivity reads
        // it back and compares it with its curLocId.
        AppPreferences.setTrendsLocation(Long.parseLong(id), name);
        setResult(RESULT_OK);
        finish();
    }
}
