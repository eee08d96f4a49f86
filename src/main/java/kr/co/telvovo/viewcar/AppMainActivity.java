package kr.co.telvovo.viewcar;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.HashSet;
import java.util.Set;

import kr.co.telvovo.service.VehicleFrontEndService;
import kr.co.telvovo.service.monitor.VehicleMonitorService;
import kr.co.telvovo.vi.job.VIJobManager;
import kr.co.telvovo.viewcar.model.MVehicleInfo;
import kr.co.telvovo.viewcar.suz.corp.config.AsyncJobHandler;
import kr.co.telvovo.viewcar.suz.corp.config.V2PersonalPrefer;
import kr.co.telvovo.viewcar.suz.corp.config.VIDSharedPreference;
import kr.co.telvovo.viewcar.suz.hud.V2HUDActivity;
import kr.co.telvovo.viewcar.suz.login.LoginMain;
import kr.co.telvovo.viewcar.suz.login.LoginMainIndividualCorpCustomer;
import kr.co.telvovo.viewcar.suz.sos.V2SOSMain;
import kr.co.telvovo.viewcar.tools.ScreenNumMQTTNotification;
import kr.co.telvovo.viewcar.tools.Tools;
import kr.co.telvovo.viewcar.tools.ViewCarRingtoneManager;
import kr.co.telvovo.viewcar.viewnavigator.FragmentNavigatorChild;
import kr.co.telvovo.viewcar.viewnavigator.SimpleFragmentNavigator;
import kr.co.telvovo.viewcar.widget.V2DoorSlider;
import kr.co.telvovo.viewcar.widget.ViewCarWidgetProvider;

import net.daum.mf.map.api.MapView;

/**
 * Main screen. Hosts one SimpleFragmentNavigator per tab, the title bar the pages set through
 * handler, the door slider and the settings, SOS and HUD buttons. It starts the vehicle services
 * and takes the notification, widget and SOS intents.
 */
public class AppMainActivity extends QuitActivity implements View.OnClickListener, V2DoorSlider.OnDoorListener {
	private static final String TAG = "AppMainActivity";

	/**
	 * The running main screen; screens that restart the app finish it through this.
	 */
	public static AppMainActivity mainActivity = null;
	/**
	 * Screen asked for by a push notification (ScreenNumMQTTNotification), -1 for none. The page
	 * that opens it resets it.
	 */
	public static int mScreenNum = -1;
	public static int mSupplyMax = -1;
	public static String mSupplyName = null;
	public static String mSupplyIdx = null;

	/**
	 * Layout types sent by FragmentNavigatorChild.setLayoutType: a pushed page with a back button,
	 * or a tab root. Message 1 only sets the title.
	 */
	public static final int LAYOUT_TITLE = 1;
	public static final int LAYOUT_SUB_PAGE = 2;
	public static final int LAYOUT_TAB_ROOT = 3;

	static final String[] TABS = { "DRIVING_INFO_MAIN", "PARKING_MAIN", "HEALTH_CHECK_MAIN", "CLINIC_MAIN", "SUPPLY_MAIN", "BLACKBOX_MAIN" };
	static final int[] TAB_BUTTONS = { R.id.tab_driving_info, R.id.tab_parking, R.id.tab_health_check, R.id.tab_clinic, R.id.tab_supply, R.id.tab_blackbox };
	private static final String KEY_CURRENT_TAB = "current_tab";
	/**
	 * The firmware watcher starts this long after the front end is bound, so its own binding has
	 * connected before it sends jobs.
	 */
	private static final int WATCHER_DELAY = 3000;

	private String mCurrentTab = null;
	private Set<String> mWatchedTabs = new HashSet<String>();
	private TextView mTitle;
	private View mBackButton;

	/**
	 * The Daum map is owned here and moved into the parking page's container (Korean locale).
	 */
	public MapView mapView = null;

	private VehicleFrontEndService theVIFrontEndService = null;
	private VIJobManager theVIManager = null;
	private boolean mBound = false;
	private HandlerThread mWatcherThread = null;
	/**
	 * SOS asked for before the front end was bound: null for none, else whether it is an accident.
	 */
	private Boolean mPendingSOS = null;

	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.obj instanceof String)
				mTitle.setText((String) msg.obj);
			if (msg.what == LAYOUT_SUB_PAGE)
				mBackButton.setVisibility(View.VISIBLE);
			else if (msg.what == LAYOUT_TAB_ROOT)
				mBackButton.setVisibility(View.INVISIBLE);
		}
	};

	private ServiceConnection mFrontEndConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			VehicleFrontEndService.VehicleFrontEndServicelBinder binder = (VehicleFrontEndService.VehicleFrontEndServicelBinder) service;
			theVIFrontEndService = binder.getService();
			theVIManager = new VIJobManager(theVIFrontEndService);
			// with no link (stopped when another vehicle was chosen in the settings), the selected vehicle's device is linked
			if (!theVIFrontEndService.isConnected()) {
				try {
					theVIFrontEndService.resetVehicleInterface();
				} catch (RemoteException e) {
					Log.w(TAG, "the device link was not set", e);
				}
			}
			if (mPendingSOS != null) {
				showSOS(mPendingSOS);
				mPendingSOS = null;
			}
			startWatcherNewFirmware();
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			theVIFrontEndService = null;
			theVIManager = null;
		}
	};

	private ServiceConnection mMonitorConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			Log.d(TAG, "VehicleMonitorService connected");
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
		}
	};

	private Runnable mUpdateCurrentPage = new Runnable() {
		@Override
		public void run() {
			FragmentNavigatorChild page = getCurrentPage();
			if (page != null)
				page.onUpdateView();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// With no vehicle registered, the customer type choice and the setup come first; the setup
		// restarts this screen when it has added a vehicle.
		if (VIDSharedPreference.getInstance(getApplicationContext()).getVehicleCount() == 0) {
			startActivity(new Intent(this, LoginMainIndividualCorpCustomer.class));
			finish();
			return;
		}

		mainActivity = this;
		setContentView(R.layout.v2_main);
		mTitle = (TextView) findViewById(R.id.text_title);
		mBackButton = findViewById(R.id.button_title_back);
		mBackButton.setOnClickListener(this);
		findViewById(R.id.button_main_config).setOnClickListener(this);
		findViewById(R.id.button_main_sos).setOnClickListener(this);
		findViewById(R.id.button_main_hud).setOnClickListener(this);
		for (int id : TAB_BUTTONS)
			findViewById(id).setOnClickListener(this);
		((V2DoorSlider) findViewById(R.id.door_slider)).setOnDoorListener(this);
		// The app's sounds go to the phone's ringtones, where the sound settings list them and the
		// events play them.
		ViewCarRingtoneManager.instance(this).initRingtones(this);

		// Started as well as bound, so both keep running while no screen is bound.
		Intent monitor = new Intent(getApplicationContext(), VehicleMonitorService.class);
		getApplicationContext().startService(monitor);
		getApplicationContext().bindService(monitor, mMonitorConnection, Context.BIND_AUTO_CREATE);
		Intent frontEnd = new Intent(getApplicationContext(), VehicleFrontEndService.class);
		getApplicationContext().startService(frontEnd);
		getApplicationContext().bindService(frontEnd, mFrontEndConnection, Context.BIND_AUTO_CREATE);
		mBound = true;

		if (savedInstanceState != null) {
			// The tabs and dialogs come back with the fragment manager's state.
			mCurrentTab = savedInstanceState.getString(KEY_CURRENT_TAB);
			updateTabButtons();
			return;
		}

		if (V2PersonalPrefer.getIsEnabledAppLock(PreferenceManager.getDefaultSharedPreferences(this))) {
			// Only the right password closes the lock.
			LoginMain login = LoginMain.newInstance();
			login.setCancelable(false);
			showDialog(login, LoginMain.fTAG);
		}
		showTab(TABS[0]);
		handleIntent(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		handleIntent(intent);
	}

	/**
	 * The one-shot extras are removed once handled, so restarting with getIntent() (vehicle
	 * change) does not repeat them.
	 */
	private void handleIntent(Intent intent) {
		if (intent == null)
			return;
		if (intent.getBooleanExtra("sosMessage", false)) {
			// The widget's SOS button marks itself with its job; any other sender is the airbag
			// detection.
			boolean accident = intent.getIntExtra(ViewCarWidgetProvider.JOB_NAME, 0) != ViewCarWidgetProvider.JOB_SOS;
			if (theVIFrontEndService != null)
				showSOS(accident);
			else
				mPendingSOS = accident;
			intent.removeExtra("sosMessage");
		}
		if (intent.hasExtra(ScreenNumMQTTNotification.MOVE_SCREEN)) {
			mScreenNum = intent.getIntExtra(ScreenNumMQTTNotification.MOVE_SCREEN, -1);
			mSupplyMax = intent.getIntExtra(ScreenNumMQTTNotification.SUPPLY_MAX, -1);
			mSupplyName = intent.getStringExtra(ScreenNumMQTTNotification.SUPPLY_NAME);
			mSupplyIdx = intent.getStringExtra(ScreenNumMQTTNotification.SUPPLY_INDEX);
			String tab = getTabOfScreen(mScreenNum);
			if (tab != null)
				showTab(tab);
			intent.removeExtra(ScreenNumMQTTNotification.MOVE_SCREEN);
		}
		if (intent.getBooleanExtra("backgroundMode", false)) {
			intent.removeExtra("backgroundMode");
			moveTaskToBack(true);
		}
	}

	/**
	 * Tab of a ScreenNumMQTTNotification screen; the page on that tab opens the detail.
	 */
	static String getTabOfScreen(int screenNum) {
		switch (screenNum) {
		case ScreenNumMQTTNotification.DRIVING_MAIN:
		case ScreenNumMQTTNotification.DRIVING_DETAIL:
			return TABS[0];
		case ScreenNumMQTTNotification.PARKING_MAIN:
			return TABS[1];
		case ScreenNumMQTTNotification.VEHICLE_HEALTH_MAIN:
		case ScreenNumMQTTNotification.VEHICLE_HEALTH_DETAIL:
			return TABS[2];
		case ScreenNumMQTTNotification.CLINIC_MAIN:
			return TABS[3];
		default:
			// 0 to 14 are supply items, 15 the supply list and 22 the supply detail.
			if ((screenNum >= 0 && screenNum <= ScreenNumMQTTNotification.SUPPLY_MAIN) || screenNum == ScreenNumMQTTNotification.SUPPLY_DETAIL)
				return TABS[4];
			return null;
		}
	}

	@Override
	protected void onPostResume() {
		super.onPostResume();
		// The pages of hidden tabs resume too and may set the title; the current page sets it
		// last.
		updateCurrentPage();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(KEY_CURRENT_TAB, mCurrentTab);
	}

	@Override
	protected void onDestroy() {
		if (mainActivity == this)
			mainActivity = null;
		handler.removeCallbacks(mUpdateCurrentPage);
		if (mBound) {
			getApplicationContext().unbindService(mFrontEndConnection);
			getApplicationContext().unbindService(mMonitorConnection);
			mBound = false;
		}
		if (mWatcherThread != null)
			mWatcherThread.quitSafely();
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_title_back:
			popCurrentTab();
			break;
		case R.id.button_main_config:
			showConfig();
			break;
		case R.id.button_main_sos:
			showSOS(false);
			break;
		case R.id.button_main_hud:
			startActivity(new Intent(this, V2HUDActivity.class));
			break;
		default:
			for (int i = 0; i < TAB_BUTTONS.length; i++) {
				if (TAB_BUTTONS[i] == v.getId())
					showTab(TABS[i]);
			}
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			// A pushed page goes back first; at a tab root the user is asked before quitting.
			if (!popCurrentTab()) {
				Tools.showYesNoDialog(this, R.string.pop_up_title, R.string.app_quit_message, R.string.yes, R.string.no, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						quitApplication();
					}
				}, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				});
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onDoorAction(DoorEvent event) {
		if (theVIManager == null) {
			Log.d(TAG, "onDoorAction: front end not bound yet");
			return;
		}
		// The monitor pauses its polling so the door job has the link, as the widget does.
		sendBroadcast(new Intent("kr.co.telvovo.service.monitor.ACTION_MONITOR_STALL"));
		DoorCommandHandler door = new DoorCommandHandler(theVIManager, this);
		if (event.getAction() == DoorEvent.OPEN)
			door.doorCommandOpen(true);
		else if (event.getAction() == DoorEvent.CLOSE)
			door.doorCommandClose(true);
	}

	/**
	 * Hides the current tab (its page gets onDismissView) and shows the given one, creating its
	 * navigator the first time. The shown page gets onUpdateView once it is in place.
	 */
	private void showTab(String tag) {
		if (tag.equals(mCurrentTab))
			return;
		FragmentNavigatorChild page = getCurrentPage();
		if (page != null)
			page.onDismissView();
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		Fragment current = mCurrentTab == null ? null : fm.findFragmentByTag(mCurrentTab);
		if (current != null)
			ft.hide(current);
		Fragment next = fm.findFragmentByTag(tag);
		if (next == null) {
			SimpleFragmentNavigator navigator = SimpleFragmentNavigator.newInstance();
			Bundle b = new Bundle();
			b.putString(SimpleFragmentNavigator.KEY_NAVIGATOR_CHILD_TAG, tag);
			navigator.setArguments(b);
			ft.add(R.id.main_tab_container, navigator, tag);
		} else {
			ft.show(next);
		}
		ft.commitAllowingStateLoss();
		mCurrentTab = tag;
		updateTabButtons();
		updateCurrentPage();
	}

	private void updateTabButtons() {
		for (int i = 0; i < TABS.length; i++)
			findViewById(TAB_BUTTONS[i]).setSelected(TABS[i].equals(mCurrentTab));
	}

	private void updateCurrentPage() {
		handler.removeCallbacks(mUpdateCurrentPage);
		handler.post(mUpdateCurrentPage);
	}

	/**
	 * Top page of the current tab, or null before it is in place. The tab's back stack is watched
	 * from here on, so the page a push brings or a pop uncovers (by Back or by the page itself)
	 * sets the title again.
	 */
	private FragmentNavigatorChild getCurrentPage() {
		if (mCurrentTab == null || isFinishing())
			return null;
		FragmentManager fm = getSupportFragmentManager();
		fm.executePendingTransactions();
		Fragment navigator = fm.findFragmentByTag(mCurrentTab);
		if (navigator == null || navigator.getView() == null)
			return null;
		final String tag = mCurrentTab;
		final FragmentManager cfm = navigator.getChildFragmentManager();
		cfm.executePendingTransactions();
		if (mWatchedTabs.add(tag)) {
			cfm.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
				@Override
				public void onBackStackChanged() {
					if (tag.equals(mCurrentTab))
						updateCurrentPage();
				}
			});
		}
		Fragment page = cfm.findFragmentById(R.id.fragment_container);
		return (page instanceof FragmentNavigatorChild && page.getView() != null) ? (FragmentNavigatorChild) page : null;
	}

	private boolean popCurrentTab() {
		Fragment navigator = mCurrentTab == null ? null : getSupportFragmentManager().findFragmentByTag(mCurrentTab);
		return navigator instanceof SimpleFragmentNavigator && ((SimpleFragmentNavigator) navigator).popFragment(true);
	}

	/**
	 * The settings menu of the customer type chosen at the first run.
	 */
	private void showConfig() {
		boolean individual = PreferenceManager.getDefaultSharedPreferences(this).getBoolean(LoginMainIndividualCorpCustomer.IND_OR_CORP, true);
		if (individual)
			showDialog(kr.co.telvovo.viewcar.suz.ind.config.V2ConfigMain.newInstance(), kr.co.telvovo.viewcar.suz.ind.config.V2ConfigMain.fTAG);
		else
			showDialog(kr.co.telvovo.viewcar.suz.corp.config.V2ConfigMain.newInstance(), kr.co.telvovo.viewcar.suz.corp.config.V2ConfigMain.fTAG);
	}

	private void showSOS(boolean accident) {
		if (getSupportFragmentManager().findFragmentByTag(V2SOSMain.fTAG) != null)
			return;
		V2SOSMain sos = V2SOSMain.newInstance(accident);
		if (theVIFrontEndService != null)
			sos.setLatestLocaton(theVIFrontEndService.getLatestLocation());
		showDialog(sos, V2SOSMain.fTAG);
	}

	/**
	 * Intents can arrive after the state is saved, so the commit allows state loss.
	 */
	private void showDialog(DialogFragment dialog, String tag) {
		getSupportFragmentManager().beginTransaction().add(dialog, tag).commitAllowingStateLoss();
	}

	/**
	 * Checks the selected vehicle's firmware, DB and app versions at most once a day, when the
	 * vehicle has a device.
	 */
	private void startWatcherNewFirmware() {
		VIDSharedPreference theShared = VIDSharedPreference.getInstance(getApplicationContext());
		MVehicleInfo info = theShared.getSelectedVehicleInfo();
		if (mWatcherThread != null || info == null || theShared.getVIDeviceByVehicleID(info.getId()) == null)
			return;
		if (!WatcherNewFirmware.isOnWatchingTime(this, info.getPlatename()))
			return;
		mWatcherThread = new HandlerThread("WatcherNewFirmware");
		mWatcherThread.start();
		WatcherNewFirmware watcher = new WatcherNewFirmware(mWatcherThread.getLooper(), this);
		watcher.sendEmptyMessageDelayed(AsyncJobHandler.MESSAGE_DO_START_NO_POP_UP, WATCHER_DELAY);
	}

	/**
	 * Makes the map once and detaches it from the page it was in, so the parking page can add it
	 * to its container.
	 */
	public void createMapView() {
		if (mapView == null) {
			mapView = new MapView(this);
		}
		ViewGroup parent = (ViewGroup) mapView.getParent();
		if (parent != null)
			parent.removeView(mapView);
	}

	/**
	 * Formats a repair-shop number for storage: Seoul numbers (02) take a two-digit area code and
	 * eight-digit nationwide numbers split 4-4; 10 and 11 digits go through
	 * Tools.addHyphenToPhoneNumer. Numbers that already have hyphens, or other lengths, stay as
	 * given.
	 */
	public static String setPhoneNumber(String phone) {
		if (phone == null || phone.contains("-"))
			return phone;
		String p = phone.trim();
		if (p.startsWith("02") && (p.length() == 9 || p.length() == 10))
			return p.substring(0, 2) + "-" + p.substring(2, p.length() - 4) + "-" + p.substring(p.length() - 4);
		if (p.length() == 8)
			return p.substring(0, 4) + "-" + p.substring(4);
		if (p.length() == 10 || p.length() == 11)
			return Tools.addHyphenToPhoneNumer(p);
		return p;
	}
}
