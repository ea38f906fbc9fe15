/*
 * Picks the network-specific proxy from the placement's network string, with one method for banner
 * views and one for interstitials. Both map the same seven names and fall back to ProxyUnknown for
 * any other name.
 */
package com.cysario.adlib;

import android.app.Activity;

final class ProxyFactory {
	/**
	 * Banner proxies take their context from the host AdView. Because the switch is on a String,
	 * network must not be null. Matching is exact and case-sensitive, so "Google" would produce a
	 * ProxyUnknown.
	 */
	static BaseAdProxy createViewProxy(AdView adView, AdPlacement adPlacement) {
		String network = adPlacement.getNetwork();
		switch (network) {
		case "admarvel":
			return new ProxyAdMarvelView(adView.getContext(), adPlacement, adView);
			
		case "psm":
			return new ProxyPsmAdView(adView.getContext(), adPlacement, adView);
			
		case "inmobi":
			return new ProxyInMobi(adView.getContext(), adPlacement, adView);

		case "google":
			return new ProxyGoogle(adView.getContext(), adPlacement, adView);
			
		case "mmoath":
			return new ProxyMillennial(adView.getContext(), adPlacement, adView);
			
		case "amazon":
			return new ProxyAmazon(adView.getContext(), adPlacement, adView);

		case "aerserv":
			return new ProxyAerServ(adView.getContext(), adPlacement, adView);

		default:
			break;
		}
		return new ProxyUnknown(adView.getContext(), adPlacement, adView);
	}
	
	/**
	 * Uses the same name mapping as createViewProxy, but calls each proxy's Activity constructor
	 * instead of its view constructor.
	 */
	static BaseAdProxy createInterstitialProxy(Activity activity, AdPlacement adPlacement) {
		String network = adPlacement.getNetwork();
		switch (network) {
		case "admarvel":
			return new ProxyAdMarvelView(activity, adPlacement);
			
		case "psm":
			return new ProxyPsmAdView(activity, adPlacement);
			
		case "inmobi":
			return new ProxyInMobi(activity, adPlacement);

		case "google":
			return new ProxyGoogle(activity, adPlacement);
			
		case "mmoath":
			return new ProxyMillennial(activity, adPlacement);
			
		case "amazon":
			return new ProxyAmazon(activity, adPlacement);

		case "aerserv":
			return new ProxyAerServ(activity, adPlacement);

		default:
			break;
		}
		return new ProxyUnknown(activity, adPlacement);
	}
}
