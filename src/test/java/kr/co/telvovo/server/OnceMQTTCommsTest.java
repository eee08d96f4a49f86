/*
 * Calls OnceMQTTComms methods against one BackEndServer shared by the whole class. Each test first
 * writes the data it needs straight into server.state (devices, corporate users, shops, notices,
 * places). It then checks both the values the client returns and what the server kept. Every test
 * gets a new client, but the server state carries over between tests, so each test registers its
 * own VID and plate.
 */
package kr.co.telvovo.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import host.BackEndServer;
import kr.co.telvovo.viewcar.model.MAppNotice;
import kr.co.telvovo.viewcar.model.MDrivingInfo;
import kr.co.telvovo.viewcar.model.MDrivingRecord;
import kr.co.telvovo.viewcar.model.MRepairReservation;
import kr.co.telvovo.viewcar.model.MVIDUser;
import kr.co.telvovo.viewcar.model.MVehicleContainer;
import kr.co.telvovo.viewcar.model.MVehicleInfo;
import kr.co.telvovo.viewcar.vmodel.ItemHstrVO;
import kr.co.telvovo.viewcar.vmodel.ItemVO;

import org.codehaus.jackson.node.ObjectNode;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * The back-end jobs as the screens call them through OnceMQTTComms, against the broker and the
 * server stand-in; then the path where no server answers.
 */
@RunWith(RobolectricTestRunner.class)
public class OnceMQTTCommsTest {
	/**
	 * The same number without and with hyphens: registration and sendSMS use the hyphenated form,
	 * while lookups pass the bare form and still find that user.
	 */
	static final String PHONE = "01012345678", HPHONE = "010-1234-5678";
	static BackEndServer server;
	OnceMQTTComms comms;

	@BeforeClass
	public static void startBackEnd() throws Exception {
		server = new BackEndServer().start(BackEndServer.freePort());
	}

	@AfterClass
	public static void stopBackEnd() {
		server.stop();
	}

	@Before
	public void connect() {
		// A new client per test, built on the Robolectric application context.
		comms = new OnceMQTTComms(RuntimeEnvironment.getApplication());
	}

	/** Registers a vehicle on a new device, as AddVehicleHandler.addVehicleNaddVIDUser does. */
	MVehicleContainer register(String vid, String plate) throws Exception {
		// The device has to exist on the server before registration, and under the same company
		// code C000000 that the lookups pass.
		server.state.addDevice(vid, "1234", "C000000", "0", 1);
		MVehicleInfo info = new MVehicleInfo();
		info.setPlatename(plate);
		info.setModelname("Sonata");
		MVIDUser user = new MVIDUser();
		user.setName("Hong");
		user.setPhoneNumber(HPHONE);
		user.birth = "19730103";
		MVehicleContainer data = new MVehicleContainer();
		data.setVIDCode(vid);
		data.setTheInfo(info);
		data.setTheUser(user);
		data.setTheDriving(new MDrivingInfo());
		// 0 means the save succeeded; the call also writes the server ids back into data's info
		// and user, which the first test asserts.
		assertEquals(0, comms.saveOrUpdateVehicleNVIDUser(data));
		return data;
	}

	@Test
	public void registeredVehicleIsFoundByItsDevice() throws Exception {
		// Shows the three outcomes in order: null while the device is unknown, an empty map once
		// it exists but has no vehicle, then one entry after registration.
		assertTrue(comms.findRegisteredVehicleInfo("VID0001", PHONE, "C000000") == null);
		server.state.addDevice("VID0001", "1234", "C000000", "0", 1);
		assertTrue(comms.findRegisteredVehicleInfo("VID0001", PHONE, "C000000").isEmpty());

		MVehicleContainer data = register("VID0001", "12GA3456");
		assertTrue(data.getTheInfo().getServerid() > 0);
		assertTrue(data.getTheUser().getServerid() > 0);

		// Entries are keyed from 0, so the one registered vehicle is found under key 0.
		Map<Integer, MVehicleInfo> found = comms.findRegisteredVehicleInfo("VID0001", PHONE, "C000000");
		assertEquals(1, found.size());
		assertEquals("12GA3456", found.get(0).getPlatename());
		assertEquals(data.getTheInfo().getServerid(), found.get(0).getServerid());
	}

	@Test
	public void corporateCodeIsAcceptedOrRefused() throws Exception {
		server.state.addCorpUser("C100001", HPHONE, 7, "Kim", "Acme");
		// A known code returns the user; an unknown code returns null rather than throwing.
		assertEquals("Kim", comms.getCorpUserInfo("C100001", PHONE).getmUserName());
		assertNull(comms.getCorpUserInfo("C999999", PHONE));
	}

	@Test
	public void consumableIsAddedReplacedAndListed() throws Exception {
		register("VID0002", "34NA5678");
		ItemVO add = new ItemVO();
		// cmd 1 creates the item with value 3000 out of a maximum of 10000.
		add.setCmd(1);
		add.setItemNm("Engine oil");
		add.setItemNmEn("Engine oil");
		add.setItemValue(3000);
		add.setItemMax(10000);
		assertEquals(0, comms.updateExchangeableItemStatus(add, "VID0002", PHONE, "34NA5678"));
		ItemVO item = comms.getExchangeableItems("VID0002", PHONE, "34NA5678").get(0);
		assertEquals(3000, item.getItemValue());

		ItemVO replace = new ItemVO();
		// cmd 3 on the same itemIdx brings the value back to its maximum: 3000 becomes 10000. The
		// history then holds two records, the second going from 3000 to 10000.
		replace.setCmd(3);
		replace.setItemIdx(item.getItemIdx());
		assertEquals(0, comms.updateExchangeableItemStatus(replace, "VID0002", PHONE, "34NA5678"));

		List<ItemVO> items = comms.getExchangeableItems("VID0002", PHONE, "34NA5678");
		assertEquals(1, items.size());
		assertEquals(10000, items.get(0).getItemValue());
		List<ItemHstrVO> records = comms.getExchangeableItemRecords("VID0002", PHONE, "34NA5678", item.getItemIdx());
		assertEquals(2, records.size());
		assertEquals(3000, records.get(1).getOrgValue());
		assertEquals(10000, records.get(1).getNewValue());
	}

	@Test
	public void reservationIsAddedUpdatedAndDeleted() throws Exception {
		register("VID0003", "56DA7890");
		// addShop returns the stored node, and its serverid is what a reservation refers to.
		int shop = server.state.addShop("Main Motors", "1 Main St", "02-555-0100", "Lee", "A100").get("serverid").getIntValue();
		MRepairReservation r = new MRepairReservation();
		r.setRepairshopID(shop);
		r.setReservationDate("2030-01-02 10:00");
		r.setRepairshopUserNAME("Lee");
		r.setContents("oil");
		r.setRegDate("2029-12-30 09:00:00");
		r.setCanceled("N");
		int id = comms.addRepairReservation("VID0003", PHONE, "56DA7890", r);
		assertTrue(id > 0);
		// Adding the identical reservation a second time is refused with -1.
		assertEquals(-1, comms.addRepairReservation("VID0003", PHONE, "56DA7890", r));

		// An update finds the reservation by the id that the add returned.
		r.setServerID(id);
		r.setContents("oil and brakes");
		assertEquals(0, comms.updateRepairReservation(r));
		// kept is read once and checked again after the delete, so it has to be the very list the
		// server changes.
		List<ObjectNode> kept = server.state.vehicle("VID0003", "56DA7890").reservations;
		assertEquals("oil and brakes", kept.get(0).get("contents").getTextValue());

		// A delete names the reservation by its date text, not by its server id.
		assertEquals(0, comms.deleteRepairReservation("VID0003", PHONE, "56DA7890", "2030-01-02 10:00"));
		assertTrue(kept.isEmpty());
		// Once the reservation is deleted, updating the same id fails with -1.
		assertEquals(-1, comms.updateRepairReservation(r));
	}

	@Test
	public void noticesComeNewestFirstInPages() throws Exception {
		// Notices are added oldest first, so Notice 7 is the newest.
		for (int i = 1; i <= 7; i++) server.state.addNotice("Notice " + i, "Text " + i);
		assertEquals(7, comms.getCountOfAppNotice());

		// With the arguments 0 and 1000 all seven notices come back, and the newest is at key 0.
		Map<Integer, MAppNotice> first = comms.getAppNotices(0, 1000);
		assertEquals(7, first.size());
		assertEquals("Notice 7", first.get(0).getTitle());

		// The assertions require that the five newest (7 to 3) are skipped, leaving Notice 2 at
		// key 0 and Notice 1 at key 1.
		Map<Integer, MAppNotice> more = comms.getAppNotices(5);
		assertEquals(2, more.size());
		assertEquals("Notice 1", more.get(1).getTitle());
	}

	@Test
	public void sosRequestIsRecordedWithItsLocationText() throws Exception {
		register("VID0004", "78RA1234");
		server.state.addPlace(37.5665, 126.9780, "Seoul City Hall");
		// The point is 0.0001 degrees off the stored place on each axis and still resolves to that
		// place's text.
		String address = comms.getCurrentNominatumAddrssLang(37.5666, 126.9781);
		assertEquals("Seoul City Hall", address);

		String message = "[accident] 37.5666,126.9781 " + address;
		assertEquals(0, comms.sendSMS("VID0004", HPHONE, "010-9876-5432", message, "78RA1234", "37.5666", "126.9781"));
		// The newest entry in the server's SOS list is the one this call recorded; lat is kept as
		// text.
		ObjectNode sos = server.state.sos.get(server.state.sos.size() - 1);
		assertEquals(message, sos.get("msg").getTextValue());
		assertEquals("010-9876-5432", sos.get("to").getTextValue());
		assertEquals("37.5666", sos.get("lat").getTextValue());
	}

	@Test
	public void uploadedTripIsListed() throws Exception {
		register("VID0005", "90MA5678");
		server.state.addPlace(35.1796, 129.0756, "Busan Station");
		MDrivingRecord trip = new MDrivingRecord();
		trip.setTripID(5);
		trip.setStartDate("2025-01-01 08:00:00");
		trip.setEndDate("2025-01-01 08:40:00");
		trip.setStartLatitude(35.1797);
		trip.setStartLongitude(129.0757);
		trip.setAccCount(2);
		trip.setDistance(12000);

		// The returned record carries the server id, a start address taken from the place near the
		// start point, and the safe score the server computed, 90 for this trip.
		List<MDrivingRecord> back = comms.saveOrUpdateTripRecord("VID0005", HPHONE, "90MA5678", Arrays.asList(trip), "0", "0");
		int serverId = back.get(0).getServer();
		assertTrue(serverId > 0);
		assertEquals("Busan Station", back.get(0).getStartAddress());
		assertEquals(90, back.get(0).getSafeScore());

		// The listing gives back the trip under both the app's tripID and the server id from the
		// upload.
		List<MDrivingRecord> listed = comms.getServerTripLoader("VID0005", "90MA5678", "10", PHONE);
		assertEquals(1, listed.size());
		assertEquals(5, listed.get(0).getTripID());
		assertEquals(serverId, listed.get(0).getServer());
	}

	@Test
	public void aPhoneWithWifiAloneCanUseTheNetwork() {
		Application app = RuntimeEnvironment.getApplication();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Mobile info is removed and only Wi-Fi is connected, so the true result rests on Wi-Fi
		// alone.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		assertTrue(comms.isUsableNetwork(app));
	}

	@Test
	public void withNoServerTheCallerGetsItsFailureValue() throws Exception {
		// Only a broker runs here, with nothing behind it to answer, so a new client gets -1 back.
		BackEndServer brokerOnly = new BackEndServer().startBroker(BackEndServer.freePort());
		try {
			assertEquals(-1, new OnceMQTTComms(RuntimeEnvironment.getApplication()).getCountOfAppNotice());
		} finally {
			brokerOnly.stop();
			// Runs in finally, so even if the assertion fails, viewcar.broker is set back to the
			// shared server's url.
			System.setProperty("viewcar.broker", server.url());
		}
	}
}
