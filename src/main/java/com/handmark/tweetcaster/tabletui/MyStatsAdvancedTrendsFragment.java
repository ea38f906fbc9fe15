/*
 * Shows trend counts as TREND items labelled "name (count)". Tapping one starts
 * SearchResultActivity with ACTION_SEARCH and the bare trend name as the query. The list field
 * named times holds these trend entries, and it must be set through getInstance before the view is
 * built.
 */
package com.handmark.tweetcaster.tabletui;

import android.annotation.TargetApi;
import android.app.Fragment;
import android.app.SearchManager;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.tweetcaster.stats.NameCount;
import com.handmark.tweetcaster.tabletui.MyStatsPageAdapter.DataItem;

import java.util.ArrayList;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class MyStatsAdvancedTrendsFragment extends MyStatsAdvancedFragmentAbs {

	private ArrayList<NameCount> times;
	private MyStatsPageAdapter adapter;
	
	public static MyStatsAdvancedTrendsFragment getInstance(
			Fragment prevFrag, String title, ArrayList<NameCount> times) {

		MyStatsAdvancedTrendsFragment result = new MyStatsAdvancedTrendsFragment();
		result.setPreviousFragment(prevFrag);
		result.setTitle(title);
		result.times = times;
		return result;
	}

	@Override
	protected void onBindDataToListView(ListView listView) {
		ArrayList<DataItem> dataItems = new ArrayList<DataItem>();
		
		for (int ind = 0; ind < times.size(); ++ind) {
			NameCount nc = times.get(ind);
			// The third argument keeps the bare name apart from the display label, so the search
			// query later excludes the " (count)" suffix.
			dataItems.add(new DataItem(DataItem.DataType.TREND,
					nc.name + " (" + nc.count + ")", nc.name));
		}

		adapter = new MyStatsPageAdapter(getActivity());
		adapter.displayNewData(dataItems);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(listItemClick);
	}
	
	/**
	 * Only TREND items start a search; any other type is ignored.
	 */
	private AdapterView.OnItemClickListener listItemClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// The adapter is assigned in onBindDataToListView before this listener is attached, so
			// it exists whenever a tap arrives.
			DataItem item = adapter.getItem(position);
			switch (item.getType()) {
			case TREND:
				Intent intent = new Intent(getActivity(), SearchResultActivity.class);
				intent.setAction(Intent.ACTION_SEARCH);
				intent.putExtra(SearchManager.QUERY, item.getTrend());
				startActivity(intent);
				break;

			default:
				break;
			}
		}
	};

}
