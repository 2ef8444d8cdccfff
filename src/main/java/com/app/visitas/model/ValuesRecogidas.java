package com.app.visitas.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Iterator;

import org.json.JSONObject;

/**
 * One pickup record, stored in table "dataRecogidas". The entity's schema ("out": row key ->
 * field name) says which row key each fieldN holds.
 */
@DatabaseTable(tableName = "dataRecogidas")
public class ValuesRecogidas extends BaseEntity {

    @DatabaseField(generatedId = true)
    public int id;

    @DatabaseField public String field1 = "";
    @DatabaseField public String field2 = "";
    @DatabaseField public String field3 = "";
    @DatabaseField public String field4 = "";
    @DatabaseField public String field5 = "";
    @DatabaseField public String field6 = "";
    @DatabaseField public String field7 = "";
    @DatabaseField public String field8 = "";
    @DatabaseField public String field9 = "";
    @DatabaseField public String field10 = "";
    @DatabaseField public String field11 = "";
    @DatabaseField public String field12 = "";
    @DatabaseField public String field13 = "";
    @DatabaseField public String field14 = "";
    @DatabaseField public String field15 = "";
    @DatabaseField public String field16 = "";
    @DatabaseField public String field17 = "";
    @DatabaseField public String field18 = "";
    @DatabaseField public String field19 = "";
    @DatabaseField public String field20 = "";
    @DatabaseField public String field21 = "";
    @DatabaseField public String field22 = "";
    @DatabaseField public String field23 = "";
    @DatabaseField public String field24 = "";
    @DatabaseField public String field25 = "";
    @DatabaseField public String field26 = "";
    @DatabaseField public String field27 = "";
    @DatabaseField public String field28 = "";
    @DatabaseField public String field29 = "";
    @DatabaseField public String field30 = "";

    /** Changed here (edited) and waiting to be sent to the server (sync). */
    @DatabaseField
    public boolean edited;
    @DatabaseField
    public boolean sync;

    public ValuesRecogidas() {
        super();
    }

    /**
     * Fills each field named in schema's "out" from the row key that maps to it; keys the row lacks
     * leave their field as "". A number in the row is kept as its text. name is not used.
     */
    public ValuesRecogidas(String json, String schema, String name) {
        this();
        try {
            JSONObject row = new JSONObject(json);
            JSONObject out = new JSONObject(schema).getJSONObject("out");
            Iterator<String> keys = out.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                if (row.has(key))
                    getClass().getField(out.getString(key)).set(this, row.optString(key));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts from the empty defaults, so fields whose columns are absent from the row keep "".
     */
    public ValuesRecogidas(String[] cols, String[] values) {
        this();
        this.fromRawQuery(cols, values);
    }

    /**
     * The reverse of the JSON constructor: each row key of schema's "out" with the value of the
     * field it maps to. id, edited and sync are not written.
     */
    public JSONObject getJson(String schema) {
        JSONObject json = null;
        try {
            json = new JSONObject();
            JSONObject out = new JSONObject(schema).getJSONObject("out");
            Iterator<String> keys = out.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                json.put(key, getClass().getField(out.getString(key)).get(this));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }
}
