// Stand-in for the PSM MRAID SDK's interface of a dialog that hosts an expanded, resized or
// interstitial ad, as PsmSimpleAdView drives it.
package psm.advertising.androidsdk;

public interface IPsmInterstitialAd {
    void setResizeProperties(int offsetX, int offsetY, int width, int height, String customClosePosition);

    void setCustomClose(boolean useCustomClose);

    void setOrientationProperties(boolean allowOrientationChange, String orientation);

    void close();
}
