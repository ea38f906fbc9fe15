/*
 * Searches users by name and acts on a picked user according to a mode read from the intent: open
 * that user's lists, mark several users to add to a list, return a screen name to the caller, open
 * a profile, or open a user-and-followers screen. Submitting the text field swaps in the current
 * session's user-search data list and listens to it, and changeListener copies its items into the
 * adapter. In SELECT_USERS mode the toolbar save item adds the marked users to the list id passed
 * in the intent while a progress dialog is shown.
 */
package com.handmark.tweetcaster;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.tweetcaster.datalists.DataList;
import com.handmark.tweetcaster.datalists.DataListItem;
import com.handmark.tweetcaster.datalists.OnChangeListener;
import com.handmark.tweetcaster.listeners.BaseDataListItemsClickListener;
import com.handmark.tweetcaster.listeners.HomeOnClickListener;
import com.handmark.tweetcaster.sessions.OnReadyListener;
import com.handmark.tweetcaster.sessions.Sessions;
import com.handmark.tweetcaster.twitapi.TwitException;
import com.handmark.tweetcaster.twitapi.TwitList;
import com.handmark.tweetcaster.twitapi.TwitUser;
import com.handmark.tweetcaster.utils.ViewHelper;

public class SearchUsersActivity extends SessionWithAdActivity {
    /**
     * Intent extras read in onCreate; a missing mode falls back to SEARCH_LISTS and a missing list
     * id to 0.
     */
    private static final String EXTRA_MODE = "com.handmark.tweetcaster.mode";
    private static final String EXTRA_LIST_ID = "com.handmark.tweetcaster.list_id";

    /**
     * Result extra key holding the chosen screen name, set only in FIND_USER mode.
     */
    public static final String RESULT_USER_NAME = "com.handmark.tweetcaster.screen_name";

    public static final int SEARCH_LISTS = 100;
    public static final int SELECT_USERS = 200;
    public static final int FOLLOW_USERS = 300;
    public static final int FIND_USER = 400;
    public static final int FIND_USERS_AND_FOLLOWERS = 500;

    private TextView tipView;
    private int mode;
    private Toolbar toolbar;

    private UsersAdapter adapter;

    private DataList dataList;

    /**
     * Opens with list id 0, which is only read when the save item is used in SELECT_USERS mode.
     */
    public static Intent getOpenIntent(Context context, int mode) {
        return getOpenIntent(context, mode, 0);
    }

    public static Intent getOpenIntent(Context context, int mode, long listId) {
        return new Intent(context, SearchUsersActivity.class)
                .putExtra(EXTRA_MODE, mode)
                .putExtra(EXTRA_LIST_ID, listId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_users_activity);
        mode = getIntent().getIntExtra(EXTRA_MODE, SEARCH_LISTS);

        toolbar = (Toolbar) findViewById(R.id.header_toolbar);
        toolbar.setNavigationOnClickListener(new HomeOnClickListener());
        toolbar.inflateMenu(R.menu.search_users_activity);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.menu_save:
                        // The list id is read from the intent at click time, and the marked ids
                        // are taken from the adapter when the call starts.
                        final long listId = getIntent().getLongExtra(EXTRA_LIST_ID, 0);

                        final ProgressDialog progressDialog = ProgressDialog.show(SearchUsersActivity.this, null,
                                getString(R.string.title_processing_long));

                        Sessions.getCurrent().addUsersToList(listId,
                                adapter.getMarkedUsersIds(),
                                new ProgressDialogUpdater(progressDialog),
                                new OnReadyListener<TwitList>() {
                                    @Override
                                    public void onReady(TwitList result, TwitException error) {
                                        // Once the activity is finishing, the result is dropped,
                                        // so no dialog is dismissed or shown on a closing screen.
                                        if (!isFinishing()) {
                                            progressDialog.dismiss();
                                            // Result and error are checked separately, so each one
                                            // non-null shows its own dialog. The count is the
                                            // number of marked users, read again at this point.
                                            if (result != null) {
                                                AddUsersToListDialogFragment.show(SearchUsersActivity.this,
                                                        AddUsersToListDialogFragment.AFTER_USERS_ADDED,
                                                        listId,
                                                        adapter.getMarkedUsersIds().size());
                                            }
                                            if (error != null) {
                                                AlertDialogFragment.showError(SearchUsersActivity.this, error);
                                            }
                                        }
                                    }
                                });
                        break;
                }
                return true;
            }
        });
        // The save item exists only in SELECT_USERS mode, and its enabled state then follows the
        // marked count through the listener set below.
        toolbar.getMenu().findItem(R.id.menu_save).setVisible(mode == SELECT_USERS);

        EditText editText = (EditText) findViewById(R.id.search_text);
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Any editor action starts a search while the field has text, whatever the action
                // id or key event. With empty text it returns false and the system's default
                // handling applies.
                if (v.getText().length() > 0) {
                    handled = true;
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                    ViewHelper.setVisibleOrGone(tipView, false);

                    // The old list is detached before the swap, so results of an earlier query
                    // cannot overwrite the new ones.
                    if (dataList != null) {
                        dataList.removeOnChangeListener(changeListener);
                    }
                    // With no current session dataList becomes null, and the onChange call below
                    // then clears the adapter.
                    dataList = Sessions.hasCurrent() ? Sessions.getCurrent().getUsersSearchDataList(v.getText().toString()) : null;
                    if (dataList != null) {
                        dataList.addOnChangeListener(changeListener);
                    }
                    // Fills the adapter at once with whatever the new list already holds, instead
                    // of waiting for its first change notification.
                    changeListener.onChange(false);
                }
                return handled;
            }
        });

        tipView = (TextView) findViewById(R.id.search_tip);

        // The default branch covers FOLLOW_USERS, FIND_USER and FIND_USERS_AND_FOLLOWERS: the tip
        // is hidden and the quick-follow adapter is used. SELECT_USERS is the only mode with the
        // checkable adapter.
        switch (mode) {
            case SEARCH_LISTS:
                editText.setHint(R.string.search_lists_by_user);
                tipView.setText(R.string.lists_search_tip);
                adapter = new UsersAdapter(this, UsersAdapter.PHONE_QUICK_FOLLOW);
                break;

            case SELECT_USERS:
                editText.setHint(R.string.search_for_users);
                tipView.setText(R.string.users_search_tip);
                adapter = new UsersAdapter(this, UsersAdapter.PHONE_CHECKABLE_MARK_CHECKED);
                break;

            default:
                editText.setHint(R.string.search_hint);
                ViewHelper.setVisibleOrGone(tipView, false);
                adapter = new UsersAdapter(this, UsersAdapter.PHONE_QUICK_FOLLOW);
                break;
        }

        adapter.setOnMarkedElementsChangedListener(new MarkedElementsHelper.OnMarkedElementsChangedListener() {
            @Override
            public void onMarkedElementsChanged(int newCount) {
                // Save is enabled only while at least one user is marked, so an empty list is
                // never submitted from the menu.
                toolbar.getMenu().findItem(R.id.menu_save).setEnabled(newCount > 0);
            }
        });

        ListView listView = (ListView) findViewById(R.id.list);
        listView.setOnItemClickListener(new BaseDataListItemsClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // User rows act according to the mode, and every other row goes to the base
                // listener. SELECT_USERS and FOLLOW_USERS both open the user's profile.
                final DataListItem item = adapter.getItem(position);
                if (item instanceof DataListItem.User) {
                    TwitUser user = ((DataListItem.User) item).user;

                    switch (mode) {
                        case SEARCH_LISTS:
                            startActivity(SubscribeToUserListsActivity.getOpenIntent(SearchUsersActivity.this, user.screen_name));
                            break;

                        case FIND_USER:
                            // Returns the screen name to the caller under RESULT_USER_NAME and
                            // closes the screen.
                            setResult(RESULT_OK, new Intent().putExtra(RESULT_USER_NAME, user.screen_name));
                            finish();
                            break;

                        case SELECT_USERS:
                        case FOLLOW_USERS:
                            startActivity(ProfileActivity.getOpenIntent(SearchUsersActivity.this, user.screen_name));
                            break;

                        case FIND_USERS_AND_FOLLOWERS:
                            startActivity(UserAndFollowersActivity.getOpenIntent(SearchUsersActivity.this, user));
                            break;
                    }

                } else {
                    super.onItemClick(parent, view, position, id);
                }
            }
        });
        listView.setAdapter(adapter);

        // The go-to-timeline buttons are shown only in FIND_USERS_AND_FOLLOWERS mode.
        ViewHelper.setVisibleOrGone(findViewById(R.id.buttons_timeline), mode == FIND_USERS_AND_FOLLOWERS);
        findViewById(R.id.go_to_timeline).setOnClickListener(new HomeOnClickListener());
    }

    private final OnChangeListener changeListener = new OnChangeListener() {
        @Override
        public void onChange(boolean isAfterStreaming) {
            // Changes that arrive while isResumedd() is false are not applied to the adapter.
            if (isResumedd()) {
                adapter.setData(dataList != null ? dataList.fetch() : null);
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Detaches the listener so the data list no longer calls into this destroyed activity.
        if (dataList != null) {
            dataList.removeOnChangeListener(changeListener);
        }
    }
}
