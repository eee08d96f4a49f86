package kr.co.telvovo.datasource.interfaces;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import kr.co.telvovo.datasource.BaseVehicleDataSource;
import kr.co.telvovo.datasource.DataSinkException;
import kr.co.telvovo.datasource.DataSourceException;
import kr.co.telvovo.datasource.SourceCallback;
import kr.co.telvovo.service.VehicleMessage;
import kr.co.telvovo.streamers.JastekBinaryStreamer;
import kr.co.telvovo.streamers.SerializationException;

import viewcar.protocol.ObdCommand;
import viewcar.protocol.ProtocolConfigure;

/**
 * The link to the vehicle-interface dongle: an RFCOMM (serial port profile) socket to the bonded
 * device with the given MAC address. Its own thread connects, reads the byte stream and hands each
 * frame to the callback; while polling is on, it connects again after the link is lost.
 */
public class BluetoothVehicleInterface extends BaseVehicleDataSource {
	private static final String TAG = "BluetoothVehicleInterface";
	private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
	private static final long RECONNECT_INTERVAL_MS = 5000;
	/** STX, source, target, command, sub-command, two length bytes, checksum and CR */
	private static final int MIN_FRAME_SIZE = 9;
	/** Longer than any escaped frame the dongle sends; a start byte with no end this far is junk */
	private static final int MAX_FRAME_SIZE = 2048;

	private final BluetoothAdapter mAdapter;
	private final String mAddress;
	private final JastekBinaryStreamer mStreamer = new JastekBinaryStreamer();
	private final ByteArrayOutputStream mPending = new ByteArrayOutputStream();
	private final AtomicBoolean mConnected = new AtomicBoolean(false);
	private final Object mPollLock = new Object();
	private final Object mWriteLock = new Object();
	private final Thread mConnectionThread;
	private volatile boolean mRunning = true;
	private volatile boolean mPolling = true;
	private BluetoothSocket mSocket;
	private OutputStream mOutStream;

	/**
	 * Starts connecting at once, on its own thread. The placeholder address stored when no dongle
	 * was chosen is refused.
	 */
	public BluetoothVehicleInterface(SourceCallback callback, Context context, String address)
			throws DataSourceException, DataSourceResourceException {
		super(callback);
		mAdapter = BluetoothAdapter.getDefaultAdapter();
		if (mAdapter == null) {
			throw new DataSourceResourceException("This device has no Bluetooth adapter");
		}
		if (address == null || !BluetoothAdapter.checkBluetoothAddress(address)) {
			throw new DataSourceException("Not a Bluetooth address: " + address);
		}
		mAddress = address;
		mConnectionThread = new Thread(TAG + " " + address) {
			@Override
			public void run() {
				while (mRunning) {
					InputStream in = mPolling ? connect() : null;
					if (in != null) {
						read(in);
						disconnect();
					}
					synchronized (mPollLock) {
						try {
							if (mRunning) {
								mPollLock.wait(RECONNECT_INTERVAL_MS);
							}
						} catch (InterruptedException e) {
							// stop() interrupts; the loop checks mRunning
						}
					}
				}
			}
		};
		mConnectionThread.start();
	}

	/**
	 * Returns the socket's input stream once connected, or null when the device is not bonded,
	 * Bluetooth is off or the connection fails.
	 */
	private InputStream connect() {
		BluetoothSocket socket = null;
		try {
			if (!mAdapter.isEnabled()) {
				return null;
			}
			BluetoothDevice device = null;
			for (BluetoothDevice bonded : mAdapter.getBondedDevices()) {
				if (mAddress.equalsIgnoreCase(bonded.getAddress())) {
					device = bonded;
				}
			}
			if (device == null) {
				Log.w(TAG, mAddress + " is not a bonded device");
				return null;
			}
			mAdapter.cancelDiscovery();
			socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
			socket.connect();
			InputStream in = socket.getInputStream();
			synchronized (mWriteLock) {
				mSocket = socket;
				mOutStream = socket.getOutputStream();
			}
			if (!mRunning) {
				closeSocket();
				return null;
			}
			mConnected.set(true);
			Log.i(TAG, "Connected to " + mAddress);
			connected();
			return in;
		} catch (IOException e) {
			Log.w(TAG, "Unable to connect to " + mAddress + ": " + e.getMessage());
		} catch (SecurityException e) {
			Log.w(TAG, "No permission to connect to " + mAddress, e);
		}
		if (socket != null) {
			try {
				socket.close();
			} catch (IOException e) {
				// already lost
			}
		}
		return null;
	}

	private void read(InputStream in) {
		byte[] buffer = new byte[1024];
		mPending.reset();
		try {
			int count;
			while (mConnected.get() && (count = in.read(buffer)) != -1) {
				mPending.write(buffer, 0, count);
				deliverFrames();
			}
		} catch (IOException e) {
			Log.w(TAG, "Read from " + mAddress + " ended: " + e.getMessage());
		}
	}

	/**
	 * Hands each whole frame received so far to the streamer on its own, because the streamer
	 * takes everything up to the end of its buffer as one message. A frame runs from STX to the
	 * first CR that follows a valid checksum, since the dongle leaves its header and checksum
	 * unescaped and a CR may occur there. Incomplete frames stay pending.
	 */
	private void deliverFrames() {
		byte[] buffer = mPending.toByteArray();
		int start = 0;
		while (true) {
			while (start < buffer.length && buffer[start] != ProtocolConfigure.STX) {
				start++;
			}
			int end = -1;
			for (int i = start + MIN_FRAME_SIZE - 1; i < buffer.length && end < 0; i++) {
				if (buffer[i] == ProtocolConfigure.CR && hasValidChecksum(Arrays.copyOfRange(buffer, start, i + 1))) {
					end = i + 1;
				}
			}
			if (end < 0) {
				if (buffer.length - start > MAX_FRAME_SIZE) {
					start++;
					continue;
				}
				break;
			}
			mStreamer.receive(Arrays.copyOfRange(buffer, start, end), end - start);
			VehicleMessage message = mStreamer.parseNextMessage();
			if (message != null) {
				handleMessage(message);
			}
			start = end;
		}
		mPending.reset();
		mPending.write(buffer, start, buffer.length - start);
	}

	/**
	 * The checksum byte before the CR is the byte sum of the unescaped frame before it.
	 */
	private static boolean hasValidChecksum(byte[] frame) {
		byte[] decoded = ObdCommand.decodingforJastek(frame);
		byte sum = 0;
		for (int i = 0; i < decoded.length - 2; i++) {
			sum += decoded[i];
		}
		return sum == decoded[decoded.length - 2];
	}

	private void closeSocket() {
		synchronized (mWriteLock) {
			if (mSocket != null) {
				try {
					mSocket.close();
				} catch (IOException e) {
					Log.w(TAG, "Unable to close the socket", e);
				}
				mSocket = null;
			}
		}
	}

	/**
	 * Reports the loss once, whichever of reader, writer and stop() sees it first.
	 */
	private void disconnect() {
		closeSocket();
		if (mConnected.compareAndSet(true, false)) {
			Log.i(TAG, "Disconnected from " + mAddress);
			disconnected();
		}
	}

	@Override
	public boolean isConnected() {
		return mConnected.get();
	}

	/**
	 * Writes the command's bytes to the dongle as they are.
	 */
	public void receive(VehicleMessage command) throws DataSinkException {
		if (!isConnected()) {
			throw new DataSinkException("Not connected to " + mAddress);
		}
		try {
			byte[] bytes = mStreamer.serializeForStream(command);
			synchronized (mWriteLock) {
				mOutStream.write(bytes);
				mOutStream.flush();
			}
		} catch (SerializationException e) {
			throw new DataSinkException("Unable to serialize " + command, e);
		} catch (IOException e) {
			disconnect();
			// a reader blocked on the lost link may not notice the closed socket
			mConnectionThread.interrupt();
			throw new DataSinkException("Unable to write to " + mAddress, e);
		}
	}

	/**
	 * Closes the link for good and returns at once; the connection thread ends by itself.
	 */
	@Override
	public void stop() {
		mRunning = false;
		mPolling = false;
		disconnect();
		mConnectionThread.interrupt();
	}

	/**
	 * While polling is off no new connection is tried; a connected link stays up.
	 */
	public void setPollingStatus(boolean enabled) {
		mPolling = enabled;
		if (enabled) {
			synchronized (mPollLock) {
				mPollLock.notifyAll();
			}
		}
	}

	@Override
	public String toString() {
		return TAG + "[" + mAddress + (isConnected() ? ", connected]" : "]");
	}
}
