/*
 * Shows the users of one Twitter list, either its members or its subscribers, chosen by the source
 * extra. onCreate builds the toolbar menu, adapter and click handlers. onResume fetches the list
 * and its users data list from the current session and registers a change listener that pushes
 * fetched rows into the adapter. For the user's own list in members mode, the add menu and a
 * long-press delete popup are enabled. The listener is moved to the new data list whenever the
 * session changes, and it is removed in onDestroy.
 */
package com.handmark.tweetcaster;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.tweetcaster.datalists.DataListItem;
import com.handmark.tweetcaster.datalists.OnChangeListener;
import com.handmark.tweetcaster.listeners.UsersListViewItemClickListener;
import com.handmark.tweetcaster.sessions.Sessions;
import com.handmark.tweetcaster.sessions.UsersDataList;
import com.handmark.tweetcaster.twitapi.TwitList;
import com.handmark.tweetcaster.twitapi.TwitUser;
import com.handmark.tweetcaster.utils.TwitListHelper;

public class ListUsersActivity extends SessionWithAdActivity {

    /**
     * Intent extra keys, read back in onCreate and onResume; getOpenIntent is the only place that
     * writes them.
     */
    private static final String EXTRA_SOURCE = "com.handmark.tweetcaster.source";
    private static final String EXTRA_LIST_ID = "com.handmark.tweetcaster.list_id";

    /**
     * Source values for getOpenIntent; only SUBSCRIBERS is compared, so any other value, MEMBERS
     * included, means members mode.
     */
    public static final int MEMBERS = 100;
    public static final int SUBSCRIBERS = 200;

    public static Intent getOpenIntent(Context context, long listId, int source) {
        return new Intent(context, ListUsersActivity.class).putExtra(EXTRA_LIST_ID, listId)
                .putExtra(EXTRA_SOURCE, source);
    }

    private boolean isSubscribers;
    private Toolbar toolbar;
    private TwitList list;
    private UsersAdapter adapter;
    private UsersDataList dataList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_users_activity);
        // A missing source extra defaults to SUBSCRIBERS, so the screen opens in subscribers mode
        // unless the caller asks otherwise.
        isSubscribers = getIntent().getIntExtra(EXTRA_SOURCE, SUBSCRIBERS) == SUBSCRIBERS;
        
        toolbar = (Toolbar) findViewById(R.id.header_toolbar);
        toolbar.setTitle(isSubscribers ? R.string.title_subscribers : R.string.title_members);
        toolbar.inflateMenu(R.menu.list_users_activity);

        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                switch (menuItem.getItemId()) {
                case R.id.menu_add_from_search:
                    // Each add action passes the current list id, so it relies on onResume having
                    // loaded list before the menu is used.
                    startActivity(SearchUsersActivity.getOpenIntent(ListUsersActivity.this, SearchUsersActivity.SELECT_USERS, list.id));
                    break;
                case R.id.menu_add_from_followers:
                    startActivity(AddUsersToListActivity.getOpenIntent(ListUsersActivity.this, list.id, AddUsersToListActivity.FOLLOWERS));
                    break;
                case R.id.menu_add_from_following:
                    startActivity(AddUsersToListActivity.getOpenIntent(ListUsersActivity.this, list.id, AddUsersToListActivity.FOLLOWING));
                    break;
                }
                return true;
            }
        });

        adapter = new UsersAdapter(this, UsersAdapter.PHONE_FULL);
        
        ListView listView = (ListView) findViewById(R.id.list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new UsersListViewItemClickListener());
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // The long press is consumed only for the user's own list in members mode.
                // Returning false elsewhere leaves the long press unhandled.
                if (TwitListHelper.isMy(list) && !isSubscribers) {
                    DataListItem item = adapter.getItem(position);
                    // Non-user rows, whatever other kinds the adapter holds, get no popup but
                    // still consume the long press.
                    if (item instanceof DataListItem.User) {
                        final TwitUser user = ((DataListItem.User) item).user;
                        CenteredPopupMenu pMenu = new CenteredPopupMenu(ListUsersActivity.this, view);
                        pMenu.inflate(R.menu.list_user);
                        pMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {
                                if (item.getItemId() == R.id.menu_delete) {
                                    // Sends the removal to the session and then drops the user
                                    // from the local data list at once, so the row disappears
                                    // without waiting for a reload.
                                    Sessions.getCurrent().deleteUserFromList(list.id, user.id, null);
                                    dataList.delete(user);
                                }
                                return true;
                            }
                        });
                        pMenu.show();
                    }
                    return true;
                }
                return false;
            }
        });

    }
    
    @Override
    protected void onResume(boolean sessionChanged) {
        super.onResume(sessionChanged);
        // Data list and toolbar state are rebuilt only when the session changed; an ordinary
        // resume keeps the existing list and data list.
        if (sessionChanged) {
            if (dataList != null) {
                // Detaching from the old data list first keeps a previous session's list from
                // still pushing rows into this adapter.
                dataList.removeOnChangeListener(dataListOnChangeListener);
            }
            if (Sessions.hasCurrent()) {
                // The list comes from the session cache by the id in the intent, defaulting to 0
                // when the extra is missing.
                list = Sessions.getCurrent().getListFromCache(getIntent().getLongExtra(EXTRA_LIST_ID, 0));
                toolbar.setSubtitle(list.full_name);
                toolbar.getMenu().findItem(R.id.menu_add).setVisible(TwitListHelper.isMy(list) && !isSubscribers);
                dataList = isSubscribers ? Sessions.getCurrent().getListSubscribersDataList(list) : Sessions.getCurrent()
                        .getListMembersDataList(list);
                dataList.addOnChangeListener(dataListOnChangeListener);
            } else {
                dataList = null;
            }
        }
        // Runs on every resume because onChange is ignored while the activity is not resumed, so
        // changes that arrived while paused are picked up here.
        dataListOnChangeListener.onChange(false);
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (dataList != null) {
            dataList.removeOnChangeListener(dataListOnChangeListener);
        }
    }

    private final OnChangeListener dataListOnChangeListener = new OnChangeListener() {
        @Override
        public void onChange(boolean isAfterStreaming) {
            if (isResumedd()) {
                // A null data list, when there is no current session, is passed on as null data.
                adapter.setData(dataList != null ? dataList.fetch() : null);
            }
        }
    };
    
}
