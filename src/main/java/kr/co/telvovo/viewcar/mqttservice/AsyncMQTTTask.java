/*
 * Runs an IAsyncMQTTTask through an MQTTTask on a new thread. Progress dialog work is posted to
 * the main looper, and the result is posted back to the looper of the thread that called execute.
 * If no dialog is passed in, this class creates, shows and dismisses its own. A dialog supplied by
 * the caller is never shown or dismissed here; only its message is updated if it is already
 * showing.
 */
package kr.co.telvovo.viewcar.mqttservice;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import kr.co.telvovo.viewcar.tools.CustomProgressDialog;

public class AsyncMQTTTask<T> {

    public interface IAsyncMQTTTask<T> extends MQTTTask.IMQTTask<T> {
        public void doPostNetworkJob(T result);
    }

    protected MQTTTask<T> mqttTask;
    protected Handler mainLoopHandler;
    private Activity activity;
    private CustomProgressDialog progressDialog;
    private boolean isExternalProgressDialog;
    private String message;

    public AsyncMQTTTask(Activity c, String aMessage, CustomProgressDialog aProgressDialog) {
        mqttTask = new MQTTTask<T>(c);
        mainLoopHandler = new Handler(Looper.getMainLooper());

        activity = c;
        message = aMessage;
        progressDialog = aProgressDialog;
        // A null dialog means this object owns the dialog it creates. A non-null one stays under
        // the caller's control.
        if(progressDialog == null) {
            makeDialog();
            isExternalProgressDialog = false;
        }else {
            isExternalProgressDialog = true;
        }

    }

    public boolean cancel() {
        // Returns false if nothing has been submitted yet. Otherwise it interrupts the job
        // currently running in MQTTTask.
        return (mqttTask != null ? mqttTask.cancel() : false);
    }

    private void makeDialog() {
        progressDialog = new CustomProgressDialog(activity, message);
    }

    public void execute(final IAsyncMQTTTask<T> iAsyncWebTask, final int timeoutMillies) {
        // new Handler() binds to the calling thread's Looper, so execute must be called from a
        // thread that has one.
        final Handler callerLoopHandler = new Handler();

        new Thread(new Runnable() {
            public void run() {
                mainLoopHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Only the self-created dialog is shown here, and all dialog calls are
                        // posted because views must be touched on the main thread.
                        if(!isExternalProgressDialog) progressDialog.show();
                        if(progressDialog.isShowing() && message != null)
                            progressDialog.setMessage(message);
                    }
                });
                if (iAsyncWebTask != null) {
                    // Blocks this worker thread for up to timeoutMillies. The result is null on a
                    // timeout or an exception.
                    final T result =  mqttTask.execute(iAsyncWebTask, timeoutMillies);
                    callerLoopHandler.post(new Runnable() {
                        public void run() {
                            // doPostNetworkJob is called even when the result is null, so it must
                            // handle that case.
                            iAsyncWebTask.doPostNetworkJob(result);
                        }
                    });
                }
                // When the caller is the main thread, this post is queued after the result post,
                // so the callback runs before the owned dialog is dismissed.
                mainLoopHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(!isExternalProgressDialog) {
                            if (progressDialog.isShowing()) progressDialog.dismiss();
                        }
                    }
                });
            }
        }).start();
    }
}
