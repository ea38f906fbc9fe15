/*
 * Runs one search and fills its list with the results: a text search, a nearby search from the
 * device location, or a people search. search() records the query and type, and startSearch runs
 * only once both these and the view exist, so it may be called before or after onCreateView. A
 * wait adapter is shown first and later replaced by the result adapter.
 */
package com.handmark.tweetcaster.tabletui;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.handmark.tweetcaster.R;
import com.handmark.tweetcaster.SearchAdapter;
import com.handmark.tweetcaster.Tweetcaster;
import com.handmark.tweetcaster.data.PageDataList;
import com.handmark.tweetcaster.data.SessionBase;
import com.handmark.tweetcaster.db.SearchDataList2;
import com.handmark.twitapi.TwitUser;
import com.handmark.utils.Helper;
import com.handmark.utils.MyLocation;

public class SearchResultFragment extends Fragment {

    private ListView lSearch;
    private String text;
    private int index;
    private SessionBase activeSession;
    private SearchAdapter adapter;
    private boolean isSearchSetup = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // People searches go through the signed-in session when there is one, and the public
        // session otherwise.
        if (Tweetcaster.isHaveSession())
            activeSession = Tweetcaster.kernel.getCurrentSession();
        else
            activeSession = Tweetcaster.kernel.getPublicSession();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View thisView = inflater.inflate(
                R.layout.tablet_search_result_fragment, null);
        lSearch = (ListView) thisView.findViewById(R.id.t_sr_f_listview);

        startSearch();

        return thisView;
    }


    private void onSearch(String search_text, String geocode_text) {
        // Text searches always use the public session; geocode_text is null for a plain query.
        SearchDataList2 data = new SearchDataList2(search_text, geocode_text,
                Tweetcaster.kernel.getPublicSession());
        adapter = new SearchAdapter(getActivity(), data, 1);
        lSearch.setAdapter(adapter);
    }


    public void search(String text, int index) {
        this.text = text;
        this.index = index;
        this.isSearchSetup = true;
        startSearch();
    }

    private void startSearch() {
        // Skipped until both the view and a query exist; onCreateView calls it again.
        if (lSearch == null || !isSearchSetup)
            return;
        lSearch.setAdapter(Helper.getWaitAdapter(getActivity()));
        // Cleared so that only people results, which install their adapter's own listener, respond
        // to taps.
        lSearch.setOnItemClickListener(null);
        // Example: type 1 or 5, or -2 from a picked stored search, falls to the default text
        // search.
        switch (index) {
            case 0:
                onSearch(this.text, null);
                break;
            case 2:
                onSearchByLocation();
                break;
            case 3:
                onSearchByPeople();
                break;
            case 4:
                onSearchByPeople();
                break;
            default:
                onSearch(this.text, null);
        }
    }

    private void onSearchByLocation() {
        // A false return from getLocation shows a toast and replaces the wait adapter with an
        // empty SearchAdapter; otherwise results come later through locationResult.
        if (!myLocation.getLocation(getActivity(), locationResult)) {
            Toast.makeText(getActivity(), R.string.toast_failed_get_location,
                    Toast.LENGTH_LONG).show();
            lSearch.setAdapter(new SearchAdapter(getActivity(), null));
        }
    }

    ProgressDialog pd;
    MyLocation myLocation = new MyLocation();

    public MyLocation.LocationResult locationResult = new MyLocation.LocationResult() {
        @Override
        public void gotLocation(final Location location) {
            // Delivery is skipped once the fragment is no longer added to an activity.
            if (getActivity() != null && isAdded()) {
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        // A location that arrives after another kind of search was requested is
                        // ignored.
                        if (!isAdded() || index != 2)
                            return;
                        if (location != null) {
                            // Example: latitude 40.5 and longitude -73.9 give the geocode
                            // "40.5,-73.9,15mi", a 15 mile radius; a null location leaves the wait
                            // adapter showing.
                            String geo = "15";
                            onSearch(text, location.getLatitude() + ","
                                    + location.getLongitude() + "," + geo
                                    + "mi");
                        }
                    }
                });
            }
        }
    };

    private void onSearchByPeople() {
        PageDataList<TwitUser> data = activeSession.searchUsers(text);
        FollowersAdapter followersAdapter = new FollowersAdapter(data,
                getActivity());
        lSearch.setAdapter(followersAdapter);
        lSearch.setOnItemClickListener(followersAdapter.usersClickListener);
    }


}
