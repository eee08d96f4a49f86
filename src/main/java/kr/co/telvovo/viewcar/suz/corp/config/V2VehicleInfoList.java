/*
 * Activity screen that shows the registered vehicles in a spinner, displays each vehicle's
 * settings and sends changes both to the in-vehicle device, as jobs through VIJobManager, and to
 * the server through OnceMQTTComms. onResume reloads the vehicle list and binds the front-end and
 * monitor services. Once the front-end service connects, the job manager is built and the spinner
 * is filled. Choosing a vehicle waits for the device and checks its password, then updateView
 * loads that plate's preferences and, on a connected BCM vehicle, queries the door settings. Each
 * setting change registers a one-shot result callback before sending its job. General job results
 * reach onOBDResult on the main thread, and onPause unbinds both services.
 */
package kr.co.telvovo.viewcar.suz.corp.config;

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
import kr.co.telvovo.viewcar.suz.corp.setup.ActivitySetup;
import kr.co.telvovo.viewcar.suz.corp.setup.SetupData;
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

public class V2VehicleInfoList extends FragmentActivity implements View.OnClickListener,VIJobManager.IVehicleFrontEndResultCallBack,IVehicleMonitorListenter {

	private static final String TAG = "VehicleInfoList";
	private ProgressDialog progDialog;
	/**
	 * Vehicle list reloaded in onResume and after deletions. Its indexes are zero-based, while
	 * spinner positions are shifted up by one.
	 */
	public List<MVehicleInfo> theInfo = null;
	private Spinner plateNumSpinner;
	private String[] plateNames;
	static int REQUEST_ADD = 1;

	/**
	 * Static flag that is set to true after a setting is changed and its database-update notice is
	 * shown. onCreate resets it to false.
	 */
	public static boolean dbUpdate = false;
	/**
	 * Index of the last vehicle whose selected flag equals 1, found by setPlateSpinner. If no
	 * vehicle has ever been flagged it stays -1, so setSelection(0) lands on the leading entry
	 * that the listener ignores.
	 */
	private int selectedVehicle = -1;
	/**
	 * Index the delete dialog removes. It is -1 until the user picks a vehicle in the spinner.
	 */
	private int currentSelectedVehicle = -1;
	VIDSharedPreference theSharedPref = null;


	MVehicleInfo theVInfo = null;
	MVIDevice vid =null ;
	MDrivingInfo mDInfo =null;

	private SharedPreferences.Editor mEditor = null;


	TextView textDistance;

	/**
	 * Mirrors the "vid_auto_door_off" preference. It is updated only after the device accepts a
	 * new auto-close type.
	 */
	boolean autoDoorOffEnable ;
	boolean doorOnOffEnable;
	FontTextView mDoorOnOffEnableTextView;


	/**
	 * plateNumPref is a private preferences file named after the plate. updateView sets it, and
	 * every settings handler below writes through it, so a vehicle must have been shown first.
	 */
	SharedPreferences savedPref = null;
	SharedPreferences plateNumPref = null;

	/**
	 * onOBDResult acts on set-auto-close and set-total-distance results only while this is true,
	 * and it clears the flag when it does.
	 */
	boolean isVehicleInfoList = false;

	Editable 	totalDistanceValue =null;
	Editable	closeTimeOutTime= null;

	/**
	 * Set by updateView from the vehicle's BCM support value "Y". The door on/off button proceeds
	 * only when this is true.
	 */
	private boolean bBCMsupport = false;
	Activity activity = null;


	private VehicleFrontEndService theVIFrontEndService;
	private VehicleMonitorService theVIMonitorEndService;
	VIJobManager theVIManager;
	TripInfoDBHandler theTripDBHandler;
	VIFrontEndUtil theVIFrontUtil ;
	VehicleMonitorEndUtil theUI;

	/**
	 * Message codes for the handler. MSG_SET_TOTAL_DISTANCE is handed to the distance input
	 * dialog, and MSG_BATTERY_SET_DB_UPDATE is sent after the close timeout changes.
	 */
	final int MSG_SET_TOTAL_DISTANCE = 10000;
	final int MSG_BATTERY_SET_DB_UPDATE = 10001;

	/**
	 * Bound and unbound through the application context, in onResume and onPause, so both calls
	 * use the same context.
	 */
	private ServiceConnection mFrontEndConnection = new ServiceConnection() {
		// Called when the connection with the service is established
		public void onServiceConnected(ComponentName className, IBinder service) {
			VehicleFrontEndService.VehicleFrontEndServicelBinder binder = (VehicleFrontEndService.VehicleFrontEndServicelBinder) service;
			theVIFrontEndService = binder.getService();
			// The job manager and front-end util exist only after this callback runs. Any code
			// path that uses them must start from here or later.
			theVIManager = new VIJobManager(theVIFrontEndService);
			theVIManager.registerVehicleFrontEndCallBack(V2VehicleInfoList.this);
			theVIFrontUtil = new VIFrontEndUtil(theVIFrontEndService);
			// The spinner's selection uses the job manager and util made here, so it is filled
			// only now.
			setPlateSpinner();

		}

		// Called when the connection with the service disconnects unexpectedly
		public void onServiceDisconnected(ComponentName className) {
		}
	};

	/**
	 * Connection for the monitor service. It is bound through the activity itself, unlike the
	 * front-end connection.
	 */
	private ServiceConnection mConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder service) {
			// The binder of the monitor service gives direct access to the service object.
			VehicleMonitorService.VehicleMonitorServiceBinder theBinder = (VehicleMonitorService.VehicleMonitorServiceBinder) service;

			theVIMonitorEndService = theBinder.getService();

			// Registers this activity for monitor events first, then calls MaskeFastDrivingMonitor
			// on the service.
			theVIMonitorEndService.registerMonitorCallBack(
					(V2VehicleInfoList.this));

			if(theVIMonitorEndService!=null){
				theVIMonitorEndService.MaskeFastDrivingMonitor();
			}

		}

		public void onServiceDisconnected(ComponentName className) {


		}
	};

	/**
	 * Sets up the layout, preference access and click listeners. Service binding is left to
	 * onResume, so it is repeated on every return to the screen.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.v2_vehicle_detail_info);
		activity = this;

		dbUpdate = false;


		theSharedPref = VIDSharedPreference.getInstance(getApplicationContext());

		savedPref = PreferenceManager.getDefaultSharedPreferences(this);

		mEditor = savedPref.edit();

		plateNumSpinner = (Spinner) findViewById(
				R.id.vehicle_prefer_platenumber);
		// The spinner starts disabled and is never re-enabled here. Vehicle choice is driven by
		// the programmatic setSelection in setPlateSpinner.
		plateNumSpinner.setEnabled(false);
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
	 * Undoes what onResume set up: both service bindings plus the job and monitor callbacks. Each
	 * resume therefore binds once and each pause unbinds once.
	 */
	@Override
	public void onPause() {
		super.onPause();
		unbindService(mConnection);
		getApplicationContext().unbindService(mFrontEndConnection);

		if (theVIManager != null)
			theVIManager.unregisterVehicleFrontEndCallBack(this);
		if (theVIMonitorEndService != null)
			theVIMonitorEndService.unregisterMonitorCallBack(this);
	}


	/**
	 * position is a zero-based index into theInfo, not a spinner position. A value of -1 skips all
	 * preference loading.
	 */
	public void updateView(int position) {



		if (theInfo != null && position != -1) {
			theVInfo = theInfo.get(position);
			vid = theSharedPref.getVIDeviceByVehicleID(theVInfo.getId());

			// Looks up the vehicle's driving info, but the returned value is not kept.
			theSharedPref.getDBHelper().getDrivingInfoBYVehcileID(theVInfo.getId());

			plateNumPref = getSharedPreferences(theVInfo.getPlatename(), Context.MODE_PRIVATE);


			// Overwrites "vidauto_door_onoff" with the vehicle's BCM support each time a vehicle
			// is shown. The door on/off state is read back from that same key just below.
			if (theVInfo.getBcmsupport().equals("Y")) {

				bBCMsupport = true;
				findViewById(R.id.container_auto_door_opne_close).setVisibility(View.VISIBLE);
				Tools.saveDataToPreference(plateNumPref.edit(),"vidauto_door_onoff", true);

			} else {

				bBCMsupport = false;
				findViewById(R.id.container_auto_door_opne_close).setVisibility(View.INVISIBLE);
				Tools.saveDataToPreference(plateNumPref.edit(), "vidauto_door_onoff", false);

			}

			autoDoorOffEnable = plateNumPref.getBoolean("vid_auto_door_off", false);
			doorOnOffEnable = plateNumPref.getBoolean("vidauto_door_onoff", true);

			plateNumPref.getBoolean("save_parking_location", true);
			plateNumPref.getBoolean("vid_auto_door_on", false);
			boolean autoDoorAlertEnable = plateNumPref.getBoolean("enable_vidhorn_id", false);
			plateNumPref.getBoolean("vid_auto_dinfo_update", true);
			plateNumPref.getBoolean("vid_hold_door_remote", false);
			plateNumPref.getBoolean("vid_auto_dinfo_start", true);
			plateNumPref.getBoolean("vid_auto_bt_on", false);

		FontTextView vehicleModel = (FontTextView) findViewById(R.id.vehicle_model);
		vehicleModel.setText(theVInfo.getModelname());

		// Shows "60" when no close timeout has been saved for this plate.
		String strBCMTimeOut = plateNumPref.getString("vid_bcm_close_time_outs", "60");

		TextView bcmCloseTimeout = (TextView) findViewById(R.id.text_setup_set_bcm_close_timeout);

		bcmCloseTimeout.setText(strBCMTimeOut);


		plateNumPref.getInt("totaldistance", 0);

		textDistance =  (TextView) findViewById(R.id.text_total_distance);
		// Fetches the distance on a background thread. The text field is filled later, and shows
		// -1 when the network is unusable or the request fails.
		getTotalDistance();

		setToggleChecked(R.id.toggle_setup_auto_door_onoff_alert, autoDoorAlertEnable);

			// Shows or hides the auto-door container to match the door on/off state, and sets the
			// matching label.
			if (doorOnOffEnable) {
				visibleAboutDoorRadiotButton(true);
				setFontTextView(R.id.text_setup_door_on_off, getString(R.string.using));
			} else {
				visibleAboutDoorRadiotButton(false);
				setFontTextView(R.id.text_setup_door_on_off, getString(R.string.not_using));
			}
		}

		if (theVIFrontEndService != null) {
			// bdvicetReesult is true when the device is not connected. The door queries below run
			// only for a connected device on a BCM vehicle.
			Boolean bdvicetReesult = !(theVIFrontEndService!=null&&theVIFrontEndService.isConnected());
			if (!bdvicetReesult) {

				if (theVInfo.getBcmsupport().equals("Y")) {

					// Both queries can be pending at once, because each callback reacts only to
					// its own job id.
					updateAutoCloseType();
					updateEnableDoor();
				}

			}
		}
	}

	/**
	 * A missing view is only logged, so layouts without this id do not fail.
	 */
	private void setFontTextView(int res_id, String string) {
		FontTextView fontTextView = (FontTextView) findViewById(res_id);
		if (fontTextView != null) {
			fontTextView.setText(string);
		} else {
			Log.w(TAG, "setFontTextView not found id = " + res_id);
		}
	}

	private void setToggleChecked(int res_id, boolean checked) {
		ToggleButton toggle = (ToggleButton) findViewById(res_id);
		if (toggle != null) {
			toggle.setChecked(checked);
		} else {
			Log.w(TAG, "setToggleChecked not found id = " + res_id);
		}
	}

	/**
	 * Builds the plate-name array in list order and attaches the selection listener. It then
	 * selects the flagged vehicle, which fires the listener and starts the password check.
	 */
	public void setPlateSpinner() {
		if (theInfo != null) {
			plateNames = new String[theInfo.size()];

			for (int i = 0; i < theInfo.size(); i++) {

				MVehicleInfo info = theInfo.get(i);
				String strPlateName = info.getPlatename();
				// If several vehicles are flagged, the last one wins.
				if (info.getSelecteced() == 1) {
					selectedVehicle = i;
				}
				plateNames[i] = strPlateName;
			}

			SpinnerAdapter adspin = new SpinnerAdapter(this,
					android.R.layout.simple_spinner_item, plateNames,
					"차량을 선택하세요");

			plateNumSpinner.setAdapter(adspin);
			plateNumSpinner
					.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

						@Override
						public void onItemSelected(AdapterView<?> arg0, View arg1,
												   int position, long id) {
							// Position 0 is the leading entry ahead of the plate names. For
							// example, with three vehicles and the second flagged, setSelection(2)
							// arrives here as position 2 and maps to index 1.
							if (position == 0)
								return;
							position = position - 1;
							// Stores the choice as the selected vehicle before the password check,
							// so the choice is kept even when validation fails.
							theSharedPref.setSelectedVehicleInfo(theInfo, theInfo.get(position));

							final int finalPosition = position;
							// the vehicle the delete dialog removes
							currentSelectedVehicle = finalPosition;
							theVInfo = theInfo.get(position);
							vid = theSharedPref.getVIDeviceByVehicleID(theVInfo.getId());
							// Waits up to 30 for the device connection and checks the device's
							// stored password. Only a successful check leads to updateView.
							theVIFrontUtil.waitForConnectionAndValidatePassword(30, V2VehicleInfoList.this,  theVIManager,vid.getVidPassword(), new VIFrontEndUtil.IValidatePasswordDialogListener() {
								@Override
								public void onValidatePassword(boolean success) {
									if(success){
										// The thread only posts to the handler, so updateView runs
										// on the main thread, 100 ms later.
										new Thread(new Runnable() {

											@Override
											public void run() {
												handler.postDelayed(new Runnable() {

													@Override
													public void run() {
														updateView(finalPosition);
														// Both the shown item and the spinner are disabled
														// after a vehicle is loaded.
														plateNumSpinner.getSelectedView().setEnabled(false);
														plateNumSpinner.setEnabled(false);
													}
												},100);

											}
										}).start();
									}
								}

								@Override
								public void onConnectedStatus(boolean connected) {



								}
							});


						}

						@Override
						public void onNothingSelected(AdapterView<?> arg0) {

						}
					});
			plateNumSpinner.setSelection(selectedVehicle + 1, true);

		}
	}


	/**
	 * Replaces theInfo with the list stored in VIDSharedPreference. Indexes held elsewhere then
	 * refer to the new list.
	 */
	public void getVehicleListFromResource() {

		theInfo = theSharedPref.getVehicleList();

	}

	public void saveVehicleListFromResource()
			throws JsonGenerationException, JsonMappingException, IOException {

		theSharedPref.saveVehicleList(theInfo);
	}


	/**
	 * Removes the vehicle from the database, reloads the list and shows the first remaining
	 * vehicle. An empty list leaves the view unchanged.
	 */
	public void deleteVehicleInfo(MVehicleInfo info) {

		theSharedPref.getDBHelper().removeVehicleInfo(info);
		getVehicleListFromResource();
		if (theInfo != null && theInfo.size() > 0)
			updateView(0);

	}

	public void updateVehicleList(int id, MVehicleInfo vehicleInfo) {


	}


	/**
	 * Sends the distance to the server on a worker thread, in the units the caller passes.
	 * Failures are only printed.
	 */
	public void updateTotalDistance(final int totalDistance) {

		new Thread(new Runnable() {
			@Override
			public void run() {

				OnceMQTTComms theNetworkService = new OnceMQTTComms(getApplicationContext());

				String PhoneNumber = V2PersonalPrefer.getMyPhoneNumber(getApplicationContext());
				try {

					theNetworkService.updateTotalDistance(vid.getVidecode(),PhoneNumber,theVInfo.getPlatename(),totalDistance);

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



	public void getTotalDistance() {

		new Thread(new Runnable() {
            // Starts at -1, so the text field shows -1 when nothing is fetched.
            int distance = -1;
			@Override
			public void run() {

                if(V2VehicleInfoList.class !=null&& getApplicationContext()!=null){
                    OnceMQTTComms theNetworkService = new OnceMQTTComms(getApplicationContext());

                    if(theNetworkService.isUsableNetwork(getApplicationContext())){
                        String PhoneNumber = V2PersonalPrefer.getMyPhoneNumber(getApplicationContext());

                        try {

                             distance = theNetworkService.getTotalDistance(vid.getVidecode(),PhoneNumber,theVInfo.getPlatename());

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

                if(V2VehicleInfoList.class!=null){

                    // The text view can be touched only on the main thread, so the result is
                    // posted there.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            textDistance.setText(""+distance);
                        }
                    });

                }


			}
		}).start();


	}


	/**
	 * One-shot callback: it is registered before the job is sent so the result cannot arrive
	 * first. It unregisters itself on the first result of job 2009 and acts only on that result.
	 */
	private void updateAutoCloseType() {
		theVIManager.registerVehicleFrontEndCallBack(new VIJobManager.IVehicleFrontEndResultCallBack() {

			@Override
			public void OnOBDResult(int command_id) {
				JobResult aREsult = theVIManager.getTheJobResult(command_id);
				// Results of other jobs pass through this callback and leave it registered.
				if (aREsult.jobID == IJob.JOB_GET_AUTO_CLOSE_TYPE) {
					theVIManager.unregisterVehicleFrontEndCallBack(this);
					if (aREsult.success) {
						int autoCloseType = ((JobResult.GetAutoCloseTypeJobResult) aREsult).autoCloseType;
					}
					else {
						// Posts the alert to the main thread, so it may be called from whatever
						// thread delivers the result.
						showVidConnectionFailAlert();
					}
				}

			}
		});
		theVIManager.sendGetAutoCloseTypeJob();
	}

	/**
	 * Same one-shot pattern for the device's door-use setting. On success the device's value
	 * replaces the local flag and preference, and updates the container and label.
	 */
	private void updateEnableDoor() {
		theVIManager.registerVehicleFrontEndCallBack(new VIJobManager.IVehicleFrontEndResultCallBack() {

			@Override
			public void OnOBDResult(int command_id) {
				JobResult aREsult = theVIManager.getTheJobResult(command_id);
				if (aREsult.jobID == IJob.JOB_GET_USE_DOOR) {
					theVIManager.unregisterVehicleFrontEndCallBack(this);
					if (aREsult.success) {
						doorOnOffEnable = ((JobResult.GetUseDoorJobResult) aREsult).useDoor;
						Tools.saveDataToPreference(plateNumPref.edit(), "vidauto_door_onoff", doorOnOffEnable);

						/**
						 * 자동도어 해제 on/off 라디오 버튼 보이기.
						 */
						visibleAboutDoorRadiotButton(doorOnOffEnable);

						// The label is refreshed only while it is on screen.
						if (mDoorOnOffEnableTextView.isShown()) {
							if (doorOnOffEnable) {
								setFontTextView(R.id.text_setup_door_on_off, getString(R.string.using));
							} else {
								setFontTextView(R.id.text_setup_door_on_off, getString(R.string.not_using));
							}
						}
					}
					else {
						showVidConnectionFailAlert();
					}
				}

			}
		});
		theVIManager.sendGetUseDoor();
	}

	/**
	 * Dispatches the settings buttons. Changes that need the device go through a confirmation
	 * dialog and then through job-result callbacks. Local-only changes are saved at once and set
	 * dbUpdate.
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
		case R.id.button_setup_door_on_off: {
            if(bBCMsupport){
                View.OnClickListener yesListener = new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // The serial-number read checks that the device responds before the choice
                        // dialog is offered.
                        theVIManager.registerVehicleFrontEndCallBack(new VIJobManager.IVehicleFrontEndResultCallBack() {

                            @Override
                            public void OnOBDResult(int command_id) {
                                // Unregisters on whatever result arrives first. If that result is
                                // not the serial-number job, no dialog appears.
                                theVIManager.unregisterVehicleFrontEndCallBack(this);
                                JobResult aREsult = theVIManager.getTheJobResult(command_id);
                                if (aREsult.jobID == IJob.JOB_READ_SERIAL_NUMBER) {
                                    if (aREsult.success) {
                                        showRadioChangePrefAlert("vidauto_door_onoff", getResources().getString(R.string.setup_vid_control_door_onoff_title),
                                                getResources().getString(R.string.setup_use_yes),
                                                getResources().getString(R.string.setup_use_no));
                                    }
                                    else {
                                        showVidConnectionFailAlert();
                                    }
                                }
                            }

                        });


                        theVIManager.sendReadSerialNumberJob();



                    }


                };
                View.OnClickListener noListener = new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                    }
                };
                Tools.showYesNoDialog(this, R.string.title_warning_before_setting,
                        R.string.setup_message_warning_before_setting,
                        R.string.text_confirm, R.string.cancel, yesListener, noListener);
            } else {

                Toast toast = Toast.makeText(getApplicationContext(), getText(R.string.setup_vid_control_none_support_bcm).toString(), Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();

            }

			break;
	    }
		case R.id.button_setup_total_distance: {

			// The dialog stores an int under "totaldistance" and is given the handler and
			// MSG_SET_TOTAL_DISTANCE. The handler case below then sends the stored value to the
			// device and the server.
			Tools.inputDialog(this, (TextView) findViewById(R.id.text_total_distance), R.string.text_setup_total_distance, R.string.text_setup_total_distance_desc, plateNumPref, "totaldistance", "int", handler, MSG_SET_TOTAL_DISTANCE);
			break;
		}

		case R.id.toggle_setup_auto_door_onoff_alert:
			if (((ToggleButton) v).isChecked()) {
				// The horn alert toggle is saved only in the plate preferences. No device job is
				// sent.
				Tools.saveDataToPreference(plateNumPref.edit(), "enable_vidhorn_id", true);
			}
			else {
				Tools.saveDataToPreference(plateNumPref.edit(), "enable_vidhorn_id", false);
			}

			Tools.showMessageDialog(this, R.string.text_setup_vid_control_dialog_title,
					R.string.text_setup_vid_control_dialog_db_update, R.string.confirm);
			dbUpdate = true;
			break;
		case R.id.button_text_setup_vehicle_battery_control:

			// Whenever the picker reports a change, the new minute value is saved, the notice is
			// shown, the label is updated and the value is sent to the server.
			Tools.showHourMinDialog(this, R.string.text_setup_vehicle_battery_control,
					R.string.confirm, R.string.close,
					new NumberPicker.OnValueChangeListener() {

				@Override
				public void onValueChange(NumberPicker picker, int oldVal,
										  int newVal) {
					Tools.saveDataToPreference(plateNumPref.edit(), "vid_bcm_close_time_outs", "" + newVal);
					handler.sendEmptyMessage(MSG_BATTERY_SET_DB_UPDATE);
					((TextView)findViewById(R.id.text_setup_set_bcm_close_timeout)).setText("" + newVal);
					setbatteryConfigHstr(newVal);
				}
			});
			break;

			case R.id.button_password_remake_config_control:
				// The password change screen opens only if the server reports an admin user level.
				getUserLevel();
				break;

			case R.id.button_init_OBD_config_control:
				Tools.showYesNoDialog(this,R.string.text_notice,R.string.init_OBD_pop_up_desc,
						R.string.yes,R.string.no,
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								initOBD();
							}
						},
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {

							}
						}
				);
				break;

		default:
			break;
		}

	}


	/**
	 * First step of the OBD reset chain. After the monitor connection is confirmed, the firmware
	 * read result reaches onOBDResult, which stores the version and calls requestInitOBDPW. That
	 * call asks the server for a reset password and then runs sendInitOBDJob.
	 */
	private void initOBD(){
		theUI = new VehicleMonitorEndUtil(theVIMonitorEndService);
		theUI.waitForconnectionByDialog(30, V2VehicleInfoList.this,new VehicleMonitorEndUtil.IConnectionDialogListener() {


			@Override
			public void connectedStatus(boolean connected) {
				if(connected){
					theVIManager.sendReadFWJob();
				}
			}
		},R.string.wait_obd_init);


	}

	/**
	 * Firmware name from the last successful firmware read. requestInitOBDPW sends it to the
	 * server.
	 */
	String strFWVersion;
	private void requestInitOBDPW(){
		new AsyncMQTTService<String>(this, new AsyncMQTTService.IMQTTService<String>() {

			@Override
			public void doPostNetworkJob(final String result) {
				// A null reply from the server ends the chain without erasing anything.
				if(result!=null){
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
			public String doNetworkJob(OnceMQTTComms theNetworkService)
					throws Exception {
				// Runs as the network part of AsyncMQTTService. The reply from firmReset becomes
				// the result given to doPostNetworkJob.
				String vidcode = vid.getVidecode();
				String PhoneNumber = V2PersonalPrefer
						.getMyPhoneNumber(getApplicationContext());

				String retPW = theNetworkService.firmReset(vidcode, PhoneNumber, strFWVersion);

				return retPW;
			}
		}, null).execute();
	}

	/**
	 * Erases three memory blocks in order, then judges success only by checkInitOBDSuccess. The
	 * return value of each writeFlash call is not checked.
	 */
	private void sendInitOBDJob(String password){

		/**
		 * file 영역 초기화 함.
		 */
		writeFlash(new BlockEraseMemoryCommand(0x360000));
		writeFlash(new BlockEraseMemoryCommand(0x370000));
		writeFlash(new BlockEraseMemoryCommand(0x380000));


		final boolean erased = checkInitOBDSuccess();
		// The result dialog must be shown on the main thread, because this method runs on a worker
		// thread.
		runOnUiThread(new Runnable() {
			public void run() {
				if( erased){
					Tools.showMessageDialog(V2VehicleInfoList.this, R.string.text_notice, R.string.init_OBD_success, R.string.confirm);
				}else{
					Tools.showMessageDialog(V2VehicleInfoList.this, R.string.text_notice, R.string.init_OBD_fail, R.string.confirm);
				}
			}
		});



	}

	/**
	 * Counts as success only when the trip hash reply is empty. No reply, or any non-empty reply
	 * (trip data still present), counts as failure.
	 */
	private boolean checkInitOBDSuccess(){
		boolean theRet = false;
		byte[] outBuffer = theVIManager.SendOBDSyncCommand(new GetTripOnlyDataHash());
		if (outBuffer != null) {
			int nLength = outBuffer.length;
			if (nLength == 0) {
				theRet= true;
			}
		}
		return theRet;
	}
	/**
	 * Sends the battery close timeout in minutes as a string, on a worker thread. It is skipped
	 * when the network is unusable, and errors are only printed.
	 */
	private void setbatteryConfigHstr(final int battery_min_time) {

		new Thread(new Runnable() {

			@Override
			public void run() {

				if (getApplicationContext() != null) {

					OnceMQTTComms theNetworkService = new OnceMQTTComms(
							getApplicationContext());

					if (theNetworkService.isUsableNetwork(getApplicationContext())) {

						String vidcode = vid.getVidecode();
						String PhoneNumber = V2PersonalPrefer
								.getMyPhoneNumber(getApplicationContext());

						try {
							theNetworkService
									.setbatteryConfigHstr(vidcode,
											PhoneNumber,
											"" + battery_min_time);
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
			}
		}).start();
	}


	/**
	 * Deletes the vehicle at currentSelectedVehicle after confirmation. When vehicles remain, the
	 * first becomes selected and the spinner is refilled. When none remain, monitoring is stopped
	 * and the app restarts at its main screen.
	 */
	private void showVehicleDeleteDialog() {
		View.OnClickListener yesListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (currentSelectedVehicle != -1) {
					MVehicleInfo info = theInfo.get(currentSelectedVehicle);
					theSharedPref.getDBHelper().removeVehicleInfo(info);
					getVehicleListFromResource();
					MVehicleInfo theV = null;
					if (theInfo.size() > 0) {
						theV = theInfo.get(0);
					} else {
						if (theInfo.size() == 0) {


							/**
							 * vid 삭제 하고 나서는 실시간 주행 정보를 제거해 줌.
							 */
							Intent i = new Intent();
							// The broadcast clears live driving info before the monitor services
							// are stopped.
							i.setAction("kr.co.telvovo.service.monitor.ACTION_MONITOR_STOP");
							activity.getApplicationContext().sendBroadcast(i);

							/**
							 * 모니터서버 중단.
							 */
							VehicleMonitorEndUtil.stoptAllService(activity);
							Intent intent = new Intent(activity,
									AppMainActivity.class);
							if (AppMainActivity.mainActivity != null) {
								// Closes the existing main activity so the relaunch below starts a
								// single new instance.
								AppMainActivity.mainActivity.finish();
							}

							activity.finish();
							activity.startActivity(intent);
							// Returns early because there is no vehicle left to select.
							return;
						}
					}

					theSharedPref.setSelectedVehicleInfo(theInfo, theV);
					setPlateSpinner();
				}

			}
		};
		View.OnClickListener noListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		};
		Tools.showYesNoDialog(this, R.string.setup_delete_vehicle_info_title,
				R.string.setup_delete_vehicle_info_desc, R.string.yes,
				R.string.no, yesListener, noListener);
	}

	/**
	 * After confirmation, opens the setup activity in add mode and closes this screen. The list is
	 * therefore reloaded when the user comes back.
	 */
	private void showVehicleAddDialog() {
		View.OnClickListener yesListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(V2VehicleInfoList.this,
						ActivitySetup.class);
				intent.putExtra("setup_mode", ActivitySetup.ADD_VEHICLE);
				activity.startActivity(intent);
				V2VehicleInfoList.this.finish();
			}

		};
		View.OnClickListener noListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		};
		Tools.showYesNoDialog(this, R.string.title_warning_before_setting,
				R.string.message_warning_before_setting, R.string.yes,
				R.string.no, yesListener, noListener);
	}

	/**
	 * Created as a field on the main thread, so its messages and posted runnables run on the main
	 * thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_SET_TOTAL_DISTANCE:
				String lastSaveTime = Tools.OBDSimpleDateFormat.format(new Date());
				// Example: a stored 1234 is sent to the device as 1234000.0, with a current
				// timestamp, and to the server as 1234000.
				int distance = plateNumPref.getInt("totaldistance", 0);

				if (theVIManager != null) {
					theVIManager.sendSetTotalDistanceJob(lastSaveTime, distance
							* 1000d, 0.0, vid.getVidPassword());
				}
				// The server update runs even when no job manager exists yet.
				updateTotalDistance(distance * 1000);
				break;

			case MSG_BATTERY_SET_DB_UPDATE:
				Tools.showMessageDialog(V2VehicleInfoList.this, R.string.text_setup_vid_control_dialog_title,
						R.string.text_setup_vid_control_dialog_db_update, R.string.confirm);
				dbUpdate = true;
				break;

			default:
				break;
			}
		}
	};

	private void showVidConnectionFailAlert() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Tools.showMessageDialog(V2VehicleInfoList.this,
						R.string.text_connect_fail,
						R.string.text_connect_fail_desc, R.string.close);

			}
		});


	}

	/**
	 * Offers two choices, yes at position 0 and no at position 1. The current state is pre-checked
	 * from the preference, which defaults to true. The preference itself changes only when the
	 * device accepts the job.
	 */
	private void showRadioChangePrefAlert(
			final String prefKey, String title, String yesItem, String noItem) {
		runOnUiThread(new Runnable() {
			public void run() {
				boolean prefEnabled = plateNumPref.getBoolean(prefKey, true);

				LayoutInflater layoutInflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View layout = layoutInflater.inflate(R.layout.v2_dialog_list, null);

				TextView textTitle = (TextView) layout.findViewById(R.id.text_title);
				textTitle.setText(title);
				View v = layout.findViewById(R.id.buttonCancel);
				if( v != null ) v.setVisibility(View.GONE);

				String[] act_list = { yesItem, noItem };
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(
						getApplicationContext(),
						R.layout.v2_list_item_single_choice,
						act_list);


				final Dialog dialog = new Dialog(V2VehicleInfoList.this);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(layout);

				ListView listView = (ListView) layout.findViewById(R.id.alarm_list);
				listView.setAdapter(adapter);
				listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

				if (prefEnabled) listView.setItemChecked(0, true);
				else listView.setItemChecked(1, true);

				AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						boolean enabled = false;
						switch (position) {
							case 0:
								enabled = true;
								break;
							case 1:
								enabled = false;
								break;
						}

						// Turning door control off also sends the disabled auto-close type. Both
						// callbacks can be pending together because each one filters on its own
						// job id.
						if( prefKey.equals("vidauto_door_onoff") ) {
							saveEnableDoor(prefKey, enabled);
							if( !enabled )
								saveAutoCloseType(prefKey, enabled);
						}
						else if( prefKey.equals("vid_auto_door_off") )
							saveAutoCloseType(prefKey, enabled);

						// The dialog closes and the update notice appears right away, without
						// waiting for the device's reply.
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
	 * Sends the auto-close type to the device: the disabled code when off, or a code derived from
	 * the vehicle's conversion code when on. The flag and preference are updated only when the
	 * device reports success.
	 */
	private void saveAutoCloseType(final String prefKey, final boolean enabled) {
		int autoCloseType = CodeConverter.AUTO_CLOSE_TYPE_DISABLE; /* 자동잠금 사용 안함 */
		if (enabled) {
			autoCloseType = CodeConverter.getAutoCloseTypeFromJastekCode(theVInfo
					.getConvCode());
		}
		theVIManager.registerVehicleFrontEndCallBack(new VIJobManager.IVehicleFrontEndResultCallBack() {

			@Override
			public void OnOBDResult(int command_id) {
				JobResult aREsult = theVIManager.getTheJobResult(command_id);
				if (aREsult.jobID == IJob.JOB_SET_AUTO_CLOSE_TYPE) {
					theVIManager.unregisterVehicleFrontEndCallBack(this);
					if (aREsult.success) {
						autoDoorOffEnable = enabled;
						Tools.saveDataToPreference(plateNumPref.edit(), prefKey, enabled);
					}
					else {
						showVidConnectionFailAlert();
					}
				}
			}
		});
		theVIManager.sendSetAutoCloseTypeJob(
				autoCloseType, String.valueOf(vid.getVidPassword()));
	}

	/**
	 * Sends door use as 1 or 0. The flag, label, container visibility and preference change only
	 * after the device reports success.
	 */
	private void saveEnableDoor(final String prefKey, final boolean enabled) {
		if(enabled&&autoDoorOffEnable){
			CodeConverter.getAutoCloseTypeFromJastekCode(theVInfo
					.getConvCode());
		}

		if(enabled){
			CodeConverter.getInitBCMTypeFromJastekCode(theVInfo
					.getConvCode());
		}

		theVIManager.registerVehicleFrontEndCallBack(new VIJobManager.IVehicleFrontEndResultCallBack() {

			@Override
			public void OnOBDResult(int command_id) {
				JobResult aREsult = theVIManager.getTheJobResult(command_id);
				if (aREsult.jobID == IJob.JOB_SET_USE_DOOR) {
					theVIManager.unregisterVehicleFrontEndCallBack(this);
					if (aREsult.success) {
						doorOnOffEnable = enabled;

						if (enabled) {
							mDoorOnOffEnableTextView.setText(R.string.using);
						}
						else {
							mDoorOnOffEnableTextView.setText(R.string.not_using);
						}

						/**
						 * 자동도어 해제 on/off 라디오 버튼 보이기.
						 */
						visibleAboutDoorRadiotButton(doorOnOffEnable);


						Tools.saveDataToPreference(
								plateNumPref.edit(), prefKey, enabled);
					}
					else {
						showVidConnectionFailAlert();
					}
				}

			}
		});

		theVIManager.sendSetUseDoorJob((enabled) ? 1 : 0);
	}

	/**
	 * Reloads the vehicle list before binding, so setPlateSpinner sees fresh data when the
	 * front-end service connects. Also records a screen view named after this class.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		getVehicleListFromResource();


		Intent intent = new Intent(getApplicationContext(),
				VehicleFrontEndService.class);
		getApplicationContext().bindService(intent, mFrontEndConnection,
				Context.BIND_AUTO_CREATE);

		String dTAG = getClass().getName();
		GoogleAnalyticsApplication application = (GoogleAnalyticsApplication) getApplication();
		Tracker mTracker = application.getDefaultTracker();
		mTracker.setScreenName(dTAG);
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());


		Intent intent2 = new Intent(this,VehicleMonitorService.class);

		// Starting the monitor service as well as binding it keeps it running after onPause
		// unbinds.
		startService(intent2);
		bindService(intent2, mConnection, Context.BIND_AUTO_CREATE);

	}

	/**
	 * Handles job results sent by the job manager, already on the main thread. The firmware-read
	 * case continues the OBD reset chain.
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
			case IJob.JOB_SET_TOTAL_DISTANCE:
			if (result.success) {

				if(isVehicleInfoList){
					isVehicleInfoList = false;

					VIDSharedPreference theShared = VIDSharedPreference.getInstance(getApplicationContext());

					 mDInfo  = theShared.getDBHelper().getDrivinginfo(theVInfo.getId());
					// totalDistanceValue must hold a whole number; parseInt throws otherwise.
					mDInfo.setTotaldistance(Integer.parseInt(totalDistanceValue.toString()));
					theShared.getDBHelper().updateDrivinginfo(mDInfo);


					plateNumPref = getSharedPreferences(theVInfo.getPlatename(), Context.MODE_PRIVATE);
					Tools.saveDataToPreference(plateNumPref.edit(), "totaldistance",Integer.parseInt(totalDistanceValue.toString()));

					new Thread(new Runnable() {
						@Override
						public void run(){

							OnceMQTTComms theNetworkService = new OnceMQTTComms(getApplicationContext());

							String PhoneNumber = V2PersonalPrefer.getMyPhoneNumber(getApplicationContext());
							try {
								theNetworkService.updateTotalDistance(vid.getVidecode(), PhoneNumber, theVInfo.getPlatename(), mDInfo.getTotaldistance());
							}
							 catch (IOException e) {
								 e.printStackTrace();
							 } catch (MqttPersistenceException e) {
								 e.printStackTrace();
							 } catch (MqttException e) {
                            e.printStackTrace();
                        }

                    }
                })
                .start();

                plateNumPref.edit().putInt("totaldistance", Integer.parseInt(totalDistanceValue.toString()));
                plateNumPref.edit().commit();

                progDialog.dismiss();
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        setPlateSpinner();
                    }



                });



            }

        }
            break;

            case IJob.JOB_SET_INIT_BCM_TYPE:
                if(result.success){}

                break;


                case IJob.JOB_SET_BCM_CLOSE_TIMEOUT: {

                    // Dismisses the progress dialog whether or not the timeout was set.
                    progDialog.dismiss();

                    if (result != null && result.success) {
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {

                                Tools.saveDataToPreference(plateNumPref.edit(), "vid_bcm_close_time_outs", closeTimeOutTime.toString());

                            }
                        });
                    }


                    break;
                }

                case IJob.JOB_READ_FW: {

                      if(result.success) {

                               JobResult.ReadFWJobResult dResult = (JobResult.ReadFWJobResult) result;

                                  // Stores the version first, because requestInitOBDPW reads it
                                  // when building the server request.
                                  strFWVersion = dResult.FWName;

                                  requestInitOBDPW();

                      }

                    break;
                }



            default:
                break;

        }
    }

    /**
     * Hides the container with GONE, whereas updateView's non-BCM branch uses INVISIBLE and keeps
     * the space.
     */
    private void visibleAboutDoorRadiotButton(boolean visible){

		if(visible){

			findViewById(R.id.container_auto_door_opne_close).setVisibility(View.VISIBLE);

		}else{

			findViewById(R.id.container_auto_door_opne_close).setVisibility(View.GONE);
		}
	}

	/**
	 * Called by the job manager with only a command id. The result is looked up on the main
	 * thread, and a missing result is dropped.
	 */
	@Override
	public void OnOBDResult(final int command_id) {

		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				JobResult aREsult = theVIManager.getTheJobResult(command_id);
				if(aREsult!=null)onOBDResult(aREsult);
			}
		});


	}


	/**
	 * Looks up the corporate record for this phone and device on a worker thread, then shows one
	 * outcome on the main thread. A null record means no server response, and vidid "-1" means an
	 * invalid device code. Admin level opens the password change screen; any other level shows a
	 * toast.
	 */
	private void getUserLevel() {
		new Thread(new Runnable() {

			@Override
			public void run() {

				if (this != null && getApplicationContext() != null) {

					OnceMQTTComms theNetworkService = new OnceMQTTComms(
							getApplicationContext());

					MCorporate retCorp = null;

					SharedPreferences savedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
					// The phone number comes from the "min_id" preference, defaulting to empty,
					// and is hyphenated before the lookup.
					String phoneNum = savedPref.getString("min_id", "");
					phoneNum = Tools.addHyphenToPhoneNumer(phoneNum);

					if (theNetworkService.isUsableNetwork(getApplicationContext())) {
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
								Tools.showMessageDialog(V2VehicleInfoList.this, R.string.text_notice, R.string.disable_server_response, R.string.confirm);
							}
						});

					} else if (retCorp.getVidid().equals("-1")) {

						runOnUiThread(new Runnable() {
							public void run() {
								Tools.showMessageDialog(V2VehicleInfoList.this, R.string.text_notice, R.string.disable_vidcode, R.string.confirm);
							}
						});

					} else if (retCorp.getUserLevel().intValue() == SetupData.USER_LEVEL_ADMIN) {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								Intent intent = new Intent(getApplicationContext(), ActivitySetup.class);
								intent.putExtra("setup_mode", ActivitySetup.CHANGE_PASSWORD);
								startActivity(intent);
							}
						});
					} else {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								Toast.makeText(getApplicationContext(), "비밀번호 변경 권한이 없습니다.", Toast.LENGTH_SHORT).show();
							}
						});
					}
				}
			}
		}).start();
	}



	/**
	 * Sends one command synchronously and returns true only when a reply with at least one byte
	 * arrives. A RemoteException also gives false. The listener is removed in either case.
	 */
	boolean writeFlash(ObdCommand cmd){

		boolean written = false;

		VehicleMessage request = buildVehicleMessage(cmd);
		final JastekBlockingMessageListener theListner = new JastekBlockingMessageListener(request);

		try {
			VehicleMessage aMSg = theVIManager.sendSync(request,theListner);
			// The listener is removed as soon as sendSync returns, before the reply is inspected.
			theVIManager.unresiterVIVMessageListener(theListner);
			if(aMSg != null)
			{

				byte[] bReturn = aMSg.mBuffer.toByteArray();

				if( bReturn != null && bReturn.length > 0 )
									written = true;

			}
		} catch (RemoteException e) {
			theVIManager.unresiterVIVMessageListener(theListner);
			e.printStackTrace();
		}

        return written;
   }


	/**
	 * Encodes the command for the device in three steps: command bytes, full packet, then
	 * encoding. The result is copied into a new message buffer. A copy failure is only printed and
	 * the message is still returned.
	 */
	public static VehicleMessage buildVehicleMessage(ObdCommand obdCommand){

		byte[] commandBytes = obdCommand.getCommand();


		byte[] rawData = obdCommand.makeFullPacketForJastek(commandBytes);

		rawData = ObdCommand.encodingforJastek(rawData);
		VehicleMessage theVM = new VehicleMessage();
		try {
			IOUtils.copy( new ByteArrayInputStream(rawData),theVM.mBuffer );
		} catch (IOException e) {
			e.printStackTrace();
		}

		return theVM;
	}

	/**
	 * Monitor and job callbacks declared by the implemented interfaces. This screen takes no
	 * action on them.
	 */
	@Override
	public void onDisconnected() {

	}

	@Override
	public void onConnected() {

	}

	@Override
	public void OnECUConnected() {

	}

	@Override
	public void OnECUDisConnected() {

	}

	@Override
	public void OnJobResult(JobResult result) {

	}
}
