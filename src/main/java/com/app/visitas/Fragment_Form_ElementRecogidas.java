/*
 * Builds a pickup form from the entity's form definition, either editable or read-only, with
 * arrival and departure buttons that write the current time into two labels. Saving validates the
 * inputs and collects them as JSON. It then finds the stored record through the field that the
 * schema's "out" map gives for the entity's id field, and copies each mapped input onto that
 * record by reflection. The save button has two modes, chosen by its label text. The first stores
 * the times and reopens the screen once both are set; the "Finalizar" mode flags the record for
 * sync and starts a sync task. The same lookup runs while the view is built, to choose which time
 * controls and which button label to show.
 */
package com.app.visitas;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.visitas.formgenerator.FormManager;
import com.app.visitas.model.Entity;
import com.app.visitas.model.SyncDataTask;
import com.app.visitas.model.ValuesRecogidas;
import com.app.visitas.model.db.EntityRepository;
import com.app.visitas.model.db.ValuesRepositoryRecogidas;

import java.text.DateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Form screen for one pickup record. Callers assign entity, values and ReadOnly before it is
 * shown; when the system recreates it, values comes back from the saved state and entity from the
 * database.
 */
public class Fragment_Form_ElementRecogidas extends Fragment {
	/**
	 * JSON text of the record. A ValuesRecogidas built from it supplies the id value used to find
	 * the stored row, so this holds the original record rather than the form inputs.
	 */
	public String values;
	public Entity entity;
	public FormManager form_manager;
	/**
	 * When true, the form is built with generateView, and values is not passed to the form.
	 */
	public boolean ReadOnly;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		form_manager = new FormManager(getActivity());
		// A null entity means the system recreated the fragment. The first stored entity is used,
		// and the record is read from the bundle written in onSaveInstanceState.
		if (entity == null) {
			entity = EntityRepository.getInstance(getActivity()).getAll().get(0);
			values = savedInstanceState.getString("record");
		}
		// With no form definition, only a toast and a blank view are produced, and none of the
		// buttons or listeners below are set up.
		if (entity.formRecogidas == null || entity.formRecogidas.equals(null)
				|| entity.formRecogidas.length() == 0) {
			Toast.makeText(getActivity(), "Estructura Invalidad",
					Toast.LENGTH_LONG).show();
			return new View(getActivity());
		}
		LinearLayout view_form;
		if (!ReadOnly)
			view_form = (LinearLayout) form_manager.generateForm(
					entity.formRecogidas, values);
		else
			view_form = (LinearLayout) form_manager
					.generateView(entity.formRecogidas);

		RelativeLayout rl = (RelativeLayout) AppState
				.InflateView(R.layout.form_form_recogidas);

		final Button btn_save = (Button) rl.findViewById(R.id.btn_guardar);
		final TextView llegada = (TextView) rl.findViewById(R.id.llegada);
		final TextView salida = (TextView) rl.findViewById(R.id.salida);

		// The click handler compares the label with the literal "Guardar". So the first branch
		// runs only when this resource's text matches that literal exactly.
		btn_save.setText(R.string.Guardar);
		btn_save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				if (btn_save.getText().equals("Guardar")) {

					try {
						// A non-empty message means validation failed, and the click stops before
						// anything is read or stored.
						String validation = form_manager.validate();
						if (validation.length() > 0) {
							Toast.makeText(getActivity(), validation,
									Toast.LENGTH_LONG).show();
							return;
						}

						JSONObject values = form_manager.save();

						ValuesRepositoryRecogidas valuR_repository = ValuesRepositoryRecogidas
								.getInstance(getActivity());
						ValuesRecogidas valuesr = new ValuesRecogidas(
								Fragment_Form_ElementRecogidas.this.values,
								entity.schemaRecogidas, entity.name);
						// "out" maps input keys to ValuesRecogidas field names. For example, if it
						// maps the id key to "field1", the query is field1 equal to
						// valuesr.field1. If the id key is unmapped or no row matches, valuer
						// stays null and the click does nothing.
						JSONObject out = (new JSONObject(
								entity.schemaRecogidas)).getJSONObject("out");
						ValuesRecogidas valuer = null;
						if (out.has(entity.idField)) {

							String fieldN = out.getString(entity.idField);
							List<ValuesRecogidas> listI = valuR_repository
									.queryForEq(
											fieldN,
											valuesr.getClass().getField(fieldN)
													.get(valuesr));
							if (listI.size() > 0) {
								valuer = listI.get(0);
								
          
								System.out.println(" fieldN1 "+listI.get(0).field1+" fieldN2 "+listI.get(0).field2+" fieldN3 "+listI.get(0).field3+" fieldN4 "+listI.get(0).field4+" fieldN5 "+listI.get(0).field5+" fieldN6 "+listI.get(0).field6
										+" fieldN7 "+listI.get(0).field8+" fieldN9 "+listI.get(0).field9+" fieldN10 "+listI.get(0).field10+" fieldN11 "+listI.get(0).field11+" fieldN12 "+listI.get(0).field12
										+" fieldN13 "+listI.get(0).field13+" fieldN14 "+listI.get(0).field14+" fieldN15 "+listI.get(0).field15+" fieldN16 "+listI.get(0).field16+" fieldN17 "+listI.get(0).field17
										+" fieldN18 "+listI.get(0).field18+" fieldN19 "+listI.get(0).field19+" fieldN20 "+listI.get(0).field20+" fieldN21 "+listI.get(0).field21+" fieldN22 "+listI.get(0).field22
										+" fieldN23 "+listI.get(0).field23+" fieldN24 "+listI.get(0).field24+" fieldN25 "+listI.get(0).field25+" fieldN26 "+listI.get(0).field26+" fieldN27 "+listI.get(0).field27
										+" fieldN28 "+listI.get(0).field28+" fieldN29 "+listI.get(0).field29
								        );
							}
						}
						if (valuer != null) {
							// Only keys present in "out" are copied, each into the public field
							// that "out" names. A name with no such field throws, which ends in
							// the catch below and its error toast.
							Iterator<?> keys = values.keys();
							while (keys.hasNext()) {
								String key = (String) keys.next();
								if (out.has(key)) {
									String fieldN = out.getString(key);
									valuer.getClass().getField(fieldN)
											.set(valuer, values.getString(key));
								}
							}
							// field21 and field22 hold the arrival and departure text. A label is
							// used only when the form left the field empty, so a stored time is
							// not overwritten.
							if (valuer.field21.equals(""))
								valuer.field21 = llegada.getText().toString();
							if (valuer.field22.equals(""))
								valuer.field22 = salida.getText().toString();
							// The record is marked edited but not synced, and no sync task is
							// started on this path.
							valuer.edited = true;
							valuer.sync = false;
							valuR_repository.update(valuer);
							// With both times stored, this screen is popped and a new instance is
							// pushed with the record rebuilt from the stored row. Its own lookup
							// then labels the button "Finalizar". Otherwise the screen is just
							// popped.
							if (valuer.field21.equals("") == false
									&& valuer.field22.equals("") == false) {
								btn_save.setText("Finalizar");
								AppState.fr_manager.popBackStack();
								Fragment_Form_ElementRecogidas Fragmento_Form2 = new Fragment_Form_ElementRecogidas();
								Fragmento_Form2.entity = entity;
								Fragmento_Form2.values = valuer.getJson(
										entity.schemaRecogidas).toString();
								FragmentTransaction transaction = AppState.fr_manager
										.beginTransaction();
								transaction.addToBackStack("list");
								transaction.replace(R.id.fragment_container,
										Fragmento_Form2, "");
								transaction.commit();
							} else {
								btn_save.setText(R.string.Guardar);
								AppState.fr_manager.popBackStack();
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(getActivity(), "Error al guardar", Toast.LENGTH_LONG).show();
					}
				} else {
					
					// The same validation, lookup and copy as the first mode, but the time fields
					// are left untouched. The record is marked synced, and SyncDataTask is started
					// with the activity before leaving.
					if (btn_save.getText().equals("Finalizar")) {
						try {
							String validation = form_manager.validate();
							if (validation.length() > 0) {
								Toast.makeText(getActivity(), validation,
										Toast.LENGTH_LONG).show();
								return;
							}
							JSONObject values = form_manager.save();

							ValuesRepositoryRecogidas valuR_repository = ValuesRepositoryRecogidas
									.getInstance(getActivity());
							ValuesRecogidas valuesr = new ValuesRecogidas(
									Fragment_Form_ElementRecogidas.this.values,
									entity.schemaRecogidas, entity.name);
							JSONObject out = (new JSONObject(
									entity.schemaRecogidas))
									.getJSONObject("out");
							ValuesRecogidas valuer = null;
							if (out.has(entity.idField)) {
								String fieldN = out.getString(entity.idField);
								List<ValuesRecogidas> listI = valuR_repository
										.queryForEq(
												fieldN,
												valuesr.getClass().getField(
														fieldN).get(valuesr));
								if (listI.size() > 0) {
									valuer = listI.get(0);
								}
							}
							if (valuer != null) {
								Iterator<?> keys = values.keys();
								while (keys.hasNext()) {
									String key = (String) keys.next();
									if (out.has(key)) {
										String fieldN = out.getString(key);
										valuer.getClass().getField(fieldN)
												.set(valuer,
														values.getString(key));
									}
								}
								valuer.edited = true;
								valuer.sync = true;
								valuR_repository.update(valuer);
								new SyncDataTask().execute(getActivity());
								AppState.fr_manager.popBackStack();
							}
						} catch (Exception e) {
							e.printStackTrace();
							Toast.makeText(getActivity(), "Error al guardar", Toast.LENGTH_LONG).show();
						}
					}
				
				}

			}

		});

		final Button btn_salida = (Button) rl.findViewById(R.id.btn_salida);
		final Button btn_llegada = (Button) rl.findViewById(R.id.btn_llegada);
		view_form.getChildAt(0);
		
		btn_llegada.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Stamps the current date and time, formatted with a short date, a medium time and
				// the French locale. It then swaps the arrival button for the departure button, so
				// departure can only be stamped after arrival within this view.
				llegada.setText((DateFormat.getDateTimeInstance(DateFormat.SHORT,
						DateFormat.MEDIUM, Locale.FRENCH)).format(new Date()));
				btn_llegada.setEnabled(false);
				btn_llegada.setVisibility(View.GONE);
				btn_salida.setEnabled(true);
				btn_salida.setVisibility(View.VISIBLE);
			}
		});
		
		btn_salida.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {			    
				// Stamps departure and hides its button. The arrival button was already hidden by
				// the arrival click.
				salida.setText((DateFormat.getDateTimeInstance(DateFormat.SHORT,
						DateFormat.MEDIUM, Locale.FRENCH)).format(new Date()));
				btn_salida.setEnabled(false);
				btn_salida.setVisibility(View.GONE);
			}
		});

		// Refills the generated form with the inputs saved under "values". This runs before the
		// form is attached to the layout.
		if (savedInstanceState != null) {
			String values = savedInstanceState.getString("values");
			form_manager.populate(values);
		}
		
		((LinearLayout) rl.findViewById(R.id.ll_content)).addView(view_form,
				new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT));
		
		
		// Repeats the save path's lookup to set up the screen. A stored arrival hides the arrival
		// label and button; without one, the arrival button shows and the departure button hides.
		// A stored departure hides its label and button. Example: field21 set and field22 empty
		// leaves the departure label visible, with its button as the layout defines it.
		try {
			ValuesRepositoryRecogidas valuR_repository = ValuesRepositoryRecogidas
					.getInstance(getActivity());
			ValuesRecogidas valuesr = new ValuesRecogidas(values, entity.schemaRecogidas, entity.name);
			JSONObject out = (new JSONObject(entity.schemaRecogidas)).getJSONObject("out");
			ValuesRecogidas valuer = null;

			if (out.has(entity.idField)) {
				String fieldN = out.getString(entity.idField);
				List<ValuesRecogidas> listI = valuR_repository.queryForEq(fieldN, valuesr.getClass().getField(fieldN).get(valuesr));
				if (listI.size() > 0) {
					valuer = listI.get(0);
				}
			}

			if (valuer != null) {
				if (valuer.field21.equals("") == false) {
					llegada.setVisibility(View.GONE);
					btn_llegada.setEnabled(false);
					btn_llegada.setVisibility(View.GONE);
				} else {
					llegada.setVisibility(View.VISIBLE);
					btn_llegada.setEnabled(true);
					btn_llegada.setVisibility(View.VISIBLE);
					btn_salida.setEnabled(false);
					btn_salida.setVisibility(View.GONE);
				}
				if (valuer.field22.equals("") == false) {
					salida.setVisibility(View.GONE);
					btn_salida.setEnabled(false);
					btn_salida.setVisibility(View.GONE);
				} else{
					salida.setVisibility(View.VISIBLE);
			    }
				// The button reads "Finalizar" only when both times are already stored. This
				// decides which branch the next click takes.
				if (valuer.field21.equals("") == false && valuer.field22.equals("") == false) {
					btn_save.setText("Finalizar");
				}else {
					btn_save.setText(R.string.Guardar);
				}
			}
		} catch (Exception e) {
			// A failed lookup is only logged, and the layout is returned with its default
			// visibility and label.
			e.printStackTrace();
		}
		return rl;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The current inputs and the record are kept so they survive recreation and are restored in
		// onCreateView.
		JSONObject js = form_manager.save();
		outState.putString("values", js.toString());
		// The "record" entry is read back only when onCreateView finds entity null.
		outState.putString("record", values);
	}

	@Override
	public void onResume() {
		super.onResume();
		if (entity.formRecogidas != null) {
			if (entity.formRecogidas.length() != 0) {

			}
		}
	}

}
