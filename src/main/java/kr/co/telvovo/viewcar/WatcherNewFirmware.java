/*
 * Checks in the background whether the selected vehicle's device firmware, its database or the app
 * needs an upgrade, and offers the upgrade screen. The constructor binds the front-end service
 * when the selected vehicle has a device. Once the service connects, a job manager is created and
 * this object registers for its results. doProgress sends read jobs for serial number, firmware
 * and database, polls the fields that onOBDResult fills from the replies, then asks the MQTT
 * server through checkFW and leaves the outcome in addErrorCode. onExit turns that code into a
 * dialog or log line, unbinds, unregisters and releases the wake lock taken in doProgress.
 */
package kr.co.telvovo.viewcar;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.view.View;

import java.io.IOException;
import java.util.Date;

import kr.co.telvovo.server.OnceMQTTComms;
import kr.co.telvovo.service.VIFrontEndUtil;
import kr.co.telvovo.service.VehicleFrontEndService;
import kr.co.telvovo.vi.job.VIJobManager;
import kr.co.telvovo.viewcar.db.TripInfoDBHandler;
import kr.co.telvovo.viewcar.jobs.IJob;
import kr.co.telvovo.viewcar.jobs.JobResult;
import kr.co.telvovo.viewcar.model.MVIDevice;
import kr.co.telvovo.viewcar.model.MVehicleInfo;
import kr.co.telvovo.viewcar.suz.corp.config.AsyncJobHandler;
import kr.co.telvovo.viewcar.suz.corp.config.V2Upgrade;
import kr.co.telvovo.viewcar.suz.corp.config.VIDSharedPreference;
import kr.co.telvovo.viewcar.tools.TimeOutProgressDialog;
import kr.co.telvovo.viewcar.tools.Tools;

import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttPersistenceException;

public class WatcherNewFirmware extends AsyncJobHandler implements VIJobManager.IVehicleFrontEndResultCallBack{
	private final static String TAG = "WatcherNewFirmware";
	
	private final static int TIMEOUT = 840;
	static boolean isfwVersionCheckOutDated = true;
	
	static int nOBDSuccessCounter = 0;
	
	/**
	 * Refreshed by increamentSuccessCounter together with the static success counter; both are
	 * shared by all instances.
	 */
	public static Date latestsuccessDate = new Date();
	
	/**
	 * Holds the outcome read by doExit: the server's bit mask from checkFW, -1 when no server
	 * answer came, or one of the failure constants.
	 */
	int addErrorCode = ADD_VEHCILE_SUCCESS;

	TripInfoDBHandler theTripDBHandler;
	private VehicleFrontEndService theVIFrontEndService;
	private MVIDevice theVID;
	private MVehicleInfo cVehicleInfo = null;

	
	
	String strReceivedDBVersion="";
	String strRecordedDBVersion="";

	String strReceivedFWVersion= "";

	String strAppVersion = "";
	/**
	 * Starts as null, unlike the other reply fields, so the readiness test in doProgress fails
	 * until a serial number reply succeeds.
	 */
	String strSerialNumber =  null;
	
	VIFrontEndUtil theVIFrontUtil;
	
	VIJobManager theVIManager;
	private boolean isCanceled = false;
	
	int writtenByte =0;
	
	boolean waitLock = true;
	
	VIDSharedPreference theSharedPref = null;
	TimeOutProgressDialog mProgressDialog;
	PowerManager.WakeLock wakeLock;
	
	public boolean showEndConfirmDlg = true;
	
	boolean bVIDIsAlive =  false;
	
	public boolean isCheckSuccess = false;
	
	public boolean finishActivityAfterUpdate = false;
	public boolean forceHWResetAfterUpdate = true;
	
	public boolean isFinished = false;
	
/**
* Class for interacting with the main interface of the service.
*/
private ServiceConnection mFrontEndConnection = new ServiceConnection() {

  @Override
  public void onServiceConnected(ComponentName className, IBinder service) {
      // Bound to the front-end service, get its instance from the binder
	  VehicleFrontEndService.VehicleFrontEndServicelBinder binder = (VehicleFrontEndService.VehicleFrontEndServicelBinder) service;
	  // Binding is asynchronous, so theVIManager stays null until this callback runs.
	  theVIFrontEndService = binder.getService();
	  theVIManager = new VIJobManager(theVIFrontEndService);
	  // Registers before any job is sent, so every reply reaches OnOBDResult.
	  theVIManager.registerVehicleFrontEndCallBack(WatcherNewFirmware.this);
	  theVIFrontUtil = new VIFrontEndUtil(theVIFrontEndService);
      
  } 

  @Override
  public void onServiceDisconnected(ComponentName className) {
  }
};

	public WatcherNewFirmware(Looper looper,
			Activity act) {
		super(looper, act);
		this.activity = act;
		theSharedPref = VIDSharedPreference.getInstance(this.activity.getApplicationContext());
		
		cVehicleInfo = theSharedPref.getSelectedVehicleInfo();
		
		// Without a selected vehicle or a device for it, no service is bound and doProgress never
		// sends jobs.
		theVID = cVehicleInfo != null ? theSharedPref.getVIDeviceByVehicleID(cVehicleInfo.getId()) : null;
		if(theVID!=null){
			Intent intent  =new Intent(this.activity.getApplicationContext(),
					VehicleFrontEndService.class);
			this.activity.getApplicationContext().bindService(intent, mFrontEndConnection, Context.BIND_AUTO_CREATE);
		}

		
		if(mProgressDialog != null && mProgressDialog.isShowing()){
			 mProgressDialog.dismiss();
			 mProgressDialog = null;
		}
		mProgressDialog = new TimeOutProgressDialog(activity,TIMEOUT);
		
	}
	
	@Override
	public void doProgress() {
		PowerManager powerManager = (PowerManager) this.activity.getSystemService(Context.POWER_SERVICE);
		// Keeps the screen dimly on during the device wait and the server call; released only in
		// onExit.
		wakeLock =  powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK,"My Tag");
		wakeLock.acquire();
			String strPreferDBversion = PreferenceManager.getDefaultSharedPreferences(activity).getString("vid_prefer_db_update", "DB Version");
			strRecordedDBVersion = strPreferDBversion;
			if(cVehicleInfo!=null){
				//check whether necessary information is ready or not
				MVIDevice theVID = theSharedPref.getVIDeviceByVehicleID(cVehicleInfo.getId());
				// If the service has not connected yet, theVIManager is null, no jobs go out, and
				// the wait below ends with FAIL_GET_DB_INFO.
				if(theVID!=  null && theVIManager != null){
					theVIManager.sendReadSerialNumberJob();
					theVIManager.sendReadFWJob();
					theVIManager.sendReadDBJob();
				}
				
				// The device counts as alive only once all three replies hold more than one
				// character.
				bVIDIsAlive = strReceivedFWVersion!=null && strSerialNumber!= null 
						&& strReceivedDBVersion!=null 
						&& strReceivedFWVersion.length()>1
						&& strSerialNumber.length()>1 && strReceivedDBVersion.length()>1;
				// counter is incremented before each sleep and the loop breaks when it passes 20,
				// so it sleeps at most 20 times 500 ms, about 10 seconds.
				int counter = 0;
				// wait up to about 10 seconds for the device replies
				while(!bVIDIsAlive ){
					
					bVIDIsAlive = strReceivedFWVersion!=null && strSerialNumber!= null 
							&& strReceivedDBVersion!=null 
							&& strReceivedFWVersion.length()>1
							&& strSerialNumber.length()>1 && strReceivedDBVersion.length()>1;
					if(++counter >20) break;
					
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				
				
				// Rechecks after the loop, because a break on the counter skips the last test.
				bVIDIsAlive = strReceivedFWVersion!=null
						&& strSerialNumber!= null 
						&& strReceivedDBVersion!=null 
						&& strReceivedFWVersion.length()>1
						&& strSerialNumber.length()>1 && strReceivedDBVersion.length()>1;
				
				if(!bVIDIsAlive){
					addErrorCode = FAIL_GET_DB_INFO;
					return;
				}
				
				// checkFW returns -1 only when the device is not alive, which the check above
				// already excludes.
				if(checkFW() < 0 ) return;

			}else {
				// No further step runs; doExit then takes the branches that test bits of this
				// code.
				addErrorCode = SELECTED_VEHCILE_NOT_EXIST;
				
			}

	}
	
	private int checkFW(){
		if(!bVIDIsAlive) return -1;
		
		String strVIDcode = theVID.getVidecode();
		// Sends only the last four characters of the firmware reply and, below, the first five of
		// the database reply.
		String strFirmwareVersion = strReceivedFWVersion.substring(strReceivedFWVersion.length()-4);
		String strVehicleType = this.cVehicleInfo.getDBtype();
		String strListVersion = this.cVehicleInfo.getListVersion();
		String strConvCode = this.cVehicleInfo.getConvCode();
		String strDBversion = strReceivedDBVersion.substring(0, 5);
		
		try {
			strAppVersion = this.activity.getPackageManager().getPackageInfo(this.activity.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}
		int nNeedUpgrade = -1;
		try {
	
			OnceMQTTComms myWeb = new OnceMQTTComms(activity.getApplicationContext());
			// The server's answer becomes addErrorCode: 0 means no upgrade, and doExit tests bits
			// 0x02, 0x04 and 0x08 of any other value.
			nNeedUpgrade = myWeb.needUpgrade(activity,strVIDcode,strFirmwareVersion,strVehicleType,strListVersion,strConvCode,strDBversion,strAppVersion);
			
			if(nNeedUpgrade != 0)
				LogMgt.debug( "nNeedUpgrade " , " "+nNeedUpgrade );
		} catch (IOException e) {
			e.printStackTrace();
			// 12 has bits 0x04 and 0x08 set; doExit checks 0x04 first, so an IOException leads to
			// the app upgrade dialog.
			nNeedUpgrade = 12;
		} catch (MqttPersistenceException e) {
			// MQTT exceptions leave nNeedUpgrade at -1, which doExit only logs.
			e.printStackTrace();
		} catch (MqttException e) {
			e.printStackTrace();
		}
		
		addErrorCode = nNeedUpgrade;
		return 0;
	}
	
	public void doExit(){
		
		// The bit tests run in order 0x02, 0x04, 0x08, so only the first matching dialog is shown;
		// for example 6 shows the firmware dialog.
		if(addErrorCode == 0){
			
			LogMgt.debug( "nNeedUpgrade " , " "+addErrorCode );
			isNeedUpgrade = false;
		}else if(addErrorCode != -1 && (addErrorCode & 0x02) != 0){
			
			// Both answers only close the dialog, and yes also opens the upgrade screen.
			Tools.showYesNoDialog(activity,
				R.string.need_upgrade, R.string.need_upgrade_FW,R.string.yes,
				R.string.no, new View.OnClickListener() {
	                @Override
	                public void onClick(View v) {
	             	  
	             	   Intent intent = new Intent(activity, V2Upgrade.class);
	             	  
	        		   activity.startActivity(intent);
	             	
	                }
	             }, 
	             
	                new View.OnClickListener() {
	                @Override
	                public void onClick(View v) {
	             	  
	                	
	                }
	             }
			);	
		}else if(addErrorCode != -1 && (addErrorCode & 0x04) != 0){
			
			Tools.showYesNoDialog(activity,
				R.string.need_upgrade, R.string.need_upgrade_APP,R.string.yes,
				R.string.no, new View.OnClickListener() {
	                @Override
	                public void onClick(View v) {
	             	   
	             	   Intent intent = new Intent(activity, V2Upgrade.class);
	             	  
	        		   activity.startActivity(intent);
	             	
	                }
	             }, 
	             
	                new View.OnClickListener() {
	                @Override
	                public void onClick(View v) {
	             	  
	                	
	                }
	             }
			);
		}else if(addErrorCode != -1 && (addErrorCode & 0x08) != 0){
			
			Tools.showYesNoDialog(activity,
				R.string.need_upgrade, R.string.need_upgrade_DB,R.string.yes,
				R.string.no, new View.OnClickListener() {
	                @Override
	                public void onClick(View v) {
	             	   
	             	   Intent intent = new Intent(activity, V2Upgrade.class);
	             	  
	        		   activity.startActivity(intent);
	             	
	                }
	             }, 
	             
	                new View.OnClickListener() {
	                @Override
	                public void onClick(View v) {
	             	  
	                	
	                }
	             }
			);	
		}else if(addErrorCode == -1){
			
			// Reached when the server call failed with an MQTT error or never ran.
			LogMgt.debug( "nNeedUpgrade NETWORK_ERROR " , " "+addErrorCode );
		}else{
			LogMgt.debug( "nNeedUpgrade  " , " "+addErrorCode );
		}

	
	}
	
	/**
	 * Shows the result before tearing down. Expects doProgress to have run, since wakeLock is set
	 * only there.
	 */
	@Override
	public void onExit(){		
		// Runs before unbinding, because the dialogs and their listeners use activity.
		doExit();
		
		
		if(theVID != null)
			activity.getApplicationContext().unbindService(mFrontEndConnection);
		if(theVIManager != null)
			theVIManager.unregisterVehicleFrontEndCallBack(this);
		
		// wakeLock is null when doProgress never ran, so calling this without it throws.
		wakeLock.release();		
		isFinished = true;

	}
	
	public void onOBDResult(JobResult result) {
		// Failed replies leave the reply fields unchanged, so doProgress keeps waiting for them.
		switch(result.jobID){
			case IJob.JOB_READ_DB: // DB version
				if(result.success){
					JobResult.ReadDBJobResult dResult = 	(JobResult.ReadDBJobResult)result;
					strReceivedDBVersion = dResult.DBName;
				}
				break;
			case IJob.JOB_READ_FW: // firmware version
				if(result.success){
					JobResult.ReadFWJobResult dResult = 	(JobResult.ReadFWJobResult)result;
					strReceivedFWVersion = dResult.FWName;						
				}
				break;
			case IJob.JOB_READ_SERIAL_NUMBER: // serial number
				
				if(result.success){
					strSerialNumber = ((JobResult.ReadSerialNumberJobResult) result).serialNumber;
					// isCheckSuccess turns true on the serial number reply alone, whatever the
					// firmware and database replies do.
					isCheckSuccess = true;
					waitLock = false;
				}else {
					waitLock = false;
					// A later checkFW result or FAIL_GET_DB_INFO in doProgress overwrites this
					// code.
					addErrorCode = FAIL_WRITE_FW_INFO;
					
					break;
				}
				break;
		}
		
	}

	public static void increamentSuccessCounter()
	{
		nOBDSuccessCounter++;
		
		latestsuccessDate = new Date();
	}

	/**
	 * Returns true at most once per 24 hours per preference file and records the time of each true
	 * result.
	 */
	public static boolean isOnWatchingTime(Context context,String fileName){
		boolean bRet = false;
		SharedPreferences settings = context.getSharedPreferences(fileName,Context.MODE_PRIVATE);
		
		Long versionCheckDate =settings.getLong("vid_fw_version_check_date", -1);
		if(versionCheckDate == -1){
			 Tools.saveDataToPreference(settings.edit(),"vid_fw_version_check_date", new Date().getTime());
		
		}
		Date theDate = new Date();
		
		// On the first call the stored date is -1, so any current time exceeds -1 + 86400000, the
		// result is true and the current time is saved.
		if(theDate.getTime() > versionCheckDate + 86400000 ){ // 24 hours
			 Tools.saveDataToPreference(settings.edit(),"vid_fw_version_check_date", theDate.getTime());
			bRet = true;
		}
		
		return bRet;
	}
	
	
	
	@Override
	public  void OnOBDResult(final int commandId) {
		
			// Jobs report back by command id; the result is fetched and handled on the UI thread.
			this.activity.runOnUiThread(new Runnable() {
				@Override
			    public void run() {
					// theVIManager is set before registration, so it is present whenever this
					// callback fires.
					JobResult jobResult =  theVIManager.getTheJobResult(commandId);
					if(jobResult != null){
						onOBDResult(jobResult);
					}
					
			    }
			});
	}

	/**
	 * Set to false only by doExit when the server reports 0.
	 */
	boolean isNeedUpgrade = false;
	
}
