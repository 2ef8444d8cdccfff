/*
 * Lazily made singleton over the Values DAO for table data, holding the shared helper for as long
 * as it exists. The plain methods pass straight to ORMLite, while getToRemove, getSync and buscar
 * run raw SQL and turn each row into Values through getMapper. Every SQLException becomes a
 * RuntimeException.
 */
package com.app.visitas.model.db;

import android.content.Context;

import com.app.visitas.model.Values;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.dao.RawRowMapper;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Same as ValuesRepositoryRecogidas, for Values in table "data".
 */
public class ValuesRepository {

	private static ValuesRepository instance;
	private DatabaseHelper databaseHelper;
	private Dao<Values, Integer> valuesDao;

	private ValuesRepository(Context ctx) {
		try {
			DatabaseManager dm = new DatabaseManager();
			dm.releaseHelper();
			// The manager is never released, so the shared helper stays open for the repository's
			// life.
			this.databaseHelper = dm.getHelper(ctx);
			this.valuesDao = this.databaseHelper.getValuesDao();

		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}

	public static ValuesRepository getInstance(Context ctx) {
		// Later calls return the first instance whatever context they pass.
		if (instance == null) {
			instance = new ValuesRepository(ctx);
		}
		return instance;
	}

	public int create(Values entity) {
		try {
			return valuesDao.create(entity);
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}

	public int update(Values entity) {
		try {
			return valuesDao.update(entity);
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}

	public int delete(Values entity) {
		try {
			return valuesDao.delete(entity);
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}

	public List<Values> getAll() {
		try {
			return valuesDao.queryForAll();
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Rows whose column campo is not in lista and that have edited=0. campo goes into the SQL text
	 * as a column name, and only the values are bound.
	 */
	public List<Values> getToRemove(String campo, List<String> lista) {
		List<Values> listToRemove = new ArrayList<Values>();
		try {
			String comilla = "";
			// One placeholder per value, so two values give "?,?"; an empty list leaves the SQL
			// text as "not in()".
			for (int j = 0; j < lista.size(); j++) {
				comilla += "?";
				if (j < lista.size() - 1) {
					comilla += ",";
				}
			}
			String sql2 = "select * from data where " + campo
					+ " not in(" + comilla + ") and edited=0";
			// The values bind in list order to the placeholders built above.
			GenericRawResults<Values> result = valuesDao.queryRaw(
					sql2, getMapper(), lista.toArray(new String[0]));
			for (Values entidad : result) {
				listToRemove.add(entidad);
			}

			return listToRemove;
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * sField is an ORMLite column name, matched by equality against value.
	 */
	public List<Values> queryForEq(String sField, Object value) {
		try {
			return valuesDao.queryForEq(sField, value);
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Each row's column names and values go to the Values(String[], String[]) constructor.
	 */
	public RawRowMapper<Values> getMapper() {
		return new RawRowMapper<Values>() {
			@Override
			public Values mapRow(String[] columnNames, String[] resultColumns) throws SQLException {
				Values ve = new Values(columnNames, resultColumns);
				return ve;
			}
		};
	}

	public List<Values> getSync() {
		List<Values> lista = new ArrayList<Values>();
		try {
			// Selects rows whose sync column is 1, the stored form of a true flag.
			String sql2 = "select * from data where sync=1";
			GenericRawResults<Values> result = valuesDao.queryRaw(
					sql2, getMapper());
			for (Values entidad : result) {
				lista.add(entidad);
			}
			return lista;
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Rows holding texto anywhere in field1..field15.
	 */
	public List<Values> buscar(String texto) {
		List<Values> lista = new ArrayList<Values>();
		try {
			String sql2 = "select * from data where field1 like ?"
					+ " or field2 like ? or field3 like ? or field4 like ?"
					+ " or field5 like ? or field6 like ? or field7 like ?"
					+ " or field8 like ? or field9 like ? or field10 like ?"
					+ " or field11 like ? or field12 like ? or field13 like ?"
					+ " or field14 like ? or field15 like ?";
			String[] args = new String[15];
			// All fifteen placeholders get the same pattern, so texto "ab" gives "%ab%" for each;
			// a % or _ inside texto also acts as a LIKE wildcard.
			Arrays.fill(args, "%" + texto + "%");
			GenericRawResults<Values> result = valuesDao.queryRaw(
					sql2, getMapper(), args);
			for (Values entidad : result) {
				lista.add(entidad);
			}
			return lista;
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}
}
