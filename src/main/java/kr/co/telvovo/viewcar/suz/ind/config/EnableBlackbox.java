/*
 * Shows a yes/no choice for a per-vehicle blackbox setting and saves it as the user picks. The
 * flag lives in a SharedPreferences file named after the selected vehicle's plate, under the key
 * vid_blackbox_enable. It is read to set the starting radio button and written on each click.
 * Choosing yes also opens a message dialog about available devices.
 */
package kr.co.telvovo.viewcar.suz.ind.config;

import android.app.Activity;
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

public class EnableBlackbox extends Fragment implements View.OnClickListener {

    public static final String ENABLE_BLACKBOX_PREF_POSTFIX = "_ENABLE_BLACKBOX";

    public static EnableBlackbox newInstance() {
        EnableBlackbox retVal = new EnableBlackbox();
        return retVal;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.suz_enable_blackbox, container, false);
        view.findViewById(R.id.radio_enable_blackbox_yes).setOnClickListener(this);
        view.findViewById(R.id.radio_enable_blackbox_no).setOnClickListener(this);
        // Shows the stored flag when the view is built. With no selected vehicle, the flag reads
        // false and the no button is checked.
        if (getBlackboxEnabled() == true) {
            ((RadioButton)view.findViewById(R.id.radio_enable_blackbox_yes)).setChecked(true);
        } else {
            ((RadioButton)view.findViewById(R.id.radio_enable_blackbox_no)).setChecked(true);
        }
        return view;
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.radio_enable_blackbox_yes:
                // A click on a button that is already checked also arrives here, so the flag is
                // written again and the yes dialog appears again.
                if (((RadioButton)v).isChecked() == true) {
                    setBlackboxEnabled(true);
                    Resources res = getResources();
                    TextView tv = new TextView(getActivity());
                    tv.setText(res.getString(R.string.config_blackbox_available_devices_desc));
                    tv.setTextColor(Color.WHITE);
                    tv.setGravity(Gravity.CENTER);
                    Tools.showMessageDialog(getActivity(), R.string.config_blackbox_available_devices_title, R.string.config_blackbox_available_devices_desc,
                            R.string.confirm, null);
                }
                break;
            case R.id.radio_enable_blackbox_no:
                if (((RadioButton)v).isChecked() == true) {
                    setBlackboxEnabled(false);
                }
                break;
        }
    }

    public void setBlackboxEnabled(boolean enabled) {
        // With no selected vehicle there is no preference file to write to, so the choice is
        // dropped.
        MVehicleInfo vehicleInfo = VIDSharedPreference.getInstance(getActivity()).getSelectedVehicleInfo();
        if (vehicleInfo != null) {
            // Each vehicle has its own preference file named after its plate, so the setting
            // follows whichever vehicle is selected.
            SharedPreferences prefs = getActivity().getSharedPreferences(vehicleInfo.platename, Activity.MODE_PRIVATE);
            Tools.saveDataToPreference(prefs.edit(), "vid_blackbox_enable", enabled);
        }
    }

    public boolean getBlackboxEnabled() {
        MVehicleInfo vehicleInfo = VIDSharedPreference.getInstance(getActivity()).getSelectedVehicleInfo();
        if (vehicleInfo == null) {
            return false;
        }
        // A missing key reads as false, so a vehicle that has never been set counts as disabled.
        SharedPreferences prefs = getActivity().getSharedPreferences(vehicleInfo.platename, Activity.MODE_PRIVATE);
        return prefs.getBoolean("vid_blackbox_enable", false);
    }
}
