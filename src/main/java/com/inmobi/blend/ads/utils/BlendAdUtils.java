/*
 * Queries the runtime state that ads depend on: ad and log switches, CCPA opt-out, app foreground
 * and screen status.
 */
package com.inmobi.blend.ads.utils;

import android.content.Context;

public interface BlendAdUtils {
    boolean isAdsEnable();
    boolean isAdsEnable(Context context);

    boolean isLogEnabled();
    boolean isCCPAFlagOPTOUT();

    boolean isAppOnForeground();

    boolean isScreenOn();
}
