/*
 * Builds a compound table view by inflating the servicio_table layout into this TableLayout and
 * keeping references to the header and six value TextViews it contains. The header text comes from
 * the first attribute of the GeneralTableView styleable. Each getter and setter pair then reads or
 * writes the text of one of those TextViews.
 */
package com.app.visitas;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TextView;

public class ServicioTableView extends TableLayout {
    private TextView mHeader;
    private TextView servicio;
    private TextView proceso;
    private TextView otros;
    private TextView peso;
    private TextView piezas;
    private TextView volumen;

    public ServicioTableView(Context context) {
        this(context, null);
    }
    public ServicioTableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        // Inflating with this as the root attaches the layout's rows to this view, so the
        // findViewById calls below only find their views once this line has run.
        View.inflate(context, R.layout.servicio_table, this);

        mHeader = (TextView)findViewById(R.id.table_header_serv);
        servicio = (TextView) findViewById(R.id.servicio_value);
        proceso = (TextView) findViewById(R.id.proceso_value);
        otros = (TextView) findViewById(R.id.otros_value);
        peso = (TextView) findViewById(R.id.peso_value);
        piezas = (TextView) findViewById(R.id.piezas_value);
        volumen = (TextView) findViewById(R.id.volumen_value);

        // Only index 0 of the obtained array is read. The finally block recycles the TypedArray
        // even if reading or setting the label throws.
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.GeneralTableView, 0, 0);
        try {
            String label = a.getString(0);
            // When no such attribute is given, including the one-argument constructor's null
            // attrs, the header reads "Header".
            if (label == null) {
                label = "Header";
            }
            setHeaderServLabel(label);
        } finally {
            a.recycle();
        }
    }

    public String getHeaderServLabel() {
        return mHeader.getText().toString();
    }

    public void setHeaderServLabel(String label) {
        mHeader.setText(label);
    }

    /**
     * Each getter returns the TextView's current text as a String: the text from the last setter
     * call, or the layout's initial text if no setter has run.
     */
    public String getServicioValue() {
        return servicio.getText().toString();
    }
    public void setServicioValue(String label) {
        servicio.setText(label);
    }

    public String getProcesoValue() {
        return proceso.getText().toString();
    }
    public void setProcesoValue(String label) {
        proceso.setText(label);
    }

    public String getOtrosValue() {
        return otros.getText().toString();
    }
    public void setOtrosValue(String label) {
        otros.setText(label);
    }

    public String getPesoValue() {
        return peso.getText().toString();
    }
    public void setPesoValue(String label) {
        peso.setText(label);
    }

    public String getPiezasValue() {
        return piezas.getText().toString();
    }
    public void setPiezasValue(String label) {
        piezas.setText(label);
    }

    public String getVolumenValue() {
        return volumen.getText().toString();
    }
    public void setVolumenValue(String label) {
        volumen.setText(label);
    }


}
