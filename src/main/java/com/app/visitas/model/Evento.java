/*
 * Records one named event, such as a login, logout or low battery, with a men_cod code as a row of
 * the "Eventos" table, and serialises it as two keys.
 */
package com.app.visitas.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable(tableName = "Eventos")
public class Evento extends BaseEntity{

    @DatabaseField(generatedId = true)
    public int id;
    @DatabaseField
    public String evento;
    @DatabaseField
    public String men_cod;
    public static final String LOGIN = "LOGIN";
    public static final String LOGOUT = "LOGOUT";
    public static final String BATERIA_BAJA = "BATERIA BAJA";

    public Evento(String evento, String men_cod){
        this.evento = evento;
        this.men_cod = men_cod;
    }

    /**
     * ORMLite builds the rows it reads from the table through a no-argument constructor.
     */
    public Evento() {
    }

    /**
     * Replaces the reflective toJson, which would find no JsonMapping fields here, with exactly
     * evento and men_cod; id is not sent.
     */
    @Override
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try
        {
            json.put("evento",evento);
            json.put("men_cod",men_cod);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
