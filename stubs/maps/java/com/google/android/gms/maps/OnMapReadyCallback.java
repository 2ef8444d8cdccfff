// Stand-in for com.google.android.gms.maps.OnMapReadyCallback (Google Maps for Android), written
// for this project from its callers: the real map is drawn by the Google Play services app.
package com.google.android.gms.maps;

/** Told once the map of a MapFragment can be used. */
public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
