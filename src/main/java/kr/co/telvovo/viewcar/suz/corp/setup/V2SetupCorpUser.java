/*
 * Setup screen for a corporate user. It shows the stored profile and requires three consent
 * checkboxes before Next does anything. Next starts a worker thread that fetches the user's
 * assigned vehicle over the network, or falls back to locale-specific placeholder values, and
 * saves them to a preferences file named after the plate number. It then posts a message to
 * CorpVehicleHandler, which starts an AddVehicleHandler on its own HandlerThread with this
 * fragment as the data provider; the getInfoFor methods read back that same preferences file. When
 * server data existed, the stored total distance is also sent through the VIJobManager created by
 * the service connection in onResume.
 */
package kr.co.telvovo.viewcar.suz.corp.setup;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import kr.co.telvovo.server.OnceMQTTComms;
import kr.co.telvovo.service.VehicleFrontEndService;
import kr.co.telvovo.vi.job.VIJobManager;
import kr.co.telvovo.viewcar.LogMgt;
import kr.co.telvovo.viewcar.R;
import kr.co.telvovo.viewcar.model.MDrivingInfo;
import kr.co.telvovo.viewcar.model.MRepairShop;
import kr.co.telvovo.viewcar.model.MVIDevice;
import kr.co.telvovo.viewcar.model.MVehicleInfo;
import kr.co.telvovo.viewcar.suz.corp.config.AddVehicleHandler;
import kr.co.telvovo.viewcar.suz.corp.config.AsyncJobHandler;
import kr.co.telvovo.viewcar.tools.GoogleAnalyticsApplication;
import kr.co.telvovo.viewcar.tools.Tools;
import kr.co.telvovo.viewcar.tools.database.VehicleTypeDatabaseHelper;
import kr.co.telvovo.viewcar.vmodel.CorpVehicleInfo;
import kr.co.telvovo.viewcar.widget.FontTextView;

import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.map.JsonMappingException;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttPersistenceException;

/**
 * Fragment that acts as listener for clicks and checkbox changes, as the vehicle setup data
 * provider for AddVehicleHandler, and as the callback target for VIJobManager results.
 */
public class V2SetupCorpUser extends SetupFragment implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener,
        AddVehicleHandler.IVehicleSetupDataProvicer,
        VIJobManager.IVehicleFrontEndResultCallBack {

    /**
     * Message code posted when the server returned vehicle data; the handler both adds the vehicle
     * and sends the total distance.
     */
    public static final int EXIST_INTEVAL_VEHICLE_INFO = 10000;
    /**
     * Message code posted when placeholder data was saved instead; the handler only adds the
     * vehicle.
     */
    public static final int NO_EXIST_INTEVAL_VEHICLE_INFO = 20000;
    /**
     * Stored as "repairshopid" for every vehicle, whether from the server or a placeholder; the
     * "repairshopenable" flag is true unless this equals "R000000", so with this value it is
     * stored as true.
     */
    public static final String REPAIRE_SHOP_ID = "r325656"; // 정비소 ID
    /**
     * Stored as "PairedString" only by the placeholder paths, and also used as the read default in
     * getInfoForVIDdevice; its 10 characters pass that method's length check of at least 5.
     */
    public static final String TEMP_PAIRED_STRING = "VIEWCAR000"; // 연결 장치 정보
    /**
     * Stored as "MACAddress" in the same way; its 6 characters also pass the length check.
     */
    public static final String TEMP_MAP_ADDRESS = "000000";
    /**
     * Used both as the plate number and as the name of the preferences file when no vehicle is
     * assigned.
     */
    public static final String DEFAULT_PLATE_NUMBER = "배차없음";

    /**
     * The three flags mirror the checkboxes through onCheckedChanged; Next proceeds only when all
     * three are true.
     */
    private boolean isServiceClause = false;
    private boolean isPrivateInfo = false;
    private boolean isGPSInfo = false;

    private CheckBox serviceClause;
    private CheckBox privateInfo;
    private CheckBox GPSInfo;

    /**
     * Default shared preferences, assigned in onCreateView before setPrefToView reads from them.
     */
    public SharedPreferences mSavedPref;
    public SharedPreferences.Editor mEditor;
    /**
     * Opened in onCreateView and closed in onDestroyView; getInfoForVehicleInfo queries it, so it
     * is only valid while the view exists.
     */
    public VehicleTypeDatabaseHelper mVehicleTypeDB = null;

    /**
     * Written by the worker thread in getCurrentIntevalInfo; null when the server returned
     * nothing.
     */
    private List<CorpVehicleInfo> mCurCorpVehicleInfo;
    /**
     * Set on the worker thread just before either save method runs, because those methods open the
     * per-plate preferences through it.
     */
    private Context mAppContext;

    private DetailPopup detailPopup;

    /**
     * The next two fields hold the last device values read by getInfoForVIDdevice.
     */
    private String btPairedString = "";
    private String btMACAddress = "";
    /**
     * Plate number of the current vehicle and its preferences file. Both are set by a save method,
     * and setTotalDistance and every getInfoFor method read mPlateNumPref, so one of the save
     * methods must run before any of them is called.
     */
    private String mPlateNum;
    public SharedPreferences mPlateNumPref;

    /**
     * Replaced on each call to addVehicleInfo, and each replacement runs on a new HandlerThread.
     */
    public AddVehicleHandler mCommandJobHandler = null;
    private VehicleFrontEndService theVIFrontEndService;
    /**
     * Null until the service connects; it is rebuilt on every connection in onServiceConnected.
     */
    private VIJobManager mOBDJobManager = null;
    /**
     * Created with the no-argument Handler constructor, so it is bound to the looper of the thread
     * that constructs the fragment. Its messages therefore run there, not on the worker thread
     * that posts them.
     */
    private CorpVehicleHandler mCorpVehicleHandler = new CorpVehicleHandler();

    /**
     * Creates the fragment without arguments; all state is built in onCreateView.
     */
    public static V2SetupCorpUser newInstance() {
        V2SetupCorpUser theSelf = new V2SetupCorpUser();

        return theSelf;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates the layout and prepares preferences and the database before the views are
        // filled, since setPrefToView reads mSavedPref.
        View view = inflater.inflate(R.layout.v2_suz_setup_view_corp_user, container, false);

        mSavedPref = PreferenceManager.getDefaultSharedPreferences(getActivity());
        mEditor = mSavedPref.edit();

        // The database stays open for the fragment's view lifetime and is closed in onDestroyView.
        mVehicleTypeDB = new VehicleTypeDatabaseHelper(getActivity(), VehicleTypeDatabaseHelper.DB_VERSION);

        setPrefToView(view);

        initView(view);
        return view;
    }

    @Override
    public void OnOBDResult(int command_id) {

    }

    @Override
    public void onDestroyView() {
        if (mVehicleTypeDB != null)
            mVehicleTypeDB.close();
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        // The service is bound here and unbound in onPause, so each resume creates a fresh
        // connection and, through it, a new VIJobManager.
        super.onResume();

        Intent intent = new Intent(getActivity().getApplicationContext(), VehicleFrontEndService.class);
        // Binding and unbinding both use the application context; the unbind in onPause has to use
        // the same context and connection object.
        getActivity().getApplicationContext().bindService(intent, mConnection, Context.BIND_AUTO_CREATE);

        Intent i = new Intent();
        // Broadcasts the monitor stop action on every resume, before the user can press Next.
        i.setAction("kr.co.telvovo.service.monitor.ACTION_MONITOR_STOP");
        getActivity().getApplicationContext().sendBroadcast(i);

        //구글 애널리틱스
        String dTAG = this.getClass().getName();
        GoogleAnalyticsApplication application = (GoogleAnalyticsApplication) getActivity().getApplication();
        Tracker mTracker = application.getDefaultTracker();
        mTracker.setScreenName(dTAG);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public void onPause() {
        // Unbinds before super.onPause, undoing the bind from onResume.
        getActivity().getApplicationContext().unbindService(mConnection);
        super.onPause();
    }

    private void initView(View view) {

        // The three detail buttons each open a DetailPopup with their own description text.
        view.findViewById(R.id.detail_1).setOnClickListener(this);
        view.findViewById(R.id.detail_2).setOnClickListener(this);
        view.findViewById(R.id.detail_3).setOnClickListener(this);

        serviceClause = (CheckBox) view.findViewById(R.id.corp_check_service_clause);
        privateInfo = (CheckBox) view.findViewById(R.id.corp_check_private_info);
        GPSInfo = (CheckBox) view.findViewById(R.id.corp_check_use_gps_info);
        // The checkboxes report to onCheckedChanged, which keeps the consent flags in step with
        // them.
        serviceClause.setOnCheckedChangeListener(this);
        privateInfo.setOnCheckedChangeListener(this);
        GPSInfo.setOnCheckedChangeListener(this);

        Button next = (Button) view.findViewById(R.id.btn_next);
        next.setOnClickListener(this);
    }

    private void setPrefToView(View view) {

        // Each profile field is read from default preferences, and a missing value is shown as
        // "-".
        FontTextView company_name = (FontTextView) view.findViewById(R.id.corp_login_company_name);
        company_name.setText(mSavedPref.getString("corp_company_name", "-"));

        FontTextView team_name = (FontTextView) view.findViewById(R.id.corp_login_team_name);
        team_name.setText(mSavedPref.getString("corp_team_name", "-"));

        FontTextView position_name = (FontTextView) view.findViewById(R.id.corp_login_position_name);
        position_name.setText(mSavedPref.getString("corp_team_position", "-"));

        FontTextView name_data = (FontTextView) view.findViewById(R.id.corp_login_user_name);
        name_data.setText(mSavedPref.getString("vidusername_id", "-"));

        FontTextView phone_data = (FontTextView) view.findViewById(R.id.corp_setup_user_phone_number);
        phone_data.setText(mSavedPref.getString("min_id", "-"));

        FontTextView birthdate_data = (FontTextView) view.findViewById(R.id.corp_personal_user_birthdate);
        // Reads the same default preferences as mSavedPref.
        SharedPreferences birdefaultPref = PreferenceManager.getDefaultSharedPreferences(getActivity());
        birthdate_data.setText(birdefaultPref.getString("birdate_id", "-"));

        FontTextView blood_data = (FontTextView) view.findViewById(R.id.corp_user_blood_type);
        String blood_name = "";
        // Stored codes 0 to 3 map to A, B, O and AB. The default of -1 or any other value leaves
        // the name empty, so only the blood type suffix string is shown; for example, 3 gives "AB"
        // followed by that suffix.
        int blood_type = mSavedPref.getInt("blood_id", -1);
        if (blood_type == 0) {
            blood_name = "A";
        } else if (blood_type == 1) {
            blood_name = "B";
        } else if (blood_type == 2) {
            blood_name = "O";
        } else if (blood_type == 3) {
            blood_name = "AB";
        }
        String bloodString = getString(R.string.blood_type);
        blood_data.setText(blood_name + bloodString);

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // A missing gender reads as 0, so the man button is checked. The button for the other
        // gender is disabled so the shown value can't be changed, and any value other than 0 or 1
        // leaves both buttons unchecked and enabled.
        int gender = pref.getInt("gender_id", 0);
        if (gender == 0) {
            RadioButton man_gender = (RadioButton) view.findViewById(R.id.corp_check_gender_man);
            man_gender.setChecked(true);

            RadioButton woman_gender = (RadioButton) view.findViewById(R.id.corp_check_gender_woman);
            woman_gender.setEnabled(false);
        } else if (gender == 1) {
            RadioButton woman_gender = (RadioButton) view.findViewById(R.id.corp_check_gender_woman);
            woman_gender.setChecked(true);

            RadioButton man_gender = (RadioButton) view.findViewById(R.id.corp_check_gender_man);
            man_gender.setEnabled(false);
        }
    }

    /**
     * 배차 정보 요청 결과 핸들러
     */
    class CorpVehicleHandler extends Handler {
        /**
         * Runs on the looper this handler was bound to and reacts only to the two result codes;
         * any other code is ignored.
         */
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case EXIST_INTEVAL_VEHICLE_INFO:
                    // Adds the vehicle first and then sends the total distance. setTotalDistance
                    // needs mOBDJobManager, so it relies on the service connection having
                    // completed.
                    addVehicleInfo();
                    setTotalDistance();
                    break;
                case NO_EXIST_INTEVAL_VEHICLE_INFO:
                    addVehicleInfo();
                    break;
            }
        }
    }

    /**
     * 법인 유저 배차 정보 요청
     */
    private void getCurrentIntevalInfo() {
        // Each press of Next that passes the consent check starts its own thread, so the network
        // call stays off the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {

                // If the fragment has been detached, getActivity returns null and the thread ends
                // without saving or posting anything.
                Context activity = getActivity();
                if (activity == null)
                    return;
                final Context appContext = activity.getApplicationContext();
                if (appContext == null)
                    return;
                mAppContext = appContext;

                OnceMQTTComms theNetworkService = new OnceMQTTComms(appContext);
                // When the network can't be used, nothing is saved and no message is sent, so the
                // screen stays as it is.
                if (theNetworkService.isUsableNetwork(appContext)) {

                    try {
                        // A missing user_id is sent as the string "0".
                        int user_id = PreferenceManager.getDefaultSharedPreferences(appContext).getInt("user_id", 0);
                        LogMgt.debug("getCurrentIntevalInfo() : user_id : " + user_id);
                        mCurCorpVehicleInfo = theNetworkService.getCurrentIntevalInfo(String.valueOf(user_id));
                    } catch (JsonGenerationException e) {
                        e.printStackTrace();
                        return;
                    } catch (JsonMappingException e) {
                        e.printStackTrace();
                        return;
                    } catch (IOException e) {
                        e.printStackTrace();
                        return;
                    } catch (MqttPersistenceException e) {
                        e.printStackTrace();
                        return;
                    } catch (MqttException e) {
                        e.printStackTrace();
                        return;
                    }
                    // The preferences are written on this thread before the message is posted, so
                    // the handler always sees the saved vehicle. After a caught exception nothing
                    // is stored and no message is sent.
                    if (mCurCorpVehicleInfo != null) {
                        setCurIntervalCorpVehicleInfo();
                        mCorpVehicleHandler.sendEmptyMessage(EXIST_INTEVAL_VEHICLE_INFO);
                    } else {
                        //데이터가 없을결우 임시 데이터
                        Locale systemLocale = appContext.getResources().getConfiguration().locale;
                        String strLanguage = systemLocale.getLanguage();
                        if (strLanguage.equals("ko")) {
                            setDefualtIntervalCorpVehicleInfo();
                        } else {
                            setDefualtIntervalCorpVehicleInfoEN();
                        }
                        // Posted only after the placeholder values are stored, so the handler
                        // reads a complete preferences file.
                        mCorpVehicleHandler.sendEmptyMessage(NO_EXIST_INTEVAL_VEHICLE_INFO);
                    }
                }
            }
        }).start();
    }

    /**
     * 서버에서 받은 배차 정보를 저장
     */
    private void setCurIntervalCorpVehicleInfo() {
        int i = 0; //지금은 차량이 하나만 온다고 가정, 첫 번째 항목 사용
        // The list must hold at least one entry; entries after the first are not stored.
        mPlateNum = mCurCorpVehicleInfo.get(i).getmPlateNumber();
        // Each plate number gets its own private preferences file, and a later fetch for the same
        // plate overwrites its keys.
        mPlateNumPref = mAppContext.getSharedPreferences(mPlateNum, Context.MODE_PRIVATE);
        // Each value is saved through a fresh editor obtained from mPlateNumPref.
        Tools.saveDataToPreference(mPlateNumPref.edit(), "plate_number", mCurCorpVehicleInfo.get(i).getmPlateNumber());
        Tools.saveDataToPreference(mPlateNumPref.edit(), "manufacturer", mCurCorpVehicleInfo.get(i).getmManufactuer());
        Tools.saveDataToPreference(mPlateNumPref.edit(), "modelname", mCurCorpVehicleInfo.get(i).getmModelName());
        Tools.saveDataToPreference(mPlateNumPref.edit(), "repairshopid", REPAIRE_SHOP_ID);
        // Computed the same way as in the placeholder methods, so this flag matches across all
        // three save paths.
        Tools.saveDataToPreference(mPlateNumPref.edit(), "repairshopenable",
                REPAIRE_SHOP_ID != null && !REPAIRE_SHOP_ID.equals("R000000"));
        Tools.saveDataToPreference(mPlateNumPref.edit(), "fuel", mCurCorpVehicleInfo.get(i).getmFuel());
        Tools.saveDataToPreference(mPlateNumPref.edit(), "year", mCurCorpVehicleInfo.get(i).getmYear());
        Tools.saveDataToPreference(mPlateNumPref.edit(), "typename", mCurCorpVehicleInfo.get(i).getmTypeName());
        Tools.saveDataToPreference(mPlateNumPref.edit(), "volume", mCurCorpVehicleInfo.get(i).getmVolume());
        Tools.saveDataToPreference(mPlateNumPref.edit(), "transmission", mCurCorpVehicleInfo.get(i).getmTransmission());
        // This is later read back with getInt by setTotalDistance and getInfoForDrivingInfo.
        Tools.saveDataToPreference(mPlateNumPref.edit(), "totaldistance", mCurCorpVehicleInfo.get(i).getmTotaldistance());
        // No MACAddress or PairedString is written on this path, so getInfoForVIDdevice falls back
        // to the TEMP constants unless an earlier save stored them in this plate's file.
        Tools.saveDataToPreference(mPlateNumPref.edit(), "vidcode", mCurCorpVehicleInfo.get(i).getmVidcode());
        Tools.saveDataToPreference(mPlateNumPref.edit(), "vidpassword", mCurCorpVehicleInfo.get(i).getmVidPassword());
    }

    /**
     * 배차 정보를 임시값으로 설정
     */
    private void setDefualtIntervalCorpVehicleInfo() {
        // Fills the placeholder plate's file with fixed values under the same keys the server path
        // uses.
        mPlateNum = DEFAULT_PLATE_NUMBER;
        mPlateNumPref = mAppContext.getSharedPreferences(mPlateNum, Context.MODE_PRIVATE);
        Tools.saveDataToPreference(mPlateNumPref.edit(), "plate_number", mPlateNum);
        Tools.saveDataToPreference(mPlateNumPref.edit(), "manufacturer", "기아");
        Tools.saveDataToPreference(mPlateNumPref.edit(), "modelname", "K5 2.0");
        Tools.saveDataToPreference(mPlateNumPref.edit(), "repairshopid", REPAIRE_SHOP_ID);
        Tools.saveDataToPreference(mPlateNumPref.edit(), "repairshopenable",
                REPAIRE_SHOP_ID != null && !REPAIRE_SHOP_ID.equals("R000000"));
        Tools.saveDataToPreference(mPlateNumPref.edit(), "fuel", "가솔린");
        Tools.saveDataToPreference(mPlateNumPref.edit(), "year", "2012");
        Tools.saveDataToPreference(mPlateNumPref.edit(), "typename", "K5-");
        Tools.saveDataToPreference(mPlateNumPref.edit(), "volume", "1998");
        Tools.saveDataToPreference(mPlateNumPref.edit(), "transmission", "자동");
        // A zero distance here reaches getInfoForDrivingInfo as a total distance of 0.
        Tools.saveDataToPreference(mPlateNumPref.edit(), "totaldistance", 0);
        Tools.saveDataToPreference(mPlateNumPref.edit(), "vidcode", "IVC1O113KR0000000");
        Tools.saveDataToPreference(mPlateNumPref.edit(), "vidpassword", "0000");

        //임시 장치 정보 저장
        Tools.saveDataToPreference(mPlateNumPref.edit(), "MACAddress", TEMP_MAP_ADDRESS);
        Tools.saveDataToPreference(mPlateNumPref.edit(), "PairedString", TEMP_PAIRED_STRING);
    }

    /**
     * 배차 정보를 임시값으로 설정 (영어)
     */
    private void setDefualtIntervalCorpVehicleInfoEN() {
        // Same keys and placeholder plate as the Korean set; only the manufacturer, model, fuel,
        // year and transmission text differ.
        mPlateNum = DEFAULT_PLATE_NUMBER;
        mPlateNumPref = mAppContext.getSharedPreferences(mPlateNum, Context.MODE_PRIVATE);
        Tools.saveDataToPreference(mPlateNumPref.edit(), "plate_number", mPlateNum);
        Tools.saveDataToPreference(mPlateNumPref.edit(), "manufacturer", "KIA");
        Tools.saveDataToPreference(mPlateNumPref.edit(), "modelname", "K5 2.0 LPI A/T");
        Tools.saveDataToPreference(mPlateNumPref.edit(), "repairshopid", REPAIRE_SHOP_ID);
        Tools.saveDataToPreference(mPlateNumPref.edit(), "repairshopenable",
                REPAIRE_SHOP_ID != null && !REPAIRE_SHOP_ID.equals("R000000"));
        Tools.saveDataToPreference(mPlateNumPref.edit(), "fuel", "LPG");
        Tools.saveDataToPreference(mPlateNumPref.edit(), "year", "2010");
        Tools.saveDataToPreference(mPlateNumPref.edit(), "typename", "K5-");
        Tools.saveDataToPreference(mPlateNumPref.edit(), "volume", "1998");
        Tools.saveDataToPreference(mPlateNumPref.edit(), "transmission", "AUTO");
        Tools.saveDataToPreference(mPlateNumPref.edit(), "totaldistance", 0);
        Tools.saveDataToPreference(mPlateNumPref.edit(), "vidcode", "IVC1O113KR0000000");
        Tools.saveDataToPreference(mPlateNumPref.edit(), "vidpassword", "0000");

        //임시 장치 정보 저장
        Tools.saveDataToPreference(mPlateNumPref.edit(), "MACAddress", TEMP_MAP_ADDRESS);
        Tools.saveDataToPreference(mPlateNumPref.edit(), "PairedString", TEMP_PAIRED_STRING);
    }

    /**
     * AddVehicleHandler 생성
     */
    private void addVehicleInfo() {
        // Each call starts a new HandlerThread, so AddVehicleHandler runs its work on that
        // thread's looper rather than the UI thread.
        HandlerThread mCommandThread = new HandlerThread("commandThread");
        mCommandThread.start();
        // Passes this fragment as the provider, so the interface methods it implements supply the
        // vehicle data.
        mCommandJobHandler = new AddVehicleHandler(mCommandThread.getLooper(), getActivity(), V2SetupCorpUser.this, true);
        // Starts the handler's job by sending it the start message.
        mCommandJobHandler.sendEmptyMessage(AsyncJobHandler.MESSAGE_DO_START);
    }

    public void setTotalDistance() {
        //현재시간
        SimpleDateFormat sdfNow = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String lastSaveTime = sdfNow.format(new Date());

        // The stored distance is scaled by 1000; for example, 12345 becomes 12345000.0 meters.
        int totalDistance = mPlateNumPref.getInt("totaldistance", 0);
        double distance = totalDistance * 1000.0; //m단위
        // Displacement is always sent as 0.0.
        double displacement = 0.0;

        // Uses the stored vidpassword, falling back to "0000" when none is stored.
        mOBDJobManager.sendSetTotalDistanceJob(lastSaveTime, distance, displacement, mPlateNumPref.getString("vidpassword", "0000"));
    }

    private ServiceConnection mConnection = new ServiceConnection() {
        // Casts the binder to the service's own binder type, so this only works with the local
        // VehicleFrontEndService bind made in onResume.
        public void onServiceConnected(ComponentName className, IBinder service) {
            VehicleFrontEndService.VehicleFrontEndServicelBinder binder = (VehicleFrontEndService.VehicleFrontEndServicelBinder) service;
            theVIFrontEndService = binder.getService();

            mOBDJobManager = new VIJobManager(theVIFrontEndService);
            // Registers this fragment so job results arrive at OnOBDResult.
            mOBDJobManager.registerVehicleFrontEndCallBack(V2SetupCorpUser.this);
        }

        // Nothing is reset on disconnect; mOBDJobManager keeps its last value until the next
        // connection.
        public void onServiceDisconnected(ComponentName className) {
        }
    };

    @Override
    public void onClick(View v) {

        // A transaction is created on every click but is only used by the detail cases.
        FragmentManager fm = getActivity().getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        switch (v.getId()) {
            case R.id.btn_next:
                // All three consents must be checked. Otherwise a toast is shown and nothing is
                // fetched.
                if (isServiceClause && isPrivateInfo && isGPSInfo) {

                    getCurrentIntevalInfo();

                } else {
                    Toast.makeText(getActivity(), "이용 동의해주세요!", Toast.LENGTH_SHORT).show();
                }

                break;

            case R.id.detail_1:
                // Each detail popup is shown under the same fragment tag.
                detailPopup = DetailPopup.newInstance(getResources().getString(R.string.setup_service_clause_desc));
                detailPopup.show(ft, "CONFIG_DIALOG_FRAGMENT");
                break;

            case R.id.detail_2:
                detailPopup = DetailPopup.newInstance(getResources().getString(R.string.setup_private_info_agreement_desc));
                detailPopup.show(ft, "CONFIG_DIALOG_FRAGMENT");
                break;

            case R.id.detail_3:
                detailPopup = DetailPopup.newInstance(getResources().getString(R.string.setup_service_lbs_desc));
                detailPopup.show(ft, "CONFIG_DIALOG_FRAGMENT");
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Stores each checkbox's state in its matching consent flag; other views are ignored.
        switch (buttonView.getId()) {
            case R.id.corp_check_service_clause:
                isServiceClause = isChecked;
                break;

            case R.id.corp_check_private_info:
                isPrivateInfo = isChecked;
                break;

            case R.id.corp_check_use_gps_info:
                isGPSInfo = isChecked;
                break;
        }
    }

    @Override
    public MVehicleInfo getInfoForVehicleInfo() {
        // Builds the vehicle record from the current plate's preferences, with missing keys read
        // as empty strings.
        MVehicleInfo me = new MVehicleInfo();

        String sMaufactuer = mPlateNumPref.getString("manufacturer", "");
        String strModel = mPlateNumPref.getString("modelname", "");
        String strTypeName = mPlateNumPref.getString("typename", "");
        String strFuel = mPlateNumPref.getString("fuel", "");
        String strTransmission = mPlateNumPref.getString("transmission", "");
        String strVolume = mPlateNumPref.getString("volume", "");
        String strYear = mPlateNumPref.getString("year", "");
        String sPlateName = mPlateNumPref.getString("plate_number", "");

        me.setPlatename(sPlateName);
        me.setManaufacturer(sMaufactuer);
        me.setModelname(strModel);
        me.setTypename(strTypeName);
        me.setFuel(strFuel);
        // Strips commas and spaces from the volume, so "1,998 " becomes "1998", before it is
        // stored and used in the lookup.
        strVolume = strVolume.replace(",", "").trim().replace(" ", "");
        me.setEnginevolume(strVolume);
        me.setTransmission(strTransmission);
        me.setMyear(strYear);

        // The lookup uses the model, fuel, transmission, cleaned volume and year. The returned
        // array must have at least eight entries, which fill the codes, versions, support flags
        // and fuel efficiencies in order.
        String[] vehicleInfos = mVehicleTypeDB.getVehicleInfos(strModel, strFuel,
                strTransmission, strVolume, strYear);
        me.setConvCode(vehicleInfos[0]);
        me.setListVersion(vehicleInfos[1]);
        me.setDBtype(vehicleInfos[2]);
        me.setBcmsupport(vehicleInfos[3]);
        me.setSrssupport(vehicleInfos[4]);
        me.setDBversion(vehicleInfos[5]);
        me.setFuelEfficiency(vehicleInfos[6]);
        me.setCompoundFuelEfficiency(vehicleInfos[7]);

        return (me);
    }

    @Override
    public MDrivingInfo getInfoForDrivingInfo() {
        MDrivingInfo theOne = new MDrivingInfo();

        // A missing distance reads as 0. The value goes through a string and is parsed back, so
        // for example 150 becomes "150" and then 150, and the set flag is stored as 0.
        int totalDistance = mPlateNumPref.getInt("totaldistance", 0);

        String value = String.valueOf(totalDistance);

        if ((value == null) || (value.length() < 1))
            theOne = null;
        else {
            int totaldistance = Integer.parseInt(value.replace(",", "").trim().replace(" ", ""));
            theOne.setTotaldistance(totaldistance);
            theOne.setIssettotaldistance(0);
        }
        return (theOne);
    }

    @Override
    public MRepairShop getInfoForRepairShop() {
        MRepairShop theOne = new MRepairShop();

        // Returns null when no repair shop id is stored; otherwise the record carries only that
        // id.
        String s = mPlateNumPref.getString("repairshopid", "");
        if ((s == null) || (s.length() < 1))
            theOne = null;
        else
            theOne.setRepairshopid(s);
        return (theOne);
    }

    @Override
    public MVIDevice getInfoForVIDdevice() {
        MVIDevice theOne = new MVIDevice();

        // Missing values fall back to the TEMP constants. Either value shorter than 5 characters
        // makes the result null; for example, "000000" has 6 characters and passes.
        btMACAddress = mPlateNumPref.getString("MACAddress", TEMP_MAP_ADDRESS);
        btPairedString = mPlateNumPref.getString("PairedString", TEMP_PAIRED_STRING);

        if (btPairedString.length() < 5)
            theOne = null;
        else if (btMACAddress.length() < 5)
            theOne = null;
        else {
            theOne.setVidmacaddress(btMACAddress);
            theOne.setVidname(btPairedString);
            // The device code defaults to an empty string and the password to "0000" when they are
            // not stored.
            String videcode = mPlateNumPref.getString("vidcode", "");
            theOne.setVidecode(videcode);
            theOne.setVidPassword(mPlateNumPref.getString("vidpassword", "0000"));
        }

        return (theOne);
    }
}
