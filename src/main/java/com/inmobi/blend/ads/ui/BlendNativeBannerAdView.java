/*
 * A layout container that shows a native banner ad view taken from an injected view cache, looked
 * up by placement name and fallback size. The constructors take those two values either from
 * arguments or from XML attributes, then inject the cache through whichever context implements
 * BlendAdsComponent. The ad view is attached lazily on the first resume(), and pause() and
 * destroy() are forwarded to it, doing nothing until that first resume.
 */
package com.inmobi.blend.ads.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.inmobi.blend.ads.R;
import com.inmobi.blend.ads.cache.BlendAdsViewCacheImpl;
import com.inmobi.blend.ads.di.BlendAdsComponent;

public class BlendNativeBannerAdView extends FrameLayout {
    private final String fallBackAdSize;

    private final String adPlacementName;
     /**
      * Filled by BlendAdsComponent.inject in the constructors; it stays null if neither the given
      * context nor the application context implements that interface.
      */
     BlendAdsViewCacheImpl adsViewCache;
    private BlendNativeBannerAdViewInternal nativeBannerAdViewInternal;

    public BlendNativeBannerAdView(Context context, String adPlacementName,
                                   String fallBackAdSize) {
        super(context);
        this.adPlacementName = adPlacementName;
        this.fallBackAdSize = fallBackAdSize;
        Context appContext = context.getApplicationContext();
        // The given context is tried before the application context, while the XML constructor
        // checks them in the opposite order.
        if (context instanceof BlendAdsComponent) {
            ((BlendAdsComponent) context).inject(this);
        } else if (appContext instanceof BlendAdsComponent) {
            ((BlendAdsComponent) appContext).inject(this);
        }
    }

    public BlendNativeBannerAdView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BlendNativeBannerAdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray a = getContext().obtainStyledAttributes(attrs,
                R.styleable.BlendNativeBannerAdView, defStyleAttr, 0);
        adPlacementName = a.getString(R.styleable.BlendNativeBannerAdView_adPlacementName);
        // Uses "small" when the attribute is absent from the XML.
        fallBackAdSize = a.getString(R.styleable.BlendNativeBannerAdView_fallbackAdSize)
                != null ? (a.getString(R.styleable.BlendNativeBannerAdView_fallbackAdSize)) : "small";

        Context appContext = context.getApplicationContext();
        if (appContext instanceof BlendAdsComponent) {
            ((BlendAdsComponent) appContext).inject(this);
        } else if (context instanceof BlendAdsComponent) {
            ((BlendAdsComponent) context).inject(this);
        }
    }

    /**
     * Loads from cache and add the child views
     */
    private void loadFromCache() {
        // This guard makes the lookup run once; later resumes reuse the same child.
        if (null != nativeBannerAdViewInternal) return;
        nativeBannerAdViewInternal = adsViewCache.getAdView(adPlacementName, fallBackAdSize);
        if (getChildCount() > 0) removeAllViews();
        // A cached view may still be attached to another container, and addView rejects a child
        // that already has a parent, so it is detached first.
        if (nativeBannerAdViewInternal.getParent() != null) {
            ((ViewGroup) nativeBannerAdViewInternal.getParent()).
                    removeView(nativeBannerAdViewInternal);
        }
        addView(nativeBannerAdViewInternal);
    }

    /**
     * To be Called when the parent components are paused
     */
    public void pause() {
        if (null != nativeBannerAdViewInternal) nativeBannerAdViewInternal.pause();
    }

    /**
     * To be called when app resumes or the parent component resumes for e.g fragment resumed
     *
     * @param refreshIntervalMillis refresh interval passed on to the internal ad view
     */
    public void resume(int refreshIntervalMillis) {
        // Attaches the cached view on the first call, so the next line has a non-null target.
        loadFromCache();
        nativeBannerAdViewInternal.resume(refreshIntervalMillis);
    }

    /**
     * To be called when this view( and it's parent component ) gets destroyed
     */
    public void destroy() {
        if (null != nativeBannerAdViewInternal) nativeBannerAdViewInternal.destroy();
    }
}
