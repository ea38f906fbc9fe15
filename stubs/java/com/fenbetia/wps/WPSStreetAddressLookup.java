// Stand-in for the Fenbetia WPS location SDK's street-address option of a lookup.
package com.fenbetia.wps;

public enum WPSStreetAddressLookup {
    WPS_NO_STREET_ADDRESS_LOOKUP
}
