/*
 * Starts the app in one activity. onCreate publishes this activity, its fragment manager and the
 * preferences through AppState, then prepares the database file. It places the first screen only
 * on a fresh start, because after recreation the fragment manager restores the screens itself. The
 * activity also owns the single GPS listener: requestLocation turns it on or off, and each
 * position is stored in AppState.mLastLocation and passed to updateLocation when one is set.
 */
package com.app.visitas;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;

import com.app.visitas.formgenerator.FormGpsLocation;
import com.app.visitas.model.db.DatabaseHelper;
import com.app.visitas.model.iPreferences;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The only activity: sets AppState, copies the database on first start and shows Splash. The
 * screens are support fragments swapped in R.id.fragment_container.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Receives each GPS fix while set; the last built FormGpsLocation sets it.
     */
    public FormGpsLocation.UpdateLocation updateLocation;

    /**
     * A single listener instance, so removeUpdates in requestLocation(false) stops exactly the
     * updates that were started with it.
     */
    LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            // Stored before the callback runs, so code that reads AppState during update sees the
            // new position.
            AppState.mLastLocation = location;
            if (updateLocation != null)
                updateLocation.update(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) { }

        @Override
        public void onProviderEnabled(String provider) { }

        @Override
        public void onProviderDisabled(String provider) { }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Must come before prepararBaseDatos, which reads AppState.preference.
        AppState.activity = this;
        AppState.fr_manager = getSupportFragmentManager();
        AppState.preference = iPreferences.Get_Instance();
        // The context is set before any preference is read below.
        AppState.preference.setContext(this);

        prepararBaseDatos();

        // On recreation, replacing with Splash would drop the screen the fragment manager has just
        // restored.
        if (savedInstanceState == null) {
            Splash splash = new Splash();
            FragmentTransaction fr_tr = AppState.fr_manager.beginTransaction();
            fr_tr.replace(R.id.fragment_container, splash);
            fr_tr.commit();
        }
    }

    /**
     * DatabaseHelper creates no tables, so the file from the assets is copied once; DB_PATH is set
     * on every start, before any repository opens it.
     */
    void prepararBaseDatos() {
        File db = getDatabasePath(DatabaseHelper.DATABASE_NAME);
        // Database_Init is false on the first start; once it is true the copy never runs again,
        // even if the file is later removed.
        if (!AppState.preference.getBoolean(iPreferences.Database_Init)) {
            try {
                // Creates the databases directory, which does not exist before the app opens its
                // first database.
                db.getParentFile().mkdirs();
                InputStream in = getAssets().open(DatabaseHelper.DATABASE_NAME);
                OutputStream out = new FileOutputStream(db);
                byte[] buffer = new byte[4096];
                int length;
                // Copies 4096 bytes at a time; read returns -1 at the end of the asset, which
                // stops the loop.
                while ((length = in.read(buffer)) > 0) {
                    out.write(buffer, 0, length);
                }
                out.close();
                in.close();
                // The flag is set only after a complete copy; an exception leaves it false, so the
                // next start tries again.
                AppState.preference.setBoolean(iPreferences.Database_Init, true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Set on every start, and also when the copy failed.
        DatabaseHelper.DB_PATH = db.getAbsolutePath();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // action_update is handled by the list fragments.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    /**
     * true starts GPS updates (only with the location permission granted), false stops them.
     */
    public void requestLocation(boolean activar) {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (activar) {
            // Without the location permission, true does nothing; this method never asks for the
            // permission.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener);
        } else {
            locationManager.removeUpdates(locationListener);
        }
    }
}
