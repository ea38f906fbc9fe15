/*
 * A checked exception with no message and no state of its own.
 */
package com.solnodor.v8sdk.gcm.data.network;

public final class NoInternetException extends Exception {

    private static final long serialVersionUID = -7420845911032884971L;

}
