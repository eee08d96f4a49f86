/*
 * Shows the stored diagnostic trouble code (DTC) records of the selected vehicle as table rows.
 * The user can sort them by code or date, delete checked ones from the local database, open one in
 * a detail dialog, or ask the car to erase its codes. onResume loads the list through updateView,
 * renders it with initView and addRow, and starts a background upload of local records to the
 * server. It also binds the vehicle front-end service, whose binder supplies the job manager used
 * for the erase command. dtcList, tableRows and mode are shared state: each row's tag is its index
 * in dtcList, and repeated taps on the delete button switch between normal and delete mode.
 */
package kr.co.telvovo.viewcar.healthcheck;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import kr.co.telvovo.server.OnceMQTTComms;
import kr.co.telvovo.service.VIFrontEndUtil;
import kr.co.telvovo.service.VehicleFrontEndService;
import kr.co.telvovo.vi.job.VIJobManager;
import kr.co.telvovo.viewcar.AppMainActivity;
import kr.co.telvovo.viewcar.LogMgt;
import kr.co.telvovo.viewcar.R;
import kr.co.telvovo.viewcar.db.TripInfoDBHandler;
import kr.co.telvovo.viewcar.model.MDTC;
import kr.co.telvovo.viewcar.model.MVehicleInfo;
import kr.co.telvovo.viewcar.model.VehicleInfoDBHelper;
import kr.co.telvovo.viewcar.suz.corp.config.V2PersonalPrefer;
import kr.co.telvovo.viewcar.suz.corp.config.VIDSharedPreference;
import kr.co.telvovo.viewcar.tools.Tools;
import kr.co.telvovo.viewcar.viewnavigator.FragmentNavigatorChild;

import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.map.JsonMappingException;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttPersistenceException;

/**
 * 차량 상태를 기록한 DTC 정보를 가져와서 보여준다.
 */


public class V2HealthCheckRecord extends FragmentNavigatorChild implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    /**
     * Tag used for the debug log lines written by this fragment.
     */
    public final static String fTAG = "HEALTH_CHECK_RECORD";
    private ViewGroup mContentTable;
    private ImageButton deleteRecord;
    private ImageButton deleteDTC;
    private ViewGroup parentView;
    /**
     * Vehicle chosen in shared preferences, loaded in updateView; null means no vehicle is
     * selected, and then no records are fetched and no sync is started.
     */
    private MVehicleInfo mInfo;
    TripInfoDBHandler theTripDBHandler;
    /**
     * Rows built by the last render, in the same order as dtcList, so row i carries tag i;
     * initView replaces the list on every render, so mode switching and deletion only see current
     * rows.
     */
    private ArrayList<View> tableRows = new ArrayList<View>();

    private HealthCheckDetail healthCheckDetail;

    /**
     * The two values of mode; the delete-record button reads mode to decide whether to enter
     * delete mode or to delete the checked rows.
     */
    public final int MODE_NORMAL = 1000;
    public final int MODE_DELETE = 1001;

    public int mode = MODE_NORMAL;

    /**
     * Records shown in the table; row tags are indices into this list, so it must not be reordered
     * or replaced without calling initView to rebuild the rows.
     */
    private List<MDTC> dtcList = new ArrayList<MDTC>();
     /**
      * Plain factory with no arguments; the fragment loads its data in onResume, not from creation
      * arguments.
      */
     public static V2HealthCheckRecord newInstance() {
     V2HealthCheckRecord mV2HealthCheckRecord = new V2HealthCheckRecord();

        return mV2HealthCheckRecord;
    }

    @Override
     public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
         // The select-all checkbox starts hidden because the fragment opens in normal mode;
         // parentView keeps the root so later renders can rebuild the table inside it.
         ViewGroup view = (ViewGroup) inflater.inflate(R.layout.v2_healthcheck_record, container, false);
         mContentTable = (ViewGroup) view.findViewById(R.id.content);
         deleteRecord = (ImageButton) view.findViewById(R.id.btn_delete_record);
         deleteDTC = (ImageButton) view.findViewById(R.id.btn_delete_dtc);
         View setModeDelete = view.findViewById(R.id.checkbox_all);
         setModeDelete.setVisibility(View.GONE);


         deleteRecord.setOnClickListener(this);
         deleteDTC.setOnClickListener(this);
         ((CheckBox) view.findViewById(R.id.checkbox_all)).setOnCheckedChangeListener(this);

         view.findViewById(R.id.button_sort_dtc).setOnClickListener(this);
         view.findViewById(R.id.button_sort_day).setOnClickListener(this);

         parentView = view;
         return view;
     }


    /**
     * Negating compareTo makes the order descending, so a code such as P0300 comes before P0171;
     * the caller must call initView afterwards so row tags match the new order.
     */
    private void sortDrivingRecordByDtc() {
        if (dtcList == null) {
            return;
        }
        // DTC 코드 내림차순 정렬
        Collections.sort(dtcList, new Comparator<MDTC>() {
            @Override
            public int compare(MDTC object1, MDTC object2) {
                return -(object1.dtc_code.compareTo(object2.dtc_code));
            }
        });
    }

    /**
     * check_date is compared as a string, so the result is newest first only while all dates share
     * one fixed-width, year-first format.
     */
    public void sortDrivingRecordByDay() {
        if (dtcList == null) {
            return;
        }
        // 진단 일자 내림차순 정렬
        Collections.sort(dtcList, new Comparator<MDTC>() {
            @Override
            public int compare(MDTC object1, MDTC object2) {

                return -(object1.check_date.compareTo(object2.check_date));
            }
        });
    }


    /**
     * Set when the service connects; deleteDTCinCar builds its own VIFrontEndUtil from the bound
     * service instead of using this field.
     */
    VIFrontEndUtil theVIFrontUtil;
    public void deleteDTCinCar() {
        // The Handler is created on the calling UI thread, so the delayed runnable and the
        // connection dialog it opens also run on that thread.
        final Handler handler = new Handler();
        LogMgt.debug(fTAG, "btn delete dtc in ther obd ");
        AlertDialog.Builder aDialog = new AlertDialog.Builder(getActivity());
        aDialog.setTitle("경고");
        aDialog.setMessage("차량내 진단기록(DTC)를 소거 하겠습니까 ?");
        aDialog.setPositiveButton(getActivity().getResources().getString(R.string.confirm),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        handler.postDelayed(new Runnable() {

                            @Override
                            public void run() {

                                // Waits for a vehicle connection while showing a dialog, passing
                                // 30 as the wait argument; the erase job is sent only when the
                                // listener reports connected, and nothing is sent otherwise.
                                new VIFrontEndUtil(theVIFrontEndService).waitForconnectionByDialog(30, getActivity(), new VIFrontEndUtil.IConnectionDialogListener() {
                                    @Override
                                    public void connectedStatus(boolean connected) {
                                        if (connected) {
                                            theVIManager.sendEraseDTCJob();
                                        }
                                    }
                                });

                            }
                        }, 100);

                    }
                }).create().show();
    }


    @Override
    public void onClick(View v) {
        MDTC mdtc = null;
        switch (v.getId()) {
            case R.id.table_row:
                if (dtcList != null) {
                    if (dtcList.size() > 0) {
                        // The tag is the row's index in dtcList, set in addRow; if the list is
                        // empty, mdtc stays null and is passed as is to the detail dialog.
                        int tag = (Integer) v.getTag(R.id.table_row);
                        mdtc = dtcList.get(tag);

                    }

                }

                healthCheckDetail = HealthCheckDetail.newInstance(mdtc);
                FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                healthCheckDetail.show(ft, "Health_Check_Detail_FRAGMENT");

                break;
            case R.id.button_sort_day:
                sortDrivingRecordByDay();
                // Rendering again after sorting is required because each row's tag must equal its
                // index in the newly sorted list.
                initView(parentView);
                break;
            case R.id.button_sort_dtc:
                sortDrivingRecordByDtc();
                initView(parentView);
                break;
            case R.id.btn_delete_dtc:
                deleteDTCinCar();
                break;
            case R.id.btn_delete_record:
                LogMgt.debug(fTAG, "btn delete record");
                // The first tap shows the row checkboxes; the second tap deletes the checked rows
                // and returns to normal mode.
                if (mode != MODE_DELETE) {
                    setModeDelete();
                } else {
                    deleteDTCRecord();
                    setModeNormal();
                }
                break;
        }
    }

    /**
     * Driven by the select-all checkbox; it only touches rows built by the last render, and the
     * placeholder row is not among them.
     */
    private void selectAll(boolean flag) {
        for (int i = 0; i < tableRows.size(); i++) {
            ((CheckBox) tableRows.get(i).findViewById(R.id.checkbox_row)).setChecked(flag);
        }
    }

    /**
     * Shows each row's checkbox and the select-all box, and swaps the delete button to its pressed
     * image so the next tap performs the deletion.
     */
    private void setModeDelete() {
        mode = MODE_DELETE;
        for (int i = 0; i < tableRows.size(); i++) {
            tableRows.get(i).findViewById(R.id.checkbox_row).setVisibility(View.VISIBLE);
        }

        getView().findViewById(R.id.checkbox_all).setVisibility(View.VISIBLE);
        getView().findViewById(R.id.btn_delete_record).setBackgroundResource(R.drawable.btn_delete_pre);
    }

    /**
     * Undoes setModeDelete; the checkbox states are not reset here, but the rows are usually
     * rebuilt by the deletion that precedes this call.
     */
    private void setModeNormal() {
        mode = MODE_NORMAL;
        for (int i = 0; i < tableRows.size(); i++) {
            tableRows.get(i).findViewById(R.id.checkbox_row).setVisibility(View.GONE);
        }

        getView().findViewById(R.id.checkbox_all).setVisibility(View.GONE);
        getView().findViewById(R.id.btn_delete_record).setBackgroundResource(R.drawable.btn_delete_nor);
    }

    /**
     * Deletes the checked records from the local DB, then shows the records left.
     */
    private void deleteDTCRecord() {
        VehicleInfoDBHelper db = VIDSharedPreference.getInstance(getActivity()).getDBHelper();
        for (int i = 0; i < tableRows.size(); i++) {
            if (((CheckBox) tableRows.get(i).findViewById(R.id.checkbox_row)).isChecked()) {
                // Looks up the record through the row's tag rather than the loop index, then
                // deletes it by its dtc_id; this relies on tags still matching dtcList.
                db.deleteDTCRecordByID(dtcList.get((Integer) tableRows.get(i).getTag(R.id.table_row)).dtc_id);
            }
        }
        // The list is reloaded from the database instead of being edited in place, and initView
        // then rebuilds the rows with fresh index tags.
        dtcList = getDTCResult();
        initView(parentView);
    }


    private VehicleFrontEndService theVIFrontEndService;
    VIJobManager theVIManager;

    @Override
    public void onResume() {
        super.onResume();
        // Clears the activity's shared screen number while this page is visible.
        AppMainActivity.mScreenNum = -1;

        updateView();
        Intent theIntent = new Intent(getActivity().getApplicationContext(), VehicleFrontEndService.class);
        // Binding through the application context, together with unbinding in onPause, keeps the
        // service bound only while the fragment is resumed.
        getActivity().getApplicationContext().bindService(theIntent, mFrontEndConnection, Context.BIND_AUTO_CREATE);

    }

    @Override
    public void onPause() {
        super.onPause();

        getActivity().getApplicationContext().unbindService(mFrontEndConnection);
    }

    /**
     * On connect it builds the job manager and front-end helper from the bound service; disconnect
     * does nothing, so these fields keep their last values.
     */
    private ServiceConnection mFrontEndConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            VehicleFrontEndService.VehicleFrontEndServicelBinder binder = (VehicleFrontEndService.VehicleFrontEndServicelBinder) service;
            theVIFrontEndService = binder.getService();

            theVIManager = new VIJobManager(theVIFrontEndService);
            theVIFrontUtil = new VIFrontEndUtil(theVIFrontEndService);
        }

        public void onServiceDisconnected(ComponentName className) {
        }
    };

    private void initView(ViewGroup vi) {
        if (mContentTable != null) {
            mContentTable.removeAllViews();
        }

        // A fresh list is used so rows from an earlier render are never checked or deleted.
        tableRows = new ArrayList<View>();

        // If a vehicle is selected, a list is expected even when it is empty, and an empty one
        // falls through to the placeholder row below; with no vehicle and no records, the outer
        // else shows the same placeholder.
        if ((dtcList != null && dtcList.size() > 0) || mInfo != null) {
            List<MDTC> data = dtcList;
            if (vi != null && data.size() > 0) {
                for (int i = 0; i < data.size(); i++) {
                    addRow(getActivity().getLayoutInflater(), vi, data.get(i), i, false);
                }
            } else {
                // 진단기록 없음.
                View row = getActivity().getLayoutInflater().inflate(R.layout.v2_view_table_row_t, mContentTable,
                        false);
                ((TextView) row.findViewById(R.id.text_1)).setText(getResources().getString(R.string.no_healthcheck_record));

                mContentTable.addView(row);
            }
        } else {
            // 진단기록 없음.
            View row = getActivity().getLayoutInflater().inflate(R.layout.v2_view_table_row_t, mContentTable, false);
            ((TextView) row.findViewById(R.id.text_1)).setText(getResources().getString(R.string.no_healthcheck_record));


            mContentTable.addView(row);
        }
    }

    private List<MDTC> getDummyList() {
        List<MDTC> dummyData = new ArrayList<MDTC>();
        for (int i = 0; i < 10; i++) {
            MDTC temp = new MDTC();
            int rand = (int) (Math.random() * 20);
            Date d = new Date();
            d.setDate(rand);
            String checkDate = Tools.OBDSimpleDateFormat.format(d);

            temp.setCheck_date(checkDate);
            temp.dtc_code = "TEST000" + i;
            dummyData.add(temp);
        }

        return dummyData;
    }

    private void addRow(LayoutInflater inflater, ViewGroup vi, MDTC dtc, int dataID, boolean isLast) {
        // The table is looked up again inside vi for each row, so rows always go into the content
        // view of the given root.
        mContentTable = (ViewGroup) vi.findViewById(R.id.content);

        String dtcType = "진단실행";
        String dateTime = dtc.getCheck_date();
        String dtcCode = dtc.getDtc_code();
        String description = dtc.getDtc_desc();

        View row = inflater.inflate(R.layout.v2_healthcheck_record_row, mContentTable, false);
        ((TextView) row.findViewById(R.id.text_1)).setText(dtcType);
        ((TextView) row.findViewById(R.id.text_2)).setText(dateTime);
        ((TextView) row.findViewById(R.id.text_3)).setText(dtcCode);
        ((TextView) row.findViewById(R.id.text_4)).setText(description);

        // Checkboxes start hidden; setModeDelete shows them later.
        row.findViewById(R.id.checkbox_row).setVisibility(View.GONE);

        // The index tag links the row back to dtcList for the click handler and for deletion, and
        // the click goes to onClick under the table_row case.
        row.setTag(R.id.table_row, dataID);
        row.setOnClickListener(this);

        tableRows.add(row);
        mContentTable.addView(row);
    }

    /**
     * Returns null when no vehicle is selected; otherwise it asks the DB helper for this vehicle's
     * records with the arguments 0 and 30.
     */
    public List<MDTC> getDTCResult() {
        VIDSharedPreference theShared = VIDSharedPreference.getInstance(getActivity());
        List<MDTC> list = null;
        if (mInfo != null) {
            list = theShared.getDBHelper().temporaryGetDTCList(mInfo.id, 0, 30);
        }

        return list;
    }

    /**
     * Runs on the background thread started by updateView, which is why the no-network toast is
     * posted to the UI thread. MQTT exceptions propagate to that thread, while JSON and IO errors
     * are printed and swallowed here.
     */
    private void updateDTCRecordOnServer() throws MqttPersistenceException, MqttException {
        OnceMQTTComms theNetworkService = new OnceMQTTComms(getActivity().getApplicationContext());
        if (theNetworkService.isUsableNetwork(getActivity())) {
            String vidcode = VIDSharedPreference.getInstance(getActivity().getApplicationContext()).getVIDeviceByVehicleID(mInfo.id).getVidecode();
            String phoneNumber =  V2PersonalPrefer.getMyPhoneNumber(getActivity().getApplicationContext());
            String plateNumber = mInfo.getPlatename();
            // The phone number is hyphenated before being sent, so the server lookup and the
            // upload both use the same formatted value.
            phoneNumber = Tools.addHyphenToPhoneNumer(phoneNumber);

            java.util.List<MDTC> list;
            try {
                String latestDate = theNetworkService.getLatestDTCRegDate(vidcode, phoneNumber, plateNumber);

                if(latestDate == null) latestDate="2000-01-01 00:00:00";//처음부터 다 달라하자.
                else{
                    // A server date with fractional seconds is parsed with the .S pattern and
                    // formatted again without them, so ".0" is dropped; if parsing fails, the
                    // value is used unchanged.
                    if(latestDate.contains(".")){
                        SimpleDateFormat ft = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss.S");
                        SimpleDateFormat oft = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");
                        try {
                            latestDate = oft.format(ft.parse(latestDate));
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                }

                VIDSharedPreference theShared = VIDSharedPreference.getInstance(getActivity());
                if (theShared != null) {
                    VehicleInfoDBHelper db = theShared.getDBHelper();
                    if (db != null) {
                        // The local query uses the date the server last reported, and the records
                        // it returns are uploaded with the same phone, device and plate values.
                        list = db.findDTCRecordListByDate(mInfo.getId(), latestDate);
                        theNetworkService.addDTCRecord(list, phoneNumber, vidcode, plateNumber);
                    }
                }
            } catch (JsonGenerationException e1) {
                e1.printStackTrace();
            } catch (JsonMappingException e1) {
                e1.printStackTrace();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }
        else {
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    Toast toast = Toast.makeText(getActivity(), R.string.cant_use_data_network, Toast.LENGTH_LONG);
                    toast.show();

                }
            });
        }

    }

    @Override
    public void onUpdateView() {
        super.onUpdateView();

        Log.d("onUpdateView", "onUpdateView called");

        // onResume has shown the records; updating them here too would sync them twice.
        setLayoutType(R.string.text_healthcheck_record, AppMainActivity.LAYOUT_SUB_PAGE);


    }

    private void updateView() {
        // The for_presentation preference, false by default, selects between real data and one
        // sample row.
        Boolean bPresentation = PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("for_presentation", false);
        if(bPresentation == false){
            mInfo = VIDSharedPreference.getInstance(getActivity().getApplicationContext()).getSelectedVehicleInfo();
            // Loading and rendering happen before the sync thread starts, so the table shows local
            // data without waiting for the network.
            dtcList = getDTCResult();
            initView(parentView);

            if (mInfo != null) {
                // 서버와 DTC 기록 동기화를 백그라운드에서 시작한다.
                Thread th = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            updateDTCRecordOnServer();
                        } catch (MqttPersistenceException e) {
                            e.printStackTrace();
                        } catch (MqttException e) {
                            e.printStackTrace();
                        }
                    }
                });
                th.start();
            }
        }
        else{
            // 시연용 샘플 데이터
            SimpleDateFormat tempSDF = new SimpleDateFormat("yyyy-MM-dd");

            MDTC temp = new MDTC();
            temp.setCheck_date(tempSDF.format(new Date()));
            temp.setDtc_code("C1203");
            temp.setDtc_desc("브레이크 센서 및 그 주변 회로의 단선/단락");

            // The sample row is added with tag 0 directly into the existing table without calling
            // initView.
            addRow(getActivity().getLayoutInflater(), parentView, temp, 0, false);
        }

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only the select-all checkbox is handled; row checkboxes have no listener and are read
        // only when the deletion runs.
        switch (buttonView.getId()) {
            case R.id.checkbox_all:
                selectAll(isChecked);
                break;
        }
    }
}
