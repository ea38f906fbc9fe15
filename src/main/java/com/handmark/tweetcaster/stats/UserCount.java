/*
 * Pairs a user with a number and orders pairs by that number. The number is either a tally or a
 * value such as a follower count or a timestamp. Static helpers tally users in maps keyed by id or
 * by screen name, and convert lists to and from NameCount, which implements Serializable while
 * this class does not.
 */
package com.handmark.tweetcaster.stats;

import android.support.annotation.NonNull;
import android.support.v4.util.LongSparseArray;

import com.handmark.tweetcaster.sessions.Sessions;
import com.handmark.tweetcaster.twitapi.TwitUser;
import com.handmark.tweetcaster.utils.Helper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class UserCount implements Comparable<UserCount> {
    /**
     * Starts at 1 so that, when used as a tally, a new entry stands for its first occurrence.
     */
    public long count = 1;
    public TwitUser user;

    public UserCount(TwitUser user) {
        this.user = user;
    }

    public UserCount(TwitUser user, long count) {
        this.user = user;
        this.count = count;
    }

    @Override
    public int compareTo(@NonNull UserCount another) {
        return Helper.compareLong(count, another.count);
    }

    public static ArrayList<NameCount> wrapToNamesCount(List<UserCount> source) {
        ArrayList<NameCount> result = new ArrayList<NameCount>();
        for (UserCount uc : source) {
            result.add(new NameCount(uc.user.screen_name, uc.count));
        }
        return result;
    }

    public static ArrayList<UserCount> unwrapFromNamesCount(List<NameCount> source) {
        ArrayList<String> screenNames = new ArrayList<String>(source.size());
        for (NameCount nameCount : source) screenNames.add(nameCount.name);

        List<TwitUser> users = Sessions.getCurrent().getUsersFromCacheByScreenNames(screenNames, false);

        ArrayList<UserCount> result = new ArrayList<UserCount>();
        // Result order follows source, not the cache. Screen names match case-sensitively here,
        // and names the cache does not return are dropped.
        for (NameCount nameCount : source) {
            for (TwitUser user : users) {
                if (user.screen_name.equals(nameCount.name)) {
                    result.add(new UserCount(user, nameCount.count));
                }
            }
        }
        return result;
    }

    public static void addToLongSparseArray(LongSparseArray<UserCount> sparseArray, TwitUser user) {
        UserCount userCount = sparseArray.get(user.id);
        if (userCount == null) {
            sparseArray.put(user.id, new UserCount(user));
        } else {
            userCount.count++;
        }
    }

    /**
     * Keyed by exact screen name, so the first TwitUser stored under a name is kept and later
     * users with that name only raise its count.
     */
    public static void addToHashMap(HashMap<String, UserCount> hashMap, TwitUser user) {
        UserCount userCount = hashMap.get(user.screen_name);
        if (userCount == null) {
            hashMap.put(user.screen_name, new UserCount(user));
        } else {
            userCount.count++;
        }
    }
}
