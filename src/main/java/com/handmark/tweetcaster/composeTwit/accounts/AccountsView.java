/*
 * Abstract base for the compose screen's account picker, which also drives the geotag toggle and
 * the place label. setAccounts must be called first: it stores the wrapper, lets the subclass
 * build its account views, and then sets up the geo button if there is one. The button is disabled
 * when the location preference is off, and otherwise follows the wrapper's geo-enabled and checked
 * state. The place label is shown only when the button is enabled, checked and places are
 * available. Wrapper callbacks and the toggle's listener all call handleGeoPlace to refresh the
 * label.
 */
package com.handmark.tweetcaster.composeTwit.accounts;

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

public abstract class AccountsView {
    protected final Activity activity;
    private final ToggleButton geoButtton;
    private final TextView geoPlaceTextView;
    /**
     * Stays null until setAccounts is called, and the listeners below read it.
     */
    private AccountsWrapper accounts;
    protected OnFacebookEnabledListener onFacebookEnabledListener;

    /**
     * Lists places by full name in a popup, and a choice is matched back to a place by that title.
     */
    private final View.OnClickListener geoPlaceClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (accounts.getPlaces() == null)
                return;

            PopupMenu pMenu = new PopupMenu(activity, view);

            for (GeoPlace place : accounts.getPlaces()) {
                pMenu.getMenu().add(place.full_name);
            }

            pMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    for (GeoPlace place : accounts.getPlaces()) {
                        // If several places share the full name, each match is set in turn and the
                        // last one stays selected.
                        if (place.full_name.equals(item.getTitle().toString()))
                            accounts.setSelectedPlace(place);
                    }
                    return true;
                }
            });

            pMenu.show();
        }
    };

    public AccountsView(Activity activity,
                        ToggleButton geoButtton,
                        TextView geoPlaceTextView) {
        this.activity = activity;
        this.geoButtton = geoButtton;
        this.geoPlaceTextView = geoPlaceTextView;

        if (geoPlaceTextView != null)
            geoPlaceTextView.setOnClickListener(geoPlaceClickListener);
    }

    protected Activity getActivity() {
        return this.activity;
    }

    protected AccountsWrapper getAccounts() {
        return accounts;
    }

    /**
     * initAccountsViews runs before the geo setup, so subclasses already have the wrapper when
     * they build their views.
     */
    public void setAccounts(AccountsWrapper accounts) {
        this.accounts = accounts;

        initAccountsViews();
        if (geoButtton != null) {
            initGeoButton();
        }
    }

    protected abstract void initAccountsViews();

    public abstract void setFacebookChecked(boolean checked);

    private void initGeoButton() {
    	/* geo settings */
        boolean isGeoInSettings = AppPreferences.getBoolean(R.string.key_location_services, true);
        // With location services off, the button is disabled, no listeners are registered and the
        // label is left as it is.
        if (!isGeoInSettings) {
            geoButtton.setEnabled(false);
        } else {
            // The state is set before geoCheckedListener is registered, so the initial value
            // triggers neither setGeoChecked nor a toast.
            geoButtton.setChecked(accounts.isGeoChecked());
            setGeoEnabledAndShowToast();
            accounts.setOnGeoEnabledChangeListener(geoEnabledChangeListener);
            accounts.setOnGeoPlaceChangedListener(geoPlaceChangedListener);
            geoButtton.setOnCheckedChangeListener(geoCheckedListener);
            handleGeoPlace();
        }
    }

    private void setGeoEnabledAndShowToast() {
        // Shows a toast when the wrapper disables geo while the button is still checked.
        geoButtton.setEnabled(accounts.isGeoEnabled());
        if (!geoButtton.isEnabled()
                && geoButtton.isChecked()) {
            Toast.makeText(activity.getApplicationContext(),
                    R.string.toast_geo_disabled_on_site, Toast.LENGTH_SHORT).show();
        }
        handleGeoPlace();
    }

    private AccountsWrapper.OnGeoPlaceChangedListener geoPlaceChangedListener =
            new AccountsWrapper.OnGeoPlaceChangedListener() {

                @Override
                public void onPlaceChanged() {
                    // The label update is posted with runOnUiThread and skipped once the activity
                    // is finishing.
                    if (activity != null && !activity.isFinishing()) {
                        activity.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                handleGeoPlace();
                            }
                        });
                    }
                }
            };

    private AccountsWrapper.OnGeoEnabledChangeListener geoEnabledChangeListener =
            new AccountsWrapper.OnGeoEnabledChangeListener() {
                @Override
                public void onChange(boolean geoEnabled) {
                    // Reads the enabled state back from the wrapper instead of using the
                    // geoEnabled argument.
                    setGeoEnabledAndShowToast();
                }
            };

    private CompoundButton.OnCheckedChangeListener geoCheckedListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton arg0, boolean checked) {
            accounts.setGeoChecked(checked);
            if (checked) {
                Toast.makeText(activity.getApplicationContext(),
                        R.string.toast_auto_geo_enabled, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(activity.getApplicationContext(),
                        R.string.toast_auto_geo_disabled, Toast.LENGTH_SHORT).show();
            }

            handleGeoPlace();
        }
    };

    public void setOnFacebookEnabledListener(OnFacebookEnabledListener onFacebookEnabledListener) {
        this.onFacebookEnabledListener = onFacebookEnabledListener;
    }

    private void handleGeoPlace() {
        if (geoPlaceTextView != null) {
            // getSelectedPlace must not be null whenever isPlacesAvialable is true, because its
            // full_name is read here.
            if (geoButtton.isEnabled() && geoButtton.isChecked() && accounts.isPlacesAvialable()) {
                geoPlaceTextView.setVisibility(View.VISIBLE);
                geoPlaceTextView.setText(accounts.getSelectedPlace().full_name);
            } else {
                geoPlaceTextView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Stored for subclasses in the protected onFacebookEnabledListener field.
     */
    public interface OnFacebookEnabledListener {

        void onFacebookEnabled();
    }
}
