/*
 * Shows one combined timeline of tweets from one or more lists, either as a scrolling list or,
 * under the gallery filter, as a media grid. The lists are named in the intent by ids or by a
 * slash-separated full name. They are taken from the session cache when possible; otherwise one
 * list is fetched behind a progress dialog. setData then attaches a per-list TweetsDataList plus
 * position and tweet-marker helpers keyed by the list ids. Each data-list change merges every
 * list's tweets, passes them through the sort and duplicate helper, applies the shared filter
 * rules and sends them to the visible adapter. The unread counter and pull-to-refresh follow only
 * the first data list.
 */
package com.handmark.tweetcaster;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.view.SupportMenuInflater;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.tweetcaster.datalists.DataList;
import com.handmark.tweetcaster.datalists.DataListItem;
import com.handmark.tweetcaster.datalists.OnChangeListener;
import com.handmark.tweetcaster.listeners.BaseToolbarMenuItemOnClickListener;
import com.handmark.tweetcaster.listeners.HomeOnClickListener;
import com.handmark.tweetcaster.listeners.TweetMediasListViewItemClickListener;
import com.handmark.tweetcaster.listeners.TweetsListViewItemClickListener;
import com.handmark.tweetcaster.media.MediaDisplayer;
import com.handmark.tweetcaster.preference.AppPreferences;
import com.handmark.tweetcaster.sessions.OnReadyListener;
import com.handmark.tweetcaster.sessions.OnUnreadedCountChangedListener;
import com.handmark.tweetcaster.sessions.Sessions;
import com.handmark.tweetcaster.sessions.TweetsDataList;
import com.handmark.tweetcaster.twitapi.TwitException;
import com.handmark.tweetcaster.twitapi.TwitList;
import com.handmark.tweetcaster.utils.FilterHelper;
import com.handmark.tweetcaster.utils.Helper;
import com.handmark.tweetcaster.utils.SaveAndRestorePositionHelper;
import com.handmark.tweetcaster.utils.TweetMarkerHelper;
import com.handmark.tweetcaster.utils.UserHelper;
import com.handmark.tweetcaster.utils.ViewHelper;

import java.util.ArrayList;

public class ListsTimelineActivity extends SessionWithAdActivity implements FilterView.OnFilterChangedListener, OnResultListener {
    /**
     * The intent carries either this id array or the full-name extra below; onResume checks the
     * ids first.
     */
    private static final String EXTRA_LISTS_IDS = "com.handmark.tweetcaster.lists_ids";
    private static final String EXTRA_FULL_NAME = "com.handmark.tweetcaster.list_full_name";
    /**
     * Request code for the details screen; onActivityResult finishes this screen when details
     * reports a removal.
     */
    private static final int REQUEST_DETAILS = 2122;

    public static Intent getOpenIntent(Context context, long listId) {
        return getOpenIntent(context, new long[]{listId});
    }

    public static Intent getOpenIntent(Context context, long[] listsIds) {
        return new Intent(context, ListsTimelineActivity.class)
            .putExtra(EXTRA_LISTS_IDS, listsIds);
    }

    public static Intent getOpenIntent(Context context, String fullName) {
        return new Intent(context, ListsTimelineActivity.class)
                .putExtra(EXTRA_FULL_NAME, fullName);
    }

    private Toolbar toolbar;
    private ListView listView;
    private TweetsListViewItemClickListener tweetsListViewItemClickListener;
    private GridView gridView;
    private FilterView filterView;
    private TextView newTweetsCounter;

    /**
     * Chooses the view: GALLERY shows the grid and hides the list, MEDIA keeps the list but forces
     * large thumbnails, and the other values show the plain list.
     */
    private int contentFilter = FilterView.ALL;

    private TweetsAdapter tweetsAdapter;
    private TweetMediasAdapter mediasAdapter;

    /**
     * Per-list menu actions and the details screen use only lists.get(0), so updateMenu limits
     * them to the case of exactly one list.
     */
    private ArrayList<TwitList> lists = new ArrayList<>();

    /**
     * Holds one entry per item in lists, in the same order; only the first entry carries the
     * unread-count listener.
     */
    private final ArrayList<TweetsDataList> dataLists = new ArrayList<>();
    /**
     * The grid click listener reads this field at click time, so it is replaced on every gallery
     * refresh to keep click positions matching the grid adapter's data.
     */
    private ArrayList<DataListItem> mediasData = new ArrayList<>();
    private final OnChangeListener changeListener = new OnChangeListener() {
        @Override
        public void onChange(boolean isAfterStreaming) {
            if (isResumedd()) {
                ViewHelper.setVisibleOrGone(listView, contentFilter != FilterView.GALLERY);
                ViewHelper.setVisibleOrGone(gridView, contentFilter == FilterView.GALLERY);

                // Tweets from every list are joined in list order, so sorting and duplicate
                // handling have to run on the joined list before filtering.
                ArrayList<DataListItem> tweets = new ArrayList<>();
                for (TweetsDataList dataList : dataLists) {
                    tweets.addAll(dataList.fetch());
                }
                DataListItem.sortAndRemoveDublicatesInTweetsList(tweets);
                FilterHelper.filterAndZipTweets(tweets, filterAndZipTweetsRules);

                if (contentFilter == FilterView.GALLERY) {
                    mediasData = tweets;
                    mediasAdapter.setData(tweets);
                } else {
                    // Position is saved before the adapter changes and restored after it, so rows
                    // added above keep the user's place.
                    saveScrollPosition();
                    tweetsAdapter.setDataAndForceShowLargeThumbnails(tweets, contentFilter == FilterView.MEDIA);
                    restoreScrollPosition();
                }
            }
        }
    };

    private final OnUnreadedCountChangedListener unreadedCountChangedListener = new OnUnreadedCountChangedListener() {
        @Override
        public void onUnreadedCountChanged(int filter) {
            if (isResumedd()) {
                // With several lists the counter shows the unread count of the first list only.
                if (dataLists.size() > 0) {
                    int count = dataLists.get(0).getUnreadedTweetsCount();
                    ViewHelper.setVisibleOrGone(newTweetsCounter, count > 0);
                    newTweetsCounter.setText(Helper.getFormattedNumber(count));
                }
            }
        }
    };

    private SaveAndRestorePositionHelper positionsHelper;
    private TweetMarkerHelper tweetMarkerHelper;

    /**
     * Filter callbacks change these rules in place, and the change listener reads them on each
     * render.
     */
    private final FilterHelper.FilterAndZipTweetsRules filterAndZipTweetsRules = new FilterHelper.FilterAndZipTweetsRules();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lists_timeline_activity);

        tweetsAdapter = new TweetsAdapter(this, TweetsAdapter.PHONE);
        mediasAdapter = new TweetMediasAdapter(this, TweetMediasAdapter.PHONE);

        toolbar = (Toolbar) findViewById(R.id.header_toolbar);
        toolbar.setNavigationOnClickListener(new HomeOnClickListener());
        toolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A toolbar tap opens details only for a single list, since the details screen is
                // opened for lists.get(0).
                if (lists.size() == 1) {
                    openDetailsForResult();
                }
            }
        });
        toolbar.inflateMenu(R.menu.lists_timeline_activity);
        // Fills the smart-filter item's submenu with the shared tweet filter entries.
        new SupportMenuInflater(this).inflate(R.menu.tweets_filters, toolbar.getMenu().findItem(R.id.menu_smart_filter).getSubMenu());
        toolbar.setOnMenuItemClickListener(new BaseToolbarMenuItemOnClickListener(this) {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                switch (menuItem.getItemId()) {
                    case R.id.menu_refresh:
                        refresh();
                        break;
                    case R.id.menu_details:
                        openDetailsForResult();
                        break;
                    case R.id.menu_jump_to_top:
                        // Jumping to the top also sets the first list's unread count to zero.
                        listView.setSelection(0);
                        if (dataLists.size() > 0) {
                            dataLists.get(0).decreaseUnreadedCountTo(0);
                        }
                        break;
                    case R.id.menu_color_code:
                        ListActionsHelper.onAction(R.id.menu_color_code, ListsTimelineActivity.this, lists.get(0));
                        break;
                    case R.id.menu_add_bookmark:
                        ListActionsHelper.onAction(R.id.menu_add_bookmark, ListsTimelineActivity.this, lists.get(0));
                        // Rebuilds the menu after a bookmark toggle so the add and remove items
                        // swap visibility.
                        updateMenu();
                        break;
                    case R.id.menu_remove_bookmark:
                        ListActionsHelper.onAction(R.id.menu_remove_bookmark, ListsTimelineActivity.this, lists.get(0));
                        updateMenu();
                        break;
                    case R.id.menu_tweets_filter_text:
                    case R.id.menu_tweets_filter_media:
                    case R.id.menu_tweets_filter_gallery:
                    case R.id.menu_tweets_filter_links:
                    case R.id.menu_tweets_filter_show_retweets:
                    case R.id.menu_tweets_filter_hide_retweets:
                        filterView.onMenuItemClick(menuItem);
                        break;
                }
                // All items, including the ones handled above, are also passed to the base
                // listener.
                return super.onMenuItemClick(menuItem);
            }
        });

        PullToActionLayout pullToAction = (PullToActionLayout) findViewById(R.id.pull_to_action);
        pullToAction.setActionController(new PullToActionLayout.ActionController() {
            @Override
            public void onActionRelease() {
                refresh();
            }

            @Override
            public boolean isEnabled() {
                // Pull-to-refresh is allowed only when the preference is on, at least one data
                // list exists and the first one is not already loading.
                return AppPreferences.isUsePullToRefresh() && dataLists.size() > 0 && dataLists.get(0).getRefreshState() != DataList.LOADING_IN_PROGRESS;
            }

            @Override
            public boolean isShowInfoMessage() {
                return false;
            }
        });
        listView = (ListView) findViewById(R.id.list);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // The unread count is taken from the scroll position: the first visible index,
                // plus one if the top row is partly scrolled off. For example, index 3 with a top
                // of -12 gives 4, and the first list's count is lowered to 4.
                int newTweets = view.getFirstVisiblePosition() + (view.getChildAt(0) != null && view.getChildAt(0).getTop() < 0 ? 1 : 0);
                if (dataLists.size() > 0) {
                    dataLists.get(0).decreaseUnreadedCountTo(newTweets);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        tweetsListViewItemClickListener = new TweetsListViewItemClickListener(this);
        listView.setOnItemClickListener(tweetsListViewItemClickListener);
        listView.setOnItemLongClickListener(tweetsListViewItemClickListener);
        listView.setAdapter(tweetsAdapter);

        gridView = (GridView) findViewById(R.id.gallery);
        gridView.setAdapter(mediasAdapter);
        TweetMediasListViewItemClickListener mediasListViewItemClickListener = new TweetMediasListViewItemClickListener(this, new TweetMediasListViewItemClickListener.DataListItemsProvider() {
            @Override
            public ArrayList<DataListItem> getDataListItems() {
                return mediasData;
            }
        });
        gridView.setOnItemClickListener(mediasListViewItemClickListener);
        gridView.setOnItemLongClickListener(mediasListViewItemClickListener);

        filterView = new FilterView(this, findViewById(R.id.timeline_filter));

        newTweetsCounter = (TextView) findViewById(R.id.tweets_counter);
    }

    @Override
    protected void onResume(boolean sessionChanged) {
        super.onResume(sessionChanged);

        if (sessionChanged) {
            if (Sessions.hasCurrent()) {
                // On a session change the lists are rebuilt from the new session's cache; ids that
                // are not cached are skipped.
                lists.clear();
                long[] listsIds = getIntent().getLongArrayExtra(EXTRA_LISTS_IDS);
                if (listsIds != null) {
                    for (long listId : listsIds) {
                        TwitList list = Sessions.getCurrent().getListFromCache(listId);
                        if (list != null) {
                            lists.add(list);
                        }
                    }
                }
                // Only when no requested list is cached does the screen fall back to a network
                // lookup.
                if (lists.size() > 0) {
                    setData();
                } else {
                    final ProgressDialog progressDialog = ProgressDialog.show(ListsTimelineActivity.this, null, getString(R.string.title_processing_long));
                    OnReadyListener<TwitList> readyListener = new OnReadyListener<TwitList>() {
                        @Override
                        public void onReady(TwitList list, TwitException ex) {
                            // Skipped once the activity is finishing. On success both listeners
                            // are called here, because the calls at the end of onResume ran before
                            // any data list existed.
                            if (!isFinishing()) {
                                progressDialog.dismiss();
                                if (list != null) {
                                    lists.add(list);
                                    setData();
                                    changeListener.onChange(false);
                                    unreadedCountChangedListener.onUnreadedCountChanged(OnUnreadedCountChangedListener.LIST);
                                }
                                if (ex != null) {
                                    AlertDialogFragment.showError(ListsTimelineActivity.this, ex, true);
                                }
                            }
                        }
                    };
                    if (listsIds != null) {
                        // Only the first id is fetched, so a multi-list request with nothing
                        // cached shows just that one list.
                        Sessions.getCurrent().getList(listsIds[0], readyListener);
                    } else {
                        String fullName = getIntent().getStringExtra(EXTRA_FULL_NAME);
                        if (fullName != null) {
                            // The text before the slash is passed as the second argument to
                            // getList and the text after it as the first.
                            String[] parts = fullName.split("/");
                            Sessions.getCurrent().getList(parts[1], parts[0], readyListener);
                        }
                    }
                }
            } else {
                // With no session, listeners are detached and the helpers are set to null, so
                // saving the position and the marker become no-ops.
                for (TweetsDataList dataList : dataLists) {
                    dataList.removeOnChangeListener(changeListener);
                    dataList.removeOnUnreadedCountChangedListener(unreadedCountChangedListener);
                }
                dataLists.clear();

                positionsHelper = null;
                tweetMarkerHelper = null;
            }
        }
        // Always re-renders on resume, since changes that arrived while paused were ignored.
        changeListener.onChange(false);
        unreadedCountChangedListener.onUnreadedCountChanged(OnUnreadedCountChangedListener.LIST);
    }

    @Override
    protected void onPause() {
        super.onPause();
        saveScrollPosition();
        if (tweetMarkerHelper != null) {
            // The marker is saved on every pause, but only after setData has created its helper.
            tweetMarkerHelper.save(listView, tweetsAdapter);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        for (TweetsDataList dataList : dataLists) {
            dataList.removeOnChangeListener(changeListener);
            dataList.removeOnUnreadedCountChangedListener(unreadedCountChangedListener);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_DETAILS) {
                // A successful details result that is flagged as removed closes this timeline as
                // well.
                if (data.getBooleanExtra("com.handmark.tweetcaster.removed", false)) {
                    finish();
                }
            }
        }
    }

    @Override
    public void onFilterChanged(int contentFilter, String filterText) {
        // MEDIA and LINKS map to removal rules; GALLERY sets neither and only switches the view to
        // the grid.
        this.contentFilter = contentFilter;
        filterAndZipTweetsRules.removeNotMedia = contentFilter == FilterView.MEDIA;
        filterAndZipTweetsRules.removeNotLinks = contentFilter == FilterView.LINKS;
        filterAndZipTweetsRules.filterString = filterText;
        changeListener.onChange(false);
    }

    @Override
    public void onHideRetweetsChanged(boolean hideRetweets) {
        filterAndZipTweetsRules.removeRetweets = hideRetweets;
        // updateMenu swaps the hide and show retweets items to match the new rule.
        updateMenu();
        changeListener.onChange(false);
    }

    @Override
    public void onResult(String tag, boolean result, Object... resultData) {
        switch (tag) {
            // Only tweet_changed forces a re-render, but every tag still goes to
            // TweetActionsHelper.
            case "tweet_changed":
                changeListener.onChange(false);
                break;
        }
        TweetActionsHelper.onResult(this, tag, result, resultData);
    }

    private void setData() {
        boolean isSingleList = lists.size() == 1;

        toolbar.setTitle(isSingleList ? lists.get(0).name : getString(R.string.multiple_lists));
        if (isSingleList) {
            toolbar.setSubtitle("@" + lists.get(0).user.screen_name);
            MediaDisplayer.displayUserImage(UserHelper.getDensitiesAvatarUrl(lists.get(0).user), toolbar);
        }

        // Old listeners are detached first so repeated calls, such as after a session change,
        // never register twice.
        for (TweetsDataList dataList : dataLists) {
            dataList.removeOnChangeListener(changeListener);
            dataList.removeOnUnreadedCountChangedListener(unreadedCountChangedListener);
        }
        dataLists.clear();

        // The unread listener is set, not added, and only on the first data list, which matches
        // the counter and scroll logic that read dataLists.get(0).
        boolean needSetUnreadedListener = true;
        for (TwitList list : lists) {
            TweetsDataList dataList = Sessions.getCurrent().getListTimelineDataList(list.id);
            dataList.addOnChangeListener(changeListener);
            if (needSetUnreadedListener) {
                needSetUnreadedListener = false;
                dataList.setOnUnreadedCountChangedListener(unreadedCountChangedListener);
            }
            dataLists.add(dataList);
        }

        // The key joins the ids in list order: ids 10, 20 and 30 give "10_20_30", and the marker
        // key "lists.10_20_30". The same lists in another order get a separate saved position.
        String positionName = String.valueOf(lists.get(0).id);
        for (int i = 1; i < lists.size(); i++) {
            positionName += "_" + lists.get(i).id;
        }
        positionsHelper = new SaveAndRestorePositionHelper(Sessions.getCurrent().accountUserId, positionName);
        tweetMarkerHelper = new TweetMarkerHelper(Sessions.getCurrent(), "lists." + positionName, new TweetMarkerHelper.OnRestoredCallback() {
            @Override
            public void onRestored(long userId, long tweetId) {
                // The marker is applied only if the activity is alive, the restored account is
                // still the current session and a nonzero tweet id was stored.
                if (!isFinishing()) {
                    if (Sessions.isCurrent(userId)) {
                        if (tweetId != 0) {
                            tweetsAdapter.setMarketTweetId(tweetId);
                            if (positionsHelper != null) {
                                positionsHelper.forceToTweet(listView, tweetId);
                            }
                        }
                    }
                }
            }
        });

        // Each data list is asked to refresh before the saved marker is restored.
        refresh();

        tweetMarkerHelper.restore();

        updateMenu();
    }

    private void saveScrollPosition() {
        // Position saving and restoring need both a helper and at least one data list, which exist
        // only after setData.
        if (positionsHelper != null && dataLists.size() > 0) {
            positionsHelper.savePosition(listView);
        }
    }

    private void restoreScrollPosition() {
        if (positionsHelper != null && dataLists.size() > 0) {
            positionsHelper.restorePosition(listView, tweetsListViewItemClickListener.isFillGapFromBottom());
        }
    }

    private void refresh() {
        for (TweetsDataList dataList : dataLists) {
            dataList.refresh();
        }
    }

    private void updateMenu() {
        boolean isSingleList = lists.size() == 1;
        // Merged and bookmarked can be true only for a single list, so the color-code and
        // remove-bookmark items stay hidden for several lists.
        boolean isMerged = isSingleList && Sessions.getCurrent().mergedListsWrapper.contains(lists.get(0).id);
        boolean isBookmarked = isSingleList && Sessions.getCurrent().containsListInBookmarks(lists.get(0).id);
        toolbar.getMenu().findItem(R.id.menu_details).setVisible(isSingleList);
        toolbar.getMenu().findItem(R.id.menu_color_code).setVisible(isMerged);
        toolbar.getMenu().findItem(R.id.menu_add_bookmark).setVisible(isSingleList && !isBookmarked);
        toolbar.getMenu().findItem(R.id.menu_remove_bookmark).setVisible(isBookmarked);
        toolbar.getMenu().findItem(R.id.menu_tweets_filter_hide_retweets).setVisible(!filterAndZipTweetsRules.removeRetweets);
        toolbar.getMenu().findItem(R.id.menu_tweets_filter_show_retweets).setVisible(filterAndZipTweetsRules.removeRetweets);
    }

    private void openDetailsForResult() {
        // The details screen is opened for the first list, under the request code that
        // onActivityResult checks.
        startActivityForResult(ListDetailsActivity.getOpenIntent(this, lists.get(0).id), REQUEST_DETAILS);
    }
}
