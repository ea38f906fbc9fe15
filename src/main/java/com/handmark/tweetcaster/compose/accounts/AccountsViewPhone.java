/*
 * Phone layout of the account picker inside a LinearLayout. It keeps a Facebook row found by id
 * and inflates one toggle row per Twitter account each time the accounts are set. Toggling any row
 * writes the checked state to the wrapper under the account id kept in the button's tag, and
 * checking Facebook also notifies the Facebook-enabled listener. With no container, the Facebook
 * view is null and every method returns early.
 */
package com.handmark.tweetcaster.compose.accounts;

import android.app.Activity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.handmark.tweetcaster.R;

public class AccountsViewPhone extends AccountsView {
	
	private final AccountView facebookView;
	private final LinearLayout container;
	
	public AccountsViewPhone(Activity activity, LinearLayout container, ToggleButton button, TextView textView) {
		super(activity, button, textView);
		this.container = container;
		facebookView = initFacebookAccountView();	
	}
	
	private AccountView initFacebookAccountView() {
		if (container == null)					return null;
		
		AccountView result = new AccountView(container.findViewById(R.id.facebook_account_item));
		result.setDefaultIcon(R.drawable.icon_facebook);
		
		return result;
	}

	@Override
	protected void initAccountsViews() {		
		// This return also skips building the Twitter rows, which only happens when the container
		// is null.
		if (facebookView == null)			return;		
		
		if (!getAccounts().isFacebookEnabled()) {
			facebookView.hide();
		} else {
			displayFacebookAccount();
		}					

		initTwitterAccountsViews();
	}
	
	@Override
	public void setFacebookChecked(boolean checked) {
		if (facebookView == null)		return;
		
		facebookView.setChecked(checked);
	}
	
	private void displayFacebookAccount() {
		if (facebookView == null)			return;
		
		// With a session, the avatar shows at once and the toggle is checked if the account is.
		// Without one, the avatar waits for the info-loaded callback.
		if (getAccounts().getFacebookAccount().hasSession()) {
			displayFacebookAvatar();
			if (getAccounts().getFacebookAccount().isChecked()) {
				setFacebookChecked(true);
			}
		} else {
			getAccounts().getFacebookAccount().setOnInfoLoadedListener(new FacebookAccount.OnInfoLoadedListener() {
				@Override
				public void onInfoLoaded() {				
					displayFacebookAvatar();
				}
			});
		}
		
		// Attached after setFacebookChecked above, so restoring the initial state neither writes
		// to the wrapper nor calls the Facebook listener.
		facebookView.setOnCheckedChangeListener(facebook_checkedListener, getAccounts().getFacebookAccount().getId());		
	}
	
	private void displayFacebookAvatar() {
		if (facebookView == null)			return;
		
		// An empty picture string leaves the default Facebook icon and the hidden badge in place.
		if (getAccounts().getFacebookAccount().getPicture().length() != 0) {
			facebookView.displayAvatar(getAccounts().getFacebookAccount().getPicture(), R.drawable.mini_icon_facebook);
		}
	}
	
	private CompoundButton.OnCheckedChangeListener checkedListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// AccountView stored the id as a long tag, so it unboxes here as a Long.
			final long accId = (Long)buttonView.getTag();
			getAccounts().setAccountChecked(accId, isChecked);
		}
	};
	
	private CompoundButton.OnCheckedChangeListener facebook_checkedListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {			
			final long accId = (Long)buttonView.getTag();			
			getAccounts().setAccountChecked(accId, isChecked);			

			if (isChecked && (onFacebookEnabledListener != null) ) {
				onFacebookEnabledListener.onFacebookEnabled();
			}
		}
	};
	
	private void initTwitterAccountsViews() {	
		if (container == null)			return;
		
		// Keeps the first child and drops every later one, so repeated calls do not stack rows.
		// For example, with four children, the last three are removed.
		container.removeViews(1, container.getChildCount() - 1);		
		
		for (TwitterAccount account : getAccounts().getTwitterAccountsList()) {
			View accCont = getActivity().getLayoutInflater().inflate(R.layout.new_tweet_accounts_item, container, false);
			container.addView(accCont);
			
			AccountView accountView = new AccountView(accCont);
			
			accountView.displayAvatar(account.getPicture(), R.drawable.mini_icon_twitter);
			// The checked state is set before the listener is attached, so restoring it does not
			// write back to the wrapper.
			accountView.setChecked(account.isChecked());
			accountView.setOnCheckedChangeListener(checkedListener, account.getId());
		}
	}
}
