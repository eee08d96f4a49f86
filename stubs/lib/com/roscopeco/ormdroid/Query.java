/*
 * A small working replacement of ORMDroid's Query: selects rows of one Entity class, optionally where one
 * column equals a value (given as a selection argument), and loads them as entities.
 */
package com.roscopeco.ormdroid;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

public class Query<T extends Entity> {

	private final Class<T> type;
	private String column;
	private String selection;
	private String[] args;

	Query(Class<T> type) {
		this.type = type;
	}

	public Query<T> where(String column) {
		this.column = column;
		return this;
	}

	/** Same as where(column): the column is named by the caller. */
	public Query<T> whereId(String column) {
		return where(column);
	}

	public Query<T> eq(Object value) {
		if (value == null) {
			selection = '"' + column + "\" is null";
			args = null;
		} else {
			selection = '"' + column + "\"=?";
			args = new String[] { Mapping.arg(value) };
		}
		return this;
	}

	/** The first matching entity, or null. */
	public T execute() {
		List<T> list = run("1");
		return list.isEmpty() ? null : list.get(0);
	}

	public List<T> executeMulti() {
		return run(null);
	}

	private List<T> run(String limit) {
		Mapping m = Mapping.of(type);
		Cursor c = m.open().query('"' + m.table + '"', null, selection, args, null, null, null, limit);
		List<T> list = new ArrayList<T>();
		try {
			while (c.moveToNext())
				list.add(m.load(type, c));
		} finally {
			c.close();
		}
		return list;
	}
}
