/*
 * Base for vehicle-interface jobs. It holds the numeric job ID constants, a job manager reference,
 * client and context IDs, a countdown of remaining iterations, and public status flags. init and
 * doRun forward to the Jastek hooks only when a job manager is set and otherwise return -1.
 * Subclasses override those hooks and must supply stop, input clearing, termination and
 * identification. The static buildVehicleMessage turns an ObdCommand into an encoded
 * VehicleMessage ready to send.
 */
package kr.co.telvovo.vi.job;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import kr.co.telvovo.service.VehicleMessage;

import org.apache.commons.io.IOUtils;

import viewcar.protocol.ObdCommand;

public abstract class AbstractJob implements VIVMessageListener {

	public static final String TAG = "AbtractJob";
	final int JOB_TEST_ONE = 2003; //JOB_ISOBD_ALIVE
	final int JOB_TEST_TWO = 2004; //JOB_GET_FWVERSION	
	/**
	 * init and doRun return -1 without calling any hook while this is null.
	 */
	protected VIJobManager mJobManager;

	public static final int JOB_CONNECT = 1002;
	public static final int JOB_DISCONNECT = 1004;
	public static final int JOB_RESET = 1005;
	public static final int JOB_WAIT_FOR_OBDCONNECTION = 1007;
	public static final int JOB_BREAK_ONOFF = 5001;
	public static final int JOB_G_VALUE = 5002;
	public static final int JOB_CONECT_ECU = 4001;
	
	public static final int JOB_TRIP_INFO    = 2014;
	public static final int JOB_SET_BLUETOOTH_PW    = 2015;
	public static final int JOB_SET_BLUETOOTH_SSID    = 2016;
	public static final int JOB_READ_SERIAL_NUMBER    = 2017;
	public static final int JOB_READ_TIME    = 2018;
	public static final int JOB_SET_TIME_BY_PC    = 2019;
	public static final int JOB_READ_TOTAL_DISTANCE    = 2020;
	public static final int JOB_SET_TOTAL_DISTANCE    = 2021;
	public static final int JOB_SET_MODE = 2022;
	public static final int JOB_VALIDATE_PASSWORD = 2023;
	public static final int JOB_CHANGE_PASSWORD = 2024;
	public static final int JOB_CHECK_DRIVING = 2032;
	public static final int JOB_CLEAR_ALLJOB = 2013;

	public static final int JOB_CRASH_DETECTION = 6001;
	public static final int JOB_DOOR_OPEN = 2001;
	public static final int JOB_DOOR_CLOSE= 2002;
	public static final int JOB_SIMPLE_MONITOR = 2010;	
	public static final int JOB_ISOBD_ALIVE = 2003;
	public static final int JOB_ISOBD_ALIVE_REPEAT = 2011; 
	public static final int JOB_GET_FWVERSION = 2004;
	public static final int JOB_GET_DBNAME = 2005;
	public static final int JOB_SET_BTPWD = 2006;
	public static final int JOB_SET_TIME = 2007;
	public static final int JOB_GET_AUTO_CLOSE_TYPE = 2009;
	public static final int JOB_GET_CDTC = 2101;
	public static final int JOB_GET_SDTC = 2102;
	public static final int JOB_GET_SRSDTC = 2103;
	public static final int JOB_SET_AUTO_CLOSE_TYPE = 2008;
	public static final int JOB_ERASE_CDTC = 2202;
	public static final int JOB_DOWNLOAD_FW = 3001;
	public static final int JOB_DOWNLOAD_DB = 3002;
	public static final int JOB_UPDATE_FW = 3003;
	public static final int JOB_UPDATE_DB = 3004;
	public static final int JOB_READ_FW = 3005;
	public static final int JOB_READ_DB =3006;
	public static final int JOB_GET_CURJOB = 2012;
	/**
	 * Shares the value 2011 with JOB_ISOBD_ALIVE_REPEAT, so an ID comparison cannot tell the two
	 * apart and a switch cannot list both as cases.
	 */
	public static final int JOB_GET_DINFO = 2011;
	public static final int JOB_PREV_TRIP_INFO    = 2060;
	public static final int JOB_SET_VEHHICLE_INFO = 7034;
	
	protected int mClient;
	
	protected ObdCommand theCurrentCommand;
	
	
	/********* BCM *****************/
	public static final int JOB_CHECK_BCM_OPEN = 2025;
	public static final int JOB_GET_BCM_INTERVAL     = 2027;
	public static final int JOB_SET_BCM_INTERVAL     = 2026;
	public static final int JOB_OPEN_BCM_INTERVAL   = 2028;
	public static final int JOB_GET_BCM_RECORD      = 2029;
	public static final int JOB_GET_INITIALIZATION_KEY   = 2030;
	public static final int JOB_INITIALIZE_VID_PASSWORD  = 2031;
	public static final int JOB_GET_USE_DOOR  = 2035;
	public static final int JOB_SET_USE_DOOR  = 2034;
	public static final int JOB_SET_INIT_BCM_TYPE  = 2033;
	public static final int JOB_SET_BCM_CLOSE_TIMEOUT   = 2037;
	public static final int JOB_GET_BCM_CLOSE_TIMEOUT   = 2038;
	public static final int JOB_DOOR_AUTO_OPEN   = 7001;
	
	//Whether the job has been initialized.
	public boolean isInit = false;

	//Set to request the job to stop.
	public boolean isStopNow = false;
	
	
	/**
	 * Neither flag is written in this class; they are left for subclasses or callers to record
	 * init and run outcomes.
	 */
	public boolean isJobInitSuccess = false;
	public boolean isJobDoRunSuccess = false;	
	int jobIterationCount=0; //how many job iterations remain to be completed
	/**
	 * Stays 0 until setContextJobID is called.
	 */
	protected int mContextJobID = 0;
	
	/**
	 * Called to initialize this job
	 * @return int
	 */
	public int init(){ 
		
		if(null != mJobManager) {
			return this.initForJastek();
		}
		else {
			return -1;
		}
	}
	
	
	/**
	 * Called to run the job main loop.
	 * @return int
	 */
	public int doRun(){ 
		
		if(null != mJobManager) {
			return this.doRunForJastek();
		}
		else {
			return -1;
		}
	}	
	
	/**
	 * Called to initialize this job
	 * @return int
	 */
	public int initForJastek(){ 
		// Default hook does nothing and reports 0; a job that needs setup overrides it.
		return 0;
	}
	
	/**
	 * init and doRun never reach the Seco hooks; they run only if called directly or from a
	 * subclass.
	 */
	public int initForSeco(){ return 0;}
	
	
	/**
	 * Called to run the job main loop.
	 * @return int
	 */
	public int doRunForJastek(){ return 0;}	
	public int doRunForSeco(){ return 0;}	
	
	
	/**
	 * Called to stop and kill the job main loop.
	 * @return int
	 */
	public abstract int stopNow();
	
	/**
	 * Called to clear the job's input stream.
	 * @return int
	 */
	public abstract int clearInputStream() ;
	
	
	/**
	 * Shutdown the job.
	 * @return
	 */
	public abstract int termiante();
	
	
	/**
	 * Identification method
	 * @return
	 */
	abstract public int getID();	
	/**
	 * Identification method
	 * @return
	 */
	abstract public String getName();
	
	
	
	
	/*
	 * Set the client for the job
	 */
	public int setClient(int c){
		mClient = c;
		return c;
	}
	
	public int getClient(){ return mClient; }
	
	
	
	/*
	 * Set the contextID for the job
	 */
	public int setContextJobID(int cid){
		mContextJobID = cid;
		return cid;
	}
	
	public int getContextJobID(){ return mContextJobID; }	
	
	
	public int didJobIteration(){
		// Decrements only while positive, so 1 becomes 0 and 0 stays 0; the returned value is the
		// count after the step.
		if(this.jobIterationCount>0) jobIterationCount--;
		return this.getJobIterationCount();
	}
	
	public int  getJobIterationCount(){
		return jobIterationCount;
	}
	
	/**
	 * Accepts any value, including a negative one, which didJobIteration then leaves unchanged.
	 */
	public void setJobIterationCount(int jobIterationCount) {
		this.jobIterationCount = jobIterationCount;
	}	
	
	
	/*
	 * Builds the encoded Jastek vehicle message for a command.
	 */
	public static VehicleMessage buildVehicleMessage(ObdCommand theCmd) {
		// The order matters: the raw command bytes are wrapped into a full Jastek packet first,
		// and the encoding is applied to that whole packet.
		byte []theCmdArray = theCmd.getCommand();
		
		//Complete the message.
		byte [] theCmdStream = theCmd.makeFullPacketForJastek(theCmdArray);
		//Encode it
		theCmdStream =  ObdCommand.encodingforJastek(theCmdStream);
		
		VehicleMessage theVM = new VehicleMessage();
		
		try {
			IOUtils.copy(new ByteArrayInputStream(theCmdStream),theVM.mBuffer);
		} catch (IOException e1) {
			// A copy failure is only printed, so the caller still gets a message whose buffer may
			// be partly filled or empty.
			e1.printStackTrace();
		}
		
		return theVM;

	}
}
