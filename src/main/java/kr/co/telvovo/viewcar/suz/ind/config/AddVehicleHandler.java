/*
 * Registers a vehicle and its device, driving data and repair shop, and reports the outcome in a
 * dialog. doProgress pulls the four models from an IVehicleSetupDataProvicer and builds the user
 * record from preferences. It checks the repair shop authorization code with the server and sends
 * everything in one container, then saves the vehicle locally and imports recent driving records.
 * Every step writes its outcome to addErrorCode, and doExit, reached through onExit, reads that
 * code and cVehicleInfo, so it must run after doProgress. The success path ends by restarting the
 * main screen, and isFinished is raised when a dialog or timeout ends the flow.
 */
package kr.co.telvovo.viewcar.suz.ind.config;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;

import java.io.IOException;
import java.text.ParseException;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kr.co.telvovo.server.OnceMQTTComms;
import kr.co.telvovo.service.monitor.VehicleMonitorEndUtil;
import kr.co.telvovo.viewcar.AppMainActivity;
import kr.co.telvovo.viewcar.LogMgt;
import kr.co.telvovo.viewcar.R;
import kr.co.telvovo.viewcar.db.SQLHelper;
import kr.co.telvovo.viewcar.db.TripInfoDBHandler;
import kr.co.telvovo.viewcar.model.MDrivingInfo;
import kr.co.telvovo.viewcar.model.MDrivingRecord;
import kr.co.telvovo.viewcar.model.MRepairShop;
import kr.co.telvovo.viewcar.model.MRepairShopUser;
import kr.co.telvovo.viewcar.model.MVIDUser;
import kr.co.telvovo.viewcar.model.MVIDevice;
import kr.co.telvovo.viewcar.model.MVehicleContainer;
import kr.co.telvovo.viewcar.model.MVehicleInfo;
import kr.co.telvovo.viewcar.mqttservice.AsyncMQTTService;
import kr.co.telvovo.viewcar.suz.ind.setup.ActivitySetup;
import kr.co.telvovo.viewcar.tools.TimeOutProgressDialog;
import kr.co.telvovo.viewcar.tools.Tools;

import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttPersistenceException;

public class AddVehicleHandler extends AsyncJobHandler {
    private static final String TAG = "AddVehicleHandler";
    /**
     * Created only by showTimeoutPopup; stays null on every other path.
     */
    TimeOutProgressDialog progressDialog;

    /**
     * Outcome of the last doProgress run, read by doExit to pick the dialog. It starts as success,
     * so each failure branch must overwrite it before returning.
     */
    int addErrorCode = ADD_VEHCILE_SUCCESS;
    boolean onceCheckRegisteredVehcile = false;
    Map<Integer, MVehicleInfo> rVehicleMap = null;
    private MVehicleInfo cVehicleInfo = null;
    private VIDSharedPreference theSharedPref = null;
    private IVehicleSetupDataProvicer control = null;
    /**
     * A nonzero value replaces the provider's total distance before the driving info is saved;
     * zero keeps the provider's value.
     */
    private int totalDistance = 0;
    /**
     * Default shared preferences, read by addVehicleNaddVIDUser for the optional blood type,
     * gender and birth fields.
     */
    private SharedPreferences savedPref = null;

    boolean isVirgin = false;
    private String sVIDCode = null;
    /**
     * showAlertDialog gates every dialog in doExit, and isFinished is set when a closing dialog is
     * confirmed or the timeout popup expires.
     */
    public boolean shouldUpdateDB = true;
    public boolean showAlertDialog = true;
    public boolean isFinished = false;
    /**
     * Picks the flow. DISPATCH_VEHICLE_FROM_MENU skips all server traffic, and ADD_VEHICLE changes
     * how success is shown. Constructors without a mode keep VIRGIN_INSTALL.
     */
    private int setupMode = ActivitySetup.VIRGIN_INSTALL;

    /**
     * Created on first use in addDrivingRecordsToDB and reused for later records.
     */
    SQLHelper sqlHelper = null;

    /**
     * Supplies the four models doProgress validates. A null result from any getter becomes a
     * specific error code rather than an exception.
     */
    public interface IVehicleSetupDataProvicer {
        MVehicleInfo getInfoForVehicleInfo();

        MDrivingInfo getInfoForDrivingInfo();

        MVIDevice getInfoForVIDdevice();

        MRepairShop getInfoForRepairShop();
    }

    /**
     * Uses the default setup mode and resets isFinished for a new run.
     */
    public AddVehicleHandler(Looper looper, Activity activity, IVehicleSetupDataProvicer control, boolean isVirgin) {
        super(looper, activity);
        this.activity = activity;
        this.control = control;
        this.theSharedPref = VIDSharedPreference.getInstance(activity);
        this.isVirgin = isVirgin;
        savedPref = PreferenceManager.getDefaultSharedPreferences(activity);
        isFinished = false;
    }

    /**
     * Same as the four-argument constructor, but records the caller's setup mode.
     */
    public AddVehicleHandler(Looper looper, Activity activity, IVehicleSetupDataProvicer control, boolean isVirgin, int setupMode) {
        super(looper, activity);
        this.activity = activity;
        this.control = control;
        this.theSharedPref = VIDSharedPreference.getInstance(activity);
        this.isVirgin = isVirgin;
        savedPref = PreferenceManager.getDefaultSharedPreferences(activity);
        isFinished = false;
        this.setupMode = setupMode;
    }

    /**
     * The addr argument is not stored. setupMode stays VIRGIN_INSTALL and isFinished keeps its
     * field default.
     */
    public AddVehicleHandler(Looper looper, Activity activity, IVehicleSetupDataProvicer control, boolean isVirgin, String addr) {
        super(looper, activity);
        this.activity = activity;
        this.control = control;
        this.theSharedPref = VIDSharedPreference.getInstance(activity);
        this.isVirgin = isVirgin;
        savedPref = PreferenceManager.getDefaultSharedPreferences(activity);
    }

    /**
     * Returns 0 on success or an error code, and mirrors that code into addErrorCode. MQTT errors
     * and interrupts raised during the repair shop lookup propagate to doProgress, which treats
     * them as a server failure.
     */
    int ValidateNSynchronizeByNetwork(MVehicleInfo theV, MDrivingInfo theD, MVIDevice theVID, MRepairShop theR, MVIDUser theUser) throws MqttPersistenceException, MqttException, InterruptedException {
        int nReturn;
        String vidcode = theVID.getVidecode();
        if (vidcode == null || vidcode.length() < 1) {
            addErrorCode = ADD_VEHCILE_NOT_VIDCODE;
            return ADD_VEHCILE_NOT_VIDCODE;
        }

        String rid = theR.getRepairshopid();
        if (rid == null || rid.length() < 1) {
            addErrorCode = ADD_VEHCILE_NOT_RCODE;
            return ADD_VEHCILE_NOT_RCODE;
        }

        // The shop lookup is tried at most twice, pausing 200 ms after the first try and 1000 ms
        // after the second. Only a second null gives INVALID_RCODE. The empty plate argument makes
        // the lookup use cVehicleInfo's plate, which doProgress sets beforehand.
        MRepairShop mRepairshop;
        try {
            mRepairshop = checkRepairshopValidataion(rid, "");
            Thread.sleep(200);
            if (mRepairshop == null) {
                mRepairshop = checkRepairshopValidataion(rid, "");
                Thread.sleep(1000);
                if (mRepairshop == null) {
                    addErrorCode = ADD_VEHCILE_INVALID_RCODE;
                    return ADD_VEHCILE_INVALID_RCODE;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            addErrorCode = NETWORK_ERROR;
            return NETWORK_ERROR;
        }

        try {
            // The shop's server id, not the authorization code, is what the server receives.
            nReturn = addVehicleNaddVIDUser(theUser, theV, theVID, theD, mRepairshop.getServerid());

            // Any nonzero server reply counts as a failure, so the method reaches its final return
            // only with 0.
            if (nReturn != 0) {
                addErrorCode = ADD_VEHICLE_FAIL_NETWORK_SERVIER;
                return ADD_VEHICLE_FAIL_NETWORK_SERVIER;
            }

        } catch (IOException e) {
            e.printStackTrace();
            addErrorCode = ADD_VEHICLE_FAIL_NETWORK_SERVIER;
            return ADD_VEHICLE_FAIL_NETWORK_SERVIER;
        } catch (MqttPersistenceException e) {
            e.printStackTrace();
            addErrorCode = ADD_VEHICLE_FAIL_NETWORK_SERVIER;
            return ADD_VEHICLE_FAIL_NETWORK_SERVIER;
        } catch (MqttException e) {
            e.printStackTrace();
            addErrorCode = ADD_VEHICLE_FAIL_NETWORK_SERVIER;
            return ADD_VEHICLE_FAIL_NETWORK_SERVIER;
        }

        return nReturn;
    }

    @Override
    public void doProgress() {
        MVehicleInfo theV = null;
        MDrivingInfo theD = null;
        MVIDevice theVID = null;
        MRepairShop theR = null;
        int nNetwork = 0;

        // With no provider, all four models stay null and validation stops at the first null check
        // on the vehicle.
        if (control != null) {
            theV = control.getInfoForVehicleInfo();
            theD = control.getInfoForDrivingInfo();
            theVID = control.getInfoForVIDdevice();
            theR = control.getInfoForRepairShop();
        }

        MVIDUser theUser = this.getInfoVIDUser();

        // chcek data validataion...
        if (cVehicleInfo == null) cVehicleInfo = theV;

        // Checks run in a fixed order and stop at the first failure, so only one error code is
        // reported even when several inputs are missing.
        if (theUser == null) {
            addErrorCode = ADD_VEHCILE_ERROR_VUSER;
            return;
        }

        if (theV == null) {
            addErrorCode = ADD_VEHCILE_INVALID_MODEL;
            return;
        }

        if (theD == null) {
            addErrorCode = ADD_VEHCILE_INVALID_DRVINGINFO;
            return;
        }

        if (theVID == null) {
            addErrorCode = ADD_VEHCILE_NOT_BTINFO;
            return;
        }

        if (theR == null) {
            addErrorCode = ADD_VEHCILE_NOT_RCODE;
            return;
        }
        // A conversion code shorter than two characters is rejected before any network call.
        if (cVehicleInfo.getConvCode() == null || cVehicleInfo.getConvCode().length() < 2) {
            addErrorCode = ADD_VEHCILE_INVALID_VEHCILECODE;
            return;
        }

        try {
            // In dispatch mode nNetwork stays 0, so the vehicle is saved locally without touching
            // the server.
            if(setupMode != ActivitySetup.DISPATCH_VEHICLE_FROM_MENU){
                nNetwork = ValidateNSynchronizeByNetwork(cVehicleInfo, theD, theVID, theR, theUser);
            }

        } catch (MqttPersistenceException e) {
            e.printStackTrace();
            addErrorCode = ADD_VEHICLE_FAIL_NETWORK_SERVIER;
            nNetwork = -1;
        } catch (MqttException e) {
            addErrorCode = ADD_VEHICLE_FAIL_NETWORK_SERVIER;
            nNetwork = -1;
            e.printStackTrace();
        } catch (InterruptedException e) {
            addErrorCode = ADD_VEHICLE_FAIL_NETWORK_SERVIER;
            nNetwork = -1;
            e.printStackTrace();
        }

        // Any network failure leaves the local database untouched.
        if (nNetwork != 0) return;

        // Save DB
        cVehicleInfo = theSharedPref.getDBHelper().saveOrUpdateVehicleInfo(cVehicleInfo);
        // saveOrUpdateVehicleInfo returns the stored vehicle, and its id is the foreign key for
        // the driving info and device rows below.
        int id = cVehicleInfo.getId();
        LogMgt.debug(TAG, " saved VehicleInfo  id  " + id);

        if (theD != null) {
            if (totalDistance != 0) {
                theD.setTotaldistance(totalDistance);
            }
            theSharedPref.getDBHelper().addDrivinginfo(theD, id);
        }

        if (theVID != null) {
            theSharedPref.getDBHelper().addVIDevice(theVID, id);

            if (theD != null) {
                // The per-plate preference file, named after the plate, gets the total distance,
                // which checkRepairshopValidataion also writes shop details into.
                SharedPreferences plateNumPrefs = activity.getSharedPreferences(cVehicleInfo.platename, activity.MODE_PRIVATE);
                SharedPreferences.Editor editor = plateNumPrefs.edit();
                editor.putInt("totaldistance", theD.getTotaldistance());
                editor.commit();
            }
        }

        //Synchronize Fuel Efficency Infromation from server.
        if(setupMode != ActivitySetup.DISPATCH_VEHICLE_FROM_MENU){
            // Pulls the server's trip history for this device and plate with offset "30". Failures
            // there are logged only, so they never change the success result set below.
            getDrivingRecordsFromServer(theVID.getVidecode(), cVehicleInfo.platename, "30");
        }
        // Reached only after the local save, so doExit sees success only when both server and
        // local steps ran.
        addErrorCode = ADD_VEHCILE_SUCCESS;
        return;
    }

    /**
     * Always returns a new user object. Fields not found in preferences fall back to the phone
     * number and stored email.
     */
    public MVIDUser getInfoVIDUser() {
        MVIDUser theVIdUser;
        theVIdUser = new MVIDUser();

        SharedPreferences sPref = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());

        String phone = V2PersonalPrefer.getMyPhoneNumber(this.activity.getApplicationContext());
        // An empty or missing phone number becomes the all-zero placeholder, so the formatting
        // below always has digits to work with.
        if (phone == null || phone.equals("")) {
            phone = "00000000000";
        }
        // Dashes are stripped first so a number already formatted is regrouped from scratch.
        phone = phone.replace("-", "");
        String replacedPhoneNum;
        // Only 10- and 11-digit numbers get the usual grouping: "0212345678" becomes
        // "021-234-5678", and the placeholder "00000000000" becomes "000-0000-0000". Any other
        // length of at least nine is cut at 3, 5 and 9, so "123456789012" becomes "123-45-6789-012"
        // and "123456789" becomes "123-45-6789"; a shorter number is kept as it is.
        if (phone.length() == 10) {
            replacedPhoneNum = phone.substring(0, 3);
            replacedPhoneNum += "-";
            replacedPhoneNum += phone.substring(3, 6);
            replacedPhoneNum += "-";
            replacedPhoneNum += phone.substring(6, 10);
        } else if (phone.length() == 11) {
            replacedPhoneNum = phone.substring(0, 3);
            replacedPhoneNum += "-";
            replacedPhoneNum += phone.substring(3, 7);
            replacedPhoneNum += "-";
            replacedPhoneNum += phone.substring(7, 11);
        } else if (phone.length() >= 9) {
            replacedPhoneNum = phone.substring(0, 3);
            replacedPhoneNum += "-";
            replacedPhoneNum += phone.substring(3, 5);
            replacedPhoneNum += "-";
            replacedPhoneNum += phone.substring(5, 9);
            if (phone.length() > 9) {
                replacedPhoneNum += "-";
                replacedPhoneNum += phone.substring(9, phone.length());
            }
        } else {
            replacedPhoneNum = phone;
        }

        // The default name is the raw, unformatted phone number followed by the suffix, not the
        // dashed form.
        final String name = sPref.getString("vidusername_id", V2PersonalPrefer.getMyPhoneNumber(this.activity.getApplicationContext()) + "님");
        final String email = sPref.getString("email_id", V2PersonalPrefer.getMyEmail(this.activity.getApplicationContext()));
        final String address = sPref.getString("addr_id", "");

        theVIdUser.setName(name);
        theVIdUser.setPhoneNumber(replacedPhoneNum);
        theVIdUser.setEmail(email);
        theVIdUser.setAddress(address);

        return theVIdUser;
    }

    /**
     * Shows one dialog chosen by addErrorCode. The success path also stores cVehicleInfo as the
     * selected vehicle before any dialog appears.
     */
    public void doExit() {
        Resources res = this.activity.getResources();
        String aHeader;
        String message = "";

        // ADD_VEHCILE_ERROR_RVEHICLE gets no dialog and no state change here.
        if (addErrorCode != ADD_VEHCILE_ERROR_RVEHICLE) {
            if (addErrorCode == ADD_VEHCILE_ERROR_VUSER) {
                aHeader = res.getString(R.string.vehicle_prefer_error_user_header);
                message = res.getString(R.string.vehicle_prefer_error_user_desc);
                if (showAlertDialog)
                    Tools.showMessageDialog(this.activity, aHeader, message, R.string.yes, null);
            } else if (addErrorCode == ADD_VEHCILE_SUCCESS) {
                aHeader = res.getString(R.string.vehicle_prefer_add_success_header);
                VIDSharedPreference pref = VIDSharedPreference.getInstance(activity.getApplicationContext());
                // Selection is written before the dialog, so the new vehicle is already current
                // even if the user never confirms.
                pref.setSelectedVehicleInfo(pref.getVehicleList(), cVehicleInfo);

                message = res.getString(R.string.vehicle_prefer_add_success_without_update);

                // Outside ADD_VEHICLE mode, confirming the dialog starts the timeout popup that
                // restarts the app. If the activity is already finishing, nothing more happens.
                if (showAlertDialog && setupMode != ActivitySetup.ADD_VEHICLE) {

                    if (activity.isFinishing()) {
                        Log.d(TAG, "AddVehicleHandler activity.isFinishing()== true");
                    } else {
                        Tools.showMessageDialog(this.activity, aHeader, message, R.string.yes, new View.OnClickListener() {
                            public void onClick(View v) {
                                showTimeoutPopup();
                            }
                        });
                    }
                } else if (showAlertDialog && setupMode == ActivitySetup.ADD_VEHICLE) {
                    // In ADD_VEHICLE mode a finishing activity switches vehicles at once;
                    // otherwise the restart notice is shown and confirming it switches vehicles.
                    if (activity.isFinishing()) {
                        Log.d(TAG, "AddVehicleHandler activity.isFinishing()== true");
                        changeVehicle();
                    } else {
                        message = res.getString(R.string.add_vehicle_restart_app);
                        Tools.showMessageDialog(this.activity, aHeader, message, R.string.yes, new View.OnClickListener() {
                            public void onClick(View v) {
                                changeVehicle();
                                isFinished = true;
                            }
                        });
                    }
                } else {
                    // With dialogs off, the flow goes straight to the timeout popup that restarts
                    // the app.
                    VIDSharedPreference pref1 = VIDSharedPreference.getInstance(activity.getApplicationContext());
                    pref1.setSelectedVehicleInfo(pref1.getVehicleList(), cVehicleInfo);
                    showTimeoutPopup();
                }
            } else {
                // Each known failure code sets its own message. A code with no match leaves the
                // message empty, so the dialog shows only the header.
                aHeader = res.getString(R.string.vehicle_prefer_add_fail_header);

                if (addErrorCode == ADD_VEHCILE_DUPLICATE_PLATE) {
                    message = res.getString(R.string.vehicle_prefer_error_duplate_plate);
                }
                if (addErrorCode == ADD_VEHCILE_INVALID_YEAR) {
                    message = res.getString(R.string.vehicle_prefer_error_invalid_year);
                }
                if (addErrorCode == ADD_VEHCILE_INVALID_MODEL) {
                    message = res.getString(R.string.vehicle_prefer_error_invalid_model);
                }
                if (addErrorCode == ADD_VEHCILE_INVALID_VEHCILECODE) {
                    message = res.getString(R.string.vehicle_prefer_invalid_vehiclecode);
                }
                if (addErrorCode == ADD_VEHCILE_INVALID_RCODE) {
                    message = res.getString(R.string.vehicle_prefer_invalid_rcode);
                }
                if (addErrorCode == ADD_VEHCILE_INVALID_VIDCODE) {
                    message = res.getString(R.string.vehicle_prefer_invalid_vidcode);
                }
                if (addErrorCode == ADD_VEHCILE_NOT_VIDCODE) {
                    message = res.getString(R.string.vehicle_prefer_not_vidcode);
                }
                if (addErrorCode == ADD_VEHCILE_NOT_RCODE) {
                    message = res.getString(R.string.vehicle_prefer_not_rcode);
                }
                if (addErrorCode == ADD_VEHCILE_NOT_BTINFO) {
                    message = res.getString(R.string.vehicle_prefer_not_btinfo);
                }
                if (addErrorCode == ADD_VEHCILE_FAIL_ADD_SERVER) {
                    message = res.getString(R.string.vehicle_prefer_error_server);
                }
                if (addErrorCode == ADD_VEHCILE_INVALID_DRVINGINFO) {
                    message = res.getString(R.string.vehicle_prefer_not_driving);
                }
                if (addErrorCode == NETWORK_ERROR) {
                    message = res.getString(R.string.vehicle_prefer_error_network);
                }
                if (addErrorCode == ADD_VEHICLE_FAIL_NETWORK_SERVIER) {
                    message = res.getString(R.string.add_vehicle_network_error);
                }

                // Confirming the failure dialog marks the handler finished.
                if (showAlertDialog)
                    Tools.showMessageDialog(this.activity, aHeader, message, R.string.yes, new View.OnClickListener() {
                        public void onClick(View v) {
                            isFinished = true;
                        }
                    });
            }
        }
    }

    /**
     * Switches the app to cVehicleInfo. It broadcasts a monitor-stop action, then on a separate
     * thread stops all vehicle services, waits one second, stores the selection, finishes the main
     * and current activities and starts the main activity again.
     */
    public void changeVehicle() {
        final List<MVehicleInfo> infoList = theSharedPref.getVehicleList();
        final MVehicleInfo mv = cVehicleInfo;
        theSharedPref.getVIDeviceByVehicleID(mv.getId());

        Intent i = new Intent();
        i.setAction("kr.co.telvovo.service.monitor.ACTION_MONITOR_STOP");
        activity.getApplicationContext().sendBroadcast(i);

        AsyncTask<Void, Void, Void> aTask = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {

                // The AsyncTask only starts this thread and returns, so onPostExecute runs before
                // the restart is done.
                Thread aThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        VehicleMonitorEndUtil.stoptAllService(activity);

                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        theSharedPref.setSelectedVehicleInfo(infoList, mv);

                        Intent intent = new Intent(activity, AppMainActivity.class);
                        if (AppMainActivity.mainActivity != null) {
                            AppMainActivity.mainActivity.finish();
                        }

                        activity.finish();
                        activity.startActivity(intent);
                    }
                });
                aThread.start();

                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
            }

        };

        aTask.execute(new Void[0]);

    }

    public void setAutoCloseType() {
    }

    /**
     * Shows a TimeOutProgressDialog built with the value 3. When it times out, the main activity
     * is restarted, and outside ADD_VEHICLE mode the upgrade screen opens with NEED_UPGRADE set.
     */
    private void showTimeoutPopup() {

        Log.d(TAG, "showTimeoutPopup()");
        progressDialog = new TimeOutProgressDialog(activity, 3, new TimeOutProgressDialog.ITimeoutEventListener() {

            public void onTimeout() {
                restartAppMainActivity();
                if (setupMode != ActivitySetup.ADD_VEHICLE) {
                    Intent intent = new Intent(activity, V2Upgrade.class);
                    intent.putExtra("NEED_UPGRADE", true);
                    activity.startActivity(intent);
                    isFinished = true;
                }
            }
        });

        progressDialog.setMessageText(activity.getString(R.string.adding_vehicle_info_for_restart));
        progressDialog.show();
    }

    /**
     * Finishes the shared main activity instance if one exists and the current activity, then
     * starts a fresh main activity.
     */
    private void restartAppMainActivity() {
        Intent intent = new Intent(activity, AppMainActivity.class);
        if (AppMainActivity.mainActivity != null) {
            AppMainActivity.mainActivity.finish();
        }
        activity.finish();
        activity.startActivity(intent);
    }


    /**
     * Runs synchronously on the caller's thread. IO and MQTT errors are only printed and a null
     * list is skipped, so a failed import leaves the registration result unchanged.
     */
    private void getDrivingRecordsFromServer(String vidcode, String plateNumber, String offset) {
        final String PhoneNumber = V2PersonalPrefer.getMyPhoneNumber(this.activity.getApplicationContext());
        List<MDrivingRecord> mDrivingInfoList = null;
        try {
            mDrivingInfoList = theNetworkService.getServerTripLoader(vidcode, plateNumber, offset, PhoneNumber);
            if (mDrivingInfoList != null) {
                addDrivingRecordsToDB(mDrivingInfoList);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (MqttException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same import as getDrivingRecordsFromServer but through AsyncMQTTService, using offset "-1"
     * and the device stored for cVehicleInfo.
     */
    private void getDrivingRecordsFromServerAsync() {
        final MVehicleInfo mv = cVehicleInfo;
        final MVIDevice vid = theSharedPref.getVIDeviceByVehicleID(mv.getId());


        new AsyncMQTTService<List<MDrivingRecord>>(activity, new AsyncMQTTService.IMQTTService<List<MDrivingRecord>>() {
            List<MDrivingRecord> mDrivingInfoList = null;
            @Override
            public void doPostNetworkJob(List<MDrivingRecord> result) {
                // Outside ADD_VEHICLE mode the handler is marked finished whether or not records
                // arrived.
                if(result != null){
                    addDrivingRecordsToDB(result);
                }
                if(setupMode != ActivitySetup.ADD_VEHICLE){
                    isFinished = true;
                }
            }

            @Override
            public List<MDrivingRecord> doNetworkJob(OnceMQTTComms theNetworkService) throws Exception {
                String vidcode = vid.getVidecode();
                String PhoneNumber = V2PersonalPrefer.getMyPhoneNumber(activity.getApplicationContext());
                String plateNumber = cVehicleInfo.getPlatename();
                String offset = "-1";
                mDrivingInfoList = theNetworkService.getServerTripLoader(vidcode, plateNumber, offset, PhoneNumber);

                // A null server reply runs the post step directly with null, so only the finish
                // flag is updated.
                if(mDrivingInfoList == null){
                    doPostNetworkJob(null);
                    return null;
                }

                return mDrivingInfoList;
            }
        }, null).execute();
    }

    /**
     * For each record the vehicle id is attached, the record is stored, and fuel, section and
     * timeline data are derived from it.
     */
    private void addDrivingRecordsToDB(List<MDrivingRecord> result) {
        if(sqlHelper == null)
            sqlHelper = new SQLHelper(activity);

        TripInfoDBHandler tripDBhandler = new TripInfoDBHandler(activity);


        // The vehicle and its device are looked up again for every record, so cVehicleInfo must
        // already carry the saved id.
        for (int i = 0; i < result.size(); i++) {
            final MVehicleInfo mv = cVehicleInfo;
            final MVIDevice vid = theSharedPref.getVIDeviceByVehicleID(mv.getId());

            result.get(i).setVehicleDrivingInfoID(mv.getId());
            // Fuel consumption and fuel reconciliation rows are written only when the record
            // insert returns a non-negative result, each stamped with the current time.
            if (theSharedPref.getDBHelper().addNewistDrivingRecord(result.get(i)) >= 0) {
                Log.d(TAG, " addNewistDrivingRecord >=0");
                tripDBhandler.insertFuelConsumption(vid.getVidecode(), TripInfoDBHandler.FUEL_COSUMPTION_BY_OBD_CACL, result.get(i).getFuelUsage(), new Date().getTime());
                tripDBhandler.insertFuelRecon(vid.getVidecode(), TripInfoDBHandler.FUEL_COSUMPTION_BY_OBD_CACL, result.get(i).getFuelUsage(), result.get(i).getStartFLI(), result.get(i).getEndFLI(), new Date().getTime());
            } else {
                Log.d(TAG, " addNewistDrivingRecord <0");
            }

            // Section info is calculated for every record, whether or not the insert above
            // succeeded.
            tripDBhandler.calcSectionInfo(result.get(i));

            if (sqlHelper != null) {
                MDrivingRecord r = result.get(i);

                String sDate = r.getStartDate();
                String eDate = r.getEndDate();
                long time = 0;

                try {
                    Date startDate = Tools.OBDSimpleDateFormat.parse(sDate);
                    Date endDate = Tools.OBDSimpleDateFormat.parse(eDate);

                    long stf = startDate.getTime();
                    long edf = endDate.getTime();

                    // Duration in milliseconds. A start of 10:00:00 and an end of 10:30:00 give
                    // 1,800,000. If either date fails to parse, time stays 0.
                    time = edf - stf;

                } catch (ParseException e) {
                    e.printStackTrace();
                }


                // The timeline row is keyed by the raw start date string, with 0 as its second
                // argument.
                sqlHelper.insertTimeline(sDate, 0, time, r.getDistance(), r.fuelefficiency);
            }
        }
    }

    @Override
    public void onExit() {
        this.doExit();
    }


    /**
     * Packs the vehicle, user, device code, driving info and shop server id into one container and
     * returns the server's result code, where 0 means accepted.
     */
    public int addVehicleNaddVIDUser(MVIDUser theUser, MVehicleInfo info, MVIDevice d, MDrivingInfo drivingInfo, int repairShopID) throws IOException, MqttPersistenceException, MqttException {

        MVehicleContainer theContainer = new MVehicleContainer();
        theContainer.setTheInfo(info);
        theContainer.setTheUser(theUser);
        theContainer.setVIDCode(d.getVidecode());
        theContainer.setTheDriving(drivingInfo);
        theContainer.setRepairShopID(repairShopID);

        // A stored blood index picks an entry from V2PersonalPrefer.item_blood. When the key is
        // absent, -1 leaves the user's blood field unchanged.
        int type = savedPref.getInt("blood_id", -1);
        if (type != -1) {
            theUser.blood = V2PersonalPrefer.item_blood[type];
        }

        // Only 0 and 1 map to "M" and "F". Any other stored value leaves gender unchanged.
        type = savedPref.getInt("gender_id", -1);
        if (type == 0) {
            theUser.gender = "M";
        } else if (type == 1) {
            theUser.gender = "F";
        }

        // A missing or empty birth string is replaced by a fixed default, so the server always
        // receives a birth value.
        String birth = savedPref.getString("birthdate_no_word_id", "");
        if (birth == null || birth.length() < 1) {
            birth = "19730103";
        }
        theUser.birth = birth;

        return theNetworkService.saveOrUpdateVehicleNVIDUser(theContainer);
    }

    /**
     * 1973년 1월 3일 을 >> 19730103 형태로 구성하기 위해 필요함
     */
    private String changeBirthDate(String birth) {
        int iYear = 1973;
        int iMonth = 1;
        int iDay = 3;

        String defaultBirth = "1973년1월3일";

        // Any input that does not start with "19" is replaced by the default, which then goes
        // through the same parsing.
        if (birth == null || birth.length() < 1 || !birth.startsWith("19")) {
            birth = defaultBirth;
        }

        // The input must contain the year, month and day markers in that order, and each part must
        // be digits only. Otherwise indexing or parseInt throws.
        String[] tmpYearArr = birth.split("년");
        String[] tmpMonthArr = tmpYearArr[1].split("월");
        String[] tmpDayArr = tmpMonthArr[1].split("일");

        String tmpYear = tmpYearArr[0];
        String tmpMonth = tmpMonthArr[0];
        String tmpDay = tmpDayArr[0];

        // Month times 100 plus day fill the last four digits. Month 7 and day 9 add 700 + 9,
        // giving 0709 after the year, so single-digit parts still get their leading zero.
        iYear = Integer.parseInt(tmpYear);
        iMonth = Integer.parseInt(tmpMonth);
        iDay = Integer.parseInt(tmpDay);

        // 생년월일을 yyyymmdd 형태로 변환 (ex: 1973년 12월 3 => 19731203)
        int iBirth = iYear * 10000 + iMonth * 100 + iDay;
        String strBirth = iBirth + "";
        LogMgt.debug("Birth : " + strBirth);

        return strBirth;
    }

    /**
     * An empty vPlateName falls back to the plate of cVehicleInfo, so cVehicleInfo must be set
     * first. Returns null when the authorization code is unknown.
     */
    public MRepairShop checkRepairshopValidataion(String rcode, String vPlateName) throws IOException, MqttPersistenceException, MqttException, InterruptedException {
        MRepairShop b = null;
        String plateName = vPlateName;
        // Passing "" makes cVehicleInfo's plate choose the preference file the shop details are
        // written to.
        if (plateName.equals("")) {
            plateName = cVehicleInfo.getPlatename();
        }
        if (rcode != null && rcode.length() > 0) {
            // A null result means the code is unknown. It is returned as is and nothing is
            // written.
            b = theNetworkService.findRepairShopAuthCode(rcode);
            Map<Integer, MRepairShopUser> m;
            if (b != null) {
                SharedPreferences plateNumPrefs;
                m = theNetworkService.getRepairShopUserList(b.getServerid());
                // The two-second pause always follows the user list request, whatever it returned.
                Thread.sleep(2000);
                // Shop details are written only when the user list arrives. The shop is still
                // returned when the list is null.
                if (m != null) {
                    String repairShopUserStr = "";
                    // Reads keys 0 to size-1 and joins names with a trailing ";", so users "A" and
                    // "B" give "A;B;".
                    for (int i = 0; i < m.size(); i++) {
                        repairShopUserStr += m.get(i).getRepairShopUserName() + ";";
                    }
                    // "@" characters are removed from the address before it is stored.
                    String address = b.getAddress().toString().replace("@", "");
                    plateNumPrefs = activity.getSharedPreferences(plateName, activity.MODE_PRIVATE);
                    SharedPreferences.Editor editor = plateNumPrefs.edit();
                    editor.putString("vid_repairshop_name", b.getRepairshopname());
                    editor.putString("vid_repairshop_owner_user", b.getOwnerName());
                    editor.putString("vid_repairshop_address", address);
                    editor.putString("vid_repairshop_phonenumber", AppMainActivity.setPhoneNumber(b.getRepairshopphone()));
                    editor.putInt("vid_repairshop_server_id", b.getServerid());
                    editor.putString("vid_repairshop_user", repairShopUserStr);
                    editor.putString("repairshopid", b.getRepairShopAuthCode());
                    editor.commit();
                }
            }
        }
        return b;
    }

}
