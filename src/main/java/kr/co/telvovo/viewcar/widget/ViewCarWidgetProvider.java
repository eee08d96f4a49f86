/*
 * Home-screen widget provider that wires three buttons and handles the door broadcasts they send
 * back. onUpdate gives every instance of this widget an SOS button that opens AppMainActivity, and
 * open and close buttons that broadcast to this provider with a job id under the "action" extra.
 * onReceive turns those ids into a start of OBDConnectionService carrying the door job, then
 * passes the intent to AppWidgetProvider so standard widget broadcasts still reach onUpdate. A
 * ServiceConnection builds VIJobManager and VIFrontEndUtil and registers this provider for results
 * once VehicleFrontEndService is bound.
 */
package kr.co.telvovo.viewcar.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import kr.co.telvovo.service.VIFrontEndUtil;
import kr.co.telvovo.service.VehicleFrontEndService;
import kr.co.telvovo.vi.job.VIJobManager;
import kr.co.telvovo.viewcar.AppMainActivity;
import kr.co.telvovo.viewcar.LogMgt;
import kr.co.telvovo.viewcar.R;
import kr.co.telvovo.viewcar.db.TripInfoDBHandler;
import kr.co.telvovo.viewcar.jobs.IJob;

public class ViewCarWidgetProvider extends AppWidgetProvider implements VIJobManager.IVehicleFrontEndResultCallBack {
	public final String TAG = "VIEWCAR_WIDGET";
	public static final String CLIENT_NAME = "client";
	/**
	 * Key for the job id in the widget PendingIntents; the service intents in onReceive use the
	 * same string literal.
	 */
	public static final String JOB_NAME = "action";
	public static final String ECU_STATUS = "ECU_status";
	public final String CLOSE_ACTION = "close";
	public final String OPEN_ACTION = "open";

	public static final int JOB_PARK_LOCATION = 2003;						//주차위치
	public static final int JOB_HEALTH_CHECK = 2004;						//정기점검
	public static final int JOB_SOS = 2005;									//긴급연락
	public static final int JOB_ECU_CONNECTED = 2006;						//ECU 연결 확인

    TripInfoDBHandler theTripDBHandler;
    
    VIFrontEndUtil theVIFrontUtil;
    VIJobManager theVIManager;

	private VehicleFrontEndService theVIFrontEndService;
	private Toast toast;

	public ViewCarWidgetProvider(){
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
						 int[] appWidgetIds) {
		LogMgt.debug("VIEWCAR_WIDGET", "Widget onUpdate");
		ComponentName thisWidget = new ComponentName(context, ViewCarWidgetProvider.class);

		// Reads every id of this provider rather than only appWidgetIds, so each instance is
		// refreshed.
		int[] allWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
		for (int widgetId : allWidgetIds) {

			// Every instance gets a fresh RemoteViews with the same three click intents.
			RemoteViews remoteViews = new RemoteViews(context
					.getPackageName(),R.layout.v2_widget_layout);
			remoteViews.setOnClickPendingIntent(R.id.widget_sos,
					makePendingIntent(context, JOB_SOS));
			// 7001: door auto open
			remoteViews.setOnClickPendingIntent(R.id.widget_door_open,
					makePendingIntent(context, IJob.JOB_DOOR_AUTO_OPEN));
			// 2002: door close
			remoteViews.setOnClickPendingIntent(R.id.widget_door_close,
					makePendingIntent(context, IJob.JOB_DOOR_CLOSE));

			appWidgetManager.updateAppWidget(widgetId, remoteViews);
		}
	}

	private PendingIntent makePendingIntent(Context context, int actionNum)
	{
		Intent intent = new Intent();
		// Each call, three per instance per update, turns Bluetooth on when an adapter exists and
		// is off; with no adapter this is skipped.
		BluetoothAdapter mBtAdapter = BluetoothAdapter.getDefaultAdapter();

		if(mBtAdapter != null && !mBtAdapter.isEnabled())
		{
			mBtAdapter.enable();
		}


		switch(actionNum)
		{
			case IJob.JOB_DOOR_CLOSE:
			{
				Intent widgetIntent = new Intent(context, ViewCarWidgetProvider.class);
				widgetIntent.putExtra(JOB_NAME, actionNum);
				// The request code is the job id: the open and close broadcast intents differ only
				// in extras, which PendingIntent matching ignores, so one shared code would let
				// FLAG_UPDATE_CURRENT overwrite one with the other.
				return PendingIntent.getBroadcast(context, actionNum, widgetIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			}

			case JOB_SOS:
			{
				Log.d("VIEWCAR_WIDGET", "JOB_SOS");
				intent = new Intent(context, AppMainActivity.class);
				intent.putExtra(JOB_NAME, actionNum);
				// Flag read by AppMainActivity alongside the job id.
				intent.putExtra("sosMessage", true);
				return PendingIntent.getActivity(context, actionNum, intent,PendingIntent.FLAG_UPDATE_CURRENT);
			}

			case IJob.JOB_DOOR_AUTO_OPEN:
			{
				Log.d("VIEWCAR_WIDGET", "IJob.JOB_DOOR_AUTO_OPEN");
				Intent widgetIntent = new Intent(context, ViewCarWidgetProvider.class);
				widgetIntent.putExtra(JOB_NAME, actionNum);
				return PendingIntent.getBroadcast(context, actionNum, widgetIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			}
		}

		// Any other job id yields no PendingIntent.
		return null;
	}


    private ServiceConnection mFrontEndConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className,
                IBinder service) {
            // Called when the connection with the service has been established
        	VehicleFrontEndService.VehicleFrontEndServicelBinder serviceBinder = (VehicleFrontEndService.VehicleFrontEndServicelBinder) service;
            // The binder cast gives the service instance that the job manager and util are built
            // on.
            theVIFrontEndService = serviceBinder.getService();

            theVIManager = new VIJobManager(theVIFrontEndService);
            theVIManager.registerVehicleFrontEndCallBack(ViewCarWidgetProvider.this);

            theVIFrontUtil = new VIFrontEndUtil(theVIFrontEndService);
 		}

        @Override
        public void onServiceDisconnected(ComponentName className) {

        }
    };

	@Override
	public void OnOBDResult(int command_id) {
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d(TAG, "onReceive");
		// Defaults to 0 when the extra is missing, as on system widget broadcasts, which then skip
		// the switch.
		int jobId = intent.getIntExtra(JOB_NAME,0);

		switch(jobId){
			case IJob.JOB_DOOR_OPEN:
			case IJob.JOB_DOOR_AUTO_OPEN: {
				// door open requests are forwarded to the service as job 2001
				Intent service = new Intent(context.getApplicationContext(), OBDConnectionService.class);
				service.putExtra("action", IJob.JOB_DOOR_OPEN);
				context.startService(service);

				break;
			}

			case IJob.JOB_DOOR_CLOSE: {
				Intent service = new Intent(context.getApplicationContext(), OBDConnectionService.class);
				service.putExtra("action", IJob.JOB_DOOR_CLOSE);
				context.startService(service);

				break;
			}
		}
		// AppWidgetProvider dispatches standard widget actions such as update to onUpdate; the
		// door broadcasts carry no action, so they stop here.
		super.onReceive(context, intent);
	}
}
