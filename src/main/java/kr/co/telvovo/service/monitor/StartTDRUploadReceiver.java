/*
 * Starts TDRUploadService through the application context when a broadcast with the action
 * "StartTDRUpload" arrives, and ignores any other action; each matching broadcast calls
 * startService again.
 */
package kr.co.telvovo.service.monitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class StartTDRUploadReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if(action.equals("StartTDRUpload")) {
            Log.d("StartTDRUploadReceiver","StartTDRUploadReceiver onReceive");
            Intent startIntent = new Intent(context.getApplicationContext() , TDRUploadService.class);
            context.getApplicationContext().startService(startIntent);
        }
    }
}
