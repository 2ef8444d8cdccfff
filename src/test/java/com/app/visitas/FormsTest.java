/*
 * Exercises the delivery and pickup forms opened by tapping a row in the lists, under Robolectric
 * with the stub server. openPickup and openDelivery press the menu button, wait for the list and
 * its sync, and then tap finds the row by the guía held in the row view's tag. Form inputs are
 * looked up by field name through the FormManager's widgets. Results are checked in three places:
 * the form's views, the locally stored ValuesRecogidas rows, and the rows the server received.
 * Some tests turn the phone or recreate the activity to check that the shown form and any typed
 * text survive.
 */
package com.app.visitas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.res.Configuration;
import android.location.Location;
import android.location.LocationManager;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.app.visitas.formgenerator.FormManager;
import com.app.visitas.formgenerator.FormWidget;
import com.app.visitas.model.Values;
import com.app.visitas.model.ValuesRecogidas;
import com.app.visitas.model.db.DatabaseManager;
import com.app.visitas.model.db.ValuesRepositoryRecogidas;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The pickup and delivery forms reached from the list screens. */
public class FormsTest extends AppTestBase {

    @Test
    public void pickupArrivalSavedThenReopenedStampsSalidaAndFinalizarSendsBoth() {
        launchLoggedIn();
        Fragment_Form_ElementRecogidas form = openPickup("R300");
        // The piezas field starts with the value 3 from the stored R300 row.
        assertEquals("3", input(form.form_manager, "piezas").getText().toString());
        View v = form.getView();
        // Pressing llegada stamps a non-empty arrival time and reveals the salida button.
        v.findViewById(R.id.btn_llegada).performClick();
        String llegada = ((TextView) v.findViewById(R.id.llegada)).getText().toString();
        assertNotEquals("", llegada);
        assertEquals(View.VISIBLE, v.findViewById(R.id.btn_salida).getVisibility());
        input(form.form_manager, "recibe").setText("Juan Díaz");
        // Guardar on a pickup only stores the record locally: it is marked edited and not synced,
        // field6 holds recibe, field21 holds llegada, and field22 stays empty.
        v.findViewById(R.id.btn_guardar).performClick();

        ValuesRecogidas row = storedPickup("R300");
        assertTrue(row.edited);
        assertFalse(row.sync);
        assertEquals("Juan Díaz", row.field6);
        assertEquals(llegada, row.field21);
        assertEquals("", row.field22);

        // Saving returns to the list; the test waits for the list's sync before tapping the same
        // row again.
        waitFor(() -> shown() instanceof ListRecogidas);
        waitForSync();
        Fragment_Form_ElementRecogidas again = (Fragment_Form_ElementRecogidas) tap(R.id.rv_listRecogidas, "R300");
        View w = again.getView();
        // Reopened with a stored llegada, the form hides llegada and offers only salida.
        assertEquals(View.GONE, w.findViewById(R.id.btn_llegada).getVisibility());
        assertEquals(View.VISIBLE, w.findViewById(R.id.btn_salida).getVisibility());
        w.findViewById(R.id.btn_salida).performClick();
        String salida = ((TextView) w.findViewById(R.id.salida)).getText().toString();
        assertNotEquals("", salida);
        input(again.form_manager, "observacion").setText("Dos bultos");
        w.findViewById(R.id.btn_guardar).performClick();
        assertEquals(salida, storedPickup("R300").field22);

        // After the second save, a new form instance for the record appears; the check that it is
        // not again rules out reading the old form's button.
        waitFor(() -> shown() instanceof Fragment_Form_ElementRecogidas && shown() != again);
        Button fin = shown().getView().findViewById(R.id.btn_guardar);
        assertEquals("Finalizar", fin.getText().toString());
        waitForSync();
        fin.performClick();
        // Finalizar sends the record; after waiting on recibe, the test checks observacion,
        // llegada and salida to show that the values from both saves reached the server in one
        // row.
        waitFor(() -> "Juan Díaz".equals(server.row("dataRecogidas", "R300").optString("recibe")));
        JSONObject sent = server.row("dataRecogidas", "R300");
        assertEquals("Dos bultos", sent.optString("observacion"));
        assertEquals(llegada, sent.optString("llegada"));
        assertEquals(salida, sent.optString("salida"));
        waitFor(() -> shown() instanceof ListRecogidas);
    }

    @Test
    public void openFormsKeepWhatWasTypedWhenThePhoneTurns() {
        launchLoggedIn();
        Fragment_Form_Element delivery = openDelivery("G100");
        input(delivery.form_manager, "recibe").setText("Ana Pérez");
        // turnThePhone asserts the activity is not replaced, so the same fragment with its typed
        // text must still be shown.
        turnThePhone();
        assertSame(delivery, shown());
        assertEquals("Ana Pérez", input(delivery.form_manager, "recibe").getText().toString());

        // Two pops leave the form and then the delivery list, returning to the menu.
        activity.getSupportFragmentManager().popBackStackImmediate();
        activity.getSupportFragmentManager().popBackStackImmediate();
        waitFor(() -> shown() instanceof Menu_principal);
        Fragment_Form_ElementRecogidas pickup = openPickup("R300");
        input(pickup.form_manager, "recibe").setText("Juan Díaz");
        turnThePhone();
        assertSame(pickup, shown());
        assertEquals("Juan Díaz", input(pickup.form_manager, "recibe").getText().toString());
    }

    @Test
    public void openFormsComeBackWhenTheSystemRecreatesTheActivity() {
        launchLoggedIn();
        Fragment_Form_ElementRecogidas pickup = openPickup("R300");
        input(pickup.form_manager, "recibe").setText("Juan Díaz");
        // After recreation the form object is new, so it is read again from shown(); the typed
        // name surviving shows the form state was restored.
        recreate();
        pickup = (Fragment_Form_ElementRecogidas) shown();
        assertEquals("Juan Díaz", input(pickup.form_manager, "recibe").getText().toString());
        pickup.getView().findViewById(R.id.btn_guardar).performClick();
        assertEquals("Juan Díaz", storedPickup("R300").field6);

        waitFor(() -> shown() instanceof ListRecogidas);
        activity.getSupportFragmentManager().popBackStackImmediate();
        waitFor(() -> shown() instanceof Menu_principal);
        openDelivery("G100");
        recreate();
        Fragment_Form_Element delivery = (Fragment_Form_Element) shown();
        input(delivery.form_manager, "recibe").setText("Ana Pérez");
        delivery.getView().findViewById(R.id.btn_guardar).performClick();
        waitFor(() -> "Ana Pérez".equals(server.row("data", "G100").optString("recibe")));
    }

    private void recreate() {
        // recreate builds a new activity, so the activity field is refreshed before any helper
        // uses it, and idle(0) then runs the work it posted.
        controller.recreate();
        activity = controller.get();
        idle(0);
    }

    @Test
    public void rowsShownBeforeTheEntityWasStoredOpenTheirFormAfterTheSync() {
        launchLoggedIn();
        // These are parallel arrays: the menu button, the list view id on the screen it opens, and
        // a guía known to be in that list.
        int[] botones = {R.id.btn_entregas, R.id.btn_visitas, R.id.btn_recogidas};
        int[] listas = {R.id.rv_list, R.id.rv_listVisita, R.id.rv_listRecogidas};
        String[] guias = {"G100", "G103", "R300"};
        for (int i = 0; i < botones.length; i++) {
            // The rows are stored, the entity not yet: the list's sync brings it.
            new DatabaseManager().getHelper(activity).getWritableDatabase().execSQL("delete from entity");
            activity.findViewById(botones[i]).performClick();
            waitFor(() -> !(shown() instanceof Menu_principal));
            waitForSync();
            // tap can land on either form type, depending on which list is open.
            android.support.v4.app.Fragment form = tap(listas[i], guias[i]);
            assertTrue(form instanceof Fragment_Form_Element || form instanceof Fragment_Form_ElementRecogidas);
            activity.getSupportFragmentManager().popBackStackImmediate();
            activity.getSupportFragmentManager().popBackStackImmediate();
            waitFor(() -> shown() instanceof Menu_principal);
            waitForSync();   // the list's second resume synced again
        }
    }

    private void turnThePhone() {
        // The orientation is flipped from the current one, so the configuration change always
        // differs from the present state.
        RuntimeEnvironment.setQualifiers(activity.getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_PORTRAIT ? "+land" : "+port");
        controller.configurationChange();
        // The activity must handle the change itself rather than being rebuilt, which is why the
        // same fragment is expected afterwards.
        assertSame(activity, controller.get());
        idle(0);
    }

    @Test
    public void requiredFieldEmptyShowsToastAndSavesNothing() {
        launchLoggedIn();
        Fragment_Form_ElementRecogidas form = openPickup("R300");
        // Clearing the required piezas field must block the save: a toast appears, the form stays
        // shown, and the stored row keeps field5 as 3 with edited still false.
        input(form.form_manager, "piezas").setText("");
        form.getView().findViewById(R.id.btn_guardar).performClick();
        assertEquals("Piezas es obligatorio", ShadowToast.getTextOfLatestToast());
        idle(0);
        assertSame(form, shown());
        ValuesRecogidas row = storedPickup("R300");
        assertFalse(row.edited);
        assertEquals("3", row.field5);
    }

    @Test
    public void rememberedFieldShowsLastValueInNewForm() {
        launchLoggedIn();
        Fragment_Form_ElementRecogidas form = openPickup("R300");
        input(form.form_manager, "recibe").setText("Rosa Mena");
        // Saving recibe on R300 is what makes the new R301 form prefill recibe with Rosa Mena.
        form.getView().findViewById(R.id.btn_guardar).performClick();
        waitFor(() -> shown() instanceof ListRecogidas);
        waitForSync();
        Fragment_Form_ElementRecogidas other = (Fragment_Form_ElementRecogidas) tap(R.id.rv_listRecogidas, "R301");
        assertEquals("Rosa Mena", input(other.form_manager, "recibe").getText().toString());
    }

    @Test
    public void deliveryFormGuardarSendsChangeToServer() {
        launchLoggedIn();
        Fragment_Form_Element form = openDelivery("G100");
        assertEquals("", input(form.form_manager, "recibe").getText().toString());
        // Masking with TYPE_MASK_CLASS drops the variation and flag bits, so any plain text
        // variant passes.
        assertEquals(InputType.TYPE_CLASS_TEXT, input(form.form_manager, "recibe").getInputType() & InputType.TYPE_MASK_CLASS);
        input(form.form_manager, "recibe").setText("Ana Pérez");
        input(form.form_manager, "estado").setText("Entregado");
        // A delivery Guardar reaches the server directly, whereas a pickup save only stores
        // locally until Finalizar.
        form.getView().findViewById(R.id.btn_guardar).performClick();
        waitFor(() -> "Ana Pérez".equals(server.row("data", "G100").optString("recibe")));
        assertEquals("Entregado", server.row("data", "G100").optString("estado"));
        waitFor(() -> shown() instanceof ListValues);
    }

    @Test
    public void gpsFieldHoldsSimulatedFix() {
        launchLoggedIn();
        Fragment_Form_Element form = openDelivery("G100");
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(-12.05);
        fix.setLongitude(-77.03);
        fix.setTime(System.currentTimeMillis());
        // The simulated fix must reach the open form; idle(0) runs the update before the ubicacion
        // widget is read.
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        idle(0);
        // The coordinates appear in the ubicacion value just as they were set on the fix.
        assertEquals("lat:-12.05, lng:-77.03", widget(form.form_manager, "ubicacion").getValue());
    }

    private Fragment_Form_ElementRecogidas openPickup(String guia) {
        activity.findViewById(R.id.btn_recogidas).performClick();
        waitFor(() -> shown() instanceof ListRecogidas);
        waitForSync();
        return (Fragment_Form_ElementRecogidas) tap(R.id.rv_listRecogidas, guia);
    }

    private Fragment_Form_Element openDelivery(String guia) {
        activity.findViewById(R.id.btn_entregas).performClick();
        waitFor(() -> shown() instanceof ListValues);
        waitForSync();
        return (Fragment_Form_Element) tap(R.id.rv_list, guia);
    }

    /** Clicks the row of the shown list whose record has that guía and waits for the form. */
    private android.support.v4.app.Fragment tap(int listId, String guia) {
        android.support.v4.app.Fragment list = shown();
        ListView lv = list.getView().findViewById(listId);
        waitFor(() -> lv.getAdapter() != null);   // set in the list's onResume
        // Each row view is built fresh, with no recycled view, so its tag is the record: Values
        // for deliveries and visits, ValuesRecogidas for pickups, with field2 holding the guía.
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            View row = lv.getAdapter().getView(i, null, lv);
            Object tag = row.getTag();
            String id = tag instanceof Values ? ((Values) tag).field2
                    : tag instanceof ValuesRecogidas ? ((ValuesRecogidas) tag).field2 : null;
            if (guia.equals(id)) {
                row.performClick();
                // The form replaces the list, so the wait lasts until some other fragment is
                // shown.
                waitFor(() -> shown() != list && shown() != null);
                return shown();
            }
        }
        throw new AssertionError("no row " + guia);
    }

    private ValuesRecogidas storedPickup(String guia) {
        // Every stored pickup with that guía is matched and the first is returned; get(0) throws
        // if none is stored.
        return ValuesRepositoryRecogidas.getInstance(activity).queryForEq("field2", guia).get(0);
    }

    private static FormWidget widget(FormManager fm, String name) {
        // Returns the first widget whose field name matches, or fails the test.
        for (FormWidget w : fm.widgets)
            if (w._field_name.equals(name))
                return w;
        throw new AssertionError("no field " + name);
    }

    private static EditText input(FormManager fm, String name) {
        // Each widget's layout holds its editor under the tb_field id.
        return widget(fm, name)._layout.findViewById(R.id.tb_field);
    }
}
