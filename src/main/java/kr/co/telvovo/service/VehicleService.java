/*
 * Keeps one Bluetooth vehicle interface and exposes it to clients through an AIDL stub. Clients
 * add message and connection listeners to two RemoteCallbackLists. The interface reports back
 * through aMessageSourceCallBack, whose events are broadcast to those lists. Client commands go to
 * the interface through send, but only while it is connected. setVehicleInterface builds a new
 * interface for the given name, and stopService stops that interface and then the service.
 */
package kr.co.telvovo.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.util.Log;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import kr.co.telvovo.datasource.BaseVehicleDataSource;
import kr.co.telvovo.datasource.DataSinkException;
import kr.co.telvovo.datasource.DataSourceException;
import kr.co.telvovo.datasource.SourceCallback;
import kr.co.telvovo.datasource.interfaces.BluetoothVehicleInterface;
import kr.co.telvovo.datasource.interfaces.DataSourceResourceException;

public class VehicleService extends Service {
	private static final int SERVICE_NOTIFICATION_ID = 1000;
	private Lock mLock = new ReentrantLock();
	/**
	 * Created in onCreate. onMessageActive calls acquireWakeLock for every incoming message.
	 */
	private WakeLockManager mWakeLocker;
	private boolean mForeground = false;
	/**
	 * Null until setVehicleInterface succeeds, and null again after a failed construction or
	 * onDestroy.
	 */
	BluetoothVehicleInterface mVehicleInterface;
	private static final String TAG = "VehicleService";

	@Override
	public IBinder onBind(Intent intent) {
		Log.i(TAG, "Service binding in response to " + intent);
		return mBinder;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Log.i(TAG, "Service starting");
		mWakeLocker = new WakeLockManager(this, TAG);
	}

	@Override
	public void onDestroy() {
		Log.i(TAG, "Service being destroyed");
		// stopped as setVehicleInterface stops one it replaces; its thread would reconnect on its own
		if (mVehicleInterface != null)
			mVehicleInterface.stop();
		mVehicleInterface = null;
	}

	/**
	 * Messages are dropped unless an interface exists and is connected. The method is synchronized
	 * and also locks the list, because a RemoteCallbackList allows only one broadcast at a time.
	 */
	public synchronized void onMessageActive(VehicleMessage value) {
		mWakeLocker.acquireWakeLock();

		if (mVehicleInterface != null && mVehicleInterface.isConnected()) {
			synchronized (mViServiceionListeners) {
				// beginBroadcast returns the number of registered listeners and takes a snapshot
				// of them. The loop walks from the last one down to index 0.
				int i = mViServiceionListeners.beginBroadcast();
				while (i > 0) {
					i--;
					try {
						mViServiceionListeners.getBroadcastItem(i).receive(value);
					} catch (RemoteException e) {
						// The RemoteCallbackList will take care of removing the
						// dead object for us.
						Log.w(TAG, "Couldn't notify VI connection listener -- did it crash?", e);
					}
				}
				// Every beginBroadcast must be matched by finishBroadcast, or the next broadcast
				// fails with IllegalStateException.
				mViServiceionListeners.finishBroadcast();
			}
		}
	}
	/**
	 * Follows the same broadcast pattern for connection listeners, but unlike messages it runs
	 * whether or not the interface is connected.
	 */
	public synchronized void onDisconnectedActive() {
		
		synchronized (mViConnectionListeners) {
			int i = mViConnectionListeners.beginBroadcast();
			while (i > 0) {
				i--;
				try {
					mViConnectionListeners.getBroadcastItem(i).onDisconnected();
				} catch (RemoteException e) {
					// The RemoteCallbackList will take care of removing the
					// dead object for us.
					Log.w(TAG, "Couldn't notify VI connection listener -- did it crash?", e);
				}
		    }
			mViConnectionListeners.finishBroadcast();
		}
	}
	public synchronized void onConnectedActive() {
		synchronized (mViConnectionListeners) {
			int i = mViConnectionListeners.beginBroadcast();
			while (i > 0) {
				i--;
				try {
					mViConnectionListeners.getBroadcastItem(i).onConnected();
				} catch (RemoteException e) {
					// The RemoteCallbackList will take care of removing the
					// dead object for us.
					Log.w(TAG, "Couldn't notify VI connection listener -- did it crash?", e);
				}
			}
			mViConnectionListeners.finishBroadcast();
		}
	}

	/**
	 * Passed to each new BluetoothVehicleInterface. Its events go into the synchronized broadcast
	 * methods above.
	 */
	SourceCallback aMessageSourceCallBack = new SourceCallback() {
		 String getTAG(){
			 return TAG;
		 }
		
	@Override
	public void sourceDisconnected(BaseVehicleDataSource aSource) {
		Log.d(TAG, "AAAAAA sourceDisconnected");
		onDisconnectedActive();
		
	}
	
	@Override
	public void sourceConnected(BaseVehicleDataSource aSource) {
		Log.d(TAG, "AAAAAA sourceConnected");
		onConnectedActive();
	}
	
	@Override
	public void receive(VehicleMessage aMessage) {
		onMessageActive(aMessage);
		
	}
};

private final VehicleServiceInterface.Stub mBinder = new VehicleServiceInterface.Stub() {
	@Override
	public boolean send(VehicleMessage command) {
		boolean sent = false;
		// Returns true only when the interface accepted the command without a DataSinkException.
		// Any other exception is logged and reported as not sent.
		command.untimestamp();
		try {
			if (mVehicleInterface != null
					&& mVehicleInterface.isConnected()) {
				try {
					mVehicleInterface.receive(command);
					sent = true;
				} catch (DataSinkException e) {
					Log.w(TAG, mVehicleInterface
							+ " unable to send command", e);
				}
			} else {
				Log.w(TAG, "No connected VI available to send command");
			}

		} catch (Exception e) {
			Log.e(TAG, "MLock Error");
		}

		return sent;
	}

	@Override
	public void setVehicleInterface(String interfaceName, String resource)
			throws RemoteException {
		// The resource argument is not used. An existing interface is stopped before being
		// replaced. If construction throws, the exception is only logged and the field is left
		// null.
		if (mVehicleInterface == null) {
			try {
				mVehicleInterface = new BluetoothVehicleInterface(
						aMessageSourceCallBack,VehicleService.this, interfaceName);
			} catch (DataSourceException e) {
				e.printStackTrace();
			} catch (DataSourceResourceException e) {
				e.printStackTrace();
			}
		} else {
			mVehicleInterface.stop();
			mVehicleInterface = null;
			try {
				mVehicleInterface = new BluetoothVehicleInterface(
						aMessageSourceCallBack, VehicleService.this,interfaceName);
			} catch (DataSourceException e) {
				e.printStackTrace();
			} catch (DataSourceResourceException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void setBluetoothPollingStatus(boolean enabled)
			throws RemoteException {
		if (mVehicleInterface != null
				&& mVehicleInterface instanceof BluetoothVehicleInterface) {
			mVehicleInterface.setPollingStatus(enabled);
		}
	}

	@Override
	public void addViConnectionListener(ViConnectionListener listener)
			throws RemoteException {
		// A RemoteCallbackList drops a listener on its own once the listener's process dies.
		mViConnectionListeners.register(listener);
	}

	@Override
	public void register(VehicleServiceListener listener)
			throws RemoteException {
		mViServiceionListeners.register(listener);
	}

	@Override
	public void unregister(VehicleServiceListener listener)
			throws RemoteException {
		mViServiceionListeners.unregister(listener);
	}

	@Override
	public boolean isViConnected() throws RemoteException {
		// Returns false when no interface has been set.
		return (mVehicleInterface != null) ? mVehicleInterface.isConnected() : false;
	}
	@Override
	public void stopService() throws RemoteException {
		// stopSelf does not end the service while clients are still bound to it.
		if ( mVehicleInterface != null )
		{
			mVehicleInterface.stop();
		}
		VehicleService.this.stopSelf();
	}
	
	
};
/** Remote listeners notified when the VI connects or disconnects */
private final RemoteCallbackList<ViConnectionListener> mViConnectionListeners = new RemoteCallbackList<ViConnectionListener>();
/** Remote listeners receiving the messages coming from the VI */
private final RemoteCallbackList<VehicleServiceListener> mViServiceionListeners = new RemoteCallbackList<VehicleServiceListener>();

}
