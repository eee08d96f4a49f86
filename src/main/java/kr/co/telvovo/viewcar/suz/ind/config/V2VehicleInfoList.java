/*
 * Shows the registered vehicles in a spinner and lets the user change per-vehicle settings, which
 * are kept in a SharedPreferences file named after the vehicle's plate name. onResume loads the
 * vehicle list and binds two services. When the front-end service connects, a VIJobManager is
 * built and the spinner is filled, so device actions need that bind to have completed first.
 * Picking a vehicle runs a password check and then updateView. Each device setting is sent as a
 * job whose one-shot callback unregisters itself on the matching job ID and only then writes the
 * preference. Server calls through OnceMQTTComms run on worker threads and post their UI work back
 * with runOnUiThread.
 */
package kr.co.telvovo.viewcar.suz.ind.config;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Date;
import java.util.List;

import kr.co.telvovo.server.OnceMQTTComms;
import kr.co.telvovo.service.JastekBlockingMessageListener;
import kr.co.telvovo.service.VIFrontEndUtil;
import kr.co.telvovo.service.VehicleFrontEndService;
import kr.co.telvovo.service.VehicleMessage;
import kr.co.telvovo.service.monitor.IVehicleMonitorListenter;
import kr.co.telvovo.service.monitor.VehicleMonitorEndUtil;
import kr.co.telvovo.service.monitor.VehicleMonitorService;
import kr.co.telvovo.vi.job.VIJobManager;
import kr.co.telvovo.viewcar.AppMainActivity;
import kr.co.telvovo.viewcar.R;
import kr.co.telvovo.viewcar.db.TripInfoDBHandler;
import kr.co.telvovo.viewcar.jobs.CodeConverter;
import kr.co.telvovo.viewcar.jobs.IJob;
import kr.co.telvovo.viewcar.jobs.JobResult;
import kr.co.telvovo.viewcar.model.MCorporate;
import kr.co.telvovo.viewcar.model.MDrivingInfo;
import kr.co.telvovo.viewcar.model.MVIDevice;
import kr.co.telvovo.viewcar.model.MVehicleInfo;
import kr.co.telvovo.viewcar.mqttservice.AsyncMQTTService;
import kr.co.telvovo.viewcar.suz.ind.setup.ActivitySetup;
import kr.co.telvovo.viewcar.suz.ind.setup.SetupData;
import kr.co.telvovo.viewcar.tools.GoogleAnalyticsApplication;
import kr.co.telvovo.viewcar.tools.Tools;
import kr.co.telvovo.viewcar.widget.FontTextView;
import kr.co.telvovo.viewcar.widget.SpinnerAdapter;

import org.apache.commons.io.IOUtils;
import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.map.JsonMappingException;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttPersistenceException;

import viewcar.protocol.ObdCommand;
import viewcar.protocol.memory.BlockEraseMemoryCommand;
import viewcar.protocol.trip.GetTripOnlyDataHash;

/**
 * Receives three kinds of events: view clicks, job-result callbacks (OnOBDResult with a command
 * ID) and vehicle-monitor events. Only the job callbacks and clicks do work here.
 */
public class V2VehicleInfoList extends FragmentActivity implements View.OnClickListener, //
	VIJobManager.IVehicleFrontEndResultCallBack, //
	IVehicleMonitorListenter //
{

	private final static String TAG = "VehicleInfoList";
	/**
	 *
	 * 차량리스트 화면을 정의합니다.
	 *
	 */


	// 차량정보 add 결과 처리
	static int REQUEST_ADD = 1;

	/**
	 * The adapter puts a prompt entry at position 0, so vehicle i of theInfo sits at spinner
	 * position i + 1.
	 */
	private Spinner plateNumSpinner;
	private String[] plateNames;

	private ProgressDialog progDialog;


	/**
	 * Vehicle list from theSharedPref, replaced by getVehicleListFromResource. The spinner indexes
	 * and selectedVehicle/currentSelectedVehicle all refer to positions in this list, so they must
	 * be rebuilt whenever it is reloaded.
	 */
	public List<MVehicleInfo> theInfo = null;


	/**
	 * Index of the vehicle flagged as selected in storage, found by setPlateSpinner. It stays -1
	 * when none is flagged, which makes the spinner land on the prompt entry.
	 */
	private int selectedVehicle = -1;
	/**
	 * Set only when the user picks a vehicle in the spinner; the delete dialog does nothing while
	 * this is still -1.
	 */
	private int currentSelectedVehicle = -1;

	VIDSharedPreference theSharedPref = null;
	TripInfoDBHandler theTripDBHandler;

	/**
	 * The vehicle currently shown and its device; most job, preference and server calls read
	 * these, so they assume a vehicle has been picked or shown.
	 */
	MVehicleInfo theVInfo = null;
	MVIDevice vid = null;
	MDrivingInfo mDInfo = null;

	private SharedPreferences.Editor mEditor = null;


	SharedPreferences savedPref = null;
	/**
	 * Per-vehicle preferences, opened in updateView and onOBDResult by plate name. The handler and
	 * several click handlers read it, so those paths need a vehicle to have been shown first.
	 */
	SharedPreferences plateNumPref = null;
	/**
	 * onOBDResult acts on set-auto-close and set-total-distance results only while this is true,
	 * and clears it when it does.
	 */
	boolean isVehicleInfoList = false;

	Editable totalDistanceValue = null;
	Editable closeTimeOutTime = null;

	/**
	 * Firmware name read from the device by the JOB_READ_FW result; requestInitOBDPW sends it to
	 * the server.
	 */
	String strFWVersion;

	// BCM을 지원하는지 여부
	private boolean bBCMsupport = false;


	/**
	 * Set by mFrontEndConnection; null until the front-end service is bound.
	 */
	private VehicleFrontEndService theVIFrontEndService;
	VIJobManager theVIManager;
	VIFrontEndUtil theVIFrontUtil;

	private VehicleMonitorService theVIMonitorEndService;
	VehicleMonitorEndUtil theUI;

	Activity activity = null;

	/**
	 * Static flag, reset in onCreate and set true whenever a setting is changed that calls for the
	 * data-update notice; being static, other classes can read it after this screen closes.
	 */
	public static boolean dbUpdate = false;

	/**
	 * Door feature flags for the shown vehicle, refreshed from preferences in updateView and from
	 * device replies in the job callbacks.
	 */
	boolean doorOnOffEnable;
	boolean autoDoorOffEnable;
	FontTextView mDoorOnOffEnableTextView;
	TextView textDistance;


	/**
	 * Only wires the views and click listeners; the vehicle list and the services are loaded in
	 * onResume, because onPause undoes them every time.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.v2_vehicle_detail_info);
		activity = this;
		dbUpdate = false;
		// 설정의 모든 데이터는 SharedPrefence에서 추출합니다.
		theSharedPref = VIDSharedPreference.getInstance(getApplicationContext());

		savedPref = PreferenceManager.getDefaultSharedPreferences(this);
		mEditor = savedPref.edit();
		plateNumSpinner = (Spinner) findViewById(R.id.vehicle_prefer_platenumber);
		mDoorOnOffEnableTextView = (FontTextView) findViewById(R.id.text_setup_door_on_off);

		Tools.setOnClickListener(this, R.id.vehicle_add_btn, this);
		Tools.setOnClickListener(this, R.id.vehicle_delete_btn, this);


		Tools.setOnClickListener(this, R.id.toggle_setup_auto_door_onoff_alert, this);
		Tools.setOnClickListener(this, R.id.button_setup_door_on_off, this);
		Tools.setOnClickListener(this, R.id.button_text_setup_vehicle_battery_control, this);
		Tools.setOnClickListener(this, R.id.button_setup_total_distance, this);
		Tools.setOnClickListener(this, R.id.button_password_remake_config_control, this);
		Tools.setOnClickListener(this, R.id.button_init_OBD_config_control, this);

	}

	/**
	 * Matches the binds in onResume: the front-end service was bound through the application
	 * context, so it is unbound through the same context. Callbacks are removed so that results
	 * stop arriving at a paused screen.
	 */
	@Override
	public void onPause() {
		super.onPause();
		getApplicationContext().unbindService(mFrontEndConnection);
		unbindService(mConnection);
		if (theVIManager != null)
			theVIManager.unregisterVehicleFrontEndCallBack(this);
		if (theVIMonitorEndService != null)
			theVIMonitorEndService.unregisterMonitorCallBack(this);
	}

	/**
	 * Shows the vehicle at a theInfo position and loads its preference file. The
	 * "vidauto_door_onoff" value is first overwritten from the vehicle's BCM flag and then read
	 * back. Example: bcmsupport "N" stores false, so doorOnOffEnable is false, the text reads
	 * not-using and the door container ends up GONE. A later device reply in updateEnableDoor can
	 * replace this value.
	 */
	public void updateView(int position) {

		if ((theInfo != null) && (position != -1)) {

			theVInfo = theInfo.get(position);
			vid = theSharedPref.getVIDeviceByVehicleID(theVInfo.getId());
			theSharedPref.getDBHelper().getDrivingInfoBYVehcileID(theVInfo.getId());
			plateNumPref = getSharedPreferences(theVInfo.getPlatename(), Context.MODE_PRIVATE);

			if (theVInfo.getBcmsupport().equals("Y")) {
				bBCMsupport = true;
				findViewById(R.id.container_auto_door_opne_close).setVisibility(View.VISIBLE);
				Tools.saveDataToPreference(plateNumPref.edit(), "vidauto_door_onoff", Boolean
					.valueOf(true));
			} else {
				bBCMsupport = false;
				findViewById(R.id.container_auto_door_opne_close).setVisibility(View.INVISIBLE);
				Tools.saveDataToPreference(plateNumPref.edit(), "vidauto_door_onoff", Boolean
					.valueOf(false));
			}

			autoDoorOffEnable = plateNumPref.getBoolean("vid_auto_door_off",
				false);
			doorOnOffEnable = plateNumPref.getBoolean("vidauto_door_onoff",
				true);


			plateNumPref.getBoolean("save_parking_location",
				true);

			plateNumPref.getBoolean("vid_auto_door_on",
				false);

			boolean autoDoorAlertEnable = plateNumPref.getBoolean("enable_vidhorn_id",
				false);

			plateNumPref.getBoolean("vid_auto_dinfo_update",
				true);

			plateNumPref.getBoolean("vid_hold_door_remote",
				false);

			plateNumPref.getBoolean("vid_auto_dinfo_start",
				true);

			plateNumPref.getBoolean("vid_auto_bt_on",
				false);

			FontTextView vehicleModel = (FontTextView) findViewById(R.id.vehicle_model);
			vehicleModel.setText(theVInfo.getModelname());

			// BCM 종료 시간에 대한 처리 부분
			String strBCMTimeOut = plateNumPref.getString("vid_bcm_close_time_outs",
				"60");
			// Shows the stored BCM close timeout, or "60" when none has been saved for this plate.
			TextView bcmCloseTimeout = (TextView) findViewById(R.id.text_setup_set_bcm_close_timeout);
			bcmCloseTimeout.setText(strBCMTimeOut);

			plateNumPref.getInt("totaldistance", 0);

			// Must be assigned before getTotalDistance, whose UI runnable writes into this view.
			textDistance = (TextView) findViewById(R.id.text_total_distance);
			// The shown distance comes from the server, not from the "totaldistance" preference.
			getTotalDistance();

			setToggleChecked(R.id.toggle_setup_auto_door_onoff_alert, autoDoorAlertEnable);
			if (doorOnOffEnable) {
				visibleAboutDoorRadiotButton(true);
				setFontTextView(R.id.text_setup_door_on_off, getString(R.string.using));
			} else {
				visibleAboutDoorRadiotButton(false);
				setFontTextView(R.id.text_setup_door_on_off, getString(R.string.not_using));
			}
		}


		// Device-side reads are sent only while the front-end service is bound and connected, and
		// only for BCM vehicles. This check also runs when position is -1, using the theVInfo left
		// by an earlier call.
		if (theVIFrontEndService != null)
			if (theVIFrontEndService.isConnected() == true)
				if (theVInfo.getBcmsupport().equals("Y")) {
					updateAutoCloseType();
					updateEnableDoor();
				}

	}

	/**
	 * A missing view is logged rather than thrown, so layouts without this ID still load.
	 */
	private void setFontTextView(int res_id, String string) {
		FontTextView fontTextView = (FontTextView) findViewById(res_id);
		if (fontTextView != null) {
			fontTextView.setText(string);
		} else {
			Log.w(TAG, "setFontTextView not found id = " + res_id);
		}
	}

	/**
	 * Same lookup-and-log pattern as setFontTextView, for toggle buttons.
	 */
	private void setToggleChecked(int res_id, boolean checked) {
		ToggleButton toggle = (ToggleButton) findViewById(res_id);
		if (toggle != null) {
			toggle.setChecked(checked);
		} else {
			Log.w(TAG, "setToggleChecked not found id = " + res_id);
		}
	}

	/*
	 * SPINNER UI 설정
	 * 
	 */
	public void setPlateSpinner() {
		// Rebuilds plateNames in theInfo order, so plateNames[i] names theInfo.get(i).
		if (theInfo != null) {
			plateNames = new String[theInfo.size()];

			for (int i = 0; i < theInfo.size(); i++) {

				MVehicleInfo info = theInfo.get(i);
				String strPlateName = info.getPlatename();

				// If several vehicles carry the flag, the last one in the list wins.
				if (info.getSelecteced() == 1)
					selectedVehicle = i;


				plateNames[i] = strPlateName;
			}
			// The extra string becomes the prompt entry at position 0, which shifts every plate
			// name by one.
			SpinnerAdapter adspin = new SpinnerAdapter(this, android.R.layout.simple_spinner_item, plateNames,
				"차량을 선택하세요");

			plateNumSpinner.setAdapter(adspin);

			// Stores the pick and checks the device password before showing the vehicle.
			plateNumSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

					// Position 0 is the prompt entry and has no vehicle behind it.
					if (position == 0)
						return;
					final int index = position - 1;

					// The choice is saved to storage before the password check, so it is kept even
					// if validation fails.
					theSharedPref.setSelectedVehicleInfo(theInfo, theInfo.get(index));

					final int finalPosition = index;
					theVInfo = theInfo.get(index);
					vid = theSharedPref.getVIDeviceByVehicleID(theVInfo.getId());
					currentSelectedVehicle = finalPosition;
					// Waits for the device connection (timeout argument 30) and validates using
					// the device's stored password. Only a successful result leads to updateView.
					theVIFrontUtil.waitForConnectionAndValidatePassword(30, V2VehicleInfoList.this, theVIManager, vid
						.getVidPassword(), new VIFrontEndUtil.IValidatePasswordDialogListener() {

						public void onValidatePassword(boolean success) {
							if (success != true)
								return;
							else
								new Thread(new Runnable() {

									public void run() {

										handler.postDelayed(new Runnable() {

											public void run() {
												updateView(finalPosition);
												// After a successful pick the spinner is disabled,
												// so only one vehicle can be chosen per visit to
												// this screen.
												plateNumSpinner.getSelectedView().setEnabled(false);
												plateNumSpinner.setEnabled(false);
											}

										}, 100);
									}
								}).start();
						}

						@Override
						public void onConnectedStatus(boolean connected) {

						}
					});

				}

				public void onNothingSelected(AdapterView<?> parent) {
					// do nothing
				}
			});
			// Converts the list index into a spinner position. For example, selectedVehicle 2
			// gives position 3, which onItemSelected maps back to index 2; -1 gives the prompt at
			// position 0.
			plateNumSpinner.setSelection(selectedVehicle + 1, true);
		}
	}

	/**
	 * Replaces theInfo with a fresh list, so indices held from the old list may no longer match.
	 */
	public void getVehicleListFromResource() {
		theInfo = theSharedPref.getVehicleList();
	}

	public void saveVehicleListFromResource() throws JsonGenerationException, JsonMappingException, IOException {
		theSharedPref.saveVehicleList(theInfo);
	}

	/**
	 * Removes the vehicle from the database, reloads the list and shows the first remaining
	 * vehicle, if there is one.
	 */
	public void deleteVehicleInfo(MVehicleInfo info) {
		theSharedPref.getDBHelper().removeVehicleInfo(info);
		getVehicleListFromResource();

		if (theInfo != null && theInfo.size() > 0) {
			updateView(0);
		}
	}

	public void updateVehicleList(int id, MVehicleInfo vehicleInfo) {
	}

	/**
	 * Sends the distance to the server on a worker thread; errors are only printed, and the caller
	 * gets no result.
	 */
	public void updateTotalDistance(final int totalDistance) {
		new Thread(new Runnable() {
			public void run() {

				OnceMQTTComms theNetworkService = new OnceMQTTComms(getApplicationContext());
				String PhoneNumber = V2PersonalPrefer.getMyPhoneNumber(getApplicationContext());

				try {
					theNetworkService.updateTotalDistance(vid.getVidecode(), PhoneNumber, theVInfo.getPlatename(),
						totalDistance);
				} catch (IOException e) {
					e.printStackTrace();
				} catch (MqttPersistenceException e) {
					e.printStackTrace();
				} catch (MqttException e) {
					e.printStackTrace();
				}

			}
		}).start();
	}


	/**
	 * Fetches the distance from the server off the main thread. distance stays -1 when the network
	 * is unusable or the request throws, and the view then shows "-1".
	 */
	public void getTotalDistance() {

		new Thread(new Runnable() {
			int distance = -1;

			public void run() {

				if ((V2VehicleInfoList.class != null) && (getApplicationContext() != null)) {

					OnceMQTTComms theNetworkService = new OnceMQTTComms(getApplicationContext());
					if (theNetworkService.isUsableNetwork(getApplicationContext())) {

						String PhoneNumber = V2PersonalPrefer.getMyPhoneNumber(getApplicationContext());

						try {
							distance = theNetworkService.getTotalDistance(vid.getVidecode(), PhoneNumber, theVInfo
								.getPlatename());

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

				if ((V2VehicleInfoList.class == null))
					return;

				// The result goes back to the main thread because the view may only be changed
				// there.
				runOnUiThread(new Runnable() {
					public void run() {
						textDistance.setText(distance + "");
					}
				});
			}
		}).start();
	}


	/**
	 * Message codes for handler; MSG_SET_TOTAL_DISTANCE is handed to Tools.inputDialog, and
	 * MSG_BATTERY_SET_DB_UPDATE is sent by the battery picker.
	 */
	final int MSG_SET_TOTAL_DISTANCE = 10000;
	final int MSG_BATTERY_SET_DB_UPDATE = 10001;

	/**
	 * Runs on the main thread. It also serves as the delay poster for updateView in
	 * setPlateSpinner.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Reads "totaldistance" back and scales it by 1000 for both the device job and the
			// server. Example: 1234 becomes 1234000.0 in the job and 1234000 on the server. The
			// int product stays exact only for values up to 2147483.
			case MSG_SET_TOTAL_DISTANCE:
				// Stamps the job with the current time, formatted for the device.
				String lastSaveTime = Tools.OBDSimpleDateFormat.format(new Date());
				int distance = plateNumPref.getInt("totaldistance", 0);

				if (theVIManager != null) {
					theVIManager.sendSetTotalDistanceJob(lastSaveTime, // String lastSaveTime,
						distance * 1000.0, // double totalDistance,
						0.0, // double fuelTotalConsumption,
						vid.getVidPassword() // String RCode
						);
				}

				updateTotalDistance(distance * 1000);
				break;
			// Shows the data-update notice and raises dbUpdate after a battery timeout change.
			case MSG_BATTERY_SET_DB_UPDATE:
				// Dialog 출력
				Tools.showMessageDialog(V2VehicleInfoList.this, R.string.text_setup_vid_control_dialog_title,
					R.string.text_setup_vid_control_dialog_db_update, R.string.confirm);
				dbUpdate = true;
				break;

			default:
				break;
			}
		}
	};

	/*
	 * 
	 * 자동도어잠금 설정정보 읽기 - VID로 부터
	 */
	private void updateAutoCloseType() {
		// One-shot callback: it unregisters itself on the first result with job ID 2009. It must be
		// registered before the job is sent so that the result is not missed.
		theVIManager.registerVehicleFrontEndCallBack(new VIJobManager.IVehicleFrontEndResultCallBack() {

			// Results for other job IDs are ignored, and this callback stays registered until a
			// 2009 result arrives.
			@Override
			public void OnOBDResult(int command_id) {
				JobResult jobResult = theVIManager.getTheJobResult(command_id);

				if (jobResult.jobID == IJob.JOB_GET_AUTO_CLOSE_TYPE) {
					theVIManager.unregisterVehicleFrontEndCallBack(this);
					if (jobResult.success) {
						JobResult.GetAutoCloseTypeJobResult result = (JobResult.GetAutoCloseTypeJobResult) jobResult;

						// 자동 잠금 설정 정보를 읽어옵니다.
						int autoCloseType = result.autoCloseType;
					} else {
						// showVidConnectionFailAlert posts itself to the UI thread, so it can be
						// called from this callback on any thread.
						showVidConnectionFailAlert();
					}
				}
			}
		});
		// Sent only after the callback is registered, so the reply cannot arrive before anyone
		// listens.
		theVIManager.sendGetAutoCloseTypeJob();
	}

	private void updateEnableDoor() {
		// Same one-shot pattern as updateAutoCloseType, for the device's use-door flag.
		theVIManager.registerVehicleFrontEndCallBack(new VIJobManager.IVehicleFrontEndResultCallBack() {

			@Override
			public void OnOBDResult(int command_id) {
				JobResult jobResult = theVIManager.getTheJobResult(command_id);

				if (jobResult.jobID == IJob.JOB_GET_USE_DOOR) {
					theVIManager.unregisterVehicleFrontEndCallBack(this);
					if (jobResult.success) {
						JobResult.GetUseDoorJobResult result = (JobResult.GetUseDoorJobResult) jobResult;

						doorOnOffEnable = result.useDoor;
						// The device's answer overwrites the value updateView derived from the BCM
						// flag, so the device is the final source for this preference.
						Tools.saveDataToPreference(plateNumPref.edit(), "vidauto_door_onoff",
							Boolean.valueOf(doorOnOffEnable));
						visibleAboutDoorRadiotButton(doorOnOffEnable);
						// The label is updated only when it is currently visible on screen.
						if (mDoorOnOffEnableTextView.isShown()) {
							if (doorOnOffEnable) {
								setFontTextView(R.id.text_setup_door_on_off, getString(R.string.using));
							} else {
								setFontTextView(R.id.text_setup_door_on_off, getString(R.string.not_using));
							}
						}
					} else {
						showVidConnectionFailAlert();
					}
				}
			}
		});
		// Sent after registration, for the same reason as in updateAutoCloseType.
		theVIManager.sendGetUseDoor();
	}

	/**
	 * Dispatches by view ID; each case either opens a dialog or starts a background or device
	 * request.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.btn_confirm:
			finish();
			break;

		case R.id.vehicle_add_btn:
			showVehicleAddDialog();
			break;

		case R.id.vehicle_delete_btn:
			showVehicleDeleteDialog();
			break;

		// Only BCM vehicles get the warning dialog; others get a centered toast. On yes, a
		// read-serial-number job is sent as a connectivity check, and success opens the
		// use/don't-use dialog.
		case R.id.button_setup_door_on_off:
			final View.OnClickListener doorYesEventListener = new View.OnClickListener() {

				public void onClick(View v) {
					theVIManager.registerVehicleFrontEndCallBack(new VIJobManager.IVehicleFrontEndResultCallBack() {

						@Override
						public void OnOBDResult(int command_id) {
							// This callback unregisters on the first result of any job, before the
							// job ID is checked. A different job's result therefore removes it
							// without opening the dialog.
							theVIManager.unregisterVehicleFrontEndCallBack(this);
							JobResult jobResult = theVIManager.getTheJobResult(command_id);

							if (jobResult.jobID == IJob.JOB_READ_SERIAL_NUMBER) {
								if (jobResult.success) {
									showRadioChangePrefAlert("vidauto_door_onoff",
										getResources().getString(R.string.setup_vid_control_door_onoff_title),
										getResources().getString(R.string.setup_use_yes), getResources().getString(
											R.string.setup_use_no));
								} else {
									showVidConnectionFailAlert();
								}
							}
						}
					});
					theVIManager.sendReadSerialNumberJob();

				}
			};

			View.OnClickListener doorNoEventListener = new View.OnClickListener() {
				public void onClick(View v) {
				}
			};


			if (bBCMsupport) {
				Tools.showYesNoDialog(this, // Activity
					R.string.title_warning_before_setting, // int title
					R.string.setup_message_warning_before_setting, // int message
					R.string.text_confirm, // int yes
					R.string.cancel, // int no
					doorYesEventListener, // View.OnClickListener yesListener
					doorNoEventListener // View.OnClickListener noListener
				);
			} else {
				Toast toast = Toast.makeText(getApplicationContext(),
					getText(R.string.setup_vid_control_none_support_bcm).toString(), Toast.LENGTH_LONG);

				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
			break;
		// The input dialog is given the preference file, the key "totaldistance", the value type
		// "int", and the handler with MSG_SET_TOTAL_DISTANCE; the handler then reads that key
		// back.
		case R.id.button_setup_total_distance:
			Tools.inputDialog(this, // Context aContext
				(TextView) findViewById(R.id.text_total_distance), // TextView aTextView
				R.string.text_setup_total_distance, // int title
				R.string.text_setup_total_distance_desc, // int msg
				plateNumPref, // SharedPreferences pref
				"totaldistance", // String pref key
				"int", // String key type
				handler, // Handler handler
				MSG_SET_TOTAL_DISTANCE // int WHAT_MSG
			);
			break;


		// Stores the toggle's new checked state under "enable_vidhorn_id" and raises dbUpdate.
		case R.id.toggle_setup_auto_door_onoff_alert:
			if (((ToggleButton) v).isChecked()) {
				// 체크되었음
				// 터널경고음 설정값을 저장합니다.
				Tools.saveDataToPreference(plateNumPref.edit(), "enable_vidhorn_id",
					Boolean.valueOf(true));
			} else {
				Tools.saveDataToPreference(plateNumPref.edit(), "enable_vidhorn_id",
					Boolean.valueOf(false));
			}
			Tools.showMessageDialog(this, R.string.text_setup_vid_control_dialog_title,
				R.string.text_setup_vid_control_dialog_db_update, R.string.confirm);
			dbUpdate = true;
			break;

		// onValueChange fires for every step the picker moves. Each step saves the value as a
		// string, shows the data-update notice, updates the label and sends the value to the
		// server.
		case R.id.button_text_setup_vehicle_battery_control:
			Tools.showHourMinDialog(this, R.string.text_setup_vehicle_battery_control, R.string.confirm,
				R.string.close, new NumberPicker.OnValueChangeListener() {
					@Override
					public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
						Tools.saveDataToPreference(plateNumPref.edit(), "vid_bcm_close_time_outs",
							"" + newVal
						);
						handler.sendEmptyMessage(MSG_BATTERY_SET_DB_UPDATE);

						final TextView battery_mintext = (TextView) findViewById(R.id.text_setup_set_bcm_close_timeout);
						battery_mintext.setText(newVal + "");

						setbatteryConfigHstr(newVal);
					}
				});


			break;


		// getUserLevel asks the server whether this user may change the password before opening
		// the setup screen.
		case R.id.button_password_remake_config_control:
			// PW 재발급절차
			getUserLevel();
			break;

		// Asks for confirmation before the device reset flow.
		case R.id.button_init_OBD_config_control:
			Tools.showYesNoDialog(this, R.string.text_notice,//
				R.string.init_OBD_pop_up_desc,//
				R.string.yes, R.string.no, //
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						initOBD();
					}
				},  //
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
					}
				});
			break;
		}
	}

	/**
	 * First step of the reset flow: wait for the monitor connection, then read the firmware. The
	 * JOB_READ_FW result in onOBDResult stores strFWVersion and calls requestInitOBDPW.
	 */
	private void initOBD() {
		theUI = new VehicleMonitorEndUtil(theVIMonitorEndService);
		theUI.waitForconnectionByDialog(30, this, new VehicleMonitorEndUtil.IConnectionDialogListener() {

			@Override
			public void connectedStatus(boolean connected) {
				if (connected) {
					theVIManager.sendReadFWJob();
				}
			}
		}, R.string.wait_obd_init);
	}

	/**
	 * doNetworkJob asks the server (firmReset) with the device code, phone number and firmware
	 * name. Its return value is passed to doPostNetworkJob, where a null result ends the flow
	 * without any message.
	 */
	private void requestInitOBDPW() {
		new AsyncMQTTService<String>(this, new AsyncMQTTService.IMQTTService<String>() {

			@Override
			public void doPostNetworkJob(final String result) {
				if (result != null) {
					Log.d(TAG, "FW RESET PASSWORD received");
					// The erase and its check wait on the dongle, so they run off the main thread.
					new Thread(new Runnable() {
						public void run() {
							sendInitOBDJob(result);
						}
					}).start();
				}
			}

			@Override
			public String doNetworkJob(OnceMQTTComms theNetworkService) throws Exception {
				String vidcode = vid.getVidecode();
				String PhoneNumber = V2PersonalPrefer.getMyPhoneNumber(getApplicationContext());
				String retPW = theNetworkService.firmReset(vidcode, PhoneNumber, strFWVersion);
				return retPW;
			}
		}, null).execute();
	}

	/**
	 * Erases three memory blocks one after another. The boolean returned by each writeFlash is not
	 * checked; success is decided only by checkInitOBDSuccess. This runs on a worker thread, so
	 * the result dialog is posted to the UI thread.
	 */
	private void sendInitOBDJob(final String password) {
		writeFlash(new BlockEraseMemoryCommand(3538944));
		writeFlash(new BlockEraseMemoryCommand(3604480));
		writeFlash(new BlockEraseMemoryCommand(3670016));

		final boolean erased = checkInitOBDSuccess();
		runOnUiThread(new Runnable() {
			public void run() {
				if(erased){
					Tools.showMessageDialog(V2VehicleInfoList.this, R.string.text_notice,//
						R.string.init_OBD_success, //
						R.string.confirm);
				} else {
					Tools.showMessageDialog(V2VehicleInfoList.this, R.string.text_notice,//
						R.string.init_OBD_fail, //
						R.string.confirm);
				}
			}
		});
	}

	/**
	 * Counts as erased when the trip-data hash reply is empty. A null reply counts as not erased,
	 * because allErased starts as false.
	 */
	private boolean checkInitOBDSuccess(){
		boolean allErased = false;

		// Sends the command synchronously and waits for the device's reply.
		byte[] outBuffer = theVIManager.SendOBDSyncCommand(new GetTripOnlyDataHash());
		if (outBuffer != null) {
			int nLength = outBuffer.length;
			if (nLength == 0) {
				allErased= true;
			} else {
				allErased = false;
			}
		}

		return allErased;
	}
	/**
	 * Sends the picked value to the server as a string; the call is skipped without notice when
	 * there is no usable network.
	 */
	private void setbatteryConfigHstr(final int battery_min_time) {
		new Thread(new Runnable() {
			public void run() {
				if (getApplicationContext() == null) return;

				OnceMQTTComms theNetworkService = new OnceMQTTComms(getApplicationContext());
				if (theNetworkService.isUsableNetwork(getApplicationContext()) == false) return;

				String vidcode = vid.getVidecode();

				String PhoneNumber = V2PersonalPrefer.getMyPhoneNumber(getApplicationContext());
				try {
					theNetworkService.setbatteryConfigHstr(vidcode, PhoneNumber, battery_min_time + "");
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
		}).start();
	}

	/*
	 * 
	 * 차량삭제 다이얼로그 처리
	 */
	private void showVehicleDeleteDialog() {
		// Deletes the vehicle picked in this session. If vehicles remain, the first one becomes
		// selected. If none remain, the monitor is stopped and the app restarts at the main
		// screen.
		final View.OnClickListener yesEventListener = new View.OnClickListener() {

			public void onClick(View v) {

				// Nothing happens until a vehicle has been picked in the spinner.
				if (currentSelectedVehicle != -1) {
					MVehicleInfo info = theInfo.get(currentSelectedVehicle);
					theSharedPref.getDBHelper().removeVehicleInfo(info);
					// The list is reloaded right after the delete, so theInfo no longer contains
					// the removed vehicle.
					getVehicleListFromResource();
					MVehicleInfo theV = null;
					if (theInfo.size() > 0) {

						theV = theInfo.get(0);

					} else if (theInfo.size() == 0) {
						// MONITOR 서비스를 중단함
						Intent stopIntent = new Intent();
						stopIntent.setAction("kr.co.telvovo.service.monitor.ACTION_MONITOR_STOP");

						activity.getApplicationContext().sendBroadcast(stopIntent);

						VehicleMonitorEndUtil.stoptAllService(activity);


						Intent intent1 = new Intent(activity, AppMainActivity.class);
						if (AppMainActivity.mainActivity != null)
							AppMainActivity.mainActivity.finish();
						activity.finish();
						activity.startActivity(intent1);
						return;

					}
					// Makes the first remaining vehicle the selected one and rebuilds the spinner
					// from the reloaded list.
					theSharedPref.setSelectedVehicleInfo(theInfo, theV);

					setPlateSpinner();
				}

			}
		};

		View.OnClickListener noEventListener = new View.OnClickListener() {
			public void onClick(View v) {
			}
		};

		Tools.showYesNoDialog(this, // Activity
			R.string.setup_delete_vehicle_info_title, // int title
			R.string.setup_delete_vehicle_info_desc, // int message
			R.string.yes, // int yes
			R.string.no, // int no
			yesEventListener, // View.OnClickListener yesListener
			noEventListener // View.OnClickListener noListener
		);
	}

	/*
	 * 
	 * 차량 추가 다이얼로그 처리.
	 */
	private void showVehicleAddDialog() {
		// Opens the setup screen in add-vehicle mode and closes this one; onPause then releases
		// the service binds.
		final View.OnClickListener yesEventListener = new View.OnClickListener() {

			public void onClick(View v) {

				// 차량추가화면으로 진입함
				Intent intent = new Intent(V2VehicleInfoList.this, ActivitySetup.class);
				intent.putExtra("setup_mode", ActivitySetup.ADD_VEHICLE);
				activity.startActivity(intent);
				finish();

			}
		};

		View.OnClickListener noEventListener = new View.OnClickListener() {
			public void onClick(View v) {
			}
		};

		Tools.showYesNoDialog(this, // Activity
			R.string.title_warning_before_setting, // int title
			R.string.message_warning_before_setting, // int message
			R.string.yes, // int yes
			R.string.no, // int no
			yesEventListener, // View.OnClickListener yesListener
			noEventListener // View.OnClickListener noListener
		);
	}

	/**
	 * 연결 장애 메세지 표시
	 */
	private void showVidConnectionFailAlert() {
		// Posts itself to the UI thread so that job callbacks on other threads can call it.
		runOnUiThread(new Runnable() {
			public void run() {
				Tools.showMessageDialog(V2VehicleInfoList.this, R.string.text_connect_fail,
					R.string.text_connect_fail_desc, R.string.close);
			}
		});
	}

	/**
	 * Builds a single-choice dialog where item 0 means enabled and item 1 means disabled. The
	 * initial check comes from the preference, which defaults to true.
	 */
	private void showRadioChangePrefAlert(final String prefKey, String title, String yesItem, String noItem) {

		runOnUiThread(new Runnable() {
			public void run() {
				final boolean prefEnabled = plateNumPref.getBoolean(prefKey, true);

				View layout = ((LayoutInflater) getApplicationContext().getSystemService(
					LAYOUT_INFLATER_SERVICE)).inflate(R.layout.v2_dialog_list, null);

				TextView dlgTitle = ((TextView) layout.findViewById(R.id.text_title));
				dlgTitle.setText(title);

				// The cancel button is hidden, so the dialog offers no cancel choice; the user
				// picks one of the two items.
				View v = layout.findViewById(R.id.buttonCancel);

				if (v != null)
					v.setVisibility(View.GONE);

				String[] act_list = { yesItem, noItem };

				ArrayAdapter<String> adapter = new ArrayAdapter<String>(//
					getApplicationContext(), //
					R.layout.v2_list_item_single_choice, //
					act_list);

				final Dialog dialog = new Dialog(V2VehicleInfoList.this);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(layout);

				ListView listView = (ListView) layout.findViewById(R.id.alarm_list);
				listView.setAdapter(adapter);
				listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

				if (prefEnabled) {
					listView.setItemChecked(0, true);
				} else {
					listView.setItemChecked(1, true);
				}
				AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {

					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						boolean enabled = false;
						// Maps the picked row to a boolean; any other position keeps false.
						switch (position) {
						case 0:
							enabled = true;
							break;
						case 1:
							enabled = false;
							break;
						default:
							break;
						}

						// Turning the door feature off also sends an auto-close-disable job. Both
						// jobs are in flight at once, each with its own callback keyed by job ID.
						if (prefKey.equals("vidauto_door_onoff")) {
							saveEnableDoor(prefKey, enabled);
							if (!enabled) {
								saveAutoCloseType(prefKey, enabled);
							}
						} else if (prefKey.equals("vid_auto_door_off")) {
							saveAutoCloseType(prefKey, enabled);
						}
						// The notice and dbUpdate are set right away, before the device has
						// confirmed either job.
						dialog.dismiss();
						Tools.showMessageDialog(V2VehicleInfoList.this,
							R.string.text_setup_vid_control_dialog_title,
							R.string.text_setup_vid_control_dialog_db_update, R.string.confirm);
						dbUpdate = true;
					}
				};

				listView.setOnItemClickListener(listener);

				dialog.show();
			}
		});

	}

	/**
	 * Disabled maps to AUTO_CLOSE_TYPE_DISABLE. Enabled maps to a type converted from the
	 * vehicle's conversion code. The local flag and the preference change only after the device
	 * reports success.
	 */
	private void saveAutoCloseType(final String prefKey, final boolean enabled) {
		int autoCloseType = CodeConverter.AUTO_CLOSE_TYPE_DISABLE;
		if (enabled) {
			autoCloseType = CodeConverter.getAutoCloseTypeFromJastekCode(theVInfo.getConvCode());
		}

		theVIManager.registerVehicleFrontEndCallBack(new VIJobManager.IVehicleFrontEndResultCallBack() {

			@Override
			public void OnOBDResult(int command_id) {
				JobResult jobResult = theVIManager.getTheJobResult(command_id);

				if (jobResult.jobID == IJob.JOB_SET_AUTO_CLOSE_TYPE) {
					theVIManager.unregisterVehicleFrontEndCallBack(this);
					if (jobResult.success) {
						autoDoorOffEnable = enabled;
						Tools.saveDataToPreference(plateNumPref.edit(), prefKey, Boolean.valueOf(enabled));
					} else {
						showVidConnectionFailAlert();
					}
				}
			}
		});
		// The type is sent with the device's stored password.
		theVIManager.sendSetAutoCloseTypeJob(Integer.valueOf(autoCloseType), String.valueOf(vid.getVidPassword()));
	}

	/**
	 * 도어 On/ Off 기능에 대한 사용여부 설정.
	 */
	private void saveEnableDoor(final String prefKey, final boolean enabled) {
		if (enabled && autoDoorOffEnable) {
			CodeConverter.getAutoCloseTypeFromJastekCode(theVInfo.getConvCode());
		}

		if (enabled) {
			CodeConverter.getInitBCMTypeFromJastekCode(theVInfo.getConvCode());
		}

		// State, label, container visibility and preference change only on a successful
		// JOB_SET_USE_DOOR reply; a failure shows the connection alert.
		theVIManager.registerVehicleFrontEndCallBack(new VIJobManager.IVehicleFrontEndResultCallBack() {

			@Override
			public void OnOBDResult(int command_id) {
				JobResult jobResult = theVIManager.getTheJobResult(command_id);

				if (jobResult.jobID == IJob.JOB_SET_USE_DOOR) {
					theVIManager.unregisterVehicleFrontEndCallBack(this);
					if (jobResult.success) {
						doorOnOffEnable = enabled;
						if (enabled) {
							mDoorOnOffEnableTextView.setText(R.string.using);
						} else {
							mDoorOnOffEnableTextView.setText(R.string.not_using);
						}
						visibleAboutDoorRadiotButton(doorOnOffEnable);
						Tools.saveDataToPreference(plateNumPref.edit(), prefKey, Boolean.valueOf(enabled));
					} else {
						showVidConnectionFailAlert();
					}
				}
			}
		});
		// The device takes the flag as 1 or 0.
		theVIManager.sendSetUseDoorJob(enabled ? 1 : 0);
	}

	/**
	 * Records an analytics screen view named after the class, reloads the vehicle list and binds
	 * both services. The front-end service is bound through the application context, matching the
	 * unbind in onPause.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		// analytics
		// Get tracker.
		String tag = getClass().getName();
		GoogleAnalyticsApplication application = (GoogleAnalyticsApplication) this.getApplication();
		Tracker mTracker = application.getDefaultTracker();
		// Set screen name.
		mTracker.setScreenName(tag);

		// Send a screen view.
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());

		getVehicleListFromResource();

		Intent intent = new Intent(getApplicationContext(), VehicleFrontEndService.class);
		getApplicationContext().bindService(intent, mFrontEndConnection, Context.BIND_AUTO_CREATE);

		Intent intent2 = new Intent(this, VehicleMonitorService.class);
		// The monitor service is started before it is bound, so it keeps running after onPause
		// unbinds it.
		startService(intent2);
		bindService(intent2, mConnection, Context.BIND_AUTO_CREATE);

	}

	/**
	 * theVIManager and theVIFrontUtil exist only after this connection is made. Code that uses
	 * them before the bind completes finds them null, so the spinner, whose selection uses them,
	 * is filled here.
	 */
	private ServiceConnection mFrontEndConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder service) {

			VehicleFrontEndService.VehicleFrontEndServicelBinder binder = (VehicleFrontEndService.VehicleFrontEndServicelBinder) service;
			theVIFrontEndService = binder.getService();
			theVIManager = new VIJobManager(theVIFrontEndService);
			theVIManager.registerVehicleFrontEndCallBack(V2VehicleInfoList.this);
			theVIFrontUtil = new VIFrontEndUtil(theVIFrontEndService);
			setPlateSpinner();

		}

		public void onServiceDisconnected(ComponentName className) {

		}
	};

	/**
	 * Keeps the monitor service, registers this screen for its events and calls
	 * MaskeFastDrivingMonitor on it.
	 */
	private ServiceConnection mConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder service) {
			VehicleMonitorService.VehicleMonitorServiceBinder theBinder = (VehicleMonitorService.VehicleMonitorServiceBinder) service;
			theVIMonitorEndService = theBinder.getService();

			theVIMonitorEndService.registerMonitorCallBack(V2VehicleInfoList.this);
			if (theVIMonitorEndService != null) {
				theVIMonitorEndService.MaskeFastDrivingMonitor();
			}

		}

		public void onServiceDisconnected(ComponentName className) {

		}
	};

	@Override
	public void onConnected() {

	}

	@Override
	public void onDisconnected() {

	}

	@Override
	public void OnJobResult(JobResult result) {

	}

	/**
	 * Runs on the UI thread by way of OnOBDResult and handles results by job ID. Results with IDs
	 * not listed here are ignored.
	 */
	public void onOBDResult(JobResult result) {

		switch (result.jobID) {

		case IJob.JOB_SET_AUTO_CLOSE_TYPE:
			if (result.success) {
				if (isVehicleInfoList) {
					isVehicleInfoList = false;
					finish();
				}
			}
			break;

		// Stores the new total distance in the database and the plate preferences, sends it to the
		// server on a worker thread and rebuilds the spinner.
		case IJob.JOB_SET_TOTAL_DISTANCE:
			if (result.success) {
				if (isVehicleInfoList) {
					isVehicleInfoList = false;
					// Save in DB also
					VIDSharedPreference theShared = VIDSharedPreference.getInstance(getApplicationContext());
					mDInfo = theShared.getDBHelper().getDrivinginfo(theVInfo.getId());
					mDInfo.setTotaldistance(Integer.parseInt(totalDistanceValue.toString()));
					theShared.getDBHelper().updateDrivinginfo(mDInfo);
					plateNumPref = getSharedPreferences(theVInfo.getPlatename(), Context.MODE_PRIVATE);
					Tools.saveDataToPreference(plateNumPref.edit(), "totaldistance",
						Integer.parseInt(totalDistanceValue.toString()));

					new Thread(new Runnable() {
						public void run() {

							OnceMQTTComms theNetworkService = new OnceMQTTComms(getApplicationContext());
							String PhoneNumber = V2PersonalPrefer.getMyPhoneNumber(getApplicationContext());

							try {
								theNetworkService.updateTotalDistance(vid.getVidecode(), PhoneNumber, theVInfo
									.getPlatename(), mDInfo.getTotaldistance());
							} catch (IOException e) {
								e.printStackTrace();
							} catch (MqttPersistenceException e) {
								e.printStackTrace();
							} catch (MqttException e) {
								e.printStackTrace();
							}
						}
					}).start();


					plateNumPref.edit().putInt("totaldistance",
						Integer.parseInt(totalDistanceValue.toString()));

					plateNumPref.edit().commit();
					progDialog.dismiss();

					runOnUiThread(new Runnable() {
						public void run() {
							setPlateSpinner();
						}
					});
				}
			}
			break;
		case IJob.JOB_SET_INIT_BCM_TYPE:
			if (result.success) {
			}
			break;

		case IJob.JOB_SET_BCM_CLOSE_TIMEOUT:
			// The progress dialog is dismissed whether or not the job succeeded.
			progDialog.dismiss();
			if ((result != null) && result.success) {
				runOnUiThread(new Runnable() {

					public void run() {
						Tools.saveDataToPreference(plateNumPref.edit(), "vid_bcm_close_time_outs",
							closeTimeOutTime.toString());
					}
				});
			}
			break;

		// Continues the reset flow started in initOBD; a failed firmware read stops it silently.
		case IJob.JOB_READ_FW: {
			if (result.success) {
				JobResult.ReadFWJobResult dResult = (JobResult.ReadFWJobResult) result;
				strFWVersion = dResult.FWName;
				requestInitOBDPW();
			}
		}
			break;

		}
	}


	/**
	 * Uses GONE rather than INVISIBLE, so a hidden container also gives up its layout space.
	 */
	private void visibleAboutDoorRadiotButton(boolean visible) {
		if (visible) {
			findViewById(R.id.container_auto_door_opne_close).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.container_auto_door_opne_close).setVisibility(View.GONE);
		}
	}

	/**
	 * Screen-wide callback registered in mFrontEndConnection. The result is fetched by command ID
	 * on the UI thread, and null results are skipped.
	 */
	@Override
	public void OnOBDResult(int command_id) {
		final int finalCommand_id = command_id;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				JobResult jobResult = null;
				jobResult = theVIManager.getTheJobResult(finalCommand_id);
				if (jobResult != null) {
					onOBDResult(jobResult);
				}
			}
		});
	}

	@Override
	public void OnECUDisConnected() {

	}

	@Override
	public void OnECUConnected() {

	}


	/**
	 * Checks on a worker thread whether the user may change the password. It uses the "min_id"
	 * phone number with hyphens added. A null reply means no network or an error and shows the
	 * server notice; a vidid of "-1" shows the device-code notice; an admin level opens password
	 * change; any other level shows a toast.
	 */
	private void getUserLevel() {
		new Thread(new Runnable() {
			public void run() {
				if (this == null)
					return;

				if (getApplicationContext() == null)
					return;
				OnceMQTTComms theNetworkService = new OnceMQTTComms(getApplicationContext());

				MCorporate retCorp = null;
				String phoneNum = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString(
					"min_id", "");
				phoneNum = Tools.addHyphenToPhoneNumer(phoneNum);


				if (theNetworkService.isUsableNetwork(getApplicationContext()) == true) {
					try {
						retCorp = theNetworkService.findCorporateVIDInfo(phoneNum, vid.getVidecode());
					} catch (IOException e) {
						e.printStackTrace();
					} catch (MqttException e) {
						e.printStackTrace();
					}
				}


				if (retCorp == null) {
					runOnUiThread(new Runnable() {
						public void run() {
							Tools.showMessageDialog(V2VehicleInfoList.this, R.string.text_notice, //
								R.string.disable_server_response,//
								R.string.confirm);
						}
					});
				} else {
					if (retCorp.getVidid().equals("-1")) {
						runOnUiThread(new Runnable() {
							public void run() {
								Tools.showMessageDialog(V2VehicleInfoList.this, R.string.text_notice, //
									R.string.disable_vidcode,//
									R.string.confirm);
							}
						});
					}
					else {
						if (retCorp.getUserLevel().intValue() == SetupData.USER_LEVEL_ADMIN) {
							runOnUiThread(new Runnable() {
								public void run() {
									Intent intent = new Intent(getApplicationContext(), ActivitySetup.class);
									intent.putExtra("setup_mode", ActivitySetup.CHANGE_PASSWORD);
									startActivity(intent);
								}
							});
						}
						else {
							// Toast는 UI 스레드에서만 표시할 수 있음
							runOnUiThread(new Runnable() {
								public void run() {
									Toast.makeText(getApplicationContext(), "비밀번호 변경 권한이 없습니다.", Toast.LENGTH_SHORT).show();
								}
							});
						}
					}
				}
			}
		}).start();
	}

	/**
	 * Sends one command synchronously and returns true only when the reply's buffer is non-empty.
	 * The listener is unregistered on both the normal and the RemoteException path. The call
	 * blocks, so it is run off the main thread.
	 */
	boolean writeFlash(ObdCommand cmd) {
		boolean written = false;

		VehicleMessage request = buildVehicleMessage(cmd);
		JastekBlockingMessageListener theListner = new JastekBlockingMessageListener(request);
		VehicleMessage reply;
		try {
			reply = theVIManager.sendSync(request, theListner);
			theVIManager.unresiterVIVMessageListener(theListner);
			if (reply != null) {
				byte[] bReturn = reply.mBuffer.toByteArray();
				if ((bReturn != null) && (bReturn.length > 0)) {
					written = true;
				}
			}
		} catch (RemoteException e) {
			theVIManager.unresiterVIVMessageListener(theListner);
			e.printStackTrace();
		}

		return written;

	}

	/**
	 * The command is first framed into a full packet and then encoded, in that order, before being
	 * copied into the message buffer. A copy failure is only printed, and the message is returned
	 * anyway.
	 */
	public static VehicleMessage buildVehicleMessage(ObdCommand cmd) {
		byte[] command = cmd.getCommand();
		byte[] rawData = cmd.makeFullPacketForJastek(command);
		rawData = ObdCommand.encodingforJastek(rawData);

		VehicleMessage theVM = new VehicleMessage();

		try {
			IOUtils.copy(new ByteArrayInputStream(rawData), theVM.mBuffer);
		} catch (IOException e) {
			e.printStackTrace();
		}

		return theVM;
	}
}
