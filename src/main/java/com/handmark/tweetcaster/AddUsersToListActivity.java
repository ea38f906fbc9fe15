/*
 * Lets the user mark people from the current session's followers or friends and add them to a
 * given list. On a resume where the session changed, the source DataList is chosen from the
 * intent's source extra. A shared listener then re-fetches that list into a checkable UsersAdapter
 * whenever it changes. The Save item is enabled only while at least one user is marked. Saving
 * calls addUsersToList behind a progress dialog, then shows a confirmation with the marked count,
 * or an error.
 */
package com.handmark.tweetcaster;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.ListView;

import com.handmark.tweetcaster.datalists.DataList;
import com.handmark.tweetcaster.datalists.OnChangeListener;
import com.handmark.tweetcaster.listeners.UsersListViewItemClickListener;
import com.handmark.tweetcaster.sessions.OnReadyListener;
import com.handmark.tweetcaster.sessions.Sessions;
import com.handmark.tweetcaster.twitapi.TwitException;
import com.handmark.tweetcaster.twitapi.TwitList;

public class AddUsersToListActivity extends SessionedActivity {
	private static final String EXTRA_LIST_ID = "com.handmark.tweetcaster.list_id";
	private static final String EXTRA_SOURCE = "com.handmark.tweetcaster.source";

	/**
	 * The only source values that select a list; any other value matches neither case, so dataList
	 * keeps its earlier value, which is null on the first resume.
	 */
	public static final int FOLLOWING = 200;
    public static final int FOLLOWERS = 100;

	private Toolbar toolbar;
	private DataList dataList;
	private UsersAdapter adapter;

	public static Intent getOpenIntent(Context context, long listId, int source) {
		return new Intent(context, AddUsersToListActivity.class)
				.putExtra(EXTRA_LIST_ID, listId)
				.putExtra(EXTRA_SOURCE, source);
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_users_to_list_activity);

        toolbar = (Toolbar) findViewById(R.id.header_toolbar);
        toolbar.inflateMenu(R.menu.add_users_to_list);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.menu_save) {
                    // A missing list id extra falls back to 0.
                    final long listId = getIntent().getLongExtra(EXTRA_LIST_ID, 0);
                    final ProgressDialog progressDialog = ProgressDialog.show(AddUsersToListActivity.this, null, getString(R.string.title_processing_long));
                    Sessions.getCurrent().addUsersToList(listId, adapter.getMarkedUsersIds(),
                            new ProgressDialogUpdater(progressDialog),
                            new OnReadyListener<TwitList>() {
                        @Override
                        public void onReady(TwitList item, TwitException error) {
                            // The callback can arrive after the activity finishes, so the dialogs
                            // are only touched while it is not finishing; item and error are
                            // checked separately, so both can be shown.
                            if (!isFinishing()) {
                                progressDialog.dismiss();
                                if (item != null) {
                                    // The count is read from the adapter again at callback time,
                                    // so it reflects the marks as they are now, not as they were
                                    // when Save was pressed.
                                    AddUsersToListDialogFragment.show(AddUsersToListActivity.this, AddUsersToListDialogFragment.AFTER_USERS_ADDED, listId, AddUsersToListActivity.this.adapter.getMarkedUsersIds().size());
                                }
                                if (error != null)
                                    AlertDialogFragment.showError(AddUsersToListActivity.this, error);
                            }
                        }
                    });
                }
                return true;
            }
        });
        // Starts disabled because nothing is marked until the adapter reports a change.
        toolbar.getMenu().findItem(R.id.menu_save).setEnabled(false);

		adapter = new UsersAdapter(this, UsersAdapter.PHONE_CHECKABLE_MARK_CHECKED);
        adapter.setOnMarkedElementsChangedListener(new MarkedElementsHelper.OnMarkedElementsChangedListener() {
            @Override
            public void onMarkedElementsChanged(int markedCount) {
                toolbar.getMenu().findItem(R.id.menu_save).setEnabled(markedCount > 0);
            }
        });

        ListView listView = (ListView) findViewById(R.id.list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new UsersListViewItemClickListener());
    }

	@Override
	protected void onResume(boolean sessionChanged) {
		super.onResume(sessionChanged);
		if (sessionChanged) {
			if (dataList != null)
				dataList.removeOnChangeListener(dataListOnChangeListener);
			// Falls back to FOLLOWERS when the extra is missing; the listener was removed from the
			// old list first, so the previous session's list stops calling back.
			switch (getIntent().getIntExtra(EXTRA_SOURCE, FOLLOWERS)) {
				case FOLLOWERS:	dataList = Sessions.hasCurrent() ? Sessions.getCurrent().followers : null;
					break;
				case FOLLOWING:	dataList = Sessions.hasCurrent() ? Sessions.getCurrent().friends : null;
					break;
			}
			if (dataList != null)
				dataList.addOnChangeListener(dataListOnChangeListener);
		}

		// Runs on every resume, not only when the session changes, because the listener ignores
		// changes made while the activity is not resumed and would otherwise leave the adapter
		// stale.
		dataListOnChangeListener.onChange(false);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Detaching here keeps the session's DataList from holding a reference to the destroyed
		// activity.
		if (dataList != null)
			dataList.removeOnChangeListener(dataListOnChangeListener);
	}

	private final OnChangeListener dataListOnChangeListener = new OnChangeListener() {
		@Override
		public void onChange(boolean streaming) {
			// With no current session, dataList is null and the adapter is given null data.
			if (isResumedd())
				adapter.setData(dataList != null ? dataList.fetch() : null);
		}
	};
}
