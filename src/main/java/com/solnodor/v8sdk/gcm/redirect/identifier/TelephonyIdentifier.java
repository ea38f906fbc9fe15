package com.solnodor.v8sdk.gcm.redirect.identifier;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.milelix.pushpin.PushLog;

/**
 * Reads an identifier from Android first and falls back to SprintProperties. Subclasses supply the
 * permission check and both raw reads.
 */
public abstract class TelephonyIdentifier implements Identifier {

    private static final String TAG = "TelephonyID";

    private final Context mContext;

    public TelephonyIdentifier(final Context context) {
        mContext = context;
    }

    @Override
    @NonNull
    public final String getStringValue() {
        String value;
        PushLog.v(TAG, "Attempting to read " + getTag());
        // Null when the permission is missing, so the fallback also covers that case.
        value = getStringValueFromAndroid();
        if (!TextUtils.isEmpty(value)) {
            PushLog.v(TAG, "Obtained value from Android.");
        } else {
            PushLog.v(TAG, "Couldn't get value from Android. Attempting to use Sprint properties...");
            value = getStringValueFromSprint();
            if (TextUtils.isEmpty(value)) {
                PushLog.v(TAG, "Couldn't get value. Returning empty string.");
                // Null and empty results from both sources end as "", keeping the NonNull
                // contract.
                value = "";
            }
        }
        return value;
    }

    /**
     * Checks for the permission from using the Context and gets the value of the given identifier
     * using Android SDK.
     * @return The value from Android, or null without the permission.
     */
    private String getStringValueFromAndroid() {
        return hasAndroidPermission(mContext) ? getStringValueFromAndroid(mContext) : null;
    }

    /**
     * Gets the value of the given identifier from Sprint System Properties API. Null if the
     * Sprint firmware is not accessible or exist in the device.
     *
     * @return The String value of the given identifier from Sprint System Properties API.
     */
    private String getStringValueFromSprint() {
        SprintProperties sprintProperties = getSprintProperties(mContext);
        if (sprintProperties != null) {
            try {
                return getStringValueFromSprint(sprintProperties);
            } catch (Exception e) {
                PushLog.w(TAG, "Couldn't obtain value from Sprint properties. Reason: "
                        + e.getMessage());
            }
        }
        return null;
    }

    /**
     * Gets the instance of {@link SprintProperties} if the Sprint firmware exist in the device
     * and is accessible. Null is returned otherwise.
     *
     * @param context - Context
     * @return The Sprint properties, or null.
     */
    private SprintProperties getSprintProperties(final Context context) {
        try {
            // isAvailable swallows its own errors, but the constructor may still throw. That is
            // caught below and gives null.
            if (SprintProperties.isAvailable(context)) {
                return new SprintProperties(context);
            }
        } catch (Exception e) {
                PushLog.w(TAG, "Couldn't obtain value from Sprint properties. Reason: "
                        + e.getMessage());
        }
        return null;
    }

    protected abstract boolean hasAndroidPermission(final Context context);

    protected abstract String getStringValueFromAndroid(final Context context);

    protected abstract String getStringValueFromSprint(final SprintProperties sprintProperties)
            throws Exception;
}
