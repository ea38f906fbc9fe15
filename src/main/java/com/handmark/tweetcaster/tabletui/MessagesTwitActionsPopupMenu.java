/*
 * Popup menu for a conversation row with a single command that deletes the whole conversation.
 * Deletion runs only after the user confirms in a dialog. It removes each message of the thread
 * from the session and the database, and then removes the thread entry from the list adapter.
 */
package com.handmark.tweetcaster.tabletui;

import android.app.Activity;
import android.view.View;

import com.handmark.tweetcaster.MenuItemDetails;
import com.handmark.tweetcaster.R;
import com.handmark.tweetcaster.db.DbHelper;
import com.handmark.tweetcaster.dialogs.ConfirmDialog;
import com.handmark.tweetcaster.sessions.Sessions;
import com.handmark.twitapi.TwitMessage;

import java.util.ArrayList;

public class MessagesTwitActionsPopupMenu extends ActionsPopupMenu {
	/**
	 * Code registered in OnConfigureMenuItems and matched in OnItemSelected.
	 */
	public static final int COMMAND_DELETE = 0;

	private MessagesUserInfoAdapter adapter;
	private MessagesUserInfo thread;

	public MessagesTwitActionsPopupMenu(Activity activity, View anchor, MessagesUserInfoAdapter adapter, MessagesUserInfo thread) {
		super(activity, anchor);
		this.adapter = adapter;
		this.thread = thread;
	}

	@Override
	protected void OnConfigureMenuItems(ArrayList<MenuItemDetails> menuItems) {
		menuItems.add(new MenuItemDetails(R.string.delete_conversation, COMMAND_DELETE));
	}

	@Override
	protected void OnItemSelected(int code) {
		switch (code) {
			case COMMAND_DELETE:
				// Nothing is deleted until the confirm dialog's listener fires.
				new ConfirmDialog.Builder(getActivity())
						.setTitle(R.string.delete_conversation)
						.setIcon(R.drawable.dialog_icon_delete)
						.setMessage(R.string.delete_conversation_confirm_message)
						.setOnConfirmListener(new ConfirmDialog.OnConfirmListener() {
							@Override
							public void onConfirm() {
								deleteConversation();
							}
						})
						.show();
				break;
		}
	}

	private void deleteConversation() {
		// A null thread leaves everything untouched.
		if(thread != null) {
			for(TwitMessage message : thread.getMessages()) {
				// Messages are removed one by one; the adapter drops the thread only after the
				// loop finishes.
				Sessions.getCurrent().removeMessage(message.id, getActivity(), false, null);
				DbHelper.deleteMessage(message.id);
			}
			adapter.deleteItem(thread);
		}
	}
}
