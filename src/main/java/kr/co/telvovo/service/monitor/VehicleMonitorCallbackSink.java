/*
 * Keeps a queue of vehicle monitor listeners and fans out connection, ECU connection and
 * job-result events to them in registration order. Every access except getListenerCount
 * synchronizes on the queue, so dispatch never interleaves with register or unregister, and
 * listeners run while that lock is held.
 */
package kr.co.telvovo.service.monitor;

import android.util.Log;

import java.util.Iterator;
import java.util.concurrent.LinkedBlockingQueue;

import kr.co.telvovo.viewcar.jobs.JobResult;

/**
 * Sends JobResults and connection events to the registered IVehicleMonitorListenter instances.
 */
public class VehicleMonitorCallbackSink extends AbstractJobReasultQueuedCallbackSink {

	private LinkedBlockingQueue<IVehicleMonitorListenter> mListeners = new LinkedBlockingQueue<> ();
	private static final String TAG = "VehicleMonitorCallbackSink";



	/**
	 * Changes only when add or remove succeeds; getListenerCount reads it without the lock.
	 */
	private int mListenerCount;

	/**
	 * Adding does not fail on this unbounded queue, so registering the same listener twice stores
	 * it twice and it then gets every event twice.
	 */
	public synchronized void register(IVehicleMonitorListenter listener) {
		synchronized (mListeners) {
			Log.d(TAG," register"+ listener.getClass().getName());
			if(mListeners.	add(listener))
			{
				mListenerCount++;
			}
		}
	}


	/**
	 * Removes one stored occurrence per call; a listener that was never registered leaves the
	 * count unchanged.
	 */
	public void unregister(IVehicleMonitorListenter listener) {
		synchronized (mListeners) {
			Log.d(TAG," unregister"+ listener.getClass().getName());
			if(mListeners.remove(listener))
			{
				mListenerCount--;
			}
		}
	}

	public int getListenerCount() {
		return mListenerCount;
	}

	public void propagateConnection()
	{
		synchronized (mListeners) {
			Iterator<IVehicleMonitorListenter> itr = mListeners.iterator();
				while(itr.hasNext())
				{
					IVehicleMonitorListenter aListener = itr.next();
					if(aListener != null) {
						aListener.onConnected();
					}
				}
			}


	}

	public void propagateDisConnection()
	{
		synchronized (mListeners) {
			Iterator<IVehicleMonitorListenter> itr = mListeners.iterator();
			while(itr.hasNext())
			{
				IVehicleMonitorListenter aListener = itr.next();
				if(aListener != null) {
					aListener.onDisconnected();
				}
			}
		}

	}

	public void propagateECUConnection()
	{
		synchronized (mListeners) {
			Iterator<IVehicleMonitorListenter> itr = mListeners.iterator();
			while(itr.hasNext())
			{
				IVehicleMonitorListenter aListener = itr.next();
				if(aListener != null) {
					aListener.OnECUConnected();
				}
			}
		}

	}
	public void propagateECUDisConnection()
	{
		synchronized (mListeners) {
			Iterator<IVehicleMonitorListenter> itr = mListeners.iterator();
			while (itr.hasNext()) {
				IVehicleMonitorListenter aListener = itr.next();
				if(aListener!=null) {
					aListener.OnECUDisConnected();
				}
			}
		}

	}

	/**
	 * Job results reach each listener on the calling thread, so a listener that blocks here holds
	 * the queue lock and delays register, unregister and other dispatches.
	 */
	@Override
	protected void propagateMessage(JobResult msg) {

		synchronized (mListeners) {
			Iterator<IVehicleMonitorListenter> itr = mListeners.iterator();
			while (itr.hasNext()) {
				IVehicleMonitorListenter aListener = itr.next();
				if(aListener!=null) {
					aListener.OnJobResult(msg);
				}
			}
			}


	}
	
}
