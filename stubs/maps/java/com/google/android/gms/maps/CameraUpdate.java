// Stand-in for com.google.android.gms.maps.CameraUpdate (Google Maps for Android), written for
// this project from its callers: the real map is drawn by the Google Play services app.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLngBounds;

/** A camera move: the area to show and the padding in pixels around it. */
public final class CameraUpdate {
    final LatLngBounds bounds;
    final int padding;

    CameraUpdate(LatLngBounds bounds, int padding) {
        this.bounds = bounds;
        this.padding = padding;
    }
}
