/*
 * Displays one user's favorite tweets as a page. The constructor picks the data source:
 * database-backed favorites when the user is the signed-in account, and in-memory user favorites
 * for anyone else. It then wires a timeline adapter and a click handler to the list. Change events
 * from the data list are posted to the UI thread, where the tweets are re-fetched, filtered by the
 * page's content filter and filter string, and shown. onUserUpdate hides the timeline for
 * protected users the account does not follow. The footer views are stored so later update events
 * can refresh the last-updated text.
 */
package com.handmark.tweetcaster;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.tweetcaster.data.SessionBase;
import com.handmark.tweetcaster.db.BaseDataList;
import com.handmark.tweetcaster.db.DataList;
import com.handmark.tweetcaster.db.DbTweetStorage;
import com.handmark.tweetcaster.db.MemoryTweetStorage;
import com.handmark.twitapi.TwitUser;
import com.handmark.utils.FilterHelper;
import com.handmark.utils.Helper;

import java.util.ArrayList;

public class FavoritesProfile extends BasePage {

    private ListView mListView;
    private DataList dataList;
    /**
     * Id of the user whose favorites are shown; compared with the current account's id to choose
     * the storage.
     */
    long user_id;
    private TimelineAdapter timelineAdapter;
    private BaseDataList.EventsListener dataListCallback = new BaseDataList.EventsListener() {
        public void onChange(final boolean isAfterStreaming) {
            // Skips refreshes once the activity is gone or finishing, because the update is posted
            // through that activity.
            if (getActivity() == null || getActivity().isFinishing())
                return;
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    displayNewData();
                }
            });
        }
    };

    public FavoritesProfile(Activity activity, long id) {
        super(activity, R.layout.favorites_profile, null, null);
        user_id = id;

        mListView = (ListView) getView().findViewById(R.id.favorites_profile_timeline);

        // initialize dataList
        long account_id = 0;
        SessionBase session = Tweetcaster.kernel.getCurrentSession();
        if (Tweetcaster.kernel.getCurrentSession() != null)
            account_id = Long.parseLong((Tweetcaster.kernel.getCurrentSession()).user.id);

        if (account_id != user_id) {
            dataList = DataList.Factory.getUserFavorites(account_id, user_id,
                    new MemoryTweetStorage(), session);
        } else {
            dataList = DataList.Factory.getFavorites(account_id,
                    new DbTweetStorage(Tweetcaster.kernel.db), session);
        }
        // Registered here and removed in onDestroy, so change events reach this page only while it
        // is alive.
        dataList.addEventsListener(dataListCallback);
        timelineAdapter = new TimelineAdapter(getActivity(), dataList);

        // initialize ListView
        mListView.setAdapter(timelineAdapter);
        mListView.setOnItemClickListener(new TimelineClickHandler(getActivity(), dataList, true));
        ((TextView) getView().findViewById(R.id.empty_text)).setText(R.string.no_favorites_available);
        // The empty view shows whenever the adapter has no rows, with text that onUserUpdate may
        // swap.
        mListView.setEmptyView(getView().findViewById(R.id.empty));
    }

    public void onUserUpdate(TwitUser user) {
        boolean isMe;
        if (Tweetcaster.kernel.getCurrentSession() != null &&
                user.id.equals(Tweetcaster.kernel.getCurrentSession().user.id)) {
            isMe = true;
        } else {
            isMe = false;
        }

        boolean protected_;
        // protected_ and following arrive as strings; only the exact value "true" counts, and null
        // or any other value counts as false.
        if (user.protected_ != null && user.protected_.equals("true")) {
            protected_ = true;
        } else {
            protected_ = false;
        }

        boolean following;
        if (user.following != null && user.following.equals("true")) {
            following = true;
        } else {
            following = false;
        }

        TextView tv = (TextView) getView().findViewById(R.id.empty_text);
        // Example: another user who is protected and not followed gets the protected message and a
        // detached adapter. In every other case the favorites view is restored.
        if (!isMe && protected_ && !following) {
            tv.setText(R.string.no_data_user_protected);
            mListView.setAdapter(null);
        } else {
            // Reattaches only after an earlier detach, so repeated updates for a visible user
            // leave the list untouched.
            if (mListView.getAdapter() == null) {
                tv.setText(R.string.no_favorites_available);
                mListView.setAdapter(timelineAdapter);
            }
        }
    }

    public void jumpToTop() {
        if (mListView != null) {
            mListView.setSelection(0);
        }
    }

    @Override
    public void onUpdateFinish() {
        // Reuses the stored footer views with no user, so only the last-updated text is refreshed
        // and the favorites count is left as it is.
        setFooterText(footer_left_text, footer_right_text, null);
    }

    @Override
    public void onDestroy() {
        if (dataList != null)
            dataList.removeEventsListener(dataListCallback);
        if (timelineAdapter != null)
            timelineAdapter.Destroy();
        mListView.setAdapter(null);
    }

    public void displayNewData(boolean isAfterStreaming) {
        ArrayList<TweetData> data = dataList.fetchTweets();
        // The adapter receives the filtered list, not the raw list from the data source.
        timelineAdapter.displayNewData(FilterHelper.filter(data, getActivity(), getContentFilter(),
                getFilterString(), false));
        // Set before notifyDataSetChanged so the rebuilt rows use big thumbnails exactly when the
        // media filter is active.
        timelineAdapter.displayBigThumbnails = (getContentFilter() == FilterHelper.ContentFilter.MEDIA);
        timelineAdapter.notifyDataSetChanged();
    }

    private TextView footer_left_text;
    private TextView footer_right_text;
    /**
     * The views are stored even while the page is hidden, so a later onUpdateFinish can fill them
     * once the page is visible.
     */
    public void setFooterText(TextView footerLeft, TextView footerRight, TwitUser user) {
        this.footer_left_text = footerLeft;
        this.footer_right_text = footerRight;

        if (getView().getVisibility() != View.VISIBLE) {
            return;
        }

        if (footer_left_text != null) {
            footer_left_text.setText(getStringLastUpdated());
        }
        if (footer_right_text != null && user != null) {
            // The count text is written only when a user is supplied.
            footer_right_text.setText(Helper.getNum(user.favourites_count) + " "
                    + getActivity().getString(R.string.label_favorites));
        }
    }

    @Override
    public void onPhotoGallerySelected() {
        // Passes the data list to the gallery through a static field before starting it.
        ImageGalleryActivity.staticDataList = dataList;
        Intent intent = new Intent(getActivity(), ImageGalleryActivity.class);
        getActivity().startActivity(intent);
    }
}
