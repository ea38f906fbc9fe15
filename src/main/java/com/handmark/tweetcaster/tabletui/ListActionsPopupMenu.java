/*
 * Builds a popup of actions for one Twitter list and carries out the one the user picks.
 * OnConfigureMenuItems chooses entries from four facts: whether the current session user owns the
 * list, follows it, has merged it into the timeline, and has bookmarked it. OnItemSelected maps
 * each chosen code to a dialog, an activity launch, a bookmark change or a session request.
 * Delete, subscribe and unsubscribe report back through listChangedCallback, which tells the host
 * activity the list changed.
 */
package com.handmark.tweetcaster.tabletui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;

import com.handmark.tweetcaster.MenuItemDetails;
import com.handmark.tweetcaster.R;
import com.handmark.tweetcaster.TwitListOptionsDialogBuilder;
import com.handmark.tweetcaster.bookmarks.Bookmarks;
import com.handmark.tweetcaster.dialogs.ConfirmDialog;
import com.handmark.tweetcaster.sessions.Session;
import com.handmark.tweetcaster.sessions.Sessions;
import com.handmark.twitapi.TwitList;

import java.util.ArrayList;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class ListActionsPopupMenu extends ActionsPopupMenu {

    /*
    * Request code
    */

    public static final int REQUEST_ADD_MEMBERS = 33993;

    /**
     * Values represent actions
     */

    private static final int DELETE = 0;
    /**
     * These codes are the only thing OnItemSelected uses to tell actions apart, so each must stay
     * distinct from the others and from DELETE above.
     */
    private static final int EDIT = 1;
    private static final int SHARE = 2;
    private static final int MAKE_OWN = 3;
    private static final int ADD_TO_EXISTING = 4;
    private static final int MERGE_TIMELINE = 5;
    private static final int UNMERGE_TIMELINE = 6;
    private static final int SUBSCRIBE = 7;
    private static final int UNSUBSCRIBE = 8;
    private static final int ADD_MEMBERS = 9;
    private static final int COLOR_CODE_LISTS = 10;
    private static final int ADD_BOOKMARK = 11;
    private static final int REMOVE_BOOKMARK = 12;
    private static final int MEMBERS       = 13;
    private static final int SUBSCRIBERS   = 14;

    private final TwitList list;
    private final ListsEditFragment.OnListChangedListener activityCallback;
    /**
     * When true, the menu begins with Members and Subscribers entries ahead of every other item.
     */
    private final boolean showUsersItems;

    public ListActionsPopupMenu(Activity activity, View anchor,
                                TwitList list) {
        // The shorter constructor leaves out the Members and Subscribers entries.
        this(activity,anchor,list,false);
    }

    public ListActionsPopupMenu(Activity activity, View anchor,
                                TwitList list, boolean showUsersItems) {
        super(activity, anchor);
        // The cast throws ClassCastException unless the host activity implements
        // OnListChangedListener, so only such activities can open this menu.
        activityCallback = (ListsEditFragment.OnListChangedListener) activity;
        this.list = list;
        this.showUsersItems = showUsersItems;
    }

    @Override
    protected void OnConfigureMenuItems(ArrayList<MenuItemDetails> menuItems) {
        // Ownership is decided by comparing the list owner's id with the current session user's
        // id. Owners get add members, manage and remove; anyone else gets subscribe or
        // unsubscribe, make own and add to existing.
        boolean isMe = list.user.id == Sessions.getCurrent().getUser().id;
        if(showUsersItems){
            menuItems.add(new MenuItemDetails(R.string.title_members,      MEMBERS));
            menuItems.add(new MenuItemDetails(R.string.title_subscribers,       SUBSCRIBERS));
        }
        if (isMe) {
            menuItems.add(new MenuItemDetails(R.string.title_add_members,
                    ADD_MEMBERS));
            menuItems.add(new MenuItemDetails(R.string.manage_list,
                    EDIT));
            menuItems.add(new MenuItemDetails(R.string.title_remove , DELETE));
        } else {
            if (!list.following)
                menuItems.add(new MenuItemDetails(R.string.title_subscribe_list, SUBSCRIBE));
            else
                menuItems.add(new MenuItemDetails(R.string.title_unsubscribe_list, UNSUBSCRIBE));
            menuItems.add(new MenuItemDetails(R.string.make_own,
                    MAKE_OWN));
            menuItems.add(new MenuItemDetails(R.string.add_to_existing,
                    ADD_TO_EXISTING));
        }

        // Merging into the timeline is offered only for lists the user owns or follows, and the
        // entry flips to remove once the list is merged. For example, another user's list that is
        // followed, merged and bookmarked yields seven items: unsubscribe, make own, add to
        // existing, remove from timeline, share, color code, remove bookmark.
        if (isMe || list.following) {
            if (Sessions.getCurrent().getMergedLists().contains(list.id)) {
                menuItems.add(new MenuItemDetails(R.string.remove_from_timeline,
                        UNMERGE_TIMELINE));
            } else {
                menuItems.add(new MenuItemDetails(R.string.merge_into_timeline,
                        MERGE_TIMELINE));
            }
        }
        menuItems.add(new MenuItemDetails(R.string.label_share, SHARE));

        // Color coding is offered only for merged lists, whatever the ownership.
        if (Sessions.getCurrent().getMergedLists().contains(list.id)) {
            menuItems.add(new MenuItemDetails(R.string.label_color_code_list,
                    COLOR_CODE_LISTS));
        }
        boolean is_bookmarked = Bookmarks.containsList(list.id);
        if(is_bookmarked)
            menuItems.add(new MenuItemDetails(R.string.remove_bookmark, REMOVE_BOOKMARK));
        else
            menuItems.add(new MenuItemDetails(R.string.add_bookmark, ADD_BOOKMARK));
    }

    @Override
    protected void OnItemSelected(int code) {
        switch (code) {

            case DELETE:
                // The list name is HTML-escaped before it goes into the format string. The result
                // is then parsed as HTML, so markup characters in a name show literally instead of
                // being interpreted.
                CharSequence message = Html.fromHtml(String.format(getActivity()
                        .getString(R.string.delete_list_message), TextUtils.htmlEncode(list.name)));
                new ConfirmDialog.Builder(getActivity())
                        .setIcon(R.drawable.dialog_icon_block)
                        .setTitle(R.string.title_remove)
                        .setMessage(message)
                        .setOnConfirmListener(
                                new ConfirmDialog.OnConfirmListener() {
                                    @Override
                                    public void onConfirm() {
                                        // The list is taken out of the merged timeline before the
                                        // delete request is sent, so no merged entry is left
                                        // pointing at a deleted list.
                                        Sessions.getCurrent().getMergedLists()
                                                .unmerge(list.id, getActivity());
                                        Sessions.getCurrent().deleteList(
                                                list.user.screen_name, list.slug,
                                                getActivity(),
                                                listChangedCallback);
                                    }
                                }).show();
                break;

            case EDIT:
                ListsEditFragment.newInstance(list.id).show(
                        getActivity().getFragmentManager(), "editList");
                break;

            case SHARE:
                TwitListOptionsDialogBuilder.onShare(list.slug,
                        list.user.screen_name, getActivity());
                break;

            // The braces give each launching case its own Intent variable; the target activity
            // receives the list id under the "list_id" extra.
            case MAKE_OWN:
            {
                Intent intent = new Intent(getActivity(), MasterMakeOwnList.class);
                intent.putExtra("list_id", list.id);
                getActivity().startActivity(intent);
            }
            break;

            case ADD_TO_EXISTING:
            {
                Intent intent = new Intent(getActivity(),
                        MasterAddToExistingList.class);
                intent.putExtra("list_id", list.id);
                getActivity().startActivity(intent);
            }
            break;

            case MERGE_TIMELINE:
                Sessions.getCurrent().getMergedLists()
                        .merge(list.id, getActivity());
                break;

            case UNMERGE_TIMELINE:
                Sessions.getCurrent().getMergedLists()
                        .unmerge(list.id, getActivity());
                break;

            case SUBSCRIBE:
                Sessions.getCurrent().listSubscriberCreate(
                        list.id, null, null, true, getActivity(),
                        listChangedCallback);
                break;

            case UNSUBSCRIBE:
                // As with delete, the list is unmerged first, so the timeline stops showing a list
                // the user no longer follows.
                Sessions.getCurrent().getMergedLists()
                        .unmerge(list.id, getActivity());
                Sessions.getCurrent().listSubscriberDestroy(
                        list.id, null, null, getActivity(),
                        listChangedCallback);
                break;

            case ADD_MEMBERS:
            {
                Intent intent = new Intent(getActivity(),
                        MasterAddUsersToList.class);
                intent.putExtra("list_id", list.id);
                // Started for a result under REQUEST_ADD_MEMBERS, so the host activity's
                // onActivityResult can recognize when adding members finishes.
                getActivity().startActivityForResult(intent, REQUEST_ADD_MEMBERS);
            }
            break;
            case COLOR_CODE_LISTS:
                TwitListOptionsDialogBuilder.colorCodeListClick(getActivity(), list.id, null);
                break;
            // Bookmark changes do not go through the session or listChangedCallback, so the host
            // activity is not told about them.
            case ADD_BOOKMARK:
                Bookmarks.addList(list);
                break;
            case REMOVE_BOOKMARK:
                Bookmarks.removeList(list.id);
                break;
            case MEMBERS:
                // The boolean picks the view: false lists the members, true lists the subscribers.
                ListUsersDialogFragment.newInstance(list.id, false).show(getActivity().getFragmentManager(), "list_members");
                break;
            case SUBSCRIBERS:
                ListUsersDialogFragment.newInstance(list.id, true).show(getActivity().getFragmentManager(), "list_subscribers");
                break;
        }

    }

    private final Session.SessionCallback<TwitList> listChangedCallback = new Session.SessionCallback<TwitList>() {
        @Override
        public void ready(Session.SessionResult<TwitList> result) {
            // Failed requests, and successful ones with no list data, end here without notifying
            // the host activity, so its view is not refreshed in those cases.
            if (!result.success || result.data == null) {
                return;
            }

            activityCallback.onListChanged();
        }
    };
}
