// Stand-in for Google Play services' GoogleApiAvailabilityLight: only the client version number
// the code logs.
package com.google.android.gms.common;

public class GoogleApiAvailabilityLight {
    public static final int GOOGLE_PLAY_SERVICES_VERSION_CODE = 0;
}
