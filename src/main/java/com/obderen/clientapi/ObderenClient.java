/*
 * Declares an empty public interface with no methods or constants.
 */
package com.obderen.clientapi;

public interface ObderenClient {
}
