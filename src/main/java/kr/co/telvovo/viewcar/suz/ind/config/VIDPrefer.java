/*
 * Settings screen that shows the stored DB, firmware and serial version texts as preference
 * summaries, and lets the user start a DB update or a firmware update or ask the vehicle device
 * for its serial number. The VehicleFrontEndService is bound in onResume and unbound in onPause.
 * On each connection a new VIJobManager is created with this activity as its result callback, so
 * theVIManager stays null until the first connection. Job results come in through OnOBDResult,
 * which fetches them on the UI thread and passes them to onOBDResult. Only serial number results
 * are acted on, and NoResponseFromOtherService decides whether they are saved and shown.
 */
package kr.co.telvovo.viewcar.suz.ind.config;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.BaseAdapter;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;

import kr.co.telvovo.service.VIFrontEndUtil;
import kr.co.telvovo.service.VehicleFrontEndService;
import kr.co.telvovo.vi.job.VIJobManager;
import kr.co.telvovo.viewcar.LogMgt;
import kr.co.telvovo.viewcar.R;
import kr.co.telvovo.viewcar.db.TripInfoDBHandler;
import kr.co.telvovo.viewcar.jobs.IJob;
import kr.co.telvovo.viewcar.jobs.JobResult;
import kr.co.telvovo.viewcar.model.MVehicleInfo;
import kr.co.telvovo.viewcar.tools.Tools;

public class VIDPrefer extends PreferenceActivity implements VIJobManager.IVehicleFrontEndResultCallBack  {

	/**
	 * Tag passed to LogMgt.debug.
	 */
	private static final String STG = "PreferenceActivity";


	private VehicleFrontEndService theVIFrontEndService;
	VIJobManager theVIManager;
	VIFrontEndUtil theVIFrontUtil;
	private String strSerialNumber;
	private AsyncJobHandler mCommandJobHandler;
	TripInfoDBHandler theTripDBHandler;
	VIDSharedPreference theSharedPref = null;

	public Preference  dbUpdate = null, fwUpdate = null, fwSerailVersion = null;
	SharedPreferences prefs = null;
	public static Logger logger = LoggerFactory.getLogger();
	String strMacAddress = "";

	/**
	 * Set to true when an update is confirmed and to false when the serial entry is clicked; while
	 * true, serial results are kept in strSerialNumber but are neither saved nor shown.
	 */
	boolean NoResponseFromOtherService = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
		addPreferencesFromResource(R.layout.vid_prefer);

		   LogMgt.debug(STG, "VIDPrefer onCreate1");
		// findPreference returns null for a key missing from R.layout.vid_prefer, which is why the
		// two update listeners below are guarded.
		dbUpdate 	= getPreferenceScreen().findPreference("vid_prefer_db_update");
		fwUpdate 	= getPreferenceScreen().findPreference("vid_prefer_firmware_update");
		fwSerailVersion 	= getPreferenceScreen().findPreference("vid_prefer_firmware_version");
		prefs = PreferenceManager.getDefaultSharedPreferences(this);

		// The text stored under the same key becomes the summary; "DB Version" shows until one has
		// been stored.
		String dbVersion = prefs.getString("vid_prefer_db_update", "DB Version");
		resetSummary(dbUpdate,	dbVersion);

		theSharedPref = VIDSharedPreference.getInstance(getApplicationContext());

		if(dbUpdate != null)
		{
			dbUpdate.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				public boolean onPreferenceClick(Preference preference) {
					// Yes starts the DB update task; No only closes the dialog.
					Tools.showYesNoDialog(VIDPrefer.this, 
							R.string.db_update_title, 
							R.string.db_update_desc, 
							R.string.yes, 
							R.string.no, 
							new View.OnClickListener() {

						@Override 
						public void onClick(View v) {
							// Set before the task starts, so serial results that arrive during the
							// update do not pop up a dialog.
							NoResponseFromOtherService = true;
							UpdateDBTask taskUpdateDB = new UpdateDBTask(VIDPrefer.this );

							taskUpdateDB.setVIJobManager(theVIManager);
							taskUpdateDB.setTimeAfterReset(30);
							taskUpdateDB.executeAsync(new UpdateDBTask.OnUpdateDBTaskListener() {

								@Override 
								public void onUpdateDBTask(final TaskStatusBase.TaskStatus taskStatus) {
									runOnUiThread(new Runnable() {

										@Override
										public void run() {
											// The task reports back later, so the dialog is
											// skipped if the activity is already finishing.
											if (!isFinishing())
												Tools.showMessageDialog(getApplicationContext(), 
														R.string.db_upgrade_complete, 
														taskStatus.getDescription(VIDPrefer.this), 
														R.string.close, 
														null);
										}
									});

									//Once Update Job Done, send read Job
									theVIManager.sendReadFWJob();
									// Both read jobs are sent whatever status the task ended with;
									// their results return through OnOBDResult, which this screen
									// handles only for serial number jobs.
									theVIManager.sendReadDBJob();
								}
							});
						}
					}, 
					new View.OnClickListener() {

						@Override 
						public void onClick(View v) {
						}
					});
				// Returning false means the click is not marked as handled by this listener.
				return false;
				}
			});
		}

		if(fwUpdate != null)
		{
			fwUpdate.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				public boolean onPreferenceClick(Preference preference) {

					Tools.showYesNoDialog(VIDPrefer.this, 
							R.string.fw_update_title, 
							R.string.fw_update_desc, 
							R.string.yes, 
							R.string.no, 
							new View.OnClickListener() {

						@Override 
						public void onClick(View v) {
							NoResponseFromOtherService = true;
							
							UpdateFWTask taskUpdateFW = new UpdateFWTask(VIDPrefer.this );

							taskUpdateFW.setVIJobManager(theVIManager);
							taskUpdateFW.setTimeAfterReset(30);
							// Unlike the DB task, the firmware task is told to force a hardware
							// reset after the update and not to force the update.
							taskUpdateFW.setForceHWResetAfterUpdate(true);
							taskUpdateFW.setForceUpdate(false);
							taskUpdateFW.executeAsync(new UpdateFWTask.OnUpdateFWTaskListener() {

								@Override
								public void onUpdateFWTask(final TaskStatusBase.TaskStatus taskStatus) {

									runOnUiThread(new Runnable() {

										@Override
										public void run() {
											if (!isFinishing())
												Tools.showMessageDialog(VIDPrefer.this, 
														R.string.fw_upgrade_complete, 
														taskStatus.getDescription(VIDPrefer.this), 
														R.string.close, 
														null);
										}
									});
									//Once Update Job Done, send read Job
									theVIManager.sendReadFWJob();
									theVIManager.sendReadDBJob();
								}
							});
						}
					}, 
					new View.OnClickListener() {

						@Override 
						public void onClick(View v) {
						}
					});
				return false;
				}
			});
		}

		// Same pattern as the DB entry: the stored text or a fixed default becomes the summary.
		String fwVersion = prefs.getString("vid_prefer_firmware_update", "FW Version");
		resetSummary(fwUpdate, fwVersion);

		String serailVersion = prefs.getString("vid_prefer_firmware_version", "Serial Version");
		resetSummary(fwSerailVersion, serailVersion);
		fwSerailVersion.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {

				// Clearing the flag lets the reply to this read be saved and shown by
				// alert_serail.
				NoResponseFromOtherService = false;
				theVIManager.sendReadSerialNumberJob();
				return false;
			}
		});
		preparService();
	}

	/**
	 * Posts to the UI thread because it is also reached from job callbacks; notifying the root
	 * adapter makes the list redraw with the new summary.
	 */
	public void resetSummary(final Preference settingPane,	final String text){

		runOnUiThread(new Runnable() {

			@Override			public void run() {

				settingPane.setSummary(text);
				((BaseAdapter)getPreferenceScreen().getRootAdapter()).notifyDataSetChanged();
			}
		});
	}

	/**
	 * Called for serial results while the flag is false. On the UI thread it stores the text under
	 * the firmware version key, so the next onCreate shows it as the summary.
	 */
	public void alert_serail(final String text) {
		runOnUiThread(new Runnable() {

			@Override 
			public void run() {

				prefs.getString("vid_prefer_firmware_version",     "Serial Version");

				SharedPreferences.Editor settingsEditor = prefs.edit();
				settingsEditor.putString("vid_prefer_firmware_version",  text);
				// Apply the saved preferences

				settingsEditor.apply();
				resetSummary(fwSerailVersion,  text);

				// The value is saved and the summary set even when finishing; only the dialog is
				// skipped.
				if (isFinishing())
					return;

				Tools.showMessageDialog(getApplicationContext(),
						R.string.fw_serial_version,
						text,
						R.string.confirm,
						null);
			}
		});

	}

	@Override
	protected void onStop()  {
		super.onStop();
	}

	public void preparService() {
		// No selected vehicle (index -1) gives null, and no device lookup is made.
		MVehicleInfo cVehicleInfo = theSharedPref.getSelectedVehicleInfo();
		if(cVehicleInfo != null) {
			theSharedPref.getVIDeviceByVehicleID(cVehicleInfo.getId());
		}
	}

	/**
	 * Runs on the UI thread via OnOBDResult; the jobID is checked before the cast to the serial
	 * result type.
	 */
	public void onOBDResult(JobResult aREsult)
	{
		// 2017: read serial number job
		if(aREsult.jobID == IJob.JOB_READ_SERIAL_NUMBER)
		{
			JobResult.ReadSerialNumberJobResult dResult = (JobResult.ReadSerialNumberJobResult)aREsult;
			strSerialNumber = dResult.serialNumber;
			
			if (!NoResponseFromOtherService)
				alert_serail(strSerialNumber);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Binding here and unbinding in onPause means a fresh connection, and a fresh
		// VIJobManager, on every resume.
		Intent intent = new Intent(getApplicationContext(), VehicleFrontEndService.class);
		getApplicationContext().bindService(intent, mFrontEndConnection,
				Context.BIND_AUTO_CREATE);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The callback is also removed so results no longer reach a paused screen; the null check
		// covers a pause before the service connected.
		getApplicationContext().unbindService(mFrontEndConnection);
		if (theVIManager != null)
			theVIManager.unregisterVehicleFrontEndCallBack(this);
	}

	@Override
	public void OnOBDResult(final int command_id)
	{
		// May be called off the UI thread; the result is looked up by command id on the UI thread
		// and skipped if null.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				JobResult aREsult = theVIManager.getTheJobResult(command_id);
				if(aREsult != null) {
					onOBDResult(aREsult);
				}
			}});
	}

	private ServiceConnection mFrontEndConnection = new ServiceConnection() {

		@Override 		public void onServiceConnected(ComponentName className, IBinder service) {

			// The cast relies on the service returning its own local binder.
			VehicleFrontEndService.VehicleFrontEndServicelBinder binder = (VehicleFrontEndService.VehicleFrontEndServicelBinder) service;
			theVIFrontEndService = binder.getService();
			theVIManager = new VIJobManager(theVIFrontEndService);
			// Registering here makes this manager's job results reach OnOBDResult.
			theVIManager.registerVehicleFrontEndCallBack(VIDPrefer.this);

			theVIFrontUtil = new VIFrontEndUtil(theVIFrontEndService);
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
		}
	};

}
