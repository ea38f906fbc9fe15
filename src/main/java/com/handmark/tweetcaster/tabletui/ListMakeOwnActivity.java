/*
 * Runs a two-step flow that creates a list: first a properties form pre-filled from the list whose
 * id comes in the intent, then a member picker for that same list id. Finish validates the
 * properties and passes them, together with the picker's checked user ids, to the session's
 * createListWithMembers. Both fragments share one container and start hidden. showFragment records
 * the visible one in currentFragment, and updateMenu uses it to show Prev, Next or Finish,
 * enabling Next only for a non-empty name and Finish only once the picker reports all members
 * loaded.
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
import com.handmark.tweetcaster.utils.TwitListHelper;

public class ListMakeOwnActivity extends SessionedActivity implements OnResultListener {
    /**
     * Key for the source list id; when it is absent both fragments receive 0.
     */
    private static final String EXTRA_LIST_ID = "com.handmark.tweetcaster.list_id";

    private Menu toolbarMenu;
    private Fragment currentFragment;
    private ListEditPropertiesFragment listEditPropertiesFragment;
    private ListSelectMembersAllCheckedAtStartFragment selectUsersFragment;

    public static Intent getOpenIntent(Context context, long listId) {
        return new Intent(context, ListMakeOwnActivity.class).putExtra(EXTRA_LIST_ID, listId);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tablet_list_make_own_activity);

        Toolbar toolbar = (Toolbar) findViewById(R.id.header_toolbar);
        toolbar.inflateMenu(R.menu.tablet_list_make_own_activity);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.menu_next:
                        // Next and Prev simply switch between the two steps; each fragment keeps
                        // its state because it is only hidden, never removed.
                        showFragment(selectUsersFragment);
                        break;
                    case R.id.menu_prev:
                        showFragment(listEditPropertiesFragment);
                        break;
                    case R.id.menu_finish:
                        TwitList newList = listEditPropertiesFragment.getList();
                        // -1 means the properties passed validation; otherwise the returned string
                        // resource id is shown and the flow stays on the current step.
                        int checkRes = TwitListHelper.checkFields(newList);
                        if (checkRes != -1) {
                            Toast.makeText(getApplicationContext(), checkRes, Toast.LENGTH_SHORT).show();
                            break;
                        }
                        final ProgressDialog progressDialog = ProgressDialog.show(ListMakeOwnActivity.this, null,
                                getString(R.string.title_processing_long));
                        // The checked ids come from the member picker even though Finish is
                        // pressed there, while the properties are read from the hidden form
                        // fragment.
                        Sessions.getCurrent().createListWithMembers(newList, selectUsersFragment.getCheckedUsersIds(),
                                new ProgressDialogUpdater(progressDialog),
                                new OnReadyListener<TwitList>() {
                                    @Override
                                    public void onReady(TwitList result, TwitException error) {
                                        // Skips UI work if the activity is already finishing when
                                        // the callback arrives.
                                        if (!isFinishing()) {
                                            progressDialog.dismiss();
                                            // On success the activity closes; on error an alert is
                                            // shown and the user stays on the member step to
                                            // retry.
                                            if (result != null) {
                                                Toast.makeText(getApplicationContext(), R.string.title_list_created,
                                                        Toast.LENGTH_SHORT).show();
                                                finish();
                                            }
                                            if (error != null) {
                                                AlertDialogFragment.showError(ListMakeOwnActivity.this, error);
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

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // Fragments that survive recreation are found by tag and reused, and are created and added
        // only when missing, so the container never holds two copies.
        listEditPropertiesFragment = (ListEditPropertiesFragment)
                getSupportFragmentManager().findFragmentByTag("editList");
        if (listEditPropertiesFragment == null) {
            listEditPropertiesFragment = ListEditPropertiesFragment.create(getIntent().getLongExtra(EXTRA_LIST_ID, 0));
            fragmentTransaction.add(R.id.content_container, listEditPropertiesFragment, "editList");
        }
        // Both fragments start hidden; the first showFragment call decides which one appears.
        fragmentTransaction.hide(listEditPropertiesFragment);

        selectUsersFragment = (ListSelectMembersAllCheckedAtStartFragment)
                getSupportFragmentManager().findFragmentByTag("editUsers");
        if (selectUsersFragment == null) {
            selectUsersFragment = ListSelectMembersAllCheckedAtStartFragment.create(getIntent().getLongExtra(EXTRA_LIST_ID, 0));
            fragmentTransaction.add(R.id.content_container, selectUsersFragment, "editUsers");
        }
        fragmentTransaction.hide(selectUsersFragment);

        fragmentTransaction.commit();
    }

    @Override
    protected void onResume(boolean sessionChanged) {
        super.onResume(sessionChanged);
        // A session change restarts the flow on the properties step.
        if (sessionChanged) {
            showFragment(listEditPropertiesFragment);
        }
    }

    @Override
    public void onBackPressed() {
        // Back from the member step returns to the properties; from the properties step it leaves
        // the activity.
        if (currentFragment == selectUsersFragment) {
            showFragment(listEditPropertiesFragment);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onResult(String tag, boolean result, Object... resultData) {
        switch (tag) {
            // Both tags fall through to a menu refresh: member loading completion can enable
            // Finish, and a name edit can enable Next.
            case "select_members_all_loaded":
            case ListEditPropertiesFragment.NAME_CHANGED:
                updateMenu();
                break;
        }
    }

    private void showFragment(Fragment fragment) {
        // No-op when the fragment is already current; otherwise hides the old step, shows the new
        // one and refreshes the menu.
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
        toolbarMenu.findItem(R.id.menu_prev).setVisible(currentFragment != listEditPropertiesFragment);
        // Example: on the properties step with the name "News", Prev is hidden, Next is visible
        // and enabled, and Finish is hidden; with an empty name Next stays visible but disabled.
        toolbarMenu.findItem(R.id.menu_next).setVisible(currentFragment != selectUsersFragment);
        // A fresh TwitList is built from the form just to read the name length.
        toolbarMenu.findItem(R.id.menu_next).setEnabled(listEditPropertiesFragment.getList().name.length() > 0);
        toolbarMenu.findItem(R.id.menu_finish).setVisible(currentFragment == selectUsersFragment);
        // Finish stays disabled until the picker reports that all members are loaded.
        toolbarMenu.findItem(R.id.menu_finish).setEnabled(selectUsersFragment.isAllLoaded());
    }
}
