/*
 * Looks up a shipment by its guide number, shows its sender and recipient details and up to seven
 * boxes, and saves each box's dimensions back to the server. A search click clears the seven box
 * rows, stores the typed guide in guia and starts Mostrar. Mostrar calls filtrarDatos and then
 * datosCajas on a background thread; each fetches JSON through obtenerDatos or obtenerDatosCajas
 * and posts the parsing to the UI thread to fill general_table and estado_table. An update click
 * checks each box row and starts one Guardando task per complete row, which sends that row through
 * guardarDatos with the stored guia and the user from iPreferences. Saving relies on an earlier
 * search, since guia starts empty and only the search button sets it.
 */
package com.app.visitas;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;
import com.app.visitas.model.iPreferences;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment built from the detail layout; all network work runs in its two AsyncTask inner classes,
 * and the parsing results are written back to the views on the UI thread.
 */
public class ListBoxes extends Fragment {

    /**
     * Guide header endpoint, read only by obtenerDatos; its JSON must hold a "guia" array. Like
     * the other URLs here it is public static and not final, so it can be reassigned at runtime.
     */
    public static String BASE_URL = "http://api.envios.example/datosGuia.php";
    public static String BASE_URL_ESTADO = "http://api.envios.example/datosEstado.php";
    /**
     * Box list endpoint, read only by obtenerDatosCajas; its JSON must hold a "caja" array.
     */
    public static String BASE_URL_CAJAS = "http://api.envios.example/datosCajas.php";
    /**
     * Save endpoint for one box row, read only by guardarDatos.
     */
    public static String BASE_URL_GUARDAR = "http://api.envios.example/guardarCaja.php";

    /**
     * Root view inflated in onCreateView; every widget below is looked up from it.
     */
    public View main_view;
    GeneralTableView general_table;
    /**
     * Holds the seven box rows of five text values each; hidden until a lookup returns at least
     * one guide entry.
     */
    EstadoTableView estado_table;

    Button btn_buscar, btn_actualizar;
    EditText tb_buscar;

    /**
     * Guide number from the last search click. Every save sends this value rather than the current
     * text of tb_buscar, so editing the box without searching again still saves against the
     * earlier guide.
     */
    String guia = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment machinery attaches the returned view to the
        // container itself.
        main_view = inflater.inflate(R.layout.detail, container, false);
        general_table = (GeneralTableView) main_view.findViewById(R.id.general_table);
        estado_table = (EstadoTableView) main_view.findViewById(R.id.estado_table);

        // Stays hidden until filtrarDatos parses at least one guide entry and makes it visible.
        estado_table.setVisibility(View.GONE);

        btn_actualizar = (Button)main_view.findViewById(R.id.btn_actualizarBoxes);
        // Validates the seven box rows one after another and starts a save for each complete row;
        // a single click can start several saves and show several toasts.
        btn_actualizar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // validar counts the boxes left completely empty
                int validar = 0;
                // Shared by all seven row checks and never reset, so each toast also repeats the
                // fields missing from earlier rows; e.g. row 1 missing Peso and row 3 missing Alto
                // gives a second toast ending "Peso Caja 1 Alto Caja 3 ".
                String validacion = "Llene los campos: ";
                // A row whose five fields are all empty counts as unused and is skipped with no
                // message; a row with any field filled must have all five before it is sent.
                if (estado_table.getAltoValue1().equals("") && estado_table.getAnchoValue1().equals("") && estado_table.getLargoValue1().equals("")
                        && estado_table.getPiezasValue1().equals("") && estado_table.getPesoValue1().equals("")) {
                    validar++;
                } else {
                    // Counts only this row's empty fields; e.g. with only Alto and Peso typed,
                    // Ancho, Largo and Piezas are missing, faltantes ends at 3 and the toast reads
                    // "Llene los campos: Ancho Caja 1 Largo Caja 1 Piezas Caja 1 ".
                    int faltantes = 0;
                    if (estado_table.getAltoValue1().equals("")) {
                        validacion = validacion + "Alto Caja 1 ";
                        faltantes++;
                    }
                    if (estado_table.getAnchoValue1().equals("")) {
                        validacion = validacion + "Ancho Caja 1 ";
                        faltantes++;
                    }
                    if (estado_table.getLargoValue1().equals("")) {
                        validacion = validacion + "Largo Caja 1 ";
                        faltantes++;
                    }
                    if (estado_table.getPiezasValue1().equals("")) {
                        validacion = validacion + "Piezas Caja 1 ";
                        faltantes++;
                    }
                    if (estado_table.getPesoValue1().equals("")) {
                        validacion = validacion + "Peso Caja 1 ";
                        faltantes++;
                    }

                    // Arguments must stay in the order Guardando.doInBackground unpacks them:
                    // guia, the row number as a string, alto, ancho, largo, piezas, peso. Each
                    // complete row starts its own task.
                    if (faltantes==0) {
                        new Guardando().execute(guia,"1",estado_table.getAltoValue1(),estado_table.getAnchoValue1(),estado_table.getLargoValue1()
                                ,estado_table.getPiezasValue1(),estado_table.getPesoValue1());
                    }else {
                        Toast.makeText(getActivity().getApplicationContext(),validacion,Toast.LENGTH_SHORT).show();
                    }
                }

                // Row 2 follows the same rule as row 1, and its missing names are appended to the
                // same validacion text.
                if (estado_table.getAltoValue2().equals("") && estado_table.getAnchoValue2().equals("") && estado_table.getLargoValue2().equals("")
                        && estado_table.getPiezasValue2().equals("") && estado_table.getPesoValue2().equals("")) {
                    validar++;
                } else {
                    int faltantes = 0;
                    if (estado_table.getAltoValue2().equals("")) {
                        validacion = validacion + "Alto Caja 2 ";
                        faltantes++;
                    }
                    if (estado_table.getAnchoValue2().equals("")) {
                        validacion = validacion + "Ancho Caja 2 ";
                        faltantes++;
                    }
                    if (estado_table.getLargoValue2().equals("")) {
                        validacion = validacion + "Largo Caja 2 ";
                        faltantes++;
                    }
                    if (estado_table.getPiezasValue2().equals("")) {
                        validacion = validacion + "Piezas Caja 2 ";
                        faltantes++;
                    }
                    if (estado_table.getPesoValue2().equals("")) {
                        validacion = validacion + "Peso Caja 2 ";
                        faltantes++;
                    }

                    if (faltantes==0) {
                        new Guardando().execute(guia,"2",estado_table.getAltoValue2(),estado_table.getAnchoValue2(),estado_table.getLargoValue2()
                                ,estado_table.getPiezasValue2(),estado_table.getPesoValue2());
                    }else {
                        Toast.makeText(getActivity().getApplicationContext(),validacion,Toast.LENGTH_SHORT).show();
                    }
                }

                // Row 3, same rule; the row number passed to Guardando must match the getter
                // suffix.
                if (estado_table.getAltoValue3().equals("") && estado_table.getAnchoValue3().equals("") && estado_table.getLargoValue3().equals("")
                        && estado_table.getPiezasValue3().equals("") && estado_table.getPesoValue3().equals("")) {
                    validar++;
                } else {
                    int faltantes = 0;
                    if (estado_table.getAltoValue3().equals("")) {
                        validacion = validacion + "Alto Caja 3 ";
                        faltantes++;
                    }
                    if (estado_table.getAnchoValue3().equals("")) {
                        validacion = validacion + "Ancho Caja 3 ";
                        faltantes++;
                    }
                    if (estado_table.getLargoValue3().equals("")) {
                        validacion = validacion + "Largo Caja 3 ";
                        faltantes++;
                    }
                    if (estado_table.getPiezasValue3().equals("")) {
                        validacion = validacion + "Piezas Caja 3 ";
                        faltantes++;
                    }
                    if (estado_table.getPesoValue3().equals("")) {
                        validacion = validacion + "Peso Caja 3 ";
                        faltantes++;
                    }

                    if (faltantes==0) {
                        new Guardando().execute(guia,"3",estado_table.getAltoValue3(),estado_table.getAnchoValue3(),estado_table.getLargoValue3()
                                ,estado_table.getPiezasValue3(),estado_table.getPesoValue3());
                    }else {
                        Toast.makeText(getActivity().getApplicationContext(),validacion,Toast.LENGTH_SHORT).show();
                    }
                }

                // Row 4, same rule and shared message.
                if (estado_table.getAltoValue4().equals("") && estado_table.getAnchoValue4().equals("") && estado_table.getLargoValue4().equals("")
                        && estado_table.getPiezasValue4().equals("") && estado_table.getPesoValue4().equals("")) {
                    validar++;
                } else {
                    int faltantes = 0;
                    if (estado_table.getAltoValue4().equals("")) {
                        validacion = validacion + "Alto Caja 4 ";
                        faltantes++;
                    }
                    if (estado_table.getAnchoValue4().equals("")) {
                        validacion = validacion + "Ancho Caja 4 ";
                        faltantes++;
                    }
                    if (estado_table.getLargoValue4().equals("")) {
                        validacion = validacion + "Largo Caja 4 ";
                        faltantes++;
                    }
                    if (estado_table.getPiezasValue4().equals("")) {
                        validacion = validacion + "Piezas Caja 4 ";
                        faltantes++;
                    }
                    if (estado_table.getPesoValue4().equals("")) {
                        validacion = validacion + "Peso Caja 4 ";
                        faltantes++;
                    }

                    if (faltantes==0) {
                        new Guardando().execute(guia,"4",estado_table.getAltoValue4(),estado_table.getAnchoValue4(),estado_table.getLargoValue4()
                                ,estado_table.getPiezasValue4(),estado_table.getPesoValue4());
                    }else {
                        Toast.makeText(getActivity().getApplicationContext(),validacion,Toast.LENGTH_SHORT).show();
                    }
                }

                // Row 5, same rule and shared message.
                if (estado_table.getAltoValue5().equals("") && estado_table.getAnchoValue5().equals("") && estado_table.getLargoValue5().equals("")
                        && estado_table.getPiezasValue5().equals("") && estado_table.getPesoValue5().equals("")) {
                    validar++;
                } else {
                    int faltantes = 0;
                    if (estado_table.getAltoValue5().equals("")) {
                        validacion = validacion + "Alto Caja 5 ";
                        faltantes++;
                    }
                    if (estado_table.getAnchoValue5().equals("")) {
                        validacion = validacion + "Ancho Caja 5 ";
                        faltantes++;
                    }
                    if (estado_table.getLargoValue5().equals("")) {
                        validacion = validacion + "Largo Caja 5 ";
                        faltantes++;
                    }
                    if (estado_table.getPiezasValue5().equals("")) {
                        validacion = validacion + "Piezas Caja 5 ";
                        faltantes++;
                    }
                    if (estado_table.getPesoValue5().equals("")) {
                        validacion = validacion + "Peso Caja 5 ";
                        faltantes++;
                    }

                    if (faltantes==0) {
                        new Guardando().execute(guia,"5",estado_table.getAltoValue5(),estado_table.getAnchoValue5(),estado_table.getLargoValue5()
                                ,estado_table.getPiezasValue5(),estado_table.getPesoValue5());
                    }else {
                        Toast.makeText(getActivity().getApplicationContext(),validacion,Toast.LENGTH_SHORT).show();
                    }
                }

                // Row 6, same rule and shared message.
                if (estado_table.getAltoValue6().equals("") && estado_table.getAnchoValue6().equals("") && estado_table.getLargoValue6().equals("")
                        && estado_table.getPiezasValue6().equals("") && estado_table.getPesoValue6().equals("")) {
                    validar++;
                } else {
                    int faltantes = 0;
                    if (estado_table.getAltoValue6().equals("")) {
                        validacion = validacion + "Alto Caja 6 ";
                        faltantes++;
                    }
                    if (estado_table.getAnchoValue6().equals("")) {
                        validacion = validacion + "Ancho Caja 6 ";
                        faltantes++;
                    }
                    if (estado_table.getLargoValue6().equals("")) {
                        validacion = validacion + "Largo Caja 6 ";
                        faltantes++;
                    }
                    if (estado_table.getPiezasValue6().equals("")) {
                        validacion = validacion + "Piezas Caja 6 ";
                        faltantes++;
                    }
                    if (estado_table.getPesoValue6().equals("")) {
                        validacion = validacion + "Peso Caja 6 ";
                        faltantes++;
                    }

                    if (faltantes==0) {
                        new Guardando().execute(guia,"6",estado_table.getAltoValue6(),estado_table.getAnchoValue6(),estado_table.getLargoValue6()
                                ,estado_table.getPiezasValue6(),estado_table.getPesoValue6());
                    }else {
                        Toast.makeText(getActivity().getApplicationContext(),validacion,Toast.LENGTH_SHORT).show();
                    }
                }

                // Row 7, the last one counted toward validar.
                if (estado_table.getAltoValue7().equals("") && estado_table.getAnchoValue7().equals("") && estado_table.getLargoValue7().equals("")
                        && estado_table.getPiezasValue7().equals("") && estado_table.getPesoValue7().equals("")) {
                    validar++;
                } else {
                    int faltantes = 0;
                    if (estado_table.getAltoValue7().equals("")) {
                        validacion = validacion + "Alto Caja 7 ";
                        faltantes++;
                    }
                    if (estado_table.getAnchoValue7().equals("")) {
                        validacion = validacion + "Ancho Caja 7 ";
                        faltantes++;
                    }
                    if (estado_table.getLargoValue7().equals("")) {
                        validacion = validacion + "Largo Caja 7 ";
                        faltantes++;
                    }
                    if (estado_table.getPiezasValue7().equals("")) {
                        validacion = validacion + "Piezas Caja 7 ";
                        faltantes++;
                    }
                    if (estado_table.getPesoValue7().equals("")) {
                        validacion = validacion + "Peso Caja 7 ";
                        faltantes++;
                    }

                    if (faltantes==0) {
                        new Guardando().execute(guia,"7",estado_table.getAltoValue7(),estado_table.getAnchoValue7(),estado_table.getLargoValue7()
                                ,estado_table.getPiezasValue7(),estado_table.getPesoValue7());
                    }else {
                        Toast.makeText(getActivity().getApplicationContext(),validacion,Toast.LENGTH_SHORT).show();
                    }
                }

                // validar reaches 7 only when every row was fully empty, so this toast appears
                // only when the click neither started a save nor reported missing fields.
                if (validar==7) {
                    Toast.makeText(getActivity().getApplicationContext(), "No hay registros llenos", Toast.LENGTH_SHORT).show();
                }

            }
        });

        btn_buscar = (Button) main_view.findViewById(R.id.btn_buscar);
        tb_buscar = (EditText) main_view.findViewById(R.id.tb_buscar);
        // Starts a new lookup for the guide typed in tb_buscar.
        btn_buscar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // All 35 box values are cleared first because datosCajas only writes the rows
                // present in the response; without this, boxes absent from the new guide would
                // keep values from the previous one.
                estado_table.setAltoValue1("");estado_table.setAnchoValue1("");estado_table.setLargoValue1("");estado_table.setPiezasValue1("");estado_table.setPesoValue1("");
                estado_table.setAltoValue2("");estado_table.setAnchoValue2("");estado_table.setLargoValue2("");estado_table.setPiezasValue2("");estado_table.setPesoValue2("");
                estado_table.setAltoValue3("");estado_table.setAnchoValue3("");estado_table.setLargoValue3("");estado_table.setPiezasValue3("");estado_table.setPesoValue3("");
                estado_table.setAltoValue4("");estado_table.setAnchoValue4("");estado_table.setLargoValue4("");estado_table.setPiezasValue4("");estado_table.setPesoValue4("");
                estado_table.setAltoValue5("");estado_table.setAnchoValue5("");estado_table.setLargoValue5("");estado_table.setPiezasValue5("");estado_table.setPesoValue5("");
                estado_table.setAltoValue6("");estado_table.setAnchoValue6("");estado_table.setLargoValue6("");estado_table.setPiezasValue6("");estado_table.setPesoValue6("");
                estado_table.setAltoValue7("");estado_table.setAnchoValue7("");estado_table.setLargoValue7("");estado_table.setPiezasValue7("");estado_table.setPesoValue7("");
                // Captured here so later saves use the guide that was actually searched; Mostrar
                // receives the same text.
                guia = tb_buscar.getText().toString();
                new Mostrar().execute(tb_buscar.getText().toString());
            }
        });

        return main_view;
    }

    /**
     * Runs on Mostrar's background thread: it fetches the guide JSON, then hands the parsing to
     * the UI thread because the table setters touch views. A null result (request failed) or an
     * empty body leaves the header as it was, with no message.
     */
    private void filtrarDatos(String guia) {
        final String data = obtenerDatos(guia);
        System.out.println("agenda "+ data);
        if (data != null && !data.equalsIgnoreCase("")) {
            // Posts through the activity held in AppState.activity, not through getActivity().
            AppState.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject jsonobject = new JSONObject(data);
                        // getJSONArray throws if "guia" is missing or not an array, which falls
                        // into the catch and blanks the header. An empty array changes nothing and
                        // leaves estado_table hidden.
                        JSONArray jsonArray = jsonobject.getJSONArray("guia");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            // When there are several entries, each one overwrites the last, so the
                            // final entry is what the user sees; optString yields "" for any
                            // absent key.
                            JSONObject jsonObject = jsonArray.getJSONObject(i);

                            general_table.setGuiaValue(jsonObject.optString("guia"));
                            general_table.setRemitenteValue(jsonObject.optString("nremite"));
                            general_table.setCdOrigenValue(jsonObject.optString("ciu_ori"));
                            general_table.setDestinatarioValue(jsonObject.optString("nombre"));
                            general_table.setDirDestinatarioValue(jsonObject.optString("direccion"));
                            general_table.setCdDestinoValue(jsonObject.optString("ciu_des"));
                            // Set on every entry, so the box rows show once at least one entry
                            // exists.
                            estado_table.setVisibility(View.VISIBLE);
                        }
                    } catch (JSONException e) {
                        // On a parse failure the six header values are blanked so the previous
                        // guide's details are not left on screen.
                        e.printStackTrace();
                        general_table.setGuiaValue("");
                        general_table.setRemitenteValue("");
                        general_table.setCdOrigenValue("");
                        general_table.setDestinatarioValue("");
                        general_table.setDirDestinatarioValue("");
                        general_table.setCdDestinoValue("");
                        Toast.makeText(AppState.activity.getApplicationContext(), "No hay datos disponibles", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    /**
     * Same fetch-then-post pattern as filtrarDatos, against BASE_URL_CAJAS. A null or empty
     * response leaves the box rows as the search click cleared them.
     */
    private void datosCajas(String guia) {
        final String data = obtenerDatosCajas(guia);
        System.out.println("agenda "+ data);
        if (data!=null) {
            if (!data.equalsIgnoreCase("")) {
                AppState.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject jsonobject = new JSONObject(data);
                            // Each element picks its row by its "caja" value; values other than
                            // "1" to "7" match no branch and are ignored. If two elements name the
                            // same row, the later one wins.
                            JSONArray jsonArray = jsonobject.getJSONArray("caja");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);

                                // optString returns the value's string form, so a numeric 1 in the
                                // JSON also matches "1". For example {"caja":"3","alto":"10"}
                                // would fill row 3's Alto with "10" and its other four fields with
                                // "".
                                if (jsonObject.optString("caja").equals("1")) {
                                    estado_table.setAltoValue1(jsonObject.optString("alto"));
                                    estado_table.setAnchoValue1(jsonObject.optString("ancho"));
                                    estado_table.setLargoValue1(jsonObject.optString("largo"));
                                    estado_table.setPiezasValue1(jsonObject.optString("cantidad"));
                                    estado_table.setPesoValue1(jsonObject.optString("peso"));
                                }
                                if (jsonObject.optString("caja").equals("2")) {
                                    estado_table.setAltoValue2(jsonObject.optString("alto"));
                                    estado_table.setAnchoValue2(jsonObject.optString("ancho"));
                                    estado_table.setLargoValue2(jsonObject.optString("largo"));
                                    estado_table.setPiezasValue2(jsonObject.optString("cantidad"));
                                    estado_table.setPesoValue2(jsonObject.optString("peso"));
                                }
                                if (jsonObject.optString("caja").equals("3")) {
                                    estado_table.setAltoValue3(jsonObject.optString("alto"));
                                    estado_table.setAnchoValue3(jsonObject.optString("ancho"));
                                    estado_table.setLargoValue3(jsonObject.optString("largo"));
                                    estado_table.setPiezasValue3(jsonObject.optString("cantidad"));
                                    estado_table.setPesoValue3(jsonObject.optString("peso"));
                                }
                                if (jsonObject.optString("caja").equals("4")) {
                                    estado_table.setAltoValue4(jsonObject.optString("alto"));
                                    estado_table.setAnchoValue4(jsonObject.optString("ancho"));
                                    estado_table.setLargoValue4(jsonObject.optString("largo"));
                                    estado_table.setPiezasValue4(jsonObject.optString("cantidad"));
                                    estado_table.setPesoValue4(jsonObject.optString("peso"));
                                }
                                if (jsonObject.optString("caja").equals("5")) {
                                    estado_table.setAltoValue5(jsonObject.optString("alto"));
                                    estado_table.setAnchoValue5(jsonObject.optString("ancho"));
                                    estado_table.setLargoValue5(jsonObject.optString("largo"));
                                    estado_table.setPiezasValue5(jsonObject.optString("cantidad"));
                                    estado_table.setPesoValue5(jsonObject.optString("peso"));
                                }
                                if (jsonObject.optString("caja").equals("6")) {
                                    estado_table.setAltoValue6(jsonObject.optString("alto"));
                                    estado_table.setAnchoValue6(jsonObject.optString("ancho"));
                                    estado_table.setLargoValue6(jsonObject.optString("largo"));
                                    estado_table.setPiezasValue6(jsonObject.optString("cantidad"));
                                    estado_table.setPesoValue6(jsonObject.optString("peso"));
                                }
                                if (jsonObject.optString("caja").equals("7")) {
                                    estado_table.setAltoValue7(jsonObject.optString("alto"));
                                    estado_table.setAnchoValue7(jsonObject.optString("ancho"));
                                    estado_table.setLargoValue7(jsonObject.optString("largo"));
                                    estado_table.setPiezasValue7(jsonObject.optString("cantidad"));
                                    estado_table.setPesoValue7(jsonObject.optString("peso"));
                                }
                            }
                        } catch (JSONException e) {
                            // A parse failure blanks all seven rows, including rows already filled
                            // by earlier elements of the same array.
                            e.printStackTrace();
                            estado_table.setAltoValue1("");estado_table.setAnchoValue1("");estado_table.setLargoValue1("");estado_table.setPiezasValue1("");estado_table.setPesoValue1("");
                            estado_table.setAltoValue2("");estado_table.setAnchoValue2("");estado_table.setLargoValue2("");estado_table.setPiezasValue2("");estado_table.setPesoValue2("");
                            estado_table.setAltoValue3("");estado_table.setAnchoValue3("");estado_table.setLargoValue3("");estado_table.setPiezasValue3("");estado_table.setPesoValue3("");
                            estado_table.setAltoValue4("");estado_table.setAnchoValue4("");estado_table.setLargoValue4("");estado_table.setPiezasValue4("");estado_table.setPesoValue4("");
                            estado_table.setAltoValue5("");estado_table.setAnchoValue5("");estado_table.setLargoValue5("");estado_table.setPiezasValue5("");estado_table.setPesoValue5("");
                            estado_table.setAltoValue6("");estado_table.setAnchoValue6("");estado_table.setLargoValue6("");estado_table.setPiezasValue6("");estado_table.setPesoValue6("");
                            estado_table.setAltoValue7("");estado_table.setAnchoValue7("");estado_table.setLargoValue7("");estado_table.setPiezasValue7("");estado_table.setPesoValue7("");
                        }
                    }
                });
            }
        }
    }

    // Encodes a value for use in the query string; null becomes "null"
    private static String codificar(String valor) throws UnsupportedEncodingException {
        // URLEncoder uses form encoding, e.g. "a b&c" becomes "a+b%26c".
        return URLEncoder.encode(String.valueOf(valor), "UTF-8");
    }

    /**
     * Sends the guide both as the query parameter and as one multipart form field, then reads the
     * whole response body as text. It returns "" for an empty body and null when reading fails.
     * Any exception while opening or writing is swallowed, and the read is still attempted.
     */
    public static String obtenerDatos(String guia) {
        URLConnection con = null;
        InputStream is = null;
        // Boundary is the current time in milliseconds as hex, e.g. 255 ms gives "ff"; the same
        // string delimits every part of this request.
        String boundary = Long.toHexString(System.currentTimeMillis());
        PrintWriter writer = null;
        try {
            URL url = new URL(BASE_URL + "?guia=" + codificar(guia));
            con = url.openConnection();
            // Only the connect phase is limited to 20 seconds; no read timeout is set here.
            con.setConnectTimeout(20000);
            // Enabling output is what allows getOutputStream below; for an HTTP connection this
            // also makes the request a POST.
            con.setDoOutput(true);
            con.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);

            OutputStream output = con.getOutputStream();
            writer = new PrintWriter(new OutputStreamWriter(output, "UTF-8"), true);

            // One multipart part: the delimiter line, a header naming the field, a blank line,
            // then the value followed by CRLF.
            writer.append("--" + boundary).append("\r\n");
            writer.append("Content-Disposition: form-data; name=\"guia\"").append("\r\n");
            writer.append("\r\n");
            // The PrintWriter's autoflush only acts on println, printf and format, not on append,
            // so flush is called explicitly.
            writer.append(guia).append("\r\n").flush();

        } catch (Exception e) {
        }
        // Closing the writer finishes the request body before the response is read.
        if (writer != null) writer.close();

        // If the first try failed before con was assigned, this throws and the catch returns null,
        // which the callers treat as no data.
        try {
            is = con.getInputStream();

            // "\\A" matches only at the start of input, so the scanner returns the entire body as
            // a single token.
            Scanner s = new Scanner(is).useDelimiter("\\A");
            String rpta = s.hasNext() ? s.next() : "";
            // The raw body is logged at error level on every successful read, not just on failure.
            Log.e("Api getList", rpta);
            return rpta;

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Same request shape and return rules as obtenerDatos, but against BASE_URL_CAJAS; datosCajas
     * parses the result.
     */
    public static String obtenerDatosCajas(String guia) {
        URLConnection con = null;
        InputStream is = null;
        String boundary = Long.toHexString(System.currentTimeMillis());
        PrintWriter writer = null;
        try {
            URL url = new URL(BASE_URL_CAJAS + "?guia=" + codificar(guia));
            con = url.openConnection();
            con.setConnectTimeout(20000);
            con.setDoOutput(true);
            con.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);

            OutputStream output = con.getOutputStream();
            writer = new PrintWriter(new OutputStreamWriter(output, "UTF-8"), true);

            writer.append("--" + boundary).append("\r\n");
            writer.append("Content-Disposition: form-data; name=\"guia\"").append("\r\n");
            writer.append("\r\n");
            writer.append(guia).append("\r\n").flush();

        } catch (Exception e) {
        }
        if (writer != null) writer.close();

        try {
            is = con.getInputStream();

            Scanner s = new Scanner(is).useDelimiter("\\A");
            String rpta = s.hasNext() ? s.next() : "";
            Log.e("Api getList", rpta);
            return rpta;

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clears the shared AppState.OnChange each time this fragment pauses; onResume does not
        // set it again.
        AppState.OnChange = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * Sends one box row: all eight values go in the query string, each through codificar, and
     * again as multipart fields in the same order. It returns the raw body, "" if the body is
     * empty, or null if reading fails; Guardando decides success from that value.
     */
    public static String guardarDatos(String guia, String caja, String alto, String ancho, String largo, String piezas, String peso, String usuario) {
        URLConnection con = null;
        InputStream is = null;
        String boundary = Long.toHexString(System.currentTimeMillis());
        PrintWriter writer = null;
        try {
            // A null argument becomes the text "null" in the URL through codificar, and
            // PrintWriter.append also writes "null" for a null value in the body.
            URL url = new URL(BASE_URL_GUARDAR + "?guia=" + codificar(guia) + "&caja=" + codificar(caja) + "&alto=" + codificar(alto)
                    + "&ancho=" + codificar(ancho) + "&largo=" + codificar(largo)
                    + "&piezas=" + codificar(piezas) + "&peso=" + codificar(peso) + "&usuario=" + codificar(usuario));

            con = url.openConnection();
            con.setConnectTimeout(20000);
            con.setDoOutput(true);
            con.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);

            OutputStream output = con.getOutputStream();
            writer = new PrintWriter(new OutputStreamWriter(output, "UTF-8"), true);

            // Eight parts follow, each flushed after its value; the field names match the query
            // parameter names.
            writer.append("--" + boundary).append("\r\n");
            writer.append("Content-Disposition: form-data; name=\"guia\"").append("\r\n");
            writer.append("\r\n");
            writer.append(guia).append("\r\n").flush();

            writer.append("--" + boundary).append("\r\n");
            writer.append("Content-Disposition: form-data; name=\"caja\"").append("\r\n");
            writer.append("\r\n");
            writer.append(caja).append("\r\n").flush();

            writer.append("--" + boundary).append("\r\n");
            writer.append("Content-Disposition: form-data; name=\"alto\"").append("\r\n");
            writer.append("\r\n");
            writer.append(alto).append("\r\n").flush();

            writer.append("--" + boundary).append("\r\n");
            writer.append("Content-Disposition: form-data; name=\"ancho\"").append("\r\n");
            writer.append("\r\n");
            writer.append(ancho).append("\r\n").flush();

            writer.append("--" + boundary).append("\r\n");
            writer.append("Content-Disposition: form-data; name=\"largo\"").append("\r\n");
            writer.append("\r\n");
            writer.append(largo).append("\r\n").flush();

            writer.append("--" + boundary).append("\r\n");
            writer.append("Content-Disposition: form-data; name=\"piezas\"").append("\r\n");
            writer.append("\r\n");
            writer.append(piezas).append("\r\n").flush();

            writer.append("--" + boundary).append("\r\n");
            writer.append("Content-Disposition: form-data; name=\"peso\"").append("\r\n");
            writer.append("\r\n");
            writer.append(peso).append("\r\n").flush();

            writer.append("--" + boundary).append("\r\n");
            writer.append("Content-Disposition: form-data; name=\"usuario\"").append("\r\n");
            writer.append("\r\n");
            writer.append(usuario).append("\r\n").flush();

        } catch (Exception e) {
            // Unlike the lookup methods, a write failure is printed here; the response read below
            // still runs and will return null if the connection is unusable.
            System.out.println("Error " + e);
        }
        if (writer != null) writer.close();

        try {
            is = con.getInputStream();

            Scanner s = new Scanner(is).useDelimiter("\\A");
            String rpta = s.hasNext() ? s.next() : "";
            Log.e("Api getList", rpta);
            return rpta;

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Saves one box row in the background behind a modal dialog. Each instance owns its own
     * dialog, so several saves started by one click each show and dismiss their own.
     */
    class Guardando extends AsyncTask<String, String, String> {
        ProgressDialog pDialogG;
        @Override
        protected void onPreExecute() {
            pDialogG = new ProgressDialog(getActivity());
            pDialogG.setMessage("Guardando....");
            pDialogG.setIndeterminate(false);
            // Not cancelable, so the dialog stays up until onPostExecute dismisses it.
            pDialogG.setCancelable(false);
            pDialogG.show();
        }

        @Override
        protected String doInBackground(String... params) {
            // Expects exactly seven parameters in the order the update handler passes them; fewer
            // would throw ArrayIndexOutOfBoundsException here.
            String guia = params[0], caja = params[1], alto = params[2], ancho = params[3], largo = params[4], piezas = params[5], peso = params[6];
            // The user value is read from iPreferences through AppState.activity at save time, on
            // the background thread.
            String respuesta = guardarDatos(guia, caja, alto, ancho, largo, piezas, peso, iPreferences.getUserService(AppState.activity));
            // Only null and the exact body [{"insertstatus":"0"}] count as failure; any other
            // text, including an empty body or the same JSON with different spacing, is reported
            // as saved.
            if (respuesta == null || respuesta.equals("[{\"insertstatus\":\"0\"}]")) {
                // Toasts are posted to the UI thread because doInBackground runs off it.
                AppState.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(AppState.activity.getApplicationContext(), "Error al guardar datos de la caja " + caja , Toast.LENGTH_SHORT).show();
                    }
                });
            }
            else {
                AppState.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(AppState.activity.getApplicationContext(), "Datos guardados correctamente caja " + caja , Toast.LENGTH_SHORT).show();
                    }
                });
            }
            // The result is unused; onPostExecute only dismisses the dialog.
            return null;
        }

        @Override
        protected void onPostExecute(String file_url) {
            pDialogG.dismiss();
        }
    }

    /**
     * Runs the header lookup and then the box lookup behind the fragment-level pDialog, which it
     * creates in onPreExecute and dismisses in onPostExecute.
     */
    class Mostrar extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            pDialog = new ProgressDialog(getActivity());
            pDialog.setMessage("Cargando....");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            // Only the first parameter, the guide text, is read.
            String guia = params[0];
            // The header request finishes before the box request starts; each posts its own UI
            // update separately.
            filtrarDatos(guia);
            datosCajas(guia);
            return null;
        }

        @Override
        protected void onPostExecute(String file_url) {
            pDialog.dismiss();
        }
    }

    /**
     * Loading dialog used only by Mostrar; it is assigned in Mostrar.onPreExecute, so it is null
     * until the first search.
     */
    private ProgressDialog pDialog;
}
