/*
 * Shows the who-to-follow suggestion lists of the current session, with a fixed recommended entry
 * placed first, and opens WhoToFollowActivity for a tapped suggestion. onUpdateData moves the
 * change listener to the session's data list when the session changes and refreshes it when the
 * data is over a day old. The listener rebuilds the adapter data only while the fragment is
 * resumed and visible.
 */
package com.handmark.tweetcaster.tabletui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.tweetcaster.R;
import com.handmark.tweetcaster.SessionedFragment;
import com.handmark.tweetcaster.SuggestionsAdapter;
import com.handmark.tweetcaster.datalists.DataList;
import com.handmark.tweetcaster.datalists.DataListItem;
import com.handmark.tweetcaster.datalists.OnChangeListener;
import com.handmark.tweetcaster.listeners.BaseDataListItemsClickListener;
import com.handmark.tweetcaster.sessions.Sessions;
import com.handmark.tweetcaster.twitapi.TwitSuggestion;

import java.util.ArrayList;

public class ExploreSuggestionsFragment extends SessionedFragment {
    private SuggestionsAdapter adapter;
    private DataList dataList;
    /**
     * Built once in onCreate and always placed first when data is shown.
     */
    private DataListItem recommendedSuggestionItem;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter = new SuggestionsAdapter(getActivity(), SuggestionsAdapter.TABLET_EXPLORE);
        recommendedSuggestionItem = new DataListItem.Suggestion(
                TwitSuggestion.createRecommendedSuggestion(getString(R.string.item_suggestions)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reuses the trends layout, whose root view is the ListView.
        ListView listView = (ListView) inflater.inflate(R.layout.tablet_trends_fragment, container, false);
        listView.setOnItemClickListener(new BaseDataListItemsClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Base click handling runs for every row; suggestion rows then also open
                // WhoToFollowActivity.
                super.onItemClick(parent, view, position, id);

                DataListItem item = adapter.getItem(position);
                if (item instanceof DataListItem.Suggestion) {
                    startActivity(WhoToFollowActivity.getOpenIntent(getActivity(),
                            ((DataListItem.Suggestion) item).suggestion));
                }
            }
        });
        listView.setAdapter(adapter);
        return listView;
    }

    private final OnChangeListener changeListener = new OnChangeListener() {
        @Override
        public void onChange(boolean isAfterStreaming) {
            if (isResumed() && !isHidden()) {
                ArrayList<DataListItem> items = new ArrayList<>();
                if (recommendedSuggestionItem != null)
                    items.add(recommendedSuggestionItem);
                if (dataList != null)
                    items.addAll(dataList.fetchWithoutEmptyItem());
                // With no data list the adapter gets null rather than just the recommended entry,
                // so without a session the list shows no rows.
                adapter.setData(dataList != null ? items : null);
            }
        }
    };

    @Override
    public void onUpdateData(boolean sessionChanged) {
        if (sessionChanged) {
            if (dataList != null)
                dataList.removeOnChangeListener(changeListener);

            dataList = Sessions.hasCurrent() ? Sessions.getCurrent().getSuggestionsDataList() : null;
            if (dataList != null)
                dataList.addOnChangeListener(changeListener);
        }

        // Refresh suggestions once the last refresh is older than a day
        if (dataList != null && dataList.getTimeIntervalFromLatestRefresh() > 24 * 60 * 60 * 1000)
            dataList.refresh();

        // Called on every update, so the list is repainted even when neither the session nor the
        // data changed.
        changeListener.onChange(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters so the data list stops notifying this fragment after it is destroyed.
        if (dataList != null)
            dataList.removeOnChangeListener(changeListener);
    }
}
