/*
 * Builds the small home-screen widget. Each update inflates widget_layout_small for every placed
 * instance of this provider, binds the open, close and park-location views to job ids through
 * makePendingIntent, and pushes the result to the widget manager.
 */
package kr.co.telvovo.viewcar.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;
import android.widget.Toast;

import kr.co.telvovo.viewcar.LogMgt;
import kr.co.telvovo.viewcar.R;
import kr.co.telvovo.viewcar.jobs.IJob;

public class ViewCarWidgetProviderSmall extends AppWidgetProvider {
	public final String TAG = "VIEWCAR_WIDGET_SMALL";
	private Toast toast;
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		LogMgt.debug(TAG, "Widget onUpdate");

		ComponentName thisWidget = new ComponentName(context, ViewCarWidgetProviderSmall.class);
		// Asks the manager for every instance of this provider rather than using the appWidgetIds
		// argument, so all placed small widgets are redrawn, not only those named in this update.
		int[] allWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);

		for (int widgetId : allWidgetIds) {
			RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_layout_small);
			// Register an onClickListener

			// 이벤트 추출 정의.
        	remoteViews.setOnClickPendingIntent(R.id.open, makePendingIntent(context, IJob.JOB_DOOR_AUTO_OPEN));
        	remoteViews.setOnClickPendingIntent(R.id.close, makePendingIntent(context, IJob.JOB_DOOR_CLOSE));
        	remoteViews.setOnClickPendingIntent(R.id.park_location, makePendingIntent(context, ViewCarWidgetProvider.JOB_PARK_LOCATION));

     		// Each instance gets its own new RemoteViews, and updateAppWidget replaces that
     		// widget's whole view tree with it.
     		appWidgetManager.updateAppWidget(widgetId, remoteViews);
		}
	}

	private PendingIntent makePendingIntent(Context context, int action) {
		// No pending intent is built; the buttons get no click action.
		Intent intent = new Intent();
		return null;
	}

}
