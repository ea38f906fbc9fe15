package com.handmark.tweetcaster;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.tweetcaster.datalists.DataListItem;
import com.handmark.tweetcaster.datalists.OnChangeListener;
import com.handmark.tweetcaster.listeners.HomeOnClickListener;
import com.handmark.tweetcaster.listeners.UsersListViewItemClickListener;
import com.handmark.tweetcaster.sessions.OnReadyListener;
import com.handmark.tweetcaster.sessions.Sessions;
import com.handmark.tweetcaster.sessions.UsersDataList;
import com.handmark.tweetcaster.twitapi.TwitException;
import com.handmark.tweetcaster.twitapi.TwitUser;

/**
 * The current account's blocked users. A tap opens the profile; a long press offers unblock,
 * which removes the user from the list once the server has answered.
 */
public class BlockedUsersActivity extends SessionedActivity {

    private UsersAdapter adapter;
    private UsersDataList dataList;

    private final OnChangeListener changeListener = new OnChangeListener() {
        @Override
        public void onChange(boolean isAfterStreaming) {
            if (isResumedd()) {
                adapter.setData(dataList != null ? dataList.fetch() : null);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.blocked_users_activity);

        Toolbar toolbar = (Toolbar) findViewById(R.id.header_toolbar);
        toolbar.setNavigationOnClickListener(new HomeOnClickListener());

        adapter = new UsersAdapter(this, UsersAdapter.PHONE_BASE);
        ListView listView = (ListView) findViewById(R.id.list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new UsersListViewItemClickListener());
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                DataListItem item = adapter.getItem(position);
                if (!(item instanceof DataListItem.User)) {
                    return false;
                }
                final TwitUser user = ((DataListItem.User) item).user;
                CenteredPopupMenu popupMenu = new CenteredPopupMenu(BlockedUsersActivity.this, view);
                popupMenu.getMenu().add(R.string.title_unblock);
                popupMenu.setOnMenuItemClickListener(new CenteredPopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        Sessions.getCurrent().setBlockUser(user.id, false, new OnReadyListener<TwitUser>() {
                            @Override
                            public void onReady(TwitUser result, TwitException exception) {
                                if (result != null) {
                                    if (dataList != null) {
                                        dataList.delete(user);
                                    }
                                } else if (exception != null && !isFinishing()) {
                                    AlertDialogFragment.showError(BlockedUsersActivity.this, exception);
                                }
                            }
                        });
                        return true;
                    }
                });
                popupMenu.show();
                return true;
            }
        });
    }

    @Override
    protected void onResume(boolean accChanged) {
        super.onResume(accChanged);
        if (accChanged) {
            if (dataList != null) {
                dataList.removeOnChangeListener(changeListener);
            }
            dataList = Sessions.hasCurrent() ? Sessions.getCurrent().getBlockedUsersDataList() : null;
            if (dataList != null) {
                dataList.addOnChangeListener(changeListener);
            }
            adapter.setEmptyText(Sessions.hasCurrent()
                    ? getString(R.string.has_not_blocked_anyone, "@" + Sessions.getCurrent().accountUserScreenName) : "");
        }
        changeListener.onChange(false);
    }

    @Override
    protected void onDestroy() {
        if (dataList != null) {
            dataList.removeOnChangeListener(changeListener);
        }
        super.onDestroy();
    }
}
