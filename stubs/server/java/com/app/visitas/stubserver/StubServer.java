/*
 * Stand-in for the app's web server (api.php, datosGuia.php, datosCajas.php, guardarCaja.php),
 * which cannot be had. A small com.sun.net.httpserver server on 127.0.0.1 that answers the calls
 * of the "Server API" part of shared/DESIGN.md on state it keeps in memory, seeded from
 * stubs/server/seed.json (relative to the working directory, the project root). Used by the tests
 * and the start only, not part of the app.
 */
package com.app.visitas.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StubServer {
    public static final String SEED = "stubs/server/seed.json";
    private static final String ERROR = "{\"result\":\"error\"}";
    private static final String SUCCESS = "{\"result\":\"success\"}";

    private final HttpServer server;
    private final Map<String, String> users = new HashMap<>();
    private final JSONObject entity;
    private final Map<String, List<JSONObject>> tables = new HashMap<>();
    private final Map<String, JSONObject> guias = new LinkedHashMap<>();
    private final Map<String, List<JSONObject>> cajas = new HashMap<>();
    private final List<JSONObject> eventos = new ArrayList<>();
    private final List<JSONObject> locations = new ArrayList<>();

    private StubServer(int port) throws IOException, JSONException {
        JSONObject seed = new JSONObject(new String(Files.readAllBytes(Paths.get(SEED)), StandardCharsets.UTF_8));
        JSONArray us = seed.getJSONArray("users");
        for (int i = 0; i < us.length(); i++)
            users.put(us.getJSONObject(i).getString("user"), us.getJSONObject(i).getString("password"));
        entity = seed.getJSONObject("entity");
        for (String table : new String[]{"data", "dataRecogidas"})
            tables.put(table, objects(seed.getJSONArray(table)));
        for (JSONObject g : objects(seed.getJSONArray("guias")))
            guias.put(g.getString("guia"), g);
        JSONObject cs = seed.getJSONObject("cajas");
        for (Iterator<String> it = cs.keys(); it.hasNext(); ) {
            String guia = it.next();
            cajas.put(guia, objects(cs.getJSONArray(guia)));
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/api.php", ex -> reply(ex, "api"));
        server.createContext("/datosGuia.php", ex -> reply(ex, "guia"));
        server.createContext("/datosCajas.php", ex -> reply(ex, "cajas"));
        server.createContext("/guardarCaja.php", ex -> reply(ex, "guardar"));
        server.start();
    }

    /** Starts a server seeded from stubs/server/seed.json on 127.0.0.1:port (0 = any free port). */
    public static StubServer start(int port) {
        try {
            return new StubServer(port);
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("StubServer: " + e, e);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** "http://127.0.0.1:PORT/" + path, e.g. url("api.php"). */
    public String url(String path) {
        return "http://127.0.0.1:" + port() + "/" + path;
    }

    public void stop() {
        server.stop(0);
    }

    // State for the tests: copies, taken under the same lock as the requests.

    /** Rows of table "data" or "dataRecogidas", of every user. */
    public synchronized List<JSONObject> rows(String table) {
        return copies(tables.get(table));
    }

    /** The row with that guia in "data" or "dataRecogidas", or null. */
    public synchronized JSONObject row(String table, String guia) {
        JSONObject r = find(tables.get(table), "guia", guia);
        return r == null ? null : copy(r);
    }

    public synchronized List<JSONObject> eventos() {
        return copies(eventos);
    }

    public synchronized List<JSONObject> locations() {
        return copies(locations);
    }

    /** Boxes of a guía: caja, alto, ancho, largo, cantidad, peso, usuario (as sent). */
    public synchronized List<JSONObject> cajas(String guia) {
        return copies(cajas.get(guia));
    }

    private void reply(HttpExchange ex, String what) throws IOException {
        String text;
        try {
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            synchronized (this) {
                switch (what) {
                    case "api": text = api(q, body); break;
                    case "guia": text = datosGuia(q.get("guia")); break;
                    case "cajas": text = datosCajas(q.get("guia")); break;
                    default: text = guardarCaja(q); break;
                }
            }
        } catch (Exception e) {
            text = ERROR;
        }
        byte[] out = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private String api(Map<String, String> q, String body) throws JSONException {
        String action = String.valueOf(q.get("action"));
        String user = q.get("user");
        switch (action) {
            case "login": {
                JSONObject b = new JSONObject(body);
                String pass = users.get(b.optString("user"));
                return pass != null && pass.equals(b.optString("password")) ? SUCCESS : ERROR;
            }
            case "getEntity": {
                JSONObject r = new JSONObject().put("result", "success");
                for (Iterator<String> it = entity.keys(); it.hasNext(); ) {
                    String k = it.next();
                    r.put(k, entity.getString(k));
                }
                return r.toString();
            }
            case "getList":
            case "getListRecogidas": {
                if (!users.containsKey(user)) return ERROR;
                JSONArray data = new JSONArray();
                for (JSONObject r : tables.get(action.equals("getList") ? "data" : "dataRecogidas"))
                    if (user.equals(r.optString("user"))) data.put(r);
                return new JSONObject().put("result", "success").put("data", data).toString();
            }
            case "update":
            case "updateRecogidas": {
                if (!users.containsKey(user)) return ERROR;
                String idField = entity.getString("idField");
                JSONObject b = new JSONObject(body);
                JSONObject r = find(tables.get(action.equals("update") ? "data" : "dataRecogidas"), idField, b.optString(idField, null));
                if (r == null) return ERROR;
                for (Iterator<String> it = b.keys(); it.hasNext(); ) {
                    String k = it.next();
                    r.put(k, b.get(k));
                }
                return SUCCESS;
            }
            case "updateEventos":
            case "updateLocations": {
                List<JSONObject> got = objects(new JSONArray(body));
                (action.equals("updateEventos") ? eventos : locations).addAll(got);
                return SUCCESS;
            }
            default:
                return ERROR;
        }
    }

    private String datosGuia(String guia) throws JSONException {
        JSONArray a = new JSONArray();
        if (guias.containsKey(guia)) a.put(guias.get(guia));
        return new JSONObject().put("guia", a).toString();
    }

    private String datosCajas(String guia) throws JSONException {
        JSONArray a = new JSONArray();
        if (cajas.containsKey(guia))
            for (JSONObject c : cajas.get(guia)) {
                JSONObject o = new JSONObject();
                for (String k : new String[]{"caja", "alto", "ancho", "largo", "cantidad", "peso"})
                    o.put(k, c.optString(k));
                a.put(o);
            }
        return new JSONObject().put("caja", a).toString();
    }

    private String guardarCaja(Map<String, String> q) throws JSONException {
        String guia = q.get("guia");
        if (!guias.containsKey(guia)) return "[{\"insertstatus\":\"0\"}]";
        JSONObject c = new JSONObject();
        for (String k : new String[]{"caja", "alto", "ancho", "largo", "piezas", "peso", "usuario"})
            c.put(k.equals("piezas") ? "cantidad" : k, q.containsKey(k) ? q.get(k) : "");
        List<JSONObject> list = cajas.computeIfAbsent(guia, g -> new ArrayList<>());
        JSONObject old = find(list, "caja", c.getString("caja"));
        if (old != null) list.set(list.indexOf(old), c);
        else list.add(c);
        return "[{\"insertstatus\":\"1\"}]";
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i);
            q.put(URLDecoder.decode(k, StandardCharsets.UTF_8), i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
        }
        return q;
    }

    private static JSONObject find(List<JSONObject> list, String key, String value) {
        if (list == null || value == null) return null;
        for (JSONObject o : list)
            if (value.equals(o.optString(key, null))) return o;
        return null;
    }

    private static List<JSONObject> objects(JSONArray a) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < a.length(); i++) list.add(a.getJSONObject(i));
        return list;
    }

    private static JSONObject copy(JSONObject o) {
        try {
            return new JSONObject(o.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static List<JSONObject> copies(List<JSONObject> list) {
        List<JSONObject> out = new ArrayList<>();
        if (list != null)
            for (JSONObject o : list) out.add(copy(o));
        return out;
    }
}
