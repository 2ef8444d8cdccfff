/*
 * Wraps one private SharedPreferences file, PREFERENCES_ID, in a lazily created singleton.
 * Get_Instance returns that object, but myPreferences stays null until setContext is called, so
 * setContext must run before any getter or setter. Setters commit each value as soon as it is
 * written, and getters fall back to 0, "" or false when a key is absent. The named accessors only
 * bind fixed keys to these typed helpers: doubles are stored as text, and the Parameter and
 * AdsOrder values are JSON array text that is parsed on every read.
 */
package com.app.visitas.model;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONObject;

public class iPreferences {
	public static final String PREFERENCES_ID = "PREFERENCES_ID";
	// ***********Variables******************
	public static final int PREFERENCES_Mode = Context.MODE_PRIVATE;
	public static final String EMAILNOTIFICATION = "EMAILNOTIFICATION";
	public static final String EMAIL = "EMAIL";
	public static final String PUSH = "PUSH";
	public static final String CITY = "CITY";
	public static final String FacebookId = "FacebookId";
	public static final String UserId = "UserId";
	public static final String FirstName = "FirstName";
	public static final String LastName = "LastName";
	public static final String Gender = "Gender";
	public static final String Age = "Age";
	public static final String Database_Init = "Database_Init";
	public static final String FirebaseToken = "FirebaseToken";
	public static final String SendTokenToServer = "SendTokenToServer";
	public static final String Parameter = "Parameter";
	public static final String FirstLogin = "FirstLogin";
	public static final String AdsOrder = "AdsOrder";
	public static final String DB_Version = "DB_Version";
	public static final String USER = "USER";
	public static final String REMEMBER = "REMEMBER";
	// ***********Variables******************
	public Context mContext;
	public SharedPreferences myPreferences;

	/**
	 * The private constructor leaves Get_Instance as the only way to obtain an object.
	 */
	private iPreferences() {
	}

	public void setContext(Context context) {
		this.mContext = context;

		// Calling this again with another context rebinds the one shared instance to the same file
		// name and mode.
		myPreferences = mContext.getSharedPreferences(PREFERENCES_ID, PREFERENCES_Mode);

	}

	public static iPreferences instance = null;

	public static iPreferences Get_Instance() {
		if (instance == null) {
			instance = new iPreferences();
		}
		return instance;
	}

	public void setLong(String key, long value) {
		SharedPreferences.Editor editor = myPreferences.edit();

		editor.putLong(key, value);
		// commit writes before returning, so a read straight afterwards sees the new value.
		editor.commit();
	}

	public void setString(String key, String value) {
		SharedPreferences.Editor editor = myPreferences.edit();

		editor.putString(key, value);
		editor.commit();
	}

	public void setInt(String key, int value) {
		SharedPreferences.Editor editor = myPreferences.edit();

		editor.putInt(key, value);
		editor.commit();
	}

	public void setDouble(String key, double value) {
		// The double is kept as its text form, for example 2.5 is stored as "2.5", and getDouble
		// parses it back.
		setString(key, "" + value);
	}

	public long getLong(String key) {

		return myPreferences.getLong(key, 0);
	}

	public String getString(String key) {

		return myPreferences.getString(key, "");
	}

	public int getInt(String key) {

		// The contains check makes an absent key read as 0, the same as the default passed to
		// getInt.
		if (myPreferences.contains(key))
			return myPreferences.getInt(key, 0);
		else
			return 0;
	}

	public double getDouble(String key) {

		if (myPreferences.contains(key)) {
			try {
				// getString throws if the key holds a non-string value, which sends control to the
				// int fallback below.
				String value = getString(key);
				return Double.parseDouble(value);
			} catch (Exception e) {
				// This covers a value written with setInt: after setInt(k, 3), getDouble(k)
				// returns 3.0.
				return myPreferences.getInt(key, 0);
			}
		} else
			return 0;
	}

	public boolean getBoolean(String key) {

		if (myPreferences.contains(key))
			return myPreferences.getBoolean(key, false);
		else
			return false;
	}

	public void setBoolean(String key, Boolean value) {
		SharedPreferences.Editor editor = myPreferences.edit();

		editor.putBoolean(key, value);
		editor.commit();
	}

	public boolean getEmailNotification() {
		return getBoolean(EMAILNOTIFICATION);
	}

	public void setEmailNotification(boolean value) {
		setBoolean(EMAILNOTIFICATION, value);
	}

	public String getEmail() {
		return getString(EMAIL);
	}

	public void setEmail(String value) {
		setString(EMAIL, value);
	}

	public boolean getPush() {
		return getBoolean(PUSH);
	}

	public void setPush(boolean value) {
		setBoolean(PUSH, value);
	}

	public int getCity() {
		return getInt(CITY);
	}

	public void setCity(int value) {
		setInt(CITY, value);
	}

	public String getFacebookId() {
		return getString(FacebookId);
	}

	public void setFacebookId(String value) {
		setString(FacebookId, value);
	}

	public int getUserId() {
		return getInt(UserId);
	}

	public void setUserId(int value) {
		setInt(UserId, value);
	}

	public String getLastName() {
		return getString(LastName);
	}

	public void setLastName(String value) {
		setString(LastName, value);
	}

	public String getFirstName() {
		return getString(FirstName);
	}

	public void setFirstName(String value) {
		setString(FirstName, value);
	}

	public String getGender() {
		return getString(Gender);
	}

	public void setGender(String value) {
		setString(Gender, value);
	}

	public String getAge() {
		return getString(Age);
	}

	public void setAge(String value) {
		setString(Age, value);
	}

	// Firebase metodos
	public boolean getSendTokenToServer() {
		return getBoolean(SendTokenToServer);
	}

	public void setSendTokenToServer(boolean value) {
		setBoolean(SendTokenToServer, value);
	}

	public String getFirebaseToken() {
		return getString(FirebaseToken);
	}

	public void setFirebaseToken(String value) {
		setString(FirebaseToken, value);
	}

	// fin metodos Firebase
	public String getParameter() {
		return getString(Parameter);
	}

	public void setParameter(String value) {
		setString(Parameter, value);
	}

	/**
	 * Parameter is expected to hold a JSON array of objects with "name" and "value" fields, and
	 * the first object whose name matches supplies the value. For example,
	 * [{"name":"a","value":"x"}] with name "a" returns "x". No match, a missing field or JSON that
	 * fails to parse all return "".
	 */
	public String getParameter(String name) {
		String param = getParameter();
		// Two characters or fewer cannot hold an entry, so there is no value to return.
		if (param != null && param.length() > 2) {

			try {
				JSONArray jparams = new JSONArray(param);

				for (int i = 0; i < jparams.length(); i++) {
					JSONObject jvalue = jparams.getJSONObject(i);
					if (jvalue.getString("name").equals(name)) {
						String value = jvalue.getString("value");

						if (value != null)
							return value;
						else
							return "";
					}

				}
				return "";

			} catch (Exception e) {
				return "";
			}
		} else
			return "";
	}

	public boolean getFirstLogin() {
		return getBoolean(FirstLogin);
	}

	public void setFirstLogin(boolean value) {
		setBoolean(FirstLogin, value);
	}

	public JSONArray getAdsOrder() {
		try {

			String adsOrder = getString(AdsOrder);
			// Stored text of fewer than two characters, including the empty default for a missing
			// key, is treated as an empty list.
			if (adsOrder != null && adsOrder.length() >= 2) {
				return new JSONArray(adsOrder);
			} else {
				return new JSONArray("[]");
			}

		} catch (Exception e) {
			try {
				// Malformed stored JSON also comes back as an empty array rather than an
				// exception.
				return new JSONArray("[]");
			} catch (Exception e1) {
				return null;
			}
		}
	}

	public void setAdsOrder(String value) {
		setString(AdsOrder, value);
	}

	public int getDbVersion() {
		return getInt(DB_Version);
	}

	public void setDbVersion(int value) {
		setInt(DB_Version, value);
	}

	public String getUSER() {
		return getString(USER);
	}

	public void setUSER(String value) {
		setString(USER, value);
	}

	public boolean getREMEMBER() {
		return getBoolean(REMEMBER);
	}

	public void setREMEMBER(boolean value) {
		setBoolean(REMEMBER, value);
	}

	/**
	 * The stored USER, read straight from the preferences file, for callers that hold only a
	 * context.
	 */
	public static String getUserService(Context context) {
		// This reads the same file and mode that setContext binds, so it sees values written
		// through the singleton even if setContext was never called.
		return context.getSharedPreferences(PREFERENCES_ID, PREFERENCES_Mode).getString(USER, "");
	}
}
