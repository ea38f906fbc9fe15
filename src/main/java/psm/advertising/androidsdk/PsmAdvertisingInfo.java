/*
 * Holds only an empty listener interface for advertising id callbacks.
 */
package psm.advertising.androidsdk;

public class PsmAdvertisingInfo {

    public interface AdvertisingIdListener {
    }
}
