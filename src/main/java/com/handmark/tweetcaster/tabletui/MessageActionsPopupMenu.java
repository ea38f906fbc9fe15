/*
 * Popup menu anchored to a view, offering one delete command for a direct message. When delete is
 * chosen, the message is removed from the adapter first. The current session is then asked to
 * remove it on the server, with no callback. Last, the message is deleted from the local database
 * by its numeric id.
 */
package com.handmark.tweetcaster.tabletui;

import android.app.Activity;
import android.view.View;

import com.handmark.tweetcaster.MenuItemDetails;
import com.handmark.tweetcaster.R;
import com.handmark.tweetcaster.Tweetcaster;
import com.handmark.twitapi.TwitMessage;

import java.util.ArrayList;

public class MessageActionsPopupMenu extends ActionsPopupMenu {

	public static final int COMMAND_DELETE = 0;
	private MessagesAdapter adapter;
	private TwitMessage message;
	
	public MessageActionsPopupMenu(Activity activity, View anchor, final MessagesAdapter adapter, TwitMessage message) {
		super(activity, anchor, true);
		this.adapter = adapter;
		this.message = message;
	}

	@Override
	protected void OnConfigureMenuItems(ArrayList<MenuItemDetails> list) {
		// The third argument is the command code that later arrives in OnItemSelected as resId.
		list.add(new MenuItemDetails(R.string.title_delete, R.drawable.trash_icon, COMMAND_DELETE));
	}

	@Override
	protected void OnItemSelected(int resId) {
		switch(resId){
		case COMMAND_DELETE: {
			adapter.deleteItem(message);
			Tweetcaster.kernel.getCurrentSession().removeMessage(message.id, getActivity(), null);
			// message.id must be numeric, otherwise Long.parseLong throws after the adapter and
			// server steps have already run.
			Tweetcaster.kernel.db.deleteMessage(Long.parseLong(message.id));
		}
		break;
		default:
			break;
		}

	}

}
