/*
 * Shows tweet search results for a tablet screen, either as a tweet list or as a media grid, and
 * lets the user switch between all, media-only and link-only filters and hide retweets. The
 * fragment type stored in its arguments picks the data source in onUpdateData: nearby or
 * saved-place search, mentions of the typed name, or a plain search. A single change listener is
 * registered on the current data list; it fetches the items, passes them through FilterHelper with
 * the shared filterAndZipTweetsRules, and hands them to whichever adapter matches the active
 * filter. Filter buttons, the host activity's external filter menu and the long-press popup all
 * end in onFilterChanged or setHideRetweets, which update the rules and re-render.
 */
package com.handmark.tweetcaster.tabletui;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.PopupMenu;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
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
import com.handmark.tweetcaster.sessions.SearchTweetsDataList;
import com.handmark.tweetcaster.sessions.Sessions;
import com.handmark.tweetcaster.utils.FilterHelper;
import com.handmark.tweetcaster.utils.ViewHelper;

import java.util.ArrayList;

public class SearchResultTweetsFragment extends SessionedFragment implements FragmentFeatures.JumpToTop, FragmentFeatures.ShowAdditionalOptions,
        OnResultListener, ExternalFilter.Controller {
    /**
     * Type tags stored under ARG_TYPE by create; onUpdateData switches on them to choose which
     * session data list to build.
     */
    public static final int TYPE_DEFAULT = 100;
    public static final int TYPE_ONLY_TYPED = 200;
    public static final int TYPE_NEARBY = 300;
    private static final String ARG_TYPE = "com.handmark.tweetcaster.source";
    private static final String ARG_QUERY = "com.handmark.tweetcaster.query";
    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult.
     */
    private static final int REQUEST_LOCATION_PERMISSION = 100;
    /**
     * Current query; onUpdateData compares it with the copy held in the arguments to decide
     * whether the data list must be rebuilt.
     */
    private String query;
    private ExternalFilter.Viewer externalFilterViewer;
    private TweetsAdapter adapter;
    private TweetMediasAdapter mediasAdapter;
    private ListView listView;
    private GridView gridView;
    private SearchTweetsDataList dataList;

    public static SearchResultTweetsFragment create(int type) {
        return create(type, "");
    }

    public static SearchResultTweetsFragment create(int type, String query) {
        SearchResultTweetsFragment fragment = new SearchResultTweetsFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_TYPE, type);
        args.putString(ARG_QUERY, query);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Re-renders from the current data list; called on data changes and directly after every
     * filter, retweet, query or session update.
     */
    private final OnChangeListener changeListener = new OnChangeListener() {
        @Override
        public void onChange(boolean isAfterStreaming) {
            // Nothing is drawn while paused or hidden, so updates arriving then are dropped until
            // the next explicit call.
            if (isResumed() && !isHidden()) {
                if (listView != null) {
                    ViewHelper.setVisibleOrGone(listView, currentFilter != R.id.filter_media);
                }

                if (gridView != null) {
                    ViewHelper.setVisibleOrGone(gridView, currentFilter == R.id.filter_media);
                }

                // With no data list, null is passed through the filter step, so the active adapter
                // receives null.
                ArrayList<DataListItem> rawData = null;
                if(dataList != null) {
                    rawData = dataList.fetch();
                }
                FilterHelper.filterAndZipTweets(rawData, filterAndZipTweetsRules);

                // Only the adapter of the view made visible above gets fresh data.
                if (currentFilter == R.id.filter_media) {
                    mediasAdapter.setData(rawData);
                } else {
                    adapter.setData(rawData);
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A query already set through setQuery before onCreate is kept; otherwise it comes from
        // the arguments, or is empty.
        if(TextUtils.isEmpty(query)) {
            query = getArguments().containsKey(ARG_QUERY) ? getArguments().getString(ARG_QUERY) : "";
        }
        // For the only-typed type the query is the screen name whose tweets are left out of
        // zipping.
        if(getArguments().getInt(ARG_TYPE) == TYPE_ONLY_TYPED) {
            filterAndZipTweetsRules.zipExcludeScreenName = query;
        }
        
        // The host activity must implement ExternalFilter.Viewer, or this cast throws
        // ClassCastException.
        externalFilterViewer = (ExternalFilter.Viewer) getActivity();
        // Maps each filter button id to its label; configureExternalFilterMenu reads these pairs
        // to build the activity's menu.
        filterStrings.put(R.id.filter_all, R.string.filter_all);
        filterStrings.put(R.id.filter_media, R.string.filter_media);
        filterStrings.put(R.id.filter_links, R.string.filter_links);
        adapter = new TweetsAdapter(getActivity(), TweetsAdapter.TABLET);
        adapter.setEmptyText(getString(R.string.no_results));
        mediasAdapter = new TweetMediasAdapter(getActivity(), TweetMediasAdapter.TABLET);
    }

    /**
     * Filled only when the layout has a filter bar; stays empty otherwise, which onFilterChanged
     * checks before touching it.
     */
    private final SparseArray<View> filterViews = new SparseArray<>(3);
    private final SparseArray<Integer> filterStrings = new SparseArray<>(3);
    /**
     * Outlives view recreation, so onCreateView re-applies the remembered filter to the new views.
     */
    private int currentFilter = R.id.filter_all;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View result = inflater.inflate(R.layout.tablet_tweets_fragment, container, false);
        PullToActionLayout pullToAction = (PullToActionLayout) result.findViewById(R.id.pull_to_action);
        pullToAction.setActionController(new PullToActionLayout.ActionController() {
            @Override
            public void onActionRelease() {
                // Releasing the pull refreshes the current list; the change listener then shows
                // the new items.
                if (dataList != null) {
                    dataList.refresh();
                }
            }

            @Override
            public boolean isEnabled() {
                // Pull-to-refresh is offered only when the preference is on, a data list exists,
                // and its refresh state is HAS_DATA_TO_LOADING.
                return AppPreferences.isUsePullToRefresh() && dataList != null
                        && dataList.getRefreshState() == DataList.HAS_DATA_TO_LOADING;
            }

            @Override
            public boolean isShowInfoMessage() {
                return false;
            }
        });

        listView = (ListView) result.findViewById(R.id.list);
        listView.setOnItemClickListener(new TabletTweetsListViewItemClickListener());
        listView.setAdapter(adapter);
        ViewHelper.setVisibleOrGone(listView, currentFilter != R.id.filter_media);

        gridView = (GridView) result.findViewById(R.id.imageline);
        gridView.setOnItemClickListener(new GridView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The media viewer gets the full fetched list from the data list, not the filtered
                // grid data.
                DataListItem item = mediasAdapter.getItem(position);
                if (item instanceof DataListItem.TweetMedia) {
                    ((DataListItem.TweetMedia) item).media.openMedia(getActivity(), dataList.fetch());
                }
            }
        });

        gridView.setAdapter(mediasAdapter);
        ViewHelper.setVisibleOrGone(gridView, currentFilter == R.id.filter_media);

        // The filter bar is optional in this layout; without it filtering is driven only by the
        // external menu.
        if(result.findViewById(R.id.filter_menu_layout) != null) {
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onFilterChanged(v.getId());
                }
            };

            // A long press opens the retweet option only on the already-active filter; on other
            // buttons it returns false and is not consumed.
            View.OnLongClickListener longListener = new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (v.getId() == currentFilter) {
                        showAdditionalOptions(v);
                        return true;
                    }

                    return false;
                }
            };

            View filterButton = result.findViewById(R.id.filter_all);
            filterButton.setOnClickListener(listener);
            filterButton.setOnLongClickListener(longListener);
            filterViews.put(R.id.filter_all, filterButton);
            filterButton = result.findViewById(R.id.filter_media);
            filterButton.setOnLongClickListener(longListener);
            filterButton.setOnClickListener(listener);
            filterViews.put(R.id.filter_media, filterButton);
            filterButton = result.findViewById(R.id.filter_links);
            filterButton.setOnLongClickListener(longListener);
            filterButton.setOnClickListener(listener);
            filterViews.put(R.id.filter_links, filterButton);

            //default
            filterViews.get(currentFilter).setActivated(true);
        }
        // The activity's filter label is updated only while this fragment is shown.
        if (!isHidden()) {
            externalFilterViewer.showExternalFilterLabel(filterStrings.get(currentFilter));
        }

        return result;
    }

    @Override
    public void onDestroy() {
        // Unregisters so the shared data list stops calling back into this fragment.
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
        boolean queryChanged = !query.equals(getArguments().containsKey(ARG_QUERY) ? getArguments().getString(ARG_QUERY) : "");
        if (sessionChanged || queryChanged) {
            if (dataList != null) {
                dataList.removeOnChangeListener(changeListener);
            }

            // Nearby search runs even with an empty query; the other types need a non-empty query,
            // and with no session the list is cleared.
            if(Sessions.hasCurrent() && (getArguments().getInt(ARG_TYPE) == TYPE_NEARBY || !TextUtils.isEmpty(query))) {
                // Language falls back to "--" when no search language is saved.
                String language = AppPreferences.getString(R.string.key_search_language, "--");
                getArguments().putString(ARG_QUERY, query);
                switch (getArguments().getInt(ARG_TYPE)) {
                    case TYPE_NEARBY:
                        // A saved place uses its stored coordinates, each defaulting to 0;
                        // otherwise the device-nearby list is used and coarse location permission
                        // is requested if missing.
                        if(AppPreferences.contains(R.string.key_search_place_id)) {
                            double lon = AppPreferences.getDouble(R.string.key_search_place_lon, 0);
                            double lat = AppPreferences.getDouble(R.string.key_search_place_lat, 0);
                            dataList = Sessions.getCurrent().getLocationedSearchTweetsDataList(query, language, lon, lat);
                        } else {
                            dataList = Sessions.getCurrent().getNearbySearchTweetsDataList(query, language);
                            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION)
                                    != PackageManager.PERMISSION_GRANTED) {
                                requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_LOCATION_PERMISSION);
                            }
                        }
                        break;
                    case TYPE_ONLY_TYPED:
                        dataList = Sessions.getCurrent().getUserMentionsDataList(query);
                        break;
                    case TYPE_DEFAULT:
                        // Mixed results are requested only when the saved preference is exactly
                        // "mixed"; a missing preference gives false.
                        String type = AppPreferences.getString(R.string.key_search_results, null);
                        dataList = Sessions.getCurrent().getSearchTweetsDataList(query, language, type != null && type.equals("mixed"));
                        break;
                }
            } else {
                dataList = null;
            }

            if (dataList != null) {
                dataList.addOnChangeListener(changeListener);
            }
        }
        // Renders on every call, even when neither the session nor the query changed.
        changeListener.onChange(false);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_LOCATION_PERMISSION:
                // Each granted coarse-location entry calls onUpdateData(true), which forces the
                // data list to be rebuilt as if the session had changed.
                for (int i = 0; i < permissions.length; i++) {
                    if(permissions[i].equals(Manifest.permission.ACCESS_COARSE_LOCATION)&&grantResults[i]==PackageManager.PERMISSION_GRANTED)
                       onUpdateData(true);
                }
        }
    }

    @Override
    public void jumpToTop() {
        if (listView != null) {
            listView.setSelection(0);
        }
        if (gridView != null) {
            gridView.setSelection(0);
        }
    }

    @Override
    public boolean showAdditionalOptions(View anchor) {
        PopupMenu pMenu = new PopupMenu(getActivity(), anchor);
        // The single item's label shows the opposite of the current state: while retweets are
        // hidden it offers to show them.
        pMenu.getMenu().add(filterAndZipTweetsRules.removeRetweets ? R.string.label_show_rts : R.string.label_hide_rts);
        pMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                setHideRetweets(!filterAndZipTweetsRules.removeRetweets);

                return true;
            }
        });

        pMenu.show();
        return true;
    }

    @Override
    public void configureExternalFilterMenu(Menu menu) {
        // Item ids are the filter button ids, so onExternalFilterMenuClicked can route them
        // straight to onFilterChanged.
        for (int i = 0; i < filterStrings.size(); i++) {
            menu.add(0, filterStrings.keyAt(i), 0, filterStrings.valueAt(i));
        }

        // Retweet toggle item; its id is handled by the first branch of onFilterChanged.
        menu.add(0, R.id.action_retweets, 0, filterAndZipTweetsRules.removeRetweets ? R.string.label_show_rts : R.string.label_hide_rts);
    }

    @Override
    public void onExternalFilterMenuClicked(MenuItem item) {
        onFilterChanged(item.getItemId());
    }

    @Override
    public void onResult(String action, boolean success, Object... data) {
        TweetActionsHelper.onResult(getActivity(), action, success, data);
        if (success) {
            // Only a successful "tweet_changed" result re-renders; other results are handled by
            // TweetActionsHelper alone.
            if (action.equals("tweet_changed")) {
                changeListener.onChange(false);
            }
        }
    }


    /**
     * Rules shared by every render: filter flags come from onFilterChanged, the retweet flag from
     * setHideRetweets, and the excluded screen name from onCreate and setQuery.
     */
    private final FilterHelper.FilterAndZipTweetsRules filterAndZipTweetsRules = new FilterHelper.FilterAndZipTweetsRules();
    private void onFilterChanged(int id) {
        // The retweet action toggles without changing the filter; choosing the active filter again
        // scrolls to the top instead of re-filtering.
        if (id == R.id.action_retweets) {
            setHideRetweets(!filterAndZipTweetsRules.removeRetweets);
        } else if (currentFilter == id) {
            jumpToTop();
        } else {
            // Deactivates the previous button; skipped when there is no filter bar.
            if (filterViews.size() > 0 && currentFilter != -1) {
                filterViews.get(currentFilter).setActivated(false);
            }

            currentFilter = id;

            if (filterViews.size() > 0) {
                filterViews.get(currentFilter).setActivated(true);
            }
            if (!isHidden()) {
                externalFilterViewer.showExternalFilterLabel(filterStrings.get(currentFilter));
            }
            // For example, choosing links sets removeNotLinks true and removeNotMedia false;
            // choosing all clears both.
            filterAndZipTweetsRules.removeNotLinks = currentFilter == R.id.filter_links;
            filterAndZipTweetsRules.removeNotMedia = currentFilter == R.id.filter_media;

            changeListener.onChange(false);
        }
    }

    public boolean getHideRetweets() {
        return filterAndZipTweetsRules.removeRetweets;
    }

    public void setHideRetweets(boolean hideRetweets) {
        // Changing the flag re-renders at once through the change listener.
        filterAndZipTweetsRules.removeRetweets = hideRetweets;
        changeListener.onChange(false);
    }

    public void setQuery(String query) {
        // The new query differs from the copy in the arguments, so the next onUpdateData rebuilds
        // the data list.
        this.query = query;
        if(getArguments().getInt(ARG_TYPE) == TYPE_ONLY_TYPED) {
            filterAndZipTweetsRules.zipExcludeScreenName = query;
        }
        notifySessionOrDataChanged();
    }
}
