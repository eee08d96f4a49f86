/*
 * Part of a small working replacement of ORMDroid: the table of one Entity class, read from its @Table and
 * @Column annotations. Creates the table lazily and converts fields to and from SQLite values. When two fields
 * name the same column, the key field (else the first) is written and both are read.
 */
package com.roscopeco.ormdroid;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class Mapping {

	private static final Map<Class<?>, Mapping> MAPPINGS = new HashMap<Class<?>, Mapping>();

	final String table;
	final Field key;
	final String keyColumn;
	private final List<Field> fields = new ArrayList<Field>();
	private final Map<String, Field> written = new LinkedHashMap<String, Field>();
	private final String createSql;

	static synchronized Mapping of(Class<?> type) {
		Mapping m = MAPPINGS.get(type);
		if (m == null) {
			m = new Mapping(type);
			MAPPINGS.put(type, m);
		}
		return m;
	}

	private Mapping(Class<?> type) {
		table = type.getAnnotation(Table.class).name();
		Field k = null;
		for (Class<?> c = type; c != Entity.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				Column col = f.getAnnotation(Column.class);
				// Only fields marked @Column are mapped here, private ones included; ORMDroid also
				// maps public fields that carry no annotation.
				if (col == null)
					continue;
				f.setAccessible(true);
				fields.add(f);
				if (col.primaryKey() && k == null)
					k = f;
			}
		}
		if (k == null)
			throw new IllegalStateException(type.getName() + " has no @Column(primaryKey = true) field");
		key = k;
		keyColumn = column(k);
		written.put(keyColumn.toLowerCase(Locale.US), k);
		StringBuilder sql = new StringBuilder("create table if not exists \"").append(table).append("\" (\"")
				.append(keyColumn).append("\" integer primary key");
		for (Field f : fields) {
			String name = column(f);
			if (written.containsKey(name.toLowerCase(Locale.US)))
				continue;
			written.put(name.toLowerCase(Locale.US), f);
			sql.append(", \"").append(name).append("\" ").append(sqlType(f.getType()));
		}
		createSql = sql.append(')').toString();
	}

	private static String column(Field f) {
		return f.getAnnotation(Column.class).name();
	}

	private static String sqlType(Class<?> t) {
		if (t == double.class || t == Double.class || t == float.class || t == Float.class)
			return "real";
		if (t == String.class)
			return "text";
		return "integer";
	}

	/** The default database with this class's table in it. */
	SQLiteDatabase open() {
		SQLiteDatabase db = ORMDroidApplication.getDefaultDatabase();
		db.execSQL(createSql);
		return db;
	}

	/** Column values of every written field except the key. */
	ContentValues values(Object entity) {
		ContentValues cv = new ContentValues();
		for (Map.Entry<String, Field> e : written.entrySet()) {
			if (e.getValue() != key)
				put(cv, column(e.getValue()), get(e.getValue(), entity));
		}
		return cv;
	}

	static void put(ContentValues cv, String column, Object v) {
		if (v == null)
			cv.putNull(column);
		else if (v instanceof Date)
			cv.put(column, ((Date) v).getTime());
		else if (v instanceof Double || v instanceof Float)
			cv.put(column, ((Number) v).doubleValue());
		else if (v instanceof Number)
			cv.put(column, ((Number) v).longValue());
		else if (v instanceof Boolean)
			cv.put(column, (Boolean) v);
		else
			cv.put(column, v.toString());
	}

	/** A value as a selection argument, in the form it is stored in. */
	static String arg(Object v) {
		if (v instanceof Date)
			return String.valueOf(((Date) v).getTime());
		if (v instanceof Boolean)
			return (Boolean) v ? "1" : "0";
		return String.valueOf(v);
	}

	static Object get(Field f, Object entity) {
		try {
			return f.get(entity);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	static boolean isUnset(Object id) {
		return id == null || (id instanceof Number && ((Number) id).longValue() == 0);
	}

	void setKey(Object entity, long id) {
		set(key, entity, key.getType() == long.class || key.getType() == Long.class ? (Object) id : (Object) (int) id);
	}

	private static void set(Field f, Object entity, Object value) {
		try {
			f.set(entity, value);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	/** A new entity filled from the current row of c. */
	<T> T load(Class<T> type, Cursor c) {
		T entity;
		try {
			Constructor<T> ctor = type.getDeclaredConstructor();
			ctor.setAccessible(true);
			entity = ctor.newInstance();
		} catch (Exception e) {
			throw new IllegalStateException("cannot create " + type.getName(), e);
		}
		for (Field f : fields) {
			int i = c.getColumnIndex(column(f));
			if (i < 0)
				continue;
			Class<?> t = f.getType();
			if (c.isNull(i)) {
				if (!t.isPrimitive())
					set(f, entity, null);
			} else if (t == int.class || t == Integer.class)
				set(f, entity, c.getInt(i));
			else if (t == long.class || t == Long.class)
				set(f, entity, c.getLong(i));
			else if (t == double.class || t == Double.class)
				set(f, entity, c.getDouble(i));
			else if (t == float.class || t == Float.class)
				set(f, entity, c.getFloat(i));
			else if (t == short.class || t == Short.class)
				set(f, entity, c.getShort(i));
			else if (t == boolean.class || t == Boolean.class)
				set(f, entity, c.getInt(i) != 0);
			else if (t == Date.class)
				set(f, entity, new Date(c.getLong(i)));
			else
				set(f, entity, c.getString(i));
		}
		return entity;
	}
}
