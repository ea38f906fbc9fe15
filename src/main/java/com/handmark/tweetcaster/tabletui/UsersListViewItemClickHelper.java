/*
 * Static click handlers for user lists that differ only in what a user row does: open
 * ProfileActivity by screen name, show a ProfilePopupWindow anchored at the tapped view, or pass
 * the user to the dialog's host and dismiss the dialog. In all three handlers an error row retries
 * by loading its list's next page, and any other item type is ignored.
 */
package com.handmark.tweetcaster.tabletui;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.view.View;

import com.handmark.tweetcaster.datalists.DataList;
import com.handmark.tweetcaster.datalists.DataListItem;

public class UsersListViewItemClickHelper {

	public static void onItemClick(Activity activity, DataListItem dataListItem) {
		if (dataListItem instanceof DataListItem.User) {
			Intent intent = new Intent();
			intent.setClass(activity, ProfileActivity.class);
			intent.putExtra("com.handmark.tweetcaster.screen_name", ((DataListItem.User) dataListItem).getUser().screen_name);
			activity.startActivity(intent);
		} else if (dataListItem instanceof DataListItem.Error) {
			DataList<?> dataList = ((DataListItem.Error) dataListItem).getDataList();
			dataList.loadNext();
		}
	}

	public static void onItemClickPopup(Activity activity, View view, DataListItem dataListItem) {
		if (dataListItem instanceof DataListItem.User) {
			ProfilePopupWindow profilePopupWindow = new ProfilePopupWindow(activity, view, ((DataListItem.User) dataListItem).getUser().screen_name);
			profilePopupWindow.show();
		} else if (dataListItem instanceof DataListItem.Error) {
			DataList<?> dataList = ((DataListItem.Error) dataListItem).getDataList();
			dataList.loadNext();
		}
	}

	/**
	 * The dialog's activity must implement SelectUserDialogFragment.OnSelectUserListener. The
	 * listener is notified before the dialog is dismissed.
	 */
	public static void onItemClickSelect(DialogFragment fragment, DataListItem dataListItem) {
		if (dataListItem instanceof DataListItem.User) {
			((SelectUserDialogFragment.OnSelectUserListener)fragment.getActivity()).onSelectUser(((DataListItem.User) dataListItem).getUser());
			fragment.dismiss();
		} else if (dataListItem instanceof DataListItem.Error) {
			DataList<?> dataList = ((DataListItem.Error) dataListItem).getDataList();
			dataList.loadNext();
		}
	}

}
