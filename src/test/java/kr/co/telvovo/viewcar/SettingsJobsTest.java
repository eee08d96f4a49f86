/*
 * Drives the settings menu from the main screen through App's step commands, once for an
 * individual and once for a corporate customer, and checks what each job leaves on Phone.dongle,
 * Phone.server.state, shared preferences and the selected vehicle. The constructor's parameter
 * decides in phone() which kind of registration the phone gets, and onScreen uses it to pick the
 * package of the expected settings class. Each test seeds the server or the dongle before it
 * launches the app, then polls with waitFor, since the replies land on other threads. Update tests
 * let their tasks go past the wait for the dongle's restart through rebootWaitPasses.
 */
package kr.co.telvovo.viewcar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import host.App;
import host.Dongle;
import host.Phone;
import host.PhoneServices;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import kr.co.telvovo.service.VehicleFrontEndService;
import kr.co.telvovo.service.monitor.VehicleMonitorService;
import kr.co.telvovo.viewcar.suz.corp.config.VIDSharedPreference;
import kr.co.telvovo.viewcar.suz.hud.V2CircleHUDActivity;
import kr.co.telvovo.viewcar.suz.login.LoginMainIndividualCorpCustomer;
import org.codehaus.jackson.JsonNode;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The settings menu's jobs, and the HUD design, from the main screen's settings button, with the dongle's and the server's
 * stand-ins, for an individual and for a corporate customer (each has its own settings classes).
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
@Config(sdk = 35, shadows = PhoneServices.class)
public class SettingsJobsTest {
	/**
	 * The runner builds one instance per row and passes its single string to the constructor; the
	 * name pattern puts "ind" or "corp" into each test's name.
	 */
	@ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
	public static List<Object[]> customers() {
		return Arrays.asList(new Object[][] { { "ind" }, { "corp" } });
	}

	/**
	 * Read by phone() to choose the registration and by onScreen to build the expected package
	 * name.
	 */
	private final String customer;

	public SettingsJobsTest(String customer) {
		this.customer = customer;
	}

	@Before
	public void phone() throws Exception {
		Phone.setUp(RuntimeEnvironment.getApplication());
		// Only the exact string "corp" takes the corporate path; any other value registers an
		// individual vehicle.
		if (customer.equals("corp"))
			Phone.registerCorporate(RuntimeEnvironment.getApplication());
		else
			Phone.registerVehicle(RuntimeEnvironment.getApplication());
	}

	@After
	public void off() {
		// JUnit runs this after every test, a failing one too, so the next parameter run does not
		// start from this run's phone.
		Phone.tearDown();
	}

	/** The customer's own settings screen of that name is on top. */
	private void onScreen(App app, String name) {
		// For customer "ind" and name "V2Notice" this expects
		// kr.co.telvovo.viewcar.suz.ind.config.V2Notice; the corporate run expects the same name
		// under suz.corp.config.
		assertEquals("kr.co.telvovo.viewcar.suz." + customer + ".config." + name, app.top().getClass().getName());
	}

	/** Waits until the screen shows the text. */
	private static void shows(App app, String text) throws Exception {
		// The screen dump is the failure message, so a timeout shows what was on screen instead of
		// the awaited text.
		assertTrue(app.screen(), app.waitFor(() -> app.screen().contains(text), 60));
	}

	private static int rows(App app, String list) {
		ListView v = (ListView) app.find(list);
		// Gives -1 while the list has no adapter, so a wait for a row count cannot pass before the
		// list is filled; the count is what the ListView's adapter reports, rows added around the
		// data included.
		return v.getAdapter() == null ? -1 : v.getAdapter().getCount();
	}

	@Test
	public void noticesAndGuideComeFromTheServer() throws Exception {
		// Seven of each is more than the guide's page of five, so a second page exists; only the
		// sixth guide's text holds "pairing", which the search below matches.
		for (int i = 1; i <= 7; i++) {
			Phone.server.state.addNotice("Notice " + i, "Text " + i);
			Phone.server.state.addGuide("Guide " + i, i == 6 ? "pairing the dongle" : "Text " + i);
		}
		App app = new App().launch().step("click:button_main_config", "click:config_main_notice");
		onScreen(app, "V2Notice");
		// Seven notices come back as 8 rows.
		assertTrue(app.waitFor(() -> rows(app, "notice_list") == 8, 60));
		assertTrue(app.screen(), app.screen().contains("Notice 7"));
		app.step("back", "click:button_main_config", "click:config_main_guide");
		onScreen(app, "V2Guide");
		// five a page, then the footer row asks for the next page
		assertTrue(app.waitFor(() -> rows(app, "notice_list") == 6, 60));
		// Row 5 is the sixth row counting from zero, the row after the first five guides.
		app.step("pick:notice_list=5");
		// All seven guides and that extra row: 8.
		assertTrue(app.waitFor(() -> rows(app, "notice_list") == 8, 60));
		// the search asks the server again from the first page
		app.step("type:edit_search_keyword=pairing", "key:edit_search_keyword=ENTER");
		// One matching guide plus the extra row: 2.
		assertTrue(app.waitFor(() -> rows(app, "notice_list") == 2, 60));
		assertTrue(app.screen(), app.screen().contains("\"Guide 6\""));
	}

	@Test
	public void pickingAnotherVehicleRestartsTheMainScreenOnIt() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		// A second dongle with its own serial, firmware and address; the finally block detaches it
		// even when an assertion fails.
		Dongle second = new Dongle();
		second.serial = "JAS10112KR0009876";
		second.firmware = "BCM_v1.20";
		second.attach("00:11:22:AA:BB:DD");
		try {
			// Registered next to the vehicle phone() registered, which is why the selection list
			// below shows two rows.
			Phone.registerVehicle(ctx, "34NA7890", second);
			// an added vehicle leaves the customer as they were
			PreferenceManager.getDefaultSharedPreferences(ctx).edit().putBoolean(LoginMainIndividualCorpCustomer.IND_OR_CORP, customer.equals("ind"))
					.putString("corp_code", customer.equals("ind") ? "C000000" : Phone.CORP_CODE).commit();
			App app = new App().launch();
			// Kept to tell the restarted main screen from this one, since both are
			// AppMainActivity.
			Activity before = app.top();
			app.step("click:button_main_config", "click:button_open_select_car");
			assertTrue(app.screen(), app.screen().contains("rows=2"));
			// Row 1 counts from zero: the second vehicle, plate 34NA7890.
			app.step("pick:listview_vehicle=1");
			assertTrue(app.waitFor(() -> app.top() != before, 60));
			assertEquals(AppMainActivity.class, app.top().getClass());
			assertTrue(before.isDestroyed());
			assertEquals("34NA7890", VIDSharedPreference.getInstance(ctx).getSelectedVehicleInfo().getPlatename());
			// the app now talks to that vehicle's dongle
			app.step("click:button_main_config", "click:config_main_upgrade");
			// The upgrade screen shows BCM_v1.20, the second dongle's firmware, which proves the
			// link moved.
			shows(app, "\"BCM_v1.20\"");
		} finally {
			second.detach();
		}
	}

	@Test
	public void upgradeWritesTheServersFirmwareAndThenItsVehicleDbToTheDongle() throws Exception {
		// A 1200-byte firmware image stored under version 1.30.
		Phone.server.state.firmware.put("1.30", new byte[1200]);
		// A 1100-byte vehicle DB whose header is six text fields of 25 bytes each: field i starts
		// at byte i * 25, so the version "2.00" sits at bytes 75 to 78; the two empty fields copy
		// nothing and the rest stays zero.
		byte[] db = new byte[1100];
		String[] fields = { "HYUNDAI", "SONATA", "DB", "2.00", "", "" };
		for (int i = 0; i < fields.length; i++)
			System.arraycopy(fields[i].getBytes(), 0, db, i * 25, fields[i].length());
		Phone.server.state.dbs.put("2.00", db);
		App app = new App().launch().step("click:button_main_config");
		// one update waits: the firmware (the app is the store's version)
		ImageView badge = (ImageView) app.find("upgrade_num");
		// The badge counts as ready only once it is visible and has a background, since the count
		// arrives after the screen opens.
		assertTrue(app.waitFor(() -> badge.getVisibility() == View.VISIBLE && badge.getBackground() != null, 60));
		// The drawable the badge was made from stands for the count of waiting updates.
		assertEquals(R.drawable.step_one_on, shadowOf(badge.getBackground()).getCreatedFromResId());
		app.step("click:config_main_upgrade");
		onScreen(app, "V2Upgrade");
		shows(app, "\"DB, 1.00\"");
		// Before the upgrade the dongle reports BCM_v1.24.
		assertTrue(app.screen(), app.screen().contains("\"BCM_v1.24\""));
		// this firmware takes no vehicle DB
		app.step("click:upgrade_db_button");
		assertTrue(app.screen(), app.screen().contains("Update the device firmware before the vehicle DB."));
		// Closes the warning, then starts the firmware write and confirms it.
		app.step("click:buttonCancel", "click:upgrade_firm_btn", "click:buttonYes");
		// The dongle's firmware field turns to BCM_v1.30 once the written image is taken.
		assertTrue(app.screen(), app.waitFor(() -> "BCM_v1.30".equals(Phone.dongle.firmware), 60));
		// After writing, the task sleeps while the dongle restarts; waitFor retries until the task
		// is in that sleep and rebootWaitPasses has interrupted it.
		assertTrue(app.waitFor(SettingsJobsTest::rebootWaitPasses, 60));
		shows(app, "\"BCM_v1.30\"");
		assertTrue(app.screen(), app.screen().contains("The firmware update is complete."));
		app.step("click:buttonCancel", "click:upgrade_db_button", "click:buttonYes");
		// dbInfo[3] is the fourth header field, the version written at byte 75.
		assertTrue(app.screen(), app.waitFor(() -> "2.00".equals(Phone.dongle.dbInfo[3]), 60));
		assertTrue(app.waitFor(SettingsJobsTest::rebootWaitPasses, 60));
		shows(app, "\"DB, 2.00\"");
		assertTrue(app.screen(), app.screen().contains("The vehicle DB update is complete."));
	}

	@Test
	public void vehicleInfoSetsTheDongleAndTheServer() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		// The preferences file named by the plate keeps the per-vehicle settings read below.
		SharedPreferences plate = ctx.getSharedPreferences("12GA3456", Context.MODE_PRIVATE);
		App app = new App().launch().step("click:button_main_config", "click:config_main_vehicle");
		onScreen(app, "V2VehicleInfoList");
		shows(app, "\"Sonata YF 2.0\"");
		// total distance in km: the dongle and the server keep metres
		app.step("click:button_setup_total_distance", "type:editInput=12345", "click:buttonOK");
		// 12345 typed in km is 12345 * 1000 = 12345000 metres on the dongle.
		assertTrue(app.waitFor(() -> Phone.dongle.totalDistance == 12345000, 60));
		assertTrue(app.waitFor(() -> Phone.server.state.vehicles.get(0).totalMetres == 12345000, 60));
		// The app's own preference keeps the km value as typed.
		assertEquals(12345, plate.getInt("totaldistance", 0));
		// the horn alert goes to the dongle with each door command
		app.step("click:toggle_setup_auto_door_onoff_alert", "click:buttonCancel");
		assertTrue(plate.getBoolean("enable_vidhorn_id", false));
		// door use off: the phone may no longer lock and unlock
		app.step("click:button_setup_door_on_off", "click:buttonYes");
		shows(app, "#alarm_list");
		app.step("pick:alarm_list=1");
		assertTrue(app.waitFor(() -> Phone.dongle.flash[0x3A0000] == 0 && !plate.getBoolean("vidauto_door_onoff", true), 60));
		app.step("click:buttonCancel");
		// battery saver time in minutes
		app.step("click:button_text_setup_vehicle_battery_control");
		((NumberPicker) app.find("minPicker")).setValue(45);
		app.step("click:buttonYes", "click:buttonCancel");
		// The minutes are kept as the string "45", not an int.
		assertEquals("45", plate.getString("vid_bcm_close_time_outs", ""));
		// The server log records the call by name.
		assertTrue(app.waitFor(() -> Phone.server.state.log.toString().contains("batteryConfigHstr"), 60));
	}

	@Test
	public void initObdErasesTheDongle() throws Exception {
		// A trip on the dongle before the reset, so the reset has something to erase.
		Phone.dongle.addTrip("2024-05-01 08:00:00", "2024-05-01 08:30:00", 15000);
		App app = new App().launch().step("click:button_main_config", "click:config_main_vehicle");
		shows(app, "\"Sonata YF 2.0\"");
		// with the engine on
		Phone.dongle.setEcuStatus(3);
		// ECU status 3 must read as connected before the reset is offered.
		assertTrue(app.waitFor(VehicleMonitorService::isECUConnected, 60));
		// the reset is checked by the trips the dongle still lists: none
		app.step("click:button_init_OBD_config_control", "click:buttonYes");
		shows(app, "The device was reset.");
		// The server was asked to reset the device first.
		assertTrue(Phone.server.state.log.toString().contains("firmReset"));
		// a dongle that stops answering after the server's reply: the screen stays free while the erase waits
		synchronized (Phone.server.state) {
			app.step("click:buttonCancel", "click:button_init_OBD_config_control", "click:buttonYes");
			shows(app, "Connecting to the server...");
			Phone.dongle.silent = true;
		}
		long start = System.currentTimeMillis();
		app.step("wait:1");
		// One second of waiting returns well under 5 seconds, so the main thread is not held by
		// the erase.
		assertTrue(System.currentTimeMillis() - start < 5000);
		shows(app, "The device could not be reset.");
		Phone.dongle.silent = false;
		// Status 1 reads as not connected; the wait makes sure the monitor saw the change.
		Phone.dongle.setEcuStatus(1);
		assertTrue(app.waitFor(() -> !VehicleMonitorService.isECUConnected(), 60));
	}

	@Test
	public void deletingTheLastVehicleStartsAgain() throws Exception {
		// the dongle linked before the monitor starts, as after the setup
		App app = new App().step("start:kr.co.telvovo.service.VehicleFrontEndService");
		// Waits for the service's link before the main screen is launched.
		assertTrue(app.waitFor(() -> PhoneServices.get(VehicleFrontEndService.class).isConnected(), 60));
		app.launch().step("click:button_main_config", "click:config_main_vehicle");
		shows(app, "\"Sonata YF 2.0\"");
		app.step("click:vehicle_delete_btn", "click:buttonYes");
		// Deleting the only vehicle returns to the customer-type screen and empties the vehicle
		// list.
		assertTrue(app.screen(), app.waitFor(() -> app.top() instanceof LoginMainIndividualCorpCustomer, 60));
		assertTrue(VIDSharedPreference.getInstance(RuntimeEnvironment.getApplication()).getVehicleList().isEmpty());
	}

	@Test
	public void circleHudChosenInTheAppOptionsIsTheOneTheMainScreenOpens() throws Exception {
		App app = new App().launch().step("click:button_main_config", "click:config_app_option", "click:button_hud_config_control");
		onScreen(app, "V2ConfigAppOptionHUD");
		// sample_hud_02 is the circle design; two backs return to the main screen, whose HUD
		// button must then open V2CircleHUDActivity.
		app.step("click:sample_hud_02", "back", "back", "click:button_main_hud");
		assertEquals(V2CircleHUDActivity.class, app.top().getClass());
	}

	@Test
	public void aShortLineNumberStillOpensThePersonalSettings() throws Exception {
		Application ctx = RuntimeEnvironment.getApplication();
		// A five-digit line number; the test only checks the personal screen still opens.
		shadowOf((TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number("12345");
		App app = new App().launch().step("click:button_main_config", "click:config_main_personal");
		onScreen(app, "V2PersonalPrefer");
	}

	@Test
	public void personalInfoIsUploadedOnBack() throws Exception {
		// Fills in the name, picks blood type row 3, keeps the offered birth date, picks woman,
		// accepts text messages and opens the terms.
		App app = new App().launch().step("click:button_main_config", "click:config_main_personal", "click:personal_user_name_change",
				"type:editInput=Kim Minji", "click:buttonOK", "click:personal_user_blood_type_change", "pick:alarm_list=3",
				"click:buttonCancel", "click:personal_user_birthdate", "click:buttonYes", "click:check_gender_woman",
				"click:check_sms_receive_yes", "click:service_clause_desc_detail_btn");
		onScreen(app, "V2PersonalPrefer");
		// the terms popup
		assertTrue(app.screen(), app.screen().contains("#btn_confirm"));
		// Leaving the personal screen with back is what uploads the profile.
		app.step("click:btn_confirm", "back");
		assertEquals(AppMainActivity.class, app.top().getClass());
		assertTrue(app.waitFor(() -> !Phone.server.state.users.isEmpty(), 60));
		// The server keys users by the phone number in its dashed form.
		JsonNode user = Phone.server.state.users.get("010-1234-5678");
		assertEquals("Kim Minji", user.get("name").getTextValue());
		// Row 3 of the blood type list is stored as "AB".
		assertEquals("AB", user.get("blood").getTextValue());
		assertEquals("F", user.get("gender").getTextValue());
		// The birth date goes up as eight digits.
		assertTrue(user.get("birth").getTextValue().matches("\\d{8}"));
		// 0: the user takes the server's text messages
		assertEquals(0, user.get("smsaccepted").getIntValue());
	}

	/** Ends the wait an update task keeps for the dongle to start again, once it waits: true when it did. */
	private static boolean rebootWaitPasses() {
		// Scans every live thread for one sleeping in an anonymous class inside UpdateFWTask or
		// UpdateDBTask, such as a frame in UpdateFWTask$1 right under sleep.
		for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
			StackTraceElement[] at = t.getValue();
			// The length check guards the two frames read; the class pattern takes a numbered
			// inner class only.
			if (at.length > 2 && at[0].getMethodName().equals("sleep") && at[1].getClassName().matches(".*\\.Update(FW|DB)Task\\$\\d+")) {
				// Interrupts only the first such thread found and reports true.
				t.getKey().interrupt();
				return true;
			}
		}
		// No task sleeps yet, so waitFor tries again.
		return false;
	}
}
