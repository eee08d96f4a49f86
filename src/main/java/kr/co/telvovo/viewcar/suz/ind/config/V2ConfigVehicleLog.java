package kr.co.telvovo.viewcar.suz.ind.config;

import android.app.DatePickerDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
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

/**
 * The activity is its own click and check-change listener, so onClick and onCheckedChanged
 * dispatch on the id of the view that fired.
 */
@SuppressWarnings("deprecation")
public class V2ConfigVehicleLog extends FragmentActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	
	//회사정보
	TextView mCompanyName; // 회사명
	/**
	 * Shows the company start date as year, month and day words; clicking it opens a date dialog.
	 */
	TextView mCompanyNumber; //회사번호
	TextView mCompanyStartDate; //회사시작일
	TextView mCompanyEndDate; //회사종료일
	
	//기사정보
	TextView mUserName; //운전자명
	
	//팀정보
	TextView mTeamName; //부서명
	TextView mTeamPosition; //직급
	
	//메일전송 정보
	TextView mEmail; //받을 메일주소
	/**
	 * Both send methods do nothing while this box is unchecked, not even show a dialog; its state
	 * is saved to preferences on every change.
	 */
	CheckBox mCheckEmailSMS; //메일, SMS 전송 체크여부
	/**
	 * The log period views are not restored from preferences; initDate resets both to today each
	 * time the screen is created.
	 */
	TextView mVehicleLogStartDate; //운행일지 시작일
	TextView mVehicleLogEndDate; //운행일지 종료일
	
	/**
	 * Assigned in onResume; the send buttons use it to log an event before sending.
	 */
	Tracker mTracker;
	
	/**
	 * The selected vehicle; the worker threads read its plate name when sending.
	 */
	private MVehicleInfo mInfo;
	//측정년, 월, 일
	int mCurYear, mCurMonth, mCurDay;
	//시작년, 월, 일
	int mStartYear, mStartMonth, mStartDay;
	//종료년, 월, 일
	int mEndYear, mEndMonth, mEndDay;
	//로그 시작년, 월, 일
	int mLogStartYear, mLogStartMonth, mLogStartDay;
	//로그 종료년, 월, 일
	int mLogEndYear, mLogEndMonth, mLogEndDay;
	
	/**
	 * One editor shared by the check-box listener and the company date listeners, which save
	 * through Tools.saveDataToPreference.
	 */
	private SharedPreferences.Editor mEditor;
	private SharedPreferences savedPref;
	
	/**
	 * Rebuilt by setVehicleLog on every send, inside a block synchronized on the activity.
	 */
	private MVehicleLog mLog;
	
	//companyName, companyNumber, username, team_name, team_position, email, company_start_Date, company_end_Date
	public static final String APP_COMPANY_NAME = "company_name_id"; // 사업장명
	public static final String APP_COMPANY_NUMBER = "company_number_id"; // 사업자번호
	public static final String APP_USER_NAME = "vidusername_id"; // 운전자명
	public static final String APP_TEAM_NAME = "team_name_id"; // 부서명
	public static final String APP_TEAM_POSITION = "team_position_id"; // 직급
	public static final String APP_EMAIL = "log_mail_id"; // E-mail
	public static final String APP_COMPANY_START_DATE = "company_start_date_id"; // 시작일
	public static final String APP_COMPANY_END_DATE = "company_end_date_id"; // 종료일
	public static final String APP_CHECK_EMAIL_SMS = "check_email_sms_id"; // 메일 전송 여부
	/**
	 * Holds the company start date as year*10000 + month*100 + day digits, the form
	 * setStartDateNoWord slices back into numbers.
	 */
	public static final String APP_COMPANY_START_DATE_NO_WORD = "company_start_date_no_word_id"; // 회사 운행 일지 시작일'년월일'
	public static final String APP_COMPANY_END_DATE_NO_WORD = "company_end_date_no_word_id"; // 회사 운행 일지 종료일 '년월일'
	//회사 코드
	private String corpCode = "C000000";

	/**
	 * savedPref must be set before initView, because initView and everything it calls read from
	 * it.
	 */
	@Override
	protected void onCreate(@Nullable Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.v2_config_vehicle_log);
		//Sever Vehicle info
		mInfo = VIDSharedPreference.getInstance(getApplicationContext())
				.getSelectedVehicleInfo();
		
		//provile, sharedpreference
		savedPref = PreferenceManager.getDefaultSharedPreferences(this);
		mEditor = savedPref.edit();
		// Binds and fills the views; the result holds only for this instance, as nothing here is
		// restored from the saved bundle.
		initView();
	}

	/**
	 * The tracker is fetched again on each resume and sends one screen view, named after this
	 * class, each time.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// GA 
		final String TAG = this.getClass().getName();
		GoogleAnalyticsApplication application = (GoogleAnalyticsApplication) getApplication();
		mTracker = application.getDefaultTracker();
		mTracker.setScreenName(TAG);
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Binds the text views, fills them from preferences, then sets up dates, buttons and the check
	 * box, in that order.
	 */
	private void initView() {
		//회사 기본정보
		mCompanyName = (TextView) findViewById(R.id.company_name);
		mCompanyNumber = (TextView) findViewById(R.id.company_number);
		
		//운전자 기본정보
		mUserName = (TextView) findViewById(R.id.user_name);
		
		//팀정보
		mTeamName = (TextView) findViewById(R.id.team_name);
		mTeamPosition = (TextView) findViewById(R.id.team_position);
		
		mEmail = (TextView) findViewById(R.id.log_email);
		
		//set text
		//회사, 운전자명, 부서명
		mCompanyName.setText(savedPref.getString(APP_COMPANY_NAME, getResources().getString(R.string.dummy)));
		// As with the company name, each field falls back to the dummy string when its key has
		// never been saved.
		mCompanyNumber.setText(savedPref.getString(APP_COMPANY_NUMBER, getResources().getString(R.string.dummy)));
		mUserName.setText(savedPref.getString(APP_USER_NAME, getResources().getString(R.string.dummy)));
		mTeamName.setText(savedPref.getString(APP_TEAM_NAME, getResources().getString(R.string.dummy)));
		mTeamPosition.setText(savedPref.getString(APP_TEAM_POSITION, getResources().getString(R.string.dummy)));
		mEmail.setText(savedPref.getString(APP_EMAIL, getResources().getString(R.string.dummy)));
		
		// These views must be found before initDate runs, since initDate writes text into them.
		mCompanyStartDate = (TextView) findViewById(R.id.company_start_date);
		mCompanyEndDate = (TextView) findViewById(R.id.company_end_date);
		mVehicleLogStartDate = (TextView) findViewById(R.id.vehicle_log_start_date);
		mVehicleLogEndDate = (TextView) findViewById(R.id.vehicle_log_end_date);
		
		// The four date views act as buttons; onClick opens the matching date dialog.
		mCompanyStartDate.setOnClickListener(this);
		mCompanyEndDate.setOnClickListener(this);
		mVehicleLogStartDate.setOnClickListener(this);
		mVehicleLogEndDate.setOnClickListener(this);
		
		initDate();
		initButton();
		initCheckBox();
	}

	/**
	 * Restores the company period and sets the log period to today; getDate must run first so the
	 * mCur* defaults are filled.
	 */
	private void initDate() {
		getDate();
		// The worded form is only displayed; the int fields are filled from the digit-only form
		// below.
		String companyStartDate = savedPref.getString(APP_COMPANY_START_DATE, mCurYear + getString(R.string.year) + " " + mCurMonth +
				getString(R.string.month) + " " + mCurDay + getString(R.string.day));
		String companyEndDate = savedPref.getString(APP_COMPANY_END_DATE, mCurYear + getString(R.string.year) + " " + mCurMonth +
				getString(R.string.month) + " " + mCurDay + getString(R.string.day));
		mCompanyStartDate.setText(companyStartDate);
		mCompanyEndDate.setText(companyEndDate);
		
		// Default for both digit-only keys when no company date was ever chosen, so a fresh
		// install parses today's date.
		String curdate = changeDateFormat(mCurYear, mCurMonth, mCurDay);
		String companyStartDateNoWord = savedPref.getString(APP_COMPANY_START_DATE_NO_WORD, curdate);
		String companyEndDateNoWord = savedPref.getString(APP_COMPANY_END_DATE_NO_WORD, curdate);
		
		setStartDateNoWord(companyStartDateNoWord);
		setEndtDateNoWord(companyEndDateNoWord);
		// The log period always starts as today; it is not read from preferences.
		setLogDate();
		
		mVehicleLogStartDate.setText(mCurYear + getString(R.string.year) + " " + mCurMonth +
				getString(R.string.month) + " " + mCurDay + getString(R.string.day));
		mVehicleLogEndDate.setText(mCurYear + getString(R.string.year) + " " + mCurMonth +
				getString(R.string.month) + " " + mCurDay + getString(R.string.day));
		
		
	}
	
	/**
	 * V2 회사 운행 일지 date formate. '년월일' 숫자만 있는 스트링값을 셋팅해 준다.
	 * @param companyStartDate
	 */
	private void setStartDateNoWord (String companyStartDate) {
		// Slices fixed positions: chars 0-3 are the year, 4-5 the month, 6-7 the day. A string
		// shorter than eight chars throws ArrayIndexOutOfBoundsException, and non-digits throw
		// NumberFormatException.
		char[] tmpDate = companyStartDate.toCharArray();
		String tmpYear = String.valueOf(tmpDate[0]) + String.valueOf(tmpDate[1]) +
						 String.valueOf(tmpDate[2]) + String.valueOf(tmpDate[3]);
		String tmpMonth = String.valueOf(tmpDate[4]) + String.valueOf(tmpDate[5]);
		String tmpDay = String.valueOf(tmpDate[6]) + String.valueOf(tmpDate[7]);
		mStartYear = Integer.parseInt(tmpYear);
		mStartMonth = Integer.parseInt(tmpMonth);
		mStartDay = Integer.parseInt(tmpDay);
		LogMgt.debug("Start tmpYear : -"+ tmpYear + " tmpMonth : -" +  tmpMonth + " tmpDay : -" +  tmpDay);
	}
	
	/**
	 * V2 회사 운행 일지 date formate. '년월일' 숫자만 있는 스트링값을 셋팅해 준다.
	 * @param companyEndDate
	 */
	private void setEndtDateNoWord (String companyEndDate) {
		// Same fixed slicing as setStartDateNoWord, filling the mEnd* fields instead.
		char[] tmpDate = companyEndDate.toCharArray();
		String tmpYear = String.valueOf(tmpDate[0]) + String.valueOf(tmpDate[1]) +
						 String.valueOf(tmpDate[2]) + String.valueOf(tmpDate[3]);
		String tmpMonth = String.valueOf(tmpDate[4]) + String.valueOf(tmpDate[5]);
		String tmpDay = String.valueOf(tmpDate[6]) + String.valueOf(tmpDate[7]);
		mEndYear = Integer.parseInt(tmpYear);
		mEndMonth = Integer.parseInt(tmpMonth);
		mEndDay = Integer.parseInt(tmpDay);
		LogMgt.debug("End tmpYear : -"+ tmpYear + " tmpMonth : -" +  tmpMonth + " tmpDay : -" +  tmpDay);
	}
	
	/**
	 * V2 회사 운행일지 시작날짜 자르고 변수에 셋팅
	 * @param companyStartDate
	 */
	private void setStartDate(String companyStartDate) {
		// Parses the worded form by splitting on the literal markers for year and month, each
		// followed by a space, then on the day marker. Input without them makes the index [1]
		// access throw.
		String[] tmpYearArr = companyStartDate.split("년 ");
		String[] tmpMonthArr = tmpYearArr[1].split("월 ");
		String[] tmpDayArr = tmpMonthArr[1].split("일");
		String tmpYear = tmpYearArr[0];
		String tmpMonth = tmpMonthArr[0];
		String tmpDay = tmpDayArr[0];
		
		mStartYear = Integer.parseInt(tmpYear);
		mStartMonth = Integer.parseInt(tmpMonth);
		mStartDay = Integer.parseInt(tmpDay);
		LogMgt.debug("Start tmpYear : -"+ tmpYear + " tmpMonth : -" +  tmpMonth + " tmpDay : -" +  tmpDay);
	}
	
	/**
	 * V2 회사 운행일지 종료날짜 자르고 변수에 셋팅
	 * @param companyEndDate
	 */
	private void setEndtDate(String companyEndDate) {
		// Same split-based parsing as setStartDate, writing the mEnd* fields.
		String[] tmpYearArr = companyEndDate.split("년 ");
		String[] tmpMonthArr = tmpYearArr[1].split("월 ");
		String[] tmpDayArr = tmpMonthArr[1].split("일");
		String tmpYear = tmpYearArr[0];
		String tmpMonth = tmpMonthArr[0];
		String tmpDay = tmpDayArr[0];
		
		mEndYear = Integer.parseInt(tmpYear);
		mEndMonth = Integer.parseInt(tmpMonth);
		mEndDay = Integer.parseInt(tmpDay);
		LogMgt.debug("End tmpYear : -"+ tmpYear + " tmpMonth : -" +  tmpMonth + " tmpDay : -" +  tmpDay);
	}
	
	/**
	 * Copies today into both ends of the log period so a send with no dates picked covers just
	 * today.
	 */
	private void setLogDate() {
		mLogStartYear = mCurYear;
		mLogStartMonth = mCurMonth;
		mLogStartDay = mCurDay;
		mLogEndYear = mCurYear;
		mLogEndMonth = mCurMonth;
		mLogEndDay = mCurDay;
	}
	
	/**
	 * The six change buttons open text input dialogs; the two send buttons start sending.
	 */
	private void initButton() {
		//버튼에 대한 클릭 이벤트 설정
		findViewById(R.id.company_name_change).setOnClickListener(this);
		findViewById(R.id.company_number_change).setOnClickListener(this);
		findViewById(R.id.user_name_change).setOnClickListener(this);
		findViewById(R.id.team_name_change).setOnClickListener(this);
		findViewById(R.id.team_position_change).setOnClickListener(this);
		findViewById(R.id.email_change).setOnClickListener(this);
		
		findViewById(R.id.send_email).setOnClickListener(this);
		findViewById(R.id.send_email_start_end).setOnClickListener(this);		
	}
	
	private void initCheckBox() {
		mCheckEmailSMS = (CheckBox) findViewById(R.id.check_email_sms);
		mCheckEmailSMS.setOnCheckedChangeListener(this);
		// The listener is registered first, so restoring a saved true fires onCheckedChanged,
		// which writes the same value back.
		mCheckEmailSMS.setChecked(savedPref.getBoolean(APP_CHECK_EMAIL_SMS, false));
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.check_email_sms:
			// Saved on every toggle, so the state survives without a separate save step.
			Tools.saveDataToPreference(mEditor, APP_CHECK_EMAIL_SMS, isChecked);
			break;
		}
	}

	@Override
	public void onClick(View v) {
		// Text fields go through Tools.inputDialog with their view and preference key; date views
		// open a date dialog with their own listener.
		switch (v.getId()) {
		case R.id.company_name_change:
			Tools.inputDialog(this, mCompanyName, R.string.vehicle_log_set_company_name,
					R.string.vehicle_log_insert_company_name, savedPref, APP_COMPANY_NAME,
					"string");
			break;
		case R.id.company_number_change:
			Tools.inputDialog(this, mCompanyNumber, R.string.vehicle_log_set_company_number,
					R.string.vehicle_log_insert_company_number, savedPref, APP_COMPANY_NUMBER,
					"string");
			break;
		case R.id.company_start_date:
			Tools.showDateDialog(this, R.string.date_company_year, R.string.confirm, R.string.close,
					mCompanyStartDateSetListener);
			break;
		case R.id.company_end_date:
			Tools.showDateDialog(this, R.string.date_company_year, R.string.confirm, R.string.close,
					mCompanyEndDateSetListener);
			break;
		case R.id.user_name_change:
			Tools.inputDialog(this, mUserName, R.string.vehicle_log_set_user_name,
					R.string.vehicle_log_insert_user_name, savedPref, APP_USER_NAME,
					"string");
			break;
		case R.id.team_name_change:
			Tools.inputDialog(this, mTeamName, R.string.vehicle_log_set_team_name,
					R.string.vehicle_log_insert_team_name, savedPref, APP_TEAM_NAME,
					"string");
			break;
		case R.id.team_position_change:
			Tools.inputDialog(this, mTeamPosition, R.string.vehicle_log_set_team_position,
					R.string.vehicle_log_insert_team_position, savedPref, APP_TEAM_POSITION,
					"string");
			break;
		case R.id.email_change:
			Tools.inputDialog(this, mEmail, R.string.vehicle_log_set_log_email,
					R.string.vehicle_log_insert_log_email, savedPref, APP_EMAIL,
					"string");
			break;
		case R.id.vehicle_log_start_date:
			Tools.showDateDialog(this, R.string.date_vehicle_log_term, 
					R.string.confirm, R.string.close, mVehicleLogStartDateSetListener);
			break;
		case R.id.vehicle_log_end_date:
			Tools.showDateDialog(this, R.string.date_vehicle_log_term, 
					R.string.confirm, R.string.close, mVehicleLogEndDateSetListener);
			break;
		// Logs an analytics event before starting the send; mTracker is set in onResume, which
		// runs before any click.
		case R.id.send_email:
		{
			// GA
			mTracker.send(new HitBuilders.EventBuilder()
			.setCategory("Button")
			.setAction("운행일지 전송 Button")
			.build());
			sendEmail();
			break;
		}
		
		// Same as send_email, but the request asks for start and end points to be included.
		case R.id.send_email_start_end:
		{
			// GA
			mTracker.send(new HitBuilders.EventBuilder()
			.setCategory("Button")
			.setAction("운행일지 (출발지/도착지 포함) 전송 Button")
			.build());
			sendEmailWithStartEndPoint();
			break;
		}
		
		default:
			break;
		}
	}
	
	/**
	 * DatePicker months are zero-based, so each listener adds one before building text or storing
	 * the month.
	 */
	private DatePickerDialog.OnDateSetListener mCompanyStartDateSetListener =
			new DatePickerDialog.OnDateSetListener() {
				@Override
				public void onDateSet(DatePicker view, int year, int monthOfYear,
						int dayOfMonth) {
					//회사 시작일
					String selectedDate = year + getString(R.string.year) + " " + 
					(monthOfYear + 1) + getString(R.string.month) + " " + 
							dayOfMonth + getString(R.string.day);
					mCompanyStartDate.setText(selectedDate);
					mStartYear = year;
					mStartMonth = monthOfYear + 1;
					mStartDay = dayOfMonth;
					
					String startDate = changeDateFormat(mStartYear, mStartMonth, mStartDay);
					// Both the worded and digit-only forms are saved so the next initDate can
					// display one and parse the other.
					Tools.saveDataToPreference(mEditor, APP_COMPANY_START_DATE, selectedDate);
					
					/******** V2 회사운행일지 '년월일만'을 구분자 없이 저장 ********/
					Tools.saveDataToPreference(mEditor, APP_COMPANY_START_DATE_NO_WORD, startDate);
				}
	};
	
	private DatePickerDialog.OnDateSetListener mCompanyEndDateSetListener =
			new DatePickerDialog.OnDateSetListener() {
				@Override
				public void onDateSet(DatePicker view, int year, int monthOfYear,
						int dayOfMonth) {
					//회사 종료일
					String selectedDate = year + getString(R.string.year) + " " + 
							(monthOfYear + 1) + getString(R.string.month) + " " + 
									dayOfMonth + getString(R.string.day);
					mCompanyEndDate.setText(selectedDate);
					mEndYear = year;
					mEndMonth = monthOfYear + 1;
					mEndDay = dayOfMonth;
					
					String endDate = changeDateFormat(mEndYear, mEndMonth, mEndDay);
					Tools.saveDataToPreference(mEditor, APP_COMPANY_END_DATE, selectedDate);
					
					/******** V2 회사운행일지 '년월일만'을 구분자 없이 저장 ********/
					Tools.saveDataToPreference(mEditor, APP_COMPANY_END_DATE_NO_WORD, endDate);
				}
	};
	
	/**
	 * The log period dates are kept only in these fields and are lost when the activity is
	 * recreated.
	 */
	private DatePickerDialog.OnDateSetListener mVehicleLogStartDateSetListener =
			new DatePickerDialog.OnDateSetListener() {
				@Override
				public void onDateSet(DatePicker view, int year, int monthOfYear,
						int dayOfMonth) {
					//운행일지 시작일
					String selectedDate = year + getString(R.string.year) + " " + 
							(monthOfYear + 1) + getString(R.string.month) + " " + 
									dayOfMonth + getString(R.string.day);
					mLogStartYear = year;
					mLogStartMonth = monthOfYear + 1;
					mLogStartDay = dayOfMonth;
					mVehicleLogStartDate.setText(selectedDate);
				}
	};
	
	private DatePickerDialog.OnDateSetListener mVehicleLogEndDateSetListener =
			new DatePickerDialog.OnDateSetListener() {
				@Override
				public void onDateSet(DatePicker view, int year, int monthOfYear,
						int dayOfMonth) {
					//운행일지 종료일
					String selectedDate = year + getString(R.string.year) + " " + 
							(monthOfYear + 1) + getString(R.string.month) + " " + 
									dayOfMonth + getString(R.string.day);
					mLogEndYear = year;
					mLogEndMonth = monthOfYear + 1;
					mLogEndDay = dayOfMonth;
					mVehicleLogEndDate.setText(selectedDate);
				}
	};
	
	/**
	 * Runs the send on a new thread; the result dialog is always posted back to the UI thread
	 * afterward.
	 */
	private void sendEmail() {
		if (mCheckEmailSMS.isChecked()) {
			//IF : 네트워크 가능 상태 
			Thread t = new Thread(new Runnable() {
				// Stays 0 unless sendVehicleLogEmail returns; an unusable network or any caught
				// exception leaves 0 and shows the failure dialog.
				int result = 0;
				@Override
				public void run() {
					// If the application context is null the thread returns without showing any
					// dialog.
					if (V2ConfigVehicleLog.class == null
					|| getApplicationContext() == null) {
						return;
					}
					
					OnceMQTTComms theNetworkService = new OnceMQTTComms(getApplicationContext());
					// With no usable network, nothing is sent and the failure dialog appears.
					if (theNetworkService.isUsableNetwork(getApplicationContext())) {
						String plateNumber = mInfo.getPlatename();
						// The log period is sent in the same digit form as the company dates,
						// year*10000 + month*100 + day.
						String logStartDate = changeDateFormat(mLogStartYear, mLogStartMonth, mLogStartDay);
						String logEndDate = changeDateFormat(mLogEndYear, mLogEndMonth, mLogEndDay);
						
						String PhoneNumber = V2PersonalPrefer.getMyPhoneNumber(getApplicationContext());
						// Re-read on every send from the "corp_code" key, defaulting to the same
						// value corpCode starts with.
						corpCode = savedPref.getString("corp_code", "C000000");
						MVehicleLog log;
						// Locking the activity keeps the two send threads from rebuilding mLog at
						// the same time; the local copy keeps this thread's log even if another
						// thread then replaces mLog.
						synchronized (V2ConfigVehicleLog.this) {
							setVehicleLog();
							log = mLog;
						}
						
						try {
							// Only a return value of 1 counts as success in the dialog below.
							result =  theNetworkService.sendVehicleLogEmail(log, 
									plateNumber, PhoneNumber, corpCode, logStartDate, logEndDate);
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
					} 
					
						// Dialogs must be shown on the UI thread, so the result is posted there.
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								if (result == 1) {
									Tools.showMessageDialog(V2ConfigVehicleLog.this, R.string.vehicle_log_dialog_title, 
											R.string.vehicle_log_dialog_success, R.string.confirm);
								} else {
									Tools.showMessageDialog(V2ConfigVehicleLog.this, R.string.vehicle_log_dialog_title, 
											R.string.vehicle_log_dialog_fail, R.string.confirm);
								}
							}
						});
				}
			});
			t.start();
		}
	}
	
	/**
	 * Same flow as sendEmail; the only difference is the address flag set on the log before it is
	 * sent.
	 */
	private void sendEmailWithStartEndPoint() {
		if (mCheckEmailSMS.isChecked()) {
			//IF : 네트워크 가능 상태 
			Thread t = new Thread(new Runnable() {
				int result = 0;
				@Override
				public void run() {
					if (V2ConfigVehicleLog.class == null
					|| getApplicationContext() == null) {
						return;
					}
					
					OnceMQTTComms theNetworkService = new OnceMQTTComms(getApplicationContext());
					if (theNetworkService.isUsableNetwork(getApplicationContext())) {
						String plateNumber = mInfo.getPlatename();
						String logStartDate = changeDateFormat(mLogStartYear, mLogStartMonth, mLogStartDay);
						String logEndDate = changeDateFormat(mLogEndYear, mLogEndMonth, mLogEndDay);
						
						String PhoneNumber = V2PersonalPrefer.getMyPhoneNumber(getApplicationContext());
						corpCode = savedPref.getString("corp_code", "C000000");
						MVehicleLog log;
						synchronized (V2ConfigVehicleLog.this) {
							setVehicleLog();
							
							// 출발지/도착지 포함 셋팅을 추가해 준다.
							mLog.setAddAddr("1");
							log = mLog;
						}
						
						try {
							result =  theNetworkService.sendVehicleLogEmail(log, 
									plateNumber, PhoneNumber, corpCode, logStartDate, logEndDate);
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
					} 
					
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								if (result == 1) {
									Tools.showMessageDialog(V2ConfigVehicleLog.this, R.string.vehicle_log_dialog_title, 
											R.string.vehicle_log_dialog_success, R.string.confirm);
								} else {
									Tools.showMessageDialog(V2ConfigVehicleLog.this, R.string.vehicle_log_dialog_title, 
											R.string.vehicle_log_dialog_fail, R.string.confirm);
								}
							}
						});
				}
			});
			t.start();
		}
	}
	
	//setVehicleLog
	private void setVehicleLog() {
		// Builds a fresh log each call; the company dates come from the int fields, which initDate
		// or the date dialogs set, and the other fields come from preferences rather than the text
		// views.
		mLog = new MVehicleLog();
		
		String companyStartDate = changeDateFormat(mStartYear, mStartMonth, mStartDay);
		mLog.setCompanyStartDate(companyStartDate);
		
		String companyEndDate = changeDateFormat(mEndYear, mEndMonth, mEndDay);
		mLog.setCompanyEndDate(companyEndDate);
		
		mLog.setCompanyName(savedPref.getString(APP_COMPANY_NAME, getResources().getString(R.string.dummy)));
		mLog.setCompanyNumber(savedPref.getString(APP_COMPANY_NUMBER, getResources().getString(R.string.dummy)));
		mLog.setUserName(savedPref.getString(APP_USER_NAME, getResources().getString(R.string.dummy)));
		mLog.setTeamName(savedPref.getString(APP_TEAM_NAME, getResources().getString(R.string.dummy)));
		mLog.setTeamPosition(savedPref.getString(APP_TEAM_POSITION, getResources().getString(R.string.dummy)));
		mLog.setEmail(savedPref.getString(APP_EMAIL, getResources().getString(R.string.dummy)));
	}
	
	/**
	 * Calendar.MONTH is zero-based, so one is added to match the month numbers used elsewhere.
	 */
	private void getDate() {
		Calendar calendar = Calendar.getInstance();
		mCurYear = calendar.get(Calendar.YEAR);
		mCurMonth = calendar.get(Calendar.MONTH) + 1;
		mCurDay = calendar.get(Calendar.DAY_OF_MONTH);
	}
	
	/**
	 * Packs the date into one integer and turns it to text. For 2000, 7, 4: 20000000 + 700 + 4 =
	 * 20000704. Only a four-digit year gives the eight digits that setStartDateNoWord slices.
	 */
	private String changeDateFormat(int year, int month, int day) {
		int date = year * 10000 + month * 100 + day;
		String changedFormat = date + "";
		
		LogMgt.debug("date : " + changedFormat);
		return changedFormat;
	}
}
