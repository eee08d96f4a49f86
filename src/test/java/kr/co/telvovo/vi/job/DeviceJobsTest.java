/*
 * Runs VIJobManager's device jobs against the dongle over the Bluetooth link that
 * VehicleFrontEndService opens. setUp starts the front-end service, sets the dongle's address,
 * waits for the connect callback, and then builds a job manager whose callback queues each
 * finished job id. result drains that queue until the wanted id arrives and then asks the manager
 * for that job's stored result, so every test sends a job and reads its result in turn. The last
 * tests cover a placeholder address, a dongle that never answers, and a message listener that
 * throws.
 */
package kr.co.telvovo.vi.job;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import host.Dongle;
import host.Phone;
import host.PhoneServices;
import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import kr.co.telvovo.service.VehicleFrontEndService;
import kr.co.telvovo.service.VehicleMessage;
import kr.co.telvovo.viewcar.jobs.JobResult;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import viewcar.protocol.bcm.GetDoorStatus;
import viewcar.protocol.firmware.RTCRead;

/**
 * The device jobs through VIJobManager and VehicleFrontEndService bound to VehicleService, over the Bluetooth
 * link to the dongle stand-in; then the link's error paths.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, shadows = PhoneServices.class)
public class DeviceJobsTest {
	/** Simple door style, no horn, no key-history check: what the home-screen widget sends. */
	private static final Object[] WIDGET_DOOR = { 0, false, true };

	private Dongle dongle;
	private VehicleFrontEndService frontEnd;
	private VIJobManager manager;
	/**
	 * Job ids in the order the manager reports them. The manager's callback fills it and result
	 * drains it.
	 */
	private final LinkedBlockingQueue<Integer> reported = new LinkedBlockingQueue<>();

	@Before
	public void setUp() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Phone.setUp(app);
		dongle = Phone.dongle;
		app.startService(new Intent(app, VehicleFrontEndService.class));
		// Runs the main looper so the started service is created before it is fetched.
		shadowOf(Looper.getMainLooper()).idle();
		frontEnd = PhoneServices.get(VehicleFrontEndService.class);
		// The connect callback counts this down, and setUp waits on it for up to five seconds.
		CountDownLatch connected = new CountDownLatch(1);
		frontEnd.register(new VIFrontConnectionListener() {
			@Override
			public void onConnected() {
				connected.countDown();
			}

			@Override
			public void onDisconnected() {
			}
		});
		// as setup does once the dongle has been picked from the bonded devices
		frontEnd.setVehicleInterface(Dongle.MAC);
		assertTrue(connected.await(5, TimeUnit.SECONDS));
		// Built only once the link is up, so its first job goes to a connected front end.
		manager = new VIJobManager(frontEnd);
		manager.registerVehicleFrontEndCallBack(reported::add);
	}

	@After
	public void tearDown() {
		// Stops the front-end service first, then the phone.
		frontEnd.remoteStopService();
		Phone.tearDown();
	}

	private JobResult result(int jobId) throws InterruptedException {
		// Drops every id other than the wanted one. Each poll waits at most five seconds, so a job
		// that never reports fails with an AssertionError instead of hanging.
		for (Integer id; (id = reported.poll(5, TimeUnit.SECONDS)) != null;) {
			if (id == jobId)
				return manager.getTheJobResult(jobId);
		}
		throw new AssertionError("no result for job " + jobId);
	}

	@Test
	public void doorOpensThenCloses() throws Exception {
		// Job 2001 opens the door. The door status reply then has 0x20 in its second byte, and
		// after the close (job 2002) it has 0x80.
		manager.sendDoorOpen(WIDGET_DOOR);
		assertTrue(result(2001).success);
		assertEquals(0x20, manager.SendOBDSyncCommand(new GetDoorStatus())[1]);
		manager.sendDoorClose(WIDGET_DOOR);
		assertTrue(result(2002).success);
		assertEquals((byte) 0x80, manager.SendOBDSyncCommand(new GetDoorStatus())[1]);
	}

	@Test
	public void faultCodesAreReadThenErased() throws Exception {
		dongle.faultCodes.add("P0301");
		dongle.faultCodes.add("C1120");
		manager.sendDTCJob();
		// The codes come back in the order they were added.
		assertArrayEquals(new String[] { "P0301", "C1120" }, ((JobResult.DTCJobResult) result(2101)).code);
		manager.sendEraseDTCJob();
		// The erase reports under job id 0, not under an id of its own.
		assertTrue(result(0).success);
		manager.sendDTCJob();
		// Once the codes are erased, a new read reports no problem.
		assertFalse(((JobResult.DTCJobResult) result(2101)).isProblem);
	}

	@Test
	public void firmwareVersionAndSerialAreRead() throws Exception {
		manager.sendReadFWJob();
		assertEquals("BCM_v1.24", ((JobResult.ReadFWJobResult) result(3005)).FWName);
		manager.sendReadSerialNumberJob();
		assertEquals("IVC1O113KR0004321", ((JobResult.ReadSerialNumberJobResult) result(2017)).serialNumber);
	}

	@Test
	public void aReplyWhoseHeaderHoldsACarriageReturnIsKeptWhole() throws Exception {
		dongle.serial = "JAS10112KR004"; // 13 bytes: the unescaped length field is 00 0D
		manager.sendReadSerialNumberJob();
		// The full 13-character serial must come back. That shows the reader did not take the 0D
		// byte in the length field as the end of the frame.
		assertEquals("JAS10112KR004", ((JobResult.ReadSerialNumberJobResult) result(2017)).serialNumber);
	}

	@Test
	public void passwordIsValidatedAndChanged() throws Exception {
		// The dongle's password starts as 1234, so the first check passes and 9999 fails.
		manager.sendValidatePasswordJob("1234");
		assertTrue(result(2023).success);
		manager.sendValidatePasswordJob("9999");
		assertFalse(result(2023).success);
		manager.sendChangePasswordJob("1234", "5678");
		assertEquals("5678", ((JobResult.ChangePasswordJobResult) result(2024)).newPassword);
		manager.sendValidatePasswordJob("5678");
		assertTrue(result(2023).success);
		// the dongle holds 20 characters: a longer password is refused, not cut
		manager.sendChangePasswordJob("5678", "123456789012345678901");
		assertFalse(result(2024).success);
		// The refused change leaves the dongle's password as it was.
		assertEquals("5678", dongle.password);
	}

	@Test
	public void totalDistanceIsSetAndReadBack() throws Exception {
		// Sets the save time, total distance 12345.6 and total time 77.0 under password 1234, and
		// reads all three back unchanged.
		manager.sendSetTotalDistanceJob("2024-03-05 14:07:09", 12345.6, 77.0, "1234");
		assertTrue(result(2021).success);
		manager.sendReadTotalDistanceJob();
		JobResult.ReadTotalDistanceJobResult read = (JobResult.ReadTotalDistanceJobResult) result(2020);
		assertEquals("2024-03-05 14:07:09", read.lastSaveTime);
		assertEquals(12345.6, read.totalDistance, 0);
		assertEquals(77.0, read.totalTime, 0);
	}

	@Test
	public void clockIsSetToThePhonesAndReadBack() throws Exception {
		// Sets the dongle's clock from the phone, then reads it back as yyyy-MM-dd HH:mm:ss text.
		manager.sendSetTimeByPCJob();
		assertTrue(result(2019).success);
		manager.sendReadRTCTimeJob();
		String clock = ((JobResult.ReadTimeJobResult) result(2018)).currentTime;
		long drift = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(clock).getTime() - System.currentTimeMillis();
		// Allowing under five seconds of drift covers the time between the write and the read.
		assertTrue(clock, Math.abs(drift) < 5000);
	}

	@Test
	public void tripRecordsAreRead() throws Exception {
		// The dongle numbers the trips as they are added, so the second trip has id 2.
		dongle.addTrip("2024-03-05 08:00:00", "2024-03-05 08:40:00", 15300);
		dongle.addTrip("2024-03-05 18:10:00", "2024-03-05 18:55:00", 17250);
		manager.sendReadAllTripJob();
		// Each trip comes back as a string array indexed by TripInfoJobResult's field constants.
		List<String[]> trips = ((JobResult.TripInfoJobResult) result(2014)).results;
		assertEquals(2, trips.size());
		String[] evening = trips.get(1);
		assertEquals("2024-03-05 18:10:00", evening[JobResult.TripInfoJobResult.IGNITION_ON_TIME]);
		assertEquals("2024-03-05 18:55:00", evening[JobResult.TripInfoJobResult.IGNITION_OFF_TIME]);
		assertEquals("17250", evening[JobResult.TripInfoJobResult.TOTAL_MILEAGE]);
		assertEquals("2", evening[JobResult.TripInfoJobResult.TRIP_ID]);
	}

	@Test
	public void aVehicleDbWrittenWithoutAResetWaitsForTheDonglesNextStart() throws Exception {
		Phone.registerVehicle(RuntimeEnvironment.getApplication()); // the dongle's password, which the update sends first
		File db = File.createTempFile("vehicle", ".db");
		// A 600-byte image with the version text 2.00 at offset 3 * 25 = 75.
		byte[] image = new byte[600];
		System.arraycopy("2.00".getBytes(), 0, image, 3 * 25, 4);
		Files.write(db.toPath(), image);
		manager.sendUpdateDBJob(db.getPath(), false, 4, 0, true, "24");
		// Result 3004 is reported again as the transfer goes on. The loop keeps reading until a
		// report has a non-zero endSize, and result fails if five seconds pass with none.
		while (((JobResult.UpdateDBJobResult) result(3004)).endSize == 0)
			;
		// A synchronous command returns only after the job's earlier frames have been answered, so
		// the dongle has taken the whole image before dbInfo is read.
		manager.SendOBDSyncCommand(new GetDoorStatus()); // answered after what the job sent before it
		// The stored version stays 1.00, not the image's 2.00, until the dongle starts again.
		assertEquals("1.00", dongle.dbInfo[3]);
	}

	@Test
	public void placeholderAddressDropsTheLink() throws Exception {
		// what setup stores when no dongle was chosen
		frontEnd.setVehicleInterface("000000");
		// The front end is disconnected, and send refuses a message while no link is up.
		assertFalse(frontEnd.isConnected());
		assertFalse(frontEnd.send(AbstractJob.buildVehicleMessage(new RTCRead())));
	}

	@Test
	public void noReplyGivesNothingAfterTheTimeout() throws Exception {
		// A silent dongle answers nothing.
		dongle.silent = true;
		manager.sendReadRTCTimeJob();
		// Once the read has given up, no result is stored and no id has been reported.
		assertNull(manager.getTheJobResult(2018));
		assertTrue(reported.isEmpty());
		// a clock write with no reply is reported as failed
		manager.sendSetTimeByPCJob();
		assertFalse(result(2019).success);
	}

	@Test
	public void aFailingListenerDoesNotStopDelivery() throws Exception {
		CountDownLatch failed = new CountDownLatch(1);
		// The listener removes itself before it throws, so it fails on one frame only.
		frontEnd.registerVIMessageListener(new VIVMessageListener() {
			@Override
			public void receive(VehicleMessage message) {
				frontEnd.unregisterVIMessageListener(this);
				failed.countDown();
				throw new NullPointerException("a job that got a frame before sending its command");
			}
		});
		// Changing the ECU status makes the dongle push a frame, which reaches the throwing
		// listener.
		dongle.setEcuStatus(3);
		assertTrue(failed.await(5, TimeUnit.SECONDS));
		// Delivery goes on after the throw, so a later job still gets its reply.
		manager.sendReadFWJob();
		assertTrue(result(3005).success);
	}
}
