/*
 * Checks the route map opened by the deliveries list's route button, and the page indicators of
 * the image pager. abrirMapa logs in, optionally feeds a GPS fix, opens Entregas and waits for its
 * sync. guardarYPulsarRuta then stores extra rows, presses the route button and captures the
 * GoogleMap into the map field through getMapAsync. The tests use that field to read the markers,
 * the projection and the info windows. Native graphics mode lets them compare marker icon pixels
 * and use real view sizes when locating buttons inside an info window.
 */
package com.app.visitas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.app.visitas.model.Values;
import com.app.visitas.model.db.ValuesRepository;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/** The route map opened from the deliveries list, and the image pager's indicators. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapsTest extends AppTestBase {
    /**
     * Set by the getMapAsync callback; it is null until guardarYPulsarRuta has run.
     */
    private GoogleMap map;

    /**
     * Logs in as carlos, with a fix at (-12.045, -77.030) next to G101 or none, opens Entregas and,
     * once its sync is done, stores the rows {guía, latitud, longitud} given after the synced ones,
     * then presses the route button.
     */
    private void abrirMapa(boolean conFix, String[]... filas) {
        launchLoggedIn();
        if (conFix)
            fijarUbicacion();
        ((Menu_principal) shown()).main_view.findViewById(R.id.btn_entregas).performClick();
        idle(0);
        waitForSync();
        guardarYPulsarRuta(filas);
    }

    private void guardarYPulsarRuta(String[]... filas) {
        for (String[] fila : filas) {
            Values v = new Values();
            v.field2 = fila[0];
            // Extra rows share field15 and field22; field20 and field21 hold the coordinates as
            // text, so tests can pass blanks or text that does not parse.
            v.field15 = "Sin ubicacion";
            v.field20 = fila[1];
            v.field21 = fila[2];
            v.field22 = "Entrega";
            ValuesRepository.getInstance(activity).create(v);
        }
        ((ListValues) shown()).btn_ruta.performClick();
        idle(0);
        ((MapFragment) activity.getFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map = m);
        idle(0);
    }

    private void fijarUbicacion() {
        Location aqui = new Location(LocationManager.GPS_PROVIDER);
        aqui.setLatitude(-12.045);
        aqui.setLongitude(-77.030);
        aqui.setAccuracy(5);
        aqui.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(aqui);
    }

    private static int centro(Bitmap b) {
        // Only the centre pixel is compared, which is enough to tell the numbered icons apart.
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }

    @Test
    public void rutaPorVecinoMasCercanoConMarcadoresNumerados() throws Exception {
        Locale antes = Locale.getDefault();
        Locale.setDefault(new Locale("es", "ES"));   // decimal comma
        try {
            abrirMapa(true);
        } finally {
            // The default locale is restored even if opening the map fails, so later tests do not
            // run under it; the markers are already built by then.
            Locale.setDefault(antes);
        }
        // Nearest first from the start: G101, G102, G100, G104, G103 (by plain distance from the
        // start G103 would come before G100).
        String[] ruta = {"G101", "G102", "G100", "G104", "G103"};
        int[] numeros = {R.drawable.uno, R.drawable.dos, R.drawable.tres, R.drawable.cuatro, R.drawable.cinco};
        // Markers are read in creation order, so index i is the i-th stop and must carry the icon
        // numeros[i].
        List<Marker> markers = map.getMarkers();
        assertEquals(ruta.length, markers.size());
        for (int i = 0; i < ruta.length; i++) {
            Marker m = markers.get(i);
            JSONObject fila = server.row("data", ruta[i]);
            assertEquals("Nombre: " + fila.getString("nombre"), m.getTitle());
            assertEquals("Guia: " + ruta[i], m.getSnippet());
            // Positions are compared with the server's text coordinates, parsed here, within a
            // tolerance of 1e-4.
            assertEquals(Double.parseDouble(fila.getString("latitud")), m.getPosition().latitude, 1e-4);
            assertEquals(Double.parseDouble(fila.getString("longitud")), m.getPosition().longitude, 1e-4);
            Bitmap numero = ((BitmapDrawable) activity.getResources().getDrawable(numeros[i])).getBitmap();
            assertEquals("icon of stop " + (i + 1), centro(numero), centro(m.getIcon().getBitmap()));
        }
    }

    /** Presses a button of the marker's shown info window through the map's wrapper layout. */
    private Intent pulsar(Marker marker, int boton) {
        View ventana = marker.getInfoWindowView();
        View b = ventana.findViewById(boton);
        // Finds the button's centre in info-window coordinates by starting at half its size and
        // adding each ancestor's offset up to the window root.
        int bx = b.getWidth() / 2, by = b.getHeight() / 2;
        for (View v = b; v != ventana; v = (View) v.getParent()) {
            bx += v.getLeft();
            by += v.getTop();
        }
        Point p = map.getProjection().toScreenLocation(marker.getPosition());
        // The window is centred horizontally on the marker's screen point and placed above it by
        // its own height plus 59 dp; adding the button offset gives the screen point to touch.
        float x = p.x - ventana.getWidth() / 2 + bx;
        float y = p.y - ventana.getHeight() - MapsActivity.getPixelsFromDp(activity, 59) + by;
        View wrapper = activity.findViewById(R.id.map_relative_layout);
        // Drains previously started activities so the intent returned at the end is the one this
        // press fired.
        while (shadowOf(activity).getNextStartedActivity() != null)
            ;
        // A down event and then an up event at the same point are sent to the map's wrapper
        // layout, which routes the touch to the window button.
        for (int accion : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent ev = MotionEvent.obtain(0, 0, accion, x, y, 0);
            wrapper.dispatchTouchEvent(ev);
            ev.recycle();
        }
        idle(200);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void wazeYMapsLlevanALaParadaAunqueHayaFilaSinUbicacion() {
        // The extra row with blank coordinates adds no marker, so five remain, and G100's buttons
        // must still navigate to G100's own coordinates.
        abrirMapa(true, new String[]{"G900", "", ""});
        assertEquals(5, map.getMarkers().size());
        Marker g100 = null;
        for (Marker m : map.getMarkers())
            if (m.getSnippet().equals("Guia: G100"))
                g100 = m;
        g100.showInfoWindow();

        // Waze gets the coordinates joined by a bare comma, while the Google Maps intent uses a
        // spaced comma, driving mode and the maps package.
        assertEquals("waze://?ll=-12.08,-77.035&navigate=yes", pulsar(g100, R.id.buttonWaze).getDataString());
        Intent maps = pulsar(g100, R.id.buttonMaps);
        assertEquals("google.navigation:q=-12.08 , -77.035&mode=d", maps.getDataString());
        assertEquals("com.google.android.apps.maps", maps.getPackage());
    }

    @Test
    public void sinFixLaRutaMuestraSoloLasParadasConCoordenadas() {
        // Without a fix, the rows at 0,0 and the row with unparsable text get no marker, leaving
        // only the five server stops.
        abrirMapa(false, new String[]{"G900", "0.0", "0.0"}, new String[]{"G901", "abc", "def"});
        List<String> paradas = new ArrayList<>();
        for (Marker m : map.getMarkers())
            paradas.add(m.getSnippet());
        Collections.sort(paradas);
        assertEquals(Arrays.asList("Guia: G100", "Guia: G101", "Guia: G102", "Guia: G103", "Guia: G104"), paradas);
        // The camera fits those stops, so 0,0 lies east of the view.
        View mapa = activity.findViewById(R.id.map_relative_layout);
        assertTrue(map.getProjection().toScreenLocation(new LatLng(0, 0)).x > mapa.getWidth());

        // Only a stop whose coordinates don't parse: the route takes it and it gets no marker.
        activity.getSupportFragmentManager().popBackStackImmediate();
        // Waits for the list's sync after going back, so the deletion that follows is not
        // overtaken by that sync.
        waitForSync();
        ValuesRepository repo = ValuesRepository.getInstance(activity);
        // Every stored delivery is removed so the route holds only G901.
        for (Values v : repo.getAll())
            repo.delete(v);
        guardarYPulsarRuta(new String[]{"G901", "abc", "def"});
        assertTrue(map.getMarkers().isEmpty());
    }

    @Test
    public void indicadoresDelPagerMarcanLaImagenElegida() {
        launch();
        LinearLayout nav = new LinearLayout(activity);
        ArrayList<Uri> imagenes = new ArrayList<Uri>(Arrays.asList(Uri.parse("file:///sdcard/a.jpg"),
                Uri.parse("file:///sdcard/b.jpg"), Uri.parse("file:///sdcard/c.jpg")));
        ImagePagerAdapter adapter = new ImagePagerAdapter(imagenes, nav);
        for (int elegida : new int[]{0, 2}) {
            // Each selection leaves exactly one indicator per image; the count staying at 3 after
            // the second call shows indicators are not added twice.
            adapter.onPageSelected(elegida);
            assertEquals(3, nav.getChildCount());
            for (int i = 0; i < 3; i++) {
                int fondo = shadowOf(nav.getChildAt(i).getBackground()).getCreatedFromResId();
                // Only the selected index gets the active background; checking 0 and 2 covers both
                // ends.
                assertEquals(i == elegida ? R.drawable.gtc_nav_bar_active : R.drawable.gtc_nav_bar_inactive, fondo);
            }
        }
    }
}
