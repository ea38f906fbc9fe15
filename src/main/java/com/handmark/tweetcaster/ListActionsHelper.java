/*
 * Builds and handles the popup menu of actions for one Twitter list, and completes the actions
 * that first need a confirmation or a color choice. showMenu inflates the menu, configMenu hides
 * the items that don't fit the list's ownership, subscription, merge and bookmark state, and a
 * tapped item is passed to onAction. Actions that open a dialog keep the list id in a static
 * field, and the host activity must later pass the dialog result to onResult, which reads that
 * field back. Changes are reported through OnResultListener with the public keys below, but only
 * when the activity implements that interface.
 */
package com.handmark.tweetcaster;

import android.app.ProgressDialog;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.PopupMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.handmark.tweetcaster.preference.AppPreferences;
import com.handmark.tweetcaster.sessions.OnReadyListener;
import com.handmark.tweetcaster.sessions.Sessions;
import com.handmark.tweetcaster.tabletui.ListAddUsersActivity;
import com.handmark.tweetcaster.tabletui.ListEditDialogFragment;
import com.handmark.tweetcaster.twitapi.TwitException;
import com.handmark.tweetcaster.twitapi.TwitList;
import com.handmark.tweetcaster.utils.ColorCodeHelper;
import com.handmark.tweetcaster.utils.TwitListHelper;

public class ListActionsHelper {
	/**
	 * Request codes for the confirm and color dialogs; onResult switches on these same strings, so
	 * both places must change together.
	 */
	private static final String CONFIRM_DELETE = "list_actions_helper_confirm_delete";
	private static final String REQUEST_LIST_COLOR = "request_list_color";

	/**
	 * Set in onAction and read in onResult once the dialog returns; being static, a second delete
	 * or color action started before the first dialog closes overwrites the id.
	 */
	private static long listIdForChangeColor;
	private static long listIdForDelete;

	/**
	 * Keys passed to the activity's OnResultListener so it can refresh merged timelines, a changed
	 * list or a removed list.
	 */
	public static final String LISTS_MERGED_TO_TIMELINE_CHANGED = "list_actions_helper_lists_merged_to_timeline_changed";
	public static final String LIST_CHANGED = "list_actions_helper_list_changed";
	public static final String LIST_DELETED = "list_actions_helper_list_deleted";

	/**
	 * Both branches inflate the same menu, apply configMenu and route clicks to onAction;
	 * returning true marks each click as consumed.
	 */
	public static void showMenu(final FragmentActivity activity, final View source, boolean showCenteredPopup, final TwitList list) {
        PopupMenu.OnMenuItemClickListener listener = new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                onAction(menuItem.getItemId(), activity, list);
                return true;
            }
        };

        if (showCenteredPopup) {
            CenteredPopupMenu popup = new CenteredPopupMenu(activity, source);
            popup.inflate(R.menu.twit_list);
            configMenu(popup.getMenu(), list);
            popup.setOnMenuItemClickListener(listener);
            popup.show();
        } else {
            PopupMenu popup = new PopupMenu(activity, source);
            popup.inflate(R.menu.twit_list);
            configMenu(popup.getMenu(), list);
            popup.setOnMenuItemClickListener(listener);
            popup.show();
        }
	}

	/**
	 * Menu ids not matched by any case are ignored.
	 */
	public static void onAction(int menuId, final FragmentActivity activity, TwitList list) {
		switch (menuId) {
		case R.id.menu_share: {
			// Shares a twitter.com link made from the owner's screen name and the list slug as the
			// text of a new tweet.
			activity.startActivity(ActivitiesHelper.getOpenComposeIntent(
					activity, "http://twitter.com/#!/" + list.user.screen_name + "/" + list.slug));
			break;
		}
		case R.id.menu_delete: {
			// Nothing is deleted here: the id waits in listIdForDelete until the confirm dialog's
			// result reaches onResult under CONFIRM_DELETE.
			listIdForDelete = list.id;
			ConfirmDialogFragment.show(activity, CONFIRM_DELETE, activity.getString(R.string.title_remove), activity.getString(R.string.delete_list_message, list.name));
			break;
		}
		case R.id.menu_subscribe: {
			// The progress dialog stays up until ReadyListener gets the server reply.
			Sessions.getCurrent().subscribeToList(list.id, new ReadyListener(activity, ProgressDialog.show(activity, null, activity.getString(R.string.title_processing_long))));
			break;
		}
		case R.id.menu_unsubscribe: {
			// The list is unmerged and the activity notified before the server call, so it leaves
			// the timeline even if unsubscribing then fails.
			Sessions.getCurrent().mergedListsWrapper.unmerge(list.id);
			if (activity instanceof OnResultListener) {
				((OnResultListener) activity).onResult(LISTS_MERGED_TO_TIMELINE_CHANGED, true);
				((OnResultListener) activity).onResult(LIST_CHANGED, true);
			}
			Sessions.getCurrent().unsubscribeFromList(list.id, new ReadyListener(activity, ProgressDialog.show(activity, null, activity.getString(R.string.title_processing_long))));
			break;
		}
		case R.id.menu_add_members: {
			activity.startActivity(ListAddUsersActivity.getOpenIntent(activity, list.id));
			break;
		}
		case R.id.menu_details: {
			activity.startActivity(ListDetailsActivity.getOpenIntent(activity, list.id));
			break;
		}
		case R.id.menu_color_code: {
			// The color dialog opens on the list's current color, and the chosen one is saved in
			// onResult under REQUEST_LIST_COLOR.
			listIdForChangeColor = list.id;
            ColorCodeHelper.SelectColorDialogFragment.show(activity, REQUEST_LIST_COLOR, ColorCodeHelper.getListColor(list.id));
			break;
		}
		case R.id.menu_add_bookmark: {
			Sessions.getCurrent().addListToBookmarks(list);
			break;
		}
		case R.id.menu_remove_bookmark: {
			Sessions.getCurrent().removeListFromBookmarks(list.id);
			break;
		}
		case R.id.menu_manage: {
            // The tablet UI edits the list in a dialog fragment; the phone UI opens a separate
            // activity.
            if (AppPreferences.isTabletUI()) {
                ListEditDialogFragment.show(activity.getSupportFragmentManager(), list.id);
            } else {
                activity.startActivity(ListEditActivity.getOpenIntent(activity, list.id));
            }
			break;
		}
		case R.id.menu_view_multiple_lists: {
			activity.startActivity(ListsSelectForOpenMultiActivity.getOpenIntent(activity, list.id));
			break;
		}
		case R.id.menu_make_own: {
            if (AppPreferences.isTabletUI()) {
                // Two classes share this name: the fully qualified tabletui one serves tablets,
                // the one in this package serves phones.
                activity.startActivity(com.handmark.tweetcaster.tabletui.ListMakeOwnActivity.getOpenIntent(activity, list.id));
            } else {
                activity.startActivity(ListMakeOwnActivity.getOpenIntent(activity, list.id));
            }
			break;
		}
		case R.id.menu_add_to_existiong: {
            if (AppPreferences.isTabletUI()) {
                activity.startActivity(com.handmark.tweetcaster.tabletui.ListAddToExistingActivity.getOpenIntent(activity, list.id));
            } else {
                activity.startActivity(ListAddToExistingActivity.getOpenIntent(activity, list.id));
            }
			break;
		}
		case R.id.menu_merge_to_timeline: {
			// Merging only updates the session's merged-list set; no server request is made.
			Sessions.getCurrent().mergedListsWrapper.merge(list.id);
			if (activity instanceof OnResultListener) {
				((OnResultListener) activity).onResult(LISTS_MERGED_TO_TIMELINE_CHANGED, true);
				((OnResultListener) activity).onResult(LIST_CHANGED, true);
			}
			Toast.makeText(TweetCasterApplication.getApplication(), R.string.now_available_in_your_timeline, Toast.LENGTH_SHORT).show();
			break;
		}
		case R.id.menu_unmerge_from_timeline: {
			Sessions.getCurrent().mergedListsWrapper.unmerge(list.id);
			if (activity instanceof OnResultListener) {
				((OnResultListener) activity).onResult(LISTS_MERGED_TO_TIMELINE_CHANGED, true);
				((OnResultListener) activity).onResult(LIST_CHANGED, true);
			}
			break;
		}
		}
	}

	/**
	 * Nothing happens unless OK was clicked, and unknown request codes fall through, so an
	 * activity can forward every dialog result here.
	 */
	public static void onResult(final FragmentActivity activity, String requestCode, boolean okClicked, Object... data) {
		if (okClicked) {
			switch (requestCode) {
			case REQUEST_LIST_COLOR: {
				// data[0] must hold the chosen color as an Integer; a missing or different value
				// throws.
				ColorCodeHelper.setListColor(listIdForChangeColor, (Integer) data[0]);
				break;
			}
			case CONFIRM_DELETE: {
				// As with unsubscribing, the list is unmerged and the activity notified before the
				// request, so a failed delete still leaves it out of the timeline.
				Sessions.getCurrent().mergedListsWrapper.unmerge(listIdForDelete);
				if (activity instanceof OnResultListener) {
					((OnResultListener) activity).onResult(LISTS_MERGED_TO_TIMELINE_CHANGED, true);
					((OnResultListener) activity).onResult(LIST_CHANGED, true);
				}
				final ProgressDialog progressDialog = ProgressDialog.show(activity, null, activity.getString(R.string.title_processing_long));
				Sessions.getCurrent().deleteList(listIdForDelete, new OnReadyListener<TwitList>() {
					@Override
					public void onReady(TwitList result, TwitException error) {
						// If the activity is finishing when the reply arrives, the progress dialog
						// is not dismissed and neither success nor error is reported.
						if (!activity.isFinishing()) {
							progressDialog.dismiss();
							if (result != null) {
								if (activity instanceof OnResultListener) {
									((OnResultListener) activity).onResult(LIST_DELETED, true);
								}
							}
							if (error != null) {
								AlertDialogFragment.showError(activity, error);
							}
						}
					}
				});
				break;
			}
			}
		}
	}

	private static void configMenu(Menu menu, TwitList list) {
		// Merge and bookmark state are read once, so the menu reflects the state at the moment it
		// is shown.
		boolean mergedToTimeline = Sessions.getCurrent().mergedListsWrapper.contains(list.id);
		boolean bookmarked = Sessions.getCurrent().containsListInBookmarks(list.id);

		// Owned lists get manage and delete, plus add members on tablets; other lists get
		// subscribe or unsubscribe by list.following, plus make own and add to existing. For
		// example, someone else's followed, unmerged, unbookmarked list shows unsubscribe, make
		// own, add to existing, merge and add bookmark, plus details and multiple lists on phones.
		menu.findItem(R.id.menu_add_members).setVisible(AppPreferences.isTabletUI() && TwitListHelper.isMy(list));
		menu.findItem(R.id.menu_manage).setVisible(TwitListHelper.isMy(list));
		menu.findItem(R.id.menu_delete).setVisible(TwitListHelper.isMy(list));
		menu.findItem(R.id.menu_subscribe).setVisible(!TwitListHelper.isMy(list) && !list.following);
		menu.findItem(R.id.menu_unsubscribe).setVisible(!TwitListHelper.isMy(list) && list.following);
		menu.findItem(R.id.menu_make_own).setVisible(!TwitListHelper.isMy(list));
		menu.findItem(R.id.menu_add_to_existiong).setVisible(!TwitListHelper.isMy(list));
		// Merging is offered only for owned or followed lists not yet merged, and color coding
		// only once a list is merged.
		menu.findItem(R.id.menu_merge_to_timeline).setVisible((TwitListHelper.isMy(list) || list.following) && !mergedToTimeline);
		menu.findItem(R.id.menu_unmerge_from_timeline).setVisible(mergedToTimeline);
		menu.findItem(R.id.menu_color_code).setVisible(mergedToTimeline);
		menu.findItem(R.id.menu_add_bookmark).setVisible(!bookmarked);
		menu.findItem(R.id.menu_remove_bookmark).setVisible(bookmarked);
		// Details and viewing multiple lists are shown on phones only.
		menu.findItem(R.id.menu_details).setVisible(!AppPreferences.isTabletUI());
		menu.findItem(R.id.menu_view_multiple_lists).setVisible(!AppPreferences.isTabletUI());
	}
	
	/**
	 * Callback shared by subscribe and unsubscribe: it dismisses the dialog it was given, then
	 * reports LIST_CHANGED on a result and shows any error, both checked separately.
	 */
	private static class ReadyListener implements OnReadyListener<TwitList>{
		
		private final FragmentActivity activity;
		private final ProgressDialog progressDialog;
		
		private ReadyListener(FragmentActivity activity, ProgressDialog progressDialog) {
			this.activity = activity;
			this.progressDialog = progressDialog;
		}

		@Override
		public void onReady(TwitList result, TwitException error) {
			if (!activity.isFinishing()) {
				progressDialog.dismiss();
				if (result != null) {
					if (activity instanceof OnResultListener) {
						((OnResultListener) activity).onResult(LIST_CHANGED, true);
					}
				}
				if (error != null) {
					AlertDialogFragment.showError(activity, error);
				}
			}
		}
	}
}
