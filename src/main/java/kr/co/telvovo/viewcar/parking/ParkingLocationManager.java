/*
 * Keeps one shared helper, backed by the system LocationManager, that picks a location provider
 * once at construction, registers itself for GPS and network updates, and hands out the most
 * usable recent fix. Callers use instance(context), so every screen shares the cached gpsLocation,
 * networkLocation and mLocation, which the getters and onLocationChanged keep updating. The
 * getters read last-known fixes and fall back from GPS to network. getMyLocation also counts
 * consecutive GPS misses to decide when to reuse an old fix or re-register for updates.
 * saveParkingLocation picks a fresh-enough fix and writes it, with the save time, into per-vehicle
 * SharedPreferences, while getCurrentAddrss turns coordinates into address text.
 */
package kr.co.telvovo.viewcar.parking;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import kr.co.telvovo.viewcar.LogMgt;
import kr.co.telvovo.viewcar.R;
import kr.co.telvovo.viewcar.model.MVehicleInfo;
import kr.co.telvovo.viewcar.tools.Tools;

public class ParkingLocationManager implements LocationListener {
    String TAG = "ParkingLocationManager";	
	public Location gpsLocation;
	public Location networkLocation;
	// The minimum distance to change Updates in meters
	private static final long MIN_DISTANCE_CHANGE_FOR_UPDATES = 1; // 1 meter
	
	// The minimum time between updates in milliseconds
	private static final long MIN_TIME_BW_UPDATES = 1000; // 1 second
	
	private LocationManager mLocationManager;
	private Location mLocation;
	private String mProvider = null;
		
	// flag for GPS status
	boolean isGPSEnabled = false;
	
	// flag for network status
	boolean isNetworkEnabled = false;
	
	// flag for GPS status
	boolean canGetLocation = false;
	
	private int mLocationNullCounter = 0;
	
	Location location;					// location

	
	/**
	 * Two-line display form: month/day and weekday, then the AM/PM marker and 12-hour time. Day
	 * and marker names follow the default locale because no Locale is passed.
	 */
	final SimpleDateFormat sdf1 = new SimpleDateFormat("MM/dd EEE\na hh:mm");
	static final long MIN_TIME_INTERVAL = 1000 * 60 * 1;

	private Context mContext;

	private static ParkingLocationManager singleInstance = null;
	
	public ParkingLocationManager(Context context){
		this.mContext = context;
		init();
	}
	
	/**
	 * Created lazily on the first call, without locking, so the Context passed first is the one
	 * kept from then on; contexts passed later are ignored.
	 */
	public static ParkingLocationManager instance(Context context){
		if(singleInstance==null){
			singleInstance = new ParkingLocationManager(context);
		}
		return singleInstance;
	}
	
	private void init(){
		mLocationManager = (LocationManager) mContext.getSystemService(mContext.LOCATION_SERVICE);
		Criteria criteria = new Criteria();
		criteria.setAccuracy(Criteria.ACCURACY_FINE);
		criteria.setAltitudeRequired(false);
		criteria.setBearingRequired(false);
		criteria.setSpeedRequired(false);
		criteria.setCostAllowed(true);
		criteria.setPowerRequirement(Criteria.POWER_HIGH);

		// Asks for the best enabled provider with fine accuracy. If none is enabled, the fallbacks
		// below look at every provider, enabled or not.
		mProvider = mLocationManager.getBestProvider(criteria, true);

		List<String> matchingProviders = null;
		
		if (mProvider == null) {
			matchingProviders = mLocationManager.getProviders(false);
		}
		
		if (mProvider == null) {
			// The loop does not break, so when several names start with "network" the last one
			// wins.
			for (int i = 0; i < matchingProviders.size(); i++) {
				if (matchingProviders.get(i).startsWith("network")) {
					mProvider = matchingProviders.get(i);
				}
			}
		}
		
		if (mProvider == null) {
			// Last resort is the first listed provider. With an empty list mProvider stays null,
			// and every getter then skips querying and returns the cached mLocation.
			if (matchingProviders.size() > 0) {
				mProvider = matchingProviders.get(0);
			}
		}
		
		LogMgt.debug(TAG, " location "+ mProvider);

		
	}

	private static boolean sSaveFlag;
	public static void shouldSaveLocation(boolean b){
		sSaveFlag=b;
		return;
	}
	
	public Location getNetworkMyLocation() {
		
		// Registers this object for network updates (1 s, 1 m) on every call and returns the
		// network last-known fix. When network is off, mLocation comes back as whatever an earlier
		// call left in it.
		if (mProvider != null) {
			isNetworkEnabled = mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER); // 네트워크이용하여위치파악
			if (isNetworkEnabled) {
				mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
								MIN_TIME_BW_UPDATES,
								MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
				Log.d(TAG, "Network");
				if (mLocationManager != null) {
					mLocation = mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
				}
			}
		}
		return mLocation;
	}

	public Location getGPSMyLocation() {
		
		// Same as getNetworkMyLocation but for GPS. A disabled GPS leaves mLocation untouched.
		if (mProvider != null) {
			isGPSEnabled = mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER); // GPS 이용하여위치파악
			if (isGPSEnabled) {
				mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
								MIN_TIME_BW_UPDATES,
								MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
				Log.d(TAG, "GPS Enabled");
				if (mLocationManager != null) {
					mLocation = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
				}
			}
		}
		return mLocation;
	}
	
	public Location getMyLocation() {

		if (mProvider != null) {
			isGPSEnabled = mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER); // GPS 이용하여위치파악
			isNetworkEnabled = mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER); // 네트워크이용하여위치파악
			
			if (isGPSEnabled) {
				Log.d(TAG, "GPS Enabled");

				if (mLocationManager != null) {
					Location tempLocation = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
					// mLocationNullCounter counts consecutive calls with no GPS last-known fix.
					// For misses 1 to 9 the cached gpsLocation (possibly null) is used; from the
					// 10th miss on, mLocation keeps whatever value it had.
					if(tempLocation==null){
						mLocationNullCounter++;
						// keep the last GPS fix for the first few misses
						if(mLocationNullCounter<10){
							mLocation = gpsLocation;
						}
					}else{
						mLocationNullCounter = 0;
						mLocation = tempLocation;
						gpsLocation = mLocation;
					}
					// After more than 60 consecutive misses, updates are re-registered. The
					// counter is reset only by a real GPS fix, so this repeats on every further
					// miss.
					if(mLocationNullCounter>60){
						removeRequestLocationUpdates();
						setRequestLocationUpdates();
					}
				}
				Log.d(TAG, "gps mLocation = " + mLocation);
			}
			// Network is tried only when the GPS path left no location, and the method returns
			// from this branch whether or not it finds one.
			if (mLocation == null) {
				Log.d(TAG, "Network");

				if (mLocationManager != null) {
					Location tempLocation = mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
					if(tempLocation!=null){
						networkLocation = tempLocation;
						mLocation = tempLocation;
					}else{
						// The cached networkLocation is reused only after 61 or more GPS misses in
						// a row.
						if(mLocationNullCounter>60){
							mLocation = networkLocation;
						}
					}
					Log.d(TAG, "network mLocation = " + mLocation);
					return mLocation;
				}
			}

			if (mLocation == null) {
				if (mLocationManager != null) {
					mLocation = mLocationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
				}
			}
		}
		return mLocation;
	}

	public Location getAsycGPSInfo(){
		// Unlike getMyLocation, a network fix overrides the GPS one whenever network is enabled. A
		// GPS miss bumps the shared counter here without reading it.
		if (mProvider != null) {
			isGPSEnabled = mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER); //gps 에 의한 현재위치 파악
			isNetworkEnabled = mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER); // 네트워크이용하여위치파악
			// getting GPS status
			if(isGPSEnabled) {
				Log.d(TAG, "GPS Enabled");
				if (mLocationManager != null) {
					mLocation = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
					if(mLocation==null){
						mLocationNullCounter++;
					}
				}
			}
				if(isNetworkEnabled) {
					Log.d(TAG, "Network");
					if (mLocationManager != null) {
						mLocation = mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
					}
				}
			
		}
		return mLocation;
	}
	
	public LocationManager getLocationManager() {
		return mLocationManager;
	}
	
	public void setRequestLocationUpdates() {
		Log.d(TAG, "mLocationManager = " + mLocationManager);
		Log.d(TAG, "mProvider = " + mProvider);
		// Registers for both GPS and network whether or not each is enabled. Fixes arrive in
		// onLocationChanged.
		if (mLocationManager != null && mProvider != null) {
        	mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
            		MIN_TIME_BW_UPDATES,
        		 	MIN_DISTANCE_CHANGE_FOR_UPDATES, this);

        	mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, MIN_TIME_BW_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES, this);

		}
	}
	
	public void removeRequestLocationUpdates() {
		if (mLocationManager != null) {
			mLocationManager.removeUpdates(this);
		}
	}

	@Override
	public void onLocationChanged(Location location) {
		Log.d(TAG, "onLocationChanged " + location);
    	// Only GPS fixes replace mLocation. Network fixes are kept apart in networkLocation for
    	// getMyLocation's fallback.
    	if(location.getProvider()!=null){
    		if(location.getProvider().equals(LocationManager.GPS_PROVIDER)){
    			if(location!=null){
    				gpsLocation = location;	
    				mLocation = location;
    			}
    		}
    		if(location.getProvider().equals(LocationManager.NETWORK_PROVIDER)){
    			if(location!=null){
    				networkLocation = location;	
    			}
    		}
    	}
		if(mLocation!=null){
              LogMgt.debug("Location", mLocation.getTime() + " "+ location);
    	}
		return;
	}

	@Override
	public void onProviderDisabled(String provider) {
		
	}

	@Override
	public void onProviderEnabled(String provider) {
		
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		
	}
	
	// 주소값만 리턴받음 
	public String getCurrentAddrss(double latitude, double longitude){
    	// Asks for up to five Korean-locale matches and uses the first. Address lines are read
    	// from index 0 until getAddressLine returns null, each followed by a newline, so lines "A"
    	// and "B" give "A\nB\n".
    	Geocoder geoCoder = new Geocoder(mContext, Locale.KOREAN);
        String bufResult = null;
        try {
            List<Address> address = geoCoder.getFromLocation(latitude, longitude, 5);
            if(address.size() > 0){
                Address mAddress = address.get(0);
                StringBuffer strbuf = new StringBuffer();
                int i = 0;
                while(true){
                	String buf = mAddress.getAddressLine(i);
                	if(buf == null) break;
                	strbuf.append( buf + "\n");
                	i++;
                }
                bufResult = strbuf.toString();
            }
        } catch (Exception e) {
            // Returns null when there are no matches or when the lookup throws any exception.
            e.printStackTrace();
        }
        return bufResult;
	}
	
	/*
	 *
	 * GPS 설정 권유 대화 상자 출력
	 *
	 */
	public static void showGPSDisabledAlertToUser(final Context context){
		// "Yes" opens the system location settings screen; the "No" listener does nothing.
		Tools.showYesNoDialog(context, R.string.pop_up_title,R.string.setup_needed_gps_message,R.string.setup_needed_title,R.string.setup_quit_title,
			new View.OnClickListener(){
				@Override
				public void onClick(View v) {
				     Intent callGPSSettingIntent = new Intent(
				        android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				      context.startActivity(callGPSSettingIntent);
				}
			},
			new View.OnClickListener(){
				@Override
				public void onClick(View v) {
				}
		});
	}
    
    // 차량 위치 정보를 저장한다.
	public void saveParkingLocation(MVehicleInfo mInfo) {
		// A null vehicle returns before any location work and shows no toast.
		if (mInfo == null)
			return;
		
		boolean isCommited = false;
		// GPS is tried first. A fix whose time differs from the clock by more than 10 s, e.g. now
		// 100,000 ms against a fix at 85,000 ms (15,000 apart), is swapped for the network result.
		Location location = getGPSMyLocation();
		if (location != null) {
		Date theCurTime = new Date();
		long lCurTime = theCurTime.getTime();
		long gps_time = location.getTime();
		if (Math.abs(lCurTime - gps_time) > 10*1000) {
			// If network is disabled, getNetworkMyLocation returns mLocation, which the GPS call
			// just set, so the same fix can come back.
			location = getNetworkMyLocation();
		}
		}
		if (location == null) {
			location = getNetworkMyLocation();
		}
		if (location != null) {
			String latitude = String.valueOf(location.getLatitude());
			String longitude = String.valueOf(location.getLongitude());

	        String selectedVehiclePlateName = mInfo.getPlatename();
	        
	        // Each vehicle gets its own preferences file named by its plate, so saving for one car
	        // leaves the others' values alone. Readers must use these key strings exactly as
	        // spelled, including "parkingLongtude".
	        SharedPreferences sPref = mContext.getSharedPreferences(selectedVehiclePlateName, Context.MODE_PRIVATE);
	        SharedPreferences.Editor sEditor = sPref.edit();
	        
	        sEditor.putString("parkingLatitude", latitude);
	        sEditor.putString("parkingLongtude", longitude);
			long gps_time = location.getTime();
			
			// The stored date and time come from the device clock at save time, not from the fix's
			// own time. MONTH is zero-based, hence the +1 (January, 0, becomes "01").
			Calendar cal = Calendar.getInstance();
		    String dateToString = String.format("%04d-%02d-%02d", 
		    		cal.get(Calendar.YEAR), 
		    		cal.get(Calendar.MONTH) + 1, 
		    		cal.get(Calendar.DATE));
			
		    String timeToString = String.format("%02d:%02d:%02d", 
		    		cal.get(Calendar.HOUR_OF_DAY), 
		    		cal.get(Calendar.MINUTE), 
		    		cal.get(Calendar.SECOND));
		    
		    sdf1.setTimeZone(cal.getTimeZone());
		    String dateAndTimeToString = sdf1.format(cal.getTime());
		    
		    sEditor.putString("parKingDay", dateToString);
		    sEditor.putString("parKingTime", timeToString);
		    sEditor.putString("parKingDayAndTime",  dateAndTimeToString);
	        // commit writes synchronously, and its result chooses the toast. When no location was
	        // found, isCommited stays false and the failure toast is shown.
	        isCommited = sEditor.commit();
        }
	        
			if(isCommited){
				Toast toast = Toast.makeText(mContext, R.string.notify_saved_parking_location, Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
	
				LogMgt.debug("save", "save my location "+ isCommited);
			}else{
				Toast toast = Toast.makeText(mContext, R.string.notify_fail_parking_location, Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
	}
}
