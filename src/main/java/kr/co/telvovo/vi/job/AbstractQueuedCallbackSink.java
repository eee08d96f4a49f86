package kr.co.telvovo.vi.job;

import android.util.Log;

import java.util.concurrent.LinkedBlockingQueue;

import kr.co.telvovo.datasource.DataSinkException;
import kr.co.telvovo.service.VehicleMessage;

/**
 * Queues vehicle messages and hands them on, in order, on one thread of its own, so the thread
 * that receives them is never held up by the listeners.
 */
public abstract class AbstractQueuedCallbackSink {
	private static final String TAG = "AbstractQueuedCallbackSink";
	private final LinkedBlockingQueue<VehicleMessage> mQueue = new LinkedBlockingQueue<VehicleMessage>();

	public AbstractQueuedCallbackSink() {
		Thread notifier = new Thread(getClass().getSimpleName()) {
			@Override
			public void run() {
				while (true) {
					try {
						VehicleMessage message = mQueue.take();
						propagateMessage(message);
					} catch (InterruptedException e) {
						return;
					} catch (RuntimeException e) {
						// one failing listener must not end delivery for all the others
						Log.w(TAG, "A listener failed on a message", e);
					}
				}
			}
		};
		notifier.setDaemon(true);
		notifier.start();
	}

	public void receive(VehicleMessage message) throws DataSinkException {
		mQueue.add(message);
	}

	protected abstract void propagateMessage(VehicleMessage message);
}
