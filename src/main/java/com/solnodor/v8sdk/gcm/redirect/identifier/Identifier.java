package com.solnodor.v8sdk.gcm.redirect.identifier;

import android.support.annotation.NonNull;

/**
 * Implementations must not return null from either method.
 */
public interface Identifier {
    /**
     * Returns the String value of the identifier. If the value can't be obtained, an empty String
     * will be returned.
     *
     * @return The String value of the identifier.
     */
    @NonNull
    public String getStringValue();

    /**
     * Returns a short uppercase indicator of the type of identifier. Examples are MDN, MEID, etc.
     *
     * @return The returned tag indicating the type of identifier.
     */
    @NonNull
    public String getTag();
}
