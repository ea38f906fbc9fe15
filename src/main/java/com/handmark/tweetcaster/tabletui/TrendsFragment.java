/*
 * Shows the trends for the stored place and opens TrendsActivity for a tapped trend. onCreate
 * shows any cached trends for the place at once, then always starts a fetch through the current
 * session. The callback caches successful results and redraws the list on the UI thread. The inner
 * adapter has two modes: while loading it shows a single loading row, and after setData it shows
 * one row per trend.
 */
package com.handmark.tweetcaster.tabletui;

import android.annotation.TargetApi;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.tweetcaster.R;
import com.handmark.tweetcaster.sessions.Session;
import com.handmark.tweetcaster.sessions.Sessions;
import com.handmark.twitapi.TwitTrend;
import com.handmark.utils.TrendCache;
import com.handmark.utils.TrendsPlaceStore;

import java.util.ArrayList;

@TargetApi(11)
public class TrendsFragment extends Fragment {
    private TrendsAdapter trendsAdapter;
    /**
     * Holds the last trends loaded. A failed fetch leaves it unchanged.
     */
    public ArrayList<TwitTrend> trends;
    private final Session.SessionCallback<ArrayList<TwitTrend>> loadTrendsCallback = new Session.SessionCallback<ArrayList<TwitTrend>>() {
        @Override
        public void ready(Session.SessionResult<ArrayList<TwitTrend>> result) {
            if (result.success) {
                TrendCache.put(TrendsPlaceStore.getPlaceId(), result.data);
                trends = result.data;
            }
            // The callback can fire after the fragment has left its activity or while the activity
            // is closing, and then the redraw is skipped. It also runs after a failed fetch, which
            // ends the loading row; if there was no cache, the list shows empty.
            if (getActivity() != null && !getActivity().isFinishing()) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        displayTrendsList();
                    }
                });
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        trendsAdapter = new TrendsAdapter();

        // Cached trends appear right away, but a fetch still follows so they get refreshed.
        trends = TrendCache.get(TrendsPlaceStore.getPlaceId());
        if (trends != null) {
            displayTrendsList();
        }
        loadTrends();
    }

    public void loadNewTrends() {
        if (trendsAdapter != null) {
            // Switches back to the loading row and drops old rows before fetching. The trends
            // field keeps its old value until a fetch succeeds.
            trendsAdapter.loading = true;
            trendsAdapter.clear();
        } else {
            trendsAdapter = new TrendsAdapter();
        }
        loadTrends();
    }

    private void loadTrends() {
        Sessions.getCurrent().trends(getActivity(), TrendsPlaceStore.getPlaceId(), loadTrendsCallback);
    }

    private void displayTrendsList() {
        trendsAdapter.setData(trends);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View thisView = inflater.inflate(R.layout.tablet_trends_fragment, container, false);

        ListView trendsList = (ListView)thisView.findViewById(R.id.trends_list);
        trendsList.setAdapter(trendsAdapter);
        trendsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Each trend row carries its trend as the tag. The loading row is freshly inflated
                // with no tag, so tapping it does nothing.
                TwitTrend trend = (TwitTrend)view.getTag();
                if (trend == null) {
                    return;
                }
                Intent intent = new Intent(getActivity(), TrendsActivity.class);
                intent.putExtra("trend", trend.name);
                startActivity(intent);
            }
        });

        return thisView;
    }

    class TrendsAdapter extends BaseAdapter {
        private ArrayList<TwitTrend> items = new ArrayList<TwitTrend>();
        private boolean loading = true;

        public void setData(ArrayList<TwitTrend> new_items) {
            // Loading mode ends even for a null or empty list, which then shows zero rows. The
            // items are copied into the adapter's own list.
            loading = false;

            items.clear();

            if (new_items != null && new_items.size() > 0) {
                for (TwitTrend item: new_items) {
                    items.add(item);
                }
            }
            notifyDataSetChanged();
        }

        public void clear() {
            items.clear();
            notifyDataSetChanged();
        }

        @Override
        public int getItemViewType(int position) {
            // Using separate view types stops the list from recycling the loading row as a trend
            // row, or the reverse.
            return loading ? 0 : 1;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getCount() {
            // While loading, the list has exactly one row, the loading indicator.
            return loading ? 1 : items.size();
        }

        @Override
        public Object getItem(int position) {
            return loading ? null: items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Loading
            if (loading) {
                // Inflated fresh each time rather than reusing convertView.
                convertView = getActivity().getLayoutInflater().inflate(R.layout.timelineitem_loading, parent, false);
                return convertView;
            }

            // Trend
            TwitTrend item = items.get(position);
            if (item == null) return convertView;
            if (convertView == null) {
                convertView = getActivity().getLayoutInflater().inflate(R.layout.tablet_simple_list_item, parent, false);
            }
            TextView text = (TextView)convertView.findViewById(R.id.item_text);
            text.setText(item.name);
            // The item click listener reads this tag to find the tapped trend.
            convertView.setTag(item);

            return convertView;
        }
    }
}
