/*
 * A settings screen with a yes/no radio pair for a per-vehicle black box flag. The flag is stored
 * in a private preferences file named after the selected vehicle's plate name. When the view is
 * created, the radio matching the stored value is checked. A click on a checked radio writes the
 * new value, and choosing yes also shows an information dialog.
 */
package kr.co.telvovo.viewcar.suz.corp.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import kr.co.telvovo.viewcar.R;
import kr.co.telvovo.viewcar.model.MVehicleInfo;
import kr.co.telvovo.viewcar.tools.Tools;

public class EnableBlackbox extends Fragment implements View.OnClickListener{
	
	
	public static final String ENABLE_BLACKBOX_PREF_POSTFIX = "_ENABLE_BLACKBOX";
	    
	public static EnableBlackbox newInstance() {
	    	
	        return new EnableBlackbox();
	}
		
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	    
	    ViewGroup view = (ViewGroup)inflater.inflate(R.layout.suz_enable_blackbox, container, false);
	
	    // Both radios use this fragment as their click listener, and onClick tells them apart by
	    // view id.
	    view.findViewById(R.id.radio_enable_blackbox_yes).setOnClickListener(this);
	    view.findViewById(R.id.radio_enable_blackbox_no).setOnClickListener(this);
	 
	    // setChecked only restores the stored state here and does not fire onClick, so opening the
	    // screen writes nothing to preferences.
	    if(getBlackboxEnabled()){
	    	
	    	((RadioButton)view.findViewById(R.id.radio_enable_blackbox_yes)).setChecked(true);
	    	
	    } else {
	    	
	    	((RadioButton)view.findViewById(R.id.radio_enable_blackbox_no)).setChecked(true);
	    }	
	    
	    return view;
	}
		
	@Override
	public void onClick(View v) {
	    
		switch (v.getId()) {
		
		case R.id.radio_enable_blackbox_yes:
	        
			// Acts only when the clicked radio is checked. Choosing yes saves true, then shows a
			// dialog with the available-devices title and description, a confirm label and a null
			// listener.
			if(((RadioButton)v).isChecked()){
	        	
	        	setBlackboxEnabled(true);
	        	
	        	Resources res = getResources();
	        	TextView tv = new TextView(getActivity());
	        	    	
	        	tv.setText(res.getString(R.string.config_blackbox_available_devices_desc));
	        	tv.setTextColor(Color.WHITE);
	        	tv.setGravity(Gravity.CENTER);
	    		
	    		Tools.showMessageDialog(getActivity(), R.string.config_blackbox_available_devices_title, R.string.config_blackbox_available_devices_desc, R.string.confirm, null);
	    		
	        }	        	        
	        break;
	            
		case R.id.radio_enable_blackbox_no:
	        
	    	if(((RadioButton)v).isChecked()){
	    		setBlackboxEnabled(false);
	    	}	    	
	    	break;
		}		
	}

	
	/**
	 * Saves under the key "vid_blackbox_enable" in the plate-named preferences file. When no
	 * vehicle is selected, nothing is saved.
	 */
	public void setBlackboxEnabled(boolean enabled){
		
		MVehicleInfo info = VIDSharedPreference.getInstance(getActivity()).getSelectedVehicleInfo();

		if(info != null){
			SharedPreferences prefs = getActivity().getSharedPreferences(info.platename, Context.MODE_PRIVATE);
	        Tools.saveDataToPreference(prefs.edit(), "vid_blackbox_enable", enabled);
        }
	}
	
	/**
	 * Reads the same per-plate key. Returns false when no vehicle is selected or the key has never
	 * been written.
	 */
	public boolean getBlackboxEnabled(){
		
		boolean dbOn =false;
		
		MVehicleInfo info = VIDSharedPreference.getInstance(getActivity()).getSelectedVehicleInfo();
		
		if(info != null){
			SharedPreferences prefs = getActivity().getSharedPreferences(info.platename, Context.MODE_PRIVATE);
        	dbOn = prefs.getBoolean("vid_blackbox_enable", false);
        }	
		
		return dbOn;  		
	}

}
