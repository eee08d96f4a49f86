/*
 * Runs the vehicle-interface control step of vehicle setup. It shows whether the selected model
 * supports door on/off control, lets the user change that setting and the door alert toggle, and
 * on Next writes the collected setup values into a preferences file named after the plate number.
 * An AddVehicleHandler running on its own HandlerThread reads those stored values back through the
 * getInfoFor methods. Total distance and auto close type are sent to the device as chained jobs
 * through a VIJobManager, which exists only after the VehicleFrontEndService binding made in
 * onResume connects. A separate reset path reads the firmware, fetches a value over MQTT, erases
 * three memory blocks and then checks the result.
 */
package kr.co.telvovo.viewcar.suz.ind.setup;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import kr.co.telvovo.server.OnceMQTTComms;
import kr.co.telvovo.service.JastekBlockingMessageListener;
import kr.co.telvovo.service.VehicleFrontEndService;
import kr.co.telvovo.service.VehicleMessage;
import kr.co.telvovo.vi.job.VIJobManager;
import kr.co.telvovo.viewcar.R;
import kr.co.telvovo.viewcar.jobs.CodeConverter;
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
import kr.co.telvovo.viewcar.tools.CustomProgressDialog;
import kr.co.telvovo.viewcar.tools.GoogleAnalyticsApplication;
import kr.co.telvovo.viewcar.tools.Tools;
import kr.co.telvovo.viewcar.tools.database.VehicleTypeDatabaseHelper;
import kr.co.telvovo.viewcar.widget.FontInputTextView;
import kr.co.telvovo.viewcar.widget.FontTextView;

import org.apache.commons.io.IOUtils;

import viewcar.protocol.ObdCommand;
import viewcar.protocol.memory.BlockEraseMemoryCommand;
import viewcar.protocol.trip.GetTripOnlyDataHash;

/**
 * Setup fragment that serves as the data provider for AddVehicleHandler and as the job-result
 * callback for VIJobManager, so device replies come back into this class.
 */
public class V2SetupVidControl extends SetupFragment implements OnClickListener,
		AddVehicleHandler.IVehicleSetupDataProvicer, OnCheckedChangeListener,
		VIJobManager.IVehicleFrontEndResultCallBack {

	/**
	 * Log tag used by the lookup helpers below when a view id is not found.
	 */
	public static final String fTAG = "SetupVidControl";
	
	public static final String FROM_VIRGIN   = "NEED_UPGRADE";
	public View mView;
	
	/**
	 * Default shared preferences; the plate number, Bluetooth MAC address and paired name are read
	 * from here.
	 */
	public SharedPreferences mSavedPref ;
	/**
	 * Per-vehicle preferences file whose name is the plate number taken from the default
	 * preferences; every setup value is saved into it and read back from it.
	 */
	public SharedPreferences mPlateNumPref ;
	public Map<Integer, MVehicleInfo> rVehicleMap = null;
	public VIDSharedPreference theSharedPref = null;
	public VehicleTypeDatabaseHelper mVehicleTypeDB = null;
	public MVehicleInfo  theVInfo= null;
	public MDrivingInfo theDInfo = null;	
	public Editor editor;
	public FontTextView mDoorOnOffEnableTextView;
	/**
	 * Shows the BCM close timeout. onCreateView fills it with "60", and Next parses it as an
	 * integer.
	 */
	public FontTextView vBCMTimeOut = null; 

	/**
	 * 총 주행거리를 입력		  
	 */
	public String totalDistanceValue; 
	public FontInputTextView mVidCode;
	public FontInputTextView mVidPass;
	
	
	public FontTextView mVidType;
	public FontTextView mVidYear;
	
	/**
	 * Created fresh on each Next press, bound to a new HandlerThread's looper, so the vehicle
	 * registration work runs off the UI thread.
	 */
	public 	AddVehicleHandler mCommandJobHandler = null;
	
	private CustomProgressDialog progDialog;
	
	
	public static V2SetupVidControl newInstance() {
		V2SetupVidControl setupVid = new V2SetupVidControl();
		return setupVid;
	}
	/**
	 * Preferred factory, because onCreateView reads setupData fields directly and so needs the
	 * SetupData set before the view is built.
	 */
	public static V2SetupVidControl newInstance(SetupData dat) {
		V2SetupVidControl setupVid = new V2SetupVidControl();
		setupVid.setItem(dat);
		return setupVid;
	}
	public SetupData setupData;
	
	/**
	 * A null argument is ignored, so any earlier SetupData is kept.
	 */
	public void setItem(SetupData data) {
		if (data != null) {
			this.setupData = data;
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {	
		View theView = inflater.inflate(R.layout.v2_suz_setup_view_vid_control, container, false);
		mView = theView;
		// Loads the plate number first because it names the per-vehicle preferences file opened on
		// the next line. An empty stored plate gives a file with an empty name.
		mSavedPref = PreferenceManager.getDefaultSharedPreferences(getActivity());
		editor = mSavedPref.edit();
		mPlateNum = mSavedPref.getString("plate_number", "");
		mPlateNumPref = getActivity().getSharedPreferences(mPlateNum, Activity.MODE_PRIVATE);
		vBCMTimeOut = (FontTextView) theView.findViewById(R.id.text_setup_set_bcm_close_timeout);
		vBCMTimeOut.setText("60");
	
		
		mVidCode = (FontInputTextView) theView.findViewById(R.id.setup_value_vid);
		mVidPass = (FontInputTextView) theView.findViewById(R.id.setup_value_password);
		
		mDoorOnOffEnableTextView = (FontTextView) theView.findViewById(R.id.text_setup_door_on_off);
		
		mVehicleTypeDB = new VehicleTypeDatabaseHelper(getActivity(), VehicleTypeDatabaseHelper.DB_VERSION);
		
		// Looks up the model row using the five SetupData attributes. Index 3 of the result is the
		// BCM support flag that the branch below tests.
		String [] carInfo = mVehicleTypeDB.getVehicleInfos(setupData.getModelName(), setupData.getFuel(), setupData.getTransmission(), setupData.getVolume(), setupData.getYear());
		
		// "Y" marks BCM support, which enables door on/off and stores that choice. Any other value
		// turns off every door-related SetupData option, keeps the driving info options on, sets
		// the close timeout to 1, and stores door on/off as false.
		if ( carInfo[3].equals("Y") ) {
			bBCMsupport = true;
			mDoorOnOffEnableTextView.setText(R.string.using);
			
			Tools.saveDataToPreference(mPlateNumPref.edit(), "vidauto_door_onoff", true);
			
		}
		else {
			bBCMsupport = false;
			mDoorOnOffEnableTextView.setText(R.string.not_using);
			setupData.setSaveparkingLocation(false);
			setupData.setAutoDoorOn(false);
			setupData.setDoorOnOff(false);
			setupData.setAutoDooOnOffAlert(false);
			setupData.setAutoDoorOff(false);
			setupData.setAutoDinfoUpdate(true);
			setupData.setEasyDoorOpenEnable(false);
			setupData.setAutoDInfoStart(true);
			setupData.setBcmCloseOutTime(1);
			Tools.saveDataToPreference(mPlateNumPref.edit(), "vidauto_door_onoff", false);
			
		}
		Tools.setOnClickListener(theView, R.id.button_setup_door_on_off, this);
		
		// Only the door alert toggle reports changes here. Its state is copied into setupData by
		// onCheckedChanged.
		setOnCheckedChangeListenerThis(theView, R.id.toggle_setup_auto_door_onoff_alert );
		
		Tools.setOnClickListener(theView, R.id.btn_prev, this);
		Tools.setOnClickListener(theView, R.id.btn_next, this);
		
		Tools.setOnClickListener(theView, R.id.button_init_OBD_config_control, this);
		
		return theView;
	}
	
	private boolean bBCMsupport = false;
	/**
	 * Called from onResume. Pulls the saved per-vehicle flags into setupData so that the dialogs
	 * and Next start from the stored state, then sets which controls are visible.
	 */
	public void updateView() {
		
		// This visibility is set again at the end of the method by visibleAboutDoorRadiotButton,
		// based on the stored door on/off flag, so the later call decides the final state.
		if (bBCMsupport) {
			mView.findViewById(R.id.container_auto_door_opne_close).setVisibility(View.VISIBLE);
		}
		else {
			mView.findViewById(R.id.container_auto_door_opne_close).setVisibility(View.INVISIBLE);
		}
		
		mView.findViewById(R.id.button_setup_total_distance).setVisibility(View.GONE);
		mView.findViewById(R.id.button_text_setup_vehicle_battery_control).setVisibility(View.GONE);
		mView.findViewById(R.id.button_password_remake_config_control).setVisibility(View.GONE);
		
		autoDoorOffEnable = mPlateNumPref.getBoolean("vid_auto_door_off", false);
		// Defaults to true, so a vehicle with no stored choice shows door on/off as in use.
		doorOnOffEnable = mPlateNumPref.getBoolean("vidauto_door_onoff", true);
		
		boolean parkingSaveEnable  = mPlateNumPref.getBoolean("save_parking_location", true);
		boolean autoDoorOnEnable = mPlateNumPref.getBoolean("vid_auto_door_on", false);
		boolean autoDoorAlertEnable = mPlateNumPref.getBoolean("enable_vidhorn_id", false);
		boolean autoDInfoUpdateEnable = mPlateNumPref.getBoolean("vid_auto_dinfo_update", true);
		// The value read here is not kept; setupData's remote-hold value is left as it was.
		mPlateNumPref.getBoolean("vid_hold_door_remote", false);
		boolean autoDInfoStartEnable = mPlateNumPref.getBoolean("vid_auto_dinfo_start", true);
		
		boolean isAutoBluetoothOnEnable = mPlateNumPref.getBoolean("vid_auto_bt_on", false);
		
		
		
		setupData.setSaveparkingLocation(parkingSaveEnable);
		setupData.setAutoDoorOn(autoDoorOnEnable);
		
		setupData.setDoorOnOff(doorOnOffEnable);
		
		setupData.setAutoDooOnOffAlert(autoDoorAlertEnable);
		
		setupData.setAutoDoorOff(autoDoorOffEnable);
		    
		setupData.setAutoDinfoUpdate(autoDInfoUpdateEnable);
		
		setupData.setEasyDoorOpenEnable( false);
		 
		setupData.setAutoDInfoStart(autoDInfoStartEnable);
		
		setupData.setAutoBluetoothOn(isAutoBluetoothOnEnable);
		
		setToggleChecked(R.id.toggle_setup_auto_door_onoff_alert, autoDoorAlertEnable);
		
		if (doorOnOffEnable) {
			visibleAboutDoorRadiotButton(true);
			setFontTextView(R.id.text_setup_door_on_off, getString(R.string.using)); 
		}
		else {
			visibleAboutDoorRadiotButton(false);
			setFontTextView(R.id.text_setup_door_on_off, getString(R.string.not_using)); 
		}
		
	}
	
	/**
	 * GONE here, unlike the INVISIBLE in updateView, frees the layout space when door on/off is
	 * off.
	 */
	private void visibleAboutDoorRadiotButton( boolean bool) {
		if ( bool ) {
			mView.findViewById(R.id.container_auto_door_opne_close).setVisibility(View.VISIBLE);
		}
		else {
			mView.findViewById(R.id.container_auto_door_opne_close).setVisibility(View.GONE);

		}
	
	}

	/**
	 * Each of these helpers logs a warning and skips the work when the id is not in the inflated
	 * view, rather than throwing.
	 */
	private void setFontTextView(int res_id, String string) {
		FontTextView fontTextView = (FontTextView) mView.findViewById(res_id);
		if (fontTextView != null) {
			fontTextView.setText( string);
		}
		else {
			Log.w(fTAG, "setFontTextView not found id = " + res_id);
		}
	}
	private void setToggleChecked(int res_id, boolean checked) {
		ToggleButton toggle = (ToggleButton) mView.findViewById(res_id);
		if (toggle != null) {
			toggle.setChecked(checked);
		}
		else {
			Log.w(fTAG, "setToggleChecked not found id = " + res_id);
		}
	}
	private void setOnClickListenerThis(View parent, int res_id) {
		View view = parent.findViewById(res_id);
		if (view != null) {
			view.setOnClickListener(this);
		}
		else {
			Log.w(fTAG, "setOnClickListenerThis not found " + res_id);
		}
	
	}
	private void setOnCheckedChangeListenerThis(View parent, int res_id) {
		ToggleButton togglebutton = (ToggleButton) parent.findViewById(res_id);
		if (togglebutton != null) {
			togglebutton.setOnCheckedChangeListener(this);
		}
		else {
			Log.w(fTAG, "setOnCheckedChangeListener not found " + res_id);
		}
	}
	
	@Override
	public void onDestroyView() {
		
		// Closes the vehicle-type database that onCreateView opened for this view.
		if (mVehicleTypeDB != null)  mVehicleTypeDB.close();
		super.onDestroyView();
	}
	
	
	/**
	 * Stored door flags cached by updateView; setupData keeps the working copies.
	 */
	boolean autoDoorOffEnable;
	
	boolean doorOnOffEnable;
	
	
	
	@Override
	public void onClick(View v) { 
		switch (v.getId()) {
		
		case R.id.btn_prev:
			popFragment(true);
		break;	
		// Next does four things in order: it saves setupData into the per-vehicle preferences,
		// starts AddVehicleHandler (which reads those preferences back through the getInfoFor
		// methods), and sends the total distance job whose result starts the auto close type job.
		// Saving has to come first, or the handler would read stale values.
		case R.id.btn_next: 
			
			getActivity().getResources();
		
			if (mPlateNumPref != null) {
				String plateNum =   setupData.getPlateNumber();
				String manufacturer =  setupData.getManufactuer();
				String modelName = setupData.getModelName();
				String repairShopId = setupData.getRepairshopId();
				int totaldistance = setupData.getTotaldistance();
				String fuel = setupData.getFuel(); 
				String year = setupData.getYear();
				String typeName = setupData.getTypeName();
				String volume = setupData.getVolume(); 
				String transmission = setupData.getTransmission(); 
				
				String vidcode = setupData.getVidcode();
				String vidPassword = setupData.getVidPassword();
				
				Boolean enableSaveParkingLocation = setupData.getSaveparkingLocation(); 
				Boolean enableAutoDoorOn = setupData.getAutoDoorOn();
				Boolean enableAutoDoorOnOffAlert = setupData.getAutoDooOnOffAlert();
				Boolean enableAutoDinfoUpdate = setupData.getAutoDinfoUpdate();
				Boolean enableAutoDinfoStart = setupData.getAutoDInfoStart();  
				
				Boolean enableDoorOnOff = setupData.getDoorOnOff();   
				
				// Auto door off is forced to false before it is read, so Next always stores false
				// under "vid_auto_door_off".
				setupData.setAutoDoorOff(false);
				
				
				
				Boolean enableAutoDoorOff = setupData.getAutoDoorOff();
				
				Boolean enableHoldRemote = setupData.getDoorRemotHold();
				Boolean enableAutoBt = setupData.getAutoBluetoothOn();
				
				Tools.saveDataToPreference(mPlateNumPref.edit(), "plate_number", plateNum); 
				Tools.saveDataToPreference(mPlateNumPref.edit(), "manufacturer", manufacturer);
				Tools.saveDataToPreference(mPlateNumPref.edit(), "modelname", modelName);
				Tools.saveDataToPreference(mPlateNumPref.edit(), "repairshopid", repairShopId);
				// Stored as true only when there is a repair shop id and it differs from the
				// literal "R000000".
				Tools.saveDataToPreference(mPlateNumPref.edit(), "repairshopenable", (repairShopId != null && !repairShopId.equals("R000000")));
				Tools.saveDataToPreference(mPlateNumPref.edit(), "fuel", fuel);
				Tools.saveDataToPreference(mPlateNumPref.edit(), "year", year);
				Tools.saveDataToPreference(mPlateNumPref.edit(), "typename", typeName);
				Tools.saveDataToPreference(mPlateNumPref.edit(), "volume", volume);
				Tools.saveDataToPreference(mPlateNumPref.edit(), "transmission", transmission);
				Tools.saveDataToPreference(mPlateNumPref.edit(), "totaldistance", totaldistance);
				
				Tools.saveDataToPreference(mPlateNumPref.edit(), "vidcode", vidcode);
				Tools.saveDataToPreference(mPlateNumPref.edit(), "vidpassword", vidPassword);
				
				Tools.saveDataToPreference(mPlateNumPref.edit(), "save_parking_location", enableSaveParkingLocation);
				Tools.saveDataToPreference(mPlateNumPref.edit(), "vid_auto_door_on", enableAutoDoorOn);
				Tools.saveDataToPreference(mPlateNumPref.edit(), "vid_auto_door_off", enableAutoDoorOff);
				Tools.saveDataToPreference(mPlateNumPref.edit(), "enable_vidhorn_id", enableAutoDoorOnOffAlert);
				Tools.saveDataToPreference(mPlateNumPref.edit(), "vid_auto_dinfo_update", enableAutoDinfoUpdate);
				Tools.saveDataToPreference(mPlateNumPref.edit(), "vidauto_door_onoff", enableDoorOnOff);
				
				Tools.saveDataToPreference(mPlateNumPref.edit(), "vid_easy_door_open_enable", setupData.getEasyDoorOpenEnable());
				 
				Tools.saveDataToPreference(mPlateNumPref.edit(), "vid_auto_dinfo_start", enableAutoDinfoStart);
				
				Tools.saveDataToPreference(mPlateNumPref.edit(), "vid_auto_dinfo_start", enableAutoDinfoStart);
				
				Tools.saveDataToPreference(mPlateNumPref.edit(), "vid_auto_bt_on", enableAutoBt);
				Tools.saveDataToPreference(mPlateNumPref.edit(), "vid_hold_door_remote",enableHoldRemote);
				
				
				String sCloseTimeOut = vBCMTimeOut.getText().toString();
				
				// Integer.parseInt throws NumberFormatException on text that is not an integer.
				// Here the text is the "60" set in onCreateView.
				setupData.setBcmCloseOutTime( Integer.parseInt( sCloseTimeOut) );
				
				Tools.saveDataToPreference(mPlateNumPref.edit(), "vid_bcm_close_time_outs",sCloseTimeOut);
				
			}
			
			
			// A new HandlerThread is started on every press. Its looper drives AddVehicleHandler,
			// and MESSAGE_DO_START begins that handler's work.
			HandlerThread mCommandThread = new HandlerThread("commandThread");
			mCommandThread.start();

			mCommandJobHandler = new AddVehicleHandler(mCommandThread.getLooper(), getActivity(), this, true, setupData.getSetupMode() );
			mCommandJobHandler.sendEmptyMessage(AsyncJobHandler.MESSAGE_DO_START);
			
			
			
			
			// Needs mOBDJobManager, which is only set once the service binding from onResume has
			// connected.
			setTotalDistance();
			
			if (setupData.getSetupMode() == ActivitySetup.ADD_VEHICLE) {
				
			}
			
			
			
			break;
		// With BCM support, the user is warned first. Then the device's serial number is read to
		// prove it is reachable before the yes/no choice is offered. Without support, only a
		// centered toast is shown.
		case R.id.button_setup_door_on_off:
			
			if (bBCMsupport) {
				Tools.showYesNoDialog(getActivity(), R.string.title_warning_before_setting, R.string.setup_message_warning_before_setting, R.string.yes, R.string.no,  new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						// One-shot callback: it unregisters itself on the first result and reacts
						// only to the serial number job. Success opens the door on/off choice, and
						// failure shows the connection failure alert. The fragment's own callback
						// also gets this result, but onOBDResult ignores that job id.
						mOBDJobManager.registerVehicleFrontEndCallBack(
								new VIJobManager.IVehicleFrontEndResultCallBack() {
									@Override
									public void OnOBDResult(int command_id) {
										mOBDJobManager.unregisterVehicleFrontEndCallBack(this);
										JobResult aREsult  = mOBDJobManager.getTheJobResult(command_id);
										if (aREsult.jobID == IJob.JOB_READ_SERIAL_NUMBER) {
											if (aREsult.success)
											showRadioChangePrefAlert("vidauto_door_onoff",
													getResources().getString(R.string.setup_vid_control_door_onoff_title),
													getResources().getString(R.string.setup_use_yes),
													getResources().getString(R.string.setup_use_no)
													);
											else {
												showVidConnectionFailAlert();
											} 
										}
										
									}
								});
						
						// Sent after the callback is registered so that the reply cannot arrive
						// before anything is listening.
						mOBDJobManager.sendReadSerialNumberJob();
						
					}
				}, 
				new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
					}
				});
				
			}
			else {
				
				Toast toast = Toast.makeText(getActivity()
						.getApplicationContext(), getText(R.string.setup_vid_control_none_support_bcm)
						.toString(), Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				
			}
			
			
			break;
		case R.id.button_setup_total_distance:
			changeTotalDistance(getResources().getString(R.string.vehicle_prefer_totaldistance_chagnge), "");
			break;
		// Confirming starts the reset chain: initOBD, then the READ_FW result, then
		// requestInitOBDPW, then sendInitOBDJob.
		case  R.id.button_init_OBD_config_control:
			Tools.showYesNoDialog(getActivity(),
					R.string.text_notice, R.string.init_OBD_pop_up_desc, R.string.yes,
					R.string.no, new OnClickListener() {
						@Override
						public void onClick(View v) {
							initOBD();
						}
					}, new OnClickListener() {
						@Override
						public void onClick(View v) {
						}
					});
			break;
		default:
			break;
		}
	}
	
	/**
	 * 초기화 명령어 전송 프로세스
	 */
	private void initOBD() {
		// Only reads the firmware. The reset continues in onOBDResult when JOB_READ_FW succeeds,
		// because the firmware name is part of the MQTT request.
		mOBDJobManager.sendReadFWJob();
	}
	
	/**
	 * Firmware name saved from the READ_FW result and sent with the vidcode and phone number in
	 * firmReset.
	 */
	String strFWVersion;
	private void requestInitOBDPW() {
		// doNetworkJob performs the MQTT firmReset call. doPostNetworkJob starts the erase only
		// when a non-null string came back, so a failed or empty request ends the chain without
		// any message to the user.
		AsyncMQTTService<String> theJob = new AsyncMQTTService<String>(getActivity(), new AsyncMQTTService.IMQTTService<String>() {
			@Override
			public void doPostNetworkJob(final String resultString) {
				if (resultString != null) {
					Log.d(fTAG , "FW RESET PASSWORD received");
					// The erase and its check wait on the dongle, so they run off the main thread.
					new Thread(new Runnable() {
						public void run() {
							sendInitOBDJob(resultString);
						}
					}).start();
				}
			}
			@Override
			public String doNetworkJob(OnceMQTTComms theNetworkService)
					throws Exception {
				String vidcode = setupData.getVidcode();
				String PhoneNumber = V2PersonalPrefer.getMyPhoneNumber(getActivity());
				String retPW = theNetworkService.firmReset(vidcode ,PhoneNumber, strFWVersion );
				return retPW;
			}}
		, null);
		theJob.execute();
	}
	/**
	 * Sends the three block-erase commands one after another and waits for each, then runs the
	 * check. The result dialog is posted to the UI thread, and it is skipped if the fragment is no
	 * longer attached to an activity.
	 */
	private void sendInitOBDJob(String password) {

		
		writeFlash(new BlockEraseMemoryCommand(0x35FFFF + 1));
		writeFlash(new BlockEraseMemoryCommand(0x36FFFF + 1));
		writeFlash(new BlockEraseMemoryCommand(0x37FFFF + 1));	
		final boolean erased = checkInitOBDSuccess();
		final Activity activity = getActivity();
		if (activity != null)
			activity.runOnUiThread(new Runnable() {
				public void run() {
					if (erased)
						Tools.showMessageDialog(activity, R.string.text_notice, R.string.init_OBD_success, R.string.confirm);
					else
						Tools.showMessageDialog(activity, R.string.text_notice, R.string.init_OBD_fail, R.string.confirm);
				}
			});
	}
	
	/**
	 * 초기화 성공유무 확인
	 * @return 초기화 성공：true,  초기화 실패：false
	 */
	private boolean checkInitOBDSuccess() {
		boolean success = false;
		// Only an empty reply counts as success. No reply or any returned bytes count as failure.
		byte[] outBuffer = mOBDJobManager.SendOBDSyncCommand(new GetTripOnlyDataHash());
		  		
		if (outBuffer != null) {
			int nLength = outBuffer.length;
			if (nLength == 0)
				success = true;			
		}
		return success;
	}
	
	
	/**
	 * Sends one command and blocks until its reply arrives. The listener is unregistered on both
	 * the success and the RemoteException paths. Returns true only when a reply came back with at
	 * least one byte in its buffer.
	 */
	boolean writeFlash(ObdCommand cmd) {
		boolean written = false;
		
		VehicleMessage request = buildVehicleMessage(cmd);
		JastekBlockingMessageListener theListner = new JastekBlockingMessageListener(request);
		
	        try {
	        	VehicleMessage aMSg = mOBDJobManager.sendSync(request, theListner);
	        	mOBDJobManager.unresiterVIVMessageListener(theListner);
	        	
	 			if (aMSg != null) {
	 				byte[] bReturn = aMSg.mBuffer.toByteArray();
	 				if (bReturn != null && bReturn.length > 0) {
	 					written = true;
	 				}
	 				
	 			}
	        
		} catch (RemoteException e) {
			mOBDJobManager.unresiterVIVMessageListener(theListner);
			e.printStackTrace();
		}
	        
	    return written;
	}
	
	/**
	 * Builds the wire form in three steps: raw command bytes, wrapped in a full packet, then
	 * encoded. The result is copied into a new VehicleMessage buffer. An IOException during the
	 * copy is only printed, and the message is still returned.
	 */
	public static VehicleMessage buildVehicleMessage(ObdCommand cmd) {
		   
		   byte[] command = cmd.getCommand();
		   byte[] rawData = cmd.makeFullPacketForJastek(command);
		   rawData = ObdCommand.encodingforJastek(rawData);
		 
			VehicleMessage theVM = new VehicleMessage();
			   
			try {
				IOUtils.copy(new ByteArrayInputStream(rawData),  theVM.mBuffer );
				} catch (IOException e1) {
					e1.printStackTrace();
				}
		
			return theVM;
	}
	
	/**
	 * Dialog for entering a new total distance. Empty input sends nothing. Non-numeric input makes
	 * Integer.parseInt throw. A valid number, for example "12345", is sent as 12345.0 together
	 * with a timestamp and the paired device's password, and a progress dialog that cannot be
	 * cancelled is shown.
	 */
	private void changeTotalDistance(String title, String desc) {
		 AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
		 alert.setTitle(title);
		 alert.setMessage(desc);
		 
		 View dView = getActivity().getLayoutInflater().inflate(R.layout.change_distance_layout, null);
		 final EditText input = (EditText) dView.findViewById(R.id.change_input);
		    alert.setView(dView);
		    alert.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int whichButton) {
		        	totalDistanceValue = input.getText().toString();
		        	if (!totalDistanceValue.toString().equals("") && totalDistanceValue !=null) {
		        		progDialog = new CustomProgressDialog(getActivity(), getString(R.string.updating_total_distance));
		        		progDialog.setCancelable(false);
		        		progDialog.show();
		        		
		        		SimpleDateFormat sdfNow = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); //형식 지정
			    		 String lastSaveTime = sdfNow.format(new Date());
			    		double distance = Integer.parseInt(totalDistanceValue.toString());
			    		
			    		mOBDJobManager.sendSetTotalDistanceJob(lastSaveTime, distance, 0.0d,getInfoForVIDdevice().getVidPassword());
		        	}
		        }
		    });
		    alert.setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int whichButton) {
		        	
		        }
		    });
		    alert.show();
		}

	
	/**
	 * Advances the job chains on the UI thread. Successful total distance starts auto close type.
	 * Successful auto close type marks setup finished. Successful firmware read stores the version
	 * and requests the reset value. A failure at any step stops its chain without retrying.
	 */
	public void onOBDResult(JobResult result) {
		switch (result.jobID) {
		
		case IJob.JOB_SET_TOTAL_DISTANCE: {
			if (result.success) {
				setAutoCloseType();
			}
		}
		break;
		
		case IJob.JOB_SET_AUTO_CLOSE_TYPE: {
			if (result.success) {
				setBCMCloseOutTime();
				isFinished = true;
			}
		}
		break;

		case IJob.JOB_READ_FW: {
			if (result.success) {
				JobResult.ReadFWJobResult dResult = (JobResult.ReadFWJobResult) result;
				strFWVersion = dResult.FWName;
				requestInitOBDPW();
			} 
		}
		break;
		
		default:
			break;
		}
	}
	
	
	@Override
	public MVehicleInfo getInfoForVehicleInfo() {
		MVehicleInfo me = new MVehicleInfo();
		
		
		String sMaufactuer = mPlateNumPref.getString("manufacturer", ""); 
		String strModel = mPlateNumPref.getString("modelname", "");
		String strTypeName = mPlateNumPref.getString("typename", "");
		String strFuel = mPlateNumPref.getString("fuel", "");
		String strTransmission = mPlateNumPref.getString("transmission", "");
		String strVolume = mPlateNumPref.getString("volume", "");
		String strYear = mPlateNumPref.getString("year", "");
		String sPlateName = mPlateNumPref.getString("plate_number", "");
		me.setPlatename(sPlateName);
		me.setManaufacturer(sMaufactuer);
		me.setModelname(strModel);
		me.setTypename(strTypeName);
		me.setFuel(strFuel);
		
		// Normalises the engine volume before both storing it and looking it up, for example
		// "1,998 cc" becomes "1998 cc" after removing commas, then "1998cc" after removing spaces.
		strVolume = strVolume.replace(",", "").trim().replace(" ", "");
		me.setEnginevolume(strVolume);
		me.setTransmission(strTransmission);
		
		me.setMyear(strYear);
		
		// The eight lookup columns are copied by position: conversion code, list version, DB type,
		// BCM support, SRS support, DB version, fuel efficiency and compound fuel efficiency.
		String [] vehicleInfos = mVehicleTypeDB.getVehicleInfos(strModel, strFuel,strTransmission, strVolume, strYear);		
		me.setConvCode(vehicleInfos[0]); 
		me.setListVersion(vehicleInfos[1]);	
		me.setDBtype(vehicleInfos[2]);
		me.setBcmsupport(vehicleInfos[3]);
		me.setSrssupport(vehicleInfos[4]);
		me.setDBversion(vehicleInfos[5]);
		me.setFuelEfficiency(vehicleInfos[6]);
		me.setCompoundFuelEfficiency(vehicleInfos[7]);
		
		
		return me;
	}

	@Override
	public MDrivingInfo getInfoForDrivingInfo() {
		 MDrivingInfo theOne = new MDrivingInfo();
		
		 int totalDistance = mPlateNumPref.getInt("totaldistance", 0);
		 String value = String.valueOf(totalDistance);

		 if (value == null || value.length() < 1  ) theOne = null;
		 else {
			 int totaldistance = Integer.parseInt(  value.replace(",", "").trim().replace(" ", ""));
		    	
			 theOne.setTotaldistance(totaldistance);
			 theOne.setIssettotaldistance(0);
		 }
		 return theOne;
	}

	@Override
	public MRepairShop getInfoForRepairShop() {
		MRepairShop theOne = new MRepairShop();
		String s = mPlateNumPref.getString("repairshopid", "");
		
		
		 if (s == null || s.length() < 1  ) theOne = null;
		 else { 
			 theOne.setRepairshopid(s);
		 }
		return theOne;
	}
	
	
	private String btPairedString = "";
	private String btMACAddress = ""; 
	private String mPlateNum = "";
	
	public boolean isFinished = false;
	
	@Override
	public MVIDevice getInfoForVIDdevice() {
		MVIDevice theOne = new MVIDevice();
		btMACAddress = mSavedPref.getString("MACAddress", "");
		btPairedString = mSavedPref.getString("PairedString", "");

		if (btPairedString.length() < 5) theOne = null;
		else if (btMACAddress.length() < 5)  theOne = null;
		else {
			theOne.setVidmacaddress(btMACAddress);
			theOne.setVidname(btPairedString);
			String videcode = mPlateNumPref.getString("vidcode", "");
			theOne.setVidecode(videcode); 
			theOne.setVidPassword(mPlateNumPref.getString("vidpassword", "0000"));
		}
		
		return theOne;
	}
	
	
	@Override
	public void onPause() {
		// Matches the bindService in onResume, so the connection exists only while the fragment is
		// resumed.
		getActivity().getApplicationContext().unbindService(mConnection);
		super.onPause();
	}
	
	@Override
	public void onResume() { 
		// Sends an analytics screen view named after the class, refreshes the view from
		// preferences, binds the front-end service, and broadcasts a monitor stop action.
		super.onResume();
		
		
		String dTAG = getClass().getName();
		GoogleAnalyticsApplication application = (GoogleAnalyticsApplication) getActivity().getApplication();
		
		Tracker mTracker = application.getDefaultTracker();
		mTracker.setScreenName(dTAG);
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());
		 
		updateView();
		
		Intent intent = new Intent(getActivity().getApplicationContext(), VehicleFrontEndService.class);
		getActivity().getApplicationContext().bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
		
		
		Intent i = new Intent();
		i.setAction("kr.co.telvovo.service.monitor.ACTION_MONITOR_STOP");
		getActivity().getApplicationContext().sendBroadcast(i);  
		
		
		
	}
	
	@Override
	public void onUpdateView() {
		 
		super.onUpdateView();
	}
	
	private VehicleFrontEndService theVIFrontEndService;
	/**
	 * Null until onServiceConnected runs; every device job in this class goes through it.
	 */
	private VIJobManager mOBDJobManager = null;

	private ServiceConnection mConnection = new ServiceConnection() {
		// Wraps the bound service in a new VIJobManager and registers this fragment so that job
		// results reach OnOBDResult.
		public void onServiceConnected(ComponentName className, IBinder service) {
			VehicleFrontEndService.VehicleFrontEndServicelBinder binder = (VehicleFrontEndService.VehicleFrontEndServicelBinder) service;
			
			theVIFrontEndService = binder.getService();
			mOBDJobManager = new VIJobManager(theVIFrontEndService);
			mOBDJobManager.registerVehicleFrontEndCallBack(V2SetupVidControl.this);
		}

		public void onServiceDisconnected(ComponentName className) {
		}
	};
	
	
	/**
	 * Sends the distance held in setupData with a "yyyy-MM-dd HH:mm:ss" timestamp and the stored
	 * VID password (default "0000"). Its success triggers setAutoCloseType through onOBDResult.
	 */
	public void setTotalDistance() {
		
		SimpleDateFormat sdfNow = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); //형식 지정
		 String lastSaveTime = sdfNow.format(new Date());
		  
		double distance = setupData.getTotaldistance();
		
		mOBDJobManager.sendSetTotalDistanceJob(lastSaveTime, distance, 0.0d, mPlateNumPref.getString("vidpassword", "0000"));
	
	}
	
	public void setBCMCloseOutTime() {
		vBCMTimeOut.getText().toString();
	}
	
	
	/**
	 * Picks the auto close type to send. Door on/off enabled gives DISABLE. Door on/off disabled
	 * with auto door off set uses the type converted from lookup column 0. Otherwise DISABLE. All
	 * three branches use the stored VID password.
	 */
	public void setAutoCloseType() {
		
		
		
		if (setupData.getDoorOnOff() == false ) {
			if (setupData.getAutoDoorOff()) {
				String [] vehicleInfos = mVehicleTypeDB.getVehicleInfos(setupData.getModelName(), setupData.getFuel(), setupData.getTransmission(), setupData.getVolume(), setupData.getYear());
				
				if (vehicleInfos != null)
					mOBDJobManager.sendSetAutoCloseTypeJob( CodeConverter.getAutoCloseTypeFromJastekCode( vehicleInfos[0]),  mPlateNumPref.getString("vidpassword", "0000"));
			}
			else {
				mOBDJobManager.sendSetAutoCloseTypeJob(CodeConverter.AUTO_CLOSE_TYPE_DISABLE,  mPlateNumPref.getString("vidpassword", "0000"));
			}
		}
		else {
			mOBDJobManager.sendSetAutoCloseTypeJob(CodeConverter.AUTO_CLOSE_TYPE_DISABLE,  mPlateNumPref.getString("vidpassword", "0000"));
		}
		
		
	}
	
	/**
	 * Single-choice dialog posted to the UI thread. Item 0 means enabled and item 1 disabled, and
	 * the preselected item comes from the stored flag, which defaults to enabled. The choice
	 * changes only setupData; it reaches preferences on Next. Turning door on/off off also turns
	 * auto door off off.
	 */
	private void showRadioChangePrefAlert(final String  prefKey, 
			final String title,
			final String yesItem,
			final String noItem  ) {
		
		getActivity().runOnUiThread(
				new Runnable() { 
					@Override
					public void run() {
						 
						boolean prefEnabled = mPlateNumPref.getBoolean(prefKey, true);
						// One-element array so that the item listener, created before
						// showListDialog returns, can still reach the dialog and dismiss it.
						final Dialog[] dialog = {null};
						dialog[0] = Tools.showListDialog(getActivity(), R.string.setup_vid_control_door_onoff_title, -1,
																	new String[] {
																				yesItem,
																				noItem },
																				prefEnabled?0:1,
								new OnItemClickListener() {
									@Override
									public void onItemClick(AdapterView<?> parent, View view,
											int position, long id) {
										boolean enabled = false;
										
										switch (position) {
											case 0:
												enabled = true;
											break;
											case 1:
												enabled = false;
											break; 
										}
										if (prefKey.equals("vidauto_door_onoff")) {
											setupData.setDoorOnOff(enabled);
											if ( enabled == false ) setupData.setAutoDoorOff(enabled);
										}
										else if (prefKey.equals( "vid_auto_door_off")) {
										 setupData.setAutoDoorOff( enabled );
										} 
										
										if (dialog[0] != null && dialog[0].isShowing()) {
											dialog[0].dismiss();
										}
									}  
								}, null); 
					}
				 });
	}
	
	
	
	/**
	 * Posted to the UI thread because it is called from a job-result callback.
	 */
	private void showVidConnectionFailAlert() {
		getActivity().runOnUiThread(
				new Runnable() { 
					@Override
					public void run() { 
						Tools.showMessageDialog(getActivity(), R.string.fail_connection, R.string.connect_near_vehicle, R.string.close, null);
					}
				});
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch ( buttonView.getId() ) {
		case R.id.toggle_setup_auto_door_onoff_alert: {
			if ( isChecked ) {
				setupData.setAutoDooOnOffAlert(true);
			} else {
				setupData.setAutoDooOnOffAlert(false);
			}
		}
		break;
		default:
			break;
		}
		
		
	}
	 

	@Override
	public void OnOBDResult( final int command_id) {
		if (getActivity() != null) {
		getActivity().runOnUiThread(
				new Runnable() {

					@Override
					public void run() {
						JobResult aREsult  = mOBDJobManager.getTheJobResult(command_id);
						if (aREsult != null) 
							onOBDResult(aREsult);
					}});
		}
	   
	
	}
}
