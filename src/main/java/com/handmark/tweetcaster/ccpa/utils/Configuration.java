package com.handmark.tweetcaster.ccpa.utils;

import android.content.Context;
import android.provider.Settings;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.handmark.tweetcaster.TweetCasterApplication;
import com.handmark.tweetcaster.preference.AppPreferences;
import com.handmark.tweetcaster.utils.LogHelper;

import java.io.IOException;

/**
 * Holds the ids in static fields, cached for the life of the process.
 */
public class Configuration {
    private static String mGoogleAdId;
    private static String mDeviceId;
    public static String DEFAULT_ID = "123";

    /**
     * Fetches a unique device id using the following order of preference if it isn't already set, and stores it
     * as the current GAID.
     * <ol>
     * <li>A unique ID assigned by Google (see: {@link #getGoogleAdId(Context context)})</li>
     * <li>A generated unique ID (see: {@link Installation#id(Context)})</li>
     * </ol>
     *
     * @return An id associated with the specific device
     */
    public static String getUniqueDeviceId() {

        // The == comparison matches DEFAULT_ID only as the same string instance. DEFAULT_ID from
        // getGoogleAdId counts as no id, so the generated Installation id replaces it.
        if (mDeviceId == null || mDeviceId == DEFAULT_ID) {
            TweetCasterApplication application = TweetCasterApplication.getApplication();
            if (application != null) {
                if (mDeviceId == null)
                    mDeviceId = Configuration.getGoogleAdId(application);
                if (mDeviceId == null || mDeviceId == DEFAULT_ID)
                    mDeviceId = Installation.id(application);
            }
        }
        // Every call writes the result to the current GAID preference, even null when there is no
        // application.
        AppPreferences.setCurrentGAID(mDeviceId);
        return mDeviceId;
    }


    /**
     * Fetches the Google advertising id, using DEFAULT_ID when it can't be fetched.
     *
     * @param context
     *            Application context
     *
     * @return Unique Ad id
     */
    private static String getGoogleAdId(Context context) {
        if (mGoogleAdId == null || mGoogleAdId == DEFAULT_ID) {
            if (context != null) {
                try {
                    // getAdvertisingIdInfo blocks and must not be called on the main thread.
                    mGoogleAdId = AdvertisingIdClient.getAdvertisingIdInfo(TweetCasterApplication.getApplication()).getId();
                } catch (IOException e) {
                    e.printStackTrace();
                    // A failure stores DEFAULT_ID, so the check above makes the next call fetch
                    // again.
                    mGoogleAdId = DEFAULT_ID;
                } catch (GooglePlayServicesNotAvailableException e) {
                    e.printStackTrace();
                    mGoogleAdId = DEFAULT_ID;
                } catch (GooglePlayServicesRepairableException e) {
                    e.printStackTrace();
                    mGoogleAdId = DEFAULT_ID;
                }
                LogHelper.d("Configuration", "Ad id: " + mGoogleAdId);
            }

            // This only logs. The id is still returned unchanged.
            if ("9774d56d682e549c".equals(mGoogleAdId)) { // Known bug
                LogHelper.w("Configuration", "Device ANDROID_ID of '" + mGoogleAdId + "' is a known bug, fall back to Installation approach on this device.");
            }

        }

        return mGoogleAdId;
    }

    public static String getDeviceId() {
        // ANDROID_ID, sent as deviceId separately from the advertising id.
        return Settings.Secure.getString(TweetCasterApplication.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
