/*
 * Fragment for one step of vehicle setup, covering the vehicle interface device controls. It looks
 * up whether the chosen vehicle type supports BCM door control. On Next it saves the settings
 * gathered in setupData into a preferences file named after the plate number. It then sends jobs
 * to the dongle through a VIJobManager, which exists only after onResume has bound
 * VehicleFrontEndService and onServiceConnected has created it. Job results come back through
 * OnOBDResult, which moves to the UI thread and hands them to onOBDResult. That method runs two
 * chains: set total distance, then set auto close type, then mark finished; and read firmware,
 * then request a reset password over MQTT, then erase flash blocks and check the result with a
 * trip hash.
 */
package kr.co.telvovo.viewcar.suz.corp.setup;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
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
import android.widget.CompoundButton;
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
import kr.co.telvovo.viewcar.suz.corp.config.AddVehicleHandler;
import kr.co.telvovo.viewcar.suz.corp.config.AsyncJobHandler;
import kr.co.telvovo.viewcar.suz.corp.config.V2Upgrade;
import kr.co.telvovo.viewcar.suz.corp.config.VIDSharedPreference;
import kr.co.telvovo.viewcar.suz.ind.config.V2PersonalPrefer;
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
 * The fragment is its own click, toggle and job-result listener, and the data provider that
 * AddVehicleHandler reads vehicle, driving, repair shop and device info from.
 */
public class V2SetupVidControl extends SetupFragment implements View.OnClickListener, AddVehicleHandler.IVehicleSetupDataProvicer, CompoundButton.OnCheckedChangeListener, VIJobManager.IVehicleFrontEndResultCallBack {

	/**
	 * Log tag used when the view helpers cannot find an id in the layout.
	 */
	public static final String fTAG = "SetupVidControl";

	private CustomProgressDialog progDialog;

	public View mView;

	public SharedPreferences mSavedPref;
	/**
	 * Per-vehicle preferences, opened in onCreateView under the plate number saved in the default
	 * preferences; Next writes every setting here and the getInfoFor methods read them back.
	 */
	public SharedPreferences mPlateNumPref;

	/**
	 * Intent extra key, put as true on the intent that opens V2Upgrade after a setup that is not
	 * in add-vehicle mode.
	 */
	public static final String FROM_VIRGIN = "NEED_UPGRADE";

	// 코드 & 비밀번호 Text Item
	public FontInputTextView mVidCode;
	public FontInputTextView mVidPass;

	public FontTextView mVidType;
	public FontTextView mVidYear;

	public FontTextView mDoorOnOffEnableTextView;

	/**
	 * Carries the user's choices between setup steps; it must be supplied through
	 * newInstance(SetupData) before onCreateView, which uses it with no null check.
	 */
	public SetupData setupData;

	public SharedPreferences.Editor editor;

	public String totalDistanceValue;

	public Map<Integer, MVehicleInfo> rVehicleMap = null;

	public VIDSharedPreference theSharedPref = null;

	public VehicleTypeDatabaseHelper mVehicleTypeDB = null;

	public MVehicleInfo theVInfo = null;

	public MDrivingInfo theDInfo = null;

	public FontTextView vBCMTimeOut = null;

	// 메인 핸들러
	public AddVehicleHandler mCommandJobHandler = null;

	// 페어링 된 장치 정보
	private String btPairedString = "";
	// MAC 주소( Pairing 할 BT )
	private String btMACAddress = "";
	// 차량번호
	private String mPlateNum = "";

	/**
	 * Set true only when the auto close type job succeeds; the upgrade wait loop in onClick polls
	 * the handler's own isFinished, not this field.
	 */
	public boolean isFinished = false;

	// BCM 지원여부
	private boolean bBCMsupport = false;
	// 도어 OnOff 사용 여부
	boolean doorOnOffEnable;
	// 자동 도어 잠금 Enable
	boolean autoDoorOffEnable;

	/**
	 * Firmware name taken from a successful read-FW job and sent with the reset-password request.
	 */
	String strFWVersion;
	
	/**
	 * Null until onServiceConnected creates it; every dongle job sent by this class goes through
	 * it.
	 */
	private VIJobManager mOBDJobManager = null;
	private VehicleFrontEndService theVIFrontEndService;

	public static V2SetupVidControl newInstance() {
		V2SetupVidControl setupVid = new V2SetupVidControl();
		return setupVid;
	}

	/**
	 * Factory used when the setup data from earlier steps is already known.
	 */
	public static V2SetupVidControl newInstance(SetupData data) {
		V2SetupVidControl setupVid = new V2SetupVidControl();
		setupVid.setItem(data);
		return setupVid;
	}

	/**
	 * A null argument is ignored, so any setupData already held is kept.
	 */
	public void setItem(SetupData data) {
		if (data != null) {
			setupData = data;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.v2_suz_setup_view_vid_control, container, false);

		mView = view;
		mSavedPref = PreferenceManager.getDefaultSharedPreferences(getActivity());
		editor = mSavedPref.edit();
		// Chooses which per-vehicle preferences file is opened; it is the empty string when no
		// plate number has been saved yet.
		mPlateNum = mSavedPref.getString("plate_number", "");
		mPlateNumPref = getActivity().getSharedPreferences(mPlateNum, Context.MODE_PRIVATE);

		vBCMTimeOut = (FontTextView)view.findViewById(R.id.text_setup_set_bcm_close_timeout);
		// Default BCM close timeout; Next parses this text into setupData and saves it as a string
		// under vid_bcm_close_time_outs.
		vBCMTimeOut.setText("60");
		mVidCode = (FontInputTextView) view.findViewById(R.id.setup_value_vid);
		mVidPass = (FontInputTextView) view.findViewById(R.id.setup_value_password);
		mDoorOnOffEnableTextView = (FontTextView) view.findViewById(R.id.text_setup_door_on_off);

		// Make Vehicle Data Base
		mVehicleTypeDB = new VehicleTypeDatabaseHelper(getActivity(), VehicleTypeDatabaseHelper.DB_VERSION);
		// Element 3 of the lookup array is the BCM support flag; getInfoForVehicleInfo passes the
		// same element to setBcmsupport.
		String[] acInfo = mVehicleTypeDB.getVehicleInfos(setupData.getModelName(), setupData.getFuel(), setupData.getTransmission(), setupData.getVolume(), setupData.getYear());
		// Only the exact value "Y" counts as BCM support; in that case door on/off is saved as
		// enabled by default.
		if (acInfo[3].equals("Y")) {
			bBCMsupport = true;
			mDoorOnOffEnableTextView.setText(R.string.using);
			Tools.saveDataToPreference(this.mPlateNumPref.edit(), "vidauto_door_onoff", true);
		}
		else {
			bBCMsupport = false;
			mDoorOnOffEnableTextView.setText(R.string.not_using);


			// Without BCM, every door feature is forced off, driving-info update and start stay
			// on, and the close-out time is set to 1; the saved door flag is false, so updateView
			// later shows "not using".
			setupData.setSaveparkingLocation(false);
			setupData.setAutoDoorOn(false);
			setupData.setDoorOnOff(false);
			setupData.setAutoDooOnOffAlert(false);
			setupData.setAutoDoorOff(false);

			setupData.setAutoDinfoUpdate(true);
			setupData.setEasyDoorOpenEnable(false);
			
			setupData.setAutoDInfoStart(true);
			setupData.setBcmCloseOutTime(1);
			
			Tools.saveDataToPreference(this.mPlateNumPref.edit(), "vidauto_door_onoff", false);
		}

		// 도어 OnOff
		Tools.setOnClickListener(view, R.id.button_setup_door_on_off, this);
		
		// The door alert toggle is the only toggle wired to onCheckedChanged.
		setOnCheckedChangeListenerThis(view, R.id.toggle_setup_auto_door_onoff_alert);

		Tools.setOnClickListener(view, R.id.btn_prev, this);
		Tools.setOnClickListener(view, R.id.btn_next, this);

		Tools.setOnClickListener(view, R.id.button_init_OBD_config_control, this);
		return view;
	}
	
	// 차량 정보 수정 화면 갱신
	public void updateView() {
		// Runs on every onResume and reloads setupData from the saved per-plate values, so choices
		// held only in setupData are replaced by saved ones. This visibility is overridden by the
		// doorOnOffEnable branch below. Example: BCM supported but door on/off saved false ends up
		// GONE.
		if (bBCMsupport) {
			mView.findViewById(R.id.container_auto_door_opne_close).setVisibility(View.VISIBLE);
		}
		else {
			mView.findViewById(R.id.container_auto_door_opne_close).setVisibility(View.INVISIBLE);
		}
		
		// These three rows are always hidden on this screen.
		mView.findViewById(R.id.button_setup_total_distance).setVisibility(View.GONE);
		mView.findViewById(R.id.button_text_setup_vehicle_battery_control).setVisibility(View.GONE);
		mView.findViewById(R.id.button_password_remake_config_control).setVisibility(View.GONE);
		

		autoDoorOffEnable = mPlateNumPref.getBoolean("vid_auto_door_off", false);
		// Defaults differ by key: door on/off reads as true when unsaved, while auto door off
		// reads as false.
		doorOnOffEnable = mPlateNumPref.getBoolean("vidauto_door_onoff", true);

		boolean saveParkingLocation = mPlateNumPref.getBoolean("save_parking_location", true);
		boolean autoDoorOnEnable = mPlateNumPref.getBoolean("vid_auto_door_on", false);

		boolean autoDoorAlertEnable = mPlateNumPref.getBoolean("enable_vidhorn_id", false);

		boolean autoDinfoUpdate = mPlateNumPref.getBoolean("vid_auto_dinfo_update", true);

		// Easy door open is always set false here, whatever value was saved.
		boolean easyDoorOpenEnable = false;
		boolean autoDInfoStart = mPlateNumPref.getBoolean("vid_auto_dinfo_start", true);
		boolean autoBtOn = mPlateNumPref.getBoolean("vid_auto_bt_on", false);
		boolean bDoorRemoteHold = mPlateNumPref.getBoolean("vid_hold_door_remote", false);

		setupData.setSaveparkingLocation(saveParkingLocation);
		setupData.setAutoDoorOn(autoDoorOnEnable);
		setupData.setDoorOnOff(doorOnOffEnable);
		setupData.setAutoDooOnOffAlert(autoDoorAlertEnable);

		setupData.setAutoDoorOff(autoDoorOffEnable);

		setupData.setAutoDinfoUpdate(autoDinfoUpdate);
		setupData.setEasyDoorOpenEnable(easyDoorOpenEnable);
		
		setupData.setAutoDInfoStart(autoDInfoStart);
		
		setupData.setAutoBluetoothOn(autoBtOn);

		// Setting the toggle can fire onCheckedChanged, which writes the same value into setupData
		// again.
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
	 * Uses GONE rather than the INVISIBLE used in updateView, so the hidden container frees its
	 * layout space.
	 */
	private void visibleAboutDoorRadiotButton(boolean bool) {
		if (bool) {
			mView.findViewById(R.id.container_auto_door_opne_close).setVisibility(View.VISIBLE);
		}
		else {
			mView.findViewById(R.id.container_auto_door_opne_close).setVisibility(View.GONE);
		}
	}

	/**
	 * Logs a warning instead of throwing when the layout lacks the id, so screens missing a widget
	 * still load.
	 */
	private void setFontTextView(int res_id, String string) {
		FontTextView fontTextView = (FontTextView) mView.findViewById(res_id);
		if (fontTextView != null)
			fontTextView.setText(string);
		else
			Log.w(fTAG, "setFontTextView not found id = " + res_id);
	}

	private void setToggleChecked(int res_id, boolean checked) {
		ToggleButton toggle = (ToggleButton) mView.findViewById(res_id);
		if (toggle != null)
			toggle.setChecked(checked);
		else
			Log.w(fTAG, "setToggleChecked not found id = " + res_id);
	}

	private void setOnClickListenerThis(View parent, int res_id) {
		View view = parent.findViewById(res_id);
		if (view != null)
			view.setOnClickListener(this);
		else
			Log.w(fTAG, "setOnClickListenerThis not found " + res_id);
	}

	private void setOnCheckedChangeListenerThis(View parent, int res_id) {
		ToggleButton togglebutton = (ToggleButton) parent.findViewById(res_id);
		if (togglebutton != null)
			togglebutton.setOnCheckedChangeListener(this);
		else
			Log.w(fTAG, "setOnCheckedChangeListener not found " + res_id);
	}

	@Override
	public void onDestroyView() {
		// Closes the helper opened in onCreateView; getInfoForVehicleInfo and setAutoCloseType
		// query it, so they must run before the view is destroyed.
		if (mVehicleTypeDB != null) {
			mVehicleTypeDB.close();
		}
		
		super.onDestroyView();
	}
	
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_prev:
			popFragment(true);
			break;
		case R.id.btn_next:
			getActivity().getResources();

			// Settings are saved only when the per-plate preferences were opened.
			if (this.mPlateNumPref != null) {
				String plateNum = setupData.getPlateNumber();
				String manufacturer = setupData.getManufactuer();
				String modelName = setupData.getModelName();
				String repairShopId = setupData.getRepairshopId();
				int totaldistance = setupData.getTotaldistance();
				// VID PREF 저장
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
				// Auto door off is forced false before it is read, so Next always saves
				// vid_auto_door_off as false.
				setupData.setAutoDoorOff(false);
				Boolean enableAutoDoorOff = setupData.getAutoDoorOff();
				Boolean enableHoldRemote = setupData.getDoorRemotHold();
				Boolean enableAutoBt = setupData.getAutoBluetoothOn();
				
				// Each key is written through its own editor taken from a fresh edit() call.
				Tools.saveDataToPreference(this.mPlateNumPref.edit(), "plate_number", plateNum);
				Tools.saveDataToPreference(this.mPlateNumPref.edit(), "manufacturer", manufacturer);
				Tools.saveDataToPreference(this.mPlateNumPref.edit(), "modelname", modelName);
				Tools.saveDataToPreference(this.mPlateNumPref.edit(), "repairshopid", repairShopId);
				// Repair shop is enabled only for a non-null id other than "R000000"; for example,
				// "R000123" gives true and null gives false.
				Tools.saveDataToPreference(this.mPlateNumPref.edit(), "repairshopenable",  ((repairShopId != null) && !repairShopId.equals("R000000")));

				Tools.saveDataToPreference(this.mPlateNumPref.edit(), "fuel", fuel);
				Tools.saveDataToPreference(this.mPlateNumPref.edit(), "year", year);
				Tools.saveDataToPreference(this.mPlateNumPref.edit(), "typename", typeName);
				Tools.saveDataToPreference(this.mPlateNumPref.edit(), "volume", volume);
				Tools.saveDataToPreference(this.mPlateNumPref.edit(), "transmission", transmission);
				Tools.saveDataToPreference(this.mPlateNumPref.edit(), "totaldistance", totaldistance);

				Tools.saveDataToPreference(this.mPlateNumPref.edit(), "vidcode", vidcode);
				Tools.saveDataToPreference(this.mPlateNumPref.edit(), "vidpassword", vidPassword);
				Tools.saveDataToPreference(this.mPlateNumPref.edit(), "save_parking_location", enableSaveParkingLocation);
				Tools.saveDataToPreference(this.mPlateNumPref.edit(), "vid_auto_door_on", enableAutoDoorOn);
				Tools.saveDataToPreference(this.mPlateNumPref.edit(), "vid_auto_door_off", enableAutoDoorOff);
				Tools.saveDataToPreference(this.mPlateNumPref.edit(), "enable_vidhorn_id", enableAutoDoorOnOffAlert);
				Tools.saveDataToPreference(this.mPlateNumPref.edit(), "vid_auto_dinfo_update", enableAutoDinfoUpdate);
				Tools.saveDataToPreference(this.mPlateNumPref.edit(), "vidauto_door_onoff", enableDoorOnOff);

				Tools.saveDataToPreference(this.mPlateNumPref.edit(), "vid_easy_door_open_enable", setupData.getEasyDoorOpenEnable());
				Tools.saveDataToPreference(this.mPlateNumPref.edit(), "vid_auto_dinfo_start", enableAutoDinfoStart);

				Tools.saveDataToPreference(this.mPlateNumPref.edit(), "vid_auto_dinfo_start", enableAutoDinfoStart);
				Tools.saveDataToPreference(this.mPlateNumPref.edit(), "vid_auto_bt_on", enableAutoBt);
				Tools.saveDataToPreference(this.mPlateNumPref.edit(), "vid_hold_door_remote", enableHoldRemote);
				// parseInt throws NumberFormatException for non-integer text; the default "60"
				// stores 60.
				String sCloseTimeOut = vBCMTimeOut.getText().toString();
				setupData.setBcmCloseOutTime(Integer.parseInt(sCloseTimeOut));
				Tools.saveDataToPreference(this.mPlateNumPref.edit(), "vid_bcm_close_time_outs", sCloseTimeOut);

			}

			// The handler gets its own looper on a dedicated thread, so its jobs run off the UI
			// thread; the thread must be started before getLooper is called.
			HandlerThread mCommandThread = new HandlerThread("commandThread");
			mCommandThread.start();
			// 메인 핸들러
			mCommandJobHandler = new AddVehicleHandler(mCommandThread.getLooper(), getActivity(), this, true, setupData.getSetupMode());
			// Starts AddVehicleHandler's job sequence, which reads this fragment's getInfoFor
			// methods as its data provider.
			mCommandJobHandler.sendEmptyMessage(AsyncJobHandler.MESSAGE_DO_START);

			// Sends the first job of the distance chain; its result comes back through OnOBDResult
			// and onOBDResult, which then sends the auto close type job.
			setTotalDistance();
			
			// Mode 6 skips both the wait and the upgrade screen. Every other mode waits on a
			// background thread, checking isFinished every 100 ms, and only then opens V2Upgrade and
			// finishes the activity.
			if (setupData.getSetupMode() != ActivitySetup.ADD_VEHICLE) {
				// The handler and activity are captured as finals here, so the wait thread does
				// not read fragment fields that may change or detach.
				final AddVehicleHandler jobHandler = mCommandJobHandler;
				final Activity activity = getActivity();
				new Thread(new Runnable() {
					public void run() {
						// wait for the command handler to finish its jobs
						while (!jobHandler.isFinished)
							try {
								Thread.sleep(100);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}

						// startActivity and finish are posted to the UI thread because the wait
						// loop runs on a background thread.
						activity.runOnUiThread(new Runnable() {
							public void run() {
								Intent intent = new Intent(activity, V2Upgrade.class);
								intent.putExtra(V2SetupVidControl.FROM_VIRGIN, true);
								activity.startActivity(intent);

								activity.finish();
							}
						});
					}
				}).start();
			}

			break;
		case R.id.button_setup_door_on_off:
			// With BCM, after the user confirms, a serial number read first checks that the dongle
			// answers; the on/off choice list appears only if that read succeeds.
			if (bBCMsupport) {
				Tools.showYesNoDialog(getActivity(), R.string.title_warning_before_setting, R.string.setup_message_warning_before_setting, R.string.yes, R.string.no, new View.OnClickListener() {
					public void onClick(View v) {

						// One-shot callback: it unregisters itself on the first result of any
						// command, then acts only if that result is the serial number read. The
						// fragment's own registered callback receives the same result too.
						mOBDJobManager.registerVehicleFrontEndCallBack(new VIJobManager.IVehicleFrontEndResultCallBack() {
							public void OnOBDResult(int command_id) {
								mOBDJobManager.unregisterVehicleFrontEndCallBack(this);
								JobResult aREsult = mOBDJobManager.getTheJobResult(command_id);
								
								if (aREsult.jobID == IJob.JOB_READ_SERIAL_NUMBER) {
									if (aREsult.success == true) {
										showRadioChangePrefAlert("vidauto_door_onoff", getResources().getString(R.string.setup_vid_control_door_onoff_title),
												getResources().getString(R.string.setup_use_yes), getResources().getString(R.string.setup_use_no));
										
									}
									else {
										showVidConnectionFailAlert();
									}
								}
								
							}
						});
						
						mOBDJobManager.sendReadSerialNumberJob();
						
					}
				}, new View.OnClickListener() {
					public void onClick(View v) {

					}
				});
			}
			else {
				// Shown centred because door control cannot be set without BCM.
				Toast toast = Toast.makeText(getActivity().getApplicationContext(), getText(R.string.setup_vid_control_none_support_bcm).toString(), Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}

			break;
		case R.id.button_setup_total_distance:
			changeTotalDistance(getResources().getString(R.string.vehicle_prefer_totaldistance_chagnge), "");
			break;
		case R.id.button_init_OBD_config_control:
			// Confirming starts the reset chain through initOBD.
			Tools.showYesNoDialog(getActivity(), R.string.text_notice, R.string.init_OBD_pop_up_desc, R.string.yes, R.string.no, new View.OnClickListener() {
				public void onClick(View v) {
					initOBD();
				}
			}, new View.OnClickListener() {
				public void onClick(View v) {

				}
			});
			break;


		default:
			break;

		}
	}

	/**
	 * First step of the reset chain: the read-FW result reaches onOBDResult, which stores the
	 * firmware name and calls requestInitOBDPW.
	 */
	private void initOBD() {
		mOBDJobManager.sendReadFWJob();

	}
	
	/**
	 * doNetworkJob sends firmReset with the vid code, the phone number and the firmware name;
	 * doPostNetworkJob continues only on a non-null reply, so a null reply ends the chain with no
	 * dialog.
	 */
	private void requestInitOBDPW() {
		new AsyncMQTTService<String>(getActivity(), new AsyncMQTTService.IMQTTService<String>() {

			@Override
			public void doPostNetworkJob(final String result) {
				if (result != null) {
					Log.d(fTAG, "FW RESET PASSWORD received");
					// The erase and its check wait on the dongle, so they run off the main thread.
					new Thread(new Runnable() {
						public void run() {
							sendInitOBDJob(result);
						}
					}).start();
				}
				
			}

			@Override
			public String doNetworkJob(OnceMQTTComms theNetworkService) throws Exception {
				String vidcode = setupData.getVidcode();
				String PhoneNumber = V2PersonalPrefer.getMyPhoneNumber(getActivity());
				String retPW = theNetworkService.firmReset(vidcode, PhoneNumber, strFWVersion);
				return retPW;
			}}
		, null
				).execute();

		
	}

	
	/**
	 * Erases three blocks one after another, each waiting for the dongle's reply; success is
	 * judged only by the hash check that follows all three erases.
	 */
	private void sendInitOBDJob(String password) {
		
		writeFlash(new BlockEraseMemoryCommand(0x360000));
		writeFlash(new BlockEraseMemoryCommand(0x370000));
		writeFlash(new BlockEraseMemoryCommand(0x380000));
		
		final boolean erased = checkInitOBDSuccess();
		// getActivity returns null if the fragment detached during the erase, in which case no
		// result dialog is shown.
		final Activity activity = getActivity();
		if (activity != null)
			activity.runOnUiThread(new Runnable() {
				public void run() {
					if (erased) {
						Tools.showMessageDialog(activity, R.string.text_notice, R.string.init_OBD_success, R.string.confirm);
					}
					else {
						Tools.showMessageDialog(activity, R.string.text_notice, R.string.init_OBD_fail, R.string.confirm);
					}
				}
			});
		
	}
	
	/**
	 * This returns true only when the hash command returns an empty buffer. A null reply or a
	 * non-empty buffer counts as failure.
	 */
	private boolean checkInitOBDSuccess() {
        // Sent synchronously, so this blocks the calling thread until the dongle replies.
        ObdCommand cmd = new GetTripOnlyDataHash();
        final byte[] outBuffer = mOBDJobManager.SendOBDSyncCommand(cmd);
        boolean success = false;
        if (outBuffer != null) {
        	int nLength = outBuffer.length;
        	if (nLength == 0) {
        		success = true;
        	}
        	else {
        		success = false;
        	}
        }
		return success;
	}
	 /**
	  * Wraps the command, sends it synchronously with a blocking listener and unregisters the
	  * listener on both the normal and the RemoteException path. It returns true only for a
	  * non-null reply with a non-empty buffer; a null reply, an empty buffer or an exception gives
	  * false.
	  */
	 boolean writeFlash(ObdCommand cmd) {
		 boolean sent = false;
		 VehicleMessage request = buildVehicleMessage(cmd);
		 JastekBlockingMessageListener theListner = new JastekBlockingMessageListener(request);
         try {
			VehicleMessage aMSg = mOBDJobManager.sendSync(request, theListner);
	         mOBDJobManager.unresiterVIVMessageListener(theListner);
	         if (aMSg != null) {
	     		byte[] bReturn = aMSg.mBuffer.toByteArray();
	    		if (bReturn != null) {
	    			if (bReturn.length > 0) {
	    				sent = true;
	    			}
	    		}

	         }

		} catch (RemoteException e) {
			mOBDJobManager.unresiterVIVMessageListener(theListner);
			e.printStackTrace();
		}

         return sent;
	}
	 
		/**
		 * Builds the packet in a fixed order: raw command bytes, then the full packet, then the
		 * encoding applied to that whole packet. The bytes are then copied into the message
		 * buffer; if the copy throws IOException, the trace is printed and the message is still
		 * returned.
		 */
		public static VehicleMessage buildVehicleMessage(ObdCommand cmd) {
            byte[] commandBytes = cmd.getCommand();
            byte[] rawData = cmd.makeFullPacketForJastek(commandBytes);
            rawData = ObdCommand.encodingforJastek(rawData);

			VehicleMessage theVM = new VehicleMessage();
			

			try {
				IOUtils.copy(new ByteArrayInputStream(rawData), theVM.mBuffer);
				
			} catch (IOException e1) {
				e1.printStackTrace();
			}

			return theVM;
		}

	/**
	 * Asks the user for a new total distance and sends it straight to the dongle; the password
	 * comes from getInfoForVIDdevice.
	 */
	private void changeTotalDistance(String title, String desc) {
		AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());

		alert.setTitle(title);
		alert.setMessage(desc);

		// Set an EditText view to get user input
		LayoutInflater inflater = getActivity().getLayoutInflater();
		View dView = inflater.inflate(R.layout.change_distance_layout, null);

		final EditText input = (EditText) dView.findViewById(R.id.change_input);

		alert.setView(dView);

		alert.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				totalDistanceValue = input.getText().toString();

				if (!totalDistanceValue.toString().equals("") && totalDistanceValue != null) {

					progDialog = new CustomProgressDialog(getActivity(), getString(R.string.updating_total_distance));
					progDialog.setCancelable(false);
					progDialog.show();
					SimpleDateFormat sdfNow = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					String strNow = sdfNow.format(new Date());
					// The entered integer is multiplied by 1000.0, so 12 becomes 12000.0.
					// getInfoForVIDdevice returns null when the paired name or MAC address is
					// shorter than five characters.
					mOBDJobManager.sendSetTotalDistanceJob(strNow, Integer.parseInt(totalDistanceValue.toString()) * 1000.0, 0.0, getInfoForVIDdevice().getVidPassword());
				}
			}
		});

		alert.setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// Canceled.
			}
		});

		alert.show();
	}

	/**
	 * Always called on the UI thread through OnOBDResult. A successful total distance result sends
	 * the auto close type job, and a successful close type result sets isFinished. A failed result
	 * in either step ends its chain without a message.
	 */
	public void onOBDResult(JobResult result) {
		switch(result.jobID) {
		case IJob.JOB_SET_AUTO_CLOSE_TYPE:
			if (result.success) {
				setBCMCloseOutTime();
				isFinished = true;
			}
			break;
		case IJob.JOB_SET_TOTAL_DISTANCE:
			if (result.success) {
				setAutoCloseType();
			}
			break;
		case IJob.JOB_READ_FW:
			if (result.success) {
			    // Only JOB_READ_FW results are cast to ReadFWJobResult, which carries the firmware
			    // name.
			    final JobResult.ReadFWJobResult dResult = (JobResult.ReadFWJobResult) result;
			    strFWVersion = dResult.FWName;
			    requestInitOBDPW();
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

		// Removes commas and spaces before the lookup, for example "1,998 cc" becomes "1998cc";
		// onCreateView looked up with the volume from setupData instead.
		strVolume = strVolume.replace(",", "").trim().replace(" ", "");
		me.setEnginevolume(strVolume);
		me.setTransmission(strTransmission);
		me.setMyear(strYear);

		// Lookup array elements 0 to 7 map in order to conversion code, list version, DB type,
		// BCM, SRS, DB version and the two fuel-efficiency values.
		String[] acInfo = mVehicleTypeDB.getVehicleInfos(strModel, strFuel, strTransmission, strVolume, strYear);
		me.setConvCode(acInfo[0]);
		me.setListVersion(acInfo[1]);
		me.setDBtype(acInfo[2]);
		me.setBcmsupport(acInfo[3]);
		me.setSrssupport(acInfo[4]);
		me.setDBversion(acInfo[5]);
		me.setFuelEfficiency(acInfo[6]);
		me.setCompoundFuelEfficiency(acInfo[7]);
		return me;
	}

	@Override
	public MDrivingInfo getInfoForDrivingInfo() {
		MDrivingInfo theOne = new MDrivingInfo();
		// Reads 0 when no distance was saved; the value passes through a string and is parsed
		// back, so 15000 stays 15000.
		int totalDistance = this.mPlateNumPref.getInt("totaldistance", 0);
		String value = String.valueOf(totalDistance);

		if (value == null || value.length() < 1) {
			theOne = null;
		}
		else {
			int totaldistance = Integer.parseInt(value.replace(",", "").trim().replace(" ", ""));
			theOne.setTotaldistance(totaldistance);
			// Sent with the set flag as 0.
			theOne.setIssettotaldistance(0);
		}

		return theOne;
	}

	@Override
	public MRepairShop getInfoForRepairShop() {
		MRepairShop theOne = new MRepairShop();
		// An empty saved id gives null, meaning no repair shop.
		String s = this.mPlateNumPref.getString("repairshopid", "");
		if (s == null || s.length() < 1) {
			theOne = null;
		}
		else {
			theOne.setRepairshopid(s);
		}

		return theOne;
	}

	@Override
	public MVIDevice getInfoForVIDdevice() {

		MVIDevice theOne = new MVIDevice();

		// b. Get Vehicle interface Device Info
		btMACAddress = this.mSavedPref.getString("MACAddress", "");
		btPairedString = this.mSavedPref.getString("PairedString", "");
		if (btPairedString.length() < 5) {
			// 최소 5Byte 면 처리
			theOne = null;
		}
		else if (btMACAddress.length() < 5) {
			// 최소 5Byte 면 처리
			theOne = null;
		}
		else {
			theOne.setVidmacaddress(btMACAddress);
			theOne.setVidname(btPairedString);
			String videcode = this.mPlateNumPref.getString("vidcode", "");
			theOne.setVidecode(videcode);
			// A fixed default password is used when none was saved for this plate.
			theOne.setVidPassword(this.mPlateNumPref.getString("vidpassword", "0000"));
		}
		return theOne;
	}

	public void onPause() {
		// Undoes the bind made in onResume; the job manager built for that connection is left in
		// mOBDJobManager.
		getActivity().getApplicationContext().unbindService(mConnection);
		
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		// 설정 화면 갱신 
		updateView();
		String dTAG = this.getClass().getName();
		GoogleAnalyticsApplication application = (GoogleAnalyticsApplication) getActivity().getApplication();
		Tracker mTracker = application.getDefaultTracker();
		mTracker.setScreenName(dTAG);
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());

		// Binds on every resume; each connect creates a new VIJobManager and registers this
		// fragment on it again.
		Intent intent = new Intent(getActivity().getApplicationContext(), VehicleFrontEndService.class);
		getActivity().getApplicationContext().bindService(intent, mConnection, Context.BIND_AUTO_CREATE);

		Intent i = new Intent();
		// Broadcast on each resume to stop the monitor.
		i.setAction("kr.co.telvovo.service.monitor.ACTION_MONITOR_STOP");
		getActivity().getApplicationContext().sendBroadcast(i);
	}

	@Override
	public void onUpdateView() {
		super.onUpdateView();
	}

	/**
	 * The job manager exists only after onServiceConnected, so dongle actions taken before the
	 * service connects have no manager to use.
	 */
	private ServiceConnection mConnection = new ServiceConnection() {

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
	 * Sends the setupData distance multiplied by 1000.0, the current time and the saved per-plate
	 * password; the result arrives as JOB_SET_TOTAL_DISTANCE.
	 */
	public void setTotalDistance() {
		SimpleDateFormat sdfNow = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String strNow = sdfNow.format(new Date());
		mOBDJobManager.sendSetTotalDistanceJob(strNow, setupData.getTotaldistance() * 1000.0, 0.0, mPlateNumPref.getString("vidpassword", "0000"));
	}

	public void setBCMCloseOutTime() {
		String closeTimeOut = vBCMTimeOut.getText().toString();
	}
	/**
	 * A vehicle-specific close type is sent only when door on/off is false and auto door off is
	 * true; it is derived from lookup element 0, and nothing is sent if the lookup array is null.
	 * Every other combination sends AUTO_CLOSE_TYPE_DISABLE; for example, door on/off true gives
	 * disable.
	 */
	public void setAutoCloseType() {
		// BCM 이 있으면 기본 true false->Disable, true->Use
		if (setupData.getDoorOnOff() == false) { // Disable 이면 그냥
			if (setupData.getAutoDoorOff()) {
				String[] acInfo = mVehicleTypeDB.getVehicleInfos(setupData.getModelName(), setupData.getFuel(), setupData.getTransmission(), setupData.getVolume(), setupData.getYear());
				if (acInfo != null) {
					mOBDJobManager.sendSetAutoCloseTypeJob(CodeConverter.getAutoCloseTypeFromJastekCode(acInfo[0]), this.mPlateNumPref.getString("vidpassword", "0000"));
				}
			}
			else {
				mOBDJobManager.sendSetAutoCloseTypeJob(CodeConverter.AUTO_CLOSE_TYPE_DISABLE, this.mPlateNumPref.getString("vidpassword", "0000"));
			}
		} else {
			mOBDJobManager.sendSetAutoCloseTypeJob(CodeConverter.AUTO_CLOSE_TYPE_DISABLE, this.mPlateNumPref.getString("vidpassword", "0000"));
		}
	}
	private void showRadioChangePrefAlert(final String prefKey, final String title, final String yesItem, final String noItem) {
		// Posted to the UI thread so it can be called from the serial-number callback. The choice
		// changes only setupData; preferences are written later, when Next is pressed.
		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// The preselected item is 0 when the saved flag is true or missing, and 1
				// otherwise.
				final boolean prefEnabled = mPlateNumPref.getBoolean(prefKey, true);
				// A one-element array lets the item listener reach the dialog, which is assigned
				// only after the listener is created.
				final Dialog[] dialog = {null};
				dialog[0] = Tools.showListDialog(getActivity(), R.string.setup_vid_control_door_onoff_title, -1, new String[] { yesItem, noItem }, 
						prefEnabled ? 0 : 1,
						new AdapterView.OnItemClickListener() {
							public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

								boolean enabled = false;
								switch (position) {
								case 0:
									enabled = true;
									break;

								case 1:
									enabled = false;
									break;

								default:
									break;
								}
								

								if (prefKey.equals("vidauto_door_onoff")) {
									setupData.setDoorOnOff(enabled);
									
									// Turning door control off also clears auto door off, so
									// setAutoCloseType then sends disable.
									if (enabled == false) {								
										setupData.setAutoDoorOff(enabled);
									}
									
								}
								else if (prefKey.equals("vid_auto_door_off")) {
									setupData.setAutoDoorOff(enabled);
								}
								
								if (dialog[0] != null && dialog[0].isShowing()) {
									dialog[0].dismiss();
								}
							}
						}, null);

			}
		});
	}
	private void showVidConnectionFailAlert() {
		// Posted to the UI thread because the serial-number callback calls it.
		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				
				Tools.showMessageDialog(getActivity(), R.string.fail_connection, 
						R.string.connect_near_vehicle, 	R.string.close, null);
			}
		});
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

		
		// Only the door alert toggle is handled; any other id is ignored.
		switch (buttonView.getId()) {
		case R.id.toggle_setup_auto_door_onoff_alert:
			if (isChecked) {
				setupData.setAutoDooOnOffAlert(true);
			}
			else {
				setupData.setAutoDooOnOffAlert(false);
			}
			break;

		default:
			break;
		}

		
	}

	@Override
	public void OnOBDResult(int command_id) {
		// Called by the job manager with a command id; the result is looked up on the UI thread, a
		// null result is ignored, and nothing runs once the fragment has detached.
		if (getActivity() != null)
			getActivity().runOnUiThread(new Runnable() {

				@Override
				public void run() {
					JobResult aREsult = mOBDJobManager.getTheJobResult(command_id);
					if (aREsult != null)
						onOBDResult(aREsult);

				}
			});

	}
}
