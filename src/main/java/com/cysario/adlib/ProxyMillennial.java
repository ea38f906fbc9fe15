/*
 * Adapts the Millennial SDK (MMSDK) to BaseAdProxy for inline banners and interstitials. Both
 * constructors call init, which starts MMSDK only if it reports that it is not yet started, and
 * always sets app info from the placement's pubid. The banner constructor also creates an InlineAd
 * bound to a FrameLayout container. Before each load, publisher targeting is packed into a fresh
 * UserData and passed to MMSDK. Inline load results are posted to AdView's static handler before
 * they reach the base class, while interstitial callbacks call the base class directly.
 */
package com.cysario.adlib;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.location.Address;
import android.support.v4.util.SimpleArrayMap;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import com.millennialmedia.AppInfo;
import com.millennialmedia.InlineAd;
import com.millennialmedia.InterstitialAd;
import com.millennialmedia.MMException;
import com.millennialmedia.MMSDK;
import com.millennialmedia.UserData;

class ProxyMillennial extends BaseAdProxy implements InlineAd.InlineListener, InterstitialAd.InterstitialListener {

	private InlineAd inlineAd;
	/**
	 * The size comes from AdSizeDeterminer and is sent with each inline request; the creation log
	 * labels it dp.
	 */
	private int adWidth, adHeight;
	/**
	 * Replaced on each interstitial request and cleared after a load failure or a close.
	 */
	private InterstitialAd interstitial;

	private FrameLayout container;

	/**
	 * Returns def for null or unparsable input; age and income both default to 0 here.
	 */
	private int parseInt(String in, int def) {
		int value = def;
		try {
			value = Integer.parseInt(in);
		} catch (NumberFormatException e) {
			AdsManager.log(TAG(), "failed parse int");
		}
		return value;
	}

	/**
	 * Builds a new UserData on every call, so the object passed to MMSDK holds only this request's
	 * targeting and the current address. The address country and postal code are set first, and a
	 * publisher POSTAL_CODE is set afterwards on the same object. A failure in setUserData is only
	 * printed, and the ad load still goes ahead.
	 */
	private void applyTargetParams(SimpleArrayMap<String, String> targetMap) {
		UserData userData = new UserData();
		final AdsManager delegate = AdsManager.from(getContext());
		Address address = delegate.getAddress();
		if(address != null) {
			userData.setCountry(address.getCountryCode());
			userData.setPostalCode(address.getPostalCode());
		}
		// publisher provided params
		if (targetMap.containsKey("GENDER")) {
			String gender = targetMap.get("GENDER");
			if(!TextUtils.isEmpty(gender)) {
				// The first letter decides, ignoring case: "male" gives MALE and "F" gives FEMALE;
				// any other letter sets nothing.
				char genderInitial = Character.toLowerCase(gender.charAt(0));
				if(genderInitial == 'm') {
					userData.setGender(UserData.Gender.MALE);
				} else if(genderInitial == 'f') {
					userData.setGender(UserData.Gender.FEMALE);
				}
			}
		}
		if (targetMap.containsKey("AGE")) {
			userData.setAge(parseInt(targetMap.get("AGE"), 0));
		}
		if (targetMap.containsKey("POSTAL_CODE")) {
			userData.setPostalCode(targetMap.get("POSTAL_CODE"));
		}
		if (targetMap.containsKey("ETHNICITY")) {
			final String ethncityCode = targetMap.get("ETHNICITY");
			// Codes "0" to "8" each map to one ethnicity; any other string leaves it unset.
			switch (ethncityCode) {
				case "0":
					userData.setEthnicity(UserData.Ethnicity.HISPANIC);
					break;
				case "1":
					userData.setEthnicity(UserData.Ethnicity.BLACK);
					break;
				case "2":
					userData.setEthnicity(UserData.Ethnicity.ASIAN);
					break;
				case "3":
					userData.setEthnicity(UserData.Ethnicity.INDIAN);
					break;
				case "4":
					userData.setEthnicity(UserData.Ethnicity.MIDDLE_EASTERN);
					break;
				case "5":
					userData.setEthnicity(UserData.Ethnicity.NATIVE_AMERICAN);
					break;
				case "6":
					userData.setEthnicity(UserData.Ethnicity.PACIFIC_ISLANDER);
					break;
				case "7":
					userData.setEthnicity(UserData.Ethnicity.WHITE);
					break;
				case "8":
					userData.setEthnicity(UserData.Ethnicity.OTHER);
					break;
			}
		}
		if (targetMap.containsKey("EDUCATION")) {
			final String eduCode = targetMap.get("EDUCATION");
			// Stays -1 for any code outside "0" to "6", and then the second switch sets no
			// education.
			int code = -1;
			switch (eduCode) {
				case "0":
					code = 0;
					break;
				case "1":
					code = 1;
					break;
				case "2":
					code = 2;
					break;
				case "3":
					code = 3;
					break;
				case "4":
					code = 4;
					break;
				case "5":
					code = 5;
					break;
				case "6":
					code = 6;
					break;
			}
			switch (code) {
				case 0:
					userData.setEducation(UserData.Education.HIGH_SCHOOL);
					break;
				case 1:
					userData.setEducation(UserData.Education.SOME_COLLEGE);
					break;
				case 2:
					userData.setEducation(UserData.Education.ASSOCIATE);
					break;
				case 3:
					userData.setEducation(UserData.Education.BACHELOR);
					break;
				case 4:
					userData.setEducation(UserData.Education.MASTERS);
					break;
				case 5:
					userData.setEducation(UserData.Education.PHD);
					break;
				case 6:
					userData.setEducation(UserData.Education.PROFESSIONAL);
					break;
			}
		}
		if (targetMap.containsKey("INCOME")) {
			userData.setIncome(parseInt(targetMap.get("INCOME"), 0));
		}
		try {
			MMSDK.setUserData(userData);
		} catch (MMException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Both constructors pass the placement's pubid as siteId. MMSDK.initialize takes an
	 * Application, hence the cast of the application context. Errors are printed and logged but
	 * not rethrown.
	 */
	private void init(Context context, String siteId) {
		if(!MMSDK.isInitialized()) {
			try {
				MMSDK.initialize((Application) context.getApplicationContext());
			} catch (MMException e) {
				e.printStackTrace();
				AdsManager.log(TAG(), "init", e);
			}
		}
		try {
			MMSDK.setAppInfo(new AppInfo().setSiteId(siteId));
		} catch (MMException e) {
			e.printStackTrace();
			AdsManager.log(TAG(), "setAppInfo", e);
		}
	}

	/**
	 * Empty: no enhancements are fetched for this network.
	 */
	@Override
	void onPreRequest(RequestData request) {
	}

	@Override
	void onRequestAd(RequestData request) {
		applyTargetParams(request.targetParams);
		// inlineAd is null on interstitial instances or when createInstance threw. The failure is
		// posted to the handler, so it is reported from the handler's queue and not from inside
		// onRequestAd.
		if (inlineAd == null) {
			AdView.getStaticHandler().post(new Runnable() {
				@Override
				public void run() {
					onAdRequestFailed(-1, null);
				}
			});
			return;
		}
		inlineAd.request(new InlineAd.InlineAdMetadata().setAdSize(new InlineAd.AdSize(adWidth, adHeight)));
	}

	ProxyMillennial(Context context, AdPlacement adPlacement, AdView adView) {
		super(context, adPlacement, adView);
		adWidth = AdSizeDeterminer.determineWidth(adView, adPlacement.getType());
		adHeight = AdSizeDeterminer.determineHeight(adView, adPlacement.getType());
		String accountId = adPlacement.getPubid();
		String placementId = adPlacement.getSiteid();

		// init
		init(context, accountId);

		// add container
		container = new FrameLayout(context);

		try {
			inlineAd = InlineAd.createInstance(placementId, container);
			inlineAd.setListener(this);
		} catch (MMException e) {
			e.printStackTrace();
			AdsManager.log(TAG(), "create inlineAd instance", e);
		}

		AdsManager.log(TAG(), "created " + accountId + " " + placementId + " " + adWidth + "x" + adHeight + "dp");
	}

    @Override
	public View getProxiedView() {
		return container;
	}

    @Override
	public void invalidate(){
		container.invalidate();
	}

	// --- banner ---

	@Override
	public void onRequestSucceeded(InlineAd inlineAd) {
		// Posted to AdView's static handler so that onAdReceived runs from that handler's queue,
		// not inside the SDK callback.
		AdView.getStaticHandler().post(new Runnable() {
			@Override
			public void run() {
				AdsManager.log(TAG(), "InlineListener.onAdLoaded()");
				onAdReceived();
			}
		});
	}

	@Override
	public void onRequestFailed(final InlineAd inlineAd, final InlineAd.InlineErrorStatus inlineErrorStatus) {
		// Uses the same posting as success; the SDK's error code and description pass through, and
		// a null status reports -1.
		AdView.getStaticHandler().post(new Runnable() {
			@Override
			public void run() {
				AdsManager.log(TAG(), "InlineListener.onAdLoadFailed()");
				if (inlineErrorStatus != null) {
					onAdRequestFailed(inlineErrorStatus.getErrorCode(), inlineErrorStatus.getDescription());
				} else {
					onAdRequestFailed(-1, null);
				}
			}
		});
	}

	@Override
	public void onClicked(InlineAd inlineAd) {
		// The click, resize, expand, collapse and leave-application callbacks only log.
		AdsManager.log(TAG(), "InlineListener.onClicked()");
	}

	@Override
	public void onResize(InlineAd inlineAd, int i, int i1) {
		AdsManager.log(TAG(), "InlineListener.onResize()");
	}

	@Override
	public void onResized(InlineAd inlineAd, int i, int i1, boolean b) {
		AdsManager.log(TAG(), "InlineListener.onResized()");
	}

	@Override
	public void onExpanded(InlineAd inlineAd) {
		AdsManager.log(TAG(), "InlineListener.onExpanded()");
	}

	@Override
	public void onCollapsed(InlineAd inlineAd) {
		AdsManager.log(TAG(), "InlineListener.onCollapsed()");
	}

	@Override
	public void onAdLeftApplication(InlineAd inlineAd) {
		AdsManager.log(TAG(), "InlineListener.onAdLeftApplication()");
	}

	// --- interstitial ---

	ProxyMillennial(Activity activity, AdPlacement adPlacement) {
		// Only starts the SDK; inlineAd and the container stay null, and the interstitial is built
		// per request.
		super(activity, adPlacement);
		String accountId = adPlacement.getPubid();
		String placementId = adPlacement.getSiteid();

		// init
		init(activity, accountId);
		AdsManager.log(TAG(), "interstitial created " + accountId + " " + placementId);
	}

    @Override
	void onRequestInterstitial(Activity activity, RequestData request) {
		// Creates the interstitial from request.siteId with null load metadata. If createInstance
		// throws, the field keeps its earlier value and the error is only logged.
		applyTargetParams(request.targetParams);
		try {
			interstitial = InterstitialAd.createInstance(request.siteId);
			interstitial.setListener(this);
			interstitial.load(activity, null);
		} catch (MMException e) {
			e.printStackTrace();
			AdsManager.log(TAG(), "create interstitial", e);
		}
	}

    @Override
	boolean onDisplayInterstitial(Activity activity) {
		// The result reflects the readiness check made before show(), whose exception is only
		// logged.
		boolean onDisplayInterstitial = (interstitial != null && interstitial.isReady());
		if (onDisplayInterstitial) {
			try {
				interstitial.show(activity);
			} catch (MMException e) {
				e.printStackTrace();
				AdsManager.log(TAG(), "show interstitial", e);
			}
		}
		return onDisplayInterstitial;
	}

	@Override
	public void onLoaded(InterstitialAd interstitialAd) {
		AdsManager.log(TAG(), "InterstitialListener.onAdLoadSucceeded");
		onInterstitialLoaded();
	}

	@Override
	public void onLoadFailed(InterstitialAd interstitialAd, InterstitialAd.InterstitialErrorStatus interstitialErrorStatus) {
		AdsManager.log(TAG(), "InterstitialListener.onAdLoadFailed");
		// The reference is cleared after the SDK's error code and description are forwarded.
		onInterstitialLoadFailed(interstitialErrorStatus.getErrorCode(), interstitialErrorStatus.getDescription());
		interstitial = null;
	}

	@Override
	public void onShown(InterstitialAd interstitialAd) {
		AdsManager.log(TAG(), "InterstitialListener.onAdDisplayed");
		onInterstitialDisplayed();
	}

	@Override
	public void onShowFailed(InterstitialAd interstitialAd, InterstitialAd.InterstitialErrorStatus interstitialErrorStatus) {
		AdsManager.log(TAG(), "InterstitialListener.onShowFailed");
	}

	@Override
	public void onClicked(InterstitialAd interstitialAd) {
		AdsManager.log(TAG(), "InterstitialListener.onClicked");
	}

	@Override
	public void onClosed(InterstitialAd interstitialAd) {
		// A close is reported to the base class, then the used ad is dropped.
		AdsManager.log(TAG(), "InterstitialListener.onAdDismissed");
		onInterstitialClosed();
		interstitial = null;
	}

	@Override
	public void onAdLeftApplication(InterstitialAd interstitialAd) {
		AdsManager.log(TAG(), "InterstitialListener.onAdLeftApplication");
	}

	@Override
	public void onExpired(InterstitialAd interstitialAd) {
		// Expiry only logs and keeps the reference; isReady then decides whether it can still be
		// shown.
		AdsManager.log(TAG(), "InterstitialListener.onExpired");
	}

	@Override
	protected String TAG() {
		return "ProxyMillennial";
	}
}
