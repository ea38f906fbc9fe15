/*
 * Fills {GOOGLE_ADID} from the cached advertising ID. Before the first background fetch finishes
 * the value is empty, so the placeholder text is returned.
 */
package com.solnodor.v8sdk.gcm.redirect.macro;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.solnodor.v8sdk.gcm.redirect.identifier.adid.GoogleAdId;

public class GoogleAdIdMacro extends BaseUriMacro {

    @Override
    @NonNull
    public String getMacro() {
        return "{GOOGLE_ADID}";
    }

    @Override
    @Nullable
    public String getMacroValueNullable(Context context) {
        return GoogleAdId.getValue(context);
    }
}
