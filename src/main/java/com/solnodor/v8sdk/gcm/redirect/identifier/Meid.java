/*
 * Supplies the device id as an Identifier tagged MEID. TelephonyIdentifier reads it from
 * getDeviceId when READ_PHONE_STATE is granted, otherwise from SprintProperties.getMeid, and
 * returns an empty string if both fail.
 */
package com.solnodor.v8sdk.gcm.redirect.identifier;

import android.Manifest;
import android.content.Context;
import android.support.annotation.NonNull;
import android.telephony.TelephonyManager;

public final class Meid extends TelephonyIdentifier {

    /**
     * Builds a short-lived instance on each call for a one-off read.
     */
    public static String getValue(final Context context) {
        return new Meid(context).getStringValue();
    }

    public Meid(Context context) {
        super(context);
    }

    @Override
    protected boolean hasAndroidPermission(final Context context) {
        return PermissionChecker.hasPermission(context, Manifest.permission.READ_PHONE_STATE);
    }

    @Override
    protected String getStringValueFromAndroid(final Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        // A null or empty result makes TelephonyIdentifier try SprintProperties.
        return telephonyManager.getDeviceId();
    }

    @Override
    protected String getStringValueFromSprint(final SprintProperties sprintProperties)
            throws Exception {
        return sprintProperties.getMeid();
    }

    @Override
    @NonNull
    public String getTag() {
        return "MEID";
    }
}
