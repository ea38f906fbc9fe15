// Stand-in for the Millennial Media SDK's AppInfo.
package com.millennialmedia;

public class AppInfo {
    public AppInfo setSiteId(String siteId) {
        return this;
    }
}
