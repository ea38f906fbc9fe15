/*
 * Shows the session's top tweets under one of three filters: all tweets in a list, media-only
 * tweets in a grid, or link tweets in a list with site previews. The filter can be chosen from
 * buttons in the layout, when it has them, or from a menu owned by the host activity, which must
 * implement ExternalFilter.Viewer and is told the current filter's label. onFilterChanged updates
 * currentFilter and the shared filter rules, then calls changeListener. That listener is also
 * called on data and session updates, and it fetches the list, filters it and fills whichever
 * adapter the filter needs.
 */
package com.handmark.tweetcaster.tabletui;

import android.os.Bundle;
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
import com.handmark.tweetcaster.R;
import com.handmark.tweetcaster.SessionedFragment;
import com.handmark.tweetcaster.TweetActionsHelper;
import com.handmark.tweetcaster.TweetMediasAdapter;
import com.handmark.tweetcaster.TweetsAdapter;
import com.handmark.tweetcaster.datalists.DataList;
import com.handmark.tweetcaster.datalists.DataListItem;
import com.handmark.tweetcaster.datalists.OnChangeListener;
import com.handmark.tweetcaster.listeners.TabletTweetsListViewItemClickListener;
import com.handmark.tweetcaster.sessions.Sessions;
import com.handmark.tweetcaster.utils.FilterHelper;
import com.handmark.tweetcaster.utils.ViewHelper;

import java.util.ArrayList;

/**
 * The host activity must implement ExternalFilter.Viewer, because onCreate casts it.
 */
public class TopTweetsFragment extends SessionedFragment implements FragmentFeatures.JumpToTop,
        OnResultListener, ExternalFilter.Controller {

    private TweetsAdapter tweetsAdapter;

    private DataList dataList;

    private TweetMediasAdapter mediasAdapter;

    private ListView listView;
    private GridView gridView;

    private ExternalFilter.Viewer externalFilterViewer;

    private final OnChangeListener changeListener = new OnChangeListener() {
        @Override
        public void onChange(boolean isAfterStreaming) {
            if (!isResumed() || isHidden())
                return;

            // Only one of the two views is visible: the grid for the media filter, the list for
            // the others.
            if (listView != null)
                ViewHelper.setVisibleOrGone(listView, currentFilter != R.id.filter_media);
            if (gridView != null)
                ViewHelper.setVisibleOrGone(gridView, currentFilter == R.id.filter_media);

            ArrayList<DataListItem> dataItems = dataList != null ? dataList.fetch() : null;

            // Applies the rules set in onFilterChanged to the fetched list before it is handed to
            // an adapter.
            FilterHelper.filterAndZipTweets(dataItems, filterAndZipTweetsRules);

            if (currentFilter == R.id.filter_media)
                mediasAdapter.setData(dataItems);
            else
                tweetsAdapter.setDataAndShowSitesPreviews(dataItems, currentFilter == R.id.filter_links);
        }
    };

    /**
     * Filter buttons by filter id; the map stays empty when the layout has no filter menu, and the
     * code checks for that before touching the views.
     */
    private final SparseArray<View> filterViews = new SparseArray<>(3);
    /**
     * Maps each filter id to its label string; it is also the source of the external menu items.
     */
    private final SparseArray<Integer> filterStrings = new SparseArray<>(3);
    /**
     * The selected filter id, kept on the fragment so it survives view recreation.
     */
    private int currentFilter = R.id.filter_all;

    private final FilterHelper.FilterAndZipTweetsRules filterAndZipTweetsRules =
            new FilterHelper.FilterAndZipTweetsRules();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        externalFilterViewer = (ExternalFilter.Viewer) getActivity();

        // Filled in onCreate so the labels exist before onCreateView and the menu need them.
        filterStrings.put(R.id.filter_all, R.string.filter_all);
        filterStrings.put(R.id.filter_media, R.string.filter_media);
        filterStrings.put(R.id.filter_links, R.string.filter_links);

        tweetsAdapter = new TweetsAdapter(getActivity(), TweetsAdapter.TABLET);
        mediasAdapter = new TweetMediasAdapter(getActivity(), TweetMediasAdapter.TABLET);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View thisView = inflater.inflate(R.layout.tablet_top_tweets_fragment, container, false);

        listView = (ListView) thisView.findViewById(R.id.list);
        listView.setOnItemClickListener(new TabletTweetsListViewItemClickListener());
        listView.setAdapter(tweetsAdapter);

        gridView = (GridView) thisView.findViewById(R.id.gallery);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DataListItem item = mediasAdapter.getItem(position);
                // Opens the media with the full unfiltered list fetched again, not just the media
                // items shown in the grid.
                if (item instanceof DataListItem.TweetMedia) {
                    ((DataListItem.TweetMedia) item).media.openMedia(getActivity(),
                            dataList.fetch());
                }
            }
        });
        gridView.setAdapter(mediasAdapter);

        if (thisView.findViewById(R.id.filter_menu_layout) != null) {
            View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onFilterChanged(view.getId());
                }
            };

            View view = thisView.findViewById(R.id.filter_all);
            view.setOnClickListener(clickListener);
            filterViews.put(R.id.filter_all, view);

            view = thisView.findViewById(R.id.filter_media);
            view.setOnClickListener(clickListener);
            filterViews.put(R.id.filter_media, view);

            view = thisView.findViewById(R.id.filter_links);
            view.setOnClickListener(clickListener);
            filterViews.put(R.id.filter_links, view);

            // Marks the retained filter's button as active, so a recreated view matches
            // currentFilter.
            filterViews.get(currentFilter).setActivated(true);
        }

        // The label is shown only while visible; onHiddenChanged shows it again when the fragment
        // is unhidden.
        if (!isHidden())
            externalFilterViewer.showExternalFilterLabel(filterStrings.get(currentFilter));

        return thisView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        if (!hidden)
            externalFilterViewer.showExternalFilterLabel(filterStrings.get(currentFilter));
    }

    @Override
    public void onUpdateData(boolean sessionChanged) {
        if (sessionChanged) {
            if (dataList != null)
                dataList.removeOnChangeListener(changeListener);

            dataList = Sessions.hasCurrent() ? Sessions.getCurrent().getTopTweetsDataList() :
                    null;

            if (dataList != null)
                dataList.addOnChangeListener(changeListener);
        }

        // refresh when older than ten minutes
        if (dataList != null && dataList.getTimeIntervalFromLatestRefresh() > 600000L)
            dataList.refresh();

        changeListener.onChange(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (dataList != null)
            dataList.removeOnChangeListener(changeListener);
    }

    @Override
    public void jumpToTop() {
        // Both views are scrolled because either one may be the visible one.
        if (gridView != null)
            gridView.setSelection(0);
        if (listView != null)
            listView.setSelection(0);
    }

    @Override
    public void configureExternalFilterMenu(Menu menu) {
        // SparseArray iterates in ascending key order, and each item id is the filter id, so a
        // menu click can go straight to onFilterChanged.
        for (int i = 0; i < filterStrings.size(); i++)
            menu.add(0, filterStrings.keyAt(i), 0, filterStrings.valueAt(i));
    }

    @Override
    public void onExternalFilterMenuClicked(MenuItem menuItem) {
        onFilterChanged(menuItem.getItemId());
    }

    @Override
    public void onResult(String tag, boolean result, Object... resultData) {
        // The helper handles the action first; a successful tweet_changed result then repaints the
        // current list.
        TweetActionsHelper.onResult(getActivity(), tag, result, resultData);

        if (result) {
            switch (tag) {
                case "tweet_changed":
                    changeListener.onChange(false);
                    break;
            }
        }
    }

    private void onFilterChanged(int filterId) {
        // Tapping the filter already selected scrolls to the top instead of filtering again.
        if (currentFilter == filterId)
            jumpToTop();
        else {
            if (filterViews.size() > 0 && currentFilter != -1)
                filterViews.get(currentFilter).setActivated(false);

            currentFilter = filterId;

            if (filterViews.size() > 0)
                filterViews.get(currentFilter).setActivated(true);

            if (!isHidden())
                externalFilterViewer.showExternalFilterLabel(filterStrings.get(currentFilter));

            // Example: switching from all to media sets removeNotMedia true and removeNotLinks
            // false, so the repaint below shows the grid of media tweets.
            filterAndZipTweetsRules.removeNotLinks = currentFilter == R.id.filter_links;
            filterAndZipTweetsRules.removeNotMedia = currentFilter == R.id.filter_media;

            changeListener.onChange(false);
        }
    }
}
