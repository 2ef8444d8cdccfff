/*
 * Holds the same nine fields as Entity, stored in the "entityRecogidas" table. It does not extend
 * BaseEntity, so none of that class's reflective helpers apply. Its JSON constructor and getJson
 * work on a flat object of string keys.
 */
package com.app.visitas.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.json.JSONObject;

@DatabaseTable(tableName = "entityRecogidas")
public class EntityRecogidas {
    @DatabaseField(generatedId = true)
    public int id;
    @DatabaseField
    public String name;
    @DatabaseField
    public String schema;
    @DatabaseField
    public String schemaRecogidas;
    @DatabaseField
    public String idField;
    @DatabaseField
    public String form;
    @DatabaseField
    public String list;
    @DatabaseField
    public String formRecogidas;
    @DatabaseField
    public String listRecogidas;


    /**
     * Starts every String at "" and id at 0, so a new row carries no null text.
     */
    public EntityRecogidas() {
        super();
        this.id = 0;
        this.name = "";
        this.schema = "";
        this.schemaRecogidas = "";
        this.idField = "";
        this.form = "";
        this.list = "";
        this.formRecogidas = "";
        this.listRecogidas = "";
    }

    public EntityRecogidas(String json) {
        super();
        try {
            JSONObject jsonObject = new JSONObject(json);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * schemaRecogidas, formRecogidas and listRecogidas are filled from the "schema", "form" and
     * "list" keys, so input needs none of the Recogidas keys. The first missing key stops reading
     * and leaves the later fields null.
     */
    public EntityRecogidas(JSONObject json) {
        super();
        try {

            this.name = json.getString("name");
            this.schema = json.getString("schema");
            this.schemaRecogidas = json.getString("schema");
            this.idField = json.getString("idField");
            this.form = json.getString("form");
            this.list = json.getString("list");
            this.formRecogidas = json.getString("form");
            this.listRecogidas = json.getString("list");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public EntityRecogidas(String[] cols, String[] values) {
        this();
    }

    /**
     * Writes six keys, leaving out id, form and list.
     */
    public JSONObject getJson() {
        JSONObject json = null;
        try {
            json = new JSONObject();
            json.put("name", this.name);
            json.put("schema", this.schema);
            json.put("schemaRecogidas", this.schemaRecogidas);
            json.put("idField", this.idField);
            json.put("formRecogidas", this.formRecogidas);
            json.put("listRecogidas", this.listRecogidas);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }
}
