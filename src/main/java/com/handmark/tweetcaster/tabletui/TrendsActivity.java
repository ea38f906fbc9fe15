/*
 * Shows the trends for a stored location next to the tweets for one chosen trend, on a tablet
 * layout. The trend list view is inflated once and moved between an inline container in landscape
 * and a side drawer in portrait, both at creation and on orientation changes. Picking a trend,
 * from the list or from the launching intent, sets the title and hands the query to the tweets
 * fragment on the right. The trends data list comes from the current session and is re-bound on
 * resume when the session changes. A location picked in a dialog comes back through onResult, is
 * saved in AppPreferences and triggers a reload.
 */
package com.handmark.tweetcaster.tabletui;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.PopupMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.tweetcaster.ActivitiesHelper;
import com.handmark.tweetcaster.OnResultListener;
import com.handmark.tweetcaster.R;
import com.handmark.tweetcaster.SessionedActivity;
import com.handmark.tweetcaster.TrendsAdapter;
import com.handmark.tweetcaster.datalists.DataList;
import com.handmark.tweetcaster.datalists.DataListItem;
import com.handmark.tweetcaster.datalists.OnChangeListener;
import com.handmark.tweetcaster.listeners.BaseDataListItemsClickListener;
import com.handmark.tweetcaster.preference.AppPreferences;
import com.handmark.tweetcaster.sessions.Sessions;
import com.handmark.tweetcaster.utils.ViewHelper;

public class TrendsActivity extends SessionedActivity implements OnResultListener, ExternalFilter.Viewer {

    private static final String EXTRA_TREND = "com.handmark.tweetcaster.trend";
    private static final String EXTRA_PLACE_ID = "com.handmark.tweetcaster.place_id";
    private static final String EXTRA_PLACE_NAME = "com.handmark.tweetcaster.place_name";

    private static final String SELECT_LOCATION = "trends_location_selected";

    /**
     * Builds an intent with a trend already chosen; onCreate both highlights it in the adapter and
     * loads its tweets.
     */
    public static Intent getOpenIntent(Context context, String trend) {
        Intent intent = new Intent(context, TrendsActivity.class);
        intent.putExtra(EXTRA_TREND, trend);
        return intent;
    }

    /**
     * Builds an intent that changes the trends location; onCreate writes it to AppPreferences
     * before any data is loaded, so the first updateData already uses the new place.
     */
    public static Intent getOpenIntent(Context context, long placeId, String placeName) {
        Intent intent = new Intent(context, TrendsActivity.class);
        intent.putExtra(EXTRA_PLACE_ID, placeId)
                .putExtra(EXTRA_PLACE_NAME, placeName);
        return intent;
    }

    private TextView externalFilterTextView;
    private TextView title;

    private DrawerLayout drawerLayout;
    private View drawerOpenButton;

    private ViewGroup inlineTrendsContainer;
    private ViewGroup drawerView;
    private View trendsView;
    private TrendsAdapter trendsAdapter;
    private TextView trendsTitle;

    private DataList trendsDataList;
    private SearchResultTweetsFragment trendFragment;

    /**
     * Stays null until a trend is shown; while null the menu hides the trend bookmark items.
     */
    private String currentTrend = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // -1 marks "no place passed"; any other id, including 0, overwrites the stored location.
        long placeId = getIntent().getLongExtra(EXTRA_PLACE_ID, -1);
        if (placeId != -1) {
            AppPreferences.setTrendsLocation(placeId, getIntent().getStringExtra(EXTRA_PLACE_NAME));
        }

        setContentView(R.layout.tablet_trends_activity);

        title = (TextView) findViewById(R.id.selected_trend_name);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerView = (ViewGroup) findViewById(R.id.drawer);
        drawerOpenButton = findViewById(R.id.drawer_open_button);
        inlineTrendsContainer = (ViewGroup) findViewById(R.id.trends_container_inline);

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.external_filter: {
                        // The fragment is read at click time, and the popup's callback reports to
                        // that same controller.
                        final ExternalFilter.Controller controller = trendFragment;
                        PopupMenu popupMenu = new PopupMenu(TrendsActivity.this, v);
                        controller.configureExternalFilterMenu(popupMenu.getMenu());
                        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {
                                controller.onExternalFilterMenuClicked(item);
                                return true;
                            }
                        });
                        popupMenu.show();
                        break;
                    }
                    case R.id.trends_location: {
                        SelectTrendsLocationDialogFragment.show(TrendsActivity.this, SELECT_LOCATION);
                        break;
                    }
                    case R.id.menu: {
                        // Bookmark states are read each time the menu opens, so item visibility
                        // matches the current session.
                        boolean trendBookmarked = Sessions.getCurrent().containsSearchInBookmarks(currentTrend);
                        boolean placeBookmarked = Sessions.getCurrent().containsPlaceInBookmarks(AppPreferences.getTrendsLocationId());

                        PopupMenu pMenu = new PopupMenu(TrendsActivity.this, v);
                        pMenu.inflate(R.menu.tablet_trends_activity);
                        // Trend items appear only when a trend is shown, and then exactly one of
                        // add or remove; exactly one location item is always visible.
                        pMenu.getMenu().findItem(R.id.menu_add_bookmark).setVisible(currentTrend != null && !trendBookmarked);
                        pMenu.getMenu().findItem(R.id.menu_remove_bookmark).setVisible(currentTrend != null && trendBookmarked);
                        pMenu.getMenu().findItem(R.id.menu_add_bookmark_location).setVisible(!placeBookmarked);
                        pMenu.getMenu().findItem(R.id.menu_remove_bookmark_location).setVisible(placeBookmarked);

                        pMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {
                                switch (item.getItemId()) {
                                    case R.id.menu_add_bookmark:
                                        Sessions.getCurrent().addSearchToBookmarks(currentTrend);
                                        break;
                                    case R.id.menu_remove_bookmark:
                                        Sessions.getCurrent().removeSearchFromBookmarks(currentTrend);
                                        break;
                                    case R.id.menu_add_bookmark_location:
                                        Sessions.getCurrent().addPlaceToBookmarks(AppPreferences.getTrendsLocationId(), AppPreferences.getTrendsLocationName());
                                        break;
                                    case R.id.menu_remove_bookmark_location:
                                        Sessions.getCurrent().removePlaceFromBookmarks(AppPreferences.getTrendsLocationId());
                                        break;
                                }
                                return true;
                            }
                        });
                        pMenu.show();
                    }
                    break;
                    case R.id.header_compose: {
                        startActivity(ActivitiesHelper.getOpenComposeIntent(TrendsActivity.this, currentTrend));
                        break;
                    }
                    case R.id.drawer_open_button:
                        drawerLayout.openDrawer(drawerView);
                        break;
                }
            }
        };

        // Some layouts have no external filter view, so it is null-checked here and in
        // showExternalFilterLabel.
        externalFilterTextView = (TextView) findViewById(R.id.external_filter);
        if (externalFilterTextView != null)
            externalFilterTextView.setOnClickListener(clickListener);

        findViewById(R.id.menu).setOnClickListener(clickListener);

        findViewById(R.id.header_compose).setOnClickListener(clickListener);
        drawerOpenButton.setOnClickListener(clickListener);

        // A fragment restored by the fragment manager after recreation is reused; only when none
        // exists is a new one added, and the transaction is committed either way.
        FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
        trendFragment = (SearchResultTweetsFragment) getSupportFragmentManager().findFragmentById(R.id.right_fragment);
        if (trendFragment == null) {
            trendFragment = SearchResultTweetsFragment.create(SearchResultTweetsFragment.TYPE_DEFAULT);
            trans.add(R.id.right_fragment, trendFragment);
        }
        trans.commit();

        // The container supplies layout params, but the view is not attached here;
        // replaceTrendsView chooses its parent.
        trendsView = getLayoutInflater().inflate(R.layout.tablet_trends_list_fragment, inlineTrendsContainer, false);
        trendsTitle = (TextView) trendsView.findViewById(R.id.trends_title);
        trendsView.findViewById(R.id.trends_location).setOnClickListener(clickListener);

        trendsAdapter = new TrendsAdapter(this, TrendsAdapter.TABLET);
        // Null when the intent carries no trend, which leaves the list with no highlighted row.
        trendsAdapter.setSelectedTrend(getIntent().getStringExtra(EXTRA_TREND));

        ListView trendsListView = (ListView) trendsView.findViewById(R.id.trends_list);
        trendsListView.setOnItemClickListener(new BaseDataListItemsClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Trend rows close the drawer, highlight the row and load its tweets; any other
                // row type is left to the base listener.
                DataListItem item = trendsAdapter.getItem(position);
                if (item instanceof DataListItem.Trend) {
                    drawerLayout.closeDrawer(drawerView);
                    String trend = ((DataListItem.Trend) item).trend.name;
                    trendsAdapter.setSelectedTrend(trend);
                    showTrendContent(trend);
                } else {
                    super.onItemClick(parent, view, position, id);
                }
            }
        });
        trendsListView.setAdapter(trendsAdapter);

        int orientation = getResources().getConfiguration().orientation;
        replaceTrendsView(orientation);

        // Checked with hasExtra so that without a trend currentTrend stays null and the right pane
        // gets no query.
        if (getIntent().hasExtra(EXTRA_TREND)) {
            showTrendContent(getIntent().getStringExtra(EXTRA_TREND));
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        replaceTrendsView(newConfig.orientation);
    }

    @Override
    protected void onResume(boolean sessionChanged) {
        super.onResume(sessionChanged);
        updateData(sessionChanged);
    }

    @Override
    public void onDestroy() {
        // Detaches the listener so the session's data list no longer calls into this finished
        // activity.
        super.onDestroy();
        if (trendsDataList != null) {
            trendsDataList.removeOnChangeListener(trendsChangeListener);
        }
    }

    @Override
    public void showExternalFilterLabel(int labelId) {
        if (externalFilterTextView != null) {
            externalFilterTextView.setText(labelId);
        }
    }

    @Override
    public void onResult(String tag, boolean result, Object... resultData) {
        if (result) {
            switch (tag) {
                case SELECT_LOCATION: {
                    // The dialog returns the place id as a Long at index 0 and its name as a
                    // String at index 1.
                    AppPreferences.setTrendsLocation((Long) resultData[0], (String) resultData[1]);
                    updateData(true);
                    break;
                }
            }
        }
        trendFragment.onResult(tag, result, resultData);
    }

    /**
     * Portrait shows the open button, unlocks the drawer and puts the list inside it; landscape
     * hides the button, locks the drawer closed and shows the list inline. The list is removed
     * from the other container before being added, since a view can have only one parent;
     * removeAllViews empties that whole container.
     */
    private void replaceTrendsView(int orientation) {
        boolean isPortrait = orientation == Configuration.ORIENTATION_PORTRAIT;

        ViewHelper.setVisibleOrGone(drawerOpenButton, isPortrait);
        drawerLayout.setDrawerLockMode(isPortrait ? DrawerLayout.LOCK_MODE_UNLOCKED : DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        (isPortrait ? inlineTrendsContainer : drawerView).removeAllViews();
        (!isPortrait ? inlineTrendsContainer : drawerView).addView(trendsView);
    }

    private void showTrendContent(String trend) {
        // Choosing the trend already shown does nothing, so the fragment is not queried again for
        // the same text.
        if (currentTrend == null || !currentTrend.equals(trend)) {
            currentTrend = trend;
            title.setText(trend);
            trendFragment.setQuery(trend);
        }
    }

    /**
     * With true, the header is rebuilt as the trends string, " - " and the location name, and the
     * listener moves from the old data list to the current session's list, or to none when there
     * is no session.
     */
    private void updateData(boolean sessionOrDataChanged) {
        if (sessionOrDataChanged) {
            trendsTitle.setText(getString(R.string.item_trends) + " - " + AppPreferences.getTrendsLocationName());

            if (trendsDataList != null)
                trendsDataList.removeOnChangeListener(trendsChangeListener);
            trendsDataList = Sessions.hasCurrent() ? Sessions.getCurrent().getTrendsDataList() : null;
            if (trendsDataList != null)
                trendsDataList.addOnChangeListener(trendsChangeListener);
        }

        // refresh when the last refresh is older than five minutes
        if (trendsDataList != null && trendsDataList.getTimeIntervalFromLatestRefresh() > 300000L) {
            trendsDataList.refresh();
        }

        // Pushes the cached contents at once, without waiting for the refresh to call back; with
        // no data list the adapter receives null.
        trendsChangeListener.onChange(false);
    }

    /**
     * One instance is used for both add and remove so it can be detached later. Changes that
     * arrive while not resumed are dropped; the onChange(false) call in the next updateData picks
     * them up.
     */
    private final OnChangeListener trendsChangeListener = new OnChangeListener() {
        @Override
        public void onChange(boolean isAfterStreaming) {
            if (isResumedd()) {
                trendsAdapter.setData(trendsDataList != null ? trendsDataList.fetch() : null);
            }
        }
    };
}
