/*
 * Runs a two-step picker that adds users to an existing list: first a source is chosen (search,
 * followers or following), then users are checked in the picker for that source, and Finish sends
 * the checked ids to the current session's addUsersToList for the list id carried in the launching
 * intent. All four fragments live in one container and are hidden at creation. showFragment swaps
 * the visible one and records it in currentFragment, which updateMenu and onBackPressed read to
 * decide which toolbar actions and back behaviour apply. The source fragment's getSource value
 * drives Next, Finish and the menu's enabled state.
 */
package com.handmark.tweetcaster.tabletui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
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

import java.util.ArrayList;

public class ListAddUsersActivity extends SessionedActivity implements OnResultListener {
    /**
     * Key for the target list id; getLongExtra falls back to 0 when the extra is absent.
     */
    private static final String EXTRA_LIST_ID = "com.handmark.tweetcaster.list_id";

    /**
     * Captured from the toolbar in onCreate; updateMenu dereferences it, so showFragment and
     * onResult must not run before onCreate has set it.
     */
    private Menu toolbarMenu;
    /**
     * Null until the first showFragment call; compared by identity against the four fragment
     * fields to work out which step is showing.
     */
    private Fragment currentFragment;
    private UsersSelectSourceFragment selectSourceFragment;
    private UsersSearchForSelectFragment selectSearchFragment;
    private UsersSelectFragment selectFollowingFragment;
    private UsersSelectFragment selectFollowersFragment;

    public static Intent getOpenIntent(Context context, long listId) {
        return new Intent(context, ListAddUsersActivity.class).putExtra(EXTRA_LIST_ID, listId);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tablet_list_add_users_activity);

        Toolbar toolbar = (Toolbar) findViewById(R.id.header_toolbar);
        toolbar.inflateMenu(R.menu.tablet_list_add_users_activity);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.menu_next:
                        // Next opens the picker matching the chosen source; for any other value
                        // (such as NONE) nothing changes, although updateMenu keeps Next disabled
                        // in that case.
                        switch (selectSourceFragment.getSource()) {
                            case UsersSelectSourceFragment.SEARCH:
                                showFragment(selectSearchFragment);
                                return true;
                            case UsersSelectSourceFragment.FOLLOWERS:
                                showFragment(selectFollowersFragment);
                                return true;
                            case UsersSelectSourceFragment.FOLLOWING:
                                showFragment(selectFollowingFragment);
                                return true;
                        }
                        return true;
                    case R.id.menu_prev:
                        showFragment(selectSourceFragment);
                        return true;
                    case R.id.menu_finish:
                        // Only the picker matching the current source contributes ids; checks made
                        // in the other pickers are ignored.
                        ArrayList<Long> usersIds = getSelectedUsersIds();
                        final ProgressDialog progressDialog = ProgressDialog.show(ListAddUsersActivity.this, null,
                                getString(R.string.title_processing_long));
                        // The request runs asynchronously; ProgressDialogUpdater is handed the
                        // dialog so the session can report progress on it while the users are
                        // added.
                        Sessions.getCurrent().addUsersToList(
                                getIntent().getLongExtra(EXTRA_LIST_ID, 0),
                                usersIds,
                                new ProgressDialogUpdater(progressDialog),
                                new OnReadyListener<TwitList>() {
                                    @Override
                                    public void onReady(TwitList result, TwitException error) {
                                        // The callback can arrive after the activity has started
                                        // closing, so dialog, toast and finish work is skipped
                                        // then.
                                        if (!isFinishing()) {
                                            progressDialog.dismiss();
                                            // Result and error are checked independently: success
                                            // closes the activity, while an error shows an alert
                                            // and leaves the user on the picker with their
                                            // selection intact.
                                            if (result != null) {
                                                Toast.makeText(getApplicationContext(), R.string.members_added,
                                                        Toast.LENGTH_SHORT).show();
                                                finish();
                                            }
                                            if (error != null) {
                                                AlertDialogFragment.showError(ListAddUsersActivity.this, error);
                                            }
                                        }
                                    }
                                }
                        );
                        return true;
                }
                // Any other menu id is still reported as handled.
                return true;
            }
        });
        toolbarMenu = toolbar.getMenu();

        // After recreation the fragment manager already holds the fragments under these tags, so
        // they are looked up first and only created and added when missing; adding again would
        // stack duplicates in the container.
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        selectSourceFragment = (UsersSelectSourceFragment)
                getSupportFragmentManager().findFragmentByTag("source");
        if (selectSourceFragment == null) {
            selectSourceFragment = new UsersSelectSourceFragment();
            fragmentTransaction.add(R.id.content_container, selectSourceFragment, "source");
        }
        // Each fragment is hidden whether new or restored, so nothing is visible until
        // showFragment picks one.
        fragmentTransaction.hide(selectSourceFragment);

        selectFollowersFragment = (UsersSelectFragment)
                getSupportFragmentManager().findFragmentByTag("followers");
        if (selectFollowersFragment == null) {
            selectFollowersFragment = UsersSelectFragment.create(UsersSelectFragment.SOURCE_FOLLOWERS);
            fragmentTransaction.add(R.id.content_container, selectFollowersFragment, "followers");
        }
        fragmentTransaction.hide(selectFollowersFragment);

        selectFollowingFragment = (UsersSelectFragment)
                getSupportFragmentManager().findFragmentByTag("following");
        if (selectFollowingFragment == null) {
            selectFollowingFragment = UsersSelectFragment.create(UsersSelectFragment.SOURCE_FOLLOWING);
            fragmentTransaction.add(R.id.content_container, selectFollowingFragment, "following");
        }
        fragmentTransaction.hide(selectFollowingFragment);

        selectSearchFragment = (UsersSearchForSelectFragment)
                getSupportFragmentManager().findFragmentByTag("search");
        if (selectSearchFragment == null) {
            selectSearchFragment = new UsersSearchForSelectFragment();
            fragmentTransaction.add(R.id.content_container, selectSearchFragment, "search");
        }
        fragmentTransaction.hide(selectSearchFragment);

        fragmentTransaction.commit();
    }

    @Override
    protected void onResume(boolean sessionChanged) {
        super.onResume(sessionChanged);
        // A session change resets the flow to the source step, since selections made under another
        // session no longer apply.
        if (sessionChanged) {
            showFragment(selectSourceFragment);
        }
    }

    @Override
    public void onBackPressed() {
        // Back from any picker returns to the source step; only on the source step does it leave
        // the activity.
        if (currentFragment != selectSourceFragment) {
            showFragment(selectSourceFragment);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onResult(String tag, boolean result, Object... resultData) {
        // The source fragment reports a change of choice with this tag, so the enabled state of
        // Next follows the selection.
        switch (tag) {
            case "users_source_selected":
                updateMenu();
                break;
        }
    }

    /**
     * Does nothing when the fragment is already current; otherwise hides the previous one (if
     * any), shows the target in one transaction and refreshes the menu. For example, going from
     * the source step to followers hides the source, shows followers, then shows Prev and Finish
     * and hides Next.
     */
    private void showFragment(Fragment fragment) {
        if (currentFragment != fragment) {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            if (currentFragment != null) {
                fragmentTransaction.hide(currentFragment);
            }
            fragmentTransaction.show(fragment);
            fragmentTransaction.commit();
            currentFragment = fragment;
            updateMenu();
        }
    }

    private void updateMenu() {
        // On the source step only Next is visible; on any picker step Prev and Finish are visible
        // and Next is hidden. Next is enabled only when a source other than NONE is chosen.
        toolbarMenu.findItem(R.id.menu_prev).setVisible(currentFragment != selectSourceFragment);
        toolbarMenu.findItem(R.id.menu_next).setVisible(currentFragment == selectSourceFragment);
        toolbarMenu.findItem(R.id.menu_next).setEnabled(selectSourceFragment.getSource() != UsersSelectSourceFragment.NONE);
        toolbarMenu.findItem(R.id.menu_finish).setVisible(currentFragment != selectSourceFragment);
    }

    private ArrayList<Long> getSelectedUsersIds(){
        ArrayList<Long> usersIds;
    // Maps the chosen source to its picker's checked ids; NONE or any unknown value yields an
    // empty list.
    switch (selectSourceFragment.getSource()) {
            case UsersSelectSourceFragment.SEARCH:
                usersIds = selectSearchFragment.getCheckedUsersIds();
                break;
            case UsersSelectSourceFragment.FOLLOWING:
                usersIds = selectFollowingFragment.getCheckedUsersIds();
                break;
            case UsersSelectSourceFragment.FOLLOWERS:
                usersIds = selectFollowersFragment.getCheckedUsersIds();
                break;
            default:
                usersIds = new ArrayList<>();
                break;
        }
        return usersIds;
    }
}
