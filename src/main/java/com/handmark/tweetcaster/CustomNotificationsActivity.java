/*
 * Shows and edits the set of users who get custom notifications. On creation it builds the list
 * from the ids held in CustomNotificationsHelper, loading each user from the database. Tapping a
 * user row asks to confirm removal. Tapping a position past the users opens a tablet or phone user
 * selector. A chosen user arrives either through onActivityResult as a screen name or through
 * onSelectUser. Both paths go through addUser, which keeps the local list, the helper's stored set
 * and the adapter in step.
 */
package com.handmark.tweetcaster;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.tweetcaster.dialogs.ConfirmDialog;
import com.handmark.tweetcaster.tabletui.SelectUserDialogFragment;
import com.handmark.twitapi.TwitUser;

import java.util.ArrayList;
import java.util.Map;

public class CustomNotificationsActivity extends Activity
        implements SelectUserDialogFragment.OnSelectUserListener {

    /**
     * Request code matched in onActivityResult for a user picked by screen name.
     */
    public static final int REQUEST_USERS = 1;

    private ListView list;
    /**
     * Same order and contents as the adapter's rows; positions below its size map to users.
     */
    private ArrayList<TwitUser> users;
    private CustomNotificationsAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(R.style.AccountsTheme);
        setContentView(R.layout.custom_notifications);
        setTitle(R.string.label_custom_notifications_settings);

        list = (ListView) findViewById(R.id.list);

        users = new ArrayList<TwitUser>();

        // The helper keeps its ids in a HashMap, so row order follows the map's iteration order
        // rather than the order users were added. Keys are numeric id strings parsed to long.
        for (Map.Entry<String, String> pair : CustomNotificationsHelper.users.entrySet()) {
            TwitUser u = Tweetcaster.kernel.db.fetchUser(Long.parseLong(pair.getKey()));
            users.add(u);
        }

        adapter = new CustomNotificationsAdapter(this, users);
        list.setAdapter(adapter);
        list.setOnItemClickListener(listener);
    }

    private AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
            // Example: with 3 users, positions 0 to 2 offer removal, and any higher position
            // starts adding.
            if (position < users.size()) {
                displayRemoveDialog(position);
            } else {
                addClick();
            }
        }
    };

    private void displayRemoveDialog(final int position) {
        new ConfirmDialog.Builder(this).setTitle(R.string.label_custom_notifications_settings)
                .setMessage(R.string.text_custom_notific_remove_confirm)
                .setOnConfirmListener(new ConfirmDialog.OnConfirmListener() {

                    @Override
                    public void onConfirm() {
                        // The position is captured when the dialog opens. The user is removed from
                        // the local list, then from the persisted set, before the list view is
                        // refreshed.
                        TwitUser u = users.get(position);
                        users.remove(u);
                        CustomNotificationsHelper.removeUser(CustomNotificationsActivity.this,
                                u.id);
                        adapter.notifyDataSetChanged();
                    }
                }).show();
    }

    private void addClick() {
        if (Tweetcaster.isTablet) {
            new UserSelectorTablet(this).invoke();
        } else {
            new UserSelectorPhone(this).invoke();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        switch (requestCode) {
            case REQUEST_USERS:
                if (resultCode == RESULT_OK) {
                    // The selection comes back as a screen name. It is resolved in the database
                    // within the current account's id, and the result may be null.
                    String screen_name = data.getExtras().getString("com.handmark.tweetcaster.name");

                    TwitUser current_account = Tweetcaster.kernel.getCurrentSession().user;

                    TwitUser u = Tweetcaster.kernel.db.fetchUser(
                            Long.parseLong(current_account.id), screen_name);

                    addUser(u);
                }
                break;
        }
    }

    private void addUser(TwitUser u) {
        // Ignores null lookups and ids already in the set, so the same user is never listed twice.
        if (u != null && !CustomNotificationsHelper.hasUser(u.id)) {
            users.add(u);
            CustomNotificationsHelper.addUser(this, u.id);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches the adapter so the list view no longer refers to it after the activity is
        // destroyed.
        list.setAdapter(null);
        list = null;
        adapter = null;
    }

    @Override
    public void onSelectUser(TwitUser user) {
        addUser(user);
    }
}
