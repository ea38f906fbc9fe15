// Stand-in for the Blend ads SDK's list item that wraps an ad view; subclasses tell the list
// adapter their row type.
package com.inmobi.blend.ads.model;

public abstract class AdItem<T> {
    private final T adView;

    public AdItem(T adView) {
        this.adView = adView;
    }

    public T getAdView() {
        return adView;
    }

    public abstract int getType();
}
