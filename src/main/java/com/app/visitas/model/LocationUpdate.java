/*
 * Holds one position sample for a user as a row of "LocationUpdates": coordinates, speed, heading,
 * battery level and a date text. It turns that sample into a JSON object.
 */
package com.app.visitas.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable(tableName = "LocationUpdates")
public class LocationUpdate extends BaseEntity{
    @DatabaseField(generatedId = true)
    public int id;

    @DatabaseField
    public String Usuario;

    @DatabaseField
    public double Latitud;

    @DatabaseField
    public double Longitud;

    @DatabaseField
    public double Velocidad;

    @DatabaseField
    public double Orientacion;

    @DatabaseField
    public double NivelBateria;

    @DatabaseField
    public String Fecha;

    /**
     * Writes seven keys named exactly as the fields, with the doubles as numbers and id left out.
     * A null Usuario or Fecha drops its key, because org.json's put removes a key given null.
     */
    @Override
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try
        {
            json.put("Usuario",Usuario);
            json.put("Latitud",Latitud);
            json.put("Longitud",Longitud);
            json.put("Velocidad",Velocidad);
            json.put("Orientacion",Orientacion);
            json.put("NivelBateria",NivelBateria);
            json.put("Fecha",Fecha);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
