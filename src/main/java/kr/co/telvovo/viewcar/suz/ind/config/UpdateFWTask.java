/*
 * Runs a device firmware update as one blocking sequence on a single-thread executor, while a
 * progress dialog on the main thread shows each stage. execute first reads the serial number, DB
 * version and firmware version from the device through VIJobManager callbacks. It then asks the
 * server over MQTT for a firmware path, sends the update job, and polls until its callback reports
 * success or failure. Finally it waits the configured reset time. setVIJobManager must be called
 * before execute, because readVIDInfo and the update callback both use theManager. executeAsync
 * runs execute on a fresh HandlerThread and hands the status to a listener.
 */
package kr.co.telvovo.viewcar.suz.ind.config;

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
     * Receives the final status from executeAsync, called on that method's background
     * HandlerThread rather than the main thread.
     */
    public static interface OnUpdateFWTaskListener {
        void onUpdateFWTask(TaskStatusBase.TaskStatus taskStatus);
    }

    /**
     * Seconds the worker sleeps after the update while the reboot message shows; it stays 0 unless
     * setTimeAfterReset is called.
     */
    private int timeAfterResetSec;
    private boolean forceHWResetAfterUpdate = true;
    /**
     * When true, the firmware request carries a fixed version instead of the one read from the
     * device, and the flag is also passed to sendUpdateFWJob.
     */
    private boolean forceUpdate = false;
    /**
     * Held in a field so finish can cancel a server request that is still in flight.
     */
    private MQTTTask<String> downloadFWTask;
    protected Handler uiHandler;
    private CustomProgressDialog progressDialog;
    protected Activity activity;
    /**
     * Assigned by each execute call; finish dereferences it, so finish must only be called after
     * execute has submitted work.
     */
    protected Future <Void> future;
    /**
     * A single thread, so runs from repeated execute calls queue one after another instead of
     * overlapping.
     */
    protected ExecutorService executor;
    public VIJobManager theManager;
    /**
     * Written by the update callback on whatever thread delivers job results and polled by the
     * executor thread, hence volatile.
     */
    private volatile boolean resultRecevied = false;

    /**
     * The Activity supplies strings, preferences and the dialog context; the handler is bound to
     * the main looper so dialog calls run on the UI thread.
     */
    public UpdateFWTask(Activity activity){
        this.activity = activity;
        executor = Executors.newFixedThreadPool(1);
        uiHandler = new Handler(Looper.getMainLooper());
        progressDialog = new CustomProgressDialog(activity);
    }

    public void setVIJobManager(VIJobManager me) {
        theManager = me;
    }

    public void setForceHWResetAfterUpdate(boolean forceHWResetAfterUpdate){
        this.forceHWResetAfterUpdate = forceHWResetAfterUpdate;
    }

    public void setTimeAfterReset(int timeAfterResetSec){
        this.timeAfterResetSec = timeAfterResetSec;
    }

    public void setForceUpdate(boolean forceUpdate) {
        this.forceUpdate = forceUpdate;
    }

    /**
     * Cancels the worker with interrupt, which breaks it out of its sleeps, and cancels any
     * pending MQTT request. The update callback also calls this on failure.
     */
    public void finish() {
        future.cancel(true);
        if(downloadFWTask != null){
            downloadFWTask.cancel();
        }
    }

    /**
     * Returns at once; each call starts its own HandlerThread, which quits after the listener has
     * run.
     */
    public void executeAsync(final OnUpdateFWTaskListener taskStatusListener){
        final HandlerThread executeThread = new HandlerThread("UpdateFWTask");
        executeThread.start();
        Handler taskHandler = new Handler(executeThread.getLooper());
        taskHandler.post(new Runnable() {
            @Override
            public void run() {
                TaskStatusBase.TaskStatus taskStatus = execute();
                if(taskStatusListener != null){
                    taskStatusListener.onUpdateFWTask(taskStatus);
                }
                executeThread.quit();
            }
        });
    }

    /**
     * Blocks the caller until the worker ends, so it should run off the main thread (executeAsync
     * does this), since the dialog show, updates and dismiss are all posted to the main looper.
     */
    public TaskStatusBase.TaskStatus execute(){
        // A one-element array lets the Callable and callbacks write the result. It starts as
        // UPGRADE_CANCEL, which is returned if the worker throws, is cancelled, or the activity
        // finishes before a path arrives.
        final TaskStatusBase.TaskStatus[] taskStatus = new TaskStatusBase.TaskStatus[1];
        taskStatus[0] = TaskStatusBase.TaskStatus.UPGRADE_CANCEL;

        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                progressDialog.show();
            }
        });

        future = executor.submit(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                updateDialogMessage(activity.getString(R.string.vid_info_check));

                // SerialNumber, DBVersion, FirmwareVer
                String[] strSerialNumber = new String[1];
                String[] strReceivedDBVersion = new String[1];
                String[] strReceivedFWVersion = new String[1];
                // If readVIDInfo gives up, a value can stay null; the substring calls below then
                // throw, ending the worker with the status still UPGRADE_CANCEL.
                readVIDInfo(strSerialNumber, strReceivedDBVersion, strReceivedFWVersion);
                Log.e("TEST", strSerialNumber[0] + ", " + strReceivedDBVersion[0] + ", " + strReceivedFWVersion[0]);
                Thread.sleep(1L);

                updateDialogMessage(activity.getString(R.string.fw_download));
                String fwPath = null;

                VIDSharedPreference vidSharedPreference = VIDSharedPreference.getInstance(activity.getApplicationContext());
                MVehicleInfo vehicleInfo = vidSharedPreference.getSelectedVehicleInfo();
                if(vehicleInfo != null) {
                    MVIDevice videvice = vidSharedPreference.getVIDeviceByVehicleID(vehicleInfo.getId());
                    final String strVIDcode = videvice.getVidecode();

                    // TEST : 아래 값 셋팅하면 현재FW 버전과 상관없이 강제로 예전FW다운로드
                    final String strFirmwareVersion;
                    if (forceUpdate) {
                        strFirmwareVersion = "0.1";
                    } else {
                        // Keeps the last four characters of the firmware name; for example, a name
                        // ending in 1234 sends 1234, and a name shorter than four characters
                        // throws.
                        strFirmwareVersion = strReceivedFWVersion[0].substring(strReceivedFWVersion[0].length() - 4);
                    }
                    final String strVehicleType = vehicleInfo.getDBtype();
                    final String strListVersion = vehicleInfo.getListVersion();
                    final String strConvCode = vehicleInfo.getConvCode();
                    // First five characters of the DB name; for example, 12345678 gives 12345.
                    final String strDBversion = strReceivedDBVersion[0].substring(0, 5);

                    downloadFWTask = new MQTTTask<String>(activity.getApplicationContext());
                    boolean fwPathReceived = false;
                    // Retries while the reply is null or networkError, each request with a 60
                    // second timeout, until another string arrives or the activity is finishing;
                    // any other string, latestVersion included, ends the loop.
                    do {
                        if (fwPath == null || fwPath.equals("networkError")) {
                            Log.e("TEST", "Try to get FW " + fwPath + "activity.isFinishing() == " + activity.isFinishing() + activity.getClass().getName());
                            Thread.sleep(1L);

                            fwPath = downloadFWTask.execute(new MQTTTask.IMQTTask<String>() {
                                @Override
                                public String doNetworkJob(OnceMQTTComms webServiceHandler) throws Exception {
                                    return webServiceHandler.downloadFirmware(activity, strVIDcode, strFirmwareVersion, strVehicleType, strListVersion, strConvCode, strDBversion);
                                }
                            }, 60 * 1000);
                        } else {
                            Thread.sleep(2000L);
                            Log.e("TEST", "FW Path : " + fwPath);
                            fwPathReceived = true;
                            break;
                        }
                    } while (activity != null && !activity.isFinishing());
                    // Activity finished before a firmware path was obtained
                    if (!fwPathReceived) {
                        // Status stays UPGRADE_CANCEL.
                        return null;
                    }
                } else {
                    // Nothing is requested from the server when no vehicle is selected.
                    taskStatus[0] = TaskStatusBase.TaskStatus.UPGRADE_NO_SELECTED_VEHICLE_FAIL;
                    return null;
                }

                // latestVersion is a reply rather than a path, so nothing is written to the
                // device.
                if(fwPath.equals("latestVersion")) {
                    taskStatus[0] = TaskStatusBase.TaskStatus.UPGRADE_FW_LATEST_VERSION;
                    return null;
                }

                updateDialogMessage(activity.getString(R.string.fw_update_bracket_title));

                int autoCloseType = CodeConverter.AUTO_CLOSE_TYPE_DISABLE;
                int initBCMType = InitBCMTypeResolver.INIT_BCM_TYPE_CLOSE;
                boolean doorOnOffEnable = false;
                // autoCloseType and initBCMType come from the vehicle's conversion code;
                // initBCMType stays INIT_BCM_TYPE_CLOSE when the plate's vidauto_door_onoff
                // preference is off.
                if(vehicleInfo != null) {
                    autoCloseType = CodeConverter.getAutoCloseTypeFromJastekCode(vehicleInfo.getConvCode());
                    // Per-vehicle preferences are a file named by the plate, the same file
                    // V2ConfigAppOption writes.
                    SharedPreferences plateNumPref = activity.getSharedPreferences(vehicleInfo.getPlatename(), Context.MODE_PRIVATE);
                    doorOnOffEnable = plateNumPref.getBoolean("vidauto_door_onoff", true);
                    if (doorOnOffEnable) {
                        initBCMType = CodeConverter.getInitBCMTypeFromJastekCode(vehicleInfo.getConvCode());
                    }
                }
                Thread.sleep(1L);
                // Reset before registering, so a flag left true by an earlier run cannot end the
                // wait at once.
                resultRecevied = false;
                // Any failed job result records UPGRADE_WRITE_FAIL, shows the job's description
                // and calls finish. A successful JOB_UPDATE_FW result updates the percentage and,
                // once endSize is positive, records UPGRADE_OK.
                final VIJobManager.IVehicleFrontEndResultCallBack updateCallBack = new VIJobManager.IVehicleFrontEndResultCallBack(){
                    @Override
                    public void OnOBDResult(final int command_id) {
                        final JobResult result = theManager.getTheJobResult(command_id);
                        if (result.success == false) {
                            taskStatus[0] = TaskStatusBase.TaskStatus.UPGRADE_WRITE_FAIL;
                            theManager.unregisterVehicleFrontEndCallBack(this);
                            String strMsg = result.description;
                            updateDialogMessage(strMsg);
                            // finish interrupts the worker's sleep below, so future.get in execute
                            // throws, and the status written above is what execute returns.
                            finish();
                            resultRecevied = true;
                        } else {
                            // Firmware update job progress
                            if (command_id == IJob.JOB_UPDATE_FW) {
                                final JobResult.UpdateFWJobResult dResult = (JobResult.UpdateFWJobResult) result;
                                // Integer percentage; for example, 512 of 2048 gives 25, and
                                // exactly 100 is not displayed.
                                if (dResult.progressSize * 100 / dResult.totalSize != 100) {
                                    Log.d("TEST","UPDATE " + dResult.progressSize * 100 / dResult.totalSize);
                                    updateDialogMessage(activity.getString(R.string.fw_update_bracket_title) + " " + dResult.progressSize * 100 / dResult.totalSize + "%");
                                }
                                // A positive endSize is treated as completion and ends the wait
                                // loop.
                                if (dResult.endSize > 0) {
                                    taskStatus[0] = TaskStatusBase.TaskStatus.UPGRADE_OK;
                                    resultRecevied = true;
                                    theManager.unregisterVehicleFrontEndCallBack(this);
                                }
                            }
                        }
                    }
                };
                // Registered before the job is sent so no early result is missed.
                theManager.registerVehicleFrontEndCallBack(updateCallBack);

                // The status returned is whatever the callback has written. The job waits until
                // the callback reports success or failure.
                try {
                    theManager.sendUpdateFWJob(
                            (new String(fwPath)),
                            forceHWResetAfterUpdate,
                            forceUpdate,
                            autoCloseType,
                            initBCMType,
                            doorOnOffEnable
                    );
                    // There is no timeout: the loop ends only when the callback sets the flag or
                    // finish interrupts the thread.
                    while (!resultRecevied) {
                        Thread.sleep(100L);
                    }
                } finally {
                    // Also runs when the wait is interrupted, so the callback does not outlive
                    // this run.
                    theManager.unregisterVehicleFrontEndCallBack(updateCallBack);
                }
                Log.e("TEST", "[Update DB Done]");
                Log.e("TEST", "[Update FW Done]");
                Thread.sleep(1L);

                updateDialogMessage(activity.getString(R.string.vid_reboot_wait));
                // For example, timeAfterResetSec 5 gives a 5000 ms sleep.
                Thread.sleep(timeAfterResetSec * 1000);

                return null;
            }
        });

        try{
            // Waits for the worker; an exception or cancellation is caught, its cause printed, and
            // the returned status is whatever was last written.
            future.get();
        } catch (Exception e){
            if(e.getCause() != null) {
                e.getCause().printStackTrace();
            }
            future.cancel(true);
        }

        // Posted after show and every message update of this run, so on the main looper the
        // dismiss runs after them.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                progressDialog.dismiss();
            }
        });

        return taskStatus[0];
    }

    /**
     * Replaces the whole text with the upgrade-progress heading plus the new line; it can be
     * called from any thread because it posts to the main looper.
     */
    private void updateDialogMessage(final String additionalMessage) {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                String message = activity.getResources().getString(R.string.upgrade_progress);
                message += "\n" + additionalMessage;
                progressDialog.setMessageText(message);
            }
        });
    }

    /**
     * Fills the three one-element arrays from device read jobs. It sends all three reads, then
     * about every 100 ms re-sends whichever value is still null or empty, until all three are set
     * or the counter passes 100. It returns normally either way, so callers see possible nulls.
     */
    private void readVIDInfo(final String[] strSerialNumber, final String[] strReceivedDBVersion, final String[] strReceivedFWVersion) throws Exception {
        final boolean[] readSerialFailed = {true};
        final boolean[] readDBFailed = {true};
        final boolean[] readFWFailed = {true};

        VIJobManager.IVehicleFrontEndResultCallBack theCallBack = new VIJobManager.IVehicleFrontEndResultCallBack(){
            @Override
            public void OnOBDResult(final int command_id ) {
                final JobResult result = theManager.getTheJobResult(command_id);

                // Serial number read job
                if(command_id == IJob.JOB_READ_SERIAL_NUMBER && result != null) {
                    if(result.success == true) {
                        // The casts rely on the job manager returning the matching result subclass
                        // for each command id.
                        strSerialNumber[0] = ((JobResult.ReadSerialNumberJobResult)result).serialNumber;
                        Log.e("TEST", strSerialNumber[0]);
                    } else {
                        readSerialFailed[0] = true;
                    }
                }

                // DB version read job
                if(command_id == IJob.JOB_READ_DB) {
                    if(result.success == true) {
                        strReceivedDBVersion[0] = ((JobResult.ReadDBJobResult)result).DBName;
                        Log.e("TEST", strReceivedDBVersion[0]);
                    } else {
                        readDBFailed[0] = true;
                    }
                }
                // Firmware version read job
                if(command_id == IJob.JOB_READ_FW) {
                    if(result.success == true) {
                        strReceivedFWVersion[0] = ((JobResult.ReadFWJobResult)result).FWName;
                        Log.e("TEST", strReceivedFWVersion[0]);
                    } else {
                        readFWFailed[0] = true;
                    }
                }
            }
        };
        // Registered before sending so the replies to the first reads are caught, and unregistered
        // in finally even if a sleep is interrupted.
        theManager.registerVehicleFrontEndCallBack(theCallBack);
        try {

        theManager.sendReadDBJob();
        theManager.sendReadSerialNumberJob();
        theManager.sendReadFWJob();
        boolean readOK = false;
        int nCount = 0;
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

            // Re-sending can leave several reads of one kind pending; a later reply just
            // overwrites the same slot.
            if (strSerialNumber[0] == null || strSerialNumber[0].length() < 1)
                theManager.sendReadSerialNumberJob();
            if (strReceivedDBVersion[0] == null || strReceivedDBVersion[0].length() < 1)
                theManager.sendReadDBJob();
            if (strReceivedFWVersion[0] == null || strReceivedFWVersion[0].length() < 1)
                theManager.sendReadFWJob();

            // Checked before the completion test, so the loop stops after 101 full rounds of
            // roughly 101 ms each, about ten seconds.
            if (nCount++ > 100){
                Log.e("readVIDInfo failed", strSerialNumber[0]);
                break;
            }

            if (strSerialNumber[0] == null || strReceivedDBVersion[0] == null || strReceivedFWVersion[0] == null
                    || strSerialNumber[0].length() <= 0 || strReceivedDBVersion[0].length() <= 0 || strReceivedFWVersion[0].length() <= 0)
                readOK = false;
            else
                readOK = true;
            Thread.sleep(100L);
        }

        } finally {
            theManager.unregisterVehicleFrontEndCallBack(theCallBack);
        }
    }
}
