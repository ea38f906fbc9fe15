/*
 * Signals that the redirect chain used up its request allowance.
 */
package com.solnodor.v8sdk.gcm.redirect;

public final class MaxRedirectsException extends Exception {
    private static final long serialVersionUID = 5161395886462960217L;
}
