/*
 * Drives the app with host.App steps (widget buttons, broadcasts, notification taps, service
 * starts, alarms) under Robolectric, with services shadowed by PhoneServices. Each test then
 * checks the toasts, notifications, scheduled alarms, dongle state and top screen that result.
 * Before each test the ParkingLocationManager singleton is cleared and Phone sets up and registers
 * a vehicle; Phone.tearDown undoes this afterwards. Work that finishes later is awaited with
 * app.waitFor polling a condition with a limit of 10, not with a fixed sleep.
 */
package kr.co.telvovo.service.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import host.App;
import host.Phone;
import host.PhoneServices;
import java.util.Arrays;
import java.util.Calendar;
import kr.co.telvovo.viewcar.AppMainActivity;
import kr.co.telvovo.viewcar.AvoidSmartManagerActivity;
import kr.co.telvovo.viewcar.R;
import kr.co.telvovo.viewcar.parking.ParkingLocationManager;
import kr.co.telvovo.viewcar.suz.sos.V2SOSMain;
import kr.co.telvovo.viewcar.widget.ScheduleAlarmActivity;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.node.ObjectNode;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Jobs started from outside the app's screens: widget, Bluetooth notification, server push, alarms. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, shadows = PhoneServices.class)
public class BackgroundJobsTest {
	/**
	 * Step prefix that names the widget provider; the button name follows the '='.
	 */
	private static final String WIDGET = "widget:kr.co.telvovo.viewcar.widget.ViewCarWidgetProvider=";
	/**
	 * Step that starts the monitor service.
	 */
	private static final String MONITOR = "start:kr.co.telvovo.service.monitor.VehicleMonitorService";
	private final Application ctx = RuntimeEnvironment.getApplication();

	@Before
	public void phone() throws Exception {
		// Clears the static singleton by reflection, so one test's manager is not carried into the
		// next.
		ReflectionHelpers.setStaticField(ParkingLocationManager.class, "singleInstance", null);
		Phone.setUp(ctx);
		Phone.registerVehicle(ctx);
	}

	@After
	public void off() {
		Phone.tearDown();
	}

	@Test
	public void widgetButtonsDriveTheDoorAndOpenSos() throws Exception {
		App app = new App().step(WIDGET + "widget_door_open");
		// Both the unlock and its toast come later, so the test waits for them together.
		assertTrue(app.waitFor(() -> !Phone.dongle.locked && ShadowToast.shownToastCount() > 0, 10));
		app.step(WIDGET + "widget_door_close");
		// More than two toasts are needed: the open result, the saved-parking toast and the close
		// result, in the order the next assertion lists.
		assertTrue(app.waitFor(() -> Phone.dongle.locked && ShadowToast.shownToastCount() > 2, 10));
		// the widget's receiver keeps where the car was locked; each result is shown once
		assertEquals("37.5665", ctx.getSharedPreferences("12GA3456", 0).getString("parkingLatitude", null));
		assertEquals(Arrays.asList("12GA3456의\n" + ctx.getString(R.string.message_door_open), ctx.getString(R.string.notify_saved_parking_location),
				"12GA3456의\n" + ctx.getString(R.string.message_door_close)), app.toasts());

		app.step(WIDGET + "widget_sos");
		// The SOS button first brings up AppMainActivity; the V2SOSMain fragment is added later,
		// hence the wait.
		assertEquals(AppMainActivity.class, app.top().getClass());
		assertTrue(app.waitFor(() -> sos(app) != null, 10));
	}

	@Test
	public void widgetDoorRefusedInPowerSavingReportsWhy() throws Exception {
		// Set before the step, so the door stays locked and the only toast gives the power-saving
		// reason.
		Phone.dongle.powerSaving = true;
		App app = new App().step(WIDGET + "widget_door_open");
		assertTrue(app.waitFor(() -> ShadowToast.shownToastCount() > 0, 10));
		assertEquals(Arrays.asList("12GA3456\n" + ctx.getString(R.string.message_door_open_close_fail_set_power_saving_mode)), app.toasts());
		assertTrue(Phone.dongle.locked);
	}

	@Test
	public void bluetoothConnectShowsTheDeviceNotificationUntilDisconnect() throws Exception {
		App app = new App().step("broadcast:" + BluetoothDevice.ACTION_ACL_CONNECTED);
		// The connect broadcast posts notification 0, whose ticker names the plate; tapping it
		// opens the main screen, and disconnecting removes it.
		Notification shown = notifications().getNotification(0);
		assertEquals("12GA3456 is connected to ViewCar", String.valueOf(shown.tickerText));
		app.step("notification:Connected to the vehicle device");
		assertEquals(AppMainActivity.class, app.top().getClass());
		app.step("broadcast:" + BluetoothDevice.ACTION_ACL_DISCONNECTED);
		assertNull(notifications().getNotification(0));
	}

	@Test
	public void otherBluetoothDevicesShowNoNotification() throws Exception {
		// A device other than the vehicle's connects; settle lets queued work finish before the
		// count is checked.
		BluetoothDevice headset = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
		shadowOf(headset).setName("Car audio");
		ctx.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_CONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, headset));
		new App().settle();
		assertEquals(0, notifications().size());
	}

	@Test
	public void serverPushShowsNoticesAndTheMenuLinkOpensTheNamedScreen() throws Exception {
		App app = new App().step(MONITOR);
		VehicleMonitorService monitor = PhoneServices.get(VehicleMonitorService.class);
		// Pushing before the client is connected would be lost, so the test waits for the
		// connection first.
		assertTrue(app.waitFor(() -> monitor.client != null && monitor.client.isConnected(), 10));
		// Three targets: the empty topic, the company code, and company code plus phone. All three
		// must show, and the url push opens with ACTION_VIEW.
		push(app, "", "{\"cmd\":\"msg\",\"msg\":\"Winter check-up week\"}");
		push(app, "C000000", "{\"cmd\":\"url\",\"msg\":\"New guide\",\"url\":\"https://example.com/guide\"}");
		push(app, "C000000/010-1234-5678", "{\"cmd\":\"menu\",\"msg\":\"Time to change the engine oil\",\"menuId\":18}");
		assertEquals(3, notifications().size());
		assertEquals(Intent.ACTION_VIEW, shadowOf(notification("New guide").contentIntent).getSavedIntent().getAction());

		// The menu push with menuId 18 opens the main screen with tab_parking selected.
		app.step("notification:Time to change the engine oil");
		assertEquals(AppMainActivity.class, app.top().getClass());
		assertTrue(app.find("tab_parking").isSelected());
	}

	@Test
	public void pushToAnotherCompanyOrPhoneIsNotShown() throws Exception {
		App app = new App().step(MONITOR);
		VehicleMonitorService monitor = PhoneServices.get(VehicleMonitorService.class);
		assertTrue(app.waitFor(() -> monitor.client != null && monitor.client.isConnected(), 10));
		push(app, "C000000/010-1234-5678", "{\"cmd\":\"msg\",\"msg\":\"For this phone\"}");
		// Pushed once, without push()'s retries, because these must not show: only the two
		// messages pushed through push() are counted.
		Phone.server.push("C123456", (ObjectNode) new ObjectMapper().readTree("{\"cmd\":\"msg\",\"msg\":\"Other company\"}"));
		Phone.server.push("C000000/010-9999-9999", (ObjectNode) new ObjectMapper().readTree("{\"cmd\":\"msg\",\"msg\":\"Other phone\"}"));
		push(app, "", "{\"cmd\":\"msg\",\"msg\":\"For all\"}");
		assertEquals(2, notifications().size());

		// the system ends the monitor: it leaves the broker and takes no more broadcasts
		Object receiver = ReflectionHelpers.getField(monitor, "mBroadcastReceiver");
		PhoneServices.reset();
		assertFalse(monitor.client.isConnected());
		assertTrue(shadowOf(ctx).getRegisteredReceivers().stream().noneMatch(r -> r.broadcastReceiver == receiver));
	}

	@Test
	public void keepAliveAndRestartAlarms() throws Exception {
		App app = new App().step(MONITOR);
		// The keep-alive alarm fires at hour 2 every day. Firing it starts
		// AvoidSmartManagerActivity, and once things settle no activity is left open.
		ShadowAlarmManager.ScheduledAlarm keepAlive = alarm("StartAvoidSmartManager");
		Calendar at = Calendar.getInstance();
		at.setTimeInMillis(keepAlive.triggerAtTime);
		assertEquals(2, at.get(Calendar.HOUR_OF_DAY));
		assertEquals(AlarmManager.INTERVAL_DAY, keepAlive.interval);
		alarms().fireAlarm(keepAlive);
		// Idling the main looper delivers what the fired alarm sends before the started activity
		// is checked.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(AvoidSmartManagerActivity.class.getName(), shadowOf(ctx).peekNextStartedActivity().getComponent().getClassName());
		app.settle();
		assertTrue(app.screen(), app.screen().contains("no activity open"));

		// the system ends the services; the monitor's restart alarm brings it back, and it cancels the alarm
		VehicleMonitorService first = PhoneServices.get(VehicleMonitorService.class);
		PhoneServices.reset();
		// The restart alarm repeats every 6 hours. Firing it brings up a new monitor instance,
		// which cancels the alarm, so the lookup then returns null.
		ShadowAlarmManager.ScheduledAlarm restart = alarm("VehicleMonitorService.restart");
		assertEquals(6 * AlarmManager.INTERVAL_HOUR, restart.interval);
		alarms().fireAlarm(restart);
		app.settle();
		assertNotNull(PhoneServices.get(VehicleMonitorService.class));
		assertNotSame(first, PhoneServices.get(VehicleMonitorService.class));
		assertNull(alarm("VehicleMonitorService.restart"));
	}

	@Test
	public void monitorOverMonitorRestartsTheMonitor() throws Exception {
		App app = new App().step(MONITOR);
		PhoneServices.reset();
		// Ending the services and firing the MonitorOverMonitor alarm is enough to bring the
		// monitor back.
		alarms().fireAlarm(alarm("MonitorOverMonitor"));
		app.settle();
		assertNotNull(PhoneServices.get(VehicleMonitorService.class));
	}

	@Test
	public void bootArmsTheRepeatingAlarmThatOpensItsActivity() throws Exception {
		App app = new App().step("broadcast:" + Intent.ACTION_BOOT_COMPLETED);
		// The boot broadcast shows the receiver's name as a toast and schedules an RTC_WAKEUP
		// alarm repeating every 10000 ms. Firing it opens ScheduleAlarmActivity, which shows its
		// own name as a toast.
		assertEquals("AlarmScheduleBootBroadcastReceiver", app.toasts().get(0));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
		assertEquals(10000, alarm.interval);
		app.step("alarm");
		assertEquals(ScheduleAlarmActivity.class, app.top().getClass());
		assertEquals("[ScheduleAlarmActivity]", app.toasts().toString());
	}

	// ---- helpers

	private static V2SOSMain sos(App app) {
		// Looks up the fragment by its tag in the top activity; null until it has been added.
		return (V2SOSMain) ((FragmentActivity) app.top()).getSupportFragmentManager().findFragmentByTag(V2SOSMain.fTAG);
	}

	private org.robolectric.shadows.ShadowNotificationManager notifications() {
		return shadowOf((NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE));
	}

	private Notification notification(String text) {
		for (Notification n : notifications().getAllNotifications()) {
			// String.valueOf turns a missing text into the string "null" instead of throwing.
			if (text.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT))))
				return n;
		}
		return null;
	}

	/** Pushes until the notification shows: the monitor subscribes just after it connects. */
	private void push(App app, String to, String json) throws Exception {
		String text = new ObjectMapper().readTree(json).get("msg").getTextValue();
		// Up to 5 pushes; the loop stops as soon as the text shows, and the final assertion
		// reports the text that never appeared.
		for (int i = 0; i < 5 && notification(text) == null; i++) {
			Phone.server.push(to, (ObjectNode) new ObjectMapper().readTree(json));
			app.waitFor(() -> notification(text) != null, 10);
		}
		assertNotNull(text, notification(text));
	}

	private ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE));
	}

	private ShadowAlarmManager.ScheduledAlarm alarm(String action) {
		for (ShadowAlarmManager.ScheduledAlarm a : alarms().getScheduledAlarms()) {
			// Matches an alarm by the action of the intent inside its PendingIntent; returning
			// null when nothing matches is what lets a test check that an alarm is gone.
			if (action.equals(shadowOf(a.operation).getSavedIntent().getAction()))
				return a;
		}
		return null;
	}
}
