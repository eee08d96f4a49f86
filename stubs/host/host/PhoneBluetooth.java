package host;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import java.io.IOException;
import java.util.UUID;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;

/**
 * Stand-in for the phone's Bluetooth toward the dongles under Robolectric (whose own shadow hands every device the
 * same socket, dead once closed): each socket the app opens to a device is a new one, answered by the dongle's
 * stand-in attached at that address; with none there, connecting fails. Registered in robolectric.properties.
 */
@Implements(BluetoothDevice.class)
public class PhoneBluetooth extends ShadowBluetoothDevice {
	@RealObject
	private BluetoothDevice device;

	@Implementation
	@Override
	protected BluetoothSocket createRfcommSocketToServiceRecord(UUID uuid) throws IOException {
		BluetoothSocket socket = Shadow.newInstanceOf(BluetoothSocket.class);
		Dongle dongle = Dongle.at(device.getAddress());
		if (dongle != null)
			dongle.connect(socket);
		else
			socket.close();
		return socket;
	}
}
