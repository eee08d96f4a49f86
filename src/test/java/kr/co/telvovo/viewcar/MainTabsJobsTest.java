/*
 * Drives the app under Robolectric from launch to the main screen's tabs, with one vehicle
 * registered. It steps the UI through host.App scripts and checks the results in Phone.dongle, in
 * Phone.server.state, in the local vehicle database, in the per-plate preferences and in the views
 * shown. Before each test, phone() sets up the Phone and registers the vehicle, and off() ends it
 * after. Whatever a test must have in place at startup, such as stored codes, dongle fault codes,
 * trips or an edited vehicle record, is arranged before launch(). The helpers turn door broadcasts
 * and table rows into lists that the assertions compare.
 */
package kr.co.telvovo.viewcar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;
import host.App;
import host.BackEndServer;
import host.Phone;
import host.PhoneServices;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import kr.co.telvovo.service.VehicleFrontEndService;
import kr.co.telvovo.service.monitor.CurrentTripListener;
import kr.co.telvovo.service.monitor.VehicleMonitorService;
import kr.co.telvovo.viewcar.model.MDTC;
import kr.co.telvovo.viewcar.model.MDrivingRecord;
import kr.co.telvovo.viewcar.model.MVehicleInfo;
import kr.co.telvovo.viewcar.model.VehicleInfoDBHelper;
import kr.co.telvovo.viewcar.parking.V2ParkingAlramService;
import kr.co.telvovo.viewcar.suz.corp.config.VIDSharedPreference;
import kr.co.telvovo.viewcar.tools.Tools;
import org.codehaus.jackson.node.ObjectNode;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/**
 * The jobs of the main screen and its tabs, from the launcher with a vehicle registered, against the dongle's
 * and the back end's stand-ins: the door slider, the health check and its history, driving info, parking and
 * the parking timer; then the rules and refusals they rest on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, shadows = PhoneServices.class)
public class MainTabsJobsTest {
	/**
	 * One day in milliseconds, used as an offset for day(); for example -2 * DAY dates a row two
	 * days before now.
	 */
	private static final long DAY = 86400000L;
	private Context ctx;
	/**
	 * The vehicle that phone() registers. Its id links stored fault codes and driving records to
	 * it, and a test may edit it and save it again before launch().
	 */
	private MVehicleInfo vehicle;
	/**
	 * Set only by launch(), so text(), shownCodes() and zoomLevel() need launch() to have run
	 * first.
	 */
	private App app;

	@Before
	public void phone() throws Exception {
		ctx = RuntimeEnvironment.getApplication();
		// The phone must be set up before registerVehicle, which writes the vehicle into it.
		Phone.setUp(RuntimeEnvironment.getApplication());
		vehicle = Phone.registerVehicle(ctx);
	}

	@After
	public void off() {
		Phone.tearDown();
	}

	/** The launcher, then the main screen once its front end is linked to the dongle. */
	private void launch() throws Exception {
		app = new App().launch();
		// The null check covers the time before the front-end service has been created; the wait
		// ends only once it is both present and connected to the dongle.
		assertTrue(app.waitFor(() -> {
			VehicleFrontEndService s = PhoneServices.get(VehicleFrontEndService.class);
			return s != null && s.isConnected();
		}, 10));
	}

	private List<Integer> doorStates() {
		// A copy-on-write list lets the receiver add states while waitFor conditions and
		// assertions iterate over the same list.
		List<Integer> states = new CopyOnWriteArrayList<>();
		// Tests call this before launch(), so the receiver is already registered when the first
		// TRYING broadcast is sent.
		ctx.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context c, Intent intent) {
				// A broadcast without a state extra is recorded as -1, so it can never match a
				// door state constant.
				states.add(intent.getIntExtra("state", -1));
			}
		}, new IntentFilter(DoorCommandHandler.ACTION_DOOR_STATE));
		return states;
	}

	private VehicleInfoDBHelper db() {
		return VIDSharedPreference.getInstance(ctx).getDBHelper();
	}

	private SharedPreferences platePrefs() {
		// The preferences file is named after the registered vehicle's plate, the same plate that
		// starts the door toasts; the parking spot and parking options are read from it.
		return ctx.getSharedPreferences("12GA3456", Context.MODE_PRIVATE);
	}

	private String text(String id) {
		// Throws ClassCastException if the view with that id is not a TextView.
		return ((TextView) app.find(id)).getText().toString();
	}

	private static String day(long offset) {
		// Formats now plus the offset in the app's OBD date format, which is the form used for
		// check dates and for server dates in these tests.
		return Tools.OBDSimpleDateFormat.format(new Date(System.currentTimeMillis() + offset));
	}

	private void storedCode(String code, String checked) {
		// Builds a fault-code row whose issue date and check date are both `checked`. Its
		// description is derived from the code and it is linked to the registered vehicle, so the
		// history screen lists it.
		MDTC d = new MDTC();
		d.setDtc_code(code);
		d.setDtc_desc(code + " description");
		d.setDrivingInfo_id(vehicle.id);
		d.setCheck_date(checked);
		d.setIssue_date(checked);
		db().temporaryAddNewistDTC(d);
	}

	private List<String> shownCodes() {
		List<String> codes = new ArrayList<>();
		// Reads the code text of each row in view order, so the list follows whatever sort the
		// screen currently applies.
		ViewGroup table = (ViewGroup) app.find("content");
		for (int i = 0; i < table.getChildCount(); i++)
			codes.add(((TextView) table.getChildAt(i).findViewById(R.id.text_3)).getText().toString());
		return codes;
	}

	// The door slider

	@Test
	public void doorSliderUnlocksAndLocksTheCar() throws Exception {
		List<Integer> states = doorStates();
		launch();
		// A left swipe asks for the doors to open. The dongle must end up unlocked, with only
		// TRYING and then OPENED broadcast and one toast that carries the plate.
		app.step("swipe:door_slider=left");
		assertTrue(app.waitFor(() -> states.contains(DoorCommandHandler.DOOR_STATE_OPENED), 10));
		assertFalse(Phone.dongle.locked);
		assertEquals(Arrays.asList(DoorCommandHandler.DOOR_STATE_TRYING, DoorCommandHandler.DOOR_STATE_OPENED), states);
		assertEquals(Arrays.asList("12GA3456의\n" + ctx.getString(R.string.message_door_open)), app.toasts());
		// Cleared so that the next comparison sees only the broadcasts sent for the lock request.
		states.clear();
		app.step("swipe:door_slider=right");
		assertTrue(app.waitFor(() -> states.contains(DoorCommandHandler.DOOR_STATE_CLOSED), 10));
		assertTrue(Phone.dongle.locked);
		assertEquals(Arrays.asList(DoorCommandHandler.DOOR_STATE_TRYING, DoorCommandHandler.DOOR_STATE_CLOSED), states);
		assertEquals(Arrays.asList("12GA3456의\n" + ctx.getString(R.string.message_door_close)), app.toasts());
	}

	@Test
	public void doorIsRefusedForAVehicleWithoutBcmSupport() throws Exception {
		// With bcmsupport "N" the open is refused before any door command is sent: there is no
		// broadcast, the dongle stays locked and the error toast is shown.
		vehicle.setBcmsupport("N");
		// Saved before launch() so the main screen reads the edited record.
		db().saveOrUpdateVehicleInfo(vehicle);
		List<Integer> states = doorStates();
		launch();
		app.step("swipe:door_slider=left", "wait:1");
		assertEquals(Arrays.asList("12GA3456의\n" + ctx.getString(R.string.message_error_door_open)), app.toasts());
		assertTrue(Phone.dongle.locked);
		assertTrue(states.isEmpty());
	}

	@Test
	public void doorRefusalsOfTheDongleAreShown() throws Exception {
		List<Integer> states = doorStates();
		launch();
		Phone.dongle.flash[0x3A0000] = 0; // door control turned off in the device
		app.step("swipe:door_slider=left");
		assertTrue(app.waitFor(() -> states.contains(DoorCommandHandler.DOOR_STATE_NOT_INFO), 10));
		assertTrue(Phone.dongle.locked);
		// Refusal toasts put a newline straight after the plate, while success and error toasts
		// put "의" between them.
		assertEquals(Arrays.asList("12GA3456\n" + ctx.getString(R.string.message_door_open_fail_set_dont_use_open_close_door)), app.toasts());
		// Door control is turned back on and the dongle starts unlocked but in power saving, so
		// the lock request is refused with the power-saving message and the doors stay unlocked.
		Phone.dongle.flash[0x3A0000] = 1;
		Phone.dongle.locked = false;
		Phone.dongle.powerSaving = true;
		states.clear();
		app.step("swipe:door_slider=right");
		assertTrue(app.waitFor(() -> states.contains(DoorCommandHandler.DOOR_STATE_NOT_INFO), 10));
		assertFalse(Phone.dongle.locked);
		assertEquals(Arrays.asList("12GA3456\n" + ctx.getString(R.string.message_door_open_close_fail_set_power_saving_mode)), app.toasts());
	}

	// The health check

	@Test
	public void healthCheckReadsLooksUpStoresAndShowsTheFaultCodes() throws Exception {
		// P0300 is expected as an urgent engine code and P0700 as a non-urgent transmission code.
		Phone.dongle.faultCodes.addAll(Arrays.asList("P0700", "P0300"));
		launch();
		app.step("click:tab_health_check", "click:btn_healthcheck");
		assertTrue(app.waitFor(() -> app.topDialog() != null && app.screen().contains("P0300"), 20));
		String dialog = app.screen();
		assertTrue(dialog, dialog.contains("Random or multiple cylinder misfire detected"));
		assertTrue(dialog, dialog.contains("긴급한 정비가 필요합니다."));
		// Each stored code gets a part name and an emergency flag: 1 for P0300 and 0 for P0700.
		List<MDTC> stored = db().temporaryGetDTCList(vehicle.id, 0, 10);
		assertEquals(2, stored.size());
		for (MDTC d : stored) {
			boolean engine = d.getDtc_code().equals("P0300");
			assertEquals(engine ? "엔진 (Engine)" : "밋션 (Transmission)", d.getPart_name());
			assertEquals(engine ? 1 : 0, d.getEmergency());
		}
		// Reading the codes leaves both of them in the dongle.
		assertEquals(2, Phone.dongle.faultCodes.size());
	}

	@Test
	public void codesMissingFromTheDbAndACleanCheckAreStoredAsTheirRulesSay() throws Exception {
		Phone.dongle.faultCodes.addAll(Arrays.asList("P0999", "B0777"));
		launch();
		app.step("click:tab_health_check", "click:btn_healthcheck");
		assertTrue(app.waitFor(() -> app.topDialog() != null && app.screen().contains("P0999"), 20));
		// The rows for codes that are not in the code database are checked only after this dialog
		// has been confirmed.
		app.step("dialog:" + ctx.getString(R.string.confirm));
		assertTrue(app.waitFor(() -> db().temporaryGetDTCList(vehicle.id, 0, 10).size() == 2, 10));
		List<MDTC> stored = db().temporaryGetDTCList(vehicle.id, 0, 10);
		assertEquals(2, stored.size());
		for (MDTC d : stored) {
			boolean unknown = d.getDtc_code().equals("P0999");
			// an unknown code is the maker's own and urgent; an unknown B0 code is an airbag code, not urgent
			assertEquals(unknown ? "제조사 특수 고장 코드" : "", d.getPart_name());
			assertEquals(unknown ? 1 : 0, d.getEmergency());
		}
		// With the dongle cleared, a second check stores a third row with the code "None". Asking
		// for one row from offset 0 returns that row, so the newest row comes first.
		Phone.dongle.faultCodes.clear();
		assertTrue(app.waitFor(() -> app.find("btn_healthcheck").isEnabled(), 10));
		app.step("click:btn_healthcheck");
		assertTrue(app.waitFor(() -> db().temporaryGetDTCList(vehicle.id, 0, 10).size() == 3, 20));
		assertEquals("None", db().temporaryGetDTCList(vehicle.id, 0, 1).get(0).getDtc_code());
	}

	// The fault-code history

	@Test
	public void dtcHistoryShowsSortsErasesDeletesAndUploads() throws Exception {
		// P0300 is stored and also active in the dongle, so deleting it from the detail screen can
		// be seen as the dongle's list emptying.
		storedCode("P0700", day(-2 * DAY));
		storedCode("P0300", day(-DAY));
		Phone.dongle.faultCodes.add("P0300");
		BackEndServer.Vehicle server = Phone.server.state.vehicles.get(0);
		launch();
		app.step("click:tab_health_check", "click:btn_healthcheck_record");
		// Opening the history uploads both stored codes to the server.
		assertTrue(app.waitFor(() -> server.dtcs.size() == 2, 10));
		// The first view is newest first: P0300, checked one day ago, comes before P0700, checked
		// two days ago.
		assertEquals(Arrays.asList("P0300", "P0700"), shownCodes());
		// the pushed page sets its title and shows the back button
		assertEquals(ctx.getString(R.string.text_healthcheck_record), text("text_title"));
		assertEquals(View.VISIBLE, app.find("button_title_back").getVisibility());
		app.step("click:button_sort_dtc");
		assertEquals(Arrays.asList("P0700", "P0300"), shownCodes());
		app.step("click:button_sort_day");
		assertEquals(Arrays.asList("P0300", "P0700"), shownCodes());
		// Opens the detail of the top row, P0300.
		app.step("click:table_row");
		assertEquals("P0300", text("dtc_code"));
		app.step("click:btn_confirm", "click:btn_delete_dtc", "dialog:positive");
		assertTrue(app.waitFor(() -> Phone.dongle.faultCodes.isEmpty(), 15));
		// The first delete click enters selection mode, the checkbox marks the row and the second
		// click deletes it. Reopening after going back shows that the deletion was kept.
		app.step("click:btn_delete_record", "check:checkbox_row", "click:btn_delete_record");
		assertEquals(Arrays.asList("P0700"), shownCodes());
		app.step("back", "click:btn_healthcheck_record");
		assertEquals(Arrays.asList("P0700"), shownCodes());
	}

	@Test
	public void onlyCodesCheckedSinceTheServersLatestAreUploaded() throws Exception {
		BackEndServer.Vehicle server = Phone.server.state.vehicles.get(0);
		ObjectNode known = new org.codehaus.jackson.map.ObjectMapper().createObjectNode();
		known.put("dtc_code", "P0300");
		// The server's latest P0300 is dated one day ago.
		known.put("reg_date", day(-DAY) + ".0"); // a DB timestamp, with its fraction
		server.dtcs.add(known);
		// The local P0300, two days old, is older than the server's latest and is not sent; P0171,
		// half a day old, is newer and is appended as the server's second entry.
		storedCode("P0300", day(-2 * DAY));
		storedCode("P0171", day(-DAY / 2));
		launch();
		app.step("click:tab_health_check", "click:btn_healthcheck_record");
		assertTrue(app.waitFor(() -> server.dtcs.size() > 1, 30));
		// The extra second lets any further upload arrive before the count is checked.
		app.step("wait:1");
		assertEquals(2, server.dtcs.size());
		assertEquals("P0171", server.dtcs.get(1).get("dtc_code").getTextValue());
	}

	// Driving info

	@Test
	public void drivingInfoShowsTheDonglesTripsWithTheServersScoresAndARouteMap() throws Exception {
		// an earlier trip in the dongle's memory; the engine on and off adds the current one
		Phone.dongle.addTrip(day(-DAY), day(-DAY + 2400000), 23000);
		BackEndServer.Vehicle server = Phone.server.state.vehicles.get(0);
		// A trip 20 days old, with distance 15000, which the server already held.
		ObjectNode older = new org.codehaus.jackson.map.ObjectMapper().createObjectNode(); // one the server had before
		older.put("tripID", 0);
		older.put("startDate", day(-20 * DAY));
		older.put("distance", 15000);
		server.trips.add(older);
		launch();
		app.step("engine:on");
		VehicleMonitorService monitor = PhoneServices.get(VehicleMonitorService.class);
		assertTrue(app.waitFor(() -> server.ecuConnected
				&& ((CurrentTripListener) ReflectionHelpers.getField(monitor, "theCurrentTripLisnter")).getTripId() == 2, 15));
		app.step("engine:off");
		// Three server trips are expected: the 20-day-old one, the dongle's earlier trip and the
		// trip of this engine run.
		assertTrue(app.waitFor(() -> server.trips.size() == 3, 30));
		for (ObjectNode trip : server.trips)
			trip.put("safeScore", trip.get("distance").getIntValue() == 15000 ? 10 : 100); // the server's own grading
		MDrivingRecord old = new MDrivingRecord(); // a trip of 20 days ago, kept on the phone
		old.setVehicleDrivingInfoID(vehicle.id);
		old.setStartDate(day(-20 * DAY));
		old.setEndDate(day(-20 * DAY + 1800000));
		old.setStartFLI(0.0);
		old.setEndFLI(0.0);
		// Stored on the phone so the month view has a third local record.
		db().addNewistDrivingRecord(old);
		app.step("click:tab_parking", "click:tab_driving_info");
		// The week summary counts only the two trips of the last week, not the 20-day-old one.
		assertTrue(text("text_driving_summary_week"), text("text_driving_summary_week").contains("2 trips, 23 km, 40min"));
		app.step("click:button_driving_summary_detail");
		assertTrue(app.waitFor(() -> text("text_state_violation").equals(ctx.getString(R.string.text_safe_simple_1)), 10));
		assertEquals(2, ((ViewGroup) app.find("listRecord")).getChildCount()); // the week's trips, newest first
		app.step("check:radio1");
		assertEquals(3, ((ViewGroup) app.find("listRecord")).getChildCount()); // the month's
		assertEquals(ctx.getString(R.string.text_safe_simple_2), text("text_state_violation")); // (100 + 100 + 10) / 3
		// Picks the trip whose startDate string is greatest.
		ObjectNode trip = server.trips.get(0); // the engine's last trip, at the top of the list
		for (ObjectNode t : server.trips)
			if (t.get("startDate").getTextValue().compareTo(trip.get("startDate").getTextValue()) > 0)
				trip = t;
		app.step("click:buttonDetail");
		// Distance times 0.001 is formatted with at most one decimal, so 23000 shows as "23 km".
		assertEquals(new java.text.DecimalFormat("#.#").format(trip.get("distance").getIntValue() * 0.001f) + " km", text("text_distance"));
		// The route page URL carries the trip id, the dongle's serial and the phone number as
		// query parameters.
		assertEquals("https://route-viewer.example/vdas/map/drivingLineApps.do?identy=" + trip.get("tripID").getIntValue()
				+ "&vidCode=" + Phone.dongle.serial + "&phone=010-1234-5678", shadowOf((WebView) app.find("web_view")).getLastLoadedUrl());
	}

	// Parking (the Korean locale shows the Daum map, which the main screen owns)

	@Test
	@Config(qualifiers = "ko")
	public void parkingSpotIsSavedZoomedClearedAndSavedAgainWhenTheEngineStops() throws Exception {
		// The server's address lookup returns this place name for these coordinates.
		Phone.server.state.addPlace(37.5665, 126.9780, "Seoul City Hall");
		BackEndServer.Vehicle server = Phone.server.state.vehicles.get(0);
		launch();
		// The coachmark is dismissed before saving.
		app.step("click:tab_parking", "click:image_coachmark", "click:save_location");
		assertTrue(app.waitFor(() -> text("parking_time").endsWith("\nSeoul City Hall"), 10));
		assertEquals("37.5665", platePrefs().getString("parkingLatitude", ""));
		// Stored as strings, so the longitude 126.9780 becomes "126.978".
		assertEquals("126.978", platePrefs().getString("parkingLongtude", ""));
		assertEquals(37.5665, server.parking[0], 1e-9);
		assertFalse(app.find("save_location").isEnabled());
		assertEquals(View.GONE, app.find("image_coachmark").getVisibility());
		// On this map zoom_in lowers zoomLevel by one and zoom_out raises it, so one in and two
		// outs end one above the start.
		int zoom = zoomLevel();
		app.step("click:zoom_in");
		assertEquals(zoom - 1, zoomLevel());
		app.step("click:zoom_out", "click:zoom_out");
		assertEquals(zoom + 1, zoomLevel());
		// Refresh clears the saved spot: latitude reads "0" and saving is enabled again.
		app.step("click:button_refresh");
		assertEquals("0", platePrefs().getString("parkingLatitude", ""));
		assertTrue(app.find("save_location").isEnabled());
		app.step("check:toggle_auto_parking_record");
		assertFalse(platePrefs().getBoolean("save_parking_location", true));
		// Cleared so that the next save can be seen arriving at the server.
		server.parking = null;
		// ECU status 3 is held until the monitor reports a connection; status 1 then leads to the
		// spot being saved again, together with the looked-up address.
		Phone.dongle.setEcuStatus(3);
		assertTrue(app.waitFor(VehicleMonitorService::isECUConnected, 10));
		Phone.dongle.setEcuStatus(1);
		assertTrue(app.waitFor(() -> server.parking != null && "37.5665".equals(platePrefs().getString("parkingLatitude", "")), 15));
		assertEquals("Seoul City Hall", platePrefs().getString("parking_address", ""));
	}

	@Test
	public void withoutAFixNoSpotIsSaved() throws Exception {
		android.location.LocationManager lm = (android.location.LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
		// Without a last-known GPS location, a save finds no fix.
		shadowOf(lm).setLastKnownLocation(android.location.LocationManager.GPS_PROVIDER, null);
		launch();
		app.step("click:tab_parking", "click:save_location", "wait:1");
		// With "0" as the default, a missing key and a cleared spot read the same.
		assertEquals("0", platePrefs().getString("parkingLatitude", "0"));
		assertEquals(null, Phone.server.state.vehicles.get(0).parking);
		assertTrue(app.find("save_location").isEnabled());
	}

	@Test
	public void parkingZoomMovesTheGoogleMapInOtherLanguages() throws Exception {
		launch();
		app.step("click:tab_parking", "click:zoom_in");
		// Reads the zoom of the Google map inside the google_map fragment, which one zoom_in
		// leaves at 19.
		Object map = ReflectionHelpers.getField(((AppMainActivity) app.top()).getSupportFragmentManager().findFragmentById(R.id.google_map), "map");
		assertEquals(19f, ReflectionHelpers.<Float>getField(map, "zoom"), 0);
	}

	private int zoomLevel() {
		// Reads the Daum map view's zoomLevel by reflection.
		return ReflectionHelpers.getField(((AppMainActivity) app.top()).mapView, "zoomLevel");
	}

	// The parking timer

	private V2ParkingAlramService startTimer(int minutes, String repeat) throws Exception {
		// Opens the timer dialog, picks the minutes, chooses the repeat radio and starts the
		// timer, then returns the running timer service.
		app.step("click:button_parking_alram", "pick:number_picker_minute=" + minutes, "check:" + repeat, "click:button_start_parking_alram");
		return PhoneServices.get(V2ParkingAlramService.class);
	}

	@Test
	public void parkingTimerCountsDownRingsRepeatsAndIsCancelled() throws Exception {
		launch();
		app.step("click:tab_parking");
		V2ParkingAlramService timer = startTimer(1, "radio_5min");
		// alramtime holds the absolute due time in epoch milliseconds, and -1 while no timer is
		// set.
		assertTrue(app.waitFor(() -> timer.alramtime > 0, 5));
		long left = timer.alramtime - System.currentTimeMillis();
		// One minute allows 55 to 60 seconds to be left, to cover the time spent before this
		// check.
		assertTrue(left + " ms", left > 55000 && left <= 60000);
		// The five-minute repeat is 300000 ms.
		assertEquals(300000, timer.repeatmillis);
		// The countdown reads HH:MM:SS, so "00:00:5" means 50 to 59 seconds are left.
		assertTrue(app.waitFor(() -> text("text_parking_alram_countdown").startsWith("00:00:5"), 5));
		assertFalse(app.find("button_parking_alram").isEnabled());
		long due = System.currentTimeMillis();
		// Setting the due time to now makes the timer ring; it then vibrates and moves alramtime
		// forward by exactly repeatmillis.
		timer.alramtime = due; // the minute has passed
		Vibrator vibrator = (Vibrator) ctx.getSystemService(Context.VIBRATOR_SERVICE);
		assertTrue(app.waitFor(() -> shadowOf(vibrator).isVibrating() && timer.alramtime == due + 300000, 5)); // rang, set again
		assertTrue(app.waitFor(() -> text("text_parking_alram_countdown").startsWith("00:04:5"), 5));
		app.step("click:button_cancel_parking_alram");
		// Cancelling sets alramtime to -1, hides the countdown and enables the timer button again.
		assertTrue(app.waitFor(() -> timer.alramtime == -1, 5));
		assertEquals(View.INVISIBLE, app.find("container_parking_alram").getVisibility());
		assertTrue(app.find("button_parking_alram").isEnabled());
	}

	@Test
	public void aTimerOfNoTimeIsNotSetAndOneWithoutRepeatRingsOnce() throws Exception {
		launch();
		app.step("click:tab_parking");
		// With zero minutes no due time is set and alramtime stays at -1.
		V2ParkingAlramService timer = startTimer(0, "radio_5min");
		app.step("wait:1");
		assertEquals(-1, timer.alramtime);
		// The same service instance is used again, so `timer` still refers to it.
		startTimer(1, "radio_none");
		assertTrue(app.waitFor(() -> timer.alramtime > 0, 5));
		timer.alramtime = System.currentTimeMillis();
		Vibrator vibrator = (Vibrator) ctx.getSystemService(Context.VIBRATOR_SERVICE);
		// Without a repeat, alramtime returns to -1 after the timer rings, and the extra second
		// confirms that it stays there.
		assertTrue(app.waitFor(() -> shadowOf(vibrator).isVibrating() && timer.alramtime == -1, 5)); // rang, not set again
		app.step("wait:1");
		assertEquals(-1, timer.alramtime);
	}
}
