/*
 * Turns connect and disconnect into GPS update requests and removals on the platform
 * LocationManager, keeps the latest fix and relays fixes and state changes to the callback.
 * setCallBack must come first, because connect does nothing while there is no LocationManager.
 * State is guarded by this object's monitor, and the callbacks are made outside it. An optional
 * timer on the main looper calls disconnect unless setDisconnectTime is called again before it
 * runs.
 */
package kr.co.telvovo.service.navigation;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.location.LocationRequest;

/**
 * The GPS location source on the platform LocationManager. Updates come on the main looper, so
 * connect and disconnect may be called from any thread. High accuracy asks for a fix every
 * second, balanced power (the start) every ten seconds.
 */
public class OlderLocationSource implements INativeLocationSource, LocationListener {
	private static final String TAG = "OlderLocationSource";
	private static final long HIGH_ACCURACY_INTERVAL = 1000;
	private static final long BALANCED_POWER_INTERVAL = 10000;

	private INavigationSourceCallback mCallback;
	private LocationManager mLocationManager;
	private Location mLatestLocation;
	private boolean mConnected = false;
	private long mInterval = BALANCED_POWER_INTERVAL;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	/**
	 * Posted by setDisconnectTime and removed by every disconnect, so a manual disconnect leaves
	 * no timer pending.
	 */
	private final Runnable mDisconnectTask = new Runnable() {
		@Override
		public void run() {
			Log.d(TAG, "disconnect time passed");
			disconnect();
		}
	};

	@Override
	public void setCallBack(INavigationSourceCallback callback, Context context) {
		mCallback = callback;
		mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	@Override
	public void setDisconnectTime(Long timeMiliSec) {
		mHandler.removeCallbacks(mDisconnectTask);
		// Removing first keeps a single timeout: if 30000 is passed twice, ten seconds apart, the
		// source disconnects 30 seconds after the second call.
		mHandler.postDelayed(mDisconnectTask, timeMiliSec);
	}

	@Override
	public synchronized void setLocationDetails(int priority) {
		// Any priority other than high accuracy, balanced power included, falls back to the
		// ten-second interval.
		mInterval = priority == LocationRequest.PRIORITY_HIGH_ACCURACY ? HIGH_ACCURACY_INTERVAL : BALANCED_POWER_INTERVAL;
		if (mConnected) {
			// The same listener again replaces the running request.
			requestUpdates();
		}
	}

	private void requestUpdates() {
		// A minimum distance of zero means only the interval limits how often updates come.
		mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, mInterval, 0, this, Looper.getMainLooper());
	}

	@Override
	public void connect() {
		synchronized (this) {
			if (mConnected || mLocationManager == null) return;
			try {
				requestUpdates();
				// Seeds the fix from the provider's cache only while no fix is held yet, so
				// getLatestLocation can answer before the first update arrives.
				if (mLatestLocation == null) {
					mLatestLocation = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
				}
			} catch (SecurityException e) {
				Log.d(TAG, "no location permission " + e.getMessage());
				// Without permission the state stays disconnected and the callback hears nothing.
				return;
			}
			mConnected = true;
		}
		// Reached only on a real change, because a repeated connect returns early. The call is
		// made after the monitor is released, so other threads are not held up while it runs.
		if (mCallback != null) mCallback.onConnected();
	}

	@Override
	public void disconnect() {
		synchronized (this) {
			mHandler.removeCallbacks(mDisconnectTask);
			if (!mConnected) return;
			mLocationManager.removeUpdates(this);
			mConnected = false;
		}
		if (mCallback != null) mCallback.onDisconnected();
	}

	@Override
	public synchronized boolean isConnected() {
		return mConnected;
	}

	@Override
	public synchronized Location getLatestLocation() {
		return mLatestLocation;
	}

	@Override
	public void onLocationChanged(Location location) {
		synchronized (this) {
			mLatestLocation = location;
		}
		if (mCallback != null) mCallback.onLocationChanged(location);
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}
}
