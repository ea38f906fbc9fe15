/*
 * Shows a radio group with two choices, a new list or a searched list. Each checked choice is sent
 * to the activity as NEW_LIST or SEARCH_LIST, and onAttach requires the activity to implement
 * OnListSourceSelectedListener.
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
import android.widget.RadioGroup;

import com.handmark.tweetcaster.R;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class SelectListSourceFragment extends Fragment {
	public static final int NEW_LIST = 0;
	public static final int SEARCH_LIST = 1;
	
	public interface OnListSourceSelectedListener {
		void onListSourceSelected(int code);
	}
	
	private OnListSourceSelectedListener listSourceSelectedListener;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			listSourceSelectedListener = (OnListSourceSelectedListener)activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement SelectUsersSourceFragment.OnSourceSelectedListener");
		}
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The layout's root must be a RadioGroup, or the cast throws. Because it is inflated with
		// a null parent, the root's layout attributes are not tied to any container.
		RadioGroup result = (RadioGroup)inflater.inflate(R.layout.tablet_select_list_source_fragment, null);
		result.setOnCheckedChangeListener(checkedListener);
		return result;
	}
	
	private final RadioGroup.OnCheckedChangeListener checkedListener = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Any other checked id, including -1 when the group is cleared, is ignored.
			switch (checkedId) {
			case R.id.source_new_list:
				listSourceSelectedListener.onListSourceSelected(NEW_LIST);
				break;
			case R.id.source_search_list:
				listSourceSelectedListener.onListSourceSelected(SEARCH_LIST);
				break;
			}
		}
	};
}
