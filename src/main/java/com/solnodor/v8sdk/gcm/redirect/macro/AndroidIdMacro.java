/*
 * Fills {ANDROID_ID} with the value from AndroidId.getValue; BaseUriMacro keeps the placeholder
 * text when that value is null or empty.
 */
package com.solnodor.v8sdk.gcm.redirect.macro;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.solnodor.v8sdk.gcm.redirect.identifier.AndroidId;

public class AndroidIdMacro extends BaseUriMacro {

    @Override
    @NonNull
    public String getMacro() {
        return "{ANDROID_ID}";
    }

    @Override
    @Nullable
    public String getMacroValueNullable(Context context) {
        return AndroidId.getValue(context);
    }
}
