/*
 * Polls the driving sensors on a dedicated thread. Each pass first blocks until the monitor
 * service reports a device connection and then an ECU connection. It then initializes the raw
 * sensor reader if needed, runs one read, and pauses in 500 ms slices. start and stop flip an
 * atomic flag, so repeated calls do nothing, and stop interrupts the thread to break it out of a
 * wait or sleep. setFollingSleepTime changes the number of slices and cuts short the slice in
 * progress.
 */
package kr.co.telvovo.service.monitor;

import android.os.RemoteException;
import android.util.Log;

import java.util.concurrent.atomic.AtomicBoolean;

import kr.co.telvovo.vi.job.VIJobManager;

public class DrivingSensorMonitor implements Runnable
{
    private static final String TAG = "DrivingSensorMonitor";

    private volatile Thread	mThread;
    private AtomicBoolean mRunning = new AtomicBoolean(false);

    /**
     * The pause between passes is mSleepTimeCount × mSleepTime. With the defaults that is 20 × 500
     * = 10000 ms.
     */
    private int	mSleepTime = 500;
    private int mSleepTimeCount = 20;
    private int mSleepTimeUnit = 500;

    VehicleMonitorService theMonitorServie;
    RawGetDrivingSensorValue theSensorValueProc;
    public DrivingSensorMonitor(VehicleMonitorService theMonitorServie) {
        this.theMonitorServie = theMonitorServie;
        theSensorValueProc = new RawGetDrivingSensorValue(this.theMonitorServie.theVIManager);
    }

    public VIJobManager getJobManager() {
        return theMonitorServie.theVIManager;
    }

    public void	start() {
        // Only the call that moves the flag from false to true creates a thread. Calls made while
        // already running are ignored.
        if (mRunning.compareAndSet(false, true))
        {
            Log.d(getTag(), "Starting " + getTag() + " source");
            mThread = new Thread(this);
            mThread.start();
        }
    }

    private String getTag() {
        return null;
    }

    public void stop() {
        // mThread is cleared before the interrupt, so run can tell a stop from a sleep-time change
        // by checking mThread against itself.
        if (mRunning.compareAndSet(true, false))
        {
            Log.d(getTag(), "Stopping " + getTag() + " source");
            Thread stopped = mThread;
            mThread = null;
            stopped.interrupt();
        }
    }

    protected boolean isRunning() { return mRunning.get(); }
    protected void waitForECUConnection() throws InterruptedException
    {
        // Waits on the service's mDeviceChanged condition while holding its write lock. await
        // releases the lock while waiting, and the loop rechecks the connection after every
        // signal. An interrupt propagates to run, which stops the monitor.
        while(isRunning() && !VehicleMonitorService.isECUConnected())
        {
            theMonitorServie.mECUConnectionLock.writeLock().lock();
            try
            {
                theMonitorServie.mDeviceChanged.await();
            }
            finally
            {
                theMonitorServie.mECUConnectionLock.writeLock().unlock();
            }
        }
    }

    protected void waitForConnection() throws InterruptedException { while(isRunning() && !theMonitorServie.isConnected()) {
        theMonitorServie.mECUConnectionLock.writeLock().lock();
        try  {
            theMonitorServie.mDeviceChanged.await();
        }
        finally {
            theMonitorServie.mECUConnectionLock.writeLock().unlock();
        }
    }
    }


    volatile Thread	  theMThread  = new Thread();

    /**
     * The time is converted to whole 500 ms slices. For example, 3000 gives 6, 700 gives 1, and
     * any value under 500 gives 0, which removes the pause between passes.
     */
    public void setFollingSleepTime(int aSleepTime) {
        mSleepTimeCount = aSleepTime/mSleepTimeUnit;
        // theMThread is set only while run is in its sleep loop, so a change made during the
        // connection waits does not interrupt those waits.
        Thread sleeping = theMThread;
        if (sleeping!=null)
            sleeping.interrupt();
    }
    @Override
    public void run() {

        while(isRunning())
        {
            try
            {
                // Check if the bluetooth device is connected.
                waitForConnection();
            }
            catch (InterruptedException e)
            {
                // If stop already cleared the flag, this call does nothing. Either way the loop is
                // left.
                Log.i(getTag(), "Interrupted while waiting for connection - stopping the source");
                stop();
                break;
            }
            try
            {
                // Check if the ECU is connected.
                waitForECUConnection();
            }
            catch (InterruptedException e)
            {
                Log.i(getTag(), "Interrupted while waiting for connection - stopping the source");
                stop();
                break;
            }
            Log.d(TAG, "loop");
            // If init throws, the stack trace is printed and the read below still runs.
            if (! theSensorValueProc.isInit()) {
                try {
                    theSensorValueProc.init();
                } catch (RemoteException e1) {
                    e1.printStackTrace();
                }
            }
            theSensorValueProc.doRunForJastek();
            // The count is reread each slice, so a new sleep time applies mid-wait. An interrupt
            // only skips one slice, unless this thread was stopped, which ends it at once.
            theMThread = Thread.currentThread();
            for (int i = 0; i < mSleepTimeCount; i++) {
                try {
                    Thread.sleep(mSleepTime);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    if (mThread != Thread.currentThread()) return;
                }
            }
            theMThread = null;
        }
        Log.d(getTag(), "Stopped " + getTag());
    }

}
