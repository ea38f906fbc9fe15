/*
 * Meets the BaseAdProxy contract without any SDK: banner requests report failure -1, interstitial
 * loads report failure -1, display returns false, and getProxiedView returns no view.
 */
package com.cysario.adlib;

import android.app.Activity;
import android.content.Context;
import android.view.View;

// proxy for an unknown or unsupported partner; every request fails
class ProxyUnknown extends BaseAdProxy{

	ProxyUnknown(Context context, AdPlacement adPlacement, AdView adView) {
		super(context, adPlacement, adView);
	}

	@Override
	public View getProxiedView() {
		return null;
	}

	@Override
	public void invalidate() {

	}

	@Override
	void onRequestAd(RequestData requestData) {
		// Reported inside the request call itself, with code -1 and no message.
		onAdRequestFailed(-1, null);
	}

	ProxyUnknown(Activity activity, AdPlacement adPlacement) {
		super(activity, adPlacement);
	}

	@Override
	void onRequestInterstitial(Activity activity, RequestData requestData) {
		onInterstitialLoadFailed(-1, null);
	}

	@Override
	boolean onDisplayInterstitial(Activity activity) {
		return false;
	}

	@Override
	void onPreRequest(RequestData requestData) {
		// do nothing
	}

	@Override
	protected String TAG() {
		return "ProxyUnknown";
	}
}
