package kr.co.telvovo.service.navigation;

import android.location.Location;
import android.util.Log;

import kr.co.telvovo.service.monitor.IVehicleMonitorListenter;
import kr.co.telvovo.vi.job.VIJobManager;
import kr.co.telvovo.viewcar.LogMgt;
import kr.co.telvovo.viewcar.jobs.JobResult;

/**
 * The monitor service's navigation listener: while the ECU is connected it is registered with
 * VehicleFrontEndService and traces the location source's fixes and connection changes in the
 * logs.
 */
public class NavigationListenerForMoniterService implements IVehicleMonitorListenter {
	private static final String TAG = "NavigationListenerForMoniterService";
	VIJobManager mJobManager;

	/**
	 * A separate object, because INavigationListener's onConnected and onDisconnected are about
	 * the location source, not the monitor.
	 */
	INavigationListener mNavigationListener = new INavigationListener() {
		@Override
		public void onLocationChanged(Location location) {
			Log.d(TAG, "location " + location.getLatitude() + " : " + location.getLongitude() + " accuracy " + location.getAccuracy());
		}

		@Override
		public void onConnected() {
			LogMgt.debug(TAG, "location source connected");
		}

		@Override
		public void onDisconnected() {
			LogMgt.debug(TAG, "location source disconnected");
		}
	};

	public NavigationListenerForMoniterService(VIJobManager theMgr) {
		mJobManager = theMgr;
	}

	public void onConnected() {}

	public void onDisconnected() {}

	public void OnJobResult(JobResult theRslt) {}

	public void OnECUConnected() {
		// Unregistering first keeps one registration when connect events repeat.
		mJobManager.theVIFrontEndService.unregisterNavigationLisnter(mNavigationListener);
		mJobManager.theVIFrontEndService.registerNavigationLisnter(mNavigationListener);
	}

	public void OnECUDisConnected() {
		mJobManager.theVIFrontEndService.unregisterNavigationLisnter(mNavigationListener);
	}
}
