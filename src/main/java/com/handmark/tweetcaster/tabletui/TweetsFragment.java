/*
 * Shows one tweet stream on the tablet UI, picked by the source code passed to create: timeline,
 * mentions, favorites, own or another user's tweets, retweet views or a list. onUpdateData binds
 * the fragment to the current session's data list for that source, plus merged lists for the
 * timeline, and registers changeListener on them. changeListener fetches the items, merges and
 * filters them with filterAndZipTweetsRules, and pushes them either to the tweet list or to the
 * media grid. Filter buttons, the long-press popup and the activity's external menu all go through
 * onFilterChanged, which edits the shared rules and redraws. Scroll positions and tweet markers
 * are saved on pause, on hide and before every data switch, and restored after each redraw or
 * switch.
 */
package com.handmark.tweetcaster.tabletui;

import android.os.Bundle;
import android.support.v7.widget.PopupMenu;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;

import com.handmark.tweetcaster.FragmentFeatures;
import com.handmark.tweetcaster.OnResultListener;
import com.handmark.tweetcaster.PullToActionLayout;
import com.handmark.tweetcaster.R;
import com.handmark.tweetcaster.SessionedFragment;
import com.handmark.tweetcaster.TweetActionsHelper;
import com.handmark.tweetcaster.TweetMediasAdapter;
import com.handmark.tweetcaster.TweetsAdapter;
import com.handmark.tweetcaster.datalists.DataList;
import com.handmark.tweetcaster.datalists.DataListItem;
import com.handmark.tweetcaster.datalists.OnChangeListener;
import com.handmark.tweetcaster.listeners.TabletTweetsListViewItemClickListener;
import com.handmark.tweetcaster.preference.AppPreferences;
import com.handmark.tweetcaster.sessions.MergedListsWrapper;
import com.handmark.tweetcaster.sessions.Sessions;
import com.handmark.tweetcaster.sessions.TweetsDataList;
import com.handmark.tweetcaster.streaming.LongPoll;
import com.handmark.tweetcaster.utils.FilterHelper;
import com.handmark.tweetcaster.utils.PositionsData;
import com.handmark.tweetcaster.utils.SaveAndRestorePositionHelper;
import com.handmark.tweetcaster.utils.TweetMarkerHelper;
import com.handmark.tweetcaster.utils.ViewHelper;

import java.util.ArrayList;

public class TweetsFragment extends SessionedFragment implements FragmentFeatures.JumpToTop,
        FragmentFeatures.Refresh, FragmentFeatures.ShowAdditionalOptions, OnResultListener, ExternalFilter.Controller {
    /**
     * Values for the source argument; onCreate, onUpdateData, refresh and the menus all branch on
     * this number to pick data lists, filter rules and adapter options.
     */
    public static final int SOURCE_TIMELINE = 100;
    public static final int SOURCE_MENTIONS = 200;
    public static final int SOURCE_FAVORITES = 300;
    public static final int SOURCE_MY_TWEETS = 400;
    public static final int SOURCE_USER_TWEETS = 500;
    public static final int SOURCE_USER_FAVORITES = 600;
    public static final int SOURCE_RETWEETS_MY = 700;
    public static final int SOURCE_RETWEETS_OTHERS = 800;
    public static final int SOURCE_RETWEETS_OF_ME = 900;
    public static final int SOURCE_LIST_TWEETS = 950;

    /**
     * The arguments Bundle also holds state: onUpdateData compares listId and userId with the ids
     * stored here to detect a switch, then writes the new ids back, and setUser stores the screen
     * name and protected flag here.
     */
    private static final String ARG_SOURCE = "com.handmark.tweetcaster.source";
    private static final String ARG_IS_PROTECTED = "com.handmark.tweetcaster.protected";
    private static final String ARG_USER_SCREEN_NAME = "com.handmark.tweetcaster.user_screen_name";
    private static final String ARG_LIST_ID = "com.handmark.tweetcaster.list_id";
    private static final String ARG_USER_ID = "com.handmark.tweetcaster.user_id";

    /**
     * Primary list for the source; null when there is no session, the list or user id is 0, or the
     * user is protected and not the current account.
     */
    private TweetsDataList dataList;
    /**
     * Only set for the timeline source; its items are added to the timeline's items before
     * filtering.
     */
    private MergedListsWrapper mergedDataLists;

    private TweetsAdapter tweetsAdapter;
    private TweetMediasAdapter mediasAdapter;

    /**
     * Replaced on every session or data switch so positions are saved under the old account or
     * list and restored under the new one; null when no session or an invalid source is bound.
     */
    private SaveAndRestorePositionHelper positionsHelper;

    private int source;
    /**
     * Pending ids set by setListId and setUser; they differ from the ids stored in the arguments
     * until onUpdateData adopts them.
     */
    private long listId;
    private long userId;
    private ExternalFilter.Viewer externalFilterViewer;
    private ListView listView;
    private GridView gridView;
    private View userProtectedView;

    private TweetMarkerHelper tweetMarkerHelper;
    /**
     * Together these let setInitialTweetId suppress only the first marker scroll after a switch;
     * onUpdateData sets isFirstTweetmarkerRestore back to true.
     */
    private boolean isFirstTweetmarkerRestore = true;
    private boolean ignoreFirstTweetmarkerRestore = false;

    /**
     * Rebuilds the visible content from the bound lists; it runs on list changes and is also
     * called directly after switches, filter edits and tweet changes.
     */
    private final OnChangeListener changeListener = new OnChangeListener() {

        @Override
        public void onChange(boolean isAfterStreaming) {
            // Skipping while paused or hidden is possible because onUpdateData calls this again
            // directly, so the display is rebuilt once the fragment is shown.
            if (!isResumed() || isHidden()) {
                return;
            }

            // The media filter swaps the list for the grid; every other filter shows the list.
            if (listView != null) {
                ViewHelper.setVisibleOrGone(listView, currentFilter != R.id.filter_media);
            }
            if (gridView != null) {
                ViewHelper.setVisibleOrGone(gridView, currentFilter == R.id.filter_media);
            }

            if (userProtectedView != null) {
                ViewHelper.setVisibleOrGone(userProtectedView, getArguments().getBoolean(ARG_IS_PROTECTED, false));
            }

            // With no bound list, data stays null and is handed on as null to the filter helper
            // and the adapter.
            ArrayList<DataListItem> data = dataList != null ? dataList.fetch() : null;
            // Timeline items and merged-list items can overlap, so the combined list is sorted and
            // stripped of duplicates before filtering.
            if (data != null && mergedDataLists != null && mergedDataLists.getCount() > 0) {
                data.addAll(mergedDataLists.fetch());
                DataListItem.sortAndRemoveDublicatesInTweetsList(data);
            }

            FilterHelper.filterAndZipTweets(data, filterAndZipTweetsRules);

            if (currentFilter == R.id.filter_media) {
                mediasAdapter.setData(data);
            } else {
                // Read before the adapter changes so the pin-to-top check below reflects where the
                // user was; -1 without a list view keeps that check false.
                final int firstVisibleItem = listView != null ? listView.getFirstVisiblePosition() : -1;
                // Saving before and restoring after the data swap keeps the reader on the same
                // tweet when new items arrive above it.
                trySavePosition();
                tweetsAdapter.setDataAndShowSitesPreviews(data, currentFilter == R.id.filter_links);
                tryRestorePosition();

                // Scrolls to the top over 1000 ms only when the pin preference is on, the change
                // came from streaming and the first visible row was row 0 before the update.
                if (listView != null && AppPreferences.getBoolean(R.string.key_pin_to_top, false) && isAfterStreaming
                        && firstVisibleItem == 0) {
                    listView.smoothScrollToPositionFromTop(0, 0, 1000);
                }
            }
        }

    };

    /**
     * Receives the marker loaded by tryRestoreTweetmarker; it marks that tweet in the adapter and
     * normally scrolls to it.
     */
    private final TweetMarkerHelper.OnRestoredCallback tweetMarkerRestoreCallback = new TweetMarkerHelper.OnRestoredCallback() {
        @Override
        public void onRestored(long accountId, long tweetId) {
            // Results for another account, which can arrive after a session switch, and a zero
            // tweet id are ignored.
            if (Sessions.isCurrent(accountId) && tweetId != 0) {
                tweetsAdapter.setMarketTweetId(tweetId);
                // skip scrolling only on the first restore when an initial tweet was requested
                if (!isFirstTweetmarkerRestore || !ignoreFirstTweetmarkerRestore) {
                    scrollToTweet(tweetId);
                }
                // Cleared after any accepted restore, so at most one scroll is skipped per switch
                // even if setInitialTweetId was called.
                isFirstTweetmarkerRestore = false;
            }
        }
    };

    /**
     * Filled only when the filter bar is shown, so onFilterChanged checks its size before toggling
     * the activated state.
     */
    private final SparseArray<View> filterViews = new SparseArray<>(3);
    /**
     * Maps each filter view id to its label string; because SparseArray keeps keys in ascending
     * order, the external menu lists filters in id order.
     */
    private final SparseArray<Integer> filterStrings = new SparseArray<>(3);
    private int currentFilter = R.id.filter_all;

    /**
     * Only the source is set here; the list id and user are supplied later through setListId and
     * setUser.
     */
    public static TweetsFragment create(int source) {
        TweetsFragment fragment = new TweetsFragment();

        Bundle args = new Bundle();
        args.putInt(ARG_SOURCE, source);

        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Shared filter state: onCreate and setUser set the source-specific fields, onFilterChanged
     * toggles the rest, and changeListener and both menus read it.
     */
    private final FilterHelper.FilterAndZipTweetsRules filterAndZipTweetsRules =
            new FilterHelper.FilterAndZipTweetsRules();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing source gives 0, which matches no constant, so onUpdateData binds no list.
        source = getArguments().getInt(ARG_SOURCE, 0);

        // The two retweet views reuse the mytweets and timeline lists, so only retweets are kept
        // from them.
        if (source == SOURCE_RETWEETS_MY || source == SOURCE_RETWEETS_OTHERS) {
            filterAndZipTweetsRules.removeNotRetweets = true;
        }

        if (source == SOURCE_USER_TWEETS || source == SOURCE_USER_FAVORITES) {
            filterAndZipTweetsRules.zipExcludeScreenName = getArguments().getString(ARG_USER_SCREEN_NAME);
        }

        // Copying the stored ids makes them equal to the arguments, so onUpdateData sees no list
        // or user change until setListId or setUser supplies a different id.
        if (getArguments().containsKey(ARG_LIST_ID)) {
            listId = getArguments().getLong(ARG_LIST_ID, 0);
        }

        if (getArguments().containsKey(ARG_USER_ID)) {
            userId = getArguments().getLong(ARG_USER_ID, 0);
        }

        // The hosting activity must implement ExternalFilter.Viewer; any other activity makes this
        // cast throw ClassCastException.
        externalFilterViewer = (ExternalFilter.Viewer) getActivity();
        filterStrings.put(R.id.filter_all, R.string.filter_all);
        filterStrings.put(R.id.filter_media, R.string.filter_media);
        filterStrings.put(R.id.filter_links, R.string.filter_links);

        tweetsAdapter = new TweetsAdapter(getActivity(), TweetsAdapter.TABLET, source == SOURCE_RETWEETS_OF_ME);
        // Deletion is offered only in the timeline and own-tweets views.
        tweetsAdapter.setCanDeleteTweet(source == SOURCE_TIMELINE || source == SOURCE_MY_TWEETS);

        mediasAdapter = new TweetMediasAdapter(getActivity(), TweetMediasAdapter.TABLET);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View result = inflater.inflate(R.layout.tablet_tweets_fragment, container, false);

        PullToActionLayout pullToAction = (PullToActionLayout) result.findViewById(R.id.pull_to_action);
        pullToAction.setActionController(new PullToActionLayout.ActionController() {
            @Override
            public void onActionRelease() {
                // A pull both refreshes and moves the list back to its first row.
                refresh();
                if (listView != null) {
                    listView.setSelection(0);
                }
            }

            @Override
            public boolean isEnabled() {
                // Disabled while a refresh is in progress, so repeated pulls don't start
                // overlapping loads; also off when nothing is bound.
                return AppPreferences.isUsePullToRefresh() && dataList != null
                        && dataList.getRefreshState() != DataList.LOADING_IN_PROGRESS;
            }

            @Override
            public boolean isShowInfoMessage() {
                // The info message is shown only for timeline and mentions while streaming is
                // running.
                return (source == SOURCE_TIMELINE || source == SOURCE_MENTIONS) && LongPoll.isStarted();
            }
        });

        userProtectedView = result.findViewById(R.id.user_protected);
        ViewHelper.setVisibleOrGone(userProtectedView, getArguments().getBoolean(ARG_IS_PROTECTED, false));

        listView = (ListView) result.findViewById(R.id.list);

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Counts a partly scrolled-off first row as read: with first visible position 5
                // and its top at -20, the unread count drops to 6.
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
        listView.setOnItemClickListener(new TabletTweetsListViewItemClickListener());
        listView.setAdapter(tweetsAdapter);

        ViewHelper.setVisibleOrGone(listView, currentFilter != R.id.filter_media);

        gridView = (GridView) result.findViewById(R.id.imageline);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Only media items open a viewer; the full merged tweet list is passed along,
                // built the same way as in changeListener.
                DataListItem item = mediasAdapter.getItem(position);
                if (item instanceof DataListItem.TweetMedia) {
                    ArrayList<DataListItem> data = dataList.fetch();
                    if (mergedDataLists != null && mergedDataLists.getCount() > 0) {
                        data.addAll(mergedDataLists.fetch());
                        DataListItem.sortAndRemoveDublicatesInTweetsList(data);
                    }

                    ((DataListItem.TweetMedia) item).media.openMedia(getActivity(), data);
                }
            }
        });
        gridView.setAdapter(mediasAdapter);

        ViewHelper.setVisibleOrGone(gridView, currentFilter == R.id.filter_media);

        View filterContainer = result.findViewById(R.id.filter_menu_layout);
        View divider = result.findViewById(R.id.divider);

        // The filter bar and its divider are hidden for the three retweet views, which have no
        // view filters.
        if (filterContainer != null) {
            ViewHelper.setVisibleOrGone(filterContainer, isFilterViewSupport());
        }
        if (divider != null) {
            ViewHelper.setVisibleOrGone(divider, isFilterViewSupport());
        }

        if (isFilterViewSupport() && filterContainer != null) {
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onFilterChanged(view.getId());
                }
            };

            View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Long press opens the options popup only on the active filter; returning
                    // false for other buttons leaves the event unconsumed.
                    if (v.getId() == currentFilter) {
                        showAdditionalOptions(v);
                    }
                    return v.getId() == currentFilter;
                }
            };

            View view = result.findViewById(R.id.filter_all);
            view.setOnClickListener(listener);
            view.setOnLongClickListener(longClickListener);
            filterViews.put(R.id.filter_all, view);

            view = result.findViewById(R.id.filter_media);
            view.setOnClickListener(listener);
            view.setOnLongClickListener(longClickListener);
            filterViews.put(R.id.filter_media, view);

            view = result.findViewById(R.id.filter_links);
            view.setOnClickListener(listener);
            view.setOnLongClickListener(longClickListener);
            filterViews.put(R.id.filter_links, view);

            // Marks the filter kept in currentFilter, which is filter_all for a new fragment.
            filterViews.get(currentFilter).setActivated(true);
        }

        // The activity's filter label is updated only while this fragment is visible, so a hidden
        // fragment doesn't overwrite the shown one's label.
        if (isFilterViewSupport() && !isHidden()) {
            externalFilterViewer.showExternalFilterLabel(filterStrings.get(currentFilter));
        }

        return result;
    }

    /**
     * True for every source except the three retweet views; the filter bar, divider, external
     * label and button handling depend on it.
     */
    private boolean isFilterViewSupport() {
        return source != SOURCE_RETWEETS_OF_ME
                && source != SOURCE_RETWEETS_MY
                && source != SOURCE_RETWEETS_OTHERS;
    }

    @Override
    public void onPause() {
        super.onPause();
        // A hidden fragment already saved its position in onHiddenChanged, so only a visible one
        // saves here.
        if (isVisible()) {
            trySavePosition();
        }
        trySaveTweetmarker();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (dataList != null) {
            // Detaches from the session's lists, which can outlive this fragment, so they stop
            // calling changeListener after destroy.
            dataList.removeOnChangeListener(changeListener);
        }
        if (mergedDataLists != null) {
            mergedDataLists.removeOnChangeListener(changeListener);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            if (isFilterViewSupport()) {
                // Showing the fragment again puts its filter label back in the activity; hiding
                // saves the scroll position.
                externalFilterViewer.showExternalFilterLabel(filterStrings.get(currentFilter));
            }
        } else {
            trySavePosition();
        }
    }

    @Override
    public void onUpdateData(boolean sessionChanged) {
        // Detects a new list: with 0 stored in the arguments and setListId(42) pending, the ids
        // differ and the fragment rebinds.
        final boolean isListChanged = source == SOURCE_LIST_TWEETS && listId != getArguments().getLong(
                ARG_LIST_ID, 0);

        final boolean isUserChanged = (source == SOURCE_USER_TWEETS || source == SOURCE_USER_FAVORITES) && userId
                != getArguments()
                .getLong(ARG_USER_ID, 0);

        final boolean isDataChanged = isListChanged || isUserChanged;

        if (sessionChanged || isDataChanged) {
            // Listeners are removed and position and marker saved while the old lists and helpers
            // are still bound, before they are replaced below.
            if (dataList != null) {
                dataList.removeOnChangeListener(changeListener);
            }
            if (mergedDataLists != null) {
                mergedDataLists.removeOnChangeListener(changeListener);
            }

            trySavePosition();
            trySaveTweetmarker();

            // Clears the list at once so tweets from the old source aren't shown while the new one
            // loads.
            tweetsAdapter.setData(null);

            // A list or user source without an id cannot be loaded, so it falls through to the
            // branch that binds nothing.
            boolean dataSourceIncorrect = (source == SOURCE_LIST_TWEETS && listId == 0) || (
                    (source == SOURCE_USER_TWEETS || source == SOURCE_USER_FAVORITES) && userId == 0);
            if (Sessions.hasCurrent() && !dataSourceIncorrect) {
                if (source == SOURCE_LIST_TWEETS) {
                    // Storing the adopted ids makes the next onUpdateData see no change and lets
                    // them be read back in onCreate.
                    getArguments().putLong(ARG_LIST_ID, listId);
                }

                if (source == SOURCE_USER_TWEETS || source == SOURCE_USER_FAVORITES) {
                    getArguments().putLong(ARG_USER_ID, userId);
                }

                dataList = null;
                // Default helper keyed only by account; the timeline and list cases replace it
                // with helpers keyed by their own identifier.
                positionsHelper = source != SOURCE_TIMELINE && source != SOURCE_LIST_TWEETS
                        ? new SaveAndRestorePositionHelper(Sessions.getCurrent().accountUserId) : null;
                tweetMarkerHelper = null;
                isFirstTweetmarkerRestore = true;

                switch (source) {
                    case SOURCE_TIMELINE:
                        dataList = Sessions.getCurrent().timeline;
                        positionsHelper = new SaveAndRestorePositionHelper(Sessions.getCurrent().accountUserId,
                                PositionsData.TIMELINE_IDENTIFIER);
                        tweetMarkerHelper = new TweetMarkerHelper(Sessions.getCurrent(), "timeline",
                                tweetMarkerRestoreCallback);
                        break;
                    case SOURCE_MENTIONS:
                        dataList = Sessions.getCurrent().mentions;
                        tweetMarkerHelper = new TweetMarkerHelper(Sessions.getCurrent(), "mentions",
                                tweetMarkerRestoreCallback);
                        break;
                    case SOURCE_FAVORITES:
                        dataList = Sessions.getCurrent().favorites;
                        break;
                    case SOURCE_MY_TWEETS:
                        dataList = Sessions.getCurrent().mytweets;
                        break;
                    case SOURCE_RETWEETS_MY:
                        dataList = Sessions.getCurrent().mytweets;
                        break;
                    case SOURCE_RETWEETS_OTHERS:
                        dataList = Sessions.getCurrent().timeline;
                        break;
                    case SOURCE_RETWEETS_OF_ME:
                        dataList = Sessions.getCurrent().getRetweetsOfMeDataList();
                        break;
                    case SOURCE_USER_TWEETS:
                        // The current account's own tweets and favorites come from the session's
                        // shared lists; other users get per-user lists unless they are protected,
                        // in which case no list is bound.
                        if (Sessions.isCurrent(userId)) {
                            dataList = Sessions.getCurrent().mytweets;
                        } else {
                            if (!getArguments().getBoolean(ARG_IS_PROTECTED, false)) {
                                dataList = Sessions.getCurrent().getUserTimelineDataList(userId);
                            }
                        }
                        break;
                    case SOURCE_USER_FAVORITES:
                        if (Sessions.isCurrent(userId)) {
                            dataList = Sessions.getCurrent().favorites;
                        } else {
                            if (!getArguments().getBoolean(ARG_IS_PROTECTED, false)) {
                                dataList = Sessions.getCurrent().getUserFavoritesDataList(userId);
                            }
                        }
                        break;
                    case SOURCE_LIST_TWEETS:
                        dataList = Sessions.getCurrent().getListTimelineDataList(listId);
                        positionsHelper = new SaveAndRestorePositionHelper(Sessions.getCurrent().accountUserId,
                                String.valueOf(listId));
                        tweetMarkerHelper = new TweetMarkerHelper(Sessions.getCurrent(), "lists." + listId,
                                tweetMarkerRestoreCallback);
                        break;
                }

                // Only the timeline shows merged lists; every other source clears the wrapper.
                mergedDataLists = source == SOURCE_TIMELINE ? Sessions.getCurrent().mergedListsWrapper : null;

                // timeline and mentions are not refreshed here
                if (source != SOURCE_TIMELINE && source != SOURCE_MENTIONS) {
                    refresh();
                }
            } else {
                dataList = null;
                mergedDataLists = null;
                positionsHelper = null;
                tweetMarkerHelper = null;
            }

            if (dataList != null) {
                dataList.addOnChangeListener(changeListener);
            }
            if (mergedDataLists != null) {
                mergedDataLists.addOnChangeListener(changeListener);
            }

            // Starts loading the marker for the new binding; the result arrives later through
            // tweetMarkerRestoreCallback.
            tryRestoreTweetmarker();
        }

        // Always redraws, even without a switch, so a resumed or re-shown fragment reflects the
        // current data and filter.
        changeListener.onChange(false);
    }

    /**
     * Moves both views to their first item and treats everything as read.
     */
    public void jumpToTop() {
        if (gridView != null) {
            gridView.setSelection(0);
        }
        if (listView != null) {
            listView.setSelection(0);
        }
        if (dataList != null) {
            dataList.decreaseUnreadedCountTo(0);
        }
    }

    @Override
    public boolean showAdditionalOptions(View view) {
        final PopupMenu pMenu = new PopupMenu(getActivity(), view);
        pMenu.inflate(R.menu.tweets_fragment_action_long);
        // Each hide/show pair shows only the action that flips the current setting; the jump items
        // appear only for timeline and mentions in the matching marker mode.
        pMenu.getMenu().findItem(R.id.menu_hide_retweets).setVisible(!filterAndZipTweetsRules.removeRetweets);
        pMenu.getMenu().findItem(R.id.menu_show_retweets).setVisible(filterAndZipTweetsRules.removeRetweets);
        pMenu.getMenu().findItem(R.id.menu_hide_replies).setVisible(!filterAndZipTweetsRules.removeReplies);
        pMenu.getMenu().findItem(R.id.menu_show_replies).setVisible(filterAndZipTweetsRules.removeReplies);
        pMenu.getMenu().findItem(R.id.menu_jump_to_saved_position)
                .setVisible((source == SOURCE_TIMELINE || source == SOURCE_MENTIONS) && AppPreferences.getMarkerMode()
                        == AppPreferences.MARKER_MODE_TWEETCASTER);
        pMenu.getMenu().findItem(R.id.menu_jump_to_tweetmarker)
                .setVisible((source == SOURCE_TIMELINE || source == SOURCE_MENTIONS) && AppPreferences.getMarkerMode()
                        == AppPreferences.MARKER_MODE_TWEETMARKER);

        pMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Both jump items reload the saved marker; every other item is a retweet or reply
                // toggle handled by onFilterChanged.
                switch (item.getItemId()) {
                    case R.id.menu_jump_to_tweetmarker:
                    case R.id.menu_jump_to_saved_position:
                        tryRestoreTweetmarker();
                        break;
                    default:
                        onFilterChanged(item.getItemId());
                        break;
                }
                return true;
            }
        });

        pMenu.show();
        return true;
    }

    public void refresh() {
        if (dataList != null) {
            // Favorites and retweets-of-me are reloaded through reload; all other lists use
            // refresh.
            if (source == SOURCE_FAVORITES || source == SOURCE_RETWEETS_OF_ME) {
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
    public void configureExternalFilterMenu(Menu menu) {
        // One item per view filter, with the filter view id as item id so
        // onExternalFilterMenuClicked can pass it straight to onFilterChanged.
        for (int i = 0; i < filterStrings.size(); i++) {
            menu.add(0, filterStrings.keyAt(i), 0, filterStrings.valueAt(i));
        }

        // A single item whose id and label flip with the current retweet setting.
        menu.add(0,
                !filterAndZipTweetsRules.removeRetweets ? R.id.menu_hide_retweets: R.id.menu_show_retweets,
                0,
                !filterAndZipTweetsRules.removeRetweets ? R.string.label_hide_rts : R.string.label_show_rts);

        // The replies toggle is offered only for a user's tweets.
        if (source == TweetsFragment.SOURCE_USER_TWEETS) {
            menu.add(0,
                    !filterAndZipTweetsRules.removeReplies ? R.id.menu_hide_replies: R.id.menu_show_replies,
                    0,
                    !filterAndZipTweetsRules.removeReplies ? R.string.label_hide_replies : R.string.label_show_replies);
        }
    }

    @Override
    public void onExternalFilterMenuClicked(MenuItem menuItem) {
        onFilterChanged(menuItem.getItemId());
    }

    @Override
    public void onResult(String tag, boolean result, Object... params) {
        TweetActionsHelper.onResult(getActivity(), tag, result, params);
        // A successful tweet change redraws the list so the changed tweet is shown in its new
        // state.
        if (result && tag.equals("tweet_changed")) {
            changeListener.onChange(false);
        }
    }

    /**
     * Tapping the active filter again scrolls to the top; hide/show ids only toggle rules; any
     * other id switches the view filter.
     */
    private void onFilterChanged(final int filterId) {
        if (currentFilter == filterId) {
            jumpToTop();
        } else {
            if (filterId == R.id.menu_hide_retweets) {
                filterAndZipTweetsRules.removeRetweets = true;
            } else if (filterId == R.id.menu_show_retweets) {
                filterAndZipTweetsRules.removeRetweets = false;
            } else if (filterId == R.id.menu_hide_replies) {
                filterAndZipTweetsRules.removeReplies = true;
            } else if (filterId == R.id.menu_show_replies) {
                filterAndZipTweetsRules.removeReplies = false;
            } else {
                if (filterViews.size() > 0 && currentFilter != -1) {
                    filterViews.get(currentFilter).setActivated(false);
                }

                currentFilter = filterId;

                if (filterViews.size() > 0) {
                    filterViews.get(currentFilter).setActivated(true);
                }

                if (!isHidden()) {
                    externalFilterViewer.showExternalFilterLabel(filterStrings.get(currentFilter));
                }

                // Links and media filters are exclusive: switching to one clears the other, and
                // filter_all clears both.
                filterAndZipTweetsRules.removeNotLinks = currentFilter == R.id.filter_links;
                filterAndZipTweetsRules.removeNotMedia = currentFilter == R.id.filter_media;
            }

            // Every accepted change redraws through changeListener, which also swaps between list
            // and grid.
            changeListener.onChange(false);
        }
    }

    private void trySavePosition() {
        // Positions are saved only while a list is bound, so an empty view never overwrites a
        // stored position.
        if (positionsHelper != null && dataList != null) {
            positionsHelper.savePosition(listView);
        }
    }

    private void tryRestorePosition() {
        if (positionsHelper != null) {
            // Passes true when the open-gaps preference is "bottom", which is also the value used
            // when it is unset.
            positionsHelper.restorePosition(listView,
                    AppPreferences.getString(R.string.key_open_gaps, "bottom").equals("bottom"));
        }
    }

    private void trySaveTweetmarker() {
        // Saves from the visible list and the adapter's items; skipped before the view exists.
        if (tweetMarkerHelper != null && listView != null) {
            tweetMarkerHelper.save(listView, tweetsAdapter);
        }
    }

    private void tryRestoreTweetmarker() {
        // Marker mode none disables restoring; the result comes back asynchronously through the
        // callback.
        if (tweetMarkerHelper != null && AppPreferences.getMarkerMode() != AppPreferences.MARKER_MODE_NONE) {
            tweetMarkerHelper.restore();
        }
    }

    private void scrollToTweet(final long tweetId) {
        if (positionsHelper != null) {
            // Without a positions helper, when nothing is bound, the request is dropped.
            positionsHelper.forceToTweet(listView, tweetId);
        }
    }

    /**
     * Sets the flag so the first marker restore after a switch does not scroll away from the tweet
     * requested here.
     */
    public void setInitialTweetId(final long tweetId) {
        ignoreFirstTweetmarkerRestore = true;
        scrollToTweet(tweetId);
    }

    /**
     * Stores the pending id; onUpdateData rebinds only when it differs from the id in the
     * arguments and is not 0.
     */
    public void setListId(long listId) {
        this.listId = listId;
        notifySessionOrDataChanged();
    }

    /**
     * The screen name and protected flag are written at once, since changeListener reads the
     * protected flag and the rules use the name, while userId waits to be adopted in onUpdateData.
     */
    public void setUser(long userId, String screenName, boolean isProtected) {
        this.userId = userId;
        if (source == SOURCE_USER_TWEETS || source == SOURCE_USER_FAVORITES) {
            filterAndZipTweetsRules.zipExcludeScreenName = screenName;
        }

        getArguments().putString(ARG_USER_SCREEN_NAME, screenName);
        getArguments().putBoolean(ARG_IS_PROTECTED, isProtected);

        notifySessionOrDataChanged();
    }

}
