/*
 * Runs a two-way sync in the background for two kinds of value rows. It first makes sure an Entity
 * configuration exists, taking the first stored one or fetching one from the server and storing
 * it. With that entity it sends each pending local Values row, then pulls the server's list and
 * inserts, updates or deletes local rows to match, keyed by the schema's id field. The same push
 * and pull then runs for ValuesRecogidas using schemaRecogidas, but pulled rows are only inserted.
 * A static running flag is shared by all instances, and onFinish is posted to the UI thread when
 * the task ends.
 */
package com.app.visitas.model;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.app.visitas.ApiHelper;
import com.app.visitas.AppState;
import com.app.visitas.model.db.EntityRepository;
import com.app.visitas.model.db.ValuesRepository;
import com.app.visitas.model.db.ValuesRepositoryRecogidas;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SyncDataTask extends AsyncTask<Context,Void,String> {
    /**
     * Shared by every instance: set in doInBackground and cleared in onPostExecute and
     * onCancelled.
     */
    public static boolean running = false;
    public Runnable onFinish = null;
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(Context...context) {

        // A task started while this flag is set does no work and returns ApiHelper.ResultError.
        if(!running) {
            running = true;
            try {
                Context ctx = context[0];
                EntityRepository repoEntity = EntityRepository.getInstance(ctx);
                List<Entity> entityList = repoEntity.getAll();
                Entity entity = null;
                if (entityList.size() > 0)
                    entity = entityList.get(0);
                else {
                    // Reached only when no entity is stored, and storing the fetched one lets
                    // later runs skip this request. If the server does not answer success, entity
                    // stays null, both sync blocks are skipped, and the task still returns "".
                    String result = ApiHelper.getEntity();
                    JSONObject entityJ = new JSONObject(result);
					if (entityJ.getString("result").equals("success")) {
                        entity = new Entity(entityJ);
                        repoEntity.create(entity);
                        System.out.println("entityJ " + entity.schemaRecogidas);
                    }
                }
                if (entity != null) {
                    ValuesRepository repoValues = ValuesRepository.getInstance(ctx);
                    List<Values> syncList = repoValues.getSync();
                    // Pending rows are pushed before the pull. A row the server accepts is deleted
                    // here, and the pull below recreates it from the server copy when the server
                    // lists its id. Rows the server does not accept stay pending for the next run.
                    for (int i = 0; i < syncList.size(); i++) {
                        Values val = syncList.get(i);
                        String resp = ApiHelper.update(AppState.preference.getUSER(), ctx.getContentResolver(), entity, val);
                        // Any exception from here on, such as a response that is not JSON, ends
                        // the whole sync, and the task returns ApiHelper.ResultError.
                        JSONObject json = new JSONObject(resp);
                        if (json.getString("result").equals("success")) {
                            Log.e("update", "Delete row");
                            repoValues.delete(val);
                        }
                    }
                    String response = ApiHelper.getList(AppState.preference.getUSER());
                    List<String> idsOut = new ArrayList<String>();
                    JSONObject json = new JSONObject(response);
                    if (json.getString("result").equals("success")) {
                        JSONArray values = json.getJSONArray("data");
                        // The schema's "out" maps server keys to local field names, so
                        // out.getString(entity.idField) gives the column searched for the row's id
                        // value.
                        JSONObject schemaJson = new JSONObject(entity.schema);
                        for (int i = 0; i < values.length(); i++) {
                            JSONObject row = values.getJSONObject(i);
                            System.out.println("cal: " + row.toString());
                            Values v = new Values(row.toString(), entity.schema, entity.name);
                            JSONObject out = schemaJson.getJSONObject("out");
                            // A row is matched only when "out" maps the id field. If it does not,
                            // every row is skipped, and the getString call in the removal step
                            // throws and ends the sync.
                            if (out.has(entity.idField)) {
                                List<Values> list = repoValues.queryForEq(out.getString(entity.idField), row.getString(entity.idField));
                                idsOut.add(row.getString(entity.idField));
                                // New ids are inserted, and ids already stored are updated from
                                // the server copy in place, unless they hold an edit still to send.
                                if (list.size() == 0) {
                                    repoValues.create(v);
                                } else if (!list.get(0).edited) {
                                    v.id = list.get(0).id;
                                    repoValues.update(v);
                                }
                            }
                        }
                        // idsOut holds every id the server returned. getToRemove receives the id
                        // column and that list, and each row it returns is deleted locally.
                        List<Values> toRemove = repoValues.getToRemove(schemaJson.getJSONObject("out").getString(entity.idField), idsOut);
                        for (int i = 0; i < toRemove.size(); i++) {
                            repoValues.delete(toRemove.get(i));
                        }
                    }
                }
                if (entity != null) {
                    ValuesRepositoryRecogidas repoValuesR = ValuesRepositoryRecogidas.getInstance(ctx);
                    List<ValuesRecogidas> syncListR = repoValuesR.getSync();
                    for (int i = 0; i < syncListR.size(); i++) {
                        ValuesRecogidas val = syncListR.get(i);
                        System.out.println("usuario Recogidas " + AppState.preference.getUSER());
                        String resp = ApiHelper.updateRecogidas(AppState.preference.getUSER(), ctx.getContentResolver(), entity, val);
                        JSONObject json = new JSONObject(resp);
                        if (json.getString("result").equals("success")) {
                            Log.e("update", "Delete row");
                            repoValuesR.delete(val);
                        }
                    }
                    String response = ApiHelper.getListRecogidas(AppState.preference.getUSER());
                    List<String> idsOutRecogidas = new ArrayList<String>();
                    JSONObject json = new JSONObject(response);
                    if (json.getString("result").equals("success")) {
                        JSONArray values = json.getJSONArray("data");
                        // Uses the same idField as the main list, but looks it up through
                        // schemaRecogidas.
                        JSONObject schemaJson = new JSONObject(entity.schemaRecogidas);
                        for (int i = 0; i < values.length(); i++) {
                            JSONObject row = values.getJSONObject(i);
                            System.out.println("calRecogidas: " + row.toString());
                            ValuesRecogidas v = new ValuesRecogidas(row.toString(), entity.schemaRecogidas, entity.name);
                            JSONObject out = schemaJson.getJSONObject("out");
                            if (out.has(entity.idField)) {
                                List<ValuesRecogidas> list = repoValuesR.queryForEq(out.getString(entity.idField), row.getString(entity.idField));
                                idsOutRecogidas.add(row.getString(entity.idField));
                                // Unlike the main list, a Recogidas row that is already stored is
                                // never refreshed from the server; only unseen ids are inserted.
                                if (list.size() == 0) {
                                    repoValuesR.create(v);
                                }
                            }
                        }
                        List<ValuesRecogidas> toRemove = repoValuesR.getToRemove(schemaJson.getJSONObject("out").getString(entity.idField), idsOutRecogidas);
                        for (int i = 0; i < toRemove.size(); i++) {
                            repoValuesR.delete(toRemove.get(i));
                        }
                    }
                }
                // "" marks a completed run. The ResultError below covers both a busy flag and a
                // caught exception.
                return "";
            } catch (Exception e) {e.printStackTrace();}
        }
        return ApiHelper.ResultError;
    }



    @Override
    protected void onPostExecute(String msg) {
        super.onPostExecute(msg);
        // Cleared here so that the next task can run.
        running = false;
        try{
            // onFinish is cleared after posting, so it runs at most once. If AppState.activity is
            // null, the NullPointerException is caught and the callbacks are skipped.
            if(onFinish!=null) {
                AppState.activity.runOnUiThread(onFinish);
                onFinish = null;
            }
            // AppState.OnChange is posted after every finished run, but not after a cancel.
            if(AppState.OnChange!=null)
                AppState.activity.runOnUiThread(AppState.OnChange);
        }catch(Exception e){e.printStackTrace();}
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        running = false;
        try{
            if(onFinish!=null) {
                AppState.activity.runOnUiThread(onFinish);
                onFinish = null;
            }
        }catch(Exception e){e.printStackTrace();}
    }
}
