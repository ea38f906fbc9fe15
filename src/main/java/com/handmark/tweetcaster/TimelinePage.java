/*
 * Shows the current account's home timeline, merged with the session's merged lists, as a
 * pull-to-refresh list or as an image grid when the gallery filter is chosen. displayData binds
 * the page to the session's timeline and merged lists and registers one listener on both. Each
 * change from either list is posted to the UI thread, where displayNewData rebuilds, filters and
 * shows the rows, then puts the scroll position back by tweet id. isActive and isActivityResumed
 * are set by the activation and activity pause/resume callbacks, and the list rebuild saves and
 * restores position only while both are true. A tweet id passed to scrollToTweet waits in
 * jumpingTweetId until a rebuild can scroll to it.
 */
package com.handmark.tweetcaster;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.TextView;

import com.handmark.pulltorefresh.PullToRefresh;
import com.handmark.tweetcaster.data.ItemStatus;
import com.handmark.tweetcaster.datalists.MergedListsStorage;
import com.handmark.tweetcaster.db.BaseDataList;
import com.handmark.tweetcaster.db.DataList;
import com.handmark.tweetcaster.preference.AppPreferences;
import com.handmark.tweetcaster.sessions.Sessions;
import com.handmark.tweetcaster.streaming.LongPoll;
import com.handmark.utils.CheckPremiumHelper;
import com.handmark.utils.FilterHelper;
import com.handmark.utils.Helper;
import com.handmark.utils.PositionsData;
import com.handmark.utils.SaveAndRestorePositionHelper;

import java.util.ArrayList;
import java.util.Collections;

public class TimelinePage extends BasePageWithUpdateController
        implements IPageActivated, IPageDeactivated {
    protected static final String TAG = "TweetCaster.TimelinePage";
    private PullToRefresh mListView;
    private TimelineAdapter timelineAdapter;
    private DataList dataList;
    private MergedListsStorage mergedLists;
    private boolean isActive = false;
    private boolean isActivityResumed = false;
    private long jumpingTweetId = 0;

    /**
     * One listener object is shared by the timeline and the merged lists. It can be called off the
     * UI thread, so it posts the rebuild to the UI thread. It drops the change when there is no
     * activity or the activity is finishing.
     */
    private BaseDataList.EventsListener dataListCallback = new BaseDataList.EventsListener() {

        @Override
        public void onChange(final boolean isAfterStreaming) {
            if (getActivity() == null || getActivity().isFinishing()) {
                return;
            }
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    displayNewData(isAfterStreaming);
                }
            });
        }
    };

    private GridView gallery;
    private ImageGalleryAdapter imagelineAdapter;
    private TextView footer_right_text;
    private TextView footer_left_text;

    public static final String POSITION_MAIN_TIMELINE = "main_timeline";
    private SaveAndRestorePositionHelper positionsHelper;

    /**
     * Pull-to-refresh runs the same update as the refresh button. The footer stays hidden unless
     * the app is premium.
     */
    public TimelinePage(Activity parent, TextView titleView) {
        super(parent, R.layout.timeline_page, titleView);

        mListView = (PullToRefresh) getView().findViewById(R.id.timeline);
        mListView.setOnRefreshListener(new PullToRefresh.OnRefreshListener() {
            public void onRefresh() {
                TimelinePage.this.update();
            }
        });
        mListView.setOnScrollListener(listener);
        mListView.setDependsOnLongPoll(true);

        gallery = (GridView) getView().findViewById(R.id.gallery);

        footer_right_text = (TextView) getView().findViewById(R.id.footer_right_text);

        footer_left_text = (TextView) getView().findViewById(R.id.footer_left_text);

        if (CheckPremiumHelper.isAppPremium()) {
            getView().findViewById(R.id.footer).setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected UpdateController createUpdater(Activity parent, UpdateCallback callback) {
        return Tweetcaster.createTimelineUpdater(parent, callback);
    }

    @Override
    public void displayData() {
        // The last-updated key includes the screen name, so each account keeps its own timestamp.
        setLastUpdated(new LastUpdated(Sessions.getCurrent().getUser().screen_name + "_timeline"));
        footer_left_text.setText(getStringLastUpdated());

        // Dropping the gallery adapter makes the next gallery display build a new one bound to the
        // new dataList.
        imagelineAdapter = null;

        // Saved positions are keyed by user id plus POSITION_MAIN_TIMELINE, so each account
        // restores its own place.
        positionsHelper = new SaveAndRestorePositionHelper(Sessions.getCurrent().getUser().id, POSITION_MAIN_TIMELINE);
        dataList = Sessions.getCurrent().timeline;
        dataList.addEventsListener(dataListCallback);

        mergedLists = Sessions.getCurrent().getMergedLists();
        mergedLists.addEventsListener(dataListCallback);

        timelineAdapter = new TimelineAdapter(getActivity());
        timelineAdapter.displayMergeBadge = true;
        mListView.setAdapter(timelineAdapter);
        mListView.setListViewOnItemClickListener(new TimelineClickHandler(getActivity(), dataList, true));
        mListView.getListView().setOnItemLongClickListener(new TimelineLongClickHandler(getActivity()));

        // Both preferences default to true, so a refresh runs on display unless both are turned
        // off.
        if (AppPreferences.getBoolean(R.string.key_autoupdate, true) ||
                AppPreferences.getBoolean(R.string.key_refresh_launch, true)) {
            update();
        }
        getUpdateController().displayNewItemsCountFromService();
    }

    @Override
    public void update() {
        // dataList and mergedLists stay null until displayData has run, so an earlier call only
        // runs the base update.
        super.update();
        if (dataList != null) dataList.refresh(getActivity(), getUpdateController().getDataListCallback(), false);
        if (mergedLists != null) mergedLists.refresh(getActivity());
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
                public void run() {
                    footer_left_text.setText(last_updated);
                }
            });
        }
    }

    /**
     * Passes the index of the first row whose top is on screen. If row 3 is first but its top is
     * at -20 (partly scrolled off), 4 is passed; if its top is 0 or more, 3 is passed.
     */
    AbsListView.OnScrollListener listener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView v, int scrollState) {
            int first = v.getFirstVisiblePosition();
            if (v.getChildAt(0) != null && v.getChildAt(0).getTop() < 0) {
                getUpdateController().decreaseNewItemsCount(++first);
            } else {
                getUpdateController().decreaseNewItemsCount(first);
            }

        }

        @Override
        public void onScroll(
                AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        }
    };

    /**
     * Detaching the adapters and both listeners stops the lists from calling back into this page
     * after it is gone.
     */
    public void onDestroy() {
        imagelineAdapter = null;
        mListView.setAdapter(null);
        gallery.setAdapter(null);
        if (dataList != null) dataList.removeEventsListener(dataListCallback);
        if (mergedLists != null) mergedLists.removeEventsListener(dataListCallback);
    }

    /**
     * Rebuilds the visible content from the lists. It returns early when there is no session or
     * when displayData has not run yet.
     */
    public void displayNewData(boolean isAfterStreaming) {
        if (Sessions.getCurrent() == null || dataList == null) {
            return;
        }

        if (getContentFilter() == FilterHelper.ContentFilter.GALLERY) {
            mListView.setVisibility(View.GONE);
            gallery.setVisibility(View.VISIBLE);
            // The gallery adapter is made once and then kept, because it reads from dataList
            // itself.
            if (imagelineAdapter == null) {
                imagelineAdapter = new ImageGalleryAdapter(getActivity(), dataList);
                gallery.setAdapter(imagelineAdapter);
            }
        } else {
            if (timelineAdapter == null) {
                return;
            }

            // The position is saved before the rows are replaced, so the same tweet can be found
            // again after the rebuild.
            if (isActive && isActivityResumed) {
                // Stores current position
                saveScrollPosition();
            }

            // This is taken before the rows change. Later it tells whether the user was at the
            // very top, which decides pin-to-top.
            int firstVisiblePosition = -1;
            if (mListView != null) {
                firstVisiblePosition = mListView.getFirstVisiblePosition();
            }

            ArrayList<TweetData> data = dataList.fetchTweets();
            // Merge with other accounts
            if (mergedLists.size() > 0) {
                data.addAll(mergedLists.fetchTweets());
                Collections.sort(data);
                data = Helper.removeDuplicates(data);
            }

            // The return value is not used, so filtering acts on data itself before the adapter
            // gets it.
            FilterHelper.doFilter(data, getContentFilter(), getFilterString(), true, getHideRetweets());
            mListView.setVisibility(View.VISIBLE);
            gallery.setVisibility(View.GONE);
            timelineAdapter.displayBigThumbnails = getContentFilter() == FilterHelper.ContentFilter.MEDIA;
            timelineAdapter.displayNewData(data);
            // The tweet-marker jump runs after the saved position is restored, so it wins.
            // Pin-to-top runs only for streamed updates when row 0 was first visible.
            if (isActive && isActivityResumed) {
                // Restores last position
                restoreScrollPosition();
                scrollToMarkedTweet();
                if (isAfterStreaming && firstVisiblePosition == 0) {
                    tryPinToTop();
                }
            }
        }

        // Only the adapter that is showing is counted. In gallery mode it was created above. In
        // list mode a null timelineAdapter would already have returned.
        if (getActivity() != null) {
            int count;
            if (getContentFilter() == FilterHelper.ContentFilter.GALLERY) {
                count = imagelineAdapter.getCount();
            } else {
                count = timelineAdapter.getCount();
            }
            footer_right_text.setText(getActivity().getResources().
                    getQuantityString(R.plurals.number_of_tweets, count, Helper.getFormattedNumber(count)));
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void tryPinToTop() {
        // Scrolls only when long-poll pin-to-top is on, the page is active and the activity is not
        // paused. Before Honeycomb it falls back to plain smoothScrollToPosition. From Honeycomb
        // on it scrolls to offset 0 over 1000 ms. Errors are reported and not rethrown.
        if (LongPoll.isPinToTopEnabled() && isActive && !((BaseActivity) getActivity()).isPaused()) {
            try {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                    mListView.getListView().smoothScrollToPosition(0);
                } else {
                    mListView.getListView().smoothScrollToPositionFromTop(0, 0, 1000);
                }
            } catch (Throwable th) {
                th.printStackTrace();
                Helper.reportError(th, null);
            }
        }
    }

    public void jumpToTop() {
        if (mListView != null) {
            // Selection is set now and again after pending layout, so a layout pass already queued
            // cannot undo it.
            mListView.setSelection(0);
            mListView.post(new Runnable() {
                @Override
                public void run() {
                    mListView.setSelection(0);
                }
            });
        }
        getUpdateController().resetNotification();
    }

    private void saveScrollPosition() {
        // Nothing is stored when dataList belongs to another account, so one account's positions
        // never land under the current user's key.
        if (Sessions.hasCurrent() && !isDataListIncorrect()) {
            positionsHelper.savePosition(mListView);
        }
    }

    /**
     * Replaces the saved positions with this tweet at the top at offset 0 and clears the bottom
     * anchor, then scrolls there.
     */
    public void fireTweetToTop(long tweetId) {
        PositionsData poss = positionsHelper.getSavedPositions();
        poss.topTweetId = tweetId;
        poss.topTweetOffset = 0;
        poss.bottomTweetId = 0;
        poss.bottomTweetOffset = 0;
        positionsHelper.savePositions(poss);
        restoreScrollPosition(poss.topTweetId, poss.topTweetOffset);
    }

    @Override
    protected void restoreScrollPosition() {
        if (getActivity() != null && mListView.getListViewAdapter() != null) {
            PositionsData poss = positionsHelper.getSavedPositions();
            // The bottom anchor is used only when gaps open from the bottom and a bottom tweet id
            // was recorded. Otherwise the top anchor is used.
            if (Helper.isGapOpenedFromBottom(getActivity()) && poss.bottomTweetId != 0) {
                restoreScrollPosition(poss.bottomTweetId, poss.bottomTweetOffset);
            } else {
                restoreScrollPosition(poss.topTweetId, poss.topTweetOffset);
            }
        }
    }

    /**
     * Looks up the row of the tweet id and scrolls to it with the given pixel offset. A position
     * of -1 (not found) or 0 (already at top) leaves the list where it is. Exceptions are reported
     * and swallowed.
     */
    private void restoreScrollPosition(long tweeetId, int offset) {
        try {
            if (getActivity() != null && mListView.getListViewAdapter() != null && Sessions.hasCurrent() && !isDataListIncorrect() && tweeetId != 0) {
                int pos = ((TimelineAdapter) mListView.getListViewAdapter()).getPosition(tweeetId);
                Log.i(TAG, "Restore position: tweeetId=" + tweeetId + " pos= " + pos + " offset=" + offset);
                if (pos != -1 && pos != 0) mListView.setSelectionFromTop(pos, offset);
            }
        } catch (Throwable th) {
            th.printStackTrace();
            Helper.reportError(th, null);
        }
    }

    private boolean isDataListIncorrect() {
        // True when there is no list, or when the list's account differs from the current session
        // user.
        return dataList == null || dataList.getAccountId() != Sessions.getCurrent().getUser().id;
    }

    public void widgetUpdate() {
        if (getActivity() != null && Sessions.getCurrent() != null) {
            Helper.updateWidget(Sessions.getCurrent().getUser().id, false);
        }
    }

    /**
     * Returns the id of the tweet in the first visible row, or 0. A row that is not a normal or
     * own tweet with a status, such as a loading row, is skipped for the next row. The skip
     * happens only when that next row is not the last: with 10 rows, top row 7 moves to 8 since 8
     * < 9, but top row 8 stays put.
     */
    public long getCurrentTweet() {
        long l = 0;
        if (getActivity() != null && mListView != null && mListView.getListViewAdapter() != null) {
            int posTop = mListView.getFirstVisiblePosition();
            TimelineAdapter adapter = ((TimelineAdapter) mListView.getListViewAdapter());
            TweetData s = adapter.getItem(posTop);
            if (s != null) {
                if (!(((s.status == ItemStatus.NORMAL || s.status == ItemStatus.MY_TWEET) && s.twit != null))) {
                    if (posTop + 1 < adapter.getCount() - 1) {
                        s = adapter.getItem(posTop + 1);
                    }
                }

                if (s != null && s.twit != null) {
                    l = s.twit.id;
                }
            }
        }
        return l;
    }

    public void scrollToTweet(long tweet_id) {
        // The id is stored even when there is no adapter yet, so the jump still happens on a later
        // rebuild or resume.
        jumpingTweetId = tweet_id;

        if (getActivity() != null && mListView != null && mListView.getListViewAdapter() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    scrollToMarkedTweet();
                }
            });
        }
    }

    /**
     * Marks the tweet in the adapter and redraws, then jumps to its row. jumpingTweetId is cleared
     * only after a real jump. If the row is -1, 0 or already first visible, the id stays pending
     * and every later rebuild retries.
     */
    private void scrollToMarkedTweet() {
        if (getActivity() != null && mListView != null && mListView.getListViewAdapter() != null) {
            if (jumpingTweetId != 0) {
                ((TimelineAdapter) mListView.getListViewAdapter()).marked_tweet = jumpingTweetId;
                ((TimelineAdapter) mListView.getListViewAdapter()).notifyDataSetChanged();
                int pos = ((TimelineAdapter) mListView.getListViewAdapter()).getPositionEx(jumpingTweetId);
                Log.i(TAG, "TweetMarker restore position: " + jumpingTweetId + " pos: " + pos);
                if (pos != -1 && pos != 0 && pos != mListView.getFirstVisiblePosition()) {
                    mListView.setSelection(pos);
                    jumpingTweetId = 0;
                }
            }
        }
    }

    @Override
    public void onDeactivated() {
        // The position is saved on leaving even if the activity is paused, so returning to the
        // page starts from here.
        isActive = false;
        saveScrollPosition();
    }

    @Override
    public void onActivated() {
        isActive = true;
        restoreScrollPosition();
    }

    public void onActivityPause() {
        // The flag is cleared first, so rebuilds during the pause no longer save or restore
        // position.
        isActivityResumed = false;
        if (isActive) {
            saveScrollPosition();
        }
    }

    public void onActivityResume() {
        // When active, position is restored at once and again after the next layout. One pass
        // later, the no-argument displayNewData runs and the marked tweet is jumped to.
        isActivityResumed = true;
        if (isActive) {
            restoreScrollPosition();
            if (mListView != null) {
                // Restore again after layout, then redisplay on the following pass
                mListView.post(new Runnable() {
                    @Override
                    public void run() {
                        restoreScrollPosition();
                        if (mListView != null) {
                            mListView.post(new Runnable() {
                                @Override
                                public void run() {
                                    displayNewData();
                                    scrollToMarkedTweet();
                                }
                            });
                        }
                    }
                });
            }
        }
    }
}
