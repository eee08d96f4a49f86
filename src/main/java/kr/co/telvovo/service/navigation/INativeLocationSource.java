package kr.co.telvovo.service.navigation;

import android.content.Context;
import android.location.Location;

/**
 * A device location source. connect() starts updates and disconnect() stops them; the callback
 * gets each fix and the connection changes.
 */
public interface INativeLocationSource {
	void setCallBack(INavigationSourceCallback callback, Context context);

	/**
	 * Disconnects the source when this is not called again within timeMiliSec.
	 */
	void setDisconnectTime(Long timeMiliSec);

	/**
	 * priority is a LocationRequest priority: PRIORITY_HIGH_ACCURACY or
	 * PRIORITY_BALANCED_POWER_ACCURACY.
	 */
	void setLocationDetails(int priority);

	void connect();

	void disconnect();

	boolean isConnected();

	/**
	 * The last fix, or null when there is none.
	 */
	Location getLatestLocation();
}
