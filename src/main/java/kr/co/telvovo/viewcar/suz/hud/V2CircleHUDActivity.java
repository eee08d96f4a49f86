/*
 * Shows a circular driving HUD fed by a bound vehicle monitoring service: coolant, voltage,
 * distance, duration, efficiency, RPM and speed readings, four sudden-driving icons and a fuel-cut
 * icon. onResume starts and binds the service, which calls back through OnJobResult into
 * onOBDResult. Readings reach the screen through updateViewNumbers, which posts to the main
 * thread. Speed and RPM also become target segment counts for two worker threads that light or
 * hide 23 ring segments one step at a time. Each sudden-driving event runs a short thread that
 * lights its icon for three seconds, and onPause undoes what onResume set up: the binding, the
 * wake lock, the service callback and both worker loops.
 */
package kr.co.telvovo.viewcar.suz.hud;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.text.DecimalFormat;

import kr.co.telvovo.service.monitor.IVehicleMonitorListenter;
import kr.co.telvovo.service.monitor.VehicleMonitorEndUtil;
import kr.co.telvovo.service.monitor.VehicleMonitorService;
import kr.co.telvovo.service.monitor.analytics.AnalyticsHandler;
import kr.co.telvovo.viewcar.LogMgt;
import kr.co.telvovo.viewcar.R;
import kr.co.telvovo.viewcar.jobs.IJob;
import kr.co.telvovo.viewcar.jobs.JobResult;
import kr.co.telvovo.viewcar.suz.corp.config.VIDSharedPreference;
import kr.co.telvovo.viewcar.tools.GoogleAnalyticsApplication;
import kr.co.telvovo.viewcar.tools.Tools;

public class V2CircleHUDActivity extends Activity implements View.OnClickListener, IVehicleMonitorListenter {

    public  static final String TAG = V2CircleHUDActivity.class.getName();

    private TextView  mCoolantText;
    private TextView  mVoltageText;
    private ImageView icoCoolant;
    private ImageView icoVoltage;

    private TextView mDistanceText;
    private TextView mDurationText;
    private TextView mEfficiencyText;

    private TextView mRPMText;
    private TextView mSpeed;
    private ImageView mVidState;

    private ImageView mSuddenAccel ;
    private ImageView mSuddenDecel ;
    private ImageView mSuddenStart ;
    private ImageView mSuddenStop ;
    private ImageView mFuelCut;

    /**
     * Ring segments for speed, with index 0 the lowest; a reading lights indexes 0 up to its
     * segment count minus one, so the size 23 is also the cap in setCurVehicleSpeedNum and the
     * bound of the loops in initSpeed and checkVisivility.
     */
    private ImageView[] mCircleSpeed = new ImageView[23];
    /**
     * Same 23-segment layout for RPM, driven by CircleHudRPMHandler.
     */
    private ImageView[] mCircleRPM = new ImageView[23];

    private String mCoolantFormatNormal;
    private String mCoolantFormatWarn;
    private String mVoltageFormatNormal;
    private String mVoltageFormatWarn;

    private String mDurationHourFormat;
    private String mDurationMinuteFormat;

    private SharedPreferences savedPref;

    /**
     * updateViewNumbers lights the fuel-cut icon when distancePerFuel is at or above this value,
     * e.g. 99.0 on, 98.9 off.
     */
    public static final int FUEL_CUT_LIMIT = 99;
    /**
     * Milliseconds each worker sleeps between consecutive segments, so a full 23-segment sweep
     * takes about 2.3 seconds.
     */
    public static final int ANIMATE_SPEED = 100;

    /**
     * Speed per segment: 87 gives 8 segments, and anything from 230 up fills all 23.
     */
    public static final int SPEED_UNIT_NUM = 10;
    /**
     * RPM per segment: 3250 gives 6 segments, and 11500 and above fill all 23.
     */
    public static final int RPM_UNIT_NUM = 500;

    /**
     * Created while the activity is constructed, so it posts to the main thread; updateViewNumbers
     * needs that because job results arrive through the service callback.
     */
    private Handler mUpdateHandler = new Handler();

    private android.os.PowerManager.WakeLock wakeLock ;
    AnalyticsHandler theAnalyTics = new AnalyticsHandler();
    /**
     * These first instances are never started; onResume replaces both with fresh, running ones.
     */
    CircleHudSpeedHandler speedHandler = new CircleHudSpeedHandler();
    CircleHudRPMHandler RPMHandler = new CircleHudRPMHandler();

    private VehicleMonitorService theVIMonitorEndService;
    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // The cast only works when the service hands back its own binder class, which means it
            // runs in this process.
            VehicleMonitorService.VehicleMonitorServiceBinder theBinder = (VehicleMonitorService.VehicleMonitorServiceBinder) service;
            theVIMonitorEndService = theBinder.getService();
            // Registering makes this activity receive OnJobResult and the ECU callbacks; onPause
            // unregisters it.
            theVIMonitorEndService.registerMonitorCallBack(V2CircleHUDActivity.this);

            if (theVIMonitorEndService != null) {
                // Switches the service to its fast monitoring mode while the HUD is visible;
                // onPause calls MaskeSlowDrivingMonitor to switch back.
                theVIMonitorEndService.MaskeFastDrivingMonitor();
            }

            VehicleMonitorEndUtil theUI = new VehicleMonitorEndUtil(theVIMonitorEndService);
            // Shows the service's wait-for-connection dialog with an argument of 30; the listener
            // ignores the reported status.
            theUI.waitForconnectionByDialog(30, V2CircleHUDActivity.this,
                    new VehicleMonitorEndUtil.IConnectionDialogListener() {
                        @Override
                        public void connectedStatus(boolean theConnected) {
                        }
                    });
        }
        // Nothing is cleared here, so theVIMonitorEndService keeps the old service object until
        // the next connection replaces it.
        @Override
        public void onServiceDisconnected(ComponentName className) {
        }
    };

    /**
     * Runs on its own thread because it sleeps: it posts the 'on' icon, waits 3000 ms, then posts
     * the 'off' icon. An interrupt from updateSuddenMark cuts the wait short, but the old thread
     * still posts its 'off' before it ends.
     */
    Runnable delayAccel = new Runnable() {
        @Override
        public void run() {
            runOnUiThread(showAccel);
            try {
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            runOnUiThread(disableAccel);
        }
    };

    /**
     * Posted through runOnUiThread by delayAccel, since view changes must happen on the UI thread.
     */
    Runnable showAccel = new Runnable() {
        @Override
        public void run() {
            mSuddenAccel.setImageResource(R.drawable.hud_circle_rapid_accel_on);
        }
    };

    Runnable disableAccel = new Runnable() {
        @Override
        public void run() {
            mSuddenAccel.setImageResource(R.drawable.hud_circle_rapid_accel_off);
        }
    };

    /**
     * Same three-second pattern as delayAccel, for the deceleration icon.
     */
    Runnable delayDecel = new Runnable() {
        @Override
        public void run() {
            runOnUiThread(showDecel);
            try {
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            runOnUiThread(disableDecel);
        }
    };

    Runnable showDecel = new Runnable() {
        @Override
        public void run() {
            mSuddenDecel.setImageResource(R.drawable.hud_circle_rapid_decel_on);
        }
    };

    Runnable disableDecel = new Runnable() {
        @Override
        public void run() {
            mSuddenDecel.setImageResource(R.drawable.hud_circle_rapid_decel_off);
        }
    };

    /**
     * Same three-second pattern, for the sudden-start icon.
     */
    Runnable delayStart = new Runnable() {
        @Override
        public void run() {
            runOnUiThread(showStart);
            try {
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            runOnUiThread(disableStart);
        }
    };

    Runnable showStart = new Runnable() {
        @Override
        public void run() {
            mSuddenStart.setImageResource(R.drawable.hud_circle_rapid_start_on);
        }
    };

    Runnable disableStart = new Runnable() {
        @Override
        public void run() {
            mSuddenStart.setImageResource(R.drawable.hud_circle_rapid_start_off);
        }
    };

    /**
     * Same three-second pattern, for the sudden-stop icon.
     */
    Runnable delayStop = new Runnable() {
        @Override
        public void run() {
            runOnUiThread(showStop);
            try {
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            runOnUiThread(disableStop);
        }
    };

    Runnable showStop = new Runnable() {
        @Override
        public void run() {
            mSuddenStop.setImageResource(R.drawable.hud_circle_rapid_stop_on);
        }
    };

    Runnable disableStop = new Runnable() {
        @Override
        public void run() {
            mSuddenStop.setImageResource(R.drawable.hud_circle_rapid_stop_off);
        }
    };

    /**
     * Created but not started, so isAlive is false on the first event and updateSuddenMark just
     * replaces them; a Thread can be started only once, so every event builds a new one.
     */
    Thread AccelThread = new Thread(delayAccel);
    Thread DecelThread = new Thread(delayDecel);
    Thread StopThread = new Thread(delayStop);
    Thread StartThread = new Thread(delayStart);


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v2_suz_circle_hud_main);

        // Read in onResume to choose between this HUD and V2HUDActivity.
        savedPref = PreferenceManager.getDefaultSharedPreferences(this);

        initView();
    }

    /**
     * Looks up every view, sets all sudden-driving and fuel-cut icons to off, caches the format
     * strings, then fills both segment arrays and hides them.
     */
    void initView() {
        mCoolantText = (TextView) findViewById(R.id.coolant);
        mVoltageText = (TextView) findViewById(R.id.voltage);

        mDistanceText       = (TextView) findViewById(R.id.hud_circle_distance);
        mDurationText       = (TextView) findViewById(R.id.hud_circle_duration);
        mEfficiencyText     = (TextView) findViewById(R.id.hud_circle_efficiency);

        mRPMText            = (TextView) findViewById(R.id.text_hud_circle_rpm_num);
        mSpeed              = (TextView) findViewById(R.id.text_hud_circle_speed_num);

        mVidState           = (ImageView) findViewById(R.id.vid_state);
        icoCoolant = (ImageView) findViewById(R.id.ico_coolant);
        icoVoltage = (ImageView) findViewById(R.id.ico_voltage);

        mSuddenAccel        = (ImageView) findViewById(R.id.hud_circle_rapid_accel_on_off);
        mSuddenDecel        = (ImageView) findViewById(R.id.hud_circle_rapid_decel_on_off);
        mSuddenStart        = (ImageView) findViewById(R.id.hud_circle_rapid_start_on_off);
        mSuddenStop         = (ImageView) findViewById(R.id.hud_circle_rapid_stop_on_off);

        mSuddenAccel.setImageResource(R.drawable.hud_circle_rapid_accel_off);
        mSuddenDecel.setImageResource(R.drawable.hud_circle_rapid_decel_off);
        mSuddenStart.setImageResource(R.drawable.hud_circle_rapid_start_off);
        mSuddenStop.setImageResource(R.drawable.hud_circle_rapid_stop_off);

        mFuelCut            = (ImageView) findViewById(R.id.hud_circle_fuel_cut_on_off);
        mFuelCut.setImageResource(R.drawable.hud_circle_fuel_cut_off);

        // Cached once; updateViewNumbers picks the warn or normal variant for each reading.
        mCoolantFormatNormal = getString(R.string.coolant_format_normal);
        mCoolantFormatWarn = getString(R.string.coolant_format_warn);
        mVoltageFormatNormal = getString(R.string.voltage_format_normal);
        mVoltageFormatWarn = getString(R.string.voltage_format_warn);
        mDurationHourFormat = getString(R.string.hour_format);
        mDurationMinuteFormat = getString(R.string.min_driving_format);

        mCircleSpeed[0] = (ImageView) findViewById(R.id.hud_circle_speed_01);
        mCircleSpeed[1] = (ImageView) findViewById(R.id.hud_circle_speed_02);
        mCircleSpeed[2] = (ImageView) findViewById(R.id.hud_circle_speed_03);
        mCircleSpeed[3] = (ImageView) findViewById(R.id.hud_circle_speed_04);
        mCircleSpeed[4] = (ImageView) findViewById(R.id.hud_circle_speed_05);
        mCircleSpeed[5] = (ImageView) findViewById(R.id.hud_circle_speed_06);
        mCircleSpeed[6] = (ImageView) findViewById(R.id.hud_circle_speed_07);
        mCircleSpeed[7] = (ImageView) findViewById(R.id.hud_circle_speed_08);
        mCircleSpeed[8] = (ImageView) findViewById(R.id.hud_circle_speed_09);
        mCircleSpeed[9] = (ImageView) findViewById(R.id.hud_circle_speed_10);
        mCircleSpeed[10] = (ImageView) findViewById(R.id.hud_circle_speed_11);
        mCircleSpeed[11] = (ImageView) findViewById(R.id.hud_circle_speed_12);
        mCircleSpeed[12] = (ImageView) findViewById(R.id.hud_circle_speed_13);
        mCircleSpeed[13] = (ImageView) findViewById(R.id.hud_circle_speed_14);
        mCircleSpeed[14] = (ImageView) findViewById(R.id.hud_circle_speed_15);
        mCircleSpeed[15] = (ImageView) findViewById(R.id.hud_circle_speed_16);
        mCircleSpeed[16] = (ImageView) findViewById(R.id.hud_circle_speed_17);
        mCircleSpeed[17] = (ImageView) findViewById(R.id.hud_circle_speed_18);
        mCircleSpeed[18] = (ImageView) findViewById(R.id.hud_circle_speed_19);
        mCircleSpeed[19] = (ImageView) findViewById(R.id.hud_circle_speed_20);
        mCircleSpeed[20] = (ImageView) findViewById(R.id.hud_circle_speed_21);
        mCircleSpeed[21] = (ImageView) findViewById(R.id.hud_circle_speed_22);
        mCircleSpeed[22] = (ImageView) findViewById(R.id.hud_circle_speed_23);

        // onCreate runs on the UI thread, so initSpeed runs its loop at once here and mCircleSpeed
        // must already be complete; the same holds for initRPM below.
        initSpeed();

        mCircleRPM[0] = (ImageView) findViewById(R.id.hud_circle_rpm_01);
        mCircleRPM[1] = (ImageView) findViewById(R.id.hud_circle_rpm_02);
        mCircleRPM[2] = (ImageView) findViewById(R.id.hud_circle_rpm_03);
        mCircleRPM[3] = (ImageView) findViewById(R.id.hud_circle_rpm_04);
        mCircleRPM[4] = (ImageView) findViewById(R.id.hud_circle_rpm_05);
        mCircleRPM[5] = (ImageView) findViewById(R.id.hud_circle_rpm_06);
        mCircleRPM[6] = (ImageView) findViewById(R.id.hud_circle_rpm_07);
        mCircleRPM[7] = (ImageView) findViewById(R.id.hud_circle_rpm_08);
        mCircleRPM[8] = (ImageView) findViewById(R.id.hud_circle_rpm_09);
        mCircleRPM[9] = (ImageView) findViewById(R.id.hud_circle_rpm_10);
        mCircleRPM[10] = (ImageView) findViewById(R.id.hud_circle_rpm_11);
        mCircleRPM[11] = (ImageView) findViewById(R.id.hud_circle_rpm_12);
        mCircleRPM[12] = (ImageView) findViewById(R.id.hud_circle_rpm_13);
        mCircleRPM[13] = (ImageView) findViewById(R.id.hud_circle_rpm_14);
        mCircleRPM[14] = (ImageView) findViewById(R.id.hud_circle_rpm_15);
        mCircleRPM[15] = (ImageView) findViewById(R.id.hud_circle_rpm_16);
        mCircleRPM[16] = (ImageView) findViewById(R.id.hud_circle_rpm_17);
        mCircleRPM[17] = (ImageView) findViewById(R.id.hud_circle_rpm_18);
        mCircleRPM[18] = (ImageView) findViewById(R.id.hud_circle_rpm_19);
        mCircleRPM[19] = (ImageView) findViewById(R.id.hud_circle_rpm_20);
        mCircleRPM[20] = (ImageView) findViewById(R.id.hud_circle_rpm_21);
        mCircleRPM[21] = (ImageView) findViewById(R.id.hud_circle_rpm_22);
        mCircleRPM[22] = (ImageView) findViewById(R.id.hud_circle_rpm_23);

        initRPM();

        // Only the close button is wired to onClick.
        findViewById(R.id.btn_close).setOnClickListener(this);
    }

    @Override
    protected void onPause()
    {
        // The binding and the wake lock come from onResume, which reaches those steps even when it
        // redirects, because finish() does not end onResume early.
        unbindService(mConnection);
        wakeLock.release();

        // Null when the service never connected, for example if the activity pauses before binding
        // completes.
        if (theVIMonitorEndService != null) {
            theVIMonitorEndService.MaskeSlowDrivingMonitor();
            theVIMonitorEndService.unregisterMonitorCallBack(this);
        }

        // Each stop clears the worker's flag so its loop exits after the current pass; onResume
        // then builds new handlers rather than reusing these.
        speedHandler.stop();
        RPMHandler.stop();

        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        String dTAG = this.getClass().getName();
        GoogleAnalyticsApplication application = (GoogleAnalyticsApplication) getApplication();
        Tracker mTracker = application.getDefaultTracker();
        mTracker.setScreenName(dTAG);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        // A missing preference counts as "HUD_ACTIVITY", so this screen stays only when the
        // setting names another design; otherwise it hands over to V2HUDActivity and finishes.
        if(savedPref.getString("config_hud_ui_design", "HUD_ACTIVITY").equals("HUD_ACTIVITY")) {
            Intent intent = new Intent(this, V2HUDActivity.class);
            startActivity(intent);
            finish();
        }

        // Keep the screen on while the HUD is shown
        PowerManager pm = (PowerManager)getSystemService(Context.POWER_SERVICE);
        // Must stay paired with the release in onPause; each resume acquires a new lock object.
        wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "My Tag");
        wakeLock.acquire();

        Intent connectIntent = new Intent(this, VehicleMonitorService.class);
        // Calling startService before bindService keeps the service running after unbindService in
        // onPause, since a started service outlives its bindings until it is stopped.
        startService(connectIntent);
        bindService(connectIntent, mConnection, Context.BIND_AUTO_CREATE);

        // Handlers stopped in onPause cannot be restarted, so fresh ones are created
        initSpeed();
        // Hiding every segment matches the new handlers, whose image counters start at 0, so
        // segments lit before the pause cannot stay on screen.
        initRPM();
        speedHandler = new CircleHudSpeedHandler();
        // Each handler gets its own thread, which ends once stop() clears alive.
        new Thread(speedHandler).start();

        RPMHandler = new CircleHudRPMHandler();
        new Thread(RPMHandler).start();

        Intent i = new  Intent();
        // Sends the fast-monitor action as a broadcast to any receiver, besides the direct
        // MaskeFastDrivingMonitor call made when the service connects.
        i.setAction("kr.co.telvovo.service.monitor.ACTION_MONITOR_FAST");
        getApplicationContext().sendBroadcast(i);
        Log.d(TAG, "OnECUConnected ACTION_MONITOR_STALL  1min");
    }

    /**
     * Called on the service callback thread; all view work is posted to mUpdateHandler so it runs
     * on the main thread, and result is final so the posted Runnable can read it.
     */
    private void updateViewNumbers(final JobResult.GetDINFOJobResult result) {
        LogMgt.debug("Injection Time", "Injection Time : " + result.injectionTime);

        mUpdateHandler.post(new Runnable() {
            @Override
            public void run() {
                mVidState.setImageResource(R.drawable.ico_dmode_connected);

                // Coolant warns at or above COOLANT_POINT and is shown as a whole number.
                if (result.coolantemp >= V2HUDActivity.COOLANT_POINT) {
                    icoCoolant.setImageResource(R.drawable.ico_dmode_warning);
                    mCoolantText.setText(String.format(mCoolantFormatWarn, (int)result.coolantemp));
                } else {
                    icoCoolant.setImageResource(R.drawable.ico_dmode_ok);
                    mCoolantText.setText(String.format(mCoolantFormatNormal, (int)result.coolantemp));
                }

                // Voltage is normal only within the closed range from VOLTAGE_POINT_LOW to
                // VOLTAGE_POINT_HIGH; a value equal to either bound still counts as normal.
                if (result.voltage > V2HUDActivity.VOLTAGE_POINT_HIGH || result.voltage < V2HUDActivity.VOLTAGE_POINT_LOW) {
                    icoVoltage.setImageResource(R.drawable.ico_dmode_warning);
                    mVoltageText.setText(String.format(mVoltageFormatWarn, result.voltage));
                } else {
                    icoVoltage.setImageResource(R.drawable.ico_dmode_ok);
                    mVoltageText.setText(String.format(mVoltageFormatNormal, result.voltage));
                }

                if (result.distancePerFuel >= FUEL_CUT_LIMIT) {
                    mFuelCut.setImageResource(R.drawable.hud_circle_fuel_cut_on);
                } else {
                    mFuelCut.setImageResource(R.drawable.hud_circle_fuel_cut_off);
                }

                // Divided by 1000 and shown with up to two decimals, e.g. 12340 becomes "12.34"
                // and 12000 becomes "12".
                mDistanceText.setText(new DecimalFormat("#.##").format(result.distance / 1000f));
                // injectionTime is split as milliseconds into hours and leftover minutes: 5430000
                // gives 1 hour, and 1830000 / 60000 gives 30 minutes. The int cast applies before
                // each division.
                mDurationText.setText(String.format(mDurationHourFormat, (int)result.injectionTime/3600000) + " " +
                    String.format(mDurationMinuteFormat, ((int)result.injectionTime%3600000) / 60000 ));
                mEfficiencyText.setText(new DecimalFormat("#.##").format(result.distancePerFuel));

                mRPMText.setText("" + (int)result.rpm);
                mSpeed.setText("" + (int)result.speed);

                // The handlers get the truncated readings, turn them into segment counts and
                // animate toward them on their own threads.
                speedHandler.setCurVehicleSpeedNum((int)result.speed);
                RPMHandler.setCurVehicleRPMNum((int)result.rpm);
            }
        });
    }

    /**
     * Hides all speed segments on the UI thread; when called on the UI thread, as in initView and
     * onResume, runOnUiThread runs the loop at once.
     */
    private void initSpeed() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i<23; i++) {
                    mCircleSpeed[i].setVisibility(View.INVISIBLE);
                }
            }
        });

    }

    private void initRPM() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i<23; i++) {
                    mCircleRPM[i].setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    /**
     * Maps code 0x01 to acceleration, 0x02 to deceleration, 0x03 to start and 0x04 to stop; other
     * codes are only logged. For a repeated code the caller blocks while the previous thread is
     * interrupted and joined, so its 'off' post is queued before the new thread's 'on' post and
     * the icon stays lit for a fresh three seconds.
     */
    private void updateSuddenMark(byte suddenmark) {
        Log.d(TAG, "sudden mark : " + suddenmark);

        if (suddenmark == 0x01) {
            if (AccelThread.isAlive()) {
                AccelThread.interrupt();
                try {
                    AccelThread.join();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            AccelThread = new Thread(delayAccel);
            AccelThread.start();
        } else if (suddenmark == 0x02) {
            if (DecelThread.isAlive()) {
                DecelThread.interrupt();
                try {
                    DecelThread.join();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            DecelThread = new Thread(delayDecel);
            DecelThread.start();
        } else if (suddenmark == 0x03) {
            if (StartThread.isAlive()) {
                StartThread.interrupt();
                try {
                    StartThread.join();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            StartThread = new Thread(delayStart);
            StartThread.start();
        } else if (suddenmark == 0x04) {
            if (StopThread.isAlive()) {
                StopThread.interrupt();
                try {
                    StopThread.join();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            StopThread = new Thread(delayStop);
            StopThread.start();
        }

    }

    /**
     * Dispatches on jobID; the two checks are independent, and any other jobID leaves the screen
     * unchanged.
     */
    public void onOBDResult(JobResult result) {
        LogMgt.debug(TAG, "onOBDResult" + result.toString());

        VIDSharedPreference.getInstance(getApplicationContext()).getSelectedVehicleInfo();
        if(result.jobID == IJob.JOB_GET_DINFO) {
            updateViewNumbers((JobResult.GetDINFOJobResult) result);
            LogMgt.debug(TAG, "onOBDResult");
        }

        if (result.jobID == IJob.JOB_SDUEEN_NOTIINFO) {
            // suddenMake carries the code that updateSuddenMark maps to an icon.
            JobResult.GetSuddenNotificationResult theREsult = (JobResult.GetSuddenNotificationResult) result;
            updateSuddenMark(theREsult.suddenMake);
        }
    }

    /**
     * Empty on purpose in effect: the connected icon is set each time readings arrive in
     * updateViewNumbers, and only ECU disconnection changes it otherwise.
     */
    @Override
    public void onConnected()
    {

    }

    @Override
    public void onDisconnected()
    {

    }

    @Override
    public void OnECUConnected()
    {

    }

    @Override
    public void OnECUDisConnected()
    {
        // The callback can come from a service thread, so the icon change is posted; mVidState is
        // null only before initView has run.
        V2CircleHUDActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mVidState != null) {
                    mVidState.setImageResource(R.drawable.ico_dmode_disconnected);
                }
            }
        });
    }

    @Override
    public void OnJobResult(JobResult result) {
        // Job results from the service go through the same dispatch as onOBDResult.
        onOBDResult(result);

    }

    @Override
    public void onClick(View v) {
        // Only btn_close is registered with this listener.
        switch (v.getId()) {
            case R.id.btn_close:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back-key event is intercepted and consumed; Yes finishes the activity,
        // the No listener does nothing, and key repeats or other keys go to the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            // Ask before leaving the HUD
            Tools.showYesNoDialog(this, R.string.hud_quite_title, R.string.hud_quite_message, R.string.yes, R.string.no, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Worker loop that animates the speed ring. curVehicleSpeedNum is the target segment count (0
     * to 23), written by updateViewNumbers; curImageSpeedNum is the index of the next segment to
     * light, so segments below it are lit. Each pass moves one segment per ANIMATE_SPEED ms until
     * the two meet.
     */
    class CircleHudSpeedHandler implements Runnable {
        int curVehicleSpeedNum = 0;
        int curImageSpeedNum = 0;
        boolean alive = true;
        /**
         * Set when all 23 segments are lit; the counter is then parked at 22, since 23 is past the
         * end of mCircleSpeed, which IncreaseSpeed and DecreaseSpeed index.
         */
        boolean full = false;
        /**
         * One Runnable per direction, posted repeatedly; each reads curImageSpeedNum when the UI
         * thread runs it, not when it is posted.
         */
        IncreaseSpeed increaseSpeed = new IncreaseSpeed();
        DecreaseSpeed decreaseSpeed = new DecreaseSpeed();

        public CircleHudSpeedHandler() {
        }

        public void setCurVehicleSpeedNum(int speed) {
            // Integer division and cap: 87 gives 8, 250 gives 25 and is capped to 23.
            curVehicleSpeedNum = speed / SPEED_UNIT_NUM;
            if (curVehicleSpeedNum > 23) {
                curVehicleSpeedNum = 23;
            }
        }

        public void stop() {
            alive = false;
        }

        /**
         * Lights one segment per step: from 5 toward 8 it posts for indexes 5, 6 and 7, sleeping
         * before each increment so the posted Runnable reads the index just requested. Reaching 23
         * parks the counter at 22 with full set, and while the target stays 23 each later pass of
         * run relights index 22 and parks again.
         */
        private void increaseSpeed() {
            while (curImageSpeedNum < curVehicleSpeedNum) {
                runOnUiThread(increaseSpeed);
                try {
                    Thread.sleep(ANIMATE_SPEED);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                curImageSpeedNum++;
            }

            if (curImageSpeedNum == 23) {
                curImageSpeedNum = 22;
                full = true;
            }
        }

        /**
         * Hides from the current index down through the target index and stops one below it: from
         * 8 toward 5 it hides 8, 7, 6 and 5 and ends at 4, after which run sees 5 > 4 and relights
         * 4, leaving indexes 0 to 4 lit. A target of 0 drives the counter to -1, which is clamped
         * to 0.
         */
        private void decreaseSpeed() {
            full = false;
            while (curImageSpeedNum >= curVehicleSpeedNum) {
                runOnUiThread(decreaseSpeed);
                try {
                    Thread.sleep(ANIMATE_SPEED);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                curImageSpeedNum--;
            }

            if (curImageSpeedNum < 0)
                curImageSpeedNum = 0;
        }

        /**
         * Hides any still-visible segment above num, so after a decrease nothing above the current
         * index stays lit whatever order earlier posts ran in.
         */
        private void checkVisivility(int num) {
            for (int i = 22; i > num; i--) {
                if (mCircleSpeed[i].getVisibility() == View.VISIBLE) {
                    mCircleSpeed[i].setVisibility(View.INVISIBLE);
                }
            }
        }

        /**
         * Polls continuously while alive. The full clause handles a target of 22 after a full
         * sweep: the counter already equals 22, so neither comparison fires and index 22 would
         * stay lit. With it, decreaseSpeed hides 22 and stops at 21, and the next pass relights
         * 21, leaving 22 segments.
         */
        @Override
        public void run() {
            while (alive) {
                synchronized (this) {
                    if (curVehicleSpeedNum > curImageSpeedNum) {
                        increaseSpeed();
                    } else if (curVehicleSpeedNum < curImageSpeedNum || (full && curVehicleSpeedNum == 22)) {
                        decreaseSpeed();
                    }
                }
            }
        }

        class IncreaseSpeed implements Runnable {
            @Override
            public void run() {
                Log.d(TAG, "increaseSpeed : " + curImageSpeedNum);
                mCircleSpeed[curImageSpeedNum].setVisibility(View.VISIBLE);
            }
        }
        /**
         * Hides the segment at the counter, then anything above it.
         */
        class DecreaseSpeed implements Runnable {
            @Override
            public void run() {
                Log.d(TAG, "decreaseSpeed : " + curImageSpeedNum);
                mCircleSpeed[curImageSpeedNum].setVisibility(View.INVISIBLE);
                checkVisivility(curImageSpeedNum);
            }
        }
    }

    /**
     * Same segment animation as CircleHudSpeedHandler, for RPM at RPM_UNIT_NUM per segment; the
     * traces there apply step for step.
     */
    class CircleHudRPMHandler implements Runnable {
        int curVehicleRPMNum = 0;
        int curImageRPMNum = 0;
        boolean alive = true;
        boolean full = false;
        IncreaseRPM increaseRPM = new IncreaseRPM();
        DecreaseRPM decreaseRPM = new DecreaseRPM();

        public CircleHudRPMHandler() {

        }

        public void setCurVehicleRPMNum(int rpm) {
            // Integer division and cap: 3250 gives 6, 12000 gives 24 and is capped to 23.
            curVehicleRPMNum = rpm / RPM_UNIT_NUM;
            if (curVehicleRPMNum > 23) {
                curVehicleRPMNum = 23;
            }
        }

        public void stop() {
            alive = false;
        }

        private void increaseRPM() {
            while (curImageRPMNum < curVehicleRPMNum) {
                runOnUiThread(increaseRPM);
                try {
                    Thread.sleep(ANIMATE_SPEED);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                curImageRPMNum++;
            }
            // Parks at 22 with full set, as the speed handler does, so the arrays are never
            // indexed at 23.
            if (curImageRPMNum == 23) {
                curImageRPMNum = 22;
                full = true;
            }
        }

        /**
         * From 6 toward 4 it hides 6, 5 and 4 and ends at 3; run then relights 3, leaving four
         * segments lit.
         */
        private void decreaseRPM() {
            full = false;
            while (curImageRPMNum >= curVehicleRPMNum) {
                runOnUiThread(decreaseRPM);
                try {
                    Thread.sleep(ANIMATE_SPEED);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                curImageRPMNum--;
            }

            if (curImageRPMNum < 0)
                curImageRPMNum = 0;
        }

        private void checkVisivility(int num) {
            for (int i = 22; i > num; i--) {
                if (mCircleRPM[i].getVisibility() == View.VISIBLE) {
                    mCircleRPM[i].setVisibility(View.INVISIBLE);
                }
            }
        }

        @Override
        public void run() {

            // The full clause serves the same purpose as in the speed handler, for a target of 22
            // after a full sweep.
            while (alive) {
                synchronized (this) {
                    if (curVehicleRPMNum > curImageRPMNum) {
                        increaseRPM();
                    } else if (curVehicleRPMNum < curImageRPMNum || (full && curVehicleRPMNum == 22)) {
                        decreaseRPM();
                    }
                }
            }
        }

        class IncreaseRPM implements Runnable {
            @Override
            public void run() {
                Log.d(TAG, "increaseRPM : " + curImageRPMNum);
                mCircleRPM[curImageRPMNum].setVisibility(View.VISIBLE);
            }
        }
        /**
         * Hides the segment at the counter, then clears anything above it through checkVisivility.
         */
        class DecreaseRPM implements Runnable {
            @Override
            public void run() {
                Log.d(TAG, "decreaseRPM : " + curImageRPMNum);
                mCircleRPM[curImageRPMNum].setVisibility(View.INVISIBLE);
                checkVisivility(curImageRPMNum);
            }
        }
    }
}
