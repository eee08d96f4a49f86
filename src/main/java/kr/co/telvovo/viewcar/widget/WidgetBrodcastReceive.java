/*
 * Receives door-job result broadcasts and reads three extras: the job id, a success flag and a
 * description. It loads the selected vehicle from VIDSharedPreference and turns each case into a
 * sound, a toast or a saved parking location. A full wake lock is taken first and released on a
 * five-second timer so the screen is on while the feedback shows. Failures with no usable
 * description go through a per-instance counter instead of toasting at once.
 */
package kr.co.telvovo.viewcar.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import kr.co.telvovo.viewcar.LogMgt;
import kr.co.telvovo.viewcar.R;
import kr.co.telvovo.viewcar.jobs.IJob;
import kr.co.telvovo.viewcar.model.MVehicleInfo;
import kr.co.telvovo.viewcar.parking.ParkingLocationManager;
import kr.co.telvovo.viewcar.suz.corp.config.VIDSharedPreference;
import kr.co.telvovo.viewcar.tools.Tools;
import kr.co.telvovo.viewcar.tools.ViewCarRingtoneManager;

/**
 * Reports the outcome of a door job received by broadcast. An open success plays a sound and
 * shows a toast. Failure shows a toast chosen by the description. A successful close only saves
 * the parking location, if set so.
 */
public class WidgetBrodcastReceive extends BroadcastReceiver {

	private SharedPreferences mSharedPreferences;
	private Toast toast;
	/**
	 * Extra key carrying the IJob job id. A missing extra reads as 0.
	 */
	public static final String JOB_NAME = "action";
	/**
	 * Counter for close failures that fall through to the last branch. At 1 the toast is shown and
	 * the counter resets to 0. Otherwise it only increments, so from 0 the first failure is silent
	 * and the second is shown.
	 */
	int doorCloseRetryCount = 0;
	/**
	 * Same scheme as the close counter, but for open failures whose description is null.
	 */
	int doorOpenRetryCount = 0;

	@Override
	public void onReceive(Context context, Intent intent) {
		mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

		PowerManager pm = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
		// FULL_WAKE_LOCK turns the screen on so the toast is visible. It is acquired without a
		// timeout, so the delayed runnable below is what releases it.
		final PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "My Tag");
		wakeLock.acquire();
		// Handler() binds to the looper of the calling thread, the main thread in onReceive, so
		// the release runs there 5000 ms later.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				wakeLock.release();
			}
		}, 5000);

		int jobId = intent.getIntExtra(JOB_NAME, 0);
		boolean isJobSuccess = intent.getBooleanExtra("isJobSuccess", false);
		String description = intent.getStringExtra("description");

		LogMgt.debug("VIEWCAR_NATIVE_EXTENSION_SERVICE", "WIDGET THE JOB " +jobId+" has succeed? "+isJobSuccess);
		// Supplies the plate used in toasts and as the preference file name. Both job branches
		// dereference it.
		MVehicleInfo mVehicle = VIDSharedPreference.getInstance(context.getApplicationContext()).getSelectedVehicleInfo();
		switch  (jobId){
		// Manual and automatic open share one handling path.
		case IJob.JOB_DOOR_OPEN:
		case IJob.JOB_DOOR_AUTO_OPEN:
			if(isJobSuccess){

				Tools.playRingtone(context, ViewCarRingtoneManager.APP_OPEN_SOUND_NAME, "sound_door_open_yes_no");

				toast = Toast.makeText(context, mVehicle.platename+"의\n"+context.getResources().getString(R.string.message_door_open), Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();

			}else {
				// A null description means no reason was given. It is counted rather than toasted
				// right away.
				if(description == null){
					if(doorOpenRetryCount == 1){
						toast = Toast.makeText(context, mVehicle.platename+context.getResources().getString(R.string.widget_toast_door_open_fail), Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();

						doorOpenRetryCount = 0;
					}else {
						doorOpenRetryCount++;
					}
				}else if (description != null && description.equals("do_not_open_close")) {
					toast = Toast.makeText(context, mVehicle.platename+"\n" +context.getResources().getString(R.string.message_door_open_fail_set_dont_use_open_close_door), Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}else if (description != null && description.equals("cant_open_door_target")) {
					toast = Toast.makeText(context, context.getResources().getString(R.string.message_door_open_fail_cant_open_door_for_widget), Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}else if(description != null && description.equals ("power_saving_mode")){ // 절전모드
					toast = Toast.makeText(context, context.getResources().getString(R.string.message_door_open_close_fail_set_power_saving_mode), Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}


			}
			break;
		// A successful close plays no sound and shows no toast here.
		case IJob.JOB_DOOR_CLOSE:
			if (isJobSuccess) {
				Log.d("dclose", "close");

				// The door handler has played the sound and shown the result. Preferences are kept
				// per vehicle in a file named after the plate. Saving is on when the key has never
				// been set.
				if (context.getSharedPreferences(mVehicle.platename, Context.MODE_PRIVATE)
						.getBoolean("save_parking_location", true)) {
					
					// The whole vehicle record is passed, so the location is stored for the
					// currently selected vehicle.
					ParkingLocationManager.instance(context.getApplicationContext()).saveParkingLocation(mVehicle);
				}
				
			} else {
				// Unlike the open branch, every other description, null included, falls through to
				// the retry counter.
				if(description!= null && description.equals ("power_saving_mode")){ // 절전모드
					toast = Toast.makeText(context, context.getResources().getString(R.string.message_door_open_close_fail_set_power_saving_mode), Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}else if(description!= null && description.equals("do_not_open_close")){
					toast = Toast.makeText(context, mVehicle.platename+"\n" +context.getResources().getString(R.string.message_door_open_fail_set_dont_use_open_close_door), Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}else {
					if(doorCloseRetryCount == 1){
						toast = Toast.makeText(context, mVehicle.getPlatename()+"의\n"+context.getResources().getString(R.string.message_door_close_fail), Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();

						doorCloseRetryCount = 0;
					}else {
						doorCloseRetryCount++;
					}
				}
			}
			break;
		// Other job ids get no feedback beyond the wake lock already taken.
		default:

			break;
		}



	}

}
