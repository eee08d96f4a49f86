/*
 * Shows and edits the driver's personal profile (name, phone number, birth date, blood type,
 * gender and message consent) on one screen, keeping every value in the default SharedPreferences.
 * onCreate opens the preferences and one shared editor, and initPersonal wires the click handlers
 * and fills the views through updateView. Each click either writes a value through the shared
 * editor at once or opens a dialog whose callback writes the value and refreshes its view.
 * Pressing back starts a background thread that gathers the stored profile into an MVIDUser and
 * sends it over MQTT. Static helpers let other screens read the same keys and check the app-lock
 * PIN.
 */
package kr.co.telvovo.viewcar.suz.corp.config;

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
import kr.co.telvovo.viewcar.suz.corp.setup.ActivitySetup;
import kr.co.telvovo.viewcar.suz.corp.setup.DetailPopup;
import kr.co.telvovo.viewcar.tools.GoogleAnalyticsApplication;
import kr.co.telvovo.viewcar.tools.Tools;

import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.map.JsonMappingException;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttPersistenceException;

import viewcar.protocol.ObdCommand;

public class V2PersonalPrefer extends FragmentActivity
        implements Preference.OnPreferenceChangeListener, View.OnClickListener, RadioGroup.OnCheckedChangeListener {

	/**
	 * Tag for the Android log calls in the blood-type dialog.
	 */
	public static final String TAG = "V2PersonalPrefer";

	/**
	 * Preference keys shared by this screen and the static getters below; renaming one makes
	 * values already saved under the old key unreadable.
	 */
	public static final String APP_USER_NAME = "vidusername_id";
	public static final String APP_USER_PHONE = "min_id";
	public static final String APP_USER_BIRTH = "birdate_id";
	public static final String APP_USER_BIRTH_NO_WORD = "birthdate_no_word_id";
	public static final String APP_USER_GENDER = "gender_id";
	public static final String APP_USER_EMAIL = "email_id";
	public static final String APP_USER_ADDR = "addr_id";
	public static final String APP_USER_SOS = "sos_phone_number";
	public static final String APP_USER_BLOOD = "blood_id";
	public static final String APP_LOCK_PW = "apppwd_id";
	public static final String APP_LOCK_ENABLED = "enable_applock_id";
	public static final String APP_USER_MSG_RECEIVE = "msg_receive";

	public final String[] preferenceKey = {
			APP_LOCK_PW,
			APP_LOCK_ENABLED,
			APP_USER_NAME,
			APP_USER_ADDR,
			APP_USER_PHONE,
			APP_USER_EMAIL,
			APP_USER_BIRTH,
			APP_USER_BLOOD,
			APP_USER_GENDER

	};

	private TextView mUserName;
	private TextView mUserPhoneNumber;

	private RadioButton mMsgReceiveYes;
	private RadioButton mMsgReceiveNo;

	private RadioButton mUserGenderMan;
	private RadioButton mUserGenderWoman;

	private TextView mUserBirthDate;
	private TextView mUserBloodType;



	/**
	 * Only read when the profile is sent on back press; the shown code never assigns it, so it
	 * keeps its default of false.
	 */
	private boolean emailReceive;
	private boolean smsReceive;
	/**
	 * Holds the localized birth date text, such as year, month and day each followed by its unit
	 * string, built by the date dialog and kept only until the next selection.
	 */
	private String birthDate;

	/**
	 * Blood types indexed by the int stored under APP_USER_BLOOD, so a stored value must be -1
	 * (unset) or 0 to 3.
	 */
	public static final String[] item_blood = {"A", "B", "O", "AB"};

	private SharedPreferences savedPref;
	/**
	 * Single editor created in onCreate and shared by every save in this screen, including the
	 * dialog callbacks.
	 */
	private SharedPreferences.Editor mEditor;

	private DetailPopup detailPopup;

	/**
	 * Reports a screen view to Google Analytics on each resume, using the full class name as the
	 * screen name.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		String dTAG = getClass().getName();
		GoogleAnalyticsApplication application = (GoogleAnalyticsApplication) getApplication();
		Tracker mTracker = application.getDefaultTracker();

		mTracker.setScreenName(dTAG);
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.v2_personal_prefer);


		// Both fields must be set before initPersonal runs, because updateView and the click
		// handlers read them.
		savedPref = PreferenceManager.getDefaultSharedPreferences(this);
		mEditor = savedPref.edit();

		initPersonal();

	}


	@Override
	protected void onPause() {
		super.onPause();
	}

	private void initPersonal() {
		findViewById(R.id.personal_user_name_change).setOnClickListener(this);
		findViewById(R.id.personal_user_birthdate).setOnClickListener(this);
		findViewById(R.id.personal_user_blood_type_change).setOnClickListener(this);
		findViewById(R.id.service_clause_desc_detail_btn).setOnClickListener(this);
		findViewById(R.id.private_info_agreement_desc_detail_btn).setOnClickListener(this);
		findViewById(R.id.private_info_agreement_lbs_btn).setOnClickListener(this);

		mUserName = (TextView)findViewById(R.id.personal_user_name);
		mUserPhoneNumber = (TextView)findViewById(R.id.personal_user_phone_number);

		mUserBirthDate = (TextView)findViewById(R.id.personal_user_birthdate);
		mUserBloodType = (TextView)findViewById(R.id.personal_user_blood_type);

		mMsgReceiveYes = (RadioButton)findViewById(R.id.check_sms_receive_yes);
		mMsgReceiveNo = (RadioButton)findViewById(R.id.check_sms_receive_no);

		mUserGenderMan = (RadioButton)findViewById(R.id.check_gender_man);
		mUserGenderWoman = (RadioButton)findViewById(R.id.check_gender_woman);


		mMsgReceiveYes.setOnClickListener(this);
		mMsgReceiveNo.setOnClickListener(this);

		mUserGenderMan.setOnClickListener(this);
		mUserGenderWoman.setOnClickListener(this);


		// Runs after every view field is bound, since updateView writes into all of them.
		updateView();
	}

	/**
	 * Copies stored values into the views; unset text values show the dummy string, and the phone
	 * number is read live from the device rather than from preferences.
	 */
	private void updateView() {
		if(savedPref != null ) {
			mUserName.setText(savedPref.getString(APP_USER_NAME, getResources().getString(R.string.dummy)));
			mUserPhoneNumber.setText(Tools.addHyphenToPhoneNumer(getMyPhoneNumber(getApplicationContext())));

			mUserBirthDate.setText(savedPref.getString(APP_USER_BIRTH, getResources().getString(R.string.dummy)));

			int type = savedPref.getInt(APP_USER_BLOOD, -1);
			updateBloodType(type);

			String btPairedString = savedPref.getString("PairedString", "");
			// Passes the stored paired string, or an empty string when none is stored, on to the
			// setup screen's static state.
			ActivitySetup.setEnbleLBSVidecode(btPairedString);

			smsReceive = savedPref.getBoolean(APP_USER_MSG_RECEIVE, false);
			// Sets both radio buttons explicitly so exactly one is checked; with nothing stored
			// the default false checks "no".
			if(smsReceive) {
				mMsgReceiveYes.setChecked(true);
				mMsgReceiveNo.setChecked(false);
			} else {
				mMsgReceiveYes.setChecked(false);
				mMsgReceiveNo.setChecked(true);
			}


			int gender = savedPref.getInt(APP_USER_GENDER, -1);
			// Gender is stored as 0 for man and 1 for woman; any other value, including the -1
			// default, leaves both buttons unchecked.
			if(gender == 0) {
				mUserGenderMan.setChecked(true);
				mUserGenderWoman.setChecked(false);
			} else if(gender == 1) {
				mUserGenderMan.setChecked(false);
				mUserGenderWoman.setChecked(true);
			} else {
				mUserGenderMan.setChecked(false);
				mUserGenderWoman.setChecked(false);
			}

		}
	}

	/**
	 * Takes -1 to mean unset and shows the dummy string; any other value indexes item_blood
	 * directly, so it must lie in 0 to 3.
	 */
	private void updateBloodType(int type) {

		if(type != -1) {
			mUserBloodType.setText(item_blood[type]);
		} else {
			mUserBloodType.setText(getResources().getString(R.string.dummy));
		}
	}

	private void setPreferenceValue(Preference p, Object newValue) {
		LogMgt.debug("hud_set", "set preference " + newValue);
		if ((p != null) && (newValue != null)) {
			if (p.getKey().equals(APP_USER_NAME)) {
			}

			if (p.getKey().equals(APP_USER_PHONE)) {
			}
			if (p.getKey().equals(APP_USER_EMAIL)) {
			}
			if (p.getKey().equals(APP_USER_ADDR)) {
		}


		p.setSummary(newValue.toString());
		}
	}

	/**
	 * Always accepts the change by returning true after the summary update.
	 */
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		setPreferenceValue(preference, newValue);
		return true;
	}


	public static int getUpdatePeriod(SharedPreferences prefs) {
		return 0;
	}

	public static ArrayList<ObdCommand> getObdCommands(SharedPreferences prefs) {
		return null;
	}

	/**
	 * The lock counts as enabled only when the stored PIN is exactly four characters and the
	 * enabled flag is true; with nothing stored the default "0000" has four characters, so the
	 * flag alone decides.
	 */
	public static boolean getIsEnabledAppLock(SharedPreferences prefs) {
		String pw = prefs.getString(APP_LOCK_PW, "0000");
		boolean result = false;
		if(pw.length() == 4) {
			boolean isEnabled = prefs.getBoolean(APP_LOCK_ENABLED, false);
			return isEnabled;
		}
		return result;
	}

	/**
	 * Starts from true and only fails a four-character stored PIN: "1234" against "1234" passes,
	 * against "123" or "4321" fails. A stored PIN of any other length lets every input pass.
	 */
	public static boolean testIsRightAppLockPW(SharedPreferences prefs, String testPW) {
		String pw = prefs.getString(APP_LOCK_PW, "0000");
		boolean result = true;
		if(pw.length() == 4) {

			if(testPW.length() != 4) {
				result = false;
			} else {
				if(!pw.equals(testPW)) {
					result = false;
				}
			}
		}
		return result;
	}













	public static String getMyPhoneNumber(Context con) {

		TelephonyManager telephonyManager = ((TelephonyManager) con.getSystemService(Context.TELEPHONY_SERVICE));
		// Returned unchanged when the device reports no line number.
		String phoeNumber = "01012345678";

		if(telephonyManager.getLine1Number() != null) {
			phoeNumber = ((TelephonyManager) con.getSystemService(Context.TELEPHONY_SERVICE)).getLine1Number().toString();
			// Keeps the last ten characters and prefixes "0", so "+821012345678" becomes
			// "1012345678" and then "01012345678". A line number shorter than ten characters is
			// kept whole.
			phoeNumber = phoeNumber.substring(Math.max(0, phoeNumber.length() - 10), phoeNumber.length());
			phoeNumber = "0" + phoeNumber;
		}

		return phoeNumber;
	}

	/**
	 * Returns the name of the first account whose type contains "google", or an empty string when
	 * no such account exists.
	 */
	public static String getMyEmail(Context con) {
		AccountManager accountManager = AccountManager.get(con.getApplicationContext());
		Account[] accounts = accountManager.getAccounts();
		String userEmail = "";
		for(Account account : accounts) {
			if(account.type.contains("google")) {
				userEmail = account.name;
				break;
			}
		}
		return userEmail;
	}

	/**
	 * These getters read the same keys the screen writes and fall back to an empty string, or -1
	 * for blood type, when a value was never saved.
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

	public void onClick(View v) {
		// A transaction is begun on every click, but only the three detail-popup branches use it.
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

		switch(v.getId()) {
			case R.id.personal_user_name_change:
				// The input dialog receives the target view, preferences and key, so it can both
				// store the new name and show it.
				Tools.inputDialog(this, mUserName, R.string.personal_pref_set_user_name,
						R.string.personal_pref_insert_user_name, savedPref, APP_USER_NAME, "string");
				break;
			case R.id.check_sms_receive_yes:
				// The assignment inside the argument updates smsReceive as well as saving it, so
				// the value sent on back press matches the last tap.
				Tools.saveDataToPreference(mEditor,APP_USER_MSG_RECEIVE, smsReceive = true);
				break;
			case R.id.check_sms_receive_no:
                Tools.saveDataToPreference(mEditor,APP_USER_MSG_RECEIVE, smsReceive = false);
                break;
			case R.id.personal_user_birthdate:
				DialogDatePicker();
				break;
			case R.id.personal_user_blood_type_change:
                DialogBloodPicker();
                break;
			case R.id.check_gender_man:
				// Saves the same 0 and 1 codes that updateView and the back-press upload read for
				// gender.
				Tools.saveDataToPreference(mEditor,APP_USER_GENDER, 0);
				break;
			case R.id.check_gender_woman:
				Tools.saveDataToPreference(mEditor,APP_USER_GENDER, 1);
				break;
			case R.id.service_clause_desc_detail_btn:
				// All three popups share one fragment tag and differ only in the text resource
				// they show.
				detailPopup = DetailPopup.newInstance(getResources().getString(R.string.setup_service_clause_desc));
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
	public void onCheckedChanged(RadioGroup view, int resource) {
		LogMgt.debug("personal", view + " " +resource);

	}

	private void DialogBloodPicker() {
		// Saves whatever position the list reports as checked; if none is checked, ListView gives
		// -1, which updateBloodType shows as unset.
		final Tools.ListDialogOnClickListener listener = new Tools.ListDialogOnClickListener() {
			@Override
			public void onClick(View v, ListView listView) {
				int which = listView.getCheckedItemPosition();
				Log.d(TAG, "onClick " + which);
				Tools.saveDataToPreference(mEditor, APP_USER_BLOOD, which);
				updateBloodType(which);
			}
		};

		// The stored index preselects the matching row, or none when it is -1.
		int blood = savedPref.getInt(APP_USER_BLOOD, -1);
		Tools.showListDialog(this, R.string.text_blood_type, R.string.confirm, item_blood, blood, null, listener);
	}

	private void DialogDatePicker() {

		DatePickerDialog.OnDateSetListener mDateSetListener =
				new DatePickerDialog.OnDateSetListener() {

					public void onDateSet(DatePicker view, int year,
										  int monthOfYear, int dayOfMonth) {
						// DatePicker months start at 0, so one is added before the month is shown
						// or stored.
						String date_selected = String.valueOf(monthOfYear + 1) +
								" /" + String.valueOf(dayOfMonth) +
								" /" + String.valueOf(year);

						birthDate = String.valueOf(year) + getString(R.string.personal_pref_year);
						birthDate += String.valueOf(monthOfYear + 1) + getString(R.string.personal_pref_month);
						birthDate += String.valueOf(dayOfMonth) + getString(R.string.personal_pref_day);

						Toast.makeText(getApplicationContext(), "Selected Date is =" + date_selected + " " + birthDate, Toast.LENGTH_SHORT)
								.show();

						// Packs the date as year*10000 + month*100 + day; 1990 with monthOfYear 4
						// and day 3 gives 19900503.
						int iBirth = year * 10000;
						iBirth += (monthOfYear + 1) * 100;
						iBirth += dayOfMonth;

						String strBirth = "" + iBirth;

						// Keeps two forms: the localized text for display and the packed number
						// string that the back-press upload sends as the birth date.
						Tools.saveDataToPreference(mEditor, APP_USER_BIRTH, birthDate);
						Tools.saveDataToPreference(mEditor, APP_USER_BIRTH_NO_WORD, strBirth);


						mUserBirthDate.setText(birthDate);
					}
				};
		Tools.showDateDialog(this, R.string.date_birth_setting, R.string.confirm,
				R.string.close, mDateSetListener);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Acts only on the first back event, not on repeats from a held key, and still returns
		// super.onKeyDown so the default back handling goes ahead while the upload runs.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			Thread th = new Thread(new Runnable() {
				public void run() {

					// Network work runs off the UI thread; a toast must therefore go through
					// runOnUiThread.
					OnceMQTTComms theNetworkService = new OnceMQTTComms(getApplicationContext());

					if (theNetworkService.isUsableNetwork(getApplicationContext())) {
						String phoneNumber = getMyPhoneNumber(getApplicationContext());

						String sUserName = mUserName.getText().toString();
						// The flags go out as 0 when the matching receive flag is true and 1 when
						// it is false.
						int nSMSAccetped = 1;
						if(smsReceive)
							nSMSAccetped = 0;

						int nEmailAccepted = 1;
						if(emailReceive)
							nEmailAccepted = 0;
                        MVIDUser mVIDUser = new MVIDUser();
						mVIDUser.setName(sUserName);
						mVIDUser.setSMSAccepted(nSMSAccetped);
						mVIDUser.setEmailAccepted(nEmailAccepted);

						// Blood and gender are left unset on the user object when nothing was
						// chosen, rather than being sent as defaults.
						int type = savedPref.getInt(APP_USER_BLOOD, -1);
						if(type != -1) {
							mVIDUser.blood = item_blood[type];
						}

						type = savedPref.getInt(APP_USER_GENDER, -1);
						if(type == 0)
							mVIDUser.gender = "M";
						else if(type == 1)
							mVIDUser.gender = "F";

						String birth = savedPref.getString(APP_USER_BIRTH_NO_WORD, "");
						mVIDUser.birth = birth;

						MVehicleInfo mInfo;
						MVIDevice mDevice;
						try {
						    // The device code is looked up through the selected vehicle's id, and
						    // the update is sent with that code and the device phone number.
						    mInfo = VIDSharedPreference.getInstance(getApplicationContext()).getSelectedVehicleInfo();
							mDevice = VIDSharedPreference.getInstance(getApplicationContext()).getVIDeviceByVehicleID(mInfo.id);
							String vidcode = mDevice.getVidecode();

							theNetworkService.updateVIDUser(mVIDUser, vidcode, phoneNumber);

						}catch (JsonGenerationException e) {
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

					} else {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast toast = Toast.makeText(
										getApplicationContext(),
										R.string.cant_use_data_network,
										Toast.LENGTH_LONG);
								toast.show();
							}
						});


					}
				}
			});
			th.start();

		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Splits the text on the year, month and day marker characters in turn and packs the three
	 * numbers like the date dialog does, so "1990년5월3일" becomes "19900503". Text without all three
	 * markers throws ArrayIndexOutOfBoundsException, and non-numeric parts throw
	 * NumberFormatException.
	 */
	private String changeBirthDate(String birth) {
		String[] tmpYearArr = birth.split("년");
		String[] tmpMonthArr = tmpYearArr[1].split("월");
		String[] tmpDayArr = tmpMonthArr[1].split("일");

		String tmpYear = tmpYearArr[0];
		String tmpMonth = tmpMonthArr[0];
		String tmpDay = tmpDayArr[0];

		int iYear = Integer.parseInt(tmpYear);
		int iMonth =  Integer.parseInt(tmpMonth);
		int iDay =  Integer.parseInt(tmpDay);

		int iBirth = iYear*10000;
		iBirth += iMonth*100;
		iBirth += iDay;

		String strBirth = "" + iBirth;

		LogMgt.debug("Birth : " + strBirth);

		return strBirth;
	}



}
