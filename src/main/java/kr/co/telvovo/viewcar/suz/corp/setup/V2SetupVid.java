/*
 * Drives the serial-number step of the device setup flow: the user enters a device code and
 * password, the fragment connects to that Bluetooth vehicle interface through the bound
 * VehicleFrontEndService, and it checks both values against the device. Control runs onClickNext →
 * waitForconnectionByDialog → sendReadSerialNumberJob → OnOBDResult → onOBDResult →
 * sendValidatePasswordJob → onOBDResult again → setTotalDistance and validateVID. validateVID then
 * does one of three things: it updates the device of the selected vehicle, it moves on to
 * V2SetupVehicle, or it asks the server for vehicles already registered to the code so the user
 * can pick one to re-register. vidCode, vidPW and mOBDJobManager are shared across these steps,
 * and the manager exists only after the service bound in onResume has connected.
 */
package kr.co.telvovo.viewcar.suz.corp.setup;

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
import kr.co.telvovo.viewcar.suz.corp.config.AddVehicleHandler;
import kr.co.telvovo.viewcar.suz.corp.config.AsyncJobHandler;
import kr.co.telvovo.viewcar.suz.corp.config.V2PersonalPrefer;
import kr.co.telvovo.viewcar.suz.corp.config.VIDSharedPreference;
import kr.co.telvovo.viewcar.tools.GoogleAnalyticsApplication;
import kr.co.telvovo.viewcar.tools.Tools;
import kr.co.telvovo.viewcar.tools.database.VehicleTypeDatabaseHelper;
import kr.co.telvovo.viewcar.widget.FontInputTextView;
import kr.co.telvovo.viewcar.widget.FontTextView;

/**
 * Besides handling clicks, the fragment implements IVehicleFrontEndResultCallBack, so the job
 * manager notifies it through OnOBDResult with only a job id.
 */
public class V2SetupVid extends SetupFragment implements View.OnClickListener,VIJobManager.IVehicleFrontEndResultCallBack {

	public static final String fTAG = "SETUP_3_VID";
	public FontTextView mVidTypeA;
	public FontInputTextView mVidCode;
	public FontInputTextView mVidPass;
	public FontTextView mVidType;
	public FontTextView mVidYear;
	/**
	 * VID_FIRST_PART and VID_SECOND_PART wrap the type and year around the user's code in
	 * onClickNext. For example, type "1", year "13" and code "AB12345" give "IVC1O" + "1" + "13" +
	 * "KR" + "AB12345" = "IVC1O113KRAB12345".
	 */
	public final String VID_FIRST_PART = "IVC1O";
	public final String VID_SECOND_PART = "KR";
	/**
	 * Filled from the server result in validateVID. Both pickers read entries with get(i) for i
	 * from 0 to size-1, so they expect the keys to run consecutively from zero.
	 */
	public Map<Integer, MVehicleInfo> rVehicleMap = null;
	public VIDSharedPreference theSharedPref = null;
	private ProgressDialog mProgressDialog;
	private int totalDistance = 0;
	private int vehicleServerID = 0;
	/**
	 * Assigned only through setItem. onCreateView dereferences it, so the fragment must be built
	 * with newInstance and non-null data.
	 */
	public SetupData setupData = null;

	/**
	 * vidCode holds the code chosen in onClickNext. It is compared with the device serial, sent to
	 * the server and stored with the vehicle. vidPW is the entered password that the device must
	 * echo back.
	 */
	private String vidCode;
	private String vidPW;
	private String vidType;
	private String vidYear;
	private String fullVidCode;

	public SharedPreferences savedPref;
	public SharedPreferences.Editor editor;

	/**
	 * Both stay null until onServiceConnected runs. onClickNext and the job callbacks use them
	 * without a check, so they depend on the bind started in onResume having completed.
	 */
	private VehicleFrontEndService theVIFrontEndService = null;
	private VIJobManager mOBDJobManager = null;
	String corpID;
	Integer userLevel;

	/**
	 * Factory that attaches the setup data before the fragment is shown.
	 */
	public static V2SetupVid newInstance(SetupData data) {

		V2SetupVid setupVid = new V2SetupVid();
		setupVid.setItem(data);

		return setupVid;
	}

	/**
	 * A null argument leaves any existing setupData in place.
	 */
	public void setItem(SetupData data) {
		if(data!=null) {
			this.setupData = data;
		}
	}

	/**
	 * When the service connects, wraps it in a fresh VIJobManager and registers this fragment for
	 * job results. onPause unregisters it and unbinds. Each later resume rebinds, and the next
	 * connection replaces the manager. A disconnect does nothing here.
	 */
	private ServiceConnection mConnection = new ServiceConnection() {

		public void onServiceConnected(ComponentName className,
				IBinder service) {
			// This is called when the connection with the service has been
			// established, giving us the service object we can use to
			// interact with the service.
			VehicleFrontEndService.VehicleFrontEndServicelBinder binder = (VehicleFrontEndService.VehicleFrontEndServicelBinder) service;

			theVIFrontEndService = binder.getService();
			mOBDJobManager = new VIJobManager(theVIFrontEndService);
			mOBDJobManager.registerVehicleFrontEndCallBack(V2SetupVid.this);
		}

		public void onServiceDisconnected(ComponentName className) {
			// This is called when the connection with the service has been
			// unexpectedly disconnected.
		}
	};



	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.v2_suz_setup_view_vid,
				container, false);

		// Default preferences and an editor kept in public fields for use outside this view setup.
		savedPref = PreferenceManager.getDefaultSharedPreferences(getActivity());
		editor = savedPref.edit();

		mVidTypeA = (FontTextView) view.findViewById(R.id.vid_type_a);
		mVidCode = (FontInputTextView) view.findViewById(R.id.setup_value_vid);
		mVidPass = (FontInputTextView) view.findViewById(R.id.setup_value_password);
		mVidType = (FontTextView) view.findViewById(R.id.vid_type);
		mVidYear = (FontTextView) view.findViewById(R.id.vid_year);

		mVidTypeA.setOnClickListener(this);
		mVidType.setOnClickListener(this);
		mVidYear.setOnClickListener(this);
		view.findViewById(R.id.btn_prev).setOnClickListener(this);
		view.findViewById(R.id.btn_next).setOnClickListener(this);
		// Tells the host ActivitySetup that this fragment's view exists, if a listener is set.
		ActivitySetup farther = (ActivitySetup) this.getActivity();
		if ((farther != null) && (farther.theOnCreateListner != null)) {
			farther.theOnCreateListner.onCreated(this);
		}

		// Default terminal "VC200" is the value that onClick requires before the type and year
		// pickers will open.
		mVidTypeA.setText("VC200");
		mVidType.setText("1");
		mVidYear.setText("13");

		// Derives the code from the paired Bluetooth name. For "ViewCarAB12345", uppercasing gives
		// "VIEWCARAB12345", index is 0 and substring(7, 14) is "AB12345". The name needs at least
		// seven characters after the prefix or substring throws. Any other name falls back to
		// "1234567", which onOBDResult treats as a code whose serial check is skipped.
		String stringParied = setupData.getBtPairedString();
		String code;
		stringParied = stringParied.toUpperCase();
		// the 7 characters after "VIEWCAR" in the paired name are the serial part
		if (stringParied.startsWith("VIEWCAR")) {
			int index = stringParied.indexOf("VIEWCAR");
			code = stringParied.substring(index+7, index+7+7);
			expectedVIdCode = "IVC1O113KR"+code;

		}
		else {
			code = "1234567";
			expectedVIdCode = "IVC1O113KR"+code;
		}

		corpID = setupData.getCoporateId();
		userLevel = setupData.getUserLevel();

		// For a corporate account the password comes pre-filled from setupData and locked, and
		// only an admin level unlocks it. userLevel is unboxed here, so it must be non-null
		// whenever a corporate id is present.
		if (corpID != null && corpID.length() > 0){
			mVidPass.setEnabled(false);
			mVidPass.setText(setupData.getVidPassword());
			if (userLevel.intValue() == SetupData.USER_LEVEL_ADMIN) {
				mVidPass.setEnabled(true);
			}
		}

		mVidCode.setText(code);

		// Broadcasts the monitor-stop action through the application context before this step
		// begins.
		Intent i = new Intent();
		i.setAction("kr.co.telvovo.service.monitor.ACTION_MONITOR_STOP");
		getActivity().getApplicationContext().sendBroadcast(i);

		return view;
	}


	/**
	 * Validates the inputs, builds the full code, rejects codes already stored locally outside
	 * pairing-only mode, then switches the service to the paired MAC and waits for a connection
	 * before reading the device serial.
	 */
	public void onClickNext() {

		String code = mVidCode.getText().toString().toUpperCase();
		vidPW = mVidPass.getText().toString();
		vidType = mVidType.getText().toString();
		vidYear = mVidYear.getText().toString();
		
		//Delete Servicelog file
		String ssrcFilePath = "/sdcard/viewcar_log.txt";
		String sbackFilePath = "/sdcard/viewcar_log.txt_1";
		
		File ssrcfile = new File(ssrcFilePath);
		ssrcfile.delete();
				
		File sbackfile = new File(sbackFilePath);				
		sbackfile.delete();

		// An empty code or an empty password ends here with a toast, and nothing is sent to the
		// device.
		if(!code.equals("")&&code.length()>=1) {
			if(!vidPW.equals("")&&vidPW.length()>=1) {

				if(vidType.equals("")&&code.length()<1) {
					Toast.makeText(getActivity(), "VID 일련번호를 확인해주세요", Toast.LENGTH_SHORT).show();
					return;
				}

				if(vidYear.equals("")&&code.length()<1) {
					Toast.makeText(getActivity(), "VID 일련번호를 확인해주세요", Toast.LENGTH_SHORT).show();
					return;
				}

				boolean isVIDCode;
				VIDSharedPreference theShared = VIDSharedPreference.getInstance(getActivity().getApplicationContext());
				
				// A code longer than seven characters that contains "JAS" is taken as a complete
				// code. Anything else is assembled from the fixed parts, type and year as shown at
				// the constants.
				if(!code.equals("")&&code.length()>7&&code.contains("JAS")) {
					isVIDCode = theShared.getDBHelper().isVIDCode(code);
					Log.d(fTAG,"vidCode="+code);
					vidCode = code;		
				} else {
					fullVidCode =  VID_FIRST_PART + vidType +  vidYear + VID_SECOND_PART + code;
					isVIDCode = theShared.getDBHelper().isVIDCode(fullVidCode);
					vidCode = fullVidCode;
					Log.d(fTAG,"fullVidCode="+fullVidCode);
				}


				// In pairing-only mode a code already known to the local database is allowed,
				// because validateVID then updates that existing device record.
				if ((ActivitySetup.setupMode!=ActivitySetup.ONLY_PAIRING)&&(isVIDCode)) {
					Toast.makeText(this.getActivity(), "이미 앱에서 사용중인 일련번호 입니다.", Toast.LENGTH_SHORT).show();
					return;
				}

				// Polling is turned off before setVehicleInterface points the service at the
				// paired MAC. A RemoteException is only printed, and the connection wait still
				// starts.
				final VIFrontEndUtil theConnectedUtil = new VIFrontEndUtil(theVIFrontEndService);
				String macAddress = setupData.getBtMacAddress();
				theVIFrontEndService.setBluetoothPollingStatus(false);
				try {
					theVIFrontEndService.setVehicleInterface(macAddress);
				} catch (RemoteException e) {
					e.printStackTrace();
				}

				// connection check
				theConnectedUtil.waitForconnectionByDialog(30, getActivity(), new VIFrontEndUtil.IConnectionDialogListener() {

					@Override
					public void connectedStatus(boolean connected) {
						if (connected) {
							theVIFrontEndService.setBluetoothPollingStatus(true);
							mOBDJobManager.sendReadSerialNumberJob();
						}else {

							getActivity().runOnUiThread(new Runnable() {

								@Override
								public void run() {
									Toast toast = Toast.makeText(getActivity(), getResources().getString(R.string.vehicle_prefer_bluetooth_connect_error), Toast.LENGTH_SHORT);
									toast.setGravity(Gravity.CENTER, 0, 0);
									toast.show();

								}
							});

						}
					}
				});
			} else {
				Toast.makeText(this.getActivity(), "비밀번호를 확인해주세요", Toast.LENGTH_SHORT).show();

			}
		} else {
			Toast.makeText(this.getActivity(), "VID 일련번호를 확인해주세요", Toast.LENGTH_SHORT).show();

		}
	}

	@Override
	public void onClick(View v) {
		// Dispatches the back and next buttons and the three picker fields.
		switch (v.getId()) {
			case R.id.btn_prev:
				popFragment(true);
				break;
			case R.id.btn_next:
				onClickNext();
				break;
			case R.id.vid_type_a:
				showSetSerialValues(getActivity().getResources().getStringArray(R.array.vid_type_a_values), "vid", 
						getString(R.string.select_terminal),mVidTypeA);
				break;
			case R.id.vid_type:
				// Type and year can only be picked while the terminal field reads "VC200".
				// Otherwise a toast asks for the terminal first.
				if(mVidTypeA.getText().equals("VC200")) {
					showSetSerialValues(getActivity().getResources().getStringArray(R.array.vid_type_values), "type", 
							getString(R.string.select_type),mVidType);
				} else {
					Toast toast = Toast.makeText(this.getActivity(), getString(R.string.select_terminal_type), Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
				break;

			case R.id.vid_year:
				if(mVidTypeA.getText().equals("VC200")) {
					showSetSerialValues(getActivity().getResources().getStringArray(R.array.vid_year_values), "year", 
							getString(R.string.select_year),mVidYear);
				} else {
					Toast toast = Toast.makeText(this.getActivity(), getResources().getString(R.string.select_terminal), Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}	
				break;
		}
	}

	/**
	 * AlertDialog form of the registered-vehicle picker. It lists plate names, and selecting one
	 * re-registers that vehicle with the current device through AddVehicleHandler. The neutral
	 * button keeps the new code and password and goes to V2SetupVehicle. It is offered to
	 * non-corporate users and corporate admins, and corporate non-admins get no such button.
	 */
	public void viewRegisteredVehcile() {
		MVehicleInfo vehicle;
		CharSequence items[] = new CharSequence[rVehicleMap.size()];

		for (int i = 0; i < rVehicleMap.size(); i++) {
			vehicle = rVehicleMap.get(i);
			items[i] = vehicle.getPlatename();
		}

		Resources res = getResources();
		AlertDialog.Builder builder3 = new AlertDialog.Builder(getActivity());
		builder3.setTitle("기존등록차량");

		if (corpID != null && corpID.length() > 0) {
			if (userLevel.intValue() == SetupData.USER_LEVEL_ADMIN) {

				builder3.setNeutralButton(R.string.ignore_original_registration, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						if(setupData != null) {
							setupData.setVidcode(vidCode);
							setupData.setVidPassword(vidPW);
							pushFragment(V2SetupVehicle.newInstance(setupData), true);
						}
					}
				});
			}
		}
		else {
			builder3.setNeutralButton(R.string.ignore_original_registration, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					if(setupData != null) {
						setupData.setVidcode(vidCode);
						setupData.setVidPassword(vidPW);
						pushFragment(V2SetupVehicle.newInstance(setupData), true);
					}
				}
			});
		}

		builder3.setTitle(res.getString(R.string.vehicle_prefer_error_rvehicle_header)).setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				final MVehicleInfo vehicleInfo;
				theSharedPref = VIDSharedPreference.getInstance(getActivity());						

				vehicleInfo = rVehicleMap.get(which);

				// getVehicleInfos is indexed 0 to 7 below, so it must return at least eight values
				// for the chosen model, fuel, transmission, engine volume and year.
				VehicleTypeDatabaseHelper mVehicleTypeDB = new VehicleTypeDatabaseHelper(getActivity(),VehicleTypeDatabaseHelper.DB_VERSION);
				String vInfos[] = mVehicleTypeDB.getVehicleInfos(vehicleInfo.getModelname(), vehicleInfo.getFuel(), vehicleInfo.getTransmission(), vehicleInfo.getEnginevolume(),vehicleInfo.getMyear());
				if(mVehicleTypeDB!=null)mVehicleTypeDB.close();

				vehicleInfo.setConvCode(vInfos[0]);
				vehicleInfo.setListVersion(vInfos[1]);
				vehicleInfo.setDBtype(vInfos[2]);
				vehicleInfo.setSrssupport(vInfos[3]);
				vehicleInfo.setBcmsupport(vInfos[4]);
				vehicleInfo.setDBversion(vInfos[5]);
				vehicleInfo.setFuelEfficiency(vInfos[6]);
				vehicleInfo.setCompoundFuelEfficiency(vInfos[7]);


				vehicleServerID = vehicleInfo.getServerid();

				// Per-vehicle settings live in a preferences file named after the plate number.
				// Each key is written through its own editor.
				final SharedPreferences plateNumPrefs = getActivity().getSharedPreferences(vehicleInfo.getPlatename(), Context.MODE_PRIVATE);
				Tools.saveDataToPreference(plateNumPrefs.edit(), "vid_auto_dinfo_start", true);
				Tools.saveDataToPreference(plateNumPrefs.edit(), "vid_auto_dinfo_update", true);
				Tools.saveDataToPreference(plateNumPrefs.edit(), "totaldistance",setupData.getTotaldistance());

				// AddVehicleHandler pulls its inputs from this provider. getInfoForVIDdevice also
				// saves the code and password into the plate's preferences as a side effect of
				// being called.
				AddVehicleHandler.IVehicleSetupDataProvicer setupDataProvider = new AddVehicleHandler.IVehicleSetupDataProvicer() {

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

						// Any non-null corporate id marks the device as needing authentication,
						// even an empty one.
						if(setupData.getCoporateId()!=null) {
							theVID.setNeed_auth(SetupData.NEED_AUTH);
						}

						Tools.saveDataToPreference(plateNumPrefs.edit(), "vidcode", vidCode);
						Tools.saveDataToPreference(plateNumPrefs.edit(), "vidpassword", vidPW);

						return theVID;
					}

					@Override
					public MRepairShop getInfoForRepairShop() {

						MRepairShop repairShop = new MRepairShop();

						String repairShopId = setupData.getRepairshopId();

						// A repair shop is sent only when an id is present, and null is returned
						// otherwise. The id "R000000" is stored with repairshopenable false, and
						// any other id with true.
						if(repairShopId!=null&&repairShopId.length()>=1) {
							Tools.saveDataToPreference(plateNumPrefs.edit(), "repairshopid", repairShopId);
							Tools.saveDataToPreference(plateNumPrefs.edit(), "repairshopenable", (repairShopId==null||repairShopId.equals("R000000"))?false:true);

							repairShop.setRepairshopid(repairShopId);
						} else {
							repairShop = null;
						}

						return repairShop;
					}

					// Reads the distance saved under "totaldistance" back as an int and parses its
					// decimal string. For example, 12345 becomes "12345", which gives 12345. The
					// value is sent with issettotaldistance set to 0.
					public MDrivingInfo getInfoForDrivingInfo () {
						MDrivingInfo drivingInfo = new MDrivingInfo();
						int totalDistance = plateNumPrefs.getInt("totaldistance", 0);
						String value = String.valueOf(totalDistance);
						if(value!=null&&value.length()>=1) {
							int totaldistance = Integer.parseInt(value.replace(",", "").trim().replace(" ", ""));
							drivingInfo.setTotaldistance(totaldistance);
							drivingInfo.setIssettotaldistance(0);
						} else {
							drivingInfo = null;
						}						
						return drivingInfo;
					}
				};

				// Each selection starts a new HandlerThread so the handler runs on its own looper
				// off the UI thread. The database update is turned off, and MESSAGE_DO_START
				// begins the work.
				HandlerThread mCommandThread = new HandlerThread("commandThread");

				mCommandThread.start();

				AddVehicleHandler vHandler = new AddVehicleHandler(mCommandThread.getLooper(), getActivity(), setupDataProvider, false, setupData.getSetupMode());
				vHandler.shouldUpdateDB = false;
				vHandler.sendEmptyMessage(AsyncJobHandler.MESSAGE_DO_START);
			}
		});

		builder3.show();

	}

	/**
	 * Same re-registration picker built with Tools.showListDialog. The one-element array lets the
	 * item listener dismiss a dialog that is only assigned after the listener is created.
	 * Corporate non-admins get a plain confirm button whose listener does nothing, and everyone
	 * else gets the button that skips the existing registration.
	 */
	public void showRegisteredVehicle() {
		final Dialog[] dialog = new Dialog[]{null};
		String[] items = new String[rVehicleMap.size()];
		MVehicleInfo vehicle;

		for (int i = 0; i < rVehicleMap.size(); i++) {
			vehicle = rVehicleMap.get(i);
			items[i] = vehicle.getPlatename();
		}

		Resources res = getResources();
		Tools.ListDialogOnClickListener yesClickListener = new Tools.ListDialogOnClickListener() {
			@Override
			public void onClick(View v, ListView listView) {
			}
		};
		int res_button= R.string.confirm;


		if (corpID != null && corpID.length() > 0) {
			if (userLevel.intValue() == SetupData.USER_LEVEL_ADMIN) {
				res_button = R.string.ignore_original_registration;
				yesClickListener = new Tools.ListDialogOnClickListener() {
					@Override
					public void onClick(View v, ListView listView) {
						if(setupData != null) {
							setupData.setVidcode(vidCode);
							setupData.setVidPassword(vidPW);
							pushFragment(V2SetupVehicle.newInstance(setupData), true);
						}
					}
				};
			}
		}
		else {
			res_button= R.string.ignore_original_registration;
			yesClickListener = new Tools.ListDialogOnClickListener() {
				@Override
				public void onClick(View v, ListView listView) {
					if(setupData != null) {
						setupData.setVidcode(vidCode);
						setupData.setVidPassword(vidPW);
						pushFragment(V2SetupVehicle.newInstance(setupData), true);
					}
				}
			};
		}

		int res_title = R.string.vehicle_prefer_error_rvehicle_header;
		dialog[0] = Tools.showListDialog(getActivity(), res_title, res_button, items, -1, new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent , View view , int position , long id) {
				final MVehicleInfo vehicleInfo;
				theSharedPref = VIDSharedPreference.getInstance(getActivity());

				// Picks the vehicle by list position, which matches the map key because items were
				// filled by index.
				vehicleInfo = rVehicleMap.get(position);

				VehicleTypeDatabaseHelper mVehicleTypeDB = new VehicleTypeDatabaseHelper(getActivity(), VehicleTypeDatabaseHelper.DB_VERSION);
				String vInfos[] = mVehicleTypeDB.getVehicleInfos(vehicleInfo.getModelname(), vehicleInfo.getFuel(), vehicleInfo.getTransmission(), vehicleInfo.getEnginevolume(), vehicleInfo.getMyear());
				if (mVehicleTypeDB != null) mVehicleTypeDB.close();

				vehicleInfo.setConvCode(vInfos[0]);
				vehicleInfo.setListVersion(vInfos[1]);
				vehicleInfo.setDBtype(vInfos[2]);
				vehicleInfo.setSrssupport(vInfos[3]);
				vehicleInfo.setBcmsupport(vInfos[4]);
				vehicleInfo.setDBversion(vInfos[5]);
				vehicleInfo.setFuelEfficiency(vInfos[6]);
				vehicleInfo.setCompoundFuelEfficiency(vInfos[7]);


				vehicleServerID = vehicleInfo.getServerid();

				final SharedPreferences plateNumPrefs = getActivity().getSharedPreferences(vehicleInfo.getPlatename(), Context.MODE_PRIVATE);
				Tools.saveDataToPreference(plateNumPrefs.edit(), "vid_auto_dinfo_start", true);
				Tools.saveDataToPreference(plateNumPrefs.edit(), "vid_auto_dinfo_update", true);
				Tools.saveDataToPreference(plateNumPrefs.edit(), "totaldistance", setupData.getTotaldistance());

				AddVehicleHandler.IVehicleSetupDataProvicer setupDataProvider = new AddVehicleHandler.IVehicleSetupDataProvicer() {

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

						if (setupData.getCoporateId() != null) {
							theVID.setNeed_auth(SetupData.NEED_AUTH);
						}

						Tools.saveDataToPreference(plateNumPrefs.edit(), "vidcode", vidCode);
						Tools.saveDataToPreference(plateNumPrefs.edit(), "vidpassword", vidPW);

						return theVID;
					}

					@Override
					public MRepairShop getInfoForRepairShop() {

						MRepairShop repairShop = new MRepairShop();

						String repairShopId = setupData.getRepairshopId();

						if (repairShopId != null && repairShopId.length() >= 1) {
							Tools.saveDataToPreference(plateNumPrefs.edit(), "repairshopid", repairShopId);
							Tools.saveDataToPreference(plateNumPrefs.edit(), "repairshopenable", (repairShopId == null || repairShopId.equals("R000000")) ? false : true);

							repairShop.setRepairshopid(repairShopId);
						} else {
							repairShop = null;
						}

						return repairShop;
					}

					public MDrivingInfo getInfoForDrivingInfo () {
						MDrivingInfo drivingInfo = new MDrivingInfo();
						int totalDistance = plateNumPrefs.getInt("totaldistance", 0);
						String value = String.valueOf(totalDistance);
						if(value!=null&&value.length()>=1) {
							int totaldistance = Integer.parseInt(value.replace(",", "").trim().replace(" ", ""));
							drivingInfo.setTotaldistance(totaldistance);
							drivingInfo.setIssettotaldistance(0);
						} else {
							drivingInfo = null;
						}
						return drivingInfo;
					}
				};

				HandlerThread mCommandThread = new HandlerThread("commandThread");

				mCommandThread.start();

				AddVehicleHandler vHandler = new AddVehicleHandler(mCommandThread.getLooper(), getActivity(), setupDataProvider, false, setupData.getSetupMode());
				vHandler.shouldUpdateDB = false;
				vHandler.sendEmptyMessage(AsyncJobHandler.MESSAGE_DO_START);

				// Closes the list once the handler has been started for the chosen vehicle.
				if (dialog[0] != null && dialog[0].isShowing()) dialog[0].dismiss();
			}
		}, yesClickListener);

	}
	 
	/**
	 * Sends the setup distance to the device, stamped with the current local time as "yyyy-MM-dd
	 * HH:mm:ss". The value is multiplied by 1000, so 12.5 is sent as 12500.0, along with 0.0 and
	 * "1234".
	 */
	public void setTotalDistance() {
		SimpleDateFormat sdfNow = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String lastSaveTime = sdfNow.format(new Date());
		double distance = setupData.getTotaldistance();
		distance = distance*1000;
		mOBDJobManager.sendSetTotalDistanceJob(lastSaveTime, distance , 0.0, "1234");
	}



	private String resultSerialNumber;
	private String resultVIDpassword;


	/**
	 * Drives the two-job check. A successful serial read leads to password validation when the
	 * serial matches vidCode, or when vidCode ends with "1234567". A successful validation whose
	 * returned password equals vidPW runs setTotalDistance and then validateVID on the UI thread.
	 * A serial mismatch or a failed validation shows an error toast.
	 */
	public void onOBDResult(JobResult result) {
        switch (result.jobID) {
        	case IJob.JOB_READ_SERIAL_NUMBER: // read serial number
				if (result.success) {
					resultSerialNumber = ((JobResult.ReadSerialNumberJobResult) result).serialNumber;
					// Recomputed on every serial read, so validateVID sees the value for the
					// current code.
					ignoreCheckVidCode = vidCode.endsWith("1234567");

					if (ignoreCheckVidCode) {
						mOBDJobManager.sendValidatePasswordJob(vidPW);
					} else {
						if (vidCode.equals(resultSerialNumber)) {
							//if success then,
							mOBDJobManager.sendValidatePasswordJob(vidPW);
						} else {
							// show message
							getActivity().runOnUiThread(new Runnable() {

								@Override
								public void run() {
									Toast toast = Toast.makeText(getActivity(), getResources().getString(R.string.vehicle_prefer_vidcode_match_error), Toast.LENGTH_SHORT);
									toast.setGravity(Gravity.CENTER, 0, 0);
									toast.show();
								}
							});

						}
					}

				}
				break;
        	case IJob.JOB_VALIDATE_PASSWORD: // validate password
        		if (result.success) {
        			resultVIDpassword = ((JobResult.ValidatePasswordJobResult) result).password;
        			if (vidPW.equals(resultVIDpassword)) {


						getActivity().runOnUiThread(new Runnable() {

							@Override
							public void run() {
								setTotalDistance();
								validateVID();
							}
						});

        			}
				}
        		else {
                	getActivity().runOnUiThread(new Runnable() {

						@Override
						public void run() {
							Toast toast = Toast.makeText(getActivity(), getResources().getString(R.string.vehicle_prefer_vidpwd_match_error), Toast.LENGTH_SHORT);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
						}
					});
				}
				break;
        	default:
        }
	}

	/**
	 * Set true when the code is the "1234567" fallback. validateVID then moves straight to the
	 * next step without a server lookup.
	 */
	public boolean ignoreCheckVidCode = false;
	/**
	 * Fixed prefix plus the code from the paired name, assigned in onCreateView.
	 */
	String expectedVIdCode = "";

	/**
	 * Runs after the password matches. Pairing-only mode rewrites the selected vehicle's device
	 * and closes the activity. The fallback code skips the server lookup. Otherwise the server is
	 * asked which vehicles are registered to vidCode.
	 */
	private void validateVID() {
		if (ActivitySetup.setupMode==ActivitySetup.ONLY_PAIRING) { // adapter change: update the stored device of the selected vehicle
			theSharedPref = VIDSharedPreference.getInstance(getActivity());
			MVehicleInfo mv = theSharedPref.getSelectedVehicleInfo();
			// Keeps the existing device record of the selected vehicle, changing only its MAC
			// address and code before saving it under the same vehicle id.
			MVIDevice vid = theSharedPref.getVIDeviceByVehicleID(mv.getId());

			vid.setVidmacaddress(setupData.getBtMacAddress());
			vid.setVidecode(vidCode);
			theSharedPref.getDBHelper().updateIDevice(vid, mv.getId());
			getActivity().finish();
		}
		else if (ignoreCheckVidCode) {
			setupData.setVidcode(vidCode);
			setupData.setVidPassword(vidPW);
			pushFragment(V2SetupVehicle.newInstance(setupData), true);
		}
		else {
			//call the server, query the VID code.
			if (theTASK != null) {
				theTASK.cancel(true);
			}

			// doNetworkJob sends vidCode, the stored phone number and "C000000" to
			// findRegisteredVehicleInfo. doPostNetworkJob shows an error on a null result, goes to
			// V2SetupVehicle when no vehicle comes back, and opens the picker otherwise.
			theTASK = new AsyncMQTTService<>(getActivity() , new AsyncMQTTService.IMQTTService<Map<Integer, MVehicleInfo>>() {

				@Override
				public Map<Integer, MVehicleInfo> doNetworkJob(OnceMQTTComms webServiceHandler) throws Exception {
					Map<Integer, MVehicleInfo> result = null;
					String PhoneNumber = V2PersonalPrefer.getMyPhoneNumber(getActivity().getApplicationContext());
					result = webServiceHandler.findRegisteredVehicleInfo(vidCode, PhoneNumber, "C000000");

					return result;
				}

				@SuppressWarnings("deprecation")
				@Override
				public void doPostNetworkJob(Map<Integer, MVehicleInfo> result) {

					if (result != null) {
						rVehicleMap = result;
						if (rVehicleMap.size() > 0) {
							showRegisteredVehicle();
						} else {
							//if no register vehicle then go to next.
							setupData.setVidcode(vidCode);
							setupData.setVidPassword(vidPW);
							pushFragment(V2SetupVehicle.newInstance(setupData), true);
						}
					} else {
						Toast toast = Toast.makeText(getActivity(), getResources().getString(R.string.vehicle_prefer_vidcode_error), Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}

				}
			}, null);

			// execute is varargs, so this passes a single null Void as its parameter.
			Void params = null;
			theTASK.execute(params);
		}
	}

	/**
	 * The running server lookup, kept so a new lookup can cancel the previous one.
	 */
	AsyncMQTTService<Map<Integer, MVehicleInfo>> theTASK = null;

	/**
	 * Shows a yes/no list of the given values. Yes copies the checked entry into the target view,
	 * and with nothing checked the view keeps its value. Row clicks only move the check, because
	 * the item listener is empty.
	 */
	public void showSetSerialValues(String[] arrays, String subject, String message,
			final FontTextView view) {
		final String[] items = arrays;

		AdapterView.OnItemClickListener notKnownClickListener = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent , View view , int position , long id) {
			}
		};

		Tools.ListDialogOnClickListener yesClickListener = new Tools.ListDialogOnClickListener() {
			@Override
			public void onClick(View v, ListView listView) {
				int checkedPosition = listView.getCheckedItemPosition();
				if (checkedPosition < 0) {
					return;
				}
				String selectValue = items[checkedPosition];
				view.setText(selectValue);

			}
		};

		Tools.showListYesNoDialog(getActivity(), R.string.pop_up_title_noname, R.string.yes, R.string.no, arrays, -1, notKnownClickListener, yesClickListener, null); 
	}

	/**
	 * Binds the service on every resume, and mConnection later builds the job manager. It also
	 * reports a screen view named after this class to the application's analytics tracker.
	 */
	@Override
	public void onResume() {
		super.onResume();

		Intent intent = new Intent(getActivity().getApplicationContext(), VehicleFrontEndService.class);

		getActivity().getApplicationContext().bindService(intent, mConnection, Context.BIND_AUTO_CREATE);

		String dTAG = this.getClass().getName();
		GoogleAnalyticsApplication application = (GoogleAnalyticsApplication) getActivity().getApplication();
		Tracker mTracker = application.getDefaultTracker();

		mTracker.setScreenName(dTAG);

		mTracker.send(new HitBuilders.ScreenViewBuilder().build());
	}

	/**
	 * Stops job results first, then unbinds, undoing the bind made in onResume.
	 */
	@Override
	public void onPause() {

		if (mOBDJobManager != null) {
			mOBDJobManager.unregisterVehicleFrontEndCallBack(this) ;
		}
		getActivity().getApplicationContext().unbindService(mConnection);
		super.onPause();
	}

	/**
	 * Receives only a job id, so it fetches the stored result from the manager on the UI thread
	 * and drops ids with no result.
	 */
	@Override
	public void OnOBDResult(final int command_id) {

		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				JobResult aREsult = mOBDJobManager.getTheJobResult(command_id);
				if (aREsult != null) {
					onOBDResult(aREsult);
				}

			}
		});

	}
}
