/*
 * Runs as a sticky started service that turns each GPS fix into a stored LocationUpdate and, right
 * after storing it, starts a background task that sends every stored fix and then the stored
 * events. A low-battery broadcast is stored as an Evento for the current user. onCreate fetches
 * the location manager that onStartCommand uses, and onDestroy undoes both the updates and the
 * receiver registration.
 */
package com.app.visitas.Services;

import android.Manifest;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.content.ContextCompat;

import com.app.visitas.ApiHelper;
import com.app.visitas.Services.Database.EventoRepository;
import com.app.visitas.Services.Database.LocationRepository;
import com.app.visitas.SyncEventosLoader;
import com.app.visitas.model.Evento;
import com.app.visitas.model.LocationUpdate;
import com.app.visitas.model.iPreferences;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Tracks the user: each GPS fix is stored, then every stored fix is sent to the server and the
 * stored events after them. A low battery is stored as an event.
 */
public class LocationService extends Service {

    LocationManager locationManager;

    /**
     * Only onLocationChanged does work; provider and status changes are ignored, so a disabled GPS
     * just stops new fixes.
     */
    LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            guardarUbicacion(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) { }

        @Override
        public void onProviderEnabled(String provider) { }

        @Override
        public void onProviderDisabled(String provider) { }
    };

    /**
     * Registered in onCreate and unregistered in onDestroy, so low-battery events are recorded
     * only while the service lives.
     */
    BroadcastReceiver bateriaBaja = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            EventoRepository.getInstance(LocationService.this)
                    .create(new Evento(Evento.BATERIA_BAJA, iPreferences.getUserService(LocationService.this)));
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        registerReceiver(bateriaBaja, new IntentFilter(Intent.ACTION_BATTERY_LOW));
    }

    /**
     * Asks for updates on every start, so a start after the permission is granted begins the
     * tracking; asking again with the same listener replaces the earlier request.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Without fine-location permission nothing is requested and the service idles; the 10000
        // ms and 0 m arguments ask for fixes about every ten seconds with no minimum distance.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 10000, 0, locationListener);
        // START_STICKY has the system recreate the service after it is killed and call
        // onStartCommand again with a null intent, which requests updates anew.
        return START_STICKY;
    }

    void guardarUbicacion(Location location) {
        LocationUpdate ubicacion = new LocationUpdate();
        ubicacion.Usuario = iPreferences.getUserService(this);
        ubicacion.Latitud = location.getLatitude();
        ubicacion.Longitud = location.getLongitude();
        ubicacion.Velocidad = location.getSpeed();
        ubicacion.Orientacion = location.getBearing();
        ubicacion.NivelBateria = nivelBateria();
        // Local device time, formatted with Locale.US so the digits are always ASCII whatever the
        // device language.
        ubicacion.Fecha = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
        LocationRepository.getInstance(this).create(ubicacion);

        // Each fix starts its own task; AsyncTask.execute runs them one after another on the
        // serial executor, so two sends never overlap, and a later task finds the earlier fixes
        // already deleted when that send succeeded.
        new EnviarUbicaciones().execute();
    }

    /**
     * Battery percent from the sticky ACTION_BATTERY_CHANGED broadcast; 0 when there is none.
     */
    double nivelBateria() {
        // A null receiver only reads the last sticky battery broadcast and registers nothing.
        Intent bateria = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (bateria == null)
            return 0;
        int level = bateria.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
        int scale = bateria.getIntExtra(BatteryManager.EXTRA_SCALE, 0);
        if (scale <= 0)
            return 0;
        // For example, level 37 on scale 50 gives 37 * 100.0 / 50 = 74.0; the 100.0 keeps the
        // division in floating point.
        return level * 100.0 / scale;
    }

    /**
     * Sends every stored LocationUpdate in one updateLocations call and deletes them after a
     * success reply; then sends the stored events.
     */
    class EnviarUbicaciones extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            try {
                LocationRepository rep = LocationRepository.getInstance(LocationService.this);
                // Only the rows read here are deleted below, so a fix stored while the call is in
                // flight stays for the next send.
                List<LocationUpdate> all = rep.getAll();
                JSONArray ubicaciones = new JSONArray();
                for (LocationUpdate ubicacion : all) {
                    ubicaciones.put(ubicacion.toJson());
                }
                // With nothing stored, no request is made.
                if (all.size() > 0) {
                    String response = ApiHelper.genericCall("?action=updateLocations", ubicaciones.toString());
                    JSONObject res = new JSONObject(response);
                    // Any other reply, or a body that is not JSON and throws into the catch, keeps
                    // the rows.
                    if (res.has("result") && res.getString("result").equals("success")) {
                        rep.delete(all);
                    }
                }
            } catch (Exception err) {
                // The fixes stay stored and are sent with the next one.
                err.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Runs on the main thread after doInBackground whatever happened there, so events are
            // sent even when the fixes were not.
            new SyncEventosLoader(LocationService.this, null).execute();
        }
    }

    @Override
    public void onDestroy() {
        locationManager.removeUpdates(locationListener);
        unregisterReceiver(bateriaBaja);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
