/*
 * A started service that runs door open and close commands through the vehicle front-end service.
 * In onCreate it binds to VehicleFrontEndService; the binding callback builds a VIJobManager and
 * registers this service for job results and connection events. onStartCommand reads the job id
 * from the "action" extra. Each command broadcasts a monitor-stall intent, then a worker thread
 * waits for the binding before posting the door command to the main thread. Job results come back
 * through OnOBDResult, and only a successful close is forwarded to WidgetBrodcastReceive.
 */
package kr.co.telvovo.viewcar.widget;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.util.Log;

import kr.co.telvovo.service.VIFrontEndUtil;
import kr.co.telvovo.service.VehicleFrontEndService;
import kr.co.telvovo.vi.job.VIFrontConnectionListener;
import kr.co.telvovo.vi.job.VIJobManager;
import kr.co.telvovo.viewcar.DoorCommandHandler;
import kr.co.telvovo.viewcar.jobs.IJob;
import kr.co.telvovo.viewcar.jobs.JobResult;

public class OBDConnectionService extends Service implements VIJobManager.IVehicleFrontEndResultCallBack, VIFrontConnectionListener {
    public static final String TAG = OBDConnectionService.class.getName();
    public static final int EXTRA_REMOTE_CLIENT_WIDGET = 0;

    /**
     * volatile so that the worker threads polling this flag see the write made in
     * onServiceConnected on the main thread.
     */
    private volatile boolean mService_connected = false;

    /**
     * Service connection to the front end
     */
    private ServiceConnection mFrontEndConnection = new ServiceConnection() {

        /**
         * Callback for service binding, passed to bindService()
         */
        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            mService_connected = true;
            Log.d(TAG,"onServiceConnected");

            // Get an instance of the front end service so we
            // can perform commands
            VehicleFrontEndService.VehicleFrontEndServicelBinder binder = (VehicleFrontEndService.VehicleFrontEndServicelBinder) service;
            // The binder is cast to the front-end binder type, so binding only works with
            // VehicleFrontEndService's binder.
            theVIFrontEndService = binder.getService();
            theVIManager = new VIJobManager(theVIFrontEndService);
            // Registration runs both ways: the job manager reports results to OnOBDResult, and the
            // front-end service reports connection changes to onConnected and onDisconnected.
            theVIManager.registerVehicleFrontEndCallBack(OBDConnectionService.this);
            theVIFrontEndService.register(OBDConnectionService.this);
        }

        // Nothing is reset here; mService_connected and the held references keep their values.
        @Override
        public void onServiceDisconnected(ComponentName className) {
        }
    };

    private VehicleFrontEndService theVIFrontEndService;
    VIFrontEndUtil theVIFrontUtil;
    VIJobManager theVIManager;
    Handler mHandler;

    public OBDConnectionService() {
    }

    @Override
    public void onCreate() {
        Log.d(TAG, "onCreate is called");

        // A Handler on the main looper, used by the command threads to run door commands on the
        // main thread.
        mHandler = new Handler(getApplicationContext().getMainLooper());

        Intent intent = new Intent(getApplicationContext(), VehicleFrontEndService.class);
        // BIND_AUTO_CREATE creates the front-end service if needed. The binding uses the
        // application context, matching the unbindService call in onDestroy.
        getApplicationContext().bindService(intent, mFrontEndConnection, Context.BIND_AUTO_CREATE);

        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // The listener is removed before unbinding so the front-end service no longer calls back
        // into a destroyed service. The null check covers a destroy that happens before the
        // binding completed.
        if (theVIFrontEndService != null)
            theVIFrontEndService.unRegister(this);
        getApplicationContext().unbindService(mFrontEndConnection);
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "onStartCommand is called");

        // A missing "action" extra gives 0. Ids other than open and close fall through the switch
        // and do nothing.
        int jobId = intent.getIntExtra("action", 0);

        switch (jobId) {
            // 문 열기
            case IJob.JOB_DOOR_OPEN:
                openDoorCommand();
                break;
            // 문 닫기
            case IJob.JOB_DOOR_CLOSE:
                closeDoorCommand();
                break;
        }

        // If the process is killed, the system does not restart the service or redeliver the
        // intent, so a command runs only when it is requested.
        return Service.START_NOT_STICKY;
    }

    private void openDoorCommand() {
        Log.d(TAG, "openDoorCommand");
        Intent monitor_stall_intent = new Intent();
        // The stall-monitor broadcast goes out immediately, before the wait for the front-end
        // binding.
        monitor_stall_intent.setAction("kr.co.telvovo.service.monitor.ACTION_MONITOR_STALL");
        getApplicationContext().sendBroadcast(monitor_stall_intent);

        // Waiting runs off the main thread because the binding callback is delivered on the main
        // thread. Blocking there would prevent the flag from ever becoming true. The flag is
        // checked every 100 ms, so a 350 ms bind finishes after four sleeps.
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (!mService_connected) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                Log.d(TAG, "openDoorCommand thread");

                Looper.prepare();
                // mHandler targets the main looper, so DoorCommandHandler is built and run on the
                // main thread, not on this worker.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Log.d(TAG, "openDoorCommand thread handler");
                        new DoorCommandHandler(theVIManager, getApplicationContext()).doorCommandOpen(true);
                    }
                });
            }
        }).start();
    }

    /**
     * Same flow as openDoorCommand, ending in doorCommandClose instead of doorCommandOpen.
     */
    private void closeDoorCommand() {
        Log.d(TAG, "closeDoorCommand");
        Intent monitor_stall_intent = new Intent();
        monitor_stall_intent.setAction("kr.co.telvovo.service.monitor.ACTION_MONITOR_STALL");
        getApplicationContext().sendBroadcast(monitor_stall_intent);

        new Thread(new Runnable() {
            @Override
            public void run() {
                while (!mService_connected) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                Log.d(TAG, "closeDoorCommand thread");

                Looper.prepare();
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Log.d(TAG, "closeDoorCommand thread handler");
                        new DoorCommandHandler(theVIManager, getApplicationContext()).doorCommandClose(true);
                    }
                });
            }
        }).start();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        Log.d(TAG, "onBind is called");
        // Returning null means clients cannot bind; the service is driven only through start
        // intents.
        return null;
    }

    /**
     * The door handler shows each door result; a done close is handed on to the widget's receiver,
     * which saves the parking spot. Connection events are not acted on here.
     */
    @Override
    public void OnOBDResult(int command_id) {
        // The result is fetched from the job manager by command id. An open result or a failed
        // close is not forwarded.
        JobResult res = theVIManager.getTheJobResult(command_id);
        if (command_id == IJob.JOB_DOOR_CLOSE && res != null && res.success) {
            // This is an explicit intent to WidgetBrodcastReceive. It carries the job id under
            // JOB_NAME plus the success flag and description.
            Intent result = new Intent(getApplicationContext(), WidgetBrodcastReceive.class);
            result.putExtra(WidgetBrodcastReceive.JOB_NAME, command_id);
            result.putExtra("isJobSuccess", res.success);
            result.putExtra("description", res.description);
            getApplicationContext().sendBroadcast(result);
        }
    }

    @Override
    public void onDisconnected() {
    }

    @Override
    public void onConnected() {
    }
}
