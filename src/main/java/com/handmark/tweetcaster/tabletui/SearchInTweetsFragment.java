/*
 * Shows the tweets of one search-in list, picked by a source constant and a query stored in the
 * arguments, filtered by the active filter (all, media or links) and an optional retweet toggle.
 * The create methods store the arguments. onUpdateData picks the session and its data list and
 * registers changeListener. changeListener fetches the items, runs them through FilterHelper with
 * the shared filterAndZipTweetsRules and hands the result to the adapter. Filter buttons in the
 * layout and the activity's external filter menu both go through onFilterChanged, which updates
 * those rules and refreshes. The hosting activity must implement ExternalFilter.Viewer.
 */
package com.handmark.tweetcaster.tabletui;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.handmark.tweetcaster.FragmentFeatures;
import com.handmark.tweetcaster.OnResultListener;
import com.handmark.tweetcaster.R;
import com.handmark.tweetcaster.SessionedFragment;
import com.handmark.tweetcaster.TweetActionsHelper;
import com.handmark.tweetcaster.TweetsAdapter;
import com.handmark.tweetcaster.datalists.DataList;
import com.handmark.tweetcaster.datalists.DataListItem;
import com.handmark.tweetcaster.datalists.OnChangeListener;
import com.handmark.tweetcaster.listeners.TabletTweetsListViewItemClickListener;
import com.handmark.tweetcaster.sessions.Session;
import com.handmark.tweetcaster.sessions.Sessions;
import com.handmark.tweetcaster.utils.FilterHelper;

import java.util.ArrayList;

public class SearchInTweetsFragment extends SessionedFragment implements
        FragmentFeatures.JumpToTop, OnResultListener, ExternalFilter.Controller {

    /**
     * Source codes kept in the arguments under ARG_SOURCE; onUpdateData maps each one to a session
     * data list. The two user sources take the current session and a screen name, and the other
     * four look the session up by user id.
     */
    public static final int SOURCE_TIMELINE = 100;
    public static final int SOURCE_MENTIONS = 200;
    public static final int SOURCE_TWEETS = 300;
    public static final int SOURCE_FAVORITES = 400;
    public static final int SOURCE_USER_TWEETS = 500;
    public static final int SOURCE_USER_FAVORITES = 600;

    private static final String ARG_SOURCE = "com.handmark.tweetcaster.source";
    private static final String ARG_USER_ID = "com.handmark.tweetcaster.user_id";
    private static final String ARG_USER_SCREEN_NAME = "com.handmark.tweetcaster.user_screen_name";
    private static final String ARG_QUERY = "com.handmark.tweetcaster.query";

    /**
     * Builds the fragment for the timeline, mentions, tweets or favorites sources, whose session
     * is found through userId; onUpdateData reads no screen name for these.
     */
    public static SearchInTweetsFragment create(int source, long userId, String query) {
        SearchInTweetsFragment fragment = new SearchInTweetsFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SOURCE, source);
        args.putLong(ARG_USER_ID, userId);
        args.putString(ARG_QUERY, query);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Builds the fragment for the user tweets or user favorites sources, which search the given
     * screen name within the current session rather than a session picked by id.
     */
    public static SearchInTweetsFragment create(int source, String userScreenName, String query) {
        SearchInTweetsFragment fragment = new SearchInTweetsFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SOURCE, source);
        args.putString(ARG_USER_SCREEN_NAME, userScreenName);
        args.putString(ARG_QUERY, query);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Redraws the list only while the fragment is resumed and not hidden, so updates that arrive
     * in the background are skipped until the next explicit refresh. With no data list, null is
     * handed on to the filter and the adapter. Site previews are switched on only under the links
     * filter.
     */
    private final OnChangeListener changeListener = new OnChangeListener() {
        @Override
        public void onChange(boolean afterStreaming) {
            if (isResumed() && !isHidden()) {
                ArrayList<DataListItem> tweets = dataList != null ? dataList.fetch() : null;
                FilterHelper.filterAndZipTweets(tweets, filterAndZipTweetsRules);
                adapter.setDataAndShowSitesPreviews(tweets,
                        currentFilter == R.id.filter_links);
            }
        }
    };

    /**
     * Filled only when the layout has the filter buttons; otherwise it stays empty, which
     * onFilterChanged checks before touching views.
     */
    private final SparseArray<View> filterViews = new SparseArray<View>(3);
    /**
     * Maps each filter id to its label string; its keys also serve as the external menu item ids,
     * so a menu click and a button click yield the same id.
     */
    private final SparseArray<Integer> filterStrings = new SparseArray<Integer>(3);

    private DataList dataList;
    private TweetsAdapter adapter;
    private ListView listView;
    /**
     * Holds a view or menu item id, not an index; it outlives view recreation because it lives on
     * the fragment.
     */
    private int currentFilter = R.id.filter_all;
    private ExternalFilter.Viewer externalFilterViewer;

    /**
     * A single mutable rules object shared by the filter setters and changeListener; setters
     * change its flags in place and then trigger a refresh.
     */
    private final FilterHelper.FilterAndZipTweetsRules filterAndZipTweetsRules =
            new FilterHelper.FilterAndZipTweetsRules();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Casts without a check, so an activity that does not implement ExternalFilter.Viewer
        // fails here with a ClassCastException.
        externalFilterViewer = (ExternalFilter.Viewer)getActivity();

        // SparseArray keeps its keys in ascending order, so the menu built from it follows the id
        // values rather than the order of these puts.
        filterStrings.put(R.id.filter_all, R.string.filter_all);
        filterStrings.put(R.id.filter_media, R.string.filter_media);
        filterStrings.put(R.id.filter_links, R.string.filter_links);

        adapter = new TweetsAdapter(getActivity(), TweetsAdapter.TABLET);
        adapter.setEmptyText(getString(R.string.no_results));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View result = inflater.inflate(R.layout.tablet_search_in_tweets_fragment, container, false);

        listView = (ListView) result.findViewById(R.id.list);

        listView.setOnItemClickListener(new TabletTweetsListViewItemClickListener());
        listView.setAdapter(adapter);

        // The filter buttons are optional in the layout; without them, filtering is reachable only
        // through the external menu.
        if (result.findViewById(R.id.filter_menu_layout) != null) {
            View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onFilterChanged(v.getId());
                }
            };

            View v;
            v = result.findViewById(R.id.filter_all);
            v.setOnClickListener(clickListener);
            filterViews.put(R.id.filter_all, v);

            v = result.findViewById(R.id.filter_media);
            v.setOnClickListener(clickListener);
            filterViews.put(R.id.filter_media, v);

            v = result.findViewById(R.id.filter_links);
            v.setOnClickListener(clickListener);
            filterViews.put(R.id.filter_links, v);

            // Restores the highlight of the filter chosen before the view was recreated.
            filterViews.get(currentFilter).setActivated(true);
        }

        // Only a visible fragment sets the shared label; onHiddenChanged sets it once the fragment
        // is shown again.
        if (!isHidden()) {
            externalFilterViewer.showExternalFilterLabel(filterStrings.get(currentFilter));
        }

        return result;
    }

    @Override
    public void onDestroy() {
        // Unregisters so the data list no longer calls into this fragment after it is destroyed.
        if (dataList != null) {
            dataList.removeOnChangeListener(changeListener);
        }
        super.onDestroy();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            externalFilterViewer.showExternalFilterLabel(filterStrings.get(currentFilter));
        }
    }

    @Override
    public void onUpdateData(boolean sessionChanged) {
        // The data list is rebuilt only on a session change; in every case the method ends with a
        // refresh.
        if (sessionChanged) {
            if (dataList != null) {
                dataList.removeOnChangeListener(changeListener);
            }

            // A missing source defaults to 0, which matches no case below.
            int source = getArguments().getInt(ARG_SOURCE, 0);
            final Session session;
            if((source == SOURCE_USER_TWEETS) || (source == SOURCE_USER_FAVORITES)) {
                session = Sessions.hasCurrent()
                        ? Sessions.getCurrent()
                        : null;
            } else {
                session = Sessions.getSession(getArguments().getLong(ARG_USER_ID, 0));
            }

            // Without a session the list is cleared, and the refresh below passes null on.
            if (session == null) {
                dataList = null;
            } else {
                switch (source) {
                    case SOURCE_TIMELINE: {
                        dataList = session.getSearchInTimelineDataList(
                                getArguments().getString(ARG_QUERY));
                        break;
                    }
                    case SOURCE_MENTIONS: {
                        dataList = session.getSearchInMentionsDataList(
                                getArguments().getString(ARG_QUERY));
                        break;
                    }
                    case SOURCE_TWEETS: {
                        dataList = session.getSearchInMyTweetsDataList(
                                getArguments().getString(ARG_QUERY));
                        break;
                    }
                    case SOURCE_FAVORITES: {
                        dataList = session.getSearchInMyFavoritesDataList(
                                getArguments().getString(ARG_QUERY));
                        break;
                    }
                    case SOURCE_USER_TWEETS: {
                        dataList = session.getSearchInUserTweetsDataList(
                                getArguments().getString(ARG_QUERY),
                                getArguments().getString(ARG_USER_SCREEN_NAME));
                        break;
                    }
                    case SOURCE_USER_FAVORITES: {
                        dataList = session.getSearchInUserFavoritesDataList(
                                getArguments().getString(ARG_QUERY),
                                getArguments().getString(ARG_USER_SCREEN_NAME));
                        break;
                    }
                }
            }

            if (dataList != null) {
                // Registered only after the old list's listener was removed above, so a session
                // change leaves a single subscription.
                dataList.addOnChangeListener(changeListener);
            }
        }
        changeListener.onChange(false);
    }

    @Override
    public void jumpToTop() {
        if (listView != null)
            listView.setSelection(0);
    }

    @Override
    public void configureExternalFilterMenu(final Menu menu) {
        for(int i = 0; i < filterStrings.size(); i++) {
            menu.add(Menu.NONE, filterStrings.keyAt(i), Menu.NONE, filterStrings.valueAt(i));
        }
        // The label names the action a click will perform: while retweets are shown it offers to
        // hide them, and the reverse.
        menu.add(Menu.NONE, R.id.action_retweets, Menu.NONE, !filterAndZipTweetsRules.removeRetweets
                ? R.string.label_hide_rts
                : R.string.label_show_rts);
    }

    @Override
    public void onExternalFilterMenuClicked(final MenuItem item) {
        onFilterChanged(item.getItemId());
    }

    @Override
    public void onResult(String action, boolean result, Object... data) {
        TweetActionsHelper.onResult(getActivity(), action, result, data);
        // Redraws only after a successful tweet_changed, so the list reflects the edited tweet
        // once the helper has handled the result.
        if (result && action.equals("tweet_changed")) {
            changeListener.onChange(false);
        }
    }

    /**
     * Picking links while all is active clears the all highlight, highlights links, sets
     * removeNotLinks true and removeNotMedia false, and refreshes with previews on. Picking the
     * active filter again only scrolls to the top. The retweets item toggles removeRetweets
     * without changing the filter.
     */
    private void onFilterChanged(final int newFilter) {
        if(newFilter == R.id.action_retweets) {
            setHideRetweets(!filterAndZipTweetsRules.removeRetweets);
        } else if(currentFilter == newFilter) {
            jumpToTop();
        } else {
            if (filterViews.size() > 0 && currentFilter != -1) {
                filterViews.get(currentFilter).setActivated(false);
            }
            currentFilter = newFilter;
            if (filterViews.size() > 0) {
                filterViews.get(currentFilter).setActivated(true);
            }
            if (!isHidden()) {
                externalFilterViewer.showExternalFilterLabel(filterStrings.get(currentFilter));
            }
            // Exactly one of these flags can be true; under filter_all both are false, so no
            // tweets are dropped for lacking links or media.
            filterAndZipTweetsRules.removeNotLinks = currentFilter == R.id.filter_links;
            filterAndZipTweetsRules.removeNotMedia = currentFilter == R.id.filter_media;
            changeListener.onChange(false);
        }
    }

    public boolean getHideRetweets() {
        return filterAndZipTweetsRules.removeRetweets;
    }

    /**
     * Refreshes at once; changeListener still skips the redraw when the fragment is paused or
     * hidden.
     */
    public void setHideRetweets(final boolean hideRetweets) {
        filterAndZipTweetsRules.removeRetweets = hideRetweets;
        changeListener.onChange(false);
    }
}
