// Stand-in for the Obderen SDK's error for cached markup that is too old to show.
package com.obderen.sdk;

class ExpiredCacheException extends Exception {
}
