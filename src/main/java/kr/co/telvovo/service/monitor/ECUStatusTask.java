/*
 * A timer task whose run keeps looping as long as isRunning is true. It reads the stored VI device
 * password for the selected vehicle once. Then, every 2 seconds while the monitor service is
 * connected, it posts a password validation command followed by an ECU open-status request.
 * Because run returns only after stopTask clears the flag, it occupies the timer's thread until
 * then.
 */
package kr.co.telvovo.service.monitor;

import android.util.Log;

import java.util.TimerTask;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import kr.co.telvovo.vi.job.VIJobManager;
import kr.co.telvovo.viewcar.jobs.IJob;
import kr.co.telvovo.viewcar.jobs.JobResult;
import kr.co.telvovo.viewcar.model.MVehicleInfo;
import kr.co.telvovo.viewcar.suz.corp.config.VIDSharedPreference;

import viewcar.protocol.bcm.ECUOpenStatus;
import viewcar.protocol.bcm.ValidatePassword;

/**
 *
 * Vi Device의 Password Validate 및 ECU 상태를
 * 주기별로 Request 하기 위해 확인하는 Task
 *
 */
public class ECUStatusTask extends TimerTask implements VIJobManager.IVehicleFrontEndResultCallBack {
    VehicleMonitorService  theMonitorService;
    private static final String TAG = "ECUStatusTask";
    /**
     * Starts true, so the task polls as soon as the timer runs it. It is volatile because stopTask
     * is called from another thread.
     */
    volatile boolean   isRunning=true;
    private Lock mLock = new ReentrantLock();
    private Condition mLockChanged = mLock.newCondition();
    public ECUStatusTask(VehicleMonitorService  theMonitorService) {
        this.theMonitorService = theMonitorService;
    }

    /**
     * Integer codes for the ECU open states, in order: none, closed, initializing, open.
     */
    public static int ECUSTATUS_ECM_NONE          = 0;
    public static int ECUSTATUS_ECM_CLOSE         = 1;
    public static int ECUSTATUS_ECM_INTIALIZING   = 2;
    public static int ECUSTATUS_ECM_OPEN          = 3;
    JobResult.ECUOpenStatusJobResult  resultMsg = (JobResult.ECUOpenStatusJobResult)JobResult.makeJobResult(IJob.JOB_ECU_OPEN_STATUS,1, true);

    public boolean cancel()
    {
        return super.cancel();
    }
    @Override
    public void run() {
        Log.d(TAG, "run start");
        String theVipassword = null;
        if (isRunning)  {
            // With no selected vehicle the password stays null, and the loop only sleeps without
            // sending anything. The password is not reread inside the loop.
            MVehicleInfo mVehicle = VIDSharedPreference.getInstance(theMonitorService).getSelectedVehicleInfo();        // 차량 정보
            if (mVehicle != null) {
                int vehicleID = mVehicle.getId();
                theVipassword = VIDSharedPreference.getInstance(theMonitorService).getVIDeviceByVehicleID(vehicleID).getVidPassword();
            }
            while (isRunning) {
                if (theMonitorService.isConnected() && theVipassword!=null) {
                    // Validate password
                    theMonitorService.theVIManager.postOBDCommand(new ValidatePassword(theVipassword.getBytes()));
                    theMonitorService.theVIManager.postOBDCommand(new ECUOpenStatus());
                }
                try {
                    // An interrupt here is only printed and the loop goes on. Only clearing
                    // isRunning ends it, and the flag is checked after each sleep.
                    Thread.sleep(2*1000);  // 2초 텀으로 상태값을 요청.
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    @Override
    public void OnOBDResult(int command_id) {
    }

    public void stopTask() {
        isRunning = false;
    }

    /**
     * Only sets the flag. It does not restart a run that has already returned.
     */
    public void starTask() {
        isRunning = true;
    }

}
