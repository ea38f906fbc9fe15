/*
 * Picks the device language if it is one of the listed codes and otherwise falls back to English.
 */
package com.solnodor.v8sdk.gcm;

import java.util.Locale;

/**
 * Handles resolving locale for language selection
 *
 */
public final class LocaleUtils {
    public static final String ENGLISH = "en";
    public static final String SPANISH = "es";
    public static final String JAPANESE = "ja";

    public static final String[] SUPPORTED_LANGUAGES = {
            ENGLISH,
            SPANISH,
            JAPANESE
    };

    public static String getV8SupportedLocale() {
        String deviceLocale = Locale.getDefault().getLanguage();
        for (String supportedLang : SUPPORTED_LANGUAGES) {
            // The match ignores case but returns the device's own string, not the constant it
            // matched.
            if (supportedLang.equalsIgnoreCase(deviceLocale)) return deviceLocale;
        }
        return Locale.ENGLISH.getLanguage();
    }

}
