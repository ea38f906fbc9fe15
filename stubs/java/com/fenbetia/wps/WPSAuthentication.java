// Stand-in for the Fenbetia WPS location SDK's account credentials (user name and realm).
package com.fenbetia.wps;

public class WPSAuthentication {
    public WPSAuthentication(String username, String realm) {
    }
}
