/*
 * Displays one tweet feed, picked by the source code in the arguments bundle, and binds it to
 * lists owned by the current session. onCreate fixes the source, the source-specific filter rules
 * and the adapters, and onCreateView wires pull-to-refresh, scroll tracking and click handlers. On
 * an account change, onUpdateData saves the position and the tweet marker, picks the new lists and
 * attaches changeListener. It then always runs one change pass. Each pass fetches, merges, filters
 * and hands items to the list or grid adapter, keeping the scroll place. It then reports footer
 * texts to the activity.
 */
package com.handmark.tweetcaster;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListView;

import com.handmark.tweetcaster.datalists.DataList;
import com.handmark.tweetcaster.datalists.DataListItem;
import com.handmark.tweetcaster.datalists.OnChangeListener;
import com.handmark.tweetcaster.listeners.TweetMediasListViewItemClickListener;
import com.handmark.tweetcaster.listeners.TweetsListViewItemClickListener;
import com.handmark.tweetcaster.preference.AppPreferences;
import com.handmark.tweetcaster.sessions.MergedListsWrapper;
import com.handmark.tweetcaster.sessions.Sessions;
import com.handmark.tweetcaster.sessions.TweetsDataList;
import com.handmark.tweetcaster.streaming.LongPoll;
import com.handmark.tweetcaster.utils.DateHelper;
import com.handmark.tweetcaster.utils.FilterHelper;
import com.handmark.tweetcaster.utils.Helper;
import com.handmark.tweetcaster.utils.PositionsData;
import com.handmark.tweetcaster.utils.SaveAndRestorePositionHelper;
import com.handmark.tweetcaster.utils.TweetMarkerHelper;
import com.handmark.tweetcaster.utils.ViewHelper;

import java.util.ArrayList;

/**
 * Shows tweets from one source as a list, or as a media grid when the content filter is GALLERY. Data
 * comes from the current session's lists, and changeListener rebuilds the adapters and footer
 * texts.
 */
public class TweetsFragment extends SessionedFragment implements FilterFeatures.Replies, FilterFeatures.Retweets,
        FilterFeatures.Viewer, FooterTexts.Controller,
        FragmentFeatures.JumpToTop, FragmentFeatures.Refresh, OnResultListener {
    /**
     * Source codes stored under ARG_SOURCE. onUpdateData maps each to a session list, and some
     * share one: RETWEETS_OTHERS reads the timeline and RETWEETS_MY reads mytweets. They rely on
     * the retweets-only rule set in onCreate to narrow them.
     */
    public static final int TIMELINE = 100;
    public static final int MENTIONS = 200;
    public static final int FAVORITES = 300;
    public static final int USER_TWEETS = 500;
    public static final int USER_FAVORITES = 600;
    public static final int RETWEETS_MY = 700;
    public static final int RETWEETS_OTHERS = 800;
    public static final int RETWEETS_OF_ME = 900;
    /**
     * Argument keys written by the private create. ARG_INITIAL_TWEET_ID is set back to 0 once
     * consumed, so a stored jump target applies to a single bind.
     */
    public static final String ARG_SOURCE = "com.handmark.tweetcaster.source";
    public static final String ARG_INITIAL_TWEET_ID = "com.handmark.tweetcaster.initial_tweet_id";
    public static final String ARG_USER_ID = "com.handmark.tweetcaster.user_id";
    public static final String ARG_USER_SCREEN_NAME = "com.handmark.tweetcaster.user_screen_name";
    public static final String ARG_TWEETS_COUNT = "com.handmark.tweetcaster.tweets_count";
    public static final String ARG_IS_PROTECTED = "com.handmark.tweetcaster.protected";
    private ListView listView;
    private GridView gridView;
    private SaveAndRestorePositionHelper positionsHelper;
    private TweetMarkerHelper tweetMarkerHelper;
    private TweetsListViewItemClickListener tweetsListViewItemClickListener;
    /**
     * Null when there is no current session or the user is protected and not the account owner, so
     * every use checks it first.
     */
    private TweetsDataList dataList;
    /**
     * Non-null only for TIMELINE with a current session; its items are appended to the timeline
     * before filtering.
     */
    private MergedListsWrapper mergedDataLists;
    private TweetsAdapter tweetsAdapter;
    private TweetMediasAdapter mediasAdapter;
    private int source;
    private View userProtectedView;

    /**
     * Together these keep the first tweet-marker restore from scrolling away from a jump target
     * set by ARG_INITIAL_TWEET_ID; later restores scroll normally. Both are reset on every account
     * change.
     */
    private boolean isFirstTweetmarkerRestore = true;
    private boolean ignoreFirstTweetmarkerRestore = false;

    /**
     * Shared rules object: onCreate sets the source rules, the hide toggles set removeRetweets and
     * removeReplies, and each change pass overwrites the media, links and string filters.
     */
    private final FilterHelper.FilterAndZipTweetsRules filterAndZipTweetsRules = new FilterHelper.FilterAndZipTweetsRules();

    private final TweetMarkerHelper.OnRestoredCallback tweetMarkerRestoreCallback = new TweetMarkerHelper.OnRestoredCallback() {
        @Override
        public void onRestored(long sessionId, long tweetId) {
            // Drops callbacks that arrive for a session that is no longer current, and zero ids,
            // which carry no marker.
            if (Sessions.isCurrent(sessionId) && tweetId != 0) {
                tweetsAdapter.setMarketTweetId(tweetId);
                // Scrolls unless this is the first restore and a jump target was just applied.
                // Example: ignore flag true, first restore only sets the adapter marker; the
                // second restore also scrolls.
                if (!isFirstTweetmarkerRestore || !ignoreFirstTweetmarkerRestore) {
                    if (positionsHelper != null) {
                        positionsHelper.forceToTweet(listView, tweetId);
                    }
                }
                // Cleared after any accepted restore, whether or not it scrolled, so the ignore
                // flag affects only one callback.
                isFirstTweetmarkerRestore = false;
            }
        }
    };

    private final OnChangeListener changeListener = new OnChangeListener() {
        @Override
        public void onChange(boolean isAfterStreaming) {
            // Skipped while paused or hidden in a pager; a later pass, such as the one
            // onUpdateData always runs, redraws the views.
            if (!isResumed() || !getUserVisibleHint()) return;
            // GALLERY shows the media gallery instead of the list
            int filter = ((FilterFeatures.Provider) getActivity()).getContentFilter();
            if (listView != null) {
                ViewHelper.setVisibleOrGone(listView, filter != FilterView.GALLERY);
            }
            if (gridView != null) {
                ViewHelper.setVisibleOrGone(gridView, filter == FilterView.GALLERY);
            }

            if (userProtectedView != null) {
                ViewHelper.setVisibleOrGone(userProtectedView, getArguments().getBoolean(ARG_IS_PROTECTED, false));
            }

            // items stays null when no list is bound; the filter helper and adapters receive that
            // null.
            ArrayList<DataListItem> items = null;
            if (dataList != null) {
                items = dataList.fetch();
            }
            // Timeline items and merged-list items can overlap, so the combined list is sorted and
            // duplicates removed before filtering.
            if (items != null && mergedDataLists != null && mergedDataLists.getCount() > 0) {
                items.addAll(mergedDataLists.fetch());
                DataListItem.sortAndRemoveDublicatesInTweetsList(items);
            }

            // Content-filter flags are recomputed each pass from the activity's current filter, so
            // switching filters only needs another pass.
            filterAndZipTweetsRules.removeNotMedia = filter == FilterView.MEDIA;
            filterAndZipTweetsRules.removeNotLinks = filter == FilterView.LINKS;
            filterAndZipTweetsRules.filterString = ((FilterFeatures.Provider) getActivity()).getStringFilter();
            FilterHelper.filterAndZipTweets(items, filterAndZipTweetsRules);

            if (filter == FilterView.GALLERY) {
                mediasAdapter.setData(items);
            } else {
                // Captured before the data swap, so pin-to-top can tell whether the user was at
                // the very top before new tweets arrived.
                int previousFirstVisiblePosition = -1;
                if (listView != null) {
                    previousFirstVisiblePosition = listView.getFirstVisiblePosition();
                }

                // Saving before and restoring after setData keeps the reader on the same tweet
                // when new tweets are inserted above it.
                trySavePosition();
                tweetsAdapter.setDataAndForceShowLargeThumbnails(items, filter == FilterView.MEDIA);
                tryRestorePosition();

                // Pin-to-top only reacts to streaming updates, and only when the first row was
                // showing; it then smooth-scrolls to row 0 over 1000 ms.
                if (AppPreferences.getBoolean(R.string.key_pin_to_top, false)
                        && isAfterStreaming && previousFirstVisiblePosition == 0) {
                    listView.smoothScrollToPositionFromTop(0, 0, 1000);
                }
            }

            // Left footer text exists only for timeline and mentions: a streaming label while the
            // long poll runs, otherwise the age of the last refresh.
            String firstText = "";
            if ((source == TIMELINE  || source == MENTIONS) && dataList != null) {
                if (LongPoll.isStarted()) {
                    firstText = getActivity().getString(R.string.streaming_footer);
                } else {
                    firstText = DateHelper.getLastUpdatedAge(dataList.getTimeIntervalFromLatestRefresh());
                }
            }

            // User pages show the profile's tweet count passed in the arguments; other sources
            // count the tweets currently loaded. A count of 0 leaves secondText empty.
            int tweetsCount = 0;
            if (source == USER_TWEETS || source == USER_FAVORITES) {
                tweetsCount = getArguments().getInt(ARG_TWEETS_COUNT);
            } else if (items != null) {
                tweetsCount = DataListItem.getTweetsCountInList(items);
            }
            String secondText = "";
            if (tweetsCount > 0) {
                // Both favorites sources use the favorite-tweets plural; all others use the plain
                // tweet plural.
                int resource = (source == USER_FAVORITES || source == FAVORITES) ?
                        R.plurals.number_of_favorite_tweets :
                        R.plurals.number_of_tweets;
                secondText = getActivity().getResources().getQuantityString(resource,
                        tweetsCount, Helper.getFormattedNumber(tweetsCount));
            }
            // Footer texts are sent only if the host activity implements FooterTexts.Viewer.
            if (getActivity() instanceof FooterTexts.Viewer) {
                ((FooterTexts.Viewer) getActivity()).onFooterTextsChanges(TweetsFragment.this, firstText, secondText);
            }
        }
    };

    /**
     * Public factories route to the private create, filling unused arguments with 0, null or
     * false.
     */
    public static TweetsFragment create(int source) {
        return create(source, 0, 0, null, false, 0);
    }

    public static TweetsFragment create(int source, long initialTweetId) {
        return create(source, initialTweetId, 0, null, false, 0);
    }

    public static TweetsFragment create(int source, long userId, String userScreenName, boolean isProtected, int tweetsCount) {
        return create(source, 0, userId, userScreenName, isProtected, tweetsCount);
    }

    private static TweetsFragment create(int source, long initialTweetId, long userId, String userScreenName, boolean isProtected, int tweetsCount) {
        TweetsFragment fragment = new TweetsFragment();
        Bundle arg = new Bundle();
        arg.putInt(ARG_SOURCE, source);
        arg.putLong(ARG_INITIAL_TWEET_ID, initialTweetId);
        arg.putLong(ARG_USER_ID, userId);
        arg.putString(ARG_USER_SCREEN_NAME, userScreenName);
        arg.putInt(ARG_TWEETS_COUNT, tweetsCount);
        arg.putBoolean(ARG_IS_PROTECTED, isProtected);
        fragment.setArguments(arg);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read once here; onUpdateData's list choice and every source check depend on it.
        this.source = getArguments().getInt(ARG_SOURCE);

        // The retweet sources reuse general lists, so only retweets are kept when filtering.
        if (source == RETWEETS_MY || source == RETWEETS_OTHERS) {
            filterAndZipTweetsRules.removeNotRetweets = true;
        }
        // On user pages, the user's own screen name is passed to the zip step as
        // zipExcludeScreenName.
        if (source == USER_TWEETS || source == USER_FAVORITES) {
            filterAndZipTweetsRules.zipExcludeScreenName = getArguments().getString(ARG_USER_SCREEN_NAME);
        }

        // The third argument is true only for RETWEETS_OF_ME.
        tweetsAdapter = new TweetsAdapter(getActivity(), TweetsAdapter.PHONE, source == RETWEETS_OF_ME);
        mediasAdapter = new TweetMediasAdapter(getActivity(), TweetMediasAdapter.PHONE);
        // Created here, before any data is bound, so onUpdateData can later set whether deleting
        // is allowed.
        tweetsListViewItemClickListener = new TweetsListViewItemClickListener(getActivity());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.tweets_fragment, container, false);
        ((PullToActionLayout) root.findViewById(R.id.pull_to_action)).setActionController(new PullToActionLayout.ActionController() {
            @Override
            public void onActionRelease() {
                // A released pull refreshes and jumps to the first row.
                refresh();
                if (listView != null) {
                    listView.setSelection(0);
                }
            }

            @Override
            public boolean isEnabled() {
                // Pull is disabled when the preference is off, when no list is bound, or while the
                // refresh state is LOADING_IN_PROGRESS.
                return AppPreferences.isUsePullToRefresh() && dataList != null &&
                        dataList.getRefreshState() != DataList.LOADING_IN_PROGRESS;
            }

            @Override
            public boolean isShowInfoMessage() {
                // The info message shows only while streaming on timeline or mentions.
                return (source == TIMELINE || source == MENTIONS) && LongPoll.isStarted();
            }
        });

        userProtectedView = root.findViewById(R.id.user_protected);
        ViewHelper.setVisibleOrGone(userProtectedView, getArguments().getBoolean(ARG_IS_PROTECTED, false));

        listView = (ListView) root.findViewById(R.id.list);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Finds the first fully visible row: if the top child is partly scrolled off (top
                // < 0), the next row counts. Example: first visible 5 with top -20 gives 6, so the
                // unread count drops to 6.
                int pos = view.getFirstVisiblePosition();
                if (view.getChildAt(0) != null && view.getChildAt(0).getTop() < 0) {
                    pos++;
                }
                if (dataList != null) {
                    dataList.decreaseUnreadedCountTo(pos);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        listView.setOnItemClickListener(tweetsListViewItemClickListener);
        listView.setOnItemLongClickListener(tweetsListViewItemClickListener);
        listView.setAdapter(tweetsAdapter);

        gridView = (GridView) root.findViewById(R.id.gallery);
        gridView.setAdapter(mediasAdapter);
        TweetMediasListViewItemClickListener mediaListItemListener = new TweetMediasListViewItemClickListener(getActivity(),
                new TweetMediasListViewItemClickListener.DataListItemsProvider() {
                    @Override
                    public ArrayList<DataListItem> getDataListItems() {
                        // Rebuilds the same merged, sorted, de-duplicated list as a change pass,
                        // but without the filter step.
                        ArrayList<DataListItem> items = dataList.fetch();
                        if (mergedDataLists != null && mergedDataLists.getCount() > 0) {
                            items.addAll(mergedDataLists.fetch());
                            DataListItem.sortAndRemoveDublicatesInTweetsList(items);
                        }
                        return items;
                    }
                });
        gridView.setOnItemClickListener(mediaListItemListener);
        gridView.setOnItemLongClickListener(mediaListItemListener);

        // Sets list or grid visibility from the filter at once, before any change pass runs.
        int filter = ((FilterFeatures.Provider) getActivity()).getContentFilter();
        ViewHelper.setVisibleOrGone(listView, filter != FilterView.GALLERY);
        ViewHelper.setVisibleOrGone(gridView, filter == FilterView.GALLERY);

        return root;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Position is saved only for the visible page; the marker is saved regardless.
        if (getUserVisibleHint()) {
            trySavePosition();
        }
        trySaveTweetmarker();
    }

    @Override
    public void onDestroy() {
        // Detaches the listener, since the session lists can outlive this fragment and would keep
        // calling it.
        super.onDestroy();
        if (dataList != null) {
            dataList.removeOnChangeListener(changeListener);
        }
        if (mergedDataLists != null) {
            mergedDataLists.removeOnChangeListener(changeListener);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Hiding the page in a pager saves its position.
        if (!isVisibleToUser) {
            trySavePosition();
        }
    }

    @Override
    public void onUpdateData(boolean isAccountChanged) {
        // The rebinding runs only on an account change; otherwise just a change pass runs.
        if (isAccountChanged) {
            if (dataList != null) {
                dataList.removeOnChangeListener(changeListener);
            }
            if (mergedDataLists != null) {
                mergedDataLists.removeOnChangeListener(changeListener);
            }
            // Saves position and marker with the old helpers before they are replaced, then clears
            // the adapter so the old account's tweets vanish.
            trySavePosition();
            trySaveTweetmarker();
            tweetsAdapter.setData(null);
            isFirstTweetmarkerRestore = true;
            ignoreFirstTweetmarkerRestore = false;

            long userId = getArguments().getLong(ARG_USER_ID);
            boolean isProtected = getArguments().getBoolean(ARG_IS_PROTECTED);

            switch (source) {
                case TIMELINE:
                    dataList = Sessions.hasCurrent() ? Sessions.getCurrent().timeline : null;
                    break;
                case MENTIONS:
                    dataList = Sessions.hasCurrent() ? Sessions.getCurrent().mentions : null;
                    break;
                case FAVORITES:
                    dataList = Sessions.hasCurrent() ? Sessions.getCurrent().favorites : null;
                    break;
                case RETWEETS_MY:
                    dataList = Sessions.hasCurrent() ? Sessions.getCurrent().mytweets : null;
                    break;
                case RETWEETS_OTHERS:
                    dataList = Sessions.hasCurrent() ? Sessions.getCurrent().timeline : null;
                    break;
                case RETWEETS_OF_ME:
                    dataList = Sessions.hasCurrent() ? Sessions.getCurrent().getRetweetsOfMeDataList() : null;
                    break;
                case USER_TWEETS:
                    // The owner's own profile reuses the session's mytweets; another unprotected
                    // user gets a per-user list; a protected other user gets null.
                    dataList = Sessions.isCurrent(userId) ? Sessions.getCurrent().mytweets :
                            (Sessions.hasCurrent() && !isProtected ? Sessions.getCurrent().getUserTimelineDataList(userId) : null);
                    break;
                case USER_FAVORITES:
                    dataList = Sessions.isCurrent(userId) ? Sessions.getCurrent().favorites :
                            (Sessions.hasCurrent() && !isProtected ? Sessions.getCurrent().getUserFavoritesDataList(userId) : null);
                    break;
            }
            // Positions are keyed by the account user id; only TIMELINE passes an identifier,
            // other sources pass null.
            positionsHelper = Sessions.hasCurrent() ? new SaveAndRestorePositionHelper(Sessions.getCurrent().accountUserId,
                    source == TIMELINE ? PositionsData.TIMELINE_IDENTIFIER : null) : null;

            // A pending jump target is consumed by resetting it to 0, so it applies once, and the
            // first marker restore is told not to override it.
            if (source == TIMELINE && positionsHelper != null) {
                long initialTweetId = getArguments().getLong(ARG_INITIAL_TWEET_ID);
                if (initialTweetId > 0) {
                    getArguments().putLong(ARG_INITIAL_TWEET_ID, 0);
                    ignoreFirstTweetmarkerRestore = true;
                    positionsHelper.forceToTweet(listView, initialTweetId);
                }
            }

            // Only timeline and mentions keep a tweet marker, under the names "timeline" and
            // "mentions".
            tweetMarkerHelper = (Sessions.hasCurrent() && (source == TIMELINE || source == MENTIONS)) ?
                    new TweetMarkerHelper(Sessions.getCurrent(), source == TIMELINE ?
                    "timeline" : "mentions", tweetMarkerRestoreCallback) : null;

            mergedDataLists = (Sessions.hasCurrent() && source == TIMELINE) ? Sessions.getCurrent().mergedListsWrapper : null;

            // Sources other than timeline and mentions refresh on every bind.
            if (source != TIMELINE && source != MENTIONS) {
                refresh();
            }
            if (dataList != null) {
                dataList.addOnChangeListener(changeListener);
            }
            if (mergedDataLists != null) {
                mergedDataLists.addOnChangeListener(changeListener);
            }
            // Restored after listeners are attached; the callback's scroll follows the rules in
            // tweetMarkerRestoreCallback.
            tryRestoreTweetmarker();

            // Deleting is allowed on the timeline and on the account owner's own tweets.
            tweetsListViewItemClickListener.setCanDeleteTweet(source == TIMELINE ||
                    (source == USER_TWEETS && Sessions.isCurrent(userId)));
        }
        // Runs in every case so the views reflect the current lists and filters.
        changeListener.onChange(false);
    }

    @Override
    public void jumpToTop() {
        if (listView != null) {
            listView.setSelection(0);
        }
        if (dataList != null) {
            // Jumping to the top also resets the unread count to 0.
            dataList.decreaseUnreadedCountTo(0);
        }
    }

    @Override
    public void refresh() {
        if (dataList != null) {
            // Favorites and retweets-of-me reload the whole list; other sources call refresh.
            if (source == FAVORITES || source == RETWEETS_OF_ME) {
                dataList.reload();
            } else {
                dataList.refresh();
            }
        }
        if (mergedDataLists != null) {
            mergedDataLists.refresh();
        }
    }

    @Override
    public void onResult(String action, boolean success, Object... params) {
        TweetActionsHelper.onResult(getActivity(), action, success, params);
        // A successful "tweet_changed" result redraws with a fresh change pass.
        if (success && action.equals("tweet_changed")) {
            changeListener.onChange(false);
        }
    }

    @Override
    public boolean getHideRetweets() {
        return filterAndZipTweetsRules.removeRetweets;
    }

    @Override
    public void setHideRetweets(boolean value) {
        // Each hide setter re-runs the change pass to apply the new rule at once.
        filterAndZipTweetsRules.removeRetweets = value;
        changeListener.onChange(false);
    }

    @Override
    public boolean isHideRepliesSupport() {
        // Hiding replies is offered only on the account owner's own tweets page.
        return source == USER_TWEETS && Sessions.isCurrent(getArguments().getLong(ARG_USER_ID));
    }

    @Override
    public boolean getHideReplies() {
        return filterAndZipTweetsRules.removeReplies;
    }

    @Override
    public void setHideReplies(boolean value) {
        filterAndZipTweetsRules.removeReplies = value;
        changeListener.onChange(false);
    }

    private void trySavePosition() {
        // Saving needs both a helper (a current session) and a bound list.
        if (positionsHelper != null && dataList != null) {
            positionsHelper.savePosition(listView);
        }
    }

    private void tryRestorePosition() {
        if (positionsHelper != null) {
            // The open-gaps preference defaults to "bottom"; only "bottom" passes true.
            positionsHelper.restorePosition(listView, AppPreferences.getString(R.string.key_open_gaps, "bottom").equals("bottom"));
        }
    }

    private void trySaveTweetmarker() {
        // Needs the list view, so it is skipped before onCreateView has run.
        if (tweetMarkerHelper != null && listView != null) {
            tweetMarkerHelper.save(listView, tweetsAdapter);
        }
    }

    public void tryRestoreTweetmarker() {
        // MARKER_MODE_NONE skips the restore.
        if (tweetMarkerHelper != null && AppPreferences.getMarkerMode() != AppPreferences.MARKER_MODE_NONE) {
            tweetMarkerHelper.restore();
        }
    }

    /**
     * For TIMELINE only, with positive ids: jumps now if the helper belongs to the same account,
     * otherwise stores the id for the next account bind to consume.
     */
    public void setInitialTweetId(long accountId, long initialTweetId) {
        if (source == TIMELINE && initialTweetId > 0) {
            if (positionsHelper != null && positionsHelper.getAccountId() == accountId) {
                positionsHelper.forceToTweet(listView, initialTweetId);
            } else {
                getArguments().putLong(ARG_INITIAL_TWEET_ID, initialTweetId);
            }
        }
    }
}
