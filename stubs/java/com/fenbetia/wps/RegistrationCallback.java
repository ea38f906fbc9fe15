// Stand-in for the Fenbetia WPS location SDK's callback for user registration.
package com.fenbetia.wps;

public interface RegistrationCallback {
    void handleSuccess();

    WPSContinuation handleError(WPSReturnCode returnCode);

    void done();
}
