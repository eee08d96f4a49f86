package host;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import java.io.IOException;
import java.util.UUID;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBluetoothDevice;

/**
 * Stand-in for the phone's Bluetooth links under Robolectric: each RFCOMM socket the app opens to a device is a
 * new link to the dongle stand-in attached at that address, as over the air (Robolectric's own shadow hands
 * every device one shared socket, which stays closed once closed). Installed for every test in
 * robolectric.properties.
 */
@Implements(BluetoothDevice.class)
public class DongleLink extends ShadowBluetoothDevice {
	@RealObject
	private BluetoothDevice device;

	@Implementation
	@Override
	protected BluetoothSocket createRfcommSocketToServiceRecord(UUID uuid) throws IOException {
		return Dongle.link(device.getAddress());
	}
}
