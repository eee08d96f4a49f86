/*
 * Turns decoded trip rows from a vehicle device job into stored driving records, with scores, a
 * cleaned GPS path, timeline entries and fuel series. onJobTripInfo drives the flow:
 * initPersonInfo loads the selected vehicle and its device, getMDrivingRecord parses each row, and
 * calcSectionInfo scores the trip from per-section data and writes the path. Records are then
 * de-duplicated, sorted by start date and written through the shared preference's DB helper and
 * the local SQLHelper. The remaining public methods are thin setters that forward to one of the
 * two stores. Vehicle and device state is cached on the instance by initPersonInfo.
 */
package kr.co.telvovo.viewcar.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.util.Log;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import kr.co.telvovo.server.sync.ServerSync;
import kr.co.telvovo.service.monitor.TrackedDrivingInfo;
import kr.co.telvovo.viewcar.LogMgt;
import kr.co.telvovo.viewcar.R;
import kr.co.telvovo.viewcar.jobs.JobResult;
import kr.co.telvovo.viewcar.model.MDrivingRecord;
import kr.co.telvovo.viewcar.model.MVIDevice;
import kr.co.telvovo.viewcar.model.MVehicleInfo;
import kr.co.telvovo.viewcar.suz.corp.config.V2PersonalPrefer;
import kr.co.telvovo.viewcar.suz.corp.config.VIDSharedPreference;
import kr.co.telvovo.viewcar.tools.Tools;

public class TripInfoDBHandler {
	private static final String TAG = "TripInfoHandler";
	/**
	 * Static, so it is shared by every instance; while true, onJobTripInfo skips the
	 * driving-record insert and the two fuel-series inserts that depend on it, but still writes
	 * timeline rows.
	 */
	public static boolean mTestingNow = false;
	
	public static int FUEL_COSUMPTION_BY_OBD_CACL = 1;
	public static int FUEL_COSUMPTION_BY_USER_INPUT = 2;
	
	/**
	 * These hold the same values as the FUEL_COSUMPTION pair, so insertFuelRecon receives 1 even
	 * though onJobTripInfo passes FUEL_COSUMPTION_BY_OBD_CACL.
	 */
	public static int FUEL_RECON_BY_OBD_CACL = 1;
	public static int FUEL_RECON_BY_USER_INPUT = 2;
	
	private VIDSharedPreference theShared;
	private SharedPreferences plateNumPref;

	Context theService;
	private MVIDevice mDevice;
	private MVehicleInfo mVehicle;
	private String vidCode="";
	private String plateNumber = null;
	private String mobilePhone = null;
	
	int mTotalDistance = 0;
	
	SQLHelper sqlHelper = null;
	TrackInfoSQLHelper theTDRsync; 

	public TripInfoDBHandler(Context theService) {
		this.theService = theService;
		if(sqlHelper == null)
			sqlHelper = new SQLHelper(theService);
		if(theTDRsync == null)
			theTDRsync = new TrackInfoSQLHelper(theService);
	}
	
	/**
	 * Loads the vehicle and device only on the first call and keeps them afterwards, while the
	 * phone number is re-read each time. vidCode and plateNumber are set only when a device is
	 * found for the vehicle; otherwise vidCode keeps its empty default. The plate preference file
	 * is opened once, under whatever plateNumber holds at that moment.
	 */
	private void initPersonInfo(){

		if (theShared == null) {
			theShared = VIDSharedPreference.getInstance(theService);
		}
		
		mobilePhone = Tools.addHyphenToPhoneNumer(V2PersonalPrefer.getMyPhoneNumber(theService));
		
		if (mVehicle == null)
			mVehicle = VIDSharedPreference.getInstance(theService)
					.getSelectedVehicleInfo();

		if (mDevice == null && mVehicle != null) {
			int id = mVehicle.getId();
			mDevice = VIDSharedPreference.getInstance(theService)
					.getVIDeviceByVehicleID(id);
		}
		
		if(mDevice!=null) {
			vidCode = mDevice.getVidecode();
			plateNumber = mVehicle.getPlatename();
		}
		
		if(plateNumPref == null)
			plateNumPref = theService.getSharedPreferences(plateNumber, Context.MODE_PRIVATE);
	}

	public void updateServersync(int trip_id, String VIDID, int sync) {
		sqlHelper.updateServersync(trip_id, VIDID, sync);
	}

	public void updateNominatumStartAddress(int trip_id, String starAddress,
			String VIDID, boolean showStreetAddress) {
		sqlHelper.updateNominatumStartAddress(trip_id, starAddress, VIDID, showStreetAddress);
	}

	public void updateNominatumEndAddress(int trip_id, String strAddress,
			String VIDID, boolean showStreetAddress) {
		sqlHelper.updateNominatumEndAddress(trip_id, strAddress, VIDID, showStreetAddress);
	}

	
	/**
	 * Does nothing unless result is non-null and successful, and it must then be a
	 * TripInfoJobResult or the cast throws. Nothing is stored when no vehicle is selected. Each
	 * row becomes a record carrying the caller's total distance, GPS flags encoded as "1"/"0",
	 * firmware and app versions, the device code and a default comment.
	 */
	public void onJobTripInfo(ServerSync thesSync, JobResult result, Location theStartLocation,
			Location endLocation, Integer trip_id, boolean start_gps_on_off, boolean end_gps_on_off,
			String firmware_version, int totaldistance) {

		if (result != null && result.success) {
			LogMgt.debug(TAG, "onJobTripInfo " + result );
			
			initPersonInfo();

			JobResult.TripInfoJobResult tResult = (JobResult.TripInfoJobResult) result;
			
			LogMgt.debug(TAG, "onJobTripInfo mVehicle " + mVehicle );
			
			if (mVehicle != null) {

				List<MDrivingRecord> lRecord = new ArrayList<MDrivingRecord>();

				if (tResult.results != null) {
					
					LogMgt.debug(TAG, "onJobTripInfo size " + tResult.results.size());

					for (int i = 0; i < tResult.results.size(); i++) {
						
						Object[] obj = tResult.results.get(i);

						MDrivingRecord drivingRecord = getMDrivingRecord(obj);
						
						drivingRecord.setTotaldistance(totaldistance);
						
						drivingRecord.setStartGpsOnOff(start_gps_on_off ? "1" : "0");
						drivingRecord.setEndGpsOnOff(end_gps_on_off ? "1" : "0");
						drivingRecord.setFirmwareVer(firmware_version);
						
						try {
							String appVersionName = theService.getPackageManager().getPackageInfo(theService.getPackageName(), 0).versionName;
							drivingRecord.setAppVer(appVersionName);
						} catch (PackageManager.NameNotFoundException e) {
							e.printStackTrace();
						}
						
						// Looks up a tracked sample by the trip's start time. Its coordinates
						// become the start point only when no start location was passed in, and
						// only if the start is less than 100 minutes after the sample's up time. A
						// sample without an up time is compared with the current time.
						String stratDate = drivingRecord.getStartDate();
						try {
							Date startDate = Tools.OBDSimpleDateFormat.parse(stratDate);
							TrackedDrivingInfo theStartTDR = theTDRsync.getTrackedDrivingInfoByUpTime(startDate.getTime());
							
							if(theStartTDR!=null){
								Date d = new Date();
								if(theStartTDR.getUpTime()!= null){
									d = new Date(theStartTDR.getUpTime());
								}
								// within 100 minutes of the tracked record

								if((startDate.getTime()-d.getTime())<(100*1000*60)){
									double lat = theStartTDR.getLati();
									double lon = theStartTDR.getLongi();
									
								
									if(theStartLocation==null){
										drivingRecord.setStartLatitude(lat);
										drivingRecord.setStartLongitude(lon);
									}
								}
							}
						} catch (ParseException e) {
							e.printStackTrace();
						}
						
						drivingRecord.setVidid(vidCode);

					    drivingRecord.setComment(theService.getString(R.string.comment_working));
					    // A positive trip id parsed from the row wins. Otherwise the caller's
					    // trip_id is used, and a null one leaves the parsed value in place.
					    int parsed_trip_id = drivingRecord.getTripID();

					    if(parsed_trip_id>0){
						     drivingRecord.setTripID(parsed_trip_id);
					    }
					    else{
						    if(trip_id!=null)
						    	drivingRecord.setTripID(trip_id);
					    }

						// Runs before the start and end locations are applied, so the scoring sees
						// the record as parsed from the row.
						calcSectionInfo(drivingRecord);   
					    drivingRecord.setVehicleDrivingInfoID(mVehicle.id);

					    // A caller-supplied start location overrides any coordinates taken from
					    // the tracked sample above.
					    if (theStartLocation != null) {
						    drivingRecord.setStartLatitude(theStartLocation.getLatitude());
						    drivingRecord.setStartLongitude(theStartLocation.getLongitude());
					    }
					    if (endLocation != null) {
						    drivingRecord.setEndLatitude(endLocation.getLatitude());
						    drivingRecord.setEndLongitude(endLocation.getLongitude());
					    } 

					    drivingRecord.setServer(0);
						drivingRecord.setVehicleDrivingInfoServerID(1);

						// Rows sharing a start date are collapsed, and the first one seen is kept.
						if (findRecord(lRecord, drivingRecord.getStartDate()) < 0) {
							lRecord.add(drivingRecord);
						}

					}

					// Records are stored in start-date order. A record's fuel series rows are
					// added only when the insert returns a non-negative result, and all of them
					// are stamped with the current time rather than the trip time.
					lRecord = sortBystartDate(lRecord);
					for ( int k = 0; k < lRecord.size(); k++) {
					    if(!mTestingNow && theShared.getDBHelper().addNewistDrivingRecord(lRecord.get(k)) >= 0){
					    	// 거리누적에 따른 주유량 시계열 추가
					    	insertFuelConsumption(vidCode,FUEL_COSUMPTION_BY_OBD_CACL,lRecord.get(k).getFuelUsage(),new Date().getTime());
					    	
					    	// 운행을 한경우 | 거리누적에 따른 주유량 시계열 추가
							insertFuelRecon(vidCode,FUEL_COSUMPTION_BY_OBD_CACL,lRecord.get(k).getFuelUsage(),
											lRecord.get(k).getStartFLI(), lRecord.get(k).getEndFLI(),new Date().getTime());
					    }
					    
					    if(sqlHelper!= null){
						MDrivingRecord r = lRecord.get(k);
						String sDate = r.getStartDate();
						String eDate = r.getEndDate();
						// If either date fails to parse, the timeline row is still written, with a
						// duration of 0.
						long time = 0;
						try {
							Date startDate = Tools.OBDSimpleDateFormat.parse(sDate);
							Date endDate = Tools.OBDSimpleDateFormat.parse(eDate);
							time = endDate.getTime()-startDate.getTime();
						} catch (ParseException e) {
							e.printStackTrace();
						}
						sqlHelper.insertTimeline(sDate, 0, time,r.getDistance(),r.fuelefficiency);
					    }

					    LogMgt.debug(TAG, "addNewistDrivingRecord " + lRecord.get(k).getStartDate() + " trip id : " + lRecord.get(k).getTripID());
				    }
			   }


		   }
	   }
	}
	
	/**
	 * Linear scan by exact start-date string. It returns the index of the first match, or -1 when
	 * none matches.
	 */
	private int findRecord(List<MDrivingRecord> lRecord, String startDate) {
		for (int i = 0; i < lRecord.size(); i++) {
			if (lRecord.get(i).getStartDate().equals(startDate)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Sorts the given list in place by plain string comparison of startDate and returns that same
	 * list.
	 */
	public List<MDrivingRecord> sortBystartDate(List<MDrivingRecord> list) {
		Collections.sort(list, new Comparator<MDrivingRecord>() {
			@Override
			public int compare(MDrivingRecord o1, MDrivingRecord o2) {
				return o1.startDate.compareTo(o2.startDate);
			}
		});
		return list;
	} 
	
	/**
	 * Maps fixed positions of a decoded row onto a record, so the row needs at least 51 elements.
	 * Fields read with Integer.parseInt must hold integer text, or a NumberFormatException is
	 * thrown. Battery voltage and fuel efficiency are multiplied by 100 and truncated: 12.5
	 * becomes 1250. The timing fields are divided by 1000, so 4500 becomes 4.
	 */
	public static MDrivingRecord getMDrivingRecord(Object[] obj){
		MDrivingRecord drivingRecord = new MDrivingRecord();
		
		drivingRecord.setStartDate(obj[0].toString());
		drivingRecord.setEndDate(obj[1].toString());
		
		Double BV= Double.valueOf(obj[4].toString());
		
		drivingRecord.setBatteryVoltage((int)Float.parseFloat(Double.valueOf(BV* 100).toString()));
		drivingRecord.setCoolantTempaerature((int)Float.parseFloat(obj[6].toString()));
		drivingRecord.setDistance((int)Float.parseFloat(obj[9].toString()));
		
		Double F = Double.valueOf(obj[35].toString());
		
		drivingRecord.setFuelefficiency((int)Float.parseFloat(Double.valueOf(F* 100).toString()));
		drivingRecord.setMeanSpeed((int)Float.parseFloat(obj[8].toString()));
		drivingRecord.setAccCount(Integer.parseInt(obj[2].toString()));
		drivingRecord.setAccTime(Integer.parseInt(obj[32].toString()) / 1000);
		drivingRecord.setCo2Emission((int)Float.parseFloat(obj[36].toString()));
		drivingRecord.setDeccCount(Integer.parseInt(obj[3].toString()));
		drivingRecord.setEcoTime(Integer.parseInt(obj[31].toString()) / 1000);
		drivingRecord.setFuelCutTime(Integer.parseInt(obj[30].toString()) / 1000);
		drivingRecord.setFuelUsage((int)Float.parseFloat(obj[34].toString()));
		drivingRecord.setHighestSpeed(Integer.parseInt(obj[7].toString()));
		drivingRecord.setIdleTime(Integer.parseInt(obj[27].toString()) / 1000);
		drivingRecord.setWarmupTime(Integer.parseInt(obj[33].toString()) / 1000);
		drivingRecord.setConstTime(Integer.parseInt(obj[29].toString()) / 1000);
		drivingRecord.setSuddenStartCount(Integer.parseInt(obj[39].toString()));
		drivingRecord.setSuddenStop(Integer.parseInt(obj[40].toString()));		
		drivingRecord.setTripID(Integer.parseInt(obj[50].toString()));
		drivingRecord.setStartFLI(Double.valueOf(obj[41].toString()));
		drivingRecord.setEndFLI(Double.valueOf(obj[42].toString()));
		drivingRecord.setHighRpmCount(Integer.parseInt(obj[43].toString()));
		drivingRecord.setEconomicSpeedCount(Integer.parseInt(obj[44].toString()));
		
		return drivingRecord;
	}
	
	/**
	 * Does nothing when no section info exists for the trip's time span, or when the start date
	 * does not parse (startTime stays 0). Otherwise it writes, in order, a sampled GPS line, the
	 * extra info holding the scores, and a timeline row.
	 */
	public void calcSectionInfo(MDrivingRecord mDrivingRecord){
		Log.d(TAG, "calcSectionInfo");
		
		if(sqlHelper == null)
			sqlHelper = new SQLHelper(theService);
		String startDate = mDrivingRecord.getStartDate();
		String endDate = mDrivingRecord.getEndDate();
		
		// Scales the recorded distance by 0.001 into distanceKm, which calcScore turns into events
		// per 100.
		float distanceKm = mDrivingRecord.getDistance() * 0.001f;
		
		ArrayList<SQLHelper.SectionInfo> sectionInfo = sqlHelper.getSectionInfo(startDate,endDate);
		Log.d(TAG, "calcSectionInfo sectionInfo " + sectionInfo);
		if(sectionInfo!= null){
			long  startTime = 0;
			
			try {
				startTime = Tools.OBDSimpleDateFormat.parse(startDate).getTime();
			} catch (ParseException e) {
				e.printStackTrace();
			}
			
			if(startTime == 0)
				return;
			
			ArrayList<double[]> path = new ArrayList<double[]>(); 
			
			int totalSuddenAcc = 0;
			int totalSuddenDecc = 0;
			int totalSuddenStart = 0;
			int totalSuddenStop = 0;
			for(int i=0; i< sectionInfo.size() ; i++){
				totalSuddenAcc += sectionInfo.get(i).suddenAcc;
				totalSuddenDecc += sectionInfo.get(i).suddenDecc;
				totalSuddenStart += sectionInfo.get(i).suddenStart;
				totalSuddenStop += sectionInfo.get(i).suddenStop;
				
				// Path entries are stored as [longitude, latitude], the order getSampleGeoList
				// reads them in.
				double[] gps = new double[2];
				gps[0] = sectionInfo.get(i).longitude;
				gps[1] = sectionInfo.get(i).latitude;
				
				path.add(gps);
			}
			
			ArrayList<double[]> sampled_path = getSampleGeoList(path);
			Log.d(TAG, "calcSectionInfo updateGeoLine");
			if(sampled_path!= null)
				sqlHelper.updateGeoLine(startTime, sampled_path,300*1000);
	
			float scoreAcc = calcScore(totalSuddenAcc, 3.0f, distanceKm);
			float scoreDecc = calcScore(totalSuddenDecc, 3.0f, distanceKm);
			float scoreStart = calcScore(totalSuddenStart, 5.0f, distanceKm);
			float scoreStop = calcScore(totalSuddenStop, 5.0f, distanceKm);
			
			// Each of the four scores lies in 0..1 and carries weight 25, so the safety score
			// ranges from 0 to 100.
			float totalSafeScore = (scoreAcc*25.0f) + (scoreDecc*25.0f) + (scoreStart*25.0f) +(scoreStop*25.0f);
			
			// The acceleration and deceleration terms are given 0 events, so each scores 1. The
			// eco score is therefore 66 plus 34 times the idle-time score.
			float scoreReady = calcScore(mDrivingRecord.getIdleTime() , 90.0f,distanceKm);
			float scoreAcc2 = calcScore(0 , 5.0f, distanceKm);
			float scoreDecc2 = calcScore(0, 5.0f, distanceKm);
			
			float totalEcoScore = (scoreReady*34.0f) + (scoreAcc2*33.0f) +(scoreDecc2*33.0f);
			
			SQLHelper.DrivingExtraInfo exInfo = new SQLHelper.DrivingExtraInfo();
			exInfo.startTime = startTime;
			// zeroAcc receives the sudden-start total and zeroDecc the sudden-stop total, not the
			// sudden acceleration or deceleration sums.
			exInfo.zeroAcc = totalSuddenStart; // 급가속
			exInfo.zeroDecc = totalSuddenStop; // 급감속
			exInfo.safeScore = totalSafeScore;
			exInfo.ecoScore = totalEcoScore;
			
			sqlHelper.updateDrivingExtraInfo(exInfo,300*1000);
			
			long time =0;
			try {
				Date sDate = Tools.OBDSimpleDateFormat.parse(startDate);
				Date eDate = Tools.OBDSimpleDateFormat.parse(endDate);
				time = eDate.getTime() - sDate.getTime();
			} catch (ParseException e) {
				e.printStackTrace();
			}
			sqlHelper.insertTimeline(startDate, 0,time,mDrivingRecord.getDistance(),mDrivingRecord.fuelefficiency);
		}
	}
	
	/**
	 * Converts point into a rate per 100 of distanceKm and returns 2 - rate/max, clamped to 0..1.
	 * With max 3 over 200 km, 6 events give a rate of 3 and a score of 1.0, while 9 events give
	 * 4.5 and a score of 0.5. Zero events always score 1.
	 */
	public float calcScore(float point,float max,float distanceKm){
		float sectionSize = distanceKm /100.0f;
		
		float result = 1.0f +(max - (point == 0 ? 0.0f : point/sectionSize))/max;
		if(result < 0.0f)
			result =0.0f;
		if(result>1.0f)
			result =1.0f;
		return result;
	}
	/**
	 * Haversine great-circle distance in meters on a sphere of radius 6371000 m. Inputs are
	 * degrees in the order latitude, longitude.
	 */
	public double getDistanceFromLocation(double userLat,double userLng,double venueLat,double venueLng){

		    double dLat = userLat - venueLat;
		    double dLng = userLng - venueLng; 
	        double dLat1 = Math.toRadians(userLat - venueLat);
	        double dLng1 = Math.toRadians(userLng - venueLng);
	        double a = Math.sin(dLat1 / 2) * Math.sin(dLat1 / 2) + Math.cos(Math.toRadians(userLat)) * Math.cos(Math.toRadians(venueLat)) * Math.sin(dLng1 / 2) * Math.sin(dLng1 / 2);
	        double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));

	        // Radius of the Earth in meters
	        return 6371000.0 * c;
	}
	/**
	 * Edits geoList in place and returns it; each entry is [longitude, latitude]. Points with an
	 * exact zero coordinate are dropped first. Then consecutive repeats are removed. Finally, any
	 * point further from its predecessor than avgD plus avgDelta is removed. Each removal loop
	 * runs backwards so that deleting index i leaves the indices still to be visited unchanged.
	 */
	public ArrayList<double[]> getSampleGeoList(ArrayList<double[]> geoList){

		  for (int i = geoList.size()-1; i >= 0; --i) {
		      double[] d = geoList.get(i);
		      if(d[0] == 0){
		    	  geoList.remove(i);
		      }
		      else if(d[1] == 0){
		    	  geoList.remove(i);
		      }
		 }
		  if(geoList.size() > 0){
			  for (int i = geoList.size()-1; i >= 1; --i) {
				  double prevLati = geoList.get(i)[1];
				  double prevLongi = geoList.get(i)[0];
				  
				  double lati = geoList.get(i-1)[1];
				  double longi = geoList.get(i-1)[0];
				  
				  double d = getDistanceFromLocation(prevLati, prevLongi, lati, longi);
				  if(d<= 0){
					  geoList.remove(i); 
				  }
			  }
			  
			  double prevLati = 0;
			  double prevLongi = 0;
			  double totalD = 0;
			  int cnt = 0;
			  for (int i = 0; i< geoList.size(); i++) {
				  double lati = geoList.get(i)[1];
				  double longi = geoList.get(i)[0];
				  
				  double d = 0;
				  if(i>0) {
					  d = getDistanceFromLocation(lati, longi, prevLati,prevLongi);
				  }
				  
				  prevLati = lati;
				  prevLongi = longi;
				  cnt ++;
				  totalD+= d;
			  }
			  // The sum of steps is divided by the number of points, not the number of steps. For
			  // four points with steps 100, 100 and 400, avgD is 600/4 = 150.
			  double avgD = totalD/cnt;
			  
			  double totalDelta =0;
			  cnt = 0;
			 
			  for (int i = 0; i< geoList.size(); i++) {
				  double lati = geoList.get(i)[1];
				  double longi = geoList.get(i)[0];
				  
				  double d = 0;
				  if(i>0) {
					  d	= getDistanceFromLocation(lati, longi, prevLati,prevLongi);
				  } 
				  prevLati = lati;
				  prevLongi = longi;
				  cnt ++;
				  totalDelta += Math.abs(d);
			  }
			  // Distances are never negative, so avgDelta equals avgD and the cut-off is twice it.
			  // In the example that is 300, so the 400 m step's end point is removed.
			  double avgDelta = totalDelta/ cnt;
			  
			  // drop points that jump further than the average step plus deviation
			  for (int i = geoList.size()-1; i >= 1; --i) {
				  double curLati = geoList.get(i)[1];
				  double curLongi = geoList.get(i)[0];
				  
				  double lati = geoList.get(i-1)[1];
				  double longi = geoList.get(i-1)[0];
				  
				  double d = getDistanceFromLocation(curLati, curLongi, lati, longi);
				  if(d > (avgD+avgDelta)){
					  geoList.remove(i); 
				  }
			  }
		  }
		  
		return geoList;
	}
	/**
	 * This and the following update methods fetch the preference singleton on first use and
	 * forward to its DB helper. They do not need initPersonInfo to have run.
	 */
	public void updateServerID(final MDrivingRecord record, final int serverid) {
		if (theShared == null) {
			theShared = VIDSharedPreference.getInstance(theService);
		}
		theShared.getDBHelper().updateDrivingRecordServerID(record, serverid);
		
	}
	
	public void updateDrivingRecordCommentByTripID(final int trip_id, final String comment) {
		if (theShared == null) {
			theShared = VIDSharedPreference.getInstance(theService);
		}

		theShared.getDBHelper().updateDrivingRecordCommentByTripID(trip_id, comment);
	}
	public void updateDrivingRecordTDRSizeByTripID(final int trip_id, final int tdr_size) {
		if (theShared == null) {
			theShared = VIDSharedPreference.getInstance(theService);
		}
		
		theShared.getDBHelper().updateDrivingRecordTDRSizeByTripID(trip_id, tdr_size);
	}
	
	public void updateEcoScore(MDrivingRecord record, int ecoScore) {
		if (theShared == null) {
			theShared = VIDSharedPreference.getInstance(theService);
		}
		
		theShared.getDBHelper().updateEcoScore(record, ecoScore);
	}

	public void updateSafeScore(MDrivingRecord record, int safeScore) {
		if (theShared == null) {
			theShared = VIDSharedPreference.getInstance(theService);
		}
		
		theShared.getDBHelper().updateSafeScore(record, safeScore);
	} 
	
	// 거리누적에 따른 주유량 시계열 추가
	// FUEL_COSUMPTION_BY_OBD_CACL
	public void insertFuelConsumption(String vidid, int input_type, int value, Long utime){
		sqlHelper.insertFuelConsumption(vidid, input_type, value, utime);
	}
	
	// 운행을 한경우 | 거리누적에 따른 주유량 시계열 추가
	// FUEL_RECON_BY_OBD_CACL
	public void insertFuelRecon(String vidid, int input_type, int value, double start_FLI, double end_FLI, Long utime){
		// The FLI values passed here are the record's start and end values, as parsed at positions
		// 41 and 42 of the row.
		sqlHelper.insertFuelReconTable(vidid , input_type , value , start_FLI , end_FLI , utime);
	}

}
