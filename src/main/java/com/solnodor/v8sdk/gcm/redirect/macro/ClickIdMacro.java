/*
 * Fills {CLICK_ID} with a new random UUID on every call, encoded as 22 URL-safe Base64 characters,
 * so two calls on the same instance give different values.
 */
package com.solnodor.v8sdk.gcm.redirect.macro;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.solnodor.v8sdk.gcm.redirect.identifier.UUIDUtility;

import java.util.UUID;

public class ClickIdMacro extends BaseUriMacro {
    @Override
    @NonNull
    public String getMacro() {
        return "{CLICK_ID}";
    }

    @Nullable
    @Override
    public String getMacroValueNullable(Context context) {
        return UUIDUtility.toBase64URIString(UUID.randomUUID());
    }
}
