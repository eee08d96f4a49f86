/*
 * Shows and edits the user's personal profile (name, phone, birth date, blood type, gender,
 * message consent) stored in the default SharedPreferences. onCreate obtains the preferences and
 * one shared editor before initPersonal binds the views and updateView fills them, so the views
 * and savedPref are ready before any handler runs. Clicks and dialog callbacks write each choice
 * back through that editor and refresh the matching view. Pressing back starts a worker thread
 * that builds an MVIDUser from the stored values and sends it with the selected vehicle's videcode
 * through OnceMQTTComms. Public static helpers read the same keys and check the app-lock password.
 */
package kr.co.telvovo.viewcar.suz.ind.config;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.IOException;
import java.util.ArrayList;

import kr.co.telvovo.server.OnceMQTTComms;
import kr.co.telvovo.viewcar.LogMgt;
import kr.co.telvovo.viewcar.R;
import kr.co.telvovo.viewcar.model.MVIDUser;
import kr.co.telvovo.viewcar.model.MVIDevice;
import kr.co.telvovo.viewcar.model.MVehicleInfo;
import kr.co.telvovo.viewcar.suz.ind.setup.ActivitySetup;
import kr.co.telvovo.viewcar.suz.ind.setup.DetailPopup;
import kr.co.telvovo.viewcar.tools.GoogleAnalyticsApplication;
import kr.co.telvovo.viewcar.tools.Tools;

import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.map.JsonMappingException;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttPersistenceException;

import viewcar.protocol.ObdCommand;

public class V2PersonalPrefer extends FragmentActivity
		implements Preference.OnPreferenceChangeListener, View.OnClickListener, RadioGroup.OnCheckedChangeListener {
	public static final String TAG = "V2PersonalPrefer";

	public static final String APP_USER_NAME = "vidusername_id";
	public static final String APP_USER_PHONE = "min_id";
	public static final String APP_USER_ADDR = "addr_id";
	public static final String APP_USER_EMAIL = "email_id";
	public static final String APP_USER_BIRTH = "birdate_id";
	public static final String APP_USER_BIRTH_NO_WORD = "birthdate_no_word_id";
	public static final String APP_USER_BLOOD = "blood_id";
	public static final String APP_USER_GENDER = "gender_id";
	public static final String APP_USER_MSG_RECEIVE = "msg_receive";
	

	public static final String APP_USER_SOS = "sos_phone_number";
	
	public static final String APP_LOCK_PW = "apppwd_id";
	public static final String APP_LOCK_ENABLED = "enable_applock_id";
	

	/**
	 * Only the key constants are collected here; APP_USER_MSG_RECEIVE, APP_USER_BIRTH_NO_WORD and
	 * APP_USER_SOS are not in this array.
	 */
	public final String[] preferenceKey = { APP_LOCK_PW, APP_LOCK_ENABLED, APP_USER_NAME, APP_USER_ADDR, APP_USER_PHONE, APP_USER_EMAIL, APP_USER_BIRTH, APP_USER_BLOOD, APP_USER_GENDER };

	private TextView mUserName;
	private TextView mUserPhoneNumber;
	private TextView mUserBirthDate;
	private TextView mUserBloodType;
	
	private RadioButton mMsgReceiveYes, mMsgReceiveNo;
	private RadioButton mUserGenderMan, mUserGenderWoman;

	private DetailPopup detailPopup;
	private SharedPreferences savedPref;
	private SharedPreferences.Editor mEditor;

	/**
	 * Mirrors APP_USER_MSG_RECEIVE so the back-key thread can read the consent without going back
	 * to the preferences.
	 */
	private boolean smsReceive;
	private boolean emailReceive;
	
	private String birthDate;

	/**
	 * Stored blood types are indexes into this array, so the valid stored values are 0 to 3, with
	 * -1 meaning not set; for example 3 shows "AB".
	 */
	public static final String[] item_blood = { "A", "B", "O", "AB" };
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.v2_personal_prefer);

		
		savedPref = PreferenceManager.getDefaultSharedPreferences(this);
		// One editor is kept for the activity and handed to every Tools.saveDataToPreference call.
		mEditor = savedPref.edit();
		
		initPersonal();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The screen view is reported with the fully qualified class name as the screen name on
		// each resume.
		String dTAG = this.getClass().getName();
		GoogleAnalyticsApplication application = (GoogleAnalyticsApplication) getApplication();
		Tracker mTracker = application.getDefaultTracker();
		mTracker.setScreenName(dTAG);
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());
	}

	private void initPersonal() {
		findViewById(R.id.personal_user_name_change).setOnClickListener(this);
		findViewById(R.id.personal_user_birthdate).setOnClickListener(this);
		findViewById(R.id.personal_user_blood_type_change).setOnClickListener(this);
		findViewById(R.id.service_clause_desc_detail_btn).setOnClickListener(this);
		findViewById(R.id.private_info_agreement_desc_detail_btn).setOnClickListener(this);
		findViewById(R.id.private_info_agreement_lbs_btn).setOnClickListener(this);
	
		
        mUserName = (TextView)findViewById(R.id.personal_user_name);
        mUserPhoneNumber= (TextView)findViewById(R.id.personal_user_phone_number);
        mUserBirthDate= (TextView)findViewById(R.id.personal_user_birthdate);
        mUserBloodType= (TextView)findViewById(R.id.personal_user_blood_type);
        mMsgReceiveYes= (RadioButton)findViewById(R.id.check_sms_receive_yes);
        mMsgReceiveNo= (RadioButton)findViewById(R.id.check_sms_receive_no);
        mUserGenderMan= (RadioButton)findViewById(R.id.check_gender_man);
        mUserGenderWoman= (RadioButton)findViewById(R.id.check_gender_woman);

		
		mMsgReceiveYes.setOnClickListener(this);
		mMsgReceiveNo.setOnClickListener(this);
		mUserGenderMan.setOnClickListener(this);
		mUserGenderWoman.setOnClickListener(this);
		
	    updateView();
	}
	
	/**
	 * The phone number shown comes from the telephony service, not from APP_USER_PHONE, while name
	 * and birth date fall back to the dummy string when unset.
	 */
	private void updateView(){
		if(savedPref!=null){
			
	        mUserName.setText(savedPref.getString(APP_USER_NAME, getResources().getString(R.string.dummy)));
	        mUserPhoneNumber.setText(Tools.addHyphenToPhoneNumer(getMyPhoneNumber(getApplicationContext())));
	        mUserBirthDate.setText(savedPref.getString(APP_USER_BIRTH, getResources().getString(R.string.dummy)));

	        int bloodType = savedPref.getInt(APP_USER_BLOOD, -1);
	        updateBloodType(bloodType);
	        
	        String btPairedString = savedPref.getString("PairedString", "");
	        // The stored paired string is handed to ActivitySetup on every refresh, even though
	        // this screen shows nothing from it.
	        ActivitySetup.setEnbleLBSVidecode(btPairedString);
	        
			// smsReceive is loaded here, kept with each choice, and read by the back-key upload.
			smsReceive = savedPref.getBoolean(APP_USER_MSG_RECEIVE, false);
			if(smsReceive){
				mMsgReceiveYes.setChecked(true);
				mMsgReceiveNo.setChecked(false);
			}
			else{
				mMsgReceiveYes.setChecked(false);
				mMsgReceiveNo.setChecked(true);
			}
			
			int gender = savedPref.getInt(APP_USER_GENDER, -1);
			// Gender is stored as 0 for man and 1 for woman; any other value, including the -1
			// default, leaves both buttons unchecked.
			if(gender==0){
				mUserGenderMan.setChecked(true);
				mUserGenderWoman.setChecked(false);
			}
			else if(gender==1){
				mUserGenderMan.setChecked(false);
				mUserGenderWoman.setChecked(true);
			}
			else{	
				mUserGenderMan.setChecked(false);
				mUserGenderWoman.setChecked(false);
			}
		}
	}

	private void updateBloodType(int bloodType){
        // Any value other than -1 is used directly as an index into item_blood, so it must be
        // between 0 and 3.
        if(bloodType!=-1)
        	mUserBloodType.setText(item_blood[bloodType]);
        else
        	mUserBloodType.setText(getResources().getString(R.string.dummy));
	}
	
	private void setPreferenceValue(Preference pref, Object newValue) {
		
		LogMgt.debug("hud_set", "set preference " + newValue);
		
		// A missing preference or value is ignored, so the summary keeps its previous text.
		if (pref == null || newValue == null) {
			return;
		}

		if (pref.getKey().equals(APP_USER_NAME)) {
		}

		if (pref.getKey().equals(APP_USER_PHONE)) {
		}

		if (pref.getKey().equals(APP_USER_EMAIL)) {
		}

		if (pref.getKey().equals(APP_USER_ADDR)) {
		}



		// Whatever key the preference has, its summary becomes the new value's toString().
		pref.setSummary(newValue.toString());
	}



	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		setPreferenceValue(preference, newValue);
		// Returning true tells the preference framework to accept and store the new value.
		return true;
	}

	public static int getUpdatePeriod(SharedPreferences prefs) {
		return 0;
	}

	public static ArrayList<ObdCommand> getObdCommands(SharedPreferences prefs) {
		return null;
	}

	public static boolean getIsEnabledAppLock(SharedPreferences prefs) {
		// With no stored password the default "0000" has length 4, so the stored enabled flag
		// alone decides; a stored password of any other length disables the lock.
		String pw = prefs.getString(APP_LOCK_PW, "0000");
		if (pw.length() == 4) {
			return prefs.getBoolean(APP_LOCK_ENABLED, false);
		}
		return false;
	}

	public static boolean testIsRightAppLockPW(SharedPreferences prefs, String testPW) {
		// Starts true so that a stored password whose length is not 4 accepts any input; only a
		// 4-character stored password is actually compared.
		boolean way = true;
		String pw = prefs.getString(APP_LOCK_PW, "0000");
		if (pw.length() == 4) {
			if (testPW.length() != 4) {
				way = false;
			} else {
				if (pw.equals(testPW)) {
					way = true;
				} else {
					way = false;
				}
			}
		}

		return way;
	}

	public static String getMyPhoneNumber(Context con) {
		String phone = "";
		// When the telephony service reports no line number, a fixed fallback number is returned
		// instead of an empty string.
		if (((TelephonyManager) con
				.getSystemService(Context.TELEPHONY_SERVICE)).getLine1Number() != null) {
			// For example "+821012345678" (13 chars) is cut from index 3 to "1012345678", then
			// prefixed to "01012345678"; a number shorter than 10 chars is kept whole and still
			// gets the leading 0.
			phone = ((TelephonyManager) con
					.getSystemService(Context.TELEPHONY_SERVICE)).getLine1Number()
					.toString();
			// Keep the last 10 digits and restore the leading domestic 0
			phone = phone.substring(Math.max(0, phone.length() - 10), phone.length());
			phone = "0" + phone;
			
		} else {
			return "01000000000";
		}
		
		return phone;
	}

	public static String getMyEmail(Context con) {
		Account[] accounts = AccountManager.get(con.getApplicationContext()).getAccounts();
	    String userEmail = "";
	    for (Account account : accounts) {
	        // The first account whose type contains "google" wins; with no such account the result
	        // is the empty string.
	        if (account.type.contains("google")) {
	        	userEmail = account.name;
	            break;
	        }
	    }
	    
	    return userEmail;
	}
	
	/**
	 * These getters return "" for missing strings and -1 for a missing blood type, matching the
	 * defaults used elsewhere in this class.
	 */
	public static String getUserName(SharedPreferences prefs) {
		return prefs.getString(APP_USER_NAME, "");
	}

	public static String getUserAddress(SharedPreferences prefs) {
		return prefs.getString(APP_USER_ADDR, "");
	}
	
	public static String getUserBirth(SharedPreferences prefs) {
		return prefs.getString(APP_USER_BIRTH, "");
	}
	
	public static String getUserPhonNumber(SharedPreferences prefs) {
		return prefs.getString(APP_USER_PHONE, "");
	}
	
	public static int getUserBloodType(SharedPreferences prefs) {
		return prefs.getInt(APP_USER_BLOOD, -1);
	}

	public static String getUserEmail(SharedPreferences prefs) {
		return prefs.getString(APP_USER_EMAIL, "");
	}
	
	@Override
	public void onClick(View v) {
		// A transaction is begun on every click but is only committed by the popup cases through
		// DetailPopup.show.
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		switch (v.getId()){
		case R.id.personal_user_name_change:
			// The target TextView, the preference and the key are passed so the dialog can store
			// the entered name under APP_USER_NAME.
			Tools.inputDialog(V2PersonalPrefer.this, mUserName, R.string.personal_pref_set_user_name, R.string.personal_pref_insert_user_name, savedPref, APP_USER_NAME, "string");
			break;
		case R.id.check_sms_receive_yes:
			// The assignment inside the call updates the field and saves the same value, keeping
			// smsReceive and the stored consent in step.
			Tools.saveDataToPreference(mEditor, APP_USER_MSG_RECEIVE, smsReceive = true);
			break;
		case R.id.check_sms_receive_no:
			Tools.saveDataToPreference(mEditor, APP_USER_MSG_RECEIVE, smsReceive = false);
			break;
		case R.id.personal_user_birthdate:
			DialogDatePicker();
			break;
		case R.id.personal_user_blood_type_change:
			DialogBloodPicker();
			break;
		case R.id.check_gender_man:
			// Gender radio clicks store 0 or 1, the same codes updateView and the back-key upload
			// decode.
			Tools.saveDataToPreference(mEditor, APP_USER_GENDER, 0);
			break;
		case R.id.check_gender_woman:
			Tools.saveDataToPreference(mEditor, APP_USER_GENDER, 1);
			break;	
		case R.id.service_clause_desc_detail_btn:
			detailPopup = DetailPopup.newInstance(getResources().getString(R.string.setup_service_clause_desc));
			// All three description popups share the same fragment tag and only differ in the text
			// resource passed to newInstance.
			detailPopup.show(ft, "CONFIG_DIALOG_FRAGMENT");			
			break;
		case R.id.private_info_agreement_desc_detail_btn:
			detailPopup = DetailPopup.newInstance(getResources().getString(R.string.setup_private_info_agreement_desc));
			detailPopup.show(ft, "CONFIG_DIALOG_FRAGMENT");			
			break;
		case R.id.private_info_agreement_lbs_btn:
			detailPopup = DetailPopup.newInstance(getResources().getString(R.string.setup_service_lbs_desc));
			detailPopup.show(ft, "CONFIG_DIALOG_FRAGMENT");			
			break;	
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		LogMgt.debug("personal", group + " " + checkedId);
	}
	

	private void DialogBloodPicker() {		
		Tools.ListDialogOnClickListener listener = new Tools.ListDialogOnClickListener() {
			@Override
			public void onClick(View v, ListView listView) {
				// If nothing is checked, getCheckedItemPosition returns -1, which is then saved
				// and shown as the dummy text.
				int which = listView.getCheckedItemPosition();
				
				Log.d(TAG, "onClick " + which);
				Tools.saveDataToPreference(mEditor, APP_USER_BLOOD, which);		
				updateBloodType(which);
			}
		};
		
		// The saved index, or -1, is passed so the dialog can open with the current blood type.
		int blood = savedPref.getInt(APP_USER_BLOOD, -1);
		Tools.showListDialog(this, R.string.text_blood_type, R.string.confirm, item_blood, blood, null, listener);
	}
	
	private void DialogDatePicker() {
		
		  DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
              @Override
              public void onDateSet(DatePicker view, int year, int monthOfYear,int dayOfMonth) {
                  // monthOfYear is zero-based, so every use adds 1; for example May 15, 1990
                  // arrives as (1990, 4, 15).
                  String date_selected = String.valueOf(monthOfYear+1 )+" /"+String.valueOf(dayOfMonth)+" /"+String.valueOf(year);
                  
                  // The display form joins year, month and day with localized suffix strings and
                  // is what updateView later shows.
                  birthDate = String.valueOf(year)+getString(R.string.personal_pref_year);
                  birthDate += String.valueOf(monthOfYear+1 )+getString(R.string.personal_pref_month);
                  birthDate += String.valueOf(dayOfMonth)+getString(R.string.personal_pref_day);
                  
                  Toast.makeText(getApplicationContext(), "Selected Date is ="+date_selected + " "+ birthDate , Toast.LENGTH_SHORT).show();
                  
                  // The digits-only form for (1990, 4, 15) is 1990*10000 + 5*100 + 15 = 19900515,
                  // stored under APP_USER_BIRTH_NO_WORD for the upload.
                  int iBirth = year*10000+ (monthOfYear+1)*100 + dayOfMonth;
                  String strBirth = ""+iBirth;
                      
                  Tools.saveDataToPreference(mEditor, APP_USER_BIRTH, birthDate);
                  Tools.saveDataToPreference(mEditor, APP_USER_BIRTH_NO_WORD, strBirth);
                  mUserBirthDate.setText(birthDate);
              }
          };
        
          Tools.showDateDialog(this, R.string.date_birth_setting, R.string.confirm, R.string.close, mDateSetListener);
	}
	
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)  {
		// Only the first back event counts; repeated key events from a held key start no extra
		// uploads.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getRepeatCount() == 0)) {

			// The upload runs on its own thread, and super.onKeyDown still runs below, so the
			// screen closes without waiting for the send.
			Thread th = new Thread(new Runnable() {
				
				public void run() {
					OnceMQTTComms theNetworkService = new OnceMQTTComms(getApplicationContext());
					if(theNetworkService.isUsableNetwork(getApplicationContext())){
						String phoneNumber = V2PersonalPrefer.getMyPhoneNumber(getApplicationContext());
						String sUserName = mUserName.getText().toString();
						// Consent maps inversely: a true flag is sent as 0 and false as 1, for
						// both SMS and email.
						int nSMSAccetped = 1;
						if(smsReceive)
							nSMSAccetped= 0;
						
						int nEmailAccepted = 1;
						if(emailReceive)
							nEmailAccepted= 0;
						
						MVIDUser mVIDUser = new MVIDUser();
						mVIDUser.setName(sUserName);
						mVIDUser.setSMSAccepted(nSMSAccetped);
						mVIDUser.setEmailAccepted(nEmailAccepted);
						
						// Blood and gender are only set on the user when stored; -1 or an unknown
						// gender code leaves those fields unassigned.
						int type = savedPref.getInt(APP_USER_BLOOD, -1);
						if(type!=-1)
							mVIDUser.blood = item_blood[type];
						
						type = savedPref.getInt(APP_USER_GENDER, -1);
						if(type==0){
							mVIDUser.gender = "M";
						}
						else if(type==1){
							mVIDUser.gender = "F";
						}
						
						// The digits-only birth date is sent, not the display form shown on
						// screen.
						String birth = savedPref.getString(APP_USER_BIRTH_NO_WORD, "");
						mVIDUser.birth = birth;
						
						
						try {
							// The videcode comes from the device linked to the currently selected
							// vehicle in VIDSharedPreference.
							MVehicleInfo mInfo = VIDSharedPreference.getInstance(getApplicationContext()).getSelectedVehicleInfo();
							MVIDevice mDevice = VIDSharedPreference.getInstance(getApplicationContext()).getVIDeviceByVehicleID(mInfo.id);
							String vidcode = mDevice.getVidecode();
							theNetworkService.updateVIDUser(mVIDUser, vidcode, phoneNumber);
						} catch (JsonGenerationException e1) {
							e1.printStackTrace();
						} catch (JsonMappingException e1) {
							e1.printStackTrace();
						} catch (IOException e1) {
							e1.printStackTrace();
						} catch (MqttPersistenceException e) {
							e.printStackTrace();
						} catch (MqttException e) {
							e.printStackTrace();
						}
					}else{
			            // The no-network toast is posted to the UI thread because this code runs
			            // on the worker thread.
			            runOnUiThread(new Runnable() {
			                @Override
			                public void run() {
			                	Toast toast = Toast.makeText(getApplicationContext(), R.string.cant_use_data_network, Toast.LENGTH_LONG);
								toast.show();
			                }
			            });						
					}
					
				}});
			th.start();

		}

		// Returning the superclass result keeps the default back behavior for every key.
		return super.onKeyDown(keyCode, event);
    }
	
	// Converts a "<year>\ub144<month>\uc6d4<day>\uc77c" birth date into yyyyMMdd digits
	private String changeBirthDate(String birth)
	{
		String yearMarker = "\ub144";
		String monthMarker = "\uc6d4";
		String dayMarker = "\uc77c";
		String tmpYear="";
		String tmpMonth="";
		String tmpDay="";
		// For "1990" yearMarker "5" monthMarker "15" dayMarker, the splits give ["1990", rest],
		// then ["5", rest], then ["15"], and index 0 of each is taken.
		String[] tmpYearArr = birth.split(yearMarker);
		String[] tmpMonthArr = tmpYearArr[1].split(monthMarker);
		String[] tmpDayArr = tmpMonthArr[1].split(dayMarker);
		tmpYear = tmpYearArr[0];
		tmpMonth = tmpMonthArr[0];
		tmpDay = tmpDayArr[0];
		
		int iYear = Integer.parseInt(tmpYear);
		int iMonth = Integer.parseInt(tmpMonth);
		int iDay = Integer.parseInt(tmpDay);
		
		// Same arithmetic as onDateSet. For example, year 1990, month 5 and day 15 give 19900515.
		// The input must contain yearMarker, then monthMarker, then dayMarker with integers between them. Otherwise the
		// split indexing or parseInt throws.
		int iBirth = iYear*10000+ iMonth*100 + iDay;
		String strBirth = ""+iBirth;
		LogMgt.debug("Birth : "+strBirth);
		return strBirth;
	}

}
