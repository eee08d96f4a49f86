/*
 * Lets the user pick one of two head-up display designs with a radio group, and stores the choice
 * as a string under HUD_UI_DESIGN in the default shared preferences. onCreate reads the stored
 * value to preselect a button, and each later selection change writes the matching value back.
 * onResume reports a screen view to Google Analytics.
 */
package kr.co.telvovo.viewcar.suz.ind.config;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.widget.RadioGroup;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import kr.co.telvovo.viewcar.R;
import kr.co.telvovo.viewcar.suz.hud.V2CircleHUDActivity;
import kr.co.telvovo.viewcar.tools.GoogleAnalyticsApplication;
import kr.co.telvovo.viewcar.tools.Tools;

public class V2ConfigAppOptionHUD extends FragmentActivity implements RadioGroup.OnCheckedChangeListener {

    /**
     * Preference key whose value is either "HUD_ACTIVITY" or V2CircleHUDActivity.TAG;
     * "HUD_ACTIVITY" is assumed when nothing is stored.
     */
    public static final String HUD_UI_DESIGN="config_hud_ui_design";

    private SharedPreferences savedPref;
    SharedPreferences.Editor mEditor;

    //ui handler
    RadioGroup mHUDRadioGroup;
    String mSelectedHUD;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v2_config_app_option_select_hud_ui);

        //option is hudui
        savedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // One editor is created here and reused for every later save in onCheckedChanged.
        mEditor = savedPref.edit();
        mSelectedHUD = savedPref.getString(HUD_UI_DESIGN, "HUD_ACTIVITY");

        //set handler
        mHUDRadioGroup = (RadioGroup) findViewById(R.id.sample_hud_group);
        // The listener is attached before check(), so the preselection below also fires
        // onCheckedChanged and writes the stored value back once; a stored value matching neither
        // option leaves no button checked.
        mHUDRadioGroup.setOnCheckedChangeListener(this);
        if (mSelectedHUD.equals("HUD_ACTIVITY"))
        {
            mHUDRadioGroup.check(R.id.sample_hud_01);
        }
        else if (mSelectedHUD.equals(V2CircleHUDActivity.TAG)){
            mHUDRadioGroup.check(R.id.sample_hud_02);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        String dTAG = this.getClass().getName();

        GoogleAnalyticsApplication application = (GoogleAnalyticsApplication) getApplication();
        Tracker mTracker = application.getDefaultTracker();
        mTracker.setScreenName(dTAG);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {

        //set prefs
        switch (checkedId)
        {
            case R.id.sample_hud_01:
                Tools.saveDataToPreference(mEditor, HUD_UI_DESIGN, "HUD_ACTIVITY");
                break;
            case R.id.sample_hud_02:
                Tools.saveDataToPreference(mEditor, HUD_UI_DESIGN, V2CircleHUDActivity.TAG);
                break;
        }
    }
}
