/*
 * Shows where the selected vehicle was parked, and lets the user record the spot, clear it, and
 * follow a parking alarm. The spot is kept in a SharedPreferences file named after the vehicle's
 * plate name, and a stored latitude or longitude of "0" means no spot is saved. When the locale
 * language is "ko" the spot is drawn on the activity's Daum MapView inside this layout; otherwise
 * it is drawn on a Google Map fragment, which is hidden in Korean. onResume binds the front-end
 * and monitor services, whose connections register this class for callbacks, and onPause unbinds
 * them. A spot is saved from the save button or when the monitor reports an ECU disconnect. A
 * button save is also sent over MQTT on a worker thread before the screen is redrawn, and a
 * broadcast receiver mirrors the alarm countdown and its cancellation.
 */
package kr.co.telvovo.viewcar.parking;

import android.Manifest;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Gravity;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import kr.co.telvovo.server.OnceMQTTComms;
import kr.co.telvovo.service.VIFrontEndUtil;
import kr.co.telvovo.service.VehicleFrontEndService;
import kr.co.telvovo.service.monitor.IVehicleMonitorListenter;
import kr.co.telvovo.service.monitor.VehicleMonitorService;
import kr.co.telvovo.vi.job.VIJobManager;
import kr.co.telvovo.viewcar.AppMainActivity;
import kr.co.telvovo.viewcar.LogMgt;
import kr.co.telvovo.viewcar.R;
import kr.co.telvovo.viewcar.db.TripInfoDBHandler;
import kr.co.telvovo.viewcar.jobs.JobResult;
import kr.co.telvovo.viewcar.model.MVIDevice;
import kr.co.telvovo.viewcar.model.MVehicleInfo;
import kr.co.telvovo.viewcar.suz.corp.config.VIDSharedPreference;
import kr.co.telvovo.viewcar.tools.GoogleAnalyticsApplication;
import kr.co.telvovo.viewcar.tools.Tools;
import kr.co.telvovo.viewcar.viewnavigator.FragmentNavigatorChild;
import kr.co.telvovo.viewcar.widget.FontTextView;

import net.daum.mf.map.api.MapPOIItem;
import net.daum.mf.map.api.MapPoint;
import net.daum.mf.map.api.MapReverseGeoCoder;
import net.daum.mf.map.api.MapView;

import org.eclipse.paho.client.mqttv3.MqttException;

/**
 * Acts as its own listener for the map, POI, reverse-geocoder, click, toggle, job-result and
 * monitor interfaces. Of the callbacks it implements, only onMapViewInitialized, onMapReady,
 * onClick, onCheckedChanged and OnECUDisConnected have bodies that do work.
 */
public class V2ParkingMain extends FragmentNavigatorChild implements MapView.OpenAPIKeyAuthenticationResultListener, MapView.MapViewEventListener, MapView.POIItemEventListener,
        MapReverseGeoCoder.ReverseGeoCodingResultListener,
        View.OnClickListener, CompoundButton.OnCheckedChangeListener,
        VIJobManager.IVehicleFrontEndResultCallBack, IVehicleMonitorListenter,
        OnMapReadyCallback {
    public final static String fTAG = "PARKING_MAIN";
    /**
     * Marker kinds passed as the which argument of both addMarker overloads; they choose the pin's
     * label and, in the Location overload, its colour.
     */
    private final static int MY_LOCATION = 1001;
    private final static int MY_CAR_LOCATION = 1002;
    /**
     * Preference key for the street address stored after a parking send; readers fall back to "-"
     * when it is absent.
     */
    public static final String PARKING_ADDRESS = "parking_address";
    /**
     * Stored in a preference file named after this class; it defaults to true, so the coachmark
     * hint shows until the user taps it once.
     */
    private static final String PREF_KEY_COACHMARK_ENABLE = "coachmarkenable";
    public static final String DAUM_MAP_KEY = "YOUR_DAUM_MAP_API_KEY";
    private static final LatLng SEOUL = new LatLng(37.56, 126.97);
    static V2ParkingMain instance;
    /**
     * Created in onCreateView, so saveParkingLocation only works after the view has been created
     * at least once.
     */
    SimpleDateFormat sdf1;
    /**
     * Language code of the current locale, re-read in onCreateView, onResume and onUpdateView;
     * "ko" selects the Daum map path, and any other value selects the Google Map path.
     */
    String strLanguage="ko";
    Tracker mTracker;
    /**
     * Held statically; onCreateView detaches any previous view from its parent before inflating a
     * new one, and onDestroyView detaches the current one.
     */
    private static View mMainView;
    /**
     * Google Map zoom target. It starts at 18 and the zoom buttons move it by one; zoom-out clamps
     * it at 0, while zoom-in has no upper clamp here.
     */
    int zoomLevel=18;
    private GoogleMap googleMap;
    /**
     * Last Google Map marker added by showLocationGoogle, which removes it before adding a new
     * one, so that method leaves at most one marker on the map.
     */
    Marker marker=null;
    /**
     * Last position passed to showLocationGoogle; the zoom buttons re-centre on it before
     * animating.
     */
    LatLng latLng;

    /**
     * This field and the service fields below stay null until the matching ServiceConnection
     * reports a connection after onResume binds it.
     */
    VIFrontEndUtil theVIFrontUtil = null;

    VIJobManager theVIManager = null;
    TripInfoDBHandler theTripDBHandler;

    private VehicleFrontEndService theVIFrontEndService;
    private VehicleMonitorService theVIMonitorEndService;

    private Location mLocation;
    private SharedPreferences spref;
    private SharedPreferences.Editor sEditor;
    private SharedPreferences plateNumPref;
    private MVehicleInfo mInfo;
    /**
     * True while a saved parking spot is displayed. updateRefreshButton reads it to swap the
     * refresh button for a red close button and to disable the save button, and the refresh click
     * uses it to decide between clearing and redrawing.
     */
    private boolean is_parking = false;

    private View containerParkingInfo;
    private View containerParkingAlramInfo;
    private ImageButton buttonParking;
    private ImageButton buttonAlram;

    FontTextView textAlramTotal;
    FontTextView textAlramCountdown;

    private ImageView imageDrowArrow;

    ToggleButton toggleAutoParkingRecord;

    /**
     * Alarm end time in epoch milliseconds from the last alarm broadcast, or -1 if that broadcast
     * had no "alramtime" extra. The redraw methods restore the alarm icon once this time is in the
     * past.
     */
    private long alramTime;
    private String totalAlramTime;

    /**
     * On connect, takes the service from its binder, builds a VIJobManager around it and registers
     * this fragment as its result callback, then builds a VIFrontEndUtil. The disconnect handler
     * does nothing, so the fields keep their last values.
     */
    private ServiceConnection mFrontEndConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {


            VehicleFrontEndService.VehicleFrontEndServicelBinder binder = (VehicleFrontEndService.VehicleFrontEndServicelBinder) service;
            theVIFrontEndService = binder.getService();


            theVIManager = new VIJobManager(theVIFrontEndService);
            theVIManager.registerVehicleFrontEndCallBack(V2ParkingMain.this);

            theVIFrontUtil = new VIFrontEndUtil(theVIFrontEndService);

        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };


    /**
     * Registering this fragment with the monitor service is how OnECUDisConnected reaches it.
     */
    private ServiceConnection mConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {

            VehicleMonitorService.VehicleMonitorServiceBinder theBinder = (VehicleMonitorService.VehicleMonitorServiceBinder) service;
            theVIMonitorEndService = theBinder.getService();
            theVIMonitorEndService.registerMonitorCallBack(V2ParkingMain.this);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    /**
     * Registered on the application context in onCreateView and unregistered in onDestroyView. It
     * handles the alarm-time and stop-alarm actions sent while this view exists.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals("kr.co.telvovo.viewcar.parking.ACTION_PARKING_ALRAM_TIME")) {
                Log.d(fTAG, "onReceive " + intent.getAction());

                alramTime = intent.getLongExtra("alramtime", -1);
                totalAlramTime = intent.getStringExtra("total_alramtime");

                // Remaining milliseconds until the alarm, clamped at zero so an alarm that has
                // already passed shows 00:00:00 instead of a negative count.
                long resttime = alramTime - new Date().getTime();

                if (resttime < 0) {
                    resttime = 0;
                }

                // Splits seconds into h:m:s. For example, 3,725,000 ms left becomes 3725 s, which
                // gives second 5; dividing by 60 gives 62 min, which gives minute 2 and hour 1, so
                // the display reads "01:02:05". Hours are not wrapped, so 100 hours prints as
                // "100".
                resttime /= 1000;

                int second = (int) (resttime % 60);
                resttime /= 60;

                int minute = (int) (resttime % 60);
                resttime /= 60;

                int hour = (int) resttime;
                String strCountdown = String.format("%02d:%02d:%02d", hour, minute, second);

                // buttonAlram is null until onCreateView has run.
                if (alramTime != -1 && buttonAlram != null) {
                    containerParkingAlramInfo.setVisibility(View.VISIBLE);
                    textAlramTotal.setText(totalAlramTime);
                    textAlramCountdown.setText(strCountdown);
                    // 알람 설정 중에는 버튼 비활성화
                    buttonAlram.setImageDrawable(null);
                    buttonAlram.setEnabled(false);
                }

            } else if (intent.getAction().equals("kr.co.telvovo.viewcar.parking.ACTION_STOP_PARKING_ALRAM")) {
                // Undoes the running-alarm state set in the branch above: it restores the icon,
                // hides the countdown panel and re-enables the alarm button.
                buttonAlram.setImageResource(R.drawable.parking_alarm);
                containerParkingAlramInfo.setVisibility(View.INVISIBLE);
                buttonAlram.setEnabled(true);
            }


        }
    };


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Matches the registerReceiver call in onCreateView, so each created view registers the
        // receiver once and unregisters it once.
        getActivity().getApplicationContext().unregisterReceiver(receiver);

        if (mMainView != null) {

            ViewGroup parent = (ViewGroup) mMainView.getParent();
            if (parent != null)
                parent.removeView(mMainView);
        }
    }

    public static V2ParkingMain newInstance() {
        return new V2ParkingMain();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String name = getClass().getName();
        // Casts the application, so the app's Application class must be
        // GoogleAnalyticsApplication. The tracker is used to log alarm-button taps.
        GoogleAnalyticsApplication application = (GoogleAnalyticsApplication) getActivity().getApplication();
        mTracker = application.getDefaultTracker();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mMainView != null) {
            ViewGroup parent = (ViewGroup) mMainView.getParent();
            if (parent != null)
                parent.removeView(mMainView);
        }
        try {
            // attachToRoot is false, so the caller attaches the view. An InflateException is only
            // printed, and the method then continues with whatever mMainView already holds.
            mMainView = inflater.inflate(R.layout.v2_parking_main, container, false);
        } catch (InflateException e) {
			e.printStackTrace();
        }




        View layout = mMainView;
        // Two-line stamp: month/day and weekday, then AM/PM and 12-hour time. No locale is passed,
        // so names follow the device's default locale.
        sdf1 = new SimpleDateFormat("MM/dd EEE\na hh:mm");



        // Static switch on the Daum MapView class that enables its on-disk tile cache before a map
        // view is created here.
        MapView.setMapTilePersistentCacheEnabled(true);


        imageDrowArrow = (ImageView) layout.findViewById(R.id.imageDrowArrow);
        // Hidden until updateRefreshButton shows it for a saved spot.
        imageDrowArrow.setVisibility(View.INVISIBLE);

        containerParkingInfo = layout.findViewById(R.id.layoutParkingInfo);
        containerParkingAlramInfo = layout.findViewById(R.id.container_parking_alram);

        buttonParking = (ImageButton) layout.findViewById(R.id.save_location);
        buttonAlram = (ImageButton) layout.findViewById(R.id.button_parking_alram);

        textAlramTotal = (FontTextView) layout.findViewById(R.id.text_parking_alram_total);
        textAlramCountdown = (FontTextView) layout.findViewById(R.id.text_parking_alram_countdown);

        // Hidden until an alarm-time broadcast with a valid time arrives at the receiver.
        containerParkingAlramInfo.setVisibility(View.INVISIBLE);
        buttonParking.setOnClickListener(this);
        buttonAlram.setOnClickListener(this);



        toggleAutoParkingRecord = (ToggleButton) layout.findViewById(R.id.toggle_auto_parking_record);
        toggleAutoParkingRecord.setOnCheckedChangeListener(this);

        layout.findViewById(R.id.button_cancel_parking_alram).setOnClickListener(this);


        layout.findViewById(R.id.zoom_in).setOnClickListener(this);
        layout.findViewById(R.id.zoom_out).setOnClickListener(this);
        layout.findViewById(R.id.button_refresh).setOnClickListener(this);

        SharedPreferences pref = getActivity().getSharedPreferences(getClass().getName(), Context.MODE_PRIVATE);
        boolean coachmarkflag = pref.getBoolean(PREF_KEY_COACHMARK_ENABLE, true);
        // While the flag is true the coachmark stays visible and clickable; the click handler
        // writes false to hide it on later views.
        if (coachmarkflag) {
            layout.findViewById(R.id.image_coachmark).setOnClickListener(this);
        } else {
            layout.findViewById(R.id.image_coachmark).setVisibility(View.INVISIBLE);
        }

        // Started through the application context, so the service is not bound to this fragment's
        // lifetime.
        Intent service = new Intent(getActivity(), V2ParkingAlramService.class);
        getActivity().getApplicationContext().startService(service);

        IntentFilter filter = new IntentFilter();
        filter.addAction("kr.co.telvovo.viewcar.parking.ACTION_PARKING_ALRAM_TIME");
        filter.addAction("kr.co.telvovo.viewcar.parking.ACTION_STOP_PARKING_ALRAM");
        // Both alarm actions go to the same receiver, which tells them apart by action string.
        getActivity().getApplicationContext().registerReceiver(receiver, filter);




        // Needed before the map fragment lookup below, which hides the Google map when the
        // language is "ko".
        Locale current = getActivity().getResources().getConfiguration().locale;
        strLanguage = current.getLanguage();


        // Google Map fragment
        SupportMapFragment mapFragment =
                (SupportMapFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.google_map);

        // getMapAsync is requested even in Korean, so onMapReady still runs and sets googleMap
        // while the fragment is hidden.
        if (mapFragment != null) {
            mapFragment.getMapAsync(this);

            // Hide Google Map in case of KOREAN language
            if(strLanguage.equals("ko")) {

                // The map fragment is found in the activity's fragment manager, so it is hidden
                // through that same manager.
                FragmentManager fm = getActivity().getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                ft.hide(mapFragment).commit();
            }
        }
        else {
            Log.d(fTAG, "mapFragment == null");
        }


        return mMainView;
    }

    @Override
    public void onClick(final View v) {
        Intent newIntent;
        PendingIntent pendingIntent;
        switch (v.getId()) {
            case R.id.button_cancel_parking_alram:

                // Fires the stop-alarm action as a broadcast; this fragment's own receiver handles
                // it and resets the alarm panel and button.
                newIntent = new Intent("kr.co.telvovo.viewcar.parking.ACTION_STOP_PARKING_ALRAM");
                pendingIntent = PendingIntent.getBroadcast(getActivity(),
                        0, newIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                try {
                    pendingIntent.send();
                } catch (PendingIntent.CanceledException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.zoom_in:
                // The activity's Daum MapView is zoomed in whenever it exists, whatever the
                // language. The Google Map step below applies only outside Korean.
                AppMainActivity act = (AppMainActivity) getActivity();
                if (act.mapView != null) {
                    act.mapView.zoomIn(true);
                }
                // From the default 18, one tap sets zoomLevel to 19. The camera first jumps to
                // latLng at zoom 15 and then animates to zoomLevel over 2000 ms.
                if(!strLanguage.equals("ko") && googleMap != null) {
                        zoomLevel = zoomLevel + 1;
                        if (latLng != null)
                            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15));
                        googleMap.animateCamera(CameraUpdateFactory.zoomTo(zoomLevel), 2000, null);
                }
                break;
            case R.id.zoom_out:
                act = (AppMainActivity) getActivity();
                if (act.mapView != null) {
                    act.mapView.zoomOut(true);
                }

                if(!strLanguage.equals("ko") && googleMap != null) {
                    zoomLevel = zoomLevel - 1;
                    // Keeps the Google zoom target non-negative; from 0 further taps stay at 0.
                    if (zoomLevel < 0)   zoomLevel = 0;

                    if (latLng != null)
                        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15));
                    googleMap.animateCamera(CameraUpdateFactory.zoomTo(zoomLevel), 2000, null);
                }
                break;
            case R.id.button_refresh:

                // The refresh button doubles as a clear button: with a saved spot it erases the
                // spot, and otherwise it redraws the maps.
                if (is_parking) {
                    resetParking();
                } else {

                    showMyCarLocation();
                    if (!strLanguage.equals("ko")) {
                        showMyLocationGoogle();
                    }
                }

                break;
            case R.id.save_location:

                // Taps before the front-end service connects are ignored, because the location
                // comes from that service.
                if (theVIFrontEndService == null) {
                    break;
                }
                if(!theVIFrontEndService.isNavigationConnected()){
                    theVIFrontEndService.connectNavigation();
                }

                // saveParkingLocation does nothing when the location or mInfo is null. The server
                // send is skipped only when the location is null.
                mLocation = theVIFrontEndService.getLatestLocation();
                saveParkingLocation(mLocation, mInfo);
                if (mLocation != null) {
                    sendParkingWithLocation(String.valueOf(mLocation.getLatitude()), String.valueOf(mLocation.getLongitude()));
                }

                break;
            case R.id.button_parking_alram:
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Button")
                        .setAction("주차알람 Button").build());
                // Opens the alarm setup screen on the navigator stack; the countdown then comes
                // back through the receiver's alarm-time action.
                pushFragment(V2ParkingAlram.newInstance(), true);
                break;

            case R.id.image_coachmark:
                // Hides the coachmark and removes its listener, then persists false so later views
                // start with it hidden.
                v.setVisibility(View.GONE);

                v.setOnClickListener(null);

                SharedPreferences pref = getActivity().getSharedPreferences(getClass().getName(), Context.MODE_PRIVATE);
                pref.edit().putBoolean(PREF_KEY_COACHMARK_ENABLE, false).commit();
                break;
        }
    }

    /**
     * Writes the coordinates as strings into the plate-named preference file, together with a day,
     * a time and a combined stamp. The stamps come from Calendar.getInstance(), the device clock
     * at save time. Nothing is written when mInfo or location is null. Key spellings such as
     * "parkingLongtude" and "parKingDay" must match the readers in the show methods exactly.
     */
    public void saveParkingLocation(Location location, MVehicleInfo mInfo) {

        Context mContext = getActivity().getApplicationContext();
        String latitude;
        String longitude;

        if (mInfo != null) {

            if (location != null) {

                latitude = String.valueOf(location.getLatitude());
                longitude = String.valueOf(location.getLongitude());
                String plateName = mInfo.getPlatename();
                SharedPreferences sPref = mContext.getSharedPreferences(plateName, Context.MODE_PRIVATE);
                SharedPreferences.Editor sEditor = sPref.edit();
                sEditor.putString("parkingLatitude", latitude);
                sEditor.putString("parkingLongtude", longitude);

                long milliSec = location.getTime();

                Calendar mCal = Calendar.getInstance();

                // Calendar months start at zero, hence the +1. The year is padded to four digits
                // and the day to two.
                String parkingDay = String.format("%04d-%02d-%02d",mCal.get(Calendar.YEAR),
                        mCal.get(Calendar.MONTH) + 1, mCal.get(Calendar.DAY_OF_MONTH));

                String parkingTime = String.format("%02d:%02d:%02d",mCal.get(Calendar.HOUR_OF_DAY),
                        mCal.get(Calendar.MINUTE), mCal.get(Calendar.SECOND));

                // Makes sdf1 format in the calendar's time zone so the combined stamp agrees with
                // the day and time strings.
                sdf1.setTimeZone(mCal.getTimeZone());
                String parkingDayTime =  sdf1.format(mCal.getTime());

                sEditor.putString("parKingDay", parkingDay);
                sEditor.putString("parKingTime", parkingTime);
                sEditor.putString("parKingDayAndTime", parkingDayTime);

                // commit writes synchronously, so the values are on disk before the method
                // returns.
                sEditor.commit();

            }
        }

    }



    // 저장된 주차 위치 초기화
    private void resetParking() {
        // Clears the spot by writing the "0" sentinel that every reader treats as "no spot". Day,
        // time and address keys are left as they are. Nothing happens when no vehicle is selected.
        if (mInfo != null) {
            String selectedVehicle = mInfo.getPlatename();
            spref = getActivity().getSharedPreferences(selectedVehicle,
                    Context.MODE_PRIVATE);
            sEditor = spref.edit();

            if (sEditor != null) {
                sEditor.putString("parkingLatitude", "0");
                sEditor.putString("parkingLongtude", "0");
                sEditor.commit();
            }
            is_parking = false;
            updateRefreshButton();

            LogMgt.debug(fTAG, "selected vehicle "+selectedVehicle);
        }
    }

    @Override
    public void onCalloutBalloonOfPOIItemTouched(MapView mapView,
                                                 MapPOIItem poiItem) {
    }

    @Override
    public void onCalloutBalloonOfPOIItemTouched(MapView mapView,
                                                 MapPOIItem poiItem, MapPOIItem.CalloutBalloonButtonType buttonType) {
    }

    @Override
    public void onDraggablePOIItemMoved(MapView mapView, MapPOIItem poiItem,
                                        MapPoint newLocation) {
    }

    @Override
    public void onMapViewCenterPointMoved(MapView mapview, MapPoint newLocation) {

    }

    @Override
    public void onMapViewDoubleTapped(MapView mapView, MapPoint arg1) {
    }

    @Override
    public void onMapViewDragEnded(MapView arg0, MapPoint arg1) {
    }

    @Override
    public void onMapViewDragStarted(MapView arg0, MapPoint arg1) {
    }

    @Override
    public void onMapViewInitialized(MapView mapView) {
        LogMgt.debug(fTAG, "Mapview initialized");
        showMyCarLocation();
    }

    @Override
    public void onMapViewLongPressed(MapView arg0, MapPoint arg1) {
    }

    @Override
    public void onMapViewMoveFinished(MapView arg0, MapPoint arg1) {
    }

    @Override
    public void onMapViewSingleTapped(MapView arg0, MapPoint arg1) {

    }

    @Override
    public void onMapViewZoomLevelChanged(MapView arg0, int arg1) {
    }

    @Override
    public void onPOIItemSelected(MapView mapView, MapPOIItem poiItem) {
    }

    @Override
    public void onReverseGeoCoderFailedToFindAddress(MapReverseGeoCoder arg0) {

    }

    @Override
    public void onReverseGeoCoderFoundAddress(MapReverseGeoCoder arg0, String arg1) {

    }

    @Override
    public void onDaumMapOpenAPIKeyAuthenticationResult(MapView mapview,
                                                        int resultcode, String resultstring) {

    }


    // save current location as parking location
    private void saveMyCarLocation() {

        if (mInfo != null) {
            String selectedVehicle = mInfo.getPlatename();
            spref = getActivity().getSharedPreferences(selectedVehicle,
                    Context.MODE_PRIVATE);
            sEditor = spref.edit();
            LogMgt.debug(fTAG, "selected vehicle "+selectedVehicle);
        }

        AppMainActivity act = (AppMainActivity) getActivity();

        if (act.mapView != null) {

            mLocation=theVIFrontEndService.getLatestLocation();


            if (act.mapView.isShowingCurrentLocationMarker() == true) {
                act.mapView.setShowCurrentLocationMarker(false);
            }
            String lati = String.valueOf(mLocation.getLatitude());
            String longti = String.valueOf(mLocation.getLongitude());
            if (sEditor != null) {
                sEditor.putString("parkingLatitude", lati);
                sEditor.putString("parkingLongtude", longti);
                sEditor.commit();
            }
            is_parking = true;
            updateRefreshButton();
        }
    }

    /**
     * Shows a long centred toast when no spot is saved. With no selected vehicle the defaults stay
     * "0", so the toast also shows in that case.
     */
    private void showMyCarLocationToast() {
        String gpsLat = "0";
        String gpsLong = "0";

        if (mInfo != null) {
            String selectedPlateName = mInfo.getPlatename();
            spref = getActivity().getSharedPreferences(selectedPlateName,
                    Context.MODE_PRIVATE);
            gpsLat = spref.getString("parkingLatitude", "0");
            gpsLong = spref.getString("parkingLongtude", "0");
        }
        if (gpsLat.equals("0")||gpsLong.equals("0")) {

            Toast mToast = Toast.makeText(getActivity(),
                    getResources().getString(R.string.parking_info_nothing) + "\n" + getResources().getString(R.string.parking_current_location_desc),
                    Toast.LENGTH_LONG);

            mToast.setGravity(Gravity.CENTER, 0, 0);
            mToast.show();
        }
    }

    /**
     * Draws the Daum map only. It returns early with no network, while the fragment is not
     * visible, or when the language is not "ko", because the container is then never looked up.
     * After drawing, it shows either the current location with a red pin or the saved spot with a
     * car pin and its time and address, then syncs the buttons.
     */
    private void showMyCarLocation() {
        if (!isNetworkAvailable()) {
            return;
        }
        if (!isVisible()) {
            return;
        }
        FrameLayout container = null;
        AppMainActivity act = (AppMainActivity) getActivity();

        //Change to only launch DAUM MAP if the Language is KOREA
        if(strLanguage.equals("ko")) {
            if (mMainView != null) {
                // Has the activity create its map view; the result is read back through
                // act.mapView below.
                act.createMapView();
                container = (FrameLayout) mMainView.findViewById(R.id.mapview_container);
            }
        }

        if (container == null) {
            return;
        }

        MapView MyMapView = act.mapView;

        if (MyMapView != null) {

            //Change to only launch DAUM MAP if the Language is KOREA
            if(MyMapView != null && strLanguage.equals("ko")) {
                // Places the activity's map view into this layout's container, using the full
                // width and the map_min_height dimension for height.
                container.addView(act.mapView, new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        (int) getResources().getDimension(R.dimen.map_min_height)));

                container.setVisibility(View.VISIBLE);
            }

            if (mInfo != null) {
                String selectedVehicle = mInfo.getPlatename();
                spref = getActivity().getSharedPreferences(selectedVehicle,
                        Context.MODE_PRIVATE);
                sEditor = spref.edit();
                LogMgt.debug(fTAG, "selected vehicle "+selectedVehicle);
            }
            // spref may also be left over from an earlier call when mInfo is null now, in which
            // case that earlier vehicle's file is read.
            if (spref != null) {
                String gpsLat = spref.getString("parkingLatitude", "0");
                String gpsLong = spref.getString("parkingLongtude", "0");

                String parkingDay = spref.getString("parKingDay", "");
                String parkingTime = spref.getString("parKingTime", "");
                String parkingLocation = spref.getString(PARKING_ADDRESS, "-");

                // Joins the stored day and time with a space, for example "yyyy-MM-dd HH:mm:ss"
                // shaped text, or a lone space when neither was saved.
                String parkingTimeLocation = parkingDay + " " + parkingTime;

                // Returning here also skips updateRefreshButton and the alarm icon reset below.
                if (getView() == null) {
                    return;
                }
                TextView timeText = (TextView) getView().findViewById(
                        R.id.parking_time);

                TextView myLocation = (TextView) getView().findViewById(
                        R.id.parking_location);

                // Either coordinate being the "0" sentinel counts as no saved spot, so the view
                // falls back to the front-end service's latest location.
                if (gpsLat.equals("0")||gpsLong.equals("0")) {
                    is_parking = false;
                    timeText.setText(getResources().getString(
                            R.string.parking_info_nothing));


                    if (theVIFrontEndService != null) {
                        mLocation = theVIFrontEndService.getLatestLocation();
                    }

                    if (MyMapView != null) {

                        showLocation(MyMapView, mLocation);
                        addMarker(act.mapView, mLocation, MY_LOCATION);

                    }

                } else {
                    is_parking = true;
                    LogMgt.debug(fTAG, "저장된 위치 표시");
                    if (MyMapView != null
                            && MyMapView.isShowingCurrentLocationMarker() == true) {

                        MyMapView.setShowCurrentLocationMarker(false);
                    }

                    timeText.setText(parkingTimeLocation + "\n" + parkingLocation);
                    if (MyMapView != null) {
                        // The stored strings are parsed back to doubles for both centring and the
                        // car marker.
                        showLocation(MyMapView, Double.valueOf(gpsLat),
                                Double.valueOf(gpsLong));
                        addMarker(MyMapView, Double.valueOf(gpsLat),
                                Double.valueOf(gpsLong), MY_CAR_LOCATION);
                    }
                }

            } else {
                is_parking = false;
                // This branch needs theVIFrontEndService to be bound, because it is dereferenced
                // without a null check.
                mLocation = theVIFrontEndService.getLatestLocation();


                if (MyMapView != null) {
                    showLocation(MyMapView, mLocation);
                    addMarker(MyMapView, mLocation, MY_LOCATION);
                }
            }

            updateRefreshButton();

            // Restores the alarm icon once the alarm time is in the past. This includes the
            // initial 0 and the -1 default, so no pending alarm means the normal icon.
            if (alramTime < new Date().getTime()) {
                buttonAlram.setImageResource(R.drawable.parking_alarm);
            }
        }
    }

    /**
     * Reports true only when ConnectivityManager has an active network that is connected.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getActivity()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager
                .getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Needs the view fields from onCreateView. With a saved spot it disables saving, turns the
     * info panel red, shows the arrow and makes refresh a red close button; otherwise it reverses
     * each of these.
     */
    private void updateRefreshButton() {
        if (is_parking) {
            buttonParking.setEnabled(false);
            containerParkingInfo.setBackgroundResource(R.color.text_red);
            imageDrowArrow.setVisibility(View.VISIBLE);
            mMainView.findViewById(R.id.button_refresh).setBackgroundResource(R.drawable.v2_button_close_red);
        } else {
            mMainView.findViewById(R.id.button_refresh).setBackgroundResource(R.drawable.v2_button_refresh);
            buttonParking.setEnabled(true);
            containerParkingInfo.setBackgroundColor(0);
            imageDrowArrow.setVisibility(View.INVISIBLE);


        }

    }


    // for location object
    private void showLocation(MapView mv, Location loc) {
        // Centres with animation and shows the current-location marker when loc is non-null. The
        // zoom level is set whether or not loc is null.
        if (loc != null) {
            double latitude = loc.getLatitude();
            double longitude = loc.getLongitude();
            MapPoint pivotPoint = MapPoint
                    .mapPointWithGeoCoord(latitude, longitude);
            mv.setMapCenterPoint(pivotPoint, true);

            mv.setShowCurrentLocationMarker(true);
        }
        mv.setZoomLevel(-2, true);
    }

    // for location object for car location
    private void showLocation(MapView mv, double latitude, double longitude) {
        // Same as the Location overload but takes raw coordinates, and does nothing when mv is
        // null.
        if (mv != null) {
            MapPoint pivotPoint = MapPoint
                    .mapPointWithGeoCoord(latitude, longitude);
            mv.setMapCenterPoint(pivotPoint, true);

            mv.setShowCurrentLocationMarker(true);
            mv.setZoomLevel(-2, true);

        }
    }


    /**
     * 현위치 표시
     */
    private void showMyLocationGoogle() {

        // Re-reads the selected vehicle, then mirrors showMyCarLocation's sentinel logic on the
        // Google Map. getView() is dereferenced without a check, so this must run while the view
        // exists.
        mInfo = VIDSharedPreference.getInstance(getActivity().getApplicationContext()).getSelectedVehicleInfo();
        if (mInfo != null) {
            String selectedVehicle = mInfo.getPlatename();
            spref = getActivity().getSharedPreferences(selectedVehicle,
                    Context.MODE_PRIVATE);
            sEditor = spref.edit();
            LogMgt.debug(fTAG, "selected vehicle "+selectedVehicle);
        }
        if (spref != null) {
            String  gpsLat = spref.getString("parkingLatitude", "0");
            String gpsLong = spref.getString("parkingLongtude", "0");

            String parkingDay = spref.getString("parKingDay", "");
            String parkingTime = spref.getString("parKingTime", "");
            String parkingLocation = spref.getString(PARKING_ADDRESS, "-");

            String parkingTimeLocation = parkingDay + " " + parkingTime;

            TextView timeText = (TextView) getView().findViewById(
                    R.id.parking_time);


            if (gpsLat.equals("0")||gpsLong.equals("0")) {
                is_parking = false;
                timeText.setText(getResources().getString(
                        R.string.parking_info_nothing));


                if (theVIFrontEndService != null) {
                    mLocation = theVIFrontEndService.getLatestLocation();
                }

                if (mLocation != null) {

                    // With no saved spot and no service location, the map is left as is, though
                    // the info text still says nothing is saved.
                    showLocationGoogle(mLocation.getLatitude(), mLocation.getLongitude());

                }

            } else {
                is_parking = true;
                LogMgt.debug(fTAG, "저장된 위치 표시");

                timeText.setText(parkingTimeLocation + "\n" + parkingLocation);
                showLocationGoogle(Double.valueOf(gpsLat),
                        Double.valueOf(gpsLong));
            }


        } else {
            is_parking = false;
            if (theVIFrontEndService != null) {
                mLocation = theVIFrontEndService.getLatestLocation();
                if (mLocation != null) {
                    showLocationGoogle(mLocation.getLatitude(), mLocation.getLongitude());
                }
            }
        }

        updateRefreshButton();

        // Same alarm-icon reset as in showMyCarLocation, so both map paths leave the icon
        // consistent.
        if (alramTime < (new Date()).getTime()) {
            buttonAlram.setImageResource(R.drawable.parking_alarm);
        }
    }

    /**
     * Stores latLng even when googleMap is still null, so later zoom taps can centre on it. It
     * then replaces the single marker, jumps to zoom 15 and animates to zoomLevel over 2000 ms.
     */
    private void showLocationGoogle(double latitude, double longitude) {
        latLng = new LatLng(latitude, longitude);
        if(marker!=null) marker.remove();
        if (googleMap!=null && latLng != null) {
            marker = googleMap.addMarker(new MarkerOptions().position(latLng));
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15));
            googleMap.animateCamera(CameraUpdateFactory.zoomTo(zoomLevel), 2000, null);
        }
    }

    // for add marker to map
    private void addMarker(MapView mv, Location location, int which) {
        // Adds a new POI without removing earlier ones. The current location gets a red pin and
        // the car a blue pin; any other which value keeps the MapPOIItem defaults.
        if (mv != null && location != null) {
            MapPoint loc = MapPoint.mapPointWithGeoCoord(
                    location.getLatitude(), location.getLongitude());


            MapPOIItem marker = new MapPOIItem();

            marker.setMapPoint(loc);

            switch (which) {
                case MY_LOCATION:
                    marker.setItemName(getString(R.string.parking_current_location));
                    marker.setMarkerType(MapPOIItem.MarkerType.RedPin);
                    break;
                case MY_CAR_LOCATION:
                    marker.setItemName(getString(R.string.parking_my_car));
                    marker.setMarkerType(MapPOIItem.MarkerType.BluePin);
                    break;
            }

            marker.setShowAnimationType(MapPOIItem.ShowAnimationType.SpringFromGround);

            mv.addPOIItem(marker);
            mv.refreshDrawableState();
        }
    }

    // for add marker to car location
    private void addMarker(MapView mv, double latitude, double longitude, int which) {
        // Skips drawing when either coordinate is exactly 0, matching the stored "0" sentinel.
        // Both marker kinds use a blue pin here.
        if (mv != null && latitude != 0 && longitude != 0) {
            MapPoint loc = MapPoint.mapPointWithGeoCoord(latitude, longitude);

            MapPOIItem marker = new MapPOIItem();

            marker.setMapPoint(loc);

            switch (which) {
                case MY_LOCATION:
                    marker.setItemName(getString(R.string.parking_current_location));
                    marker.setMarkerType(MapPOIItem.MarkerType.BluePin);
                    break;
                case MY_CAR_LOCATION:
                    marker.setItemName(getString(R.string.parking_my_car));
                    marker.setMarkerType(MapPOIItem.MarkerType.BluePin);
                    break;
            }

            marker.setShowAnimationType(MapPOIItem.ShowAnimationType.SpringFromGround);

            mv.addPOIItem(marker);
            mv.refreshDrawableState();
        }

    }

    @Override
    public void onResume() {
        super.onResume();

        // Re-read on every resume because the locale may have changed while paused, and the map
        // path depends on it.
        Locale current = getActivity().getResources().getConfiguration().locale;
        strLanguage = current.getLanguage();

        // Bound on every resume and unbound in onPause, so the connection callbacks re-create the
        // job manager and re-register this fragment each time.
        Intent intentFrontEnd = new Intent(getActivity().getApplicationContext(), VehicleFrontEndService.class);
        getActivity().getApplicationContext().bindService(intentFrontEnd, mFrontEndConnection, Context.BIND_AUTO_CREATE);


        Intent someService = new Intent(getActivity().getApplicationContext(), VehicleMonitorService.class);
        // Started as well as bound, so the monitor service keeps running after onPause unbinds it.
        getActivity().getApplicationContext().startService(someService);
        getActivity().getApplicationContext().bindService(someService, mConnection, Context.BIND_AUTO_CREATE);


        LogMgt.debug("onResume", "onResume park");

        mInfo = VIDSharedPreference.getInstance(getActivity().getApplicationContext()).getSelectedVehicleInfo();

        if (mInfo != null) {
            plateNumPref = getActivity().getSharedPreferences(mInfo.platename, Context.MODE_PRIVATE);
            // The toggle defaults to on. setChecked fires onCheckedChanged when the state changes,
            // which writes the same value back.
            toggleAutoParkingRecord.setChecked(plateNumPref.getBoolean("save_parking_location", true));

            showMyCarLocation();
            if (!strLanguage.equals("ko")) {
                showMyLocationGoogle();
            }
        }


    }

    @Override
    public void onPause() {

        // Unbinds before super.onPause and unregisters callbacks only for services that actually
        // connected.
        getActivity().getApplicationContext().unbindService(mFrontEndConnection);
        if (theVIManager != null) {
            theVIManager.unregisterVehicleFrontEndCallBack(this);
        }

        getActivity().getApplicationContext().unbindService(mConnection);
        if (theVIMonitorEndService != null) {
            theVIMonitorEndService.unregisterMonitorCallBack(this);
        }

        super.onPause();
    }


    @Override
    public void onUpdateView() {
        // Navigator hook run when this screen becomes current; it refreshes the language, sets the
        // tab layout type and redraws.
        super.onUpdateView();
        LogMgt.debug("updateView", "updateView called");
        Locale current = getActivity().getResources().getConfiguration().locale;
        strLanguage = current.getLanguage();

        setLayoutType(R.string.parking, AppMainActivity.LAYOUT_TAB_ROOT);
        updateView();
    }

    @Override
    public void onDismissView() {
        super.onDismissView();
        LogMgt.debug("onDismissView", "onDismissView called");
    }

    private void updateView() {
        LogMgt.debug(fTAG, "updateView called");
        mInfo = VIDSharedPreference.getInstance(getActivity().getApplicationContext()).getSelectedVehicleInfo();
        LogMgt.debug(fTAG, "updateView mInfo = "+mInfo);
        if (mInfo != null) {
            plateNumPref = getActivity().getSharedPreferences(mInfo.platename, Context.MODE_PRIVATE);
            toggleAutoParkingRecord.setChecked(plateNumPref.getBoolean("save_parking_location", true));
            // Redraws only while visible. The Daum redraw runs only in Korean, while the no-spot
            // toast shows in every language.
            if (isVisible()) {
                if(strLanguage.equals("ko")) {
                    showMyCarLocation();
                }
                showMyCarLocationToast();
            }
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Loads the selected vehicle and its preference file lazily if onResume has not yet done
        // so. Without a preference file the change is not saved.
        switch (buttonView.getId()) {
            case R.id.toggle_auto_parking_record:
                if (mInfo == null) {
                    mInfo = VIDSharedPreference.getInstance(getActivity().getApplicationContext()).getSelectedVehicleInfo();
                    if (plateNumPref == null && mInfo != null) {
                        plateNumPref = getActivity().getSharedPreferences(mInfo.platename, Context.MODE_PRIVATE);
                    }
                }
                if (plateNumPref == null) {
                    break;
                }
                Tools.saveDataToPreference(plateNumPref.edit(), "save_parking_location", isChecked);
                break;
        }
    }

    @Override
    public void OnOBDResult(int number) {

    }

    @Override
    public void onConnected() {
    }

    @Override
    public void onDisconnected() {
    }

    @Override
    public void OnECUConnected() {

    }

    /**
     * Acts only when the monitor confirms the ECU is disconnected. It then hops to the UI thread,
     * connects navigation if needed, saves the latest location as the spot and redraws. This path
     * does not call sendParkingWithLocation.
     */
    @Override
    public void OnECUDisConnected() {
        Log.d(fTAG, "V2ParkingMain OnECUDisConnected ");
        if (theVIMonitorEndService.isECUDisconnected()) {
            Log.d(fTAG, "V2ParkingMain OnECUDisConnected true");

            // The callback may arrive after the fragment has detached, in which case getActivity()
            // is null and the event is dropped.
            if(getActivity()!=null) {
                getActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {

                        if(!theVIManager.theVIFrontEndService.isNavigationConnected()){
                            theVIManager.theVIFrontEndService.connectNavigation();
                        }

                        mLocation=theVIFrontEndService.getLatestLocation();

                        saveParkingLocation(mLocation, mInfo);
                        showMyCarLocation();
                        if (!strLanguage.equals("ko")) {
                            showMyLocationGoogle();
                        }

                    }
                });
            }
        } else {
            Log.d(fTAG, "V2ParkingMain OnECUDisConnected false");
        }
    }

    @Override
    public void OnJobResult(JobResult rjob) {

    }

    // send location to server application
    private void sendParkingWithLocation(final String latitude,
                                         final String longtitude) {
        // Runs on its own thread because the MQTT send and the address lookup do network I/O. It
        // quietly returns if the fragment has detached, or if no vehicle or device for that
        // vehicle is found.
        new Thread(new Runnable() {
            public void run() {

                if (getActivity()==null || getActivity().getApplicationContext()==null){
                    return;
                }

                OnceMQTTComms theNetworkService = new OnceMQTTComms(getActivity().getApplicationContext());

                // Reassigns the shared mInfo field from this worker thread.
                mInfo = VIDSharedPreference.getInstance(getActivity().getApplicationContext()).getSelectedVehicleInfo();
                if (mInfo == null) {
                    return;
                }

                MVIDevice mDevice = VIDSharedPreference.getInstance(getActivity().getApplicationContext()).getVIDeviceByVehicleID(mInfo.id);
                if (mDevice == null) {
                    return;
                }

                // The device code identifies the vehicle's device in the MQTT message, alongside
                // its plate name.
                String vCode = mDevice.getVidecode();

                if (plateNumPref == null) {
                    plateNumPref = getActivity().getSharedPreferences(mInfo.platename, Context.MODE_PRIVATE);
                }

                if(theNetworkService.isUsableNetwork(getActivity())){

                    try {
                        // Both calls share one try block, so if the send throws, the address
                        // lookup and save are skipped. Each exception is only printed.
                        theNetworkService.sendingParkingLocation(vCode, mInfo.getPlatename(), latitude, longtitude);

                        // 주차 위치 주소 저장
                        String strAddress = theNetworkService.getCurrentNominatumAddrssLang(Double.valueOf(latitude), Double.valueOf(longtitude));
                        Tools.saveDataToPreference(plateNumPref.edit(), PARKING_ADDRESS, strAddress);
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (MqttException e) {
                        e.printStackTrace();
                    }

                    // The redraw runs whenever the network was usable and the fragment is still
                    // attached, even if the send or lookup threw.
                    final Activity activity = getActivity();
                    if (activity == null) {
                        return;
                    }
                    activity.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            // Checked again on the UI thread because the fragment can detach
                            // between posting and running.
                            if (getActivity() == null) {
                                return;
                            }
                            showMyCarLocation();
                            if (!strLanguage.equals("ko")) {
                                showMyLocationGoogle();
                            }
                        }
                    });
                }

            }
        }).start();

    }
    /**
     * Keeps the map reference in every case, but draws only before Android M or when fine or
     * coarse location permission is granted. In that case the built-in my-location layer is
     * switched off, because showMyLocationGoogle places its own marker.
     */
    @Override
    public void onMapReady(GoogleMap map) {
        googleMap = map;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M ||
                (getActivity().checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED  ||
                        getActivity().checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED )) {

            googleMap.setMyLocationEnabled(false);
            showMyLocationGoogle();
        }
    }

}
