/*
 * Shows a ListsDataList through a ListsAdapter in SELECT mode and reports a tapped list to the
 * activity, which onAttach requires to implement OnListSelectedListener. setData moves
 * dataListener to the new list. Change events and reshowing the fragment re-fetch into the adapter
 * while it is attached. Tapping an error row retries by loading the next page.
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
import com.handmark.tweetcaster.datalists.DataListItem;
import com.handmark.tweetcaster.datalists.ListsDataList;
import com.handmark.tweetcaster.datalists.OnChangeListener;
import com.handmark.twitapi.TwitList;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class SelectListFragment extends Fragment {
	
	public interface OnListSelectedListener {
		void onListSelected(TwitList list);
	}
	
	private ListView listView;
	private ListsAdapter adapter;
	private ListsDataList data;
	
	private OnListSelectedListener listSelectedListener;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Created on attach, so it exists before onCreateView and before any refresh that passes
		// the isAdded check.
		adapter = new ListsAdapter(activity, ListsAdapter.ViewType.SELECT);
		try {
			listSelectedListener = (OnListSelectedListener) activity;
		} catch (ClassCastException e) {
			// Fails at attach time with a message naming the required interface, rather than on
			// the first tap.
			throw new ClassCastException(activity.toString() + " must implement SelectListFragment.OnListSelectedListener");
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View result = inflater.inflate(R.layout.tablet_list_select_fragment, container, false);
		listView = (ListView)result.findViewById(R.id.list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(listClickListener);
		listView.setEmptyView(result.findViewById(R.id.empty));

		// Shows data that was set before the view existed.
		if(isDataSet())
			adapter.setData(data.fetch());
		
		return result;
	}
	
	/**
	 * Swaps the change subscription. Passing null, while attached, empties the adapter.
	 */
	public void setData(ListsDataList data){
		if(this.data != null)
			this.data.removeOnChangeListener(dataListener);
		this.data = data;
		if(data != null){
			data.addOnChangeListener(dataListener);
			if(isAdded())
				adapter.setData(data.fetch());
		}else{
			if(isAdded())
				adapter.setData(null);
		}
	}
	
	public boolean isDataSet(){
		return data != null;
	}
	
	public void notifyDataSetChanged() {
		// These guards make calls before attach or without data do nothing.
		if(isAdded() && isDataSet() && adapter != null && this.data != null)
			adapter.setData(data.fetch());
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if(!hidden)
			notifyDataSetChanged();
	}


	private final AdapterView.OnItemClickListener listClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
			DataListItem userItem = adapter.getItem(pos);
			// Error rows retry with loadNext, list rows go to the activity, and any other item
			// kind is ignored.
			if (userItem instanceof DataListItem.Error) {
				((DataListItem.Error) userItem).getDataList().loadNext();
			} else if (userItem instanceof DataListItem.List) {
				listSelectedListener.onListSelected(((DataListItem.List) userItem).getList());
			}
		}
	};
	
	private final OnChangeListener dataListener = new OnChangeListener() {
		@Override
		public void onChange(boolean afterStreaming) {
			notifyDataSetChanged();
		
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unsubscribes so the data list stops calling this fragment after it is destroyed.
		if(data != null)
			data.removeOnChangeListener(dataListener);
	}
}
