/*
 * Holds static references that MainActivity fills in during onCreate and that the fragments read.
 * InflateView and Show_Progress need activity, and the screens switch through fr_manager, so none
 * of this works before that point. The string converters never throw; they fall back to 0 or
 * false.
 */
package com.app.visitas;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.location.Location;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.app.visitas.Services.LocationService;
import com.app.visitas.model.Values;
import com.app.visitas.model.ValuesRecogidas;
import com.app.visitas.model.iPreferences;

/**
 * State shared by the screens: the running activity, its fragment manager, the preferences, the
 * record being edited and the last known position, plus small helpers.
 */
public class AppState {
    public static iPreferences preference;
    public static Activity activity;
    public static FragmentManager fr_manager;
    public static Runnable OnChange;
    public static Values CurrentValue;
    public static ValuesRecogidas CurrentValueRecogidas;
    /**
     * Written by MainActivity's listener on every GPS update; it is null until the first one
     * arrives.
     */
    public static Location mLastLocation;

    /**
     * The only dialog reference: Show_Progress replaces it and Hide_Progress clears it.
     */
    static ProgressDialog progress;

    public static View InflateView(int layout) {
        // With a null root, the layout_ parameters of the layout's top view are not applied until
        // the caller adds the view to a parent.
        return LayoutInflater.from(activity).inflate(layout, null);
    }

    /**
     * Shows one progress dialog at a time; max, when above 0, makes it a bar up to that value.
     */
    public static void Show_Progress(String message, Long max) {
        // Dismisses any dialog still open, so a second call does not leave the older dialog on
        // screen with no reference to it.
        Hide_Progress();
        progress = new ProgressDialog(activity);
        progress.setMessage(message);
        progress.setCancelable(false);
        // Zero or null keeps the default spinner with no bar; Login, for example, passes 0L.
        if (max != null && max > 0) {
            progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progress.setMax(max.intValue());
        }
        progress.show();
    }

    public static void Hide_Progress() {
        try {
            // dismiss can throw once the activity's window is gone; the error is logged and the
            // reference is cleared anyway.
            if (progress != null && progress.isShowing())
                progress.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
        progress = null;
    }

    public static void hideKeyboard(Activity act) {
        View view = act.getCurrentFocus();
        // Without a focused view, a new unattached view supplies the token argument.
        if (view == null)
            view = new View(act);
        InputMethodManager imm = (InputMethodManager) act.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static int dpToPx(int dp) {
        // Adding 0.5f before the int cast rounds to the nearest pixel: 3 dp at density 1.5 gives
        // 4.5 + 0.5 = 5 px. The density comes from the system display, not from the activity.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Converters for database text: unparsable text gives 0, and only "1" or "true" is true.
     */
    public static int strToInteger(String str) {
        try {
            // Trims before parsing. " 42 " gives 42, while "4.5", null and out-of-range text such
            // as "3000000000" all throw and give 0.
            return Integer.parseInt(str.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public static boolean strToBoolean(String str) {
        // " TRUE " and "1" give true; "yes", "0" and null give false.
        return str != null && (str.trim().equals("1") || str.trim().equalsIgnoreCase("true"));
    }

    public static double strToDouble(String str) {
        try {
            // Accepts only a dot as the decimal point, so "1,5" gives 0.
            return Double.parseDouble(str.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public static long strToLong(String str) {
        try {
            // A value beyond the long range throws and gives 0.
            return Long.parseLong(str.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public static void startServices(Context context) {
        // Menu_principal.salir stops the same service class.
        context.startService(new Intent(context, LocationService.class));
    }
}
