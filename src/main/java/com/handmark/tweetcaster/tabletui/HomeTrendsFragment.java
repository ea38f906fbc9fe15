/*
 * Shows the trend names for the place chosen in TrendsPlaceStore as a list card. onCreate takes
 * the trends from TrendCache or, on a miss, asks the current session for them; the callback caches
 * a successful result and posts displayTrends to the UI thread. The title opens an ExploreActivity
 * trends search, and tapping a row opens TrendsActivity with that trend's name. onResume shows the
 * place name and the trends again.
 */
package com.handmark.tweetcaster.tabletui;

import android.annotation.TargetApi;
import android.app.Fragment;
import android.app.SearchManager;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.tweetcaster.R;
import com.handmark.tweetcaster.sessions.Session;
import com.handmark.tweetcaster.sessions.Sessions;
import com.handmark.twitapi.TwitTrend;
import com.handmark.utils.TrendCache;
import com.handmark.utils.TrendsPlaceStore;

import java.util.ArrayList;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class HomeTrendsFragment extends Fragment {
    private ListView list;
    private ArrayAdapter<String> adapter;
    private TextView location;
    /**
     * Null until a cache hit or a successful load; while null, displayTrends leaves the list
     * alone.
     */
    ArrayList<TwitTrend> trends;

    @Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With no session nothing is loaded, so trends stays null and the list stays empty.
        if (Sessions.hasCurrent()) {
            trends = TrendCache.get(TrendsPlaceStore.getPlaceId());
            if (trends == null) {
                Sessions.getCurrent().trends(getActivity(), TrendsPlaceStore.getPlaceId(), loadTrendsCallback);
            }
        }
    }

    private final Session.SessionCallback<ArrayList<TwitTrend>> loadTrendsCallback = new Session.SessionCallback<ArrayList<TwitTrend>>() {
        @Override
        public void ready(Session.SessionResult<ArrayList<TwitTrend>> result) {
            // A failed load leaves trends unchanged but still triggers a redraw.
            if (result.success) {
                TrendCache.put(TrendsPlaceStore.getPlaceId(), result.data);
                trends = result.data;
            }
            // Checked because the callback can arrive after the fragment is detached, when
            // getActivity() would be null.
            if(isAdded()) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        displayTrends();
                    }
                });
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View result = inflater.inflate(R.layout.tablet_home_trends, container, false);

        View titleView = result.findViewById(R.id.title);
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Sessions.getCurrent() == null) {
                    if (getActivity() != null) {
                        ((Accounts)getActivity()).displaySigninNotification();
                    }
                    return;
                }

                Intent intent = new Intent(getActivity(), ExploreActivity.class);
                Bundle params = new Bundle();
                params.putString("type", "trends");

                intent.setAction(Intent.ACTION_SEARCH);
                intent.putExtra(SearchManager.APP_DATA, params);

            	startActivity(intent);
            }
        });

        list = (ListView) result.findViewById(R.id.list);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), TrendsActivity.class);
            	// Adapter items are trend names, so the name string is the "trend" extra.
            	intent.putExtra("trend", adapter.getItem(position));
            	
            	startActivity(intent);
            }
        });

        // Created here, so displayTrends calls made from the callback before the view exists do
        // nothing.
        adapter = new ArrayAdapter<String>(getActivity(), R.layout.tablet_home_simple_list_item, R.id.text);
        list.setAdapter(adapter);

        location = (TextView) result.findViewById(R.id.location);
        displayLocation();

        displayTrends();

        return result;
    }

    private void displayLocation() {
        if (location != null) {
            String place = TrendsPlaceStore.getPlaceName();
            // With no stored place name the location line is hidden.
            if (place == null) {
                location.setVisibility(View.GONE);
            } else {
                location.setVisibility(View.VISIBLE);
                location.setText(TrendsPlaceStore.getPlaceName());
            }
        }
    }
    
    private void displayTrends() {
        if (list != null && adapter != null && trends != null) {
            adapter.clear();
            // Without a session the list is cleared and left empty even if trends are cached.
            if (Sessions.hasCurrent()) {
                for (TwitTrend trend : trends) {
                    adapter.add(trend.name);
                }
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reread on each resume, so a place name or session change made while paused is shown.
        displayLocation();
        displayTrends();
    }

    public void clear() {
        if (list != null && adapter != null) {
            // Empties only the adapter; trends is kept, so the next displayTrends refills the
            // list.
            adapter.clear();
            adapter.notifyDataSetChanged();
        }
    }
}
