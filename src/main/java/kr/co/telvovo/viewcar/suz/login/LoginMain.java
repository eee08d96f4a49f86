/*
 * Shows a title-less password dialog that opens the soft keyboard shortly after its view is built
 * and checks the entry each time Enter is pressed. The check is handed to V2PersonalPrefer
 * together with the default shared preferences. A match dismisses the dialog and hides the
 * keyboard. A mismatch shows a toast, except that an entry equal to DEVELOPER_MENU_PASS only
 * clears the field. Each resume reports a screen view to the application's analytics tracker.
 */
package kr.co.telvovo.viewcar.suz.login;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import kr.co.telvovo.viewcar.R;
import kr.co.telvovo.viewcar.suz.corp.config.V2PersonalPrefer;
import kr.co.telvovo.viewcar.tools.GoogleAnalyticsApplication;

/**
 * Main password prompt
 */
public class LoginMain extends DialogFragment {
	public static final String fTAG="LOGIN_DIALOG_FRAGMENT";

	public static final String DEVELOPER_MENU_PASS = "9876543210";
	
	EditText passwordText=null;
	Context context=null;
	
	@Override
	public void onResume() {
		super.onResume();

        // The runtime class name becomes the screen name, so a subclass would report under its own
        // name. The hosting application must be a GoogleAnalyticsApplication, or the cast below
        // throws ClassCastException.
        String dTAG = getClass().getName(); 

        // Get tracker.
        GoogleAnalyticsApplication application = (GoogleAnalyticsApplication) getActivity().getApplication();
        Tracker mTracker = application.getDefaultTracker();

        // Set screen name.
        mTracker.setScreenName(dTAG);

        // Send a screen view.
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
	}

	
	/**
	 * Builds the dialog with no argument bundle; the caller shows it.
	 */
	public static LoginMain newInstance(){
		return new LoginMain();
	}
	

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        // The application context is kept so the delayed runnable and the key listener can look up
        // the input method service through it.
        this.context = getActivity().getApplicationContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.suz_login_main, container, false);
        passwordText = (EditText)v.findViewById(R.id.tv_password);
        

		// Puts the caret at the start of the field.
		passwordText.setSelection(0);

        // This Handler binds to the main thread, because onCreateView runs there. The runnable
        // therefore runs on the UI thread 300 ms later, after the view has been returned and added
        // to the dialog, and only then requests the keyboard.
        Handler mHandler = new Handler();
		mHandler.postDelayed(new Runnable() {
		     @Override
		    public void run() {
		        InputMethodManager inputMethodManager =  (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		        inputMethodManager.showSoftInput(passwordText, InputMethodManager.SHOW_IMPLICIT);
		    }
		 }, 300);
		
        passwordText.setOnKeyListener(new View.OnKeyListener() {
    		@Override
    		public boolean onKey(View v, int keyCode, KeyEvent event) {
    			// Only the key down of Enter runs the password test.
    			if ( keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN ) {
    				// Do logic password checking
    				boolean bValidPassword = false;
    				// The helper receives the text exactly as typed, with no trimming, along with
    				// the default preferences in which it looks up the lock password.
    				bValidPassword = V2PersonalPrefer.testIsRightAppLockPW(PreferenceManager.getDefaultSharedPreferences(getActivity()), passwordText.getText().toString());
    				if ( bValidPassword )  {
    					// The dialog is dismissed first; the keyboard is then hidden using the
    					// text field's window token.
    					dismiss();
    					// Hide virtual keypad (Input Method)
    					InputMethodManager inputManager = (InputMethodManager)
    							context.getSystemService(Context.INPUT_METHOD_SERVICE);
    					inputManager.hideSoftInputFromWindow(passwordText.getWindowToken(), 
    					InputMethodManager.HIDE_NOT_ALWAYS);
    				} else {
    					// WRONG password
    					if ( passwordText.getText().toString().equals(LoginMain.DEVELOPER_MENU_PASS) ) {
    						// Developer password: just clear the text.
    						passwordText.setText("");
    					}else{
    						// Acknowledge of wrong password on screen
    						Toast.makeText(getActivity(), R.string.wrong_password, Toast.LENGTH_SHORT).show();
    					}
    				}
    			}
    			
    			// Returning false even after an Enter press is handled lets the EditText still run
    			// its own default key handling.
    			return false;
    		}
        });

        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

}
