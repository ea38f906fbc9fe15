/*
 * Fills {ZONE_ID} with the zone ID fixed at construction, whatever the context. A null or empty ID
 * falls back to the placeholder text.
 */
package com.solnodor.v8sdk.gcm.redirect.macro;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public class ZoneIdMacro extends BaseUriMacro {

    private final String mZoneId;

    public ZoneIdMacro(String zoneId) {
        mZoneId = zoneId;
    }

    @Override
    @NonNull
    public String getMacro() {
        return "{ZONE_ID}";
    }

    @Override
    @Nullable
    public String getMacroValueNullable(Context context) {
        return mZoneId;
    }
}
