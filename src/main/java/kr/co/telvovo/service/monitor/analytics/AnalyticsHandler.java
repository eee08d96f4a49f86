/*
 * Turns speed samples and sudden-value events into driving-event flags and crash checks.
 * inputSpeed feeds each sample to RelativeAccCalc for per-second acceleration and percentage, to
 * VehicleSpeedTrendMarker for a 15 s speed window, and to DeaccTrendMarker for a 5 s deceleration
 * queue. Flags are set in place on the current AccValue, which getAccelValue exposes. A suspected
 * crash starts this Runnable on a thread that waits 30 s; if every speed in the window is then
 * zero, it broadcasts a stall and queues the airbag detection job. While invocationSRSDecection is
 * non-null, further crash triggers are ignored.
 */
package kr.co.telvovo.service.monitor.analytics;

import android.content.Intent;
import android.text.format.DateUtils;
import android.util.Log;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import kr.co.telvovo.vi.job.VIJobManager;

import viewcar.notification.SuddenValueModel;

public class AnalyticsHandler implements Runnable {
	private static final String TAG = "AnalyticsHandler";

	public RelativeAccCalc theAccCalc = new RelativeAccCalc();
	/**
	 * Latest AccValue from theAccCalc, or null before the first sample with a new timestamp. When
	 * the timestamp repeats, the same object comes back, so its flags add up.
	 */
	RelativeAccCalc.AccValue theAccValue;
	public DeaccTrendMarker theDeaccelTrend = new DeaccTrendMarker();
	VehicleSpeedTrendMarker theSpeedMArker= new VehicleSpeedTrendMarker();
	VIJobManager theJobManager;
	private Lock mAirBagDetectionLock = new ReentrantLock();
	/**
	 * The crash check needs the peak queued percentage above 20 and that sample's speed above 40.
	 */
	public static final float DECEL_CRASH_PERCENT_MAX_CRITERIA =  20.f;
	public static final float DECEL_CRASH_DEC_CRITERIA =  -20.f;
	public static final float DECEL_CRASH_PERCENT_OVER_SPEED =  40.f;
	public static final float DECEL_SUDDEN_MARK =  -7.5f;
	public static final float ACCEL_SUDDEN_MARK =  11f;

	/**
	 * Holds the running check thread, or null when no check is pending.
	 */
	Thread invocationSRSDecection=null;
	/**
	 * Wall-clock time of the last sudden deceleration, or 0 when none is pending.
	 */
	Long sudden_decle_time=0L;

	public AnalyticsHandler() {

	}

	/**
	 * Srs 모듈을 호출하기 위해서 VIJobManager를 멤버변수로 갖는다.
	 * @param theMgr
	 */
	public AnalyticsHandler(VIJobManager theMgr)
	{
		theJobManager=theMgr;
	}
	public RelativeAccCalc.AccValue getAccelValue()
	{
		return theAccValue;
	}

	public void inputSuddenValue(SuddenValueModel theSudden)
	{
		// The second crash trigger: a reported acceleration below -20 while speed is under 10.
		if(theSudden.fAccelValue<DECEL_CRASH_DEC_CRITERIA && theSudden.fCurSpeed<10)
		{
			Log.d(TAG,"CRASH Detection ");
			if(invocationSRSDecection==null){
				// Empties the deceleration queue so the samples behind this trigger are not seen
				// again.
				theDeaccelTrend.ClearQue();
				invocationSRSDecection=new Thread(this);
				invocationSRSDecection.start();
			}
		}
		// Flags are set only after inputSpeed has produced at least one AccValue.
		if(theAccValue!=null)
		{
			if(theSudden.fAccelValue<DECEL_SUDDEN_MARK)
			{
				Log.d(TAG,"suddenDeccel ");
				theAccValue.suddenDeccel=true;
				sudden_decle_time =  System.currentTimeMillis();
			}

			if(theSudden.fAccelValue>ACCEL_SUDDEN_MARK)
			{
				Log.d(TAG,"suddenAccel ");
				theAccValue.suddenAccel=true;
			}
			// Example: a deceleration marked at t, then zero speed at t+6 s, sets suddenStop. Zero
			// speed at t+3 s sets nothing, and the mark is cleared either way, so one deceleration
			// gives at most one stop.
			if(theSudden.fCurSpeed <= 0)
			{
				Log.d(TAG,"suddenZero ");
				/**
				 * 5초 이상 지난후 Stop으로 판철한다.
				 */
				if(sudden_decle_time!=0){
					if(DateUtils.SECOND_IN_MILLIS*5<(System.currentTimeMillis()-sudden_decle_time))
					{
						Log.d(TAG,"suddenStop ");
						theAccValue.suddenStop=true;
					}
				}
				sudden_decle_time=0L;

			}

			/**
			 * 감속중에 주행하지 않은 경우가 있었고 갑자기 가속한 경우에 판단한다.
			 */
			if(theDeaccelTrend.wasZeroValue())
			{
				// A queued deceleration sample with speed exactly 0, followed by a strong
				// acceleration, is marked as a sudden start.
				Log.d(TAG,"suddenZero ");
				if(theSudden.fAccelValue>ACCEL_SUDDEN_MARK)
				{
					Log.d(TAG,"suddenStart ");
					theAccValue.suddenStart=true;
				}

			}
		}
	}

	public void inputSpeed(float speed,long date)
	{
		// The calculator runs first so that acc reflects this sample.
		theAccCalc.input(speed, date);
		theSpeedMArker.input(speed,date);
		RelativeAccCalc.AccValue acc=theAccCalc.getAccValue();
		theAccValue=acc;

		/**
		 * 감속이벤트만 취급한다.
		 */
		if(acc != null)
			theDeaccelTrend.addAccelValue(acc);

		// Picks the queued sample from the last 5 s that has the highest deceleration percentage.
		RelativeAccCalc.AccValue MaxValue=theDeaccelTrend.getMaxDeaccelPercentage();
		/**
		 * 일반적으로 감속이벤트만 발생한다. 감속이벤트에서만 처리한다.
		 */
		if(MaxValue!=null){
			// Example: 80 to 60 in 1 s gives accValue -20 and percentage 20/60*100 ≈ 33.3. With a
			// speed of 60, this starts the check.
			if(MaxValue.accPercentate>DECEL_CRASH_PERCENT_MAX_CRITERIA && MaxValue.curSpeed> DECEL_CRASH_PERCENT_OVER_SPEED )
			{
				Log.d(TAG,"CRASH Detection ");
				if(invocationSRSDecection==null){
					theDeaccelTrend.ClearQue();
					invocationSRSDecection=new Thread(this);
					invocationSRSDecection.start();
				}
			}
		}

		if(acc != null) {
			if (acc.accValue < DECEL_SUDDEN_MARK) {
				Log.d(TAG, "suddenDeccel ");
				// theAccValue and acc are the same object here.
				theAccValue.suddenDeccel=true;
				sudden_decle_time = System.currentTimeMillis();
			}
			if (acc.accValue > ACCEL_SUDDEN_MARK) {
				Log.d(TAG, "suddenAccel ");
				theAccValue.suddenAccel=true;
			}
		}
		if(speed <= 0)
		{
			Log.d(TAG,"suddenZero ");
			/**
			 * 5초 이상 지난후 Stop으로 판철한다.
			 */
			if(sudden_decle_time!=0){
				if(DateUtils.SECOND_IN_MILLIS*5<(System.currentTimeMillis()-sudden_decle_time))
				{
					Log.d(TAG,"suddenStop ");
					theAccValue.suddenStop=true;
				}
			}
			sudden_decle_time=0L;
		}


		if(theDeaccelTrend.wasZeroValue())
		{
			Log.d(TAG,"suddenZero ");
			if(acc.accValue > ACCEL_SUDDEN_MARK)
			{
				Log.d(TAG,"suddenStart ");
				theAccValue.suddenStart=true;
			}
		}
	}


	public void run() {
		// The lock makes checks run one after another. The 30 s sleep lets speed samples for the
		// stop test build up.
		mAirBagDetectionLock.lock();
		try {
			Thread.sleep(30000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		// This is also true when the speed window is empty.
		if(true==theSpeedMArker.checkVehicleStoping()) {
			// Vehicle stayed stopped: broadcast the stall and queue the airbag detection job
			Intent i= new Intent();
			i.setAction("kr.co.telvovo.service.monitor.ACTION_MONITOR_STALL");
			theJobManager.theVIFrontEndService.getApplicationContext().sendBroadcast(i);
			Log.d(TAG, "OnECUConnected ACTION_MONITOR_STALL  1min");
			theJobManager.sendAigBagDetectionJob();

		}

		mAirBagDetectionLock.unlock();
		// Clearing this lets the next trigger start a new check.
		invocationSRSDecection=null;

	}
}
