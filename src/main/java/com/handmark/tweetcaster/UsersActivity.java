/*
 * Hosts two UsersFragment pages, the followers and the friends of one user id, in a ViewPager with
 * radio-button tabs, plus a text filter and a refresh menu item. FragmentsViewPagerAndTabsHelper
 * builds the pages through createTabFragment and reports the visible page through
 * onCurrentTabFragmentChanged, which sets currentFragment. The filter text is kept in
 * filterString, fragments read it through getFilterString, and each edit asks the current fragment
 * to redraw. Refresh and active-tab clicks act on currentFragment, so they rely on the helper
 * having reported a page first.
 */
package com.handmark.tweetcaster;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.handmark.tweetcaster.utils.FragmentsViewPagerAndTabsHelper;

public class UsersActivity extends SessionedActivity implements UsersFragment.FilterStringProvider, FragmentsViewPagerAndTabsHelper.Controller {

    /**
     * Values for the start-page extra; only FRIENDS selects the second tab, and every other value
     * selects the first.
     */
    public static final int FOLLOWERS = 100;
    public static final int FRIENDS = 200;

    private static final String EXTRA_START_PAGE = "com.handmark.tweetcaster.start_page";

    private static final String EXTRA_USER_ID = "com.handmark.tweetcaster.user_id";

    public static Intent getOpenIntent(Context context, int initPage, long userId) {
        return new Intent(context, UsersActivity.class)
                .putExtra(EXTRA_START_PAGE, initPage)
                .putExtra(EXTRA_USER_ID, userId);
    }

    private UsersFragment currentFragment;
    /**
     * Starts empty and is only ever replaced by the EditText's text, so getFilterString never
     * returns null.
     */
    private String filterString = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.users_activity);

        Toolbar mToolbar = (Toolbar) findViewById(R.id.header_toolbar);
        mToolbar.inflateMenu(R.menu.users_activity);
        // Every menu click is reported as handled, but only the refresh item acts, on whichever
        // page is current.
        mToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.menu_refresh) {
                    currentFragment.refresh();
                }
                return true;
            }
        });

        final EditText filterEditText = (EditText) findViewById(R.id.filter);
        filterEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                filterString = filterEditText.getText().toString();

                // The text can change before the pager has reported any page, so currentFragment
                // may still be null here.
                if (currentFragment != null) {
                    currentFragment.notifySessionOrDataChanged();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        ViewPager pager = (ViewPager)findViewById(R.id.viewPager);

        RadioGroup tabsLayout = (RadioGroup)findViewById(R.id.radiogroup);
        RadioButton[] tabs = new RadioButton[2];
        tabs[0] = (RadioButton)findViewById(R.id.tab1);
        tabs[1] = (RadioButton)findViewById(R.id.tab2);

        FragmentsViewPagerAndTabsHelper.initialize(this, pager, tabsLayout, tabs);

        // Defaults to FOLLOWERS. For example, FRIENDS (200) checks tab2, while FOLLOWERS (100) or
        // any unknown value checks tab1.
        int initPage = getIntent().getIntExtra(EXTRA_START_PAGE, FOLLOWERS);
        (initPage == FRIENDS ? tabs[1] : tabs[0]).setChecked(true);
    }

    @Override
    public Fragment createTabFragment(int position) {
        // Both tabs use the same user id extra, 0 if missing. Only the second argument differs:
        // FRIENDS for position 1 and FOLLOWERS for every other position.
        switch (position) {
            case 1: {
                return UsersFragment.create(getIntent().getLongExtra(EXTRA_USER_ID, 0), UsersFragment.FRIENDS);
            }
            default: {
                return UsersFragment.create(getIntent().getLongExtra(EXTRA_USER_ID, 0), UsersFragment.FOLLOWERS);
            }
        }
    }

    @Override
    public void onCurrentTabFragmentChanged(Fragment fragment) {
        this.currentFragment = (UsersFragment) fragment;
    }

    @Override
    public void onActiveTabClicked(View activeTab) {
        // Tapping the tab that is already selected scrolls its page back to the top.
        currentFragment.jumpToTop();
    }

    @Override
    public boolean onActiveTabLongClicked(View activeTab) {
        // Returning false leaves a long press unhandled.
        return false;
    }

    @Override
    public String getFilterString() {
        return filterString;
    }
}
