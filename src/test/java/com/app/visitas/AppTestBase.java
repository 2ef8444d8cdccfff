/*
 * Gives each Robolectric test a clean start: the static state of the app's singletons is wiped
 * before and after each test, and a new stub server is started with the app's URLs pointed at it.
 * launch, waitFor, idle and drainBackground step the main looper and the AsyncTask serial
 * executor, so a test can wait for screens and background syncs.
 */
package com.app.visitas;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.app.visitas.Services.Database.DatabaseManagerService;
import com.app.visitas.Services.Database.EventoRepository;
import com.app.visitas.Services.Database.LocationRepository;
import com.app.visitas.model.SyncDataTask;
import com.app.visitas.model.db.DatabaseManager;
import com.app.visitas.model.db.EntityRepository;
import com.app.visitas.model.db.ValuesRepository;
import com.app.visitas.model.db.ValuesRepositoryRecogidas;
import com.app.visitas.model.iPreferences;
import com.app.visitas.stubserver.StubServer;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Base of the Robolectric tests: a fresh stub server and fresh app singletons for every test, the
 * app pointed at the stub, and helpers to start MainActivity and wait for background work.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected StubServer server;
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    @Before
    public void startServer() throws Exception {
        // Also reset first, so state left by a test that failed before its teardown does not leak
        // in.
        resetSingletons();
        server = StubServer.start(0);
        ApiHelper.BASE_URL = server.url("api.php");
        ListBoxes.BASE_URL = server.url("datosGuia.php");
        ListBoxes.BASE_URL_CAJAS = server.url("datosCajas.php");
        ListBoxes.BASE_URL_GUARDAR = server.url("guardarCaja.php");
    }

    @After
    public void stopServer() throws Exception {
        // A sync still running would make the next test's repositories on this test's database.
        drainBackground();
        // Runs main-thread posts such as onPostExecute, which can queue more tasks, so the
        // executor is drained again afterwards.
        idle(0);
        drainBackground();
        if (server != null)
            server.stop();
        resetSingletons();
    }

    static void resetSingletons() throws Exception {
        Class<?>[] holders = {AppState.class, iPreferences.class, SyncDataTask.class, DatabaseManager.class,
                DatabaseManagerService.class, EntityRepository.class, ValuesRepository.class,
                ValuesRepositoryRecogidas.class, EventoRepository.class, LocationRepository.class};
        for (Class<?> c : holders) {
            for (Field f : c.getDeclaredFields()) {
                int m = f.getModifiers();
                // Skips instance fields, final fields and primitive non-boolean fields, so an int
                // counter such as a manager's usuarios keeps its value; getHelper sets it back to
                // 0 when it builds a new helper, so the value does not carry over.
                if (!Modifier.isStatic(m) || Modifier.isFinal(m) || f.getType().isPrimitive() && f.getType() != boolean.class)
                    continue;
                f.setAccessible(true);
                Object o = f.get(null);
                // Open helpers are closed before their field is cleared, so no database stays open
                // into the next test.
                if (o instanceof OrmLiteSqliteOpenHelper)
                    ((OrmLiteSqliteOpenHelper) o).close();
                // Booleans go to false and other object fields except String go to null; String
                // fields keep their value.
                if (f.getType() == boolean.class)
                    f.setBoolean(null, false);
                else if (!f.getType().isPrimitive() && f.getType() != String.class)
                    f.set(null, null);
            }
        }
    }

    protected void grantAll() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /** Starts MainActivity with every permission granted and lets Splash's delay pass. */
    protected MainActivity launch() {
        grantAll();
        // setup drives the activity through create, start and resume.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle(1100);
        return activity;
    }

    /** Logs in as the stub's user through the stored preferences, as a remembered login. */
    protected MainActivity launchLoggedIn() {
        grantAll();
        iPreferences p = iPreferences.Get_Instance();
        p.setContext(RuntimeEnvironment.getApplication());
        p.setUSER("carlos");
        p.setREMEMBER(true);
        launch();
        // Done once the remembered login has put Menu_principal in the fragment container.
        waitFor(() -> shown() instanceof Menu_principal);
        return activity;
    }

    /** Waits until the AsyncTasks queued so far (they run one at a time) have done their work. */
    protected static void drainBackground() {
        AtomicBoolean done = new AtomicBoolean();
        // The serial executor runs tasks in order, so this marker runs only after every task
        // queued before it.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> done.set(true));
        waitFor(done::get);
    }

    /** Lets the sync a screen started on resume finish, as a sync started meanwhile is skipped. */
    protected static void waitForSync() {
        idle(0);
        drainBackground();
        // The looper and the executor are stepped first, so a sync posted on resume has started
        // before the flag is checked.
        waitFor(() -> !SyncDataTask.running);
    }

    protected Fragment shown() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    protected static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper until the condition holds, failing after ten seconds. */
    protected static void waitFor(BooleanSupplier condition) {
        // Uses wall-clock time, not looper time, so the ten seconds pass even while the looper is
        // only being idled.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                fail("timed out waiting");
            try {
                // The pause lets background threads run before the next check.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            // idle runs only main-looper work that is already due, including results posted by
            // finished tasks.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
