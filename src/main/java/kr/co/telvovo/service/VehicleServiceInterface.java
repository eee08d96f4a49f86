package kr.co.telvovo.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * The interface VehicleService offers its clients.
 */
public interface VehicleServiceInterface extends IInterface {
	public boolean send(VehicleMessage command) throws RemoteException;

	public void setVehicleInterface(String interfaceName, String resource) throws RemoteException;

	public void setBluetoothPollingStatus(boolean enabled) throws RemoteException;

	public void addViConnectionListener(ViConnectionListener listener) throws RemoteException;

	public void register(VehicleServiceListener listener) throws RemoteException;

	public void unregister(VehicleServiceListener listener) throws RemoteException;

	public boolean isViConnected() throws RemoteException;

	public void stopService() throws RemoteException;

	/**
	 * A local binder: VehicleService runs in the process of its only client, the front end, which
	 * gets the implementation itself back from asInterface.
	 */
	public static abstract class Stub extends Binder implements VehicleServiceInterface {
		private static final String DESCRIPTOR = "kr.co.telvovo.service.VehicleServiceInterface";

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Returns null for a null binder or one from another process.
		 */
		public static VehicleServiceInterface asInterface(IBinder binder) {
			return binder == null ? null : (VehicleServiceInterface) binder.queryLocalInterface(DESCRIPTOR);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
