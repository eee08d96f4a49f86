/*
 * Uploads finished trip summaries and their tracked driving samples to a server through an MQTT
 * helper, then writes the server's replies (start and end addresses, safe and eco scores, sync
 * flag) back into the local trip database. The constructor loads the identity sent with every
 * upload (hyphenated phone number, selected vehicle, its device code and plate name) from shared
 * preferences and opens the tracked-info and trip database helpers. upLoadTripNTDR runs
 * onJobTripInfo, which sends one summary batch tagged "missed", and then onUploadTDRNTrip, which
 * sends one serialized sample list per trip. syncListedTripInfoAtServer resends records, picked by
 * start date, whose server flag is still 0, tagged "recent". Address lookups and the notifySendTDR
 * sends run on new threads that read the shared identity fields and theComms when they run.
 */
package kr.co.telvovo.server.sync;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kr.co.telvovo.server.OnceMQTTComms;
import kr.co.telvovo.service.monitor.GPSMonitorHandler;
import kr.co.telvovo.service.monitor.TrackedDrivingInfo;
import kr.co.telvovo.viewcar.LogMgt;
import kr.co.telvovo.viewcar.TrackedDrivingInfoBuilder;
import kr.co.telvovo.viewcar.db.SQLHelper;
import kr.co.telvovo.viewcar.db.TrackInfoSQLHelper;
import kr.co.telvovo.viewcar.db.TripInfoDBHandler;
import kr.co.telvovo.viewcar.jobs.JobResult;
import kr.co.telvovo.viewcar.model.MDrivingRecord;
import kr.co.telvovo.viewcar.model.MVIDevice;
import kr.co.telvovo.viewcar.model.MVehicleInfo;
import kr.co.telvovo.viewcar.suz.corp.config.V2PersonalPrefer;
import kr.co.telvovo.viewcar.suz.corp.config.VIDSharedPreference;
import kr.co.telvovo.viewcar.tools.Tools;

import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttPersistenceException;

// 운전종료 후 끊어진 운전기록과 현재 운전기록 동기화를 위한 class
public class ServerSync {
    private static final String TAG = "ServerSync";
    /**
     * Device code sent with every upload; stays empty until a device is found for the selected
     * vehicle.
     */
    private String vidCode = "";
    private String plateNumber = null;
    private String mobilePhone = null;
    int mTotalDistance = 0;

    SQLHelper sqlHelper = null;
    /**
     * Incremented once per trip list built in onUploadTDRNTrip.
     */
    int uploadCount = 1;

    /**
     * Context used for preferences, package info and both database helpers.
     */
    Context theService;

    private VIDSharedPreference theShared;
    /**
     * Shared by all methods and their background threads; several methods replace it with a new
     * instance, and a thread reads this field when it runs, not when it is created.
     */
    OnceMQTTComms theComms;
    private MVehicleInfo mVehicle;
    private MVIDevice mDevice;
    /**
     * Preferences file named after the plate number; it is assigned only once, by whichever init
     * method runs first.
     */
    private SharedPreferences plateNumPref;
    TrackInfoSQLHelper theTDRsync;
    TripInfoDBHandler theTripDBHandler;
    /**
     * Records collected for one batch upload; each upload method replaces the list, so records
     * from an earlier call are not sent again.
     */
    List<MDrivingRecord> mListDrivingRecords;
    /**
     * Server reply to the last batch upload; reset to null before each send so a failed send skips
     * the write-back.
     */
    List<MDrivingRecord> mRetListDrivingRecords;

    /**
     * Identity is loaded once here; the upload methods reload it before sending through
     * initNewPersonInfo, and syncListedTripInfoAtServer through initPersonInfo.
     */
    public ServerSync(Context theService) {
        this.theService = theService;
        initPersonInfo();

        theTDRsync = new TrackInfoSQLHelper(theService);
        theTripDBHandler = new TripInfoDBHandler(theService);
    }


    /**
     * Fills only fields that are still null, so a vehicle chosen after the first call is not
     * picked up here; use initNewPersonInfo to refresh.
     */
    private void initPersonInfo() {
        if (theShared == null) {
            theShared = VIDSharedPreference.getInstance(theService);
        }

        // Phone number is re-read and hyphenated on every call, unlike the vehicle and device.
        mobilePhone = Tools.addHyphenToPhoneNumer(V2PersonalPrefer.getMyPhoneNumber(theService));

        if (mVehicle == null) {
            mVehicle = VIDSharedPreference.getInstance(theService).getSelectedVehicleInfo();
        }

        if (mDevice == null && mVehicle != null) {
            int id = mVehicle.getId();
            mDevice = VIDSharedPreference.getInstance(theService).getVIDeviceByVehicleID(id);
        }
        // Device code and plate name are copied only when a device was found, which requires a
        // vehicle to have been looked up.
        if (mDevice != null) {
            vidCode = mDevice.getVidecode();
            plateNumber = mVehicle.getPlatename();
        }

        if (plateNumPref == null) {
            plateNumPref = theService.getSharedPreferences(plateNumber, Context.MODE_PRIVATE);
        }

    }

    /**
     * Unlike initPersonInfo, re-reads the selected vehicle on every call, so a changed vehicle is
     * seen. If no vehicle is selected now, mDevice, vidCode and plateNumber keep their earlier
     * values.
     */
    private void initNewPersonInfo() {
        theShared = VIDSharedPreference.getInstance(theService);

        mobilePhone = Tools.addHyphenToPhoneNumer(V2PersonalPrefer.getMyPhoneNumber(theService));

        mVehicle = VIDSharedPreference.getInstance(theService).getSelectedVehicleInfo();
        if (mVehicle != null) {
            int id = mVehicle.getId();
            mDevice = VIDSharedPreference.getInstance(theService).getVIDeviceByVehicleID(id);
        }

        if (mDevice != null) {
            vidCode = mDevice.getVidecode();
            if (mVehicle != null) {
                plateNumber = mVehicle.getPlatename();
            }
        }

        // The preferences file is still bound only once, to the first plate number seen.
        if (plateNumPref == null) {
            plateNumPref = theService.getSharedPreferences(plateNumber, Context.MODE_PRIVATE);
        }

    }


    /**
     * For each result row, loads the tracked samples recorded between 30 seconds after the trip
     * start and the trip end, packs them with phone, device code and trip id into one list
     * message, serializes it and sends it. The trip id comes from each row, not from the tripid
     * argument.
     */
    public void onUploadTDRNTrip(JobResult.TripInfoJobResult resultMsg, int tripid) {

        // Each call works through a new comms instance.
        theComms = new OnceMQTTComms(theService);
        JobResult.TripInfoJobResult tResult = resultMsg;
        initNewPersonInfo();


        LogMgt.debug(TAG, "onUploadTDR mVehicle " + mVehicle);


        if (mVehicle != null) {

            if (tResult.results != null) {
                LogMgt.debug(TAG, "onUploadTDR size " + tResult.results.size());

                // Each row is handled on its own: a failure in one trip is caught below and the
                // loop continues with the next.
                for (int i = 0; i < tResult.results.size(); i++) {

                    Object[] obj = tResult.results.get(i);

                    MDrivingRecord drivingRecord = TripInfoDBHandler.getMDrivingRecord(obj);

                    String strStartDate = drivingRecord.getStartDate();
                    String strEndDate = drivingRecord.getEndDate();

                    int parsed_trip_id = drivingRecord.getTripID();

                    if( parsed_trip_id > 0 ) {
                        drivingRecord.setTripID(parsed_trip_id);
                    }


                    try {
                        // Both dates use the shared OBD date format; a ParseException skips this
                        // trip.
                        Date startDate = Tools.OBDSimpleDateFormat.parse(strStartDate);
                        Date endDate = Tools.OBDSimpleDateFormat.parse(strEndDate);

                        // Example: start 10:00:00 and end 10:20:00 give a query from 10:00:30 to
                        // 10:20:00 in epoch ms, so the first 30,000 ms of the trip are left out.
                        List<TrackedDrivingInfo> theTDRList = theTDRsync.getTrackedDrivingInfoByDuration(
                                startDate.getTime()+(1000*30), endDate.getTime());
                        Log.d("tester", "theTDRList.size() : "+theTDRList.size());

                        // One element builder is reused for every sample; all eight fields are set
                        // on each pass, so nothing carries over from the previous sample.
                        TrackedDrivingInfoBuilder.TrackedDrivingInfo.Builder theTRDbuilder = TrackedDrivingInfoBuilder.TrackedDrivingInfo.newBuilder();
                        TrackedDrivingInfoBuilder.TrackedDrivingInfoList.Builder aList = TrackedDrivingInfoBuilder.TrackedDrivingInfoList.newBuilder();
                        TrackedDrivingInfoBuilder.TrackedDrivingInfoList.newBuilder();
                        // An empty sample list still yields a message holding only phone, device
                        // code and trip id, which is sent.
                        aList.setPhoneNumber(mobilePhone);
                        aList.setVidcode(vidCode);

                        aList.setTripIdentifier(parsed_trip_id);

                        if (theTDRList != null) {

                            for (TrackedDrivingInfo aTDR : theTDRList) {
                                theTRDbuilder.setAlt(aTDR.getAlti());
                                theTRDbuilder.setLat(aTDR.getLati());
                                theTRDbuilder.setLon(aTDR.getLongi());
                                theTRDbuilder.setGpstime(aTDR.getUpTime());
                                theTRDbuilder.setRpm(aTDR.getRpm());
                                theTRDbuilder.setSpeed(aTDR.getSpeed());
                                theTRDbuilder.setSuddenMark(aTDR.getSudden_marker());
                                theTRDbuilder.setOtherMark(aTDR.getOther_marker());

                                // Adding from a builder stores a built copy of its current state,
                                // which is why reusing the same builder is possible.
                                aList.addTheTRD(theTRDbuilder);
                            }
                        }

                        ByteArrayOutputStream theOutStream = new ByteArrayOutputStream();
                        // Serializing to the in-memory stream can throw IOException, caught below.
                        aList.build().writeTo(theOutStream);

                        uploadCount++;
                        Log.d(TAG, "TripDebug  before  theComms.saveOrUpdateTrackedDrivingInfoList trip_id " + parsed_trip_id);
                        theComms.saveOrUpdateTrackedDrivingInfoList(theOutStream.toByteArray(), vidCode, plateNumber, mobilePhone);
                        // The cleanup runs after each trip's send inside the try, so it is skipped
                        // when that trip fails before this point.
                        theTDRsync.removeTDRByVeyOlder(new Date());

                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    } catch (ParseException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (MqttPersistenceException e) {
                        e.printStackTrace();
                    } catch (MqttException e) {
                        e.printStackTrace();
                    }


                }
            }
        }
    }


    /**
     * Nominatum 주소를 조회해서 출발지, 도착지 주소를 갱신한다.
     *
     * @param theStartLocation
     * @param endLocation
     * @throws MqttException
     * @throws MqttPersistenceException
     */
    public void getNominatumAddress(final TripInfoDBHandler theDBHandler, final Location theStartLocation, final Location endLocation, final int trip_id) throws MqttPersistenceException, MqttException {
        // Replaces theComms, then resolves the start and end coordinates to addresses one after
        // the other on a new thread and stores them for trip_id. A null location skips its lookup.
        // A failed lookup, a null reply or a reply beginning with "error", is not written.
        theComms = new OnceMQTTComms(theService);
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {

                if (theStartLocation != null) {
                    String strStartAddress = null;
                    try {
                        strStartAddress = theComms.getCurrentNominatumAddrssLang(theStartLocation.getLatitude(), theStartLocation.getLongitude());
                    } catch (MqttPersistenceException e) {
                        e.printStackTrace();
                    } catch (MqttException e) {
                        e.printStackTrace();
                    }
                    // A reply string beginning with "error" is treated as a failed lookup.
                    if (strStartAddress != null && !strStartAddress.startsWith("error")) {

                        // 지번 주소 표시를 할 것인지, 도로명 주소 표시를 할 것인지 쉐어드 값으로 가져 온다.
                        SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(theService);
                        // The setting chooses street-style or lot-style address display and
                        // defaults to true when never set.
                        boolean showStreetAddress = shared.getBoolean("enable_show_street_address", true);
                        theDBHandler.updateNominatumStartAddress(trip_id, strStartAddress, vidCode, showStreetAddress);

                    }


                }
                if (endLocation != null) {
                    String strEndAddress = null;
                    try {
                        strEndAddress = theComms.getCurrentNominatumAddrssLang(endLocation.getLatitude(), endLocation.getLongitude());
                    } catch (MqttPersistenceException e) {
                        e.printStackTrace();
                    } catch (MqttException e) {
                        e.printStackTrace();
                    }
                    if (strEndAddress != null && !strEndAddress.startsWith("error")) {

                        // 지번 주소 표시를 할 것인지, 도로명 주소 표시를 할 것인지 쉐어드 값으로 가져 온다.
                        SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(theService);
                        boolean showStreetAddress = shared.getBoolean("enable_show_street_address", true);
                        theDBHandler.updateNominatumEndAddress(trip_id, strEndAddress, vidCode, showStreetAddress);

                    }

                }
            }
        });
        t.start();


    }


    /**
     * Runs the summary upload and then the sample upload on the calling thread, both from the same
     * result rows; each of them creates its own comms instance.
     */
    public void upLoadTripNTDR(JobResult.TripInfoJobResult resultMsg, Location theStartLocation, Location endLocation, int trip_id, boolean start_gps_on_off, boolean end_gps_on_off, String firmware_version, int totalDistance) {
        if (theComms == null) theComms = new OnceMQTTComms(theService);

        // 시작,끝 위치정보 데이터 전송
        onJobTripInfo(resultMsg, theStartLocation, endLocation, trip_id, start_gps_on_off, end_gps_on_off, firmware_version, totalDistance);
        onUploadTDRNTrip(resultMsg, trip_id);
    }

    /**
     * Returns an empty list when no vehicle is loaded; otherwise asks the database helper for this
     * vehicle's records starting at start_date.
     */
    private List<MDrivingRecord> getRecordListByDate(String start_date) {

        List<MDrivingRecord> result = new ArrayList<MDrivingRecord>();
        if (mVehicle != null) {

            if (this == null) {
                return result;
            }

            if (theService == null) {
                return result;
            }

            // Local variable shadows the field of the same name and is taken from the application
            // context.
            VIDSharedPreference theShared = VIDSharedPreference.getInstance(theService.getApplicationContext());
            result = theShared.getDBHelper().getDrivingRecordList(mVehicle.id, start_date);
        }
        return result;
    }

    // 운전 종료시 인터넷 연결이 맺어지지 않아서 서버에 미전송된 운전기록을 전송한다.
    public void syncListedTripInfoAtServer(List<String> listStartDate, boolean start_gps_on_off, boolean end_gps_on_off, String firmware_version, int totalDistance) {


        // Fresh list for this batch; it is filled below and sent once after the loop.
        mListDrivingRecords = new ArrayList<MDrivingRecord>();

        theComms = new OnceMQTTComms(theService);
        if (theComms != null) {

            for (String startdate : listStartDate) {
                // Only the first record found for each start date is considered.
                List<MDrivingRecord> result = getRecordListByDate(startdate);


                if (result != null && result.size() > 0) {

                    MDrivingRecord drivingRecord = result.get(0);

                    // Only records whose server flag is 0 are resent; the flag is later
                    // overwritten from the server reply, which decides whether a later sync picks
                    // the record again.
                    if (drivingRecord.getServer() == 0) {

                        drivingRecord.getVidid();
                        double startLongi = drivingRecord.getStartLongitude();
                        double endLongi = drivingRecord.getEndLongitude();
                        String stratDate = drivingRecord.getStartDate();
                        Date startDate = null;
                        try {
                            startDate = Tools.OBDSimpleDateFormat.parse(stratDate);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }


                        TrackedDrivingInfo theStartTDR = null;
                        TrackedDrivingInfo theEndTDR = null;
                        try {
                            // Looks up the tracked sample whose up time matches the trip start in
                            // epoch ms.
                            theStartTDR = theTDRsync.getTrackedDrivingInfoByUpTime(startDate.getTime());
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }

                        if (theStartTDR != null) {
                            double lat = 0;
                            double lon = 0;
                            Date d = new Date();
                            if (theStartTDR.getUpTime() != null) {
                                d = new Date(theStartTDR.getUpTime());
                            }

                            // Limit is 100 × 60 × 1000 = 6,000,000 ms, or 100 minutes. Example:
                            // start 10:00 and sample time 09:30 give 1,800,000 ms, which passes. A
                            // sample later than the start gives a negative difference and also
                            // passes.
                            if ((startDate.getTime() - d.getTime()) < (100 * 60 * 1000)) {
                                //update startLatitude startLongitude
                                lat = theStartTDR.getLati();
                                lon = theStartTDR.getLongi();

                                // Stored start coordinates are kept unless the start longitude is
                                // 0.
                                if (startLongi == 0) {
                                    drivingRecord.setStartLatitude(lat);
                                    drivingRecord.setStartLongitude(lon);
                                }

                            }
                        }


                        // Missing end coordinates are filled from the tracked row found for the
                        // record's start time, under the same 100-minute check.
                        if (endLongi == 0) {
                            try {
                                theEndTDR = theTDRsync.getTrackedDrivingInfoByUpTime(startDate.getTime());
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                            if (theEndTDR != null) {

                                double lat = 0;
                                double lon = 0;
                                Date d = new Date();
                                if (theEndTDR.getUpTime() != null) {
                                    d = new Date(theEndTDR.getUpTime());
                                }
                                if ((startDate.getTime() - d.getTime()) < (100 * 60 * 1000)) {
                                    //update endLatitude endLongitude
                                    lat = theEndTDR.getLati();
                                    lon = theEndTDR.getLongi();
                                    if (endLongi == 0) {
                                        drivingRecord.setEndLatitude(lat);
                                        drivingRecord.setEndLongitude(lon);
                                    }

                                }
                            }
                        }


                        // GPS on/off flags are sent as the strings "1" and "0".
                        String start_gps_01 = (start_gps_on_off) ? "1" : "0";
                        String end_gps_01 = (end_gps_on_off) ? "1" : "0";


                        drivingRecord.setStartGpsOnOff(start_gps_01);
                        drivingRecord.setEndGpsOnOff(end_gps_01);

                        drivingRecord.setFirmwareVer(firmware_version);
                        drivingRecord.setTotaldistance(totalDistance);
                        // "recent" marks records resent by this method; onJobTripInfo tags its
                        // records "missed".
                        drivingRecord.setListenerType("recent");

                        try {
                            // If the package lookup fails, the record keeps whatever app version
                            // it already had.
                            String appVersionName = theService.getPackageManager()
                                    .getPackageInfo(theService.getPackageName(), 0).versionName;
                            drivingRecord.setAppVer(appVersionName);
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }


                        mListDrivingRecords.add(drivingRecord);
                    }
                }
            }

            mRetListDrivingRecords = null;
            try {
                // Fills only identity fields still missing; the device code and plate usually come
                // from the constructor's load.
                initPersonInfo();
                // The batch is sent even when no record qualified and the list is empty.
                mRetListDrivingRecords = theComms.saveOrUpdateTripRecord(vidCode, mobilePhone, plateNumber, mListDrivingRecords, "1", "1");
            } catch (MqttPersistenceException e) {
                e.printStackTrace();
            } catch (MqttException e) {
                e.printStackTrace();
            }

            if (mRetListDrivingRecords != null) {
                Log.d("ServerSync", "tester : 2 mRetListDrivingRecords != null");
                for( int i = 0; i < mRetListDrivingRecords.size(); ++i ) {

                    MDrivingRecord retRecord = mRetListDrivingRecords.get(i);

                    // Null entries in the reply are skipped.
                    if( retRecord != null ){
                        SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(theService);
                        boolean showStreetAddress = shared.getBoolean("enable_show_street_address", true);
                        // 출발지 도착지 주소 값을 넘겨 받는다.
                        if (retRecord.getStartAddress() != null) {
                            // Addresses returned by the server overwrite the local start and end
                            // addresses for that trip id.
                            theTripDBHandler.updateNominatumStartAddress(retRecord.getTripID(), retRecord.getStartAddress(), vidCode, showStreetAddress);
                        }
                        if (retRecord.getEndtAddress() != null) {
                            theTripDBHandler.updateNominatumEndAddress(retRecord.getTripID(), retRecord.getEndtAddress(), vidCode, showStreetAddress);
                        }

                        // 서버에서 넘겨받은 Safe, Eco Score를 저장한다.
                        int safeScore = retRecord.getSafeScore();
                        int ecoScore = retRecord.getEcoScore();
                        // Scores are written only when above 0, so a 0 or negative score leaves
                        // the local value unchanged.
                        if (ecoScore > 0) {
                            theTripDBHandler.updateEcoScore(retRecord, ecoScore);
                        }
                        if (safeScore > 0) {
                            theTripDBHandler.updateSafeScore(retRecord, safeScore);
                        }

                        // The server flag from the reply is stored locally, which controls the
                        // server == 0 check on the next sync.
                        theTripDBHandler.updateServersync(retRecord.getTripID(), vidCode, retRecord.getServer());
                    }
                }
            }else{
                Log.d("ServerSync", "tester : 2 mRetListDrivingRecords == null");

            }
        }
    }

    /**
     * Builds one record per result row with start and end coordinates, GPS flags, firmware,
     * distance, device code and app version, sends them as one batch tagged "missed", and writes
     * the reply back into the trip table unless test mode is on.
     */
    public void onJobTripInfo(JobResult.TripInfoJobResult resultMsg, Location theStartLocation, Location endLocation, int trip_id, boolean start_gps_on_off, boolean end_gps_on_off, String firmware_version, int totalDistance) {

        theComms = new OnceMQTTComms(theService);

        // New batch list for this call.
        mListDrivingRecords = new ArrayList<MDrivingRecord>();


        if (theComms != null) {
            // Reloads identity so the currently selected vehicle and its device are used.
            initNewPersonInfo();
            JobResult.TripInfoJobResult tResult = resultMsg;

            LogMgt.debug(TAG, "onJobTripInfo mVehicle " + mVehicle);
            if (mVehicle != null) {

                new ArrayList<MDrivingRecord>();
                if (tResult.results != null) {
                    LogMgt.debug(TAG, "onJobTripInfo size " + tResult.results.size());


                    for (int i = 0; i < tResult.results.size(); ++i) {

                        Object[] obj = tResult.results.get(i);
                        MDrivingRecord drivingRecord = TripInfoDBHandler.getMDrivingRecord(obj);

                        //start date ms 값을 이용해서 시작 위도 경도 값을 Tracked dirving info 테이블에서 가져와서 업데이트 한다.
                        String startDate = drivingRecord.getStartDate();
                        Date mStartDate = null;
                        try {
                            mStartDate = Tools.OBDSimpleDateFormat.parse(startDate);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }


                        TrackedDrivingInfo theStartTDR = null;
                        try {
                            // Looks up the tracked sample at the trip start time in epoch ms.
                            theStartTDR = theTDRsync.getTrackedDrivingInfoByUpTime(mStartDate.getTime());
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }

                        if (theStartTDR != null) {
                            double lat = theStartTDR.getLati();
                            double lon = theStartTDR.getLongi();
                            Date d = new Date();
                            if (theStartTDR.getUpTime() != null) {
                                d = new Date(theStartTDR.getUpTime());
                            }

                            // Same 100-minute window as in syncListedTripInfoAtServer; tracked
                            // coordinates are applied only when a start location was passed.
                            if ((mStartDate.getTime() - d.getTime()) < (100 * 60 * 1000)) {
                                //update startLatitude startLongitude
                                if (theStartLocation != null) {
                                    drivingRecord.setStartLatitude(lat);
                                    drivingRecord.setStartLongitude(lon);
                                }

                            }
                        }

                        // A passed start location is written after the tracked coordinates, so it
                        // is what the record carries.
                        if (theStartLocation != null) {
                            drivingRecord.setStartLatitude(theStartLocation.getLatitude());
                            drivingRecord.setStartLongitude(theStartLocation.getLongitude());
                        }

                        // A passed end location always replaces the stored end coordinates.
                        if (endLocation != null) {
                            drivingRecord.setEndLatitude(endLocation.getLatitude());
                            drivingRecord.setEndLongitude(endLocation.getLongitude());
                        }

                        // The record's device code is overwritten with the current device's code.
                        drivingRecord.setVidid(vidCode);
                        String start_gps_01 = (start_gps_on_off) ? "1" : "0";
                        String end_gps_01 = (end_gps_on_off) ? "1" : "0";


                        drivingRecord.setStartGpsOnOff(start_gps_01);
                        drivingRecord.setEndGpsOnOff(end_gps_01);

                        drivingRecord.setFirmwareVer(firmware_version);
                        drivingRecord.setTotaldistance(totalDistance);

                        // "missed" tags records sent by this method.
                        drivingRecord.setListenerType("missed");

                        try {
                            String appVersionName = theService.getPackageManager()
                                    .getPackageInfo(theService.getPackageName(), 0).versionName;
                            drivingRecord.setAppVer(appVersionName);
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }

                        mListDrivingRecords.add(drivingRecord);
                    }


                    // Reset so a failed send leaves null and the write-back branch logs instead.
                    mRetListDrivingRecords = null;
                    try {
                        // The flags here are "0", "0"; the resend path passes "1", "1".
                        mRetListDrivingRecords = theComms.saveOrUpdateTripRecord(vidCode, mobilePhone, plateNumber, mListDrivingRecords, "0", "0");
                    } catch (MqttPersistenceException e) {
                        e.printStackTrace();
                    } catch (MqttException e) {
                        e.printStackTrace();
                    }

                    // When the static test flag is set, the server reply is ignored and nothing is
                    // written back.
                    if (TripInfoDBHandler.mTestingNow) { // test mode

                    } else {

                        // 서버에서 saveOrUpdateTripRecord 반환값을 mRetListDrivingRecords으로 받아서 처리한다.
                        if (mRetListDrivingRecords != null) {
                            Log.d("ServerSync", "tester : mRetListDrivingRecords != null");
                            for( int i = 0; i < mRetListDrivingRecords.size(); ++i ) {

                                MDrivingRecord retRecord = mRetListDrivingRecords.get(i);

                                if( retRecord != null ){
                                    SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(theService);
                                    boolean showStreetAddress = shared.getBoolean("enable_show_street_address", true);
                                    // 출발지 도착지 주소 값을 넘겨 받는다.
                                    if (retRecord.getStartAddress() != null) {
                                        theTripDBHandler.updateNominatumStartAddress(retRecord.getTripID(), retRecord.getStartAddress(), vidCode, showStreetAddress);
                                    }
                                    if (retRecord.getEndtAddress() != null) {
                                        theTripDBHandler.updateNominatumEndAddress(retRecord.getTripID(), retRecord.getEndtAddress(), vidCode, showStreetAddress);
                                    }

                                    // 서버에서 넘겨받은 Safe, Eco Score를 저장한다.
                                    int safeScore = retRecord.getSafeScore();
                                    int ecoScore = retRecord.getEcoScore();
                                    if (ecoScore > 0) {
                                        theTripDBHandler.updateEcoScore(retRecord, ecoScore);
                                    }
                                    if (safeScore > 0) {
                                        theTripDBHandler.updateSafeScore(retRecord, safeScore);
                                    }



                                    theTripDBHandler.updateServersync(retRecord.getTripID(), vidCode, retRecord.getServer());
                                }
                            }
                        }else{
                            Log.d("ServerSync", "tester : mRetListDrivingRecords == null");

                        }
                    }


                }
            }
        }
    }


    /**
     * Connects on the calling thread if needed, then sends the sample bytes for tripID on a new
     * thread after reloading identity, so the caller never waits for the send itself.
     */
    public void notifySendTDR(final int tripID, final byte[] byteArray) {

        if (theComms == null) {
            theComms = new OnceMQTTComms(theService);
        }
        // Connection is checked and started here, before the thread starts, on the caller's
        // thread.
        if (!theComms.isConnected()) {
            theComms.connect();
        }
        new Thread(new Runnable() {

            @Override
            public void run() {

                // Identity is reloaded inside the thread, writing fields shared with other
                // callers.
                ServerSync.this.initNewPersonInfo();

                try {
                    // Send failures are only logged; the bytes are not kept for a retry.
                    theComms.notifySendTDR(vidCode, mobilePhone, plateNumber, tripID, byteArray);
                } catch (MqttPersistenceException e) {
                    e.printStackTrace();
                } catch (MqttException e) {
                    e.printStackTrace();
                }
            }

        }).start();

    }


    /**
     * Same as the two-argument overload, plus a side effect on the GPS monitor counter; count is
     * not passed on to the send.
     */
    public void notifySendTDR(final int tripID, final byte[] byteArray, int count) {


        if (theComms == null) {
            theComms = new OnceMQTTComms(theService);
        }
        if (!theComms.isConnected()) {
            theComms.connect();
        }
        // Only a count of exactly 30 resets the monitor's same_count to 0; any other value leaves
        // it unchanged.
        if (count == 30) {
            GPSMonitorHandler.same_count = 0;
        }
        new Thread(new Runnable() {

            @Override
            public void run() {

                // Identity is reloaded in the background thread before the send, as in the other
                // overload.
                ServerSync.this.initNewPersonInfo();

                try {
                    theComms.notifySendTDR(vidCode, mobilePhone, plateNumber, tripID, byteArray);
                } catch (MqttPersistenceException e) {
                    e.printStackTrace();
                } catch (MqttException e) {
                    e.printStackTrace();
                }
            }

        }).start();

    }
}
