/*
 * Drives the tablet explore screen, with a left column of action views and a right container
 * holding six fragments: search, trends, who to follow, nearby, top tweets and bookmarks. onCreate
 * adds each fragment once, or finds it again by tag after recreation, and hides all of them. It
 * then builds the left column and selects the action named by the source extra. actionClick is the
 * single switching path: it shows one fragment, hides the previous one, and updates the header
 * text, header buttons, highlighted action and filter label. Dialog results come back through
 * onResult, which handles its own tags and then forwards every result to the shown fragment.
 */
package com.handmark.tweetcaster.tabletui;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.PopupMenu;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.tweetcaster.ActivitiesHelper;
import com.handmark.tweetcaster.FragmentFeatures;
import com.handmark.tweetcaster.OnResultListener;
import com.handmark.tweetcaster.R;
import com.handmark.tweetcaster.SessionedActivity;
import com.handmark.tweetcaster.SessionedDialogFragment;
import com.handmark.tweetcaster.UsersAdapter;
import com.handmark.tweetcaster.datalists.DataList;
import com.handmark.tweetcaster.datalists.DataListItem;
import com.handmark.tweetcaster.datalists.OnChangeListener;
import com.handmark.tweetcaster.listeners.BaseDataListItemsClickListener;
import com.handmark.tweetcaster.preference.AppPreferences;
import com.handmark.tweetcaster.sessions.Sessions;
import com.handmark.tweetcaster.twitapi.TwitUser;
import com.handmark.tweetcaster.utils.UserHelper;
import com.handmark.tweetcaster.utils.ViewHelper;

public class ExploreActivity extends SessionedActivity implements OnResultListener, ExternalFilter.Viewer {
    /**
     * Source codes for the EXTRA_SOURCE extra; onCreate maps each one to a left-column action id,
     * and any other value opens search.
     */
    public static final int SEARCH = 100;
    public static final int NEARBY = 200;
    public static final int TRENDS = 300;
    public static final int WHO_TO_FOLLOW = 400;

    private static final String EXTRA_SOURCE = "com.handmark.tweetcaster.source";
    private static final String EXTRA_USER_SCREENNAME = "com.handmark.tweetcaster.user_screenname";
    private static final String EXTRA_USER_IMAGE = "com.handmark.tweetcaster.user_image";
    /**
     * Result tags passed to dialogs and matched in onResult to route a successful result.
     */
    private static final String SELECT_LOCATION = "trends_location_selected";
    private static final String SELECT_USER = "select_user_selected";

    /**
     * Maps each left-column action id to its view; defineLeftView rebuilds it on every inflation
     * so it never points at views that were removed.
     */
    private SparseArray<View> actionsViews = new SparseArray<>();
    /**
     * -1 means nothing is selected yet, so the first actionClick always differs from it and
     * performs a full switch.
     */
    private int currentActionId = -1;
    private View menuButton;
    private View trendsLocationButton;
    private ViewGroup leftViewContainer;
    private TextView headerText;
    private SearchFragment searchFragment;
    private ExploreTrendsFragment trendsFragment;
    private ExploreSuggestionsFragment whoToFollowFragment;
    private SearchResultTweetsFragment nearbyFragment;
    private TopTweetsFragment topTweetsFragment;
    private BookmarksFragment bookmarksFragment;
    private TextView externalFilterTextView;
    /**
     * The fragment now shown in the right container; the popup menu compares it by reference with
     * the fragment fields to decide which items apply.
     */
    private Fragment currentFragment;

    /**
     * source should be one of the four constants; for example, passing 0 falls through to the
     * default case and opens search.
     */
    public static Intent getOpenIntent(Context context, int source){
        return new Intent(context, ExploreActivity.class)
                .putExtra(EXTRA_SOURCE, source);
    }

    /**
     * Opens search for a given user; SearchFragment.create reads these extras only when the search
     * fragment is created fresh, not when it is restored by tag.
     */
    public static Intent  getOpenUserSearchIntent(Context context, TwitUser user){
        return new Intent(context, ExploreActivity.class)
                .putExtra(EXTRA_SOURCE, SEARCH)
                .putExtra(EXTRA_USER_SCREENNAME, user.screen_name)
                .putExtra(EXTRA_USER_IMAGE, UserHelper.getDensitiesAvatarUrl(user));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tablet_explore_activity);

        // One listener serves the menu, trends-location, compose and filter buttons, dispatching
        // on the clicked view id.
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.menu:
                        PopupMenu pMenu = new PopupMenu(ExploreActivity.this, v);
                        pMenu.inflate(R.menu.tablet_explore_activity);
                        // Retweet items appear only while nearby is shown, and exactly one of
                        // hide/show is visible depending on the current flag; clear-recent appears
                        // only on search with recents present.
                        pMenu.getMenu().findItem(R.id.menu_hide_retweets)
                                .setVisible(currentFragment == nearbyFragment && !nearbyFragment.getHideRetweets());
                        pMenu.getMenu().findItem(R.id.menu_show_retweets)
                                .setVisible(currentFragment == nearbyFragment && nearbyFragment.getHideRetweets());
                        pMenu.getMenu().findItem(R.id.menu_clear_recent)
                                .setVisible(currentFragment == searchFragment && searchFragment.hasRecents());
                        pMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {
                                switch (item.getItemId()) {
                                    case R.id.menu_hide_retweets:
                                    case R.id.menu_show_retweets:
                                        // Both items simply flip the flag, so which one is offered
                                        // is decided entirely by the visibility rules above.
                                        if (currentFragment == nearbyFragment)
                                            nearbyFragment.setHideRetweets(!nearbyFragment.getHideRetweets());
                                        break;
                                    case R.id.menu_clear_recent:
                                        searchFragment.clearRecents();
                                        break;
                                }
                                return true;
                            }
                        });
                        pMenu.show();
                        break;
                    case R.id.trends_location:
                        SelectTrendsLocationDialogFragment.show(ExploreActivity.this, SELECT_LOCATION);
                        break;
                    case R.id.header_new_twit:
                        startActivity(ActivitiesHelper.getOpenComposeIntent(ExploreActivity.this));
                        break;
                    // The current fragment builds the filter menu and also receives its clicks;
                    // fragments that are not a Controller get no popup.
                    case R.id.external_filter:
                        if (currentFragment instanceof ExternalFilter.Controller) {
                            final ExternalFilter.Controller controller = (ExternalFilter.Controller) currentFragment;
                            PopupMenu popupMenu = new PopupMenu(ExploreActivity.this, v);
                            controller.configureExternalFilterMenu(popupMenu.getMenu());
                            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                                @Override
                                public boolean onMenuItemClick(MenuItem item) {
                                    controller.onExternalFilterMenuClicked(item);
                                    return true;
                                }
                            });
                            popupMenu.show();
                        }
                        break;
                }
            }
        };

        // This view may be absent from the layout, which is why every use of it checks for null.
        externalFilterTextView = (TextView) findViewById(R.id.external_filter);
        if (externalFilterTextView != null)
            externalFilterTextView.setOnClickListener(clickListener);

        headerText = (TextView) findViewById(R.id.title);
        findViewById(R.id.header_new_twit).setOnClickListener(clickListener);
        menuButton = findViewById(R.id.menu);
        menuButton.setOnClickListener(clickListener);
        trendsLocationButton = findViewById(R.id.trends_location);
        trendsLocationButton.setOnClickListener(clickListener);

        // After recreation the fragment manager restores fragments by tag, so each is looked up
        // first and only missing ones are added, which avoids duplicate fragments in the
        // container.
        FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
        searchFragment = (SearchFragment) getSupportFragmentManager().findFragmentByTag("search_frg");
        if (searchFragment == null) {
            searchFragment = SearchFragment.create(
                    getIntent().getStringExtra(EXTRA_USER_SCREENNAME),
                    getIntent().getStringExtra(EXTRA_USER_IMAGE));
            trans.add(R.id.right_fragment, searchFragment, "search_frg");
        }

        trendsFragment = (ExploreTrendsFragment) getSupportFragmentManager().findFragmentByTag("trends_frg");
        if (trendsFragment == null) {
            trendsFragment = new ExploreTrendsFragment();
            trans.add(R.id.right_fragment, trendsFragment, "trends_frg");
        }
        whoToFollowFragment = (ExploreSuggestionsFragment) getSupportFragmentManager().findFragmentByTag("wtf_frg");
        if (whoToFollowFragment == null) {
            whoToFollowFragment = new ExploreSuggestionsFragment();
            trans.add(R.id.right_fragment, whoToFollowFragment, "wtf_frg");
        }

        topTweetsFragment = (TopTweetsFragment) getSupportFragmentManager().findFragmentByTag("toptweets_frg");
        if (topTweetsFragment == null) {
            topTweetsFragment = new TopTweetsFragment();
            trans.add(R.id.right_fragment, topTweetsFragment, "toptweets_frg");
        }

        nearbyFragment = (SearchResultTweetsFragment) getSupportFragmentManager().findFragmentByTag("nearby_frg");
        if (nearbyFragment == null) {
            nearbyFragment = SearchResultTweetsFragment.create(SearchResultTweetsFragment.TYPE_NEARBY);
            trans.add(R.id.right_fragment, nearbyFragment, "nearby_frg");
        }

        bookmarksFragment = (BookmarksFragment) getSupportFragmentManager().findFragmentByTag("bookmarks_frg");
        if (bookmarksFragment == null) {
            bookmarksFragment = new BookmarksFragment();
            trans.add(R.id.right_fragment, bookmarksFragment, "bookmarks_frg");
        }

        // All six are hidden in the same transaction so nothing is visible until actionClick shows
        // one; currentFragment is still null here, so that first switch hides nothing.
        trans.hide(searchFragment);
        trans.hide(trendsFragment);
        trans.hide(whoToFollowFragment);
        trans.hide(topTweetsFragment);
        trans.hide(nearbyFragment);
        trans.hide(bookmarksFragment);
        trans.commit();

        // Must run before actionClick, because actionClick highlights views through actionsViews,
        // which this call fills.
        defineLeftView();

        // A missing extra means SEARCH; top tweets and bookmarks have no source code and are
        // reached only from the left column.
        switch (getIntent().getIntExtra(EXTRA_SOURCE, SEARCH)) {
            case NEARBY:
                actionClick(R.id.action_explore_nearby);
                break;
            case TRENDS:
                actionClick(R.id.action_explore_trends);
                break;
            case WHO_TO_FOLLOW:
                actionClick(R.id.action_explore_who_to_follow);
                break;
            case SEARCH:
            default:
                actionClick(R.id.action_explore_search);
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // On non-large screens the left column is inflated again so it uses the resources of the
        // new configuration; defineLeftView restores the current highlight.
        if (!AppPreferences.isLargeScreen()) {
            defineLeftView();
        }
    }

    private void defineLeftView() {
        // The container is looked up once and cached; only its children are replaced.
        if (leftViewContainer == null)
            leftViewContainer = (ViewGroup) findViewById(R.id.left_fragment_container);
        // Old children are removed and the map cleared, so the map refers only to the freshly
        // inflated views.
        leftViewContainer.removeAllViews();
        getLayoutInflater().inflate(R.layout.tablet_explore_left_fragment, leftViewContainer, true);
        actionsViews.clear();

        // These lookups search the whole activity, so each action id must appear once in the
        // layout.
        actionsViews.put(R.id.action_explore_search, findViewById(R.id.action_explore_search));
        actionsViews.put(R.id.action_explore_trends, findViewById(R.id.action_explore_trends));
        actionsViews.put(R.id.action_explore_who_to_follow, findViewById(R.id.action_explore_who_to_follow));
        actionsViews.put(R.id.action_explore_nearby, findViewById(R.id.action_explore_nearby));
        actionsViews.put(R.id.action_explore_top_tweets, findViewById(R.id.action_explore_top_tweets));
        actionsViews.put(R.id.action_explore_bookmarks, findViewById(R.id.action_explore_bookmarks));

        View.OnClickListener actionClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                actionClick(view.getId());
                // Hides the soft keyboard, for example when one is left open from typing in search
                // before switching action.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        };

        View.OnLongClickListener actionLongClickListener = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // A long press is consumed only on the highlighted action, and only when the shown
                // fragment offers extra options and reports it handled them; otherwise false is
                // returned.
                return view.isActivated()
                        && currentFragment != null
                        && currentFragment instanceof FragmentFeatures.ShowAdditionalOptions
                        && ((FragmentFeatures.ShowAdditionalOptions) currentFragment).showAdditionalOptions(view);
            }
        };

        for (int i = 0; i < actionsViews.size(); i++) {
            View actionView = actionsViews.valueAt(i);
            actionView.setOnClickListener(actionClickListener);
            actionView.setOnLongClickListener(actionLongClickListener);
        }

        // Restores the highlight of the selected action on the newly inflated views.
        if (currentActionId != -1) {
            View currentView = actionsViews.get(currentActionId);
            if (currentView != null)
                currentView.setActivated(true);
        }
    }

    /**
     * Switches to the action with the given id, or, when it is already selected, asks the fragment
     * to jump to the top.
     */
    private void actionClick(int id) {
        if (id != currentActionId) {
            // The menu button is shown only for search and nearby, the only fragments its popup
            // items act on; the location button is shown only for trends.
            ViewHelper.setVisibleOrGone(menuButton, id == R.id.action_explore_search || id == R.id.action_explore_nearby);
            ViewHelper.setVisibleOrGone(trendsLocationButton, id == R.id.action_explore_trends);

            // An id outside the switch leaves fragment null, so no transaction runs, but the id
            // still becomes current below.
            Fragment fragment = null;
            switch (id) {
                case R.id.action_explore_search:
                    fragment = searchFragment;
                    if (headerText != null)
                        headerText.setText(R.string.item_search);
                    break;
                case R.id.action_explore_trends:
                    fragment = trendsFragment;
                    updateLocationNameInHeader();
                    break;
                case R.id.action_explore_who_to_follow:
                    fragment = whoToFollowFragment;
                    if (headerText != null)
                        headerText.setText(R.string.suggested_users);
                    break;
                case R.id.action_explore_nearby:
                    fragment = nearbyFragment;
                    if (headerText != null)
                        headerText.setText(R.string.item_nearby);
                    break;
                case R.id.action_explore_top_tweets:
                    fragment = topTweetsFragment;
                    if (headerText != null)
                        headerText.setText(R.string.title_top_tweets);
                    break;
                case R.id.action_explore_bookmarks:
                    fragment = bookmarksFragment;
                    if (headerText != null)
                        headerText.setText(R.string.bookmarks);
                    break;
            }
            // Hiding the old fragment and showing the new one in one transaction avoids both being
            // visible; currentFragment changes only when a switch actually happens.
            if (fragment != null && fragment != currentFragment) {
                FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
                if (currentFragment != null)
                    trans.hide(currentFragment);
                trans.show(fragment);
                trans.commit();
                currentFragment = fragment;
            }

            // The previous view loses its highlight before the id changes; with -1 the lookup
            // returns null and is skipped.
            View activeView = actionsViews.get(currentActionId);
            if (activeView != null)
                activeView.setActivated(false);
            currentActionId = id;
            activeView = actionsViews.get(currentActionId);
            if (activeView != null)
                activeView.setActivated(true);

            // Visibility is decided after the switch, so the filter label tracks the fragment now
            // shown.
            if (externalFilterTextView != null)
                ViewHelper.setVisibleOrGone(externalFilterTextView,
                        currentFragment instanceof ExternalFilter.Controller);
        }
        else {
            // Clicking the already selected action scrolls its content back to the top
            if (currentFragment != null && currentFragment instanceof FragmentFeatures.JumpToTop) {
                ((FragmentFeatures.JumpToTop)currentFragment).jumpToTop();
            }
        }
    }

    /**
     * Builds the trends header from the localized title and the stored location name, joined as
     * "title - name".
     */
    private void updateLocationNameInHeader() {
        if (headerText != null)
            headerText.setText(getString(R.string.item_trends) + " - " + AppPreferences.getTrendsLocationName());
    }

    @Override
    protected void onResume(boolean sessionChanged) {
        super.onResume(sessionChanged);
        // The location name is read from preferences again so the header matches what is stored
        // when trends is showing.
        if (currentFragment == trendsFragment) {
            updateLocationNameInHeader();
        }
    }

    @Override
    public void showExternalFilterLabel(int labelId) {
        if (externalFilterTextView != null)
            externalFilterTextView.setText(labelId);
    }

    @Override
    public void onResult(String tag, boolean result, Object... resultData) {
        // Only successful results trigger the activity's own handling; the forwarding below
        // happens in every case.
        if (result) {
            switch (tag) {
                // Both user-picking dialogs report with this tag, and resultData[0] is the chosen
                // TwitUser.
                case SELECT_USER:
                    if (searchFragment != null)
                        searchFragment.startUserSearch(((TwitUser) resultData[0]).screen_name);
                    break;
                case SELECT_LOCATION:
                    // resultData holds the location id and its name; they are stored first so the
                    // header and the trends reload both see the new location.
                    AppPreferences.setTrendsLocation((long) resultData[0], (String) resultData[1]);

                    updateLocationNameInHeader();
                    trendsFragment.notifySessionOrDataChanged();
                    break;
                case "search_select_user":
                    // resultData[0] is a menu item id choosing where to pick a user from; all
                    // three dialogs report back with SELECT_USER, which lands in the case above.
                    switch ((int) resultData[0]) {
                        case R.id.followers:
                            SelectUserDialogFragment.show(this, SELECT_USER, SelectUserDialogFragment.FOLLOWERS);
                            break;
                        case R.id.following:
                            SelectUserDialogFragment.show(this, SELECT_USER, SelectUserDialogFragment.FOLLOWING);
                            break;
                        case R.id.find:
                            FindUserDialogFragment.show(this, SELECT_USER);
                            break;
                    }
                    break;
            }
        }

        // Every result, whatever its tag or outcome, is also passed to the shown fragment if it
        // listens.
        if (currentFragment instanceof OnResultListener)
            ((OnResultListener) currentFragment).onResult(tag, result, resultData);
    }

    /**
     * Dialog for searching users by text; a search sets the query and reloads, and tapping a user
     * sends it to the host with the tag given in show, then closes.
     */
    public static class FindUserDialogFragment extends SessionedDialogFragment {
        private static final String ARG_TAG = "com.handmark.tweetcaster.tag";

        /**
         * Null until the first search; until a non-empty query exists, onUpdateData keeps no data
         * list.
         */
        private String query = null;
        private DataList dataList;
        private UsersAdapter adapter;

        public static void show(FragmentActivity activity, String tag) {
            Bundle args = new Bundle();
            args.putString(ARG_TAG, tag);

            FindUserDialogFragment fragment = new FindUserDialogFragment();
            fragment.setArguments(args);
            fragment.show(activity.getSupportFragmentManager(), "findUserDialog");
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            adapter = new UsersAdapter(getActivity(), UsersAdapter.TABLET_SHORT);
            adapter.setEmptyText(getString(R.string.no_results));
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View result = inflater.inflate(R.layout.tablet_find_user, container, false);
            final EditText editText = (EditText) result.findViewById(R.id.filter);
            result.findViewById(R.id.button_search).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    query = editText.getText().toString();
                    // onUpdateData builds a new list only when it receives sessionChanged true and
                    // a non-empty query; otherwise it only repaints.
                    notifySessionOrDataChanged();
                }
            });

            ListView list = (ListView) result.findViewById(R.id.list);
            list.setOnItemClickListener(new BaseDataListItemsClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    DataListItem item = adapter.getItem(position);
                    // Only user rows are returned, and only to a host that listens; any other row
                    // goes to the base click handling.
                    if (item instanceof DataListItem.User && getActivity() instanceof OnResultListener) {
                        ((OnResultListener) getActivity()).onResult(getArguments().getString(ARG_TAG), true,
                                ((DataListItem.User) item).user);
                        dismiss();
                    } else {
                        super.onItemClick(parent, view, position, id);
                    }
                }
            });
            list.setAdapter(adapter);

            return result;
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            // Unregisters so the data list stops calling into this destroyed dialog.
            if (dataList != null)
                dataList.removeOnChangeListener(changeListener);
        }

        private OnChangeListener changeListener = new OnChangeListener() {
            @Override
            public void onChange(boolean isAfterStreaming) {
                // Repaints only while visible; onUpdateData also calls this directly to refresh
                // the list on demand.
                if (isResumed() && !isHidden()) {
                    adapter.setData(dataList != null ? dataList.fetch() : null);
                }
            }
        };

        @Override
        public void onUpdateData(boolean sessionChanged) {
            // An empty or null query keeps the current data list, so the last results stay shown.
            if (sessionChanged && query != null && query.length() > 0) {
                if (dataList != null)
                    dataList.removeOnChangeListener(changeListener);
                // Without a current session the list becomes null, and the adapter is then given
                // null.
                dataList = Sessions.hasCurrent() ? Sessions.getCurrent().getUsersSearchDataList(query) : null;
                if (dataList != null)
                    dataList.addOnChangeListener(changeListener);
            }
            changeListener.onChange(false);
        }
    }
}
