/*
 * Reference-counted holder of the shared DatabaseHelper, where each manager counts once while it
 * holds the helper.
 */
package com.app.visitas.model.db;

import android.content.Context;

/**
 * Hands out the one DatabaseHelper of the process, made from the application context on first
 * use (on the app's database path when nothing set DB_PATH, as in a LocationService started
 * alone), and counts its users: the helper is closed when the last manager that took it releases it.
 * A manager that has not taken the helper has nothing to release.
 */
public class DatabaseManager {

	private static DatabaseHelper databaseHelper = null;
	private static int usuarios = 0;
	private DatabaseHelper helper = null;

	public DatabaseHelper getHelper(Context context) {
		if (helper == null) {
			if (databaseHelper == null) {
				// Only an empty path is filled in, so a path set earlier elsewhere is kept for the
				// helper.
				if (DatabaseHelper.DB_PATH.isEmpty())
					DatabaseHelper.DB_PATH = context.getDatabasePath(DatabaseHelper.DATABASE_NAME).getAbsolutePath();
				databaseHelper = new DatabaseHelper(context.getApplicationContext());
				// A fresh helper starts a fresh count, whatever was left from a closed one.
				usuarios = 0;
			}
			usuarios++;
			helper = databaseHelper;
		}
		return helper;
	}

	public void releaseHelper() {
		if (helper != null) {
			helper = null;
			usuarios--;
			// At zero the helper closes and is dropped, so the next getHelper builds a new one.
			if (usuarios == 0) {
				databaseHelper.close();
				databaseHelper = null;
			}
		}
	}
}
