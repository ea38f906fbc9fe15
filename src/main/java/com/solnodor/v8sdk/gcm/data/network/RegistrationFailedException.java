/*
 * A checked exception whose only content is the detail message passed to Exception.
 */
package com.solnodor.v8sdk.gcm.data.network;

public final class RegistrationFailedException extends Exception {

    public RegistrationFailedException(String detailMessage) {
        super(detailMessage);
    }

    private static final long serialVersionUID = -563774868145108370L;
}
