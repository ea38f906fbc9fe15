// Stand-in for the Fenbetia WPS location SDK's callback for a location lookup.
package com.fenbetia.wps;

public interface WPSLocationCallback {
    void handleWPSLocation(WPSLocation location);

    WPSContinuation handleError(WPSReturnCode returnCode);

    void done();
}
