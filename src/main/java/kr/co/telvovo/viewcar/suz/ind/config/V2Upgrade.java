/*
 * Activity screen that shows the installed app version and the vehicle interface's firmware and DB
 * versions, and lets the user open the store listing, run a DB update or run a firmware update. On
 * each resume it binds VehicleFrontEndService. Once the service is bound it builds a VIJobManager,
 * waits for the device connection and sends a firmware-read job. A successful firmware result
 * queues a DB-read job, and every job result is stored and redrawn through initView. In parallel a
 * worker thread fetches the store version and also calls initView, and the service is unbound on
 * every pause.
 */
package kr.co.telvovo.viewcar.suz.ind.config;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;

import java.io.IOException;

import kr.co.telvovo.server.OnceMQTTComms;
import kr.co.telvovo.service.VIFrontEndUtil;
import kr.co.telvovo.service.VehicleFrontEndService;
import kr.co.telvovo.vi.job.VIJobManager;
import kr.co.telvovo.viewcar.R;
import kr.co.telvovo.viewcar.jobs.IJob;
import kr.co.telvovo.viewcar.jobs.JobResult;
import kr.co.telvovo.viewcar.model.MVIDevice;
import kr.co.telvovo.viewcar.model.MVehicleInfo;
import kr.co.telvovo.viewcar.mqttservice.AsyncMQTTService;
import kr.co.telvovo.viewcar.tools.GoogleAnalyticsApplication;
import kr.co.telvovo.viewcar.tools.TimeOutProgressDialog;
import kr.co.telvovo.viewcar.tools.Tools;

import org.eclipse.paho.client.mqttv3.MqttException;

public class V2Upgrade extends Activity implements View.OnClickListener, VIJobManager.IVehicleFrontEndResultCallBack{
	protected static final String TAG = "V2Upgrade";
	Button mBtnAppUpdate;
	Button mBtnDBUpdate;
	Button mBtnFWUpdate;
	VIDSharedPreference theSharedPref=null;
	private MVIDevice theVID;
	private MVehicleInfo cVehicleInfo = null;
	/**
	 * Null until onServiceConnected runs, and the update handlers only reject a click as "not
	 * connected" when this is non-null.
	 */
	private VehicleFrontEndService theVIFrontEndService;
	/**
	 * Created anew on each service connection, since onPause unbinds and onResume binds again;
	 * null before the first connection.
	 */
	private VIJobManager mOBDJobManager=null;
	private AsyncJobHandler mCommandJobHandler;
	/**
	 * Firmware name from the last successful firmware read; null until then, which initView shows
	 * as an unknown version.
	 */
	private String strFWVersion=null;
	private String strDBVersion=null;
	/**
	 * Firmware name for which a server check was last started, so initView queries the server only
	 * once per new firmware name.
	 */
	private String strCheckFWVersion=null;
	private String strCheckDBVersion=null;
	private String strSerialNumber;
	/**
	 * Filled by the checkAppVersion thread; while null, initView's equals test fails and the app
	 * button is shown highlighted.
	 */
	private String appGooglePlayVersionName=null;
	SharedPreferences prefs=null;
	String strMacAddress = "";	
	
	View versionText;
	View FWversionText;
	View DBversionText;
	boolean NoResponseFromOtherService = false;
	/**
	 * Read from the NEED_UPGRADE extra, defaulting to false when the extra is absent.
	 */
	boolean fromVirgin = false;
	
	boolean isFirmwareUpdateFinished = false;
	
	/**
	 * Static, so it outlives this activity instance: set when a firmware update reports back,
	 * which highlights the DB button, and cleared when a DB update reports back.
	 */
	static boolean bFWupdateAfterdbUpdate = false;
	
	public static Logger logger = LoggerFactory.getLogger();
	
	public TimeOutProgressDialog mProgressDialog = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.v2_suz_upgrade);
		
		mBtnAppUpdate = (Button)findViewById(R.id.upgrade_app_btn);
		mBtnDBUpdate = (Button)findViewById(R.id.upgrade_db_button);
		mBtnFWUpdate = (Button)findViewById(R.id.upgrade_firm_btn);

		findViewById(R.id.upgrade_app_btn).setOnClickListener(this);
		findViewById(R.id.upgrade_db_button).setOnClickListener(this);
		findViewById(R.id.upgrade_firm_btn).setOnClickListener(this);
		findViewById(R.id.upgrade_close).setOnClickListener(this);
		
		// Views are looked up again by id inside initView; these references are not what it draws
		// into.
		fromVirgin = getIntent().getBooleanExtra("NEED_UPGRADE", false);
		
		versionText = findViewById(R.id.up_app_version);
		FWversionText = findViewById(R.id.up_firm_version);
		DBversionText = findViewById(R.id.up_db_version);
		
	}
	
	@Override
	protected void onResume() {

		super.onResume();
		String dTAG = getClass().getName();
		GoogleAnalyticsApplication application = (GoogleAnalyticsApplication) getApplication();
		Tracker mTracker = application.getDefaultTracker();
		mTracker.setScreenName(dTAG);
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());
		runVirginProcess();
		theSharedPref = VIDSharedPreference.getInstance(this);
		cVehicleInfo = theSharedPref.getSelectedVehicleInfo();

		Intent i = getIntent();

		Intent intent = new Intent(this, VehicleFrontEndService.class);
		// Bound through the application context, so the unbind in onPause must use the same
		// context to match this binding.
		getApplicationContext().bindService(intent,mConnection,Context.BIND_AUTO_CREATE);
		
		Intent stall = new Intent();
		stall.setAction("kr.co.telvovo.service.monitor.ACTION_MONITOR_STALL");		
		getApplicationContext().sendBroadcast(stall);
		// Runs asynchronously, so the initView call below draws with whatever versions are cached
		// at this moment.
		checkAppVersion();
		initView();
	}		
			
    @Override
    protected void onPause() {
    	super.onPause();
    	// Unbinding here pairs with the bind in onResume; after it the old service and job manager
    	// references stay in the fields until the next connection replaces them.
    	getApplicationContext().unbindService(mConnection);
    }
    
    /**
     * Fetches the store version on a worker thread; on any exception the field keeps its previous
     * value, and initView is still posted to the UI thread.
     */
    private void checkAppVersion() {
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					appGooglePlayVersionName = Tools.getMarketVersion(getPackageName());
					Log.d(TAG, " appGooglePlayVersionName : " + appGooglePlayVersionName);
				} catch (Exception e) {
					e.printStackTrace();
				}	
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						initView();
					}
					
				});
			}
			
		});
		thread.start();
	}		
    
    private void runVirginProcess() {
    	
    }
    
    
    /**
     * Redraws all three version rows from the cached fields and sets each update button's
     * background; safe to call repeatedly because the firmware server check is gated by
     * strCheckFWVersion.
     */
    private void initView(){
		View versionText = findViewById(R.id.up_app_version);
		if(versionText!=null)
		try {
			String appVersionName = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
			((TextView)versionText).setText(appVersionName);
			Log.d(TAG, "appVersionName : " + appVersionName + " appGooglePlayVersionName : " + appGooglePlayVersionName);
			// Example: installed "2.1.0" against store "2.1.1" gives the highlighted
			// btn_upgrade_pre background, and equal names give btn_upgrade_nor.
			if (!appVersionName.equals(appGooglePlayVersionName)) {
				mBtnAppUpdate.setBackgroundResource(R.drawable.btn_upgrade_pre);
			} else {
				mBtnAppUpdate.setBackgroundResource(R.drawable.btn_upgrade_nor);
			}
		} catch (PackageManager.NameNotFoundException e) {
			((TextView)versionText).setText(this.getResources().getString(R.string.upgrade_version_unkown));
			e.printStackTrace();
		}
		
		View FWversionText = findViewById(R.id.up_firm_version);
		if(FWversionText!=null)
		try {
			if (strFWVersion != null) {
				((TextView)FWversionText).setText(strFWVersion);
				// Starts the server check before recording the name, so a later call with the same
				// firmware name skips it.
				if (!strFWVersion.equals(strCheckFWVersion)) {
					checkUpdateFWStatus();
				} 
				strCheckFWVersion = strFWVersion;
			} else {
				((TextView)FWversionText).setText(this.getResources().getString(R.string.upgrade_version_unkown));
			} 
		} catch (Exception e) {
			((TextView)FWversionText).setText(this.getResources().getString(R.string.upgrade_version_unkown));
			e.printStackTrace();
		}
		

		View DBversionText = findViewById(R.id.up_db_version);
		if(DBversionText!=null)
		try {
			if (strDBVersion != null) {
				((TextView)DBversionText).setText(strDBVersion);
				// The DB button is highlighted when the vehicle list flags a DB update or a
				// firmware update has finished in this process.
				if (V2VehicleInfoList.dbUpdate || bFWupdateAfterdbUpdate){
					mBtnDBUpdate.setBackgroundResource(R.drawable.btn_upgrade_pre);
				}else{
					mBtnDBUpdate.setBackgroundResource(R.drawable.btn_upgrade_nor);
				}
			} else {
				((TextView)DBversionText).setText(this.getResources().getString(R.string.upgrade_version_unkown));
			} 

		} catch (Exception e) {
			((TextView)DBversionText).setText(this.getResources().getString(R.string.upgrade_version_unkown));
			e.printStackTrace();
		}		
    }
    
	@Override
	public void onClick(View v) {
		final Resources res = this.getResources();

		switch (v.getId()) {
		case R.id.upgrade_close:{
			finish();
			break;
		}
		case R.id.upgrade_app_btn:
			Tools.showYesNoDialog(this, R.string.upgader_app_title, R.string.upgader_app_desc, R.string.yes, R.string.no,
					new OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setData(Uri.parse("market://details?id=" + getPackageName()));
							V2Upgrade.this.startActivity(intent);
						}
					}, new OnClickListener() {

						@Override
						public void onClick(View v) {

						}
					});
			break;

		case R.id.upgrade_db_button:{

			// Both update paths broadcast the monitor stop action first, even when the connection
			// check below then cancels the click.
			Intent stopIntent = new Intent();
			stopIntent.setAction("kr.co.telvovo.service.monitor.ACTION_MONITOR_STOP");		
	        getApplicationContext().sendBroadcast(stopIntent);
	        
			if (theVIFrontEndService != null && !theVIFrontEndService.isConnected()) {

				String msg = getText(R.string.is_obd_false_message).toString();
				Toast toast=Toast.makeText(this, msg, Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				break;
			}
			
			// Any firmware name containing the substring "1.24", such as "XY v1.24", blocks the DB
			// update with a message; this only applies once both versions have been read.
			if( strDBVersion != null && strFWVersion != null && (strFWVersion.indexOf("1.24") >= 0 )) {
				Tools.showMessageDialog(this, R.string.db_update_error_fw_1_24_title, R.string.db_update_error_fw_1_24_desc, R.string.db_update_error_fw_1_24_yes);
				return;
			}
			
			Tools.showYesNoDialog(this, R.string.upgrade_db_title, R.string.text_upgrade_db_desc, R.string.yes, R.string.no, new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The DB row is set to unknown while the update runs and is refreshed by the
					// reads sent when the task reports back.
					NoResponseFromOtherService = true;			
					((TextView)findViewById(R.id.up_db_version)).setText(V2Upgrade.this.getResources().getString(R.string.upgrade_version_unkown));
					UpdateDBTask task = new UpdateDBTask(V2Upgrade.this);
					task.setVIJobManager(mOBDJobManager);
					task.setTimeAfterReset(30);

					task.executeAsync(new UpdateDBTask.OnUpdateDBTaskListener() {
						
						@Override
						public void onUpdateDBTask(final TaskStatusBase.TaskStatus taskStatus) {
							runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									// Avoids showing a dialog on an activity that is finishing,
									// while the flags below are still cleared either way.
									if (!V2Upgrade.this.isFinishing()) {

										Tools.showMessageDialog(V2Upgrade.this, R.string.db_upgrade_complete,
											taskStatus.getDescription(V2Upgrade.this), R.string.close, null);
										
										mBtnDBUpdate.setBackgroundResource(R.drawable.btn_upgrade_nor);	
									}
									V2VehicleInfoList.dbUpdate = false;
									bFWupdateAfterdbUpdate = false;
								}
							});
							
							// Re-reads both versions; because each firmware result also queues a
							// DB read, the DB version is requested twice here.
							mOBDJobManager.sendReadFWJob();
							mOBDJobManager.sendReadDBJob();
						}
					});			
				}
			}, new OnClickListener() {

				@Override
				public void onClick(View v) {
				}
			});
			}break;
		case R.id.upgrade_firm_btn:
	        Intent stopIntent = new Intent();
			stopIntent.setAction("kr.co.telvovo.service.monitor.ACTION_MONITOR_STOP");		
	        getApplicationContext().sendBroadcast(stopIntent);

	        if (theVIFrontEndService != null && !theVIFrontEndService.isConnected()) {
				String msg = getText(R.string.is_obd_false_message).toString();
				Toast toast=Toast.makeText(this, msg, Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				break;
			} else {

				Tools.showYesNoDialog(this, R.string.upgrade_firm_title, 
						R.string.text_upgrade_firm_desc, R.string.yes, R.string.no, new OnClickListener() {

							@Override
							public void onClick(View v) {
								NoResponseFromOtherService = true;
								((TextView)findViewById(R.id.up_firm_version)).setText(V2Upgrade.this.getResources().getString(R.string.upgrade_version_unkown));
								UpdateFWTask task = new UpdateFWTask(V2Upgrade.this);
								task.setVIJobManager(mOBDJobManager);
								task.setTimeAfterReset(30);
								// The firmware task is told to force a hardware reset after
								// updating and not to force the update itself.
								task.setForceHWResetAfterUpdate(true);
								task.setForceUpdate(false);
							
								task.executeAsync(new UpdateFWTask.OnUpdateFWTaskListener() {
	
									@Override
									public void onUpdateFWTask(final TaskStatusBase.TaskStatus taskStatus) {
										runOnUiThread(new Runnable() {
											
											@Override
											public void run() {
												if (!V2Upgrade.this.isFinishing()) {
													Tools.showMessageDialog(V2Upgrade.this, R.string.fw_upgrade_complete, 
															taskStatus.getDescription(V2Upgrade.this), R.string.close, null);
													mBtnFWUpdate.setBackgroundResource(R.drawable.btn_upgrade_nor);	
												}
											}
										});
									    // Set outside the UI runnable so the next initView after
									    // the re-read highlights the DB button.
									    bFWupdateAfterdbUpdate = true; 
										mOBDJobManager.sendReadFWJob();
										mOBDJobManager.sendReadDBJob();	
									}
								});			
							}
						}, new OnClickListener() {
							@Override
							public void onClick(View v) {
							}
						});
			}
			break;
		}
	}
	
	/**
	 * Stores the payload of one job result in the version fields; failed firmware and DB results
	 * leave the previous values untouched.
	 */
	public void onOBDResult(JobResult result) {

		switch( result.jobID ) {
		case IJob.JOB_READ_SERIAL_NUMBER: // serial number
			final JobResult.ReadSerialNumberJobResult serialResult = (JobResult.ReadSerialNumberJobResult)result;
			// The serial number is stored without checking the success flag.
			strSerialNumber=serialResult.serialNumber;

		break;		

		case IJob.JOB_READ_FW: // firmware version
			if( !result.success)
				break;
			JobResult.ReadFWJobResult fwResult = (JobResult.ReadFWJobResult)result;
			strFWVersion=fwResult.FWName;
			Log.d(TAG, "onOBDResult "+strFWVersion);
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					// Chains a DB read after every successful firmware read, which is how the DB
					// version gets loaded after connecting.
					mOBDJobManager.sendReadDBJob();
				}
			});
			break;
			
		case IJob.JOB_READ_DB: // DB version
			if( !result.success)
				break;
			JobResult.ReadDBJobResult dbResult = (JobResult.ReadDBJobResult)result;
			
			// the DB name is comma separated; the third and fourth fields form the shown version
			if(dbResult.DBName != null)
			{
				// Example: "a,b,KR,2.3,x" splits into five fields and gives "KR, 2.3"; a name with
				// fewer than four fields keeps the old value, and a null name clears it.
				String[] dbs = dbResult.DBName.split(",");
				if (dbs.length >= 4) {
					strDBVersion = dbs[2] + ", " + dbs[3];
				}
			}
			else
				strDBVersion=null;
			Log.d(TAG, "onOBDResult "+strDBVersion);
			break;

		}
	}	

	@Override
	public void OnOBDResult(final int command_id) {

		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				JobResult aREsult = mOBDJobManager.getTheJobResult(command_id);
				if(aREsult != null) {
					onOBDResult(aREsult);
					initView();
				}
			}
		});
		
	}

	private ServiceConnection mConnection = new ServiceConnection() {

		public void onServiceConnected(ComponentName className,IBinder service) {

			VehicleFrontEndService.VehicleFrontEndServicelBinder binder = (VehicleFrontEndService.VehicleFrontEndServicelBinder) service;
			theVIFrontEndService = binder.getService();

			// The new manager routes job results back through OnOBDResult on this activity.
			mOBDJobManager = new VIJobManager(theVIFrontEndService);
			mOBDJobManager.registerVehicleFrontEndCallBack(V2Upgrade.this);

			Handler handler = new Handler();
			// After 100 ms, shows a waiting dialog with a limit of 30 and sends the firmware read
			// only when the connection is reported up, starting the firmware-then-DB read chain.
			handler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					new VIFrontEndUtil(theVIFrontEndService).waitForconnectionByDialog(30, V2Upgrade.this,  new VIFrontEndUtil.IConnectionDialogListener() {

					@Override
					public void connectedStatus(boolean connected) {
						if(connected) {
							mOBDJobManager.sendReadFWJob();
						}
					}
				});
				}
			}, 100);
		}

		// Does nothing, so the fields keep the last service and manager until the next connection
		// replaces them.
		public void onServiceDisconnected(ComponentName className) {
		}
	};

	@Override
	public void onDestroy() {

		super.onDestroy();
	}


private void checkUpdateFWStatus(){
	Thread thread = new Thread(new Runnable() {
		// Shared with the UI runnable below; it stays 0 when the network is unusable or the query
		// throws, and 0 gives the v2_button_upgrade background.
		Integer ret = 0;
		@Override
		public void run() {
				if(V2Upgrade.this.getApplicationContext() != null){
					OnceMQTTComms theNetworkService = new OnceMQTTComms(V2Upgrade.this.getApplicationContext());
					
					// Takes the text after the last 'v', e.g. "ABC_v1.30" gives "1.30"; with no
					// 'v', lastIndexOf returns -1 and the whole name is used.
					String version = strFWVersion.substring(strFWVersion.lastIndexOf("v")+1, strFWVersion.length());
					Log.d(TAG, "checkUpdateFWStatus version : " + version + " strFWVersion : " + strFWVersion + " strCheckFWVersion : " + strCheckFWVersion);
					if(theNetworkService.isUsableNetwork(V2Upgrade.this.getApplicationContext())){
						try {
							ret = theNetworkService.needUpgradeFirmware(version);
						} catch (IOException e) {
							e.printStackTrace();
						} catch (MqttException e) {
							e.printStackTrace();
						}
					}
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							// A result of 1 highlights the firmware button, and any value other
							// than 0 or 1 leaves its background as it was.
							if(ret == 0){
								mBtnFWUpdate.setBackgroundResource(R.drawable.v2_button_upgrade);
							} else if (ret == 1) {
								mBtnFWUpdate.setBackgroundResource(R.drawable.btn_upgrade_pre);	
							}
						}
						
					});
				}
			}

	});
	thread.start();
}

/**
 * Asks the server through needUpgradeDb with the displayed DB version string; a result of 0 sets
 * v2_button_upgrade, 1 sets btn_upgrade_pre, and other values change nothing.
 */
private void checkUpdateDBStatus(){
	new AsyncMQTTService<Integer>(this, new AsyncMQTTService.IMQTTService<Integer>() {

		@Override
		public Integer doNetworkJob(OnceMQTTComms theNetworkService) throws Exception {
			Integer ret = theNetworkService.needUpgradeDb(strDBVersion);
			return ret;
		}

		@Override
		public void doPostNetworkJob(Integer result) {
			if (result == 0) {
				mBtnDBUpdate.setBackgroundResource(R.drawable.v2_button_upgrade);
			} else if (result == 1) {
				mBtnDBUpdate.setBackgroundResource(R.drawable.btn_upgrade_pre);
			}
		}
	}, null).execute();

}

}
