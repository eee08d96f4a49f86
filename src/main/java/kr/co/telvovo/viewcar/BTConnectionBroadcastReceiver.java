/*
 * Listens for Bluetooth link connect and disconnect broadcasts and reacts only to devices whose
 * name contains "viewcar" in any case. A connect shows an ongoing notification and sets a static
 * flag, and a disconnect removes the notification and clears the flag. The notification opens
 * AppMainActivity, and its ticker starts with the selected vehicle's plate name. Showing and
 * cancelling both use notification id 0, so a repeated connect replaces the notification and a
 * disconnect removes it.
 */
package kr.co.telvovo.viewcar;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import kr.co.telvovo.viewcar.model.MVehicleInfo;
import kr.co.telvovo.viewcar.suz.corp.config.VIDSharedPreference;

public class BTConnectionBroadcastReceiver extends BroadcastReceiver {
	/**
	 * True after a matching connect and false after a matching disconnect; being static, it starts
	 * false again whenever the process restarts.
	 */
	public static boolean btConnectReceived = false;
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		BluetoothDevice device = (BluetoothDevice) intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
		// Fallback used when the intent carries no device; it never contains "viewcar", so such
		// broadcasts are only logged.
		String name = "UNKOWN";
		if (device != null) {
			name = device.getName();
		}
		
		// getName() can return null, in which case the broadcast is ignored without logging.
		if (name != null) {
			Log.d("DEVICE CONNECTED/DISCONNECTED", "Bluetooth " + action + ", " + name);
			if (name.toLowerCase().contains("viewcar")) {
				if (action.equals(BluetoothDevice.ACTION_ACL_CONNECTED)) {
					showNotificationVIDConnected(context);
					btConnectReceived = true;
				} else if (action.equals(BluetoothDevice.ACTION_ACL_DISCONNECTED)) {
					cancelNotificationVIDConnedted(context);
					btConnectReceived = false;
				}
				
			}
		}
	}
	
	public void showNotificationVIDConnected(Context context) {
		Intent notificationIntent = new Intent(context, AppMainActivity.class);
		notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);
		
		VIDSharedPreference theShared = VIDSharedPreference.getInstance(context.getApplicationContext());
		MVehicleInfo mInfo = theShared.getSelectedVehicleInfo();
		// Stays empty when no vehicle is selected, so the ticker then shows only the message text.
		String plateName = "";
		if (mInfo != null) {
			plateName = mInfo.getPlatename();
		}
		
		NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context)
				.setSmallIcon(R.drawable.notification)
				.setContentTitle("ViewCar")
				.setContentText(context.getResources().getString(R.string.notification_msg))
				.setAutoCancel(false)
				.setContentIntent(contentIntent)
				.setWhen(System.currentTimeMillis())
				.setTicker(plateName + context.getResources().getString(R.string.notification_tiker_msg));
		
		Notification notification = notificationBuilder.build();
		NotificationManager mNotification = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Id 0 must match the id passed to cancel in cancelNotificationVIDConnedted, or the
		// disconnect won't remove this notification.
		mNotification.notify(0, notification);
	}
	
	public void cancelNotificationVIDConnedted(Context context) {
		NotificationManager mNotification = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotification.cancel(0);
	}
}
