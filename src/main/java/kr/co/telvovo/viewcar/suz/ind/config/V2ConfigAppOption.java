/*
 * Settings screen for per-vehicle and app-wide options, with buttons that open further settings
 * screens. Parking location, auto driving-info update and start, and the finish-driving notice are
 * stored in a preferences file named by the selected vehicle's plate. Street address and vehicle
 * log UI are stored in the default shared preferences. Each of the six defaults to true when never
 * saved. onCreate loads them into their toggles, and each click writes the toggle's new state back
 * under the same key.
 */
package kr.co.telvovo.viewcar.suz.ind.config;

import android.content.Context;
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

public class V2ConfigAppOption extends FragmentActivity  implements View.OnClickListener {
	public static final String TAG = V2ConfigAppOption.class.getName();
	public static final String SHOW_STREET_ADDRESS = "enable_show_street_address";
	public static final String SHOW_VEHICLE_LOG_UI = "enable_show_vehicle_log_ui";

	/**
	 * Stored per vehicle in the plate file, not in the default preferences.
	 */
	public static final String FINISH_DRIVING = "finish_driving"; // 자동 주행 기록 종료

	/**
	 * Opened in onCreate from the selected vehicle's plate name; UpdateFWTask reads
	 * vidauto_door_onoff from the same file name.
	 */
	SharedPreferences plateNumPref = null;
	
	/**
	 * Only the two default-preference toggles use this; each of their clicks takes a fresh editor.
	 */
	SharedPreferences.Editor mEditor;
	private SharedPreferences savedPref;
	
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.v2_config_app_option);

		// Assumes a vehicle is selected; a null result would throw when the plate name is read.
		MVehicleInfo mVehicle = VIDSharedPreference.getInstance(this).getSelectedVehicleInfo();
		plateNumPref = getSharedPreferences(mVehicle.getPlatename(), Context.MODE_PRIVATE);
		savedPref = PreferenceManager.getDefaultSharedPreferences(this);
		
		boolean parkingSaveEnable = plateNumPref.getBoolean("save_parking_location", true);
		
		boolean autoDinfoUpdate = plateNumPref.getBoolean("vid_auto_dinfo_update", true);		
		boolean autoDInfoStart = plateNumPref.getBoolean("vid_auto_dinfo_start", true);

		boolean bAddress = savedPref.getBoolean(SHOW_STREET_ADDRESS, true);
		boolean bVehicleLogUIsetting = savedPref.getBoolean(SHOW_VEHICLE_LOG_UI, true);

		boolean bFinishDriving = plateNumPref.getBoolean(FINISH_DRIVING, true);

		// Toggles use click listeners rather than check-change listeners, so restoring the saved
		// states below writes nothing back.
		Tools.setOnClickListener(this, R.id.toggle_setup_save_parking_location, this);
		Tools.setOnClickListener(this, R.id.toggle_setup_vid_control_auto_dinfo_update, this);		
		Tools.setOnClickListener(this, R.id.toggle_setup_vid_control_auto_dinfo_start, this);
		Tools.setOnClickListener(this, R.id.button_driving_info_config_control, this);
		Tools.setOnClickListener(this, R.id.button_sound_config_control, this);
		Tools.setOnClickListener(this, R.id.button_app_lock_control, this);		
		Tools.setOnClickListener(this, R.id.button_hud_config_control, this);
		Tools.setOnClickListener(this, R.id.toggle_address, this);
		Tools.setOnClickListener(this, R.id.toggle_vehicle_log_ui, this);

		Tools.setOnClickListener(this, R.id.toggle_setup_finish_driving_notice_check, this);
		
		// Ids missing from the layout are skipped with a warning instead of throwing.
		setToggleChecked(R.id.toggle_setup_save_parking_location, parkingSaveEnable);
		setToggleChecked(R.id.toggle_setup_vid_control_auto_dinfo_update, autoDinfoUpdate);
		setToggleChecked(R.id.toggle_setup_vid_control_auto_dinfo_start, autoDInfoStart);		
		
		setToggleChecked(R.id.toggle_address, bAddress);
		setToggleChecked(R.id.toggle_vehicle_log_ui, bVehicleLogUIsetting);
		setToggleChecked(R.id.toggle_setup_finish_driving_notice_check, bFinishDriving);
	}

	protected void onResume() {
	    super.onResume(); 
	    String dTAG = this.getClass().getName();
	    //Get a Tracker (should auto-report) 
	    GoogleAnalyticsApplication application = (GoogleAnalyticsApplication)getApplication();
	    Tracker mTracker = application.getDefaultTracker();
	    
	    // Set screen name.
	    mTracker.setScreenName(dTAG);
	    // Send a screen view.
	    mTracker.send(new HitBuilders.ScreenViewBuilder().build());
	 }
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.toggle_setup_save_parking_location :
			// The click arrives after the toggle has flipped, so isChecked is the new value to
			// store.
			if(((ToggleButton)v).isChecked())
				Tools.saveDataToPreference(plateNumPref.edit(), "save_parking_location", true);
			else			
				Tools.saveDataToPreference(plateNumPref.edit(), "save_parking_location", false);
			break;
		case R.id.toggle_setup_vid_control_auto_dinfo_start :
			if(((ToggleButton)v).isChecked())
				Tools.saveDataToPreference(plateNumPref.edit(), "vid_auto_dinfo_start", true);
			else			
				Tools.saveDataToPreference(plateNumPref.edit(), "vid_auto_dinfo_start", false);
			break;
		case R.id.toggle_setup_vid_control_auto_dinfo_update :
			if(((ToggleButton)v).isChecked())
				Tools.saveDataToPreference(plateNumPref.edit(), "vid_auto_dinfo_update", true);
			else			
				Tools.saveDataToPreference(plateNumPref.edit(), "vid_auto_dinfo_update", false);
			break;

			case R.id.toggle_setup_finish_driving_notice_check :
				if(((ToggleButton)v).isChecked())
					Tools.saveDataToPreference(plateNumPref.edit(), FINISH_DRIVING, true);
				else
					Tools.saveDataToPreference(plateNumPref.edit(), FINISH_DRIVING, false);
				break;

			case R.id.toggle_address :
			// The default-preference toggles save through the field editor; the plate toggles
			// above take a new editor from plateNumPref.
			mEditor = savedPref.edit();
			if(((ToggleButton)v).isChecked()) {
				Tools.saveDataToPreference(mEditor, SHOW_STREET_ADDRESS, true);
			} else {
				Tools.saveDataToPreference(mEditor, SHOW_STREET_ADDRESS, false);
			}
			break;

		case R.id.toggle_vehicle_log_ui :
			mEditor = savedPref.edit();
			if(((ToggleButton)v).isChecked()) {
				Tools.saveDataToPreference(mEditor, SHOW_VEHICLE_LOG_UI, true);
			} else {
				Tools.saveDataToPreference(mEditor, SHOW_VEHICLE_LOG_UI, false);
			}
			break;
			
		// The button cases only open sub-screens; nothing is saved for them.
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
		}
		
	}
	
	/**
	 * Logs a warning instead of throwing when the layout has no view with that id.
	 */
	private void setToggleChecked(int res_id, boolean checked) {
		ToggleButton toggle = (ToggleButton)findViewById(res_id);
		if (toggle != null)
			toggle.setChecked(checked);
		else {
			Log.w(TAG, "setToggleChecked not found id = " + res_id);
		}
	}
}
