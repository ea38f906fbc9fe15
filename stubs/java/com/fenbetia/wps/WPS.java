// Stand-in for the Fenbetia WPS location SDK (a network location service). The service is not
// rebuilt: registration and lookups end at once with an error, and no location is produced.
package com.fenbetia.wps;

import android.content.Context;

public class WPS {
    public WPS(Context context) {
    }

    public void registerUser(WPSAuthentication authentication, WPSAuthentication newUser, RegistrationCallback callback) {
        callback.handleError(WPSReturnCode.WPS_ERROR);
        callback.done();
    }

    public void getLocation(WPSAuthentication authentication, WPSStreetAddressLookup streetAddressLookup, WPSLocationCallback callback) {
        callback.handleError(WPSReturnCode.WPS_ERROR);
        callback.done();
    }
}
