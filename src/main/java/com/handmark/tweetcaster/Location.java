/*
 * Shows a single pinned point on a map at the coordinates passed as string extras, zoomed to level
 * 18. onCreate parses point0 and point1, centers the map and calls updateOverlay. That method
 * replaces all overlays with one HelloItemizedOverlay holding a pin titled with the screenname
 * extra. If either extra is missing or not a number, the exception is printed and the map stays
 * uncentered with no pin.
 */
package com.handmark.tweetcaster;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;
import java.util.List;

public class Location extends MapActivity {
	private MapView mapView;
	private GeoPoint point;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.location);

		mapView = (MapView) findViewById(R.id.mapview);
		mapView.setBuiltInZoomControls(true);
		mapView.getController().setZoom(18);

		try {
			final float point0 = Float.valueOf(getIntent().getStringExtra("point0")).floatValue();
			final float point1 = Float.valueOf(getIntent().getStringExtra("point1")).floatValue();
			// GeoPoint takes latitude and then longitude in millionths of a degree, so 40.5
			// becomes 40500000, and the int cast truncates any further digits.
			point = new GeoPoint((int) (point0 * 1E6), (int) (point1 * 1E6));
			mapView.getController().setCenter(point);
			updateOverlay(getResources().getDrawable(R.drawable.location_map_pin));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}

	private void updateOverlay(Drawable d) {
		List<Overlay> mapOverlays = mapView.getOverlays();
		HelloItemizedOverlay itemizedoverlay = new HelloItemizedOverlay(d);
		OverlayItem overlayitem = new OverlayItem(point, "@" + getIntent().getStringExtra("screenname"), "");
		itemizedoverlay.addOverlay(overlayitem);
		mapOverlays.clear();
		mapOverlays.add(itemizedoverlay);
	}

	public class HelloItemizedOverlay extends ItemizedOverlay<OverlayItem> {
		private ArrayList<OverlayItem> mOverlays = new ArrayList<OverlayItem>();

		public HelloItemizedOverlay(Drawable defaultMarker) {
			super(boundCenterBottom(defaultMarker));
		}

		public void addOverlay(OverlayItem overlay) {
			mOverlays.add(overlay);
			// populate() must follow each add so the base class reads size() and createItem()
			// again. boundCenterBottom in the constructor places the pin's bottom center on the
			// point.
			populate();
		}

		// shadows are never drawn
		public void draw(Canvas c, MapView mapView, boolean shadow) {
			super.draw(c, mapView, false);
		}

		@Override
		protected OverlayItem createItem(int i) {
			return mOverlays.get(i);
		}

		@Override
		public int size() {
			return mOverlays.size();
		}
	}
}
