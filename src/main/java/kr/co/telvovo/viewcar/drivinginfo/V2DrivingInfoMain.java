package kr.co.telvovo.viewcar.drivinginfo;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import kr.co.telvovo.viewcar.AppMainActivity;
import kr.co.telvovo.viewcar.R;
import kr.co.telvovo.viewcar.model.MVehicleInfo;
import kr.co.telvovo.viewcar.model.VehicleInfoDBHelper;
import kr.co.telvovo.viewcar.suz.corp.config.VIDSharedPreference;
import kr.co.telvovo.viewcar.tools.ScreenNumMQTTNotification;
import kr.co.telvovo.viewcar.viewnavigator.FragmentNavigatorChild;

/**
 * Root page of the driving-info tab. Shows the trip totals of the selected vehicle for the last
 * week, month, three months and all time, and opens the period detail.
 */
public class V2DrivingInfoMain extends FragmentNavigatorChild implements View.OnClickListener {
	public static final String fTAG = "DRIVING_INFO_MAIN";

	/**
	 * Periods in days, as in V2DrivingInfoSummayDetail. ALL (-1) means no start limit.
	 */
	final static int WEEK = 7, MONTH = WEEK * 4, THREE_MONTH = MONTH * 3, ALL = -1;
	final static int[] PERIODS = { WEEK, MONTH, THREE_MONTH, ALL };
	final static int[] PERIOD_VIEWS = { R.id.text_driving_summary_week, R.id.text_driving_summary_month,
			R.id.text_driving_summary_three_month, R.id.text_driving_summary_all };
	final static int[] PERIOD_NAMES = { R.string.driving_info_period_week, R.string.driving_info_period_month,
			R.string.driving_info_period_three_month, R.string.driving_info_period_all };

	/**
	 * Same day format as the detail's queries; END_DATE is stored as "yyyy-MM-dd HH:mm:ss", so a
	 * day bound compares as text.
	 */
	SimpleDateFormat sdf3 = new SimpleDateFormat("yyyy-MM-dd");

	/**
	 * Totals of one set of trips, filled by VehicleInfoDBHelper from one aggregate row. time is in
	 * seconds; distacne and fuelUsage are stored units (1/1000 km, 1/1000 l); avgFuelEfficiency is
	 * distance over fuel when fuel was used, else the average stored efficiency (1/100 km/l), which
	 * fuelEfficiency always holds.
	 */
	public class RecordParceInfo {
		public int count = 0;
		public int time = 0;
		public int accTime = 0;
		public int deccTime = 0;
		public int fuelEfficiency = 0;
		public int avgFuelEfficiency = 0;
		public int fuelUsage = 0;
		public int distacne = 0;

		public RecordParceInfo() {
		}
	}

	public V2DrivingInfoMain() {
	}

	public static V2DrivingInfoMain newInstance() {
		return new V2DrivingInfoMain();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.v2_drivinginfo_main, container, false);
		view.findViewById(R.id.button_driving_summary_detail).setOnClickListener(this);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// A "driving detail" notification opens the detail once, like screen 20 on the health tab.
		if (AppMainActivity.mScreenNum == ScreenNumMQTTNotification.DRIVING_DETAIL) {
			AppMainActivity.mScreenNum = -1;
			pushFragment(V2DrivingInfoSummayDetail.newInstance(), true);
			return;
		}
		updateView();
	}

	@Override
	public void onUpdateView() {
		super.onUpdateView();
		setLayoutType(R.string.driving_info, AppMainActivity.LAYOUT_TAB_ROOT);
		updateView();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_driving_summary_detail:
			pushFragment(V2DrivingInfoSummayDetail.newInstance(), true);
			break;
		}
	}

	private void updateView() {
		if (getActivity() == null || getView() == null)
			return;
		VIDSharedPreference theShared = VIDSharedPreference.getInstance(getActivity().getApplicationContext());
		MVehicleInfo mInfo = theShared.getSelectedVehicleInfo();
		for (int i = 0; i < PERIODS.length; i++) {
			TextView text = (TextView) getView().findViewById(PERIOD_VIEWS[i]);
			if (mInfo == null) {
				text.setText(getString(PERIOD_NAMES[i]) + "\n" + getString(R.string.notify_add_vehicle));
			} else {
				text.setText(getString(PERIOD_NAMES[i]) + "\n" + formatSummary(getSummary(theShared.getDBHelper(), mInfo.id, PERIODS[i])));
			}
		}
	}

	/**
	 * Bounds as in the detail: from (cycle - 1) days ago to tomorrow, so today's trips count.
	 */
	private RecordParceInfo getSummary(VehicleInfoDBHelper db, int vehicleId, int cycle) {
		if (cycle == ALL) {
			// LIMIT -1 is no limit in SQLite, so every trip of the vehicle is summed.
			return db.getDrivingRecordSummaryInformationLimit(vehicleId, 0, -1);
		}
		Date end = new Date();
		end.setDate(end.getDate() + 1);
		Date start = new Date();
		start.setDate(start.getDate() - cycle + 1);
		return db.getDrivingRecordSummaryInformationBetween(vehicleId, sdf3.format(start), sdf3.format(end));
	}

	private String formatSummary(RecordParceInfo info) {
		if (info.count == 0)
			return getString(R.string.no_driving_record);
		int hh = info.time / 3600;
		int mm = info.time % 3600 / 60;
		String strTime = (hh > 0 ? hh + getString(R.string.hour) : "") + mm + getString(R.string.minute);
		float efficiency = info.fuelUsage != 0 ? info.avgFuelEfficiency : info.fuelEfficiency * 0.01f;
		DecimalFormat df = new DecimalFormat("#.#");
		return getString(R.string.driving_info_summary_format, info.count, df.format(info.distacne * 0.001f),
				strTime, df.format(efficiency), df.format(info.fuelUsage * 0.001f), info.accTime, info.deccTime);
	}
}
