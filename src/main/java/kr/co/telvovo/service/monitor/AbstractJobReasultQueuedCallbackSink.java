package kr.co.telvovo.service.monitor;

import android.util.Log;

import java.util.concurrent.LinkedBlockingQueue;

import kr.co.telvovo.vi.job.AbstractJob;
import kr.co.telvovo.vi.job.IJobResultListener;
import kr.co.telvovo.viewcar.jobs.JobResult;

/**
 * Queues job results and hands them on, in order, on one thread of its own, so the thread that
 * reports a result is never held up by the listeners.
 */
public abstract class AbstractJobReasultQueuedCallbackSink implements IJobResultListener {
	private static final String TAG = "AbstractJobReasultQueuedCallbackSink";
	private final LinkedBlockingQueue<JobResult> mQueue = new LinkedBlockingQueue<JobResult>();

	public AbstractJobReasultQueuedCallbackSink() {
		Thread notifier = new Thread(getClass().getSimpleName()) {
			@Override
			public void run() {
				while (true) {
					try {
						JobResult result = mQueue.take();
						propagateMessage(result);
					} catch (InterruptedException e) {
						return;
					} catch (RuntimeException e) {
						// one failing listener must not end delivery for all the others
						Log.w(TAG, "A listener failed on a job result", e);
					}
				}
			}
		};
		notifier.setDaemon(true);
		notifier.start();
	}

	/**
	 * The job may be null; only the result is passed on. A null result is dropped.
	 */
	@Override
	public void onJobResult(AbstractJob job, JobResult result) {
		if (result != null) {
			mQueue.add(result);
		}
	}

	protected abstract void propagateMessage(JobResult result);
}
