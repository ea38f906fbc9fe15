/*
 * Edits an existing cached list or creates a new one, optionally with one user added as its first
 * member. The intent factories set either a list id or a new-list flag with an added user id.
 * onCreate reads these extras, titles the toolbar and picks which menu items are visible.
 * onResume, when popped is true and a session exists, builds or loads the list and fills the form.
 * Save or Next copies the form into the list, validates it and sends a create or update request
 * through the current session, whose callback finishes the flow.
 */
package com.handmark.tweetcaster;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.handmark.tweetcaster.sessions.OnReadyListener;
import com.handmark.tweetcaster.sessions.Sessions;
import com.handmark.tweetcaster.twitapi.TwitException;
import com.handmark.tweetcaster.twitapi.TwitList;
import com.handmark.tweetcaster.utils.TwitListHelper;

import java.util.ArrayList;

public class ListEditActivity extends SessionedActivity {

    private static final String EXTRA_LIST_ID = "com.handmark.tweetcaster.list_id";
    private static final String EXTRA_IS_NEW_LIST = "com.handmark.tweetcaster.is_new_list";
    private static final String EXTRA_ADDED_USER_ID = "com.handmark.tweetcaster.added_user_id";

    /**
     * Set once in onCreate from the intent; it decides the title, the visible menu items, the form
     * defaults and whether saving creates or updates.
     */
    private boolean isNewList;
    private TwitList list;
    /**
     * 0 means there is no user to add; the single-argument getCreateNewIntent passes 0 for this
     * case.
     */
    private long userIdForAdd;

    private EditText nameEditText;
    private EditText descriptionEditText;
    private CheckBox isPrivateCheckBox;

    public static Intent getOpenIntent(Context context, long listId) {
        return new Intent(context, ListEditActivity.class).putExtra(EXTRA_LIST_ID, listId);
    }

    public static Intent getCreateNewIntent(Context context) {
        return getCreateNewIntent(context, 0L);
    }

    public static Intent getCreateNewIntent(Context context, long addedUserId) {
        return new Intent(context, ListEditActivity.class).putExtra(EXTRA_IS_NEW_LIST, true)
                .putExtra(EXTRA_ADDED_USER_ID, addedUserId);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        isNewList = getIntent().getBooleanExtra(EXTRA_IS_NEW_LIST, false);
        userIdForAdd = getIntent().getLongExtra(EXTRA_ADDED_USER_ID, 0L);

        setContentView(R.layout.list_edit_activity);
        Toolbar toolbar = (Toolbar)findViewById(R.id.header_toolbar);
        toolbar.setTitle(isNewList ? R.string.title_new_list : R.string.title_edit_list);
        toolbar.inflateMenu(R.menu.list_edit_activity);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    // Save for an existing list and Next for a new one share one path; the
                    // visibility set below shows only one of them at a time.
                    case R.id.menu_save:
                    case R.id.menu_next:
                        // The form is written into the list object before validation, so that
                        // object keeps the edited values even when the check fails.
                        list.name = nameEditText.getText().toString();
                        list.description = descriptionEditText.getText().toString();
                        TwitListHelper.setMode(list, isPrivateCheckBox.isChecked());
                        // checkFields returns -1 when the list is acceptable; otherwise it returns
                        // a string resource id that is shown as a toast.
                        int checkMessageRes = TwitListHelper.checkFields(list);
                        if (checkMessageRes == -1) {
                            // The dialog stays up until the request callback dismisses it.
                            final ProgressDialog progressDialog = ProgressDialog.show(ListEditActivity.this, null, getString(R.string.title_processing_long));
                            OnReadyListener<TwitList> readyListener = new OnReadyListener<TwitList>() {
                                @Override
                                public void onReady(TwitList result, TwitException error) {
                                    // All UI work is skipped when the activity is already
                                    // finishing, since the dialog and fragments would belong to a
                                    // closing window.
                                    if (!isFinishing()) {
                                        progressDialog.dismiss();
                                        if (result != null) {
                                            // RESULT_OK is set before either branch, so the caller
                                            // sees success even if it leaves during the
                                            // add-members step.
                                            setResult(RESULT_OK);
                                            // A new list goes on to adding members instead of
                                            // finishing. With a preset user the arguments are
                                            // AFTER_CREATED_AND_USERS_ADDED and 1, otherwise AFTER_CREATED and 0.
                                            if (isNewList) {
                                                AddUsersToListDialogFragment.show(ListEditActivity.this,
                                                        userIdForAdd != 0L ? AddUsersToListDialogFragment.AFTER_CREATED_AND_USERS_ADDED : AddUsersToListDialogFragment.AFTER_CREATED,
                                                        result.id,
                                                        userIdForAdd != 0L ? 1 : 0);
                                            } else {
                                                Toast.makeText(getApplicationContext(), R.string.list_updated, Toast.LENGTH_SHORT).show();
                                                finish();
                                            }
                                        }
                                        // Checked separately from result, so any reported error is
                                        // shown.
                                        if (error != null) AlertDialogFragment.showError(ListEditActivity.this, error);
                                    }
                                }
                            };
                            if (isNewList) {
                                if (userIdForAdd != 0L) {
                                    // The single preset user is sent as a one-element id list, so
                                    // the list and its first member are created in one call.
                                    ArrayList<Long> userIds = new ArrayList<>(1);
                                    userIds.add(userIdForAdd);
                                    Sessions.getCurrent().createListWithMembers(list, userIds, null, readyListener);
                                } else {
                                    Sessions.getCurrent().createList(list, readyListener);
                                }
                            } else {
                                Sessions.getCurrent().updateList(list, readyListener);
                            }
                        } else {
                            Toast.makeText(getApplicationContext(), checkMessageRes, Toast.LENGTH_SHORT).show();
                        }
                        break;
                    // Opens the members of the edited list; this item is visible only for existing
                    // lists, so list.id refers to a loaded list.
                    case R.id.menu_add_members:
                        startActivity(ListUsersActivity.getOpenIntent(ListEditActivity.this,
                                list.id,
                                ListUsersActivity.MEMBERS));
                        break;
                }
                return true;
            }
        });
        // A new list shows only Next, while an existing list shows Save and Add members.
        toolbar.getMenu().findItem(R.id.menu_save).setVisible(!isNewList);
        toolbar.getMenu().findItem(R.id.menu_next).setVisible(isNewList);
        toolbar.getMenu().findItem(R.id.menu_add_members).setVisible(!isNewList);

        nameEditText = (EditText)findViewById(R.id.list_name);
        descriptionEditText = (EditText)findViewById(R.id.list_description);
        isPrivateCheckBox = (CheckBox)findViewById(R.id.list_is_private);
    }

    @Override
    protected void onResume(boolean popped) {
        super.onResume(popped);
        if (popped && Sessions.hasCurrent()) {
            // A new list starts as an empty TwitList with a blank form. An existing list is
            // reloaded from the session cache by id, with 0 as the fallback, so each such resume
            // replaces the form with the cached values.
            list = isNewList
                    ? new TwitList()
                    : Sessions.getCurrent().getListFromCache(getIntent().getLongExtra(EXTRA_LIST_ID, 0L));
            nameEditText.setText(isNewList ? "" : list.name);
            descriptionEditText.setText(isNewList ? "" : list.description);
            // The private box starts unchecked for new lists.
            isPrivateCheckBox.setChecked(!isNewList && TwitListHelper.isPrivate(list));
        }
    }
}
