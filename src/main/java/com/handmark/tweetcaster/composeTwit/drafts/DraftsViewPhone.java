/*
 * Shows the drafts of a DraftsStore in a phone ListView and reports a tapped draft to a listener.
 * setDraftsStore builds the adapter and wires the click handler, so rows, clicks and refreshes
 * only work after it has run. Refresh requests from the base class are passed on to that adapter.
 */
package com.handmark.tweetcaster.composeTwit.drafts;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.tweetcaster.composeTwit.CounterView;

public class DraftsViewPhone extends DraftsView {
	private final Context context;
	private final ListView listView;
	private DraftAdapter adapter;
	
	public DraftsViewPhone(Context contextNew, ListView listViewNew, CounterView counter) {
		super(counter);
		
		context = contextNew;
		listView = listViewNew;
	}
	
	@Override
	public void setDraftsStore(DraftsStore store) {
		super.setDraftsStore(store);
		
		adapter = new DraftAdapterPhone(context, store);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(itemClickListener);
	}
	
	/**
	 * Starts as a no-op, so taps before setOnDraftSelectListener do nothing instead of failing.
	 */
	private OnDraftSelectListener selectListener = new OnDraftSelectListener() {
		@Override
		public void onDraftSelect(Draft draft) {
		}
	};
	
	public void setOnDraftSelectListener(OnDraftSelectListener listener) {
		this.selectListener = listener;
	}
	
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int index, long arg3) {
			selectListener.onDraftSelect(adapter.getItem(index));
		}
	};
	
	@Override
	protected void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		// The adapter only exists once setDraftsStore has run, so earlier refreshes reach only the
		// base class.
		if(adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}
	
	public static interface OnDraftSelectListener {
		public void onDraftSelect(Draft draft);
	}
}
