package psm.advertising.androidsdk;

/**
 * Receives events of an ad.
 */
public interface PsmAdEventsListener {

    /**
     * Called on an event of the ad.
     *
     * @param eventType       type of the event
     * @param psmAdParameters parameters of the ad
     */
    void onPsmAdEvent(final int eventType, final PsmAdParameters psmAdParameters);

}
