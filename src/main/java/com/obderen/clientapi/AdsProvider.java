/*
 * Declares an empty package-private interface with no methods or constants.
 */
package com.obderen.clientapi;

interface AdsProvider {
}
