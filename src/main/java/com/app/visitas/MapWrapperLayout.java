/*
 * Redirects touches on the map to the current marker's info window view, so its buttons react.
 * init must be called with the map and the offset, and setMarkerWithInfoWindow whenever a window
 * opens. Until both calls are done, or while the window is closed, touches go straight to the map.
 * dispatchTouchEvent translates each event into the window view's own coordinates.
 */
package com.app.visitas;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

/**
 * Root of activity_maps. The map shows an info window as a picture, so its buttons get no
 * touches; this layout hands every touch to the info window view too, moved to where the window
 * sits: centred above the marker, its bottom bottomOffsetPixels above the marker's point.
 */
public class MapWrapperLayout extends RelativeLayout {

    private GoogleMap map;
    private int bottomOffsetPixels;
    private Marker marker;
    private View infoWindow;

    public MapWrapperLayout(Context context) {
        super(context);
    }

    public MapWrapperLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MapWrapperLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void init(GoogleMap map, int bottomOffsetPixels) {
        this.map = map;
        this.bottomOffsetPixels = bottomOffsetPixels;
    }

    public void setMarkerWithInfoWindow(Marker marker, View infoWindow) {
        this.marker = marker;
        this.infoWindow = infoWindow;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean ret = false;
        // All four are checked because the map and marker are set by separate calls, and a closed
        // window must get no touches.
        if (marker != null && marker.isInfoWindowShown() && map != null && infoWindow != null) {
            Point point = map.getProjection().toScreenLocation(marker.getPosition());
            // Works on a copy, so the original event can still go to the map unchanged; the copy
            // is recycled after use.
            MotionEvent copyEv = MotionEvent.obtain(ev);
            // Example: marker at (500, 800), window 300 wide and 200 high, offset 40. A touch at
            // (500, 600) becomes (500 - 500 + 150, 600 - 800 + 200 + 40) = (150, 40), inside the
            // window.
            copyEv.offsetLocation(
                    -point.x + (infoWindow.getWidth() / 2),
                    -point.y + infoWindow.getHeight() + bottomOffsetPixels);
            ret = infoWindow.dispatchTouchEvent(copyEv);
            copyEv.recycle();
        }
        // A touch the info window takes does not reach the map.
        return ret || super.dispatchTouchEvent(ev);
    }
}
