// Stand-in for Google Mobile Ads' AdLoader: every load succeeds without network and hands the
// caller a placeholder publisher ad view.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.OnPublisherAdViewLoadedListener;
import com.google.android.gms.ads.formats.PublisherAdViewOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

public class AdLoader {
    private final Context context;
    private final OnPublisherAdViewLoadedListener publisherAdViewListener;
    private final AdSize[] adSizes;
    private final AdListener adListener;

    private AdLoader(Builder builder) {
        context = builder.context;
        publisherAdViewListener = builder.publisherAdViewListener;
        adSizes = builder.adSizes;
        adListener = builder.adListener;
    }

    public void loadAd(PublisherAdRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (publisherAdViewListener != null) {
                    PublisherAdView view = new PublisherAdView(context);
                    view.setAdSizes(adSizes);
                    publisherAdViewListener.onPublisherAdViewLoaded(view);
                }
                if (adListener != null)
                    adListener.onAdLoaded();
            }
        });
    }

    public static class Builder {
        private final Context context;
        private OnPublisherAdViewLoadedListener publisherAdViewListener;
        private AdSize[] adSizes;
        private AdListener adListener;

        public Builder(Context context, String adUnitId) {
            this.context = context;
        }

        public Builder forUnifiedNativeAd(UnifiedNativeAd.OnUnifiedNativeAdLoadedListener listener) {
            return this;
        }

        public Builder forPublisherAdView(OnPublisherAdViewLoadedListener listener, AdSize... adSizes) {
            publisherAdViewListener = listener;
            this.adSizes = adSizes;
            return this;
        }

        public Builder withNativeAdOptions(NativeAdOptions options) {
            return this;
        }

        public Builder withPublisherAdViewOptions(PublisherAdViewOptions options) {
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            adListener = listener;
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }
}
