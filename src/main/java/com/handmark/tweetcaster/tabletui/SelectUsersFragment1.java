/*
 * Shows a DataList of users in a choice ListView and reports the ids of the checked users. The
 * adapter is built on attach and bound to the list when the view is created. The data can arrive
 * before or after that, and notifyDataSetChanged copies it into the adapter once all three exist.
 * A listener on the DataList repeats that copy on the UI thread after each change, and is detached
 * when the data is replaced or the fragment is destroyed.
 */
package com.handmark.tweetcaster.tabletui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.tweetcaster.R;
import com.handmark.tweetcaster.data.DataList;
import com.handmark.tweetcaster.data.ItemStatus;
import com.handmark.tweetcaster.data.SuperData;
import com.handmark.twitapi.TwitUser;

import java.util.ArrayList;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class SelectUsersFragment1 extends Fragment {

	private SelectUsersAdapter1 adapter;
	private DataList<TwitUser> data;
	private ListView listView;	

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	
		adapter = new SelectUsersAdapter1(activity);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View thisView = inflater.inflate(R.layout.tablet_select_users_fragment, container, false);
				
		listView = (ListView) thisView.findViewById(R.id.list);
		listView.setAdapter(adapter);		
		listView.setOnItemClickListener(itemClickListener);		
		listView.setEmptyView(thisView.findViewById(R.id.empty));
		// Covers the case where setData ran before the view existed.
		notifyDataSetChanged();
		
		return thisView;
	}	
	
	@Override
	public void onDestroy() {
		super.onDestroy();
				
		if (isDataSet()) {
			data.removeEventsListener(dataListCallback);
		}
	}
	
	public void setData(DataList<TwitUser> mData) {
		
		// Detaches from the previous list so its changes no longer refresh this fragment; mData
		// must be non-null, as it is used right after.
		if (data!=null) {
			data.removeEventsListener(dataListCallback);
		}
		
		data = mData;
		data.addEventsListener(dataListCallback);
		
		if (listView!=null) {
			// Checked positions belong to the old rows, so they are cleared.
			listView.clearChoices();
		}
		
		notifyDataSetChanged();
	}
	
	public boolean isDataSet() {
		return data!=null;
	}
	
	public void notifyDataSetChanged() {
		// Does nothing until the fragment is added, data is set and onAttach has built the
		// adapter; a later setData, onCreateView or onHiddenChanged call makes up for the skipped
		// update.
		if (isAdded() && isDataSet() && adapter!=null) {
			if (data!=null) {
				adapter.setData(data.fetchData());
			} else {
				adapter.setData(null);
			}
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		
		if (!hidden) {
			notifyDataSetChanged();
		}
	}	
	
	public ArrayList<Long> getCheckedUsersIds() {
		ArrayList<Long> result = new ArrayList<Long>(); 
		// Needs onCreateView to have run first; the ids are the ones the adapter reports for the
		// checked rows.
		long[] ch = listView.getCheckedItemIds();
		for(int i=0; i < ch.length; i++) {
			Long curId = ch[i];
			// skip the special "all followings"/"all followers" rows
			if ((curId.longValue() != -2L) && (curId.longValue() != -1L)) {				
				result.add(curId);
			}			
		}
		return result;		
	}
	
	private final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			SuperData<TwitUser> superItem = adapter.getItem(arg2);
			// Only error rows react: tapping one asks its list to retry loading.
			if (superItem.type == ItemStatus.ERROR) {
				superItem.dataList.loadMore(getActivity(), null, true);
			}
		}
	};

	private final DataList.EventsListener dataListCallback = new DataList.EventsListener() {
		@Override
		public void onChange() {
			// onChange may arrive off the UI thread, so the refresh is posted there, and skipped
			// once the fragment is detached or being removed.
			if (getActivity()!=null && !isRemoving()) {
				getActivity().runOnUiThread(new Runnable() {						
					@Override
					public void run() {
						notifyDataSetChanged();
					}
				});	
			}	
		}
	};	
	
}
