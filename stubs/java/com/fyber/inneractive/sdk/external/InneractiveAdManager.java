// Stand-in for the Fyber (Inneractive) ad SDK manager: only the version the code logs.
package com.fyber.inneractive.sdk.external;

public class InneractiveAdManager {
    public static String getVersion() {
        return "stand-in";
    }
}
