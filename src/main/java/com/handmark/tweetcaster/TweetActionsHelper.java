/*
 * Builds and handles the popup menu for one tweet, in a tablet layout and a phone layout. Both
 * show methods set which items are visible from the tweet's state, then attach the listener from
 * getMenuItemClickListener, which sends item ids to onAction and otherwise matches URL items by
 * title. Delete and retweet are two-step: onAction stores the tweet in a static field and opens a
 * confirm dialog keyed by a constant, and onResult later reads that field for the same key. An
 * activity that implements OnResultListener is told TWEET_CHANGED or TWEET_DELETED after favorite,
 * unfavorite, retweet or delete.
 */
package com.handmark.tweetcaster;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.PopupMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.handmark.tweetcaster.preference.AppPreferences;
import com.handmark.tweetcaster.sessions.OnReadyListener;
import com.handmark.tweetcaster.sessions.Sessions;
import com.handmark.tweetcaster.tabletui.WhoRetweetedDialogFragment;
import com.handmark.tweetcaster.twitapi.TwitException;
import com.handmark.tweetcaster.twitapi.TwitStatus;
import com.handmark.tweetcaster.twitapi.TwitStatus.TwitUrl;
import com.handmark.tweetcaster.utils.TweetHelper;

import java.util.ArrayList;

public class TweetActionsHelper {
    /**
     * Inflates tablet_tweet_1, appends one item per unique URL titled with its display_url, then
     * inflates tablet_tweet_2, so URL items sit between the two groups; they have no id, which is
     * why the listener finds them by title.
     */
    public static void showMenuTablet(final FragmentActivity activity, View anchor, final TwitStatus tweet, boolean allowDelete) {
        // Reply-all only appears when more than one profile comes back from extractProfiles with
        // the flag set to true.
        boolean hasMultipleReply = TweetHelper.extractProfiles(tweet, true).size() > 1;
        boolean isMyTweet = TweetHelper.isMyTweet(tweet);
        // Checked on the tweet returned by getDisplayedTweet, not on the passed tweet, so a
        // wrapper and its displayed tweet can differ here.
        boolean isProtectedOriginal = TweetHelper.getDisplayedTweet(tweet).user.protected_;
        boolean isGeoTagged = TweetHelper.isGeoTagged(tweet);
        boolean isGeoPlaced = TweetHelper.isGeoPlaced(tweet);
        boolean isFavorite = tweet.favorited;
        boolean isRetweeted = tweet.retweeted;

		final PopupMenu menu = new PopupMenu(activity, anchor);
				
		menu.inflate(R.menu.tablet_tweet_1);		
        for(TwitUrl url : TweetHelper.getUniqieUrls(tweet)) {
            menu.getMenu().add(url.display_url);
        }
        menu.inflate(R.menu.tablet_tweet_2);

		menu.getMenu().findItem(R.id.menu_reply_all).setVisible(hasMultipleReply);
		menu.getMenu().findItem(R.id.menu_favorite).setVisible(!isFavorite);
		menu.getMenu().findItem(R.id.menu_unfavorite).setVisible(isFavorite);		
		menu.getMenu().findItem(R.id.menu_delete).setVisible(allowDelete && isMyTweet);
		// Plain retweet is hidden both for the user's own tweets and for ones already retweeted,
		// while retweet-with-comment and quote are hidden only for own tweets.
		menu.getMenu().findItem(R.id.menu_retweet).setVisible(!isMyTweet && !isRetweeted);
		menu.getMenu().findItem(R.id.menu_retweet_comment).setVisible(!isMyTweet);
		menu.getMenu().findItem(R.id.menu_quote).setVisible(!isMyTweet);
		menu.getMenu().findItem(R.id.menu_who_retweeted).setVisible(!isProtectedOriginal);
        menu.getMenu().findItem(R.id.menu_geo).setVisible(isGeoTagged);
        // When the tweet is geotagged but not placed, the geo item keeps the title from the menu
        // resource.
        if(isGeoPlaced) {
            menu.getMenu().findItem(R.id.menu_geo).setTitle(TweetHelper.getGeoPlaceName(tweet));
        }
		
		// phone is false here and true in showMenuPhone; the listener only forwards it to the URL
		// action.
		menu.setOnMenuItemClickListener(getMenuItemClickListener(activity, anchor, false, tweet));
		menu.show();
	}
	
	/**
	 * Unlike the tablet menu, URL items are added before the single tweet menu is inflated, so
	 * they come first, and email, profiles, hashtags and conversation items are also configured.
	 */
	public static void showMenuPhone(final FragmentActivity activity, View anchor, final TwitStatus tweet, boolean allowDelete) {
		String email = TweetHelper.extractEmail(tweet);
		// The profile list depends on whether avatars are hidden, while the reply-all count below
		// always passes true, so the two lists can differ.
		ArrayList<String> profiles = TweetHelper.extractProfiles(tweet, AppPreferences.getAvatarsMode() == AppPreferences.AVATARS_MODE_HIDE);
		ArrayList<String> trends = TweetHelper.getHashtags(tweet);
        boolean hasMultipleReply = TweetHelper.extractProfiles(tweet, true).size() > 1;
        boolean isMyTweet = TweetHelper.isMyTweet(tweet);
		boolean isFavorite = tweet.favorited;
        boolean isRetweeted = tweet.retweeted;
        // A tweet counts as part of a conversation if either the passed tweet or its displayed
        // tweet replies to something; conversation and replies are then shown as opposites, though
        // onAction opens the same details screen for both.
        boolean isConversation = tweet.in_reply_to_status_id != 0 || TweetHelper.getDisplayedTweet(tweet).in_reply_to_status_id != 0;

        CenteredPopupMenu menu = new CenteredPopupMenu(activity, anchor);

        for(TwitUrl url : TweetHelper.getUniqieUrls(tweet)) {
            menu.getMenu().add(url.display_url);
        }

		menu.inflate(R.menu.tweet);
		
		// The email item shows the extracted address as its title; onAction extracts it again and
		// opens it as a URI.
		MenuItem item = menu.getMenu().findItem(R.id.menu_email);
		item.setVisible(email != null);
		if(email != null) {
			item.setTitle(email);
		}
		menu.getMenu().findItem(R.id.menu_reply_all).setVisible(hasMultipleReply);
		menu.getMenu().findItem(R.id.menu_favorite).setVisible(!isFavorite);
		menu.getMenu().findItem(R.id.menu_unfavorite).setVisible(isFavorite);
		menu.getMenu().findItem(R.id.menu_delete).setVisible(allowDelete && isMyTweet);
		menu.getMenu().findItem(R.id.menu_retweet).setVisible(!isMyTweet && !isRetweeted);
		menu.getMenu().findItem(R.id.menu_retweet_comment).setVisible(!isMyTweet);
        menu.getMenu().findItem(R.id.menu_quote).setVisible(!isMyTweet);
		
		item = menu.getMenu().findItem(R.id.menu_profiles);
		item.setVisible(profiles.size() > 0);
		// With exactly one profile the item is titled with it; with two or more it keeps its
		// resource title and a click opens the profiles helper with the full list.
		if(profiles.size() == 1) {
			item.setTitle(profiles.get(0));
		}

		item = menu.getMenu().findItem(R.id.menu_trends);
		item.setVisible(trends.size() > 0);
		// Same rule as profiles: one hashtag becomes the title, several keep the generic title.
		if(trends.size() == 1) {
			item.setTitle(trends.get(0));
		}
		
		menu.getMenu().findItem(R.id.menu_conversation).setVisible(isConversation);
		menu.getMenu().findItem(R.id.menu_replies).setVisible(!isConversation);
		menu.setOnMenuItemClickListener(getMenuItemClickListener(activity, anchor, true, tweet));
		
		menu.show();
	}

	/**
	 * Profiles and hashtags are handled here because they need the anchor view; every other id
	 * goes to onAction, and only if that returns false is the item title compared with each unique
	 * URL's display_url, running the URL action with expanded_url on a match. It returns true in
	 * every case, so the click is consumed even when nothing matched.
	 */
	public static PopupMenu.OnMenuItemClickListener getMenuItemClickListener(final FragmentActivity activity, final View anchor, final boolean phone, final TwitStatus tweet) {
		return new PopupMenu.OnMenuItemClickListener() {
			
			public boolean onMenuItemClick(MenuItem item) {
				switch(item.getItemId()) {
					case R.id.menu_profiles:
						// The list is rebuilt at click time with the same avatars-mode rule used
						// when the phone menu was built.
						TweetProfilesActionsHelper.onProfilesClicked(activity, anchor, TweetHelper.extractProfiles(tweet, AppPreferences.getAvatarsMode() == AppPreferences.AVATARS_MODE_HIDE));
						break;
                    case R.id.menu_trends:
						TweetHashtagsActionsHelper.onHashtagsClicked(activity, anchor, TweetHelper.getHashtags(tweet));
						break;
					default:
						if(!onAction(item.getItemId(), activity, tweet)) {
							for(TwitUrl url : TweetHelper.getUniqieUrls(tweet)) {
                                if(item.getTitle().equals(url.display_url)) {
                                    TweetUrlActionsHelper.doUrlAction(activity, anchor, phone, tweet, url.expanded_url);
                                }
                            }
						}
						break;
				}

				return true;				
			}
		};
	}

    /**
     * Result keys passed to OnResultListener.onResult so the host activity can refresh or drop the
     * tweet.
     */
    public final static String TWEET_CHANGED = "tweet_changed";
    public final static String TWEET_DELETED = "tweet_deleted";

	/**
	 * Returns true when the id is one it handles, false otherwise, which lets the listener fall
	 * through to URL matching.
	 */
	public static boolean onAction(int id, final FragmentActivity activity, final TwitStatus tweet) {
		switch(id) {
			case R.id.menu_share:
				{
					Intent intent = new Intent(Intent.ACTION_SEND);
					intent.setType("text/plain");
					intent.putExtra(Intent.EXTRA_SUBJECT, activity.getText(R.string.text_subject_share));
					// For screen name "bob" and text "hi" the shared text is "@bob: hi", a
					// newline, then the shared-via string.
					intent.putExtra(Intent.EXTRA_TEXT, "@" + TweetHelper.getDisplayedTweet(tweet).user.screen_name + ": " + TweetHelper.getTextWithExpandedUrls(tweet) + "\n" + activity.getText(R.string.text_shared_via_tweetcaster));
					intent.putExtra("tweetStatusId", String.valueOf(TweetHelper.getDisplayedTweet(tweet).id));
					activity.startActivity(Intent.createChooser(intent, activity.getText(R.string.label_share)));
					FlurryAgent.onEvent("SHARE_TWEET");
				}
				return true;
            case R.id.menu_delete:
                // The dialog carries only the key, so the tweet is kept in a static field for
                // onResult; opening a second delete before answering replaces it.
                tweetForDelete = tweet;
                ConfirmDialogFragment.show(activity, CONFIRM_DELETE_TWEET, R.string.delete_tweet, R.string.delete_tweet_message);
                return true;
            case R.id.menu_favstar:
                // Uses the id of the passed tweet, not the displayed one.
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://favstar.fm/t/" + tweet.id)));
                return true;
            case R.id.menu_reply:
                activity.startActivity(ActivitiesHelper.getOpenComposeReplyIntent(activity, TweetHelper.getDisplayedTweet(tweet).id, TweetHelper.getDisplayedTweet(tweet).user.screen_name));
                return true;
            case R.id.menu_reply_all:
                // Reply-all addresses the profiles of the displayed tweet and replies to its id.
                activity.startActivity(ActivitiesHelper.getOpenComposeReplyIntent(activity, TweetHelper.getDisplayedTweet(tweet).id, TweetHelper.extractProfiles(TweetHelper.getDisplayedTweet(tweet), true)));
                return true;
            case R.id.menu_retweet:
                // A protected author blocks retweeting and shows an alert instead of a dialog.
                if(!TweetHelper.getDisplayedTweet(tweet).user.protected_) {
                    tweetForRetweet = tweet;
                    // The confirm preference defaults to true; when it is off, onResult is called
                    // directly with positive true and no params, so the preference is left
                    // unchanged.
                    if(AppPreferences.getBoolean(R.string.key_retweet_confirm, true)) {
                        ConfirmDialogFragment.show(activity, CONFIRM_RETWEET_TWEET, R.string.title_retweet, R.string.retweet_message, true);
                    } else {
                        onResult(activity, CONFIRM_RETWEET_TWEET, true);
                    }
                } else {
                    AlertDialogFragment.show(activity, R.string.retweet_protected);
                }
                return true;
            case R.id.menu_retweet_comment:
                if(!TweetHelper.getDisplayedTweet(tweet).user.protected_) {
                    // Builds compose text such as "RT @bob: hi" with URLs expanded.
                    activity.startActivity(ActivitiesHelper.getOpenComposeIntent(activity, "RT @" + TweetHelper.getDisplayedTweet(tweet).user.screen_name + ": " + TweetHelper.getTextWithExpandedUrls(tweet)));
                } else {
                    AlertDialogFragment.show(activity, R.string.retweet_protected);
                }
                return true;
            case R.id.menu_quote:
                if(!TweetHelper.getDisplayedTweet(tweet).user.protected_) {
                    activity.startActivity(ActivitiesHelper.getOpenComposeQuoteIntent(activity, TweetHelper.getDisplayedTweet(tweet)));
                } else {
                    AlertDialogFragment.show(activity, R.string.quote_protected);
                }
                return true;
			case R.id.menu_favorite:
				// The local flag is set and the activity notified right away, without waiting for
				// the server; the callback only reports an error.
				tweet.favorited = true;
				Sessions.getCurrent().setFavoriteTweet(tweet.id, true, new OnReadyListener<TwitStatus>() {
					public void onReady(TwitStatus result, TwitException e) {
                        // The error dialog is skipped once the activity is finishing.
                        if (!activity.isFinishing() && e != null) {
                            AlertDialogFragment.showError(activity, e);
                        }
					}
				});
				if(activity instanceof OnResultListener) {
					((OnResultListener)activity).onResult(TWEET_CHANGED, true);
				}
				return true;
			case R.id.menu_unfavorite:
				// Mirrors favorite with the flag cleared.
				tweet.favorited = false;
				Sessions.getCurrent().setFavoriteTweet(tweet.id, false, new OnReadyListener<TwitStatus>() {
					public void onReady(TwitStatus result, TwitException e) {
                        if (!activity.isFinishing() && e != null) {
                            AlertDialogFragment.showError(activity, e);
                        }
					}
				});
				if(activity instanceof OnResultListener) {
					((OnResultListener)activity).onResult(TWEET_CHANGED, true);
				}
				return true;
            case R.id.menu_who_retweeted:
                WhoRetweetedDialogFragment.show(activity.getSupportFragmentManager(), tweet);
                return true;
            case R.id.menu_geo:
            {
                // When no coordinates come back, nothing opens but the id still counts as handled.
                ArrayList<String> coordinates = TweetHelper.getGeoCoordinates(tweet);
                if(coordinates != null) {
                    try {
                        // Element 1 is passed before element 0, and the maps fallback uses the
                        // same order, "q=<1>,+<0>".
                        activity.startActivity(LocationActivity.getOpenIntent(activity, coordinates.get(1), coordinates.get(0), TweetHelper.getDisplayedTweet(tweet).user.screen_name));
                    } catch (NoClassDefFoundError | Exception e) {
                        e.printStackTrace();
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?q=" + coordinates.get(1) + ",+" + coordinates.get(0))));
                    }
                }
                return true;
            }
            // All three ids open the details screen for the passed tweet's id.
            case R.id.menu_details:
			case R.id.menu_conversation:
			case R.id.menu_replies:
				activity.startActivity(TweetDetailsActivity.getOpenTweetIntent(activity, tweet.id));
				return true;
			case R.id.menu_copy:
                ((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("tweet", "@" + TweetHelper.getDisplayedTweet(tweet).user.screen_name + ": " + TweetHelper.getTextWithExpandedUrls(tweet)));
				Toast.makeText(activity, R.string.tweet_copied_to_clipboard, Toast.LENGTH_SHORT).show();
				return true;
            case R.id.menu_zip:
                activity.startActivity(ZipActivity.getOpenZipIntent(activity, TweetHelper.getZipTerms(tweet)));
                return true;
            case R.id.menu_permalink_open:
				activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(TweetHelper.getUrl(tweet))));
				return true;
			case R.id.menu_permalink_share:
				activity.startActivity(Intent.createChooser(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, TweetHelper.getUrl(tweet)), activity.getText(R.string.label_share)));
				return true;
			case R.id.menu_email:
				activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(TweetHelper.extractEmail(tweet))));
				return true;
		}
		
		return false;
	}

    /**
     * Set by the retweet case of onAction and read by onResult under CONFIRM_RETWEET_TWEET.
     */
    private static TwitStatus tweetForRetweet;

    /**
     * id is the dialog key, positive tells whether the user confirmed, and params holds extras
     * from the dialog.
     */
    public static void onResult(final FragmentActivity activity, String id, boolean positive, Object... params) {
        switch (id) {
            case CONFIRM_DELETE_TWEET:
                if (positive) {
                    // Removes the tweet stored by onAction, then tells the host activity it was
                    // deleted.
                    Sessions.getCurrent().removeStatus(tweetForDelete);
                    if (activity instanceof OnResultListener) {
                        ((OnResultListener) activity).onResult(TWEET_DELETED, true);
                    }
                }
                break;
            case CONFIRM_RETWEET_TWEET:
                if (positive) {
                    // The flag is set before the request finishes, so a menu opened later hides
                    // plain retweet.
                    tweetForRetweet.retweeted = true;
                    Sessions.getCurrent().retweet(tweetForRetweet.id, new OnReadyListener<TwitStatus>() {
                        public void onReady(TwitStatus result, TwitException e) {
                            if (result != null) {
                                // The toast uses the application context so it can still show if
                                // the activity has gone.
                                Toast.makeText(activity.getApplicationContext(), R.string.toast_retweet_sent, Toast.LENGTH_LONG).show();
                                FlurryAgent.onEvent("RETWEET");
                            }
                            // Result and error are checked separately; a success toast and an
                            // error dialog are not tied to each other.
                            if (e != null) {
                                AlertDialogFragment.showError(activity, e);
                            }
                        }
                    });
                    if (activity instanceof OnResultListener) {
                        ((OnResultListener) activity).onResult(TWEET_CHANGED, true);
                    }
                }
                // the dialog's checkbox turns off future retweet confirmations
                if (params.length > 0 && params[0] instanceof Boolean) {
                    // The preference is stored inverted and on either answer: a checked box (true)
                    // saves false, so the retweet case of onAction skips the dialog next time.
                    AppPreferences.putBoolean(R.string.key_retweet_confirm, !(Boolean)params[0]);
                }
                break;
        }
    }

    /**
     * These keys both open the dialogs and select the branch in onResult, so each must match in
     * both places.
     */
    private static final String CONFIRM_DELETE_TWEET = "confirm_delete_tweet";
    private static final String CONFIRM_RETWEET_TWEET = "confirm_retweet_tweet";
    /**
     * Set by the delete case of onAction and read only when CONFIRM_DELETE_TWEET is answered
     * positively.
     */
    private static TwitStatus tweetForDelete;
}
