/*
 * A fragment that edits one consumable item's name, replacement cycle and remaining share, reusing
 * the add-item layout with a modify title and button. The caller hands in the current values
 * through setItemData before the view is built, and onCreateView uses them to fill the fields and
 * set the seek bar. On confirm, checkInputData checks for empty fields and updateSupplyItem sends
 * the edited item through AsyncMQTTService. When the job finishes, the new name, cycle and
 * remaining value go into SupplyRecord's static fields and the fragment is popped.
 */
package kr.co.telvovo.viewcar.supply;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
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

/**
 * 소모품 알림-항목 수정
 */
public class V2_SupplyItemModify extends FragmentNavigatorChild implements View.OnClickListener, View.OnTouchListener {

    public static final String TAG = V2_SupplyItemModify.class.getName();

    private EditText edit_itemNm;
    private EditText edit_replace_cycle;
    private EditText edit_distance;

    private static int totalDistance;
    private String mItemIdx;
    private String mItemNm;
    private String mDistanceFormat;
    private TextView tv_totalDistance;
    private TextView seekbar_value;
    private SeekBar seekbar;
    /**
     * mItemMax is the replacement cycle and mItemValue the remaining amount; both are set only
     * through setItemData and read in onCreateView to place the seek bar.
     */
    private int mItemMax;
    private int mItemValue;
    private MVIDevice mDevice;
    private MVehicleInfo mInfo;

    public static V2_SupplyItemModify newInstance() {
        V2_SupplyItemModify theFragment = new V2_SupplyItemModify();
        return theFragment;
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The add-item layout is reused, so the title and OK button text are replaced just below.
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.v2_supply_item_add, container, false);
        // Sets a static flag on SupplyRecord every time this view is built.
        SupplyRecord.mSupplyDetailEnter = true;
        ((TextView) view.findViewById(R.id.supply_title)).setText(getString(R.string.supply_item_modify_title));
        ((Button)view.findViewById(R.id.add_supply_item_ok)).setText(R.string.supply_item_modify_button);
        view.findViewById(R.id.add_supply_item_close).setOnClickListener(this);
        view.findViewById(R.id.add_supply_item_cancel).setOnClickListener(this);
        view.findViewById(R.id.add_supply_item_ok).setOnClickListener(this);

        edit_itemNm = (EditText) view.findViewById(R.id.add_supply_item_name);
        edit_itemNm.setOnTouchListener(this);

        edit_replace_cycle = (EditText) view.findViewById(R.id.add_supply_item_replace_cycle);
        edit_replace_cycle.setOnTouchListener(this);
        // Fallbacks for when setItemData was not called or passed nulls or zero. The placeholder
        // name is non-empty, so it passes checkInputData unchanged.
        if(mItemNm == null) edit_itemNm.setText("없음");
        else edit_itemNm.setText(mItemNm);
        if(mItemMax == 0) edit_replace_cycle.setText("0");
        else edit_replace_cycle.setText(String.valueOf(mItemMax));
        mDistanceFormat = getResources().getString(R.string.distance_integer_format);

        // The selected vehicle and its device are looked up here because doNetworkJob later reads
        // the device's code and the vehicle's plate from these fields.
        mInfo = VIDSharedPreference.getInstance(getActivity().getApplicationContext()).getSelectedVehicleInfo();
        mDevice = VIDSharedPreference.getInstance(getActivity().getApplicationContext()).getVIDeviceByVehicleID(mInfo.id);

        seekbar = (SeekBar) view.findViewById(R.id.supply_item_seekbar);
        seekbar_value = (TextView) view.findViewById(R.id.supply_item_progress_value);
        seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Runs for user drags and programmatic changes alike, so the setProgress call
                // below also updates the label.
                seekbar_value.setText(progress + " %");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // The mItemMax check avoids a division by zero, and a negative value leaves the bar at its
        // default position.
        if (mItemMax != 0 && mItemValue >= 0) {
            // The bar shows the used share of the cycle. For example, with max 10000, value 2500
            // and a bar max of 100, (10000 - 2500) * 100 / 10000 = 75.
            seekbar.setProgress(Math.round((float) (mItemMax - mItemValue) * seekbar.getMax() / mItemMax));
        }

        return view;
    }

    /**
     * Only stores the values, so it must be called before onCreateView reads them; calling it
     * later does not refresh the fields.
     */
    public void setItemData(String itemName, String itemIdx, int itemMax, int itemValue) {
        mItemIdx = itemIdx;
        mItemMax = itemMax;
        mItemValue = itemValue;
        mItemNm = itemName;
    }

    @Override
    public void onUpdateView() {
        super.onUpdateView();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Close and cancel both leave without sending anything.
            case R.id.add_supply_item_close: //fragment pop
                this.popFragment(false);
                break;
            case R.id.add_supply_item_cancel: //fragment pop
                this.popFragment(false);
                break;
            case R.id.add_supply_item_ok:
                if (checkInputData()){
                    updateSupplyItem();
                }

                break;
        }
    }

    /**
     * Only the first empty field gets a toast, with the name checked before the cycle. The cycle's
     * number format is not checked here; Integer.parseInt in doNetworkJob is where a non-numeric
     * cycle would throw.
     */
    private boolean checkInputData() {
        boolean success = false;

        if (edit_itemNm.getText().toString().equals("")) {
            Toast.makeText(getActivity(), getString(R.string.supply_item_add_input_item_name), Toast.LENGTH_SHORT).show();
        } else if (edit_replace_cycle.getText().toString().equals("")) {
            Toast.makeText(getActivity(), getString(R.string.supply_item_add_input_replace_cycle), Toast.LENGTH_SHORT).show();
        } else {
            success = true;
        }

        return success;
    }


    public void updateSupplyItem() {

        // doNetworkJob performs the request through the OnceMQTTComms it is given, and its Integer
        // result is handed to doPostNetworkJob.
        AsyncMQTTService<Integer> updateService = new AsyncMQTTService<Integer>(this.getActivity(), new AsyncMQTTService.IMQTTService<Integer>() {
            @Override
            public void doPostNetworkJob(Integer result) {
                // Reads the edit fields again and stores the text in SupplyRecord, next to the
                // itemValue set in doNetworkJob, before closing the screen.
                SupplyRecord.itemTitle = edit_itemNm.getText().toString();
                SupplyRecord.itemPeriodic = edit_replace_cycle.getText().toString();
                V2_SupplyItemModify.this.popFragment(false);
            }

            @Override
            public Integer doNetworkJob(OnceMQTTComms theNetworkService) throws Exception {
                String vidcode = mDevice.getVidecode();
                String PhoneNumber = V2PersonalPrefer.getMyPhoneNumber(getActivity().getApplicationContext());
                String plateNumber = mInfo.getPlatename();
                Integer result = 0;

                ItemVO itemVo = new ItemVO();
                itemVo.setCmd(4);
                // The same typed text is sent as both the Korean and the English name.
                itemVo.setItemNm(edit_itemNm.getText().toString()); //아이템 한글 이름
                itemVo.setItemNmEn(edit_itemNm.getText().toString()); // 아이템 영어 이름
                itemVo.setItemIdx(mItemIdx);

                int cycle = Integer.parseInt(edit_replace_cycle.getText().toString());
                int value;
                // This is the inverse of the mapping in onCreateView, and the int cast truncates.
                // For example, cycle 10000 with progress 75 of 100 gives 10000 - 10000 * 0.75 =
                // 2500. At progress 0 the full cycle remains.
                if(seekbar.getProgress() != 0) {
                    value = (int) (cycle - (cycle * ((float)seekbar.getProgress() / (float)seekbar.getMax())));
                    Log.d(TAG, "value : " + value + "cycle : " + cycle + " seekbar.getProgress : " + seekbar.getProgress() + " seekbar.getMax() : " + seekbar.getMax());
                } else value = cycle;

                itemVo.setItemValue(value);
                // The maximum is parsed again from the same text, so it equals cycle.
                itemVo.setItemMax(Integer.parseInt(edit_replace_cycle.getText().toString())); //멕스값
                result = theNetworkService.updateExchangeableItemStatus(itemVo, vidcode, PhoneNumber, plateNumber);
                // Set before returning, so doPostNetworkJob and later readers of SupplyRecord see
                // the computed remainder.
                SupplyRecord.itemValue = value;
                return result;
            }
        }, null);

        updateService.execute();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (v.getId()) {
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
