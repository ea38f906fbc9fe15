/*
 * Binds a ViewPager of fragments to a set of radio buttons, so that each button is one tab and the
 * two stay in sync. The activity passed to initialize must implement Controller. The Controller
 * creates the fragment for each position and is told about page changes and clicks on the active
 * tab. Fragments are kept in the fragment manager under a tag built from the pager id and the tab
 * button id. That tag lets the adapter reuse fragments and lets getFragmentByTabId find them from
 * outside.
 */
package com.handmark.tweetcaster.utils;

import android.annotation.SuppressLint;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

public final class FragmentsViewPagerAndTabsHelper {

    public interface Controller {
        Fragment createTabFragment(int position);
        void onCurrentTabFragmentChanged(Fragment currentFragment);
        void onActiveTabClicked(View view);
        boolean onActiveTabLongClicked(View view);
    }

    public static void initialize(final FragmentActivity fragmentActivity, final ViewPager viewPager, final RadioGroup tabs, final RadioButton[] arrayButtons) {
        final FragmentManager fm = fragmentActivity.getSupportFragmentManager();
        // The cast throws ClassCastException if the activity does not implement Controller.
        final Controller controller = (Controller) fragmentActivity;
        viewPager.setAdapter(new PagerAdapter() {
            // One transaction collects every attach, add and detach of a pager update until
            // finishUpdate commits it; currentPrimaryItem is the fragment now shown.
            private FragmentTransaction curTransaction = null;
            private Fragment currentPrimaryItem = null;

            public void startUpdate(final ViewGroup container) {}

            @SuppressLint("CommitTransaction")
            public Object instantiateItem(final ViewGroup container, final int position) {
                if (curTransaction == null) curTransaction = fm.beginTransaction();
                // The container here is the ViewPager itself, so this tag matches the ones built
                // from the pager id elsewhere.
                final String name = makeFragmentTag(container.getId(), arrayButtons[position].getId());
                Fragment f = fm.findFragmentByTag(name);
                // A fragment already in the manager is reattached rather than recreated, so it
                // keeps its state when the user leaves the page and comes back.
                if (f != null) curTransaction.attach(f);
                else {
                    f = controller.createTabFragment(position);
                    curTransaction.add(container.getId(), f, name);
                }
                // Pages other than the primary one start with menu and user-visible hint off, so
                // only the shown page adds menu items.
                if (f != currentPrimaryItem) {
                    f.setMenuVisibility(false);
                    f.setUserVisibleHint(false);
                }
                return f;
            }

            @SuppressLint("CommitTransaction")
            public void destroyItem(final ViewGroup container, final int position, final Object object) {
                if (curTransaction == null) curTransaction = fm.beginTransaction();
                // Fragments are detached, not removed, so instantiateItem can find them again by
                // tag.
                curTransaction.detach((Fragment) object);
            }

            public void setPrimaryItem(final ViewGroup container, final int position, final Object object) {
                final Fragment fragment = (Fragment) object;
                if (fragment != currentPrimaryItem) {
                    if (currentPrimaryItem != null) {
                        currentPrimaryItem.setMenuVisibility(false);
                        currentPrimaryItem.setUserVisibleHint(false);
                    }
                    currentPrimaryItem = fragment;
                    // Checking the button keeps the tab row in step with the page when the change
                    // came from a swipe.
                    arrayButtons[position].setChecked(true);
                    controller.onCurrentTabFragmentChanged(currentPrimaryItem);
                    if (currentPrimaryItem != null) {
                        currentPrimaryItem.setMenuVisibility(true);
                        currentPrimaryItem.setUserVisibleHint(true);
                    }
                }
            }

            public void finishUpdate(final ViewGroup container) {
                if (curTransaction != null) {
                    // Allowing state loss lets updates commit after the activity has saved its
                    // state. Executing pending transactions applies them at once instead of later
                    // on the main thread.
                    curTransaction.commitAllowingStateLoss();
                    curTransaction = null;
                    fm.executePendingTransactions();
                }
            }

            public int getCount() { return arrayButtons.length; }

            public boolean isViewFromObject(final View view, final Object object) { return ((Fragment) object).getView() == view; }

            // No adapter state is saved; after recreation the fragments are found again in the
            // manager by their tags.
            public Parcelable saveState() { return null; }
            public void restoreState(final Parcelable state, final ClassLoader loader) {}
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // needHandle is only true from the start of a drag until the first scroll step with a
            // positive offset, so the block below runs at most once per drag.
            private boolean needHandle = false;

            public void onPageScrollStateChanged(final int state) { needHandle = state == ViewPager.SCROLL_STATE_DRAGGING; }
            public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {
                if (needHandle && positionOffset > 0) {
                    needHandle = false;
                    final Fragment f = fm.findFragmentByTag(makeFragmentTag(viewPager.getId(),
                            arrayButtons[positionOffset > 0.5 ? position : position + 1].getId()));
                    if (f != null) {
                        // The hint is switched on and straight back off, so the revealed fragment
                        // sees the change but ends up not user-visible.
                        f.setUserVisibleHint(true);
                        f.setUserVisibleHint(false);
                    }
                }
            }
            public void onPageSelected(final int position) { arrayButtons[position].setChecked(true); }
        });
        tabs.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(final RadioGroup group, final int checkedId) {
                for (int i = 0; i < arrayButtons.length; ++i) {
                    if (arrayButtons[i].getId() == checkedId) {
                        // Choosing a tab moves the pager, and onPageSelected checks the button in
                        // return, so taps and swipes end on the same tab.
                        viewPager.setCurrentItem(i);
                    }
                }
            }
        });
        final View.OnTouchListener tabClickCheckBeforeListener = new View.OnTouchListener() {
            public boolean onTouch(final View v, final MotionEvent event) {
                // Touch arrives before the click toggles the button, so the tag records whether
                // the tab was already active when it was pressed.
                v.setTag(((RadioButton) v).isChecked());
                // Returning false leaves the normal click and check handling in place.
                return false;
            }
        };
        final View.OnClickListener tabClickListener = new View.OnClickListener() {
            // Only a click on a tab that was already checked reaches the controller; a click that
            // switches tabs does not.
            public void onClick(final View v) { if (Boolean.TRUE.equals(v.getTag())) controller.onActiveTabClicked(v); }
        };
        final View.OnLongClickListener tabLongClickListener = new View.OnLongClickListener() {
            // A long press on an inactive tab is not consumed; on the active tab the controller
            // decides.
            public boolean onLongClick(final View v) { return ((RadioButton) v).isChecked() && controller.onActiveTabLongClicked(v); }
        };
        for (final RadioButton tab : arrayButtons) {
            tab.setOnTouchListener(tabClickCheckBeforeListener);
            tab.setOnClickListener(tabClickListener);
            tab.setOnLongClickListener(tabLongClickListener);
        }
    }

    public static Fragment getFragmentByTabId(final FragmentActivity fragmentActivity, final int viewPagerId, final int tabId) {
        return fragmentActivity.getSupportFragmentManager().findFragmentByTag(makeFragmentTag(viewPagerId, tabId));
    }

    private static String makeFragmentTag(final int viewPagerId, final long tabId) { return "FragsViewPager:" + viewPagerId + ":" + tabId; }
}
