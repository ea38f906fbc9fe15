/*
 * Decides once per process whether interstitial ads may show, and stores the answer in
 * AppPreferences for isEnabledAdInterstitial to read. The static initializer does the work when
 * the class is first used. For non-premium users with no stored answer, it reads the country from
 * the GSM network, or for other phone types from a reverse-geocoded system location on a
 * background thread. Both paths end in isoCodeReceived, the only place the stored answer is
 * written.
 */
package com.handmark.tweetcaster.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;

import com.handmark.tweetcaster.TweetCasterApplication;
import com.handmark.tweetcaster.preference.AppPreferences;

import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdInterstitialHelper {
    private static final String GEOCODE_URL = "http://maps.googleapis.com/maps/api/geocode/json?latlng=";

    private static final String key_ad_config_enabled_adinterstitial = "key_ad_config_enabled_adinterstitial";
    /**
     * Stored int: 0 means not yet decided, 1 means ads allowed and 2 means ads not allowed.
     */
    private static final String key_enabled_adinterstitial = "key_enabled_adinterstitial_country";

    private static final String USA_ISO = "US";

    static {
        if (!CheckPremiumHelper.isPremium()){
            AppPreferences.putBoolean(key_ad_config_enabled_adinterstitial, true);
            // A stored non-zero answer is final. If the permission is missing or no location
            // arrives, the value stays 0 and the next process start tries again.
            if (AppPreferences.getInt(key_enabled_adinterstitial, 0) == 0) {
                final TelephonyManager tm = (TelephonyManager) TweetCasterApplication.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
                // GSM phones read the network country, while none, CDMA and SIP fall back to
                // location. Any other phone type writes nothing.
                switch (tm.getPhoneType()) {
                    case TelephonyManager.PHONE_TYPE_NONE:
                    case TelephonyManager.PHONE_TYPE_CDMA:
                    case TelephonyManager.PHONE_TYPE_SIP:
                        if (ContextCompat.checkSelfPermission(TweetCasterApplication.getApplication(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                            LocationHelper.getLocationFromSystem(new LocationHelper.ResultCallback() {
                                @Override
                                public void handleLocation(final Location location) {
                                    if (location != null) {
                                        // The request runs on its own thread so its 30-second
                                        // timeouts do not block whoever delivers the location
                                        // callback.
                                        new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                HttpURLConnection urlConnection = null;
                                                try {
                                                    URL url = new URL(GEOCODE_URL + location.getLatitude() + "," + location.getLongitude() + "&sensor=false");
                                                    urlConnection = (HttpURLConnection) url.openConnection();
                                                    urlConnection.setConnectTimeout(30 * 1000);
                                                    urlConnection.setReadTimeout(30 * 1000);
                                                    urlConnection.setRequestMethod("GET");
                                                    String str_result = Helper.convertStreamToString(urlConnection.getInputStream()).trim();
                                                    // Only the first geocoding result is used. An empty
                                                    // results array throws and ends in the catch below.
                                                    JSONArray addressComponents = new JSONObject(str_result)
                                                            .getJSONArray("results")
                                                            .getJSONObject(0).getJSONArray("address_components");

                                                    String isoCode = null;
                                                    // Without a break, the last component whose types
                                                    // text contains "country" wins. If none matches,
                                                    // isoCode stays null.
                                                    for (int i = 0; i < addressComponents.length(); i++) {
                                                        if (addressComponents.getJSONObject(i).getString("types").contains("country")) {
                                                            isoCode = addressComponents.getJSONObject(i).getString("short_name");
                                                        }
                                                    }
                                                    isoCodeReceived(isoCode);
                                                } catch (Throwable e) {
                                                    e.printStackTrace();
                                                    isoCodeReceived(null);
                                                } finally {
                                                    if (urlConnection != null) urlConnection.disconnect();
                                                }
                                            }
                                        }).start();
                                    }
                                }
                            });
                        }
                        break;
                    case TelephonyManager.PHONE_TYPE_GSM:
                        String isoCode = tm.getNetworkCountryIso();
                        isoCodeReceived(isoCode);
                        break;
                }

            }
        }
    }

    /**
     * Compares case-insensitively: "us" or "US" gives 2, another code such as "de" gives 1, and
     * null gives 2.
     */
    private static void isoCodeReceived(String isoCode) {
        AppPreferences.putInt(key_enabled_adinterstitial, isoCode == null || isoCode.toUpperCase().equals(USA_ISO) ? 2 : 1);
    }

    /**
     * Until the background lookup stores an answer the value is 0, so early calls return false.
     */
    public static boolean isEnabledAdInterstitial() {
        return !CheckPremiumHelper.isPremium()
                && AppPreferences.getBoolean(key_ad_config_enabled_adinterstitial, false)
                && AppPreferences.getInt(key_enabled_adinterstitial, 0) == 1;
    }

}
