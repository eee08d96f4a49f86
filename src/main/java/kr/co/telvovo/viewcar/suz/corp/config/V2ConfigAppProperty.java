/*
 * Shows four toggles for GPS high resolution, realtime TDR upload, current trip upload and all
 * trip upload, each mirrored as a boolean in the default shared preferences. onCreate loads each
 * flag, sets its toggle and only then attaches the listener. onCheckedChanged writes the new state
 * back under the key matching the toggle's id. onClick opens the password screen without the
 * checkmode extra, so that screen saves a new PIN rather than checking one.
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

public class V2ConfigAppProperty extends FragmentActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	public final static String APP_LOCK_ENABLED = "enable_applock_id";
	public final static String GPS_HIGH_RESOLUTIUON = "enable_gps_highresoulution";
	public final static String REALTIME_TDR_UPLOAD = "enable_realtime_tdr_upload";
	public final static String CURRENT_TRIP_UPLOAD = "enable_current_current_trip_upload";
	public final static String ALL_TRIP_UPLOAD = "enable_all_trip_upload";

	private SharedPreferences savedPref;

	@Override
	protected void onResume() {
		super.onResume();
		String dTAG = getClass().getName();

		GoogleAnalyticsApplication application = (GoogleAnalyticsApplication) getApplication();
		Tracker mTracker = application.getDefaultTracker();

		mTracker.setScreenName(dTAG);
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.v2_config_app_property);

		savedPref = PreferenceManager.getDefaultSharedPreferences(this);

		// Missing keys default to true, so every option starts on until the user turns it off.
		boolean bGPS_HIGH_RESOLUTIUON = savedPref.getBoolean(GPS_HIGH_RESOLUTIUON, true);
		boolean bREALTIME_TDR_UPLOAD = savedPref.getBoolean(REALTIME_TDR_UPLOAD, true);
		boolean bCURRENT_TRIP_UPLOAD = savedPref.getBoolean(CURRENT_TRIP_UPLOAD, true);
		boolean bALL_TRIP_UPLOAD = savedPref.getBoolean(ALL_TRIP_UPLOAD, true);

		ToggleButton toggleGPS_HIGH_RESOLUTIUON = (ToggleButton) findViewById(R.id.toggle_GPS_HIGH_RESOLUTIUON);
		// setChecked is called before setOnCheckedChangeListener, so applying the saved state does
		// not trigger a write back to preferences.
		toggleGPS_HIGH_RESOLUTIUON.setChecked(bGPS_HIGH_RESOLUTIUON);
		toggleGPS_HIGH_RESOLUTIUON.setOnCheckedChangeListener(this);

		ToggleButton toggleREALTIME_TDR_UPLOAD = (ToggleButton) findViewById(R.id.toggle_REALTIME_TDR_UPLOAD);
		toggleREALTIME_TDR_UPLOAD.setChecked(bREALTIME_TDR_UPLOAD);
		toggleREALTIME_TDR_UPLOAD.setOnCheckedChangeListener(this);

		ToggleButton toggleCURRENT_TRIP_UPLOAD = (ToggleButton) findViewById(R.id.toggle_CURRENT_TRIP_UPLOAD);
		toggleCURRENT_TRIP_UPLOAD.setChecked(bCURRENT_TRIP_UPLOAD);
		toggleCURRENT_TRIP_UPLOAD.setOnCheckedChangeListener(this);

		ToggleButton toggleALL_TRIP_UPLOAD = (ToggleButton) findViewById(R.id.toggle_ALL_TRIP_UPLOAD);
		toggleALL_TRIP_UPLOAD.setChecked(bALL_TRIP_UPLOAD);
		toggleALL_TRIP_UPLOAD.setOnCheckedChangeListener(this);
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
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Each branch takes a fresh editor and passes isChecked to Tools.saveDataToPreference
		// under the key for that toggle. Ids of any other compound button fall to default and are
		// ignored.
		switch (buttonView.getId()) {
		case R.id.toggle_GPS_HIGH_RESOLUTIUON:
			SharedPreferences.Editor mEditor = savedPref.edit();
			Tools.saveDataToPreference(mEditor, GPS_HIGH_RESOLUTIUON, isChecked);
			break;
		case R.id.toggle_REALTIME_TDR_UPLOAD:
			SharedPreferences.Editor mEditor1 = savedPref.edit();
			Tools.saveDataToPreference(mEditor1, REALTIME_TDR_UPLOAD, isChecked);
			break;
		case R.id.toggle_CURRENT_TRIP_UPLOAD:
			SharedPreferences.Editor mEditor2 = savedPref.edit();
			Tools.saveDataToPreference(mEditor2, CURRENT_TRIP_UPLOAD, isChecked);
			break;
		case R.id.toggle_ALL_TRIP_UPLOAD:
			SharedPreferences.Editor mEditor3 = savedPref.edit();
			Tools.saveDataToPreference(mEditor3, ALL_TRIP_UPLOAD, isChecked);
			break;
		default:
			break;
		}
	}
}
