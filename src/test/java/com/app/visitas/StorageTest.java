/*
 * Exercises local storage through the two row repositories and the preferences. Each test calls
 * launch() first, then builds Values or ValuesRecogidas rows, either from the stub server's seed
 * entity and rows or field by field. It stores them, then checks field queries, text search
 * (buscar), the sync and edited filters and getToRemove. The first test also tears the activity
 * down, resets the singletons and launches again. That checks that preferences and the stored
 * database survive a restart and that the remembered user's sync merges into it.
 */
package com.app.visitas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.app.visitas.model.Values;
import com.app.visitas.model.ValuesRecogidas;
import com.app.visitas.model.db.ValuesRepository;
import com.app.visitas.model.db.ValuesRepositoryRecogidas;
import com.app.visitas.model.iPreferences;
import com.app.visitas.stubserver.StubServer;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;

/** Values / ValuesRecogidas in the copied database, the repositories, the preferences. */
public class StorageTest extends AppTestBase {

    /**
     * Reads the seed JSON at StubServer.SEED as UTF-8 and returns its "entity" object, which
     * supplies the schema strings and the entity name passed to the row constructors.
     */
    private static JSONObject entity() throws Exception {
        return new JSONObject(new String(Files.readAllBytes(Paths.get(StubServer.SEED)), StandardCharsets.UTF_8))
                .getJSONObject("entity");
    }

    /**
     * Gathers field2 of each row and sorts it, so assertions do not depend on query order;
     * anything that is not a Values is cast to ValuesRecogidas, so another type throws
     * ClassCastException.
     */
    private static List<String> guias(List<? extends Object> rows) {
        List<String> out = new ArrayList<>();
        for (Object o : rows)
            out.add(o instanceof Values ? ((Values) o).field2 : ((ValuesRecogidas) o).field2);
        Collections.sort(out);
        return out;
    }

    @Test
    public void rowsAreStoredFoundListedAndKeptAcrossStarts() throws Exception {
        launch();
        JSONObject e = entity();
        String schema = e.getString("schema"), schemaR = e.getString("schemaRecogidas");
        JSONObject row = server.row("data", "G100"), rowR = server.row("dataRecogidas", "R300");

        // v is flagged sync before create so getSync (below) returns it; the local row keeps the
        // default sync flag and so stays out of that list.
        ValuesRepository repo = ValuesRepository.getInstance(activity);
        Values v = new Values(row.toString(), schema, e.getString("name"));
        v.sync = true;
        repo.create(v);
        // L1 is not on the server and is flagged edited; it is checked again after the restart to
        // show the database file was kept.
        Values local = new Values("{\"guia\":\"L1\",\"nombre\":\"Solo local\"}", schema, "envios");
        local.edited = true;
        repo.create(local);
        List<Values> found = repo.queryForEq("field2", "G100");
        assertEquals(1, found.size());
        assertEquals("Ferretería Lima", found.get(0).field15);
        assertEquals("Entrega", found.get(0).field22);
        assertEquals("", found.get(0).field30);
        // buscar matches part of a field: "Ferreter" is only the start of "Ferretería Lima" and
        // still finds G100; L1 matches neither word.
        assertEquals(Arrays.asList("G100"), guias(repo.buscar("Arequipa")));   // field3
        assertEquals(Arrays.asList("G100"), guias(repo.buscar("Ferreter")));   // field15
        assertEquals(Arrays.asList("G100"), guias(repo.getSync()));

        ValuesRepositoryRecogidas repoR = ValuesRepositoryRecogidas.getInstance(activity);
        ValuesRecogidas r = new ValuesRecogidas(rowR.toString(), schemaR, "envios");
        r.sync = true;
        repoR.create(r);
        // Fragment_Form_ElementRecogidas finds the stored row through this round trip.
        ValuesRecogidas back = new ValuesRecogidas(r.getJson(schemaR).toString(), schemaR, "envios");
        // The round trip through getJson must keep field2, or this lookup finds no row.
        assertEquals(1, repoR.queryForEq("field2", back.field2).size());
        assertEquals("Textiles Andinos", repoR.queryForEq("field2", "R300").get(0).field3);
        assertEquals(Arrays.asList("R300"), guias(repoR.buscar("Colonial")));   // field4
        assertEquals(Arrays.asList("R300"), guias(repoR.getSync()));
        // "Arequipa" finds G100 through Values but nothing through repoR, so a match in one
        // repository does not leak into the other.
        assertTrue(repoR.buscar("Arequipa").isEmpty());

        // As Login does; then the app is started again in a new process.
        AppState.preference.setUSER("carlos");
        AppState.preference.setREMEMBER(true);
        // resetSingletons after destroy makes the next getInstance calls build fresh objects, as a
        // new process would; the new preferences object needs setContext before any read.
        controller.pause().stop().destroy();
        resetSingletons();
        iPreferences p = iPreferences.Get_Instance();
        p.setContext(activity.getApplicationContext());
        assertEquals("carlos", p.getUSER());
        assertTrue(p.getREMEMBER());
        // Database_Init stays true from the first start, which is what keeps the second launch
        // from copying the database again.
        assertTrue(p.getBoolean(iPreferences.Database_Init));
        // Stored as an int, 7 must read back as exactly 7.0, hence the zero delta.
        p.setInt(iPreferences.CITY, 7);   // read back as a double too
        assertEquals(7.0, p.getDouble(iPreferences.CITY), 0);

        launch();
        waitFor(() -> shown() instanceof Menu_principal);   // remembered: synced, no login
        // The file was not copied again: the local-only edited row is still there, with the rows
        // the remembered user's sync brought in.
        repo = ValuesRepository.getInstance(activity);
        assertEquals(1, repo.queryForEq("field2", "L1").size());
        // Only one G100 appears: the G100 created above and the one the sync brings in end up as a
        // single row.
        assertEquals(Arrays.asList("G100", "G101", "G102", "G103", "G104", "L1"), guias(repo.getAll()));
    }

    @Test
    public void rawQueriesMapBooleansAndNumbers() throws Exception {
        launch();
        ValuesRepository repo = ValuesRepository.getInstance(activity);
        Values v = new Values();
        v.field2 = "G1";
        v.sync = true;
        repo.create(v);
        Values plain = new Values();
        plain.field2 = "G2";
        repo.create(plain);
        // create assigns the generated id back into the object, so v.id is usable right after.
        assertTrue(v.id > 0);

        List<Values> sync = repo.getSync();   // SQLite hands the mapper "1"/"0" and the id as text
        assertEquals(1, sync.size());
        assertEquals(v.id, sync.get(0).id);
        assertTrue(sync.get(0).sync);
        assertFalse(sync.get(0).edited);
        assertEquals("G1", sync.get(0).field2);
        // field1 was never set yet comes back as the empty string, not null.
        assertEquals("", sync.get(0).field1);

        ValuesRepositoryRecogidas repoR = ValuesRepositoryRecogidas.getInstance(activity);
        ValuesRecogidas r = new ValuesRecogidas();
        r.field2 = "R1";
        r.edited = true;
        repoR.create(r);
        // getEdited returns r alone; its sync flag was left at the default false.
        List<ValuesRecogidas> edited = repoR.getEdited();
        assertEquals(1, edited.size());
        assertEquals(r.id, edited.get(0).id);
        assertTrue(edited.get(0).edited);
        assertFalse(edited.get(0).sync);
    }

    @Test
    public void getToRemoveKeepsListedAndEditedRows() throws Exception {
        launch();
        ValuesRepository repo = ValuesRepository.getInstance(activity);
        // Three unedited-or-edited rows: G901 alone is flagged edited.
        for (String g : new String[]{"G100", "G900", "G901"}) {
            Values v = new Values();
            v.field2 = g;
            v.edited = g.equals("G901");
            repo.create(v);
        }
        // getToRemove returns unedited rows whose field2 is not in the list: G100 is listed and
        // G901 is edited, leaving G900; G101 is listed but not stored and is simply ignored.
        assertEquals(Arrays.asList("G900"), guias(repo.getToRemove("field2", Arrays.asList("G100", "G101"))));
        // An empty list (the server lists no row) gives every unedited row.
        assertEquals(Arrays.asList("G100", "G900"), guias(repo.getToRemove("field2", new ArrayList<String>())));

        ValuesRepositoryRecogidas repoR = ValuesRepositoryRecogidas.getInstance(activity);
        for (String g : new String[]{"R300", "R900", "R901"}) {
            ValuesRecogidas v = new ValuesRecogidas();
            v.field2 = g;
            v.edited = g.equals("R901");
            repoR.create(v);
        }
        // Same rule for the recogidas: R300 listed, R901 edited, so only R900.
        assertEquals(Arrays.asList("R900"), guias(repoR.getToRemove("field2", Arrays.asList("R300"))));
    }
}
