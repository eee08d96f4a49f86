package kr.co.telvovo.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Told by VehicleService when the vehicle interface connects or disconnects.
 */
public interface ViConnectionListener extends IInterface {
	public void onConnected() throws RemoteException;

	public void onDisconnected() throws RemoteException;

	/**
	 * A local binder, for a listener in the service's own process.
	 */
	public static abstract class Stub extends Binder implements ViConnectionListener {
		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
