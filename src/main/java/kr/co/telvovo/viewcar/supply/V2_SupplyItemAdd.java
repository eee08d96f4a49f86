/*
 * Form for adding a new consumable item to the selected vehicle: a name, a replacement cycle, and
 * a slider for how much of the cycle is already used. OK checks that both text fields are filled,
 * then sends the item to the server through AsyncMQTTService and closes the screen when the job's
 * callback runs. Close and cancel just pop the screen. The selected vehicle and its device are
 * loaded once in onCreateView and read later by the network job.
 */
package kr.co.telvovo.viewcar.supply;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import kr.co.telvovo.server.OnceMQTTComms;
import kr.co.telvovo.viewcar.R;
import kr.co.telvovo.viewcar.model.MVIDevice;
import kr.co.telvovo.viewcar.model.MVehicleInfo;
import kr.co.telvovo.viewcar.mqttservice.AsyncMQTTService;
import kr.co.telvovo.viewcar.suz.corp.config.V2PersonalPrefer;
import kr.co.telvovo.viewcar.suz.corp.config.VIDSharedPreference;
import kr.co.telvovo.viewcar.viewnavigator.FragmentNavigatorChild;
import kr.co.telvovo.viewcar.vmodel.ItemVO;

public class V2_SupplyItemAdd extends FragmentNavigatorChild implements View.OnClickListener, View.OnTouchListener {

    public static final String TAG = V2_SupplyItemAdd.class.getName();
    private String mDistanceFormat;
    private static int totalDistance;
    private EditText edit_itemNm;
    private EditText edit_replace_cycle;
    private TextView seekbar_value;

    private SeekBar seekbar;

    private TextView tv_totalDistance;

    private MVehicleInfo mInfo;
    private MVIDevice mDevice;

    public static V2_SupplyItemAdd newInstance() {
        V2_SupplyItemAdd fragment = new V2_SupplyItemAdd();
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ViewGroup view = (ViewGroup)inflater.inflate(R.layout.v2_supply_item_add, container, false);

        // Sets SupplyRecord's shared static flag to true, as SupplyRecord's own onCreateView does.
        SupplyRecord.mSupplyDetailEnter = true;

        view.findViewById(R.id.add_supply_item_close).setOnClickListener(this);
        view.findViewById(R.id.add_supply_item_cancel).setOnClickListener(this);
        view.findViewById(R.id.add_supply_item_ok).setOnClickListener(this);

        edit_itemNm = (EditText)view.findViewById(R.id.add_supply_item_name);
        edit_itemNm.setOnTouchListener(this);

        edit_replace_cycle = (EditText)view.findViewById(R.id.add_supply_item_replace_cycle);
        edit_replace_cycle.setOnTouchListener(this);

        mDistanceFormat = getResources().getString(R.string.distance_integer_format);

        // A selected vehicle is expected here, because its id is read at once to look up the
        // device.
        mInfo = VIDSharedPreference.getInstance(getActivity().getApplicationContext()).getSelectedVehicleInfo();
        mDevice =VIDSharedPreference.getInstance(getActivity().getApplicationContext()).getVIDeviceByVehicleID(mInfo.id);

        seekbar = (SeekBar)view.findViewById(R.id.supply_item_seekbar);
        seekbar_value = (TextView)view.findViewById(R.id.supply_item_progress_value);
        seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Shows the raw progress followed by " %", so progress 40 shows "40 %". This is a
                // true percentage only when the bar's max is 100.
                seekbar_value.setText(progress + " %");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        return view;
    }

    @Override
    public void onUpdateView() {
        super.onUpdateView();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.add_supply_item_close:
                popFragment(false);
                break;

            case R.id.add_supply_item_cancel:
                popFragment(false);
                break;

            case R.id.add_supply_item_ok:
                // Invalid input only shows the toast from checkInputData and keeps the screen
                // open.
                if(checkInputData() == false){
                }else{
                    updateSupplyItem();
                }
                break;
        }
    }

    /**
     * Returns true only when both fields are non-empty. The name is checked first, so with both
     * fields empty only the name toast appears.
     */
    private boolean checkInputData(){
        boolean bResult = false;

        if(edit_itemNm.getText().toString().equals("")){
            Toast.makeText(getActivity(), getString(R.string.supply_item_add_input_item_name), Toast.LENGTH_SHORT).show();
        }else if(edit_replace_cycle.getText().toString().equals("")){
            Toast.makeText(getActivity(), getString(R.string.supply_item_add_input_replace_cycle), Toast.LENGTH_SHORT).show();
        }else{
            bResult = true;
        }

        return bResult;
    }

    public void updateSupplyItem() {

        // The post-job callback ignores the returned result and pops this screen.
        new AsyncMQTTService<Integer>(getActivity(), new AsyncMQTTService.IMQTTService<Integer>() {
            @Override
            public void doPostNetworkJob(Integer result) {
                popFragment(false);
            }

            @Override
            public Integer doNetworkJob(OnceMQTTComms theNetworkService) throws Exception {
                String videcode = mDevice.getVidecode();
                String PhoneNumber = V2PersonalPrefer.getMyPhoneNumber(getActivity().getApplicationContext());
                String plateNumber = mInfo.getPlatename();

                ItemVO itemVo = new ItemVO();
                itemVo.setCmd(1);
                itemVo.setItemNm(edit_itemNm.getText().toString());
                // The typed name is sent as both the Korean and the English item name.
                itemVo.setItemNmEn(edit_itemNm.getText().toString());

                // The cycle text is parsed as an int.
                int cycle = Integer.parseInt(edit_replace_cycle.getText().toString());
                int value = cycle;

                // The value is what remains of the cycle after the slider's used share, truncated:
                // cycle - cycle*progress/max. For example, cycle 10000, progress 30 and max 100
                // give 10000 - 3000 = 7000. Progress 0 keeps the full cycle.
                if(seekbar.getProgress() != 0) {
                    value = (int)(cycle - (cycle * ((float)seekbar.getProgress() / (float)seekbar.getMax())));
                    Log.d(TAG, "value : " + value + "cycle : " + cycle + " seekbar.getProgress : " + seekbar.getProgress() + " seekbar.getMax() : " + seekbar.getMax());
                }

                itemVo.setItemValue(value);
                // itemMax carries the full cycle and itemValue the remainder.
                itemVo.setItemMax(Integer.parseInt(edit_replace_cycle.getText().toString()));

                Integer result = theNetworkService.updateExchangeableItemStatus(itemVo, videcode, PhoneNumber, plateNumber);

                return result;
            }
        }, null).execute();
    }


    /**
     * Clears a field's hint when it is touched. Returning false lets the EditText handle the touch
     * as usual, so it still takes focus and places the cursor.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch(v.getId()){
            case R.id.add_supply_item_name:
                edit_itemNm.setHint("");
                break;
            case R.id.add_supply_item_replace_cycle:
                edit_replace_cycle.setHint("");
                break;
        }

        return false;
    }
}
