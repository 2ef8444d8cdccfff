/*
 * Stores and reads ValuesRecogidas rows through one ORMLite DAO, taken from the database helper
 * when the shared instance is first built. Create, update, delete and lookup methods pass straight
 * to the DAO. Filtered reads run raw SQL on the dataRecogidas table, map each row with getMapper
 * and copy the results into an ArrayList. The edited and sync flags drive the filtered reads:
 * getEdited picks edited rows not yet synced, getSync picks synced rows, and getToRemove picks
 * unedited rows. Every SQLException is rethrown as an unchecked RuntimeException.
 */
package com.app.visitas.model.db;

import android.content.Context;

import com.app.visitas.model.ValuesRecogidas;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.dao.RawRowMapper;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ValuesRepositoryRecogidas {

	/**
	 * Created by the first getInstance call and returned by every later call.
	 */
	private static ValuesRepositoryRecogidas instance;
	private DatabaseHelper databaseHelper;
	private Dao<ValuesRecogidas, Integer> valuesDao;

	private ValuesRepositoryRecogidas(Context ctx) {
		try {
			DatabaseManager dm = new DatabaseManager();
			dm.releaseHelper();
			this.databaseHelper = dm.getHelper(ctx);
			this.valuesDao = this.databaseHelper.getValuesDaoRecogidas();

		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Only the Context from the first call is used; later calls return the existing instance
	 * whatever ctx they pass.
	 */
	public static ValuesRepositoryRecogidas getInstance(Context ctx) {
		if (instance == null) {
			instance = new ValuesRepositoryRecogidas(ctx);
		}
		return instance;
	}

	public void releaseHelper() {
	}

	public int create(ValuesRecogidas entity) {
		try {
			return valuesDao.create(entity);
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}

	public int update(ValuesRecogidas entity) {
		try {
			return valuesDao.update(entity);
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}

	public int delete(ValuesRecogidas entity) {
		try {
			return valuesDao.delete(entity);
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Loads every row first, then deletes that collection and returns the count the DAO reports.
	 */
	public int deleteAll() {
		try {
			return valuesDao.delete(getAll());
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}

	public List<ValuesRecogidas> getAll() {
		try {
			return valuesDao.queryForAll();
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Returns rows with edited=0 whose campo column matches none of the values in lista; campo
	 * goes into the SQL text as given, while the values are bound as parameters.
	 */
	public List<ValuesRecogidas> getToRemove(String campo, List<String> lista) {
		List<ValuesRecogidas> listToRemove = new ArrayList<ValuesRecogidas>();
		try {
			String comilla = "";

			// one bound parameter per value in the list
			for (int j = 0; j < lista.size(); j++) {
				comilla += "?";
				// The comma is left off after the last marker, so three values give "?,?,?".
				if (j < lista.size() - 1) {
					comilla += ",";
				}
			}
			String sql2 = "select * from dataRecogidas where " + campo
					+ " not in(" + comilla + ") and edited=0";
			GenericRawResults<ValuesRecogidas> result = valuesDao.queryRaw(
					sql2, getMapper(), lista.toArray(new String[0]));
			for (ValuesRecogidas entidad : result) {
				listToRemove.add(entidad);
			}

			return listToRemove;
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}

	public List<ValuesRecogidas> queryForEq(String sField, Object value) {
		try {
			return valuesDao.queryForEq(sField, value);
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}

	public ValuesRecogidas queryForId(int id_entidad) {
		try {
			return valuesDao.queryForId(id_entidad);
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * For each row of a raw query, hands the column names and their string values to the
	 * ValuesRecogidas constructor.
	 */
	public RawRowMapper<ValuesRecogidas> getMapper() {
		return new RawRowMapper<ValuesRecogidas>() {
			@Override
			public ValuesRecogidas mapRow(String[] columnNames, String[] resultColumns) throws SQLException {
				ValuesRecogidas ve = new ValuesRecogidas(columnNames,
						resultColumns);
				return ve;
			}
		};
	}

	public List<ValuesRecogidas> getEdited() {
		List<ValuesRecogidas> lista = new ArrayList<ValuesRecogidas>();
		try {
			String sql2 = "select * from dataRecogidas where edited=1 and sync=0";
			GenericRawResults<ValuesRecogidas> result = valuesDao.queryRaw(
					sql2, getMapper());
			for (ValuesRecogidas entidad : result) {
				lista.add(entidad);
			}
			return lista;
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}

	public List<ValuesRecogidas> getSync() {
		List<ValuesRecogidas> lista = new ArrayList<ValuesRecogidas>();
		try {
			String sql2 = "select * from dataRecogidas where sync=1";
			GenericRawResults<ValuesRecogidas> result = valuesDao.queryRaw(
					sql2, getMapper());
			for (ValuesRecogidas entidad : result) {
				lista.add(entidad);
			}
			return lista;
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Matches rows where any of field1 through field15 contains texto; for texto "ab" every
	 * parameter becomes "%ab%". A % or _ inside texto also acts as a LIKE wildcard.
	 */
	public List<ValuesRecogidas> buscar(String texto) {
		List<ValuesRecogidas> lista = new ArrayList<ValuesRecogidas>();
		try {
			String sql2 = "select * from dataRecogidas where field1 like ?"
					+ " or field2 like ? or field3 like ? or field4 like ?"
					+ " or field5 like ? or field6 like ? or field7 like ?"
					+ " or field8 like ? or field9 like ? or field10 like ?"
					+ " or field11 like ? or field12 like ? or field13 like ?"
					+ " or field14 like ? or field15 like ?";
			// the same pattern is bound to each of the 15 fields
			String[] args = new String[15];
			Arrays.fill(args, "%" + texto + "%");
			GenericRawResults<ValuesRecogidas> result = valuesDao.queryRaw(
					sql2, getMapper(), args);
			for (ValuesRecogidas entidad : result) {
				lista.add(entidad);
			}
			return lista;
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}
}
