package host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.preference.PreferenceManager;
import android.location.LocationManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.telephony.TelephonyManager;
import org.codehaus.jackson.node.ObjectNode;
import kr.co.telvovo.service.VehicleService;
import kr.co.telvovo.service.VehicleServiceInterface;
import kr.co.telvovo.service.monitor.ECUStatusTask;
import kr.co.telvovo.service.monitor.VehicleMonitorService;
import kr.co.telvovo.viewcar.model.MDrivingInfo;
import kr.co.telvovo.viewcar.model.MVIDevice;
import kr.co.telvovo.viewcar.model.MVehicleInfo;
import kr.co.telvovo.viewcar.model.VehicleInfoDBHelper;
import kr.co.telvovo.viewcar.suz.corp.config.VIDSharedPreference;
import kr.co.telvovo.viewcar.suz.login.LoginMainIndividualCorpCustomer;
import kr.co.telvovo.viewcar.tools.database.VehicleTypeDatabaseHelper;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The phone around the app in runs and tests: permissions granted, a line number, a GPS fix near Seoul, the
 * dongle's stand-in paired, and the back end's stand-in (and the store's page of the app) running on this machine.
 */
public class Phone {
	public static final String LINE_NUMBER = "01012345678";
	public static Dongle dongle;
	public static BackEndServer server;
	private static final java.util.List<Dongle> paired = new java.util.ArrayList<>();

	/** Classes whose static state a new process starts without: the app's database and preference holders. */
	private static final Class<?>[] PROCESS_STATE = { VehicleInfoDBHelper.class, VIDSharedPreference.class,
			kr.co.telvovo.viewcar.suz.ind.config.VIDSharedPreference.class, kr.co.telvovo.service.GlobalPrefernceUtil.class };

	public static void setUp(Application app) throws Exception {
		// the app's database of this process is open before the holders are emptied, and takes the old one's place at
		// once: a thread an earlier process left running finds no empty holder to tie to that one's database
		com.roscopeco.ormdroid.ORMDroidApplication.initialize(app);
		VehicleInfoDBHelper db = new VehicleInfoDBHelper();
		org.robolectric.util.ReflectionHelpers.setField(db, "aDB", com.roscopeco.ormdroid.ORMDroidApplication.getDefaultDatabase());
		for (Class<?> c : PROCESS_STATE) {
			for (java.lang.reflect.Field f : c.getDeclaredFields()) {
				int m = f.getModifiers();
				if (java.lang.reflect.Modifier.isStatic(m) && !java.lang.reflect.Modifier.isFinal(m) && !f.getType().isPrimitive()) {
					f.setAccessible(true);
					f.set(null, f.getType() == VehicleInfoDBHelper.class ? db : null);
				}
			}
		}
		// nor with the engine state a monitor of an earlier process saw
		VehicleMonitorService.ECU_CONNECTED_STATUS.set(ECUStatusTask.ECUSTATUS_ECM_CLOSE);
		VehicleMonitorService.ECU_CONNECTED_STATUS_PREV.set(ECUStatusTask.ECUSTATUS_ECM_CLOSE);
		// its first open checks the database's version, as the app's does
		VehicleInfoDBHelper.getInstance(app).open();
		server = BackEndServer.onThisMachine();
		PhoneProviders.setUp();
		// the phone's storage: /sdcard is /mnt/sdcard, where the app writes its log
		if (!new java.io.File("/sdcard").exists())
			try {
				java.nio.file.Files.createSymbolicLink(java.nio.file.Paths.get("/sdcard"), java.nio.file.Paths.get("/mnt/sdcard"));
			} catch (java.io.IOException | UnsupportedOperationException e) {
				System.out.println("-- no /sdcard on this machine: " + e);
			}
		dongle = new Dongle().attach();
		// what the back end holds from the start: places around the phone's fix for its address look-ups, and the
		// firmware and vehicle DB the dongle runs
		server.state.addPlace(37.5663, 126.9779, "110 Sejong-daero, Jung-gu, Seoul");
		server.state.addPlace(37.5658, 126.9751, "99 Sejong-daero, Jung-gu, Seoul");
		server.state.addPlace(37.5704, 126.9769, "175 Sejong-daero, Jongno-gu, Seoul");
		server.state.addPlace(37.5547, 126.9707, "405 Hangang-daero, Yongsan-gu, Seoul");
		server.state.addFirmware(BackEndServer.fwVersion(dongle.firmware));
		server.state.addDb(dongle.dbInfo);
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
				Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_PHONE_NUMBERS, Manifest.permission.CALL_PHONE,
				Manifest.permission.READ_CONTACTS, Manifest.permission.SEND_SMS, Manifest.permission.BLUETOOTH_CONNECT,
				Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.POST_NOTIFICATIONS);
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number(LINE_NUMBER);
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(37.5665);
		fix.setLongitude(126.9780);
		fix.setAccuracy(5f);
		fix.setTime(System.currentTimeMillis());
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
		// the phone's default notification sound, two seconds long
		Uri sound = Uri.parse("content://media/internal/audio/media/1");
		RingtoneManager.setActualDefaultRingtoneUri(app, RingtoneManager.TYPE_NOTIFICATION, sound);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, sound), new ShadowMediaPlayer.MediaInfo(2000, 0));
	}

	/**
	 * Leaves the phone as a finished individual registration does (the user's preferences, the vehicle's
	 * per-plate preferences, the local DB rows written through the app's own VehicleInfoDBHelper, the vehicle
	 * selected), with the dongle's stand-in as its device and the back end's stand-in knowing the device.
	 * The vehicle is the vehicle-type DB's Sonata 2014, plate "12GA3456"; its repair shop is "Hana Motors".
	 */
	public static MVehicleInfo registerVehicle(Context ctx) {
		return registerVehicle(ctx, "12GA3456", dongle);
	}

	/** The same for another plate and another dongle's stand-in (attached at its own MAC). */
	public static MVehicleInfo registerVehicle(Context ctx, String plate, Dongle dongle) {
		PreferenceManager.getDefaultSharedPreferences(ctx).edit().putBoolean(LoginMainIndividualCorpCustomer.IND_OR_CORP, true)
				.putString("corp_code", "C000000").putString("vidusername_id", "Hong Gildong").putString("min_id", LINE_NUMBER)
				.putString("MACAddress", dongle.mac).commit();
		String[] infos = new VehicleTypeDatabaseHelper(ctx, 18).getVehicleInfos("Sonata YF 2.0", "Gasoline", "Automatic", "1998", "2014");
		MVehicleInfo v = new MVehicleInfo();
		v.setPlatename(plate);
		v.setManaufacturer("HYUNDAI");
		v.setModelname("Sonata YF 2.0");
		v.setTypename("Sonata");
		v.setFuel("Gasoline");
		v.setEnginevolume("1998");
		v.setTransmission("Automatic");
		v.setMyear("2014");
		v.setConvCode(infos[0]);
		v.setListVersion(infos[1]);
		v.setDBtype(infos[2]);
		v.setBcmsupport(infos[3]);
		v.setSrssupport(infos[4]);
		v.setDBversion(infos[5]);
		v.setFuelEfficiency(infos[6]);
		v.setCompoundFuelEfficiency(infos[7]);
		v.setSelecteced(1);
		VehicleInfoDBHelper db = VIDSharedPreference.getInstance(ctx).getDBHelper();
		v = db.saveOrUpdateVehicleInfo(v);
		MDrivingInfo d = new MDrivingInfo();
		d.setTotaldistance((int) dongle.totalDistance);
		db.addDrivinginfo(d, v.getId());
		MVIDevice device = new MVIDevice();
		device.setVidmacaddress(dongle.mac);
		device.setVidname("viewcar dongle");
		device.setVidecode(dongle.serial);
		device.setVidPassword(dongle.password);
		db.addVIDevice(device, v.getId());
		ctx.getSharedPreferences(plate, Context.MODE_PRIVATE).edit().putString("plate_number", plate).putString("manufacturer", "HYUNDAI")
				.putString("modelname", "Sonata YF 2.0").putString("typename", "Sonata").putString("fuel", "Gasoline").putString("year", "2014")
				.putString("volume", "1998").putString("transmission", "Automatic").putString("repairshopid", "R000000")
				.putBoolean("repairshopenable", false).putInt("totaldistance", (int) dongle.totalDistance).putString("vidcode", dongle.serial)
				.putString("vidpassword", dongle.password).putString("vid_bcm_close_time_outs", "30").commit();
		// the repair shop of the code given at registration ("R000000"), kept as the setup keeps it
		String address = "12 Sejong-daero, Seoul";
		org.codehaus.jackson.node.ObjectNode shop = server.state.addShop("Hana Motors", address, "0212345678", "Kim Jin", "R000000");
		((org.codehaus.jackson.node.ArrayNode) shop.get("$users")).add("Lee Min");
		ctx.getSharedPreferences(plate, Context.MODE_PRIVATE).edit().putString("vid_repairshop_name", "Hana Motors")
				.putString("vid_repairshop_owner_user", "Kim Jin").putString("vid_repairshop_address", address)
				.putString("vid_repairshop_phonenumber", "02-1234-5678").putString("vid_repairshop_user", "Lee Min;")
				.putInt("vid_repairshop_server_id", shop.get("serverid").getIntValue()).commit();
		VIDSharedPreference.getInstance(ctx).getVehicleList();
		server.state.addDevice(dongle.serial, dongle.password, "C000000", "R000000", 1);
		BackEndServer.Vehicle known = new BackEndServer.Vehicle();
		known.vid = dongle.serial;
		known.plate = plate;
		known.corpCode = "C000000";
		known.serverId = server.state.nextId++;
		server.state.vehicles.add(known);
		return v;
	}

	/** The company of registerCorporate. */
	public static final String CORP_CODE = "C123456";

	/**
	 * Leaves the phone as a finished corporate registration does, over registerVehicle's (the customer type,
	 * the company code, the user's id), with the back end knowing the user, the company's repair shop (the code
	 * the dispatch screen registers with) and its fleet: "34NA5678" and the registered vehicle, each with a device.
	 */
	public static void registerCorporate(Context ctx) {
		registerVehicle(ctx);
		PreferenceManager.getDefaultSharedPreferences(ctx).edit().putBoolean(LoginMainIndividualCorpCustomer.IND_OR_CORP, false)
				.putString("corp_code", CORP_CODE).putInt("user_id", 7).putString("corp_company_name", "Telvovo Logistics").commit();
		server.state.addCorpUser(CORP_CODE, kr.co.telvovo.viewcar.tools.Tools.addHyphenToPhoneNumer(LINE_NUMBER), 7, "Hong Gildong", "Telvovo Logistics");
		server.state.addShop("Fleet Motors", "Seoul", "0212345678", "Park", "r325656");
		BackEndServer.set(server.state.devices.get(dongle.serial), "corporateID", CORP_CODE);
		server.state.vehicles.get(0).corpCode = CORP_CODE;
		String[][] fleet = { { "2", "34NA5678", "IVC1O113KR0000042", "4321" }, { "1", "12GA3456", dongle.serial, dongle.password } };
		for (String[] f : fleet) {
			BackEndServer.set(server.state.addCorpVehicle(CORP_CODE, f[0], f[1], "Sonata YF 2.0", "Sedan"), "mManufactuer", "HYUNDAI",
					"mTypeName", "Sonata", "mYear", "2014", "mFuel", "Gasoline", "mVolume", "1998", "mTransmission", "Automatic",
					"mVidcode", f[2], "mVidPassword", f[3]);
			if (!server.state.devices.containsKey(f[2]))
				server.state.addDevice(f[2], f[3], CORP_CODE, "r325656", 1);
		}
	}

	/**
	 * The back end as before the first registration, where it does not know more already: the dongle on record,
	 * as every dongle made is (no company or repair shop, its owner an admin), the shop record of the code
	 * R000000 given when no repair shop is chosen, and the company C123456 with this phone's user, its fleet's
	 * repair shop r325656 and the placeholder device IVC1O113KR0000000 of its default vehicle (the one a user
	 * with no vehicle assigned gets).
	 */
	public static void seedBackEnd() {
		if (!server.state.devices.containsKey(dongle.serial))
			server.state.addDevice(dongle.serial, dongle.password, "C000000", "", 10);
		boolean known = false;
		for (ObjectNode shop : server.state.shops)
			known |= "R000000".equals(shop.get("repairShopAuthCode").getTextValue());
		if (!known)
			server.state.addShop("Hana Motors", "12 Sejong-daero, Seoul", "0212345678", "Kim Jin", "R000000");
		server.state.addCorpUser("C123456", "010-1234-5678", 7, "Kim Cheolsu", "Telvo Co.");
		server.state.addShop("Fleet service", "Seoul", "02-123-4567", "Park", "r325656");
		server.state.addDevice("IVC1O113KR0000000", "0000", "C123456", "r325656", 9);
	}

	/**
	 * The user pairs one more dongle, given by its serial (its address is made from the serial's last six
	 * characters); the back end has it on record, as it has every dongle made, with the company that owns it
	 * (C000000: none).
	 */
	public static Dongle pairDongle(String serial, String corp) {
		Dongle d = new Dongle();
		d.serial = serial;
		String n = serial.substring(serial.length() - 6);
		paired.add(d.attach("00:11:22:" + n.substring(0, 2) + ":" + n.substring(2, 4) + ":" + n.substring(4)));
		server.state.addDevice(serial, d.password, corp, "", 10);
		return d;
	}

	/**
	 * The company C123456 assigns this phone's user its vehicle with the given plate (a K5 2.0 2013 of the
	 * vehicle-type DB), fitted with the dongle of the given serial, from an hour ago for a day.
	 */
	public static void assignVehicle(String plate, String serial) {
		String id = "" + server.state.nextId++;
		ObjectNode device = server.state.devices.get(serial);
		BackEndServer.set(server.state.addCorpVehicle("C123456", id, plate, "K5 2.0", "fleet"), "mManufactuer", "KIA",
				"mTypeName", "K5", "mYear", "2013", "mFuel", "Gasoline", "mVolume", "1998", "mTransmission", "Automatic",
				"mVidcode", serial, "mVidPassword", device.get("password").getTextValue());
		long now = System.currentTimeMillis();
		server.state.bookings.add(BackEndServer.obj("allocateId", "" + server.state.nextId++, "corp", "C123456",
				"phone", "010-1234-5678", "vehicleId", id, "start", BackEndServer.DATE.format(now - 3600000),
				"end", BackEndServer.DATE.format(now + 86400000), "ended", false));
	}

	public static void tearDown() {
		ShadowAlarmManager.setAutoSchedule(false); // the process ends: its alarms start nothing more
		// the process ends, and its Bluetooth link with it
		VehicleService vehicles = PhoneServices.get(VehicleService.class);
		try {
			if (vehicles != null)
				VehicleServiceInterface.Stub.asInterface(vehicles.onBind(null)).stopService();
		} catch (android.os.RemoteException e) {
			// in this process
		}
		// and its connection for the back end's pushes
		VehicleMonitorService monitor = PhoneServices.get(VehicleMonitorService.class);
		Object pushes = monitor == null ? null : org.robolectric.util.ReflectionHelpers.getField(monitor, "client");
		try {
			if (pushes != null)
				((org.eclipse.paho.client.mqttv3.MqttClient) pushes).disconnectForcibly(0, 100);
		} catch (org.eclipse.paho.client.mqttv3.MqttException e) {
			// already gone
		}
		PhoneServices.reset();
		for (Dongle d : paired)
			d.detach();
		paired.clear();
		dongle.detach();
		server.stop();
	}
}
