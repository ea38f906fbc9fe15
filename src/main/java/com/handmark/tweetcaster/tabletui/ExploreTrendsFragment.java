package com.handmark.tweetcaster.tabletui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.tweetcaster.R;
import com.handmark.tweetcaster.SessionedFragment;
import com.handmark.tweetcaster.TrendsAdapter;
import com.handmark.tweetcaster.datalists.DataList;
import com.handmark.tweetcaster.datalists.DataListItem;
import com.handmark.tweetcaster.datalists.OnChangeListener;
import com.handmark.tweetcaster.listeners.BaseDataListItemsClickListener;
import com.handmark.tweetcaster.sessions.Sessions;

/**
 * Trends of the stored location for the Explore screen. A trend opens TrendsActivity.
 */
public class ExploreTrendsFragment extends SessionedFragment {
    private TrendsAdapter adapter;
    private DataList dataList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter = new TrendsAdapter(getActivity(), TrendsAdapter.TABLET);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView listView = (ListView) inflater.inflate(R.layout.tablet_trends_fragment, container, false);
        listView.setOnItemClickListener(new BaseDataListItemsClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DataListItem item = adapter.getItem(position);
                if (item instanceof DataListItem.Trend) {
                    startActivity(TrendsActivity.getOpenIntent(getActivity(), ((DataListItem.Trend) item).trend.name));
                } else {
                    // Items other than trends fall through to the shared list click handling.
                    super.onItemClick(parent, view, position, id);
                }
            }
        });
        listView.setAdapter(adapter);
        return listView;
    }

    private final OnChangeListener changeListener = new OnChangeListener() {
        @Override
        public void onChange(boolean isAfterStreaming) {
            // Skipped while hidden or paused; onUpdateData pushes the current state.
            if (isResumed() && !isHidden()) {
                adapter.setData(dataList != null ? dataList.fetch() : null);
            }
        }
    };

    @Override
    public void onUpdateData(boolean sessionChanged) {
        // Looked up on every update, not only on a session change: each location has its own
        // list, and ExploreActivity calls notifySessionOrDataChanged after the location changed.
        DataList newDataList = Sessions.hasCurrent() ? Sessions.getCurrent().getTrendsDataList() : null;
        if (newDataList != dataList) {
            if (dataList != null)
                dataList.removeOnChangeListener(changeListener);
            dataList = newDataList;
            if (dataList != null)
                dataList.addOnChangeListener(changeListener);
        }

        // refresh when the last refresh is older than five minutes
        if (dataList != null && dataList.getTimeIntervalFromLatestRefresh() > 300000L)
            dataList.refresh();

        changeListener.onChange(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaches so the list no longer holds this fragment.
        if (dataList != null)
            dataList.removeOnChangeListener(changeListener);
    }
}
