// Stand-in for the Amazon Mobile Ads InterstitialAd: loads succeed without network; showAd()
// shows nothing and reports the ad as dismissed.
package com.amazon.device.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd implements Ad {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AdListener listener;
    private boolean ready;

    public InterstitialAd(Context context) {
    }

    public void setListener(AdListener listener) {
        this.listener = listener;
    }

    public boolean loadAd(AdTargetingOptions options) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                ready = true;
                if (listener != null)
                    listener.onAdLoaded(InterstitialAd.this, new AdProperties());
            }
        });
        return true;
    }

    public boolean isReady() {
        return ready;
    }

    public boolean showAd() {
        if (!ready)
            return false;
        ready = false;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null)
                    listener.onAdDismissed(InterstitialAd.this);
            }
        });
        return true;
    }
}
