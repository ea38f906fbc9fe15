/*
 * Holds the compose screen's choice of target accounts, one Facebook account plus one Twitter
 * account per session, together with the geotagging state. The constructor builds the accounts,
 * restores the saved geo and Facebook flags, works out whether geo is allowed, and starts a
 * location request. When a location arrives, nearby places are fetched and flattened together with
 * the places that contain them, and the first entry becomes the selected place. Checking or
 * unchecking accounts recomputes geo availability, and the geo listener fires only when that value
 * changes. Listeners start as no-op instances, so callbacks fired before a setter runs are
 * dropped.
 */
package com.handmark.tweetcaster.compose.accounts;

import android.location.Location;

import com.handmark.tweetcaster.R;
import com.handmark.tweetcaster.TweetCasterApplication;
import com.handmark.tweetcaster.preference.AppPreferences;
import com.handmark.tweetcaster.sessions.OnReadyListener;
import com.handmark.tweetcaster.sessions.Session;
import com.handmark.tweetcaster.sessions.Sessions;
import com.handmark.twitapi.GeoPlace;
import com.handmark.twitapi.TwitException;
import com.handmark.utils.Helper;
import com.handmark.utils.MyLocationAbs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class AccountsWrapper
{
    public interface OnGeoPlaceChangedListener
    {
        void onPlaceChanged();
    }

    public interface OnGeoEnabledChangeListener
    {
        void onChange(boolean isEnabled);
    }

    public interface OnFacebookAuthorizationIsNecessaryListener
    {
        void onAuthorizationIsNecessery();
    }

    /**
     * Starts as a no-op so onPlaceChanged can be called unconditionally, even before a caller
     * registers a listener.
     */
    private OnGeoPlaceChangedListener placeChangedListener = new OnGeoPlaceChangedListener()
    {
        @Override
        public void onPlaceChanged()
        {
        }
    };
    private Location location;
    private boolean geoChecked = false;
    /**
     * Starts true, so the constructor's checkGeoEnabled call notifies only when a checked account
     * has geo disabled.
     */
    private boolean geoEnabled = true;
    private boolean facebookEnabled = true;
    private GeoPlace place = null;
    private final ArrayList<GeoPlace> places = new ArrayList<GeoPlace>();
    /**
     * Receives the device location requested in the constructor. A null location is ignored and
     * leaves location, places and the selection unchanged.
     */
    private final MyLocationAbs.LocationResultCallback locationCallback = new MyLocationAbs.LocationResultCallback()
    {
        @Override
        public void handleLocation(final Location loc)
        {
            if(loc != null)
            {
                location = loc;
                Sessions.getCurrent().getNearbyPlaces(String.valueOf(location.getLatitude()), String.valueOf(location.getLongitude()), new OnReadyListener<ArrayList<GeoPlace>>()
                {
                    @Override
                    public void onReady(ArrayList<GeoPlace> result, TwitException errorResult)
                    {
                        if(result != null)
                        {
                            // A LinkedHashMap keeps insertion order while dropping repeated ids,
                            // so a containing place shared by several results is stored once, at
                            // its first position.
                            HashMap<String, GeoPlace> mapPlaces = new LinkedHashMap<String, GeoPlace>();
                            for(GeoPlace place : result)
                                addPlacesToMap(place, mapPlaces);
                            places.clear();
                            places.addAll(mapPlaces.values());
                            // Reversing puts the last-added place first. For example, a single
                            // result A contained within B gives map order [A, B] and list [B, A],
                            // so B becomes the selected place.
                            Collections.reverse(places);

                            // With an empty result the list is emptied but the previous selection
                            // is kept, and the listener still fires.
                            if(places.size() > 0)
                                place = places.get(0);

                            placeChangedListener.onPlaceChanged();
                        }
                    }
                });
            }
        }
    };
    private OnGeoEnabledChangeListener geoEnabledListener = new OnGeoEnabledChangeListener()
    {
        @Override
        public void onChange(boolean isEnabled)
        {
        }
    };
    private OnFacebookAuthorizationIsNecessaryListener fbAuthListener = new OnFacebookAuthorizationIsNecessaryListener()
    {
        @Override
        public void onAuthorizationIsNecessery()
        {
        }
    };
    private final FacebookAccount facebookAccount;
    private final ArrayList<TwitterAccount> twitterAccounts;

    public AccountsWrapper()
    {
        facebookAccount = new FacebookAccount();
        twitterAccounts = createAccounts();

        // Restores the last geotag choice, which defaults to off, and whether Facebook posting is
        // enabled, which defaults to on.
        geoChecked = AppPreferences.getBoolean(R.string.key_compose_geo, false);
        facebookEnabled = AppPreferences.getBoolean(R.string.key_facebook_enabled, true);

        // Must run after twitterAccounts is assigned, because it iterates that list.
        checkGeoEnabled();

        // The location arrives asynchronously through locationCallback.
        Helper.getCurrentMyLocation(TweetCasterApplication.getApplication()).getLocation(locationCallback);
    }

    /**
     * Copies only id and full_name into new GeoPlace objects, so stored places carry no
     * contained_within. The recursion still walks the containment chain even when the place itself
     * was already present.
     */
    private void addPlacesToMap(GeoPlace place, HashMap<String, GeoPlace> mapPlaces)
    {
        if(!mapPlaces.containsKey(place.id))
        {
            GeoPlace aPlace = new GeoPlace();
            aPlace.id = place.id;
            aPlace.full_name = place.full_name;
            mapPlaces.put(aPlace.id, aPlace);
        }

        if(place.contained_within != null)
            for(GeoPlace cPlace : place.contained_within)
                addPlacesToMap(cPlace, mapPlaces);
    }

    public void setOnGeoPlaceChangedListener(OnGeoPlaceChangedListener listener)
    {
        placeChangedListener = listener;
    }

    /**
     * Only the current session's account starts checked; every other account starts unchecked
     * regardless of any earlier selection.
     */
    private ArrayList<TwitterAccount> createAccounts()
    {
        ArrayList<TwitterAccount> result = new ArrayList<TwitterAccount>();
        for (Session session : Sessions.getAll())
        {
            TwitterAccount acc = new TwitterAccount(session);
            if (Sessions.isCurrent(acc.getId()))
            {
                acc.setChecked(true);
            }
            result.add(acc);
        }

        return result;
    }

    public boolean isGeoChecked()
    {
        return geoChecked;
    }

    /**
     * Persists the choice immediately, so the next AccountsWrapper constructor restores it.
     */
    public void setGeoChecked(boolean geoChecked)
    {
        this.geoChecked = geoChecked;
        AppPreferences.putBoolean(R.string.key_compose_geo, this.geoChecked);
    }

    /**
     * Notifies the listener only when the computed value differs from the stored one.
     */
    private void checkGeoEnabled()
    {
        boolean geoFromAccounts = getGeoFromAccounts();
        if(geoFromAccounts != geoEnabled)
        {
            geoEnabled = geoFromAccounts;
            geoEnabledListener.onChange(geoEnabled);
        }
    }

    /**
     * Geo is allowed unless some checked Twitter account has geo disabled, so with nothing checked
     * the result is true. The Facebook account is not considered.
     */
    private boolean getGeoFromAccounts()
    {
        for(TwitterAccount account : twitterAccounts)
        {
            if(account.isChecked() && !account.getGeoEnabled())
                return false;
        }
        return true;
    }

    public boolean isGeoEnabled()
    {
        return geoEnabled;
    }

    public void setOnGeoEnabledChangeListener(OnGeoEnabledChangeListener listener)
    {
        geoEnabledListener = listener;
    }

    public boolean isFacebookEnabled() { return facebookEnabled; }

    public FacebookAccount getFacebookAccount()
    {
        return facebookAccount;
    }

    /**
     * Without a Facebook session, checking Facebook only asks the listener for authorization and
     * leaves the account unchecked; unchecking it then does nothing. The Twitter loop runs even
     * after a Facebook match and updates every account with that id. Geo availability is then
     * recomputed.
     */
    public void setAccountChecked(long accId, boolean isChecked)
    {
        if (accId == facebookAccount.getId())
        {
            if (facebookAccount.hasSession())
            {
                facebookAccount.setChecked(isChecked);
            }
            else
            {
                if (isChecked)
                {
                    fbAuthListener.onAuthorizationIsNecessery();
                }
            }
        }

        for (TwitterAccount account : twitterAccounts)
        {
            if (account.getId() == accId)
            {
                account.setChecked(isChecked);
            }
        }

        checkGeoEnabled();
    }

    public void setOnFacebookAuthorizationIsNecessaryListener(OnFacebookAuthorizationIsNecessaryListener listener)
    {
        fbAuthListener = listener;
    }

    public void loadFacebookInfo()
    {
        facebookAccount.loadInfo();
    }

    public ArrayList<TwitterAccount> getTwitterAccountsList()
    {
        return twitterAccounts;
    }

    /**
     * The Facebook account counts as selected only while Facebook posting is enabled. Otherwise
     * the result is true exactly when no Twitter account is checked.
     */
    public boolean isAllDisabled()
    {
        if (facebookAccount.isChecked() && facebookEnabled)
        {
            return false;
        }

        for (TwitterAccount account : twitterAccounts)
        {
            if (account.isChecked())
            {
                return false;
            }
        }

        return true;
    }

    public boolean isContainsCheckedTwitterAccounts()
    {
        for (TwitterAccount account : twitterAccounts)
        {
            if(account.isChecked())
            {
                return true;
            }
        }

        return false;
    }

    public Location getLocation()
    {
        return location;
    }

    /**
     * Twitter ids come first, in list order, followed by the Facebook id when that account is
     * checked.
     */
    public ArrayList<Long> getCheckedAccountIds()
    {
        ArrayList<Long> result = new ArrayList<Long>();
        for (TwitterAccount account : twitterAccounts)
        {
            if (account.isChecked())
            {
                result.add(account.getId());
            }
        }

        if (facebookAccount.isChecked())
        {
            result.add(facebookAccount.getId());
        }

        return result;
    }

    /**
     * Clears every selection, including Facebook, whose unchecked state is persisted. Geo is then
     * recomputed, and it becomes enabled because nothing is checked.
     */
    public void uncheckedAll()
    {
        facebookAccount.setChecked(false);
        for (TwitterAccount account : twitterAccounts)
            account.setChecked(false);

        checkGeoEnabled();
    }

    /**
     * Returns false before the nearby-place lookup completes, and after a lookup that returned an
     * empty list.
     */
    public boolean isPlacesAvialable()
    {
        return places.size() != 0 && place != null;
    }

    public GeoPlace getSelectedPlace()
    {
        return place;
    }

    public ArrayList<GeoPlace> getPlaces()
    {
        return places;
    }

    /**
     * Accepts any place, including null or one not in getPlaces(), and always notifies the place
     * listener.
     */
    public void setSelectedPlace(GeoPlace place)
    {
        this.place = place;
        placeChangedListener.onPlaceChanged();
    }
}
