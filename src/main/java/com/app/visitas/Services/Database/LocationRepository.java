package com.app.visitas.Services.Database;

import android.content.Context;

import com.app.visitas.model.LocationUpdate;
import com.j256.ormlite.dao.Dao;

import java.util.List;

/**
 * Process-wide singleton giving access to LocationUpdate rows through DatabaseHelperService, not
 * the model DatabaseHelper.
 */
public class LocationRepository {

        private DatabaseHelperService databaseHelper;
        private Dao<LocationUpdate, Integer> cityDao;
        private static LocationRepository ventasRepository;

        private LocationRepository(Context context) {
            try {
                DatabaseManagerService ormSqlite = new DatabaseManagerService();
                ormSqlite.releaseHelper();
                databaseHelper = ormSqlite.getHelper(context);
                cityDao = databaseHelper.getLocationDao();

            } catch (java.sql.SQLException e) {
                // SQL failures are rethrown unchecked, with the SQLException as the cause.
                throw new RuntimeException(e);
            }
        }

        /**
         * Only the first call's context builds the instance, and contexts passed later are
         * ignored.
         */
        public static LocationRepository getInstance(Context context) {
            if (null == ventasRepository) {
                ventasRepository = new LocationRepository(context);
            }
            return ventasRepository;
        }

        public int create(final LocationUpdate city) {
            try {
                return cityDao.create(city);
            } catch (java.sql.SQLException e) {
                throw new RuntimeException(e);
            }
        }

        /**
         * Returns the number of rows removed, following ORMLite's delete on a collection.
         */
        public int delete(final List<LocationUpdate> city) {
            try {
                return cityDao.delete(city);
            } catch (java.sql.SQLException e) {
                throw new RuntimeException(e);
            }
        }

        public List<LocationUpdate> getAll() {
            try {
                return cityDao.queryForAll();
            } catch (java.sql.SQLException e) {
                throw new RuntimeException(e);
            }
        }
    }
