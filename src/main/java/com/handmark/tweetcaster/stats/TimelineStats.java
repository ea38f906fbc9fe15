/*
 * Gathers statistics over batches of timeline tweets: who tweets most, who is mentioned most, top
 * hashtags, tweets per three-hour part of the day, and retweeted tweets. appendNewTweets folds
 * each batch into maps that persist across calls, then rebuilds the sorted lists from them, so
 * getDataForAdapter reflects every batch so far. Mention counts depend on looking users up in the
 * current session's cache by screen name.
 */
package com.handmark.tweetcaster.stats;

import android.content.Context;
import android.support.v4.util.LongSparseArray;
import android.util.SparseArray;

import com.handmark.tweetcaster.R;
import com.handmark.tweetcaster.TweetCasterApplication;
import com.handmark.tweetcaster.datalists.DataListItem;
import com.handmark.tweetcaster.sessions.Sessions;
import com.handmark.tweetcaster.twitapi.TwitStatus;
import com.handmark.tweetcaster.twitapi.TwitUser;
import com.handmark.tweetcaster.utils.Helper;
import com.handmark.tweetcaster.utils.TweetHelper;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;

public class TimelineStats {
    /**
     * Eight labels for the three-hour periods of a day, indexed by hour of day divided by 3.
     */
    private static final String[] hoursPeriodsNames = new String[8];
    static {
        GregorianCalendar calendar = new GregorianCalendar();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // The labels use the application's time format as read once when the class loads, so they
        // follow the 12- or 24-hour setting at that moment.
        DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat(TweetCasterApplication.getApplication());

        for (int i = 0; i < hoursPeriodsNames.length; i++) {
            calendar.set(Calendar.HOUR_OF_DAY, i * 3);
            String from = timeFormat.format(calendar.getTime());
            // For i = 7 this sets hour 24, which a lenient GregorianCalendar rolls over to
            // midnight of the next day, so the last label ends at midnight.
            calendar.set(Calendar.HOUR_OF_DAY, i * 3 + 3);
            String to = timeFormat.format(calendar.getTime());
            hoursPeriodsNames[i] = from + " - " + to;
        }
    }

    /**
     * Orders tweets ascending by retweet_count; it is applied reversed so the most retweeted come
     * first.
     */
    private static final Comparator<DataListItem.Tweet> byRetweetsCountComparator = new Comparator<DataListItem.Tweet>() {
        @Override
        public int compare(DataListItem.Tweet lhs, DataListItem.Tweet rhs) {
            return Helper.compareLong(lhs.tweet.retweet_count, rhs.tweet.retweet_count);
        }
    };

    public long oldestTweetId = 0;
    public boolean canLoadMore = true;
    public int count = 0;

    /**
     * retweets only ever grows across calls, so a tweet passed in two batches appears twice.
     */
    public ArrayList<DataListItem.Tweet> retweets = new ArrayList<DataListItem.Tweet>();
    public ArrayList<UserCount> mentions = new ArrayList<UserCount>();
    private ArrayList<UserCount> tweeters = new ArrayList<UserCount>();
    private ArrayList<NameCount> trends = new ArrayList<NameCount>();
    private ArrayList<NameCount> newTweetsPeriods = new ArrayList<NameCount>();

    private final LongSparseArray<UserCount> tweetersMap = new LongSparseArray<UserCount>();
    private final HashMap<String, UserCount> mentionsMap = new HashMap<String, UserCount>();
    private final HashMap<String, NameCount> trendsMap = new HashMap<String, NameCount>();
    /**
     * Shared by every call to bucket tweet times. It uses the default time zone, so periods count
     * local hours.
     */
    private final GregorianCalendar calendar = new GregorianCalendar();
    private final SparseArray<NameCount> newTweetsTimes = new SparseArray<NameCount>();

    public void appendNewTweets(ArrayList<TwitStatus> tweets) {
        count += tweets.size();

        ArrayList<String> profiles = new ArrayList<String>();
        ArrayList<String> mentionNames = new ArrayList<String>();

        for (TwitStatus tweet : tweets) {
            // Keyed by user id, so the first TwitUser object seen for an author is kept and later
            // tweets by that author only raise its count.
            UserCount.addToLongSparseArray(tweetersMap, tweet.user);
            ArrayList<String> profAts = TweetHelper.getMentionsWithoutMe(tweet);
            for (String prof : profAts) {
                // Screen names are collected once per call for the lookup. Every mention is also
                // kept, so a user mentioned in several tweets of one batch is counted for each.
                mentionNames.add(prof);
                if (!profiles.contains(prof)) {
                    profiles.add(prof);
                }
            }
            for (String trend : TweetHelper.getHashtags(tweet)) {
                NameCount.addToHashMap(trendsMap, trend);
            }

            calendar.setTimeInMillis(tweet.created_at);
            // Example: a tweet at 14:20 gives 14 / 3 = 4, the period labelled from 12:00 to 15:00.
            int timePiece =  calendar.get(Calendar.HOUR_OF_DAY) / 3;
            NameCount.addToSparseArray(newTweetsTimes, timePiece, hoursPeriodsNames[timePiece]);

            if (tweet.retweet_count != 0) {
                retweets.add(new DataListItem.Tweet(tweet));
            }
        }

        // Mentions of screen names that the cache does not return are dropped from the counts.
        List<TwitUser> users = Sessions.getCurrent().getUsersFromCacheByScreenNames(profiles, true);
        for (TwitUser user : users) {
            for (String prof : mentionNames) {
                // Case is ignored here, so "@Foo" and "@foo" both count for the user foo. For
                // example, two tweets mentioning that user put two entries in mentionNames and
                // raise the count by 2.
                if (prof.equalsIgnoreCase(user.screen_name)) {
                    UserCount.addToHashMap(mentionsMap, user);
                }
            }
        }

        // Each list is replaced by a fresh one built from its map, so rows built earlier keep the
        // old list objects.
        tweeters = Helper.getLongSparseArrayValues(tweetersMap);
        mentions = new ArrayList<UserCount>(mentionsMap.values());
        trends = new ArrayList<NameCount>(trendsMap.values());
        // newTweetsPeriods is not sorted by count; it keeps the order the helper returns.
        newTweetsPeriods = Helper.getSparseArrayValues(newTweetsTimes);

        Collections.sort(retweets, Collections.reverseOrder(byRetweetsCountComparator));
        Collections.sort(tweeters, Collections.reverseOrder());
        Collections.sort(mentions, Collections.reverseOrder());
        Collections.sort(trends, Collections.reverseOrder());
    }

    public ArrayList<StatsListViewDataItem> getDataForAdapter(Context context) {
        ArrayList<StatsListViewDataItem> result = new ArrayList<StatsListViewDataItem>();

        result.add(StatsListViewDataItem.createHeaderItem(context.getString(R.string.top_tweeters)));
        result.add(tweeters.size() == 0 ? StatsListViewDataItem.createNoDataItem() : StatsListViewDataItem.createUsersItem(tweeters, StatsListViewDataItem.TOP_TWEETERS));
        result.add(StatsListViewDataItem.createHeaderItem(context.getString(R.string.top_mentions)));
        result.add(mentions.size() == 0 ? StatsListViewDataItem.createNoDataItem() : StatsListViewDataItem.createUsersItem(mentions, StatsListViewDataItem.TOP_MENTIONS));
        result.add(StatsListViewDataItem.createHeaderItem(context.getString(R.string.top_trends)));
        if (trends.size() == 0) {
            result.add(StatsListViewDataItem.createNoDataItem());
        } else {
            // Shows at most five trends, which are the highest counts after the reverse sort.
            for (int i = 0; i < trends.size() && i < 5; i++) {
                NameCount trendCount = trends.get(i);
                result.add(StatsListViewDataItem.createTrendItem(trendCount.name, String.valueOf(trendCount.count)));
            }
            // The open-full row, carrying the whole sorted list, follows whenever there are five
            // or more trends, including exactly five.
            if (trends.size() >= 5) {
                result.add(StatsListViewDataItem.createOpenFullItem(trends, StatsListViewDataItem.TOP_TRENDS));
            }
        }

        result.add(StatsListViewDataItem.createHeaderItem(context.getString(R.string.stats_new_tweets)));
        // A period with no tweets has no entry, so only periods that saw tweets get a row.
        if (newTweetsPeriods.size() <= 0) {
            result.add(StatsListViewDataItem.createNoDataItem());
        } else {
            for (NameCount period : newTweetsPeriods) {
                result.add(StatsListViewDataItem.createTimeItem(period.name, Long.toString(period.count)));
            }
        }

        result.add(StatsListViewDataItem.createHeaderItem(context.getString(R.string.most_rtd)));

        return result;
    }
}
