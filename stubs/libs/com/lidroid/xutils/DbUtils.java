// Replacement of xUtils 2 (com.lidroid.xutils) for this project: only what the app uses.
package com.lidroid.xutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * A small SQLite mapper. An entity's table is named by @Table, else by its class name with '.'
 * replaced by '_'; its columns are its non-static, non-transient fields (superclass fields too)
 * of type int, long, short, byte, boolean (0/1), float, double, String or the boxed ones. The
 * field "id" is the INTEGER PRIMARY KEY AUTOINCREMENT, filled in when an entity is saved.
 */
public class DbUtils {

	private static final String TAG = "DbUtils";

	private final SQLiteDatabase database;
	private boolean allowTransaction;
	private boolean debug;

	private DbUtils(SQLiteDatabase database) {
		this.database = database;
	}

	public static DbUtils create(Context context) {
		return new DbUtils(context.openOrCreateDatabase("xUtils.db", Context.MODE_PRIVATE, null));
	}

	public DbUtils configAllowTransaction(boolean allowTransaction) {
		this.allowTransaction = allowTransaction;
		return this;
	}

	public DbUtils configDebug(boolean debug) {
		this.debug = debug;
		return this;
	}

	/** Inserts the entity without its id and writes the new row id into the id field. */
	public void saveBindingId(Object entity) throws DbException {
		try {
			createTableIfNotExist(entity.getClass());
			ContentValues values = new ContentValues();
			Field idField = null;
			for (Field f : columns(entity.getClass())) {
				// Only a field named "id" is taken as the key here; xUtils 2 also accepts "_id" or
				// a field marked @Id.
				if (f.getName().equals("id")) {
					idField = f;
					continue;
				}
				Object v = f.get(entity);
				if (v == null) {
					values.putNull(f.getName());
				} else if (v instanceof Boolean) {
					values.put(f.getName(), ((Boolean) v) ? 1 : 0);
				} else if (v instanceof String) {
					values.put(f.getName(), (String) v);
				} else if (v instanceof Float || v instanceof Double) {
					values.put(f.getName(), ((Number) v).doubleValue());
				} else {
					values.put(f.getName(), ((Number) v).longValue());
				}
			}
			long rowId = database.insertOrThrow(tableName(entity.getClass()), idField == null ? null : "id", values);
			if (idField != null) {
				setField(idField, entity, rowId);
			}
		} catch (SQLException e) {
			throw new DbException(e);
		} catch (IllegalAccessException e) {
			throw new DbException(e);
		}
	}

	/** saveBindingId for each entity, in one transaction when transactions are allowed. */
	public void saveBindingIdAll(List<?> entities) throws DbException {
		if (allowTransaction) {
			database.beginTransaction();
		}
		try {
			for (Object entity : entities) {
				saveBindingId(entity);
			}
			if (allowTransaction) {
				database.setTransactionSuccessful();
			}
		} finally {
			if (allowTransaction) {
				database.endTransaction();
			}
		}
	}

	/** Deletes every row of the entity's table; a missing table is left alone. */
	public void deleteAll(Class<?> entityType) throws DbException {
		try {
			if (tableExists(entityType)) {
				database.delete(tableName(entityType), null, null);
			}
		} catch (SQLException e) {
			throw new DbException(e);
		}
	}

	/** Deletes the rows of the entity's table that the where clause picks; a missing table is left alone. */
	public void delete(Class<?> entityType, WhereBuilder whereBuilder) throws DbException {
		try {
			if (tableExists(entityType)) {
				database.delete(tableName(entityType), whereBuilder.getClause(), whereBuilder.getArgs());
			}
		} catch (SQLException e) {
			throw new DbException(e);
		}
	}

	public void dropTable(Class<?> entityType) throws DbException {
		exec("DROP TABLE IF EXISTS \"" + tableName(entityType) + "\"");
	}

	/** The first row mapped into a new entity, or null when the table is empty. */
	public <T> T findFirst(Class<T> entityType) throws DbException {
		createTableIfNotExist(entityType);
		Cursor cursor = execQuery("SELECT * FROM \"" + tableName(entityType) + "\" LIMIT 1");
		try {
			if (!cursor.moveToFirst()) {
				return null;
			}
			Constructor<T> constructor = entityType.getDeclaredConstructor();
			constructor.setAccessible(true);
			T entity = constructor.newInstance();
			for (Field f : columns(entityType)) {
				int index = cursor.getColumnIndex(f.getName());
				if (index < 0 || cursor.isNull(index)) {
					continue;
				}
				Class<?> type = f.getType();
				if (type == String.class) {
					f.set(entity, cursor.getString(index));
				} else if (type == float.class || type == Float.class || type == double.class || type == Double.class) {
					setField(f, entity, cursor.getDouble(index));
				} else {
					setField(f, entity, cursor.getLong(index));
				}
			}
			return entity;
		} catch (Exception e) {
			throw new DbException(e);
		} finally {
			cursor.close();
		}
	}

	/**
	 * Runs the query as given; a failing query (e.g. a missing table) throws DbException. The
	 * cursor is filled here, since a statement cached from an earlier call fails only when run.
	 */
	public Cursor execQuery(String sql) throws DbException {
		debugSql(sql);
		Cursor cursor = null;
		try {
			cursor = database.rawQuery(sql, null);
			cursor.getCount();
			return cursor;
		} catch (SQLException e) {
			if (cursor != null) {
				cursor.close();
			}
			throw new DbException(e);
		}
	}

	private void exec(String sql) throws DbException {
		debugSql(sql);
		try {
			database.execSQL(sql);
		} catch (SQLException e) {
			throw new DbException(e);
		}
	}

	private void debugSql(String sql) {
		if (debug) {
			Log.d(TAG, sql);
		}
	}

	private boolean tableExists(Class<?> entityType) {
		Cursor cursor = database.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table' AND name = ?",
				new String[] { tableName(entityType) });
		try {
			return cursor.moveToFirst();
		} finally {
			cursor.close();
		}
	}

	private void createTableIfNotExist(Class<?> entityType) throws DbException {
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"").append(tableName(entityType)).append("\" (");
		List<Field> columns = columns(entityType);
		for (int i = 0; i < columns.size(); i++) {
			Field f = columns.get(i);
			sql.append(i == 0 ? "" : ", ").append('"').append(f.getName()).append("\" ");
			if (f.getName().equals("id")) {
				sql.append("INTEGER PRIMARY KEY AUTOINCREMENT");
			} else {
				sql.append(sqlType(f.getType()));
			}
		}
		exec(sql.append(')').toString());
	}

	private static String tableName(Class<?> entityType) {
		Table table = entityType.getAnnotation(Table.class);
		return table != null ? table.name() : entityType.getName().replace('.', '_');
	}

	/** The mapped fields, superclass fields first. */
	private static List<Field> columns(Class<?> entityType) {
		List<Field> fields = new ArrayList<Field>();
		for (Class<?> c = entityType; c != null && c != Object.class; c = c.getSuperclass()) {
			int at = 0;
			for (Field f : c.getDeclaredFields()) {
				int m = f.getModifiers();
				// Fields of other types, such as Date, are not mapped at all here, where xUtils 2
				// stores them through its column converters.
				if (Modifier.isStatic(m) || Modifier.isTransient(m) || f.isSynthetic() || sqlType(f.getType()) == null) {
					continue;
				}
				f.setAccessible(true);
				fields.add(at++, f);
			}
		}
		return fields;
	}

	private static String sqlType(Class<?> type) {
		if (type == String.class) {
			return "TEXT";
		}
		if (type == float.class || type == Float.class || type == double.class || type == Double.class) {
			return "REAL";
		}
		if (type == int.class || type == Integer.class || type == long.class || type == Long.class
				|| type == short.class || type == Short.class || type == byte.class || type == Byte.class
				|| type == boolean.class || type == Boolean.class) {
			return "INTEGER";
		}
		return null;
	}

	/** Sets a numeric or boolean field from a number read from the database. */
	private static void setField(Field f, Object entity, Number n) throws IllegalAccessException {
		Class<?> type = f.getType();
		if (type == int.class || type == Integer.class) {
			f.set(entity, n.intValue());
		} else if (type == long.class || type == Long.class) {
			f.set(entity, n.longValue());
		} else if (type == short.class || type == Short.class) {
			f.set(entity, n.shortValue());
		} else if (type == byte.class || type == Byte.class) {
			f.set(entity, n.byteValue());
		} else if (type == boolean.class || type == Boolean.class) {
			f.set(entity, n.longValue() != 0);
		} else if (type == float.class || type == Float.class) {
			f.set(entity, n.floatValue());
		} else {
			f.set(entity, n.doubleValue());
		}
	}
}
