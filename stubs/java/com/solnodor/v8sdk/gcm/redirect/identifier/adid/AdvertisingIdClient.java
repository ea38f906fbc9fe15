// Stand-in for the Solnodor push SDK's reader of the Google advertising ID. Google Play services
// are not here: there is no advertising ID, and the answer is null.
package com.solnodor.v8sdk.gcm.redirect.identifier.adid;

import android.content.Context;

final class AdvertisingIdClient {
    interface AdInfo {
        String getId();

        boolean isLimitAdTrackingEnabled();
    }

    static AdInfo getAdvertisingIdInfo(Context context) {
        return null;
    }
}
