// Stand-in for the AerServ SDK's event kinds.
package com.aerserv.sdk;

public enum AerServEvent {
    AD_ATTEMPT, AD_LOADED, PRELOAD_READY, AD_FAILED, AD_IMPRESSION, AD_CLICKED, AD_COMPLETED, AD_DISMISSED
}
