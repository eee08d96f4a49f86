/*
 * Runs one IMQTTask callback on a single-thread executor and blocks the caller until the callback
 * finishes or the timeout expires. The OnceMQTTComms created in the constructor is passed to every
 * job this instance runs. The most recent Future is kept in a field, so cancel acts only on the
 * latest submission.
 */
package kr.co.telvovo.viewcar.mqttservice;

import android.content.Context;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import kr.co.telvovo.server.OnceMQTTComms;
import kr.co.telvovo.viewcar.suz.corp.config.TaskStatusBase;

public class MQTTTask<T> {

    public static final int BASE = 1000;


    /**
     * Pairs a TaskStatus with a result value.
     */
    public static class NetworkResult<T> {
        public TaskStatusBase.TaskStatus status;
        public T result;
    }

    public interface IMQTTask<T> {
        public T doNetworkJob(OnceMQTTComms network) throws Exception;
    }

    protected OnceMQTTComms mqttServiceHandler;
    protected Future<T> future;
    protected ExecutorService executor;

    public MQTTTask(Context c) {
        // With one thread, jobs submitted through the same instance run one at a time.
        executor = Executors.newFixedThreadPool(1);
        // Let the worker thread end once idle; a new one is started on the next submit.
        ((ThreadPoolExecutor) executor).setKeepAliveTime(1, TimeUnit.MILLISECONDS);
        ((ThreadPoolExecutor) executor).allowCoreThreadTimeOut(true);
        mqttServiceHandler = new OnceMQTTComms(c);
    }

    public T execute(final IMQTTask<T> iAsyncService, final int timeoutMillies) {
        future = executor.submit(new Callable<T>() {

            @Override
            public T call() throws Exception {
                T theREsult = null;
                if (iAsyncService != null) {
                    // The one-millisecond sleep throws InterruptedException if cancel has already
                    // interrupted the thread, ending the call before doNetworkJob starts.
                    Thread.sleep(1);
                    theREsult = iAsyncService.doNetworkJob(mqttServiceHandler);
                }
                return theREsult;
            }
        });

        T result = null;
        try {
            // A timeout, interruption or exception from the job is caught below. For example, with
            // timeoutMillies 5000 and a job needing 7000 ms, the job is cancelled and null is
            // returned after about 5000 ms.
            result = future.get(timeoutMillies, TimeUnit.MILLISECONDS);
        }
        catch(Exception e) {
            e.printStackTrace();
            future.cancel(true);
        }

        return result;
    }

    public boolean cancel() {
        // Returns false if nothing has been submitted yet or the latest job has already completed.
        return (future != null ? future.cancel(true) : false);
    }
}
