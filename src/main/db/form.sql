-- Source of src/main/assets/form.sqlite, the database DatabaseHelper opens (it creates no tables).
-- Remake: rm -f src/main/assets/form.sqlite && sqlite3 src/main/assets/form.sqlite < src/main/db/form.sql
-- Columns as the ORMLite classes map them: Entity, EntityRecogidas, Values, ValuesRecogidas,
-- Evento, LocationUpdate.
PRAGMA page_size = 1024;
CREATE TABLE entity (id INTEGER PRIMARY KEY AUTOINCREMENT,
  name VARCHAR, schema VARCHAR, schemaRecogidas VARCHAR, idField VARCHAR,
  form VARCHAR, list VARCHAR, formRecogidas VARCHAR, listRecogidas VARCHAR);
CREATE TABLE entityRecogidas (id INTEGER PRIMARY KEY AUTOINCREMENT,
  name VARCHAR, schema VARCHAR, schemaRecogidas VARCHAR, idField VARCHAR,
  form VARCHAR, list VARCHAR, formRecogidas VARCHAR, listRecogidas VARCHAR);
CREATE TABLE data (id INTEGER PRIMARY KEY AUTOINCREMENT,
  field1 VARCHAR, field2 VARCHAR, field3 VARCHAR, field4 VARCHAR, field5 VARCHAR, field6 VARCHAR,
  field7 VARCHAR, field8 VARCHAR, field9 VARCHAR, field10 VARCHAR, field11 VARCHAR, field12 VARCHAR,
  field13 VARCHAR, field14 VARCHAR, field15 VARCHAR, field16 VARCHAR, field17 VARCHAR, field18 VARCHAR,
  field19 VARCHAR, field20 VARCHAR, field21 VARCHAR, field22 VARCHAR, field23 VARCHAR, field24 VARCHAR,
  field25 VARCHAR, field26 VARCHAR, field27 VARCHAR, field28 VARCHAR, field29 VARCHAR, field30 VARCHAR,
  field31 VARCHAR, field32 VARCHAR, field33 VARCHAR, field34 VARCHAR, field35 VARCHAR, field36 VARCHAR,
  field37 VARCHAR, field38 VARCHAR, field39 VARCHAR, field40 VARCHAR, field41 VARCHAR, field42 VARCHAR,
  field43 VARCHAR, field44 VARCHAR, field45 VARCHAR, field46 VARCHAR, field47 VARCHAR, field48 VARCHAR,
  field49 VARCHAR, field50 VARCHAR,
  edited BOOLEAN, sync BOOLEAN);
CREATE TABLE dataRecogidas (id INTEGER PRIMARY KEY AUTOINCREMENT,
  field1 VARCHAR, field2 VARCHAR, field3 VARCHAR, field4 VARCHAR, field5 VARCHAR, field6 VARCHAR,
  field7 VARCHAR, field8 VARCHAR, field9 VARCHAR, field10 VARCHAR, field11 VARCHAR, field12 VARCHAR,
  field13 VARCHAR, field14 VARCHAR, field15 VARCHAR, field16 VARCHAR, field17 VARCHAR, field18 VARCHAR,
  field19 VARCHAR, field20 VARCHAR, field21 VARCHAR, field22 VARCHAR, field23 VARCHAR, field24 VARCHAR,
  field25 VARCHAR, field26 VARCHAR, field27 VARCHAR, field28 VARCHAR, field29 VARCHAR, field30 VARCHAR,
  edited BOOLEAN, sync BOOLEAN);
CREATE TABLE Eventos (id INTEGER PRIMARY KEY AUTOINCREMENT, evento VARCHAR, men_cod VARCHAR);
CREATE TABLE LocationUpdates (id INTEGER PRIMARY KEY AUTOINCREMENT, Usuario VARCHAR,
  Latitud DOUBLE, Longitud DOUBLE, Velocidad DOUBLE, Orientacion DOUBLE, NivelBateria DOUBLE,
  Fecha VARCHAR);
-- DatabaseHelper.DATABASE_VERSION, so opening the file runs neither onCreate nor onUpgrade.
PRAGMA user_version = 101;
