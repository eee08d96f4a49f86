/*
 * Runs a vehicle-module database update and reports how it ended as a TaskStatus. execute() first
 * reads the module's serial number, DB version and firmware version, then sends g-value and
 * vehicle data built from the selected vehicle. It then downloads a DB file over MQTT and pushes
 * it to the module through VIJobManager. The result-holding fields and callbacks all go through
 * theManager, which must be set with setVIJobManager before execute or executeAsync is called.
 * Progress text reaches a dialog by posting to the main looper, while the work runs on a
 * one-thread executor.
 */
package kr.co.telvovo.viewcar.suz.ind.config;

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
import kr.co.telvovo.viewcar.LogMgt;
import kr.co.telvovo.viewcar.R;
import kr.co.telvovo.viewcar.jobs.CodeConverter;
import kr.co.telvovo.viewcar.jobs.IJob;
import kr.co.telvovo.viewcar.jobs.JobResult;
import kr.co.telvovo.viewcar.model.MVIDevice;
import kr.co.telvovo.viewcar.model.MVehicleInfo;
import kr.co.telvovo.viewcar.mqttservice.MQTTTask;
import kr.co.telvovo.viewcar.tools.CustomProgressDialog;

import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttPersistenceException;

import viewcar.protocol.bcm.InitBCMTypeResolver;
import viewcar.protocol.monitoring.GValueResolver;
import viewcar.protocol.monitoring.SetGValue;
import viewcar.protocol.monitoring.VehicleResolver;

public class UpdateDBTask implements VIJobManager.IVehicleFrontEndResultCallBack {

	public VIJobManager theManager;
	protected Handler uiHandler;
	private CustomProgressDialog progressDialog;
	private String forceConvCode;
	private MQTTTask<String> downloadDBTask;
	/**
	 * Only stored by its setter; nothing in this class reads it.
	 */
	private boolean forceHWResetAfterUpdate = true;
	/**
	 * Seconds that execute waits after sending the update job, before it returns.
	 */
	private int timeAfterResetSec;
	/**
	 * Single-thread pool, so submitted jobs run one at a time in submission order.
	 */
	protected ExecutorService executor;
	protected Activity activity;
	protected Future<Void> future;

	public UpdateDBTask(Activity activity) {
		this.activity = activity;
		this.executor = Executors.newFixedThreadPool(1);
		this.uiHandler = new Handler(Looper.getMainLooper());
		this.progressDialog = new CustomProgressDialog(activity);
	}

	public void setVIJobManager(VIJobManager me) {
		theManager = me;
	}

	public void setForceHWResetAfterUpdate(boolean forceHWResetAfterUpdate) {
		this.forceHWResetAfterUpdate = forceHWResetAfterUpdate;
	}

	public void setForceConvCode(String forceConvCode) {
		this.forceConvCode = forceConvCode;
	}

	public void setTimeAfterReset(int timeAfterResetSec) {
		this.timeAfterResetSec = timeAfterResetSec;
	}

	/**
	 * Cancels any MQTT download in flight and interrupts the worker thread. future is only
	 * assigned once execute has run.
	 */
	public void finish() {
		if (downloadDBTask != null) {
			downloadDBTask.cancel();
		}
		future.cancel(true);
	}

	public interface OnUpdateDBTaskListener {
		public void onUpdateDBTask(TaskStatusBase.TaskStatus taskStatus);
	}

	/**
	 * Each call starts a new HandlerThread and runs the blocking execute on it. The listener is
	 * therefore called on that background thread, not on the main thread.
	 */
	public void executeAsync(OnUpdateDBTaskListener taskStatusListener) {
		HandlerThread handlerThread = new HandlerThread( "UpdateDBTask" );
		handlerThread.start();
		Handler taskHandler = new Handler(handlerThread.getLooper());

		taskHandler.post(new Runnable() {
			@Override
			public void run() {
				TaskStatusBase.TaskStatus taskStatus = execute();
				if (taskStatusListener != null) {
					taskStatusListener.onUpdateDBTask(taskStatus);
				}
			}
		});
	}

	/**
	 * Blocks the caller until the worker finishes. If it is called on the main thread, the dialog
	 * posts cannot run until it returns. The one-element array lets the anonymous callbacks write
	 * the outcome. It stays UPGRADE_CANCEL unless one of them, or the no-vehicle branch, changes
	 * it.
	 */
	public TaskStatusBase.TaskStatus execute() {
		TaskStatusBase.TaskStatus[] taskStatus = new TaskStatusBase.TaskStatus[]{ TaskStatusBase.TaskStatus.UPGRADE_CANCEL };

		uiHandler.post(new Runnable( ) {
			@Override
			public void run() {
				progressDialog.show();
			}
		});

		future = executor.submit(new Callable<Void>() {
			@Override
			public Void call() throws Exception {
				updateDialogMessage(activity.getResources().getString( R.string.vid_info_check ));

				String[] strSerialNumber = new String[1];
				String[] strReceivedDBVersion = new String[1];
				String[] strReceivedFWVersion = new String[1];

				readVIDInfo(strSerialNumber, strReceivedDBVersion, strReceivedFWVersion);

				// If readVIDInfo timed out, some of these values can still be null.
				Log.e("TEST", strSerialNumber[0] + ", " + strReceivedDBVersion[0] + ", " + strReceivedFWVersion[0]);

				Thread.sleep(1L);

				VIDSharedPreference vidSharedPreference = VIDSharedPreference.getInstance(activity.getApplicationContext());
				final MVehicleInfo vehicleInfo = vidSharedPreference.getSelectedVehicleInfo();

				if (vehicleInfo != null) {
					byte[] gValuepacket;
					GValueResolver theGvalue = new GValueResolver();
					// Fixed values passed as-is to GValueResolver.makePacket.
					float ax = (float) 0.283446983;
					float ay = (float) -0.396825397;
					gValuepacket = theGvalue.makePacket(ax, ay);

					theManager.postOBDCommandWithAutomationPassword( new SetGValue(gValuepacket));
					// set vehicle info to VI

					VehicleResolver theReolver = new VehicleResolver();
					// Throws NumberFormatException if the engine volume is not an integer string.
					// The exception ends the job, and execute catches it.
					theReolver.engineLiter = Integer.parseInt(vehicleInfo.getEnginevolume());
					String fuel = vehicleInfo.getFuel();

					int fuleType = VehicleResolver.FUEL_UNKNOWN;
					String engineType = "";

					// The checks run in sequence, so the last label that matches wins. A fuel
					// label that matches none leaves FUEL_UNKNOWN and an empty engine type.
					if (fuel.equals(activity.getResources().getString(R.string.gasoline))) {
						fuleType = VehicleResolver.FUEL_GASOLINE;
						engineType = "GAS";
					}
					if (fuel.equals(activity.getResources().getString(R.string.diesel))) {
						fuleType = VehicleResolver.FUEL_DIESEL;
						engineType = "DIESEL";
					}
					if (fuel.equals(activity.getResources().getString(R.string.LPG))) {
						fuleType = VehicleResolver.FUEL_LPI;
						engineType = "LPI";
					}
					if (fuel.equals(activity.getResources().getString(R.string.hybrid))) {
						fuleType = 4;
						engineType = "Hybrid";
					}
					if (fuel.equals(activity.getResources().getString(R.string.diesel_isg))) {
						fuleType = VehicleResolver.FUEL_DIESEL;
						engineType = "Hybrid";
					}
					if (fuel.equals(activity.getResources().getString(R.string.gasoline_isg))) {
						fuleType = VehicleResolver.FUEL_GASOLINE;
						engineType = "Hybrid";
					}
					if (fuel.equals(activity.getResources().getString(R.string.LPG_isg))) {
						fuleType = VehicleResolver.FUEL_LPI;
						engineType = "Hybrid";
					}
					if (fuel.equals(activity.getResources().getString(R.string.gasoline_hybrid))) {
						fuleType = VehicleResolver.FUEL_GASOLINE;
						engineType = "Hybrid";
					}
					if (fuel.equals(activity.getResources().getString(R.string.diesel_hybrid))) {
						fuleType = VehicleResolver.FUEL_DIESEL;
						engineType = "Hybrid";
					}

					theReolver.fuelType = fuleType;

					String strFuelEff = vehicleInfo.getFuelEfficiency();
					// Falls back to the compound figure when the plain one is null, empty or the
					// literal text "NULL". parseFloat still throws if the fallback is not numeric
					// either.
					if (strFuelEff == null || strFuelEff.length() < 1 || strFuelEff.equals("NULL")) {
						strFuelEff = vehicleInfo.getCompoundFuelEfficiency();
					}
					theReolver.fuel = Float.parseFloat(strFuelEff);

					theReolver.engineType = engineType;

					theManager.sendVehicleInfo(theReolver);
					// set vehicle info to VI end

					// DB File download start
					updateDialogMessage(activity.getResources().getString(R.string.db_download));

					String dbPath = null;

					MVIDevice videvice = vidSharedPreference.getVIDeviceByVehicleID(vehicleInfo.getId());

					final String strVIDcode = videvice.getVidecode();
					// Keeps the last four characters, so "FW-0123" gives "0123". A null or shorter
					// string throws here, and execute's catch ends the task.
					final String strFirmwareVersion = strReceivedFWVersion[0].substring( strReceivedFWVersion[0].length() - 4 );
					final String strVehicleType = vehicleInfo.getDBtype();
					final String strListVersion = vehicleInfo.getListVersion();

					String strConvCode;

					// A non-empty forced code set through setForceConvCode overrides the vehicle's
					// own code.
					if (forceConvCode != null && forceConvCode.length() > 0) {
						strConvCode = forceConvCode;
					} else {
						strConvCode = vehicleInfo.getConvCode();
					}

					// Keeps the first five characters of the DB name read from the module.
					final String strDBversion = strReceivedDBVersion[0].substring( 0, 5 );

					downloadDBTask = new MQTTTask<String>( activity.getApplicationContext( ) );

					// Repeats the download while the result is null or "networkError", with 30000
					// passed as the MQTT task timeout. A usable path moves to the else branch,
					// which always returns. The loop stops early once the activity is finishing,
					// and the status then stays UPGRADE_CANCEL.
					do {
						if (dbPath == null || dbPath.equals("networkError")) {
							Log.e("TEST", "Try to get DB " + dbPath );
							Thread.sleep(1L);

							final String convCode = strConvCode;
							dbPath = downloadDBTask.execute(new MQTTTask.IMQTTask<String>() {
								@Override
								public String doNetworkJob(OnceMQTTComms webServiceHandler) throws IOException, MqttPersistenceException, MqttException {
									LogMgt.debug("UpdateDBTask", "downloadDB");
									return webServiceHandler.downloadDB(activity, strVIDcode, strFirmwareVersion, strVehicleType, strListVersion, convCode, strDBversion);
								}
							}, 30000);

						} else {
							Log.e("TEST", "DB Path : " + dbPath );
							Thread.sleep(1L);

							// DB update start
							updateDialogMessage( activity.getResources().getString( R.string.db_update_bracket_title ) );

							int autoCloseType = CodeConverter.AUTO_CLOSE_TYPE_DISABLE;
							int initBCMType = InitBCMTypeResolver.INIT_BCM_TYPE_CLOSE;
							String strCloseTimeOut = "24";

							boolean doorOnOffEnable = false;

							if (vehicleInfo != null) {
								// result is not used; auto close type stays fixed at 4
								CodeConverter.getAutoCloseTypeFromJastekCode( vehicleInfo.getConvCode() );
								autoCloseType = CodeConverter.AUTO_CLOSE_TYPE_DISABLE;

								// Preferences are stored per vehicle, under the plate name. Door
								// on/off defaults to true and the close timeout to "60".
								SharedPreferences prefs = activity.getSharedPreferences(vehicleInfo.getPlatename(), Context.MODE_PRIVATE);
								doorOnOffEnable = prefs.getBoolean("vidauto_door_onoff", true);

								// The BCM init type comes from the conversion code only when door
								// on/off is enabled; otherwise it stays INIT_BCM_TYPE_CLOSE.
								if (doorOnOffEnable) {
									initBCMType = CodeConverter.getInitBCMTypeFromJastekCode(vehicleInfo.getConvCode());
								}

								strCloseTimeOut = prefs.getString("vid_bcm_close_time_outs", "60");
							}

							// Progress reports arrive as JOB_UPDATE_DB results. This listener
							// unregisters itself on completion or failure, so later results stop
							// changing taskStatus.
							theManager.registerVehicleFrontEndCallBack( new VIJobManager.IVehicleFrontEndResultCallBack() {
								@Override
								public void OnOBDResult(int command_id) {
									JobResult result = theManager.getTheJobResult(command_id);
									// update DB result
									if (command_id == IJob.JOB_UPDATE_DB) {
										JobResult.UpdateDBJobResult dResult = (JobResult.UpdateDBJobResult)result;
										if (dResult.success == true &&
												dResult.totalSize > 0) {
											// Integer percent: a progressSize of 512 with a
											// totalSize of 2048 gives 51200 / 2048 = 25. A value
											// of exactly 100 is not shown.
											if (((dResult.progressSize * 100) / dResult.totalSize) != 100) {
												Log.d("TEST", "UPDATE " + (dResult.progressSize * 100) / dResult.totalSize);
												updateDialogMessage(activity.getResources().getString(R.string.db_update_bracket_title) + " " + (dResult.progressSize * 100) / dResult.totalSize + "%");
											}

											// A positive endSize marks the write as finished.
											if (dResult.endSize > 0) {
												theManager.unregisterVehicleFrontEndCallBack(this);

												// DB update completed
												taskStatus[0] = TaskStatusBase.TaskStatus.UPGRADE_OK;

											}
										} else {
											// Also reached when totalSize is zero or less, even if
											// success is true.
											taskStatus[0] = TaskStatusBase.TaskStatus.UPGRADE_WRITE_FAIL;
											theManager.unregisterVehicleFrontEndCallBack(this);
										}
									}
								}
							});

							// doorOnOffEnable fills two argument positions of sendUpdateDBJob.
							theManager.sendUpdateDBJob(new String(dbPath), doorOnOffEnable, autoCloseType, initBCMType, doorOnOffEnable, strCloseTimeOut );
							Log.e("TEST", "[Update DB Done]");
							Thread.sleep(1L);

							updateDialogMessage(activity.getResources().getString(R.string.vid_reboot_wait));

							// Holds the worker so the module can restart before execute returns.
							// Callback updates to taskStatus can still land during this wait.
							Thread.sleep(timeAfterResetSec * 1000);

							return null;
						}
					} while (activity != null && !activity.isFinishing() );
				} else {
					taskStatus[0] = TaskStatusBase.TaskStatus.UPGRADE_NO_SELECTED_VEHICLE_FAIL;
				}
				return null;
			}
		});

		// Any failure inside the job arrives here as an exception, including parse errors and the
		// time-out path of readVIDInfo. The job is then cancelled and the status set so far is
		// returned.
		try {
			future.get();
		} catch (Exception e) {
			future.cancel(true);
		}

		uiHandler.post(new Runnable( ) {
			@Override
			public void run() {
				progressDialog.dismiss();
			}
		});

		return taskStatus[0];
	}

	/**
	 * Each message is the upgrade_progress string, a newline, then the step text. It is posted so
	 * the dialog is only touched on the main thread.
	 */
	private void updateDialogMessage(final String additionalMessage) {
		uiHandler.post(new Runnable( ) {
			@Override
			public void run() {
				String message = activity.getResources().getString( R.string.upgrade_progress);
				message += "\n" + additionalMessage;
				progressDialog.setMessageText(message);
			}
		});
	}

	/**
	 * Returns its results through the one-element arrays, which the callback fills as results come
	 * in on the manager's thread.
	 */
	private void readVIDInfo(final String[] strSerialNumber, final String[] strReceivedDBVersion, final String[] strReceivedFWVersion) throws Exception {
		final boolean[] readSerialFailed = new boolean[]{true};
		final boolean[] readDBFailed = new boolean[]{true};
		final boolean[] readFWFailed = new boolean[]{true};

		VIJobManager.IVehicleFrontEndResultCallBack theCallBack = new VIJobManager.IVehicleFrontEndResultCallBack() {
			@Override
			public void OnOBDResult(int command_id) {
				JobResult result = theManager.getTheJobResult(command_id);

				// serial number result
				if (command_id == IJob.JOB_READ_SERIAL_NUMBER && result != null) {
					if (result.success == true) {
						strSerialNumber[0] = ((JobResult.ReadSerialNumberJobResult) result).serialNumber;
						Log.e("TEST", strSerialNumber[0]);
					} else {
						readSerialFailed[0] = true;
					}
				}

				// DB name result
				if (command_id == IJob.JOB_READ_DB) {
					if (result.success == true) {
						strReceivedDBVersion[0] = ((JobResult.ReadDBJobResult) result).DBName;
						Log.e("TEST", strReceivedDBVersion[0] );
					} else {
						readDBFailed[0] = true;
					}
				}

				// firmware version result
				if (command_id == IJob.JOB_READ_FW) {
					if (result.success == true) {
						strReceivedFWVersion[0] = ((JobResult.ReadFWJobResult) result).FWName;
						Log.e("TEST", strReceivedFWVersion[0] );
					} else {
						readFWFailed[0] = true;
					}
				}
			}
		};

		theManager.registerVehicleFrontEndCallBack(theCallBack);

		// All three reads are sent at once; their results come back through theCallBack in any
		// order.
		theManager.sendReadDBJob();
		theManager.sendReadSerialNumberJob();
		theManager.sendReadFWJob();

		boolean readOK = false;
		int nCount = 0;
		// Polls until all three values are non-empty, resending the read for each value still
		// missing. The counter ends the loop on the 102nd pass, which is about 101 × 100 ms ≈ 10
		// s. On that timeout the method returns normally, with some values possibly still null.
		while (!readOK) {
			Thread.sleep(1L);
			if (readSerialFailed[0]) {
				readSerialFailed[0] = false;
			}
			if (readDBFailed[0]) {
				readDBFailed[0] = false;
			}
			if (readFWFailed[0]) {
				readFWFailed[0] = false;
			}

			nCount++;

			if (nCount > 101) {
				Log.e("readVIDInfo failed", String.valueOf(strSerialNumber[0]));
				break;
			}

			if (strSerialNumber[0] == null || strSerialNumber[0].length() < 1) {
				theManager.sendReadSerialNumberJob();
			}
			if (strReceivedDBVersion[0] == null || strReceivedDBVersion[0].length() < 1) {
				theManager.sendReadDBJob();
			}
			if (strReceivedFWVersion[0] == null || strReceivedFWVersion[0].length() < 1) {
				theManager.sendReadFWJob();
			}

			readOK = (strSerialNumber[0] != null && strReceivedDBVersion[0] != null && strReceivedFWVersion[0] != null &&
					strSerialNumber[0].length() > 0 && strReceivedDBVersion[0].length() > 0 && strReceivedFWVersion[0].length() > 0);

			Thread.sleep(100L);
		}
		// Unregisters on both success and timeout, so later read results no longer write into the
		// arrays.
		theManager.unregisterVehicleFrontEndCallBack(theCallBack);
	}

	/**
	 * Satisfies IVehicleFrontEndResultCallBack; the fetched result is not used.
	 */
	@Override
	public void OnOBDResult(int command_id) {
		theManager.getTheJobResult(command_id);
	}

}
