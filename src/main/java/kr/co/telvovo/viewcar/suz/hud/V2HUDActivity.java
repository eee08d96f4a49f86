/*
 * Runs a full-screen driving head-up display that shows live engine readings from a vehicle
 * monitoring service and can be shown vertically mirrored. On each resume it takes a screen wake
 * lock, rebuilds the layout from saved preferences through onConfigurationChanged and
 * updateViewSettings, then starts and binds VehicleMonitorService; once the service is bound, the
 * activity registers itself as the monitor callback and asks for fast monitoring. Service
 * callbacks come in through OnJobResult and onOBDResult, which send driving-information results to
 * updateViewNumbers and sudden-driving results to updateSuddenMark; both hand their view work to
 * the UI thread. onPause undoes the resume steps: it releases the lock, unbinds, requests slow
 * monitoring and removes the callback.
 */
package kr.co.telvovo.viewcar.suz.hud;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.text.DecimalFormat;
import java.util.Arrays;

import kr.co.telvovo.service.monitor.IVehicleMonitorListenter;
import kr.co.telvovo.service.monitor.VehicleMonitorEndUtil;
import kr.co.telvovo.service.monitor.VehicleMonitorService;
import kr.co.telvovo.viewcar.LogMgt;
import kr.co.telvovo.viewcar.R;
import kr.co.telvovo.viewcar.jobs.IJob;
import kr.co.telvovo.viewcar.jobs.JobResult;
import kr.co.telvovo.viewcar.model.MVIDevice;
import kr.co.telvovo.viewcar.model.MVehicleInfo;
import kr.co.telvovo.viewcar.suz.corp.config.VIDSharedPreference;
import kr.co.telvovo.viewcar.suz.sos.V2SOSMain;
import kr.co.telvovo.viewcar.tools.GoogleAnalyticsApplication;
import kr.co.telvovo.viewcar.tools.TimeOutProgressDialog;
import kr.co.telvovo.viewcar.tools.Tools;
import kr.co.telvovo.viewcar.widget.MirrorView;

/**
 * Acts as its own click listener for the close button, both setting buttons and the mirror view,
 * and as the IVehicleMonitorListenter the bound service reports to.
 */
public class V2HUDActivity extends FragmentActivity implements android.view.View.OnClickListener, IVehicleMonitorListenter {

  protected static final String TAG = "V2HUDActivity";
  public static final String dTAG = "HUD_ACTIVITY";
  
  /**
   * A coolant reading at or above this value switches the coolant icon and text to their warning
   * form, so 95.9 stays normal and 96.0 warns.
   */
  public static final float COOLANT_POINT = 96f;
  /**
   * Voltage warns only when strictly above the high point or strictly below the low point, so 13.0
   * and 14.8 stay normal while 12.9 or 14.9 warn.
   */
  public static final float VOLTAGE_POINT_HIGH = 14.8f;
  public static final float VOLTAGE_POINT_LOW = 13.0f;

  /**
   * These three start as null and are filled lazily by updateViewNumbers, at most one step per
   * update.
   */
  private MVIDevice mDevice;
  private MVehicleInfo mVehicle;
  private SharedPreferences plateNumPref;

  /**
   * Created when the activity object is built, so it posts to the main thread; updateViewNumbers
   * sends all of its view changes through it.
   */
  private Handler mUpdateHandler = new Handler();

  private MirrorView mMirrorView;
  private ImageView mVidState;
  private ImageView icoCoolant;
  private ImageView icoVoltage;
  private ImageView mFuelCut;
  private TextView mCoolantText;
  private TextView mVoltageText;
  private TextView mDistanceText;
  private TextView mDurationText;
  private TextView mEfficiencyText;
  private TextView mRPMText;
  private TextView mSpeed;
  private TextView mAvgEfficiencyText;

  private TextView mDistanceTitle;
  private TextView mDurationTitle;
  private TextView mEfficiencyTitle;
  private TextView mRPMTitle;
  private TextView mSpeedTitle;
  private TextView mAvgEfficiencyTitle;

  private TextView mDistanceUnit;
  private TextView mDurationUnit;
  private TextView mEfficiencyUnit;
  private TextView mRPMUnit;
  private TextView mSpeedUnit;
  private TextView mAvgEfficiencyUnit;

  /**
   * Loaded from resources in updateViewSettings and used with String.format in updateViewNumbers;
   * they are null until that method has run once.
   */
  private String mCoolantFormatNormal;
  private String mCoolantFormatWarn;
  private String mVoltageFormatNormal;
  private String mVoltageFormatWarn;
  private String mDurationHourFormat;
  private String mDurationMinuteFormat;

  private Dialog mMenuDialog;
  private TimeOutProgressDialog mProgressDialog;

  // sudden accel/decel mark
  private ImageView mSuddenAccel;
  private ImageView mSuddenDecel;
  private ImageView mSuddenStart;
  private ImageView mSuddenStop;
  private AnimationDrawable mAniAccel;
  private AnimationDrawable mAniDecel;
  private AnimationDrawable mAniStart;
  private AnimationDrawable mAniStop;

  private boolean prevEcuConnectState = false;  

  private ImageView mSettingMirror;
  private ImageView mSetting;
  
  TimeOutProgressDialog mConnectProgressDialog;
  private boolean updateCanceled = false;
  
  /**
   * Tone URIs and the on/off switches below are reread by updateSoundSettings each time
   * updateViewSettings rebuilds the screen.
   */
  private String mSoundOverSpeedUrl;
  private String mSoundAccelerateUrl;
  private String mSoundDecelerateUrl;
  private String mSoundEngineUrl;
  private String mSoundBatteryUrl;
  private String mSoundTireUrl;
  
  private boolean mSoundOverSpeedOnOff;
  private boolean mSoundAccelerateOnOff;
  private boolean mSoundDecelerateOnOff;
  private boolean mSoundEngineOnOff;
  private boolean mSoundBatteryOnOff;
  private boolean mSoundTireOnOff;
  private boolean mMainSoundOnOff = true;

  /**
   * Speed value read from the set_sound_speed preference, 60 when the preference is absent.
   */
  private int mOverSpeedTriggerPoint;
  
  /**
   * Worker that plays the over-speed tone; see RingtonRunnable for its pause and countdown
   * protocol.
   */
  private RingtonRunnable mRingtonRunnable;
  private String mFontColor = "";
  private String mDisplayColor = "";
  
  public static final String SELECTED_HUD_PRIORITY = "hud_priority";
  
  private final int PRIORITY_SPEED = 0;
  private final int PRIORITY_DISTANCE = 1;
  private final int PRIORITY_DURATION = 2;
  private final int PRIORITY_EFFICIENCY = 3;
  private final int PRIORITY_RPM = 4;
  
  /**
   * Stays at -1 until updateViewSettings reads the saved priority, which defaults to 0;
   * updateViewNumbers fills the numeric fields only while this value is zero or more.
   */
  private int mSelectedHudPriority = -1;
  private VehicleMonitorService theVIMonitorEndService;
  
  /**
   * A new lock is created on every resume and released in onPause, and again in onDestroy if it is
   * still held.
   */
  private PowerManager.WakeLock wakeLock;

  private boolean bAirBagDetectionSMSing = false;
  private V2SOSMain mSOSMain;
  private int mOrientation = Configuration.ORIENTATION_PORTRAIT;
  
  
  @Override
  protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.v2_suz_hud_main);
      
      // Must be set here, before onResume, because updateViewSettings reads every layout, colour
      // and sound choice from this store.
      savedPref = PreferenceManager.getDefaultSharedPreferences(this);
      
  }

  @Override
  protected void onResume() {
      super.onResume();
      
      String dTAG = this.getClass().getName();
      // Reports one screen view per resume, named after the runtime class.
      GoogleAnalyticsApplication application = (GoogleAnalyticsApplication) getApplication();
      Tracker mTracker = application.getDefaultTracker();
      mTracker.setScreenName(dTAG);
      mTracker.send(new HitBuilders.ScreenViewBuilder().build());
      
      // release the lock taken by an earlier resume before taking a new one
      if (wakeLock != null && wakeLock.isHeld()) {
          wakeLock.release();
      }
      PowerManager pm  = (PowerManager)getSystemService(Context.POWER_SERVICE);
      // FULL_WAKE_LOCK keeps the screen on at full brightness while the HUD is showing. The lock
      // is released in onPause.
      wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "My Tag");
      
      wakeLock.acquire();
      
      // Feeds the system's current configuration through onConfigurationChanged, which records the
      // orientation and rebuilds the whole view tree for it, so every view field is set before the
      // service can deliver results.
      Resources system = Resources.getSystem();
      Configuration config = system.getConfiguration() ;
      onConfigurationChanged(config);

      Intent intent = new Intent(this, VehicleMonitorService.class);
      // Starting the service as well as binding it keeps it running after unbindService in
      // onPause; the binding only supplies the object used for callbacks.
      startService(intent);
      bindService(intent, mConnection, Context.BIND_AUTO_CREATE);

      
      // Broadcast to the monitor service's fast-monitoring action, sent through the application
      // context on every resume.
      Intent i = new Intent();
      i.setAction("kr.co.telvovo.service.monitor.ACTION_MONITOR_FAST");
      this.getApplicationContext().sendBroadcast(i);

      Log.d(TAG, "OnECUConnected ACTION_MONITOR_STALL  1min");
  }
  
  private ServiceConnection mConnection = new ServiceConnection() 
  {
          public void onServiceConnected(ComponentName className, IBinder service) 
          {
                  // This is called when the connection with the service has been established, getService returns the RemoteService object that we can use to interact with the service. Because we have bound to the RemoteService explicitly we will always get the same object back
                VehicleMonitorService.VehicleMonitorServiceBinder theBinder = (VehicleMonitorService.VehicleMonitorServiceBinder)service;
                
                theVIMonitorEndService = theBinder.getService();
                // Registering first means job results and connection events can reach this
                // activity before the wait dialog below appears.
                theVIMonitorEndService.registerMonitorCallBack(V2HUDActivity.this);  // 모니터링을 위한 인터페이스 셋팅 
                
                if(theVIMonitorEndService != null) theVIMonitorEndService.MaskeFastDrivingMonitor();
                
                VehicleMonitorEndUtil theUI = new VehicleMonitorEndUtil(theVIMonitorEndService);
                
                // Shows a dialog while waiting for the vehicle connection, with 30 passed as the
                // limit; the listener ignores the outcome.
                theUI.waitForconnectionByDialog(30, V2HUDActivity.this,new VehicleMonitorEndUtil.IConnectionDialogListener() 
                {
                        public void connectedStatus(boolean bResult) 
                        {
                          
                        }
                });    
          
          }
  
          public void onServiceDisconnected(ComponentName className) 
          {
                  // This should not happen
          }
  };    

  @Override
  protected void onPause() {
      // The lock is released before unbinding; slow monitoring is then requested and this activity
      // removed as callback through the service reference kept from the last connection.
      if (wakeLock != null && wakeLock.isHeld()) {
          wakeLock.release();
      }
      unbindService(mConnection);
      
      if(theVIMonitorEndService != null) theVIMonitorEndService.MaskeSlowDrivingMonitor();
      if(theVIMonitorEndService != null) theVIMonitorEndService.unregisterMonitorCallBack(this);
      
      super.onPause();
  }

  /**
   * Called from monitor callbacks off the UI thread, so all view work is posted to mUpdateHandler.
   * Coolant and voltage are always refreshed, while the trip figures are refreshed only once a
   * priority has been loaded.
   */
  private void updateViewNumbers(final JobResult.GetDINFOJobResult result) {

      LogMgt.debug("Injection Time", "Injection Time : " + result.injectionTime);
      mUpdateHandler.post(new Runnable() 
      {
          public void run() 
          {
            mVidState.setImageResource(R.drawable.ico_dmode_connected);
              
            // Coolant is shown truncated to an int, so 96.7 appears as 96 in the warning format.
            if (result.coolantemp >= COOLANT_POINT) 
            {
                icoCoolant.setImageResource(R.drawable.ico_dmode_warning);
                mCoolantText.setText(String.format(mCoolantFormatWarn, (int) result.coolantemp));
            } 
            else 
            {
                icoCoolant.setImageResource(R.drawable.ico_dmode_ok);
                mCoolantText.setText(String.format(mCoolantFormatNormal, (int) result.coolantemp));
            }
     
            if (result.voltage > VOLTAGE_POINT_HIGH || result.voltage < VOLTAGE_POINT_LOW) 
            {
                icoVoltage.setImageResource(R.drawable.ico_dmode_warning);
                mVoltageText.setText(String.format(mVoltageFormatWarn, result.voltage));
            } 
            else 
            {
                icoVoltage.setImageResource(R.drawable.ico_dmode_ok);
                mVoltageText.setText(String.format(mVoltageFormatNormal, result.voltage));
            }     
            
            // Distance is divided by 1000, and distance, efficiency and average efficiency are
            // shown with at most two decimals.
            if ( mSelectedHudPriority >= 0 )
            {
              mDistanceText.setText(new DecimalFormat("#.##").format(result.distance / 1000));
              // The cast binds to injectionTime before the division, and the value is split as
              // milliseconds into hours and leftover minutes; for example, 5,400,000 gives
              // 5,400,000 / 3,600,000 = 1 hour and 1,800,000 / 60,000 = 30 minutes.
              mDurationText.setText(String.format(mDurationHourFormat, (int) result.injectionTime / 3600000) + " "
                  + String.format(mDurationMinuteFormat, (int) result.injectionTime % 3600000 / 60000));
              mEfficiencyText.setText(new DecimalFormat("#.##").format(result.distancePerFuel));

              // The fuel-cut icon turns on when the instant efficiency reaches the limit defined
              // in V2CircleHUDActivity, so both HUD styles share one threshold.
              if ( result.distancePerFuel >= V2CircleHUDActivity.FUEL_CUT_LIMIT )
                mFuelCut.setImageResource(R.drawable.hud_circle_fuel_cut_on);
              else
                mFuelCut.setImageResource(R.drawable.hud_circle_fuel_cut_off);

              mRPMText.setText("" + (int) result.rpm);
              mSpeed.setText("" + (int) result.speed);
              
              // Lazy chain, one step per update: a missing vehicle is loaded first, then on a
              // later call its device, then the preferences named after its plate, and only after
              // that is the stored average read into total.
              float total = 0f;
              if(mVehicle!=null)
              {
                 if(mDevice!=null){
                     if(plateNumPref!=null){

                         // The stored integer is scaled by 0.01, so a stored 1234 gives 12.34.
                         total = (plateNumPref.getInt(" fuel_effeciency_avg",0)*0.01f);

                     }else{
                         String plateNum = mVehicle.getPlatename();
                         plateNumPref  = getSharedPreferences(plateNum,MODE_PRIVATE);

                     }
                 }
                 else if (mDevice==null){
                     int vid = mVehicle.getId();
                     mDevice= VIDSharedPreference.getInstance(getApplicationContext()).getVIDeviceByVehicleID(vid);
                 }
              }
              else if (mVehicle==null){
                  mVehicle = VIDSharedPreference.getInstance(getApplicationContext()).getSelectedVehicleInfo();
              }


              Log.d(dTAG, "hud total = "+total);
              // The average-efficiency field shows the trip value carried in the result, not
              // total.
              mAvgEfficiencyText.setText(new DecimalFormat("#.##").format(result.trip_accm_fuel_effiency));


            }
          }
      });

    }
  private SharedPreferences savedPref;
  
  // 1: accel, 2: decel, 3: quick start, 4: quick stop
  private void updateSuddenMark(byte suddenmark) {
      Log.d(TAG, "sudden mark : " + suddenmark);
      if (suddenmark == 1) {
          // The view is null before updateViewSettings has run, and in that case the mark is
          // dropped; codes other than 1 to 4 are ignored.
          if (mSuddenAccel != null) {
              this.runOnUiThread(new Runnable() {
                  public void run() {
                      mSuddenAccel.setImageResource(R.drawable.blink_accel);
                      mAniAccel = (AnimationDrawable) mSuddenAccel.getDrawable();
                      // Stopping before starting makes a repeated mark restart the blink from its
                      // first frame instead of being ignored while the animation is still running.
                      mAniAccel.stop();
                      mAniAccel.start();
                  }
              });
          }
      } else if (suddenmark == 2) {
          if (mSuddenDecel != null) {
              this.runOnUiThread(new Runnable() {
                  public void run() {
                      mSuddenDecel.setImageResource(R.drawable.blink_decel);
                      mAniDecel = (AnimationDrawable) mSuddenDecel.getDrawable();
                      mAniDecel.stop();
                      mAniDecel.start();
                  }
              });
          }
      } else if (suddenmark == 3) {
          if (mSuddenStart != null) {
              this.runOnUiThread(new Runnable() {
                  public void run() {
                      mSuddenStart.setImageResource(R.drawable.blink_quick_start);
                      mAniStart = (AnimationDrawable) mSuddenStart.getDrawable();
                      mAniStart.stop();
                      mAniStart.start();
                  }
              });
          }
      } else if (suddenmark == 4) {
          if (mSuddenStop != null) {
              this.runOnUiThread(new Runnable() {
                  public void run() {
                      mSuddenStop.setImageResource(R.drawable.blink_quick_stop);
                      mAniStop = (AnimationDrawable) mSuddenStop.getDrawable();
                      mAniStop.stop();
                      mAniStop.start();
                  }
              });
          }
      }
  }

  /**
   * Background loop for the over-speed tone: tellOverSpeed arms a countdown of three, and each
   * loop pass, about one second apart, plays the tone on the UI thread while the count is
   * positive. pause and resume block and wake the loop through mPauseLock.
   */
  private class RingtonRunnable implements Runnable {

    private final static int MAX_RINGTON_COUND = 3;
    
    private Object mPauseLock = new Object();
    private boolean mPaused = false;
    private boolean mFinished = false;

    private Ringtone mCurrentSound;
    private String mCurrentSoundUri;
    private int mOverSpeedCound;

    public RingtonRunnable() {
    }

    public void run() {
        // The loop runs until mFinished becomes true, so the thread running it must not be the UI
        // thread, because it sleeps and waits.
        while (!mFinished) {
            V2HUDActivity.this.runOnUiThread(new Runnable() {
                public void run() {
                    synchronized (mPauseLock) {
                        // The post-decrement runs on every pass, so once the three plays are used
                        // up the count keeps going below zero and no tone plays until
                        // tellOverSpeed resets it.
                        if (mOverSpeedCound-- > 0) {
                            playRington(mSoundOverSpeedUrl);
                        }
                    }
                }
            });

            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            // The pause check comes after the sleep, so one posted play can still run after pause
            // is called.
            synchronized (mPauseLock) {
                while (mPaused) {
                    try {
                        mPauseLock.wait();
                    } catch (InterruptedException e) {
                    }
                }
            }
        }
    }

    private void playRington(String uri) {
        // The Ringtone is fetched again only when the URI changes, so repeated plays of one tone
        // reuse the same object.
        if (mCurrentSoundUri == null || !mCurrentSoundUri.equals(uri)) {
            mCurrentSoundUri = uri;
            Uri ringtoneUri = Uri.parse(uri);
            mCurrentSound = RingtoneManager.getRingtone(getApplicationContext(), ringtoneUri);
        }

        // Runs on the UI thread under mPauseLock, as the posted runnable calls it.
        mCurrentSound.play();
    }

    public void tellOverSpeed() {
        synchronized (mPauseLock) {
            // Taken under the same lock as the countdown check, so re-arming during playback
            // restarts the count at three.
            mOverSpeedCound = MAX_RINGTON_COUND;
        }
    }
    
    public void pause() {
        synchronized (mPauseLock) {
            mPaused = true;
        }
    }

    public void resume() {
        synchronized (mPauseLock) {
            mPaused = false;
            // notifyAll wakes the loop thread blocked in mPauseLock.wait.
            mPauseLock.notifyAll();
        }
    }
}

@Override
public void onConfigurationChanged(Configuration newConfig) {
    // The orientation must be stored before updateViewSettings, which picks the portrait or
    // landscape layout from it.
    mOrientation = newConfig.orientation;
      updateViewSettings();
      super.onConfigurationChanged(newConfig);
}

  /**
   * Rebuilds the screen from preferences: it switches to the circle style if that is the saved
   * style, inflates the layout for the chosen top item and orientation, looks up every view the
   * update methods use, and applies colours, mirroring and sound settings.
   */
  public void updateViewSettings() 
  {
      Log.d("screen", "mOrientation() = " + mOrientation );

      String mSelectedHUD = savedPref.getString("config_hud_ui_design", dTAG);
      
      // When the circle style is saved, the circle activity is started and this one finished, but
      // the method does not return and still builds this layout.
      if ( mSelectedHUD.equals(V2CircleHUDActivity.TAG) )
      {
        Intent intent = new Intent(this, V2CircleHUDActivity.class);
        startActivity(intent);
        this.finish();
      }
      
      // A missing preference gives 0, so after this call updateViewNumbers always fills the trip
      // fields unless a negative value was saved.
      mSelectedHudPriority = savedPref.getInt(SELECTED_HUD_PRIORITY, 0);

      String mTopItem[] = {  getString(R.string.hud_speed_title), getString(R.string.driving_distance),  getString(R.string.driving_duration), getString(R.string.moment_fuel_efficiency), "RPM"  };
      String topItem = savedPref.getString("hud_top_info_item", mTopItem[0]);
      // A stored top item that matches none of the five titles falls back to speed, for example
      // after the display language changes the title strings, which also ensures one branch below
      // always sets fl.
      if (!Arrays.asList(mTopItem).contains(topItem)) topItem = mTopItem[0];

      LinearLayout ll = (LinearLayout) findViewById(R.id.hud_root_view); 
      // Clearing the root first means each rebuild replaces the previous layout instead of
      // stacking a second copy.
      ll.removeAllViews();
      
      FrameLayout fl = null;
      if( mOrientation == Configuration.ORIENTATION_PORTRAIT )
      {
          if ( topItem.equals(mTopItem[0]) ) fl = (FrameLayout) getLayoutInflater().inflate( R.layout.v2_suz_hud_main_speed_v, null);
          else if ( topItem.equals(mTopItem[1]) ) fl = (FrameLayout) getLayoutInflater().inflate( R.layout.v2_suz_hud_main_distance_v, null);
          else if ( topItem.equals(mTopItem[2]) ) fl =(FrameLayout) getLayoutInflater().inflate( R.layout.v2_suz_hud_main_duration_v, null);
          else if ( topItem.equals(mTopItem[3]) ) fl = (FrameLayout) getLayoutInflater().inflate( R.layout.v2_suz_hud_main_efficiency_v, null);
          else if ( topItem.equals(mTopItem[4]) ) fl = (FrameLayout) getLayoutInflater().inflate( R.layout.v2_suz_hud_main_rpm_v, null);
      }
      else
      {
          if ( topItem.equals(mTopItem[0]) ) fl = (FrameLayout) getLayoutInflater().inflate( R.layout.v2_suz_hud_main_speed_h, null);
          else if ( topItem.equals(mTopItem[1]) ) fl = (FrameLayout) getLayoutInflater().inflate( R.layout.v2_suz_hud_main_distance_h, null);
          else if ( topItem.equals(mTopItem[2]) ) fl = (FrameLayout) getLayoutInflater().inflate( R.layout.v2_suz_hud_main_duration_h, null);
          else if ( topItem.equals(mTopItem[3]) ) fl = (FrameLayout) getLayoutInflater().inflate( R.layout.v2_suz_hud_main_efficiency_h, null);
          else if ( topItem.equals(mTopItem[4]) ) fl = (FrameLayout) getLayoutInflater().inflate( R.layout.v2_suz_hud_main_rpm_h, null);
      }
      
      ll.addView(fl);
      
      // These lookups must follow addView, because the ids live in the freshly inflated layout.
      mMirrorView = (MirrorView) findViewById(R.id.hud_root);
      mMirrorView.setOnClickListener(this);

      boolean bMirror = savedPref.getBoolean("HUD_mirror", false); 
      
      mSettingMirror = (ImageView) findViewById(R.id.hud_setting_mirror);
      mSetting = (ImageView) findViewById(R.id.hud_setting);
      
      // Mirroring and the two setting buttons stay in step: mirror mode enables only
      // hud_setting_mirror, and normal mode enables only hud_setting.
      if( !bMirror) 
      {
          mMirrorView.setVerticalMirrorMode(false);  
          mSettingMirror.setEnabled(false);
          mSetting.setEnabled(true);
          
      } 
      else 
      {
          mMirrorView.setVerticalMirrorMode(true); 
          mSettingMirror.setEnabled(true);
          mSetting.setEnabled(false);

      }

      findViewById(R.id.btn_close).setOnClickListener(this);
      findViewById(R.id.hud_setting).setOnClickListener(this);
      findViewById(R.id.hud_setting_mirror).setOnClickListener(this);
      
      mVidState = (ImageView) findViewById(R.id.vid_state);
      icoCoolant = (ImageView) findViewById(R.id.ico_coolant);
      icoVoltage = (ImageView) findViewById(R.id.ico_voltage);
      mFuelCut = (ImageView)  findViewById(R.id.hud_fuelcut);
      mFuelCut.setImageResource(R.drawable.hud_circle_fuel_cut_off);
      mCoolantText = (TextView) findViewById(R.id.coolant);
      mVoltageText = (TextView) findViewById(R.id.voltage);
      // Each item is an included block with the same inner ids, so the outer id picks the block
      // before item_value picks the field.
      mDistanceText = (TextView) findViewById(R.id.hud_item_distance).findViewById(R.id.item_value);
      mDurationText = (TextView) findViewById(R.id.hud_item_duration).findViewById(R.id.item_value);
      mEfficiencyText = (TextView) findViewById(R.id.hud_item_efficiency).findViewById(R.id.item_value);
      mRPMText = (TextView) findViewById(R.id.hud_item_rpm).findViewById(R.id.item_value);
      mSpeed = (TextView) findViewById(R.id.hud_item_speed).findViewById(R.id.item_value);
      mAvgEfficiencyText = (TextView) findViewById(R.id.hud_item_efficiency_avg).findViewById(R.id.item_value);


      mSuddenAccel = (ImageView) findViewById(R.id.hud_circle_rapid_accel_on_off);
      mSuddenDecel = (ImageView) findViewById(R.id.hud_circle_rapid_decel_on_off);
      mSuddenStart = (ImageView) findViewById(R.id.hud_circle_rapid_start_on_off);
      mSuddenStop = (ImageView) findViewById(R.id.hud_circle_rapid_stop_on_off);
      
      // Each rebuild resets the four sudden-driving marks to their off images.
      mSuddenAccel.setImageResource(R.drawable.hud_circle_rapid_accel_off);
      mSuddenDecel.setImageResource(R.drawable.hud_circle_rapid_decel_off);
      mSuddenStart.setImageResource(R.drawable.hud_circle_rapid_start_off);
      mSuddenStop.setImageResource(R.drawable.hud_circle_rapid_stop_off);
      

      Resources r = this.getResources();

      // The state icon starts as disconnected on every rebuild; the first driving-information
      // result switches it to connected.
      mVidState.setImageResource(R.drawable.ico_dmode_disconnected);
      mCoolantFormatNormal = r.getString(R.string.coolant_format_normal);
      mCoolantFormatWarn = r.getString(R.string.coolant_format_warn);
      mVoltageFormatNormal = r.getString(R.string.voltage_format_normal);
      mVoltageFormatWarn = r.getString(R.string.voltage_format_warn);
      mDurationHourFormat = r.getString(R.string.hour_format);
      mDurationMinuteFormat = r.getString(R.string.min_driving_format);

      // Color.parseColor throws IllegalArgumentException on a malformed stored string, so the
      // colour preferences must hold parseable colour strings.
      mFontColor = savedPref.getString("hud_set_color_font", "#00c6ff");
      mDisplayColor = savedPref.getString("hud_set_color_display", "#131313");

      mMirrorView.setBackgroundColor(Color.parseColor(mDisplayColor));

      mCoolantText.setTextColor(Color.parseColor(mFontColor));
      mVoltageText.setTextColor(Color.parseColor(mFontColor));
      mDistanceText.setTextColor(Color.parseColor(mFontColor));
      mDurationText.setTextColor(Color.parseColor(mFontColor));
      mEfficiencyText.setTextColor(Color.parseColor(mFontColor));
      mRPMText.setTextColor(Color.parseColor(mFontColor));
      mSpeed.setTextColor(Color.parseColor(mFontColor));
      mAvgEfficiencyText.setTextColor(Color.parseColor(mFontColor));

      mDistanceTitle = (TextView) findViewById(R.id.hud_item_distance).findViewById(R.id.item_title);
      mDistanceTitle.setText(R.string.text_distance);

      mDurationTitle = (TextView) findViewById(R.id.hud_item_duration).findViewById(R.id.item_title);
      mDurationTitle.setText(R.string.text_duration);

      mEfficiencyTitle = (TextView) findViewById(R.id.hud_item_efficiency).findViewById(R.id.item_title);
      mEfficiencyTitle.setText(R.string.text_efficiency);

      mRPMTitle = (TextView) findViewById(R.id.hud_item_rpm).findViewById(R.id.item_title);
      mRPMTitle.setText(R.string.text_rpm);

      mSpeedTitle = (TextView) findViewById(R.id.hud_item_speed).findViewById(R.id.item_title);
      mSpeedTitle.setText(R.string.text_speed);

      mAvgEfficiencyTitle = (TextView) findViewById(R.id.hud_item_efficiency_avg).findViewById(R.id.item_title);
      mAvgEfficiencyTitle.setText(R.string.text_efficiency_avg);

      mDistanceUnit = (TextView) findViewById(R.id.hud_item_distance).findViewById(R.id.item_unit);
      mDistanceUnit.setTextColor(Color.parseColor(mFontColor));
      mDistanceUnit.setText(R.string.text_km);

      mDurationUnit = (TextView) findViewById(R.id.hud_item_duration).findViewById(R.id.item_unit);
      mDurationUnit.setTextColor(Color.parseColor(mFontColor));
      // Duration and RPM hide their unit fields, since the duration text carries its own hour and
      // minute formats.
      mDurationUnit.setVisibility(View.GONE);

      mEfficiencyUnit = (TextView) findViewById(R.id.hud_item_efficiency).findViewById(R.id.item_unit);
      mEfficiencyUnit.setTextColor(Color.parseColor(mFontColor));
      mEfficiencyUnit.setText(R.string.text_kml);

      mRPMUnit = (TextView) findViewById(R.id.hud_item_rpm).findViewById(R.id.item_unit);
      mRPMUnit.setTextColor(Color.parseColor(mFontColor));
      mRPMUnit.setVisibility(View.GONE);

      mSpeedUnit = (TextView) findViewById(R.id.hud_item_speed).findViewById(R.id.item_unit);
      mSpeedUnit.setTextColor(Color.parseColor(mFontColor));
      mSpeedUnit.setText(R.string.text_kmh);

      mAvgEfficiencyUnit = (TextView) findViewById(R.id.hud_item_efficiency_avg).findViewById(R.id.item_unit);
      mAvgEfficiencyUnit.setTextColor(Color.parseColor(mFontColor));
      mAvgEfficiencyUnit.setText(R.string.text_kml);


      // Sound settings are reloaded with every rebuild, so changes made in the settings screen
      // apply on the next resume.
      updateSoundSettings(savedPref);
  }
  
  
  
  @Override
  public void onClick(View v) {
      // Both setting buttons open the same settings screen; which of the two is enabled depends on
      // mirror mode.
      switch (v.getId()) {
          case R.id.btn_close:
              finish();
              break;
          case R.id.hud_setting:
              showHudSetting();
              break;
          case R.id.hud_setting_mirror:
              showHudSetting();
              break;
          default:
              break;
      }
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
      // Back with no progress dialog asks for confirmation and consumes the key, and only Yes
      // finishes the activity; repeats from a held key are ignored.
      if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
          if (mProgressDialog == null) {
            Tools.showYesNoDialog(this,
                R.string.hud_quite_title,
                R.string.hud_quite_message,
                R.string.yes, R.string.no,
                new View.OnClickListener() {
                  @Override
                  public void onClick(View v) {
                    finish();
                  }
                },
                new View.OnClickListener() {
                  @Override
                  public void onClick(View v) {
                  }
                });
              return true;
          } else {
              // With a progress dialog showing, Back dismisses it and clears the field, then falls
              // through to the default handling.
              mProgressDialog.dismiss();
              mProgressDialog = null;
          }
      } else if ((keyCode == KeyEvent.KEYCODE_MENU) && (event.getRepeatCount() == 0)) {
          // Menu opens the settings screen and consumes the key.
          showHudSetting();
          return true;
      }

      return super.onKeyDown(keyCode, event);
  }

  /**
   * The dialog is built once on first use and reused after that; rotate toggles the mirror and
   * closes the dialog, and colour opens the colour settings with the dialog left open.
   */
  private void showMenu() {
      if (mMenuDialog == null) {
          View buttonList = getLayoutInflater().inflate(R.layout.suz_hud_menu, null);
          View.OnClickListener menuOnclickHandler = new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                  switch (v.getId()) {
                      case R.id.btn_hud_rotate:
                          mMirrorView.toggleVerticalMirror();
                          mMenuDialog.dismiss();
                          break;
                      case R.id.btn_hud_color:
                          Intent intent = new Intent(V2HUDActivity.this, HUDColorSettingPrefer.class);
                          startActivity(intent);
                          break;
                      default:
                          break;
                  }
              }
          };
          buttonList.findViewById(R.id.btn_hud_rotate).setOnClickListener(menuOnclickHandler);
          buttonList.findViewById(R.id.btn_hud_color).setOnClickListener(menuOnclickHandler);
          buttonList.findViewById(R.id.btn_hud_priority).setOnClickListener(menuOnclickHandler);

          mMenuDialog = new Dialog(this, 0);
          mMenuDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
          mMenuDialog.setContentView(buttonList);
          mMenuDialog.setCanceledOnTouchOutside(true);
          mMenuDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
      }
      mMenuDialog.show();
  }
  
  private void showHudSetting()
  {
    Intent intent = new Intent(this, V2HUDSettingActivity.class);
    startActivity(intent);
  }

  /**
   * Every value has a default, so a store that has never been written still gives a complete
   * setting set; null input leaves the fields unchanged.
   */
  private void updateSoundSettings(SharedPreferences spref) {
      if (spref != null) {
          mSoundOverSpeedUrl = spref.getString("sound_reference_speed_uri",
                  "content://media/internal/audio/media/18");
          mSoundAccelerateUrl = spref.getString("sound_accelerate_uri", "content://media/internal/audio/media/18");
          mSoundDecelerateUrl = spref.getString("sound_decelerate_uri", "content://media/internal/audio/media/18");
          mSoundEngineUrl = spref.getString("sound_engine_uri", "content://media/internal/audio/media/18");
          mSoundBatteryUrl = spref.getString("sound_battery_uri", "content://media/internal/audio/media/18");
          mSoundTireUrl = spref.getString("sound_tire_air_uri", "content://media/internal/audio/media/18");

          mSoundOverSpeedOnOff = spref.getBoolean("sound_reference_speed", true);
          mSoundAccelerateOnOff = spref.getBoolean("sound_accelerate", true);
          mSoundDecelerateOnOff = spref.getBoolean("sound_decelerate", true);
          mSoundEngineOnOff = spref.getBoolean("sound_engine", true);
          mSoundBatteryOnOff = spref.getBoolean("sound_battery", true);
          mSoundTireOnOff = spref.getBoolean("sound_tire_air", true);

          mOverSpeedTriggerPoint = spref.getInt("set_sound_speed", 60);
      }
  }

  /**
   * Tapping a choice saves it at once, before Yes or No is pressed; Yes rebuilds the screen so the
   * saved value is applied, and No leaves the saved value in place for the next rebuild.
   */
  public void showHudViewPriority() {
        AlertDialog.Builder ab = new AlertDialog.Builder(this);
        ab.setTitle("Title");
        ab.setSingleChoiceItems(getResources().getStringArray(R.array.hud_priority), mSelectedHudPriority, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Tools.saveDataToPreference(savedPref.edit(), SELECTED_HUD_PRIORITY, which);
            }
        });
        ab.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                updateViewSettings();
            }
        });

        ab.setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        }).create();

        ab.show();
    }
  
  /**
   * Routes monitor results by job id, and each branch casts to the result subclass matching that
   * id; results with other ids are only logged.
   */
  public void onOBDResult(JobResult result) 
  {
    LogMgt.debug(dTAG, "onOBDResult" + result.toString());

    VIDSharedPreference.getInstance(getApplicationContext()).getSelectedVehicleInfo();
    
    // 2011: driving information
    if (result.jobID == IJob.JOB_GET_DINFO)
    {
        
        updateViewNumbers((JobResult.GetDINFOJobResult) result);
        LogMgt.debug("V2HUDActivity", "onOBDResult" );
    }
    
    // 2015: sudden driving notification
    if (result.jobID == IJob.JOB_SDUEEN_NOTIINFO) 
    { 
        // The sudden-driving code carried in the result is passed on as the byte that
        // updateSuddenMark maps to a blinking mark.
        JobResult.GetSuddenNotificationResult theREsult = (JobResult.GetSuddenNotificationResult)result;
        updateSuddenMark(theREsult.suddenMake);
    }
    
  }

  @Override
  protected void onDestroy() {
  	super.onDestroy();
  	// Runs after onPause, which normally releases the lock already, so this only acts if the lock
  	// is still held.
  	if (wakeLock.isHeld()) wakeLock.release();
  }
  
  @Override
  public void onConnected()  { }
  @Override
  public void onDisconnected() 
  {
    // bOBDService is true when the service reports no connection, so the toast below shows only
    // while isConnected() returns true.
    boolean bOBDService = (theVIMonitorEndService.isConnected() == false) ? true :false;
    
    
    if( bOBDService == false )
    {
      Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.is_obd_false_message), Toast.LENGTH_SHORT);
      toast.setGravity(Gravity.CENTER, 0, 0);
      toast.show();     
        
    } 

  }
  @Override
  public void OnECUConnected()  {  }
  @Override
  public void OnECUDisConnected() { 
    
    // Called from the monitor service, so the icon change is moved to the UI thread; the null
    // check covers a call that arrives before updateViewSettings.
    runOnUiThread(new Runnable() {
      public void run() {
          if (mVidState != null) mVidState.setImageResource(R.drawable.ico_dmode_disconnected);
      }
     });
  }
  @Override
  public void OnJobResult(JobResult oResult) { 
    // All job results from the service take this single path into onOBDResult.
    onOBDResult(oResult);
  }

}
