/*
 * Tablet search screen that hosts a search box fragment, a saved and recent searches panel placed
 * by screen orientation, and one swappable result area. Queries arrive through onSearch from the
 * child fragments or from the launching intent. onSearch routes each one either to a chooser of
 * search kinds or to a SearchResultFragment, and records searches that were run as recent
 * searches.
 */
package com.handmark.tweetcaster.tabletui;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import com.handmark.tweetcaster.BaseActivity;
import com.handmark.tweetcaster.R;
import com.handmark.tweetcaster.data.Kernel;
import com.handmark.utils.RecentSearchStore;
import com.handmark.utils.getScreenOrientationHelper;

import java.util.regex.Matcher;

public class SearchActivity extends BaseActivity implements
        SearchFragment.OnSearchListener, SearchFragment.OnSaveListener {

    public static final String EXTRA_NAME_SEARCH_TYPE = "search_type";
    public static final String EXTRA_NAME_SEARCH_STRING = "search_string";

    public static final int MENU_NEARBY = 0;

    /**
     * Search type codes passed to onSearch; SearchResultFragment treats 2 as nearby, 3 and 4 as
     * people, and any other code as a text search.
     */
    public static final int SEARCH_ALL = 0;
    public static final int SEARCH_TWEETS = 1;
    public static final int SEARCH_NEARBY = 2;
    public static final int SEARCH_PEOPLE = 3;
    public static final int SEARCH_USERS = 4;
    public static final int SEARCH_TRENDS = 5;

    public SearchActivity() {
        sessionRequired = false;
    }

    /**
     * The fragment currently in R.id.result, a SearchChooserFragment or a SearchResultFragment;
     * only replaceMainFragment assigns it.
     */
    private Fragment fCurrent;
    private SearchFragment fSearch;
    private SavedSearchFragment fSavedSearch;

    protected void create1(Bundle savedInstanceState) {
        setContentView(R.layout.tablet_search_activity);

        getScreenOrientationHelper helper = new getScreenOrientationHelper(this);
        // fSavedSearch is still null here, so the panel starts with fresh arguments.
        fSavedSearch = replaceSearchesFragmentByOrientation(helper.getOrientation());

        fSearch = new SearchFragment();
        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.add(R.id.search, fSearch);
        ft.commit();

        // The first match of the trend pattern in the data string becomes a trend search;
        // otherwise both extras must be present, with -100 marking a missing type.
        if (getIntent().getDataString() != null) {
            Matcher m = Kernel.trendMatcher.matcher(getIntent().getDataString());
            if (m.find())
                onSearch(SEARCH_TRENDS, m.group());
        } else if (getIntent().getIntExtra(EXTRA_NAME_SEARCH_TYPE, -100) != -100
                && getIntent().getStringExtra(EXTRA_NAME_SEARCH_STRING) != null) {
            onSearch(getIntent().getIntExtra(EXTRA_NAME_SEARCH_TYPE, -100),
                    getIntent().getStringExtra(EXTRA_NAME_SEARCH_STRING));
        }

        // Calls search directly with type 2, skipping onSearch, so no recent entry is saved and
        // the save button is left as it was.
        findViewById(R.id.nearby).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fSearch != null)
                    fSearch.setText("");
                search(2, null);
            }
        });
    }

    /**
     * Shows the top container in portrait and the left one otherwise, then swaps in a new panel
     * built from the old panel's arguments so the chosen tab carries over; commitAllowingStateLoss
     * does not throw if the activity state was already saved.
     */
    private SavedSearchFragment replaceSearchesFragmentByOrientation(int orientation) {
        int position;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            position = R.id.searches_top;
            findViewById(R.id.searches_top).setVisibility(View.VISIBLE);
            findViewById(R.id.searches_left).setVisibility(View.GONE);
        } else {
            position = R.id.searches_left;
            findViewById(R.id.searches_top).setVisibility(View.GONE);
            findViewById(R.id.searches_left).setVisibility(View.VISIBLE);
        }

        SavedSearchFragment result;
        if (fSavedSearch == null) {
            result = (SavedSearchFragment) Fragment.instantiate(this, SavedSearchFragment.class.getName());
        } else {
            result = (SavedSearchFragment) Fragment.instantiate(this, SavedSearchFragment.class.getName(), fSavedSearch.getArguments());
        }
        FragmentManager fm = getFragmentManager();
        FragmentTransaction trans = fm.beginTransaction();
        if (fSavedSearch != null)
            trans.remove(fSavedSearch);
        trans.add(position, result);
        trans.commitAllowingStateLoss();

        return result;
    }

    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // reload saved searches fragment with parameters depending on orientation
        fSavedSearch = replaceSearchesFragmentByOrientation(newConfig.orientation);
    }

    private void search(int index, String text) {
        // fCurrent is assigned as soon as replaceMainFragment runs, before the transaction
        // executes, so the cast holds; the new fragment keeps the query and starts it once its
        // view exists.
        if (!(fCurrent instanceof SearchResultFragment)) {
            replaceMainFragment(new SearchResultFragment());
        }
        ((SearchResultFragment) fCurrent).search(text, index);
    }

    private void replaceMainFragment(Fragment fragment) {
        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        if (fCurrent != null)
            ft.remove(fCurrent);
        fCurrent = fragment;
        ft.add(R.id.result, fCurrent);
        ft.commit();
    }

    /**
     * Save is enabled for every type except -2, used when a saved or recent entry is picked.
     * Example: onSearch(1, "cats") shows results and adds "cats" to the recent store, onSearch(-1,
     * "cats") only offers the chooser, and onSearch(-1, "") does nothing.
     */
    public void onSearch(int index, String text) {
        if (fSearch != null)
            fSearch.setSaveButtonEnabled(true);
        System.out.println("onSearch " + index + " " + text);
        switch (index) {
            case -2:
                // select saved item
                if (fSearch != null) {
                    fSearch.setText(text);
                    fSearch.setSaveButtonEnabled(false);
                }
                search(index, text);
                break;
            case -1:
                // show search chooser
                if (text.length() > 0) {
                    if (!(fCurrent instanceof SearchChooserFragment)) {
                        replaceMainFragment(new SearchChooserFragment());
                    }
                    ((SearchChooserFragment) fCurrent).setText(text);
                }
                break;
            case SEARCH_TRENDS:
                if (fSearch != null)
                    fSearch.setText(text);
                search(index, text);
                saveRecent(text);
                break;
            default:
                search(index, text);
                saveRecent(text);
                break;
        }
    }

    public void onSave() {
        if (fSavedSearch != null) {
            fSavedSearch.update();
        }
    }

    /**
     * Null or empty queries are never recorded.
     */
    private void saveRecent(String text) {
        if (text == null || text.length() == 0)
            return;
        RecentSearchStore recents = new RecentSearchStore(this);
        recents.add(text);
    }
}
