/*
 * Fills {SOURCE} with the string given at construction. DefaultMacros creates it only for a
 * non-null source, and an empty string falls back to the placeholder.
 */
package com.solnodor.v8sdk.gcm.redirect.macro;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public class SourceMacro extends BaseUriMacro {

    private final String mSource;

    public SourceMacro(String source) {
        mSource = source;
    }

    @Override
    @NonNull
    public String getMacro() {
        return "{SOURCE}";
    }

    @Override
    @Nullable
    public String getMacroValueNullable(Context context) {
        return mSource;
    }
}
