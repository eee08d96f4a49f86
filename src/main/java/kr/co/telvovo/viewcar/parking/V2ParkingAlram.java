/*
 * Fragment screen where the user picks an offset in hours and minutes plus a repeat interval, then
 * starts or cancels the parking alarm run by V2ParkingAlramService. Each button binds the service
 * with auto-create, so the service exists and has registered its broadcast receiver. Start and
 * stop are then delivered as broadcasts using the service's action strings. The start broadcast is
 * held in pendingStart and sent only from onServiceConnected, while the stop broadcast is sent at
 * once. The fragment pops itself right after either button.
 */
package kr.co.telvovo.viewcar.parking;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import java.util.Date;

import kr.co.telvovo.viewcar.AppMainActivity;
import kr.co.telvovo.viewcar.R;
import kr.co.telvovo.viewcar.viewnavigator.FragmentNavigatorChild;
import kr.co.telvovo.viewcar.widget.NumberPicker;

public class V2ParkingAlram extends FragmentNavigatorChild implements
		View.OnClickListener {
	public static final String fTAG = "PARKING_Alram";

	private NumberPicker hours;
	private NumberPicker mins;
	
	private RadioGroup radioGroupAlramRepeat;
	

	public V2ParkingAlram() {

	}
	
	public static V2ParkingAlram newInstance(){
		V2ParkingAlram f = new V2ParkingAlram();
		return f;
	}

	// Start broadcast waiting until the service has been created and its receiver registered.
	private PendingIntent pendingStart;

	/**
	 * Sends and then clears any waiting start broadcast once binding completes. Connecting with
	 * nothing pending does nothing, and disconnection is ignored.
	 */
	private ServiceConnection conn = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			if (pendingStart != null) {
				try {
					pendingStart.send();
				} catch (PendingIntent.CanceledException e) {
					e.printStackTrace();
				}
				pendingStart = null;
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.v2_parking_alram, container, false);

		hours = (NumberPicker) view.findViewById(R.id.number_picker_hour);
		// The 0-23 hour and 0-59 minute ranges are offsets added to now, not a clock time to ring
		// at.
		hours.setMaxValue(23);
		hours.setMinValue(0);
		// Grey selection dividers, applied through the reflection helper at the end of this class.
		setDividerColor(hours, Color.parseColor("#aaaaaa"));
		
		mins = (NumberPicker) view.findViewById(R.id.number_picker_minute);
		mins.setMaxValue(59);
		mins.setMinValue(0);
		
		setDividerColor(mins, Color.parseColor("#aaaaaa"));
		
		
		radioGroupAlramRepeat = (RadioGroup) view.findViewById(R.id.radio_alram_repeat);

		view.findViewById(R.id.button_start_parking_alram).setOnClickListener(this);
		view.findViewById(R.id.button_cancel_parking_alram).setOnClickListener(this);
		
		return view;
	}
	
	@Override
	public void onUpdateView() {
		super.onUpdateView();
		setLayoutType(R.string.text_parking_alram_setting, AppMainActivity.LAYOUT_SUB_PAGE);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_start_parking_alram:
		{
			Intent conn_intent = new Intent(getActivity(),V2ParkingAlramService.class);
			getActivity().bindService(conn_intent,conn, Context.BIND_AUTO_CREATE);

			// 예약 시간을 설정함
			Date date = new Date();
			int hh = hours.getValue();
			int mm = mins.getValue();
			// Date setters normalise overflow, so 22:50 plus 1 h 20 m sets hour 23 and minute 70,
			// which rolls to 00:10 the next day. The current seconds are kept.
			date.setHours(date.getHours() + hh);
			date.setMinutes(date.getMinutes() + mm);
			
			// Choosing 0 h 0 m schedules nothing and only closes the screen.
			if (hh > 0 || mm > 0) {
                int checkId = radioGroupAlramRepeat.getCheckedRadioButtonId();
                
                long repeat = 0;
                
				// Repeat is in milliseconds, e.g. 5 min = 300,000. With no button or an unknown
				// one checked it stays 0, which the service treats as a one-shot alarm.
				switch (checkId) {
				case R.id.radio_none:
					repeat = 0;
					break;
				case R.id.radio_5min:
					repeat = 1000*60*5;
					break;
				case R.id.radio_10min:
					repeat = 1000*60*10;
					break;
				case R.id.radio_20min:
					repeat = 1000*60*20;
					break;
				}
				
				String total_alramtime = getString(R.string.all) + hh + getString(R.string.hour) + 
						mm + getString(R.string.minute);

				// 지정한 시간으로 예약을 시작함
				Intent newIntent = new Intent("kr.co.telvovo.viewcar.parking.ACTION_START_PARKING_ALRAM");
				newIntent.putExtra("total_alramtime", total_alramtime);
				newIntent.putExtra("alramdate", date.getTime());
				newIntent.putExtra("repeatmillis", repeat);
				// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent per action and
				// replaces its extras with the newest choice.
				PendingIntent pendingIntent = PendingIntent.getBroadcast(getActivity(), 0, newIntent, PendingIntent.FLAG_UPDATE_CURRENT);
				// Sent from onServiceConnected, once the service's receiver is registered.
				pendingStart = pendingIntent;
			}
			
			// Runs even when no alarm was scheduled, so both paths leave the screen.
			popFragment(true);
		}
		break;
		case R.id.button_cancel_parking_alram:
		{
			// 서비스가 종료되는걸 체크한다.
			// 서비스가 생성되지 않았을 경우 있을수 있음으로 서비스를 생성, 중지 처리를 한다.
			Intent conn_intent = new Intent(getActivity(),V2ParkingAlramService.class);
			getActivity().bindService(conn_intent,conn, Context.BIND_AUTO_CREATE);
			
			// 예약 중지...
			Intent newIntent = new Intent("kr.co.telvovo.viewcar.parking.ACTION_STOP_PARKING_ALRAM");
			PendingIntent pendingIntent = PendingIntent.getBroadcast(getActivity(), 0, newIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			try {
				// The stop broadcast goes out immediately rather than waiting in pendingStart for
				// the connection.
				pendingIntent.send();
			} catch (PendingIntent.CanceledException e) {
				e.printStackTrace();
			}
			
			popFragment(true);
			
		}
		break;
		}
	}
	

	/**
	 * Reaches into the framework NumberPicker's private mSelectionDivider field by reflection and
	 * swaps in a solid ColorDrawable. The project's NumberPicker is passed here, so it must extend
	 * the framework class. If the field is not found nothing changes, and errors are only printed.
	 */
	private void setDividerColor(android.widget.NumberPicker picker, int color) {

		java.lang.reflect.Field[] pickerFields = android.widget.NumberPicker.class.getDeclaredFields();
		for (java.lang.reflect.Field pf : pickerFields) {
			if (pf.getName().equals("mSelectionDivider")) {
				pf.setAccessible(true);
				try {
					ColorDrawable colorDrawable = new ColorDrawable(color);
					pf.set(picker, colorDrawable);
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (Resources.NotFoundException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
				break;
			}
		}
	}

}
