/*
 * Shows a list of TwitMessage items for one account, with an empty-state view when the list is
 * empty. The data can arrive before or after the view exists: setData stores it and builds the
 * adapter only when the list is ready, and otherwise onCreateView builds it.
 */
package com.handmark.tweetcaster.tabletui;

import android.annotation.TargetApi;
import android.app.Fragment;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.handmark.tweetcaster.R;
import com.handmark.twitapi.TwitMessage;

import java.util.ArrayList;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class SearchMessagesFragment extends Fragment{

	private ArrayList<TwitMessage> data;
	private long accId;
	private ListView dataListView;
	private MessagesAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View thisView = inflater.inflate(R.layout.tablet_right_fragment, container, false);
		dataListView = (ListView) thisView.findViewById(R.id.timeline);
		dataListView.setEmptyView(thisView.findViewById(R.id.empty_list_view));
		if (data != null) {
			createAdapter();
		}
		return thisView;
	}

	public void setData(final ArrayList<TwitMessage> aData, final long anAccId) {
		// A null list is ignored, which keeps any earlier data and account id.
		if (aData != null) {
			data = aData;
			accId = anAccId;
			// When the fragment is not added or its view is not created yet, onCreateView builds the adapter instead.
			if (isAdded() && dataListView != null) {
				createAdapter();
			}
		}
	}
	
	public boolean isDataSet() {
		return data != null;
	}

	private void createAdapter() {
		// A new adapter is built on each call rather than updating the existing one.
		adapter = new MessagesAdapter(getActivity(), accId);
		adapter.setData(data);
		dataListView.setAdapter(adapter);
	}

}
