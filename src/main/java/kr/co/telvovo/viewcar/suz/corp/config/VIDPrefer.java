/*
 * Settings screen for a vehicle interface device. It shows the stored DB, firmware and serial
 * versions as preference summaries, and it lets the user start a DB update, a firmware update or a
 * serial-number read. While the screen is resumed it binds to VehicleFrontEndService. The
 * connection callback builds the VIJobManager that all three click handlers use and registers this
 * activity for job results. Results come in through OnOBDResult, are fetched from the manager on
 * the UI thread and passed to onOBDResult. onPause unbinds and unregisters, so no results are
 * delivered between a pause and the next resume.
 */
package kr.co.telvovo.viewcar.suz.corp.config;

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

public class VIDPrefer extends PreferenceActivity implements VIJobManager.IVehicleFrontEndResultCallBack {
    /**
     * Log tag passed to LogMgt.debug.
     */
    private static final String STG = "PreferenceActivity";

    public static Logger logger = LoggerFactory.getLogger();

    /**
     * Set from the binder in onServiceConnected; the screen cannot reach the device until then.
     */
    private VehicleFrontEndService theVIFrontEndService;

    /**
     * Created in onServiceConnected and null until the service binds. The update handlers, the
     * serial-number handler and OnOBDResult all call it directly.
     */
    VIJobManager theVIManager;
    VIFrontEndUtil theVIFrontUtil;

    TripInfoDBHandler theTripDBHandler;

    /**
     * Filled in onCreate; used by preparService to find the selected vehicle.
     */
    VIDSharedPreference theSharedPref = null;

    public Preference dbUpdate = null;
    public Preference fwUpdate = null;
    public Preference fwSerailVersion = null;

    /**
     * Default SharedPreferences, where version strings are stored under the same keys as the
     * matching preferences.
     */
    SharedPreferences prefs = null;

    /**
     * Last serial number taken from a READ_SERIAL_NUMBER result.
     */
    private String strSerialNumber;
    private AsyncJobHandler mCommandJobHandler;

    String strMacAddress = "";

    // when set, serial number results are not shown to the user
    boolean NoResponseFromOtherService = false;

    /**
     * Posts the change to the UI thread so callers on other threads can use it. It then tells the
     * root adapter the data changed so the list redraws with the new summary.
     */
    public void resetSummary(final Preference pref, final String strAppend) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                pref.setSummary(strAppend);
                ((BaseAdapter) getPreferenceScreen().getRootAdapter()).notifyDataSetChanged();
            }
        });
    }

    /**
     * Shows a serial number read from the device and stores it under the firmware-version key.
     * onCreate reads the same key, so the value still shows the next time the screen opens.
     */
    public void alert_serail(final String serialNumber) {
        runOnUiThread(new Runnable() {
            public void run() {
                String oldVersion = prefs.getString("vid_prefer_firmware_version", "Serial Version");
                SharedPreferences.Editor s = prefs.edit();
                s.putString("vid_prefer_firmware_version", serialNumber);
                s.apply();
                resetSummary(fwSerailVersion, serialNumber);
                // Skips the dialog when the activity is already closing, because the result may
                // arrive late.
                if (!isFinishing()) {
                    Tools.showMessageDialog(
                            getApplicationContext(),
                            R.string.fw_serial_version,
                            serialNumber,
                            R.string.confirm,
                            null);
                }

            }

        });
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Finds the vehicle whose selected flag is 1 and queries its VI device by vehicle id; the
     * returned device is not stored here. When no vehicle is selected, nothing is queried.
     */
    public void preparService() {
        MVehicleInfo activeVehicleInfo = theSharedPref.getSelectedVehicleInfo();
        if (activeVehicleInfo != null) {
            theSharedPref.getVIDeviceByVehicleID(activeVehicleInfo.getId());
        }
    }

    /**
     * PreferenceActivity.addPreferencesFromResource is deprecated, which is why the warning is
     * suppressed.
     */
    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.layout.vid_prefer);

        LogMgt.debug(STG, "VIDPrefer onCreate1");

        // Keys must match those in R.layout.vid_prefer. dbUpdate and fwUpdate are null-checked
        // before their listeners are attached.
        dbUpdate = getPreferenceScreen().findPreference("vid_prefer_db_update");
        fwUpdate = getPreferenceScreen().findPreference("vid_prefer_firmware_update");
        fwSerailVersion = getPreferenceScreen().findPreference("vid_prefer_firmware_version");

        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        // set current DB version in db_update preference
        String dbVersion = prefs.getString("vid_prefer_db_update", "DB Version");
        // Shows "DB Version" until a version has been stored under this key.
        resetSummary(dbUpdate, dbVersion);

        // Passes the application context rather than this. getInstance rebuilds the singleton
        // whenever a different Context object is given, so this keeps one instance across screens.
        theSharedPref = VIDSharedPreference.getInstance(getApplicationContext());


        if (dbUpdate != null) {
            dbUpdate.setOnPreferenceClickListener( new Preference.OnPreferenceClickListener() {

                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // Nothing happens until the user confirms; the No listener is empty.
                    Tools.showYesNoDialog(
                            VIDPrefer.this
                            , R.string.db_update_title
                            , R.string.db_update_desc
                            , R.string.yes
                            , R.string.no
                            , new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Set before the task starts, so serial-number results that
                                    // arrive during or after the update do not open a dialog. Only
                                    // a tap on the serial preference clears it again.
                                    NoResponseFromOtherService = true;
                                    UpdateDBTask taskDb = new UpdateDBTask(VIDPrefer.this);
                                    taskDb.setVIJobManager(theVIManager);
                                    taskDb.setTimeAfterReset(30);
                                    // The listener's thread is not fixed here, so the dialog is
                                    // posted through runOnUiThread.
                                    taskDb.executeAsync(new UpdateDBTask.OnUpdateDBTaskListener() {

                                        @Override
                                        public void onUpdateDBTask(
                                                final TaskStatusBase.TaskStatus taskStatus) {
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (isFinishing() == false) {
                                                        Tools.showMessageDialog(
                                                                getApplicationContext(),
                                                                R.string.db_upgrade_complete,
                                                                taskStatus.getDescription(VIDPrefer.this),
                                                                R.string.close, null);
                                                    }
                                                }
                                            });

                                            // After the task reports, the device is asked again
                                            // for its firmware and DB versions.
                                            theVIManager.sendReadFWJob();
                                            theVIManager.sendReadDBJob();

                                        }

                                    });

                                }


                            }
                            , new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                }
                            });
                    // Returning false leaves the click unconsumed, so the default preference
                    // handling still runs.
                    return false;
                }

            });
        }
        if (fwUpdate != null) {

            fwUpdate.setOnPreferenceClickListener( new Preference.OnPreferenceClickListener() {

                @Override
                public boolean onPreferenceClick(Preference preference) {
                    Tools.showYesNoDialog(
                            VIDPrefer.this
                            , R.string.fw_update_title
                            , R.string.fw_update_desc
                            , R.string.yes
                            , R.string.no
                            , new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Same suppression of serial-number dialogs as in the DB
                                    // update path.
                                    NoResponseFromOtherService = true;
                                    UpdateFWTask taskFw = new UpdateFWTask(VIDPrefer.this);
                                    taskFw.setVIJobManager(theVIManager);
                                    taskFw.setTimeAfterReset(30);
                                    // Unlike the DB task, this one also asks for a hardware reset
                                    // after updating, and does not force an update.
                                    taskFw.setForceHWResetAfterUpdate(true);
                                    taskFw.setForceUpdate(false);
                                    taskFw.executeAsync(new UpdateFWTask.OnUpdateFWTaskListener() {
                                        @Override
                                        public void onUpdateFWTask(final TaskStatusBase.TaskStatus taskStatus) {
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (isFinishing() == false) {
                                                        Tools.showMessageDialog(
                                                                VIDPrefer.this,
                                                                R.string.fw_upgrade_complete,
                                                                taskStatus.getDescription(VIDPrefer.this),
                                                                R.string.close, null);
                                                    }
                                                }
                                            });

                                            theVIManager.sendReadFWJob();
                                            theVIManager.sendReadDBJob();
                                        }
                                    });
                                }
                            }
                            , new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                }
                            });
                    return false;
                }

            });
        }


        // set current FW version in fw_version preference

        String fwVersion = prefs.getString("vid_prefer_firmware_update", "FW Version");
        // Default summaries ("FW Version", "Serial Version") show until values are stored.
        resetSummary(fwUpdate, fwVersion);
        String serailVersion = prefs.getString("vid_prefer_firmware_version", "Serial Version");
        resetSummary(fwSerailVersion, serailVersion);

        // Tapping the serial preference sends a read job. The answer comes back asynchronously
        // through OnOBDResult and then alert_serail.
        fwSerailVersion.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference arg0) {
                // Cleared first so that this read's result is shown, even after an earlier update
                // set the flag.
                NoResponseFromOtherService = false;
                theVIManager.sendReadSerialNumberJob();

                return false;
            }


        });


        preparService();


    }

    /**
     * Only READ_SERIAL_NUMBER results are handled; other job IDs are ignored. The cast relies on
     * that job ID always carrying a ReadSerialNumberJobResult.
     */
    public void onOBDResult(JobResult result) {
        // serial number read result
        if (result.jobID == IJob.JOB_READ_SERIAL_NUMBER) {
            JobResult.ReadSerialNumberJobResult dResult = (JobResult.ReadSerialNumberJobResult) result;
            strSerialNumber = dResult.serialNumber;
            if (NoResponseFromOtherService == false)
                alert_serail(strSerialNumber);
        }
    }

    /**
     * Connection shared by bindService in onResume and unbindService in onPause; the same object
     * must be used for both calls.
     */
    private ServiceConnection mFrontEndConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // The cast relies on the service returning its own binder type, which a service in the
            // same process does.
            VehicleFrontEndService.VehicleFrontEndServicelBinder binder = (VehicleFrontEndService.VehicleFrontEndServicelBinder) service;
            theVIFrontEndService = binder.getService();
            // A new manager is built on each connection, which happens once per resume because
            // onPause unbinds.
            theVIManager = new VIJobManager(theVIFrontEndService);
            theVIManager.registerVehicleFrontEndCallBack(VIDPrefer.this);
            theVIFrontUtil = new VIFrontEndUtil(theVIFrontEndService);
        }

        // Nothing is reset on disconnect, so the old manager and service references remain in
        // place.
        @Override
        public void onServiceDisconnected(ComponentName className) {
        }
    };


    @Override
    protected void onResume() {
        super.onResume();

        // Binds on every resume and unbinds on every pause, using the application context for
        // both. BIND_AUTO_CREATE starts the service if it is not already running.
        Intent i2 = new Intent(this.getApplicationContext(), VehicleFrontEndService.class);
        getApplicationContext().bindService(i2, mFrontEndConnection, Context.BIND_AUTO_CREATE);


    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregistering stops result callbacks into a paused activity. The null check covers a
        // pause that happens before the connection was ever made.
        getApplicationContext().unbindService(mFrontEndConnection);
        if (theVIManager != null) {
            theVIManager.unregisterVehicleFrontEndCallBack(this);
        }

    }

    /**
     * The callback carries only a command id. The full result is pulled from the manager on the UI
     * thread, and a null result is ignored.
     */
    @Override
    public void OnOBDResult(final int command_id) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                JobResult aREsult = theVIManager.getTheJobResult(command_id);
                if (aREsult != null) {
                    onOBDResult(aREsult);
                }
            }
        });
    }
}
