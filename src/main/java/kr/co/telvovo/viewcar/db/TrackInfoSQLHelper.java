/*
 * Stores one row per driving sample in a single SQLite table of viewcar.db and reads those rows
 * back. A sample holds the trip id, rpm, speed, position, markers, time and a server-sync flag.
 * The constructor opens the database for writing at once, so onCreate builds the table on first
 * use. saveTDR inserts one sample; the get methods select rows by time range, trip id or sync flag
 * and map each cursor row to a TrackedDrivingInfo; the remove methods delete by trip or by age.
 * The range and age queries compare uptime with Date.getTime() values, so uptime is treated as
 * epoch milliseconds.
 */
package kr.co.telvovo.viewcar.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;

import java.sql.SQLException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import kr.co.telvovo.service.monitor.TrackedDrivingInfo;

public class TrackInfoSQLHelper extends SQLiteOpenHelper 
{
	String TAG = "TrackInfoSQLHelper";
	private static final String dbName = "viewcar.db";
	/**
	 * Passed to SQLiteOpenHelper; a value higher than the stored one triggers onUpgrade.
	 */
	public static final int dbVersion = 24;

	private static final String TRACK_INFO_TABLE = "tracked_driving_info";

	
	/**
	 * id is filled in by SQLite, since saveTDR never supplies it; serversync 0 marks the rows that
	 * getTrackedDrivingInfoWithNotServerSync selects.
	 */
	String QUERY_CREATE_TRACK_INFO_TABLE =  "create table "+TRACK_INFO_TABLE+" (id integer primary key autoincrement,  "+
							"trip_identifier integer, rpm integer, speed integer, latitude double, longitude double, altitude double,  "+
							"sudden_marker integer,  "+
							"other_marker integer,"+
							"uptime long, placid string, serversync integer );";
	
	public TrackInfoSQLHelper(Context context) 
	{
		super(context, dbName, null, dbVersion);
		// Opening for writing here creates the file and the table in the constructor rather than
		// at the first query.
		getWritableDatabase();
	}

	@Override
	public void onCreate(SQLiteDatabase db) 
	{
		// Runs only when viewcar.db has no stored version, that is, when the database is first
		// created.
		db.execSQL(this.QUERY_CREATE_TRACK_INFO_TABLE);
	}

	/**
	 * 
	 * Get columns that belongs to the given table
	 * @param db
	 *            SQLite dbase
	 * @param tableName
	 *            name of the table
	 * 
	 * @return Returns a list of table columns or an empty list
	 */
	public List<String> getTableColumns(SQLiteDatabase db, String tableName) 
	{
		ArrayList<String> columns = new ArrayList<String>();
		String cmd = "pragma table_info(" + tableName + ");";
		Cursor cur = db.rawQuery(cmd, null);

		while (cur.moveToNext()) {
			columns.add(cur.getString(cur.getColumnIndex("name")));
		}
		cur.close();

		return columns;
	}

	/**
	 * Drop (multiple) columns from a table
	 * 
	 * @param createTableCmd
	 *            Create table command that has to be executed on the database
	 * @param tableName
	 *            Name of the table
	 * @param colsToRemove
	 *            Columns that should be removed
	 * @throws SQLException
	 */
	private void dropColumn(SQLiteDatabase db, String createTableCmd,
			String tableName, String[] colsToRemove) throws SQLException 
	{

		List<String> updatedTableColumns = getTableColumns(db, tableName);

		// Remove the columns we don't want anymore from the table's list of
		// columns
		updatedTableColumns.removeAll(Arrays.asList(colsToRemove));

		// Example: columns [id, rpm, speed] with colsToRemove [speed] give "id,rpm", which serves
		// as both the insert and the select column list below.
		String columnsSeperated = TextUtils.join(",", updatedTableColumns);

		// Renaming first frees the name for createTableCmd, which has to create tableName with
		// every kept column; the rows are then copied across and the old table dropped.
		db.execSQL("ALTER TABLE " + tableName + " RENAME TO " + tableName
				+ "_old;");

		// Creating the table on its new format (no redundant columns)
		db.execSQL(createTableCmd);

		// Populating the table with the data
		db.execSQL("INSERT INTO " + tableName + "(" + columnsSeperated + ") SELECT "
				+ columnsSeperated + " FROM " + tableName + "_old;");

		db.execSQL("DROP TABLE " + tableName + "_old;");		
	}

	/**
	 * Empty, so a version increase updates the stored version without changing any table.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) 
	{
	}

	public List<TrackedDrivingInfo> getTrackedDrivingInfoWithNotServerSync(Date startTime, Date endtime) throws IllegalStateException, ParseException
	{
		List<TrackedDrivingInfo> theList = new ArrayList<TrackedDrivingInfo>();
		// Both bounds are inclusive under BETWEEN; serversync == 0 keeps only the samples not yet
		// marked as synced.
		String querySelcect = "select trip_identifier, rpm,  speed, latitude, longitude, altitude, sudden_marker, other_marker, "
				+ "uptime , placid, serversync from "+TRACK_INFO_TABLE+" where uptime between '"+(startTime.getTime())+"' AND '"+(endtime.getTime())+"' AND serversync ==0";
		
		Log.d(TAG, "querySelcect = "+querySelcect);
		
		Cursor cursor;
				
		cursor = getReadableDatabase().rawQuery(querySelcect, null);

		// moveToFirst is false on an empty result, so the method then returns an empty list rather
		// than null.
		if (cursor.moveToFirst())
		{
			while (!cursor.isAfterLast())
			{
				TrackedDrivingInfo result = new TrackedDrivingInfo();
				// Indexes 0 to 10 follow the order of the select list, not the table's column
				// order, so any change to the select list has to change these indexes too.
				result.trip_identifier = cursor.getInt(0);
				result.rpm = cursor.getInt(1);
				result.speed = cursor.getInt(2);
				result.lati = cursor.getDouble(3);
				result.longi = cursor.getDouble(4);
				result.alti = cursor.getDouble(5);
				
				result.sudden_marker = cursor.getInt(6);
				result.other_marker = cursor.getInt(7);
				long upTime = cursor.getLong(8);
				
				result.upTime = upTime;
				
				result.placeID = cursor.getString(9);
				
				result.serversync = cursor.getInt(10);
				
				theList.add(result);

				cursor.moveToNext();
			}
		}
		cursor.close();
				
		return theList;
	}
	
	
	/**
	 * Deletes every sample of the given trip.
	 */
	public void removeTDRByTripID(int trip_id) throws IllegalStateException, ParseException
	{
		String querySelcect = "delete from "+TRACK_INFO_TABLE+" where trip_identifier =  '"+trip_id+"'";
		
		Log.d(TAG, "querySelcect = "+querySelcect);
				
		getWritableDatabase().execSQL(querySelcect);
	}
	
	public void removeTDRByVeyOlder(Date now) throws IllegalStateException, ParseException
	{
		// keep the last 30 days
		Long older = now.getTime() - 30L * 24 * 60 * 60 * 1000;
		// Example: 30L * 24 * 60 * 60 * 1000 is 2,592,000,000 ms, above the int maximum of
		// 2,147,483,647, so the leading 30L keeps the product in long arithmetic; rows with uptime
		// strictly below now minus that span are deleted.
		String querySelcect = "delete from "+TRACK_INFO_TABLE+" where uptime <  "+older;
		
		Log.d(TAG, "querySelcect = "+querySelcect);
				
		getWritableDatabase().execSQL(querySelcect);
	}
	
	/**
	 * Returns the newest sample whose uptime is strictly after the given value; when there is
	 * none, the result is a fresh TrackedDrivingInfo with default fields, never null.
	 */
	public TrackedDrivingInfo getTrackedDrivingInfoByUpTime(Long uptime) throws IllegalStateException, ParseException
	{
		TrackedDrivingInfo TDR = new TrackedDrivingInfo();
		String querySelcect = "select trip_identifier, rpm,  speed, latitude, longitude, altitude, sudden_marker, other_marker, "
				+ "uptime , placid , serversync from "+TRACK_INFO_TABLE+"  where uptime >  "+uptime+" order by uptime desc ";
		
		Log.d(TAG, "querySelcect = "+querySelcect);
		
		Cursor cursor;
				
		cursor = getWritableDatabase().rawQuery(querySelcect, null);

		// Only the first row of the descending order is read, which is the one with the latest
		// uptime.
		if (cursor.moveToFirst())
		{
			if (!cursor.isAfterLast())
			{
				TrackedDrivingInfo result = new TrackedDrivingInfo();
				result.trip_identifier = cursor.getInt(0);
				result.rpm = cursor.getInt(1);
				result.speed = cursor.getInt(2);
				result.lati = cursor.getDouble(3);
				result.longi = cursor.getDouble(4);
				result.alti = cursor.getDouble(5);
				
				result.sudden_marker = cursor.getInt(6);
				result.other_marker = cursor.getInt(7);
				long upTime = cursor.getLong(8);
				
				result.upTime = upTime;
				
				result.placeID = cursor.getString(9);
				
				result.serversync = cursor.getInt(10);

				TDR = result;
			}
		}
		cursor.close();
		return 	TDR;	
	}
	
	/**
	 * Takes millisecond bounds directly and places them in the query unquoted; matching rows come
	 * back newest first, and an empty range gives an empty list.
	 */
	public List<TrackedDrivingInfo> getTrackedDrivingInfoByDuration(long startDate, long endDate) throws IllegalStateException, ParseException
	{
		List<TrackedDrivingInfo> theList = new ArrayList<TrackedDrivingInfo>();
		String querySelcect = "select trip_identifier, rpm,  speed, latitude, longitude, altitude, sudden_marker, other_marker, "
				+ "uptime , placid , serversync from "+TRACK_INFO_TABLE+" where uptime between   "+startDate+"  " +
						" AND  "+endDate+"  order by uptime desc ";
		
		Log.d(TAG, "querySelcect = "+querySelcect);
		
		Cursor cursor;
				
		cursor = getWritableDatabase().rawQuery(querySelcect, null);

		if (cursor.moveToFirst())
		{
			while (!cursor.isAfterLast())
			{
				TrackedDrivingInfo result = new TrackedDrivingInfo();
				result.trip_identifier = cursor.getInt(0);
				result.rpm = cursor.getInt(1);
				result.speed = cursor.getInt(2);
				result.lati = cursor.getDouble(3);
				result.longi = cursor.getDouble(4);
				result.alti = cursor.getDouble(5);
				
				result.sudden_marker = cursor.getInt(6);
				result.other_marker = cursor.getInt(7);
				long upTime = cursor.getLong(8);
				
				result.upTime = upTime;
				
				result.placeID = cursor.getString(9);
				
				result.serversync = cursor.getInt(10);
				
				theList.add(result);
				
				Log.d(TAG, "getTrackedDrivingInfoByDuration date  = trip_identifier "+ result.trip_identifier +" date "+  new Date(upTime).toString()	 );

				cursor.moveToNext();
			}
		}
		cursor.close();
		return 	theList;	
	}
	
	

	
	/**
	 * Returns all samples of one trip, newest first; an unknown trip gives an empty list.
	 */
	public List<TrackedDrivingInfo> getTrackedDrivingInfoByTripID(int trip_id) throws IllegalStateException, ParseException
	{
		List<TrackedDrivingInfo> theList = new ArrayList<TrackedDrivingInfo>();
		String querySelcect = "select trip_identifier, rpm,  speed, latitude, longitude, altitude, sudden_marker, other_marker, "
				+ "uptime , placid , serversync from "+TRACK_INFO_TABLE+" where trip_identifier =  '"+trip_id+"'  order by uptime desc ";
		
		Log.d(TAG, "querySelcect = "+querySelcect);
		
		Cursor cursor;
				
		cursor = getWritableDatabase().rawQuery(querySelcect, null);

		if (cursor.moveToFirst())
		{
			while (!cursor.isAfterLast())
			{
				TrackedDrivingInfo result = new TrackedDrivingInfo();
				result.trip_identifier = cursor.getInt(0);
				result.rpm = cursor.getInt(1);
				result.speed = cursor.getInt(2);
				result.lati = cursor.getDouble(3);
				result.longi = cursor.getDouble(4);
				result.alti = cursor.getDouble(5);
				
				result.sudden_marker = cursor.getInt(6);
				result.other_marker = cursor.getInt(7);
				long upTime = cursor.getLong(8);
				
				result.upTime = upTime;
				
				result.placeID = cursor.getString(9);
				
				
				result.serversync = cursor.getInt(10);
				
				theList.add(result);

				cursor.moveToNext();
			}
		}
		
		cursor.close();
		
				
		return theList;
	}

	
	/**
	 * Same range as getTrackedDrivingInfoWithNotServerSync but without the sync filter, and with
	 * no ordering clause, so rows come back in whatever order SQLite returns them.
	 */
	public List<TrackedDrivingInfo> getTrackedDrivingInfo(Date startTime, Date endtime) throws IllegalStateException, ParseException
	{
		List<TrackedDrivingInfo> theList = new ArrayList<TrackedDrivingInfo>();
		String querySelcect = "select trip_identifier, rpm,  speed, latitude, longitude, altitude, sudden_marker, other_marker, "
				+ "uptime , placid , serversync from "+TRACK_INFO_TABLE+" where uptime between '"+(startTime.getTime())+"' AND '"+(endtime.getTime())+"'";
		
		Log.d(TAG, "querySelcect = "+querySelcect);
		
		Cursor cursor;
				
		cursor = getWritableDatabase().rawQuery(querySelcect, null);

		if (cursor.moveToFirst())
		{
			while (!cursor.isAfterLast())
			{
				TrackedDrivingInfo result = new TrackedDrivingInfo();
				result.trip_identifier = cursor.getInt(0);
				result.rpm = cursor.getInt(1);
				result.speed = cursor.getInt(2);
				result.lati = cursor.getDouble(3);
				result.longi = cursor.getDouble(4);
				result.alti = cursor.getDouble(5);
				
				result.sudden_marker = cursor.getInt(6);
				result.other_marker = cursor.getInt(7);
				long upTime = cursor.getLong(8);
				
				result.upTime = upTime;
				
				result.placeID = cursor.getString(9);
				
				
				result.serversync = cursor.getInt(10);

				theList.add(result);

				cursor.moveToNext();
			}
		}
		
		cursor.close();
		
				
		return theList;
	}
	
	public void saveTDR(TrackedDrivingInfo info) throws IllegalStateException
	{
        // Each call adds a new row: no id is put, so SQLite assigns the next autoincrement id and
        // CONFLICT_REPLACE finds no key to clash on.
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues args = new ContentValues();
		args.put("trip_identifier", info.trip_identifier);
		args.put("rpm", info.rpm);
		args.put("speed", info.speed);	
		args.put("latitude", info.lati);
		args.put("longitude", info.longi);
		args.put("altitude", info.alti); 
		args.put("sudden_marker", info.sudden_marker);
		args.put("other_marker", info.other_marker);
		args.put("uptime",info.upTime);
		// placid is not written here, so rows saved through this method hold NULL there and read
		// back with a null placeID.
		args.put("serversync",info.serversync);
			
		db.insertWithOnConflict(TRACK_INFO_TABLE, null, args, SQLiteDatabase.CONFLICT_REPLACE);
	}


}
