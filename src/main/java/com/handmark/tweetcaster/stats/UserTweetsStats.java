/*
 * Builds per-user activity statistics from batches of tweets and favorites, for a full stats
 * screen and a profile summary. The constructor counts outbox message recipients once, and only
 * when the user is the signed-in account. Each appendNewTweets or appendNewFavorites call adds to
 * persistent maps. Each call then rebuilds the sorted lists from those maps, so totals grow across
 * paged loads. getDataForAdapter and getDataForAdapterInProfile read only those lists, so they
 * show whatever has been appended so far.
 */
package com.handmark.tweetcaster.stats;

import android.content.Context;
import android.support.v4.util.LongSparseArray;

import com.handmark.tweetcaster.R;
import com.handmark.tweetcaster.media.MediaHelper;
import com.handmark.tweetcaster.sessions.Sessions;
import com.handmark.tweetcaster.twitapi.TwitMessage;
import com.handmark.tweetcaster.twitapi.TwitStatus;
import com.handmark.tweetcaster.twitapi.TwitUser;
import com.handmark.tweetcaster.utils.Helper;
import com.handmark.tweetcaster.utils.TweetHelper;
import com.handmark.tweetcaster.utils.UserHelper;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;

public class UserTweetsStats {
    /**
     * One formatter shared by all instances, in the default style of the default locale. A day's
     * label is fixed when its NameCount is first created.
     */
    private static DateFormat dateFormat = DateFormat.getDateInstance();

    /**
     * Paging cursors and load-more flags. Nothing in this class sets them; callers keep them
     * between loads.
     */
    public long oldestTweetId = 0;
    public long oldestFavoriteId = 0;
    public boolean tweetsCanLoadMore = true;
    public boolean favoritesCanLoadMore = true;
    /**
     * Total of every tweet passed to appendNewTweets across all calls, including tweets that add
     * nothing to any other statistic.
     */
    public int count = 0;

    /**
     * Each append replaces these lists instead of changing them, so a list reference taken before
     * a call does not see later data.
     */
    public ArrayList<UserCount> mentions = new ArrayList<UserCount>();
    public ArrayList<UserCount> simular = new ArrayList<UserCount>();
    public ArrayList<TwitStatus> recentTweets = new ArrayList<TwitStatus>();
    public ArrayList<MediaHelper.ContentMedia> recentMedias = new ArrayList<MediaHelper.ContentMedia>();

    /**
     * Sorted views derived from the maps below, rebuilt after every append.
     */
    private ArrayList<NameCount> days = new ArrayList<NameCount>();
    private ArrayList<UserCount> messageRecipients = new ArrayList<UserCount>();
    private ArrayList<UserCount> mostFavorited = new ArrayList<UserCount>();
    private ArrayList<UserCount> mostRetweeted = new ArrayList<UserCount>();
    private ArrayList<NameCount> trends = new ArrayList<NameCount>();

    /**
     * Accumulators that persist across appends. The TreeMap is keyed by local midnight, so its
     * values run from oldest day to newest.
     */
    private TreeMap<Date, NameCount> dayMap = new TreeMap<Date, NameCount>();
    private HashMap<String, UserCount> mentionsMap = new HashMap<String, UserCount>();
    private LongSparseArray<UserCount> retweetMap = new LongSparseArray<UserCount>();
    private LongSparseArray<UserCount> favoritesMap = new LongSparseArray<UserCount>();
    private LongSparseArray<UserCount> similarMap = new LongSparseArray<UserCount>();
    private HashMap<String, NameCount> trendsMap = new HashMap<String, NameCount>();
    /**
     * Reused for each tweet to cut its timestamp down to the start of its day.
     */
    private Calendar calendar = Calendar.getInstance();
    public final long userId;

    /**
     * Message recipients are counted here only once; later appends never update them.
     */
    public UserTweetsStats(long userId) {
        this.userId = userId;
        LongSparseArray<UserCount> messagesMap = new LongSparseArray<UserCount>();
        // Outbox messages are read only for the signed-in account, so for any other user this
        // section stays empty.
        if (Sessions.isCurrent(userId)) {
            for (TwitMessage message : Sessions.getCurrent().messages.fetchOutboxMessages()) {
                UserCount.addToLongSparseArray(messagesMap, message.recipient);
            }
        }

        messageRecipients = Helper.getLongSparseArrayValues(messagesMap);
        Collections.sort(messageRecipients, Collections.reverseOrder());
    }

    /**
     * Appends newTweets to statistics.
     */
    public void appendNewTweets(ArrayList<TwitStatus> newTweets) {
        // Counted before the loop, so an empty batch leaves every statistic unchanged, yet the
        // lists are still rebuilt.
        count += newTweets.size();
        ArrayList<String> profiles = new ArrayList<String>();
        ArrayList<String> mentionNames = new ArrayList<String>();
        for (TwitStatus status : newTweets) {
            // Keeps the first three tweets ever appended; later batches add nothing once three are
            // held.
            if (recentTweets.size() < 3) {
                recentTweets.add(status);
            }
            // The limit is checked before adding, so it can be passed: with 9 medias held, a tweet
            // carrying 3 leaves 12.
            if (recentMedias.size() < 10) {
                recentMedias.addAll(MediaHelper.extractMedias(status));
            }
            // For example, a tweet at 15:42 becomes 00:00:00.000 of the same day in the device
            // time zone, so every tweet from that day maps to one key.
            calendar.setTimeInMillis(status.created_at);
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            Date dayDate = calendar.getTime();
            // This local count shadows the field count incremented above.
            NameCount count = dayMap.get(dayDate);
            if (count == null) {
                dayMap.put(dayDate, new NameCount(dateFormat.format(dayDate)));
            } else {
                count.count++;
            }
            ArrayList<String> profAts = TweetHelper.getMentionsWithoutMe(status);
            // Screen names are collected once per call for the lookup. Every mention is also kept,
            // so a user mentioned in several tweets of one batch is counted for each of them.
            for (String pr : profAts) {
                mentionNames.add(pr);
                if (!profiles.contains(pr)) {
                    profiles.add(pr);
                }
            }
            for (String hashTag : TweetHelper.getHashtags(status)) {
                NameCount.addToHashMap(trendsMap, hashTag);
            }
            if (status.retweeted_status != null) {
                UserCount.addToLongSparseArray(retweetMap, status.retweeted_status.user);
            }
        }
        // One cache lookup covers the distinct screen names of the whole batch, instead of one
        // lookup per tweet.
        List<TwitUser> users = Sessions.getCurrent().getUsersFromCacheByScreenNames(profiles, true);
        // Matching ignores case, and each kept mention counts once. For example, "Bob" in two
        // tweets and "bob" in a third add three to that user.
        for (TwitUser profCount : users) {
            for (String pr : mentionNames) {
                if (pr.equalsIgnoreCase(profCount.screen_name)) {
                    UserCount.addToHashMap(mentionsMap, profCount);
                }
            }
        }
        // A user counts as similar when the id is positive and the user is neither the profile
        // owner nor the signed-in account. The signed-in account must also not already follow that
        // user.
        for (TwitUser user : users) {
            if(user.id > 0 && user.id != userId && !UserHelper.isMe(user) && !user.following) {
                UserCount.addToLongSparseArray(similarMap, user);
            }
        }
        // The TreeMap's values run oldest first, so reversing them puts the newest day first. The
        // five rows shown by addFiveItemsAndOpenFull are therefore the five latest days.
        days = new ArrayList<NameCount>(dayMap.values());
        Collections.reverse(days);
        mentions = new ArrayList<UserCount>(mentionsMap.values());
        // Each list is sorted in reverse of UserCount's or NameCount's own ordering.
        Collections.sort(mentions, Collections.reverseOrder());
        mostRetweeted = Helper.getLongSparseArrayValues(retweetMap);
        Collections.sort(mostRetweeted, Collections.reverseOrder());
        simular = Helper.getLongSparseArrayValues(similarMap);
        Collections.sort(simular, Collections.reverseOrder());
        trends = new ArrayList<NameCount>(trendsMap.values());
        Collections.sort(trends, Collections.reverseOrder());
    }

    /**
     * Appends new favorites to statistics
     */
    public void appendNewFavorites(ArrayList<TwitStatus> newFavorites) {
        // Favorites are grouped by the author of each favorited tweet.
        for(TwitStatus status : newFavorites) {
            UserCount.addToLongSparseArray(favoritesMap, status.user);
        }
        mostFavorited = Helper.getLongSparseArrayValues(favoritesMap);
        Collections.sort(mostFavorited, Collections.reverseOrder());
    }

    /**
     * Builds the full stats screen, with a numeric id tagging each section. The ids for trends
     * (TOP_TRENDS) and days (DAYS) must match the cases in addFiveItemsAndOpenFull.
     */
    public ArrayList<StatsListViewDataItem> getDataForAdapter(Context context) {
        ArrayList<StatsListViewDataItem> result = new ArrayList<StatsListViewDataItem>();
        result.add(StatsListViewDataItem.createHeaderItem(context.getString(R.string.top_mentions)));
        // Every section keeps its header; an empty list gets a no-data row instead of staying
        // blank.
        result.add(mentions.size() == 0 ? StatsListViewDataItem.createNoDataItem() :
                StatsListViewDataItem.createUsersItem(mentions, StatsListViewDataItem.MENTIONS));
        // This check matches the constructor, which fills messageRecipients only for the signed-in
        // account.
        if (Sessions.isCurrent(userId)) {
            result.add(StatsListViewDataItem.createHeaderItem(context.getString(R.string.who_you_dm_the_most)));
            result.add(messageRecipients.size() == 0 ? StatsListViewDataItem.createNoDataItem() :
                    StatsListViewDataItem.createUsersItem(messageRecipients, StatsListViewDataItem.MESSAGES));
        }
        result.add(StatsListViewDataItem.createHeaderItem(context.getString(Sessions.isCurrent(userId) ? R.string.who_you_favorite_the_most :
                R.string.who_user_favorite_the_most)));
        result.add(mostFavorited.size() == 0 ? StatsListViewDataItem.createNoDataItem() :
                StatsListViewDataItem.createUsersItem(mostFavorited, StatsListViewDataItem.FAVORITES));
        result.add(StatsListViewDataItem.createHeaderItem(context.getString(Sessions.isCurrent(userId) ? R.string.who_you_retweet_the_most :
                R.string.who_user_retweet_the_most)));
        result.add(mostRetweeted.size() == 0 ? StatsListViewDataItem.createNoDataItem() :
                StatsListViewDataItem.createUsersItem(mostRetweeted, StatsListViewDataItem.RETWEETED));
        result.add(StatsListViewDataItem.createHeaderItem(context.getString(R.string.top_trends)));
        if (trends.size() == 0) {
            result.add(StatsListViewDataItem.createNoDataItem());
        } else {
            // Trends and days go through the five-row helper; the user sections pass their whole
            // list in one item.
            addFiveItemsAndOpenFull(result, trends, StatsListViewDataItem.TOP_TRENDS);
        }
        result.add(StatsListViewDataItem.createHeaderItem(context.getString(Sessions.isCurrent(userId) ? R.string.how_often_you_tweet :
                R.string.how_often_user_tweets)));
        if (days.size() == 0) {
            result.add(StatsListViewDataItem.createNoDataItem());
        } else {
            addFiveItemsAndOpenFull(result, days, StatsListViewDataItem.DAYS);
        }
        return result;
    }

    /**
     * Shorter variant for the profile screen with its own section ids; days use TIMES here.
     */
    public ArrayList<StatsListViewDataItem> getDataForAdapterInProfile(Context context) {
        ArrayList<StatsListViewDataItem> result = new ArrayList<StatsListViewDataItem>();
        result.add(StatsListViewDataItem.createHeaderItem(context.getString(R.string.top_mentions)));
        result.add(mentions.size() == 0 ? StatsListViewDataItem.createNoDataItem() :
                StatsListViewDataItem.createUsersItem(mentions, StatsListViewDataItem.TOP_MENTIONS));
        result.add(StatsListViewDataItem.createHeaderItem(context.getString(Sessions.isCurrent(userId) ? R.string.who_you_favorite_the_most :
                R.string.who_user_favorite_the_most)));
        result.add(mostFavorited.size() == 0 ? StatsListViewDataItem.createNoDataItem() :
                StatsListViewDataItem.createUsersItem(mostFavorited, StatsListViewDataItem.MOST_FAVORITED));
        result.add(StatsListViewDataItem.createHeaderItem(context.getString(Sessions.isCurrent(userId) ? R.string.who_you_retweet_the_most :
                R.string.who_user_retweet_the_most)));
        result.add(mostRetweeted.size() == 0 ? StatsListViewDataItem.createNoDataItem() :
                StatsListViewDataItem.createUsersItem(mostRetweeted, StatsListViewDataItem.MOST_RETWEETED));
        result.add(StatsListViewDataItem.createHeaderItem(context.getString(Sessions.isCurrent(userId) ? R.string.how_often_you_tweet :
                R.string.how_often_user_tweets)));
        if (days.size() == 0) {
            result.add(StatsListViewDataItem.createNoDataItem());
        } else {
            addFiveItemsAndOpenFull(result, days, StatsListViewDataItem.TIMES);
        }
        // Similar users appear only on the profile screen, and their list fills only through
        // appendNewTweets.
        result.add(StatsListViewDataItem.createHeaderItem(context.getString(R.string.similar_users)));
        result.add(simular.size() == 0 ? StatsListViewDataItem.createNoDataItem() :
                StatsListViewDataItem.createUsersItem(simular, StatsListViewDataItem.SIMULAR));
        return result;
    }

    /**
     * Adds at most five rows of the given kind. It adds the open-full item whenever the list has
     * five or more entries, even exactly five. For example, 3 days give three rows and no link,
     * while 7 days give five rows plus a link to the full list. An id other than DAYS, TIMES or
     * TOP_TRENDS adds no rows but can still add the link.
     */
    private void addFiveItemsAndOpenFull(ArrayList<StatsListViewDataItem> result, ArrayList<NameCount> data, int id) {
        for(int i = 0; i < data.size() && i < 5; i++) {
            NameCount item = data.get(i);
            switch (id) {
                case StatsListViewDataItem.DAYS:
                case StatsListViewDataItem.TIMES:
                    result.add(StatsListViewDataItem.createTimeItem(item.name, String.valueOf(item.count)));
                    break;
                case StatsListViewDataItem.TOP_TRENDS:
                    result.add(StatsListViewDataItem.createTrendItem(item.name, String.valueOf(item.count)));
                    break;
            }
        }
        if (data.size() >= 5) {
            result.add(StatsListViewDataItem.createOpenFullItem(data, id));
        }
    }
}
