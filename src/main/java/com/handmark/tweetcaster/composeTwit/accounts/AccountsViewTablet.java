/*
 * Shows the tablet compose screen's accounts in a ListView: Twitter accounts come from
 * AccountsAdapterTablet, and Facebook is a separately inflated footer row. The footer's selection
 * is held in isFacebookViewActivated and shown by its background; taps flip that flag and push the
 * new value to the accounts wrapper. The footer is hidden when Facebook is locked or turned off in
 * preferences. Otherwise it gets the avatar and full name at once when a session exists, or later
 * through the info-loaded listener. notifyConfigurationChanged rebuilds the footer and re-attaches
 * the adapter after a configuration change.
 */
package com.handmark.tweetcaster.composeTwit.accounts;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.handmark.media.MediaDisplayer;
import com.handmark.tweetcaster.R;
import com.handmark.tweetcaster.preference.AppPreferences;
import com.handmark.utils.Helper;

public class AccountsViewTablet extends AccountsView{

    private final ListView list;
    private AccountsAdapterTablet adapter;
    
    private boolean isFacebookViewActivated = false;
    
    private View facebookView;

    private View.OnClickListener facebookClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View arg0) {
            // The flag is flipped first, so the value sent on the next line is already the new
            // state; activating also fires onFacebookEnabledListener.
            if (isFacebookViewActivated)
                deactivateFacebookView();
            else
                activateFacebookView();
            getAccounts().setAccountChecked(getAccounts().getFacebookAccount().getId(),isFacebookViewActivated);

        }
    };

    private FacebookAccount.OnInfoLoadedListener onFacebookPictureLoadedListener = new FacebookAccount.OnInfoLoadedListener(){

        @Override
        public void onPictureLoaded() {
            // Writes into whatever view facebookView points to when the load finishes, so a
            // rebuilt footer still receives the picture.
            MediaDisplayer.displayUserImage(
            		getAccounts().getFacebookAccount().getPicture(),
                    (ImageView) facebookView.findViewById(R.id.item_icon));
        }

        @Override
        public void onNameLoaded() {
            TextView tx = (TextView) facebookView.findViewById(R.id.item_text);
            if (tx!=null)
                tx.setText(getAccounts().getFacebookAccount().getFullName());  
        }
        
    };
	
	public AccountsViewTablet(Activity activity, ToggleButton geoButton,
			TextView geoPlace, ListView list) {
		super(activity, geoButton, geoPlace);
		this.list = list;
		facebookView = initFacebookView();
        // The footer is added here in the constructor, before initAccountsViews installs any
        // adapter.
        list.addFooterView(facebookView);
	}


    private View initFacebookView() {
        // Inflated with a null parent, so the item's root layout params are not resolved against
        // the list.
        final View result = getActivity().getLayoutInflater().inflate(R.layout.account_item, null);
        ((ImageView) result.findViewById(R.id.item_icon)).setImageResource(R.drawable.icon_facebook);
        TextView tx = (TextView) result.findViewById(R.id.item_text);
        if (tx!=null)
            tx.setText("Sign In");  
        tx = (TextView) result.findViewById(R.id.item_login);
        if (tx!=null)
            tx.setText(R.string.facebook_title);
        return result;
    }	
    
	@Override
	protected void initAccountsViews() {
        // Each call builds a fresh adapter and replaces the previous one on the list.
        adapter = new AccountsAdapterTablet(getActivity(), getAccounts());
        list.setAdapter(adapter);
        list.setOnItemClickListener(adapter.getOnItemClickListener());
        
        //if account locked or facebook disabled in settings, don't display facebookAccount
        if (getAccounts().isFacebookLocked() || !AppPreferences.getBoolean(R.string.key_facebook_enabled, true))
            facebookView.setVisibility(View.GONE);
        else
            displayFacebookView();
	}
	
    private void displayFacebookView() {
        // Registered before the session check, so a footer shown without a session still updates
        // once the name or picture arrives.
        getAccounts().getFacebookAccount().setOnInfoLoadedListener(onFacebookPictureLoadedListener);
        facebookView.setOnClickListener(facebookClickListener);
        if (getAccounts().getFacebookAccount().hasSession()){
            MediaDisplayer.displayUserImage(getAccounts().getFacebookAccount().getPicture(),
                    (ImageView) facebookView.findViewById(R.id.item_icon));

                ((ImageView) facebookView.findViewById(R.id.mini_icon)).setImageResource(R.drawable.mini_icon_facebook);
                facebookView.findViewById(R.id.mini_icon).setVisibility(View.VISIBLE);

            TextView tx = (TextView) facebookView.findViewById(R.id.item_text);
            if (tx!=null)
                tx.setText(getAccounts().getFacebookAccount().getFullName());  
            // Restores the choice kept from the previous send; going through activateFacebookView
            // also fires onFacebookEnabledListener.
            if (getAccounts().getFacebookAccount().isChecked())
                setFacebookChecked(true);       
        }
    }

    @Override
    public void setFacebookChecked(boolean checked) {
        if (checked)
            activateFacebookView();
        else
            deactivateFacebookView();
    }
    
    private void activateFacebookView() {
        isFacebookViewActivated = true;
        facebookView.setBackgroundResource(R.drawable.tablet_background_compose_account_selected);
        
        if (onFacebookEnabledListener != null)
        	onFacebookEnabledListener.onFacebookEnabled();
    }
    
    private void deactivateFacebookView() {
        isFacebookViewActivated = false;
        
        // Resource id 0 clears the background drawable, leaving the row unselected.
        facebookView.setBackgroundResource(0);
    }
    
    public void notifyConfigurationChanged() {
    	// Does nothing until initAccountsViews has created the adapter.
    	if (adapter != null) {
    		adapter.notifyDataSetChanged();
    		// The old footer is removed and a new one inflated; the new footer is added while a
    		// wait adapter is installed, then the real adapter is set again so the list rebuilds
    		// around it.
    		list.removeFooterView(facebookView);
    		facebookView = initFacebookView();
    		list.setAdapter(Helper.getWaitAdapter(getActivity()));
    		list.addFooterView(facebookView);
    		list.setAdapter(adapter);
	        // The same visibility rule as in initAccountsViews, applied again to the freshly
	        // inflated footer.
	        if (getAccounts().isFacebookLocked() || !AppPreferences.getBoolean(R.string.key_facebook_enabled, true))
	            facebookView.setVisibility(View.GONE);
	        else
	            displayFacebookView();
    	}
    }
}
