// Stand-in for the Cysario OMS controller, which shows the in-app messages its server sends. The
// message server is not rebuilt: the settings are taken, no message is shown and the listener is
// never called.
package com.cysario.oms;

import android.app.Activity;

public class OmsController {
    public OmsController(Activity activity) {
    }

    public void setAppName(String appName) {
    }

    public void setDistribution(String distribution) {
    }

    public void setServerEnvironment(int serverEnvironment) {
    }

    public void setPro(boolean pro) {
    }

    public void setEnableLogging(boolean enableLogging) {
    }

    public void setFlurryKey(String flurryKey) {
    }

    public void setListener(IOmsListener listener) {
    }

    public void resume() {
    }
}
