/*
 * Wraps a bound remote VehicleService for in-process clients and passes its callbacks on to local
 * listener sinks. On creation it loads the selected vehicle and its device through
 * VIDSharedPreference, then starts and binds the remote service. It also creates a location source
 * whose callbacks are sent on to the navigation listeners. When the binding arrives,
 * onServiceConnected registers the message and connection stubs, passes mDevice.getVidmacaddress()
 * to the remote side, and signals waitUntilBound callers through a shared lock and condition.
 * Commands go out through send. Replies come back through the message stub into
 * mVIMessageNotifier, where request callers wait on a BlockingMessageListener.
 */
package kr.co.telvovo.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import kr.co.telvovo.datasource.DataSinkException;
import kr.co.telvovo.service.navigation.INativeLocationSource;
import kr.co.telvovo.service.navigation.INavigationListener;
import kr.co.telvovo.service.navigation.INavigationSourceCallback;
import kr.co.telvovo.service.navigation.NavigationCallBackSink;
import kr.co.telvovo.service.navigation.OlderLocationSource;
import kr.co.telvovo.vi.job.AbstractJob;
import kr.co.telvovo.vi.job.VIFrontConnectionCallbackSink;
import kr.co.telvovo.vi.job.VIFrontConnectionListener;
import kr.co.telvovo.vi.job.VIJobManager;
import kr.co.telvovo.vi.job.VIMessageCallbackSink;
import kr.co.telvovo.vi.job.VIVMessageListener;
import kr.co.telvovo.viewcar.LogMgt;
import kr.co.telvovo.viewcar.db.SQLHelper;
import kr.co.telvovo.viewcar.model.MVIDevice;
import kr.co.telvovo.viewcar.model.MVehicleInfo;
import kr.co.telvovo.viewcar.suz.corp.config.V2PersonalPrefer;
import kr.co.telvovo.viewcar.suz.corp.config.VIDSharedPreference;
import kr.co.telvovo.viewcar.tools.Tools;

/**
 * Provide a simplified interface to remote {@link VehicleService} usage that
 * requires it to be bound via an {@link IBinder}.
 * <p>
 * Upon creation, the {@link VehicleFrontEndService} automatically binds to the
 * {@link VehicleService}.
 */
@SuppressLint("NewApi")
public class VehicleFrontEndService extends Service {
	private static final String TAG = "VehicleFrontEndService";
	/**
	 * Filled in by initPersonInfo. vidCode and plateNumber keep their previous values when no
	 * device is found. Being static, they are shared by every instance of this class.
	 */
	static String vidCode = "";
	static String plateNumber = null;
	static String mobilePhone = null;
	public static final int DOOR_STATE_OPENED = 0;
	public static final int DOOR_STATE_CLOSED = 1;
	public static final int DOOR_STATE_NOT_INFO = 2;
	public static final int DOOR_STATE_TRYING = 3;
	public static long ignStartDate = 0l;
	static int checkDrivingFailCount = 0;
	
	public static final String EXTRA_KEY_UPDATE = "com.example.androidintentservice.EXTRA_UPDATE";
	public static final String ACTION_MyUpdate = "com.example.androidintentservice.UPDATE";
	
	/**
	 * 1000 * 30 = 30 000 milliseconds, that is 30 seconds.
	 */
	public static final int CHECK_OBD_REPEAT_TIME = 1000 * 30;
	
	/**
	 * Set in bindRemote once bindService has been called and cleared in unbindRemote, so
	 * unbindService runs at most once per bind.
	 */
	private boolean mIsBound;
	private MVIDevice mDevice;
	private MVehicleInfo mVehicle;
	private VIDSharedPreference theShared;
	private SharedPreferences  plateNumPref;
	private final boolean MODE_THREAD_AUTO_START = true;
	
	private boolean collectLBInfo;
	
	private SQLHelper.SectionInfo prevSectionInfo;
	/**
	 * Null until onServiceConnected runs, and null again after a disconnect or unbindRemote. Most
	 * forwarding methods check it and skip the call or return false while it is null.
	 */
	private VehicleServiceInterface theRemoteVehicleService;
	 public static VIJobManager mOBDJobManager = null;
	 
	//////////////////////////////////////////////////////////////////
	///		Location Lisnter
	
	INativeLocationSource theLocationSource;
			
	///
/////////////////////////////////////////////////////////////////////
	
	int mTotalDistance = 0;
	SQLHelper sqlHelper = null;
	String vidPassword = null;
	
//*********************************************************************
//
//				Remote Service Connection Methods
//	
		private void bindRemote() {
			// startService comes before bindService so the remote service is started as well as
			// bound, and it keeps running after unbinding until it is stopped.
			Log.i(TAG, "Binding to VehicleService");
		Intent intent = new Intent(this, VehicleService.class);
			startService(intent);
		this.bindService(intent, mRemoteConnection,
			BIND_AUTO_CREATE);
		mIsBound = true;
	}
		
		public void restartRemoteService() {
			// Unbinds and stops the remote service, then rebinds after 1000 * 30 ms = 30 s. The
			// Handler is tied to the calling thread's Looper, so that thread must have one.
			Intent intent = new Intent(this, VehicleService.class);
			unbindRemote();
			stopService(intent);
			(new Handler()).postDelayed(new Runnable() {

				public void run() {
					bindRemote();
				}
				
			}, 1000 * 30);
		}
		
	/**
	 * Shared by the connection callbacks, which signal it, and by waitUntilBound, which awaits it.
	 * unbindRemote also holds the lock while it clears the remote reference.
	 */
	private Lock mRemoteBoundLock = new ReentrantLock();
	private Condition mRemoteBoundCondition = mRemoteBoundLock
			.newCondition();
	
	/**
	 * On connection, registers the message and connection listeners with the
	 * remote service, hands it the selected device and wakes up threads
	 * waiting for the binding.
	 */
	private ServiceConnection mRemoteConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName className,
				IBinder service) {
			theRemoteVehicleService = VehicleServiceInterface.Stub.asInterface(service);
			
			try
			{
				// Both listeners are registered before the vehicle interface is set, so connection
				// events and messages from the new interface already have a recipient here.
				theRemoteVehicleService.register(remoteCallBack);
				theRemoteVehicleService.addViConnectionListener(theRemoteConnectionListenr);
				// Called again so that mDevice is filled in if it was still null at onCreate.
				// Fields that are already set are kept.
				initPersonInfo();
				if ( mDevice != null ){
					theRemoteVehicleService.setVehicleInterface(mDevice.getVidmacaddress(), "");
				}
				// Wakes waitUntilBound, which then rechecks theRemoteVehicleService. If a
				// RemoteException is thrown earlier, this signal is skipped and waiters run into
				// their 3-second timeout instead.
				mRemoteBoundLock.lock();
				mRemoteBoundCondition.signalAll();
				mRemoteBoundLock.unlock();
			}catch (RemoteException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			// Woken waiters find the reference null and wait again, so they end with the 3-second
			// timeout unless a new connection arrives.
			theRemoteVehicleService = null;
			// Free up any blocking threads
			mRemoteBoundLock.lock();
			mRemoteBoundCondition.signalAll();
			mRemoteBoundLock.unlock();
		}
	};
	
	/**
	 * Passes every message from the remote service to the registered VIVMessageListeners,
	 * including jobs from requestJob and listeners from request and requestSync.
	 */
	VIMessageCallbackSink mVIMessageNotifier = new VIMessageCallbackSink();
	public void registerVIMessageListener(VIVMessageListener aSink) {
		// aSink must not be null, because its class name is read for the log before it is
		// registered.
		Log.d(TAG,
				" register"
						+ aSink.getClass().getName());
		this.mVIMessageNotifier.register(aSink);
	}
	
	public void unregisterVIMessageListener(VIVMessageListener aSink) {
		// A null listener is ignored.
		if(aSink != null){
		this.mVIMessageNotifier.unregister(aSink);

		}
	}

	
	/**
	 * Passes the remote VI connect and disconnect events on to the listeners added through
	 * register.
	 */
	VIFrontConnectionCallbackSink mConnectionNotifier = new VIFrontConnectionCallbackSink();
	
	VehicleServiceListener remoteCallBack = new VehicleServiceListener.Stub() {
		
		@Override
		public void receive(VehicleMessage message) throws RemoteException {
			
		// A DataSinkException from a local listener is printed and not thrown back to the remote
		// service, so the remote broadcast goes on to its other listeners.
		try {
			if (VehicleFrontEndService.this.mVIMessageNotifier != null) {
				VehicleFrontEndService.this.mVIMessageNotifier.receive(message);
			}
		} catch (DataSinkException e) {
			e.printStackTrace();
		}
			
		}
	};
	
	ViConnectionListener theRemoteConnectionListenr = new ViConnectionListener.Stub() {
		
		@Override
		public void onDisconnected() throws RemoteException {
			Log.d(TAG, "onDisconnected ");
			
			VehicleFrontEndService.this.mConnectionNotifier.propagateDisConnection();
			
		}
		
		@Override
		public void onConnected() throws RemoteException {
			Log.d(TAG, "onConnected ");
			
			if (VehicleFrontEndService.this.mConnectionNotifier != null) {
				VehicleFrontEndService.this.mConnectionNotifier.propagateConnection();
			}
			
		}
	};
	@Override
	public void onCreate() {
		// Person info is loaded before binding. The location source only receives its callback
		// here; it starts delivering only after connectNavigation connects it.
		super.onCreate();		
		LogMgt.debug(TAG, "CheckDrivingService onStartCommand()");
		this.initPersonInfo();
		bindRemote();
		//////////////////////////////////////////////////////////
		//	GPS input init
		theLocationSource = new OlderLocationSource();
		theLocationSource.setCallBack(m_NaivationSourceCallback, this);
		//
		////////////////////////////////////////////////////////
	}
	
	
	
	
	//////////////////
	//		Listen navigation part
	//
	
	
	NavigationCallBackSink theLocationListnerNotifier = new NavigationCallBackSink() ;
	
	public void registerNavigationLisnter(INavigationListener theLisnter)
	{
		if ( theLocationListnerNotifier != null )
		{
			theLocationListnerNotifier.register(theLisnter);
		}
	}
	public void unregisterNavigationLisnter(INavigationListener theLisnter)
	{
		if ( theLocationListnerNotifier != null )
		{
			theLocationListnerNotifier.unregister(theLisnter);
		}
	}
	
	public void setLocationsourceDisconnectTime(Long timeMiliSec)
{
		// Has no effect before onCreate has created the location source.
		if ( theLocationSource != null ) theLocationSource.setDisconnectTime(timeMiliSec);
	}
	public void setLocationDetails(int mode)
	{
		if ( theLocationSource != null )
		{
			theLocationSource.setLocationDetails(mode);
		}
	}
	
	
	public void connectNavigation()
	{
		Log.d(TAG, "location connectNavigation");
		if ( theLocationSource != null ){
			Log.d(TAG, "location connectNavigation connect");
			this.theLocationSource.connect();
		}
	}
	public void disConnectNavigation()
	{
	
		Log.d(TAG, "location disConnectNavigation");
		
		if ( theLocationSource != null ){

			this.theLocationSource.disconnect();
			Log.d(TAG, "location disConnectNavigation disconnect");
			
		}
	}
	
	public boolean isNavigationConnected()
	{
		boolean theReutrn = false;
		if (  theLocationSource != null )
		{
			// Returns false when no location source exists.
			theReutrn = theLocationSource.isConnected();
		}
		return theReutrn;
		
	}
	
	public Location getLatestLocation()
	{
		Location theReutrn = null;
		if (  this.theLocationSource != null )
		{
			// Returns null when no location source exists; otherwise returns whatever the source
			// last recorded.
			theReutrn = this.theLocationSource.getLatestLocation();
		}
		return theReutrn;
	}
	
	
	/**
	 * Sends the location source's events on to the listeners registered through
	 * registerNavigationLisnter.
	 */
	INavigationSourceCallback m_NaivationSourceCallback 	= new INavigationSourceCallback() {
		
		@Override
		public void onLocationChanged(Location location) {
			if ( theLocationListnerNotifier != null )
			{
				theLocationListnerNotifier.propagateOnLocationChanged(location);
			}
		}
		
		@Override
		public void onConnected() {
			if ( theLocationListnerNotifier != null )
			{
				theLocationListnerNotifier.propagateConnection();
			}
			
		}
		
		@Override
		public void onDisconnected() {
			if ( theLocationListnerNotifier != null )
			{
				theLocationListnerNotifier.propagateDisConnection();
			}
			
		}
	}; 
	
///////////////////////////////////////////////////////////////////////////////////////
   private void unbindRemote() {
   // unbindService does not trigger onServiceDisconnected, so the remote reference is cleared here
   // by hand, under the bound lock, so it cannot interleave with waitUntilBound's check.
   if (mRemoteBoundLock != null) {
   mRemoteBoundLock.lock();
   }
   if ( mIsBound == true ){

   Log.i(TAG, "Unbinding from VehicleService");
   this.unbindService(mRemoteConnection);
   theRemoteVehicleService = null;
   mIsBound = false;
   }
   if (mRemoteBoundLock != null) {
   mRemoteBoundLock.unlock();
   }
  }

	@Override
	public void onDestroy() {
		LogMgt.debug(TAG, "CheckDrivingService onDestroy()");
		// Stops location input, then drops the binding. Because the remote service was also
		// started, unbinding alone does not stop it.
		disConnectNavigation();
		unbindRemote();
		super.onDestroy();
	}

	private void resetPersonInfo(){
		// Clears the cached vehicle, device and preference handles so initPersonInfo reloads the
		// current selection instead of keeping the old one.
		mVehicle = null;
		theShared = null;
		mDevice = null;
		plateNumPref = null;
		initPersonInfo();
		
	}
	
	private void initPersonInfo(){
		// Only loads fields that are still null, so repeated calls keep the cached vehicle and
		// device. mobilePhone is refreshed on every call.
		if ( theShared == null )
		{
			theShared = VIDSharedPreference.getInstance(this.getApplicationContext());
		}
		
		mobilePhone = Tools.addHyphenToPhoneNumer(V2PersonalPrefer.getMyPhoneNumber(this.getApplicationContext()));
		if (mVehicle == null) {
			mVehicle = VIDSharedPreference
					.getInstance(this.getApplicationContext())
					.getSelectedVehicleInfo();
		}

		if (mDevice == null && mVehicle != null) {
			int id = mVehicle.getId();
			mDevice = VIDSharedPreference
					.getInstance(this.getApplicationContext())
					.getVIDeviceByVehicleID(id);
	      }
		
			// mVehicle is never null here, because mDevice is only looked up from mVehicle's id
			// and both are cleared together.
			if ( mDevice != null ){
				vidCode = mDevice.getVidecode();
				plateNumber = mVehicle.getPlatename();
		
			}
			

		
		// Opened under the current plateNumber. Once opened it is kept until resetPersonInfo
		// clears it, even if the plate changes.
		if (plateNumPref == null) {
			plateNumPref = this.getSharedPreferences(plateNumber,
					MODE_PRIVATE);
		}

	}
	
	public void setVehicleInterface(String strMacAddress) throws RemoteException
	{
		// Ignored when the service is not bound. The second argument is always passed as an empty
		// string.
		if ( this.theRemoteVehicleService != null ){
			this.theRemoteVehicleService.setVehicleInterface(strMacAddress, "");
		}
		
	}
	
	public void resetVehicleInterface() throws RemoteException
	{
		// Reloads the selection and then points the remote service at the new device. Nothing is
		// sent when the service is unbound or no device is found.
		this.resetPersonInfo();
		if ( this.theRemoteVehicleService != null && mDevice != null ){
			this.theRemoteVehicleService.setVehicleInterface(mDevice.getVidmacaddress(), "");
		}
		
	}
	
	/**
	 * Returns at once if already bound; otherwise it waits in 3-second slices. Do not call it on
	 * the main thread: onServiceConnected is delivered there, so the wait could only time out.
	 */
	public void waitUntilBound() throws VehicleServiceException {
		mRemoteBoundLock.lock();
		try {
			Log.i(TAG, "Waiting for the VehicleService to bind to " + this);
			while (theRemoteVehicleService == null) {
				try {
					boolean conditionReached = mRemoteBoundCondition.await(3,
							TimeUnit.SECONDS);
					if (!conditionReached) {
						// 3sec이 경과하였음에도 Service에 Bind을하지 못함.
						throw new VehicleServiceException(
								"Not bound to remote service after 3 seconds");
					}
				} catch (InterruptedException e) {
					// Ignore as it will just result in us looping again
				}
			}
			Log.i(TAG, theRemoteVehicleService + " is now bound");
		} finally {
			mRemoteBoundLock.unlock();
		}
	}

	/**
	 * Always returns true.
	 */
	public boolean register(VIFrontConnectionListener aSink) {
		if(mConnectionNotifier!= null)mConnectionNotifier.register(aSink);
		return true;
	}

	public boolean unRegister(VIFrontConnectionListener aSink) {
		if(mConnectionNotifier !=null)mConnectionNotifier.unregister(aSink);
		return true;
	}
	/**
	 * A failure from the remote call is only logged.
	 */
	public void setBluetoothPollingStatus(boolean enabled) {
		Log.i(TAG, (enabled ? "Enabling" : "Disabling") + " Bluetooth polling");
		if (theRemoteVehicleService != null) {
			try {
				theRemoteVehicleService.setBluetoothPollingStatus(enabled);
			} catch (RemoteException e) {
				Log.w(TAG, "Unable to change Bluetooth polling status", e);
			}
		} else {
			Log.w(TAG, "Not connected to the VehicleService");
		}
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.i(TAG, "Received Start Foreground Intent ");
	
		return Service.START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

//*******************************************************************************************
// FOR SENDING COMMAND TO VIDEVICE

	public void requestJob(AbstractJob aJob){
		// The job is registered before init and doRun so that replies triggered by doRun reach it.
		// It stays registered until unRegisterJob is called.
		if(this.mVIMessageNotifier != null)this.registerVIMessageListener(aJob);
		aJob.init();
		aJob.doRun();
	}
	
	public VehicleMessage request(KeyedMessage aCommand) throws RemoteException{
		// The listener is registered before sending so a fast reply cannot arrive unseen. The
		// finally block unregisters it even when send or the wait throws.
		BlockingMessageListener aListener = new BlockingMessageListener(aCommand);
		if(this.mVIMessageNotifier != null)this.registerVIMessageListener(aListener);
		try {
			this.send(aCommand);
			VehicleMessage anReturnMsg = aListener.waitForResponse();
			return anReturnMsg;
		} finally {
			this.unregisterVIMessageListener(aListener);
		}
	}
	
	/**
	 * Unlike request, the caller-supplied listener stays registered afterwards, and the caller
	 * must unregister it.
	 */
	public VehicleMessage requestSync(KeyedMessage aCommand, BlockingMessageListener aListener) throws RemoteException{
		if(this.mVIMessageNotifier != null)this.registerVIMessageListener(aListener);
		this.send(aCommand);
		VehicleMessage anReturnMsg = aListener.waitForResponse();
		return anReturnMsg;
	}
	
	public void unRegisterJob(AbstractJob aJob){
		if(this.mVIMessageNotifier != null)this.unregisterVIMessageListener(aJob);
	}
	public boolean send(VehicleMessage command) throws RemoteException{
		// Returns false without sending while unbound; otherwise returns the remote result.
		return (this.theRemoteVehicleService != null) ? this.theRemoteVehicleService.send(command)  : false;
	}

	public boolean isConnected(){
		// Returns false when unbound or when the remote call fails.
		if(this.theRemoteVehicleService != null)
			try {
				return this.theRemoteVehicleService.isViConnected();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		return false;
	}
	
	public void remoteStopService(){
		// Call this only while bound. The remote service stays alive as long as this binding
		// remains, until unbindRemote.
		try {
			this.theRemoteVehicleService.stopService();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	
//******************************************************************************
///
public class VehicleFrontEndServicelBinder extends Binder {

/**
 * Gives local clients direct access to this service instance.
 */
public VehicleFrontEndService getService(){
return VehicleFrontEndService.this;
}
}

private final IBinder mBinder = new VehicleFrontEndServicelBinder();
}
