/*
 * Tracks a vehicle trip across ECU connect and disconnect events. On connect, a background thread
 * sets and checks the device clock, reads the current trip id over OBD and captures a start
 * location. On disconnect, another thread reads the trip hash table, parses the newest one or two
 * trips from device memory, stores them through the DB handler and starts server uploads. Job
 * results arriving in OnJobResult fill the RTC time, firmware version and total distance fields
 * that these threads read. The shared tripid uses -1 for unknown, so disconnect work runs only
 * after a connect or getTripId has stored a valid id.
 */
package kr.co.telvovo.service.monitor;

import android.content.SharedPreferences;
import android.location.Location;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import kr.co.telvovo.server.sync.ServerSync;
import kr.co.telvovo.service.VehicleMessage;
import kr.co.telvovo.vi.job.VIJobManager;
import kr.co.telvovo.vi.job.VIVMessageListener;
import kr.co.telvovo.viewcar.LogMgt;
import kr.co.telvovo.viewcar.db.TripInfoDBHandler;
import kr.co.telvovo.viewcar.jobs.IJob;
import kr.co.telvovo.viewcar.jobs.JobResult;
import kr.co.telvovo.viewcar.tools.Tools;

import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttPersistenceException;

import viewcar.protocol.memory.ReadMemoryCommand;
import viewcar.protocol.trip.GetCurrentTripIdentifier;
import viewcar.protocol.trip.GetTripOnlyDataHash;
import viewcar.protocol.trip.TripHash;
import viewcar.protocol.trip.TripHashResolver;
import viewcar.protocol.trip.TripResolver;

public class CurrentTripListener implements IVehicleMonitorListenter, VIVMessageListener
{
	private static final String TAG = "CurrentTripListener";
	/**
	 * Reused on every disconnect; only its results list is replaced each time.
	 */
	JobResult.TripInfoJobResult resultMsg = (JobResult.TripInfoJobResult)JobResult.makeJobResult(IJob.JOB_TRIP_INFO, 1, true);
	VIJobManager mJobManager = null;
	/**
	 * As an int this literal is -1, the same unknown-trip value the methods below test for.
	 */
	int tripid = 0xffffffff;
	GetCurrentTripIdentifier theCurrentIdentifierCommand = new GetCurrentTripIdentifier();
	GetTripOnlyDataHash theTripHashCommand = new GetTripOnlyDataHash();
	int k = 0;
	private boolean startGpsOnOff;
	private boolean endGpsOnOff;
	private String firmwareVersion;
	boolean bCurrentTripUploadSetting = false;
	boolean bGPSHighResolutionSetting = false;
	ServerSync thesSync;
	TripInfoDBHandler theDBHandler;
	ReadMemoryCommand theReadMemory;
	private String[] resolvedResult;
	List<String[]> tripTrimmed;
	Location theStartLocation, theEndLocation;
	/**
	 * Set by OnJobResult; null or a value containing "2000" counts as a clock not yet set, and the
	 * wait loops poll this field.
	 */
	String currentTimeByRTC = null;
	private int totalDistance = 0;
	/**
	 * Rebuilt on each disconnect and read by the server sync thread started afterwards.
	 */
	private List<String> listTripStartDateListFromObd = new ArrayList<String>(0);
	private List<TripHash> listTripHash = new ArrayList<TripHash>(0);

	/**
	 * Time of the last connect event, accepted or ignored, used to debounce connect events.
	 */
	Date theECuConnectedInhibitor = null;
	Date ecuConnecTime = new Date();
	Date ecuDisConnecTime = new Date();
	public static int oldTripIdForTest = -1;

	public CurrentTripListener(VIJobManager theMgr){
		mJobManager = theMgr;
		theDBHandler = new TripInfoDBHandler(mJobManager.theVIFrontEndService);
		thesSync = new ServerSync(mJobManager.theVIFrontEndService);;
	}

	public void onConnected() {}

	public void onDisconnected() {}

	public void setStartGPS(boolean start_gps_of_off) {
		this.startGpsOnOff = start_gps_of_off;
	}
	public void setEndGPS(boolean end_gps_on_off) {
		this.endGpsOnOff = end_gps_on_off;
	}

	public void setFirmwareVersion(String strFirmwareVersion){
		this.firmwareVersion = strFirmwareVersion;
	}

	/**
	 * Reads synchronously. A null reply or one shorter than 4 bytes leaves tripid unchanged, and
	 * an id above 2400000 (for example 2400001) becomes -1.
	 */
	public void getTripIdOnce(){
		byte[] result = mJobManager.SendOBDSyncCommand(theCurrentIdentifierCommand);
		if (result!=null) {
			if (result.length >= 4)
				tripid = theCurrentIdentifierCommand.byteArrayToInt(result);
			Log.d(TAG," trip id = " + tripid);
			if (tripid > 2400000)
			// above the tripid value then trip id info has an error
			{
				tripid = -1;
			}
		}
	}

	public void OnECUConnected()
	{
		// The firmware reply arrives later through OnJobResult, which stores it.
		if (firmwareVersion == null){
			mJobManager.sendReadFWJob();
		}
		// Settings are reread on every connect event and default to true when absent.
		SharedPreferences savedPref  =  PreferenceManager.getDefaultSharedPreferences(mJobManager.theVIFrontEndService);
		bCurrentTripUploadSetting = savedPref.getBoolean("enable_current_current_trip_upload",true);
		bGPSHighResolutionSetting = savedPref.getBoolean("enable_gps_highresoulution",true);
		// ignore repeated connect events within 10 seconds
		if (theECuConnectedInhibitor != null && System.currentTimeMillis() - theECuConnectedInhibitor.getTime()  < 10000)
		{
			// The timestamp is refreshed even for ignored events, so events at 0 s, 5 s and 12 s
			// leave only the first accepted: 12 s is just 7 s after 5 s.
			theECuConnectedInhibitor = new Date();
		}
		else
		{
			theECuConnectedInhibitor = new Date();
			// This is reset only on accepted connect events, before the trip id is read again.
			tripid = -1;
			// Read on disconnect to check that the disconnect does not come before the connect.
			ecuConnecTime = new Date();
			new Thread(new Runnable() {
				@Override
				public void run() {
					mJobManager.sendSetTimeByPCJob();
					mJobManager.sendReadRTCTimeJob();
					// Keeps resending the set and read jobs, with no pause, until OnJobResult
					// stores an RTC time without "2000".
					while(currentTimeByRTC == null || currentTimeByRTC.contains("2000")) {
						mJobManager.sendSetTimeByPCJob();
						mJobManager.sendReadRTCTimeJob();
					}

					// Up to three synchronous reads, stopping at the first id other than -1.
					for (int i= 0 ; i< 3; i++) {
						getTripIdOnce();
						if (tripid!=-1)
							break;
					}
					theStartLocation = mJobManager.theVIFrontEndService.getLatestLocation();

					// Polls every 100 ms and breaks once i passes 100. That gives 102 polls, about
					// 10 s, after which the start location may still be null.
					for(int i= 0; theStartLocation == null; i++){
						theStartLocation = mJobManager.theVIFrontEndService.getLatestLocation();
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						if(i>100) {
							break;
						}
					}

					if (bGPSHighResolutionSetting) {
						mJobManager.theVIFrontEndService.setLocationDetails(100);
					}
				}
			}).start();
		}
	}

	public void OnECUDisConnected()
	{					
		theEndLocation = mJobManager.theVIFrontEndService.getLatestLocation();
		// Local variable; the field of the same name is not updated here.
		Date ecuDisConnecTime = new Date();
		Long timeDiff = ecuDisConnecTime.getTime() - ecuConnecTime.getTime();
		// Needs a known trip id and a connect time that is not later than now.
		if(timeDiff>=0 && tripid!=-1)
		{
			new Thread(new Runnable() {
				private float accm_fuel_effiency;
				@Override
				public void run() {
					// Copies the id and clears the shared field so a repeated disconnect does
					// nothing and getTripId reads a fresh id.
					int cur_trip_id = tripid;
					tripid = -1;
					// The distance arrives through OnJobResult; the 5 s sleep gives it time to
					// land in totalDistance before that field is used below.
					mJobManager.sendReadTotalDistanceJob();
					try {
						Thread.sleep(5000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					byte[] outBuffer = mJobManager.SendOBDSyncCommand(theTripHashCommand);
					if (outBuffer == null) {return;}
					int nLength = outBuffer.length;
					// Each hash record is 32 bytes; a trailing partial record is skipped, so 100
					// bytes give 3 records.
					int total_size = nLength/32;
					int byte_offset = 0;
					// One buffer is reused for every record, overwritten before each parse.
					byte[] payload = new byte[32];
					TripHash aLatestHash = null;
					listTripHash.clear();
					listTripStartDateListFromObd.clear();
					for(int i=0; i < total_size ; i++) {
						System.arraycopy(outBuffer, byte_offset, payload, 0, 32);
						TripHash tripHash =  TripHashResolver.parsePacket(payload);
						if (tripHash != null) {
							listTripStartDateListFromObd.add(Tools.OBDSimpleDateFormat.format(tripHash.getStatrTime()));
							Log.d(TAG, "tripTrimmed  trip id "+tripHash.getSave_index() + " start time " + tripHash.getStatrTime());
							if (aLatestHash == null || aLatestHash.getEndTime().before(tripHash.getEndTime()))
								aLatestHash = tripHash;
							listTripHash.add(tripHash);
						}
						byte_offset +=32;
					}
					// Ascending start time, so the last entries are the newest trips.
					Collections.sort(listTripHash, new Comparator<TripHash>() {
						@Override
						public int compare(TripHash lhs, TripHash rhs) {
							int compareTo = 0;
							if((lhs!=null) && (rhs!=null)) {
								Date left = lhs.getStatrTime();
								Date right = rhs.getStatrTime();
								compareTo = left.compareTo(right);
							}

							return compareTo;
						}
					});
					int listsize = listTripHash.size();
					if(listsize>0) {
						// Current is the latest-starting trip, previous the one before it when at
						// least two exist.
						TripHash theCurrentTripHash = listTripHash.get(listsize-1);
						TripHash thePrevoiusTripHash = null;
						if(listsize>=2) {
							thePrevoiusTripHash = listTripHash.get(listsize-2);
						}

						// Reads a fixed-length block starting at the trip's memory address.
						theReadMemory = new ReadMemoryCommand(theCurrentTripHash.getStartAddress(),(short)0xfb);
						outBuffer = mJobManager.SendOBDSyncCommand(theReadMemory);
						if (outBuffer!=null) {
							resolvedResult =TripResolver.parsePacket(outBuffer);
							tripTrimmed = new ArrayList<String[]>();
							Log.d( TAG, "theCurrentTripHash tripTrimmed  trip result start Time "+ resolvedResult[0] + " end time " +resolvedResult[1]);
							// Slot 50 is overwritten with the save index, so the parsed array must
							// hold at least 51 entries.
							resolvedResult[50]=Integer.toString(theCurrentTripHash.getSave_index());
							tripTrimmed.add(resolvedResult);

							if(thePrevoiusTripHash != null)
							{
								theReadMemory = new ReadMemoryCommand(thePrevoiusTripHash.getStartAddress(),(short)0xfb);
								outBuffer = mJobManager.SendOBDSyncCommand(theReadMemory);
								// If reading the previous trip fails, only the current trip is stored.
								if (outBuffer!=null) {
									resolvedResult =TripResolver.parsePacket(outBuffer);
									resolvedResult[50]=Integer.toString(thePrevoiusTripHash.getSave_index());
									Log.d(TAG, "thePrevoiusTripHash tripTrimmed  trip result start Time "+ resolvedResult[0] + " end time " +resolvedResult[1]);
									tripTrimmed.add(resolvedResult);
								}
							}

							// The list holds the current trip first and the previous trip second
							// if it was read.
							resultMsg.results = tripTrimmed;

							Log.d(TAG, "TripDebug  before  theDBHandler.onJobTripInf tripid "+cur_trip_id);
							theDBHandler.onJobTripInfo(thesSync, resultMsg, theStartLocation, theEndLocation,
									cur_trip_id,startGpsOnOff,endGpsOnOff,firmwareVersion,totalDistance);
							oldTripIdForTest = cur_trip_id;
							// Runs concurrently; it uses the start-date list filled above, which
							// the next disconnect clears.
							new Thread(new Runnable() {
								@Override
								public void run() {
									thesSync.syncListedTripInfoAtServer(listTripStartDateListFromObd,startGpsOnOff,endGpsOnOff,firmwareVersion,totalDistance);
								}
							}).start();

							// enable the start sound alarm
							SharedPreferences savedPref  =  PreferenceManager.getDefaultSharedPreferences(mJobManager.theVIFrontEndService);
							SharedPreferences.Editor editor = savedPref.edit();
							// Stores true, then reads it back only for logging.
							Tools.saveDataToPreference(editor, "sound_start", Boolean.valueOf(true));
							boolean sound_start = savedPref.getBoolean("sound_start", true);
							Log.d(TAG, "devuser : OnECUDisConnected sound_start : " + sound_start);

							if(bCurrentTripUploadSetting) {
								Log.d(TAG, "TripDebug  before  thesSync.upLoadTripNTDR tripid "+cur_trip_id);
								// A separate message and copied locations keep the delayed upload
								// tied to this trip's data even if the shared fields change during
								// the 10 s wait.
								final JobResult.TripInfoJobResult uploadMsg = (JobResult.TripInfoJobResult)JobResult.makeJobResult(IJob.JOB_TRIP_INFO, 1, true);
								uploadMsg.results = tripTrimmed;
								final Location uploadStartLocation = theStartLocation;
								final Location uploadEndLocation = theEndLocation;
								new Thread(new Runnable() {
									@Override
									public void run() {
										try {
											// delay before uploading the trip
											Thread.sleep(10000);
										} catch (InterruptedException e) {
											e.printStackTrace();
										}
										thesSync.upLoadTripNTDR(uploadMsg, uploadStartLocation, uploadEndLocation,
												cur_trip_id,startGpsOnOff,endGpsOnOff,firmwareVersion,totalDistance);

									}
								}).start();

							}

							// Trip id 0 skips the address lookup.
							if(cur_trip_id != 0x00) {
								if(thesSync!=null)
								{
									new Thread(new Runnable() {
										@Override
										public void run() {
											try {
												// Unlike the upload thread, this reads
												// theStartLocation and theEndLocation fields when it
												// runs.
												thesSync.getNominatumAddress( theDBHandler,theStartLocation, theEndLocation,cur_trip_id);

											} catch (MqttPersistenceException e) {
												e.printStackTrace();
											} catch (MqttException e) {
												e.printStackTrace();
											}
										}
									}).start();

								}

							}
						}
					}
				}
			}).start();
		}
	}

	/**
	 * Dispatches on job id; trip-hash results are ignored because the hash table is read
	 * synchronously on disconnect.
	 */
	public void OnJobResult(JobResult jobResult)
	{
		if(jobResult.jobID == IJob.JOB_GET_TRIP_HASH)
		{

		}

		else if(jobResult.jobID == IJob.JOB_READ_TIME)
		{
			JobResult.ReadTimeJobResult rtc_time = (JobResult.ReadTimeJobResult)jobResult;
			LogMgt.debug("READ RTC Time : " + rtc_time.currentTime);
			Log.d(TAG, "READ RTC Time : " + rtc_time.currentTime);
			// Ends the wait loops in OnECUConnected and repeatSetRTCTimeByJob once the value no
			// longer contains "2000".
			currentTimeByRTC = rtc_time.currentTime;

		}

		else if(jobResult.jobID == IJob.JOB_READ_FW)
		{
			if(jobResult.success)
			{
				JobResult.ReadFWJobResult dResult = (JobResult.ReadFWJobResult)jobResult;
				String strFWVersion = dResult.FWName;
				this.setFirmwareVersion(strFWVersion);
			}
		}

		else if(jobResult.jobID == IJob.JOB_READ_TOTAL_DISTANCE)
		{
			if(jobResult.success)
			{
				JobResult.ReadTotalDistanceJobResult dResult = (JobResult.ReadTotalDistanceJobResult)jobResult;
				Double d = Double.valueOf(dResult.totalDistance);
				// intValue truncates, so 1234.9 becomes 1234.
				totalDistance = d.intValue();
				LogMgt.debug("READ totalDistance : " + totalDistance);
				Log.d(TAG, "READ totalDistance : " + totalDistance);
			}
		}

	}

	/**
	 * Same clock check as on connect, but retried once a minute in its own thread until a valid
	 * RTC time is stored.
	 */
	public void repeatSetRTCTimeByJob() {
		new Thread(new Runnable() {
			int repeat_count=0;
			@Override
			public void run() {
				while(currentTimeByRTC == null || currentTimeByRTC.contains("2000")) {
					LogMgt.debug("repeat set RTC");
					mJobManager.sendSetTimeByPCJob();
					mJobManager.sendReadRTCTimeJob();
					try {
						Thread.sleep(1000*60);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}).start();

	}

	@Override
	public void receive(VehicleMessage value) {
		byte[] outBuffer = value.mBuffer.toByteArray();
		if (theCurrentIdentifierCommand.checkResultWithSubCommand(outBuffer)) {
			mJobManager.unresiterVIVMessageListener(this);
			theCurrentIdentifierCommand.resultList.add(outBuffer);
			byte[] result = theCurrentIdentifierCommand.getFormattedResult();
			// Unlike the synchronous reads, no upper-bound check is applied here.
			if (result != null && result.length >= 4)
				tripid = theCurrentIdentifierCommand.byteArrayToInt(result);
			Log.d(TAG," trip id = " + tripid);
			mJobManager.unresiterVIVMessageListener(this);
		}
	}

	/**
	 * Returns the current value at once. If it is negative, a background read is started whose
	 * result only shows on later calls, so the first call returns -1.
	 */
	public int getTripId() {
		if (tripid < 0) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					mJobManager.sendPasswordForAutomation();
					byte[] result = mJobManager.SendOBDSyncCommand(theCurrentIdentifierCommand);
					if(result != null) {
						int endTripID = 0;
						if (result.length >= 4)
							endTripID = theCurrentIdentifierCommand.byteArrayToInt(result);
						// A reply shorter than 4 bytes sets the id to 0 rather than leaving it
						// unchanged.
						tripid = endTripID;
						if (tripid > 2400000)
						// above the tripid value then trip id info has an error
						{
							tripid = -1;
						}
					} else {
						Log.d(TAG, " trip id  failed = " + tripid);
					}
				}
			}).start();
	    }
		return tripid;
	}

}
