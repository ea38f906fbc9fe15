/*
 * Adds users to an existing list in two steps that share one container and are shown one at a
 * time. The first step picks the target list. The second is created with the list id carried by
 * the launching intent, and its checked user ids are what Finish sends. showFragment is the only
 * place that switches steps and records currentFragment, and updateMenu enables Next once a list
 * is picked and Finish once the members step reports all loaded. Finish calls addUsersToList for
 * the list picked in step one, and the activity closes only when the callback returns data.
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

public class ListAddToExistingActivity extends SessionedActivity implements OnResultListener {
    /**
     * Read once in onCreate with a default of 0 when the extra is absent.
     */
    private static final String EXTRA_LIST_ID = "com.handmark.tweetcaster.list_id";

    private ListSelectFragment listSelectFragment;
    private ListSelectMembersAllCheckedAtStartFragment membersSelectFragment;

    private Fragment currentFragment;

    private Menu toolbarMenu;

    /**
     * Builds the launch intent. listId is used only to create the members step.
     */
    public static Intent getOpenIntent(Context context, long listId) {
        return new Intent(context, ListAddToExistingActivity.class)
                .putExtra(EXTRA_LIST_ID, listId);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tablet_list_add_to_existing_activity);

        Toolbar toolbar = (Toolbar) findViewById(R.id.header_toolbar);
        toolbar.inflateMenu(R.menu.tablet_list_add_to_existing_activity);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    // Next has a single target because it is visible only on the list step.
                    case R.id.menu_next:
                        showFragment(membersSelectFragment);
                        break;
                    case R.id.menu_prev:
                        showFragment(listSelectFragment);
                        break;
                    case R.id.menu_finish:
                        final ProgressDialog progressDialog = ProgressDialog.show(ListAddToExistingActivity.this, null, getString(R.string.title_processing_long));
                        // The target id is the list chosen in step one, while the members shown
                        // came from the intent's list id. getSelectedList is non-null here because
                        // Next, the only way into this step, is enabled only after a list is
                        // picked.
                        Sessions.getCurrent().addUsersToList(listSelectFragment.getSelectedList().id, membersSelectFragment.getCheckedUsersIds(), new ProgressDialogUpdater(progressDialog), new OnReadyListener<TwitList>() {
                            @Override
                            public void onReady(TwitList data, TwitException error) {
                                if (!isFinishing()) {
                                    // Dismissed only when the activity is not finishing. data and
                                    // error are then handled independently, as in the other
                                    // wizard.
                                    progressDialog.dismiss();

                                    if (data != null) {
                                        Toast.makeText(getApplicationContext(), R.string.members_added, Toast.LENGTH_SHORT).show();
                                        finish();
                                    }

                                    if (error != null) {
                                        AlertDialogFragment.showError(ListAddToExistingActivity.this, error);
                                    }
                                }
                            }
                        });
                        break;
                }
                return true;
            }
        });

        toolbarMenu = toolbar.getMenu();

        // Fragments already restored by the FragmentManager are found by tag and reused, so both
        // steps are added only once.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        listSelectFragment = (ListSelectFragment) getSupportFragmentManager().findFragmentByTag("listSelect");
        if (listSelectFragment == null) {
            listSelectFragment = ListSelectFragment.create();
            transaction.add(R.id.content_container, listSelectFragment, "listSelect");
        }
        transaction.hide(listSelectFragment);
        membersSelectFragment = (ListSelectMembersAllCheckedAtStartFragment) getSupportFragmentManager().findFragmentByTag("membersSelect");
        if (membersSelectFragment == null) {
            // The intent's list id reaches only a newly created members step. A restored one keeps
            // whatever it was created with.
            membersSelectFragment = ListSelectMembersAllCheckedAtStartFragment.create(getIntent().getLongExtra(EXTRA_LIST_ID, 0));
            transaction.add(R.id.content_container, membersSelectFragment, "membersSelect");
        }
        transaction.hide(membersSelectFragment);

        transaction.commit();
    }

    @Override
    protected void onResume(boolean sessionChanged) {
        super.onResume(sessionChanged);

        // A session change returns to list selection, and Finish stays hidden until Next is
        // pressed again.
        if (sessionChanged) {
            showFragment(listSelectFragment);
        }
    }

    @Override
    public void onBackPressed() {
        // Back from the members step returns to list selection. From the list step, or before any
        // step is shown, it closes the activity.
        if (currentFragment == membersSelectFragment)
            showFragment(listSelectFragment);
        else
            super.onBackPressed();
    }

    @Override
    public void onResult(String name, boolean cancel, Object... params) {
        // Both events change what updateMenu enables: a list being picked, or the members step
        // finishing its load.
        switch (name) {
            case "list_select_selected":
            case "select_members_all_loaded":
                updateMenu();
                break;
        }
    }

    private void showFragment(Fragment fragment) {
        if (currentFragment != fragment) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            if (currentFragment != null)
                transaction.hide(currentFragment);
            transaction.show(fragment);
            transaction.commit();
            currentFragment = fragment;

            updateMenu();
        }
    }

    private void updateMenu() {
        // Next's enabled state depends only on a list being selected, and Finish's only on
        // isAllLoaded, whichever step is visible. Visibility alone keeps each item to its own
        // step.
        toolbarMenu.findItem(R.id.menu_prev).setVisible(currentFragment != listSelectFragment);
        toolbarMenu.findItem(R.id.menu_next).setVisible(currentFragment != membersSelectFragment);
        toolbarMenu.findItem(R.id.menu_next).setEnabled(listSelectFragment.getSelectedList() != null);
        toolbarMenu.findItem(R.id.menu_finish).setVisible(currentFragment == membersSelectFragment);
        toolbarMenu.findItem(R.id.menu_finish).setEnabled(membersSelectFragment.isAllLoaded());
    }
}
