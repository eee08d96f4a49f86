package kr.co.telvovo.service;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import kr.co.telvovo.vi.job.VIVMessageListener;

/**
 * Lets a thread wait for the reply to a request. The first message received is taken as the reply;
 * subclasses pass on only the messages that answer mRequest. The caller unregisters it after the
 * wait.
 */
public class BlockingMessageListener implements VIVMessageListener {
	private static final long RESPONSE_TIMEOUT_MS = 3000;

	protected VehicleMessage mRequest;
	private VehicleMessage mResponse;
	private final Lock mLock = new ReentrantLock();
	private final Condition mResponseReceived = mLock.newCondition();

	public BlockingMessageListener(VehicleMessage request) {
		mRequest = request;
	}

	@Override
	public void receive(VehicleMessage message) {
		mLock.lock();
		try {
			if (mResponse == null) {
				mResponse = message;
				mResponseReceived.signalAll();
			}
		} finally {
			mLock.unlock();
		}
	}

	/**
	 * Returns the reply, or null if none came within the timeout or the wait was interrupted.
	 */
	public VehicleMessage waitForResponse() {
		mLock.lock();
		try {
			long nanos = TimeUnit.MILLISECONDS.toNanos(RESPONSE_TIMEOUT_MS);
			while (mResponse == null && nanos > 0) {
				nanos = mResponseReceived.awaitNanos(nanos);
			}
			return mResponse;
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			return mResponse;
		} finally {
			mLock.unlock();
		}
	}
}
