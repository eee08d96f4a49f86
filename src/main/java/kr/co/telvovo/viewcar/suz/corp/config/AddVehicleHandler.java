/*
 * Registers a vehicle during setup and reports the outcome. doProgress gathers vehicle, driving,
 * device and repair-shop models from the provider, and builds the user from preferences. It
 * validates them, checks the repair-shop code with the server and registers the vehicle with its
 * user, then saves local rows and imports driving history. Every step writes its result into
 * addErrorCode, which doExit (reached through onExit) turns into a dialog, a timed restart or a
 * vehicle switch. setupMode decides whether the network steps run and which success path is taken.
 * cVehicleInfo is shared: it comes from the provider on the first run, is replaced by the saved
 * copy carrying the DB id, and is later read by changeVehicle, checkRepairshopValidataion and the
 * record import.
 */
package kr.co.telvovo.viewcar.suz.corp.config;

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
import kr.co.telvovo.viewcar.suz.corp.setup.ActivitySetup;
import kr.co.telvovo.viewcar.tools.TimeOutProgressDialog;
import kr.co.telvovo.viewcar.tools.Tools;

import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttPersistenceException;

public class AddVehicleHandler extends AsyncJobHandler {

	private static final String TAG = "AddVehicleHandler";
	TimeOutProgressDialog progressDialog;
	/**
	 * Starts as success and is overwritten by the first check that fails; doExit reads only this
	 * field to pick its dialog, so every failure path must set it before leaving doProgress.
	 */
	int addErrorCode = ADD_VEHCILE_SUCCESS;
	boolean onceCheckRegisteredVehcile = false;
	Map<Integer, MVehicleInfo> rVehicleMap = null;
	/**
	 * Vehicle that all later steps act on; once saved it holds the database id used as the foreign
	 * key for driving, device and record rows.
	 */
	private MVehicleInfo cVehicleInfo = null;
	private VIDSharedPreference theSharedPref = null;
	private IVehicleSetupDataProvicer control = null;
	/**
	 * When nonzero, this replaces the total distance on the driving info just before it is saved.
	 */
	private int totalDistance = 0;//총주행거리
	private SharedPreferences savedPref = null;
	boolean isVirgin = false;
	private String sVIDCode = null;
	
	/**
	 * isFinished is flipped to true only from dialog, timeout and async-import callbacks, never
	 * directly by doProgress.
	 */
	public boolean shouldUpdateDB = true;
	public boolean showAlertDialog = true;
	public boolean isFinished = false;
	/**
	 * DISPATCH_VEHICLE_FROM_MENU skips server validation and the history download; ADD_VEHICLE
	 * makes a successful add end in changeVehicle instead of the timed restart.
	 */
	private int setupMode = ActivitySetup.VIRGIN_INSTALL;
	
	public AddVehicleHandler(Looper looper, Activity activity, IVehicleSetupDataProvicer control, boolean isVirgin) 
	{
		super(looper, activity);
		this.activity = activity;
		this.control = control;
		this.theSharedPref = VIDSharedPreference.getInstance(activity);
		this.isVirgin = isVirgin;
		this.savedPref = PreferenceManager.getDefaultSharedPreferences(activity);
		this.isFinished = false;
	} 
	
	public AddVehicleHandler(Looper looper, Activity activity, IVehicleSetupDataProvicer control, boolean isVirgin, int setupMode ) {
		super(looper, activity);
		this.activity = activity;
		this.control = control;
		this.theSharedPref = VIDSharedPreference.getInstance(activity);
		this.isVirgin = isVirgin;
		this.savedPref = PreferenceManager.getDefaultSharedPreferences(activity);
		this.isFinished = false;
		this.setupMode = setupMode;
	}
	
	/**
	 * Keeps the default setupMode and does not reset isFinished; the addr argument is not stored.
	 */
	public AddVehicleHandler(Looper looper, Activity activity, IVehicleSetupDataProvicer control, boolean isVirgin, String addr) 
	{
		super(looper, activity);
		this.activity = activity;
		this.control = control;
		this.theSharedPref = VIDSharedPreference.getInstance(activity);
		this.isVirgin = isVirgin;
		this.savedPref = PreferenceManager.getDefaultSharedPreferences(activity);
	} 

	/**
	 * Source of the four models doProgress needs; any getter may return null, which doProgress
	 * turns into a specific error code.
	 */
	public interface IVehicleSetupDataProvicer {
		public MVehicleInfo getInfoForVehicleInfo();
		public MDrivingInfo getInfoForDrivingInfo();
		public MVIDevice getInfoForVIDdevice();
		public MRepairShop getInfoForRepairShop();
	}
	
	/**
	 * The do/while(false) gives one exit through break. It returns 0 on success, otherwise the
	 * same code it stores in addErrorCode. The order is: VID code present, repair-shop code
	 * present, shop lookup (at most two tries), then server registration.
	 */
	int ValidateNSynchronizeByNetwork(MVehicleInfo theV, MDrivingInfo theD, MVIDevice theVID, MRepairShop theR, MVIDUser theUser) throws MqttPersistenceException, MqttException, InterruptedException {
		int nReturn = 0;

		do {
			String sVIDCode = theVID.getVidecode();
			// A null or empty VID code fails before any network call is made.
			if(sVIDCode==null || sVIDCode.length() < 1) {
				addErrorCode = ADD_VEHCILE_NOT_VIDCODE;
				nReturn = addErrorCode;
				break;
			}
			String sRCode = theR.getRepairshopid();
			if(sRCode==null || sRCode.length() < 1) {
				addErrorCode = ADD_VEHCILE_NOT_RCODE;
				nReturn = addErrorCode;
				break;
			}
			
			// retry the lookup once if it fails
			MRepairShop mRepairshop = null;
			
			try
			{
				// Passing an empty plate makes the lookup use cVehicleInfo's plate. The 200 ms and
				// 1000 ms pauses run whether or not the call succeeded. For example, if the first
				// call returns null and the second returns a shop, registration continues with
				// that shop. MQTT and interrupt exceptions are not caught here and propagate to
				// doProgress.
				mRepairshop = checkRepairshopValidataion(sRCode,"");
				Thread.sleep(200);
				
				if( mRepairshop == null )
				{
					mRepairshop = checkRepairshopValidataion(sRCode,"");
					Thread.sleep(1000);
					if( mRepairshop == null )
					{
						addErrorCode = ADD_VEHCILE_INVALID_RCODE;
						nReturn = addErrorCode;
						break;
					}
				}
			}
			catch(IOException e)
			{
				// Only an IOException from the lookup maps to NETWORK_ERROR; failures after this
				// point map to the server-failure code instead.
				e.printStackTrace();
				addErrorCode = NETWORK_ERROR;
				nReturn = addErrorCode;
				break;
			}

			try {
				// Any nonzero server result becomes ADD_VEHICLE_FAIL_NETWORK_SERVIER, so the
				// server's own value is not kept.
				nReturn = addVehicleNaddVIDUser(theUser, theV, theVID, theD, mRepairshop.getServerid());
				if(nReturn != 0) {
					addErrorCode = ADD_VEHICLE_FAIL_NETWORK_SERVIER;
					nReturn = addErrorCode;
					break;
				}
				
			} catch (IOException e) {
				// These catches do not break, but the loop ends anyway because its condition is
				// false.
				e.printStackTrace();
				addErrorCode = ADD_VEHICLE_FAIL_NETWORK_SERVIER;
				nReturn = addErrorCode;
			} catch (MqttPersistenceException e) {
				e.printStackTrace();
				addErrorCode = ADD_VEHICLE_FAIL_NETWORK_SERVIER;
				nReturn = addErrorCode;
			} catch (MqttException e) {
				e.printStackTrace();
				addErrorCode = ADD_VEHICLE_FAIL_NETWORK_SERVIER;
				nReturn = addErrorCode;
			}
		} while(false);
		return nReturn;
	}
	
	@Override
	public void doProgress() {
		int nNetwork = 0;

		MVehicleInfo theV = null;
		MDrivingInfo theD = null;
		MVIDevice theVID = null;
		MRepairShop theR = null;
		MVIDUser theUser = null;
		
		// With no provider, all four models stay null and the run stops at the vehicle-model
		// check.
		if(control != null) {
			theV = control.getInfoForVehicleInfo();
			theD = control.getInfoForDrivingInfo();
			theVID = control.getInfoForVIDdevice();
			theR = control.getInfoForRepairShop();
		}
		
		theUser = getInfoVIDUser();
		
		// A value already set by an earlier run is kept, so a rerun works on the saved copy with
		// its id rather than the provider's fresh object.
		if(cVehicleInfo == null) {
			cVehicleInfo = theV;
		}
		
		do {
			if(theUser == null) {
				addErrorCode = ADD_VEHCILE_ERROR_VUSER;
				break;
			}
			
			if(theV == null) {
				addErrorCode = ADD_VEHCILE_INVALID_MODEL;
				break;
			}
			if(theD == null) {
				addErrorCode = ADD_VEHCILE_INVALID_DRVINGINFO;
				break;
			}			
			if(theVID == null) {
				addErrorCode = ADD_VEHCILE_NOT_BTINFO;
				break;
			}
			if(theR == null) {
				addErrorCode = ADD_VEHCILE_NOT_RCODE;
				break;
			}

			// The conversion code is read from cVehicleInfo, not theV; anything shorter than two
			// characters is rejected.
			String sConvCode = cVehicleInfo.getConvCode();
			if(sConvCode == null || sConvCode.length() < 2) {
				addErrorCode = ADD_VEHCILE_INVALID_VEHCILECODE;
				break;
			}
			try {
				// In dispatch mode nNetwork stays 0, so the flow goes straight to the local save.
				if(setupMode != ActivitySetup.DISPATCH_VEHICLE_FROM_MENU){
					nNetwork = ValidateNSynchronizeByNetwork(cVehicleInfo, theD, theVID, theR, theUser);
				}
			} catch (MqttPersistenceException e) {
				e.printStackTrace();
				addErrorCode = ADD_VEHICLE_FAIL_NETWORK_SERVIER;
				// Setting -1 guarantees the break below even though the exception skipped the
				// normal return value.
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
			
			if(nNetwork != 0) {
				break;
			}
			// Save info to DB only if the network step succeeded
			int id = -1;
			// This must come first, because the id it assigns links the driving-info and device
			// rows added next.
			cVehicleInfo = theSharedPref.getDBHelper().saveOrUpdateVehicleInfo(cVehicleInfo); 
			id = cVehicleInfo.getId();
			LogMgt.debug(TAG, " saved VehicleInfo  id  " + id);
			
			if( theD != null )
			{
				// 실주행거리에 총주행거리 데이터를 넣어주기 위해서 치환한다.
				if( totalDistance != 0 )
				{
					theD.setTotaldistance(totalDistance);
				}
			}
			theSharedPref.getDBHelper().addDrivinginfo(theD,id);
			
			if(theVID != null) {
				theSharedPref.getDBHelper().addVIDevice(theVID, id);
				if(theD!=null){
					Activity ac = this.activity;
					// Uses a private preferences file named after the plate;
					// checkRepairshopValidataion writes the repair-shop details into the same
					// file.
					SharedPreferences plateNumPrefs = ac.getSharedPreferences(cVehicleInfo.platename, Activity.MODE_PRIVATE);
					SharedPreferences.Editor editor = plateNumPrefs.edit(); 
					editor.putInt("totaldistance", theD.getTotaldistance());
					editor.commit();
				}
			} 
    	    
			// vid 서버에서 주행 기록을 받아와서 DB에 저장
			if(setupMode != ActivitySetup.DISPATCH_VEHICLE_FROM_MENU){
				// This runs synchronously on the handler's thread with offset "30", and the
				// records are stored against cVehicleInfo's new id.
				getDrivingRecordsFromServer(theVID.getVidecode(),cVehicleInfo.platename,"30");
			} 
    	    // Reached only when every step passed, so it also clears any code left from an earlier
    	    // run.
    	    addErrorCode = ADD_VEHCILE_SUCCESS;

		} while(false);
	}

	/**
	 * Always returns a new user, filled from preferences, with a formatted phone number.
	 */
	public MVIDUser getInfoVIDUser() {
		MVIDUser theVIdUser = new MVIDUser();

		SharedPreferences sPref = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
		
		
		String phone = V2PersonalPrefer.getMyPhoneNumber(activity.getApplicationContext());
		String repPhone = "";
		// An empty number becomes eleven zeros, which then formats as 000-0000-0000.
		if( phone.equals("") || phone.equals(null) ){
			phone = "00000000000";
		}
		phone = phone.replace("-", "");
		
		//핸드폰 번호 표시 형식 변경
		if(phone.length() == 10){
			repPhone = phone.substring(0, 3);
			repPhone += "-";
			repPhone += phone.substring(3, 6);
			repPhone += "-";
			repPhone += phone.substring(6, 10);
		}else if(phone.length() == 11){
			repPhone = phone.substring(0, 3);
			repPhone += "-";
			repPhone += phone.substring(3, 7);
			repPhone += "-";
			repPhone += phone.substring(7, 11);
		}else if(phone.length() >= 9){
			repPhone = phone.substring(0, 3);
			repPhone += "-";
			repPhone += phone.substring(3, 5);
			repPhone += "-";
			repPhone += phone.substring(5, 9);
			if (phone.length() > 9) {
				repPhone += "-";
				repPhone += phone.substring(9, phone.length());
			}
		}else {
			repPhone = phone;
		}
		
		
		// The name defaults to the raw, unformatted phone number followed by "님"; the email comes
		// from personal preferences, and the address defaults to empty.
		String name = sPref.getString("vidusername_id", V2PersonalPrefer.getMyPhoneNumber(activity.getApplicationContext())+ "님");
		String email = sPref.getString("email_id", V2PersonalPrefer.getMyEmail(activity.getApplicationContext()));
		String address = sPref.getString("addr_id", "");
				
		
		theVIdUser.setName(name);
		theVIdUser.setPhoneNumber(repPhone);
		theVIdUser.setEmail(email);
		theVIdUser.setAddress(address);
		
		return theVIdUser;
	}

	
	/**
	 * ADD_VEHCILE_ERROR_RVEHICLE shows nothing and leaves isFinished unchanged. Otherwise it shows
	 * an error dialog, a success flow, or a failure dialog.
	 */
	public void doExit() { /// 뷰 동작
		Resources res = activity.getResources();
		String header = "";
		    if(addErrorCode != ADD_VEHCILE_ERROR_RVEHICLE) 
		    {
		    	String message = "";
		    	if(addErrorCode == ADD_VEHCILE_ERROR_VUSER) 
		    	{
		    		header = res.getString(R.string.vehicle_prefer_error_user_header);
		    		message = res.getString(R.string.vehicle_prefer_error_user_desc);
		    		if(showAlertDialog == true){
		    			Tools.showMessageDialog(activity, header, message, R.string.yes, null);
		    		}
		    	} 
		    	else if(addErrorCode == ADD_VEHCILE_SUCCESS) 
		    	{
		    		header = res.getString(R.string.vehicle_prefer_add_success_header);
		    		message = res.getString(R.string.vehicle_prefer_add_success_without_update);
		    		
		    		// If the activity is already finishing, no dialog or restart follows on this
		    		// path; otherwise pressing OK starts the timed restart.
		    		if(showAlertDialog == true && setupMode != ActivitySetup.ADD_VEHICLE){
		    			if( activity.isFinishing() == true )
		    			{
		    				Log.d(TAG,"AddVehicleHandler activity.isFinishing()== true");
		    			}
		    			else
		    			{
			    			Tools.showMessageDialog(activity, header, message, R.string.yes, new View.OnClickListener() {
								@Override
								public void onClick(View v) {
					    			showTimeoutPopup();
								}
							});
		    			}
		    		}
		    		else
		    		{
		    			// The ADD_VEHICLE path switches to the new vehicle: at once if the
		    			// activity is finishing, otherwise after the user confirms the restart
		    			// message.
		    			if(showAlertDialog == true && setupMode == ActivitySetup.ADD_VEHICLE)
		    			{
		    				if( activity.isFinishing() == true )
		    				{
		    					Log.d(TAG,"AddVehicleHandler activity.isFinishing()== true");
		    					changeVehicle();
		    				}
		    				else
		    				{
			    				message = res.getString(R.string.add_vehicle_restart_app);
			    				
			    				Tools.showMessageDialog(activity, header, message, R.string.yes, new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										changeVehicle();
						    			isFinished = true;
									}
								});
		    				}
		    			}
		    			else
		    			{
				    		// Reached when showAlertDialog is false, in any mode. It selects the
				    		// saved vehicle and starts the timed restart with no dialog.
				    		VIDSharedPreference pref = VIDSharedPreference.getInstance(activity.getApplicationContext());
				    		pref.setSelectedVehicleInfo(pref.getVehicleList(), cVehicleInfo);
			    			showTimeoutPopup();
		    			}
		    		}
		    		
		    	} 
		    	else 
		    	{
		    		// The message comes from a chain of independent ifs; a code with no match
		    		// leaves it empty. isFinished is set only when the dialog is shown and
		    		// dismissed.
		    		header = res.getString(R.string.vehicle_prefer_add_fail_header);
		    		
		    		if(addErrorCode == ADD_VEHCILE_DUPLICATE_PLATE) 
				    {
				    	message = res.getString(R.string.vehicle_prefer_error_duplate_plate);
				    } 
		    		
		    		if(addErrorCode == ADD_VEHCILE_INVALID_YEAR) 
			    	{
			    		message = res.getString(R.string.vehicle_prefer_error_invalid_year);
			    	} 
			    	if(addErrorCode == ADD_VEHCILE_INVALID_MODEL) 
			    	{
			    		message = res.getString(R.string.vehicle_prefer_error_invalid_model);
			    	} 	
			    	if(addErrorCode == ADD_VEHCILE_INVALID_VEHCILECODE) 
			    	{
			    		message = res.getString(R.string.vehicle_prefer_invalid_vehiclecode);
			    	} 
			    	if(addErrorCode == ADD_VEHCILE_INVALID_RCODE) 
			    	{
			    		message = res.getString(R.string.vehicle_prefer_invalid_rcode);
			    	} 
			    	if(addErrorCode == ADD_VEHCILE_INVALID_VIDCODE) 
			    	{
			    		message = res.getString(R.string.vehicle_prefer_invalid_vidcode);
			    	}
			    	if(addErrorCode == ADD_VEHCILE_NOT_VIDCODE) 
			    	{
			    		message = res.getString(R.string.vehicle_prefer_not_vidcode);
			    	}
			    	if(addErrorCode == ADD_VEHCILE_NOT_RCODE) 
			    	{
			    		message = res.getString(R.string.vehicle_prefer_not_rcode);
			    	}
			    	if(addErrorCode == ADD_VEHCILE_NOT_BTINFO)
			    	{
			    		message = res.getString(R.string.vehicle_prefer_not_btinfo);
			    	}	
			    	if(addErrorCode == ADD_VEHCILE_FAIL_ADD_SERVER) 
			    	{
			    		message = res.getString(R.string.vehicle_prefer_error_server);
			    	}
			    	if(addErrorCode == ADD_VEHCILE_INVALID_DRVINGINFO) 
			    	{
			    		message = res.getString(R.string.vehicle_prefer_not_driving);
			    	}
			    	if(addErrorCode == NETWORK_ERROR) 
			    	{
			    		message = res.getString(R.string.vehicle_prefer_error_network);
			    	}	   
			    	if(addErrorCode == ADD_VEHICLE_FAIL_NETWORK_SERVIER) 
			    	{
			    		message = res.getString(R.string.add_vehicle_network_error);
			    	}	  
			    	if(showAlertDialog == true){
			    		Tools.showMessageDialog(activity, header, message, R.string.yes, new View.OnClickListener() {
							@Override
							public void onClick(View v) {
				    			isFinished = true;
							}
						});
			    	}
		    	}
		    }
	}
	
	/**
	 * When the dialog times out, the main activity is restarted and the handler is marked
	 * finished.
	 */
	private void showTimeoutPopup(){
		Log.d(TAG,"showTimeoutPopup()");
		progressDialog = new TimeOutProgressDialog(activity, 
				3, 
				new TimeOutProgressDialog.ITimeoutEventListener() {
			          @Override
			          public void onTimeout() {
			        	  restartAppMainActivity();
			        	  isFinished = true;
			          }
				});
		progressDialog.setMessageText(activity.getString(R.string.adding_vehicle_info_for_restart));
		progressDialog.show();
	}
	
	/**
	 * The intent is built from the activity before it is finished; any existing main activity
	 * instance is closed so only the new one remains.
	 */
	private void restartAppMainActivity(){
        Intent intent = new Intent(activity, AppMainActivity.class);
        if(AppMainActivity.mainActivity != null){
        	AppMainActivity.mainActivity.finish();
        }
        activity.finish();
        activity.startActivity(intent);
	}
	
	/**
	 * Broadcasts a monitor stop, then runs the switch on a separate thread. That thread stops all
	 * services, waits one second, stores the selected vehicle and restarts the main activity.
	 * doInBackground returns as soon as the thread starts, so the empty onPostExecute does not
	 * mark completion.
	 */
	public void changeVehicle(){
		final List<MVehicleInfo> infoList = theSharedPref.getVehicleList();
		final MVehicleInfo mv = cVehicleInfo;
		// The looked-up device is discarded.
		theSharedPref.getVIDeviceByVehicleID(mv.getId());
		
		Intent i = new Intent();
		i.setAction("kr.co.telvovo.service.monitor.ACTION_MONITOR_STOP");
		activity.getApplicationContext().sendBroadcast(i);
		
		AsyncTask<Void,Void,Void> aTask = new AsyncTask<Void,Void,Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				new Thread(new Runnable() {
			        public void run() {
						VehicleMonitorEndUtil.stoptAllService(activity);
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e1) {
							e1.printStackTrace();
						}
			    		//변경할 차량 으로 데이터 변경(설정값+bt)
						theSharedPref.setSelectedVehicleInfo(infoList, mv);
						
						//재시작
						Intent intent = new Intent(activity, AppMainActivity.class);
						if(AppMainActivity.mainActivity != null){
				        	AppMainActivity.mainActivity.finish();
				        }
						activity.finish();
						activity.startActivity(intent);
			        }
			    }).start();
				return null;
			}
			
			@Override
			protected void onPostExecute(Void p) {
			}
		}; 
		aTask.execute();
	}
	
	
	// getDrivingInfo from SERVER 
	private void getDrivingRecordsFromServer(String vidcode , String plateNumber , String offset){
		String PhoneNumber = V2PersonalPrefer.getMyPhoneNumber(activity.getApplicationContext());
		
		try {
			List<MDrivingRecord> mDrivingInfoList = theNetworkService.getServerTripLoader(vidcode, plateNumber, offset, PhoneNumber);
			if(mDrivingInfoList != null){
				addDrivingRecordsToDB(mDrivingInfoList);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (MqttException e) {
			e.printStackTrace();
		}  
	}   
	 
	/**
	 * Same download with offset "-1", but through AsyncMQTTService. The device is resolved on the
	 * calling thread before the job starts. In ADD_VEHICLE mode the post step imports records
	 * without setting isFinished.
	 */
	private void getDrivingRecordsFromServerAsync(){
		
		final MVehicleInfo mv = cVehicleInfo;
		final MVIDevice vid = theSharedPref.getVIDeviceByVehicleID(mv.getId());
		
		AsyncMQTTService.IMQTTService<List<MDrivingRecord>> jobService = new AsyncMQTTService.IMQTTService<List<MDrivingRecord>>() {
			List<MDrivingRecord> mDrivingInfoList = null;
			@Override
			public void doPostNetworkJob(List<MDrivingRecord> result) {
				if(result != null)
				{ // 서버 주행 기록 insert
					addDrivingRecordsToDB(result);
				}
				
		    	if( setupMode != ActivitySetup.ADD_VEHICLE )
		    	{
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
				// On a null result the post step is called here directly with null, so outside
				// ADD_VEHICLE mode the handler is still marked finished.
				if(mDrivingInfoList == null){
					doPostNetworkJob(null);
					mDrivingInfoList = null;
				}
				return mDrivingInfoList;
			}
			
			
		};
		AsyncMQTTService aService = new AsyncMQTTService(activity, jobService, null);
		aService.execute();
	}
	 
	
	// Vehicle을 추가하면, 서버에서 가져와 주행 정보를 DB에 Insert 및 Update
	// FuelConsumption, Recon Insert 해주기
	SQLHelper sqlHelper = null;
	/**
	 * For each record: attach the vehicle id and insert it. Only when the insert returns a value
	 * of 0 or more are fuel-consumption and fuel-recon rows added, stamped with the current time.
	 * Section info and the timeline row are written for every record. The SQLHelper is created
	 * once and cached in the field.
	 */
	private void addDrivingRecordsToDB(List<MDrivingRecord> result){
		if(sqlHelper==null)
		{
			sqlHelper = new SQLHelper(activity);
		}
		
		TripInfoDBHandler tripDBhandler = new TripInfoDBHandler(activity);
		
		for(int i=0; i<result.size(); i++){
			final MVehicleInfo mv = cVehicleInfo;
			final MVIDevice vid = theSharedPref.getVIDeviceByVehicleID(mv.getId());
			
			result.get(i).setVehicleDrivingInfoID(mv.getId());
			if(theSharedPref.getDBHelper().addNewistDrivingRecord(result.get(i)) >= 0){
				Log.d(TAG," addNewistDrivingRecord >=0");
				
				tripDBhandler.insertFuelConsumption(vid.getVidecode(), TripInfoDBHandler.FUEL_COSUMPTION_BY_OBD_CACL, result.get(i).getFuelUsage(), new Date().getTime());
				tripDBhandler.insertFuelRecon(vid.getVidecode(), TripInfoDBHandler.FUEL_COSUMPTION_BY_OBD_CACL, result.get(i).getFuelUsage(), result.get(i).getStartFLI(), result.get(i).getEndFLI(), new Date().getTime());
			}
			else{
				Log.d(TAG," addNewistDrivingRecord <0");
			}
			
			tripDBhandler.calcSectionInfo(result.get(i));
			// timeline insert
			if(sqlHelper != null )
			{
				MDrivingRecord r = result.get(i);
				
				String sDate = r.getStartDate();
				String eDate = r.getEndDate();
				Date startDate = null;
				Date endDate = null;
				long time = 0;
				try {
					// Duration is end minus start in milliseconds; for example 10:00:00 to
					// 10:30:00 gives 1,800,000. A parse failure leaves it at 0, and the timeline
					// row is still inserted.
					startDate = Tools.OBDSimpleDateFormat.parse(sDate);
					endDate = Tools.OBDSimpleDateFormat.parse(eDate);
					time = endDate.getTime() - startDate.getTime();
				} catch (ParseException e) {
					e.printStackTrace();
				}
				
				sqlHelper.insertTimeline(sDate, 0, time, r.getDistance(),r.fuelefficiency);
			}
		}
	}

	@Override
	public void onExit() {
		doExit();
	}
	
	/**
	 * Fills blood type, gender and birth date on theUser from preferences, then sends the
	 * container; the caller treats a return of 0 as success.
	 */
	public int addVehicleNaddVIDUser(MVIDUser theUser, MVehicleInfo info, MVIDevice d, MDrivingInfo drivingInfo, int repairShopID) throws IOException, MqttPersistenceException, MqttException {
		int ret = 0;
		
		MVehicleContainer theContainer = new MVehicleContainer();
		theContainer.setTheInfo(info); 
		theContainer.setTheUser(theUser);
		theContainer.setVIDCode(d.getVidecode());
		theContainer.setTheDriving(drivingInfo);
		theContainer.setRepairShopID(repairShopID);
		
		// The stored value is an index into item_blood; -1 means none was chosen and blood stays
		// unset.
		int type = savedPref.getInt("blood_id", -1);
		String str ="";
		if(type !=-1)
		{
			str = V2PersonalPrefer.item_blood[type];
			theUser.blood = str;
		}
		// 사용자 정보에 성별추가
		type = savedPref.getInt("gender_id", -1);
		// Index 0 maps to "M" and 1 to "F"; any other value leaves gender unset.
		if( type == 0 )
		{
			str = "M";
			theUser.gender = str;
		}
		else if( type == 1 )
		{
			str = "F";
			theUser.gender = str;
		}		
		// 생일추가
		String birth = savedPref.getString("birthdate_no_word_id","");

		// A missing birth date is sent as the fixed value "19730103".
		if(birth == null || birth.length() < 1) 
		{
			birth = "19730103";
		}
			
			theUser.birth = birth;
			
			ret = theNetworkService.saveOrUpdateVehicleNVIDUser(theContainer);
			return ret;
	}
	
	/**
	 * "1973년1월3일" -> "19730103"
	 * @param birth 년/월/일 형식의 생일
	 * @return yyyyMMdd 형식의 생일
	 */
	private String changeBirthDate(String birth)
	{
		String[] tmpYearArr = null;
		String[] tmpMonthArr = null;
		String[] tmpDayArr = null;
		
		String tmpYear = "";
		String tmpMonth = "";
		String tmpDay = "";

		String strBirth = "";
		
		int iBirth = 0;
		int iYear = 0;
		int iMonth = 0;
		int iDay = 0;
		
		// Input not starting with "19" is replaced by the default, so only 1900s dates are
		// converted.
		if( birth == null || birth.length() < 1 || !birth.startsWith("19") )
		{
			birth = "1973년1월3일";
		}
		
		tmpYearArr = birth.split("년");
        tmpMonthArr = tmpYearArr[1].split("월"); 
        tmpDayArr = tmpMonthArr[1].split("일");

        tmpYear = tmpYearArr[0];
        tmpMonth = tmpMonthArr[0];
        tmpDay = tmpDayArr[0];
        
        iYear = Integer.parseInt(tmpYear);
        iMonth = Integer.parseInt(tmpMonth);
        iDay = Integer.parseInt(tmpDay);

        // Packs the parts arithmetically, for example "1985년12월25일" gives 1985*10000+12*100+25 =
        // 19851225. Month and day zero-padding comes from the multiplication, not from string
        // formatting.
        iBirth = (iYear * 10000) + (iMonth * 100) + iDay;
        
        strBirth = iBirth + "";
        
        LogMgt.debug("Birth : " + strBirth);
		
		return strBirth;
	}
	/**
	 * 정비소 인증키 확인
	 * @param rcode 정비소 인증 코드
	 * @param vPlateName 차량 번호 (비어 있으면 현재 차량 번호 사용)
	 */
	public MRepairShop checkRepairshopValidataion(String rcode, String vPlateName) throws IOException, MqttPersistenceException, MqttException, InterruptedException {
		MRepairShop b = null;
		
		String plateName = vPlateName;
		
		if( plateName.equals("") )
		{
			plateName = cVehicleInfo.getPlatename();
		}
		if(rcode == null || rcode.length() <= 0) {
			return b;
		}

		b = theNetworkService.findRepairShopAuthCode(rcode);
		
		if( b != null )
		{
		    Map<Integer, MRepairShopUser> m =  theNetworkService.getRepairShopUserList(b.getServerid());

	        Thread.sleep(2000); //2초 딜레이
		    String repairShopUserStr = "";
		    //저장
		    if( m != null )
		    {
		    	// The map is read by keys 0 to size-1, and each name is followed by ";", so two
		    	// users A and B give "A;B;".
		    	for(int i =0; i<m.size(); i++){
					repairShopUserStr = repairShopUserStr + m.get(i).getRepairShopUserName() + ";" ;
		    	}
		    	
				Activity ac = this.activity;
				//반드시 @를 제거
				String address = b.getAddress().toString().replace("@", "");
				SharedPreferences plateNumPrefs = ac.getSharedPreferences(plateName, Activity.MODE_PRIVATE);
		    	/*정비소정보 
		    	 * getRepairshopname() 	정비소명
	    		 * getOwnerName() 		대표자
	    		 * address 				주소
	    		 * getRepairshopphone()) 	정비소전화번호
	    		 * getServerid() 			정비소ServerID
	    		 * repairShopUserStr 		담당자정보 (;로 구분)
		    	 */
		    	SharedPreferences.Editor editor = plateNumPrefs.edit(); 
		    	editor.putString("vid_repairshop_name",b.getRepairshopname());
		    	editor.putString("vid_repairshop_owner_user", b.getOwnerName());
		    	editor.putString("vid_repairshop_address", address);
		    	editor.putString("vid_repairshop_phonenumber",AppMainActivity.setPhoneNumber(b.getRepairshopphone()));
		    	editor.putInt("vid_repairshop_server_id", b.getServerid());
		    	editor.putString("vid_repairshop_user", repairShopUserStr);
		    	// The auth code is stored under "repairshopid", which makes the shop code the user
		    	// entered retrievable per plate.
		    	editor.putString("repairshopid", b.getRepairShopAuthCode());
		    	editor.commit(); 
		    }
		}
		return b;
	}
	
	public void setAutoCloseType(){
	}
}
