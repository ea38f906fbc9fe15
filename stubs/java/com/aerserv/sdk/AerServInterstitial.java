// Stand-in for the AerServ interstitial: a preloading configuration loads at once without
// network; show() shows nothing and reports an impression and then the dismissal.
package com.aerserv.sdk;

import android.os.Handler;
import android.os.Looper;

public class AerServInterstitial {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final AerServConfig config;

    public AerServInterstitial(final AerServConfig config) {
        this.config = config;
        handler.post(new Runnable() {
            @Override
            public void run() {
                config.fire(config.preload ? AerServEvent.PRELOAD_READY : AerServEvent.AD_LOADED);
            }
        });
    }

    public void show() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                config.fire(AerServEvent.AD_IMPRESSION, AerServEvent.AD_DISMISSED);
            }
        });
    }
}
