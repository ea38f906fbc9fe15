/*
 * Backs the membership list with list names plus a parallel values array holding each row's state,
 * and shows a single wait row while no names are loaded. Callers fill the names with addAll and
 * then set each row's state with setValue. Rows still at the default state 0 (TYPE_LOADING) get no
 * checkbox update.
 */
package com.handmark.tweetcaster.tabletui;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.handmark.tweetcaster.R;

import java.util.ArrayList;
import java.util.Collection;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class MembershipAdapter extends ArrayAdapter<String> {
	
	public static final int TYPE_LOADING = 0;
	public static final int TYPE_CHECKED = 1;
	public static final int TYPE_UNCHECKED = 2;
	
	private Context context;
	/**
	 * Public so the owning fragment can read and toggle row states directly; indexed by position,
	 * in the same order as the names.
	 */
	public int[] values;
	
	public MembershipAdapter(Context context, int layoutId, int resourceId, ArrayList<String> listNames) {
		super(context, layoutId, resourceId, listNames);
		this.context = context;
		values = new int[listNames.size()];
	}
	@Override
	public void addAll(Collection<? extends String> collection) {
		// values is resized to the incoming collection and reset to TYPE_LOADING, so it lines up
		// with positions only when the adapter was empty before the call.
		values = new int[collection.size()];
		super.addAll(collection);
	}
	@Override
	public int getCount() {
		// Reports one row when empty so the wait item can be drawn in its place.
		if (super.getCount() == 0) {
			return 1;
		} else {
			return super.getCount();
		}
	}
	@Override
	public View getView (int position, View convertView, ViewGroup parent)
	{
		
		
		if (super.getCount() == 0) {
			convertView = LayoutInflater.from(context).inflate(R.layout.tablet_wait_list_item, parent, false);
		} else {
			// A recycled view without a checkbox is the wait layout, so a fresh membership row is
			// inflated instead.
			if (convertView == null || convertView.findViewById(R.id.checkbox) == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.tablet_membership_item, parent, false);
			}
			TextView tv = (TextView)convertView.findViewById(R.id.text);
	        CheckBox cb = (CheckBox)convertView.findViewById(R.id.checkbox);
	        ProgressBar pb = (ProgressBar)convertView.findViewById(R.id.progressbar);
	        tv.setText(getItem(position));
	        switch (values[position]) {
	        case TYPE_CHECKED:
	        	pb.setVisibility(View.INVISIBLE);
	        	cb.setChecked(true);
	        	cb.setVisibility(View.VISIBLE);
	        	break;
	        case TYPE_UNCHECKED:
	        	pb.setVisibility(View.INVISIBLE);
	        	cb.setChecked(false);
	        	cb.setVisibility(View.VISIBLE);
	        	break;
	        }
		}
        return convertView;
	}
	
	public void setValue(int position, boolean value) {
		if (value) {
			values[position] = TYPE_CHECKED;
		} else {
			values[position] = TYPE_UNCHECKED;
		}
		// Redraws so that getView binds the new state.
		notifyDataSetChanged();
	}
	

}
