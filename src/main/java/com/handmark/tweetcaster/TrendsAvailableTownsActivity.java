/*
 * Lets the user pick a trends place inside one country, or the country itself. The country is
 * found by the woeid passed in EXTRA_NAME_COUNTRY_ID among TrendsAvailableActivity.places, and its
 * children fill the list. A header row for the country and a divider header sit above them. The
 * chosen place's woeid and name are returned as a RESULT_OK intent with extras place_id and
 * place_name, and the activity then finishes.
 */
package com.handmark.tweetcaster;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.tweetcaster.data.Place;
import com.handmark.tweetcaster.listeners.HomeOnClickListener;

import java.util.ArrayList;

public class TrendsAvailableTownsActivity extends BaseActivity {
    public static final String EXTRA_NAME_COUNTRY_ID = "country_id";

    /**
     * Holds the towns of the chosen country for the list below the two header rows.
     */
    private static class TrendsAvailableAdapter extends BaseAdapter {
        private final LayoutInflater inflater;
        private final ArrayList<Place> places;

        public TrendsAvailableAdapter(Activity activity) {
            inflater = activity.getLayoutInflater();
            places = new ArrayList<Place>();
        }

        @Override
        public int getCount() {
            return places.size();
        }

        @Override
        public Place getItem(int i) {
            return places.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View retView, ViewGroup viewGroup) {
            // The arrow is hidden and the name indented by 20 px only when a row is first
            // inflated. A recycled view already has this set.
            if (retView == null) {
                retView = inflater.inflate(R.layout.trends_available_item, viewGroup, false);
                retView.findViewById(R.id.arrow).setVisibility(View.GONE);
                retView.findViewById(R.id.name).setPadding(20, 0, 0, 0);
            }
            ((TextView) retView.findViewById(R.id.name)).setText(getItem(i).name);
            return retView;
        }

        public void addAll(ArrayList<Place> listItems) {
            places.addAll(listItems);
            notifyDataSetChanged();
        }
    }

    private ListView listView;
    private TrendsAvailableAdapter adapter;
    private Place place;

    /**
     * Header rows map to the country itself. Town rows are shifted by the header count: with two
     * headers, position 2 is town 0. The divider is added as not selectable, so in practice only
     * the country row takes the header branch.
     */
    private final AdapterView.OnItemClickListener placeClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            if (position < listView.getHeaderViewsCount()) {
                setResult(place);
            } else {
                setResult(adapter.getItem(position - listView.getHeaderViewsCount()));
            }
        }
    };

    /**
     * Left empty; the screen is built in create1.
     */
    @Override
    public void create(Bundle savedInstanceState) {
    }

    @Override
    protected void create1(Bundle savedInstanceState) {
        setContentView(R.layout.trends_available_activity);
        Toolbar toolbar = (Toolbar) findViewById(R.id.header_toolbar);
        toolbar.setNavigationOnClickListener(new HomeOnClickListener(this));

        adapter = new TrendsAvailableAdapter(this);

        place = initPlace();
        // The town list comes from the found place's childrens.
        adapter.addAll(place.childrens);

        listView = (ListView) findViewById(R.id.listview);
        listView.setOnItemClickListener(placeClickListener);

        // Headers are added before setAdapter, which ListView on older Android versions requires.
        setListViewHeader();

        listView.setAdapter(adapter);
    }

    /**
     * Returns the first place in TrendsAvailableActivity.places whose woeid equals the extra, or
     * null when none matches.
     */
    private Place initPlace() {
        String placeId = getIntent().getStringExtra(EXTRA_NAME_COUNTRY_ID);
        Place result = null;
        for (Place place : TrendsAvailableActivity.places) {
            if (placeId.equals(place.woeid)) {
                result = place;
                break;
            }
        }
        return result;
    }

    private void setListViewHeader() {
        final View countryView = getLayoutInflater().inflate(R.layout.trends_available_item, listView, false);
        countryView.findViewById(R.id.arrow).setVisibility(View.GONE);
        ((TextView) countryView.findViewById(R.id.name)).setText(place.name);
        listView.addHeaderView(countryView);
        View dividerView = getLayoutInflater().inflate(R.layout.trends_available_country_header, listView, false);
        listView.addHeaderView(dividerView, null, false);
    }

    /**
     * Packs the place's woeid and name into the result intent, sets RESULT_OK and closes this
     * screen.
     */
    private void setResult(Place place) {
        Intent intent = new Intent();
        intent.putExtra("place_id", place.woeid);
        intent.putExtra("place_name", place.name);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }
}
