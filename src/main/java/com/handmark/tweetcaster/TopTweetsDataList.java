/*
 * Builds a list of popular tweets by running a chain of searches, one per entry of TOP_ELEMENTS.
 * Each search starts only after the previous one succeeds. refresh clears the results and restarts
 * the chain. A generation counter drops replies that belong to a chain started before the latest
 * refresh. state records whether loading goes on, failed or is done, and fetchTweets adds a
 * matching placeholder row; listeners are told after every step through fireOnChange.
 */
package com.handmark.tweetcaster;

import android.app.Activity;
import android.util.Log;

import com.handmark.tweetcaster.data.ItemStatus;
import com.handmark.tweetcaster.db.BaseDataList;
import com.handmark.tweetcaster.sessions.Session;
import com.handmark.tweetcaster.sessions.Sessions;
import com.handmark.twitapi.TwitStatus;
import com.handmark.utils.Helper;

import java.util.ArrayList;
import java.util.Collections;

public class TopTweetsDataList extends BaseDataList {
    private static final String TAG = "Tweetcaster.TopTweetsDataList";
    /**
     * Starts as LOADING, so rows fetched before the first refresh end with a loading placeholder.
     */
    public int state = STATE_LOADING;

    public static final int STATE_NONE = -1;
    public static final int STATE_LOADING = 1;
    public static final int STATE_ERROR = 2;
    public static final int STATE_ALLDONE = 3;

    private final long account_id;
    private Activity activity;

    /**
     * Each entry is one search query, run in array order. element_index is the index of the last
     * query started, and -1 means none yet.
     */
    private String[] TOP_ELEMENTS = new String[]
            {"a", "b", "c", "d", "i", "k", "m", "n", "o", "r", "s", "t", "u", "w", "y", "the", "and"};
    private int element_index = -1;
    private int generation = 0;

    public TopTweetsDataList(long account_id, Activity activity) {
        this.activity = activity;
        this.account_id = account_id;
    }

    public void refresh() {
        tweets.clear();
        element_index = -1;
        // Bumping generation makes any reply still in flight from the previous chain be ignored.
        generation++;
        performNextSearch();
        fireOnChange();
    }

    private boolean allLoaded() {
        // With 17 entries this is true once element_index reaches 16, that is after the last query
        // has been started.
        return element_index >= TOP_ELEMENTS.length - 1;
    }

    private void performNextSearch() {
        // Nothing is started, and state is left unchanged, once the activity is gone or finishing.
        if (activity != null && !activity.isFinishing()) {
            if (allLoaded()) {
                Log.i(TAG, "refresh state==STATE_ALLDONE");
                state = STATE_ALLDONE;
            } else {
                Log.i(TAG, "refresh state==STATE_LOADING");
                element_index++;
                state = STATE_LOADING;
                // The generation at start is captured, so the reply can be checked against the
                // current one.
                final int gen = generation;
                Sessions.getCurrent().search(TOP_ELEMENTS[element_index], null, null, new Session.SessionCallback<ArrayList<TwitStatus>>() {
                    @Override
                    public void ready(Session.SessionResult<ArrayList<TwitStatus>> result) {
                        if (gen == generation) {
                            callback.ready(result);
                        }
                    }
                }, 5, 0, 0, "popular", activity);
            }
        }
    }

    private ArrayList<TwitStatus> tweets = new ArrayList<TwitStatus>();

    public ArrayList<TweetData> fetchTweets() {
        return populateTweetArray(tweets);
    }

    /**
     * Wraps each status as a row, marked MY_TWEET when the author is this account, keeping its
     * index in the raw list. Rows are sorted and deduplicated. A LOADING or ERROR placeholder is
     * then added after the sort, so it is always last. The placeholder carries the last raw
     * status, or an empty TwitStatus when there is none.
     */
    public ArrayList<TweetData> populateTweetArray(ArrayList<TwitStatus> tweets) {
        ArrayList<TweetData> data = new ArrayList<TweetData>();
        for (int i = 0; i < tweets.size(); i++) {
            TwitStatus t = tweets.get(i);
            TweetData td = new TweetData();
            td.twit = t;
            if (t.user.id != account_id)
                td.status = ItemStatus.NORMAL;
            else
                td.status = ItemStatus.MY_TWEET;
            td.original_position = i;
            data.add(td);
        }

        Collections.sort(data);
        data = Helper.removeDuplicates(data);

        if (state == STATE_LOADING) {
            TweetData td = new TweetData();
            td.status = ItemStatus.LOADING;
            if (tweets.size() > 0) {
                td.twit = tweets.get(tweets.size() - 1);
            } else {
                td.twit = new TwitStatus();
            }
            data.add(td);
        }

        if (state == STATE_ERROR) {
            TweetData td = new TweetData();
            td.status = ItemStatus.ERROR;
            if (tweets.size() > 0) {
                td.twit = tweets.get(tweets.size() - 1);
            } else {
                td.twit = new TwitStatus();
            }
            data.add(td);
        }

        return data;
    }

    /**
     * On success, the results are appended and the next query starts. That next call sets state to
     * LOADING or ALLDONE before listeners are told. On failure, state becomes ERROR and the chain
     * stops until the next refresh.
     */
    private Session.SessionCallback<ArrayList<TwitStatus>> callback = new Session.SessionCallback<ArrayList<TwitStatus>>() {
        @Override
        public void ready(Session.SessionResult<ArrayList<TwitStatus>> result) {
            if (activity == null || activity.isFinishing()) {
                return;
            }

            if (result.success) {
                tweets.addAll(result.data);
                performNextSearch();
            } else {
                state = STATE_ERROR;
                Log.i(TAG, "refresh state==STATE_ERROR");
            }
            fireOnChange();
        }
    };

}
