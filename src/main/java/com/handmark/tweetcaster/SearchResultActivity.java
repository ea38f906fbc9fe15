/*
 * Shows the search results for one query on a screen with a toolbar, and the tabs it offers depend
 * on the search kind given in the intent. The kinds are a Twitter-wide search (tweets, users and
 * nearby), a search inside one account's timelines and messages, a search inside one user's tweets
 * and favorites, and a nearby-only search. onCreate copies the intent extras into fields, builds
 * the toolbar menu and picks the tab buttons. FragmentsViewPagerAndTabsHelper then calls back
 * createTabFragment for each page and onCurrentTabFragmentChanged when the shown page changes. The
 * activity holds the content filter and filter string that FilterView sets and that
 * TwitterSearchFragment reads back; each nested fragment binds to a session list when the session
 * changes and renders its adapter from it.
 */
package com.handmark.tweetcaster;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.view.SupportMenuInflater;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.tweetcaster.datalists.DataList;
import com.handmark.tweetcaster.datalists.DataListItem;
import com.handmark.tweetcaster.datalists.OnChangeListener;
import com.handmark.tweetcaster.listeners.HomeOnClickListener;
import com.handmark.tweetcaster.listeners.TweetMediasListViewItemClickListener;
import com.handmark.tweetcaster.listeners.TweetsListViewItemClickListener;
import com.handmark.tweetcaster.preference.AppPreferences;
import com.handmark.tweetcaster.sessions.OnReadyListener;
import com.handmark.tweetcaster.sessions.SearchTweetsDataList;
import com.handmark.tweetcaster.sessions.Session;
import com.handmark.tweetcaster.sessions.Sessions;
import com.handmark.tweetcaster.twitapi.TwitException;
import com.handmark.tweetcaster.twitapi.TwitMessage;
import com.handmark.tweetcaster.twitapi.TwitSavedSearch;
import com.handmark.tweetcaster.utils.FilterHelper;
import com.handmark.tweetcaster.utils.FragmentsViewPagerAndTabsHelper;
import com.handmark.tweetcaster.utils.ViewHelper;

import java.util.ArrayList;

/**
 * The activity plays four roles at once: filter provider, filter listener, result router and tab
 * controller. TwitterSearchFragment casts its activity to FilterFeatures.Provider, so it relies on
 * being hosted by a provider such as this one.
 */
public class SearchResultActivity extends SessionWithAdActivity implements FilterFeatures.Provider, FilterView.OnFilterChangedListener,
        OnResultListener, FragmentsViewPagerAndTabsHelper.Controller {

    /**
     * Intent extra keys. Every factory method below sets EXTRA_TYPE and EXTRA_QUERY. The account
     * and user kinds also set EXTRA_ACCOUNT_ID or EXTRA_USER_NAME.
     */
    private static final String EXTRA_TYPE = "com.handmark.tweetcaster.type";
    private static final String EXTRA_QUERY = "com.handmark.tweetcaster.query";
    private static final String EXTRA_ACCOUNT_ID = "com.handmark.tweetcaster.account_id";
    private static final String EXTRA_USER_NAME = "com.handmark.tweetcaster.user_name";

    /**
     * These are the values of EXTRA_TYPE, kept in tabsConfig. They select the tab set in onCreate,
     * the fragment built for each page in createTabFragment, and whether Save/Delete appear in
     * updateMenu. An unknown value falls back to the TWITTER layout in both switches.
     */
    private static final int TWITTER = 0;
    private static final int ACCOUNT = 1;
    private static final int NEARBY = 2;
    private static final int USER = 3;

    /**
     * Never null after onCreate, because a missing extra becomes "". The session and menu calls
     * therefore always get a string. For NEARBY the query is always empty.
     */
    private String searchQuery = "";

    private Toolbar toolbar;
    private FilterView filterView;

    /**
     * The fragment of the page now shown, set only by onCurrentTabFragmentChanged and null before
     * the first page is reported. Filter, jump-to-top and result calls reach it only when it
     * implements the matching interface.
     */
    private SessionedFragment currentFragment;

    /**
     * Builds the Twitter-wide search, which gets three tabs: tweets, users and nearby tweets for
     * the query.
     */
    public static Intent getOpenSearchIntent(Context context, String query) {
        return new Intent(context, SearchResultActivity.class)
                .putExtra(EXTRA_TYPE, TWITTER)
                .putExtra(EXTRA_QUERY, query);
    }

    /**
     * Builds a search inside one signed-in account's timeline, mentions, own tweets, messages and
     * favorites. accountId is handed to every page so each one reads that account's session.
     */
    public static Intent getOpenAccountSearchIntent(Context context, String query, long accountId) {
        return new Intent(context, SearchResultActivity.class)
                .putExtra(EXTRA_TYPE, ACCOUNT)
                .putExtra(EXTRA_QUERY, query)
                .putExtra(EXTRA_ACCOUNT_ID, accountId);
    }

    /**
     * Builds a search inside one user's tweets and favorites. The pages get account id 0 and the
     * username, so SearchInTweetsFragment falls back to the current session.
     */
    public static Intent getOpenUserSearchIntent(Context context, String query, String username) {
        return new Intent(context, SearchResultActivity.class)
                .putExtra(EXTRA_TYPE, USER)
                .putExtra(EXTRA_QUERY, query)
                .putExtra(EXTRA_USER_NAME, username);
    }

    /**
     * Builds a nearby search with an empty query. The tab bar is hidden, so the single nearby
     * tweets page is all that shows.
     */
    public static Intent getOpenNearbyIntent(Context context) {
        return new Intent(context, SearchResultActivity.class)
                .putExtra(EXTRA_TYPE, NEARBY)
                .putExtra(EXTRA_QUERY, "");
    }
    

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_result_activity);

        // The extras are read before any view or menu work, because the title, tab set, fragments
        // and menu all depend on them.
        searchQuery = getIntent().getStringExtra(EXTRA_QUERY);
        if (searchQuery == null) {
            searchQuery = "";
        }
        tabsConfig = getIntent().getIntExtra(EXTRA_TYPE, TWITTER);
        // 0 means no account. onResume looks up a screen name only for a non-zero id, and
        // SearchInTweetsFragment treats 0 as "use the current session".
        accountId = getIntent().getLongExtra(EXTRA_ACCOUNT_ID, 0);
        userName = getIntent().getStringExtra(EXTRA_USER_NAME);

        toolbar = (Toolbar) findViewById(R.id.header_toolbar);
        toolbar.setNavigationOnClickListener(new HomeOnClickListener());
        // The nearby search has an empty query, so a fixed label is used as the title instead.
        toolbar.setTitle(tabsConfig == NEARBY ? getString(R.string.item_nearby) : searchQuery);

        toolbar.inflateMenu(R.menu.search_result_activity);
        // Fills the smart filter item's submenu from the tweets_filters menu, so those filter
        // items reach the same click listener below. This must follow inflateMenu, because it
        // looks up menu_smart_filter in the menu just inflated.
        new SupportMenuInflater(SearchResultActivity.this)
                .inflate(R.menu.tweets_filters,
                        toolbar.getMenu().findItem(R.id.menu_smart_filter).getSubMenu());

        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Every branch returns true, including unknown ids, so every toolbar click is
                // reported as handled.
                switch (item.getItemId()) {
                    case R.id.menu_create: {
                        // Opens the compose screen prefilled with the search query.
                        SearchResultActivity.this.startActivity(ActivitiesHelper.getOpenComposeIntent(SearchResultActivity.this, searchQuery));
                        return true;
                    }
                    case R.id.menu_save: {
                        // Shows a blocking progress dialog while the saved search is created
                        // through the session. The asynchronous callback is where the dialog is
                        // dismissed.
                        final ProgressDialog progressDialog = ProgressDialog.show(SearchResultActivity.this, null,
                                SearchResultActivity.this.getString(R.string.title_processing_long));
                        Sessions.getCurrent().addSearchToSaved(searchQuery, new OnReadyListener<TwitSavedSearch>() {
                            @Override
                            public void onReady(TwitSavedSearch twitSavedSearch, TwitException error) {
                                // The reply is asynchronous, so all UI work is done only while the
                                // activity is not finishing. A success toast appears only when a
                                // saved search object came back.
                                if (!isFinishing()) {
                                    progressDialog.dismiss();
                                    if (twitSavedSearch != null) {
                                        Toast.makeText(SearchResultActivity.this, R.string.search_created, Toast.LENGTH_SHORT).show();
                                    }
                                    // Runs whether or not the call succeeded, so Save/Delete
                                    // visibility follows whatever isSearchInSaved reports after
                                    // the attempt.
                                    updateMenu();
                                    if (error != null) {
                                        AlertDialogFragment.showError(SearchResultActivity.this, error);
                                    }
                                }
                            }
                        });
                        return true;
                    }
                    case R.id.menu_delete: {
                        final ProgressDialog progressDialog = ProgressDialog.show(SearchResultActivity.this, null,
                                SearchResultActivity.this.getString(R.string.title_processing_long));
                        // The returned object is ignored here; only the error decides whether an
                        // alert is shown.
                        Sessions.getCurrent().removeSearchFromSaved(searchQuery, new OnReadyListener<TwitSavedSearch>() {
                            @Override
                            public void onReady(TwitSavedSearch result, TwitException error) {
                                if (!isFinishing()) {
                                    progressDialog.dismiss();
                                    updateMenu();
                                    if (error != null) {
                                        AlertDialogFragment.showError(SearchResultActivity.this, error);
                                    }
                                }
                            }
                        });
                        return true;
                    }
                    // The six filter items are passed on to FilterView, which was built with this
                    // activity as its listener.
                    case R.id.menu_tweets_filter_media:
                    case R.id.menu_tweets_filter_gallery:
                    case R.id.menu_tweets_filter_links:
                    case R.id.menu_tweets_filter_text:
                    case R.id.menu_tweets_filter_show_retweets:
                    case R.id.menu_tweets_filter_hide_retweets:
                        filterView.onMenuItemClick(item);
                        return true;
                    case R.id.menu_add_bookmark: {
                        // Bookmark add and remove are direct session calls with no callback or
                        // progress dialog.
                        Sessions.getCurrent().addSearchToBookmarks(searchQuery);
                        return true;
                    }
                    case R.id.menu_remove_bookmark: {
                        Sessions.getCurrent().removeSearchFromBookmarks(searchQuery);
                        return true;
                    }
                    default:
                        return true;
                }
            }
        });

        ViewPager viewPager = (ViewPager) findViewById(R.id.viewPager);
        RadioGroup tabsRadioGroup;
        RadioButton[] tabs;
        // Each array's order is the page order, so tabs[i] must match position i in
        // createTabFragment. NEARBY and TWITTER share R.id.radiogroup, but NEARBY uses only its
        // tweets button.
        switch (tabsConfig) {
            case NEARBY:
                tabsRadioGroup = (RadioGroup) findViewById(R.id.radiogroup);
                tabs = new RadioButton[]{
                        (RadioButton) findViewById(R.id.tab_tweets),
                };
                break;
            case ACCOUNT:
                tabsRadioGroup = (RadioGroup) findViewById(R.id.account_radiogroup);
                tabs = new RadioButton[]{
                        (RadioButton) findViewById(R.id.tab_account_timeline),
                        (RadioButton) findViewById(R.id.tab_account_mentions),
                        (RadioButton) findViewById(R.id.tab_account_tweets),
                        (RadioButton) findViewById(R.id.tab_account_messages),
                        (RadioButton) findViewById(R.id.tab_account_favorites),
                };
                break;
            case USER:
                tabsRadioGroup = (RadioGroup) findViewById(R.id.user_radiogroup);
                tabs = new RadioButton[]{
                        (RadioButton) findViewById(R.id.tab_user_tweets),
                        (RadioButton) findViewById(R.id.tab_user_favorites),
                };
                break;
            case TWITTER:
            default:
                tabsRadioGroup = (RadioGroup) findViewById(R.id.radiogroup);
                tabs = new RadioButton[]{
                        (RadioButton) findViewById(R.id.tab_tweets),
                        (RadioButton) findViewById(R.id.tab_users),
                        (RadioButton) findViewById(R.id.tab_nearby),
                };
                break;
        }
        // This must run after tabsConfig, searchQuery, accountId and userName are set, because the
        // helper obtains pages through createTabFragment, which reads them.
        FragmentsViewPagerAndTabsHelper.initialize(this, viewPager, tabsRadioGroup, tabs);
        // The tab bar is hidden only for NEARBY, which has a single page.
        ViewHelper.setVisibleOrGone(tabsRadioGroup, tabsConfig != NEARBY);

        // Wraps the timeline_filter view, with this activity as both the context and the change
        // listener.
        filterView = new FilterView(this, findViewById(R.id.timeline_filter));
    }

    /**
     * Called with sessionChanged from SessionWithAdActivity. The subtitle, recents and menu are
     * updated only when the session changed and a current session exists.
     */
    @Override
    protected void onResume(boolean sessionChanged) {
        super.onResume(sessionChanged);

        if (sessionChanged && Sessions.hasCurrent()) {
            String userScreenName = null;
            // Picks the subtitle source. ACCOUNT uses the cached user for accountId, USER uses the
            // given username, and TWITTER and NEARBY leave it null, which clears the subtitle to
            // "". For example, userName "alice" gives the subtitle "@alice".
            if (accountId != 0) {
                userScreenName = Sessions.getCurrent().getUserFromCache(accountId).screen_name;
            } else if (userName != null) {
                userScreenName = userName;
            }
            toolbar.setSubtitle(userScreenName != null ? ("@" + userScreenName) : "");
            // Records the query as a recent search together with the screen name, which is null
            // for Twitter-wide and nearby searches.
            Sessions.getCurrent().addSearchToRecents(searchQuery, userScreenName);
            updateMenu();
        }
    }

    /**
     * ALL is the starting content filter. It matches none of the values the fragments check (MEDIA,
     * GALLERY, LINKS), so no content filtering applies.
     */
    private int contentFilter = FilterView.ALL;
    /**
     * The free-text filter, empty until FilterView reports a change. It is handed to fragments
     * through getStringFilter.
     */
    private String stringFilter = "";

    /**
     * Both values are stored before the current fragment is notified, because the fragment reads
     * them back through getContentFilter and getStringFilter while it re-renders.
     */
    @Override
    public void onFilterChanged(int contentFilter, String filterString) {
        this.contentFilter = contentFilter;
        this.stringFilter = filterString;
        if (currentFragment != null) {
            currentFragment.notifySessionOrDataChanged();
        }
    }

    /**
     * The flag reaches only a fragment that supports retweet hiding. The menu is always updated so
     * the show and hide retweets items swap.
     */
    @Override
    public void onHideRetweetsChanged(boolean hide) {
        if (currentFragment instanceof FilterFeatures.Retweets) {
            ((FilterFeatures.Retweets) currentFragment).setHideRetweets(hide);
        }
        updateMenu();
    }

    /**
     * These fields are declared here but set from the intent in onCreate, before any tab fragment
     * is requested.
     */
    private int tabsConfig = TWITTER;
    private long accountId = 0;
    private String userName = null;

    /**
     * The default labels make any unexpected tabsConfig or position fall back to the first page of
     * that set. For example, TWITTER position 2 gives a nearby TwitterSearchFragment, which is the
     * same page the NEARBY kind shows alone.
     */
    @Override
    public Fragment createTabFragment(int position) {
        SessionedFragment result;
        switch (tabsConfig) {
            default:
            case TWITTER:
                switch (position) {
                    default:
                    case 0:
                        result = TwitterSearchFragment.create(searchQuery, false);
                        break;
                    case 1:
                        result = UsersFragment.create(searchQuery);
                        break;
                    case 2:
                        result = TwitterSearchFragment.create(searchQuery, true);
                        break;
                }
                break;
            case ACCOUNT:
                switch (position) {
                    default:
                    case 0:
                        // Account pages pass accountId so the fragment reads that account's
                        // session. The username is null because account sources do not use it.
                        result = SearchInTweetsFragment.create(SearchInTweetsFragment.ACCOUNT_TIMELINE, searchQuery, accountId, null);
                        break;
                    case 1:
                        result = SearchInTweetsFragment.create(SearchInTweetsFragment.ACCOUNT_MENTIONS, searchQuery, accountId, null);
                        break;
                    case 2:
                        result = SearchInTweetsFragment.create(SearchInTweetsFragment.ACCOUNT_TWEETS, searchQuery, accountId, null);
                        break;
                    case 3:
                        result = SearchInMessagesFragment.create(searchQuery, accountId);
                        break;
                    case 4:
                        result = SearchInTweetsFragment.create(SearchInTweetsFragment.ACCOUNT_FAVORITES, searchQuery, accountId, null);
                        break;
                }
                break;
            // NEARBY has one page, so the position is ignored.
            case NEARBY:
                result = TwitterSearchFragment.create(searchQuery, true);
                break;
            case USER:
                switch (position) {
                    default:
                    case 0:
                        // User pages pass account id 0 so the fragment falls back to the current
                        // session, and the username selects whose tweets or favorites are
                        // searched.
                        result = SearchInTweetsFragment.create(SearchInTweetsFragment.USER_TWEETS, searchQuery, 0, userName);
                        break;
                    case 1:
                        result = SearchInTweetsFragment.create(SearchInTweetsFragment.USER_FAVORITES, searchQuery, 0, userName);
                        break;
                }
                break;
        }
        return result;
    }

    /**
     * The cast holds because createTabFragment only builds SessionedFragment subclasses. An open
     * filter bar is cleared and closed when the new page cannot show filters, so a stale filter
     * doesn't apply.
     */
    @Override
    public void onCurrentTabFragmentChanged(Fragment fragment) {
        currentFragment = (SessionedFragment) fragment;
        if (filterView.isVisible() && !(currentFragment instanceof FilterFeatures.Viewer)) {
            filterView.clearAndCloseFilter();
        }
        updateMenu();
    }

    /**
     * Tapping the already-selected tab scrolls its list to the top when the page supports it.
     */
    @Override
    public void onActiveTabClicked(View tabButton) {
        if (currentFragment instanceof FragmentFeatures.JumpToTop) {
            ((FragmentFeatures.JumpToTop) currentFragment).jumpToTop();
        }
    }

    /**
     * Long-pressing the active tab opens the filter popup anchored to that tab and passes the
     * page's current hide-retweets state. It returns false for other pages so the long click is
     * not consumed.
     */
    @Override
    public boolean onActiveTabLongClicked(View tabButton) {
        if (currentFragment instanceof FilterFeatures.Viewer) {
            filterView.openSelectFilterPopup(tabButton, currentFragment instanceof FilterFeatures.Retweets
                    && ((FilterFeatures.Retweets) currentFragment).getHideRetweets());
            return true;
        }
        return false;
    }

    @Override
    public int getContentFilter() {
        return contentFilter;
    }

    @Override
    public String getStringFilter() {
        return stringFilter;
    }

    /**
     * Action results are forwarded only to the visible page, and only when it listens for them.
     */
    @Override
    public void onResult(String action, boolean result, Object... data) {
        if (currentFragment instanceof OnResultListener) {
            ((OnResultListener)currentFragment).onResult(action, result, data);
        }
    }

    /**
     * Recomputes the visibility of every toggled menu item from current state, and it calls
     * Sessions.getCurrent(), so it expects a current session. Save and Delete appear only for
     * TWITTER, and exactly one of them shows. For example, a saved query shows Delete and hides
     * Save.
     */
    private void updateMenu() {
        boolean isSaveSupport = (tabsConfig == TWITTER);
        boolean isSaved = Sessions.getCurrent().isSearchInSaved(searchQuery);
        // An empty query (the nearby search) short-circuits the bookmark lookup, so both bookmark
        // items stay hidden for it.
        boolean isBookmarked = !TextUtils.isEmpty(searchQuery) && Sessions.getCurrent().containsSearchInBookmarks(searchQuery);
        boolean hideRetweets = (currentFragment instanceof FilterFeatures.Retweets
                && ((FilterFeatures.Retweets) currentFragment).getHideRetweets());
        toolbar.getMenu().findItem(R.id.menu_save).setVisible(isSaveSupport && !isSaved);
        toolbar.getMenu().findItem(R.id.menu_delete).setVisible(isSaveSupport && isSaved);
        // Only a page that implements FilterFeatures.Viewer gets the smart filter submenu. Of the
        // pages here, that is TwitterSearchFragment.
        toolbar.getMenu().findItem(R.id.menu_smart_filter).setVisible(currentFragment instanceof FilterFeatures.Viewer);
        toolbar.getMenu().findItem(R.id.menu_add_bookmark).setVisible(!TextUtils.isEmpty(searchQuery) && !isBookmarked);
        toolbar.getMenu().findItem(R.id.menu_remove_bookmark).setVisible(!TextUtils.isEmpty(searchQuery) && isBookmarked);
        toolbar.getMenu().findItem(R.id.menu_tweets_filter_hide_retweets).setVisible(!hideRetweets);
        toolbar.getMenu().findItem(R.id.menu_tweets_filter_show_retweets).setVisible(hideRetweets);
    }

    /**
     * Lists the results of searching within one kind of tweet list. The session list is chosen by
     * ARG_SOURCE. It supports jump-to-top and tweet results but not the Viewer or Retweets filter
     * interfaces.
     */
    public static class SearchInTweetsFragment extends SessionedFragment implements FragmentFeatures.JumpToTop, OnResultListener {

        public static final String ARG_QUERY = "com.handmark.tweetcaster.query";
        public static final String ARG_SOURCE = "com.handmark.tweetcaster.source";
        public static final String ARG_USERNAME = "com.handmark.tweetcaster.username";
        public static final String ARG_ACCOUNT_ID = "com.handmark.tweetcaster.accId";

        /**
         * Source codes stored under ARG_SOURCE. Codes 0 to 3 search the chosen account's own
         * lists, and codes 4 and 5 search the named user's lists.
         */
        public static final int ACCOUNT_TIMELINE = 0;
        public static final int ACCOUNT_MENTIONS = 1;
        public static final int ACCOUNT_TWEETS = 2;
        public static final int ACCOUNT_FAVORITES = 3;
        public static final int USER_TWEETS = 4;
        public static final int USER_FAVORITES = 5;

        /**
         * Inputs are kept in the fragment's arguments Bundle and read back in onUpdateData rather
         * than held in fields.
         */
        public static SearchInTweetsFragment create(int source, String query, long accountId, String username) {
            SearchInTweetsFragment fragment = new SearchInTweetsFragment();
            Bundle b = new Bundle();
            b.putInt(ARG_SOURCE, source);
            b.putString(ARG_QUERY, query);
            b.putLong(ARG_ACCOUNT_ID, accountId);
            b.putString(ARG_USERNAME, username);
            fragment.setArguments(b);
            return fragment;
        }

        private TweetsAdapter adapter;
        private DataList dataList;
        private ListView listView;

        /**
         * Any change in the bound data list asks the fragment to refresh through
         * notifySessionOrDataChanged.
         */
        private final OnChangeListener changeListener = new OnChangeListener() {
            @Override
            public void onChange(boolean afterStreaming) {
                notifySessionOrDataChanged();
            }
        };

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            adapter = new TweetsAdapter(getActivity(), TweetsAdapter.PHONE);
            adapter.setEmptyText(getActivity().getString(R.string.no_results));
        }

        /**
         * Unregisters the listener so the data list keeps no reference to a destroyed fragment.
         */
        @Override
        public void onDestroy() {
            super.onDestroy();

            if (dataList != null) {
                dataList.removeOnChangeListener(changeListener);
            }
        }

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            listView = new ListView(getActivity());
            listView.setOnItemClickListener(new TweetsListViewItemClickListener(getActivity()));
            listView.setAdapter(adapter);

            return listView;
        }

        /**
         * The list is rebound only on a session change, with the old listener removed first so
         * that only the new list notifies this fragment. Every call, including data-change
         * refreshes, re-fetches into the adapter.
         */
        @Override
        public void onUpdateData(boolean sessionChanged) {
            if (sessionChanged) {
                if (dataList != null) {
                    dataList.removeOnChangeListener(changeListener);
                }
                int source = getArguments().getInt(ARG_SOURCE);
                String q = getArguments().getString(ARG_QUERY);
                long accId = getArguments().getLong(ARG_ACCOUNT_ID);
                String username = getArguments().getString(ARG_USERNAME);
                // A positive account id selects that account's session, and 0 uses the current
                // one. A null session leaves dataList null, so the adapter gets null data.
                Session session = (accId > 0 ? Sessions.getSession(accId) : Sessions.getCurrent());
                switch (source) {
                    case ACCOUNT_TIMELINE:
                        dataList = session != null ? session.getSearchInTimelineDataList(q) : null;
                        break;
                    case ACCOUNT_MENTIONS:
                        dataList = session != null ? session.getSearchInMentionsDataList(q) : null;
                        break;
                    case ACCOUNT_TWEETS:
                        dataList = session != null ? session.getSearchInMyTweetsDataList(q) : null;
                        break;
                    case ACCOUNT_FAVORITES:
                        dataList = session != null ? session.getSearchInMyFavoritesDataList(q) : null;
                        break;
                    case USER_TWEETS:
                        dataList = session != null ? session.getSearchInUserTweetsDataList(username, q) : null;
                        break;
                    case USER_FAVORITES:
                        dataList = session != null ? session.getSearchInUserFavoritesDataList(username, q) : null;
                        break;
                }

                if (dataList != null) {
                    dataList.addOnChangeListener(changeListener);
                }
            }

            // Fetches from the bound list on every update, and a null list gives the adapter null.
            adapter.setData(dataList != null ? dataList.fetch() : null);
        }

        @Override
        public void jumpToTop() {
            if (listView != null) {
                listView.setSelection(0);
            }
        }

        @Override
        public void onResult(String action, boolean result, Object... data) {
            // Results are handled by TweetActionsHelper. After a successful tweet_changed, the
            // list is refreshed as if the data had changed.
            TweetActionsHelper.onResult(getActivity(), action, result, data);
            if (result && action.equals("tweet_changed")) {
                changeListener.onChange(false);
            }
        }
    }

    /**
     * Shows search tweets either as a list or as a media gallery. The activity's content and
     * string filters and its own hide-retweets flag are applied on each render. It serves both the
     * query search and the nearby search.
     */
    public static class TwitterSearchFragment extends SessionedFragment
            implements FilterFeatures.Retweets, FilterFeatures.Viewer, FragmentFeatures.JumpToTop, OnResultListener {

        private static final String ARG_QUERY = "com.handmark.tweetcaster.query";
        private static final String ARG_IS_NEARBY = "com.handmark.tweetcaster.isNearby";

        /**
         * Request code matched in onRequestPermissionsResult to recognize the location permission
         * answer.
         */
        private static final int REQUEST_LOCATION_PERMISSION = 100;

        public static TwitterSearchFragment create(final String query, final boolean nearby) {
            TwitterSearchFragment result = new TwitterSearchFragment();
            Bundle args = new Bundle();
            args.putString(ARG_QUERY, query);
            args.putBoolean(ARG_IS_NEARBY, nearby);
            result.setArguments(args);
            return result;
        }

        /**
         * The hosting activity, cast in onCreate. The render reads the content and string filters
         * from it each time.
         */
        private FilterFeatures.Provider filterProvider;

        private ListView listView;
        private TweetsAdapter tweetsAdapter;

        private GridView gallery;
        private TweetMediasAdapter mediasAdapter;

        private SearchTweetsDataList dataList;

        /**
         * Kept across renders. Only removeRetweets carries a user choice between renders; the
         * other rules are overwritten each time.
         */
        private final FilterHelper.FilterAndZipTweetsRules filterAndZipTweetsRules = new FilterHelper.FilterAndZipTweetsRules();

        private final OnChangeListener changeListener = new OnChangeListener() {
            @Override
            public void onChange(boolean afterStreaming) {
                // Renders only while resumed and when this is the visible page, so pages hidden in
                // the pager skip the work.
                if (isResumed() && getUserVisibleHint()) {
                    // content filter GALLERY shows the media gallery instead of the tweets list
                    ViewHelper.setVisibleOrGone(listView, filterProvider.getContentFilter() != FilterView.GALLERY);
                    ViewHelper.setVisibleOrGone(gallery, filterProvider.getContentFilter() == FilterView.GALLERY);

                    // data is null when no list is bound, for example without a current session.
                    ArrayList<DataListItem> data = (dataList != null ? dataList.fetch() : null);

                    // The rules are rebuilt from the activity's filter on every render. MEDIA keeps
                    // only media tweets and LINKS keeps only tweets with links. removeRetweets is
                    // not touched here and keeps whatever setHideRetweets last stored.
                    filterAndZipTweetsRules.removeNotMedia = (filterProvider.getContentFilter() == FilterView.MEDIA);
                    filterAndZipTweetsRules.removeNotLinks = (filterProvider.getContentFilter() == FilterView.LINKS);
                    filterAndZipTweetsRules.filterString = filterProvider.getStringFilter();
                    FilterHelper.filterAndZipTweets(data, filterAndZipTweetsRules);

                    if (filterProvider.getContentFilter() == FilterView.GALLERY) {
                        mediasAdapter.setData(data);
                    } else {
                        // Media-only mode (MEDIA) forces large thumbnails in the tweets list.
                        tweetsAdapter.setDataAndForceShowLargeThumbnails(data,
                                filterProvider.getContentFilter() == FilterView.MEDIA);
                    }
                }
            }
        };

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            // The host activity must implement FilterFeatures.Provider, or this cast throws
            // ClassCastException.
            filterProvider = (FilterFeatures.Provider) getActivity();

            // The adapters are created once per fragment instance, and onCreateView attaches them
            // to new views.
            tweetsAdapter = new TweetsAdapter(getActivity(), TweetsAdapter.PHONE);
            tweetsAdapter.setEmptyText(getString(R.string.no_results));
            mediasAdapter = new TweetMediasAdapter(getActivity(), TweetMediasAdapter.PHONE);
        }

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View root = inflater.inflate(R.layout.twitter_search_fragment, container, false);

            PullToActionLayout pullToActionLayout = (PullToActionLayout) root.findViewById(R.id.pull_to_action);
            pullToActionLayout.setActionController(new PullToActionLayout.ActionController() {
                @Override
                public void onActionRelease() {
                    // Releasing the pull refreshes the bound list. New results arrive through
                    // changeListener.
                    if (dataList != null) {
                        dataList.refresh();
                    }
                }

                @Override
                public boolean isEnabled() {
                    // Pull-to-refresh is offered only when the preference is on, a data list
                    // exists and its refresh state is HAS_DATA_TO_LOADING.
                    return (AppPreferences.isUsePullToRefresh() && dataList != null && dataList.getRefreshState() == DataList.HAS_DATA_TO_LOADING);
                }

                @Override
                public boolean isShowInfoMessage() {
                    return false;
                }
            });

            listView = (ListView) root.findViewById(R.id.list);
            listView.setOnItemClickListener(new TweetsListViewItemClickListener(getActivity()));
            listView.setAdapter(tweetsAdapter);

            gallery = (GridView) root.findViewById(R.id.gallery);
            // One listener handles both click and long click on the gallery, and it reads the
            // current items from dataList when an item is touched.
            TweetMediasListViewItemClickListener tweetMediasListViewItemClickListener = new TweetMediasListViewItemClickListener(getActivity(), new TweetMediasListViewItemClickListener.DataListItemsProvider() {
                @Override
                public ArrayList<DataListItem> getDataListItems() {
                    return dataList.fetch();
                }
            });
            gallery.setOnItemClickListener(tweetMediasListViewItemClickListener);
            gallery.setOnItemLongClickListener(tweetMediasListViewItemClickListener);
            gallery.setAdapter(mediasAdapter);

            return root;
        }

        @Override
        public void onDestroy() {
            super.onDestroy();

            if (dataList != null) {
                dataList.removeOnChangeListener(changeListener);
            }
        }

        /**
         * Chooses the data list from the arguments and the preferences. The search language
         * defaults to "--" when none is set.
         */
        @Override
        public void onUpdateData(boolean sessionChanged) {
            if (sessionChanged) {
                if (dataList != null) {
                    dataList.removeOnChangeListener(changeListener);
                }
                if (Sessions.hasCurrent()) {
                    String searchQuery = getArguments().getString(ARG_QUERY);
                    String language = AppPreferences.getString(R.string.key_search_language, "--");
                    if (getArguments().getBoolean(ARG_IS_NEARBY)) {
                        // A saved place searches around its stored coordinates. Without one, the
                        // device-based nearby list is bound first, and coarse location is then
                        // requested if not granted; a later grant rebinds through
                        // onUpdateData(true).
                        if (AppPreferences.contains(R.string.key_search_place_id)) {
                            double longitude = AppPreferences.getDouble(R.string.key_search_place_lon, 0);
                            double latitude = AppPreferences.getDouble(R.string.key_search_place_lat, 0);
                            dataList = Sessions.getCurrent().getLocationedSearchTweetsDataList(searchQuery, language, longitude, latitude);
                        } else {
                            dataList = Sessions.getCurrent().getNearbySearchTweetsDataList(searchQuery, language);

                            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                                requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_LOCATION_PERMISSION);
                            }
                        }
                    } else {
                        String resultType = AppPreferences.getString(R.string.key_search_results, null);
                        // Mixed results are requested only when the preference equals "mixed". A
                        // missing preference gives false.
                        dataList = Sessions.getCurrent().getSearchTweetsDataList(searchQuery, language, (resultType != null && resultType.equals("mixed")) ? true : false);
                    }
                } else {
                    // Without a current session, no list is bound and the render shows empty data.
                    dataList = null;
                }
                if (dataList != null) {
                    dataList.addOnChangeListener(changeListener);
                }
            }

            // Renders on every call, not just on session changes, so filter and retweet changes
            // take effect.
            changeListener.onChange(false);
        }

        @Override
        public void onResult(String action, boolean result, Object... data) {
            TweetActionsHelper.onResult(getActivity(), action, result, data);
            if (result && action.equals("tweet_changed")) {
                changeListener.onChange(false);
            }
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
            // Each granted coarse location entry forces a rebind as if the session changed. For
            // example, permissions [COARSE] with grants [GRANTED] call onUpdateData(true) once.
            if (requestCode == REQUEST_LOCATION_PERMISSION) {
                for (int i = 0; i < permissions.length; ++i) {
                    if (permissions[i].equals(Manifest.permission.ACCESS_COARSE_LOCATION) && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        onUpdateData(true);
                    }
                }
            }
        }

        @Override
        public boolean getHideRetweets() {
            return filterAndZipTweetsRules.removeRetweets;
        }

        /**
         * Stores the flag in the shared rules and asks for a refresh. The next render applies it,
         * because onChange leaves removeRetweets untouched.
         */
        @Override
        public void setHideRetweets(boolean hideRetweets) {
            filterAndZipTweetsRules.removeRetweets = hideRetweets;
            notifySessionOrDataChanged();
        }

        @Override
        public void jumpToTop() {
            if (listView != null) {
                listView.setSelection(0);
            }
        }
    }

    /**
     * Lists one account's messages filtered by the query string. It registers no change listener,
     * so data is fetched only when the session changes.
     */
    public static class SearchInMessagesFragment extends SessionedFragment {

        public static final String ARG_QUERY = "com.handmark.tweetcaster.query";
        public static final String ARG_ACCOUNT_ID = "com.handmark.tweetcaster.accId";

        public static SearchInMessagesFragment create(String query, long accountId) {
            SearchInMessagesFragment result = new SearchInMessagesFragment();
            Bundle args = new Bundle();
            args.putString(ARG_QUERY, query);
            args.putLong(ARG_ACCOUNT_ID, accountId);
            result.setArguments(args);
            return result;
        }

        private MessagesAdapter adapter;

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            adapter = new MessagesAdapter(getActivity(), MessagesAdapter.PHONE);
        }

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            View root = inflater.inflate(R.layout.search_in_messages_fragment, container, false);

            ListView listView = (ListView) root.findViewById(R.id.list);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Opens the thread with the other party. If the account is the recipient, the
                    // thread is with the sender, otherwise with the recipient. For example, with
                    // account id 42 and recipient_id 42, the thread opens with the sender.
                    TwitMessage message = adapter.getItem(position);
                    startActivity(MessagesThreadActivity.getOpenIntent(getActivity(),
                            message.recipient_id == getArguments().getLong(ARG_ACCOUNT_ID) ? message.sender : message.recipient));
                }
            });
            TextView empty = (TextView) root.findViewById(R.id.empty);
            empty.setText(R.string.no_results);
            listView.setEmptyView(empty);
            listView.setAdapter(adapter);

            return root;
        }

        @Override
        public void onUpdateData(boolean sessionChanged) {
            if (sessionChanged) {
                // The account's session may be missing, in which case the adapter gets null data
                // along with the account id.
                long accountId = getArguments().getLong(ARG_ACCOUNT_ID);
                String query = getArguments().getString(ARG_QUERY);
                Session session = Sessions.getSession(accountId);
                adapter.setData(accountId, session != null ? session.messages.fetchMessagesFilteredByString(query) : null);
            }
        }
    }

}
