package host;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PipedOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import viewcar.protocol.ObdCommand;
import viewcar.protocol.bcm.AutoCloseTypeResolver;
import viewcar.protocol.firmware.RTCResolver;
import viewcar.protocol.monitoring.TotalDistanceResolver;

/**
 * Stand-in for the Bluetooth vehicle-interface dongle (a device): it sits on the far end of the RFCOMM socket
 * that Robolectric's Bluetooth shadows give the app, reads the app's frames with the project's own framing
 * (viewcar.protocol.ObdCommand), and answers each command from its own state below, as the dongle does. It can
 * also push the unsolicited ECU-state frame.
 *
 * Use: {@code Dongle dongle = new Dongle().attach();} pairs it as a bonded device with {@link #MAC} (Bluetooth
 * on); then read or set its state. {@link #detach()} ends the link from the dongle's side.
 */
public class Dongle {
	public static final String MAC = "00:11:22:AA:BB:CC";
	/** Where it is attached. */
	public volatile String mac = MAC;
	private static final byte SOURCE = 0x12;
	private static final byte FLASH_COMPLETE = 0x14;
	private static final int DOOR_CONTROL = 0x3A0000;
	private static final int TRIP_AREA = 0x100000;
	/** The trip index (the hashes GetTripOnlyDataHash reads) fills the three blocks from here. */
	private static final int TRIP_INDEX = 0x360000;
	/** Where the firmware and the vehicle-DB images are written, and read again when the dongle starts. */
	private static final int FIRMWARE_IMAGE = 0x20000, DB_IMAGE = 0x60000;
	private static final int TRIP_RECORD_SIZE = 249;
	private static final int SPEED = 0x11000, RPM = 0x11300, COOLANT = 0x11500;

	/** Checked by ValidatePassword, changed by ChangePassword. */
	public volatile String password = "1234";
	public volatile String serial = "IVC1O113KR0004321";
	public volatile String firmware = "BCM_v1.24";
	/** Maker, three model fields and two reserved fields of the vehicle DB. */
	public volatile String[] dbInfo = { "MAKER", "MODEL", "DB", "1.00", "", "" };
	/** Door lock state, set by the actuator commands. */
	public volatile boolean locked = true;
	public volatile boolean trunkOpen;
	/** Last door command given by another key (0: none), as GetLastDoorHistory reports it. */
	public volatile int lastDoorCommand;
	public volatile boolean powerSaving;
	public volatile boolean bcmOpen;
	/** 0 none, 1 closed, 2 initialising, 3 open (engine on). */
	public volatile int ecuStatus = 1;
	public volatile int currentTripId;
	public volatile String lastSave = "2000-01-01 00:00:00";
	public volatile double totalDistance;
	public volatile double totalTime;
	/** Stored fault codes, e.g. "P0301"; a B code is an airbag code. */
	public final List<String> faultCodes = new CopyOnWriteArrayList<>();
	public final List<String> srsCodes = new CopyOnWriteArrayList<>();
	/** Sensor id to value, read by the sensor requests. */
	public final Map<Integer, Float> sensors = new ConcurrentHashMap<>();
	/** Battery voltage the dongle measures. */
	public volatile float voltage = 14.2f;
	/** When set, the dongle answers nothing, as one that has hung. */
	public volatile boolean silent;
	/** Flash memory (erased bytes are FF); 0x3A0000 holds 1 while the phone may lock and unlock the doors. */
	public final byte[] flash = new byte[0x400000];

	/** Settings packets kept by the BCM and device set commands, keyed by target and command. */
	private final Map<Integer, byte[]> settings = new HashMap<>();
	private final List<byte[]> tripHashes = new ArrayList<>();
	private long clockOffset;
	/** Sudden-driving limits in km/h per second. */
	private static final float SUDDEN_ACCEL = 11f, SUDDEN_DECEL = -7.5f;
	private long engineOnAt, speedAt;
	/** The trip so far: metres, litres, top speed, highest coolant, time stood still (ms), sudden events by mark. */
	private double tripMetres, tripLitres;
	private float tripTop, tripCoolant;
	private long tripIdle;
	private final int[] tripSudden = new int[5];
	/** Metres and litres driven in all, and what they were when the total distance was last saved. */
	private double allMetres, allLitres, savedMetres, savedLitres;
	private final LinkedBlockingQueue<Runnable> work = new LinkedBlockingQueue<>();
	private final ByteArrayOutputStream pending = new ByteArrayOutputStream();
	private PipedOutputStream feeder;
	private java.io.InputStream received;
	private static final Map<String, Dongle> ATTACHED = new ConcurrentHashMap<>();
	private Thread thread;

	public Dongle() {
		Arrays.fill(flash, (byte) 0xFF);
		flash[DOOR_CONTROL] = 1;
		sensors.put(COOLANT, 85f);
		sensors.put(SPEED, 0f);
		sensors.put(RPM, 0f);
		settings.put(key(0x90, 0x80, 0x07), AutoCloseTypeResolver.makePacket(0));
		setClock("2000-01-01 00:00:00");
	}

	/** Bluetooth on, the dongle bonded as {@link #MAC}, answering the sockets the app opens to it. */
	public Dongle attach() {
		return attach(MAC);
	}

	public Dongle attach(String mac) {
		this.mac = mac;
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		BluetoothDevice device = adapter.getRemoteDevice(mac);
		shadowOf(device).setName("VIEWCAR" + serial.substring(10)); // the name carries the serial's last 7 characters
		shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
		Set<BluetoothDevice> bonded = new HashSet<>(adapter.getBondedDevices());
		bonded.add(device);
		shadowOf(adapter).setBondedDevices(bonded);
		// one long-lived thread writes every frame: a piped stream fails once its last writer has ended
		thread = new Thread(() -> {
			try {
				while (true) {
					try {
						work.take().run();
					} catch (RuntimeException e) {
						// a command the dongle cannot carry out (say, outside its flash) gets no answer
					}
				}
			} catch (InterruptedException e) {
				// detached
			}
		}, "Dongle " + mac);
		thread.setDaemon(true);
		thread.start();
		ATTACHED.put(mac, this);
		return this;
	}

	/** The dongle attached at the address, or null. */
	static Dongle at(String mac) {
		return ATTACHED.get(mac);
	}

	/** Takes the app's new connection: the socket {@link PhoneBluetooth} gives the app. */
	void connect(BluetoothSocket socket) throws IOException {
		// what the app writes is taken as it is written, on the app's thread, and handled on the dongle's own
		shadowOf(socket).setOutputStream(new PipedOutputStream() {
			@Override
			public void write(int b) {
				write(new byte[] { (byte) b }, 0, 1);
			}

			@Override
			public void write(byte[] b, int off, int len) {
				byte[] bytes = Arrays.copyOfRange(b, off, off + len);
				work.add(() -> received(bytes));
			}

			@Override
			public void flush() {
			}
		});
		PipedOutputStream to = shadowOf(socket).getInputStreamFeeder();
		java.io.InputStream in = socket.getInputStream();
		work.add(() -> {
			pending.reset();
			feeder = to;
			received = in;
		});
	}

	/** Ends the link from the dongle's side, for good: the app reads the end of the stream. */
	public void detach() {
		ATTACHED.remove(mac, this);
		work.add(() -> {
			try {
				if (feeder != null)
					feeder.close();
			} catch (IOException e) {
				// already closed
			}
			Thread.currentThread().interrupt();
		});
	}

	public synchronized String getClock() {
		return clockAt(System.currentTimeMillis());
	}

	/** Sets the dongle's clock ("yyyy-MM-dd HH:mm:ss"), which then runs on. */
	public synchronized void setClock(String time) {
		try {
			clockOffset = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time).getTime() - System.currentTimeMillis();
		} catch (ParseException e) {
			throw new IllegalArgumentException(time, e);
		}
	}

	/**
	 * Stores a finished trip in flash, with its index entry, as the dongle does when the engine stops: its times and
	 * distance, and what the drive since the engine started made (sudden events, top and mean speed, time stood still,
	 * fuel, efficiency), with the voltage and the highest coolant temperature measured.
	 */
	public synchronized void addTrip(String start, String end, int meters) {
		int address = TRIP_AREA + tripHashes.size() * 0x100;
		byte[] record = new byte[TRIP_RECORD_SIZE];
		record[0] = 0x02;
		System.arraycopy(RTCResolver.makePacket(start), 0, record, 1, 7);
		System.arraycopy(RTCResolver.makePacket(end), 0, record, 8, 7);
		long ms = 0;
		try {
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			ms = format.parse(end).getTime() - format.parse(start).getTime();
		} catch (ParseException e) {
			throw new IllegalArgumentException(start + " " + end, e);
		}
		// the driving data the app reads after the record's first byte, as in a driving record: the offsets are one more
		ByteBuffer r = ByteBuffer.wrap(record).order(ByteOrder.LITTLE_ENDIAN);
		r.putShort(15, (short) tripSudden[1]).putShort(17, (short) tripSudden[2]).putInt(19, Math.round(voltage * 1000));
		r.putFloat(31, Math.max(tripCoolant, sensors.get(COOLANT))).putShort(35, (short) Math.round(tripTop));
		r.putInt(37, ms > 0 ? (int) (meters * 3600000L / ms) : 0); // km/h in thousandths
		r.putInt(41, meters * 1000); // in mm: the app reads metres after /1000
		r.putInt(113, (int) tripIdle).putInt(145, (int) Math.round(tripLitres * 1000000)); // litres in millionths
		r.putFloat(149, tripLitres > 0 ? (float) (meters / 1000.0 / tripLitres) : 0);
		r.putShort(173, (short) tripSudden[3]).putShort(175, (short) tripSudden[4]);
		System.arraycopy(record, 0, flash, address, record.length);
		byte[] hash = new byte[32];
		System.arraycopy(ObdCommand.intToByteArrayLittleEndian(tripHashes.size() + 1), 0, hash, 0, 4);
		System.arraycopy(record, 1, hash, 4, 14);
		System.arraycopy(ObdCommand.intToByteArrayLittleEndian(address), 0, hash, 18, 4);
		System.arraycopy(ObdCommand.intToByteArrayLittleEndian(address + TRIP_RECORD_SIZE), 0, hash, 22, 4);
		tripHashes.add(hash);
		currentTripId = tripHashes.size() + 1;
	}

	/**
	 * Sets the ECU state and pushes it to the app unasked, as the dongle does when the engine starts or stops.
	 * Engine on starts the next trip; engine off stores it, with the distance driven, in flash.
	 */
	public void setEcuStatus(int status) {
		synchronized (this) {
			long now = System.currentTimeMillis();
			if (status == 3 && ecuStatus != 3) {
				engineOnAt = speedAt = now;
				tripMetres = tripLitres = tripTop = tripCoolant = tripIdle = 0;
				Arrays.fill(tripSudden, 0);
				currentTripId = tripHashes.size() + 1;
			} else if (status != 3 && ecuStatus == 3) {
				advance(now);
				addTrip(clockAt(engineOnAt), clockAt(now), (int) tripMetres);
			}
			ecuStatus = status;
		}
		work.add(() -> send(reply(0x9F, 0x01, 0x04, new byte[] { (byte) status })));
	}

	/**
	 * Driving: the speed (km/h) and rpm the sensor requests read. A change of speed sharper than the
	 * dongle's limits is pushed unasked as a sudden event: mark 1 acceleration, 2 deceleration, 3 start, 4 stop.
	 */
	public synchronized void drive(float kmh, float rpm) {
		long now = System.currentTimeMillis();
		float was = sensors.get(SPEED);
		float accel = (kmh - was) / Math.max(1f, (now - speedAt) / 1000f);
		advance(now);
		sensors.put(SPEED, kmh);
		sensors.put(RPM, rpm);
		tripTop = Math.max(tripTop, kmh);
		tripCoolant = Math.max(tripCoolant, sensors.get(COOLANT));
		if (accel > SUDDEN_ACCEL || accel < SUDDEN_DECEL) {
			int mark = accel > 0 ? (was == 0 ? 3 : 1) : (kmh == 0 ? 4 : 2);
			tripSudden[mark]++;
			byte[] event = ByteBuffer.allocate(13).order(ByteOrder.LITTLE_ENDIAN).put((byte) mark).putFloat(kmh).putFloat(was)
					.putFloat(accel).array();
			work.add(() -> send(reply(0x90, 0x01, 0x03, event)));
		}
	}

	/** Adds what was driven at the current speed since it was set to the trip and to the totals. */
	private void advance(long now) {
		double[] d = running(now);
		tripMetres += d[0];
		allMetres += d[0];
		tripLitres += d[1];
		allLitres += d[1];
		if (ecuStatus == 3 && sensors.get(SPEED) == 0)
			tripIdle += now - speedAt;
		speedAt = now;
	}

	/** Metres and litres driven at the current speed since it was set; none with the engine off. */
	private double[] running(long now) {
		double hours = ecuStatus == 3 ? (now - speedAt) / 3600000.0 : 0;
		return new double[] { sensors.get(SPEED) * 1000 * hours, fuelRate() * hours };
	}

	/** Litres an hour at the current rpm. */
	private float fuelRate() {
		return sensors.get(RPM) * 0.003f;
	}

	/** A driving record: clock, voltage (mV), time since the engine started (ms), efficiency (km/l), distance (mm). */
	private byte[] driving(float efficiency, double metres) {
		byte[] driving = new byte[172];
		System.arraycopy(RTCResolver.makePacket(getClock()), 0, driving, 0, 7);
		ByteBuffer b = ByteBuffer.wrap(driving).order(ByteOrder.LITTLE_ENDIAN);
		b.putInt(18, Math.round(voltage * 1000));
		b.putInt(44, ecuStatus == 3 ? (int) (System.currentTimeMillis() - engineOnAt) : 0);
		b.putFloat(148, efficiency);
		b.putInt(168, (int) Math.round(metres * 1000));
		return driving;
	}

	private String clockAt(long time) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(time + clockOffset);
	}

	private static int key(int target, int cmd0, int cmd1) {
		return target << 16 | cmd0 << 8 | cmd1;
	}

	/** The app escapes everything between STX and CR, so a raw CR always ends a frame. */
	private void received(byte[] bytes) {
		pending.write(bytes, 0, bytes.length);
		byte[] buffer = pending.toByteArray();
		int start = 0;
		for (int i = 0; i < buffer.length; i++) {
			if (buffer[i] == 0x0D) {
				handle(Arrays.copyOfRange(buffer, start, i + 1));
				start = i + 1;
			}
		}
		pending.reset();
		pending.write(buffer, start, buffer.length - start);
	}

	private void handle(byte[] raw) {
		int stx = 0;
		while (stx < raw.length && raw[stx] != 0x02) {
			stx++;
		}
		if (raw.length - stx < 9) {
			return;
		}
		// decodingforJastek leaves the last two bytes as they are; the app escapes its checksum too, so one
		// extra byte is added to have everything before the CR unescaped, and dropped again
		byte[] frame = ObdCommand.decodingforJastek(Arrays.copyOfRange(raw, stx, raw.length + 1));
		frame = Arrays.copyOf(frame, frame.length - 1);
		if (silent || frame.length < 9 || sum(frame, 0, frame.length - 2) != frame[frame.length - 2]) {
			return; // a broken frame gets no answer
		}
		byte[] data = Arrays.copyOfRange(frame, 7, frame.length - 2);
		byte[][] replies;
		synchronized (this) {
			replies = answer(frame[1] & 0xFF, frame[3] & 0xFF, frame[4] & 0xFF, data);
		}
		for (byte[] reply : replies) {
			send(reply);
		}
	}

	/** Replies to one command from the state; none for a command the dongle does not know. */
	private byte[][] answer(int target, int cmd0, int cmd1, byte[] data) {
		int k = key(target, cmd0, cmd1);
		switch (k) {
		case 0xA01010: // firmware name
			return ok(k, firmware.getBytes());
		case 0xA05010: // serial number
			return ok(k, serial.getBytes());
		case 0xA02010: // clock
			return ok(k, RTCResolver.makePacket(getClock()));
		case 0xA02020:
			setClock(RTCResolver.parsePacket(data));
			return new byte[][] { reply(target, cmd0, FLASH_COMPLETE, new byte[0]) };
		case 0xA07070: // validate password: echoed when right, refused with an empty answer when wrong
			return ok(k, text(data, 1, 20).equals(password) ? data : new byte[0]);
		case 0xA07071: // change password
			if (!text(data, 1, 20).equals(password))
				return ok(k, new byte[0]);
			password = text(data, 21, 20);
			return ok(k, password.getBytes());
		case 0x908000: // actuators
			if ((data[1] & 0xC0) != 0)
				locked = true;
			if ((data[1] & 0x30) != 0)
				locked = false;
			if ((data[1] & 0x0C) != 0)
				trunkOpen = (data[1] & 0x08) != 0;
			return ok(k, data);
		case 0x908001: // supported actuators: all door and trunk commands, both lamps, both horns
			return ok(k, new byte[] { 0x02, (byte) 0xFC, (byte) 0xC0, (byte) 0xC0, 0, 0x03 });
		case 0x908005:
			return ok(k, new byte[] { 0x02, (byte) ((locked ? 0x80 : 0x20) | (trunkOpen ? 0x08 : 0)), 0, 0, 0, 0x03 });
		case 0x90800F: {
			byte[] history = new byte[10];
			history[0] = 0x02;
			System.arraycopy(RTCResolver.makePacket(getClock()), 0, history, 1, 7);
			history[8] = (byte) lastDoorCommand;
			history[9] = 0x03;
			return ok(k, history);
		}
		case 0x908002:
		case 0x908003:
			bcmOpen = cmd1 == 0x02;
			return ok(k, new byte[0]);
		case 0x908006:
			return ok(k, new byte[] { (byte) (bcmOpen ? 3 : 1) });
		case 0x908036:
			return ok(k, new byte[] { (byte) (powerSaving ? 0x01 : 0xFF) });
		case 0x908037:
			return ok(k, new byte[] { (byte) ecuStatus });
		case 0x908021:
			return ok(k, sensorValues(new int[] { RPM }));
		case 0x908007: case 0xA08020: case 0x908009: case 0x908040: case 0x90800D: case 0x900030: case 0x900050:
			settings.put(k, data);
			return ok(k, new byte[0]);
		case 0x908008: case 0xA08021: case 0x90800A: case 0x908041: case 0x90800E: case 0x900031: // read back what the set above kept
			return ok(k, settings.getOrDefault(k - 1, new byte[0]));
		case 0x907000:
			return ok(k, faultBlock(faultCodes));
		case 0x907010:
			return ok(k, faultBlock(srsCodes));
		case 0x905000:
			faultCodes.clear();
			srsCodes.clear();
			return ok(k, new byte[0]);
		case 0x900071:
			return ok(k, new TotalDistanceResolver().makePacket(lastSave, totalDistance, totalTime));
		case 0x900070: {
			lastSave = RTCResolver.parsePacket(Arrays.copyOfRange(data, 1, 8));
			double[] d = running(System.currentTimeMillis());
			savedMetres = allMetres + d[0];
			savedLitres = allLitres + d[1];
			totalDistance = ByteBuffer.wrap(data, 8, 8).order(ByteOrder.LITTLE_ENDIAN).getDouble();
			totalTime = ByteBuffer.wrap(data, 16, 8).order(ByteOrder.LITTLE_ENDIAN).getDouble();
			return ok(k, new byte[0]);
		}
		case 0x900042:
			return ok(k, ObdCommand.intToByteArrayLittleEndian(currentTripId));
		case 0x900041: {
			ByteArrayOutputStream hashes = new ByteArrayOutputStream();
			tripHashes.forEach(hash -> hashes.write(hash, 0, hash.length));
			return ok(k, hashes.toByteArray());
		}
		case 0x9000A1: { // fuel efficiency (km/l) since the last save: the average, and the latest as the app reads it
			double[] d = running(System.currentTimeMillis());
			double litres = allLitres + d[1] - savedLitres;
			double kmPerLitre = litres > 0 ? (allMetres + d[0] - savedMetres) / 1000 / litres : 0;
			byte[] efficiency = new byte[30];
			efficiency[0] = 0x02;
			System.arraycopy(RTCResolver.makePacket(lastSave), 0, efficiency, 1, 7);
			ByteBuffer.wrap(efficiency).order(ByteOrder.LITTLE_ENDIAN).putDouble(8, kmPerLitre).putFloat(24, (float) kmPerLitre);
			efficiency[28] = sum(efficiency, 0, 28);
			efficiency[29] = 0x03;
			return ok(k, efficiency);
		}
		case 0x903010: // driving data groups available
			return ok(k, new byte[] { 0x07, 0, 0, (byte) 0xFF });
		case 0x903030: { // the trip so far, in two parts: the momentary efficiency, then the trip's average
			double[] d = running(System.currentTimeMillis());
			double metres = tripMetres + d[0], litres = tripLitres + d[1];
			float now = fuelRate() > 0 ? sensors.get(SPEED) / fuelRate() : 0;
			float average = litres > 0 ? (float) (metres / 1000 / litres) : 0;
			return new byte[][] { reply(target, cmd0, 0x31, driving(now, metres)),
					reply(target, cmd0, 0x32, driving(average, metres)) };
		}
		case 0x902020: { // supported sensors, with the trailing byte the app expects
			ByteBuffer ids = ByteBuffer.allocate(sensors.size() * 4 + 1).order(ByteOrder.LITTLE_ENDIAN);
			sensors.keySet().forEach(ids::putInt);
			return ok(k, ids.array());
		}
		case 0x902030: {
			int[] ids = new int[data.length / 4];
			ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN).asIntBuffer().get(ids);
			return ok(k, sensorValues(ids));
		}
		case 0x904000: {
			byte[] db = new byte[6 * 25];
			for (int i = 0; i < 6; i++)
				System.arraycopy(dbInfo[i].getBytes(), 0, db, i * 25, Math.min(25, dbInfo[i].length()));
			return ok(k, db);
		}
		case 0x811000: { // flash read: address and size, big-endian
			int address = ByteBuffer.wrap(data).getInt();
			int size = ByteBuffer.wrap(data, 4, 2).getShort() & 0xFFFF;
			return flashDone(cmd0, Arrays.copyOfRange(flash, address, address + size));
		}
		case 0x812000: {
			int address = ByteBuffer.wrap(data).getInt();
			System.arraycopy(data, 4, flash, address, data.length - 4);
			return flashDone(cmd0, new byte[0]);
		}
		case 0x813000: // sector (4 KB) and block (64 KB) erase
		case 0x814000: {
			int size = cmd0 == 0x30 ? 0x1000 : 0x10000;
			int address = ByteBuffer.wrap(data).getInt() & -size;
			Arrays.fill(flash, address, address + size, (byte) 0xFF);
			if (address >= TRIP_INDEX && address < TRIP_INDEX + 0x30000)
				tripHashes.clear();
			return flashDone(cmd0, new byte[0]);
		}
		case 0xA0F000: // reset: the dongle starts again
			boot();
			return ok(k, new byte[0]);
		case 0x908020: case 0x908030: case 0x908031: case 0x90800B: case 0x901000: // BCM and ECU switches, monitoring stop: acknowledged
			return ok(k, new byte[0]);
		default:
			return new byte[0][];
		}
	}

	/**
	 * Starts from what its flash holds: a firmware image (a 16-byte name ending in _v and the version, its size at
	 * 16, the code from 32, then a 2-byte sum of the code) gives the version it reports; a vehicle-DB image gives
	 * the six 25-byte fields it reports.
	 */
	private void boot() {
		int size = ByteBuffer.wrap(flash, FIRMWARE_IMAGE + 16, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
		if (flash[FIRMWARE_IMAGE] != (byte) 0xFF && size > 0 && size < 0x40000) {
			short sum = 0;
			for (int i = 0; i < size; i++)
				sum += flash[FIRMWARE_IMAGE + 32 + i] & 0xFF;
			if (ByteBuffer.wrap(flash, FIRMWARE_IMAGE + 32 + size, 2).order(ByteOrder.LITTLE_ENDIAN).getShort() == sum) {
				String name = text(flash, FIRMWARE_IMAGE, 16);
				firmware = firmware.substring(0, firmware.lastIndexOf('v') + 1) + name.substring(name.lastIndexOf('v') + 1);
			}
		}
		if (flash[DB_IMAGE] != (byte) 0xFF) {
			for (int i = 0; i < 6; i++)
				dbInfo[i] = text(flash, DB_IMAGE + i * 25, 25);
		}
	}

	private byte[][] ok(int key, byte[] payload) {
		return new byte[][] { reply(key >> 16, key >> 8 & 0xFF, key & 0xFF, payload) };
	}

	private byte[][] flashDone(int cmd0, byte[] payload) {
		return new byte[][] { reply(0x81, cmd0, FLASH_COMPLETE, payload) };
	}

	/**
	 * The dongle's frame: STX, source, target, command, sub-command or status and length unescaped, the payload
	 * escaped, then the byte sum of the unescaped frame and CR.
	 */
	private static byte[] reply(int target, int cmd0, int cmd1, byte[] payload) {
		byte[] header = { 0x02, SOURCE, (byte) target, (byte) cmd0, (byte) cmd1, (byte) (payload.length >> 8), (byte) payload.length };
		byte[] body = ObdCommand.bodyEncodingforJastek(payload);
		ByteArrayOutputStream frame = new ByteArrayOutputStream();
		frame.write(header, 0, header.length);
		frame.write(body, 0, body.length);
		frame.write(sum(header, 0, header.length) + sum(payload, 0, payload.length));
		frame.write(0x0D);
		return frame.toByteArray();
	}

	private void send(byte[] frame) {
		try {
			// a frame goes out once the app has read the last, as over the serial link: two frames in one read are one message to the app
			for (int i = 0; i < 200 && received.available() > 0; i++)
				Thread.sleep(1);
			feeder.write(frame);
			feeder.flush();
		} catch (IOException | InterruptedException e) {
			// the app has gone; the frame is lost as over the air
		}
	}

	private static byte sum(byte[] bytes, int from, int to) {
		byte sum = 0;
		for (int i = from; i < to; i++)
			sum += bytes[i];
		return sum;
	}

	private static String text(byte[] bytes, int from, int length) {
		int end = from;
		while (end < from + length && end < bytes.length && bytes[end] != 0)
			end++;
		return new String(bytes, from, end - from);
	}

	/** Each value as the 0x95 marker and a little-endian float, in the order asked. */
	private byte[] sensorValues(int[] ids) {
		ByteBuffer values = ByteBuffer.allocate(ids.length * 5).order(ByteOrder.LITTLE_ENDIAN);
		for (int id : ids)
			values.put((byte) 0x95).putFloat(sensors.getOrDefault(id, 0f));
		return values.array();
	}

	/** The 256-byte fault block: system fields, time, type 3 (two-byte codes), count and codes. */
	private byte[] faultBlock(List<String> codes) {
		byte[] block = new byte[256];
		block[0] = 0x02;
		System.arraycopy(RTCResolver.makePacket(getClock()), 0, block, 101, 7);
		block[109] = 0x03;
		block[111] = 2;
		block[112] = (byte) codes.size();
		for (int i = 0; i < codes.size() && i < 71; i++) {
			String code = codes.get(i);
			block[113 + 2 * i] = (byte) ("PCBU".indexOf(code.charAt(0)) << 6 | (code.charAt(1) - '0') << 4 | (code.charAt(2) - '0'));
			block[114 + 2 * i] = (byte) ((code.charAt(3) - '0') << 4 | (code.charAt(4) - '0'));
		}
		block[255] = 0x03;
		return block;
	}
}
