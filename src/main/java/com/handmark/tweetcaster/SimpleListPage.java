/*
 * Shows a fixed list of strings inside a BasePage, each row built from the simple item layout, and
 * forwards taps to the caller's listener. The page reports that filtering is unsupported and
 * releases nothing on destroy.
 */
package com.handmark.tweetcaster;

import android.app.Activity;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

public class SimpleListPage extends BasePage {

	public SimpleListPage(Activity activity, ArrayList<String> items, AdapterView.OnItemClickListener click_listener) {
		super(activity, R.layout.simple_list_page, null, null);
		// Each string is bound into R.id.text of the item layout, in the order of items.
		final ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.simple_list_page_item, R.id.text, items);
		final ListView listview = (ListView) getView().findViewById(R.id.listview);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(click_listener);
	}

	@Override
	protected void onDestroy() {
		
	}

	@Override
	public boolean isFilterNotSupported() {
		return true;
	}
}
