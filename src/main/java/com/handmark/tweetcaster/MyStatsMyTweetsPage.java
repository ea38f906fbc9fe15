/*
 * Builds the statistics page about a user's own activity, from their timeline and favorites and,
 * when user_id is 0, from the current session's sent messages. The constructor picks the data
 * lists, registers one change listener on the timeline and favorites lists, and starts a timeline
 * refresh. Every change reruns showData, which reads all lists on a background thread, builds a
 * MyStatsMe and posts displayStats to the UI thread to rebuild the adapter rows. The progress view
 * is shown before a refresh or load-more and hidden by the shared callback when the timeline list
 * reports completion; onDestroy detaches the listener from both lists.
 */
package com.handmark.tweetcaster;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.tweetcaster.db.BaseDataList;
import com.handmark.tweetcaster.db.DataList;
import com.handmark.tweetcaster.db.DbTweetStorage;
import com.handmark.tweetcaster.db.MemoryTweetStorage;
import com.handmark.tweetcaster.db.MessageDataList;
import com.handmark.tweetcaster.sessions.Session;
import com.handmark.tweetcaster.sessions.Sessions;
import com.handmark.tweetcaster.stats.MyStatsMe;
import com.handmark.tweetcaster.stats.NameCount;
import com.handmark.tweetcaster.stats.StatsListViewDataItem;
import com.handmark.twitapi.TwitMessage;
import com.handmark.twitapi.TwitStatus;
import com.handmark.twitapi.TwitUser;
import com.handmark.utils.Helper;
import com.handmark.utils.LookupUsersHelper;

import java.util.ArrayList;

/**
 * Shows stats built from the user's tweets, sent messages and favorites:
 * top mentions, most messaged, favorited and retweeted users,
 * top trends and how often the user tweets
 */
public class MyStatsMyTweetsPage extends BasePage {

    /**
     * Timeline the stats come from: the session's own tweets list when user_id is 0, otherwise
     * that user's timeline built by the factory.
     */
    private final DataList dataList;
    private final DataList favoritesDataList;
    /**
     * Sent messages; null when user_id is not 0, so showData passes null messages to MyStatsMe.
     */
    private final MessageDataList messageDataList;
    /**
     * 0 selects the current account; displayStats also uses it to choose between the two "how
     * often" titles and to decide whether the DM section appears.
     */
    private final long user_id;
    private final MyStatsPageAdapter adapter;

    /**
     * Called once lookup of users found in the mentions has finished; it redraws with
     * lookup_missing_users false, so this redraw cannot start yet another lookup.
     */
    private final LookupUsersHelper lookuper = new LookupUsersHelper() {
        @Override
        public void postLookupNoUIThread(ArrayList<TwitUser> result) {
            if (getActivity() != null && !getActivity().isFinishing()) {
                showData(false, false);
            }
        }
    };

    /**
     * Given only to the timeline's refresh and load-more calls; the favorites loads pass null, so
     * the spinner hides when the timeline finishes, whatever state the favorites list is in.
     */
    private final BaseDataList.DataListCallback callback = new BaseDataList.DataListCallback() {
        @Override
        public void updateComplete(int tweet_count, ArrayList<TwitStatus> tweets, ArrayList<TwitMessage> messages) {
            if (getActivity() != null && !getActivity().isFinishing()) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showProgress(false);
                    }
                });
            }
        }
    };

    /**
     * Registered on both lists, so a change in either one rebuilds the whole page with a user
     * lookup but no favorites refresh, then updates the load-more button.
     */
    private final BaseDataList.EventsListener changeListener = new BaseDataList.EventsListener() {
        @Override
        public void onChange(boolean changed) {
            if (getActivity() != null && !getActivity().isFinishing()) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showData(true, false);
                        if (getActivity() != null) {
                            // "load more" stays enabled unless both lists are in state 3
                            boolean allLoaded = dataList.state == 3
                                    && favoritesDataList.state == 3;
                            getView().findViewById(R.id.load_more_2).setEnabled(!allLoaded);
                        }
                    }
                });
            }
        }
    };

    /**
     * Routes taps by row type; header, time and no-data rows are disabled in the adapter, so they
     * never arrive here and other types fall to default.
     */
    private final AdapterView.OnItemClickListener listClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
            StatsListViewDataItem item = adapter.getItem(pos);
            switch (item.getType()) {
            case TREND:
                MyStatsDetailsActivity.openTrend(item.getText(), getActivity());
                break;
            case OPEN_FULL:
                MyStatsInTimelinePage.showAll(item.getSectionIdForFullView(), item.getFullData(), getActivity());
                break;
            case USERS:
                MyStatsInTimelinePage.showAll(item.getSectionIdForFullView(), MyStatsDetailsActivity.wrapUserCountArray(item.getUsers()), getActivity());
                break;
            default:
                break;
            }
        }
    };

    /**
     * @param user_id 0 means current user
     */
    public MyStatsMyTweetsPage(Activity activity, long user_id) {
        super(activity, R.layout.my_stats_my_tweets);

        // Load more extends both lists together; only the timeline gets the callback that hides
        // the spinner again.
        getView().findViewById(R.id.load_more_2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showProgress(true);
                dataList.loadMore(getActivity(), callback, false);
                favoritesDataList.loadMore(getActivity(), null, false);
            }
        });

        this.user_id = user_id;
        Session session = Sessions.getCurrent();
        // The signed-in account id goes to every factory call, also when another user's data is
        // loaded.
        long account_id = session.getUser().id;
        if (user_id == 0) {
            this.dataList = session.mytweets;
            this.messageDataList = session.messagesSent;
            this.favoritesDataList = DataList.Factory.getFavorites(account_id, DbTweetStorage.getInstance(), session);
        } else {
            this.dataList = DataList.Factory.getUserTimeline(account_id, user_id, DbTweetStorage.getInstance(), session);
            this.messageDataList = null;
            // another user's favorites always go to a new memory storage
            this.favoritesDataList = DataList.Factory.getUserFavorites(account_id, user_id, new MemoryTweetStorage(), session);
        }
        // Both lists share one listener so that either change redraws every section.
        this.dataList.addEventsListener(this.changeListener);
        this.favoritesDataList.addEventsListener(this.changeListener);

        adapter = new MyStatsPageAdapter(getActivity());
        ListView list = (ListView) getView().findViewById(R.id.list);
        list.setAdapter(adapter);
        list.setOnItemClickListener(listClickListener);

        // The first draw uses whatever the lists already hold; refresh_favorites true lets
        // showData refresh favorites if none are held yet, then the spinner goes on for the
        // timeline refresh.
        showData(true, true);
        showProgress(true);
        this.dataList.refresh(getActivity(), callback);
    }

    /**
     * Reads all lists and computes the stats on a new thread, then hands the result to
     * displayStats on the UI thread; the flags control the follow-up user lookup and the one-off
     * favorites refresh.
     */
    private void showData(final boolean lookup_missing_users, final boolean refresh_favorites) {
        Thread t = new Thread() {
            @Override
            public void run() {
                ArrayList<TweetData> tweets = dataList.fetchTweets();
                ArrayList<MessageDataList.MessageData> messages = null;
                if (messageDataList != null)
                    messages = messageDataList.fetchMessages();
                ArrayList<TweetData> favorites = favoritesDataList.fetchTweets();
                final MyStatsMe stats = new MyStatsMe(tweets, messages, favorites);
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            displayStats(stats);
                        }
                    });

                    // check that favorites data was loaded
                    if (refresh_favorites && favorites.size() == 0) {
                        // Only the constructor's call can reach this, and only when favorites came
                        // back empty; the refresh's change event then redraws through
                        // changeListener.
                        favoritesDataList.refresh(getActivity(), null);
                    }

                    // Runs on this background thread after the UI post has been queued; the
                    // lookuper's callback redraws once the users arrive.
                    if (lookup_missing_users) lookuper.lookup(stats.mentions, 4, true);
                }
            }
        };
        // One step below normal priority so the stats work yields to the UI thread.
        t.setPriority(Thread.NORM_PRIORITY - 1);
        t.start();
    }

    /**
     * Rebuilds the full row list from scratch and replaces the adapter's data; each section is a
     * header followed by either a no-data row or its content. Returns without change once the
     * activity is gone.
     */
    private void displayStats(final MyStatsMe stats) {
        try {
            if (getActivity() == null) return;

            ArrayList<StatsListViewDataItem> newData = new ArrayList<StatsListViewDataItem>();

            // The footer names how many tweets the stats were computed from.
            String text = getActivity().getString(R.string.based_on_tweets, stats.tweet_count);
            TextView footer = (TextView) getView().findViewById(R.id.footer_left_text_2);
            footer.setText(text);

            // top mentions
            newData.add(StatsListViewDataItem.Factory.getHeader(getActivity().getString(R.string.top_mentions_upper)));
            if (stats.mentions.size() == 0)
                newData.add(StatsListViewDataItem.Factory.getNoData());
            else
                newData.add(StatsListViewDataItem.Factory.getUsers(stats.mentions, 4));

            if (user_id == 0) {
                // direct messages are shown only for the current user
                newData.add(StatsListViewDataItem.Factory.getHeader(getActivity().getString(R.string.who_you_dm_the_most_upper)));
                if (stats.messageRecipients.size() == 0)
                    newData.add(StatsListViewDataItem.Factory.getNoData());
                else
                    newData.add(StatsListViewDataItem.Factory.getUsers(stats.messageRecipients, 5));
            }

            newData.add(StatsListViewDataItem.Factory.getHeader(getActivity().getString(R.string.who_you_favorite_the_most_upper)));
            if (stats.mostFavorited.size() == 0)
                newData.add(StatsListViewDataItem.Factory.getNoData());
            else
                newData.add(StatsListViewDataItem.Factory.getUsers(stats.mostFavorited, 6));

            newData.add(StatsListViewDataItem.Factory.getHeader(getActivity().getString(R.string.who_you_retweet_the_most_upper)));
            if (stats.mostRetweeted.size() == 0)
                newData.add(StatsListViewDataItem.Factory.getNoData());
            else
                newData.add(StatsListViewDataItem.Factory.getUsers(stats.mostRetweeted, 7));

            newData.add(StatsListViewDataItem.Factory.getHeader(getActivity().getString(R.string.top_trends_upper)));
            if (stats.trends.size() == 0)
                newData.add(StatsListViewDataItem.Factory.getNoData());
            // Shows at most five trend rows; with more, the sixth slot becomes one open-full row
            // carrying the whole list and the loop stops. For example 8 trends give 5 trend rows
            // plus 1 open-full row, and exactly 5 give 5 rows and no open-full.
            for (int i = 0; i < stats.trends.size(); i++) {
                if (i == 5) {
                    // add open all view data only if data is more than 5 items
                    newData.add(StatsListViewDataItem.Factory.getOpenFull(stats.trends, 2));
                    break;
                }
                NameCount pair = stats.trends.get(i);
                newData.add(StatsListViewDataItem.Factory.getTrend(pair.name, pair.count.toString()));
            }

            String days_title = getActivity().getString(R.string.how_often_you_tweet_upper);
            if (user_id != 0) {
                days_title = getActivity().getString(R.string.how_often_user_tweets_upper);
            }
            newData.add(StatsListViewDataItem.Factory.getHeader(days_title));
            if (stats.days.size() == 0) {
                newData.add(StatsListViewDataItem.Factory.getNoData());
            }
            // Same five-row cap as the trends, but these are time rows, which the adapter draws as
            // text with a counter and keeps unclickable.
            for (int i = 0; i < stats.days.size(); i++) {
                if (i == 5) {
                    // add open all view data only if data is more than 5 items
                    newData.add(StatsListViewDataItem.Factory.getOpenFull(stats.days, 3));
                    break;
                }
                NameCount pair = stats.days.get(i);
                newData.add(StatsListViewDataItem.Factory.getTime(pair.name, pair.count.toString()));
            }

            adapter.setData(newData);
        } catch (Throwable e) {
            // Any failure while building rows is printed and reported instead of being thrown out
            // of the UI-thread runnable.
            e.printStackTrace();
            Helper.reportError(e, null);
        }
    }

    /**
     * Callable from background threads because the visibility change is posted to the UI thread;
     * does nothing once the activity is gone or finishing.
     */
    public void showProgress(final boolean show) {
        if (getActivity() == null || getActivity().isFinishing()) return;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getView().findViewById(R.id.progress2).setVisibility(show ? View.VISIBLE : View.GONE);
            }
        });
    }

    @Override
    public void onDestroy() {
        // Both lists still hold changeListener until it is removed here, and the timeline may be
        // the session's own list.
        dataList.removeEventsListener(changeListener);
        favoritesDataList.removeEventsListener(changeListener);
    }
}
