/*
 * Runs a firmware upgrade for the device tied to the selected vehicle while a progress dialog
 * shows each stage. execute blocks its caller while a single worker thread reads the serial
 * number, DB version and firmware version from the device through theManager, asks the server for
 * a firmware file (retrying on network errors), sends the update job and waits on a callback for
 * its outcome. executeAsync runs execute on its own HandlerThread and hands the resulting status
 * to a listener on that thread. setVIJobManager must be called before either, the other setters
 * tune the job before it starts, and finish cancels running work.
 */
package kr.co.telvovo.viewcar.suz.corp.config;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Log;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import kr.co.telvovo.server.OnceMQTTComms;
import kr.co.telvovo.vi.job.VIJobManager;
import kr.co.telvovo.viewcar.R;
import kr.co.telvovo.viewcar.jobs.CodeConverter;
import kr.co.telvovo.viewcar.jobs.IJob;
import kr.co.telvovo.viewcar.jobs.JobResult;
import kr.co.telvovo.viewcar.model.MVIDevice;
import kr.co.telvovo.viewcar.model.MVehicleInfo;
import kr.co.telvovo.viewcar.mqttservice.MQTTTask;
import kr.co.telvovo.viewcar.tools.CustomProgressDialog;

import viewcar.protocol.bcm.InitBCMTypeResolver;

public class UpdateFWTask {

	/**
	 * Receives the final status from executeAsync; it is called on the task's own background
	 * thread, not the UI thread.
	 */
	public static interface OnUpdateFWTaskListener {
		void onUpdateFWTask(TaskStatusBase.TaskStatus status);
	}

	/**
	 * Sends jobs to the device and delivers their results to registered callbacks; it must be set
	 * before execute runs, as every device step goes through it.
	 */
	public VIJobManager theManager;
	protected Activity activity;

	/**
	 * Kept in a field so finish can cancel a download that is still running.
	 */
	private MQTTTask<String> downloadFWTask;
	private int timeAfterResetSec;
	private boolean forceHWResetAfterUpdate = true;
	/**
	 * When true, the server is asked with version "0.1" instead of the device's own version, and
	 * the flag is also passed on to the update job.
	 */
	private boolean forceUpdate = false;
	/**
	 * Written by the update callback on the thread that delivers device results and polled by the
	 * worker every 100 ms, hence volatile.
	 */
	private volatile boolean resultRecevied = false;
	/**
	 * A single thread, so the upgrade steps run strictly one after another off the caller's
	 * thread.
	 */
	protected ExecutorService executor;
	protected Handler uiHandler;
	protected Future<Void> future;
	private CustomProgressDialog progressDialog;

	public UpdateFWTask(Activity activity) {
		this.activity = activity;
		executor = Executors.newFixedThreadPool(1);

		uiHandler = new Handler(Looper.getMainLooper());
		progressDialog = new CustomProgressDialog(activity);
	}

	public void setVIJobManager(VIJobManager me) {
		theManager = me;
	}

	public void setForceHWResetAfterUpdate(boolean forceHWReset) {
		forceHWResetAfterUpdate = forceHWReset;
	}

	public void setTimeAfterReset(int timeAfterResetSec) {
		this.timeAfterResetSec = timeAfterResetSec;
	}

	public void setForceUpdate(boolean forceUpdate) {
		this.forceUpdate = forceUpdate;
	}

	/**
	 * Cancels the worker with interruption and any pending download; future is only assigned
	 * inside execute, so call this only after execute has started.
	 */
	public void finish() {
		future.cancel(true);
		if (downloadFWTask != null)
			downloadFWTask.cancel();
	}

	/**
	 * Creates a fresh HandlerThread per call, runs execute on it and quits the thread once the
	 * listener has been told, so the caller is never blocked.
	 */
	public void executeAsync(final OnUpdateFWTaskListener taskStatusListener) {
		final HandlerThread handlerThread = new HandlerThread("UpdateFWTask");
		handlerThread.start();

		Handler taskHandler = new Handler(handlerThread.getLooper());
		taskHandler.post(new Runnable() {
			@Override
			public void run() {
				TaskStatusBase.TaskStatus taskStatus = UpdateFWTask.this.execute();
				if (taskStatusListener != null)
					taskStatusListener.onUpdateFWTask(taskStatus);
				handlerThread.quit();
			}
		});
	}

	/**
	 * Blocks until the worker finishes. The status starts as UPGRADE_CANCEL in a one-element array
	 * that the anonymous classes can write, so an early return that doesn't set it, or any
	 * exception, yields that value. Dialog updates are posted to the main looper, so they only
	 * appear during the run if the caller is not the main thread.
	 */
	public TaskStatusBase.TaskStatus execute() {
		final TaskStatusBase.TaskStatus[] taskStatus = { TaskStatusBase.TaskStatus.UPGRADE_CANCEL };

		uiHandler.post(new Runnable() {
			@Override
			public void run() {
				progressDialog.show();
			}
		});

		future = executor.submit(new Callable<Void>() {
			public Void call() throws Exception {
				// 바브 진행 타이틀 표시
				updateDialogMessage(activity
						.getString(R.string.vid_info_check));

				// VID 정보 체크 - vidcode, FW Version, DB Version
				String[] strSerialNumber = new String[1];
				String[] strReceivedDBVersion = new String[1];
				String[] strReceivedFWVersion = new String[1];

				// Polls the device for at most about 102 rounds; if it gives up, some of these
				// values may still be null.
				readVIDInfo(strSerialNumber, strReceivedDBVersion,
						strReceivedFWVersion);

				Log.e("TEST", strSerialNumber[0] + ", " + strReceivedDBVersion[0] + ", " + strReceivedFWVersion[0]);
				Thread.sleep(1);

				updateDialogMessage(activity
						.getString(R.string.fw_download));

				String fwPath = null;

				// Select된 차량이 없으면 null
				VIDSharedPreference vidSharedPreference = VIDSharedPreference
						.getInstance(activity.getApplicationContext());
				MVehicleInfo mVehicle = vidSharedPreference
						.getSelectedVehicleInfo();
				if (mVehicle != null) {
					MVIDevice vidInfo = vidSharedPreference
							.getVIDeviceByVehicleID(mVehicle.getId());
					String strVIDcode = vidInfo.getVidecode();

					String strFirmwareVersion;
					if (forceUpdate) {
						strFirmwareVersion = "0.1";
					} else {
						// Only the last four characters of the reported version go to the server,
						// e.g. "VX-0105" sends "0105"; a null or shorter value throws here and the
						// task ends as UPGRADE_CANCEL.
						strFirmwareVersion = strReceivedFWVersion[0]
								.substring(strReceivedFWVersion[0].length() - 4);
					}
					String strVehicleType = mVehicle.getDBtype();
					String strListVersion = mVehicle.getListVersion();
					String strConvCode = mVehicle.getConvCode();
					// Only the first five characters of the DB version are sent, e.g. "AB123-X"
					// sends "AB123".
					String strDBversion = strReceivedDBVersion[0].substring(0,
							5);

					downloadFWTask = new MQTTTask<String>(
							activity.getApplicationContext());
					// Retries until the server returns something other than null or
					// "networkError", allowing each attempt 60 seconds; the loop ends early only
					// when the activity is finishing, which leaves the status at UPGRADE_CANCEL.
					while (true) {
						 if (fwPath == null || fwPath.equals("networkError")) {
							 Log.e("TEST", "Try to get FW " + fwPath + "activity.isFinishing() == " + activity.isFinishing() + activity.getClass().getName());
						 }
						 else {
							 break;
						 }
						Thread.sleep(1);
						fwPath = downloadFWTask
								.execute(
										new MQTTTask.IMQTTask<String>() {
											public String doNetworkJob(
													OnceMQTTComms webServiceHandler)
													throws Exception {
												return webServiceHandler
														.downloadFirmware(
																activity,
																strVIDcode,
																strFirmwareVersion,
																strVehicleType,
																strListVersion,
																strConvCode,
																strDBversion);
											}
										}, 60 * 1000);
	
						if (activity == null || activity.isFinishing())
							return null;
					}
					Thread.sleep(2000);
					Log.e("TEST", "FW Path : " + fwPath);
					// The server answers "latestVersion" when no newer file exists; any other
					// value is taken as the file path handed to the update job.
					if (fwPath.equals("latestVersion")) {
						taskStatus[0] = TaskStatusBase.TaskStatus.UPGRADE_FW_LATEST_VERSION;
						return null;
					}

					updateDialogMessage(activity
							.getString(R.string.fw_update_bracket_title));
					int autoCloseType = CodeConverter.AUTO_CLOSE_TYPE_DISABLE;
					int initBCMType = InitBCMTypeResolver.INIT_BCM_TYPE_CLOSE;
					boolean doorOnOffEnable = false;
					if (mVehicle != null) {
						autoCloseType = CodeConverter
								.getAutoCloseTypeFromJastekCode(mVehicle
										.getConvCode());
						SharedPreferences plateNumPref = activity
								.getSharedPreferences(mVehicle.getPlatename(),
										Context.MODE_PRIVATE);
						// The door setting comes from a per-vehicle preference file named by plate
						// number and defaults to true; only when it is on is the BCM init type
						// taken from the conversion code, otherwise it stays INIT_BCM_TYPE_CLOSE.
						doorOnOffEnable = plateNumPref.getBoolean(
								"vidauto_door_onoff", true);
						if (doorOnOffEnable) {
							initBCMType = CodeConverter
									.getInitBCMTypeFromJastekCode(mVehicle
											.getConvCode());
						}
					}

					Thread.sleep(1);
					// Reset before registering so a flag left from an earlier run cannot end the
					// wait at once.
					resultRecevied = false;
					final VIJobManager.IVehicleFrontEndResultCallBack updateCallBack = new VIJobManager.IVehicleFrontEndResultCallBack() {
								@Override
								public void OnOBDResult(int command_id) {
									JobResult result = theManager
											.getTheJobResult(command_id);

									// On failure the dialog shows the device's description and
									// finish cancels the future, so the worker's sleep is
									// interrupted, future.get throws, and execute returns
									// UPGRADE_WRITE_FAIL because the status was set first.
									if (!result.success) {
										taskStatus[0] = TaskStatusBase.TaskStatus.UPGRADE_WRITE_FAIL;
										theManager
												.unregisterVehicleFrontEndCallBack(this);
										String strMsg = result.description;
										updateDialogMessage(strMsg);
										finish();
										resultRecevied = true;
									} else {
										if (command_id == IJob.JOB_UPDATE_FW) {
											JobResult.UpdateFWJobResult dResult = (JobResult.UpdateFWJobResult) result;

											// The percentage uses integer division, e.g. 512 of
											// 2048 bytes gives 25%; a value of exactly 100 is not
											// displayed.
											if (dResult.progressSize * 100
													/ dResult.totalSize != 100) {
												Log.d("TEST",
														"UPDATE "
																+ dResult.progressSize
																* 100
																/ dResult.totalSize);
												updateDialogMessage(activity
														.getString(R.string.fw_update_bracket_title)
														+ " "
														+ dResult.progressSize
																* 100
																/ dResult.totalSize
														+ "%");
											}
											// A positive endSize marks completion and is the only
											// path that sets UPGRADE_OK.
											if (dResult.endSize > 0) {
												taskStatus[0] = TaskStatusBase.TaskStatus.UPGRADE_OK;
												resultRecevied = true;
												theManager
														.unregisterVehicleFrontEndCallBack(this);
												Log.d("TEST",
														"UPDATE dResult.endSize > 0");
											}
										}
									}
								}
							};
					theManager.registerVehicleFrontEndCallBack(updateCallBack);
					// The job waits until the callback reports success or failure.
					try {
						theManager.sendUpdateFWJob(new String(fwPath),
								forceHWResetAfterUpdate, forceUpdate, autoCloseType, initBCMType,
								doorOnOffEnable);
						while (!resultRecevied) {
							Thread.sleep(100);
						}
					} finally {
						// Unregistering in finally covers an exception or interruption while
						// waiting; on success or failure the callback has usually unregistered
						// itself already.
						theManager.unregisterVehicleFrontEndCallBack(updateCallBack);
					}
					Log.e("TEST", "[Update DB Done]");

					Log.e("TEST", "[Update FW Done]");
					Thread.sleep(1);

					updateDialogMessage(activity
							.getString(R.string.vid_reboot_wait));
					// Waits timeAfterResetSec seconds, which is 0 unless set.
					Thread.sleep(timeAfterResetSec * 1000); // for reboot

				} else {
					taskStatus[0] = TaskStatusBase.TaskStatus.UPGRADE_NO_SELECTED_VEHICLE_FAIL;
				}
				return null;
			}
		});

		try {
			future.get();
		} catch (Exception e) {
			if (e.getCause() != null)
				e.getCause().printStackTrace();
			future.cancel(true);
		}

		uiHandler.post(new Runnable() {
			@Override
			public void run() {
				progressDialog.dismiss();
			}
		});

		return taskStatus[0];
	}

	// Dialog에 메세지 추가
	private void updateDialogMessage(final String additionalMessage) {
		// Each call replaces the whole dialog text with the upgrade_progress title plus this line,
		// posted to the main looper because the dialog is a view and callers run on worker or
		// callback threads.
		uiHandler.post(new Runnable() {
			@Override
			public void run() {
				String message = activity.getResources().getString(R.string.upgrade_progress);
				message += ("\n" + additionalMessage);
				progressDialog.setMessageText(message);
			}
		});
	}

	/**
	 * Fills the three one-element arrays from device replies: it sends all three read jobs, then
	 * about every 101 ms re-sends any job whose value is still null or empty, and returns once all
	 * three are non-empty. After 102 rounds (roughly 10 seconds) it gives up and returns with
	 * whatever arrived; the callback is unregistered in every case.
	 */
	private void readVIDInfo(final String[] strSerialNumber,
			final String[] strReceivedDBVersion,
			final String[] strReceivedFWVersion) throws Exception {
		final boolean[] readSerialFailed = { true };
		final boolean[] readDBFailed = { true };
		final boolean[] readFWFailed = { true };
		
		// Routes each result into its array by command id; re-sent jobs may answer more than once,
		// and a later reply just overwrites the earlier value.
		VIJobManager.IVehicleFrontEndResultCallBack theCallBack = new VIJobManager.IVehicleFrontEndResultCallBack() {

			@Override
			public void OnOBDResult(int command_id) {
				JobResult result = theManager.getTheJobResult(command_id);
				if (command_id == IJob.JOB_READ_SERIAL_NUMBER
						&& result != null) {
					if (result.success) {
						JobResult.ReadSerialNumberJobResult res = (JobResult.ReadSerialNumberJobResult) result;
						strSerialNumber[0] = res.serialNumber;
						Log.e("TEST", strSerialNumber[0]);
					} else
						readSerialFailed[0] = true;
				}
				if (command_id == IJob.JOB_READ_DB) {
					if (result.success) {
						JobResult.ReadDBJobResult dbNameRes = (JobResult.ReadDBJobResult) result;
						strReceivedDBVersion[0] = dbNameRes.DBName;
						Log.e("TEST", strReceivedDBVersion[0]);
					} else
						readDBFailed[0] = true;
				}
				if (command_id == IJob.JOB_READ_FW) {
					if (result.success) {
						JobResult.ReadFWJobResult fwNameRes = (JobResult.ReadFWJobResult) result;
						strReceivedFWVersion[0] = fwNameRes.FWName;
						Log.e("TEST", strReceivedFWVersion[0]);
					} else
						readFWFailed[0] = true;
				}
			}
		};

		theManager.registerVehicleFrontEndCallBack(theCallBack);
		try {
		theManager.sendReadDBJob();
		theManager.sendReadSerialNumberJob();
		theManager.sendReadFWJob();

		boolean readOK = false;
		int nCount = 0;
		while (! readOK) {
			Thread.sleep(1);
			if (readSerialFailed[0]) {
				readSerialFailed[0] = false;
			}
			if (readDBFailed[0]) {
				readDBFailed[0] = false;
			}
			if (readFWFailed[0]) {
				readFWFailed[0] = false;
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
			if (nCount++ > 100) {
				Log.e("readVIDInfo failed", strSerialNumber[0]);
				break;
			}
			
			if (strSerialNumber[0] == null || strReceivedDBVersion[0] == null || strReceivedFWVersion[0] == null
					|| strSerialNumber[0].length() < 1 || strReceivedDBVersion[0].length() < 1 || strReceivedFWVersion[0].length() < 1)
				readOK = false;
			else
				readOK = true;
			
			Thread.sleep(100);
		}

		} finally {
			theManager.unregisterVehicleFrontEndCallBack(theCallBack);
		}
	}
}
