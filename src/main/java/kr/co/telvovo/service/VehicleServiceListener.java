package kr.co.telvovo.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Receives every message VehicleService gets from the vehicle interface.
 */
public interface VehicleServiceListener extends IInterface {
	public void receive(VehicleMessage message) throws RemoteException;

	/**
	 * A local binder, for a listener in the service's own process.
	 */
	public static abstract class Stub extends Binder implements VehicleServiceListener {
		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
