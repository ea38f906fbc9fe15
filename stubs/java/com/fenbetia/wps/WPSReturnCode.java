// Stand-in for the Fenbetia WPS location SDK's result codes; the stand-in only ever fails.
package com.fenbetia.wps;

public enum WPSReturnCode {
    WPS_ERROR
}
