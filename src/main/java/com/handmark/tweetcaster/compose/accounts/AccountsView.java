/*
 * Base for the compose screen's account pickers, holding the activity and an AccountsWrapper and
 * driving an optional geo toggle and place label. setAccounts must run first. It stores the
 * wrapper, asks the subclass to build its account views, and then wires the geo button if one was
 * given. The button follows the location preference and the wrapper's enabled, checked and change
 * callbacks. The place label shows the selected place only while the button is enabled and checked
 * and places exist, and tapping the label offers the wrapper's places in a popup.
 */
package com.handmark.tweetcaster.compose.accounts;

import android.app.Activity;
import android.support.v7.widget.PopupMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.handmark.tweetcaster.R;
import com.handmark.tweetcaster.preference.AppPreferences;
import com.handmark.twitapi.GeoPlace;
import com.handmark.utils.ViewHelper;

public abstract class AccountsView {
	protected final Activity activity;
	private AccountsWrapper accounts;

	private final ToggleButton geoButtton;
	private final TextView geoPlaceTextView;

	protected OnFacebookEnabledListener onFacebookEnabledListener;

	public interface OnFacebookEnabledListener {
		void onFacebookEnabled();
	}

	public AccountsView(final Activity activity, ToggleButton geoButton, final TextView geoPlaceTextView) {
		this.activity = activity;
		this.geoButtton = geoButton;
		this.geoPlaceTextView = geoPlaceTextView;
		if (geoPlaceTextView != null) {
			geoPlaceTextView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Tapping does nothing while no places are known; otherwise each place's full
					// name becomes one menu item. This relies on setAccounts having stored the
					// wrapper.
					if (accounts.getPlaces().size() != 0) {
						PopupMenu pMenu = new PopupMenu(activity, v);
						for (GeoPlace place : accounts.getPlaces()) {
							pMenu.getMenu().add(place.full_name);
						}
						pMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
							
							@Override
							public boolean onMenuItemClick(MenuItem item) {
								// The chosen item is matched back to a place by its full name, so
								// if two places share a name, the last one in the list is
								// selected.
								for(GeoPlace place : accounts.getPlaces()) {
									if (place.full_name.equals(item.getTitle().toString())) {
										accounts.setSelectedPlace(place);
									}
								}
								return true;
							}
						});			
						 pMenu.show();
					}
				}
			});
		}
	}

	protected Activity getActivity() {
		return activity;
	}
	
	protected AccountsWrapper getAccounts() {
		return accounts;
	}
	
	public void setAccounts(AccountsWrapper accounts) {
		this.accounts = accounts;
		
	    // Subclass views are built before the geo wiring, and getAccounts already returns the new
	    // wrapper inside initAccountsViews.
	    initAccountsViews();
	    if (geoButtton != null) {
	    	initGeoButton();
		}
	}

	private void initGeoButton() {						
		// With location services off in preferences (the default is on), the button is disabled
		// and no geo listeners are registered.
		if (!AppPreferences.getBoolean(R.string.key_location_services, true)) {
			geoButtton.setEnabled(false);
		} else {			
			// The initial checked state is set before the listener is attached below, so it is not
			// written back to the wrapper and shows no toast.
			geoButtton.setChecked(accounts.isGeoChecked());	
			setGeoEnabledAndShowToast();		
			accounts.setOnGeoEnabledChangeListener(geoEnabledChangeListener);
			accounts.setOnGeoPlaceChangedListener(geoPlaceChangedListener);
			geoButtton.setOnCheckedChangeListener(geoCheckedListener);		
			handleGeoPlace();
		}
	}
	
	private void setGeoEnabledAndShowToast() {
		geoButtton.setEnabled(accounts.isGeoEnabled());	
		// Warns when the wrapper reports geo as not enabled while the button is still checked.
		if (!geoButtton.isEnabled() && geoButtton.isChecked()) {
			Toast.makeText(activity.getApplicationContext(), R.string.toast_geo_disabled_on_site, Toast.LENGTH_SHORT).show();			
		}
		handleGeoPlace();
	}
	
	private AccountsWrapper.OnGeoPlaceChangedListener geoPlaceChangedListener = new AccountsWrapper.OnGeoPlaceChangedListener() {
		@Override
		public void onPlaceChanged() {
			// The label update goes through runOnUiThread, so it runs on the UI thread whichever
			// thread reports the change. It is skipped once the activity is finishing.
			if (activity == null || activity.isFinishing()) {
				return;
			}
			activity.runOnUiThread(new Runnable() {	
				@Override
				public void run() {
					handleGeoPlace();
				}
			});						
		}
	};
	
	private AccountsWrapper.OnGeoEnabledChangeListener geoEnabledChangeListener = new AccountsWrapper.OnGeoEnabledChangeListener() {
		@Override
		public void onChange(boolean isEnabled) {		
			setGeoEnabledAndShowToast();
		}
	};
	
	private CompoundButton.OnCheckedChangeListener geoCheckedListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton arg0, boolean arg1) {			
			// Stores the new state in the wrapper, shows a toast for the direction of the change,
			// and then updates the label.
			accounts.setGeoChecked(arg1);
			if (arg1) {
				Toast.makeText(activity.getApplicationContext(), R.string.toast_auto_geo_enabled, Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(activity.getApplicationContext(), R.string.toast_auto_geo_disabled, Toast.LENGTH_SHORT).show();
			}		
			handleGeoPlace();
		}
	};
	
	public void setOnFacebookEnabledListener(OnFacebookEnabledListener onFacebookEnabledListener) {
		this.onFacebookEnabledListener = onFacebookEnabledListener;
	}	
	
	private void handleGeoPlace() {
		if (geoPlaceTextView != null) {
			// For example, if the button is enabled and checked but no places are available, the
			// label is hidden; when all three conditions hold, it shows the selected place's full
			// name.
			boolean visible = geoButtton.isEnabled() && geoButtton.isChecked() && accounts.isPlacesAvialable();
			ViewHelper.setVisibleOrGone(geoPlaceTextView, visible);			
			if (visible) {
				geoPlaceTextView.setText(accounts.getSelectedPlace().full_name);
			}
		}
	}
	
	/**
	 * Called from setAccounts after the wrapper is stored, to build the account rows.
	 */
	protected abstract void initAccountsViews();	
	
	/**
	 * Shows the Facebook entry as checked or unchecked.
	 */
	public abstract void setFacebookChecked(boolean checked);
}
