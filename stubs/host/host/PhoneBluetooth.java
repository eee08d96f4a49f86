package host;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.util.ReflectionHelpers;

/**
 * Stand-in for the phone's Bluetooth toward the dongles under Robolectric, whose own shadow hands every device one
 * socket, dead for good once closed: here each device has its socket until it is closed, then a new one, answered by
 * the dongle's stand-in attached at that address (with none there, connecting fails). Registered in
 * robolectric.properties.
 */
@Implements(BluetoothDevice.class)
public class PhoneBluetooth extends ShadowBluetoothDevice {
	private static final Map<String, BluetoothSocket> SOCKETS = new HashMap<>();

	@RealObject
	private BluetoothDevice device;

	@Implementation
	@Override
	protected BluetoothSocket createRfcommSocketToServiceRecord(UUID uuid) throws IOException {
		synchronized (SOCKETS) {
			BluetoothSocket socket = SOCKETS.get(device.getAddress());
			Object state = socket == null ? null : ReflectionHelpers.getField(Shadow.extract(socket), "state");
			if (socket == null || "CLOSED".equals(String.valueOf(state))) {
				socket = Shadow.newInstanceOf(BluetoothSocket.class);
				Dongle dongle = Dongle.at(device.getAddress());
				if (dongle != null)
					dongle.connect(socket);
				else
					socket.close();
				SOCKETS.put(device.getAddress(), socket);
			}
			return socket;
		}
	}

	@Resetter
	public static void reset() {
		synchronized (SOCKETS) {
			SOCKETS.clear();
		}
	}
}
