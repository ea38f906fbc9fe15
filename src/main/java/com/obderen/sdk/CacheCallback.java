/*
 * Declares an empty public interface with no methods or constants.
 */
package com.obderen.sdk;

public interface CacheCallback {
}
