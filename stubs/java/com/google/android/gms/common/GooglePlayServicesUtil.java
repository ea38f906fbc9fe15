// Stand-in for Google Play services' GooglePlayServicesUtil: the host program (Google Play
// services) is absent, so callers take their fallback path.
package com.google.android.gms.common;

import android.content.Context;

public class GooglePlayServicesUtil {
    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SERVICE_MISSING;
    }
}
