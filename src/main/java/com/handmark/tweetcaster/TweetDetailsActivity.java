/*
 * Shows one tweet with its conversation above it and its replies below it, for the account given
 * in the intent. When the session has changed, onResume fetches the main tweet and then starts up
 * to three follow-up requests: who retweeted, the conversation and the replies. Each callback
 * stores only tweet ids or screen names and calls updateData. updateData rebuilds the whole list
 * from the session cache on every call, using loading flags for placeholder rows, and hands it to
 * the adapter. Row clicks and detail buttons go to TweetActionsHelper, and dialog answers come
 * back through onResult.
 */
package com.handmark.tweetcaster;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.flurry.android.FlurryAgent;
import com.handmark.tweetcaster.datalists.DataListItem;
import com.handmark.tweetcaster.datalists.DataListItem.RefreshLoading;
import com.handmark.tweetcaster.datalists.DataListItem.SimpleError;
import com.handmark.tweetcaster.datalists.DataListItem.Tweet;
import com.handmark.tweetcaster.datalists.DataListItem.TweetDetailsFavAndRtsCount;
import com.handmark.tweetcaster.datalists.DataListItem.TweetDetailsGeo;
import com.handmark.tweetcaster.datalists.DataListItem.TweetDetailsMenu;
import com.handmark.tweetcaster.datalists.DataListItem.TweetDetailsTitle;
import com.handmark.tweetcaster.datalists.DataListItem.TweetDetailsWhoRetweeted;
import com.handmark.tweetcaster.listeners.BaseToolbarMenuItemOnClickListener;
import com.handmark.tweetcaster.listeners.HomeOnClickListener;
import com.handmark.tweetcaster.sessions.OnReadyListener;
import com.handmark.tweetcaster.sessions.Sessions;
import com.handmark.tweetcaster.twitapi.TwitException;
import com.handmark.tweetcaster.twitapi.TwitStatus;
import com.handmark.tweetcaster.twitapi.TwitStatus.TwitUrl;
import com.handmark.tweetcaster.twitapi.TwitUser;
import com.handmark.tweetcaster.utils.TweetHelper;

import java.util.ArrayList;
import java.util.List;

import static com.handmark.tweetcaster.TweetActionsHelper.getMenuItemClickListener;
import static com.handmark.tweetcaster.TweetActionsHelper.showMenuPhone;
import static com.handmark.tweetcaster.preference.AppPreferences.AVATARS_MODE_HIDE;
import static com.handmark.tweetcaster.preference.AppPreferences.getAvatarsMode;
import static com.handmark.tweetcaster.utils.TweetHelper.extractEmail;
import static com.handmark.tweetcaster.utils.TweetHelper.extractProfiles;
import static com.handmark.tweetcaster.utils.TweetHelper.getHashtags;
import static com.handmark.tweetcaster.utils.TweetHelper.getUniqieUrls;

public class TweetDetailsActivity extends SessionWithAdActivity
        implements OnResultListener {

    /**
     * Intent extra keys, plus the tags of the two confirmation dialogs that onResult matches
     * again.
     */
    private static final String
            EXTRA_NAME_STATUS_ID = "com.handmark.tweetcaster.status_id",
            EXTRA_NAME_FAVORITE = "com.handmark.tweetcaster.favorite",
            EXTRA_NAME_RETWEET = "com.handmark.tweetcaster.retweet",
            EXTRA_ACCOUNT_ID = "com.handmark.tweetcaster.account_id",
            CONFIRM_FAVORITE = "confirm_favorite",
            CONFIRM_RETWEET = "confirm_retweet";

    /**
     * Read from the loaded tweet in onResume and 0 until it arrives; they decide which count row
     * updateData adds.
     */
    private int retweetsCount = 0, favoritesCount = 0;
    /**
     * Only ids are kept; updateData looks the tweets up in the session cache each time, so rows
     * show the latest cached copy.
     */
    private final ArrayList<Long> conversationsTweetsIds = new ArrayList<>();
    private final ArrayList<Long> repliesTweetsIds = new ArrayList<>();
    /**
     * Retweeter screen names, resolved to cached users in updateData and passed to
     * RetweetedByActivity.
     */
    private final ArrayList<String> whoRetweetedUsersScreenNames = new ArrayList<>();
    /**
     * Each flag is set before its request starts and cleared in its callback; while it is set,
     * updateData adds a RefreshLoading row to that section.
     */
    private boolean isMainTweetLoading = false;
    private boolean isRepliesLoading = false;
    private boolean isConversationsLoading = false;
    private long mainTweetId;
    /**
     * Reassigned from the cache on every updateData; the click handlers act on whatever value
     * updateData last stored.
     */
    private TwitStatus mainTweet;
    /**
     * Error from the last main tweet request, shown as a SimpleError row when the tweet is not in
     * the cache.
     */
    private TwitException mainTweetLoadingError = null;
    private TweetsAdapter tweetsAdapter;

    public static Intent getOpenTweetIntent(Context context, long tweetId) {
        return new Intent(context, TweetDetailsActivity.class)
                .putExtra(EXTRA_NAME_STATUS_ID, tweetId);
    }

    /**
     * Same as getOpenTweetIntent plus a flag that makes onResume ask to favorite the tweet once it
     * has loaded.
     */
    public static Intent getOpenTweetForFavoriteIntent(Context context, long tweetId) {
        return getOpenTweetIntent(context, tweetId)
                .putExtra(EXTRA_NAME_FAVORITE, true);
    }

    /**
     * Same as getOpenTweetIntent plus a flag that makes onResume ask to retweet the tweet once it
     * has loaded.
     */
    public static Intent getOpenTweetForRetweetIntent(Context context, long tweetId) {
        return getOpenTweetIntent(context, tweetId)
                .putExtra(EXTRA_NAME_RETWEET, true);
    }

    /**
     * Carries only the account, while getFillInIntent carries only the status id; together they
     * supply both extras that onCreate reads.
     */
    public static Intent getTemplateIntent(Context context, long accId) {
        return new Intent(context, TweetDetailsActivity.class).putExtra(EXTRA_ACCOUNT_ID, accId);
    }

    public static Intent getFillInIntent(long tweetId) {
        return new Intent().putExtra(EXTRA_NAME_STATUS_ID, tweetId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FlurryAgent.logEvent("TWEET_DETAILS");
        setContentView(R.layout.tweet_details_activity);

        // Makes the intent's account the current session before anything loads; an intent without
        // this extra yields 0.
        long accountId = getIntent().getLongExtra(EXTRA_ACCOUNT_ID, 0L);
        if (!Sessions.isCurrent(accountId)) {
            Sessions.setCurrent(accountId);
        }

        // Without the extra the id is 0, and onResume then never requests the tweet.
        mainTweetId = getIntent().getLongExtra(EXTRA_NAME_STATUS_ID, 0);

        Toolbar toolbar = (Toolbar) findViewById(R.id.header_toolbar);
        toolbar.setNavigationOnClickListener(new HomeOnClickListener());
        toolbar.inflateMenu(R.menu.tweet_details_activity);
        toolbar.setOnMenuItemClickListener(new BaseToolbarMenuItemOnClickListener(this));

        // One listener serves every button in the detail rows. The view id picks the action, and
        // each branch works on mainTweet as updateData last set it.
        tweetsAdapter = new TweetsAdapter(this, TweetsAdapter.PHONE, new OnClickListener() {

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.details_retweets_count: {
                        startActivity(RetweetedByActivity.getOpenIntent(TweetDetailsActivity.this, retweetsCount, whoRetweetedUsersScreenNames));
                        break;
                    }
                    case R.id.details_favorites_count: {
                        TweetActionsHelper.onAction(R.id.menu_favstar, TweetDetailsActivity.this, mainTweet);
                        break;
                    }
                    case R.id.details_menu_reply: {
                        // When more than one profile is involved, a popup offers reply variants;
                        // otherwise the reply starts directly.
                        if (extractProfiles(mainTweet, true).size() > 1) {
                            PopupMenu pMenu = new PopupMenu(TweetDetailsActivity.this, v);
                            pMenu.inflate(R.menu.reply_more);
                            pMenu.setOnMenuItemClickListener(getMenuItemClickListener(TweetDetailsActivity.this, v, true, mainTweet));
                            pMenu.show();
                        } else {
                            TweetActionsHelper.onAction(R.id.menu_reply, TweetDetailsActivity.this, mainTweet);
                        }
                        break;
                    }
                    case R.id.details_menu_retweet: {
                        PopupMenu pMenu = new PopupMenu(TweetDetailsActivity.this, v);
                        pMenu.inflate(R.menu.retweet_more);
                        // Hides the plain retweet entry for a tweet that is already retweeted and
                        // keeps the other entries.
                        pMenu.getMenu().findItem(R.id.menu_retweet).setVisible(!mainTweet.retweeted);
                        pMenu.setOnMenuItemClickListener(getMenuItemClickListener(TweetDetailsActivity.this, v, true, mainTweet));
                        pMenu.show();
                        break;
                    }
                    case R.id.details_menu_favorite: {
                        // Acts as a toggle: a tweet that is already favorited is unfavorited.
                        TweetActionsHelper.onAction(mainTweet.favorited ? R.id.menu_unfavorite : R.id.menu_favorite, TweetDetailsActivity.this, mainTweet);
                        break;
                    }
                    case R.id.details_menu_zip: {
                        TweetActionsHelper.onAction(R.id.menu_zip, TweetDetailsActivity.this, mainTweet);
                        break;
                    }
                    case R.id.details_menu_delete: {
                        TweetActionsHelper.onAction(R.id.menu_delete, TweetDetailsActivity.this, mainTweet);
                        break;
                    }
                    case R.id.details_menu_more: {
                        PopupMenu pMenu = new PopupMenu(TweetDetailsActivity.this, v);
                        pMenu.inflate(R.menu.tweet_details_more);
                        pMenu.setOnMenuItemClickListener(getMenuItemClickListener(TweetDetailsActivity.this, v, true, mainTweet));
                        pMenu.show();
                        break;
                    }
                }
            }
        });

        ListView listView = (ListView) findViewById(R.id.list);
        listView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // Geo and who-retweeted rows open their screens, and tweet rows open a menu that
                // differs for the main tweet.
                DataListItem li = tweetsAdapter.getItem(position);
                if (li instanceof TweetDetailsGeo) {
                    TweetActionsHelper.onAction(R.id.menu_geo, TweetDetailsActivity.this, mainTweet);
                } else if (li instanceof TweetDetailsWhoRetweeted) {
                    startActivity(RetweetedByActivity.getOpenIntent(TweetDetailsActivity.this, retweetsCount, whoRetweetedUsersScreenNames));
                } else if (li instanceof Tweet) {
                    // For the main tweet, a popup lists its links, email, mentioned profiles and
                    // hashtags; it appears only if at least one of these exists.
                    if (((Tweet) li).tweet.id == mainTweetId) {
                        ArrayList<TwitUrl> urls = getUniqieUrls(mainTweet);
                        String email = extractEmail(mainTweet);
                        ArrayList<String> profiles = extractProfiles(mainTweet, getAvatarsMode() == AVATARS_MODE_HIDE);
                        ArrayList<String> trends = getHashtags(mainTweet);

                        if (urls.size() > 0 || email != null || profiles.size() > 0 || trends.size() > 0) {
                            CenteredPopupMenu popupMenu = new CenteredPopupMenu(TweetDetailsActivity.this, view);

                            // Link items are added before inflating so they sit above the fixed
                            // items; each has no id and uses its display URL as title.
                            for (TwitUrl twitUrl : urls) {
                                popupMenu.getMenu().add(twitUrl.display_url);
                            }

                            popupMenu.inflate(R.menu.tweet_detailed);

                            MenuItem emailItem = popupMenu.getMenu().findItem(R.id.menu_email);
                            emailItem.setVisible(email != null);
                            if (email != null) {
                                emailItem.setTitle(email);
                            }

                            MenuItem profilesMenuItem = popupMenu.getMenu().findItem(R.id.menu_profiles);
                            profilesMenuItem.setVisible(profiles.size() > 0);
                            // A single profile or hashtag is shown by its own name; with several,
                            // the item keeps its inflated title.
                            if (profiles.size() == 1) {
                                profilesMenuItem.setTitle(profiles.get(0));
                            }

                            MenuItem trendsMenuItem = popupMenu.getMenu().findItem(R.id.menu_trends);
                            trendsMenuItem.setVisible(trends.size() > 0);
                            if (trends.size() == 1) {
                                trendsMenuItem.setTitle(trends.get(0));
                            }

                            popupMenu.setOnMenuItemClickListener(getMenuItemClickListener(TweetDetailsActivity.this, view, true, mainTweet));
                            popupMenu.show();
                        }
                    } else {
                        // Conversation and reply tweets get the shared phone tweet menu for that
                        // tweet.
                        showMenuPhone(TweetDetailsActivity.this, view, ((Tweet) li).tweet, false);
                    }
                }
            }
        });
        listView.setAdapter(tweetsAdapter);
    }

    @Override
    protected void onResume(boolean sessionChanged) {
        super.onResume(sessionChanged);

        // Loads only if the session changed, a session exists and the tweet id is positive; any
        // other resume just redraws from the cache at the end.
        if (sessionChanged && Sessions.hasCurrent() && mainTweetId > 0) {
            // Set before the request so that the updateData at the end of onResume shows a loading
            // row in place of the tweet.
            isMainTweetLoading = true;

            Sessions.getCurrent().getStatus(mainTweetId,
                    new OnReadyListener<TwitStatus>() {

                        @Override
                        public void onReady(TwitStatus result, TwitException error) {
                            TweetDetailsActivity.this.isMainTweetLoading = false;
                            TweetDetailsActivity.this.mainTweetLoadingError = error;

                            // A callback may arrive after the activity has started finishing, so
                            // UI work is skipped then; the flag and error above are still
                            // recorded.
                            if (result != null && !isFinishing()) {
                                // Counts come from getDisplayedTweet(result), while the favorite
                                // and retweet prompts below check result itself.
                                TweetDetailsActivity.this.retweetsCount = TweetHelper.getDisplayedTweet(result).retweet_count;
                                TweetDetailsActivity.this.favoritesCount = TweetHelper.getDisplayedTweet(result).favorite_count;

                                // Retweeters are requested only when there are retweets and the
                                // author is not protected; otherwise no request is made.
                                if (TweetDetailsActivity.this.retweetsCount > 0 && !TweetHelper.getDisplayedTweet(result).user.protected_) {
                                    Sessions.getCurrent().getWhoRetweetedUsers(
                                            TweetHelper.getDisplayedTweet(result).id,
                                            new OnReadyListener<ArrayList<TwitUser>>() {

                                                @Override
                                                public void onReady(ArrayList<TwitUser> result, TwitException error) {
                                                    // Cleared first so that a null result leaves an
                                                    // empty list rather than old names.
                                                    TweetDetailsActivity.this.whoRetweetedUsersScreenNames.clear();

                                                    if (result != null) {
                                                        for (TwitUser user : result) {
                                                            TweetDetailsActivity.this.whoRetweetedUsersScreenNames.add(user.screen_name);
                                                        }
                                                    }

                                                    if (!isFinishing()) {
                                                        updateData();
                                                    }
                                                }
                                            });
                                }

                                // The conversation is fetched only when the tweet replies to
                                // another one, which a nonzero in_reply_to_status_id marks.
                                if (TweetHelper.getDisplayedTweet(result).in_reply_to_status_id != 0) {
                                    TweetDetailsActivity.this.isConversationsLoading = true;
                                    Sessions.getCurrent().getConversations(result,
                                            new OnReadyListener<ArrayList<TwitStatus>>() {

                                                @Override
                                                public void onReady(ArrayList<TwitStatus> result, TwitException error) {
                                                    TweetDetailsActivity.this.isConversationsLoading = false;
                                                    TweetDetailsActivity.this.conversationsTweetsIds.clear();

                                                    if (result != null) {
                                                        for (TwitStatus status : result) {
                                                            TweetDetailsActivity.this.conversationsTweetsIds.add(status.id);
                                                        }
                                                    }

                                                    if (!isFinishing()) {
                                                        updateData();
                                                    }
                                                }
                                            });
                                }

                                // Replies are requested for every tweet that loads.
                                TweetDetailsActivity.this.isRepliesLoading = true;
                                Sessions.getCurrent().getReplies(TweetHelper.getDisplayedTweet(result),
                                        new OnReadyListener<ArrayList<TwitStatus>>() {

                                            @Override
                                            public void onReady(ArrayList<TwitStatus> result, TwitException error) {
                                                TweetDetailsActivity.this.isRepliesLoading = false;
                                                TweetDetailsActivity.this.repliesTweetsIds.clear();

                                                if (result != null) {
                                                    for (TwitStatus status : result) {
                                                        TweetDetailsActivity.this.repliesTweetsIds.add(status.id);
                                                    }
                                                }

                                                if (!isFinishing()) {
                                                    updateData();
                                                }
                                            }
                                        });

                                // Redraws at once with the tweet and the loading rows set above,
                                // before any follow-up callback arrives.
                                updateData();

                                // Tweet opened through getOpenTweetForFavoriteIntent: an already
                                // favorited tweet gets a notice, and otherwise a confirmation is
                                // shown. Its answer comes back in onResult as CONFIRM_FAVORITE.
                                if (getIntent().getBooleanExtra(EXTRA_NAME_FAVORITE, false)) {
                                    if (result.favorited) {
                                        AlertDialogFragment.show(TweetDetailsActivity.this, R.string.favorite_already);
                                    } else {
                                        ConfirmDialogFragment.show(TweetDetailsActivity.this, CONFIRM_FAVORITE, R.string.title_favorite, R.string.favorite_confirm_message);
                                    }
                                }

                                // Protected authors get a notice first, then an already retweeted
                                // tweet gets one; otherwise a confirmation tagged CONFIRM_RETWEET
                                // is shown.
                                if (getIntent().getBooleanExtra(EXTRA_NAME_RETWEET, false)) {
                                    if (result.user.protected_) {
                                        AlertDialogFragment.show(TweetDetailsActivity.this, R.string.retweet_protected);
                                    } else {
                                        if (result.retweeted) {
                                            AlertDialogFragment.show(TweetDetailsActivity.this, R.string.retweet_already);
                                        } else {
                                            ConfirmDialogFragment.show(TweetDetailsActivity.this, CONFIRM_RETWEET, R.string.title_retweet, R.string.retweet_message);
                                        }
                                    }
                                }
                            }

                            // Independent of the result branch, so a reported error is shown
                            // whenever the screen is still live.
                            if (error != null && !isFinishing()) {
                                AlertDialogFragment.showError(TweetDetailsActivity.this, error, true);
                            }
                        }
                    });
        }

        // Runs on every resume, even when nothing was requested, so returning to the screen shows
        // the current cache.
        updateData();
    }

    @Override
    public void onResult(String tag, boolean result, Object... resultData) {
        // Handles this screen's own dialogs and tweet change notices; every tag, handled here or
        // not, is then passed on to TweetActionsHelper.onResult.
        switch (tag) {
            case "tweet_deleted":
                finish();
                break;
            case "tweet_changed":
                updateData();
                break;
            case CONFIRM_FAVORITE:
                if (result) {
                    // The request is not awaited: the list is redrawn at once, and the callback
                    // only reports errors.
                    Sessions.getCurrent().setFavoriteTweet(
                            mainTweetId, true,
                            new OnReadyListener<TwitStatus>() {

                                @Override
                                public void onReady(TwitStatus result, TwitException error) {
                                    if (!isFinishing() && error != null) {
                                        AlertDialogFragment.showError(TweetDetailsActivity.this, error);
                                    }
                                }
                            });

                    updateData();
                }
                break;
            case CONFIRM_RETWEET:
                // Same pattern as the favorite case: retweet, redraw at once, and report only
                // errors from the callback.
                if (result) {
                    Sessions.getCurrent().retweet(mainTweetId,
                            new OnReadyListener<TwitStatus>() {

                                @Override
                                public void onReady(TwitStatus result, TwitException error) {
                                    if (!isFinishing() && error != null) {
                                        AlertDialogFragment.showError(TweetDetailsActivity.this, error);
                                    }
                                }
                            });

                    updateData();
                }
                break;
        }

        TweetActionsHelper.onResult(this, tag, result, resultData);
    }

    /**
     * Builds rows from top to bottom. First come the loading row and the conversation tweets, with
     * the conversation title after them. Then the main tweet, or its loading or error row, with
     * geo and menu rows. Last come a count row, the replies title, a loading row and the reply
     * tweets. Without a current session the adapter gets an empty list.
     */
    private void updateData() {
        ArrayList<DataListItem> data = new ArrayList<>();

        if (Sessions.hasCurrent()) {
            List<TwitStatus> conversationsTweets = Sessions.getCurrent().getTweetsFromCache(conversationsTweetsIds);
            if (isConversationsLoading) {
                data.add(new RefreshLoading());
            }
            for (TwitStatus status : conversationsTweets) {
                data.add(new Tweet(status));
            }
            if (isConversationsLoading || conversationsTweets.size() > 0) {
                data.add(new TweetDetailsTitle(R.string.title_conversation));
            }

            // Only this line assigns mainTweet, which the click handlers then use.
            mainTweet = Sessions.getCurrent().getTweetFromCache(mainTweetId);
            // Loading takes precedence over a cached copy, so the tweet row appears only after the
            // request finishes.
            if (isMainTweetLoading) {
                data.add(new RefreshLoading());
            } else if (mainTweet == null) {
                data.add(new SimpleError(mainTweetLoadingError));
            } else {
                data.add(new Tweet(mainTweet));
                if (TweetHelper.isGeoTagged(mainTweet)) {
                    // Any geotagged tweet gets a geo row; the place name is passed only when a
                    // place is attached, and otherwise null.
                    data.add(new TweetDetailsGeo(TweetHelper.isGeoPlaced(mainTweet) ? TweetHelper.getGeoPlaceName(mainTweet) : null));
                }
                // Passes whether TweetHelper treats the tweet as the user's own.
                data.add(new TweetDetailsMenu(TweetHelper.isMyTweet(mainTweet)));
            }

            // Example: 3 favorites, 5 retweets and two cached retweeters give a combined row (3,
            // 5). With no cached retweeters the row becomes (3, 0). With 0 favorites and two
            // cached retweeters, a who-retweeted row with 5 appears instead, and with neither
            // there is no row.
            List<TwitUser> whoRetweetedUsers = Sessions.getCurrent().getUsersFromCacheByScreenNames(whoRetweetedUsersScreenNames, false);
            if (favoritesCount > 0) {
                data.add(new TweetDetailsFavAndRtsCount(favoritesCount, whoRetweetedUsers.size() > 0 ? retweetsCount : 0));
            } else if (whoRetweetedUsers.size() > 0) {
                data.add(new TweetDetailsWhoRetweeted(retweetsCount, whoRetweetedUsers));
            }

            List<TwitStatus> repliesTweets = Sessions.getCurrent().getTweetsFromCache(repliesTweetsIds);
            // Unlike the conversation section, the replies title comes before its loading row and
            // tweets.
            if (isRepliesLoading || repliesTweets.size() > 0) {
                data.add(new TweetDetailsTitle(R.string.title_replies));
            }
            if (isRepliesLoading) {
                data.add(new RefreshLoading());
            }
            for (TwitStatus status : repliesTweets) {
                data.add(new Tweet(status));
            }
        }

        tweetsAdapter.setData(data);
    }
}
