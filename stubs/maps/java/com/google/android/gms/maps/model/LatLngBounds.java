// Stand-in for com.google.android.gms.maps.model.LatLngBounds (Google Maps for Android), written
// for this project from its callers: the real map is drawn by the Google Play services app.
package com.google.android.gms.maps.model;

/** The smallest latitude/longitude box holding some points (no wrapping at 180 degrees). */
public final class LatLngBounds {
    public final LatLng southwest;
    public final LatLng northeast;

    /**
     * Package-private here and with no check; in the Maps SDK this constructor is public and
     * throws IllegalArgumentException when the southwest latitude exceeds the northeast one.
     */
    LatLngBounds(LatLng southwest, LatLng northeast) {
        this.southwest = southwest;
        this.northeast = northeast;
    }

    public static final class Builder {
        private double south, west, north, east;
        private boolean empty = true;

        public Builder() {
        }

        public Builder include(LatLng point) {
            if (empty) {
                south = north = point.latitude;
                west = east = point.longitude;
                empty = false;
            } else {
                south = Math.min(south, point.latitude);
                north = Math.max(north, point.latitude);
                west = Math.min(west, point.longitude);
                east = Math.max(east, point.longitude);
            }
            return this;
        }

        /** @throws IllegalStateException when no point was included */
        public LatLngBounds build() {
            if (empty)
                throw new IllegalStateException("no included points");
            return new LatLngBounds(new LatLng(south, west), new LatLng(north, east));
        }
    }
}
