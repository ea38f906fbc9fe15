/*
 * Shows the direct messages exchanged with one user. Create loads them by that user's id into a
 * list backed by a ThreadAdapter, and tapping a row opens an options dialog. The dialog offers a
 * direct message, one entry per URL in the text, and delete. The user given to the constructor
 * must be non-null before Create runs.
 */
package com.handmark.tweetcaster;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.tweetcaster.data.Kernel;
import com.handmark.twitapi.TwitMessage;
import com.handmark.twitapi.TwitUser;

import java.util.ArrayList;

public class MessagesProfile extends BasePage implements AdapterView.OnItemClickListener {
	
	ArrayList<TwitMessage> messages;
	ThreadAdapter adapter;
	ListView list;
	TwitUser user;
	
	TextView footer_left_text;
	
	public MessagesProfile(TwitUser u) {
		user = u;
	}
	
	public void Create(Activity context, RelativeLayout content_placeholder) {			
		super.Create(context, content_placeholder, R.layout.messages_profile, null, null);
		
		messages = ThreadActivity.getMessages(user.id,mContext);
		adapter = new ThreadAdapter(mContext, messages);
	
		
		list = (ListView) vv.findViewById(R.id.profile_messages);
		list.setAdapter(adapter);
		list.setOnItemClickListener(this); 
		
		
		footer_left_text = (TextView) vv.findViewById(R.id.footer_left_text);
		footer_left_text.setText(R.string.title_messages);
		
		list.setEmptyView(vv.findViewById(R.id.empty_id));
		
		if (BaseActivity.is_premium)
			vv.findViewById(R.id.footer).setVisibility(View.VISIBLE);
	  }	

	/**
	 * Menu codes for the options dialog. URL entries use 100 plus their index, so any code of 100
	 * or more is read as a URL, and these values must stay below 100.
	 */
	static final int DM_COMMAND = 1;
	static final int DELETE_COMMAND = 3;
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		final TwitMessage message = messages.get(position);
    	String screen_name = null;
    	// If the profile user sent the message, the sender's name is used, otherwise the
    	// recipient's. So for a message exchanged with that user, the direct message is addressed
    	// to them.
    	if (message.sender_id.equals(user.id))
    		screen_name = message.sender_screen_name;
    	else
    		screen_name = message.recipient_screen_name;

    	final ArrayList<MenuItemDetails> menuItems = new ArrayList<MenuItemDetails>();		
		menuItems.add(new MenuItemDetails(R.string.title_direct_message, R.drawable.message_menu_icon,DM_COMMAND));
	    final ArrayList<String> urls = Kernel.extractUrl(message.text);
		for (int i=0;i<urls.size();i++) {
			// With two URLs the menu reads DM (1), first URL (100), second URL (101), Delete (3).
			// Tapping the third row gives code 101, which maps back to urls.get(1).
			menuItems.add(new MenuItemDetails(urls.get(i), R.drawable.url_icon,100+i));
		}
		
    	final String dm_screen_name = screen_name;
		menuItems.add(new MenuItemDetails(R.string.title_delete, R.drawable.trash_icon,DELETE_COMMAND));
		final AlertDialog.Builder   winAlert = new AlertDialog.Builder(mContext)
		.setTitle(R.string.title_message_options)
		.setAdapter(new MenuAdapter(menuItems), new DialogInterface.OnClickListener(){

			@Override
			public void onClick(DialogInterface dialog, int which) {
				MenuItemDetails mi = menuItems.get(which);
				if (mi.code>=100) { // it's url
						TimelineClickHelper.displayUrlMenu(urls.get(mi.code-100), mContext);
				} else 
				switch (mi.code) {
				case DM_COMMAND:			
					dmClick(dm_screen_name);
					break;
		
				case DELETE_COMMAND:
					// Removes the message locally and refreshes the list before the session call,
					// which is given no callback.
					messages.remove(message);
					adapter.notifyDataSetChanged();
					Tweetcaster.kernel.getCurrentSession().removeMessage(message.id, mContext, null);
					break;
				}
			}
		});
		winAlert.show();
        
	}
	
	private void dmClick(String screen_name) {
		Intent intent = new Intent();
		intent.setClass(mContext, NewTwitActivity.class);
		intent.putExtra("com.handmark.tweetcaster.to", screen_name);
		intent.putExtra("com.handmark.tweetcaster.type", "dm");
		mContext.startActivity(intent);
	}
	
	@Override
	public void onDestroy() {
		// Both checks allow destruction before Create has built the adapter and the list.
		if (adapter!=null)
			adapter.destroy();
			if (list!=null)
				list.setAdapter(null);
		super.onDestroy();
	}
}
