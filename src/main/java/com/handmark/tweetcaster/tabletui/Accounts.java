/*
 * Tablet home screen that shows the signed-in accounts as tiles, lets the user switch, add or
 * remove an account, and hosts search, trends, who-to-follow and nearby panels. create1 sets the
 * layout and location helper, create adds the trends and who-to-follow fragments once and places
 * search and nearby by orientation, and onResume rebuilds the tiles and reloads recents, saved
 * searches and nearby data. Choosing an account makes it current, returns RESULT_OK with an
 * optional action intent and finishes. Recents, saved searches and the nearby list are held
 * outside the fragments and pushed into whichever search and nearby fragments exist, since those
 * are recreated on each orientation change.
 */
package com.handmark.tweetcaster.tabletui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.DialogFragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.drawable.PaintDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.media.MediaDisplayer;
import com.handmark.tweetcaster.BaseActivity;
import com.handmark.tweetcaster.CleanupService;
import com.handmark.tweetcaster.MenuItemDetails;
import com.handmark.tweetcaster.NewAccountActivity;
import com.handmark.tweetcaster.R;
import com.handmark.tweetcaster.SearchDataListProxy;
import com.handmark.tweetcaster.activityhelpers.OmsHelper;
import com.handmark.tweetcaster.bookmarks.Bookmarks;
import com.handmark.tweetcaster.db.SearchDataList2;
import com.handmark.tweetcaster.dialogs.MenuDialog;
import com.handmark.tweetcaster.preference.AppPreferences;
import com.handmark.tweetcaster.preference.PrefsActivity;
import com.handmark.tweetcaster.sessions.Session;
import com.handmark.tweetcaster.sessions.Sessions;
import com.handmark.twitapi.TwitSavedSearch;
import com.handmark.utils.CheckPremiumHelper;
import com.handmark.utils.DensityHelper;
import com.handmark.utils.Helper;
import com.handmark.utils.MyLocationAbs;
import com.handmark.utils.RecentSearchStore;
import com.handmark.utils.UserHelper;
import com.handmark.utils.getScreenOrientationHelper;

import java.util.ArrayList;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class Accounts extends BaseActivity {

	/**
	 * Request code for NewAccountActivity, matched in onActivityResult.
	 */
	private static final int REQUEST_NEW_ACCOUNT = 33003;

	private LinearLayout accountsContainer;
	/**
	 * Shared by every tile added in initAccounts; sized in create1 by screen class.
	 */
	private LinearLayout.LayoutParams accountLayoutParams;

	private HomeSearchFragment searchFragment;
	private HomeTrendsFragment trendsFragment;
	private HomeWhoToFollowFragment whoToFollowFragment;
	private HomeNearbyFragment nearbyFragment;

	/**
	 * Refilled in place by loadRecentSearchs and handed to every new search fragment, so each
	 * fragment holds this same list instance.
	 */
	private ArrayList<String> recents = new ArrayList<String>();

	private OmsHelper omsHelper = new OmsHelper(this);

	public Accounts() {
		// Lets the screen open with no signed-in account, which is the case where create shows the
		// sign-in dialog.
		sessionRequired = false;
	}

	/**
	 * Sets the layout that the findViewById calls in create rely on, and the myLocation helper
	 * used later by loadNearby.
	 */
	protected void create1(Bundle savedInstanceState) {
		omsHelper.onActivityCreate();

		setContentView(R.layout.tablet_accounts_layout);

		myLocation = Helper.getCurrentMyLocation(this);

		// Large screens get 150x60 dip tiles with 5 dip side margins; other screens get 400x120
		// dip tiles with 20 dip margins.
		if (AppPreferences.isLargeScreen()) {
			accountLayoutParams = new LinearLayout.LayoutParams(
					DensityHelper.dipsToPixels(150), DensityHelper.dipsToPixels(60)
			);
			accountLayoutParams.setMargins(DensityHelper.dipsToPixels(5), 0, DensityHelper.dipsToPixels(5), 0);
		} else {
			accountLayoutParams = new LinearLayout.LayoutParams(
					DensityHelper.dipsToPixels(400), DensityHelper.dipsToPixels(120)
			);
			accountLayoutParams.setMargins(DensityHelper.dipsToPixels(20), 0, DensityHelper.dipsToPixels(20), 0);
		}

		View settingsButton = findViewById(R.id.header_settings);
		settingsButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(Accounts.this, PrefsActivity.class);			
				startActivity(intent);
			}
		});
	}

	public void create(Bundle savedInstanceState) {
		accountsContainer = (LinearLayout) findViewById(R.id.accounts);

		// Trends and who-to-follow are added once here; search and nearby are placed separately
		// because they move between containers by orientation.
		trendsFragment = new HomeTrendsFragment();
		whoToFollowFragment = new HomeWhoToFollowFragment();
		FragmentTransaction trans = getFragmentManager().beginTransaction();
		trans.add(R.id.trends_fragment_container, trendsFragment);
		trans.add(R.id.follow_fragment_container, whoToFollowFragment);
		trans.commit();

		int orientation = new getScreenOrientationHelper(this).getOrientation();
		replaceFragmentsByOrientation(orientation);

		findViewById(R.id.top_apps_header_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				omsHelper.displayObderen();
			}
		});

		if (CheckPremiumHelper.isAppPremium()) {
			findViewById(R.id.top_apps_header_button).setVisibility(View.GONE);
		}

		// With no current account the panels are emptied; with no accounts at all the sign-in
		// dialog is shown too.
		if (!Sessions.hasCurrent()) {
			clearCollections();
		}

		if(Sessions.getAll().size() == 0) {
			displaySigninNotification();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		int orientation = newConfig.orientation;
		replaceFragmentsByOrientation(orientation);
	}

	/**
	 * Any orientation other than landscape or portrait leaves the fragments where they are.
	 */
	private void replaceFragmentsByOrientation(int orientation) {
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			replaceFragmentsToRight();
		} else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			replaceFragmentsToBottom();
		}
	}

	/**
	 * Landscape shows the side containers and hides the bottom strip, then moves search and nearby
	 * into the side containers.
	 */
	private void replaceFragmentsToRight() {
		findViewById(R.id.fragments_container_bottom).setVisibility(View.GONE);

		findViewById(R.id.search_fragment_container).setVisibility(View.VISIBLE);
		findViewById(R.id.nearby_fragment_container).setVisibility(View.VISIBLE);

		replaceSearchFragment(R.id.search_fragment_container);
		replaceNearbyFragment(R.id.nearby_fragment_container);
	}

	/**
	 * Portrait does the reverse, moving search and nearby into the bottom strip's portrait
	 * containers.
	 */
	private void replaceFragmentsToBottom() {
		findViewById(R.id.fragments_container_bottom).setVisibility(View.VISIBLE);

		findViewById(R.id.search_fragment_container).setVisibility(View.GONE);
		findViewById(R.id.nearby_fragment_container).setVisibility(View.GONE);

		replaceSearchFragment(R.id.search_fragment_container_portrait);
		replaceNearbyFragment(R.id.nearby_fragment_container_portrait);
	}

	/**
	 * The old search fragment is removed and a new one added in one transaction, then the new
	 * instance is refilled with recents and saved searches because it starts empty.
	 * commitAllowingStateLoss lets this also run after the activity's state has been saved.
	 */
	private void replaceSearchFragment(int fragmentContainer) {
		FragmentTransaction ft = getFragmentManager().beginTransaction();

		if(searchFragment != null && searchFragment.isAdded()) {
			ft.remove(searchFragment);
		}

		searchFragment = new HomeSearchFragment();
		ft.add(fragmentContainer, searchFragment);
		ft.commitAllowingStateLoss();

		searchFragment.setRecents(recents);
		if(Sessions.hasCurrent() && Sessions.getCurrent().savedSearches != null) {
			searchFragment.setSaved(Sessions.getCurrent().savedSearches);
		}
	}

	/**
	 * Same swap as replaceSearchFragment; the new fragment reuses the nearby list if one has
	 * already been loaded.
	 */
	private void replaceNearbyFragment(int fragmentContainer) {
		FragmentTransaction ft = getFragmentManager().beginTransaction();

		if(nearbyFragment != null && nearbyFragment.isAdded()) {
			ft.remove(nearbyFragment);
		}

		nearbyFragment = new HomeNearbyFragment();
		ft.add(fragmentContainer, nearbyFragment);
		ft.commitAllowingStateLoss();

		if (nearby != null) {
			nearbyFragment.setData(nearby);
		}
	}

	/**
	 * Rebuilds all tiles from scratch. If no account is current but some exist, the first becomes
	 * current and RESULT_OK is set so the caller sees the change; with zero sessions the loop is
	 * skipped and only the add tile is shown, which is last in every case.
	 */
	private void initAccounts() {
		accountsContainer.removeAllViews();
		
		if (Sessions.getCurrent() == null && Sessions.getAll().size() > 0) {
			Sessions.setCurrent(Sessions.getAll().get(0).getUser().id);
			setResult(RESULT_OK);
		}
		
		for(Session s : Sessions.getAll()) {
			boolean isActive = s.getUser().id == Sessions.getCurrent().getUser().id;
			View newAccount = createAccountView(s, isActive);
			accountsContainer.addView(newAccount, accountLayoutParams);
		}
		View newAccount = createNewAccountView();
		accountsContainer.addView(newAccount, accountLayoutParams);
	}
	
	/**
	 * With no accounts every panel is cleared; otherwise, with a current account, its saved
	 * searches are dropped and recents, saved searches and bookmarks are reloaded for it.
	 */
	private void clearCollections() {
		if(searchFragment != null) {
			searchFragment.clear();
		}
		if(Sessions.getAll().size() == 0) {
			if(trendsFragment != null) trendsFragment.clear();
			if(whoToFollowFragment != null) whoToFollowFragment.clear();
			if(nearbyFragment != null) nearbyFragment.clear();
		}
		else if(Sessions.hasCurrent()) {
			Sessions.getCurrent().savedSearches = null;
			loadRecentSearchs();
			loadSavedSearchs();
			Bookmarks.accountSelected();
		}
	}

	@SuppressLint("InflateParams")
	private View createAccountView(Session s, boolean isSelected) {
		RelativeLayout result = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.tablet_home_account_item, null);
		
		// The Session tag is how accountClickListener tells an account tile from the add tile.
		result.setTag(s);
		result.setOnClickListener(accountClickListener);
		result.setOnLongClickListener(accountLongClickListener);
		
		TextView nick = (TextView) result.findViewById(R.id.account_screen_name);
		nick.setText("@" + s.getUser().screen_name);

		TextView name = (TextView) result.findViewById(R.id.account_name);
		name.setText(s.getUser().name);
		
		String url = UserHelper.getDensitiesAvatarUrl(s.getUser());
		MediaDisplayer.displayUserImage(url, (ImageView) result.findViewById(R.id.account_icon));

		ImageView img1 = (ImageView) result.findViewById(R.id.mini_icon);
		img1.setImageResource(R.drawable.mini_icon_twitter);
		result.findViewById(R.id.mini_icon).setVisibility(View.VISIBLE);
		
		// The selected tile gets a rounded background in the theme's colorPrimary, falling back to
		// -1 (opaque white) if the attribute is missing.
		if (isSelected) {
			TypedArray attrValues = getTheme().obtainStyledAttributes(new int[] { R.attr.colorPrimary });
			int selectionColor = attrValues.getColor(0, -1);
			attrValues.recycle();
			PaintDrawable mDrawable = new PaintDrawable();
			mDrawable.getPaint().setColor(selectionColor);
			mDrawable.setCornerRadius(8);
			Helper.setBackgroundDrawable(result, mDrawable);
		}

		// On smaller screens the tile has shortcut buttons; each carries the session and an action
		// string under R.id.actions, so a tap selects the account and returns that action.
		if (!AppPreferences.isLargeScreen()) {
			setClickWithAction(result.findViewById(R.id.account_timeline), s, "open timeline");
			setClickWithAction(result.findViewById(R.id.account_mentions), s, "open mentions");
			setClickWithAction(result.findViewById(R.id.account_messages), s, "open messages");
			setClickWithAction(result.findViewById(R.id.account_favorites), s, "open favorites");
			setClickWithAction(result.findViewById(R.id.account_lists), s, "open lists");
		}

		return result;
	}

	private void setClickWithAction(View view, Session s, String action) {
		view.setTag(s);
		view.setTag(R.id.actions, action);
		view.setOnClickListener(accountClickListener);
	}

	@SuppressLint("InflateParams")
	private View createNewAccountView() {
		// This tile has no Session tag, so a tap on it opens NewAccountActivity.
		RelativeLayout result = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.tablet_home_account_add_item, null);
		result.setOnClickListener(accountClickListener);
		return result;
	}
	
	private View.OnClickListener accountClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			
			// A null tag means the add tile. On the tile body the action tag is null, giving a
			// plain RESULT_OK.
			Session s = (Session) v.getTag();
			if(s == null) {
				OnNewAccount(true);
			}
			else {
				selectAccountAndFinish(s, (String) v.getTag(R.id.actions));
			}
		}
	};

	private View.OnLongClickListener accountLongClickListener = new View.OnLongClickListener() {
		@Override
		public boolean onLongClick(View v) {
			// Long presses on the add tile do nothing but are still consumed by returning true.
			Session s = (Session) v.getTag();
			if (s != null) {
				accountContextMenu(s);
			}
			return true;
		}
	};

	private void selectAccountAndFinish(Session s, String action) {
		Sessions.setCurrent(s.getUser().id);

		if(action != null) {
			// The action string becomes the result intent's action for the caller to read.
			Intent intent = new Intent(action);
			setResult(RESULT_OK, intent);			
		}
		else {
			setResult(RESULT_OK);
		}
		
		finish();
	}

	@Override
	protected void onResume() {
		// initAccounts runs first because it may pick a current account, and loading recents and
		// saved searches does nothing without one.
		initAccounts();
		loadRecentSearchs();
		loadSavedSearchs();
		loadNearby();
		relaunchIfUITypeIncorrect(true, com.handmark.tweetcaster.Accounts.class);
		super.onResume();
		
		omsHelper.onActivityResume();
	}

	/**
	 * show_hint is true from the add tile and false from the sign-in dialog.
	 */
	private void OnNewAccount(boolean show_hint) {
		Intent intent = new Intent();
		intent.setClass(this, NewAccountActivity.class);
		intent.putExtra("show_hint", show_hint);
		startActivityForResult(intent, REQUEST_NEW_ACCOUNT);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUEST_NEW_ACCOUNT:
			// A successful add closes this screen with RESULT_OK; a cancelled one leaves it open.
			if (resultCode == RESULT_OK) {
				setResult(RESULT_OK);
				finish();
			}
			break;

		default:
			break;
		}
	}

	private void accountContextMenu(final Session s) {
		ArrayList<MenuItemDetails> mmi = new ArrayList<MenuItemDetails>();
		// The only item has code 0, checked in onItemSelected.
		mmi.add(new MenuItemDetails(R.string.title_remove, R.drawable.dialog_icon_block, 0));

		new MenuDialog.Builder(this)
		.setTitle(s.getUser().screen_name)
		.setItems(mmi)
		.setOnItemSelectedListener(new MenuDialog.OnItemSelectedListener() {
			@Override
			public void onItemSelected(MenuItemDetails item) {
				if (item.code == 0) {
					// After removal the widget is refreshed, the tiles are rebuilt (which may make
					// the first remaining account current), the panels are reset, and
					// CleanupService is started with the removed account's id as the intent data.
					Sessions.remove(s);
					Helper.updateWidget(s.getUser().id, true);
					initAccounts();
					clearCollections();
					Intent intent = new Intent(Accounts.this, CleanupService.class);
					intent.setAction("remove_account");
					intent.setData(Uri.parse(String.valueOf(s.getUser().id)));
					startService(intent);
				}
			}
		})
		.show();
	}

	//----------------------------------------------------------------------------------------------
	// RecentSearch
	//----------------------------------------------------------------------------------------------

	private void loadRecentSearchs() {
		// Reads the store by index into the shared recents list in place, so existing fragments
		// keep a valid reference.
		if (Sessions.hasCurrent()) {
			RecentSearchStore rss = new RecentSearchStore();
			recents.clear();

			for (int i = 0; i < rss.count(); i++) {
				recents.add(rss.get(i));
			}
			
			if(searchFragment != null) {
				searchFragment.setRecents(recents);
			}
		}
	}

	//----------------------------------------------------------------------------------------------
	//  SavedSearch
	//----------------------------------------------------------------------------------------------

	private void loadSavedSearchs() {
		if (Sessions.hasCurrent()) {
			// Saved searches become an empty list before the request so the fragment gets a list
			// at once; the async result replaces it. This relies on searchFragment having been
			// created in create before onResume.
			if (Sessions.getCurrent().savedSearches == null) {
				Sessions.getCurrent().savedSearches = new ArrayList<TwitSavedSearch>();
			}
			handleLoadSavedSearchs();
			searchFragment.setSaved(Sessions.getCurrent().savedSearches);
		}
	}

	private void handleLoadSavedSearchs() {
		// The session is captured here so the callback can compare it with whatever is current
		// when the result arrives.
		final Session requested = Sessions.getCurrent();
		Session.SessionCallback<ArrayList<TwitSavedSearch>> callback =
				new Session.SessionCallback<ArrayList<TwitSavedSearch>>() {
					@Override
					public void ready(Session.SessionResult<ArrayList<TwitSavedSearch>> result) {
						// The result may arrive after the accounts changed. It is dropped unless
						// the account that asked for it is still current, and the UI update is
						// skipped once the activity is finishing.
						if (Sessions.hasCurrent() && Sessions.getCurrent().getUser().id == requested.getUser().id) {
							if (result.success) {
								Sessions.getCurrent().savedSearches = result.data;
								if (!isFinishing()) {
									// The fragment update is posted through runOnUiThread, so
									// ready itself touches no views.
									runOnUiThread(new Runnable() {
										public void run() {
											searchFragment.setSaved(Sessions.getCurrent().savedSearches);
										}
									});
								}
							}
						}
					}
				};
		Sessions.getCurrent().getSavedSearches(this, callback);
	}

	//----------------------------------------------------------------------------------------------
	// Nearby
	//----------------------------------------------------------------------------------------------

	private MyLocationAbs myLocation;
	/**
	 * Stays null until a location arrives; replaceNearbyFragment reuses it for each new nearby
	 * fragment.
	 */
	private SearchDataList2 nearby;
	
	private void loadNearby() {
		// Runs only with a current account and the location services preference on, which defaults
		// to true.
		if(Sessions.hasCurrent() && AppPreferences.getBoolean(R.string.key_location_services, true)) {
			myLocation.getLocation(locationResult);
		}
	}
	
	private final MyLocationAbs.LocationResultCallback locationResult = new MyLocationAbs.LocationResultCallback() {        
		public void handleLocation(Location location) {
			// Nothing is posted once the activity is finishing, and a null location is ignored.
			if (!isFinishing()) {
				runOnUiThread(new Runnable() {
					public void run() {
						if(location != null) {
							displayNearby(location);
						}
					}
				});			
			}
		}
	};
	
	private void displayNearby(Location location) {
		if(Sessions.getCurrent() != null && location != null) {
			// Builds "lat,lon,15mi", for example 40.7 and -74.0 give "40.7,-74.0,15mi", a 15-mile
			// search radius around the device.
			String geocode_text = location.getLatitude() + "," + location.getLongitude() + ",15mi";
			String lang = Helper.getLangForSearch(this);
			nearby = SearchDataListProxy.createDataList(null, geocode_text, lang, this);
			
			if(nearbyFragment != null) {
				nearbyFragment.setData(nearby);
			}
		}
	}

	/**
	 * Shown from create when no accounts exist; the dialog's sign button opens NewAccountActivity
	 * without the hint.
	 */
	void displaySigninNotification() {
		SignDialogFragment signDialog = SignDialogFragment.newInstance();
		signDialog.setOnSignListener(new SignDialogFragment.OnSignListener() {
			@Override
			public void onSign() {
				OnNewAccount(false);
			}
		});
		signDialog.setCancelable(true);
		signDialog.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Theme_Dialog);
		signDialog.show(getFragmentManager(), null);
	}

	/**
	 * The listener is only set in code and is not kept in any bundle, so if the system recreates
	 * this dialog the button just dismisses it.
	 */
	public static class SignDialogFragment extends DialogFragment {

		private OnSignListener listener;

		static SignDialogFragment newInstance() {
			return new SignDialogFragment();
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View v = inflater.inflate(R.layout.sign_dialog, container, false);
			Button btn_dialog_sign = (Button) v.findViewById(R.id.btn_dialog_sign);
			btn_dialog_sign.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onSign();
					}
					dismiss();
				}
			});
			return v;
		}

		public void setOnSignListener(OnSignListener onSignListener) {
			listener = onSignListener;
		}

		public interface OnSignListener {
			void onSign();
		}
	}
}
