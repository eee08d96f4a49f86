package kr.co.telvovo.service.monitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Receives the restart alarm VehicleMonitorService sets when it is destroyed, and starts the
 * service again. The service cancels the alarm in onCreate.
 */
public class AlarmStartReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if("VehicleMonitorService.restart".equals(action)) {
            Log.d("AlarmStartReceiver","AlarmStartReceiver onReceive");
            Intent startIntent = new Intent(context.getApplicationContext() , VehicleMonitorService.class);
            context.getApplicationContext().startService(startIntent);
        }
    }
}
