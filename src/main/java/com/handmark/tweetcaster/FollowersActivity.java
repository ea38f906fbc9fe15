/*
 * Shows either the subscribers or the members of one list, chosen by intent extras. create loads
 * the list and its owner from the database and feeds the adapter from the session's subscriber or
 * member query. Tapping a user opens their profile by screen name, and tapping the header scrolls
 * to the top. When the list belongs to the current account and members are shown, a long press
 * offers deletion and a header button opens a dialog for adding users. A static flag set elsewhere
 * causes the adapter to refresh on restart.
 */
package com.handmark.tweetcaster;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.tweetcaster.dialogs.AddUsersToListDialogBuilder;
import com.handmark.tweetcaster.dialogs.MenuDialog;
import com.handmark.twitapi.TwitList;
import com.handmark.twitapi.TwitUser;

import java.util.ArrayList;

public class FollowersActivity extends BaseActivity {

    private TwitList list;
    private FollowersAdapter fa;
    private ListView followers_list;
    /**
     * Taken from the intent, defaulting to true, so a missing extra shows subscribers.
     */
    private boolean isSubscribers;
    /**
     * True when the list's owner has the current account's id; together with members mode it
     * enables editing.
     */
    private boolean isMyList;

    /**
     * Checked in onRestart; when set, the adapter reloads its users.
     */
    public static boolean flag_users_changed = false;

    @Override
    protected void create1(Bundle savedInstanceState) {
    }

    @Override
    protected void create(Bundle savedInstanceState)
    {
        setContentView(R.layout.followers_layout);

        findViewById(R.id.btn_menu_profile).setVisibility(View.GONE);
        findViewById(R.id.header_image_profile).setVisibility(View.GONE);

        //list subscribers or members?
        Long list_id = getIntent().getLongExtra("com.handmark.tweetcaster.list_id", 0L);
        list = Tweetcaster.kernel.db.fetchList(list_id, 0L);
        TwitUser user = Tweetcaster.kernel.db.fetchUser(Long.parseLong(list.user.id));
        isSubscribers = getIntent().getBooleanExtra("com.handmark.tweetcaster.is_subscribers", true);
        // Compares id strings of the current account and the list owner.
        isMyList = Tweetcaster.kernel.getCurrentSession().user.id.equals(user.id);

        TextView header_text = (TextView) findViewById(R.id.header_fullname_text);
        TextView screenname_text = (TextView) findViewById(R.id.header_screenname_text);
        screenname_text.setText(list.full_name);

        if (isSubscribers) {
            header_text.setText(R.string.title_subscribers);
            // The owner's screen name and the list slug identify the list for the session query;
            // only the adapter source and the title differ between the two modes.
            fa = new FollowersAdapter(Tweetcaster.kernel.getCurrentSession().getListSubscribers(
                    user.screen_name, list.slug), this);
        } else {
            header_text.setText(R.string.title_members);
            fa = new FollowersAdapter(Tweetcaster.kernel.getCurrentSession().getListMembers(
                    user.screen_name, list.slug), this);
        }

        followers_list = (ListView) findViewById(R.id.followers_list);
        followers_list.setAdapter(fa);
        followers_list.setOnItemClickListener(usersClickListener);
        // Long-press editing is wired only for the owner viewing members; subscribers cannot be
        // removed here.
        if (isMyList && !isSubscribers) {
            followers_list.setOnItemLongClickListener(usersLongClickListener);
        }

        // Premium users get the ad view hidden.
        if (is_premium) {
            findViewById(R.id.ad).setVisibility(View.GONE);
        }

        View header = findViewById(R.id.header);
        header.setOnClickListener(headerClickListener);

        // Reuses the hidden profile menu button as an add button, with a plus background, under
        // the same owner-and-members condition.
        if (isMyList && !isSubscribers) {
            Button button = (Button) findViewById(R.id.btn_menu_profile);
            button.setBackgroundResource(R.drawable.header_plus);
            button.setVisibility(View.VISIBLE);
            button.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    showAddUsersDialog();
                }
            });
        }
    }

    private AdapterView.OnItemClickListener usersClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> adapter, View view, int index, long id) {
            // Rows whose item is null are ignored, and nothing opens.
            TwitUser user = (TwitUser) fa.getItem(index);
            if (user != null) {
                Intent intent = new Intent();
                intent.setClass(FollowersActivity.this, AccountProfile.class);
                intent.putExtra("com.handmark.tweetcaster.screen_name", user.screen_name);
                startActivity(intent);
            }
        }
    };

    private AdapterView.OnItemLongClickListener usersLongClickListener = new AdapterView.OnItemLongClickListener() {
        public boolean onItemLongClick(AdapterView<?> adapter, View view, int index, long id) {
            openContextMenu(index);
            // Returns true, so the long press is reported as handled.
            return true;
        }
    };

    private View.OnClickListener headerClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            followers_list.setSelection(0);
        }
    };

    private void openContextMenu(final int index) {
        final TwitUser user = (TwitUser)fa.getItem(index);
        if (user != null) {
            ArrayList<MenuItemDetails> menuItems = new ArrayList<MenuItemDetails>();

            // A single delete entry with code 0, which the selection listener below matches.
            menuItems.add(new MenuItemDetails(R.string.title_delete, R.drawable.dialog_icon_trash, 0));

            new MenuDialog.Builder(this)
                    .setTitle(user.name)
                    .setItems(menuItems)
                    .setOnItemSelectedListener(new MenuDialog.OnItemSelectedListener() {

                        public void onItemSelected(MenuItemDetails item) {
                            if (item.code == 0) {
                                // The current account's screen name addresses the list, which
                                // holds because the menu is offered only for the account's own
                                // lists. The request is issued and the row at the captured index
                                // is removed at once, without waiting for a result.
                                Tweetcaster.kernel.getCurrentSession()
                                    .deleteListMember(Tweetcaster.kernel.getCurrentSession().user.screen_name,
                                                        list.slug, user.id, true, FollowersActivity.this, null);
                                fa.delete(index);
                            }
                        }
                    })
                    .show();
        }
    }

    private void showAddUsersDialog() {
        // The list id string is parsed to long, and the dialog adds users to this existing list.
        new AddUsersToListDialogBuilder(this, Long.parseLong(list.id),
                AddUsersToListDialogBuilder.Mode.ADD_TO_EXISTING_LIST).show();
    }

    @Override
    public void onDestroy() {
        // The adapter is destroyed and then detached, before the base class's teardown.
        if (fa != null)
            fa.Destroy();
        if (followers_list != null) {
            followers_list.setAdapter(null);
        }
        super.onDestroy();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Reloads only when the flag is set and the adapter exists.
        if (flag_users_changed && fa != null)
            fa.refresh();
    }
}
