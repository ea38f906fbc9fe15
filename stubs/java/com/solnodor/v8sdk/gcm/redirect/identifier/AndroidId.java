// Stand-in for the Solnodor push SDK's Android ID reader: the device's Settings.Secure.ANDROID_ID,
// or "" when there is none.
package com.solnodor.v8sdk.gcm.redirect.identifier;

import android.content.Context;
import android.provider.Settings;

public final class AndroidId {
    public static String getValue(Context context) {
        String value = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return value == null ? "" : value;
    }
}
