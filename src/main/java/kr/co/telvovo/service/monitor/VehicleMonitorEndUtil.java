/*
 * Shows a cancellable progress dialog while a background thread polls VehicleMonitorService's
 * static ECU-connected flag every 500 ms, then reports the outcome once through a listener. A wait
 * can end in three ways: the dialog's own timeout, the cancel button, or the polling thread. A
 * per-call AtomicBoolean lets only the first of these report, and it also stops the polling loop
 * early. Each wait stores its dialog in the shared mConnectProgressDialog field, replacing any
 * earlier one. A static helper broadcasts a remote-stop action.
 */
package kr.co.telvovo.service.monitor;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import java.util.concurrent.atomic.AtomicBoolean;

import kr.co.telvovo.viewcar.R;
import kr.co.telvovo.viewcar.tools.TimeOutProgressDialog;

public class VehicleMonitorEndUtil {
	/**
	 * Used only by the ECU wait, which resets the ignition-check attempts on every poll.
	 */
	VehicleMonitorService theService=null;
	/**
	 * The timeout and cancel handlers dismiss the dialog through this field, so the field holds
	 * the dialog from the latest wait call.
	 */
	private TimeOutProgressDialog mConnectProgressDialog = null;

	/**
	 * Gets true once the polled ECU flag is seen, and false from the dialog timeout or the cancel
	 * button.
	 */
	public interface IConnectionDialogListener
	{
		public void connectedStatus(boolean connected);
	}

	/**
	 * The ECU wait calls ecuConnectedStatus with true or false, or calls onTimeOut when the
	 * polling thread runs out of time first.
	 */
	public interface IECUConnectionDialogListener
	{
		public void ecuConnectedStatus(boolean connected);
		public void btConnectedStatus(boolean btConnected);
		public void onTimeOut();
	}

	public VehicleMonitorEndUtil(VehicleMonitorService aService)
	{
		this.theService = aService;

	}

	/**
	 * ECU 연결상태를 판단하기 위해서 사용한다.
	 */
	public void waitForECUConnectionByDialog(final int time_out,
											 Activity activiy, final IECUConnectionDialogListener aListener) {
		// The dialog's own timeout reports ecuConnectedStatus(false). Only the first of this, the
		// cancel button and the polling thread's result below is reported.
		final AtomicBoolean reported = new AtomicBoolean(false);
		TimeOutProgressDialog.ITimeoutEventListener theTimeOutLisnter = new TimeOutProgressDialog.ITimeoutEventListener() {
			@Override
			public void onTimeout() {
				if (reported.compareAndSet(false, true))
					aListener.ecuConnectedStatus(false);
				mConnectProgressDialog.dismiss();
			}
		};

		// The same time_out value drives the dialog's timer and the polling thread's limit, which
		// the thread counts in seconds.
		mConnectProgressDialog = new TimeOutProgressDialog(activiy, time_out, theTimeOutLisnter);
		mConnectProgressDialog.setButton(DialogInterface.BUTTON_POSITIVE, activiy.getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						mConnectProgressDialog.dismiss();
						if (reported.compareAndSet(false, true))
							aListener.ecuConnectedStatus(false);
					}
				});

		mConnectProgressDialog.setMessageText(activiy.getResources().getString(R.string.message_connect_bluetooth_dinfo));

		mConnectProgressDialog.show();
		// Captured so the thread dismisses this dialog even if a later wait call replaces the
		// field.
		final TimeOutProgressDialog theDialog = mConnectProgressDialog;

		new Thread(new Runnable() {

			public void run() {
				int elpased_time = 0;
				// For example, time_out 10 gives 10000 ms, so the loop makes at most 20 polls of
				// 500 ms.
				int time_out_milsec = time_out * 1000;
				while (!reported.get() && elpased_time < time_out_milsec) {
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						// An interrupt is only logged, and the tick still counts toward the
						// elapsed time.
						e.printStackTrace();
					}

					// Runs on every tick before the check, for as long as the wait lasts.
					theService.resetIgnitioncheckAttempts();
					if (VehicleMonitorService.isECUConnected()) {
						if (reported.compareAndSet(false, true))
							aListener.ecuConnectedStatus(true);
						// The break skips the increment, so elapsed time stays under the limit and
						// the onTimeOut test below fails.
						break;
					}

					elpased_time += 500;
				}
				// The dialog is dismissed on every exit: success, running out of time, or an early
				// stop because another handler reported.
				theDialog.dismiss();

				// Runs only when the loop used up the full time and neither the dialog timeout nor
				// cancel had reported yet.
				if (time_out_milsec <= elpased_time && reported.compareAndSet(false, true))
					aListener.onTimeOut();
			}
		}).start();
	}

	/**
	 * Uses the default connecting message.
	 */
	public void waitForconnectionByDialog(final int time_out,
										  Activity activiy, final IConnectionDialogListener aListener) {
		waitForconnectionByDialog(time_out,activiy,aListener,R.string.message_connect_bluetooth_dinfo);
	}
	/**
	 * VehicleMonitorService를 연결하기위해서 사용한다. 아직 bluetooth에 연결되지 않은 경우 시간이 걸리기 때문에
	 * 시간초과나 연결이 완료된 경우에 알려주도록 하기 한다.
	 */
	public void waitForconnectionByDialog(final int time_out,
										  Activity activiy, final IConnectionDialogListener aListener,int res) {

		final AtomicBoolean reported = new AtomicBoolean(false);
		TimeOutProgressDialog.ITimeoutEventListener theTimeOutLisnter = new TimeOutProgressDialog.ITimeoutEventListener() {
			@Override
			public void onTimeout() {
				if (reported.compareAndSet(false, true))
					aListener.connectedStatus(false);
				mConnectProgressDialog.dismiss();
			}
		};

		mConnectProgressDialog = new TimeOutProgressDialog(activiy, time_out, theTimeOutLisnter);
		mConnectProgressDialog.setButton(DialogInterface.BUTTON_POSITIVE, activiy.getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						mConnectProgressDialog.dismiss();
						if (reported.compareAndSet(false, true))
							aListener.connectedStatus(false);
					}
				});

		// res is a string resource id for the dialog text.
		mConnectProgressDialog.setMessageText(activiy.getResources().getString(res));

		mConnectProgressDialog.show();
		final TimeOutProgressDialog theDialog = mConnectProgressDialog;

		// Unlike the ECU wait, this thread never resets ignition attempts and reports nothing when
		// time runs out. A false result comes only from the dialog timeout or cancel handlers.
		new Thread(new Runnable() {

			public void run() {
				int elpased_time = 0;
				int time_out_milsec = time_out * 1000;
				while (!reported.get() && elpased_time < time_out_milsec) {
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

					if (VehicleMonitorService.isECUConnected()) {
						if (reported.compareAndSet(false, true))
							aListener.connectedStatus(true);
						break;
					}

					elpased_time += 500;
				}
				theDialog.dismiss();
			}
		}).start();
	}

	/**
	 * Sends the remote-stop action through the application context, so any receiver registered for
	 * that action gets it. Nothing here waits for those receivers.
	 */
	public static void stoptAllService(Context c)
	{

		Intent i= new Intent();
		i.setAction("kr.co.telvovo.service.monitor.ACTION_REMOTE_STOP");
		c.getApplicationContext().sendBroadcast(i);
	}
}
