// Stand-in for the Obderen SDK's install-tracking client. Install tracking is not rebuilt:
// nothing is sent.
package com.obderen.clientapi;

public class InstallAdProviderImpl implements InstallAdProvider {
    @Override
    public void sendObderenInstall(String installTrackingUrl, ObderenHttpApiParameters params) {
    }
}
