/*
 * Shows the driving-log profile and date ranges stored in the default SharedPreferences, and sends
 * a vehicle log email through OnceMQTTComms. Each onResume calls initView, which binds views,
 * fills them from preferences, parses the stored company dates into int fields and the log dates
 * into string fields, and registers listeners. The send button reads the add-address flag and
 * starts a background thread. That thread builds a fresh MVehicleLog under a lock on the activity,
 * calls sendVehicleLogEmail, and posts a success or failure dialog back to the UI thread. Because
 * initView runs on every resume, preference values changed while the user was away are reloaded on
 * return.
 */
package kr.co.telvovo.viewcar.suz.ind.config;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.IOException;
import java.util.Calendar;

import kr.co.telvovo.server.OnceMQTTComms;
import kr.co.telvovo.viewcar.LogMgt;
import kr.co.telvovo.viewcar.R;
import kr.co.telvovo.viewcar.model.MVehicleInfo;
import kr.co.telvovo.viewcar.model.MVehicleLog;
import kr.co.telvovo.viewcar.tools.GoogleAnalyticsApplication;
import kr.co.telvovo.viewcar.tools.Tools;

import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.map.JsonMappingException;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttPersistenceException;

public class V2ConfigVehicleLog2 extends FragmentActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener
{
	/**
	 * Preference keys for the profile fields, the date strings and the add-address flag; being
	 * public, other classes can refer to the same keys.
	 */
	public static final String	APP_COMPANY_NAME						= "company_name_id";
	public static final String	APP_COMPANY_NUMBER						= "company_number_id";
	public static final String	APP_USER_NAME							= "vidusername_id";
	public static final String	APP_TEAM_NAME							= "team_name_id";
	public static final String	APP_TEAM_POSITION						= "team_position_id";
	public static final String	APP_EMAIL								= "log_mail_id";
	public static final String	APP_COMPANY_START_DATE					= "company_start_date_id";
	public static final String	APP_COMPANY_END_DATE					= "company_end_date_id";
	/**
	 * The NO_WORD keys hold the compact date form that setStartDateNoWord and setEndtDateNoWord
	 * cut at fixed positions; the plain date keys hold the text shown in the views.
	 */
	public static final String	APP_COMPANY_START_DATE_NO_WORD			= "company_start_date_no_word_id";
	public static final String	APP_COMPANY_END_DATE_NO_WORD			= "company_end_date_no_word_id";
	public static final String	APP_EMAIL_START_DATE					= "email_start_date_id";
	public static final String	APP_EMAIL_END_DATE						= "email_end_date_id";
	public static final String	APP_CHECK_ADD_ADDRESS					= "check_email_add_address";

	/**
	 * Overwritten from the "corp_code" preference inside the synchronized block of each send, then
	 * copied to a local before the network call.
	 */
	private String				corpCode								= "C000000";

	//UI
	TextView					mCompanyName, mCompanyNumber, mUserName, mTeamName, mTeamPosition, mEmail;
	TextView					mCompanyStartDate, mCompanyEndDate;
	TextView					mVehicleLogStartDate, mVehicleLogEndDate;
	CheckBox					mCheckAddAddress;

	/**
	 * Company date parts parsed from the NO_WORD strings; setVehicleLog turns them back into a
	 * number string with the int overload of changeDateFormat.
	 */
	int							mStartYear, mStartMonth, mStartDay;
	int							mEndYear, mEndMonth, mEndDay;

	/**
	 * Today's date from getDate, with month and day zero-padded to two digits so that joined parts
	 * keep fixed widths.
	 */
	String						mCurYear, mCurMonth, mCurDay;
	/**
	 * Log range parts split from the shown log date text and joined by the String overload of
	 * changeDateFormat when an email is sent.
	 */
	String						mLogStartYear, mLogStartMonth, mLogStartDay;
	String						mLogEndYear, mLogEndMonth, mLogEndDay;

	private MVehicleInfo		mInfo;
	private SharedPreferences	savedPref;
	private MVehicleLog			mLog;
	/**
	 * Created once in onCreate and handed to Tools.saveDataToPreference whenever the checkbox
	 * changes.
	 */
	private SharedPreferences.Editor	mEditor;

	Tracker						mTracker;

	//-----------------------------------------------------------
	// Activity Life Cycle
	//-----------------------------------------------------------
	protected void onCreate(@Nullable Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.v2_config_vehicle_log_2);
		// Read once at creation; only its plate name is used, and it is sent with every email.
		mInfo = VIDSharedPreference.getInstance(this.getApplicationContext()).getSelectedVehicleInfo();
		savedPref = PreferenceManager.getDefaultSharedPreferences(this);
		mEditor = savedPref.edit();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Runs on every resume rather than in onCreate, so views and parsed dates always reflect
		// the current preferences.
		initView();

		String dTAG = getClass().getName();
		GoogleAnalyticsApplication application = (GoogleAnalyticsApplication) getApplication();
		mTracker = application.getDefaultTracker();
		mTracker.setScreenName(dTAG);
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());
	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

	//-----------------------------------------------------------
	// init View
	//-----------------------------------------------------------
	private void initView()
	{
		mCompanyName = (TextView) findViewById(R.id.company_name);
		mCompanyNumber = (TextView) findViewById(R.id.company_number);
		mUserName = (TextView) findViewById(R.id.user_name);
		mTeamName = (TextView) findViewById(R.id.team_name);
		mTeamPosition = (TextView) findViewById(R.id.team_position);
		mEmail = (TextView) findViewById(R.id.log_email);

		// Each field falls back to the send_vehcile_log_input string when its key has never been
		// stored.
		mCompanyName.setText(savedPref.getString(V2ConfigVehicleLog2.APP_COMPANY_NAME, getResources().getString(R.string.send_vehcile_log_input)));
		mCompanyNumber.setText(savedPref.getString(V2ConfigVehicleLog2.APP_COMPANY_NUMBER, getResources().getString(R.string.send_vehcile_log_input)));
		mUserName.setText(savedPref.getString(V2ConfigVehicleLog2.APP_USER_NAME, getResources().getString(R.string.send_vehcile_log_input)));
		mTeamName.setText(savedPref.getString(V2ConfigVehicleLog2.APP_TEAM_NAME, getResources().getString(R.string.send_vehcile_log_input)));
		mTeamPosition.setText(savedPref.getString(V2ConfigVehicleLog2.APP_TEAM_POSITION, getResources().getString(R.string.send_vehcile_log_input)));
		mEmail.setText(savedPref.getString(V2ConfigVehicleLog2.APP_EMAIL, getResources().getString(R.string.send_vehcile_log_input)));

		mCompanyStartDate = (TextView) findViewById(R.id.company_start_date);
		mCompanyEndDate = (TextView) findViewById(R.id.company_end_date);
		mVehicleLogStartDate = (TextView) findViewById(R.id.vehicle_log_start_date);
		mVehicleLogEndDate = (TextView) findViewById(R.id.vehicle_log_end_date);

		mCompanyStartDate.setOnClickListener(this);
		mCompanyEndDate.setOnClickListener(this);
		mVehicleLogStartDate.setOnClickListener(this);
		mVehicleLogEndDate.setOnClickListener(this);

		initDate();
		initButton();
		initCheckBox();
	}

	private void initDate()
	{
		String log_start_date, log_end_date;

		// Must run first, because every default below is built from mCurYear, mCurMonth and
		// mCurDay.
		getDate();
		// get date from preference
		String companyStartDate = savedPref.getString(APP_COMPANY_START_DATE, mCurYear + getString(R.string.send_vehicle_log_date_split) + mCurMonth + getString(R.string.send_vehicle_log_date_split) + mCurDay);
		String companyEndDate = savedPref.getString(APP_COMPANY_END_DATE, mCurYear + getString(R.string.send_vehicle_log_date_split) + mCurMonth + getString(R.string.send_vehicle_log_date_split) + mCurDay);

		mCompanyStartDate.setText(companyStartDate);
		mCompanyEndDate.setText(companyEndDate);

		// The default is the compact form: year, then the two-digit month and day concatenated
		// with no separator.
		String curdate = changeDateFormat(mCurYear, mCurMonth, mCurDay);
		String companyStartDateNoWord = savedPref.getString(APP_COMPANY_START_DATE_NO_WORD, curdate);
		String companyEndDateNoWord = savedPref.getString(APP_COMPANY_END_DATE_NO_WORD, curdate);

		// Both parsers read fixed character positions; a stored string shorter than eight
		// characters throws ArrayIndexOutOfBoundsException, and a non-digit in a slot throws
		// NumberFormatException.
		setStartDateNoWord(companyStartDateNoWord);
		setEndtDateNoWord(companyEndDateNoWord);

		// Seeds the log range with today; the two-argument overload below then replaces all six
		// parts with the shown text.
		setLogDate();

		log_start_date = savedPref.getString(APP_EMAIL_START_DATE, mCurYear + getString(R.string.send_vehicle_log_date_split) + mCurMonth + getString(R.string.send_vehicle_log_date_split) + mCurDay);
		mVehicleLogStartDate.setText(log_start_date);
		log_end_date = savedPref.getString(APP_EMAIL_END_DATE, mCurYear + getString(R.string.send_vehicle_log_date_split) + mCurMonth + getString(R.string.send_vehicle_log_date_split) + mCurDay);
		mVehicleLogEndDate.setText(log_end_date);
		// Parses the text just displayed, splitting on "-" whatever the date_split resource holds;
		// text with fewer than three "-"-separated parts throws ArrayIndexOutOfBoundsException.
		setLogDate(mVehicleLogStartDate.getText().toString(), mVehicleLogEndDate.getText().toString());
	}

	private void setStartDateNoWord(String companyStartDate)
	{
		char array_date[] = companyStartDate.toCharArray();
		// Characters 0–3 are the year, 4–5 the month and 6–7 the day; anything after the eighth
		// character is ignored.
		String tmpYear = String.valueOf(array_date[0]) + String.valueOf(array_date[1]) + String.valueOf(array_date[2]) + String.valueOf(array_date[3]);
		String tmpMonth = String.valueOf(array_date[4]) + String.valueOf(array_date[5]);
		String tmpDay = String.valueOf(array_date[6]) + String.valueOf(array_date[7]);

		mStartYear = Integer.parseInt(tmpYear);
		mStartMonth = Integer.parseInt(tmpMonth);
		mStartDay = Integer.parseInt(tmpDay);

		LogMgt.debug("Start tmpYear : -" + tmpYear + " tmpMonth : -" + tmpMonth + " tmpDay : -" + tmpDay);
	}

	private void setEndtDateNoWord(String companyEndDate)
	{
		// Same fixed-position parse as the start date, but it fills the end fields.
		char array_date[] = companyEndDate.toCharArray();
		String tmpYear = String.valueOf(array_date[0]) + String.valueOf(array_date[1]) + String.valueOf(array_date[2]) + String.valueOf(array_date[3]);
		String tmpMonth = String.valueOf(array_date[4]) + String.valueOf(array_date[5]);
		String tmpDay = String.valueOf(array_date[6]) + String.valueOf(array_date[7]);

		mEndYear = Integer.parseInt(tmpYear);
		mEndMonth = Integer.parseInt(tmpMonth);
		mEndDay = Integer.parseInt(tmpDay);

		LogMgt.debug("End tmpYear : -" + tmpYear + " tmpMonth : -" + tmpMonth + " tmpDay : -" + tmpDay);
	}

	private void setLogDate()
	{
		mLogStartYear = mCurYear;
		mLogStartMonth = mCurMonth;
		mLogStartDay = mCurDay;

		mLogEndYear = mCurYear;
		mLogEndMonth = mCurMonth;
		mLogEndDay = mCurDay;
	}

	private void setLogDate(String strStart, String strEnd)
	{
		// Only the first three parts are used, so any extra "-"-separated parts are ignored.
		String[] splitedStartStr = strStart.split("-");
		String[] splitedEndStr = strEnd.split("-");

		mLogStartYear = splitedStartStr[0];
		mLogStartMonth = splitedStartStr[1];
		mLogStartDay = splitedStartStr[2];

		mLogEndYear = splitedEndStr[0];
		mLogEndMonth = splitedEndStr[1];
		mLogEndDay = splitedEndStr[2];
	}

	/**
	 * Init Buttons
	 */
	private void initButton()
	{
		findViewById(R.id.send_vehicle_log_modify).setOnClickListener(this);
		findViewById(R.id.send_vehicle_log_close).setOnClickListener(this);
		findViewById(R.id.send_email).setOnClickListener(this);
	}

	private void initCheckBox()
	{
		mCheckAddAddress = (CheckBox) findViewById(R.id.check_vechicle_log_add_address);
		mCheckAddAddress.setOnCheckedChangeListener(this);
		// The listener is registered before setChecked; if the stored flag is true, the callback
		// fires and writes the same value back, while false on an unchecked box triggers no
		// callback.
		mCheckAddAddress.setChecked(savedPref.getBoolean(APP_CHECK_ADD_ADDRESS, false));
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
		switch (buttonView.getId())
		{
			case R.id.check_vechicle_log_add_address:
				// Saved at once, because the send button reads the flag from preferences, not from
				// the checkbox.
				Tools.saveDataToPreference(mEditor, APP_CHECK_ADD_ADDRESS, isChecked);
				break;

			default:
				break;
		}
	}

	//-----------------------------------------------------------
	// Button Click Event Listener
	//-----------------------------------------------------------
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.send_vehicle_log_modify:
				startActivity(new Intent(this, V2ConfigVehicleLog2Setting.class));
				break;

			case R.id.send_vehicle_log_close:
				finish();
				break;

			case R.id.send_email:

				// Google Analytics
				boolean check_add_address = savedPref.getBoolean(APP_CHECK_ADD_ADDRESS, false);
				// The analytics event is sent on the UI thread before the send thread starts, so
				// it is recorded whether or not the send succeeds.
				mTracker.send(new HitBuilders.EventBuilder().setCategory("Button").setAction("운행일지 전송 Button").build());

				if (check_add_address)
				{
					sendEmailWithStartEndPoint();
				}
				else
				{
					sendEmail();
				}
				break;

			default:
				break;
		}
	}

	//-----------------------------------------------------------
	// Send Email
	//-----------------------------------------------------------
	private void sendEmail()
	{
		// Network work runs off the main thread, where Android rejects network calls. The result
		// field starts at 0 and stays 0 if the network is unusable or any caught exception occurs,
		// which leads to the failure dialog.
		new Thread(new Runnable()
		{
			int	result	= 0;

			@Override
			public void run()
			{
				// A class literal is never null, so only the application context check can skip
				// the send and the dialog.
				if (V2ConfigVehicleLog.class != null && getApplicationContext() != null)
				{
					OnceMQTTComms theNetworkService = new OnceMQTTComms(getApplicationContext());
					// When the network is unusable the send is skipped, but the dialog below still
					// runs and shows failure because result is still 0.
					if (theNetworkService.isUsableNetwork(getApplicationContext()))
					{

						String plateNumber = mInfo.getPlatename();
						// The date strings are built outside the lock from fields that the UI
						// thread set in initView.
						String logStartDate = changeDateFormat(mLogStartYear, mLogStartMonth, mLogStartDay);
						String logEndDate = changeDateFormat(mLogEndYear, mLogEndMonth, mLogEndDay);
						String PhoneNumber = V2PersonalPrefer.getMyPhoneNumber(getApplicationContext());

						MVehicleLog log;
						String code;
						// Both send methods write the shared mLog and corpCode fields. The lock
						// lets each thread build its own log and copy it to locals, so a second
						// tap cannot change what a running send uses.
						synchronized (V2ConfigVehicleLog2.this)
						{
							corpCode = savedPref.getString("corp_code", "C000000");

							setVehicleLog();
							log = mLog;
							code = corpCode;
						}

						try
						{
							// The server reply is stored as an int; only the value 1 counts as
							// success.
							result = theNetworkService.sendVehicleLogEmail(log, plateNumber, PhoneNumber, code, logStartDate, logEndDate);
						}
						catch (JsonGenerationException e)
						{
							e.printStackTrace();
						}
						catch (JsonMappingException e)
						{
							e.printStackTrace();
						}
						catch (IOException e)
						{
							e.printStackTrace();
						}
						catch (MqttPersistenceException e)
						{
							e.printStackTrace();
						}
						catch (MqttException e)
						{
							e.printStackTrace();
						}

					}
					// 1: success, otherwise fail
					runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							if (result == 1)
							{
								Tools.showMessageDialog(V2ConfigVehicleLog2.this, R.string.vehicle_log_dialog_title, R.string.vehicle_log_dialog_success, R.string.confirm);
							}
							else
							{
								Tools.showMessageDialog(V2ConfigVehicleLog2.this, R.string.vehicle_log_dialog_title, R.string.vehicle_log_dialog_fail, R.string.confirm);
							}
						}
					});
				}
			}
		}).start();
	}

	// send email with the add address flag set
	private void sendEmailWithStartEndPoint()
	{
		// Identical to sendEmail except that the log sent carries the add-address flag.
		new Thread(new Runnable()
		{
			int	result	= 0;

			@Override
			public void run()
			{
				if (V2ConfigVehicleLog.class != null && getApplicationContext() != null)
				{
					OnceMQTTComms theNetworkService = new OnceMQTTComms(getApplicationContext());
					if (theNetworkService.isUsableNetwork(getApplicationContext()))
					{

						String plateNumber = mInfo.getPlatename();
						String logStartDate = changeDateFormat(mLogStartYear, mLogStartMonth, mLogStartDay);
						String logEndDate = changeDateFormat(mLogEndYear, mLogEndMonth, mLogEndDay);
						String PhoneNumber = V2PersonalPrefer.getMyPhoneNumber(getApplicationContext());

						MVehicleLog log;
						String code;
						synchronized (V2ConfigVehicleLog2.this)
						{
							corpCode = savedPref.getString("corp_code", "C000000");

							setVehicleLog();
							// The flag is set on the fresh log inside the lock, before it is
							// copied to the local, so a concurrent sendEmail cannot replace it in
							// between.
							mLog.setAddAddr("1");
							log = mLog;
							code = corpCode;
						}

						try
						{
							result = theNetworkService.sendVehicleLogEmail(log, plateNumber, PhoneNumber, code, logStartDate, logEndDate);
						}
						catch (JsonGenerationException e)
						{
							e.printStackTrace();
						}
						catch (JsonMappingException e)
						{
							e.printStackTrace();
						}
						catch (IOException e)
						{
							e.printStackTrace();
						}
						catch (MqttPersistenceException e)
						{
							e.printStackTrace();
						}
						catch (MqttException e)
						{
							e.printStackTrace();
						}

					}
					// 1: success, otherwise fail
					runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							if (result == 1)
							{
								Tools.showMessageDialog(V2ConfigVehicleLog2.this, R.string.vehicle_log_dialog_title, R.string.vehicle_log_dialog_success, R.string.confirm);
							}
							else
							{
								Tools.showMessageDialog(V2ConfigVehicleLog2.this, R.string.vehicle_log_dialog_title, R.string.vehicle_log_dialog_fail, R.string.confirm);
							}
						}
					});
				}
			}
		}).start();
	}

	// set vehicle log
	private void setVehicleLog()
	{
		// A new object on each call, so a log already copied by an earlier send is never changed.
		mLog = new MVehicleLog();
		// Uses the int overload; for example, a month of 3 and a day of 7 make the number end in
		// 0307.
		String companyStartDate = changeDateFormat(mStartYear, mStartMonth, mStartDay);
		mLog.setCompanyStartDate(companyStartDate);
		String companyEndDate = changeDateFormat(mEndYear, mEndMonth, mEndDay);
		mLog.setCompanyEndDate(companyEndDate);

		// Missing values fall back to the dummy resource here, not to the input placeholder used
		// on screen.
		mLog.setCompanyName(savedPref.getString(APP_COMPANY_NAME, getResources().getString(R.string.dummy)));
		mLog.setCompanyNumber(savedPref.getString(APP_COMPANY_NUMBER, getResources().getString(R.string.dummy)));
		mLog.setUserName(savedPref.getString(APP_USER_NAME, getResources().getString(R.string.dummy)));
		mLog.setTeamName(savedPref.getString(APP_TEAM_NAME, getResources().getString(R.string.dummy)));
		mLog.setTeamPosition(savedPref.getString(APP_TEAM_POSITION, getResources().getString(R.string.dummy)));
		mLog.setEmail(savedPref.getString(APP_EMAIL, getResources().getString(R.string.dummy)));
	}

	private void getDate()
	{
		Calendar c = Calendar.getInstance();
		mCurYear = String.valueOf(c.get(Calendar.YEAR));

		// Calendar.MONTH counts from zero, so one is added to get the calendar month.
		int month = c.get(Calendar.MONTH) + 1;
		// Zero-padding keeps the joined compact date at eight characters, as the fixed-position
		// parsers expect.
		if (month < 10)
		{
			mCurMonth = "0" + String.valueOf(month);
		}
		else
		{
			mCurMonth = String.valueOf(month);
		}

		int day = c.get(Calendar.DAY_OF_MONTH);
		if (day < 10)
		{
			mCurDay = "0" + String.valueOf(day);
		}
		else
		{
			mCurDay = String.valueOf(day);
		}
	}

	private String changeDateFormat(int year, int month, int day)
	{
		// Multiplying places the month and day digits, so no padding is needed: year times 10000,
		// plus month times 100, plus day. A four-digit year yields eight digits.
		int date = year * 10000 + month * 100 + day;
		String changedFormat = "" + date;
		LogMgt.debug("date : " + changedFormat);

		return changedFormat;
	}

	private String changeDateFormat(String year, String month, String day)
	{
		// Plain concatenation; fixed widths come only from callers passing already padded month
		// and day strings.
		String changedFormat = year + month + day;
		LogMgt.debug("date : " + changedFormat);

		return changedFormat;
	}
}
