/*
 * Collects statistics over a growing set of users and turns them into rows for a stats list. Each
 * appendNewUsers call adds one page of users to four lists and re-sorts them. getDataForAdapter
 * then builds, for each of the four sections, a header and either a users row or a no-data row.
 * The lists persist across calls, so every row reflects all pages appended so far.
 */
package com.handmark.tweetcaster.stats;

import android.content.Context;

import com.handmark.tweetcaster.R;
import com.handmark.tweetcaster.twitapi.TwitUser;

import java.util.ArrayList;
import java.util.Collections;

public class FriendsStats {
    public String nextCursor = "-1";
    public boolean canLoadMore = true;
    public int count = 0;

    private final ArrayList<UserCount> oldest = new ArrayList<UserCount>();
    private final ArrayList<UserCount> verified = new ArrayList<UserCount>();
    private final ArrayList<UserCount> mostFollowed = new ArrayList<UserCount>();
    private final ArrayList<UserCount> inactive = new ArrayList<UserCount>();

    public void appendNewUsers(ArrayList<TwitUser> users) {
        // count is the running total of users passed in over all calls, not the size of any one
        // list.
        count += users.size();

        for (TwitUser user : users) {
            oldest.add(new UserCount(user, user.created_at));
            if (user.verified) {
                verified.add(new UserCount(user, 1));
            }
            mostFollowed.add(new UserCount(user, user.followers_count));
            // A user counts as inactive only with a known last status at least 7776000000 ms old,
            // which is 90 days of 86400000 ms. Users with no status are left out of this list
            // entirely.
            if (user.status != null && System.currentTimeMillis() - user.status.created_at >= 7776000000L /*3 month*/) {
                inactive.add(new UserCount(user, user.status.created_at));
            }
        }

        // UserCount.compareTo compares count; mostFollowed uses its reverse. Here count holds created_at,
        // followers_count and the last status time.
        Collections.sort(oldest);
        // Ascending order puts the earliest creation time and the oldest last status first, while
        // mostFollowed shows the largest follower count first. verified keeps insertion order,
        // since each of its entries has count 1.
        Collections.sort(mostFollowed, Collections.reverseOrder());
        Collections.sort(inactive);
    }

    public ArrayList<StatsListViewDataItem> getDataForAdapter(Context context) {
        ArrayList<StatsListViewDataItem> result = new ArrayList<StatsListViewDataItem>();

        result.add(StatsListViewDataItem.createHeaderItem(context.getString(R.string.most_followed)));
        // The users row holds this list itself, not a copy, so a later appendNewUsers call also
        // changes rows already handed out.
        result.add(mostFollowed.size() == 0 ? StatsListViewDataItem.createNoDataItem() : StatsListViewDataItem.createUsersItem(mostFollowed, StatsListViewDataItem.MOST_FOLLOWED));
        result.add(StatsListViewDataItem.createHeaderItem(context.getString(R.string.verified_accounts)));
        result.add(verified.size() == 0 ? StatsListViewDataItem.createNoDataItem() : StatsListViewDataItem.createUsersItem(verified, StatsListViewDataItem.VERIFIED));
        result.add(StatsListViewDataItem.createHeaderItem(context.getString(R.string.account_age)));
        result.add(oldest.size() == 0 ? StatsListViewDataItem.createNoDataItem() : StatsListViewDataItem.createUsersItem(oldest, StatsListViewDataItem.OLDEST));
        result.add(StatsListViewDataItem.createHeaderItem(context.getString(R.string.inactive_users)));
        result.add(inactive.size() == 0 ? StatsListViewDataItem.createNoDataItem() : StatsListViewDataItem.createUsersItem(inactive, StatsListViewDataItem.INACTIVE));

        return result;
    }
}
