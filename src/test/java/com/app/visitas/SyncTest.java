/*
 * Runs the app's sync against the stub server. SyncDataTask pulls the entity and rows and pushes
 * edited ones, SyncEventosLoader sends stored events, and a run with the server stopped must keep
 * pending rows. The helpers start each AsyncTask and poll with waitFor until it is FINISHED, so
 * assertions read the database and server only after the task has ended. edit() marks a stored row
 * as a saved form would, with both edited and sync set, which is what makes it pending for the
 * next sync.
 */
package com.app.visitas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.AsyncTask;

import com.app.visitas.Services.Database.EventoRepository;
import com.app.visitas.model.Entity;
import com.app.visitas.model.Evento;
import com.app.visitas.model.SyncDataTask;
import com.app.visitas.model.Values;
import com.app.visitas.model.ValuesRecogidas;
import com.app.visitas.model.db.EntityRepository;
import com.app.visitas.model.db.ValuesRepository;
import com.app.visitas.model.db.ValuesRepositoryRecogidas;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;

/** SyncDataTask and SyncEventosLoader against the stub server. */
public class SyncTest extends AppTestBase {

    /**
     * Sorted field2 values so comparisons ignore row order; a row that is not a Values is cast to
     * ValuesRecogidas.
     */
    private static List<String> guias(List<?> rows) {
        List<String> out = new ArrayList<>();
        for (Object o : rows)
            out.add(o instanceof Values ? ((Values) o).field2 : ((ValuesRecogidas) o).field2);
        Collections.sort(out);
        return out;
    }

    /**
     * The activity is the task's argument; waitFor blocks until the task reports FINISHED.
     */
    private void runSync() {
        SyncDataTask task = new SyncDataTask();
        task.execute(activity);
        waitFor(() -> task.getStatus() == AsyncTask.Status.FINISHED);
    }

    /** Runs the loader and returns what its callback was told. */
    private List<Boolean> runEventos() {
        // told::add records each boolean the callback receives, so a one-element list shows it was
        // called exactly once.
        List<Boolean> told = new ArrayList<>();
        SyncEventosLoader loader = new SyncEventosLoader(activity, told::add);
        loader.execute();
        waitFor(() -> loader.getStatus() == AsyncTask.Status.FINISHED);
        return told;
    }

    /** Marks a stored row as Fragment_Form_Element's Guardar does. */
    private Values edit(String guia, String recibe) {
        ValuesRepository repo = ValuesRepository.getInstance(activity);
        Values row = repo.queryForEq("field2", guia).get(0);
        row.field4 = recibe;
        row.field17 = "Entrega realizada";
        row.edited = true;
        row.sync = true;
        repo.update(row);
        return row;
    }

    @Test
    public void syncStoresTheUsersRowsAndSendsPendingChanges() throws Exception {
        launchLoggedIn();   // fresh database, remembered user carlos: Splash runs SyncDataTask
        List<Entity> entities = EntityRepository.getInstance(activity).getAll();
        assertEquals(1, entities.size());
        assertEquals("envios", entities.get(0).name);
        assertEquals("guia", entities.get(0).idField);
        ValuesRepository repo = ValuesRepository.getInstance(activity);
        ValuesRepositoryRecogidas repoR = ValuesRepositoryRecogidas.getInstance(activity);
        assertEquals(Arrays.asList("G100", "G101", "G102", "G103", "G104"), guias(repo.getAll()));
        assertEquals(Arrays.asList("R300", "R301"), guias(repoR.getAll()));
        assertEquals("Clínica Norte", repo.queryForEq("field2", "G103").get(0).field15);

        // oldId is kept to show that a successfully sent row is deleted and stored again rather
        // than updated.
        int oldId = edit("G101", "Juan Pérez").id;
        int keptId = repo.queryForEq("field2", "G103").get(0).id;
        // Changes G103 on the server directly, so the next sync must bring "Clínica Sur" into the
        // stored row.
        ApiHelper.genericCall("?action=update&user=carlos", "{\"guia\":\"G103\",\"nombre\":\"Clínica Sur\"}");
        ValuesRecogidas pick = repoR.queryForEq("field2", "R300").get(0);
        pick.field5 = "5";
        pick.edited = true;
        pick.sync = true;
        repoR.update(pick);
        // Both G101 and R300 are pending now (edited and sync set) and are sent by this run.
        runSync();

        JSONObject sent = server.row("data", "G101");
        assertEquals("Juan Pérez", sent.getString("recibe"));
        assertEquals("Entrega realizada", sent.getString("estado"));
        // The sync adds the user to each sent row.
        assertEquals("carlos", sent.getString("user"));
        assertEquals("5", server.row("dataRecogidas", "R300").getString("piezas"));
        List<Values> back = repo.queryForEq("field2", "G101");
        assertEquals(1, back.size());
        assertTrue(back.get(0).id != oldId);   // deleted after the success, stored again from getList
        assertEquals("Juan Pérez", back.get(0).field4);
        // The copy stored back from the server's list has sync false, so nothing is pending
        // afterwards.
        assertFalse(back.get(0).sync);
        assertTrue(repo.getSync().isEmpty());
        assertEquals("5", repoR.queryForEq("field2", "R300").get(0).field5);
        assertTrue(repoR.getSync().isEmpty());
        // Still five rows: G101 was replaced, not duplicated.
        assertEquals(5, repo.getAll().size());
        // A row the server still lists is updated where it is stored.
        List<Values> g103 = repo.queryForEq("field2", "G103");
        assertEquals(keptId, g103.get(0).id);
        assertEquals("Clínica Sur", g103.get(0).field15);
    }

    @Test
    public void eventsAreSentAndDeletedOnlyOnSuccess() throws Exception {
        launch();
        EventoRepository rep = EventoRepository.getInstance(activity);
        rep.create(new Evento(Evento.LOGIN, "carlos"));
        rep.create(new Evento(Evento.BATERIA_BAJA, "carlos"));

        // BASE_URL is static, so it stays on the missing script until it is set back to api.php
        // before the second run.
        ApiHelper.BASE_URL = server.url("noexiste.php");   // the server answers 404
        // A failed send reports false once and deletes nothing; no event reaches the server.
        assertEquals(Arrays.asList(false), runEventos());
        assertEquals(2, rep.getAll().size());
        assertTrue(server.eventos().isEmpty());

        ApiHelper.BASE_URL = server.url("api.php");
        // On success both local events are deleted and the server holds them in the order they
        // were created.
        assertEquals(Arrays.asList(true), runEventos());
        assertTrue(rep.getAll().isEmpty());
        List<JSONObject> got = server.eventos();
        assertEquals(2, got.size());
        assertEquals(Evento.LOGIN, got.get(0).getString("evento"));
        assertEquals(Evento.BATERIA_BAJA, got.get(1).getString("evento"));
        assertEquals("carlos", got.get(1).getString("men_cod"));
    }

    @Test
    public void serverDownKeepsThePendingRow() throws Exception {
        launchLoggedIn();
        edit("G102", "Rosa");
        int rowsBefore = ValuesRepository.getInstance(activity).getAll().size();
        // With the server stopped the sync fails, so no row may be deleted or cleared.
        server.stop();
        server = null;
        runSync();

        ValuesRepository repo = ValuesRepository.getInstance(activity);
        assertEquals(rowsBefore, repo.getAll().size());
        // G102 stays the only pending row, with its edit and edited flag intact.
        List<Values> pending = repo.getSync();
        assertEquals(Arrays.asList("G102"), guias(pending));
        assertEquals("Rosa", pending.get(0).field4);
        assertTrue(pending.get(0).edited);
        // The two recogidas stored by the first sync are still there.
        assertEquals(2, ValuesRepositoryRecogidas.getInstance(activity).getAll().size());
    }
}
