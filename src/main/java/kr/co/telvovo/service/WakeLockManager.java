package kr.co.telvovo.service;

import android.content.Context;
import android.os.PowerManager;

/**
 * Keeps the CPU awake while messages come from the vehicle interface. Each acquire renews one
 * lock, which is released once no message has come for a while.
 */
public class WakeLockManager {
	private static final long WAKE_LOCK_TIMEOUT_MS = 60 * 1000;
	private final PowerManager.WakeLock mWakeLock;

	public WakeLockManager(Context context, String tag) {
		PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		mWakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, tag);
		mWakeLock.setReferenceCounted(false);
	}

	public void acquireWakeLock() {
		mWakeLock.acquire(WAKE_LOCK_TIMEOUT_MS);
	}
}
