/*
 * Collects a vehicle's current mileage, a clinic code and a corporate code during setup, and ties
 * them to a Bluetooth device picked from the phone's paired list. On resume the bonded devices
 * fill a spinner. Picking one stores its MAC address and label, builds an expected VID code from
 * the label, and asks the server through AsyncMQTTService for the matching corporate record, which
 * fills the two code fields. The next button checks these fields against that record and the VID
 * stored for the selected plate, may confirm the repair shop with the server, and then pushes
 * V2SetupVid with the SetupData built up here.
 */
package kr.co.telvovo.viewcar.suz.ind.setup;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.Set;

import kr.co.telvovo.server.OnceMQTTComms;
import kr.co.telvovo.viewcar.R;
import kr.co.telvovo.viewcar.model.MCorporate;
import kr.co.telvovo.viewcar.model.MRepairShop;
import kr.co.telvovo.viewcar.model.MVehicleInfo;
import kr.co.telvovo.viewcar.mqttservice.AsyncMQTTService;
import kr.co.telvovo.viewcar.suz.ind.config.AddVehicleHandler;
import kr.co.telvovo.viewcar.suz.ind.config.VIDSharedPreference;
import kr.co.telvovo.viewcar.tools.GoogleAnalyticsApplication;
import kr.co.telvovo.viewcar.tools.Tools;
import kr.co.telvovo.viewcar.tools.database.VehicleTypeDatabaseHelper;
import kr.co.telvovo.viewcar.widget.FontInputTextView;
import kr.co.telvovo.viewcar.widget.FontTextView;

/**
 * Acts as its own listener for the three buttons and for touches on the mileage field; the
 * spinner's own listener is replaced once the device list is loaded.
 */
public class V2SetupUsage extends SetupFragment implements OnClickListener, OnItemSelectedListener, OnTouchListener {
    public final static String fTAG = "SETUP_2_USAGE";

    public VehicleTypeDatabaseHelper mVehicleTypeDB = null;

    public AddVehicleHandler mCommandJobHandler = null;

    /**
     * Clinic code that means "no repair shop". OnButtonNext rejects it when typed
     * (case-insensitively) and puts it in place of an empty entry, which sends the flow straight
     * on without a server lookup.
     */
    static public final String  CLINIC_DISABLED_CODE ="R000000";
    public String btPairedString = "";

    public String btMACAddress = "";

    public String sClinicCode = "";


    // total distance [km]
    public FontInputTextView totaldistance;

    // working mode
    private int  currentMode = -1;

    // CLINIC code
    public FontInputTextView clinicCode;

    //사업장 Code
    public FontInputTextView corporateCode;

    // db
    public SharedPreferences savedPref;
    public Editor editor;

    AsyncMQTTService<MRepairShop> theAsyncForREpiarshop;
    private Spinner vidSelectedSpinner;
    private ArrayAdapter<String> adapter;
    private boolean mFirstSelected = true;

    /**
     * Sets the mode through the setter rather than the fragment arguments, so onSaveInstanceState
     * is what carries it across recreation.
     */
    public static  V2SetupUsage newInstance(int mode){
        V2SetupUsage setupUsage = new V2SetupUsage();
        setupUsage.setCurrentMode(mode);
        return setupUsage;
    }
    public void setCurrentMode(int mode) {
        this.currentMode = mode;
    }


    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.v2_suz_setup_view_usage, container, false);
        if (savedInstanceState != null) {
            // A fragment rebuilt by the framework starts again with the field default of -1, so
            // the mode saved in the bundle has to be read back here.
            currentMode = savedInstanceState.getInt("currentMode", currentMode);
        }
        savedPref = PreferenceManager.getDefaultSharedPreferences(getActivity());
        editor = savedPref.edit();
        mVehicleTypeDB = new VehicleTypeDatabaseHelper(getActivity(), VehicleTypeDatabaseHelper.DB_VERSION);

        totaldistance = (FontInputTextView) view.findViewById(R.id.setup_usage_now_distance);
        totaldistance.setOnTouchListener(this);
        clinicCode =(FontInputTextView) view.findViewById(R.id.setup_usage_clinic_code);
        corporateCode =(FontInputTextView) view.findViewById(R.id.setup_usage_corporate_code);
        ((FontTextView) view.findViewById(R.id.pairing_viewcar)).setVisibility(View.INVISIBLE);
        vidSelectedSpinner = (Spinner)view.findViewById(R.id.vehicle_prefer_update_btselpairing);
        vidSelectedSpinner.setOnItemSelectedListener(this);
        view.findViewById(R.id.set_bluetooth).setOnClickListener(this);
        view.findViewById(R.id.btn_prev).setOnClickListener(this);
        view.findViewById(R.id.btn_next).setOnClickListener(this);
        // Adding or modifying a vehicle starts at this screen, so there is no earlier step for the
        // back button to return to.
        if(ActivitySetup.ADD_MODIFY ==currentMode || ActivitySetup.ADD_VEHICLE ==currentMode){
            view.findViewById(R.id.btn_prev).setVisibility(View.GONE);
        }




        // Passes the created fragment to the host ActivitySetup's listener, if one is set, once
        // all the views are wired.
        ActivitySetup farther = (ActivitySetup) getActivity();
        if (farther != null && farther.theOnCreateListner != null) {
            farther.theOnCreateListner.onCreated(this);
        }


        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("currentMode", currentMode);
    }

    public void onDestroy() {
        if (mVehicleTypeDB != null)
            mVehicleTypeDB.close();

        super.onDestroy();
    } // end onDestroy

    public void OnButtonNext(){
        // Sends the monitor-stop broadcast first, before any check, so it goes out even when
        // validation below returns early.
        Intent i = new Intent();
        i.setAction("kr.co.telvovo.service.monitor.ACTION_MONITOR_STOP");
        getActivity().getApplicationContext().sendBroadcast(i);
        String sTotaldistance = totaldistance.getText().toString();
        // clinic code
        sClinicCode = clinicCode.getText().toString();

        // Compared after upper-casing, so a typed "r000000" is rejected the same way as the
        // constant.
        if(sClinicCode.toUpperCase().equals(CLINIC_DISABLED_CODE )) { // "R000000"
            Toast toast = Toast.makeText(getActivity(),
                    getResources().getString(
                            R.string.setup_usage_clinic_code_not_exist),
                    Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            return ;
        }else if (sClinicCode.equals("") && sClinicCode.length() <= 0){
            sClinicCode = CLINIC_DISABLED_CODE;
        }

        {
            // "corp_code" is the key that fillup_corporate_code writes from the server reply. The
            // default value marks that no corporate lookup has succeeded.
            String corpCode = savedPref.getString("corp_code","C000000");
            MVehicleInfo selectedVehicle = null;
            String corpExpactVID = "-";
            VIDSharedPreference theSharedPref = VIDSharedPreference.getInstance(getActivity());
            if(theSharedPref!=null){
                selectedVehicle = theSharedPref.getSelectedVehicleInfo();
            }
            if(selectedVehicle!=null){
                // Each plate has its own preferences file, and the "vidcode" stored there is the
                // VID this vehicle is bound to. "-" means none is stored.
                SharedPreferences pref = getActivity().getSharedPreferences(selectedVehicle.getPlatename(), Activity.MODE_PRIVATE);
                corpExpactVID = pref.getString("vidcode", "-");
            }
            // The check runs only for a real corporate code outside the add-vehicle flow. A
            // matching stored VID lets the flow go on, and a different stored VID blocks it.
            if(!corpCode.equals("C000000") && currentMode!=ActivitySetup.ADD_VEHICLE) { // 사업장코드가 정상일때만 확인한다.
                if (corpExpactVID.equals(expectedVIdCode)) {
                    Toast.makeText(getActivity(), "OK", Toast.LENGTH_SHORT).show();
                }else if(!corpExpactVID.equals("-")){
                    // Takes the seven characters after the ten-character prefix, the same span
                    // fillup_corporate_code appends. For example, a stored "IVC1O113KR1234567"
                    // gives "1234567" and a prompt to pair with "VIEWCAR1234567".
                    String viewCarVid = corpExpactVID.substring(10, 17);
                    viewCarVid = "VIEWCAR"+viewCarVid;
                    Toast.makeText(getActivity(), "페어링을 " + viewCarVid + "로 해주세요.",Toast.LENGTH_LONG).show();
                    return;
                }
            }


        }


        // A corporate code of five characters or fewer, including the empty text set on each
        // device selection, means the lookup did not fill it in, so the user is asked to pick the
        // device again.
        if(corporateCode.getText()==null||corporateCode.getText().length()<=5){
            Tools.showMessageDialog(getActivity(), R.string.text_notice, R.string.setup_usage_reselect_devices,R.string.confirm);
            return ;
        }
        // The total mileage is bigger than 0 and all informations are OK,
        // next step is executed
        if (!sTotaldistance.equals("") && sTotaldistance.length() > 0 && sClinicCode.equals(CLINIC_DISABLED_CODE)) {
            setupData.setBtMacAddress(btMACAddress);
            setupData.setBtPairedString(btPairedString);
            setupData.setRepairshopId(sClinicCode);
            setupData.setCoporateId(corporateCode.getText().toString());
            setupData.setTotaldistance(Integer
                    .parseInt(totaldistance.getText()
                            .toString()) * 1000);
            setupData.setSetupMode(currentMode);
            pushFragment(V2SetupVid.newInstance(setupData), true);
        }

        else if (!sTotaldistance.equals("") && sTotaldistance.length() > 0) {
            setupData.setTotaldistance(Integer.valueOf(sTotaldistance) * 1000);
            setupData.setRepairshopId(sClinicCode);
            setupData.setCoporateId(corporateCode.getText().toString());
            setupData.setSetupMode(currentMode);

            // Any earlier lookup still pending is cancelled, so that repeated presses of next
            // start a single current request.
            if(theAsyncForREpiarshop!=null){
                theAsyncForREpiarshop.cancel(true);
            }
            theAsyncForREpiarshop = new AsyncMQTTService<MRepairShop>( getActivity(),new AsyncMQTTService.IMQTTService<MRepairShop>(){

                @Override
                public MRepairShop doNetworkJob(OnceMQTTComms webServiceHandler) throws Exception {
                    return webServiceHandler.findRepairShopAuthCode(sClinicCode);
                }

                @Override
                public void doPostNetworkJob(MRepairShop result) {
                    // The disabled code needs no confirmation, so the data is stored and the next
                    // step is pushed whatever the server returned.
                    if(sClinicCode.toUpperCase().equals(CLINIC_DISABLED_CODE )){ //가맹점코드가 비정상일때
                        setupData.setBtMacAddress(btMACAddress);
                        setupData.setBtPairedString(btPairedString);
                        setupData.setRepairshopId(sClinicCode);
                        setupData.setTotaldistance(Integer.parseInt(totaldistance.getText().toString()) * 1000);
                        pushFragment(V2SetupVid.newInstance(setupData), true);
                    }else if (result != null) {
                        final MRepairShop repairshop = result;
                        if(!sClinicCode.toUpperCase().equals(CLINIC_DISABLED_CODE) ) {
                            // Shows the shop's name and asks the user to confirm it. Yes stores
                            // the device, clinic and mileage data and pushes the VID step; no
                            // leaves the user on this screen to edit the code.
                            Tools.showYesNoDialog(getActivity(), R.string.repair_shop_name,
                                    repairshop.getRepairshopname()
                                            + getResources().getString(R.string.repair_shop_check),
                                    R.string.yes, R.string.no, new OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            setupData.setBtMacAddress(btMACAddress);
                                            setupData.setBtPairedString(btPairedString);
                                            setupData.setRepairshopId(sClinicCode);
                                            setupData.setTotaldistance(Integer.parseInt(totaldistance.getText().toString()) * 1000);
                                            pushFragment(V2SetupVid.newInstance(setupData), true);
                                        }
                                    },
                                    new OnClickListener(){
                                        @Override
                                        public void onClick(View view) {
                                        }
                                    });
                        }else{
                            setupData.setBtMacAddress(btMACAddress);
                            setupData.setBtPairedString(btPairedString);
                            setupData.setRepairshopId(sClinicCode);
                            setupData.setTotaldistance(Integer.parseInt(totaldistance.getText().toString()) * 1000);
                            pushFragment(V2SetupVid.newInstance(setupData), true);
                        }
                    } else {
                        // msg: Repair Shop Code is not exist. Please check the
                        // code.

                        Toast toast = Toast.makeText(getActivity(),
                                getResources().getString(
                                        R.string.setup_usage_clinic_code_not_exist),
                                Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                }
            },null);
            Void param = null;
            // The service runs with no argument; the clinic code is read from the field inside
            // doNetworkJob.
            theAsyncForREpiarshop.execute(param);

        } else {
            // Reached only when the mileage field is empty, so nothing is looked up or pushed.
            Toast toast = Toast.makeText(getActivity(),
                    getResources().getString(
                            R.string.setup_usage_now_distance_error),
                    Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }

    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.btn_prev:
                popFragment(true);
                break;
            case R.id.btn_next:
                OnButtonNext();
                break;
            case R.id.set_bluetooth:
                // Opens the system Bluetooth settings so the user can pair a device. The list is
                // rebuilt in onResume when they come back.
                intent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
                startActivity(intent);
                break;
            default:
                break;
        }
    }



    /**
     * Records a screen view named after the class, then reloads the paired devices, so the spinner
     * reflects any pairing made in settings.
     */
    public void onResume() {
        String dTAG = this.getClass().getName();
        GoogleAnalyticsApplication application = (GoogleAnalyticsApplication) getActivity().getApplication();
        Tracker mTracker = application.getDefaultTracker();
        mTracker.setScreenName(dTAG);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        super.onResume();
        VIDDeviceSelectRender();
    }


    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    /**
     * Parallel lists filled together, so the same index gives a device's display label and its MAC
     * address.
     */
    ArrayList<String> pairedDevice = new ArrayList<String>();
    ArrayList<String> macAddress = new ArrayList<String>();

    /**
     * Built up by this screen and by the corporate lookup, then handed to V2SetupVid.
     */
    SetupData setupData = new SetupData();
    /**
     * Set by fillup_corporate_code from the selected device's label, and compared in OnButtonNext
     * with the VID stored for the plate.
     */
    String expectedVIdCode   = "";
    String phoneNum = "";
    /**
     * Lists every bonded device as "name\naddress" in the spinner. Its selection listener replaces
     * the one set in onCreateView.
     */
    public void VIDDeviceSelectRender(){

        ArrayList<String> pairedDeviceStrings = new ArrayList<String>();
        ArrayList<String> vals = new ArrayList<String>();
        BluetoothAdapter mBtAdapter = BluetoothAdapter.getDefaultAdapter();
        if(mBtAdapter==null){
            // Without a Bluetooth adapter only a toast appears, and the spinner and device lists
            // keep their previous contents.
            Toast.makeText(getActivity(), "This device does not support Bluetooth.", Toast.LENGTH_SHORT).show();
        }else{
            Set<BluetoothDevice> pairedDevices = mBtAdapter.getBondedDevices();
            if(pairedDevices.size()>0){
                pairedDeviceStrings.clear();
                for(BluetoothDevice device : pairedDevices) {
                    // Collect the name and address of each paired device
                    pairedDeviceStrings.add(device.getName() + "\n" + device.getAddress());
                    vals.add(device.getAddress());
                }

            }
            if(pairedDeviceStrings.size()>0&&vidSelectedSpinner!=null) {

                String[] csvalue =   new String[pairedDeviceStrings.size()];
                for (int i =0; i< pairedDeviceStrings.size();i++){
                    csvalue [i] = String.format("%d", i);
                }

                // The lists are swapped only when at least one device is bonded, so an empty bond
                // list leaves the earlier selection data in place.
                pairedDevice =  pairedDeviceStrings;
                macAddress = vals;
                adapter = new ArrayAdapter<String>(getActivity(),
                        android.R.layout.simple_spinner_item,
                        pairedDeviceStrings);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                // Setting an adapter makes the spinner report its first item as selected once it
                // is laid out, so each resume runs the selection handler and a fresh corporate
                // lookup.
                vidSelectedSpinner.setAdapter(adapter);
                vidSelectedSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        String sName = pairedDevice.get(i);
                        btMACAddress =  macAddress.get(i);
                        btPairedString=sName;
                        // The order matters: the label goes to ActivitySetup before
                        // enableCollectLBCVID is asked, and the clinic code it sets depends on
                        // that answer.
                        ActivitySetup.setEnbleLBSVidecode(btPairedString);
                        if(ActivitySetup.enableCollectLBCVID()){ // LBC 인 경우 고정적인 가맹점 코드를 사용한다.
                            clinicCode.setText("r325656");
                        }else{
                            clinicCode.setText("");
                        }
                        // The corporate code is cleared before the lookup, so that until the reply
                        // arrives OnButtonNext finds it too short and refuses to continue.
                        corporateCode.setText("");
                        fillup_corporate_code();
                        saveSelectedBTInterface();
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });

            }
        }
    }


    /**
     * Returns false when any entry equals the target name. It returns true when none does or when
     * either argument is null.
     */
    private boolean checkPlateNameOverlap(String[] names, String tarketName) {
        boolean result = true;
        if (names != null && tarketName != null) {
            for (int i = 0; i < names.length; i++) {
                if (names[i].equals(tarketName)) {
                    result = false;
                }
            }
        }

        return result;
    }

    /**
     * Saves the chosen MAC address and label twice: through Tools on the shared editor, and
     * directly into default preferences with an immediate commit.
     */
    public void saveSelectedBTInterface(){
        Tools.saveDataToPreference(editor,  "MACAddress", btMACAddress);
        Tools.saveDataToPreference(editor,  "PairedString", btPairedString);
        PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putString("MACAddress", btMACAddress).commit();
        PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putString("PairedString", btPairedString).commit();

    }

    /**
     * Builds the VID code the server expects from the label "VIEWCAR" plus seven characters. For
     * example, "ViewCar1234567\nAA:BB:…" upper-cases to an index of 0, substring(7,14) gives
     * "1234567", and the code becomes "IVC1O113KR1234567". Labels without "VIEWCAR" use seven
     * zeros instead.
     */
    public void fillup_corporate_code(){
        String btPairedString = this.btPairedString;
        String stringParied = this.btPairedString;
        stringParied = stringParied.toUpperCase();
        int index = stringParied.indexOf("VIEWCAR");

        if(index!=-1){
            String code = stringParied.substring(index+7,index+14);
            expectedVIdCode = "IVC1O113KR"+code;
        }else {
            expectedVIdCode = "IVC1O113KR0000000" ;
        }

        // The lookup sends the phone's "min_id" preference, passed through
        // Tools.addHyphenToPhoneNumer, together with the expected VID code.
        phoneNum = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("min_id","");
        phoneNum = Tools.addHyphenToPhoneNumer(phoneNum);
        new AsyncMQTTService<MCorporate>( getActivity(),new AsyncMQTTService.IMQTTService<MCorporate>(){

            @Override
            public MCorporate doNetworkJob(OnceMQTTComms webServiceHandler) throws Exception {
                return webServiceHandler.findCorporateVIDInfo(phoneNum,expectedVIdCode);
            }

            @Override
            public void doPostNetworkJob(MCorporate result) {

                // A non-null reply fills the corporate and clinic fields, saves "corp_code" for
                // OnButtonNext and stores the VID password in setupData. The user level is copied
                // only when present, so an earlier value is kept otherwise.
                if(result!=null) {
                    corporateCode.setText(result.getCorporateID());
                    Tools.saveDataToPreference(editor,  "corp_code" , result.getCorporateID());
                    clinicCode.setText(result.getRepairShopID());
                    setupData.setVidPassword(result.getPassword());
                    if(result.getUserLevel()!=null){
                        setupData.setUserLevel( result.getUserLevel() );
                    }else{
                        Log.d(fTAG, "result.getUserLevel() == null");
                    }

                }
                // Null means no usable server reply. A reply whose VID id is "-1" means the VID
                // code is not valid, although its fields were still copied above.
                if(result==null) {  // null 은 서버에러이다.

                    Tools.showMessageDialog(getActivity(), R.string.text_notice, R.string.disable_server_response,R.string.confirm);

                }else if (result.getVidid().equals("-1")) { // VID 코드가 유효하지 않으면 알려준다.
                    Tools.showMessageDialog(getActivity(), R.string.text_notice, R.string.disable_vidcode,R.string.confirm);
                }
            }
        },null).execute();


    }

    /**
     * Clears the mileage hint on the first touch. Returning false lets the field go on with its
     * normal touch handling, such as focus and the keyboard.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (v.getId()) {
            case  R.id.setup_usage_now_distance:
                totaldistance.setHint("");
                break;
        }
        return false;
    }

}
