/*
 * Stores one configuration row in the "entity" table: a name, two schemas, an id field name, and
 * form and list texts. It converts that row to and from the flat JSON object the server sends.
 * Data enters through the JSONObject constructor or a raw query row and leaves through getJson.
 */
package com.app.visitas.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.json.JSONObject;

@DatabaseTable(tableName = "entity")
public class Entity extends BaseEntity {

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
     * Sets every String to "" so that rows built here, or by the raw-query constructor, carry no
     * null text.
     */
    public Entity(){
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
    public Entity(String json){
        super();
        try{
            JSONObject jsonObject = new JSONObject(json);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Keys are read in order and getString throws at the first missing one. That field and those
     * after it stay null, since this constructor does not call this(), and id stays 0.
     */
    public Entity(JSONObject json){
        super();
        try{

            this.name = json.getString("name");
            this.schema = json.getString("schema");
            this.schemaRecogidas = json.getString("schemaRecogidas");
            this.idField = json.getString("idField");
            this.form = json.getString("form");
            this.list = json.getString("list");
            this.formRecogidas = json.getString("formRecogidas");
            this.listRecogidas = json.getString("listRecogidas");
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * this() runs first, so columns the query lacks keep "".
     */
    public Entity(String[] cols, String[] values){
        this();
        this.fromRawQuery(cols, values);
    }

    /**
     * Writes the same eight keys the JSONObject constructor reads, leaving out id, so that
     * constructor can read its output back.
     */
    public JSONObject getJson(){
        JSONObject json=null;
        try{
            json=new JSONObject();
            json.put("name",this.name);
            json.put("schema",this.schema);
            json.put("schemaRecogidas",this.schemaRecogidas);
            json.put("idField",this.idField);
            json.put("form",this.form);
            json.put("list",this.list);
            json.put("formRecogidas",this.formRecogidas);
            json.put("listRecogidas",this.listRecogidas);
        }catch(Exception e){
            e.printStackTrace();
        }
        return json;
    }

}
