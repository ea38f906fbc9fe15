/*
 * Builds a map of ad-targeting key/value pairs from device, screen, network, advertising-ID and
 * location data, and turns such a map into a PsmAdParameters object. addTargetParams fills a
 * caller's SimpleArrayMap. It first calls updateCachedValuesIfNeeded so the static screen fields
 * are set, then reads the remaining values through AdsManager. convertToPsmAdParameters walks that
 * map, copying known keys into typed fields (numbers parsed by the tryParse helpers) and putting
 * all other keys into otherParams, skipping empty values. The gender helpers translate between
 * lowercase words or letters and single uppercase letters.
 */
package com.cysario.adlib;

import android.content.Context;
import android.content.res.Configuration;
import android.location.Address;
import android.location.Location;
import android.os.Build;
import android.support.v4.util.SimpleArrayMap;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.util.Arrays;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.UUID;

import psm.advertising.androidsdk.PsmAdParameters;

public class PsmAdParametersHelper {
    /**
     * Static cache shared by every call in the process, filled by updateCachedValuesIfNeeded on
     * first use and then reused instead of being read again from the display.
     */
    private static String deviceType;
    private static String height;
    private static String width;
    private static String ppi;
    private static String pxRatio;

    /**
     * Fills the cache from the given context, touching only fields that are still null. Later
     * contexts never change values already set.
     */
    @SuppressWarnings("deprecation")
    private static void updateCachedValuesIfNeeded(Context context) {
        if (deviceType == null) {
            deviceType = "4"; // default to a phone
            // The size bits of screenLayout are masked out; only LARGE and XLARGE switch the
            // default to "5", so SMALL, NORMAL and UNDEFINED keep "4".
            switch (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) {
                case Configuration.SCREENLAYOUT_SIZE_LARGE:
                case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                    deviceType = "5";
                    break;
            }
        }

        // The four screen fields are always assigned together, so any one being null means all
        // four are still unset.
        if (height == null || width == null || ppi == null || pxRatio == null) {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            DisplayMetrics metrics = new DisplayMetrics();
            display.getMetrics(metrics);
            height = String.valueOf(metrics.heightPixels);
            width = String.valueOf(metrics.widthPixels);
            // The smaller of the horizontal and vertical densities is truncated to a whole number,
            // e.g. xdpi 403.4 and ydpi 401.8 give "401".
            ppi = String.valueOf((int) Math.min(metrics.xdpi, metrics.ydpi));
            // density is the scale factor as a float, so a typical value is "2.0" or "2.625",
            // later parsed back with tryParseFloat.
            pxRatio = String.valueOf(metrics.density);
        }
    }

    /**
     * Returns null instead of throwing for text that is not a whole number, e.g. "2.0" or "abc",
     * so one bad value leaves only its own field null in convertToPsmAdParameters.
     */
    private static Integer tryParseInt(String value) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * Same null-on-failure rule as tryParseInt, for decimal values such as the pixel ratio.
     */
    private static Float tryParseFloat(String value) {
        try {
            return Float.parseFloat(value);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * Same null-on-failure rule, used for latitude and longitude so their full double precision is
     * kept.
     */
    private static Double tryParseDouble(String value) {
        try {
            return Double.parseDouble(value);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    @SuppressWarnings("SameParameterValue")
    private static String getISO3Country(String country) {
        // Maps a two-letter code to three letters, e.g. "US" gives "USA". An empty code gives an
        // empty result, and convertToPsmAdParameters then drops it. A code with no three-letter
        // form also gives an empty result.
        try {
            return new Locale("", country).getISO3Country();
        } catch (MissingResourceException e) {
            return "";
        }
    }

    @SuppressWarnings("SpellCheckingInspection")
    static void addTargetParams(Context context, SimpleArrayMap<String, String> targetParams) {
        updateCachedValuesIfNeeded(context);
        AdsManager adsManager = AdsManager.from(context);

        // A new UUID is drawn on every call and stored under two keys, so both keys always carry
        // the same ID for one request.
        String requestId = UUID.randomUUID().toString();
        targetParams.put("psm_request_id", requestId);
        targetParams.put("requestID", requestId);

        // SDK mappings
        targetParams.put("sdk_platform", "AndroidPSMSDK");
        targetParams.put("psm_display_manager", "AndroidPSMSDK");
        targetParams.put("sdk_version", "6.1.1");
        targetParams.put("psm_display_manager_version", "6.1.1");

        targetParams.put("psm_app_version", adsManager.getAppVersion());

        String userAgent = adsManager.getUserAgent();
        targetParams.put("psm_device_user_agent", userAgent);
        targetParams.put("ua", userAgent);

        // deviceType is never null here because updateCachedValuesIfNeeded ran on the first line
        // of this method.
        targetParams.put("psm_device_type", String.valueOf(deviceType));
        targetParams.put("psm_device_make", Build.MANUFACTURER);
        targetParams.put("psm_device_model", Build.MODEL);
        targetParams.put("psm_device_os", "Android");
        targetParams.put("psm_device_os_version", Build.VERSION.RELEASE);
        targetParams.put("psm_device_hardware_version", Build.HARDWARE);
        targetParams.put("psm_device_height", height);
        targetParams.put("psm_device_width", width);
        targetParams.put("psm_device_ppi", ppi);
        targetParams.put("psm_device_px_ratio", pxRatio);
        targetParams.put("psm_device_language", adsManager.getDeviceLanguage());

        // apply connection type to targetParams
        int connectionType = adsManager.getConnectionType();
        // An input of 1 becomes "2", inputs 3 to 6 keep their own number, and anything else,
        // including 2, becomes "0".
        switch (connectionType) {
            case 1:
                targetParams.put("psm_device_connection_type", "2");
                break;
            case 3:
                targetParams.put("psm_device_connection_type", "3");
                break;
            case 4:
                targetParams.put("psm_device_connection_type", "4");
                break;
            case 5:
                targetParams.put("psm_device_connection_type", "5");
                break;
            case 6:
                targetParams.put("psm_device_connection_type", "6");
                break;
            default:
                targetParams.put("psm_device_connection_type", "0");
                break;
        }

        // apply carrier to targetParams
        switch (targetParams.get("psm_device_connection_type")) {
            case "2": // Wifi
                targetParams.put("psm_device_carrier", "WIFI");
                break;
            case "3":
            case "4":
            case "5":
            case "6":
                targetParams.put("psm_device_carrier", adsManager.getCarrier());
                break;
        }

        // When no advertising info is available, none of the five ID and tracking keys are added.
        AdvertisingIdClient.Info idInfo = adsManager.getAdvertisingInfo();
        if (idInfo != null) {
            targetParams.put("gpid", idInfo.getId());
            // "ate" is the inverse of psm_device_limit_ad_tracking: with limit tracking on, "ate"
            // is "0" and psm_device_limit_ad_tracking is "1".
            targetParams.put("ate", idInfo.isLimitAdTrackingEnabled() ? "0" : "1");

            targetParams.put("psm_device_ifa", idInfo.getId());
            targetParams.put("psm_user_id", idInfo.getId());
            targetParams.put("psm_device_limit_ad_tracking", idInfo.isLimitAdTrackingEnabled() ? "1" : "0");
        }

        // Always "1", added whatever the other inputs are.
        targetParams.put("psm_device_js", "1");

        // A known location always sets geo type "1", which the fallback further down then leaves
        // in place.
        Location location = adsManager.getLocation();
        if (location != null) {
            targetParams.put("psm_geo_type", "1");

            // String.valueOf on the double keeps its full printed form, e.g. "52.52"; the same
            // text goes to the short key and the psm_ key.
            String latitude = String.valueOf(location.getLatitude());
            targetParams.put("lat", latitude);
            targetParams.put("psm_geo_latitude", latitude);

            String longitude = String.valueOf(location.getLongitude());
            targetParams.put("long", longitude);
            targetParams.put("psm_geo_longitude", longitude);

            // add country, region, city and zip if available
            Address address = adsManager.getAddress();
            // Country is only set when the address has a country code. Otherwise the fallback
            // below still runs even though a location was found.
            if (address != null) {
                if (address.getCountryCode() != null) {
                    targetParams.put("psm_geo_country", getISO3Country(address.getCountryCode()));
                }
                // Region, city and zip are stored even when null; the null entries are later
                // skipped by convertToPsmAdParameters.
                targetParams.put("psm_geo_region", address.getAdminArea());
                targetParams.put("psm_geo_city", address.getLocality());
                targetParams.put("psm_geo_zip", address.getPostalCode());
            }
        }

        // If not set by location, add psm_geo_country and psm_geo_type if available
        if (!targetParams.containsKey("psm_geo_country")) {
            String countryLookup = adsManager.getCountryFromTelephonyService();
            // An empty telephony country counts as missing, so the device locale is tried next.
            boolean fromTelephony = countryLookup != null && !countryLookup.isEmpty();
            if (!fromTelephony) {
                countryLookup = adsManager.getCountryFromDeviceLocale();
            }
            targetParams.put("psm_geo_country", getISO3Country(countryLookup));

            // Geo type is only written here when no location was found: "2" when telephony gave
            // the country, "3" when the locale did.
            if (!targetParams.containsKey("psm_geo_type")) {
                targetParams.put("psm_geo_type", fromTelephony ? "2" : "3");
            }
        }
    }

    @SuppressWarnings({"ReplaceInefficientStringOperation", "SpellCheckingInspection"})
    static PsmAdParameters convertToPsmAdParameters(SimpleArrayMap<String, String> targetParams) {
        PsmAdParameters parameters = new PsmAdParameters();
        // Map keys are unique, so the index order of iteration does not affect which value lands
        // in a field.
        for (int index = 0; index < targetParams.size(); index++) {
            String value = targetParams.valueAt(index);
            // Null and empty strings are both skipped, so an empty country from getISO3Country
            // leaves geoCountry untouched.
            if (TextUtils.isEmpty(value)) {
                continue;
            }

            switch (targetParams.keyAt(index)) {
                case "as":
                    parameters.spaceId = value;
                    // also passed on as an additional parameter
                    parameters.otherParams.put(targetParams.keyAt(index), value);
                    break;
                case "olaID":
                    parameters.olaId = value;
                    break;

                case "psm_request_id":
                    parameters.requestId = value;
                    break;
                case "psm_display_manager":
                    parameters.impDisplayManager = value;
                    break;
                case "psm_display_manager_version":
                    parameters.impDisplayManagerVersion = value;
                    break;

                case "psm_regs_coppa":
                    // A value that fails to parse sets the field to null rather than skipping it,
                    // e.g. "yes" gives a null regsCoppa.
                    parameters.regsCoppa = tryParseInt(value);
                    break;
                case "psm_user_keywords":
                    parameters.userKeywords = value;
                    break;
                case "psm_user_gender":
                    parameters.userGender = value;
                    break;
                case "psm_year_of_birth":
                    parameters.userYearOfBirth = tryParseInt(value);
                    break;
                case "psm_user_id":
                    parameters.userId = value;
                    break;
                case "psm_device_ifa":
                    parameters.deviceIfa = value;
                    break;
                case "psm_device_connection_type":
                    // The map holds the text written by addTargetParams, e.g. "2" becomes 2 here.
                    parameters.deviceConnectionType = tryParseInt(value);
                    break;
                case "psm_device_carrier":
                    parameters.deviceCarrier = value;
                    break;
                case "psm_device_language":
                    parameters.deviceLanguage = value;
                    break;
                case "psm_device_px_ratio":
                    // Parsed as a float, so "2.625" keeps its fraction while width, height and ppi
                    // stay whole numbers.
                    parameters.devicePxRatio = tryParseFloat(value);
                    break;
                case "psm_device_width":
                    parameters.devicePixelsWidth = tryParseInt(value);
                    break;
                case "psm_device_height":
                    parameters.devicePixelsHeight = tryParseInt(value);
                    break;
                case "psm_device_ppi":
                    parameters.devicePpi = tryParseInt(value);
                    break;
                case "psm_device_hardware_version":
                    parameters.deviceHardwareVersion = value;
                    break;
                case "psm_device_os_version":
                    parameters.deviceOsVersion = value;
                    break;
                case "psm_device_os":
                    parameters.deviceOs = value;
                    break;
                case "psm_device_model":
                    parameters.deviceModel = value;
                    break;
                case "psm_device_make":
                    parameters.deviceMake = value;
                    break;
                case "psm_device_type":
                    parameters.deviceType = tryParseInt(value);
                    break;
                case "psm_device_limit_ad_tracking":
                    parameters.deviceLimitAdTracking = tryParseInt(value);
                    break;
                case "psm_device_user_agent":
                    parameters.deviceUserAgent = value;
                    break;
                case "psm_geo_city":
                    parameters.geoCity = value;
                    break;
                case "psm_geo_country":
                    parameters.geoCountry = value;
                    break;
                case "psm_geo_latitude":
                    // An unparseable coordinate leaves this field null while the other coordinate
                    // can still be set.
                    parameters.geoLatitude = tryParseDouble(value);
                    break;
                case "psm_geo_longitude":
                    parameters.geoLongitude = tryParseDouble(value);
                    break;
                case "psm_geo_region":
                    parameters.geoRegion = value;
                    break;
                case "psm_geo_type":
                    parameters.geoType = tryParseInt(value);
                    break;
                case "psm_geo_zip":
                    parameters.geoZip = value;
                    break;
                case "psm_content_embeddable":
                    parameters.contentEmbeddable = tryParseInt(value);
                    break;
                case "psm_content_language":
                    parameters.contentLanguage = value;
                    break;
                case "psm_content_length":
                    parameters.contentLength = tryParseInt(value);
                    break;
                case "psm_content_source_relationship":
                    parameters.contentSourceRelationship = tryParseInt(value);
                    break;
                case "psm_content_live_stream":
                    parameters.contentLiveStream = tryParseInt(value);
                    break;
                case "psm_content_keywords":
                    parameters.contentKeywords = value;
                    break;
                case "psm_content_qag_media_rating":
                    parameters.contentQagMediaRating = tryParseInt(value);
                    break;
                case "psm_content_user_rating":
                    parameters.contentUserRating = value;
                    break;
                case "psm_content_rating":
                    parameters.contentRating = value;
                    break;
                case "psm_content_context":
                    parameters.contentContext = tryParseInt(value);
                    break;
                case "psm_content_video_quality":
                    parameters.contentVideoQuality = tryParseInt(value);
                    break;
                case "psm_content_categories":
                    // Comma-separated text is split and appended to the existing list, so "a,b"
                    // adds two entries. Spaces are not trimmed.
                    parameters.contentCategories.addAll(Arrays.asList(TextUtils.split(value, ",")));
                    break;
                case "psm_content_url":
                    parameters.contentUrl = value;
                    break;
                case "psm_content_producer_domain":
                    parameters.contentProducerDomain = value;
                    break;
                case "psm_content_producer_categories":
                    // Same comma splitting and appending as content categories.
                    parameters.contentProducerCategories.addAll(Arrays.asList(TextUtils.split(value, ",")));
                    break;
                case "psm_content_producer_name":
                    parameters.contentProducerName = value;
                    break;
                case "psm_content_producer_id":
                    parameters.contentProducerId = value;
                    break;
                case "psm_content_season":
                    parameters.contentSeason = value;
                    break;
                case "psm_content_series":
                    parameters.contentSeries = value;
                    break;
                case "psm_content_title":
                    parameters.contentTitle = value;
                    break;
                case "psm_content_episode":
                    parameters.contentEpisode = tryParseInt(value);
                    break;
                case "psm_content_id":
                    parameters.contentId = value;
                    break;
                case "psm_app_keywords":
                    parameters.appKeywords = value;
                    break;
                case "psm_app_page_categories":
                    // Page and section categories are split on commas in the same way.
                    parameters.appPageCategories.addAll(Arrays.asList(TextUtils.split(value, ",")));
                    break;
                case "psm_app_section_categories":
                    parameters.appSectionCategories.addAll(Arrays.asList(TextUtils.split(value, ",")));
                    break;
                case "psm_app_version":
                    parameters.appVersion = value;
                    break;
                case "psm_test":
                    // Parsed like the other flags, so non-numeric text gives a null requestTest.
                    parameters.requestTest = tryParseInt(value);
                    break;

                default: // put any additional parameters
                    // Any key not matched above, including keys with no psm_ prefix, is passed
                    // through as a plain string.
                    parameters.otherParams.put(targetParams.keyAt(index), value);
                    break;
            }
        }
        return parameters;
    }

    // translates gender values between the two formats
    @SuppressWarnings("SpellCheckingInspection")
    static String convertGender(String userGender) {
        if ("male".equals(userGender) || "m".equals(userGender)) {
            return "M";
        }
        if ("female".equals(userGender) || "f".equals(userGender)) {
            return "F";
        }
        return null;
    }

    @SuppressWarnings("SpellCheckingInspection")
    static String convertGenderBack(String gender) {
        if ("M".equals(gender)) {
            return "m";
        }
        if ("F".equals(gender)) {
            return "f";
        }
        // Any other input, including null, gives null.
        return null;
    }
}
