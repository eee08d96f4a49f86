package kr.co.telvovo.service.navigation;

import android.location.Location;

/**
 * Listener registered with VehicleFrontEndService.registerNavigationLisnter; NavigationCallBackSink
 * hands it the location source's events.
 */
public interface INavigationListener {
	void onLocationChanged(Location location);

	void onConnected();

	void onDisconnected();
}
