/*
 * Fills {CARRIER_NAME} from CarrierInfo.carrierName and falls back to the placeholder text itself
 * when the name is null or empty.
 */
package com.solnodor.v8sdk.gcm.redirect.macro;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.solnodor.v8sdk.gcm.redirect.identifier.CarrierInfo;

public class CarrierNameMacro extends BaseUriMacro {

    @Override
    @NonNull
    public String getMacro() {
        return "{CARRIER_NAME}";
    }

    @Override
    @Nullable
    public String getMacroValueNullable(Context context) {
        return CarrierInfo.carrierName(context);
    }
}
