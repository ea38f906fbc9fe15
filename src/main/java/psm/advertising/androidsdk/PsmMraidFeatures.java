package psm.advertising.androidsdk;

import java.util.Locale;

/**
 * Stores the string value of a given feature.
 */
public enum PsmMraidFeatures {
    CALENDAR,
    INLINEVIDEO,
    STOREPICTURE,
    SMS,
    TEL;

    /**
     * Lower-case name in the US locale, e.g. STOREPICTURE gives "storepicture"; the validator
     * compares its list entries against these strings.
     */
    String convertToString() {
        return this.toString().toLowerCase(Locale.US);
    }

}
