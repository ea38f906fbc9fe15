// Stand-in for Google Play services' ConnectionResult. The host program (Google Play services)
// is taken to be absent.
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SERVICE_MISSING = 1;

    public ConnectionResult(int errorCode) {
    }
}
