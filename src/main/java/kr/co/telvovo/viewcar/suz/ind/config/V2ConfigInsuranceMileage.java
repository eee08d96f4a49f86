/*
 * Lets the user record car insurance details for the selected vehicle: the insurance company, the
 * policy start and end dates, and whether mileage-based membership applies, with current and
 * initial mileage values. Each choice is written straight to default shared preferences as soon as
 * it is made, and the screen reloads its state from those preferences when it is created. A
 * background thread fetches the vehicle's total distance through the MQTT-backed network service
 * and posts it to the screen. Saving checks the stored company and start date, builds an
 * InsuranceInfo from preferences and the mileage fields, sends it for the selected vehicle's
 * device, and then closes the screen.
 */
package kr.co.telvovo.viewcar.suz.ind.config;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.RadioGroup;
import android.widget.Spinner;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import kr.co.telvovo.server.OnceMQTTComms;
import kr.co.telvovo.viewcar.R;
import kr.co.telvovo.viewcar.model.MVIDevice;
import kr.co.telvovo.viewcar.model.MVehicleInfo;
import kr.co.telvovo.viewcar.tools.GoogleAnalyticsApplication;
import kr.co.telvovo.viewcar.tools.Tools;
import kr.co.telvovo.viewcar.vmodel.InsuranceInfo;
import kr.co.telvovo.viewcar.widget.FontInputTextView;
import kr.co.telvovo.viewcar.widget.FontTextView;

import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.map.JsonMappingException;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttPersistenceException;

public class V2ConfigInsuranceMileage extends Activity implements View.OnClickListener, View.OnTouchListener,
		RadioGroup.OnCheckedChangeListener, AdapterView.OnItemSelectedListener {

	/**
	 * Preference keys shared by the listeners that write each choice and by initView and
	 * saveInsurance, which read them back; the dates are stored as the yyyy-MM-dd strings built by
	 * getDateString.
	 */
	public static final String INSURANCE_COMPANY = "insurance_company";
	public static final String INSURANCE_START_DATE = "insurance_start_date";
	public static final String INSURANCE_END_DATE = "insurance_end_date";
	public static final String MEMBERSHIP_CHECK = "membership_check";
	public static final String MILEAGE_DISTANCE = "mileage_distance";
	public static final String MILEAGE_INIT_DISTANCE = "mileage_init_distance";
	private SharedPreferences savedPref;
	/**
	 * One editor is reused for every write, from the listeners and from the save thread alike, and
	 * is handed to Tools.saveDataToPreference each time.
	 */
	SharedPreferences.Editor mEditor;

	Spinner mCompanySpinner;

	/**
	 * Display strings for the company spinner, in spinner order, so onItemSelected can store the
	 * string at the chosen position and initView can find that position again with indexOf.
	 */
	List<String> mInsuranceCompanyList = new ArrayList<String>();

	RadioGroup mMembershopRadioGroup;

	String mStartDate;
	String mEndDate;
	
	String mDistanceFormat = "%,d";
	
	/**
	 * Selected vehicle and its device, looked up in onCreate; the network calls use the device
	 * code, the phone number and the vehicle's plate name.
	 */
	MVehicleInfo mVehicleInfo;
	MVIDevice mDevice;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.v2_config_insurance_mileage);

		savedPref = PreferenceManager.getDefaultSharedPreferences(this);
		mEditor = savedPref.edit();

		// The list must be filled before initView binds it to the spinner and searches it for the
		// saved company.
		setCompanyList();

		initView();

		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		mVehicleInfo = VIDSharedPreference.getInstance(getApplicationContext()).getSelectedVehicleInfo();
		// The device is found through the selected vehicle's id, so mVehicleInfo has to be read
		// first.
		mDevice = VIDSharedPreference.getInstance(getApplicationContext()).getVIDeviceByVehicleID(mVehicleInfo.id);
	}

	@Override
	protected void onResume() {
		super.onResume();
		//Google Analytics
		String dTAG = getClass().getName();
        GoogleAnalyticsApplication application = (GoogleAnalyticsApplication) getApplication();
        Tracker mTracker = application.getDefaultTracker();
        mTracker.setScreenName(dTAG);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
	}

	@Override
	public void onClick(View v) {
		// Dispatch by view id; the close button and the vehicle setting link both finish this
		// screen, and the link also opens the vehicle list.
		switch (v.getId()) {
		case R.id.close:
			finish();
			break;
		case R.id.insurance_start_date_img:
			Tools.showDateDialog(this, R.string.insurance_start_date,
					R.string.confirm, R.string.cancel,
					new DatePickerDialog.OnDateSetListener() {
						@Override
						public void onDateSet(DatePicker view, int year,
								int monthOfyear, int day) {
							// The picker reports a zero-based month, which getDateString turns
							// into a two-digit calendar month.
							String strDate = getDateString(year, monthOfyear,
									day);
							Tools.saveDataToPreference(mEditor,
									INSURANCE_START_DATE, strDate);
							((FontTextView) findViewById(
									R.id.insurance_start_date_text))
									.setText(strDate);
							// Picking a start date also fills the end date one year later. Month 1
							// is February, and 29 February has no match in the following year, so
							// month 2 (March) and day 1 are passed instead, giving 1 March of the
							// next year. Any other date keeps its month and day, so 10 May gives
							// 10 May a year later.
							if (monthOfyear == 1 && day == 29) {
								strDate = getDateString(year + 1, 2, 1);
								((FontTextView) findViewById(R.id.insurance_end_date_text))
										.setText(strDate);
							} else {
								strDate = getDateString(year + 1, monthOfyear, day);
								((FontTextView) findViewById(R.id.insurance_end_date_text))
										.setText(strDate);
							}
							// The end date is stored only after the branch has settled which
							// string it is.
							Tools.saveDataToPreference(mEditor,
									INSURANCE_END_DATE, strDate);
						}
					});
			break;
		case R.id.insurance_end_date_img:
			Tools.showDateDialog(this, R.string.insurance_end_date,
					R.string.confirm, R.string.cancel,
					new DatePickerDialog.OnDateSetListener() {
						@Override
						public void onDateSet(DatePicker view, int year,
								int monthOfyear, int day) {
							String strDate = getDateString(year, monthOfyear,
									day);
							Tools.saveDataToPreference(mEditor,
									INSURANCE_END_DATE, strDate);
							((FontTextView) findViewById(
									R.id.insurance_end_date_text))
									.setText(strDate);
							// Mirror of the start-date case: choosing an end date sets the start
							// one year earlier, and an end of 29 February maps to 1 March of the
							// year before, since that year has no 29 February.
							if (monthOfyear == 1 && day == 29) {
								strDate = getDateString(year - 1, 2, 1);
								((FontTextView) findViewById(R.id.insurance_start_date_text))
										.setText(strDate);
							} else {
								strDate = getDateString(year - 1, monthOfyear, day);
								((FontTextView) findViewById(R.id.insurance_start_date_text))
										.setText(strDate);
							}
							Tools.saveDataToPreference(mEditor,
									INSURANCE_START_DATE, strDate);
						}
					});
			break;
		case R.id.go_vehicle_setting:
			finish();
			startActivity(new Intent(this, V2VehicleInfoList.class));
			break;
		case R.id.insurance_save:
			saveInsurance();
			break;
		default:
			break;

		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning false leaves the touch unconsumed, so the view's normal touch handling still
		// runs.
		return false;
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (group.getId()) {
		case R.id.membership_yes_no:
			switch (checkedId) {
			case R.id.membership_yes:
				// Choosing yes shows both mileage fields and refills them from preferences; a
				// missing or empty stored value leaves that field as it is.
				Tools.saveDataToPreference(mEditor, MEMBERSHIP_CHECK, true);
				((FontInputTextView) findViewById(R.id.mileage_distance))
						.setVisibility(View.VISIBLE);
				((FontInputTextView) findViewById(R.id.mileage_init_distance))
						.setVisibility(View.VISIBLE);
				String mileage_distance = savedPref.getString(MILEAGE_DISTANCE, "");
				if (mileage_distance != null && !mileage_distance.equals("")) {
					((FontInputTextView) findViewById(R.id.mileage_distance)).setText(mileage_distance);
				}
				String mileage_init_distance = savedPref.getString(MILEAGE_INIT_DISTANCE, "");
				if (mileage_init_distance != null && !mileage_init_distance.equals("")) {
					((FontInputTextView) findViewById(R.id.mileage_init_distance)).setText(mileage_init_distance);
				}
				break;
			case R.id.membership_no:
				// Choosing no hides both fields and clears the field text and the stored values,
				// so a later yes starts from empty fields.
				Tools.saveDataToPreference(mEditor, MEMBERSHIP_CHECK, false);
				((FontInputTextView) findViewById(R.id.mileage_distance))
						.setVisibility(View.GONE);
				((FontInputTextView) findViewById(R.id.mileage_init_distance))
						.setVisibility(View.GONE);
				((FontInputTextView) findViewById(R.id.mileage_distance)).setText("");
				((FontInputTextView) findViewById(R.id.mileage_init_distance)).setText("");
				Tools.saveDataToPreference(mEditor, MILEAGE_DISTANCE, "");
				Tools.saveDataToPreference(mEditor, MILEAGE_INIT_DISTANCE, "");
				break;
			}

			break;
		}
	}
	
	/**
	 * Builds yyyy-MM-dd from a zero-based month, padding month and day below 10 with a leading
	 * zero: year Y, month 0, day 5 gives Y-01-05.
	 */
	private String getDateString(int year, int monthOfyear, int day) {
		String strMonth = "";
		// Shift to a calendar month before padding; 0 becomes 1 and 11 becomes 12.
		monthOfyear += 1;
		if (monthOfyear < 10) {
			strMonth = "0" + monthOfyear;
		} else {
			strMonth = "" + monthOfyear;
		}
		String strDay = "";
		if (day < 10) {
			strDay = "0" + day;
		} else {
			strDay = "" + day;
		}
		// The year is used exactly as given, with no padding.
		String strDate = year + "-" + strMonth + "-" + strDay;
		
		return strDate;
	}

	private void setCompanyList() {
		// The placeholder must stay first: it is the default looked up when no company is saved,
		// and saveInsurance refuses to send while it is the stored company.
		mInsuranceCompanyList.add(getString(R.string.please_select));
		mInsuranceCompanyList.add(getString(R.string.insurance_hanwha));
		mInsuranceCompanyList.add(getString(R.string.insurance_hyundai));
		mInsuranceCompanyList.add(getString(R.string.insurance_samsung));
		mInsuranceCompanyList.add(getString(R.string.insurance_meritz));
		mInsuranceCompanyList.add(getString(R.string.insurance_axa));
		mInsuranceCompanyList.add(getString(R.string.insurance_kb));
		mInsuranceCompanyList.add(getString(R.string.insurance_dongbu));
		mInsuranceCompanyList.add(getString(R.string.insurance_lotte));
		mInsuranceCompanyList.add(getString(R.string.insurance_mg));
		mInsuranceCompanyList.add(getString(R.string.insurance_heunngkuk));
		mInsuranceCompanyList.add(getString(R.string.insurance_the_k));
		mInsuranceCompanyList.add(getString(R.string.insurance_etc));
	}

	private void initView() {
		mCompanySpinner = (Spinner) findViewById(R.id.insurance_company);
		RenderListSetup(mInsuranceCompanyList, mCompanySpinner);
		mCompanySpinner.setOnItemSelectedListener(this);
		// With no saved company, the placeholder is the string looked up, and it sits at index 0.
		String insurance_company = savedPref.getString(INSURANCE_COMPANY,
				getString(R.string.please_select));
		int index = mInsuranceCompanyList.indexOf(insurance_company);
		mCompanySpinner.setSelection(index);

		mStartDate = savedPref.getString(INSURANCE_START_DATE, "");
		mEndDate = savedPref.getString(INSURANCE_END_DATE, "");
		findViewById(R.id.insurance_start_date_img).setOnClickListener(this);
		findViewById(R.id.insurance_end_date_img).setOnClickListener(this);

		mMembershopRadioGroup = (RadioGroup) findViewById(R.id.membership_yes_no);
		// The listener is attached before check is called, so the check runs onCheckedChanged,
		// which sets the mileage fields' visibility and restores their values to match the saved
		// flag.
		mMembershopRadioGroup.setOnCheckedChangeListener(this);
		boolean membership = savedPref.getBoolean(MEMBERSHIP_CHECK, false);
		if (!membership) {
			mMembershopRadioGroup.check(R.id.membership_no);
		} else {
			mMembershopRadioGroup.check(R.id.membership_yes);
		}
		// Starts the background fetch that fills the current distance label.
		getTotalDistance();
		
		((FontTextView) findViewById(R.id.go_vehicle_setting))
				.setOnClickListener(this);
		
		// The date labels show the stored strings, or stay empty when nothing has been picked yet.
		mStartDate = savedPref.getString(INSURANCE_START_DATE, "");
		((FontTextView) findViewById(R.id.insurance_start_date_text))
				.setText(mStartDate);
		mEndDate = savedPref.getString(INSURANCE_END_DATE, "");
		((FontTextView) findViewById(R.id.insurance_end_date_text))
				.setText(mEndDate);
		((Button) findViewById(R.id.insurance_save)).setOnClickListener(this);
		((Button) findViewById(R.id.close)).setOnClickListener(this);
	}

	/**
	 * Fills the spinner with the given items.
	 */
	public void RenderListSetup(List<String> sItemList, Spinner spinner) {
		// Copies the list into an array for ArrayAdapter, which uses spinner_item for the closed
		// spinner and spinner_multi_line for the drop-down rows.
		String[] items = new String[sItemList.size()];
		for (int i = 0; i < sItemList.size(); i++) {
			items[i] = sItemList.get(i);
		}
		ArrayAdapter<String> mAdapter;
		mAdapter = new ArrayAdapter<String>(this, R.layout.spinner_item, items);
		mAdapter.setDropDownViewResource(R.layout.spinner_multi_line);
		spinner.setAdapter(mAdapter);
		spinner.setClickable(true);
	}
	
	public void getTotalDistance() {
		// The network query runs off the UI thread. distance stays at -1 when the network is
		// unusable or any of the caught exceptions is thrown, and that -1 is what the label then
		// shows.
		Thread t = new Thread(new Runnable() {
			int distance = -1;
			
			@Override
			public void run() {
				if (V2ConfigInsuranceMileage.class != null
						&& getApplicationContext() != null) {
					OnceMQTTComms theNetworkService = new OnceMQTTComms(getApplicationContext());

					if (theNetworkService.isUsableNetwork(getApplicationContext())) {
						String PhoneNumber = V2PersonalPrefer.getMyPhoneNumber(getApplicationContext());
						try {
							distance = theNetworkService.getTotalDistance(mDevice.getVidecode(), PhoneNumber, mVehicleInfo.getPlatename());
						} catch (JsonGenerationException e) {
							e.printStackTrace();
						} catch (JsonMappingException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						} catch (MqttPersistenceException e) {
							e.printStackTrace();
						} catch (MqttException e) {
							e.printStackTrace();
						}
					}
				}
				
				if (V2VehicleInfoList.class != null) {
					// The label may only be changed on the UI thread, so the result is posted back
					// through runOnUiThread.
					runOnUiThread(new Runnable() {
						public void run() {
							((FontTextView) findViewById(R.id.mileage_current_distance)).setText("" + distance);
						}
					});
				}
				
			}
		});
		t.start();
	}

	public void saveInsurance() {
		// Checking and sending run on a worker thread, and every marker visibility change is
		// posted back with runOnUiThread.
		Thread t = new Thread(new Runnable() {
			
			@Override
			public void run() {
				if (V2ConfigInsuranceMileage.class != null
						&& getApplicationContext() != null) {
					OnceMQTTComms theNetworkService = new OnceMQTTComms(getApplicationContext());
					
					InsuranceInfo insuranceInfo = new InsuranceInfo();
					
					//InsuranceNm : 선택되어진 보헙사명
					String companyName = savedPref.getString(INSURANCE_COMPANY, "");
					// While the placeholder is still the stored company, show the company marker,
					// and the date markers too if no start date is stored, then return without
					// sending or closing the screen.
					if (companyName.equals(getString(R.string.please_select))) {
						runOnUiThread(new Runnable() {
							public void run() {
								findViewById(R.id.insurance_company_check).setVisibility(View.VISIBLE);
								if (savedPref.getString(INSURANCE_START_DATE, "").equals("")) {
									findViewById(R.id.insurance_start_date_check).setVisibility(View.VISIBLE);
									findViewById(R.id.insurance_end_date_check).setVisibility(View.VISIBLE);
								}
							}
						});
						return;
					}
					runOnUiThread(new Runnable() {
						public void run() {
							findViewById(R.id.insurance_company_check).setVisibility(View.GONE);
						}
					});
					insuranceInfo.setInsuranceNm(companyName);
					// Read with an empty default, so an absent corp_code is sent as an empty
					// string.
					insuranceInfo.setCorpId(savedPref.getString("corp_code", ""));
					mStartDate = savedPref.getString(INSURANCE_START_DATE, "");
					mEndDate = savedPref.getString(INSURANCE_END_DATE, "");
					// Only the start date is checked; each picker stores both dates, so an empty
					// start means neither picker has been used.
					if (mStartDate.equals("")) {
						runOnUiThread(new Runnable() {
							public void run() {
								findViewById(R.id.insurance_start_date_check).setVisibility(View.VISIBLE);
								findViewById(R.id.insurance_end_date_check).setVisibility(View.VISIBLE);
							}
						});
						return;
					}
					//InsuranceStartDt, InsuranceEndDT : 보험 기간 Start , end
					insuranceInfo.setInsuranceStartDate(mStartDate);
					insuranceInfo.setInsuranceEndDate(mEndDate);
					runOnUiThread(new Runnable() {
						public void run() {
							findViewById(R.id.insurance_start_date_check).setVisibility(View.GONE);
							findViewById(R.id.insurance_end_date_check).setVisibility(View.GONE);
						}
					});
					insuranceInfo.setPlateNumber(mVehicleInfo.getPlatename());
					
					boolean flag = savedPref.getBoolean(MEMBERSHIP_CHECK, false);
					// The flag is sent as the string "true" or "false".
					insuranceInfo.setMileageFlag(String.valueOf(flag));
					
					if (flag) {
						String mileage = ((FontInputTextView) findViewById(R.id.mileage_distance)).getText().toString();
						
						// An empty mileage field is sent as "0" and stored as 0; otherwise the
						// text is sent and stored exactly as typed.
						if (mileage == null || mileage.equals("")) {
							insuranceInfo.setMileageValue("0");
							Tools.saveDataToPreference(mEditor, MILEAGE_DISTANCE, 0);
						}
						else {
							insuranceInfo.setMileageValue(mileage);
							Tools.saveDataToPreference(mEditor, MILEAGE_DISTANCE, mileage);
						}					
						
						String mileageInitDistance = ((FontInputTextView) findViewById(R.id.mileage_init_distance)).getText().toString();
						// Same rule for the initial mileage: an empty field becomes "0", anything
						// else is sent unchanged.
						if (mileageInitDistance == null || mileageInitDistance.equals("")) {
							insuranceInfo.setMileageStart("0");
							Tools.saveDataToPreference(mEditor, MILEAGE_INIT_DISTANCE, 0);
						}
						else {
							insuranceInfo.setMileageStart(mileageInitDistance);
							Tools.saveDataToPreference(mEditor, MILEAGE_INIT_DISTANCE, mileageInitDistance);
						}
					} else {
						// Without membership, both mileage values are sent as "0" and stored as 0,
						// whatever the fields hold.
						insuranceInfo.setMileageValue("0");
						insuranceInfo.setMileageStart("0");
						Tools.saveDataToPreference(mEditor, MILEAGE_DISTANCE, 0);
						Tools.saveDataToPreference(mEditor, MILEAGE_INIT_DISTANCE, 0);
					}
					
					// Without a usable network nothing is sent, yet the screen still closes below;
					// a send that throws only prints its stack trace.
					if (theNetworkService.isUsableNetwork(getApplicationContext())) {
						String PhoneNumber = V2PersonalPrefer.getMyPhoneNumber(getApplicationContext());
						try {
							theNetworkService.saveInsuranceInfo(mDevice.getVidecode(), PhoneNumber, mVehicleInfo.getPlatename(), insuranceInfo);
						} catch (JsonGenerationException e) {
							e.printStackTrace();
						} catch (JsonMappingException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						} catch (MqttPersistenceException e) {
							e.printStackTrace();
						} catch (MqttException e) {
							e.printStackTrace();
						}
					}
				}
				
				
				// Reached only when both checks passed, since the early returns leave run before
				// this point; the screen is closed on the UI thread.
				if (V2ConfigInsuranceMileage.class != null) {
					runOnUiThread(new Runnable() {
						public void run() {
							finish();
						}
					});
				}
			}
		});
		
		t.start();
		
	}

	@Override
	public void onItemSelected(AdapterView<?> spinner, View v, int position,
			long id) {
		// Stores the chosen display string, placeholder included, so initView can select it again
		// with indexOf.
		switch (spinner.getId()) {
		case R.id.insurance_company:
			Tools.saveDataToPreference(mEditor, INSURANCE_COMPANY,
					mInsuranceCompanyList.get(position));
			break;
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> adapter) {

	}

}
