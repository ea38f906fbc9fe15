/*
 * Reports a redirect chain that stopped on an unusable status.
 */
package com.solnodor.v8sdk.gcm.redirect;

public final class RedirectError extends Exception {

    private static final long serialVersionUID = -491121623415887037L;

    public RedirectError(String message) {
        super(message);
    }
}
