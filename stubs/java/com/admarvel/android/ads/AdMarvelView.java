// Stand-in for the AdMarvel SDK's banner view, as AdMarvelJSWebView reads it. Ads are not
// rebuilt: nothing is loaded, and the background is transparent.
package com.admarvel.android.ads;

import android.graphics.Color;

public class AdMarvelView {
    public int getBackgroundColor() {
        return Color.TRANSPARENT;
    }
}
