// Stand-in for com.google.android.gms.maps.Projection (Google Maps for Android), written for this
// project from its callers: the real map is drawn by the Google Play services app.
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * Turns a position into pixels of the map view. The stand-in stretches the camera bounds
 * linearly over the view less the padding (no Mercator); a bounds of one point, or no camera
 * move yet, puts that axis at the middle of the view.
 */
public final class Projection {
    private final LatLngBounds bounds;
    private final int padding;
    private final int width;
    private final int height;

    Projection(LatLngBounds bounds, int padding, int width, int height) {
        this.bounds = bounds;
        this.padding = padding;
        this.width = width;
        this.height = height;
    }

    public Point toScreenLocation(LatLng location) {
        int x = width / 2;
        int y = height / 2;
        if (bounds != null) {
            double west = bounds.southwest.longitude, east = bounds.northeast.longitude;
            double south = bounds.southwest.latitude, north = bounds.northeast.latitude;
            // A bounds crossing the 180th meridian (east below west) leaves x centred here, unlike
            // the library.
            if (east > west)
                x = padding + (int) Math.round((location.longitude - west) / (east - west) * (width - 2 * padding));
            if (north > south)
                y = padding + (int) Math.round((north - location.latitude) / (north - south) * (height - 2 * padding));
        }
        return new Point(x, y);
    }
}
