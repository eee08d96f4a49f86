/*
 * Shows the details of an allocated vehicle passed in the launch intent and lets the user return
 * it through an MQTT request. onCreate reads the CorpAllocateInfo extra and the default
 * preferences, then initView fills the model, plate, recent address and date fields and wires the
 * return button. Pressing the button runs returnVehicle, which calls allocateEnd with the stored
 * corp code, the phone number from V2PersonalPrefer and the allocation id. A result of 1 shows a
 * completion dialog whose button closes the screen.
 */
package kr.co.telvovo.viewcar.suz.corp.config;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import kr.co.telvovo.server.OnceMQTTComms;
import kr.co.telvovo.viewcar.R;
import kr.co.telvovo.viewcar.mqttservice.AsyncMQTTService;
import kr.co.telvovo.viewcar.tools.GoogleAnalyticsApplication;
import kr.co.telvovo.viewcar.tools.Tools;
import kr.co.telvovo.viewcar.vmodel.CorpAllocateInfo;
import kr.co.telvovo.viewcar.widget.FontTextView;

public class V2ConfigDispatchVehicleReturn extends FragmentActivity implements View.OnClickListener{

    /**
     * Set from the ALLOCATE_INFO extra in onCreate; initView reads it without a null check, so the
     * launching intent must carry it.
     */
    CorpAllocateInfo mAllocateInfo = null;

    public static final String ALLOCATE_INFO = "allocate_vehicle_info";
    public SharedPreferences mSavedPref;

    public static final String TAG = V2ConfigDispatchVehicleReturn.class.getName();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v2_config_dipatch_vehicle_return);

        mAllocateInfo = (CorpAllocateInfo) getIntent().getSerializableExtra(ALLOCATE_INFO);
        mSavedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // initView needs both mAllocateInfo and the inflated layout, so it runs after both are in
        // place.
        initView();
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

    private void initView(){

        FontTextView vehicle_model = (FontTextView) findViewById(R.id.vehicle_model_header_return);
        vehicle_model.setText(mAllocateInfo.getModelMaster());

        FontTextView plateNumber = (FontTextView) findViewById(R.id.vehicle_plate_number_return);
        plateNumber.setText(mAllocateInfo.getPlateNumber());

        // The address is skipped both when it is absent and when it holds the literal text "null",
        // leaving the view's layout text in place.
        if (mAllocateInfo.getRecentAddr() != null && !mAllocateInfo.getRecentAddr().equals("null")) {
            FontTextView vehicle_address = (FontTextView) findViewById(R.id.vehicle_return_address);
            vehicle_address.setText(mAllocateInfo.getRecentAddr());
        }

        FontTextView start_date = (FontTextView) findViewById(R.id.dispatch_start_date_return);
        start_date.setText(mAllocateInfo.getStartDate());

        FontTextView end_date = (FontTextView) findViewById(R.id.dispatch_end_date_return);
        end_date.setText(mAllocateInfo.getEndDate());

        Button return_vehicle = (Button) findViewById(R.id.button_return_vehicle);
        return_vehicle.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_return_vehicle:
                returnVehicle();
                break;
            default:
                break;
        }
    }

    private void returnVehicle() {
        // The anonymous IMQTTService builds the request in doNetworkJob and handles an Integer
        // outcome in doPostNetworkJob.
        AsyncMQTTService<Integer> asyncService = new AsyncMQTTService<Integer>(this,
                new AsyncMQTTService.IMQTTService<Integer>() {

                    @Override
                    public void doPostNetworkJob(Integer result) {
                        Log.d(TAG, "allocateEnd doPostNetworkJob");
                        // The null check has to come first because result == 1 unboxes the
                        // Integer. Any value other than 1 ends silently with the screen still
                        // open.
                        if (result != null) {
                            if (result == 1) {
                                Tools.showMessageDialog(V2ConfigDispatchVehicleReturn.this, R.string.text_notice, R.string.return_dispatch_vehicle_complete, R.string.yes,
                                        new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                // The click listener handed to the dialog finishes
                                                // the activity, so the user sees the confirmation
                                                // before the screen closes.
                                                finish();
                                            }
                                        });
                            }
                        }
                    }

                    @Override
                    public Integer doNetworkJob(OnceMQTTComms theNetworkService) throws Exception {
                        // A missing corp code is sent as an empty string.
                        String corpCode = mSavedPref.getString("corp_code", "");
                        String PhoneNumber = V2PersonalPrefer.getMyPhoneNumber(getApplicationContext());
                        return theNetworkService.allocateEnd(corpCode, PhoneNumber, mAllocateInfo.getAllocateId());
                    }
                }, null);

        asyncService.execute();
    }

}
