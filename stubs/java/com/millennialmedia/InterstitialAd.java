// Stand-in for the Millennial Media interstitial: loads succeed without network; show() shows
// nothing and reports the ad as shown and then closed.
package com.millennialmedia;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private InterstitialListener listener;
    private boolean ready;

    private InterstitialAd() {
    }

    public static InterstitialAd createInstance(String placementId) throws MMException {
        return new InterstitialAd();
    }

    public void setListener(InterstitialListener listener) {
        this.listener = listener;
    }

    public void load(Context context, InterstitialAdMetadata metadata) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                ready = true;
                if (listener != null)
                    listener.onLoaded(InterstitialAd.this);
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void show(Context context) throws MMException {
        ready = false;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onShown(InterstitialAd.this);
                    listener.onClosed(InterstitialAd.this);
                }
            }
        });
    }

    public static class InterstitialAdMetadata {
    }

    public static class InterstitialErrorStatus {
        private final int errorCode;
        private final String description;

        public InterstitialErrorStatus(int errorCode, String description) {
            this.errorCode = errorCode;
            this.description = description;
        }

        public int getErrorCode() {
            return errorCode;
        }

        public String getDescription() {
            return description;
        }
    }

    public interface InterstitialListener {
        void onLoaded(InterstitialAd interstitialAd);

        void onLoadFailed(InterstitialAd interstitialAd, InterstitialErrorStatus errorStatus);

        void onShown(InterstitialAd interstitialAd);

        void onShowFailed(InterstitialAd interstitialAd, InterstitialErrorStatus errorStatus);

        void onClicked(InterstitialAd interstitialAd);

        void onClosed(InterstitialAd interstitialAd);

        void onAdLeftApplication(InterstitialAd interstitialAd);

        void onExpired(InterstitialAd interstitialAd);
    }
}
