// Stand-in for com.google.android.gms.maps.model.Marker (Google Maps for Android), written for
// this project from its callers: the real map is drawn by the Google Play services app, which
// these machines lack. The info window is the view the map's InfoWindowAdapter gives; it is
// measured and laid out at its own size, as the map would before drawing it, but not drawn.
package com.google.android.gms.maps.model;

import android.view.View;

import com.google.android.gms.maps.GoogleMap;

/** A marker made by GoogleMap.addMarker. */
public final class Marker {
    private final GoogleMap map;
    private final String id;
    /**
     * Position, title, snippet and icon are fixed when the marker is made here, while the Maps SDK
     * Marker can change them later through setPosition, setTitle, setSnippet and setIcon.
     */
    private final LatLng position;
    private final String title;
    private final String snippet;
    private final BitmapDescriptor icon;
    private boolean infoWindowShown;
    private View infoWindow;

    public Marker(GoogleMap map, String id, MarkerOptions options) {
        this.map = map;
        this.id = id;
        this.position = options.position;
        this.title = options.title;
        this.snippet = options.snippet;
        this.icon = options.icon;
    }

    public String getId() {
        return id;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    /** Stand-in only: the icon given in MarkerOptions, or null. */
    public BitmapDescriptor getIcon() {
        return icon;
    }

    /**
     * Shows this marker's info window, hiding any other on the map: the adapter's getInfoWindow,
     * or when that is null its getInfoContents, gives the view. Called again, it asks again.
     */
    public void showInfoWindow() {
        for (Marker other : map.getMarkers()) {
            if (other != this)
                other.hideInfoWindow();
        }
        GoogleMap.InfoWindowAdapter adapter = map.getInfoWindowAdapter();
        View view = null;
        if (adapter != null) {
            view = adapter.getInfoWindow(this);
            if (view == null)
                view = adapter.getInfoContents(this);
        }
        if (view != null) {
            int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            view.measure(unspecified, unspecified);
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        }
        infoWindow = view;
        infoWindowShown = true;
    }

    public void hideInfoWindow() {
        infoWindow = null;
        infoWindowShown = false;
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }

    /** Stand-in only: the view shown as the info window, or null when hidden. */
    public View getInfoWindowView() {
        return infoWindow;
    }
}
