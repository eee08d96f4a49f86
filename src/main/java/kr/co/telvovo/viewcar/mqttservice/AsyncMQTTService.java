/*
 * Runs an IMQTTService callback as an AsyncTask. On the UI thread, onPreExecute builds the
 * OnceMQTTComms handler and checks the network. If no network is usable, it shows a toast and
 * cancels; otherwise it may show a cancellable progress dialog. doInBackground then passes that
 * same handler to doNetworkJob. onPostExecute closes the dialog and either reports a failure or
 * hands the result to doPostNetworkJob. mqttServiceHandler and isNetworkFail carry state between
 * these steps, so the steps must run in AsyncTask's normal order.
 */
package kr.co.telvovo.viewcar.mqttservice;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.view.Gravity;
import android.widget.Toast;

import kr.co.telvovo.server.OnceMQTTComms;
import kr.co.telvovo.viewcar.R;
import kr.co.telvovo.viewcar.tools.CustomProgressDialog;

import org.json.JSONException;

public class AsyncMQTTService<T> extends AsyncTask<Void, Void, T> implements DialogInterface.OnCancelListener {
	
	private Context mContext;
	private CustomProgressDialog mProgressDialog;
	private IMQTTService<T> mIAsyncMQTTService;
	private String mDialogMessage;
	protected OnceMQTTComms mqttServiceHandler;
	private boolean isNetworkFail;

	public boolean isVisbile = true;

	/**
	 * isViable chooses whether a progress dialog is shown. The three-argument constructor leaves
	 * it at the default true.
	 */
	public AsyncMQTTService(Context context, IMQTTService<T> iAsyncNetworkService, String dialogMessage, boolean isViable) {
		mContext = context;
		mDialogMessage = dialogMessage;
		mIAsyncMQTTService = iAsyncNetworkService;
		isVisbile = isViable;
	}
	
	public AsyncMQTTService(Context context, IMQTTService<T> iAsyncNetworkService, String dialogMessage) {
		mContext = context;
		mDialogMessage = dialogMessage;
		mIAsyncMQTTService = iAsyncNetworkService;
	}

	@Override
	protected void onPreExecute() {

		Resources res = mContext.getResources();

		// The handler is created here, before the background step, because doInBackground passes
		// this same instance to doNetworkJob.
		mqttServiceHandler = new OnceMQTTComms(mContext);
        boolean networkAvailable = mqttServiceHandler.isUsableNetwork(mContext);
		if (!networkAvailable) {
			toastNetworkError();
			// Cancelling before the work starts means AsyncTask calls onCancelled instead of
			// onPostExecute, so doPostNetworkJob is skipped.
			cancel(true);
		}
		else {
			if (mDialogMessage == null) {
				mDialogMessage = res.getString(R.string.on_network_connecting);
			}

			if (isVisbile) {
				mProgressDialog = new CustomProgressDialog(mContext, mDialogMessage);
				// Registering this class as the cancel listener means that cancelling the dialog
				// also cancels the task.
				mProgressDialog.setOnCancelListener(this);
				mProgressDialog.show();
			}
		}
	}

	@Override
	protected T doInBackground(Void... params) {
		T result = null;

		if (mIAsyncMQTTService != null) {
			try {
				result = mIAsyncMQTTService.doNetworkJob(mqttServiceHandler);
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
				// Any other exception is treated as a network failure. onPostExecute then shows
				// the error toast instead of delivering the result.
				isNetworkFail = true;
			}
		}
		return result;
	}

	@Override
	protected void onPostExecute(T result) {
		dismissDialog();

		if(isNetworkFail) { // 네트워크 예외 발생 시
			toastNetworkError();
		}
		else if (mIAsyncMQTTService != null) {
			mIAsyncMQTTService.doPostNetworkJob(result);
		}
	}

	@Override
	public void onCancel(DialogInterface dialogInterface) {
		cancel(true);
		dismissDialog();
	}

	private void dismissDialog() {
		// mProgressDialog stays null when isVisbile was false or the network check failed, hence
		// the null test.
		if(mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

	private void toastNetworkError() {
		Resources res = mContext.getResources();

		Toast toast = Toast.makeText(mContext, res.getString(R.string.cant_use_data_network), Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
		cancel(true);
	}

	/**
	 * doNetworkJob runs on the background thread and doPostNetworkJob runs on the UI thread, after
	 * the dialog has been closed.
	 */
	public static interface IMQTTService<T> {
		public T doNetworkJob(OnceMQTTComms network) throws Exception;
		
		public void doPostNetworkJob(T result);
	}
}
