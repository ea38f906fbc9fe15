package psm.advertising.androidsdk;

import java.util.Locale;

/**
 * The ad format used to fetch the ad.
 */
public enum AdFormat {
    XHTML,
    WML,
    UNDEFINED,
    XML;

    /**
     * Lower-case name in the US locale, e.g. XHTML gives "xhtml" whatever the device locale.
     */
    String convertToString(){
        return this.toString().toLowerCase(Locale.US);
    }
}
