package kr.co.telvovo.service.monitor;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.util.Log;

import kr.co.telvovo.viewcar.AvoidSmartManagerActivity;

/**
 * Keeps the monitor alive against task killers such as a smart manager.
 * "StartAvoidSmartManager" (the daily alarm VehicleMonitorService sets) opens
 * AvoidSmartManagerActivity, which closes at once but marks the app as used.
 * "MonitorOverMonitor" (the alarm set by registerMonitorOverMonitor) starts VehicleMonitorService
 * again when it is not running.
 */
public class AvoidSmartManagerReceiver extends BroadcastReceiver {
    private static final String TAG = "AvoidSmartManagerReceiver";
    private static final String ACTION_MONITOR_OVER_MONITOR = "MonitorOverMonitor";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Log.d(TAG, "onReceive " + action);
        if("StartAvoidSmartManager".equals(action)) {
            Intent startIntent = new Intent(context.getApplicationContext(), AvoidSmartManagerActivity.class);
            startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.getApplicationContext().startActivity(startIntent);
        } else if(ACTION_MONITOR_OVER_MONITOR.equals(action)) {
            if(!VehicleMonitorService.isInstanceCreated(context)) {
                context.getApplicationContext().startService(new Intent(context.getApplicationContext(), VehicleMonitorService.class));
            }
        }
    }

    /**
     * Sets (or renews) a half-hourly alarm that checks the monitor service is running.
     */
    public static void registerMonitorOverMonitor(Context context) {
        AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        Intent alarmIntent = new Intent(context.getApplicationContext(), AvoidSmartManagerReceiver.class);
        alarmIntent.setAction(ACTION_MONITOR_OVER_MONITOR);
        PendingIntent sender = PendingIntent.getBroadcast(context.getApplicationContext(), 0, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        am.setInexactRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + AlarmManager.INTERVAL_HALF_HOUR,
                AlarmManager.INTERVAL_HALF_HOUR, sender);
    }
}
