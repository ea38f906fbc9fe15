/*
 * Adapts the InMobi SDK to BaseAdProxy for either a banner or an interstitial, depending on which
 * constructor is used. The banner constructor starts the SDK, builds an InMobiBanner sized from
 * the host view or the placement type, and wraps it in the container returned by getProxiedView.
 * onPreRequest adds gender and age enhancements to the request. onRequestAd or
 * onRequestInterstitial then passes those values and the publisher targeting to the SDK's static
 * setters before loading. Load results, and for interstitials display and dismissal too, are
 * forwarded to the base class; other callbacks only log.
 */
package com.cysario.adlib;

import android.app.Activity;
import android.content.Context;
import android.location.Address;
import android.location.Location;
import android.support.v4.util.SimpleArrayMap;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiBanner;
import com.inmobi.ads.InMobiInterstitial;
import com.inmobi.sdk.InMobiSdk;
import com.milelix.enhancements.EnhancementsProvider;

import java.util.Map;

class ProxyInMobi extends BaseAdProxy implements InMobiBanner.BannerAdListener,
		InMobiInterstitial.InterstitialAdListener2 {
	/**
	 * Set only by the banner constructor; the interstitial constructor leaves it null.
	 */
	private InMobiBanner adView;
	/**
	 * Replaced on every interstitial request and reset to null after a load failure or a
	 * dismissal, so onDisplayInterstitial finds nothing to show until the next load.
	 */
	private InMobiInterstitial interstitial;

	private FrameLayout container;

	/**
	 * Returns def when in is not a valid long; Long.parseLong also throws NumberFormatException
	 * for null, so null yields def. Example: "12345" gives 12345, while "abc" gives def plus a log
	 * line.
	 */
	private long parseLong(String in, long def) {
		long value = def;
		try {
			value = Long.parseLong(in);
		} catch (NumberFormatException e) {
			AdsManager.log(TAG(), "failed parse long");
		}
		return value;
	}

	/**
	 * Same fallback rule as parseLong; callers here pass 0 as the default.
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
	 * A positive layout width wins; MATCH_PARENT and WRAP_CONTENT are negative and fall through to
	 * the type default. Example: a wrap_content view of type "banner" gets Utils.getDIP(320.0),
	 * and a type other than "banner" or "square" gets 0.
	 */
	private int determineWidth(View container, String type) {
		int width = 0;
		if (container.getLayoutParams().width > 0) {
			width = container.getLayoutParams().width;
		} else if ("banner".equals(type)) {
			width = Utils.getDIP(320.0);
		} else if ("square".equals(type)) {
			width = Utils.getDIP(300.0);
		}
		return width;
	}

	/**
	 * Mirrors determineWidth: a positive layout height, else 50 for "banner" or 250 for "square"
	 * through Utils.getDIP, else 0.
	 */
	private int determineHeight(View container, String type) {
		int height = 0;
		if (container.getLayoutParams().height > 0) {
			height = container.getLayoutParams().height;
		} else if ("banner".equals(type)) {
			height = Utils.getDIP(50.0);
		} else if ("square".equals(type)) {
			height = Utils.getDIP(250.0);
		}
		return height;
	}

	/**
	 * Every value goes through InMobiSdk's static setters, so it is set for the SDK as a whole,
	 * not for one banner or interstitial. Device location and address are set first, then
	 * enhancements, then publisher keys, so a publisher POSTAL_CODE is the last postal code
	 * passed.
	 */
	private void applyTargetParams(SimpleArrayMap<String, String> targetMap,
			SimpleArrayMap<String, EnhancementsProvider.Enhancement> enhancements) {
		final AdsManager delegate = AdsManager.from(getContext());
		// location
		final Location location = delegate.getLocation();
		if (location != null) {
			InMobiSdk.setLocation(location);
		}
		Address address = delegate.getAddress();
		if (address != null) {
			InMobiSdk.setLocationWithCityStateCountry(address.getLocality(),
					address.getAdminArea(), address.getCountryCode());
			InMobiSdk.setPostalCode(address.getPostalCode());
		}

		final String language = delegate.getDeviceLanguage();
		InMobiSdk.setLanguage(language);

		// parsed enhancements
		if (enhancements != null) {
			if (enhancements.containsKey("gender")) {
				EnhancementsProvider.Enhancement enhance = enhancements.get("gender");
				applyGenderParam(enhance.value);
			}
			if (enhancements.containsKey("age")) {
				EnhancementsProvider.Enhancement enhance = enhancements.get("age");
				InMobiSdk.setAge(parseInt(enhance.value, 0));
			}
		}

		// publisher provided keywords
		if (targetMap.containsKey("psm_user_keywords")) {
			InMobiSdk.setInterests(targetMap.get("psm_user_keywords"));
		}

		// publisher provided params
		if (targetMap.containsKey("psm_year_of_birth")) {
			InMobiSdk.setYearOfBirth(parseInt(targetMap.get("psm_year_of_birth"), 0));
		}
		if (targetMap.containsKey("GENDER")) {
			applyGenderParam(targetMap.get("GENDER"));
		}
		if (targetMap.containsKey("AGE")) {
			// A non-numeric AGE becomes 0 and falls through to BELOW_18. Example: "60" sets age 60
			// and BETWEEN_55_AND_65, and "29" sets BETWEEN_25_AND_29.
			final int age = parseInt(targetMap.get("AGE"), 0);
			InMobiSdk.setAge(age);
			if (age >= 65) {
				InMobiSdk.setAgeGroup(InMobiSdk.AgeGroup.ABOVE_65);
			} else if (age >= 55) {
				InMobiSdk.setAgeGroup(InMobiSdk.AgeGroup.BETWEEN_55_AND_65);
			} else if (age >= 45) {
				InMobiSdk.setAgeGroup(InMobiSdk.AgeGroup.BETWEEN_45_AND_54);
			} else if (age >= 35) {
				InMobiSdk.setAgeGroup(InMobiSdk.AgeGroup.BETWEEN_35_AND_44);
			} else if (age >= 30) {
				InMobiSdk.setAgeGroup(InMobiSdk.AgeGroup.BETWEEN_30_AND_34);
			} else if (age >= 25) {
				InMobiSdk.setAgeGroup(InMobiSdk.AgeGroup.BETWEEN_25_AND_29);
			} else if (age >= 18) {
				InMobiSdk.setAgeGroup(InMobiSdk.AgeGroup.BETWEEN_18_AND_24);
			} else {
				InMobiSdk.setAgeGroup(InMobiSdk.AgeGroup.BELOW_18);
			}
		}
		if (targetMap.containsKey("AREA_CODE")) {
			InMobiSdk.setAreaCode(targetMap.get("AREA_CODE"));
		}
		if (targetMap.containsKey("POSTAL_CODE")) {
			InMobiSdk.setPostalCode(targetMap.get("POSTAL_CODE"));
		}
		if (targetMap.containsKey("EDUCATION")) {
			final String eduCode = targetMap.get("EDUCATION");
			// Any code other than "0", "1" or "2" leaves code at -1, so the second switch sets no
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
			}
			switch (code) {
				case 0:
					InMobiSdk.setEducation(InMobiSdk.Education.HIGH_SCHOOL_OR_LESS);
					break;
				case 1:
					InMobiSdk.setEducation(InMobiSdk.Education.COLLEGE_OR_GRADUATE);
					break;
				case 2:
					InMobiSdk.setEducation(InMobiSdk.Education.POST_GRADUATE_OR_ABOVE);
					break;
			}
		}
	}

	/**
	 * Only the first character counts, ignoring case: "Male" or "m" gives MALE and "F" gives
	 * FEMALE; empty, null or any other initial leaves gender unset.
	 */
	private void applyGenderParam(String gender) {
		if (!TextUtils.isEmpty(gender)) {
			char genderInitial = Character.toLowerCase(gender.charAt(0));
			if(genderInitial == 'm') {
				InMobiSdk.setGender(InMobiSdk.Gender.MALE);
			} else if(genderInitial == 'f') {
				InMobiSdk.setGender(InMobiSdk.Gender.FEMALE);
			}
		}
	}

	/**
	 * Copies "gender" and "age" only when targetParams lacks GENDER or AGE, so the same trait is
	 * never sent from both sources. When the fetch returns null, request.enhancements keeps
	 * whatever it held.
	 */
	@Override
	void onPreRequest(RequestData request) {
		SimpleArrayMap<String, EnhancementsProvider.Enhancement> enhancements =
				AdsManager.from(getContext()).fetchEnhancements("inmobi");
		if(enhancements != null) {
			request.enhancements = new SimpleArrayMap<>();
			if(enhancements.containsKey("gender") && !request.targetParams.containsKey("GENDER")) {
				request.enhancements.put("gender", enhancements.get("gender"));
			}
			if(enhancements.containsKey("age") && !request.targetParams.containsKey("AGE")) {
				request.enhancements.put("age", enhancements.get("age"));
			}
		}
	}

	/**
	 * Targeting is applied before load() so that this load is made with it; adView exists only on
	 * banner instances.
	 */
	@Override
	void onRequestAd(RequestData request) {
		applyTargetParams(request.targetParams, request.enhancements);
		adView.load();
	}

	/**
	 * A siteid that does not parse becomes placement 0; the pubid is the SDK account id.
	 */
	ProxyInMobi(Context context, AdPlacement adPlacement, AdView adView) {
		super(context, adPlacement, adView);
		int adWidth = determineWidth(adView, adPlacement.getType());
		int adHeight = determineHeight(adView, adPlacement.getType());
		String accountId = adPlacement.getPubid();
		long placementId = parseLong(adPlacement.getSiteid(), 0L);

		// init
		InMobiSdk.init(context, accountId);

		// create adView
		this.adView = new InMobiBanner(context, placementId );
		// With auto refresh off, a new banner loads only when onRequestAd calls load().
		this.adView.setEnableAutoRefresh(false);
		this.adView.setListener(this);

		// add container
		container = new FrameLayout(context);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(adWidth, adHeight);
		container.addView(this.adView, layoutParams);

		AdsManager.log(TAG(), "created " + accountId + " " + placementId + " " + adWidth + "x" + adHeight
				+ "px");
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
	public void onAdLoadSucceeded(InMobiBanner ad){
		// A successful banner load reaches the base class as onAdReceived.
		AdsManager.log(TAG(), "BannerAdListener.onAdLoaded()");
		onAdReceived();
	}

	/**
	 * The ordinal of the status code enum is sent as the numeric error code; a null status reports
	 * -1 with no message.
	 */
	@Override
	public void onAdLoadFailed(InMobiBanner ad, InMobiAdRequestStatus status){
		AdsManager.log(TAG(), "BannerAdListener.onAdLoadFailed()");
		if (status != null) {
			onAdRequestFailed(status.getStatusCode().ordinal(), status.getMessage());
		} else {
			onAdRequestFailed(-1, null);
		}
	}

	/**
	 * This callback and the remaining banner callbacks only log and change no proxy state.
	 */
	@Override
	public void onAdDisplayed(InMobiBanner banner){
		AdsManager.log(TAG(), "BannerAdListener.onAdDisplayed()");
	}

	@Override
	public void onAdDismissed(InMobiBanner banner){
		AdsManager.log(TAG(), "BannerAdListener.onAdDismissed()");
	}

	@Override
	public void onAdInteraction(InMobiBanner banner, Map<Object, Object> params){
		AdsManager.log(TAG(), "BannerAdListener.onAdInteraction()");
	}

	@Override
	public void onUserLeftApplication(InMobiBanner banner){
		AdsManager.log(TAG(), "BannerAdListener.onUserLeftApplication()");
	}

	@Override
	public void onAdRewardActionCompleted(InMobiBanner banner, Map<Object, Object> rewards){
		AdsManager.log(TAG(), "BannerAdListener.onAdRewardActionCompleted()");
	}

	// --- interstitial ---

	ProxyInMobi(Activity activity, AdPlacement adPlacement) {
		// Only starts the SDK; the InMobiInterstitial is built per request in
		// onRequestInterstitial.
		super(activity, adPlacement);
		String accountId = adPlacement.getPubid();
		long placementId = parseLong(adPlacement.getSiteid(), 0L);

		// init
		InMobiSdk.init(activity, accountId);
		AdsManager.log(TAG(), "interstitial created " + accountId + " " + placementId);
	}

    /**
     * Each request builds a new InMobiInterstitial from request.siteId, with this proxy as
     * listener, and drops the reference to the previous one.
     */
    @Override
	void onRequestInterstitial(Activity activity, RequestData request) {
		applyTargetParams(request.targetParams, request.enhancements);
		long placementId = parseLong(request.siteId, 0L);
		interstitial = new InMobiInterstitial(activity, placementId, this);
		interstitial.load();
	}

    /**
     * Calls show() only when an interstitial exists and reports ready; the result tells the caller
     * whether show() was called.
     */
    @Override
	boolean onDisplayInterstitial(Activity activity) {
		boolean onDisplayInterstitial = (interstitial != null && interstitial.isReady());
		if (onDisplayInterstitial) {
			interstitial.show();
		}
		return onDisplayInterstitial;
	}

	/**
	 * The reference is cleared after reporting, so a later display attempt returns false.
	 */
	@Override
	public void onAdLoadFailed(InMobiInterstitial ad, InMobiAdRequestStatus status) {
		AdsManager.log(TAG(), "InterstitialAdListener.onAdLoadFailed");
		onInterstitialLoadFailed(status.getStatusCode().ordinal(), status.getMessage());
		interstitial = null;
	}

	@Override
	public void onAdReceived(InMobiInterstitial ad) {
		AdsManager.log(TAG(), "InterstitialAdListener.onAdReceived");
	}

	@Override
	public void onAdLoadSucceeded(InMobiInterstitial ad) {
		AdsManager.log(TAG(), "InterstitialAdListener.onAdLoadSucceeded");
		onInterstitialLoaded();
	}

	@Override
	public void onAdRewardActionCompleted(InMobiInterstitial ad, Map<Object, Object> rewards) {
		AdsManager.log(TAG(), "InterstitialAdListener.onAdRewardActionCompleted");
	}

	@Override
	public void onAdDisplayFailed(InMobiInterstitial ad) {
		AdsManager.log(TAG(), "InterstitialAdListener.onAdDisplayFailed");
	}

	@Override
	public void onAdWillDisplay(InMobiInterstitial ad) {
		AdsManager.log(TAG(), "InterstitialAdListener.onAdWillDisplay");
	}

	@Override
	public void onAdDisplayed(InMobiInterstitial ad) {
		AdsManager.log(TAG(), "InterstitialAdListener.onAdDisplayed");
		onInterstitialDisplayed();
	}

	@Override
	public void onAdInteraction(InMobiInterstitial ad, Map<Object, Object> params) {
		AdsManager.log(TAG(), "InterstitialAdListener.onAdInteraction");
	}

	/**
	 * Dismissal reports the close, then drops the shown ad so it cannot be shown twice.
	 */
	@Override
	public void onAdDismissed(InMobiInterstitial ad) {
		AdsManager.log(TAG(), "InterstitialAdListener.onAdDismissed");
		onInterstitialClosed();
		interstitial = null;
	}

	@Override
	public void onUserLeftApplication(InMobiInterstitial ad) {
		AdsManager.log(TAG(), "InterstitialAdListener.onUserLeftApplication");
	}

	@Override
	protected String TAG() {
		return "ProxyInMobi";
	}
}
