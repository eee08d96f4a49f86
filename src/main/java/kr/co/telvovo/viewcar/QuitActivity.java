/*
 * Shuts the app down from this activity: quitApplication plays the end sound, removes the
 * notification posted with id 0, and broadcasts a monitor-stop action unless automatic driving
 * monitoring is enabled in the global preferences, then finishes the activity.
 */
package kr.co.telvovo.viewcar;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import kr.co.telvovo.service.GlobalPrefernceUtil;
import kr.co.telvovo.viewcar.tools.Tools;
import kr.co.telvovo.viewcar.tools.ViewCarRingtoneManager;

public class QuitActivity extends FragmentActivity   {

	public void cancelNotificationVIDConnedted(){
		 String ns = Context.NOTIFICATION_SERVICE;
		 NotificationManager mNotificationManager = (NotificationManager) getSystemService(ns);
		 // Removes only the notification posted with id 0 and no tag; other notifications stay.
		 mNotificationManager.cancel(0);
	}
	
	public void quitApplication(){
		LogMgt.debug("quitApplication start");
		Tools.playRingtone(QuitActivity.this, ViewCarRingtoneManager.APP_END_SOUND_NAME,"sound_stop_yes_no");
		 
		LogMgt.debug("quitApplication  before CheckDrivingService");
		
		LogMgt.debug("quitApplication  before cancelNotificationVIDConnedted");
		cancelNotificationVIDConnedted();
		
		LogMgt.debug("quitApplication  before Handler");
		boolean bAutoStart = GlobalPrefernceUtil.getAutoDrivingMontoring(this);
		
		// keep the monitor running when automatic driving monitoring is enabled
		if(!bAutoStart){
			Intent refreshDeviceIntent = new Intent("kr.co.telvovo.service.monitor.ACTION_MONITOR_STOP");
			sendBroadcast(refreshDeviceIntent);
		}
		// finish closes only this activity.
		finish();
	}

	

}
