/*
 * Sends each server request as an HTTP POST and returns the reply body as text. The endpoint
 * methods build the query part, with the user URL-encoded by codificar. They take the JSON body
 * from the login fields, or from Values.getJson or ValuesRecogidas.getJson with the entity's
 * schema, and all of them go through genericCall. Any failure on the way ends in the fixed
 * ResultError text, including an error status that makes getInputStream throw, so callers always
 * parse a JSON object. The calls block, and on the Android main thread the network call throws,
 * which also ends in ResultError.
 */
package com.app.visitas;

import android.content.ContentResolver;
import android.util.Log;

import com.app.visitas.model.Entity;
import com.app.visitas.model.Values;
import com.app.visitas.model.ValuesRecogidas;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

import org.json.JSONObject;

/**
 * Calls to the app's server. Every call is a POST of a JSON body to BASE_URL + "?action=...", and
 * returns the reply text, or ResultError when the call fails.
 */
public class ApiHelper {

    /**
     * Not final, and genericCall reads it each time it opens a connection, so a new value applies
     * to the next call.
     */
    public static String BASE_URL = "http://api.envios.example/api.php";
    /**
     * Has the same shape as a server reply, so a caller that reads result gets "error" instead of
     * a parse failure.
     */
    public static final String ResultError = "{\"result\":\"error\"}";

    /**
     * url is appended to BASE_URL as it is, so it must start with "?action="; a null or empty body
     * sends zero bytes.
     */
    public static String genericCall(String url, String body) {
        HttpURLConnection con = null;
        try {
            con = (HttpURLConnection) new URL(BASE_URL + url).openConnection();
            // 20000 ms is 20 s to open the connection.
            con.setConnectTimeout(20000);
            con.setRequestMethod("POST");
            con.setDoOutput(true);
            con.setRequestProperty("Content-Type", "application/json; charset=UTF-8");

            OutputStream output = con.getOutputStream();
            output.write((body == null ? "" : body).getBytes("UTF-8"));
            output.close();

            InputStream is = con.getInputStream();
            // The \A delimiter matches only at the start of the input, so one next() returns the
            // whole stream; an empty reply has no token and gives "".
            Scanner s = new Scanner(is, "UTF-8").useDelimiter("\\A");
            String rpta = s.hasNext() ? s.next() : "";
            s.close();
            Log.e("Api " + url, rpta);
            return rpta;
        } catch (Exception e) {
            e.printStackTrace();
            return ResultError;
        } finally {
            // Runs on both the success path and the error path, so the connection is always
            // released.
            if (con != null) con.disconnect();
        }
    }

    /**
     * String.valueOf turns a null user into the text "null"; a value such as "ana maria" is sent
     * as "ana+maria".
     */
    private static String codificar(String valor) {
        try {
            return URLEncoder.encode(String.valueOf(valor), "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    public static String login(String user, String password) {
        try {
            JSONObject body = new JSONObject();
            body.put("user", user);
            body.put("password", password);
            return genericCall("?action=login", body.toString());
        } catch (Exception e) {
            e.printStackTrace();
            return ResultError;
        }
    }

    public static String getEntity() {
        // Sends an empty body; only the action in the query selects what the server returns.
        return genericCall("?action=getEntity", "");
    }

    public static String getList(String user) {
        return genericCall("?action=getList&user=" + codificar(user), "");
    }

    public static String getListRecogidas(String user) {
        return genericCall("?action=getListRecogidas&user=" + codificar(user), "");
    }

    public static String update(String user, ContentResolver cr, Entity entity, Values val) {
        // The cr argument is not used; the body is the record serialized against the entity's
        // schema.
        return genericCall("?action=update&user=" + codificar(user), val.getJson(entity.schema).toString());
    }

    public static String updateRecogidas(String user, ContentResolver cr, Entity entity, ValuesRecogidas val) {
        return genericCall("?action=updateRecogidas&user=" + codificar(user), val.getJson(entity.schemaRecogidas).toString());
    }
}
