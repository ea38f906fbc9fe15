/*
 * Tablet layout of the account picker: a ListView backed by AccountsAdapterTablet for the Twitter
 * accounts, with an inflated Facebook row added as a footer. The Facebook row's checked state
 * lives in isFacebookViewActivated and its background. A click flips that state and writes it to
 * the wrapper, and activating the row also notifies the Facebook-enabled listener. On a
 * configuration change the footer is rebuilt and the adapter is set again.
 */
package com.handmark.tweetcaster.compose.accounts;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.handmark.media.MediaDisplayer;
import com.handmark.tweetcaster.R;

public class AccountsViewTablet  extends AccountsView {

	private final ListView list;
	
	private View facebookView;
	/**
	 * Tracks the Facebook row's checked state, since the row has no toggle of its own.
	 */
	private boolean isFacebookViewActivated = false;
	
	private AccountsAdapterTablet adapter;
	
	public AccountsViewTablet(Activity activity, ToggleButton geoButton, TextView geoPlaceText, ListView list) {
		super(activity, geoButton, geoPlaceText);
		this.list = list;		
		
		facebookView = initFacebookView();
		// The footer is added here, before initAccountsViews calls setAdapter; older ListView
		// versions accept footers only before an adapter is set.
		list.addFooterView(facebookView);
	}
	
	private View initFacebookView() {
		View result = getActivity().getLayoutInflater().inflate(R.layout.account_item, null);		
		
		ImageView imv = (ImageView)result.findViewById(R.id.item_icon);
		imv.setImageResource(R.drawable.icon_facebook);
		
		TextView tx = (TextView)result.findViewById(R.id.item_text);
		if (tx != null) {
			tx.setText("Sign In");
		}
		TextView tx2 = (TextView)result.findViewById(R.id.item_login);
		if (tx2 != null) {
			tx2.setText(R.string.facebook_title);
		}
		
		return result;
	}

	@Override
	protected void initAccountsViews() {	
		adapter = new AccountsAdapterTablet(getActivity(), getAccounts());
		list.setAdapter(adapter);
		list.setOnItemClickListener(adapter.getOnItemClickListener());
		
		if (!getAccounts().isFacebookEnabled()) {
			facebookView.setVisibility(View.GONE);
		} else {
			displayFacebookView();
		}
	}
	
	private void displayFacebookView() {
		// Fills in the name and picture whenever the account info loads, whether or not a session
		// exists yet.
		getAccounts().getFacebookAccount().setOnInfoLoadedListener(new FacebookAccount.OnInfoLoadedListener() {	
			@Override
			public void onInfoLoaded() {					
				TextView textView = (TextView)facebookView.findViewById(R.id.item_text);
				if (textView != null) {
					textView.setText(getAccounts().getFacebookAccount().getFullName());
				}
				MediaDisplayer.displayUserImage(
						getAccounts().getFacebookAccount().getPicture(), 
						(ImageView)facebookView.findViewById(R.id.item_icon));						
			}
		});		
		
		facebookView.setOnClickListener(facebookClickListener);
		
		// With a session, the picture, badge and name show at once. Restoring a checked account
		// goes through activateFacebookView, which also fires onFacebookEnabled.
		if (getAccounts().getFacebookAccount().hasSession()) {
			MediaDisplayer.displayUserImage(
					getAccounts().getFacebookAccount().getPicture(), 
					(ImageView)facebookView.findViewById(R.id.item_icon));	
			
			((ImageView)facebookView.findViewById(R.id.mini_icon)).setImageResource(R.drawable.mini_icon_facebook);
			facebookView.findViewById(R.id.mini_icon).setVisibility(View.VISIBLE);
			
			TextView tx = (TextView)facebookView.findViewById(R.id.item_text);
			if (tx != null) {
				tx.setText(getAccounts().getFacebookAccount().getFullName());
			}
			
			if (getAccounts().getFacebookAccount().isChecked()) {
				setFacebookChecked(true);
			}
		}
	}
	
	private android.view.View.OnClickListener facebookClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			if (isFacebookViewActivated) {
				deactivateFacebookView();
			} else {
				activateFacebookView();
			}

			// The flag is read after the toggle above, so the wrapper receives the new state.
			getAccounts().setAccountChecked(getAccounts().getFacebookAccount().getId(), isFacebookViewActivated);
		}
	};
	
	@Override
	public void setFacebookChecked(boolean checked) {
		if (checked) {
			activateFacebookView();
		} else {
			deactivateFacebookView();
		}
	}
	
	/**
	 * Each activation, including one restored from saved state, notifies the Facebook-enabled
	 * listener.
	 */
	private void activateFacebookView() {
		isFacebookViewActivated = true;
		facebookView.setBackgroundResource(R.drawable.tablet_background_compose_account_selected);
		if (onFacebookEnabledListener != null) {
			onFacebookEnabledListener.onFacebookEnabled();
		}
	}
	
	private void deactivateFacebookView() {
		isFacebookViewActivated = false;
		// Resource 0 removes the selected background.
		facebookView.setBackgroundResource(0);
	}
	
	/**
	 * Does nothing until setAccounts has created the adapter. The old footer is removed, a fresh
	 * one is inflated and added after the adapter is set again, and Facebook is shown or hidden as
	 * at start. isFacebookViewActivated is kept, but the new footer shows the selected background
	 * only if displayFacebookView restores a checked account with a session.
	 */
	public void notifyConfigurationChanged() {
		if (adapter != null) {
			adapter.notifyDataSetChanged();
			list.removeFooterView(facebookView);
			facebookView = initFacebookView();
			list.setAdapter(adapter);
			list.addFooterView(facebookView);
			if (!getAccounts().isFacebookEnabled()) {
				facebookView.setVisibility(View.GONE);
			} else {
				displayFacebookView();
			}
		}
	}	
}
