/*
 * Shows the signed-in user's mentions timeline, either as a pull-to-refresh list or, under the
 * gallery content filter, as an image grid. displayData binds to the session's mentions data list,
 * moving its events listener over, sets up a fresh TimelineAdapter and may start an update. Change
 * events from the data list are posted to the UI thread, where they rebuild the filtered view and
 * the footer count. The base class's UpdateController tracks new-item counts, which scrolling
 * lowers. onUpdateFinish ends the pull-to-refresh animation. getCurrentTweet and scrollToTweet let
 * callers save and restore the reading position by tweet ID.
 */
package com.handmark.tweetcaster;

import android.app.Activity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.TextView;

import com.handmark.pulltorefresh.PullToRefresh;
import com.handmark.tweetcaster.data.ItemStatus;
import com.handmark.tweetcaster.db.BaseDataList;
import com.handmark.tweetcaster.db.DataList;
import com.handmark.tweetcaster.preference.AppPreferences;
import com.handmark.tweetcaster.sessions.Sessions;
import com.handmark.utils.CheckPremiumHelper;
import com.handmark.utils.FilterHelper;
import com.handmark.utils.Helper;

import java.util.ArrayList;

public class MentionsPage extends BasePageWithUpdateController {
    DataList mData;
    PullToRefresh mListView;
    TimelineAdapter timelineAdapter;
    ImageGalleryAdapter imagelineAdapter;
    TextView footer_left_text;
    TextView footer_right_text;
    private GridView gallery;
    /**
     * Change events are posted to the UI thread before any view is touched. They are dropped once
     * the activity is gone or finishing.
     */
    private BaseDataList.EventsListener dataListCallback = new BaseDataList.EventsListener() {

        @Override
        public void onChange(boolean isAfterStreaming) {
            if (getActivity() == null || getActivity().isFinishing()) {
                return;
            }
            displayNewDataOnUiThread();
        }

    };
    AbsListView.OnScrollListener listener = new AbsListView.OnScrollListener() {

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        }

        // On each scroll state change, rows above the viewport count as seen, and a first row
        // partly scrolled off the top counts too. For example, first position 3 with its top at
        // -20 px lowers the count by 4; with its top at 0 it lowers it by 3.
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            int firstVisibleItem = view.getFirstVisiblePosition();

            if ((view.getChildAt(0) != null) && view.getChildAt(0).getTop() < 0) {
                getUpdateController().decreaseNewItemsCount(firstVisibleItem + 1);
            } else {
                getUpdateController().decreaseNewItemsCount(firstVisibleItem);
            }
        }

    };

    public MentionsPage(Activity activity, TextView tv) {
        super(activity, R.layout.mentions, tv);
        mListView = (PullToRefresh) getView().findViewById(R.id.timeline);
        mListView.setOnRefreshListener(new PullToRefresh.OnRefreshListener() {

            @Override
            public void onRefresh() {
                update();
            }

        });
        footer_right_text = (TextView) getView().findViewById(R.id.footer_right_text);
        footer_left_text = (TextView) getView().findViewById(R.id.footer_left_text);
        mListView.setOnScrollListener(listener);
        TextView emptyText = (TextView) (getView().findViewById(R.id.empty_text));
        emptyText.setText(R.string.title_no_mentions);
        mListView.setEmptyView(getView().findViewById(R.id.empty));
        mListView.setDependsOnLongPoll(true);
        gallery = (GridView) getView().findViewById(R.id.gallery);

        // The footer with last-updated time and count is shown only in the premium app.
        if (CheckPremiumHelper.isAppPremium()) {
            getView().findViewById(R.id.footer).setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected UpdateController createUpdater(Activity activity, UpdateCallback updateCallback) {
        return Tweetcaster.createMentionsUpdater(activity, updateCallback);
    }

    private void displayNewDataOnUiThread() {
        getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                displayNewData();
            }

        });
    }

    @Override
    public void displayData() {

        // The last-updated record is keyed per account, e.g. screen name alice gives
        // alice_mentions.
        setLastUpdated(new LastUpdated(Sessions.getCurrent().getUser().screen_name + "_mentions"));

        footer_left_text.setText(getStringLastUpdated());

        // Cleared so the grid adapter is rebuilt against the new data list the next time the
        // gallery filter is shown.
        imagelineAdapter = null;
        // Detaches from any earlier data list first, so repeated displayData calls do not leave
        // the callback registered twice.
        if (mData != null)
            mData.removeEventsListener(dataListCallback);
        mData = Sessions.getCurrent().mentions;
        mData.addEventsListener(dataListCallback);
        timelineAdapter = new TimelineAdapter(getActivity());
        mListView.setAdapter(timelineAdapter);
        mListView.setListViewOnItemClickListener(new TimelineClickHandler(getActivity(), mData, true));

        // Starts a fetch if either auto-update or refresh-on-launch is on. Both default to true.
        if (AppPreferences.getBoolean(R.string.key_autoupdate, true) || AppPreferences.getBoolean(R.string.key_refresh_launch, true))
            update();

        getUpdateController().displayNewItemsCountFromService();
    }

    @Override
    public void update() {
        // Ignored until displayData has set mData.
        if (mData != null) {
            super.update();
            mData.refresh(getActivity(), getUpdateController().getDataListCallback(), false);
        }
    }

    @Override
    public void onUpdateFinish() {
        mListView.onRefreshComplete();
    }

    @Override
    public void updateFooterByTimer() {
        if (getActivity() != null) {
            final String last_updated = getStringLastUpdated();
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    footer_left_text.setText(last_updated);
                }

            });
        }
    }

    @Override
    public void onDestroy() {
        if (mData != null)
            mData.removeEventsListener(dataListCallback);
    }

    @Override
    public void jumpToTop() {
        if (mListView != null) {
            mListView.setSelection(0);
        }
        // Besides scrolling, jumping to the top clears the update controller's notification.
        getUpdateController().resetNotification();
    }

    @Override
    public void displayNewData(boolean isAfterStreaming) {
        if (mData != null) {

            int tweet_count = 0;

            // In gallery mode the grid adapter is made once per data list and supplies the count.
            // The text filter and zipping are not applied there.
            if (getContentFilter() == FilterHelper.ContentFilter.GALLERY) {
                mListView.setVisibility(View.GONE);
                gallery.setVisibility(View.VISIBLE);
                if (imagelineAdapter == null) {
                    imagelineAdapter = new ImageGalleryAdapter(getActivity(), mData);
                    gallery.setAdapter(imagelineAdapter);
                }
                tweet_count = imagelineAdapter.getCount();
            } else {

                mListView.setVisibility(View.VISIBLE);

                gallery.setVisibility(View.GONE);

                ArrayList<TweetData> data = mData.fetchTweets();

                // Zipping defaults to on. The content filter, filter string and hide-retweets
                // setting are applied to the fetched list before it reaches the adapter.
                boolean isNeedZip = AppPreferences.getBoolean(R.string.key_zip_mentions, true);
                FilterHelper.doFilter(data, getContentFilter(), getFilterString(), isNeedZip, getHideRetweets());

                timelineAdapter.displayNewData(data);

                // Large thumbnails are used only under the MEDIA filter.
                timelineAdapter.displayBigThumbnails = (getContentFilter() == FilterHelper.ContentFilter.MEDIA);
                timelineAdapter.notifyDataSetChanged();

                tweet_count = timelineAdapter.getCount();
            }

            footer_right_text.setText(tweet_count + " Mentions");
        }
    }

    /**
     * Returns the ID of the tweet at the top of the list, or 0 when there is no activity, adapter
     * or tweet. If the top row is neither a normal nor an own tweet, or has no tweet, the next row
     * is tried, but only when that row is not the last one. With 10 rows and top position 8, the
     * test 9 < 9 fails, so row 8 is kept and yields 0 if it holds no tweet.
     */
    public long getCurrentTweet() {
        long tweet_id = 0;

        if (getActivity() != null) {
            if ((mListView != null) && (mListView.getListViewAdapter() != null)) {

                int posTop = mListView.getFirstVisiblePosition();

                TimelineAdapter adapter = ((TimelineAdapter) mListView.getListViewAdapter());

                TweetData s = adapter.getItem(posTop);

                if (s != null) {
                    if ((s.status != ItemStatus.NORMAL && s.status != ItemStatus.MY_TWEET) || s.twit == null) {
                        if ((posTop + 1) < adapter.getCount() - 1)
                            s = adapter.getItem(posTop + 1);
                    }

                    if (s != null) {
                        if (s.twit != null)
                            tweet_id = s.twit.id;
                    }
                }
            }
        }

        return tweet_id;
    }

    /**
     * Marks the tweet in the adapter and scrolls to it on the UI thread. No scroll happens when
     * the tweet is not found (-1), sits at position 0, or is already the first visible row.
     */
    public void scrollToTweet(long tweet_id) {
        if (getActivity() != null) {
            if ((mListView != null) && (mListView.getListViewAdapter() != null)) {

                {
                    // A final copy so the anonymous Runnable can capture the ID.
                    final long finalTweetId = tweet_id;
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ((TimelineAdapter) mListView.getListViewAdapter()).marked_tweet = finalTweetId;
                            ((TimelineAdapter) mListView.getListViewAdapter()).notifyDataSetChanged();

                            int pos = ((TimelineAdapter) mListView.getListViewAdapter()).getPositionEx(finalTweetId);

                            if ((pos != -1) && (pos != 0) && (pos != mListView.getFirstVisiblePosition())) {
                                mListView.setSelection(pos);
                            }
                        }
                    });
                }
            }
        }
    }


    @Override
    public void widgetUpdate() {
        if (getActivity() != null) {
            if (Sessions.getCurrent() != null) {
                // Refreshes the home-screen widget for the signed-in user's ID.
                Helper.updateWidget(Sessions.getCurrent().getUser().id, false);
            }
        }
    }
}
