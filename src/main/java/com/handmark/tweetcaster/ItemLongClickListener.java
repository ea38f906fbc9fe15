/*
 * Handles a long press on a tweet in a list by showing an options menu for the tweet's author. The
 * menu is built for each press from the session state: profile always, then, for another user
 * while signed in, direct message, a block entry and spam report. The dialog maps the picked row
 * back through the same list to a command code, so row positions never have to match the
 * constants. When the session's block list isn't loaded, a block-options entry asks the server
 * whether the user is blocked, then shows a second menu with block or unblock.
 */
package com.handmark.tweetcaster;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.handmark.tweetcaster.data.DataList;
import com.handmark.tweetcaster.data.SessionBase;
import com.handmark.twitapi.TwitStatus;
import com.handmark.twitapi.TwitUser;

import java.util.ArrayList;

public class ItemLongClickListener implements AdapterView.OnItemLongClickListener {

	static final int PROFILE_COMMAND = 0;
	static final int DM_COMMAND = 1;
	static final int BLOCK_OPTIONS_COMMAND = 2;
	static final int SPAM_COMMAND = 3;
	static final int BLOCK_COMMAND = 4;
	static final int UNBLOCK_COMMAND = 5;
	
	/**
	 * Remembered so dmClick can tell the compose screen which tweet was pressed.
	 */
	int positionItem = 0;
	Activity mContext;
	DataList<TwitStatus> dataList;
	
	public ItemLongClickListener( Activity context, DataList<TwitStatus> d)
	{
		mContext = context;
		dataList = d;
	}
	
	public boolean onItemLongClick(AdapterView<?>  parentView, View selectedView, int  position, long id) {
		positionItem = position;
		// The press is consumed even when no tweet is at this position; no menu appears then.
		TwitStatus twit = dataList.get(position);
		if (twit != null) {
			final TwitUser user = twit.user;
			boolean is_me = false;			
			if (Tweetcaster.kernel.getCurrentSession()!=null) {
				// Without a session is_me stays false, but the check below still limits the menu
				// to the profile entry.
				is_me = user.id.equals(Tweetcaster.kernel.getCurrentSession().user.id);
			}
			
			final ArrayList<MenuItemDetails> menuItems = new ArrayList<MenuItemDetails>();
			menuItems.add(new MenuItemDetails(R.string.title_profile, R.drawable.profile_gray_icon, PROFILE_COMMAND));
			if (!is_me && Tweetcaster.kernel.getCurrentSession() != null)
			{
				menuItems.add(new MenuItemDetails(R.string.title_direct_message, R.drawable.mention_gray_icon, DM_COMMAND));
				// A null blocks list means block state is unknown, so the choice is deferred to
				// blockOptionsClick.
				if ( Tweetcaster.kernel.getCurrentSession().blocks == null) {
					menuItems.add(new MenuItemDetails(R.string.title_block_options, R.drawable.block_gray_icon, BLOCK_OPTIONS_COMMAND));
				}
				else
				{
					if ( !Tweetcaster.kernel.getCurrentSession().blocks.contains(user.id) ) {
						menuItems.add(new MenuItemDetails(R.string.title_block, R.drawable.block_gray_icon, BLOCK_COMMAND));
					} else
					{
						menuItems.add(new MenuItemDetails(R.string.title_unblock, R.drawable.block_gray_icon, UNBLOCK_COMMAND));
					}
				}
				menuItems.add(new MenuItemDetails(R.string.title_report_for_spam, R.drawable.report_for_spam_gray_icon, SPAM_COMMAND));
			}
			
			AlertDialog.Builder winAlert = new AlertDialog.Builder(mContext)
			.setTitle(R.string.title_twit_options)
			.setAdapter(new MenuAdapter(menuItems), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// which is the row index in menuItems. For another user with a known,
					// unblocked state, row 2 is BLOCK_COMMAND (4).
					switch (menuItems.get(which).code) {
					case PROFILE_COMMAND:
						profileClick(user.screen_name);
						break;
					case DM_COMMAND:
						dmClick(user.screen_name);
						break;
					case BLOCK_OPTIONS_COMMAND:
						blockOptionsClick(user);
						break;
					case SPAM_COMMAND:
						spamClick(user);
						break;
					case BLOCK_COMMAND:
						blockClick(user);
						break;
					case UNBLOCK_COMMAND:
						unblockClick(user);
						break;
					}					
				}
			});
			winAlert.show();
		}
		return true;
	}
	
	void blockOptionsClick(final TwitUser user)
	{
		SessionBase.TwitSerivceCallbackResultData<Boolean> res = new SessionBase.TwitSerivceCallbackResultData<Boolean>()
		{
			public void ready(SessionBase.TwitSerivceResultData<Boolean> result)
			{
				// On a failed lookup nothing is shown.
				if (result.success) {
					final ArrayList<MenuItemDetails> menuItems = new ArrayList<MenuItemDetails>();
					// data is true when the server reports the user as blocked, so the menu offers
					// only the opposite action.
					if ( !result.data) {
						menuItems.add(new MenuItemDetails(R.string.title_block, R.drawable.block_gray_icon, BLOCK_COMMAND));
					} else
					{
						menuItems.add(new MenuItemDetails(R.string.title_unblock, R.drawable.block_gray_icon, UNBLOCK_COMMAND));
					}
					
					AlertDialog.Builder winAlert = new AlertDialog.Builder(mContext)
					.setTitle(R.string.title_block_options)
					.setAdapter(new MenuAdapter(menuItems), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							switch (menuItems.get(which).code) {
							case BLOCK_COMMAND:
								blockClick(user);
								break;
							case UNBLOCK_COMMAND:
								unblockClick(user);
								break;
							}					
						}
					});
					winAlert.show();
				}
			}
		};
		// The lookup uses the screen name, while block and unblock below use the numeric id.
		Tweetcaster.kernel.getCurrentSession().existsBlock( user.screen_name, mContext, res);		
	}
	
	void blockClick(TwitUser user)
	{
		// A null callback means the result is not reported back here.
		Tweetcaster.kernel.getCurrentSession().blockUser( user.id, mContext, null);		
	}
	
	void unblockClick(TwitUser user)
	{
		Tweetcaster.kernel.getCurrentSession().unblockUser( user.id, mContext, null);		
	}
	
	void spamClick(TwitUser user)
	{
		Tweetcaster.kernel.getCurrentSession().reportSpam( user.id, mContext, null);		
	}


	
	void profileClick(String screen_name)
	{
		Intent intent = new Intent();
		intent.setClass(mContext, AccountProfile.class);
		intent.putExtra("com.handmark.tweetcaster.screen_name", screen_name);
		mContext.startActivity(intent);
	}
	
	void dmClick( String screen_name)
	{
		// The compose screen reads its context from these static fields, so they have to be set
		// before the activity starts.
		NewTwitActivity.position = positionItem;
		NewTwitActivity.twits = dataList.getAll();
		NewTwitActivity.search_twits = null;
		NewTwitActivity.messages = null;
		Intent intent = new Intent();
		intent.setClass(mContext, NewTwitActivity.class);
		intent.putExtra("com.handmark.tweetcaster.to", screen_name);
		intent.putExtra("com.handmark.tweetcaster.type", "dm");
		mContext.startActivity(intent);			
	}

}
