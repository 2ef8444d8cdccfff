/*
 * Holds a single repository for LocationUpdate rows kept in services.sqlite, reached through
 * DatabaseHelperService and its cached location DAO. Insert, bulk delete and full listing go
 * straight to that DAO, and any checked SQLException is rethrown unchecked.
 */
package com.app.visitas.Services.Database;

import android.content.Context;

import com.app.visitas.model.LocationUpdate;
import com.j256.ormlite.dao.Dao;

import java.util.List;

public class LocationRepository {

        private DatabaseHelperService databaseHelper;
        private Dao<LocationUpdate, Integer> locationDao;
        private static LocationRepository instance;

        private LocationRepository(Context context) {
            try {
                // The manager is a short-lived local; only the helper it yields and that helper's
                // DAO survive in fields.
                DatabaseManagerService ormSqlite = new DatabaseManagerService();
                ormSqlite.releaseHelper();
                databaseHelper = ormSqlite.getHelper(context);
                locationDao = databaseHelper.getLocationDao();

            } catch (java.sql.SQLException e) {
                throw new RuntimeException(e);
            }
        }

        /**
         * Creation is lazy on the first call, and the context given then is the one the repository
         * keeps using.
         */
        public static LocationRepository getInstance(Context context) {
            if (null == instance) {
                instance = new LocationRepository(context);
            }
            return instance;
        }

        public int create(final LocationUpdate location) {
            try {
                return locationDao.create(location);
            } catch (java.sql.SQLException e) {
                throw new RuntimeException(e);
            }
        }

        public int delete(final List<LocationUpdate> locations) {
            try {
                return locationDao.delete(locations);
            } catch (java.sql.SQLException e) {
                throw new RuntimeException(e);
            }
        }

        public List<LocationUpdate> getAll() {
            try {
                // Loads every stored location into memory at once; an empty table gives an empty
                // list.
                return locationDao.queryForAll();
            } catch (java.sql.SQLException e) {
                throw new RuntimeException(e);
            }
        }
    }
