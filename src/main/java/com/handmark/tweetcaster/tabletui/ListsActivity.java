/*
 * Shows a tablet screen for browsing Twitter lists, with three fragments: the lists themselves,
 * the content of the selected list and controls for that list. create1 inflates the layout and
 * builds a UserListsHelper from the intent extras "screenName" and "userId". create then adds the
 * current-list and controls fragments and places the lists fragment according to the orientation.
 * A rotation moves the lists fragment between a landscape frame on the left and a portrait frame
 * on top. Selections come back through onOpen, and edit requests through onEdit, which opens
 * ListsEditFragment as a dialog.
 */
package com.handmark.tweetcaster.tabletui;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import com.handmark.tweetcaster.BaseActivity;
import com.handmark.tweetcaster.R;
import com.handmark.tweetcaster.Tweetcaster;
import com.handmark.tweetcaster.db.DbTweetStorage;
import com.handmark.twitapi.TwitList;
import com.handmark.utils.UserListsHelper;
import com.handmark.utils.getScreenOrientationHelper;

public class ListsActivity extends BaseActivity implements ListsFragment.OnOpenListener, ListsControlsFragment.OnEditListener {

    /**
     * Type codes shared with ListsControlsFragment and ListsCurrentFragment; in onOpen only
     * IFOLLOW also fills and shows the controls.
     */
    public final static int IFOLLOW = 0;
    public final static int MYLISTS = 1;
    public final static int FOLLOWINGME = 2;

    /**
     * Built once in create1 and handed to every ListsFragment that replaceListsFragment creates,
     * so create1 must have set it first.
     */
    private UserListsHelper userLists;
    /**
     * Replaced by a new instance on every placement rather than moved.
     */
    private ListsFragment fLists;
    private ListsCurrentFragment fCurrentList;
    private ListsControlsFragment fControls;

    @Override
    protected void setTheme() {
    }

    @Override
    protected void create1(Bundle savedInstanceState) {
        setContentView(R.layout.tablet_lists_activity);
        // A missing "userId" extra becomes 0 and a missing "screenName" becomes null.
        userLists = new UserListsHelper(
                this.getIntent().getStringExtra("screenName"),
                this.getIntent().getLongExtra("userId", 0L),
                new DbTweetStorage(Tweetcaster.kernel.db),
                Tweetcaster.kernel.getCurrentSession());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Re-places the lists fragment on each configuration change, not only on rotation.
        replaceListsFragmentByOrientation(newConfig.orientation);
    }

    /**
     * Values other than landscape and portrait, such as ORIENTATION_UNDEFINED, leave both frames
     * and the fragment untouched.
     */
    private void replaceListsFragmentByOrientation(int orientation) {
        if(orientation == Configuration.ORIENTATION_LANDSCAPE){
            replaceListsFragmentToLeft();
        }else if(orientation == Configuration.ORIENTATION_PORTRAIT){
            replaceListsFragmentToTop();
        }
    }

    /**
     * Exactly one of the two frames is visible at a time, and the fragment goes into the visible
     * one.
     */
    private void replaceListsFragmentToLeft() {
        findViewById(R.id.t_l_f_lists_landscape).setVisibility(View.VISIBLE);
        findViewById(R.id.t_l_f_lists_portrait).setVisibility(View.GONE);
        replaceListsFragment(R.id.t_l_f_lists_landscape);
    }

    @Override
    protected void create(Bundle savedInstanceState) {
        fCurrentList = new ListsCurrentFragment();
        fControls = new ListsControlsFragment();

        // These two fragments are added once and keep their frames across rotations; only fLists
        // moves.
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.add(R.id.current_list, fCurrentList);
        ft.add(R.id.controls, fControls);
        ft.commit();

        // No configuration change has arrived yet at this point, so the starting orientation comes
        // from the helper.
        replaceListsFragmentByOrientation(new getScreenOrientationHelper(this).getOrientation());
    }

    private void replaceListsFragmentToTop() {
        findViewById(R.id.t_l_f_lists_landscape).setVisibility(View.GONE);
        findViewById(R.id.t_l_f_lists_portrait).setVisibility(View.VISIBLE);
        replaceListsFragment(R.id.t_l_f_lists_portrait);
    }

    /**
     * The old instance is removed and the new one added in a single transaction, so the lists
     * never show in both frames at once.
     */
    private void replaceListsFragment(int frameId) {
        FragmentTransaction ft = getFragmentManager().beginTransaction();

        // Removes the old instance only while it is attached; on the first call fLists is still
        // null.
        if(fLists != null && fLists.isAdded()) {
            ft.remove(fLists);
        }

        // Recreate the fragment, keeping its previous arguments if there were any
        if(fLists == null){
            fLists = ListsFragment.newInstance(userLists);
        }else{
            // Carrying the old arguments over lets the new instance start from the same arguments
            // as the one it replaces.
            fLists = ListsFragment.newInstance(userLists, fLists.getArguments());
        }

        ft.add(frameId, fLists);
        // commitAllowingStateLoss avoids the IllegalStateException that commit throws when the
        // activity's state has already been saved.
        ft.commitAllowingStateLoss();
    }

    @Override
    public void onOpen(TwitList twitList, int type) {
        // Both fragments are created in create; a selection that arrives earlier is dropped.
        if(fCurrentList == null) return;
        if(fControls == null) return;
        fCurrentList.openList(twitList, type);
        // Subscriber and member views are opened from the controls themselves, so only IFOLLOW
        // refreshes the controls and makes them visible.
        if(type == IFOLLOW){
            fControls.setData(twitList);
            if(findViewById(R.id.controls).getVisibility() == View.GONE){
                findViewById(R.id.controls).setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onEdit(TwitList twitList) {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        // The edit fragment is shown as a dialog with no tag, on a fresh transaction.
        ListsEditFragment.newInstance(twitList).show(ft, null);
    }

    @Override
    protected void onActivityResult2(int requestCode, int resultCode, Intent data) {
        // Only request code 4545 returning RESULT_OK, with a kernel present, redraws the current
        // list.
        if (requestCode == 4545 && Tweetcaster.kernel != null && resultCode == Activity.RESULT_OK) {
            if(fCurrentList != null){
                fCurrentList.displayNewData();
            }
        }
    }
}
