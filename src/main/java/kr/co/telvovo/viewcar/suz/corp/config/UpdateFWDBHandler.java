/*
 * Runs a firmware-then-database update on the vehicle interface device attached to a vehicle,
 * through a bound front-end service. The constructor binds the service and prepares a
 * non-cancelable progress dialog, and the connection callback creates the job manager that
 * doProgress waits for. doProgress then sends a serial-number read, and each successful read
 * result in onOBDResult sends the next read (firmware, then DB). Once all three values are
 * present, worker threads download and send the firmware job, then the DB job. The DB job's final
 * result, or any failure, clears waitLock so doProgress stops polling, and doExit reports
 * addErrorCode to the user.
 */
package kr.co.telvovo.viewcar.suz.corp.config;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import java.io.IOException;

import kr.co.telvovo.service.VIFrontEndUtil;
import kr.co.telvovo.service.VehicleFrontEndService;
import kr.co.telvovo.vi.job.VIJobManager;
import kr.co.telvovo.viewcar.AppMainActivity;
import kr.co.telvovo.viewcar.R;
import kr.co.telvovo.viewcar.db.TripInfoDBHandler;
import kr.co.telvovo.viewcar.jobs.CodeConverter;
import kr.co.telvovo.viewcar.jobs.IJob;
import kr.co.telvovo.viewcar.jobs.JobResult;
import kr.co.telvovo.viewcar.model.MVIDevice;
import kr.co.telvovo.viewcar.model.MVehicleInfo;
import kr.co.telvovo.viewcar.tools.TimeOutProgressDialog;
import kr.co.telvovo.viewcar.tools.Tools;

import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttPersistenceException;

import viewcar.protocol.bcm.InitBCMTypeResolver;

/**
 * Implements the job-manager callback so finished jobs arrive as command ids through OnOBDResult.
 */
public class UpdateFWDBHandler extends AsyncJobHandler implements VIJobManager.IVehicleFrontEndResultCallBack 
{
	private static final String TAG = "UpdateFWDBHandler" ;
	
	/**
	 * Takes the vehicle currently selected in shared preferences and its attached device, so a
	 * selected vehicle must already exist or getId() is called on null.
	 */
	public UpdateFWDBHandler(Looper mainLooper, Activity cActivity) 
	{
		super(mainLooper, cActivity);
		activity = cActivity;
		theSharedPref = VIDSharedPreference.getInstance(activity.getApplicationContext()) ;
		cVehicleInfo = theSharedPref.getSelectedVehicleInfo() ;
		//현재 선택된 차량에 부착된 VIDevice 정보를 가져옴
		theVID = theSharedPref.getVIDeviceByVehicleID(cVehicleInfo.getId()) ;
		
		// Binding is asynchronous; theVIManager stays null until onServiceConnected runs, which
		// doProgress waits for.
		startService() ;
		
		if(mProgressDialog!=null&&mProgressDialog.isShowing()) 
		{
			mProgressDialog.dismiss() ;
			mProgressDialog = null ;
		}
		
		//SetProgress Bar
		mProgressDialog = new TimeOutProgressDialog(cActivity, 600) ;
		
		mProgressDialog.setButton(
			DialogInterface.BUTTON_POSITIVE, 
        	activity.getString(R.string.cancel), 
        	new DialogInterface.OnClickListener() 
			{
				@Override
				public void onClick(DialogInterface dialog, int whichButton) 
				{
				}
			}
		) ;
	    // With cancelable off, the back key does not close the dialog; only its button can.
	    mProgressDialog.setCancelable(false) ;
		mProgressDialog.setMessageText(cActivity.getResources().getString(R.string.upgrade_progress)) ;
		
		// Hands the dialog to the base handler.
		setProgressDialog(mProgressDialog) ;
	}
	/**
	 * Same setup as the first constructor, but uses the given vehicle and device instead of the
	 * preference selection.
	 */
	public UpdateFWDBHandler(Looper mainLooper, Activity cActivity, MVehicleInfo vehicleInfo, MVIDevice videvice) 
	{
		super(mainLooper, cActivity);
		activity = cActivity;
		theSharedPref = VIDSharedPreference.getInstance(activity.getApplicationContext()) ;
		cVehicleInfo = vehicleInfo;
		//현재 선택된 차량에 부착된 VIDevice 정보를 가져옴
		theVID = videvice ;
		
		startService() ;
		
		if(mProgressDialog!=null&&mProgressDialog.isShowing()) 
		{
			mProgressDialog.dismiss() ;
			mProgressDialog = null ;
		}
		
		//SetProgress Bar
		mProgressDialog = new TimeOutProgressDialog(cActivity, 600) ;
		
		mProgressDialog.setButton(
			DialogInterface.BUTTON_POSITIVE, 
        	activity.getString(R.string.cancel), 
        	new DialogInterface.OnClickListener() 
			{
				@Override
				public void onClick(DialogInterface dialog, int whichButton) 
				{
				}
			}
		) ;
	    mProgressDialog.setCancelable(false) ;
		mProgressDialog.setMessageText(cActivity.getResources().getString(R.string.upgrade_progress));
		
		setProgressDialog(mProgressDialog) ;
	}
	
	void startService() 
	{
		// BIND_AUTO_CREATE creates the service if it is not running; the broadcast that follows
		// sends the monitor-stop action.
		Intent intent = new Intent(activity.getApplicationContext(), VehicleFrontEndService.class);
		activity.getApplicationContext().bindService(intent, mFrontEndConnection, Context.BIND_AUTO_CREATE);
		Intent i = new Intent();
        i.setAction("kr.co.telvovo.service.monitor.ACTION_MONITOR_STOP");
        activity.getApplicationContext().sendBroadcast(i);
	}
	
	private MVehicleInfo cVehicleInfo = null ;
	private MVIDevice theVID ;
	/**
	 * Static, so it is shared by every instance; when non-empty it replaces the vehicle's
	 * conversion code in updateDB.
	 */
	public static String convCode = "" ;
	TripInfoDBHandler theTripDBHandler ;
	volatile VIJobManager theVIManager ;
	VIFrontEndUtil theVIFrontUtil ;
	private boolean isCanceled ;

	/**
	 * Starts as success; each failure path overwrites it, and doExit chooses its dialog from the
	 * final value.
	 */
	int addErrorCode = UpdateFWDBHandler.ADD_VEHCILE_SUCCESS ;
	private VehicleFrontEndService theVIFrontEndService ;
	/**
	 * The version strings start empty and the serial starts null, so the length check at the end
	 * of onOBDResult fails until every read has succeeded.
	 */
	String strReceivedDBVersion = "";
	String strRecordedDBVersion = "";
	String strReceivedFWVersion = "";
	String strSerialNumber = null;
	int writtenByte = 0;
	TimeOutProgressDialog mProgressDialog = null ;
	/**
	 * Stays true until the final DB result, a job failure or a download error clears it;
	 * doProgress polls it once a second.
	 */
	boolean waitLock = true;
	VIDSharedPreference theSharedPref = null;
	PowerManager.WakeLock wakeLock ;
	public boolean forceHWResetAfterUpdate = true ;
	public boolean isFinished = false ;
	
	private ServiceConnection mFrontEndConnection = new ServiceConnection() 
	{
		public void onServiceConnected(ComponentName className, IBinder service) 
		{
			// Creates the job manager and registers this handler; theVIManager is volatile so
			// doProgress's polling loop sees the assignment.
			VehicleFrontEndService.VehicleFrontEndServicelBinder binder = (VehicleFrontEndService.VehicleFrontEndServicelBinder)service;
			theVIFrontEndService = binder.getService();
			theVIManager = new VIJobManager(theVIFrontEndService);
			theVIManager.registerVehicleFrontEndCallBack(UpdateFWDBHandler.this);
			theVIFrontUtil = new VIFrontEndUtil(theVIFrontEndService) ;
		}

		public void onServiceDisconnected(ComponentName className) 
		{
		}
	};
	
	@Override
	public void doProgress()
	{
		PowerManager pm = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
		wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "My Tag");
        wakeLock.acquire();
        
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
		// Falls back to the literal "DB Version" when no DB version has been stored.
		String dbVersion = preferences.getString("vid_prefer_db_update", "DB Version");
		strRecordedDBVersion = dbVersion; 
	        
        int i = 0 ;
		// No time limit here; this loops until onServiceConnected sets the job manager on the
		// main thread.
		while(theVIManager==null)
		{
			try
			{
				Thread.sleep(100) ;
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			} 
		}
		// Polls every 100 ms; the i++>100 test first passes when i is 101, so it gives up after
		// about 10 seconds with SELECTED_VEHCILE_NOT_EXIST.
		while(!theVIFrontEndService.isConnected())
		{
			try
			{
				Thread.sleep(100) ;
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}
			if(i++>100)
			{
				addErrorCode = UpdateFWDBHandler.SELECTED_VEHCILE_NOT_EXIST ;
				return ;
			}
		}
		if(cVehicleInfo != null)
		{
			// This local device only decides whether the chain starts; updateFW and updateDB read
			// the field set in the constructor.
			MVIDevice theVID = theSharedPref.getVIDeviceByVehicleID(cVehicleInfo.getId()) ;
			if(theVID != null)
			{
				// Starts the read chain: serial number, then firmware, then DB, with each later
				// read sent from onOBDResult after the one before it succeeds.
				theVIManager.sendReadSerialNumberJob();
			} 
			else
			{
				addErrorCode = UpdateFWDBHandler.SELECTED_VEHCILE_NOT_EXIST ;
				return ;
			}
		}
		else
		{
			addErrorCode = UpdateFWDBHandler.SELECTED_VEHCILE_NOT_EXIST ;
			return ;
		}
		// Wait up to 600 seconds for the job results to release the lock
		i=0 ;
		try
		{
			while(waitLock&&i<600)
			{
				i++;
				Thread.sleep(1*1000) ;
			}
			// The loop ends by count only when i reaches 600, meaning roughly ten minutes passed
			// with waitLock still set.
			if(i>=600)
			{
				addErrorCode = UpdateFWDBHandler.FAIL_GET_DB_INFO ;
				return ;
			}
		}
		catch (InterruptedException e)
		{
			addErrorCode = UpdateFWDBHandler.FAIL_GET_DB_INFO ;
			e.printStackTrace();
		}
	}
	/**
	 * Runs on a thread started from onOBDResult, so the dialog text is posted to the UI thread
	 * while the download blocks here.
	 */
	private void updateFW() 
	{
		if(activity != null)
		{
			activity.runOnUiThread(
					new Runnable() {
						public void run() {
							if(activity != null &&
									mProgressDialog!=null&&mProgressDialog.isShowing())
								mProgressDialog.setMessageText(activity.getResources().getString(R.string.vehicle_prefer_update_downloading)) ;
						}
					}
			);
		}

		strReceivedDBVersion.split(",");
		String strVIDcode = theVID.getVidecode();
		// Takes the last four characters of the firmware name; for example "ABCD1234" gives
		// "1234".
		String strFirmwareVersion = strReceivedFWVersion.substring(strReceivedFWVersion.length() - 4);
		String strVehicleType = cVehicleInfo.getDBtype();
		String strListVersion = cVehicleInfo.getListVersion();
		String strConvCode = cVehicleInfo.getConvCode();
		// Takes the first five characters of the DB name, so the received DB name needs at least
		// five characters.
		String strDBversion = strReceivedDBVersion.substring(0, 5);
		
		String fwPath = "";
		
		try 
		{
			// Every download exception sets NETWORK_ERROR and clears waitLock, so doProgress
			// returns and doExit shows the network message.
			fwPath = theNetworkService.downloadFirmware(activity, 
									strVIDcode, strFirmwareVersion, strVehicleType, strListVersion, strConvCode, strDBversion);
		} 
		catch (IOException e)
		{
			e.printStackTrace();
			addErrorCode = UpdateFWDBHandler.NETWORK_ERROR ;
			waitLock = false;
			return ;
		} 
		catch (MqttPersistenceException e)
		{
			e.printStackTrace();
			addErrorCode = UpdateFWDBHandler.NETWORK_ERROR ;
			waitLock = false;
			return ;
		} 
		catch (MqttException e)
		{
			e.printStackTrace();
			addErrorCode = UpdateFWDBHandler.NETWORK_ERROR ;
			waitLock = false;
			return ;
		}
		
		// Fixed options sent with the firmware job: auto-close disabled, BCM init type close, door
		// on/off enabled.
		int autoClose = CodeConverter.AUTO_CLOSE_TYPE_DISABLE;
		int initBCMType = InitBCMTypeResolver.INIT_BCM_TYPE_CLOSE;
		boolean enableDoorOnOff = true;
		
		// "latestVersion" is the download result meaning no newer firmware; the user gets a toast,
		// no firmware job is sent and the DB update follows.
		if(fwPath != null && !fwPath.equals("latestVersion"))
		{	
			// The job's progress comes back as JOB_UPDATE_FW results, and onOBDResult starts
			// updateDB once endSize is positive.
			theVIManager.sendUpdateFWJob(fwPath, false, true, autoClose, initBCMType, enableDoorOnOff);
		}
		else
		{
			activity.runOnUiThread(
				new Runnable()
				{
					public void run() {
						if(activity!=null&&!activity.isFinishing())
						{
							Toast toast = Toast.makeText(activity, R.string.upgrade_firm_latest, Toast.LENGTH_LONG);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
						}
					}
				}
			);
			// Goes straight on to the DB update on this same worker thread.
			updateDB();

			return;
		}
	}
	
	/**
	 * Reached either after a finished firmware job or when firmware is already current; the
	 * finished DB job later clears waitLock from onOBDResult.
	 */
	private void updateDB() 
	{
		if(activity != null)
		{
			activity.runOnUiThread(
					new Runnable() {
						public void run() {
							if(activity != null &&
									mProgressDialog!=null&&mProgressDialog.isShowing())
								mProgressDialog.setMessageText(activity.getResources().getString(R.string.vehicle_prefer_update_downloading)) ;
						}
					}
			);
		}
		
		// Spaces become commas, for example "12345 AB" becomes "12345,AB"; the five-character
		// prefix taken below stays the same.
		strReceivedDBVersion = strReceivedDBVersion.replace(" ", "," ) ;
		strReceivedDBVersion.split(",");
		String strVIDcode = theVID.getVidecode();
		String strFirmwareVersion = strReceivedFWVersion.substring(strReceivedFWVersion.length() - 4);
		String strVehicleType = cVehicleInfo.getDBtype();
		String strListVersion = cVehicleInfo.getListVersion();
		String strConvCode = cVehicleInfo.getConvCode();
		String strDBversion = strReceivedDBVersion.substring(0, 5);
		
		// A non-empty static convCode takes priority over the vehicle's own conversion code.
		if(!convCode.equals(""))
			strConvCode = convCode;
		
		String dbPath = "";
		
		try 
		{
			dbPath = theNetworkService.downloadDB(activity, 
									strVIDcode, strFirmwareVersion, strVehicleType, strListVersion, strConvCode,strDBversion);
		}
		catch (IOException e)
		{
			e.printStackTrace();
			addErrorCode = UpdateFWDBHandler.NETWORK_ERROR ;
			waitLock = false;
			return ;
		}
		catch (MqttPersistenceException e)
		{
			e.printStackTrace();
			addErrorCode = UpdateFWDBHandler.NETWORK_ERROR ;
			waitLock = false;
			return ;
		}
		catch (MqttException e)
		{
			e.printStackTrace();
			addErrorCode = UpdateFWDBHandler.NETWORK_ERROR ;
			waitLock = false;
			return ;
		}

		// A null path is treated as a network error.
		if(dbPath != null)
		{
			// Sends the DB file with fixed job arguments; progress and completion arrive as
			// JOB_UPDATE_DB results.
			theVIManager.sendUpdateDBJob(dbPath, true, 4, 0, true, "24");
		}
		else
		{
			addErrorCode = UpdateFWDBHandler.NETWORK_ERROR ;
			waitLock = false;

			// Closes the dialog and shows the network toast here; doExit will show the network
			// error again from addErrorCode.
			activity.runOnUiThread(
				new Runnable()
				{
					public void run() {
						if(activity != null &&
								mProgressDialog!=null&&mProgressDialog.isShowing())
							mProgressDialog.dismiss();
						if(activity!=null&&!activity.isFinishing())
						{
							Toast toast = Toast.makeText(activity, R.string.vehicle_prefer_error_network, Toast.LENGTH_LONG);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
						}
					}
				}
			);

			return;
		}
	}
	public void doExit()
	{
		Resources res = activity.getResources() ;
		String header = "" ;
		String message = "" ;
		if(addErrorCode == UpdateFWDBHandler.ADD_VEHCILE_SUCCESS)
		{
			
			header = res.getString(R.string.vehicle_prefer_add_success_header) ;
			message = res.getString(R.string.vehicle_prefer_update_success);
			
			Tools.showMessageDialog(activity, header, message, R.string.yes, 
					new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							PendingIntent restartIntent = PendingIntent.getActivity(activity.getBaseContext(),
									0, new Intent(activity.getBaseContext(), AppMainActivity.class), PendingIntent.FLAG_IMMUTABLE);
							// Following code will restart your application after 1 seconds 
							AlarmManager mgr = (AlarmManager)activity.getSystemService(Context.ALARM_SERVICE);
							// RTC uses wall-clock time and does not wake a sleeping device.
							mgr.set(AlarmManager.RTC, System.currentTimeMillis()+1000, restartIntent);
							System.exit(2);
						}
					}
			) ;
		}
		else
		{
			header = res.getString(R.string.vehicle_prefer_add_fail_header) ;
			if(addErrorCode == UpdateFWDBHandler.NETWORK_ERROR)
				message = res.getString(R.string.vehicle_prefer_error_network) ;

			Tools.showMessageDialog(activity, header, message, R.string.yes, null) ;
		}
	}
	public void onOBDResult(JobResult result) 
	{
		switch(result.jobID) 
		{
			// The DB read is the last in the chain, so its result is usually the one that passes
			// the check at the end of this method.
			case IJob.JOB_READ_DB: {
				if(result.success) 
				{
					JobResult.ReadDBJobResult dResult = (JobResult.ReadDBJobResult)result;
					strReceivedDBVersion = dResult.DBName;
				}
			}
			break;
			case IJob.JOB_READ_FW: {
				if(result.success) 
				{
					JobResult.ReadFWJobResult dResult = (JobResult.ReadFWJobResult)result;
					strReceivedFWVersion = dResult.FWName;
					//Received result.
					theVIManager.sendReadDBJob();
				}
			}
			break;
			case IJob.JOB_READ_SERIAL_NUMBER: {
				if(result.success) 
				{
					JobResult.ReadSerialNumberJobResult dResult = (JobResult.ReadSerialNumberJobResult)result;
					strSerialNumber = dResult.serialNumber;
					theVIManager.sendReadFWJob();
				}
			}
			break;
			case IJob.JOB_UPDATE_FW: {
				JobResult.UpdateFWJobResult dResult = (JobResult.UpdateFWJobResult)result;
				// A failed job or a non-positive total size ends the wait with FAIL_WRITE_FW_INFO,
				// and no DB update is started.
				if(!dResult.success || dResult.totalSize <= 0) 
				{
					addErrorCode = UpdateFWDBHandler.FAIL_WRITE_FW_INFO ;
					waitLock = false;
					break;
				}
				writtenByte = dResult.progressSize;
				//Finally, after FW update, update DB
				if(dResult.endSize > 0)
				{
					// A new thread is needed because updateDB downloads over the network and this
					// method runs on the UI thread.
					new Thread(new Runnable() { public void run() { updateDB(); } }).start();
				}
			}
			break;
			case IJob.JOB_UPDATE_DB: {
				JobResult.UpdateDBJobResult dResult = (JobResult.UpdateDBJobResult)result;
				if(!dResult.success || dResult.totalSize <= 0) 
				{
					addErrorCode = UpdateFWDBHandler.FAIL_WRITE_DB_INFO ;
					waitLock = false;
					break;
				}
				writtenByte = dResult.progressSize;
				if(activity!=null&&mProgressDialog!=null&&mProgressDialog.isShowing()) 
				{
					activity.runOnUiThread(
						new Runnable()
						{
							public void run()
							{
								if((activity!=null)&&(mProgressDialog!=null)&&(mProgressDialog.isShowing()))
								{
									// Integer percent: 512 of 2048 bytes gives 25, shown with the
									// updating text; only progress equal to the total gives 100,
									// which switches to the reset text.
									if(dResult.progressSize*100/dResult.totalSize != 100) 
									{
										mProgressDialog.setMessageText(
												String.format(
														activity.getResources().getString(R.string.vehicle_prefer_update_updating),
														dResult.progressSize*100/dResult.totalSize
												)
										) ;
									}
									else
										mProgressDialog.setMessageText(activity.getResources().getString(R.string.vehicle_prefer_update_reset)) ;
								}
							}
						}
					);
				}
				// A positive endSize marks the DB job as complete; clearing waitLock lets
				// doProgress return with the success code still set.
				if(dResult.endSize > 0)
				{
					waitLock = false;
				}
			}
			break;
		}
		
		// Only read results can start the update, and only once the firmware name, serial number
		// and DB name are each longer than one character.
		if((result.jobID == IJob.JOB_READ_FW || result.jobID == IJob.JOB_READ_SERIAL_NUMBER || result.jobID == IJob.JOB_READ_DB) && strReceivedFWVersion != null && strSerialNumber != null && strReceivedDBVersion != null && strReceivedFWVersion.length() > 1 && strSerialNumber.length() > 1 && strReceivedDBVersion.length() > 1)
		{
			// The download inside updateFW runs off the UI thread.
			new Thread(new Runnable() { public void run() { updateFW(); } }).start();
		}
	}
	@Override
	public void onExit()
	{
		if(wakeLock != null && wakeLock.isHeld())
			wakeLock.release();
		activity.getApplicationContext().unbindService(mFrontEndConnection);
		theVIManager.unregisterVehicleFrontEndCallBack(this) ;
	}
	@Override
	public void OnOBDResult(final int command_id)
	{
		activity.runOnUiThread(
			new Runnable()
			{
				public void run()
				{
					JobResult jobResult = theVIManager.getTheJobResult(command_id) ;
					if(jobResult != null) onOBDResult(jobResult) ;
				}
			}
		);
	}
}
