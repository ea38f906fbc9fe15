/*
 * Copies members of one list into one of the user's own lists, in two steps on a single ListView.
 * The view first shows the owned lists; tapping one stores its id and swaps in a checkable adapter
 * of the source list's members. Members start unmarked and a marked member is left out, so Finish
 * sends the source members minus the marked ones to addUsersToList. Data lists are bound in
 * onResume when the session changes, their change listeners refresh adapters, progress and toolbar
 * items, and onDestroy unregisters them.
 */
package com.handmark.tweetcaster;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.handmark.tweetcaster.datalists.DataList;
import com.handmark.tweetcaster.datalists.DataListItem;
import com.handmark.tweetcaster.datalists.OnChangeListener;
import com.handmark.tweetcaster.listeners.BaseDataListItemsClickListener;
import com.handmark.tweetcaster.listeners.UsersListViewItemClickListener;
import com.handmark.tweetcaster.sessions.ListsDataList;
import com.handmark.tweetcaster.sessions.OnReadyListener;
import com.handmark.tweetcaster.sessions.Sessions;
import com.handmark.tweetcaster.sessions.UsersDataList;
import com.handmark.tweetcaster.twitapi.TwitException;
import com.handmark.tweetcaster.twitapi.TwitList;
import com.handmark.tweetcaster.utils.ViewHelper;

import java.util.ArrayList;

public class ListAddToExistingActivity extends SessionedActivity {

	/**
	 * Extra holding the id of the source list, read in onResume.
	 */
	private static final String EXTRA_LIST_ID = "com.handmark.tweetcaster.list_id";

	private UsersDataList usersDataList;
	private ListsDataList listsDataList;

	private UsersAdapter usersAdapter;
	private ListsAdapter listsAdapter;

	/**
	 * 0 means no target list is chosen yet; onResume uses it to decide which step to refresh.
	 */
	private long selectedListId;

	private View progress;

	private ListView listView;

    private Toolbar toolbar;

	public static Intent getOpenIntent(Context activity, long listId) {
		return new Intent(activity, ListAddToExistingActivity.class).
				putExtra(EXTRA_LIST_ID, listId);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_add_to_existing_activity);

		listsAdapter = new ListsAdapter(this, ListsAdapter.PHONE_NORMAL);
		usersAdapter = new UsersAdapter(this, UsersAdapter.PHONE_CHECKABLE_MARK_UNCHECKED);
		// Finish is enabled only in load state NO_DATA_TO_LOADING and when at least one member is unmarked. With 5
		// members and 5 marked it stays off; with 4 marked, one user is added.
		usersAdapter.setOnMarkedElementsChangedListener(new MarkedElementsHelper.OnMarkedElementsChangedListener() {
			@Override
			public void onMarkedElementsChanged(int markedCount) {
				toolbar.getMenu().findItem(R.id.menu_finish)
						.setEnabled(usersDataList != null && usersDataList.getLoadNextState() == DataList.NO_DATA_TO_LOADING
								&& markedCount < usersDataList.getUsersCount());
			}
		});

        toolbar = (Toolbar) findViewById(R.id.header_toolbar);
        toolbar.inflateMenu(R.menu.list_add_to_existing_activity);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.menu_finish: {

                        // The dialog is updated through ProgressDialogUpdater while members are
                        // added, and closed in the reply.
                        final ProgressDialog progressDialog = ProgressDialog.show(ListAddToExistingActivity.this, null, getString(R.string.title_processing_long));

                        // marked users are the ones left out of the target list
                        ArrayList<Long> usersIds = new ArrayList<>(usersDataList.getUsersIds());
                        for (long uncheckedId : usersAdapter.getMarkedUsersIds()) {
                            // Long.valueOf makes this remove by value from the list of boxed ids.
                            usersIds.remove(Long.valueOf(uncheckedId));
                        }

                        // On a result the activity shows a toast and finishes; on an error it
                        // stays open with the selection kept.
                        Sessions.getCurrent().addUsersToList(selectedListId, usersIds, new ProgressDialogUpdater(progressDialog), new OnReadyListener<TwitList>() {
                            @Override
                            public void onReady(TwitList result, TwitException error) {
                                if (!isFinishing()) {
                                    progressDialog.dismiss();
                                    if (result != null) {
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
                    case R.id.menu_select_all: {
                        // Marking means exclusion, so select all unmarks everyone and unselect all
                        // marks everyone; with 5 members, unselect all marks 5 and Finish turns
                        // off.
                        usersAdapter.unmarkAll();
                        break;
                    }
                    case R.id.menu_unselect_all: {
                        usersAdapter.markAll();
                        break;
                    }
                }

                return true;
            }
        });
		progress = findViewById(R.id.progress);

		listView = (ListView) findViewById(R.id.list);
	}

	/**
	 * Refreshes only while resumed; onResume calls it again to catch up on changes missed while
	 * paused.
	 */
	private final OnChangeListener listsChangeListener = new OnChangeListener() {
		@Override
		public void onChange(boolean afterStreaming) {
			if (isResumedd()) {
				listsAdapter.setData(listsDataList != null? listsDataList.fetch(): null);
			}
		}
	};

	private final OnChangeListener usersChangeListener = new OnChangeListener() {
		@Override
		public void onChange(boolean afterStreaming) {
			if (isResumedd()) {
				usersAdapter.setData(usersDataList != null? usersDataList.fetch(): null);
				// The progress view shows only while the next page of members is loading.
				ViewHelper.setVisibleOrGone(progress, usersDataList != null && usersDataList.getLoadNextState() == DataList.LOADING_IN_PROGRESS);

                toolbar.getMenu().findItem(R.id.menu_finish).setEnabled(
                        usersDataList != null && usersDataList.getLoadNextState() == DataList.NO_DATA_TO_LOADING
                                && usersAdapter.getMarkedUsersIds().size() < usersDataList.getUsersCount());
                // Select and unselect all appear only once every member page is loaded.
                toolbar.getMenu().findItem(R.id.menu_select_all).setVisible(
                        usersDataList != null && usersDataList.getLoadNextState() == DataList.NO_DATA_TO_LOADING);
                toolbar.getMenu().findItem(R.id.menu_unselect_all).setVisible(
                        usersDataList != null && usersDataList.getLoadNextState() == DataList.NO_DATA_TO_LOADING);
			}
			// This check sits outside the resumed check, so loading in state HAS_DATA_TO_LOADING starts even while
			// the activity is not resumed.
			if (usersDataList != null && usersDataList.getLoadNextState() == DataList.HAS_DATA_TO_LOADING) {
				usersDataList.loadNext();
			}
		}
	};

	@Override
    protected void onResume(boolean sessionChanged) {
        super.onResume(sessionChanged);

		// Listeners move from the old session's data lists to the new ones, so the old session
		// stops calling back here.
		if (sessionChanged) {
			if (listsDataList != null) {
				listsDataList.removeOnChangeListener(listsChangeListener);
			}
			if (usersDataList != null) {
				usersDataList.removeOnChangeListener(usersChangeListener);
			}
			listsDataList = Sessions.hasCurrent()? Sessions.getCurrent().ownershipsLists: null;
			// Members come from the cached copy of the source list; a missing extra falls back to
			// id 0.
			usersDataList = Sessions.hasCurrent()? Sessions.getCurrent().getListMembersDataList(Sessions.getCurrent().getListFromCache(getIntent().getLongExtra(EXTRA_LIST_ID, 0L))): null;
			if (listsDataList != null) {
				listsDataList.addOnChangeListener(listsChangeListener);
			}
			if (usersDataList != null) {
				usersDataList.addOnChangeListener(usersChangeListener);
			}

			// A session change restarts the first step: no target, no marks, Finish off, select
			// buttons hidden and the lists adapter shown.
			selectedListId = 0;
			usersAdapter.unmarkAll();
			ViewHelper.setVisibleOrGone(progress, false);

			toolbar.getMenu().findItem(R.id.menu_finish).setEnabled(false);
			toolbar.getMenu().findItem(R.id.menu_select_all).setVisible(false);
			toolbar.getMenu().findItem(R.id.menu_unselect_all).setVisible(false);

			listView.setOnItemClickListener(new BaseDataListItemsClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Only list rows choose a target and switch steps; any other row goes to the
					// base listener.
					DataListItem dataItem = listsAdapter.getItem(position);
					if (dataItem instanceof DataListItem.List) {
						TwitList list = ((DataListItem.List) dataItem).list;
						selectedListId = list.id;
						listView.setOnItemClickListener(new UsersListViewItemClickListener());
						listView.setAdapter(usersAdapter);
						// Called directly to fill the members adapter at once and start loading
						// the next page if needed.
						usersChangeListener.onChange(false);
					} else {
						super.onItemClick(parent, view, position, id);
					}
				}
			});

			listView.setAdapter(listsAdapter);
		}

		// Refreshes whichever step is shown, the lists before a target is chosen and the members
		// after.
		if (selectedListId == 0L) {
			listsChangeListener.onChange(false);
		}else {
			usersChangeListener.onChange(false);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistering stops the data lists from calling into this destroyed activity.
		if (listsDataList != null) {
			listsDataList.removeOnChangeListener(listsChangeListener);
		}
		if (usersDataList != null) {
			usersDataList.removeOnChangeListener(usersChangeListener);
		}
	}
}
