/*
 * Starts the app once against a local stub server and records what the first screen shows,
 * printing the visible texts and saving a PNG drawn from the window's view tree. The server URLs
 * are set before the activity is built, so every call the app makes during start reaches the stub.
 */
package com.app.visitas;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.app.visitas.stubserver.StubServer;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start on this machine (not part of the test run): the app's server is stubs/server on a
 * free 127.0.0.1 port, Robolectric hosts MainActivity, and the screen reached after the splash is
 * printed and saved as target/start-screen.png. Run with: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        // Port 0 asks the system for any free port.
        StubServer server = StubServer.start(0);
        ApiHelper.BASE_URL = server.url("api.php");
        ListBoxes.BASE_URL = server.url("datosGuia.php");
        ListBoxes.BASE_URL_CAJAS = server.url("datosCajas.php");
        ListBoxes.BASE_URL_GUARDAR = server.url("guardarCaja.php");
        Application app = RuntimeEnvironment.getApplication();
        // Granted before the activity starts, so its permission checks pass.
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the main looper for 1.5 s of simulated time, so the splash's delayed step has
        // happened.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        System.out.println("Servidor: " + ApiHelper.BASE_URL);
        // Prints "-" when the container holds no fragment.
        System.out.println("Pantalla: " + (shown == null ? "-" : shown.getClass().getSimpleName()));
        View root = activity.getWindow().getDecorView();
        print(root);
        // A fixed 480 by 800 pixel measure and layout give the view tree a size to draw at.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, which is the project folder under Maven;
        // try-with-resources closes the file.
        try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Captura: target/start-screen.png");
        server.stop();
    }

    /** Prints the text, or the hint of an empty field, of every visible text view. */
    static void print(View v) {
        // An invisible view is skipped together with all its children.
        if (v.getVisibility() != View.VISIBLE)
            return;
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            String text = t.getText().toString();
            if (text.isEmpty() && t.getHint() != null)
                text = "[" + t.getHint() + "]";
            // Empty text with no hint prints nothing; EditText is tested before Button, since both
            // are TextViews, and any other TextView prints as texto.
            if (!text.isEmpty())
                System.out.println("  " + (v instanceof EditText ? "campo " : v instanceof android.widget.Button ? "botón " : "texto ") + text);
        }
        // Children are walked in order, so the output follows the view tree depth first.
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                print(((ViewGroup) v).getChildAt(i));
    }
}
