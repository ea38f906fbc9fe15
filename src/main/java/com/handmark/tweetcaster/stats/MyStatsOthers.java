/*
 * Derives lists about the accounts the user follows. All of them are ranked by account creation
 * time and by follower count, the verified ones are listed, and so are those whose latest status
 * is at least about three months old. Any exception during the pass is reported through
 * Helper.reportError, leaving the lists as filled so far.
 */
package com.handmark.tweetcaster.stats;

import com.handmark.twitapi.TwitUser;
import com.handmark.utils.Helper;

import java.util.ArrayList;
import java.util.Collections;

public class MyStatsOthers {
    public ArrayList<UserCount> oldest_friends = new ArrayList<UserCount>();
    public ArrayList<UserCount> verified_friends = new ArrayList<UserCount>();
    public ArrayList<UserCount> most_followed = new ArrayList<UserCount>();
    public ArrayList<UserCount> inactive = new ArrayList<UserCount>();

    public int friend_count;

    public MyStatsOthers(ArrayList<TwitUser> followings) {
        try {
            friend_count = followings.size();
            for (TwitUser u : followings) {
                oldest_friends.add(new UserCount(u, u.created_at));
                if (u.verified) {
                    verified_friends.add(new UserCount(u, 1L));
                }
                most_followed.add(new UserCount(u, u.followers_count));
                if ((u.status != null)) {
                    // 3 × 30 days = 7,776,000,000 ms. A last tweet 91 days old qualifies and one
                    // 89 days old does not; users with no status are never listed.
                    final long threeMonthsMillis = 3L * 30 * 24 * 60 * 60 * 1000;
                    if (System.currentTimeMillis() - u.status.created_at >= threeMonthsMillis) {
                        inactive.add(new UserCount(u, u.status.created_at));
                    }
                }
            }

            Collections.sort(oldest_friends);
            Collections.reverse(oldest_friends);
            Collections.sort(most_followed);
            Collections.sort(inactive);
            Collections.reverse(inactive);
        } catch (Throwable t) {
            t.printStackTrace();
            Helper.reportError(t, null);
        }
    }

}
