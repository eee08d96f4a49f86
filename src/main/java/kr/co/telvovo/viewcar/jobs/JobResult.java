/*
 * Result objects for jobs, built through makeJobResult. The three-argument factory picks a
 * subclass by job ID and then stamps jobID, success and client on it. The four- and five-argument
 * overloads call it first and then set initSuccess, and also btConnSuccess in the five-argument
 * case. Nested subclasses add the payload fields for each kind of job, such as time strings,
 * transfer sizes, diagnostic code arrays or trip records. The factory leaves those payload fields
 * at their defaults, and IDs with no case get a plain JobResult.
 */
package kr.co.telvovo.viewcar.jobs;

import java.util.Date;
import java.util.List;

public class JobResult {
	static JobResult result;
	
	public boolean success;
	public boolean initSuccess;
	public String	description;
	public int	jobID;
	public int client;
	/**
	 * Starts true and is changed only by the five-argument overload; initSuccess stays false
	 * unless the four- or five-argument overload is used.
	 */
	public boolean btConnSuccess=true;
		
	/**
	 * Delegates to the three-argument form, so the subclass choice and jobID, success and client
	 * come from there. It then overwrites initSuccess and btConnSuccess.
	 */
	public static JobResult makeJobResult(int jobID, int client,boolean success, boolean iniSuccess, boolean btSuccess)
	{
		JobResult result  = JobResult.makeJobResult(jobID,client, success);
		result.initSuccess = iniSuccess;
		result.btConnSuccess = btSuccess;
		
		return result;
	}
	
	/**
	 * Same as the five-argument form but leaves btConnSuccess at its default of true.
	 */
	public static JobResult makeJobResult(int jobID, int client,boolean success, boolean iniSuccess)
	{
		JobResult result  = JobResult.makeJobResult(jobID,client, success);
		result.initSuccess = iniSuccess;
		
		return result;
	}
	
	
	/**
	 * Every call returns a new object whose type depends only on jobID. IDs that share a value
	 * collapse to one type: 2011 always yields GetDINFOJobResult and 2015 always yields
	 * SetBluetoothPWJobResult.
	 */
	public static JobResult makeJobResult(int jobID,int client, boolean success)
	{
		JobResult result;
		//make(create) result object relative to jobID . each result has own attributes
		switch(jobID)
		{
			case IJob.JOB_ISOBD_ALIVE:
				result= new CheckOBDAliveJobResult();
				break;
			case IJob.JOB_GET_DINFO:
				result= new GetDINFOJobResult();
				break;
			case IJob.JOB_READ_SERIAL_NUMBER:
				result= new ReadSerialNumberJobResult();
				break;
			case IJob.JOB_SET_TIME_BY_PC:
				result= new SetTimeByPCJobResult();
				break;
			case IJob.JOB_READ_TIME:
				result= new ReadTimeJobResult();
				break;
			case IJob.JOB_CHECK_BCM_OPEN:
				result= new CheckBCMOpenJobResult();
				break;
			case IJob.JOB_TRIP_INFO:
			case IJob.JOB_PREV_TRIP_INFO:
				result= new TripInfoJobResult();
				result.jobID = IJob.JOB_PREV_TRIP_INFO;
				break;
			case IJob.JOB_VALIDATE_PASSWORD:
				result= new ValidatePasswordJobResult();
				break;
			case IJob.JOB_CHANGE_PASSWORD:
				result= new ChangePasswordJobResult();
				break;
			case IJob.JOB_DOOR_OPEN:
			// Manual and automatic door open share one result type.
			case IJob.JOB_DOOR_AUTO_OPEN:
				result= new DoorOpenJobResult();
				break;
			case IJob.JOB_DOOR_CLOSE:
				result= new DoorCloseJobResult();
				break;
			case IJob.JOB_SET_VEHHICLE_INFO:
				result= new SetVehicleInfoJobResult();
				break;
			case IJob.JOB_SET_BLUETOOTH_SSID:
				result= new SetBluetoothSSIDJobResult();
				break;
			case IJob.JOB_SET_BLUETOOTH_PW:
				result= new SetBluetoothPWJobResult();
				break;		
			case IJob.JOB_READ_TOTAL_DISTANCE:
				result= new ReadTotalDistanceJobResult();
				break;
			case IJob.JOB_SET_TOTAL_DISTANCE:
				result= new SetTotalDistanceJobResult();
				break;
			case IJob.JOB_SET_MODE:
				result= new SetModeJobResult();
				break;	
			case IJob.JOB_RESET:
				result= new ResetJobResult();
				break;		
			case IJob.JOB_GET_CDTC:
				result= new DTCJobResult();
				break;	
			case IJob.JOB_DOWNLOAD_FW:
				result= new DownLoadFWJobResult();
				break;	
			case IJob.JOB_DOWNLOAD_DB:
				result= new DownLoadDBJobResult();
				break;	
			case IJob.JOB_UPDATE_FW:
				result= new UpdateFWJobResult();
				break;	
			case IJob.JOB_UPDATE_DB:
				result= new UpdateDBJobResult();
				break;	
			case IJob.JOB_READ_FW:
				result= new ReadFWJobResult();
				break;	
			case IJob.JOB_READ_DB:
				result= new ReadDBJobResult();
				break;
			case IJob.JOB_SET_AUTO_CLOSE_TYPE:
				result= new SetAutoCloseTypeJobResult();
				break;
			case IJob.JOB_GET_AUTO_CLOSE_TYPE:
				result= new GetAutoCloseTypeJobResult();
				break;
			case IJob.JOB_SET_INIT_BCM_TYPE:
				result= new SetInitBCMTypeJobResult();
				break;
			case IJob.JOB_BREAK_ONOFF:
				result= new GettBreakSwitchValueJobResult();
				break;	
			case IJob.JOB_ECU_OPEN_STATUS:
				result= new ECUOpenStatusJobResult();
				break;
			case IJob.JOB_CRASH_DETECTION:
				result= new CrashInformation();
				break;
			case IJob.JOB_AIRBAG_DETECTION_JOB:
				result= new AirBagDetectionJobResult();
				break;
			case IJob.JOB_CHECK_DRIVING:
				result= new CheckDrivingJobResult();
				break;
			case IJob.JOB_SET_BCM_INTERVAL:
				result= new SetBCMIntervalJobResult();
				break;
			case IJob.JOB_GET_BCM_INTERVAL:
				result= new GetBCMIntervalJobResult();
				break;
			case IJob.JOB_OPEN_BCM_INTERVAL:
				result= new OpenBCMIntervalJobResult();
				break;
			case IJob.JOB_GET_BCM_RECORD:
				result= new GetBCMRecordJobResult();
				break;
			case IJob.JOB_SET_USE_DOOR:
				result= new SetUseDoorJobResult();
				break;
			case IJob.JOB_GET_USE_DOOR:
				result= new GetUseDoorJobResult();
				break;
				
			// IDs with no case get a plain JobResult carrying only the base fields. Examples are
			// JOB_CONNECT (1002), JOB_GET_SDTC (2102) and JOB_GET_INITIALIZATION_KEY (2030).
			default:
				result=new JobResult();
		}
		
		// Runs after the switch and overwrites any jobID a case set, so a JOB_TRIP_INFO call
		// returns jobID 2014, not 2060.
		result.jobID= jobID;
		result.success=success;
		result.client = client;
		
		return result;
	}

	
	///////////////////////////////////////////////////////////////////////////////////////////////////////
	// 읽기 작업을 한 JOB 결과 객체 
	///////////////////////////////////////////////////////////////////////////////////////////////////////
	static public class OpenBCMIntervalJobResult extends JobResult{
	}
	
	static public class SetBCMIntervalJobResult extends JobResult{
	}
	static public class SetInitBCMTypeJobResult extends JobResult{
	}
	static public class SetVehicleInfoJobResult extends JobResult{
	}
	static public class SetUseDoorJobResult extends JobResult{
	}
	
	static public class GetBCMIntervalJobResult extends JobResult{
		public int openTime;
		public int closeTime;
	}
	
	static public class GetAutoCloseTypeJobResult extends JobResult{
		public int autoCloseType;
	}
	static public class SetAutoCloseTypeJobResult extends JobResult{
	}
	
	/**
	 * BCM_NONE to BCM_OPEN (0 to 3) name the BCM states. BCMstate starts at 0, which equals
	 * BCM_NONE.
	 */
	static public class CheckBCMOpenJobResult extends JobResult{
		final public static int BCM_NONE = 0;
		final public static int BCM_CLOSE = 1;
		final public static int BCM_INITIALIZEING = 2;
		final public static int BCM_OPEN = 3;
		
		public int BCMstate;
	}
	
	public static class ChangePasswordJobResult extends JobResult {
		public String newPassword;
		
	}
	public static class ValidatePasswordJobResult extends JobResult {
		public String password;
	}	
	public static class DoorOpenJobResult extends JobResult {
		public DoorOpenJobResult()   {
			super();
		}
	}
	public static class GetUseDoorJobResult extends JobResult {
		public GetUseDoorJobResult()   {
			super();
		}
		/**
		 * Defaults to false until the job sets it.
		 */
		public boolean useDoor;
	}
	public static class AirBagDetectionJobResult extends JobResult {
		public AirBagDetectionJobResult()   {
			super();
		}
	}
	
	public static class DoorCloseJobResult extends JobResult {
		public DoorCloseJobResult()   {
			super();
		}
	}

	public static class GettBreakSwitchValueJobResult extends JobResult {
		public GettBreakSwitchValueJobResult()   {
			super();
		}
		public boolean bBreakOn;
	}
	
	public static class ResetJobResult extends JobResult {
	}
	
	public static class SetModeJobResult extends JobResult {
	}
	
	public static class SetTotalDistanceJobResult extends JobResult {
	}
	
	public static class ReadTotalDistanceJobResult extends JobResult {
		public double totalDistance ;
		public String lastSaveTime ;
		public double totalTime;
	}
	/**
	 * Holds untyped entries. Neither this class nor the factory allocates the list, so it stays
	 * null until assigned.
	 */
	public static class GetBCMRecordJobResult extends JobResult {
		public List<Object> list; 
	}
	
	public static class SetTimeByPCJobResult extends JobResult {
		
	}
	public static class ReadTimeJobResult extends JobResult {
		public String currentTime ; 
	}
	
	public static class ReadSerialNumberJobResult extends JobResult {
		public String serialNumber;
	}
	
	public static class ReadFWJobResult extends JobResult {
		public String FWName;
		public String updatedDate;		
	}
	public static class ReadDBJobResult extends JobResult {
		public String DBName;
	}
	public static class SetBluetoothSSIDJobResult extends JobResult {
		
	}
	public static class SetBluetoothPWJobResult extends JobResult {
		
	}
	
	/**
	 * The String[] description here hides the inherited String description. Code holding a
	 * JobResult reference reads the base String, while code holding a DTCJobResult reference reads
	 * the array. isProblem starts true, unlike the other flags, and the three arrays stay null
	 * until assigned.
	 */
	public static class DTCJobResult extends JobResult {
		public int count;
		public String[] code;
		public String[] description;
		public String[] regDate;
		public boolean isProblem = true;
	}

	public static class CheckOBDAliveJobResult extends JobResult {
		public int isAlive;
	}

	public static class TripInfoJobResult extends JobResult  {
		/**
		 * Numeric keys for trip fields. Values 11 to 26 have no constant, and TRIP_ID (50) is the
		 * highest.
		 */
		final public static int IGNITION_ON_TIME = 0; 
		final public static int IGNITION_OFF_TIME = 1; 
		final public static int ACCELERATION = 2;	
		final public static int DECELERATION = 3;
		final public static int AVERAGE_BATTERY_VOLTAGE = 4; 		
		final public static int DRIVING_LOGS_CHECK_COUNT = 5; 		
		final public static int MAXIMUM_COOLANT_TEMPERATURE = 6;  		
		final public static int MAXIMUM_SPEED = 7;  				 
		final public static int AVERAGE_SPEED = 8; 					 
		final public static int TOTAL_MILEAGE = 9; 					
		final public static int CHECK_TIME = 10;                     
		final public static int IDLE_TIME = 27;						
		final public static int DRIVING_TIME = 28;
		final public static int NORMAL_DRIVING_TIME = 29;             
		final public static int FUEL_CUT_DRIVING = 30;
		final public static int ECO_DRIVING_TIME = 31;  	            
		final public static int ACCELERATION_TIME = 32; 
		final public static int OVER_SPEED_DRIVING_TIME = 33; 
		final public static int FUEL_CONSUMPTION = 34;   
		final public static int FUEL_EFFICIENCY = 35;
		final public static int CO2_EMISSION_PER_KM = 36;
		final public static int TOTAL_CO2_EMISSION = 37;
		final public static int DISTANCE = 38;							//trip거리
		final public static int SUDDEN_START = 39; 					//급가속 횟수
		final public static int SUDDEN_STOP = 40; 						//급감속 횟수 
		final public static int START_FLI = 41; 						//시작 FuelLevel
		final public static int END_FLI = 42; 						//끝 FuelLevel
		final public static int HIGH_RPM_COUNT = 43;					//고 RPM 횟수
		final public static int E_SPEED_COUNT = 44;					//설정속도 초과 횟수
		final public static int DRIVING_RECORD_COUNT = 45;			//주행기록 수
		final public static int DTC_TYPE = 46;						//DTC 타입
		final public static int DTC = 47;								//DTC 고장코드
		final public static int UNKNONW = 48;							//알수 없음
		final public static int PHONE_BTMAC = 49;						//휴대폰 BT-MAC Address
		final public static int TRIP_ID = 50;		
		
		/**
		 * Starts null; makeJobResult does not allocate it.
		 */
		public List<String[]> results = null;
		
	}	
	
	/**
	 * makeJobResult has no case for this class, nor for GetSuddenNotificationResult,
	 * GetInitializationKeyJobResult or InitializeVIDPasswordJobResult. A caller gets one of them
	 * only by constructing it directly. Here category starts at 0, which equals CATEGORY_OK.
	 */
	public static class GetHealthCheckJobResult extends JobResult {
		final public static int CATEGORY_OK = 0;
		final public static int CATEGORY_ENGINE = 1;
		final public static int CATEGORY_MISSION = 2;
		final public static int CATEGORY_AIRBAG = 3;
		final public static int CATEGORY_SMARTKEY = 4;
		final public static int CATEGORY_AIRCON = 5;
		final public static int CATEGORY_FUELTANK = 6;
		final public static int CATEGORY_ENDING = 7;
		
		public String message;
		public String code;
		public int category;
		public int manufacture;
	}
	
	/**
	 * Built with every field at its default: speeds and rpm 0 and crashon false.
	 */
	public static class CrashInformation extends JobResult {
		public float cur_speed;
		public float cur_rpm;
		public float speed_diff; // 급가속, 감속 시 차이 가 나는 수치
		public boolean crashon; // 급가속, 감속 / 충돌인 경우 true
		
		public CrashInformation(){
		}
	}
	public static class ECUOpenStatusJobResult extends JobResult {
		public byte ecustatus;
	}
	public static class CheckDrivingJobResult extends JobResult {
		public float voltage;
		public float rpm;
		public float speed;
		public int status;
		
	}
	public static class GetSuddenNotificationResult extends JobResult {
		public byte suddenMake;
		public float curSpeed;
		public float preSpeed;
		public float accVaue;
	}
	
	/**
	 * ecuConnectSuccess starts true, while the two fuel-efficiency fields and nIgnOnTick are set
	 * to zero explicitly. checkDate stays null until assigned.
	 */
	public static class GetDINFOJobResult extends JobResult {
		public boolean ecuConnectSuccess = true;
		public float distance;
		public float trip_accm_fuel_effiency = 0f;
		public float accm_fuel_effiency = 0f;
		public float voltage;
		public float CO2;
		public float coolantemp;
		public float rpm;
		public float CO2PerDistance;
		public float speed;
		public float injectionTime;
		public boolean breakOnSupport;
		public boolean breakOnOFF;
		public float distancePerFuel;
		public float totalDistance;
		public Date checkDate;		
		public boolean bCrashDetection;
		public boolean bAirBagDetection;
		public float deaccelGValue;
		public float accelGValue;
		public int nIgnOnTick = 0;
		public int nRollingStatus;
	}
	
	/**
	 * totalSize, progressSize and endSize all start at 0, and the class computes nothing from
	 * them; the DB update result below has the same layout.
	 */
	public static class UpdateFWJobResult extends JobResult {
		public int totalSize;
		public int progressSize;
		public int endSize;
	}
	
	public static class UpdateDBJobResult extends JobResult {
		public int totalSize;
		public int progressSize;
		public int endSize;
	}
	
	/**
	 * Adds filePath to the transfer sizes; it stays null until assigned.
	 */
	public static class DownLoadFWJobResult extends JobResult {
		public int totalSize;
		public int progressSize;
		public String filePath;
		public int endSize;
	}
	public static class DownLoadDBJobResult extends JobResult {
		public int totalSize;
		public int progressSize;
		public String filePath;
		public int endSize;
	}
	
	public static class GetInitializationKeyJobResult extends JobResult {
		/**
		 * Stays null until assigned; the factory maps JOB_GET_INITIALIZATION_KEY to a plain
		 * JobResult, not to this class.
		 */
		public byte[] key;
	}
	public static class InitializeVIDPasswordJobResult extends JobResult {
	}
}
