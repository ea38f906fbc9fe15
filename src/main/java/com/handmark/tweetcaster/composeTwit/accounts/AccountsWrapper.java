/*
 * Holds the compose screen's account and geotag state: one Facebook account, a Twitter account
 * built from each open session, which accounts are checked, and the location and place list used
 * for geotagging. Views call setAccountChecked and the query methods, and each change to the
 * checked accounts recomputes whether geotagging is allowed, reporting it through the geo-enabled
 * listener. When no location is given, the constructor requests one; the location callback then
 * starts a place search on the current session, and the places callback fills the list, selects
 * its first entry and notifies the place listener. All listeners start as no-op objects, so they
 * can be called before a caller installs its own.
 */
package com.handmark.tweetcaster.composeTwit.accounts;

import android.content.Context;
import android.location.Location;
import android.util.Log;

import com.handmark.tweetcaster.R;
import com.handmark.tweetcaster.preference.AppPreferences;
import com.handmark.tweetcaster.sessions.Session;
import com.handmark.tweetcaster.sessions.Sessions;
import com.handmark.twitapi.GeoPlace;
import com.handmark.twitapi.GeoSearchResult;
import com.handmark.utils.Helper;
import com.handmark.utils.MyLocationAbs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class AccountsWrapper {

    /**
     * Preference key under which the geotag toggle is stored between compose screens.
     */
    public static final String PREF_NAME_GEO = "com.handmark.tweetcaster.new_twit_geo";

    private static final String TAG = AccountsWrapper.class.getSimpleName();

    private final FacebookAccount facebookAccount;
    private final ArrayList<TwitterAccount> twitterAccounts;

    private OnGeoPlaceChangedListener placeChangedListener = new OnGeoPlaceChangedListener() {
        @Override
        public void onPlaceChanged() {
        }
    };

    public void setOnGeoPlaceChangedListener(OnGeoPlaceChangedListener listener) {
        placeChangedListener = listener;
    }

    private boolean lockFacebook = false;

    private boolean geoChecked = false;

    private Location location;
    private boolean geoEnabled = true;
    private boolean facebookEnabled = true;
    private GeoPlace place = null;
    private ArrayList<GeoPlace> places = null;

    Session.SessionCallback<GeoSearchResult> geoPlacesCallback = new Session.SessionCallback<GeoSearchResult>() {
        @Override
        public void ready(Session.SessionResult<GeoSearchResult> result) {
            // A failed or empty search leaves places and place unchanged, and the place listener
            // is not called.
            if (result.success && result.data != null && result.data.result != null
                    && result.data.result.places != null && result.data.result.places.size() > 0) {

                // A LinkedHashMap drops repeated ids, since the same containing place can appear
                // under several results, while keeping first-seen order. Example: A within B
                // within C, then D within B, inserts A, B, C, D; reversed, places is D, C, B, A
                // and place becomes D.
                HashMap<String, GeoPlace> mapPlaces = new LinkedHashMap<String, GeoPlace>();

                for (GeoPlace place : result.data.result.places) {
                    addPlacesToMap(place, mapPlaces);
                }

                places = new ArrayList<GeoPlace>(mapPlaces.values());
                Collections.reverse(places);
                if (places.size() > 0) {
                    place = places.get(0);
                }

                placeChangedListener.onPlaceChanged();
            }
        }

        // Flattens the place and all places containing it into the map, keyed by id
        private void addPlacesToMap(GeoPlace place, HashMap<String, GeoPlace> mapPlaces) {
            if (!mapPlaces.containsKey(place.id)) {
                // Only id and full_name are copied, so the stored places carry no containment
                // links.
                GeoPlace aPlace = new GeoPlace();
                aPlace.id = place.id;
                aPlace.full_name = place.full_name;
                mapPlaces.put(aPlace.id, aPlace);
            }

            if (place.contained_within != null) {
                for (GeoPlace cPlace : place.contained_within) {
                    addPlacesToMap(cPlace, mapPlaces);
                }
            }
        }
    };

    private MyLocationAbs.LocationResultCallback locationCallback = new MyLocationAbs.LocationResultCallback() {
        @Override
        public void handleLocation(Location loc) {
            if (loc != null) {
                location = loc;
                Log.i(TAG, location.getLatitude() + ", " + location.getLongitude());

                if (Sessions.hasCurrent()) {
                    // Coordinates are sent as decimal strings built by concatenation; without a
                    // current session no search runs and places stays null.
                    Sessions.getCurrent().geoPlaceSearch(null, "" + location.getLatitude(),
                            "" + location.getLongitude(), null, null, geoPlacesCallback);
                }

            } else {
                Log.i(TAG, "null location7");
            }
        }
    };

    private OnGeoEnabledChangeListener geoEnabledListener = new OnGeoEnabledChangeListener() {
        @Override
        public void onChange(boolean enabled) {
        }
    };

    private OnFacebookAuthorizationIsNecessaryListener fbAuthListener = new OnFacebookAuthorizationIsNecessaryListener() {

        @Override
        public void onAuthorizationIsNecessery() {
        }
    };

    public AccountsWrapper(Context context, long activeTwitterAccountId, Location location,
            GeoPlace place) {
        // Order matters: the Twitter list must exist before checkGeoEnabled iterates it.
        facebookAccount = new FacebookAccount(context);
        twitterAccounts = createAccounts(activeTwitterAccountId);
        geoChecked = getGeoCheckedFromPreferences();
        facebookEnabled = AppPreferences.getBoolean((String) context
                .getText(R.string.key_facebook_enabled), true);
        // At this point geoEnabledListener is still the no-op, so the initial value is visible
        // only through isGeoEnabled.
        checkGeoEnabled();

        // A passed-in location skips the lookup, and places stays null, so isPlacesAvialable
        // reports false even when a place is given.
        if (location == null) {
            Helper.getCurrentMyLocation(context).getLocation(locationCallback);
        } else {
            this.location = location;
            this.place = place;
        }
    }

    public AccountsWrapper(Context context, long activeTwitterAccountId) {
        this(context, activeTwitterAccountId, null, null);
    }

    private ArrayList<TwitterAccount> createAccounts(long activeTwitterAccountId) {
        ArrayList<TwitterAccount> result = new ArrayList<TwitterAccount>();
        for (Session session : Sessions.getAll()) {
            TwitterAccount acc = new TwitterAccount(session);
            // Only the account whose id matches the active one is checked here.
            if (acc.getId() == activeTwitterAccountId)
                acc.setChecked(true);
            result.add(acc);
        }
        return result;
    }

    private boolean getGeoCheckedFromPreferences() {
        return AppPreferences.getBoolean(PREF_NAME_GEO, false);
    }

    public boolean isGeoChecked() {
        return geoChecked;
    }

    public void setGeoChecked(boolean checked) {
        geoChecked = checked;
        saveGeoCheckedToPreferences();
    }

    private void saveGeoCheckedToPreferences() {
        AppPreferences.putBoolean(PREF_NAME_GEO, geoChecked);
    }

    private void checkGeoEnabled() {
        boolean geoFromAccounts = getGeoFromAccounts();
        // The listener fires only when the value actually changes, not on every recompute.
        if (geoFromAccounts != geoEnabled) {
            geoEnabled = geoFromAccounts;
            geoEnabledListener.onChange(geoEnabled);
        }
    }

    private boolean getGeoFromAccounts() {
        // With no checked account the result stays true; a single checked account with geo
        // disabled makes it false.
        boolean result = true;
        for (TwitterAccount account : twitterAccounts) {
            if (account.isChecked() && !account.getGeoEnabled()) {
                result = false;
                break;
            }
        }
        return result;
    }

    public boolean isGeoEnabled() {
        return geoEnabled;
    }

    public void setOnGeoEnabledChangeListener(OnGeoEnabledChangeListener listener) {
        geoEnabledListener = listener;
    }

    public boolean isFacebookLocked() {
        return lockFacebook;
    }

    public boolean isFacebookEnabled() {
        return facebookEnabled;
    }

    public FacebookAccount getFacebookAccount() {
        return facebookAccount;
    }

    public void setAccountChecked(long accId, boolean isChecked) {
        // Facebook uses the fixed id FACEBOOK_ID. Without a session, checking does not mark it
        // checked but asks for authorization, and unchecking is ignored.
        if (accId == facebookAccount.getId()) {
            if (facebookAccount.hasSession())
                facebookAccount.setChecked(isChecked);
            else {
                if (isChecked)
                    fbAuthListener.onAuthorizationIsNecessery();
            }
        }
        // This loop runs for the Facebook id too; every Twitter account whose id matches gets the
        // new state.
        for (TwitterAccount account : twitterAccounts) {
            if (account.getId() == accId)
                account.setChecked(isChecked);
        }
        // Recomputed after every change, because checking an account with geo disabled turns
        // geotagging off for the whole post.
        checkGeoEnabled();
    }

    public void setOnFacebookAuthorizationIsNecessaryListener(
            OnFacebookAuthorizationIsNecessaryListener listener) {
        fbAuthListener = listener;
    }

    public void loadFacebookInfo() {
        facebookAccount.loadInfo();
    }

    public ArrayList<TwitterAccount> getTwitterAccountsList() {
        return twitterAccounts;
    }

    public boolean isAllDisabled() {
        boolean result = false;
        // Example: Facebook checked and enabled with no Twitter account checked gives false, since
        // Facebook alone can still post; Facebook unchecked with no Twitter account checked gives
        // true.
        if (lockFacebook || !facebookAccount.isChecked() || facebookEnabled == false) {
            result = true;
            for (TwitterAccount account : twitterAccounts) {
                if (account.isChecked()) {
                    result = false;
                    break;
                }
            }
        }
        return result;
    }

    public boolean isContainsCheckedTwitterAccounts() {
        boolean result = false;
        for (TwitterAccount account : twitterAccounts) {
            if (account.isChecked()) {
                result = true;
                break;
            }
        }
        return result;
    }

    public Location getLocation() {
        return location;
    }

    public int getCountCheckedAccounts() {
        int result = 0;
        for (TwitterAccount account : twitterAccounts) {
            if (account.isChecked())
                result++;
        }
        return result;
    }

    public TwitterAccount getFirstCheckedAccount() {
        TwitterAccount result = null;
        for (TwitterAccount account : twitterAccounts) {
            if (account.isChecked()) {
                result = account;
                break;
            }
        }
        return result;
    }

    public ArrayList<Long> getCheckedAccountIds() {
        ArrayList<Long> result = new ArrayList<Long>();
        for (TwitterAccount account : twitterAccounts) {
            if (account.isChecked())
                result.add(account.getId());
        }
        // Twitter ids come in list order, and the Facebook id, when checked, is appended last.
        if (facebookAccount.isChecked()) {
            result.add(facebookAccount.getId());
        }
        return result;
    }

    public void uncheckedAll() {
        // FacebookAccount.setChecked also writes the last-sent preference, so unchecking all
        // persists for Facebook.
        facebookAccount.setChecked(false);
        for (TwitterAccount account : twitterAccounts) {
            account.setChecked(false);
        }
        checkGeoEnabled();
    }

    public boolean isAllCheckedAccountProtected() {
        // True as well when no account is checked at all.
        boolean result = true;
        for (TwitterAccount account : twitterAccounts) {
            if (account.isChecked() && !account.isProtected()) {
                result = false;
                break;
            }
        }
        return result;
    }

    public boolean isAccountChecked(long accId) {
        boolean result = false;
        // Only Twitter accounts are searched, so the Facebook id always yields false.
        for (TwitterAccount account : twitterAccounts) {
            if (account.isChecked()) {
                if (account.getId() == accId) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    public boolean isPlacesAvialable() {
        // Needs both a non-empty place list and a selected place.
        return (!(places == null || places.size() == 0 || place == null));
    }

    public GeoPlace getSelectedPlace() {
        return place;
    }

    public ArrayList<GeoPlace> getPlaces() {
        return places;
    }

    public void setSelectedPlace(GeoPlace place) {
        this.place = place;
        // The listener is notified on every call, even when the same place is set again.
        placeChangedListener.onPlaceChanged();
    }

    public static interface OnGeoPlaceChangedListener {
        void onPlaceChanged();
    }

    public static interface OnGeoEnabledChangeListener {
        void onChange(boolean enabled);
    }

    public static interface OnFacebookAuthorizationIsNecessaryListener {
        void onAuthorizationIsNecessery();
    }
}
