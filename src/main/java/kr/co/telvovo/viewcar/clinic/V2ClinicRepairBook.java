/*
 * Lets the user book a repair-shop appointment for one vehicle, or edit an existing booking. A
 * factory method stores either a shop or an existing reservation, together with the vehicle.
 * updateView runs on resume and on navigator update: it binds the views, makes this object the
 * click listener and picks the mode. With a reservation it loads the shop and its mechanic names
 * over MQTT and shows the modify button; otherwise it reads the mechanic names from the vehicle's
 * preferences and shows the book button. The date, time and mechanic dialogs write the fields and
 * labels that onClick later reads to send a new or changed reservation.
 */
package kr.co.telvovo.viewcar.clinic;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.Settings;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

import kr.co.telvovo.server.OnceMQTTComms;
import kr.co.telvovo.viewcar.AppMainActivity;
import kr.co.telvovo.viewcar.R;
import kr.co.telvovo.viewcar.db.SQLHelper;
import kr.co.telvovo.viewcar.model.MRepairReservation;
import kr.co.telvovo.viewcar.model.MRepairShop;
import kr.co.telvovo.viewcar.model.MRepairShopUser;
import kr.co.telvovo.viewcar.model.MVIDevice;
import kr.co.telvovo.viewcar.model.MVehicleInfo;
import kr.co.telvovo.viewcar.model.VehicleInfoDBHelper;
import kr.co.telvovo.viewcar.mqttservice.AsyncMQTTService;
import kr.co.telvovo.viewcar.suz.corp.config.V2PersonalPrefer;
import kr.co.telvovo.viewcar.suz.corp.config.VIDSharedPreference;
import kr.co.telvovo.viewcar.tools.CustomProgressDialog;
import kr.co.telvovo.viewcar.tools.DateTimePicker;
import kr.co.telvovo.viewcar.tools.Tools;
import kr.co.telvovo.viewcar.viewnavigator.FragmentNavigatorChild;

/**
 * Reservation form page, driven by its own button clicks.
 */
public class V2ClinicRepairBook extends FragmentNavigatorChild implements
View.OnClickListener {
	/**
	 * Set by the booking factory, or replaced by the server lookup in modify mode; its server id
	 * is sent with a new booking.
	 */
	private MRepairShop repairShop;
	private MVehicleInfo mInfo;
	public static final String fTAG = "CLINIC_REPAIR_BOOK";
	private EditText requestContents;
	private SimpleDateFormat dateFormat,  timeFormat;
	private Time today;
	private String bookDay;
	private Boolean isErrorDate, isErrortime;
	/**
	 * Replaced as a whole, sometimes from the network job, and read by the mechanic dialog and the
	 * booking job; its indexes line up with selectedManPosition.
	 */
	private volatile ArrayList<String> repairShopUsers;
	/**
	 * Stays 0 until a row is picked in choiceMan.
	 */
	private int selectedManPosition;
	private TextView selectDate, selectTime, selectMan, repairShopNameTV;
	private String bookDate, bookTime;
	/**
	 * A non-null value switches updateView into modify mode.
	 */
	private MRepairReservation repairReservation;
	private CustomProgressDialog progDialog;
	boolean mInitSpinner;
	
	public V2ClinicRepairBook() {

	}
	
	/**
	 * Builds the page in booking mode for the given shop.
	 */
	public static V2ClinicRepairBook newInstance(MRepairShop repairShop, MVehicleInfo mInfo) {
		V2ClinicRepairBook newIns = new V2ClinicRepairBook();
		newIns.setItems(repairShop, mInfo);
		
		return newIns;
	}
	
	/**
	 * Builds the page in modify mode; the shop itself is fetched later from the reservation's shop
	 * id.
	 */
	public static V2ClinicRepairBook newInstance(MRepairReservation mReservation, MVehicleInfo mInfo) {
		V2ClinicRepairBook newIns = new V2ClinicRepairBook();
		newIns.setItems(mReservation, mInfo);
			
		return newIns;
	}
	
	public void setItems(MRepairShop repairShop, MVehicleInfo mInfo) {
		this.mInfo = mInfo;
		this.repairShop = repairShop;
	}
	
	public void setItems(MRepairReservation mReservation, MVehicleInfo mInfo) {
		this.mInfo = mInfo;
		this.repairReservation = mReservation;
	}
	
	@Override
	public void onResume() {	
		super.onResume();		
		
		// Runs again on each resume, so views are rebound and, in modify mode, the reservation is
		// reloaded every time.
		updateView();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Only inflates here; lookups wait for updateView, which works through getView().
		View view = inflater.inflate(R.layout.v2_clinic_repair_book,
				container, false);

		return view;
	}

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.button_change_date:
			choiceDate(getView());
			break;
		case R.id.button_change_time:
			choiceTime(getView());
			break;
		case R.id.button_change_man:
			choiceMan(getView());
			break;
		case R.id.btn_book:
			// Matches bookDay ("yyyy-MM-dd") joined by a space to bookTime ("HH:mm").
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");

			Date cur = new Date();
			Date reserveDate = null;
				
			// bookDay and bookTime are only set by the date and time dialogs, so both dialogs must
			// have been opened first.
			if (bookDay != null && bookDay != "" && bookTime != null && bookTime != "") {
				String selectedDate = bookDay + " " + bookTime;
				
				try {
					reserveDate = format.parse(selectedDate);
				} catch (ParseException e1) {
					e1.printStackTrace();
				}

				// Rejects a slot that has already passed: at 14:30, a choice of 14:00 the same day
				// shows the error, and the break skips the network call.
				if (cur.getTime() > reserveDate.getTime()) {
					Toast toast = Toast.makeText(getActivity(), R.string.error_book_date,
							Toast.LENGTH_LONG);
					toast.show();
					break;
				}
				
				// doNetworkJob builds and sends the reservation, and doPostNetworkJob acts on its
				// Boolean result.
				new AsyncMQTTService<Boolean>(getActivity(), new AsyncMQTTService.IMQTTService<Boolean>() {
					@Override
					public Boolean doNetworkJob(OnceMQTTComms webServiceHandler) throws Exception {
						
						// The registration stamp carries seconds, unlike the reservation date.
						SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

						Date cur = new Date();
						
						// Read from the labels, which hold the same text the dialogs wrote into
						// bookDay and bookTime.
						String selectedDate = selectDate.getText().toString() + " " + selectTime.getText().toString();
						// The mechanic picked in choiceMan is sent, the first entry when none was picked.
						String selectedUser = repairShopUsers.get(selectedManPosition);
						String sRequestContents = requestContents.getText().toString();
						
						// The device stored for this vehicle id supplies the code sent with the
						// request.
						MVIDevice mDevice = VIDSharedPreference.getInstance(getActivity().getApplicationContext()).getVIDeviceByVehicleID(mInfo.id);
						String phoneNumber = V2PersonalPrefer.getMyPhoneNumber(getActivity().getApplicationContext());
								
						MRepairReservation mReservation = new MRepairReservation();
						mReservation.setReservationDate(selectedDate);
						mReservation.setRepairshopUserNAME(selectedUser);
						mReservation.setRepairshopID(repairShop.getServerid());
						mReservation.setContents(sRequestContents);
						mReservation.setRegDate(format.format(cur));
						// A new reservation always starts as not cancelled.
						mReservation.setCanceled("N");
						
						// The server returns -1 on failure, and otherwise the new reservation's
						// server id.
						int result = webServiceHandler.addRepairReservation(mDevice.getVidecode(), 
								phoneNumber, mInfo.getPlatename(), mReservation);
										
						// The timeline row is written before the result is checked, so it is added
						// whether or not the server accepted the booking.
						new SQLHelper(getActivity()).insertTimeline(selectedDate, 2, 0L, 0, 0);
									
						Boolean b;
						// On success the server id is copied onto the reservation before it is
						// saved locally under the vehicle's id.
						if (result != -1) {
							mReservation.setServerID(result);
							VehicleInfoDBHelper vHelper = new VehicleInfoDBHelper();
							vHelper.addRepairReservation(mReservation, mInfo.getId());
							
							b = true;
						} else {
							b = false;
						}
						
						return b;
					}

					@Override
					public void doPostNetworkJob(Boolean result) {
						if (result) {
							// Leaves the page once the booking is stored.
							V2ClinicRepairBook.this.popFragment(true);
						} else {
							Toast toast = Toast.makeText(getActivity(), R.string.error_doesnt_register_vehicle, Toast.LENGTH_LONG);
							toast.show();
						}
					}
					
				}, getString(R.string.on_network_connecting)).execute();
				
			} else {
				Toast toast = Toast.makeText(getActivity(), R.string.error_no_book_date,
						Toast.LENGTH_LONG);
				toast.show();
			}
			break;
		case R.id.btn_modify:
			// Only the yes listener sends the update; the no listener does nothing, and the dialog
			// itself returns straight away.
			Tools.showYesNoDialog(getActivity(), 
					R.string.clinic_dialog_modify_title, 
					R.string.clinic_dialog_modify_reservation,
					R.string.yes, R.string.no, new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							new AsyncMQTTService<Boolean>(getActivity(), new AsyncMQTTService.IMQTTService<Boolean>() {
								@Override
								public Boolean doNetworkJob(OnceMQTTComms webServiceHandler) throws Exception {
									// Unless the user changed them in a dialog, the labels still
									// hold the date and time split from the loaded reservation.
									String selectedDate = selectDate.getText().toString() + " " + selectTime.getText().toString();
									String selectedUser = selectMan.getText().toString();
									String sRequestContents = requestContents.getText().toString();
									
									repairReservation.setReservationDate(selectedDate);
									repairReservation.setRepairshopUserNAME(selectedUser);
									repairReservation.setContents(sRequestContents);
									
									int result = webServiceHandler.updateRepairReservation(repairReservation);
									// The server reports success as 0; only then is the local copy
									// updated.
									if (result == 0) {
										VehicleInfoDBHelper vHelper = new VehicleInfoDBHelper();
										vHelper.updateRepairReservation(repairReservation);
									}
									
									return result == 0;
								}

								@Override
								public void doPostNetworkJob(Boolean result) {
									// On failure the page stays open and shows no message.
									if (result) {
										popFragment(true);
									}									
								}
							}, V2ClinicRepairBook.this.getString(R.string.clinic_dialog_modifying)).execute();
						}
					}, new View.OnClickListener() {
						@Override
						public void onClick(View v) {							
						}
					});
			
			
			break;
		}
	}

	/**
	 * 예약 시간 지정하기
	 */
	private void choiceTime(View view) {
		// Opens a time picker with no confirm button: every change writes bookTime and the label
		// at once, and Cancel only closes the dialog.
		LayoutInflater inflater = (LayoutInflater) getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.v2_time_picker_dialog,
				(ViewGroup) getView().findViewById(R.id.layout_root));

		final Dialog dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		((TextView) layout.findViewById(R.id.text_title))
				.setText(R.string.text_choice_regist_time);

		TimePicker timePicker = ((TimePicker) layout
				.findViewById(R.id.timePicker));

		TimePicker.OnTimeChangedListener timeChangedListener = new TimePicker.OnTimeChangedListener() {
			@Override
			public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
				// Only the hour and minute matter here, since timeFormat keeps just "HH:mm"; hour
				// 9 and minute 5 give "09:05".
				Calendar cal = Calendar.getInstance();
				cal.set(Calendar.HOUR_OF_DAY, hourOfDay);
				cal.set(Calendar.MINUTE, minute);
				cal.set(Calendar.SECOND, 0);
				cal.set(Calendar.MILLISECOND, 0);

				bookTime = timeFormat.format(cal.getTime());
				selectTime.setText(bookTime);
			}
		};

		Date date = new Date();
		// Calling the listener directly seeds bookTime with the current time, so a value exists
		// even if the picker is never moved.
		timeChangedListener.onTimeChanged(null, date.getHours(),
				date.getMinutes());

		timePicker.setOnTimeChangedListener(timeChangedListener);

		Button buttonCancel = (Button) layout.findViewById(R.id.buttonCancel);
		buttonCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.setContentView(layout);
		dialog.show();

	}

	/**
	 * 예약일 지정하기
	 */
	private void choiceDate(View view) {
		// Opens a date picker that, like the time dialog, writes bookDay and the label on every
		// change.
		LayoutInflater inflater = (LayoutInflater) getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.v2_date_picker_dialog,
				(ViewGroup) getView().findViewById(R.id.layout_root));

		final Dialog dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		((TextView) layout.findViewById(R.id.text_title))
				.setText(R.string.text_choice_regist_date);

		DatePicker datePicker = ((DatePicker) layout
				.findViewById(R.id.datePicker));

		DatePicker.OnDateChangedListener dateChangedListener = new DatePicker.OnDateChangedListener() {

			@Override
			public void onDateChanged(DatePicker view, int year,
					int monthOfYear, int dayOfMonth) {
				Calendar cal = Calendar.getInstance();
				// monthOfYear is zero-based, as Calendar expects: year Y, month 0, day 15 formats
				// as "Y-01-15".
				cal.set(Calendar.MONTH, monthOfYear);
				cal.set(Calendar.YEAR, year);
				cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);

				bookDay = dateFormat.format(cal.getTime());
				selectDate.setText(bookDay);
			}
		};

		// Keeps the picker's own starting date (today by default) and attaches the listener.
		datePicker.init(datePicker.getYear(), datePicker.getMonth(),
				datePicker.getDayOfMonth(), dateChangedListener);
		// Seeds bookDay with that starting date, so closing without a change still leaves a date.
		dateChangedListener.onDateChanged(null, datePicker.getYear(),
				datePicker.getMonth(), datePicker.getDayOfMonth());

		Button buttonCancel = (Button) layout.findViewById(R.id.buttonCancel);
		buttonCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.setContentView(layout);
		dialog.show();

	}
	
	/**
	 * 정비사 선택하기
	 */
	private void choiceMan(View v) {
		// Lists repairShopUsers in a single-choice dialog; in modify mode the list stays empty
		// until the background load finishes.
		LayoutInflater inflater = (LayoutInflater) getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.v2_dialog_list,
				(ViewGroup) getView().findViewById(R.id.layout_root));
		// The adapter holds the list object present when the dialog opens, so a later swap of
		// repairShopUsers is not shown.
		final ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), 
				R.layout.v2_list_item_single_choice, repairShopUsers);

		final Dialog dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		ListView listView = (ListView) layout.findViewById(R.id.alarm_list);
		listView.setAdapter(adapter);
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		
		((TextView) layout.findViewById(R.id.text_title)).setText(R.string.text_choice_mechanic);
		Button buttonCancel = (Button) layout.findViewById(R.id.buttonCancel);
		buttonCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long duration) {
				// The modify path sends this label, and the book path the picked position.
				selectMan.setText(repairShopUsers.get(position).toString());
				// Stays set after the dialog closes, and is used when booking.
				selectedManPosition = position;
			}
		});
		

		dialog.setContentView(layout);
		dialog.show();

	}

	@Override  
	public void onActivityResult(int requestCode, int resultCode, Intent data) {  
		// On an OK result the date and time labels are cleared, while bookDay and bookTime keep
		// their values.
		if(resultCode == Activity.RESULT_OK) { 
			data.getStringExtra("reserveDate");  
			selectDate.setText("");
			selectTime.setText("");

		}   
	}
	@Override
	public void onUpdateView() {
		super.onUpdateView();
		
		// Sets the page title and sub-page layout before the views are rebound.
		setLayoutType(R.string.clinic_repair_book, AppMainActivity.LAYOUT_SUB_PAGE);	
		updateView();
	}
	
	private void updateView() {
		View view = getView();
		
		// Each vehicle has its own preferences file, named by its plate number.
		SharedPreferences plateNumPrefs = getActivity().getSharedPreferences(mInfo.platename, Context.MODE_PRIVATE);
		// The dialogs format with these, so they can only be opened after updateView has run.
		dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		timeFormat = new SimpleDateFormat("HH:mm");
		today = new Time(Time.getCurrentTimezone());
		today.setToNow();
		
		if (mInfo != null) {
			// Empty when nothing is stored; in modify mode the server's shop name replaces it once
			// loading ends.
			String repairShopName = plateNumPrefs.getString("vid_repairshop_name", "");
			repairShopNameTV = ((TextView) view.findViewById(R.id.repairShopName));
			repairShopNameTV.setText(repairShopName);
			((TextView) view.findViewById(R.id.plateNumber)).setText(mInfo.getPlatename());
			requestContents = (EditText) view.findViewById(R.id.request_contents);
			selectDate = ((TextView) view.findViewById(R.id.select_date));
			selectTime = ((TextView) view.findViewById(R.id.select_time));
			selectMan = ((TextView) view.findViewById(R.id.select_man));
			
			view.findViewById(R.id.btn_book).setOnClickListener(this);
			view.findViewById(R.id.button_change_date).setOnClickListener(this);
			view.findViewById(R.id.button_change_time).setOnClickListener(this);
			view.findViewById(R.id.button_change_man).setOnClickListener(this);
			view.findViewById(R.id.btn_modify).setOnClickListener(this);

			
			// Modify mode: the mechanic label starts with the reservation's stored name.
			if (repairReservation != null) {
				selectMan.setText(repairReservation.getRepairshopUserNAME());
				// Empty until the shop's mechanics have been loaded.
				repairShopUsers = new ArrayList<String>();
				
				new AsyncMQTTService<Boolean>(getActivity(), new AsyncMQTTService.IMQTTService<Boolean>() {
					@Override
					public Boolean doNetworkJob(OnceMQTTComms webServiceHandler) throws Exception {
						// Looks the shop up by the reservation's shop id, sent as a string, and
						// replaces the held shop.
						MRepairShop mRepairshop = webServiceHandler.getRepairShopByID(Integer.toString(repairReservation.getRepairshopID()));
						repairShop = mRepairshop;
						
						Map<Integer, MRepairShopUser> mRUsers = webServiceHandler.getRepairShopUserList(repairReservation.getRepairshopID());
						ArrayList<String> users = new ArrayList<String>();
						
						// Reads keys 0 through size minus 1 in order, so the names come out in key
						// order.
						for (int i=0; i<mRUsers.size(); i++){
							users.add(mRUsers.get(i).getRepairShopUserName());
						}
						// Published in one assignment, so readers see either the old list or the
						// complete new one.
						repairShopUsers = users;
						
						return true;
					}
					
					@Override
					public void doPostNetworkJob(Boolean result) {
						if (result) {
							repairShopNameTV.setText(repairShop.getRepairshopname());
							requestContents.setText(repairReservation.getContents());
							
							// Expects the date and time separated by one space; "yyyy-MM-dd HH:mm"
							// splits into the date and time labels.
							String[] rDate = repairReservation.getReservationDate().split(" ");
							
							selectDate.setText(rDate[0]);
							selectTime.setText(rDate[1]);		
						}
					
					}
				}, this.getString(R.string.clinic_dialog_loadiing)).execute();

				// In modify mode only the modify button is offered.
				view.findViewById(R.id.btn_book).setVisibility(View.GONE);
				view.findViewById(R.id.btn_modify).setVisibility(View.VISIBLE);
			} else {
				// Names are stored joined by semicolons: "A;B" gives two entries, while an empty
				// or missing value gives one empty-string entry.
				String[] temp1 = plateNumPrefs.getString("vid_repairshop_user", "").split(";");
				
				repairShopUsers = new ArrayList<String>();
				for (int i=0; i<temp1.length; i++){
					repairShopUsers.add(temp1[i]);
				}
				
				view.findViewById(R.id.btn_book).setVisibility(View.VISIBLE);
				view.findViewById(R.id.btn_modify).setVisibility(View.GONE);
	
			}
		}
	}
	
	/**
	 * Combined date-and-time dialog that writes both values into the date label only; it leaves
	 * bookDay and bookTime untouched.
	 */
	private void showDateDialog() {
		////// 예약일자 설정 다이얼로그
		final Dialog mDateDialog = new Dialog(getActivity());
		RelativeLayout mDateDialogView = (RelativeLayout) getActivity().getLayoutInflater().inflate(R.layout.date_time_dialog, null);
		final DateTimePicker mDateTimePicker = (DateTimePicker) mDateDialogView.findViewById(R.id.DateTimePicker);
		mDateTimePicker.setIs24HourView(true);
		// Reads the system 12/24-hour setting; the picker is already fixed to 24-hour view above.
		String timeS = Settings.System.getString(getActivity().getContentResolver(), Settings.System.TIME_12_24);
		if (timeS != null && !timeS.equals("12")) {
		}
		
		((Button) mDateDialogView.findViewById(R.id.SetDateTime)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mDateTimePicker.clearFocus();

				
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");

				// Always true, so both the date part and the time part are built.
				boolean isSameTime = true;
				String sDate = null;
				String sTime = null;
				if (isSameTime) {
					// Month gets +1 because Calendar months are zero-based, and %d adds no
					// padding: month index 2, day 5 and 9:05 give "Y-3-5 9:5".
					sDate = String.format("%d-%d-%d", mDateTimePicker.get(Calendar.YEAR), mDateTimePicker.get(Calendar.MONTH)+1, mDateTimePicker.get(Calendar.DAY_OF_MONTH));
				}

				if (isSameTime) {
					sTime = String.format("%d:%d", mDateTimePicker.get(Calendar.HOUR_OF_DAY), mDateTimePicker.get(Calendar.MINUTE));
				}

				String selectedDate = sDate + " " + sTime;
				selectDate.setText(selectedDate);
								
				mDateDialog.dismiss();
			}
		});
		
		((Button) mDateDialogView.findViewById(R.id.CancelDialog)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Cancel closes the dialog without changing the label.
				mDateDialog.cancel();
			}
		});

		mDateDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDateDialog.setContentView(mDateDialogView);
		mDateDialog.show();
		
		
	}

}
