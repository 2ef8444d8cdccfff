/*
 * Opens the services.sqlite database through OrmLite, creates the LocationUpdate and Evento tables
 * when the file is first made, and hands out one cached DAO per entity. LocationRepository obtains
 * this helper and reads its location DAO from it.
 */
package com.app.visitas.Services.Database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.app.visitas.model.Evento;
import com.app.visitas.model.LocationUpdate;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

public class DatabaseHelperService extends OrmLiteSqliteOpenHelper {

	/**
	 * Schema version handed to the superclass; onUpgrade has an empty body, so raising it changes
	 * no existing table.
	 */
	private static final int DATABASE_VERSION = 1;
	public static final String DATABASE_NAME = "services.sqlite";

	private SQLiteDatabase db;
	private Context context;

	private Dao<LocationUpdate, Integer>locationDao = null;
	private Dao<Evento, Integer> eventoDao = null;

	public DatabaseHelperService(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	public Dao<LocationUpdate, Integer> getLocationDao() throws java.sql.SQLException {
		// The first call builds the DAO through getDao and keeps it in the field; every later call
		// returns that same object.
		if (null == locationDao) { locationDao = getDao(LocationUpdate.class); }		
		return locationDao;
	}

	public Dao<Evento, Integer> getEventoDao() throws java.sql.SQLException {
		if (null == eventoDao) { eventoDao = getDao(Evento.class); }
		return eventoDao;
	}


	@Override
	public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
		try {

			// LocationUpdate is created before Evento; a SQLException from either is printed and
			// swallowed, so no exception leaves onCreate.
			TableUtils.createTable(connectionSource, LocationUpdate.class);
			TableUtils.createTable(connectionSource, Evento.class);

		} catch (java.sql.SQLException e) { e.printStackTrace(); }
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) { }

	@Override
	public void close() {
		if (null != db && db.isOpen()) { db.close(); }
		super.close();
	}
}
