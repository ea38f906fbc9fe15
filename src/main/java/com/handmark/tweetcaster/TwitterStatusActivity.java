/*
 * Shows the timeline of one fixed account in a list backed by the current session's timeline data
 * list. The toolbar opens that account's profile, and a pull gesture refreshes the list. The data
 * list is chosen in onResume when the session has changed, and changeListener is moved from the
 * old list to the new one so only the current list feeds the adapter. changeListener is also
 * called directly on every resume and after a "tweet_changed" result, so the adapter is redrawn
 * from dataList.fetch() at those points too.
 */
package com.handmark.tweetcaster;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;

import com.handmark.tweetcaster.datalists.DataList;
import com.handmark.tweetcaster.datalists.OnChangeListener;
import com.handmark.tweetcaster.listeners.TweetsListViewItemClickListener;
import com.handmark.tweetcaster.preference.AppPreferences;
import com.handmark.tweetcaster.sessions.Sessions;
import com.handmark.tweetcaster.sessions.TweetsDataList;

public class TwitterStatusActivity extends SessionWithAdActivity implements OnResultListener {

    private TweetsAdapter adapter;

    private TweetsDataList dataList;
    /**
     * Pushes the list's current contents into the adapter, but only while the activity is resumed.
     * Changes reported while paused are dropped and caught up by the direct call at the end of
     * onResume. With no session, dataList is null and the adapter is given null.
     */
    private OnChangeListener changeListener = new OnChangeListener() {
        @Override
        public void onChange(boolean isAfterStreaming) {
            if (isResumedd()) {
                adapter.setData(dataList != null ? dataList.fetch() : null);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.twitter_status_activity);

        adapter = new TweetsAdapter(this, TweetsAdapter.PHONE);

        final Toolbar tbHeader = (Toolbar) findViewById(R.id.header_toolbar);
        tbHeader.setTitle("@twitterapi");
        tbHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(ProfileActivity.getOpenIntent(TwitterStatusActivity.this, "twitterapi"));
            }
        });

        PullToActionLayout pullToActionLayout = (PullToActionLayout) findViewById(R.id.pull_to_action);
        pullToActionLayout.setActionController(new PullToActionLayout.ActionController() {
            public void onActionRelease() {
                if (dataList != null) {
                    dataList.refresh();
                }
            }

            // Allows the pull only when the preference enables it, a list exists and no refresh is
            // running, so pulling during a refresh does nothing.
            public boolean isEnabled() {
                // LOADING_IN_PROGRESS is the refresh state of a list that is being refreshed
                return AppPreferences.isUsePullToRefresh()
                        && dataList != null && dataList.getRefreshState() != DataList.LOADING_IN_PROGRESS;
            }

            public boolean isShowInfoMessage() {
                return false;
            }
        });

        ListView twitterStatusList = (ListView) findViewById(R.id.list);

        twitterStatusList.setOnItemClickListener(new TweetsListViewItemClickListener(this));

        twitterStatusList.setAdapter(adapter);
    }

    @Override
    protected void onResume(boolean isSessionChanged) {
        super.onResume(isSessionChanged);

        // Only a session change swaps the list; a plain resume keeps the current list and its
        // listener.
        if (isSessionChanged) {
            // Detach from the previous session's list first, otherwise it would keep redrawing
            // this adapter with the old session's tweets.
            if (dataList != null) {
                dataList.removeOnChangeListener(changeListener);
            }

            // user id of the @twitterapi account
            dataList = Sessions.hasCurrent()
                    ? Sessions.getCurrent().getUserTimelineDataList(6253282L)
                    : null;

            if (dataList != null) {
                dataList.addOnChangeListener(changeListener);
            }
        }

        // Runs on every resume, so changes that arrived while paused are shown.
        changeListener.onChange(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detach so the data list stops calling into this destroyed activity.
        if (dataList != null) {
            dataList.removeOnChangeListener(changeListener);
        }
    }

    @Override
    public void onResult(String tag, boolean isSuccess, Object... params) {
        // A changed tweet only triggers a redraw here; every tag, this one included, is still
        // passed on to TweetActionsHelper below.
        switch (tag) {
            case "tweet_changed":
                changeListener.onChange(false);
                break;
        }
        TweetActionsHelper.onResult(this, tag, isSuccess, params);
    }
}
