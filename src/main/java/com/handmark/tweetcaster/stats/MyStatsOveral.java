/*
 * Computes statistics over a list of tweets: how often each author appears, which users are
 * mentioned, which hashtags occur, how tweets spread over the hours of the day, and which tweets
 * were retweeted, ranked by retweet count. The constructor scans the tweets once into maps,
 * resolves mentioned names through the database, then converts and sorts the lists. Its static
 * addToMap and addToMap2 helpers are also used by MyStatsMe to create or increment a count entry.
 */
package com.handmark.tweetcaster.stats;

import android.support.v4.util.LongSparseArray;

import com.handmark.tweetcaster.TweetData;
import com.handmark.tweetcaster.data.ItemStatus;
import com.handmark.tweetcaster.db.DbHelper;
import com.handmark.tweetcaster.sessions.Sessions;
import com.handmark.twitapi.TwitStatus;
import com.handmark.twitapi.TwitUser;
import com.handmark.utils.Helper;
import com.handmark.utils.TweetHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;

public class MyStatsOveral {
    public ArrayList<UserCount> tweeters;
    public ArrayList<UserCount> mentions;
    public ArrayList<NameCount> trends;
    public int tweet_count = 0;
    /**
     * Index i counts tweets posted from hour 3i through 3i+2, local time.
     */
    public int[] hoursMap = new int[8];
    /**
     * Tweets with a nonzero retweet count, ordered by comparator; transient, so serialization
     * skips it.
     */
    public transient ArrayList<TweetData> retweets = new ArrayList<TweetData>();

    public MyStatsOveral(ArrayList<TweetData> myTweets) {
        final LongSparseArray<UserCount> tweetersMap = new LongSparseArray<UserCount>();
        final HashMap<String, UserCount> mentionsMap = new HashMap<String, UserCount>();
        final HashMap<String, NameCount> trendsMap = new HashMap<String, NameCount>();
        final GregorianCalendar c = new GregorianCalendar();
        final ArrayList<String> profiles = new ArrayList<String>();
        final ArrayList<String> mentionNames = new ArrayList<String>();

        for (TweetData sd : myTweets) {
            if ((sd.status != ItemStatus.NORMAL) && (sd.status != ItemStatus.MY_TWEET)) {
                continue;
            }

            TwitStatus t = sd.twit;
            if (t == null) {
                continue;
            }
            ++tweet_count;

            addToMap(tweetersMap, t.user);
            // Needs a current session for every tweet that passes the status filter.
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
                addToMap(trendsMap, tag);
            }
            c.setTimeInMillis(t.created_at);
            // For example, a tweet at 14:35 has hour 14 and lands in bucket 14 / 3 = 4 (12:00 to
            // 14:59); hour 23 goes to 7, the last index.
            int hour = c.get(Calendar.HOUR_OF_DAY);
            // eight buckets of three hours each
            hoursMap[hour / 3]++;
            if (t.retweet_count != 0) {
                retweets.add(sd);
            }
        }

        long activeId = 0;
        if (Sessions.hasCurrent()) {
            activeId = Sessions.getCurrent().getUser().id;
        }

        List<TwitUser> users = DbHelper.fetchUsers(activeId, profiles, true);
        // Every occurrence in mentionNames that matches a fetched user's screen name, ignoring
        // case, counts once toward that user.
        for (TwitUser tu : users) {
            for (String prof : mentionNames) {
                if (prof.equalsIgnoreCase(tu.screen_name)) {
                    addToMap2(mentionsMap, tu);
                }
            }
        }

        tweeters = Helper.convertToList(tweetersMap);
        mentions = new ArrayList<UserCount>(mentionsMap.values());
        trends = new ArrayList<NameCount>(trendsMap.values());

        Collections.sort(retweets, comparator);
        Collections.sort(tweeters);
        Collections.sort(mentions);
        Collections.sort(trends);
    }

    /**
     * Creates the entry on a name's first appearance and increments it afterward; names match
     * exactly, so "Android" and "android" stay separate.
     */
    public static void addToMap(HashMap<String, NameCount> tweetersMap, String screenName) {
        NameCount tc = tweetersMap.get(screenName);
        if (tc == null) {
            tweetersMap.put(screenName, new NameCount(screenName));
        } else {
            ++tc.count;
        }
    }

    /**
     * Keyed by user id, so a user who changed screen name still counts as one.
     */
    public static void addToMap(LongSparseArray<UserCount> tweetersMap, TwitUser u) {
        UserCount tc = tweetersMap.get(u.id);
        if (tc == null) {
            tweetersMap.put(u.id, new UserCount(u));
        } else {
            ++tc.count;
        }
    }

    /**
     * Keyed by screen name instead of id, matched exactly.
     */
    public static void addToMap2(HashMap<String, UserCount> tweetersMap, TwitUser u) {
        UserCount tc = tweetersMap.get(u.screen_name);
        if (tc == null) {
            tweetersMap.put(u.screen_name, new UserCount(u));
        } else {
            ++tc.count;
        }
    }

    /**
     * Orders by retweet count descending, so 12 retweets come before 5; equal counts return 0, and
     * Collections.sort is stable, so they keep scan order.
     */
    private static Comparator<TweetData> comparator = new Comparator<TweetData>() {

        @Override
        public int compare(TweetData object1, TweetData object2) {
            long r1 = object1.twit.retweet_count;
            long r2 = object2.twit.retweet_count;
            if (r1 > r2) {
                return -1;
            } else if (r1 < r2) {
                return 1;
            } else {
                return 0;
            }
        }

    };
}
