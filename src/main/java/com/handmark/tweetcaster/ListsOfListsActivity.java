/*
 * Shows three pages of Twitter lists for one user in a view pager with radio-button tabs: lists
 * they follow, lists they own, and lists they belong to. The activity builds the tabs and creates
 * one ListOfListsFragment per page. Each fragment picks its data list from the current session by
 * user id and page type, and redraws from it when it changes. Results from list actions are
 * forwarded to the fragment the pager last reported as current.
 */
package com.handmark.tweetcaster;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.handmark.tweetcaster.datalists.DataList;
import com.handmark.tweetcaster.datalists.OnChangeListener;
import com.handmark.tweetcaster.listeners.BaseToolbarMenuItemOnClickListener;
import com.handmark.tweetcaster.listeners.HomeOnClickListener;
import com.handmark.tweetcaster.listeners.ListsListViewItemClickListener;
import com.handmark.tweetcaster.sessions.Sessions;
import com.handmark.tweetcaster.utils.FragmentsViewPagerAndTabsHelper;

public class ListsOfListsActivity extends SessionWithAdActivity implements OnResultListener,
        FragmentsViewPagerAndTabsHelper.Controller {
    
    private static final String EXTRA_USER_ID = "com.handmark.tweetcaster.id";
    private static final String EXTRA_START_PAGE = "com.handmark.tweetcaster.page";
    
    /**
     * Page indexes. They match the order of the tabs array and the switch in createTabFragment.
     */
    public static final int SUBSCRIPTIONS = 0, OWNERSHIPS = 1, MEMBERSHIPS = 2;
    
    public static Intent getOpenIntent(Context context, long userId, int startPage) {
        return new Intent(context, ListsOfListsActivity.class)
            .putExtra(EXTRA_USER_ID, userId)
            .putExtra(EXTRA_START_PAGE, startPage);
    }
    
    /**
     * Index order must match the page constants, since the start page extra is used directly as an
     * index here.
     */
    private RadioButton[] tabs;
    private ListOfListsFragment currentFragment;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lists_of_lists_activity);

        Toolbar toolbar = (Toolbar) findViewById(R.id.header_toolbar);
        toolbar.setNavigationOnClickListener(new HomeOnClickListener());
        toolbar.inflateMenu(R.menu.lists_of_lists_activity);
        toolbar.setOnMenuItemClickListener(new BaseToolbarMenuItemOnClickListener(this));
        
        ViewPager viewPager = (ViewPager) findViewById(R.id.viewPager);
        
        RadioGroup radiogroup = (RadioGroup) findViewById(R.id.radiogroup);
        tabs = new RadioButton[3];
        tabs[0] = (RadioButton) findViewById(R.id.tab_lists_i_follow);
        tabs[1] = (RadioButton) findViewById(R.id.tab_my_lists);
        tabs[2] = (RadioButton) findViewById(R.id.tab_lists_following_me);

        FragmentsViewPagerAndTabsHelper.initialize(this, viewPager, radiogroup, tabs);
        // The start page extra indexes the tabs array directly, defaulting to the subscriptions
        // tab, so it must be 0 to 2.
        tabs[getIntent().getIntExtra(EXTRA_START_PAGE, SUBSCRIPTIONS)].setChecked(true);
    }
    
    @Override
    protected void onResume(boolean sessionChanged) {
        super.onResume(sessionChanged);
        if (sessionChanged) {
            // When the shown user is not the signed-in account, the tabs switch to third-person
            // labels; for the user's own account the layout's labels stay.
            if (Sessions.hasCurrent() && !Sessions.isCurrent(getIntent().getLongExtra(EXTRA_USER_ID, 0))) {
                tabs[0].setText(R.string.they_follow);
                tabs[1].setText(R.string.theirs);
                tabs[2].setText(R.string.follow_them);
            }
        }
    }

    @Override
    public Fragment createTabFragment(int tabPosition) {
        // Maps page index to fragment type: 1 to owned lists, 2 to memberships, and any other
        // index to subscriptions.
        switch (tabPosition) {
        case OWNERSHIPS: 
            return ListOfListsFragment.create(getIntent().getLongExtra(EXTRA_USER_ID, 0), ListOfListsFragment.OWNERS);
        case MEMBERSHIPS: 
            return ListOfListsFragment.create(getIntent().getLongExtra(EXTRA_USER_ID, 0), ListOfListsFragment.MEMBERS);
        default:
            return ListOfListsFragment.create(getIntent().getLongExtra(EXTRA_USER_ID, 0), ListOfListsFragment.SUBSCR);
        }
    }

    @Override
    public void onCurrentTabFragmentChanged(Fragment fragment) {
        // Remembered so onResult can reach the page the user is looking at.
        currentFragment = (ListOfListsFragment) fragment;
    }

    @Override
    public void onActiveTabClicked(View view) {}

    @Override
    public boolean onActiveTabLongClicked(View view) {
        return false;
    }

    @Override
    public void onResult(String tag, boolean success, Object... args) {
        // Expects the pager helper to have reported a current fragment before any result arrives.
        currentFragment.onResult(tag, success, args);
    }
    
    public static class ListOfListsFragment extends SessionedFragment implements OnResultListener {
        
        private static final String ARG_USER_ID = "com.handmark.tweetcaster.user_id";
        private static final String ARG_SOURCE = "com.handmark.tweetcaster.source";
        
        /**
         * Fragment source types stored in the arguments. They use values distinct from the
         * activity's page indexes.
         */
        public static final int OWNERS = 10, SUBSCR = 20, MEMBERS = 30;
    
        /**
         * Keeps the user id and type in the fragment arguments, which is where onUpdateData reads
         * them back from.
         */
        public static ListOfListsFragment create(long userId, int type) {
            ListOfListsFragment result = new ListOfListsFragment();
            Bundle args = new Bundle();
            args.putInt(ARG_SOURCE, type);
            args.putLong(ARG_USER_ID, userId);
            result.setArguments(args);
            return result;
        }
        
        private ListsAdapter adapter;
        private DataList dataList;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The adapter is made once per fragment instance and reused by every list view
            // onCreateView builds.
            adapter = new ListsAdapter(getActivity(), ListsAdapter.PHONE_NORMAL);
        }
        
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            ListView listView = new ListView(getActivity());
            listView.setAdapter(adapter);
            // One listener instance handles both short and long clicks on list rows.
            ListsListViewItemClickListener listViewItemClickListener = new ListsListViewItemClickListener(getActivity());
            listView.setOnItemClickListener(listViewItemClickListener);
            listView.setOnItemLongClickListener(listViewItemClickListener);
            return listView;
        }
        
        @Override
        public void onDestroy() {
            super.onDestroy();
            if (dataList != null) {
                dataList.removeOnChangeListener(changeListener);
            }
        }
        
        @Override
        public void onUpdateData(boolean sessionChanged) {
            // On a session change the listener is moved from the old data list to the newly chosen
            // one, so only one data list feeds this adapter.
            if (sessionChanged) {
                if (dataList != null) {
                    dataList.removeOnChangeListener(changeListener);
                }
                if (Sessions.hasCurrent()) {
                    long userId = getArguments().getLong(ARG_USER_ID, 0);
                    switch (getArguments().getInt(ARG_SOURCE, 0)) {
                    case OWNERS:
                        // The signed-in user's own lists come from the session's shared data
                        // lists; for other users a per-user data list is requested by id.
                        dataList = Sessions.isCurrent(userId) ? Sessions.getCurrent().ownershipsLists : Sessions.getCurrent().getUserOwnershipsListsDataList(userId);
                        break;
                    case SUBSCR:
                        dataList = Sessions.isCurrent(userId) ? Sessions.getCurrent().subscriptionsLists : Sessions.getCurrent().getUserSubscriptionsListsDataList(userId);
                        break;
                    case MEMBERS: 
                        dataList = Sessions.isCurrent(userId) ? Sessions.getCurrent().membershipsLists : Sessions.getCurrent().getUserMemberhipsListsDataList(userId);
                        break;
                    }
                } else {
                    dataList = null;
                }
                if (dataList != null) { 
                    dataList.addOnChangeListener(changeListener);
                }
            }
            if (dataList != null) {
                // 30 * 60 * 1000 = 1,800,000 ms; data older than half an hour is reloaded whenever
                // the fragment updates.
                if (dataList.getTimeIntervalFromLatestRefresh() > 30 * 60 * 1000) { // 30 minutes
                    dataList.reload();
                }
            }
            // Redraws from whatever data is already fetched, without waiting for the reload.
            changeListener.onChange(false);
        }
        
        private final OnChangeListener changeListener = new OnChangeListener() {
            
            @Override
            public void onChange(boolean isAfterStreaming) {
                // Only the resumed, visible pager page redraws; other pages catch up on their next
                // onUpdateData.
                if (isResumed() && getUserVisibleHint()) {
                    adapter.setData(dataList != null ? dataList.fetch() : null);
                }
            }
        };

        @Override
        public void onResult(String tag, boolean success, Object... args) {
            switch (tag) {
                // A changed list only needs a redraw from the current data list. Every result,
                // this one included, is then passed on to ListActionsHelper.
                case "list_actions_helper_list_changed": {
                    changeListener.onChange(false);
                    break;
                }
            }
            ListActionsHelper.onResult(getActivity(), tag, success, args);
        }
    }
    
}
