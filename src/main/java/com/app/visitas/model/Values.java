/*
 * ORMLite entity for one data row: fifty text columns whose meaning comes from the entity schema,
 * plus the edited and sync flags, filled either from a server JSON row or from a raw query row.
 */
package com.app.visitas.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * One delivery or visit record, stored in table "data". The entity's schema ("out": row key ->
 * field name) says which row key each fieldN holds.
 */
@DatabaseTable(tableName = "data")
public class Values extends BaseEntity {

    /**
     * Assigned by ORMLite when the row is created, so a new object holds 0 until create.
     */
    @DatabaseField(generatedId = true)
    public int id;

    /**
     * Every fieldN starts as "" rather than null, so a column that no schema maps is stored and
     * read back as an empty string.
     */
    @DatabaseField public String field1 = "";
    @DatabaseField public String field2 = "";
    @DatabaseField public String field3 = "";
    @DatabaseField public String field4 = "";
    @DatabaseField public String field5 = "";
    @DatabaseField public String field6 = "";
    @DatabaseField public String field7 = "";
    @DatabaseField public String field8 = "";
    @DatabaseField public String field9 = "";
    @DatabaseField public String field10 = "";
    @DatabaseField public String field11 = "";
    @DatabaseField public String field12 = "";
    @DatabaseField public String field13 = "";
    @DatabaseField public String field14 = "";
    @DatabaseField public String field15 = "";
    @DatabaseField public String field16 = "";
    @DatabaseField public String field17 = "";
    @DatabaseField public String field18 = "";
    @DatabaseField public String field19 = "";
    @DatabaseField public String field20 = "";
    @DatabaseField public String field21 = "";
    @DatabaseField public String field22 = "";
    @DatabaseField public String field23 = "";
    @DatabaseField public String field24 = "";
    @DatabaseField public String field25 = "";
    @DatabaseField public String field26 = "";
    @DatabaseField public String field27 = "";
    @DatabaseField public String field28 = "";
    @DatabaseField public String field29 = "";
    @DatabaseField public String field30 = "";
    @DatabaseField public String field31 = "";
    @DatabaseField public String field32 = "";
    @DatabaseField public String field33 = "";
    @DatabaseField public String field34 = "";
    @DatabaseField public String field35 = "";
    @DatabaseField public String field36 = "";
    @DatabaseField public String field37 = "";
    @DatabaseField public String field38 = "";
    @DatabaseField public String field39 = "";
    @DatabaseField public String field40 = "";
    @DatabaseField public String field41 = "";
    @DatabaseField public String field42 = "";
    @DatabaseField public String field43 = "";
    @DatabaseField public String field44 = "";
    @DatabaseField public String field45 = "";
    @DatabaseField public String field46 = "";
    @DatabaseField public String field47 = "";
    @DatabaseField public String field48 = "";
    @DatabaseField public String field49 = "";
    /**
     * ValuesRepository.buscar searches only field1 to field15; the later columns are kept but not
     * searched.
     */
    @DatabaseField public String field50 = "";

    /** Changed here (edited) and waiting to be sent to the server (sync). */
    @DatabaseField
    public boolean edited;
    /**
     * ValuesRepository.getSync selects rows by sync=1, and getToRemove takes only rows with
     * edited=0.
     */
    @DatabaseField
    public boolean sync;

    /**
     * ORMLite builds rows through this no-argument constructor, so it must stay.
     */
    public Values() {
        super();
    }

    /**
     * Fills each field named in schema's "out" from the row key that maps to it; keys the row lacks
     * leave their field as "". A number in the row is kept as its text. name is not used.
     */
    public Values(String json, String schema, String name) {
        // this() runs first, so the field defaults are in place before fromSchema writes any of
        // them.
        this();
        fromSchema(json, schema);
    }

    /**
     * Starts from the empty defaults, so fields whose columns are absent from the row keep "".
     */
    public Values(String[] cols, String[] values) {
        // ValuesRepository's raw-query mapper builds every row it returns through this
        // constructor.
        this();
        this.fromRawQuery(cols, values);
    }
}
