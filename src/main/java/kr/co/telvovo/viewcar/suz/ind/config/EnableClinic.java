/*
 * Shows a yes/no choice for a per-vehicle repair-shop setting. Clicks only report the choice to a
 * listener. The flag is stored only when setClinicEnabled is called, which also checks the
 * matching radio button. The flag is kept under repairshopenable in the preference file named
 * after the selected vehicle's plate.
 */
package kr.co.telvovo.viewcar.suz.ind.config;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import kr.co.telvovo.viewcar.R;
import kr.co.telvovo.viewcar.model.MVehicleInfo;

public class EnableClinic extends Fragment implements View.OnClickListener {

    private OnStateUpdatedListener listener;

    public static EnableClinic newInstance() {
        EnableClinic retVal = new EnableClinic();
        return retVal;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.suz_enable_clinic, container, false);
        view.findViewById(R.id.radio_enable_clinic_yes).setOnClickListener(this);
        view.findViewById(R.id.radio_enable_clinic_no).setOnClickListener(this);
        // The starting radio button comes from the stored flag, which defaults to no.
        if (getClinicEnabled() == true) {
            ((RadioButton)view.findViewById(R.id.radio_enable_clinic_yes)).setChecked(true);
        } else {
            ((RadioButton)view.findViewById(R.id.radio_enable_clinic_no)).setChecked(true);
        }
        return view;
    }

    @Override
    public void onClick(View v) {
        // Reports true only for a checked yes button. Any other click reports false when a
        // listener is set.
        if (v.getId() == R.id.radio_enable_clinic_yes && ((RadioButton)v).isChecked() == true) {
            if (listener != null) {
                listener.onStateUpdated(true);
            }
        } else if (listener != null) {
            listener.onStateUpdated(false);
        }
    }

    /**
     * Needs a selected vehicle and a view that has been created, because both are dereferenced.
     * commit writes synchronously before the radio button is updated.
     */
    public void setClinicEnabled(boolean enabled) {
        MVehicleInfo vehicleInfo = VIDSharedPreference.getInstance(getActivity()).getSelectedVehicleInfo();
        SharedPreferences prefs = getActivity().getSharedPreferences(vehicleInfo.platename, Activity.MODE_PRIVATE);
        prefs.edit().putBoolean("repairshopenable", enabled).commit();
        if (enabled) {
            ((RadioButton) getView().findViewById(R.id.radio_enable_clinic_yes)).setChecked(true);
        } else {
            ((RadioButton) getView().findViewById(R.id.radio_enable_clinic_no)).setChecked(true);
        }
    }

    /**
     * Requires a selected vehicle. The flag defaults to false when it has never been stored.
     */
    public boolean getClinicEnabled() {
        MVehicleInfo vehicleInfo = VIDSharedPreference.getInstance(getActivity()).getSelectedVehicleInfo();
        SharedPreferences prefs = getActivity().getSharedPreferences(vehicleInfo.platename, Activity.MODE_PRIVATE);
        boolean enabled = prefs.getBoolean("repairshopenable", false);
        return enabled;
    }

    public void setOnStateUpdated(OnStateUpdatedListener listener) {
        this.listener = listener;
    }

    /**
     * Receives the choice from onClick, so the caller decides whether to store it through
     * setClinicEnabled.
     */
    public interface OnStateUpdatedListener {
        public void onStateUpdated(boolean enabled);
    }
}
