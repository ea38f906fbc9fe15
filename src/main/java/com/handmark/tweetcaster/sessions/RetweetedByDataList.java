/*
 * Lists the users who retweeted one tweet. Loading runs on a background Task that asks the service
 * for the tweet's retweets and keeps each retweet's author, and fetching wraps every loaded user
 * as a user item.
 */
package com.handmark.tweetcaster.sessions;

import com.handmark.tweetcaster.datalists.DataListItem;
import com.handmark.tweetcaster.datalists.RefreshebleDataList;
import com.handmark.twitapi.TwitException;
import com.handmark.twitapi.TwitService;
import com.handmark.twitapi.TwitStatus;
import com.handmark.twitapi.TwitUser;

import java.util.ArrayList;

class RetweetedByDataList extends RefreshebleDataList<TwitUser> {
    private final TwitService apiWrapper;
    private final long tweetId;

    RetweetedByDataList(final TwitService apiWrapper, final long tweetId) {
        this.apiWrapper = apiWrapper;
        this.tweetId = tweetId;
    }

    @Override
    public void onLoadData(final OnReadyListener<ArrayList<TwitUser>> listener) {
        new Task<ArrayList<TwitUser>>(listener) {
            @Override
            public ArrayList<TwitUser> onWork() throws TwitException {
                final ArrayList<TwitUser> result = new ArrayList<TwitUser>();

                // One request is made with the string "100" as its second argument; no further
                // pages are requested here.
                final ArrayList<TwitStatus> retweets = apiWrapper.getRetweets(tweetId, "100");

                for (TwitStatus status : retweets) {
                    // Authors are kept in the order in which the service returns the retweets.
                    result.add(status.user);
                }

                return result;
            }
        }.execute();
    }

    @Override
    public void onFetchData(final ArrayList<DataListItem> data) {
        for (TwitUser user : getDataItems()) {
            // Each loaded user becomes one user row in the list handed in by the caller.
            data.add(new DataListItem.User(user));
        }
    }
}
