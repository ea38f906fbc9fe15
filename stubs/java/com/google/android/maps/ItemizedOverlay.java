// Stand-in for the Google Maps v1 add-on's ItemizedOverlay: draws the marker of each item that
// lies at the map centre in the middle of the map view (the stand-in map has no projection).
package com.google.android.maps;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {
    private final Drawable defaultMarker;
    private final List<Item> items = new ArrayList<>();

    public ItemizedOverlay(Drawable defaultMarker) {
        this.defaultMarker = defaultMarker;
    }

    protected static Drawable boundCenterBottom(Drawable marker) {
        int width = marker.getIntrinsicWidth();
        int height = marker.getIntrinsicHeight();
        marker.setBounds(-width / 2, -height, width - width / 2, 0);
        return marker;
    }

    protected abstract Item createItem(int i);

    public abstract int size();

    protected final void populate() {
        items.clear();
        for (int i = 0; i < size(); i++)
            items.add(createItem(i));
    }

    @Override
    public void draw(Canvas canvas, MapView mapView, boolean shadow) {
        for (Item item : items) {
            if (item.point == null || !item.point.equals(mapView.getMapCenter()))
                continue;
            canvas.save();
            canvas.translate(mapView.getWidth() / 2f, mapView.getHeight() / 2f);
            defaultMarker.draw(canvas);
            canvas.restore();
        }
    }
}
