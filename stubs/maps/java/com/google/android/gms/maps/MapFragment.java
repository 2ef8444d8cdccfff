// Stand-in for com.google.android.gms.maps.MapFragment (Google Maps for Android), written for this
// project from its callers: the real map is drawn by the Google Play services app, which these
// machines lack, so this fragment shows a plain empty area and holds a GoogleMap stand-in.
package com.google.android.gms.maps;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/** A platform fragment holding one GoogleMap; its view is a plain coloured area. */
public class MapFragment extends Fragment {

    private final GoogleMap map = new GoogleMap();

    public MapFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = new View(inflater.getContext());
        view.setBackgroundColor(0xFFE5E3DF);
        map.view = view;
        return view;
    }

    /** Hands this fragment's map to the callback later, on the main thread. */
    public void getMapAsync(final OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Runs whether or not onCreateView has run, so map.view may still be null; the
                // library waits until the map exists.
                callback.onMapReady(map);
            }
        });
    }
}
