/*
 * Shows the details of one list taken from the current session's cache and routes each clickable
 * view and toolbar menu item to the matching list action or screen. The list id arrives as an
 * intent extra written by getOpenIntent. onCreate only wires listeners; the list itself is loaded
 * in showList. showList runs from onResume when popped is true and a session exists, and again
 * when an action reports that the list changed. The click and menu handlers read the list field,
 * so they depend on showList having run first. Results from list actions come back through
 * onResult, which can close the screen and tell the caller the list was removed.
 */
package com.handmark.tweetcaster;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.handmark.tweetcaster.media.MediaDisplayer;
import com.handmark.tweetcaster.sessions.Sessions;
import com.handmark.tweetcaster.twitapi.TwitList;
import com.handmark.tweetcaster.utils.Helper;
import com.handmark.tweetcaster.utils.TwitListHelper;
import com.handmark.tweetcaster.utils.UserHelper;
import com.handmark.tweetcaster.utils.ViewHelper;

public class ListDetailsActivity extends SessionedActivity implements OnResultListener {

    /**
     * Intent extra key for the list id; getOpenIntent writes it, and showList reads it back with 0
     * as the fallback when it is absent.
     */
    private static final String EXTRA_LIST_ID = "com.handmark.tweetcaster.list_id";
    /**
     * Result extra set to true when the list was deleted, so the caller of this screen can act on
     * the removal.
     */
    public static final String RESULT_REMOVED = "com.handmark.tweetcaster.removed";

    private Toolbar toolbar;
    /**
     * Reloaded from the session cache on every showList call and null until the first one; the
     * click and menu handlers pass it on without a null check.
     */
    private TwitList list;

    public static Intent getOpenIntent(Context context, long listId) {
        return new Intent(context, ListDetailsActivity.class).putExtra(EXTRA_LIST_ID, listId);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_details_activity);

        toolbar = (Toolbar)findViewById(R.id.header_toolbar);
        toolbar.inflateMenu(R.menu.list_details_activity);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Each toolbar menu item goes straight to the shared list action handler with its
                // own id, so items such as delete, subscribe and unsubscribe need no handling
                // here.
                ListActionsHelper.onAction(item.getItemId(), ListDetailsActivity.this, list);
                return true;
            }
        });

        // One listener serves every clickable view and dispatches on view id. Buttons that mirror
        // menu actions forward the matching menu id to ListActionsHelper, so the button and the
        // menu item behave the same.
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.header_toolbar:
                        // Tapping the toolbar opens the profile of the list's owner.
                        startActivity(ProfileActivity.getOpenIntent(ListDetailsActivity.this, list.user.screen_name));
                        break;
                    case R.id.members:
                        startActivity(ListUsersActivity.getOpenIntent(ListDetailsActivity.this, list.id, ListUsersActivity.MEMBERS));
                        break;
                    case R.id.followers:
                        startActivity(ListUsersActivity.getOpenIntent(ListDetailsActivity.this, list.id, ListUsersActivity.SUBSCRIBERS));
                        break;
                    case R.id.button_timeline:
                        startActivity(ListsTimelineActivity.getOpenIntent(ListDetailsActivity.this, list.id));
                        break;
                    case R.id.list_edit_btn:
                        ListActionsHelper.onAction(R.id.menu_manage, ListDetailsActivity.this, list);
                        break;
                    case R.id.make_own:
                        ListActionsHelper.onAction(R.id.menu_make_own, ListDetailsActivity.this, list);
                        break;
                    case R.id.add_to_existing:
                        ListActionsHelper.onAction(R.id.menu_add_to_existiong, ListDetailsActivity.this, list);
                        break;
                    case R.id.list_multiple:
                        ListActionsHelper.onAction(R.id.menu_view_multiple_lists, ListDetailsActivity.this, list);
                        break;
                    case R.id.list_merge:
                        // The merge state is read before acting: a merged list is unmerged, and
                        // any other list is merged.
                        boolean wasMerged = Sessions.getCurrent().mergedListsWrapper.contains(list.id);
                        ListActionsHelper.onAction(wasMerged ? R.id.menu_unmerge_from_timeline : R.id.menu_merge_to_timeline, ListDetailsActivity.this, list);
                        // The buttons are updated with the inverted state at once instead of
                        // re-reading the session. For example, when wasMerged is false, true is
                        // passed, which shows the remove label and reveals the color button.
                        updateMergeAndColorButtons(!wasMerged);
                        break;
                    case R.id.list_share:
                        ListActionsHelper.onAction(R.id.menu_share, ListDetailsActivity.this, list);
                        break;
                    case R.id.list_color:
                        ListActionsHelper.onAction(R.id.menu_color_code, ListDetailsActivity.this, list);
                        break;
                }
            }
        };
        toolbar.setOnClickListener(clickListener);
        findViewById(R.id.members).setOnClickListener(clickListener);
        findViewById(R.id.followers).setOnClickListener(clickListener);
        findViewById(R.id.button_timeline).setOnClickListener(clickListener);
        findViewById(R.id.make_own).setOnClickListener(clickListener);
        findViewById(R.id.add_to_existing).setOnClickListener(clickListener);
        findViewById(R.id.list_multiple).setOnClickListener(clickListener);
        findViewById(R.id.list_merge).setOnClickListener(clickListener);
        findViewById(R.id.list_share).setOnClickListener(clickListener);
        findViewById(R.id.list_color).setOnClickListener(clickListener);
        findViewById(R.id.list_edit_btn).setOnClickListener(clickListener);
    }

    @Override
    protected void onResume(boolean popped) {
        super.onResume(popped);
        // Reloads only when popped is true and a session exists, because showList reads the
        // current session's cache.
        if (popped && Sessions.hasCurrent()) {
            showList();
        }
    }

    @Override
    public void onResult(String tag, boolean ok, Object... customResult) {
        // The tags are string literals that must match the ones ListActionsHelper reports.
        switch (tag) {
            case "list_actions_helper_list_changed":
                showList();
                break;
            case "list_actions_helper_list_deleted":
                // A deleted list can no longer be shown, so the screen returns RESULT_OK with the
                // removed flag set to true and closes.
                setResult(RESULT_OK, new Intent().putExtra(RESULT_REMOVED, true));
                finish();
                break;
        }
        // Forwarded for every tag, including the two handled above, so the helper can finish its
        // own handling.
        ListActionsHelper.onResult(this, tag, ok, customResult);
    }

    /**
     * Fills all views from the cached list and sets button and menu visibility from ownership and
     * subscription. For example, for a list that belongs to someone else and that the user
     * follows, the multiple-lists and merge buttons show; edit, make-own and add-to-existing hide;
     * and the menu offers unsubscribe but neither subscribe nor delete.
     */
    private void showList() {
        list = Sessions.getCurrent().getListFromCache(getIntent().getLongExtra(EXTRA_LIST_ID, 0L));
        boolean myList = UserHelper.isMe(list.user);
        boolean listMerged = Sessions.getCurrent().mergedListsWrapper.contains(list.id);
        toolbar.setTitle(list.user.name);
        toolbar.setSubtitle("@" + list.user.screen_name);
        MediaDisplayer.displayUserImage(UserHelper.getDensitiesAvatarUrl(list.user), toolbar);
        ((TextView)findViewById(R.id.name)).setText(list.name);
        TextView descriptionTextView = (TextView)findViewById(R.id.description_list);
        descriptionTextView.setText(list.description);
        // The description view is hidden when the text is null or empty, so no blank line is left
        // in the layout.
        ViewHelper.setVisibleOrGone(descriptionTextView, list.description != null && !list.description.equals(""));
        ViewHelper.setVisibleOrGone(findViewById(R.id.is_lock_icon), TwitListHelper.isPrivate(list));
        ((TextView)findViewById(R.id.subscriber_count_list)).setText(Helper.getFormattedNumber(list.subscriber_count));
        ((TextView)findViewById(R.id.member_count_list)).setText(Helper.getFormattedNumber(list.member_count));

        ViewHelper.setVisibleOrGone(findViewById(R.id.list_edit_btn), myList);
        ViewHelper.setVisibleOrGone(findViewById(R.id.make_own), !myList);
        ViewHelper.setVisibleOrGone(findViewById(R.id.add_to_existing), !myList);
        // Viewing several lists and merging into the timeline are offered only for lists the user
        // owns or follows.
        ViewHelper.setVisibleOrGone(findViewById(R.id.list_multiple), myList || list.following);
        ViewHelper.setVisibleOrGone(findViewById(R.id.list_merge), myList || list.following);

        toolbar.getMenu().findItem(R.id.menu_delete).setVisible(myList);
        // Subscribe and unsubscribe never show together, and both are hidden for the user's own
        // lists.
        toolbar.getMenu().findItem(R.id.menu_subscribe).setVisible(!(myList || list.following));
        toolbar.getMenu().findItem(R.id.menu_unsubscribe).setVisible(!myList && list.following);

        updateMergeAndColorButtons(listMerged);
    }

    /**
     * isMerged drives two things: the color button shows only for merged lists, and the merge
     * button switches between its merge and remove labels.
     */
    private void updateMergeAndColorButtons(boolean isMerged) {
        ViewHelper.setVisibleOrGone(findViewById(R.id.list_color), isMerged);
        ((Button)findViewById(R.id.list_merge)).setText(isMerged
                ? R.string.remove_from_timeline
                : R.string.merge_into_timeline);
    }
}
