/*
 * Shows a list of time counts, each as a ME_TIME item labelled "name (count)". getInstance sets
 * the title, previous fragment and list, and the list must be non-null before the view is built
 * because onBindDataToListView iterates it directly.
 */
package com.handmark.tweetcaster.tabletui;

import android.annotation.TargetApi;
import android.app.Fragment;
import android.os.Build;
import android.widget.ListView;

import com.handmark.tweetcaster.stats.NameCount;
import com.handmark.tweetcaster.tabletui.MyStatsPageAdapter.DataItem;

import java.util.ArrayList;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class MyStatsAdvancedTimesFragment extends MyStatsAdvancedFragmentAbs {

	private ArrayList<NameCount> times;
	private MyStatsPageAdapter adapter;
	
	public static MyStatsAdvancedTimesFragment getInstance(
			Fragment prevFrag,
			String title, 
			ArrayList<NameCount> times) {

		MyStatsAdvancedTimesFragment result = new MyStatsAdvancedTimesFragment();
		result.setPreviousFragment(prevFrag);
		result.setTitle(title);
		result.times = times;
		
		return result;
	}

	@Override
	protected void onBindDataToListView(ListView listView) {
		ArrayList<DataItem> dataItems = new ArrayList<DataItem>();

		// Each entry becomes one label, e.g. name "x" with count 5 gives "x (5)".
		for (int ind = 0; ind < times.size(); ++ind) {
			NameCount nc = times.get(ind);
			dataItems.add(new DataItem(DataItem.DataType.ME_TIME,
					nc.name + " (" + nc.count + ")"));
		}
		
		// A fresh adapter is built on every bind, replacing any earlier one.
		adapter = new MyStatsPageAdapter(getActivity());
		adapter.displayNewData(dataItems);
		listView.setAdapter(adapter);
	}

}
