/*
 * Turns raw touches on one view of a marker's info window into a pressed look and a delayed click.
 * onTouch expects events in the view's own coordinates, such as those MapWrapperLayout forwards.
 * pressed tracks whether a press is open, and every return to the normal state goes through
 * endPress, which also cancels a pending click. A subclass supplies onClickConfirmed; setMarker
 * should be given the marker whose window holds the view, so that the window is redrawn after each
 * change.
 */
package com.app.visitas;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.maps.model.Marker;

/**
 * Touch listener for a button inside a marker's info window. A press shows bgDrawablePressed, and
 * when it ends inside the view onClickConfirmed runs shortly after, once the normal background is
 * back. The info window is a picture of the view, so the marker's window is shown again after
 * each background change.
 */
public abstract class OnInfoWindowElemTouchListener implements View.OnTouchListener {

    private final View view;
    private final Drawable bgDrawableNormal;
    private final Drawable bgDrawablePressed;
    /**
     * Main-looper handler, so the delayed click and its background change run on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Marker marker;
    private boolean pressed = false;

    public OnInfoWindowElemTouchListener(View view, Drawable bgDrawableNormal, Drawable bgDrawablePressed) {
        this.view = view;
        this.bgDrawableNormal = bgDrawableNormal;
        this.bgDrawablePressed = bgDrawablePressed;
    }

    public void setMarker(Marker marker) {
        this.marker = marker;
    }

    @Override
    public boolean onTouch(View vv, MotionEvent event) {
        // The bounds come from the stored view's size, not from vv. With a width of 120, an x of
        // 130 counts as outside and drops the press.
        if (0 <= event.getX() && event.getX() <= view.getWidth() &&
                0 <= event.getY() && event.getY() <= view.getHeight()) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    startPress();
                    break;
                case MotionEvent.ACTION_UP:
                    // The pressed background stays a moment before the click runs.
                    handler.postDelayed(confirmClickRunnable, 150);
                    break;
                case MotionEvent.ACTION_CANCEL:
                    endPress();
                    break;
                default:
                    break;
            }
        } else {
            // The finger left the view: the press is dropped.
            endPress();
        }
        // Returns false, so the touch is never marked as consumed here.
        return false;
    }

    private void startPress() {
        // Repeated downs during an open press change nothing.
        if (!pressed) {
            pressed = true;
            // Drops a click that an earlier up posted without a press.
            handler.removeCallbacks(confirmClickRunnable);
            view.setBackground(bgDrawablePressed);
            if (marker != null)
                marker.showInfoWindow();
        }
    }

    private boolean endPress() {
        if (pressed) {
            pressed = false;
            handler.removeCallbacks(confirmClickRunnable);
            view.setBackground(bgDrawableNormal);
            if (marker != null)
                marker.showInfoWindow();
            // true tells confirmClickRunnable that a press was open when it ended.
            return true;
        }
        return false;
    }

    private final Runnable confirmClickRunnable = new Runnable() {
        public void run() {
            // The click fires only if the press was still open at 150 ms, so an up with no down
            // before it gives no click.
            if (endPress()) {
                onClickConfirmed(view, marker);
            }
        }
    };

    /** Called when a press on the view ended inside it. */
    protected abstract void onClickConfirmed(View v, Marker marker);
}
