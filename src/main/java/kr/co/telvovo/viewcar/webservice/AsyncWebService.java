/*
 * Runs one caller-supplied network job as an AsyncTask. onPreExecute checks the network and may
 * show a progress dialog. doInBackground passes the handler created there to doNetworkJob, and
 * onPostExecute dismisses the dialog and hands the result to doPostNetworkJob. An IOException from
 * the job sets a flag, so a toast replaces the result callback, and cancelling the dialog cancels
 * the task.
 */
package kr.co.telvovo.viewcar.webservice;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.view.Gravity;
import android.widget.Toast;

import java.io.IOException;

import kr.co.telvovo.viewcar.R;
import kr.co.telvovo.viewcar.tools.CustomProgressDialog;

public class AsyncWebService<T> extends AsyncTask<Void, Void, T> implements
		DialogInterface.OnCancelListener {

	private Context mContext;
	private String mDialogMessage;
	private CustomProgressDialog mProgressDialog;
	private WebServiceHandler mWebServiceHandler;
	/**
	 * Set on the background thread only when the job throws IOException; onPostExecute reads it to
	 * choose the toast over the callback.
	 */
	private boolean isNetworkFail;
	/**
	 * When false, no dialog is created, so mProgressDialog stays null and the user has no dialog
	 * to cancel the task with.
	 */
	public boolean isVisbile = true;
	
	public interface IAsyncWebService<T> {
		T doNetworkJob(WebServiceHandler webServiceHandler) throws IOException;
		void doPostNetworkJob(T result);
	}
	
	private IAsyncWebService<T> mIAsyncWebService;
	
	public AsyncWebService(Context context, IAsyncWebService<T> asyncWebService, String dialogMessage) {
		mContext = context;
		mDialogMessage = dialogMessage;
		mIAsyncWebService = asyncWebService;
	}
	
	public AsyncWebService(Context context, IAsyncWebService<T> asyncWebService, String dialogMessage, boolean isViable) {
		mContext = context;
		mDialogMessage = dialogMessage;
		mIAsyncWebService = asyncWebService;
		isVisbile = isViable;
	}

	@Override
	protected void onPreExecute() {
		Resources res = mContext.getResources();
		// Created here rather than in the constructor because doInBackground hands this instance
		// to the job.
		mWebServiceHandler = new WebServiceHandler();
		boolean networkAvailable = mWebServiceHandler.isUsableNetwork(mContext);
		if (!networkAvailable) {
			toastNetworkError();
			// A task cancelled here does not run onPostExecute, and onCancelled is not overridden,
			// so doPostNetworkJob is not called for this run.
			this.cancel(true);
		} else {
			if(mDialogMessage == null)
				mDialogMessage = res.getString(R.string.on_network_connecting);
			if(isVisbile) {
				mProgressDialog = new CustomProgressDialog(mContext, mDialogMessage);
				mProgressDialog.setOnCancelListener(this);
				mProgressDialog.show();
			}
			
		}
	}

	@Override
	protected T doInBackground(Void... params) {
		if (mIAsyncWebService != null) {
			try {
				return mIAsyncWebService.doNetworkJob(mWebServiceHandler);
			} catch (IOException e) {
				isNetworkFail = true;
			}
		}
		// Reached when no job was given or the job threw IOException.
		return null;
	}
	

	@Override
	protected void onPostExecute(T result) {
		dismissDialog();
		if(isNetworkFail) {
			toastNetworkError();
		} else if(mIAsyncWebService != null) {
			mIAsyncWebService.doPostNetworkJob(result);
		}
	}

	@Override
	public void onCancel(DialogInterface dialogInterface) {
		this.cancel(true);
		dismissDialog();
	}
	
	private void dismissDialog() {
		if(mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}
	
	private void toastNetworkError() {
		Resources res = mContext.getResources();
		Toast toast = Toast.makeText(mContext, res.getString(R.string.cant_use_data_network), 
				Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
		this.cancel(true);
	}

}
