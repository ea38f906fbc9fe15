/*
 * Shows one map pin for a coordinate pair passed in as decimal-degree strings. Callers build the
 * launch intent with getOpenIntent, which parses both strings to floats. onCreate reads them back
 * and converts them to the integer microdegree form that GeoPoint takes. It then centres and zooms
 * the map on that point and installs a one-item overlay labelled with the username.
 */
package com.handmark.tweetcaster;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;
import com.handmark.tweetcaster.utils.Helper;

import java.util.List;

public class LocationActivity extends MapActivity {

    private static final String EXTRA_POINT_0 = "com.handmark.tweetcaster.point0";
    private static final String EXTRA_POINT_1 = "com.handmark.tweetcaster.point1";
    private static final String EXTRA_USERNAME = "com.handmark.tweetcaster.username";

    /**
     * Both coordinates are parsed before launching, so a string that is not a valid float throws
     * here rather than in the new activity.
     */
    public static Intent getOpenIntent(Context context, String point0, String point1, String username) {
        return new Intent(context, LocationActivity.class)
                .putExtra(EXTRA_POINT_0, Float.valueOf(point0))
                .putExtra(EXTRA_POINT_1, Float.valueOf(point1))
                .putExtra(EXTRA_USERNAME, username);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.location);

        // Any failure while building the point, marker or map is only printed, and the map stays
        // in whatever state it had reached.
        try {
            // GeoPoint takes microdegrees, so 51.5 becomes 51500000; a missing extra reads as 0.
            int latitude = (int) (getIntent().getFloatExtra(EXTRA_POINT_0, 0f) * 1E6);
            int longitude = (int) (getIntent().getFloatExtra(EXTRA_POINT_1, 0f) * 1E6);

            GeoPoint p = new GeoPoint(latitude, longitude);

            Drawable drawable = Helper.getDrawable(this, R.drawable.location_map_pin);
            ItemizedOverlay<OverlayItem> userItemizedOverlay = new UserItemizedOverlay(
                    drawable, new OverlayItem(p, "@"+getIntent().getStringExtra(EXTRA_USERNAME), ""));

            MapView mapView = (MapView) findViewById(R.id.mapview);
            mapView.setBuiltInZoomControls(true);
            mapView.getController().setZoom(18);
            mapView.getController().setCenter(p);

            List<Overlay> mapOverlays = mapView.getOverlays();
            // Clearing first keeps the user pin as the only overlay.
            mapOverlays.clear();
            mapOverlays.add(userItemizedOverlay);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected boolean isRouteDisplayed() {
        return false;
    }

    /**
     * The item must be stored before populate(), because populate() asks size() and createItem()
     * for the items.
     */
    private static class UserItemizedOverlay extends ItemizedOverlay<OverlayItem> {

        private final OverlayItem overlayItem;

        public UserItemizedOverlay(Drawable defaultMarker, OverlayItem overlayItem) {
            // boundCenterBottom makes the pin's bottom centre, not its middle, sit on the point.
            super(boundCenterBottom(defaultMarker));
            this.overlayItem = overlayItem;
            populate();
        }

        @Override
        public void draw(Canvas canvas, MapView mapView, boolean shadow) {
            // The shadow flag is ignored and the non-shadow marker is always drawn.
            super.draw(canvas, mapView, false);
        }

        @Override
        protected OverlayItem createItem(int i) {
            return overlayItem;
        }

        @Override
        public int size() {
            return 1;
        }

    }

}
