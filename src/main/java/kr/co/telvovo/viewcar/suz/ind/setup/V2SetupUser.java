/*
 * Runs the first-time-setup screen that collects the user's name, birth date, blood type and
 * gender, plus three consent checkboxes, before moving on to the usage step. onCreateView binds
 * the widgets and creates the shared preference editor, so every click handler assumes the view
 * was created first. onClick routes each tap by view id: to date or list dialogs that write into
 * the default SharedPreferences and refresh a label, to a detail popup, or to the next-step check.
 * The next button proceeds only when the name is filled and all three consent flags are set, then
 * saves the name and phone number and pushes V2SetupUsage with VIRGIN_INSTALL.
 */
package kr.co.telvovo.viewcar.suz.ind.setup;

import android.app.DatePickerDialog;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import kr.co.telvovo.viewcar.LogMgt;
import kr.co.telvovo.viewcar.R;
import kr.co.telvovo.viewcar.suz.ind.config.V2PersonalPrefer;
import kr.co.telvovo.viewcar.tools.GoogleAnalyticsApplication;
import kr.co.telvovo.viewcar.tools.Tools;
import kr.co.telvovo.viewcar.widget.FontInputTextView;
import kr.co.telvovo.viewcar.widget.FontTextView;

public class V2SetupUser extends SetupFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, View.OnTouchListener {
  public static final String fTAG = "SETUP_1_USER";
  /**
   * Obtained once in onCreateView from savedPref; the blood type dialog and the next button both
   * write through this editor.
   */
  public SharedPreferences.Editor editor;
  public SharedPreferences savedPref;

  private FontTextView mUserPhoneNumber;
  private FontInputTextView mUserName;
  private TextView mUserBirthDate;
  private TextView mUserBloodType;
  
  private CheckBox serviceClause;
  private CheckBox privateInfo;
  private CheckBox GPSInfo;

  private DetailPopup detailPopup;

  /**
   * These start false and change only through onCheckedChanged, so the next button refuses until
   * each consent box has fired a checked change.
   */
  private boolean isServiceClause = false;
  private boolean isPrivateInfo = false;
  private boolean isGPSInfo = false;
  private boolean isSmsReceive = false;
  private boolean isEmailReceive = false;

  /**
   * The index saved under "blood_id" selects a label from this array, so reordering it changes
   * what stored values mean.
   */
  public static final String[] item_blood = { "A", "B", "O", "AB" };

  public static V2SetupUser newInstance() {
    V2SetupUser f = new V2SetupUser();
    return f;
  }
  @Override
  public void onResume(){
    super.onResume();
    // The screen name is the fully qualified class name, and a screen view hit is sent on every
    // resume.
    String dTAG = this.getClass().getName();
    // GA 설정
    GoogleAnalyticsApplication application = (GoogleAnalyticsApplication) getActivity().getApplication();
    Tracker mTracker = application.getDefaultTracker();
    mTracker.setScreenName(dTAG);
    mTracker.send(new HitBuilders.ScreenViewBuilder().build());
  }


  @SuppressWarnings("deprecation")
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.v2_suz_setup_view_user, container, false);
    // These are the default preferences; saveGender and the date picker open the same store on
    // their own.
    savedPref = PreferenceManager.getDefaultSharedPreferences(getActivity());
    editor = savedPref.edit();

    mUserName = (FontInputTextView) view.findViewById(R.id.setup_user_name);
    mUserName.setOnTouchListener(this);
    mUserPhoneNumber = (FontTextView) view.findViewById(R.id.setup_user_phone_number);
    // The phone number comes from V2PersonalPrefer for display only and is read again when saved
    // as "min_id" on next.
    mUserPhoneNumber.setText(V2PersonalPrefer.getMyPhoneNumber(getActivity().getApplicationContext()));

    serviceClause = (CheckBox) view.findViewById(R.id.check_service_clause);
    privateInfo = (CheckBox) view.findViewById(R.id.check_private_info);
    GPSInfo = (CheckBox) view.findViewById(R.id.check_use_gps_info);

    serviceClause.setOnCheckedChangeListener(this);
    privateInfo.setOnCheckedChangeListener(this);
    GPSInfo.setOnCheckedChangeListener(this);

    mUserBirthDate = (TextView) view.findViewById(R.id.personal_user_birthdate);

    mUserBloodType = (TextView) view.findViewById(R.id.personal_user_blood_type);
    view.findViewById(R.id.personal_user_blood_type_change).setOnClickListener(this);
    view.findViewById(R.id.detail_1).setOnClickListener(this);
    view.findViewById(R.id.detail_2).setOnClickListener(this);
    view.findViewById(R.id.detail_3).setOnClickListener(this);
    Tools.setOnClickListener(view, R.id.personal_user_birthdate, this);
    Tools.setOnClickListener(view, R.id.check_gender_man, this);
    Tools.setOnClickListener(view, R.id.check_gender_woman, this);
    
    String smsDetailDesc1 = getResources().getString(R.string.setup_receive_sms_detail_desc_1);
    String smsDetailDesc2 = getResources().getString(R.string.setup_receive_sms_detail_desc_2);
    String smsDetailDesc3 = getResources().getString(R.string.setup_receive_sms_detail_desc_2);
    String emailoDetailDesc1 = getResources().getString(R.string.setup_receive_email_detail_desc_1);
    String emailoDetailDesc2 = getResources().getString(R.string.setup_receive_email_detail_desc_2);
    String emailoDetailDesc3 = getResources().getString(R.string.setup_receive_email_detail_desc_2);
    SpannableStringBuilder ssb = new SpannableStringBuilder(smsDetailDesc1+"\n\n"+smsDetailDesc2);
    // The red span runs from the end of the first paragraph to the end of the whole text, covering
    // the blank-line separator and the second paragraph; with lengths 5 and 3 the text is 10 chars
    // and the span is 5..10.
    ssb.setSpan(new ForegroundColorSpan(Color.RED), smsDetailDesc1.length(), (smsDetailDesc1+smsDetailDesc2).length()+2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    SpannableStringBuilder ssb2 = new SpannableStringBuilder(emailoDetailDesc1+"\n\n"+emailoDetailDesc2);
    ssb2.setSpan(new ForegroundColorSpan(Color.RED), emailoDetailDesc1.length(), (emailoDetailDesc1+emailoDetailDesc2).length()+2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    	
    view.findViewById(R.id.btn_next).setOnClickListener(this);
    
    return view;
  }
  
  public void onClick(View v) {
    // A transaction is begun on every click, but only the detail cases hand it to
    // DialogFragment.show, which commits it.
    FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
    switch (v.getId()) {
       case R.id.personal_user_birthdate:
          DialogDatePicker();
          break;
       case R.id.personal_user_blood_type_change:
          DialogBloodPicker();
          break;
       case R.id.check_gender_man:
          // Gender is stored as an int under "gender_id": 0 for man, 1 for woman.
          saveGender(0);
          break;
       
       case R.id.check_gender_woman:
          saveGender(1);
          break;
       
       case R.id.btn_next:
    	  String userName = mUserName.getText().toString();
          // A blank name or a lone "-" is rejected with a toast asking for the name, and nothing
          // is saved.
          if(userName.equals("") || userName.length() <= 0 || userName.equals("-")){
        	  mUserName.setFocusable(true);
        	  Toast.makeText(getActivity(), "이름을 입력해주세요.", Toast.LENGTH_SHORT).show();
          }else{
        	  LogMgt.debug(fTAG, mUserName.getText()+"  "+userName );
        	  // All three consents must be checked; otherwise a toast asks for agreement and the
        	  // screen stays.
        	  if(isServiceClause && isPrivateInfo && isGPSInfo){
        		  Tools.saveDataToPreference(editor, "vidusername_id", userName);
        		  Tools.saveDataToPreference(editor, "min_id", V2PersonalPrefer.getMyPhoneNumber(getActivity().getApplicationContext()));
        		  pushFragment(V2SetupUsage.newInstance(ActivitySetup.VIRGIN_INSTALL), true);
        	  }else{
        		  Toast.makeText(getActivity(), "이용 동의해주세요!", Toast.LENGTH_SHORT).show();
        	  }
          }
          break;
       case R.id.detail_1:{
          // Each detail button opens the matching text in DetailPopup, all under the same fragment
          // tag.
          detailPopup = DetailPopup.newInstance(getResources().getString(R.string.setup_service_clause_desc));
          detailPopup.show(ft,"CONFIG_DIALOG_FRAGMENT");
       }   	
       break;
       case R.id.detail_2:{
          detailPopup = DetailPopup.newInstance(getResources().getString(R.string.setup_private_info_agreement_desc));
          detailPopup.show(ft,"CONFIG_DIALOG_FRAGMENT");
       }   	
       break;
       case R.id.detail_3:{
          detailPopup = DetailPopup.newInstance(getResources().getString(R.string.setup_service_lbs_desc));
          detailPopup.show(ft,"CONFIG_DIALOG_FRAGMENT");
       }   	
       break;
    }
  }

  private void DialogBloodPicker() {
    Tools.ListDialogOnClickListener mListener = new Tools.ListDialogOnClickListener() {
      @Override
      public void onClick(View v, ListView listView) {
        // ListView returns -1 (INVALID_POSITION) when nothing is checked; that -1 is saved, and
        // updateBloodType then shows the dummy string.
        int which = listView.getCheckedItemPosition();
        Log.d(fTAG, "onClick " + which);
        Tools.saveDataToPreference(editor, "blood_id", which);
        updateBloodType(which);
      }
    };
    // Gives -1 when no blood type was saved yet, and that value is passed in as the dialog's
    // preselected item.
    int blood = savedPref.getInt("blood_id", -1);
    Tools.showListDialog(getActivity(), R.string.text_blood_type, R.string.confirm, item_blood, blood, null, mListener);
  }
  
  private void saveGender(int gensex){
	  // This local savedPref shadows the field but reads the same default preference store.
	  SharedPreferences savedPref = PreferenceManager.getDefaultSharedPreferences(getActivity());
	  Tools.saveDataToPreference(savedPref.edit(), "gender_id", gensex);
  }

  private void DialogDatePicker(){
    DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
      @Override
      public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // DatePicker months are zero-based, hence the +1; this string only feeds the toast.
        String date_selected = String.valueOf(monthOfYear + 1) + " /" + String.valueOf(dayOfMonth) + " /" + String.valueOf(year);
        SharedPreferences savedPref = PreferenceManager.getDefaultSharedPreferences(getActivity());
        SharedPreferences.Editor mEditor = savedPref.edit();
        
        String birthDate = "";
        String strBirth = "";
        // Builds the localized label from the year, month and day suffix strings, stores it as
        // "birdate_id" and shows it in the birth date field.
        birthDate = String.valueOf(year)+getResources().getString(R.string.personal_pref_year);
        birthDate += String.valueOf(monthOfYear + 1)+getResources().getString(R.string.personal_pref_month);
        birthDate += String.valueOf(dayOfMonth)+getResources().getString(R.string.personal_pref_day);
        strBirth = String.valueOf(year)+String.valueOf(monthOfYear + 1)+String.valueOf(dayOfMonth);
        Toast.makeText(getActivity().getApplicationContext(), "Selected Date is =" + date_selected + " " + birthDate, Toast.LENGTH_SHORT).show();
        int iBirth;
        // Packs the date as yyyymmdd: year 1990, monthOfYear 2, day 5 gives 19900000+300+5 =
        // 19900305, stored as text under "birthdate_no_word_id".
        iBirth = year*10000+(monthOfYear+1)*100+dayOfMonth;
        strBirth = iBirth+"";
        
        Tools.saveDataToPreference(mEditor, "birdate_id", birthDate);
        Tools.saveDataToPreference(mEditor, "birthdate_no_word_id", strBirth);
        mUserBirthDate.setText(birthDate);
      }
    };
    Tools.showDateDialog(getActivity(), R.string.date_birth_setting, R.string.confirm, R.string.close, mDateSetListener);
  }

  @Override
  public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    // Mirrors each consent box into its flag; any other id is ignored.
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
       default:
          break;
    }
  }
  
  /**
   * Skips name and consent checks and writes nothing, pushing the usage step directly.
   */
  public void setupUserTestDataSet(String userName, V2SetupUser act){
	  LogMgt.debug(fTAG, "before pushFragement");
	  pushFragment(V2SetupUsage.newInstance(ActivitySetup.VIRGIN_INSTALL), true);
        }
  
  private void updateBloodType(int bloodType){
	    // -1 means no choice and shows the dummy text; any other value indexes item_blood, so it
	    // must be 0 to 3.
	    if(bloodType != -1){
	      mUserBloodType.setText(item_blood[bloodType]);
	    }else{
	    	mUserBloodType.setText(getResources().getString(R.string.dummy));
	    }
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    LogMgt.debug(fTAG, "call onSaveInstaceState");
     super.onSaveInstanceState(outState);
  }

  @Override
  public boolean onTouch(View v, MotionEvent event) {
    switch (v.getId()) {
    case R.id.setup_user_name:
      // Clears the hint when the name field is touched; returning false lets the field still
      // handle the touch for focus and cursor placement.
      mUserName.setHint("");
      break;
    default:
      break;
    }
    return false;
  }
}
