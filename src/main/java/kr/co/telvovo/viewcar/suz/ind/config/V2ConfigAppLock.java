/*
 * Screen that turns the app lock on or off and opens the password screen. The toggle starts from
 * enable_applock_id in the default shared preferences, false when never saved, and each change is
 * written back under that key. onResume reports a screen view to Google Analytics under the class
 * name.
 */
package kr.co.telvovo.viewcar.suz.ind.config;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import kr.co.telvovo.viewcar.R;
import kr.co.telvovo.viewcar.tools.GoogleAnalyticsApplication;
import kr.co.telvovo.viewcar.tools.Tools;

public class V2ConfigAppLock  extends FragmentActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	/**
	 * Key in the default shared preferences, read by anything that checks whether the lock is on.
	 */
	public static final String APP_LOCK_ENABLED = "enable_applock_id";	
	private SharedPreferences savedPref;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.v2_config_app_passwd);
    	
		savedPref = PreferenceManager.getDefaultSharedPreferences(this);
		boolean lock = savedPref.getBoolean(APP_LOCK_ENABLED, false);

		ToggleButton toggle = ((ToggleButton)findViewById(R.id.toggle_app_lock));
		// The state is restored before the listener is attached, so loading it does not write it
		// back.
		toggle.setChecked(lock);
		
    	Tools.setOnClickListener(this, R.id.button_app_password, this);
    	toggle.setOnCheckedChangeListener(this);
    }
    
	protected void onResume() {
	    super.onResume(); 
	    String dTAG = this.getClass().getName();
	    //Get a Tracker (should auto-report) 
	    GoogleAnalyticsApplication application = (GoogleAnalyticsApplication)getApplication();
	    // The application class must be GoogleAnalyticsApplication, or this cast throws.
	    Tracker mTracker = application.getDefaultTracker();
	    
	    // Set screen name.
	    mTracker.setScreenName(dTAG);
	    // Send a screen view.
	    mTracker.send(new HitBuilders.ScreenViewBuilder().build());
	 }   
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.button_app_password:
			// Opens the password screen whether or not the lock is currently on.
			startActivity(new Intent(this, V2ConfigAppPassword.class));
			break;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch(buttonView.getId()) {
		case R.id.toggle_app_lock:
		{
			SharedPreferences.Editor mEditor = savedPref.edit();
			// Runs on every check change after the listener is attached, including changes made in
			// code.
			Tools.saveDataToPreference(mEditor, APP_LOCK_ENABLED, isChecked);
		}
		break;
		}
	}
}
