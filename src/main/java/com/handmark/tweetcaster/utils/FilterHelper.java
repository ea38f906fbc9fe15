/*
 * Filters lists of data-list items in place. Tweets are filtered by reply, retweet, link, media
 * and text rules, and tweets the Zipper marks are collapsed into zip entries. Users are filtered
 * by a case-insensitive text match. Items that are neither tweets nor users stay where they are.
 */
package com.handmark.tweetcaster.utils;

import android.util.Patterns;

import com.handmark.tweetcaster.R;
import com.handmark.tweetcaster.datalists.DataListItem;
import com.handmark.tweetcaster.media.MediaHelper;
import com.handmark.tweetcaster.preference.AppPreferences;
import com.handmark.tweetcaster.twitapi.TwitStatus;
import com.handmark.tweetcaster.twitapi.TwitUser;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.ListIterator;

public class FilterHelper {

    /**
     * Each remove flag drops tweets that have the named trait, and each removeNot flag drops
     * tweets that lack it. zipExcludeScreenName is passed on to Zipper.isTwitZipped, and
     * zipForceNotAddZipItems makes zipped tweets be removed rather than folded into zip items.
     */
    public static class FilterAndZipTweetsRules {
        public boolean removeReplies = false;
        public boolean removeRetweets = false;
        public boolean removeNotRetweets = false;
        public boolean removeNotMedia = false;
        public boolean removeNotLinks = false;
        public String filterString = null;
        public String zipExcludeScreenName = null;
        public boolean zipForceNotAddZipItems = false;
    }

    public static void filterAndZipTweets(final ArrayList<DataListItem> tweets, final FilterAndZipTweetsRules rules) {
        if (tweets == null) return;
        // Zip items are only added when the caller allows them and the show-zipper preference,
        // default true, is on; otherwise zipped tweets are simply removed.
        final boolean addZipElements = !rules.zipForceNotAddZipItems && AppPreferences.getBoolean(R.string.key_show_zipper, true);
        for (final ListIterator<DataListItem> iter = tweets.listIterator(); iter.hasNext(); ) {
            final DataListItem item = iter.next();
            if (item instanceof DataListItem.Tweet) {
                final TwitStatus tweet = ((DataListItem.Tweet) item).tweet;
                // Because && binds tighter than ||, each rule only counts when its flag is set,
                // while a null tweet or null text is always removed. The text filter checks the
                // displayed tweet's text, and an empty filter string is ignored.
                if (tweet == null || tweet.text == null
                        || rules.removeReplies && tweet.in_reply_to_status_id != 0
                            || rules.removeRetweets && tweet.retweeted_status != null
                            || rules.removeNotRetweets && tweet.retweeted_status == null
                            || rules.removeNotLinks && !Patterns.WEB_URL.matcher(tweet.text).find()
                            || rules.removeNotMedia && !isTweetHasMedia(tweet)
                            || rules.filterString != null && rules.filterString.length() > 0
                                    && !com.handmark.tweetcaster.utils.StringUtils.containsIgnoreCase(TweetHelper.getDisplayedTweet(tweet).text, rules.filterString))
                    iter.remove();
                else if (Zipper.isTwitZipped(tweet, rules.zipExcludeScreenName)) {
                    if (addZipElements) {
                        DataListItem previous = null;
                        // Steps back over the current tweet to peek at the item before it, then
                        // forward twice so that the current tweet is again the last element
                        // returned, which is what remove and set act on.
                        iter.previous();
                        if (iter.hasPrevious()) {
                            previous = iter.previous();
                            iter.next();
                        }
                        iter.next();
                        // Runs of zipped tweets collapse into one zip. For [T1, A, B] with A and B
                        // zipped, A is replaced by Zip(a), then B is added to that zip and
                        // removed, giving [T1, Zip(a, b)].
                        if (previous != null && previous instanceof DataListItem.Zip) {
                            ((DataListItem.Zip) previous).add(tweet.user.screen_name);
                            iter.remove();
                        } else iter.set(new DataListItem.Zip(tweet.user.screen_name));
                    } else iter.remove();
                }
            }
        }
    }

    public static void filterUsers(final ArrayList<DataListItem> users, final String filterString) {
        // An empty or null filter leaves the list untouched.
        if (users == null || filterString == null || filterString.length() <= 0) return;
        for (final Iterator<DataListItem> iter = users.iterator(); iter.hasNext(); ) {
            final DataListItem item = iter.next();
            if (item instanceof DataListItem.User) {
                final TwitUser user = ((DataListItem.User) item).user;
                // A user stays only when the filter occurs in the name or the screen name,
                // ignoring case; users missing either field are removed.
                if (user == null || user.screen_name == null || user.name == null || !com.handmark.tweetcaster.utils.StringUtils.containsIgnoreCase(user.name, filterString) && !com.handmark.tweetcaster.utils.StringUtils.containsIgnoreCase(user.screen_name, filterString))
                    iter.remove();
            }
        }
    }

    private static boolean isTweetHasMedia(final TwitStatus tweet) {
        final TwitStatus.TwitEntities entities = TweetHelper.getDisplayedTweet(tweet).entities;
        // Both the URL entities and the media entities of the displayed tweet are checked, and the
        // outer tweet is passed to MediaHelper with each of them.
        if (entities != null && entities.urls != null) for (final TwitStatus.TwitUrl url : entities.urls) if (MediaHelper.isUrlMedia(url, tweet)) return true;
        if (entities != null && entities.media != null) for (final TwitStatus.TwitMedia url : entities.media) if (MediaHelper.isUrlMedia(url, tweet)) return true;
        return false;
    }
}
