/*
 * Shows users from a DataList<TwitUser> in a multi-select UsersAdapter. setData moves the change
 * listener to the new list, clears earlier checks and refreshes. Change events refresh the adapter
 * unless the fragment is detached or being removed. getCheckedUsersIds reads the checked ids from
 * the ListView and skips two placeholder ids.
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
import com.handmark.tweetcaster.datalists.DataList;
import com.handmark.tweetcaster.datalists.DataListItem;
import com.handmark.tweetcaster.datalists.OnChangeListener;
import com.handmark.twitapi.TwitUser;

import java.util.ArrayList;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class SelectUsersFragment extends Fragment {

	private UsersAdapter adapter;
	private ListView listView;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
    	// Created on attach, so the adapter exists when onCreateView and the refresh guards run.
    	adapter = new UsersAdapter(activity, UsersAdapter.ViewType.MULTI_SELECT);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View thisView = inflater.inflate(R.layout.tablet_select_users_fragment, container, false);
		
		listView = (ListView)thisView.findViewById(R.id.list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(itemClickListener);
		listView.setEmptyView(thisView.findViewById(R.id.empty));
		
		// Shows data that was set before the view existed; the guards make this a no-op otherwise.
		notifyDataSetChanged();
		
		return thisView;
	}

	private DataList<TwitUser> data;
	
	private final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
    	@Override
    	public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
    		DataListItem userItem = adapter.getItem(pos);
    		// Only error rows act here, by retrying the load; other rows need no handling in this
    		// listener.
    		if (userItem instanceof DataListItem.Error) {
    			((DataListItem.Error) userItem).getDataList().loadNext();
    		}
    	}
    };
	
	private final OnChangeListener dataListOnChangeListener = new OnChangeListener() {
		@Override
		public void onChange(boolean afterStreaming) {
			// Skips refreshes once the fragment is detached or being removed.
			if(getActivity() == null || isRemoving()) return;
			notifyDataSetChanged();
		}
	};
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if(isDataSet())
			this.data.removeOnChangeListener(dataListOnChangeListener);
	}
	
	/**
	 * mData must not be null, because addOnChangeListener is called on it without a check. Checks
	 * are cleared since they referred to rows of the previous list.
	 */
	public void setData(DataList<TwitUser> mData){
		if(data != null) data.removeOnChangeListener(dataListOnChangeListener);
		this.data = mData;
		data.addOnChangeListener(dataListOnChangeListener);
		if(listView != null)
			listView.clearChoices();
        notifyDataSetChanged();
	}
	
	public boolean isDataSet(){
		return this.data != null;
	}

	public void notifyDataSetChanged() {
		// Requires attachment, data and an adapter; otherwise the adapter keeps its current rows.
		if(isAdded() && isDataSet() && adapter != null){
			if(data != null)
				adapter.setData(data.fetch());
			else
				adapter.setData(null);
		}
	}
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if(!hidden)
			notifyDataSetChanged();
	}
	
	public ArrayList<Long> getCheckedUsersIds(){
		ArrayList<Long> result = new ArrayList<Long>();
		
		// Needs listView, so it must be called only after onCreateView.
		long[] checked = listView.getCheckedItemIds();
		for(int i = 0; i < checked.length; i++){
			// Each boxed id is compared with long literals by value. For example, checked ids [5,
			// -1000, 7] yield [5, 7].
			Long curId = checked[i];
			// skip ids of placeholder items
			if(curId == -1001L)
				continue;
			else if(curId == -1000L)
				continue;
			result.add(curId);
		}
		return result;
	}
}
