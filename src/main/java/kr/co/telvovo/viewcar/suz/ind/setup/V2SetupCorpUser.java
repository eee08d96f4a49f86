/*
 * Runs one step of a corporate user's setup: it shows the saved profile, requires three consent
 * boxes, then looks up the user's current vehicle assignment and registers a vehicle. Pressing
 * next starts a background network lookup. The lookup writes the assigned vehicle, or a fixed
 * default, into a preferences file named after the plate number, then posts a message to
 * CorpVehicleHandler. The handler starts an AddVehicleHandler on its own thread, which reads the
 * vehicle, driving, repair-shop and device data back through the getInfoFor methods. A service
 * bound in onResume supplies the job manager that setTotalDistance uses. The per-plate preferences
 * must be written before any of these readers run.
 */
package kr.co.telvovo.viewcar.suz.ind.setup;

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

import kr.co.telvovo.server.OnceMQTTComms;
import kr.co.telvovo.service.VehicleFrontEndService;
import kr.co.telvovo.vi.job.VIJobManager;
import kr.co.telvovo.viewcar.LogMgt;
import kr.co.telvovo.viewcar.R;
import kr.co.telvovo.viewcar.model.MDrivingInfo;
import kr.co.telvovo.viewcar.model.MRepairShop;
import kr.co.telvovo.viewcar.model.MVIDevice;
import kr.co.telvovo.viewcar.model.MVehicleInfo;
import kr.co.telvovo.viewcar.suz.ind.config.AddVehicleHandler;
import kr.co.telvovo.viewcar.suz.ind.config.AsyncJobHandler;
import kr.co.telvovo.viewcar.tools.GoogleAnalyticsApplication;
import kr.co.telvovo.viewcar.tools.Tools;
import kr.co.telvovo.viewcar.tools.database.VehicleTypeDatabaseHelper;
import kr.co.telvovo.viewcar.vmodel.CorpVehicleInfo;
import kr.co.telvovo.viewcar.widget.FontTextView;

import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.map.JsonMappingException;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttPersistenceException;

public class V2SetupCorpUser extends SetupFragment implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener,
        AddVehicleHandler.IVehicleSetupDataProvicer,
        VIJobManager.IVehicleFrontEndResultCallBack {

    /**
     * Message code for CorpVehicleHandler when the server returned at least one assignment; the
     * handler then also sends the total distance.
     */
    public static final int EXIST_INTEVAL_VEHICLE_INFO = 10000;
    /**
     * Message code for CorpVehicleHandler when the lookup returned null or an empty list and the
     * default vehicle was stored.
     */
    public static final int NO_EXIST_INTEVAL_VEHICLE_INFO = 20000;
    /**
     * Plate number used when no assignment exists; it also names the preferences file that the
     * default vehicle is written to.
     */
    public static final String DEFAULT_PLATE_NUMBER = "배차없음";
    /**
     * Repair shop id written for every vehicle, whether it came from the server or from the
     * defaults.
     */
    public static final String REPAIRE_SHOP_ID = "r325656";
    /**
     * Fallback device name. At ten characters it passes the length check in getInfoForVIDdevice.
     */
    public static final String TEMP_PAIRED_STRING = "VIEWCAR000";
    /**
     * Fallback MAC address. At six characters it passes the length check in getInfoForVIDdevice.
     */
    public static final String TEMP_MAP_ADDRESS = "000000";

    public static V2SetupCorpUser newInstance() {
        return new V2SetupCorpUser();
    }

    private CheckBox serviceClause, privateInfo, GPSInfo;
    /**
     * Consent flags mirrored from the three checkboxes by onCheckedChanged; next proceeds only
     * when all three are true.
     */
    private boolean isServiceClause = false, isPrivateInfo = false, isGPSInfo = false;

    private DetailPopup detailPopup;

    /**
     * Filled by the background lookup; only element 0 is used.
     */
    private List<CorpVehicleInfo> mCurCorpVehicleInfo;
    private Context mAppContext;

    /**
     * mPlateNumPref is null until the lookup thread picks a plate, so every reader of it depends
     * on that thread having finished.
     */
    public SharedPreferences mSavedPref, mPlateNumPref;
    public SharedPreferences.Editor mEditor;

    private String mPlateNum;
    private VehicleFrontEndService theVIFrontEndService;

    public VehicleTypeDatabaseHelper mVehicleTypeDB = null;

    private String btPairedString = "";
    private String btMACAddress = "";

    public AddVehicleHandler mCommandJobHandler = null;

    private VIJobManager mOBDJobManager = null;

    /**
     * Created with no Looper argument, so it handles messages on the thread that constructs this
     * fragment, not on the lookup thread that posts to it.
     */
    private CorpVehicleHandler mCorpVehicleHandler = new CorpVehicleHandler();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Preferences and the database helper are set up before setPrefToView, which reads
        // mSavedPref.
        View view = inflater.inflate(R.layout.v2_suz_setup_view_corp_user, container, false);

        mSavedPref = PreferenceManager.getDefaultSharedPreferences(getActivity());
        mEditor = mSavedPref.edit();
        // This helper is closed in onDestroyView, so getInfoForVehicleInfo relies on the view
        // still being alive.
        mVehicleTypeDB = new VehicleTypeDatabaseHelper(getActivity(), VehicleTypeDatabaseHelper.DB_VERSION);

        setPrefToView(view);
        initView(view);

        return view;
    }

    @Override
    public void onDestroyView() {
        if (mVehicleTypeDB != null) {
            mVehicleTypeDB.close();
        }
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        String dTAG = getClass().getName();
        // Assumes the hosting application is a GoogleAnalyticsApplication; any other Application
        // subclass makes this cast throw.
        GoogleAnalyticsApplication application = (GoogleAnalyticsApplication) getActivity().getApplication();
        Tracker mTracker = application.getDefaultTracker();
        mTracker.setScreenName(dTAG);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        // Service Bind
        Intent intent = new Intent(getActivity().getApplicationContext(),
                VehicleFrontEndService.class);
        // Binds on every resume through the application context. onPause unbinds the same
        // mConnection, so the two calls stay paired.
        getActivity().getApplicationContext().bindService(intent, mConnection, Context.BIND_AUTO_CREATE);

        Intent i = new Intent();
        // Broadcasts a monitor-stop action whenever this screen comes back to the foreground.
        i.setAction("kr.co.telvovo.service.monitor.ACTION_MONITOR_STOP");
        getActivity().getApplicationContext().sendBroadcast(i);
    }

    @Override
    public void onPause() {
        // Undoes the bind from onResume; it must use the same application context and connection
        // object.
        getActivity().getApplicationContext().unbindService(mConnection);
        super.onPause();
    }

    /**
     * Routes the three detail links and both buttons to onClick, and the three consent boxes to
     * onCheckedChanged.
     */
    private void initView(View view) {
        view.findViewById(R.id.detail_1).setOnClickListener(this);
        view.findViewById(R.id.detail_2).setOnClickListener(this);
        view.findViewById(R.id.detail_3).setOnClickListener(this);

        serviceClause = (CheckBox) view.findViewById(R.id.corp_check_service_clause);
        privateInfo = (CheckBox) view.findViewById(R.id.corp_check_private_info);
        GPSInfo = (CheckBox) view.findViewById(R.id.corp_check_use_gps_info);

        serviceClause.setOnCheckedChangeListener(this);
        privateInfo.setOnCheckedChangeListener(this);
        GPSInfo.setOnCheckedChangeListener(this);

        Button next = (Button) view.findViewById(R.id.btn_next);
        next.setOnClickListener(this);

        Button prev = (Button) view.findViewById(R.id.btn_prev);
        prev.setOnClickListener(this);
    }

    /**
     * Fills the read-only profile fields from default preferences, using "-" when a text key is
     * missing.
     */
    private void setPrefToView(View view) {
        // 회사명
        FontTextView corp_name = (FontTextView) view.findViewById(R.id.corp_login_company_name);
        corp_name.setText(mSavedPref.getString("corp_company_name", "-"));

        // 소속팀
        FontTextView team_name = (FontTextView) view.findViewById(R.id.corp_login_team_name);
        team_name.setText(mSavedPref.getString("corp_team_name", "-"));

        // 직책, 직급
        FontTextView position_name = (FontTextView) view.findViewById(R.id.corp_login_position_name);
        position_name.setText(mSavedPref.getString("corp_team_position", "-"));

        // 닉네임, 기업: 사번
        FontTextView user_name = (FontTextView) view.findViewById(R.id.corp_login_user_name);
        user_name.setText(mSavedPref.getString("vidusername_id", "-"));

        // 전화번호
        FontTextView corp_phone_number = (FontTextView) view.findViewById(R.id.corp_setup_user_phone_number);
        corp_phone_number.setText(mSavedPref.getString("min_id", "-"));

        // 생년월일
        FontTextView birthdate = (FontTextView) view.findViewById(R.id.corp_personal_user_birthdate);
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getActivity());
        birthdate.setText(pref.getString("birdate_id", "-"));

        // 혈액형
        String blood_name = "";
        // Codes 0 to 3 map to A, B, O and AB. Any other value, including the default -1, leaves
        // the prefix empty, so only the blood-type suffix string is shown.
        int blood_type = mSavedPref.getInt("blood_id", -1);
        if (blood_type == 0) blood_name = "A";
        else if (blood_type == 1) blood_name = "B";
        else if (blood_type == 2) blood_name = "O";
        else if (blood_type == 3) blood_name = "AB";
        FontTextView blood_type_text = (FontTextView) view.findViewById(R.id.corp_user_blood_type);
        blood_type_text.setText(blood_name + getString(R.string.blood_type));

        // 성별
        int gender = PreferenceManager.getDefaultSharedPreferences(getActivity()).getInt("gender_id", 0);
        // Gender 0, also the default when unset, checks the man button and disables the woman
        // button; 1 does the reverse. Any other value leaves both unchecked and enabled.
        if (gender == 0) {
            ((RadioButton) view.findViewById(R.id.corp_check_gender_man)).setChecked(true);
            ((RadioButton) view.findViewById(R.id.corp_check_gender_woman)).setEnabled(false);
        } else if (gender == 1) {
            ((RadioButton) view.findViewById(R.id.corp_check_gender_woman)).setChecked(true);
            ((RadioButton) view.findViewById(R.id.corp_check_gender_man)).setEnabled(false);
        }
    }

    /**
     * Runs the network lookup off the UI thread. It returns silently if the fragment has no
     * activity, if the network is not usable, or if the call throws.
     */
    private void getCurrentIntevalInfo() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // getActivity may already be null when the thread runs because the user left the
                // screen; that case skips all work.
                Context activity = getActivity();
                if (activity != null && activity.getApplicationContext() != null) {
                    mAppContext = activity.getApplicationContext();
                    OnceMQTTComms theNetworkService = new OnceMQTTComms(mAppContext);

                    if (theNetworkService.isUsableNetwork(mAppContext)) {
                        try {
                            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mAppContext);
                            // A missing user_id is sent to the server as "0".
                            int user_id = pref.getInt("user_id", 0);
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

                        // On any caught exception nothing is stored and no message is posted.
                        if (mCurCorpVehicleInfo != null && !mCurCorpVehicleInfo.isEmpty()) {
                            // Preferences are written before the message is sent, so the handler
                            // thread's work reads values this thread has already stored.
                            setCurIntervalCorpVehicleInfo();
                            mCorpVehicleHandler.sendEmptyMessage(EXIST_INTEVAL_VEHICLE_INFO);
                        } else {
                            setDefualtIntervalCorpVehicleInfo();
                            mCorpVehicleHandler.sendEmptyMessage(NO_EXIST_INTEVAL_VEHICLE_INFO);
                        }
                    }
                }
            }
        }).start();
    }

    /**
     * Copies the first assignment into a preferences file named after its plate number. If the
     * server returns several assignments, only element 0 is kept.
     */
    private void setCurIntervalCorpVehicleInfo() {
        mPlateNum = mCurCorpVehicleInfo.get(0).getmPlateNumber();
        // Each plate gets its own private preferences file, for example a file named after the
        // plate string returned by the server.
        mPlateNumPref = mAppContext.getSharedPreferences(mPlateNum, Context.MODE_PRIVATE);
        int i = 0;

        // Each field is saved through its own fresh editor, so each key is handled on its own by
        // Tools.saveDataToPreference.
        Tools.saveDataToPreference(mPlateNumPref.edit(), "plate_number", mCurCorpVehicleInfo.get(i).getmPlateNumber());
        Tools.saveDataToPreference(mPlateNumPref.edit(), "manufacturer", mCurCorpVehicleInfo.get(i).getmManufactuer());
        Tools.saveDataToPreference(mPlateNumPref.edit(), "modelname", mCurCorpVehicleInfo.get(i).getmModelName());
        Tools.saveDataToPreference(mPlateNumPref.edit(), "repairshopid", REPAIRE_SHOP_ID);
        // The constant is non-null and differs from "R000000", so this stores true.
        Tools.saveDataToPreference(mPlateNumPref.edit(), "repairshopenable", (REPAIRE_SHOP_ID != null && !"R000000".equals(REPAIRE_SHOP_ID)));
        Tools.saveDataToPreference(mPlateNumPref.edit(), "fuel", mCurCorpVehicleInfo.get(i).getmFuel());
        Tools.saveDataToPreference(mPlateNumPref.edit(), "year", mCurCorpVehicleInfo.get(i).getmYear());

        Tools.saveDataToPreference(mPlateNumPref.edit(), "typename", mCurCorpVehicleInfo.get(i).getmTypeName());
        Tools.saveDataToPreference(mPlateNumPref.edit(), "volume", mCurCorpVehicleInfo.get(i).getmVolume());
        Tools.saveDataToPreference(mPlateNumPref.edit(), "transmission", mCurCorpVehicleInfo.get(i).getmTransmission());

        // Stored through the same helper as the default path, which writes the int 0.
        // getInfoForDrivingInfo and setTotalDistance read this key with getInt.
        Tools.saveDataToPreference(mPlateNumPref.edit(), "totaldistance", mCurCorpVehicleInfo.get(i).getmTotaldistance());
        Tools.saveDataToPreference(mPlateNumPref.edit(), "vidcode", mCurCorpVehicleInfo.get(i).getmVidcode());
        Tools.saveDataToPreference(mPlateNumPref.edit(), "vidpassword", mCurCorpVehicleInfo.get(i).getmVidPassword());
    }

    /**
     * Writes a fixed vehicle record under the no-assignment plate, so the vehicle-adding flow
     * still has every key to read.
     */
    private void setDefualtIntervalCorpVehicleInfo() {

        mPlateNum = DEFAULT_PLATE_NUMBER;
        mPlateNumPref = mAppContext.getSharedPreferences(mPlateNum, Context.MODE_PRIVATE);

        Tools.saveDataToPreference(mPlateNumPref.edit(), "plate_number", mPlateNum);
        Tools.saveDataToPreference(mPlateNumPref.edit(), "manufacturer", "기아");
        Tools.saveDataToPreference(mPlateNumPref.edit(), "modelname", "K5 2.0");
        Tools.saveDataToPreference(mPlateNumPref.edit(), "repairshopid", REPAIRE_SHOP_ID);
        Tools.saveDataToPreference(mPlateNumPref.edit(), "repairshopenable", (REPAIRE_SHOP_ID != null && !"R000000".equals(REPAIRE_SHOP_ID)));
        Tools.saveDataToPreference(mPlateNumPref.edit(), "fuel", "가솔린");
        Tools.saveDataToPreference(mPlateNumPref.edit(), "year", "2012");

        Tools.saveDataToPreference(mPlateNumPref.edit(), "typename", "K5-");
        Tools.saveDataToPreference(mPlateNumPref.edit(), "volume", "1998");
        Tools.saveDataToPreference(mPlateNumPref.edit(), "transmission", "자동");

        Tools.saveDataToPreference(mPlateNumPref.edit(), "totaldistance", 0);
        Tools.saveDataToPreference(mPlateNumPref.edit(), "vidcode", "IVC1O113KR0000000");
        Tools.saveDataToPreference(mPlateNumPref.edit(), "vidpassword", "0000");
    }

    @Override
    public void OnOBDResult(int command_id) {

    }

    /**
     * Starts a new HandlerThread for each call and gives its looper to AddVehicleHandler. The
     * handler then calls back into this fragment through the provider interface. Each run of next
     * that reaches the handler creates another thread.
     */
    private void addVehicleInfo() {
        HandlerThread mCommandThread = null;
        mCommandThread = new HandlerThread("commandThread");
        mCommandThread.start();
        mCommandJobHandler = new AddVehicleHandler(mCommandThread.getLooper(), getActivity(), this, true);
        mCommandJobHandler.sendEmptyMessage(AsyncJobHandler.MESSAGE_DO_START);
    }

    /**
     * Keeps the bound service and builds the job manager once the service connects; this fragment
     * is registered for OBD result callbacks, which OnOBDResult ignores.
     */
    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            VehicleFrontEndService.VehicleFrontEndServicelBinder binder =
                    (VehicleFrontEndService.VehicleFrontEndServicelBinder) service;
            theVIFrontEndService = binder.getService();

            // mOBDJobManager stays null until this runs, so setTotalDistance depends on the bind
            // having completed first.
            mOBDJobManager = new VIJobManager(theVIFrontEndService);
            mOBDJobManager.registerVehicleFrontEndCallBack(V2SetupCorpUser.this);
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
        }
    };

    /* 현재 설정된 차량의 총 주행거리를 셋팅 */
    public void setTotalDistance() {

        // The timestamp is the device's current local time in "yyyy-MM-dd HH:mm:ss" form.
        SimpleDateFormat sdfNow = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String lastSaveTime = sdfNow.format(new Date());

        // Reads the distance stored for the chosen plate and multiplies it by 1000 before sending;
        // for example 150 becomes 150000.0.
        int totalDistance = mPlateNumPref.getInt("totaldistance", 0);
        double distance = (double) totalDistance * 1000;

        mOBDJobManager.sendSetTotalDistanceJob(
                lastSaveTime,
                distance,
                0.0,
                mPlateNumPref.getString("vidpassword", "0000")
        );
    }

    @Override
    public void onClick(View v) {
        // A transaction is started on every click, but only the three detail cases use it, to show
        // the popup.
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();

        switch (v.getId()) {
            case R.id.btn_prev: {
                popFragment(false);
                break;
            }

            case R.id.btn_next: {
                // All three consents must be checked. Otherwise a toast is shown and no network
                // call is made.
                if (isServiceClause && isPrivateInfo && isGPSInfo) {
                    getCurrentIntevalInfo();
                } else {
                    Toast.makeText(getActivity(), "이용 동의해주세요!", Toast.LENGTH_SHORT).show();
                }
                break;
            }

            case R.id.detail_1: {
                // The three detail links reuse one dialog tag and differ only in the string
                // resource they show.
                detailPopup = DetailPopup.newInstance(getResources().getString(R.string.setup_service_clause_desc));
                detailPopup.show(ft, "CONFIG_DIALOG_FRAGMENT");
                break;
            }
            case R.id.detail_2: {
                detailPopup = DetailPopup.newInstance(getResources().getString(R.string.setup_private_info_agreement_desc));
                detailPopup.show(ft, "CONFIG_DIALOG_FRAGMENT");
                break;
            }
            case R.id.detail_3: {
                detailPopup = DetailPopup.newInstance(getResources().getString(R.string.setup_service_lbs_desc));
                detailPopup.show(ft, "CONFIG_DIALOG_FRAGMENT");
                break;
            }
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Keeps each flag in step with its checkbox, including when the box is unchecked.
        switch (buttonView.getId()) {
            case R.id.corp_check_service_clause: {
                isServiceClause = isChecked;
                break;
            }
            case R.id.corp_check_private_info: {
                isPrivateInfo = isChecked;
                break;
            }
            case R.id.corp_check_use_gps_info: {
                isGPSInfo = isChecked;
                break;
            }
        }
    }

    /**
     * Builds the vehicle record for AddVehicleHandler from the per-plate preferences, then adds
     * type data from the local vehicle-type database.
     */
    @Override
    public MVehicleInfo getInfoForVehicleInfo() {

        MVehicleInfo me = new MVehicleInfo();

        String sMaufactuer = mPlateNumPref.getString("manufacturer", "");
        String strModel = mPlateNumPref.getString("modelname", ""); // Model Name - >모델명
        String strTypeName = mPlateNumPref.getString("typename", ""); // Type Name -> 모델의 타입
        String strFuel = mPlateNumPref.getString("fuel", ""); // 연료
        String strTransmission = mPlateNumPref.getString("transmission", ""); // 변속기정보 (자동/수동)
        String strVolume = mPlateNumPref.getString("volume", ""); // 배기량
        String strYear = mPlateNumPref.getString("year", ""); // 연식
        String sPlateName = mPlateNumPref.getString("plate_number", ""); // 차량번호


        me.setPlatename(sPlateName);
        me.setManaufacturer(sMaufactuer);
        me.setModelname(strModel);
        me.setTypename(strTypeName);
        me.setFuel(strFuel);

        // 쉼표와 공백 제거
        strVolume = strVolume.replace(",", "").trim().replace(" ", "");
        me.setEnginevolume(strVolume);

        me.setTransmission(strTransmission);
        me.setMyear(strYear);


        // The lookup uses the cleaned volume, and eight entries are read from the result. A
        // shorter array would throw ArrayIndexOutOfBoundsException.
        String[] vehicleInfos = mVehicleTypeDB.getVehicleInfos(strModel,
                strFuel,
                strTransmission,
                strVolume, strYear);

        me.setConvCode(vehicleInfos[0]);
        me.setListVersion(vehicleInfos[1]);
        me.setDBtype(vehicleInfos[2]);
        me.setBcmsupport(vehicleInfos[3]);
        me.setSrssupport(vehicleInfos[4]);
        me.setDBversion(vehicleInfos[5]);
        me.setFuelEfficiency(vehicleInfos[6]);
        me.setCompoundFuelEfficiency(vehicleInfos[7]);

        return me;
    }

    @Override
    public MDrivingInfo getInfoForDrivingInfo() {

        MDrivingInfo theOne = new MDrivingInfo();
        int totalDistance = mPlateNumPref.getInt("totaldistance", 0);

        // The value is the decimal text of an int, so parsing it round-trips the number: 12345
        // becomes "12345" and then 12345 again.
        String value = String.valueOf(totalDistance);

        if (value != null && value.length() >= 1) {
            int totaldistance = Integer.parseInt(value.replace(",", "").trim().replace(" ", ""));
            theOne.setTotaldistance(totaldistance);
            theOne.setIssettotaldistance(0);
        } else {
            theOne = null;
        }

        return theOne;
    }

    @Override
    public MRepairShop getInfoForRepairShop() {

        // Returns null only when the stored repair shop id is missing or empty; both vehicle paths
        // store REPAIRE_SHOP_ID.
        MRepairShop theOne = new MRepairShop();

        String s = mPlateNumPref.getString("repairshopid", "");

        if (s != null && s.length() >= 1) {
            theOne.setRepairshopid(s);
        } else {
            theOne = null;
        }

        return theOne;
    }

    @Override
    public MVIDevice getInfoForVIDdevice() {

        MVIDevice theOne = new MVIDevice();

        // Both values are cached in fields. The defaults are at least five characters long, so a
        // missing key still gives a device record.
        btMACAddress = mSavedPref.getString("MACAddress", TEMP_MAP_ADDRESS);
        btPairedString = mSavedPref.getString("PairedString", TEMP_PAIRED_STRING);

        // A stored name or address shorter than five characters, for example "AB", makes this
        // method return null rather than a partial device record.
        if (btPairedString.length() < 5) {
            theOne = null;
        } else if (btMACAddress.length() < 5) {
            theOne = null;
        } else {
            theOne.setVidmacaddress(btMACAddress);
            theOne.setVidname(btPairedString);

            String videcode = mPlateNumPref.getString("vidcode", "");
            theOne.setVidecode(videcode);
            // Device code and password come from the per-plate file, while name and MAC come from
            // the default preferences.
            theOne.setVidPassword(mPlateNumPref.getString("vidpassword", "0000"));
        }

        return theOne;
    }

    /**
     * Receives the lookup result. Both cases register the vehicle; only a real assignment also
     * sends the stored total distance.
     */
    class CorpVehicleHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case EXIST_INTEVAL_VEHICLE_INFO: { // 배차가 있을경우
                    addVehicleInfo();
                    // Runs right after addVehicleInfo posts its start message, so the distance job
                    // is sent without waiting for vehicle registration to finish.
                    setTotalDistance();
                    break;
                }

                case NO_EXIST_INTEVAL_VEHICLE_INFO: {
                    addVehicleInfo();
                    break;
                }
            }
        }
    }

}
