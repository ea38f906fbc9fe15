/*
 * Shows three pages of lists for one user, picked by the numeric id extra, in a ViewPager kept in
 * step with a row of radio tabs. Checking a tab moves the pager, and selecting a page checks the
 * matching tab; tab order and page indices 0, 1 and 2 line up. create1 sets the layout and wires
 * the home, create and search buttons. create builds the pages through displayData, then checks
 * the tab named by the page extra. Every page that was built is destroyed in onDestroy.
 */
package com.handmark.tweetcaster;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.handmark.twitapi.TwitUser;

import java.util.ArrayList;

public class ListsChooser extends BaseActivity {
    private ViewPager pager;
    private ArrayList<BasePage> pages = new ArrayList<BasePage>();

    private TwitUser user;

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        public void onPageScrollStateChanged(int status) {
        }

        // Maps the page index back to its tab, so the radio row follows swipes.
        public void onPageSelected(int pageIndex) {
            int id = 0;
            switch (pageIndex) {
            case 0:
                id = R.id.tab_lists_i_follow;
                break;
            case 1:
                id = R.id.tab_my_lists;
                break;
            case 2:
                id = R.id.tab_lists_following_me;
                break;
            }
            ((RadioButton) findViewById(id)).setChecked(true);
        }
    };

    /**
     * Goes to the account screen when there is no kernel or session, otherwise to the timeline;
     * either way this screen finishes.
     */
    View.OnClickListener homeClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (Tweetcaster.kernel == null || Tweetcaster.kernel.getCurrentSession() == null) {
                Intent intent = new Intent(ListsChooser.this, Accounts.class);
                startActivity(intent);                
            } else {
                Intent intent = new Intent(ListsChooser.this, TimelineActivity.class);
                startActivity(intent);
            }
            finish();
        }
    };

    /**
     * Create and search act only when there is a live session; otherwise the tap does nothing.
     */
    View.OnClickListener createClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (Tweetcaster.kernel != null && Tweetcaster.kernel.getCurrentSession() != null) {
                Intent intent = new Intent(ListsChooser.this, NewTwitActivity.class);
                startActivity(intent);
            }
        }
    };

    View.OnClickListener searchClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (Tweetcaster.kernel != null && Tweetcaster.kernel.getCurrentSession() != null) {
                Intent intent = new Intent(ListsChooser.this, SearchActivity.class);
                startActivity(intent);
            }
        }
    };

    @Override
    protected void create1(Bundle savedInstanceState) {
        setContentView(R.layout.lists_chooser);
        findViewById(R.id.search).setOnClickListener(searchClickListener);
        findViewById(R.id.create).setOnClickListener(createClickListener);
        findViewById(R.id.home).setOnClickListener(homeClickListener);
        if (is_premium) {
            findViewById(R.id.ad).setVisibility(View.GONE);
        }
    }

    @Override
    public void create(Bundle savedInstanceState) {
        String id = getIntent().getStringExtra("id");
        
        RadioGroup tabs = (RadioGroup) findViewById(R.id.radiogroup);

        // Tab ids map to page indices 0 to 2, the same order the pages are added in displayData.
        tabs.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                int pageIndex = 0;
                switch (checkedId) {
                case R.id.tab_lists_i_follow:
                    pageIndex = 0;
                    break;
                case R.id.tab_my_lists:
                    pageIndex = 1;
                    break;
                case R.id.tab_lists_following_me:
                    pageIndex = 2;
                    break;
                }
                // the pager is only set up when the user was found
                if (pager != null) {
                    pager.setCurrentItem(pageIndex);
                }
            }
        });

        // displayData runs before the first tab is checked, so that check can already move the
        // pager when the user was found.
        displayData(id);
        // The page extra defaults to 0. The values 1 and 2 pick the other tabs, and any other
        // value falls back to the first tab.
        int cur_tab = getIntent().getIntExtra("page", 0);
        if (cur_tab == 2) {
            tabs.check(R.id.tab_lists_following_me);
        } else if (cur_tab == 1) {
            tabs.check(R.id.tab_my_lists);
        } else {
            tabs.check(R.id.tab_lists_i_follow);
        }
    }

    @Override
    protected void onDestroy() {
        // Each page is destroyed before the activity itself goes.
        for (BasePage page : pages) {
            page.destroy();
        }
        super.onDestroy();
    }

    /**
     * id must be a numeric string, since Long.valueOf throws on null or other text. An unknown
     * user leaves no pages and a null pager, so the tabs then do nothing.
     */
    public void displayData(String id) {
        user = Tweetcaster.kernel.db.fetchUser(Long.valueOf(id));

        if (user != null) {
            boolean my_user = false;
            if (Tweetcaster.kernel.getCurrentSession() != null
                    && user.id.equals(Tweetcaster.kernel.getCurrentSession().user.id))
                my_user = true;

            // For a user other than the signed-in account, the tabs get the they_follow, theirs
            // and follow_them labels.
            if (!my_user) {
                ((RadioButton) findViewById(R.id.tab_lists_i_follow)).setText(R.string.they_follow);
                ((RadioButton) findViewById(R.id.tab_my_lists)).setText(R.string.theirs);
                ((RadioButton) findViewById(R.id.tab_lists_following_me))
                        .setText(R.string.follow_them);
            }

            // Each page is built with its own index 0, 1 or 2, the same index its tab maps to.
            ListsChooserPage page_1 = new ListsChooserPage(this, user, 0);
            pages.add(page_1);

            ListsChooserPage page_2 = new ListsChooserPage(this, user, 1);
            pages.add(page_2);

            ListsChooserPage page_3 = new ListsChooserPage(this, user, 2);
            pages.add(page_3);

            pager = (ViewPager) findViewById(R.id.viewPager);
            pager.setAdapter(new PagesPagerAdapter(pages));
            pager.setOnPageChangeListener(pageChangeListener);
            // With three pages, a limit of 2 on each side keeps all of them alive whichever one is
            // shown.
            pager.setOffscreenPageLimit(2);

            // Every page is asked to show its data at once, not only the visible one.
            for (BasePage cpage : pages) {
                cpage.displayNewData();
            }
        }
    }
}
