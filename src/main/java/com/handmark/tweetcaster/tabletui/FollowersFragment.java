/*
 * Shows a filterable list of users taken from a DataList. setData attaches the list and registers
 * a change listener on it. Each change, and each edit of the filter text, fetches the whole list
 * again, filters it by the typed string and gives the result to the adapter. The user-actions
 * listener and the filter's hidden state can be set before the adapter or view exists; both are
 * stored and applied once that object is created.
 */
package com.handmark.tweetcaster.tabletui;

import android.annotation.TargetApi;
import android.app.Fragment;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.handmark.tweetcaster.R;
import com.handmark.tweetcaster.datalists.DataList;
import com.handmark.tweetcaster.datalists.DataListItem;
import com.handmark.tweetcaster.datalists.OnChangeListener;
import com.handmark.twitapi.TwitUser;
import com.handmark.utils.FilterHelper;

import java.util.ArrayList;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class FollowersFragment extends Fragment {
    /**
     * Null until setData is called; while set, dataListOnChangeListener is registered on it.
     */
    private DataList<TwitUser> dataList;
    private UsersAdapter adapter;
    private EditText filterEditText;
    /**
     * Stored so that a hideFilter call made before onCreateView still takes effect when the view
     * is built.
     */
    private boolean isHideFilter = false;
    /**
     * Kept so that a listener set before onCreate can be passed to the adapter created there.
     */
    private UsersAdapter.OnUserActionsClickListener actionsClickListener = null;

    private final TextWatcher filterChangedListener = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {}

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void afterTextChanged(Editable s) {
            // Each edit filters a fresh fetch, not the rows already shown, so deleting characters
            // brings hidden users back.
            displayNewData();
        }
    };

    private final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            DataListItem item = adapter.getItem(position);
            UsersListViewItemClickHelper.onItemClick(getActivity(), item);
        }
    };

    private final OnChangeListener dataListOnChangeListener = new OnChangeListener() {
        @Override
        public void onChange(boolean isAfterStreaming) {
            // A change can arrive while the fragment is detached or has no view; getView() being
            // non-null also ensures filterEditText, which displayNewData reads, has been assigned.
            if (getActivity() != null && !isRemoving() && getView() != null) {
                displayNewData();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built in onCreate so it already exists when onCreateView attaches it and when
        // setOnUserActionsClickListener is called later.
        adapter = new UsersAdapter(getActivity(), UsersAdapter.ViewType.FULL);
        if (actionsClickListener != null) {
            adapter.setOnUserActionsClickListener(actionsClickListener);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View thisView = inflater.inflate(R.layout.tablet_right_fragment, container, false);

        View filterView = thisView.findViewById(R.id.filter_menu);
        if (filterView != null) {
            filterView.setVisibility(View.GONE);
        }

        ListView dataListView = (ListView) thisView.findViewById(R.id.timeline);
        dataListView.setAdapter(adapter);
        dataListView.setOnItemClickListener(itemClickListener);

        filterEditText = (EditText) thisView.findViewById(R.id.filter);
        filterEditText.setVisibility(View.VISIBLE);
        filterEditText.addTextChangedListener(filterChangedListener);

        // Runs only after filterEditText is assigned, because displayNewData reads its text.
        displayNewData();
        handleHideFilter();

        return thisView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Unregisters so the data list stops calling back into the destroyed fragment.
        if (isDataSet()) dataList.removeOnChangeListener(dataListOnChangeListener);
    }

    public void setData(DataList<TwitUser> newDataList) {
        // The old list is unregistered first so only the newest list drives the display;
        // newDataList must not be null, since the listener is added to it unconditionally.
        if (dataList != null) {
            dataList.removeOnChangeListener(dataListOnChangeListener);
        }
        dataList = newDataList;
        dataList.addOnChangeListener(dataListOnChangeListener);

        // Without a view nothing is drawn here; onCreateView does the first display later.
        if (isAdded() && getView() != null)
            displayNewData();
    }

    public boolean isDataSet() {
        return dataList != null;
    }

    private void displayNewData() {
        if (isDataSet()) {
            ArrayList<DataListItem> newData = dataList.fetch();
            // The return value is not used, so the filtering acts on newData itself before it
            // reaches the adapter.
            FilterHelper.filterByStringForUsers(newData, filterEditText.getText().toString());
            adapter.setData(newData);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // Clearing the text fires filterChangedListener, so showing the fragment again reloads
            // the unfiltered list.
            filterEditText.setText("");
        }
    }

    public void hideFilter(boolean hide) {
        isHideFilter = hide;
        // Before onCreateView only the flag is stored.
        if (filterEditText != null) {
            handleHideFilter();
        }
    }

    private void handleHideFilter() {
        if (isHideFilter) {
            filterEditText.setVisibility(View.GONE);
        } else {
            filterEditText.setVisibility(View.VISIBLE);
        }
    }

    public void setOnUserActionsClickListener(UsersAdapter.OnUserActionsClickListener listener) {
        this.actionsClickListener = listener;
        if (adapter != null) {
            adapter.setOnUserActionsClickListener(this.actionsClickListener);
        }
    }

    public void delete(TwitUser user) {
        // Uses dataList directly, so setData must have been called first.
        dataList.delete(user);
    }

    public void reload() {
        if (isDataSet()) dataList.reload();
    }
}
