/*
 * A small working replacement of ORMDroid's ORMDroidApplication: holds the application context and opens the
 * default database, the file viewcar.db that the app's own SQLiteOpenHelpers also open. The user version of the
 * file is left alone, so those helpers still run their onCreate/onUpgrade.
 */
package com.roscopeco.ormdroid;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class ORMDroidApplication {

	static final String DATABASE_NAME = "viewcar.db";

	private static Context sContext;
	private static SQLiteDatabase sDatabase;

	public static synchronized void initialize(Context context) {
		Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		if (app != sContext) {
			sContext = app;
			sDatabase = null;
		}
	}

	public static synchronized SQLiteDatabase getDefaultDatabase() {
		if (sContext == null)
			throw new IllegalStateException("ORMDroidApplication.initialize(Context) was not called");
		if (sDatabase == null || !sDatabase.isOpen())
			sDatabase = sContext.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
		return sDatabase;
	}
}
