// Stand-in for Google Play services' GooglePlayServicesNotAvailableException: thrown by the
// stand-ins because the host program (Google Play services) is absent.
package com.google.android.gms.common;

public class GooglePlayServicesNotAvailableException extends Exception {
    public final int errorCode;

    public GooglePlayServicesNotAvailableException(int errorCode) {
        this.errorCode = errorCode;
    }
}
