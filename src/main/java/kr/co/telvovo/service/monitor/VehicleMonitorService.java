/*
 * Runs as a sticky background service that binds to VehicleFrontEndService and tracks whether the
 * vehicle ECU is open or closed. When the binding arrives it builds a VIJobManager and the trip,
 * navigation, analytics, driving and GPS helpers. Vehicle replies reach it through receive and
 * OnOBDResult, and ECU status results flow into decideConnectedState. That method compares the new
 * state with the previous one held in static atomics and, on each edge, starts threads that play
 * sounds, connect or drop navigation, notify listeners, report to the server and update the
 * home-screen widget. Separately, a worker thread connects a Paho MQTT client and turns incoming
 * JSON push messages into system notifications, while broadcast actions start, stop, stall, speed
 * up or remotely end monitoring and AlarmManager entries re-create the service and run daily
 * receivers.
 */
package kr.co.telvovo.service.monitor;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.RemoteViews;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import kr.co.telvovo.server.BlockedTopicInfo;
import kr.co.telvovo.server.OnceMQTTComms;
import kr.co.telvovo.service.GlobalPrefernceUtil;
import kr.co.telvovo.service.VehicleFrontEndService;
import kr.co.telvovo.service.VehicleMessage;
import kr.co.telvovo.service.monitor.analytics.AnalyticsHandler;
import kr.co.telvovo.service.monitor.analytics.RelativeAccCalc;
import kr.co.telvovo.service.navigation.NavigationListenerForMoniterService;
import kr.co.telvovo.vi.job.VIFrontConnectionListener;
import kr.co.telvovo.vi.job.VIJobManager;
import kr.co.telvovo.vi.job.VIVMessageListener;
import kr.co.telvovo.viewcar.AppMainActivity;
import kr.co.telvovo.viewcar.AppUIControl;
import kr.co.telvovo.viewcar.R;
import kr.co.telvovo.viewcar.db.SQLHelper;
import kr.co.telvovo.viewcar.jobs.IJob;
import kr.co.telvovo.viewcar.jobs.JobResult;
import kr.co.telvovo.viewcar.model.MVIDevice;
import kr.co.telvovo.viewcar.model.MVehicleInfo;
import kr.co.telvovo.viewcar.suz.corp.config.VIDSharedPreference;
import kr.co.telvovo.viewcar.tools.ScreenNumMQTTNotification;
import kr.co.telvovo.viewcar.tools.Tools;
import kr.co.telvovo.viewcar.tools.ViewCarRingtoneManager;
import kr.co.telvovo.viewcar.vmodel.PushVO;
import kr.co.telvovo.viewcar.widget.ViewCarWidgetProvider;

import org.apache.commons.codec.DecoderException;
import org.apache.commons.codec.binary.Hex;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import viewcar.notification.EcuConnectionNoti;
import viewcar.notification.SuddenValueModel;
import viewcar.protocol.bcm.ECUOpenStatus;
import viewcar.protocol.bcm.ValidatePassword;
import viewcar.util.FileLog;

public class VehicleMonitorService extends Service implements VIFrontConnectionListener,VIJobManager.IVehicleFrontEndResultCallBack, VIVMessageListener {
	/**
	 * Defaults copied into ecucheck_delay and ecucheck_period when an instance is built, so
	 * changing these statics afterwards does not alter an instance that already exists.
	 */
	public static int ECU_CHECK_DELAY_SEC = 1;
	public static int ECU_CHECK_PERIOD_SEC = 5;
	/**
	 * Broadcast actions that mBroadcastReceiver reacts to once onCreate has registered it; a
	 * sender must use these exact strings.
	 */
	public static final String ACTION_MONITOR_START = "kr.co.telvovo.service.monitor.ACTION_MONITOR_START";
    public static final String ACTION_MONITOR_STOP = "kr.co.telvovo.service.monitor.ACTION_MONITOR_STOP";
    public static final String ACTION_MONITOR_STALL = "kr.co.telvovo.service.monitor.ACTION_MONITOR_STALL";
    public static final String ACTION_REMOTE_STOP = "kr.co.telvovo.service.monitor.ACTION_REMOTE_STOP";
    public static final String ACTION_MONITOR_FAST = "kr.co.telvovo.service.monitor.ACTION_MONITOR_FAST";
    /**
     * Preference key for the one-shot ECU-connected sound: decideConnectedState reads it with a
     * default of true and writes false after playing.
     */
    public static final String SOUND_START = "sound_start";

	/**
	 * Set by mFrontServiceConnection when the binding arrives, and stays null before that.
	 */
	private VehicleFrontEndService theVIFrontEndService;
	/**
	 * Built from the bound front-end service. Every monitor helper receives this same instance,
	 * and it is the route by which OBD commands are posted and job results are read back.
	 */
	public VIJobManager theVIManager;

	/**
	 * Static so that isECUConnected and the listener threads can read it without an instance. PREV
	 * holds the state seen on the previous decideConnectedState call, which is how connect and
	 * disconnect edges are found; both start at closed.
	 */
	public static AtomicInteger ECU_CONNECTED_STATUS_PREV = new AtomicInteger( ECUStatusTask.ECUSTATUS_ECM_CLOSE );
	public static AtomicInteger ECU_CONNECTED_STATUS = new AtomicInteger( ECUStatusTask.ECUSTATUS_ECM_CLOSE );
	
	/**
	 * Reassigned by each alarm method just before use.
	 */
	AlarmManager am;
	
	private Thread ecuTaskThread;
	private static final String TAG = "VehicleMonitorService";
	ECUStatusTask theECUCheckTask;
	/**
	 * Reset to zero by stopConnectionAttempts.
	 */
	private int mReIgnitionCheckAttempts;
	int ecucheck_delay = ECU_CHECK_DELAY_SEC;
	int ecucheck_period = ECU_CHECK_PERIOD_SEC;
	private Timer mTimer = new Timer();
	/**
	 * Guards mDeviceChanged. Condition.signal requires the owning write lock to be held, which is
	 * why every signal in this class is wrapped in a writeLock lock and unlock.
	 */
	protected final ReadWriteLock mECUConnectionLock = new ReentrantReadWriteLock();
	
	protected final ReadWriteLock mECUConnectionLockForGPS = new ReentrantReadWriteLock();
	
	/**
	 * Signalled on each ECU edge and whenever connection attempts stop, waking one waiting thread
	 * if any is blocked on it.
	 */
	protected final Condition mDeviceChanged = mECUConnectionLock.writeLock().newCondition();
	
	/**
	 * Set at the end of onCreate, after the receivers, the MQTT thread and the alarms are in
	 * place.
	 */
	private static VehicleMonitorService instance = null;
	
	/**
	 * This helper and the ones below stay null until the front-end binding completes; the null
	 * checks in the monitor methods cover that window.
	 */
	DrivingSensorMonitor theDrivingSensorMonitor;
	CurrentTripListener theCurrentTripLisnter = null;
	AllTripListener theAllTripLisnter = null;
	NavigationListenerForMoniterService theNavigation;
	
	AnalyticsHandler theAnalyTics;
	DrivingMonitorHandler theDrivingMonitor;

	GPSMonitorHandler theGPSMonitor;
	MqttClient client;
	
	/**
	 * Fan-out point that passes ECU connect and disconnect events and job results to every
	 * listener added through registerMonitorCallBack.
	 */
	VehicleMonitorCallbackSink mNotifier = new VehicleMonitorCallbackSink();
	
	/**
	 * True only while the disconnect thread in decideConnectedState is telling listeners about the
	 * disconnection; isECUDisconnected exposes it.
	 */
	boolean checkDisconnected  = false;
	
	/**
	 * Set by ACTION_MONITOR_STOP and cleared by ACTION_MONITOR_START, so that onConnected does not
	 * restart monitoring the user has stopped.
	 */
	boolean forceStop = false;

    /**
     * Cached copy of the SOUND_START preference, refreshed each time the ECU opens.
     */
    public static boolean mSoundStart = true;
	
	/**
	 * Walks the list of running services that ActivityManager reports and returns true on the
	 * first entry whose class name is this service; it returns false when none matches.
	 */
	public static boolean isInstanceCreated(Context context){  
		boolean retVAlue = false;
	    ActivityManager manager = (ActivityManager) context.getSystemService(ACTIVITY_SERVICE);
	    for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
	        if (VehicleMonitorService.class.getName().equals(service.service.getClassName())) {
	            retVAlue = true;
	            return retVAlue;
	        }
	    }
	    return retVAlue;
	}
	
	/**
	 * Builds the dependent objects in a fixed order: the job manager needs the bound service, and
	 * every helper is handed that job manager, so the helpers can only be created after it.
	 */
	private ServiceConnection mFrontServiceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className,IBinder service) {
            VehicleFrontEndService.VehicleFrontEndServicelBinder binder = (VehicleFrontEndService.VehicleFrontEndServicelBinder) service;
            theVIFrontEndService = binder.getService();
            // Registering as both connection listener and message listener is what routes
            // onConnected, onDisconnected and receive calls to this service.
            theVIFrontEndService.register(VehicleMonitorService.this);  
            theVIFrontEndService.registerVIMessageListener(VehicleMonitorService.this);      
            theVIManager = new VIJobManager(theVIFrontEndService);
            theVIManager.sendReadFWJob();
            theVIManager.registerVehicleFrontEndCallBack(VehicleMonitorService.this);
            theDrivingSensorMonitor  = new DrivingSensorMonitor(VehicleMonitorService.this);
            theCurrentTripLisnter = new CurrentTripListener(theVIManager);
            theAllTripLisnter = new AllTripListener(getApplicationContext(),theVIManager);
            theNavigation =  new NavigationListenerForMoniterService(theVIManager);
            theAnalyTics = new AnalyticsHandler(theVIManager);
            theDrivingMonitor = new DrivingMonitorHandler(theVIManager);
            theGPSMonitor = new GPSMonitorHandler(theVIManager,VehicleMonitorService.this,theVIFrontEndService);
            // Only these three helpers join the notifier, and registerMonitorCallBack also pushes
            // the current ECU state to each of them.
            registerMonitorCallBack(theCurrentTripLisnter);
            registerMonitorCallBack(theAllTripLisnter);
            registerMonitorCallBack(theNavigation);
        }

        // Nothing is torn down here, so the helper fields keep their previous instances.
        public void onServiceDisconnected(ComponentName className) {
        }
    };
    
    
    /**
     * Shared counter for push notifications. Each arriving message takes the current value as its
     * id and bumps it, so a new notification does not replace an earlier one.
     */
    static int count = 1;
    
    private final IBinder mBinder = new VehicleMonitorServiceBinder();

    /**
     * Runs for the five actions registered in onCreate. The checks are independent ifs, but an
     * intent carries a single action, so at most one branch runs.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            
            
            if(action.equals(VehicleMonitorService.ACTION_MONITOR_STOP)){
            	forceStop = true;
            	Log.d(TAG,"mBroadcastReceiver ACTION_MONITOR_STOP ");
            	stopDrivingMonitor();
            }
            if(action.equals(VehicleMonitorService.ACTION_MONITOR_START))
            {
            	forceStop = false;
            	startDrivingMonitor();
            }
            if(action.equals(VehicleMonitorService.ACTION_MONITOR_STALL))
            {
            	stallDrivingMonitor();
            }
            if(action.equals(VehicleMonitorService.ACTION_MONITOR_FAST))
            {
            	DrivingMonitorWithFast();
            }
            
            // Ends monitoring, ECU polling and the front-end service, then stops this service.
            if(action.equals(VehicleMonitorService.ACTION_REMOTE_STOP))
            {
            	remoteStop(context);
            }
        }
    };
    
    /**
     * Mirror of the enable_realtime_tdr_upload preference, reloaded on every decideConnectedState
     * call.
     */
    boolean bREALTIME_TDR_UPLOAD = false;

	/**
	 * Cancels the restart alarm that onDestroy arms, since the service is alive again. It then
	 * binds the front end, whose callback builds all helpers later, registers the broadcast
	 * actions, starts the MQTT thread and re-arms the daily receiver alarm.
	 */
	@Override
	public void onCreate() {
		super.onCreate();

        unregisterRestartAlarm();


		Intent bindDeviceIntent = new Intent(this, VehicleFrontEndService.class);
		bindService(bindDeviceIntent, mFrontServiceConnection, Context.BIND_AUTO_CREATE);
        IntentFilter filter = new IntentFilter(ACTION_MONITOR_START);
        registerReceiver(mBroadcastReceiver, filter);
        filter = new IntentFilter(ACTION_MONITOR_STOP);
        registerReceiver(mBroadcastReceiver, filter);
        filter = new IntentFilter(ACTION_MONITOR_STALL);
        registerReceiver(mBroadcastReceiver, filter);
        filter = new IntentFilter(ACTION_REMOTE_STOP);
        registerReceiver(mBroadcastReceiver, filter);
        filter = new IntentFilter(ACTION_MONITOR_FAST);
        registerReceiver(mBroadcastReceiver, filter);

        connectMQTTForNotification();
        // Cancelling before registering leaves a single daily alarm backed by a fresh
        // PendingIntent.
        unregisterAvoidSmartManagerReceiver();
        registerAvoidSmartManagerReceiver();
        AvoidSmartManagerReceiver.registerMonitorOverMonitor(this);
		instance = this;
	}

    /**
     * Does nothing when no network is active at call time. Otherwise a worker thread waits for a
     * VID code, connects, installs the message callback and subscribes, so none of this blocks
     * onCreate.
     */
    private void connectMQTTForNotification(){
        if(this.isNetworkAvailable()){
            Log.d(TAG, "connectMQTTForNotification");
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String stVIDcode = GlobalPrefernceUtil.getvidCode(getApplicationContext());
                    // wait until a VID code has been stored
                    while (stVIDcode  == null ){

                        if (stVIDcode == null){
                            try {
                                // Polls every 60 seconds; an interrupt only cuts one sleep short
                                // and the loop goes on checking.
                                Thread.sleep(60000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            stVIDcode = GlobalPrefernceUtil.getvidCode(getApplicationContext());
                        }
                    }
                    MqttConnectOptions opts = new MqttConnectOptions();
                    opts.setPassword("MQTT_PASSWORD".toCharArray());
                    opts.setUserName("viewcar");
                    String stPhone = GlobalPrefernceUtil.getMobilePhone(getApplicationContext());
                    // The client id joins the fixed prefix, the VID code and the raw phone number,
                    // giving each device and phone pair its own session.
                    String stClientId = "Notice" + stVIDcode + stPhone;
                    MemoryPersistence persistence = new MemoryPersistence();
                    try
                    {
                        // The broker URI can be overridden through the viewcar.broker system
                        // property. MemoryPersistence keeps in-flight message state only in
                        // memory.
                        client = new MqttClient(System.getProperty("viewcar.broker", "tcp://203.0.113.10:1883"), stClientId, persistence);
                        // A newly built client is not yet connected, so connect runs here.
                        if(!client.isConnected())
                            client.connect(opts);
                        client.setCallback(new MqttCallback() {
                            @Override
                            public void connectionLost(Throwable throwable) {
                            }

                            @Override
                            public void messageArrived(String s, MqttMessage mqttMessage) throws Exception {
                                Log.d(TAG, mqttMessage.toString());


                                ObjectMapper mapper = new ObjectMapper();
                                String strMsg = mqttMessage.toString();

                                TypeReference<PushVO> ref = new TypeReference<PushVO>(){};
                                PushVO pushMsg = mapper.readValue(strMsg, ref);

                                if(pushMsg == null){
                                    Log.d(TAG, "pushMsg == null");
                                }else {
                                    Log.d(TAG, "pushMsg != null pushMsg.getCmd() : " + pushMsg.getCmd());
                                    if(pushMsg.getCmd().equals("msg")){
                                        showNotification(getApplicationContext(), pushMsg.getMsg(),pushMsg.getImg(),count++);
                                    }else if(pushMsg.getCmd().equals("url")){
                                        showNotificationURL(getApplicationContext(),pushMsg.getMsg(),pushMsg.getUrl(),pushMsg.getImg(),count++);
                                        saveURLEventTimeLine(pushMsg.getMsg(),pushMsg.getUrl());
                                    }else if(pushMsg.getCmd().equals("menu")){
                                        showNotificationMoveScreen(getApplicationContext(),pushMsg,count++);
                                    }

                                }
                            }

                            @Override
                            public void deliveryComplete(IMqttDeliveryToken iMqttDeliveryToken) {

                            }
                        });
                        //sub all
                        String corpCode = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("corp_code", "C000000");
                        // The hyphenated form is used only for the per-phone topic, after the raw
                        // number has already gone into the client id.
                        stPhone = Tools.addHyphenToPhoneNumer(stPhone);
                        // Subscribes at three scopes: everyone, the stored company (C000000 when
                        // corp_code is absent), and that company together with this phone. Each
                        // scope goes through BlockedTopicInfo, which supplies the topic actually
                        // subscribed.
                        BlockedTopicInfo theInfo_all = new BlockedTopicInfo("message");
                        client.subscribe(theInfo_all.receiveTopic);

                        BlockedTopicInfo theInfo_corp = new BlockedTopicInfo("message/" + corpCode);
                        client.subscribe(theInfo_corp.receiveTopic);

                        BlockedTopicInfo theInfo_one = new BlockedTopicInfo("message/" + corpCode + "/" + stPhone);
                        client.subscribe(theInfo_one.receiveTopic);


                    } catch (MqttException m) {
                        m.printStackTrace();
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }).start();
        }
    }

    private byte[] bitmapToByteArray(){
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(),R.drawable.s12);
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        byte[] byteArray = stream.toByteArray();
        return byteArray;
    }

    /**
     * Both calls format the same Date, so the URL event update targets the timeline row inserted
     * just before it under the identical timestamp string.
     */
    private void saveURLEventTimeLine(String message, String url){
        SQLHelper sqlHelper = new SQLHelper(getApplicationContext());
        Date cur = new Date();
        String stVIDcode = GlobalPrefernceUtil.getvidCode(getApplicationContext());
        sqlHelper.insertTimeline(Tools.OBDSimpleDateFormat.format(cur), 5, 0, 0, 0);
        sqlHelper.updateURLEventItem(Tools.OBDSimpleDateFormat.format(cur), message, url, stVIDcode);
    }

    /**
     * True only when there is an active network that reports connected; false when no network is
     * active.
     */
    private boolean isNetworkAvailable()
    {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
    /**
     * Every call builds the same AppMainActivity intent with request code 0 and
     * FLAG_CANCEL_CURRENT, so each call cancels and replaces the PendingIntent made by the
     * previous one.
     */
    public void showNotification(Context context,String message,String imageHex,int notificationId) throws DecoderException {
        Intent notificationIntent = new Intent(context, AppMainActivity.class);

        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.notification)
                .setContentTitle("ViewCar")
                .setContentText(message)
                .setAutoCancel(true)
                .setContentIntent(contentIntent)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setWhen(System.currentTimeMillis())
                .setTicker(message);

        // the image arrives as a hex-encoded string
        if(imageHex != null)
        {
            // Setting the picture style replaces the BigTextStyle set above, because the builder
            // keeps only the last style; the message then appears as the summary text.
            NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
            // decodeHex throws DecoderException on an odd length or non-hex characters, and that
            // exception propagates to the caller.
            byte b[] = Hex.decodeHex(imageHex.toCharArray());
            Bitmap theNewImage = byteArrayToBitmap(b);
            bigPictureStyle.bigPicture(theNewImage);
            bigPictureStyle.setSummaryText(message);
            notificationBuilder.setStyle(bigPictureStyle);
        }

        Notification notification = notificationBuilder.build();

        NotificationManager notificationManager = (NotificationManager)context.getSystemService(NOTIFICATION_SERVICE);
        notificationManager.notify(notificationId, notification);
    }

    /**
     * Returns null when the bytes cannot be decoded as an image.
     */
    private Bitmap byteArrayToBitmap( byte[] byteArray ) {
       Bitmap bitmap = BitmapFactory.decodeByteArray( byteArray, 0, byteArray.length ) ;
       return bitmap ;
    }

    /**
     * A null url shows nothing at all. Because the view intent carries the URL as its data,
     * different URLs get distinct PendingIntents even with request code 0, and FLAG_UPDATE_CURRENT
     * only updates one for the same URL.
     */
    public void showNotificationURL(Context context,String message,String url,String imageHex,int notificationId) throws DecoderException {

        if(url != null) {
            Intent notificationIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context)
                    .setSmallIcon(R.drawable.notification)
                    .setContentTitle("ViewCar")
                    .setContentText(message)
                    .setAutoCancel(true)
                    .setContentIntent(contentIntent)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                    .setWhen(System.currentTimeMillis())
                    .setTicker(message);

            if(imageHex != null)
            {
                byte b[] = Hex.decodeHex(imageHex.toCharArray());

                NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
                Bitmap theNewImage = byteArrayToBitmap(b);
                bigPictureStyle.bigPicture( theNewImage );

                bigPictureStyle.setSummaryText(message);
                notificationBuilder.setStyle(bigPictureStyle);
            }
            Notification notification = notificationBuilder.build();

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
            notificationManager.notify(notificationId, notification);
        }
    }

    public void showNotificationMoveScreen(Context context,String message,String screen,int itemMax,String imageHex,int notificationId) throws DecoderException {
        // parseInt throws NumberFormatException for a non-numeric screen. The switch has only its
        // default branch, so every number takes the same path.
        int screenNum = Integer.parseInt(screen);
        Intent notificationIntent = new Intent(context, AppMainActivity.class);
        PendingIntent contentIntent;
        switch (screenNum){
            default:
                notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                notificationIntent.putExtra("move_screen",screenNum);
                // For supply-detail screens the item limit is added together with the fixed name
                // test.
                if(ScreenNumMQTTNotification.checkSupplyDetailScreen(screenNum)){
                    notificationIntent.putExtra("supply_max",itemMax);
                    notificationIntent.putExtra("supply_name","test");
                }
                // Request code 0 and an identical target mean all calls share one PendingIntent,
                // and the latest call overwrites its extras.
                contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context)
                        .setSmallIcon(R.drawable.notification)
                        .setContentTitle("ViewCar")
                        .setContentText(message)
                        .setAutoCancel(true)
                        .setContentIntent(contentIntent)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                        .setWhen(System.currentTimeMillis())
                        .setTicker(message);

                if (imageHex != null) {
                    NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
                    byte b[] = Hex.decodeHex(imageHex.toCharArray());
                    Bitmap theNewImage = byteArrayToBitmap(b);
                    bigPictureStyle.bigPicture(theNewImage);
                    bigPictureStyle.setSummaryText(message);
                    notificationBuilder.setStyle(bigPictureStyle);
                }
                Notification notification = notificationBuilder.build();
                NotificationManager notificationManager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
                notificationManager.notify(notificationId, notification);
                break;
        }
    }

    /**
     * Unlike the String overload, this one uses the per-message count as the request code, so each
     * notification keeps its own PendingIntent and extras. The same count also serves as the
     * notification id.
     */
    public void showNotificationMoveScreen(Context context, PushVO pushVO, int count) throws DecoderException {
        Log.d(TAG,"showNotificationMoveScreen start : pushVO.getMenuId() : "+pushVO.getMenuId());
        int screenNum = pushVO.getMenuId();
        String message = pushVO.getMsg();
        Intent notificationIntent = new Intent(context, AppMainActivity.class);
        PendingIntent contentIntent;


                notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                notificationIntent.putExtra("move_screen",screenNum);
                if(ScreenNumMQTTNotification.checkSupplyDetailScreen(screenNum)){
                    // The item maximum arrives as text. The literal string null maps to -1 and
                    // adds no name or index; otherwise the text is parsed, so 12 becomes
                    // supply_max 12 along with the item name and index.
                    if(pushVO.getItemMax().equals("null")){
                        notificationIntent.putExtra("supply_max",-1);
                    }
                    else {
                        notificationIntent.putExtra("supply_max", Integer.parseInt(pushVO.getItemMax()));
                        notificationIntent.putExtra("supply_name",pushVO.getItemNm());
                        notificationIntent.putExtra("supply_index",pushVO.getItemIdx());

                    }
                }
                contentIntent = PendingIntent.getActivity(context, count, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context)
                        .setSmallIcon(R.drawable.notification)
                        .setContentTitle("ViewCar")
                        .setContentText(message)
                        .setAutoCancel(true)
                        .setContentIntent(contentIntent)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                        .setWhen(System.currentTimeMillis())
                        .setTicker(message);
      
                // Checks hasImg rather than testing getImg for null before decoding the hex
                // picture.
                if ( pushVO.hasImg() ){
                    NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
                    byte b[] = Hex.decodeHex(pushVO.getImg().toCharArray());
                    Bitmap theNewImage = byteArrayToBitmap(b);
                    bigPictureStyle.bigPicture(theNewImage);
                    bigPictureStyle.setSummaryText(message);
                    notificationBuilder.setStyle(bigPictureStyle);
                }
                Notification notification = notificationBuilder.build();
                NotificationManager notificationManager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
                notificationManager.notify(count, notification);
        Log.d(TAG,"showNotificationMoveScreen end");
    }



	/**
	 * Tears down in order: drop the ECU task, leave the front end, stop the monitors, unbind,
	 * remove the receiver and close MQTT. It then arms the restart alarm, which onCreate cancels
	 * when the service comes back.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
        FileLog.debug("VehicleMonitorService onDestroy");
		Log.d(TAG,"VehicleMonitorService onDestroy");
		
		theECUCheckTask = null;
		if(theVIFrontEndService != null)
			theVIFrontEndService.unRegister(this);
		stopDrivingMonitor();
		unbindService(mFrontServiceConnection);
		unregisterReceiver(mBroadcastReceiver);
		if (client != null) {
			try {
				// disconnect is attempted only on a connected client, while close runs in either
				// case.
				if (client.isConnected())
					client.disconnect();
				client.close();
			} catch (MqttException e) {
				e.printStackTrace();
			}
		}
        // Fires at once and then every six hours on the elapsed-realtime clock, a clock that does
        // not wake the device.
        registerRestartAlarm();
        AvoidSmartManagerReceiver.registerMonitorOverMonitor(this);
	}

	/**
	 * START_STICKY asks the system to re-create the service after it is killed; the intent itself
	 * is ignored.
	 */
	@Override
	public int onStartCommand (Intent intent, int flags, int startId)
	{
		return START_STICKY;
	}

	/**
	 * Clients receive VehicleMonitorServiceBinder, whose getService hands back this instance.
	 */
	@Override
	public IBinder onBind(Intent arg0) {

		return mBinder;
	}
	
	/**
	 * Called by the front end when the link drops. It halts ECU polling, stops monitoring only
	 * when auto monitoring is enabled, and forces the closed state through decideConnectedState so
	 * that listeners see a disconnect edge when the ECU was open. Last, it drops navigation if it
	 * is up.
	 */
	@Override
	public void onDisconnected() {
		Log.d(TAG,"onDisconnected");
		stopConnectionAttempts();
		boolean bAutoStart = GlobalPrefernceUtil.getAutoDrivingMontoring(this);
		if(bAutoStart)
			stopDrivingMonitor();
		
		decideConnectedState(ECUStatusTask.ECUSTATUS_ECM_CLOSE);
		if(theVIManager.theVIFrontEndService.isNavigationConnected()  ){
        	theVIManager.theVIFrontEndService.disConnectNavigation();
        }
	}

	/**
	 * Only creates the ECUStatusTask on first use; an existing task is kept as it is.
	 */
	private void resetIgnitioncheckAttempts(long delay, long period) {
		
		{
			if(theECUCheckTask == null)
				theECUCheckTask = new ECUStatusTask(this);
			
		}
	}
	
	/**
	 * Stops the ECU task when ecuTaskThread is set, zeroes the attempt counter and wakes a waiter
	 * on mDeviceChanged.
	 */
	protected void stopConnectionAttempts() {
		if(ecuTaskThread != null){
			theECUCheckTask.stopTask();
		}
	
		mReIgnitionCheckAttempts = 0;
		mECUConnectionLock.writeLock().lock();
		mDeviceChanged.signal();
		mECUConnectionLock.writeLock().unlock();
	}
	
	/**
	 * Makes sure an ECU task exists, then restarts monitoring when auto monitoring is on, unless
	 * ACTION_MONITOR_STOP has set forceStop.
	 */
	@Override
	public void onConnected() {
		Log.d(TAG,"onConnected");
		
		resetIgnitioncheckAttempts(ecucheck_delay,ecucheck_period);
		boolean bAutoStart = GlobalPrefernceUtil.getAutoDrivingMontoring(this);
		if(bAutoStart && !forceStop)
			startDrivingMonitor();
	}
	
	public void resetIgnitioncheckAttempts()
	{
		resetIgnitioncheckAttempts(ecucheck_delay,ecucheck_period);
	}
	
	/**
	 * Reads the shared static state, so it works without an instance; only the open value counts
	 * as connected.
	 */
	public static boolean isECUConnected()
	{
		return ECU_CONNECTED_STATUS.get() == ECUStatusTask.ECUSTATUS_ECM_OPEN;
	}
	
	/**
	 * Adds the listener, then on a new thread calls OnECUConnected or OnECUDisConnected to match
	 * the current state, so a listener added late still learns the state that already holds.
	 */
	public void registerMonitorCallBack(final IVehicleMonitorListenter listener)
	{
		
		if(mNotifier != null)
		{
			mNotifier.register(listener);
		}
		
		
		// tell the new listener the current ECU state
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				if(VehicleMonitorService.ECU_CONNECTED_STATUS.get() == ECUStatusTask.ECUSTATUS_ECM_OPEN)
					listener.OnECUConnected();
				if(VehicleMonitorService.ECU_CONNECTED_STATUS.get() == ECUStatusTask.ECUSTATUS_ECM_CLOSE)
					listener.OnECUDisConnected();
				
			}
		}).start();
	}
	
	/**
	 * Removes the listener, and does nothing when the notifier is null.
	 */
	public void unregisterMonitorCallBack(final IVehicleMonitorListenter listener)
	{
		if(mNotifier != null)
		{
			mNotifier.unregister(listener);
		}
	}
	
	/**
	 * False until the front end is bound; after that it reflects the front end's own link state.
	 */
	public boolean isConnected()
	{
		if(theVIFrontEndService != null)
			return theVIFrontEndService.isConnected();
		else
		return false;
	}

	

	
	public boolean isECUDisconnected()
	{
		return checkDisconnected;
	}
	
	/**
	 * The sensor monitor starts only if it is idle. The GPS monitor is stopped first and started
	 * again if the stop left it idle, so a second call restarts GPS monitoring.
	 */
	public void startDrivingMonitor()
	{
		if( theDrivingSensorMonitor != null && !theDrivingSensorMonitor.isRunning() )
			theDrivingSensorMonitor.start();
		
		if(theGPSMonitor != null)
		{
			theGPSMonitor.stop();
			if(!theGPSMonitor.isRunning())
				theGPSMonitor.start();
		}
		
	}
	
	/**
	 * Same steps as startDrivingMonitor. decideConnectedState calls this whenever the previous
	 * state was open.
	 */
	public void forceInvokeDrivingMonotor()
	{
		if( theDrivingSensorMonitor != null && !theDrivingSensorMonitor.isRunning() )
			theDrivingSensorMonitor.start();
		
		if(theGPSMonitor != null)
		{
			theGPSMonitor.stop();
			if(!theGPSMonitor.isRunning())
				theGPSMonitor.start();
		}
	}
	
	
	/**
	 * Each monitor stops only when it exists and is running, so calling this with nothing running
	 * does nothing.
	 */
	public void stopDrivingMonitor()
	{
		
		if( theDrivingSensorMonitor != null && theDrivingSensorMonitor.isRunning() )
			theDrivingSensorMonitor.stop();
		
		if( theGPSMonitor != null && theGPSMonitor.isRunning())
			theGPSMonitor.stop();
		
	}
	
	/**
	 * Only a running sensor monitor is adjusted. The value passed here is 10000, against 500 in
	 * MaskeFastDrivingMonitor.
	 */
	public void MaskeSlowDrivingMonitor()
	{
		if( theDrivingSensorMonitor != null && theDrivingSensorMonitor.isRunning() )
		{
			theDrivingSensorMonitor.setFollingSleepTime(10000);
			Log.d(TAG,"MaskeSlowDrivingMonitor");
		}
	}
	
	public void MaskeFastDrivingMonitor()
	{
		if( theDrivingSensorMonitor != null && theDrivingSensorMonitor.isRunning() )
		{
			theDrivingSensorMonitor.setFollingSleepTime(500);
			Log.d(TAG,"MaskeFastDrivingMonitor");
		}
	}
	
	/**
	 * Monitors and ECU polling stop before the front end is told to stop. stopSelf comes last and
	 * leads to onDestroy, which arms the restart alarm.
	 */
	private void remoteStop(Context context)
	{
		stopDrivingMonitor();
		if (theECUCheckTask != null)
			theECUCheckTask.stopTask();
		theVIFrontEndService.remoteStopService();
		stopSelf();
	}
	
	public void DrivingMonitorWithFast()
	{
	    MaskeFastDrivingMonitor();
	}
	    
	/**
	 * Stops monitoring now and restarts it later in slow mode.
	 */
	public void stallDrivingMonitor()
	{
		stopDrivingMonitor();
        // restart in slow mode after one minute
        Handler mHandle = new Handler();
        mHandle.postDelayed(new Runnable() {
            @Override
            public void run() {
                startDrivingMonitor();
                MaskeSlowDrivingMonitor();
            }
        }, 60000);
		
	}

	/**
	 * Reused parsers for ECU open replies and ECU connection notices; receive adds each matching
	 * buffer to their result lists.
	 */
	ECUOpenStatus theECUConnectCommand = new ECUOpenStatus();
	EcuConnectionNoti theECUConnectNotiCommand = new EcuConnectionNoti();
	
	/**
	 * Acts as an edge detector for the ECU state. The new value is stored, forced to closed when
	 * the front-end link is down, then compared with PREV: closed-to-open runs the connect work,
	 * and any call with PREV open re-invokes the monitors, adding the disconnect work when the new
	 * state is not open. For example, PREV open with state closed runs forceInvoke plus both
	 * disconnect threads, while PREV closed with state closed only updates PREV.
	 */
	public void decideConnectedState(int state )
	{
		// The real-time upload flag is refreshed and pushed to the GPS monitor on every call,
		// before any edge handling.
		getMonitorPreferenceSetting();
		
		if(theGPSMonitor!=null)
			theGPSMonitor.isRealTimeServersync = bREALTIME_TDR_UPLOAD;
		
		// Any value other than the open code collapses to closed.
		if(state == ECUStatusTask.ECUSTATUS_ECM_OPEN)
			ECU_CONNECTED_STATUS.set(ECUStatusTask.ECUSTATUS_ECM_OPEN);
		else
			ECU_CONNECTED_STATUS.set(ECUStatusTask.ECUSTATUS_ECM_CLOSE);
		
		if(!theVIFrontEndService.isConnected())	// VI 와의 연결이 끊어진 상태이라면
		{
			// 강제로 끊어진 차량처리를 해준다.
			ECU_CONNECTED_STATUS.set(ECUStatusTask.ECUSTATUS_ECM_CLOSE);
		}
		
		if(ECU_CONNECTED_STATUS_PREV.get() != ECUStatusTask.ECUSTATUS_ECM_OPEN && ECU_CONNECTED_STATUS.get() == ECUStatusTask.ECUSTATUS_ECM_OPEN)
		{
			
			mECUConnectionLock.writeLock().lock();
			mDeviceChanged.signal();
			mECUConnectionLock.writeLock().unlock();
			
			
			
			// Sound and navigation connect run on their own thread so the caller is not held up.
			new Thread(
					new Runnable() {
						
						@Override
						public void run() {
							
							SharedPreferences savedPref = PreferenceManager.getDefaultSharedPreferences(VehicleMonitorService.this);
                            SharedPreferences.Editor editor = savedPref.edit();

							// The sound plays only while the preference is true, and writing false
							// afterwards makes later connections skip it.
							mSoundStart = savedPref.getBoolean(SOUND_START, true);
							if(mSoundStart){
								Log.d(TAG, "jejang :1 sound_start : " + mSoundStart);
								Tools.playRingtone(VehicleMonitorService.this, ViewCarRingtoneManager.APP_ECU_CONNECTED_SOUND_NAME, "sound_ecu_connection_yes_no");
								Tools.saveDataToPreference(editor, SOUND_START, false);
								mSoundStart = savedPref.getBoolean(SOUND_START, true);
								Log.d(TAG, "jejang :2 sound_start : " + mSoundStart);
							}else {
								Log.d(TAG, "jejang :1 sound_start : " + mSoundStart);
							}
							theVIManager.theVIFrontEndService.connectNavigation();
						}
					}
					
				).start();
			
			
			
			// This second connect thread sends the stored VID password of the selected vehicle and
			// records whether GPS was enabled at trip start. It then notifies listeners, reports
			// the connection to the server and switches the widget to its connected image.
			new Thread(
				new Runnable() {
					
					@Override
					public void run() {
	
						MVehicleInfo mVehicle = VIDSharedPreference.getInstance(VehicleMonitorService.this).getSelectedVehicleInfo();
						if(mVehicle != null){
							int vehicleID = mVehicle.getId();
							String vidPassword = VIDSharedPreference.getInstance(VehicleMonitorService.this).getVIDeviceByVehicleID(vehicleID).getVidPassword();

							// The password string is sent as its bytes in the platform default
							// charset.
							theVIManager.postOBDCommand(new ValidatePassword(vidPassword.getBytes()));
						}
						LocationManager manual = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
						boolean statusOfGPS = manual.isProviderEnabled(LocationManager.GPS_PROVIDER);
						
						
						theCurrentTripLisnter.setStartGPS(statusOfGPS);
						mNotifier.propagateECUConnection();

                        sendECUConneted();
                        changeWidgetECUConnected();
					}
				}
				
			).start();
		}
		
		// Runs whenever the previous state was open, including open-to-open, so the monitors are
		// re-invoked on every repeated open report.
		if(ECU_CONNECTED_STATUS_PREV.get() == ECUStatusTask.ECUSTATUS_ECM_OPEN )
		{
			forceInvokeDrivingMonotor();
			if(ECU_CONNECTED_STATUS.get() != ECUStatusTask.ECUSTATUS_ECM_OPEN)
			{
				
				mECUConnectionLock.writeLock().lock();
				mDeviceChanged.signal();
				mECUConnectionLock.writeLock().unlock();
				
				
				new Thread(
				new Runnable() {
					
					@Override
					public void run() {
						Tools.playRingtone(VehicleMonitorService.this, ViewCarRingtoneManager.APP_ECU_DISCONNECTED_SOUND_NAME,  "sound_ecu_disconnection_yes_no");
						
						theVIManager.theVIFrontEndService.disConnectNavigation();
					}
				}
				
				).start();
				
				// checkDisconnected is true only around propagateECUDisConnection, so a listener
				// that calls isECUDisconnected can see that the disconnect is in progress.
				new Thread(
						new Runnable() {
							
							@Override
							public void run() {
								checkDisconnected= true;
								
								
								LocationManager manual = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
								boolean statusOfGPS = manual.isProviderEnabled(LocationManager.GPS_PROVIDER);
								
								
								theCurrentTripLisnter.setEndGPS(statusOfGPS);
								mNotifier.propagateECUDisConnection();
								checkDisconnected = false;

								saveParkingLocation();
                                changeWidgetECUDisConnected();
							}
						}
						
				).start();

				
			}
			
		}
		
		
		// Updated last so that both edge checks above compare against the state from the previous
		// call.
		ECU_CONNECTED_STATUS_PREV.set(ECU_CONNECTED_STATUS.get());
	}
	/**
	 * Bound clients cast the IBinder they receive to this class and call getService to reach the
	 * service instance directly.
	 */
	public class VehicleMonitorServiceBinder extends Binder {
		public VehicleMonitorService getService() {
            return VehicleMonitorService.this;
        }
    }
	/**
	 * Fetches the result for the finished command and hands it to all listeners first, then
	 * handles the job types this service acts on; a null result is ignored.
	 */
	@Override
	public void OnOBDResult(int command_id) {
		JobResult aREsult = theVIManager.getTheJobResult(command_id);
		if(aREsult != null)
		{
			mNotifier.onJobResult(null, aREsult);
			// ECU open status
			if(aREsult.jobID == IJob.JOB_ECU_OPEN_STATUS )
			{
				JobResult.ECUOpenStatusJobResult theREsult = (JobResult.ECUOpenStatusJobResult)aREsult;
				Log.d(TAG,"ecustatus = " + theREsult.ecustatus );
				{
					decideConnectedState(theREsult.ecustatus);
				}
			}
			
			// driving info (speed, rpm)
			if(aREsult.jobID == IJob.JOB_GET_DINFO )
			{
				JobResult.GetDINFOJobResult theREsult = (JobResult.GetDINFOJobResult)aREsult;
				if(theAnalyTics != null)
				{
					// Speed and its timestamp go to analytics before the acceleration is read, so
					// the value returned reflects this sample.
					theAnalyTics.inputSpeed(theREsult.speed, theREsult.checkDate.getTime());
					RelativeAccCalc.AccValue aAccel = theAnalyTics.getAccelValue();
					
					if(theGPSMonitor != null)
					{
						// The current trip listener's trip id tags the sample handed to the GPS
						// monitor.
						int iTripID =  theCurrentTripLisnter.getTripId();
						
						theGPSMonitor.inputMonitorValue(aAccel, theREsult.speed, theREsult.rpm,iTripID);
					}
					
				}
				
			}
			
			// sudden acceleration / braking notification
			if(aREsult.jobID == IJob.JOB_SDUEEN_NOTIINFO)
			{
				// Sudden events feed both analytics and the GPS monitor. The GPS sample carries
				// only the current speed, no acceleration and rpm 0, and procHandler runs right
				// after the sudden value is stored.
				JobResult.GetSuddenNotificationResult theREsult = (JobResult.GetSuddenNotificationResult)aREsult;
				SuddenValueModel thsSuddeNValue = new SuddenValueModel();
				thsSuddeNValue.sudden_mark = theREsult.suddenMake;
				thsSuddeNValue.fAccelValue = theREsult.accVaue;
				thsSuddeNValue.fPreSpeed = theREsult.preSpeed;
				thsSuddeNValue.fCurSpeed = theREsult.curSpeed;
				if(theAnalyTics != null)
				{
					theAnalyTics.inputSuddenValue(thsSuddeNValue);
				}
				if(theGPSMonitor != null)
				{
					int iTripID =  theCurrentTripLisnter.getTripId();
					theGPSMonitor.inputMonitorValue(null, theREsult.curSpeed, 0f, iTripID);
					
					theGPSMonitor.inputSuddenValue(thsSuddeNValue);
					
					theGPSMonitor.procHandler();
				}
			}
			
			// airbag detection
			if(aREsult.jobID == IJob.JOB_AIRBAG_DETECTION_JOB )
			{
				Log.d(TAG,"JOB_AIRBAG_DETECTION_JOB ");
				JobResult.AirBagDetectionJobResult theREsult = (JobResult.AirBagDetectionJobResult)aREsult;
				// Only a successful detection sends the SOS message.
				if(theREsult.success)
				{
					Log.d(TAG,"AirBagDetectionJobResult theREsult.success == true");
					AppUIControl theUI = new AppUIControl(theVIFrontEndService);
					theUI.sendSOSMessageBYUI();
				}
			}

            // firmware version read
            if(aREsult.jobID == IJob.JOB_READ_FW && aREsult.success)
            {
                // Only successful firmware reads reach here; the version name is stored on the
                // current trip listener.
                JobResult.ReadFWJobResult dResult = (JobResult.ReadFWJobResult) aREsult;
                String strFWVersion = dResult.FWName;
                theCurrentTripLisnter.setFirmwareVersion(strFWVersion);

            }
		}
	}
	
	/**
	 * Falls back to true when the key has never been saved.
	 */
	public void getMonitorPreferenceSetting()
	{
		bREALTIME_TDR_UPLOAD = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("enable_realtime_tdr_upload",true);
	}

	/**
	 * Raw messages from the front end are checked against both ECU parsers. A match becomes a
	 * JOB_ECU_OPEN_STATUS result that carries the first formatted byte as ecustatus and is handed
	 * to theVIManager.onOBDResult.
	 */
	@Override
	public void receive(VehicleMessage value) {
		byte outBuffer[] = value.mBuffer.toByteArray();
		if(outBuffer != null)
		{
			if(theECUConnectCommand.checkResultWithSubCommand(outBuffer))
			 {
				 JobResult.ECUOpenStatusJobResult resultMsg =  (JobResult.ECUOpenStatusJobResult)JobResult.makeJobResult(IJob.JOB_ECU_OPEN_STATUS, 1, true);
				 theECUConnectCommand.resultList.add(outBuffer);
				 byte bResult[] = theECUConnectCommand.getFormattedResult();
				 resultMsg.ecustatus = bResult[0];
				 resultMsg.initSuccess = true;
				 resultMsg.success = true;
				 theVIManager.onOBDResult(resultMsg);
			 }

            if(theECUConnectNotiCommand.checkResultWithSubCommand(outBuffer))
            {
                Log.d(TAG,"theECUConnectNotiCommand  ");
                JobResult.ECUOpenStatusJobResult resultMsg =  (JobResult.ECUOpenStatusJobResult)JobResult.makeJobResult(IJob.JOB_ECU_OPEN_STATUS, 1, true);
                theECUConnectNotiCommand.resultList.add(outBuffer);
                byte bResult[] = theECUConnectNotiCommand.getFormattedResult();
                // A connection notice whose formatted result is null ends processing of this
                // message.
                if (bResult == null)
                    return;
                resultMsg.ecustatus = bResult[0];
                resultMsg.initSuccess = true;
                resultMsg.success = true;
                theVIManager.onOBDResult(resultMsg);
            }
		}
	}
	
	 /**
	  * Uses the same target class, action and request code as unregisterRestartAlarm, so the
	  * cancel there matches this PendingIntent.
	  */
	 private void registerRestartAlarm(){

		 am = (AlarmManager)getSystemService(Context.ALARM_SERVICE);

		 // Starting at the current elapsed time makes the first broadcast fire at once.
		 long firstTime = SystemClock.elapsedRealtime();

		 Intent AlarmIntent = new Intent(getApplicationContext(), AlarmStartReceiver.class);
		 AlarmIntent.setAction("VehicleMonitorService.restart");
		 PendingIntent sender = PendingIntent.getBroadcast(getApplicationContext(), 0, AlarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		 am.setRepeating(AlarmManager.ELAPSED_REALTIME, firstTime, (6 * 60 * 60 * 1000), sender); // every 6 hours
	 }
	 
	 /**
	  * Cancels both the PendingIntent and the alarm. getBroadcast creates a PendingIntent when
	  * none exists, so this also runs when no alarm was set.
	  */
	 private void unregisterRestartAlarm(){
		 
		 am = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
		 Intent AlarmIntent = new Intent(getApplicationContext(), AlarmStartReceiver.class);
		 AlarmIntent.setAction("VehicleMonitorService.restart");
		 PendingIntent sender = PendingIntent.getBroadcast(getApplicationContext(), 0, AlarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		 
		 sender.cancel();
		 am.cancel(sender);
	 }

    /**
     * Connects navigation if needed to get the latest location. With a location it reports the
     * disconnect with coordinates, stores the parking spot and time in the preference file named
     * after the selected vehicle's plate, and then disconnects navigation. Without a location
     * nothing is stored and navigation is left as it is.
     */
    public void saveParkingLocation(){
        if(theVIManager.theVIFrontEndService.isNavigationConnected() == false){
            theVIManager.theVIFrontEndService.connectNavigation();
        }
        Location latestLocation = theVIFrontEndService.getLatestLocation();
        if(latestLocation != null){
            sendECUDisConnetedWithLocation(String.valueOf(latestLocation.getLatitude()),String.valueOf(latestLocation.getLongitude())) ;
            MVehicleInfo mVehicle = VIDSharedPreference.getInstance(VehicleMonitorService.this).getSelectedVehicleInfo();
            
            Context mContext = getApplicationContext();
            if(mVehicle != null && latestLocation != null ) {

                String latitude = String.valueOf(latestLocation.getLatitude());
                String longitude = String.valueOf(latestLocation.getLongitude());
                String selectedVehiclePlateName  = mVehicle.getPlatename();
                SharedPreferences sPref = mContext.getSharedPreferences(selectedVehiclePlateName, Context.MODE_PRIVATE);
                SharedPreferences.Editor sEditor = sPref.edit();

                sEditor.putString("parkingLatitude",latitude);
                sEditor.putString("parkingLongtude",longitude);

                latestLocation.getTime();
                Calendar cal = Calendar.getInstance();
                // Calendar months start at zero, hence the +1, and every field is zero padded. For
                // example, MONTH 0 and day 5 give 01-05 in the date, and 9:03:07 gives 09:03:07.
                String dateToString = String.format("%04d-%02d-%02d", cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH));
                String timeToString = String.format("%02d:%02d:%02d", cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), cal.get(Calendar.SECOND));
                // The display string holds month/day and weekday, a line break, then the AM/PM
                // marker and a 12-hour time, all in the default locale.
                SimpleDateFormat sdf1 = new SimpleDateFormat("MM/dd EEE\na hh:mm" );
                sdf1.setTimeZone( cal.getTimeZone() );
                String dateAndTimeToString = sdf1.format(cal.getTime());

                sEditor.putString("parKingDay",dateToString);
                sEditor.putString("parKingTime",timeToString);
                sEditor.putString("parKingDayAndTime",dateAndTimeToString);
                // commit writes synchronously; here it runs on the disconnect worker thread.
                sEditor.commit();
            }
            theVIManager.theVIFrontEndService.disConnectNavigation();
        }
    }

    /**
     * Updates every placed ViewCarWidgetProvider widget, changing only the on/off button image;
     * the disconnected variant below differs only in the drawable.
     */
    private void changeWidgetECUConnected(){
        Log.d(TAG,"changeWidgetECUConnected");
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getApplicationContext());
        RemoteViews remoteView = new RemoteViews(getPackageName(), R.layout.v2_widget_layout);
        ComponentName widget = new ComponentName(getApplicationContext(), ViewCarWidgetProvider.class);

        remoteView.setImageViewResource(R.id.widget_bt_on_off, R.drawable.widget_bt_on);
        appWidgetManager.updateAppWidget(widget, remoteView);

    }
    private void changeWidgetECUDisConnected(){
        Log.d(TAG,"changeWidgetECUConnected");
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getApplicationContext());
        RemoteViews remoteView = new RemoteViews(getPackageName(), R.layout.v2_widget_layout);
        ComponentName widget = new ComponentName(getApplicationContext(), ViewCarWidgetProvider.class);

        remoteView.setImageViewResource(R.id.widget_bt_on_off, R.drawable.widget_bt_off);
        appWidgetManager.updateAppWidget(widget, remoteView);

    }
    /**
     * Runs on its own thread. Nothing is sent when no vehicle is selected or the network is not
     * usable, and send failures are only printed.
     */
    private void sendECUConneted(){
        new Thread(
                new Runnable() {
                    @Override
                    public void run() {
                        if(getApplicationContext() != null){
                            OnceMQTTComms theNetworkService = new OnceMQTTComms(getApplicationContext());
                            MVehicleInfo mInfo = VIDSharedPreference.getInstance(getApplicationContext()).getSelectedVehicleInfo();
                            if(mInfo != null){
                                MVIDevice mDevice = VIDSharedPreference.getInstance(getApplicationContext()).getVIDeviceByVehicleID(mInfo.id);
                                String vidCode = mDevice.getVidecode();

                                if(theNetworkService.isUsableNetwork(getApplicationContext()))
                                {
                                    try {
                                        theNetworkService.sendingEcuConnectFlag(vidCode,mInfo.getPlatename());
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    } catch (MqttException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }

                        }

                    }
                }

        ).start();
    }
    /**
     * After reporting the disconnect with coordinates, it looks up an address for them and stores
     * it as parking_address in the plate's preference file. The coordinate strings are parsed back
     * into doubles for that lookup.
     */
    private void sendECUDisConnetedWithLocation(final String latitude, final String longitude){
        new Thread(
                new Runnable() {
                    @Override
                    public void run() {
                        if(getApplicationContext() != null){
                            OnceMQTTComms theNetworkService = new OnceMQTTComms(getApplicationContext());
                            MVehicleInfo mInfo = VIDSharedPreference.getInstance(getApplicationContext()).getSelectedVehicleInfo();
                            if(mInfo != null){
                                MVIDevice mDevice = VIDSharedPreference.getInstance(getApplicationContext()).getVIDeviceByVehicleID(mInfo.id);
                                String vidCode = mDevice.getVidecode();
                                SharedPreferences plateNumPref = VehicleMonitorService.this.getApplicationContext().getSharedPreferences(mInfo.platename, Context.MODE_PRIVATE);
                                if(theNetworkService.isUsableNetwork(getApplicationContext()))
                                {
                                    try {
                                        theNetworkService.sendingEcuDisconnectFlag(vidCode,mInfo.getPlatename(),latitude,longitude);

                                        String address = theNetworkService.getCurrentNominatumAddrssLang(Double.valueOf(latitude),Double.valueOf(longitude));
                                        Tools.saveDataToPreference(plateNumPref.edit(), "parking_address", address);
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    } catch (MqttException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }

                        }

                    }
                }

        ).start();
    }
    /**
     * Schedules AlarmBTOnOffReceiver daily on the wall clock at 01:00, moving the first trigger to
     * the next day when the hour field read exceeds 1. Calendar's lenient default rolls an
     * overflow forward, so day 31 plus one becomes the 1st of the next month.
     */
    public void registerBTOnOffReceiver(){
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int hour = calendar.get(Calendar.HOUR);
        if(hour > 1)
            day = day + 1;
        calendar.set(year,month,day,1,0);
        long firstTime = calendar.getTimeInMillis();
        am = (AlarmManager)getSystemService(Context.ALARM_SERVICE);

        Intent AlarmIntent = new Intent(getApplicationContext(), AlarmBTOnOffReceiver.class);
        AlarmIntent.setAction("BTOnOff");
        PendingIntent sender = PendingIntent.getBroadcast(getApplicationContext(), 0, AlarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // RTC alarms do not wake the device; a trigger missed while the device sleeps fires at the
        // next wake.
        am.setRepeating(AlarmManager.RTC, firstTime, (24 * 60 * 60 * 1000), sender);
    }

    private void unregisterBTOnOffReceiver(){
        am = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
        Intent AlarmIntent = new Intent(getApplicationContext(), AlarmBTOnOffReceiver.class);
        AlarmIntent.setAction("BTOnOff");
        PendingIntent sender = PendingIntent.getBroadcast(getApplicationContext(), 0, AlarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        sender.cancel();
        am.cancel(sender);
    }

    /**
     * Sets a daily wall-clock alarm for StartTDRUploadReceiver whose first trigger is the current
     * time.
     */
    public void registerTDRUploadReceiver(){
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int hour = calendar.get(Calendar.HOUR);
        if(hour > 4)
            day = day + 1;
        calendar.set(year,month,day,4,0);
        long firstTime = calendar.getTimeInMillis();
        am = (AlarmManager)getSystemService(Context.ALARM_SERVICE);

        Intent AlarmIntent = new Intent(getApplicationContext(), StartTDRUploadReceiver.class);
        AlarmIntent.setAction("StartTDRUpload");
        PendingIntent sender = PendingIntent.getBroadcast(getApplicationContext(), 0, AlarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        long testTime = System.currentTimeMillis();
        am.setRepeating(AlarmManager.RTC, testTime, (24*60*60*1000), sender);
    }

    private void unregisterTDRUploadReceiver(){
        am = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
        Intent AlarmIntent = new Intent(getApplicationContext(), StartTDRUploadReceiver.class);
        AlarmIntent.setAction("StartTDRUpload");
        PendingIntent sender = PendingIntent.getBroadcast(getApplicationContext(), 0, AlarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        sender.cancel();
        am.cancel(sender);
    }

    /**
     * Sets a daily wall-clock alarm for AvoidSmartManagerReceiver at 02:00, moved to the next day
     * when the hour field read exceeds 2; onCreate cancels the old one before calling this.
     */
    public void registerAvoidSmartManagerReceiver(){
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int hour = calendar.get(Calendar.HOUR);
        if(hour > 2)
            day = day + 1;

        calendar.set(year, month, day, 2, 0);
        long firstTime = calendar.getTimeInMillis();
        am = (AlarmManager)getSystemService(Context.ALARM_SERVICE);

        Intent AlarmIntent = new Intent(getApplicationContext(), AvoidSmartManagerReceiver.class);
        AlarmIntent.setAction("StartAvoidSmartManager");
        PendingIntent sender = PendingIntent.getBroadcast(getApplicationContext(), 0, AlarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        am.setRepeating(AlarmManager.RTC, firstTime, (24*60*60*1000), sender);
    }

    private void unregisterAvoidSmartManagerReceiver(){
        am = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
        Intent AlarmIntent = new Intent(getApplicationContext(), AvoidSmartManagerReceiver.class);
        AlarmIntent.setAction("StartAvoidSmartManager");
        PendingIntent sender = PendingIntent.getBroadcast(getApplicationContext(), 0, AlarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        sender.cancel();
        am.cancel(sender);
    }

	private String getTag() {
        return TAG;
    }

    /**
     * Static so the system can instantiate it for the alarm broadcast; it only logs when the
     * action is BTOnOff.
     */
    public static class AlarmBTOnOffReceiver extends BroadcastReceiver {
        public final String TAG = AlarmBTOnOffReceiver.class.getName();

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG,"AlarmBTOnOffInNightReceiver onReceive");
            if(intent.getAction().equals("BTOnOff")){
                Log.d(TAG,"AlarmBTOnOffReceiver BTOnOff");
            }
        }
    }

}
