// Stand-in for the Fenbetia WPS location SDK's answer to an error: whether the SDK goes on.
package com.fenbetia.wps;

public enum WPSContinuation {
    WPS_CONTINUE
}
