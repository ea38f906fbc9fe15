// Stand-in for the Google Maps v1 add-on's OverlayItem: a point (the stand-in map shows no title or snippet).
package com.google.android.maps;

public class OverlayItem {
    final GeoPoint point;

    public OverlayItem(GeoPoint point, String title, String snippet) {
        this.point = point;
    }
}
