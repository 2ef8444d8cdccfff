package com.app.visitas.model.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.app.visitas.model.Entity;
import com.app.visitas.model.EntityRecogidas;
import com.app.visitas.model.Evento;
import com.app.visitas.model.LocationUpdate;
import com.app.visitas.model.Values;
import com.app.visitas.model.ValuesRecogidas;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

/**
 * OrmLite helper that opens the database file and hands out one cached DAO per entity type.
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {
	public static final String DATABASE_NAME = "form.sqlite";
	/**
	 * Raising this runs onUpgrade, which changes nothing, so the file's schema stays as it is.
	 */
	private static final int DATABASE_VERSION = 101;
	// any time you make changes to your database objects, you may have to
	// increase the database version

	public static String DB_PATH = "";

	// cached DAO objects, created on first use

	private Dao<Entity, Integer> entityDao = null;
	private Dao<EntityRecogidas, Integer> entityDaoRecogidas = null;

	private Dao<ValuesRecogidas, Integer> valuesDaoRecogidas = null;

	private Dao<Values, Integer> valuesDao = null;
	private Dao<LocationUpdate, Integer> locationDao = null;
	private Dao<Evento, Integer> eventoDao = null;

	/**
	 * Creates no tables, so the entity tables must already exist in the opened file.
	 */
	@Override
	public void onCreate(SQLiteDatabase database,
			ConnectionSource connectionSource) {

	}

	private Context context;

	public DatabaseHelper(Context context) {
		// The file opened is whatever DB_PATH holds at this moment, not DATABASE_NAME; DatabaseManager
		// sets it when it is still empty.
		super(context, DB_PATH, null, DATABASE_VERSION);

	}

	/**
	 * Returns the Database Access Object (DAO) for our Entity class. It will
	 * create it or just give the cached value.
	 * 
	 * @return DAO
	 * @throws SQLException
	 */
	public Dao<Entity, Integer> getEntityDao() throws SQLException {
		// Each DAO is looked up once per helper and reused on later calls.
		if (entityDao == null) {
			entityDao = getDao(Entity.class);
		}
		return entityDao;
	}

	public Dao<EntityRecogidas, Integer> getEntityDaoRecogidas()
			throws SQLException {
		if (entityDaoRecogidas == null) {
			entityDaoRecogidas = getDao(EntityRecogidas.class);
		}
		return entityDaoRecogidas;
	}

	public Dao<ValuesRecogidas, Integer> getValuesDaoRecogidas()
			throws SQLException {
		if (valuesDaoRecogidas == null) {
			valuesDaoRecogidas = getDao(ValuesRecogidas.class);
		}
		return valuesDaoRecogidas;
	}

	public Dao<Values, Integer> getValuesDao() throws SQLException {
		if (valuesDao == null) {
			valuesDao = getDao(Values.class);
		}
		return valuesDao;
	}

	public Dao<LocationUpdate, Integer> getLocationDao() throws SQLException {
		if (locationDao == null) {
			locationDao = getDao(LocationUpdate.class);
		}
		return locationDao;
	}

	public Dao<Evento, Integer> getEventoDao() throws SQLException {
		if (eventoDao == null) {
			eventoDao = getDao(Evento.class);
		}
		return eventoDao;
	}

	private SQLiteDatabase db;

	@Override
	public void close() {
		if (db != null) {
			if (db.isOpen()) {
				db.close();
			}
		}

		super.close();
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource,
			int oldVersion, int newVersion) {
		
	}

}
