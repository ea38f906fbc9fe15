/*
 * Builds and runs the option menu for one tweet. Both public entry points build a list of
 * MenuItemDetails, show it in a MenuDialog, and pass the chosen item's code to onMenuItemSelected,
 * which calls the matching action helper. Link entries take codes from URLS_FIRST upward, and
 * selection turns the code back into an index into the same getUniqieUrls list. Favorite toggles
 * and confirmed deletes report back through the optional Callback so the owner can refresh its
 * list.
 */
package com.handmark.tweetcaster;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.handmark.tweetcaster.dialogs.ConfirmDialog;
import com.handmark.tweetcaster.dialogs.MenuDialog;
import com.handmark.tweetcaster.preference.AppPreferences;
import com.handmark.tweetcaster.sessions.Session;
import com.handmark.twitapi.TwitStatus;
import com.handmark.utils.EmailMatcher;
import com.handmark.utils.Helper;
import com.handmark.utils.TweetHelper;

import java.util.ArrayList;

public class TimelineClickHelper {
	/**
	 * Both methods are no-ops by default, so a subclass overrides only the events it cares about.
	 */
	public static class Callback {
		public void onFavoriteChanged() {
		}

		public void onDeleteCommand(long twitId, final Session.SessionCallback<Void> res) {
		}
	}
	
	/**
	 * These codes are matched only in onMenuItemSelected. The order of entries in the menu comes
	 * from the order in which they are added.
	 */
	private final static int EMAIL = 0;
	private final static int REPLY = 1;
	private final static int REPLY_ALL = 2;
	private final static int RETWEET = 3;
	private final static int RETWEET_WITH_COMMENT = 4;
	private final static int FAVORITE = 5;
	private final static int DELETE = 6;
	private final static int PROFILES = 7;
	private final static int TRENDS = 8;
	private final static int REPLIES_OR_CONVERSATION = 9;
	private final static int ZIP = 10;
	private final static int COPY = 11;
	private final static int SHARE = 12;
	private final static int DETAILS = 13;
	
	/**
	 * Link i gets code URLS_FIRST + i. For example, the third unique link gets 102, which decodes
	 * back to index 2. The fixed codes must stay below 100 so they cannot collide with link codes.
	 */
	private final static int URLS_FIRST = 100;
	
	private final Activity activity;
	private final boolean show_zip;
	private final Callback callback;
	
	public TimelineClickHelper(Activity activity, boolean show_zip, final Callback callback) {
		this.activity = activity;
		this.show_zip = show_zip;
		this.callback = callback;
	}

	public void displayMenu(TwitStatus tweet) {
		internalDisplayMenu(tweet, createMenuItems(tweet));
	}
	
	public void displayMenuForDetailedTweet(TwitStatus tweet) {
		internalDisplayMenu(tweet, createMenuItemsForDetailedTweet(tweet));
	}
	
	private void internalDisplayMenu(TwitStatus tweet, 
			ArrayList<MenuItemDetails> items) {
		// An empty list shows no dialog. createMenuItems always adds entries, so only the detailed
		// variant can come back empty.
		if (items.size() == 0) return;
		// Final copy captured by the anonymous listener, because the parameter itself is not
		// final.
		final TwitStatus tw = tweet;
		
		new MenuDialog.Builder(activity)
			.setTitle(R.string.title_twit_options)
            .setItems(items)
            .setOnItemSelectedListener(new MenuDialog.OnItemSelectedListener(){
				@Override
				public void onItemSelected(MenuItemDetails item) {
					onMenuItemSelected(item.code, tw);
				}})
			.show();
	}
	
	private ArrayList<MenuItemDetails> createMenuItems(TwitStatus tweet) {
		final ArrayList<MenuItemDetails> menuItems = new ArrayList<MenuItemDetails>();
		
		// Links and email come from the displayed tweet, while the favorite, delete and retweet
		// checks read the outer tweet.
		ArrayList<TwitStatus.TwitUrl> urls = tweet.getDisplayedTweet().getUniqieUrls();
		for (int i = 0; i < urls.size(); ++i) {
			menuItems.add(new MenuItemDetails(urls.get(i).display_url, 
					R.drawable.dialog_icon_url,
					URLS_FIRST + i));
		}
		
		String email = extractEmail(tweet.getDisplayedTweet().text);
		if (email != null) {
			menuItems.add(new MenuItemDetails(email, 
					R.drawable.dialog_icon_url,
					EMAIL));
		}
        
		menuItems.add(new MenuItemDetails(R.string.title_reply, 
				R.drawable.dialog_icon_reply,
				REPLY));
		
		ArrayList<String> profiles = TweetHelper.extractProfiles(tweet, true);
		// Reply-all is offered only when extractProfiles with true yields more than one name. The
		// REPLY_ALL action recomputes the list with the same flag.
		if (profiles.size() > 1) {
			menuItems.add(new MenuItemDetails(R.string.title_reply_all, 
					R.drawable.dialog_icon_reply_all,
					REPLY_ALL));
		}
		
		// Both labels use the FAVORITE code. The action decides whether to favorite or unfavorite
		// from tweet.favorited at the moment of selection.
		if (!tweet.favorited) {
			menuItems.add(new MenuItemDetails(R.string.title_favorite, 
					R.drawable.dialog_icon_favorites,
					FAVORITE));
		} else {
			menuItems.add(new MenuItemDetails(R.string.title_unfavorite, 
					R.drawable.dialog_icon_favorites,
					FAVORITE));
		}

		if (TweetHelper.isMyTweet(tweet)) {
			menuItems.add(new MenuItemDetails(R.string.title_delete, 
					R.drawable.dialog_icon_delete,
					DELETE));
		}

		// Plain retweet is offered only for other users' tweets that are not already retweeted.
		// Retweet with comment is always offered.
		if (!TweetHelper.isMyTweet(tweet) && !tweet.retweeted) {
			menuItems.add(new MenuItemDetails(R.string.title_retweet, 
					R.drawable.dialog_icon_retweet,
					RETWEET));
		}
		
		menuItems.add(new MenuItemDetails(R.string.title_retweet_old, 
				R.drawable.dialog_icon_retweet_comment,
				RETWEET_WITH_COMMENT));

		// This profile list uses the hide-avatars preference as its flag, unlike reply-all. The
		// PROFILES action recomputes it with the same flag, so the single-versus-several choice
		// matches the label.
		profiles = TweetHelper.extractProfiles(tweet, 
				AppPreferences.isHideAvatars());
		if (profiles.size() > 0) {
			if (profiles.size() == 1) {
				menuItems.add(new MenuItemDetails(activity.getText(R.string.title_profile) 
						+ " " + profiles.get(0), 
						R.drawable.dialog_icon_friends,
						PROFILES));
			} else {
				menuItems.add(new MenuItemDetails(R.string.profiles, 
						R.drawable.dialog_icon_friends,
						PROFILES));
			}
		}
		
		ArrayList<String> hashtags = TweetHelper.getHashtags(tweet);
		if (hashtags.size() > 0) {
			if (hashtags.size() == 1) {
				menuItems.add(new MenuItemDetails(hashtags.get(0), 
						R.drawable.dialog_icon_trends,
						TRENDS));
			} else {
				menuItems.add(new MenuItemDetails(R.string.item_trends, 
						R.drawable.dialog_icon_trends,
						TRENDS));
			}
		}
		
		// The entry is labelled as a conversation if either the tweet or its displayed tweet is a
		// reply. Either label opens the same TweetDetailsActivity.
		if ((tweet.in_reply_to_status_id == 0) && (tweet.getDisplayedTweet().in_reply_to_status_id == 0)) {
			menuItems.add(new MenuItemDetails(R.string.title_view_replies, 
					R.drawable.dialog_icon_conversation,
					REPLIES_OR_CONVERSATION));
		} else {
			menuItems.add(new MenuItemDetails(R.string.label_conversation, 
					R.drawable.dialog_icon_conversation,
					REPLIES_OR_CONVERSATION));
		}
		
		if (show_zip) {
			menuItems.add(new MenuItemDetails(R.string.label_zip, 
					R.drawable.dialog_icon_zip_it,
					ZIP));
		}

		menuItems.add(new MenuItemDetails(R.string.label_copy, 
				R.drawable.dialog_icon_copy,
				COPY));

		menuItems.add(new MenuItemDetails(R.string.label_share, 
				R.drawable.dialog_icon_share,
				SHARE));

		menuItems.add(new MenuItemDetails(R.string.more_details, 
				R.drawable.dialog_icon_details,
				DETAILS));

		return menuItems;
	}
	
	/**
	 * Builds a reduced menu with only links, email, profiles and hashtags. If the tweet has none
	 * of these, no dialog is shown.
	 */
	private ArrayList<MenuItemDetails> createMenuItemsForDetailedTweet(TwitStatus tweet) {
		final ArrayList<MenuItemDetails> menuItems = new ArrayList<MenuItemDetails>();
		
		ArrayList<TwitStatus.TwitUrl> urls = tweet.getDisplayedTweet().getUniqieUrls();
		for (int i = 0; i < urls.size(); ++i) {
			menuItems.add(new MenuItemDetails(urls.get(i).display_url, 
					R.drawable.dialog_icon_url,
					URLS_FIRST + i));
		}
		
		String email = extractEmail(tweet.getDisplayedTweet().text);
		if (email != null) {
			menuItems.add(new MenuItemDetails(email, 
					R.drawable.dialog_icon_url,
					EMAIL));
		}
        
		ArrayList<String> profiles = TweetHelper.extractProfiles(tweet, 
				AppPreferences.isHideAvatars());
		if (profiles.size() > 0) {
			if (profiles.size() == 1) {
				menuItems.add(new MenuItemDetails(activity.getText(R.string.title_profile) 
						+ " " + profiles.get(0), 
						R.drawable.dialog_icon_friends,
						PROFILES));
			} else {
				menuItems.add(new MenuItemDetails(R.string.profiles, 
						R.drawable.dialog_icon_friends,
						PROFILES));
			}
		}
		
		ArrayList<String> hashtags = TweetHelper.getHashtags(tweet);
		if (hashtags.size() > 0) {
			if (hashtags.size() == 1) {
				menuItems.add(new MenuItemDetails(hashtags.get(0), 
						R.drawable.dialog_icon_trends,
						TRENDS));
			} else {
				menuItems.add(new MenuItemDetails(R.string.item_trends, 
						R.drawable.dialog_icon_trends,
						TRENDS));
			}
		}
		
		return menuItems;
	}

	private void onMenuItemSelected(int code, TwitStatus tweet) {
		switch (code) {
		case EMAIL:
			// Runs extraction again; the result is the "mailto:" URI built by extractEmail, viewed
			// through ACTION_VIEW.
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(extractEmail(tweet.getDisplayedTweet().text))));
			break;
		case REPLY:
			TwitActionsHelper.reply(activity, 
					tweet.getDisplayedTweet().user.screen_name, tweet);
			break;
		case REPLY_ALL:
			TwitActionsHelper.replyAll(activity, 
					TweetHelper.extractProfiles(tweet, true), tweet);
			break;
		case RETWEET:
			TwitActionsHelper.retweetNew(activity, tweet, callback);
			break;
		case RETWEET_WITH_COMMENT:
			TwitActionsHelper.retweetOld(activity, tweet);
			break;
		case COPY: {
			final String text = "@"+tweet.getDisplayedTweet().user.screen_name 
				+ ": " + TweetHelper.getTextWithExpandedUrls(tweet);
			TwitActionsHelper.copyText(activity, text);
			break;
		}
		case SHARE:
			TwitActionsHelper.share(activity, tweet);
			break;
		case FAVORITE:
			if (!tweet.favorited) {
				TwitActionsHelper.favorite(activity, tweet.id);
			} else {
				TwitActionsHelper.unfavorite(activity, tweet.id);
			}
			// The local flag flips as soon as the request is issued, without waiting for it to
			// finish. The callback lets the list redraw the new label.
			tweet.favorited = !tweet.favorited;
			if (callback != null) {
				callback.onFavoriteChanged();
			}
			break;
		case DELETE:
			// Deletion happens only after the user confirms.
			showConfirmDeleteDialog(tweet);
			break;
		case PROFILES: {
			final ArrayList<String> profiles = TweetHelper.extractProfiles(
					tweet, AppPreferences.isHideAvatars());
			if (profiles.size() == 1) {
				TweetProfilesActionsHelper.openProfile(activity, profiles.get(0));
			} else {
				TweetProfilesActionsHelper.showSelectProfileMenu(activity, profiles);
			}
			break;
		}
		case TRENDS: {
			final ArrayList<String> hashtags = TweetHelper.getHashtags(tweet);
			if (hashtags.size() == 1) {
				TweetHashtagsActionsHelper.openHashtag(activity, hashtags.get(0));
			} else {
				TweetHashtagsActionsHelper.showSelectHashtagMenu(activity, hashtags); 
			}
			break;
		}
		case REPLIES_OR_CONVERSATION:
			TweetDetailsActivity.openTweet(activity, tweet.id);
			break;
		case ZIP:
			TwitActionsHelper.zip(activity, 
					TweetHelper.extractProfiles(tweet, true),
					TweetHelper.getHashtags(tweet),
					Helper.cropViaInternal(tweet.source));
			break;
		case DETAILS:
			TweetDetailsActivity.openTweet(activity, tweet.id);
			break;
		default:
			// The code minus URLS_FIRST indexes a freshly computed list of the displayed tweet's
			// URLs, so it matches the menu only while that list is unchanged.
			if (code >= URLS_FIRST) {
				TweetUrlActionsHelper.urlSelected(activity, tweet,
						tweet.getDisplayedTweet().getUniqieUrls().get(code-URLS_FIRST).expanded_url); 
			}
		}
	}

	/**
	 * Returns "mailto:" plus the first address found in the text, or null if there is none. Only
	 * the first address is used.
	 */
	private String extractEmail(final String text) {
		EmailMatcher matcher = new EmailMatcher();
		matcher.init(text);
		if (matcher.find()) {
			final String email = text.substring(matcher.start, matcher.end);
			return "mailto:"+email;
		}
		return null;
	}
	
	private void showConfirmDeleteDialog(final TwitStatus tweet) {
		new ConfirmDialog.Builder(activity)
			.setTitle(R.string.delete_tweet)
			.setIcon(R.drawable.dialog_icon_delete)
			.setMessage(R.string.delete_tweet_message)
			.setOnConfirmListener(new ConfirmDialog.OnConfirmListener(){
				@Override
				public void onConfirm() {
					TwitActionsHelper.delete(tweet);
					if (callback != null) {
						// Passes null for the session callback, so the owner gets no completion
						// result for the delete.
						callback.onDeleteCommand(tweet.id, null);
					}
				}})
			.show();
	}
}
