/*
 * Shows a user list that starts with every user selected, loads the whole list page by page, and
 * tells the host activity when loading ends. setData attaches a change listener and requests the
 * first page. Each change requests the next page while more remain, then rebuilds the adapter.
 * Until loading ends the list holds a single progress row, or an error row that retries on tap;
 * only then are the users themselves shown.
 */
package com.handmark.tweetcaster.tabletui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.tweetcaster.R;
import com.handmark.tweetcaster.datalists.DataList;
import com.handmark.tweetcaster.datalists.DataListItem;
import com.handmark.tweetcaster.datalists.DataListState;
import com.handmark.tweetcaster.datalists.OnChangeListener;
import com.handmark.twitapi.TwitUser;

import java.util.ArrayList;

@TargetApi(11)
public class SelectUsersFragmentAllCheckedAtStart extends Fragment {
	
    public interface OnAllLoadedListener {
        void onAllLoaded();
    }
    
	private UsersAdapter adapter;
	private DataList<TwitUser> data;
	private OnAllLoadedListener allLoadedListener;
	private ListView listView;
	private int dataCount = 0;
	/**
	 * Tapping the error row asks that row's list to load its next page again; taps on other rows
	 * do nothing here.
	 */
	private final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            DataListItem item = adapter.getItem(position);
            if(item instanceof DataListItem.Error) {
                ((DataListItem.Error)item).getDataList().loadNext();
            }
        }
    };
	
	private final OnChangeListener dataListOnChangeListener = new OnChangeListener() {
		
		@Override
		public void onChange(boolean isAfterStreaming) {
			// Stops once the fragment is detached or being removed, so no further pages are
			// requested and the activity callback is not fired.
			if (getActivity() == null || isRemoving()) return;
				
			// Chains page loads: each finished page triggers the next until the state leaves
			// HAS_DATA_TO_LOADING.
			if(data.getState() == DataListState.HAS_DATA_TO_LOADING) {
				data.loadNext();
			}
			
			notifyDataSetChanged();
			
			// Fires on each change that finds the list in the finished state.
			if (data.getState() == DataListState.NO_DATA_TO_LOADING) {
				allLoadedListener.onAllLoaded();
			}
		}
	};
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		adapter = new UsersAdapter(activity, UsersAdapter.ViewType.MULTI_SELECT_INVERT);
		
        try {
            // The host activity must implement OnAllLoadedListener; attaching to any other
            // activity fails here with a ClassCastException.
            allLoadedListener = (OnAllLoadedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement SelectUsersFragment.OnAllLoadedListener");
        }
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	    View thisView = inflater.inflate(R.layout.tablet_select_users_fragment,
	            container, false);
	    listView = (ListView) thisView.findViewById(R.id.list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);
        listView.setEmptyView(thisView.findViewById(R.id.empty));
        // Fills the new list view with data that setData may have supplied before the view
        // existed.
        notifyDataSetChanged();
	    return thisView;
	}
	
	@Override
	public void onDestroy() {
	    super.onDestroy();
	    if (isDataSet()) {
	        data.removeOnChangeListener(dataListOnChangeListener);
	    }
	}
	
	/**
	 * Moves the change listener from the old list to the new one and starts loading at once.
	 * fullCount is used only as the total in the progress text.
	 */
	public void setData(DataList<TwitUser> mData, int fullCount) {
		if (data != null) {
	        data.removeOnChangeListener(dataListOnChangeListener);
		}
		data = mData;
		dataCount = fullCount;
        if (data != null) {
            data.addOnChangeListener(dataListOnChangeListener);
            data.loadNext();
        }
		notifyDataSetChanged();
	}
	
	public boolean isDataSet() {
		return data != null;
	}
	
	public void notifyDataSetChanged() {
		// Does nothing until the fragment is attached and has a list, so setData can be called
		// before the view exists.
		if (isAdded() && isDataSet() && adapter != null) {
			if (data != null) {
			    internalSetData();
			} else {
				adapter.setData(null);
			}
		}
	}

    private void internalSetData() {
        if (data.getState() == DataListState.LOADING_IN_PROGRESS ||
                data.getState() == DataListState.HAS_DATA_TO_LOADING) {
            ArrayList<DataListItem> result = new ArrayList<DataListItem>();
            // For example, 40 users fetched out of a total of 200 gives 40, then the separator
            // string, then 200.
            String desc = String.valueOf(data.fetch().size()) + " " + getText(R.string.of_separator) + " " + dataCount;
            DataListItem.Loading loadingItem = new DataListItem.Loading(data, desc);
            result.add(loadingItem);
            adapter.setData(result);
        } else if (data.getState() == DataListState.ERROR_LOADING) {
            // provide error to this fragment
            ArrayList<DataListItem> result = new ArrayList<DataListItem>();
            DataListItem.Error errorItem = new DataListItem.Error(data);
            result.add(errorItem);
            adapter.setData(result);
        } else if (data.getState() == DataListState.NO_DATA_TO_LOADING) {
            // Only in the finished state are the user rows handed to the adapter.
            adapter.setData(data.fetch());
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            notifyDataSetChanged();
        }
    }
    
    public boolean isAllLoaded() {
        // Assumes setData has already supplied a list.
        return data.getState() == DataListState.NO_DATA_TO_LOADING;
    }

    public ArrayList<Long> getCheckedUsersIds() {
        ArrayList<Long> result = new ArrayList<Long>();
        ArrayList<Long> uncheckedIds = new ArrayList<Long>();
        // With the inverted multi-select adapter, rows checked in the ListView are the users the
        // user deselected, so their ids form the exclusion set.
        long[] unch = listView.getCheckedItemIds();
        for (int i = 0; i < unch.length; ++i) {
            uncheckedIds.add(Long.valueOf(unch[i]));
        }
        // For example, users 1, 2 and 3 with user 2 checked give [1, 3]; rows that are not users
        // are skipped.
        for (DataListItem item : this.data.fetch()) {
            if(item instanceof DataListItem.User) {
                Long userId = ((DataListItem.User)item).getUser().id;
                if (!uncheckedIds.contains(userId)) {
                    result.add(userId);
                }
            }
        }
        return result;
    }
}
