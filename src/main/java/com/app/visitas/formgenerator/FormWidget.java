/*
 * Base of the form fields: the constructor builds a vertical layout with a label, and FormManager
 * reads values, validity and highlight through the abstract accessors that subclasses supply.
 */
package com.app.visitas.formgenerator;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONObject;

/**
 * One field of a generated form. The default layout is a label only; subclasses with inputs
 * replace _layout.
 */
public abstract class FormWidget {

	public Context context;
	public String _field_name;
	public JSONObject _property;
	public LinearLayout _layout;

	public FormWidget(Context context, String field_name, JSONObject property) {
		this.context = context;
		this._field_name = field_name;
		this._property = property;
		_layout = new LinearLayout(context);
		_layout.setOrientation(LinearLayout.VERTICAL);
		TextView label = new TextView(context);
		// Called from the constructor, so an override of getDisplayText runs before the subclass's
		// own fields are set.
		label.setText(getDisplayText());
		_layout.addView(label);
	}

	public String getDisplayText() {
		return _property.optString(TypeFieldProperty.Label.toString(), _field_name);
	}

	public void handleInfo() {
		if (_property.has(TypeFieldProperty.Hint.toString()))
			setHint(_property.optString(TypeFieldProperty.Hint.toString()));
	}

	public String isValid() {
		// For example, Required true with getValue "" on label Nombre gives "Nombre es
		// obligatorio"; a missing Required counts as false.
		if (_property.optBoolean(TypeFieldProperty.Required.toString()) && getValue().length() == 0)
			return getDisplayText() + " es obligatorio";
		return "";
	}

	public void showInvalid(boolean highlight) { }

	public abstract String getValue();

	public abstract void setValue(String value);

	public abstract void setHint(String value);
}
