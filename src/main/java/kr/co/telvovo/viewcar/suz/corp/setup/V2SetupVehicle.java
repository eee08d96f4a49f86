/*
 * Runs one step of a setup flow: the user types a plate number and picks a vehicle through a chain
 * of spinners filled from a local vehicle-type database. The manufacturer list is loaded when the
 * view is built, and each choice in onItemSelected fills the next spinner: manufacturer, then
 * type, then year, then model, and the model fills fuel, transmission and volume and shows BCM and
 * SRS support. The fields modelMaster, year and modelHeader carry earlier choices into later
 * callbacks, so a type must be picked before a year, and both before a model. The Next button
 * checks every field in a fixed order, writes each one to setupData and to the default shared
 * preferences, and then pushes V2SetupVidPassword with the same setupData.
 */
package kr.co.telvovo.viewcar.suz.corp.setup;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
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

import kr.co.telvovo.viewcar.LogMgt;
import kr.co.telvovo.viewcar.R;
import kr.co.telvovo.viewcar.model.MDrivingInfo;
import kr.co.telvovo.viewcar.model.MVehicleInfo;
import kr.co.telvovo.viewcar.suz.corp.config.AddVehicleHandler;
import kr.co.telvovo.viewcar.suz.corp.config.VIDSharedPreference;
import kr.co.telvovo.viewcar.tools.GoogleAnalyticsApplication;
import kr.co.telvovo.viewcar.tools.Tools;
import kr.co.telvovo.viewcar.tools.database.VehicleTypeDatabaseHelper;
import kr.co.telvovo.viewcar.widget.FontInputTextView;
import kr.co.telvovo.viewcar.widget.FontTextView;

/**
 * The fragment is its own click and item listener, so one onClick and one onItemSelected handle
 * every button and spinner by switching on the view or adapter id.
 */
public class V2SetupVehicle extends SetupFragment implements View.OnClickListener,AdapterView.OnItemSelectedListener{
	
	/**
	 * Used as the log tag for the Log and LogMgt calls in this class.
	 */
	public static final String fTAG = "SETUP_4_VEHICLE";
	
	private Spinner mManufactuererSpinner;
	private Spinner mTypeSpinner;
	private Spinner mModelSpinner;
	private Spinner mYearSpinner;
	private Spinner mFuelSpinner;
	private Spinner mVolumeSpinner;
	private Spinner mTransmissionSpinner;
	
	private FontInputTextView mPlatename;
	
	private FontTextView mBCMSupportText;
	private FontTextView mSRSSupportText;
	
	public SharedPreferences mSavedPref;
	/**
	 * One editor on the default preferences, handed to Tools.saveDataToPreference for every value
	 * this step stores.
	 */
	public SharedPreferences.Editor mEditor;
	
	private InputMethodManager mInput;
	
	private String transmission;
	
	public VehicleTypeDatabaseHelper mVehicleTypeDB = null;
	public VIDSharedPreference theSharedPref;
	public MVehicleInfo theVInfo = null;
	public MDrivingInfo theDInfo = null;
	
	/**
	 * Holds the selected type name, which is the key for both the year list and the model lists.
	 */
	private String modelMaster = "";
	/**
	 * Holds the selected model name, which is the key for the fuel, transmission and volume lists
	 * and the support lookup.
	 */
	private String modelHeader = "";
	
	/**
	 * The selected year, used with modelMaster for the model lists and with modelHeader for the
	 * lists that depend on the model.
	 */
	private String year = "";
	/**
	 * fuelType, volume and transmission hold the values picked automatically after a model is
	 * chosen, and they feed getVehicleInfos.
	 */
	private String fuelType = "";
	private String volume = "";
	
	public AddVehicleHandler mCommandJobHandler = null;
	
	/**
	 * Shared setup state filled by Next and by model selection, then passed on to the password
	 * step.
	 */
	private SetupData setupData = null;
	
	/**
	 * Creates the step without setup data, so setupData stays null until setItem receives a
	 * non-null value.
	 */
	public static V2SetupVehicle newInstance() {
		V2SetupVehicle fofr = new V2SetupVehicle();
		
		return fofr;
	}
	
	public static V2SetupVehicle newInstance(SetupData data) {
		V2SetupVehicle fofr = new V2SetupVehicle();
		fofr.setItem(data);
		return fofr;
	}
	
	/**
	 * A null argument is ignored, so setupData that is already set is never cleared here.
	 */
	public void setItem(SetupData data) {
		if(data != null) {
			setupData = data;
		}
	}
	/**
	 * Keeps the most recent image dialog; each image button replaces it.
	 */
	private SetupVehicleImageView setupVehicleImageView;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.v2_suz_setup_view_vehicle, container, false);
		
		mSavedPref = PreferenceManager.getDefaultSharedPreferences(getActivity());
		mEditor = mSavedPref.edit();
		// Opened with the application context. It is closed again in onPause, onDestroyView and
		// onDestroy.
		mVehicleTypeDB	    = new VehicleTypeDatabaseHelper(getActivity().getApplicationContext(), VehicleTypeDatabaseHelper.DB_VERSION);

		mInput = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

		mPlatename = (FontInputTextView)view.findViewById(R.id.vehicle_prefer_platenumber);	
		
		mManufactuererSpinner = (Spinner)view.findViewById(R.id.vehicle_prefer_manufacturer);
		mTypeSpinner = (Spinner)view.findViewById(R.id.vehicle_prefer_typename);
		mModelSpinner = (Spinner)view.findViewById(R.id.vehicle_prefer_modelname);
		mYearSpinner = (Spinner)view.findViewById(R.id.vehicle_prefer_year);
		
		mFuelSpinner = (Spinner)view.findViewById(R.id.vehicle_prefer_fuel);
		mVolumeSpinner = (Spinner)view.findViewById(R.id.vehicle_prefer_volume);
		mTransmissionSpinner = (Spinner)view.findViewById(R.id.vehicle_prefer_trasmission);
		
		mManufactuererSpinner.setOnItemSelectedListener(this);
		mTypeSpinner.setOnItemSelectedListener(this);
		mModelSpinner.setOnItemSelectedListener(this);
		mYearSpinner.setOnItemSelectedListener(this);
		
		mFuelSpinner.setOnItemSelectedListener(this);
		mVolumeSpinner.setOnItemSelectedListener(this);
		mTransmissionSpinner.setOnItemSelectedListener(this);		
		
		// Every spinner starts unclickable. RenderListSetup makes a spinner clickable once it gets
		// a list, so each spinner opens only after the one before it in the chain is filled.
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
		
		// Only the manufacturer list is loaded up front; the other spinners are filled from
		// onItemSelected.
		RenderListSetup(mVehicleTypeDB.getMaufacturerList(), mManufactuererSpinner);
		
		mBCMSupportText = (FontTextView)view.findViewById(R.id.text_bcm_support);
		mSRSSupportText = (FontTextView)view.findViewById(R.id.text_srs_support);
		
		// The support labels stay hidden until a model is chosen.
		mBCMSupportText.setVisibility(View.GONE);
		mSRSSupportText.setVisibility(View.GONE);
		return view;

	}
	
	@Override
	public void onResume() {
		super.onResume();
		String dTAG = getClass().getName();
		// The cast requires the Application to be a GoogleAnalyticsApplication, or it throws
		// ClassCastException. The class name is sent as the screen name.
		GoogleAnalyticsApplication application = (GoogleAnalyticsApplication) getActivity().getApplication();
		Tracker mTracker = application.getDefaultTracker();
		mTracker.setScreenName(dTAG);
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());
	}
	
	@Override
	public void onDestroyView() {
		// Closes the database helper when the view is torn down.
		if(mVehicleTypeDB != null) {
			mVehicleTypeDB.close();
		}
		super.onDestroyView();
	}

	@Override
	public void onClick(View v) {
		Log.d(fTAG, "onclick");
		
		switch (v.getId()) {
		case R.id.btn_prev:
			popFragment(true);
			break;
		case R.id.btn_next:			
			// Every value starts empty, so a spinner with no adapter or no selection counts as not
			// chosen.
			String sPlateName = "";
			String sMaufactuer = "";
			String strModel = "";
			String strTypeName = "";
			String strYear = "";
			String strFuel = "";
			String strTransmission = "";
			String strVolume = "";

			sPlateName = mPlatename.getText().toString();
			if(mManufactuererSpinner.getSelectedItem() != null) {						
				sMaufactuer = mManufactuererSpinner.getSelectedItem().toString();
			}
			if(mTypeSpinner.getSelectedItem() != null) {
				strTypeName = mTypeSpinner.getSelectedItem().toString();
			}
			if(mModelSpinner.getSelectedItem() != null) {
				strModel = mModelSpinner.getSelectedItem().toString();
			}
			if(mYearSpinner.getSelectedItem() != null) {
				strYear = mYearSpinner.getSelectedItem().toString();
			}
			if(mFuelSpinner.getSelectedItem() != null) {
				strFuel = mFuelSpinner.getSelectedItem().toString();
			}
			if(mVolumeSpinner.getSelectedItem() != null) {
				strVolume = mVolumeSpinner.getSelectedItem().toString();
			}
			if(mTransmissionSpinner.getSelectedItem() != null) {
				strTransmission = mTransmissionSpinner.getSelectedItem().toString();
			}

			// A value passes only if it is not empty and is not the please_select text, which
			// RenderListSetup places at index 0 of every list. The same test repeats for each
			// field below.
			if (!sPlateName.equals("") && !sPlateName.equals(getString(R.string.please_select)) && sPlateName.length()>0) {
				/**
				 * 입출력값 유효성 검사
				 */
				VIDSharedPreference theShared =  VIDSharedPreference.getInstance(getActivity().getApplicationContext());
				// The plate is checked against vehicles already stored. A duplicate shows a toast
				// and saves nothing from this click.
				boolean isPlateNumber = theShared.getDBHelper().isPlateNumber(sPlateName);
				
				if(isPlateNumber) {
					//이미 등록된번호
					Toast.makeText(getActivity(), "이미 등록된 차량번호 입니다.", Toast.LENGTH_SHORT).show();
					
				} else {
					// Fields are checked in the order plate, manufacturer, type, model, fuel,
					// year, volume, transmission. Each valid value is saved before the next one is
					// tested, so a failure partway keeps the earlier values and shows only the
					// first error. For example, with type chosen but model still on the
					// placeholder, plate, manufacturer and type are saved and setup_model_error is
					// shown.
					setupData.setPlateNumber(sPlateName);
					Tools.saveDataToPreference(mEditor, "plate_number", sPlateName);
					
					if (!sMaufactuer.equals("") && !sMaufactuer.equals(getString(R.string.please_select)) && sMaufactuer.length()>0){
						
						setupData.setManufactuer(sMaufactuer);
						Tools.saveDataToPreference(mEditor, "manufacturer", sMaufactuer);
						if (!strTypeName.equals("") && !strTypeName.equals(getString(R.string.please_select)) && strTypeName.length()>0){
							
							setupData.setTypeName(strTypeName);
							Tools.saveDataToPreference(mEditor, "typename", strTypeName);
							if (!strModel.equals("") && !strModel.equals(getString(R.string.please_select)) && strModel.length()>0){
								
								setupData.setModelName(strModel);
								Tools.saveDataToPreference(mEditor, "modelname", strModel);
								if (!strFuel.equals("") && !strFuel.equals(getString(R.string.please_select)) && strFuel.length()>0){
									
									setupData.setFuel(strFuel);
									Tools.saveDataToPreference(mEditor, "fuel", strFuel);
									if (!strYear.equals("") && !strYear.equals(getString(R.string.please_select)) && strYear.length()>0){
										
										setupData.setYear(strYear);
										Tools.saveDataToPreference(mEditor, "year", strYear);
										if (!strVolume.equals("") && !strVolume.equals(getString(R.string.please_select)) && strVolume.length()>0){
											
											setupData.setVolume(strVolume);
											Tools.saveDataToPreference(mEditor, "volume", strVolume);
											if (!strTransmission.equals("") && !strTransmission.equals(getString(R.string.please_select)) && strTransmission.length()>0){
												
												setupData.setTransmission(strTransmission);
												Tools.saveDataToPreference(mEditor, "transmission", strTransmission);
												
												// Reached only when all eight values pass.
												pushFragment(V2SetupVidPassword.newInstance(setupData), true);
												
											} else {
												Toast.makeText(getActivity(), getResources().getString(R.string.setup_transmission_error), Toast.LENGTH_SHORT).show();
											}
										} else {
											Toast.makeText(getActivity(), getResources().getString(R.string.setup_volume_error), Toast.LENGTH_SHORT).show();
										}
										
									} else {
										Toast.makeText(getActivity(), getResources().getString(R.string.setup_year_error), Toast.LENGTH_SHORT).show();
									}
								}else {
									Toast.makeText(getActivity(), getResources().getString(R.string.setup_fuel_error), Toast.LENGTH_SHORT).show();
								}
							}else {
								Toast.makeText(getActivity(), getResources().getString(R.string.setup_model_error), Toast.LENGTH_SHORT).show();
							}
						}else {
							Toast.makeText(getActivity(), getResources().getString(R.string.setup_type_error), Toast.LENGTH_SHORT).show();
						}
					}else {
						Toast.makeText(getActivity(), getResources().getString(R.string.setup_manufactuer_error), Toast.LENGTH_SHORT).show();
					}				
				}
			}else {
				Toast.makeText(getActivity(), getResources().getString(R.string.setup_platenumber_error), Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.btn_image_year:
			// Both image buttons show a SetupVehicleImageView dialog under the same tag. This one
			// shows document_vehicle and btn_image_model shows rear_vehicle.
			FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
			setupVehicleImageView = 
					SetupVehicleImageView.newInstance(R.drawable.document_vehicle);
			setupVehicleImageView.show(ft, "SETUP_VEHICLE_IMAGE_VIEW_FRAGMENT");
			
			break;
		case R.id.btn_image_model:
			FragmentTransaction ft2 = getActivity().getSupportFragmentManager().beginTransaction();
			setupVehicleImageView = 
					SetupVehicleImageView.newInstance(R.drawable.rear_vehicle);
			setupVehicleImageView.show(ft2, "SETUP_VEHICLE_IMAGE_VIEW_FRAGMENT");
			break;
		default:
			break;
		}
		
	}

	@Override
	public void onItemSelected(AdapterView<?> adapter, View view, int position,
			long id) {
		// Hides the soft keyboard left open by the plate field whenever a spinner item is chosen.
		if (mInput.isActive()) {
			if (view != null) {
				mInput.hideSoftInputFromWindow(view.getWindowToken(), 0);
			}
		}
		
		String selectedValue = "";
		List<String> tmpAllList;
		// Fuel, volume and transmission have no case here, so picking them by hand does not repeat
		// the support lookup below.
		switch (adapter.getId()) {
		case R.id.vehicle_prefer_manufacturer:
			selectedValue = adapter.getSelectedItem().toString();
			LogMgt.debug(fTAG ,selectedValue);
			// Choosing the placeholder leaves the later spinners unchanged.
			if (!selectedValue.equals(getString(R.string.please_select))) {
				RenderListSetup(mVehicleTypeDB.getVehicleTypeList(selectedValue), mTypeSpinner);
			}
			break;
		case R.id.vehicle_prefer_typename:
			selectedValue = adapter.getSelectedItem().toString();
			modelMaster = selectedValue;
			LogMgt.debug(fTAG ,selectedValue);
			
			if (!selectedValue.equals(getString(R.string.please_select))) {
				// A type loads the year list rather than models, because the model lists need both
				// the type and the year.
				RenderListSetup(mVehicleTypeDB.getYearList(modelMaster), mYearSpinner);
			}
			break;
		case R.id.vehicle_prefer_year:
			selectedValue = adapter.getSelectedItem().toString();
			year = selectedValue;
			
			LogMgt.debug(fTAG ,selectedValue);
			
			if (!selectedValue.equals(getString(R.string.please_select))) {
				// Models with BCM support come first, and each group is sorted on its own. For
				// example, supported [C, A] and unsupported [B] give A, C, B.
				List<String> tmpBCMSupportList = mVehicleTypeDB.getVehicleModelListByBCMSupport(modelMaster, year, true);
				List<String> tmpBCMNotSupportList = mVehicleTypeDB.getVehicleModelListByBCMSupport(modelMaster, year, false);
				Collections.sort(tmpBCMSupportList);
				Collections.sort(tmpBCMNotSupportList);
				tmpAllList = new ArrayList<String>(tmpBCMSupportList);
				tmpAllList.addAll(tmpBCMNotSupportList);
				
				RenderListSetup(tmpAllList, mModelSpinner);
			}
			break;
		case R.id.vehicle_prefer_modelname:
			selectedValue = adapter.getSelectedItem().toString();
			modelHeader = selectedValue;
			LogMgt.debug(fTAG ,selectedValue);
			
			if (!selectedValue.equals(getString(R.string.please_select))) {
				RenderListSetup(mVehicleTypeDB.getVehicleFuelList(modelHeader, year), mFuelSpinner);
				// Index 0 is always the placeholder, so getItem(0) exists even for an empty
				// database list, and in that case fuelType keeps the placeholder text. With
				// [Gasoline, Diesel] the adapter is [placeholder, Gasoline, Diesel], so index 1
				// (Gasoline) is selected and stored.
				fuelType = mFuelSpinner.getAdapter().getItem(0).toString();
				
				if (mFuelSpinner.getAdapter().getCount() > 1) {
					mFuelSpinner.setSelection(1);
					fuelType = mFuelSpinner.getAdapter().getItem(1).toString();
				}
				
				RenderListSetup(mVehicleTypeDB.getVehicleTransmissionList(modelHeader, year), mTransmissionSpinner);
				// Transmission uses the same rule: the first real entry is selected when one
				// exists.
				transmission = mTransmissionSpinner.getAdapter().getItem(0).toString();
				
				if (mTransmissionSpinner.getAdapter().getCount() > 1) {
					mTransmissionSpinner.setSelection(1);
					transmission = mTransmissionSpinner.getAdapter().getItem(1).toString();
				}
				
				RenderListSetup(mVehicleTypeDB.getVehicleVolumeList(modelHeader, year), mVolumeSpinner);
				volume = mVolumeSpinner.getAdapter().getItem(0).toString();
				// Volume follows the same rule as fuel and transmission: the first real entry
				// after the placeholder is selected whenever one exists.
				if (mVolumeSpinner.getAdapter().getCount() > 1) {
					mVolumeSpinner.setSelection(1);
					volume = mVolumeSpinner.getAdapter().getItem(1).toString();
				}

				Log.d(fTAG, modelHeader + " " + fuelType + " " + transmission + " "
						+ volume);
				
				// Looked up with the values chosen automatically above. Indexes 3 and 4 of the
				// result are compared with "Y", so the array needs at least five entries.
				String[] vehicleInfos = mVehicleTypeDB.getVehicleInfos(modelHeader, fuelType, transmission, volume, year);
				
				Log.d(fTAG , "bcm_support : " + vehicleInfos[3] + " srs_support : " + vehicleInfos[4]);
				
				if (vehicleInfos[3].equals("Y")) {
					mBCMSupportText.setText(getString(R.string.bcm_support_yes));
					// The BCM flag goes to both preferences and setupData, while SRS support is
					// only shown as text.
					Tools.saveDataToPreference(mEditor, "bcm_support", true);
					setupData.setBcmSupport(true);
				} else {
					mBCMSupportText.setText(getString(R.string.bcm_support_no));
					Tools.saveDataToPreference(mEditor, "bcm_support", false);
					setupData.setBcmSupport(false);
				}
				mBCMSupportText.setVisibility(View.VISIBLE);
				
				if (vehicleInfos[4].equals("Y")) {
					mSRSSupportText.setText(getString(R.string.srs_support_yes));
				} else {
					mSRSSupportText.setText(getString(R.string.srs_support_no));
				}
				mSRSSupportText.setVisibility(View.VISIBLE);
			}
			break;
		}
		
	}

	/**
	 * Nothing happens when a spinner loses its selection.
	 */
	@Override
	public void onNothingSelected(AdapterView<?> adapter) {
		
	}
	
	/**
	 * Builds an array one longer than the list, with the placeholder at index 0. For example,
	 * three items give four entries and an empty list gives only the placeholder. Setting the new
	 * adapter replaces the old list in that spinner, and the spinner is made clickable.
	 */
	public void RenderListSetup(List<String> sItemList, Spinner spinner) {
		String[] items = new String[sItemList.size() + 1];
		items[0] = getString(R.string.please_select);
		for (int i = 0; i < sItemList.size(); i++) {
			items[i + 1] = sItemList.get(i);
		}
		ArrayAdapter<String> mAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, items);
		// The drop-down rows use a multi-line layout, while the closed spinner uses the platform
		// single-line item.
		mAdapter.setDropDownViewResource(R.layout.spinner_multi_line);
		
		spinner.setAdapter(mAdapter);
		spinner.setClickable(true);
		
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// Closes the helper as the fragment is destroyed; the same close also runs in
		// onDestroyView.
		if (mVehicleTypeDB != null) {
			mVehicleTypeDB.close();
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
		// The helper is closed on every pause as well, even though onResume does not reopen it
		// here.
		if (mVehicleTypeDB != null) {
			mVehicleTypeDB.close();
		}
	}

}
