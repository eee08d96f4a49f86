/*
 * Shows centered toasts for connection errors and runs progress dialogs that wait for
 * VehicleFrontEndService to report a connection. Each wait method shows a TimeOutProgressDialog
 * with a cancel button. It then starts a background thread that polls isConnected every 500 ms
 * until connection, cancel, or the timeout given in seconds. An AtomicBoolean shared by the dialog
 * callbacks and the thread stops polling once the dialog times out or is cancelled.
 */
package kr.co.telvovo.service;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.Gravity;
import android.widget.Toast;

import java.util.concurrent.atomic.AtomicBoolean;

import kr.co.telvovo.vi.job.VIJobManager;
import kr.co.telvovo.vi.job.details.ValidatePasswordJob;
import kr.co.telvovo.viewcar.R;
import kr.co.telvovo.viewcar.tools.TimeOutProgressDialog;

/**
 * FrontEnd 기능을 편리하게 사용하기 위한 Util 클래스
 */
public class VIFrontEndUtil {
	/**
	 * This service is polled for isConnected from the background threads started by both wait
	 * methods.
	 */
	VehicleFrontEndService theFrontEndService;
	
	public VIFrontEndUtil(VehicleFrontEndService frontEndservice) {
		theFrontEndService = frontEndservice;
	}
	public void showConnectionFail(Activity activiy) {
		Toast toast = Toast.makeText(activiy, activiy.getResources().getString(R.string.is_obd_false_message),
				Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
	public void showConnectionValidatePassword(Activity activiy) {
		Toast toast = Toast.makeText(activiy, activiy.getResources().getString(R.string.wrong_password),
				Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	/**
	 * time_out is in seconds and drives both the dialog timer and the polling loop. On timeout the
	 * listener gets onConnectedStatus(false), and on cancel it gets onValidatePassword(false).
	 * Once connected, it gets onValidatePassword with the result of ValidatePasswordJob.
	 */
	public void waitForConnectionAndValidatePassword(final int time_out, Activity activiy, final VIJobManager mgr,
			final String password, final IValidatePasswordDialogListener aListener) {
		final AtomicBoolean cancelled = new AtomicBoolean(false);
		TimeOutProgressDialog.ITimeoutEventListener theTimeOutLisnter = new TimeOutProgressDialog.ITimeoutEventListener() {
			@Override
			public void onTimeout() {
				// Setting the flag makes the polling thread leave its loop at its next 500 ms
				// check.
				cancelled.set(true);
				aListener.onConnectedStatus(false);
				mConnectProgressDialog.dismiss();
			}
		};
		mConnectProgressDialog = new TimeOutProgressDialog(activiy, time_out, theTimeOutLisnter);

		mConnectProgressDialog.setButton(DialogInterface.BUTTON_POSITIVE, activiy.getString(R.string.cancel),
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int whichButton) {
						cancelled.set(true);
						mConnectProgressDialog.dismiss();
						aListener.onValidatePassword(false);
					}
				});
		mConnectProgressDialog.setMessageText(activiy.getResources().getString(R.string.message_connect_bluetooth));
		mConnectProgressDialog.show();
		// The dialog is captured in a final local so the thread dismisses this dialog even if a
		// later wait call replaces mConnectProgressDialog.
		final TimeOutProgressDialog theDialog = mConnectProgressDialog;

		new Thread(new Runnable() {
			public void run() {
				int elpased_time = 0;
				int time_out_milsec = time_out * 1000;
				// For example, time_out 10 gives 10000 ms, which is at most 20 polls while
				// disconnected. An interrupted sleep is only logged, and the loop goes on.
				while (elpased_time < time_out_milsec) {
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					if (cancelled.get()) {
						break;
					}
					boolean connect_flag = theFrontEndService.isConnected() ;
					
					if (connect_flag == false) {
						elpased_time = elpased_time + 500;
					} else {
						theDialog.dismiss();
						// Password validation and both listener calls run on this background
						// thread, not on the UI thread.
						if (true == ValidatePasswordJob.doRunValidatePassword(password, mgr)) {
							aListener.onValidatePassword(true);
						} else {
							aListener.onValidatePassword(false);
						}
						break;
					}
				}
			}
		}).start();

	}
	
	/**
	 * Shared by both wait methods and read inside their callbacks; each new wait call overwrites
	 * it.
	 */
	private TimeOutProgressDialog mConnectProgressDialog = null;
	
	public interface IValidatePasswordDialogListener {
		/**
		 * VID 비밀번호 체크 시 호출
		 * @param isCorrected VID 비밀번호 체크 여부
		 */
		public void onValidatePassword(boolean isCorrected);
	
		/**
		 * 연결되었을때 호출
		 * @param isConnected 연결 성공 여부
		 */
		public void onConnectedStatus(boolean isConnected);
	}
	
	public interface IConnectionDialogListener {
		/**
		 * 연결되었을때 호출
		 * @param isConnected 연결 성공 여부
		 */
		public void connectedStatus(boolean isConnected);
	}
	/**
	 * 다이얼로그가 만들어 지고 그 다이얼로그가 끝났을 때 Prgoresss Dialog로  결과( 취소 또는 성공또는 실패)를 리턴한다.
	 *
	 */
	
	
	public void waitForconnectionByDialog(final int time_out, Activity activiy, final IConnectionDialogListener aListener) {
		// Same polling scheme as waitForConnectionAndValidatePassword. Here the listener gets
		// connectedStatus(true) once connected, and false on cancel or timeout.
		final AtomicBoolean cancelled = new AtomicBoolean(false);
		TimeOutProgressDialog.ITimeoutEventListener theTimeOutLisnter = new TimeOutProgressDialog.ITimeoutEventListener() {
			@Override
			public void onTimeout() {
				cancelled.set(true);
				aListener.connectedStatus(false);
				mConnectProgressDialog.dismiss();
			}
		};
		mConnectProgressDialog = new TimeOutProgressDialog(activiy, time_out, theTimeOutLisnter);

		mConnectProgressDialog.setButton(DialogInterface.BUTTON_POSITIVE, activiy.getString(R.string.cancel),
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int whichButton) {
						cancelled.set(true);
						mConnectProgressDialog.dismiss();
						aListener.connectedStatus(false);
						
					}
				});
		mConnectProgressDialog.setMessageText(activiy.getResources().getString(R.string.message_connect_bluetooth));
		mConnectProgressDialog.show();
		final TimeOutProgressDialog theDialog = mConnectProgressDialog;

		new Thread(new Runnable() {
			public void run() {
				int elpased_time = 0;
				int time_out_milsec = time_out * 1000;
				while (elpased_time < time_out_milsec) {
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					if (cancelled.get()) {
						break;
					}
					boolean connect_flag = theFrontEndService.isConnected();
					
					if (connect_flag == false) {
						elpased_time = elpased_time + 500;
					} else {						
						aListener.connectedStatus(connect_flag);;
						break;
					}
				}
				// This is reached on every exit from the loop, so the dialog also closes after a
				// successful connection or when the polling time runs out.
				theDialog.dismiss();

			}
		}).start();

	}
}
