/*
 * Provides a query box and a button that load user search results from the current session into
 * the SelectUsersFragment with id users_fragment. The fragment also passes on the ids the user
 * checks there.
 */
package com.handmark.tweetcaster.tabletui;

import android.annotation.TargetApi;
import android.app.Fragment;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.handmark.tweetcaster.R;
import com.handmark.tweetcaster.sessions.Sessions;

import java.util.ArrayList;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class SearchUsersFragment extends Fragment {

	private SelectUsersFragment selectUsersFragment;
	
	private EditText searchEditText;
	private Button searchButton;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View result = inflater.inflate(R.layout.tablet_search_users_fragment, container, false);
		
		// Found through the FragmentManager on each view creation; startSearch and
		// getCheckedUsersIds both depend on it being present.
		selectUsersFragment = (SelectUsersFragment)getFragmentManager().findFragmentById(R.id.users_fragment);
		
		searchEditText = (EditText)result.findViewById(R.id.search_query);
		searchButton = (Button)result.findViewById(R.id.search_button);
		searchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startSearch();
			}
		});
		
		return result;
	}
	
	private void startSearch(){
		String searchParametr = searchEditText.getText().toString();
		// An empty query does nothing, but a query of only spaces still searches.
		if(searchParametr == null || searchParametr.length() <= 0)
			return;
		// The new list replaces the previous results, and SelectUsersFragment.setData also clears
		// earlier checks.
		selectUsersFragment.setData(Sessions.getCurrent().getSearchDataList(searchParametr));
		InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hides the soft keyboard once the search has started.
		imm.hideSoftInputFromWindow(searchEditText.getWindowToken(),0);
	}
	
	public ArrayList<Long> getCheckedUsersIds(){
		return selectUsersFragment.getCheckedUsersIds();
	}
}
