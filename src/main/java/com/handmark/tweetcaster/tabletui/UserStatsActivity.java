/*
 * Tablet screen showing tweet statistics for the user named in the intent extra. The left fragment
 * holds action buttons and reports clicks through onAction. The activity swaps the right-hand
 * fragment by showing or adding the new one and hiding the previous one, tracked in
 * currentDisplayedRightFragment. Advanced user and time lists are built from the fragment shown at
 * that moment, and onBack shows the fragment they return.
 */
package com.handmark.tweetcaster.tabletui;

import android.annotation.TargetApi;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.widget.TextView;

import com.handmark.tweetcaster.BaseActivity;
import com.handmark.tweetcaster.R;
import com.handmark.tweetcaster.Tweetcaster;
import com.handmark.tweetcaster.stats.NameCount;
import com.handmark.tweetcaster.stats.UserCount;
import com.handmark.twitapi.TwitUser;

import java.util.ArrayList;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class UserStatsActivity extends BaseActivity implements UserStatsLeftFragment.OnActionListener,
	MyStatsAdvancedFragmentAbs.OnBackListener, MyStatsMyTweetsFragment.OnAdvancedSelectedListener {

	public static final String EXTRA_NAME_USER_NAME = "com.handmark.tweetcaster.user_name";
	
	private MyStatsMyTweetsFragment myTweetsFragment;
	
	private Fragment currentDisplayedRightFragment;

	private UserStatsLeftFragment leftFragment;
	private TextView headerText;

	private TwitUser user;
	

	public UserStatsActivity(){
		// No session is required; getUser handles that by passing -1 as the account id.
		super.sessionRequired = false;
		
	}
	/**
	 * Only sets the layout; create calls it before any findViewById.
	 */
	protected void 	create1(Bundle savedInstanceState){
		setContentView(R.layout.tablet_my_stats_activity);
	}
	
	@Override
	protected void create(Bundle savedInstanceState) {
		create1(savedInstanceState);
		// The fetched user's id and screen name are used later for the tweets fragment and the
		// header.
		user = getUser(getIntent().getStringExtra(EXTRA_NAME_USER_NAME));
		headerText = (TextView) findViewById(R.id.title);

        leftFragment = createLeftFragment(new Bundle());
		createContentFragments();

		// Records the tweets action in the left fragment's arguments; if its view is not built
		// yet, onCreateView replays the selection.
		leftFragment.actionClick(R.id.action_user_stats_tweets);
	}
	
	private TwitUser getUser(String userName) {
                long accId = -1;
                if (Tweetcaster.isHaveSession()) {
                    // The session user's id string is parsed as a long; without a session the
                    // lookup uses -1.
                    accId = Long.parseLong(Tweetcaster.kernel.getCurrentSession().user.id);
                }
		return Tweetcaster.kernel.db.fetchUser(accId, userName);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Reusing the old arguments carries the stored selection into the new fragment, whose
		// onCreateView re-selects it.
		leftFragment = createLeftFragment(leftFragment.getArguments());
	}

	private UserStatsLeftFragment createLeftFragment(Bundle args) {
		UserStatsLeftFragment result = (UserStatsLeftFragment) Fragment.instantiate(this, 
				UserStatsLeftFragment.class.getName(), args);
		
		FragmentTransaction trans = getFragmentManager().beginTransaction();
		trans.replace(R.id.left_fragment_container, result);
		// Allows committing even after state was saved, at the risk of the change being lost on
		// restore.
		trans.commitAllowingStateLoss();
		return result;
	}
	
	private void createContentFragments() {
		myTweetsFragment = MyStatsMyTweetsFragment.newInstance(user.id);
	}
	
	@Override
	public void onAction(int actionId) {
		switch (actionId) {
		case R.id.action_user_stats_tweets:
			replaceRightFragment(myTweetsFragment);
			setHeaderText(R.string.tweets);
			break;

		}
		
	}
	
	private void setHeaderText(int textId) {
		String text = getString(textId);
		headerText.setText(text + " - @" + user.screen_name);
	}
	
	private void replaceRightFragment(Fragment fragment) {
		// Selecting the fragment already shown does nothing, so it is neither re-added nor hidden.
		if(fragment != currentDisplayedRightFragment) {
			FragmentTransaction trans = getFragmentManager().beginTransaction();
			trans.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out);
			// Earlier fragments stay added but hidden, so returning to one re-shows the same
			// instance with its state.
			if (fragment.isAdded()) {
				trans.show(fragment);
			} else {
				trans.add(R.id.right_fragment, fragment);
			}
			if (null != currentDisplayedRightFragment) {
				trans.hide(currentDisplayedRightFragment);
			}
			trans.commit();
			currentDisplayedRightFragment = fragment;
		}		
	}
	
	@Override
	public void onUserListSelected(String title, ArrayList<UserCount> users, boolean showCounts) {
		// The current fragment is passed in so the advanced list can hand it back through onBack.
		MyStatsAdvancedUsersFragment advFragment = MyStatsAdvancedUsersFragment.getInstance(currentDisplayedRightFragment, title, users, showCounts, false);
		replaceRightFragment(advFragment);
	}
	
	@Override
	public void onBack(Fragment fragment) {
		replaceRightFragment(fragment);
	}
	
	@Override
	public void onMeTimeSelected(String title, ArrayList<NameCount> times) {
		MyStatsAdvancedTimesFragment advFragment = MyStatsAdvancedTimesFragment.getInstance(currentDisplayedRightFragment, title, times);
		replaceRightFragment(advFragment);
	}

}
