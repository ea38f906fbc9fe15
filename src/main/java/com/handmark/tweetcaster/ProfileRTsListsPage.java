/*
 * Shows a list of strings, one row per item using the row layout's text view, and forwards row
 * taps to the listener the caller supplies. It reports that filtering is unsupported.
 */
package com.handmark.tweetcaster;

import android.app.Activity;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

public class ProfileRTsListsPage extends BasePage {

	@Override
	protected void onDestroy() {
	}

	public ProfileRTsListsPage(Activity activity, ArrayList<String> items, AdapterView.OnItemClickListener listener) {
		super(activity, R.layout.profile_rtslists_page);

		// Each string is placed in the row layout's R.id.text view.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.profile_rtslists_page_item, R.id.text, items);
    	
    	ListView listview = (ListView) getView().findViewById(R.id.listview);
    	listview.setAdapter(adapter);
    	listview.setOnItemClickListener(listener);

	}
	
	@Override
	public boolean isFilterNotSupported() {
		return true;
	}	

}
