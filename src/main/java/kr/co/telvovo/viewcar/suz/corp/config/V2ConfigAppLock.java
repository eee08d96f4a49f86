/*
 * Settings screen that turns the app lock on or off and opens the password screen. The toggle
 * state is stored under APP_LOCK_ENABLED in the app's default shared preferences and read back
 * with a default of false when the screen is created, and each screen view is reported to the
 * analytics tracker on resume.
 */
package kr.co.telvovo.viewcar.suz.corp.config;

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

public class V2ConfigAppLock extends FragmentActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener  {
    
	public static final String APP_LOCK_ENABLED = "enable_applock_id";
	private SharedPreferences savedPref;
	
	@Override
	protected void onResume() {
		super.onResume();
		
		String dTAG = getClass().getName();
		GoogleAnalyticsApplication application = (GoogleAnalyticsApplication) getApplication();
		Tracker mTracker = application.getDefaultTracker();
		mTracker.setScreenName(dTAG);
		// Reports the screen under the activity's class name on every resume, so returning from
		// the password screen counts as another view.
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());	
	}
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v2_config_app_passwd);
        
        savedPref = PreferenceManager.getDefaultSharedPreferences(this);
        
        boolean lock = savedPref.getBoolean(APP_LOCK_ENABLED, false);
        ToggleButton toggle = (ToggleButton)findViewById(R.id.toggle_app_lock);
        toggle.setChecked(lock);
        
        Tools.setOnClickListener(this, R.id.button_app_password, this);
        // The saved state is applied before the listener is attached, so restoring it does not
        // trigger a write back.
        toggle.setOnCheckedChangeListener(this);
    }
    @Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_app_password:
			startActivity(new Intent(this, V2ConfigAppPassword.class));
			break;
		default:
			break;
		}
	};	
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.toggle_app_lock:
			// Each change is written at once through Tools.saveDataToPreference with the new
			// checked state.
			SharedPreferences.Editor mEditor = savedPref.edit();
			Tools.saveDataToPreference(mEditor, APP_LOCK_ENABLED, isChecked);
			break;
		default:
			break;
		}
	}
}
