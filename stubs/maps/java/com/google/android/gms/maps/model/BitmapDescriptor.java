// Stand-in for com.google.android.gms.maps.model.BitmapDescriptor (Google Maps for Android),
// written for this project from its callers: the real map is drawn by the Google Play services app.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

/** A marker icon. */
public final class BitmapDescriptor {
    private final Bitmap bitmap;

    BitmapDescriptor(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /** Stand-in only: the icon's image. */
    public Bitmap getBitmap() {
        return bitmap;
    }
}
