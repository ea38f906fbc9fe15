// Stand-in for the Cysario ad library's interstitials, kept per placement name. Ads are not
// rebuilt: a request is answered at once with a placeholder, which is shown as a full-screen
// "Ad" dialog that a tap closes.
package com.cysario.adlib;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

public class AdInterstitial {
    public interface AdInterstitialListener {
        void onInterstitialReceived();

        void onInterstitialDisplayed();

        void onInterstitialClosed(HashMap<String, Object> data);

        void onInterstitialRequestFailed(int errorCode, String errorMessage);

        void onSetTargetParams(Map<String, String> params);
    }

    private static final Map<String, AdInterstitialListener> requested = new HashMap<>();
    private static final Map<String, AdInterstitialListener> ready = new HashMap<>();

    public static boolean isInterstitialReady(Activity activity, String placement) {
        return ready.containsKey(placement);
    }

    public static boolean isInterstitialRequested(Activity activity, String placement) {
        return requested.containsKey(placement);
    }

    public static void requestInterstitial(Activity activity, final String placement, final AdInterstitialListener listener) {
        requested.put(placement, listener);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ready.put(placement, requested.remove(placement));
                listener.onInterstitialReceived();
            }
        });
    }

    public static void displayInterstitial(Activity activity, String placement) {
        final AdInterstitialListener listener = ready.remove(placement);
        if (listener == null || activity.isFinishing()) {
            return;
        }
        final Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        TextView placeholder = new TextView(activity);
        placeholder.setText("Ad");
        placeholder.setGravity(Gravity.CENTER);
        placeholder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(placeholder);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                listener.onInterstitialClosed(new HashMap<String, Object>());
            }
        });
        dialog.show();
        listener.onInterstitialDisplayed();
    }
}
