/*
 * Runs the tablet dashboard: a row of signed-in accounts plus four panels for trends, suggested
 * users, searches (recent, saved and bookmarks) and nearby tweets. onCreate builds the panels and
 * wires shared click listeners. Each onResume rebuilds the account rows and calls updateData,
 * which rebinds each panel's DataList when the current session or a relevant preference changes,
 * refreshes stale lists, and pushes cached data to the adapters through the change listeners.
 * Picking an account makes it current and finishes with RESULT_OK, optionally carrying an action
 * string as the result Intent's action. Logout goes through a confirmation dialog whose answer
 * returns in onResult.
 */
package com.handmark.tweetcaster.tabletui;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.PopupMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.tweetcaster.BaseWithAdActivity;
import com.handmark.tweetcaster.ConfirmDialogFragment;
import com.handmark.tweetcaster.NewAccountActivity;
import com.handmark.tweetcaster.NoTitleDialogFragment;
import com.handmark.tweetcaster.OnResultListener;
import com.handmark.tweetcaster.R;
import com.handmark.tweetcaster.SearchesAdapter;
import com.handmark.tweetcaster.SuggestionsAdapter;
import com.handmark.tweetcaster.TrendsAdapter;
import com.handmark.tweetcaster.TweetsAdapter;
import com.handmark.tweetcaster.activityhelpers.OmsHelper;
import com.handmark.tweetcaster.datalists.DataList;
import com.handmark.tweetcaster.datalists.DataListItem;
import com.handmark.tweetcaster.datalists.OnChangeListener;
import com.handmark.tweetcaster.db.Bookmark;
import com.handmark.tweetcaster.listeners.BaseDataListItemsClickListener;
import com.handmark.tweetcaster.media.MediaDisplayer;
import com.handmark.tweetcaster.preference.AppPreferences;
import com.handmark.tweetcaster.preference.PrefsActivity;
import com.handmark.tweetcaster.sessions.SearchTweetsDataList;
import com.handmark.tweetcaster.sessions.Session;
import com.handmark.tweetcaster.sessions.Sessions;
import com.handmark.tweetcaster.twitapi.TwitSuggestion;
import com.handmark.tweetcaster.twitapi.TwitUser;
import com.handmark.tweetcaster.utils.CheckPremiumHelper;
import com.handmark.tweetcaster.utils.UserHelper;
import com.handmark.tweetcaster.utils.ViewHelper;

import java.util.ArrayList;

/**
 * Implements OnResultListener so the logout confirmation dialog can report back through onResult,
 * matched by its tag.
 */
public class DashboardActivity extends BaseWithAdActivity implements OnResultListener {
	
	/**
	 * Used both when showing the logout confirmation and as the case label in onResult, so the two
	 * must stay the same value.
	 */
	private static final String CONFIRM_LOGOUT = "confirm_logout";

	/**
	 * Shared by the add-account row and SignDialogFragment; a RESULT_OK for this code makes
	 * onActivityResult finish the dashboard.
	 */
	private static final int REQUEST_NEW_ACCOUNT = 33003;
	/**
	 * Matched in onRequestPermissionsResult to detect the coarse-location request made by
	 * updateData.
	 */
	private static final int REQUEST_LOCATION_PERMISSION = 100;
	/**
	 * Built at field initialisation with this activity; its lifecycle hooks are called from
	 * onCreate and onResume.
	 */
	private OmsHelper omsHelper = new OmsHelper(this);
	
	private ViewGroup accountsContainer;
	private TextView trendsHeader;
	
	/**
	 * The portrait and landscape containers both exist in the layout; replaceViewsByOrientation
	 * shows one set and moves the searches and nearby panels into it.
	 */
	private ViewGroup portraitViewsContainer;
	private ViewGroup landscapeSearchContainer;
	private ViewGroup landscapeNearbyContainer;
	private ViewGroup portraitSearchContainer;
	private ViewGroup portraitNearbyContainer;
	
	private TrendsAdapter trendsAdapter;
	private DataList trendsDataList;
	private SuggestionsAdapter wtfAdapter;
	private DataList wtfDataList;
	/**
	 * Synthetic suggestion that wtfChangeListener always places ahead of the fetched suggestions.
	 */
	private DataListItem recommendedSuggestionItem;
	private SearchesAdapter searchesAdapter;
	private DataList searchesDataList;
	private TweetsAdapter nearbyAdapter;
	private SearchTweetsDataList nearbyDataList;
	
	/**
	 * Inflated without attaching to a parent so they can be moved between the landscape and
	 * portrait containers.
	 */
	private View searchesView;
	private View nearbyView;
	
	/**
	 * -1 stands for "no current account"; onResume compares against it to decide whether
	 * updateData must rebind every list.
	 */
	private long curAccId = -1;
	private long curTrendsLocId = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		omsHelper.onActivityCreate();
        setContentView(R.layout.tablet_dashboard_activity);
        
		// One listener serves settings, the top-apps button and all four panel headers, dispatched
		// by view id; the headers all share R.id.title because every panel uses the same layout.
		View.OnClickListener clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (view.getId() == R.id.header_settings) {
					startActivity(PrefsActivity.getOpenIntent(DashboardActivity.this, "com.handmark.tweetcaster.main"));
				} else if (view.getId() == R.id.top_apps_header_button) {
					omsHelper.displayObderen();
				} else if (view.getId() == R.id.title) {
					// With no current session a header tap asks the user to sign in instead of
					// opening the explore screen.
					if (!Sessions.hasCurrent()) {
						new SignDialogFragment().show(getSupportFragmentManager(), "sign");
					} else {
						// The Integer tag set on each header during onCreate is forwarded
						// unchanged to ExploreActivity.
						startActivity(ExploreActivity.getOpenIntent(DashboardActivity.this, (Integer)view.getTag()));
					}
				}
			}
		};
		
		// Dispatches on the class of the clicked item; item types not listed here fall through to
		// the base listener.
		AdapterView.OnItemClickListener itemClickListener = new BaseDataListItemsClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Object item = parent.getAdapter().getItem(position); 
				if (item instanceof DataListItem.Trend) {
					startActivity(TrendsActivity.getOpenIntent(DashboardActivity.this, ((DataListItem.Trend)item).trend.name));
				} else if (item instanceof DataListItem.Suggestion) {
					startActivity(WhoToFollowActivity.getOpenIntent(DashboardActivity.this, ((DataListItem.Suggestion)item).suggestion));
				} else if (item instanceof DataListItem.RecentSearch) {
					// Recent searches may be stored as "@name:query". For "@news:android",
					// userName is "news" and query becomes "android". A signed-in account with
					// that name gets an account search, a cached user gets a user search,
					// otherwise "android" is searched plainly. A string without both "@" prefix
					// and ":" is searched as is.
					String query = ((DataListItem.RecentSearch)item).search; 
					if (query.startsWith("@") && query.contains(":")) {
	                	int sepIndex = query.indexOf(":");
	                	String userName = query.substring(1, sepIndex);
	                	query = query.substring(sepIndex + 1);
	                	if (Sessions.getSession(userName) != null) {
	                		startActivity(SearchResultActivity.getOpenAccountSearchIntent(DashboardActivity.this, query, Sessions.getSession(userName).accountUserId));
	                	} else if (Sessions.getCurrent().getUserFromCache(userName) != null) {
							startActivity(SearchResultActivity.getOpenUserSearchIntent(DashboardActivity.this, query, userName));
	                	} else startActivity(SearchResultActivity.getOpenSearchIntent(DashboardActivity.this, query));
	                } else startActivity(SearchResultActivity.getOpenSearchIntent(DashboardActivity.this, query));
				} else if (item instanceof DataListItem.SavedSearch) {
					startActivity(SearchResultActivity.getOpenSearchIntent(DashboardActivity.this, ((DataListItem.SavedSearch)item).search.query));
				} else if (item instanceof DataListItem.Bookmark) {
					Bookmark bookmark = ((DataListItem.Bookmark)item).bookmark;
					// Bookmark types USER, SEARCH, TRENDS_LOCATION and LIST open a profile, a search, a trend
					// or a list; any other type does nothing. For USER the first character of the tagline is dropped.
					switch (bookmark.type) {
					case Bookmark.Type.USER:
						startActivity(ProfileActivity.getOpenIntent(DashboardActivity.this, bookmark.tagline.substring(1)));
						break;
					case Bookmark.Type.SEARCH:
						startActivity(SearchResultActivity.getOpenSearchIntent(DashboardActivity.this, bookmark.name));
						break;
					case Bookmark.Type.TRENDS_LOCATION:
						startActivity(TrendsActivity.getOpenIntent(DashboardActivity.this, bookmark.user_id, bookmark.name));
						break;
					case Bookmark.Type.LIST:
						startActivity(ListActivity.getOpenIntent(DashboardActivity.this, bookmark.list_id));
						break;
				}
				} else super.onItemClick(parent, view, position, id);
			}
		};
		
		findViewById(R.id.header_settings).setOnClickListener(clickListener);
		View appsView = findViewById(R.id.top_apps_header_button);
		appsView.setOnClickListener(clickListener);
		// The top-apps button is shown only to non-premium users.
		ViewHelper.setVisibleOrGone(appsView, !CheckPremiumHelper.isPremium());
		
		accountsContainer = (ViewGroup)findViewById(R.id.accounts);

		portraitViewsContainer = (ViewGroup)findViewById(R.id.fragments_container_bottom);
		landscapeSearchContainer = (ViewGroup)findViewById(R.id.search_fragment_container);
		landscapeNearbyContainer = (ViewGroup)findViewById(R.id.nearby_fragment_container);
		portraitSearchContainer = (ViewGroup)findViewById(R.id.search_fragment_container_portrait);
		portraitNearbyContainer = (ViewGroup)findViewById(R.id.nearby_fragment_container_portrait);
		
		// Trends and suggestions are inflated straight into their fixed containers, unlike the
		// searches and nearby panels, which are moved later.
		View trendsView = getLayoutInflater().inflate(R.layout.tablet_dashboard_content, (ViewGroup)findViewById(R.id.trends_fragment_container));
		trendsHeader = (TextView)trendsView.findViewById(R.id.title); 
		trendsHeader.setText(R.string.item_trends);
		trendsHeader.setCompoundDrawablesWithIntrinsicBounds(R.drawable.tablet_dashboard_trends, 0, 0, 0);
		// This tag is what the header click passes to ExploreActivity.
		trendsHeader.setTag(Integer.valueOf(300));
		trendsHeader.setOnClickListener(clickListener);
		trendsAdapter = new TrendsAdapter(this, TrendsAdapter.TABLET_DASH);
		ListView trendsListView = (ListView)trendsView.findViewById(R.id.list);
		trendsListView.setOnItemClickListener(itemClickListener);
		trendsListView.setAdapter(trendsAdapter);

		View wtfView = getLayoutInflater().inflate(R.layout.tablet_dashboard_content, (ViewGroup)findViewById(R.id.follow_fragment_container));
		TextView wtfHeader = (TextView)wtfView.findViewById(R.id.title); 
		wtfHeader.setText(R.string.suggested_users);
		wtfHeader.setCompoundDrawablesWithIntrinsicBounds(R.drawable.tablet_dashboard_wtf, 0, 0, 0);
		wtfHeader.setTag(Integer.valueOf(400));
		wtfHeader.setOnClickListener(clickListener);
		wtfAdapter = new SuggestionsAdapter(this, SuggestionsAdapter.TABLET_DASH);
		// Built once with the localised label and reused on every suggestions update.
		recommendedSuggestionItem = new DataListItem.Suggestion(TwitSuggestion.createRecommendedSuggestion(getString(R.string.item_suggestions)));
		ListView wtfListView = (ListView)wtfView.findViewById(R.id.list);
		wtfListView.setOnItemClickListener(itemClickListener);
		wtfListView.setAdapter(wtfAdapter);

		searchesView = getLayoutInflater().inflate(R.layout.tablet_dashboard_content, landscapeSearchContainer, false);
		TextView searchesHeader = (TextView)searchesView.findViewById(R.id.title); 
		searchesHeader.setText(R.string.explore);
		searchesHeader.setCompoundDrawablesWithIntrinsicBounds(R.drawable.tablet_dashboard_searches, 0, 0, 0);
		searchesHeader.setTag(Integer.valueOf(100));
		searchesHeader.setOnClickListener(clickListener);
		searchesAdapter = new SearchesAdapter(this, SearchesAdapter.TABLET_DASH);
		ListView searchesListView = (ListView)searchesView.findViewById(R.id.list);
		searchesListView.setOnItemClickListener(itemClickListener);
		searchesListView.setAdapter(searchesAdapter);

		nearbyView = getLayoutInflater().inflate(R.layout.tablet_dashboard_content, landscapeNearbyContainer, false);
		TextView nearbyHeader = (TextView)nearbyView.findViewById(R.id.title); 
		nearbyHeader.setText(R.string.item_nearby);
		nearbyHeader.setCompoundDrawablesWithIntrinsicBounds(R.drawable.tablet_dashboard_nearby, 0, 0, 0);
		nearbyHeader.setTag(Integer.valueOf(200));
		nearbyHeader.setOnClickListener(clickListener);
		nearbyAdapter = new TweetsAdapter(this, TweetsAdapter.TABLET_DASH);
		ListView nearbyListView = (ListView)nearbyView.findViewById(R.id.list);
		nearbyListView.setOnItemClickListener(itemClickListener);
		nearbyListView.setAdapter(nearbyAdapter);
		// Seeds useNearby from whether a fixed search place is saved, so the first updateData only
		// rebinds for the mode if it has changed.
		useNearby = !AppPreferences.contains(R.string.key_search_place_id);

		// Runs before the sign-in check so the panels are placed even when the sign dialog is
		// shown.
		replaceViewsByOrientation(getResources().getConfiguration().orientation);
		// With no sessions at all the user is prompted to sign in straight away.
		if (Sessions.getSessions().size() == 0) {
			new SignDialogFragment().show(getSupportFragmentManager(), "sign");
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Moves the two panels in place so adapters and data-list listeners survive a rotation
		// handled by this activity.
		replaceViewsByOrientation(newConfig.orientation);
	}

	/**
	 * Updates the adapter only while isResumedd() is true; a null list clears the adapter.
	 */
	private final OnChangeListener trendsChangeListener = new OnChangeListener() {
		@Override
		public void onChange(boolean afterStreaming) {
			if (isResumedd())
			trendsAdapter.setData(trendsDataList != null ? trendsDataList.fetch() : null);
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		omsHelper.onActivityResume();
		// The new id is read before updateData so the comparison with curAccId can tell it whether
		// the session changed; curAccId is updated afterwards.
		long newAccId = Sessions.hasCurrent() ? Sessions.getCurrent().accountUserId : -1;
		showAccounts();
		updateData(newAccId != curAccId);
		curAccId = newAccId;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A newly added account finishes this dashboard with RESULT_OK so the caller can react to
		// it.
		if ((requestCode == REQUEST_NEW_ACCOUNT) && (resultCode == RESULT_OK)) {
			setResult(RESULT_OK);
			finish();
		}
	}
	
	private OnChangeListener wtfChangeListener = new OnChangeListener() {
		@Override
		public void onChange(boolean afterStreaming) {
			// The recommended item goes first, then the fetched suggestions without the empty
			// placeholder; with no suggestions list the adapter gets null even though the
			// recommended item exists.
			if (isResumedd()) {
				ArrayList<DataListItem> items = new ArrayList<DataListItem>();
				if (recommendedSuggestionItem != null) items.add(recommendedSuggestionItem);
				if (wtfDataList != null) items.addAll(wtfDataList.fetchWithoutEmptyItem());
				wtfAdapter.setData(wtfDataList != null ? items : null);
			}
		}
	};
	
	private final OnChangeListener searchesChangeListener = new OnChangeListener() {
		@Override
		public void onChange(boolean afterStreaming) {
			// Builds up to three sections in order: recent searches, saved searches, bookmarks.
			// Each section gets its title row only when it has entries, and the adapter always
			// receives a list, possibly empty.
			if (isResumedd()) {
				ArrayList<DataListItem> items = new ArrayList<DataListItem>();
				if (Sessions.hasCurrent()) {
					ArrayList<String> recents = Sessions.getCurrent().getRecentSearches();
					if (recents.size() > 0) {
						items.add(new DataListItem.Title(getString(R.string.recent_searches)));
						for (String search : recents) items.add(new DataListItem.RecentSearch(search));
					}
				}
				if (searchesDataList != null) {
					ArrayList<DataListItem> saved = searchesDataList.fetch();
					if (saved.size() > 0) {
						items.add(new DataListItem.Title(getString(R.string.saved_searches)));
						items.addAll(saved);
					}
				}
				if (Sessions.hasCurrent()) {
					ArrayList<Bookmark> bookmarks = Sessions.getCurrent().getBookmarks();
					if (bookmarks.size() > 0) {
						items.add(new DataListItem.Title(getString(R.string.bookmarks)));
						for (Bookmark bookmark : bookmarks) items.add(new DataListItem.Bookmark(bookmark));
					}
				}
				searchesAdapter.setData(items);
			}
		}
	};	
	
	private final OnChangeListener nearbyChangeListener = new OnChangeListener() {
		@Override
		public void onChange(boolean afterStreaming) {
			if (isResumedd())
			nearbyAdapter.setData(nearbyDataList != null ? nearbyDataList.fetch() : null);
		}
	};
	
	/**
	 * Last applied nearby settings; their initial values match the defaults read in updateData, so
	 * an unset preference does not count as a change.
	 */
	private boolean useNearby;
	private String lang = "--", savedPlaceId = "";

	@Override
	protected void onDestroy() {
		// Detaches every listener so the data lists stop calling into the destroyed activity.
		super.onDestroy();
		if (trendsDataList != null) trendsDataList.removeOnChangeListener(trendsChangeListener);
		if (wtfDataList != null) wtfDataList.removeOnChangeListener(wtfChangeListener);
		if (searchesDataList != null) searchesDataList.removeOnChangeListener(searchesChangeListener);
		if (nearbyDataList != null) nearbyDataList.removeOnChangeListener(nearbyChangeListener);
	}
	
	@Override
	protected Class<?> getRelaunchClass() {
		// Returns null while the tablet UI preference is on, otherwise the phone dashboard class.
		return AppPreferences.isTabletUI() ? null : com.handmark.tweetcaster.DashboardActivity.class;
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		// Each granted coarse-location entry forces updateData(true), which rebuilds the nearby
		// list now that location can be used.
		if (requestCode == REQUEST_LOCATION_PERMISSION) {
			for (int i = 0; i < permissions.length; i++) {
				if (permissions[i].equals(Manifest.permission.ACCESS_COARSE_LOCATION) && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
					updateData(true);
				}
			}
		}
	}

	/**
	 * Tagged views are account rows or shortcut buttons whose tag holds the account id and whose
	 * R.id.actions tag may hold an action string; the untagged view is the add-account row.
	 */
	private final View.OnClickListener accountClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			if (view.getTag() != null) {
				String action = (String)view.getTag(R.id.actions);
				Sessions.setCurrent((Long)view.getTag());
				setResult(RESULT_OK, action != null ? new Intent(action) : null);
				finish();
			} else startActivityForResult(NewAccountActivity.getOpenIntent(DashboardActivity.this, true, true), REQUEST_NEW_ACCOUNT);
		}
	};
	
	/**
	 * Kept because the confirmation answer arrives later in onResult, which carries no account id.
	 */
	private long accIdForLogout;
	
	/**
	 * Long-press on the untagged add-account row returns false so it is left unhandled.
	 */
	private View.OnLongClickListener accountLongClickListener = new View.OnLongClickListener() {
		@Override
		public boolean onLongClick(View view) {
			boolean handled = false;
			if (view.getTag() != null) {
				final long accId = (Long)view.getTag();
				PopupMenu pMenu = new PopupMenu(DashboardActivity.this, view);
				pMenu.inflate(R.menu.account);
				pMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(MenuItem menuItem) 
					{
						switch (menuItem.getItemId()) {
							// Only the delete item acts, by storing the account and asking for
							// confirmation; every menu item reports itself handled.
							case R.id.menu_delete:
								accIdForLogout = accId;
								ConfirmDialogFragment.showLogout(DashboardActivity.this, CONFIRM_LOGOUT);
							break;
						}
						return true;
					}
				});
				pMenu.show();
				handled = true;
			}
			return handled;
		}
	};
	
	/**
	 * Rebuilds the account row from scratch on each call, one view per session, then appends the
	 * add-account row last.
	 */
	private void showAccounts() {
		accountsContainer.removeAllViews();
		for (Session session : Sessions.getSessions()) {
			TwitUser user = session.getUserFromCache(session.accountUserId);

			View view = getLayoutInflater().inflate(R.layout.tablet_home_account_item, accountsContainer, false);
			view.setTag(user.id);
			view.setOnClickListener(accountClickListener);
			view.setOnLongClickListener(accountLongClickListener);

			((TextView)view.findViewById(R.id.account_screen_name)).setText("@" + user.screen_name);
			((TextView)view.findViewById(R.id.account_name)).setText(user.name);
			MediaDisplayer.displayUserImage(UserHelper.getDensitiesAvatarUrl(user), (ImageView)view.findViewById(R.id.item_icon));
			// Marks the current account's row as activated.
			view.setActivated(Sessions.isCurrent(user.id));

			// Per-account shortcut buttons are wired only when the screen is not large; each sends
			// its action string back to the caller.
			if (!AppPreferences.isLargeScreen()) {
				setClickWithAction(view.findViewById(R.id.account_timeline), user.id, "open timeline");
				setClickWithAction(view.findViewById(R.id.account_mentions), user.id, "open mentions");
				setClickWithAction(view.findViewById(R.id.account_messages), user.id, "open messages");
				setClickWithAction(view.findViewById(R.id.account_favorites), user.id, "open favorites");
				setClickWithAction(view.findViewById(R.id.account_lists), user.id, "open lists");
			}

			accountsContainer.addView(view);
		}
		View view = getLayoutInflater().inflate(R.layout.tablet_home_account_add_item, accountsContainer, false);
		view.setOnClickListener(accountClickListener);
		accountsContainer.addView(view);
	}
	
	/**
	 * Sets both tags so accountClickListener treats the view as an account selection carrying an
	 * action.
	 */
	private void setClickWithAction(View view, long accId, String action) {
		view.setTag(accId);
		view.setTag(R.id.actions, action);
		view.setOnClickListener(accountClickListener);
	}

	/**
	 * Hides the containers for the other orientation, then empties the other orientation's
	 * containers before adding the shared panel views to the current ones, since a view may have
	 * only one parent.
	 */
	private void replaceViewsByOrientation(int ori) {
		boolean isPortrait = ori == Configuration.ORIENTATION_PORTRAIT;
		ViewHelper.setVisibleOrGone(portraitViewsContainer, isPortrait);
		ViewHelper.setVisibleOrGone(landscapeSearchContainer, !isPortrait);
		ViewHelper.setVisibleOrGone(landscapeNearbyContainer, !isPortrait);
		(isPortrait ? landscapeSearchContainer : portraitSearchContainer).removeAllViews();
		(!isPortrait ? landscapeSearchContainer : portraitSearchContainer).addView(searchesView);
		(isPortrait ? landscapeNearbyContainer : portraitNearbyContainer).removeAllViews();
		(!isPortrait ? landscapeNearbyContainer : portraitNearbyContainer).addView(nearbyView);
	}
	
	/**
	 * For each panel: rebind to a new DataList when needed, refresh it if stale, then call its
	 * listener directly so cached data shows at once.
	 */
	private void updateData(boolean sessionChanged) {
		final long trendsLocId = AppPreferences.getTrendsLocationId(); 
		// Trends also rebind when the trends location preference changes, and the header shows
		// that location's name.
		if (sessionChanged || curTrendsLocId != trendsLocId) {
			curTrendsLocId = trendsLocId;
			trendsHeader.setText(getString(R.string.item_trends) + " - " + AppPreferences.getTrendsLocationName());
			if (trendsDataList != null) trendsDataList.removeOnChangeListener(trendsChangeListener);
			trendsDataList = Sessions.hasCurrent() ? Sessions.getCurrent().getTrendsDataList() : null;
			if (trendsDataList != null) trendsDataList.addOnChangeListener(trendsChangeListener);
		}
		// 5 * 60 * 1000 = 300,000 ms, so trends refresh once they are more than five minutes old,
		// whether or not they were just rebound.
		if (trendsDataList != null && trendsDataList.getTimeIntervalFromLatestRefresh() > 5 * 60 * 1000) trendsDataList.refresh();
		trendsChangeListener.onChange(false);

		if (sessionChanged) {
			if (wtfDataList != null) wtfDataList.removeOnChangeListener(wtfChangeListener);
			wtfDataList = Sessions.hasCurrent() ? Sessions.getCurrent().getSuggestionsDataList() : null;
			if (wtfDataList != null) wtfDataList.addOnChangeListener(wtfChangeListener);
		}
		// 24 * 60 * 60 * 1000 = 86,400,000 ms, so suggestions refresh at most about once a day.
		if (wtfDataList != null && wtfDataList.getTimeIntervalFromLatestRefresh() > 24 * 60 * 60 * 1000) wtfDataList.refresh();
		wtfChangeListener.onChange(false);
		
		if (sessionChanged) {
			if (searchesDataList != null) searchesDataList.removeOnChangeListener(searchesChangeListener);
			searchesDataList = Sessions.hasCurrent() ? Sessions.getCurrent().savedSearches : null;
			if (searchesDataList != null) searchesDataList.addOnChangeListener(searchesChangeListener);
		}
		// Saved searches use the same one-day staleness limit as suggestions.
		if (searchesDataList != null && searchesDataList.getTimeIntervalFromLatestRefresh() > 24 * 60 * 60 * 1000) searchesDataList.refresh();
		searchesChangeListener.onChange(false);

		final String newLang = AppPreferences.getString(R.string.key_search_language, "--");
		boolean newUseNearby = !AppPreferences.contains(R.string.key_search_place_id);
		final String newSavedPlaceId = AppPreferences.getString(R.string.key_search_place_id, "");
		// Rebinds nearby tweets when the session, search language or mode changes, or, in
		// fixed-place mode, when the saved place id changes; a place id change is ignored while
		// useNearby is true.
		if (sessionChanged || !newLang.equals(lang) ||  newUseNearby != useNearby || (!useNearby && !newSavedPlaceId.equals(savedPlaceId))) {
			lang = newLang;
			useNearby = newUseNearby;
			savedPlaceId = newSavedPlaceId;
			if (nearbyDataList != null) nearbyDataList.removeOnChangeListener(nearbyChangeListener);
			if (Sessions.hasCurrent()) {
				if (useNearby) {
 					// Uses the device location; if coarse location is not yet granted the
 					// permission is requested, and a grant leads back here through
 					// onRequestPermissionsResult.
 					nearbyDataList = Sessions.getCurrent().getNearbySearchTweetsDataList(null, lang);
					if (ContextCompat.checkSelfPermission(DashboardActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
						ActivityCompat.requestPermissions(DashboardActivity.this, new String[] { Manifest.permission.ACCESS_COARSE_LOCATION }, REQUEST_LOCATION_PERMISSION);
					}
  				} else {
					// A saved place without stored coordinates falls back to 0 for both.
					double lon = AppPreferences.getDouble(R.string.key_search_place_lon, 0);
					double lat = AppPreferences.getDouble(R.string.key_search_place_lat, 0);
					nearbyDataList = Sessions.getCurrent().getLocationedSearchTweetsDataList(null, lang, lon, lat);
				}
				// The listener is attached only when a session exists; with no session the list is
				// cleared to null.
				nearbyDataList.addOnChangeListener(nearbyChangeListener);
 			} else nearbyDataList = null;
		}
		nearbyChangeListener.onChange(false);
	}

	/**
	 * Sign-in prompt whose button starts NewAccountActivity through the hosting activity, so the
	 * result reaches that activity's onActivityResult.
	 */
	public static class SignDialogFragment extends NoTitleDialogFragment {
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View result = inflater.inflate(R.layout.sign_dialog, container, false);
			result.findViewById(R.id.btn_dialog_sign).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					getActivity().startActivityForResult(NewAccountActivity.getOpenIntent(getActivity(), true, true), REQUEST_NEW_ACCOUNT);
					dismiss();
				}
			});
			return result;
		}
	}

	@Override
	public void onResult(String tag, boolean successful, Object... params) {
		// Only the logout confirmation tag is handled; other tags are ignored.
		switch (tag) {
		case CONFIRM_LOGOUT:
			if (successful) {
				// After removing the account, curAccId is recomputed so the next onResume sees no
				// false session change, then the account row and every panel are rebuilt with a
				// forced rebind.
				Sessions.remove(Sessions.getSession(accIdForLogout));
				curAccId = Sessions.hasCurrent() ? Sessions.getCurrent().accountUserId : -1;
				showAccounts();
				updateData(true);
			}
			break;
		}
	}
}
