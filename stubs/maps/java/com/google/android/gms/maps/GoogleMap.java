// Stand-in for com.google.android.gms.maps.GoogleMap (Google Maps for Android), written for this
// project from its callers: the real map is drawn by the Google Play services app, which these
// machines lack. This one draws nothing; it keeps the markers and the camera it is given so a run
// can read them (getMarkers), and asks the InfoWindowAdapter when Marker.showInfoWindow() is called.
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GoogleMap {

    /** Gives the view shown as a marker's info window: getInfoWindow, or when null getInfoContents. */
    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    /** The map's view, set by MapFragment; its size is the projection's screen. */
    View view;
    private final List<Marker> markers = new ArrayList<Marker>();
    private int nextMarkerId;
    private InfoWindowAdapter infoWindowAdapter;
    private boolean myLocationEnabled;
    private LatLngBounds cameraBounds;
    private int cameraPadding;

    GoogleMap() {
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, "m" + nextMarkerId++, options);
        markers.add(marker);
        return marker;
    }

    /** Removes every marker. */
    public void clear() {
        for (Marker marker : markers)
            marker.hideInfoWindow();
        markers.clear();
    }

    /** Stand-in only: the markers on the map, in the order they were added. */
    public List<Marker> getMarkers() {
        return Collections.unmodifiableList(markers);
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        this.infoWindowAdapter = adapter;
    }

    /** Stand-in only: the adapter Marker.showInfoWindow() asks. */
    public InfoWindowAdapter getInfoWindowAdapter() {
        return infoWindowAdapter;
    }

    public void setMyLocationEnabled(boolean enabled) {
        // Only stored here; the library throws SecurityException without location permission.
        this.myLocationEnabled = enabled;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    /** Moves the camera at once (nothing is animated). */
    public void animateCamera(CameraUpdate update) {
        // Stored even when the view has no size yet; the library throws for a bounds update before
        // layout.
        this.cameraBounds = update.bounds;
        this.cameraPadding = update.padding;
    }

    public Projection getProjection() {
        int width = view == null ? 0 : view.getWidth();
        int height = view == null ? 0 : view.getHeight();
        return new Projection(cameraBounds, cameraPadding, width, height);
    }
}
