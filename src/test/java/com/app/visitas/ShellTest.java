/*
 * Covers the app shell from cold start to logout. MainActivity first shows Splash, which checks
 * permissions and moves to Login after its delay; Login syncs the user's data and opens
 * Menu_principal; Salir returns to Login. Each test checks the shown fragment, the latest toast or
 * dialog, the stored events read back by eventos, the AppState preferences, and the services
 * started or stopped. The last test runs LocationService by itself after the activity is destroyed
 * and the singletons are reset, and checks that fixes and stored events reach the stub server.
 */
package com.app.visitas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.app.visitas.Services.Database.EventoRepository;
import com.app.visitas.Services.Database.LocationRepository;
import com.app.visitas.Services.LocationService;
import com.app.visitas.model.Evento;
import com.app.visitas.model.Values;
import com.app.visitas.model.ValuesRecogidas;
import com.app.visitas.model.db.DatabaseHelper;
import com.app.visitas.model.db.ValuesRepository;
import com.app.visitas.model.db.ValuesRepositoryRecogidas;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The app shell: Splash's start and permission check, Login, Menu_principal with its logout, and
 * the tracking done by LocationService, all against the stub server.
 */
public class ShellTest extends AppTestBase {

    @Test
    public void startShowsSplashThenLoginAfterTheDelay() {
        // Granting everything before the build means Splash has nothing to request.
        grantAll();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        assertTrue(shown() instanceof Splash);
        assertNull("nothing to ask with every permission granted", shadowOf(activity).getLastRequestedPermission());
        // Splash is still shown after 900 ms and Login after another 200 ms, so the switch falls
        // between 900 and 1100 ms.
        idle(900);
        assertTrue(shown() instanceof Splash);
        idle(200);
        assertTrue(shown() instanceof Login);
    }

    @Test
    public void deniedPermissionShowsTheRetryDialogThatAsksAgain() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        ShadowActivity.PermissionsRequest req = shadowOf(activity).getLastRequestedPermission();
        assertNotNull(req);
        assertTrue(Arrays.asList(req.requestedPermissions).contains(Manifest.permission.ACCESS_FINE_LOCATION));
        int[] results = new int[req.requestedPermissions.length];
        // A new int array is all zeros, which is PERMISSION_GRANTED, so only entry 1 is denied;
        // that single denial must bring up the retry dialog.
        results[1] = PackageManager.PERMISSION_DENIED;
        activity.onRequestPermissionsResult(req.requestCode, req.requestedPermissions, results);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof AlertDialog && dialog.isShowing());
        TextView message = dialog.findViewById(android.R.id.message);
        assertTrue(message.getText().toString().startsWith("Debe conceder todos los permisos"));

        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        // The positive button must record a new permission request, which is a different object
        // from the first.
        assertNotSame("Reintentar asks again", req, shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void splashWaitsForThePermissionAnswerThenGoesOnOnce() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        List<Fragment> logins = new ArrayList<>();
        // Counts Login creations in this activity's own fragment manager, to prove that Splash
        // navigates exactly once.
        activity.getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentCreated(FragmentManager fm, Fragment f, Bundle state) {
                if (f instanceof Login)
                    logins.add(f);
            }
        }, false);
        ShadowActivity.PermissionsRequest req = shadowOf(activity).getLastRequestedPermission();
        // With the request unanswered, Splash stays past its usual delay.
        idle(1100);
        assertTrue("the request is still open", shown() instanceof Splash);

        grantAll();
        // An all-zero results array grants every requested permission.
        activity.onRequestPermissionsResult(req.requestCode, req.requestedPermissions, new int[req.requestedPermissions.length]);
        // Both the answer and the resume happen before Login appears, and only one Login may be
        // created from them.
        controller.pause().resume();   // the permission dialog has closed
        idle(1100);
        assertTrue(shown() instanceof Login);
        assertEquals(1, logins.size());
    }

    @Test
    public void goodLoginSyncsStoresLoginAndShowsMenu() {
        launch();
        login("carlos", "1234");
        waitFor(() -> shown() instanceof Menu_principal);

        List<String> guias = new ArrayList<>();
        // The login sync stored the five deliveries and two pickups the stub server holds for
        // carlos.
        for (Values v : ValuesRepository.getInstance(activity).getAll())
            guias.add(v.field2);
        Collections.sort(guias);
        assertEquals(Arrays.asList("G100", "G101", "G102", "G103", "G104"), guias);
        List<String> recogidas = new ArrayList<>();
        for (ValuesRecogidas v : ValuesRepositoryRecogidas.getInstance(activity).getAll())
            recogidas.add(v.field2);
        Collections.sort(recogidas);
        assertEquals(Arrays.asList("R300", "R301"), recogidas);

        // A good login stores exactly one LOGIN event, remembers the user, and starts
        // LocationService.
        assertEquals(Arrays.asList("LOGIN carlos"), eventos());
        assertEquals("carlos", AppState.preference.getUSER());
        assertTrue(AppState.preference.getREMEMBER());
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(LocationService.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void emptyOrRefusedLoginStaysOnLoginWithAToast() {
        launch();
        login("carlos", "");
        // An empty password is refused at once with a toast; the wrong password below needs the
        // server's reply, so the test waits for it.
        assertEquals("Ingrese usuario y contraseña", ShadowToast.getTextOfLatestToast());

        login("carlos", "9999");
        waitFor(() -> "Usuario o contraseña incorrectos".equals(ShadowToast.getTextOfLatestToast()));
        idle(0);
        assertTrue(shown() instanceof Login);
        // A refused login leaves remember unset and stores no event.
        assertFalse(AppState.preference.getREMEMBER());
        assertTrue(eventos().isEmpty());
    }

    @Test
    public void rememberedStartSyncsToMenuWhoseButtonsOpenTheirScreens() {
        launchLoggedIn();
        assertEquals(5, ValuesRepository.getInstance(activity).getAll().size());

        int[] botones = {R.id.btn_entregas, R.id.btn_visitas, R.id.btn_recogidas, R.id.btn_cajas};
        Class<?>[] pantallas = {ListValues.class, ListValuesVisitas.class, ListRecogidas.class, ListBoxes.class};
        for (int i = 0; i < botones.length; i++) {
            Class<?> pantalla = pantallas[i];
            activity.findViewById(botones[i]).performClick();
            waitFor(() -> pantalla.isInstance(shown()));
            // popBackStack is asynchronous, so the loop waits for the menu before pressing the
            // next button.
            activity.getSupportFragmentManager().popBackStack();
            waitFor(() -> shown() instanceof Menu_principal);
        }
    }

    @Test
    public void salirStoresLogoutForgetsTheLoginAndShowsLogin() {
        launchLoggedIn();
        activity.findViewById(R.id.btn_salir).performClick();
        waitFor(() -> shown() instanceof Login);

        // Salir stores a LOGOUT event, clears remember, and stops LocationService.
        assertEquals(Arrays.asList("LOGOUT carlos"), eventos());
        assertFalse(AppState.preference.getREMEMBER());
        Intent stopped = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService();
        assertEquals(LocationService.class.getName(), stopped.getComponent().getClassName());
    }

    @Test
    public void locationServiceStartedAloneSendsEachFixAndStoresLowBattery() throws Exception {
        launchLoggedIn();
        Application app = RuntimeEnvironment.getApplication();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(LocationService.class.getName(), started.getComponent().getClassName());
        // The process is gone: the system starts the sticky service again, without MainActivity.
        waitForSync();
        // The activity is torn down and the singletons reset, so the service created next runs
        // with nothing left over from the app.
        controller.pause().stop().destroy();
        resetSingletons();
        DatabaseHelper.DB_PATH = "";
        // The service is started with the same intent the app used.
        LocationService service = Robolectric.buildService(LocationService.class, started).create().startCommand(0, 1).get();

        // A battery-low broadcast must store a BATERIA BAJA event for the remembered user.
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_LOW));
        idle(0);
        assertEquals(Arrays.asList("BATERIA BAJA carlos"), eventos());

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(-0.2);
        fix.setLongitude(-78.5);
        fix.setSpeed(3f);
        fix.setBearing(90f);
        fix.setTime(System.currentTimeMillis());
        // The fix carries both a wall-clock time and an elapsed-realtime stamp taken now.
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) service.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);

        // Exactly one location is posted, carrying the user, coordinates, speed and bearing; the
        // local location store then empties.
        waitFor(() -> server.locations().size() == 1);
        JSONObject sent = server.locations().get(0);
        assertEquals("carlos", sent.getString("Usuario"));
        assertEquals(-0.2, sent.getDouble("Latitud"), 1e-9);
        assertEquals(-78.5, sent.getDouble("Longitud"), 1e-9);
        assertEquals(3.0, sent.getDouble("Velocidad"), 1e-6);
        assertEquals(90.0, sent.getDouble("Orientacion"), 1e-6);
        waitFor(() -> LocationRepository.getInstance(service).getAll().isEmpty());
        // The stored events follow the fixes to the server.
        waitFor(() -> server.eventos().size() == 1 && eventos().isEmpty());
        // The only event the server received is the battery event stored earlier.
        assertEquals("BATERIA BAJA", server.eventos().get(0).getString("evento"));

        // The app opened later in that process finds the user's deliveries.
        launchLoggedIn();
        activity.findViewById(R.id.btn_entregas).performClick();
        waitFor(() -> shown() instanceof ListValues);
        waitForSync();
        ListView lista = activity.findViewById(R.id.rv_list);
        // Waits until the list shows at least one delivery row.
        waitFor(() -> lista.getAdapter() != null && lista.getAdapter().getCount() > 0);
    }

    /**
     * Fills both fields and presses Ingresar without waiting; callers wait for the result
     * themselves.
     */
    void login(String usuario, String password) {
        ((EditText) activity.findViewById(R.id.tb_usuario)).setText(usuario);
        ((EditText) activity.findViewById(R.id.tb_password)).setText(password);
        activity.findViewById(R.id.btn_ingresar).performClick();
    }

    /** The stored events as "evento men_cod". */
    List<String> eventos() {
        List<String> out = new ArrayList<>();
        // Reads every event stored through the current activity's repository; the list is empty
        // when none is stored.
        for (Evento e : EventoRepository.getInstance(activity).getAll())
            out.add(e.evento + " " + e.men_cod);
        return out;
    }
}
