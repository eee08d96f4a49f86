/*
 * Lets the user choose individual or corporate use and opens the matching setup screen, recording
 * the choice under IND_OR_CORP in the default shared preferences. The individual button opens the
 * individual setup in add/modify or first-install mode, depending on the stored profile values.
 * The corporate button goes straight to corporate setup in first-install mode. checkCorpUser
 * fetches a corporate user record on a worker thread and reports the outcome through CorpHandler
 * on the main thread. In the valid case, the record's fields are copied into preferences before
 * corporate setup starts. Touching outside text fields hides the keyboard, and Back asks before
 * ending the process.
 */
package kr.co.telvovo.viewcar.suz.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.IOException;

import kr.co.telvovo.server.OnceMQTTComms;
import kr.co.telvovo.viewcar.R;
import kr.co.telvovo.viewcar.suz.corp.config.V2PersonalPrefer;
import kr.co.telvovo.viewcar.suz.corp.setup.ActivitySetup;
import kr.co.telvovo.viewcar.tools.GoogleAnalyticsApplication;
import kr.co.telvovo.viewcar.tools.Tools;
import kr.co.telvovo.viewcar.vmodel.CorpUserInfo;

import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.map.JsonMappingException;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttPersistenceException;

public class LoginMainIndividualCorpCustomer extends FragmentActivity implements View.OnClickListener {
	
	private Button mIndividaul;
	private Button mCorpCode;
	private Button mLogin;
	
	private Context context = null;
	private CorpUserInfo mCorpUserInfo = null;
	
	/**
	 * The handler is created along with the activity on the main thread, so messages sent from the
	 * worker thread are handled on the UI thread.
	 */
	private CorpHandler mCorpHandler = new CorpHandler();

	public final static String IND_OR_CORP = "individual_or_corporate";
	/**
	 * These are the lower- and upper-case forms of the individual code. checkCorpUser rejects
	 * both, and startAppSetup stores the upper-case form as the corp code.
	 */
	public final static String INDIVIDUAL_CODE = "c000000";
	public final static String INDIVIDUAL_CODE_UPPER = "C000000";
	public final static String TEAM_NAME = "corp_team_name";
	public final static String TEAM_POSITION = "corp_team_position";
	public final static String COMPANY_NAME = "corp_company_name";
	public final static String USER_ID = "user_id";
	public final static String CORP_CODE = "corp_code";
	
	public SharedPreferences savedPref;
	/**
	 * A single editor is shared by every Tools.saveDataToPreference call in this activity.
	 */
	public SharedPreferences.Editor editor;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.suz_login_main_individual_corp_customer);
		context = getApplicationContext();
		
		savedPref = PreferenceManager.getDefaultSharedPreferences(this);
		editor = savedPref.edit();
		
		initView();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_individual:
			// Individual use is marked true here, while CorpHandler marks corporate use false.
			Tools.saveDataToPreference(editor, IND_OR_CORP, true);
			finish();
			startAppSetup();
			break;
		case R.id.edit_corp_customer:
            Intent it = new Intent(this, ActivitySetup.class);
            it.putExtra("setup_mode", ActivitySetup.VIRGIN_CORP_INSTALL);

			// Finishing first removes this screen from the back stack, so Back from setup does not
			// return here.
			finish();
			startActivity(it);
			break;
		}
	}
	
	private void initView(){
		mIndividaul = (Button)findViewById(R.id.btn_individual);
		mCorpCode = (Button)findViewById(R.id.edit_corp_customer);
		
		mIndividaul.setOnClickListener(this);
		mCorpCode.setOnClickListener(this);
		
		// The root layout is passed in so that every non-text view in the tree receives the touch
		// listener.
		setupUI(findViewById(R.id.login_parent));
	}
	
	private void checkCorpUser(final String corpCode){
		// Example: "C000000" or "c000000" shows the error toast without any network call.
		if (!(corpCode.equals(INDIVIDUAL_CODE) || corpCode.equals(INDIVIDUAL_CODE_UPPER))){
			new Thread(new Runnable() {
				public void run() {
					if(LoginMainIndividualCorpCustomer.this != null && LoginMainIndividualCorpCustomer.this.getApplicationContext() != null){
						OnceMQTTComms theNetworkService = new OnceMQTTComms(getApplicationContext());
						if(theNetworkService.isUsableNetwork(getApplicationContext())){
							String PhoneNumber = V2PersonalPrefer.getMyPhoneNumber(getApplicationContext());
							try {
								// If any of the caught exceptions is thrown, mCorpUserInfo keeps
								// its previous value. On a first attempt that value is null, which
								// leads to INVALID_CORP_USER.
								mCorpUserInfo = theNetworkService.getCorpUserInfo(corpCode, PhoneNumber);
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
							if(mCorpUserInfo != null){
								// Only a message crosses threads; all UI and preference work
								// happens in CorpHandler.
								mCorpHandler.sendEmptyMessage(VALID_CORP_USER);
							} else {
								mCorpHandler.sendEmptyMessage(INVALID_CORP_USER);
							}
						}
					}else if(LoginMainIndividualCorpCustomer.this != null){
						mCorpHandler.sendEmptyMessage(NON_NETWORK);
					}
				}
			}).start();
		}else{
			Toast.makeText(this, getString(R.string.individual_corp_login_error), Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Copies the fetched record into preferences. It reads mCorpUserInfo directly, so it must run
	 * only after a valid record was received, as startAppSetupCorp does.
	 */
	private void setPrefCorpUserInfo(){
		Tools.saveDataToPreference(editor, USER_ID, mCorpUserInfo.getmId());
		Tools.saveDataToPreference(editor, CORP_CODE, mCorpUserInfo.getmCorpCode());
		Tools.saveDataToPreference(editor, COMPANY_NAME, mCorpUserInfo.getmCompanyName());
		Tools.saveDataToPreference(editor, TEAM_NAME, mCorpUserInfo.getmTeamName());
		Tools.saveDataToPreference(editor, TEAM_POSITION, mCorpUserInfo.getmTeamPosition());
		// VidUsername_id
		Tools.saveDataToPreference(editor, "vidusername_id", mCorpUserInfo.getmUserName());
		// MIN_id
		Tools.saveDataToPreference(editor, "min_id", mCorpUserInfo.getmPhoneNumber());
		// Birthdate_id && Birthdate_no_word_id
		// "yyyyMMdd"
		String birthdate = mCorpUserInfo.getmBirthDate();
		String birthYear = "";
		String birthMonth = "";
		String birthDay = "";
		// The date is sliced as yyyyMMdd, so it needs at least 8 characters. For example,
		// "19850312" splits into "1985", "03" and "12". A null date leaves the three parts empty.
		if(birthdate != null){
			birthYear = birthdate.substring(0, 4);
			birthMonth = birthdate.substring(4, 6);
			birthDay = birthdate.substring(6, 8);
		}
		// The year, month and day resource labels follow their parts. With a null date, only the
		// labels remain.
		birthdate = birthYear+ getResources().getString(R.string.personal_pref_year) +birthMonth + getResources().getString(R.string.personal_pref_month)+birthDay+getResources().getString(R.string.personal_pref_day);
		
		Tools.saveDataToPreference(editor, "birdate_id", birthdate);
		// The raw yyyyMMdd value is also kept, separate from the labelled form.
		Tools.saveDataToPreference(editor, "birthdate_no_word_id", mCorpUserInfo.getmBirthDate());
		// Blood_id
		int blood_type = -1;
		if(mCorpUserInfo.getmBloodType() != null){
			if(mCorpUserInfo.getmBloodType().equals("A")){
				blood_type = 0;
			}else if(mCorpUserInfo.getmBloodType().equals("B")){
				blood_type = 1;
			}else if(mCorpUserInfo.getmBloodType().equals("O")){
				blood_type = 2;
			}else if(mCorpUserInfo.getmBloodType().equals("AB")){
				blood_type = 3;
			}
		}
		Tools.saveDataToPreference(editor, "blood_id", blood_type);
		// Gender_id
		if(mCorpUserInfo.getmGender().equals("M")){
			Tools.saveDataToPreference(editor, "gender_id", 0);
		}else if(mCorpUserInfo.getmGender().equals("F")){
			Tools.saveDataToPreference(editor, "gender_id", 1);
		}
	}
	
	class CorpHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			switch (msg.what) {
			case VALID_CORP_USER:
				// Corporate use is recorded only after the server returned a record.
				Tools.saveDataToPreference(editor, IND_OR_CORP, false);
				finish();
				startAppSetupCorp();
				break;
			case INVALID_CORP_USER:
				Tools.showMessageDialog(LoginMainIndividualCorpCustomer.this, R.string.login_notice, R.string.login_member_error, R.string.login_member_error_yes);
				break;
			case NON_NETWORK:
				Toast toast = Toast.makeText(LoginMainIndividualCorpCustomer.this, R.string.cant_use_data_network, Toast.LENGTH_LONG);
           		toast.show();
				break;
			}
		}
	}
	
	/**
	 * The keyboard is hidden only when a focused view with a window token exists. Otherwise
	 * nothing happens.
	 */
	public static void hideSoftKeyboard(Activity activity) {  
        InputMethodManager inputMethodManager =   
        (InputMethodManager) activity.getSystemService(  
                Activity.INPUT_METHOD_SERVICE);  
       
        if(activity != null && 
        		activity.getCurrentFocus() != null &&
        		activity.getCurrentFocus().getWindowToken() != null){
        	inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus()  
                .getWindowToken(), 0);  
        }
        
        
    }    
       
    public void setupUI(View view) {  
    	// EditTexts are skipped so that tapping them still focuses them and opens the keyboard.
    	// The listener returns false, so the touch still reaches the view's own handling and
    	// buttons remain clickable.
    	if(!(view instanceof EditText)){
    		view.setOnTouchListener(new View.OnTouchListener() {  
	            @Override  
	            public boolean onTouch(View v, MotionEvent event) {  
	            	hideSoftKeyboard(LoginMainIndividualCorpCustomer.this);
	            	// If the corporate button's text is empty, its descriptive text is put back.
	            	if(mCorpCode.getText().toString().equals("")){
	            		mCorpCode.setText(getString(R.string.login_corpration_customer_desc));
	            	}
	            	return false;  
	            }  
	        }); 
    	}
  
        //If a layout container, iterate over children and seed recursion.  
        if (view instanceof ViewGroup) {  
            // Recurses depth-first, so nested containers are covered as well.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {  
                View innerView = ((ViewGroup) view).getChildAt(i);  
                setupUI(innerView);    
            }  
        }  
    }
    
    
	// Advanced setup if a phone number and a real user name are already stored, basic setup otherwise.
	protected void startAppSetup() {
		SharedPreferences savedPref = PreferenceManager.getDefaultSharedPreferences(this);
		String phoneNum = savedPref.getString("min_id", "");
		String VidUname = savedPref.getString("vidusername_id", "");
		
		// The individual code is stored as the corp code before the setup mode is chosen.
		Tools.saveDataToPreference(editor, CORP_CODE, INDIVIDUAL_CODE_UPPER);
		
		Intent it = new Intent(LoginMainIndividualCorpCustomer.this, kr.co.telvovo.viewcar.suz.ind.setup.ActivitySetup.class);
		
		// ADD_MODIFY requires both a non-empty stored phone number and a non-empty user name that,
		// after trimming, differs from the temporary_name string. Example: a stored phone number
		// with the name equal to temporary_name gives VIRGIN_INSTALL.
		if ( phoneNum != null && VidUname != null && phoneNum.length() >= 1 && VidUname.length() >= 1 && 
				! VidUname.trim().equals(getString(R.string.temporary_name)) ) {
			it.putExtra("setup_mode", kr.co.telvovo.viewcar.suz.ind.setup.ActivitySetup.ADD_MODIFY);
			startActivity(it);
		} else {
			it.putExtra("setup_mode", kr.co.telvovo.viewcar.suz.ind.setup.ActivitySetup.VIRGIN_INSTALL);
			startActivity(it);
		}
	}

	protected void startAppSetupCorp() {
		SharedPreferences savedPref = PreferenceManager.getDefaultSharedPreferences(this);
		savedPref.getString("min_id", "");
		savedPref.getString("vidusername_id", "");
		
		Intent it = new Intent(this, ActivitySetup.class);
		// Preferences are written before the corporate setup activity starts, so it can read them.
		setPrefCorpUserInfo();

		it.putExtra("setup_mode", ActivitySetup.VIRGIN_CORP_INSTALL);
		startActivity(it);
		
	}


	/***
	 * Back key pressed --> ask whether to quit, then terminate the app process.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first Back press is acted on; auto-repeat events fall through to the default
		// handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			Tools.showYesNoDialog(this, R.string.setup_quit_title, R.string.setup_quit_message, R.string.yes, R.string.no,
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							LoginMainIndividualCorpCustomer.this.moveTaskToBack(true);
							// After the task moves to the background, the whole process is ended,
							// not just this activity.
							android.os.Process.killProcess(android.os.Process.myPid());
						}
					} , new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							;
						}
					} );
			
			// Returning true consumes Back so the default handling does not finish the activity.
			// Choosing no only closes the dialog.
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
        super.onResume();

        String dTAG = getClass().getName();

        // Get tracker.
        GoogleAnalyticsApplication application = (GoogleAnalyticsApplication) getApplication();
        Tracker mTracker = application.getDefaultTracker();

        
        // Set screen name.
        mTracker.setScreenName(dTAG);

        // Send a screen view.
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
	}

	/**
	 * These are the message codes the worker thread sends to CorpHandler.
	 */
	public static final int VALID_CORP_USER = 1000;
	public static final int INVALID_CORP_USER = 1001;
	public static final int NON_NETWORK = 1002;
}
