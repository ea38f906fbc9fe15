// Stand-in for the InMobi banner view: a plain placeholder saying "Ad"; every load succeeds
// without network.
package com.inmobi.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

import java.util.Map;

public class InMobiBanner extends TextView {
    private BannerAdListener listener;

    public InMobiBanner(Context context, long placementId) {
        super(context);
        setText("Ad");
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.LTGRAY);
    }

    public void setEnableAutoRefresh(boolean enable) {
    }

    public void setListener(BannerAdListener listener) {
        this.listener = listener;
    }

    public void load() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null)
                    listener.onAdLoadSucceeded(InMobiBanner.this);
            }
        });
    }

    public interface BannerAdListener {
        void onAdLoadSucceeded(InMobiBanner ad);

        void onAdLoadFailed(InMobiBanner ad, InMobiAdRequestStatus status);

        void onAdDisplayed(InMobiBanner ad);

        void onAdDismissed(InMobiBanner ad);

        void onAdInteraction(InMobiBanner ad, Map<Object, Object> params);

        void onUserLeftApplication(InMobiBanner ad);

        void onAdRewardActionCompleted(InMobiBanner ad, Map<Object, Object> rewards);
    }
}
