/*
 * Runs the setup flows as a user does from the launcher, through App's step commands, then checks
 * the results on the dongle, in Phone.server.state, in the default and per-plate preferences and
 * in the vehicle DB reached through VIDSharedPreference. The Before step only sets the phone up,
 * so each test starts at the customer-type screen unless it registers a vehicle, seeds the back
 * end or pairs dongles first. The helpers at the end walk the wizard's screens (usage step, dongle
 * step, vehicle step, corporate login) and look views up by id name; until waits up to 30 seconds
 * for a view to show, because server and dongle replies arrive on other threads. The first group
 * of tests runs whole jobs; the second checks the refusals and error paths those jobs rest on.
 */
package kr.co.telvovo.viewcar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.widget.Spinner;
import android.widget.TextView;
import host.App;
import host.BackEndServer;
import host.Dongle;
import host.Phone;
import host.PhoneServices;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import kr.co.telvovo.viewcar.model.MDrivingRecord;
import kr.co.telvovo.viewcar.model.MVIDevice;
import kr.co.telvovo.viewcar.model.MVehicleInfo;
import kr.co.telvovo.viewcar.model.VehicleInfoDBHelper;
import kr.co.telvovo.viewcar.suz.corp.config.VIDSharedPreference;
import kr.co.telvovo.viewcar.suz.ind.config.V2Upgrade;
import kr.co.telvovo.viewcar.suz.ind.config.V2VehicleInfoList;
import kr.co.telvovo.viewcar.suz.ind.setup.ActivitySetup;
import kr.co.telvovo.viewcar.suz.login.LoginMainIndividualCorpCustomer;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.node.ObjectNode;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * The setup jobs: the first run (customer type), individual and corporate registration, adding a vehicle, re-pairing
 * a dongle and changing its password, each run as the user does from the launcher against the dongle's and the
 * back end's stand-ins; then the checks those jobs rest on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, shadows = PhoneServices.class, qualifiers = "w411dp-h891dp") // a phone's screen: the lists fit
public class SetupJobsTest {
	/**
	 * Serials the tests pair; the tests then expect their last digits in the device names and
	 * addresses, such as VIEWCAR0005555 and 00:11:22:00:55:55.
	 */
	private static final String SECOND_DONGLE = "IVC1O113KR0005555", COMPANY_DONGLE = "IVC1O113KR0007777";
	private final Application ctx = RuntimeEnvironment.getApplication();
	/**
	 * Set by each test's launch; every helper reads it, so a test must launch before calling them.
	 */
	private App app;

	@Before
	public void phone() throws Exception {
		Phone.setUp(ctx);
	}

	@After
	public void off() {
		Phone.tearDown();
	}

	// ---- the jobs

	@Test
	public void individualChoiceOpensTheIndividualWizard() throws Exception {
		app = new App().launch();
		assertEquals(LoginMainIndividualCorpCustomer.class, app.top().getClass());
		app.step("click:btn_individual");
		assertEquals(ActivitySetup.class, app.top().getClass());
		// Choosing individual on a fresh phone puts the wizard in its first-install mode.
		assertEquals(ActivitySetup.VIRGIN_INSTALL, ActivitySetup.setupMode);
		assertTrue(shows("check_service_clause"));
		// The choice is stored as IND_OR_CORP true with the corp code C000000.
		assertTrue(PreferenceManager.getDefaultSharedPreferences(ctx).getBoolean(LoginMainIndividualCorpCustomer.IND_OR_CORP, false));
		assertEquals("C000000", PreferenceManager.getDefaultSharedPreferences(ctx).getString("corp_code", ""));
	}

	@Test
	public void individualWizardRegistersTheVehicleAndItsDongle() throws Exception {
		Phone.seedBackEnd();
		app = new App().launch();
		app.step("click:btn_individual", "type:setup_user_name=Hong Gildong", "click:btn_next");
		// Exactly one toast, the one Next gives without the consents.
		assertEquals(Collections.singletonList("이용 동의해주세요!"), app.toasts()); // Next refused without the consents
		app.step("check:check_service_clause", "check:check_private_info", "check:check_use_gps_info", "click:btn_next");
		// 12 km at the usage step; it reads 12000 in the checks at the end.
		usageAndVid(12);
		vehicle("12GA3456", 1); // CHEVROLET Malibu 2.0 2014
		app.step("type:setup_current_vid_password=1234", "type:setup_new_vid_password=0000",
				"type:setup_confirm_new_vid_password=0000", "click:btn_next");
		// The new password 0000 is refused with the simple-password message; the retry with 5678
		// goes through.
		assertEquals(Collections.singletonList(ctx.getString(R.string.setup_set_vid_new_pass_simple_error)), app.toasts());
		app.step("type:setup_new_vid_password=5678", "type:setup_confirm_new_vid_password=5678", "click:btn_next");
		until("text_setup_set_bcm_close_timeout");
		app.step("click:btn_next");
		until("buttonCancel");
		assertEquals(ctx.getString(R.string.vehicle_prefer_add_success_header), text("text_title"));
		app.step("click:buttonCancel");
		// The wizard ends on V2Upgrade, started with NEED_UPGRADE set.
		assertTrue(app.screen(), app.waitFor(() -> app.top() instanceof V2Upgrade, 30));
		assertTrue(app.top().getIntent().getBooleanExtra("NEED_UPGRADE", false));

		// The new password reaches both the dongle and the server's device record.
		assertEquals("5678", Phone.dongle.password);
		assertEquals("Malibu 2.0", Phone.server.state.vehicle(Phone.dongle.serial, "12GA3456").info.get("modelname").getTextValue());
		ObjectNode device = Phone.server.state.devices.get(Phone.dongle.serial);
		assertEquals("010-1234-5678", device.get("phone").getTextValue());
		assertEquals("5678", device.get("password").getTextValue());
		MVehicleInfo v = selected();
		assertEquals("12GA3456", v.getPlatename());
		assertEquals("Malibu 2.0", v.getModelname());
		// The local DB ties the dongle's address and serial to the selected vehicle's id.
		MVIDevice d = db().getVIDeviceByVehicleID(v.getId());
		assertEquals(Dongle.MAC, d.getVidmacaddress());
		assertEquals(Phone.dongle.serial, d.getVidecode());
		assertEquals(12000, ctx.getSharedPreferences("12GA3456", Context.MODE_PRIVATE).getInt("totaldistance", 0));
		// Compared with a 0.5 tolerance as a floating value.
		assertEquals(12000.0, Phone.dongle.totalDistance, 0.5);
	}

	@Test
	public void corporateUserGetsTheVehicleTheCompanyAssigned() throws Exception {
		Phone.seedBackEnd();
		// The company's dongle is paired under C123456 and 56DA1234 is assigned to it, so
		// corporate login gets that vehicle.
		Phone.pairDongle(COMPANY_DONGLE, "C123456");
		Phone.assignVehicle("56DA1234", COMPANY_DONGLE);
		app = new App().launch();
		corporateRegistration();
		assertEquals(AppMainActivity.class, app.top().getClass());
		// Corporate registration stores IND_OR_CORP false and the company's code.
		assertFalse(PreferenceManager.getDefaultSharedPreferences(ctx).getBoolean(LoginMainIndividualCorpCustomer.IND_OR_CORP, true));
		assertEquals("C123456", PreferenceManager.getDefaultSharedPreferences(ctx).getString("corp_code", ""));
		MVehicleInfo v = selected();
		assertEquals("56DA1234", v.getPlatename());
		assertEquals(COMPANY_DONGLE, db().getVIDeviceByVehicleID(v.getId()).getVidecode());
		assertNotNull(Phone.server.state.vehicle(COMPANY_DONGLE, "56DA1234"));
	}

	@Test
	public void anotherVehicleIsAddedWithItsOwnDongle() throws Exception {
		// One vehicle already registered; the second dongle is paired under C000000 for the new
		// one.
		Phone.registerVehicle(ctx);
		Phone.seedBackEnd();
		Dongle second = Phone.pairDongle(SECOND_DONGLE, "C000000");
		app = new App().launch();
		openVehicleInfo();
		app.step("click:vehicle_add_btn", "click:buttonYes");
		// The second dongle is picked by its name at the usage step.
		pickDongle("VIEWCAR0005555");
		usageAndVid(20);
		vehicle("34NA7890", 1);
		app.step("type:setup_current_vid_password=1234", "type:setup_new_vid_password=2468",
				"type:setup_confirm_new_vid_password=2468", "click:btn_next");
		until("text_setup_set_bcm_close_timeout");
		app.step("click:btn_next");
		until("buttonCancel");
		app.step("click:buttonCancel");
		assertTrue(app.screen(), app.waitFor(() -> app.top() instanceof AppMainActivity, 30));

		// Two vehicles now, and the new one is selected.
		assertEquals(2, db().getVehicleInfoList().size());
		MVehicleInfo v = selected();
		assertEquals("34NA7890", v.getPlatename());
		assertEquals("00:11:22:00:55:55", db().getVIDeviceByVehicleID(v.getId()).getVidmacaddress());
		// Only the second dongle's password changes; the first keeps 1234.
		assertEquals("2468", second.password);
		assertEquals("1234", Phone.dongle.password);
		assertNotNull(Phone.server.state.vehicle(SECOND_DONGLE, "34NA7890"));
	}

	@Test
	public void aDongleIsPairedToTheAssignedVehicle() throws Exception {
		Phone.seedBackEnd();
		Phone.pairDongle(COMPANY_DONGLE, "C123456");
		Phone.assignVehicle("56DA1234", COMPANY_DONGLE);
		app = new App().launch();
		corporateRegistration();
		MVehicleInfo v = selected();
		assertEquals("000000", db().getVIDeviceByVehicleID(v.getId()).getVidmacaddress()); // assigned, not yet paired
		// Opens the vehicle list and picks the assigned vehicle to pair it.
		app.step("click:button_main_config", "click:button_open_select_car", "pick:listview_vehicle=0");
		pickDongle("VIEWCAR0007777");
		// The usage step fills in the company code from the server.
		assertTrue(app.waitFor(() -> text("setup_usage_corporate_code").equals("C123456"), 30));
		app.step("type:setup_usage_now_distance=30", "click:btn_next");
		until("setup_value_vid");
		confirmTheTerminalListWithNothingChosen();
		app.step("click:btn_next");
		assertTrue(app.screen(), app.waitFor(() -> app.top() instanceof AppMainActivity, 30));
		MVIDevice d = db().getVIDeviceByVehicleID(v.getId());
		assertEquals("00:11:22:00:77:77", d.getVidmacaddress());
		assertEquals(COMPANY_DONGLE, d.getVidecode());
	}

	@Test
	public void theDonglePasswordIsChangedWhenTheServerAllows() throws Exception {
		Phone.registerVehicle(ctx);
		Phone.server.state.devices.get(Phone.dongle.serial).put("userLevel", 10); // the owner is an admin of the dongle
		app = new App().launch();
		openVehicleInfo();
		app.step("click:button_password_remake_config_control");
		until("setup_current_vid_password");
		// A wrong current password; two seconds give the dongle time to refuse.
		app.step("type:setup_current_vid_password=1111", "type:setup_new_vid_password=9753",
				"type:setup_confirm_new_vid_password=9753", "click:btn_next", "wait:2");
		assertEquals("1234", Phone.dongle.password); // the dongle refuses a wrong current password
		app.step("type:setup_current_vid_password=1234", "click:btn_next");
		assertTrue(app.screen(), app.waitFor(() -> app.top() instanceof V2VehicleInfoList, 30));
		assertTrue(app.toasts().contains("비밀번호가 변경되었습니다."));
		assertEquals("9753", Phone.dongle.password);
		// The new password is stored in the plate's preferences, the local DB and, a moment later,
		// the server.
		assertEquals("9753", ctx.getSharedPreferences("12GA3456", Context.MODE_PRIVATE).getString("vidpassword", ""));
		assertEquals("9753", db().getVIDeviceByVehicleID(selected().getId()).getVidPassword());
		assertTrue(app.waitFor(() -> "9753".equals(Phone.server.state.devices.get(Phone.dongle.serial).get("password").getTextValue()), 10));
	}

	// ---- the rules and error paths they rest on

	@Test
	public void aKnownUserStartsAtTheDongleStep() throws Exception {
		// A stored line number and user name make the wizard skip the first steps and open in
		// ADD_MODIFY mode at the usage step.
		PreferenceManager.getDefaultSharedPreferences(ctx).edit().putString("min_id", Phone.LINE_NUMBER)
				.putString("vidusername_id", "Hong Gildong").commit();
		app = new App().launch();
		app.step("click:btn_individual");
		assertEquals(ActivitySetup.ADD_MODIFY, ActivitySetup.setupMode);
		assertTrue(shows("setup_usage_now_distance"));
	}

	@Test
	public void usageRefusesAnUnknownDongleAndTheNoShopCode() throws Exception {
		app = new App().launch();
		app.step("click:btn_individual", "type:setup_user_name=Hong Gildong", "check:check_service_clause",
				"check:check_private_info", "check:check_use_gps_info", "click:btn_next");
		until("text_detail"); // the back end does not know this dongle
		assertEquals(ctx.getString(R.string.disable_vidcode), text("text_detail"));
		// An unknown shop code is refused with a toast.
		app.step("click:buttonCancel", "type:setup_usage_now_distance=12", "type:setup_usage_clinic_code=r000000", "click:btn_next");
		assertEquals(Collections.singletonList(ctx.getString(R.string.setup_usage_clinic_code_not_exist)), app.toasts());
		// With the code cleared, Next asks for another device, and the dongle step never shows.
		app.step("type:setup_usage_clinic_code=", "click:btn_next");
		assertEquals(ctx.getString(R.string.setup_usage_reselect_devices), text("text_detail"));
		assertFalse(shows("setup_value_vid"));
	}

	@Test
	public void theDongleStepRefusesASerialOrPasswordTheDongleDoesNotHave() throws Exception {
		Phone.seedBackEnd();
		app = new App().launch();
		app.step("click:btn_individual", "type:setup_user_name=Hong Gildong", "check:check_service_clause",
				"check:check_private_info", "check:check_use_gps_info", "click:btn_next");
		// The seeded back end fills in C000000 at the usage step.
		assertTrue(app.waitFor(() -> text("setup_usage_corporate_code").equals("C000000"), 30));
		app.step("type:setup_usage_now_distance=12", "click:btn_next");
		until("setup_value_vid");
		confirmTheTerminalListWithNothingChosen();
		// A serial the dongle does not have is refused first; the next try passes the serial and
		// is refused on password 1111.
		app.step("type:setup_value_vid=0009999", "click:btn_next");
		assertTrue(app.waitFor(() -> app.toasts().contains(ctx.getString(R.string.vehicle_prefer_vidcode_match_error)), 30));
		app.step("type:setup_value_vid=0004321", "type:setup_value_password=1111", "click:btn_next");
		assertTrue(app.waitFor(() -> app.toasts().contains(ctx.getString(R.string.vehicle_prefer_vidpwd_match_error)), 30));
		assertTrue(shows("setup_value_vid"));
		// No vehicle was registered or selected.
		assertNull(selected());
	}

	@Test
	public void aVehicleTheServerKnowsIsRegisteredWithItsLastTrips() throws Exception {
		Phone.seedBackEnd();
		ObjectMapper json = new ObjectMapper();
		MVehicleInfo info = new MVehicleInfo();
		info.setPlatename("12GA3456");
		info.setManaufacturer("CHEVROLET");
		info.setTypename("Malibu");
		info.setModelname("Malibu 2.0");
		info.setFuel("Gasoline");
		info.setTransmission("Automatic");
		info.setEnginevolume("1998");
		info.setMyear("2014");
		BackEndServer.Vehicle known = new BackEndServer.Vehicle();
		// The server knows a vehicle for this dongle's serial and plate, with its details and two
		// trips that differ by a day.
		known.vid = Phone.dongle.serial;
		known.plate = "12GA3456";
		known.info = json.valueToTree(info);
		for (int i = 1; i <= 2; i++) {
			MDrivingRecord r = new MDrivingRecord();
			r.setTripID(i);
			r.setStartDate("2024-03-0" + i + " 08:00:00");
			r.setEndDate("2024-03-0" + i + " 08:30:00");
			r.setDistance(15000);
			r.setStartFLI(0.0);
			r.setEndFLI(0.0);
			// Each record goes to the server as JSON, the same way the vehicle's details do.
			known.trips.add((ObjectNode) json.valueToTree(r));
		}
		Phone.server.state.vehicles.add(known);
		app = new App().launch();
		app.step("click:btn_individual", "type:setup_user_name=Hong Gildong", "check:check_service_clause",
				"check:check_private_info", "check:check_use_gps_info", "click:btn_next");
		usageAndVid(12);
		// The server's vehicle is offered in a list; row 0 picks it instead of entering a new one.
		until("alarm_list");
		app.step("pick:alarm_list=0");
		until("buttonCancel");
		app.step("click:buttonCancel");
		assertTrue(app.screen(), app.waitFor(() -> app.top() instanceof V2Upgrade, 30));
		MVehicleInfo v = selected();
		assertEquals("Malibu 2.0", v.getModelname());
		// The server's trips land in the local DB for the new vehicle.
		List<MDrivingRecord> trips = db().getDrivingRecordList(v.getId());
		assertEquals(Arrays.asList("2024-03-02 08:30:00", "2024-03-01 08:30:00"), // newest first
				Arrays.asList(trips.get(0).getEndDate(), trips.get(1).getEndDate()));
	}

	@Test
	public void companyCodeIsCheckedAndWithNoVehicleAssignedTheDefaultOneIsRegistered() throws Exception {
		Phone.seedBackEnd();
		app = new App().launch();
		app.step("click:edit_corp_customer", "type:login_corp_code_edit=C000000", "click:btn_next");
		// C000000 is refused at the corporate login with a toast.
		assertEquals(Collections.singletonList(ctx.getString(R.string.individual_corp_login_error)), app.toasts());
		// with no data network the user is told so
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Both networks are saved so they can be restored after the no-network check.
		NetworkInfo mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE), wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
		app.step("type:login_corp_code_edit=C999999", "click:btn_next");
		// The toast comes without a server call, so five seconds are enough.
		assertTrue(app.waitFor(() -> ctx.getString(R.string.cant_use_data_network).equals(ShadowToast.getTextOfLatestToast()), 5));
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		// With the networks back, C999999 reaches the server and is refused as an unknown member.
		app.step("click:btn_next");
		until("text_detail");
		assertEquals(ctx.getString(R.string.login_member_error), text("text_detail"));
		app.step("click:buttonCancel");
		// a reply that comes after the user has gone back is dropped
		synchronized (Phone.server.state) {
			app.step("type:login_corp_code_edit=C123456", "click:btn_next", "wait:1", "click:btn_prev");
		}
		// Gives the late reply time to arrive; the screen must still be the customer-type one.
		app.step("wait:2");
		assertTrue(app.top() instanceof LoginMainIndividualCorpCustomer);
		// a profile with no gender
		Phone.server.state.corpUsers.values().forEach(u -> u.remove("mGender"));
		corporateRegistration();
		MVehicleInfo v = selected();
		// No vehicle is assigned, so the default plate and serial IVC1O113KR0000000 are
		// registered.
		assertEquals("배차없음", v.getPlatename());
		assertEquals("IVC1O113KR0000000", db().getVIDeviceByVehicleID(v.getId()).getVidecode());
	}

	@Test
	public void aDongleAlreadyInUseIsNotAddedAgain() throws Exception {
		Phone.registerVehicle(ctx);
		Phone.seedBackEnd();
		app = new App().launch();
		openVehicleInfo();
		app.step("click:vehicle_add_btn", "click:buttonYes");
		usageAndVid(20);
		// The registered dongle's serial is refused, the dongle step stays up and no second
		// vehicle is added.
		assertTrue(app.toasts().contains("이미 앱에서 사용중인 일련번호 입니다."));
		assertTrue(shows("setup_value_vid"));
		assertEquals(1, db().getVehicleInfoList().size());
	}

	@Test
	public void thePasswordIsNotChangedWhenTheServerDoesNotAllow() throws Exception {
		Phone.registerVehicle(ctx); // the back end has the user as a plain user of the dongle
		app = new App().launch();
		openVehicleInfo();
		app.step("click:button_password_remake_config_control");
		// Without the admin level the server refuses, the screen stays on the vehicle list and the
		// dongle keeps 1234.
		assertTrue(app.waitFor(() -> app.toasts().contains("비밀번호 변경 권한이 없습니다."), 30));
		assertEquals(V2VehicleInfoList.class, app.top().getClass());
		assertEquals("1234", Phone.dongle.password);
	}

	// ---- steps and looks shared by the tests above

	/** The usage step with the dongle picked, then the dongle step with its serial and the server's password. */
	private void usageAndVid(int km) throws Exception {
		// Waits until the server has filled the corporate code; more than five characters tells a
		// real code such as C000000 from an empty or partial field.
		assertTrue(app.screen(), app.waitFor(() -> shows("setup_usage_corporate_code") && text("setup_usage_corporate_code").length() > 5, 30));
		// The shop code is cleared and the distance typed in km before Next.
		app.step("type:setup_usage_clinic_code=", "type:setup_usage_now_distance=" + km, "click:btn_next");
		until("setup_value_vid");
		// Next on the dongle step with its fields as the app filled them.
		app.step("click:btn_next");
	}

	/** The usage step's paired device, by the start of its name. */
	private void pickDongle(String name) throws Exception {
		until("setup_usage_now_distance");
		Spinner devices = (Spinner) app.find("vehicle_prefer_update_btselpairing");
		// Every matching row is picked in turn, so with several matches the last one stays
		// selected.
		for (int i = 0; i < devices.getCount(); i++) {
			if (devices.getItemAtPosition(i).toString().startsWith(name))
				app.step("pick:vehicle_prefer_update_btselpairing=" + i);
		}
	}

	/** The vehicle step: the plate, then the first model of the maker in the given row. */
	private void vehicle(String plate, int maker) throws Exception {
		until("input_platenumber");
		// Cancel comes first; the plate is then typed into the input dialog and confirmed.
		app.step("click:buttonCancel", "click:input_platenumber", "type:editInput=" + plate, "click:buttonOK");
		assertTrue(app.waitFor(() -> text("vehicle_prefer_platenumber").equals(plate), 30));
		// Row 1 in each list in turn: maker, type, year, then model.
		app.step("pick:vehicle_prefer_manufacturer=" + maker, "pick:vehicle_prefer_typename=1", "pick:vehicle_prefer_year=1",
				"pick:vehicle_prefer_modelname=1", "click:btn_next");
		until("setup_current_vid_password");
	}

	/** The corporate customer with company code C123456 and the three consents, up to the main screen. */
	private void corporateRegistration() throws Exception {
		// Only on the customer-type screen is the corporate entry clicked; a test already on the
		// corporate login goes straight to the code.
		if (app.top() instanceof LoginMainIndividualCorpCustomer)
			app.step("click:edit_corp_customer");
		app.step("type:login_corp_code_edit=C123456", "click:btn_next");
		until("corp_check_service_clause");
		app.step("check:corp_check_service_clause", "check:corp_check_private_info", "check:corp_check_use_gps_info", "click:btn_next");
		until("buttonCancel");
		assertEquals(ctx.getString(R.string.vehicle_prefer_add_success_header), text("text_title"));
		app.step("click:buttonCancel");
		assertTrue(app.screen(), app.waitFor(() -> app.top() instanceof AppMainActivity, 30));
	}

	private void openVehicleInfo() throws Exception {
		app.step("click:button_main_config", "click:config_main_vehicle");
		assertTrue(app.waitFor(() -> text("vehicle_model").length() > 0, 30)); // the dongle's password checked
	}

	/** The dongle step's terminal list, confirmed with no row checked, leaves the terminal as it was. */
	private void confirmTheTerminalListWithNothingChosen() throws Exception {
		// The terminal text before and after the empty confirm must match.
		String terminal = text("vid_type_a");
		app.step("click:vid_type_a", "click:buttonYes");
		assertEquals(terminal, text("vid_type_a"));
	}

	private void until(String id) throws Exception {
		// The failure message names the missing id and dumps the screen.
		assertTrue("no " + id + " on\n" + app.screen(), app.waitFor(() -> shows(id), 30));
	}

	private boolean shows(String id) {
		try {
			// isShown is true only when the view and all its parents are visible.
			return app.find(id).isShown();
		} catch (IllegalArgumentException e) {
			// find throws IllegalArgumentException for an id that cannot be found; that counts as
			// not shown.
			return false;
		}
	}

	private String text(String id) {
		// Throws ClassCastException when the view is not a TextView.
		return ((TextView) app.find(id)).getText().toString();
	}

	private VehicleInfoDBHelper db() {
		return VIDSharedPreference.getInstance(ctx).getDBHelper();
	}

	private MVehicleInfo selected() {
		for (MVehicleInfo v : db().getVehicleInfoList()) {
			// getSelecteced 1 marks the selected vehicle; the first such one is returned.
			if (v.getSelecteced() == 1)
				return v;
		}
		// No vehicle selected, or none registered.
		return null;
	}
}
