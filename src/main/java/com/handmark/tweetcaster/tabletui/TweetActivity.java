/*
 * Shows one tweet, looked up by id, as a one-row list. When resumed with a changed session it
 * shows a loading row, fetches the status asynchronously, then replaces the row with the tweet or
 * an error. Intent flags for favorite or retweet raise a confirm or alert dialog once the tweet
 * has loaded. Confirmed answers come back through onResult, which sends the request, and every
 * result is then passed on to TweetActionsHelper.
 */
package com.handmark.tweetcaster.tabletui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import com.handmark.tweetcaster.AlertDialogFragment;
import com.handmark.tweetcaster.ConfirmDialogFragment;
import com.handmark.tweetcaster.OnResultListener;
import com.handmark.tweetcaster.R;
import com.handmark.tweetcaster.SessionedActivity;
import com.handmark.tweetcaster.TweetActionsHelper;
import com.handmark.tweetcaster.TweetsAdapter;
import com.handmark.tweetcaster.datalists.DataListItem;
import com.handmark.tweetcaster.sessions.OnReadyListener;
import com.handmark.tweetcaster.sessions.Sessions;
import com.handmark.tweetcaster.twitapi.TwitException;
import com.handmark.tweetcaster.twitapi.TwitStatus;

import java.util.ArrayList;

public class TweetActivity extends SessionedActivity implements OnResultListener {

    /**
     * Dialog tags that route the user's answer back to onResult.
     */
    private static final String CONFIRM_FAVORITE = "confirm_favorite";
    private static final String CONFIRM_RETWEET = "confirm_retweet";

    private static final String EXTRA_STATUS_ID = "com.handmark.tweetcaster.status_id";
    private static final String EXTRA_FAVORITE = "com.handmark.tweetcaster.favorite";
    private static final String EXTRA_RETWEET = "com.handmark.tweetcaster.retweet";

    public static Intent getOpenTweetIntent(Context context, long statusId) {
        return new Intent(context, TweetActivity.class).putExtra(EXTRA_STATUS_ID, statusId);
    }

    /**
     * Opens the tweet and, after it loads, asks whether to favorite it.
     */
    public static Intent getOpenTweetForFavoriteIntent(Context context, long statusId) {
        return new Intent(context, TweetActivity.class)
                .putExtra(EXTRA_STATUS_ID, statusId)
                .putExtra(EXTRA_FAVORITE, true);
    }

    /**
     * Opens the tweet and, after it loads, asks whether to retweet it.
     */
    public static Intent getOpenTweetForRetweetIntent(Context context, long statusId) {
        return new Intent(context, TweetActivity.class)
                .putExtra(EXTRA_STATUS_ID, statusId)
                .putExtra(EXTRA_RETWEET, true);
    }


    private TweetsAdapter adapter;
    /**
     * Backing list for the adapter, reused for every load and holding at most one row.
     */
    private final ArrayList<DataListItem> items = new ArrayList<>(1);

    private long statusId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.tablet_tweet_activity);

        // Defaults to 0 when the extra is missing.
        statusId = getIntent().getLongExtra(EXTRA_STATUS_ID, 0);

        adapter = new TweetsAdapter(this, TweetsAdapter.TABLET);
        ((ListView) findViewById(R.id.list)).setAdapter(adapter);
    }

    @Override
    protected void onResume(boolean sessionChanged) {
        super.onResume(sessionChanged);
        // Reloads only when the session changed; an ordinary resume keeps the row already shown.
        if (sessionChanged) {
            if (Sessions.hasCurrent()) {
                items.clear();
                items.add(new DataListItem.RefreshLoading());
                adapter.setData(items);
                Sessions.getCurrent().getStatus(statusId, new OnReadyListener<TwitStatus>() {
                    @Override
                    public void onReady(TwitStatus result, TwitException error) {
                        // The fetch may finish after the activity is closing; in that case the
                        // list and dialogs are left alone.
                        if (!isFinishing()) {
                            items.clear();
                            if (result != null) {
                                items.add(new DataListItem.Tweet(result));

                                // The flags are read again on each successful load, so a later
                                // session change raises the dialog again.
                                if (getIntent().getBooleanExtra(EXTRA_FAVORITE, false)) {
                                    if (result.favorited) {
                                        AlertDialogFragment.show(TweetActivity.this, R.string.favorite_already);
                                    } else {
                                        ConfirmDialogFragment.show(TweetActivity.this, CONFIRM_FAVORITE, R.string.title_favorite, R.string.favorite_confirm_message);
                                    }
                                }
                                if (getIntent().getBooleanExtra(EXTRA_RETWEET, false)) {
                                    // Protected authors are checked first, then an existing
                                    // retweet; only otherwise is confirmation asked.
                                    if (result.user.protected_) {
                                        AlertDialogFragment.show(TweetActivity.this, R.string.retweet_protected);
                                    } else if (result.retweeted) {
                                        AlertDialogFragment.show(TweetActivity.this, R.string.retweet_already);
                                    } else {
                                        ConfirmDialogFragment.show(TweetActivity.this, CONFIRM_RETWEET, R.string.title_retweet, R.string.retweet_message);
                                    }
                                }
                            } else {
                                // A null status turns the row into an error entry built from the
                                // returned error.
                                items.add(new DataListItem.SimpleError(error));
                            }

                            adapter.setData(items);
                        }
                    }
                });
            } else {
                // Without a session the list is cleared.
                adapter.setData(null);
            }
        }
    }

    @Override
    public void onResult(String tag, boolean result, Object... resultData) {
        switch (tag) {
            case CONFIRM_FAVORITE:
                if (result) {
                    // Uses the stored id rather than the loaded status; success shows nothing
                    // here, and only an error raises an alert.
                    Sessions.getCurrent().setFavoriteTweet(statusId, true, new OnReadyListener<TwitStatus>() {
                        @Override
                        public void onReady(TwitStatus result, TwitException error) {
                            if (!isFinishing() && error != null) {
                                AlertDialogFragment.showError(TweetActivity.this, error);
                            }
                        }
                    });
                }
                break;
            case CONFIRM_RETWEET:
                if (result) {
                    Sessions.getCurrent().retweet(statusId, new OnReadyListener<TwitStatus>() {
                        @Override
                        public void onReady(TwitStatus result, TwitException error) {
                            if (!isFinishing() && error != null) {
                                AlertDialogFragment.showError(TweetActivity.this, error);
                            }
                        }
                    });
                }
                break;
            // Redraws the row so it reflects the changed tweet.
            case "tweet_changed":
                adapter.notifyDataSetChanged();
                break;
        }
        // Every tag, including those handled above, is also forwarded to the shared tweet action
        // handler.
        TweetActionsHelper.onResult(this, tag, result, resultData);
    }
}
