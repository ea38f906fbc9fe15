/*
 * Prunes a list of items in place, acting only on tweet and user items and leaving all other items
 * alone. The filterTweets overloads chain, in this order, a ContentFilter pass, a text search,
 * zipping of tweets the Zipper reports, and an optional retweet filter; filterUsers matches names.
 * Tweets whose status or text is null are dropped by the content and text passes.
 */
package com.handmark.utils;

import com.handmark.tweetcaster.R;
import com.handmark.tweetcaster.datalists.DataListItem;
import com.handmark.tweetcaster.preference.AppPreferences;
import com.handmark.twitapi.TwitStatus;
import com.handmark.twitapi.TwitUser;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.ListIterator;

public class FilterHelper1 {
    public static void filterTweets(ArrayList<DataListItem> items, ContentFilter filter) {
        if (items != null) {
            filterTweetsByContent(items, filter);
            // Zipped tweets are removed outright here rather than collapsed, since isShowZipper is
            // false.
            zippingTweets(items, false);
        }
    }

    public static void filterTweets(ArrayList<DataListItem> items, ContentFilter filter, String filterString, boolean zipping, boolean filterRetweets) {
        if (items != null) {
            filterTweetsByContent(items, filter);

            if (filterString != null && filterString.length() > 0) {
                filterTweetsByString(items, filterString);
            }

            if (zipping) {
                // The show-zipper preference, default true, decides whether zipped tweets collapse
                // into Zip rows or are removed.
                zippingTweets(items, AppPreferences.getBoolean(R.string.key_show_zipper, true));
            }

            if (filterRetweets) {
                // Applied after zipping, so retweets already folded into a Zip row are no longer
                // Tweet items and stay.
                filterTweetsByContent(items, ContentFilter.NO_RETWEETS);
            }
        }
    }

    public static void filterTweets(ArrayList<DataListItem> items, String filterString) {
        if (items != null) {
            if (filterString != null && filterString.length() > 0) {
                filterTweetsByString(items, filterString);
            }
        }
    }

    public static void filterUsers(ArrayList<DataListItem> items, String filterString) {
        if (items != null) {
            if (filterString != null && filterString.length() > 0) {
                Iterator<DataListItem> iter = items.iterator();
                while (iter.hasNext()) {
                    DataListItem item = iter.next();
                    if (item instanceof DataListItem.User) {
                        TwitUser user = ((DataListItem.User) item).getUser();
                        // A user stays only if both names are present and the name or the screen
                        // name contains the filter, ignoring case; && binds tighter than ||.
                        if (isTwitUserBad(user)
                                || !StringUtils.containsIgnoreCase(user.name, filterString) && !StringUtils.containsIgnoreCase(user.screen_name, filterString)) {
                            iter.remove();
                        }
                    }
                }
            }
        }
    }

    private static boolean isTwitStatusBad(TwitStatus status) {
        return status == null || status.text == null;
    }

    private static boolean isTwitUserBad(TwitUser user) {
        return user == null || user.screen_name == null || user.name == null;
    }

    private static void filterTweetsByContent(ArrayList<DataListItem> items, ContentFilter filter) {
        Iterator<DataListItem> iter = items.iterator();
        while (iter.hasNext()) {
            DataListItem item = iter.next();
            if (item instanceof DataListItem.Tweet) {
                TwitStatus status = ((DataListItem.Tweet) item).getTweet();
                if (isTwitStatusBad(status) || filter.apply(status)) {
                    iter.remove();
                }
            }
        }
    }

    private static void filterTweetsByString(ArrayList<DataListItem> items, String filterString) {
        Iterator<DataListItem> iter = items.iterator();
        while (iter.hasNext()) {
            DataListItem item = iter.next();
            if (item instanceof DataListItem.Tweet) {
                TwitStatus status = ((DataListItem.Tweet) item).getTweet();
                // Keeps a tweet only when its displayed tweet's text contains the filter, ignoring
                // case; any other tweet, including one with a bad status, is removed.
                if (!isTwitStatusBad(status)
                        && StringUtils.containsIgnoreCase(status.getDisplayedTweet().text, filterString)) {
                    continue;
                }
                iter.remove();
            }
        }
    }

    private static void zippingTweets(ArrayList<DataListItem> items, boolean isShowZipper) {
        ListIterator<DataListItem> iter = items.listIterator();
        while (iter.hasNext()) {
            DataListItem item = iter.next();
            if (item instanceof DataListItem.Tweet) {
                TwitStatus status = ((DataListItem.Tweet) item).getTweet();
                // Runs of consecutive zipped tweets merge into one Zip row: the first becomes a
                // Zip holding its author's screen name, and each following one adds its name and
                // is removed. For example [A zipped by ann, B zipped by bob, C] becomes [Zip(ann,
                // bob), C].
                if (Zipper.isTwitZipped(status)) {
                    if (isShowZipper) {
                        DataListItem previous = getPrevious(iter);
                        if (previous != null && previous instanceof DataListItem.Zip) {
                            ((DataListItem.Zip) previous).add(status.user.screen_name);
                            iter.remove();
                        } else {
                            iter.set(new DataListItem.Zip(status.user.screen_name));
                        }
                    } else {
                        iter.remove();
                    }
                }
            }
        }
    }

    /**
     * Returns the element before the one last returned by next, or null at the start. It leaves
     * both the cursor and the last-returned element as they were, so set and remove afterwards
     * still act on the current item. Trace on [X, Y] after next gave Y: previous gives Y, previous
     * gives X, next gives X, next gives Y.
     */
    private static <T> T getPrevious(ListIterator<T> iterator) {
        iterator.previous();
        T result = null;
        if (iterator.hasPrevious()) {
            result = iterator.previous();
            iterator.next();
        }
        iterator.next();
        return result;
    }
}
