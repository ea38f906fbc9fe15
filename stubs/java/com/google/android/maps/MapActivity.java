// Stand-in for the Google Maps v1 add-on's MapActivity (the maps add-on is not available): a
// plain Activity.
package com.google.android.maps;

import android.app.Activity;

public abstract class MapActivity extends Activity {
    protected abstract boolean isRouteDisplayed();
}
