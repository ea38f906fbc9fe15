// Stand-in for the Obderen SDK's install-tracking client interface.
package com.obderen.clientapi;

public interface InstallAdProvider {
    void sendObderenInstall(String installTrackingUrl, ObderenHttpApiParameters params);
}
