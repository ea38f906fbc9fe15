/*
 * Dialog for editing a list's name, description and mode. onCreateView builds the toolbar save
 * action and the spinner of modes. When the session changes, onUpdateData loads the list from the
 * session cache by the id argument and fills the fields. Save writes the fields into that list,
 * validates them and sends the update through the current session, and it restores the old values
 * if the check or the request fails. On success it notifies an activity that implements
 * OnListChangedListener and closes.
 */
package com.handmark.tweetcaster.tabletui;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.handmark.tweetcaster.ErrorMachiningOnReadyListener;
import com.handmark.tweetcaster.R;
import com.handmark.tweetcaster.sessions.Sessions;
import com.handmark.twitapi.TwitException;
import com.handmark.twitapi.TwitList;
import com.handmark.utils.TwitListHelper;

@TargetApi(11)
public class ListEditFragment extends SessionedDialogFragment {
	/**
	 * onUpdateData reads this argument with getLong, so callers must store a long.
	 */
	public static final String ARG_LIST_ID = "list_id";

	public interface OnListChangedListener {
		void onListChanged();
	}

	/**
	 * Null until onUpdateData runs with a current session; the save handler dereferences it, so
	 * save must not run before then.
	 */
	private TwitList list;

	private EditText editListName;
	private EditText editListDescription;
	private Spinner editListMode;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final Dialog dialog = super.onCreateDialog(savedInstanceState);

		// The layout brings its own toolbar header, so the window title is turned off.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);		
		return dialog;
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View result = inflater.inflate(R.layout.tablet_list_edit, container, false);

		final Toolbar toolbar = (Toolbar) result.findViewById(R.id.header_toolbar);
		toolbar.inflateMenu(R.menu.edit_list_fragment);
		toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				if (item.getItemId() == R.id.menu_save) {
					// The fields are written into the cached TwitList before validation; the
					// previous values are put back when the check or the update fails.
					final String oldName = list.name;
					final String oldDescription = list.description;
					final boolean oldPrivate = TwitListHelper.isPrivate(list);
					list.name = editListName.getText().toString();
					list.description = editListDescription.getText().toString();
					// Spinner position 0 means private, matching the selection that onUpdateData
					// makes for a private list.
					TwitListHelper.setMode(list, editListMode.getSelectedItemPosition() == 0);

					final int checkRes = TwitListHelper.checkFields(list);

					// checkFields returns -1 when the fields are valid; any other value is used as
					// a string resource id for the toast.
					if (checkRes != -1) {
						list.name = oldName;
						list.description = oldDescription;
						TwitListHelper.setMode(list, oldPrivate);
						Toast.makeText(getActivity().getApplicationContext(), checkRes, Toast.LENGTH_SHORT).show();
					} else {
						final ProgressDialog progressDialog = ProgressDialog.show(getActivity(), null,
								getString(R.string.title_processing_long));

						// The update runs asynchronously, and the progress dialog stays up until
						// onReady is called.
						Sessions.getCurrent().updateList(list, new ErrorMachiningOnReadyListener<TwitList>(getActivity()) {
							@Override
							public void onReady(TwitList result, TwitException error) {
								progressDialog.dismiss();
								// The base listener handles the result first; this branch then
								// chooses between success and rollback.
								super.onReady(result, error);

								if (result != null) {
									Toast.makeText(ListEditFragment.this.getActivity(), R.string.title_new_updated, Toast.LENGTH_SHORT).show();
									// An activity that does not implement the interface is simply
									// not notified.
									if (ListEditFragment.this.getActivity() instanceof OnListChangedListener) {
										((OnListChangedListener) ListEditFragment.this.getActivity()).onListChanged();
									}
									ListEditFragment.this.dismiss();
								} else {
									// A null result means the update failed, so the list is put
									// back to its pre-save values.
									list.name = oldName;
									list.description = oldDescription;
									TwitListHelper.setMode(list, oldPrivate);
								}
							}
						});
					}
				}
				// Every menu click is reported as handled, including items other than save.
				return true;
			}
		});

		editListName = (EditText) result.findViewById(R.id.edit_list_name);
		editListDescription = (EditText) result.findViewById(R.id.edit_list_description);
		editListMode = (Spinner) result.findViewById(R.id.edit_list_mode);

		// The order of entries comes from R.array.list_modes; both save and load treat index 0 as
		// private.
		final ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, getResources()
				.getStringArray(R.array.list_modes));
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		editListMode.setAdapter(adapter);

		return result;
	}

	@Override
	public void onUpdateData(boolean sessionChanged) {
		if (sessionChanged && Sessions.hasCurrent()) {
			// The fields are refilled only when the session changes, so other updates do not
			// overwrite the user's edits.
			list = Sessions.getCurrent().getListFromCache(getArguments().getLong(ARG_LIST_ID));
			editListName.setText(list.name);
			// A null description is shown as empty text.
			editListDescription.setText(list.description != null ? list.description : "");
			editListMode.setSelection(TwitListHelper.isPrivate(list) ? 0 : 1);
		}
	}
}
