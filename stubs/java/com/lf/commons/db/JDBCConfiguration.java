/*
 * Stand-in for the framework type com.lf.commons.db.JDBCConfiguration, which is not available here.
 * One database row as a typed map (column name -> JDBC value), with the connector it belongs to
 * and, for rows queued for insertion, the table, the insert cursor statement and an updater.
 */
package com.lf.commons.db;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.sql.Timestamp;
import java.util.LinkedHashMap;
import java.util.Map;

public class JDBCConfiguration {

	protected final Map<String, Object> cache = new LinkedHashMap<>();

	protected DatabaseConnector connector = null;

	protected String table = null;

	protected String sqlInsert = null;

	protected JDBCConfigUpdater updater = null;

	public Map<String, Object> getCache() {
		return cache;
	}

	public boolean isEmpty() {
		return cache.isEmpty();
	}

	public boolean contains(String key) {
		return cache.containsKey(key);
	}

	public void setObject(String key, Object value) {
		cache.put(key, value);
	}

	public void setInt(String key, int value) {
		cache.put(key, Integer.valueOf(value));
	}

	public void setDouble(String key, double value) {
		cache.put(key, Double.valueOf(value));
	}

	public <T> T getObject(String key, Class<T> type) {
		return getObject(key, type, null);
	}

	/**
	 * Returns the value converted to the given type, or the default if the column is missing, NULL
	 * or cannot be converted.
	 */
	@SuppressWarnings("unchecked")
	public <T> T getObject(String key, Class<T> type, T defaultValue) {
		Object value = cache.get(key);
		if (value == null) {
			return defaultValue;
		}
		Object converted = convert(value, type);
		return converted != null ? (T) converted : defaultValue;
	}

	/** Returns the column as an int; a NULL column gives 0, as ResultSet.getInt does. */
	public int getInt(String key) {
		return getInt(key, 0);
	}

	public int getInt(String key, int defaultValue) {
		Integer value = getObject(key, Integer.class, null);
		return value != null ? value.intValue() : defaultValue;
	}

	/** Returns the column as a double; a NULL column gives 0, as ResultSet.getDouble does. */
	public double getDouble(String key) {
		Double value = getObject(key, Double.class, null);
		return value != null ? value.doubleValue() : 0.;
	}

	public DatabaseConnector getConnector() {
		return connector;
	}

	public void setConnector(DatabaseConnector connector) {
		this.connector = connector;
	}

	public String getTable() {
		return table;
	}

	public void setTable(String table) {
		this.table = table;
	}

	public String getSQLInsert() {
		return sqlInsert;
	}

	public void setSQLInsert(String sqlInsert) {
		this.sqlInsert = sqlInsert;
	}

	public JDBCConfigUpdater getUpdater() {
		return updater;
	}

	public void setUpdater(JDBCConfigUpdater updater) {
		this.updater = updater;
	}

	private static Object convert(Object value, Class<?> type) {
		if (type == null || type == Object.class || type.isInstance(value)) {
			return value;
		}
		try {
			if (type == String.class) {
				if (value instanceof byte[]) {
					return new String((byte[]) value, StandardCharsets.UTF_8);
				}
				if (value instanceof char[]) {
					return new String((char[]) value);
				}
				return String.valueOf(value);
			}
			if (type == Integer.class) {
				return value instanceof Number ? Integer.valueOf(((Number) value).intValue()) : Integer.valueOf(String.valueOf(value).trim());
			}
			if (type == Long.class) {
				return value instanceof Number ? Long.valueOf(((Number) value).longValue()) : Long.valueOf(String.valueOf(value).trim());
			}
			if (type == Double.class) {
				return value instanceof Number ? Double.valueOf(((Number) value).doubleValue()) : Double.valueOf(String.valueOf(value).trim());
			}
			if (type == BigDecimal.class) {
				return new BigDecimal(String.valueOf(value).trim());
			}
			if (type == Boolean.class) {
				String text = String.valueOf(value).trim();
				return Boolean.valueOf(text.equalsIgnoreCase("true") || text.equalsIgnoreCase("Y") || text.equals("1"));
			}
			if (type == Timestamp.class) {
				if (value instanceof java.util.Date) {
					return new Timestamp(((java.util.Date) value).getTime());
				}
				return Timestamp.valueOf(String.valueOf(value).trim());
			}
			if (type == java.util.Date.class && value instanceof java.util.Date) {
				return value;
			}
			if (type == byte[].class && value instanceof String) {
				return ((String) value).getBytes(StandardCharsets.UTF_8);
			}
		} catch (IllegalArgumentException ex) {
			// not convertible
		}
		return null;
	}

	@Override
	public String toString() {
		return (table != null ? table : "") + cache;
	}
}
