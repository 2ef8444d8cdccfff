/*
 * Exposes each of the 35 cells as a plain string through its own getter and setter, so callers can
 * read and fill the table without touching its views. The constructor inflates the layout and
 * looks up every cell once, keeping it in a field. All later calls go to those stored views. The
 * header text is set only once, while the view is built, and has no setter.
 */
package com.app.visitas;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TextView;

/**
 * Compound view that inflates estado_table into itself: a header plus seven boxes of five editable
 * cells (alto, ancho, largo, piezas, peso). The header text comes from the first
 * GeneralTableView styleable attribute.
 */
public class EstadoTableView extends TableLayout {
    /**
     * Header text view from estado_table; it is assigned only in initView.
     */
    private TextView mHeader;
    /**
     * The five cells of box 1, from alto_value1 to peso_value1; boxes 2 to 7 below keep the same
     * five-cell order with their own id suffix.
     */
    private EditText alto1, ancho1, largo1, piezas1, peso1;
    private EditText alto2, ancho2, largo2, piezas2, peso2;
    private EditText alto3, ancho3, largo3, piezas3, peso3;
    private EditText alto4, ancho4, largo4, piezas4, peso4;
    private EditText alto5, ancho5, largo5, piezas5, peso5;
    private EditText alto6, ancho6, largo6, piezas6, peso6;
    /**
     * If estado_table lacks one of these ids, that field stays null and its getter and setter
     * throw NullPointerException.
     */
    private EditText alto7, ancho7, largo7, piezas7, peso7;

    public EstadoTableView(Context context) {
        // Code-only constructor; with null attrs the header falls back to its default text.
        this(context, null);
    }

    public EstadoTableView(Context context, AttributeSet attrs) {
        // Used when the view is declared in XML; attrs carries the header attribute.
        super(context, attrs);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        // Passing this as root attaches the inflated rows to this TableLayout, so the findViewById
        // calls below search inside it.
        View.inflate(context, R.layout.estado_table, this);
        mHeader = (TextView) findViewById(R.id.table_header_estado);
        alto1 = (EditText) findViewById(R.id.alto_value1); ancho1 = (EditText) findViewById(R.id.ancho_value1); largo1 = (EditText) findViewById(R.id.largo_value1);
        piezas1 = (EditText) findViewById(R.id.piezas_value1); peso1 = (EditText) findViewById(R.id.peso_value1);
        alto2 = (EditText) findViewById(R.id.alto_value2); ancho2 = (EditText) findViewById(R.id.ancho_value2); largo2 = (EditText) findViewById(R.id.largo_value2);
        piezas2 = (EditText) findViewById(R.id.piezas_value2); peso2 = (EditText) findViewById(R.id.peso_value2);
        alto3 = (EditText) findViewById(R.id.alto_value3); ancho3 = (EditText) findViewById(R.id.ancho_value3); largo3 = (EditText) findViewById(R.id.largo_value3);
        piezas3 = (EditText) findViewById(R.id.piezas_value3); peso3 = (EditText) findViewById(R.id.peso_value3);
        alto4 = (EditText) findViewById(R.id.alto_value4); ancho4 = (EditText) findViewById(R.id.ancho_value4); largo4 = (EditText) findViewById(R.id.largo_value4);
        piezas4 = (EditText) findViewById(R.id.piezas_value4); peso4 = (EditText) findViewById(R.id.peso_value4);
        alto5 = (EditText) findViewById(R.id.alto_value5); ancho5 = (EditText) findViewById(R.id.ancho_value5); largo5 = (EditText) findViewById(R.id.largo_value5);
        piezas5 = (EditText) findViewById(R.id.piezas_value5); peso5 = (EditText) findViewById(R.id.peso_value5);
        alto6 = (EditText) findViewById(R.id.alto_value6); ancho6 = (EditText) findViewById(R.id.ancho_value6); largo6 = (EditText) findViewById(R.id.largo_value6);
        piezas6 = (EditText) findViewById(R.id.piezas_value6); peso6 = (EditText) findViewById(R.id.peso_value6);
        alto7 = (EditText) findViewById(R.id.alto_value7); ancho7 = (EditText) findViewById(R.id.ancho_value7); largo7 = (EditText) findViewById(R.id.largo_value7);
        piezas7 = (EditText) findViewById(R.id.piezas_value7); peso7 = (EditText) findViewById(R.id.peso_value7);
        // Default style attribute 0 and style resource 0 mean that only the XML attributes and the
        // theme supply values.
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.GeneralTableView, 0, 0);
        try {
            // Index 0 is the first attribute in the GeneralTableView styleable; an unset attribute
            // gives null.
            String headerText = typedArray.getString(0);
            if (headerText == null) {
                // Shown whenever the view is built without the header attribute, including from
                // the code-only constructor.
                headerText = "Header";
            }
            mHeader.setText(headerText);
        } finally {
            // Recycling in finally returns the TypedArray even if setText throws; it must not be
            // read after this line.
            typedArray.recycle();
        }
    }

    /**
     * Getters return the cell's current text, which is an empty string when nothing was typed. The
     * text is not trimmed or checked, so " 12 " comes back with its spaces.
     */
    public String getAltoValue1() { return alto1.getText().toString(); }
    /**
     * Setters replace the whole cell text and run any TextWatcher on that cell, just as a user
     * edit would.
     */
    public void setAltoValue1(String value) { alto1.setText(value); }
    public String getAnchoValue1() { return ancho1.getText().toString(); }
    public void setAnchoValue1(String value) { ancho1.setText(value); }
    public String getLargoValue1() { return largo1.getText().toString(); }
    public void setLargoValue1(String value) { largo1.setText(value); }
    public String getPiezasValue1() { return piezas1.getText().toString(); }
    public void setPiezasValue1(String value) { piezas1.setText(value); }
    public String getPesoValue1() { return peso1.getText().toString(); }
    public void setPesoValue1(String value) { peso1.setText(value); }

    /**
     * Box 2 accessors. Values stay as text, so a caller that needs a number can use
     * AppState.strToDouble, which turns empty or unparsable text into 0.
     */
    public String getAltoValue2() { return alto2.getText().toString(); }
    public void setAltoValue2(String value) { alto2.setText(value); }
    public String getAnchoValue2() { return ancho2.getText().toString(); }
    public void setAnchoValue2(String value) { ancho2.setText(value); }
    public String getLargoValue2() { return largo2.getText().toString(); }
    public void setLargoValue2(String value) { largo2.setText(value); }
    public String getPiezasValue2() { return piezas2.getText().toString(); }
    public void setPiezasValue2(String value) { piezas2.setText(value); }
    public String getPesoValue2() { return peso2.getText().toString(); }
    public void setPesoValue2(String value) { peso2.setText(value); }

    /**
     * Box 3 accessors. Reading a cell does not clear it; the text stays until a setter or the user
     * changes it.
     */
    public String getAltoValue3() { return alto3.getText().toString(); }
    public void setAltoValue3(String value) { alto3.setText(value); }
    public String getAnchoValue3() { return ancho3.getText().toString(); }
    public void setAnchoValue3(String value) { ancho3.setText(value); }
    public String getLargoValue3() { return largo3.getText().toString(); }
    public void setLargoValue3(String value) { largo3.setText(value); }
    public String getPiezasValue3() { return piezas3.getText().toString(); }
    public void setPiezasValue3(String value) { piezas3.setText(value); }
    public String getPesoValue3() { return peso3.getText().toString(); }
    public void setPesoValue3(String value) { peso3.setText(value); }

    /**
     * Box 4 accessors. They touch EditText views, so they must be called on the UI thread.
     */
    public String getAltoValue4() { return alto4.getText().toString(); }
    public void setAltoValue4(String value) { alto4.setText(value); }
    public String getAnchoValue4() { return ancho4.getText().toString(); }
    public void setAnchoValue4(String value) { ancho4.setText(value); }
    public String getLargoValue4() { return largo4.getText().toString(); }
    public void setLargoValue4(String value) { largo4.setText(value); }
    public String getPiezasValue4() { return piezas4.getText().toString(); }
    public void setPiezasValue4(String value) { piezas4.setText(value); }
    public String getPesoValue4() { return peso4.getText().toString(); }
    public void setPesoValue4(String value) { peso4.setText(value); }

    /**
     * Box 5 accessors. Writing back the text just read leaves the cell's content the same, though
     * setText moves the cursor and runs the watchers.
     */
    public String getAltoValue5() { return alto5.getText().toString(); }
    public void setAltoValue5(String value) { alto5.setText(value); }
    public String getAnchoValue5() { return ancho5.getText().toString(); }
    public void setAnchoValue5(String value) { ancho5.setText(value); }
    public String getLargoValue5() { return largo5.getText().toString(); }
    public void setLargoValue5(String value) { largo5.setText(value); }
    public String getPiezasValue5() { return piezas5.getText().toString(); }
    public void setPiezasValue5(String value) { piezas5.setText(value); }
    public String getPesoValue5() { return peso5.getText().toString(); }
    public void setPesoValue5(String value) { peso5.setText(value); }

    /**
     * Box 6 accessors, bound to the views stored from alto_value6 through peso_value6.
     */
    public String getAltoValue6() { return alto6.getText().toString(); }
    public void setAltoValue6(String value) { alto6.setText(value); }
    public String getAnchoValue6() { return ancho6.getText().toString(); }
    public void setAnchoValue6(String value) { ancho6.setText(value); }
    public String getLargoValue6() { return largo6.getText().toString(); }
    public void setLargoValue6(String value) { largo6.setText(value); }
    public String getPiezasValue6() { return piezas6.getText().toString(); }
    public void setPiezasValue6(String value) { piezas6.setText(value); }
    public String getPesoValue6() { return peso6.getText().toString(); }
    public void setPesoValue6(String value) { peso6.setText(value); }

    /**
     * Box 7 is the last box; there is no index-based access, so code that loops over boxes has to
     * call each numbered method.
     */
    public String getAltoValue7() { return alto7.getText().toString(); }
    public void setAltoValue7(String value) { alto7.setText(value); }
    public String getAnchoValue7() { return ancho7.getText().toString(); }
    public void setAnchoValue7(String value) { ancho7.setText(value); }
    public String getLargoValue7() { return largo7.getText().toString(); }
    public void setLargoValue7(String value) { largo7.setText(value); }
    public String getPiezasValue7() { return piezas7.getText().toString(); }
    public void setPiezasValue7(String value) { piezas7.setText(value); }
    public String getPesoValue7() { return peso7.getText().toString(); }
    public void setPesoValue7(String value) { peso7.setText(value); }
}
