/*
 * Restores and saves HUD settings in the default SharedPreferences through
 * Tools.saveDataToPreference with one shared editor. It covers a top-priority info item from a
 * spinner, a mirror toggle, a text color radio group and a UI design radio group. onCreate builds
 * the item labels before initView, which needs them for the spinner and its stored default.
 * onClick and onCheckedChanged save each change as it happens. onResume reports a screen view to
 * Google Analytics.
 */
package kr.co.telvovo.viewcar.suz.hud;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.ToggleButton;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.Arrays;

import kr.co.telvovo.viewcar.R;
import kr.co.telvovo.viewcar.tools.GoogleAnalyticsApplication;
import kr.co.telvovo.viewcar.tools.Tools;
import kr.co.telvovo.viewcar.widget.SpinnerAdapter;

public class V2HUDSettingActivity extends FragmentActivity implements
		View.OnClickListener, RadioGroup.OnCheckedChangeListener {
	public static final String TAG = V2HUDSettingActivity.class.getName() ;

	private  SharedPreferences savedPref ;
	/**
	 * Created once in onCreate and reused for every save in this activity.
	 */
	SharedPreferences.Editor mEditor ;

	private RadioGroup mRadioGroupHudTextColor;
	
	public static final String HUD_TEXT_COLOR = "hud_set_color_font";
	public static final String HUD_MIRROR = "HUD_mirror" ;
	public static final String HUD_TOP_INFO_ITEM = "hud_top_info_item";
	
	 public  String [] mTopItem  ;
	 private Spinner mSpinnerTopItem ;
	 String mSelectedHUD ;
		RadioGroup mHUDRadioGroup ;
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.v2_suz_hud_setting);
		savedPref = PreferenceManager.getDefaultSharedPreferences(this);
		mEditor = savedPref.edit();
		 // The stored top item is the label text itself, so a value saved under different resource
		 // strings is not found again by indexOf below.
		 mTopItem  = new String[]{getString(R.string.hud_speed_title), getString(R.string.driving_distance), getString(R.string.moment_fuel_efficiency), "RPM"} ;
		initView() ;
	}

	@Override
	protected void onResume() {
		super.onResume();
		String dTAG = getClass().getName();
		GoogleAnalyticsApplication application = (GoogleAnalyticsApplication) getApplication();
		Tracker mTracker = application.getDefaultTracker();
		mTracker.setScreenName(dTAG);
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());
	}

	private void initView() {
		((Button) findViewById(R.id.hud_setting_close)).setOnClickListener(this);
		((ToggleButton)findViewById(R.id.toggle_mirror)).setOnClickListener(this);
		mRadioGroupHudTextColor = (RadioGroup) findViewById(R.id.hud_text_color_select);
		mRadioGroupHudTextColor.setOnCheckedChangeListener(this);
		
		 String topInfo =savedPref.getString(HUD_TOP_INFO_ITEM, mTopItem[0]) ;
		 mSpinnerTopItem = (Spinner) findViewById(R.id.hud_top_info) ;
		 SpinnerAdapter adspin = new SpinnerAdapter(this, R.layout.v2_hud_top_info_spinner_item, mTopItem, "최우선정보"); // spinner 어댑터를 지정해줌
		 mSpinnerTopItem.setAdapter(adspin); // spinner에 어댑터 설정
		 mSpinnerTopItem.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> arg0, View arg1, int position,long id) {
					// Spinner positions are offset by one from mTopItem: position 0 saves nothing,
					// and position n saves mTopItem[n-1], e.g. position 4 saves "RPM".
					if(position != 0 ){
					Tools.saveDataToPreference(mEditor, HUD_TOP_INFO_ITEM, mTopItem[position-1]); 
					}
				}
				@Override
				public void onNothingSelected(AdapterView<?> arg0) {
					
				}
			});
		 ArrayList<String> mTopItemList = new ArrayList<String>(Arrays.asList(mTopItem)) ;
		 // This is the reverse mapping: a stored "RPM" has index 3, so position 4 is selected. A
		 // stored value not in the list gives -1 and position 0, which saves nothing.
		 mSpinnerTopItem.setSelection(mTopItemList.indexOf(topInfo)+1, true) ;
		
		boolean bMirror = savedPref.getBoolean(HUD_MIRROR, false);
		// setChecked does not fire the click listener, so restoring the toggle writes nothing;
		// only a user click in onClick does.
		if(bMirror == false){
			((ToggleButton)findViewById(R.id.toggle_mirror)).setChecked(false);
		}else{
			((ToggleButton)findViewById(R.id.toggle_mirror)).setChecked(true);
		}

		// "#0066ff" and the default "#00c6ff" check blue, and "#00ff00" and "#ffffff" check green.
		// An unlisted value leaves the group unchecked. The listener is already set, so check()
		// also saves that button's value, turning a stored "#ffffff" into "#00ff00".
		String fontColor = savedPref.getString(HUD_TEXT_COLOR, "#00c6ff");
		
		// set init check status 
		if(fontColor.equals("#0066ff") || fontColor.equals("#00c6ff")){
			mRadioGroupHudTextColor.check(R.id.hud_text_color_blue);
		}
		if(fontColor.equals("#00ff00") || fontColor.equals("#ffffff")){
			mRadioGroupHudTextColor.check(R.id.hud_text_color_green);
		}
		if(fontColor.equals("#ffff00")){
			mRadioGroupHudTextColor.check(R.id.hud_text_color_yellow);
		}
		if(fontColor.equals("#ff6600")){
			mRadioGroupHudTextColor.check(R.id.hud_text_color_orange);
		}
		if(fontColor.equals("#ff69b4")){
			mRadioGroupHudTextColor.check(R.id.hud_text_color_pink);
		}
		
		// Only "HUD_ACTIVITY" checks a button. Any other stored design leaves the group unchecked
		// and unsaved.
		mSelectedHUD = savedPref.getString("config_hud_ui_design", "HUD_ACTIVITY") ;
		mHUDRadioGroup = (RadioGroup)findViewById(R.id.sample_hud_group) ;
		mHUDRadioGroup.setOnCheckedChangeListener(this);
		if(mSelectedHUD.equals("HUD_ACTIVITY")){
		mHUDRadioGroup.check(R.id.sample_hud_01);
		} 
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.hud_setting_close:
			finish() ;
			break;
		case R.id.toggle_mirror:
			if(((ToggleButton)v).isChecked() == true) {
				Tools.saveDataToPreference(mEditor, HUD_MIRROR, true);
			} else {
				Tools.saveDataToPreference(mEditor, HUD_MIRROR, false);
			}
			break;
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Both radio groups share this listener. The outer switch picks the group by its id, and
		// the inner one picks the checked button.
		switch (group.getId()) {
		case R.id.hud_text_color_select:
			switch (checkedId) {
			case R.id.hud_text_color_green:
				Tools.saveDataToPreference(mEditor, HUD_TEXT_COLOR,
						"#00ff00");
				break;
			case R.id.hud_text_color_blue:
				Tools.saveDataToPreference(mEditor, HUD_TEXT_COLOR,
						"#00c6ff");
				break;
			case R.id.hud_text_color_yellow:
				Tools.saveDataToPreference(mEditor, HUD_TEXT_COLOR,
						"#ffff00");
				break;
			case R.id.hud_text_color_orange:
				Tools.saveDataToPreference(mEditor, HUD_TEXT_COLOR,
						"#ff6600");
				break;
			case R.id.hud_text_color_pink:
				Tools.saveDataToPreference(mEditor, HUD_TEXT_COLOR,
						"#ff69b4");
				break;
			}
			break;
		case R.id.sample_hud_group:
			switch (checkedId) {
			// Only one design button is handled, so any other checked id saves nothing.
			case R.id.sample_hud_01:
				Tools.saveDataToPreference(mEditor, "config_hud_ui_design",
						"HUD_ACTIVITY" );  
			}
			
			break;
		}
	}
}
