package psm.advertising.androidsdk;

/**
 * Specifies where in the application an ad is placed.
 */
public enum PlacementType {
    /**
     * Used for inline banner ads
     */
    INLINE_BANNER,
    /**
     * Used for inline MREC ads
     */
    INLINE_MREC,
    /**
     * Used for Full Screen interstitial ads
     */
    INTERSTITIAL;
}
