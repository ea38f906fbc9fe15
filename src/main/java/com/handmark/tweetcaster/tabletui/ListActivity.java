package com.handmark.tweetcaster.tabletui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.PopupMenu;
import android.util.SparseArray;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.handmark.tweetcaster.ActivitiesHelper;
import com.handmark.tweetcaster.AlertDialogFragment;
import com.handmark.tweetcaster.FragmentFeatures;
import com.handmark.tweetcaster.ListActionsHelper;
import com.handmark.tweetcaster.OnResultListener;
import com.handmark.tweetcaster.R;
import com.handmark.tweetcaster.SessionWithAdActivity;
import com.handmark.tweetcaster.media.MediaDisplayer;
import com.handmark.tweetcaster.preference.AppPreferences;
import com.handmark.tweetcaster.sessions.OnReadyListener;
import com.handmark.tweetcaster.sessions.OnUnreadedCountChangedListener;
import com.handmark.tweetcaster.sessions.Sessions;
import com.handmark.tweetcaster.sessions.TweetsDataList;
import com.handmark.tweetcaster.twitapi.TwitException;
import com.handmark.tweetcaster.twitapi.TwitList;
import com.handmark.tweetcaster.utils.Helper;
import com.handmark.tweetcaster.utils.TwitListHelper;
import com.handmark.tweetcaster.utils.UserHelper;
import com.handmark.tweetcaster.utils.ViewHelper;

/**
 * Tablet screen for one list. A left panel shows the list details, and the right container
 * switches between the tweets, subscribers and members fragments.
 */
public class ListActivity extends SessionWithAdActivity implements OnResultListener, ExternalFilter.Viewer {
	private ViewGroup leftViewContainer;
	private TextView titleText, externalFilterTextView, externalPeopleTextView;
	private TextView listName, listUserName, listSubscribersCount,
		listMembersCount, listDescription, newTweets, tweetsTitle;
	private ImageView listImage;
	
	private int externalPeopleCurrentActionId;
	private UsersFragment subscribersFragment, membersFragment;
	private TweetsFragment tweetsFragment;
	private Fragment currentFragment;
	
	private TwitList list;
	private static final String EXTRA_LIST_ID = "com.handmark.tweetcaster.list_id";
	private static final String EXTRA_FULL_NAME = "com.handmark.tweetcaster.list_full_name";
	
	public static Intent getOpenIntent(Context context, long listId) {
		return new Intent(context, ListActivity.class)
			.putExtra(EXTRA_LIST_ID, listId);
	}
	
	public static Intent getOpenIntent(Context context, String listFullName) {
		return new Intent(context, ListActivity.class)
			.putExtra(EXTRA_FULL_NAME, listFullName);
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tablet_list_activity);
		
		// bind buttons
		externalFilterTextView = (TextView)findViewById(R.id.external_filter);
		if (externalFilterTextView != null) externalFilterTextView.setOnClickListener(clickListener);
		externalPeopleTextView = (TextView)findViewById(R.id.external_friends);
		if (externalPeopleTextView != null) {
			externalPeopleTextView.setOnClickListener(clickListener);
			// Until the user picks from the popup, the people tab opens subscribers.
			externalPeopleCurrentActionId = R.id.list_followers;
		}
		
		titleText = (TextView)findViewById(R.id.title);
		findViewById(R.id.compose).setOnClickListener(clickListener);
		findViewById(R.id.menu).setOnClickListener(clickListener);
		// create and configure fragments
		FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
		
		// tweetsFragment
		tweetsFragment = (TweetsFragment)getSupportFragmentManager().findFragmentByTag("tweets_frg");
		if (tweetsFragment == null) {
			tweetsFragment = TweetsFragment.create(TweetsFragment.SOURCE_LIST_TWEETS);
			trans.add(R.id.right_fragment, tweetsFragment, "tweets_frg");
		}
		
		// All three fragments start hidden. The onAction call at the end of onCreate shows exactly
		// one of them.
		trans.hide(tweetsFragment);
		
		// subscribersFragment
		subscribersFragment = (UsersFragment)getSupportFragmentManager().findFragmentByTag("subscribers_frg");
		if (subscribersFragment == null) {
			subscribersFragment = UsersFragment.create(UsersFragment.SOURCE_LIST_SUBSCRIBERS);
			trans.add(R.id.right_fragment, subscribersFragment, "subscribers_frg");
		}
		
		trans.hide(subscribersFragment);
		
		// membersFragment
		membersFragment = (UsersFragment)getSupportFragmentManager().findFragmentByTag("members_frg");
		if (membersFragment == null) {
			membersFragment = UsersFragment.create(UsersFragment.SOURCE_LIST_MEMBERS);
			trans.add(R.id.right_fragment, membersFragment, "members_frg");
		}
		
		trans.hide(membersFragment);
		
		
		trans.commit();
		
		// This must run before onAction, because onAction highlights views from actionsViews,
		// which defineLeftView fills.
		defineLeftView();
		
		onAction(R.id.action_tweets);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// On large screens the panel survives rotation. Elsewhere it is inflated again, and the
		// new empty views must be refilled from the loaded list.
		if (!AppPreferences.isLargeScreen()) {
			defineLeftView();
			if (list != null)
				showListInLeftView();
		}
	}

	@Override
	protected void onResume(boolean sessionChanged) {
		super.onResume(sessionChanged);
		
		if (Sessions.hasCurrent()) {
			// An id of 0 means the activity was opened with a full name instead of an id.
			long listId = getIntent().getLongExtra(EXTRA_LIST_ID, 0);
			
			// Fragments receive the list id only on the first load. Later resumes only redraw the
			// details.
			boolean needSetDataToFragments = list == null;
			
			list = Sessions.getCurrent().getListFromCache(listId);
			if (list != null) {
				showList(needSetDataToFragments);
			} else {
				final ProgressDialog progress = ProgressDialog.show(this, null, getString(R.string.title_processing_long));
				OnReadyListener<TwitList> readyListener = new OnReadyListener<TwitList>() {
					@Override
					public void onReady(TwitList result, TwitException error) {
						// The request can finish while the activity is closing. The dialog and
						// views are then left alone.
						if (isFinishing())
							return;
						
						progress.dismiss();
						
						if (result != null) {
							list = result;
							
							showList(true);
							
							// The unread listener moves to the timeline of the list just loaded,
							// so the previous data list stops calling this activity.
							if (dataList != null) dataList.removeOnUnreadedCountChangedListener(unreadedCountChangedListener);
							
							dataList = Sessions.hasCurrent() ? Sessions.getCurrent().getListTimelineDataList(list.id) : null;
							
							if (dataList != null) dataList.setOnUnreadedCountChangedListener(unreadedCountChangedListener);
							unreadedCountChangedListener.onUnreadedCountChanged(OnUnreadedCountChangedListener.LIST);
						}
						
						if (error != null) {
							AlertDialogFragment.showError(ListActivity.this, error, true);
						}
					}
				};
				if (listId != 0) {
					Sessions.getCurrent().getList(listId, readyListener);
				} else {
					// The full name must contain a '/'. The part after it is passed first and the
					// part before it second.
					String[] names = getIntent().getStringExtra(EXTRA_FULL_NAME).split("/");
					Sessions.getCurrent().getList(names[1], names[0], readyListener);
				}
			}
		}
		
		// After a session change the listener is moved to the new session's timeline for this
		// list. It is dropped if there is no session or no list yet.
		if (sessionChanged) {
			if (dataList != null) dataList.removeOnUnreadedCountChangedListener(unreadedCountChangedListener);
			dataList = Sessions.hasCurrent() && list != null ? Sessions.getCurrent().getListTimelineDataList(list.id) : null;
			if (dataList != null) dataList.setOnUnreadedCountChangedListener(unreadedCountChangedListener);
			unreadedCountChangedListener.onUnreadedCountChanged(OnUnreadedCountChangedListener.LIST);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistering keeps the data list from calling into a destroyed activity.
		if (dataList != null) dataList.removeOnUnreadedCountChangedListener(unreadedCountChangedListener);
	}
	
	@Override
	public void onResult(String tag, boolean result, Object... resultData) {
		if (result) {
			switch (tag) {
			case "list_actions_helper_list_changed":
				// The edited list is read back from the cache. Fragments already hold its id, so
				// only the details are redrawn.
				list = Sessions.getCurrent().getListFromCache(list.id);
				showList(false);
				break;
			case "list_actions_helper_list_deleted":
				finish();
				break;
			}
		}
		
		// Every result reaches the helper and then the visible fragment, whether or not this
		// activity handled it.
		ListActionsHelper.onResult(this, tag, result, resultData);
		
		if (currentFragment instanceof OnResultListener)
			((OnResultListener)currentFragment).onResult(tag, result, resultData);
	}
	
	
	// FUNC: Other functionality
	// -------------------------------------------------------------------------------------
	
	@Override
	public void showExternalFilterLabel(int labelId) {
		if (externalFilterTextView != null) externalFilterTextView.setText(labelId);
	}
	
	// FUNC: Configuration views
	// -------------------------------------------------------------------------------------
	
	private final View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.external_friends:
				PopupMenu pMenu = new PopupMenu(ListActivity.this, v);
				pMenu.getMenu().add(0, R.id.list_followers, 0, R.string.title_subscribers);
				pMenu.getMenu().add(0, R.id.list_following, 0, R.string.title_members);
				pMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(MenuItem item) {
						onAction(item.getItemId());
						return true;
					}
				});
				pMenu.show();
				break;
			case R.id.external_filter:
				if (currentFragment instanceof ExternalFilter.Controller) {
					final ExternalFilter.Controller controller = (ExternalFilter.Controller)currentFragment;
					
					PopupMenu popupMenu = new PopupMenu(ListActivity.this, v);
					controller.configureExternalFilterMenu(popupMenu.getMenu());
					popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
						@Override
						public boolean onMenuItemClick(MenuItem item) {
							controller.onExternalFilterMenuClicked(item);
							return true;
						}
					});
					popupMenu.show();
				}
				break;
			case R.id.compose:
				startActivity(ActivitiesHelper.getOpenComposeIntent(ListActivity.this));	
				break;
			case R.id.menu:
				ListActionsHelper.showMenu(ListActivity.this, v, false, list);
				break;
			case R.id.list_image:
				new ProfilePopupWindow(ListActivity.this, v, list.user.screen_name).show();
				break;
			default:
				onAction(v.getId());
			}
		}
	};
	
	// FUNC: View handling
	// -------------------------------------------------------------------------------------
	
	private SparseArray<View> actionsViews = new SparseArray<View>();
	private int currentActionId = -1;
	
	private void defineLeftView() {
		if (leftViewContainer == null)
			leftViewContainer = (ViewGroup)findViewById(R.id.list_info_fragment_container);
		
		// The old info views are removed before inflating, so repeated calls replace the panel
		// instead of stacking copies.
		leftViewContainer.removeAllViews();
		getLayoutInflater().inflate(R.layout.tablet_list_info_fragment, leftViewContainer, true);
		
		// Lookups go through the activity and find the views just inflated. The optional ones can
		// be null in some layouts.
		listName = (TextView)findViewById(R.id.list_name);
		listUserName = (TextView)findViewById(R.id.list_user_name);
		listSubscribersCount = (TextView)findViewById(R.id.list_followers_count);
		listMembersCount = (TextView)findViewById(R.id.list_following_count);
		listDescription = (TextView)findViewById(R.id.list_description);
		listImage = (ImageView)findViewById(R.id.list_image);
		listImage.setOnClickListener(clickListener);
		newTweets = (TextView)findViewById(R.id.new_tweets_count);
		tweetsTitle = (TextView)findViewById(R.id.action_tweets);
		
		// The map is refilled because the earlier views were removed, and old entries would point
		// at detached views.
		actionsViews.clear();
		
		View tmpView = findViewById(R.id.list_followers);
		if (tmpView != null) actionsViews.put(R.id.list_followers, tmpView);
		
		tmpView = findViewById(R.id.list_following);
		if (tmpView != null) actionsViews.put(R.id.list_following, tmpView);
		
		tmpView = findViewById(R.id.action_people);
		if (tmpView != null) actionsViews.put(R.id.action_people, tmpView);
		
		// Unlike the people views, action_tweets is added without a null check, so the layout must
		// contain it; the loop below calls methods on every entry.
		actionsViews.put(R.id.action_tweets, findViewById(R.id.action_tweets));
		
		View.OnLongClickListener actionLongClickListener = new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				// A long press acts only on the active tab, and only if the shown fragment offers
				// extra options.
				return view.isActivated() && currentFragment != null && currentFragment instanceof FragmentFeatures.ShowAdditionalOptions ?
						((FragmentFeatures.ShowAdditionalOptions)currentFragment).showAdditionalOptions(view) : false;
			}
		};
		for (int i = 0; i < actionsViews.size(); ++i) {
			View v = actionsViews.valueAt(i);
			v.setOnClickListener(clickListener);
			v.setOnLongClickListener(actionLongClickListener);
		}
		
		// After re-inflation the current tab is marked active again on the new views.
		if (currentActionId != -1) {
			View view = actionsViews.get(currentActionId);
			if (view != null) view.setActivated(true);
		}
		
		setAdditionalAdView(R.id.ad_320x250);
	}
	
	private void showList(boolean needSetDataToFragments) {
		if (needSetDataToFragments) {
			subscribersFragment.setListId(list.id);
			membersFragment.setListId(list.id);
			tweetsFragment.setListId(list.id);
		}
		
		titleText.setText(list.full_name);
		
		showListInLeftView();
	}
	
	private void showListInLeftView() {
		if (listName != null)
			listName.setText(list.name);
		
		if (listUserName != null) {
			listUserName.setText("@" + list.user.screen_name);
			listUserName.setCompoundDrawablesWithIntrinsicBounds(TwitListHelper.isPrivate(list) ? R.drawable.tablet_lock_icon : 0, 0, 0, 0);
		}
		
		if (listSubscribersCount != null)
			listSubscribersCount.setText(Helper.getFormattedNumber(list.subscriber_count));
		
		if (listMembersCount != null)
			listMembersCount.setText(Helper.getFormattedNumber(list.member_count));
		
		if (listDescription != null)
			listDescription.setText(list.description);
		
		if (listImage != null)
			MediaDisplayer.displayUserImage(UserHelper.getDensitiesAvatarUrl(list.user), listImage);
		
		unreadedCountChangedListener.onUnreadedCountChanged(OnUnreadedCountChangedListener.LIST);
	}
	
	private void onAction(int id) {
		// The shared people tab resolves to whichever of subscribers or members was chosen last.
		if (id == R.id.action_people)
			id = externalPeopleCurrentActionId;
		
		// Picking the active tab again scrolls its fragment to the top instead of switching.
		if (id == currentActionId) {
			if (currentFragment != null && currentFragment instanceof FragmentFeatures.JumpToTop)
				((FragmentFeatures.JumpToTop)currentFragment).jumpToTop();
			return;
		}
		
		Fragment fragment = null;
		switch (id) {
		case R.id.action_tweets:
			fragment = tweetsFragment;
			break;
		case R.id.list_followers:
			fragment = subscribersFragment;
			break;
		case R.id.list_following:
			fragment = membersFragment;
			break;
		}
		
		// A transaction is committed only when the shown fragment actually changes.
		if (fragment != null && fragment != currentFragment) {
			FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
			if (currentFragment != null) trans.hide(currentFragment);
			trans.show(fragment);
			trans.commit();
			currentFragment = fragment;
		}
		
		// Subscribers and members are both recorded as action_people, so one tab is highlighted
		// for either. The label shows which one is open.
		if (externalPeopleTextView != null && (id == R.id.list_followers || id == R.id.list_following)) {
			externalPeopleTextView.setText(id == R.id.list_followers ?
						R.string.title_subscribers : R.string.title_members);
			externalPeopleCurrentActionId = id;
			id = R.id.action_people;
		}
		
		// The highlight moves from the old tab to the new one. Either view may be missing from
		// this layout.
		View view = actionsViews.get(currentActionId);
		if (view != null) view.setActivated(false);
		
		currentActionId = id;
		
		view = actionsViews.get(currentActionId);
		if (view != null) view.setActivated(true);
		
		if (externalFilterTextView != null)
			ViewHelper.setVisibleOrGone(externalFilterTextView, currentFragment instanceof ExternalFilter.Controller);
		
		if (externalPeopleTextView != null)
			ViewHelper.setVisibleOrGone(externalPeopleTextView, currentActionId == R.id.action_people);
	}
	
	// FUNC: Unreaded count functionality
	// -------------------------------------------------------------------------------------
	
	private TweetsDataList dataList = null;
	private final OnUnreadedCountChangedListener unreadedCountChangedListener = new OnUnreadedCountChangedListener() {
		@Override
		public void onUnreadedCountChanged(int source) {
			// With no data list yet the count is 0. That hides the badge or leaves the title
			// without a suffix.
			int newTweetsCount = dataList != null ? dataList.getUnreadedTweetsCount() : 0;
			if (newTweets != null) {
				ViewHelper.setVisibleOrGone(newTweets, newTweetsCount > 0);
				newTweets.setText(Helper.getFormattedNumber(newTweetsCount));
			} else {
				tweetsTitle.setText(getString(R.string.tweets) +
						(newTweetsCount > 0 ? " (" + Helper.getFormattedNumber(newTweetsCount) + ")" : ""));
			}
		}
	};
}
