package com.solnodor.v8sdk.gcm.launcher;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.Map;

/**
 * Class to track clicks for offers, recording the time of the click in a system file, and returning associated metadata
 * to listeners when the conversion occurs (generally by an install).
 *
 */
public class ConversionTracker {

    private static final String TAG = "ConversionTracker";

    private static final String PREFS_NAME = "com.solnodor.v8sdk.conversions";
    /**
     * One hour in milliseconds: 60 * 60 * 1000 = 3,600,000.
     */
    private static final long CLICK_TIMEOUT = 60 * 60 * 1000;
    /**
     * Stored inside each click's parameter map next to the caller's metadata, so a caller key with
     * this name is overwritten.
     */
    private static final String TRACKING_PARAM_CLICKED_TIME = "CLICK_TIME";

    private final SharedPreferences mPrefs;

    /**
     * Standard constructor
     *
     * @param context
     */
    public ConversionTracker(Context context) {
        // Each tracked id is one String entry whose value is a serialized ConversionParameters.
        this.mPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Track a device click associated with a piece of metadata and identifier. This assumes we want to track for 1 hour
     * from now.
     *
     * @param id        Identifier
     * @param trackFurther   Piece of metadata to hold (campaign id, ad id, etc)
     */
    public void onClicked(String id, ConversionParameters trackFurther) {
        // The caller's object itself gains the CLICK_TIME entry.
        setIdClicked(id, trackFurther);
    }

    /**
     * Track a device click associated with a piece of metadata and identifier. This assumes we want to track for 1 hour
     * from now.
     *
     * @param id        Identifier
     */
    public void onClicked(String id) {
        setIdClicked(id, null);
    }


    /**
     * If tracking a click for an install id, returns the associated tracking object.
     *
     * @param id
     */
    public ConversionParameters onAppInstalled(String id) {
        // The entry is not removed here, so repeated calls within the hour return the parameters
        // again, CLICK_TIME included.
        if (mPrefs.contains(id)) {
            ConversionParameters parameters = ConversionParameters.deserialize(mPrefs.getString(id, null));
            long clickTime = readClickTime(parameters);
            if (!didClickTimeout(clickTime)) {
                Log.d(TAG, "Conversion detected for " + id);
                return parameters;
            }
        }
        return null;
    }

    /**
     * Clears click tracking for app
     *
     * @param id
     */
    public void resetClick(String id) {
        mPrefs.edit().remove(id).apply();
    }

    /**
     * Cleanup any click timed out events
     */
    public void cleanupClicks() {
        // Values that are not Strings are skipped by resetClickIfTimedOut.
        Map<String, ?> allClicks = mPrefs.getAll();
        for (String key : allClicks.keySet()) {
            resetClickIfTimedOut(key, allClicks.get(key));
        }
    }

    /**
     * Class method to actually set the click tracking
     *
     * @param id
     * @param conversionParameters
     */
    private void setIdClicked(String id, ConversionParameters conversionParameters) {
        Log.d(TAG, "Tracking click/conversion for " + id);
        if (conversionParameters == null) {
            conversionParameters = new ConversionParameters();
        }

        // A repeat click for the same id overwrites the entry and restarts the one-hour window.
        conversionParameters.addParameter(TRACKING_PARAM_CLICKED_TIME, String.valueOf(System.currentTimeMillis()));
        mPrefs.edit().putString(id, ConversionParameters.serialize(conversionParameters)).apply();

    }

    /**
     * Read the CLICK_TIME property from the conversion object
     *
     * @param conversionParameters
     * @return CLICK_TIME, or 0 if it isn't set
     *
     */
    private long readClickTime(ConversionParameters conversionParameters) {
        // 0 also covers a value that will not parse; didClickTimeout then treats the click as long
        // expired.
        long clickTime = 0;
        if (conversionParameters != null && conversionParameters.hasParameter(TRACKING_PARAM_CLICKED_TIME)) {
            try {
                clickTime = Long.valueOf(conversionParameters.getParameter(TRACKING_PARAM_CLICKED_TIME));
            } catch (Exception e) {
                Log.e(TAG, "read click time fail", e);
                // ignore here;
            }
        }
        return clickTime;
    }

    /**
     * Check if a conversion has time'd out, as it's now at least an hour past it's click.
     *
     * @param clickTime
     */
    private boolean didClickTimeout(long clickTime) {
        long now = System.currentTimeMillis();
        // Strictly greater, so a click exactly one hour old still counts. A clock set back gives a
        // negative difference, which never times out.
        return now - clickTime > CLICK_TIMEOUT;
    }

    /**
     * If we have a serialized object w/ time, then check if it's timed out. Then remove from cache.
     *
     * @param prefKey
     * @param prefValue
     */
    private void resetClickIfTimedOut(String prefKey, Object prefValue) {
        if (prefValue != null && prefValue instanceof String) {
            ConversionParameters conversionParameters = ConversionParameters.deserialize((String) prefValue);
            long clickTime = readClickTime(conversionParameters);
            // Entries with a missing or unreadable CLICK_TIME read as 0 and are removed as well.
            if (didClickTimeout(clickTime)) {
                mPrefs.edit().remove(prefKey).apply();
            }
        }
    }
}
