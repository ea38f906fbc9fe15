/*
 * Shows users to follow for one suggestion category at a time, with a list of categories beside
 * the users list. Choosing a category calls showCategoryContent, which rebinds usersChangeListener
 * to that category's suggested-users DataList. For the recommended pseudo-category it instead
 * starts one recommended-users request for the current account. Both change listeners rebuild
 * their adapter only while isResumedd() holds, so onResume pushes both lists once itself. Screen
 * orientation decides where the single categories view sits: inside a drawer in portrait, or
 * inline otherwise.
 */
package com.handmark.tweetcaster.tabletui;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.tweetcaster.R;
import com.handmark.tweetcaster.SessionedActivity;
import com.handmark.tweetcaster.SuggestionsAdapter;
import com.handmark.tweetcaster.UsersAdapter;
import com.handmark.tweetcaster.datalists.DataList;
import com.handmark.tweetcaster.datalists.DataListItem;
import com.handmark.tweetcaster.datalists.OnChangeListener;
import com.handmark.tweetcaster.listeners.BaseDataListItemsClickListener;
import com.handmark.tweetcaster.listeners.UsersListViewItemClickListener;
import com.handmark.tweetcaster.sessions.OnReadyListener;
import com.handmark.tweetcaster.sessions.Sessions;
import com.handmark.tweetcaster.twitapi.TwitException;
import com.handmark.tweetcaster.twitapi.TwitSuggestion;
import com.handmark.tweetcaster.twitapi.TwitUser;
import com.handmark.tweetcaster.utils.ViewHelper;

import java.util.ArrayList;

public class WhoToFollowActivity extends SessionedActivity {

    /**
     * Intent extra keys written by getOpenIntent. onCreate reads the name only when the slug extra
     * is present.
     */
    private static final String EXTRA_CATEGORY_SLUG = "com.handmark.tweetcaster.category_slug";
    private static final String EXTRA_CATEGORY_NAME = "com.handmark.tweetcaster.category_name";

    /**
     * Null until the first showCategoryContent call. It is compared there so that selecting the
     * current category again does nothing.
     */
    private String currentCategorySlug = null;
    /**
     * Users from the last successful recommended-users request, wrapped as list items. An empty
     * list lets updateUsersData start a new request, so it is emptied when the account changes.
     */
    private ArrayList<DataListItem> lookupedUsers = new ArrayList<DataListItem>();
    /**
     * True from the start of a recommended-users request until its callback for the same account.
     * While it is true, the users list shows a single RefreshLoading item.
     */
    private boolean lookupUsersInProgress = false;
    /**
     * The account whose recommended users are loaded or loading.
     */
    private long lookupUsersAccountId = 0;

    /**
     * Suggested users for the current category, or null for the recommended category or when there
     * is no session. Only this list carries usersChangeListener.
     */
    private DataList usersDataList = null;

    /**
     * Chooses the users source. For the recommended category with a session, this is either one
     * loading item or lookupedUsers. Otherwise it is usersDataList.fetch(), or null when there is
     * no list.
     */
    private final OnChangeListener usersChangeListener = new OnChangeListener() {
        @Override
        public void onChange(boolean isAfterStreaming) {
            if (!isResumedd()) {
                return;
            }
            ArrayList<DataListItem> data = null;
            if (TwitSuggestion.isRecommended(currentCategorySlug) && Sessions.hasCurrent()) {
                if (lookupUsersInProgress) {
                    data = new ArrayList<DataListItem>(1);
                    data.add(new DataListItem.RefreshLoading());
                } else {
                    data = lookupedUsers;
                }
            } else {
                if (usersDataList != null) {
                    data = usersDataList.fetch();
                }
            }
            usersAdapter.setData(data);
        }
    };

    private DataList categoriesDataList;

    /**
     * Rebuilds the categories adapter, with the recommended item always in first place ahead of
     * the fetched categories. Without categoriesDataList the adapter gets an empty list, not even
     * the recommended item.
     */
    private final OnChangeListener categoriesChangeListener = new OnChangeListener() {
        @Override
        public void onChange(boolean isAfterStreaming) {
            if (!isResumedd()) {
                return;
            }
            ArrayList<DataListItem> items = new ArrayList<DataListItem>();
            if (categoriesDataList != null) {
                items.add(recommendedSuggestionItem);
                items.addAll(categoriesDataList.fetchWithoutEmptyItem());
            }
            categoriesAdapter.setData(items);
        }
    };

    private TextView title;
    private DrawerLayout drawerLayout;
    private ViewGroup drawerView;
    private View drawerOpenButton;
    private UsersAdapter usersAdapter;
    private DataListItem recommendedSuggestionItem;
    private SuggestionsAdapter categoriesAdapter;
    private ViewGroup inlineCategoriesContainer;
    private View categoriesView;

    /**
     * Opens this screen on one category. Both slug and name travel as extras, so suggestion must
     * not be null.
     */
    public static Intent getOpenIntent(Context context, TwitSuggestion suggestion) {
        return new Intent(context, WhoToFollowActivity.class)
                .putExtra(EXTRA_CATEGORY_SLUG, suggestion.slug)
                .putExtra(EXTRA_CATEGORY_NAME, suggestion.name);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tablet_who_to_follow_activity);

        TwitSuggestion recommendedSuggestion = TwitSuggestion.createRecommendedSuggestion(
                getString(R.string.item_suggestions));
        // The recommended category is shown unless the intent carries a slug.
        TwitSuggestion initSuggestion = recommendedSuggestion;
        if (getIntent().hasExtra(EXTRA_CATEGORY_SLUG)) {
            initSuggestion = new TwitSuggestion();
            initSuggestion.slug = getIntent().getStringExtra(EXTRA_CATEGORY_SLUG);
            initSuggestion.name = getIntent().getStringExtra(EXTRA_CATEGORY_NAME);
        }

        title = (TextView) findViewById(R.id.header_title);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        drawerView = (ViewGroup) findViewById(R.id.drawer);
        drawerOpenButton = findViewById(R.id.drawer_open_button);
        drawerOpenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.openDrawer(drawerView);
            }
        });
        inlineCategoriesContainer = (ViewGroup) findViewById(R.id.categories_container_inline);

        usersAdapter = new UsersAdapter(this, UsersAdapter.TABLET_WTF);
        ListView listView = (ListView) findViewById(R.id.list);
        listView.setOnItemClickListener(new UsersListViewItemClickListener());
        listView.setAdapter(usersAdapter);

        // Inflated once, with attachToRoot false, so replaceCategoriesView can move this same
        // view, with its list and adapter, between containers.
        categoriesView = getLayoutInflater().inflate(R.layout.tablet_who_to_follow_categories_list_fragment,
                inlineCategoriesContainer, false);

        recommendedSuggestionItem = new DataListItem.Suggestion(recommendedSuggestion);
        categoriesAdapter = new SuggestionsAdapter(this, SuggestionsAdapter.TABLET);
        // Marks the starting category before the list is first filled.
        categoriesAdapter.setSelectedSlug(initSuggestion.slug);
        ListView categoriesListView = (ListView) categoriesView.findViewById(R.id.categories_list);
        categoriesListView.setOnItemClickListener(new BaseDataListItemsClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                super.onItemClick(parent, view, position, id);
                DataListItem item = categoriesAdapter.getItem(position);
                // Only Suggestion items switch the category. Any other item kind changes nothing
                // in this handler beyond the super call.
                if (item instanceof DataListItem.Suggestion) {
                    drawerLayout.closeDrawer(drawerView);
                    TwitSuggestion suggestion = ((DataListItem.Suggestion) item).suggestion;
                    categoriesAdapter.setSelectedSlug(suggestion.slug);
                    showCategoryContent(suggestion);
                }
            }
        });
        categoriesListView.setAdapter(categoriesAdapter);

        int currentOrientation = getResources().getConfiguration().orientation;
        // Places the categories view for the starting orientation. onConfigurationChanged repeats
        // this on every later change.
        replaceCategoriesView(currentOrientation);

        showCategoryContent(initSuggestion);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        replaceCategoriesView(newConfig.orientation);
    }

    /**
     * In portrait the open button is shown, the drawer is unlocked and holds the categories view.
     * Otherwise the button is hidden, the drawer is locked closed, and the view goes into the
     * inline container.
     */
    private void replaceCategoriesView(int orientation) {
        boolean isPortraitOrientation = orientation == Configuration.ORIENTATION_PORTRAIT;
        ViewHelper.setVisibleOrGone(drawerOpenButton, isPortraitOrientation);
        drawerLayout.setDrawerLockMode(isPortraitOrientation
                ? DrawerLayout.LOCK_MODE_UNLOCKED
                : DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        (isPortraitOrientation ? inlineCategoriesContainer : drawerView).removeAllViews();
        // Needed even after emptying the old container. If the orientation repeats, for example
        // portrait twice, the view still sits in the target container, and Android rejects adding
        // a view that already has a parent.
        if (categoriesView.getParent() instanceof ViewGroup) {
            ((ViewGroup) categoriesView.getParent()).removeView(categoriesView);
        }
        (isPortraitOrientation ? drawerView : inlineCategoriesContainer).addView(categoriesView);
    }

    /**
     * Re-selecting the shown category returns early, so its list is not reset and no second lookup
     * starts.
     */
    private void showCategoryContent(TwitSuggestion suggestion) {
        if (currentCategorySlug != null && currentCategorySlug.equals(suggestion.slug)) {
            return;
        }
        currentCategorySlug = suggestion.slug;
        title.setText(suggestion.name);
        updateUsersData();
        // Rebuilds the users list at once rather than waiting for a change from the new DataList.
        usersChangeListener.onChange(false);
    }

    /**
     * Detaching first keeps updates from the previous category's list from overwriting the new
     * category's users.
     */
    private void updateUsersData() {
        if (usersDataList != null) {
            usersDataList.removeOnChangeListener(usersChangeListener);
        }
        usersDataList = Sessions.hasCurrent() && !TwitSuggestion.isRecommended(currentCategorySlug)
                ? Sessions.getCurrent().getSuggestedUsersDataList(currentCategorySlug) : null;
        if (usersDataList != null) {
            usersDataList.addOnChangeListener(usersChangeListener);
        }

        // A lookup starts only when none is running and nothing is cached. Returning to the
        // recommended category for the same account therefore reuses lookupedUsers.
        if (Sessions.hasCurrent() && TwitSuggestion.isRecommended(currentCategorySlug)
                && !lookupUsersInProgress && lookupedUsers.size() == 0) {
            lookupUsersInProgress = true;
            // The same id goes into a local for the callback and into the field. onResume replaces
            // the field when the account changes, which makes the earlier request's result stale.
            final long accountId = lookupUsersAccountId = Sessions.getCurrent().accountUserId;
            Sessions.getCurrent().getRecommendedUsers(new OnReadyListener<ArrayList<TwitUser>>() {
                @Override
                public void onReady(ArrayList<TwitUser> result, TwitException error) {
                    if(isFinishing()) return;
                    // A result for an earlier account is dropped.
                    if (accountId != lookupUsersAccountId) return;
                    // On failure, result is null and lookupedUsers stays empty, so the next
                    // updateUsersData call for this category retries.
                    lookupUsersInProgress = false;
                    if (result != null) {
                        lookupedUsers.clear();
                        for (TwitUser user : result) {
                            lookupedUsers.add(new DataListItem.User(user));
                        }
                    }
                    // Replaces the loading item with the users, or with an empty list after a
                    // failure.
                    usersChangeListener.onChange(false);
                }
            });
        }
    }

    @Override
    protected void onResume(boolean sessionChanged) {
        super.onResume(sessionChanged);
        // On a session change, the categories listener moves to the current session's suggestions
        // list. The users data is then rebound through updateUsersData.
        if (sessionChanged) {
            if (categoriesDataList != null) {
                categoriesDataList.removeOnChangeListener(categoriesChangeListener);
            }
            categoriesDataList = Sessions.hasCurrent()
                    ? Sessions.getCurrent().getSuggestionsDataList() : null;
            if (categoriesDataList != null) {
                categoriesDataList.addOnChangeListener(categoriesChangeListener);
            }
            // Recommended users of another account are fetched again. On the first resume they
            // are already loading for this one.
            if (Sessions.hasCurrent() && Sessions.getCurrent().accountUserId != lookupUsersAccountId) {
                lookupedUsers.clear();
                lookupUsersInProgress = false;
            }
            updateUsersData();
        }
        // Runs on every resume, not only after a session change, so the categories list is
        // refreshed once its last refresh is older than this interval.
        if (categoriesDataList != null &&
                categoriesDataList.getTimeIntervalFromLatestRefresh() > 0x5265C00l) {
            categoriesDataList.refresh();
        }
        // Both rebuilds are needed here, because changes that arrived while the activity was not
        // resumed were ignored by the listeners.
        categoriesChangeListener.onChange(false);
        usersChangeListener.onChange(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (usersDataList != null) {
            usersDataList.removeOnChangeListener(usersChangeListener);
        }
        if (categoriesDataList != null) {
            categoriesDataList.removeOnChangeListener(categoriesChangeListener);
        }
    }

}
