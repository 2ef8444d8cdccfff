/*
 * Drives the boxes screen under Robolectric against the stub server. Each test opens the screen
 * from the logged-in menu and searches a guía, using the dismissal of the loading dialog as the
 * point where the search has finished. It then edits the first box row, presses the update button,
 * and checks the screen fields, the latest toast and the cajas the server recorded for that guía.
 * The helpers buscar, fill, box1 and text all work on the root view that openBoxes returns. The
 * last test builds the two table views directly, with no screen.
 */
package com.app.visitas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The boxes screen reached from Menu_principal's Cajas button, and the table views. */
public class BoxesTest extends AppTestBase {

    @Test
    public void knownGuiaShowsDataAndBoxesAndSavesFullBox() throws Exception {
        View v = openBoxes();
        assertEquals(View.GONE, v.findViewById(R.id.estado_table).getVisibility());
        buscar(v, "1002");
        assertEquals("Datos de la guía", text(v, R.id.table_header));
        assertEquals("1002", text(v, R.id.guia_value));
        assertEquals("Distribuidora Andina", text(v, R.id.remitente_value));
        assertEquals("Cusco", text(v, R.id.cdOrigen_value));
        assertEquals("Jorge Quispe", text(v, R.id.destinatario_value));
        assertEquals("Jr. Lima 120", text(v, R.id.dirDestinatario_value));
        assertEquals("Trujillo", text(v, R.id.cdDestino_value));
        assertEquals(View.VISIBLE, v.findViewById(R.id.estado_table).getVisibility());
        // box1 joins alto, ancho, largo, piezas and peso with single spaces, so this is the first
        // box exactly as the stub server holds it for guía 1002.
        assertEquals("30 40 50 2 12", box1(v));

        fill(v, "35", "45", "55", "3", "14");
        v.findViewById(R.id.btn_actualizarBoxes).performClick();
        // The save finishes asynchronously, so the test waits for the success toast instead of
        // reading the server right after the click.
        waitFor(() -> "Datos guardados correctamente caja 1".equals(ShadowToast.getTextOfLatestToast()));
        List<JSONObject> cajas = server.cajas("1002");
        assertEquals(1, cajas.size());
        JSONObject c = cajas.get(0);
        // The fields are joined so one assertion covers them all; usuario is carlos, the logged-in
        // user, since nothing on screen types it.
        assertEquals("1 35 45 55 3 14 carlos", c.getString("caja") + " " + c.getString("alto") + " "
                + c.getString("ancho") + " " + c.getString("largo") + " " + c.getString("cantidad") + " "
                + c.getString("peso") + " " + c.getString("usuario"));
    }

    @Test
    public void partlyFilledOrEmptyBoxesSendNothing() {
        View v = openBoxes();
        // An unknown guía leaves every data field empty and keeps the estado table hidden.
        buscar(v, "9999");
        assertEquals("", text(v, R.id.guia_value));
        assertEquals("", text(v, R.id.remitente_value));
        assertEquals("", text(v, R.id.destinatario_value));
        assertEquals(View.GONE, v.findViewById(R.id.estado_table).getVisibility());

        buscar(v, "1001");
        assertEquals("Importadora del Pacífico", text(v, R.id.remitente_value));
        // With only alto and ancho filled, the toast names each missing field of box 1, each
        // followed by a space, including the last one.
        fill(v, "10", "20", "", "", "");
        v.findViewById(R.id.btn_actualizarBoxes).performClick();
        assertEquals("Llene los campos: Largo Caja 1 Piezas Caja 1 Peso Caja 1 ", ShadowToast.getTextOfLatestToast());

        fill(v, "", "", "", "", "");
        v.findViewById(R.id.btn_actualizarBoxes).performClick();
        assertEquals("No hay registros llenos", ShadowToast.getTextOfLatestToast());
        // Half a second of idling gives any stray request time to reach the server before
        // asserting that nothing arrived.
        idle(500);
        assertTrue(server.cajas("1001").isEmpty());
    }

    @Test
    public void repliesWithoutGuiaOrCajaArrayClearTheScreen() {
        View v = openBoxes();
        buscar(v, "1002");
        assertEquals("1002", text(v, R.id.guia_value));
        // Objects with neither array: the server's error reply.
        ListBoxes.BASE_URL = server.url("api.php");
        ListBoxes.BASE_URL_CAJAS = server.url("api.php");
        buscar(v, "1002");
        // Runs the queued main-thread work so the cleared fields and the toast can be read.
        idle(0);
        assertEquals("", text(v, R.id.guia_value));
        assertEquals("", text(v, R.id.remitente_value));
        assertEquals("No hay datos disponibles", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void saveEndingAfterTheScreenIsLeftStillReports() throws Exception {
        View v = openBoxes();
        buscar(v, "1002");
        fill(v, "35", "45", "55", "3", "14");
        // The latch task is queued on AsyncTask's serial executor before the click, so any
        // AsyncTask queued behind it there cannot start until hold is counted down; this keeps the
        // save pending while the screen is left.
        CountDownLatch hold = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                hold.await();
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        });
        v.findViewById(R.id.btn_actualizarBoxes).performClick();
        // Back to the menu while the save is still blocked; the toast and the server row that
        // follow show the save completes and reports after its screen is gone.
        activity.getSupportFragmentManager().popBackStackImmediate();
        assertTrue(shown() instanceof Menu_principal);
        hold.countDown();
        waitFor(() -> "Datos guardados correctamente caja 1".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("35", server.cajas("1002").get(0).getString("alto"));
    }

    @Test
    public void tableViewsShowHeaderAndValues() {
        Context ctx = RuntimeEnvironment.getApplication();
        // Built with only a context, both table views show the default header text.
        assertEquals("Header", text(new GeneralTableView(ctx), R.id.table_header));
        assertEquals("Header", text(new ServicioTableView(ctx), R.id.table_header_serv));

        ServicioTableView s = new ServicioTableView(ctx,
                Robolectric.buildAttributeSet().addAttribute(R.attr.headerLabel, "Servicio").build());
        s.setServicioValue("Express");
        s.setPiezasValue("4");
        s.setVolumenValue("0.5");
        assertEquals("Servicio", text(s, R.id.table_header_serv));
        assertEquals("Express", text(s, R.id.servicio_value));
        assertEquals("4", text(s, R.id.piezas_value));
        assertEquals("0.5", text(s, R.id.volumen_value));
    }

    private View openBoxes() {
        launchLoggedIn();
        activity.findViewById(R.id.btn_cajas).performClick();
        waitFor(() -> shown() instanceof ListBoxes);
        return shown().getView();
    }

    /** Searches a guía and waits until the "Cargando" dialog the search shows is dismissed. */
    private static void buscar(View v, String guia) {
        ((EditText) v.findViewById(R.id.tb_buscar)).setText(guia);
        v.findViewById(R.id.btn_buscar).performClick();
        // The dialog is captured right after the click, so the wait watches this search's dialog
        // and not one shown later.
        Dialog loading = ShadowDialog.getLatestDialog();
        waitFor(() -> !loading.isShowing());
    }

    /**
     * Writes only the row-1 fields; passing empty strings clears them, which is how the tests make
     * a box partly filled or empty.
     */
    private static void fill(View v, String alto, String ancho, String largo, String piezas, String peso) {
        ((EditText) v.findViewById(R.id.alto_value1)).setText(alto);
        ((EditText) v.findViewById(R.id.ancho_value1)).setText(ancho);
        ((EditText) v.findViewById(R.id.largo_value1)).setText(largo);
        ((EditText) v.findViewById(R.id.piezas_value1)).setText(piezas);
        ((EditText) v.findViewById(R.id.peso_value1)).setText(peso);
    }

    private static String box1(View v) {
        return text(v, R.id.alto_value1) + " " + text(v, R.id.ancho_value1) + " " + text(v, R.id.largo_value1)
                + " " + text(v, R.id.piezas_value1) + " " + text(v, R.id.peso_value1);
    }

    /**
     * Also reads EditText fields, because EditText is a TextView.
     */
    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }
}
