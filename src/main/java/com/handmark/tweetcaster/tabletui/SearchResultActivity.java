/*
 * Shows results for one search query in one of three modes: a global Twitter search, a search
 * within one signed-in account's timeline, mentions, tweets, favorites and messages, or a search
 * within one user's tweets and favorites. The static intent builders put the mode, query and
 * account id or username into extras, which onCreate reads before wiring the header buttons,
 * building the left action list through defineLeftView, and attaching that mode's fragments hidden
 * in the right container. onAction then shows one fragment and keeps currentFragment,
 * currentActionId and the highlighted action view in step. The popup menus, retweet toggle,
 * external filter and onResult all act on currentFragment, so they rely on onAction having run.
 */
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
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.tweetcaster.ActivitiesHelper;
import com.handmark.tweetcaster.AlertDialogFragment;
import com.handmark.tweetcaster.FragmentFeatures;
import com.handmark.tweetcaster.OnResultListener;
import com.handmark.tweetcaster.R;
import com.handmark.tweetcaster.SessionedActivity;
import com.handmark.tweetcaster.preference.AppPreferences;
import com.handmark.tweetcaster.sessions.OnReadyListener;
import com.handmark.tweetcaster.sessions.Session;
import com.handmark.tweetcaster.sessions.Sessions;
import com.handmark.tweetcaster.twitapi.TwitException;
import com.handmark.tweetcaster.twitapi.TwitSavedSearch;
import com.handmark.tweetcaster.utils.ViewHelper;

public class SearchResultActivity extends SessionedActivity implements
		OnResultListener, ExternalFilter.Viewer {
	
	/**
	 * Extra keys shared by the intent builders and onCreate; a missing extra makes onCreate fall
	 * back to its default.
	 */
	private static final String EXTRA_ACCOUNT_ID = "com.handmark.tweetcaster.account_id";
	private static final String EXTRA_QUERY = "com.handmark.tweetcaster.query";
	private static final String EXTRA_TYPE = "com.handmark.tweetcaster.type";
	private static final String EXTRA_USER_NAME = "com.handmark.tweetcaster.user_name";
	
	/**
	 * Search modes stored under EXTRA_TYPE; onCreate treats a missing type as TWITTER.
	 */
	private static final int TWITTER = 0;
	private static final int ACCOUNT = 1;
	private static final int USER = 2;
	
	/**
	 * The fragment visible in the right container; only onAction assigns it, and it stays null
	 * until the first onAction call at the end of onCreate.
	 */
	private Fragment currentFragment;
	private TextView externalFilterTextView;
	private ViewGroup leftViewContainer;
	
	/**
	 * Never null after onCreate, which turns a missing query extra into an empty string.
	 */
	private String query = "";
	private int searchType = TWITTER;
	/**
	 * USER mode takes this from the extra, ACCOUNT mode overwrites it with the session's screen
	 * name, and TWITTER mode leaves it null unless the extra was passed, which makes the title
	 * just the query.
	 */
	private String username = null;
	
	/**
	 * Only the group for the current searchType is filled in; the others stay null, so onAction
	 * resolves ids from another mode to no fragment.
	 */
	private SearchResultTweetsFragment twitterTweetsFragment;
	private UsersFragment twitterUsersFragment;
	private SearchResultTweetsFragment twitterNearbyFragment;
	
	private SearchInTweetsFragment accountTimelineFragment;
	private SearchInTweetsFragment accountMentionsFragment;
	private SearchInTweetsFragment accountTweetsFragment;
	private SearchInTweetsFragment accountFavoritesFragment;
	private SearchInMessagesFragment accountMessagesFragment;
	
	private SearchInTweetsFragment userTweetsFragment;
	private SearchInTweetsFragment userFavoritesFragment;
	
	private View saveButton;
	private View deleteButton;
	
	/**
	 * Maps each left-panel action id to its view for the current mode; rebuilt by every
	 * defineLeftView call because re-inflation replaces the views.
	 */
	private SparseArray<View> actionsViews = new SparseArray<>();
	/**
	 * -1 means no section chosen yet, so the first onAction call always takes the switching
	 * branch.
	 */
	private int currentActionId = -1;
	
	/**
	 * Global search needs no account or user extras; onCreate defaults the username to null.
	 */
	public static Intent getOpenSearchIntent(Context context, String query) {
		return new Intent(context, SearchResultActivity.class)
			.putExtra(EXTRA_TYPE, TWITTER)
			.putExtra(EXTRA_QUERY, query);
	}
	
	/**
	 * onCreate resolves the account id through Sessions and uses its screen name as the title
	 * prefix.
	 */
	public static Intent getOpenAccountSearchIntent(Context context, String query, long accountId) {
		return new Intent(context, SearchResultActivity.class)
			.putExtra(EXTRA_TYPE, ACCOUNT)
			.putExtra(EXTRA_QUERY, query)
			.putExtra(EXTRA_ACCOUNT_ID, accountId);
	}
	
	public static Intent getOpenUserSearchIntent(Context context, String query, String username) {
		return new Intent(context, SearchResultActivity.class)
			.putExtra(EXTRA_TYPE, USER)
			.putExtra(EXTRA_QUERY, query)
			.putExtra(EXTRA_USER_NAME, username);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// A missing query becomes empty so string use and the save, bookmark and recents calls
		// never get null from here.
		query = getIntent().getStringExtra(EXTRA_QUERY);
		if (query == null) {
			query = "";
		}
		this.searchType = getIntent().getIntExtra(EXTRA_TYPE, TWITTER);
		
		// 0 is the default when no account id was passed; if no session is found for the id, the
		// username becomes empty and the title reads "@:" followed by the query.
		long accountId = getIntent().getLongExtra(EXTRA_ACCOUNT_ID, 0);
		username = getIntent().getStringExtra(EXTRA_USER_NAME);
		if (searchType == ACCOUNT) {
			Session session = Sessions.getSession(accountId);
			username = session != null ? session.accountUserScreenName : "";
		}
		
		setContentView(R.layout.tablet_search_result_activity);
		
		// One listener for every header button, dispatching on the clicked view's id.
		View.OnClickListener clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.header_compose:
					startActivity(ActivitiesHelper.getOpenComposeIntent(SearchResultActivity.this, query));
					break;
				case R.id.menu:
					final PopupMenu moreMenu = new PopupMenu(SearchResultActivity.this, v);
					// The show/hide retweets item is not offered while the people list is visible;
					// retweetItem is then null and can never equal a clicked item.
					MenuItem retweetItem = currentFragment != twitterUsersFragment ?
							moreMenu.getMenu().add(getHideRetweets() ? R.string.label_show_rts : R.string.label_hide_rts) : null;
					
					// The label reflects bookmark state when the menu opens; the click handler
					// re-checks the state before toggling, so the action matches the state at
					// click time.
					final MenuItem bookmarkItem = moreMenu.getMenu().add(Sessions.getCurrent().containsSearchInBookmarks(query) ?
							R.string.remove_bookmark : R.string.add_bookmark);
					
					final MenuItem retweetMenuItem = retweetItem;
					moreMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
						@Override
						public boolean onMenuItemClick(MenuItem item) {
							if (item == retweetMenuItem) {
								// Flips whatever getHideRetweets reports for the visible fragment
								// and writes the result back to that same fragment.
								setHideRetweets(!getHideRetweets());
							} else if (item == bookmarkItem) {
								if (Sessions.getCurrent().containsSearchInBookmarks(query)) {
									Sessions.getCurrent().removeSearchFromBookmarks(query);
								} else {
									Sessions.getCurrent().addSearchToBookmarks(query);
								}
							}
							return true;
						}
					});
					moreMenu.show();
					break;
				case R.id.save:
					// The dialog stays up until the save callback runs and is dismissed there only
					// while the activity is not finishing.
					final ProgressDialog progressDialog = ProgressDialog.show(SearchResultActivity.this, null, getString(R.string.title_processing_long));
					Sessions.getCurrent().addSearchToSaved(query, new OnReadyListener<TwitSavedSearch>() {

						@Override
						public void onReady(TwitSavedSearch value, TwitException error) {
							// A finishing activity skips all UI work, including dismissing the
							// dialog and swapping the buttons.
							if (!isFinishing()) {
								progressDialog.dismiss();
								// value and error are checked separately, so a toast and an error
								// dialog would both appear if both were non-null.
								if (value != null) {
									Toast.makeText(SearchResultActivity.this, R.string.search_created, Toast.LENGTH_SHORT).show();
									ViewHelper.setVisibleOrGone(deleteButton, true);
									ViewHelper.setVisibleOrGone(saveButton, false);
								}
								// On failure the save button stays visible, so the user can retry.
								if (error != null) {
									AlertDialogFragment.showError(SearchResultActivity.this, error);
								}
							}
						}
					});
					break;
				case R.id.delete:
					// Mirrors the save flow: on success the buttons swap back so only save is
					// visible.
					final ProgressDialog progressDialog2 = ProgressDialog.show(SearchResultActivity.this, null, getString(R.string.title_processing_long));
					Sessions.getCurrent().removeSearchFromSaved(query, new OnReadyListener<TwitSavedSearch>() {

						@Override
						public void onReady(TwitSavedSearch value, TwitException error) {
							if (!isFinishing()) {
								progressDialog2.dismiss();
								if (value != null) {
									ViewHelper.setVisibleOrGone(deleteButton, false);
									ViewHelper.setVisibleOrGone(saveButton, true);
								}
								if (error != null) {
									AlertDialogFragment.showError(SearchResultActivity.this, error);
								}
							}
						}
					});
					break;
				case R.id.external_filter:
					// The filter popup exists only for fragments that build their own filter menu;
					// onAction hides this view for other fragments.
					if (currentFragment instanceof ExternalFilter.Controller) {
						final ExternalFilter.Controller controller = (ExternalFilter.Controller)currentFragment;
						PopupMenu popupMenu = new PopupMenu(SearchResultActivity.this, v);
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
				default:
					break;
				}
			}
		};
		
		// The layout may lack the external filter view, hence the null checks here, in
		// showExternalFilterLabel and in onAction.
		externalFilterTextView = (TextView)findViewById(R.id.external_filter);
		if (externalFilterTextView != null) {
			externalFilterTextView.setOnClickListener(clickListener);
		}
		findViewById(R.id.menu).setOnClickListener(clickListener);
		findViewById(R.id.header_compose).setOnClickListener(clickListener);
		saveButton = findViewById(R.id.save);
		saveButton.setOnClickListener(clickListener);
		deleteButton = findViewById(R.id.delete);
		deleteButton.setOnClickListener(clickListener);
		
		((TextView)findViewById(R.id.title)).setText(username != null ? ("@" + username + ":" + query) : query);
		
		// Must run before the onAction call below so actionsViews is filled and the chosen
		// section's view can be highlighted.
		defineLeftView();
		
		// Fragments restored by the FragmentManager after recreation are found by tag and reused,
		// and only missing ones are created, so a restore adds no duplicates; all are hidden here
		// and onAction shows exactly one.
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		switch (searchType) {
		case TWITTER:
			twitterTweetsFragment = (SearchResultTweetsFragment) getSupportFragmentManager().findFragmentByTag("tweets");
			if (twitterTweetsFragment == null) {
				twitterTweetsFragment = SearchResultTweetsFragment.create(SearchResultTweetsFragment.TYPE_DEFAULT, query);
				transaction.add(R.id.right_fragment, twitterTweetsFragment, "tweets");
			}
			twitterUsersFragment = (UsersFragment) getSupportFragmentManager().findFragmentByTag("users");
			if (twitterUsersFragment == null) {
				twitterUsersFragment = UsersFragment.createSearch(query);
				transaction.add(R.id.right_fragment, twitterUsersFragment, "users");
			}
			twitterNearbyFragment = (SearchResultTweetsFragment) getSupportFragmentManager().findFragmentByTag("nearby");
			if (twitterNearbyFragment == null) {
				twitterNearbyFragment = SearchResultTweetsFragment.create(SearchResultTweetsFragment.TYPE_NEARBY, query);
				transaction.add(R.id.right_fragment, twitterNearbyFragment, "nearby");
			}
			
			transaction.hide(twitterTweetsFragment);
			transaction.hide(twitterUsersFragment);
			transaction.hide(twitterNearbyFragment);
			break;
		case ACCOUNT:
			accountTimelineFragment = (SearchInTweetsFragment) getSupportFragmentManager().findFragmentByTag("account_timeline");
			if (accountTimelineFragment == null) {
				accountTimelineFragment = SearchInTweetsFragment.create(SearchInTweetsFragment.SOURCE_TIMELINE, accountId, query);
				transaction.add(R.id.right_fragment, accountTimelineFragment, "account_timeline");
			}
			accountMentionsFragment = (SearchInTweetsFragment) getSupportFragmentManager().findFragmentByTag("account_mentions");
			if (accountMentionsFragment == null) {
				accountMentionsFragment = SearchInTweetsFragment.create(SearchInTweetsFragment.SOURCE_MENTIONS, accountId, query);
				transaction.add(R.id.right_fragment, accountMentionsFragment, "account_mentions");
			}
			accountTweetsFragment = (SearchInTweetsFragment) getSupportFragmentManager().findFragmentByTag("account_tweets");
			if (accountTweetsFragment == null) {
				accountTweetsFragment = SearchInTweetsFragment.create(SearchInTweetsFragment.SOURCE_TWEETS, accountId, query);
				transaction.add(R.id.right_fragment, accountTweetsFragment, "account_tweets");
			}
			accountFavoritesFragment = (SearchInTweetsFragment) getSupportFragmentManager().findFragmentByTag("account_favorites");
			if (accountFavoritesFragment == null) {
				accountFavoritesFragment = SearchInTweetsFragment.create(SearchInTweetsFragment.SOURCE_FAVORITES, accountId, query);
				transaction.add(R.id.right_fragment, accountFavoritesFragment, "account_favorites");
			}
			accountMessagesFragment = (SearchInMessagesFragment) getSupportFragmentManager().findFragmentByTag("account_messages");
			if (accountMessagesFragment == null) {
				accountMessagesFragment = SearchInMessagesFragment.create(accountId, query);
				transaction.add(R.id.right_fragment, accountMessagesFragment, "account_messages");
			}
			
			transaction.hide(accountTimelineFragment);
			transaction.hide(accountMentionsFragment);
			transaction.hide(accountTweetsFragment);
			transaction.hide(accountFavoritesFragment);
			transaction.hide(accountMessagesFragment);
			break;
		case USER:
			userTweetsFragment = (SearchInTweetsFragment) getSupportFragmentManager().findFragmentByTag("user_tweets");
			if (userTweetsFragment == null) {
				userTweetsFragment = SearchInTweetsFragment.create(SearchInTweetsFragment.SOURCE_USER_TWEETS, username, query);
				transaction.add(R.id.right_fragment, userTweetsFragment, "user_tweets");
			}
			userFavoritesFragment = (SearchInTweetsFragment) getSupportFragmentManager().findFragmentByTag("user_favorites");
			if (userFavoritesFragment == null) {
				userFavoritesFragment = SearchInTweetsFragment.create(SearchInTweetsFragment.SOURCE_USER_FAVORITES, username, query);
				transaction.add(R.id.right_fragment, userFavoritesFragment, "user_favorites");
			}
			
			transaction.hide(userTweetsFragment);
			transaction.hide(userFavoritesFragment);
			
			break;
		}
		// onAction below commits its own transaction after this one, so its show is applied after
		// these hides.
		transaction.commit();
		
		// currentActionId is still -1 on a new instance, so each call switches to the mode's first
		// section.
		switch (searchType) {
		case TWITTER:
			onAction(R.id.action_twitter_tweets);
			break;
		case ACCOUNT:
			onAction(R.id.action_account_timeline);
			break;
		case USER:
			onAction(R.id.action_user_tweets);
			break;
		}
	}
	
	@Override
	protected void onResume(boolean sessionChanged) {
		super.onResume(sessionChanged);
		// Runs only when the session changed; save and delete appear only in TWITTER mode, exactly
		// one of them depending on whether the query is already saved.
		if (sessionChanged && Sessions.hasCurrent()) {
			ViewHelper.setVisibleOrGone(deleteButton, searchType == TWITTER && 
					Sessions.getCurrent().isSearchInSaved(query));
			ViewHelper.setVisibleOrGone(saveButton, searchType == TWITTER &&
					!Sessions.getCurrent().isSearchInSaved(query));
			
			// Records the query in the current session's recents together with the username, which
			// is null for a plain search without a username extra.
			Sessions.getCurrent().addSearchToRecents(query, username);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// On screens that are not large the left panel is inflated again for the new
		// configuration; defineLeftView reattaches listeners and the highlight the new views lack.
		if (!AppPreferences.isLargeScreen()) {
			defineLeftView();
		}
	}
	
	@Override
	public void showExternalFilterLabel(int labelId) {
		if (externalFilterTextView != null) {
			externalFilterTextView.setText(labelId);
		}
	}

	
	@Override
	public void onResult(String tag, boolean result, Object... data) {
		if (currentFragment instanceof OnResultListener) {
			((OnResultListener)currentFragment).onResult(tag, result, data);
		}
	}
	
	/**
	 * Replaces the left panel with a fresh inflation, shows only the current mode's section, and
	 * rebuilds actionsViews with click and long-click listeners.
	 */
	private void defineLeftView() {
		// The container is looked up once and reused across configuration changes.
		if (leftViewContainer == null) {
			leftViewContainer = (ViewGroup)findViewById(R.id.left_fragment_container);
		}
		leftViewContainer.removeAllViews();
		getLayoutInflater().inflate(R.layout.tablet_search_result_left_fragment, 
				leftViewContainer, true);
		
		ViewHelper.setVisibleOrGone(findViewById(R.id.twitter_section), searchType == TWITTER);
		ViewHelper.setVisibleOrGone(findViewById(R.id.account_section), searchType == ACCOUNT);
		ViewHelper.setVisibleOrGone(findViewById(R.id.user_section), searchType == USER);
		
		// Entries from the previous inflation point at removed views, so the map is emptied before
		// refilling.
		actionsViews.clear();
		switch (searchType) {
		case TWITTER:
			actionsViews.put(R.id.action_twitter_tweets, findViewById(R.id.action_twitter_tweets));
			actionsViews.put(R.id.action_twitter_people, findViewById(R.id.action_twitter_people));
			actionsViews.put(R.id.action_twitter_nearby, findViewById(R.id.action_twitter_nearby));
			break;
		case ACCOUNT:
			actionsViews.put(R.id.action_account_timeline, findViewById(R.id.action_account_timeline));
			actionsViews.put(R.id.action_account_mentions, findViewById(R.id.action_account_mentions));
			actionsViews.put(R.id.action_account_tweets, findViewById(R.id.action_account_tweets));
			actionsViews.put(R.id.action_account_messages, findViewById(R.id.action_account_messages));
			actionsViews.put(R.id.action_account_favorites, findViewById(R.id.action_account_favorites));
			break;
		case USER:
			actionsViews.put(R.id.action_user_tweets, findViewById(R.id.action_user_tweets));
			actionsViews.put(R.id.action_user_favorites, findViewById(R.id.action_user_favorites));
			break;
		}
		
		View.OnClickListener actionClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onAction(view.getId());
			}
		};
		
		View.OnLongClickListener actionLongClickListener = new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				// A long press counts only on the highlighted action when the visible fragment
				// offers extra options; otherwise it returns false and the long click is not
				// consumed.
				return v.isActivated() && 
							currentFragment != null && 
							currentFragment instanceof FragmentFeatures.ShowAdditionalOptions &&
							((FragmentFeatures.ShowAdditionalOptions)currentFragment).showAdditionalOptions(v);
			}
		};
		
		for (int i = 0; i < actionsViews.size(); ++i) {
			View actionView = actionsViews.valueAt(i);
			actionView.setOnClickListener(actionClickListener);
			actionView.setOnLongClickListener(actionLongClickListener);
		}
		// Restores the highlight on the new views after re-inflation; skipped on the first call
		// from onCreate because no action is chosen yet.
		if (currentActionId != -1) {
			View actionView = actionsViews.get(currentActionId);
			if (actionView != null) {
				actionView.setActivated(true);
			}
		}
	}
	
	/**
	 * Selects a left-panel section: switches the visible fragment, moves the highlight and updates
	 * the external filter button.
	 */
	private void onAction(int id) {
		// Tapping the section that is already active scrolls its list to the top instead of
		// switching.
		if (id == currentActionId) {
			if (currentFragment != null && currentFragment instanceof FragmentFeatures.JumpToTop) {
				((FragmentFeatures.JumpToTop)currentFragment).jumpToTop();
			}
		} else {
			Fragment fragment = null;
			switch (id) {
			case R.id.action_twitter_tweets:
				fragment = twitterTweetsFragment;
				break;
			case R.id.action_twitter_people:
				fragment = twitterUsersFragment;
				break;
			case R.id.action_twitter_nearby:
				fragment = twitterNearbyFragment;
				break;
			case R.id.action_account_timeline:
				fragment = accountTimelineFragment;
				break;
			case R.id.action_account_mentions:
				fragment = accountMentionsFragment;
				break;
			case R.id.action_account_tweets:
				fragment = accountTweetsFragment;
				break;
			case R.id.action_account_messages:
				fragment = accountMessagesFragment;
				break;
			case R.id.action_account_favorites:
				fragment = accountFavoritesFragment;
				break;
			case R.id.action_user_tweets:
				fragment = userTweetsFragment;
				break;
			case R.id.action_user_favorites:
				fragment = userFavoritesFragment;
				break;
			}
			// Ids from another mode map to a null fragment, so no transaction runs, though the
			// highlight below still moves to that id.
			if (fragment != null && fragment != currentFragment) {
				FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
				if (currentFragment != null) {
					trans.hide(currentFragment);
				}
				trans.show(fragment);
				trans.commit();
				currentFragment = fragment;
			}
			// On the first call currentActionId is -1, the lookup returns null and nothing is
			// deactivated.
			View activeView = actionsViews.get(currentActionId);
			if (activeView != null) {
				activeView.setActivated(false);
			}
			currentActionId = id;
			View activeView1 = actionsViews.get(currentActionId);
			if (activeView1 != null) {
				activeView1.setActivated(true);
			}
			
			// The filter button shows only when the fragment now visible controls an external
			// filter.
			if (externalFilterTextView != null) {
				ViewHelper.setVisibleOrGone(externalFilterTextView, 
						currentFragment instanceof ExternalFilter.Controller);
			}
		}
	}
	
	/**
	 * Only the two tweet-list fragment types take the setting; any other visible fragment ignores
	 * it.
	 */
	private void setHideRetweets(boolean hideRts) {
		if (currentFragment instanceof SearchResultTweetsFragment) {
			((SearchResultTweetsFragment)currentFragment).setHideRetweets(hideRts);
		} else if (currentFragment instanceof SearchInTweetsFragment) {
			((SearchInTweetsFragment)currentFragment).setHideRetweets(hideRts);
		}
	}
	
	/**
	 * Reports false for fragments of any other type, such as the messages list, so the menu then
	 * offers hiding retweets.
	 */
	private boolean getHideRetweets() {
		return currentFragment instanceof SearchResultTweetsFragment ? 
				((SearchResultTweetsFragment)currentFragment).getHideRetweets() : (
					currentFragment instanceof SearchInTweetsFragment ? 
							((SearchInTweetsFragment)currentFragment).getHideRetweets() : (
									false
							)
				);
	}
}
