/*
 * Abstract base for jobs. Subclasses supply a numeric ID, a name and a way to stop quickly, and
 * the base carries per-instance run state. The public constants are the job IDs that
 * JobResult.makeJobResult switches on to choose a result subclass. Each instance also holds public
 * flags for init, stop request and success, the client that issued the job, a context job ID and a
 * countdown of remaining iterations.
 */
package kr.co.telvovo.viewcar.jobs;

public abstract class IJob  {
	public final static String TAG = "VIEWCAR_SERVICE_JOB";
	final public static int JOB_CONNECT = 1002;
	final public static int JOB_DISCONNECT = 1004;
	final public static int JOB_WAIT_FOR_OBDCONNECTION=1007;
	final public static int JOB_DOOR_OPEN = 2001;
	final public static int JOB_DOOR_CLOSE = 2002;
	final public static int JOB_DOWNLOAD_FW = 3001;
	final public static int JOB_DOWNLOAD_DB = 3002;
	final public static int JOB_UPDATE_FW = 3003;
	final public static int JOB_UPDATE_DB = 3004;
	final public static int JOB_READ_FW = 3005;
	final public static int JOB_READ_DB = 3006;
	final public static int JOB_ISOBD_ALIVE_REPEAT = 2011;
	final public static int JOB_ISOBD_ALIVE = 2003;
	final public static int JOB_GET_FWVERSION = 2004;
	final public static int JOB_GET_DBNAME = 2005;
	final public static int JOB_SET_BTPWD = 2006;
	final public static int JOB_SET_TIME = 2007; 
	final public static int JOB_SET_AUTO_CLOSE_TYPE = 2008;
	final public static int JOB_GET_AUTO_CLOSE_TYPE = 2009;
	final public static int JOB_SIMPLE_MONITOR = 2010;
	final public static int JOB_ECU_OPEN_STATUS = 2201;
	final public static int JOB_ERASE_CDTC = 2202;
	final public static int JOB_RESET = 1005;
	final public static int JOB_GET_CDTC = 2101;
	final public static int JOB_GET_SDTC = 2102;
	final public static int JOB_GET_SRSDTC = 2103;
	final public static int JOB_TRIP_INFO = 2014;
	final public static int JOB_SDUEEN_NOTIINFO = 2015;
	/**
	 * Shares the value 2015 with JOB_SDUEEN_NOTIINFO, so a switch on the ID cannot tell them
	 * apart; makeJobResult builds a SetBluetoothPWJobResult for either.
	 */
	final public static int JOB_SET_BLUETOOTH_PW = 2015;
	final public static int JOB_SET_BLUETOOTH_SSID = 2016;
	final public static int JOB_READ_SERIAL_NUMBER= 2017;
	final public static int JOB_READ_TIME= 2018;
	final public static int JOB_SET_TIME_BY_PC = 2019;
	final public static int JOB_READ_TOTAL_DISTANCE = 2020;
	final public static int JOB_SET_TOTAL_DISTANCE = 2021;
	final public static int JOB_SET_MODE = 2022;
	final public static int JOB_VALIDATE_PASSWORD = 2023;
	final public static int JOB_CHANGE_PASSWORD = 2024;
	final public static int JOB_CHECK_BCM_OPEN = 2025;
	final public static int JOB_SET_BCM_INTERVAL = 2026;
	final public static int JOB_GET_BCM_INTERVAL = 2027;
	final public static int JOB_OPEN_BCM_INTERVAL = 2028;
	final public static int JOB_GET_BCM_RECORD = 2029;
	final public static int JOB_GET_CURJOB = 2012;
	/**
	 * Same value 2011 as JOB_ISOBD_ALIVE_REPEAT, so makeJobResult returns a GetDINFOJobResult for
	 * both.
	 */
	final public static int JOB_GET_DINFO = 2011;
	final public static int JOB_CLEAR_ALLJOB = 2013; 
	final public static int JOB_CHECK_DRIVING = 2032;
	final public static int JOB_GET_INITIALIZATION_KEY = 2030;
	final public static int JOB_INITIALIZE_VID_PASSWORD = 2031;
	final public static int JOB_SET_INIT_BCM_TYPE = 2033;
	final public static int JOB_SET_USE_DOOR = 2034;
	final public static int JOB_GET_USE_DOOR = 2035;
	final public static int JOB_SET_BCM_CLOSE_TIMEOUT = 2037;
	final public static int JOB_GET_BCM_CLOSE_TIMEOUT = 2038;
	final public static int JOB_PREV_TRIP_INFO = 2060;
	final public static int JOB_GET_TRIP_HASH = 2061;
	
	
	// 테스트용 JOB ID
	final int JOB_TEST_ONE =	JOB_ISOBD_ALIVE;
    /**
     * Unlike the IDs above, these two test fields are non-static instance fields. They only alias
     * existing IDs, 2003 and 2004.
     */
    final int JOB_TEST_TWO =	JOB_GET_FWVERSION;	
	
	///////////////////////////////////////////////////////////////////////////
	// 신규 작업용
	///////////////////////////////////////////////////////////////////////////
	final public static int JOB_BREAK_ONOFF = 5001;
	final public static int JOB_G_VALUE = 5002;

	
	///////////////////////////////////////////////////////////////////////////
	// ECU 연결 작업용
	///////////////////////////////////////////////////////////////////////////
	final public static int JOB_CONECT_ECU  = 4001;
			
	
	///////////////////////////////////////////////////////////////////////////
	// CRASH 작업용
	///////////////////////////////////////////////////////////////////////////
	final public static int JOB_CRASH_DETECTION=	6001;
	final public static int JOB_AIRBAG_DETECTION_JOB= 6002;
	
	///////////////////////////////////////////////////////////////////////////
	// VIEWCAR SERVICE 작업용
	///////////////////////////////////////////////////////////////////////////
	final public static int JOB_DOOR_AUTO_OPEN = 7001;
	final public static int JOB_SET_VEHHICLE_INFO = 7002;
	
	///////////////////////////////////////////////////////////////////////////
	public boolean isInit =false;
	/**
	 * These flags are public and start false. The base class never reads or writes them, so
	 * setting and checking them rests entirely with subclasses and callers.
	 */
	public boolean isStopNow = false;
	public boolean isJobInitSuccess = false;
	public boolean isJobDoRunSuccess = false;
	/**
	 * Number of iterations still to run. It starts at 0 and is visible only within the package
	 * apart from its getter and setter.
	 */
	int jobIterationCount = 0;

	public abstract int    getID();
	public abstract int    stopNow();		// 최대한 빠르게 Job을 중지 시킨다.
	public abstract String getName();		// JOB에 대한 스트링 명칭
	
	
	/**
	 * Job을 수행한 Client ID
	 */
	protected int mClient;
	/**
	 * Returns the argument unchanged, so the call can sit inside an expression.
	 */
	public int setClient(int client) {
		mClient = client;
		return client;
	}
	public int getClient() {
		return mClient;
	}
	
	/**
	 * Stays 0 until setContextJobID is called; the base class gives the value no meaning of its
	 * own.
	 */
	protected int mContextJobID = 0;
	public int setContextJobID(int id) {
		mContextJobID = id;
		return id;
	}
	public int getContextJobID() {
		return mContextJobID;
	}
	
	
	/**
	 * Records one finished iteration. It decrements only while the count is above zero, so the
	 * count never drops below 0, and it returns what remains. Example: starting from 2, three
	 * calls return 1, 0, 0. A negative count stored through the setter is left unchanged.
	 */
	public int didJobIteration(){
		if(jobIterationCount > 0)
		{
			jobIterationCount--;	
		}
		return getJobIterationCount();
	}

	public int getJobIterationCount() {
		return jobIterationCount;
	}
	/**
	 * No range check is made; any int, negative included, is stored as given.
	 */
	public void setJobIterationCount(int jobIterationCount) {
		this.jobIterationCount = jobIterationCount;
	}
	
}
