// Stand-in for the AdMarvel SDK's ad description: the ad's XHTML, its close function and its
// full-screen height. Ads are not rebuilt, so no ad carries any of them.
package com.admarvel.android.ads;

public class AdMarvelAd {
    public String getXHTML() {
        return null;
    }

    public String getCloseFunction() {
        return null;
    }

    public int getFullScreenHeight() {
        return 0;
    }
}
