/*
 * Provides a form for a list's name, its description and a private or public mode. The fragment's
 * arguments Bundle is the live store: newInstance seeds it, showList copies it into the views, and
 * the watchers and the spinner listener write every edit back. The getters then read the current
 * values from it. The host activity must implement ListNameEmptyListener; onAttach enforces this,
 * and the name watcher reports when the name becomes empty or stops being empty.
 */
package com.handmark.tweetcaster.tabletui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.handmark.tweetcaster.R;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class CreateListFragment extends Fragment {

	private static final String ARG_KEY_LIST_NAME = "list_name"; 
	private static final String ARG_KEY_LIST_DESC = "list_desc";
	private static final String ARG_KEY_LIST_IS_PRIVATE = "list_is_private";
	
	private EditText editListName;
	private EditText editListDescription;
	private Spinner editListMode;

	private ListNameEmptyListener nameEmptyListener;
	
	public static CreateListFragment newInstance(String listName, String listDesc) {
		CreateListFragment f = new CreateListFragment();
        Bundle args = new Bundle();
        args.putString(ARG_KEY_LIST_NAME, listName);
        args.putString(ARG_KEY_LIST_DESC, listDesc);
        // New lists start public, which showList maps to spinner position 1.
        args.putBoolean(ARG_KEY_LIST_IS_PRIVATE, false);
        f.setArguments(args);
        return f;
	}
	
	public static CreateListFragment newInstance() {
		CreateListFragment f = new CreateListFragment();
        Bundle args = new Bundle();
        // Empty strings rather than missing keys, so the name-empty checks start from a known ""
        // value.
        args.putString(ARG_KEY_LIST_NAME, "");
        args.putString(ARG_KEY_LIST_DESC, "");
        args.putBoolean(ARG_KEY_LIST_IS_PRIVATE, false);
        f.setArguments(args);
        return f;
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		try {
			nameEmptyListener = (ListNameEmptyListener) activity;
		} catch (ClassCastException e) {
            // The cast failure is rethrown with a message that names the interface the host
            // activity has to implement.
            throw new ClassCastException(activity.toString()
                    + " must implement CreateListFragment.ListNameEmptyListener");
        }
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View thisView = inflater.inflate(R.layout.tablet_lists_list_edit_fragment, null);
		
		editListName = (EditText) thisView.findViewById(R.id.edit_list_name);
		editListDescription = (EditText) thisView.findViewById(R.id.edit_list_description);
		editListMode = (Spinner) thisView.findViewById(R.id.edit_list_mode);

		// The spinner's entries come from R.array.list_modes; position 0 is treated as private and
		// any other position as public (see showList and modeSelectListener).
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, getResources().getStringArray(R.array.list_modes));
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		editListMode.setAdapter(adapter);
		
		// showList runs before the watchers are attached, so filling the fields with setText does
		// not write back to the arguments or notify the host.
		showList();
		editListName.addTextChangedListener(listNameWather);
		editListDescription.addTextChangedListener(listDescWather);
		editListMode.setOnItemSelectedListener(modeSelectListener);
		
		return thisView;
	}
	
	private void showList() {
		editListName.setText(getArguments().getString(ARG_KEY_LIST_NAME));
		String s = getArguments().getString(ARG_KEY_LIST_DESC);
		// A null description is shown as an empty field.
		editListDescription.setText(s == null ? "" : s);
	
		// The private flag maps to position 0 and public to position 1, the reverse of what
		// modeSelectListener stores.
		if (getArguments().getBoolean(ARG_KEY_LIST_IS_PRIVATE, false))
			editListMode.setSelection(0);
		else
			editListMode.setSelection(1);
	}
	
	
	/**
	 * The value follows the user's edits, because listNameWather stores each new name in the
	 * arguments; null is returned as "".
	 */
	public String getListName() {
		String s = getArguments().getString(ARG_KEY_LIST_NAME);
		return s == null ? "" : s;
	}
	
	public String getListDescription() {
		String s = getArguments().getString(ARG_KEY_LIST_DESC);
		return s == null ? "" : s;
	}
	
	public boolean isListModePrivate() {
		return getArguments().getBoolean(ARG_KEY_LIST_IS_PRIVATE, false);
	}

	private  TextWatcher listNameWather = new TextWatcher() {
		String newName = "";
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}
		@Override
		public void beforeTextChanged(CharSequence s, 
				int start, int count,int after) {
		}
		@Override
		public void afterTextChanged(Editable s) {
			// The new text is read from the field rather than from s; both hold the same content.
			newName = editListName.getText().toString();
			
			// The previous name is still in the arguments at this point. For example, "" becoming
			// "a" calls isListNameNoEmpty, "ab" becoming "abc" calls nothing, and any edit that
			// leaves the field empty calls isListNameEmpty.
			if(newName.length() == 0) {
				nameEmptyListener.isListNameEmpty();
			}
			else if(getListName().length() == 0) {
				nameEmptyListener.isListNameNoEmpty();
			}
			
			// The new name is stored only after the comparison, so getListName() above still
			// returns the old value; storing it earlier would hide the empty to non-empty
			// transition.
			getArguments().putString(ARG_KEY_LIST_NAME, newName);
		}
	};
	
	private  TextWatcher listDescWather = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}
		@Override
		public void beforeTextChanged(CharSequence s, 
				int start, int count,int after) {
		}
		@Override
		public void afterTextChanged(Editable s) {
			// The description is stored exactly as typed, with no trimming.
			getArguments().putString(ARG_KEY_LIST_DESC, editListDescription.getText().toString());
		}
	};
	
	private AdapterView.OnItemSelectedListener modeSelectListener = new AdapterView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			// Position 0 means private; every other position stores false.
			getArguments().putBoolean(ARG_KEY_LIST_IS_PRIVATE, position == 0 ? true : false);	
		}
		@Override
		public void onNothingSelected(AdapterView<?> parent) {} 
	};
	
	/**
	 * The host receives these callbacks, typically to enable or disable actions that need a list
	 * name.
	 */
	public interface ListNameEmptyListener {
		public void isListNameEmpty();
		
		public void isListNameNoEmpty();
	}
}
