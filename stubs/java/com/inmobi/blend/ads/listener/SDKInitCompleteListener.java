// Stand-in for the Blend ads SDK's init callback: told when the Google ads SDK has initialised.
package com.inmobi.blend.ads.listener;

import com.google.android.gms.ads.initialization.InitializationStatus;

public interface SDKInitCompleteListener {
    void onInitializationComplete(InitializationStatus initializationStatus);
}
