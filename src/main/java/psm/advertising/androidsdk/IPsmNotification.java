package psm.advertising.androidsdk;

/**
 * Callbacks to the host app for ad lifecycle events; every method receives the ad the event
 * concerns.
 */
public interface IPsmNotification {
    /**
     * Called when the ad is clicked.
     *
     * @param psmAd The ad view
     * @param url The clicked url
     * @return true or false
     */
    boolean onClick(final IPsmAd psmAd, final String url);

    /**
     * Called when the ad view is closed.
     *
     * @param psmAd The ad view
     */
    void onClose(final IPsmAd psmAd, final String placementType);

    /**
     * Called when the ad view is expanded.
     *
     * @param psmAd The ad view
     */
    void onExpand(final IPsmAd psmAd);

    /**
     * Called when there is an ad load error.
     *
     * @param psmAd The ad view
     * @param error The error string
     */
    void onError(final IPsmAd psmAd, final String error);

    /**
     * Called when a url is to be opened.
     *
     * @param psmAd The ad view
     */
    void onOpenUrl(final IPsmAd psmAd);

    void onDialNumber(final IPsmAd psmAd);

    void onSendSms(final IPsmAd psmAd);

    void onCalendarEvent(final IPsmAd psmAd);

    void onStorePicture(final IPsmAd psmAd);

    void onPlayVideo(final IPsmAd psmAd);

    void onResize(final IPsmAd psmAd);

    void onResponse(final IPsmAd psmAd, final boolean success);

    void onImpression(final IPsmAd psmAd);

    /**
     * Width and height come first, then left and top; implementations must keep this parameter
     * order.
     */
    void onChangeSize(final IPsmAd psmAd, final int width, final int height, final int left, final int top, final String clickUrl);
}
