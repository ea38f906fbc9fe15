/*
 * Shows a dashboard with one tile per stored session, then a trailing add or sign-in tile, plus a
 * row of shortcut buttons that open other screens. showAccounts rebuilds the tiles on every resume
 * and after a confirmed logout. Each tile's view tag holds its account id, or null for the
 * trailing tile, and the shared click and long-click listeners read it to switch sessions, open
 * the new-account screen or offer removal. onResult routes the sign-in and logout confirmations by
 * their tag, and a session switch or a successful new account closes this screen with RESULT_OK.
 */
package com.handmark.tweetcaster;

import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.handmark.tweetcaster.activityhelpers.OmsHelper;
import com.handmark.tweetcaster.listeners.BaseToolbarMenuItemOnClickListener;
import com.handmark.tweetcaster.media.MediaDisplayer;
import com.handmark.tweetcaster.sessions.Session;
import com.handmark.tweetcaster.sessions.Sessions;
import com.handmark.tweetcaster.utils.CheckPremiumHelper;
import com.handmark.tweetcaster.utils.DensityHelper;
import com.handmark.tweetcaster.utils.Helper;
import com.handmark.tweetcaster.utils.UserHelper;
import com.handmark.tweetcaster.utils.ViewHelper;

public class DashboardActivity extends BaseWithAdActivity implements OnResultListener {
	/**
	 * Request code shared by both new-account launches; onActivityResult matches it to close this
	 * screen with RESULT_OK.
	 */
	private static final int REQUEST_NEW_ACCOUNT = 39292;
	/**
	 * Dialog tags that onResult switches on to tell the two confirmations apart.
	 */
	private static final String CONFIRM_LOGOUT = "confirm_logout";
	private static final String CONFIRM_SIGNIN = "confirm_signin";

	/**
	 * Account picked in the long-press menu, kept here until the logout confirmation comes back
	 * through onResult, which receives only the tag.
	 */
	private long accIdForLogout;
	private OmsHelper omsHelper = new OmsHelper(this);
	private ViewGroup accountsContainer;
	/**
	 * Theme primary color, used for every tile's pressed state and for the marker behind the
	 * current account.
	 */
	private int selectionColor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		omsHelper.onActivityCreate();		

		TypedArray attrValues = getTheme().obtainStyledAttributes(new int[]{ R.attr.colorPrimary });
		// Falls back to -1, which as an ARGB int is opaque white, when the theme lacks the
		// attribute.
		selectionColor = attrValues.getColor(0, -1);
		attrValues.recycle();

		setContentView(R.layout.accounts_layout);
		Toolbar toolbar = (Toolbar) findViewById(R.id.header_toolbar);
		// Only non-premium users get a navigation icon, and tapping it hands off to omsHelper.
		if (!CheckPremiumHelper.isPremium()) {
			toolbar.setNavigationIcon(R.drawable.ic_menu_top_apps);
			toolbar.setNavigationOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					omsHelper.displayObderen();
				}
			});
		}
		toolbar.inflateMenu(R.menu.accounts_activity);
		toolbar.setOnMenuItemClickListener(new BaseToolbarMenuItemOnClickListener(this));
		accountsContainer = (ViewGroup) findViewById(R.id.accounts);

		// One listener serves all six shortcut buttons and dispatches on view id; with no current
		// session, any shortcut only raises the sign-in confirmation instead of opening its
		// screen.
		View.OnClickListener buttonsClickListener = new View.OnClickListener() {
			public void onClick(View v) {
				if (!Sessions.hasCurrent()) {
					ConfirmDialogFragment.show(DashboardActivity.this, CONFIRM_SIGNIN, R.string.sign_in, R.string.signin_notification);
				} else {
					switch (v.getId()) {
						case R.id.trends:
							startActivity(new Intent(DashboardActivity.this, TrendsActivity.class));
							FlurryAgent.onEvent("TRENDS_OPEN");
							break;
						case R.id.suggestions:
							startActivity(new Intent(DashboardActivity.this, SuggestionsActivity.class));
							break;
						case R.id.search:
							startActivity(new Intent(DashboardActivity.this, SearchActivity.class));
							break;
						case R.id.nearby:
							startActivity(SearchResultActivity.getOpenNearbyIntent(DashboardActivity.this));
							FlurryAgent.onEvent("NEARBY_OPEN");
							break;
						case R.id.bookmarks:
							startActivity(new Intent(DashboardActivity.this, BookmarksActivity.class));
							break;
						case R.id.toptweets:
							startActivity(new Intent(DashboardActivity.this, TopTweetsActivity.class));
							break;
					}
				}
			}
		};
		findViewById(R.id.trends).setOnClickListener(buttonsClickListener);
		findViewById(R.id.suggestions).setOnClickListener(buttonsClickListener);
		findViewById(R.id.search).setOnClickListener(buttonsClickListener);
		findViewById(R.id.nearby).setOnClickListener(buttonsClickListener);
		findViewById(R.id.bookmarks).setOnClickListener(buttonsClickListener);
		findViewById(R.id.toptweets).setOnClickListener(buttonsClickListener);

		AlertDialogFragment.tryShowReleaseNotes(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		omsHelper.onActivityResume();

		// Rebuilding on each resume picks up sessions that were added or removed while another
		// screen was in front.
		showAccounts();
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only RESULT_OK is handled; canceled or other result codes are ignored.
		switch (resultCode) {
		case RESULT_OK:
			switch (requestCode) {
			case REQUEST_NEW_ACCOUNT:
				setResult(RESULT_OK);
				finish();
				break;
			}

			break;
		}
	}

	@Override
	public void onResult(String tag, boolean result, Object... args) {
		switch (tag) {
			case CONFIRM_SIGNIN:
				if (result) {
					startActivityForResult(NewAccountActivity.getOpenIntent(this, true, false), REQUEST_NEW_ACCOUNT);
				}
				break;

			case CONFIRM_LOGOUT:
				if (result) {
					// Removes the session saved in accIdForLogout, then redraws so its tile
					// disappears at once.
					Sessions.remove(Sessions.getSession(accIdForLogout));
					showAccounts();
				}
				break;
		}
	}

	private final View.OnClickListener accountClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// A null tag marks the trailing add tile built in showAccounts; any other tag is the
			// boxed account id of a session.
			if (v.getTag() != null) {
				long accId = (Long) v.getTag();
				// The result is set only when the current session actually changes, so tapping the
				// already-current account closes the screen without setting a result.
				if (!Sessions.isCurrent(accId)) {
					Sessions.setCurrent(accId);
					setResult(RESULT_OK);
				}
				finish();
			} else {
				startActivityForResult(NewAccountActivity.getOpenIntent(DashboardActivity.this, true, true), REQUEST_NEW_ACCOUNT);
			}
		}
	};

	private final View.OnLongClickListener accountLongClickListener = new View.OnLongClickListener() {
		@Override
		public boolean onLongClick(View v) {
			boolean handled = false;
			// The trailing add tile has no menu; returning false leaves its long press unconsumed.
			if (v.getTag() != null) {
				handled = true;
				final long accId = (Long) v.getTag();
				PopupMenu pMenu = new CenteredPopupMenu(DashboardActivity.this, v);
				pMenu.inflate(R.menu.account);
				pMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(MenuItem item) {
						switch (item.getItemId()) {
						case R.id.menu_delete:
							accIdForLogout = accId;
							ConfirmDialogFragment.showLogout(DashboardActivity.this, CONFIRM_LOGOUT);
							break;
						}

						// Reports every item as handled, including ids this switch ignores.
						return true;
					}
				});
				pMenu.show();
			}

			return handled;
		}
	};

	private void showAccounts() {
		accountsContainer.removeAllViews();
		int sessionsSize = Sessions.getSessions().size();
		boolean noAccounts = sessionsSize == 0;
		// With more than three sessions, each name label is narrowed to 70 dp; for example, four
		// sessions plus the add tile give five narrowed tiles.
		boolean reduceWidth = sessionsSize > 3;
		// Runs one extra time: indices 0 to size-1 are sessions and index size is the add tile, so
		// with zero sessions only the sign-in tile appears.
		for (int i = 0; i < sessionsSize + 1; i++) {
			LayoutInflater inflater =  LayoutInflater.from(DashboardActivity.this);
			View view = inflater.inflate(R.layout.account_new_item, accountsContainer, false);
			StateListDrawable selectionDrawable = new StateListDrawable();
			// Only the pressed state gets a drawable, so tiles show no background color at rest.
			selectionDrawable.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(selectionColor));	
			Helper.setBackgroundDrawable(view, selectionDrawable);

			TextView name = (TextView) view.findViewById(R.id.account_name);
			if (reduceWidth) {
				LinearLayout.LayoutParams newLayoutParams = new LinearLayout.LayoutParams(name.getLayoutParams());
				newLayoutParams.width = DensityHelper.dipsToPixels(this, 70);
				name.setLayoutParams(newLayoutParams);
			}

			ImageView avatar = (ImageView) view.findViewById(R.id.item_icon);
			ImageView miniIcon = (ImageView) view.findViewById(R.id.mini_icon);

			Session session = (i < sessionsSize) ? Sessions.getSessions().get(i) : null;
			if (session != null) {
				name.setText("@" + session.accountUserScreenName);
				MediaDisplayer.displayUserImage(UserHelper.getDensitiesAvatarUrl(session.getUserFromCache(session.accountUserId)), avatar);
				// Identity comparison with the current session; only that tile gets the rounded
				// primary-color background.
				if (session == Sessions.getCurrent()) {
					View itemSelection = view.findViewById(R.id.item_selection);
					PaintDrawable mDrawable = new PaintDrawable();
					mDrawable.getPaint().setColor(selectionColor);
					mDrawable.setCornerRadius(8);
					Helper.setBackgroundDrawable(itemSelection, mDrawable);
				}
			} else {
				// The trailing tile reads sign in when no session exists, and add otherwise.
				name.setText(noAccounts ? R.string.sign_in : R.string.label_add);
				avatar.setImageResource(R.drawable.button_new_account);
			}

			// The mini icon shows only on session tiles.
			ViewHelper.setVisibleOrGone(miniIcon, session != null);
			view.setOnClickListener(accountClickListener);
			view.setOnLongClickListener(accountLongClickListener);
			// This tag is what both listeners read back: the account id, auto-boxed to Long, or
			// null for the trailing tile.
			view.setTag(session != null ? session.accountUserId : null);
			accountsContainer.addView(view);
		}
	}
}
