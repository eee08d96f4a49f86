/*
 * Shows two list-style HUD color settings from an XML preference resource and keeps each summary
 * equal to the label of its stored value. onCreate loads the screen, initPreferActivity fills
 * summaries from the default SharedPreferences and registers the listener, and onPreferenceChange
 * refreshes the summary on each pick.
 */
package kr.co.telvovo.viewcar.suz.hud;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import java.util.Map;

import kr.co.telvovo.viewcar.LogMgt;
import kr.co.telvovo.viewcar.R;

public class HUDColorSettingPrefer extends PreferenceActivity  implements Preference.OnPreferenceChangeListener{

	protected static final String dTAG = "HUDColorSettingPrefer";
	private SharedPreferences savedPref;
	private String[] preferenceKey = {"hud_set_color_font","hud_set_color_display"};
	
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.layout.suz_hud_color_setting);

		savedPref = PreferenceManager.getDefaultSharedPreferences(this);
        initPreferActivity();
	}

	 private void initPreferActivity(){
		  if(savedPref !=null){
		   Map<String, ?> mPref = savedPref.getAll();
		  
		   for(int i=0; i<preferenceKey.length; i++){
			   Preference preference = findPreference(preferenceKey[i]);

			   // A key with no stored value keeps the summary from the resource and only gets a
			   // null default; a stored value is shown as its entry label.
			   Object pDefaultValue = mPref.get(preferenceKey[i]);
			   if(pDefaultValue != null){
			    setPreferenceValue(preference, pDefaultValue);
			   }else{
			    preference.setDefaultValue(pDefaultValue);
			   }
			   preference.setOnPreferenceChangeListener(this);
		   }
		  }
		 }
	 
	 private void setPreferenceValue(Preference pref, Object newValue){
			LogMgt.debug("hud_set","set preference ");
			if(pref != null && newValue!= null && pref instanceof ListPreference){
				ListPreference listPref = (ListPreference)pref;
				int valueIndex = listPref.findIndexOfValue(newValue.toString());
				CharSequence[] wEntry = listPref.getEntries();
				// findIndexOfValue gives -1 when the value is not among the entry values, and then
				// the summary is left unchanged.
				if(valueIndex != -1){
					final String entryName = (String)wEntry[valueIndex];
					pref.setSummary(entryName);
				}
			}
			
	 }
	 
	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		
		setPreferenceValue(preference, newValue);
		
		if(preference.getKey().equals("hud_set_color_font")){
			LogMgt.debug(dTAG,"change hud_set_color_font_value");

		}
		
		if(preference.getKey().equals("hud_set_color_display")){
			LogMgt.debug(dTAG,"change hud_set_color_display_value");

		}
		
		// Returning true lets the framework store newValue, which is why the summary above is
		// built from newValue and not from the stored value.
		return true;
	}
}
