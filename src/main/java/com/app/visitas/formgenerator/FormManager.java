/*
 * Turns the form text into one FormWidget per known field type, stacked in a vertical layout, and
 * keeps the widgets in field order so that validate, save and populate can walk them. build runs
 * first in both generate methods and empties the list, so the manager only describes the most
 * recent form.
 */
package com.app.visitas.formgenerator;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds a vertical form from the form text (a JSON array of field objects) and reads, checks and
 * fills its widgets.
 */
public class FormManager {

	public Context context;
	public List<FormWidget> widgets = new ArrayList<FormWidget>();

	public FormManager(Context context) {
		this.context = context;
	}

	public View generateForm(String form, String values) {
		LinearLayout layout = build(form);
		populate(values);
		return layout;
	}

	/**
	 * The same widgets as generateForm, with their inputs disabled.
	 */
	public View generateView(String form) {
		LinearLayout layout = build(form);
		for (FormWidget widget : widgets)
			for (int i = 0; i < widget._layout.getChildCount(); i++)
				widget._layout.getChildAt(i).setEnabled(false);
		return layout;
	}

	private LinearLayout build(String form) {
		widgets.clear();
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		try {
			JSONArray fields = new JSONArray(form);
			for (int i = 0; i < fields.length(); i++) {
				JSONObject property = fields.getJSONObject(i);
				// A field without Name throws here; the catch ends the loop, so the layout keeps
				// only the widgets built before that field.
				String name = property.getString(TypeFieldProperty.Name.toString());
				String type = property.optString(TypeFieldProperty.Type.toString());
				FormWidget widget = null;
				// Type is optional, and any type other than text or gps adds no widget.
				if (type.equals("text"))
					widget = new FormEditText(context, name, property);
				else if (type.equals("gps"))
					widget = new FormGpsLocation(context, name, property);
				if (widget != null) {
					widgets.add(widget);
					layout.addView(widget._layout);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return layout;
	}

	/**
	 * "" when every widget is valid, else the messages one per line. Each widget is marked.
	 */
	public String validate() {
		String messages = "";
		for (FormWidget widget : widgets) {
			String message = widget.isValid();
			// Each widget is marked or cleared; for example, two failing fields give their two
			// messages joined by one newline.
			widget.showInvalid(message.length() > 0);
			if (message.length() > 0)
				messages = messages.length() > 0 ? messages + "\n" + message : message;
		}
		return messages;
	}

	public JSONObject save() {
		JSONObject values = new JSONObject();
		try {
			// Keys are the field names, so of two fields with the same name the later widget's
			// value is the one kept.
			for (FormWidget widget : widgets)
				values.put(widget._field_name, widget.getValue());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return values;
	}

	/**
	 * Sets each widget named in the values object. An empty value leaves the widget as it is, so a
	 * remembered value is kept.
	 */
	public void populate(String values) {
		try {
			// Values text that is not a JSON object throws here, and no widget is set.
			JSONObject json = new JSONObject(values);
			for (FormWidget widget : widgets) {
				// optString gives "" for a missing key, so names absent from the values are
				// skipped too.
				String value = json.optString(widget._field_name);
				if (value.length() > 0)
					widget.setValue(value);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
