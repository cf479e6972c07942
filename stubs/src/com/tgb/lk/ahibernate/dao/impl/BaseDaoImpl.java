/*
 * Stand-in for the AHibernate library (com.tgb.lk.ahibernate), which no package registry serves:
 * written from the app's callers. A small DAO over real SQLite for one @Table entity class:
 * rows are mapped to and from the class's @Column fields, values are bound as parameters, and
 * lists are never null.
 */
package com.tgb.lk.ahibernate.dao.impl;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.tgb.lk.ahibernate.annotation.Id;
import com.tgb.lk.ahibernate.util.TableHelper;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class BaseDaoImpl<T> {
	private static final String TAG = "AHibernate";

	private SQLiteOpenHelper dbHelper;
	private Class<T> clazz;
	private String tableName;
	private Field idField;
	private String idColumn;
	private List<Field> fields;

	/** The entity class is read from the subclass's generic superclass (BaseDaoImpl<Entity>). */
	public BaseDaoImpl(SQLiteOpenHelper dbHelper) {
		this(dbHelper, null);
	}

	@SuppressWarnings("unchecked")
	public BaseDaoImpl(SQLiteOpenHelper dbHelper, Class<T> clazz) {
		this.dbHelper = dbHelper;
		if (clazz == null) {
			Class<?> c = getClass();
			while (c.getSuperclass() != null && c.getSuperclass() != BaseDaoImpl.class) {
				c = c.getSuperclass();
			}
			Type type = c.getGenericSuperclass();
			if (!(type instanceof ParameterizedType)) {
				throw new IllegalArgumentException("entity class unknown: " + getClass().getName());
			}
			Type arg = ((ParameterizedType) type).getActualTypeArguments()[0];
			if (arg instanceof ParameterizedType) {
				arg = ((ParameterizedType) arg).getRawType();
			}
			clazz = (Class<T>) arg;
		}
		this.clazz = clazz;
		this.tableName = TableHelper.getTableName(clazz);
		this.fields = TableHelper.getColumnFields(clazz);
		for (Field field : fields) {
			if (field.getAnnotation(Id.class) != null) {
				idField = field;
				break;
			}
		}
		this.idColumn = idField == null ? null : TableHelper.getColumnName(idField);
	}


	private SQLiteDatabase open() {
		return dbHelper.getWritableDatabase();
	}

	public List<T> find() {
		synchronized (dbHelper) {
			SQLiteDatabase db = null;
			try {
				db = open();
				return readList(db.query("\"" + tableName + "\"", null, null, null, null, null, null));
			} catch (SQLException e) {
				Log.e(TAG, "find " + tableName, e);
				return new ArrayList<T>();
			} finally {
				close(db);
			}
		}
	}

	/** The row with this @Id, or null when there is none. */
	public T get(int id) {
		if (idColumn == null) {
			return null;
		}
		synchronized (dbHelper) {
			SQLiteDatabase db = null;
			try {
				db = open();
				List<T> list = readList(db.query("\"" + tableName + "\"", null, "\"" + idColumn + "\" = ?",
						new String[] { String.valueOf(id) }, null, null, null, "1"));
				return list.isEmpty() ? null : list.get(0);
			} catch (SQLException e) {
				Log.e(TAG, "get " + tableName, e);
				return null;
			} finally {
				close(db);
			}
		}
	}

	public List<T> rawQuery(String sql, String[] selectionArgs) {
		synchronized (dbHelper) {
			SQLiteDatabase db = null;
			try {
				db = open();
				return readList(db.rawQuery(sql, selectionArgs));
			} catch (SQLException e) {
				Log.e(TAG, "rawQuery " + sql, e);
				return new ArrayList<T>();
			} finally {
				close(db);
			}
		}
	}

	/** Stores the entity; an @Id of 0 is left to the database. Returns the new row id, -1 on failure. */
	public long insert(T entity) {
		ContentValues values = toContentValues(entity, true);
		synchronized (dbHelper) {
			SQLiteDatabase db = null;
			try {
				db = open();
				return db.insert("\"" + tableName + "\"", values.size() == 0 ? idColumn : null, values);
			} catch (SQLException e) {
				Log.e(TAG, "insert " + tableName, e);
				return -1;
			} finally {
				close(db);
			}
		}
	}

	/** Rewrites the row whose @Id is the entity's. */
	public void update(T entity) {
		if (idColumn == null) {
			Log.e(TAG, "update: no @Id in " + clazz.getName());
			return;
		}
		ContentValues values = toContentValues(entity, false);
		String id = String.valueOf(getValue(idField, entity));
		synchronized (dbHelper) {
			SQLiteDatabase db = null;
			try {
				db = open();
				db.update("\"" + tableName + "\"", values, "\"" + idColumn + "\" = ?", new String[] { id });
			} catch (SQLException e) {
				Log.e(TAG, "update " + tableName, e);
			} finally {
				close(db);
			}
		}
	}

	public void delete(int id) {
		if (idColumn == null) {
			return;
		}
		synchronized (dbHelper) {
			SQLiteDatabase db = null;
			try {
				db = open();
				db.delete("\"" + tableName + "\"", "\"" + idColumn + "\" = ?", new String[] { String.valueOf(id) });
			} catch (SQLException e) {
				Log.e(TAG, "delete " + tableName, e);
			} finally {
				close(db);
			}
		}
	}

	private void close(SQLiteDatabase db) {
		if (db != null && db.isOpen()) {
			db.close();
		}
	}

	/**
	 * With withId the @Id is written only when it is set (not 0/null); without it the @Id is left
	 * out.
	 */
	private ContentValues toContentValues(T entity, boolean withId) {
		ContentValues values = new ContentValues();
		for (Field field : fields) {
			Object value = getValue(field, entity);
			String name = TableHelper.getColumnName(field);
			if (field == idField) {
				if (!withId || value == null
						|| (TableHelper.isIntegerKey(field) && ((Number) value).longValue() == 0)) {
					continue;
				}
			}
			if (value == null) {
				values.putNull(name);
			} else if (value instanceof String) {
				values.put(name, (String) value);
			} else if (value instanceof Integer) {
				values.put(name, (Integer) value);
			} else if (value instanceof Long) {
				values.put(name, (Long) value);
			} else if (value instanceof Short) {
				values.put(name, (Short) value);
			} else if (value instanceof Float) {
				values.put(name, (Float) value);
			} else if (value instanceof Double) {
				values.put(name, (Double) value);
			} else if (value instanceof Boolean) {
				values.put(name, ((Boolean) value) ? 1 : 0);
			} else {
				values.put(name, String.valueOf(value));
			}
		}
		return values;
	}

	private Object getValue(Field field, T entity) {
		try {
			return field.get(entity);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Maps every row by @Column name; columns the cursor lacks are skipped. Closes the cursor. */
	private List<T> readList(Cursor cursor) {
		List<T> list = new ArrayList<T>();
		try {
			while (cursor.moveToNext()) {
				list.add(readEntity(cursor));
			}
		} finally {
			cursor.close();
		}
		return list;
	}

	private T readEntity(Cursor cursor) {
		T entity;
		try {
			Constructor<T> constructor = clazz.getDeclaredConstructor();
			constructor.setAccessible(true);
			entity = constructor.newInstance();
		} catch (Exception e) {
			throw new IllegalStateException("cannot create " + clazz.getName(), e);
		}
		for (Field field : fields) {
			int index = cursor.getColumnIndex(TableHelper.getColumnName(field));
			if (index < 0) {
				continue;
			}
			Class<?> type = field.getType();
			try {
				if (cursor.isNull(index)) {
					if (!type.isPrimitive()) {
						field.set(entity, null);
					}
				} else if (type == String.class) {
					field.set(entity, cursor.getString(index));
				} else if (type == int.class || type == Integer.class) {
					field.set(entity, cursor.getInt(index));
				} else if (type == long.class || type == Long.class) {
					field.set(entity, cursor.getLong(index));
				} else if (type == short.class || type == Short.class) {
					field.set(entity, cursor.getShort(index));
				} else if (type == float.class || type == Float.class) {
					field.set(entity, cursor.getFloat(index));
				} else if (type == double.class || type == Double.class) {
					field.set(entity, cursor.getDouble(index));
				} else if (type == boolean.class || type == Boolean.class) {
					field.set(entity, cursor.getInt(index) != 0);
				}
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
		}
		return entity;
	}
}
