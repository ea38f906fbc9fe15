// Stand-in for the Obderen SDK's interstitial ad cache. Obderen interstitials are not rebuilt;
// nothing is cached.
package com.obderen.sdk;

class InterstitialCacheMgr {
}
