/*
 * A settings screen with a yes/no radio pair for a per-vehicle "repairshopenable" flag. The flag
 * is kept in a private preferences file named after the selected vehicle's plate name. The initial
 * selection comes from getClinicEnabled. A click saves nothing and only reports the choice to the
 * registered listener. setClinicEnabled both commits the value and moves the radio selection.
 */
package kr.co.telvovo.viewcar.suz.corp.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import kr.co.telvovo.viewcar.R;
import kr.co.telvovo.viewcar.model.MVehicleInfo;

public class EnableClinic extends Fragment implements View.OnClickListener{
	
	/**
	 * Optional; when it is null, clicks change the radios but report nothing.
	 */
	private OnStateUpdatedListener listener;
	
	public static EnableClinic newInstance() {
		
		return new EnableClinic();
	}
		
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		 
	  ViewGroup view = (ViewGroup)inflater.inflate(R.layout.suz_enable_clinic, container, false);
	
	  view.findViewById(R.id.radio_enable_clinic_yes).setOnClickListener(this);
	  view.findViewById(R.id.radio_enable_clinic_no).setOnClickListener(this);
	 
	    if(getClinicEnabled()){
	    	((RadioButton)view.findViewById(R.id.radio_enable_clinic_yes)).setChecked(true);
	    } else {
	    	((RadioButton)view.findViewById(R.id.radio_enable_clinic_no)).setChecked(true);
	    }
	
	    return view;
	}
		
	@Override
	public void onClick(View v) {
	    
		// Reports true only for a checked yes radio; every other click, including no, reports
		// false.
		if(v.getId() == R.id.radio_enable_clinic_yes && ((RadioButton)v).isChecked()){
	      
			if(listener != null) listener.onStateUpdated(true);
		}
		else {
	    	  
			if(listener != null) listener.onStateUpdated(false);
	    }	    
	}
	
	/**
	 * Commits synchronously, then checks the matching radio through getView(). It must therefore
	 * be called while the fragment's view exists, after onCreateView.
	 */
	public void setClinicEnabled(boolean enabled){
		
		MVehicleInfo info = VIDSharedPreference.getInstance(getActivity()).getSelectedVehicleInfo();
		SharedPreferences settings = getActivity().getSharedPreferences(info.platename, Context.MODE_PRIVATE);

		settings.edit().putBoolean("repairshopenable", enabled).commit();
		
		if(enabled){
			((RadioButton)getView().findViewById(R.id.radio_enable_clinic_yes)).setChecked(true);
		} else {
			((RadioButton)getView().findViewById(R.id.radio_enable_clinic_no)).setChecked(true);
		}
	}
	
	/**
	 * Returns false when the key has never been written.
	 */
	public boolean getClinicEnabled(){
		
		boolean dbOn =false;
		
		MVehicleInfo info = VIDSharedPreference.getInstance(getActivity()).getSelectedVehicleInfo();
		SharedPreferences settings = getActivity().getSharedPreferences(info.platename, Context.MODE_PRIVATE);
		
		dbOn = settings.getBoolean("repairshopenable", false);
		
		return dbOn;  		
	}
	
	public void setOnStateUpdated(OnStateUpdatedListener listener){
		
		this.listener = listener;
	}
	
	public interface OnStateUpdatedListener{
		
		public void onStateUpdated(boolean enabled);
	}
}
