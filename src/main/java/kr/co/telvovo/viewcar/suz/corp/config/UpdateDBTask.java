/*
 * Runs a database update on the vehicle interface device through theManager. It reads the device's
 * serial number, DB version and firmware version, sends g-value and vehicle settings, downloads a
 * DB file over MQTT, then sends an update job and waits for the device to reboot. execute blocks
 * its caller while the work runs on a one-thread executor, and every progress dialog change is
 * posted to the main looper. Device replies arrive through callbacks registered on theManager, so
 * setVIJobManager must be called before execute. The callbacks and the worker share a one-element
 * status array, which execute returns once the worker ends.
 */
package kr.co.telvovo.viewcar.suz.corp.config;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Log;

import java.io.IOException;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import kr.co.telvovo.server.OnceMQTTComms;
import kr.co.telvovo.vi.job.VIJobManager;
import kr.co.telvovo.vi.job.VIJobManager.IVehicleFrontEndResultCallBack;
import kr.co.telvovo.viewcar.LogMgt;
import kr.co.telvovo.viewcar.R;
import kr.co.telvovo.viewcar.jobs.CodeConverter;
import kr.co.telvovo.viewcar.jobs.IJob;
import kr.co.telvovo.viewcar.jobs.JobResult;
import kr.co.telvovo.viewcar.model.MVIDevice;
import kr.co.telvovo.viewcar.model.MVehicleInfo;
import kr.co.telvovo.viewcar.mqttservice.MQTTTask;
import kr.co.telvovo.viewcar.suz.corp.config.TaskStatusBase.TaskStatus;
import kr.co.telvovo.viewcar.tools.CustomProgressDialog;

import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttPersistenceException;

import viewcar.protocol.bcm.InitBCMTypeResolver;
import viewcar.protocol.monitoring.GValueResolver;
import viewcar.protocol.monitoring.SetGValue;
import viewcar.protocol.monitoring.VehicleResolver;

public class UpdateDBTask implements IVehicleFrontEndResultCallBack{

	/**
	 * 디비 서버가 잘못 설정되었을 때 이 값을 이용할 수 있다. 
	 */
	private String forceConvCode;
	/**
	 * 디비 업데이트 후 리셋되는 시간
	 */
	private int timeAfterResetSec; 
	
	private boolean forceHWResetAfterUpdate = true; 

	protected Activity activity;
	
	/**
	 * One worker thread, so submitted updates run one after another.
	 */
	protected ExecutorService executor;
	
	/**
	 * Bound to the main looper, so the worker and the callbacks can post dialog changes from any
	 * thread.
	 */
	protected Handler uiHandler; 
	
	/**
	 * Assigned by execute; finish relies on execute having assigned it.
	 */
	protected Future<Void> future;
	
	/**
	 * Created for the download step; finish cancels it only when it exists.
	 */
	private MQTTTask<String> downloadDBTask;
	
	// 해당되는 Manager를 등록할 수 있도록 한다. 
	public VIJobManager theManager; 

	private CustomProgressDialog progressDialog;

	public UpdateDBTask(Activity activity)
	{
		super();
		this.activity = activity;
		this.executor = Executors.newFixedThreadPool(1);
		this.uiHandler = new Handler(Looper.getMainLooper());
		
		progressDialog = new CustomProgressDialog(activity);
	}
	
	public void setVIJobManager(VIJobManager vijm)
	{
		theManager = vijm;
	}
	
	public void setForceHWResetAfterUpdate(boolean value)
	{
		forceHWResetAfterUpdate = value;
	}
	
	public void setForceConvCode(String convCode)
	{
		forceConvCode = convCode;
	}
	
	public void setTimeAfterReset(int sec)
	{
		timeAfterResetSec = sec;
	}
	
	/**
	 * cancel(true) interrupts the worker, so a pending Thread.sleep throws and execute returns the
	 * status reached so far.
	 */
	public void finish(){
		
		if(downloadDBTask != null) downloadDBTask.cancel();
		
		future.cancel(true);
	}
	
	/**
	 * Starts a new HandlerThread on each call and runs execute there. The listener is therefore
	 * called on that thread, not on the UI thread.
	 */
	public void executeAsync(final OnUpdateDBTaskListener taskStatusListener){
		
		final HandlerThread handlerThread = new HandlerThread("UpdateDBTask");
        handlerThread.start(); 
        Handler taskHandler = new Handler(handlerThread.getLooper());
		
        taskHandler.post(new Runnable() {
			
			@Override
			public void run() {
				
				TaskStatus taskStatus = execute();
				
				if(taskStatusListener != null) taskStatusListener.onUpdateDBTask(taskStatus);
			}
		});
	}
	
	/**
	 * Blocks until the worker finishes or fails. The status starts as UPGRADE_CANCEL and keeps
	 * that value if the worker throws, is cancelled or returns early.
	 */
	public TaskStatus execute()
	{
		// A one-element array lets the anonymous worker and callbacks overwrite the result that
		// this method returns.
		final TaskStatus[] taskStatus = new TaskStatus[1];
		
		taskStatus[0] = TaskStatus.UPGRADE_CANCEL;
		
		uiHandler.post(new Runnable() {
			
			@Override
			public void run() {
				
				progressDialog.show();
			}
		});
		
		future = executor.submit(new Callable<Void>() {

			@Override
			public Void call() throws Exception{
				
				updateDialogMessage(activity.getResources().getString(R.string.vid_info_check));
				
				String[] strSerialNumber=new String[1];
				String[] strReceivedDBVersion=new String[1];
				String[] strReceivedFWVersion=new String[1];;

				// Fills the three arrays. If it gives up after about ten seconds, the missing
				// values stay null.
				readVIDInfo(strSerialNumber, strReceivedDBVersion, strReceivedFWVersion);
				Log.e("TEST", strSerialNumber[0]+", "+strReceivedDBVersion[0]+", "+strReceivedFWVersion[0]);
				
				Thread.sleep(1);
				
				VIDSharedPreference vidSharedPreference = VIDSharedPreference.getInstance(activity.getApplicationContext());

				MVehicleInfo vehicleInfo = vidSharedPreference.getSelectedVehicleInfo();
				
				if (vehicleInfo != null){
					
					//g밸류 재설정 처리 
					GValueResolver theGvalue = new GValueResolver();
					// Builds a g-value packet from two fixed coefficients and posts it to the
					// device before the vehicle data.
					byte[] gValuepacket =theGvalue.makePacket(0.28344691F, -0.39682540F);
					theManager.postOBDCommandWithAutomationPassword(new SetGValue(gValuepacket));
					
					VehicleResolver theReolver = new VehicleResolver();
					// The engine volume must be an integer string. Otherwise parseInt throws, the
					// worker ends and execute returns UPGRADE_CANCEL.
					theReolver.engineLiter = Integer.parseInt(vehicleInfo.getEnginevolume());
					int fuleType =VehicleResolver.FUEL_UNKNOWN;
					String fuel = vehicleInfo.getFuel(); 
					String engineType =""; 	
					
					// Each fuel check runs independently against localized strings. Unmatched fuel
					// keeps FUEL_UNKNOWN with an empty engine type, and the hybrid string uses
					// fuel type 4. The ISG strings and the gasoline and diesel hybrid strings keep
					// their base fuel type, with engine type "Hybrid".
					if(fuel.equals(activity.getResources().getString(R.string.gasoline)))
					{
						fuleType =VehicleResolver.FUEL_GASOLINE;
						engineType = "GAS";
					}
					
					if(fuel.equals(activity.getResources().getString(R.string.diesel)))	
					{
						fuleType =VehicleResolver.FUEL_DIESEL;
						engineType = "DIESEL";
					}
					
					if(fuel.equals(activity.getResources().getString(R.string.LPG)))
					{
						fuleType =VehicleResolver.FUEL_LPI;
						engineType = "LPI";
					}	
					
					if(fuel.equals(activity.getResources().getString(R.string.hybrid)))	
					{
						fuleType =4;
						engineType = "Hybrid";
					}
					
					if(fuel.equals(activity.getResources().getString(R.string.diesel_isg)))	
					{
						fuleType =VehicleResolver.FUEL_DIESEL;
						engineType = "Hybrid";
					}
					
					if(fuel.equals(activity.getResources().getString(R.string.gasoline_isg)))	
					{
						fuleType =VehicleResolver.FUEL_GASOLINE;
						engineType = "Hybrid";
					}
					
					if(fuel.equals(activity.getResources().getString(R.string.LPG_isg)))	
					{
						fuleType =VehicleResolver.FUEL_LPI;
						engineType = "Hybrid";
					}	
					
					if(fuel.equals(activity.getResources().getString(R.string.gasoline_hybrid)))	
					{
						fuleType =VehicleResolver.FUEL_GASOLINE;
						engineType = "Hybrid";
					}
					
					if(fuel.equals(activity.getResources().getString(R.string.diesel_hybrid)))	
					{
						fuleType =VehicleResolver.FUEL_DIESEL;
						engineType = "Hybrid";
					}
					
					theReolver.fuelType = fuleType;
										
					String strFuelEff = vehicleInfo.getFuelEfficiency(); 
					
						// Falls back to the compound efficiency when this value is null, empty or
						// the text "NULL". The chosen text must parse as a float.
						if (strFuelEff == null || strFuelEff.length()<1 || strFuelEff.equals("NULL"))
							strFuelEff = vehicleInfo.getCompoundFuelEfficiency();
						
						theReolver.fuel   = Float.parseFloat(strFuelEff);
						theReolver.engineType = engineType;
						
						theManager.sendVehicleInfo(theReolver);
				}
				else {
	
						// Without a selected vehicle, the task stops before downloading and
						// reports this status.
						taskStatus[0] = TaskStatus.UPGRADE_NO_SELECTED_VEHICLE_FAIL;
						return null;
				}
				
				
				updateDialogMessage(activity.getResources().getString(R.string.db_download));
				
				String dbPath = null;
				
				MVIDevice vid = vidSharedPreference.getVIDeviceByVehicleID(vehicleInfo.getId());
				
				final String strVIDcode = vid.getVidecode();
				// Keeps the last four characters of the firmware version, e.g. "FW-V1234" gives
				// "1234". A version shorter than four characters, or null because readVIDInfo gave
				// up, throws and ends the task with UPGRADE_CANCEL.
				final String strFirmwareVersion = strReceivedFWVersion[0].substring(strReceivedFWVersion[0].length() - 4);;
				final String strVehicleType = vehicleInfo.getDBtype();
				final String strListVersion = vehicleInfo.getListVersion();;
				String strConvCode;
				// A non-empty forceConvCode replaces the vehicle's own conversion code for the
				// download request.
				if (forceConvCode != null && forceConvCode.length() > 0)
				{
					// 디비서버 설정이 잘못되었을 때는 forceConvCode 값을 이용할 수 있다. 
					strConvCode = forceConvCode;
				} else {			
					strConvCode = vehicleInfo.getConvCode();
				}
				// Keeps the first five characters of the DB version, e.g. "12345_ABC" gives
				// "12345".
				final String strDBversion = strReceivedDBVersion[0].substring(0, 5);

				downloadDBTask = new MQTTTask<String>(activity.getApplicationContext());
				
				// dbPath가 null이거나 networkError인 경우 반복 
				while (dbPath == null || dbPath.equals("networkError")) {
					Log.e("TEST", "Try to get DB "+dbPath);
					Thread.sleep(1);
					
					// Copied into a final local because strConvCode is assigned in two branches
					// and so cannot be captured by the anonymous class.
					final String convCode = strConvCode;
					
					dbPath = downloadDBTask.execute(new MQTTTask.IMQTTask<String>(){
	
						@Override
						public String doNetworkJob(OnceMQTTComms webServiceHandler)
								throws IOException, MqttPersistenceException,
								MqttException {
							
							LogMgt.debug("UpdateDBTask", "downloadDB");
			
							return webServiceHandler.downloadDB(activity, strVIDcode, strFirmwareVersion, strVehicleType, strListVersion, convCode, strDBversion);
						}
						
					}, 30000);
					
					if(activity == null || activity.isFinishing()) return null;
				}
				
				Log.e("TEST", "DB Path : "+dbPath);
				
				Thread.sleep(1);
				updateDialogMessage(activity.getResources().getString(R.string.db_update_bracket_title));
				
				// Defaults for the update job. The door on/off setting defaults to true, and when
				// it is on, the BCM init type comes from the vehicle's conversion code.
				int initBCMType = InitBCMTypeResolver.INIT_BCM_TYPE_CLOSE;
				int autoCloseType = CodeConverter.AUTO_CLOSE_TYPE_DISABLE;
				String autoCloseTimeOut = "24";
				boolean doorOnOffEnable = false;
				if (vehicleInfo != null)
				{	
					CodeConverter.getAutoCloseTypeFromJastekCode(vehicleInfo.getConvCode());
					autoCloseType = CodeConverter.AUTO_CLOSE_TYPE_DISABLE;
					SharedPreferences settings = activity.getSharedPreferences(vehicleInfo.getPlatename(), Context.MODE_PRIVATE);		
					doorOnOffEnable = settings.getBoolean("vidauto_door_onoff", true);
					if (doorOnOffEnable)
					{
						initBCMType = CodeConverter.getInitBCMTypeFromJastekCode(vehicleInfo.getConvCode()); 	 
					}
					// The close timeout comes from the per-plate preferences and defaults to "60".
					autoCloseTimeOut = settings.getString("vid_bcm_close_time_outs", "60");
				}
				
				// Registered before the update job is sent, so progress replies have a receiver.
				// It sets UPGRADE_OK once endSize is positive, sets UPGRADE_WRITE_FAIL on a failed
				// or zero-size result, and unregisters itself in both cases.
				theManager.registerVehicleFrontEndCallBack(new IVehicleFrontEndResultCallBack() {
		            public void OnOBDResult(int command_id)
		            {
		            	    JobResult jr = theManager.getTheJobResult(command_id);
		                    // Use the result to update the UI. 
		                    
		                    switch (command_id)
		                    {
		                    	
		                    	case IJob.JOB_UPDATE_DB:
		                    	{
		                    		JobResult.UpdateDBJobResult dResult = (JobResult.UpdateDBJobResult) jr;
		                    		
		                    		// The totalSize check keeps the percentage below from dividing
		                    		// by zero.
		                    		if (dResult.success && dResult.totalSize > 0) {
		                        		
		                    			// Integer percent, e.g. progressSize 512 of totalSize 2048
		                    			// gives 25; the exact value 100 is not shown.
		                    			if (dResult.progressSize*100/dResult.totalSize != 100){
		                        			
		                        			Log.d("TEST", "UPDATE "+dResult.progressSize*100/dResult.totalSize);
		                        			updateDialogMessage(activity.getResources().getString(R.string.db_update_bracket_title)+" "+dResult.progressSize*100/dResult.totalSize+"%");
		                        		}
							            
		                        		if (dResult.endSize > 0) {
		                        			
		                        			theManager.unregisterVehicleFrontEndCallBack(this);
		                        			taskStatus[0] = TaskStatus.UPGRADE_OK;
		                        		}
		                        			
		                        	
		                        	} else {
		                        			
		                        		taskStatus[0] = TaskStatus.UPGRADE_WRITE_FAIL;
		                        		theManager.unregisterVehicleFrontEndCallBack(this);
		                        	}
		                        	break;
		                    	}
		                    }

		            }});

				theManager.sendUpdateDBJob(new String(dbPath), doorOnOffEnable, autoCloseType, initBCMType, doorOnOffEnable, autoCloseTimeOut);
				
				Log.e("TEST", "[Update DB Done]");
				Thread.sleep(1);

				updateDialogMessage(activity.getResources().getString(R.string.vid_reboot_wait));
				// Waits timeAfterResetSec seconds, e.g. 20 gives 20000 ms, and 0 if
				// setTimeAfterReset was never called. execute returns whatever status the callback
				// stored before this wait ends.
				Thread.sleep(timeAfterResetSec*1000);
				
				return null;
			}
				
			
		});

		try {
			// Any exception from the worker, or an interruption of this thread, lands here. The
			// future is cancelled and the current status is returned.
			future.get();
		} catch (Exception e) {

			future.cancel(true);
		}
		
		// The dialog is dismissed on every path: success, early return or failure.
		uiHandler.post(new Runnable() {
			
			@Override
			public void run() {
				
				progressDialog.dismiss();
			}
		});
		
		return taskStatus[0];
	}
	
	/**
	 * Puts the generic upgrade progress text and a newline before the given detail. It posts to
	 * the main thread because it is called from the worker thread.
	 */
	private void updateDialogMessage(final String additionalMessage){
		
		uiHandler.post(new Runnable() {
			
			@Override
			public void run() {
				
				String message = activity.getResources().getString(R.string.upgrade_progress);
				
				message = message+"\n"+additionalMessage;
				
				progressDialog.setMessageText(message);
			}
		});
	}
	
	/**
	 * Registers a reply callback, sends the three read jobs, then polls about every 100 ms,
	 * re-sending a read for any value still null or empty. It stops once all three are non-empty
	 * or after 102 passes, roughly the ten seconds its comment names. It unregisters the callback
	 * when it returns normally.
	 */
	private void readVIDInfo(final String[] strSerialNumber, final String[] strReceivedDBVersion, final String[] strReceivedFWVersion) throws Exception{
   	 
		final boolean[] readSerialFailed=new boolean[]{true};
		final boolean[] readDBFailed=new boolean[]{true};
		final boolean[] readFWFailed=new boolean[]{true};
	    
		IVehicleFrontEndResultCallBack theCallBack = new IVehicleFrontEndResultCallBack() {
	            public void OnOBDResult(int command_id)
	            {
	            	JobResult jr = theManager.getTheJobResult(command_id);

	                 switch (command_id)
	                 {
	                   // Replies are written into the caller's arrays, which the polling loop
	                   // below reads.
	                   case IJob.JOB_READ_SERIAL_NUMBER:
	                     if (jr != null) {
	                             if (jr.success) {
	                                 JobResult.ReadSerialNumberJobResult snResult = (JobResult.ReadSerialNumberJobResult) jr;
	                                 strSerialNumber[0]=snResult.serialNumber;
		                             Log.e("TEST", strSerialNumber[0]);
	                             } else
	                                 readSerialFailed[0] = true;
	                     }
	                 }
	                 if (command_id == IJob.JOB_READ_DB)
	                 {
		                	 
		                     if (jr.success) {
	                                 JobResult.ReadDBJobResult dResult = (JobResult.ReadDBJobResult) jr;
	                                 strReceivedDBVersion[0]=dResult.DBName;
	                                 Log.e("TEST", strReceivedDBVersion[0]);
	                             } else {
	                            	 
	                            	 readDBFailed[0]=true;
		                     }
	                 }
	                 if (command_id == IJob.JOB_READ_FW)
	                 {
		                	 
		                     if (jr.success) {
	                                 JobResult.ReadFWJobResult fwResult = (JobResult.ReadFWJobResult) jr;
	                                 strReceivedFWVersion[0]=fwResult.FWName;
	                                 Log.e("TEST", strReceivedFWVersion[0]);
	                             } else {
	                            	 
	                            	 readFWFailed[0]=true;
	                             }
	                 }

	            }
	        };
	         theManager.registerVehicleFrontEndCallBack(theCallBack);
	         theManager.sendReadDBJob();
			 theManager.sendReadSerialNumberJob();
			 theManager.sendReadFWJob();
			 int nCount=0;
			 boolean readOK = false;
		   	 while (readOK == false) {
				 	Thread.sleep(1);
				 if (readSerialFailed[0])
				 {
					 readSerialFailed[0] = false; 
				 }
				 if (readDBFailed[0])
				 {
					 readDBFailed[0] = false; 
				 }
				 if (readFWFailed[0])
				 {
					 readFWFailed[0] = false; 
				 }
				 // nCount is compared before it is incremented, so the break comes on the 102nd
				 // pass, after about 101 sleeps of 100 ms.
				 if ( nCount++ >100)
				 { // 10sec..
					 Log.e("readVIDInfo failed", strSerialNumber[0]);
					 break;
				 }
				
			 	if (strSerialNumber[0]==null || strSerialNumber[0].length()<1)
			 		theManager.sendReadSerialNumberJob();
			 	if (strReceivedDBVersion[0]==null || strReceivedDBVersion[0].length()<1)
			 		theManager.sendReadDBJob();
			 	if (strReceivedFWVersion[0]==null || strReceivedFWVersion[0].length()<1)
			 		theManager.sendReadFWJob();
			 
			 	// Done only when all three values are non-null and non-empty.
			 	if (strSerialNumber[0] != null && strReceivedDBVersion[0] != null && strReceivedFWVersion[0] != null &&
			 		strSerialNumber[0].length()>0 && strReceivedDBVersion[0].length()>0 && strReceivedFWVersion[0].length()>0)

			 		readOK = true;
			 	else
			 		readOK = false;
			 	
			 	Thread.sleep(100);
		   	 }
			 theManager.unregisterVehicleFrontEndCallBack(theCallBack);
   	 
    }
	
	@Override
	public void OnOBDResult(int command_id)
    {
		JobResult jr = theManager.getTheJobResult(command_id);
	}
	
	
	/**
	 * Called once per executeAsync call with the final status, on that call's HandlerThread.
	 */
	public interface OnUpdateDBTaskListener{
		
		public void onUpdateDBTask(TaskStatus taskStatus);	
	}
}
