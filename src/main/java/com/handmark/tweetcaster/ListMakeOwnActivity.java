/*
 * Builds a new list from the members of an existing cached list in two steps: first the name,
 * description and public or private mode are edited, then the members are shown and every user the
 * adapter marks is left out. The list id arrives as an intent extra. When the session changes,
 * onResume looks the list up in the session cache, moves the change listener onto its members data
 * list and resets the screen to the first step. The change listener refreshes the adapter and menu
 * and keeps calling loadNext until every page is in. Finish sends the name, mode and remaining
 * user ids to createListWithMembers.
 */
package com.handmark.tweetcaster;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.tweetcaster.datalists.DataList;
import com.handmark.tweetcaster.datalists.OnChangeListener;
import com.handmark.tweetcaster.listeners.UsersListViewItemClickListener;
import com.handmark.tweetcaster.sessions.OnReadyListener;
import com.handmark.tweetcaster.sessions.Sessions;
import com.handmark.tweetcaster.sessions.UsersDataList;
import com.handmark.tweetcaster.twitapi.TwitException;
import com.handmark.tweetcaster.twitapi.TwitList;
import com.handmark.tweetcaster.utils.TwitListHelper;
import com.handmark.tweetcaster.utils.ViewHelper;

import java.util.ArrayList;

public class ListMakeOwnActivity extends SessionedActivity {
    /**
     * Extra key for the source list id; getOpenIntent writes it and onResume reads it with 0 as
     * the fallback when it is missing.
     */
    private static final String EXTRA_LIST_ID = "com.handmark.tweetcaster.list_id";
    private ListView usersListView;
    private UsersAdapter usersAdapter;
    /**
     * Members of the source list, or null when there is no session or the list is not in the
     * cache; most readers check for null, and Finish is only enabled when it is set.
     */
    private UsersDataList usersDataList;
    private Toolbar toolbar;

    private View listEditContainer;
    private EditText listNameEditText;
    private EditText listDescriptionEditText;
    private TextView listModeView;
    private View progress;

    public static Intent getOpenIntent(Context context, long listId) {
        return new Intent(context, ListMakeOwnActivity.class).putExtra(EXTRA_LIST_ID, listId);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_make_own_activity);

        toolbar = (Toolbar) findViewById(R.id.header_toolbar);
        toolbar.inflateMenu(R.menu.list_make_own_activity);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch(item.getItemId()) {
                    case R.id.menu_finish:
                        // The dialog is shown before the request and dismissed in the callback;
                        // the ProgressDialogUpdater passed below receives the same dialog.
                        final ProgressDialog progressDialog = ProgressDialog.show(ListMakeOwnActivity.this, null, getString(R.string.title_processing_long));

                        TwitList createdList = new TwitList();
                        createdList.name = listNameEditText.getText().toString();
                        createdList.description = listDescriptionEditText.getText().toString();
                        // The mode view's tag holds a Boolean, true after picking private and
                        // false for public, and that value sets the new list's mode.
                        TwitListHelper.setMode(createdList, (Boolean) listModeView.getTag());
                        // Marked users are left out of the new list
                        ArrayList<Long> usersIds = new ArrayList<Long>(usersDataList.getUsersIds());
                        for (long markedId : usersAdapter.getMarkedUsersIds())
                            usersIds.remove(Long.valueOf(markedId));

                        Sessions.getCurrent().createListWithMembers(createdList, usersIds, new ProgressDialogUpdater(progressDialog), new OnReadyListener<TwitList>() {
                            @Override
                            public void onReady(TwitList result, TwitException error) {
                                // The result is dropped when the activity is already finishing.
                                if (!isFinishing()) {
                                    progressDialog.dismiss();

                                    // The two checks are independent: a result shows a toast and
                                    // closes the screen, and an error opens an error dialog.
                                    if (result != null) {
                                        Toast.makeText(getApplicationContext(), R.string.title_list_created, Toast.LENGTH_SHORT).show();
                                        finish();
                                    }

                                    if (error != null)
                                        AlertDialogFragment.showError(ListMakeOwnActivity.this, error);
                                }
                            }
                        });

                        break;
                    // In this adapter a mark means the user is left out, so selecting all clears
                    // every mark and unselecting all marks everyone.
                    case R.id.menu_select_all:
                        usersAdapter.unmarkAll();
                        break;
                    case R.id.menu_unselect_all:
                        usersAdapter.markAll();
                        break;
                    case R.id.menu_next:
                        TwitList checkedList = new TwitList();
                        checkedList.name = listNameEditText.getText().toString();
                        checkedList.description = listDescriptionEditText.getText().toString();
                        TwitListHelper.setMode(checkedList, (Boolean) listModeView.getTag());

                        // checkFields returns -1 when the fields are acceptable; any other value
                        // is shown as a toast string resource and the screen stays on the first
                        // step.
                        int checkRes = TwitListHelper.checkFields(checkedList);
                        if (checkRes == -1) {
                            // Hides the keyboard before switching from the edit form to the users
                            // list.
                            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(listNameEditText.getWindowToken(), 0);

                            toolbar.getMenu().findItem(R.id.menu_next).setVisible(false);
                            toolbar.getMenu().findItem(R.id.menu_finish).setVisible(true);
                            ViewHelper.setVisibleOrGone(listEditContainer, false);
                            ViewHelper.setVisibleOrGone(usersListView, true);

                            // Calling the listener directly fills the adapter with data already
                            // loaded, sets the menu items and asks for the next page when more are
                            // pending.
                            usersChangeListener.onChange(false);
                        } else
                            Toast.makeText(getApplicationContext(), checkRes, Toast.LENGTH_SHORT).show();
                        break;
                }
                return true;
            }
        });

        listEditContainer = findViewById(R.id.list_edit_container);
        listNameEditText = (EditText) findViewById(R.id.list_name_edit);
        listDescriptionEditText = (EditText) findViewById(R.id.list_description_edit);

        listModeView = (TextView) findViewById(R.id.list_mode);
        listModeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupMenu pMenu = new PopupMenu(ListMakeOwnActivity.this, v);
                pMenu.inflate(R.menu.list_modes);
                pMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        switch(menuItem.getItemId()) {
                            // Only the mode view's text and tag change here; Next and Finish read
                            // the tag later when they build the list.
                            case R.id.menu_list_mode_private:
                                listModeView.setText(R.string.label_private);
                                listModeView.setTag(true);
                                break;
                            case R.id.menu_list_mode_public:
                                listModeView.setText(R.string.label_public);
                                listModeView.setTag(false);
                                break;
                        }
                        return true;
                    }
                });
                pMenu.show();
            }
        });

        // In this adapter mode a mark means excluded, which is why Finish removes the marked ids
        // and the select items call the opposite methods.
        usersAdapter = new UsersAdapter(this, UsersAdapter.PHONE_CHECKABLE_MARK_UNCHECKED);
        usersListView = (ListView) findViewById(R.id.list);
        usersListView.setOnItemClickListener(new UsersListViewItemClickListener());
        usersListView.setAdapter(usersAdapter);

        progress = findViewById(R.id.progress);
    }

    @Override
    protected void onResume(boolean sessionChanged) {
        super.onResume(sessionChanged);
        // A new session means a new cache, so the old listener is dropped, the list and its
        // members are looked up again, and the form is reset: Next shown, Finish and the select
        // items hidden, name and description copied from the cached list, mode public and no
        // marks.
        if (sessionChanged) {
            if (usersDataList != null)
                usersDataList.removeOnChangeListener(usersChangeListener);
            // With no session or no cached list, both the list and its members stay null and the
            // form starts empty.
            final TwitList cachedList = Sessions.hasCurrent() ? Sessions.getCurrent().getListFromCache(getIntent().getLongExtra(EXTRA_LIST_ID, 0)) : null;
            usersDataList = cachedList != null ? Sessions.getCurrent().getListMembersDataList(cachedList) : null;
            if (usersDataList != null)
                usersDataList.addOnChangeListener(usersChangeListener);

            toolbar.getMenu().findItem(R.id.menu_next).setVisible(true);
            toolbar.getMenu().findItem(R.id.menu_finish).setVisible(false);
            toolbar.getMenu().findItem(R.id.menu_select_all).setVisible(false);
            toolbar.getMenu().findItem(R.id.menu_unselect_all).setVisible(false);
            ViewHelper.setVisibleOrGone(listEditContainer, true);
            listNameEditText.setText(cachedList != null ? cachedList.name : "");
            listDescriptionEditText.setText(cachedList != null ? cachedList.description : "");
            listModeView.setText(R.string.label_public);
            listModeView.setTag(false);
            usersAdapter.unmarkAll();
            ViewHelper.setVisibleOrGone(usersListView, false);
            ViewHelper.setVisibleOrGone(progress, false);
        }

        // On the second step the list is refreshed on every resume, because changes that arrive
        // while the activity is not resumed skip the UI part of the listener.
        if (ViewHelper.isVisible(usersListView))
            usersChangeListener.onChange(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Unregisters the listener so the data list stops calling into this activity once it is
        // destroyed.
        if (usersDataList != null)
            usersDataList.removeOnChangeListener(usersChangeListener);
    }

    /**
     * State LOADING_IN_PROGRESS shows the progress view. State NO_DATA_TO_LOADING enables Finish and the select menu items. State
     * HAS_DATA_TO_LOADING asks for the next page.
     */
    private final OnChangeListener usersChangeListener = new OnChangeListener() {
        @Override
        public void onChange(boolean isAfterStreaming) {
            // The adapter and menu are only touched while the activity is resumed.
            if (isResumedd()) {
                usersAdapter.setData(usersDataList != null ? usersDataList.fetch() : null);
                ViewHelper.setVisibleOrGone(progress, usersDataList != null && usersDataList.getLoadNextState() == DataList.LOADING_IN_PROGRESS);
                // Finish needs every page loaded and at least one unmarked user: with 10 users
                // loaded and 10 marked, 10 < 10 is false and Finish stays disabled; unmarking one
                // user enables it.
                toolbar.getMenu().findItem(R.id.menu_finish).setEnabled(usersDataList != null && usersDataList.getLoadNextState() == DataList.NO_DATA_TO_LOADING && usersAdapter.getMarkedUsersIds().size() < usersDataList.getUsersCount());
                // Select all and unselect all appear only once every page has loaded, so they act
                // on the complete member list.
                toolbar.getMenu().findItem(R.id.menu_select_all).setVisible(usersDataList != null && usersDataList.getLoadNextState() == DataList.NO_DATA_TO_LOADING);
                toolbar.getMenu().findItem(R.id.menu_unselect_all).setVisible(usersDataList != null && usersDataList.getLoadNextState() == DataList.NO_DATA_TO_LOADING);
            }
            // This runs even when not resumed, so paging continues; each loaded page fires
            // onChange again until the state leaves HAS_DATA_TO_LOADING.
            if (usersDataList != null && usersDataList.getLoadNextState() == DataList.HAS_DATA_TO_LOADING)
                usersDataList.loadNext();
        }
    };
}
