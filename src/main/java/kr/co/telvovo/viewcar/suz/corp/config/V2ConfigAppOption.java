/*
 * Options screen with five toggles and four buttons that lead to further settings screens.
 * Parking-location saving and the two automatic driving-info settings live in a preference file
 * named after the selected vehicle's plate number, while the street-address and vehicle-log-UI
 * flags live in the app's default preferences; all five default to true. onCreate loads those
 * values into the toggles, and onClick writes a toggle's new state back to its file or starts the
 * chosen screen.
 */
package kr.co.telvovo.viewcar.suz.corp.config;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.ToggleButton;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import kr.co.telvovo.viewcar.R;
import kr.co.telvovo.viewcar.model.MVehicleInfo;
import kr.co.telvovo.viewcar.tools.GoogleAnalyticsApplication;
import kr.co.telvovo.viewcar.tools.Tools;

public class V2ConfigAppOption extends FragmentActivity implements View.OnClickListener {
	
	public static final String TAG = V2ConfigAppOption.class.getName();
	public static final String SHOW_STREET_ADDRESS = "enable_show_street_address";
	public static final String SHOW_VEHICLE_LOG_UI = "enable_show_vehicle_log_ui";
	
    private SharedPreferences savedPref;
	/**
	 * Per-vehicle preferences, opened in onCreate from the selected vehicle's plate name.
	 */
	SharedPreferences plateNumPref = null;
	/**
	 * Reused for the two global toggles; a fresh editor is taken from savedPref before each save.
	 */
	SharedPreferences.Editor mEditor;	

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
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.v2_config_app_option);
		
		VIDSharedPreference vidSharedPreference = VIDSharedPreference.getInstance(this);
		MVehicleInfo mVehicle = vidSharedPreference.getSelectedVehicleInfo();
		// A vehicle must be selected before this screen opens, because mVehicle is dereferenced
		// without a check to pick the preferences file.
		plateNumPref = getSharedPreferences(mVehicle.getPlatename(), MODE_PRIVATE);
        savedPref = PreferenceManager.getDefaultSharedPreferences(this);
        
        boolean parkingSaveEnable = plateNumPref.getBoolean("save_parking_location", true);
		boolean autoDinfoUpdate = plateNumPref.getBoolean("vid_auto_dinfo_update", true);
		boolean autoDInfoStart = plateNumPref.getBoolean("vid_auto_dinfo_start", true);
		boolean bAddress = savedPref.getBoolean(SHOW_STREET_ADDRESS, true);
        boolean bVehicleLogUIsetting = savedPref.getBoolean(SHOW_VEHICLE_LOG_UI, true);
        
        // Toggles use click listeners rather than checked-change listeners, so the setChecked
        // calls below write nothing and only a user tap saves.
        Tools.setOnClickListener(this, R.id.toggle_setup_save_parking_location, this);
		Tools.setOnClickListener(this, R.id.toggle_setup_vid_control_auto_dinfo_update, this);
		Tools.setOnClickListener(this, R.id.toggle_setup_vid_control_auto_dinfo_start, this);
		
		Tools.setOnClickListener(this, R.id.button_driving_info_config_control, this);
		Tools.setOnClickListener(this, R.id.button_sound_config_control, this);
		Tools.setOnClickListener(this, R.id.button_app_lock_control, this);
		Tools.setOnClickListener(this, R.id.button_hud_config_control, this);
		Tools.setOnClickListener(this, R.id.toggle_address, this);
		Tools.setOnClickListener(this, R.id.toggle_vehicle_log_ui, this);
		
        // Missing ids are logged and skipped by setToggleChecked instead of failing the screen.
        setToggleChecked(R.id.toggle_setup_save_parking_location, parkingSaveEnable);
		setToggleChecked(R.id.toggle_setup_vid_control_auto_dinfo_update, autoDinfoUpdate);
		setToggleChecked(R.id.toggle_setup_vid_control_auto_dinfo_start, autoDInfoStart);
		setToggleChecked(R.id.toggle_address, bAddress);
		setToggleChecked(R.id.toggle_vehicle_log_ui, bVehicleLogUIsetting);
	}
		
	@Override
	public void onClick(View v) {
		// A ToggleButton has already flipped its state when onClick runs, so isChecked is the
		// value the user just chose and is saved as it stands.
		switch (v.getId()) {
		case R.id.toggle_setup_save_parking_location:
			if (((ToggleButton) v).isChecked()) {
				Tools.saveDataToPreference(plateNumPref.edit(), "save_parking_location", true);
			}
			else {
				Tools.saveDataToPreference(plateNumPref.edit(), "save_parking_location", false);
			}
			break;
			
		case R.id.toggle_setup_vid_control_auto_dinfo_start:
			if (((ToggleButton) v).isChecked()) {
				Tools.saveDataToPreference(plateNumPref.edit(), "vid_auto_dinfo_start", true);
			}
			else {
				Tools.saveDataToPreference(plateNumPref.edit(), "vid_auto_dinfo_start", false);
			}
			break;
			
		case R.id.toggle_setup_vid_control_auto_dinfo_update:
			if (((ToggleButton) v).isChecked()) {
				Tools.saveDataToPreference(plateNumPref.edit(), "vid_auto_dinfo_update", true);
			}
			else {
				Tools.saveDataToPreference(plateNumPref.edit(), "vid_auto_dinfo_update", false);
			}
			break;
			
		case R.id.toggle_address:
			mEditor = savedPref.edit();
			if (((ToggleButton) v).isChecked()) {
				Tools.saveDataToPreference(mEditor, SHOW_STREET_ADDRESS, true);
			}
			else {
				Tools.saveDataToPreference(mEditor, SHOW_STREET_ADDRESS, false);
			}
			break;
				
		case R.id.toggle_vehicle_log_ui:
			mEditor = savedPref.edit();
			if (((ToggleButton) v).isChecked()) {
				Tools.saveDataToPreference(mEditor, SHOW_VEHICLE_LOG_UI, true);
			}
			else {
				Tools.saveDataToPreference(mEditor, SHOW_VEHICLE_LOG_UI, false);
			}
			break;
		case R.id.button_driving_info_config_control:
			startActivity(new Intent(this, V2ConfigAppProperty.class));
			break;
			
		case R.id.button_sound_config_control:
			startActivity(new Intent(this, V2SetSound.class));
			break;
			
		case R.id.button_app_lock_control:
			startActivity(new Intent(this, V2ConfigAppLock.class));
			break;

		case R.id.button_hud_config_control:
			startActivity(new Intent(this, V2ConfigAppOptionHUD.class));
			break;
			
		default:
			break;
		}
	}		

	/**
	 * Looks up the view and casts it to ToggleButton; a null lookup only logs a warning with the
	 * id.
	 */
	private void setToggleChecked(int res_id, boolean checked) {
		ToggleButton toggle = (ToggleButton)findViewById(res_id);
		if (toggle != null)
			toggle.setChecked(checked);
		else
			Log.w(TAG, "setToggleChecked not found id = " + res_id);
	}
}
