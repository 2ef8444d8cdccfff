/*
 * Builds a generated form for one stored record and writes the user's answers back into the
 * matching database row. FormManager.generateForm draws the form from the entity's form definition
 * and the record JSON. On save, validate must return empty text before save is read. The schema's
 * out object maps form keys to Values field names, and that same mapping finds the row through the
 * entity's id field; the new values are then set on the row by reflection.
 */
package com.app.visitas;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.app.visitas.formgenerator.FormManager;
import com.app.visitas.model.Entity;
import com.app.visitas.model.SyncDataTask;
import com.app.visitas.model.Values;
import com.app.visitas.model.db.EntityRepository;
import com.app.visitas.model.db.ValuesRepository;

import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/**
 * Form screen for one Values record. Callers assign entity and values (the row as JSON) before it
 * is shown; when the system recreates it, values comes back from the saved state and entity from
 * the database. Guardar writes the form into the stored row, marks it for sync and syncs.
 */
public class Fragment_Form_Element extends Fragment {
	/**
	 * Record JSON text that goes to generateForm and to the Values constructor; it is kept across
	 * recreation under the key "record".
	 */
	public String values;
	public Entity entity;
	public FormManager form_manager;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		form_manager = new FormManager(getActivity());
		if (entity == null) {
			// On restore, only the first stored entity is used, whatever entity the screen was
			// opened with.
			entity = EntityRepository.getInstance(getActivity()).getAll().get(0);
			values = savedInstanceState.getString("record");
		}
		View view = inflater.inflate(R.layout.form_form, container, false);
		((LinearLayout) view.findViewById(R.id.ll_content)).addView(
				form_manager.generateForm(entity.form, values));

		Button btn_save = (Button) view.findViewById(R.id.btn_guardar);
		btn_save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					String validation = form_manager.validate();
					// Non-empty text is the message to show, and nothing is saved.
					if (validation.length() > 0) {
						Toast.makeText(getActivity(), validation, Toast.LENGTH_LONG).show();
						return;
					}
					JSONObject values = form_manager.save();

					ValuesRepository repository = ValuesRepository.getInstance(getActivity());
					Values value = new Values(Fragment_Form_Element.this.values, entity.schema, entity.name);
					// out maps form keys to Values field names. For example, with idField "id" and
					// out holding "id":"codigo", rows are looked up where codigo equals this
					// record's codigo.
					JSONObject out = (new JSONObject(entity.schema)).getJSONObject("out");
					String fieldN = out.getString(entity.idField);
					// The lookup key comes from the record the screen opened with, not from the
					// edited form, so the row is always found by its original id.
					List<Values> list = repository.queryForEq(fieldN, value.getClass().getField(fieldN).get(value));
					// With no matching row, nothing is written and the screen stays open.
					if (list.size() > 0) {
						Values row = list.get(0);
						Iterator<?> keys = values.keys();
						while (keys.hasNext()) {
							String key = (String) keys.next();
							// Keys missing from out are skipped. Each value is set as a String, so
							// a target field of another type makes set throw, and the save ends in
							// the error toast.
							if (out.has(key))
								row.getClass().getField(out.getString(key)).set(row, values.getString(key));
						}
						// The flags are written in the same update as the new values, before the
						// sync task starts.
						row.edited = true;
						row.sync = true;
						repository.update(row);
						new SyncDataTask().execute(getActivity());
						// Returns to the previous screen right after starting the sync, without
						// waiting for it.
						AppState.fr_manager.popBackStack();
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(getActivity(), "Error al guardar", Toast.LENGTH_LONG).show();
				}
			}
		});
		return view;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the original record text, not any unsaved edits in the form.
		outState.putString("record", values);
	}
}
