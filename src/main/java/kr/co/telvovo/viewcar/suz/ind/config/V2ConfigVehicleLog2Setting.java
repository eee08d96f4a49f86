/*
 * Provides a settings screen where the user edits company, user, team and email details and picks
 * a company date range and a log-sending date range, all kept in the default SharedPreferences.
 * onCreate loads the selected vehicle info and opens a single editor, and every save call in the
 * class writes through that editor. onResume runs initView, which finds the views, shows stored
 * text values as hints and calls initDate and initButton, and then sends an analytics screen view.
 * Tapping a date row opens a dialog whose listener updates the shown text, the cached date fields
 * and the preference entries. Company dates are stored twice: once as display text joined by a
 * separator resource, and once as a compact eight-digit string that is parsed back by character
 * position.
 */
package kr.co.telvovo.viewcar.suz.ind.config;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.Calendar;

import kr.co.telvovo.viewcar.LogMgt;
import kr.co.telvovo.viewcar.R;
import kr.co.telvovo.viewcar.model.MVehicleInfo;
import kr.co.telvovo.viewcar.model.MVehicleLog;
import kr.co.telvovo.viewcar.tools.GoogleAnalyticsApplication;
import kr.co.telvovo.viewcar.tools.Tools;
import kr.co.telvovo.viewcar.widget.FontInputTextView;

/**
 * 
 *         환경설정>>>사용자및 사용정보 각종 사용자 및 운전자 설정을
 *         담당한다 1.회사명 2.회사사업번호 3.고객명 4.팀명 5.팀직위
 *         6.운전일보 전송 이메일 7.회사 사용 시작일\종료일 8.운전일보 전송 시작일\종료일
 */
public class V2ConfigVehicleLog2Setting extends FragmentActivity implements
		View.OnClickListener, CompoundButton.OnCheckedChangeListener,
		View.OnTouchListener {

	/**
	 * 선택한 차량정보
	 */
	private MVehicleInfo mInfo;

	/**
	 * 셋팅값 저장(프리퍼런스)
	 */
	private SharedPreferences savedPref;
	/**
	 * Created once in onCreate and passed to every Tools.saveDataToPreference call, so all
	 * listeners and setLogContents share it.
	 */
	private SharedPreferences.Editor mEditor;

	/**
	 * UI
	 */
	FontInputTextView mCompanyName;
	FontInputTextView mCompanyNumber;
	FontInputTextView mUserName;
	FontInputTextView mTeamName;
	FontInputTextView mTeamPosition;
	FontInputTextView mEmail;

	/**
	 * 프리퍼런스 ID
	 */
	public static final String APP_COMPANY_NAME = "company_name_id";
	public static final String APP_COMPANY_NUMBER = "company_number_id";
	public static final String APP_USER_NAME = "vidusername_id";
	public static final String APP_TEAM_NAME = "team_name_id";
	public static final String APP_TEAM_POSITION = "team_position_id";
	public static final String APP_EMAIL = "log_mail_id";

	/**
	 * Written by onCheckedChanged when the view with id check_email_sms is toggled.
	 */
	public static final String APP_CHECK_EMAIL_SMS = "check_email_sms_id";

	public static final String APP_COMPANY_START_DATE = "company_start_date_id";
	public static final String APP_COMPANY_END_DATE = "company_end_date_id";
	/**
	 * The NO_WORD keys hold the compact yyyyMMdd form of the company dates, which initDate slices
	 * by position. The keys without NO_WORD hold the separator-joined display text.
	 */
	public static final String APP_COMPANY_START_DATE_NO_WORD = "company_start_date_no_word_id";
	public static final String APP_COMPANY_END_DATE_NO_WORD = "company_end_date_no_word_id";
	public static final String APP_EMAIL_START_DATE = "email_start_date_id";
	public static final String APP_EMAIL_END_DATE = "email_end_date_id";

	/**
	 * 입력 정보
	 */
	// 회사 코드
	private String corpCode = "C000000";
	// 회사 사용 시작일
	TextView mCompanyStartDate;
	// 회사 사용 종료일
	TextView mCompanyEndDate;
	// 운전일보 전송 시작일
	TextView mVehicleLogStartDate;
	// 운전일보 전송 종료일
	TextView mVehicleLogEndDate;

	/**
	 * Filled only by setVehicleLog. It gets a new instance on each call.
	 */
	private MVehicleLog mLog;

	/**
	 * 날짜 관련(Year, Month, Day)
	 */
	int mStartYear;
	/**
	 * mStart* and mEnd* hold the company range with months counted 1 to 12. They are set either
	 * from the compact preference strings or by the date listeners, which add 1 to the picker
	 * month.
	 */
	int mStartMonth;
	int mStartDay;
	int mEndYear;
	int mEndMonth;
	int mEndDay;
	/**
	 * Today's date as strings from getDate. Month and day are zero-padded to two digits, so month
	 * 3 becomes "03".
	 */
	String mCurYear;
	String mCurMonth;
	String mCurDay;

	// 운전일보 전송 기간
	String mLogStartYear, mLogStartMonth, mLogStartDay;
	/**
	 * Seeded with today's padded strings by setLogDate. The log date listeners later store
	 * unpadded values, so a picked month 3 is kept as "3".
	 */
	String mLogEndYear, mLogEndMonth, mLogEndDay;

	Tracker mTracker;

	@Override
	protected void onCreate(@Nullable Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.v2_config_vehicle_log_2_setting);

		// 선택한 차량정보 가져온다
		mInfo = VIDSharedPreference.getInstance(getApplicationContext())
				.getSelectedVehicleInfo();

		// This is the same store that initView reads for hints and initDate reads for dates.
		savedPref = PreferenceManager.getDefaultSharedPreferences(this);
		mEditor = savedPref.edit();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// initView runs on every resume, not only in onCreate. Each return to the foreground
		// therefore re-reads hints from preferences and resets the log-sending dates to today.
		initView();

		// 애널리틱스 로그
		String dTAG = this.getClass().getName();
		// The cast needs the application class to be GoogleAnalyticsApplication. Any other
		// application class throws ClassCastException here.
		GoogleAnalyticsApplication application = (GoogleAnalyticsApplication) getApplication();
		mTracker = application.getDefaultTracker();
		// The screen name is the fully qualified class name of this activity.
		mTracker.setScreenName(dTAG);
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
	 * <pre>
	 * 화면 UI 처리 부분
	 * </pre>
	 */
	private void initView() {
		// 회사명
		mCompanyName = (FontInputTextView) findViewById(R.id.company_name);
		// 회사사업번호
		mCompanyNumber = (FontInputTextView) findViewById(R.id.company_number);
		// 고객명
		mUserName = (FontInputTextView) findViewById(R.id.user_name);
		// 팀명
		mTeamName = (FontInputTextView) findViewById(R.id.team_name);
		// 팀직위
		mTeamPosition = (FontInputTextView) findViewById(R.id.team_position);
		// 이메일(운전일보 전송 이메일 주소 설정)
		mEmail = (FontInputTextView) findViewById(R.id.log_email);

		// 탭을 하면 들어온다.
		mCompanyName.setOnTouchListener(this);
		// All six inputs share onTouch, which clears the hint, focuses the field and asks for the
		// soft keyboard.
		mCompanyNumber.setOnTouchListener(this);
		mUserName.setOnTouchListener(this);
		mTeamName.setOnTouchListener(this);
		mTeamPosition.setOnTouchListener(this);
		mEmail.setOnTouchListener(this);

		// 저장되어있던 값 불러오기
		mCompanyName.setHint(savedPref.getString(APP_COMPANY_NAME,
				getResources().getString(R.string.dummy)));
		// Stored values become hints, not text. A field the user never types into reads as empty
		// in setLogContents, so its stored value is left as it is.
		mCompanyNumber.setHint(savedPref.getString(APP_COMPANY_NUMBER,
				getResources().getString(R.string.dummy)));
		mUserName.setHint(savedPref.getString(APP_USER_NAME, getResources()
				.getString(R.string.dummy)));
		mTeamName.setHint(savedPref.getString(APP_TEAM_NAME, getResources()
				.getString(R.string.dummy)));
		mTeamPosition.setHint(savedPref.getString(APP_TEAM_POSITION,
				getResources().getString(R.string.dummy)));
		mEmail.setHint(savedPref.getString(APP_EMAIL, getResources().getString(
				R.string.dummy)));

		// 회사 사용시작기간
		mCompanyStartDate = (TextView) findViewById(R.id.company_start_date);
		// 회사 사용 종료일
		mCompanyEndDate = (TextView) findViewById(R.id.company_end_date);
		// 운전일보 전송 시작일
		mVehicleLogStartDate = (TextView) findViewById(R.id.email_send_start_date);
		// 운전일보 전송 종료일
		mVehicleLogEndDate = (TextView) findViewById(R.id.email_send_end_date);

		// These four rows are routed through onClick, which opens a date dialog with the matching
		// listener.
		mCompanyStartDate.setOnClickListener(this);
		mCompanyEndDate.setOnClickListener(this);
		mVehicleLogStartDate.setOnClickListener(this);
		mVehicleLogEndDate.setOnClickListener(this);

		// initDate must run after the findViewById calls above because it sets text on the date
		// views.
		initDate();
		initButton();
	}

	/**
	 * <pre>
	 * 프리퍼런스에 저장되어있는 날짜값을 뿌려준다. 날짜 데이터가 존재하지 않을 경우 
	 * 오늘 날짜를 TextView에 표시한다.
	 * </pre>
	 */
	private void initDate() {

		// getDate must run first, because the fallback values below and setLogDate all read
		// mCurYear, mCurMonth and mCurDay.
		getDate();

		// 1. 프리퍼런스 데이터를 뿌려주고
		String companyStartDate = savedPref.getString(APP_COMPANY_START_DATE,
				mCurYear + getString(R.string.send_vehicle_log_date_split)
						+ mCurMonth
						+ getString(R.string.send_vehicle_log_date_split)
						+ mCurDay);
		// If nothing is stored, today is used, joined with the send_vehicle_log_date_split
		// resource between year, month and day.
		String companyEndDate = savedPref.getString(APP_COMPANY_END_DATE,
				mCurYear + getString(R.string.send_vehicle_log_date_split)
						+ mCurMonth
						+ getString(R.string.send_vehicle_log_date_split)
						+ mCurDay);
		// 1.1 화면에 뿌려준다.
		mCompanyStartDate.setText(companyStartDate);
		mCompanyEndDate.setText(companyEndDate);
		// 2. YMD "-"제외 된 상태로 변경해 놓는다.
		String curdate = changeDateFormat(mCurYear, mCurMonth, mCurDay);
		// The fallback is today's padded parts concatenated, for example a four-digit year
		// followed by "03" and "07". That gives the eight characters the positional parsers need.
		String companyStartDateNoWord = savedPref.getString(
				APP_COMPANY_START_DATE_NO_WORD, curdate);
		String companyEndDateNoWord = savedPref.getString(
				APP_COMPANY_END_DATE_NO_WORD, curdate);

		// The parser reads characters 0 to 3, 4 to 5 and 6 to 7. A stored string shorter than
		// eight characters throws ArrayIndexOutOfBoundsException, and a non-digit there throws
		// NumberFormatException.
		setStartDateNoWord(companyStartDateNoWord);
		setEndtDateNoWord(companyEndDateNoWord);

		// 3. 로그전송기간을 설정해놓는다
		setLogDate();

		// 4. 화면에 뿌려준다.
		mVehicleLogStartDate.setText(mCurYear
				+ getString(R.string.send_vehicle_log_date_split) + mCurMonth
				+ getString(R.string.send_vehicle_log_date_split) + mCurDay);
		// The log-sending dates always show today here. Values stored under APP_EMAIL_START_DATE
		// and APP_EMAIL_END_DATE are not read back into these views.
		mVehicleLogEndDate.setText(mCurYear
				+ getString(R.string.send_vehicle_log_date_split) + mCurMonth
				+ getString(R.string.send_vehicle_log_date_split) + mCurDay);
	}

	/**
	 * <pre>
	 * YMD 변경 텍스트가 빠진 문자열을 Int Process
	 * </pre>
	 * 
	 * @param companyStartDate
	 */
	private void setStartDateNoWord(String companyStartDate) {

		// Only indexes 0 to 7 are used, so any characters after the eighth are ignored.
		char[] tmpDate = companyStartDate.toCharArray();

		// With the input "12340506", the year is "1234", the month is "05" and the day is "06".
		// Integer.parseInt accepts the leading zeros and gives 1234, 5 and 6.
		String tmpYear = String.valueOf(tmpDate[0]) + String.valueOf(tmpDate[1]) + String
				.valueOf(tmpDate[2]) + String.valueOf(tmpDate[3]);
		String tmpMonth = String.valueOf(tmpDate[4]) + String.valueOf(tmpDate[5]);
		String tmpDay = String.valueOf(tmpDate[6]) + String.valueOf(tmpDate[7]);

		mStartYear = Integer.parseInt(tmpYear);
		mStartMonth = Integer.parseInt(tmpMonth);
		mStartDay = Integer.parseInt(tmpDay);

		LogMgt.debug("Start tmpYear : -" + tmpYear + " tmpMonth : -" + tmpMonth
				+ " tmpDay : -" + tmpDay);
	}

	/**
	 * <pre>
	 * YMD 변경 텍스트가 빠진 문자열을 Int Process
	 * </pre>
	 * 
	 * @param companyEndDate
	 */
	private void setEndtDateNoWord(String companyEndDate) {

		// This uses the same fixed eight-character slicing as setStartDateNoWord but fills the
		// mEnd* fields.
		char[] tmpDate = companyEndDate.toCharArray();

		String tmpYear = String.valueOf(tmpDate[0]) + String.valueOf(tmpDate[1]) + String
				.valueOf(tmpDate[2]) + String.valueOf(tmpDate[3]);
		String tmpMonth = String.valueOf(tmpDate[4]) + String.valueOf(tmpDate[5]);
		String tmpDay = String.valueOf(tmpDate[6]) + String.valueOf(tmpDate[7]);

		mEndYear = Integer.parseInt(tmpYear);
		mEndMonth = Integer.parseInt(tmpMonth);
		mEndDay = Integer.parseInt(tmpDay);

		LogMgt.debug("End tmpYear : -" + tmpYear + " tmpMonth : -" + tmpMonth
				+ " tmpDay : -" + tmpDay);
	}

	/**
	 * <pre>
	 * YMD 변경 텍스트가 있는 문자열을 int로 변환
	 * </pre>
	 * 
	 * @param companyStartDate
	 */
	private void setStartDate(String companyStartDate) {
		// The input must contain the markers "년 ", "월 " and "일". For "1234년 5월 6일", the first
		// split gives "1234" and "5월 6일", then "5" and "6일", then "6". If a marker is missing, the
		// split returns one element and index 1 throws.
		String[] tmpYearArr = companyStartDate.split("년 ");
		String[] tmpMonthArr = tmpYearArr[1].split("월 ");
		String[] tmpDayArr = tmpMonthArr[1].split("일");

		String tmpYear = tmpYearArr[0];
		String tmpMonth = tmpMonthArr[0];
		String tmpDay = tmpDayArr[0];

		mStartYear = Integer.parseInt(tmpYear);
		mStartMonth = Integer.parseInt(tmpMonth);
		mStartDay = Integer.parseInt(tmpDay);

		LogMgt.debug("Start tmpYear : -" + tmpYear + " tmpMonth : -" + tmpMonth
				+ " tmpDay : -" + tmpDay);
	}

	/**
	 * <pre>
	 * * YMD 변경 텍스트가 있는 문자열을 int로 변환
	 * </pre>
	 * 
	 * @param companyEndDate
	 */
	private void setEndtDate(String companyEndDate) {
		// This parses the same marker format as setStartDate but fills the mEnd* fields.
		String[] tmpYearArr = companyEndDate.split("년 ");
		String[] tmpMonthArr = tmpYearArr[1].split("월 ");
		String[] tmpDayArr = tmpMonthArr[1].split("일");

		String tmpYear = tmpYearArr[0];
		String tmpMonth = tmpMonthArr[0];
		String tmpDay = tmpDayArr[0];

		mEndYear = Integer.parseInt(tmpYear);
		mEndMonth = Integer.parseInt(tmpMonth);
		mEndDay = Integer.parseInt(tmpDay);

		LogMgt.debug("End tmpYear : -" + tmpYear + " tmpMonth : -" + tmpMonth
				+ " tmpDay : -" + tmpDay);
	}

	/**
	 * <pre>
	 * 로그전송일자를 오늘 날짜로 설정후 DatePickerDialog에 사용할 값을 저장해놓는다.
	 * </pre>
	 */
	private void setLogDate() {
		// 전송 일자는 오늘 날짜로 설정한다.
		mLogStartYear = mCurYear;
		mLogStartMonth = mCurMonth;
		mLogStartDay = mCurDay;

		// The end date is set to the same day as the start date, so the default log range covers
		// one day.
		mLogEndYear = mCurYear;
		mLogEndMonth = mCurMonth;
		mLogEndDay = mCurDay;
	}

	/**
	 * <pre>
	 * Button UI 초기화
	 * </pre>
	 */
	private void initButton() {
		// 닫기
		findViewById(R.id.send_vehicle_log_modify_close)
				.setOnClickListener(this);
		// 저장
		findViewById(R.id.send_email_setting_save).setOnClickListener(this);
	}

	// CheckBox Listener(Setting AutoSend)
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Only the check_email_sms id is handled. Any other CompoundButton that uses this listener
		// is ignored.
		switch (buttonView.getId()) {
		// 자동전송 여부 확인 할때
		case R.id.check_email_sms:

			// Stores the checked state as a boolean under APP_CHECK_EMAIL_SMS each time the state
			// changes.
			Tools.saveDataToPreference(mEditor, APP_CHECK_EMAIL_SMS, isChecked);

			break;
		default:
			break;
		}
	}

	// Button Listener
	@Override
	public void onClick(View v) {
		// Dispatches on view id. The date rows open dialogs, and the two buttons either finish
		// directly or save and then finish.
		switch (v.getId()) {
		case R.id.company_start_date:
			// 회사 운영기간 아래에 시작기간을 설정후 팝업을 만들어준다.
			Tools.showDateDialog(this, R.string.date_company_year,
					R.string.confirm, R.string.close, mCompanyStartDateSetListener);
			break;

		// Both company dialogs use the same title resource. Only the listener decides which end of
		// the range is updated.
		case R.id.company_end_date:
			Tools.showDateDialog(this, R.string.date_company_year,
					R.string.confirm, R.string.close, mCompanyEndDateSetListener);
			break;

		case R.id.send_vehicle_log_modify_close:
			// Close finishes without calling setLogContents, so typed text is discarded. Dates
			// picked earlier were already passed to the editor by their listeners.
			finish();
			break;

		case R.id.email_send_start_date:
			Tools.showDateDialog(this, R.string.date_vehicle_log_term,
					R.string.confirm, R.string.close, mVehicleLogStartDateSetListener);
			break;

		case R.id.email_send_end_date:
			Tools.showDateDialog(this, R.string.date_vehicle_log_term,
					R.string.confirm, R.string.close, mVehicleLogEndDateSetListener);
			break;

		case R.id.send_email_setting_save:
			// setLogContents must run before finish, while the views still hold the typed text.
			setLogContents();
			finish();
			break;
		default:
			break;
		}
	}

	// Edit Listener(Touch와 Key Event 중 Touch Event로 처리한다)
	@Override
	public boolean onTouch(View v, MotionEvent event) {

		// The keyboard service is looked up on every touch, before the id switch.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		switch (v.getId()) {
		case R.id.company_name:
			// Clearing the hint stops the stored value, which is shown only as a hint, from
			// sitting behind the user's typing.
			mCompanyName.setHint("");
			mCompanyName.requestFocus();
			imm.showSoftInput(mCompanyName, InputMethodManager.SHOW_IMPLICIT);
			break;

		case R.id.company_number:
			mCompanyNumber.setHint("");
			mCompanyNumber.requestFocus();
			imm.showSoftInput(mCompanyNumber, InputMethodManager.SHOW_IMPLICIT);
			break;

		case R.id.user_name:
			mUserName.setHint("");
			mUserName.requestFocus();
			imm.showSoftInput(mUserName, InputMethodManager.SHOW_IMPLICIT);
			break;

		case R.id.team_name:
			mTeamName.setHint("");
			mTeamName.requestFocus();
			imm.showSoftInput(mTeamName, InputMethodManager.SHOW_IMPLICIT);
			break;

		case R.id.team_position:
			mTeamPosition.setHint("");
			mTeamPosition.requestFocus();
			imm.showSoftInput(mTeamPosition, InputMethodManager.SHOW_IMPLICIT);
			break;

		case R.id.log_email:
			mEmail.setHint("");
			mEmail.requestFocus();
			imm.showSoftInput(mEmail, InputMethodManager.SHOW_IMPLICIT);
			break;

		}
		// Returning false leaves the event unconsumed, so the view still gets its normal touch
		// handling, such as cursor placement.
		return false;
	}


	/**
	 * 입력된 LOG 내용을 프리퍼런스에 저장하는 메소드
	 */
	private void setLogContents() {
		// 회사정보를 저장해 놓는다.
		String companyName = mCompanyName.getText().toString();
		// All values are read from the views at save time. Text fields hold only what the user
		// typed, because stored values were set as hints.
		String companyNumber = mCompanyNumber.getText().toString();
		String userName = mUserName.getText().toString();
		String team = mTeamName.getText().toString();
		String teamPosition = mTeamPosition.getText().toString();
		String email = mEmail.getText().toString();

		// The date views always hold text after initDate, so all four dates are written on every
		// save. The log dates are saved as displayed, which is today unless the user picked
		// another date.
		String companyStartDate = mCompanyStartDate.getText().toString();
		String companyEndDate = mCompanyEndDate.getText().toString();
		String emailStartDate = mVehicleLogStartDate.getText().toString();
		String emailEndDate = mVehicleLogEndDate.getText().toString();

		// An empty field is skipped, so its previously stored preference value stays unchanged.
		if (companyName != null && companyName.length() > 0) {
			Tools.saveDataToPreference(mEditor, APP_COMPANY_NAME, companyName);
		}
		if (companyNumber != null && companyNumber.length() > 0) {
			Tools.saveDataToPreference(mEditor, APP_COMPANY_NUMBER,
					companyNumber);
		}
		if (userName != null && userName.length() > 0) {
			Tools.saveDataToPreference(mEditor, APP_USER_NAME, userName);
		}
		if (team != null && team.length() > 0) {
			Tools.saveDataToPreference(mEditor, APP_TEAM_NAME, team);
		}
		if (teamPosition != null && teamPosition.length() > 0) {
			Tools.saveDataToPreference(mEditor, APP_TEAM_POSITION, teamPosition);
		}
		if (email != null && email.length() > 0) {
			Tools.saveDataToPreference(mEditor, APP_EMAIL, email);
		}
		if (companyStartDate != null && companyStartDate.length() > 0) {
			Tools.saveDataToPreference(mEditor, APP_COMPANY_START_DATE,
					companyStartDate);
		}
		if (companyEndDate != null && companyEndDate.length() > 0) {
			Tools.saveDataToPreference(mEditor, APP_COMPANY_END_DATE,
					companyEndDate);
		}
		if (emailStartDate != null && emailStartDate.length() > 0) {
			Tools.saveDataToPreference(mEditor, APP_EMAIL_START_DATE,
					emailStartDate);
		}
		if (emailEndDate != null && emailEndDate.length() > 0) {
			Tools.saveDataToPreference(mEditor, APP_EMAIL_END_DATE,
					emailEndDate);
		}
	}

	/**
	 * LOG 내용 저장을 위한 메소드
	 */
	private void setVehicleLog() {
		// A new MVehicleLog is built on each call, so it never carries values from an earlier
		// build.
		mLog = new MVehicleLog();

		// 회사 운영기간 저장
		String companyStartDate = changeDateFormat(mStartYear, mStartMonth,
				mStartDay);
		// The company dates come from the parsed int fields, not from the display strings.
		mLog.setCompanyStartDate(companyStartDate);

		String companyEndDate = changeDateFormat(mEndYear, mEndMonth, mEndDay);
		mLog.setCompanyEndDate(companyEndDate);

		// Each text value falls back to the dummy string resource when its key has never been
		// stored.
		mLog.setCompanyName(savedPref.getString(APP_COMPANY_NAME,
				getResources().getString(R.string.dummy)));
		mLog.setCompanyNumber(savedPref.getString(APP_COMPANY_NUMBER,
				getResources().getString(R.string.dummy)));
		mLog.setUserName(savedPref.getString(APP_USER_NAME, getResources()
				.getString(R.string.dummy)));
		mLog.setTeamName(savedPref.getString(APP_TEAM_NAME, getResources()
				.getString(R.string.dummy)));
		mLog.setTeamPosition(savedPref.getString(APP_TEAM_POSITION,
				getResources().getString(R.string.dummy)));
		mLog.setEmail(savedPref.getString(APP_EMAIL, getResources().getString(
				R.string.dummy)));
	}

	/**
	 * <pre>
	 * 현재 날짜를 년\월\일 문자열(월, 일은 두 자리)로 저장한다.
	 * </pre>
	 */
	private void getDate() {

		// Calendar.getInstance uses the device's default time zone and locale to decide what today
		// is.
		Calendar startCal = Calendar.getInstance();
		// Start
		mCurYear = String.valueOf(startCal.get(Calendar.YEAR));

		// Calendar.MONTH counts from 0, so 1 is added to get months 1 to 12.
		int tmpMonth = startCal.get(Calendar.MONTH) + 1;
		// Months below 10 are padded to two characters, so the compact string stays eight
		// characters long.
		if (tmpMonth < 10)
			mCurMonth = "0" + String.valueOf(tmpMonth);
		else
			mCurMonth = String.valueOf(tmpMonth);

		// The day is padded in the same way, so day 7 becomes "07".
		int tmpDay = startCal.get(Calendar.DAY_OF_MONTH);
		if (tmpDay < 10)
			mCurDay = "0" + String.valueOf(tmpDay);
		else
			mCurDay = String.valueOf(tmpDay);
	}

	/**
	 * <pre>
	 *  DatePicker 값(월은 0부터)을 화면 표시용 날짜 문자열로 변환
	 * </pre>
	 * 
	 * @param year
	 * @param monthOfYear
	 * @param dayOfMonth
	 * @return 화면 표시용 날짜 문자열
	 */
	private String changeDateString(int year, int monthOfYear, int dayOfMonth) {
		String tmpYear = String.valueOf(year);
		// DatePicker months start at 0, so the picker month 2 becomes month 3 and is shown as
		// "03".
		monthOfYear += 1;
		String tmpMonth;
		String tmpDay;

		if (monthOfYear < 10)
			tmpMonth = "0" + String.valueOf(monthOfYear);
		else
			tmpMonth = String.valueOf(monthOfYear);

		// Padding keeps every display string the same width, for example day 5 becomes "05".
		if (dayOfMonth < 10)
			tmpDay = "0" + String.valueOf(dayOfMonth);
		else
			tmpDay = String.valueOf(dayOfMonth);

		// The parts are joined with the same separator resource that initDate uses, so picked
		// dates match the default format.
		String selectedDate = tmpYear
				+ getString(R.string.send_vehicle_log_date_split) + tmpMonth
				+ getString(R.string.send_vehicle_log_date_split) + tmpDay;

		return selectedDate;
	}

	/**
	 * <pre>
	 * 날짜변경 메소드오버로딩 1 : 년\월\일 형태를 yyyyMMdd 문자열로 변환
	 * </pre>
	 * 
	 * @param year
	 * @param month
	 * @param day
	 * @return yyyyMMdd 문자열
	 */
	private String changeDateFormat(int year, int month, int day) {
		// Each part lands in its own decimal places without any string padding. For example,
		// 1234*10000 + 5*100 + 6 = 12340506. A year of at least 1000 gives eight digits.
		int date = (year * 10000) + (month * 100) + day;
		String changedFormat = "" + date;

		LogMgt.debug("date : " + changedFormat);

		return changedFormat;
	}

	// 메소드 오버로딩 2
	private String changeDateFormat(String year, String month, String day) {
		// Plain concatenation, so the caller must pass padded parts. An unpadded "5" as the month
		// would give a seven-character result.
		String changedFormat = "" + year + month + day;

		LogMgt.debug("date : " + changedFormat);

		return changedFormat;
	}

	/**
	 * 회사사업기간설정 Date Listener
	 */
	private DatePickerDialog.OnDateSetListener mCompanyStartDateSetListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {

			// The display string is built from the raw picker month, and changeDateString adds 1
			// to it internally.
			String selectedDate = changeDateString(year, monthOfYear, dayOfMonth);

			// 날짜 데이터를 화면에 뿌려준다.
			mCompanyStartDate.setText(selectedDate);
			// 날짜 데이터를 프리퍼런스 형태로 저장한다.

			mStartYear = year;
			// The month is stored as 1 to 12, matching what setStartDateNoWord parses from the
			// compact string.
			mStartMonth = monthOfYear + 1;
			mStartDay = dayOfMonth;

			String startDate = changeDateFormat(year, monthOfYear + 1,
					dayOfMonth);

			// Both forms are written together so the display key and the NO_WORD key that initDate
			// reads describe the same date.
			Tools.saveDataToPreference(mEditor, APP_COMPANY_START_DATE,
					selectedDate);
			Tools.saveDataToPreference(mEditor, APP_COMPANY_START_DATE_NO_WORD,
					startDate);
		}
	};

	private DatePickerDialog.OnDateSetListener mCompanyEndDateSetListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {

			// This mirrors the start listener but updates the end view, the mEnd* fields and the
			// end keys.
			String selectedDate = changeDateString(year, monthOfYear, dayOfMonth);
			// 날짜 데이터를 화면에 뿌려준다.
			mCompanyEndDate.setText(selectedDate);

			// The month is stored 1-based to match setEndtDateNoWord.
			mEndYear = year;
			mEndMonth = monthOfYear + 1;
			mEndDay = dayOfMonth;

			String endDate = changeDateFormat(year, monthOfYear + 1, dayOfMonth);

			// 날짜 데이터를 프리퍼런스 형태로 저장한다.
			Tools.saveDataToPreference(mEditor, APP_COMPANY_END_DATE,
					selectedDate);
			// The compact yyyyMMdd form is what initDate slices by position on the next resume.
			Tools.saveDataToPreference(mEditor, APP_COMPANY_END_DATE_NO_WORD,
					endDate);
		}
	};

	/**
	 * 운전일보 전송 기간 Date Listener - 시작일
	 */
	private DatePickerDialog.OnDateSetListener mVehicleLogStartDateSetListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {

			// Only the display string is saved for log dates. No compact key exists for them.
			String selectedDate = changeDateString(year, monthOfYear, dayOfMonth);

			// String.valueOf gives no padding here, unlike the padded values from setLogDate, so
			// month 3 is kept as "3".
			mLogStartYear = String.valueOf(year);
			mLogStartMonth = String.valueOf(monthOfYear + 1);
			mLogStartDay = String.valueOf(dayOfMonth);

			mVehicleLogStartDate.setText(selectedDate);
			// This value is not read back by initDate, which always shows today in this row.
			Tools.saveDataToPreference(mEditor, APP_EMAIL_START_DATE,
					selectedDate);
		}
	};

	/**
	 * 운전일보 전송 기간 Date Listener - 종료일
	 */
	private DatePickerDialog.OnDateSetListener mVehicleLogEndDateSetListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {

			// This mirrors the log start listener for the end of the log-sending range.
			String selectedDate = changeDateString(year, monthOfYear, dayOfMonth);

			// These are also unpadded strings, so day 5 is kept as "5".
			mLogEndYear = String.valueOf(year);
			mLogEndMonth = String.valueOf(monthOfYear + 1);
			mLogEndDay = String.valueOf(dayOfMonth);

			mVehicleLogEndDate.setText(selectedDate);
			// Saved under APP_EMAIL_END_DATE. setLogContents writes this key again from the
			// displayed text on save.
			Tools.saveDataToPreference(mEditor, APP_EMAIL_END_DATE,
					selectedDate);
		}
	};

}
