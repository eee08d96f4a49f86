/*
 * Shows the app, firmware and database versions of the connected vehicle device and lets the user
 * start an app, firmware or DB upgrade. onResume binds VehicleFrontEndService; when it connects, a
 * VIJobManager is built and, once the device reports a connection, a firmware-read job is sent.
 * Each job result returns through OnOBDResult, which fetches the stored result on the UI thread,
 * records the firmware or DB version and redraws through initView. A successful firmware read
 * chains a DB read. initView starts a background MQTT firmware check whenever the shown firmware
 * name changes, while the static flags bFWupdateAfterdbUpdate and V2VehicleInfoList.dbUpdate
 * decide the DB button background.
 */
package kr.co.telvovo.viewcar.suz.corp.config;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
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

/**
 * Serves as the click listener for the four buttons and as the result callback that
 * onServiceConnected registers with the job manager.
 */
public class V2Upgrade extends Activity  implements OnClickListener, VIJobManager.IVehicleFrontEndResultCallBack {
    protected static final String TAG = "V2Upgrade";
    public static Logger logger = LoggerFactory.getLogger();

    /**
     * Static, so it outlives one instance of the screen. It is set true when a firmware update
     * finishes and cleared when a DB update finishes; while true, initView gives the DB button the
     * btn_upgrade_pre background.
     */
    static boolean bFWupdateAfterdbUpdate = false;
    View versionText, FWversionText, DBversionText;
    Button mBtnAppUpdate;
    Button mBtnDBUpdate;
    Button mBtnFWUpdate;

    VIDSharedPreference theSharedPref=null;
    private MVehicleInfo cVehicleInfo=null;
    private AsyncJobHandler mCommandJobHandler;
    /**
     * Stays null until onServiceConnected builds it; sending jobs from the click handlers and
     * callbacks needs the service to have been bound and connected first.
     */
    private VIJobManager mOBDJobManager =null;
    private String strSerialNumber;

    /**
     * Firmware name from the last successful read-firmware job; while null, initView shows the
     * unknown-version text and skips the network check.
     */
    private String strFWVersion = null;
    /**
     * Built in onOBDResult from the third and fourth comma-separated fields of the device's DB
     * name; null when the device reports no name.
     */
    private String strDBVersion = null;

    /**
     * Firmware name seen by the previous initView pass. Comparing against it makes
     * checkUpdateFWStatus run once per new firmware name instead of on every redraw.
     */
    private String strCheckFWVersion = null;
    private String strCheckDBVersion = null;

    private MVIDevice theVID;
    private VehicleFrontEndService theVIFrontEndService;
    /**
     * Filled by the worker thread in checkAppVersion. While it is null, the equals test in
     * initView fails, so the app button gets btn_upgrade_pre.
     */
    private String appGooglePlayVersionName = null;

    SharedPreferences prefs = null;
    String strMacAddress = "";

    boolean NoResponseFromOtherService = false;
    boolean fromVirgin = false;
    boolean isFirmwareUpdateFinished = false;
    public TimeOutProgressDialog mProgressDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v2_suz_upgrade);

        mBtnAppUpdate = (Button)findViewById(R.id.upgrade_app_btn);
        mBtnDBUpdate = (Button)findViewById(R.id.upgrade_db_button);
        mBtnFWUpdate = (Button)findViewById(R.id.upgrade_firm_btn);

        // onClick dispatches on these same four view ids.
        findViewById(R.id.upgrade_app_btn).setOnClickListener(this);
        findViewById(R.id.upgrade_db_button).setOnClickListener(this);
        findViewById(R.id.upgrade_firm_btn).setOnClickListener(this);
        findViewById(R.id.upgrade_close).setOnClickListener(this);

        // Defaults to false when the launching intent carries no NEED_UPGRADE extra.
        fromVirgin = getIntent().getBooleanExtra("NEED_UPGRADE", false);

        versionText = findViewById(R.id.up_app_version);
        FWversionText = findViewById(R.id.up_firm_version);
        DBversionText = findViewById(R.id.up_db_version);
    }

    @Override
    protected void onResume() {
        super.onResume();
        runVirginProcess();

        theSharedPref=VIDSharedPreference.getInstance(this);
        cVehicleInfo=theSharedPref.getSelectedVehicleInfo();
        getIntent();
        Intent serviceIntent = new Intent(this, VehicleFrontEndService.class);
        // Bound on the application context and unbound in onPause, so each resume after a pause
        // binds again and onServiceConnected rebuilds the job manager.
        getApplicationContext().bindService(serviceIntent, mConnection, Context.BIND_AUTO_CREATE);

        Intent i = new Intent();
        i.setAction("kr.co.telvovo.service.monitor.ACTION_MONITOR_STALL");
        getApplicationContext().sendBroadcast(i);

        // The store lookup runs off the UI thread. initView runs now with the cached store version
        // and runs again when the lookup returns.
        checkAppVersion();
        initView();

        // Reports a screen view to Google Analytics under the class name.
        String dTAG = getClass().getName();
        GoogleAnalyticsApplication application = (GoogleAnalyticsApplication) getApplication();
        Tracker mTracker = application.getDefaultTracker();
        mTracker.setScreenName(dTAG);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Must use the same context and connection object as the bind in onResume.
        getApplicationContext().unbindService(mConnection);
    }

    /**
     * Fetches the store version on a worker thread. An exception leaves the previous value in
     * place, and initView is posted back either way, so the app button always reflects the latest
     * lookup.
     */
    private void checkAppVersion() {
        new Thread(new Runnable() {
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
        }).start();
    }

    private void runVirginProcess(){

    }

    /**
     * Redraws the three version rows from the fields. It is called on resume, after the store
     * lookup and after each job result, so it must tolerate null versions.
     */
    private void initView() {
        View versionText = findViewById(R.id.up_app_version);
        if (versionText != null) {
            try {
                // The installed versionName comes from the package manager; if the package is not
                // found, the row shows the unknown-version text instead.
                String appVersionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
                ((TextView) versionText).setText(appVersionName);

                Log.d(TAG, "appVersionName : " + appVersionName + " appGooglePlayVersionName : " + appGooglePlayVersionName);

                // Example: installed 2.3 with store 2.3 gives btn_upgrade_nor. A store version of
                // 2.4, or a failed lookup that leaves null, gives btn_upgrade_pre.
                if (!appVersionName.equals(appGooglePlayVersionName)) {
                    mBtnAppUpdate.setBackgroundResource(R.drawable.btn_upgrade_pre);
                } else {
                    mBtnAppUpdate.setBackgroundResource(R.drawable.btn_upgrade_nor);
                }
            } catch (PackageManager.NameNotFoundException e) {
                ((TextView) versionText).setText(getResources().getString(R.string.upgrade_version_unkown));
                e.printStackTrace();
            }
        }

        View FWversionText = findViewById(R.id.up_firm_version);
        if (FWversionText != null) {
            try {
                if(strFWVersion != null) {
                    ((TextView) FWversionText).setText(strFWVersion);
                    // Example: the first read of "name v2.0" differs from the null check value, so
                    // the check starts and "name v2.0" is remembered. Later redraws with the same
                    // name skip the check.
                    if (!strFWVersion.equals(strCheckFWVersion)) {
                        checkUpdateFWStatus();
                    }
                    strCheckFWVersion = strFWVersion;
                } else {
                    ((TextView) FWversionText).setText(getResources().getString(R.string.upgrade_version_unkown));
                }
            } catch (Exception e) {
                ((TextView) FWversionText).setText(getResources().getString(R.string.upgrade_version_unkown));
                e.printStackTrace();
            }
        }

        View DBversionText = findViewById(R.id.up_db_version);
        if (DBversionText != null) {
            try {
                if(strDBVersion != null) {
                    ((TextView) DBversionText).setText(strDBVersion);

                    // The DB button state comes only from the two static flags; no server check is
                    // done here.
                    if(V2VehicleInfoList.dbUpdate || bFWupdateAfterdbUpdate)
                        mBtnDBUpdate.setBackgroundResource(R.drawable.btn_upgrade_pre);
                    else
                        mBtnDBUpdate.setBackgroundResource(R.drawable.btn_upgrade_nor);
                } else {
                    ((TextView) DBversionText).setText(getResources().getString(R.string.upgrade_version_unkown));
                }
            } catch (Exception e) {
                ((TextView) DBversionText).setText(getResources().getString(R.string.upgrade_version_unkown));
                e.printStackTrace();
            }

        }

    }

    //////////////UPGRADE///////////////////////////
    @Override
    public void onClick(View view) {
        getResources();
        switch(view.getId()) {
            case R.id.upgrade_app_btn:
                // Yes opens this package's store page through a market: URI. No does nothing.
                Tools.showYesNoDialog(this, R.string.upgader_app_title,
                    R.string.upgader_app_desc,
                    R.string.yes,
                    R.string.no,
                    new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse("market://details?id=" + getPackageName()));
                            startActivity(intent);
                        }
                    },
                    new OnClickListener() {

                        @Override
                        public void onClick(View v) {

                        }
                    }
                );


                break;

            case R.id.upgrade_firm_btn:

                // The broadcast is sent before the connection test, so it goes out even when the
                // toast then aborts the update.
                Intent i = new Intent();
                i.setAction("kr.co.telvovo.service.monitor.ACTION_MONITOR_STOP");
                getApplicationContext().sendBroadcast(i);


                // The toast path needs a bound service that reports not connected. If the service
                // is still null, the confirmation dialog is shown anyway.
                if (theVIFrontEndService != null && theVIFrontEndService.isConnected() == false) {
                    Toast toast = Toast.makeText(V2Upgrade.this, getText(R.string.is_obd_false_message).toString(), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER , 0, 0);
                    toast.show();
                    break;
                }
                Tools.showYesNoDialog(this,
                        R.string.upgrade_firm_title,
                        R.string.text_upgrade_firm_desc,
                        R.string.yes,
                        R.string.no,
                        new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                NoResponseFromOtherService = true;

                                // The firmware row shows the unknown text until the reads sent
                                // after the update refill it.
                                TextView upgradeFWText = (TextView) findViewById(R.id.up_firm_version);
                                upgradeFWText.setText(getResources().getString(R.string.upgrade_version_unkown));

                                UpdateFWTask _myTask2 = new UpdateFWTask(V2Upgrade.this);

                                _myTask2.setVIJobManager(mOBDJobManager);

                                // Task settings are a value of 30 for the wait after reset, a
                                // forced hardware reset after the update, and force-update off;
                                // UpdateFWTask defines their units and effects.
                                _myTask2.setTimeAfterReset(30);
                                _myTask2.setForceHWResetAfterUpdate(true);
                                _myTask2.setForceUpdate(false);
                                _myTask2.executeAsync(new UpdateFWTask.OnUpdateFWTaskListener() {
                                    @Override
                                    public void onUpdateFWTask(final TaskStatusBase.TaskStatus taskStatus) {
                                        // The dialog and the button change are posted to the UI
                                        // thread and skipped if the activity is already finishing.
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

                                        // The flag and the reads run on the listener's own thread,
                                        // outside the posted runnable. The flag makes the next
                                        // initView give the DB button btn_upgrade_pre; the reads
                                        // refill both version rows.
                                        bFWupdateAfterdbUpdate = true;
                                        mOBDJobManager.sendReadFWJob();
                                        mOBDJobManager.sendReadDBJob();
                                    }
                                });
                            }
                        },
                        new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                            }
                        }
                );
                break;

            case R.id.upgrade_db_button:
                Intent stopIntent = new Intent();
                stopIntent.setAction("kr.co.telvovo.service.monitor.ACTION_MONITOR_STOP");
                getApplicationContext().sendBroadcast(stopIntent);

                // warn when OBD is not connected
                if (theVIFrontEndService != null && theVIFrontEndService.isConnected() == false) {
                    Toast toast = Toast.makeText(V2Upgrade.this, getText(R.string.is_obd_false_message).toString(), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    break;
                }

                // A DB update is refused when both versions are known and the firmware name
                // contains "1.24" anywhere. With a null DB version this test is skipped and the
                // dialog is shown.
                if ((strDBVersion != null) && (strFWVersion != null) && (strFWVersion.indexOf("1.24") >= 0)) {
                    Tools.showMessageDialog(V2Upgrade.this,
                            R.string.db_update_error_fw_1_24_title,
                            R.string.db_update_error_fw_1_24_desc,
                            R.string.db_update_error_fw_1_24_yes
                    );
                    break;

                }

                Tools.showYesNoDialog(this, R.string.upgrade_db_title,
                                R.string.text_upgrade_db_desc,
                                R.string.yes,
                                R.string.no,
                                new OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        NoResponseFromOtherService = true;

                                        // The DB row shows the unknown text until the reads sent
                                        // after the update refill it.
                                        TextView upgradeDBText = (TextView) findViewById(R.id.up_db_version);
                                        upgradeDBText.setText(getResources().getString(R.string.upgrade_version_unkown));

                                        UpdateDBTask _myTask2 = new UpdateDBTask(V2Upgrade.this);

                                        _myTask2.setVIJobManager(mOBDJobManager);

                                        // Only the after-reset wait is set for the DB task;
                                        // UpdateDBTask defines its unit.
                                        _myTask2.setTimeAfterReset(30);
                                        _myTask2.executeAsync(new UpdateDBTask.OnUpdateDBTaskListener() {
                                            @Override
                                            public void onUpdateDBTask(final TaskStatusBase.TaskStatus taskStatus) {
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {

                                                        if (!V2Upgrade.this.isFinishing()) {
                                                            Tools.showMessageDialog(V2Upgrade.this, R.string.db_upgrade_complete,
                                                                    taskStatus.getDescription(V2Upgrade.this), R.string.close, null);

                                                            mBtnDBUpdate.setBackgroundResource(R.drawable.btn_upgrade_nor);
                                                        }

                                                        // Both flags are cleared whatever the task status,
                                                        // so the next initView gives the DB button
                                                        // btn_upgrade_nor.
                                                        V2VehicleInfoList.dbUpdate = false;
                                                        bFWupdateAfterdbUpdate = false;

                                                    }
                                                });

                                                // Re-reads firmware and DB from the listener's
                                                // thread so the rows show the versions after the
                                                // update.
                                                mOBDJobManager.sendReadFWJob();
                                                mOBDJobManager.sendReadDBJob();
                                            }
                                        });

                                    }
                                },
                                new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                    }
                                }
                );
                break;

            case R.id.upgrade_close:
                finish();
                break;
        }
    }

    /**
     * Casts by jobID, so each job id must arrive with its matching JobResult subclass. Failed
     * firmware or DB reads leave the previous version untouched.
     */
    public void onOBDResult(JobResult result) {
        switch(result.jobID) {
            case IJob.JOB_READ_SERIAL_NUMBER:
                JobResult.ReadSerialNumberJobResult serialResult = (JobResult.ReadSerialNumberJobResult) (result);
                strSerialNumber=serialResult.serialNumber;

                break;

            case IJob.JOB_READ_FW:
            if(result.success) {
                JobResult.ReadFWJobResult fwResult = (JobResult.ReadFWJobResult) (result);
                strFWVersion = fwResult.FWName;
                Log.d(TAG, "onOBDResult " + strFWVersion);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // When reached through OnOBDResult this is already the UI thread, so
                        // runOnUiThread runs the DB read at once. This chaining is how the DB row
                        // gets filled after the first firmware read.
                        mOBDJobManager.sendReadDBJob();
                    }
                });

            }
            break;

            case IJob.JOB_READ_DB:
                if(result.success) {
                    JobResult.ReadDBJobResult dbResult = (JobResult.ReadDBJobResult) (result);

                    // the DB name is comma separated; the third and fourth fields form the shown version
                    if (dbResult.DBName != null) {
                        // Example: "A,B,C,D,E" yields "C, D". A name with fewer than four fields
                        // keeps the old version, while a null name clears it.
                        String[] result_name = dbResult.DBName.split(",");
                        if (result_name.length >= 4) {
                            strDBVersion = result_name[2] + ", " + result_name[3];
                        }
                    } else {
                        strDBVersion = null;
                    }

                    Log.d(TAG, "onOBDResult " + strDBVersion);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void OnOBDResult(final int command_id) {
        runOnUiThread(new Runnable() {
            public void run() {
                JobResult aREsult = mOBDJobManager.getTheJobResult(command_id);
                if(aREsult!=null) {
                    onOBDResult(aREsult);
                    initView();
                }
            }
        });
    }

    ///////////////OBD-II///////////////////////////////////
    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder iservice) {
            // Cast to the service's own binder type to reach the service instance directly.
            VehicleFrontEndService.VehicleFrontEndServicelBinder binder =
                    (VehicleFrontEndService.VehicleFrontEndServicelBinder) iservice;
            theVIFrontEndService = binder.getService();

            // A new job manager is built on each connection, and this activity is registered as
            // the callback that receives results.
            mOBDJobManager = new VIJobManager(theVIFrontEndService);
            mOBDJobManager.registerVehicleFrontEndCallBack((VIJobManager.IVehicleFrontEndResultCallBack) V2Upgrade.this);

            // The Handler is created on the main thread because onServiceConnected runs there.
            // After 100 ms it shows a dialog that waits for the device connection, with a wait
            // value of 30.
            Handler mHandler = new Handler();
            mHandler.postDelayed(new Runnable() {
                public void run() {

                    new VIFrontEndUtil(theVIFrontEndService).waitForconnectionByDialog(30,V2Upgrade.this, new VIFrontEndUtil.IConnectionDialogListener() {
                        @Override
                        public void connectedStatus(boolean bIsconnected) {
                            if (bIsconnected) {
                                // Only the firmware read is sent here; the DB read follows from
                                // the chain in onOBDResult.
                                mOBDJobManager.sendReadFWJob();
                            }
                        }
                    });

                }
            }, 100);

        }

        @Override
        public void onServiceDisconnected(ComponentName className) {

        }
    };

    @Override
    public void onDestroy(){
        super.onDestroy();
    }

    /**
     * Worker-thread check against the server. The version sent is the text after the last "v",
     * e.g. "name v2.0" becomes "2.0"; with no "v", lastIndexOf gives -1 and the whole name is
     * sent.
     */
    private void checkUpdateFWStatus() {
        new Thread(new Runnable() {
            Integer ret = 0;

            @Override
            public void run() {
                if (getApplicationContext() != null) {
                    OnceMQTTComms theNetworkService = new OnceMQTTComms(getApplicationContext());
                    String version = strFWVersion.substring(strFWVersion.lastIndexOf("v") + 1, strFWVersion.length());

                    Log.d(TAG, "checkUpdateFWStatus version : " + version + " strFWVersion : " + strFWVersion + " strCheckFWVersion : " + strCheckFWVersion);

                    // Without a usable network, or if the call throws, ret stays 0.
                    if (theNetworkService.isUsableNetwork(getApplicationContext())) {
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
                            // A result of 0 sets v2_button_upgrade, 1 sets btn_upgrade_pre, and
                            // any other value leaves the firmware button unchanged.
                            if (ret == 0) {
                                mBtnFWUpdate.setBackgroundResource(R.drawable.v2_button_upgrade);
                            } else if (ret == 1) {
                                mBtnFWUpdate.setBackgroundResource(R.drawable.btn_upgrade_pre);
                            }
                        }
                    });
                }
            }
        }).start();
    }

    private void checkUpdateDBStatus() {
        AsyncMQTTService<Integer> _mqtt = new AsyncMQTTService<Integer>(V2Upgrade.this,
                new AsyncMQTTService.IMQTTService<Integer>() {
                    @Override
                    public Integer doNetworkJob(OnceMQTTComms theNetworkService) throws Exception {
                        Integer ret= theNetworkService.needUpgradeDb(strDBVersion);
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
                }
                , null);

        _mqtt.execute();
    }


}
