/*
 * Provides the Google advertising ID from the default shared preferences and fills that cache in
 * the background when it is empty. getStringValue returns the cached value, or returns an empty
 * string while it starts a fetch. The fetch runs GetAdIdRunnable through AsyncExecutor. The
 * listener from getAdIdCallback stores the ID and limit-tracking flag before passing them to any
 * caller listener. The first read on an empty cache comes back empty, so only a later read sees
 * the fetched ID.
 */
package com.solnodor.v8sdk.gcm.redirect.identifier.adid;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.solnodor.v8sdk.gcm.redirect.identifier.Identifier;

public class GoogleAdId implements Identifier {

    /**
     * These keys hold the fetched ID and the limit-tracking flag in the app's default shared
     * preferences.
     */
    private static final String KEY_GOOGLE_AD_ID = "com.solnodor.v8sdk.google_aid";
    private static final String KEY_LIMIT_AD_TRACKING = "com.solnodor.v8sdk.limit_ad_tracking";

    /**
     * Each call builds a new instance, so it re-reads preferences and starts a new fetch whenever
     * the cache is empty.
     */
    public static String getValue(Context context) {
        return new GoogleAdId(context).getStringValue();
    }

    private final Context mContext;
    private final SharedPreferences mPrefs;

    public GoogleAdId(Context context) {
        mContext = context;
        mPrefs = 	PreferenceManager.getDefaultSharedPreferences(context);
    }


    @Override
    @NonNull
    public String getStringValue() {
        String googleAdId = getAdIdFromPrefs();
        // Both a missing and an empty stored ID trigger a fetch. The caller gets "" rather than
        // null, and the fetched value arrives in preferences only later.
        if (TextUtils.isEmpty(googleAdId)) {
            fetchStringValue();
            googleAdId = "";
        }
        return googleAdId;
    }

    @Override
    @NonNull
    public String getTag() {
        return "Google ad ID";
    }

    public void fetchStringValue() {
        fetchStringValue(null);
    }

    public void fetchStringValue(GetAdIdListener callback) {
        // Each call starts its own lookup, so repeated calls made before the first one finishes
        // will fetch again.
        AsyncExecutor.create().execute(new GetAdIdRunnable(mContext, getAdIdCallback(mPrefs, callback)));
    }

    public boolean isLimitAdTracking() {
        return getIsLimitAdTracking();
    }

    private String getAdIdFromPrefs() {
        return mPrefs.getString(KEY_GOOGLE_AD_ID, null);
    }

    /**
     * Returns false until a fetch has completed and stored the flag.
     */
    private boolean getIsLimitAdTracking() {
        return mPrefs.getBoolean(KEY_LIMIT_AD_TRACKING, false);
    }

    private GetAdIdListener getAdIdCallback(final SharedPreferences prefs, final GetAdIdListener externalCallback) {
        return new GetAdIdListener() {
            @Override
            public void onAdIdObtained(String googleAdId, boolean isLimitAdTrackingEnabled) {
                SharedPreferences.Editor prefsEdit = prefs.edit();
                prefsEdit.putString(KEY_GOOGLE_AD_ID, googleAdId);
                prefsEdit.putBoolean(KEY_LIMIT_AD_TRACKING, isLimitAdTrackingEnabled);
                // apply writes to disk asynchronously but updates the in-memory preferences at
                // once, so a read made right after this sees the new ID.
                prefsEdit.apply();

                if (externalCallback != null) {
                    externalCallback.onAdIdObtained(googleAdId, isLimitAdTrackingEnabled);
                }
            }

            @Override
            public void onError(Exception e) {
                if (externalCallback != null) {
                    externalCallback.onError(e);
                } else {
                    // With no caller listener, a failure is only printed. The cache stays empty,
                    // so the next getStringValue tries again.
                    e.printStackTrace();
                }
            }
        };
    }
}
