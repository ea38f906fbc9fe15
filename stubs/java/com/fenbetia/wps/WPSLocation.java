// Stand-in for the Fenbetia WPS location SDK's location result.
package com.fenbetia.wps;

public interface WPSLocation {
    double getAltitude();

    double getLatitude();

    double getLongitude();

    long getTime();
}
