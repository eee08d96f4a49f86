/*
 * Drives the main screen's SOS and HUD buttons, the app lock and the quit dialog through the App
 * driver. It checks what reaches the back end, the dongle and the Android shadows. Every test
 * starts from a phone with a registered vehicle, a firmware check date of now, and one server
 * place at the coordinates the SOS text carries. clock moves the main looper forward by whole
 * seconds so countdowns can be checked, and sent scans the application's broadcasts for an action.
 */
package kr.co.telvovo.viewcar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import host.App;
import host.Phone;
import host.PhoneServices;
import java.time.Duration;
import java.util.Collection;
import java.util.List;
import kr.co.telvovo.service.monitor.VehicleMonitorService;
import kr.co.telvovo.viewcar.suz.hud.V2HUDActivity;
import org.codehaus.jackson.node.ObjectNode;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/** The main screen's jobs: SOS and HUD buttons, the app lock at start, quit; with the dongle's and the back end's stand-ins. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, shadows = PhoneServices.class)
public class MainScreenButtonsJobsTest {
	private final Application ctx = RuntimeEnvironment.getApplication();
	private App app;

	@Before
	public void phone() throws Exception {
		Phone.setUp(ctx);
		Phone.registerVehicle(ctx);
		// the firmware was checked today, so no check of its own runs on the server meanwhile
		plate().edit().putLong("vid_fw_version_check_date", System.currentTimeMillis()).commit();
		// Gives the server a place name at these coordinates, which the SOS message includes.
		Phone.server.state.addPlace(37.5665, 126.9780, "Jung-gu, Seoul");
		app = new App();
	}

	@After
	public void off() {
		Phone.tearDown();
	}

	/**
	 * Preferences named after the plate hold this vehicle's own settings.
	 */
	private android.content.SharedPreferences plate() {
		return ctx.getSharedPreferences("12GA3456", Context.MODE_PRIVATE);
	}

	private String text(String id) {
		return ((TextView) app.find(id)).getText().toString();
	}

	/**
	 * Each HUD item is a layout whose value sits in its item_value text view.
	 */
	private String hudValue(String item) {
		return ((TextView) app.find(item).findViewById(R.id.item_value)).getText().toString();
	}

	/**
	 * Advances the main looper's clock by the given seconds, then lets the App driver settle so
	 * the screen shows the result.
	 */
	private void clock(int seconds) throws Exception {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
		app.settle();
	}

	@Test
	public void sosCountsDownCancelsAndSendsNowWithTheLocationText() throws Exception {
		// A stored number adds a third recipient after the two emergency numbers.
		ctx.getSharedPreferences("setsosmain", Context.MODE_PRIVATE).edit().putString("sos_phone_number", "010-5555-1234").commit();
		// the SOS settings show the recipients it sends to below
		app.launch().step("click:button_main_config", "click:config_main_sos");
		assertTrue(((CompoundButton) app.find("toggle_sos_msg_to_112")).isChecked() && ((CompoundButton) app.find("toggle_sos_msg_to_119")).isChecked());
		app.step("back", "click:button_main_sos");
		// The countdown starts at 30, split over two digit views. Three seconds later it reads 27.
		assertEquals("30", text("tv_first_number") + text("tv_second_number"));
		clock(3);
		assertEquals("27", text("tv_first_number") + text("tv_second_number"));
		// Releasing the countdown closes the dialog. Forty seconds later, past the 30-second
		// countdown, still nothing has been sent.
		app.step("click:btn_sos_release");
		assertNull(app.topDialog());
		clock(40);
		assertTrue(Phone.server.state.sos.isEmpty());

		// Sending at once skips the countdown.
		app.step("click:button_main_sos", "click:btn_sos_immediately");
		assertTrue(app.waitFor(() -> app.topDialog() == null, 10));
		assertEquals(app.top().getString(R.string.sos_success_send_message), app.toasts().get(0));
		assertEquals(1, Phone.server.state.sos.size());
		ObjectNode sent = Phone.server.state.sos.get(0);
		// The recipients are joined with semicolons: 119, then 112, then the stored number.
		assertEquals("119;112;010-5555-1234", sent.get("to").getTextValue());
		assertEquals("12GA3456", sent.get("plate").getTextValue());
		assertEquals("37.5665", sent.get("lat").getTextValue());
		String msg = sent.get("msg").getTextValue();
		// The message carries the greeting, the coordinates, and the place name with its distance.
		assertTrue(msg, msg.contains("Emergency: I need help.") && msg.contains("37.5665,126.9780") && msg.contains("Jung-gu, Seoul 5m"));
	}

	@Test
	public void sosWithoutAFixIsSentWithoutCoordinates() throws Exception {
		// With no last known GPS location the SOS still goes out, with lat as an empty string.
		shadowOf((LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
		app.launch().step("click:button_main_sos", "click:btn_sos_immediately");
		assertTrue(app.waitFor(() -> !Phone.server.state.sos.isEmpty(), 10));
		assertEquals("", Phone.server.state.sos.get(0).get("lat").getTextValue());
	}

	@Test
	public void accidentSosSendsByItselfWhenItsCountdownEnds() throws Exception {
		app.launch();
		// as the monitor does when the airbag job reports a crash
		ctx.startActivity(new Intent(ctx, AppMainActivity.class).putExtra("sosMessage", true).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		// The accident SOS opens its countdown dialog without any tap.
		assertTrue(app.waitFor(() -> app.topDialog() != null && app.screen().contains("#tv_first_number"), 10));
		// Six seconds are enough to end the accident countdown, after which it sends.
		clock(6);
		assertTrue(app.waitFor(() -> !Phone.server.state.sos.isEmpty(), 10));
		assertTrue(Phone.server.state.sos.get(0).get("msg").getTextValue().contains(app.top().getString(R.string.sos_accident_call)));
	}

	@Test
	public void sosWithNoContactSendsNothing() throws Exception {
		// With both emergency numbers and the stored contact turned off, there is no recipient.
		ctx.getSharedPreferences("setsosmain", Context.MODE_PRIVATE).edit().putBoolean("sos_msg_to_112", false)
				.putBoolean("sos_msg_to_119", false).putBoolean("sos_appointed_check", false).commit();
		// The failure toast is read after a wait step.
		app.launch().step("click:button_main_sos", "click:btn_sos_immediately", "wait:1");
		assertEquals(app.top().getString(R.string.sos_fail_send_message_to_number), app.toasts().get(0));
		assertTrue(Phone.server.state.sos.isEmpty());
	}

	@Test
	public void hudShowsTheDonglesDrivingThroughTheMonitorAndTakesItsSettings() throws Exception {
		app.launch().step("click:button_main_hud");
		assertEquals(V2HUDActivity.class, app.top().getClass());
		// ECU status 3, a coolant reading of 101, and a drive at 60 and 2500 rpm all reach the HUD
		// through the monitor.
		Phone.dongle.setEcuStatus(3);
		Phone.dongle.sensors.put(0x11500, 101f); // coolant
		Phone.dongle.drive(60, 2500);
		// A distance off 0 shows the drive is being added up.
		assertTrue(app.waitFor(() -> hudValue("hud_item_speed").equals("60") && hudValue("hud_item_rpm").equals("2500")
				&& !hudValue("hud_item_distance").equals("0"), 15));
		// 101 is shown in the coolant warning format, and the voltage of 14.2 in the normal
		// format.
		assertEquals(String.format(app.top().getString(R.string.coolant_format_warn), 101), text("coolant"));
		assertEquals(String.format(app.top().getString(R.string.voltage_format_normal), 14.2f), text("voltage"));
		// 60 km/h at 2500 rpm burns 7.5 l/h
		assertEquals("8", hudValue("hud_item_efficiency"));

		// a hard brake: 20 km/h less within a second
		Phone.dongle.drive(60, 2500);
		Phone.dongle.drive(40, 1800);
		// Only the hard-brake light animates; the hard-start light stays still.
		assertTrue(app.waitFor(() -> ((ImageView) app.find("hud_circle_rapid_decel_on_off")).getDrawable() instanceof AnimationDrawable, 10));
		assertFalse(((ImageView) app.find("hud_circle_rapid_accel_on_off")).getDrawable() instanceof AnimationDrawable);
		assertTrue(app.waitFor(() -> hudValue("hud_item_speed").equals("40"), 10));

		// Sets mirroring and green text, then closes the settings. The mirror control is then
		// enabled, the settings button disabled, and the speed drawn in #00ff00.
		app.step("click:hud_setting", "check:toggle_mirror", "check:hud_text_color_green", "click:hud_setting_close");
		assertEquals(V2HUDActivity.class, app.top().getClass());
		assertTrue(app.find("hud_setting_mirror").isEnabled());
		assertFalse(app.find("hud_setting").isEnabled());
		assertEquals(Color.parseColor("#00ff00"), ((TextView) app.find("hud_item_speed").findViewById(R.id.item_value)).getCurrentTextColor());
		// Values keep arriving after the settings close.
		assertTrue(app.waitFor(() -> hudValue("hud_item_speed").equals("40"), 15));

		// the HUD left, the monitor calls it no more
		Object hud = app.top();
		app.top().finish();
		app.settle();
		// Reads the monitor's notifier listener list by reflection. The finished HUD activity must
		// no longer be in it.
		Object listeners = ReflectionHelpers.getField(ReflectionHelpers.getField(PhoneServices.get(VehicleMonitorService.class), "mNotifier"), "mListeners");
		assertFalse(((Collection<?>) listeners).contains(hud));
	}

	@Test
	public void appLockRefusesAWrongPinAndLetsTheRightOneIn() throws Exception {
		// Turns the app lock on with PIN 1357 in the default preferences.
		PreferenceManager.getDefaultSharedPreferences(ctx).edit().putBoolean("enable_applock_id", true).putString("apppwd_id", "1357").commit();
		// A wrong PIN followed by back must leave the lock up, with its password field still on
		// screen.
		app.launch().step("type:tv_password=1111", "key:tv_password=ENTER", "back");
		assertEquals(app.top().getString(R.string.wrong_password), app.toasts().get(0));
		assertTrue(app.screen().contains("#tv_password"));
		app.step("type:tv_password=1357", "key:tv_password=ENTER");
		assertNull(app.topDialog());
		assertTrue(app.screen(), app.screen().contains("#tab_clinic"));
	}

	@Test
	public void quitAsksThenEndsTheAppClearsItsNotificationAndStopsTheMonitor() throws Exception {
		// With the monitor not set to start by itself, quitting stops it. The next test keeps the
		// default, and no stop broadcast is sent.
		plate().edit().putBoolean("vid_auto_dinfo_start", false).commit();
		NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		// Posts a notification with id 0, which quitting must cancel.
		nm.notify(0, new Notification());
		app.launch().step("back");
		assertEquals(app.top().getString(R.string.app_quit_message), text("text_detail"));
		app.step("dialog:Yes");
		// With no activity open, the screen dump is exactly this marker line.
		assertEquals("(the app has no activity open)\n", app.screen());
		assertNull(shadowOf(nm).getNotification(0));
		assertTrue(sent(VehicleMonitorService.ACTION_MONITOR_STOP));
	}

	@Test
	public void quitLeavesTheMonitorOnWhenItStartsByItself() throws Exception {
		app.launch().step("back", "dialog:Yes");
		assertEquals("(the app has no activity open)\n", app.screen());
		assertFalse(sent(VehicleMonitorService.ACTION_MONITOR_STOP));
	}

	private boolean sent(String action) {
		// Robolectric records each broadcast the application sent. Any one with the action counts.
		List<Intent> broadcasts = shadowOf(ctx).getBroadcastIntents();
		return broadcasts.stream().anyMatch(i -> action.equals(i.getAction()));
	}
}
