/*
 * Runs a tablet wizard that either creates a new list, with or without members, or subscribes to a
 * list found through a user search. Every step is a fragment in one container, and only one step
 * is shown at a time. onCreate adds any missing step by tag and hides every step. After that,
 * showFragment is the only place that changes the visible step and currentFragment, and it
 * refreshes the toolbar each time. The next, prev and finish toolbar items and Back route by
 * comparing currentFragment against the step fields, and child fragments report edits through
 * onResult so the enabled state of the items stays current. Finish picks one of three remote
 * calls, and the activity closes only when that call's callback brings back data.
 */
package com.handmark.tweetcaster.tabletui;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.handmark.tweetcaster.AlertDialogFragment;
import com.handmark.tweetcaster.OnResultListener;
import com.handmark.tweetcaster.ProgressDialogUpdater;
import com.handmark.tweetcaster.R;
import com.handmark.tweetcaster.SessionedActivity;
import com.handmark.tweetcaster.sessions.OnReadyListener;
import com.handmark.tweetcaster.sessions.Sessions;
import com.handmark.tweetcaster.twitapi.TwitException;
import com.handmark.tweetcaster.twitapi.TwitList;
import com.handmark.tweetcaster.utils.TwitListHelper;

import java.util.ArrayList;

public class ListAddNewActivity extends SessionedActivity implements OnResultListener {
    private ListEditPropertiesFragment listEditPropertiesFragment;
    private ListSelectSourceFragment listSelectSourceFragment;

    private UsersSelectFragment selectFollowersFragment;
    private UsersSelectFragment selectFollowingFragment;
    private UsersSearchForSelectFragment selectSearchFragment;
    private UsersSelectSourceFragment usersSelectSourceFragment;
    private SearchUserForSelectFragment searchUsersFragment;

    private ListSelectFragment listSelectFragment;

    /**
     * Identity of the visible step, compared with == against the step fields. It is null until the
     * first showFragment, and in that state the Next, Finish and Back routing match no branch and
     * do nothing.
     */
    private Fragment currentFragment;
    /**
     * Holds the list from the most recent createListWithMembers attempt for the life of the
     * activity, so that the next attempt can copy its id.
     */
    private TwitList listWithMembers;

    /**
     * Captured once after inflation. updateMenu dereferences it, so updateMenu must not run before
     * this is assigned.
     */
    private Menu toolbarMenu;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tablet_list_add_new_activity);

        Toolbar toolbar = (Toolbar) findViewById(R.id.header_toolbar);
        toolbar.inflateMenu(R.menu.tablet_list_add_new_activity);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.menu_next:
                        // Leaving the first step depends on the chosen source. Any value other
                        // than SOURCE_NEW or SOURCE_SEARCH leaves the step unchanged.
                        if (currentFragment == listSelectSourceFragment)
                            switch (listSelectSourceFragment.getSelectedSource()) {
                                case ListSelectSourceFragment.SOURCE_NEW: // create new list
                                    showFragment(listEditPropertiesFragment);
                                    break;
                                case ListSelectSourceFragment.SOURCE_SEARCH: // subscribe to a user's list
                                    showFragment(searchUsersFragment);
                                    break;
                            }
                        else if (currentFragment == listEditPropertiesFragment)
                            showFragment(usersSelectSourceFragment);
                        else if (currentFragment == usersSelectSourceFragment)
                            switch (usersSelectSourceFragment.getSource()) {
                                case UsersSelectSourceFragment.SEARCH: // search
                                    showFragment(selectSearchFragment);
                                    break;
                                case UsersSelectSourceFragment.FOLLOWERS: // my followers
                                    showFragment(selectFollowersFragment);
                                    break;
                                case UsersSelectSourceFragment.FOLLOWING: // my following
                                    showFragment(selectFollowingFragment);
                                    break;
                            }
                        else if (currentFragment == searchUsersFragment)
                            showFragment(listSelectFragment);
                        break;
                    case R.id.menu_prev:
                        showPreviousFragment();
                        break;
                    case R.id.menu_finish:
                        // Finish on the properties step creates the list with no members, skipping
                        // the user-picking steps.
                        if (currentFragment == listEditPropertiesFragment) {
                            TwitList list = listEditPropertiesFragment.getList();
                            // checkFields returns -1 when the list is acceptable. Otherwise it
                            // returns a string resource id, which is shown as a toast in the else
                            // branch.
                            int msgRes = TwitListHelper.checkFields(list);
                            if (msgRes == -1) {
                                // The dialog stays up until the callback dismisses it. If the
                                // activity is already finishing, the callback does not dismiss it.
                                final ProgressDialog progressDialog = ProgressDialog.show(ListAddNewActivity.this, null, getString(R.string.title_processing_long));
                                Sessions.getCurrent().createList(list, new OnReadyListener<TwitList>() {
                                    @Override
                                    public void onReady(TwitList data, TwitException error) {
                                        // The callback can arrive after the activity has started
                                        // finishing, and in that case it touches nothing.
                                        if (!isFinishing()) {
                                            progressDialog.dismiss();

                                            // data and error are tested separately rather than as
                                            // if/else. If both are non-null, the activity shows
                                            // the toast, finishes and also shows the error.
                                            if (data != null) {
                                                Toast.makeText(getApplicationContext(), R.string.title_list_created, Toast.LENGTH_SHORT).show();
                                                finish();
                                            }

                                            if (error != null) {
                                                AlertDialogFragment.showError(ListAddNewActivity.this, error);
                                            }
                                        }
                                    }
                                });
                            } else {
                                Toast.makeText(getApplicationContext(), msgRes, Toast.LENGTH_SHORT).show();
                            }
                        } else if (currentFragment == selectFollowersFragment || currentFragment == selectFollowingFragment || currentFragment == selectSearchFragment) {
                            // Even though a user picker is on screen, the list's name and other
                            // properties are still read from the edit step.
                            TwitList list = listEditPropertiesFragment.getList();
                            int msgRes = TwitListHelper.checkFields(list);
                            if (msgRes == -1) {
                                // A list created by an earlier try whose member adds failed is reused.
                                if (listWithMembers != null) list.id = listWithMembers.id;
                                // Stored before the call, so a failed attempt still leaves its
                                // list here for the next Finish.
                                listWithMembers = list;
                                final ProgressDialog progressDialog = ProgressDialog.show(ListAddNewActivity.this, null, getString(R.string.title_processing_long));
                                // The member ids come from whichever picker matches the chosen
                                // users source, not from currentFragment.
                                Sessions.getCurrent().createListWithMembers(list, getSelectedUsersIds(), new ProgressDialogUpdater(progressDialog), new OnReadyListener<TwitList>() {
                                    @Override
                                    public void onReady(TwitList data, TwitException error) {
                                        if (!isFinishing()) {
                                            progressDialog.dismiss();

                                            if (data != null) {
                                                Toast.makeText(getApplicationContext(), R.string.title_list_created, Toast.LENGTH_SHORT).show();
                                                finish();
                                            }

                                            if (error != null) {
                                                AlertDialogFragment.showError(ListAddNewActivity.this, error);
                                            }
                                        }
                                    }
                                });
                            } else {
                                Toast.makeText(getApplicationContext(), msgRes, Toast.LENGTH_SHORT).show();
                            }
                        } else if (currentFragment == listSelectFragment) {
                            // Subscribes to the list chosen in the last step of the search path.
                            // getSelectedList is assumed non-null, which updateMenu enforces by
                            // enabling Finish on this step only when a list is selected.
                            final ProgressDialog progressDialog = ProgressDialog.show(ListAddNewActivity.this, null, getString(R.string.title_processing_long));
                            Sessions.getCurrent().subscribeToList(listSelectFragment.getSelectedList().id, new OnReadyListener<TwitList>() {
                                @Override
                                public void onReady(TwitList data, TwitException error) {
                                    if (!isFinishing()) {
                                        progressDialog.dismiss();

                                        // Unlike the two create paths, success closes the activity
                                        // without a toast.
                                        if (data != null)
                                            finish();

                                        if (error != null) {
                                            AlertDialogFragment.showError(ListAddNewActivity.this, error);
                                        }
                                    }
                                }
                            });
                        }
                        break;
                }
                return true;
            }
        });

        toolbarMenu = toolbar.getMenu();

        // One transaction both adds and hides. findFragmentByTag returns fragments the
        // FragmentManager kept across recreation, so those are reused rather than added a second
        // time under the same tag.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        listSelectSourceFragment = (ListSelectSourceFragment) getSupportFragmentManager().findFragmentByTag("listSource");
        if (listSelectSourceFragment == null) {
            listSelectSourceFragment = new ListSelectSourceFragment();
            transaction.add(R.id.content_container, listSelectSourceFragment, "listSource");
        }
        // Every step is hidden, including restored ones, so nothing is visible until showFragment
        // picks one. currentFragment starts null, so no step is treated as shown.
        transaction.hide(listSelectSourceFragment);
        listEditPropertiesFragment = (ListEditPropertiesFragment) getSupportFragmentManager().findFragmentByTag("listEdit");
        if (listEditPropertiesFragment == null) {
            listEditPropertiesFragment = ListEditPropertiesFragment.create();
            transaction.add(R.id.content_container, listEditPropertiesFragment, "listEdit");
        }
        transaction.hide(listEditPropertiesFragment);
        usersSelectSourceFragment = (UsersSelectSourceFragment) getSupportFragmentManager().findFragmentByTag("usersSource");
        if (usersSelectSourceFragment == null) {
            usersSelectSourceFragment = new UsersSelectSourceFragment();
            transaction.add(R.id.content_container, usersSelectSourceFragment, "usersSource");
        }
        transaction.hide(usersSelectSourceFragment);
        selectFollowersFragment = (UsersSelectFragment) getSupportFragmentManager().findFragmentByTag("selectFollowers");
        if (selectFollowersFragment == null) {
            selectFollowersFragment = UsersSelectFragment.create(UsersSelectFragment.SOURCE_FOLLOWERS);
            transaction.add(R.id.content_container, selectFollowersFragment, "selectFollowers");
        }
        transaction.hide(selectFollowersFragment);
        selectFollowingFragment = (UsersSelectFragment) getSupportFragmentManager().findFragmentByTag("selectFollowing");
        if (selectFollowingFragment == null) {
            selectFollowingFragment = UsersSelectFragment.create(UsersSelectFragment.SOURCE_FOLLOWING);
            transaction.add(R.id.content_container, selectFollowingFragment, "selectFollowing");
        }
        transaction.hide(selectFollowingFragment);
        selectSearchFragment = (UsersSearchForSelectFragment) getSupportFragmentManager().findFragmentByTag("selectSearch");
        if (selectSearchFragment == null) {
            selectSearchFragment = new UsersSearchForSelectFragment();
            transaction.add(R.id.content_container, selectSearchFragment, "selectSearch");
        }
        transaction.hide(selectSearchFragment);
        searchUsersFragment = (SearchUserForSelectFragment) getSupportFragmentManager().findFragmentByTag("userSearch");
        if (searchUsersFragment == null) {
            searchUsersFragment = SearchUserForSelectFragment.create(false);
            transaction.add(R.id.content_container, searchUsersFragment, "userSearch");
        }
        transaction.hide(searchUsersFragment);

        // This step is reached only through the search branch, and it receives its user id from
        // onResult.
        listSelectFragment = (ListSelectFragment) getSupportFragmentManager().findFragmentByTag("listSelect");
        if (listSelectFragment == null) {
            listSelectFragment = ListSelectFragment.create();
            transaction.add(R.id.content_container, listSelectFragment, "listSelect");
        }
        transaction.hide(listSelectFragment);

        // The transaction is committed once, after all nine steps are registered and hidden.
        transaction.commit();
    }

    @Override
    protected void onResume(boolean sessionChanged) {
        super.onResume(sessionChanged);

        // A session change restarts the wizard at the first step. Choices already made in later
        // steps are not reset here.
        if (sessionChanged) {
            showFragment(listSelectSourceFragment);
        }
    }

    @Override
    public void onBackPressed() {
        // Back walks one step back through showPreviousFragment and leaves the activity only from
        // the first step.
        if (currentFragment != listSelectSourceFragment)
            showPreviousFragment();
        else
            super.onBackPressed();
    }

    @Override
    public void onResult(String name, boolean cancel, Object... params) {
        // Most events only change whether Next or Finish should be enabled, so they just refresh
        // the menu. Unknown names are ignored.
        switch (name) {
            case "users_source_selected":
            case "list_source_selected":
            case "list_select_selected":
            case "list_edit_properties_name_changed":
                updateMenu();
                break;
            case "search_user_for_select_selected":
                // The user picked in the search step is handed to the list-choosing step that
                // follows it, before the menu is refreshed.
                listSelectFragment.setUserId(searchUsersFragment.getSelectedUser().id);
                updateMenu();
                break;
        }
    }

    private void showFragment(Fragment fragment) {
        // Showing the step that is already visible is a no-op, so no empty transaction is
        // committed and the menu is not refreshed.
        if (currentFragment != fragment) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            // currentFragment is null on the first call, so there is nothing to hide yet.
            if (currentFragment != null)
                transaction.hide(currentFragment);
            transaction.show(fragment);
            transaction.commit();
            currentFragment = fragment;

            updateMenu();
        }
    }

    private void updateMenu() {
        // Prev is hidden only on the first step, which has no predecessor in showPreviousFragment.
        toolbarMenu.findItem(R.id.menu_prev).setVisible(currentFragment != listSelectSourceFragment);

        // Next is visible only on steps that have a forward transition in the menu_next handler.
        // It is hidden and disabled on the pickers and on the list-choosing step, where Finish
        // ends the wizard instead.
        if (currentFragment == listSelectSourceFragment) {
            toolbarMenu.findItem(R.id.menu_next).setVisible(true);
            // Next stays disabled while the chosen source is SOURCE_NONE. The menu_next handler acts only
            // on SOURCE_NEW and SOURCE_SEARCH.
            toolbarMenu.findItem(R.id.menu_next).setEnabled(listSelectSourceFragment.getSelectedSource() != ListSelectSourceFragment.SOURCE_NONE);
        } else if (currentFragment == listEditPropertiesFragment) {
            toolbarMenu.findItem(R.id.menu_next).setVisible(true);
            // An empty name disables Next. For example, a name of "" gives length 0, so the list
            // cannot go on to member picking without a name.
            toolbarMenu.findItem(R.id.menu_next).setEnabled(listEditPropertiesFragment.getList().name.length() > 0);
        } else if (currentFragment == usersSelectSourceFragment) {
            toolbarMenu.findItem(R.id.menu_next).setVisible(true);
            // NONE disables Next; only SEARCH, FOLLOWERS and FOLLOWING lead to a picker.
            toolbarMenu.findItem(R.id.menu_next).setEnabled(usersSelectSourceFragment.getSource() != UsersSelectSourceFragment.NONE);
        } else if (currentFragment == searchUsersFragment) {
            toolbarMenu.findItem(R.id.menu_next).setVisible(true);
            toolbarMenu.findItem(R.id.menu_next).setEnabled(searchUsersFragment.getSelectedUser() != null);
        } else {
            toolbarMenu.findItem(R.id.menu_next).setVisible(false);
            toolbarMenu.findItem(R.id.menu_next).setEnabled(false);
        }

        if (currentFragment == listEditPropertiesFragment) {
            toolbarMenu.findItem(R.id.menu_finish).setVisible(true);
            // Finish uses the same non-empty-name rule as Next, so the empty list can be created
            // directly from this step.
            toolbarMenu.findItem(R.id.menu_finish).setEnabled(listEditPropertiesFragment.getList().name.length() > 0);
        } else if (currentFragment == selectFollowersFragment || currentFragment == selectFollowingFragment || currentFragment == selectSearchFragment) {
            toolbarMenu.findItem(R.id.menu_finish).setVisible(true);
            // Finish on any picker is always enabled, so whatever set of users is checked is sent,
            // including none.
            toolbarMenu.findItem(R.id.menu_finish).setEnabled(true);
        } else if (currentFragment == listSelectFragment) {
            toolbarMenu.findItem(R.id.menu_finish).setVisible(true);
            toolbarMenu.findItem(R.id.menu_finish).setEnabled(listSelectFragment.getSelectedList() != null);
        } else {
            toolbarMenu.findItem(R.id.menu_finish).setVisible(false);
            toolbarMenu.findItem(R.id.menu_finish).setEnabled(false);
        }
    }

    /**
     * Mirrors the forward transitions of the menu_next handler: all three pickers return to the
     * users-source step, and both branches off the first step return to it. The first step has no
     * predecessor, so the call does nothing there.
     */
    private void showPreviousFragment() {
        if (currentFragment == selectFollowersFragment || currentFragment == selectFollowingFragment || currentFragment == selectSearchFragment)
            showFragment(usersSelectSourceFragment);
        else if (currentFragment == usersSelectSourceFragment)
            showFragment(listEditPropertiesFragment);
        else if (currentFragment == listEditPropertiesFragment || currentFragment == searchUsersFragment)
            showFragment(listSelectSourceFragment);
        else if (currentFragment == listSelectFragment)
            showFragment(searchUsersFragment);
    }

    /**
     * Selects the picker by the source chosen in usersSelectSourceFragment, not by the visible
     * step. If the user switched sources, the ids come from the picker of the most recent choice.
     */
    private ArrayList<Long> getSelectedUsersIds() {
        ArrayList<Long> result;

        switch (usersSelectSourceFragment.getSource()) {
            case UsersSelectSourceFragment.SEARCH: // search
                result = selectSearchFragment.getCheckedUsersIds();
                break;

            case UsersSelectSourceFragment.FOLLOWERS: // followers
                result = selectFollowersFragment.getCheckedUsersIds();
                break;

            case UsersSelectSourceFragment.FOLLOWING: // following
                result = selectFollowingFragment.getCheckedUsersIds();
                break;

            // Any other source, such as NONE, yields an empty list rather than null.
            default:
                result = new ArrayList<>();
        }

        return result;
    }
}
