/*
 * Pairs a placeholder token with its non-null value for a given context.
 */
package com.solnodor.v8sdk.gcm.redirect.macro;

import android.content.Context;
import android.support.annotation.NonNull;

public interface UriMacro {

    @NonNull
    String getMacro();

    @NonNull
    String getMacroValue(Context context);
}
