/*
 * Shows the lists that a user, named by the user_name extra, is a member of. The data list is the
 * session's own memberships when that user is the signed-in account; otherwise
 * ListsDataList.Factory builds one. Its change events refill the ListsAdapter on the UI thread.
 * Tapping a row opens the list timeline, a long press opens the list options dialog, and onDestroy
 * unregisters the listener and destroys the adapter.
 */
package com.handmark.tweetcaster;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.tweetcaster.db.BaseDataList;
import com.handmark.tweetcaster.db.DbTweetStorage;
import com.handmark.tweetcaster.db.ListsDataList;
import com.handmark.twitapi.TwitList;
import com.handmark.twitapi.TwitUser;

public class ListedActivity extends BaseActivity {
    public static final String EXTRA_NAME_USER_NAME = "user_name";

    private ListsDataList membersLists;
    private ListsAdapter adapter;

    /**
     * Refreshes the adapter with a fresh fetch, posted with runOnUiThread, and skips it once the
     * activity is finishing.
     */
    private BaseDataList.EventsListener cursorDataListCallback = new BaseDataList.EventsListener() {
        @Override
        public void onChange(boolean isAfterStreaming) {
            if (!isFinishing()) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        adapter.setData(membersLists.fetchData());
                    }
                });
            }
        }
    };

    /**
     * Lets this screen open without a signed-in session, in which case create looks the user up
     * with account id 0.
     */
    public ListedActivity() {
        sessionRequired = false;
    }

    /**
     * Only sets the layout; the views are looked up in create.
     */
    @Override
    protected void create1(Bundle savedInstanceState) {
        setContentView(R.layout.listed_layout);
    }

    @Override
    protected void create(Bundle savedInstanceState) {
        String screen_name = getIntent().getStringExtra(EXTRA_NAME_USER_NAME);
        long account_id = 0L;
        if (Tweetcaster.isHaveSession()) {
            account_id = Long.parseLong(Tweetcaster.kernel.getCurrentSession().user.id);
        }

        TwitUser user = Tweetcaster.kernel.db.fetchUser(account_id, screen_name);
        if (is_premium) {
            findViewById(R.id.ad).setVisibility(View.GONE);
        }
        // Compares the looked-up user's id with the account id. A match uses the session's own
        // membership list; otherwise a per-user list is built over a DbTweetStorage wrapping the
        // kernel db.
        if (account_id == Long.parseLong(user.id)) {
            membersLists = Tweetcaster.kernel.getCurrentSession().lists.getMemberships();
        } else {
            membersLists = ListsDataList.Factory.getUserListMemberships(Long.parseLong(user.id),
                    user.screen_name, new DbTweetStorage(Tweetcaster.kernel.db),
                    Tweetcaster.kernel.getCurrentSession());
        }
        membersLists.addEventsListener(cursorDataListCallback);
        adapter = new ListsAdapter(membersLists.fetchData(), this);
        ListView list = (ListView) findViewById(R.id.list);
        list.setAdapter(adapter);
        list.setOnItemClickListener(itemClickListener);
        list.setOnItemLongClickListener(itemLongClickListener);
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            TwitList twitList = adapter.getItem(position).list;
            if (twitList != null) {
                Intent intent = new Intent();
                intent.setClass(ListedActivity.this, ListsTimeline.class);
                // ListsTimeline takes an array of list ids; here the array holds just the tapped
                // list.
                intent.putExtra("com.handmark.tweetcaster.list_ids",
                        new long[] { Long.parseLong(twitList.id) });
                startActivity(intent);
            }
        }
    };

    private AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            TwitList twitList = adapter.getItem(position).list;
            if (twitList != null) {
                new TwitListOptionsDialogBuilder(ListedActivity.this, twitList)
                        .setOnListChangedListener(new TwitListOptionsDialogBuilder.OnListChangedListener() {
                            @Override
                            public void onListChanged() {
                                // After a change made through the options dialog, the adapter is
                                // refilled straight away without waiting for a data list event.
                                adapter.setData(membersLists.fetchData());
                            }
                        }).show();
                // Returning true consumes the long press; rows with no list return false so it is
                // not consumed.
                return true;
            }
            return false;
        }
    };

    @Override
    protected void onDestroy() {
        // Both fields may still be null if create did not reach them, hence the checks.
        if (membersLists != null)
            membersLists.removeEventsListener(cursorDataListCallback);
        if (adapter != null)
            adapter.Destroy();
        super.onDestroy();
    }
}
