/*
 * Holds an establishment's id, name and coordinates as text, plus a numeric distance, so a list of
 * points can be sorted nearest first. The constructor does not set the distance, which stays 0.0
 * until setDistancia is called, so unset points sort before any positive distance.
 */
package com.app.visitas.model;

/**
 *
 * A named point with coordinates, ordered by its distance.
 *
 */

public class Punto implements Comparable<Punto>{
    private String ID;
    private String NOMBRE_ESTABLECIMIENTO;
    private String Latitud;
    private String Longitud;
    private double Distancia;

    public Punto(String idString, String nombre_establecimiento, String latitud, String longitud)
    {
        this.ID = idString;
        this.NOMBRE_ESTABLECIMIENTO = nombre_establecimiento;
        this.Latitud = latitud;
        this.Longitud = longitud;
    }

    public String getID() {
        return ID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public String getNOMBRE_ESTABLECIMIENTO() {
        return NOMBRE_ESTABLECIMIENTO;
    }

    public void setNOMBRE_ESTABLECIMIENTO(String NOMBRE_ESTABLECIMIENTO) {
        this.NOMBRE_ESTABLECIMIENTO = NOMBRE_ESTABLECIMIENTO;
    }

    public String getLatitud() {
        return Latitud;
    }

    public void setLatitud(String latitud) {
        Latitud = latitud;
    }

    public String getLongitud() {
        return Longitud;
    }

    public void setLongitud(String longitud) {
        Longitud = longitud;
    }

    public double getDistancia() {
        return Distancia;
    }

    public void setDistancia(double distancia) {
        Distancia = distancia;
    }

    /**
     * Sorts ascending by distance: 1.5 against 3.0 gives -1, so 1.5 comes first. Equal distances
     * give 0, and so does any comparison with NaN, since both tests are false.
     */
    @Override
    public int compareTo(Punto punto) {
        if (this.Distancia < punto.Distancia)
            return -1;
        else if (this.Distancia > punto.Distancia)
            return 1;
        else
        return 0;
    }

}
