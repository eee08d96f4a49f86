/*
 * Runs the vehicle monitor end to end under Robolectric. Before each test it resets the parking
 * singleton, sets up the phone with one registered vehicle, and keeps that vehicle's back-end
 * record for the assertions. startMonitorAndEngine holds the Bluetooth connect while the monitor
 * starts, then releases it, waits for the link and trip 1, and returns the App driver. A
 * registered listener gathers the HUD's driving and sudden-event results into a locked list that
 * seen searches, while tracks reads the server's uploaded track under the server state's lock. One
 * test feeds AnalyticsHandler directly, with no phone involved.
 */
package kr.co.telvovo.service.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.support.v4.app.FragmentActivity;
import host.App;
import host.BackEndServer;
import host.Dongle;
import host.Phone;
import host.PhoneServices;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import kr.co.telvovo.service.monitor.analytics.AnalyticsHandler;
import kr.co.telvovo.viewcar.AppMainActivity;
import kr.co.telvovo.viewcar.jobs.JobResult;
import kr.co.telvovo.viewcar.parking.ParkingLocationManager;
import kr.co.telvovo.viewcar.suz.corp.config.V2Upgrade;
import kr.co.telvovo.viewcar.suz.sos.V2SOSMain;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;
import viewcar.notification.SuddenValueModel;

/** The driving monitor (engine on, driving, engine off, the airbag check) and the firmware watcher. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, shadows = PhoneServices.class)
public class DrivingMonitorJobsTest {
	/**
	 * Passed to App.step in startMonitorAndEngine to start the monitor service by its class name.
	 */
	private static final String MONITOR = "start:kr.co.telvovo.service.monitor.VehicleMonitorService";
	private final Application ctx = RuntimeEnvironment.getApplication();
	/**
	 * The registered vehicle's record on the back end, set in phone and read by the assertions and
	 * by tracks.
	 */
	private BackEndServer.Vehicle server;

	@Before
	public void phone() throws Exception {
		// Clears the parking manager's static instance so each test builds a new one for its own
		// phone setup instead of reusing the last test's.
		ReflectionHelpers.setStaticField(ParkingLocationManager.class, "singleInstance", null);
		Phone.setUp(ctx);
		Phone.registerVehicle(ctx);
		// The vehicle that registerVehicle just added is taken as the first one on the server.
		server = Phone.server.state.vehicles.get(0);
	}

	@After
	public void off() {
		// Tears the phone down after each test so the next setup starts fresh.
		Phone.tearDown();
	}

	@Test
	public void aHardStartAfterAStopIsASuddenStart() {
		AnalyticsHandler analytics = new AnalyticsHandler();
		// Speeds are stamped two seconds and one second before now, so the handler sees a drop
		// from 30 to 0 that has just happened, which is a stop.
		long now = System.currentTimeMillis();
		analytics.inputSpeed(30, now - 2000);
		analytics.inputSpeed(0, now - 1000);
		// Right after that stop, an acceleration of 15 at speed 15 must be flagged as a sudden
		// start.
		SuddenValueModel start = new SuddenValueModel();
		start.fAccelValue = 15;
		start.fCurSpeed = 15;
		analytics.inputSuddenValue(start);
		assertTrue(analytics.getAccelValue().suddenStart);
	}

	@Test
	public void engineOnDrivingAndEngineOffReachTheDongleTheHudAndTheServer() throws Exception {
		App app = startMonitorAndEngine();
		VehicleMonitorService monitor = PhoneServices.get(VehicleMonitorService.class);
		// The clock is the failure message, so a failure shows its value.
		assertFalse(Phone.dongle.getClock(), Phone.dongle.getClock().startsWith("2000"));
		List<JobResult> hud = new ArrayList<>();
		// Results arrive from the monitor's thread. The listener and seen both lock the list, and
		// driving results are copied because the monitor reuses them.
		monitor.registerMonitorCallBack(listener(hud));

		// the HUD asks for fast polling; a sharp start is a sudden event
		app.step("broadcast:" + VehicleMonitorService.ACTION_MONITOR_FAST, "drive:60,2500");
		// Waits for a driving result that seen formats as speed 60.0 and rpm 2500.0, and for a
		// sudden notification whose value is 3.
		assertTrue(app.waitFor(() -> seen(hud, 2011, "60.0/2500.0") && seen(hud, 2015, "3"), 10));
		// The server's track must hold a plain point with suddenMark 0 and also the point marked 3
		// for the sudden start.
		assertTrue(app.waitFor(() -> tracks().contains("\"rpm\":2500,\"speed\":60,\"suddenMark\":0")
				&& tracks().contains("\"speed\":60,\"suddenMark\":3"), 20));

		app.step("engine:off");
		// Engine off ends the trip. The wait holds until a trip record and a parking position have
		// both reached the server.
		assertTrue(app.waitFor(() -> !server.trips.isEmpty() && server.parking != null, 30));
		assertFalse(server.ecuConnected);
		// This is the same trip id 1 that startMonitorAndEngine waited for.
		assertEquals(1, server.trips.get(0).get("tripID").getIntValue());
		// the dongle's record of the trip carries what the drive made
		assertEquals(60, server.trips.get(0).get("highestSpeed").getIntValue());
		assertEquals(1, server.trips.get(0).get("suddenStartCount").getIntValue());
		assertEquals(95, server.trips.get(0).get("safeScore").getIntValue());
		// The parking latitude lands on the server as a number and in the plate-named preferences
		// as text.
		assertEquals(37.5665, server.parking[0], 1e-6);
		assertEquals("37.5665", ctx.getSharedPreferences("12GA3456", 0).getString("parkingLatitude", null));
	}

	@Test
	public void crashStopRunsTheAirbagCheckWhichOpensSos() throws Exception {
		// The dongle reports one airbag fault code, so the check that runs after the crash stop
		// has something to report.
		Phone.dongle.srsCodes.add("B0001");
		App app = startMonitorAndEngine();
		VehicleMonitorService monitor = PhoneServices.get(VehicleMonitorService.class);
		// A step from 60 to 0 is the crash stop that starts the airbag check.
		app.step("drive:60,2500", "drive:0,800");
		assertTrue(app.waitFor(() -> {
			// the check waits 30 s for the car to stay still: that wait is cut short
			Thread check = ReflectionHelpers.getField(monitor.theAnalyTics, "invocationSRSDecection");
			if (check != null)
				check.interrupt();
			return sos(app) != null;
		}, 20));
		// The SOS dialog is hosted on the main screen.
		assertEquals(AppMainActivity.class, app.top().getClass());
	}

	@Test
	public void firmwareWatcherOffersTheNewFirmware() throws Exception {
		// Puts a firmware image under version 1.30 on the server for the watcher to find. Only its
		// presence matters, not its three bytes.
		Phone.server.state.firmware.put("1.30", new byte[] { 1, 2, 3 });
		App app = new App().launch();
		// the watcher shows its dialog from its own thread, which lays it out: the button can be tapped once it is shown
		assertTrue(app.waitFor(() -> app.topDialog() != null && app.screen().contains("firmware") && app.find("buttonYes").isShown(), 20));
		// Taps the dialog button labelled with the app's yes string, which must open the upgrade
		// screen.
		app.step("dialog:" + ctx.getString(kr.co.telvovo.viewcar.R.string.yes));
		assertEquals(V2Upgrade.class, app.top().getClass());
	}

	// ---- helpers

	/** Starts the monitor and turns the engine on. The Bluetooth link comes up after the services have bound, as it takes its time on a phone. */
	private App startMonitorAndEngine() throws Exception {
		// Gets the socket for the dongle's address and this UUID so that its shadow can hold the
		// connect.
		BluetoothSocket link = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(Dongle.MAC)
				.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
		// While connects are held, the link can only come up after the monitor has started and
		// bound its services.
		shadowOf(link).blockConnect();
		App app = new App().step(MONITOR);
		// Released only after the start step has returned.
		shadowOf(link).unblockConnect();
		VehicleMonitorService monitor = PhoneServices.get(VehicleMonitorService.class);
		// The link must be up before the engine is switched on.
		assertTrue(app.waitFor(() -> monitor.isConnected(), 10));
		app.step("engine:on");
		// The engine counts as on once the server sees the ECU connected and the monitor's trip
		// listener holds trip 1.
		assertTrue(app.waitFor(() -> server.ecuConnected && monitor.theCurrentTripLisnter.getTripId() == 1, 10));
		return app;
	}

	/**
	 * Reads the track text under the same lock as Phone.server.state, so it is never read in the
	 * middle of a change.
	 */
	private String tracks() {
		synchronized (Phone.server.state) {
			return server.tracks.toString();
		}
	}

	/**
	 * Keeps driving results (job 2011) as copies and sudden notifications (job 2015) as they are.
	 * The connection callbacks do nothing.
	 */
	private static IVehicleMonitorListenter listener(List<JobResult> seen) {
		return new IVehicleMonitorListenter() {
			public void onConnected() {
			}

			public void onDisconnected() {
			}

			public void OnJobResult(JobResult result) {
				synchronized (seen) {
					if (result.jobID == 2011)
						seen.add(copy((JobResult.GetDINFOJobResult) result));
					else if (result.jobID == 2015)
						seen.add(result);
				}
			}

			public void OnECUConnected() {
			}

			public void OnECUDisConnected() {
			}
		};
	}

	/** The monitor reuses its driving result, so what the HUD was shown is copied. */
	private static JobResult copy(JobResult.GetDINFOJobResult r) {
		// Only jobID, speed and rpm are copied, which are the fields that seen compares.
		JobResult.GetDINFOJobResult c = new JobResult.GetDINFOJobResult();
		c.jobID = r.jobID;
		c.speed = r.speed;
		c.rpm = r.rpm;
		return c;
	}

	/**
	 * Job 2011 is matched as speed, a slash, then rpm, for example 60.0/2500.0. Any other job is
	 * cast to the sudden result and matched on suddenMake, for example 3.
	 */
	private static boolean seen(List<JobResult> results, int job, String value) {
		synchronized (results) {
			for (JobResult r : results) {
				if (r.jobID == job && value.equals(job == 2011 ? ((JobResult.GetDINFOJobResult) r).speed + "/" + ((JobResult.GetDINFOJobResult) r).rpm
						: "" + ((JobResult.GetSuddenNotificationResult) r).suddenMake))
					return true;
			}
		}
		return false;
	}

	/** The SOS dialog on the top screen, or null (also while the app has no screen open). */
	private static V2SOSMain sos(App app) {
		// The App driver's screen text starts with this marker when no activity is open, and top
		// would then have nothing to cast.
		if (app.screen().startsWith("(the app has no activity open)"))
			return null;
		// Looks the SOS fragment up by its tag in the top activity's fragment manager, and gets
		// null when it is not shown.
		return (V2SOSMain) ((FragmentActivity) app.top()).getSupportFragmentManager().findFragmentByTag(V2SOSMain.fTAG);
	}
}
