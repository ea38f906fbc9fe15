/*
 * Shows the Twitter lists a user owns merged with those they subscribe to. It works either as the
 * signed-in user's page in the main activity (user ID 0) or for another user. The constructors
 * only set up views and listeners. displayData builds the MergedDataList from the current session,
 * registers changeListener and creates the adapter, so displayNewData, update and onDestroy do
 * nothing before it runs. An optional bubble view flashes until the first activation shows a
 * smart-lists tip and clears a stored preference flag.
 */
package com.handmark.tweetcaster;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.handmark.tweetcaster.datalists.MergedDataList;
import com.handmark.tweetcaster.datalists.OnChangeListener;
import com.handmark.tweetcaster.dialogs.MenuDialog;
import com.handmark.tweetcaster.dialogs.MessageDialog;
import com.handmark.tweetcaster.preference.AppPreferences;
import com.handmark.tweetcaster.sessions.Sessions;
import com.handmark.twitapi.TwitList;

import java.util.ArrayList;

public class ListsPage extends BasePage implements IPageActivated {
    private MergedDataList<TwitList> mergedUserLists;
    private ListsAdapter adapter;
    private ListView listView;
    private long user_id;
    private boolean mainActivityPage;
    private static final int COMMAND_SEARCH_BY_USER = 10;
    private static final int COMMAND_NEW_LIST = 11;
    private static final String SMART_LISTS_FIRST_LAUNCH = "smart_lists_first_launch";
    /**
     * Read only in displayData: a non-null value there gives checkable rows. Setting it afterwards
     * changes nothing until displayData runs again.
     */
    public ListsAdapter.OnCheckedChangedListener onCheckedChangedListener;

    public ListsPage(Activity activity, RelativeLayout container, long user_id) {
        super(activity, R.layout.lists_layout);
        // The bubble constructor passes null, so in that case the view is not added to any
        // container here.
        if (container != null) { //Are we from page?
            container.addView(getView());
        }
        // A user ID of 0 marks the main page. The real ID is taken from the session in
        // displayData.
        mainActivityPage = (user_id == 0);
        this.user_id = user_id;
        listView = (ListView) getView().findViewById(R.id.list);
        listView.setEmptyView(getView().findViewById(R.id.empty));
        listView.setOnItemClickListener(new ListsListViewItemClickListener());

        listView.setOnItemLongClickListener(new ListsListViewItemLongClickListener(activity) {
            @Override
            public void onListChanged() {
                displayNewData();
            }
        });

        // displayData hides this button on other users' pages, so the add menu is reachable only
        // on the main page.
        getView().findViewById(R.id.add_list).setOnClickListener(newListClick);
    }

    private View bubble;

    public ListsPage(Activity activity, View bubble) {
        this(activity, null, 0);
        this.bubble = bubble;
        // The flag defaults to true, so the bubble flashes until onActivated writes false.
        if (AppPreferences.getBoolean(SMART_LISTS_FIRST_LAUNCH, true)) {
            bubble.setVisibility(View.VISIBLE);
            Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.badge_flash);
            bubble.startAnimation(anim);
        }
    }

    @Override
    public void onActivated() {
        if (bubble != null) {
            // The tip is shown at most once. The flag is stored as false and bubble is set to
            // null, so later activations skip this block. Pages built without a bubble never enter
            // it.
            if (AppPreferences.getBoolean(SMART_LISTS_FIRST_LAUNCH, true)) {
                new MessageDialog.Builder(getActivity()).setTitle(R.string.title_about_smartlist).setMessage(R.string.smart_lists_tip_message).show();
                bubble.setVisibility(View.GONE);
                bubble.clearAnimation();
                bubble = null;
                AppPreferences.putBoolean(SMART_LISTS_FIRST_LAUNCH, false);
            }
        }
    }

    @Override
    public void onDestroy() {
        if (mergedUserLists != null) {
            mergedUserLists.removeOnChangeListener(changeListener);
        }
    }

    @Override
    public void displayData() {
        if (Sessions.getCurrent() != null) {
            if (mainActivityPage) {
                user_id = Sessions.getCurrent().getUser().id;
            }
            if (!mainActivityPage) {
                // Other users' pages hide the title and add button and merge per-user data lists
                // from the session. The main page merges the session's own ownership and
                // subscription lists.
                getView().findViewById(R.id.title).setVisibility(View.GONE);
                getView().findViewById(R.id.add_list).setVisibility(View.GONE);
                mergedUserLists = new MergedDataList<TwitList>(
                        Sessions.getCurrent().getUserOwnershipsListsDataList(user_id),
                        Sessions.getCurrent().getUserSubscriptionsListsDataList(user_id)
                );
            } else {
                mergedUserLists = new MergedDataList<TwitList>(
                        Sessions.getCurrent().ownershipsLists,
                        Sessions.getCurrent().subscriptionsLists
                );
            }

            mergedUserLists.addOnChangeListener(changeListener);

            //Reload own lists when refresh on launch is enabled.
            if (mainActivityPage && AppPreferences.getBoolean(R.string.key_refresh_launch, true)) {
                // Only the main page reloads here, and only when the refresh-on-launch preference
                // is on (default true).
                mergedUserLists.reload();
            }

            // The listener is handed to the adapter even when null. Only its presence chooses
            // CHECKABLE over NORMAL.
            if (onCheckedChangedListener != null) {
                adapter = new ListsAdapter(getActivity(), ListsAdapter.ViewType.CHECKABLE);
            } else {
                adapter = new ListsAdapter(getActivity(), ListsAdapter.ViewType.NORMAL);
            }
            adapter.setOnCheckedChangedListener(onCheckedChangedListener);
            adapter.setData(mergedUserLists.fetch());
            listView.setAdapter(adapter);
        }
    }

    @Override
    public void displayNewData(boolean isAfterStreaming) {
        if (adapter != null) {
            adapter.setData(mergedUserLists.fetch());
        }
    }

    @Override
    public boolean isFilterNotSupported() {
        return true;
    }

    @Override
    public void jumpToTop() {
        listView.setSelection(0);
    }

    @Override
    public void update() {
        // Before displayData there is no merged list, so even the base update is skipped.
        if (mergedUserLists != null) {
            super.update();
            mergedUserLists.reload();
        }
    }

    private final OnChangeListener changeListener = new OnChangeListener() {
        @Override
        public void onChange(boolean isAfterStreaming) {
            displayNewData();
        }
    };

    /**
     * Offers two add actions in a menu dialog. The item codes map back to newList and searchLists,
     * and any other code does nothing.
     */
    private View.OnClickListener newListClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            ArrayList<MenuItemDetails> menuItems = new ArrayList<MenuItemDetails>();
            menuItems.add(new MenuItemDetails(R.string.create_new_list, COMMAND_NEW_LIST));
            menuItems.add(new MenuItemDetails(R.string.search_by_user, COMMAND_SEARCH_BY_USER));
            new MenuDialog.Builder(getActivity())
                    .setTitle(R.string.title_add_a_list)
                    .setItems(menuItems)
                    .setOnItemSelectedListener(new MenuDialog.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(MenuItemDetails item) {
                            switch (item.code) {
                                case COMMAND_NEW_LIST:
                                    newList();
                                    break;
                                case COMMAND_SEARCH_BY_USER:
                                    searchLists();
                                    break;
                            }
                        }
                    }).show();
        }
    };

    public void searchLists() {
        Intent intent = new Intent();
        intent.setClass(getActivity(), SearchUsersActivity.class);
        intent.setAction("search_lists");
        getActivity().startActivity(intent);
    }

    private void newList() {
        Intent intent = new Intent();
        intent.setClass(getActivity(), ListEditActivity.class);
        // The flag is put as the string "true", not a boolean, so the receiving side must read a
        // string extra.
        intent.putExtra("com.handmark.tweetcaster.is_new_list", "true");
        getActivity().startActivity(intent);
    }
}
