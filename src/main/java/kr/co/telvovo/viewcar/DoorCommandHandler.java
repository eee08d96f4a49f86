/*
 * Sends door open and close commands to the vehicle through VIJobManager and turns the
 * asynchronous results into toasts, a sound and a state broadcast. Each command first loads the
 * selected vehicle, its device and a per-plate preferences file, then registers this object as the
 * result callback. OnOBDResult fetches the job result, posts the matching handler to the main
 * looper and unregisters. Nothing is sent when no vehicle is selected, and a vehicle whose BCM
 * support flag is "N" gets only an error toast. Receivers follow progress through
 * ACTION_DOOR_STATE broadcasts whose "state" extra holds a DOOR_STATE_ value.
 */
package kr.co.telvovo.viewcar;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.view.Gravity;
import android.widget.Toast;

import kr.co.telvovo.service.VehicleFrontEndService;
import kr.co.telvovo.vi.job.VIJobManager;
import kr.co.telvovo.viewcar.jobs.CodeConverter;
import kr.co.telvovo.viewcar.jobs.IJob;
import kr.co.telvovo.viewcar.jobs.JobResult;
import kr.co.telvovo.viewcar.model.MVIDevice;
import kr.co.telvovo.viewcar.model.MVehicleInfo;
import kr.co.telvovo.viewcar.suz.corp.config.V2PersonalPrefer;
import kr.co.telvovo.viewcar.suz.corp.config.VIDSharedPreference;
import kr.co.telvovo.viewcar.tools.Tools;
import kr.co.telvovo.viewcar.tools.ViewCarRingtoneManager;

/**
 * VehicleFrontEndService 차량 도어 열기/닫기 요청 및 응답처리 클래스
 *
 */
public class DoorCommandHandler implements VIJobManager.IVehicleFrontEndResultCallBack {
	VehicleFrontEndService theVIFrontEndService; 
	private VIDSharedPreference theShared;
	private MVehicleInfo mVehicle;
	private MVIDevice mDevice;
	/**
	 * Preferences file named after the plate number, read for the horn setting and the debug
	 * conversion code; it is opened once and then reused.
	 */
	private SharedPreferences plateNumPref;
	private String vidCode = "";
	
	private String plateNumber = null;
	private String mobilePhone = null;
	
	private VIJobManager mOBDManager;
	Context uiContext;
	
	/**
	 * Count failures that arrive without a known reason; a toast appears only on a failure that
	 * finds the counter already at 1, which then resets it.
	 */
	private int doorOpenRetryCount = 0;
	private int doorCloseRetryCount = 0;
	/**
	 * Values sent in the "state" extra: TRYING when a command goes out, OPENED or CLOSED on
	 * success, NOT_INFO after a failed result.
	 */
	public static final int DOOR_STATE_OPENED = 0;
	public static final int DOOR_STATE_CLOSED = 1;
	public static final int DOOR_STATE_NOT_INFO = 2;
	public static final int DOOR_STATE_TRYING = 3;
	
	public static final String ACTION_DOOR_OPEN = "kr.co.telvovo.viewcar.DoorCommandHandler.ACTION_DOOR_OPEN";
	public static final String ACTION_DOOR_CLOSE = "kr.co.telvovo.viewcar.DoorCommandHandler.ACTION_DOOR_CLOSE";
	public static final String ACTION_DOOR_STATE = "kr.co.telvovo.viewcar.DoorCommandHandler.ACTION_DOOR_STATE";
	
	/**
	 * The service comes from the job manager; the given context is used for most toasts and
	 * supplies the main looper that results are posted to.
	 */
	public DoorCommandHandler(VIJobManager mgrJob, Context context) {
		theVIFrontEndService = mgrJob.theVIFrontEndService;
		mOBDManager = mgrJob;
		uiContext = context; 

	}
	
	/**
	 * Each member is fetched only while still null, so the vehicle, device and preferences file
	 * chosen on the first call stay in use afterwards; only the phone number is reread on every
	 * call.
	 */
	private void initPersonInfo() {
		if (theShared == null) {
			theShared = VIDSharedPreference.getInstance(theVIFrontEndService);
		}
		mobilePhone = V2PersonalPrefer.getMyPhoneNumber(theVIFrontEndService);
		mobilePhone = Tools.addHyphenToPhoneNumer(mobilePhone);
		
		
		if (mVehicle == null) { 
			mVehicle = VIDSharedPreference.getInstance(theVIFrontEndService).getSelectedVehicleInfo();
		}
		
		if (mDevice == null && mVehicle != null) { 
			int vehicle_id = mVehicle.getId();
			mDevice = VIDSharedPreference.getInstance(theVIFrontEndService).getVIDeviceByVehicleID(vehicle_id);
		}
		
		// plateNumber is only set when a device is found; mVehicle is non-null here because a
		// device is only looked up for a non-null vehicle and mVehicle is never cleared.
		if (mDevice != null) {
			 vidCode = mDevice.getVidecode();
			 plateNumber = mVehicle.getPlatename();
		}
		
		if (plateNumPref == null) {
			plateNumPref = theVIFrontEndService.getSharedPreferences(plateNumber, Context.MODE_PRIVATE);
		}
	}
	
	public void doorCommandClose(boolean forceIMMO)
	{
		initPersonInfo();
		
		// Registration happens before any check, so the handler is registered even when no command
		// ends up being sent.
		mOBDManager.registerVehicleFrontEndCallBack(this);
		
		if (mVehicle != null) 
		{
			 if (theVIFrontEndService == null || theVIFrontEndService.isConnected() == false) 
			 {	
				 toastErrorMessage();
			 }
			 else 
			 {
				String jastekcode = mVehicle.getConvCode();
				Boolean enablevidhorn = plateNumPref.getBoolean("enable_vidhorn_id", false);
				
				// 디버그용 변환 코드가 설정되어 있으면 그 값을 사용한다
				String debugConvCode = plateNumPref.getString("DEBUG_CONV_CODE", "");
				int jastekID = 0;
				
				// A debug code longer than five characters replaces the vehicle's own conversion
				// code and skips the BCM support check; the resulting type is shown in a toast and
				// no TRYING state is broadcast.
				if (debugConvCode != null && debugConvCode.length() > 5) 
				{
					jastekID = CodeConverter.getBCMopenTypeFromJastekCode(debugConvCode);
					// Positional job parameters: 0 is the BCM open type, 1 the horn setting and 2
					// the forceIMMO flag.
					Object[] jobParam = new Object[3];
					jobParam[0] = new Integer(jastekID);
					jobParam[1] = new Boolean(enablevidhorn);
					jobParam[2] = forceIMMO;
					
					mOBDManager.sendDoorClose(jobParam);
					Toast lToast = Toast.makeText(theVIFrontEndService, jastekID + "", Toast.LENGTH_SHORT);
					lToast.setGravity(Gravity.CENTER, 0, 0);
					lToast.show();
				}
				else 
				{
					String bcmSupport = mVehicle.getBcmsupport();
					
					// bcmSupport must not be null here; a value of "N" sends no command and only
					// shows the door error toast.
					if (bcmSupport.equals("N")) 
					{
						Toast lToast = Toast.makeText(uiContext, mVehicle.getPlatename() + "의\n" + theVIFrontEndService.getResources().getString(R.string.message_error_door_open), Toast.LENGTH_SHORT);
						lToast.setGravity(Gravity.CENTER, 0, 0);
						lToast.show();
					} 
					else 
					{
						jastekID = CodeConverter.getBCMopenTypeFromJastekCode(jastekcode);
						
						Object[] jobParam = new Object[3];
						jobParam[0] = new Integer(jastekID);
						jobParam[1] = new Boolean(enablevidhorn);
						jobParam[2] = forceIMMO;
						
						mOBDManager.sendDoorClose(jobParam);
						broadCastDoorState(DOOR_STATE_TRYING);
					}
				}
			}
		}
	}
	
	public void doorCommandOpen(boolean forceIMMO) {
		 
		initPersonInfo();
		
		mOBDManager.registerVehicleFrontEndCallBack(this);
		
		if (mVehicle != null) {
			 if (theVIFrontEndService == null || theVIFrontEndService.isConnected() == false) {	
				 toastErrorMessage();
			 }
			 else {
				String jastekcode = mVehicle.getConvCode();
				Boolean enablevidhorn = plateNumPref.getBoolean("enable_vidhorn_id", false);
				int jastekID = 0;
				
				String bcmSupport;
				bcmSupport = mVehicle.getBcmsupport();
				// Same BCM support rule as for closing, but with no debug code override.
				if (bcmSupport.equals("N")) {
					Toast lToast = Toast.makeText(uiContext, mVehicle.getPlatename() + "의\n" + theVIFrontEndService.getResources().getString(R.string.message_error_door_open), Toast.LENGTH_SHORT);
					lToast.setGravity(Gravity.CENTER, 0, 0);
					lToast.show();
				} else {
					jastekID = CodeConverter.getBCMopenTypeFromJastekCode(jastekcode);
					
					Object[] jobParam = new Object[3];
					jobParam[0] = new Integer(jastekID);
					jobParam[1] = new Boolean(enablevidhorn);
					jobParam[2] = forceIMMO;
					
					mOBDManager.sendDoorOpen(jobParam);
					broadCastDoorState(DOOR_STATE_TRYING);
					
				}
			}
		}
	}
	
	private void broadCastDoorState(int state) {
		Intent intent = new Intent();
		intent.setAction(ACTION_DOOR_STATE);
		intent.putExtra("state", state);
		theVIFrontEndService.sendBroadcast(intent);
	}
	
	private void toastErrorMessage() {
		 if (mVehicle == null || mOBDManager == null) {
			 Toast.makeText(theVIFrontEndService, theVIFrontEndService.getResources().getString(R.string.need_setup), Toast.LENGTH_SHORT).show();
		 }
	}
	/**
	 * Runs on the main thread via OnOBDResult. On failure, the reasons "do_not_open_close" and
	 * "power_saving_mode" each get their own toast, and any other failure goes through
	 * doorCloseRetryCount; every failure broadcasts NOT_INFO. On success the sound, toast and
	 * CLOSED broadcast happen only when the vehicle and its preferences were loaded.
	 */
	public void onJobDoorClose(JobResult res)
	{
		initPersonInfo();
		
		if (!res.success) 
		{
			if ( res.description != null && res.description.equals("do_not_open_close")) 
			{
				Toast lToast = Toast.makeText(uiContext, mVehicle.getPlatename() + "의\n" + theVIFrontEndService.getResources().getString(R.string.message_door_open_fail_set_dont_use_open_close_door), Toast.LENGTH_SHORT);
				lToast.setGravity(Gravity.CENTER, 0, 0);
				lToast.show();
			} 
			else if ( res.description != null &&  res.description.equals("power_saving_mode"))
			{
				Toast lToast = Toast.makeText(uiContext, mVehicle.getPlatename() + "\n" + theVIFrontEndService.getString(R.string.message_door_open_close_fail_set_power_saving_mode), Toast.LENGTH_SHORT);
				lToast.setGravity(Gravity.CENTER, 0, 0);
				lToast.show();
			}				
			else 
			{
				// Example: the first unexplained failure raises the count from 0 to 1 with no
				// toast; the next one shows the toast and sets the count back to 0.
				if ( doorCloseRetryCount >= 1) 
				{
					Toast lToast = Toast.makeText(uiContext, mVehicle.getPlatename() + "의\n" + theVIFrontEndService.getString(R.string.message_door_close_fail), Toast.LENGTH_SHORT);
					lToast.setGravity(Gravity.CENTER, 0, 0);
					lToast.show();
					doorCloseRetryCount = 0;
				} 
				else 
				{
					doorCloseRetryCount += 1;
				}
			} 
			
			broadCastDoorState(DOOR_STATE_NOT_INFO);
		}
		else
		{
			if ( mVehicle != null && plateNumPref != null ) 
			{
				Tools.playRingtone(uiContext, ViewCarRingtoneManager.APP_CLOSE_SOUND_NAME, "sound_door_close_yes_no"); 
			
				Toast lToast = Toast.makeText(uiContext, mVehicle.getPlatename() + "의\n" + theVIFrontEndService.getResources().getString(R.string.message_door_close), Toast.LENGTH_SHORT);
				lToast.setGravity(Gravity.CENTER, 0, 0);
				lToast.show();

				broadCastDoorState(DOOR_STATE_CLOSED);
			}
		}				
	}
	
	/**
	 * initPersonInfo runs only on success, so failure toasts rely on mVehicle having been loaded
	 * when the command was sent.
	 */
	public void onJobDoorOpen(JobResult res)
	{
		if (res.success) 
		{
			initPersonInfo();
			if ( mVehicle != null && plateNumPref != null )
			{
				
				Tools.playRingtone(uiContext, ViewCarRingtoneManager.APP_OPEN_SOUND_NAME, "sound_door_open_yes_no"); 
			}
			
			
			// Unlike the sound above, this toast needs mVehicle to be non-null.
			Toast lToast = Toast.makeText(theVIFrontEndService, mVehicle.getPlatename() + "의\n" + theVIFrontEndService.getString(R.string.message_door_open), Toast.LENGTH_SHORT);
			lToast.setGravity(Gravity.CENTER, 0, 0);
			lToast.show();

			broadCastDoorState(DOOR_STATE_OPENED);
		}
		else
		{		
			// Only a null description counts toward the retry toast; a non-null description
			// matching none of the cases below shows no toast but still broadcasts NOT_INFO.
			if (res.description == null) 
			{
				if ( doorOpenRetryCount >= 1) 
				{
					Toast lToast = Toast.makeText(uiContext, mVehicle.getPlatename() + theVIFrontEndService.getString(R.string.message_door_open_fail), Toast.LENGTH_SHORT);
					lToast.setGravity(Gravity.CENTER, 0, 0);
					lToast.show();
					doorOpenRetryCount = 0;
				} 
				else 
				{
					doorOpenRetryCount += 1;
				}
			}
			else if ( res.description != null && res.description.equals("do_not_open_close")) 
			{
				Toast lToast = Toast.makeText(uiContext, mVehicle.getPlatename() + "\n" + theVIFrontEndService.getResources().getString(R.string.message_door_open_fail_set_dont_use_open_close_door), Toast.LENGTH_SHORT);
				lToast.setGravity(Gravity.CENTER, 0, 0);
				lToast.show();
			} 
			else if ( res.description != null && res.description.equals("cant_open_door_target")) 
			{
				Toast lToast = Toast.makeText(uiContext, mVehicle.getPlatename() + "\n" + theVIFrontEndService.getString(R.string.message_door_open_fail_cant_open_door), Toast.LENGTH_SHORT);
				lToast.setGravity(Gravity.CENTER, 0, 0);
				lToast.show();
			} 
			else if ( res.description != null &&  res.description.equals("power_saving_mode"))
			{
				Toast lToast = Toast.makeText(uiContext, mVehicle.getPlatename() + "\n" + uiContext.getString(R.string.message_door_open_close_fail_set_power_saving_mode), Toast.LENGTH_SHORT);
				lToast.setGravity(Gravity.CENTER, 0, 0);
				lToast.show();
			}
			
			broadCastDoorState(DOOR_STATE_NOT_INFO);
		}		
	}

	/**
	 * The result is fetched on the calling thread and captured as final, then the handler is
	 * posted to uiContext's main looper so its toasts and broadcasts run on the UI thread.
	 */
	@Override
	public void OnOBDResult(int msgID) {
		final JobResult res = mOBDManager.getTheJobResult(msgID);
		
		// 2001: 도어 열기 결과
		if (msgID == IJob.JOB_DOOR_OPEN) 
		{
			Handler h = new Handler(uiContext.getMainLooper());
			
			h.post(new Runnable() 
			{
				public void run() 
				{
					onJobDoorOpen(res);
				}
			});
		}
		
		// 2002: 도어 닫기 결과
		if (msgID == IJob.JOB_DOOR_CLOSE) 
		{
			Handler h = new Handler(uiContext.getMainLooper());
			
			h.post(new Runnable() 
			{
				public void run() 
				{
					onJobDoorClose(res);
				}
			});
		}
		
		// The callback is unregistered after any message id, so each registration handles a single
		// result; both command methods register again before sending.
		mOBDManager.unregisterVehicleFrontEndCallBack(this);
	}
}
