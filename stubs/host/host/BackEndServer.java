package host;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import static java.nio.charset.StandardCharsets.UTF_8;

import io.moquette.broker.Server;

import kr.co.telvovo.viewcar.TrackedDrivingInfoBuilder;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.ObjectNode;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

/**
 * Stand-in for the app's back end (a host, test side): an MQTT broker (Moquette, in this JVM, on
 * 127.0.0.1) and a server that takes every request and notify topic the app publishes
 * (kr/co/telvovo/viewcar/request|notify/&lt;method&gt;/&lt;token&gt;), answers each request on its response
 * topic from the state it keeps, and publishes push messages on the push topics. Written from the
 * app's callers (OnceMQTTComms and the screens that read the replies); no reply is fixed.
 * start(port) also sets the system property "viewcar.broker" that the app reads for its broker.
 */
public class BackEndServer {
	static final String ROOT = "kr/co/telvovo/viewcar/";
	static final SimpleDateFormat DATE = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	static final ObjectMapper JSON = new ObjectMapper();

	interface Op {
		/** Returns the reply text, or null for none. t is the token split at '/'. */
		String on(String[] t, byte[] payload) throws Exception;
	}

	/** One registered vehicle and what the server holds for it. */
	public static class Vehicle {
		public String vid, plate, corpCode;
		public int serverId, repairShopId;
		public ObjectNode info, driving;
		public long totalMetres;
		public ObjectNode insurance;
		public double[] parking;
		public boolean ecuConnected;
		public final List<ObjectNode> trips = new ArrayList<ObjectNode>();
		/** Tracked points per trip id, each {lon, lat, alt, gpstime, rpm, speed, suddenMark, otherMark}. */
		public final Map<Integer, List<ObjectNode>> tracks = new TreeMap<Integer, List<ObjectNode>>();
		public final List<ObjectNode> dtcs = new ArrayList<ObjectNode>();
		public final List<ObjectNode> items = new ArrayList<ObjectNode>();
		public final List<ObjectNode> itemRecords = new ArrayList<ObjectNode>();
		public final List<ObjectNode> reservations = new ArrayList<ObjectNode>();
		/** MRepairRecordContainer shape: {lRepairRecord, lRepairWork:[...]}. */
		public final List<ObjectNode> repairs = new ArrayList<ObjectNode>();
	}

	/** Everything the server knows. Tests seed and read it; lock on it while the server runs. */
	public static class State {
		/** VID code -> {vidid, password, initialPassword, corporateID, repairShopID, userLevel, phone}. */
		public final Map<String, ObjectNode> devices = new LinkedHashMap<String, ObjectNode>();
		public final List<Vehicle> vehicles = new ArrayList<Vehicle>();
		/** hyphenated phone -> MVIDUser as last sent. */
		public final Map<String, ObjectNode> users = new LinkedHashMap<String, ObjectNode>();
		/** "corpCode/hyphenated phone" -> CorpUserInfo. */
		public final Map<String, ObjectNode> corpUsers = new LinkedHashMap<String, ObjectNode>();
		/** MRepairShop shape; "$users" holds the mechanics' names. */
		public final List<ObjectNode> shops = new ArrayList<ObjectNode>();
		/** MAppNotice shape; MHomepageFAQItem shape. Newest last. */
		public final List<ObjectNode> notices = new ArrayList<ObjectNode>(), guides = new ArrayList<ObjectNode>();
		/** CorpVehicleInfo shape plus "$corp". */
		public final List<ObjectNode> corpVehicles = new ArrayList<ObjectNode>();
		/** {allocateId, corp, phone, vehicleId, start, end, ended}. */
		public final List<ObjectNode> bookings = new ArrayList<ObjectNode>();
		/** {vid, phone, to, msg, plate, lat, lon}. */
		public final List<ObjectNode> sos = new ArrayList<ObjectNode>();
		/** Known places for address look-ups: {lat, lon, name}. */
		public final List<ObjectNode> places = new ArrayList<ObjectNode>();
		/** Firmware and vehicle-DB files by version ("1.25"). */
		public final TreeMap<String, byte[]> firmware = new TreeMap<String, byte[]>(VERSIONS);
		public final TreeMap<String, byte[]> dbs = new TreeMap<String, byte[]>(VERSIONS);
		public String appVersion = "1.0";
		/** Other things the app reported: {op, ...} (ECU flags, parking, app logs, mails, battery, ...). */
		public final List<ObjectNode> log = new ArrayList<ObjectNode>();
		int nextId = 1;

		public Vehicle vehicle(String vid, String plate) {
			for (Vehicle v : vehicles) {
				if (v.vid.equals(vid) && (plate == null || v.plate.equals(plate))) return v;
			}
			return null;
		}

		public ObjectNode addDevice(String vid, String password, String corp, String shopId, int userLevel) {
			ObjectNode d = obj("vidid", vid, "password", password, "initialPassword", password, "corporateID", corp,
					"repairShopID", shopId, "userLevel", userLevel);
			devices.put(vid, d);
			return d;
		}

		public ObjectNode addCorpUser(String corp, String hphone, int id, String name, String company) {
			ObjectNode u = obj("sCorpId", corp, "sPhoneNumber", hphone, "mId", id, "mCompanyName", company, "mTeamName", "",
					"mTeamPosition", "", "mUserName", name, "mCorpCode", corp, "mPhoneNumber", hphone, "mBirthDate", "19730103",
					"mBloodType", "A", "mGender", "M", "mRule", "user");
			corpUsers.put(corp + "/" + hphone, u);
			return u;
		}

		public ObjectNode addCorpVehicle(String corp, String id, String plate, String model, String group) {
			ObjectNode c = obj("$corp", corp, "sUserId", "", "serverVehicleId", id, "mPlateNumber", plate,
					"mManufactuer", "", 
					"mTypeName", "", "mModelName", model, "mYear", "", "mFuel", "", "mVolume", "", "mTransmission", "",
					"mVidcode", "", "mVidPassword", "", "mTotaldistance", 0, "mDbType", "", "mDbVersion", "", "mFuelEfficiency", "",
					"mCompoundFuelEfficiency", "", "mBcmSupport", "", "mConvCode", "", "mSrsSupport", "", "mIntervalStartDate", "",
					"mIntervalEndDate", "", "imgS", "", "vehicleGroupNm", group);
			corpVehicles.add(c);
			return c;
		}

		public ObjectNode addPlace(double lat, double lon, String name) {
			ObjectNode p = obj("lat", lat, "lon", lon, "name", name);
			places.add(p);
			return p;
		}

		public ObjectNode addShop(String name, String address, String phone, String owner, String authCode) {
			int id = nextId++;
			ObjectNode s = obj("serverid", id, "repairshopid", "" + id, "repairshopname", name,
					"repairshopphone", phone, "repairShopAuthCode", authCode, "ownerName", owner, "address", address);
			s.putArray("$users");
			shops.add(s);
			return s;
		}

		public ObjectNode addNotice(String title, String contents) {
			ObjectNode n = obj("app_notice_id", notices.size() + 1, "regdate", DATE.format(new java.util.Date()),
					"read_count", 0, "contents", contents, "title", title, "reg_administrator_id", 1,
					"reg_administrator_name", "admin");
			notices.add(n);
			return n;
		}

		public ObjectNode addGuide(String title, String contents) {
			ObjectNode g = obj("faqID", guides.size() + 1, "title", title, "regAdministratorID", 1,
					"regAdministratorName", "admin", "regDate", DATE.format(new java.util.Date()), "readCount", 0,
					"contents", contents, "classified", "guide");
			guides.add(g);
			return g;
		}

		/** A repair record of today for the vehicle with that plate: one work of the category, paid in full (won). */
		public ObjectNode addRepair(String plate, String category, int payment) {
			for (Vehicle v : vehicles) {
				if (v.plate.equals(plate)) {
					ObjectNode c = obj("lRepairRecord", obj("createdDate", now(), "totalPayment", payment),
							"lRepairWork", Arrays.asList(obj("category_name", category, "amount", payment)));
					v.repairs.add(c);
					return c;
				}
			}
			throw new IllegalArgumentException("no vehicle " + plate);
		}

		/** A firmware file of that version ("1.30"): its code, a kilobyte, which the app writes with its name to the dongle. */
		public byte[] addFirmware(String version) {
			byte[] code = new byte[1024];
			firmware.put(version, code);
			return code;
		}

		/**
		 * A vehicle-DB file: the six 25-byte fields the dongle reports once it runs it (maker, three model fields, of
		 * which the fourth is the version, and two reserved), then its data, a kilobyte in all.
		 */
		public byte[] addDb(String... fields) {
			byte[] db = new byte[1024];
			for (int i = 0; i < fields.length; i++) {
				byte[] f = fields[i].getBytes(UTF_8);
				System.arraycopy(f, 0, db, i * 25, Math.min(25, f.length));
			}
			dbs.put(fields[3], db);
			return db;
		}
	}

	static final Comparator<String> VERSIONS = new Comparator<String>() {
		public int compare(String a, String b) {
			String[] x = a.split("\\."), y = b.split("\\.");
			for (int i = 0; i < Math.max(x.length, y.length); i++) {
				int c = Integer.compare(i < x.length ? num(x[i]) : 0, i < y.length ? num(y[i]) : 0);
				if (c != 0) return c;
			}
			return 0;
		}
	};

	public final State state = new State();
	private final Map<String, Op> ops = new HashMap<String, Op>();
	private Server broker;
	private com.sun.net.httpserver.HttpServer store;
	private MqttClient client;
	private ExecutorService worker;
	private int port;

	public BackEndServer() {
		register();
	}

	private static Server machineBroker;
	private static int machinePort;

	/**
	 * A new server with empty state on the broker that runs on this machine for the whole JVM (started on first
	 * use, as a broker outlives the app's runs); points the app there. stop() leaves that broker running.
	 */
	public static BackEndServer onThisMachine() throws IOException, MqttException {
		BackEndServer s = new BackEndServer();
		if (machineBroker == null) {
			s.startBroker(freePort());
			machineBroker = s.broker;
			machinePort = s.port;
		}
		s.broker = null;
		s.port = machinePort;
		System.setProperty("viewcar.broker", s.url());
		s.answer();
		s.startStore();
		return s;
	}

	/** Starts the broker on 127.0.0.1:port and the server on it; points the app there. */
	public BackEndServer start(int port) throws IOException, MqttException {
		startBroker(port);
		answer();
		startStore();
		return this;
	}

	/** The store's page of the app, showing state.appVersion where Tools.getMarketVersion reads it; points the app there. */
	private void startStore() throws IOException {
		store = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
		store.createContext("/", exchange -> {
			byte[] page = ("<div class=\"content\" itemprop=\"softwareVersion\"> " + state.appVersion + " </div>").getBytes(UTF_8);
			exchange.sendResponseHeaders(200, page.length);
			exchange.getResponseBody().write(page);
			exchange.close();
		});
		store.start();
		System.setProperty("viewcar.market", "http://127.0.0.1:" + store.getAddress().getPort() + "/store?id=");
	}

	/** Starts only the broker on 127.0.0.1:port, with no server answering; points the app there. */
	public BackEndServer startBroker(int port) throws IOException {
		this.port = port;
		Properties p = new Properties();
		p.setProperty("host", "127.0.0.1");
		p.setProperty("port", "" + port);
		p.setProperty("websocket_port", "disabled");
		p.setProperty("allow_anonymous", "true");
		p.setProperty("persistence_enabled", "false");
		p.setProperty("netty.mqtt.message_size", "" + (8 << 20));
		broker = new Server();
		broker.startServer(p);
		System.setProperty("viewcar.broker", url());
		return this;
	}

	/** Starts the server on the broker of startBroker. */
	private void answer() throws MqttException {
		worker = Executors.newSingleThreadExecutor();
		MqttCallback callback = new MqttCallback() {
			public void connectionLost(Throwable cause) {
			}

			public void messageArrived(final String topic, final MqttMessage message) {
				worker.execute(new Runnable() {
					public void run() {
						serve(topic, message.getPayload());
					}
				});
			}

			public void deliveryComplete(IMqttDeliveryToken token) {
			}
		};
		// the shared broker now and then drops a connection while it is being made: a new client makes it again
		for (int tries = 1;; tries++) {
			// each its own client id: a closing earlier run on the same broker cannot take this one over
			client = new MqttClient(url(), "backend-" + Long.toString(System.nanoTime(), 36), new MemoryPersistence());
			client.setCallback(callback);
			try {
				client.connect();
				client.subscribe(ROOT + "request/#", 0);
				client.subscribe(ROOT + "notify/#", 0);
				return;
			} catch (MqttException e) {
				if (tries == 3)
					throw e;
			}
		}
	}

	/** A free local port. */
	public static int freePort() throws IOException {
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	public String url() {
		return "tcp://127.0.0.1:" + port;
	}

	public void stop() {
		try {
			if (client != null) client.disconnectForcibly(0, 100);
			if (client != null) client.close();
		} catch (MqttException e) {
			e.printStackTrace();
		}
		if (worker != null) worker.shutdownNow();
		if (broker != null) broker.stopServer();
		if (store != null) store.stop(0);
		client = null;
		broker = null;
	}

	/** Publishes a push message (PushVO shape) to all ("") or to "corpCode" or "corpCode/hyphenated phone". */
	public void push(String to, ObjectNode message) throws MqttException {
		client.publish(ROOT + "push/message" + (to.length() > 0 ? "/" + to : ""), message.toString().getBytes(UTF_8), 0, false);
	}

	void serve(String topic, byte[] payload) {
		String rest = topic.substring(ROOT.length());
		boolean request = rest.startsWith("request/");
		rest = rest.substring(rest.indexOf('/') + 1);
		int slash = rest.indexOf('/');
		String method = slash < 0 ? rest : rest.substring(0, slash);
		String token = slash < 0 ? "" : rest.substring(slash + 1);
		Op op = ops.get(method);
		String reply;
		try {
			synchronized (state) {
				reply = op == null ? null : op.on(token.split("/", -1), payload);
			}
		} catch (Exception e) {
			e.printStackTrace();
			reply = result(-1);
		}
		if (request && reply != null) {
			try {
				client.publish(ROOT + "response/" + rest, reply.getBytes("UTF-8"), 0, false);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	// ---- helpers

	/** A JSON object of the given key, value pairs. */
	static ObjectNode obj(Object... kv) {
		return set(JSON.createObjectNode(), kv);
	}

	/** Puts the given key, value pairs into n. */
	static ObjectNode set(ObjectNode n, Object... kv) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
		n.putAll((ObjectNode) JSON.valueToTree(m));
		return n;
	}

	static int num(String s) {
		try {
			return Integer.parseInt(s.replaceAll("[^0-9-]", ""));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	static String unhex(String hex) throws IOException {
		byte[] b = new byte[hex.length() / 2];
		for (int i = 0; i < b.length; i++) b[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		return new String(b, "UTF-8");
	}

	static String result(int r) {
		return "{\"result\":" + r + "}";
	}

	static ObjectNode read(byte[] payload) throws IOException {
		return (ObjectNode) JSON.readTree(new String(payload, "UTF-8"));
	}

	/** A copy without the server's own "$" keys and the client-side ORM keys. */
	static ObjectNode out(ObjectNode n) {
		ObjectNode c = JSON.createObjectNode();
		for (Iterator<Map.Entry<String, JsonNode>> i = n.getFields(); i.hasNext(); ) {
			Map.Entry<String, JsonNode> e = i.next();
			String k = e.getKey();
			if (!k.startsWith("$") && !k.equals("primaryKeyValue") && !k.equals("transient")) c.put(k, e.getValue());
		}
		return c;
	}

	static String list(List<ObjectNode> rows) {
		ArrayNode a = JSON.createArrayNode();
		for (ObjectNode r : rows) a.add(out(r));
		return a.toString();
	}

	static String indexed(List<ObjectNode> rows) {
		ObjectNode m = JSON.createObjectNode();
		for (int i = 0; i < rows.size(); i++) m.put("" + i, out(rows.get(i)));
		return m.toString();
	}

	static long time(String date) {
		try {
			return DATE.parse(date).getTime();
		} catch (ParseException | NullPointerException e) {
			return 0;
		}
	}

	static String now() {
		return DATE.format(new java.util.Date());
	}

	static <T> List<T> page(List<T> rows, int from, int count) {
		from = Math.max(0, Math.min(from, rows.size()));
		return rows.subList(from, Math.min(rows.size(), from + Math.max(0, count)));
	}

	ObjectNode log(String op, String[] t) {
		ObjectNode e = obj("op", op, "token", String.join("/", t));
		state.log.add(e);
		return e;
	}

	/** The vehicle named by t[vidAt] and the hex plate t[plateAt]. */
	Vehicle vehicle(String[] t, int vidAt, int plateAt) throws IOException {
		return state.vehicle(t[vidAt], plateAt < 0 ? null : unhex(t[plateAt]));
	}

	String address(double lat, double lon) {
		ObjectNode best = null;
		double bestD = Double.MAX_VALUE;
		for (ObjectNode p : state.places) {
			double d = Math.hypot(p.get("lat").getDoubleValue() - lat, p.get("lon").getDoubleValue() - lon);
			if (d < bestD) {
				bestD = d;
				best = p;
			}
		}
		return best == null ? "error: no address for " + lat + "," + lon : best.get("name").getTextValue();
	}

	static int clamp(int v) {
		return Math.max(1, Math.min(100, v));
	}

	/** Safety from sudden manoeuvres, economy from high-rpm counts and idling, 1..100 each. */
	static void score(ObjectNode r) {
		if (r.path("safeScore").getIntValue() <= 0) {
			r.put("safeScore", clamp(100 - 5 * (r.path("accCount").getIntValue() + r.path("deccCount").getIntValue()
					+ r.path("suddenStartCount").getIntValue() + r.path("suddenStop").getIntValue())));
		}
		if (r.path("ecoScore").getIntValue() <= 0) {
			r.put("ecoScore", clamp(100 - 5 * r.path("highRpmCount").getIntValue() - r.path("idleTime").getIntValue() / 60));
		}
	}

	/** ScoreTemplate over the trips that started within [now - to days, now - from days). */
	static ObjectNode scoreOf(List<ObjectNode> trips, double fromDays, double toDays) {
		long now = System.currentTimeMillis(), day = 86400000L;
		int n = 0, safe = 0, eco = 0, acc = 0, decc = 0, start = 0, stop = 0;
		double fuel = 0;
		for (ObjectNode r : trips) {
			long t = time(r.path("startDate").getTextValue());
			if (t <= now - fromDays * day && t > now - toDays * day) {
				n++;
				safe += r.path("safeScore").getIntValue();
				eco += r.path("ecoScore").getIntValue();
				acc += r.path("accCount").getIntValue();
				decc += r.path("deccCount").getIntValue();
				start += r.path("suddenStartCount").getIntValue();
				stop += r.path("suddenStop").getIntValue();
				fuel += r.path("fuelefficiency").getIntValue();
			}
		}
		return obj("safeScore", n == 0 ? 0 : safe / n, "ecoScore", n == 0 ? 0 : eco / n, "accCount", acc,
				"deccCount", decc, "suddenStart", start, "suddenStrop", stop,
				"fuelEfficiency", n == 0 ? 0 : fuel / n);
	}

	/** {"0": file name, "1": file, "2": byte sum as 4 little-endian bytes}, Base64 as Jackson reads byte[]. */
	static String file(Map.Entry<String, byte[]> f) throws IOException {
		int sum = 0;
		for (byte b : f.getValue()) sum += b & 0xff;
		Map<String, byte[]> m = new TreeMap<String, byte[]>();
		m.put("0", f.getKey().getBytes("UTF-8"));
		m.put("1", f.getValue());
		m.put("2", ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(sum).array());
		return JSON.writeValueAsString(m);
	}

	/** The version part of a firmware name: the text after its last 'v'. */
	static String fwVersion(String name) {
		return name.substring(name.toLowerCase().lastIndexOf('v') + 1);
	}

	/** A file newer than the current version; text that holds no version (no digit) is not compared. */
	static boolean newer(TreeMap<String, byte[]> files, String current) {
		return !files.isEmpty() && current.matches(".*[0-9].*") && VERSIONS.compare(files.lastKey(), current) > 0;
	}

	boolean overlaps(ObjectNode b, String vehicleId, long start, long end) {
		return !b.get("ended").getBooleanValue() && b.get("vehicleId").getTextValue().equals(vehicleId)
				&& time(b.get("start").getTextValue()) < end && start < time(b.get("end").getTextValue());
	}

	ObjectNode corpVehicle(String id) {
		for (ObjectNode c : state.corpVehicles) {
			if (c.get("serverVehicleId").getTextValue().equals(id)) return c;
		}
		return null;
	}

	ObjectNode booking(String corp, String phone) {
		for (ObjectNode b : state.bookings) {
			if (!b.get("ended").getBooleanValue() && b.get("corp").getTextValue().equals(corp)
					&& b.get("phone").getTextValue().equals(phone)) return b;
		}
		return null;
	}

	// ---- the operations, by topic method name

	private void register() {
		// registration and corporate membership
		ops.put("getCorpUserInfo", (t, p) -> {
			ObjectNode u = state.corpUsers.get(t[0] + "/" + t[1]);
			return u == null ? result(-1) : out(u).toString();
		});
		ops.put("findCorporateVIDInfo", (t, p) -> {
			ObjectNode d = state.devices.get(t[0]);
			if (d == null) return result(-1);
			return obj("repairShopID", d.path("repairShopID").getTextValue(), "phone", t[1], "vidid", t[0],
					"password", d.get("password").getTextValue(), "userLevel", d.path("userLevel").getIntValue(),
					"corporateID", d.path("corporateID").getTextValue()).toString();
		});
		ops.put("findRegisteredVehicleInfo", (t, p) -> {
			if (!state.devices.containsKey(t[0])) return result(-1);
			List<ObjectNode> infos = new ArrayList<ObjectNode>();
			for (Vehicle v : state.vehicles) {
				if (v.vid.equals(t[0])) infos.add(v.info);
			}
			return indexed(infos);
		});
		ops.put("corpPlateNumberDuplicateChk", (t, p) -> {
			String plate = unhex(t[1]);
			for (Vehicle v : state.vehicles) {
				if (v.plate.equals(plate) && !v.vid.equals(t[0])) return "0";
			}
			return "1";
		});
		ops.put("saveOrUpdateVehicleNVIDUser", (t, p) -> {
			ObjectNode c = read(p);
			String vid = c.path("VIDCode").getTextValue();
			ObjectNode device = state.devices.get(vid);
			ObjectNode info = (ObjectNode) c.get("theInfo"), user = (ObjectNode) c.get("theUser");
			if (device == null || info == null || user == null) return result(-1);
			String plate = info.path("platename").getTextValue();
			Vehicle v = state.vehicle(vid, plate);
			if (v == null) {
				v = new Vehicle();
				v.vid = vid;
				v.plate = plate;
				v.serverId = state.nextId++;
				state.vehicles.add(v);
			}
			info.put("serverid", v.serverId);
			v.info = info;
			v.driving = (ObjectNode) c.get("theDriving");
			v.repairShopId = c.path("repairShopID").getIntValue();
			v.corpCode = c.path("corpCd").getTextValue();
			if (v.driving != null) v.totalMetres = Math.max(v.totalMetres, v.driving.path("totaldistance").getIntValue());
			String phone = user.path("phoneNumber").getTextValue();
			ObjectNode known = state.users.get(phone);
			user.put("serverid", known != null ? known.get("serverid").getIntValue() : state.nextId++);
			state.users.put(phone, user);
			device.put("phone", phone);
			return obj("result", 0, "vehicle_server_id", v.serverId,
					"viduser_server_id", user.get("serverid").getIntValue()).toString();
		});
		ops.put("updateVIDUser", (t, p) -> {
			ObjectNode u = read(p);
			ObjectNode known = state.users.get(t[t.length - 1]);
			u.put("serverid", known != null ? known.get("serverid").getIntValue() : state.nextId++);
			u.put("phoneNumber", t[t.length - 1]);
			state.users.put(t[t.length - 1], u);
			return result(0);
		});
		ops.put("updatePasswordForCorporate", (t, p) -> {
			ObjectNode d = state.devices.get(t[0]);
			if (d == null) return "0";
			d.put("password", new String(p, "UTF-8"));
			return "1";
		});
		ops.put("firmReset", (t, p) -> {
			ObjectNode d = state.devices.get(t[0]);
			if (d == null) return "-1";
			d.put("password", d.get("initialPassword").getTextValue());
			log("firmReset", t);
			return d.get("password").getTextValue();
		});
		// repair shops
		ops.put("queryRepairShopAuthcode", (t, p) -> {
			for (ObjectNode s : state.shops) {
				if (t[0].equals(s.get("repairShopAuthCode").getTextValue())) return out(s).toString();
			}
			return "null";
		});
		ops.put("getRepairShopByID", (t, p) -> {
			for (ObjectNode s : state.shops) {
				if (t[0].equals(s.get("repairshopid").getTextValue())) return out(s).toString();
			}
			return "null";
		});
		ops.put("getRepairShopUser", (t, p) -> {
			for (ObjectNode s : state.shops) {
				if (s.get("serverid").getIntValue() == num(t[0])) {
					List<ObjectNode> users = new ArrayList<ObjectNode>();
					for (JsonNode n : s.get("$users")) {
						users.add(obj("reparShopUserId", users.size() + 1, "serverID", users.size() + 1,
								"vehicleID", 0, "repairShopUserName", n.getTextValue()));
					}
					return indexed(users);
				}
			}
			return result(-1);
		});
		ops.put("getShopList", (t, p) -> {
			String q = unhex(t[0]).trim();
			ArrayNode a = JSON.createArrayNode();
			for (ObjectNode s : state.shops) {
				if (s.get("repairshopname").getTextValue().contains(q) || s.get("address").getTextValue().contains(q)) {
					a.add(obj("name", s.get("repairshopname").getTextValue(),
							"address", s.get("address").getTextValue(),
							"ownerTelNum", s.get("repairshopphone").getTextValue(),
							"ownerName", s.get("ownerName").getTextValue(),
							"rAuthCode", s.get("repairShopAuthCode").getTextValue(),
							"repairShopId", s.get("repairshopid").getTextValue()));
				}
			}
			return a.toString();
		});
		ops.put("setChangeRepairShop", (t, p) -> {
			Vehicle v = vehicle(t, 0, 2);
			for (ObjectNode s : state.shops) {
				if (v != null && s.get("repairShopAuthCode").getTextValue().equals(t[3])) {
					v.repairShopId = s.get("serverid").getIntValue();
					state.devices.get(t[0]).put("repairShopID", t[3]);
					log("setChangeRepairShop", t);
					return result(0);
				}
			}
			return result(-1);
		});
		// clinic: reservations and repair records
		ops.put("addRepairReservation", (t, p) -> {
			Vehicle v = vehicle(t, 0, 2);
			ObjectNode r = read(p);
			if (v == null) return result(-1);
			for (Vehicle o : state.vehicles) {
				for (ObjectNode x : o.reservations) {
					if (x.get("repairshopID").equals(r.get("repairshopID"))
							&& x.get("reservationDate").equals(r.get("reservationDate"))) return result(-1);
				}
			}
			r.put("serverID", state.nextId++);
			r.put("vehicleID", v.serverId);
			v.reservations.add(r);
			return result(r.get("serverID").getIntValue());
		});
		ops.put("updateRepairReservation", (t, p) -> {
			ObjectNode r = read(p);
			for (Vehicle v : state.vehicles) {
				for (ObjectNode x : v.reservations) {
					if (x.get("serverID").getIntValue() == r.path("serverID").getIntValue()) {
						set(x, "reservationDate", r.get("reservationDate"), "repairshopUserNAME",
								r.get("repairshopUserNAME"), "contents", r.get("contents"), "canceled",
								r.get("canceled"));
						return result(0);
					}
				}
			}
			return result(-1);
		});
		ops.put("deleteRepairReservation", (t, p) -> {
			Vehicle v = vehicle(t, 0, 2);
			String date = URLDecoder.decode(t[3], "UTF-8");
			if (v != null) {
				for (Iterator<ObjectNode> i = v.reservations.iterator(); i.hasNext(); ) {
					if (date.equals(i.next().get("reservationDate").getTextValue())) {
						i.remove();
						return result(0);
					}
				}
			}
			return result(-1);
		});
		ops.put("getRepairReservation", (t, p) -> {
			Vehicle v = vehicle(t, 0, 2);
			return v == null ? result(-1) : indexed(v.reservations);
		});
		ops.put("getRepairRecordList", (t, p) -> {
			if (t.length == 2) {
				Vehicle v = vehicle(t, 0, 1);
				if (v == null || v.repairs.isEmpty()) return "0";
				ArrayNode a = JSON.createArrayNode();
				for (ObjectNode c : v.repairs) {
					JsonNode rec = c.get("lRepairRecord"), work = c.path("lRepairWork").path(0);
					a.add(obj("regDate", rec.path("createdDate").getTextValue(),
							"category", work.path("category_name").getTextValue(),
							"payTot", "" + rec.path("totalPayment").getIntValue()));
				}
				return a.toString();
			}
			Vehicle v = vehicle(t, 0, 2);
			long since = time(URLDecoder.decode(t[3], "UTF-8"));
			List<ObjectNode> newer = new ArrayList<ObjectNode>();
			if (v != null) {
				for (ObjectNode c : v.repairs) {
					if (time(c.get("lRepairRecord").path("createdDate").getTextValue()) > since) newer.add(c);
				}
			}
			return indexed(newer);
		});
		// trips, tracks, positions
		ops.put("saveOrUpdateTripRecord", (t, p) -> {
			Vehicle v = vehicle(t, 0, 2);
			if (v == null) return "-1";
			ArrayNode in = (ArrayNode) JSON.readTree(new String(p, "UTF-8")), back = JSON.createArrayNode();
			for (JsonNode n : in) {
				ObjectNode r = out((ObjectNode) n), kept = null;
				for (ObjectNode x : v.trips) {
					if (x.get("tripID").equals(r.get("tripID")) && x.get("startDate").equals(r.get("startDate"))) kept = x;
				}
				if (kept == null) {
					r.put("server", state.nextId++);
					v.trips.add(r);
				} else {
					r.put("server", kept.get("server").getIntValue());
					v.trips.set(v.trips.indexOf(kept), r);
				}
				if (r.path("startAddress").getTextValue() == null && r.path("startLatitude").isNumber()) {
					r.put("startAddress", address(r.get("startLatitude").getDoubleValue(), r.get("startLongitude").getDoubleValue()));
				}
				if (r.path("endtAddress").getTextValue() == null && r.path("endLatitude").isNumber()) {
					r.put("endtAddress", address(r.get("endLatitude").getDoubleValue(), r.get("endLongitude").getDoubleValue()));
				}
				score(r);
				if (r.path("totaldistance").getIntValue() > v.totalMetres) v.totalMetres = r.path("totaldistance").getIntValue();
				back.add(r);
			}
			return back.toString();
		});
		ops.put("serverTripLoader", (t, p) -> {
			Vehicle v = vehicle(t, 0, 1);
			if (v == null) return "-1";
			List<ObjectNode> trips = new ArrayList<ObjectNode>(v.trips);
			trips.sort((a, b) -> Long.compare(time(b.path("startDate").getTextValue()), time(a.path("startDate").getTextValue())));
			return list(page(trips, 0, num(t[3])));
		});
		ops.put("saveOrUpdateTrackedDrivingInfoList", (t, p) -> {
			Vehicle v = vehicle(t, 0, 1);
			TrackedDrivingInfoBuilder.TrackedDrivingInfoList l = TrackedDrivingInfoBuilder.TrackedDrivingInfoList.parseFrom(p);
			for (TrackedDrivingInfoBuilder.TrackedDrivingInfo i : l.getTheTRDList()) track(v, l.getTripIdentifier(), i);
			return null;
		});
		ops.put("notifySendTDR", (t, p) -> {
			track(vehicle(t, 0, 2), num(t[3]), TrackedDrivingInfoBuilder.TrackedDrivingInfo.parseFrom(p));
			return null;
		});
		ops.put("getCurrentNominatumAddress", (t, p) -> address(Double.parseDouble(t[0]), Double.parseDouble(t[1])));
		ops.put("sendingEcuConnectFlag", (t, p) -> {
			Vehicle v = vehicle(t, 0, 1);
			if (v != null) v.ecuConnected = true;
			log("sendingEcuConnectFlag", t);
			return null;
		});
		Op parked = (t, p) -> {
			Vehicle v = vehicle(t, 0, 1);
			if (v != null) {
				v.parking = new double[] {Double.parseDouble(t[2]), Double.parseDouble(t[3])};
				v.ecuConnected = false;
			}
			log("parked", t);
			return null;
		};
		ops.put("sendingEcuDisconnectFlag", parked);
		ops.put("sendingParkingLocation", parked);
		ops.put("getTotalDistance", (t, p) -> {
			Vehicle v = vehicle(t, 0, 2);
			return v == null ? "-1" : "" + v.totalMetres;
		});
		ops.put("updateTotalDistance", (t, p) -> {
			Vehicle v = vehicle(t, 0, 2);
			if (v == null) return result(-1);
			v.totalMetres = num(t[3]);
			return result(0);
		});
		ops.put("getScore", (t, p) -> {
			Vehicle v = vehicle(t, 0, 1);
			if (v == null) return "0";
			ObjectNode s = JSON.createObjectNode();
			for (int i = 1; i <= 7; i++) s.put("D" + i, scoreOf(v.trips, i - 1, i));
			s.put("DA", scoreOf(v.trips, 0, 7));
			for (int i = 1; i <= 4; i++) s.put("W" + i, scoreOf(v.trips, 7 * (i - 1), 7 * i));
			s.put("WA4", scoreOf(v.trips, 0, 28));
			s.put("WA5", scoreOf(v.trips, 0, 35));
			for (int i = 1; i <= 3; i++) s.put("M" + i, scoreOf(v.trips, 30 * (i - 1), 30 * i));
			s.put("MA", scoreOf(v.trips, 0, 90));
			for (int i = 1; i <= 5; i++) s.put("Y" + i, scoreOf(v.trips, 365 * (i - 1), 365 * i));
			s.put("YA", scoreOf(v.trips, 0, Double.MAX_VALUE / 86400000L));
			return s.toString();
		});
		// fault codes
		ops.put("addDTCRecord", (t, p) -> {
			Vehicle v = vehicle(t, 0, 2);
			if (v == null) return result(-1);
			JsonNode in = JSON.readTree(new String(p, "UTF-8"));
			for (JsonNode d : in.isArray() ? in : Arrays.asList(in)) {
				ObjectNode row = out((ObjectNode) d);
				if (row.path("reg_date").getTextValue() == null) row.put("reg_date", now()); // registered now, as a DB default
				v.dtcs.add(row);
			}
			return result(0);
		});
		ops.put("getLatestDTCRecord", (t, p) -> {
			Vehicle v = vehicle(t, 0, 2);
			String latest = null;
			for (ObjectNode d : v == null ? new ArrayList<ObjectNode>() : v.dtcs) {
				String r = d.path("reg_date").getTextValue();
				if (r != null && (latest == null || r.compareTo(latest) > 0)) latest = r;
			}
			return latest == null ? result(-1) : obj("reg_date", latest).toString();
		});
		// consumables
		ops.put("getExchangeableItems", (t, p) -> {
			Vehicle v = vehicle(t, 0, 2);
			return v == null ? "null" : list(v.items);
		});
		ops.put("updateExchangeableItemStatus", (t, p) -> {
			Vehicle v = vehicle(t, 0, 2);
			if (v == null || p.length == 0) return result(-1);
			ObjectNode in = read(p), item = null;
			int cmd = in.path("cmd").getIntValue();
			if (cmd == 1) {
				int idx = 0;
				for (ObjectNode i : v.items) idx = Math.max(idx, num(i.get("itemIdx").getTextValue()) + 1);
				item = obj("userId", t[1], "vehicleId", "" + v.serverId, "itemIdx", "" + idx, "cmd", 0,
						"itemNm", "", "itemNmEn", "", "itemValue", 0, "itemMax", 0,
						"remove", "N");
				v.items.add(item);
			} else {
				for (ObjectNode i : v.items) {
					if (i.get("itemIdx").getTextValue().equals(in.path("itemIdx").getTextValue())) item = i;
				}
			}
			if (item == null || cmd < 1 || cmd > 4 || cmd == 2) return result(-1);
			ObjectNode h = obj("regDate", now(), "regUser", t[1], "vehicleId", "" + v.serverId,
					"itemIdx", item.get("itemIdx").getTextValue(), "cmd", cmd,
					"orgValue", item.get("itemValue").getIntValue(), "orgMax", item.get("itemMax").getIntValue(),
					"orgItemNm", item.get("itemNm").getTextValue(),
					"orgItemNmEn", item.get("itemNmEn").getTextValue());
			if (cmd == 3) {
				item.put("itemValue", item.get("itemMax").getIntValue());
			} else {
				set(item, "itemNm", in.path("itemNm").getTextValue(), "itemNmEn",
						in.path("itemNmEn").getTextValue(), "itemValue",
						in.path("itemValue").getIntValue(), "itemMax", in.path("itemMax").getIntValue());
			}
			set(h, "newValue", item.get("itemValue").getIntValue(), "newMax",
					item.get("itemMax").getIntValue(), "newItemNm", item.get("itemNm").getTextValue(), "newItemNmEn",
					item.get("itemNmEn").getTextValue());
			v.itemRecords.add(h);
			return result(0);
		});
		ops.put("getExchangeableItemRecord", (t, p) -> {
			Vehicle v = vehicle(t, 0, 2);
			if (v == null) return result(-1);
			List<ObjectNode> rows = new ArrayList<ObjectNode>();
			for (ObjectNode h : v.itemRecords) {
				if (h.get("itemIdx").getTextValue().equals(t[3])) rows.add(h);
			}
			return list(rows);
		});
		ops.put("saveInsuranceInfo", (t, p) -> {
			Vehicle v = vehicle(t, 0, 2);
			if (v == null) return "0";
			v.insurance = read(p);
			return "1";
		});
		// notices and guide
		ops.put("getCountOfAppNotice", (t, p) -> "" + state.notices.size());
		ops.put("getAppNotices", (t, p) -> {
			List<ObjectNode> newestFirst = new ArrayList<ObjectNode>(state.notices);
			java.util.Collections.reverse(newestFirst);
			return indexed(page(newestFirst, num(t[0]), t.length > 1 ? num(t[1]) : 5));
		});
		ops.put("getCountOfAppUsageGuide", (t, p) -> "" + state.guides.size());
		ops.put("getAppUsageGuide", (t, p) -> {
			String q = unhex(t[0]).trim();
			List<ObjectNode> hits = new ArrayList<ObjectNode>();
			for (int i = state.guides.size() - 1; i >= 0; i--) {
				ObjectNode g = state.guides.get(i);
				if (g.get("title").getTextValue().contains(q) || g.get("contents").getTextValue().contains(q)) hits.add(g);
			}
			return list(page(hits, num(t[1]), num(t[2])));
		});
		// SOS, logs, mails, battery
		ops.put("sendSMS", (t, p) -> {
			String to = unhex(t[2]);
			if (!to.matches(";*([0-9-]{3,};*)+")) return "-1";
			state.sos.add(obj("vid", t[0], "phone", t[1], "to", to, "msg", unhex(t[3]), "plate", unhex(t[4]),
					"lat", t[5], "lon", t[6]));
			return "{\"result\":0,\"sos\":" + state.sos.size() + "}";
		});
		ops.put("saveAppLog", (t, p) -> {
			set(log("saveAppLog", t), "bytes", p.length);
			return null;
		});
		ops.put("sendVehicleLogEmail", (t, p) -> {
			String plate = unhex(t[0]);
			long from = time(t[2].substring(0, 4) + "-" + t[2].substring(4, 6) + "-" + t[2].substring(6, 8) + " 00:00:00");
			long to = time(t[3].substring(0, 4) + "-" + t[3].substring(4, 6) + "-" + t[3].substring(6, 8) + " 23:59:59");
			int trips = 0;
			for (Vehicle v : state.vehicles) {
				if (!v.plate.equals(plate)) continue;
				for (ObjectNode r : v.trips) {
					long s = time(r.path("startDate").getTextValue());
					if (s >= from && s <= to) trips++;
				}
				set(log("sendVehicleLogEmail", t), "trips", trips, "mail", read(p));
				return "1";
			}
			return "0";
		});
		ops.put("batteryConfigHstr", (t, p) -> {
			if (!state.devices.containsKey(t[0])) return "-1";
			log("batteryConfigHstr", t);
			return "1";
		});
		// updates
		ops.put("needUpgradeFirmware", (t, p) -> newer(state.firmware, t[0]) ? "1" : "0");
		ops.put("needUpgradeDb", (t, p) -> newer(state.dbs, t[0]) ? "1" : "0");
		// the app adds the three up and reads them as flags: firmware 2, app 4, DB 8
		ops.put("needUpgrade", (t, p) -> obj(
				"newfirmware", newer(state.firmware, fwVersion(URLDecoder.decode(t[1], "UTF-8"))) ? 2 : 0,
				"newapp", VERSIONS.compare(state.appVersion, URLDecoder.decode(t[7], "UTF-8")) > 0 ? 4 : 0,
				"newdb", newer(state.dbs, t[5]) ? 8 : 0).toString());
		ops.put("downloadFirmware", (t, p) -> {
			if (state.firmware.isEmpty()) return result(-1);
			return newer(state.firmware, fwVersion(t[1])) ? file(state.firmware.lastEntry()) : result(0);
		});
		ops.put("downloadDB", (t, p) -> state.dbs.isEmpty() ? result(-1) : file(state.dbs.lastEntry()));
		// corporate dispatch
		ops.put("allocateChk", (t, p) -> {
			ObjectNode b = booking(t[0], t[1]);
			if (b == null) return "0";
			ObjectNode c = corpVehicle(b.get("vehicleId").getTextValue());
			String addr = "null";
			for (Vehicle v : state.vehicles) {
				if (v.plate.equals(c.path("mPlateNumber").getTextValue()) && v.parking != null) {
					addr = address(v.parking[0], v.parking[1]);
				}
			}
			return obj("allocateId", b.get("allocateId").getTextValue(),
					"modelMaster", c.path("mModelName").getTextValue(),
					"plateNumber", c.path("mPlateNumber").getTextValue(), "recentAddr", addr,
					"startDate", b.get("start").getTextValue(), "endDate", b.get("end").getTextValue()).toString();
		});
		ops.put("allocateBeCan", (t, p) -> {
			long start = time(t[2]), end = time(t[3]);
			Map<String, List<ObjectNode>> groups = new TreeMap<String, List<ObjectNode>>();
			next:
			for (ObjectNode c : state.corpVehicles) {
				if (!t[0].equals(c.path("$corp").getTextValue())) continue;
				for (ObjectNode b : state.bookings) {
					if (overlaps(b, c.get("serverVehicleId").getTextValue(), start, end)) continue next;
				}
				String g = c.path("vehicleGroupNm").getTextValue();
				if (!groups.containsKey(g)) groups.put(g, new ArrayList<ObjectNode>());
				groups.get(g).add(c);
			}
			if (groups.isEmpty()) return "0";
			ObjectNode m = JSON.createObjectNode();
			for (Map.Entry<String, List<ObjectNode>> e : groups.entrySet()) m.put(e.getKey(), JSON.readTree(list(e.getValue())));
			return m.toString();
		});
		ops.put("allocateRequest", (t, p) -> {
			long start = time(t[2]), end = time(t[3]);
			ObjectNode c = corpVehicle(t[4]);
			if (c == null || !t[0].equals(c.path("$corp").getTextValue()) || end <= start || booking(t[0], t[1]) != null) return "0";
			for (ObjectNode b : state.bookings) {
				if (overlaps(b, t[4], start, end)) return "0";
			}
			state.bookings.add(obj("allocateId", "" + state.nextId++, "corp", t[0], "phone", t[1], "vehicleId", t[4],
					"start", t[2], "end", t[3], "ended", false));
			return "1";
		});
		ops.put("allocateEnd", (t, p) -> {
			ObjectNode b = booking(t[0], t[1]);
			if (b == null || !b.get("allocateId").getTextValue().equals(t[2])) return "0";
			b.put("ended", true);
			return "1";
		});
		ops.put("getCurrentIntevalInfo", (t, p) -> {
			for (Map.Entry<String, ObjectNode> u : state.corpUsers.entrySet()) {
				if (u.getValue().path("mId").getIntValue() != num(t[0])) continue;
				String[] key = u.getKey().split("/", 2);
				ObjectNode b = booking(key[0], key[1]);
				if (b == null) return result(-1); // no vehicle assigned now: the app then takes its default one
				List<ObjectNode> rows = new ArrayList<ObjectNode>();
				if (b != null) {
					ObjectNode c = out(corpVehicle(b.get("vehicleId").getTextValue()));
					rows.add(set(c, "sUserId", t[0], "mIntervalStartDate",
							b.get("start").getTextValue(), "mIntervalEndDate", b.get("end").getTextValue()));
				}
				return list(rows);
			}
			return result(-1);
		});
	}

	void track(Vehicle v, int trip, TrackedDrivingInfoBuilder.TrackedDrivingInfo i) {
		if (v == null) return;
		if (!v.tracks.containsKey(trip)) v.tracks.put(trip, new ArrayList<ObjectNode>());
		v.tracks.get(trip).add(obj("lon", i.getLon(), "lat", i.getLat(), "alt", i.getAlt(), "gpstime", i.getGpstime(),
				"rpm", i.getRpm(), "speed", i.getSpeed(), "suddenMark", i.getSuddenMark(),
				"otherMark", i.getOtherMark()));
	}
}
