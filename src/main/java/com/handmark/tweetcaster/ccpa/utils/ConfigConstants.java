/*
 * Time units paired with counts at call sites: 7 days between consent fetches, 1 hour before an
 * upload retry.
 */
package com.handmark.tweetcaster.ccpa.utils;

import java.util.concurrent.TimeUnit;

public class ConfigConstants {

    //CCPA configs
    public static final TimeUnit CCPA_CONSENT_FETCH_INTERVAL_UNIT = TimeUnit.DAYS;
    public static final TimeUnit CCPA_CONSENT_UPDATE_INTERVAL_UNIT = TimeUnit.HOURS;
}
