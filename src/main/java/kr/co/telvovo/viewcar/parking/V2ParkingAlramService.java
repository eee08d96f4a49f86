/*
 * Service that keeps one alarm thread at a time, started and stopped by broadcasts that its
 * receiver accepts while the service exists. A start broadcast stores the target time, label and
 * repeat interval, then launches a worker that broadcasts the current state every second until the
 * target passes. At that point the worker plays the notification sound and vibrates. With a repeat
 * interval the target moves forward and a fresh thread takes over; otherwise the alarm resets to
 * -1. The receiver, start/stop and the repeat step all lock on the service instance, so a stop or
 * restart cannot interleave with rescheduling.
 */
package kr.co.telvovo.viewcar.parking;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.os.Vibrator;
import android.util.Log;

import java.util.Date;

public class V2ParkingAlramService extends Service {
	String TAG = "V2ParkingAlramService";
	public static final String ACTION_PARKING_ALRAM_TIME ="kr.co.telvovo.viewcar.parking.ACTION_PARKING_ALRAM_TIME";
	public static final String ACTION_START_PARKING_ALRAM = "kr.co.telvovo.viewcar.parking.ACTION_START_PARKING_ALRAM";
	public static final String ACTION_STOP_PARKING_ALRAM = "kr.co.telvovo.viewcar.parking.ACTION_STOP_PARKING_ALRAM";
	
	/**
	 * Target wall-clock time in ms, with -1 meaning none. A start intent without "alramdate" also
	 * yields -1, which the loop treats as already passed and fires at once.
	 */
	public volatile long alramtime = -1;
	public long repeatmillis = 0;
	private volatile String total_alramtime;
	private AlramRunnable alramRunnable;
	private Thread alramThread;
	
    private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d(TAG, "onReceive " + intent.getAction());
			synchronized(V2ParkingAlramService.this){
			if(intent.getAction().equals(ACTION_START_PARKING_ALRAM)){
				alramtime = intent.getLongExtra("alramdate", -1);
				total_alramtime = intent.getStringExtra("total_alramtime");
				repeatmillis = intent.getLongExtra("repeatmillis", 0);
				startAlram();
				
			}else if(intent.getAction().equals(ACTION_STOP_PARKING_ALRAM)){
				alramtime = -1;
				stopAlram();
			}
			}
		}
    };
    
    private void playSound(){
    	Log.d(TAG, "playSound");
    	Uri ringtoneUri = RingtoneManager.getActualDefaultRingtoneUri(getApplicationContext(), RingtoneManager.TYPE_NOTIFICATION);
    	Ringtone ringtone = RingtoneManager.getRingtone(getApplicationContext(), ringtoneUri);
    	ringtone.setStreamType(AudioManager.STREAM_ALARM);
    	ringtone.play();
    	
        Vibrator vibe = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        // The pattern starts with a 1 s delay, then alternates 1 s on and 1 s off, giving three
        // buzzes.
        long[] pattern = {1000, 1000, 1000, 1000, 1000, 1000, 1000 };
        
        // -1: play the pattern once without repeating
        vibe.vibrate(pattern, -1);

        Log.d(TAG, "playSound repeatmillis = " + repeatmillis);
        synchronized(this){
        // playSound runs on the alarm thread. If a stop or a new start replaced that thread
        // meanwhile, no rescheduling happens, though the sound has already played.
        if(Thread.currentThread() != alramThread){
        	return;
        }
        if(repeatmillis>0){
        	// The next target is the previous target plus the interval, e.g. T + 300,000 for 5
        	// min, so the schedule is not shifted by how late the tick noticed it.
        	alramtime = alramtime+repeatmillis;
        	startAlram();
        }else{
        	alramtime = -1;
        }
        }
    }
	@Override
	public IBinder onBind(Intent intent) {
		// A non-null binder, so that V2ParkingAlram's onServiceConnected is called.
		return new Binder();
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_START_PARKING_ALRAM);
		filter.addAction(ACTION_STOP_PARKING_ALRAM);
		// Registered on the application context in onCreate; the fragment waits for binding before
		// sending its start broadcast so that this receiver exists.
		getApplicationContext().registerReceiver(receiver, filter);
	}
	
	@Override
	public void onDestroy() {
		getApplicationContext().unregisterReceiver(receiver);
		stopAlram();
		super.onDestroy();
	}
	
	private synchronized void stopAlram(){
		if(alramRunnable!=null){
			// Clearing loop and interrupting wakes the thread from its 1 s sleep. The caught
			// interrupt then falls through to the loop test, which now fails.
			alramRunnable.loop = false;
		}
		if(alramThread!=null){
			alramThread.interrupt();
		}
		alramRunnable = null;
		alramThread = null;
	}
	private synchronized void startAlram(){
		stopAlram();
		
		// 1초단위로 알림동작을 확인하도록함.
		alramRunnable = new AlramRunnable();
		alramThread = new Thread(alramRunnable);
		alramThread.start();
	}
	
	public class AlramRunnable implements Runnable{
		public volatile boolean loop = true;
		@Override
		public void run() {
			while(loop){
				Log.d(TAG, "alramThread");
				Intent intent = new Intent();
				intent.setAction(ACTION_PARKING_ALRAM_TIME);
				intent.putExtra("alramtime", alramtime);
				intent.putExtra("total_alramtime", total_alramtime);
				getApplicationContext().sendBroadcast(intent);

				Date now = new Date();
				// Fires once the clock passes the target. loop is cleared before playSound, so
				// this thread ends once playSound returns, and any repeat runs on a new thread.
				if(now.getTime()>alramtime){
					loop = false;
		        	playSound();
				}

				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	};
	
}
