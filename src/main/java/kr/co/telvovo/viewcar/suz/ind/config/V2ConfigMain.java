/*
 * A settings dialog fragment: it opens a full-screen translucent menu whose entries start other
 * settings screens, and it can unfold a list of the user's registered vehicles so the user can
 * switch the selected vehicle. On resume it binds VehicleFrontEndService, creates a VIJobManager
 * and requests a firmware read; the result comes back through OnOBDResult and onOBDResult and is
 * checked with the server in checkUpdateFWStatus. checkAppVersion compares the installed app with
 * the store version. Each check sets a flag, and showUpgradeNum turns the flags into a badge. As
 * AddVehicleHandler's data provider, it saves server vehicles into per-plate preference files and
 * answers the handler's getInfoFor* calls from them, one vehicle at a time.
 */
package kr.co.telvovo.viewcar.suz.ind.config;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.HandlerThread;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;

import kr.co.telvovo.server.OnceMQTTComms;
import kr.co.telvovo.service.VIFrontEndUtil;
import kr.co.telvovo.service.VehicleFrontEndService;
import kr.co.telvovo.service.monitor.VehicleMonitorEndUtil;
import kr.co.telvovo.vi.job.VIJobManager;
import kr.co.telvovo.viewcar.LogMgt;
import kr.co.telvovo.viewcar.R;
import kr.co.telvovo.viewcar.db.TripInfoDBHandler;
import kr.co.telvovo.viewcar.jobs.IJob;
import kr.co.telvovo.viewcar.jobs.JobResult;
import kr.co.telvovo.viewcar.model.MDrivingInfo;
import kr.co.telvovo.viewcar.model.MRepairShop;
import kr.co.telvovo.viewcar.model.MVIDevice;
import kr.co.telvovo.viewcar.model.MVehicleInfo;
import kr.co.telvovo.viewcar.mqttservice.AsyncMQTTService;
import kr.co.telvovo.viewcar.suz.ind.setup.ActivitySetup;
import kr.co.telvovo.viewcar.tools.GoogleAnalyticsApplication;
import kr.co.telvovo.viewcar.tools.Tools;
import kr.co.telvovo.viewcar.tools.database.VehicleTypeDatabaseHelper;
import kr.co.telvovo.viewcar.vmodel.CorpVehicleInfo;

import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.JsonProcessingException;
import org.codehaus.jackson.map.JsonMappingException;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttPersistenceException;

/**
 * Receives firmware job results from VIJobManager through IVehicleFrontEndResultCallBack, and
 * serves vehicle data to AddVehicleHandler through IVehicleSetupDataProvicer.
 */
public class V2ConfigMain extends DialogFragment implements  View.OnClickListener, AdapterView.OnItemClickListener, VIJobManager.IVehicleFrontEndResultCallBack, AddVehicleHandler.IVehicleSetupDataProvicer {
    /**
     * Used as the log tag for this class's Log.d calls.
     */
    public static final String fTAG = "CONFIG_DIALOG_FRAGMENT";
    private VIDSharedPreference theSharedPref = null;
    /**
     * Fold state of the vehicle list; it starts false, so the first tap on the fold button tries
     * to show the list.
     */
    private boolean is_show_vehicle_list = false;
    private boolean is_show_dispatch_vehicle_list = false;
    /**
     * Raw firmware name from a successful JOB_READ_FW result; checkUpdateFWStatus sends only the
     * text after its last 'v' to the server.
     */
    private String strFWVersion = null;
    private String strDBVersion = null;
    /**
     * Pending-upgrade flags for firmware, database and app; each starts false, and showUpgradeNum
     * counts how many are true.
     */
    private boolean checkFW = false;
    private boolean checkDB = false;
    private boolean checkApp = false;
    /**
     * Default preferences; getInfoForVIDdevice reads the Bluetooth MAC address and the paired name
     * from here, not from the per-plate file.
     */
    public SharedPreferences mSavedPref;
    /**
     * Per-plate preference file of the vehicle being registered; setCurIntervalCorpVehicleInfo
     * repoints it on each loop pass, and every getInfoFor* callback except the MAC and name
     * lookups reads it.
     */
    public SharedPreferences mPlateNumPref;
    public SharedPreferences.Editor mEditor;
    /**
     * Replaced by each addVehicleInfo call; setCurIntervalCorpVehicleInfo polls the isFinished
     * flag of the newest handler.
     */
    public AddVehicleHandler mCommandJobHandler = null;
    /**
     * Lookup table that getInfoForVehicleInfo queries for the conversion codes and versions of a
     * model.
     */
    public VehicleTypeDatabaseHelper mVehicleTypeDB = null;
    /**
     * Vehicle list fetched from the server in getCurrentIntevalInfo; updateVehicleList treats its
     * plate numbers as dispatch vehicles.
     */
    private List<CorpVehicleInfo> mCurCorpVehicleInfo;
    private String mPlateNum;

    public static V2ConfigMain newInstance() {
        return new V2ConfigMain();
    }

    /**
     * Starts registration of the vehicle whose data is in mPlateNumPref. The handler runs on a new
     * HandlerThread, so its work stays off the UI thread, and it calls back into this fragment for
     * the getInfoFor* data.
     */
    private void addVehicleInfo() {
        HandlerThread mCommandThread = new HandlerThread("commandThread");
        mCommandThread.start();
        mCommandJobHandler = new AddVehicleHandler(mCommandThread.getLooper(), getActivity(), this, true, ActivitySetup.DISPATCH_VEHICLE_FROM_MENU);
        mCommandJobHandler.showAlertDialog = false;
        // Queues the start message with no popup, and the showAlertDialog flag above is cleared
        // before it is sent.
        mCommandJobHandler.sendEmptyMessage(AsyncJobHandler.MESSAGE_DO_START_NO_POP_UP);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No title bar, plus a translucent theme, so the dialog's own window background set in
        // onCreateView shows through.
        setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Translucent);
        mSavedPref = PreferenceManager.getDefaultSharedPreferences(getActivity());
        mEditor = mSavedPref.edit();
        // Opened with the helper's own DB_VERSION constant.
        mVehicleTypeDB = new VehicleTypeDatabaseHelper(getActivity(), VehicleTypeDatabaseHelper.DB_VERSION);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Starts a background check. Its result is posted to the UI thread, so it runs only after
        // this method returns and upgradeNum is assigned by then.
        checkAppVersion();


        View view = inflater.inflate(R.layout.v2_config_ind_main, container ,false);
        // The attributes are read and written back around the gravity and background changes. FILL
        // gravity stretches the dialog over the window, and the background is white at alpha 100
        // of 255.
        WindowManager.LayoutParams p = getDialog().getWindow().getAttributes();
        getDialog().getWindow().setGravity(android.view.Gravity.FILL);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.argb(100, 255,255,255)));
        getDialog().getWindow().setAttributes(p);

        // Every menu entry is routed to onClick through this fragment.
        view.findViewById(R.id.button_open_select_car).setOnClickListener(this);
        view.findViewById(R.id.config_main_notice).setOnClickListener(this);
        view.findViewById(R.id.config_main_guide).setOnClickListener(this);
        view.findViewById(R.id.config_main_personal).setOnClickListener(this);
        view.findViewById(R.id.config_main_vehicle).setOnClickListener(this);
        view.findViewById(R.id.config_main_sos).setOnClickListener(this);
        view.findViewById(R.id.config_main_upgrade).setOnClickListener(this);
        view.findViewById(R.id.config_main_view_log).setOnClickListener(this);
        view.findViewById(R.id.config_main_vehicle_log).setOnClickListener(this);
        view.findViewById(R.id.config_app_option).setOnClickListener(this);
        Tools.setOnClickListener(view, R.id.btn_close, this);

        listviewVehicle = (ListView) view.findViewById(R.id.listview_vehicle);

        // Application-context singleton; sendLog and changeVehicle read the selected vehicle and
        // its device through it.
        theSharedPref = VIDSharedPreference.getInstance(getActivity().getApplicationContext());
        upgradeNum = (ImageView) view.findViewById(R.id.upgrade_num);
        return view;
    }

    @Override
    public void onPause() {
        // Undoes both steps of onResume. theVIManager is null until onServiceConnected has run, so
        // the unregister is guarded.
        super.onPause();

        // Unbind from the service
        getActivity().getApplicationContext().unbindService(mFrontEndConnection);
        if(theVIManager != null) theVIManager.unregisterVehicleFrontEndCallBack(this);


    }

    @Override
    public void onResume() {
        // The bind happens on every resume; BIND_AUTO_CREATE starts the service if needed, and
        // onServiceConnected later registers this fragment for job results.
        Intent intent = new Intent(getActivity().getApplicationContext(), VehicleFrontEndService.class);
        getActivity().getApplicationContext().bindService(intent, mFrontEndConnection, Context.BIND_AUTO_CREATE);
        super.onResume();

        String dTAG = this.getClass().getName();
        // The cast requires the application class to be GoogleAnalyticsApplication. The screen
        // view is reported under this class's full name.
        GoogleAnalyticsApplication application = (GoogleAnalyticsApplication) getActivity().getApplication();
        Tracker mTracker =application.getDefaultTracker();
        mTracker.setScreenName(dTAG);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }



    @Override
    public void onClick(View view) {
        // Each menu entry starts its activity and then dismisses the dialog. Only the fold button
        // keeps the dialog open.
        switch (view.getId()) {
            case R.id.btn_close:
                dismiss();
                break;
            case R.id.config_main_notice:
                startActivity(new Intent(getActivity(),V2Notice.class));
                dismiss();
                break;
            case R.id.config_main_guide:
                startActivity(new Intent(getActivity(),V2Guide.class));
              dismiss();
                break;
            case R.id.config_main_upgrade:
                startActivity(new Intent(getActivity(),V2Upgrade.class));
                dismiss();
                break;
            case R.id.button_open_select_car:
                // The flag becomes true even when updateVehicleList returns false, so the list
                // stays hidden and the next tap runs the folding branch.
                if(is_show_vehicle_list == false) {
                    is_show_vehicle_list = true;
                    boolean isUpdate = updateVehicleList(false);
                    if(isUpdate) {
                        listviewVehicle.setVisibility(View.VISIBLE);
                        // view is the tapped fold button, so its own background switches between
                        // the close and open arrows.
                        view.setBackgroundResource(R.drawable.v2_button_fold_close);
                    }
                } else {
                    is_show_vehicle_list = false;
                    listviewVehicle.setVisibility(View.GONE);
                    view.setBackgroundResource(R.drawable.v2_button_fold_open);
                    break;
                }
                break;

            case R.id.config_main_personal:
                startActivity(new Intent(getActivity(),V2PersonalPrefer.class));
                dismiss();
                break;
            case R.id.config_main_vehicle:
                startActivity(new Intent(getActivity(),V2VehicleInfoList.class));
                dismiss();  break;
            case R.id.config_app_option:
                startActivity(new Intent(getActivity(),V2ConfigAppOption.class));
                dismiss();
                break;
            case R.id.config_main_sos:
                startActivity(new Intent(getActivity(),V2SetSosMain.class));
                dismiss();
                break;
            case R.id.config_main_view_log:
                sendLog();
                dismiss();
                break;
            case R.id.config_main_vehicle_log :
                startActivity(new Intent(getActivity(),V2ConfigVehicleLog2.class));
                dismiss();
                break;
            default : break;
        }
    }
    /**
     * Opens the SMS composer with a body made of the selected vehicle's device code and the
     * current time. It then uploads the log file on a worker thread. The selected vehicle and its
     * device must both exist, because both are dereferenced without checks.
     */
    private void sendLog() {
        Uri uri = Uri.parse("smsto:01000000000");

        Intent it = new Intent(Intent.ACTION_SENDTO, uri);
        MVehicleInfo v = theSharedPref.getSelectedVehicleInfo();
        MVIDevice vid = theSharedPref.getVIDeviceByVehicleID(v.getId());
        String vidCode = vid.getVidecode();

        Date theDate = new Date();
        it.putExtra("sms_body", vidCode+ " log send  at " + theDate.toString());
        startActivity(it);
        // The dialog is dismissed right after this call, so the upload keeps the application context.
        final Context context = getActivity().getApplicationContext();
        // The upload runs on a plain thread, so it continues after dismiss; any exception is only
        // printed and the thread ends.
        new Thread (new Runnable(){
            public void run(){
                // Fixed path of the log file passed to saveAppLog.
                String ssrcFilePath = "/sdcard/viewcar_log.txt";
                MVehicleInfo v =theSharedPref.getSelectedVehicleInfo();
                String plateName = v.getPlatename();
                MVIDevice vid= theSharedPref.getVIDeviceByVehicleID(v.getId()) ;
                String vidcode = vid.getVidecode();

                try {
                    VIDSharedPreference mVIDSharedPreference = VIDSharedPreference.getInstance(context);
                    MVehicleInfo vehicleInfo = mVIDSharedPreference.getSelectedVehicleInfo();
                    MVehicleInfo theSelectedVehicleInfo = VIDSharedPreference.getInstance(context).getSelectedVehicleInfo();

                    Log.d("devlog", "vehicleInfo.getPlatename() " + vehicleInfo.getPlatename() );
                    OnceMQTTComms theNetworkService = new OnceMQTTComms(context);

                    TelephonyManager tMgr =(TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
                    String mPhoneNumber = tMgr.getLine1Number();

                    String savedPlatNum = vehicleInfo.getPlatename();
                    // Sends the log path, the line number from TelephonyManager, the device code
                    // and the plate name in one call.
                    theNetworkService.saveAppLog(ssrcFilePath, mPhoneNumber, vidcode, savedPlatNum);
                    Thread.sleep(1000);
                } catch (JsonProcessingException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (MqttPersistenceException e) {
                    e.printStackTrace();
                } catch (MqttException e) {
                    e.printStackTrace();
                }
            }
        }).start();

    }
    /**
     * Badge beside the upgrade entry; showUpgradeNum picks its visibility and image.
     */
    private ImageView upgradeNum;

    private ListView listviewVehicle;
    private ListView listviewDispatchVehicle;
    /**
     * Vehicles as stored in VIDSharedPreference, refreshed by every updateVehicleList call.
     */
    private List<MVehicleInfo> infoList;
    /**
     * Maps list rows to infoList indexes, because rows are filtered. Example: infoList [A, B, C]
     * with B a dispatch vehicle gives rows A and C and rowIndexes [0, 2], so tapping row 1 selects
     * infoList[2].
     */
    private ArrayList<Integer> rowIndexes = new ArrayList<Integer>();
    private CheckBoxListAdapter adapter;

    /**
     * Builds the labels "plate type year" for the vehicles on one side of the dispatch split,
     * marks the selected row and the rows whose device is bonded, and attaches the adapter. It
     * returns false only when the selected label contains "배차없음" and no rows were built.
     */
    public boolean updateVehicleList(boolean isDispatch) {
        String selectedVehicleName="";
        infoList = null;
        rowIndexes = new ArrayList<Integer>();
        ArrayList<Boolean> btConnectedList = new ArrayList<Boolean>();
        // These locals shadow the fields of the same names for the rest of this method.
        VIDSharedPreference theSharedPref = VIDSharedPreference.getInstance(getActivity());
        SharedPreferences mSavedPref = PreferenceManager.getDefaultSharedPreferences(getActivity());
        if(theSharedPref != null) {
            infoList = theSharedPref.getVehicleList();
            MVehicleInfo ti= theSharedPref.getSelectedVehicleInfo();
        }
        ArrayList<String> plateNames = new ArrayList<String>();
        ArrayList<String> dispatchPlateName = new ArrayList<String>();
        boolean updated = false;

        // With no server list, dispatchPlateName stays empty, so every vehicle counts as
        // non-dispatch.
        if(mCurCorpVehicleInfo != null) {
            for (int i = 0; i < mCurCorpVehicleInfo.size(); i++) {
                dispatchPlateName.add(mCurCorpVehicleInfo.get(i).getmPlateNumber());
            }
        }

        if(infoList != null) {
            for(int i=0;i<infoList.size();i++) {
                MVehicleInfo v =  infoList.get(i);
                String strPlateName = v.getPlatename() + " " + v.getTypename() + " " + v.getMyear();
                MVIDevice vid= theSharedPref.getVIDeviceByVehicleID( v.getId()) ;
                Log.d(fTAG,"name = "+vid.getVidname());
                // The selected vehicle and its MAC address are taken before the plate filter, so a
                // selected vehicle that gets skipped still sets them.
                if(v.getSelecteced() == 1) {
                    selectedVehicleName = strPlateName;
                    strMacAddress = vid.getVidmacaddress();
                }
                // Vehicles with this plate name are never listed on either side.
                if(v.getPlatename().equals("배차없음")) continue;
                // Each row adds to btConnectedList, plateNames and rowIndexes together, so the
                // three lists share indexes.
                if(!isDispatch && !dispatchPlateName.contains(v.getPlatename())) {
                    btConnectedList.add(checkConnected(vid.getVidmacaddress()));
                    plateNames.add(strPlateName);
                    rowIndexes.add(i);
                }
                else if(isDispatch && dispatchPlateName.contains(v.getPlatename())) {
                    btConnectedList.add(checkConnected(vid.getVidmacaddress()));
                    plateNames.add(strPlateName);
                    rowIndexes.add(i);
                }
            }
        }

        // Example: the selected vehicle is "배차없음" and every other vehicle is on the other side of
        // the split; nothing is listed, and the caller keeps the list hidden.
        if(selectedVehicleName.contains("배차없음") && plateNames.size() == 0) {
            updated = false;
        } else {
            adapter = new CheckBoxListAdapter(getActivity(), R.layout.v2_config_vehicle_row,plateNames);
            adapter.setNormalImageResource(R.drawable.btn_selcetedcar_nor);
            adapter.setCheckedImageResource(R.drawable.btn_selcetedcar_pre);
            // The match uses the label text, so with duplicate labels indexOf checks the first
            // one.
            if(!selectedVehicleName.equals("배차없음") && plateNames.size()> 0 && plateNames.contains(selectedVehicleName)) {
                adapter.setItemChecked(plateNames.indexOf(selectedVehicleName));
            }
            // Bluetooth marks use the same indexes as plateNames.
            for(int i=0;i<btConnectedList.size();i++) {
                if(btConnectedList.get(i)) adapter.setBTItemChecked(i);
            }
            if(!isDispatch) {
                listviewVehicle.setAdapter(adapter);
                listviewVehicle.setOnItemClickListener(this);
            }
            else if(isDispatch) {
                listviewDispatchVehicle.setAdapter(adapter);
                listviewDispatchVehicle.setOnItemClickListener(this);
            }
            updated = true;
        }
        return updated;
    }

    /**
     * MAC address of the selected vehicle's device, set in updateVehicleList.
     */
    String strMacAddress = "";
    /**
     * Returns true when the address is among the bonded (paired) devices, whether or not a link is
     * open now. It returns false when the device has no Bluetooth adapter or has no bonded
     * devices. The match is an exact string compare, so the stored address must use the same
     * format as BluetoothDevice.getAddress. The argument must not be null.
     */
    public boolean checkConnected(String pairedDeviceAddress) {
        boolean connected = false;
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter != null) {
            Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
            if (pairedDevices.size() > 0) {
                // There are paired devices. Look for one with the given address.
                for (BluetoothDevice device : pairedDevices) {
                    if (pairedDeviceAddress.equals(device.getAddress())) {
                        connected = true;
                        break;
                    }
                }
            }
        }
        return connected;
    }

    /**
     * index is a list row, mapped through rowIndexes. A device MAC starting with "0000" sends the
     * user to ActivitySetup in ONLY_PAIRING mode. Any other MAC stops monitoring, saves the new
     * selection and restarts the activity.
     */
    public void changeVehicle(final int index) {
        final MVehicleInfo mv = infoList.get(rowIndexes.get(index));
        MVIDevice vid = theSharedPref.getVIDeviceByVehicleID(mv.getId());
        if(vid.getVidmacaddress().startsWith("0000")) {
            Intent intent = new Intent(getActivity(), ActivitySetup.class);
            intent.putExtra("setup_mode", ActivitySetup.ONLY_PAIRING);
            getActivity().startActivity(intent);
        } else {
            Intent i = new Intent();
            // Broadcast so that monitor components stop before the services are stopped below.
            i.setAction("kr.co.telvovo.service.monitor.ACTION_MONITOR_STOP");
            getActivity().getApplicationContext().sendBroadcast(i);
            AsyncTask<Void, Void, Void> aTask = new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    // doInBackground only starts this thread and returns, so onPostExecute moves
                    // the checkmark before the switch below has finished.
                    new Thread(new Runnable() {
                        public void run() {
                            VehicleMonitorEndUtil.stoptAllService(getActivity());
                            try {
                                // Gives the stopped services a second before the selection
                                // changes.
                                Thread.sleep(1000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            VIDSharedPreference prefr =  theSharedPref;
                            // The selection is saved before the restart, so the relaunched
                            // activity reads the new vehicle.
                            prefr.setSelectedVehicleInfo(infoList, mv);
                            getActivity().finish();
                            // Relaunches the same activity with its original intent after
                            // finishing it.
                            startActivity(getActivity().getIntent());
                        }
                    }).start();
                    return null;
                }
                @Override
                protected void onPostExecute(Void result) {
                    adapter.setItemChecked(index);
                }
            };
            aTask.execute();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Clears every checkmark, then checks the tapped row's image directly before switching.
        // position is the list row; changeVehicle maps it to its infoList entry.
        adapter.clearCheckAll();
        // setViewChecked changes the row's image at once, while setItemChecked in changeVehicle
        // updates the adapter state later.
        adapter.setViewChecked((ImageView) view.findViewById(R.id.image_check), true);
        changeVehicle(position);
    }
    /**
     * Service handles filled in by onServiceConnected; they stay null until the first bind
     * completes.
     */
    private VehicleFrontEndService theVIFrontEndService;
    VIFrontEndUtil theVIFrontUtil;
    VIJobManager theVIManager;
    TripInfoDBHandler theTripDBHandler;
    /**
     * Each bind builds a new VIJobManager and registers this fragment with it, and onPause
     * unregisters it.
     */
    private ServiceConnection mFrontEndConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {

            // The cast only holds for the binder type of VehicleFrontEndService.
            VehicleFrontEndService.VehicleFrontEndServicelBinder binder = (VehicleFrontEndService.VehicleFrontEndServicelBinder) service;
            theVIFrontEndService = binder.getService();
            theVIManager = new VIJobManager(theVIFrontEndService);
            theVIManager.registerVehicleFrontEndCallBack(V2ConfigMain.this);
            theVIFrontUtil = new VIFrontEndUtil(theVIFrontEndService);
            // The firmware version read from the device feeds the upgrade badge.
            theVIManager.sendReadFWJob();
        }
        @Override
        public void onServiceDisconnected(ComponentName className) {

        }
    };
    /**
     * Can be called off the UI thread, so it moves to the UI thread before reading the result by
     * its command id. A null result is ignored.
     */
    @Override
    public void OnOBDResult(final int command_id) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                JobResult jobResult = theVIManager.getTheJobResult(command_id);
                if(jobResult != null) {
                    onOBDResult(jobResult);
                }
            }
        });
    }
    /**
     * A failed firmware read leaves strFWVersion and checkFW unchanged, so the badge keeps its
     * earlier state.
     */
    public void onOBDResult(JobResult result) {

        // Only job 3005 is matched: the firmware version read is checked with the server.
        switch(result.jobID) {
            case IJob.JOB_READ_FW:
                if(result.success) {
                    strFWVersion = ((JobResult.ReadFWJobResult) result).FWName;
                    checkUpdateFWStatus();
                }
                break;
        }
    }


    /**
     * Runs on a worker thread because the store version is fetched by Tools.getMarketVersion.
     * Example: installed "1.2.0" and store "1.2.1" make checkApp true, and with the other flags
     * false the badge shows step_one_on. A null installed version gives false. Any mismatch, a
     * null store value included, gives true.
     */
    private void checkAppVersion() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String appGooglePlayVersionName = Tools.getMarketVersion(getActivity().getPackageName());
                    PackageInfo packageInfo = null;

                    // Stops when the fragment has been detached while the store version was
                    // fetched.
                    if(getActivity() == null) return;

                    try {
                        packageInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                    String appVersionName = null;

                    if (packageInfo != null) {
                        appVersionName = packageInfo.versionName;
                    }
                    Log.d(fTAG, " appGooglePlayVersionName : " + appGooglePlayVersionName + " appVersionName : " + appVersionName);

                    if(appVersionName == null) { checkApp = false; }
                    else if(appVersionName != null && appVersionName.equals(appGooglePlayVersionName)) {
                        checkApp = false;
                    } else if(appVersionName != null && !appVersionName.equals(appGooglePlayVersionName)) {
                        checkApp = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Checked again, because the activity can go away during the version lookup.
                if(getActivity() == null) return;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showUpgradeNum();
                    }
                });
            }
        }).start();
    }

    /**
     * Sends the firmware version to the server on a worker thread. A reply of 1 sets checkFW and 0
     * clears it, and any other value leaves it unchanged. With no usable network or on an
     * exception, ret stays 0, so checkFW becomes false.
     */
    private void checkUpdateFWStatus() {
        new Thread(new Runnable() {
            // Field of the Runnable so the inner UI Runnable can read the server reply.
            Integer ret = 0;
            public void run() {

                // The dialog can be closed while the server answers, so the activity is taken once.
                final android.support.v4.app.FragmentActivity activity = getActivity();
                if(activity == null || activity.getApplicationContext() == null) {
                    return;
                }
                OnceMQTTComms theNetworkService = new OnceMQTTComms(activity.getApplicationContext());

                // Keeps the text after the last lowercase 'v'. "ABC_v2.3" gives "2.3", and a name
                // with no 'v' is sent whole, because lastIndexOf returns -1.
                String version = strFWVersion.substring(strFWVersion.lastIndexOf("v") + 1, strFWVersion.length());

                Log.d(fTAG,"checkUpdateFWStatus version : " + version + " strFWVersion : " + strFWVersion);

                if (theNetworkService.isUsableNetwork(activity)) {
                    try {
                        ret = theNetworkService.needUpgradeFirmware(version);
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (MqttException e) {
                        e.printStackTrace();
                    }
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(ret == 0) {
                            checkFW = false;
                        } else if(ret == 1) {
                            checkFW = true;
                        }

                        showUpgradeNum();
                    }
                });
            }
        }).start();
    }

    /**
     * Asks the server about strDBVersion through AsyncMQTTService. A reply of 1 sets checkDB and 0
     * clears it, and other values leave it unchanged before the badge is refreshed.
     */
    private void checkUpdateDBStatus() {
        new AsyncMQTTService<Integer>(getActivity(), new AsyncMQTTService.IMQTTService<Integer>() {
            @Override
            public Integer doNetworkJob(
                    OnceMQTTComms theNetworkService) throws Exception {
                Log.d(fTAG,"checkUpdateDBStatus");
                Integer ret = theNetworkService.needUpgradeDb(strDBVersion);
                return ret;
            }

            @Override
            public void doPostNetworkJob(Integer result) {
                if(result == 0) {
                    checkDB = false;
                } else if(result == 1) {
                    checkDB = true;
                }
                showUpgradeNum();
            }
        }, null).execute();
    }

    /**
     * Shows how many of the three flags are true: none hides the badge, one shows step_one_on, two
     * show step_two_on and three show step_three_on. The eight branches cover every combination.
     * upgradeNum must already be inflated.
     */
    private void showUpgradeNum() {
        if(checkApp == false && checkDB == false && checkFW == false) {
            upgradeNum.setVisibility(View.INVISIBLE);
        }
        else if(checkApp == true && checkDB == true && checkFW == false) {
            upgradeNum.setVisibility(View.VISIBLE);
            upgradeNum.setBackgroundResource(R.drawable.step_two_on);
        }
        else if(checkApp == true && checkDB == false && checkFW == true) {
            upgradeNum.setVisibility(View.VISIBLE);
            upgradeNum.setBackgroundResource(R.drawable.step_two_on);
        }
        else if(checkApp == false && checkDB == true && checkFW == true) {
            upgradeNum.setVisibility(View.VISIBLE);
            upgradeNum.setBackgroundResource(R.drawable.step_two_on);
        }
        else if(checkApp == true && checkDB == false && checkFW == false) {
            upgradeNum.setVisibility(View.VISIBLE);
            upgradeNum.setBackgroundResource(R.drawable.step_one_on);
        }
        else if(checkApp == false && checkDB == true && checkFW == false) {
            upgradeNum.setVisibility(View.VISIBLE);
            upgradeNum.setBackgroundResource(R.drawable.step_one_on);
        }
        else if(checkApp == false && checkDB == false && checkFW == true) {
            upgradeNum.setVisibility(View.VISIBLE);
            upgradeNum.setBackgroundResource(R.drawable.step_one_on);
        }
        else if(checkApp == true && checkDB == true && checkFW == true) {
            upgradeNum.setVisibility(View.VISIBLE);
            upgradeNum.setBackgroundResource(R.drawable.step_three_on);
        }
    }


    /**
     * Fetches the server's vehicle list for the stored user_id, which defaults to 0, on a worker
     * thread. A non-null list is then registered on the same thread, so the wait loop in
     * setCurIntervalCorpVehicleInfo does not block the UI.
     */
    private void getCurrentIntevalInfo() {
        new Thread(new Runnable() {
            public void run() {

                if(getActivity() == null || getActivity().getApplicationContext() == null) {
                    return;
                }

                OnceMQTTComms theNetworkService = new OnceMQTTComms(getActivity().getApplicationContext());

                if (theNetworkService.isUsableNetwork(getActivity().getApplicationContext())) {
                    try {

                        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
                        int user_id = sharedPreferences.getInt("user_id", 0);
                        LogMgt.debug("getCurrentIntevalInfo() : user_id : " + user_id);

                        // On any of the exceptions below the assignment does not happen, so
                        // mCurCorpVehicleInfo keeps its earlier value.
                        mCurCorpVehicleInfo = theNetworkService.getCurrentIntevalInfo(String.valueOf(user_id));

                    } catch (JsonGenerationException e) {
                        e.printStackTrace();
                    } catch (JsonMappingException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (MqttPersistenceException e) {
                        e.printStackTrace();
                    } catch (MqttException e) {
                        e.printStackTrace();
                    }

                    if (mCurCorpVehicleInfo != null) {
                        setCurIntervalCorpVehicleInfo();
                    }
                }
            }
        }).start();
    }


    /**
     * current interval 차량 정보를 차량별 preference에 저장하고 차량을 등록
     */
    private void setCurIntervalCorpVehicleInfo() {

        // Vehicles are registered one after another, because the handler's callbacks read the
        // shared mPlateNumPref and mPlateNum.
        for (int i=0; i<mCurCorpVehicleInfo.size(); i++) {
            mPlateNum = mCurCorpVehicleInfo.get(i).getmPlateNumber();
            // Each plate number names its own private preference file.
            mPlateNumPref = getActivity().getSharedPreferences(mPlateNum, Context.MODE_PRIVATE);
            String savedPlatNum = mPlateNumPref.getString("plate_number", "");
            String  savedVidcode = mPlateNumPref.getString("vidcode", "");
            // A vehicle is rewritten and registered again only when the stored plate or device
            // code differs. If both already match, it is skipped.
            if(!savedPlatNum.equals(mPlateNum) || !savedVidcode.equals(mCurCorpVehicleInfo.get(i).getmVidcode())) {
                // Each key gets a fresh editor from mPlateNumPref.edit().
                Tools.saveDataToPreference(mPlateNumPref.edit(), "plate_number", mCurCorpVehicleInfo.get(i).getmPlateNumber());
                Tools.saveDataToPreference(mPlateNumPref.edit(), "manufacturer", mCurCorpVehicleInfo.get(i).getmManufactuer());
                Tools.saveDataToPreference(mPlateNumPref.edit(), "modelname", mCurCorpVehicleInfo.get(i).getmModelName());
                Tools.saveDataToPreference(mPlateNumPref.edit(), "repairshopid", "r325656");
                Tools.saveDataToPreference(mPlateNumPref.edit(), "repairshopenable", "r325656" != null && !"r325656".equals("R000000"));
                Tools.saveDataToPreference(mPlateNumPref.edit(), "fuel", mCurCorpVehicleInfo.get(i).getmFuel());
                Tools.saveDataToPreference(mPlateNumPref.edit(), "year", mCurCorpVehicleInfo.get(i).getmYear());
                Tools.saveDataToPreference(mPlateNumPref.edit(), "typename", mCurCorpVehicleInfo.get(i).getmTypeName());
                Tools.saveDataToPreference(mPlateNumPref.edit(), "volume", mCurCorpVehicleInfo.get(i).getmVolume());
                Tools.saveDataToPreference(mPlateNumPref.edit(), "transmission", mCurCorpVehicleInfo.get(i).getmTransmission());
                Tools.saveDataToPreference(mPlateNumPref.edit(), "totaldistance", mCurCorpVehicleInfo.get(i).getmTotaldistance());
                Tools.saveDataToPreference(mPlateNumPref.edit(), "vidcode", mCurCorpVehicleInfo.get(i).getmVidcode());
                Tools.saveDataToPreference(mPlateNumPref.edit(), "vidpassword", mCurCorpVehicleInfo.get(i).getmVidPassword());
                // Creates a new handler, so the isFinished flag polled below belongs to this
                // vehicle's registration.
                addVehicleInfo();

                // wait until the handler has finished adding this vehicle
                while (mCommandJobHandler.isFinished == false) {
                    try {
                        // Polls every 100 ms on the worker thread.
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
    /**
     * Builds the vehicle record from the current plate's preference file, then fills the codes and
     * versions from mVehicleTypeDB. The lookup result must have at least eight entries, read in
     * order from 0 to 7.
     */
    @Override
    public MVehicleInfo getInfoForVehicleInfo() {
        MVehicleInfo me = new MVehicleInfo();

        String sMaufactuer = mPlateNumPref.getString("manufacturer", "");
        String strModel =mPlateNumPref.getString("modelname", "");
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
        // Removes commas and spaces. "1,998 cc" becomes "1998cc", and that same value is both
        // stored and used for the lookup.
        strVolume = strVolume.replace(",", "").trim().replace(" ","");
        me.setEnginevolume(strVolume);
        me.setTransmission(strTransmission);
        me.setMyear(strYear);

        String[] vehicleInfos = mVehicleTypeDB.getVehicleInfos(strModel, strFuel, strTransmission, strVolume, strYear);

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

    /**
     * Reads the stored distance as an int, defaulting to 0, and formats it as a string for
     * parsing. Example: 12345 becomes "12345" and then 12345. issettotaldistance is always set to
     * 0.
     */
    @Override
    public MDrivingInfo getInfoForDrivingInfo() {
        MDrivingInfo theOne = new MDrivingInfo();
        int totalDistance = mPlateNumPref.getInt("totaldistance", 0);
        String value = String.valueOf(totalDistance);
        if(value != null && value.length() >= 1) {
            int totaldistance = Integer.parseInt(value.replace(",", "").trim().replace(" ",""));
            theOne.setTotaldistance(totaldistance);
            theOne.setIssettotaldistance(0);
        }
        else
            theOne = null;
        return theOne;
    }
    /**
     * Returns null when no repair shop id is stored or it is empty.
     */
    @Override
    public MRepairShop getInfoForRepairShop() {
        MRepairShop theOne = new MRepairShop();
        String s = mPlateNumPref.getString("repairshopid", "");
        if(s != null && s.length() >= 1 )
        {
            theOne.setRepairshopid(s);
        }
        else
            theOne = null;
        return theOne;
    }
    /**
     * The MAC address and paired name come from the default preferences, and the device code and
     * password come from the per-plate file. The result is null when either of the first two is
     * shorter than 5 characters. The defaults "000000" and "VIEWCAR000" pass that test, so a
     * device is returned even when neither is stored.
     */
    @Override
    public MVIDevice getInfoForVIDdevice() {
        MVIDevice theOne = new MVIDevice();

        String btMACAddress =  mSavedPref.getString("MACAddress", "000000");
        String btPairedString =  mSavedPref.getString("PairedString", "VIEWCAR000");

        if(btPairedString.length() < 5) {
            theOne = null;
        } else {
            if(btMACAddress.length() < 5) {
                theOne = null;
            } else {
                theOne.setVidmacaddress(btMACAddress);
                theOne.setVidname(btPairedString);
                String videcode = mPlateNumPref.getString("vidcode", "");
                theOne.setVidecode(videcode);
                // The password falls back to "0000" when the plate file has none.
                theOne.setVidPassword(mPlateNumPref.getString("vidpassword", "0000"));
            }
        }
        return theOne;
    }

}
