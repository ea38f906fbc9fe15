/*
 * Dialog for editing a Twitter list's name, description and privacy. onCreate loads the list by id
 * through DbHelper.fetchList, and onCreateDialog builds a CustomDialog whose fields showList fills
 * from that list. Save checks the fields with Helper.checkListFields and, if they pass, sends
 * updateList through the current session. On success, updateCallback shows a toast, tells the host
 * activity through OnListChangedListener and dismisses the dialog. The host activity must
 * implement that interface, because onAttach casts to it.
 */
package com.handmark.tweetcaster.tabletui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.handmark.tweetcaster.R;
import com.handmark.tweetcaster.db.DbHelper;
import com.handmark.tweetcaster.dialogs.CustomDialog;
import com.handmark.tweetcaster.sessions.Session;
import com.handmark.tweetcaster.sessions.Sessions;
import com.handmark.twitapi.TwitList;
import com.handmark.utils.Helper;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class ListsEditFragment extends DialogFragment {

	public interface OnListChangedListener {

		void onListChanged();
	}

	private OnListChangedListener listChangedListener;
	private EditText editListName;
	private EditText editListDescription;
	private Spinner editListMode;
	private static final String ARG_KEY_LIST_ID = "list_id";
	private TwitList list;

	public static ListsEditFragment newInstance(long listId) {
		ListsEditFragment fragment = new ListsEditFragment();
		Bundle args = new Bundle();
		args.putLong(ARG_KEY_LIST_ID, listId);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Throws ClassCastException if the activity does not implement OnListChangedListener.
		listChangedListener = (OnListChangedListener) activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Uses user id 0 when no session exists. onCreate runs before onCreateDialog, so list is
		// loaded before showList reads it.
		list = DbHelper.fetchList(Sessions.hasCurrent() ? Sessions.getCurrent().getUser().id : 0,
				getArguments().getLong(ARG_KEY_LIST_ID));
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		CustomDialog.Builder builder = new CustomDialog.Builder(getActivity());
		builder.setIcon(android.R.drawable.ic_menu_edit);
		builder.setTitle("Edit List");
		builder.setView(onCreateDialogView(getActivity().getLayoutInflater()));
		CustomDialog.ButtonsConfig bConfig = new CustomDialog.ButtonsConfig();
		bConfig.button1Text = getText(R.string.label_save);
		bConfig.button2Text = getText(R.string.label_cancel);
		bConfig.click1 = new CustomDialog.OnButtonClick() {
			@Override
			public void onClick() {
				onSave();
			}
		};
		bConfig.click2 = new CustomDialog.OnButtonClick() {
			@Override
			public void onClick() {
				dismiss();
			}
		};
		// Keeps Save from closing the dialog by itself; updateCallback dismisses the dialog only
		// on success.
		bConfig.isNoDismiss = true;
		builder.setButtons(bConfig);
		return builder.create();
	}

	private View onCreateDialogView(LayoutInflater inflater) {
		// Inflated with no parent because the dialog builder hosts the view.
		View thisView = inflater.inflate(R.layout.tablet_lists_list_edit_fragment, null);
		editListName = (EditText) thisView.findViewById(R.id.edit_list_name);
		editListDescription = (EditText) thisView.findViewById(R.id.edit_list_description);
		editListMode = (Spinner) thisView.findViewById(R.id.edit_list_mode);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(
				getActivity(),
				android.R.layout.simple_spinner_item,
				getResources().getStringArray(R.array.list_modes)
		);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		editListMode.setAdapter(adapter);
		showList();
		return thisView;
	}

	/**
	 * Spinner position 0 means private and position 1 means any other mode, which assumes that
	 * order in the list_modes array; onSave reads it back with the same mapping. A null
	 * description is shown as empty text.
	 */
	private void showList() {
		editListName.setText(list.name);
		if (list.description != null) {
			editListDescription.setText(list.description);
		} else {
			editListDescription.setText("");
		}
		if (list.mode != null && list.mode.equals("private")) {
			editListMode.setSelection(0);
		} else {
			editListMode.setSelection(1);
		}
	}

	private final Session.SessionCallback<TwitList> updateCallback = new Session.SessionCallback<TwitList>() {
		@Override
		public void ready(Session.SessionResult<TwitList> result) {
			// A failed update keeps the dialog and its edits open.
			if (!result.success)
				return;
			Toast.makeText(getActivity(), R.string.title_new_updated, Toast.LENGTH_SHORT).show();
			if (listChangedListener != null) {
				listChangedListener.onListChanged();
			}
			dismiss();
		}
	};

	private void onSave() {
		String newName = editListName.getText().toString();
		String newDescription = editListDescription.getText().toString();
		int checkRes = Helper.checkListFields(newName, newDescription);
		// -1 means the fields are valid; any other value is a string resource shown as a toast,
		// and nothing is sent.
		if (checkRes != -1) {
			Toast.makeText(getActivity().getApplicationContext(), checkRes, Toast.LENGTH_SHORT).show();
		} else {
			boolean isPrivateMode;
			isPrivateMode = editListMode.getSelectedItemPosition() == 0;
			// The list is identified by the owner's screen name and its slug, so a changed name is
			// sent as new data and not used for lookup.
			Sessions.getCurrent().updateList(list.user.screen_name, list.slug, newName, isPrivateMode, newDescription, getActivity(), updateCallback);
		}
	}

}
