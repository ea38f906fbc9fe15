/*
 * Shows a dialog listing the users who retweeted a tweet, with a filter box and a title that shows
 * the retweet count. On a session change it clears the users and asks the session for the
 * retweeters, keyed by the id of the tweet that TweetHelper.getDisplayedTweet returns. It also
 * reloads the tweet to update the count in the title. Each pass of onUpdateData rebuilds the
 * adapter data from the stored users, adds a loading row while the request is pending, and applies
 * the filter text. Editing the filter reruns that pass without a new request.
 */
package com.handmark.tweetcaster.tabletui;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.handmark.tweetcaster.R;
import com.handmark.tweetcaster.SessionedDialogFragment;
import com.handmark.tweetcaster.UsersAdapter;
import com.handmark.tweetcaster.datalists.DataListItem;
import com.handmark.tweetcaster.listeners.BaseDataListItemsClickListener;
import com.handmark.tweetcaster.sessions.OnReadyListener;
import com.handmark.tweetcaster.sessions.Sessions;
import com.handmark.tweetcaster.twitapi.TwitException;
import com.handmark.tweetcaster.twitapi.TwitStatus;
import com.handmark.tweetcaster.twitapi.TwitUser;
import com.handmark.tweetcaster.utils.FilterHelper;
import com.handmark.tweetcaster.utils.Helper;
import com.handmark.tweetcaster.utils.TweetHelper;

import java.util.ArrayList;

public class WhoRetweetedDialogFragment extends SessionedDialogFragment {

    private static final String ARG_TWEET_ID = "tweet_id";
    private static final String ARG_DISPLAYED_TWEET_ID = "displayed_tweet_id";
    private static final String ARG_RETWEET_COUNT = "retweet_count";

    public static void show(FragmentManager fragmentManager, TwitStatus tweet) {
        WhoRetweetedDialogFragment fragment = new WhoRetweetedDialogFragment();
        Bundle args = new Bundle();
        args.putLong(ARG_TWEET_ID, tweet.id);
        // Two ids are kept: the tweet passed in is refetched to update the count, and the
        // displayed tweet's id is used to look up the retweeters.
        args.putLong(ARG_DISPLAYED_TWEET_ID, TweetHelper.getDisplayedTweet(tweet).id);
        // The count passed in fills the title at once, before the refetched tweet arrives.
        args.putInt(ARG_RETWEET_COUNT, tweet.retweet_count);
        fragment.setArguments(args);
        fragment.show(fragmentManager, "whoRetweetedDialog");
    }

    /**
     * Holds the users received from the session; it is cleared only on a session change and
     * filtered into a fresh list on each pass.
     */
    private final ArrayList<TwitUser> users = new ArrayList<TwitUser>();
    private UsersAdapter adapter;
    private Toolbar toolbar;
    private String filterString = "";
    private int retweetCount;
    /**
     * True from the start of a retweeters request until its callback runs; while true, a loading
     * row heads the list.
     */
    private boolean isLoading = false;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        retweetCount = getArguments().getInt(ARG_RETWEET_COUNT, 0);

        adapter = new UsersAdapter(getActivity(), UsersAdapter.TABLET_SHORT);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Keeps the soft keyboard hidden when the dialog opens, even though the dialog has a
        // filter box.
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        final View result = inflater.inflate(R.layout.tablet_who_retweeted, container, false);
        toolbar = (Toolbar) result.findViewById(R.id.header_toolbar);
        // getQuantityString picks the plural form from retweetCount; for example, 1 selects the
        // singular string and 12 the plural, each filled with the formatted number.
        toolbar.setTitle(getResources().getQuantityString(R.plurals.number_of_retweets, retweetCount, Helper.getFormattedNumber(retweetCount)));
        EditText filterEditText = (EditText) result.findViewById(R.id.filter);
        filterEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
            }

            @Override
            public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
            }

            @Override
            public void afterTextChanged(final Editable s) {
                filterString = s.toString();
                // Passing false rebuilds the list from the stored users with the new filter and
                // starts no request.
                onUpdateData(false);
            }
        });
        ListView listView = (ListView) result.findViewById(R.id.list);
        listView.setOnItemClickListener(new BaseDataListItemsClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final DataListItem item = adapter.getItem(position);

                // Tapping a user row opens a profile popup anchored at the row; other rows, such
                // as the loading row, fall back to the base listener.
                if ((item instanceof DataListItem.User)) {
                    ProfilePopupWindow p = new ProfilePopupWindow(getActivity(), view, ((DataListItem.User)item).user.screen_name);
                    p.show();
                } else {
                    super.onItemClick(parent, view, position, id);
                }
            }
        });
        listView.setAdapter(adapter);

        return result;
    }

    @Override
    public void onUpdateData(final boolean sessionChanged) {
        if (sessionChanged) {
            // Clearing first means users from the previous session never show, and the dialog
            // stays empty when no session is current.
            users.clear();
            if (Sessions.hasCurrent()) {
                isLoading = true;
                Sessions.getCurrent().getWhoRetweetedUsers(getArguments().getLong(ARG_DISPLAYED_TWEET_ID, 0), new OnReadyListener<ArrayList<TwitUser>>() {
                    @Override
                    public void onReady(final ArrayList<TwitUser> result, final TwitException error) {
                        // Cleared even on error; a null result then leaves the list empty rather
                        // than loading forever.
                        isLoading = false;
                        if (result != null) {
                            users.addAll(result);
                        }
                        // Users are stored even if the dialog has been detached, but the adapter
                        // is redrawn only while the fragment is attached.
                        if (isAdded()) {
                            onUpdateData(false);
                        }
                    }
                });
                Sessions.getCurrent().getStatus(getArguments().getLong(ARG_TWEET_ID, 0), new OnReadyListener<TwitStatus>() {
                    @Override
                    public void onReady(final TwitStatus result, final TwitException error) {
                        if (isAdded() && result != null) {
                            retweetCount = result.retweet_count;
                            // The toolbar is null until the view is created; if so, only the field
                            // is updated.
                            if (toolbar != null) {
                                toolbar.setTitle(getResources().getQuantityString(R.plurals.number_of_retweets, retweetCount, Helper.getFormattedNumber(retweetCount)));
                            }
                        }
                    }
                });
            }
        }

        ArrayList<DataListItem> data = new ArrayList<DataListItem>(users.size());

        // The loading row is added ahead of the users, so it shows at the top of the list.
        if (isLoading) {
            data.add(new DataListItem.RefreshLoading());
        }

        for (TwitUser user : users) {
            data.add(new DataListItem.User(user));
        }

        // The filter runs over the assembled list, loading row included, before it reaches the
        // adapter.
        FilterHelper.filterUsers(data, filterString);

        adapter.setData(data);
    }

}
