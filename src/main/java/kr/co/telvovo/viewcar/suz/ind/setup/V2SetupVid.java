/*
 * Runs the setup step where the user enters the serial code and password of a Bluetooth-paired
 * in-vehicle device, checks both against the device, and then re-links an existing vehicle or
 * moves on to vehicle setup. onCreateView fills the form from the paired device name and the
 * shared SetupData. The Next button builds the full code, rejects a code already in the local
 * database, points the front-end service at the paired MAC address and waits for a connection.
 * Once the service binds in onResume, the job manager reports results through OnOBDResult, which
 * chains a serial read, a password check, a total-distance write and validateVID on the UI thread.
 * validateVID then updates the stored device, skips ahead, or asks the server which vehicles
 * already use the code and offers them in a list.
 */
package kr.co.telvovo.viewcar.suz.ind.setup;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import kr.co.telvovo.server.OnceMQTTComms;
import kr.co.telvovo.service.VIFrontEndUtil;
import kr.co.telvovo.service.VehicleFrontEndService;
import kr.co.telvovo.vi.job.VIJobManager;
import kr.co.telvovo.viewcar.R;
import kr.co.telvovo.viewcar.jobs.IJob;
import kr.co.telvovo.viewcar.jobs.JobResult;
import kr.co.telvovo.viewcar.model.MDrivingInfo;
import kr.co.telvovo.viewcar.model.MRepairShop;
import kr.co.telvovo.viewcar.model.MVIDevice;
import kr.co.telvovo.viewcar.model.MVehicleInfo;
import kr.co.telvovo.viewcar.mqttservice.AsyncMQTTService;
import kr.co.telvovo.viewcar.suz.ind.config.AddVehicleHandler;
import kr.co.telvovo.viewcar.suz.ind.config.AsyncJobHandler;
import kr.co.telvovo.viewcar.suz.ind.config.V2PersonalPrefer;
import kr.co.telvovo.viewcar.suz.ind.config.VIDSharedPreference;
import kr.co.telvovo.viewcar.tools.GoogleAnalyticsApplication;
import kr.co.telvovo.viewcar.tools.Tools;
import kr.co.telvovo.viewcar.tools.database.VehicleTypeDatabaseHelper;
import kr.co.telvovo.viewcar.widget.FontInputTextView;
import kr.co.telvovo.viewcar.widget.FontTextView;

/**
 * Acts as click listener for the form's five clickable views, and as the callback the job manager
 * calls with a command id whenever a job it ran has a result.
 */
public class V2SetupVid extends SetupFragment implements View.OnClickListener, VIJobManager.IVehicleFrontEndResultCallBack {
    /**
     * Log tag used for the code that onClickNext settles on.
     */
    final static public String fTAG = "SETUP_3_VID";
    /**
     * Prefix and infix of the full device code: onClickNext joins prefix, type, year, infix and
     * the typed code, unless the typed code already contains "JAS".
     */
    final public String VID_FIRST_PART = "IVC1O";
    final public String VID_SECOND_PART = "KR";
    public FontTextView mVidTypeA;
    public FontInputTextView mVidCode;
    public FontInputTextView mVidPass;
    public FontTextView mVidType;
    public FontTextView mVidYear;
    /**
     * Server answer from validateVID, keyed by list position; both list dialogs read it with keys
     * 0 to size-1, so they expect the keys to be consecutive from zero.
     */
    public Map<Integer, MVehicleInfo> rVehicleMap;
    public SharedPreferences savedPref;
    public SharedPreferences.Editor editor;
    public VIDSharedPreference theSharedPref;
    /**
     * vidCode is the code that onClickNext settled on, whether full or typed as is; every later
     * step compares, sends or stores this value rather than the text field.
     */
    private String fullVidCode;
    private String vidCode;
    private String vidType;
    private String vidYear;
    private String vidPW;
    private int totalDistance = 0;
    private int vehicleServerID = 0;
    public SetupData setupData = null;
    private VIJobManager mOBDJobManager = null;
    /**
     * Holds the serial number the device returned, which the serial-read case compares with
     * vidCode.
     */
    private String resultSerialNumber;
    private String resultVIDpassword;
    private ProgressDialog mProgressDialog;
    private VehicleFrontEndService theVIFrontEndService;
    /**
     * Binding callback: each connection builds a new VIJobManager on the bound service and
     * registers this fragment, so mOBDJobManager is null until the first bind completes after
     * onResume.
     */
    private ServiceConnection mConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            VehicleFrontEndService.VehicleFrontEndServicelBinder binder = (VehicleFrontEndService.VehicleFrontEndServicelBinder) service;
            theVIFrontEndService = binder.getService();
            mOBDJobManager = new VIJobManager(theVIFrontEndService);
            mOBDJobManager.registerVehicleFrontEndCallBack(V2SetupVid.this);
        }

        // Does nothing, so theVIFrontEndService and mOBDJobManager keep their last values after
        // the service drops.
        public void onServiceDisconnected(ComponentName className) {
        }
    };
    /**
     * Recomputed from vidCode on every successful serial read; while true, both the serial
     * comparison and the server lookup are skipped.
     */
    public boolean ignoreCheckVidCode = false;
    String corpID;
    /**
     * Built in onCreateView from the paired name, using "113" where onClickNext uses the type and
     * year fields; with the default type "1" and year "13", both give the same text.
     */
    String expectedVIdCode = "";

    /**
     * Factory that hands the shared SetupData to a new fragment; onCreateView dereferences
     * setupData, so the data passed here must not be null.
     */
    public static V2SetupVid newInstance(SetupData data) {
        V2SetupVid setupVid = new V2SetupVid();

        setupVid.setItem(data);

        return setupVid;
    }

    /**
     * A null argument is ignored and any SetupData already held is kept.
     */
    public void setItem(SetupData data) {
        if(data != null) {
            this.setupData = data;
        }
    }

    /**
     * The one server lookup in flight; validateVID cancels it before starting another, so a second
     * tap cannot deliver two answers.
     */
    AsyncMQTTService<Map<Integer, MVehicleInfo>> theTASK = null;
    Integer userLevel;
    /**
     * Inflates the form, wires the clickers, tells the activity's creation listener about this
     * fragment, fills defaults and the serial taken from the paired name, and broadcasts a stop to
     * the monitor service.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.v2_suz_setup_view_vid, container, false);

        savedPref = PreferenceManager.getDefaultSharedPreferences(getActivity());
        editor = savedPref.edit();
        mVidTypeA = (FontTextView)view.findViewById(R.id.vid_type_a);
        mVidCode = (FontInputTextView)view.findViewById(R.id.setup_value_vid);
        mVidPass = (FontInputTextView)view.findViewById(R.id.setup_value_password);
        mVidType = (FontTextView)view.findViewById(R.id.vid_type);
        mVidYear = (FontTextView)view.findViewById(R.id.vid_year);
        mVidTypeA.setOnClickListener(this);
        mVidType.setOnClickListener(this);
        mVidYear.setOnClickListener(this);

        view.findViewById(R.id.btn_prev).setOnClickListener(this);
        view.findViewById(R.id.btn_next).setOnClickListener(this);

        // The host must be an ActivitySetup, or this cast throws; the listener is optional and is
        // only called when set.
        ActivitySetup farther = (ActivitySetup)getActivity();
        if(farther != null) {
            if(farther.theOnCreateListner != null) {
                farther.theOnCreateListner.onCreated(this);
            }
        }


        // Default terminal, type and year; the type and year pickers only open while the terminal
        // text is "VC200".
        mVidTypeA.setText("VC200");
        mVidType.setText("1");
        mVidYear.setText("13");

        // The paired name is upper-cased first, so a name such as "ViewCar0012345" also matches
        // the prefix check.
        String stringParied = setupData.getBtPairedString();
        stringParied = stringParied.toUpperCase();
        String code;
        if(stringParied.startsWith("VIEWCAR")) {
            int index = stringParied.indexOf("VIEWCAR");
            // startsWith guarantees the index is 0, so this takes the seven characters after the
            // prefix ("VIEWCAR0012345" gives "0012345"); substring needs the name to be at least
            // 14 characters long.
            code = stringParied.substring(index+7,index+14);
            expectedVIdCode = VID_FIRST_PART+"113"+VID_SECOND_PART+code;
        }else {
            code = "1234567";
            expectedVIdCode = VID_FIRST_PART+"113"+VID_SECOND_PART+code;
        }

        corpID = setupData.getCoporateId();

        userLevel = setupData.getUserLevel();

        // A corporate setup fills in the password from SetupData and locks the field; only an
        // admin user may edit it again. A missing or empty corporate id leaves the field open and
        // empty.
        if(corpID != null && corpID.length() > 0) {
            mVidPass.setEnabled(false);
            mVidPass.setText(setupData.getVidPassword());
            if(userLevel == SetupData.USER_LEVEL_ADMIN)
                mVidPass.setEnabled(true);
        }

        // Only the short seven-character code goes into the field; onClickNext adds the prefix and
        // the other parts back.
        mVidCode.setText(code);

        // stop the monitor service
        Intent intent = new Intent();
        // Sent through the application context so the stop reaches the receiver no matter which
        // screen is showing.
        intent.setAction("kr.co.telvovo.service.monitor.ACTION_MONITOR_STOP");
        getActivity().getApplicationContext().sendBroadcast(intent);


        return view;
    }


    /**
     * Validates the form, settles vidCode, then hands off to the asynchronous Bluetooth path.
     * Every later step runs in callbacks, and this method returns before any device result comes
     * in. Calling theVIFrontEndService here needs the bind from onResume to have completed.
     */
    public void onClickNext() {
        String code = mVidCode.getText().toString().toUpperCase();
        vidPW = mVidPass.getText().toString();
        vidType = mVidType.getText().toString();
        vidYear = mVidYear.getText().toString();

        // The current and backup log files are removed on each Next tap, before any validation,
        // whatever the outcome.
        String srcFilePath = "/sdcard/viewcar_log.txt";
        String backFilePath = "/sdcard/viewcar_log.txt_1";
        File aFile = new File(srcFilePath);
        aFile.delete();
        aFile = new File(backFilePath);
        aFile.delete();

        // An empty code or password stops here with a toast; the code is upper-cased before this
        // check, so case makes no difference later.
        if(code.equals("") || code.length() < 1){
            Toast.makeText(getActivity(), "VID 일련번호를 확인해주세요", Toast.LENGTH_SHORT).show();
        }else{
            if(vidPW.equals("") || vidPW.length() < 1){
                Toast.makeText(getActivity(), "비밀번호를 확인해주세요", Toast.LENGTH_SHORT).show();
            }else{
                if(vidType.equals("") && code.length() < 1){
                    Toast.makeText(getActivity(), "VID 일련번호를 확인해주세요", Toast.LENGTH_SHORT).show();
                }else{
                    if(vidYear.equals("") && code.length() < 1){
                        Toast.makeText(getActivity(), "VID 일련번호를 확인해주세요", Toast.LENGTH_SHORT).show();
                    }else{
                        boolean isVIDCode;
                        VIDSharedPreference theShared = VIDSharedPreference.getInstance(getActivity().getApplicationContext());
                        // A code longer than seven characters that contains "JAS" is treated as
                        // already complete and looked up as typed; any other code is expanded
                        // first.
                        if(!code.equals("") && code.length() > 7 && code.contains("JAS")){
                            isVIDCode = theShared.getDBHelper().isVIDCode(code);
                            Log.d(fTAG,"vidCode="+code);
                            vidCode = code;
                        }else{
                            // For example, type "1", year "13" and typed code "0012345" give
                            // VID_FIRST_PART + "113" + VID_SECOND_PART + "0012345".
                            fullVidCode = VID_FIRST_PART+vidType+vidYear+VID_SECOND_PART+code;
                            isVIDCode = theShared.getDBHelper().isVIDCode(fullVidCode);
                            vidCode = fullVidCode;
                            Log.d(fTAG,"fullVidCode="+fullVidCode);
                        }
                        // In any mode other than pairing-only, a code already present in the local
                        // database is refused; pairing-only mode re-pairs a known device, so it
                        // accepts a code that is already there.
                        if(ActivitySetup.setupMode != ActivitySetup.ONLY_PAIRING && isVIDCode){
                            Toast.makeText(getActivity(),"이미 앱에서 사용중인 일련번호 입니다.", Toast.LENGTH_SHORT).show();
                        }else{
                            VIFrontEndUtil theConnectedUtil = new VIFrontEndUtil(theVIFrontEndService);
                            String macAddress = setupData.getBtMacAddress();
                            // stop polling before switching the interface
                            theVIFrontEndService.setBluetoothPollingStatus(false);

                            try {
                                // Switches the service to the paired MAC while polling is off; a
                                // RemoteException is only printed, and the wait below still
                                // starts.
                                theVIFrontEndService.setVehicleInterface(macAddress);
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }

                            // Shows a waiting dialog with a limit of 30 and reports once through
                            // connectedStatus; the result may arrive off the UI thread, which is
                            // why the failure toast is posted.
                            theConnectedUtil.waitForconnectionByDialog(30, getActivity(),new VIFrontEndUtil.IConnectionDialogListener() {
                                @Override
                                public void connectedStatus(boolean connectedStatus) {
                                    if(connectedStatus){
                                        // Polling is switched back on only after a successful
                                        // connection, then the serial read starts the chain that
                                        // OnOBDResult continues.
                                        theVIFrontEndService.setBluetoothPollingStatus(true);
                                        mOBDJobManager.sendReadSerialNumberJob();
                                    }else{
                                        getActivity().runOnUiThread(new Runnable() {
                                                                        @Override
                                                                        public void run() {
                                                                            Toast toast = Toast.makeText(getActivity(),
                                                                                    getResources().getString(R.string.vehicle_prefer_bluetooth_connect_error), Toast.LENGTH_SHORT);
                                                                            toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER, 0, 0);
                                                                            toast.show();
                                                                        }
                                                                    }
                                        );
                                    }
                                }
                            });

                        }
                    }
                }
            }
        }
    }


    /**
     * Prev pops this step; Next runs onClickNext; the three picker views open a value list that
     * writes the chosen entry back into the tapped view.
     */
    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.btn_prev:
                popFragment(true);
                break;
            case R.id.btn_next:
                onClickNext();
                break;
            case R.id.vid_type_a:
                String[] deviceItems = null;
                deviceItems = getActivity().getResources().getStringArray(R.array.vid_type_a_values);
                showSetSerialValues(deviceItems, "vid", getString(R.string.select_terminal), mVidTypeA);
                break;
            case R.id.vid_type:
                // Type and year can only be picked while the terminal is "VC200"; otherwise a
                // centered toast asks the user to choose the terminal first.
                if(mVidTypeA.getText().equals("VC200")) {
                    deviceItems = null;
                    deviceItems = getActivity().getResources().getStringArray(R.array.vid_type_values);
                    showSetSerialValues(deviceItems, "type", getString(R.string.select_type), mVidType);
                }else{
                    Toast toast = Toast.makeText(getActivity(),
                            getString(R.string.select_terminal_type), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER, 0, 0);
                    toast.show();
                }
                break;
            case R.id.vid_year:
                if(mVidTypeA.getText().equals("VC200")) {
                    deviceItems = null;
                    deviceItems = getActivity().getResources().getStringArray(R.array.vid_year_values);
                    showSetSerialValues(deviceItems, "year", getString(R.string.select_year), mVidYear);
                }else{
                    Toast toast = Toast.makeText(getActivity(),
                            getResources().getString(R.string.select_terminal), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER, 0, 0);
                    toast.show();
                }
                break;
        }
    }

    /**
     * AlertDialog version of showRegisteredVehicle: lists the plate names of rVehicleMap, and a
     * tapped row re-registers that vehicle with this device through AddVehicleHandler.
     */
    public void viewRegisteredVehcile(){
        // Rows are filled by index 0 to size-1, so row position equals map key; the click handler
        // relies on this when it calls rVehicleMap.get(which).
        CharSequence[] items = new CharSequence[rVehicleMap.size()];

        for(int i=0;i<rVehicleMap.size();i++){
            MVehicleInfo vehicle = rVehicleMap.get(i);
            items[i] = vehicle.getPlatename();
        }

        Resources res = getResources();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("기존등록차량");
        // The ignore button, which continues to vehicle setup with the entered code and password,
        // is offered to non-corporate users and to corporate admins; corporate non-admins only get
        // the list.
        if(corpID != null && corpID.length() > 0) {
            if(userLevel == SetupData.USER_LEVEL_ADMIN) {
                builder.setNeutralButton(R.string.ignore_original_registration, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        if (setupData != null) {
                            setupData.setVidcode(vidCode);
                            setupData.setVidPassword(vidPW);
                            pushFragment(V2SetupVehicle.newInstance(setupData), true);
                        }
                    }
                });
            }
        }else{
            builder.setNeutralButton(R.string.ignore_original_registration, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    if(setupData != null) {
                        setupData.setVidcode(vidCode);
                        setupData.setVidPassword(vidPW);
                        pushFragment(V2SetupVehicle.newInstance(setupData), true);
                    }
                }
            });
        }
        // This title replaces the literal one set above, because the builder keeps only the last
        // setTitle.
        builder.setTitle(res.getString(R.string.vehicle_prefer_error_rvehicle_header)).setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                theSharedPref = VIDSharedPreference.getInstance(getActivity());
                final MVehicleInfo vehicleInfo = rVehicleMap.get(which);

                // Looks up the vehicle-type details for the server record's model, fuel,
                // transmission, engine volume and year; the array must have at least eight entries
                // for the setters below.
                final VehicleTypeDatabaseHelper mVehicleTypeDB = new VehicleTypeDatabaseHelper(getActivity(), VehicleTypeDatabaseHelper.DB_VERSION);
                String[] vInfos = mVehicleTypeDB.getVehicleInfos(vehicleInfo.getModelname(),
                        vehicleInfo.getFuel(),
                        vehicleInfo.getTransmission(),
                        vehicleInfo.getEnginevolume(),
                        vehicleInfo.getMyear());

                if (mVehicleTypeDB != null) {
                    mVehicleTypeDB.close();
                }

                // Entries 0 to 7 are copied in fixed order onto the vehicle, which
                // AddVehicleHandler then reads through getInfoForVehicleInfo.
                vehicleInfo.setConvCode(vInfos[0]);
                vehicleInfo.setListVersion(vInfos[1]);
                vehicleInfo.setDBtype(vInfos[2]);
                vehicleInfo.setSrssupport(vInfos[3]);
                vehicleInfo.setBcmsupport(vInfos[4]);
                vehicleInfo.setDBversion(vInfos[5]);
                vehicleInfo.setFuelEfficiency(vInfos[6]);
                vehicleInfo.setCompoundFuelEfficiency(vInfos[7]);
                // Remembers which server record was chosen.
                vehicleServerID = vehicleInfo.getServerid();

                // 정보 보여주고 첫 저장에 대한 Global 값 설정

                final SharedPreferences plateNumPrefs = getActivity().getSharedPreferences(vehicleInfo.getPlatename(), Context.MODE_PRIVATE);
                // Settings are stored in a preference file named after the plate, so each vehicle
                // keeps its own flags, total distance, code and repair shop.
                Tools.saveDataToPreference(plateNumPrefs.edit(), "vid_auto_dinfo_start", Boolean.valueOf(true));
                Tools.saveDataToPreference(plateNumPrefs.edit(), "vid_auto_dinfo_update", Boolean.valueOf(true));
                Tools.saveDataToPreference(plateNumPrefs.edit(), "totaldistance", setupData.getTotaldistance());

                // make implementation for setupDataprovider
                AddVehicleHandler.IVehicleSetupDataProvicer setupDataProvider = new AddVehicleHandler.IVehicleSetupDataProvicer(){
                    // The provider is the only channel through which AddVehicleHandler gets data,
                    // and the getters run whenever the handler asks for them on its own thread.
                    @Override
                    public MVehicleInfo getInfoForVehicleInfo() {
                        return vehicleInfo;
                    }

                    @Override
                    public MVIDevice getInfoForVIDdevice() {
                        // Builds the device record from the settled code, the paired MAC and name,
                        // and the typed password.
                        MVIDevice theVID = new MVIDevice();
                        theVID.setVidecode(vidCode);
                        theVID.setVidmacaddress(setupData.getBtMacAddress());
                        theVID.setVidname(setupData.getBtPairedString());
                        theVID.setVidPassword(vidPW);

                        // Any non-null corporate id, even an empty one, marks the device as
                        // needing authentication.
                        if(setupData.getCoporateId() != null){
                            theVID.setNeed_auth(SetupData.NEED_AUTH);
                        }

                        // The code and password are written to the plate's preferences only when
                        // the handler asks for the device record.
                        Tools.saveDataToPreference(plateNumPrefs.edit(), "vidcode", vidCode);
                        Tools.saveDataToPreference(plateNumPrefs.edit(), "vidpassword", vidPW);

                        return theVID;
                    }

                    @Override
                    public MRepairShop getInfoForRepairShop() {
                        // With no repair shop id the provider returns null; otherwise the id is
                        // stored and returned.
                        MRepairShop repairShop = new MRepairShop();
                        String rID = setupData.getRepairshopId();
                        if(rID == null || rID.length() < 1)
                            repairShop = null;
                        else {
                            Tools.saveDataToPreference(plateNumPrefs.edit(), "repairshopid", rID);
                            // The shop is stored as enabled unless its id equals "R000000".
                            Tools.saveDataToPreference(plateNumPrefs.edit(), "repairshopenable", Boolean.valueOf(rID == null || rID.equals("R000000") ? false : true));
                            repairShop.setRepairshopid(rID);
                        }
                        return repairShop;
                    }

                    @Override
                    public MDrivingInfo getInfoForDrivingInfo() {
                        // The distance saved under "totaldistance" is read back as an int (0 when
                        // missing); the string made from an int always has digits, so a driving
                        // info with that distance and issettotaldistance 0 is returned.
                        MDrivingInfo drivingInfo = new MDrivingInfo();
                        int totalDistance = plateNumPrefs.getInt("totaldistance", 0);
                        String value = String.valueOf(totalDistance);
                        if (value == null || value.length() < 1)
                            drivingInfo = null;
                        else {
                            int totaldistance = Integer.parseInt(value.replace(",","").trim().replace(" ",""));
                            drivingInfo.setTotaldistance(totaldistance);
                            drivingInfo.setIssettotaldistance(0);
                        }

                        return drivingInfo;
                    }
                };

                // make AddVehicleHandler Object with Provider
                HandlerThread mCommandThread = new HandlerThread("commandThread");
                // A new named thread is started for each selection, and the handler processes its
                // start message on that thread's looper.
                mCommandThread.start();
                // The false argument and the setup mode are passed through as they are; the
                // database-update flag is then cleared before the start message is sent.
                AddVehicleHandler vHandler = new AddVehicleHandler(mCommandThread.getLooper(), getActivity(), setupDataProvider, false, setupData.getSetupMode());
                vHandler.shouldUpdateDB = false; // this should be set before send msg.
                vHandler.sendEmptyMessage(AsyncJobHandler.MESSAGE_DO_START);
            }
        });
        AlertDialog vehicleDialog = builder.create();
        vehicleDialog.show();
    }

    /**
     * List-dialog version of the vehicle picker used by validateVID: a tapped row builds the same
     * provider and handler as viewRegisteredVehcile, then closes the dialog.
     */
    public void showRegisteredVehicle(){
        String[] textItems = new String[rVehicleMap.size()];
        // One-element array so the item listener, created before the dialog exists, can reach the
        // dialog returned by showListDialog and dismiss it.
        final Dialog[] dialog = {null};
        for(int i=0;i<rVehicleMap.size();i++){
            MVehicleInfo vehicle = rVehicleMap.get(i);
            textItems[i] = vehicle.getPlatename();
        }

        Resources res = getResources();
        int res_button = R.string.confirm;
        // Default button action for corporate non-admins: the confirm button runs this empty
        // listener and does nothing more.
        Tools.ListDialogOnClickListener yesClickListener =  new Tools.ListDialogOnClickListener(){

            @Override
            public void onClick(View v, ListView listView) {

            }
        };

        // Corporate admins and non-corporate users get the ignore button, which saves the code and
        // password into SetupData and opens vehicle setup; the other listener is replaced.
        if(corpID != null && corpID.length() > 0) {
            if(userLevel == SetupData.USER_LEVEL_ADMIN) {
                res_button = R.string.ignore_original_registration;
                Tools.ListDialogOnClickListener yesClick =  new Tools.ListDialogOnClickListener(){

                    @Override
                    public void onClick(View v, ListView listView) {
                        if (setupData != null) {
                            setupData.setVidcode(vidCode);
                            setupData.setVidPassword(vidPW);
                            pushFragment(V2SetupVehicle.newInstance(setupData), true);
                        }
                    }
                };
                yesClickListener = yesClick;
            }
        }else{
            res_button = R.string.ignore_original_registration;
            Tools.ListDialogOnClickListener yesClick =  new Tools.ListDialogOnClickListener(){

                @Override
                public void onClick(View v, ListView listView) {
                    if (setupData != null) {
                        setupData.setVidcode(vidCode);
                        setupData.setVidPassword(vidPW);
                        pushFragment(V2SetupVehicle.newInstance(setupData), true);
                    }
                }
            };
            yesClickListener = yesClick;
        }

        int res_title =  R.string.vehicle_prefer_error_rvehicle_header;
        // Passing -1 starts the list with no preselected row.
        dialog[0] = Tools.showListDialog(getActivity(), res_title , res_button , textItems, -1, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                theSharedPref = VIDSharedPreference.getInstance(getActivity());
                // position indexes rVehicleMap directly, so the keys must match row order.
                final MVehicleInfo vehicleInfo = rVehicleMap.get(position);

                final VehicleTypeDatabaseHelper mVehicleTypeDB = new VehicleTypeDatabaseHelper(getActivity(), VehicleTypeDatabaseHelper.DB_VERSION);
                String[] vInfos = mVehicleTypeDB.getVehicleInfos(vehicleInfo.getModelname(),
                        vehicleInfo.getFuel(),
                        vehicleInfo.getTransmission(),
                        vehicleInfo.getEnginevolume(),
                        vehicleInfo.getMyear());

                if (mVehicleTypeDB != null) {
                    mVehicleTypeDB.close();
                }

                vehicleInfo.setConvCode(vInfos[0]);
                vehicleInfo.setListVersion(vInfos[1]);
                vehicleInfo.setDBtype(vInfos[2]);
                vehicleInfo.setSrssupport(vInfos[3]);
                vehicleInfo.setBcmsupport(vInfos[4]);
                vehicleInfo.setDBversion(vInfos[5]);
                vehicleInfo.setFuelEfficiency(vInfos[6]);
                vehicleInfo.setCompoundFuelEfficiency(vInfos[7]);
                vehicleServerID = vehicleInfo.getServerid();

                // 정보 보여주고 첫 저장에 대한 Global 값 설정

                final SharedPreferences plateNumPrefs = getActivity().getSharedPreferences(vehicleInfo.getPlatename(), Context.MODE_PRIVATE);
                // Same per-plate preference setup as the AlertDialog path, keyed by the chosen
                // vehicle's plate name.
                Tools.saveDataToPreference(plateNumPrefs.edit(), "vid_auto_dinfo_start", Boolean.valueOf(true));
                Tools.saveDataToPreference(plateNumPrefs.edit(), "vid_auto_dinfo_update", Boolean.valueOf(true));
                Tools.saveDataToPreference(plateNumPrefs.edit(), "totaldistance", setupData.getTotaldistance());

                // make implementation for setupDataprovider
                AddVehicleHandler.IVehicleSetupDataProvicer setupDataProvider = new AddVehicleHandler.IVehicleSetupDataProvicer(){
                    @Override
                    public MVehicleInfo getInfoForVehicleInfo() {
                        return vehicleInfo;
                    }

                    @Override
                    public MVIDevice getInfoForVIDdevice() {
                        MVIDevice theVID = new MVIDevice();
                        theVID.setVidecode(vidCode);
                        theVID.setVidmacaddress(setupData.getBtMacAddress());
                        theVID.setVidname(setupData.getBtPairedString());
                        theVID.setVidPassword(vidPW);

                        if(setupData.getCoporateId() != null){
                            theVID.setNeed_auth(SetupData.NEED_AUTH);
                        }

                        Tools.saveDataToPreference(plateNumPrefs.edit(), "vidcode", vidCode);
                        Tools.saveDataToPreference(plateNumPrefs.edit(), "vidpassword", vidPW);

                        return theVID;
                    }

                    @Override
                    public MRepairShop getInfoForRepairShop() {
                        MRepairShop repairShop = new MRepairShop();
                        String rID = setupData.getRepairshopId();
                        if(rID == null || rID.length() < 1)
                            repairShop = null;
                        else {
                            Tools.saveDataToPreference(plateNumPrefs.edit(), "repairshopid", rID);
                            Tools.saveDataToPreference(plateNumPrefs.edit(), "repairshopenable", Boolean.valueOf(rID == null || rID.equals("R000000") ? false : true));
                            repairShop.setRepairshopid(rID);
                        }
                        return repairShop;
                    }

                    @Override
                    public MDrivingInfo getInfoForDrivingInfo() {
                        MDrivingInfo drivingInfo = new MDrivingInfo();
                        int totalDistance = plateNumPrefs.getInt("totaldistance", 0);
                        String value = String.valueOf(totalDistance);
                        if (value == null || value.length() < 1)
                            drivingInfo = null;
                        else {
                            int totaldistance = Integer.parseInt(value.replace(",","").trim().replace(" ",""));
                            drivingInfo.setTotaldistance(totaldistance);
                            drivingInfo.setIssettotaldistance(0);
                        }

                        return drivingInfo;
                    }
                };

                // make AddVehicleHandler Object with Provider
                HandlerThread mCommandThread = new HandlerThread("commandThread");
                mCommandThread.start();
                AddVehicleHandler vHandler = new AddVehicleHandler(mCommandThread.getLooper(), getActivity(), setupDataProvider, false, setupData.getSetupMode());
                vHandler.shouldUpdateDB = false; // this should be set before send msg.
                vHandler.sendEmptyMessage(AsyncJobHandler.MESSAGE_DO_START);

                // Closes the picker after the handler has been started, but only if showListDialog
                // returned a dialog that is still showing.
                if(dialog[0] != null) {
                    if(dialog[0].isShowing())
                        dialog[0].dismiss();
                }
            }
        }, yesClickListener);
    }


    /**
     * Asks the device to store SetupData's total distance, stamped with the current local time; it
     * needs mOBDJobManager, so it only runs from the password-result path.
     */
    public void setTotalDistance(){
        // Pattern gives text such as "2000-01-31 13:05:09" in the default time zone.
        SimpleDateFormat sdfNow = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String lastSaveTime = sdfNow.format(new Date());
        double distance = setupData.getTotaldistance();
        // The 0.0 and "1234" arguments are sent unchanged with every call.
        mOBDJobManager.sendSetTotalDistanceJob(lastSaveTime,  distance, 0.0, "1234");
    }
    /**
     * Dispatches device job results, which OnOBDResult delivers on the UI thread. A successful
     * serial read leads to a password check, and a matching password leads to the distance write
     * and validateVID. Other job ids are ignored.
     */
    public void onOBDResult(final JobResult aResult) {

        switch (aResult.jobID){
            // The device returns its stored password, which must equal the typed one exactly; a
            // successful read with a different password ends the chain with no message.
            case IJob.JOB_VALIDATE_PASSWORD:
                if(aResult.success){
                    resultVIDpassword = ((JobResult.ValidatePasswordJobResult) aResult).password;
                    if(vidPW.equals(resultVIDpassword)){
                        getActivity().runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            setTotalDistance();
                                                            validateVID();
                                                        }
                                                    }
                        );
                    }
                }else{

                    // Only a failed password job shows the mismatch toast.
                    getActivity().runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        Toast toast = Toast.makeText(getActivity(),
                                                                getResources().getString(R.string.vehicle_prefer_vidpwd_match_error), Toast.LENGTH_SHORT);
                                                        toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER, 0, 0);
                                                        toast.show();
                                                    }
                                                }
                    );
                }
                break;
            // A failed serial read falls through silently; the user gets no message and must tap
            // Next again.
            case IJob.JOB_READ_SERIAL_NUMBER:
                if(aResult.success){
                    resultSerialNumber = ((JobResult.ReadSerialNumberJobResult) aResult).serialNumber;
                    // A code ending in 1234567, the placeholder onCreateView fills in when the
                    // paired name does not start with VIEWCAR, skips the serial comparison. The
                    // flag is set again on every attempt, and while set it also makes validateVID
                    // go straight to V2SetupVehicle without the server lookup.
                    ignoreCheckVidCode = vidCode.endsWith("1234567");

                    if(ignoreCheckVidCode) {
                        mOBDJobManager.sendValidatePasswordJob(vidPW);
                    }else {
                        // The settled vidCode (the full code, or a "JAS" code as typed) must equal
                        // the device's serial exactly before the password is checked.
                        if (vidCode.equals(resultSerialNumber)) {
                            mOBDJobManager.sendValidatePasswordJob(vidPW);
                        } else {
                            getActivity().runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                Toast toast = Toast.makeText(getActivity(),
                                                                        getResources().getString(R.string.vehicle_prefer_vidcode_match_error), Toast.LENGTH_SHORT);
                                                                toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER, 0, 0);
                                                                toast.show();
                                                            }
                                                        }
                            );
                        }
                    }
                }
                break;
        }
    }
    /**
     * Last step after the device checks pass. Pairing-only mode rewrites the stored device and
     * closes the activity. With ignoreCheckVidCode set, it goes straight to V2SetupVehicle.
     * Otherwise it asks the server which vehicles already use vidCode.
     */
    private void validateVID(){
        // Pairing-only mode assumes a selected vehicle with a stored device already exists,
        // because both lookups are used without null checks.
        if(ActivitySetup.setupMode == ActivitySetup.ONLY_PAIRING) {
            theSharedPref = VIDSharedPreference.getInstance(getActivity());
            MVehicleInfo mv = theSharedPref.getSelectedVehicleInfo();
            MVIDevice vid = theSharedPref.getVIDeviceByVehicleID(mv.getId());

            vid.setVidmacaddress(setupData.getBtMacAddress());
            vid.setVidecode(vidCode);
            // Only the MAC address and code change; the rest of the stored device record is
            // written back as it was read.
            theSharedPref.getDBHelper().updateIDevice(vid, mv.getId());
            getActivity().finish();

        }else if(ignoreCheckVidCode) {
            // The entered code and password travel in SetupData to the vehicle setup step.
            setupData.setVidcode(vidCode);
            setupData.setVidPassword(vidPW);
            pushFragment(V2SetupVehicle.newInstance(setupData), true);

        }else{

            // cancel(true) may interrupt the earlier task, so only the newest lookup delivers
            // results.
            if (theTASK != null)
                theTASK.cancel(true);

            theTASK = new AsyncMQTTService<Map<Integer, MVehicleInfo>>(getActivity(), new AsyncMQTTService.IMQTTService<Map<Integer, MVehicleInfo>>() {
                @Override
                public Map<Integer, MVehicleInfo> doNetworkJob(OnceMQTTComms webServiceHandler) throws Exception {
                    String PhoneNumber = V2PersonalPrefer.getMyPhoneNumber(getActivity().getApplicationContext());
                    // Runs off the UI thread; the lookup sends vidCode, this phone's number and
                    // the fixed "C000000".
                    return webServiceHandler.findRegisteredVehicleInfo(vidCode, PhoneNumber, "C000000");
                }

                @Override
                public void doPostNetworkJob(Map<Integer, MVehicleInfo> result) {
                    // null means the lookup failed and shows an error toast; an empty map means
                    // the code is new, and vehicle setup opens; a non-empty map lets the user pick
                    // an existing vehicle.
                    if (result != null) {
                        rVehicleMap = result;
                        if (rVehicleMap.size() > 0) {
                            showRegisteredVehicle();
                        } else {
                            setupData.setVidcode(vidCode);
                            setupData.setVidPassword(vidPW);
                            pushFragment(V2SetupVehicle.newInstance(setupData), true);
                        }
                    } else {
                        Toast toast = Toast.makeText(getActivity(),
                                getResources().getString(R.string.vehicle_prefer_vidcode_error), Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                }
            }, null);
            // The task takes no parameters, so a single null Void is passed.
            Void params = null;
            theTASK.execute(params);
        }
        // 서버에서 일련번호를 검색
        // 서버에서 일련번호를 검색하고 결과가 이미 등록된 일련번호 인경우 기존 등록된차량 보여주기.
        // 서버에서 일련번호를 검색하고 결과가 없는경우  vehicleselection 으로 이동.
    }
    /**
     * Shows the values in a yes/no list; a tap only checks a row, and Yes copies the checked row's
     * text into the given view.
     */
    public void showSetSerialValues(String[] arrays, String subject , String message, final FontTextView view) {

        final String[] items = arrays;
        // The item listener is empty because selection is read from the list's checked position
        // when Yes is tapped.
        Tools.showListYesNoDialog(getActivity(), R.string.pop_up_title_noname, R.string.yes, R.string.no, arrays, -1,new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        }, new Tools.ListDialogOnClickListener(){
            @Override
            public void onClick(View v, ListView listView) {
                // getCheckedItemPosition returns -1 when no row is checked, so Yes with nothing
                // chosen leaves the view unchanged.
                int checkedPosition = listView.getCheckedItemPosition();
                if (checkedPosition < 0) {
                    return;
                }
                String selectValue = items[checkedPosition];
                view.setText(selectValue);
            }

        }, null);

    }

    /**
     * Records a screen view and binds the front-end service each time the fragment resumes;
     * onPause undoes the bind, so each resume brings a fresh job manager through mConnection.
     */
    @Override
    public void onResume() {
        super.onResume();
        final String dTAG = getClass().getName();
        GoogleAnalyticsApplication application = (GoogleAnalyticsApplication) getActivity().getApplication();
        Tracker mTracker = application.getDefaultTracker();
        // The screen is reported under the fragment's fully qualified class name.
        mTracker.setScreenName(dTAG);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        Intent intent = new Intent(getActivity().getApplicationContext(), VehicleFrontEndService.class);
        // BIND_AUTO_CREATE starts the service if needed; the application context is used so the
        // binding does not depend on the activity.
        getActivity().getApplicationContext().bindService(intent, mConnection, Context.BIND_AUTO_CREATE);

    }

    /**
     * Unregisters the callback before unbinding so the old job manager stops delivering results to
     * a paused fragment; mOBDJobManager is null if the bind never completed.
     */
    @Override
    public void onPause() {
        if (mOBDJobManager != null) {
            mOBDJobManager.unregisterVehicleFrontEndCallBack(this);
        }
        // Each unbind pairs with the bind in onResume and uses the same connection object.
        getActivity().getApplicationContext().unbindService(mConnection);
        super.onPause();
    }


    /**
     * Called by the job manager with only a command id; the result is fetched and handled on the
     * UI thread because onOBDResult touches views and fragments.
     */
    @Override
    public void OnOBDResult(final int command_id) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A null result for the id is dropped without any message.
                JobResult aREsult = mOBDJobManager.getTheJobResult(command_id);
                if(aREsult != null){
                    onOBDResult(aREsult);
                }
            }
        });
    }

}
