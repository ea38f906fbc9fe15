/*
 * Builds the phone compose screen's account toggles inside a given LinearLayout: a fixed Facebook
 * row that already exists in the layout, plus one inflated row for each Twitter account. Each
 * toggle is registered together with its account id, and the shared check listeners read that id
 * back from the button's tag and forward the new state to the accounts wrapper from getAccounts().
 * When there is no Facebook session, the Facebook row waits for the asynchronous picture load to
 * draw its avatar, and it reports being switched on through onFacebookEnabledListener. With a null
 * container no row is built and every display method does nothing.
 */
package com.handmark.tweetcaster.composeTwit.accounts;

import android.app.Activity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.handmark.tweetcaster.R;

public class AccountsViewPhone extends AccountsView{

    private final LinearLayout container;
    private final AccountView facebookView;
    
    /**
     * Only the picture result is used here; name loads are ignored and just the avatar is
     * refreshed.
     */
    private FacebookAccount.OnInfoLoadedListener onFacebookPictureLoadedListener = new FacebookAccount.OnInfoLoadedListener(){

        @Override
        public void onPictureLoaded() {
            displayFacebookAvatar();
        }

        @Override
        public void onNameLoaded() {}
        
    };

    private final CompoundButton.OnCheckedChangeListener checkedListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        	// The id is the one passed along with this listener to setOnCheckedChangeListener in
        	// initTwitterAccountsViews.
        	long accId = (Long)buttonView.getTag();
            getAccounts().setAccountChecked(accId, isChecked);
        }
    };

    private final CompoundButton.OnCheckedChangeListener facebook_checkedListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            long accId = (Long)buttonView.getTag();
            getAccounts().setAccountChecked(accId, isChecked);
            
            // Only a switch to on sends the notification; unchecking stays silent.
            if (isChecked && onFacebookEnabledListener != null)
            	onFacebookEnabledListener.onFacebookEnabled();
        }
    };
    
	public AccountsViewPhone(Activity activity, LinearLayout container, ToggleButton geoButton,
			TextView geoPlaceText) {
		super(activity, geoButton, geoPlaceText);
		this.container = container;
		facebookView = initFacebookAccountView();
	}
	
    private AccountView initFacebookAccountView() {
        AccountView result;
        // facebookView is null exactly when container is null, and the later methods use that as
        // their guard.
        if (container == null)
            result = null;
        else {
            result = new AccountView(container.findViewById(R.id.facebook_account_item));
            result.setDefaultIcon(R.drawable.icon_facebook);
        }
        return result;
    }
    
	@Override
	protected void initAccountsViews() {
        if (facebookView != null) {
            if (getAccounts().isFacebookLocked()) {
                facebookView.hide();
            }else {
                displayFacebookAccount();
            }
            // Twitter rows are rebuilt only inside this branch, which is reached only when a
            // container exists.
            initTwitterAccountsViews();
        }
	}

    @Override
    public void setFacebookChecked(boolean isChecked) {
        if (facebookView != null)
            facebookView.setChecked(isChecked);
    }
    
    private void displayFacebookAccount() {
        if (facebookView != null) {
            // Without a session the avatar and the checked state are skipped; the info listener
            // set below draws the avatar once the picture arrives.
            if (getAccounts().getFacebookAccount().hasSession()){
                displayFacebookAvatar();
                if (getAccounts().getFacebookAccount().isChecked())
                    setFacebookChecked(true);                   
            }else
                getAccounts().getFacebookAccount().setOnInfoLoadedListener(onFacebookPictureLoadedListener);
            // The listener is attached in both branches, so tapping the row without a session
            // still reaches setAccountChecked, which then asks for authorization instead of
            // checking.
            facebookView.setOnCheckedChangeListener(facebook_checkedListener, getAccounts().getFacebookAccount().getId());            
        }
    }	
	
    private void displayFacebookAvatar() {
        // An empty picture string means nothing is cached or loaded yet, so the default icon
        // stays.
        if (facebookView != null && getAccounts().getFacebookAccount().getPicture().length() != 0) {  
            facebookView.displayAvatar(getAccounts().getFacebookAccount().getPicture(),R.drawable.mini_icon_facebook);
        }
    }
    
    private void initTwitterAccountsViews() {
        if (container != null) {
            // Keeps child 0 and drops all the others, so a second call replaces the Twitter rows
            // instead of appending duplicates.
            container.removeViews(1, container.getChildCount()-1);
            for (TwitterAccount account : getAccounts().getTwitterAccountsList()) {
                // Inflating with attachToRoot false and then adding the view explicitly applies
                // the container's layout params while this code controls the insert.
                final View accCont = getActivity().getLayoutInflater().inflate(R.layout.new_tweet_accounts_item, container, false);
                container.addView(accCont);

                AccountView accountView = new AccountView(accCont);
                accountView.displayAvatar(account.getPicture(),R.drawable.mini_icon_twitter);
                accountView.setChecked(account.isChecked());
                accountView.setOnCheckedChangeListener(checkedListener, account.getId());
            }
        }
    }
}
