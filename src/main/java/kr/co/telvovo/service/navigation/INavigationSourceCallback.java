package kr.co.telvovo.service.navigation;

import android.location.Location;

/**
 * Events of an INativeLocationSource: each new fix, and the source starting or stopping.
 */
public interface INavigationSourceCallback {
	void onLocationChanged(Location location);

	void onConnected();

	void onDisconnected();
}
