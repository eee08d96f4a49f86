/*
 * Runs a firmware update followed by a database update on the vehicle interface device of the
 * selected vehicle, while a progress dialog shows the state. The constructors bind to
 * VehicleFrontEndService and broadcast a monitor-stop action. The binding callback creates the
 * VIJobManager and registers this object for job results. doProgress holds a wake lock, waits for
 * the manager and the connection, sends the first read job, and then sleeps until waitLock is
 * cleared. Each later step runs in onOBDResult, which OnOBDResult calls on the UI thread, and the
 * blocking downloads run on new threads. addErrorCode carries the outcome to doExit, and onExit
 * releases the wake lock and the binding.
 */
package kr.co.telvovo.viewcar.suz.ind.config;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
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
 * Drives a firmware-then-DB update over the vehicle front-end service: read the serial number,
 * then the firmware version, then the DB version, then download and write the firmware, and only
 * after the firmware write ends or is skipped as already latest, download and write the DB.
 */
public class UpdateFWDBHandler extends AsyncJobHandler implements VIJobManager.IVehicleFrontEndResultCallBack {
    @SuppressWarnings("unused")
    private final static String TAG = "UpdateFWDBHandler";

    TripInfoDBHandler theTripDBHandler;

    /**
     * Starts as success and is overwritten by every failure path, so the last failure written is
     * the one doExit reports.
     */
    int addErrorCode = AsyncJobHandler.ADD_VEHCILE_SUCCESS;
    private MVehicleInfo cVehicleInfo = null;

    /**
     * Stays empty until a JOB_READ_DB result succeeds. updateFW and updateDB take its first five
     * characters, so they need at least five characters here.
     */
    String strReceivedDBVersion = "";
    String strRecordedDBVersion = "";
    /**
     * Holds the firmware name read from the device. Its last four characters are used as the
     * firmware version, so the name must have at least four characters.
     */
    String strReceivedFWVersion = "";
    /**
     * Stays null until the serial number is read. Together with the two version strings, it
     * decides when updateFW may start.
     */
    String strSerialNumber = null;
    /**
     * It is written by onServiceConnected on the main thread and polled by the loop in doProgress,
     * so volatile makes that write visible to the polling thread.
     */
    volatile VIJobManager theVIManager;
    int writtenByte = 0;
    /**
     * Starts true. doProgress keeps sleeping while it is true, so clearing it is the only way to
     * end the update before the timeout.
     */
    boolean waitLock = true;

    private VehicleFrontEndService theVIFrontEndService;

    VIDSharedPreference theSharedPref = null;
    private MVIDevice theVID;
    TimeOutProgressDialog mProgressDialog;

    public boolean forceHWResetAfterUpdate = true;
    public boolean isFinished = false;

    PowerManager.WakeLock wakeLock;
    private boolean isCanceled;

    /**
     * When this static code is not empty, it replaces the vehicle's conversion code for the DB
     * download only. updateFW always uses the vehicle's own code.
     */
    public static String convCode = "";

    /**
     * Takes the selected vehicle from shared preferences and looks up its device by vehicle id.
     * cVehicleInfo is dereferenced here, so a vehicle must already be selected.
     */
    public UpdateFWDBHandler(Looper looper, Activity act) {
        super(looper, act);
        activity = act;
        theSharedPref = VIDSharedPreference.getInstance(activity.getApplicationContext());
        cVehicleInfo = theSharedPref.getSelectedVehicleInfo();
        theVID = theSharedPref.getVIDeviceByVehicleID(cVehicleInfo.getId());
        startService();

        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }

        mProgressDialog = new TimeOutProgressDialog(act, 600);
        mProgressDialog.setButton(DialogInterface.BUTTON_POSITIVE, activity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });
        // Non-cancelable, so the back key does not dismiss the dialog during the update.
        mProgressDialog.setCancelable(false);
        mProgressDialog.setMessageText(act.getResources().getString(R.string.upgrade_progress));
        setProgressDialog(mProgressDialog);
    }

    /**
     * Uses the vehicle and device passed by the caller instead of reading them from preferences.
     * doProgress still looks up the device from preferences to decide whether to start.
     */
    public UpdateFWDBHandler(Looper looper, Activity act, MVehicleInfo vehicleInfo, MVIDevice videvice) {
        super(looper, act);
        activity = act;
        cVehicleInfo = vehicleInfo;
        theVID = videvice;
        theSharedPref = VIDSharedPreference.getInstance(activity.getApplicationContext());
        startService();

        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }

        mProgressDialog = new TimeOutProgressDialog(act, 600);
        mProgressDialog.setButton(DialogInterface.BUTTON_POSITIVE, activity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });
        mProgressDialog.setCancelable(false);
        mProgressDialog.setMessageText(act.getResources().getString(R.string.upgrade_progress));
        setProgressDialog(mProgressDialog);
    }

    /**
     * bindService returns before the connection exists, so theVIManager stays null until
     * onServiceConnected runs, which is why doProgress polls for it. The broadcast sends the
     * monitor-stop action to the application.
     */
    void startService() {
        Intent intent = new Intent(activity.getApplicationContext(), VehicleFrontEndService.class);
        activity.getApplicationContext().bindService(intent, mFrontEndConnection, Context.BIND_AUTO_CREATE);

        Intent stopMonitorCommand = new Intent();
        stopMonitorCommand.setAction("kr.co.telvovo.service.monitor.ACTION_MONITOR_STOP");
        activity.getApplicationContext().sendBroadcast(stopMonitorCommand);
    }

    @Override
    public void doProgress() {
        PowerManager pm = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
        // A dim-screen wake lock keeps the device awake during the long transfer. onExit releases
        // it.
        wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "My Tag");
        wakeLock.acquire();

        String dbVersion = PreferenceManager.getDefaultSharedPreferences(activity).getString("vid_prefer_db_update", "DB Version");
        strRecordedDBVersion = dbVersion;

        // This wait has no timeout and ends only once onServiceConnected has set the job manager.
        while (theVIManager == null) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        // Polls the connection every 100 ms. retry++ compares the old value, so the check first
        // passes when retry was 101: 102 sleeps, about 10.2 seconds, before the method gives up
        // with SELECTED_VEHCILE_NOT_EXIST.
        int retry = 0;
        while (theVIFrontEndService.isConnected() == false) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (retry++ > 100) {
                addErrorCode = AsyncJobHandler.SELECTED_VEHCILE_NOT_EXIST;
                return;
            }
        }

        if (cVehicleInfo != null) {
            // This local shadows the theVID field and is only used to check that a device exists.
            // updateFW and updateDB use the field.
            MVIDevice theVID = theSharedPref.getVIDeviceByVehicleID(cVehicleInfo.getId());
            if (theVID != null) {
                // Starts the read chain: the serial number result sends the firmware read, and the
                // firmware result sends the DB read.
                theVIManager.sendReadSerialNumberJob();

                int trial = 0;
                try {
                    // Waits up to 600 one-second sleeps (about 10 minutes). waitLock is cleared by
                    // a failed or empty write result, by the end of the DB write, or by a download
                    // error.
                    while (waitLock && trial < 600) {
                        trial++;
                        Thread.sleep(1000);
                    }
                    if (trial >= 600) {
                        addErrorCode = AsyncJobHandler.FAIL_GET_DB_INFO;
                    }
                } catch (InterruptedException e) {
                    addErrorCode = AsyncJobHandler.FAIL_GET_DB_INFO;
                    e.printStackTrace();
                }
            } else {
                addErrorCode = AsyncJobHandler.SELECTED_VEHCILE_NOT_EXIST;
            }
        } else {
            addErrorCode = AsyncJobHandler.SELECTED_VEHCILE_NOT_EXIST;
        }
    }

    /**
     * Runs on a new thread started by onOBDResult because the download blocks. It first posts the
     * downloading message to the UI thread.
     */
    private void updateFW() {
        // 파일 다운로드 메시지 BEGIN
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (activity != null && mProgressDialog != null && mProgressDialog.isShowing()) {
                        mProgressDialog.setMessageText(activity.getResources().getString(R.string.vehicle_prefer_update_downloading));
                    }
                }
            });
        }
        // 파일 다운로드 메시지 END

        String DBversion[] = strReceivedDBVersion.split(",");

        String strVIDcode = theVID.getVidecode();
        // Takes the last four characters as the version, e.g. "ABCD1234" gives "1234".
        String strFirmwareVersion = strReceivedFWVersion.substring(strReceivedFWVersion.length() - 4);
        String strVehicleType = cVehicleInfo.getDBtype();
        String strListVersion = cVehicleInfo.getListVersion();
        String strConvCode = cVehicleInfo.getConvCode();
        // Takes the first five characters, e.g. "12345,XY" gives "12345".
        String strDBversion = strReceivedDBVersion.substring(0, 5);

        String FWpath = null;
        try {
            // Every exception from the download sets NETWORK_ERROR and clears waitLock, so
            // doProgress stops waiting and the firmware job is never sent.
            FWpath = theNetworkService.downloadFirmware(activity, strVIDcode, strFirmwareVersion, strVehicleType, strListVersion, strConvCode, strDBversion);
        } catch (IOException e) {
            e.printStackTrace();
            addErrorCode = NETWORK_ERROR;
            waitLock = false;
            return;
        } catch (MqttPersistenceException e) {
            e.printStackTrace();
            addErrorCode = NETWORK_ERROR;
            waitLock = false;
            return;
        } catch (MqttException e) {
            e.printStackTrace();
            addErrorCode = NETWORK_ERROR;
            waitLock = false;
            return;
        }

        // Fixed option values passed to sendUpdateFWJob.
        int nAutoClose = CodeConverter.AUTO_CLOSE_TYPE_DISABLE;
        int nInitBCMType = InitBCMTypeResolver.INIT_BCM_TYPE_CLOSE;
        boolean enableDoorOnOff = true;

        // A null path and the "latestVersion" reply are both treated as "already up to date". In
        // that case the firmware job is not sent, so no 3003 result arrives and updateDB is called
        // directly.
        if (FWpath == null || FWpath.equals("latestVersion")) {
            // 이미 최신버젼 플래그 BEGIN
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (activity != null && !activity.isFinishing()) {
                        Toast toast = Toast.makeText(activity, R.string.upgrade_firm_latest, Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                }
            });
            // 이미 최신버젼 플래그 END
            updateDB();
        } else {
            // Progress comes back as JOB_UPDATE_FW results. onOBDResult starts updateDB only when
            // one of them reports endSize greater than zero.
            this.theVIManager.sendUpdateFWJob(FWpath, false, true, nAutoClose, nInitBCMType, enableDoorOnOff);
        }
    }

    /**
     * Runs either directly from updateFW, when the firmware is already latest, or on a new thread
     * after the firmware write ends. It downloads the DB file and sends the DB write job.
     */
    private void updateDB() {
        // 파일 다운로드 메시지 BEGIN
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (activity != null && mProgressDialog != null && mProgressDialog.isShowing()) {
                        mProgressDialog.setMessageText(activity.getResources().getString(R.string.vehicle_prefer_update_downloading));
                    }
                }
            });
        }
        // 파일 다운로드 메시지 END

        strReceivedDBVersion = strReceivedDBVersion.replace(" ", ",");
        String DBversion[] = strReceivedDBVersion.split(",");

        String strVIDcode = theVID.getVidecode();
        String strFirmwareVersion = strReceivedFWVersion.substring(strReceivedFWVersion.length() - 4);
        String strVehicleType = cVehicleInfo.getDBtype();
        String strListVersion = cVehicleInfo.getListVersion();
        String strConvCode = cVehicleInfo.getConvCode();
        String strDBversion = strReceivedDBVersion.substring(0, 5);

        if (!convCode.equals("")) {
            strConvCode = convCode;
        }

        String DB_PATH = "";
        try {
            DB_PATH = theNetworkService.downloadDB(activity, strVIDcode, strFirmwareVersion, strVehicleType, strListVersion, strConvCode, strDBversion);
        } catch (IOException e) {
            e.printStackTrace();
            /* 업데이트 서버 접근 실패 */
            addErrorCode = NETWORK_ERROR;
            waitLock = false;
            return;
        } catch (MqttPersistenceException e) {
            e.printStackTrace();
            addErrorCode = NETWORK_ERROR;
            waitLock = false;
            return;
        } catch (MqttException e) {
            e.printStackTrace();
            addErrorCode = NETWORK_ERROR;
            waitLock = false;
            return;
        }

        // A null path is recorded and reported as NETWORK_ERROR.
        if (DB_PATH != null) {
            // Fixed arguments for the DB write. Its progress comes back as JOB_UPDATE_DB results.
            this.theVIManager.sendUpdateDBJob(DB_PATH, true, 4, 0, true, "24");
        } else {
            addErrorCode = NETWORK_ERROR;
            // Ends the wait. The UI step dismisses the dialog and shows the network error toast.
            waitLock = false;

            // 이미 최신버젼 플래그 BEGIN
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (activity != null && mProgressDialog != null && mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }
                    if (activity != null && !activity.isFinishing()) {
                        Toast toast = Toast.makeText(activity, R.string.vehicle_prefer_error_network, Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                }
            });
            // 이미 최신버젼 플래그 END
        }
    }

    /**
     * On success, the only button shows a dialog that restarts the app. On failure, only
     * NETWORK_ERROR gets a message text, so every other code shows the header with an empty
     * message.
     */
    public void doExit() {
        Resources res = activity.getResources();
        String messageHeader = "";

        String message = "";
        if (addErrorCode == AsyncJobHandler.ADD_VEHCILE_SUCCESS) {
            messageHeader = res.getString(R.string.vehicle_prefer_add_success_header);
            message = res.getString(R.string.vehicle_prefer_update_success);
            Tools.showMessageDialog(activity, messageHeader, message, R.string.yes,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Schedule a restart of the main activity, then kill the process
                            PendingIntent RESTART_INTENT = PendingIntent.getActivity(activity.getBaseContext(), 0,
                                    new Intent(activity.getBaseContext(), AppMainActivity.class), PendingIntent.FLAG_IMMUTABLE);
                            AlarmManager mgr = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
                            mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 1000, RESTART_INTENT);
                            System.exit(2);
                        }
                    });
        } else {
            messageHeader = res.getString(R.string.vehicle_prefer_add_fail_header);
            if (addErrorCode == AsyncJobHandler.NETWORK_ERROR) {
                message = res.getString(R.string.vehicle_prefer_error_network);
            }
            Tools.showMessageDialog(activity, messageHeader, message, R.string.yes, null);
        }
    }

    /**
     * Called on the UI thread through OnOBDResult. It dispatches on the job id and advances the
     * chain by sending the next job or starting a thread.
     */
    public void onOBDResult(JobResult result) {
        switch (result.jobID) {
            case IJob.JOB_READ_SERIAL_NUMBER: // read serial number
                if (result.success) {
                    strSerialNumber = (((JobResult.ReadSerialNumberJobResult) result).serialNumber);
                    theVIManager.sendReadFWJob();
                }
                break;
            case IJob.JOB_UPDATE_FW: // update firmware
                JobResult.UpdateFWJobResult r = (JobResult.UpdateFWJobResult) result;
                // A failed result or a non-positive total ends the whole update with
                // FAIL_WRITE_FW_INFO, so the DB update is never attempted.
                if (r.success == false || r.totalSize <= 0) {
                    addErrorCode = AsyncJobHandler.FAIL_WRITE_FW_INFO;
                    waitLock = false;
                } else {
                    writtenByte = r.progressSize;
                    // A positive endSize marks the end of the firmware write. The DB download runs
                    // on a new thread to keep the UI thread free.
                    if (r.endSize > 0) {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                updateDB();
                            }
                        }).start();
                    }
                }
                break;
            case IJob.JOB_UPDATE_DB: // update DB
                JobResult.UpdateDBJobResult dResult = (JobResult.UpdateDBJobResult) result;
                // The check for a non-positive total also guards the percentage division below
                // against a zero divisor.
                if (dResult.success == false || dResult.totalSize <= 0) {
                    addErrorCode = AsyncJobHandler.FAIL_WRITE_DB_INFO;
                    waitLock = false;
                } else {
                    writtenByte = dResult.progressSize;
                    if (this.activity != null && this.mProgressDialog != null && mProgressDialog.isShowing()) {
                        this.activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                if (activity != null && mProgressDialog != null && mProgressDialog.isShowing()) {
                                    // Integer percentage, e.g. 512 of 2048 bytes gives 25. At
                                    // exactly 100 the reset message replaces the percentage text.
                                    if (dResult.progressSize * 100 / dResult.totalSize != 100) {
                                        mProgressDialog.setMessageText(String.format(activity.getResources().getString(R.string.vehicle_prefer_update_updating), dResult.progressSize * 100 / dResult.totalSize));
                                    } else {
                                        mProgressDialog.setMessageText(activity.getResources().getString(R.string.vehicle_prefer_update_reset));
                                    }
                                }
                            }
                        });
                    }
                    // The last DB chunk ends the wait. addErrorCode keeps its earlier value, which
                    // is success unless a failure was recorded.
                    if (dResult.endSize > 0) {
                        waitLock = false;
                    }
                }
                break;
            case IJob.JOB_READ_FW: // read firmware version
                if (result.success) {
                    JobResult.ReadFWJobResult fwResult = (JobResult.ReadFWJobResult) result;
                    strReceivedFWVersion = (fwResult.FWName);
                    theVIManager.sendReadDBJob();
                }
                break;
            case IJob.JOB_READ_DB: // read DB version
                if (result.success) {
                    JobResult.ReadDBJobResult dbResult = (JobResult.ReadDBJobResult) result;
                    strReceivedDBVersion = dbResult.DBName;
                }
                break;
        }

        // The version fields start empty and the serial number starts null, and each read is sent
        // only after the previous one succeeds. So this check normally passes only on a successful
        // JOB_READ_DB result. If any read fails, the chain stops and doProgress waits out its full
        // timeout.
        if (result.jobID == IJob.JOB_READ_FW ||
                result.jobID == IJob.JOB_READ_SERIAL_NUMBER ||
                result.jobID == IJob.JOB_READ_DB) {

            if (strReceivedFWVersion != null && strSerialNumber != null && strReceivedDBVersion != null) {
                if (strReceivedFWVersion.length() > 1 && strSerialNumber.length() > 1 && strReceivedDBVersion.length() > 1) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            updateFW();
                        }
                    }).start();
                }
            }
        }
    }

    @Override
    public void onExit() {
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
        activity.getApplicationContext().unbindService(mFrontEndConnection);
        theVIManager.unregisterVehicleFrontEndCallBack(this);
    }

    @Override
    public void OnOBDResult(final int command_id) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                JobResult aREsult = theVIManager.getTheJobResult(command_id);
                if (aREsult != null) {
                    onOBDResult(aREsult);
                }
            }
        });
    }

    private ServiceConnection mFrontEndConnection = new ServiceConnection() {
        // Creates the job manager over the bound service and registers this object, which ends
        // both waits in doProgress once the service reports a connection.
        public void onServiceConnected(ComponentName className, IBinder service) {
            VehicleFrontEndService.VehicleFrontEndServicelBinder binder = (VehicleFrontEndService.VehicleFrontEndServicelBinder) service;
            theVIFrontEndService = binder.getService();
            theVIManager = new VIJobManager(theVIFrontEndService);
            theVIManager.registerVehicleFrontEndCallBack(UpdateFWDBHandler.this);
            theVIFrontUtil = new VIFrontEndUtil(theVIFrontEndService);
        }

        public void onServiceDisconnected(ComponentName arg0) {
        }
    };
    VIFrontEndUtil theVIFrontUtil;
}
