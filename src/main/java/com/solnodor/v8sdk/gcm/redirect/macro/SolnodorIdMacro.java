/*
 * Supplies SolnodorId.getValue(context) as the value and queries it again on each call.
 * BaseUriMacro treats a null result the same as an empty one.
 */
package com.solnodor.v8sdk.gcm.redirect.macro;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.solnodor.v8sdk.gcm.redirect.identifier.SolnodorId;

/**
 * Fills {SOLNODOR_ID}; an empty ID leaves the placeholder in place.
 */
public class SolnodorIdMacro extends BaseUriMacro {
    @Override
    @NonNull
    public String getMacro() {
        return "{SOLNODOR_ID}";
    }

    @Nullable
    @Override
    public String getMacroValueNullable(Context context) {
        return SolnodorId.getValue(context);
    }
}
