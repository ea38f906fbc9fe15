// Stand-in for the Facebook Audience Network mediation adapter: only its class is used, as the
// key of network extras.
package com.google.ads.mediation.facebook;

public class FacebookAdapter {
}
