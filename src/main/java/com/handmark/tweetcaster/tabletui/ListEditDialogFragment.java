/*
 * Shows a dialog for editing an existing list's name, description and privacy. When the session
 * changes, onUpdateData looks up the list by the id in the arguments from the session cache and
 * fills the form. Save writes the form values into that same list object, validates it with
 * TwitListHelper.checkFields, sends it to updateList, and on success notifies an OnResultListener
 * host and dismisses the dialog.
 */
package com.handmark.tweetcaster.tabletui;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.handmark.tweetcaster.AlertDialogFragment;
import com.handmark.tweetcaster.OnResultListener;
import com.handmark.tweetcaster.R;
import com.handmark.tweetcaster.SessionedDialogFragment;
import com.handmark.tweetcaster.sessions.OnReadyListener;
import com.handmark.tweetcaster.sessions.Sessions;
import com.handmark.tweetcaster.twitapi.TwitException;
import com.handmark.tweetcaster.twitapi.TwitList;
import com.handmark.tweetcaster.utils.TwitListHelper;

public class ListEditDialogFragment extends SessionedDialogFragment {
    private static final String ARG_LIST_ID = "com.handmark.tweetcaster.list_id";

    private EditText nameEditText;
    private EditText descriptionEditText;
    private CheckBox isPrivateCheckbox;
    /**
     * Set by onUpdateData from the session cache; Save reads and writes it, so it stays null until
     * a session-changed update has run.
     */
    private TwitList list;

    public static void show(FragmentManager fragmentManager, long listId) {
        Bundle args = new Bundle();
        args.putLong(ARG_LIST_ID, listId);
        ListEditDialogFragment fragment = new ListEditDialogFragment();
        fragment.setArguments(args);
        // Shown under the tag "listEdit" in the given manager.
        fragment.show(fragmentManager, "listEdit");
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View result = inflater.inflate(R.layout.tablet_list_edit, container, false);

        Toolbar toolbar = (Toolbar) result.findViewById(R.id.header_toolbar);
        toolbar.inflateMenu(R.menu.edit_list_fragment);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                switch (menuItem.getItemId()) {
                    case R.id.menu_save:
                        // The edits go straight into the list object obtained in onUpdateData
                        // rather than into a fresh copy.
                        list.name = nameEditText.getText().toString();
                        list.description = descriptionEditText.getText().toString();
                        TwitListHelper.setMode(list, isPrivateCheckbox.isChecked());
                        // checkFields returns -1 when the list is acceptable, otherwise a string
                        // resource id that is shown as a toast; the break leaves the dialog open
                        // for correction.
                        int checkRes = TwitListHelper.checkFields(list);
                        if (checkRes != -1) {
                            Toast.makeText(getActivity().getApplicationContext(), checkRes, Toast.LENGTH_SHORT).show();
                            break;
                        }
                        final ProgressDialog progressDialog = ProgressDialog.show(getActivity(), null,
                                getString(R.string.title_processing_long));
                        Sessions.getCurrent().updateList(list, new OnReadyListener<TwitList>() {
                            @Override
                            public void onReady(TwitList result, TwitException error) {
                                // The dialog may have been removed before the request returns, so
                                // the UI work only happens while it is still added.
                                if (isAdded()) {
                                    progressDialog.dismiss();
                                    if (result != null) {
                                        Toast.makeText(getActivity().getApplicationContext(), R.string.list_updated,
                                                Toast.LENGTH_SHORT).show();
                                        // The host learns of the change only if it implements
                                        // OnResultListener; other hosts get the toast alone.
                                        if (getActivity() instanceof OnResultListener) {
                                            ((OnResultListener) getActivity()).onResult(
                                                    "list_actions_helper_list_changed", true);
                                        }
                                        dismiss();
                                    }
                                    // An error shows an alert and keeps the dialog open with the
                                    // user's edits.
                                    if (error != null) {
                                        AlertDialogFragment.showError(getActivity(), error);
                                    }
                                }
                            }
                        });

                        break;
                }
                return true;
            }
        });

        nameEditText = (EditText) result.findViewById(R.id.list_name);
        descriptionEditText = (EditText)result.findViewById(R.id.list_description);
        isPrivateCheckbox = (CheckBox)result.findViewById(R.id.list_is_private);
        return result;
    }

    @Override
    public void onUpdateData(boolean sessionChanged) {
        // Only a session change with a current session reloads the form, so ordinary updates do
        // not overwrite text the user is typing.
        if (sessionChanged && Sessions.hasCurrent()) {
            list = Sessions.getCurrent().getListFromCache(
                    getArguments().getLong(ARG_LIST_ID));
            nameEditText.setText(list.name);
            // A null description is shown as an empty field.
            descriptionEditText.setText(list.description != null ? list.description : "");
            isPrivateCheckbox.setChecked(TwitListHelper.isPrivate(list));
        }
    }
}
