/*
 * A setup-wizard screen that collects the current driving distance, a clinic code and a corporate
 * code, and lists the phone's bonded Bluetooth devices in a spinner. Choosing a device stores its
 * MAC address and display string, derives an expected VID code from the name, and queries the
 * server to prefill the corporate and clinic fields. The Next button validates the fields against
 * stored preferences, fills the shared setupData, optionally confirms a repair shop looked up by
 * clinic code, and pushes V2SetupVid. btMACAddress, btPairedString, expectedVIdCode and setupData
 * are shared across these steps, and onResume rebuilds the device list every time the screen
 * returns.
 */
package kr.co.telvovo.viewcar.suz.corp.setup;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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
import kr.co.telvovo.viewcar.suz.corp.config.AddVehicleHandler;
import kr.co.telvovo.viewcar.suz.corp.config.VIDSharedPreference;
import kr.co.telvovo.viewcar.tools.GoogleAnalyticsApplication;
import kr.co.telvovo.viewcar.tools.Tools;
import kr.co.telvovo.viewcar.tools.database.VehicleTypeDatabaseHelper;
import kr.co.telvovo.viewcar.widget.FontInputTextView;
import kr.co.telvovo.viewcar.widget.FontTextView;

/**
 * The class is registered as the spinner's item-selected listener in onCreateView, but onResume
 * replaces that listener with an anonymous one, so its own onItemSelected and onNothingSelected
 * stay empty.
 */
public class V2SetupUsage extends SetupFragment implements View.OnClickListener,AdapterView.OnItemSelectedListener,View.OnTouchListener {
    public FontInputTextView totaldistance;
    public FontInputTextView clinicCode;
    public FontInputTextView corporateCode;
    public static final String fTAG ="SETUP_2_USAGE";
    private Spinner vidSelectedSpinner;
    public SharedPreferences savedPref;
    private FontTextView mPairingViewCar;
	public SharedPreferences.Editor editor;
	public VehicleTypeDatabaseHelper mVehicleTypeDB=null;
    public AddVehicleHandler mCommandJobHandler=null;
    /**
     * These two fields stay empty until a device is picked in the spinner; on Next they are copied
     * into setupData and then handed to V2SetupVid.
     */
    public String btPairedString="";
    public String btMACAddress="";
    public String sClinicCode="";
    /**
     * A user who types this value, in any letter case, is rejected on Next; a blank clinic field
     * is replaced with it instead, so leaving the field empty is the only way to reach the
     * no-clinic path.
     */
    public static final String CLINIC_DISABLED_CODE="R000000";
    /**
     * This stays -1 unless set through newInstance or setCurrentMode, or restored from saved
     * state, before onCreateView reads it.
     */
    private int currentMode=-1;
    private boolean mFirstSelected=true;
    
    /**
     * Sets the mode before the fragment is attached so that onCreateView can decide button
     * visibility from it.
     */
    public static V2SetupUsage newInstance(int mode){
    	V2SetupUsage setupUsage= new V2SetupUsage();
    	setupUsage.setCurrentMode(mode);
    	return setupUsage;
    }
    
    public void setCurrentMode(int mode){
    	currentMode=mode;
    }
    
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
    	View view=inflater.inflate(R.layout.v2_suz_setup_view_usage, container,false);
    	if(savedInstanceState!=null){
    		// If the bundle has no "currentMode" key, the value already set through newInstance is
    		// kept.
    		currentMode=savedInstanceState.getInt("currentMode", currentMode);
    	}
        savedPref=PreferenceManager.getDefaultSharedPreferences(getActivity());
        editor = savedPref.edit();
         
        // The helper opened here is closed in onDestroy.
        mVehicleTypeDB = new VehicleTypeDatabaseHelper(getActivity(), VehicleTypeDatabaseHelper.DB_VERSION);
         
        totaldistance=(FontInputTextView) view.findViewById(R.id.setup_usage_now_distance);
        // 터치 시 힌트를 지움
        totaldistance.setOnTouchListener(this);
        clinicCode=(FontInputTextView) view.findViewById(R.id.setup_usage_clinic_code);
        corporateCode=(FontInputTextView) view.findViewById(R.id.setup_usage_corporate_code);
        mPairingViewCar=(FontTextView) view.findViewById(R.id.pairing_viewcar);
        // Must run after savedPref is assigned above, because setPairingViewCarVid reads it.
        setPairingViewCarVid();
        
        vidSelectedSpinner=	(Spinner)view.findViewById(R.id.vehicle_prefer_update_btselpairing);
        vidSelectedSpinner.setOnItemSelectedListener(this);
        
        view.findViewById(R.id.set_bluetooth).setOnClickListener(this);
    	view.findViewById(R.id.btn_prev).setOnClickListener(this);
    	view.findViewById(R.id.btn_next).setOnClickListener(this);
    	// In the add-modify and add-vehicle modes there is no earlier step, so Prev is hidden.
    	if(ActivitySetup.ADD_MODIFY==currentMode||ActivitySetup.ADD_VEHICLE==currentMode){
    		view.findViewById(R.id.btn_prev).setVisibility(View.GONE);
    	}
    	
    	// The activity's listener is called only after all views are bound, so it can read the
    	// text fields of this fragment.
    	ActivitySetup farther=(ActivitySetup) getActivity();
    	if(farther !=null && farther.theOnCreateListner != null){
    		farther.theOnCreateListner.onCreated(this);
    	}
    	
		return view;
	}
    
	/**
	 * Reads the "vidcode" preference stored under the selected vehicle's plate name and shows
	 * characters 10 to 16 after the prefix VIEWCAR. This reverses fillup_corporate_code, which
	 * builds a code from a 10-character prefix plus 7 characters. For example, the stored code
	 * ABCDEFGHIJ1234567 is shown as VIEWCAR1234567. The code must be at least 17 characters long.
	 */
	private void setPairingViewCarVid(){
		savedPref.getString("corp_code" , "C000000");
		MVehicleInfo selectedVehicle=null;
		String corpExpactVID= "-";
		VIDSharedPreference theSharedPref=VIDSharedPreference.getInstance(getActivity());
		if(theSharedPref!=null){
			selectedVehicle=theSharedPref.getSelectedVehicleInfo();
		}
		if(selectedVehicle != null){
			corpExpactVID=getActivity().getSharedPreferences(selectedVehicle.getPlatename() , Context.MODE_PRIVATE).getString("vidcode", "-");
		}

		// "-" is the default used when no vehicle is selected or the vehicle has no stored code;
		// in that case the label keeps its layout text.
		if(!corpExpactVID.equals("-")){
			String viewCarVid = corpExpactVID.substring(10, 17);
			viewCarVid = "VIEWCAR" + viewCarVid;
			mPairingViewCar.setText(String.format(getString(R.string.pairing_viewcar), viewCarVid));
		}
	}    
    
	
    @Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("currentMode", currentMode);
	}

    @Override
	public void onDestroy() {
		if (mVehicleTypeDB != null)
			mVehicleTypeDB.close();
		super.onDestroy();
	}
	
	/**
	 * The stop broadcast is sent before any validation, so it goes out even when a check below
	 * returns early.
	 */
	public void OnButtonNext(){
		/**
	* 다음 화면으로 넘어가기전에 모니터 서비스에 stop 메세지를 보낸다.
	*/
		Intent i = new Intent();
	    i.setAction("kr.co.telvovo.service.monitor.ACTION_MONITOR_STOP");
	    getActivity().getApplicationContext().sendBroadcast(i);
    	final String sTotaldistance;
        sTotaldistance=totaldistance.getText().toString();
        sClinicCode=clinicCode.getText().toString();
        if (sClinicCode.toUpperCase().equals(CLINIC_DISABLED_CODE)) {
            Toast toast=Toast.makeText(
            		getActivity(), 
            		getResources().getString(R.string.setup_usage_clinic_code_not_exist),
            		Toast.LENGTH_SHORT);
          toast.setGravity(Gravity.CENTER, 0, 0);
          toast.show();
            return;
        }
        if (sClinicCode.equals("") && sClinicCode.length() <= 0) {
			sClinicCode = CLINIC_DISABLED_CODE;
		}
        String corpCode= savedPref.getString("corp_code" , "C000000");
		MVehicleInfo selectedVehicle=null;
		String corpExpactVID= "-";
		VIDSharedPreference theSharedPref=VIDSharedPreference.getInstance(getActivity());
		if(theSharedPref!=null){
			selectedVehicle=theSharedPref.getSelectedVehicleInfo();
		}
		if(selectedVehicle != null){
			corpExpactVID=getActivity().getSharedPreferences(selectedVehicle.getPlatename() , Context.MODE_PRIVATE).getString("vidcode", "-");
		}
		// Only when a corporate code other than the default is saved in preferences must the typed
		// corporate code match it exactly; with the default saved, any typed code passes this
		// step.
		if(!corpCode.equals("C000000")){
			if(corpExpactVID.equals(expectedVIdCode)){
		    }

			if(!corpCode.equals(corporateCode.getText().toString())){
				Toast.makeText(getActivity(), getString(R.string.corporate_code_not_matched), Toast.LENGTH_SHORT).show();
				return;
			}
		}

        // Corporate codes of 5 characters or fewer are treated as not yet filled. The field is
        // cleared on device selection and refilled by fillup_corporate_code, so this asks the user
        // to choose a device again.
        if((corporateCode.getText() == null || corporateCode.getText().length() <= 5)){
	        	Tools.showMessageDialog(getActivity(), R.string.text_notice, R.string.setup_usage_reselect_devices, R.string.confirm);
	            return;
        		
        }
        if (sTotaldistance.equals("") || !sClinicCode.equals(CLINIC_DISABLED_CODE) && !corporateCode.getText().toString().equals("C000000")) {
            if(!sTotaldistance.equals("") && sTotaldistance.length()>0){
            	// The distance text has to parse as an int here and again when the confirmed path
            	// calls parseInt.
            	setupData.setTotaldistance(Integer.valueOf(sTotaldistance));
            	setupData.setRepairshopId(sClinicCode);
            	setupData.setCoporateId(corporateCode.getText().toString());
            	setupData.setSetupMode(currentMode);
            	// Cancels a lookup still pending from an earlier tap, so that only the latest
            	// request can push the next screen.
            	if(theAsyncForREpiarshop!=null){
            		theAsyncForREpiarshop.cancel(true);
            	}
            	theAsyncForREpiarshop= new AsyncMQTTService<MRepairShop>(getActivity(), 
                		new AsyncMQTTService.IMQTTService<MRepairShop>(){

        					@Override
        					public MRepairShop doNetworkJob(OnceMQTTComms webServiceHandler) throws Exception {
        						return webServiceHandler.findRepairShopAuthCode(sClinicCode);
        					}

                            @Override
                            public void doPostNetworkJob(MRepairShop result) {

                                if (sClinicCode.toUpperCase().equals(CLINIC_DISABLED_CODE)) {
                                    setupData.setBtMacAddress(btMACAddress);
                                    setupData.setBtPairedString(btPairedString);
                                    setupData.setRepairshopId(sClinicCode);
                                    setupData.setTotaldistance(Integer.parseInt(totaldistance.getText().toString()));
                                    pushFragment(V2SetupVid.newInstance(setupData) , true);
                                    return;
                                }

                                // A found shop is shown by name in a yes/no dialog. Yes stores the
                                // Bluetooth and distance data and moves on. No does nothing,
                                // leaving the user on this screen to correct the code.
                                if (result != null) {

                                    MRepairShop repairshop = result;
                                    if(!sClinicCode.toUpperCase().equals(CLINIC_DISABLED_CODE)){
                                        Tools.showYesNoDialog(getActivity(), R.string.repair_shop_name, repairshop.getRepairshopname()+ getResources().getString(R.string.repair_shop_check), R.string.yes, R.string.no, new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                setupData.setBtMacAddress(btMACAddress);
                                                setupData.setBtPairedString(btPairedString);
                                                setupData.setRepairshopId(sClinicCode);
                                                setupData.setTotaldistance(Integer.parseInt(totaldistance.getText().toString()));
                                                pushFragment(V2SetupVid.newInstance(setupData) , true);
                                            }
                                        },
                                                new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                    }
                                                });
                                    } else {
                                        setupData.setBtMacAddress(btMACAddress);
                                        setupData.setBtPairedString(btPairedString);
                                        setupData.setRepairshopId(sClinicCode);
                                        setupData.setTotaldistance(Integer.parseInt(totaldistance.getText().toString()));
                                        pushFragment(V2SetupVid.newInstance(setupData) , true);
                                    }
                                } else {
                                    // A null result means no shop matches the entered code, so the
                                    // user stays on this screen.
                                    Toast toast = Toast.makeText(
                                            getActivity(),
                                            getResources().getString(R.string.setup_usage_clinic_code_not_exist),
                                            Toast.LENGTH_SHORT);
                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                    toast.show();
                                }
                            }

                        }, null);
        		theAsyncForREpiarshop.execute((Void)null);
            }else{
            Toast toast2=Toast.makeText(
            		getActivity(), 
            		getResources().getString(R.string.setup_usage_now_distance_error),
            		Toast.LENGTH_SHORT);
          toast2.setGravity(Gravity.CENTER, 0, 0);
          toast2.show();
            return;
            }
        }else{
	        // Reached when a distance is entered and either the clinic is blank or the corporate
	        // code is the default. The default corporate code is refused with a notice. Otherwise
	        // the data is pushed without asking the server about the clinic.
	        if (corporateCode.getText().toString().equals("C000000")){
	        	Tools.showMessageDialog(getActivity(), R.string.text_notice, R.string.corporate_version_no_individual, R.string.confirm);
	        }else {
	        	setupData.setBtMacAddress(btMACAddress);
	        	setupData.setBtPairedString(btPairedString);
	        	setupData.setRepairshopId(sClinicCode);
	        	setupData.setCoporateId(corporateCode.getText().toString());
	        	setupData.setTotaldistance(Integer.parseInt(totaldistance.getText().toString()));
	        	setupData.setSetupMode(currentMode);
	        	pushFragment(V2SetupVid.newInstance(setupData), true);
	        }
        }
		
	}
	
    @Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_prev:
			popFragment(true);
			break;
		case R.id.btn_next:
			OnButtonNext();
			break;
			case R.id.set_bluetooth: { //블루투스 설정으로 이동
				// Opens the system Bluetooth settings; when the user comes back, onResume reloads
				// the bonded devices.
				Intent intent = new Intent(android.provider.Settings.ACTION_BLUETOOTH_SETTINGS);
				startActivity(intent);
				break;
		}
		default:
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Rebuilt on every resume so that devices paired in the settings screen appear in the
		// spinner.
		VIDDeviceSelectRender();
		// The screen view is reported under the fragment's fully qualified class name.
		String dTAG=this.getClass().getName();
		GoogleAnalyticsApplication application=(GoogleAnalyticsApplication) getActivity().getApplication();
		Tracker mTracker=application.getDefaultTracker();
		mTracker.setScreenName(dTAG);
		// Send a screen view.
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());
	}

	/**
	 * Unused after onResume, because VIDDeviceSelectRender installs its own selection listener.
	 */
	public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
			long arg3) {
		
	}

	public void onNothingSelected(AdapterView<?> arg0) {

	}
	
    private ArrayAdapter<String> adapter;
    /**
     * pairedDevice and macAddress are parallel lists: index i in both refers to the same bonded
     * device, matching the spinner position.
     */
    ArrayList<String> pairedDevice= new ArrayList<String>();
    ArrayList<String> macAddress= new ArrayList<String>();
    SetupData setupData= new SetupData();
    /**
     * Built in fillup_corporate_code from the selected device name and sent with the phone number
     * to the corporate lookup.
     */
    String expectedVIdCode="";
    String phoneNum="";
    
    /**
     * 이미 같은 차량명으로 차 등록여부
     */
    private boolean checkPlateNameOverlap(String[] items,String uItem){
    	// Returns false if any entry equals uItem and true otherwise, including when either
    	// argument is null. Example: items {"A","B"} with "B" gives false, and with "C" gives
    	// true.
    	if(items==null || uItem ==null)	return true;
    	boolean check=true;
    	for(int i=0;i<items.length; i++){
    		if(items[i].equals(uItem)){
    			check=false;
    		}
    	}
    	return check;
    }

	
	/**
	 * Each value is written twice under the same key: once through the Tools helper with the
	 * shared editor, and once through a fresh editor that commits at once.
	 */
	public void saveSelectedBTInterface() {
		Tools.saveDataToPreference(editor, "MACAddress",
				btMACAddress);
		Tools.saveDataToPreference(editor, "PairedString",
				btPairedString);
	    PreferenceManager.getDefaultSharedPreferences(getActivity()).edit()
	    .putString("MACAddress", btMACAddress).commit();
	    PreferenceManager.getDefaultSharedPreferences(getActivity()).edit()
	    .putString("PairedString", btPairedString).commit();
	}


	/**
	 * Upper-cases the paired string, takes the 7 characters that follow "VIEWCAR", and appends
	 * them to a fixed 10-character prefix; if "VIEWCAR" is absent, seven zeros are used instead.
	 * Example: "ViewCar1234567\nAA:BB" becomes prefix + "1234567".
	 */
	public void fillup_corporate_code(){
		String btPairedString=this.btPairedString;
		String stringParied = this.btPairedString;

		stringParied=stringParied.toUpperCase();
        int index = stringParied.indexOf("VIEWCAR");
        if (index != -1) {
            String code = stringParied.substring(index + 7, index + 14);
            expectedVIdCode = "IVC1O113KR" + code;
        } else {
            expectedVIdCode= "IVC1O113KR"+"0000000";
        }
		// The stored "min_id" number is hyphenated before it is sent to the server together with
		// the expected VID code.
		phoneNum = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("min_id", "");
		phoneNum = Tools.addHyphenToPhoneNumer(phoneNum);
		new AsyncMQTTService<MCorporate>(getActivity() , 
        		new AsyncMQTTService.IMQTTService<MCorporate>(){ 

					@Override
					public MCorporate doNetworkJob(OnceMQTTComms webServiceHandler) throws Exception {
						return webServiceHandler.findCorporateVIDInfo(phoneNum,expectedVIdCode);
					}

					@Override
					public void doPostNetworkJob(MCorporate result) {
						// A non-null result fills both text fields and stores the password and
						// user level in setupData; these feed the Next checks and the following
						// screen.
						if(result != null){
							corporateCode.setText(result.getCorporateID());
							clinicCode.setText(result.getRepairShopID());
							setupData.setVidPassword(result.getPassword());
							if(result.getUserLevel() != null)
							{
								setupData.setUserLevel(result.getUserLevel());
							}
							else
							{
								Log.d(fTAG , "result.getUserLevel() == null");
							}
						}

						// The "-1" VID check runs after the fields have already been filled from
						// the same result, so the notice appears on top of the prefilled values.
						if(result == null){
							Tools.showMessageDialog(getActivity(), R.string.text_notice, R.string.disable_server_response, R.string.confirm);
						}else if(result.getVidid().equals("-1")){
							Tools.showMessageDialog(getActivity(), R.string.text_notice, R.string.disable_vidcode, R.string.confirm);
						}
					}
        		
        }, null).execute((Void)null);
	}
	
	/**
	 * Holds the most recent repair-shop lookup so that OnButtonNext can cancel it before starting
	 * another.
	 */
	AsyncMQTTService<MRepairShop> theAsyncForREpiarshop;
	
	/**
	 * Lists bonded devices as "name\naddress" entries in the spinner, and installs a listener that
	 * records the choice and starts the corporate lookup.
	 */
	public void VIDDeviceSelectRender() {
        ArrayList<String> pairedDeviceStrings = new ArrayList<String>();
        ArrayList<String> vals = new ArrayList<String>();
        BluetoothAdapter mBtAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBtAdapter == null) {
            // Without an adapter the spinner is left untouched and no device can be chosen.
            Toast.makeText(getActivity(), "This device does not support Bluetooth.", Toast.LENGTH_SHORT).show();
        } else {
            Set<BluetoothDevice> pairedDevices = mBtAdapter.getBondedDevices();
            // If there are paired devices
            if (pairedDevices.size() > 0) {
                pairedDeviceStrings.clear();
                // Loop through paired devices
                for (BluetoothDevice device : pairedDevices) {
                    // Add the name and address to the lists shown in the spinner
                    pairedDeviceStrings.add(device.getName() + "\n" + device.getAddress());
                    vals.add(device.getAddress());
                }
            }
            if (pairedDeviceStrings.size() > 0 && vidSelectedSpinner != null) {
                //Spinner Adapter 정의.
                int i;
                String[] csvalue=new String[pairedDeviceStrings.size()];
                for(i=0;i<pairedDeviceStrings.size();i++ ){
                	String sCompareStr= String.format("%d", i);
                	csvalue[i]=sCompareStr;
                }
                // The fields and the adapter are replaced only when at least one device is bonded;
                // otherwise the previous lists stay as they are.
                pairedDevice=pairedDeviceStrings;
                macAddress=vals;
    			adapter = new ArrayAdapter<String>(
                        getActivity(),
                        android.R.layout.simple_spinner_item,
                        pairedDeviceStrings
                        );
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                vidSelectedSpinner.setAdapter(adapter);
                // Replaces the fragment itself as listener. On each selection it records the
                // device, refreshes the LBS flag from the device string, resets the clinic field,
                // clears the corporate field, starts the server prefill, and saves the choice to
                // preferences.
                vidSelectedSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                    @Override
                    public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
                            long arg3) {
                        String sName = pairedDevice.get(arg2);
                        btMACAddress = macAddress.get(arg2);
                        btPairedString = sName;
                        ActivitySetup.setEnbleLBSVidecode(btPairedString);

                        if(ActivitySetup.enableCollectLBCVID()) {
                            // When enableCollectLBCVID reports true, this fixed clinic code is
                            // filled in; fillup_corporate_code may then overwrite it with the
                            // server's value.
                            clinicCode.setText("r325656");
                        }
                        else {
                            clinicCode.setText("");
                        }

                        // Cleared so that the length check on Next fails until the server response
                        // fills the field again.
                        corporateCode.setText("");

                        fillup_corporate_code();
						saveSelectedBTInterface();
                    }

                        @Override
                        public void onNothingSelected(final AdapterView<?> arg0) {

                        }
                    }
                );
            }
        }
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returns false so the touch is not consumed and the field still gets focus and the
		// cursor.
		switch (v.getId()){
		case R.id.setup_usage_now_distance:
			totaldistance.setHint("");
			break;
		}
		return false;
	}
    
}
