/*
 * Lets the current account choose which of its own lists a given user belongs to. The screen shows
 * the account's owned lists as checkable rows and checks those that appear in the user's
 * memberships among them. On each session change it reloads the membership data, and the shared
 * change listener pages it in. Save compares the checked ids with the loaded memberships and sends
 * only the differences to changeUserMemberships. Create opens the list editor for this user, and
 * list actions come back through onResult.
 */
package com.handmark.tweetcaster;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.Toast;

import com.handmark.tweetcaster.datalists.DataList;
import com.handmark.tweetcaster.datalists.DataListItem;
import com.handmark.tweetcaster.datalists.OnChangeListener;
import com.handmark.tweetcaster.listeners.ListsListViewItemClickListener;
import com.handmark.tweetcaster.sessions.ListsDataList;
import com.handmark.tweetcaster.sessions.OnReadyListener;
import com.handmark.tweetcaster.sessions.Sessions;
import com.handmark.tweetcaster.twitapi.TwitException;

import java.util.ArrayList;

public class ListMembershipActivity extends SessionedActivity implements OnResultListener {
    private static final String EXTRA_USER_ID = "com.handmark.tweetcaster.user_id";
    /**
     * The user whose memberships are edited, read from the intent extra with 0 when it is missing.
     */
    private long userId;
    private ListsAdapter adapter;
    private ListsDataList ownershipsDataList;
    /**
     * The user's memberships among the account's own lists; its ids give the starting checks and
     * serve as the baseline that Save compares against.
     */
    private DataList membershipsOwnDataList;
    private MenuItem saveMenuItem;

    public static Intent getOpenIntent(Context context, long userId) {
        return new Intent(context, ListMembershipActivity.class).putExtra(EXTRA_USER_ID, userId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_membership_activity);

        userId = getIntent().getLongExtra(EXTRA_USER_ID, 0);

        adapter = new ListsAdapter(this, ListsAdapter.PHONE_CHECKABLE);

        Toolbar toolbar = (Toolbar) findViewById(R.id.header_toolbar);
        toolbar.inflateMenu(R.menu.list_memberships_activity);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                switch(menuItem.getItemId()) {
                    case R.id.menu_create:
                        // The new-list screen is opened with this user's id.
                        startActivity(ListEditActivity.getCreateNewIntent(ListMembershipActivity.this, userId));
                        break;
                    case R.id.menu_save:
                        // Save compares the checked ids with the loaded memberships: with
                        // memberships {1, 2} and checks {2, 3}, forAdd is {3} and forDelete is
                        // {1}.
                        ArrayList<Long> checkedIds = adapter.getCheckedLists();
                        ArrayList<Long> membershipsIds = new ArrayList<Long>();
                        for (DataListItem item : membershipsOwnDataList.fetch())
                            if (item instanceof DataListItem.List)
                                membershipsIds.add(((DataListItem.List) item).list.id);

                        final ArrayList<Long> forAdd = new ArrayList<Long>();
                        final ArrayList<Long> forDelete = new ArrayList<Long>();
                        for (long checkedId : checkedIds)
                            if (!membershipsIds.contains(checkedId))
                                forAdd.add(checkedId);
                        for (long memberId : membershipsIds)
                            if (!checkedIds.contains(memberId))
                                forDelete.add(memberId);

                        // With nothing to add or delete, the screen closes without sending a
                        // request.
                        if (forAdd.size() > 0 || forDelete.size() > 0) {
                            final ProgressDialog progressDialog = ProgressDialog.show(ListMembershipActivity.this, null, getString(R.string.title_processing_long));
                            Sessions.getCurrent().changeUserMemberships(userId, forAdd, forDelete, new OnReadyListener<Void>() {
                                @Override
                                public void onReady(Void result, TwitException error) {
                                    if (!isFinishing()) {
                                        // The dialog is dismissed on both outcomes, but only
                                        // success closes the screen, so after an error the checks
                                        // remain for another attempt.
                                        if (error == null) {
                                            Toast.makeText(getApplicationContext(), R.string.done, Toast.LENGTH_SHORT).show();

                                            progressDialog.dismiss();
                                            finish();
                                        } else {
                                            progressDialog.dismiss();
                                            AlertDialogFragment.showError(ListMembershipActivity.this, error);
                                        }
                                    }
                                }
                            });
                        } else
                            finish();
                        break;
                }
                return true;
            }
        });
        // Kept so the change listener can enable Save only when owned lists exist.
        saveMenuItem = toolbar.getMenu().findItem(R.id.menu_save);

        ListView list = (ListView) findViewById(R.id.list);
        list.setAdapter(adapter);
        ListsListViewItemClickListener listViewItemClickListener = new ListsListViewItemClickListener(this);
        list.setOnItemClickListener(listViewItemClickListener);
        list.setOnItemLongClickListener(listViewItemClickListener);
    }

    @Override
    protected void onResume(boolean sessionChanged) {
        super.onResume(sessionChanged);
        if (sessionChanged) {
            if (ownershipsDataList != null)
                ownershipsDataList.removeOnChangeListener(changeListener);
            ownershipsDataList = Sessions.hasCurrent() ? Sessions.getCurrent().ownershipsLists : null;
            if (ownershipsDataList != null)
                ownershipsDataList.addOnChangeListener(changeListener);

            if (membershipsOwnDataList != null)
                membershipsOwnDataList.removeOnChangeListener(changeListener);
            membershipsOwnDataList = Sessions.hasCurrent() ? Sessions.getCurrent().getUserMemberhipsOwnListsDataList(userId) : null;
            if (membershipsOwnDataList != null) {
                membershipsOwnDataList.addOnChangeListener(changeListener);
                // Memberships are reloaded on each session change, before the listener call below
                // reads them.
                membershipsOwnDataList.reload();
            }
        }

        // Runs on every resume to refresh the adapter and its checks and to continue paging.
        changeListener.onChange(false);
    }

    @Override
    protected void onDestroy() {
        // Both data lists drop the shared listener so neither calls back into this activity after
        // it is destroyed.
        if (ownershipsDataList != null)
            ownershipsDataList.removeOnChangeListener(changeListener);
        if (membershipsOwnDataList != null)
            membershipsOwnDataList.removeOnChangeListener(changeListener);
        super.onDestroy();
    }

    @Override
    public void onResult(String tag, boolean result, Object... resultData) {
        switch (tag) {
            // After a list is changed, the adapter is refilled from the owned lists;
            // ListActionsHelper then handles every tag, this one included.
            case "list_actions_helper_list_changed":
                adapter.setData(ownershipsDataList.fetch());
                break;
        }
        ListActionsHelper.onResult(this, tag, result, resultData);
    }

    private final OnChangeListener changeListener = new OnChangeListener() {
        @Override
        public void onChange(boolean isAfterStreaming) {
            if (isResumedd()) {
                // On every change and every resume, the adapter is refilled and the loaded
                // membership ids are passed to setCheckedLists again, not only on the first load.
                adapter.setData(ownershipsDataList != null ? ownershipsDataList.fetch() : null);

                ArrayList<Long> membershipsIds = new ArrayList<Long>();
                if (membershipsOwnDataList != null)
                    for (DataListItem item : membershipsOwnDataList.fetch())
                        if (item instanceof DataListItem.List)
                            membershipsIds.add(((DataListItem.List) item).list.id);
                adapter.setCheckedLists(membershipsIds);

                // Save is enabled only when the account owns at least one list.
                saveMenuItem.setEnabled(ownershipsDataList != null && ownershipsDataList.getListsCount() > 0);
            }
            // Pages keep loading on each change until the state reaches NO_DATA_TO_LOADING; this also runs when
            // not resumed.
            if (membershipsOwnDataList != null && membershipsOwnDataList.getLoadNextState() != DataList.NO_DATA_TO_LOADING)
                membershipsOwnDataList.loadNext();
        }
    };
}
