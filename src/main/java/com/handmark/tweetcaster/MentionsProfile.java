/*
 * Shows tweets that mention a given user, found by searching for @ plus their screen name, either
 * in a pull-to-refresh list or, under the gallery filter, in an image grid. The constructor
 * creates the search data list and registers a listener that redraws on the UI thread on every
 * change. update refreshes the search with callback. On completion, callback marks the
 * last-updated time, rewrites the footer views the host last passed to setFooterText, and ends the
 * pull-to-refresh animation.
 */
package com.handmark.tweetcaster;

import android.app.Activity;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.handmark.pulltorefresh.PullToRefresh;
import com.handmark.tweetcaster.db.BaseDataList;
import com.handmark.tweetcaster.db.SearchDataList2;
import com.handmark.twitapi.TwitMessage;
import com.handmark.twitapi.TwitStatus;
import com.handmark.twitapi.TwitUser;
import com.handmark.utils.FilterHelper;
import com.handmark.utils.Helper;

import java.util.ArrayList;

public class MentionsProfile extends BasePage {
    private PullToRefresh mListView;
    private TimelineAdapter timelineAdapter;
    ImageGalleryAdapter imagelineAdapter;
    private SearchDataList2 dataList;
    private TextView footer_left_text;
    private TextView footer_right_text;
    private GridView gallery;


    public MentionsProfile(Activity activity, TwitUser user) {
        super(activity, R.layout.mentions_profile);
        mListView = (PullToRefresh) getView().findViewById(R.id.timeline);
        mListView.setOnRefreshListener(new PullToRefresh.OnRefreshListener() {

            @Override
            public void onRefresh() {
                update();
            }

        });
        // The search query is the screen name prefixed with @, e.g. "@alice" for screen name
        // alice.
        dataList = SearchDataListProxy.createDataList("@" + user.screen_name, null, null, getActivity());
        timelineAdapter = new TimelineAdapter(getActivity());
        dataList.addEventsListener(dataListCallback);
        mListView.setAdapter(timelineAdapter);
        mListView.setListViewOnItemClickListener(new TimelineClickHandler(getActivity(), null, true));
        TextView emptyText = (TextView) (getView().findViewById(R.id.empty_text));
        emptyText.setText(R.string.no_mentions_available);
        mListView.setEmptyView(getView().findViewById(R.id.empty));
        gallery = (GridView) getView().findViewById(R.id.gallery);
    }

    @Override
    public void displayNewData(boolean isAfterStreaming) {

        if (getContentFilter() == FilterHelper.ContentFilter.GALLERY) {
            mListView.setVisibility(View.GONE);
            gallery.setVisibility(View.VISIBLE);
            // The grid adapter is created once and kept for later gallery displays.
            if (imagelineAdapter == null) {
                imagelineAdapter = new ImageGalleryAdapter(getActivity(), dataList);
                gallery.setAdapter(imagelineAdapter);
            }
        } else {
            mListView.setVisibility(View.VISIBLE);

            gallery.setVisibility(View.GONE);

            timelineAdapter.displayBigThumbnails = (getContentFilter() == FilterHelper.ContentFilter.MEDIA);

            ArrayList<TweetData> newData = dataList.fetchTweets2();

            // Zipping is always on here, while MentionsPage reads it from a preference.
            FilterHelper.doFilter(newData, getContentFilter(), getFilterString(), true, getHideRetweets());

            timelineAdapter.displayNewData(newData);

        }
    }

    @Override
    public void jumpToTop() {
        if (mListView != null) {
            mListView.setSelection(0);
        }
    }

    @Override
    public void onDestroy() {
    }

    /**
     * Change events are posted to the UI thread for redrawing and dropped when the activity is
     * gone or finishing.
     */
    private BaseDataList.EventsListener dataListCallback = new BaseDataList.EventsListener() {

        @Override
        public void onChange(boolean isAfterStreaming) {
            if (getActivity() == null || getActivity().isFinishing()) {
                return;
            }

            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    displayNewData();
                }
            });
        }
    };


    /**
     * Stores the footer views so the update callback can reuse them, then writes to them only
     * while this page's view is visible. A null footer view is skipped. An empty or missing
     * adapter clears the count text. Otherwise the row count both picks the plural form of
     * number_of_tweets and, formatted by Helper, fills it in.
     */
    @Override
    public void setFooterText(TextView footer_left_text, TextView footer_right_text, TwitUser user) {
        this.footer_left_text = footer_left_text;
        this.footer_right_text = footer_right_text;

        if (getView().getVisibility() == View.VISIBLE) {
            if (this.footer_left_text != null) {
                this.footer_left_text.setText(getStringLastUpdated());
            }

            if (this.footer_right_text != null) {
                if (timelineAdapter == null || timelineAdapter.getCount() == 0) {
                    this.footer_right_text.setText("");
                } else {
                    int tweets_count = timelineAdapter.getCount();
                    String formatted_number = Helper.getFormattedNumber(tweets_count);
                    this.footer_right_text.setText(getActivity().getResources().
                            getQuantityString(R.plurals.number_of_tweets, tweets_count,
                                    formatted_number));

                }
            }
        }
    }

    @Override
    public void update() {
        if (dataList != null) {
            super.update();
            dataList.refresh(getActivity(), callback);
        }
    }

    public BaseDataList.DataListCallback callback =
            new BaseDataList.DataListCallback() {

                @Override
                public void updateComplete(int count, ArrayList<TwitStatus> new_tweets_list, ArrayList<TwitMessage> new_dms_list) {
                    // A finished refresh is ignored when the activity is gone or finishing.
                    if (getActivity() == null || getActivity().isFinishing()) {
                        return;
                    }

                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            getLastUpdated().update();
                            // Passes back the stored footer views, so the last-updated time and
                            // the count are refreshed together.
                            setFooterText(footer_left_text, footer_right_text, null);
                            mListView.onRefreshComplete();
                        }
                    });
                }
            };

}
