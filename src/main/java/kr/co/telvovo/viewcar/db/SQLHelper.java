/*
 * Caches driving data for the app in a local SQLite database through Android's SQLiteOpenHelper.
 * It holds per-trip extra info and route lines keyed by start time, section samples, timeline
 * entries, supply and URL event records, and distance and fuel readings. Building an instance
 * opens a writable database, so the schema is created or upgraded before any other method runs.
 * Most upsert methods first count the matching rows and then run an update or an insert built as
 * SQL text, with escapeSql for string values; the list readers return null rather than an empty
 * list when nothing matches. Extra info and geolines carry a life_time in milliseconds that is
 * added to update_datetime, after which readers treat them as absent.
 */
package kr.co.telvovo.viewcar.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.roscopeco.ormdroid.ORMDroidApplication;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;

import kr.co.telvovo.viewcar.tools.Tools;

import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;

public class SQLHelper extends SQLiteOpenHelper {

	/**
	 * Sentinels for getTimeline: passing either one as offset or count drops the limit clause, and
	 * every matching row is returned.
	 */
	public static final int NO_LIMIT = -1;
	public static final int NO_OFFSET = -1;
	String TAG = "SQLHelper";
	/**
	 * File name given to SQLiteOpenHelper; together with dbVersion it decides whether onCreate or
	 * onUpgrade runs when the database is first opened.
	 */
	private static final String dbName = "viewcar.db";
	private static final String EXTRA_INFO_TABLE = "extra_info";
	private static final String GEOLINE_INFO_TABLE = "geoline_info";
	private static final String SECTION_INFO_TABLE = "section_info";
	private static final String TIMELINE_INFO_TABLE = "timeline_info";
	private static final String SUPPLY_INFO_TABLE = "supply_info";
	private static final String TRACK_INFO_TABLE = "tracked_driving_info";
	private static final String DISTANCE_RECON_TABLE = "distance_recon";
	private static final String FUEEL_RECON_TABLE = "fuel_recon";
	private static final String FUEEL_CONSUMPTION_TABLE = "fuel_consumption";
	private static final String URL_EVENT_TABLE = "url_event";

	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade on devices that hold an older
	 * file. onUpgrade only adds missing tables and the supply_info vidcode column, so any other
	 * schema change needs its own step there.
	 */
	public final static int dbVersion = 24;

	/**
	 * Carries one extra_info row; startTime is in milliseconds and is rounded down to whole
	 * seconds by the methods that store and look it up.
	 */
	public static class DrivingExtraInfo {
		public long startTime = 0;
		public String startAddress = "";
		public String endAddress = "";
		public int zeroDecc = 0;
		public int zeroAcc = 0;
		public float ecoScore = 0.0f;
		public float safeScore = 0.0f;
	};

	/**
	 * Sample passed to insertSectionInfo and returned by getSectionInfo. Only the position, the
	 * four sudden counts and curDate are stored, with curDate going into update_datetime. On
	 * reading, curDate stays 0 and updated_time holds the stored text.
	 */
	public static class SectionInfo {
		public double latitude = 0.0;
		public double longitude = 0.0;
		public int suddenAcc = 0;
		public int suddenDecc = 0;
		public int suddenStop = 0;
		public int suddenStart = 0;
		public int accelation = 0;
		public long curDate = 0;
		public int speed = 0;
		public float fuelEffeciency = 0.0f;
		public String updated_time = "";

		@Override
		public String toString() {
			String str = "";
			str += "  curDate = " + curDate;
			str += "  latitude = " + latitude;
			str += "  longitude = " + longitude;
			str += "  suddenAcc = " + suddenAcc;
			str += "  suddenDecc = " + suddenDecc;
			str += "  suddenStop = " + suddenStop;
			str += "  suddenStart = " + suddenStart;
			str += "  speed = " + speed;
			str += "  updated_time = " + updated_time;
			return str;
		};

	};

	/**
	 * Values of the timeline_info type column; getTimeline builds its filter from the same
	 * numbers, for example parking is matched as type='4'.
	 */
	public static final int TIMELINE_TYPE_DRIVING = 0;
	public static final int TIMELINE_TYPE_DTC = 1;
	public static final int TIMELINE_TYPE_BOOK_CLINIC = 2;
	public static final int TIMELINE_TYPE_SUPPLY = 3;
	public static final int TIMELINE_TYPE_PARKING = 4;
	public static final int TIMELINE_TYPE_URL_EVENT = 5;

	/**
	 * SQLite gives a column declared long NUMERIC affinity, so the quoted digits written to
	 * start_time are stored and compared as numbers. update_datetime takes CURRENT_TIMESTAMP on
	 * insert and is rewritten on update, and together with life_time it decides expiry.
	 */
	String QUERY_CREATE_TABLE_EXTRA_INFO = "CREATE TABLE IF NOT EXISTS extra_info (id integer primary key autoincrement, "
			+ "start_time long, "
			+ "start_address text, "
			+ "end_address text, "
			+ "zero_acc int, "
			+ "zero_decc int, "
			+ "safe_score int, "
			+ "eco_score int, "
			+ "life_time int,"
			+ "update_datetime datetime default CURRENT_TIMESTAMP not null"
			+ ");";

	/**
	 * geoline holds the JSON text written by updateGeoLine, an array of coordinate arrays such as
	 * [[37.5,127.0],[37.6,127.1]].
	 */
	String QUERY_CREATE_TABLE_GEOLINE_INFO = "CREATE TABLE IF NOT EXISTS geoline_info (id integer primary key autoincrement, "
			+ "start_time long, "
			+ "geoline text, "
			+ "date_type int, "
			+ "life_time int,"
			+ "update_datetime datetime default CURRENT_TIMESTAMP"
			+ " not null"
			+ " );";

	/**
	 * getSectionInfo reads rows back by update_datetime range, and insertSectionInfo fills that
	 * column with each sample's own time instead of the insert time.
	 */
	String QUERY_CREATE_TABLE_SECTION_INFO = "CREATE TABLE IF NOT EXISTS section_info (id integer primary key autoincrement, "
			+ "latitude double, "
			+ "longitude double, "
			+ "sudden_start integer, "
			+ "sudden_stop integer, "
			+ "sudden_acc integer, "
			+ "sudden_decc integer, "
			+ "update_datetime datetime default CURRENT_TIMESTAMP"
			+ " not null"
			+ " );"
			+ " CREATE INDEX ix01 ON section_info('update_datetime');";

	/**
	 * insertTimeline keeps one row per date and type; time, distance and fuel serve only as sort
	 * keys in getTimeline.
	 */
	String QUERY_CREATE_TABLE_TIMELINE_INFO = "CREATE TABLE IF NOT EXISTS timeline_info (id integer primary key autoincrement, "
			+ "date datetime, "
			+ "type integer, "
			+ "time long, "
			+ "distance integer, "
			+ "fuel integer, "
			+ "update_datetime datetime default CURRENT_TIMESTAMP"
			+ " not null" + " );";

	/**
	 * onUpgrade also adds vidcode through ALTER TABLE, because CREATE TABLE IF NOT EXISTS leaves
	 * an older supply_info table as it was.
	 */
	String QUERY_CREATE_TABLE_SUPPLY_INFO = "CREATE TABLE IF NOT EXISTS supply_info (id integer primary key autoincrement, "
			+ "date datetime, "
			+ "distance integer, "
			+ "agent text, "
			+ "item_code text, "
			+ "periodic text, "
			+ "title text, "
			+ "vidcode text, "
			+ "update_datetime datetime default CURRENT_TIMESTAMP"
			+ " not null" + " );";

	String QUERY_CREATE_TRACK_INFO_TABLE = 
			"CREATE TABLE IF NOT EXISTS tracked_driving_info ("
					+ "id integer primary key autoincrement, "
					+ " trip_identifier integer, "
					+ "rpm integer, "
					+ "speed integer, "
					+ "latitude double, "
					+ "longitude double, "
					+ "altitude double, "
					+ " sudden_marker integer, "
					+ " other_marker integer,"
					+ "uptime long, " 
					+ "placid string, "
					+ " serversync integer"
					+ ");";
	
	String QUERY_CREATE_DISTANCE_RECON= "CREATE TABLE IF NOT EXISTS distance_recon (id integer primary key autoincrement, "
			+ " vidid string ,"
			+ " input_type integer,"
			+ " value integer,uptime long"
			+");";
	
	String QUERY_CREATE_FUEL_RECON ="CREATE TABLE IF NOT EXISTS fuel_recon (id integer primary key autoincrement, "
			+ " vidid string ,"
			+ " input_type integer,"
			+ " value integer,"
			+ " start_FLI double,"
			+ " end_FLI double,"
			+ " uptime long"
			+");";
	
	/**
	 * residual is a running total per vidid that insertFuelConsumption computes from the previous
	 * row, not from the caller.
	 */
	String QUERY_CREATE_FUEL_CONSUMPTION ="CREATE TABLE IF NOT EXISTS fuel_consumption (id integer primary key autoincrement, "
			+ " vidid string ,"
			+ " input_type integer,"
			+ " value integer,"
			+ " residual integer,"
			+ " uptime long"
			+");";
	
	/**
	 * updateURLEventItem matches on date plus vidcode before choosing between update and insert.
	 */
	String QUERY_CREATE_URL_EVENT ="CREATE TABLE IF NOT EXISTS url_event (id integer primary key autoincrement, "
			+ "date datetime, "
			+ " message text,"
			+ " url text,"
			+ " vidcode text"
			+");";
	

	/**
	 * Filter and sort choice for getTimeline: each true flag adds its type to the where clause,
	 * and sortType picks the order by column.
	 */
	public static class SelectedActivity {
		public static final int TIMELINE_SORT_DAY = 0;
		public static final int TIMELINE_SORT_DISTANCE = 1;
		public static final int TIMELINE_SORT_TIME = 2;
		public static final int TIMELINE_SORT_FUEL = 3;

		public boolean drivingInfo = true;
		public boolean dtcInfo = true;
		public boolean parkingInfo = true;
		public boolean supplyInfo = true;
		public boolean clinicInfo = true;
		public boolean urlEventInfo = true;
		public int sortType = TIMELINE_SORT_DAY;

		/**
		 * Sets the six type flags only; sortType is left as it is.
		 */
		public void setAll(boolean value) {
			drivingInfo = value;
			dtcInfo = value;
			parkingInfo = value;
			supplyInfo = value;
			clinicInfo = value;
			urlEventInfo = value;
		}

		/**
		 * True only when all six type flags are set.
		 */
		public boolean isAll() {
			boolean ret = true;
			if (!drivingInfo || !dtcInfo || !parkingInfo || !supplyInfo
					|| !clinicInfo || !urlEventInfo) {
				ret = false;
			}
			return ret;
		}
	};

	/**
	 * Calling getWritableDatabase here makes SQLiteOpenHelper run onCreate or onUpgrade at once,
	 * so the tables exist before any query method is used.
	 */
	public SQLHelper(Context context) {
		super(context, dbName, null, dbVersion);

		SQLiteDatabase db = getWritableDatabase();
		Log.d(TAG, "db.getVersion() : " + db.getVersion() + " dbVersion : "
				+ dbVersion);

	}

	// Escapes a value for use inside a single-quoted SQL string literal
	private static String escapeSql(String value) {
		// String.valueOf turns null into the text null. Each quote is doubled, so O'Neil becomes
		// O''Neil and stays inside one single-quoted literal.
		return String.valueOf(value).replace("'", "''");
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The drops ensure each table is then built from the current definitions, even if a table
		// with that name is already in the file.
		String dropTable = "DROP TABLE IF EXISTS ";

		db.execSQL(dropTable + EXTRA_INFO_TABLE);
		db.execSQL(dropTable + GEOLINE_INFO_TABLE);
		db.execSQL(dropTable + SECTION_INFO_TABLE);
		db.execSQL(dropTable + TIMELINE_INFO_TABLE);
		db.execSQL(dropTable + SUPPLY_INFO_TABLE);
		db.execSQL(dropTable + TRACK_INFO_TABLE);
		db.execSQL(dropTable + DISTANCE_RECON_TABLE);
		db.execSQL(dropTable + FUEEL_RECON_TABLE);
		db.execSQL(dropTable + FUEEL_CONSUMPTION_TABLE);
		db.execSQL(dropTable + URL_EVENT_TABLE);

		db.execSQL(QUERY_CREATE_TABLE_EXTRA_INFO);
		db.execSQL(QUERY_CREATE_TABLE_GEOLINE_INFO);
		db.execSQL(QUERY_CREATE_TABLE_SECTION_INFO);
		db.execSQL(QUERY_CREATE_TABLE_TIMELINE_INFO);
		db.execSQL(QUERY_CREATE_TABLE_SUPPLY_INFO);
		db.execSQL(QUERY_CREATE_TRACK_INFO_TABLE);
		db.execSQL(QUERY_CREATE_DISTANCE_RECON);
		db.execSQL(QUERY_CREATE_FUEL_RECON);
		db.execSQL(QUERY_CREATE_FUEL_CONSUMPTION);
		db.execSQL(QUERY_CREATE_URL_EVENT);

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Unlike onCreate, nothing is dropped here: the IF NOT EXISTS creates add only missing
		// tables, so cached rows survive the upgrade.
		Log.d(TAG, "old version : " + oldVersion + " new Version : " + newVersion);
		
		db.execSQL(QUERY_CREATE_TABLE_EXTRA_INFO);
		db.execSQL(QUERY_CREATE_TABLE_GEOLINE_INFO);
		db.execSQL(QUERY_CREATE_TABLE_SECTION_INFO);
		db.execSQL(QUERY_CREATE_TABLE_TIMELINE_INFO);
		db.execSQL(QUERY_CREATE_TABLE_SUPPLY_INFO);
		db.execSQL(QUERY_CREATE_TRACK_INFO_TABLE);
		db.execSQL(QUERY_CREATE_DISTANCE_RECON);
		db.execSQL(QUERY_CREATE_FUEL_RECON);
		db.execSQL(QUERY_CREATE_FUEL_CONSUMPTION);
		db.execSQL(QUERY_CREATE_URL_EVENT);
		
		

		// sqlite_master holds one row per table, so a count of 1 means supply_info exists.
		String strSQL_supply = "select name from sqlite_master where type='table' and name = '"
				+ SUPPLY_INFO_TABLE + "'";

		Cursor cursor_supply_exist = db.rawQuery(strSQL_supply, new String[] {});

		if (cursor_supply_exist.getCount() == 1) {
			String QUERY_ALTER_supply = "ALTER TABLE supply_info "
					+ "  ADD COLUMN vidcode text  ";

			// The cursor is opened only to read its column names; getColumnIndex gives -1 when
			// vidcode is absent.
			String strSQL_supply_vidcode = "SELECT * FROM supply_info";

			Cursor cursor_supply_vidcode_exist = db.rawQuery(
					strSQL_supply_vidcode, null);

			int vidcodeColumnIndex = cursor_supply_vidcode_exist
					.getColumnIndex("vidcode");
			cursor_supply_vidcode_exist.close();

			// The ALTER runs only when the column is absent, since SQLite rejects adding a column
			// that already exists.
			if (vidcodeColumnIndex < 0) {
				db.execSQL(QUERY_ALTER_supply);
			}
		}
		cursor_supply_exist.close();

	}

	/**
	 * Upserts the extra_info row for info.startTime. It counts rows with that time, then either
	 * updates them with fresh values and a new update_datetime, or inserts a row whose
	 * update_datetime comes from the column default. The caller's info.startTime is rounded as a
	 * side effect.
	 */
	public void updateDrivingExtraInfo(DrivingExtraInfo info, int life_time)
			throws IllegalStateException {

		// 1/1000초 보정 {{
		info.startTime /= 1000;
		// Integer division then multiplication drops the milliseconds: 1500001234567 becomes
		// 1500001234000, so calls whose times fall within the same second share a row.
		info.startTime *= 1000;
		// }}

		String querySelcect = "select count(*) from " + EXTRA_INFO_TABLE
				+ " where start_time='" + info.startTime + "'";
		Log.d(TAG, "querySelcect = " + querySelcect);

		SQLiteDatabase db = getWritableDatabase();
		Cursor cursor = db.rawQuery(querySelcect, null);

		Integer count = 0;

		if (cursor.moveToFirst()) {
			count = cursor.getInt(0);
			logCursor(cursor);
		}

		cursor.close();

		if (count > 0) {
			String queryUpdate = "update " + EXTRA_INFO_TABLE + " ";
			queryUpdate += "set  start_address='" + escapeSql(info.startAddress) + "', ";
			queryUpdate += "end_address='" + escapeSql(info.endAddress) + "', ";
			queryUpdate += "zero_acc='" + info.zeroAcc + "', ";
			queryUpdate += "zero_decc='" + info.zeroDecc + "', ";
			queryUpdate += "safe_score='" + info.safeScore + "', ";
			queryUpdate += "eco_score='" + info.ecoScore + "', ";
			// life_time is written with every update, so each call sets a new expiry of
			// update_datetime plus life_time.
			queryUpdate += "life_time='" + life_time + "', ";
			queryUpdate += "update_datetime='"
					+ Tools.OBDSimpleDateFormat.format(new Date()) + "' ";
			queryUpdate += "where start_time='" + info.startTime + "';";
			Log.d(TAG, "queryUpdate = " + queryUpdate);
			db.execSQL(queryUpdate);
		} else {
			String queryInsert = "insert into " + EXTRA_INFO_TABLE + " ";
			queryInsert += " (start_time, start_address, "
					+ "end_address, zero_acc, zero_decc, safe_score, eco_score, life_time) ";

			queryInsert += "values ('" + info.startTime + "', ";
			queryInsert += "'" + escapeSql(info.startAddress) + "',";
			queryInsert += "'" + escapeSql(info.endAddress) + "',";
			queryInsert += "'" + info.zeroAcc + "',";
			queryInsert += "'" + info.zeroDecc + "',";
			queryInsert += "'" + info.safeScore + "',";
			queryInsert += "'" + info.ecoScore + "',";
			queryInsert += "'" + life_time + "'";
			queryInsert += ");";
			Log.d(TAG, "queryInsert = " + queryInsert);
			db.execSQL(queryInsert);
		}
	}

	/**
	 * Returns null for an expired row; the two-argument form with force true reads it anyway.
	 */
	public DrivingExtraInfo getDrivingExtraInfo(long startTime)
			throws IllegalStateException {
		return getDrivingExtraInfo(startTime, false);

	}

	/**
	 * Looks up the extra_info row for startTime, rounded down to the second as when stored. It
	 * returns null when there is no row, or when the row has expired and force is false.
	 */
	public DrivingExtraInfo getDrivingExtraInfo(long startTime, boolean force)
			throws IllegalStateException {
		DrivingExtraInfo ret = null;
		// 1/1000초 보정 {{
		startTime /= 1000;
		startTime *= 1000;
		// }}
		String querySelcect = "select start_time, start_address,"
				+ " end_address, zero_acc, zero_decc, safe_score, eco_score, update_datetime, life_time from "
				+ EXTRA_INFO_TABLE + " where start_time ='" + startTime + "'";

		Log.d(TAG, "querySelcect = " + querySelcect);

		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.rawQuery(querySelcect, null);

		if (cursor.moveToFirst()) {

			String dateString = cursor.getString(7);
			int life_time = cursor.getInt(8);
			
			try {
				Date date = Tools.OBDSimpleDateFormat.parse(dateString);
				// life_time is added to milliseconds since the epoch, so it is in milliseconds: a
				// row updated at 10:00:00 with life_time 60000 is returned until 10:01:00 and null
				// after that. If the stored date fails to parse, the row is returned as if fresh.
				if( (date.getTime()+life_time < (new Date()).getTime()) && !force) {
					cursor.close();
					return null;
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
			
			// Only the seven DrivingExtraInfo fields are copied; update_datetime and life_time
			// serve only for the expiry test.
			ret = new DrivingExtraInfo();
			ret.startTime = cursor.getLong(0);
			ret.startAddress = cursor.getString(1);
			ret.endAddress = cursor.getString(2);
			ret.zeroAcc = cursor.getInt(3);
			ret.zeroDecc = cursor.getInt(4);
			ret.safeScore = cursor.getFloat(5);
			ret.ecoScore = cursor.getFloat(6);

			logCursor(cursor);

		}

		cursor.close();
		return ret;
	};

	/**
	 * Logs every column of the cursor's current row, so callers invoke it only after a successful
	 * move.
	 */
	private void logCursor(Cursor cursor) {
		String log = "";
		for (int index = 0; index < cursor.getColumnCount(); index++) {
			log += cursor.getString(index) + " ";
		}
		Log.d(TAG, log);
	}

	/**
	 * Returns the stored route for startTime as coordinate arrays. It returns null when there is
	 * no row, when the row has expired, or when the JSON cannot be read. Unlike
	 * getDrivingExtraInfo, an expired row cannot be forced.
	 */
	public ArrayList<double[]> getGeoLine(long startTime)
			throws IllegalStateException {
		ArrayList<double[]> ret = null;

		// 1/1000초 보정 {{
		startTime /= 1000;
		startTime *= 1000;
		// }}

		String querySelcect = "select start_time, geoline, update_datetime, life_time from "
				+ GEOLINE_INFO_TABLE + " where start_time ='" + startTime + "'";
		Log.d(TAG, "querySelcect = " + querySelcect);

		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.rawQuery(querySelcect, null);

		if (cursor.moveToFirst()) {
			
			String dateString = cursor.getString(2);
			int life_time = cursor.getInt(3);
			
			try {
				Date date = Tools.OBDSimpleDateFormat.parse(dateString);
				if( date.getTime()+life_time < (new Date()).getTime() ) {
					cursor.close();
					return null;
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
			
			
			// Jackson maps the JSON array of arrays back into ArrayList<double[]>; the
			// TypeReference keeps the generic element type that a plain class literal would lose
			// to erasure.
			String temp = cursor.getString(1);
			ObjectMapper mapper = new ObjectMapper();

			try {
				ret = mapper
						.readValue(
								temp,
								new TypeReference<ArrayList<double[]>>() {
								});

			} catch (JsonParseException e) {
				e.printStackTrace();
			} catch (JsonMappingException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			logCursor(cursor);
		}

		cursor.close();

		return ret;
	}

	/**
	 * Serializes geoLines to JSON with Jackson and upserts the text under startTime, rounded to
	 * the second, together with the given life_time.
	 */
	public void updateGeoLine(long startTime, ArrayList<double[]> geoLines,
			int life_time) throws IllegalStateException {

		// 1/1000초 보정 {{
		startTime /= 1000;
		startTime *= 1000;
		// }}

		String querySelcect = "select count(*) from " + GEOLINE_INFO_TABLE
				+ " where start_time='" + startTime + "'";
		Log.d(TAG, "querySelcect = " + querySelcect);

		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.rawQuery(querySelcect, null);

		Integer count = 0;

		if (cursor.moveToFirst()) {
			count = cursor.getInt(0);
			logCursor(cursor);
		}

		cursor.close();

		db = getWritableDatabase();
		ObjectMapper mapper = new ObjectMapper();
		// Stays empty if serialization fails, and that empty text is then stored.
		String str_geoline = "";
		try {
			str_geoline = mapper.writeValueAsString(geoLines);
		} catch (JsonGenerationException e) {
			e.printStackTrace();
		} catch (JsonMappingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		if (count > 0) {
			String queryUpdate = "update " + GEOLINE_INFO_TABLE + " ";
			// JSON made only of numbers and brackets contains no single quotes, so it is embedded
			// without escapeSql.
			queryUpdate += "set  geoline='" + str_geoline + "', ";
			queryUpdate += "life_time='" + life_time + "', ";
			queryUpdate += "update_datetime='"
					+ Tools.OBDSimpleDateFormat.format(new Date()) + "' ";
			queryUpdate += "where start_time='" + startTime + "';";
			Log.d(TAG, "queryUpdate = " + queryUpdate);
			db.execSQL(queryUpdate);
		} else {
			String queryInsert = "insert into " + GEOLINE_INFO_TABLE + " ";
			queryInsert += " (start_time, geoline, life_time) ";

			queryInsert += "values ('" + startTime + "', ";
			queryInsert += "'" + str_geoline + "', ";
			queryInsert += "'" + life_time + "');";
			Log.d(TAG, "queryInsert = " + queryInsert);
			db.execSQL(queryInsert);
		}

	}

	/**
	 * Renews a geoline's expiry without touching the route: it sets life_time and resets
	 * update_datetime to now. Nothing happens when no row has this start time.
	 */
	public void updateGeoLineLifeTime(long startTime, int life_time)
			throws IllegalStateException {

		// 1/1000초 보정 {{
		startTime /= 1000;
		startTime *= 1000;
		// }}

		String querySelcect = "select count(*) from " + GEOLINE_INFO_TABLE
				+ " where start_time='" + startTime + "'";
		Log.d(TAG, "querySelcect = " + querySelcect);

		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.rawQuery(querySelcect, null);

		Integer count = 0;

		if (cursor.moveToFirst()) {
			count = cursor.getInt(0);
			logCursor(cursor);
		}

		cursor.close();

		db = getWritableDatabase();
		if (count > 0) {
			String queryUpdate = "update " + GEOLINE_INFO_TABLE + " ";
			queryUpdate += "set ";
			queryUpdate += "life_time='" + life_time + "', ";
			queryUpdate += "update_datetime='"
					+ Tools.OBDSimpleDateFormat.format(new Date()) + "' ";
			queryUpdate += "where start_time='" + startTime + "';";
			Log.d(TAG, "queryUpdate = " + queryUpdate);
			db.execSQL(queryUpdate);
		}

	}

	/**
	 * Inserts one sample with no duplicate check. update_datetime takes the sample's curDate
	 * formatted with Tools.OBDSimpleDateFormat, so getSectionInfo ranges select by sample time.
	 */
	public void insertSectionInfo(SectionInfo info)
			throws IllegalStateException {
		SQLiteDatabase db = getWritableDatabase();
		String queryInsert = "insert into " + SECTION_INFO_TABLE + " ";
		queryInsert += " (latitude, longitude, sudden_start, sudden_stop, sudden_acc, sudden_decc, update_datetime) ";
		queryInsert += "values (";
		queryInsert += "'" + info.latitude + "', ";
		queryInsert += "'" + info.longitude + "', ";
		queryInsert += "'" + info.suddenStart + "', ";
		queryInsert += "'" + info.suddenStop + "', ";
		queryInsert += "'" + info.suddenAcc + "', ";
		queryInsert += "'" + info.suddenDecc + "', ";
		queryInsert += "'"
				+ Tools.OBDSimpleDateFormat.format(new Date(info.curDate))
				+ "'";
		queryInsert += ");";
		Log.d(TAG, "queryInsert = " + queryInsert);
		db.execSQL(queryInsert);
	}

	/**
	 * Returns samples whose update_datetime lies between startDate and endDate inclusive, newest
	 * first, or null when none match. The bounds are compared as text, so they must use the same
	 * format that insertSectionInfo writes.
	 */
	public ArrayList<SectionInfo> getSectionInfo(String startDate,
			String endDate) throws IllegalStateException {
		ArrayList<SectionInfo> ret = null;
		String querySelcect = "select ";
		querySelcect += "latitude, longitude, sudden_start, sudden_stop, sudden_acc, sudden_decc, update_datetime ";
		querySelcect += "from " + SECTION_INFO_TABLE + " ";
		querySelcect += "where update_datetime between '" + escapeSql(startDate)
				+ "' and '" + escapeSql(endDate) + "' ";
		querySelcect += "order by update_datetime desc;";

		Log.d(TAG, "querySelcect = " + querySelcect);

		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.rawQuery(querySelcect, null);

		if (cursor.moveToFirst()) {

			ret = new ArrayList<SectionInfo>();
			do {
				SectionInfo info = new SectionInfo();
				info.latitude = cursor.getDouble(0);
				info.longitude = cursor.getDouble(1);
				info.suddenStart = cursor.getInt(2);
				info.suddenStop = cursor.getInt(3);
				info.suddenAcc = cursor.getInt(4);
				info.suddenDecc = cursor.getInt(5);
				info.updated_time = cursor.getString(6);

				ret.add(info);
				logCursor(cursor);
			} while (cursor.moveToNext());

		}
		cursor.close();
		return ret;
	}

	/**
	 * Adds a timeline entry only when no row has the same date and type; an existing entry keeps
	 * its old time, distance and fuel.
	 */
	public void insertTimeline(String date, int type, long time, int distance,
			int fuel) throws IllegalStateException {
		String querySelcect = "select count(*) from " + TIMELINE_INFO_TABLE;
		querySelcect += " where date='" + escapeSql(date) + "'";
		querySelcect += " and type='" + type + "'";
		Log.d(TAG, "querySelcect = " + querySelcect);

		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.rawQuery(querySelcect, null);

		Integer count = 0;

		if (cursor.moveToFirst()) {
			count = cursor.getInt(0);
			logCursor(cursor);
		}

		cursor.close();
		db = getWritableDatabase();
		if (count <= 0) {
			String queryInsert = "insert into " + TIMELINE_INFO_TABLE + " ";
			queryInsert += " (date, type, time, fuel, distance) ";

			queryInsert += "values ('" + escapeSql(date) + "', ";
			queryInsert += "'" + type + "', ";
			queryInsert += "'" + time + "', ";
			queryInsert += "'" + fuel + "', ";
			queryInsert += "'" + distance + "');";
			Log.d(TAG, "queryInsert = " + queryInsert);
			db.execSQL(queryInsert);
		}
	}

	/**
	 * Upserts a supply row matched on regDate alone: a call with a date already stored rewrites
	 * that row, vidcode included. Otherwise it inserts a new row.
	 */
	public void updateSupplyItem(String regDate, String item_code,
			String title, String periodic, int distance, String agent, String vidcode)
			throws IllegalStateException {
		String querySelcect = "select count(*) from " + SUPPLY_INFO_TABLE
				+ " where date='" + escapeSql(regDate) + "'";
		Log.d(TAG, "querySelcect = " + querySelcect);

		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.rawQuery(querySelcect, null);

		Integer count = 0;

		if (cursor.moveToFirst()) {
			count = cursor.getInt(0);
			logCursor(cursor);
		}

		cursor.close();
		db = getWritableDatabase();

		if (count > 0) {
			String queryUpdate = "update " + SUPPLY_INFO_TABLE + " ";
			queryUpdate += "set ";
			queryUpdate += "distance='" + distance + "', ";
			queryUpdate += "agent='" + escapeSql(agent) + "', ";
			queryUpdate += "item_code='" + escapeSql(item_code) + "', ";
			queryUpdate += "title='" + escapeSql(title) + "', ";
			queryUpdate += "periodic='" + escapeSql(periodic) + "', ";
			queryUpdate += "vidcode='" + escapeSql(vidcode) + "', ";
			queryUpdate += "update_datetime='"
					+ Tools.OBDSimpleDateFormat.format(new Date()) + "' ";
			queryUpdate += "where date='" + escapeSql(regDate) + "';";
			Log.d(TAG, "queryUpdate = " + queryUpdate);
			db.execSQL(queryUpdate);
		} else {
			String queryInsert = "insert into " + SUPPLY_INFO_TABLE + " ";
			queryInsert += " (date, item_code, title, periodic, distance, vidcode, agent) ";

			queryInsert += "values ('" + escapeSql(regDate) + "', ";
			queryInsert += "'" + escapeSql(item_code) + "', ";
			queryInsert += "'" + escapeSql(title) + "', ";
			queryInsert += "'" + escapeSql(periodic) + "', ";
			queryInsert += "'" + distance + "', ";
			queryInsert += "'" + escapeSql(vidcode) + "', ";
			queryInsert += "'" + escapeSql(agent) + "');";
			Log.d(TAG, "queryInsert = " + queryInsert);
			db.execSQL(queryInsert);
		}

	}
	
	/**
	 * The existence check and the update both match date and vidcode.
	 */
	public void updateURLEventItem(String regDate, String message, String url, String vidcode)
			throws IllegalStateException {
		// vidcode is bound as a ? argument here, while the update and insert below embed it
		// through escapeSql. A null vidcode becomes the text null in both paths.
		String querySelcect = "select count(*) from " + URL_EVENT_TABLE
				+ " where date='" + escapeSql(regDate) + "'"
				+ " and vidcode=?";
		Log.d(TAG, "querySelcect = " + querySelcect);

		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.rawQuery(querySelcect, new String[] { String.valueOf(vidcode) });

		Integer count = 0;

		if (cursor.moveToFirst()) {
			count = cursor.getInt(0);
			logCursor(cursor);
		}

		cursor.close();
		db = getWritableDatabase();

		if (count > 0) {
			String queryUpdate = "update " + URL_EVENT_TABLE + " ";
			queryUpdate += "set ";
			queryUpdate += "message='" + escapeSql(message) + "', ";
			queryUpdate += "url='" + escapeSql(url) + "' ";
			queryUpdate += "where date='" + escapeSql(regDate) + "' ";
			queryUpdate += "and vidcode='" + escapeSql(vidcode) + "';";
			Log.d(TAG, "queryUpdate = " + queryUpdate);
			db.execSQL(queryUpdate);
		} else {
			String queryInsert = "insert into " + URL_EVENT_TABLE + " ";
			queryInsert += " (date, message, url, vidcode) ";

			queryInsert += "values ('" + escapeSql(regDate) + "', ";
			queryInsert += "'" + escapeSql(message) + "', ";
			queryInsert += "'" + escapeSql(url) + "', ";
			queryInsert += "'" + escapeSql(vidcode) + "');";
			Log.d(TAG, "queryInsert = " + queryInsert);
			db.execSQL(queryInsert);
		}

	}

	boolean isTableExists(SQLiteDatabase db, String tableName) {
		boolean isExist = false;
		try {
			db.execSQL("SELECT * FROM " + tableName);
			isExist = true;
		} catch (SQLException e) {
			isExist = false;
		}
		return isExist;
	}

	/**
	 * Non-static inner class, so instances belong to an SQLHelper; getTimeline fills only date and
	 * type.
	 */
	public class TimeLineInfo {
		public int type;
		public String date;
	}

	/**
	 * Builds a select over timeline_info from the flags in selected, sorts descending by the
	 * chosen column and pages with offset and count. It returns null when no rows match.
	 */
	public ArrayList<TimeLineInfo> getTimeline(int offset, int count,
			SelectedActivity selected) throws IllegalStateException {
		int i = 0;
		ArrayList<TimeLineInfo> ret = null;
		String querySelcect = "select date, type from " + TIMELINE_INFO_TABLE;

		boolean where_phrase = true;
		// Each set flag appends type='n', joined with or: only driving and supply gives where
		// type='0' or type='3'. When every flag is false, no where clause is added and all types
		// are returned.
		if (selected.drivingInfo) {
			if (where_phrase) {
				querySelcect += " where ";
				where_phrase = false;
			}
			querySelcect += "type='0' ";
		}
		if (selected.dtcInfo) {
			if (where_phrase) {
				querySelcect += " where ";
				where_phrase = false;
			} else {
				querySelcect += "or ";
			}
			querySelcect += "type='1' ";
		}
		if (selected.parkingInfo) {
			if (where_phrase) {
				querySelcect += " where ";
				where_phrase = false;
			} else {
				querySelcect += "or ";
			}
			querySelcect += "type='4' ";
		}
		if (selected.supplyInfo) {
			if (where_phrase) {
				querySelcect += " where ";
				where_phrase = false;
			} else {
				querySelcect += "or ";
			}
			querySelcect += "type='3' ";
		}
		if (selected.clinicInfo) {
			if (where_phrase) {
				querySelcect += " where ";
				where_phrase = false;
			} else {
				querySelcect += "or ";
			}
			querySelcect += "type='2' ";
		}
		if (selected.urlEventInfo) {
			if (where_phrase) {
				querySelcect += " where ";
				where_phrase = false;
			} else {
				querySelcect += "or ";
			}
			querySelcect += "type='5' ";
		}

		// Sorting is always descending, and an unknown sortType falls back to date.
		switch (selected.sortType) {
		case SelectedActivity.TIMELINE_SORT_DISTANCE:
			querySelcect += " order by distance desc ";
			break;
		case SelectedActivity.TIMELINE_SORT_TIME:
			querySelcect += " order by time desc ";
			break;
		case SelectedActivity.TIMELINE_SORT_FUEL:
			querySelcect += " order by fuel desc ";
			break;
		case SelectedActivity.TIMELINE_SORT_DAY:
		default:
			querySelcect += " order by date desc ";
			break;
		}

		// SQLite's limit a,b form takes the offset first, so offset 20 and count 10 return the
		// 21st to 30th rows. Either sentinel removes paging.
		if (offset == NO_OFFSET || count == NO_LIMIT) {
			querySelcect += " ;";
		} else {
			querySelcect += "limit " + offset + ","
					+ count + " ;";
		}

		Log.d(TAG, "querySelcect = " + querySelcect);

		SQLiteDatabase db = getWritableDatabase();
		Cursor cursor = db.rawQuery(querySelcect, null);

		if (cursor.moveToFirst()) {

			// The list is created only when a first row exists, so an empty result yields null.
			if (i++ == 0) {
				ret = new ArrayList<TimeLineInfo>();
			}

			do {
				TimeLineInfo item = new TimeLineInfo();
				item.date = cursor.getString(0);
				item.type = cursor.getInt(1);

				ret.add(item);
				logCursor(cursor);
			} while (cursor.moveToNext());

		}
		cursor.close();
		return ret;
	}

	/**
	 * Row of supply_info as filled by getChangeSupply; distance is not read back.
	 */
	public class SupplyInfo {
		public String date;
		public String itemCode;
		public String title;
		public String periodic;
		public String agent;
		public String vidCode;
	}

	public class URLEvenInfo {
		public String date;
		public String message;
		public String url;
		public String vidcode;
	}

	/**
	 * Returns supply rows whose date and vidcode both equal the arguments exactly, or null when
	 * none do.
	 */
	public ArrayList<SupplyInfo> getChangeSupply(String date, String vidcode)
			throws IllegalStateException {
		int i = 0;
		ArrayList<SupplyInfo> ret = null;
		String querySelcect = "select date, "
				+ "agent, item_code, title," + " periodic, vidcode" + " from "
				+ SUPPLY_INFO_TABLE;
		querySelcect += " where date='" + escapeSql(date) + "' ";
		querySelcect += " and vidcode='" + escapeSql(vidcode) + "' ";
		querySelcect += " order by date desc;";

		Log.d(TAG, "querySelcect = " + querySelcect);

		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.rawQuery(querySelcect, null);

		if (cursor.moveToFirst()) {
			if (i++ == 0) {
				ret = new ArrayList<SupplyInfo>();
			}

			do {
				SupplyInfo info = new SupplyInfo();
				info.date = cursor.getString(0);
				info.agent = cursor.getString(1);
				info.itemCode = cursor.getString(2);
				info.title = cursor.getString(3);
				info.periodic = cursor.getString(4);
				info.vidCode = cursor.getString(5);

				ret.add(info);
				logCursor(cursor);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return ret;

	}
	
	/**
	 * Returns URL events whose date and vidcode both equal the arguments exactly, or null when
	 * none do.
	 */
	public ArrayList<URLEvenInfo> getUrlEventList(String date, String vidcode)
			throws IllegalStateException {
		int i = 0;
		ArrayList<URLEvenInfo> ret = null;
		String querySelcect = "select date, "
				+ "message, url, vidcode" + " from "
				+ URL_EVENT_TABLE;
		querySelcect += " where date='" + escapeSql(date) + "' ";
		querySelcect += " and vidcode='" + escapeSql(vidcode) + "' ";
		querySelcect += " order by date desc;";

		Log.d(TAG, "querySelcect = " + querySelcect);

		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.rawQuery(querySelcect, null);

		if (cursor.moveToFirst()) {
			if (i++ == 0) {
				ret = new ArrayList<URLEvenInfo>();
			}

			do {
				URLEvenInfo info = new URLEvenInfo();
				info.date = cursor.getString(0);
				info.message = cursor.getString(1);
				info.url = cursor.getString(2);
				info.vidcode = cursor.getString(3);
				

				ret.add(info);
				logCursor(cursor);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return ret;

	}
	
	
	/**
	 * Writes serverSync into driving_record_server_id of the drivingrecord rows with this trip id
	 * and VIDID. It uses ORMDroidApplication's default database rather than this helper's own
	 * connection.
	 */
	public void updateServersync(int trip_id, String VIDID, int serverSync)
	{
		SQLiteDatabase db = ORMDroidApplication.getDefaultDatabase();
		
		ContentValues args = new ContentValues();
		args.put("driving_record_server_id", serverSync);
		
		String str = "TRIP_ID="+trip_id+ " AND VIDID='"+escapeSql(VIDID)+"'";
		
		db.update("drivingrecord", args, str, null);
	}
	
	/**
	 * Sets START_ADDRESS on the drivingrecord rows for this trip and VIDID; it does nothing while
	 * TripInfoDBHandler.mTestingNow is set.
	 */
	public void updateNominatumStartAddress(int trip_id, String starAddress, String VIDID, boolean showStreetAddress)
	{
		if(!TripInfoDBHandler.mTestingNow)
		{
			String no_street_address = null;
			// With showStreetAddress true, the text after the last space is dropped, so 12 Main St
			// becomes 12 Main. With no space, index is the full length and the whole text is kept.
			// With showStreetAddress false, the text is stored unchanged.
			int index = starAddress.lastIndexOf(" ");
			if(index == -1)
			{
				index = starAddress.length();
			}
				
			if(!showStreetAddress)
			{
				no_street_address = starAddress;
			}
			else if(showStreetAddress)
			{
				no_street_address = starAddress.substring(0, index);
			}
			
			Log.d(TAG, "Start no_street_address "+no_street_address);
		
			SQLiteDatabase db = ORMDroidApplication.getDefaultDatabase();
	
			ContentValues args = new ContentValues();
			args.put("START_ADDRESS", no_street_address);
	
			String str = "TRIP_ID="+trip_id+ " AND VIDID='"+escapeSql(VIDID)+"'";
			db.update("drivingrecord", args, str, null);
		}
	}

	/**
	 * Same steps as updateNominatumStartAddress, writing END_ADDRESS instead.
	 */
	public void updateNominatumEndAddress(int trip_id, String strEndAddress, String VIDID, boolean showStreetAddress)
	{
		if(!TripInfoDBHandler.mTestingNow)
		{
			String no_street_address = null;
			int index = strEndAddress.lastIndexOf(" ");
			if(index == -1)
			{
				index = strEndAddress.length();
			}
				
			if(!showStreetAddress)
			{
				no_street_address = strEndAddress;
			}
			else if(showStreetAddress)
			{
				no_street_address = strEndAddress.substring(0, index);
			}
			
			Log.d(TAG, "End no_street_address "+no_street_address);
		
			SQLiteDatabase db = ORMDroidApplication.getDefaultDatabase();
	
			ContentValues args = new ContentValues();
			args.put("END_ADDRESS", no_street_address);
	
			String str = "TRIP_ID="+trip_id+ " AND VIDID='"+escapeSql(VIDID)+"'";
			db.update("drivingrecord", args, str, null);
		}
	}
	
	/**
	 * Matches on TRIP_ID alone, so every drivingrecord row with this trip id gets the comment,
	 * whatever its VIDID.
	 */
	public void updateComment(int trip_id, String strComment)
	{
		SQLiteDatabase db = ORMDroidApplication.getDefaultDatabase();
		
		ContentValues args = new ContentValues();
		args.put("COMMNET", strComment);
		
		String str = "TRIP_ID="+trip_id;
		
		db.update("drivingrecord", args, str, null);
	}

	
	/**
	 * Inserts one reading. REPLACE acts only on a unique conflict, and with id left to
	 * autoincrement and no other unique column in distance_recon, each call adds a new row.
	 */
	public void insertTotalDistance(String vidid,int input_type,int value,Long utime) throws IllegalStateException {
	
		SQLiteDatabase db = getWritableDatabase();
		ContentValues args = new ContentValues();
		args.put("vidid",vidid);
		args.put("input_type", input_type);
		args.put("value", value);
		args.put("uptime",utime);
		
		db.insertWithOnConflict(DISTANCE_RECON_TABLE, null, args, SQLiteDatabase.CONFLICT_REPLACE);
	}
	
	public void insertFuelReconTable(String vidid,int input_type,int value,double start_FLI,double end_FLI,Long utime) throws IllegalStateException {
	
		SQLiteDatabase db = getWritableDatabase();
		ContentValues args = new ContentValues();
		args.put("vidid",vidid);
		args.put("input_type", input_type);
		args.put("value", value);
		args.put("uptime",utime);
		
		// A level of zero or below is left out of args, so that column stays NULL in the new row.
		if(start_FLI > 0.0)
		{
			args.put("start_FLI",start_FLI);
		}
		
		if(end_FLI > 0.0)
		{
			args.put("end_FLI",end_FLI);
		}
			
		db.insertWithOnConflict(FUEEL_RECON_TABLE, null, args, SQLiteDatabase.CONFLICT_REPLACE);
	}
	
	/**
	 * Appends a consumption row whose residual is the latest residual for vidid, by uptime, plus
	 * value. With a previous residual of 120 and a value of 30, the new row holds 150; the first
	 * row for a vidid has residual equal to value.
	 */
	public void insertFuelConsumption(String vidid,int input_type,int value,Long utime) throws IllegalStateException {
		int prev_residual = 0;
		int residual = 0;
		String querySelcect  = "select residual  from "
				+ FUEEL_CONSUMPTION_TABLE + " where vidid ='" + escapeSql(vidid) + "' ";
		querySelcect += "order by uptime desc;";

		Log.d(TAG, "querySelcect = " + querySelcect);
		
		Log.d(TAG, "querySelcect = " + querySelcect);

		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.rawQuery(querySelcect, null);

		if (cursor.moveToFirst()) {
			// Only the first row of the descending order, the one with the most recent uptime, is
			// read.
			prev_residual = cursor.getInt(0);
		}
		cursor.close();
		
		db = getWritableDatabase();
		
		prev_residual += value;
		residual = prev_residual;
		
		ContentValues args = new ContentValues();
		args.put("vidid",vidid);
		args.put("input_type", input_type);
		args.put("value", value);
		args.put("uptime",utime);
		args.put("residual", residual);
		db.insertWithOnConflict(FUEEL_CONSUMPTION_TABLE, null, args, SQLiteDatabase.CONFLICT_REPLACE);
	}
}
