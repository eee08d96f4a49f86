/*
 * Keeps one shared handle on the app's SQLite database, opened through ORMDroid, and stores
 * vehicles, their driving info, recording devices, trip records, repair records and repair work,
 * maintenance items, reservations and fault codes. Callers get the single instance from
 * getInstance, which also records the Context, and then call open, which opens the default
 * database once and runs the schema checks; every other method works through the aDB handle that
 * open sets. Most reads first select row ids with raw SQL on aDB and then load each entity by that
 * id through an ORMDroid query. Writes go either through entity save or through direct update and
 * delete statements keyed by vehicle or trip id. removeVehicleInfo ties the delete helpers
 * together and clears each dependent table before the vehicle row.
 */
package kr.co.telvovo.viewcar.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.roscopeco.ormdroid.ORMDroidApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import kr.co.telvovo.viewcar.LogMgt;
import kr.co.telvovo.viewcar.drivinginfo.V2DrivingInfoMain;

public class VehicleInfoDBHelper {

	private static final String TAG = "ViewCarDBHelper";
	/**
	 * Target schema version that open passes to onUgradeDB; when the version stored in the
	 * database file already equals it, no migration step runs.
	 */
	public static final int DB_VERSION = 24;
	/**
	 * File name that copyDBtoSDCard resolves through Context.getDatabasePath to find the live
	 * database file to back up.
	 */
	public static final String DB_NAME = "viewcar.db";

	/**
	 * Transmission codes kept on vehicles, mapped to and from labels by converTranstypToCode and
	 * converTranstypCodeToStrng; the value 3 is not used among them.
	 */
	public static final int TRNS_AUTO = 0;
	public static final int TRNS_MANUAL = 1;
	public static final int TRNS_CVS = 2;
	public static final int TRNS_UNKNOWN = 4;

	/**
	 * Fuel codes 0 to 4, mapped to and from labels by converFueltypToCode and
	 * converFueltypCodeToStrng.
	 */
	public static final int FUEL_GASOLINE = 0;
	public static final int FUEL_DIESEL = 1;
	public static final int FUEL_LPG = 2;
	public static final int FUEL_HYBRID = 3;
	public static final int FUEL_UNKNOWN = 4;

	// 여기서부터는 차량 정비 인터페이스를 정의
	public static final int ITEM_CODE_TRANSMISSION_AUTO = 0;
	public static final int ITEM_CODE_TRANSMISSION_MANUAL = 1;
	public static final int ITEM_CODE_BATTERY = 2;
	public static final int ITEM_CODE_ANTIFREEZE = 3;
	public static final int ITEM_CODE_BREAKEOIL = 4;
	public static final int ITEM_CODE_BREAKEPAD_FRONT = 5;
	public static final int ITEM_CODE_BREAKEPAD_REAR = 6;
	public static final int ITEM_CODE_ENGINEOIL = 7;
	public static final int ITEM_CODE_FUELFILTER = 8;
	public static final int ITEM_CODE_OUTSIDEBELTSET = 9;
	public static final int ITEM_CODE_IGNITIONPLUG = 10;
	public static final int ITEM_CODE_GLOWPLUG = 11;
	public static final int ITEM_CODE_TIMINGBELT = 12;
	public static final int ITEM_CODE_POWERSTEERINGOIL = 13;
	public static final int ITEM_CODE_AIRFILTER = 14;
	/**
	 * One past the highest item code: createExchangleItem sizes its array with it, so it creates
	 * 15 items with codes 0 through 14. A new item code has to sit below this value, and the value
	 * has to be raised with it.
	 */
	public static final int ITEM_CODE_LAST = 15;

	/**
	 * The shared instance, created lazily by getInstance and then kept for as long as the class
	 * stays loaded.
	 */
	public static VehicleInfoDBHelper me = null;
	/**
	 * Null until open runs, and every query and statement method dereferences it, so open has to
	 * be called before any of them.
	 */
	SQLiteDatabase aDB = null;
	/**
	 * Context from the most recent getInstance call; open hands it to ORMDroid, and copyDBtoSDCard
	 * uses it to locate the database file.
	 */
	static Context conText = null;

	/**
	 * Compares the label exactly and case-sensitively against four known labels. Any other label
	 * keeps the initial value 0, which equals TRNS_AUTO, and the label UNKNOWN gives 4. A null
	 * label throws NullPointerException because equals is called on it.
	 */
	public static int converTranstypToCode(String transName) {
		int code = ITEM_CODE_TRANSMISSION_AUTO;

		if (transName.equals("자동")) {
			code = TRNS_AUTO;
		} else if (transName.equals("수동")) {
			code = TRNS_MANUAL;
		} else if (transName.equals("무단변속")) {
			code = TRNS_CVS;
		} else if (transName.equals("UNKNOWN")) {
			code = TRNS_UNKNOWN;
		}

		return code;
	}

	/**
	 * Covers codes 0 to 2 explicitly; TRNS_UNKNOWN and any other code fall to the default and get
	 * the same label as TRNS_AUTO, so for example code 4 or 99 comes back as that label.
	 */
	public static String converTranstypCodeToStrng(int code) {
		String sReturn = null;

		switch (code) {
		case TRNS_AUTO:
			sReturn = "자동";
			break;
		case TRNS_MANUAL:
			sReturn = "수동";
			break;
		case TRNS_CVS:
			sReturn = "무단변속기";
			break;
		default:
			sReturn = "자동";
			break;
		}

		return sReturn;
	}

	/**
	 * Exact, case-sensitive match against five labels; an unmatched label keeps 0, the same as
	 * FUEL_GASOLINE, and a null label throws NullPointerException.
	 */
	public static int converFueltypToCode(String fuelName) {
		int code = FUEL_GASOLINE;

		if (fuelName.equals("가솔린")) {
			code = FUEL_GASOLINE;
		} else if (fuelName.equals("디젤")) {
			code = FUEL_DIESEL;
		} else if (fuelName.equals("LPG")) {
			code = FUEL_LPG;
		} else if (fuelName.equals("하이브리드")) {
			code = FUEL_HYBRID;
		} else if (fuelName.equals("UNKNOWN")) {
			code = FUEL_UNKNOWN;
		}
		return code;
	}

	/**
	 * Codes 0 to 3 get their own label; FUEL_UNKNOWN and any unlisted code fall to the default
	 * label.
	 */
	public static String converFueltypCodeToStrng(int code) {
		String strReturn = null;

		switch (code) {
		case FUEL_GASOLINE:
			strReturn = "휘발유";
			break;
		case FUEL_DIESEL:
			strReturn = "경유";
			break;
		case FUEL_LPG:
			strReturn = "LPG";
			break;
		case FUEL_HYBRID:
			strReturn = "하이브리드";
			break;
		default:
			strReturn = "가솔린";
			break;

		}

		return strReturn;
	}

	/**
	 * Replaces the stored Context on every call, even when the instance already exists, so the
	 * Context of the last caller is the one that open and copyDBtoSDCard use. The database is not
	 * opened here.
	 */
	public static VehicleInfoDBHelper getInstance(Context context) {
		conText = context;

		if (me == null) {
			me = new VehicleInfoDBHelper();
		}

		return me;
	}

	/**
	 * Only the first call initialises ORMDroid and takes its default database; later calls reuse
	 * aDB but still run the version check. A false result from onUgradeDB becomes a
	 * RuntimeException, so the caller does not carry on with an unmigrated schema.
	 */
	public void open() {
		if (aDB == null) {
			ORMDroidApplication.initialize(conText);
			aDB = ORMDroidApplication.getDefaultDatabase();
		}

		// Compares the version stored in the file with DB_VERSION: for example a stored 3 runs the
		// drivingrecord step, and a stored 24 returns at once.
		boolean success = onUgradeDB(aDB.getVersion(), DB_VERSION);
		if (!success)
			throw new RuntimeException("DB Upgrading Fails !");
	}

	/**
	 * Returns true unless the dtc step catches an exception; errors in the drivingrecord step
	 * propagate as exceptions and do not give false. Nothing here writes the new version back, so
	 * the checks repeat on each open while the versions differ. The column-existence tests keep a
	 * repeat from adding a column twice.
	 */
	private boolean onUgradeDB(int prevVersion, int targetVersion) {
		boolean upgraded = true;

		if (prevVersion == targetVersion)
			return upgraded;

		// Any stored version below 5 lands here, including 0 for a fresh file; the drivingrecord
		// table is changed only if sqlite_master lists it.
		if (prevVersion < 5) {

			String strSQL = "select name from sqlite_master where type='table' and name = 'drivingrecord'";
			Cursor cursor_exist = aDB.rawQuery(strSQL, new String[] {});
			if (cursor_exist.getCount() == 1) {

				String QUERY_ALTER_drivingrecord = "ALTER TABLE drivingrecord "
						+ "  ADD COLUMN " + "HIGH_RPM_COUNT" + " integer  ";

				// The unbounded SELECT is used only to read the column layout through
				// getColumnIndex; its rows are never stepped, and the cursor is closed right away.
				Cursor c = aDB.rawQuery("SELECT * FROM drivingrecord", null);

				int deleteStateColumnIndex = c.getColumnIndex("HIGH_RPM_COUNT");
				c.close();

				// A missing HIGH_RPM_COUNT is taken to mean that neither column exists yet; both
				// ALTERs run together, so ECONOMIC_SPEED_COUNT is checked only through the first
				// column.
				if (deleteStateColumnIndex < 0) {
					aDB.execSQL(QUERY_ALTER_drivingrecord);

					QUERY_ALTER_drivingrecord = "ALTER TABLE drivingrecord "
							+ "  ADD COLUMN " + "ECONOMIC_SPEED_COUNT"
							+ " integer  ";
					aDB.execSQL(QUERY_ALTER_drivingrecord);
				}

			}
			cursor_exist.close();

		} else if (prevVersion < 1 && targetVersion == 1) {
			// Adds the issue_date column to dtc when the table exists and its stored definition
			// does not yet mention that column; any exception turns into a false result.
			try {
				String strSQL = "select name from sqlite_master where type='table' and name = 'dtc'";
				Cursor cursor = aDB.rawQuery(strSQL, new String[] {});
				if (cursor.getCount() == 1) {

					// Tests for the column with a LIKE match on the table's CREATE text in
					// sqlite_master, so any occurrence of issue_date in that text counts as
					// present.
					strSQL = "select sql from sqlite_master where tbl_name = 'dtc' and sql like '%issue_date%'";
					cursor = aDB.rawQuery(strSQL, new String[] {});
					if (cursor.getCount() == 0) {
						String QUERY_ALTER_TABLE_DTC = "ALTER TABLE dtc "
								+ "ADD COLUMN issue_date VARCHAR DEFAULT null";
						aDB.execSQL(QUERY_ALTER_TABLE_DTC);
					}
				}
			} catch (Exception e) {
				upgraded = false;
				return upgraded;
			}
		}

		return upgraded;
	}

	public void close() {
		return;
	}

	/**
	 * Drops seven tables, and IF EXISTS lets this run when some of them were never created. dtc,
	 * repairwork and repairreservation are not in the list and keep their rows. aDB must already
	 * be open.
	 */
	public void removeAllTable() {
		aDB.execSQL("drop table if exists  vehicleinfo");
		aDB.execSQL("drop table if exists  drivinginfo");
		aDB.execSQL("drop table if exists  videvice");
		aDB.execSQL("drop table if exists  drivingrecord");
		aDB.execSQL("drop table if exists  repairrecord");
		aDB.execSQL("drop table if exists  exchangeableitem");
		aDB.execSQL("drop table if exists  exchangeableitemrecord");
	}

	/**
	 * Copies the database file byte for byte with FileChannel.transferFrom to a fixed path on
	 * external storage. Nothing is copied when storage is not writable or the source file is
	 * missing. Every exception is caught and dropped, so the caller gets no sign of failure. The
	 * target directory is not created here, so if it is absent the FileOutputStream throws and no
	 * copy is made.
	 */
	public void copyDBtoSDCard() {
		try {
			File sd = Environment.getExternalStorageDirectory();
			File oriFilePath = conText.getDatabasePath(DB_NAME);
			if (sd.canWrite()) {
				String backupDBPath = "/sdcard/viewcar_temp/viewcar.db";
				File backupDB = new File(backupDBPath);
				if (oriFilePath.exists()) {
					FileChannel src = null;
					FileChannel dst = null;
					try {
						src = new FileInputStream(oriFilePath)
								.getChannel();
						dst = new FileOutputStream(backupDB)
								.getChannel();
						dst.transferFrom(src, 0, src.size());
					} finally {
						if (src != null)
							src.close();
						if (dst != null)
							dst.close();
					}
				}
			}
		} catch (Exception e) {

		}
	}

	/**
	 * Writes only when no drivinginfo row has the object's current id, and sets the vehicle id to
	 * vid first so the row links to its vehicle. If a row exists, nothing is written and the
	 * object comes back unchanged, and the caller gets no signal either way.
	 */
	public MDrivingInfo addDrivinginfo(MDrivingInfo theOne, int vid) {
		int id = theOne.id;

		MDrivingInfo info = com.roscopeco.ormdroid.Entity.query(
				MDrivingInfo.class).whereId("drivinginfo_id").eq(id).execute();

		if (info == null) {
			LogMgt.debug(TAG, " addDrivinginfo   info " + info);
			theOne.setVehicleinfoid(vid);
			theOne.save();
		} else {
			LogMgt.debug(TAG, "addDrivinginfo faild");
		}

		return theOne;
	}

	/**
	 * Saves through the entity with no check that a row exists; the log line reads the total
	 * distance first, so theOne must not be null.
	 */
	public MDrivingInfo updateDrivinginfo(MDrivingInfo theOne) {
		LogMgt.debug(TAG, " updateDrivinginfo   info " + theOne.getTotaldistance());
		theOne.save();

		return theOne;
	}

	public MDrivingInfo getDrivinginfo(int vehicleID) {
		// With no drivinginfo row for the vehicle, null is returned. When several rows match, the
		// first is used.
		MDrivingInfo dInfo = null;
		String strSQL = " SELECT " + "drivinginfo_id"
				+ "  from 'drivinginfo' where " + "vehicleinfo_id" + " = "
				+ vehicleID;

		Cursor cursor = null;
		try {
			cursor = aDB.rawQuery(strSQL, new String[] {});
		} catch (Exception e) {
			LogMgt.debug(TAG, "DB has not been created or unkown error issued");
		}

		// A failed rawQuery leaves cursor null, which is treated the same as finding no row.
		if (cursor == null || cursor.getCount() < 1) {
			LogMgt.debug(TAG, " getDrivinginfo faild ");
		} else {
			cursor.moveToFirst(); // 첫번째 행으로 이동
			int id = cursor.getInt(0);
			dInfo = com.roscopeco.ormdroid.Entity.query(
					MDrivingInfo.class).whereId("drivinginfo_id").eq(id)
					.execute();
		}

		return dInfo;
	}

	/**
	 * Stores the new total only when the stored total is non-zero and the new value is positive.
	 * For example, stored 0 with new 1200 leaves the row as it is, while stored 500 with new 1200
	 * writes 1200. A vehicle with no drivinginfo row is only logged.
	 */
	public void updateDrivinginfo(int vehicleID, int totalDistance) {
		MDrivingInfo dInfo = null;
		String strSQL = " SELECT " + "drivinginfo_id"
				+ "  from 'drivinginfo' where " + "vehicleinfo_id" + " = "
				+ vehicleID;

		Cursor cursor = null;
		try {
			cursor = aDB.rawQuery(strSQL, new String[] {});
		} catch (Exception e) {
			LogMgt.debug(TAG, "DB has not been created or unkown error issued");
		}

		if (cursor == null || cursor.getCount() < 1) {
			LogMgt.debug(TAG, " getDrivinginfo faild ");
		} else {
			cursor.moveToFirst(); // 첫번째 행으로 이동
			int id = cursor.getInt(0);
			dInfo = com.roscopeco.ormdroid.Entity.query(
					MDrivingInfo.class).whereId("drivinginfo_id").eq(id)
					.execute();

			int prevTotal_dist = dInfo.getTotaldistance();

			if (prevTotal_dist != 0 && totalDistance > 0) {
				dInfo.setTotaldistance(totalDistance);
				dInfo.save();
			}
		}
	}

	/**
	 * Matches on plate_name, with a null plate treated as empty text. A new vehicle is marked
	 * selected (selecteced = 1) only when the table holds no vehicles yet. For a known plate, the
	 * listed fields are copied onto the stored entity, which is then saved. The argument is
	 * returned in both cases, so after an update the caller holds the input object, not the stored
	 * entity.
	 */
	public MVehicleInfo saveOrUpdateVehicleInfo(MVehicleInfo theJustOne) {

		String sPlateName = theJustOne.getPlatename();
		if (sPlateName == null)
			sPlateName = "";

		MVehicleInfo vehicleInfo = com.roscopeco.ormdroid.Entity
				.query(MVehicleInfo.class).where("plate_name").eq(sPlateName)
				.execute();

		// Every vehicle is loaded only to test whether the table is empty before the insert.
		List<MVehicleInfo> vehicles = com.roscopeco.ormdroid.Entity.query(
				MVehicleInfo.class).executeMulti();

		if (vehicleInfo == null) {
			LogMgt.debug(TAG, " addVehicleInfo  vehicle info " + vehicleInfo);
			if (vehicles == null || vehicles.size() == 0)
				theJustOne.setSelecteced(1);

			theJustOne.save();
		} else {
			vehicleInfo.setBcmsupport(theJustOne.getBcmsupport());
			vehicleInfo.setEnginevolume(theJustOne.getEnginevolume());
			vehicleInfo.setFuel(theJustOne.getFuel());
			vehicleInfo.setManaufacturer(theJustOne.getManaufacturer());
			vehicleInfo.setModelname(theJustOne.getModelname());
			vehicleInfo.setMyear(theJustOne.getMyear());
			vehicleInfo.setSelecteced(theJustOne.getSelecteced());
			vehicleInfo.setServerid(theJustOne.getServerid());
			vehicleInfo.setSrssupport(theJustOne.getSrssupport());
			vehicleInfo.setTransmission(theJustOne.getTransmission());
			vehicleInfo.setTypecode(theJustOne.getTypecode());
			vehicleInfo.setTypename(theJustOne.getTypename());
			vehicleInfo.setConvCode(theJustOne.getConvCode());
			vehicleInfo.save();
			LogMgt.debug(TAG, "saveOrUpdateVehicleInfo update");
		}

		return theJustOne;
	}

	/**
	 * Returns every vehicleinfo row through ORMDroid, unfiltered and in whatever order the query
	 * yields.
	 */
	public List<MVehicleInfo> getVehicleInfoList() {
		List<MVehicleInfo> vehicleList = null;

		vehicleList = com.roscopeco.ormdroid.Entity.query(MVehicleInfo.class)
				.executeMulti();

		return vehicleList;
	}

	/**
	 * Saves each element in list order as a separate write, so a failure partway leaves the
	 * earlier saves in place; a null list throws.
	 */
	public void setVehicleInfoList(List<MVehicleInfo> theInfoList) {
		for (int i = 0; i < theInfoList.size(); i++) {
			theInfoList.get(i).save();
		}
	}

	/**
	 * Deletes the dependent rows first: maintenance items, repair records with their work rows,
	 * reservations, then driving records, driving info, fault codes and devices, and last the
	 * vehicle row. The delete helpers log and drop errors from their main statement, so a failing
	 * step does not stop the later ones. The sequence is not wrapped in a transaction.
	 */
	public void removeVehicleInfo(MVehicleInfo theV) {
		int vehicleID = theV.getId();

		// 정비 관련 데이터 삭제 시작
		deleteAllExchangeableItems(vehicleID);
		deleteAllRepairRecord(vehicleID);
		deleteAllRepairReservation(vehicleID);

		// 차량 관련 데이터 삭제 시작
		deleteDrivingRecord(vehicleID);

		deleteDrivingInfo(vehicleID);

		deleteDTCRecord(vehicleID);

		deleteVIDevice(vehicleID);

		// The vehicle is looked up again by id rather than deleting theV directly, so a vehicle
		// with no stored row is simply skipped.
		MVehicleInfo vehicle = com.roscopeco.ormdroid.Entity
				.query(MVehicleInfo.class).where("vehicleinfo_id")
				.eq(vehicleID).execute();

		if (vehicle != null)
			vehicle.delete();
	}

	/**
	 * Counterpart of addVIDevice: saves, with the vehicle id set to id, only when a videvice row
	 * already has the object's id; otherwise nothing is written. Its log text reuses the wording
	 * of the add method.
	 */
	public MVIDevice updateIDevice(MVIDevice theOne, int id) {
		int vid = theOne.id;

		MVIDevice info = com.roscopeco.ormdroid.Entity
				.query(MVIDevice.class).whereId("videvice_id").eq(vid)
				.execute();

		if (info != null) {
			LogMgt.debug(TAG, " addVIDevice   info " + info);
			theOne.setVehicleinfoid(id);
			theOne.save();
		} else {
			LogMgt.debug(TAG, "addVIDevice faild");
		}

		return theOne;
	}

	/**
	 * Saves only when no videvice row has the object's id, setting the vehicle link to id first;
	 * otherwise it logs and returns the object untouched.
	 */
	public MVIDevice addVIDevice(MVIDevice theOne, int id) {
		int vid = theOne.id;

		MVIDevice info = com.roscopeco.ormdroid.Entity
				.query(MVIDevice.class).whereId("videvice_id").eq(vid)
				.execute();

		if (info == null) {
			LogMgt.debug(TAG, " addVIDevice   info " + info);
			theOne.setVehicleinfoid(id);
			theOne.save();
		} else {
			LogMgt.debug(TAG, "addVIDevice faild");
		}

		return theOne;
	}

	public MVIDevice updateVIDevice(MVIDevice theOne) {
		LogMgt.debug(TAG, " updateVIDevice info " + theOne.getId());
		theOne.save();

		return theOne;
	}

	/**
	 * Looks up the device by its vehicleinfovid column, the same column that deleteVIDevice
	 * filters on.
	 */
	public MVIDevice getVIDeviceByVehicleID(int id) {
		MVIDevice device = com.roscopeco.ormdroid.Entity.query(
				MVIDevice.class).where("vehicleinfovid").eq(id).execute();

		return device;
	}

	public boolean checkYear(String mModelSection, String sReturn) {
		return false;
	}

	/**
	 * The update matches on TRIP_ID, not on the row id, so every drivingrecord row that shares the
	 * trip id gets the server id.
	 */
	public void updateDrivingRecordServerID(MDrivingRecord mDrivingRecord,
			int serverID) {
		int trip_id = mDrivingRecord.getTripID();

		ContentValues args = new ContentValues();
		args.put("driving_record_server_id", serverID);

		aDB.update("drivingrecord", args, "TRIP_ID" + "=" + trip_id, null);
	}

	/**
	 * The column name is used exactly as spelled here, and every row with the given trip id
	 * receives the comment.
	 */
	public void updateDrivingRecordCommentByTripID(int trip_id, String comment) {
		ContentValues args = new ContentValues();
		args.put("COMMNET", comment);

		aDB.update("drivingrecord", args, "TRIP_ID" + "=" + trip_id, null);
	}

	public void updateDrivingRecordTDRSizeByTripID(int trip_id, int tdr_size) {
	}

	// 최신의 운행기록을 등록한다 : yyyy-mm-dd hh:mi:ss
	public int addNewistDrivingRecord(MDrivingRecord mDrivingRecord) {
		// Stays -1 when a trip with the same END_DATE instant already exists for this vehicle; it
		// becomes 0 when the record is saved.
		int aRet = -1;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		String strEndDate = mDrivingRecord.getEndDate();

		// The record's driving-info id is matched against VEHICLE_DRIVINGINFO_ID, the column that
		// the other drivingrecord queries filter on with a vehicle id.
		int vehicleID = mDrivingRecord.getVehicleDrivingInfoID();

		String strSQL = "select name from sqlite_master where type='table' and name = 'drivingrecord'";
		Cursor cursor = aDB.rawQuery(strSQL, new String[] {});
		// If drivingrecord does not exist yet, the zero-row sqlite_master cursor is kept, so the
		// branch below treats the record as new and saves it.
		if (cursor.getCount() == 1) {

			// datetime() on both sides compares the instants after SQLite normalises them, so text
			// that differs only in a format SQLite normalises still counts as the same time.
			strSQL = " SELECT  END_DATE  from 'drivingrecord' WHERE "
					+ "datetime(END_DATE) == datetime(?) and "
					+ "VEHICLE_DRIVINGINFO_ID = " + vehicleID;

			cursor = aDB.rawQuery(strSQL,
					new String[] { String.valueOf(strEndDate) });
		}

		if (cursor == null) {
			LogMgt.debug(TAG, " addNewistDrivingRecord  newist not exits "
					+ mDrivingRecord);

			mDrivingRecord.save();
			aRet = 0;
		} else if (cursor.getCount() <= 0) {
			// NaN fuel-level values are replaced by 0.0 before saving; the null-cursor branch
			// above saves without this step.
			if (mDrivingRecord.getStartFLI().isNaN()) {
				mDrivingRecord.setStartFLI(0.0);
			}

			if (mDrivingRecord.getEndFLI().isNaN()) {
				mDrivingRecord.setEndFLI(0.0);
			}

			mDrivingRecord.save();
			LogMgt.debug(TAG, "addNewistDrivingRecord newist exist");
			aRet = 0;
		}

		return aRet;
	}

	// 운행기록 획득 (Limit 와 Offset 적용)
	public List<MDrivingRecord> getDrivingRecordList(int vehicle_info_id,
			int offset, int limit) {
		// Lists trips newest first by END_DATE, with LIMIT and OFFSET selecting a page: for
		// example offset 20 with limit 10 gives the 21st to 30th newest trips.
		String strSQL = " SELECT drivingrecord_id  from 'drivingrecord' where "
				+ "VEHICLE_DRIVINGINFO_ID = " + vehicle_info_id
				+ "  ORDER BY END_DATE DESC LIMIT " + limit + " OFFSET "
				+ offset;

		List<MDrivingRecord> aRet = new ArrayList<MDrivingRecord>();

		Cursor cursor = null;
		try {
			cursor = aDB.rawQuery(strSQL, new String[] {});
		} catch (Exception e) {
			LogMgt.debug(TAG, "DB has not been created or unkown error detected");
		}

		if (cursor == null) {
			LogMgt.debug(TAG, " getDrivingRecordList faild ");
		} else {
			// On an empty result, moveToFirst leaves the cursor after the last row, so the loop
			// runs zero times and an empty list is returned.
			cursor.moveToFirst();

			while (!cursor.isAfterLast()) {
				int id = cursor.getInt(0);

				// Each id triggers a separate ORMDroid query, so a page of n trips costs n + 1
				// queries.
				MDrivingRecord record = com.roscopeco.ormdroid.Entity
						.query(MDrivingRecord.class)
						.where("drivingrecord_id").eq(id)
						.execute();

				aRet.add(record);
				cursor.moveToNext();
			}

			cursor.close();
		}

		return aRet;
	}

	// 운행리스트의 특정일 운행정보 획득
	public List<MDrivingRecord> getDrivingRecordList(int vehicle_info_id,
			String start_date) {
		// START_DATE has to equal the argument exactly as text; unlike
		// findDrivingRecordListByDate, no datetime() normalisation is applied.
		String strSQL = " SELECT drivingrecord_id  from 'drivingrecord' where "
				+ "VEHICLE_DRIVINGINFO_ID = " + vehicle_info_id
				+ " AND START_DATE=? ORDER BY END_DATE DESC;";

		List<MDrivingRecord> aRet = new ArrayList<MDrivingRecord>();

		Cursor cursor = null;
		try {
			cursor = aDB.rawQuery(strSQL,
					new String[] { String.valueOf(start_date) });
		} catch (Exception e) {
			LogMgt.debug(TAG, "DB has not been created or unkown error detected");
		}

		if (cursor == null) {
			LogMgt.debug(TAG, " getDrivingRecordList faild ");
		} else {
			cursor.moveToFirst();

			while (!cursor.isAfterLast()) {
				int id = cursor.getInt(0);

				MDrivingRecord record = com.roscopeco.ormdroid.Entity
						.query(MDrivingRecord.class)
						.where("drivingrecord_id").eq(id)
						.execute();

				aRet.add(record);

				cursor.moveToNext();
			}

			cursor.close();
		}

		return aRet;
	}

	/**
	 * avg() yields a real number, and getInt truncates it, so 12.8 becomes 12; with no trips avg
	 * gives NULL, which getInt reads as 0.
	 */
	public int getDrivingRecordFuelEffeciency(int vehicle_info_id) {
		String strSQL = " SELECT avg(FUEL_EFFICIENCY) from 'drivingrecord' where "
				+ "VEHICLE_DRIVINGINFO_ID = " + vehicle_info_id + ";";
		int avg = 0;

		Cursor cursor = null;
		try {
			cursor = aDB.rawQuery(strSQL, new String[] {});
		} catch (Exception e) {
			LogMgt.debug(TAG, "DB has not been created or unkown error detected");
		}

		if (cursor == null) {
			LogMgt.debug(TAG, " getDrivingRecordList faild ");
		} else {
			if (cursor.moveToFirst()) {
				avg = cursor.getInt(0);
			}
		}

		return avg;
	}

	// 특정 차량의 운행정보 획득(count, time, sum(accc), sum(decc), avg(eff))
	public V2DrivingInfoMain.RecordParceInfo getDrivingRecordSummaryInformationLimit(
			int vehicle_info_id, int offset, int limit) {
		// Aggregates only the selected page: the inner query takes the vehicle's trips newest
		// first with LIMIT and OFFSET. The outer query counts them, sums each trip's duration in
		// seconds as the strftime('%s') difference, and sums acceleration and deceleration counts,
		// fuel usage and distance. It also averages fuel efficiency. The vehicle id is compared as
		// quoted text.
		String strSQL = " SELECT "
				+ " count(*), sum( strftime('%s', END_DATE) - strftime('%s', START_DATE) ) , "
				+ "sum(ACC_COUNT), sum(DECC_COUNT) , avg(FUEL_EFFICIENCY), "
				+ "sum(FUEL_USAGE), sum(DISTANCE) from (SELECT * from 'drivingrecord' where "
				+ "VEHICLE_DRIVINGINFO_ID = '"
				+ vehicle_info_id
				+ "'ORDER BY END_DATE DESC  LIMIT "
				+ limit
				+ " OFFSET " + offset + ") ;";

		Cursor cursor = null;

		V2DrivingInfoMain mV2DrivingInfoMain = new V2DrivingInfoMain();
		// RecordParceInfo is an inner class, so an outer V2DrivingInfoMain instance is built only
		// to create it; if the query fails, the object is returned as constructed.
		V2DrivingInfoMain.RecordParceInfo theRecordParceInfo = mV2DrivingInfoMain.new RecordParceInfo();

		try {
			cursor = aDB.rawQuery(strSQL, new String[] {});
		} catch (Exception e) {
			LogMgt.debug(TAG, "DB has not been created or unkown error detected");
		}

		if (cursor == null) {
			LogMgt.debug(TAG, " getDrivingRecordList faild ");
		} else {
			cursor.moveToFirst();

			// An aggregate with no GROUP BY returns exactly one row, so the body runs once; every
			// sum or avg over zero trips is NULL and reads as 0 through getInt.
			while (!cursor.isAfterLast()) {
				int count = cursor.getInt(0);
				int time = cursor.getInt(1);
				int ACC_COUNT = cursor.getInt(2);
				int DECC_COUNT = cursor.getInt(3);
				int FUEL_EFFICIENCY = cursor.getInt(4);
				int FUEL_USAGE = cursor.getInt(5);
				int DISTANCE = cursor.getInt(6);

				theRecordParceInfo.count = count;
				theRecordParceInfo.time = time;
				theRecordParceInfo.accTime = ACC_COUNT;
				theRecordParceInfo.deccTime = DECC_COUNT;
				theRecordParceInfo.fuelEfficiency = FUEL_EFFICIENCY;
				// Starts as the truncated average of per-trip efficiencies and is replaced by
				// total distance over total fuel when fuel usage is non-zero. This is integer
				// division, so distance 250 over usage 20 gives 12.
				theRecordParceInfo.avgFuelEfficiency = FUEL_EFFICIENCY;
				if (FUEL_USAGE != 0) {
					theRecordParceInfo.avgFuelEfficiency = DISTANCE
							/ FUEL_USAGE;
				}
				theRecordParceInfo.fuelUsage = FUEL_USAGE;
				theRecordParceInfo.distacne = DISTANCE;
				cursor.moveToNext();
			}

			cursor.close();
		}

		return theRecordParceInfo;
	}

	// 특정 차량의 운행정보 획득(count, time, sum(accc), sum(decc), avg(eff))
	public V2DrivingInfoMain.RecordParceInfo getDrivingRecordSummaryInformationBetween(
			int vehicle_info_id, String strStartDate, String strEndDate) {
		// Same aggregates as the paged version, but over trips whose END_DATE text lies between
		// the two bound arguments inclusive. BETWEEN compares strings here, so both bounds must
		// follow the stored date format. The ORDER BY does not change an aggregate result.
		String strSQL = " SELECT "
				+ " count(*), sum( strftime('%s', END_DATE) - strftime('%s', START_DATE) ) , "
				+ "sum(ACC_COUNT), sum(DECC_COUNT) , avg(FUEL_EFFICIENCY), "
				+ "sum(FUEL_USAGE), sum(DISTANCE) from 'drivingrecord' where "
				+ "VEHICLE_DRIVINGINFO_ID = '"
				+ vehicle_info_id
				+ "' AND END_DATE BETWEEN ? AND ? ORDER BY END_DATE DESC;";

		Cursor cursor = null;

		V2DrivingInfoMain mV2DrivingInfoMain = new V2DrivingInfoMain();
		V2DrivingInfoMain.RecordParceInfo theRecordParceInfo = mV2DrivingInfoMain.new RecordParceInfo();

		try {
			cursor = aDB.rawQuery(strSQL, new String[] {
					String.valueOf(strStartDate), String.valueOf(strEndDate) });
		} catch (Exception e) {
			LogMgt.debug(TAG, "DB has not been created or unkown error detected");
		}

		if (cursor == null) {
			LogMgt.debug(TAG, " getDrivingRecordList faild ");
		} else {
			cursor.moveToFirst();

			while (!cursor.isAfterLast()) {
				int count = cursor.getInt(0);
				int time = cursor.getInt(1);
				int ACC_COUNT = cursor.getInt(2);
				int DECC_COUNT = cursor.getInt(3);
				int FUEL_EFFICIENCY = cursor.getInt(4);
				int FUEL_USAGE = cursor.getInt(5);
				int DISTANCE = cursor.getInt(6);

				theRecordParceInfo.count = count;
				theRecordParceInfo.time = time;
				theRecordParceInfo.accTime = ACC_COUNT;
				theRecordParceInfo.deccTime = DECC_COUNT;
				theRecordParceInfo.fuelEfficiency = FUEL_EFFICIENCY;
				theRecordParceInfo.avgFuelEfficiency = FUEL_EFFICIENCY;
				if (FUEL_USAGE != 0) {
					theRecordParceInfo.avgFuelEfficiency = DISTANCE
							/ FUEL_USAGE;
				}
				theRecordParceInfo.fuelUsage = FUEL_USAGE;
				theRecordParceInfo.distacne = DISTANCE;
				cursor.moveToNext();
			}

			cursor.close();
		}

		return theRecordParceInfo;
	}

	public List<MDrivingRecord> getDrivingRecordListBetween(int vehicle_info_id,
			String strStartDate, String strEndDate) {
		// Inclusive text range on END_DATE, listed newest first, with both bounds passed as bound
		// parameters.
		String strSQL = " SELECT drivingrecord_id  from 'drivingrecord' where "
				+ "VEHICLE_DRIVINGINFO_ID = '" + vehicle_info_id
				+ "' AND END_DATE BETWEEN ? AND ? ORDER BY END_DATE DESC;";

		List<MDrivingRecord> aRet = new ArrayList<MDrivingRecord>();

		Cursor cursor = null;
		try {
			cursor = aDB.rawQuery(strSQL, new String[] {
					String.valueOf(strStartDate), String.valueOf(strEndDate) });
		} catch (Exception e) {
			LogMgt.debug(TAG, "DB has not been created or unkown error detected");
		}

		if (cursor == null) {
			LogMgt.debug(TAG, " getDrivingRecordList faild ");
		} else {
			cursor.moveToFirst();

			while (!cursor.isAfterLast()) {
				int id = cursor.getInt(0);

				MDrivingRecord record = com.roscopeco.ormdroid.Entity
						.query(MDrivingRecord.class)
						.where("drivingrecord_id").eq(id)
						.execute();

				aRet.add(record);

				cursor.moveToNext();
			}

			cursor.close();
		}

		return aRet;
	}

	public List<MDrivingRecord> findDrivingRecordListByDate(int vehicle_info_id,
			String startDate) {
		// Keeps trips that started strictly after the given time, compared through datetime(), and
		// lists them newest END_DATE first.
		String strSQL = " SELECT drivingrecord_id  from 'drivingrecord' where "
				+ "VEHICLE_DRIVINGINFO_ID = " + vehicle_info_id
				+ " and datetime(START_DATE) > datetime(?) ORDER BY END_DATE DESC";

		List<MDrivingRecord> aRet = new ArrayList<MDrivingRecord>();

		Cursor cursor = null;
		try {
			cursor = aDB.rawQuery(strSQL,
					new String[] { String.valueOf(startDate) });
		} catch (Exception e) {
			LogMgt.debug(TAG, "DB has not been created or unkown error detected");
		}

		if (cursor == null) {
			LogMgt.debug(TAG, " findDrivingRecordListByDate faild ");
		} else {
			cursor.moveToFirst();

			while (!cursor.isAfterLast()) {
				int id = cursor.getInt(0);

				MDrivingRecord record = com.roscopeco.ormdroid.Entity
						.query(MDrivingRecord.class)
						.where("drivingrecord_id").eq(id)
						.execute();
				aRet.add(record);
				cursor.moveToNext();
			}

			cursor.close();
		}

		return aRet;
	}

	/**
	 * Returns the START_DATE of the trip with the latest END_DATE. With no trips, getInt on the
	 * empty cursor throws and the catch leaves the empty string as the result.
	 */
	public String getLatestDrivingRecord(int vehicle_info_id) {
		String strSQL = " SELECT drivingrecord_id  from 'drivingrecord' where "
				+ "VEHICLE_DRIVINGINFO_ID = " + vehicle_info_id
				+ " ORDER BY END_DATE DESC";

		String latestDate = "";
		Cursor cursor = null;
		try {
			cursor = aDB.rawQuery(strSQL, new String[] {});
		} catch (Exception e) {
			LogMgt.debug(TAG, "DB has not been created or unkown error detected");
		}

		if (cursor == null) {
			LogMgt.debug(TAG, " findDrivingRecordListByDate faild ");
		} else {
			cursor.moveToFirst();

			try {
				int id = cursor.getInt(0);

				MDrivingRecord record = com.roscopeco.ormdroid.Entity
						.query(MDrivingRecord.class)
						.where("drivingrecord_id").eq(id)
						.execute();
				latestDate = record.getStartDate();
			} catch (Exception e) {
				LogMgt.debug(TAG, " findDrivingRecordListByDate faild ");
			}
		}

		return latestDate;
	}

	/**
	 * Returns 0 after the save; exceptions from save are not caught here.
	 */
	public int addNewistRepairRecord(MRepairRecord mRecord) {

		int aRet = 0;

		mRecord.save();
		LogMgt.debug(TAG, "addNewistRepairRecord newist exist");

		return aRet;
	}

	/**
	 * Reads the highest repairrecord_id in the whole table, whatever vehicle it belongs to.
	 */
	public int getLatistRepairRecordID() {
		int id = 0;
		String strSQL = " SELECT repairrecord_id  from 'repairrecord' ORDER BY repairrecord_id DESC LIMIT 1";
		Cursor cursor = null;
		try {
			cursor = aDB.rawQuery(strSQL, new String[] {});
		} catch (Exception e) {
			LogMgt.debug(TAG, "DB has not been created or unkown error detected");
		}

		if (cursor == null) {
			LogMgt.debug(TAG, " findDrivingRecordListByDate faild ");
		} else {
			cursor.moveToFirst();

			id = cursor.getInt(0);
		}

		return id;
	}

	public int addRepairWork(MRepairWork mWork) {

		int aRet = 0;

		mWork.save();
		LogMgt.debug(TAG, "addRepairWork newist exist");

		return aRet;
	}

	/**
	 * Sorted oldest first by the calendar date of CREATED_DATE, so records from the same day have
	 * no defined order among themselves. deleteAllRepairRecord calls this with limit 9999 to reach
	 * the vehicle's records.
	 */
	public List<MRepairRecord> getRepairRecord(int vehicle_info_id, int offset,
			int limit) {
		String strSQL = " SELECT repairrecord_id  from 'repairrecord' where "
				+ "vehicle_info_id = " + vehicle_info_id
				+ " ORDER BY Date(CREATED_DATE) " + " ASC LIMIT " + limit
				+ " OFFSET " + offset;

		List<MRepairRecord> aRet = new ArrayList<MRepairRecord>();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		Cursor cursor = null;

		try {
			cursor = aDB.rawQuery(strSQL, new String[] {});
		} catch (Exception e) {
			LogMgt.debug(TAG, "DB has not been created or unkown error issued");
		}

		if (cursor == null) {
			LogMgt.debug(TAG, " getRepairRecord faild ");
		} else {
			cursor.moveToFirst();

			while (!cursor.isAfterLast()) {
				int id = cursor.getInt(0);

				MRepairRecord record = com.roscopeco.ormdroid.Entity
						.query(MRepairRecord.class)
						.where("repairrecord_id").eq(id)
						.execute();
				aRet.add(record);

				cursor.moveToNext();
			}

			cursor.close();
		}
		return aRet;
	}

	/**
	 * Every work row that belongs to one repair record, in the order SQLite returns them.
	 */
	public List<MRepairWork> getRepairWorkList(int repairRecordID) {
		String strSQL = " SELECT repairwork_id  from 'repairwork' where "
				+ "repair_record_id = " + repairRecordID;

		List<MRepairWork> aRet = new ArrayList<MRepairWork>();

		Cursor cursor = null;
		try {
			cursor = aDB.rawQuery(strSQL, new String[] {});
		} catch (Exception e) {
			LogMgt.debug(TAG, "DB has not been created or unkown error issued");
		}

		if (cursor == null) {
			LogMgt.debug(TAG, " getRepairWorkList faild ");
		} else {
			cursor.moveToFirst();

			while (!cursor.isAfterLast()) {
				int id = cursor.getInt(0);

				MRepairWork work = com.roscopeco.ormdroid.Entity
						.query(MRepairWork.class)
						.where("repairwork_id").eq(id).execute();
				aRet.add(work);
				cursor.moveToNext();
			}

			cursor.close();
		}
		return aRet;
	}

	/**
	 * Returns only the first work row of the record, or null when it has none or the query fails.
	 */
	public MRepairWork getRepairWork(int repairRecordID) {

		MRepairWork nRet = null;

		String strSQL = " SELECT repairwork_id  from 'repairwork' where "
				+ "repair_record_id = " + repairRecordID;

		Cursor cursor = null;
		try {
			cursor = aDB.rawQuery(strSQL, new String[] {});
		} catch (Exception e) {
			LogMgt.debug(TAG, "DB has not been created or unkown error issued");
		}

		if (cursor == null || cursor.getCount() < 1) {
			LogMgt.debug(TAG, " getRepairWork faild ");
		} else {
			cursor.moveToFirst();

			int id = cursor.getInt(0);

			MRepairWork work = com.roscopeco.ormdroid.Entity
					.query(MRepairWork.class).where("repairwork_id")
					.eq(id).execute();

			nRet = work;
		}
		return nRet;
	}

	/**
	 * Work rows are found through repair_record_id, so they are removed per record before the
	 * records themselves go. Only the first 9999 records, oldest first, have their work rows
	 * removed, while the final statement deletes every record of the vehicle.
	 */
	public void deleteAllRepairRecord(int vehicle_info_id) {

		List<MRepairRecord> list = getRepairRecord(vehicle_info_id, 0, 9999);
		if (list != null) {
			if (list.size() > 0) {
				MRepairRecord mrr = null;
				for (int i = 0; i < list.size(); i++) {
					mrr = list.get(i);
					aDB.execSQL("delete from repairwork"
							+ " where repair_record_id = " + mrr.getId());
				}

			}
		}

		try {
			aDB.execSQL("delete from repairrecord"
					+ " where vehicle_info_id = " + vehicle_info_id);
		} catch (Exception e) {
			LogMgt.debug(TAG, "DB has not been created or unkown error issued");
		}
	}

	public void deleteAllExchangeableItems(int vehicle_info_id) {

		try {
			aDB.execSQL("delete from exchangeableitem"
					+ " where vehicle_id = " + vehicle_info_id);
		} catch (Exception e) {
			LogMgt.debug(TAG, "DB has not been created or unkown error issued");
		}
	}

	/**
	 * Creates one item for each code from 0 to ITEM_CODE_LAST - 1, ties it to vehicleid and saves
	 * it at once. It does not look for existing items, so calling it for a vehicle that already
	 * has some adds another full set.
	 */
	public void createExchangleItem(int vehicleid) {

		MExchangeableItem[] items = new MExchangeableItem[ITEM_CODE_LAST];

		int ITEMCODE = 0;
		for (int i = 0; i < items.length; i++) {
			ITEMCODE = i;
			items[i] = new MExchangeableItem();
			items[i].setCode(ITEMCODE);
			items[i].setiVehcileID(vehicleid);
			items[i].save();
		}
	}

	/**
	 * Finds the stored item by vehicle id and item code. It first creates the full item set when
	 * the table is absent or the vehicle has no row with this code. It then copies next point,
	 * period, point at update and server item id onto the stored item. If the lookup still yields
	 * no entity, the argument is saved as a new row.
	 */
	public void updateExchangleItem(MExchangeableItem mRecord) {
		int vid = mRecord.getiVehcileID();
		int code = mRecord.getCode();

		String strSQL = "select name from sqlite_master where type='table' and name = 'exchangeableitem'";
		Cursor cursor = aDB.rawQuery(strSQL, new String[] {});

		// 테이블이나 항목이 없다면 새로 생성을 한다.
		strSQL = " SELECT EXCHANGEABLEITEM_ID  from 'exchangeableitem' where "
				+ "ITEMCODE = " + code + " and VEHICLE_ID = " + vid;

		// A missing exchangeableitem table gives a zero-row sqlite_master cursor, which leads to
		// creating the set through entity saves.
		if (cursor.getCount() == 0) {
			createExchangleItem(vid);
		} else {
			cursor = aDB.rawQuery(strSQL, new String[] {});
			if (cursor.getCount() == 0) {
				createExchangleItem(vid);
			}
		}

		try {
			cursor = aDB.rawQuery(strSQL, new String[] {});
		} catch (Exception e) {
			LogMgt.debug(TAG, "DB has not been created or unkown error issued");
		}

		if (cursor == null) {
			LogMgt.debug(TAG, " updateExchangleItem faild ");
		} else {
			// A matching row is expected after the creation step; if several match, the first one
			// is used.
			cursor.moveToFirst();

			int id = cursor.getInt(0);

			MExchangeableItem item = com.roscopeco.ormdroid.Entity
					.query(MExchangeableItem.class)
					.whereId("EXCHANGEABLEITEM_ID").eq(id)
					.execute();

			if (item == null) {
				LogMgt.debug(TAG, " updateExchangleItem  newist not exits "
						+ mRecord);

				mRecord.save();
			} else {

				item.setNextPoint(mRecord.getNextPoint());
				item.setPeriodic(mRecord.getPeriodic());
				item.setPointAtUpdated(mRecord.getPointAtUpdated());
				item.setServer_item_id(mRecord.getServer_item_id());

				item.save();
			}
		}
	}

	public List<MExchangeableItem> getExchangeableItems(int vehicleID) {

		List<MExchangeableItem> eList = new ArrayList<MExchangeableItem>();
		// Uses the lowercase vehicle_id; SQLite column names are case-insensitive, so this is the
		// same column as the VEHICLE_ID used in updateExchangleItem.
		String strSQL = " SELECT EXCHANGEABLEITEM_ID from 'exchangeableitem' where "
				+ "vehicle_id = " + vehicleID;

		Cursor cursor = null;
		try {
			cursor = aDB.rawQuery(strSQL, new String[] {});
		} catch (Exception e) {
			LogMgt.debug(TAG, "DB has not been created or unkown error detected");
		}

		if (cursor == null) {
			LogMgt.debug(TAG, " getDrivingRecordList faild ");
		} else {
			cursor.moveToFirst();

			while (!cursor.isAfterLast()) {
				int id = cursor.getInt(0);

				MExchangeableItem item = com.roscopeco.ormdroid.Entity
						.query(MExchangeableItem.class)
						.where("EXCHANGEABLEITEM_ID").eq(id)
						.execute();
				eList.add(item);
				cursor.moveToNext();
			}

			cursor.close();
		}
		return eList;

	}

	/**
	 * Saves the fault code entry and returns 0.
	 */
	public int temporaryAddNewistDTC(MDTC mDTC) {
		int aRet = 0;

		mDTC.save();

		return aRet;
	}

	// 차량의 DTC 리스트들을 획득한다. (Limit 와 Offset 적용)
	public List<MDTC> temporaryGetDTCList(int vehicle_info_id, int offset,
			int limit) {
		// Fault code rows are tied to the vehicle through vehicle_driving_info_id and listed
		// newest first by datetime(check_date), paged the same way as getDrivingRecordList.
		String strSQL = " SELECT dtc_id  from 'dtc' where "
				+ "vehicle_driving_info_id = " + vehicle_info_id
				+ " ORDER BY datetime(check_date) DESC LIMIT "
				+ limit + " OFFSET " + offset;

		List<MDTC> aRet = new ArrayList<MDTC>();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		Cursor cursor = null;
		try {
			cursor = aDB.rawQuery(strSQL, new String[] {});
		} catch (Exception e) {
			LogMgt.debug(TAG, "DB has not been created or unkown error detected");
		}
		if (cursor == null) {
			LogMgt.debug(TAG, " getDrivingRecordList faild ");
		} else {
			cursor.moveToFirst();

			while (!cursor.isAfterLast()) {

				int id = cursor.getInt(0);

				MDTC dtc = com.roscopeco.ormdroid.Entity.query(MDTC.class)
						.where("dtc_id").eq(id).execute();
				aRet.add(dtc);
				cursor.moveToNext();
			}

			cursor.close();
		}

		return aRet;
	}

	public List<MDTC> findDTCRecordListByDate(int vehicle_info_id, String regDate) {
		// Keeps entries checked strictly after regDate as compared by datetime(); unlike
		// temporaryGetDTCList, the ORDER BY uses the raw check_date text.
		String strSQL = " SELECT dtc_id  from 'dtc' where "
				+ "vehicle_driving_info_id = " + vehicle_info_id
				+ " and datetime(check_date) > datetime(?) ORDER BY check_date DESC";

		List<MDTC> aRet = new ArrayList<MDTC>();

		Cursor cursor = null;
		try {
			cursor = aDB.rawQuery(strSQL,
					new String[] { String.valueOf(regDate) });
		} catch (Exception e) {
			LogMgt.debug(TAG, "DB has not been created or unkown error detected");
		}

		if (cursor == null) {
			LogMgt.debug(TAG, " findDTCRecordListByDate faild ");
		} else {
			cursor.moveToFirst();

			while (!cursor.isAfterLast()) {
				int id = cursor.getInt(0);

				MDTC dtc = com.roscopeco.ormdroid.Entity.query(MDTC.class)
						.where("dtc_id").eq(id).execute();
				aRet.add(dtc);
				cursor.moveToNext();
			}

			cursor.close();
		}
		return aRet;
	}

	public List<MDTC> getDTCRecordList(int vehicle_info_id, String regDate) {
		// Exact text match on check_date, so only entries stored with that precise string are
		// returned.
		String strSQL = " SELECT dtc_id  from 'dtc' where "
				+ "vehicle_driving_info_id = " + vehicle_info_id
				+ " and check_date = ? ORDER BY check_date DESC";

		List<MDTC> aRet = new ArrayList<MDTC>();

		Cursor cursor = null;
		try {
			cursor = aDB.rawQuery(strSQL,
					new String[] { String.valueOf(regDate) });
		} catch (Exception e) {
			LogMgt.debug(TAG, "DB has not been created or unkown error detected");
		}

		if (cursor == null) {
			LogMgt.debug(TAG, " findDTCRecordListByDate faild ");
		} else {
			cursor.moveToFirst();

			while (!cursor.isAfterLast()) {
				int id = cursor.getInt(0);

				MDTC dtc = com.roscopeco.ormdroid.Entity.query(MDTC.class)
						.where("dtc_id").eq(id).execute();
				aRet.add(dtc);
				cursor.moveToNext();
			}

			cursor.close();
		}
		return aRet;
	}

	public void deleteDTCRecord(int vehicleID) {
		try {
			aDB.execSQL("delete from dtc where "
					+ "vehicle_driving_info_id = " + vehicleID);
		} catch (Exception e) {
			LogMgt.debug(TAG, "DB has not been created or unkown error issued");
		}
	}

	/**
	 * Deletes a single entry by its primary key; the vehicle's other fault code rows stay.
	 */
	public void deleteDTCRecordByID(int dtcID) {
		try {
			aDB.execSQL("delete from dtc where dtc_id = ?", new Object[] { dtcID });
		} catch (Exception e) {
			LogMgt.debug(TAG, "DB has not been created or unkown error issued");
		}
	}

	/**
	 * Walks every matching row and keeps the last one, so with several drivinginfo rows it can
	 * return a different row from getDrivinginfo, which keeps the first; null when none match.
	 */
	public MDrivingInfo getDrivingInfoBYVehcileID(int id) {
		MDrivingInfo aRet = null;

		String strSQL = " SELECT drivinginfo_id  from 'drivinginfo' WHERE "
				+ "vehicleinfo_id = " + id;

		Cursor cursor = null;
		try {
			cursor = aDB.rawQuery(strSQL, new String[] {});
		} catch (Exception e) {
			LogMgt.debug(TAG, "DB has not been created or unkown error detected");
		}

		if (cursor == null) {
			LogMgt.debug(TAG, " getDrivingInfoBYVehcileID faild ");
		} else {
			cursor.moveToFirst();

			while (!cursor.isAfterLast()) {
				int drvinginfo_id = cursor.getInt(0);
				MDrivingInfo info = com.roscopeco.ormdroid.Entity
						.query(MDrivingInfo.class).where("drivinginfo_id")
						.eq(drvinginfo_id).execute();
				aRet = info;
				cursor.moveToNext();
			}
		}

		return aRet;
	}

	/**
	 * Returns the literal text "null", not a Java null, when the table is missing or the vehicle
	 * has no record, so callers compare against that string. Otherwise it returns the largest
	 * CREATED_DATE in text order.
	 */
	public String getLatestRepairRecordDate(int vehicleID) {

		String strSQL = "select name from sqlite_master where type='table' and name = 'repairrecord'";
		Cursor cursor = aDB.rawQuery(strSQL, new String[] {});

		String sDate = null;

		if (cursor.getCount() == 0) {
			sDate = "null";
		} else {
			strSQL = "SELECT CREATED_DATE from "
					+ "'repairrecord' WHERE "
					+ "vehicle_info_id = " + vehicleID
					+ " ORDER BY CREATED_DATE"
					+ " DESC LIMIT 1";

			cursor = null;
			try {
				cursor = aDB.rawQuery(strSQL, new String[] {});
			} catch (Exception e) {
				LogMgt.debug(TAG,
						"DB has not been created or unkown error detected");
			}

			if (cursor.getCount() == 0) {
				LogMgt.debug(TAG, " getLatestRepairRecordDate faild ");
				sDate = "null";
			} else {
				cursor.moveToFirst();
				sDate = cursor.getString(0);
			}
		}

		return sDate;
	}

	/**
	 * Links the shop to vehicle id and saves it with no duplicate check.
	 */
	public MRepairShop addRepairShop(MRepairShop mRepairShop, int id) {
		LogMgt.debug(TAG, "addMRepairShop");
		mRepairShop.setVehicleinfoid(id);
		mRepairShop.save();

		return mRepairShop;
	}

	/**
	 * Links the reservation to vehicle id and saves it as given, with no duplicate check.
	 */
	public MRepairReservation addRepairReservation(
			MRepairReservation mRepairReservation, int id) {
		LogMgt.debug(TAG, "addRepairReservation");
		mRepairReservation.setVehicleID(id);
		mRepairReservation.save();
		return mRepairReservation;
	}

	/**
	 * Save errors are logged and dropped, and the argument is returned either way.
	 */
	public MRepairReservation updateRepairReservation(
			MRepairReservation mRepairReservation) {
		LogMgt.debug(TAG, "addRepairReservation");

		try {
			mRepairReservation.save();
		} catch (Exception e) {
			LogMgt.debug(TAG, "DB has not been created or unkown error issued");
		}

		return mRepairReservation;
	}

	/**
	 * Returns null rather than an empty list when the repairreservation table does not exist.
	 * Otherwise it returns the vehicle's reservations whose canceled column holds the text N,
	 * earliest reservation_date first.
	 */
	public List<MRepairReservation> getRepairReservations(int vehicleID) {
		LogMgt.debug(TAG, "getRepairReservation");
		List<MRepairReservation> aRet = new ArrayList<MRepairReservation>();
		String strSQL = "select name from sqlite_master where type='table' and name = 'repairreservation'";
		Cursor cursor = aDB.rawQuery(strSQL, new String[] {});

		if (cursor.getCount() == 0) {
			aRet = null;
		} else {
			strSQL = " SELECT reservation_id  from 'repairreservation' WHERE "
					+ "vehicle_id = " + vehicleID
					+ " and canceled = 'N' ORDER BY "
					+ "reservation_date ASC";

			try {
				cursor = aDB.rawQuery(strSQL, new String[] {});
			} catch (Exception e) {
				LogMgt.debug(TAG,
						"DB has not been created or unkown error detected");
			}
			if (cursor == null) {
				LogMgt.debug(TAG, " getRepairReservation faild ");
				aRet = null;
			} else {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					int id = cursor.getInt(0);
					MRepairReservation reservation = com.roscopeco.ormdroid.Entity
							.query(MRepairReservation.class)
							.where("reservation_id").eq(id).execute();
					aRet.add(reservation);
					cursor.moveToNext();
				}
			}
		}
		return aRet;
	}

	public List<MRepairReservation> getRepairReservations(int vehicleID,
			String date) {
		LogMgt.debug(TAG, "getRepairReservation");
		List<MRepairReservation> aRet = new ArrayList<MRepairReservation>();
		String strSQL = "select name from sqlite_master where type='table' and name = 'repairreservation'";
		Cursor cursor = aDB.rawQuery(strSQL, new String[] {});

		if (cursor.getCount() == 0) {
			aRet = null;
		} else {
			strSQL = " SELECT reservation_id  from 'repairreservation' WHERE "
					+ "vehicle_id = " + vehicleID
					+ " and canceled = 'N' and "
					+ "reservation_date=? ORDER BY reservation_date"
					+ " ASC";

			try {
				cursor = aDB.rawQuery(strSQL,
						new String[] { String.valueOf(date) });
			} catch (Exception e) {
				LogMgt.debug(TAG,
						"DB has not been created or unkown error detected");
			}
			if (cursor == null) {
				LogMgt.debug(TAG, " getRepairReservation faild ");
				aRet = null;
			} else {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					int id = cursor.getInt(0);
					MRepairReservation reservation = com.roscopeco.ormdroid.Entity
							.query(MRepairReservation.class)
							.where("reservation_id").eq(id).execute();
					aRet.add(reservation);
					cursor.moveToNext();
				}
			}
		}
		return aRet;
	}

	/**
	 * Removes the vehicle's reservations once reservation_date plus one day is earlier than local
	 * now; for example, one dated at 10:00 goes after 10:00 the following day. Returns 0 whatever
	 * happens.
	 */
	public int deleteOldRepairReservation(int vehicleID) {
		int nRet = 0;

		try {
			aDB.execSQL("delete from repairreservation"
					+ " where vehicle_id = "
					+ vehicleID
					+ " and datetime(reservation_date, '+1 day') < "
					+ "datetime('now', 'localtime')");
		} catch (Exception e) {
			LogMgt.debug(TAG, "DB has not been created or unkown error issued");
		}

		return nRet;
	}

	/**
	 * Removes one reservation by id; errors are logged and the result is 0 either way.
	 */
	public int deleteRepairReservation(int reservationID) {
		int nRet = 0;

		try {
			aDB.execSQL("delete from repairreservation"
					+ " where reservation_id = "
					+ reservationID);
		} catch (Exception e) {
			LogMgt.debug(TAG, "DB has not been created or unkown error issued");
		}

		return nRet;
	}

	/**
	 * Removes every reservation of the vehicle, past, future and canceled alike; returns 0.
	 */
	public int deleteAllRepairReservation(int vehicleID) {
		int nRet = 0;

		try {
			aDB.execSQL("delete from repairreservation"
					+ " where vehicle_id = "
					+ vehicleID);
		} catch (Exception e) {
			LogMgt.debug(TAG, "DB has not been created or unkown error issued");
		}

		return nRet;
	}

	/**
	 * Filters VEHICLE_DRIVINGINFO_ID with the vehicle id, matching the column the trip queries
	 * use.
	 */
	public int deleteDrivingRecord(int vehicleID) {
		int nRet = 0;

		try {
			aDB.execSQL("delete from drivingrecord"
					+ " where VEHICLE_DRIVINGINFO_ID"
					+ " = " + vehicleID);
		} catch (Exception e) {
			LogMgt.debug(TAG, "DB has not been created or unkown error issued");
		}

		return nRet;
	}

	/**
	 * Removes every trip row that shares the trip id.
	 */
	public int deleteDrivingRecordByTripId(int trip_id) {
		int nRet = 0;

		try {
			aDB.execSQL("delete from drivingrecord"
					+ " where TRIP_ID = " + trip_id);
		} catch (Exception e) {
			LogMgt.debug(TAG, "DB has not been created or unkown error issued");
		}

		return nRet;
	}

	/**
	 * Removes the vehicle's drivinginfo rows, matched on vehicleinfo_id.
	 */
	public int deleteDrivingInfo(int vehicleID) {
		int nRet = 0;

		try {
			aDB.execSQL("delete from drivinginfo where "
					+ "vehicleinfo_id = " + vehicleID);
		} catch (Exception e) {
			LogMgt.debug(TAG, "DB has not been created or unkown error issued");
		}

		return nRet;
	}

	/**
	 * Removes the vehicle's devices, matched on vehicleinfovid.
	 */
	public int deleteVIDevice(int vehicleID) {
		int nRet = 0;

		try {
			aDB.execSQL("delete from videvice where "
					+ "vehicleinfovid = " + vehicleID);
		} catch (Exception e) {
			LogMgt.debug(TAG, "DB has not been created or unkown error issued");
		}

		return nRet;
	}

	/**
	 * True when any videvice row holds exactly this code; false when the table does not exist yet.
	 */
	public boolean isVIDCode(String vidCode) {
		boolean result = false;

		String strSQL = "select name from sqlite_master where type='table' and name = 'videvice'";
		Cursor cursor = aDB.rawQuery(strSQL, new String[] {});

		if (cursor.getCount() == 0) {
			result = false;
		} else {
			strSQL = " SELECT videvice_id  from 'videvice' where vidcode = ?";

			cursor = null;
			try {
				cursor = aDB.rawQuery(strSQL,
						new String[] { String.valueOf(vidCode) });
			} catch (Exception e) {
				LogMgt.debug(TAG, "DB has not been created or unkown error issued");
			}
			if (cursor.getCount() == 0) {
				LogMgt.debug(TAG, " checkVIDCode null ");
				result = false;
			} else {
				result = true;
			}
		}

		return result;
	}

	/**
	 * Checks for the vehicleinfo table first, so a fresh database answers false instead of raising
	 * an error on the missing table.
	 */
	public boolean isPlateNumber(String plateNumber) {
		boolean result = false;

		String strSQL = "select name from sqlite_master where type='table' and name = 'vehicleinfo'";
		Cursor cursor = aDB.rawQuery(strSQL, new String[] {});

		if (cursor.getCount() == 0) {
			result = false;
		} else {
			cursor.close();
			strSQL = " SELECT vehicleinfo_id  from 'vehicleinfo' where plate_name = ?";

			cursor = aDB.rawQuery(strSQL,
					new String[] { String.valueOf(plateNumber) });
			if (cursor.getCount() == 0) {
				LogMgt.debug(TAG, " isPlateNumber null ");
				result = false;
			} else {
				result = true;
			}
		}

		cursor.close();
		return result;

	}

	/**
	 * Writes the score to every row with the record's trip id, bypassing the entity, so an
	 * MDrivingRecord already loaded in memory keeps its old score value.
	 */
	public void updateEcoScore(MDrivingRecord record, int ecoScore) {
		int trip_id = record.getTripID();

		ContentValues args = new ContentValues();
		args.put("ECO_SCORE", ecoScore);

		aDB.update("drivingrecord", args, "TRIP_ID" + "=" + trip_id, null);
	}

	/**
	 * Same pattern as updateEcoScore for SAFE_SCORE, keyed by the record's trip id.
	 */
	public void updateSafeScore(MDrivingRecord record, int safeScore) {
		int trip_id = record.getTripID();

		ContentValues args = new ContentValues();
		args.put("SAFE_SCORE", safeScore);

		aDB.update("drivingrecord", args, "TRIP_ID" + "=" + trip_id, null);
	}

	/**
	 * Writes only this vehicle's selecteced flag; the flags of other vehicles are left as they
	 * are, so clearing them is up to the caller.
	 */
	public void setSelected(MVehicleInfo theInfo) {
		int id = theInfo.getId();

		ContentValues args = new ContentValues();
		args.put("selecteced", theInfo.getSelecteced());

		aDB.update("vehicleinfo", args, "vehicleinfo_id" + "=" + id, null);
	}

	/**
	 * Calls open first, so it works without an earlier open as long as getInstance has set a
	 * Context. It deletes every vehicle row and then every device row when the videvice table
	 * exists; all other tables keep their rows.
	 */
	public void clearVehicleInfoNVidevice() {
		open();
		String tableName = "videvice";
		boolean tableExist = false;

		Cursor cursor = aDB
				.rawQuery(
						"select DISTINCT tbl_name from sqlite_master where tbl_name = '"
								+ tableName + "'", null);
		// Table existence is checked because deleting from a missing table raises an error, and
		// the device delete below has no catch.
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				cursor.close();
				tableExist = true;
			}
			cursor.close();
		}

		try {
			aDB.execSQL("delete from vehicleinfo");
		} catch (Exception e) {
			LogMgt.debug(TAG, "DB has not been created or unkown error issued");
		}
		if (tableExist) {
			aDB.execSQL("delete  from videvice ");
		}
	}

	public List<MDrivingRecord> getDrivingRecordList(int vehicle_info_id) {
		// Unpaged form of getDrivingRecordList: every trip of the vehicle, newest END_DATE first.
		String strSQL = " SELECT drivingrecord_id  from 'drivingrecord' where "
				+ "VEHICLE_DRIVINGINFO_ID = " + vehicle_info_id
				+ " ORDER BY END_DATE DESC;";

		List<MDrivingRecord> aRet = new ArrayList<MDrivingRecord>();

		Cursor cursor = null;
		try {
			cursor = aDB.rawQuery(strSQL, new String[] {});
		} catch (Exception e) {
			LogMgt.debug(TAG, "DB has not been created or unkown error detected");
		}

		if (cursor == null) {
			LogMgt.debug(TAG, " getDrivingRecordList faild ");
		} else {
			cursor.moveToFirst();

			while (!cursor.isAfterLast()) {
				int id = cursor.getInt(0);

				MDrivingRecord record = com.roscopeco.ormdroid.Entity
						.query(MDrivingRecord.class)
						.where("drivingrecord_id").eq(id)
						.execute();

				aRet.add(record);
				cursor.moveToNext();
			}

			cursor.close();
		}

		return aRet;
	}
}
