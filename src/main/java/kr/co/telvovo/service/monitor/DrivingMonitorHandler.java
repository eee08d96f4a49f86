/*
 * Gathers the latest vehicle readings that callers push in (speed, RPM, location, trip id and a
 * sudden-event mark) and turns them into driving records. A background thread calls procHandler
 * every 10 seconds. Each call writes a record to the local database when a sudden mark is pending
 * or when the 5-second save deadline has passed. When real-time sync is on, the same values are
 * also serialized and passed to the server sync. Static counters, shared by every instance, track
 * sends per trip, sends with a zero coordinate, and how many sends in a row repeat the same
 * position. isRunning must be set true before repeatProcHandler is called, or the loop ends at
 * once.
 */
package kr.co.telvovo.service.monitor;

import android.location.Location;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;

import kr.co.telvovo.server.sync.ServerSync;
import kr.co.telvovo.service.monitor.analytics.RelativeAccCalc;
import kr.co.telvovo.vi.job.VIJobManager;
import kr.co.telvovo.viewcar.TrackedDrivingInfoBuilder;
import kr.co.telvovo.viewcar.db.TrackInfoSQLHelper;

import viewcar.notification.SuddenValueModel;

public class DrivingMonitorHandler implements Runnable  {
    private static final String TAG = "DrivingMonitorHandler";
    VIJobManager theJobManager;
    SuddenValueModel thsSuddeNValue;
    ServerSync   thesSync;
    /**
     * Written by setIsRunning on a caller's thread and read by the worker loop, so volatile makes
     * the new value visible. The loop only sees it at the top of its next cycle.
     */
    volatile boolean    isRunning = false;
    RelativeAccCalc.AccValue      aAccel;
    Long    theLatestSaveTime;
    /**
     * Deadline for the next periodic record. The constructor sets it to 5 seconds after
     * construction, and each periodic save moves it 5 seconds ahead.
     */
    Long    theNexttSaveTime = System.currentTimeMillis();
    int      curRPM = 0;
    int      curSpped = 0;
    double   lon=0.0, lat=0.0, alt=0.0;
    Location latestLocation;

    int      suddenMark_check=1;
    int      otherMark_check=1;

    /**
     * While this is negative, repeatProcHandler starts no thread and procHandler writes nothing.
     */
    private int tripID;
    int     suddenMark , otherMark;
    long    gpsTime = 0;
    public static final float CHECK_ACCEL_DECCEL    = 100;
    public static final float SUUEND_ACCE_MINITOR    = 5;
    TrackInfoSQLHelper    sqlHelper = null;
    boolean    isRealTimeServersync = false;

    /**
     * These static fields hold the position of the previous send across all instances. The
     * "before" values start at -1, so the first send resets same_count to 0 unless its latitude
     * and longitude are both exactly -1.
     */
    static double same_now_lon = 0;
    static double same_now_lat = 0;
    static double same_before_lon = -1;
    static double same_before_lat = -1;
    public static int same_count = 0;
    /**
     * Keyed by trip id. Counts stay in memory for the life of the process, across trips.
     */
    public static HashMap<Integer, Integer> notify_count = new HashMap<Integer, Integer>();
    public static HashMap<Integer, Integer> zero_location = new HashMap<Integer, Integer>();
    public static HashMap<Integer, Integer> size_TDR = new HashMap<Integer, Integer>();

    public DrivingMonitorHandler(VIJobManager theMgr)  {
        theJobManager = theMgr;
        thesSync = new ServerSync(theMgr.theVIFrontEndService);
        theNexttSaveTime = System.currentTimeMillis() + 5000;
        sqlHelper = new TrackInfoSQLHelper(theMgr.theVIFrontEndService);
    }

    /**
     * Synchronized with procHandler, so a mark set here is seen by the next cycle, which writes a
     * record at once.
     */
    public synchronized void inputSuddenValue(SuddenValueModel thsSuddeNValue) {
        this.thsSuddeNValue = thsSuddeNValue;
        this.suddenMark = thsSuddeNValue.sudden_mark;
    }
    @Override
    public void run() {
    }

    public void    inputMonitorValue(int tripid) {
        this.tripID = tripid;
    }

    /**
     * An RPM of 0 is ignored, so the last non-zero value is kept. For example, rpm 1800.7 stores
     * 1800, and a later rpm 0 still leaves 1800. Speed is truncated the same way but is always
     * stored.
     */
    public void    inputMonitorValue(RelativeAccCalc.AccValue aAccel, float speed, float rpm, int tripid) {
        if (rpm!=0.0f)  {
            curRPM = (int)rpm;
        }
        curSpped = (int)speed;
        this.tripID = tripid;
    }

    /**
     * Updates the per-trip counters, serializes the built message, and passes the bytes to the
     * server sync together with the current repeat count.
     */
    public void sendTDR(int tripID, TrackedDrivingInfoBuilder.TrackedDrivingInfo.Builder theTRDbuilder) {
        ByteArrayOutputStream theOutStream = new ByteArrayOutputStream();
        if(notify_count.containsKey(tripID)){
            int count = notify_count.get(tripID);
            notify_count.put(tripID,++count);
        } else{
            notify_count.put(tripID,1);
        }

        // A send counts as a zero location if either coordinate is exactly 0.0.
        if(theTRDbuilder.getLat() == 0.0 || theTRDbuilder.getLon() == 0.0){
            if(zero_location.containsKey(tripID)){
                int count = zero_location.get(tripID);
                zero_location.put(tripID,++count);
            } else{
                zero_location.put(tripID,1);
            }
        }

        same_now_lat = theTRDbuilder.getLat();
        same_now_lon = theTRDbuilder.getLon();

        // Example: three sends at (37.5, 127.0) give same_count 0, 1 and 2. A fourth send at any
        // other position resets it to 0 and makes that position the new reference.
        if(same_now_lat != same_before_lat || same_now_lon != same_before_lon) {
            same_count = 0;
            same_before_lat = theTRDbuilder.getLat();
            same_before_lon = theTRDbuilder.getLon();
        } else if(same_now_lat == same_before_lat && same_now_lon == same_before_lon){
            same_count++;
        }

        try {
            // If serialization throws, the stack trace is printed and whatever reached the buffer,
            // possibly nothing, is still sent.
            theTRDbuilder.build().writeTo(theOutStream);
        } catch (IOException e) {
            e.printStackTrace();
        }

        thesSync.notifySendTDR(tripID, theOutStream.toByteArray(), same_count);
    }

    public void setIsRunning(boolean run) {
        this.isRunning = run;
    }
    public boolean getIsRunning() {
        return isRunning;
    }
    Thread  repeatProcHandler = null;
    /**
     * Interrupting the previous worker ends its sleep, and its loop breaks, so normally only one
     * worker keeps calling procHandler.
     */
    public void repeatProcHandler() {
        if (this.tripID >= 0) {
            if (repeatProcHandler!=null)
                repeatProcHandler.interrupt();
            repeatProcHandler = new Thread(new Runnable(){
                @Override
                public void run() {
                    // The loop ends when isRunning is false at the top of a cycle, when the thread
                    // was interrupted before a cycle, or when an interrupt arrives during the
                    // sleep.
                    while (isRunning)  {
                        if (! Thread.currentThread().isInterrupted() ) {
                            procHandler();
                        } else  {
                            break;
                        }
                        try {
                            Thread.sleep(10000);//매 10초 주기
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            break;
                        }
                    }
                }
            });
            repeatProcHandler.start();
        }
    }
    int  nCount = 0;

    /**
     * Synchronized because the worker thread calls it while inputSuddenValue may run on another
     * thread.
     */
    public synchronized void procHandler() {
        if (this.tripID>=0) {
            Long    curime = System.currentTimeMillis();
            // The builder feeds the serialized server message and the TrackedDrivingInfo feeds the
            // database row. Both get the same readings.
            TrackedDrivingInfoBuilder.TrackedDrivingInfo.Builder  theTRDbuilder = TrackedDrivingInfoBuilder.TrackedDrivingInfo.newBuilder();
            TrackedDrivingInfo theTDR = new TrackedDrivingInfo();
            theTDR.setSudden_marker(suddenMark);
            theTDR.setOther_marker(otherMark);

            theTRDbuilder.setAlt(alt);
            theTRDbuilder.setGpstime(gpsTime);
            theTRDbuilder.setLon(lon);
            theTRDbuilder.setLat(lat);
            theTRDbuilder.setSpeed(curSpped);
            theTRDbuilder.setRpm(curRPM);

            theTRDbuilder.setSuddenMark(suddenMark);
            theTRDbuilder.setOtherMark(otherMark);
            // A pending sudden mark takes priority: the record is written regardless of the
            // deadline, and the deadline is not moved.
            if (suddenMark != 0) {
                    theTDR.setAlti(alt);
                    theTDR.setUpTime(gpsTime);
                    theTDR.setLongi(lon);
                    theTDR.setLati(lat);
                    theTDR.setSpeed(curSpped);
                    theTDR.setRpm(curRPM);
                    theTDR.setSudden_marker(suddenMark);
                    theTDR.setOther_marker(otherMark);
                    theTDR.setTrip_identifier(tripID);
                    // Only when real-time sync is on is the record sent and the row flagged as
                    // synced with 1. Otherwise it is saved locally only.
                    if (isRealTimeServersync) {
                        nCount++;
                        sendTDR(tripID, theTRDbuilder);
                        theTDR.setServersync(1);
                    }
                    sqlHelper.saveTDR(theTDR);
                // Clearing the mark means the next cycle falls back to the periodic rule.
                suddenMark = 0;
            }
            else if (curime > theNexttSaveTime ) {
                    theLatestSaveTime = System.currentTimeMillis();
                    theNexttSaveTime = System.currentTimeMillis() + 5000;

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
     * A null location is stored as is, but the previous coordinates, altitude and GPS time are
     * kept for the next record.
     */
    public void setLocation(Location  latestLocation)  {
        this.latestLocation = latestLocation;
        if (this.latestLocation!=null)  {
            lat = latestLocation.getLatitude();
            lon = latestLocation.getLongitude();
            alt = latestLocation.getAltitude();
            gpsTime = latestLocation.getTime();
        }
    }

}
