/*
 * Shows a searchable list of pickup value records and opens an edit form when a row is tapped.
 * Each onResume loads the first stored Entity and either the matching or all records, binds a
 * fresh adapter, registers a refresh callback in AppState.OnChange and starts a SyncDataTask. The
 * update menu item also starts a sync. Rows are built from the entity's listRecogidas JSON, with
 * each column mapped through the schema's "out" object to a public field of the record, read by
 * reflection. Opening the form needs write-storage permission. If that permission has to be
 * requested, the tapped record is held until the grant and then reopened.
 */
package com.app.visitas;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.app.visitas.model.Entity;
import com.app.visitas.model.SyncDataTask;
import com.app.visitas.model.ValuesRecogidas;
import com.app.visitas.model.db.EntityRepository;
import com.app.visitas.model.db.ValuesRepositoryRecogidas;

import java.lang.reflect.Field;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ListRecogidas extends Fragment {

    public Entity entity;
    public View main_view;
    public List<ValuesRecogidas> values;
    EditText tb_buscar;
    Button btn_buscar;
    ListView mListView;
    MyAdapter mAdapter;
    /**
     * Request code that onRequestPermissionsResult matches to recognise the storage permission
     * request made in editValue.
     */
    int MY_PERMISSIONS_REQUEST_WRITE = 325;
    /**
     * Record tapped while the permission was missing. It is cleared after a granted retry and left
     * as it is if permission is denied.
     */
    ValuesRecogidas selectedValue = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        main_view = inflater.inflate(R.layout.list_recogidas, container, false);
        // Without this, the fragment would not receive onOptionsItemSelected for the update
        // action.
        setHasOptionsMenu(true);

        mListView = (ListView) main_view.findViewById(R.id.rv_listRecogidas);
        btn_buscar = (Button) main_view.findViewById(R.id.btn_buscarRecogidas);
        tb_buscar = (EditText) main_view.findViewById(R.id.tb_buscarRecogidas);

        btn_buscar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppState.hideKeyboard(getActivity());
                ValuesRepositoryRecogidas valuesRecogidas = ValuesRepositoryRecogidas.getInstance(getActivity());
                // A non-empty search box runs buscar with its text, and an empty one reloads every
                // record. mAdapter only exists after onResume, so this relies on the fragment
                // having resumed.
                if (tb_buscar.getText().toString().length() > 0) {
                    values = valuesRecogidas.buscar(tb_buscar.getText().toString());
                } else {
                    values = valuesRecogidas.getAll();
                }
                mAdapter.notifyDataSetChanged();
            }
        });

        return main_view;
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            Entity entity = null;
            // With no stored entities, entity stays null. Row building then fails inside the
            // adapter's try block, and each row is left empty.
            List<Entity> entities = EntityRepository.getInstance(getActivity()).getAll();
            if (entities.size() > 0)
                entity = entities.get(0);
            ValuesRepositoryRecogidas valuesRecogidas = ValuesRepositoryRecogidas.getInstance(getActivity());
            if (tb_buscar.getText().toString().length() > 0) {
                values = valuesRecogidas.buscar(tb_buscar.getText().toString());
            } else {
                values = valuesRecogidas.getAll();
            }
            this.entity = entity;
            // A new adapter is created on each resume, so rows are rebuilt against the freshly
            // loaded values and entity.
            mAdapter = new MyAdapter();
            mListView.setAdapter(mAdapter);

            // Re-runs the same query as the search button, and takes the entity a first sync
            // stored. It is cleared in onPause, so it is only set while this fragment is resumed.
            AppState.OnChange = new Runnable() {
                @Override
                public void run() {
                    List<Entity> entities = EntityRepository.getInstance(getActivity()).getAll();
                    if (entities.size() > 0)
                        ListRecogidas.this.entity = entities.get(0);
                    ValuesRepositoryRecogidas valuesRecogidas = ValuesRepositoryRecogidas.getInstance(getActivity());
                    if (tb_buscar.getText().toString().length() > 0) {
                        values = valuesRecogidas.buscar(tb_buscar.getText().toString());
                    } else {
                        values = valuesRecogidas.getAll();
                    }
                    mAdapter.notifyDataSetChanged();
                }
            };

            // The sync runs after OnChange is set, so it can report new data back through that
            // callback.
            new SyncDataTask().execute(getActivity());

        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        AppState.OnChange = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
         if (id == R.id.action_update) {
            new SyncDataTask().execute(getActivity());
        }
        // Returns the superclass result even for the update action, so that selection is not
        // reported as consumed here.
        return super.onOptionsItemSelected(item);
    }

    public void setTitleHtml(TextView tb, String s1, String s2) {
        // s1 is shown bold, followed by a space and s2 as plain text. For example, ("Guía", "123")
        // is rendered as bold Guía then 123.
        String text = "<b>" + s1 + "</b> " + s2;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            tb.setText(Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY)); // for 24 api and more
        } else {
            tb.setText(Html.fromHtml(text));// or for older api
        }
    }

    public void editValue(ValuesRecogidas value) {
        // Set before the permission check, so the shared current record changes even when the form
        // is not opened yet.
        AppState.CurrentValueRecogidas = value;
        if (ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    MY_PERMISSIONS_REQUEST_WRITE);
            // Kept so that a granted permission can reopen this same record from
            // onRequestPermissionsResult.
            selectedValue = value;
        } else {
            Fragment_Form_ElementRecogidas frag = new Fragment_Form_ElementRecogidas();
            frag.entity = entity;
            // The form gets the record serialised as a JSON string through the entity's
            // schemaRecogidas, which needs entity to be non-null.
            frag.values = value.getJson(entity.schemaRecogidas).toString();
            FragmentTransaction ft = AppState.fr_manager.beginTransaction();
            // Putting this on the back stack means Back returns to this list, whose onResume then
            // reloads the data and starts another sync.
            ft.addToBackStack("list");
            ft.replace(R.id.fragment_container, frag, "");
            ft.commit();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        if (requestCode == MY_PERMISSIONS_REQUEST_WRITE) {
            // If request is cancelled, the result arrays are empty.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                // Only retries when a record was held from editValue. With permission now granted,
                // the retry takes the branch that opens the form, and the held record is then
                // dropped.
                if (selectedValue != null) {
                    editValue(selectedValue);
                    selectedValue = null;
                }

            }
            return;
        }

    }

    /**
     * Reads the fragment's values and entity fields directly, so replacing values and calling
     * notifyDataSetChanged is enough to refresh the list.
     */
    public class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return values.size();
        }

        @Override
        public Object getItem(int position) {
            return values.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ValuesRecogidas value = values.get(position);
            LinearLayout rowView = (LinearLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.row, parent, false);

            try {
                LinearLayout li = null;

                // Each element of listRecogidas must be an object with "Title" and "Field"
                // strings. schemaRecogidas must contain an "out" object that maps those Field keys
                // to member names of ValuesRecogidas.
                JSONArray list = new JSONArray(entity.listRecogidas);
                JSONObject schema = new JSONObject(entity.schemaRecogidas);

                for (int i = 0; i < list.length(); i++) {
                    System.out.println("value1" + value.field1 + "value2" +
                            value.field2 + "value3" + value.field3 + "value4" + value.field4 + "value5" + value.field5 +
                            "value6" + value.field6 + "value7" + value.field7 + "value8" + value.field8 + "value8" + value.field8 +
                            "value9" + value.field9 + "value10" + value.field10 + "value11" +
                            value.field11 + "value12" + value.field12 + "value13" + value.field13 + "value14" + value.field14 +
                            "value15" + value.field15 + "value16" + value.field16 + "value17" + value.field17 +
                            "value18" + value.field18 + "value19" + value.field19 + "value20" + value.field20 + "value21" + value.field21 + "value22" + value.field22 +
                            "value23" + value.field23 + "value24" + value.field24 + "value25" +
                            value.field25 + "value26" + value.field26 + "value27" + value.field27 + "value28" + value.field28 +
                            "value29" + value.field29 + "value30" + value.field30);

                    JSONObject item = list.getJSONObject(i);
                    String title = item.getString("Title");
                    String field = item.getString("Field");

                    //extraer valor

                    JSONObject out = schema.getJSONObject("out");
                    String v = "";

                    // A Field missing from "out" shows an empty value. Otherwise the mapped name
                    // is looked up with getField, which only finds public members, including
                    // inherited ones.
                    if (out.has(field)) {
                        String fieldToExtract = out.getString(field);
                        Field myField;
                        myField = value.getClass().getField(fieldToExtract);

                        // The cast expects the member to hold a String. A null member ends up in
                        // the title text as "null" through string concatenation.
                        v = (String) myField.get(value);

                    }


                    // Columns are grouped two at a time into a vertical container with a left
                    // margin of 16 dp. Even indices start a group and odd indices close it and add
                    // it to the row. For example, three columns give a group with columns 0 and 1,
                    // then a group with column 2 alone, which is added after the loop.
                    if (i % 2 == 0) {
                        li = new LinearLayout(getActivity());
                        li.setOrientation(LinearLayout.VERTICAL);
                        if (value.edited == true)
                            li.setBackgroundColor(Color.parseColor("#fff2ab"));
                        // Checked after edited, so a record that is both edited and synced gets
                        // the synced colour. Only the group container is tinted, not the whole
                        // row.
                        if (value.sync == true)
                            li.setBackgroundColor(Color.parseColor("#b7ffa5"));
                        TextView tb = new TextView(getActivity());
                        tb.setTextSize(16);
                        tb.setTextColor(Color.BLACK);
                        setTitleHtml(tb, title, v);
                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT); // (Width , Height)
                        lp.setMargins(AppState.dpToPx(16), 0, 0, 0);
                        lp.weight = 0.5f;
                        li.addView(tb, lp);
                    } else if (i % 2 == 1) {
                        TextView tb = new TextView(getActivity());
                        tb.setTextSize(16);
                        tb.setTextColor(Color.BLACK);
                        setTitleHtml(tb, title, v);
                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT); // (Width , Height)
                        lp.setMargins(AppState.dpToPx(16), 0, 0, 0);
                        lp.weight = 0.5f;
                        li.addView(tb, lp);
                        rowView.addView(li, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)); // (Width , Height)
                        li = null;
                    }
                }
                // Adds the last group when the column count is odd, since no odd index closed it.
                if (li != null) {
                    rowView.addView(li, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)); // (Width , Height)
                }
            } catch (Exception ex) {
                // Any JSON, reflection or cast error stops building at that column. The row keeps
                // the groups already added and still gets its tag and click handler.
                ex.printStackTrace();
            }
            // The tag carries the record, so the click listener reads it from the clicked view
            // rather than from a captured variable.
            rowView.setTag(value);

            rowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ValuesRecogidas value = (ValuesRecogidas) view.getTag();
                    editValue(value);
                }
            });
            return rowView;
        }


    }
}
