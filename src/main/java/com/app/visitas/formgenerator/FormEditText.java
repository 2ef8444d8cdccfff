/*
 * Builds a labelled single-line text field from a layout resource for a form generated from a JSON
 * property. When that property has the Remember key, the field restores its last value from
 * preferences at construction and saves the current text on every getValue call, so values carry
 * over between forms.
 */
package com.app.visitas.formgenerator;

import android.content.Context;
import android.text.InputType;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.visitas.AppState;
import com.app.visitas.R;

import org.json.JSONObject;

public class FormEditText extends FormWidget {

	protected TextView _label;
	protected EditText _input;

	// construtor
	public FormEditText(Context context, String field_name, JSONObject property) {
		super(context, field_name, property);
		_layout = (LinearLayout) AppState.InflateView(R.layout.form_edit_text);
		_label = (TextView) _layout.findViewById(R.id.lb_field);
		_label.setText(getDisplayText());
		_input = (EditText) _layout.findViewById(R.id.tb_field);
		// A plain text field, with keyboard suggestions turned off.
		_input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		_input.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		handleInfo();
		// remember
		if (_property.has(TypeFieldProperty.Remember.toString())) {
			// Uses the same key getValue writes: a field named cidade is stored under form_cidade.
			String value = AppState.preference.getString("form_" + _field_name);
			// A missing or empty saved value leaves the input as inflated, with no text set.
			if (value != null && value.length() > 0) {
				setValue(value);
			}
		}
	}

	@Override
	public void showInvalid(boolean highlight) {
		if (highlight) {
			// Invalid state is shown only by swapping the input's background drawable; the label
			// is untouched.
			_input.setBackgroundDrawable(context.getResources().getDrawable(
					R.drawable.tb_bg_invalid));
		} else {
			_input.setBackgroundDrawable(context.getResources().getDrawable(
					R.drawable.tb_bg));
		}
	}

	@Override
	public String getValue() {
		String value = _input.getText().toString();
		// remember
		if (_property.has(TypeFieldProperty.Remember.toString())) {
			AppState.preference.setString("form_" + _field_name, value);
		}
		return value;
	}

	@Override
	public void setValue(String value) {
		_input.setText(value);
	}

	@Override
	public void setHint(String value) {
		_input.setHint(value);
	}

}
