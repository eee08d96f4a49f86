package host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.telephony.TelephonyManager;

/**
 * The phone around the app in runs and tests: permissions granted, a line number, a GPS fix near Seoul, the
 * dongle's stand-in paired, and the back end's stand-in running on this machine.
 */
public class Phone {
	public static final String LINE_NUMBER = "01012345678";
	public static Dongle dongle;
	public static BackEndServer server;

	public static void setUp(Application app) throws Exception {
		server = new BackEndServer().start(BackEndServer.freePort());
		dongle = new Dongle().attach();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
				Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_PHONE_NUMBERS, Manifest.permission.CALL_PHONE,
				Manifest.permission.READ_CONTACTS, Manifest.permission.SEND_SMS, Manifest.permission.BLUETOOTH_CONNECT,
				Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.POST_NOTIFICATIONS);
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number(LINE_NUMBER);
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(37.5665);
		fix.setLongitude(126.9780);
		fix.setAccuracy(5f);
		fix.setTime(System.currentTimeMillis());
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
	}

	public static void tearDown() {
		PhoneServices.reset();
		dongle.detach();
		server.stop();
	}
}
