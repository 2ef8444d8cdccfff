/*
 * Holds the device position as text of the form lat, lng, seeded from the last location held in
 * AppState and refreshed when MainActivity delivers a new fix. The constructor installs a callback
 * on the activity and then asks it for a location.
 */
package com.app.visitas.formgenerator;

import android.content.Context;
import android.location.Location;
import android.util.Log;

import com.app.visitas.AppState;
import com.app.visitas.MainActivity;

import org.json.JSONObject;

public class FormGpsLocation extends FormWidget {

	String value = "";

	public FormGpsLocation(Context context, String field_name, JSONObject property) {
		super(context, field_name, property);
		if(AppState.mLastLocation!=null) setValue("lat:" + AppState.mLastLocation.getLatitude() + ", lng:" + AppState.mLastLocation.getLongitude());

		MainActivity activity = (MainActivity) AppState.activity;
		// Assigning the field replaces whatever callback the activity held, so only the most
		// recently built GPS field receives updates.
		activity.updateLocation = new UpdateLocation() {
			@Override
			public void update(Location location) {
				// A fix at latitude -23.5, longitude -46.6 gives the value lat:-23.5, lng:-46.6.
				setValue("lat:" + location.getLatitude() + ", lng:" + location.getLongitude());
				Log.e("FormGpsLocation", "UpdateLocation "+getValue());
			}
		};
		activity.requestLocation(true);
	}

	@Override
	public String getValue() {
		return value;
	}

	@Override
	public void setValue(String value) {
		this.value = value;
	}

	@Override
	public String isValid() {
		return "";
	}

	@Override
	public void setHint(String value) { }

	/**
	 * Declared as an inner class, so each instance is tied to an enclosing FormGpsLocation.
	 */
	public abstract class UpdateLocation {
		public abstract void update(Location location);
	}

}
