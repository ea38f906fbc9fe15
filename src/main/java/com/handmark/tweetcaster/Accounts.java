/*
 * Account switcher screen: a row of tiles, one per stored session plus a final tile for signing in
 * or adding an account, and shortcut buttons to trends, suggestions, search, nearby, bookmarks and
 * top tweets. onResume rebuilds the row from Sessions.getAll() and tags each tile with its list
 * index, which the click listeners read back to find the session. Choosing another account makes
 * it current, sets RESULT_OK and finishes; a long press offers deletion. Shortcuts need a current
 * session; otherwise a dialog leads to NewAccountActivity, whose successful result also finishes
 * this screen with RESULT_OK.
 */
package com.handmark.tweetcaster;

import android.app.SearchManager;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.handmark.media.MediaDisplayer;
import com.handmark.tweetcaster.activityhelpers.OmsHelper;
import com.handmark.tweetcaster.bookmarks.Bookmarks;
import com.handmark.tweetcaster.dialogs.ConfirmDialog;
import com.handmark.tweetcaster.listeners.BaseToolbarMenuItemOnClickListener;
import com.handmark.tweetcaster.sessions.Session;
import com.handmark.tweetcaster.sessions.Sessions;
import com.handmark.utils.CheckPremiumHelper;
import com.handmark.utils.DensityHelper;
import com.handmark.utils.Helper;
import com.handmark.utils.UserHelper;

public class Accounts extends BaseActivity
{
	private static final int REQUEST_NEW_ACCOUNT = 39292;

	private final View.OnClickListener buttonsClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// With no current session, every shortcut shows a sign-in prompt with only a positive
			// button, which opens the new-account screen without the hint.
			if (!Sessions.hasCurrent())
			{
				new ConfirmDialog.Builder(Accounts.this).setMessage(R.string.signin_notification)
						.setNegativeButtonLabel(null).setPositiveButtonLabel(R.string.im_ready)
						.setOnConfirmListener(new ConfirmDialog.OnConfirmListener()
						{
							@Override
							public void onConfirm()
							{
								openNewAccountActivity(false);
							}
						}).show();
				return;
			}

			Intent intent = null;
			switch (v.getId())
			{
			case R.id.trends:
				intent = new Intent(Accounts.this, TrendsActivity.class);
				FlurryAgent.onEvent("TRENDS_OPEN");
				break;

			case R.id.suggestions:
				intent = new Intent(Accounts.this, SuggestionsActivity.class);
				break;

			case R.id.search:
				intent = new Intent(Accounts.this, SearchActivity.class);
				break;

			case R.id.nearby:
			{
				// Nearby reuses the search result screen: an ACTION_SEARCH with an empty query and
				// an APP_DATA bundle whose "type" is "nearby".
				intent = new Intent(Accounts.this, SearchResultActivity.class);
				intent.setAction(Intent.ACTION_SEARCH);
				intent.putExtra(SearchManager.QUERY, "");
				Bundle param = new Bundle();
				param.putString("type", "nearby");
				intent.putExtra(SearchManager.APP_DATA, param);
				FlurryAgent.onEvent("NEARBY_OPEN");
				break;
			}

			case R.id.bookmarks:
				intent = new Intent(Accounts.this, BookmarksActivity.class);
				break;

			case R.id.toptweets:
				intent = new Intent(Accounts.this, TopTweetsActivity.class);
				break;
			}

			// Ids not listed in the switch leave intent null, so the click does nothing.
			if (intent != null)
			{
				startActivity(intent);
			}
		}
	};

	private final View.OnClickListener accountClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View view)
		{
			// Only the trailing add tile has no tag, so a null tag means sign in or add, opened
			// with the hint shown.
			if (view.getTag() == null)
			{
				openNewAccountActivity(true);
				return;
			}

			// The tag is an index into Sessions.getAll() as it stood when reshowAccounts last ran,
			// so this lookup relies on that list keeping its order.
			int tag = (Integer) view.getTag();
			final Session session = Sessions.getAll().get(tag);
			// Picking the already-current account just closes the screen without setting a result;
			// any other account is made current by user id and RESULT_OK is returned.
			if (session.getUser().id == Sessions.getCurrent().getUser().id)
			{
				finish();
				return;
			}
			Sessions.setCurrent(session.getUser().id);
			setResult(RESULT_OK);
			finish();
		}
	};

	private final View.OnLongClickListener accountLongClickListener = new View.OnLongClickListener()
	{
		@Override
		public boolean onLongClick(View view)
		{
			// The add tile never gets this listener, but a tagless view still consumes the long
			// press.
			if (view.getTag() == null)
				return true;

			int tag = (Integer) view.getTag();
			final Session session = Sessions.getAll().get(tag);
			PopupMenu pMenu = new PopupMenu(Accounts.this, view);
			pMenu.inflate(R.menu.account);
			pMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener()
			{
				@Override
				public boolean onMenuItemClick(MenuItem menuItem)
				{
					boolean handled = true;

					switch (menuItem.getItemId())
					{
					case R.id.menu_delete:
						// Deletion order is: drop the session, clear its notifications, refresh
						// its widget, and rebuild the tiles, which picks the first remaining
						// account if none is current. Last, CleanupService starts with action
						// "remove_account" and the user id as the data URI, so id 42 becomes the
						// URI "42".
						Sessions.remove(session);
						TimelineActivity.clearNotifications(Accounts.this, session.getUser().id);
						Helper.updateWidget(session.getUser().id, true);
						reshowAccounts();
						Intent cleanupIntent = new Intent(Accounts.this, CleanupService.class);
						cleanupIntent.setAction("remove_account");
						cleanupIntent.setData(Uri.parse(String.valueOf(session.getUser().id)));
						startService(cleanupIntent);
						break;

					default:
						handled = false;
					}

					return handled;
				}
			});
			pMenu.show();

			return true;
		}
	};
	private OmsHelper omsHelper;
	
	public Accounts()
	{
		sessionRequired = false;
		// omsHelper is bound to this activity from construction; create1 calls onActivityCreate
		// before the layout is set, and onResume calls onActivityResume after super.onResume.
		omsHelper = new OmsHelper(this);
	}

	@Override
	protected void create1(Bundle savedInstanceState)
	{
		omsHelper.onActivityCreate();
		
		setContentView(R.layout.accounts_layout);
		
		Toolbar toolbar = (Toolbar) findViewById(R.id.header_toolbar);
		
		// Premium builds hide the navigation icon. Otherwise pressing it calls
		// omsHelper.displayObderen.
		if (CheckPremiumHelper.isAppPremium())
		{
			toolbar.setNavigationIcon(null);
		}
		else 
		{
		toolbar.setNavigationOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				omsHelper.displayObderen();
				// Handle navigation icon press
			}
		});
		}
		
		toolbar.inflateMenu(R.menu.accounts_activity);
		
	    toolbar.setOnMenuItemClickListener(new BaseToolbarMenuItemOnClickListener(this));
		
		findViewById(R.id.trends).setOnClickListener(buttonsClickListener);
		findViewById(R.id.suggestions).setOnClickListener(buttonsClickListener);
		findViewById(R.id.search).setOnClickListener(buttonsClickListener);
		findViewById(R.id.nearby).setOnClickListener(buttonsClickListener);
		findViewById(R.id.bookmarks).setOnClickListener(buttonsClickListener);
		findViewById(R.id.toptweets).setOnClickListener(buttonsClickListener);

		TimelineActivity.showReleaseNotesDialog(this);
	}

	@Override
	public void create(Bundle savedInstanceState)
	{
	}

	private void reshowAccounts()
	{
		LinearLayout root = (LinearLayout) findViewById(R.id.accounts);
		// The row is cleared and rebuilt from scratch on every call, so repeated calls do not
		// duplicate tiles.
		root.removeAllViews();

		// When no session is current but some exist, the first becomes current, RESULT_OK is set
		// and Bookmarks is told of the selection; the loop below then compares each tile with this
		// current user.
		if (!Sessions.hasCurrent() && Sessions.getAll().size() > 0)
		{
			Sessions.setCurrent(Sessions.getAll().get(0).getUser().id);
			setResult(RESULT_OK);
			Bookmarks.accountSelected();
		}
		LinearLayout.LayoutParams lp = null;
		// The pressed and current-account highlights use the theme's colorPrimary, or white if the
		// theme lacks it; the TypedArray is recycled once read.
		TypedArray attrValues = this.getTheme().obtainStyledAttributes(new int[] { R.attr.colorPrimary });
		int selectionColor = attrValues.getColor(0, Color.WHITE);
		attrValues.recycle();
		final int count = Sessions.getAll().size();
		for (int i = 0; i < count; ++i)
		{
			final Session session = Sessions.getAll().get(i);
			View view = LayoutInflater.from(this).inflate(R.layout.account_new_item, root, false);
			view.setTag(i);
			view.setOnClickListener(accountClickListener);
			view.setOnLongClickListener(accountLongClickListener);

			StateListDrawable selectionDrawable = new StateListDrawable();
			selectionDrawable.addState(new int[] {android.R.attr.state_pressed}, new ColorDrawable(selectionColor));
			Helper.setBackgroundDrawable(view, selectionDrawable);
			
			TextView tAccount = (TextView) view.findViewById(R.id.account_name);
			// With more than three accounts, each name label is fixed to 70 dip; for 4 accounts,
			// all 5 tiles, the add tile included, share one LayoutParams copied from the first
			// label.
			if (count > 3)
			{
				if (lp == null)
				{
					lp = new LinearLayout.LayoutParams(tAccount.getLayoutParams());
					lp.width = DensityHelper.dipsToPixels(70);
				}
				tAccount.setLayoutParams(lp);
			}
			root.addView(view);
			ImageView iAccount = (ImageView) view.findViewById(R.id.account_icon);
			ImageView iMini = (ImageView) view.findViewById(R.id.mini_icon);
			MediaDisplayer.displayUserImage(UserHelper.getDensitiesAvatarUrl(session.getUser()), iAccount);
			iMini.setImageResource(R.drawable.mini_icon_twitter);
			iMini.setVisibility(View.VISIBLE);
			tAccount.setText('@' + session.getUser().screen_name);
			// Only the current account's tile gets a rounded highlight, with corner radius 8,
			// behind its selection view.
			if (session.getUser().id == Sessions.getCurrent().getUser().id)
			{
				View itemSelection = view.findViewById(R.id.item_selection);
				PaintDrawable mDrawable = new PaintDrawable();
				mDrawable.getPaint().setColor(selectionColor);
				mDrawable.setCornerRadius(8);
				Helper.setBackgroundDrawable(itemSelection, mDrawable);
			}
		}
		// The trailing tile gets no tag and no long-click listener, which is how
		// accountClickListener recognises it.
		View view = LayoutInflater.from(this).inflate(R.layout.account_new_item, root, false);
		view.setOnClickListener(accountClickListener);

		StateListDrawable selectionDrawable = new StateListDrawable();
		selectionDrawable.addState(new int[] {android.R.attr.state_pressed}, new ColorDrawable(selectionColor));
		Helper.setBackgroundDrawable(view, selectionDrawable);
		
		TextView tAccount = (TextView) view.findViewById(R.id.account_name);
		if (count > 3)
		{
			if (lp == null)
			{
				lp = new LinearLayout.LayoutParams(tAccount.getLayoutParams());
				lp.width = DensityHelper.dipsToPixels(70);
			}
			tAccount.setLayoutParams(lp);
		}
		root.addView(view);
		ImageView iAccount = (ImageView) view.findViewById(R.id.account_icon);
		iAccount.setImageResource(R.drawable.button_new_account);
		// The label reads sign in when there are no accounts and add otherwise.
		if (count == 0)
		{
			tAccount.setText(R.string.sign_in);
		}
		else
		{
			tAccount.setText(R.string.label_add);
		}
	}

	@Override
	protected void onResume()
	{
		// Tiles are rebuilt before super.onResume, so the row reflects Sessions each time the
		// screen returns to the foreground.
		reshowAccounts();
		super.onResume();
	
		omsHelper.onActivityResume();
	}

	private void openNewAccountActivity(boolean show_hint)
	{
		Intent intent = new Intent();
		intent.setClass(this, NewAccountActivity.class);
		intent.putExtra("show_hint", show_hint);
		startActivityForResult(intent, REQUEST_NEW_ACCOUNT);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode)
		{
		case REQUEST_NEW_ACCOUNT:
			if (resultCode == RESULT_OK)
			{
				// A successful new-account flow passes RESULT_OK up and closes this screen; any
				// other result keeps it open.
				setResult(RESULT_OK);
				finish();
			}
			break;

		}
	}
}
