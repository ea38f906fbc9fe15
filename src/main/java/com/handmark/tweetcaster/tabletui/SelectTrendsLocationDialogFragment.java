/*
 * A two-level picker for a trends location: the grid first lists places under the top level, then
 * the children of the chosen country, and the Select menu item reports the most specific choice to
 * the host activity. The session's trends-available list feeds the grid through changeListener,
 * which filters places by the parent id of the current country and sorts them. The country and
 * city fields hold the selection, while the breadcrumb views let the user step back to the top
 * level or to the country. onUpdateData registers the listener on the current session's list and
 * reloads that list when it is stale.
 */
package com.handmark.tweetcaster.tabletui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.handmark.tweetcaster.OnResultListener;
import com.handmark.tweetcaster.R;
import com.handmark.tweetcaster.SessionedDialogFragment;
import com.handmark.tweetcaster.TrendsAvailableAdapter;
import com.handmark.tweetcaster.datalists.DataList;
import com.handmark.tweetcaster.datalists.DataListItem;
import com.handmark.tweetcaster.datalists.OnChangeListener;
import com.handmark.tweetcaster.listeners.BaseDataListItemsClickListener;
import com.handmark.tweetcaster.sessions.Sessions;
import com.handmark.tweetcaster.twitapi.TrendsAvailable;
import com.handmark.tweetcaster.utils.ViewHelper;

import java.util.ArrayList;
import java.util.Collections;

public class SelectTrendsLocationDialogFragment extends SessionedDialogFragment {

    /**
     * Argument key for the caller's tag, which is handed back unchanged in onResult so the host
     * can tell which request the answer belongs to.
     */
    private static final String ARG_TAG = "com.handmark.tweetcaster.tag";

    /**
     * The current session's trends-available list, or null with no session; it is replaced in
     * onUpdateData when the session changes.
     */
    private DataList dataList;

    public static void show(FragmentActivity activity, String tag) {
        Bundle args = new Bundle();
        args.putString(ARG_TAG, tag);
        DialogFragment fragment = new SelectTrendsLocationDialogFragment();
        fragment.setArguments(args);
        fragment.show(activity.getSupportFragmentManager(), "selectTrendsLocationDialog");
    }

    private TrendsAvailableAdapter adapter;

    /**
     * Selection state: a null country means the grid lists top-level places, and a city is only
     * set once a country has been chosen.
     */
    private TrendsAvailable countryAvailable;
    private TextView countryLocationView;
    private TrendsAvailable cityAvailable;
    private TextView cityLocationView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        adapter = new TrendsAvailableAdapter(getActivity(), TrendsAvailableAdapter.TABLET);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View result = inflater.inflate(R.layout.tablet_select_trends_location_dialog, container,
                false);

        Toolbar toolbar = (Toolbar) result.findViewById(R.id.header_toolbar);
        toolbar.inflateMenu(R.menu.select_trends_location_fragment);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.menu_select) {
                    // Prefers the city, then the country, then falls back to id 1 with the
                    // worldwide label; the woeid string is parsed to a long, and the host activity
                    // must implement OnResultListener or the cast fails.
                    if (cityAvailable != null)
                        ((OnResultListener) getActivity()).onResult(getArguments().getString(ARG_TAG),
                                true, Long.parseLong(cityAvailable.woeid), cityAvailable.name);
                    else if (countryAvailable != null)
                        ((OnResultListener) getActivity()).onResult(getArguments().getString(ARG_TAG),
                                true, Long.parseLong(countryAvailable.woeid), countryAvailable.name);
                    else
                        ((OnResultListener) getActivity()).onResult(getArguments().getString(ARG_TAG),
                                true, 1L, getString(R.string.worldwide));
                    dismiss();
                }
                // Consumes every menu item, but only the select item reports a result and
                // dismisses.
                return true;
            }
        });

        TextView rootLocationView = (TextView) result.findViewById(R.id.root_location);
        countryLocationView = (TextView) result.findViewById(R.id.country_location);
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The grid contents depend only on countryAvailable, so going back to the root
                // clears both levels and repaints the grid, while going back to the country only
                // clears the city and leaves the grid showing that country's children.
                if (v.getId() == R.id.root_location) {
                    cityAvailable = null;
                    ViewHelper.setVisibleOrGone(cityLocationView, false);
                    countryAvailable = null;
                    ViewHelper.setVisibleOrGone(countryLocationView, false);
                    changeListener.onChange(false);
                } else if (v.getId() == R.id.country_location) {
                    cityAvailable = null;
                    ViewHelper.setVisibleOrGone(cityLocationView, false);
                }
            }
        };
        rootLocationView.setOnClickListener(clickListener);
        countryLocationView.setOnClickListener(clickListener);
        // Assigned after the listener is built, which works because the listener reads the field
        // only when a click happens.
        cityLocationView = (TextView) result.findViewById(R.id.city_location);

        GridView gridView = (GridView) result.findViewById(R.id.locations_grid);
        gridView.setOnItemClickListener(new BaseDataListItemsClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DataListItem item = adapter.getItem(position);
                if (item instanceof DataListItem.TrendsPlace) {
                    DataListItem.TrendsPlace trendsPlace = (DataListItem.TrendsPlace) item;
                    // The first place tapped becomes the country and the grid is repainted with
                    // its children; later taps only replace the city, so a second city tap
                    // overwrites the first.
                    if (countryAvailable == null) {
                        countryAvailable = trendsPlace.trendsAvailable;
                        countryLocationView.setText(countryAvailable.name);
                        ViewHelper.setVisibleOrGone(countryLocationView, true);
                        changeListener.onChange(false);
                    } else {
                        cityAvailable = trendsPlace.trendsAvailable;
                        cityLocationView.setText(cityAvailable.name);
                        ViewHelper.setVisibleOrGone(cityLocationView, true);
                    }
                } else
                    super.onItemClick(parent, view, position, id);
            }
        });
        gridView.setAdapter(adapter);

        return result;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters so the shared list stops calling into this destroyed fragment.
        if (dataList != null)
            dataList.removeOnChangeListener(changeListener);
    }

    @Override
    public void onUpdateData(boolean sessionChanged) {
        if (sessionChanged) {
            // Unregisters from the old session's list before switching, so each list holds the
            // listener at most while it is the current one.
            if (dataList != null)
                dataList.removeOnChangeListener(changeListener);

            dataList = Sessions.hasCurrent() ?
                    Sessions.getCurrent().getTrendsAvailableDataList() : null;

            if (dataList != null)
                dataList.addOnChangeListener(changeListener);

            // reload when older than one day
            if (dataList != null && dataList.getTimeIntervalFromLatestRefresh() > 86400000L)
                dataList.reload();
        }

        // Repaints on every update, even without a session change.
        changeListener.onChange(false);
    }

    private OnChangeListener changeListener = new OnChangeListener() {
        @Override
        public void onChange(boolean isAfterStreaming) {
            // Pushes nothing to the adapter while paused or hidden.
            if (!isResumed() || isHidden())
                return;

            ArrayList<DataListItem> dataItems = dataList != null ? dataList.fetch() : null;

            // A list holding exactly one item that is not a place goes to the adapter unchanged;
            // otherwise only places whose parent id matches the shown level are kept, so an empty
            // list produces an empty grid.
            if (dataItems != null && (dataItems.size() != 1 || dataItems.get(0) instanceof DataListItem.TrendsPlace)) {
                // With no country chosen the grid shows the children of id "1", the same id the
                // menu handler reports with the worldwide label.
                String showedPlaceId = countryAvailable != null ? countryAvailable.woeid : "1";

                ArrayList<DataListItem.TrendsPlace> places = new ArrayList<>();
                for (DataListItem item : dataItems) {
                    if (item instanceof DataListItem.TrendsPlace &&
                            ((DataListItem.TrendsPlace) item).trendsAvailable.parentid.equals(showedPlaceId))
                        places.add((DataListItem.TrendsPlace) item);
                }

                Collections.sort(places);
                adapter.setData(places);
            }
            else
                adapter.setData(dataItems);
        }
    };
}
