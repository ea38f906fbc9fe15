/*
 * Adapts Google Mobile Ads to BaseAdProxy in two modes: a banner mode using the SDK's AdView, and
 * an interstitial mode that creates a new InterstitialAd on each request. Both modes build their
 * AdRequest through buildAdRequest, which adds the location from AdsManager and a gender read from
 * the request's target parameters. Listener callbacks turn SDK error codes into readable names
 * with makeErrorMessage and call the inherited callbacks directly. The interstitial reference is
 * cleared on load failure or close, so display succeeds only after a fresh request has loaded.
 */
package com.cysario.adlib;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.support.v4.util.SimpleArrayMap;
import android.text.TextUtils;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.InterstitialAd;

class ProxyGoogle extends BaseAdProxy {
	/**
	 * Maps the four listed AdRequest error codes to their constant names. Any other code, say 7,
	 * comes back as its decimal text "7".
	 */
	private String makeErrorMessage(int code) {
		String result;
		switch (code) {
		case AdRequest.ERROR_CODE_INTERNAL_ERROR:
			result = "ERROR_CODE_INTERNAL_ERROR";
			break;

		case AdRequest.ERROR_CODE_INVALID_REQUEST:
			result = "ERROR_CODE_INVALID_REQUEST";
			break;

		case AdRequest.ERROR_CODE_NETWORK_ERROR:
			result = "ERROR_CODE_NETWORK_ERROR";
			break;

		case AdRequest.ERROR_CODE_NO_FILL:
			result = "ERROR_CODE_NO_FILL";
			break;

		default:
			result = Integer.toString(code);
			break;
		}
		return result;
	}

	private AdListener bannerAdListener = new AdListener() {
		@Override
		public void onAdLoaded() {
			AdsManager.log(TAG(), "BannerAdListener.onAdLoaded()");
			onAdReceived();
		}

		@Override
		public void onAdFailedToLoad(int errorCode) {
			AdsManager.log(TAG(), "BannerAdListener.onAdFailedToLoad()");
			onAdRequestFailed(errorCode, makeErrorMessage(errorCode));
		}

		@Override
		public void onAdClosed() {
			AdsManager.log(TAG(), "BannerAdListener.onAdClosed()");
		}

		@Override
		public void onAdLeftApplication() {
			AdsManager.log(TAG(), "BannerAdListener.onAdLeftApplication()");
		}

		@Override
		public void onAdOpened() {
			AdsManager.log(TAG(), "BannerAdListener.onAdOpened()");
		}
	};

	/** The ad view. */
	private com.google.android.gms.ads.AdView adView;

	private AdRequest buildAdRequest(SimpleArrayMap<String, String> targetParams) {
		com.google.android.gms.ads.AdRequest.Builder builder = new AdRequest.Builder();

		Location location = AdsManager.from(getContext()).getLocation();
		if (location != null) {
			builder = builder.setLocation(location);
		}

		// Add user data if any.
		if (targetParams != null) {
			// The target map is changed in place: GEOLOCATION is dropped, and GENDER is removed
			// and read. After this call the caller's map holds neither key.
			targetParams.remove("GEOLOCATION");
			String gender = targetParams.remove("GENDER");
			if (!TextUtils.isEmpty(gender)) {
				// Only the first character is tested, and the test is case-sensitive. "male" or
				// "m" gives GENDER_MALE and "female" gives GENDER_FEMALE, while "Male" or "other"
				// sets no gender.
				if (gender.startsWith("m")) {
					builder.setGender(AdRequest.GENDER_MALE);
				} else if (gender.startsWith("f")) {
					builder.setGender(AdRequest.GENDER_FEMALE);
				}
			}
		}
		return builder.build();
	}

	ProxyGoogle(Context context, AdPlacement adPlacement, AdView adView) {
		super(context, adPlacement, adView);

		// The SDK's FULL_WIDTH and AUTO_HEIGHT constants are handed to AdSizeDeterminer, and the
		// pair it returns becomes the banner's AdSize.
		int finalWidth = AdSizeDeterminer.determineWidth(adView, adPlacement.getType(), AdSize.FULL_WIDTH);
		int finalHeight = AdSizeDeterminer.determineHeight(adView, adPlacement.getType(), AdSize.AUTO_HEIGHT);

		// Create an ad
		this.adView = new com.google.android.gms.ads.AdView(getContext());
		// The banner's ad unit is fixed at construction from the placement's siteid. Interstitials
		// instead take theirs from RequestData.siteId on each request.
		this.adView.setAdUnitId(adPlacement.getSiteid());
		this.adView.setAdListener(bannerAdListener);
		this.adView.setAdSize(new AdSize(finalWidth, finalHeight));
		AdsManager.log(TAG(), "created " + adPlacement.getSiteid() + " | " + finalWidth + "x" + finalHeight + "dp");
	}

	@Override
	public View getProxiedView() {
		return this.adView;
	}

	@Override
	public void invalidate() {
		this.adView.invalidate();
	}

	@Override
	public void resume() {
		super.resume();
		this.adView.resume();
	}

	@Override
	public void pause() {
		super.pause();
		this.adView.pause();
	}

	@Override
	public void destroy() {
		super.destroy();
		this.adView.destroy();
	}

	@Override
	void onRequestAd(RequestData data) {
		// Create an ad request.
		AdRequest adRequest = buildAdRequest(data.targetParams);

		// Initiate a generic request to load it with an ad.
		adView.loadAd(adRequest);
	}






	// --------------------------------------------------------------------------------------------

	private InterstitialAd interstitial;

	/**
	 * For interstitials, onAdOpened (not onAdLoaded) reports the ad as displayed. Failure and
	 * close drop the reference, so onDisplayInterstitial returns false until the next request
	 * loads.
	 */
	private AdListener interstitialAdListener = new AdListener() {

		@Override
		public void onAdFailedToLoad(int errorCode) {
			AdsManager.log(TAG(), "InterstitialAdListener.onAdFailedToLoad()");
			onInterstitialLoadFailed(errorCode, makeErrorMessage(errorCode));
			interstitial = null;
		}

		@Override
		public void onAdLoaded() {
			AdsManager.log(TAG(), "InterstitialAdListener.onAdLoaded()");
			onInterstitialLoaded();
		}

		@Override
		public void onAdOpened() {
			AdsManager.log(TAG(), "InterstitialAdListener.onAdOpened()");
			onInterstitialDisplayed();
		}

		@Override
		public void onAdClosed() {
			AdsManager.log(TAG(), "InterstitialAdListener.onAdClosed()");
			onInterstitialClosed();
			interstitial = null;
		}
		
		@Override
		public void onAdLeftApplication() {
			AdsManager.log(TAG(), "InterstitialAdListener.onAdLeftApplication()");
		}
	};

	ProxyGoogle(Activity activity, AdPlacement adPlacement) {
		super(activity, adPlacement);
		AdsManager.log(TAG(), "interstitial created " + adPlacement.getSiteid());
	}

	@Override
	void onRequestInterstitial(Activity activity, RequestData data) {
		// Create the interstitial.
		interstitial = new InterstitialAd(activity);
		interstitial.setAdUnitId(data.siteId);
		interstitial.setAdListener(interstitialAdListener);

		// Load ad.
		interstitial.loadAd(buildAdRequest(data.targetParams));
	}

	@Override
	boolean onDisplayInterstitial(Activity activity) {
		if (interstitial != null) {
			if (interstitial.isLoaded()) {
				interstitial.show();
				return true;
			}
		}
		return false;
	}

	@Override
	protected String TAG() {
		return "ProxyGoogle";
	}

	@Override
	void onPreRequest(RequestData data) {
	}
}
