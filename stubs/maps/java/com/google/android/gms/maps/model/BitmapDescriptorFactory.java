// Stand-in for com.google.android.gms.maps.model.BitmapDescriptorFactory (Google Maps for
// Android), written for this project from its callers: the real map is drawn by the Google Play
// services app.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptorFactory {

    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromBitmap(Bitmap image) {
        return new BitmapDescriptor(image);
    }
}
