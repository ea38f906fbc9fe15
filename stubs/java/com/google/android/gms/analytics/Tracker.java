// Stand-in for the Google Analytics Tracker: records nothing.
package com.google.android.gms.analytics;

public class Tracker {
}
