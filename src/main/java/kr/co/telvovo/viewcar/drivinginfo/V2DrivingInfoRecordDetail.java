/*
 * Shows the detail screen for one recorded trip. newInstance stores the record, and onCreateView
 * inflates the layout and fills its score labels, address lines and per-metric rows from that
 * record. Each onResume and each tap of the refresh button runs updateView. updateView rebuilds
 * the route map as a WebView loading a page for this trip, then fills the same views again through
 * the attached fragment view. Raw record values are scaled and formatted to at most one decimal
 * before display, and the trip duration is computed from the parsed start and end dates.
 */
package kr.co.telvovo.viewcar.drivinginfo;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.Date;

import kr.co.telvovo.viewcar.AppMainActivity;
import kr.co.telvovo.viewcar.LogMgt;
import kr.co.telvovo.viewcar.R;
import kr.co.telvovo.viewcar.db.SQLHelper;
import kr.co.telvovo.viewcar.model.MDrivingRecord;
import kr.co.telvovo.viewcar.model.MVIDevice;
import kr.co.telvovo.viewcar.model.MVehicleInfo;
import kr.co.telvovo.viewcar.suz.corp.config.V2PersonalPrefer;
import kr.co.telvovo.viewcar.suz.corp.config.VIDSharedPreference;
import kr.co.telvovo.viewcar.tools.Tools;
import kr.co.telvovo.viewcar.viewnavigator.FragmentNavigatorChild;
import kr.co.telvovo.viewcar.widget.FontTextView;

import net.daum.mf.map.api.MapPOIItem;
import net.daum.mf.map.api.MapPoint;
import net.daum.mf.map.api.MapReverseGeoCoder;
import net.daum.mf.map.api.MapView;

public class V2DrivingInfoRecordDetail extends FragmentNavigatorChild implements MapView.OpenAPIKeyAuthenticationResultListener, MapView.MapViewEventListener,
        MapView.POIItemEventListener, MapReverseGeoCoder.ReverseGeoCodingResultListener, View.OnClickListener {
	private static final int MY_LOCATION = 1001;
	private static final int MY_CAR_LOCATION = 1002;
	private MVIDevice mDevice;
	private MVehicleInfo mInfo;
	private View mMainView;
	/**
	 * Trip shown by this screen; must be set through newInstance or setItem before onCreateView,
	 * because initView reads its scores without a null check, while updateView simply does nothing
	 * when it is null.
	 */
	private MDrivingRecord recordData;
	/**
	 * Current route WebView, kept so the next initMapView can remove it from the container and
	 * destroy it before creating its replacement.
	 */
	WebView webview;

	/**
	 * Stores the record on a fresh instance; the record is held only in the recordData field, not
	 * in the fragment's arguments Bundle.
	 */
	public static V2DrivingInfoRecordDetail newInstance(MDrivingRecord item) {
		V2DrivingInfoRecordDetail newIns = new V2DrivingInfoRecordDetail();
		newIns.setItem(item);
		return newIns;
	}

	public void setItem(MDrivingRecord item) {
		recordData = item;
	}

	/**
	 * Passed to setView to keep a row's layout icon; setView compares against the literal -1, so
	 * the two values must stay equal.
	 */
	final private int NON_IMAGE = -1;
	final private int DUMMY_VALUE = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		mMainView = inflater.inflate(R.layout.v2_drivinginfo_record_detail, container, false);

		// getView() is still null while onCreateView runs, so the initView updates that go through
		// getView() (mileage, distance, time, fuel usage) do nothing here; updateView from
		// onResume fills them once the view is attached.
		initView(mMainView, recordData);
		mInfo = VIDSharedPreference.getInstance(getActivity().getApplicationContext()).getSelectedVehicleInfo();
		// Assumes a vehicle is selected, since mInfo.id is read without a null check.
		mDevice = VIDSharedPreference.getInstance(getActivity().getApplicationContext()).getVIDeviceByVehicleID(mInfo.id);

		return mMainView;
	}

	@Override
	public void onResume() {
		super.onResume();
		setLayoutType(R.string.text_driving_state_detail, AppMainActivity.LAYOUT_SUB_PAGE);
		// Runs on every resume, so the map WebView and all displayed values are rebuilt each time
		// the screen returns to the front.
		updateView();

	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDismissView() {
		super.onDismissView();
		LogMgt.debug("onDismissView", "onDismissView called");
	}

	/**
	 * Fills every value view from data; called from onCreateView with the freshly inflated view
	 * and again from updateView with the attached view, overwriting earlier text each time.
	 */
	private void initView(View view, MDrivingRecord data) {

		view.findViewById(R.id.imageButtonRefresh).setOnClickListener(this);

		new SQLHelper(this.getActivity());

		// Safe score bands: 80 and up, 70 to 79, 60 to 69, 50 to 59, and above 0 but below 50 map
		// to states 1 to 5. Zero or a negative score falls back to state 1 and its color. For
		// example, a score of 65 fails the first two tests and shows state 3.
		if (data.getSafeScore() >= 80) {
			updateFontTextView(view, R.id.text_value, R.string.text_safe_state_1,
					getResources().getColor(R.color.text_color_safe_1));

		} else if (data.getSafeScore() >= 70) {
			updateFontTextView(view, R.id.text_value, R.string.text_safe_state_2,
					getResources().getColor(R.color.text_color_safe_2));
		} else if (data.getSafeScore() >= 60) {
			updateFontTextView(view, R.id.text_value, R.string.text_safe_state_3,
					getResources().getColor(R.color.text_color_safe_3));
		} else if (data.getSafeScore() >= 50) {
			updateFontTextView(view, R.id.text_value, R.string.text_safe_state_4,
					getResources().getColor(R.color.text_color_safe_4));
		} else if (data.safeScore > 0) {
			updateFontTextView(view, R.id.text_value, R.string.text_safe_state_5,
					getResources().getColor(R.color.text_color_safe_5));
		} else {
			updateFontTextView(view, R.id.text_value, R.string.text_safe_state_1,
					getResources().getColor(R.color.text_color_safe_1));
		}

		// Eco bands work the same way, with steps at 90, 80, 70 and 60 choosing drawables
		// info_fuel1 to info_fuel5; a score of zero or below reuses info_fuel1.
		if (data.getEcoScore() >= 90) {
			view.findViewById(R.id.container_fuel_efficient).setBackgroundResource(R.drawable.info_fuel1);
		} else if (data.getEcoScore() >= 80) {
			view.findViewById(R.id.container_fuel_efficient).setBackgroundResource(R.drawable.info_fuel2);
		} else if (data.getEcoScore() >= 70) {
			view.findViewById(R.id.container_fuel_efficient).setBackgroundResource(R.drawable.info_fuel3);
		} else if (data.getEcoScore() >= 60) {
			view.findViewById(R.id.container_fuel_efficient).setBackgroundResource(R.drawable.info_fuel4);
		} else if (data.getEcoScore() > 0) {
			view.findViewById(R.id.container_fuel_efficient).setBackgroundResource(R.drawable.info_fuel5);
		} else {
			// 점수를 0점(운행기록 없는 경우는 0점으로 )
			view.findViewById(R.id.container_fuel_efficient).setBackgroundResource(R.drawable.info_fuel1);
		}

		String startAddress = data.getStartAddress();
		String endAddress = data.getEndtAddress();

		// A null address, or one of three characters or fewer, leaves the layout's existing text
		// in place.
		if (startAddress != null && startAddress.length() > 3) {
			((TextView) view.findViewById(R.id.text_addr_start)).setText(startAddress);
		}

		if (endAddress != null && endAddress.length() > 3) {
			((TextView) view.findViewById(R.id.text_addr_end)).setText(endAddress);
		}

		// Raw record fields are scaled for display: distance and fuel usage by 0.001, efficiency
		// and voltage by 0.01. For example, an efficiency of 1234 becomes 12.34 and is shown as
		// 12.3 by the #.# format below.
		float convDistance = data.getDistance() * 0.001f;
		float convConsumption = data.getFuelUsage() * 0.001f;
		float convFuelEfficiency = data.getFuelefficiency() * 0.01f;
		float convVoltage = data.getBatteryVoltage() * 0.01f;

		setView(view.findViewById(R.id.speed_average), R.string.speed_average, String.valueOf(data.getMeanSpeed()) + " km/h", NON_IMAGE);
		setView(view.findViewById(R.id.speed_max), R.string.speed_max, String.valueOf(data.getHighestSpeed()) + " km/h", NON_IMAGE);

		int sudden_Start_count = data.getSuddenStartCount();
		int sudden_stop_count = data.getSuddenStop();
		int sudden_Accel = data.getAccCount();
		data.getDeccCount();

		setView(view.findViewById(R.id.quick_start), R.string.quick_start, String.valueOf(sudden_Start_count) + " 회", R.drawable.ico_info_quick);
		setView(view.findViewById(R.id.quick_stop), R.string.quick_stop, String.valueOf(sudden_stop_count) + " 회", R.drawable.ico_info_stop);
		setView(view.findViewById(R.id.num_sudden_speed_increase), R.string.num_sudden_speed_increase, String.valueOf(sudden_Accel) + " 회",
				R.drawable.ico_info_burst);
		setView(view.findViewById(R.id.num_sudden_speed_decrease), R.string.num_sudden_speed_decrease, String.valueOf(data.getDeccCount()) + " 회",
				R.drawable.ico_info_slow);
		// The over-speed, long-term over-speed, accident-spot and phone-handling rows show a fixed
		// 0; no record field feeds them.
		setView(view.findViewById(R.id.over_speed), R.string.over_speed, String.valueOf(0) + " 회",
				R.drawable.ico_info_overs);
		setView(view.findViewById(R.id.long_term_over_speed), R.string.long_term_over_speed, String.valueOf(0) + " 회",
				R.drawable.ico_info_speed);
		setView(view.findViewById(R.id.black_spot), R.string.black_spot, String.valueOf(0) + " 회",
				R.drawable.ico_info_accident);
		setView(view.findViewById(R.id.handle_phone), R.string.handle_phone, String.valueOf(0) + " 회",
				R.drawable.ico_info_mobile);

		// #.# rounds to at most one decimal and drops a trailing zero, so a raw voltage of 1400
		// (14.00) shows as 14 V.
		setView(view.findViewById(R.id.voltage_average), R.string.voltage_average, new DecimalFormat("#.#").format(convVoltage) + " V",
				NON_IMAGE);
		setView(view.findViewById(R.id.coolant_max), R.string.coolant_max, String.valueOf(data.getCoolantTempaerature()) + " ℃", NON_IMAGE);
		// Warm-up time is multiplied by 100 before being shown in seconds; for example, a stored 3
		// displays as 300 sec.
		setView(view.findViewById(R.id.warmup_duration), R.string.warmup_duration, String.valueOf((data.getWarmupTime() * 100)) + " sec",
				NON_IMAGE);
		setView(view.findViewById(R.id.co2_amount), R.string.co2_amount, String.valueOf(data.getCo2Emission()) + " g/Km", NON_IMAGE);
		setView(view.findViewById(R.id.fuel_consume_amount), R.string.fuel_consume_amount,
				new DecimalFormat("#.#").format(convConsumption) + " Liter", NON_IMAGE);
		setView(view.findViewById(R.id.fuel_efficiency), R.string.fuel_efficiency,
				new DecimalFormat("#.#").format(convFuelEfficiency) + " km/l", NON_IMAGE);
		setView(view.findViewById(R.id.fuel_consume_duration_average), R.string.fuel_consume_duration_average,
				String.valueOf(data.getConstTime()) + " sec", NON_IMAGE);
		setView(view.findViewById(R.id.fuel_cut_duration), R.string.fuel_cut_duration, String.valueOf(data.getFuelCutTime()) + " sec", NON_IMAGE);
		setView(view.findViewById(R.id.speed_increase_duration), R.string.speed_increase_duration, String.valueOf(data.getAccTime()) + " sec",
				NON_IMAGE);
		setView(view.findViewById(R.id.internal_slippage_duration), R.string.internal_slippage_duration,
				String.valueOf(data.getIdleTime()) + " sec", NON_IMAGE);

		String text = new DecimalFormat("#.#").format(convFuelEfficiency);
		updateFontTextView(getView(), R.id.text_mileage, text);

		text = new DecimalFormat("#.#").format(convDistance) + " km";
		updateFontTextView(getView(), R.id.text_distance, text);

		String startDate = data.getStartDate();
		String endDate = data.getEndDate();

		// Stays 0 when either date is missing or fails to parse, and the duration then shows as 0
		// minutes.
		long time = 0L;

		if (startDate != null && endDate != null) {
			try {
				Date start_date = Tools.OBDSimpleDateFormat.parse(startDate);
				Date end_date = Tools.OBDSimpleDateFormat.parse(endDate);
				time = end_date.getTime() - start_date.getTime();
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		// Splits the millisecond difference into whole hours and leftover minutes and discards the
		// seconds. For example, 5,430,000 ms gives hh = 1 and mm = 30, and the remaining 30,000 ms
		// is dropped.
		int hh = (int) (time / 3600000);
		int mm = (int) ((time % 3600000) / 60000);
		String convTime = "";
		// Hours appear only when at least one full hour passed, but minutes are always appended,
		// so a 45-minute trip reads as 45 followed by the minute string.
		if (hh > 0) {
			convTime = convTime + hh + getString(R.string.hour);
		}
		convTime = convTime + mm + getString(R.string.minute);
		updateFontTextView(getView(), R.id.text_time, convTime);

		text = new DecimalFormat("#.#").format(convConsumption) + " L";
		updateFontTextView(getView(), R.id.text_fuel_usage, text);

		// Highlight values outside the normal range
		if (convVoltage < 13.0f || convVoltage > 14.8f) {
			((TextView) view.findViewById(R.id.voltage_average).findViewById(R.id.text_2)).setTextColor(Color.RED);
		}
		// A coolant reading of 96 or more turns that row's value text red.
		if (data.getCoolantTempaerature() >= 96f) {
			((TextView) view.findViewById(R.id.coolant_max).findViewById(R.id.text_2)).setTextColor(Color.RED);
		}
	}

	/**
	 * Sets plain text on a FontTextView and silently skips a null base view or a missing id;
	 * callers pass getView(), which is null until the fragment view is attached.
	 */
	private void updateFontTextView(View baseView, int id, String text) {
		if (baseView != null) {
			FontTextView textView = (FontTextView) baseView.findViewById(id);
			if (textView != null) {
				textView.setText(text);
			}
		}
	}

	/**
	 * Variant taking a string resource and a color; unlike the text variant, it logs a warning
	 * when the base view or the text view is missing.
	 */
	private void updateFontTextView(View baseView, int id, int res_string, int color) {
		if (baseView != null) {
			FontTextView textView = (FontTextView) baseView.findViewById(id);
			if (textView != null) {
				textView.setText(res_string);
				textView.setTextColor(color);
			} else {
				Log.w("TAG", "updateFontTextView() textView = " + textView);
			}
		} else {
			Log.w("TAG", "updateFontTextView() baseView = " + baseView);
		}
	}

	/**
	 * Fills one included detail row: the title goes to text_1, the value to text_2, and the icon
	 * is replaced only when an id other than -1 is given. view must be non-null and contain text_1
	 * and text_2, because the casts and setText calls have no null checks.
	 */
	private void setView(final View view, int titleStringID, String text, int backgroundDrawableID) {
		((TextView) view.findViewById(R.id.text_1)).setText(view.getResources().getString(titleStringID));
		((TextView) view.findViewById(R.id.text_2)).setText(text);

		if (backgroundDrawableID != -1) {
			((ImageView) view.findViewById(R.id.driving_detail_row_icon)).setImageResource(backgroundDrawableID);
		}
	}

	@Override
	public void onClick(View v) {
		// Only the refresh button is handled, and it rebuilds the map and refills the values the
		// same way onResume does.
		switch (v.getId()) {
		case R.id.imageButtonRefresh:
			updateView();
			break;
		}
	}

	/**
	 * The map, POI, geocoder and key-authentication callbacks here and below have empty bodies;
	 * the route is drawn by the web page loaded in initMapView.
	 */
	@Override
	public void onReverseGeoCoderFailedToFindAddress(MapReverseGeoCoder arg0) {
	}

	@Override
	public void onReverseGeoCoderFoundAddress(MapReverseGeoCoder arg0, String arg1) {
	}

	@Override
	public void onCalloutBalloonOfPOIItemTouched(MapView arg0, MapPOIItem arg1) {
	}

	@Override
	public void onDraggablePOIItemMoved(MapView arg0, MapPOIItem arg1, MapPoint arg2) {
	}

	@Override
	public void onPOIItemSelected(MapView arg0, MapPOIItem arg1) {
	}

	@Override
	public void onMapViewCenterPointMoved(MapView arg0, MapPoint arg1) {
	}

	@Override
	public void onMapViewDoubleTapped(MapView arg0, MapPoint arg1) {
	}

	@Override
	public void onMapViewInitialized(MapView arg0) {
	}

	@Override
	public void onMapViewLongPressed(MapView arg0, MapPoint arg1) {
	}

	@Override
	public void onMapViewSingleTapped(MapView arg0, MapPoint arg1) {
	}

	@Override
	public void onMapViewZoomLevelChanged(MapView arg0, int arg1) {
	}

	@Override
	public void onDaumMapOpenAPIKeyAuthenticationResult(MapView arg0, int arg1, String arg2) {
	}

	@Override
	public void onCalloutBalloonOfPOIItemTouched(MapView arg0, MapPOIItem arg1, MapPOIItem.CalloutBalloonButtonType arg2) {
	}

	@Override
	public void onMapViewDragEnded(MapView arg0, MapPoint arg1) {
	}

	@Override
	public void onMapViewDragStarted(MapView arg0, MapPoint arg1) {
	}

	@Override
	public void onMapViewMoveFinished(MapView arg0, MapPoint arg1) {
	}
	
	@Override
	public void onUpdateView() {
		super.onUpdateView();
	}
	
	/**
	 * Needs the fragment view to exist, since initMapView and initView both look up children of
	 * getView(). Because getView() is non-null here, the mileage, distance, time and fuel texts
	 * skipped during onCreateView are written too.
	 */
	private void updateView() {
		if(recordData != null) {
			initMapView(recordData);
			initView(getView(),recordData);
		}
	}
	
	private void initMapView(MDrivingRecord recordData) {

		
		// The map fills the container's width and takes its height from the map_min_height
		// dimension.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				(int) getResources().getDimension(R.dimen.map_min_height));
		
		// Each call replaces the previous WebView in this container with a new one with the height from map_min_height.
		LinearLayout mapLayout = (LinearLayout) getView().findViewById(R.id.container_mapview);
		mapLayout.setVisibility(View.VISIBLE);
		
		// Removing and destroying the previous WebView keeps repeated refreshes from stacking
		// several maps in the container.
		if (webview != null) {
			mapLayout.removeView(webview);
			webview.destroy();
		}
		webview = new WebView(getActivity().getBaseContext());
		String strVIDID = recordData.getVidid();
		int tripID = recordData.getTripID();
		String PhoneNumber = V2PersonalPrefer
				.getMyPhoneNumber(getActivity().getApplicationContext());
		PhoneNumber = Tools.addHyphenToPhoneNumer(PhoneNumber);
		// The base address can be overridden with the viewcar.route system property. The query
		// carries the trip id as identy, the device code as vidCode and the hyphenated phone
		// number as phone.
		String url = System.getProperty("viewcar.route", "https://route-viewer.example/vdas/map/drivingLineApps.do") + "?identy=" + tripID +"&vidCode=" +strVIDID+"&phone=" + PhoneNumber;
		LogMgt.debug("map url : " + url);
		webview.setWebViewClient(new WebClient());  //새창열기 방지
		WebSettings set = webview.getSettings();
		set.setJavaScriptEnabled(true); //자바스크립트 사용 유/무
		set.setBuiltInZoomControls(true); // 지도 확대 축소 모양 보임 유/무
		webview.loadUrl(url); //url 불러오기
		webview.setId(R.id.web_view);
		webview.setScrollContainer(false);

		mapLayout.addView(webview, params);
		
	}
	
	/**
	 * Keeps every link the page follows inside this WebView by loading it here and returning true,
	 * which tells the WebView the navigation is already handled.
	 */
	class WebClient extends WebViewClient{
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url){ //새창방지
            view.loadUrl(url);
            return true;
        }
	}
}
