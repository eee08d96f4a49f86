/*
 * Shows one selected vehicle's driving records for a chosen period: a paged trip list, totals and
 * averages, a safety grade with event counts, and fuel-efficiency bars per section. While no
 * scores are held, updateView starts a background fetch of server summaries keyed by the
 * searchType codes, and it then loads records from the local database through updateTripList. The
 * fetch hands its result back through handelr, which stores score and scoreSummary and calls
 * updateView again, so the summaries fill in on that later pass. updateTripList merges each page
 * into drivingRecordList, rebuilds the list, and feeds setList, setSafeSummary and the
 * setFuelSummary method that s_recent_data_cycle picks. The period radio buttons and a release
 * near the bottom of the scroll view drive the later reloads.
 */
package kr.co.telvovo.viewcar.drivinginfo;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import kr.co.telvovo.server.OnceMQTTComms;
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
import kr.co.telvovo.viewcar.vmodel.ScoreTemplate;
import kr.co.telvovo.viewcar.widget.FontTextView;

import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttPersistenceException;

/**
 * Acts as its own listener for the per-row detail buttons, the period radio group and touches on
 * the detail scroll view.
 */
public class V2DrivingInfoSummayDetail extends FragmentNavigatorChild implements View.OnClickListener, RadioGroup.OnCheckedChangeListener, View.OnTouchListener{
	private String TAG=V2DrivingInfoSummayDetail.class.getSimpleName();
	/**
	 * Count of distinct records held in drivingRecordList, reused as the database offset when the
	 * next page is requested.
	 */
	int trip_list_offset = 0;
	/**
	 * Page size for the first load; pages loaded by scrolling use RECORD_LIMIT instead.
	 */
	int INIT_RECORD_LIMIT = 20;
	int trip_list_limit = INIT_RECORD_LIMIT;
	int RECORD_LIMIT = 10;
	// searchType 배열의 인덱스
	final static public int DAY_1 = 0;
	final static public int DAY_2 = 1;
	final static public int DAY_3 = 2;
	final static public int DAY_4 = 3;
	final static public int DAY_5 = 4;
	final static public int DAY_6 = 5;
	final static public int DAY_7 = 6;
	/**
	 * DAY_ALL, WEEK_ALL_4, MONTH_ALL and YEAR_ALL are the four summaries whose safe scores are
	 * copied into score.
	 */
	final static public int DAY_ALL = 7;
	
	final static public int WEEK_1 = 8;
	final static public int WEEK_2 = 9;
	final static public int WEEK_3 = 10;
	final static public int WEEK_4 = 11;
	final static public int WEEK_ALL_4 = 12;
	final static public int WEEK_ALL_5 = 13;

	final static public int MONTH_1 = 14;
	final static public int MONTH_2 = 15;
	final static public int MONTH_3 = 16;
	final static public int MONTH_ALL = 17;
	
	final static public int YEAR_1 = 18;
	final static public int YEAR_2 = 19;
	final static public int YEAR_3 = 20;
	final static public int YEAR_4 = 21;
	final static public int YEAR_5 = 22;
	final static public int YEAR_ALL = 23;
	private ViewGroup mContentTable;
	
	/**
	 * Day-precision format used for query bounds and for the start string that record end dates
	 * are compared against in updateTripList.
	 */
	SimpleDateFormat sdf3 = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * Date label format for list rows, filled in RecordRowInfo.
	 */
	SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy.MM.dd");
	
	/**
	 * Records keyed by their end-date string, so they survive across pages and are shown sorted by
	 * that key in setList.
	 */
	private HashMap<String, MDrivingRecord> drivingRecordList = new HashMap<String, MDrivingRecord>();
	
	/**
	 * Period lengths in days: WEEK is 7, MONTH is 28 and THREE_MONTH is 84; the same values are
	 * the switch labels that pick a summary layout.
	 */
	final int WEEK = 7, MONTH = WEEK * 4, THREE_MONTH = MONTH * 3;
	/**
	 * Marks a period with no lower bound; updateTripList then starts from epoch zero.
	 */
	final int ALL = -1;
	private int s_recent_data_cycle = WEEK;	// 조회 주기
	public static V2DrivingInfoSummayDetail newInstance(){
		V2DrivingInfoSummayDetail newIns = new V2DrivingInfoSummayDetail();
		return newIns;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.v2_drivinginfo_state_detail, container, false);
		
		RadioGroup radiogroup = (RadioGroup)view.findViewById(R.id.radiogroup_select_period);
		radiogroup.setOnCheckedChangeListener(this);
		
		phoneNumber = Tools.addHyphenToPhoneNumer(V2PersonalPrefer.getMyPhoneNumber(getActivity().getApplicationContext()));
		
		// Touches on this scroll view are watched in onTouch to load further pages.
		ViewGroup detailContainer = (ScrollView)view.findViewById(R.id.detail_container);
		detailContainer.setOnTouchListener(this);
		return view;
	}
	public MVehicleInfo mInfo;
	String phoneNumber;
	
	@Override
	public void onResume() {
		super.onResume();
		AppMainActivity.mScreenNum = -1;	
		mInfo = VIDSharedPreference.getInstance(getActivity().getApplicationContext()).getSelectedVehicleInfo();
		setLayoutType(R.string.text_driving_state_detail, AppMainActivity.LAYOUT_TAB_ROOT);
		
		updateView();
	}

	private void updateFontTextView(View baseView, int id, String text) {
		if (baseView != null) {
			FontTextView textView = (FontTextView) baseView.findViewById(id);
			if (textView != null) {
				textView.setText(text);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.buttonDetail:
				// The record id was stored under this key by addRow; it is matched against held
				// records to open the detail screen.
				int dataID = (Integer)(v.getTag(R.id.buttonDetail));
				MDrivingRecord a = null;
				for(String s : drivingRecordList.keySet()){
					a = drivingRecordList.get(s);
					if(a.getId()==dataID)
					{
						break;
					}
				}
				pushFragment(V2DrivingInfoRecordDetail.newInstance(a), true);
				break;
		}
	}
	
	@Override
	public void onUpdateView() {
		super.onUpdateView();
		updateView();
		Log.d(TAG, "onUpdateView");
	}
	private void updateView(){
		if(getActivity() != null)
		{
			mInfo = VIDSharedPreference.getInstance(getActivity().getApplicationContext()).getSelectedVehicleInfo();
			// Fetching only while score is null means one successful fetch per fragment instance;
			// a failed fetch leaves score null, so the next updateView tries again.
			if(mInfo!=null && score == null)
			{
				mDevice = VIDSharedPreference.getInstance(getActivity().getApplicationContext()).getVIDeviceByVehicleID(mInfo.id);
				new Thread(new Runnable() {
					@Override
					public void run() {
						OnceMQTTComms web = new OnceMQTTComms(getActivity().getApplicationContext());
						try {
							final Map<String, ScoreTemplate> summary = web.getScore(mDevice.getVidecode(), mInfo.getPlatename());

							if(summary != null){
								// Slot order is year, day, four-week and month; setSafeSummary
								// reads slot 0 for ALL, 1 for WEEK, 2 for MONTH and 3 for
								// THREE_MONTH.
								final int[] newScore = new int[4];
								newScore[0] = summary.get(searchType[YEAR_ALL]).getSafeScore();
								newScore[1] = summary.get(searchType[DAY_ALL]).getSafeScore();
								newScore[2] = summary.get(searchType[WEEK_ALL_4]).getSafeScore();
								newScore[3] = summary.get(searchType[MONTH_ALL]).getSafeScore();
								// The runnable is queued before the message on the same handler,
								// so score and scoreSummary are set before the MSG_UPDATE_VIEW
								// pass runs updateView.
								handelr.post(new Runnable() {
									@Override
									public void run() {
										scoreSummary = summary;
										score = newScore;
									}
								});
								handelr.sendEmptyMessage(MSG_UPDATE_VIEW);
							}else{
								LogMgt.debug("scoreSummary == null");
							}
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
			// Runs at once, without waiting for the fetch, so the first pass shows the list path
			// that handles a null scoreSummary.
			updateTripList(trip_list_offset, trip_list_limit, true);
		}
	}

	/**
	 * 최기의 더미 데이터를 구성하는 테스트 위한 함수
	 */
	private List<MDrivingRecord> getDummyDrivingRecord() {
		List<MDrivingRecord> result = new ArrayList<MDrivingRecord>();
		for (int i = 0; i < s_recent_data_cycle * 2; i++) {
			MDrivingRecord record = new MDrivingRecord();
			int date = (int) (Math.random() * s_recent_data_cycle);
			Date now = new Date();
			now.setDate(-date);
			String startDate = Tools.OBDSimpleDateFormat.format(now);
			String endDate = Tools.OBDSimpleDateFormat.format(now);
			record.setStartDate(startDate);
			record.setEndDate(endDate);
			record.setFuelefficiency((int) (Math.random() * 2000));
			record.setAccCount((int) (Math.random() * 10));
			result.add(record);
		}
		return result;
	}
	
	/**
	 * Needs mInfo to be non-null; updateTripList checks that before calling.
	 */
	private List<MDrivingRecord> getRecordList(int offset, int limit){
		List<MDrivingRecord> lists = new ArrayList<MDrivingRecord>();
		VIDSharedPreference theShared = VIDSharedPreference
				.getInstance(getActivity().getApplicationContext());
		lists = theShared.getDBHelper().getDrivingRecordList(mInfo.id, offset, limit);
		return lists;
	}

	/**
	 * Returns null when no vehicle is selected, otherwise whatever the database helper returns for
	 * the date range.
	 */
	private List<MDrivingRecord> getRecordListBetween(String strStartDate,String strEndDate){
		List<MDrivingRecord> lists = null;
		if (mInfo != null) {
			VIDSharedPreference theShared = VIDSharedPreference
					.getInstance(getActivity().getApplicationContext());
			lists = theShared.getDBHelper().getDrivingRecordListBetween(mInfo.id, strStartDate, strEndDate);
		}
		return lists;
	}

	/**
	 * Counts of driving events for one record, or a zeroed accumulator when built with no
	 * argument, as setList and updateTripList do for totals.
	 */
	public class RecordSafeInfo {
		private int accCount;
		private int breakCount;
		private int deccCount;
		private int mobileUse;
		private int longOverSpeed;
		private int overSpeed;
		private int passAccident;
		private int zeroAccCount;
		private int zeroDeccCount;

		public RecordSafeInfo() {
			accCount = 0;
			breakCount = 0;
			deccCount = 0;
			mobileUse = 0;
			longOverSpeed = 0;
			overSpeed = 0;
			passAccident = 0;
			zeroAccCount = 0;
			zeroDeccCount = 0;
		}

		/**
		 * Fields the record has no source for stay 0; setList may replace the two zero counts with
		 * values from the extra-info table.
		 */
		public RecordSafeInfo(MDrivingRecord record) {
			accCount = record.getAccCount();
			breakCount = 0;
			deccCount = record.getDeccCount();
			mobileUse = 0;
			longOverSpeed = 0;
			overSpeed = 0;
			passAccident = 0;
			zeroAccCount = record.getSuddenStartCount();
			zeroDeccCount = record.getSuddenStop();
		}
	}

	/**
	 * Display values for one row, scaled from the stored integers; setList also uses an instance
	 * as the running total.
	 */
	public class RecordRowInfo {
		public long startTime = 0;
		public float fuelUsage = 0;
		public float distance = 0;
		public float fuelEfficiency = 0;
		public long time = 0;
		public int speed = 0;
		public float battery = 0;
		public int coolantTemp = 0;
		public String convDate = "";

		public RecordRowInfo() {
		}

		public RecordRowInfo(MDrivingRecord record) {
			// Stored values are scaled down, e.g. a distance of 12345 becomes 12.345 and a fuel
			// efficiency of 1234 becomes 12.34.
			float distance = record.getDistance() * 0.001f;
			float fuelEfficiency = record.getFuelefficiency() * 0.01f;
			float fuelUsage = record.getFuelUsage() * 0.001f;
			int speed = record.getMeanSpeed();
			float battery = record.getBatteryVoltage() * 0.01f;
			int coolantTemp = record.getCoolantTempaerature();
			this.distance = distance;
			this.fuelEfficiency = fuelEfficiency;
			this.fuelUsage = fuelUsage;
			this.speed = speed;
			this.battery = battery;
			this.coolantTemp = coolantTemp;
			this.convDate = "";
			String startDate = record.getStartDate();
			String endDate = record.getEndDate();
			// If the end date cannot be parsed, convDate stays empty and the row shows no date.
			try {
				Date d = Tools.OBDSimpleDateFormat.parse(endDate);
				this.convDate = sdf1.format(d);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			// time is the trip length in milliseconds and stays 0 when either date is null or
			// unparseable; startTime also keys the extra-info lookup.
			if (startDate != null && endDate != null) {
				try {
					Date start_date = Tools.OBDSimpleDateFormat
							.parse(startDate);
					Date end_date = Tools.OBDSimpleDateFormat.parse(endDate);
					this.startTime = start_date.getTime();
					this.time = end_date.getTime() - start_date.getTime();
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Adds one row per held record, newest key first, sums the totals, fills the summary text
	 * views and then the safety and fuel sections; it does nothing when recordData is null or
	 * empty.
	 */
	private void setList(LayoutInflater inflater, ViewGroup parent,
			HashMap<String, MDrivingRecord> recordData) {
		RecordSafeInfo totalInfo = new RecordSafeInfo();
		RecordRowInfo totalDrivingInfo = new RecordRowInfo();
		int maxFuelEfficiency = 0;
		int i = 0;
		SQLHelper sqlHelper = new SQLHelper(getActivity());
		
		if (recordData != null && recordData.size() > 0) {
			// Reverse key order puts later end dates first, since the keys are date strings.
			Map<String, MDrivingRecord> treeMap = new TreeMap<String, MDrivingRecord>(
					Collections.reverseOrder());
			treeMap.putAll(recordData);
			for (String key : treeMap.keySet()) {
				MDrivingRecord aRecord = treeMap.get(key);
				RecordRowInfo rowInfo = new RecordRowInfo(aRecord);
				RecordSafeInfo rowSafeInfo = new RecordSafeInfo(aRecord);
				// Extra info is looked up by the trip's start time in milliseconds; when present
				// it supplies the zero-start and zero-stop counts.
				SQLHelper.DrivingExtraInfo extraInfo = sqlHelper.getDrivingExtraInfo(rowInfo.startTime);
				if(extraInfo!=null){
					rowSafeInfo.zeroAccCount = extraInfo.zeroAcc;
					rowSafeInfo.zeroDeccCount = extraInfo.zeroDecc;
				}
				addRow(inflater, parent, rowInfo, aRecord.getId());
				totalInfo.accCount += rowSafeInfo.accCount;
				totalInfo.breakCount += rowSafeInfo.breakCount;
				totalInfo.deccCount += rowSafeInfo.deccCount;
				totalInfo.longOverSpeed += rowSafeInfo.longOverSpeed;
				totalInfo.mobileUse += rowSafeInfo.mobileUse;
				totalInfo.overSpeed += rowSafeInfo.overSpeed;
				totalInfo.passAccident += rowSafeInfo.passAccident;
				totalInfo.zeroAccCount += rowSafeInfo.zeroAccCount;
				totalInfo.zeroDeccCount += rowSafeInfo.zeroDeccCount;
				totalDrivingInfo.fuelEfficiency += rowInfo.fuelEfficiency;
				totalDrivingInfo.fuelUsage += rowInfo.fuelUsage;
				// Compared on the unscaled value; the maximum is scaled by 0.01 when handed to the
				// fuel summary.
				if (maxFuelEfficiency < aRecord.getFuelefficiency()) {
					maxFuelEfficiency = aRecord.getFuelefficiency();
				}
				totalDrivingInfo.speed += rowInfo.speed;
				totalDrivingInfo.distance += rowInfo.distance;
				totalDrivingInfo.time += rowInfo.time;
				totalDrivingInfo.battery += rowInfo.battery;
				// Coolant temperature keeps the highest value seen, not a sum.
				if (totalDrivingInfo.coolantTemp < rowInfo.coolantTemp) {
					totalDrivingInfo.coolantTemp = rowInfo.coolantTemp;
				}
				Log.d(TAG, "totalDrivingInfo.fuelEfficiency = "
						+ totalDrivingInfo.fuelEfficiency);
				i++;
			}
			
			int size = recordData.keySet().size();
			Log.d(TAG, "recordData.size() = " + recordData.keySet().size());
			// size is at least 1 here because of the guard above; averages divide the summed
			// scaled values, e.g. efficiencies 10.0 and 14.0 give 12.0.
			float avgFuelEfficiency = totalDrivingInfo.fuelEfficiency	/ size;
			float avgFuelUsage = totalDrivingInfo.fuelUsage / size;
			float notiFuelEfficiency = 0;
			
			// The vehicle fields hold the text NULL when unset; the public figure wins, the
			// compound one is used only when the plate lacks the marker text, and otherwise the
			// reference efficiency stays 0.
			if (!mInfo.getFuelEfficiency().equals("NULL")) {
				updateFontTextView(parent, R.id.tv_fuel_efficiency,
						getString(R.string.public_fuel_efficiency));
				notiFuelEfficiency = Float.parseFloat(mInfo
						.getFuelEfficiency());
			} else if (!mInfo.getCompoundFuelEfficiency().equals("NULL")
					&& !mInfo.getPlatename().contains("배차없음")) {
				updateFontTextView(parent, R.id.tv_fuel_efficiency,
						getString(R.string.compound_fuel_efficiency));
				notiFuelEfficiency = Float.parseFloat(mInfo
						.getCompoundFuelEfficiency());
			}

			// Splits total milliseconds, e.g. 5,400,000 gives hh 1 and mm 30; hours are shown only
			// when above zero.
			int hh = (int) (totalDrivingInfo.time / (60 * 60 * 1000));
			int mm = (int) ((totalDrivingInfo.time % (60 * 60 * 1000) / (60 * 1000)));
			String str_time = "";
			if (hh > 0) {
				str_time += hh + getString(R.string.hour);
			}
			str_time += mm + getString(R.string.minute);

			updateFontTextView(parent, R.id.text_distance,
					new DecimalFormat("#.#").format(totalDrivingInfo.distance));
			updateFontTextView(parent, R.id.text_time, str_time);
			updateFontTextView(parent, R.id.text_fuel_usage, new DecimalFormat(
					"#.#").format(totalDrivingInfo.fuelUsage));
			updateFontTextView(parent, R.id.text_average_speed, new DecimalFormat(
					"#.#").format((float) totalDrivingInfo.speed / recordData.size()));
			updateFontTextView(parent, R.id.text_battery_average, new DecimalFormat(
					"#.#").format(totalDrivingInfo.battery / recordData.size()));
			updateFontTextView(parent, R.id.text_max_cooling_temp,
						new DecimalFormat("#.#").format(totalDrivingInfo.coolantTemp));
			
			
			// setSafeSummary may overwrite totalInfo's counts with the server summary for the
			// period.
			setSafeSummary(parent, totalInfo,recordData.size());
			
			// ALL gives five yearly sections, THREE_MONTH three monthly, MONTH four weekly and
			// WEEK seven daily; the maximum is scaled to the same units as the averages.
			switch(s_recent_data_cycle){
				case ALL:
					setFuelSummaryAll(parent, notiFuelEfficiency, maxFuelEfficiency*0.01f);
					break;
				case THREE_MONTH:
					setFuelSummary3Month(parent, notiFuelEfficiency, maxFuelEfficiency*0.01f);
					break;
				case MONTH:
					setFuelSummaryMonth(parent, notiFuelEfficiency, maxFuelEfficiency*0.01f);
					break;
				case WEEK:
					setFuelSummaryWeek(parent, notiFuelEfficiency, maxFuelEfficiency*0.01f);
					break;
			}
			
			updateFontTextView(parent, R.id.text_avg_fuel_efficiency,
					new DecimalFormat("#.#").format(avgFuelEfficiency));
			updateFontTextView(parent, R.id.text_noti_fuel_efficiency, new DecimalFormat(
					"#.#").format(notiFuelEfficiency));
			updateFontTextView(parent, R.id.text_avg_fuel_usage, new DecimalFormat(
					"#.#").format(avgFuelUsage));

			
		}
	}

	/**
	 * Builds five yearly sections ending at the start of next year, labels them by two-digit year
	 * and draws them against the reference efficiency.
	 */
	private void setFuelSummaryAll(ViewGroup parent, float avgFuelEff, float maxFuelEff){
		// 최근 5년 단위로 조회
		float sectionFuelEfficiency[] = new float[5];// 오름차순으로..
		String sectionDay[] = new String[5];
		long sectionDate[] = new long[5+1];		// ex) 0 ~ 100, 100 ~ 200 이면 100 temp를 더해줘야 되므로 날짜는 +1.
		Date date = new Date();
		
		date.setHours(0);
		date.setMinutes(0);
		date.setSeconds(0);
		date.setMonth(0);
		date.setDate(1);
		// With the current year Y, the boundary becomes January 1 of Y+1; the loop then steps back
		// to January 1 of Y, Y-1, down to Y-4 at index 0.
		date.setYear(date.getYear()+1);
		sectionDate[5] = date.getTime();
		for(int i = 0; i < 5;i++){
			date.setYear(date.getYear()-1);
			sectionDate[4-i] = date.getTime();
		}
		
		for(int i = 0; i < sectionDate.length-1;i++){
			String format = "yy" + getString(R.string.year);// 년
			SimpleDateFormat _sdf = new SimpleDateFormat(format);
			sectionDay[i] = _sdf.format(new Date(sectionDate[i]));
			String startDate = sdf3.format(new Date(sectionDate[i]));
			String endDate = sdf3.format(new Date(sectionDate[i+1]));
			
			List<MDrivingRecord> sectionList = getRecordListBetween(startDate, endDate);
			sectionFuelEfficiency[i] = 0;
			if(sectionList.size() >0){
				for(int j = 0; j<sectionList.size();j++){
					sectionFuelEfficiency[i] += sectionList.get(j).getFuelefficiency()*0.01;
				}
				sectionFuelEfficiency[i] /= sectionList.size();
			}
		}
		// Index 0 is the oldest section, so it takes the five-years-back summary and index 4 the
		// current year.
		sectionFuelEfficiency[0] = (float)scoreSummary.get(searchType[YEAR_5]).getFuelEfficiency();
		sectionFuelEfficiency[1] = (float)scoreSummary.get(searchType[YEAR_4]).getFuelEfficiency();
		sectionFuelEfficiency[2] = (float)scoreSummary.get(searchType[YEAR_3]).getFuelEfficiency();
		sectionFuelEfficiency[3] = (float)scoreSummary.get(searchType[YEAR_2]).getFuelEfficiency();
		sectionFuelEfficiency[4] = (float)scoreSummary.get(searchType[YEAR_1]).getFuelEfficiency();
		updateFuelSummary(parent, sectionDay, sectionFuelEfficiency, avgFuelEff, maxFuelEff);
	}

	/**
	 * Builds three monthly sections ending at the first day of next month, labelled by month
	 * number.
	 */
	private void setFuelSummary3Month(ViewGroup parent, float avgFuelEff, float maxFuelEff){
		// 3개월 틀내에서 조회, 
		float sectionFuelEfficiency[] = new float[3];// 오름차순으로..
		String sectionDay[] = new String[3];
		long sectionDate[] = new long[3+1];		// ex) 0 ~ 100, 100 ~ 200 이면 100 temp를 더해줘야 되므로 날짜는 +1.
		Date date = new Date();
		
		date.setHours(0);
		date.setMinutes(0);
		date.setSeconds(0);
		// Date's setters normalize out-of-range months, so December plus one rolls into January of
		// the next year.
		date.setMonth(date.getMonth()+1);
		date.setDate(1);
		sectionDate[3] = date.getTime();
		for(int i = 0; i < 3;i++){
			date.setMonth(date.getMonth()-1);
			sectionDate[2-i] = date.getTime();
		}
		
		for(int i = 0; i < sectionDate.length-1;i++){
			String format = "MM" + getString(R.string.month);// 월
			SimpleDateFormat _sdf = new SimpleDateFormat(format);
			sectionDay[i] = _sdf.format(new Date(sectionDate[i]));
			String startDate = sdf3.format(new Date(sectionDate[i]));
			String endDate = sdf3.format(new Date(sectionDate[i+1]));
			
			Log.d(TAG, "startDate = "+ startDate);
			Log.d(TAG, "endDate = "+ endDate);
			
			List<MDrivingRecord> sectionList = getRecordListBetween(startDate, endDate);
			sectionFuelEfficiency[i] = 0;
			if(sectionList.size() >0){
				for(int j = 0; j<sectionList.size();j++){
					sectionFuelEfficiency[i] += sectionList.get(j).getFuelefficiency()*0.01;
				}
				sectionFuelEfficiency[i] /= sectionList.size();
			}
		}
		
		// Oldest month first, matching the ascending boundaries, so MONTH_3 fills index 0.
		sectionFuelEfficiency[0] = (float)scoreSummary.get(searchType[MONTH_3]).getFuelEfficiency();
		sectionFuelEfficiency[1] = (float)scoreSummary.get(searchType[MONTH_2]).getFuelEfficiency();
		sectionFuelEfficiency[2] = (float)scoreSummary.get(searchType[MONTH_1]).getFuelEfficiency();
		updateFuelSummary(parent, sectionDay, sectionFuelEfficiency, avgFuelEff, maxFuelEff);
	}
	
	/**
	 * Builds four seven-day sections ending at tomorrow's midnight, covering the last 28 days.
	 */
	private void setFuelSummaryMonth(ViewGroup parent, float avgFuelEff, float maxFuelEff){
		
		float sectionFuelEfficiency[] = new float[4];// 오름차순으로..
		String sectionDay[] = new String[4];
		long sectionDate[] = new long[4+1];		// ex) 0 ~ 100, 100 ~ 200 이면 100 temp를 더해줘야 되므로 날짜는 +1.
		Date date = new Date();
		
		date.setHours(0);
		date.setMinutes(0);
		date.setSeconds(0);
		// Using tomorrow's midnight as the upper boundary keeps today inside the newest section.
		date.setDate(date.getDate()+1);
		sectionDate[4] = date.getTime();
		for(int i = 0; i < 4;i++){
			date.setDate(date.getDate()-7);
			sectionDate[3-i] = date.getTime();
		}
		
		for(int i = 0; i < sectionDate.length-1;i++){
			// The F pattern gives the day-of-week-in-month count, so a section starting on the
			// 15th is labelled as week 3.
			String format = "MM" + getString(R.string.month)+"F" + getString(R.string.week);// 월
			SimpleDateFormat _sdf = new SimpleDateFormat(format);
			sectionDay[i] = _sdf.format(new Date(sectionDate[i]));
			String startDate = sdf3.format(new Date(sectionDate[i]));
			String endDate = sdf3.format(new Date(sectionDate[i+1]));

			Log.d(TAG, "startDate = "+ startDate);
			Log.d(TAG, "endDate = "+ endDate);
			
			List<MDrivingRecord> sectionList = getRecordListBetween(startDate, endDate);
			sectionFuelEfficiency[i] = 0;
			if(sectionList.size() >0){
				for(int j = 0; j<sectionList.size();j++){
					sectionFuelEfficiency[i] += sectionList.get(j).getFuelefficiency()*0.01;
					Log.d(TAG, "sectionFuelEfficiency[i] = "+ sectionFuelEfficiency[i]);
				}
				sectionFuelEfficiency[i] /= sectionList.size();
			}
		}
		// WEEK_4 is the oldest week and fills index 0.
		sectionFuelEfficiency[0] = (float)scoreSummary.get(searchType[WEEK_4]).getFuelEfficiency();
		sectionFuelEfficiency[1] = (float)scoreSummary.get(searchType[WEEK_3]).getFuelEfficiency();
		sectionFuelEfficiency[2] = (float)scoreSummary.get(searchType[WEEK_2]).getFuelEfficiency();
		sectionFuelEfficiency[3] = (float)scoreSummary.get(searchType[WEEK_1]).getFuelEfficiency();
		updateFuelSummary(parent, sectionDay, sectionFuelEfficiency, avgFuelEff, maxFuelEff);
	}
	
	/**
	 * Shows one label, value and bar per section and hides the rest of the seven slots; the arrays
	 * must have at most seven entries.
	 */
	private void updateFuelSummary(ViewGroup parent, String sectionDay[], float sectionFuelEfficiency[], float avgFuelEff, float maxFuelEff){
		int day_ids[] = {
				R.id.text_day_0, R.id.text_day_1, R.id.text_day_2,
				R.id.text_day_3, R.id.text_day_4, R.id.text_day_5,R.id.text_day_6 };
		int fuel_ids[] = {
				R.id.text_fuel_eff_0, R.id.text_fuel_eff_1,	R.id.text_fuel_eff_2, R.id.text_fuel_eff_3, R.id.text_fuel_eff_4, R.id.text_fuel_eff_5, R.id.text_fuel_eff_6};
		int graph_ids[] = {
				R.id.graph_fuel_0, R.id.graph_fuel_1, R.id.graph_fuel_2,
				R.id.graph_fuel_3, R.id.graph_fuel_4, R.id.graph_fuel_5, R.id.graph_fuel_6 };
		// Hiding all seven first clears slots left over from a longer period, e.g. seven daily
		// slots when switching to four weeks.
		for(int i  = 0; i < 7; i++){
			parent.findViewById(day_ids[i]).setVisibility(View.GONE);
			parent.findViewById(fuel_ids[i]).setVisibility(View.GONE);
			parent.findViewById(graph_ids[i]).setVisibility(View.GONE);
		}
		
		for (int i = 0; i < sectionDay.length; i++) {
			updateFontTextView(parent, day_ids[i], sectionDay[i]);
			parent.findViewById(day_ids[i]).setVisibility(View.VISIBLE);
		}
		for (int i = 0; i < sectionFuelEfficiency.length; i++) {
			updateFontTextView(parent, fuel_ids[i], new DecimalFormat(
					"#.#").format(sectionFuelEfficiency[i]));
			parent.findViewById(fuel_ids[i]).setVisibility(View.VISIBLE);
		}
		for (int i = 0; i < sectionFuelEfficiency.length; i++) {
			// Values are multiplied by 10 to get integer weights, e.g. 12.3, 15.0 and 20.0 become
			// 123, 150 and 200.
			updateGraph(parent, graph_ids[i], (int)(sectionFuelEfficiency[i]*10),(int)( 10 * avgFuelEff), (int)(10 * maxFuelEff));
			parent.findViewById(graph_ids[i]).setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Builds seven one-day sections ending at tomorrow's midnight, labelled by day name, with
	 * today as the last one.
	 */
	private void setFuelSummaryWeek(ViewGroup parent, float avgFuelEff, float maxFuelEff){

		float sectionFuelEfficiency[] = new float[7];	// 오름차순으로..
		String sectionDay[] = new String[7];
		long sectionDate[] = new long[7+1];		// ex) 0 ~ 100, 100 ~ 200 이면 100 temp를 더해줘야 되므로 날짜는 +1.
		Date date = new Date();
		
		date.setHours(0);
		date.setMinutes(0);
		date.setSeconds(0);
		date.setDate(date.getDate()+1);
		sectionDate[7] = date.getTime();
		for(int i = 0; i < 7;i++){
			// The offset is computed in int ms. The largest, at i = 6, is 604,800,000, which fits
			// in int.
			sectionDate[6-i] = (date.getTime()-(1000*60*60*24*(i+1)));
		}
		
		for(int i = 0; i < sectionDate.length-1;i++){
			// The E pattern gives the day-of-week name in the default locale.
			String format = "E";
			SimpleDateFormat _sdf = new SimpleDateFormat(format );
			sectionDay[i] = _sdf.format(new Date(sectionDate[i]));
			String startDate = sdf3.format(new Date(sectionDate[i]));
			String endDate = sdf3.format(new Date( sectionDate[i+1]));
			
			List<MDrivingRecord> sectionList = getRecordListBetween(startDate, endDate);
			sectionFuelEfficiency[i] = 0;
			if(sectionList.size() >0){
				for(int j = 0; j<sectionList.size();j++){
					sectionFuelEfficiency[i] += sectionList.get(j).getFuelefficiency()*0.01;
				}
				sectionFuelEfficiency[i] /= sectionList.size();
			}
		}
		
		// DAY_7 is the oldest day and fills index 0; DAY_1 is today at index 6.
		sectionFuelEfficiency[0] = (float)scoreSummary.get(searchType[DAY_7]).getFuelEfficiency();
		sectionFuelEfficiency[1] = (float)scoreSummary.get(searchType[DAY_6]).getFuelEfficiency();
		sectionFuelEfficiency[2] = (float)scoreSummary.get(searchType[DAY_5]).getFuelEfficiency();
		sectionFuelEfficiency[3] = (float)scoreSummary.get(searchType[DAY_4]).getFuelEfficiency();
		sectionFuelEfficiency[4] = (float)scoreSummary.get(searchType[DAY_3]).getFuelEfficiency();
		sectionFuelEfficiency[5] = (float)scoreSummary.get(searchType[DAY_2]).getFuelEfficiency();
		sectionFuelEfficiency[6] = (float)scoreSummary.get(searchType[DAY_1]).getFuelEfficiency();
		updateFuelSummary(parent, sectionDay, sectionFuelEfficiency, avgFuelEff, maxFuelEff);
	}
	
	/**
	 * Sets a string resource and a text colour, logging a warning when the base view or the text
	 * view is missing.
	 */
	private void updateFontTextView(View baseView, int id, int res_string,
			int color) {
		if (baseView != null) {
			FontTextView textView = (FontTextView) baseView.findViewById(id);
			if (textView != null) {
				textView.setText(res_string);
				textView.setTextColor(color);
			} else {
				Log.w(TAG, "updateFontTextView() textView = " + textView);
			}
		} else {
			Log.w(TAG, "updateFontTextView() baseView = " + baseView);
		}
	}
	

	int[] score = null;
	/**
	 * Keys of the server summary map; the index constants above point into this array.
	 */
	String[] searchType = 
		{"D1", "D2", "D3", "D4", "D5", "D6", "D7", "DA",
			"W1","W2", "W3", "W4", "WA4", "WA5",
			"M1", "M2", "M3", "MA",
			"Y1", "Y2", "Y3", "Y4", "Y5","YA"};
	/**
	 * Written only from the runnable posted to handelr; setList and the fuel summary methods read
	 * it without a null check, so updateTripList calls them only when it is set.
	 */
	Map<String, ScoreTemplate> scoreSummary;
	/**
	 * 평가등급 1 : 80~100	2 : 70~79	3 : 60~69	4 : 50~59	5 : 1~49	(0 이하는 1)
	 */
	private void setSafeSummary(ViewGroup parent, RecordSafeInfo totalInfo, int dataSize) {
		// Without scores the grade label is blanked but the event counts and bars below are still
		// drawn.
		if (score != null) {
			int safeScore = 0;
			// The default branch covers ALL; each branch swaps the locally summed counts for the
			// server totals of that period and zeroes the four counts the server summary does not
			// supply.
			switch(s_recent_data_cycle){
				default:
					safeScore = score[0];
					if(scoreSummary != null){
						// 연간
						totalInfo.accCount = scoreSummary.get(searchType[YEAR_ALL]).getAccCount();
						totalInfo.deccCount = scoreSummary.get(searchType[YEAR_ALL]).getDeccCount();
						totalInfo.longOverSpeed = 0;
						totalInfo.passAccident = 0;
						totalInfo.overSpeed = 0;
						totalInfo.mobileUse = 0;
						totalInfo.zeroAccCount = scoreSummary.get(searchType[YEAR_ALL]).getSuddenStart();
						totalInfo.zeroDeccCount = scoreSummary.get(searchType[YEAR_ALL]).getSuddenStrop();
					}
					break;
				case THREE_MONTH:
					safeScore = score[3];
					if(scoreSummary != null){
						totalInfo.accCount = scoreSummary.get(searchType[MONTH_ALL]).getAccCount();
						totalInfo.deccCount = scoreSummary.get(searchType[MONTH_ALL]).getDeccCount();
						totalInfo.longOverSpeed = 0;
						totalInfo.passAccident = 0;
						totalInfo.overSpeed = 0;
						totalInfo.mobileUse = 0;
						totalInfo.zeroAccCount = scoreSummary.get(searchType[MONTH_ALL]).getSuddenStart();
						totalInfo.zeroDeccCount = scoreSummary.get(searchType[MONTH_ALL]).getSuddenStrop();
					}
					break;
				case MONTH:
					safeScore = score[2];
					if(scoreSummary != null){
						totalInfo.accCount = scoreSummary.get(searchType[WEEK_ALL_4]).getAccCount();
						totalInfo.deccCount = scoreSummary.get(searchType[WEEK_ALL_4]).getDeccCount();
						totalInfo.longOverSpeed = 0;
						totalInfo.passAccident = 0;
						totalInfo.overSpeed = 0;
						totalInfo.mobileUse = 0;
						totalInfo.zeroAccCount = scoreSummary.get(searchType[WEEK_ALL_4]).getSuddenStart();
						totalInfo.zeroDeccCount = scoreSummary.get(searchType[WEEK_ALL_4]).getSuddenStrop();
					}
						break;
				case WEEK:
					safeScore = score[1];
					if(scoreSummary != null){
						totalInfo.accCount = scoreSummary.get(searchType[DAY_ALL]).getAccCount();
						totalInfo.deccCount = scoreSummary.get(searchType[DAY_ALL]).getDeccCount();
						totalInfo.longOverSpeed = 0;
						totalInfo.passAccident = 0;
						totalInfo.overSpeed = 0;
						totalInfo.mobileUse = 0;
						totalInfo.zeroAccCount = scoreSummary.get(searchType[DAY_ALL]).getSuddenStart();
						totalInfo.zeroDeccCount = scoreSummary.get(searchType[DAY_ALL]).getSuddenStrop();
					}
				}

			// A score of 75 falls to grade 2; scores of 0 or below show the grade 1 text and
			// colour.
			if (safeScore >= 80) {
				updateFontTextView(getView(), R.id.text_state_violation,
						R.string.text_safe_simple_1,
						getResources().getColor(R.color.text_color_safe_1));
			} else if (safeScore >= 70) {
				updateFontTextView(getView(), R.id.text_state_violation,
						R.string.text_safe_simple_2,
						getResources().getColor(R.color.text_color_safe_2));
			} else if (safeScore >= 60) {
				updateFontTextView(getView(), R.id.text_state_violation,
						R.string.text_safe_simple_3,
						getResources().getColor(R.color.text_color_safe_3));
			} else if (safeScore >= 50) {
				updateFontTextView(getView(), R.id.text_state_violation,
						R.string.text_safe_simple_4,
						getResources().getColor(R.color.text_color_safe_4));
			} else if (safeScore > 0) {
				updateFontTextView(getView(), R.id.text_state_violation,
						R.string.text_safe_simple_5,
						getResources().getColor(R.color.text_color_safe_5));
			}else{
				updateFontTextView(getView(), R.id.text_state_violation,
						R.string.text_safe_simple_1,
						getResources().getColor(R.color.text_color_safe_1));
			}
		} else {
			updateFontTextView(parent, R.id.text_state_violation, "");
		}
		
		// breakCount is left out of the total and has no text view.
		int total = totalInfo.accCount + totalInfo.deccCount
				+ totalInfo.longOverSpeed + totalInfo.passAccident
				+ totalInfo.overSpeed + totalInfo.zeroAccCount
				+ totalInfo.zeroDeccCount + totalInfo.mobileUse;
		updateFontTextView(parent, R.id.text_violation, "" + total);
		updateFontTextView(parent, R.id.text_acc_time, ""+ totalInfo.accCount);
		updateFontTextView(parent, R.id.text_decc_time, ""+ totalInfo.deccCount);
		updateFontTextView(parent, R.id.text_long_acc_time, ""+ totalInfo.longOverSpeed);
		updateFontTextView(parent, R.id.text_pass_accident_time, ""+ totalInfo.passAccident);
		updateFontTextView(parent, R.id.text_over_speed, ""+ totalInfo.overSpeed);
		updateFontTextView(parent, R.id.text_mobile_use_time, "" + totalInfo.mobileUse);
		updateFontTextView(parent, R.id.text_zero_acc_time, "" + totalInfo.zeroAccCount);
		updateFontTextView(parent, R.id.text_zero_decc_time, ""+ totalInfo.zeroDeccCount);
		
		// 어짜피 지금수치와  0보다 커야되는건 당연함.
		int max = 15;	// 하얀색을 위해 최소치 15를 잡음 
		// The largest count becomes the bar scale, e.g. acc 3 and decc 20 give max 20, while
		// counts all below 15 keep 15.
		if(max < totalInfo.accCount)
		{
			max = totalInfo.accCount;		
		}
		if(max < totalInfo.breakCount)
		{
			max = totalInfo.breakCount;		
		}
		if(max < totalInfo.deccCount)
		{
			max = totalInfo.deccCount;		
		}
		if(max < totalInfo.longOverSpeed)
		{
			max = totalInfo.longOverSpeed;		
		}
		if(max < totalInfo.mobileUse)
		{
			max = totalInfo.mobileUse;		
		}
		if(max < totalInfo.overSpeed)
		{
			max = totalInfo.overSpeed;		
		}
		if(max < totalInfo.passAccident)
		{
			max = totalInfo.passAccident;		
		}
		if(max < totalInfo.zeroAccCount)
		{
			max = totalInfo.zeroAccCount;		
		}
		if(max < totalInfo.zeroDeccCount)
		{
			max = totalInfo.zeroDeccCount;		
		}
		
		// Passing 0 as the recommended value leaves only the now bar and the remainder, e.g. 3 of
		// 20 gives weights 3, 0 and 17.
		updateGraph(parent, R.id.graph_acc_time, totalInfo.accCount,0, max);
		updateGraph(parent, R.id.graph_decc_time, totalInfo.deccCount,0, max);
		updateGraph(parent, R.id.graph_long_over_speed, totalInfo.longOverSpeed,0, max);
		updateGraph(parent, R.id.graph_mobile_use, totalInfo.mobileUse,0, max);
		updateGraph(parent, R.id.graph_over_speed, totalInfo.overSpeed,0, max);
		updateGraph(parent, R.id.graph_pass_accident,totalInfo.passAccident,0, max);
		updateGraph(parent, R.id.graph_zero_acc_time, totalInfo.zeroAccCount,0, max);
		updateGraph(parent, R.id.graph_zero_decc_time, totalInfo.zeroDeccCount,0, max);
	}

	/**
	 * Sets three layout weights inside the graph view: the current value, the gap up to the
	 * recommended value and the rest up to total, each clamped at 0; e.g. 123, 150 and 200 give
	 * 123, 27 and 50.
	 */
	private void updateGraph(ViewGroup parent, int res_id, int now,
			int recommand, int total) {
		View parentView = parent.findViewById(res_id);
		LinearLayout bar_now = (LinearLayout) parentView.findViewById(R.id.bar_now);
		LinearLayout bar_recommand = (LinearLayout) parentView.findViewById(R.id.bar_recommand);
		LinearLayout bar_total = (LinearLayout) parentView.findViewById(R.id.bar_total);
		float weight_now = now;
		float weight_recommand = recommand - now;
		if (weight_recommand < 0) {
			weight_recommand = 0;
		}
		float weight_total;
		if (recommand > now) {
			weight_total = total - recommand;
		} else {
			weight_total = total - now;
		}
		if (weight_total < 0) {
			weight_total = 0;
		}
		LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) bar_now.getLayoutParams();
		param.weight = weight_now; // now bar
		bar_now.setLayoutParams(param);
		LinearLayout.LayoutParams param1 = (LinearLayout.LayoutParams) bar_recommand.getLayoutParams();
		param1.weight = weight_recommand; // recommand bar
		bar_recommand.setLayoutParams(param1);
		LinearLayout.LayoutParams param2 = (LinearLayout.LayoutParams) bar_total.getLayoutParams();
		param2.weight = weight_total; // total bar
		bar_total.setLayoutParams(param2);
	}
	
	/**
	 * Inflates one table row with date, distance and efficiency and appends it to the list
	 * container, which it also caches in mContentTable for later clearing.
	 */
	private void addRow(LayoutInflater inflater, ViewGroup parent, RecordRowInfo info, int dataID) 
	{
			mContentTable=(ViewGroup)parent.findViewById(R.id.listRecord);
			View row = inflater.inflate(R.layout.v2_view_table_row_t_t_t_b, mContentTable, false);
			((TextView)row.findViewById(R.id.text_1)).setText(info.convDate);
			((TextView)row.findViewById(R.id.text_2)).setText(new DecimalFormat("#.#").format(info.distance)+" km");
			((TextView)row.findViewById(R.id.text_3)).setText(new DecimalFormat("#.#").format(info.fuelEfficiency)+" km/L");
			Button button = (Button)row.findViewById(R.id.buttonDetail);
			// The record id is read back in onClick under the same key.
			button.setTag(R.id.buttonDetail, dataID);
			button.setOnClickListener(this);
			mContentTable.addView(row);
	}

	public void sortDrivingRecordByDay()
	{
	}
	/**
	 * Changing the period drops the held records, so the list and summaries are loaded again for
	 * the new cycle.
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) 
	{
		drivingRecordList.clear();
		trip_list_offset = 0;
		// An id outside these four leaves the period unchanged and does not reload.
		switch(checkedId)
		{
		case R.id.radio0: 
			s_recent_data_cycle=WEEK;
			updateView();
			break;
		case R.id.radio1: 
			s_recent_data_cycle=MONTH;
			updateView();
			break;
		case R.id.radio2: 
			s_recent_data_cycle=THREE_MONTH;
			updateView();
			break;
		case R.id.radio3: 
			s_recent_data_cycle=ALL;
			updateView();
			break;
		}
	}
	
	private MVIDevice mDevice;
	
	/**
	 * Fetches the next page from the database, keeps records ending inside the period, then
	 * rebuilds the list and summaries; is_force does not change the path.
	 */
	private void updateTripList(int offset, int limit, boolean is_force) {
		if(getActivity() != null && mInfo != null){
			Date today = new Date();
			// Tomorrow's date is the upper bound, so records ending today are inside the period.
			today.setDate(today.getDate() + 1);
			Date startDate = new Date();
			if (s_recent_data_cycle != ALL) {
				// Counting today as day one, e.g. WEEK on the 10th gives a start of the 4th, seven
				// days in all.
				startDate.setDate(startDate.getDate() - s_recent_data_cycle + 1);
			} else {
				startDate.setTime(0);// 1970.01.01 부터 오늘까지.
			}
			String strStartDate = sdf3.format(startDate);
			String strEndDate = sdf3.format(today);
			Log.d(TAG, "strStartDate = " + strStartDate);
			Log.d(TAG, "strEndDate = " + strEndDate);
			
			List<MDrivingRecord> aNewList = getRecordList(offset,limit);
			for(MDrivingRecord a : aNewList){
				// Records are keyed by end date, so a later record with the same end date replaces
				// the earlier one. Only records that end in the period are held, and the paging
				// offset below is then the count of distinct keys, not of rows fetched.
				if (a.getEndDate().compareTo(strStartDate) >= 0)
					drivingRecordList.put(a.getEndDate(), a);
			}
			sortDrivingRecordByDay();
			
			// Set after the merge so the next page starts after the distinct records already held.
			trip_list_offset = drivingRecordList.keySet().size();

			// The whole list is rebuilt from drivingRecordList each time; on the first call
			// mContentTable is still null and nothing is cleared.
			if (mContentTable != null) {
				mContentTable.removeAllViews();
			}
			// Until the server summary arrives, this takes the placeholder path even when records
			// exist.
			if (drivingRecordList != null && drivingRecordList.size() > 0 && scoreSummary != null) {
				setList(getActivity().getLayoutInflater(),
						(ViewGroup) getView(), drivingRecordList);
			} else {
				mContentTable = (ViewGroup) getView().findViewById(R.id.listRecord);
				View row = getActivity().getLayoutInflater().inflate(
						R.layout.v2_view_table_row_t, mContentTable, false);
				((TextView) row.findViewById(R.id.text_1)).setText(getResources()
						.getString(R.string.no_driving_record));
				mContentTable.addView(row);
				RecordSafeInfo totalInfo = new RecordSafeInfo();
				// Starts from zero counts, which setSafeSummary replaces with server totals when
				// scoreSummary is set.
				setSafeSummary((ViewGroup) getView(), totalInfo,1);
				updateFontTextView(getView(), R.id.text_avg_fuel_efficiency,"0.0");
				updateFontTextView(getView(), R.id.text_avg_fuel_usage, "0");
				
				float notiFuelEfficiency = 0;
				if (!mInfo.getFuelEfficiency().equals("NULL")) {
					updateFontTextView(getView(), R.id.tv_fuel_efficiency,
							getString(R.string.public_fuel_efficiency));
					notiFuelEfficiency = Float.parseFloat(mInfo.getFuelEfficiency());
				} else if (!mInfo.getCompoundFuelEfficiency().equals("NULL")
						&& !mInfo.getPlatename().contains("배차없음")) {
					updateFontTextView(getView(), R.id.tv_fuel_efficiency,
							getString(R.string.compound_fuel_efficiency));
					notiFuelEfficiency = Float.parseFloat(mInfo.getCompoundFuelEfficiency());
				}

				// The fuel sections read scoreSummary, so they are drawn only once it is set.
				if(scoreSummary != null){
					updateFontTextView(getView(), R.id.text_noti_fuel_efficiency,new DecimalFormat("#.#").format(notiFuelEfficiency));
					switch(s_recent_data_cycle){
					case ALL:
						// With no records, the reference efficiency serves as both the average
						// line and the scale maximum.
						setFuelSummaryAll((ViewGroup) getView(), notiFuelEfficiency, notiFuelEfficiency);
						break;
					case THREE_MONTH:
						setFuelSummary3Month((ViewGroup) getView(), notiFuelEfficiency, notiFuelEfficiency);
						break;
					case MONTH:
						setFuelSummaryMonth((ViewGroup) getView(), notiFuelEfficiency, notiFuelEfficiency);
						break;
					case WEEK:
						setFuelSummaryWeek((ViewGroup) getView(), notiFuelEfficiency, notiFuelEfficiency);
						break;
					}
				}
			}
		}
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (v.getId()) {
		case R.id.detail_container:
			// Only the release of a touch is checked, so a page loads at most once per gesture.
			if (event.getAction() == MotionEvent.ACTION_UP) {
				ScrollView t = (ScrollView) v;
				int ph = t.getHeight();
				int ch = t.getChildAt(0).getHeight();
				// Loads more when the scroll offset passes child height minus 1.1 times the view
				// height, e.g. 1000 and 3000 give a threshold of 1900 out of a maximum scroll of
				// 2000.
				int s = t.getScrollY();
				// 스크롤이 끝 부근에 닿으면 다음 기록을 더 불러옴
				if (ch - ph * 1.1f < s) {
					Log.d(TAG, "trip_list_offset = " + trip_list_offset);
						updateTripList(trip_list_offset, RECORD_LIMIT, false);
				}
			}
			break;

		}
		// Returning false lets the scroll view handle the touch normally.
		return false;
	}
	
	/**
	 * Created with the fragment, so it posts to the looper of the thread that constructs the
	 * fragment; the fetch thread uses it to hand results back.
	 */
	Handler handelr = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_UPDATE_VIEW:
				updateView();
				break;
			}
		}
	};
	/**
	 * Message code that makes the handler run updateView.
	 */
	final int MSG_UPDATE_VIEW = 10001;
}
