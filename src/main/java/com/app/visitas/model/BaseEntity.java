/*
 * Maps the public fields of subclasses to and from text rows and JSON by reflection, so each model
 * class only declares annotated fields. fromRawQuery fills fields marked as database columns from
 * parallel column and value arrays. fromJson and toJson use the JsonMapping annotation's import
 * and export keys. fromSchema and getJson(String) follow a schema's "out" object instead of
 * annotations, and the getX helpers read one key with a default. Each method catches and prints
 * its own exceptions instead of throwing.
 */
package com.app.visitas.model;

import com.app.visitas.AppState;
import com.app.visitas.model.annotations.JsonMapping;
import com.j256.ormlite.field.DatabaseField;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseEntity {


    /**
     * Returns the column-to-value map it built, or null if any reflective step threw; fields set
     * before the failure keep their new values. Only public fields, inherited ones included, that
     * carry DatabaseField are filled, and only when a column has the field's exact name.
     */
    public HashMap<String, String> fromRawQuery(String[] cols, String[] values) {
        try {
            HashMap<String, String> hash = new HashMap<String, String>();
            // Pairs stop at the shorter array: cols {"id","name","x"} with values {"5","null"}
            // gives {id="5", name="null"} and drops x. A repeated column name keeps its last
            // value.
            for (int i = 0; i < cols.length && i < values.length; i++) {
                hash.put(cols[i], values[i]);
            }
            for (int i = 0; i < this.getClass().getFields().length; i++) {
                Field f = this.getClass().getFields()[i];

                DatabaseField ann = f.getAnnotation(DatabaseField.class);
                if (ann != null) {
                    String n = f.getName();
                    if (hash.containsKey(n)) {
                        String str = hash.get(n);
                        if (str != null) {
                            Class cls = f.getType();
                            if (cls.equals(String.class)) {
                                // The text "null" leaves a String field unchanged, so in the
                                // example above name keeps its prior value. Fields of types other
                                // than the five listed are never set.
                                if (!str.equals("null"))
                                    f.set(this, str);
                            } else if (cls.equals(Integer.class) || cls.equals(int.class)) {
                                f.set(this, AppState.strToInteger(str));
                            } else if (cls.equals(Boolean.class) || cls.equals(boolean.class)) {
                                f.set(this, AppState.strToBoolean(str));
                            } else if (cls.equals(Double.class) || cls.equals(double.class)) {
                                f.set(this, AppState.strToDouble(str));
                            } else if (cls.equals(Long.class) || cls.equals(long.class)) {
                                f.set(this, AppState.strToLong(str));
                            }
                        }
                    }

                }
            }
            return hash;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Parses jsonString and fills each JsonMapping field whose key is present. Absent keys leave
     * fields unchanged, and unparsable input changes nothing.
     */
    public void fromJson(String jsonString) {
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            for (int i = 0; i < this.getClass().getFields().length; i++) {
                // Each field gets its own try, so a wrong-typed value for one field is printed and
                // skipped while the rest are still filled.
                try {
                    Field f = this.getClass().getFields()[i];

                    JsonMapping ann = f.getAnnotation(JsonMapping.class);
                    if (ann != null) {
                        // An empty importKey falls back to the field's own name.
                        String n = ann.importKey();
                        if (n == null || n.length() == 0)
                            n = f.getName();
                        if (jsonObject.has(n)) {
                            Class cls = f.getType();
                            if (cls.equals(String.class)) {
                                f.set(this, jsonObject.getString(n));
                            } else if (cls.equals(Integer.class) || cls.equals(int.class)) {
                                f.set(this, jsonObject.getInt(n));
                            } else if (cls.equals(Boolean.class) || cls.equals(boolean.class)) {
                                f.set(this, jsonObject.getBoolean(n));
                            } else if (cls.equals(Double.class) || cls.equals(double.class)) {
                                f.set(this, jsonObject.getDouble(n));
                            } else if (cls.equals(Long.class) || cls.equals(long.class)) {
                                f.set(this, jsonObject.getLong(n));
                            } else {
                                // Any other type is filled as a nested object. The type needs a
                                // public fromJson(String) and a public no-argument constructor,
                                // and it receives the key's object as text. Otherwise getMethod or
                                // newInstance throws, the error is printed and the field is left
                                // unchanged.
                                try {
                                    Method m = cls.getMethod("fromJson", String.class);
                                    if (m != null) {
                                        Object o = cls.newInstance();
                                        m.invoke(o, jsonObject.getJSONObject(n).toString());
                                        f.set(this, o);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                } catch (Exception ee) {
                    ee.printStackTrace();
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds an object from every JsonMapping field, keyed by exportKey or by the field name when
     * that is empty. On an exception it returns what it had put so far.
     */
    public JSONObject toJson() {
        JSONObject json = null;
        try {
            json = new JSONObject();
            for (int i = 0; i < this.getClass().getFields().length; i++) {
                Field f = this.getClass().getFields()[i];
                JsonMapping ann = f.getAnnotation(JsonMapping.class);
                if (ann != null) {
                    String n = ann.exportKey();
                    if (n == null || n.length() == 0)
                        n = f.getName();

                    Class cls = f.getType();
                    // Primitive fields are always written, so an unset int appears as 0. Null
                    // wrapper, String or nested fields are left out.
                    if (cls.isPrimitive()) {
                        json.put(n, f.get(this));
                    } else {
                        Object o = f.get(this);
                        if (o != null) {
                            if (cls.equals(String.class) ||
                                    cls.equals(Integer.class) ||
                                    cls.equals(Boolean.class) ||
                                    cls.equals(Double.class) ||
                                    cls.equals(Long.class)) {

                                json.put(n, f.get(this));
                            } else {
                                // A nested type without a public toJson(), or one whose call
                                // throws, is skipped with no output.
                                try {
                                    Method m = cls.getMethod("toJson");
                                    if (m != null) {
                                        Object sub = m.invoke(o);
                                        json.put(n, sub);
                                    }
                                } catch (Exception e) {
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Fills each field named in schema's "out" from the row key that maps to it; keys the row lacks
     * leave their field as it is. A number in the row is kept as its text.
     */
    public void fromSchema(String json, String schema) {
        // A bad schema, an "out" value that names no public field, or a non-String target field
        // throws inside this single try, so the remaining keys are not processed. Example: schema
        // {"out":{"cod":"codigo"}} with row {"cod":12} sets codigo to "12".
        try {
            JSONObject row = new JSONObject(json);
            JSONObject out = new JSONObject(schema).getJSONObject("out");
            Iterator<String> keys = out.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                if (row.has(key))
                    getClass().getField(out.getString(key)).set(this, row.optString(key));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The reverse of fromSchema: each row key of schema's "out" with the value of the field it
     * maps to.
     */
    public JSONObject getJson(String schema) {
        JSONObject json = new JSONObject();
        try {
            // As in fromSchema, the first failing key stops the loop and the partly filled object
            // is returned. A field holding null leaves its key out, because org.json's put removes
            // a key given null.
            JSONObject out = new JSONObject(schema).getJSONObject("out");
            Iterator<String> keys = out.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                json.put(key, getClass().getField(out.getString(key)).get(this));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Returns null when the key is missing or its value can't be read as a string. The sibling
     * getters return 0, 0, 0 and false in the same cases, so a default can't be told apart from a
     * stored value equal to it.
     */
    public String getString(JSONObject json, String key) {
        try {
            if (json.has(key))
                return json.getString(key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public int getInt(JSONObject json, String key) {
        try {
            if (json.has(key))
                return json.getInt(key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return 0;
    }

    public long getLong(JSONObject json, String key) {
        try {
            if (json.has(key))
                return json.getLong(key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return 0;
    }

    public double getDouble(JSONObject json, String key) {
        try {
            if (json.has(key))
                return json.getDouble(key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return 0;
    }

    public boolean getBoolean(JSONObject json, String key) {
        try {
            if (json.has(key)) {
                return json.getBoolean(key);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

}
