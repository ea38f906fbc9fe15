/*
 * Hosts three child list-of-lists fragments (owned, subscribed, listed) in one container and shows
 * one of them at a time. The child is chosen by the inline filter views or by the activity's
 * external filter menu. Both paths, as well as onCreate and switchToMemberships, end in onAction,
 * which swaps the visible child, moves the activated flag between filter views and pushes the
 * matching label to the hosting ExternalFilter.Viewer. Refresh, result and data-update calls go
 * only to the child currently shown. The host activity must implement ExternalFilter.Viewer,
 * because onCreate casts it.
 */
package com.handmark.tweetcaster.tabletui;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.handmark.tweetcaster.FragmentFeatures;
import com.handmark.tweetcaster.OnResultListener;
import com.handmark.tweetcaster.R;
import com.handmark.tweetcaster.SessionedFragment;

public class ListsFragment extends SessionedFragment implements FragmentFeatures.Refresh, OnResultListener,
        ExternalFilter.Controller
{

    private static final String ARG_IS_FOR_USER = "com.handmark.tweetcaster.source";
    private static final String ARG_USER_ID = "com.handmark.tweetcaster.user_id";

    /**
     * Filter views keyed by action id. The map stays empty when the inflated layout has no
     * filter_menu_layout, and onAction checks its size before touching activation.
     */
    private final SparseArray<View> actionsViews = new SparseArray<View>(3);
    /**
     * Label string ids keyed by action id, filled in onCreate; they also supply the external
     * filter menu items. The map is empty until onCreate runs, which is how switchToMemberships
     * tells whether setup has happened.
     */
    private final SparseArray<Integer> actionsStrings = new SparseArray<Integer>(3);
    private ListOfListsFragment ownershipsFragment;
    private ListOfListsFragment subscriptionsFragment;
    private ListOfListsFragment membershipsFragment;

    /**
     * The child currently shown; it is null until the first onAction call in onCreate.
     */
    private ListOfListsFragment currentFragment;
    /**
     * The selected action id; switchToMemberships can preset it before onCreate so that the first
     * onAction opens that tab.
     */
    private int currentAction = R.id.action_mine;

    private ExternalFilter.Viewer externalFilterViewer;

    /**
     * These arguments mark the lists as the signed-in session's own, so onCreate gives the
     * children the SOURCE_OWNERS, SOURCE_SUBSCR and SOURCE_MEMBERS sources.
     */
    public static ListsFragment createForCurrentSession() {
        ListsFragment fragment = new ListsFragment();
        final Bundle args = new Bundle();
        args.putBoolean(ARG_IS_FOR_USER, false);
        args.putLong(ARG_USER_ID, 0);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * These arguments mark the lists as another user's, which selects the SOURCE_USER_* sources.
     * The stored id starts at 0 and is overwritten by setUserId.
     */
    public static ListsFragment createForUser() {
        ListsFragment fragment = new ListsFragment();
        final Bundle args = new Bundle();
        args.putBoolean(ARG_IS_FOR_USER, true);
        args.putLong(ARG_USER_ID, 0);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing flag defaults to false, so without arguments set the fragment treats the lists
        // as the current session's.
        boolean forCurrentSession = !getArguments().getBoolean(ARG_IS_FOR_USER, false);

        externalFilterViewer = (ExternalFilter.Viewer) getActivity();

        // The label wording depends on whose lists are shown; the listed label is the same in both
        // cases.
        actionsStrings.put(R.id.action_mine, forCurrentSession ? R.string.lists_mine_filter_item
                : R.string.lists_theirs_filter_item);
        actionsStrings.put(R.id.action_i_follow, forCurrentSession ? R.string.lists_i_follow_filter_item
                : R.string.lists_they_follow_filter_item);
        actionsStrings.put(R.id.action_listed, R.string.lists_listed_filter_item);

        FragmentTransaction trans = getFragmentManager().beginTransaction();
        // Each child is looked up by tag first, so a child the fragment manager already holds, for
        // example after recreation, is reused instead of being added a second time.
        ownershipsFragment = (ListOfListsFragment) getFragmentManager().findFragmentByTag("userLists");
        if(ownershipsFragment == null) {
            ownershipsFragment = ListOfListsFragment.create(forCurrentSession ? ListOfListsFragment.SOURCE_OWNERS : ListOfListsFragment.SOURCE_USER_OWNERS,
                    getArguments().getLong(ARG_USER_ID, 0));
            trans.add(R.id.lists_container, ownershipsFragment, "userLists");
        }
        subscriptionsFragment = (ListOfListsFragment) getFragmentManager().findFragmentByTag("userFollow");
        if(subscriptionsFragment == null) {
            subscriptionsFragment = ListOfListsFragment.create(forCurrentSession ? ListOfListsFragment.SOURCE_SUBSCR : ListOfListsFragment.SOURCE_USER_SUBSCR,
                    getArguments().getLong(ARG_USER_ID, 0));
            trans.add(R.id.lists_container, subscriptionsFragment, "userFollow");
        }
        membershipsFragment = (ListOfListsFragment) getFragmentManager().findFragmentByTag("listed");
        if(membershipsFragment == null) {
            membershipsFragment = ListOfListsFragment.create(forCurrentSession ? ListOfListsFragment.SOURCE_MEMBERS : ListOfListsFragment.SOURCE_USER_MEMBERS,
                    getArguments().getLong(ARG_USER_ID, 0));
            trans.add(R.id.lists_container, membershipsFragment, "listed");
        }
        // All three children start hidden, whether new or restored; the onAction call below shows
        // only the selected one.
        trans.hide(ownershipsFragment);
        trans.hide(subscriptionsFragment);
        trans.hide(membershipsFragment);
        trans.commit();

        // Each child's visible hint follows this fragment's own hidden state, and onHiddenChanged
        // keeps it in step afterwards.
        ownershipsFragment.setUserVisibleHint(isHidden() ? false : true);
        subscriptionsFragment.setUserVisibleHint(isHidden() ? false : true);
        membershipsFragment.setUserVisibleHint(isHidden() ? false : true);

        // Here currentFragment is null, so onAction shows the child for currentAction without
        // hiding anything. No view exists yet and actionsViews is empty, so activation is left to
        // onCreateView.
        onAction(currentAction);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        View result = inflater.inflate(R.layout.tablet_lists_fragment, container, false);

        // Only layouts containing filter_menu_layout have inline filter views; without them,
        // selection goes through the external filter menu alone.
        if (result.findViewById(R.id.filter_menu_layout) != null) {
            boolean forCurrentSession = !getArguments().getBoolean(ARG_IS_FOR_USER, false);
            ((TextView)result.findViewById(R.id.action_mine_title))
                    .setText(forCurrentSession ? R.string.lists_mine_filter_item
                            : R.string.lists_theirs_filter_item);
            ((TextView)result.findViewById(R.id.action_follow_title))
                    .setText(forCurrentSession ? R.string.lists_i_follow_filter_item
                            : R.string.lists_they_follow_filter_item);

            // The clicked view's id is itself the action id, because these views use the same ids
            // that key actionsStrings and onAction's switch.
            View.OnClickListener itemsClick = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onAction(view.getId());
                }
            };

            View view;
            view = result.findViewById(R.id.action_mine);
            view.setOnClickListener(itemsClick);
            actionsViews.put(R.id.action_mine, view);

            view = result.findViewById(R.id.action_i_follow);
            view.setOnClickListener(itemsClick);
            actionsViews.put(R.id.action_i_follow, view);

            view = result.findViewById(R.id.action_listed);
            view.setOnClickListener(itemsClick);
            actionsViews.put(R.id.action_listed, view);

            // Marks the selection already made in onCreate, since onAction ran before these views
            // existed.
            actionsViews.get(currentAction).setActivated(true);
        }

        // The label is pushed only while this fragment is visible; onHiddenChanged pushes it when
        // the fragment is shown later.
        if(!isHidden()) {
            externalFilterViewer.showExternalFilterLabel(actionsStrings.get(currentAction));
        }

        return result;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // The null checks cover a call that arrives before onCreate has created or found the
        // children.
        if(ownershipsFragment != null) {
            ownershipsFragment.setUserVisibleHint(!hidden);
        }
        if(subscriptionsFragment != null) {
            subscriptionsFragment.setUserVisibleHint(!hidden);
        }
        if(membershipsFragment != null) {
            membershipsFragment.setUserVisibleHint(hidden ? false : true);
        }

        if(!hidden) {
            externalFilterViewer.showExternalFilterLabel(actionsStrings.get(currentAction));
        }
    }

    @Override
    public void onUpdateData(boolean sessionChanged) {
        if(currentFragment != null) {
            currentFragment.notifySessionOrDataChanged();
        }
    }

    @Override
    public void configureExternalFilterMenu(Menu menu) {
        // Each menu item uses the action id as its item id, so onExternalFilterMenuClicked can
        // pass getItemId straight to onAction.
        for (int i = 0; i < actionsStrings.size(); i++) {
            menu.add(0, actionsStrings.keyAt(i), 0, actionsStrings.valueAt(i));
        }
    }

    @Override
    public void onExternalFilterMenuClicked(MenuItem menuItem) {
        onAction(menuItem.getItemId());
    }

    @Override
    public void refresh() {
        if(currentFragment != null) {
            currentFragment.refresh();
        }
    }

    @Override
    public void onResult(String tag, boolean succeeded, Object... data) {
        if(currentFragment != null) {
            currentFragment.onResult(tag, succeeded, data);
        }
    }

    /**
     * Maps an action id to its child, then hides the previous child and shows the new one in a
     * single transaction. Selecting the child already shown commits nothing but still updates
     * activation and the label. Example: with currentAction action_mine and id action_listed,
     * ownerships is hidden, memberships is shown, the mine view is deactivated and the listed view
     * activated.
     */
    private void onAction(int id) {
        ListOfListsFragment fragment = null;
        switch (id) {
            case R.id.action_mine:
                fragment = ownershipsFragment;
                break;
            case R.id.action_i_follow:
                fragment = subscriptionsFragment;
                break;
            case R.id.action_listed:
                fragment = membershipsFragment;
                break;
        }
        if(fragment != null && fragment != currentFragment) {
            FragmentTransaction trans = getFragmentManager().beginTransaction();
            if(currentFragment != null) {
                trans.hide(currentFragment);
            }
            trans.show(fragment);
            trans.commit();
            currentFragment = fragment;
        }

        // Deactivation reads the old currentAction, so it has to happen before the assignment
        // below.
        if(actionsViews.size() > 0 && currentAction != -1) {
            actionsViews.get(currentAction).setActivated(false);
        }
        currentAction = id;
        if(actionsViews.size() > 0) {
            actionsViews.get(currentAction).setActivated(true);
        }

        if(!isHidden()) {
            externalFilterViewer.showExternalFilterLabel(actionsStrings.get(currentAction));
        }
    }

    /**
     * Before onCreate the action map is empty and no child exists yet, so the choice is only
     * stored for onCreate's onAction call; after setup it switches at once.
     */
    public void switchToMemberships() {
        if(actionsStrings.size() == 0) {
            currentAction = R.id.action_listed;
        } else {
            onAction(R.id.action_listed);
        }
    }

    /**
     * The id is written into the arguments so that children created later in onCreate pick it up,
     * and it is forwarded to any children that already exist.
     */
    public void setUserId(long userId) {
        getArguments().putLong(ARG_USER_ID, userId);
        if(ownershipsFragment != null) {
            ownershipsFragment.setUserId(userId);
        }
        if(subscriptionsFragment != null) {
            subscriptionsFragment.setUserId(userId);
        }
        if(membershipsFragment != null) {
            membershipsFragment.setUserId(userId);
        }
    }

}
