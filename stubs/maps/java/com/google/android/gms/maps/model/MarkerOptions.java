// Stand-in for com.google.android.gms.maps.model.MarkerOptions (Google Maps for Android), written
// for this project from its callers: the real map is drawn by the Google Play services app.
package com.google.android.gms.maps.model;

/** What GoogleMap.addMarker makes a marker from; each setter returns this. */
public final class MarkerOptions {
    /**
     * Four options and no getters here; the Maps SDK class also has getTitle, anchor and others.
     */
    LatLng position;
    String title;
    String snippet;
    BitmapDescriptor icon;

    public MarkerOptions() {
    }

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public MarkerOptions snippet(String snippet) {
        this.snippet = snippet;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }
}
