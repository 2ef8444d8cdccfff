/*
 * Keeps one process-wide store for Evento rows that inserts, bulk-deletes and lists events,
 * turning each checked SQLException into a RuntimeException so callers need no try blocks. The
 * constructor gets a DatabaseHelper from a new DatabaseManager, calling releaseHelper before
 * getHelper, then keeps only the helper and its Evento DAO for all later calls.
 */
package com.app.visitas.Services.Database;

import android.content.Context;

import com.app.visitas.model.Evento;
import com.app.visitas.model.db.DatabaseHelper;
import com.app.visitas.model.db.DatabaseManager;
import com.j256.ormlite.dao.Dao;

import java.util.List;

public class EventoRepository {

        private DatabaseHelper databaseHelper;
        private Dao<Evento, Integer> eventoDao;
        private static EventoRepository instance;

        private EventoRepository(Context context) {
            try {
                DatabaseManager ormSqlite = new DatabaseManager();
                ormSqlite.releaseHelper();
                databaseHelper = ormSqlite.getHelper(context);
                eventoDao = databaseHelper.getEventoDao();

            } catch (java.sql.SQLException e) {
                throw new RuntimeException(e);
            }
        }

        /**
         * Only the context passed on the first call is used; after that the stored instance is
         * returned and any new context is ignored.
         */
        public static EventoRepository getInstance(Context context) {
            if (null == instance) {
                instance = new EventoRepository(context);
            }
            return instance;
        }

        public int create(final Evento evento) {
            try {
                // Returns the row count OrmLite reports for the insert.
                return eventoDao.create(evento);
            } catch (java.sql.SQLException e) {
                throw new RuntimeException(e);
            }
        }

        public int delete(final List<Evento> eventos) {
            try {
                // OrmLite deletes the rows matching each entity's id; the count returned can be
                // lower than the list size when some rows are already gone.
                return eventoDao.delete(eventos);
            } catch (java.sql.SQLException e) {
                throw new RuntimeException(e);
            }
        }

        public List<Evento> getAll() {
            try {
                return eventoDao.queryForAll();
            } catch (java.sql.SQLException e) {
                throw new RuntimeException(e);
            }
        }
    }
