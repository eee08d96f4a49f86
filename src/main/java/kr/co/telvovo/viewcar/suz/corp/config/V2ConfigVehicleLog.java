/*
 * Shows and edits the settings for a vehicle-log email, and sends that email through
 * OnceMQTTComms. Company, user, team, position and address fields live in the default
 * SharedPreferences under the APP_* keys. initView loads them into TextViews, Tools.inputDialog
 * edits them, and setVehicleLog reads them back when a log is built. Two date ranges are kept as
 * int triples: the company period, which is restored from stored yyyyMMdd strings and saved again
 * on each pick, and the log period, which is reset to today on every create. Both send buttons do
 * nothing unless the checkbox is ticked; otherwise a worker thread builds an MVehicleLog, sends
 * it, and shows a success or failure dialog on the UI thread.
 */
package kr.co.telvovo.viewcar.suz.corp.config;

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
 * - 운행일지
 *
 */
public class V2ConfigVehicleLog extends FragmentActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Vehicle chosen elsewhere and read once in onCreate; the send threads take the plate name
     * from it.
     */
    private MVehicleInfo mInfo;

    /**
     * Gate for both send actions; its state is persisted under APP_CHECK_EMAIL_SMS.
     */
    private CheckBox mCheckEmailSMS;

    private SharedPreferences savedPref;
    /**
     * Created once in onCreate and shared by every save made through Tools.saveDataToPreference,
     * including the saves from the date listeners and the checkbox.
     */
    private SharedPreferences.Editor mEditor;

    /**
     * Preference keys. initView and setVehicleLog read the same entries through literal strings
     * with identical values, so changing a constant's value without changing those literals would
     * split one setting across two keys.
     */
    public static final String APP_COMPANY_NAME = "company_name_id";
    public static final String APP_COMPANY_NUMBER = "company_number_id";
    public static final String APP_COMPANY_START_DATE = "company_start_date_id";
    public static final String APP_COMPANY_END_DATE = "company_end_date_id";
    public static final String APP_USER_NAME = "vidusername_id";
    public static final String APP_TEAM_NAME = "team_name_id";
    public static final String APP_TEAM_POSITION = "team_position_id";
    public static final String APP_EMAIL = "log_mail_id";
    public static final String APP_CHECK_EMAIL_SMS = "check_email_sms_id";
    /**
     * The _NO_WORD keys hold the yyyyMMdd form produced by changeDateFormat, while the plain date
     * keys hold the display text. Only the _NO_WORD form is parsed back into the int fields.
     */
    public static final String APP_COMPANY_START_DATE_NO_WORD = "company_start_date_no_word_id";
    public static final String APP_COMPANY_END_DATE_NO_WORD = "company_end_date_no_word_id";

    /**
     * Show the stored text settings; onClick passes each one to Tools.inputDialog together with
     * its key.
     */
    TextView mCompanyName;
    TextView mCompanyNumber;
    TextView mUserName;
    TextView mTeamName;
    TextView mTeamPosition;
    TextView mEmail;

    /**
     * Clickable date labels; a click opens a date dialog whose listener updates the label and the
     * matching int fields.
     */
    TextView mCompanyStartDate;
    TextView mCompanyEndDate;
    TextView mVehicleLogStartDate;
    TextView mVehicleLogEndDate;

    /**
     * Today's date from getDate, with the month already shifted into the range 1..12.
     */
    int mCurYear;
    int mCurMonth;
    int mCurDay;
    /**
     * Company period start and end, filled from preferences at startup and by the company date
     * listeners; setVehicleLog turns them into yyyyMMdd strings.
     */
    int mStartYear;
    int mStartMonth;
    int mStartDay;
    int mEndYear;
    int mEndMonth;
    int mEndDay;
    /**
     * Log period sent as startDate and endDate. These fields are set on the UI thread and read by
     * the send threads without a lock.
     */
    int mLogStartYear;
    int mLogStartMonth;
    int mLogStartDay;
    int mLogEndYear;
    int mLogEndMonth;
    int mLogEndDay;

    /**
     * Rebuilt by every setVehicleLog call; the send threads read it under the activity's monitor,
     * so each thread keeps the instance it just built.
     */
    private MVehicleLog mLog;
    /**
     * Default code; both send methods replace it from the "corp_code" preference before sending.
     */
    private String corpCode = "C000000";
    /**
     * Assigned in onResume. The send buttons use it to record a click event, so they rely on
     * onResume having run first.
     */
    Tracker mTracker;
    @Override
    protected void onCreate(@Nullable Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.v2_config_vehicle_log);

        // mInfo is only read later, by the send threads; initView, further down, needs savedPref
        // from the next lines.
        mInfo = VIDSharedPreference
                .getInstance(getApplicationContext()).getSelectedVehicleInfo();

        // savedPref and mEditor must exist before initView, because every init step reads or
        // writes preferences.
        savedPref = PreferenceManager.getDefaultSharedPreferences(this);
        mEditor = savedPref.edit();

        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The screen name is the fully qualified class name, and a screen view is sent on every
        // resume, so each return to this screen counts again.
        String dTAG = getClass().getName();
        GoogleAnalyticsApplication application = (GoogleAnalyticsApplication) getApplication();
        mTracker = application.getDefaultTracker();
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

    private void initView(){
        mCompanyName = (TextView) findViewById(R.id.company_name);
        mCompanyNumber = (TextView) findViewById(R.id.company_number);
        mUserName = (TextView) findViewById(R.id.user_name);
        mTeamName = (TextView) findViewById(R.id.team_name);
        mTeamPosition = (TextView) findViewById(R.id.team_position);
        mEmail = (TextView) findViewById(R.id.log_email);

        // Each field falls back to R.string.dummy when its key has never been saved.
        mCompanyName.setText(savedPref.getString("company_name_id", getResources().getString(R.string.dummy)));
        mCompanyNumber.setText(savedPref.getString("company_number_id", getResources().getString(R.string.dummy)));
        mUserName.setText(savedPref.getString("vidusername_id", getResources().getString(R.string.dummy)));
        mTeamName.setText(savedPref.getString("team_name_id", getResources().getString(R.string.dummy)));
        mTeamPosition.setText(savedPref.getString("team_position_id", getResources().getString(R.string.dummy)));
        mEmail.setText(savedPref.getString("log_mail_id", getResources().getString(R.string.dummy)));

        mCompanyStartDate = (TextView) findViewById(R.id.company_start_date);
        mCompanyEndDate = (TextView) findViewById(R.id.company_end_date);
        mVehicleLogStartDate = (TextView) findViewById(R.id.vehicle_log_start_date);
        mVehicleLogEndDate = (TextView) findViewById(R.id.vehicle_log_end_date);

        // Date labels go through onClick like the buttons do; the switch on the view id tells them
        // apart.
        mCompanyStartDate.setOnClickListener(this);
        mCompanyEndDate.setOnClickListener(this);
        mVehicleLogStartDate.setOnClickListener(this);
        mVehicleLogEndDate.setOnClickListener(this);

        // initDate needs the date TextViews found above. initCheckBox comes last, so its listener
        // finds savedPref and mEditor ready.
        initDate();

        initButton();
        initCheckBox();
    }

    /** 현재 날짜 초기화 */
    private void initDate(){
        // getDate must run first, because the defaults below are built from mCurYear, mCurMonth
        // and mCurDay.
        getDate();
        // The labels show the saved display text, or, when nothing is saved, today's date built
        // from the year, month and day resources.
        String companyStartDate = savedPref.getString("company_start_date_id", mCurYear + getString(R.string.year) + " " + mCurMonth + getString(R.string.month) +" " + mCurDay+ getString(R.string.day));
        String companyEndDate = savedPref.getString("company_end_date_id", mCurYear + getString(R.string.year) + " " + mCurMonth + getString(R.string.month) +" " + mCurDay+ getString(R.string.day));
        mCompanyStartDate.setText(companyStartDate);
        mCompanyEndDate.setText(companyEndDate);


        // The int fields come from the _NO_WORD entries, not from the label text. Labels and
        // fields therefore agree only while both keys are saved together, as the company listeners
        // do.
        String curdate = changeDateFormat(mCurYear, mCurMonth, mCurDay);
        String companyStartDateNoWord = savedPref.getString("company_start_date_no_word_id", curdate);
        String companyEndDateNoWord = savedPref.getString("company_end_date_no_word_id", curdate);
        setStartDateNoWord(companyStartDateNoWord);
        setEndtDateNoWord(companyEndDateNoWord);

        // The log period is not stored, so each create resets it and its labels to today.
        setLogDate();
        mVehicleLogStartDate.setText(mCurYear + getString(R.string.year) + " " + mCurMonth + getString(R.string.month) +" " + mCurDay+ getString(R.string.day));
        mVehicleLogEndDate.setText(mCurYear + getString(R.string.year) + " " + mCurMonth + getString(R.string.month) +" " + mCurDay+ getString(R.string.day));
    }

    /** yyyyMMdd 형식으로 저장된 시작 날짜를 파싱 */
    private void setStartDateNoWord(String companyStartDate){
        // Reads fixed positions: chars 0-3 are the year, 4-5 the month and 6-7 the day. The input
        // needs at least eight characters, or the array access throws. parseInt drops leading
        // zeros, so the month digits 03 become 3.
        char[] tmpDate = companyStartDate.toCharArray();
        String tmpYear = String.valueOf(tmpDate[0]) + String.valueOf(tmpDate[1]) + String.valueOf(tmpDate[2]) + String.valueOf(tmpDate[3]);
        String tmpMonth = String.valueOf(tmpDate[4]) + String.valueOf(tmpDate[5]);
        String tmpDay = String.valueOf(tmpDate[6]) + String.valueOf(tmpDate[7]);
        // parseInt throws NumberFormatException if any of these slices holds a non-digit.
        mStartYear = Integer.parseInt(tmpYear);
        mStartMonth = Integer.parseInt(tmpMonth);
        mStartDay = Integer.parseInt(tmpDay);
        LogMgt.debug("Start tmpYear : -" + tmpYear +  " tmpMonth : -" + tmpMonth +  " tmpDay : -"+tmpDay);

    }

    /** yyyyMMdd 형식으로 저장된 종료 날짜를 파싱 */
    private void setEndtDateNoWord(String companyEndDate){
        // Same fixed-position split as setStartDateNoWord, filling the end fields instead.
        char[] tmpDate = companyEndDate.toCharArray();
        String tmpYear = String.valueOf(tmpDate[0]) + String.valueOf(tmpDate[1]) + String.valueOf(tmpDate[2]) + String.valueOf(tmpDate[3]);
        String tmpMonth = String.valueOf(tmpDate[4]) + String.valueOf(tmpDate[5]);
        String tmpDay = String.valueOf(tmpDate[6]) + String.valueOf(tmpDate[7]);
        mEndYear = Integer.parseInt(tmpYear);
        mEndMonth = Integer.parseInt(tmpMonth);
        mEndDay = Integer.parseInt(tmpDay);
        LogMgt.debug("End tmpYear : -" + tmpYear +  " tmpMonth : -" + tmpMonth +  " tmpDay : -"+tmpDay);

    }


    /** ~년 ~월 ~일 형식의 시작 날짜를 파싱 */
    private void setStartDate(String companyStartDate){
        // Splits a display string of the form year년 month월 day일 on its unit markers. The first
        // split yields the year and the remainder, the second the month and the remainder, and the
        // third the day. The first two markers must be followed by a space exactly as written;
        // otherwise index 1 does not exist and an exception follows.
        String[] tmpYearArr = companyStartDate.split("년 ");
        String[] tmpMonthArr = tmpYearArr[1].split("월 ");
        String[] tmpDayArr = tmpMonthArr[1].split("일");

        String tmpYear = tmpYearArr[0];
        String tmpMonth = tmpMonthArr[0];
        String tmpDay = tmpDayArr[0];
        mStartYear = Integer.parseInt(tmpYear);
        mStartMonth = Integer.parseInt(tmpMonth);
        mStartDay = Integer.parseInt(tmpDay);

        LogMgt.debug("Start tmpYear : -" + tmpYear +  " tmpMonth : -" + tmpMonth +  " tmpDay : -"+tmpDay);

    }
    /** ~년 ~월 ~일 형식의 종료 날짜를 파싱 */
    private void setEndtDate(String companyEndDate){
        // Same three splits as setStartDate, filling the end fields.
        String[] tmpYearArr = companyEndDate.split("년 ");
        String[] tmpMonthArr = tmpYearArr[1].split("월 ");
        String[] tmpDayArr = tmpMonthArr[1].split("일");

        String tmpYear = tmpYearArr[0];
        String tmpMonth = tmpMonthArr[0];
        String tmpDay = tmpDayArr[0];
        mEndYear = Integer.parseInt(tmpYear);
        mEndMonth = Integer.parseInt(tmpMonth);
        mEndDay = Integer.parseInt(tmpDay);
        LogMgt.debug("End tmpYear : -" + tmpYear +  " tmpMonth : -" + tmpMonth +  " tmpDay : -"+tmpDay);

    }

    /** 운행일지 Date 초기화 */
    private void setLogDate(){
        // Copies today into both ends of the log period, so a send made without picking dates
        // covers a single day.
        mLogStartYear = mCurYear;
        mLogStartMonth = mCurMonth;
        mLogStartDay = mCurDay;
        mLogEndYear = mCurYear;
        mLogEndMonth = mCurMonth;
        mLogEndDay = mCurDay;
    }
    /** 버튼 초기화 */
    private void initButton() {
        // Every button shares this activity as its listener, and onClick decides what to do by
        // view id.
        findViewById(R.id.company_name_change).setOnClickListener(this);
        findViewById(R.id.company_number_change).setOnClickListener(this);
        findViewById(R.id.user_name_change).setOnClickListener(this);
        findViewById(R.id.team_name_change).setOnClickListener(this);
        findViewById(R.id.team_position_change).setOnClickListener(this);
        findViewById(R.id.email_change).setOnClickListener(this);

        findViewById(R.id.send_email).setOnClickListener(this);
        findViewById(R.id.send_email_start_end).setOnClickListener(this);
    }

    /** 체크박스 초기화 */
    private void initCheckBox(){
        mCheckEmailSMS = (CheckBox)findViewById(R.id.check_email_sms) ;
        // The listener is attached before the stored state is applied. Restoring true therefore
        // triggers onCheckedChanged, which stores the same value again; restoring false on an
        // unchecked box triggers nothing.
        mCheckEmailSMS.setOnCheckedChangeListener(this);
        mCheckEmailSMS.setChecked(savedPref.getBoolean(APP_CHECK_EMAIL_SMS, false));
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The id check limits writes to this key to the email checkbox, even though it is the only
        // box wired here.
        if(buttonView.getId() == R.id.check_email_sms)
            Tools.saveDataToPreference(mEditor, APP_CHECK_EMAIL_SMS, isChecked);

    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.company_name_change:
                // Each text setting passes its TextView, savedPref and its key with the type
                // "string"; setVehicleLog later reads the value stored under that same key.
                Tools.inputDialog(
                        this,
                        mCompanyName,
                        R.string.vehicle_log_set_company_name,
                        R.string.vehicle_log_insert_company_name,
                        savedPref,
                        V2ConfigVehicleLog.APP_COMPANY_NAME,
                        "string");
                break;
            case R.id.company_number_change:
                Tools.inputDialog(
                        this,
                        mCompanyNumber,
                        R.string.vehicle_log_set_company_number,
                        R.string.vehicle_log_insert_company_number,
                        savedPref,
                        V2ConfigVehicleLog.APP_COMPANY_NUMBER,
                        "string");
                break;
            case R.id.company_start_date:
                // Start and end share a dialog title; the listener passed in decides which fields
                // and keys the picked date updates.
                Tools.showDateDialog(this, R.string.date_company_year, R.string.confirm, R.string.close, mCompanyStartDateSetListener);
                break;
            case R.id.company_end_date:
                Tools.showDateDialog(this, R.string.date_company_year, R.string.confirm, R.string.close, mCompanyEndDateSetListener);
                break;
            case R.id.user_name_change:
                Tools.inputDialog(
                        this,
                        mUserName,
                        R.string.vehicle_log_set_user_name,
                        R.string.vehicle_log_insert_user_name,
                        savedPref, V2ConfigVehicleLog.APP_USER_NAME,
                        "string");
                break;
            case R.id.team_name_change:
                Tools.inputDialog(
                        this,
                        mTeamName,
                        R.string.vehicle_log_set_team_name,
                        R.string.vehicle_log_insert_team_name,
                        savedPref,
                        V2ConfigVehicleLog.APP_TEAM_NAME,
                        "string");
                break;
            case R.id.team_position_change:
                Tools.inputDialog(
                        this,
                        mTeamPosition,
                        R.string.vehicle_log_set_team_position,
                        R.string.vehicle_log_insert_team_position,
                        savedPref,
                        V2ConfigVehicleLog.APP_TEAM_POSITION,
                        "string");
                break;
            case R.id.email_change:
                Tools.inputDialog(
                        this,
                        mEmail,
                        R.string.vehicle_log_set_log_email,
                        R.string.vehicle_log_insert_log_email,
                        savedPref,
                        V2ConfigVehicleLog.APP_EMAIL,
                        "string");
                break;
            case R.id.vehicle_log_start_date:
                Tools.showDateDialog(this, R.string.date_vehicle_log_term, R.string.confirm, R.string.close, mVehicleLogStartDateSetListener);
                break;
            case R.id.vehicle_log_end_date:
                Tools.showDateDialog(this, R.string.date_vehicle_log_term, R.string.confirm, R.string.close, mVehicleLogEndDateSetListener);
                break;
            case R.id.send_email:
                // The click event is sent before sendEmail runs, even when an unchecked box turns
                // the send into a no-op.
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Button")
                        .setAction("운행일지 전송 Button")
                        .build());
                sendEmail();
                break;
            case R.id.send_email_start_end:
                // Same pattern, with the action text naming the variant that includes start and
                // end points.
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Button")
                        .setAction("운행일지 (출발지/도착지 포함) 전송 Button")
                        .build());
                sendEmailWithStartEndPoint();
                break;
        }

    }

    /**
     * 운행일지 메일 보내기
     */
    private void sendEmail(){
        // With the box unchecked, no thread is started and no dialog appears.
        if(mCheckEmailSMS.isChecked()){
            new Thread(new Runnable() {
                // Stays 0 unless sendVehicleLogEmail returns. The UI step treats only 1 as
                // success, so an unusable network or any caught exception ends in the failure
                // dialog.
                int result = 0;
                @Override
                public void run() {
                    if(V2ConfigVehicleLog.class == null)
                        return;
                    if(getApplicationContext() == null)
                        return;
                    // A new OnceMQTTComms is created for each send. When isUsableNetwork is false,
                    // the send is skipped but the result dialog still runs.
                    OnceMQTTComms theNetworkService = new OnceMQTTComms(getApplicationContext());
                    if (theNetworkService.isUsableNetwork(getApplicationContext()) == true) {

                        String carNumber = mInfo.getPlatename();

                        // The log period ints are formatted here on the worker thread, using
                        // whatever values the UI listeners last stored.
                        String startDate = changeDateFormat(mLogStartYear, mLogStartMonth, mLogStartDay);
                        String endDate = changeDateFormat(mLogEndYear, mLogEndMonth, mLogEndDay);
                        // Uses the unqualified V2PersonalPrefer, whereas
                        // sendEmailWithStartEndPoint names the one in the ind.config package.
                        String PhoneNumber = V2PersonalPrefer.getMyPhoneNumber(getApplicationContext());
                        corpCode = savedPref.getString("corp_code", "C000000");

                        MVehicleLog log;
                        // Building and reading mLog under one lock stops a concurrent send from
                        // swapping mLog between the two steps.
                        synchronized (V2ConfigVehicleLog.this) {
                            setVehicleLog();
                            log = mLog;
                        }

                        try {
                            // The five catch clauses only print the stack trace, so result keeps
                            // 0.
                            result = theNetworkService.sendVehicleLogEmail(log, carNumber, PhoneNumber, corpCode, startDate, endDate);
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
                    // Dialogs must be shown on the UI thread, so the result is handed over through
                    // runOnUiThread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            if(result==1){
                                Tools.showMessageDialog(V2ConfigVehicleLog.this, R.string.vehicle_log_dialog_title, R.string.vehicle_log_dialog_success, R.string.confirm);
                            }
                            else{
                                Tools.showMessageDialog(V2ConfigVehicleLog.this, R.string.vehicle_log_dialog_title, R.string.vehicle_log_dialog_fail, R.string.confirm);
                            }
                        }
                    });
                }
            }).start();
        }
    }

    /**
     * 운행일지 메일 보내기 with StartEnd Point
     */
    private void sendEmailWithStartEndPoint(){
        // Same flow as sendEmail; it differs only in the phone-number source and in the flag set
        // on the log before sending.
        if(mCheckEmailSMS.isChecked()){
            new Thread(new Runnable() {
                int result = 0;
                @Override
                public void run() {
                    if(V2ConfigVehicleLog.class == null)
                        return;
                    if(getApplicationContext() == null)
                        return;
                    OnceMQTTComms theNetworkService = new OnceMQTTComms(getApplicationContext());
                    if (theNetworkService.isUsableNetwork(getApplicationContext()) == true) {

                        String carNumber = mInfo.getPlatename();

                        String startDate = changeDateFormat(mLogStartYear, mLogStartMonth, mLogStartDay);
                        String endDate = changeDateFormat(mLogEndYear, mLogEndMonth, mLogEndDay);
                        String PhoneNumber = kr.co.telvovo.viewcar.suz.ind.config.V2PersonalPrefer.getMyPhoneNumber(getApplicationContext());
                        // Reloads corpCode on every send that includes points, as sendEmail does.
                        corpCode = savedPref.getString("corp_code", "C000000");

                        // The flag below is set on this local reference after the lock is
                        // released, so it reaches only this send's log, even if another send
                        // rebuilds mLog meanwhile.
                        MVehicleLog log;
                        synchronized (V2ConfigVehicleLog.this) {
                            setVehicleLog();
                            log = mLog;
                        }

                        // 출발지/도착지 위치 포함
                        log.setAddAddr("1");

                        try {
                            result = theNetworkService.sendVehicleLogEmail(log, carNumber, PhoneNumber, corpCode, startDate, endDate);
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
                    // Result handling matches sendEmail: 1 shows success and any other value shows
                    // failure.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            if(result==1){
                                Tools.showMessageDialog(V2ConfigVehicleLog.this, R.string.vehicle_log_dialog_title, R.string.vehicle_log_dialog_success, R.string.confirm);
                            }
                            else{
                                Tools.showMessageDialog(V2ConfigVehicleLog.this, R.string.vehicle_log_dialog_title, R.string.vehicle_log_dialog_fail, R.string.confirm);
                            }
                        }
                    });
                }
            }).start();
        }
    }

    /** 운행일지 객체 설정*/
    private void setVehicleLog(){
        // A fresh object is made on each call, so fields from an earlier send never carry over.
        // Both callers hold the activity's monitor while calling this.
        mLog = new MVehicleLog();
        // Company dates go out as yyyyMMdd strings built from the int fields, not from the stored
        // display text.
        String companyStartDate = changeDateFormat(mStartYear, mStartMonth, mStartDay);
        mLog.setCompanyStartDate(companyStartDate);
        String companyEndDate = changeDateFormat(mEndYear, mEndMonth, mEndDay);
        mLog.setCompanyEndDate(companyEndDate);

        // Text settings are read fresh from preferences rather than from the TextViews, so only
        // saved values are sent.
        mLog.setCompanyName(savedPref.getString("company_name_id", getResources().getString(R.string.dummy)));
        mLog.setCompanyNumber(savedPref.getString("company_number_id", getResources().getString(R.string.dummy)));
        mLog.setUserName(savedPref.getString("vidusername_id", getResources().getString(R.string.dummy)));
        mLog.setTeamName(savedPref.getString("team_name_id", getResources().getString(R.string.dummy)));
        mLog.setTeamPosition(savedPref.getString("team_position_id", getResources().getString(R.string.dummy)));
        mLog.setEmail(savedPref.getString("log_mail_id", getResources().getString(R.string.dummy)));
    }


    /** 현재 날짜 가져오기 */
    private void getDate(){
        Calendar c = Calendar.getInstance();
        mCurYear = c.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, with January as 0, hence the +1 to match the 1..12 months
        // used everywhere else.
        mCurMonth = c.get(Calendar.MONTH)+1;
        mCurDay = c.get(Calendar.DAY_OF_MONTH);
    }


    //Date Picker Dialog
    /**
     * @description 회사시용 기간 설정 (시작날자)
     */
    private DatePickerDialog.OnDateSetListener mCompanyStartDateSetListener =
            new DatePickerDialog.OnDateSetListener () {
                public void onDateSet(DatePicker view, int year, int monthOfYear,int dayOfMonth) {
                    // DatePicker's monthOfYear is zero-based, so it is shifted by one both in the
                    // label and in mStartMonth.
                    String tmpDate = year + getString(R.string.year) + " " + (monthOfYear + 1) + getString(R.string.month) +" " + dayOfMonth+ getString(R.string.day);
                    mCompanyStartDate.setText(tmpDate);
                    mStartYear = year;
                    mStartMonth = monthOfYear + 1;
                    mStartDay = dayOfMonth;

                    String companyStartDateNoWord = changeDateFormat(mStartYear, mStartMonth, mStartDay);
                    // Both forms are stored: the display text restores the label, and the yyyyMMdd
                    // form restores the int fields in initDate.
                    Tools.saveDataToPreference(mEditor, APP_COMPANY_START_DATE, tmpDate);
                    Tools.saveDataToPreference(mEditor, APP_COMPANY_START_DATE_NO_WORD, companyStartDateNoWord);
                }
            };

    /**
     * @description 회사시용 기간 설정 (종료날자)
     */
    private DatePickerDialog.OnDateSetListener mCompanyEndDateSetListener =
            new DatePickerDialog.OnDateSetListener () {
                public void onDateSet(DatePicker view, int year, int monthOfYear,int dayOfMonth) {
                    // Mirror of the start listener, for the end of the company period.
                    String tmpDate = year + getString(R.string.year) + " " + (monthOfYear + 1) + getString(R.string.month) +" " + dayOfMonth+ getString(R.string.day);
                    mCompanyEndDate.setText(tmpDate);
                    mEndYear = year;
                    mEndMonth = monthOfYear + 1;
                    mEndDay = dayOfMonth;

                    String companyEndDateNoWord = changeDateFormat(mEndYear, mEndMonth, mEndDay);
                    Tools.saveDataToPreference(mEditor, APP_COMPANY_END_DATE, tmpDate);
                    Tools.saveDataToPreference(mEditor, APP_COMPANY_END_DATE_NO_WORD, companyEndDateNoWord);
                }
            };

    /**
     * @description 운행일지 기간 설정 (시작날자)
     */
    private DatePickerDialog.OnDateSetListener mVehicleLogStartDateSetListener =
            new DatePickerDialog.OnDateSetListener () {
                public void onDateSet(DatePicker view, int year, int monthOfYear,int dayOfMonth) {
                    // Log period picks update only the fields and the label. Nothing is saved, so
                    // both reset to today on the next create.
                    String date = year + getString(R.string.year) + " " + (monthOfYear + 1) + getString(R.string.month) +" " + dayOfMonth+ getString(R.string.day);
                    mLogStartYear = year;
                    mLogStartMonth = monthOfYear + 1;
                    mLogStartDay = dayOfMonth;
                    mVehicleLogStartDate.setText(date);
                }
            };

    /**
     * @description 운행일지 기간 설정 (종료날자)
     */
    private DatePickerDialog.OnDateSetListener mVehicleLogEndDateSetListener =
            new DatePickerDialog.OnDateSetListener () {
                public void onDateSet(DatePicker view, int year, int monthOfYear,int dayOfMonth) {
                    // Same zero-based month shift as the start listener; again nothing is written
                    // to preferences.
                    String date = year + getString(R.string.year) + " " + (monthOfYear + 1) + getString(R.string.month) +" " + dayOfMonth+ getString(R.string.day);
                    mLogEndYear = year;
                    mLogEndMonth = monthOfYear + 1;
                    mLogEndDay = dayOfMonth;

                    mVehicleLogEndDate.setText(date);
                }
            };


    /**
     * 날짜를 yyyyMMdd 형식의 문자열로 바꿔서 리턴
     *
     * @return yyyyMMdd 형식이 된 날짜를 리턴한다.
     */
    private String changeDateFormat(int year, int month, int day) {
        // Packs the date into one int. Month 3 and day 9 add 300 and 9, so the last four digits
        // read 0309 and single-digit parts gain their leading zero. A four-digit year fills the
        // top digits, giving exactly eight characters, which the fixed-position parsers need; a
        // year below 1000 gives fewer.
        int date = (year)*10000 + (month)*100 + day;
        String changedFormat = ""+date;
        LogMgt.debug("date : " + changedFormat);
        return changedFormat;
    }
}
