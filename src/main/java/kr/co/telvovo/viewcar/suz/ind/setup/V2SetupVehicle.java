/*
 * Collects a vehicle's plate number and a chain of dependent spinner choices (manufacturer, type,
 * year, model, fuel, volume, transmission), then passes the shared SetupData to the password step.
 * Each selection queries VehicleTypeDatabaseHelper to fill the next spinner. Picking a model also
 * fills fuel, transmission and volume, and shows BCM and SRS support read from the same helper.
 * The plate input dialog receives the inner Handler and MSG_CHECK_PLATE_NUMBER, and that message
 * starts a duplicate check through AsyncMQTTService. On next, each value is validated in order and
 * written to both SetupData and the default SharedPreferences before the fragment moves on.
 */
package kr.co.telvovo.viewcar.suz.ind.setup;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kr.co.telvovo.server.OnceMQTTComms;
import kr.co.telvovo.viewcar.LogMgt;
import kr.co.telvovo.viewcar.R;
import kr.co.telvovo.viewcar.model.MDrivingInfo;
import kr.co.telvovo.viewcar.model.MVehicleInfo;
import kr.co.telvovo.viewcar.mqttservice.AsyncMQTTService;
import kr.co.telvovo.viewcar.suz.ind.config.AddVehicleHandler;
import kr.co.telvovo.viewcar.suz.ind.config.VIDSharedPreference;
import kr.co.telvovo.viewcar.tools.GoogleAnalyticsApplication;
import kr.co.telvovo.viewcar.tools.Tools;
import kr.co.telvovo.viewcar.tools.database.VehicleTypeDatabaseHelper;
import kr.co.telvovo.viewcar.widget.FontInputTextView;
import kr.co.telvovo.viewcar.widget.FontTextView;

/**
 * Implements the click, spinner-selection and touch listeners itself, so one instance routes its
 * views' events through the view-id switches below.
 */
public class V2SetupVehicle extends SetupFragment implements
        View.OnClickListener, AdapterView.OnItemSelectedListener, View.OnTouchListener {

    public static final String fTAG= "SETUP_4_VEHICLE";
    /**
     * Message code given with the handler to the plate input dialog; handleMessage maps it to
     * checkPlateNumber.
     */
    public static final int MSG_CHECK_PLATE_NUMBER = 1000;
    /**
     * Last result of the duplicate check, written inside doNetworkJob; doPostNetworkJob works from
     * the returned value rather than this field.
     */
    private int mReturnPlate = 0;
	public VehicleTypeDatabaseHelper mVehicleTypeDB = null;

    public MVehicleInfo theVInfo = null;
    public MDrivingInfo theDInfo = null;
    public SharedPreferences mSavedPref = null;
    public SharedPreferences.Editor mEditor = null;
    private FontInputTextView mPlatename;
    /**
     * Each spinner gets setClickable(false) in onCreateView and setClickable(true) only when
     * RenderListSetup fills it.
     */
    private Spinner mManufactuererSpinner, mTypeSpinner, mModelSpinner,
            mYearSpinner, mFuelSpinner, mVolumeSpinner, mTransmissionSpinner;

    private InputMethodManager mInput;
    /**
     * Holds the current type selection, which is the key for both the year and the model queries.
     */
    private String modelMaster = "";
    /**
     * Holds the current model selection, which is the key, together with year, for the fuel,
     * transmission, volume and info queries.
     */
    private String modelHeader = "";
    /**
     * Latest year and the auto-picked fuel, transmission and volume; these feed getVehicleInfos,
     * while onClick reads the spinners directly.
     */
    private String year = "";
    private String fuelType = "";
    private String transmission;
    private String volume = "";

    public AddVehicleHandler mCommandJobHandler = null;
	public VIDSharedPreference theSharedPref;

	private SetupVehicleImageView setupVehicleImageView;
    private FontTextView mBCMSupportText;
    private FontTextView mSRSSupportText;

    /**
     * Shared across setup steps and set only by setItem with a non-null value. newInstance()
     * therefore leaves it null, and the next button and checkPlateNumber, which dereference it,
     * need the SetupData variant.
     */
    private SetupData setupData = null;
    public static V2SetupVehicle newInstance() {

        V2SetupVehicle newIns = new V2SetupVehicle();

        return newIns;
    }

    /**
     * Creates the fragment and attaches the given data through setItem.
     */
    public static V2SetupVehicle newInstance(SetupData data) {

        V2SetupVehicle newIns = new V2SetupVehicle();
        newIns.setItem(data);

        return newIns;
    }

    /**
     * Ignores null, so an existing setupData is never replaced by null.
     */
    public void setItem(SetupData data){
        if(data != null){
            setupData = data;
        }
    }

    /**
     * Binds views, registers this fragment as a listener and fills only the manufacturer spinner;
     * every lower spinner is filled later by the onItemSelected cascade.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.v2_suz_setup_view_vehicle,
                container, false);

        // The editor is taken once here and reused by every Tools.saveDataToPreference call in
        // this class.
        mSavedPref = PreferenceManager.getDefaultSharedPreferences(getActivity());
        mEditor = mSavedPref.edit();
        // A new helper is created on each view creation; onPause, onDestroyView and onDestroy each
        // close it.
        mVehicleTypeDB = new VehicleTypeDatabaseHelper(getActivity().getApplicationContext(), VehicleTypeDatabaseHelper.DB_VERSION);
        mInput = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

        view.findViewById(R.id.input_platenumber).setOnClickListener(this);
        mPlatename = (FontInputTextView) view.findViewById(R.id.vehicle_prefer_platenumber);
        mManufactuererSpinner = (Spinner) view
                .findViewById(R.id.vehicle_prefer_manufacturer);
        mTypeSpinner = (Spinner) view.findViewById(R.id.vehicle_prefer_typename);
        mModelSpinner = (Spinner) view
                .findViewById(R.id.vehicle_prefer_modelname);
        mYearSpinner = (Spinner) view.findViewById(R.id.vehicle_prefer_year);
        mFuelSpinner = (Spinner) view.findViewById(R.id.vehicle_prefer_fuel);
        mVolumeSpinner = (Spinner) view.findViewById(R.id.vehicle_prefer_volume);
        mTransmissionSpinner = (Spinner) view.findViewById(R.id.vehicle_prefer_trasmission);

        mManufactuererSpinner.setOnItemSelectedListener(this);
        mTypeSpinner.setOnItemSelectedListener(this);
        mModelSpinner.setOnItemSelectedListener(this);
        mYearSpinner.setOnItemSelectedListener(this);
        mFuelSpinner.setOnItemSelectedListener(this);
        mVolumeSpinner.setOnItemSelectedListener(this);
        mTransmissionSpinner.setOnItemSelectedListener(this);

        mManufactuererSpinner.setClickable(false);
        mTypeSpinner.setClickable(false);
        mModelSpinner.setClickable(false);
        mYearSpinner.setClickable(false);
        mFuelSpinner.setClickable(false);
        mVolumeSpinner.setClickable(false);
        mTransmissionSpinner.setClickable(false);
        view.findViewById(R.id.btn_prev).setOnClickListener(this);
        view.findViewById(R.id.btn_next).setOnClickListener(this);

        view.findViewById(R.id.btn_image_model).setOnClickListener(this);
        view.findViewById(R.id.btn_image_year).setOnClickListener(this);

		// The manufacturer list is the root of the cascade; its selection fills the type spinner.
		RenderListSetup(mVehicleTypeDB.getMaufacturerList(),
                mManufactuererSpinner);

        mBCMSupportText = (FontTextView) view.findViewById(R.id.text_bcm_support);
        mSRSSupportText = (FontTextView) view.findViewById(R.id.text_srs_support);

        // Support texts stay hidden until a model is chosen and its infos are looked up.
        mBCMSupportText.setVisibility(View.GONE);
        mSRSSupportText.setVisibility(View.GONE);

        return view;
    }

    /**
     * Reports a screen view under the class name and shows the select_ISG notice dialog on every
     * resume, not only the first one.
     */
    @Override
    public void onResume() {
        super.onResume();

        String dTAG = getClass().getName();

        GoogleAnalyticsApplication application = (GoogleAnalyticsApplication) getActivity().getApplication();
        Tracker mTracker = application.getDefaultTracker();
        mTracker.setScreenName(dTAG);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        Tools.showMessageDialog(getActivity(), R.string.text_notice, R.string.select_ISG, R.string.confirm);
    }

    /**
     * Closes the helper before the view goes away; only the next onCreateView opens a new one.
     */
    @Override
    public void onDestroyView() {

        if (mVehicleTypeDB != null) {
            mVehicleTypeDB.close();
        }

        super.onDestroyView();
    }

    /**
     * Dispatches by view id. Inside the next case, a break leaves the whole switch, which is how a
     * failed check ends the step.
     */
    @Override
    public void onClick(View v) {
        Log.d(fTAG, "onclick");
        switch (v.getId()) {

            case R.id.btn_prev: {

                // Leaves this step without reading or saving any field.
                popFragment(true);

            }
            break;

            case R.id.btn_next: {

                String strModel = "", strTypeName = "", strFuel = "", strYear = "", sMaufactuer = "", sPlateName = "";
                String strTransmission = "", strVolume = "";
                // A spinner with no adapter or no valid position returns null from
                // getSelectedItem, so its string stays empty and fails its check below.
                sPlateName = mPlatename.getText().toString();

                if (mManufactuererSpinner.getSelectedItem() != null)
                    sMaufactuer = mManufactuererSpinner.getSelectedItem()
                            .toString();

                if (mTypeSpinner.getSelectedItem() != null)
                    strTypeName = mTypeSpinner.getSelectedItem().toString();

                if (mModelSpinner.getSelectedItem() != null)
                    strModel = mModelSpinner.getSelectedItem().toString();

                if (mYearSpinner.getSelectedItem() != null)
                    strYear = mYearSpinner.getSelectedItem().toString();

                if (mFuelSpinner.getSelectedItem() != null)
                    strFuel = mFuelSpinner.getSelectedItem().toString();

                if (mVolumeSpinner.getSelectedItem() != null)
                    strVolume = mVolumeSpinner.getSelectedItem().toString();

                if (mTransmissionSpinner.getSelectedItem() != null)
                    strTransmission = mTransmissionSpinner.getSelectedItem().toString();

                // Checks run in a fixed order: plate, manufacturer, type, model, fuel, year,
                // volume, transmission. Each passing value is stored in setupData and preferences
                // at once, so a later failure leaves the earlier values saved. Example: a valid
                // plate and manufacturer with type still on the placeholder saves plate_number and
                // manufacturer, then shows the type error.
                if (sPlateName.equals("")
                        || sPlateName.equals(getString(R.string.please_select))
                        || sPlateName.length() <= 0) {

                    Toast.makeText(getActivity(),
                            getResources()
                                    .getString(R.string.setup_platenumber_error),
                            Toast.LENGTH_SHORT).show();

                    break;
                }else{
                    VIDSharedPreference theShared = VIDSharedPreference.getInstance(getActivity().getApplicationContext());
                    // The local helper is consulted first. When it reports the plate, a fixed
                    // message is shown and neither setupData nor the preference is touched.
                    boolean isPlateNumber = theShared.getDBHelper().isPlateNumber(sPlateName);

                    if(!isPlateNumber){

                        setupData.setPlateNumber(sPlateName);
                        Tools.saveDataToPreference(mEditor, "plate_number", sPlateName);

                    }else{

                        Toast.makeText(getActivity(), "이미 등록된 차량번호 입니다.",Toast.LENGTH_SHORT).show();
                        break;

                    }

                }

                if (sMaufactuer.equals("")
                        || sMaufactuer.equals(getString(R.string.please_select))
                        || sMaufactuer.length() <= 0) {

                    Toast.makeText(getActivity(),
                            getResources()
                                    .getString(R.string.setup_manufactuer_error),
                            Toast.LENGTH_SHORT).show();

                    break;
                } else {

                    setupData.setManufactuer(sMaufactuer);
                    Tools.saveDataToPreference(mEditor, "manufacturer", sMaufactuer);

                }

                if (strTypeName.equals("")
                        || strTypeName.equals(getString(R.string.please_select))
                        || strTypeName.length() <= 0) {

                    Toast.makeText(getActivity(),
                            getResources().getString(R.string.setup_type_error),
                            Toast.LENGTH_SHORT).show();

                    break;
                }else{

                    setupData.setTypeName(strTypeName);
                    Tools.saveDataToPreference(mEditor, "typename", strTypeName);
                }

                if (strModel.equals("")
                        || strModel.equals(getString(R.string.please_select))
                        || strModel.length() <= 0) {

                    Toast.makeText(getActivity(),
                            getResources()
                                    .getString(R.string.setup_model_error),
                            Toast.LENGTH_SHORT).show();

                    break;
                } else {

                    setupData.setModelName(strModel);
                    Tools.saveDataToPreference(mEditor, "modelname", strModel);

                }

                if (strFuel.equals("")
                        || strFuel.equals(getString(R.string.please_select))
                        || strFuel.length() <= 0) {

                    Toast.makeText(getActivity(),
                            getResources().getString(R.string.setup_fuel_error),
                            Toast.LENGTH_SHORT).show();

                    break;
                } else {

                    setupData.setFuel(strFuel);
                    Tools.saveDataToPreference(mEditor, "fuel", strFuel);
                }

                // Year is validated after fuel, although in the selection cascade it comes before
                // model and fuel; this order only decides which error appears first.
                if (strYear.equals("")
                        || strYear.equals(getString(R.string.please_select))
                        || strYear.length() <= 0) {

                    Toast.makeText(getActivity(),
                            getResources().getString(R.string.setup_year_error),
                            Toast.LENGTH_SHORT).show();

                    break;
                } else {

                    setupData.setYear(strYear);
                    Tools.saveDataToPreference(mEditor, "year", strYear);
                }

                if (strVolume.equals("")
                        || strVolume.equals(getString(R.string.please_select))
                        || strVolume.length() <= 0) {

                    Toast.makeText(getActivity(),
                            getResources().getString(R.string.setup_volume_error),
                            Toast.LENGTH_SHORT).show();

                    break;
                } else {

                    setupData.setVolume(strVolume);
                    Tools.saveDataToPreference(mEditor, "volume", strVolume);
                }

                if (strTransmission.equals("")
                        || strTransmission.equals(getString(R.string.please_select))
                        || strTransmission.length() <= 0) {

                    Toast.makeText(getActivity(),
                            getResources().getString(R.string.setup_transmission_error),
                            Toast.LENGTH_SHORT).show();

                    break;
                } else {

                    setupData.setTransmission(strTransmission);
                    Tools.saveDataToPreference(mEditor, "transmission", strTransmission);
                }

                // Reached only when all eight values passed; the same setupData instance is handed
                // to the password step.
                pushFragment(V2SetupVidPassword.newInstance(setupData), true);

            }
            break;

            // Opens the input dialog bound to the plate_number preference key. The handler and
            // MSG_CHECK_PLATE_NUMBER are passed along, and that message leads to checkPlateNumber.
            case R.id.input_platenumber:
				Tools.inputDialog(getActivity(), null,
                        R.string.input_platenumber_title,
                        R.string.input_platenumber, mSavedPref, "plate_number", "string", handler, MSG_CHECK_PLATE_NUMBER);
                break;

            // Both image buttons reuse the same dialog tag and the setupVehicleImageView field,
            // each showing a different drawable.
            case R.id.btn_image_year: {
                FragmentTransaction ft = getActivity()
                        .getSupportFragmentManager().beginTransaction();
                setupVehicleImageView = SetupVehicleImageView.newInstance(R.drawable.document_vehicle);
                setupVehicleImageView.show(ft,
                        "SETUP_VEHICLE_IMAGE_VIEW_FRAGMENT");
            }
                break;

            case R.id.btn_image_model: {
                FragmentTransaction ft = getActivity()
                        .getSupportFragmentManager().beginTransaction();
                setupVehicleImageView = SetupVehicleImageView.newInstance(R.drawable.rear_vehicle);
                setupVehicleImageView.show(ft,
                        "SETUP_VEHICLE_IMAGE_VIEW_FRAGMENT");

            }
                break;
        }
    }

    /**
     * Reads the plate from the plate_number preference rather than from the text field; with no
     * stored value it sends an empty string.
     */
    public void checkPlateNumber(){

        new AsyncMQTTService<Integer>(getActivity(), new AsyncMQTTService.IMQTTService<Integer>() {
            @Override
            public Integer doNetworkJob(OnceMQTTComms theNetworkService) throws Exception {

                // setupData must be non-null here, since its VID code is sent with the plate.
                String vidcode = setupData.getVidcode();
                String plateNumber = mSavedPref.getString("plate_number", "");
                mReturnPlate = theNetworkService.corpPlateNumberDuplicateChk(vidcode, plateNumber);

                return mReturnPlate;
            }

            @Override
            public void doPostNetworkJob(Integer result) {

                // Result 0 shows same_platenumber and clears the field, -1 shows no_response and
                // clears it, and 1 copies the stored plate into the field; any other value changes
                // nothing.
                if(result == 0){
                    Toast.makeText(getActivity(), R.string.same_platenumber,
                            Toast.LENGTH_SHORT).show();

                    mPlatename.setText("");

                }else if(result == -1){
                    Toast.makeText(getActivity(), R.string.no_response,
                            Toast.LENGTH_SHORT).show();
                    mPlatename.setText("");

                }else if(result == 1){

                    String plateNumber = mSavedPref.getString("plate_number", "");
                    mPlatename.setText(plateNumber);

                }
            }
        }, null).execute();

    }

    /**
     * Drives the cascade: manufacturer fills type, type fills year, year fills model, and model
     * fills fuel, transmission and volume. Choosing the placeholder skips the query and leaves the
     * lower spinners as they were. Fuel, volume and transmission selections fall to the default
     * case and do nothing.
     */
    @Override
    public void onItemSelected(AdapterView<?> adapter, View view, int position,
                               long id) {

        // Hides the soft keyboard on any selection; the view's window token is needed, so a null
        // view skips this.
        if (mInput.isActive() && view != null) {
            mInput.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

        String selValue = "";

        switch (adapter.getId()) {

            case R.id.vehicle_prefer_manufacturer:

                selValue = adapter.getSelectedItem().toString();

                LogMgt.debug(fTAG, selValue);

                if (!selValue.equals(getString(R.string.please_select))) {

                    RenderListSetup(mVehicleTypeDB.getVehicleTypeList(selValue),
                            mTypeSpinner);
                }
                break;

            case R.id.vehicle_prefer_typename:

                selValue = adapter.getSelectedItem().toString();

                // The type choice is kept as modelMaster, the key for both the year and the model
                // queries.
                modelMaster = selValue;

                LogMgt.debug(fTAG, selValue);

                if (!selValue.equals(getString(R.string.please_select))) {

                    RenderListSetup(
                            mVehicleTypeDB.getYearList(modelMaster),
                            mYearSpinner);

                }
                break;

            case R.id.vehicle_prefer_year:

                selValue = adapter.getSelectedItem().toString();

                year = selValue;

                LogMgt.debug(fTAG, selValue);

                if (!selValue.equals(getString(R.string.please_select))) {

                    // Models are fetched twice, split by the BCM flag, and each half is sorted in
                    // natural string order. For example, supported [B, A] and unsupported [D, C]
                    // give a spinner of placeholder, A, B, C, D.
                    List<String> tmpBCMSupportList = mVehicleTypeDB.getVehicleModelListByBCMSupport(modelMaster, year, true);
                    List<String> tmpBCMNotSupportList = mVehicleTypeDB.getVehicleModelListByBCMSupport(modelMaster, year, false);


                    Collections.sort(tmpBCMSupportList);
                    Collections.sort(tmpBCMNotSupportList);

                    // BCM-supported models are listed first
                    List<String> tmpAllList = new ArrayList<String>(tmpBCMSupportList);
                    tmpAllList.addAll(tmpBCMNotSupportList);

                    RenderListSetup(tmpAllList, mModelSpinner);

                }
                break;

            case R.id.vehicle_prefer_modelname:

                selValue = adapter.getSelectedItem().toString();

                modelHeader = selValue;

                LogMgt.debug(fTAG, selValue);

                if (!selValue.equals(getString(R.string.please_select))) {

                    // Each of the three lists gets the placeholder at index 0, so index 1 is the
                    // first real entry.
                    RenderListSetup(mVehicleTypeDB.getVehicleFuelList(modelHeader, year),
                            mFuelSpinner);

                    // Starts from the placeholder text and switches to item 1 when at least one
                    // fuel exists. With [X] the adapter is [placeholder, X] and its count is 2, so
                    // X is selected; an empty list leaves fuelType as the placeholder text.
                    fuelType = mFuelSpinner.getAdapter().getItem(0).toString();

                    if (mFuelSpinner.getAdapter().getCount() > 1) {
                        mFuelSpinner.setSelection(1);
                        fuelType = mFuelSpinner.getAdapter().getItem(1).toString();
                    }

                    RenderListSetup(mVehicleTypeDB.getVehicleTransmissionList(modelHeader, year),
                            mTransmissionSpinner);
                    transmission = mTransmissionSpinner.getAdapter().getItem(0).toString();

                    if (mTransmissionSpinner.getAdapter().getCount() > 1) {
                        mTransmissionSpinner.setSelection(1);
                        transmission = mTransmissionSpinner.getAdapter().getItem(1).toString();
                    }

                    RenderListSetup(mVehicleTypeDB.getVehicleVolumeList(modelHeader, year),
                            mVolumeSpinner);
                    // Like fuel and transmission, the first real volume (item 1) is selected
                    // automatically whenever one exists.
                    volume = mVolumeSpinner.getAdapter().getItem(0).toString();

                    if (mVolumeSpinner.getAdapter().getCount() > 1) {
                        mVolumeSpinner.setSelection(1);
                        volume = mVolumeSpinner.getAdapter().getItem(1).toString();
                    }

                    Log.d(fTAG, modelHeader + " " + fuelType + " " + transmission + " " + volume);

                    // Looks up the exact combination of model, auto-picked fuel, transmission and
                    // volume, and year. Element 3 decides BCM support and element 4 decides SRS
                    // support, each by comparison with Y.
                    String vehicleInfos[] = mVehicleTypeDB.getVehicleInfos(modelHeader, fuelType, transmission, volume, year);

                    Log.d(fTAG, "bcm_support : " + vehicleInfos[3] + " srs_support : " + vehicleInfos[4]);

                    // BCM support is recorded in three places: the label, the bcm_support
                    // preference and setupData. Any value other than Y counts as unsupported.
                    if (vehicleInfos[3].equals("Y")) {

                        mBCMSupportText.setText(getString(R.string.bcm_support_yes));
                        Tools.saveDataToPreference(mEditor, "bcm_support", Boolean.valueOf(true));
                        setupData.setBcmSupport(true);

                    } else {

                        mBCMSupportText.setText(getString(R.string.bcm_support_no));
                        Tools.saveDataToPreference(mEditor, "bcm_support", Boolean.valueOf(false));
                        setupData.setBcmSupport(false);

                    }

                    mBCMSupportText.setVisibility(View.VISIBLE);

                    // SRS support only changes the label and is not stored anywhere.
                    if (vehicleInfos[4].equals("Y")) {

                        mSRSSupportText.setText(getString(R.string.srs_support_yes));

                    } else {

                        mSRSSupportText.setText(getString(R.string.srs_support_no));

                    }

                    mSRSSupportText.setVisibility(View.VISIBLE);

                }
                break;

            default:

                break;
        }
    }

    /**
     * Nothing to reset; lower spinners keep their current lists.
     */
    @Override
    public void onNothingSelected(AdapterView<?> adapter) {

    }

    /**
     * Builds an array one longer than the list with please_select at index 0, so list item i lands
     * at position i + 1. For example, [A, B] becomes [placeholder, A, B], and an empty list gives
     * a spinner holding only the placeholder. Setting a new adapter selects position 0, so a
     * refilled spinner starts on the placeholder until the user or setSelection picks a real
     * entry.
     */
    public void RenderListSetup(final List<String> sItemList, final Spinner spinner) {

        String tmpArray[] = new String[sItemList.size() + 1];

        tmpArray[0] = getString(R.string.please_select);

        for (int i = 0; i < sItemList.size(); i++) {
            tmpArray[i + 1] = sItemList.get(i);
        }

        ArrayAdapter<String> mAdapter = new ArrayAdapter<String>(
                getActivity(), android.R.layout.simple_spinner_item, tmpArray);

        mAdapter.setDropDownViewResource(R.layout.spinner_multi_line);

        spinner.setAdapter(mAdapter);
        // Unlocks the spinner that onCreateView made unclickable.
        spinner.setClickable(true);

    }

    /**
     * Closes the helper whenever the reference is set; the field is not cleared after closing.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mVehicleTypeDB != null) {
            mVehicleTypeDB.close();
        }
    }

    /**
     * Closes the helper on every pause while keeping the reference.
     */
    @Override
    public void onPause() {
        super.onPause();

        if (mVehicleTypeDB != null) {
            mVehicleTypeDB.close();
        }
    }

    /**
     * Returns false, so any touch passed here is not consumed and the view handles it as usual.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {

        switch (v.getId()) {

        }
        return false;
    }

    /**
     * Receives the plate dialog's message and starts checkPlateNumber; other message codes are
     * ignored.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {

                case MSG_CHECK_PLATE_NUMBER:

                    checkPlateNumber();

                    break;
            }
        }
    };


}
