/*
 * Captures one trip in the "drivingrecord" table through ormdroid's Entity base. It records start
 * and end times, coordinates, addresses and FLI readings, along with distance and speed figures
 * and event counts. It also stores the time spent in the eco, idle, fuel-cut and acceleration
 * bands, plus safety and economy scores. It links to a driving-info row by vehicleDrivingInfoID
 * and keeps a separate server-side id. Most columns are public annotated fields with plain
 * accessors, and a few fields carry defaults so that a new record starts with known values.
 */
package kr.co.telvovo.viewcar.model;

import com.roscopeco.ormdroid.Column;
import com.roscopeco.ormdroid.Entity;
import com.roscopeco.ormdroid.Table;

import org.codehaus.jackson.annotate.JsonIgnore;

/**
 * 드라이빙 레코드 클래스
 *
 */
@Table(name="drivingrecord")
public class MDrivingRecord extends Entity {
	
	
	/**
	 * These five columns are private fields, so outside code reaches them only through the
	 * accessors below.
	 */
	@Column(name="LISTENER_TYPE")
	private String listenerType;

	/**
	 * The start and end GPS states are strings, not booleans, so they hold whatever text the
	 * caller stores.
	 */
	@Column(name="START_GPS_ON_OFF")
	private String startGpsOnOff;

	@Column(name="END_GPS_ON_OFF")
	private String endGpsOnOff;

	/**
	 * Firmware and app versions are stored as text, so each record carries its own pair of version
	 * strings.
	 */
	@Column(name="FIRMWARE_VERSION")
	private String firmwareVer;

	@Column(name="APP_VERSION")
	private String appVer;

	public String getListenerType() {
		return listenerType;
	}
	public void setListenerType(String listenerType) {
		this.listenerType = listenerType;
	}
	public String getStartGpsOnOff() {
		return startGpsOnOff;
	}
	public void setStartGpsOnOff(String startGpsOnOff) {
		this.startGpsOnOff = startGpsOnOff;
	}
	public String getEndGpsOnOff() {
		return endGpsOnOff;
	}
	public void setEndGpsOnOff(String endGpsOnOff) {
		this.endGpsOnOff = endGpsOnOff;
	}
	public String getFirmwareVer() {
		return firmwareVer;
	}
	public void setFirmwareVer(String firmwareVer) {
		this.firmwareVer = firmwareVer;
	}
	public String getAppVer() {
		return appVer;
	}
	public void setAppVer(String appVer) {
		this.appVer = appVer;
	} 

	/**
	 * Unlike the neighbouring columns, vidCode, phone and plateNum carry no Column annotation.
	 */
	private String vidCode;

	private String phone;

	public String getVidCode() {
		return vidCode;
	}
	public void setVidCode(String vidCode) {
		this.vidCode = vidCode;
	}

	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	
	private String plateNum;

	public String getPlateNum() {
		return plateNum;
	}
	public void setPlateNum(String plateNum) {
		this.plateNum = plateNum;
	}
	
	/**
	* 경제속도 저속 구간 유지 카운트
	*/
	@Column(name="ECONOMIC_SPEED_COUNT")
	public int economicSpeedCount;
	
	public int getEconomicSpeedCount() {
		return economicSpeedCount;
	}
	public void setEconomicSpeedCount(int economicSpeedCount) {
		this.economicSpeedCount = economicSpeedCount;
	}
	
	/**
	* 고회전 카운트
	*/
	@Column(name="HIGH_RPM_COUNT")
	public int highRpmCount;

	public int getHighRpmCount() {
		return highRpmCount;
	}
	public void setHighRpmCount(int highRpmCount) {
		this.highRpmCount = highRpmCount;
	}	 
	
	/**
	 * 급가속 카운트
	 */
	@Column(name="SUDDEN_START_CNT")
	public int suddenStartCount;

	public int getSuddenStartCount() {
		return suddenStartCount;
	}
	public void setSuddenStartCount(int suddenStartCount) {
		this.suddenStartCount = suddenStartCount;
	}

	/**
	 * 급정거 카운트
	 */
	@Column(name="SUDDEN_STOP_CNT")
	public int suddenStop;

	public int getSuddenStop() {
		return suddenStop;
	}
	public void setSuddenStop(int suddenStop) {
		this.suddenStop = suddenStop;
	}

	/**
	 * vidid maps to the VIDID column, while vidCode above is a separate field; setting one does
	 * not change the other.
	 */
	@Column(name="VIDID")
	public String vidid;

	public String getVidid() {
		return vidid;
	}
	public void setVidid(String vidid) {
		this.vidid = vidid;
	}

	/**
	 * The field starts with a fixed non-empty string, so a record whose comment is never set holds
	 * that default rather than null.
	 */
	@Column(name="COMMNET")
	public String comment = "\uc5c5\ubb34\uc6a9";

	public String getComment() {
		return comment;
	}
	public void setComment(String comment) {
		this.comment = comment;
	}	 	

	/**
	 * The four scores start at -1 instead of 0, so a record whose score was never assigned reads
	 * -1 rather than 0.
	 */
	@Column(name="ASAFE_SCORE")
	public int aSafeScore = -1;
	public int getaSafeScore() {
		return aSafeScore;
	}
	public void setaSafeScore(int aSafeScore) {
		this.aSafeScore = aSafeScore;
	}

	@Column(name="AECO_SCORE")
	public int aEcoScore = -1;
	public int getaEcoScore() {
		return aEcoScore;
	}
	public void setaEcoScore(int aEcoScore) {
		this.aEcoScore = aEcoScore;
	}

	@Column(name="SAFE_SCORE")
	public int safeScore = -1;  //안전 운행 수치
	public int getSafeScore() {
		return safeScore;
	}
	public void setSafeScore(int safeScore) {
		this.safeScore = safeScore;
	}

	@Column(name="ECO_SCORE")
	public int ecoScore = -1;	//연비 효율 수치
	public int getEcoScore() {
		return ecoScore;
	}
	public void setEcoScore(int ecoScore) {
		this.ecoScore = ecoScore;
	}

	/**
	 * These primitive setters sit alongside boxed getters further down; a double argument selects
	 * these overloads over the Double versions of setStartFLI and setEndFLI.
	 */
	public void setStartLongitude(double startLongitude) {
		this.startLongitude = startLongitude;
	}
	public void setStartLatitude(double startLatitude) {
		this.startLatitude = startLatitude;
	}
	public void setEndLongitude(double endLongitude) {
		this.endLongitude = endLongitude;
	}
	public void setEndLatitude(double endLatitude) {
		this.endLatitude = endLatitude;
	}
	public void setStartFLI(double startFLI) {
		this.startFLI = startFLI;
	}
	public void setEndFLI(double endFLI) {
		this.endFLI = endFLI;
	}

	/**
	 * 등록된 id값
	 */
	@Column(name="drivingrecord_id",primaryKey = true)
	public int		id;

	public String getStartAddress() {
		return startAddress;
	}

	public void setStartAddress(String startAddress) {
		this.startAddress = startAddress;
	}

	/**
	 * Jackson derives the property name endtAddress from this getter, while storage uses the
	 * END_ADDRESS column named in the annotation.
	 */
	public String getEndtAddress() {
		return endtAddress;
	}

	public void setEndtAddress(String endtAddress) {
		this.endtAddress = endtAddress;
	}

	@Column(name="START_ADDRESS")
	public String startAddress;


	@Column(name="END_ADDRESS")
	public String endtAddress;



	/**
	 * Coordinates and FLI values default to 0, so an unset position reads as 0,0 rather than null.
	 */
	@Column(name="START_LONGITUDE")
	public double startLongitude = 0;


	@Column(name="START_LATITUDE")
	public double startLatitude = 0;

	/**
	 * Each getter boxes its double into a Double, so it never returns null even when no position
	 * was recorded.
	 */
	public Double getStartLongitude() {
		return startLongitude;
	}
	public Double getStartLatitude() {
		return startLatitude;
	}
	public Double getEndLongitude() {
		return endLongitude;
	}
	public Double getEndLatitude() {
		return endLatitude;
	}
	public Double getStartFLI() {
		return startFLI;
	}
	/**
	 * The boxed overload is marked JsonIgnore for Jackson; calling it with a null Double throws
	 * NullPointerException on unboxing.
	 */
	@JsonIgnore
	public void setStartFLI(Double startFLI) {
		this.startFLI = startFLI;
	}
	public Double getEndFLI() {
		return endFLI;
	}
	@JsonIgnore
	public void setEndFLI(Double endFLI) {
		this.endFLI = endFLI;
	}

	@Column(name="END_LONGITUDE")
	public double endLongitude = 0;

	@Column(name="END_LATITUDE")
	public double endLatitude = 0;  	

	@Column(name="START_FLI")
	public double startFLI = 0;

	@Column(name="END_FLI")
	public double endFLI = 0;

	/**
	 * 서버 존재 여부
	 */
	@Column(name="driving_record_server_id")
	public int		server;

	/**
	 * 드라이빙 모드 간 구분 시키는 식별자(시동을 걸고 끄면 0으로 증가)
	 */	
	@Column(name="TRIP_ID")
	public int tripID;

	/**
	 * tripID is a plain int with no bounds, and the setter stores any value, including negatives.
	 */
	public int getTripID() {
		return tripID;
	}

	public void setTripID(int tripID) {
		this.tripID = tripID;
	}

	@Column(name="PHONE_BTMAC")
	public String phoneBTMAC;

	public String getPhoneBTMAC() {
		return phoneBTMAC;
	}

	public void setPhoneBTMAC(String phoneBTMAC) {
		this.phoneBTMAC = phoneBTMAC;
	}

	/**
	 * 예열시간
	 */
	@Column(name="WARMUP_TIME")
	public int warmupTime;

	public int getWarmupTime() {
		return warmupTime;
	}

	public void setWarmupTime(int warmupTime) {
		this.warmupTime = warmupTime;
	}

	/**
	 * CO2 배출량
	 */
	@Column(name="CO2_EMISSION")
	public int co2Emission;

	/**
	 * CO2 emission and fuel usage are ints, so only whole amounts can be stored and any fraction
	 * must be dropped before the call.
	 */
	public int getCo2Emission() {
		return co2Emission;
	}

	public void setCo2Emission(int co2Emission) {
		this.co2Emission = co2Emission;
	}

	/**
	 * 연료소비량
	 */
	@Column(name="FUEL_USAGE")
	public int fuelUsage;

	public int getFuelUsage() {
		return fuelUsage;
	}

	public void setFuelUsage(int fuelUsage) {
		this.fuelUsage = fuelUsage;
	}

	/**
	 * 급가속 카운트
	 */
	@Column(name="ACC_COUNT")
	public int accCount;

	/**
	 * accCount and suddenStartCount are separate columns, ACC_COUNT and SUDDEN_START_CNT, and each
	 * is set on its own.
	 */
	public int getAccCount() {
		return accCount;
	}

	public void setAccCount(int accCount) {
		this.accCount = accCount;
	}

	/**
	 * 급감속 카운트
	 */
	@Column(name="DECC_COUNT")
	public int deccCount;

	public int getDeccCount() {
		return deccCount;
	}

	public void setDeccCount(int deccCount) {
		this.deccCount = deccCount;
	}

	/**
	 * 기준 속도 이상 지속 시간 
	 */
	@Column(name="CONST_TIME")
	public int constTime;

	public int getConstTime() {
		return constTime;
	}

	public void setConstTime(int constTime) {
		this.constTime = constTime;
	}

	/**
	 * 연비구간
	 */
	@Column(name="ECO_TIME")
	public int ecoTime;

	/**
	 * The band durations ecoTime, fuelCutTime, accTime and idleTime are independent ints, and no
	 * code here requires them to add up to the trip length.
	 */
	public int getEcoTime() {
		return ecoTime;
	}

	public void setEcoTime(int ecoTime) {
		this.ecoTime = ecoTime;
	}

	/**
	 * 연료차단 구간
	 */
	@Column(name="FUELCUT_TIME")
	public int fuelCutTime;

	public int getFuelCutTime() {
		return fuelCutTime;
	}

	public void setFuelCutTime(int fuelCutTime) {
		this.fuelCutTime = fuelCutTime;
	}

	/**
	 * 급가속 구간
	 */
	@Column(name="ACC_TIME")
	public int accTime;

	public int getAccTime() {
		return accTime;
	}

	public void setAccTime(int accTime) {
		this.accTime = accTime;
	}

	/**
	 * 공회전 구간
	 */
	@Column(name="IDLE_TIME")
	public int idleTime;

	public int getIdleTime() {
		return idleTime;
	}

	public void setIdleTime(int idleTime) {
		this.idleTime = idleTime;
	}


	/**
	 * 드라이빙 레코드 간 구분 시키는 식별자
	 */	
	@Column(name="VEHICLE_DRIVINGINFO_ID")
	public int vehicleDrivingInfoID;

	/**
	 * 드라이빙 레코드 서버 식별자
	 */	

	@Column(name="VEHICLE_DRIVINGINFO_SERVER_ID")
	public int vehicleDrivingInfoServerID;
	/**
	 * 시작시간
	 */
	@Column(name="START_DATE")
	public String startDate;
	/**
	 * 끝난 시간
	 */
	@Column(name="END_DATE")
	public String endDate;
	/**
	 * 주행거리
	 */
	@Column(name="DISTANCE")
	public int distance;
	/**
	 * 총 주행거리
	 */
	@Column(name="TOTAL_DISTANCE")
	public int totaldistance;
	/**
	 * 평균 속도
	 */
	@Column(name="MEAN_SPEED")
	public int meanSpeed;
	/**
	 * 최고 속도
	 */
	@Column(name="HIGEST_SPEED")
	public int highestSpeed;
	/**
	 * 배터리
	 */
	@Column(name="BATTERY_VOLTAGE")
	public int batteryVoltage;
	/**
	 * 냉각수 온도
	 */
	@Column(name="COOLANT_TEMPAERITURE")
	public int coolantTempaerature;
	/**
	 * 연비
	 */
	@Column(name="FUEL_EFFICIENCY")
	public int fuelefficiency;
	/**
	 * 연비수준
	 */
	@Column(name="ECO_LEVEL")
	public int ecoLevel;  //1 - 양호, 0 - 보통. -1 미흡

	/**
	 * vehicleDrivingInfoServerID is independent of vehicleDrivingInfoID; setting one does not
	 * change the other.
	 */
	public int getVehicleDrivingInfoServerID() {
		return vehicleDrivingInfoServerID;
	}
	public void setVehicleDrivingInfoServerID(int vehicleDrivingInfoServerID) {
		this.vehicleDrivingInfoServerID = vehicleDrivingInfoServerID;
	}
	/**
	 * id backs the drivingrecord_id primary key column and, as an int, reads 0 before a value is
	 * assigned.
	 */
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	/**
	 * server holds the driving_record_server_id column as a plain int, which is 0 until it is set.
	 */
	public int getServer() {
		return server;
	}
	public void setServer(int server) {
		this.server = server;
	}

	public int getVehicleDrivingInfoID() {
		return vehicleDrivingInfoID;
	}
	public void setVehicleDrivingInfoID(int vehicleDrivingInfoID) {
		this.vehicleDrivingInfoID = vehicleDrivingInfoID;
	}

	/**
	 * Start and end dates are stored as given, with no parsing or ordering check.
	 */
	public String getStartDate() {
		return startDate;
	}
	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}
	public String getEndDate() {
		return endDate;
	}
	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}
	public int getDistance() {
		return distance;
	}
	public void setDistance(int distance) {
		this.distance = distance;
	}
	/**
	 * Writes only this record's TOTAL_DISTANCE value; MDrivingInfo.totaldistance is a separate
	 * field that is not updated from here.
	 */
	public int getTotaldistance() {
		return totaldistance;
	}
	public void setTotaldistance(int totaldistance) {
		this.totaldistance = totaldistance;
	}
	/**
	 * Speeds are ints, so only whole values can be stored.
	 */
	public int getMeanSpeed() {
		return meanSpeed;
	}
	public void setMeanSpeed(int meanSpeed) {
		this.meanSpeed = meanSpeed;
	}
	public int getHighestSpeed() {
		return highestSpeed;
	}
	public void setHighestSpeed(int highestSpeed) {
		this.highestSpeed = highestSpeed;
	}
	public int getBatteryVoltage() {
		return batteryVoltage;
	}
	public void setBatteryVoltage(int batteryVoltage) {
		this.batteryVoltage = batteryVoltage;
	}
	public int getCoolantTempaerature() {
		return coolantTempaerature;
	}
	public void setCoolantTempaerature(int coolantTempaerature) {
		this.coolantTempaerature = coolantTempaerature;
	}
	public int getFuelefficiency() {
		return fuelefficiency;
	}
	public void setFuelefficiency(int fuelefficiency) {
		this.fuelefficiency = fuelefficiency;
	}
	/**
	 * ecoLevel is an int, so values outside the three listed in its field comment are accepted
	 * without any check.
	 */
	public int getEcoLevel() {
		return ecoLevel;
	}
	public void setEcoLevel(int ecoLevel) {
		this.ecoLevel = ecoLevel;
	}	 
}
