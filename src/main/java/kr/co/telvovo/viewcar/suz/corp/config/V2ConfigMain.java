/*
 * Full-screen settings dialog for corporate vehicle users. It offers a menu whose buttons open
 * other screens, a fold-out list for switching the selected vehicle, and a badge counting pending
 * upgrades. On resume it binds to the vehicle front-end service, requests a firmware read through
 * a job manager, and receives the result in OnOBDResult. Worker threads check the app, firmware
 * and DB versions and post flag changes to the UI thread, where showUpgradeNum reads them. As
 * setup data provider for AddVehicleHandler, it saves each server vehicle to a per-plate
 * preferences file that the getInfoFor methods read back.
 */
package kr.co.telvovo.viewcar.suz.corp.config;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.HandlerThread;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;

import kr.co.telvovo.server.OnceMQTTComms;
import kr.co.telvovo.service.VIFrontEndUtil;
import kr.co.telvovo.service.VehicleFrontEndService;
import kr.co.telvovo.service.monitor.VehicleMonitorEndUtil;
import kr.co.telvovo.vi.job.VIJobManager;
import kr.co.telvovo.viewcar.LogMgt;
import kr.co.telvovo.viewcar.R;
import kr.co.telvovo.viewcar.db.TripInfoDBHandler;
import kr.co.telvovo.viewcar.jobs.IJob;
import kr.co.telvovo.viewcar.jobs.JobResult;
import kr.co.telvovo.viewcar.model.MDrivingInfo;
import kr.co.telvovo.viewcar.model.MRepairShop;
import kr.co.telvovo.viewcar.model.MVIDevice;
import kr.co.telvovo.viewcar.model.MVehicleInfo;
import kr.co.telvovo.viewcar.mqttservice.AsyncMQTTService;
import kr.co.telvovo.viewcar.suz.corp.setup.ActivitySetup;
import kr.co.telvovo.viewcar.tools.GoogleAnalyticsApplication;
import kr.co.telvovo.viewcar.tools.Tools;
import kr.co.telvovo.viewcar.tools.database.VehicleTypeDatabaseHelper;
import kr.co.telvovo.viewcar.vmodel.CorpAllocateInfo;
import kr.co.telvovo.viewcar.vmodel.CorpVehicleInfo;

import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.JsonProcessingException;
import org.codehaus.jackson.map.JsonMappingException;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttPersistenceException;

public class V2ConfigMain extends DialogFragment implements View.OnClickListener, AdapterView.OnItemClickListener, VIJobManager.IVehicleFrontEndResultCallBack, AddVehicleHandler.IVehicleSetupDataProvicer{

	public static final String fTAG="CONFIG_DIALOG_FRAGMENT";
	/**
	 * Takes no arguments; all state is filled in by the lifecycle callbacks below.
	 */
	public static V2ConfigMain newInstance( )
	{
		return new V2ConfigMain();
	}
	/**
	 * Assigned in onCreateView; sendLog and changeVehicle use it, so they rely on the view having
	 * been created.
	 */
	private VIDSharedPreference theSharedPref=null;
	
	private ListView listviewVehicle;
	private ListView listviewDispatchVehicle;
	/**
	 * Tracks whether the vehicle list is meant to be open; only the fold button in onClick flips
	 * it.
	 */
	private boolean is_show_vehicle_list=false;
	private boolean is_show_dispatch_vehicle_list=false;
	/**
	 * All registered vehicles as last read by updateVehicleList; changeVehicle passes the whole
	 * list back when saving the selection.
	 */
	private List<MVehicleInfo> infoList;
	/**
	 * The vehicles actually shown as rows, in adapter order, so a row position from onItemClick
	 * indexes straight into this list.
	 */
	private List<MVehicleInfo> rowVehicleList;
	
	// 업데이트 가능 사항 표시
	private ImageView upgradeNum;
	/**
	 * Firmware name from the last successful JOB_READ_FW result; checkUpdateFWStatus takes the
	 * version number out of it.
	 */
	private String strFWVersion=null;
	private String strDBVersion=null;
	/**
	 * Upgrade flags for firmware, DB and app; each true flag adds one to the badge drawn by
	 * showUpgradeNum.
	 */
	private boolean checkFW=false;
	private boolean checkDB=false;
	private boolean checkApp=false;
	
	/**
	 * Vehicles the server reports for the current interval, filled by getCurrentIntevalInfo;
	 * updateVehicleList uses their plates to split the list into normal and dispatch rows.
	 */
	private List<CorpVehicleInfo> mCurCorpVehicleInfo;
	private String mPlateNum;
	public SharedPreferences mSavedPref;
	public SharedPreferences.Editor mEditor;
	/**
	 * Per-plate preferences file for the vehicle currently being added; every getInfoFor method
	 * reads from it, so it must stay on that plate until the add handler finishes.
	 */
	public SharedPreferences mPlateNumPref;
	/**
	 * Replaced on each addVehicleInfo call; setCurIntervalCorpVehicleInfo polls its isFinished
	 * flag.
	 */
	public AddVehicleHandler mCommandJobHandler=null;
	private CheckBoxListAdapter adapter ;
	public VehicleTypeDatabaseHelper mVehicleTypeDB=null;
	TripInfoDBHandler theTripDBHandler;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		// No title bar and a translucent theme; onCreateView then stretches the window and gives
		// it a tinted background.
		setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Translucent);
		mSavedPref = PreferenceManager.getDefaultSharedPreferences(getActivity());
		mEditor = mSavedPref.edit();
		// Vehicle type database that getInfoForVehicleInfo queries for codes and versions by
		// model, fuel, transmission, volume and year.
		mVehicleTypeDB = new VehicleTypeDatabaseHelper(getActivity(), VehicleTypeDatabaseHelper.DB_VERSION);
	}
	/**
	 * @brief	add vehicle info.
	 */
	private void addVehicleInfo() {
		Log.d("jejang", "addVehicleInfo");
		// Each call starts a new HandlerThread, so the add job runs on its own looper and not on
		// the caller's thread.
		HandlerThread mCommandThread = new HandlerThread("commandThread");
		mCommandThread.start();
		// Passes this fragment as the data provider, so the handler pulls vehicle, driving, repair
		// shop and device data from the getInfoFor methods below.
		mCommandJobHandler = new AddVehicleHandler(mCommandThread.getLooper(), getActivity(), this, true, ActivitySetup.DISPATCH_VEHICLE_FROM_MENU);
		// Both the alert dialog and the start pop-up are suppressed, so vehicles are added with no
		// user prompts.
		mCommandJobHandler.showAlertDialog = false;
		mCommandJobHandler.sendEmptyMessage(AsyncJobHandler.MESSAGE_DO_START_NO_POP_UP);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) 
	{		
		// Runs on a worker thread and ends by posting showUpgradeNum to the UI thread, which uses
		// upgradeNum assigned further down.
		checkAppVersion();
		View v =inflater.inflate(R.layout.v2_config_corp_main, container,false);
		
		// The current attributes are read, the gravity and background are changed, and the
		// attributes are written back. An alpha of 100 out of 255 leaves the white background
		// about 39 percent opaque.
		WindowManager.LayoutParams p = getDialog().getWindow().getAttributes();
		getDialog().getWindow().setGravity(Gravity.FILL); 
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.argb(100, 255, 255, 255))); 
		getDialog().getWindow().setAttributes(p);
		v.findViewById(R.id.button_open_select_car).setOnClickListener(this);
		v.findViewById(R.id.config_main_notice).setOnClickListener(this);
		v.findViewById(R.id.config_main_guide).setOnClickListener(this);
		v.findViewById(R.id.config_main_personal).setOnClickListener(this);
		v.findViewById(R.id.config_main_vehicle).setOnClickListener(this);
		v.findViewById(R.id.config_main_sos).setOnClickListener(this);
		v.findViewById(R.id.config_main_upgrade).setOnClickListener(this);
		v.findViewById(R.id.config_main_view_log).setOnClickListener(this);
		v.findViewById(R.id.config_app_option).setOnClickListener(this);
		v.findViewById(R.id.config_main_apply_cacel_dispatch_vehicle).setOnClickListener(this);
		// Close button listener is set through the Tools helper, unlike the other buttons.
		Tools.setOnClickListener(v, R.id.btn_close, this);  
		listviewVehicle=(ListView)v.findViewById(R.id.listview_vehicle);
		theSharedPref = VIDSharedPreference.getInstance(getActivity().getApplicationContext());
		upgradeNum=(ImageView)v.findViewById(R.id.upgrade_num);
		return v;

	}	

	@Override
	public void onPause() {

		super.onPause();

		// Undoes the bind done in onResume and unregisters the callback, so job results stop
		// arriving while the dialog is paused.
		getActivity().getApplicationContext().unbindService(mFrontEndConnection);
		if (theVIManager != null)
			theVIManager.unregisterVehicleFrontEndCallBack(this);
	}


	@Override
	public void onResume() 
	{
		// Binds on every resume; each connection builds a new VIJobManager, which also triggers a
		// new firmware read.
		Intent bindIntent = new Intent(getActivity().getApplicationContext(), VehicleFrontEndService.class);
		getActivity().getApplicationContext().bindService(bindIntent, mFrontEndConnection, Context.BIND_AUTO_CREATE);

		super.onResume();
		
		// Google analytics 화면 추적
		String tName=this.getClass().getName();
		GoogleAnalyticsApplication application = (GoogleAnalyticsApplication) getActivity().getApplication();
		Tracker mTracker = application.getDefaultTracker();
		mTracker.setScreenName(tName);
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());
	}	
	private VehicleFrontEndService theVIFrontEndService;
	private ServiceConnection mFrontEndConnection =  new ServiceConnection(){

		@Override
		public void onServiceConnected(ComponentName className,IBinder service) 
		{
			// The binder is cast to the service's own binder class to reach the service object
			// directly.
			VehicleFrontEndService.VehicleFrontEndServicelBinder binder = (VehicleFrontEndService.VehicleFrontEndServicelBinder) service;
			theVIFrontEndService = binder.getService();
			// The manager is created only once the service is connected; until then theVIManager
			// is null, which onPause checks before unregistering.
			theVIManager=new VIJobManager(theVIFrontEndService);
			theVIManager.registerVehicleFrontEndCallBack(V2ConfigMain.this);
			theVIFrontUtil = new VIFrontEndUtil(theVIFrontEndService);
			// The firmware version read from the device feeds the upgrade badge.
			theVIManager.sendReadFWJob();
		}

		@Override
		public void onServiceDisconnected(ComponentName className)
		{

		}

	};
	VIJobManager theVIManager;
	VIFrontEndUtil theVIFrontUtil;

	@Override
	public void onClick(View v) {
		// Most menu items open their screen and dismiss this dialog at once; the dispatch and fold
		// buttons are the exceptions.
		switch(v.getId())
		{
			case R.id.btn_close:
				dismiss();
				break;
			case R.id.config_main_notice:
				startActivity( new Intent( getActivity(), V2Notice.class ));
				dismiss();
				break;
			case R.id.config_main_guide:
				startActivity( new Intent( getActivity(), V2Guide.class ));
				dismiss();
				break;
			case R.id.config_main_upgrade:
				startActivity( new Intent( getActivity(), V2Upgrade.class ));
				dismiss();
				break;
			case R.id.config_main_apply_cacel_dispatch_vehicle:
				// No dismiss here: the server answer decides which screen opens, and the callback
				// dismisses afterwards.
				checkAllocateVehicleWithPopUp();
				break;	
			case R.id.button_open_select_car:
			{
						// The flag is set before the list is built. If updateVehicleList returns
						// false the list stays hidden, yet the flag is true, so the next tap takes
						// the else branch and just shows the open-fold icon.
						if(!is_show_vehicle_list)
						{
							is_show_vehicle_list=true;
							boolean isUpdate=updateVehicleList(false);
							if(isUpdate)
							{
								listviewVehicle.setVisibility(View.VISIBLE);
								v.setBackgroundResource(R.drawable.v2_button_fold_close);
							}
						}
						else
						{
							is_show_vehicle_list=false;
							listviewVehicle.setVisibility(View.GONE);
							v.setBackgroundResource(R.drawable.v2_button_fold_open);
						}
				break;
			}
			case R.id.config_main_personal:
				startActivity( new Intent( getActivity(), V2PersonalPrefer.class ));
				dismiss();
				break;

			case R.id.config_main_vehicle:
				startActivity( new Intent( getActivity(), V2VehicleInfoList.class ));
				dismiss();
				break;

			case R.id.config_app_option:
				startActivity( new Intent( getActivity(), V2ConfigAppOption.class ));
				dismiss();
				break;

			case R.id.config_main_sos:
				startActivity( new Intent( getActivity(), V2SetSosMain.class ));
				dismiss();
				break;

			case R.id.config_main_view_log:
				// Starts the messaging app and a background upload; the dialog is dismissed while
				// the upload thread keeps running.
				sendLog();
				dismiss();

				break;

		}

	}
	/**
	 * Plain-thread version of the dispatch check with no progress message. A null answer opens the
	 * dispatch screen, any other answer opens the return screen with it attached, and exceptions
	 * are only printed, so no screen opens.
	 */
	private void checkAllocateVehicle()
	{
		new Thread(new Runnable() {	
			@Override
			public void run() {
				final String corpCode = mSavedPref.getString("corp_code", "");
				String PhoneNumber = V2PersonalPrefer.getMyPhoneNumber(getActivity());
				OnceMQTTComms theNetworkService;
				try {
					theNetworkService = new OnceMQTTComms(getActivity().getApplicationContext());
					final CorpAllocateInfo allocateInfo = theNetworkService.allocateChk(corpCode, PhoneNumber);
					getActivity().runOnUiThread(new Runnable() {	
					@Override
					public void run() {
							if(allocateInfo==null)
							{
								startActivity( new Intent( getActivity(), V2ConfigDispatchVehicle.class ));
								dismiss();
							}
							else
							{	
								Intent intent=new Intent(getActivity(),V2ConfigDispatchVehicleReturn.class);
								intent.putExtra("allocate_vehicle_info",allocateInfo);
								startActivity( intent );
								dismiss();
							}
						}
					});
				} catch (JsonProcessingException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (MqttPersistenceException e) {
					e.printStackTrace();
				} catch (MqttException e) {
					e.printStackTrace();
				}
				
			}
		}).start();
		return;
	} 
	private void checkAllocateVehicleWithPopUp()
	{
		// The server query runs in doNetworkJob behind a loading message; doPostNetworkJob then
		// gets the result to pick the next screen.
		new AsyncMQTTService<CorpAllocateInfo>(getActivity(), new AsyncMQTTService.IMQTTService<CorpAllocateInfo>() {
				@Override
				public void doPostNetworkJob(CorpAllocateInfo result) {
				
					// 서버 응답이 null인 경우 예외처리
					if(result==null)
					{
						Tools.showMessageDialog( getActivity(), R.string.text_notice, R.string.no_server_response_dispatch_vehicle, R.string.confirm);
						dismiss();
					}
					else if ( result.getAllocateId().equals("-1")) {  // 배차차량이 없음
						startActivity( new Intent( getActivity(), V2ConfigDispatchVehicle.class ));
						dismiss();
					}
					else   // 배차 차량이 있음
				
					{
						Intent intent = new Intent(getActivity(),V2ConfigDispatchVehicleReturn.class);
						intent.putExtra("allocate_vehicle_info",result);
						startActivity( intent );
						dismiss();
					}
				}

				@Override
				public CorpAllocateInfo doNetworkJob(OnceMQTTComms theNetworkService)
						throws Exception {
					// The corp code defaults to an empty string when none is saved, so the query
					// still runs with that value.
					String corpCode = mSavedPref.getString("corp_code", "");
					String PhoneNumber = V2PersonalPrefer.getMyPhoneNumber(getActivity());
					CorpAllocateInfo allocateInfo = theNetworkService.allocateChk(corpCode, PhoneNumber);
					return allocateInfo;
				}
			}, getString(R.string.loading_dispatch_vehicle)).execute();
		return;
	} 
	private void sendLog()
	{
		// Builds an SMS intent to the number in the smsto URI, with a body of the selected
		// vehicle's device code and the current time.
		Uri uri= Uri.parse("smsto:01000000000");
		Intent it =new Intent ("android.intent.action.SENDTO",uri);
		
		// Reads the selected vehicle's device; the same lookup is repeated inside the thread for
		// the upload.
		MVehicleInfo v=theSharedPref.getSelectedVehicleInfo();
		MVIDevice vid=theSharedPref.getVIDeviceByVehicleID(v.getId());
		String vidCode=vid.getVidecode();
		java.util.Date theDate=new Date();
		it.putExtra("sms_body", vidCode+" log send  at "+theDate.toString());
		startActivity(it); 
		// The dialog is dismissed right after this call, so the upload keeps the application context.
		final Context context = getActivity().getApplicationContext();
		
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				
				// Fixed log file path handed to saveAppLog together with phone number, device code
				// and plate number.
				String ssrcFilePath="/sdcard/viewcar_log.txt";
				MVehicleInfo v=theSharedPref.getSelectedVehicleInfo();
				String plateNum=v.getPlatename();
				MVIDevice vid=theSharedPref.getVIDeviceByVehicleID(v.getId());
				String vidcode=vid.getVidecode();
				OnceMQTTComms theNetworkService;
				try {
					theNetworkService = new OnceMQTTComms(context);
					// A fresh preference instance is built from the saved application context,
					// since the fragment may already be dismissed when this runs.
					MVehicleInfo mInfo=VIDSharedPreference.getInstance(context).getSelectedVehicleInfo();
					
					String PhoneNumber = V2PersonalPrefer.getMyPhoneNumber(context);
					
					String plateNumber=mInfo.getPlatename();
					
					theNetworkService.saveAppLog(ssrcFilePath, PhoneNumber, vidcode, plateNumber);
					
					// Waits one second after the upload call before the thread ends; failures are
					// only printed.
					Thread.sleep(1000);
					
				} catch (JsonProcessingException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
					
				} catch (InterruptedException e) {
					e.printStackTrace();
				} catch (MqttPersistenceException e) {
					e.printStackTrace();
				} catch (MqttException e) {
					e.printStackTrace();
				}
			}
		}).start();
		
	}
	
	/**
	 * @brief 차량 선택된 정보 업데이트
	 */
	public boolean updateVehicleList(boolean isDispatch) {
		String selectedVehicleName = "";
		// Cleared first so a missing preference instance leaves no list, and no rows are built.
		infoList=null;
		ArrayList<Boolean> btConnectedList=new ArrayList<Boolean>();
		VIDSharedPreference theSharedPref = VIDSharedPreference.getInstance(getActivity());
		SharedPreferences thePref = PreferenceManager.getDefaultSharedPreferences(getActivity());
					
		if(theSharedPref!=null)
		{
			infoList=theSharedPref.getVehicleList();
			MVehicleInfo v=theSharedPref.getSelectedVehicleInfo();
		}
		
		
		ArrayList<String> plateNames = new ArrayList<String>();
		ArrayList<String> dispatchPlateName = new ArrayList<String>();
		rowVehicleList = new ArrayList<MVehicleInfo>();

		// When the server list was never fetched, nothing is excluded from the normal list and the
		// dispatch list stays empty.
		if (mCurCorpVehicleInfo != null) {
			for(int i=0;i<mCurCorpVehicleInfo.size();i++) {
				dispatchPlateName.add(mCurCorpVehicleInfo.get(i).getmPlateNumber());
			}
		}
		if(infoList != null){
			for(int i=0; i<infoList.size(); i++){
				MVehicleInfo vehicleInfo=infoList.get(i);
				// Row label is plate, type name and model year joined by spaces, such as "P1 TYPE
				// 2015"; later lookups compare whole labels.
				String strPlateName =vehicleInfo.getPlatename()+ " "+vehicleInfo.getTypename() + " " + vehicleInfo.getMyear();
				MVIDevice vid=theSharedPref.getVIDeviceByVehicleID(vehicleInfo.getId());
				Log.d("jejang", "a.getId() : "+vehicleInfo.getId());
				Log.d(fTAG, "name = "+vid.getVidname());
				//TODO : plate_name으로 하는데 getSelecteced로 얻어온다...
				if(vehicleInfo.getSelecteced()==1)
				{
					selectedVehicleName=strPlateName;
					strMacAddress=vid.getVidmacaddress(); 
				}
				// Vehicles with this special plate literal never become rows, though they can
				// still be the selected vehicle.
				if(!vehicleInfo.getPlatename().equals("배차없음"))
				{
					if(isDispatch == false && dispatchPlateName.contains(vehicleInfo.getPlatename()) == false) {
						// btConnectedList, plateNames and rowVehicleList are appended together, so
						// one index refers to the same vehicle in all three.
						btConnectedList.add(checkConnected(vid.getVidmacaddress()));
						plateNames.add(strPlateName);
						rowVehicleList.add(vehicleInfo);
					}
					else if(isDispatch == true && dispatchPlateName.contains(vehicleInfo.getPlatename())) {
						btConnectedList.add(checkConnected(vid.getVidmacaddress()));
						plateNames.add(strPlateName);
						rowVehicleList.add(vehicleInfo);
					}
				}
				
			}
		}
		// Gives up without building an adapter when the selected label contains the special
		// literal and there are no rows to show.
		if(selectedVehicleName.contains("배차없음") && plateNames.size()==0 )//기존 차량, 배차 차량이 없는 경우 표시 안 함...
		{
			return false;
		}
		adapter = new CheckBoxListAdapter(getActivity(), R.layout.v2_config_vehicle_row,plateNames);
			
		adapter.setNormalImageResource(R.drawable.btn_selcetedcar_nor);
			adapter.setCheckedImageResource(R.drawable.btn_selcetedcar_pre);
			if(selectedVehicleName.equals("배차없음")==false && plateNames.size()>=0 )
			{
				// Marks the selected row only if its exact label is one of the rows; a selected
				// vehicle that was filtered out leaves nothing checked.
				if(plateNames.contains(selectedVehicleName))
					adapter.setItemChecked(plateNames.indexOf(selectedVehicleName));
			}
			{
				// Marks each row whose device address is among the bonded devices, using the index
				// shared with plateNames.
				for(int i=0;i<btConnectedList.size();i++)
				{
					if(btConnectedList.get(i)==true) adapter.setBTItemChecked(i);
				}
			}
			// Row clicks on either list go to onItemClick, which uses the position as an index
			// into rowVehicleList.
			if(isDispatch == false) {
				listviewVehicle.setAdapter(adapter);
				listviewVehicle.setOnItemClickListener(this);
			}
			else if(isDispatch == true) {
				listviewDispatchVehicle.setAdapter(adapter);
				listviewDispatchVehicle.setOnItemClickListener(this);
			}
			
			return true;
	}
	// 페어링된 기기 중 주소가 일치하는 기기가 있는지 확인
	public boolean checkConnected(String pairedDeviceAddress)
	{
		boolean theRet=false;
		BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if (bluetoothAdapter != null)
		{
			Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
			if(pairedDevices.size() > 0)
			{
				for(BluetoothDevice device : pairedDevices)
				{
					if(pairedDeviceAddress.equals(device.getAddress()))
					{
						Log.d("jejang", "pairedDeviceAddress : "+pairedDeviceAddress+" device.getAddress() : "+device.getAddress());
						theRet=true;
						break;
					}
				}
			}
		}
		return theRet;
	}
	/**
	 * @brief 차량 선택 전환
	 */
	public void changeVehicle(final int index)
	{
		final MVehicleInfo mv = rowVehicleList.get(index);
		MVIDevice vid = theSharedPref.getVIDeviceByVehicleID(mv.getId());
		
			// A device MAC starting with "0000" opens the setup screen in pairing-only mode, and
			// the selection is left unchanged.
			if(vid.getVidmacaddress().startsWith("0000")) 
			{
				Intent intent=new Intent(getActivity(), ActivitySetup.class);
				intent.putExtra("setup_mode",ActivitySetup.ONLY_PAIRING);
				getActivity().startActivity(intent);
			}
			else
			{
    		Intent i= new Intent();
    		// Broadcasts a monitor stop action before the background work that stops all services
    		// and saves the new selection.
    		i.setAction("kr.co.telvovo.service.monitor.ACTION_MONITOR_STOP"); 
			getActivity().getApplicationContext().sendBroadcast(i); 
			
			AsyncTask<Void, Void, Void> aTask = new AsyncTask<Void, Void, Void>()
			{
				@Override
				protected Void doInBackground(Void... params) {
					// doInBackground only starts this inner thread and returns, so onPostExecute
					// checks the row before the selection is actually saved.
					new Thread(new Runnable() {
						
						@Override
						public void run() {
							VehicleMonitorEndUtil.stoptAllService(getActivity() );
							
							// 모니터링 서비스 해제 후 잠시 후 선택차량 저장
							try {
								// Waits one second after stopping the monitoring services before
								// saving the new selected vehicle, as the Korean comment above it
								// says.
								Thread.sleep(1000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							
							// The whole list is passed along with the chosen vehicle. The hosting
							// activity is then finished and started again with its own intent to
							// reload.
							theSharedPref.setSelectedVehicleInfo(infoList, mv);
							getActivity().finish();
							startActivity(getActivity().getIntent());
						
						}
					}).start();
					return null;
				}
				@Override
				protected void onPostExecute(Void result)
				{
					adapter.setItemChecked(index); 
				}
			};
			aTask.execute();
		}
		
	
	}
	
	/**
	 * MAC address of the selected vehicle's device, written by updateVehicleList.
	 */
	String strMacAddress="";
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Clears every check and marks the tapped row's image directly, so the user gets feedback
		// before changeVehicle finishes its work.
		adapter.clearCheckAll();
		ImageView img=(ImageView)view.findViewById(R.id.image_check);
		adapter.setViewChecked(img, true);
		
		changeVehicle(position);
	}

	@Override
	public void OnOBDResult(final int command_id) {
		
		getActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				JobResult aREsult = theVIManager.getTheJobResult(command_id);
				if (aREsult != null)
					onOBDResult(aREsult);
			}
		});
		
	}
	public void onOBDResult( JobResult result ) {
		// Only a successful firmware read is acted on; other job ids and failed reads change
		// nothing.
		switch (result.jobID)
		{
			// The firmware version read is checked with the server.
			case IJob.JOB_READ_FW:
			{
				if (result.success) {
					// The firmware name is kept before the server check, which reads it from the
					// field on its own thread.
					strFWVersion = ((JobResult.ReadFWJobResult) result).FWName;
					checkUpdateFWStatus();
				}
			}
			default: {
				break;
			}
		}
	}
	
	/**
	 * Compares the installed version name with the market version. For example, installed "1.2.0"
	 * against market "1.3.0" sets checkApp true, equal names set it false, and an unknown
	 * installed version sets it false. An exception leaves the flag as it was, and the badge is
	 * still refreshed.
	 */
	private void checkAppVersion()
	{
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					String appGooglePlayVersionName = Tools.getMarketVersion(getActivity().getPackageName());
					PackageInfo packageInfo = null; 

					if(getActivity() == null)
					{
						return;
					}
						try { 
							packageInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0); 
						} catch (PackageManager.NameNotFoundException e) 
						{ 
							e.printStackTrace(); 
						} 

						String appVersionName = null; 
						if (packageInfo != null) { 
							appVersionName = packageInfo.versionName; 
						} 

						Log.d(fTAG, " appGooglePlayVersionName : "+appGooglePlayVersionName+" appVersionName : "+appVersionName);

						if(appVersionName == null)
							checkApp = false;
						else if(appVersionName != null && appVersionName.equals(appGooglePlayVersionName))
							checkApp = false;
						else if(appVersionName != null && !appVersionName.equals(appGooglePlayVersionName))
							checkApp = true;
					
				} catch (Exception e) {
					e.printStackTrace(); 
					}
				// The fragment may have been detached while the market lookup ran; then nothing is
				// posted to the UI.
				if(getActivity() == null)
				{
					return;
				}
				getActivity().runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						showUpgradeNum();
					}
				});
			}
		}).start();
	}
	
	/**
	 * Takes the text after the last 'v' as the version, so "X_v1.05" gives "1.05" and a name
	 * without 'v' is sent whole. ret stays 0 when there is no usable network or the call fails,
	 * which clears checkFW. Values other than 0 or 1 leave the flag unchanged.
	 */
	private void checkUpdateFWStatus()
	{
		new Thread(new Runnable() 
		{
			Integer ret=0;
			@Override
			public void run() {
				// The dialog can be closed while the server answers, so the activity is taken once.
				final android.support.v4.app.FragmentActivity activity = getActivity();
				if(activity != null  && activity.getApplicationContext() != null)
				{
					OnceMQTTComms theNetworkService = new OnceMQTTComms(activity.getApplicationContext());
					String version=strFWVersion.substring(strFWVersion.lastIndexOf("v")+1, strFWVersion.length());
					Log.d(fTAG, "checkUpdateFWStatus version : "+version+" strFWVersion : "+strFWVersion);
					if(theNetworkService.isUsableNetwork(activity)){
						 try {
							ret=theNetworkService.needUpgradeFirmware(version);
						} catch (IOException e) {
							e.printStackTrace();
						} catch (MqttException e) {
							e.printStackTrace();
						}
					}
					activity.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							// The flag is written on the UI thread, the same thread showUpgradeNum
							// runs on.
							if(ret==0) checkFW=false;
							else if(ret==1) checkFW=true;
							showUpgradeNum();
						}
					});
				}
			}
		}).start();
	
	}	
	
	/**
	 * Same pattern as the firmware check but through AsyncMQTTService with no loading message,
	 * sending strDBVersion to the server and setting checkDB from a 0 or 1 answer.
	 */
	private void checkUpdateDBStatus()
	{
		new AsyncMQTTService<Integer>(getActivity(), new AsyncMQTTService.IMQTTService<Integer>(){
			@Override
			public Integer doNetworkJob(OnceMQTTComms theNetworkService)
					throws Exception {
				Log.d(fTAG, "checkUpdateDBStatus");
				Integer ret =0;
				ret=theNetworkService.needUpgradeDb(strDBVersion);
				return ret;
			}

			@Override
			public void doPostNetworkJob(Integer ret) {
				
				if(ret==0) checkDB=false;
				else if(ret==1) checkDB=true;
				showUpgradeNum();
			} 
		 
		},null).execute();
	}
	
	/**
	 * The number of true flags picks the badge: none hides it, and one, two or three show
	 * step_one_on, step_two_on or step_three_on. The eight branches cover every combination.
	 */
	private void showUpgradeNum()
	{
		if(checkApp == false && checkDB == false && checkFW == false) {
			upgradeNum.setVisibility(View.INVISIBLE);
		}
		else if(checkApp == true && checkDB == true && checkFW == false) {
			upgradeNum.setVisibility(View.VISIBLE);
			upgradeNum.setBackgroundResource(R.drawable.step_two_on);
		}
		else if(checkApp == true && checkDB == false && checkFW == true) {
			upgradeNum.setVisibility(View.VISIBLE);
			upgradeNum.setBackgroundResource(R.drawable.step_two_on);
		}
		else if(checkApp == false && checkDB == true && checkFW == true) {
			upgradeNum.setVisibility(View.VISIBLE);
			upgradeNum.setBackgroundResource(R.drawable.step_two_on);
		}
		else if(checkApp == true && checkDB == false && checkFW == false) {
			upgradeNum.setVisibility(View.VISIBLE);
			upgradeNum.setBackgroundResource(R.drawable.step_one_on);
		}
		else if(checkApp == false && checkDB == true && checkFW == false) {
			upgradeNum.setVisibility(View.VISIBLE);
			upgradeNum.setBackgroundResource(R.drawable.step_one_on);
		}
		else if(checkApp == false && checkDB == false && checkFW == true) {
			upgradeNum.setVisibility(View.VISIBLE);
			upgradeNum.setBackgroundResource(R.drawable.step_one_on);
		}
		else if(checkApp == true && checkDB == true && checkFW == true) {
			upgradeNum.setVisibility(View.VISIBLE);
			upgradeNum.setBackgroundResource(R.drawable.step_three_on);
		}
	}
	// 법인차량 현재 구간 정보 조회
	private void getCurrentIntevalInfo()
	{
		new Thread(new Runnable() {	
			
			@Override
			public void run() {
				if(getActivity() != null  && getActivity().getApplicationContext() != null)
				{
					OnceMQTTComms theNetworkService = new OnceMQTTComms(getActivity().getApplicationContext());
					if(theNetworkService.isUsableNetwork(getActivity().getApplicationContext())){
						try {
							int user_id = PreferenceManager.getDefaultSharedPreferences(getActivity()).getInt("user_id", 0);
							LogMgt.debug("getCurrentIntevalInfo() : user_id : "+user_id);
							mCurCorpVehicleInfo = theNetworkService.getCurrentIntevalInfo(String.valueOf(user_id));

						} catch (JsonGenerationException e) {
							e.printStackTrace();
						} catch (JsonMappingException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						} catch (MqttPersistenceException e) {
							e.printStackTrace();
						} catch (MqttException e) {
							e.printStackTrace();
						}
						if(mCurCorpVehicleInfo != null)
							setCurIntervalCorpVehicleInfo();
					}
				}
			}
		}).start();
	}// End getCurrentIntevalInfo()
	// 법인차량 -> 현재 구간 정보 넘어오면 setting한다. 
	private void setCurIntervalCorpVehicleInfo()
	{
		for(int i=0; i<mCurCorpVehicleInfo.size(); i++) {
			mPlateNum = mCurCorpVehicleInfo.get(i).getmPlateNumber();
			Log.d("jejang", "setCurIntervalCorpVehicleInfo mPlateNum : "+mPlateNum);
			mPlateNumPref = getActivity().getSharedPreferences(mPlateNum, Context.MODE_PRIVATE);
			String savedPlatNum = mPlateNumPref.getString("plate_number", "");
			String savedVidecode = mPlateNumPref.getString("vidcode", "");
			
			if(!savedPlatNum.equals(mPlateNum) || !savedVidecode.equals(mCurCorpVehicleInfo.get(i).getmVidcode())) {
				Tools.saveDataToPreference(mPlateNumPref.edit(), "plate_number", mCurCorpVehicleInfo.get(i).getmPlateNumber());
				Tools.saveDataToPreference(mPlateNumPref.edit(), "manufacturer", mCurCorpVehicleInfo.get(i).getmManufactuer());
				Tools.saveDataToPreference(mPlateNumPref.edit(), "modelname", mCurCorpVehicleInfo.get(i).getmModelName());
				// Repair shop id and its enable flag come from fixed literals, not from the server
				// record.
				Tools.saveDataToPreference(mPlateNumPref.edit(), "repairshopid", "r325656");
				Tools.saveDataToPreference(mPlateNumPref.edit(), "repairshopenable",
						Boolean.valueOf("r325656" != null && !"r325656".equals("R000000")));
				Tools.saveDataToPreference(mPlateNumPref.edit(), "fuel", mCurCorpVehicleInfo.get(i).getmFuel());
				Tools.saveDataToPreference(mPlateNumPref.edit(), "year", mCurCorpVehicleInfo.get(i).getmYear());
				Tools.saveDataToPreference(mPlateNumPref.edit(), "typename", mCurCorpVehicleInfo.get(i).getmTypeName());
				Tools.saveDataToPreference(mPlateNumPref.edit(), "volume", mCurCorpVehicleInfo.get(i).getmVolume());
				Tools.saveDataToPreference(mPlateNumPref.edit(), "transmission", mCurCorpVehicleInfo.get(i).getmTransmission());
				Tools.saveDataToPreference(mPlateNumPref.edit(), "totaldistance", mCurCorpVehicleInfo.get(i).getmTotaldistance());
				Tools.saveDataToPreference(mPlateNumPref.edit(), "vidcode", mCurCorpVehicleInfo.get(i).getmVidcode());
				Tools.saveDataToPreference(mPlateNumPref.edit(), "vidpassword", mCurCorpVehicleInfo.get(i).getmVidPassword());
				addVehicleInfo();
				while(!mCommandJobHandler.isFinished) {
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		} // For End 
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
		strVolume = strVolume.replace(",", "").trim().replace(" ", "");
		me.setEnginevolume(strVolume);
		me.setTransmission(strTransmission);
		me.setMyear(strYear);
		
		String[] vehicleInfos = mVehicleTypeDB.getVehicleInfos(strModel, strFuel, strTransmission, strVolume, strYear);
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
		// Read as an int with default 0. String.valueOf never yields an empty string, so this
		// method always returns an object; a missing value gives a total distance of 0.
		int totalDistance = mPlateNumPref.getInt("totaldistance", 0);
		String value = String.valueOf(totalDistance);
		if(value==null  || value.length()<1)
			theOne=null;
		else
		{
			int totaldistance = Integer.parseInt(value.replace(",", "").trim().replace(" ", ""));
			theOne.setTotaldistance(totaldistance);
			theOne.setIssettotaldistance(0);
			
		}
		return theOne;
	}
	@Override
	public MRepairShop getInfoForRepairShop() {
		MRepairShop theOne = new MRepairShop();
		// An empty repair shop id returns null instead of an object.
		String s=mPlateNumPref.getString("repairshopid", "");
		
		if(s==null|| s.length()<1)
			theOne=null;
		else
			theOne.setRepairshopid(s);
		return theOne;
	}
	@Override
	public MVIDevice getInfoForVIDdevice() {
		MVIDevice theOne = new MVIDevice();
		String btMACAddress=mPlateNumPref.getString("MACAddress", "000000");
		String btPairedString=mPlateNumPref.getString("PairedString","VIEWCAR000");
		if(btPairedString.length() < 5)
			theOne = null;
		else if(btMACAddress.length()<5)
			theOne=null;
		else
		{
			theOne.setVidmacaddress(btMACAddress);
			theOne.setVidname(btPairedString);
			String videcode = mPlateNumPref.getString("vidcode","");
			theOne.setVidecode(videcode);
			theOne.setVidPassword(mPlateNumPref.getString("vidpassword","0000" ));
		}
		return theOne;
	}
	
}
