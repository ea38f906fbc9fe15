/*
 * Shows an overall statistics page for the current session's timeline. Tweets from the shared
 * timeline data list are aggregated into a MyStatsOveral on a worker thread. On the UI thread they
 * are flattened into stats rows (top tweeters, mentions, trends, posting-time buckets) that sit
 * ahead of a retweets timeline in one merged list adapter. The constructor registers for data-list
 * change events and starts a reload, and each change event or successful user lookup recomputes
 * the stats through showData. Clicks are split by position, so rows before the end of newData are
 * stats rows and the rest index into the retweets. onDestroy must run to remove the change
 * listener added in the constructor.
 */
package com.handmark.tweetcaster;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.tweetcaster.MyStatsPageAdapter.DataItem;
import com.handmark.tweetcaster.MyStatsPageAdapter.DataItem.DataType;
import com.handmark.tweetcaster.data.SessionBase.TwitSerivceCallbackResultData;
import com.handmark.tweetcaster.data.SessionBase.TwitSerivceResultData;
import com.handmark.tweetcaster.db.BaseDataList.DataListCallback;
import com.handmark.tweetcaster.db.BaseDataList.EventsListener;
import com.handmark.tweetcaster.db.DataList;
import com.handmark.tweetcaster.stats.MyStatsOveral;
import com.handmark.tweetcaster.stats.NameCount;
import com.handmark.tweetcaster.stats.UserCount;
import com.handmark.twitapi.TwitUser;
import com.handmark.utils.Helper;

import java.io.Serializable;
import java.util.ArrayList;

public class MyStatsPageOveral extends BasePage
{
    /**
     * Redraws the merged list when the click helper reports a favourite change, so the affected
     * row shows its new state.
     */
    TimelineClickHelper.Callback callback = new TimelineClickHelper.Callback()
    {
        @Override
        public void onFavoriteChanged()
        {
            adapter.notifyDataSetChanged();
        }
    };
    /**
     * On a successful lookup, stores the returned users under the signed-in user's id and
     * recomputes the stats with lookup turned off, so the refreshed mentions cannot start another
     * lookup round. Failed lookups are ignored, and the redraw is skipped once the activity is
     * gone or finishing.
     */
    private TwitSerivceCallbackResultData<ArrayList<TwitUser>> lookupCallback = new TwitSerivceCallbackResultData<ArrayList<TwitUser>>()
    {
        @Override
        public void ready(TwitSerivceResultData<ArrayList<TwitUser>> result)
        {
            if (result.success)
            {
                Tweetcaster.kernel.db.createOrUpdateUsers(Long.parseLong(Tweetcaster.kernel.getCurrentSession().user.id), result.data);
                if (getActivity() != null && !getActivity().isFinishing())
                {
                    showData(false);
                }
            }
        }
    };
    /**
     * Latest computed stats, assigned only on the UI thread; null until the first computation has
     * been posted.
     */
    MyStatsOveral stats;
    MyStatsPageAdapter statsAdapter;
    TimelineAdapter timelineAdapter;
    /**
     * Stats rows come first and the retweets timeline follows, which the click listener relies on
     * when it subtracts newData.size().
     */
    MyStatsMergeAdapter adapter;
    TimelineClickHelper clickHelper;

    public MyStatsPageOveral(Activity activity)
    {
        // Field initializers have run by the time the body after super continues, so dataList, the
        // listeners and newData are already set here.
        super(activity, R.layout.my_stats_overal_page, null, null);
        dataList.addEventsListener(changeListener);
        ListView list = (ListView) getView().findViewById(R.id.list);
        statsAdapter = new MyStatsPageAdapter(getActivity());
        timelineAdapter = new TimelineAdapter(getActivity(), null);
        timelineAdapter.auto_load_more = false;
        timelineAdapter.show_retweet_count = true;
        adapter = new MyStatsMergeAdapter(statsAdapter, timelineAdapter);
        list.setAdapter(adapter);
        list.setOnItemClickListener(listClickListener);
        // Draws stats from the tweets already in the list before the reload finishes, and requests
        // any missing mentioned users.
        showData(true);
        getView().findViewById(R.id.load_more_1).setOnClickListener(loadMoreClick);
        showProgress(true);
        // loadMoreCallback only hides the progress bar and does not redraw the stats itself.
        dataList.reload(getActivity(), loadMoreCallback);
        clickHelper = new TimelineClickHelper(getActivity(), false, callback);
    }
    
    /**
     * Fetching tweets and building MyStatsOveral run off the UI thread at priority 4, one below
     * Thread.NORM_PRIORITY, and the result is handed back through runOnUiThread. When
     * lookup_missing_users is true, the lookup request starts from the worker thread right after
     * posting, without waiting for the display.
     */
    private void showData(final boolean lookup_missing_users)
    {
        Thread t = new Thread()
        {
            @Override
            public void run()
            {
                ArrayList<TweetData> tweets = dataList.fetchTweets();
                // Computed on the worker thread and assigned to the field on the UI thread together
                // with the display, so the click listener reads what is shown.
                final MyStatsOveral newStats = new MyStatsOveral(tweets);
                if (getActivity() != null)
                {
                    getActivity().runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            stats = newStats;
                            displayStats(newStats);
                        }
                    });
                    if (lookup_missing_users)
                    {
                        lookupMissingUsers(newStats.mentions);
                    }
                }
            }
        };
        t.setPriority(4);
        t.start();
    }

    /**
     * Collects the screen names of mentioned users that have no id, looking only at the first four
     * entries, and requests them in one lookup. For example, mentions [a(id), b(null), c(null),
     * d(id), e(null)] gives [b, c], because e sits at index 4. Nothing is sent when no names are
     * collected.
     */
    private void lookupMissingUsers(ArrayList<UserCount> users)
    {
        ArrayList<String> required_users = new ArrayList<String>();
        for (int i = 0; i < users.size(); i++)
        {
            if (i < 4)
            {
                TwitUser user = users.get(i).user;
                if (user.id == null)
                {
                    required_users.add(user.screen_name);
                }
            }
        }
        if (required_users.size() != 0)
        {
            Tweetcaster.kernel.getCurrentSession().lookupUsers(null, required_users, getActivity(), lookupCallback);
        }
    }
    /**
     * Stats rows currently shown; cleared and refilled on each display, and read by the click
     * listener to map positions to rows.
     */
    ArrayList<DataItem> newData = new ArrayList<DataItem>();

    /**
     * Builds the rows in a fixed order, each section opening with a HEADER. Empty tweeter or
     * mention lists get a TIME row with the no-entries text. Any Throwable is printed and reported
     * instead of propagating into the UI thread.
     */
    private void displayStats(MyStatsOveral stats)
    {
        try
        {
            if (getActivity() != null)
            {
                newData.clear();
                newData.add(new DataItem(DataType.HEADER, getActivity().getString(R.string.top_tweeters)));
                if (stats.tweeters.size() == 0)
                {
                    newData.add(new DataItem(DataType.TIME, getActivity().getString(R.string.no_entries_in_this_list)));
                }
                else
                {
                    newData.add(new DataItem(DataType.TWEETER, stats.tweeters, "top_tweeters", stats));
                }
                newData.add(new DataItem(DataType.HEADER, getActivity().getString(R.string.top_mentions)));
                if (stats.mentions.size() == 0)
                {
                    newData.add(new DataItem(DataType.TIME, getActivity().getString(R.string.no_entries_in_this_list)));
                }
                else
                {
                    newData.add(new DataItem(DataType.MENTION, stats.mentions, "top_mentions", stats));
                }
                newData.add(new DataItem(DataType.HEADER, getActivity().getString(R.string.top_trends)));
                // At most five trend rows are added. When a sixth trend exists, one TREND_MORE row
                // stands in for the rest and opens the full list on click.
                for (int i = 0; i < stats.trends.size(); i++)
                {
                    if (i == 5)
                    {
                        newData.add(new DataItem(DataType.TREND_MORE, "View Full List"));
                        break;
                    }
                    NameCount trendCount = stats.trends.get(i);
                    newData.add(new DataItem(DataType.TREND, trendCount.name + " (" + trendCount.count + ")", trendCount.name));
                }
                newData.add(new DataItem(DataType.HEADER, getActivity().getString(R.string.new_tweets)));
                // hoursMap holds eight three-hour buckets starting at midnight. Only the span from
                // the first to the last non-zero bucket is listed, inclusive, so zero buckets
                // inside the span still show. For {0,2,0,5,0,0,0,0}, first is 1 and last is 3,
                // giving rows 3-6 AM (2), 6-9 AM (0) and 9 AM-12 PM (5).
                int first_period = -1;
                for (int i = 0; i < 8; i++)
                {
                    if (stats.hoursMap[i] != 0)
                    {
                        first_period = i;
                        break;
                    }
                }
                int last_period = -1;
                for (int i = 7; i >= 0; i--)
                {
                    if (stats.hoursMap[i] != 0)
                    {
                        last_period = i;
                        break;
                    }
                }
                // first_period stays -1 only when all eight buckets are zero, and then last_period
                // is -1 as well.
                if (first_period == -1)
                {
                    newData.add(new DataItem(DataType.TIME, getActivity().getString(R.string.no_entries_in_this_list)));
                }
                else
                {
                    if (first_period <= 0 && last_period >= 0)
                    {
                        newData.add(new DataItem(DataType.TIME, "12:00 AM - 3:00 AM (" + stats.hoursMap[0] + ")\n"));
                    }
                    if (first_period <= 1 && last_period >= 1)
                    {
                        newData.add(new DataItem(DataType.TIME, "3:00 AM - 6:00 AM (" + stats.hoursMap[1] + ")\n"));
                    }
                    if (first_period <= 2 && last_period >= 2)
                    {
                        newData.add(new DataItem(DataType.TIME, "6:00 AM - 9:00 AM (" + stats.hoursMap[2] + ")\n"));
                    }
                    if (first_period <= 3 && last_period >= 3)
                    {
                        newData.add(new DataItem(DataType.TIME, "9:00 AM - 12:00 PM (" + stats.hoursMap[3] + ")\n"));
                    }
                    if (first_period <= 4 && last_period >= 4)
                    {
                        newData.add(new DataItem(DataType.TIME, "12:00 PM - 3:00 PM (" + stats.hoursMap[4] + ")\n"));
                    }
                    if (first_period <= 5 && last_period >= 5)
                    {
                        newData.add(new DataItem(DataType.TIME, "3:00 PM - 6:00 PM (" + stats.hoursMap[5] + ")\n"));
                    }
                    if (first_period <= 6 && last_period >= 6)
                    {
                        newData.add(new DataItem(DataType.TIME, "6:00 PM - 9:00 PM (" + stats.hoursMap[6] + ")\n"));
                    }
                    if (first_period <= 7 && last_period >= 7)
                    {
                        newData.add(new DataItem(DataType.TIME, "9:00 PM - 12:00 AM (" + stats.hoursMap[7] + ")"));
                    }
                }
                // The retweets under this header are rows of the second adapter, not items in
                // newData.
                newData.add(new DataItem(DataType.HEADER, getActivity().getString(R.string.most_rtd)));
                timelineAdapter.displayNewData(stats.retweets);
                statsAdapter.displayNewData(newData);
                adapter.notifyDataSetChanged();
                // Footer reports how many tweets the stats were computed from.
                String text = getActivity().getString(R.string.based_on_tweets, stats.tweet_count);
                ((TextView) getView().findViewById(R.id.footer_left_text_1)).setText(text);
            }
        }
        catch (Throwable th)
        {
            th.printStackTrace();
            Helper.reportError(th, null);
        }
    }
    /**
     * Asks dataList for the next page of the timeline; the progress bar is hidden again by
     * loadMoreCallback.
     */
    private OnClickListener loadMoreClick = new OnClickListener()
    {
        @Override
        public void onClick(View arg0)
        {
            showProgress(true);
            dataList.loadMore(getActivity(), loadMoreCallback, false);
        }
    };
    
    /**
     * Can be called from any thread because the visibility change is posted to the UI thread; it
     * does nothing once the activity is gone or finishing.
     */
    public void showProgress(final boolean show)
    {
        if (getActivity() != null && !getActivity().isFinishing())
        {
            getActivity().runOnUiThread(
                    new Runnable()
                    {
                        public void run()
                        {
                            getView().findViewById(R.id.progress1).setVisibility(show ? View.VISIBLE : View.GONE);
                        }
                    });
        }
    }
    private OnItemClickListener listClickListener = new OnItemClickListener()
    {

        public void onItemClick(AdapterView<?> parent, View view, int pos, long id)
        {
            // Only TREND_MORE and TREND stats rows react, and other row types fall through the
            // switch. For TREND, text_for_click holds the bare trend name without the count
            // suffix.
            if (pos < newData.size())
            {
                DataItem item = newData.get(pos);
                switch (item.getType())
                {
                    case TREND_MORE:
                        showAll("top_trends", stats, getActivity());
                    break;
                    case TREND:
                        MyStatsDetailsActivity.openTrend(item.text_for_click, getActivity());
                    break;
                }
            }
            else
            {
                // Positions past the stats items belong to the retweets timeline
                clickHelper.displayMenu(stats.retweets.get(pos - newData.size()).twit);
            }
        }
    };
    /**
     * The current session's timeline list is captured once, when the page is built, and all
     * fetching, reloads and change events use this instance.
     */
    DataList dataList = Tweetcaster.kernel.getCurrentSession().timeline;
    private DataListCallback loadMoreCallback = new DataListCallback()
    {

        // Ignores tweet_count and only hides the progress bar.
        public void updateComplete(int tweet_count)
        {
            if (getActivity() != null && !getActivity().isFinishing())
            {
                getActivity().runOnUiThread(new Runnable()
                {
                    
                    @Override
                    public void run()
                    {
                        showProgress(false);
                    }
                });
            }            
        }
    };
    private EventsListener changeListener = new EventsListener()
    {

        // Each change recomputes the stats with user lookup turned on, then sets the load-more
        // button, which is disabled while dataList.state equals 3.
        @Override
        public void onChange(boolean isAfterStreaming)
        {
            if (getActivity() != null && !getActivity().isFinishing())
            {
                getActivity().runOnUiThread(new Runnable()
                {
                    
                    @Override
                    public void run()
                    {
                        showData(true);
                        if (getActivity() != null)
                        {
                            final boolean disable = (dataList.state == 3);
                            getView().findViewById(R.id.load_more_1).setEnabled(!disable);
                        }
                    }
                });
            }
        }
    };
    
    /**
     * Undoes the registration made in the constructor; without it the listener would stay
     * registered on the session's timeline.
     */
    @Override
    public void onDestroy()
    {
        dataList.removeEventsListener(changeListener);
    }
    
    /**
     * Opens MyStatsDetailsActivity with the whole stats object serialized into the intent, plus a
     * section key such as "top_trends". Does nothing when stats is null.
     */
    public static void showAll(final String section, final Serializable stats, final Activity context)
    {
        if (stats != null)
        {
            Intent intent = new Intent(context, MyStatsDetailsActivity.class);
            intent.putExtra("stats", stats);
            intent.putExtra("section", section);
            context.startActivity(intent);
        }
    }
}
