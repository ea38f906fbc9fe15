/*
 * Joins several BaseAdapters into one list in constructor order, sending each position to the
 * child whose range contains it. Counts are summed on every call, so changes in the children show
 * after notifyDataSetChanged on this adapter. Example: children with 3 and 5 items give 8 rows,
 * and position 4 is item 1 of the second child.
 */
package com.handmark.tweetcaster;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public class MyStatsMergeAdapter extends BaseAdapter {
	private BaseAdapter[] adapters;	
	
	public MyStatsMergeAdapter(BaseAdapter ...adapters) {
		this.adapters = adapters;
	}

	@Override
	public int getCount() {
		int count = 0;
		for(BaseAdapter adapter : adapters)
			count += adapter.getCount();
		return count;
	}

	@Override
	public int getItemViewType(int position) {
		int iterCount = 0;
		int iterViewTypeCount = 0;			
		for(BaseAdapter adapter : adapters){
			if (position < iterCount + adapter.getCount()){ 
				return iterViewTypeCount + adapter.getItemViewType(position - iterCount);
			}
			iterCount += adapter.getCount();
			iterViewTypeCount += adapter.getViewTypeCount();
		}
		// Positions past the total fall through to type 0.
		return 0;
	}

	@Override
	public int getViewTypeCount() {
		int count = 0;
		for(BaseAdapter adapter : adapters)
			count += adapter.getViewTypeCount();
		return count;
	}

	@Override
	public Object getItem(int position) {
		int iterCount = 0;			
		for(BaseAdapter adapter : adapters){
			if (position < iterCount + adapter.getCount()) 
				return adapter.getItem(position - iterCount);
			iterCount += adapter.getCount();
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		int iterCount = 0;			
		for(BaseAdapter adapter : adapters){
			if (position < iterCount + adapter.getCount()) 
				return adapter.getItemId(position - iterCount);
			iterCount += adapter.getCount();
		}
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int iterCount = 0;			
		for(BaseAdapter adapter : adapters){
			if (position < iterCount + adapter.getCount()) 
				return adapter.getView(position - iterCount, convertView, parent);
			iterCount += adapter.getCount();
		}
		// A position past the total gets no view.
		return null;
	}
}
