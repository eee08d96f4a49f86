/*
 * Runs the first user step of setup: it shows the stored phone number, takes a name, birth date,
 * gender and three agreement checkboxes, and gates moving on. Checkbox changes set boolean flags
 * through onCheckedChanged, and the next button reads those flags together with the typed name.
 * Gender and birth date are written to the default shared preferences as soon as they are picked.
 * Name and phone number are written only when next succeeds, just before V2SetupUsage is pushed in
 * VIRGIN_INSTALL mode. Each resume reports a screen view to the Analytics tracker.
 */
package kr.co.telvovo.viewcar.suz.corp.setup;

import android.app.DatePickerDialog;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import kr.co.telvovo.viewcar.LogMgt;
import kr.co.telvovo.viewcar.R;
import kr.co.telvovo.viewcar.suz.corp.config.V2PersonalPrefer;
import kr.co.telvovo.viewcar.tools.GoogleAnalyticsApplication;
import kr.co.telvovo.viewcar.tools.Tools;
import kr.co.telvovo.viewcar.widget.FontInputTextView;
import kr.co.telvovo.viewcar.widget.FontTextView;

public class V2SetupUser extends SetupFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, View.OnTouchListener {

	/**
	 * Used as the log tag for this fragment's debug output.
	 */
	public static final String fTAG = "SETUP_1_USER";

	/**
	 * Creates the fragment with no arguments, so all state comes from preferences and user input.
	 */
	public static V2SetupUser newInstance() {
		V2SetupUser f = new V2SetupUser();

		return f;
	}

	private FontInputTextView mUserName;
	private FontTextView mUserPhoneNumber;
	private TextView mUserBirthDate;
	private DetailPopup detailPopup;
	private CheckBox serviceClause, privateInfo, GPSInfo;

	/**
	 * Sends a screen-view hit named after the runtime class name each time the fragment resumes,
	 * not only on first display.
	 */
	@Override
	public void onResume() {
		super.onResume();

		String dTAG = getClass().getName();
		// Google Analytics
		GoogleAnalyticsApplication application = (GoogleAnalyticsApplication) getActivity().getApplication();

		Tracker mTracker = application.getDefaultTracker();
		mTracker.setScreenName(dTAG);
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());
	}

	/**
	 * Assigned in onCreateView; onClick writes the name and phone number through this editor when
	 * the next button is accepted.
	 */
	public SharedPreferences savedPref;
	public SharedPreferences.Editor editor;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.v2_suz_setup_view_user, container, false);

		savedPref = PreferenceManager.getDefaultSharedPreferences(getActivity());
		editor = savedPref.edit();

		mUserName = (FontInputTextView) view.findViewById(R.id.setup_user_name);
		// Hands touches on the name field to onTouch, which clears its hint.
		mUserName.setOnTouchListener(this);

		mUserPhoneNumber = (FontTextView) view.findViewById(R.id.setup_user_phone_number);
		// The phone number is display-only here and is read again from V2PersonalPrefer when next
		// is accepted.
		mUserPhoneNumber.setText(V2PersonalPrefer.getMyPhoneNumber(getActivity().getApplicationContext()));
		
		serviceClause = (CheckBox) view.findViewById(R.id.check_service_clause);
		privateInfo = (CheckBox) view.findViewById(R.id.check_private_info);
		GPSInfo = (CheckBox) view.findViewById(R.id.check_use_gps_info);

		// All three boxes share one listener, which uses the view id to pick which flag to update.
		serviceClause.setOnCheckedChangeListener(this);
		privateInfo.setOnCheckedChangeListener(this);
		GPSInfo.setOnCheckedChangeListener(this);

		mUserBirthDate = (TextView) view.findViewById(R.id.personal_user_birthdate);
		view.findViewById(R.id.detail_1).setOnClickListener(this);
		view.findViewById(R.id.detail_2).setOnClickListener(this);
		view.findViewById(R.id.detail_3).setOnClickListener(this);
		Tools.setOnClickListener(view, R.id.personal_user_birthdate, this);
		Tools.setOnClickListener(view, R.id.check_gender_man, this);
		Tools.setOnClickListener(view, R.id.check_gender_woman, this);

		// 수신 동의 상세내용
		String smsDetailDesc1 = getResources().getString(R.string.setup_receive_sms_detail_desc_1);
		String smsDetailDesc2 = getResources().getString(R.string.setup_receive_sms_detail_desc_2);
		String smsDetailDesc3 = getResources().getString(R.string.setup_receive_sms_detail_desc_2);
		String emailoDetailDesc1 = getResources().getString(R.string.setup_receive_email_detail_desc_1);
		String emailoDetailDesc2 = getResources().getString(R.string.setup_receive_email_detail_desc_2);
		String emailoDetailDesc3 = getResources().getString(R.string.setup_receive_email_detail_desc_2);
		// The red span runs from the end of the first text to its own length plus the second
		// text's length plus 2. For example, with lengths 10 and 5 the text is 17 chars and the
		// span covers 10 to 17, the blank lines and the whole second part.
		SpannableStringBuilder smsBuilder = new SpannableStringBuilder(smsDetailDesc1 + "\n\n" + smsDetailDesc2);
		smsBuilder.setSpan(new ForegroundColorSpan(Color.RED), smsDetailDesc1.length(),
				(smsDetailDesc1 + smsDetailDesc2).length() + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		SpannableStringBuilder emailBuilder = new SpannableStringBuilder(emailoDetailDesc1 + "\n\n"
				+ emailoDetailDesc2);
		emailBuilder.setSpan(new ForegroundColorSpan(Color.RED), emailoDetailDesc1.length(),
				(emailoDetailDesc1 + emailoDetailDesc2).length() + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		// Next
		view.findViewById(R.id.btn_next).setOnClickListener(this);

		return view;
	}

	/**
	 * All flags start false, so each box must be checked in this view instance before next is
	 * accepted.
	 */
	private boolean isServiceClause = false;
	private boolean isPrivateInfo = false;
	private boolean isGPSInfo = false;
	private boolean isSmsReceive = false;
	private boolean isEmailReceive = false;

	@Override
	public void onClick(View v) {
		// A transaction is begun on every click; only the detail cases pass it on to a popup's
		// show.
		FragmentManager fm = getActivity().getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();

		switch (v.getId()) {
		case R.id.personal_user_birthdate:			
			DialogDatePicker();
			break;
		case R.id.check_gender_man:
			saveGender(0);
			break;
		case R.id.check_gender_woman:
			saveGender(1);
			break;
		case R.id.btn_next:
			String userName = mUserName.getText().toString();
			// Rejects an empty name or a lone "-", but a whitespace-only name passes.
			if (userName.equals("") || userName.length() <= 0 || userName.equals("-")) {
				mUserName.setFocusable(true);
				Toast.makeText(getActivity(), "이름을 입력해주세요.", Toast.LENGTH_SHORT).show();
		
			} else {
				LogMgt.debug(fTAG, mUserName.getText() + "  " + userName);
				
				// All three agreements are required. Otherwise nothing is saved and the step does
				// not advance.
				if (isServiceClause && isPrivateInfo && isGPSInfo) {
					Tools.saveDataToPreference(editor, "vidusername_id", userName);
					Tools.saveDataToPreference(editor, "min_id", V2PersonalPrefer.getMyPhoneNumber(getActivity().getApplicationContext()));
					pushFragment(V2SetupUsage.newInstance(ActivitySetup.VIRGIN_INSTALL), true);
	
				} else {
					Toast.makeText(getActivity(), "이용 동의해주세요!", Toast.LENGTH_SHORT).show();
				}
			}
			break;
		// Each detail button shows its own text resource, and all three reuse the same popup tag.
		case R.id.detail_1:
			detailPopup = DetailPopup.newInstance(getResources().getString(R.string.setup_service_clause_desc));
			detailPopup.show(ft, "CONFIG_DIALOG_FRAGMENT");
			break;
		case R.id.detail_2:
			detailPopup = DetailPopup.newInstance(getResources().getString(R.string.setup_private_info_agreement_desc));
			detailPopup.show(ft, "CONFIG_DIALOG_FRAGMENT");
			break;
		case R.id.detail_3:
			detailPopup = DetailPopup.newInstance(getResources().getString(R.string.setup_service_lbs_desc));
			detailPopup.show(ft, "CONFIG_DIALOG_FRAGMENT");
			break;
		}
	}

	/**
	 * Receives 0 from the man button and 1 from the woman button, and writes it under "gender_id"
	 * through a fresh editor.
	 */
	private void saveGender(int i) {
		SharedPreferences mPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
		Editor mEditor = mPreferences.edit();

		Tools.saveDataToPreference(mEditor, "gender_id", i);
	}

	/**
	 * Opens the date dialog through Tools.showDateDialog. Nothing is stored until the listener's
	 * onDateSet runs.
	 */
	private void DialogDatePicker() {
		DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

				// DatePicker months are zero-based, hence the +1 here and below.
				String date_selected = String.valueOf(monthOfYear + 1) + " /" + String.valueOf(dayOfMonth) + " /"
						+ String.valueOf(year);
				SharedPreferences mPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
				Editor mEditor = mPreferences.edit();
				String birthDate = String.valueOf(year)+ getResources().getString(R.string.personal_pref_year);
				birthDate += String.valueOf(monthOfYear + 1) + getResources().getString(R.string.personal_pref_month);
				birthDate += String.valueOf(dayOfMonth) + getResources().getString(R.string.personal_pref_day);
				
				String birthDate2 = String.valueOf(year)
						+ String.valueOf(monthOfYear + 1)
						+ String.valueOf(dayOfMonth) ;
				Toast.makeText(getActivity().getApplicationContext(),
						"Selected Date is =" + date_selected + " " + birthDate, Toast.LENGTH_SHORT).show();
				
				// 생년월일을 숫자 문자열(yyyyMMdd)로도 저장
				int iBirth = year * 10000 + (monthOfYear + 1) * 100 + dayOfMonth;
				String strBirth = iBirth + "";
				
				// Saves the worded date and the digit form under separate keys, then shows the
				// worded date in the field.
				Tools.saveDataToPreference(mEditor, "birdate_id", birthDate);
				Tools.saveDataToPreference(mEditor, "birthdate_no_word_id", strBirth);
				mUserBirthDate.setText(birthDate);
				
			}
		};

		Tools.showDateDialog(getActivity(), R.string.date_birth_setting, R.string.confirm, R.string.close,
				mDateSetListener);
	}

	/**
	 * Keeps each agreement flag equal to its checkbox's current state, so unchecking one blocks
	 * next again.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
			case R.id.check_service_clause:
				isServiceClause = isChecked;
				break; 
				
			case R.id.check_private_info:
				isPrivateInfo = isChecked;
				break;
				
			case R.id.check_use_gps_info:
				isGPSInfo = isChecked;
				break;
		}
	}

	/**
	 * Logs and pushes the usage step directly, skipping the name and agreement checks and saving
	 * nothing. Neither parameter is read.
	 */
	public void setupUserTestDataSet(String userName, V2SetupUser act) {
		LogMgt.debug(fTAG, "before pushFragement");
		pushFragment(V2SetupUsage.newInstance(ActivitySetup.VIRGIN_INSTALL), true);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		LogMgt.debug(fTAG, "call onSaveInstaceState");
		super.onSaveInstanceState(outState);
	}

	/**
	 * Returns false so the touch is not consumed and the field still gets its normal focus and
	 * cursor handling.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent e) {
		switch (v.getId()) {
			case R.id.setup_user_name:
				mUserName.setHint("");
				break;				
		}
		return false;
	}
	
}
