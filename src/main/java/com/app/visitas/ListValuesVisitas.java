/*
 * Lists stored Values records and gives content only to records whose field22 equals "Visita"; the
 * other records get a blank row. The row color depends on whether field17 contains "Entrega".
 * onResume loads the first Entity and the records, filtered by the search text when there is any.
 * It then sets a new adapter, registers AppState.OnChange to reload, and starts SyncDataTask;
 * onPause clears that callback. Labels come from the entity's list JSON, and each value is read by
 * reflection through the schema's "out" map. Tapping a row opens Fragment_Form_Element after
 * write-storage permission is confirmed, and a tap that had to wait for the prompt is replayed on
 * a grant.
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
import com.app.visitas.model.Values;
import com.app.visitas.model.db.EntityRepository;
import com.app.visitas.model.db.ValuesRepository;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ListValuesVisitas extends Fragment {


    /**
     * Records the adapter shows. They are replaced whole by search, resume and OnChange, and each
     * replacement is followed by an adapter refresh.
     */
    public List<Values> values;
    /**
     * First stored Entity. Its list and schema JSON lay out the rows, and the schema also
     * serializes a record for the form.
     */
    public Entity entity;
    public View main_view;

    ListView mListView;
    MyAdapter mAdapter;

    EditText tb_buscar;
    Button btn_buscar;

    /**
     * Request code that ties a permission answer to a pending row tap.
     */
    final int MY_PERMISSIONS_REQUEST_WRITE=325;
    /**
     * Record waiting on the permission prompt; it is cleared after a grant opens its form.
     */
    Values selectedValue=null;

    /**
     * Reads the outer values and entity on each call, so reassigning them only needs
     * notifyDataSetChanged.
     */
    public class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return values.size();
        }

        @Override
        public Object getItem(int i) {
            return values.get(i);
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {

            Values element = values.get(i);
            LinearLayout main_layout=null;
            // Only "Visita" records get labels and a click listener; all others show row_blank.
            if(element.field22.equals("Visita")) {
                main_layout = (LinearLayout) LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.row, viewGroup, false);
                try {
                    // Each list entry has Title and Field, and schema.out maps Field to a public
                    // Values member. Example: {"Title":"Total","Field":"t"} with out
                    // {"t":"field3"} shows "Total" in bold before element.field3.
                    JSONArray list = new JSONArray(entity.list);
                    JSONObject schema = new JSONObject(entity.schema);
                    // Open container for a pair of labels, or null when no pair is open.
                    LinearLayout row=null;
                    for(int inc=0;inc<list.length();inc++)
                    {
                        // Writes the record's fields to standard output once per list entry.
                        System.out.println("value1"+element.field1+"value2"+element.field2+"value3"+element.field3+"value4"+element.field4+"value5"+element.field5+
                                "value6"+element.field6+"value7"+element.field7+"value8"+element.field8+"value8"+element.field8+"value9"+element.field9+
                                "value10"+element.field10+"value11"+element.field11+"value12"+element.field12+"value13"+element.field13+
                                "value14"+element.field14+"value15"+element.field15+"value16"+element.field16+"value17"+element.field17+"value18"+element.field18+
                                "value19"+element.field19+"value20"+element.field21+"value22"+element.field22+"value23"+element.field23+
                                "value24"+element.field24+"value25"+element.field25+"value26"+element.field26+"value27"+element.field27+"value28"+element.field28+
                                "value29"+element.field29+"value30"+element.field30);

                        JSONObject item = list.getJSONObject(inc);
                        String title = item.getString("Title");
                        String fieldname = item.getString("Field");
                        JSONObject out = schema.getJSONObject("out");
                        String value = "";
                        // A Field absent from "out" shows as empty. A missing or non-String member
                        // throws, and the catch ends the row there.
                        if(out.has(fieldname)) {
                            String name_Field = out.getString(fieldname);
                            value = (String) element.getClass().getField(name_Field).get(element);
                        }

                        // Even indices open a container and odd indices complete and attach it.
                        // For 3 entries, (0,1) is attached in the loop and entry 2 after it.
                        if(inc % 2==0) {
                            row = new LinearLayout(getActivity());
                            row.setOrientation(LinearLayout.VERTICAL);
                            if(element.edited)
                                row.setBackgroundColor(Color.parseColor("#fff2ab"));
                            if(element.sync)
                                row.setBackgroundColor(Color.parseColor("#b7ffa5"));
                            // This runs after the edited and sync colors and sets a color on both
                            // branches, so field17 alone decides the color that is shown.
                            if(element.field17.contains("Entrega"))
                                row.setBackgroundColor(Color.parseColor("#CEF6D8"));
                            else
                                row.setBackgroundColor(Color.parseColor("#F6CECE"));

                            TextView text = new TextView(getActivity());
                            text.setTextSize(16);
                            text.setTextColor(Color.BLACK);
                            setTitleHtml(text, title, value);
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                            // 16dp left indent converted to pixels.
                            params.setMargins(AppState.dpToPx(16), 0, 0, 0);
                            params.weight = .5F;
                            row.addView(text,params);
                        }
                        else if(inc % 2==1) {
                            TextView text = new TextView(getActivity());
                            text.setTextSize(16);
                            text.setTextColor(Color.BLACK);
                            setTitleHtml(text, title, value);
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                            params.setMargins(AppState.dpToPx(16), 0, 0, 0);
                            params.weight = .5F;
                            row.addView(text,params);
                            main_layout.addView(row,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                            row=null;
                        }
                    }
                    // Attaches the unpaired last container left by an odd entry count.
                    if(row!=null) {
                        main_layout.addView(row,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    }
                } catch (Exception er) {
                    er.printStackTrace();
                }
                // The tag hands the record to the listener without using its position.
                main_layout.setTag(element);
                main_layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Values tag = (Values) view.getTag();
                        editValue(tag);
                    }
                });
            }
            else {
                main_layout = (LinearLayout) LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.row_blank, viewGroup, false);
            }
            return main_layout;
        }

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        main_view=inflater.inflate(R.layout.list_visitas, container, false);
        // Enables the update action in onOptionsItemSelected.
        setHasOptionsMenu(true);

        mListView= main_view.findViewById(R.id.rv_listVisita);
        btn_buscar= main_view.findViewById(R.id.btn_buscarVisita);
        tb_buscar=main_view.findViewById(R.id.tb_buscarVisita);

        btn_buscar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppState.hideKeyboard(getActivity());
                ValuesRepository valuesRepository = ValuesRepository.getInstance(getActivity());
                // Non-empty search text filters through buscar and empty text shows all records.
                // onResume and OnChange repeat this rule so the filter persists.
                if(tb_buscar.getText().toString().length()>0)
                    values=valuesRepository.buscar(tb_buscar.getText().toString());
                else values=valuesRepository.getAll();
                // mAdapter already exists because onResume runs before any tap.
                mAdapter.notifyDataSetChanged();
            }
        });

        return main_view;
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Errors during loading are only logged and may leave the list without a new adapter.
            List<Entity> entities=EntityRepository.getInstance(getActivity()).getAll();
            Entity entity=null;
            // entity stays null when nothing is stored yet, until OnChange loads one.
            if(entities.size()>0)
                entity=entities.get(0);

            ValuesRepository valuesRepository= ValuesRepository.getInstance(getActivity());
            if(tb_buscar.getText().toString().length()>0)
                values=valuesRepository.buscar(tb_buscar.getText().toString());
            else values=valuesRepository.getAll();

            this.entity=entity;
            // A new adapter on every resume picks up data changed while the fragment was away.
            mAdapter=new MyAdapter();
            mListView.setAdapter(mAdapter);
            // Reloads with the current search text, and the entity a first sync stored, when run.
            // It is cleared in onPause.
            AppState.OnChange=new Runnable() {
                @Override
                public void run() {
                    List<Entity> entities=EntityRepository.getInstance(getActivity()).getAll();
                    if(entities.size()>0)
                        ListValuesVisitas.this.entity=entities.get(0);
                    ValuesRepository valuesRepository= ValuesRepository.getInstance(getActivity());
                    if(tb_buscar.getText().toString().length()>0)
                        values=valuesRepository.buscar(tb_buscar.getText().toString());
                    else values=valuesRepository.getAll();
                    mAdapter.notifyDataSetChanged();
                }
            };
            // Every resume starts a sync, as the update menu item does.
            new SyncDataTask().execute(getActivity());
        }catch (Exception e){
            e.printStackTrace();
        }


    }

    @Override
    public void onPause() {
        super.onPause();
        AppState.OnChange=null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Starts a sync and returns the superclass result, so the item is not marked handled here.
        if(item.getItemId()==R.id.action_update){
            new SyncDataTask().execute(getActivity());
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds "<b>Title</b> Text" and parses it as HTML without escaping, so markup in either
     * string takes effect. Example: "Total", "12" shows "Total" in bold, then 12.
     */
    public void setTitleHtml(TextView Control, String Title, String Text) {

        String html_str = "<b>" + Title + "</b> " + Text;
        // The mode-flag overload exists from API 24; earlier versions use the one-argument call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Control.setText(Html.fromHtml(html_str,Html.FROM_HTML_MODE_LEGACY));
        } else {
            Control.setText(Html.fromHtml(html_str));
        }
    }


    public void editValue(Values element){
        // Stored before the check, so it refers to the tapped record while the prompt is showing.
        AppState.CurrentValue=element;
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            // Asking through the fragment routes the answer to this class's
            // onRequestPermissionsResult.
            requestPermissions( new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST_WRITE);
            selectedValue=element;
        }
        else{
            Fragment_Form_Element fragment = new Fragment_Form_Element();
            fragment.entity=entity;
            // The form receives the record as JSON built with the entity's schema, so entity must
            // be set before a tap.
            fragment.values=element.getJson(entity.schema).toString();
            FragmentTransaction transaction = AppState.fr_manager.beginTransaction();
            // Back from the form returns to this list and reloads it in onResume.
            transaction.addToBackStack("list");
            transaction.replace(R.id.fragment_container, fragment, "");
            transaction.commit();
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            // Only a grant replays the tap; after a denial, selectedValue stays set until the next
            // tap replaces it.
            case MY_PERMISSIONS_REQUEST_WRITE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if(selectedValue!=null){
                        // Permission is now held, so this opens the form.
                        editValue(selectedValue);
                        selectedValue=null;
                    }
                }
                return;
            }
        }
    }
}
