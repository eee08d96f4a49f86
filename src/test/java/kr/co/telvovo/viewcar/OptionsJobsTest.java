/*
 * Runs the settings menu's jobs end to end under Robolectric. Each test uses settings() to
 * register either a personal vehicle or a corporate phone, launches the app and opens the settings
 * menu, then steps through screens with host.App scripts. Results are checked in the default
 * shared preferences, in views, in intents the app started, and in the back end's state and
 * request log; logged() filters that log by operation. waitForDialog() polls for a message
 * dialog's text and is used wherever a server reply is awaited. A test that needs a second
 * registration tears down and sets up the phone again itself.
 */
package kr.co.telvovo.viewcar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;
import host.App;
import host.Phone;
import host.PhoneServices;
import java.io.FileWriter;
import java.util.List;
import kr.co.telvovo.service.GlobalPrefernceUtil;
import kr.co.telvovo.service.VehicleFrontEndService;
import kr.co.telvovo.viewcar.suz.corp.config.VIDSharedPreference;
import kr.co.telvovo.viewcar.suz.login.LoginMain;
import org.codehaus.jackson.node.ObjectNode;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The settings menu's further jobs, from the main screen's settings button, individual or corporate as the
 * job's settings are.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, shadows = PhoneServices.class)
public class OptionsJobsTest {
	private Application ctx;
	private SharedPreferences prefs;

	@Before
	public void phone() throws Exception {
		ctx = RuntimeEnvironment.getApplication();
		// The default preferences, where the app options and sounds are written.
		prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
		Phone.setUp(ctx);
	}

	@After
	public void off() {
		Phone.tearDown();
	}

	/** The main screen of a registered phone with the settings menu open. */
	private App settings(boolean corporate) throws Exception {
		// The registration kind decides which settings items and flows the test reaches.
		if (corporate)
			Phone.registerCorporate(ctx);
		else
			Phone.registerVehicle(ctx);
		// step returns the App, so callers can chain further steps.
		return new App().launch().step("click:button_main_config");
	}

	private String text(App app, String id) {
		return ((TextView) app.find(id)).getText().toString();
	}

	/** Lets the app run until a message dialog over the top screen says the string. */
	private void waitForDialog(App app, int text) throws Exception {
		String want = ctx.getString(text);
		// On failure the message includes the wanted text and a dump of the screen.
		assertTrue(want + " in\n" + app.screen(), app.waitFor(() -> {
			// Null when there is no dialog or the dialog has no text_detail view.
			TextView detail = app.topDialog() == null ? null : (TextView) app.topDialog().findViewById(R.id.text_detail);
			// contentEquals compares against any CharSequence, including styled text.
			return detail != null && want.contentEquals(detail.getText());
		}, 10));
	}

	private List<ObjectNode> logged(String op) {
		List<ObjectNode> found = new java.util.ArrayList<ObjectNode>();
		// path("op") on a node without "op" gives a missing node whose text is null, so such
		// entries never match.
		for (ObjectNode n : Phone.server.state.log)
			if (op.equals(n.path("op").getTextValue()))
				found.add(n);
		return found;
	}

	@Test
	public void appOptionsSetWhatTheMonitorAndUploadsRead() throws Exception {
		// Each toggle is read back with true as the default, so only a false that was actually
		// written passes.
		App app = settings(false).step("click:config_app_option", "click:toggle_setup_vid_control_auto_dinfo_start", "click:toggle_address",
				"click:button_driving_info_config_control", "click:toggle_REALTIME_TDR_UPLOAD");
		assertFalse(GlobalPrefernceUtil.getAutoDrivingMontoring(ctx));
		assertFalse(prefs.getBoolean("enable_show_street_address", true));
		assertFalse(prefs.getBoolean("enable_realtime_tdr_upload", true));
		// Two backs must return to the main screen.
		app.step("back", "back");
		assertEquals(AppMainActivity.class, app.top().getClass());
	}

	@Test
	public void appLockPinLocksTheNextStartAndOnlyTheRightPinOpens() throws Exception {
		settings(true).step("click:config_app_option", "click:button_app_lock_control", "click:toggle_app_lock", "click:button_app_password",
				"click:buttonCancel", "click:button_num2", "click:button_num5", "click:button_num8", "click:button_num0");
		// The new PIN is stored under apppwd_id.
		assertEquals("2580", prefs.getString("apppwd_id", null));

		// The next start shows the password dialog.
		App app = new App().launch();
		assertTrue(app.topDialog() != null && text(app, "tv_password") != null);
		// Both a wrong PIN and the developer menu pass leave the LoginMain fragment in place.
		for (String pin : new String[] { "1234", LoginMain.DEVELOPER_MENU_PASS }) {
			enter(app, pin);
			assertNotNull(pin, ((AppMainActivity) app.top()).getSupportFragmentManager().findFragmentByTag(LoginMain.fTAG));
		}
		assertTrue(app.toasts().contains(ctx.getString(R.string.wrong_password)));
		enter(app, "2580");
		// Only the stored PIN removes the LoginMain fragment.
		assertNull(((AppMainActivity) app.top()).getSupportFragmentManager().findFragmentByTag(LoginMain.fTAG));
	}

	private void enter(App app, String pin) throws Exception {
		// Typing puts the PIN in the field and ENTER submits it.
		app.step("type:tv_password=" + pin, "key:tv_password=ENTER");
	}

	@Test
	public void eventSoundIsPickedFromTheAppSoundsInThePhoneRingtones() throws Exception {
		App app = settings(false).step("click:config_app_option", "click:button_sound_config_control");
		assertEquals(ctx.getString(R.string.sound_app_start), text(app, "text_set_sound_start"));
		// A start sound URI is stored even before anything is picked.
		assertNotNull(prefs.getString("sound_start_yes_no_uri", null));

		app.step("click:button_set_sound_start");
		assertEquals(ctx.getString(R.string.sound_sos), ((ListView) app.find("alarm_list")).getItemAtPosition(1));
		app.step("pick:alarm_list=1", "back");
		assertEquals(ctx.getString(R.string.sound_sos), text(app, "text_set_sound_start"));
		// The stored URI must resolve in the content resolver to a ringtone whose title is the SOS
		// sound's name.
		try (Cursor c = ctx.getContentResolver().query(Uri.parse(prefs.getString("sound_start_yes_no_uri", null)), new String[] { "title" }, null, null, null)) {
			assertTrue(c.moveToFirst());
			assertEquals(ctx.getString(R.string.sound_sos), c.getString(0));
		}

		// Entry 0 of the list means not using a sound; its name is stored as the stop sound's
		// name.
		app.step("click:button_set_sound_stop", "pick:alarm_list=0", "back");
		assertEquals(ctx.getString(R.string.not_using), text(app, "text_set_sound_stop"));
		assertEquals(ctx.getString(R.string.not_using), prefs.getString("sound_stop_yes_no_name", null));
	}

	@Test
	public void sosRecipientsAndAirbagMessageGoIntoTheAccidentMessage() throws Exception {
		// The contact comes back as an activity result with code -1 (RESULT_OK). Insurer entry 1
		// is picked and a message text is entered.
		App app = settings(true).step("click:config_main_sos", "click:toggle_air_msg_to_112", "click:toggle_air_msg_to_119",
				"click:button_air_appointed_tel_count", "reply:-1=content://com.android.contacts/data/1", "click:button_air_insurance_name",
				"pick:alarm_list=1", "click:buttonNo", "click:button_air_send_message_detail", "type:editInput=Crash on the ring road",
				"click:buttonOK");
		assertEquals("Kim Cheolsu\n010-9876-5432", text(app, "text_air_appointed_tel_count"));
		// The airbag message toggles for 112 and 119 also leave the SOS toggles checked.
		assertTrue(((CompoundButton) app.find("toggle_sos_msg_to_112")).isChecked() && ((CompoundButton) app.find("toggle_sos_msg_to_119")).isChecked());
		String insurer = ctx.getResources().getStringArray(R.array.insulance_names)[1];
		assertTrue(text(app, "text_air_insurance_name").startsWith(insurer));

		app.step("back");
		// Sends the SOS from the UI directly; the wait needs the immediate-send button to be in
		// the dialog and not in the activity.
		new AppUIControl(PhoneServices.get(VehicleFrontEndService.class)).sendSOSMessageBYUI();
		assertTrue(app.waitFor(() -> app.topDialog() != null && app.top().findViewById(R.id.btn_sos_immediately) == null
				&& app.topDialog().findViewById(R.id.btn_sos_immediately) != null, 10));
		app.step("click:btn_sos_immediately");
		assertTrue(app.waitFor(() -> !Phone.server.state.sos.isEmpty(), 10));
		ObjectNode sms = Phone.server.state.sos.get(0);
		// The recipient is the picked contact's number without dashes, and the message carries the
		// typed text.
		assertEquals("01098765432", sms.path("to").getTextValue());
		assertTrue(sms.path("msg").getTextValue(), sms.path("msg").getTextValue().contains("Crash on the ring road"));
	}

	@Test
	public void sendLogOpensTheSmsComposerAndUploadsTheLogInBothMenus() throws Exception {
		// Appends a line to the log file so the upload has bytes to report.
		try (FileWriter log = new FileWriter("/sdcard/viewcar_log.txt", true)) {
			log.write("a line of the app's log\n");
		}
		for (boolean corporate : new boolean[] { false, true }) {
			if (corporate) {
				// The corporate round needs a fresh phone before it can be registered.
				Phone.tearDown();
				Phone.setUp(ctx);
			}
			App app = settings(corporate).step("click:config_main_view_log");
			// The last intent the app started is taken to be the SMS composer.
			Intent sms = app.others.get(app.others.size() - 1);
			assertEquals(Intent.ACTION_SENDTO, sms.getAction());
			assertTrue(app.waitFor(() -> !logged("saveAppLog").isEmpty(), 10));
			assertEquals("smsto:01000000000", sms.getDataString());
			// The SMS body starts with the dongle's serial.
			assertTrue(sms.getStringExtra("sms_body").startsWith(Phone.dongle.serial));
			assertTrue(logged("saveAppLog").get(0).path("bytes").getIntValue() > 0);
		}
	}

	@Test
	public void companyVehicleIsBookedFromTheFreeOnesAndReturned() throws Exception {
		App app = settings(true);
		Activity main = app.top();
		app.step("click:config_main_apply_cacel_dispatch_vehicle");
		assertTrue(app.waitFor(() -> app.top().findViewById(R.id.available_vehicle_search) != null, 10));
		app.step("click:available_vehicle_search");
		// Two free vehicles are listed, and the first is 34NA5678.
		assertTrue(app.waitFor(() -> ((ListView) app.find("dispatch_vehicle_list")).getChildCount() == 2, 10));
		View row = ((ListView) app.find("dispatch_vehicle_list")).getChildAt(0);
		assertEquals("34NA5678", ((TextView) row.findViewById(R.id.vehicle_plate_number)).getText().toString());
		row.findViewById(R.id.apply_vehicle).performClick();
		waitForDialog(app, R.string.config_complete_dispatch_vehicle);
		// Exactly one booking has reached the server.
		assertEquals(1, Phone.server.state.bookings.size());
		app.step("click:buttonCancel");
		waitForDialog(app, R.string.add_vehicle_restart_app);
		app.step("click:buttonCancel");
		// Cancelling the restart dialog must bring up a new, unfinished main screen in place of
		// the first one.
		assertTrue(app.waitFor(() -> app.top() instanceof AppMainActivity && app.top() != main && !app.top().isFinishing(), 10));
		VIDSharedPreference.getInstance(ctx).getVehicleList();
		// The booked vehicle is now the selected one.
		assertEquals("34NA5678", VIDSharedPreference.getInstance(ctx).getSelectedVehicleInfo().getPlatename());

		app.step("click:button_main_config", "click:config_main_apply_cacel_dispatch_vehicle");
		assertTrue(app.waitFor(() -> app.top().findViewById(R.id.button_return_vehicle) != null, 10));
		assertEquals("34NA5678", text(app, "vehicle_plate_number_return"));
		app.step("click:button_return_vehicle");
		waitForDialog(app, R.string.return_dispatch_vehicle_complete);
		// Returning the vehicle marks the server's booking as ended.
		assertTrue(Phone.server.state.bookings.get(0).get("ended").getBooleanValue());
		app.step("click:buttonCancel");
		assertEquals(AppMainActivity.class, app.top().getClass());
	}

	@Test
	public void dispatchWithNoServerAnswerGivesANotice() throws Exception {
		App app = settings(true);
		// the broker stays, the server stops answering
		Phone.server.stop();
		app.step("click:config_main_apply_cacel_dispatch_vehicle");
		waitForDialog(app, R.string.no_server_response_dispatch_vehicle);
		// The notice is shown over the main screen, which stays on top.
		assertEquals(AppMainActivity.class, app.top().getClass());
	}

	@Test
	public void vehicleLogSettingsGoIntoTheMailOfTheSelectedVehicle() throws Exception {
		App app = settings(false).step("click:config_main_vehicle_log", "click:send_vehicle_log_modify", "type:company_name=Telvovo Logistics",
				"type:log_email=hong@example.com", "click:send_email_setting_save");
		assertEquals("Telvovo Logistics", text(app, "company_name"));
		// The saved company name is shown, and sending must log a request that carries the new
		// name and address.
		app.step("click:send_email");
		waitForDialog(app, R.string.vehicle_log_dialog_success);
		ObjectNode mail = logged("sendVehicleLogEmail").get(0);
		assertEquals("hong@example.com", mail.path("mail").path("email").getTextValue());
		assertEquals("Telvovo Logistics", mail.path("mail").path("companyName").getTextValue());
	}
}
