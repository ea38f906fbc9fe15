/*
 * Builds a view intent that opens an app's store details page through a market URI.
 */
package com.handmark.tweetcaster.utils;

import android.content.Intent;
import android.net.Uri;

public class MarketIntentHelper {
    private final static String MARKET_URI = "market://details?id=";

    public static Intent getMarketIntent(final String packageName, final String intentPackageParam) {
        // The extra parameter is appended as is, so it has to carry its own separator, such as a
        // leading '&'.
        return new Intent(Intent.ACTION_VIEW, Uri.parse(MARKET_URI + packageName + intentPackageParam));
    }

    public static Intent getMarketIntent(final String packageName) {
        return getMarketIntent(packageName, "");
    }

}
