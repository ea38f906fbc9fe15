/*
 * Base for placeholder macros. Subclasses supply a value that may be null, and getMacroValue falls
 * back to the placeholder itself.
 */
package com.solnodor.v8sdk.gcm.redirect.macro;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

public abstract class BaseUriMacro implements UriMacro {

    @Override
    @NonNull
    public final String getMacroValue(Context context) {
        String macroValue = getMacroValueNullable(context);
        // For example, a null or "" value for "{ZONE_ID}" returns "{ZONE_ID}", so the result is
        // never null.
        if (TextUtils.isEmpty(macroValue)) {
            macroValue = getMacro();
        }
        return macroValue;
    }

    @Nullable
    protected abstract String getMacroValueNullable(Context context);
}
