/*
 * Runs a subclass's job on this handler's looper when a start message arrives, and can wrap that
 * job in a progress dialog. handleMessage sets the order of calls: show a dialog on the UI thread,
 * call doProgress, dismiss the dialog, then call onExit. A dialog passed to setProgressDialog is
 * used instead of the built-in one, which is created fresh on each start. The constructor also
 * builds a network service object from the activity, which subclasses can use inside their job.
 */
package kr.co.telvovo.viewcar.suz.ind.config;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import kr.co.telvovo.server.OnceMQTTComms;
import kr.co.telvovo.viewcar.R;
import kr.co.telvovo.viewcar.tools.CustomProgressDialog;
import kr.co.telvovo.viewcar.tools.TimeOutProgressDialog;

//AsyncJobHandler Class
public abstract class AsyncJobHandler extends Handler
{
	
	/**
	 * Message codes that handleMessage reads from msg.what: 0 shows a dialog around the job, 1
	 * runs the job without one.
	 */
	public static final int MESSAGE_DO_START = 0;
	public static final int MESSAGE_DO_START_NO_POP_UP = 1;
	private static final String TAG = "VehicleAsyncJobHandler";
	
	/**
	 * Result codes for adding a vehicle. The value 12 is held by NETWORK_ERROR below, so the two
	 * groups of codes stay distinct.
	 */
	public static int 	ADD_VEHCILE_SUCCESS = 0;
	public static int 	ADD_VEHCILE_DUPLICATE_PLATE = 1;
	public static int 	ADD_VEHCILE_INVALID_YEAR = 2;
	public static int 	ADD_VEHCILE_INVALID_MODEL = 3;
	public static int 	ADD_VEHCILE_INVALID_VEHCILECODE = 4;
	public static int 	ADD_VEHCILE_INVALID_VIDCODE = 5;
	public static int 	ADD_VEHCILE_INVALID_RCODE = 6;
	public static int 	ADD_VEHCILE_NOT_VIDCODE = 7;
	public static int 	ADD_VEHCILE_NOT_RCODE = 8;
	public static int 	ADD_VEHCILE_NOT_BTINFO = 9;
	public static int 	ADD_VEHCILE_FAIL_ADD_SERVER = 10;
	public static int 	ADD_VEHCILE_INVALID_DRVINGINFO = 11;
	public static int 	ADD_VEHCILE_ERROR_RVEHICLE = 13;
	public static int 	ADD_VEHCILE_ERROR_VUSER = 14;
	public static int   ADD_VEHICLE_FAIL_NETWORK_SERVIER = 15;
	

	public static int NETWORK_ERROR = 12;
	public static int DB_NOT_EXIST = 101;
	public static int SELECTED_VEHCILE_NOT_EXIST = 102;
	public static int FAIL_GET_DB_INFO = 105;
	public static int FAIL_WRITE_DB_INFO = 106;
	public static int FAIL_GET_FW_INFO = 107;
	public static int FAIL_WRITE_FW_INFO = 108;
	
	public CustomProgressDialog progDailog = null;
	public TimeOutProgressDialog externalProgressDialog = null;
	    
	public interface AsynJobInterface
	{
		public void doProgress();
		public void onExit();
	}

	public OnceMQTTComms theNetworkService=null;
	
	/**
	 * Starts at the success code. It has package access, so code in this package can set it to one
	 * of the codes above.
	 */
	int addErrorCode = ADD_VEHCILE_SUCCESS;
	protected Activity activity = null;
	
	public AsyncJobHandler(Looper looper, Activity activity)
	{
		super(looper);
		this.activity = activity;
		theNetworkService = new OnceMQTTComms(activity);
	}
	
	// shows the progress dialog on the UI thread
	void onDoStart()
	{
		// handleMessage runs on the handler's looper, and dialogs must be created and shown on the
		// UI thread, so this work is posted to the activity.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(externalProgressDialog!=null)
				{
					externalProgressDialog.show();
				}
				else
				{
					Resources res = activity.getResources();
					// Any earlier built-in dialog is dismissed and dropped before a new one is
					// made, so repeated starts do not stack dialogs.
					if(progDailog!=null)
					{
						if(progDailog.isShowing()) progDailog.dismiss();
						progDailog=null;
					}
					progDailog = new CustomProgressDialog(activity,res.getString(R.string.vehicle_prefer_add_inprogress));
					progDailog.show();
				}
			}
		});
	}
	
	public void setProgressDialog(TimeOutProgressDialog progress)
	{
		externalProgressDialog = progress;
	}
	
	public void dismiss()
	{
		if(externalProgressDialog!=null)
		{
			externalProgressDialog.dismiss();
		}
		else
		{
			// give the UI thread time to create the dialog
			if(progDailog==null){
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			
			// The dismiss is posted to the UI thread, so it runs after any dialog-creation
			// runnable already queued ahead of it and reads progDailog at that point.
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if(progDailog!=null)
						progDailog.dismiss();
				}
			});
		}
	}

	public interface IProgressSetting 
	{
		void setProgress(TimeOutProgressDialog progress);
	}

	
	@Override
	public void handleMessage(Message msg) 
	{
		// Do start
		switch(msg.what)
		{
		// The dialog is requested before the job and dismissed after it returns. onExit runs only
		// once the job has finished.
		case MESSAGE_DO_START:
			onDoStart();
			doProgress();
			dismiss();
			onExit();
			break;
		case MESSAGE_DO_START_NO_POP_UP:
			doProgress();
			onExit();
		default:
			super.handleMessage(msg);

		}
	}

	
	//child classes must implement the following interface methods 
	public abstract void doProgress();
	public abstract void onExit();		
	
			
}; 
//end of AsyncJobHandler
