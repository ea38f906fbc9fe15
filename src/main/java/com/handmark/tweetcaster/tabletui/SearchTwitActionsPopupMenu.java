/*
 * Builds a popup of actions for one status and runs the chosen one through TwitActionsHelper or
 * TimelineClickHelper. OnConfigureMenuItems adds entries that each carry a command code, and
 * OnItemSelected dispatches on that code. Reply and both retweet entries appear only with a
 * current session. Reply-all also needs a mention in the text, geo needs coordinates on the
 * status, and share is always offered.
 */
package com.handmark.tweetcaster.tabletui;

import android.app.Activity;
import android.view.View;

import com.handmark.tweetcaster.MenuItemDetails;
import com.handmark.tweetcaster.R;
import com.handmark.tweetcaster.TimelineClickHelper;
import com.handmark.tweetcaster.Tweetcaster;
import com.handmark.tweetcaster.TwitActionsHelper;
import com.handmark.tweetcaster.data.Kernel;
import com.handmark.twitapi.TwitStatus;

import java.util.ArrayList;

public class SearchTwitActionsPopupMenu extends ActionsPopupMenu {

	private static final int REPLY_COMMAND = 1;
	private static final int REPLY_ALL_COMMAND = 6;
	private static final int RETWEET_COMMAND_OLD = 4;
	private static final int RETWEET_COMMAND_NEW = 8;
	private static final int GEO_COMMAND = 11;
	private static final int SHARE_COMMAND = 7;

	private TwitStatus twit;

	/**
	 * Evaluated once when the menu object is created, so a session change afterwards is not
	 * reflected in the entries.
	 */
	private boolean isHaveSession = Tweetcaster.kernel.getCurrentSession() != null;
	
	public SearchTwitActionsPopupMenu(Activity activity, View anchor, TwitStatus twit) {
		super(activity, anchor);
		this.twit = twit;
	}

	protected void OnConfigureMenuItems(ArrayList<MenuItemDetails> menuItems) {
		if (isHaveSession) {
			menuItems.add(new MenuItemDetails(R.string.title_reply, R.drawable.menu_reply, REPLY_COMMAND));
			// Reply-all is offered only when the text mentions at least one profile, e.g. "hi
			// @bob" qualifies while "hi bob" does not.
			if (Kernel.extractProfiles(twit.text).size() > 0) {
				menuItems.add(new MenuItemDetails(R.string.title_reply_all, R.drawable.menu_reply_all, REPLY_ALL_COMMAND));
			}
			menuItems.add(new MenuItemDetails(R.string.title_retweet, R.drawable.retwit_icon, RETWEET_COMMAND_NEW));
			menuItems.add(new MenuItemDetails(R.string.title_retweet_old, R.drawable.retwit_icon, RETWEET_COMMAND_OLD));
		}
		if (twit.geo != null) {
			menuItems.add(new MenuItemDetails(R.string.label_geo, R.drawable.location2, GEO_COMMAND));
		}
		menuItems.add(new MenuItemDetails(R.string.label_share, android.R.drawable.ic_menu_share, SHARE_COMMAND));
	}

	protected void OnItemSelected(int code) {
		// Codes are matched by value, not by order; a code with no case does nothing.
		switch (code) {
		case REPLY_COMMAND:
			TwitActionsHelper.reply(true, getActivity(), twit.user.screen_name, twit);
			break;
		case REPLY_ALL_COMMAND:
			// Mentions are extracted again at selection time, this time also given the author's
			// screen name.
			TwitActionsHelper.replyAll(true, getActivity(), Kernel.extractProfiles(twit.text, twit.user.screen_name), twit);
			break;
		case RETWEET_COMMAND_OLD:
			// Old-style retweet and share both send the text with URLs expanded from the entities
			// rather than the raw text.
			String text_with_expanded_urls = TwitActionsHelper.getTextWithExpandedUrls(twit.text, twit.entities);
			TwitActionsHelper.retweetOld(true, getActivity(), twit.user.screen_name, text_with_expanded_urls, false);
			break;
		case GEO_COMMAND:
			TimelineClickHelper.geoClick(getActivity(), twit.geo.coordinates, twit.user.screen_name);
			break;
		case SHARE_COMMAND:
			text_with_expanded_urls = TwitActionsHelper.getTextWithExpandedUrls(twit.text, twit.entities);
			TwitActionsHelper.share(getActivity(), twit.user.screen_name, text_with_expanded_urls, twit.id, null);
			break;
		case RETWEET_COMMAND_NEW:
			// The new-style retweet needs only the status id, not its text.
			TwitActionsHelper.retweetNew(getActivity(), twit.id,false,null);
			break;
		}
	}
}
