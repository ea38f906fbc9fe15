/*
 * Returns Hasher.sha1 applied to the AndroidId value instead of the raw id.
 */
package com.solnodor.v8sdk.gcm.redirect.identifier;

import android.content.Context;
import android.support.annotation.NonNull;

import com.solnodor.v8sdk.gcm.Hasher;

public final class SolnodorId {
    public static @NonNull
    String getValue(Context context) {
        return Hasher.sha1(AndroidId.getValue(context));
    }
}
