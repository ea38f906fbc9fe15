package psm.advertising.androidsdk;

import java.util.Locale;

public enum ViewState {
    /**
     * A MRAID Ad is in loading state.
     */
    LOADING,
    /**
     * A MRAID Ad is in default state.
     */
    DEFAULT,
    /**
     * A MRAID Ad is in resized state.
     */
    RESIZED,
    /**
     * A MRAID Ad is in expanded state.
     */
    EXPANDED,
    /**
     * A MRAID Ad is in hidden state.
     */
    HIDDEN;

    /**
     * Locale.US keeps the result fixed across device locales, e.g. HIDDEN becomes "hidden" even
     * where default lowercasing maps "I" differently.
     */
    String convertToString() {
        return this.toString().toLowerCase(Locale.US);
    }
}
