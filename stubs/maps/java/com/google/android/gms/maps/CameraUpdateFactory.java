// Stand-in for com.google.android.gms.maps.CameraUpdateFactory (Google Maps for Android), written
// for this project from its callers: the real map is drawn by the Google Play services app.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    /** A move that fits bounds into the map view, leaving padding pixels on each side. */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        return new CameraUpdate(bounds, padding);
    }
}
