/*
 * Builds statistics about the current account's own activity from its tweets, recent direct
 * messages and favorites. One constructor pass fills temporary maps for tweets per calendar day,
 * hashtags, retweeted authors and mentioned screen names. It then looks up the mentioned users in
 * the database to count mentions and to pick unfollowed users as suggestions, and tallies message
 * recipients and favorited authors. Finally every map becomes a public list; the counting helpers
 * come from MyStatsOveral.
 */
package com.handmark.tweetcaster.stats;

import android.support.v4.util.LongSparseArray;

import com.handmark.tweetcaster.TweetData;
import com.handmark.tweetcaster.data.ItemStatus;
import com.handmark.tweetcaster.db.DbHelper;
import com.handmark.tweetcaster.db.MessageDataList;
import com.handmark.tweetcaster.sessions.Sessions;
import com.handmark.twitapi.TwitStatus;
import com.handmark.twitapi.TwitUser;
import com.handmark.utils.Helper;
import com.handmark.utils.TweetHelper;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;

public class MyStatsMe {
    public ArrayList<NameCount> days;
    public ArrayList<NameCount> trends;
    public ArrayList<UserCount> messageRecipients;
    public ArrayList<UserCount> mentions;
    public ArrayList<UserCount> mostFavorited;
    public ArrayList<UserCount> mostRetweeted;
    /**
     * Fetched mentioned users that are neither uid nor the current user and that the account does
     * not follow.
     */
    public ArrayList<UserCount> simular;
    /**
     * Shared by all instances and created on first use, with the default date style and locale.
     */
    private static DateFormat dateFormat = null;
    public int tweet_count = 0;

    public MyStatsMe(ArrayList<TweetData> myTweets,
                     ArrayList<MessageDataList.MessageData> lastMessages, ArrayList<TweetData> myFavorites, long uid ) {
        final TreeMap<java.util.Date, NameCount> dayMap = new TreeMap<java.util.Date, NameCount>();
        final HashMap<String, UserCount> mentionsMap = new HashMap<String, UserCount>();
        final LongSparseArray<UserCount> retweetMap = new LongSparseArray<UserCount>();
        final LongSparseArray<UserCount> messagesMap = new LongSparseArray<UserCount>();
        final LongSparseArray<UserCount> favoritesMap = new LongSparseArray<UserCount>();
        final LongSparseArray<UserCount> similarMap = new LongSparseArray<UserCount>();
        final HashMap<String, NameCount> trendsMap = new HashMap<String, NameCount>();
        Calendar c = Calendar.getInstance();
        ArrayList<String> profiles = new ArrayList<String>();
        ArrayList<String> mentionNames = new ArrayList<String>();

        // Only tweets with status NORMAL or MY_TWEET and a non-null twit are counted; others are
        // skipped before tweet_count is raised.
        for (TweetData sd : myTweets) {
            if ((sd.status != ItemStatus.NORMAL) && (sd.status != ItemStatus.MY_TWEET)) {
                continue;
            }

            TwitStatus t = sd.twit;

            if (t == null) {
                continue;
            }
            ++tweet_count;
            if(dateFormat == null){
                dateFormat = DateFormat.getDateInstance();
            }

            // Zeroing the time fields groups tweets by local calendar day: tweets at 09:10 and
            // 14:35 on the same date get the same Date key.
            c.setTimeInMillis(t.created_at);
            c.set(Calendar.HOUR_OF_DAY, 0);
            c.set(Calendar.MINUTE, 0);
            c.set(Calendar.SECOND, 0);
            c.set(Calendar.MILLISECOND, 0);
            final java.util.Date dayDate = c.getTime();

            final NameCount dayCount = dayMap.get(dayDate);
            if (dayCount == null) {
                dayMap.put(dayDate, new NameCount(dateFormat.format(dayDate)));
            } else {
                ++dayCount.count;
            }

            // Reads the current session for every tweet that passes the filter, so one must exist
            // here. A name equal to the user's own screen name is kept out of profiles but still
            // enters mentionNames.
            String me = Sessions.getCurrent().getUser().screen_name;
            ArrayList<String> profAts = TweetHelper.getMentions(t);
            for (String prof : profAts) {
                mentionNames.add(prof);
                if (!profiles.contains(prof) && !prof.equals(me)) {
                    profiles.add(prof);
                }
            }

            ArrayList<String> htgs = TweetHelper.getHashtags(t);
            for (String tag : htgs) {
                MyStatsOveral.addToMap(trendsMap, tag);
            }

            if (t.retweeted_status != null) {
                MyStatsOveral.addToMap(retweetMap, t.retweeted_status.user);
            }
        }

        long activeId = 0;
        if (Sessions.hasCurrent()) {
            activeId = Sessions.getCurrent().getUser().id;
        }

        // Fetched by the distinct names in profiles; each mention in mentionNames then counts.
        List<TwitUser> users = DbHelper.fetchUsers(activeId, profiles, true);

        // For example, if mentionNames holds "bob" twice and "Bob" once and the database returns
        // user Bob, all three match: Bob's entry is created once and incremented twice.
        for (TwitUser tu : users) {
            for (String prof : mentionNames) {
                if (prof.equalsIgnoreCase(tu.screen_name)) {
                    MyStatsOveral.addToMap2(mentionsMap, tu);
                }
            }
        }
        for (TwitUser tu : users) {
            // uid is 0 when the three-argument constructor is used, so then only the current user
            // is excluded by id.
            if ((tu != null) && (tu.id != uid) && Sessions.hasCurrent() && (tu.id != Sessions.getCurrent().getUser().id)) {
                if (!tu.following) {
                    MyStatsOveral.addToMap(similarMap, tu);
                }
            }
        }

        if (lastMessages != null) {
            for (MessageDataList.MessageData md : lastMessages) {
                // Only messages with status 0 and a loaded twit count toward their recipient.
                if ((md.twit == null) || (md.status != 0)) {
                    continue;
                }

                MyStatsOveral.addToMap(messagesMap, md.twit.recipient);
            }
        }

        for (TweetData sd : myFavorites) {
            if ((sd.status != ItemStatus.NORMAL) && (sd.status != ItemStatus.MY_TWEET)) {
                continue;
            }

            TwitStatus t = sd.twit;

            if (t == null) {
                continue;
            }

            MyStatsOveral.addToMap(favoritesMap, t.user);
        }

        // dayMap is a TreeMap ordered by ascending date, so reversing puts the most recent day
        // first.
        days = new ArrayList<NameCount>(dayMap.values());
        Collections.reverse(days);
        // The remaining lists take the order defined by UserCount and NameCount comparison.
        mentions = new ArrayList<UserCount>(mentionsMap.values());
        Collections.sort(mentions);
        messageRecipients = Helper.convertToList(messagesMap);
        Collections.sort(messageRecipients);
        mostFavorited = Helper.convertToList(favoritesMap);
        Collections.sort(mostFavorited);
        mostRetweeted = Helper.convertToList(retweetMap);
        Collections.sort(mostRetweeted);
        simular = Helper.convertToList(similarMap);
        Collections.sort(simular);
        trends = new ArrayList<NameCount>(trendsMap.values());
        Collections.sort(trends);
    }

    public MyStatsMe(ArrayList<TweetData> myTweets, ArrayList<MessageDataList.MessageData> lastMessages, ArrayList<TweetData> myFavorites) {
        this(myTweets, lastMessages, myFavorites, 0);
    }
}
