/*
 * Builds a view intent that opens an app's page in the market.
 */
package com.handmark.utils;

import android.content.Intent;
import android.net.Uri;

public class MarketIntentHelper {

	public static Intent getMarketIntent(String packageId, String campaign) {
		// campaign is appended straight after the package id, with no separator added.
		String urlString = "market://details?id=" + packageId + campaign;
		return new Intent(Intent.ACTION_VIEW, Uri.parse(urlString));
	}

	public static Intent getMarketIntent(String packageId) {
		return getMarketIntent(packageId, "");
	}

}
