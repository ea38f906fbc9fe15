/*
 * Shows a tablet popup menu of actions for one Twitter list and carries out the chosen action.
 * onClick reads the current session's merged-list and bookmark state, then hides items that don't
 * fit whether the list is the user's own, followed, merged or bookmarked. Navigation actions start
 * activities or a fragment dialog keyed by the list id. Server actions (delete, subscribe,
 * unsubscribe) show a progress dialog and report to one ready listener built in the constructor.
 * That listener dismisses the dialog and tells the activity that the list changed.
 */
package com.handmark.tweetcaster.listeners;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.PopupMenu;
import android.text.Html;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;

import com.handmark.tweetcaster.ErrorMachiningOnReadyListener;
import com.handmark.tweetcaster.R;
import com.handmark.tweetcaster.TwitListOptionsDialogBuilder;
import com.handmark.tweetcaster.dialogs.ConfirmDialog;
import com.handmark.tweetcaster.sessions.OnReadyListener;
import com.handmark.tweetcaster.sessions.Sessions;
import com.handmark.tweetcaster.tabletui.ListAddToExistingActivity;
import com.handmark.tweetcaster.tabletui.ListAddUsersActivity;
import com.handmark.tweetcaster.tabletui.ListEditFragment;
import com.handmark.tweetcaster.tabletui.ListMakeOwnActivity;
import com.handmark.twitapi.TwitException;
import com.handmark.twitapi.TwitList;
import com.handmark.utils.ColorCodeHelper;
import com.handmark.utils.TwitListHelper;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class TabletOnListActionsClickListener {

    private final Activity activity;
    /**
     * One listener instance is reused for every server request started from this object's menus.
     */
    private final OnReadyListener<TwitList> readyListener;

    /**
     * Written by each server action just before its session request is issued, because the ready
     * listener dismisses whatever dialog is stored here without checking it.
     */
    private ProgressDialog progressDialog;

    public TabletOnListActionsClickListener(Activity activity) {
        this.activity = activity;

        readyListener = new ErrorMachiningOnReadyListener<TwitList>(this.activity) {

            @Override
            public void onReady(TwitList result, TwitException error) {
                progressDialog.dismiss();
                super.onReady(result, error);
                // The superclass handling runs for success and error alike. The activity is told
                // to refresh only when a result came back and it implements
                // ListEditFragment.OnListChangedListener.
                if (result != null && TabletOnListActionsClickListener.this.activity instanceof ListEditFragment.OnListChangedListener) {
                    ((ListEditFragment.OnListChangedListener) TabletOnListActionsClickListener.this.activity).onListChanged();
                }
            }
        };
    }

    public void onClick(View v, final TwitList list) {

        // Both flags are read once, when the menu opens, and only decide which items are visible;
        // the click handler acts on list.id alone.
        final boolean mergedToTimeline = Sessions.getCurrent().getMergedLists().contains(list.id);
        final boolean bookmarked = Sessions.getCurrent().containsListInBookmarks(list.id);

        PopupMenu popupMenu = new PopupMenu(activity, v);
        popupMenu.inflate(R.menu.tablet_list);

        // Adding members, managing and deleting are offered only when TwitListHelper.isMy reports
        // the list as the user's own.
        popupMenu.getMenu().findItem(R.id.menu_add_members).setVisible(TwitListHelper.isMy(list));
        popupMenu.getMenu().findItem(R.id.menu_manage).setVisible(TwitListHelper.isMy(list));
        popupMenu.getMenu().findItem(R.id.menu_delete).setVisible(TwitListHelper.isMy(list));
        // For someone else's list exactly one of subscribe and unsubscribe shows, chosen by
        // list.following; an own list shows neither.
        popupMenu.getMenu().findItem(R.id.menu_subscribe).setVisible(!TwitListHelper.isMy(list) && !list.following);
        popupMenu.getMenu().findItem(R.id.menu_unsubscribe).setVisible(!TwitListHelper.isMy(list) && list.following);
        popupMenu.getMenu().findItem(R.id.menu_make_own).setVisible(!TwitListHelper.isMy(list));
        popupMenu.getMenu().findItem(R.id.menu_add_to_existiong).setVisible(!TwitListHelper.isMy(list));
        // Merge is offered for owned or followed lists that are not merged yet. Once a list is
        // merged, unmerge and color coding replace it. Example: a followed, unmerged list shows
        // merge but neither unmerge nor color code.
        popupMenu.getMenu().findItem(R.id.menu_merge_to_timeline).setVisible((TwitListHelper.isMy(list) || list.following) && !mergedToTimeline);
        popupMenu.getMenu().findItem(R.id.menu_unmerge_from_timeline).setVisible(mergedToTimeline);
        popupMenu.getMenu().findItem(R.id.menu_color_code).setVisible(mergedToTimeline);

        popupMenu.getMenu().findItem(R.id.menu_add_bookmark).setVisible(!bookmarked);
        popupMenu.getMenu().findItem(R.id.menu_remove_bookmark).setVisible(bookmarked);

        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                switch (menuItem.getItemId()) {
                    case R.id.menu_merge_to_timeline: {
                        // Merging and unmerging only change the session's merged-list state; no
                        // progress dialog or ready listener is involved.
                        Sessions.getCurrent().getMergedLists().merge(list.id, activity);
                        break;
                    }
                    case R.id.menu_unmerge_from_timeline: {
                        Sessions.getCurrent().getMergedLists().unmerge(list.id, activity);
                        break;
                    }
                    case R.id.menu_add_members: {
                        Intent intent = new Intent();
                        intent.setClass(activity, ListAddUsersActivity.class);
                        // Each of the three activity launches passes the list id under the same
                        // extra key.
                        intent.putExtra("com.handmark.tweetcaster.list_id", list.id);
                        activity.startActivity(intent);

                        break;
                    }
                    case R.id.menu_make_own: {
                        Intent intent = new Intent();
                        intent.setClass(activity, ListMakeOwnActivity.class);
                        intent.putExtra("com.handmark.tweetcaster.list_id", list.id);
                        activity.startActivity(intent);

                        break;
                    }
                    case R.id.menu_add_to_existiong: {
                        Intent intent = new Intent();
                        intent.setClass(activity, ListAddToExistingActivity.class);
                        intent.putExtra("com.handmark.tweetcaster.list_id", list.id);
                        activity.startActivity(intent);

                        break;
                    }
                    case R.id.menu_manage: {
                        final ListEditFragment listEditFragment = new ListEditFragment();
                        final Bundle args = new Bundle();
                        // The edit fragment gets the id under the bundle key "list_id", which
                        // differs from the key used for the activity extras.
                        args.putLong("list_id", list.id);
                        listEditFragment.setArguments(args);
                        listEditFragment.show(activity.getFragmentManager(), "editList");
                        break;
                    }
                    case R.id.menu_share: {
                        TwitListOptionsDialogBuilder.onShare(list.slug, list.user.screen_name, activity);
                        break;
                    }
                    case R.id.menu_delete: {
                        // Deletion waits for confirmation. The list name is HTML-escaped before
                        // being formatted into the message, which is then parsed as HTML, so
                        // markup characters in the name show literally.
                        new ConfirmDialog.Builder(activity).setIcon(R.drawable.dialog_icon_block).setTitle(
                                R.string.title_remove)
                                .setMessage(
                                        Html.fromHtml(String.format(activity.getString(R.string.delete_list_message),
                                                TextUtils.htmlEncode(list.name)))).setOnConfirmListener(new ConfirmDialog.OnConfirmListener() {

                            @Override
                            public void onConfirm() {
                                // Unmerges first, so the timeline no longer merges a list that is
                                // being deleted; then it shows progress and issues the delete.
                                Sessions.getCurrent().getMergedLists().unmerge(list.id, activity);
                                progressDialog = ProgressDialog.show(activity, null,
                                        activity.getString(R.string.title_processing_long));
                                Sessions.getCurrent().deleteList(list.id, readyListener);
                            }
                        }).show();
                        break;
                    }
                    case R.id.menu_subscribe: {
                        progressDialog = ProgressDialog.show(activity, null,
                                activity.getString(R.string.title_processing_long));
                        // Subscribing leaves merge state alone; the ready listener dismisses the
                        // dialog shown just above.
                        Sessions.getCurrent().subscribeToList(list.id, readyListener);
                        break;
                    }
                    case R.id.menu_unsubscribe: {
                        // Unsubscribing also unmerges before the request, as delete does.
                        Sessions.getCurrent().getMergedLists().unmerge(list.id, activity);
                        progressDialog = ProgressDialog.show(activity, null,
                                activity.getString(R.string.title_processing_long));
                        Sessions.getCurrent().unsubscribeFromList(list.id, readyListener);
                        break;
                    }
                    case R.id.menu_color_code: {
                        ColorCodeHelper.showSelectListColorDialog(list.id, activity, null);
                        break;
                    }
                    case R.id.menu_add_bookmark: {
                        // Adding a bookmark stores the whole list object, while removing one needs
                        // only its id.
                        Sessions.getCurrent().addListToBookmarks(list);
                        break;
                    }
                    case R.id.menu_remove_bookmark: {
                        Sessions.getCurrent().removeListFromBookmarks(list.id);
                        break;
                    }
                }
                // Every click, including ids matched by no case, is reported as handled.
                return true;
            }
        });
        popupMenu.show();
    }
}
