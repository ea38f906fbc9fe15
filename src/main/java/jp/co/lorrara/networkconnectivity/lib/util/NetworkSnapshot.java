package jp.co.lorrara.networkconnectivity.lib.util;

/**
 * Reads the network type and subtype once, at construction; later network changes are not
 * reflected in an instance.
 */
public final class NetworkSnapshot {
    /** the type of network. */
    private int networkType;
    /** the value derived from the network type. */
    private int networkSubtype;

    /**
     * Constructor.
     * 
     * @param resolver helper
     */
    public NetworkSnapshot(final SignalStrengthResolver resolver) {
        this.networkType = resolver.getNetworkType();
        // The subtype is derived from the type read just above, so these two lines must stay in
        // this order.
        this.networkSubtype = resolver.getActiveConnectionType(this.networkType);
    }

    /**
     * @return the networkType
     */
    public int getNetworkType() {
        return networkType;
    }

    /**
     * @return the networkSubtype
     */
    public int getNetworkSubtype() {
        return networkSubtype;
    }

}
