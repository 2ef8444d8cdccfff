/*
 * Wraps the general_table layout as a TableLayout subclass, so it can be placed in XML or built in
 * code as one view. Construction inflates that layout into this view, caches its seven TextViews
 * and sets the header from the first styleable attribute, falling back to "Header". After that,
 * each getter reads and each setter overwrites the text of one cached TextView.
 */
package com.app.visitas;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TextView;

public class GeneralTableView extends TableLayout {
    private TextView remitente;
    private TextView cdOrigen;
    private TextView destinatario;
    private TextView dirDestinatario;
    private TextView cdDestino;
    private TextView mHeader;
    private TextView guia;

    public GeneralTableView(Context context) {
        // A null attribute set means the styled-attribute lookup in initView finds nothing, so a
        // view built in code always starts with the "Header" label.
        this(context, null);
    }

    public GeneralTableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        // Passing this as the root attaches the inflated children to this TableLayout. That is
        // what lets the findViewById calls below find them, so this call must run before those
        // lookups.
        View.inflate(context, R.layout.general_table, this);
        mHeader = (TextView) findViewById(R.id.table_header);
        guia = (TextView) findViewById(R.id.guia_value);
        remitente = (TextView) findViewById(R.id.remitente_value);
        cdOrigen = (TextView) findViewById(R.id.cdOrigen_value);
        destinatario = (TextView) findViewById(R.id.destinatario_value);
        dirDestinatario = (TextView) findViewById(R.id.dirDestinatario_value);
        cdDestino = (TextView) findViewById(R.id.cdDestino_value);
        // Default style attribute and default style resource are both 0, so only the attributes
        // written on the element itself or set by the theme are read.
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.GeneralTableView, 0, 0);
        try {
            // Index 0 is the first attribute declared in the GeneralTableView styleable. A missing
            // attribute yields null, which is then replaced by the default.
            String headerText = typedArray.getString(0);
            if (headerText == null) {
                headerText = "Header";
            }
            setHeaderLabel(headerText);
        } finally {
            // In a finally block so the TypedArray goes back to the framework even if setting the
            // label throws.
            typedArray.recycle();
        }
    }

    /**
     * Each getter turns the TextView's current CharSequence into a String, so it returns whatever
     * the matching setter or the layout last put there.
     */
    public String getHeaderLabel() {
        return mHeader.getText().toString();
    }

    public void setHeaderLabel(String label) {
        mHeader.setText(label);
    }

    public String getGuiaValue() {
        return guia.getText().toString();
    }

    public void setGuiaValue(String label) {
        guia.setText(label);
    }

    public String getRemitenteValue() {
        return remitente.getText().toString();
    }

    public void setRemitenteValue(String label) {
        remitente.setText(label);
    }

    public String getCdOrigenValue() {
        return cdOrigen.getText().toString();
    }

    public void setCdOrigenValue(String label) {
        cdOrigen.setText(label);
    }

    public String getDestinatarioValue() {
        return destinatario.getText().toString();
    }

    public void setDestinatarioValue(String label) {
        destinatario.setText(label);
    }

    public String getDirDestinatarioValue() {
        return dirDestinatario.getText().toString();
    }

    public void setDirDestinatarioValue(String label) {
        dirDestinatario.setText(label);
    }

    public String getCdDestinoValue() {
        return cdDestino.getText().toString();
    }

    public void setCdDestinoValue(String label) {
        cdDestino.setText(label);
    }
}
