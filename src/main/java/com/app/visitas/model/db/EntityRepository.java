/*
 * Lazily made singleton over the Entity DAO; create and getAll turn any SQLException into a
 * RuntimeException.
 */
package com.app.visitas.model.db;

import android.content.Context;

import com.app.visitas.model.Entity;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.List;

/**
 * Singleton access to the Entity rows (table "entity"), in the style of ValuesRepositoryRecogidas.
 */
public class EntityRepository {

	private static EntityRepository instance;
	private DatabaseHelper databaseHelper;
	private Dao<Entity, Integer> entityDao;

	private EntityRepository(Context ctx) {
		try {
			DatabaseManager dm = new DatabaseManager();
			dm.releaseHelper();
			// This manager is never released, so its count keeps the shared helper open while the
			// repository exists.
			this.databaseHelper = dm.getHelper(ctx);
			this.entityDao = this.databaseHelper.getEntityDao();

		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}

	public static EntityRepository getInstance(Context ctx) {
		if (instance == null) {
			// The first caller's context makes the repository; later calls get the same one
			// whatever context they pass.
			instance = new EntityRepository(ctx);
		}
		return instance;
	}

	public int create(Entity entity) {
		try {
			return entityDao.create(entity);
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}

	public List<Entity> getAll() {
		try {
			return entityDao.queryForAll();
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}
}
