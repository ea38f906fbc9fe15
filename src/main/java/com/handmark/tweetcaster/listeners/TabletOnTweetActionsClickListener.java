/*
 * Builds and shows a tablet popup menu of actions for one tweet and performs whichever action is
 * picked. The menu starts with one plain item per unique URL of the displayed tweet, then the
 * inflated action items. Each action item is shown or hidden from the tweet's state: favorited,
 * retweeted, own, geotagged, or by a protected author. Clicks go through a switch on item id, and
 * URL items fall to the default branch, where they are matched by title. Favorite, unfavorite,
 * retweet and delete report back through the abstract onTweetChanged so subclasses can refresh.
 */
package com.handmark.tweetcaster.listeners;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.PopupMenu;
import android.view.MenuItem;
import android.view.View;

import com.handmark.tweetcaster.R;
import com.handmark.tweetcaster.TimelineClickHelper;
import com.handmark.tweetcaster.TweetUrlActionsHelper;
import com.handmark.tweetcaster.TwitActionsHelper;
import com.handmark.tweetcaster.dialogs.ConfirmDialog;
import com.handmark.tweetcaster.tabletui.WhoRetweetedDialogFragment;
import com.handmark.twitapi.TwitStatus;
import com.handmark.utils.TweetHelper;

import java.util.ArrayList;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public abstract class TabletOnTweetActionsClickListener {

    private final Activity activity;

    protected TabletOnTweetActionsClickListener(Activity activity) {
        this.activity = activity;
    }

    public void onClick(View view, final TwitStatus tweet) {

        // URLs are taken from the displayed tweet, while reply profiles are extracted from tweet
        // itself with the flag set to true.
        final ArrayList<TwitStatus.TwitUrl> urls = tweet.getDisplayedTweet().getUniqieUrls();
        final ArrayList<String> replyProfiles = TweetHelper.extractProfiles(tweet, true);

        final PopupMenu popupMenu = new PopupMenu(activity, view);

        // URL items are added before inflating so they sit first. Menu.add with a title alone
        // gives them no item id, which is why the default case finds them by display text.
        for (TwitStatus.TwitUrl url : urls) {
            popupMenu.getMenu().add(url.display_url);
        }

        popupMenu.inflate(R.menu.tablet_tweet);

        // Reply all needs more than one extracted profile: two profiles show it, one hides it.
        popupMenu.getMenu().findItem(R.id.menu_reply_all).setVisible(replyProfiles.size() > 1);
        popupMenu.getMenu().findItem(R.id.menu_favorite).setVisible(!tweet.favorited);
        popupMenu.getMenu().findItem(R.id.menu_unfavorite).setVisible(tweet.favorited);

        popupMenu.getMenu().findItem(R.id.menu_delete).setVisible(TweetHelper.isMyTweet(tweet));

        // Own tweets can be deleted but not retweeted in either form. A plain retweet is also
        // hidden once tweet.retweeted is set, while retweet with comment stays.
        popupMenu.getMenu().findItem(R.id.menu_retweet).setVisible(!TweetHelper.isMyTweet(tweet) && !tweet.retweeted);
        popupMenu.getMenu().findItem(R.id.menu_retweet_comment).setVisible(!TweetHelper.isMyTweet(tweet));
        // Hidden when the displayed tweet's author is protected.
        popupMenu.getMenu().findItem(R.id.menu_who_retweeted).setVisible(!tweet.getDisplayedTweet().user.protected_);

        final MenuItem geoMenuItem = popupMenu.getMenu().findItem(R.id.menu_geo);
        geoMenuItem.setVisible(TweetHelper.isGeoTagged(tweet));

        // Visibility follows isGeoTagged, while the title is replaced only when isGeoPlaced gives
        // a place name; otherwise the menu's own title stays.
        if (TweetHelper.isGeoPlaced(tweet)) {
            geoMenuItem.setTitle(TweetHelper.getGeoPlaceName(tweet));
        }

        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(final MenuItem menuItem) {
                switch (menuItem.getItemId()) {
                    case R.id.menu_share: {
                        TwitActionsHelper.share(activity, tweet);
                        break;
                    }
                    case R.id.menu_favstar: {
                        TwitActionsHelper.favstar(activity, tweet.id);
                        break;
                    }
                    case R.id.menu_reply: {
                        TwitActionsHelper.reply(activity, tweet);
                        break;
                    }
                    case R.id.menu_reply_all: {
                        TwitActionsHelper.replyAll(activity, tweet);
                        break;
                    }
                    case R.id.menu_favorite: {
                        TwitActionsHelper.favorite(activity, tweet.id);
                        // The tweet object is updated in place, so the next menu built for it
                        // offers unfavorite instead, and the change is reported with deleted set
                        // to false.
                        tweet.favorited = true;
                        onTweetChanged(tweet, false);
                        break;
                    }
                    case R.id.menu_unfavorite: {
                        TwitActionsHelper.unfavorite(activity, tweet.id);
                        tweet.favorited = false;
                        onTweetChanged(tweet, false);
                        break;
                    }
                    case R.id.menu_retweet: {
                        // For a plain retweet the refresh comes through the helper's callback,
                        // whose onFavoriteChanged calls onTweetChanged.
                        TwitActionsHelper.retweetNew(activity, tweet, new TimelineClickHelper.Callback() {

                            @Override
                            public void onFavoriteChanged() {
                                TabletOnTweetActionsClickListener.this.onTweetChanged(tweet, false);
                            }
                        });
                        break;
                    }
                    case R.id.menu_retweet_comment: {
                        TwitActionsHelper.retweetOld(activity, tweet);
                        break;
                    }
                    case R.id.menu_delete: {
                        new ConfirmDialog.Builder(activity)
                                .setTitle(R.string.delete_tweet)
                                .setMessage(R.string.delete_tweet_message)
                                .setOnConfirmListener(new ConfirmDialog.OnConfirmListener() {

                                    @Override
                                    public void onConfirm() {
                                        TwitActionsHelper.delete(tweet);
                                        // After confirmation the tweet is passed on with deleted
                                        // set to true, so the owner can drop it.
                                        onTweetChanged(tweet, true);
                                    }
                                })
                                .show();
                        break;
                    }
                    case R.id.menu_who_retweeted: {
                        final WhoRetweetedDialogFragment whoRetweetedFragment = new WhoRetweetedDialogFragment();
                        final Bundle args = new Bundle();
                        // The dialog gets both the tweet id and the displayed tweet's id, plus the
                        // retweet count.
                        args.putLong("tweet_id", tweet.id);
                        args.putLong("displayed_tweet_id", tweet.getDisplayedTweet().id);
                        args.putInt("retweet_count", tweet.retweet_count);
                        whoRetweetedFragment.setArguments(args);
                        whoRetweetedFragment.show(activity.getFragmentManager(), "whoRetweetedDialog");
                        break;
                    }
                    case R.id.menu_geo: {
                        TwitActionsHelper.geo(activity, tweet);
                        break;
                    }
                    case R.id.menu_zip: {
                        TwitActionsHelper.zip(activity, tweet);
                        break;
                    }
                    case R.id.menu_copy: {
                        TwitActionsHelper.copyText(activity,
                                "@" + tweet.getDisplayedTweet().user.screen_name + ": " + TweetHelper.getTextWithExpandedUrls(tweet));
                        break;
                    }
                    case R.id.menu_permalink_open: {
                        TwitActionsHelper.permalinkOpen(activity, tweet);
                        break;
                    }
                    case R.id.menu_permalink_share: {
                        TwitActionsHelper.permalinkShare(activity, tweet);
                        break;
                    }
                    default: {
                        // URL items added at the top of the menu are matched by their title
                        for (TwitStatus.TwitUrl url : urls) {
                            if (url.display_url.equals(menuItem.getTitle())) {
                                TweetUrlActionsHelper.urlSelected(activity, tweet, url.expanded_url);
                                // Stops at the first URL whose display text equals the title, so
                                // that URL's expanded form is opened.
                                break;
                            }
                        }
                    }
                }
                return true;
            }
        });
        popupMenu.show();
    }

    /**
     * Called after favorite, unfavorite, retweet and delete; deleted is true only for delete.
     */
    public abstract void onTweetChanged(TwitStatus tweet, boolean deleted);
}
