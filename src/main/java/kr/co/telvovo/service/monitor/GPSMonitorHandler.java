/*
 * Polls the latest location fix on a background thread and turns accepted fixes into driving
 * records for the current trip, saved through TrackInfoSQLHelper and, when isRealTimeServersync is
 * set, also sent to the server. Speed, RPM and trip ID come in through inputMonitorValue, and the
 * sudden mark through inputSuddenValue. procHandler combines them with the coordinates stored by
 * setLocation. The loop accepts a fix only when a previous fix exists, its accuracy is at most
 * 5000 and it lies within 2 km of the previous one. When the high-resolution preference is off,
 * the loop also switches the location request priority on a timed cycle.
 */
package kr.co.telvovo.service.monitor;

import android.location.Location;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.android.gms.location.LocationRequest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicBoolean;

import kr.co.telvovo.server.sync.ServerSync;
import kr.co.telvovo.service.VehicleFrontEndService;
import kr.co.telvovo.service.monitor.analytics.RelativeAccCalc;
import kr.co.telvovo.vi.job.VIJobManager;
import kr.co.telvovo.viewcar.LogMgt;
import kr.co.telvovo.viewcar.TrackedDrivingInfoBuilder;
import kr.co.telvovo.viewcar.db.TrackInfoSQLHelper;

import viewcar.notification.SuddenValueModel;

public class GPSMonitorHandler implements Runnable {

	public static final String TAG = GPSMonitorHandler.class.getName();

	/**
	 * Seconds per loop iteration; run sleeps this many seconds and adds it to onesecTimer.
	 */
	public static int GPS_TIME_TICK = 5;
	/**
	 * With a tick of 5, onesecTimer takes the values 0, 5, 10, and so on. High accuracy is
	 * requested whenever it is a multiple of 60, i.e. every 12 iterations, and balanced power is
	 * requested once onesecTimer exceeds start+20, i.e. at 25 after each start.
	 */
	public static int HIHG_ACCURACY_GPS_TIME_TICK = 60;
	public static int HIHG_ACCURACY_DURATION = 20;
	
	private static final double ALTITUDE_NOISE = 10;

	SuddenValueModel thsSuddeNValue;

	private static final double COORDINATE_NOISE = 0.004495392222971455;
	private static final double DEG_TO_METER = 111225.0;
	private static final double METER_TO_DEG = 1/DEG_TO_METER;
	private static final double TIME_STEP = 10.0;

	private Tracker1D mLatitudeTracker;
	private Tracker1D mLongitudeTracker;
	Location latestLocation;

	RelativeAccCalc.AccValue aAccel;

	Long theLatestSaveTime;

	private Thread mThread;

	/**
	 * start and stop use compareAndSet on this flag, so repeated calls create at most one thread
	 * and interrupt it at most once.
	 */
	private AtomicBoolean mRunning = new AtomicBoolean(false);

	private final long mMinTimeFilter = 0;
	private final long mMinTimeGpsProvider = 0;
	private final long mMinTimeNetProvider = 0;
	
	boolean isRunning = false;

	private boolean mPredicted = false;

	boolean bGPSHighResolutionSetting =false;

	VehicleMonitorService mVehicleMonitorServie;
	VehicleFrontEndService mVehicleFrontEndService;
	VIJobManager theJobManager;

	/**
	 * Deadline for the next periodic save; the constructor moves it to 5 s after construction.
	 */
	Long theNexttSaveTime = System.currentTimeMillis();

	int curRPM = 0;
	int curSpped = 0;
	double lon = 0;
	double lat=	0;
	double alt = 0;
	/**
	 * A nonzero suddenMark forces an immediate save in procHandler and is then reset to 0;
	 * otherMark holds the hour part of the UTC offset.
	 */
	int suddenMark ,otherMark ,suddenMark_check =1, otherMark_check =1;

	public final static float 	CHECK_ACCEL_DECCEL=100.0f;
	public final static float 	SUUEND_ACCE_MINITOR=5.0f;
	
	long gpsTime = 0;

	private int tripID= -1;

	TrackInfoSQLHelper sqlHelper = null;

	ServerSync thesSync;

	boolean isRealTimeServersync =false;

	int nCount=0;

	/**
	 * Synchronized on this like procHandler, so a new mark is not set while a record is being
	 * built and its mark reset.
	 */
	public synchronized void inputSuddenValue(SuddenValueModel thsSuddeNValue)
	{
		this.thsSuddeNValue= thsSuddeNValue;

		suddenMark= thsSuddeNValue.sudden_mark;
	}
	/**
	 * An rpm of 0 is ignored, keeping the last nonzero value, and speed is truncated to int. A
	 * tripid of 0 or less makes procHandler record nothing.
	 */
	public void inputMonitorValue(RelativeAccCalc.AccValue aAccel, float speed, float rpm, int tripid) {
		if(rpm!=0)
			curRPM= (int)rpm;
		curSpped= (int)speed;
		 tripID=tripid;

	}

	public GPSMonitorHandler(VIJobManager theMgr, VehicleMonitorService theMonitorServie, VehicleFrontEndService theVehicleService ) {
		mVehicleMonitorServie = theMonitorServie;
		mVehicleFrontEndService = theVehicleService;
		theJobManager = theMgr;
		thesSync=  new ServerSync(theMgr.theVIFrontEndService);
		 theNexttSaveTime = System.currentTimeMillis()+5000;
		sqlHelper = new TrackInfoSQLHelper(theMgr.theVIFrontEndService);
		// The preference defaults to true, which skips the priority cycling in run.
		bGPSHighResolutionSetting=  PreferenceManager.getDefaultSharedPreferences(theVehicleService)
					.getBoolean(
							"enable_gps_highresoulution", true);	
	}


	/**
	 * Static, so this state is shared by every instance. The "before" values start at -1, so the
	 * first call never counts as a repeat.
	 */
	static double same_now_lon=0,same_now_lat=0,same_before_lon=-1,same_before_lat=-1;

	public static int same_count =0;

	/**
	 * Per-trip counter of sendTDR calls; zero_location counts the calls whose latitude or
	 * longitude is exactly 0.
	 */
	public static HashMap<Integer,Integer> notify_count = new HashMap<Integer,Integer>();

	public static HashMap<Integer,Integer> zero_location = new HashMap<Integer,Integer>();

	public static HashMap<Integer,Integer> size_TDR= new HashMap<Integer,Integer>();



	/**
	 * Serializes the builder and hands the bytes to ServerSync together with a repeat counter. For
	 * example, three consecutive sends with identical coordinates pass 0, 1 and 2. A different
	 * coordinate resets the counter to 0 and becomes the new reference.
	 */
	public void sendTDR(int tripID,TrackedDrivingInfoBuilder.TrackedDrivingInfo.Builder theTRDbuilder) {

		ByteArrayOutputStream theOutStream= new ByteArrayOutputStream();

		//현제 노티 수를 기록하자.
		if(notify_count.containsKey(tripID)){
			int count =notify_count.get(tripID);
			count++;
			notify_count.put(tripID,count);
		}else{
			notify_count.put(tripID,1);
		}

		//합격 조건을 만족하는지 쳌한다.
		if(theTRDbuilder.getLat()==0 || theTRDbuilder.getLon()==0 ){

			//비합격 통계를 업데이트 한다.
			if(zero_location.containsKey(tripID)){
				int count =zero_location.get(tripID);
				count++;
				zero_location.put(tripID,count);
			}else{
				zero_location.put(tripID,1);
			}
		}

		
		//TDR 걀과를 서버에 통지하자.
		same_now_lat =theTRDbuilder.getLat();
		same_now_lon=  theTRDbuilder.getLon();



		if(same_now_lat==same_before_lat&&same_now_lon==same_before_lon){

			if(same_now_lat==same_before_lat&&same_now_lon==same_before_lon){
				same_count++;
			}

		}else {
			same_count = 0;
			same_before_lat= theTRDbuilder.getLat();
			same_before_lon= theTRDbuilder.getLon();

		}

		try {
			// On an IOException the stack trace is printed and whatever bytes were written are
			// still sent.
			theTRDbuilder.build().writeTo(theOutStream);
		} catch (IOException e) {
			e.printStackTrace();
		}

		thesSync.notifySendTDR(tripID ,theOutStream.toByteArray(), same_count);
	}

	/**
	 * Fills two objects from the same fields: the protobuf-style builder for the server and
	 * TrackedDrivingInfo for the local database. gpsTime is replaced by the current wall-clock
	 * time here, not the fix time.
	 */
	public synchronized void procHandler()
	{
		if(tripID>0) {
			Long curime = System.currentTimeMillis();
			TrackedDrivingInfoBuilder.TrackedDrivingInfo.Builder theTRDbuilder = TrackedDrivingInfoBuilder.TrackedDrivingInfo.newBuilder();
			TrackedDrivingInfo theTDR = new TrackedDrivingInfo();
			theTDR.setSudden_marker(suddenMark);
			theTDR.setOther_marker(otherMark);
			{
				gpsTime = curime;
				theTRDbuilder.setAlt(alt);
				TimeZone.getDefault();
				theTRDbuilder.setGpstime(gpsTime);

				// Hour part of the local UTC offset, e.g. "+0900" -> 9
				SimpleDateFormat sdf = new SimpleDateFormat("Z");
				int timeOffSet = Integer.parseInt(sdf.format(new Date()).replace("+", ""));
				// Integer division drops the minutes: "-0530" parses to -530 and becomes -5.
				timeOffSet /= 100;
				otherMark = timeOffSet;
				theTRDbuilder.setOtherMark(timeOffSet);

				theTDR.setOther_marker(timeOffSet);

				theTRDbuilder.setLon(lon);
				theTRDbuilder.setLat(lat);
				theTRDbuilder.setSpeed(curSpped);
				theTRDbuilder.setRpm(curRPM);
				theTRDbuilder.setSuddenMark(suddenMark);
				theTRDbuilder.setOtherMark(otherMark);
			}

				// A sudden event is saved regardless of the timer and does not move
				// theNexttSaveTime.
				if(suddenMark!=0)
				{
					{

						{
							theTDR.setAlti(alt);

							theTDR.setUpTime(gpsTime);

							theTDR.setLongi(lon);
							theTDR.setLati(lat);
							theTDR.setSpeed(curSpped);
							theTDR.setRpm(curRPM);
							theTDR.setSudden_marker(suddenMark);
							theTDR.setTrip_identifier(tripID);

							theSync:
							{
								if (isRealTimeServersync) {
									nCount++;
									sendTDR(tripID, theTRDbuilder);
									// Marks the stored row as already sent to the server.
									theTDR.setServersync(1);
								}
							}
							sqlHelper.saveTDR(theTDR);
							suddenMark = 0;
						}
					}
				}
				else if (curime> theNexttSaveTime   ){
						theLatestSaveTime = System.currentTimeMillis();

						theNexttSaveTime = System.currentTimeMillis() +(1000*5);

						theTDR.setAlti(alt);
						theTDR.setUpTime(gpsTime);
						theTDR.setLongi(lon);
						theTDR.setLati(lat);
						theTDR.setSpeed(curSpped);
						theTDR.setRpm(curRPM);
						theTDR.setSudden_marker(suddenMark);
						theTDR.setOther_marker(otherMark);
						theTDR.setTrip_identifier(tripID);

						if (isRealTimeServersync) {
							nCount++;
							sendTDR(tripID, theTRDbuilder);
							theTDR.setServersync(1);
						}

						sqlHelper.saveTDR(theTDR);
						suddenMark = 0;
				}

			}
	}

	/**
	 * A null argument leaves the previous coordinates, altitude and time in place.
	 */
	public void setLocation(Location latestLocation2) {
		latestLocation =  latestLocation2;
		if(this.latestLocation!=null)
		{
			lat = latestLocation.getLatitude();
			lon = latestLocation.getLongitude();
			alt = latestLocation.getAltitude();
			gpsTime = latestLocation.getTime();

		}

	}

	public void start() {
		if ( mRunning.compareAndSet( false, true ) ) {
			Log.d( getTag(), "Starting " + getTag() + " source" );
			mThread = new Thread( this );
			mThread.start();
		}

	}

	public void stop() {
		if ( mRunning.compareAndSet( true, false ) ) {
			Log.d( getTag(), "Stopping " + getTag() + " source" );
			mThread.interrupt();
		}
	}

	protected boolean isRunning() {
		return mRunning.get();
	}
	
	  private String getTag() {
		      return TAG;
		    }
	/**
	 * Polls every second until the ECU connects or the handler stops; an interrupt stops the
	 * handler. prevLocation is cleared on each wait, so the first fix after a reconnect is always
	 * rejected.
	 */
	protected void waitForECUConnection() {
		while ( isRunning() && ! VehicleMonitorService.isECUConnected() ) {
			try {
				Thread.sleep( 1000 );
			} catch ( InterruptedException e ) {
				this.stop();
				e.printStackTrace();
			}
			prevLocation = null;
		}
	}


	Long onesecTimer=  0l,nextTimerForHighAccuracy=0l,nextTimerForBalanceAccuracy=0l;
	Location		 	prevLocation=null;
	/**
	 * Connects navigation once if needed, then repeats the loop every GPS_TIME_TICK seconds until
	 * stopped or interrupted.
	 */
	public void run() {


		if(!mVehicleFrontEndService.isNavigationConnected()) {
			mVehicleFrontEndService.connectNavigation();
		}

		double gps_accuracy=0,gps_distance=0;
		// Enter the main loop
		while ( isRunning() && ! Thread.currentThread().isInterrupted() ) {
			waitForECUConnection();

			LogMgt.debug(TAG,"loop");
			// Get the latest Location object
				Location tmpLocation= mVehicleFrontEndService.getLatestLocation();
				if(tmpLocation!=null){
					LogMgt.debug(TAG," tmp Location test : " + tmpLocation.getLatitude() + " : " + tmpLocation.getLongitude() + " time " + (new Date(tmpLocation.getTime()) ).toString() + " accuracy :" + tmpLocation.getAccuracy());
					setLocation(tmpLocation);
				}
				else{
					LogMgt.debug(TAG," tmp Location test : tmpLocation == null");
				}

			 gps_accuracy=0;gps_distance=0;
			LogMgt.debug(TAG," tmp Location distance : accuracy " + gps_accuracy + "  gps_distance " + gps_distance);
			// Process the Location object
			boolean isRelaybaleTDR =false;
			// A fix is judged only against a previous fix, so the first fix after start or after
			// an ECU wait never triggers a record.
			if(prevLocation!=null && tmpLocation!=null)
			 {
				gps_accuracy =tmpLocation.getAccuracy();
				 // distanceTo returns metres, so dividing by 1000 gives km for the 2 km limit
				 // below.
				 gps_distance =tmpLocation.distanceTo(prevLocation)/1000;
					if(gps_accuracy>5000 ){
						isRelaybaleTDR =false;
						LogMgt.debug(TAG," tmp Location distance : isRelaybaleTDR == false  accuracy " + gps_accuracy);

					}else{
						LogMgt.debug(TAG," tmp Location distance : accuracy reliable ");
						isRelaybaleTDR =true;
					}

					//거리가 2km 를 넘으면 버림//
					if(gps_distance>2){
						isRelaybaleTDR =false;
						LogMgt.debug(TAG," tmp Location distance : isRelaybaleTDR == false  big gps_distance " + gps_distance);
					}


			} else {
				isRelaybaleTDR =false;

				LogMgt.debug(TAG," tmp Location distance : prevLocation == null  tmpLocation = null ");

			}

			// Updated even for rejected fixes, so after a jump of more than 2 km the next fix is
			// compared with the jumped position.
			prevLocation = tmpLocation;

			if(isRelaybaleTDR){
				procHandler();
			}

			// Each time this cycle starts, high accuracy is requested for about 20 s. After that,
			// balanced power is re-requested on every iteration, because the reset to 0 keeps the
			// condition true until the next multiple of 60. With the preference on, a 30000 ms
			// disconnect time is set on every iteration instead.
			if(bGPSHighResolutionSetting==false){
				if ( onesecTimer%HIHG_ACCURACY_GPS_TIME_TICK  ==0 ){
					LogMgt.debug(TAG," LocationRequest.PRIORITY_HIGH_ACCURACY restart " );
					mVehicleFrontEndService.setLocationDetails(LocationRequest.PRIORITY_HIGH_ACCURACY);
					nextTimerForBalanceAccuracy = onesecTimer+ HIHG_ACCURACY_DURATION;
				}


				if (nextTimerForBalanceAccuracy <onesecTimer){
					LogMgt.debug(TAG," LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY stop " );
					mVehicleFrontEndService.setLocationDetails(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
					nextTimerForBalanceAccuracy =0l;
				}
				onesecTimer +=  GPS_TIME_TICK;
			}else
			{

				mVehicleFrontEndService.setLocationsourceDisconnectTime(30000L);
			}

			try {
				// An interrupt during the sleep stops the handler and ends the thread.
				Thread.sleep( (GPS_TIME_TICK)*(1000) );
			} catch ( InterruptedException e ) {
				e.printStackTrace();
				this.stop();
				return;
			}

		}
	}
}
