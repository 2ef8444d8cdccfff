/*
 * Shares one DatabaseHelperService per process: getHelper builds it from the application context
 * on first use and counts each manager holding it, and releaseHelper uncounts and closes it at
 * zero.
 */
package com.app.visitas.Services.Database;

import android.content.Context;

/**
 * The same as DatabaseManager, for DatabaseHelperService (services.sqlite): one helper for the
 * process, closed when the last manager that took it releases it.
 */
public class DatabaseManagerService {

	private static DatabaseHelperService databaseHelper = null;
	private static int usuarios = 0;
	private DatabaseHelperService helper = null;

	public DatabaseHelperService getHelper(Context context) {
		// Repeat calls on one manager return the held helper without counting it again.
		if (helper == null) {
			if (databaseHelper == null) {
				databaseHelper = new DatabaseHelperService(context.getApplicationContext());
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
			if (usuarios == 0) {
				databaseHelper.close();
				databaseHelper = null;
			}
		}
	}
}
