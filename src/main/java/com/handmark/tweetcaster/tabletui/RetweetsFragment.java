/*
 * Switches between three retweet timelines, each a TweetsFragment added to the same container,
 * with only one shown at a time. onCreate finds or creates the three children, hides them all and
 * selects the default. Tab views in the layout, when present, and the host's external filter menu
 * both send a choice to onAction. onAction swaps the shown child, moves the activated tab and
 * updates the host's filter label. currentFragment is the one child that receives refresh,
 * data-change and result calls. The host activity must implement ExternalFilter.Viewer.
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
import android.widget.ImageView;

import com.handmark.tweetcaster.FragmentFeatures;
import com.handmark.tweetcaster.OnResultListener;
import com.handmark.tweetcaster.R;
import com.handmark.tweetcaster.SessionedFragment;
import com.handmark.tweetcaster.media.MediaDisplayer;
import com.handmark.tweetcaster.sessions.Sessions;
import com.handmark.tweetcaster.twitapi.TwitUser;
import com.handmark.tweetcaster.utils.UserHelper;

public class RetweetsFragment extends SessionedFragment implements FragmentFeatures.Refresh, OnResultListener, ExternalFilter.Controller {

    private TweetsFragment myRetweetsFragment;
    private TweetsFragment byOthersFragment;
    private TweetsFragment ofMeFragment;
    private TweetsFragment currentFragment;

    /**
     * Tab views and label string resources, keyed by action id; the tab map stays empty when the
     * layout has no tab strip.
     */
    private final SparseArray<View> actionsViews = new SparseArray<View>(3);
    private final SparseArray<Integer> actionsStrings = new SparseArray<Integer>(3);
    /**
     * Action currently selected; starts on the user's own retweets.
     */
    private int currentAction = R.id.action_my_rts;

    private ExternalFilter.Viewer externalFilterViewer;

    private ImageView myRetweetsUserImage;
    private ImageView ofMeUserImage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The cast throws ClassCastException if the activity does not implement the viewer
        // interface.
        externalFilterViewer = (ExternalFilter.Viewer)getActivity();

        actionsStrings.put(R.id.action_my_rts, R.string.lists_mine_filter_item);
        actionsStrings.put(R.id.action_by_others, R.string.retweets_by_others);
        actionsStrings.put(R.id.action_of_me, R.string.retweets_of_me);

        // Each child is first looked up by its tag, so an instance the fragment manager already
        // holds is reused rather than added a second time.
        FragmentTransaction trans = getFragmentManager().beginTransaction();
        myRetweetsFragment = (TweetsFragment)getFragmentManager().findFragmentByTag("my_rts");
        if (myRetweetsFragment == null) {
            myRetweetsFragment = TweetsFragment.create(TweetsFragment.SOURCE_RETWEETS_MY);
            trans.add(R.id.container, myRetweetsFragment, "my_rts");
        }
        byOthersFragment = (TweetsFragment)getFragmentManager().findFragmentByTag("others_rts");
        if (byOthersFragment == null) {
            byOthersFragment = TweetsFragment.create(TweetsFragment.SOURCE_RETWEETS_OTHERS);
            trans.add(R.id.container, byOthersFragment, "others_rts");
        }
        ofMeFragment = (TweetsFragment)getFragmentManager().findFragmentByTag("of_me_rts");
        if (ofMeFragment == null) {
            ofMeFragment = TweetsFragment.create(TweetsFragment.SOURCE_RETWEETS_OF_ME);
            trans.add(R.id.container, ofMeFragment, "of_me_rts");
        }
        // All three children start hidden. onAction then shows exactly one, and because
        // currentFragment is still null it has nothing to hide.
        trans.hide(myRetweetsFragment);
        trans.hide(byOthersFragment);
        trans.hide(ofMeFragment);
        trans.commit();
        // Children take their visibility hint from this fragment's hidden state, as they do later
        // in onHiddenChanged.
        myRetweetsFragment.setUserVisibleHint(!isHidden());
        byOthersFragment.setUserVisibleHint(!isHidden());
        ofMeFragment.setUserVisibleHint(!isHidden());

        // This runs before onCreateView, so actionsViews is still empty and only the fragment
        // switch happens; the tab is activated in onCreateView.
        onAction(currentAction);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View result = inflater.inflate(R.layout.tablet_retweets_fragment, container, false);

        myRetweetsUserImage = (ImageView)result.findViewById(R.id.my_rts_user_image);
        ofMeUserImage = (ImageView)result.findViewById(R.id.of_me_user_image);

        // Tabs are wired only when the layout contains the filter menu layout; without it, a
        // choice can come only from the external menu.
        if (result.findViewById(R.id.filter_menu_layout) != null) {
            View.OnClickListener tabsListeners = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onAction(view.getId());
                }
            };
            View della = result.findViewById(R.id.action_my_rts);
            della.setOnClickListener(tabsListeners);
            actionsViews.put(R.id.action_my_rts, della);

            della = result.findViewById(R.id.action_by_others);
            della.setOnClickListener(tabsListeners);
            actionsViews.put(R.id.action_by_others, della);

            della = result.findViewById(R.id.action_of_me);
            della.setOnClickListener(tabsListeners);
            actionsViews.put(R.id.action_of_me, della);

            actionsViews.get(currentAction).setActivated(true);
        }

        // The label is pushed only while this fragment is visible, here as in onHiddenChanged and
        // onAction.
        if (!isHidden()) externalFilterViewer.showExternalFilterLabel(actionsStrings.get(currentAction));

        return result;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hiding this fragment marks every existing child as not user-visible, and showing it
        // restores the hint.
        if (myRetweetsFragment != null) myRetweetsFragment.setUserVisibleHint(!hidden);
        if (byOthersFragment != null) byOthersFragment.setUserVisibleHint(!hidden);
        if (ofMeFragment != null) ofMeFragment.setUserVisibleHint(!hidden);
        if (!hidden) externalFilterViewer.showExternalFilterLabel(actionsStrings.get(currentAction));
    }

    @Override
    public void onUpdateData(boolean sessionChanged) {
        // On a session change, both avatar images show the signed-in account's avatar from the
        // user cache. They are cleared when there is no current session or no URL.
        if (sessionChanged) {
            String avatarUrl = null;
            if (Sessions.hasCurrent()) {
                TwitUser user = Sessions.getCurrent().getUserFromCache(Sessions.getCurrent().accountUserId);
                avatarUrl = UserHelper.getDensitiesAvatarUrl(user);
            }
            if (myRetweetsUserImage != null) {
                if (avatarUrl != null) MediaDisplayer.displayUserImage(avatarUrl, myRetweetsUserImage);
                else myRetweetsUserImage.setImageBitmap(null);
            }
            if (ofMeUserImage != null) {
                if (avatarUrl != null) MediaDisplayer.displayUserImage(avatarUrl, ofMeUserImage);
                else ofMeUserImage.setImageBitmap(null);
            }
        }
        // Only the visible child is told about session and data changes.
        if (currentFragment != null) currentFragment.notifySessionOrDataChanged();
    }

    @Override
    public void configureExternalFilterMenu(Menu menu) {
        // Menu item ids are the action ids, so onExternalFilterMenuClicked can pass the item id
        // straight to onAction.
        for (int i=0; i < actionsStrings.size(); i++) {
            menu.add(Menu.NONE, actionsStrings.keyAt(i), Menu.NONE, actionsStrings.valueAt(i));
        }
    }

    @Override
    public void onExternalFilterMenuClicked(MenuItem item) {
        onAction(item.getItemId());
    }

    @Override
    public void refresh() {
        if (currentFragment != null) currentFragment.refresh();
    }

    @Override
    public void onResult(String tag, boolean result, Object... resultData) {
        // Results are forwarded to the visible child only.
        currentFragment.onResult(tag, result, resultData);
    }

    /**
     * Unknown ids and the action already selected are ignored. Example: choosing action_of_me
     * while my retweets are shown hides my_rts and shows of_me_rts. It then deactivates the
     * my-retweets tab, activates the of-me tab and shows the retweets_of_me label.
     */
    private void onAction(int id) {
        TweetsFragment selectedFragment = null;
        switch (id) {
            case R.id.action_my_rts:
                selectedFragment = myRetweetsFragment;
                break;
            case R.id.action_by_others:
                selectedFragment = byOthersFragment;
                break;
            case R.id.action_of_me:
                selectedFragment = ofMeFragment;
                break;
        }
        if (selectedFragment != null && selectedFragment != currentFragment) {
            FragmentTransaction trans = getFragmentManager().beginTransaction();
            if (currentFragment != null) trans.hide(currentFragment);
            trans.show(selectedFragment);
            trans.commit();
            currentFragment = selectedFragment;
            // The old tab is deactivated before currentAction changes, because it is looked up by
            // the old id.
            if (actionsViews.size() > 0 && currentAction != -1) actionsViews.get(currentAction).setActivated(false);
            currentAction = id;
            if (actionsViews.size() > 0) actionsViews.get(currentAction).setActivated(true);
            if (!isHidden()) externalFilterViewer.showExternalFilterLabel(actionsStrings.get(currentAction));
        }
    }
}
