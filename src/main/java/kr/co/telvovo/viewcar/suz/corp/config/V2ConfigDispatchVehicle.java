/*
 * Lets a user pick a dispatch start and end date and time, ask the server which corporate vehicles
 * are free in that window, and request one. The four date and time pickers fill four request
 * strings, which every server call joins as date, space, time. A search result maps group names to
 * vehicle lists and fills both the group spinner and the list rows. Tapping a row's button sends
 * an allocation request and, once it succeeds and the user confirms, either restarts the app on a
 * vehicle already stored for that plate or saves the vehicle's details and starts a background
 * handler. That handler reads them back through the getInfoFor methods.
 */
package kr.co.telvovo.viewcar.suz.corp.config;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.HandlerThread;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.roscopeco.ormdroid.Entity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kr.co.telvovo.server.OnceMQTTComms;
import kr.co.telvovo.service.monitor.VehicleMonitorEndUtil;
import kr.co.telvovo.viewcar.AppMainActivity;
import kr.co.telvovo.viewcar.R;
import kr.co.telvovo.viewcar.model.MDrivingInfo;
import kr.co.telvovo.viewcar.model.MRepairShop;
import kr.co.telvovo.viewcar.model.MVIDevice;
import kr.co.telvovo.viewcar.model.MVehicleInfo;
import kr.co.telvovo.viewcar.mqttservice.AsyncMQTTService;
import kr.co.telvovo.viewcar.suz.corp.setup.ActivitySetup;
import kr.co.telvovo.viewcar.tools.GoogleAnalyticsApplication;
import kr.co.telvovo.viewcar.tools.Tools;
import kr.co.telvovo.viewcar.tools.database.VehicleTypeDatabaseHelper;
import kr.co.telvovo.viewcar.vmodel.CorpVehicleInfo;
import kr.co.telvovo.viewcar.widget.FontTextView;
import kr.co.telvovo.viewcar.widget.SpinnerAdapter;

/**
 * The activity is its own click listener for the pickers and search button, and also the data
 * provider that AddVehicleHandler calls back for the vehicle, driving, repair shop and device
 * records.
 */
public class V2ConfigDispatchVehicle extends FragmentActivity implements View.OnClickListener, AddVehicleHandler.IVehicleSetupDataProvicer {

    /**
     * Backs the list view; the spinner swaps its item list between one group and the combined
     * list.
     */
    AvailableVehcileListViewAdapter ListAdapter;
    private final int MORE_CODE = -1;
    private Button mAvailVehicleSearch;
    private ListView mListView;
    private Spinner mSpinnerGroup;
    /**
     * Spinner labels: index 0 always holds the "all" label, and indexes from 1 on hold the
     * server's group names in map iteration order.
     */
    private String[] mGroupName;
    private TextView mDispatchStartDate;
    private TextView mDispatchEndDate;
    private TextView mDispatchStartTime;
    private TextView mDispatchEndTime;
    private int mCurYear;
    private int mCurMonth;
    private int mCurDay;
    /**
     * The four request strings hold dates as yyyy-MM-dd and times as HH:mm:00; initDate and
     * initTime set all four before any click can fire.
     */
    private String mStringStartDate = null;
    private String mStringStartTime = null;
    private String mStringEndDate = null;
    private String mStringEndTime = null;
    /**
     * Group name to available vehicles, written by the last search's network job and read by the
     * spinner and gatherVehicleInfo.
     */
    Map<String, List<CorpVehicleInfo>> mCurCorpVehicleInfo = null;
    /**
     * Every vehicle in mCurCorpVehicleInfo flattened into one list, shown for the spinner's "all"
     * entry.
     */
    List<CorpVehicleInfo> mAllVehicleInfo = null;
    public final static String TAG = V2ConfigDispatchVehicle.class.getName();
    /**
     * mPlateNumPref is a per-plate preferences file chosen in setCurIntervalCorpVehicleInfo; the
     * getInfoFor callbacks read it, so it must be set before addVehicleInfo runs.
     */
    public SharedPreferences mPlateNumPref, mSavedPref;
    public SharedPreferences.Editor mEditor;
    /**
     * Index of the row whose apply button was last tapped; -1 until a tap.
     */
    int mPosition = -1;
    private String mPlateNum;
    public AddVehicleHandler mCommandJobHandler = null;
    VIDSharedPreference theSharedPref = null;
    public List<MVehicleInfo> theInfo = null;
    public VehicleTypeDatabaseHelper mVehicleTypeDB = null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v2_config_dispatch_vehcile_request_info);
        // The default preferences supply the corp_code sent with both server requests.
        mSavedPref = PreferenceManager.getDefaultSharedPreferences(this);
        mEditor = mSavedPref.edit();

        // Used only by getInfoForVehicleInfo to look up type codes for the chosen vehicle.
        mVehicleTypeDB = new VehicleTypeDatabaseHelper(this, VehicleTypeDatabaseHelper.DB_VERSION);
        theSharedPref = VIDSharedPreference.getInstance(getApplicationContext());
        // The stored vehicle list loaded here is loaded again in restartApp before use.
        theInfo = theSharedPref.getVehicleList();
        mAllVehicleInfo = null;
        initApplyView();
    }
    @Override
    protected void onResume() {
        super.onResume();
        String dTAG = getClass().getName();
        // Reports a screen view on each resume, named by this class's full name.
        GoogleAnalyticsApplication application = (GoogleAnalyticsApplication) getApplication();
        Tracker mTracker = application.getDefaultTracker();
        mTracker.setScreenName(dTAG);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    private void initApplyView() {
        mDispatchStartDate = (TextView)findViewById(R.id.dispatch_start_date);
        mDispatchStartTime = (TextView)findViewById(R.id.dispatch_start_time);

        mDispatchEndDate = (TextView)findViewById(R.id.dispatch_end_date);
        mDispatchEndTime = (TextView)findViewById(R.id.dispatch_end_time);

        mListView = (ListView)findViewById(R.id.dispatch_vehicle_list);

        // The adapter starts with an empty list, so the list view shows no rows until a search or
        // spinner pick supplies one.
        ListAdapter = new AvailableVehcileListViewAdapter(this.getApplicationContext());
        mListView.setAdapter(ListAdapter);

        mAvailVehicleSearch = (Button)findViewById(R.id.available_vehicle_search);

        mSpinnerGroup = (Spinner)findViewById(R.id.dispatch_group_spinner);
        // Before any search the spinner has just the "all" label, and the selection handler finds
        // no data yet, so the list stays empty.
        mGroupName = new String[]{getString(R.string.dispatch_vehicle_group_all)};
        SpinnerAdapter adspin = new SpinnerAdapter(this, android.R.layout.simple_spinner_item, mGroupName
                , getString(R.string.dispatch_vehicle_select_group));
        mSpinnerGroup.setAdapter(adspin);

        mSpinnerGroup.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long id) {
                // position 0 is the prompt entry, so group indexes are shifted by one
                if(position != 0){
                    int i = position -1;
                    // Shifted index 0 is the "all" label; e.g. with groups A and B, mGroupName is
                    // [all, A, B], spinner position 2 gives i = 1 and shows group A's list.
                    if(i == 0 && mAllVehicleInfo != null) {
                        ListAdapter.changeItems(mAllVehicleInfo);

                    }else if(mCurCorpVehicleInfo != null && mGroupName.length > i) {
                        ListAdapter.changeItems(mCurCorpVehicleInfo.get(mGroupName[i]));

                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
        // Selects the first entry after the prompt, the "all" label, and the true argument
        // animates the change.
        mSpinnerGroup.setSelection(1, true);

        mDispatchStartDate.setOnClickListener(this);
        mDispatchEndDate.setOnClickListener(this);
        mDispatchStartTime.setOnClickListener(this);
        mDispatchEndTime.setOnClickListener(this);
        mAvailVehicleSearch.setOnClickListener(this);

        // Dates must be set before times because initTime may move the end date forward to the
        // next day.
        initDate();
        initTime();
    }

    private void initDate() {
        getDate();
        // The display text shows the month unpadded; the request string built by getDate pads it
        // to two digits.
        mDispatchStartDate.setText(mCurYear + getString(R.string.year) +" "+ mCurMonth + getString(R.string.month) + " " + mCurDay + getString(R.string.day));
        mDispatchEndDate.setText(mCurYear + getString(R.string.year) +" "+ mCurMonth + getString(R.string.month) + " " + mCurDay + getString(R.string.day));

    }

    private void getDate() {
        Calendar calendar = Calendar.getInstance();

        mCurYear = calendar.get(Calendar.YEAR);
        // Calendar months start at 0, so one is added to get the calendar month shown and sent.
        mCurMonth = calendar.get(Calendar.MONTH) + 1;
        mCurDay = calendar.get(Calendar.DAY_OF_MONTH);

        setCurrentDate();
    }

    /**
     * Builds the same yyyy-MM-dd string for start and end, padding month and day below 10 with a
     * zero; e.g. month 9 and day 5 give "-09-05".
     */
    private void setCurrentDate(){
        if(mCurMonth <10){
            mStringStartDate  = mCurYear + "-0" + mCurMonth;
            mStringEndDate  = mCurYear + "-0" + mCurMonth;
        }else {
            mStringStartDate  = mCurYear + "-" + mCurMonth;
            mStringEndDate = mCurYear + "-" +  mCurMonth;
        }
        if(mCurDay <10){
            mStringStartDate += "-0" + mCurDay;
            mStringEndDate   +="-0" + mCurDay;
        }else {
            mStringStartDate  +="-" + mCurDay;
            mStringEndDate +="-" + mCurDay;
        }
    }

    /**
     * Updates the start date label and request string when the picker returns; monthOfYear is
     * 0-based here.
     */
    private DatePickerDialog.OnDateSetListener mDispatchStartDateSetListener =
            new DatePickerDialog.OnDateSetListener () {

                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear,
                                      int dayOfMonth) {
                    String date = year + getString(R.string.year) + " " + (monthOfYear+1) + getString(R.string.month) + " " + dayOfMonth + getString(R.string.day);
                    mDispatchStartDate.setText(date);
                    // The test is against 8 rather than 9 because the month is still 0-based;
                    // index 8 becomes "-09", and index 9 becomes "-10".
                    if(monthOfYear<9){
                        mStringStartDate = year + "-0" + (monthOfYear+1);
                    }else{
                        mStringStartDate = year + "-" + (monthOfYear+1);
                    }
                    if(dayOfMonth<10){
                        mStringStartDate += "-0" + (dayOfMonth);
                    }else{
                        mStringStartDate += "-" + (dayOfMonth);
                    }
                }
            };
    /**
     * Same as the start date listener but for the end date; initTime also calls it directly with a
     * null picker to move the end date.
     */
    private DatePickerDialog.OnDateSetListener mDispatchEndDateSetListener =
            new DatePickerDialog.OnDateSetListener () {

                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear,
                                      int dayOfMonth) {
                    String date = year + getString(R.string.year) + " " + (monthOfYear+1) + getString(R.string.month) + " " + dayOfMonth + getString(R.string.day);
                    mDispatchEndDate.setText(date);
                    if(monthOfYear<9){
                        mStringEndDate = year + "-0" + (monthOfYear+1);
                    }else{
                        mStringEndDate = year + "-" + (monthOfYear+1);
                    }
                    if(dayOfMonth<10){
                        mStringEndDate += "-0" + (dayOfMonth);
                    }else{
                        mStringEndDate += "-"+ (dayOfMonth);
                    }
                }
            };

    /**
     * Defaults the window to the current hour and minute through one hour later, using the same
     * minute for both ends.
     */
    private void initTime() {
        Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        Calendar calendarEnd = (Calendar) calendar.clone();
        calendarEnd.add(Calendar.HOUR_OF_DAY, 1);
        int hour_end = calendarEnd.get(Calendar.HOUR_OF_DAY);
        // Adding an hour past midnight wraps the hour, e.g. 23 becomes 0, so the end date label
        // and string are moved to the next day through the end date listener.
        if(hour_end < hour) {
            // Calendar.MONTH is passed unchanged because the listener expects the same 0-based
            // month a picker gives.
            mDispatchEndDateSetListener.onDateSet(null, calendarEnd.get(Calendar.YEAR), calendarEnd.get(Calendar.MONTH), calendarEnd.get(Calendar.DAY_OF_MONTH));
        }
        int min = calendar.get(Calendar.MINUTE);
        String currentTime = hour + getString(R.string.config_dispatch_hour) +" "+ min +  getString(R.string.config_dispatch_min);
        String currentEndTime = hour_end + getString(R.string.config_dispatch_hour) +" "+ min +  getString(R.string.config_dispatch_min);
        mDispatchStartTime.setText(currentTime);
        mDispatchEndTime.setText(currentEndTime);

        // Hours below 10 get a leading zero, e.g. hour 7 and minute 5 give "07:05:00"; seconds are
        // always 00.
        if(hour < 10){
            mStringStartTime = "0" + hour;
        }else{
            mStringStartTime = "" + hour;
        }
        if(hour_end < 10){
            mStringEndTime = "0" + hour_end;
        }else{
            mStringEndTime = "" + hour_end;
        }
        if(min <10){
            mStringStartTime += ":0" + min + ":00";
            mStringEndTime += ":0" + min + ":00";
        }else{
            mStringStartTime += ":" + min + ":00";
            mStringEndTime += ":" + min + ":00";
        }
    }

    /**
     * Rebuilds the HH:mm:00 start time string from the picker values, padding each part below 10.
     */
    private TimePickerDialog.OnTimeSetListener mDispatchStartTimeSetListener =
            new TimePickerDialog.OnTimeSetListener() {

                @Override
                public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                    String time = hourOfDay +  getString(R.string.config_dispatch_hour) +" "+ minute + getString(R.string.config_dispatch_min);
                    mDispatchStartTime.setText(time);
                    if(hourOfDay<10){
                        mStringStartTime = "0" + hourOfDay;
                    }else{
                        mStringStartTime = "" + hourOfDay;
                    }
                    if(minute <10){
                        mStringStartTime += ":0" + (minute) + ":00";
                    }else{
                        mStringStartTime += ":" + (minute) + ":00";
                    }
                }
            };

    /**
     * Same padding as the start time listener, writing the end time label and string.
     */
    private TimePickerDialog.OnTimeSetListener mDispatchEndTimeSetListener =
            new TimePickerDialog.OnTimeSetListener() {

                @Override
                public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                    String time = hourOfDay + getString(R.string.config_dispatch_hour) +" "+ minute + getString(R.string.config_dispatch_min);
                    mDispatchEndTime.setText(time);
                    if(hourOfDay<10){
                        mStringEndTime = "0" + hourOfDay;
                    }else{
                        mStringEndTime = "" + hourOfDay;
                    }
                    if(minute <10){
                        mStringEndTime += ":0" + (minute) + ":00";
                    }else{
                        mStringEndTime += ":" + (minute) + ":00";
                    }
                }
            };

    /**
     * Returns true only when all four request strings are non-null, otherwise shows a toast for
     * the first missing one in order start date, start time, end date, end time.
     */
    private boolean checkSelectDateTime() {
        boolean validate = false;
        if(mStringStartDate == null) {
            Toast.makeText(this.getApplicationContext(), getString(R.string.select_start_date), Toast.LENGTH_SHORT).show();
        }else if(mStringStartTime == null) {
            Toast.makeText(this.getApplicationContext(), getString(R.string.select_start_time), Toast.LENGTH_SHORT).show();
        }else if(mStringEndDate == null) {
            Toast.makeText(this.getApplicationContext(), getString(R.string.select_end_date), Toast.LENGTH_SHORT).show();
        }else if(mStringEndTime == null) {
            Toast.makeText(this.getApplicationContext(), getString(R.string.select_end_time), Toast.LENGTH_SHORT).show();
        }else {
            validate = true;
        }
        return validate;
    }

    @Override
    public void onClick(View v) {
        // Each picker click opens a dialog through Tools bound to the matching listener; the
        // search button starts the server query.
        switch(v.getId()){
            case R.id.dispatch_start_date:
                Tools.showDateDialog(this, R.string.text_notice, R.string.confirm, R.string.close, mDispatchStartDateSetListener);
                break;
            case R.id.dispatch_start_time:
                Tools.showTimeDialog(this, R.string.text_notice, R.string.confirm, R.string.close, mDispatchStartTimeSetListener);
                break;
            case R.id.dispatch_end_date:
                Tools.showDateDialog(this, R.string.text_notice, R.string.confirm, R.string.close, mDispatchEndDateSetListener);
                break;
            case R.id.dispatch_end_time:
                Tools.showTimeDialog(this, R.string.text_notice, R.string.confirm, R.string.close, mDispatchEndTimeSetListener);
                break;
            case R.id.available_vehicle_search:
                searchAvailableVehicles();
                break;
        }
    }

    /**
     * Asks the server for vehicles free in the chosen window and rebuilds the group spinner from
     * the reply.
     */
    private void searchAvailableVehicles() {
        new AsyncMQTTService<Map<String, List<CorpVehicleInfo>>>(this, new AsyncMQTTService.IMQTTService<Map<String, List<CorpVehicleInfo>>>() {

            @Override
            public void doPostNetworkJob(Map<String, List<CorpVehicleInfo>> result) {
                Log.d(TAG, "allocateBeCan doPostNetworkJob");
                // A null result leaves the spinner, lists and labels as they were.
                if(result != null) {
                    // Must run before the spinner is reset, because setSelection below fires the
                    // handler for the "all" entry, which reads mAllVehicleInfo.
                    gatherVehicleInfo();
                    Iterator<String> iter = result.keySet().iterator();
                    // One extra slot holds the "all" label at index 0; the pre-increment puts the
                    // first group at index 1, e.g. two groups fill indexes 1 and 2 of a
                    // three-element array.
                    String[] groupName = new String[result.keySet().size()+1];
                    int i=0;
                    groupName[i] = getString(R.string.dispatch_vehicle_group_all);
                    while(iter.hasNext()) {
                        groupName[++i] = iter.next();
                    }
                    mGroupName = groupName;
                    SpinnerAdapter adspin = new SpinnerAdapter(V2ConfigDispatchVehicle.this, android.R.layout.simple_spinner_item, mGroupName
                            , getString(R.string.dispatch_vehicle_select_group));
                    mSpinnerGroup.setAdapter(adspin);
                    mSpinnerGroup.setSelection(1, true);
                }
            }

            @Override
            public Map<String, List<CorpVehicleInfo>> doNetworkJob(OnceMQTTComms theNetworkService) throws Exception {
                // An empty corp code is sent when none is stored.
                String corpCode = mSavedPref.getString("corp_code", "");
                String PhoneNumber = V2PersonalPrefer.getMyPhoneNumber(getApplicationContext());
                // Joins date and time with a space, e.g. a date ending "-09-05" and "07:05:00"
                // give "...-09-05 07:05:00".
                String start = mStringStartDate + " " + mStringStartTime;
                String end = mStringEndDate + " " + mStringEndTime;
                // The field is set here, not in the post job, so gatherVehicleInfo and the spinner
                // handler read the same map that is returned.
                mCurCorpVehicleInfo = theNetworkService.allocateBeCan(corpCode, PhoneNumber, start, end);
                return mCurCorpVehicleInfo;
            }
        },null).execute();
    }

    /**
     * Copies each group's vehicles, in map iteration order, into a fresh combined list; a vehicle
     * listed in two groups appears twice.
     */
    private void gatherVehicleInfo() {
        Iterator<String> iter = mCurCorpVehicleInfo.keySet().iterator();
        mAllVehicleInfo = new ArrayList<CorpVehicleInfo>();
        mAllVehicleInfo.clear();
        while(iter.hasNext()) {
            String keys = iter.next();
            List<CorpVehicleInfo> tmpList = mCurCorpVehicleInfo.get(keys);
            for(int i=0;i<tmpList.size();i++) {
                mAllVehicleInfo.add(tmpList.get(i));
            }
        }
    }

    /**
     * List rows for available vehicles; each row shows the model, plate and image, and has an
     * apply button.
     */
    private class AvailableVehcileListViewAdapter extends BaseAdapter {

        private Context context;
        private List<CorpVehicleInfo> mItem;

        public  AvailableVehcileListViewAdapter(Context context) {
            mItem = new ArrayList<CorpVehicleInfo>();
            this.context = context;
        }
        public  AvailableVehcileListViewAdapter(Context context, List<CorpVehicleInfo> item) {
            this.context = context;
            mItem = item;
        }
        @Override
        public int getCount() {
            return mItem.size();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row view when given one and only inflates a new row otherwise.
            if (convertView == null)
                convertView = ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.v2_config_dispatch_vehicle_list_row, parent, false);

            FontTextView FontTextView = (FontTextView)convertView.findViewById(R.id.vehicle_model_header);
            FontTextView.setText(mItem.get(position).getmModelName());

            FontTextView = (FontTextView)convertView.findViewById(R.id.vehicle_plate_number);
            FontTextView.setText(mItem.get(position).getmPlateNumber());

            ImageView carImage = (ImageView) convertView.findViewById(R.id.dispatch_vehicle_image);
            // The image name comes from the item and is resolved to a drawable by name.
            setVehicleImage(carImage, mItem.get(position).getImgS());

            Button applyVehicle = (Button) convertView.findViewById(R.id.apply_vehicle);
            // The listener is set again on each bind so a recycled row's button uses the position
            // it now shows.
            applyVehicle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Stores the tapped index for applyVehicles, which copies it before the
                    // network call starts.
                    mPosition = position;
                    applyVehicles(mItem.get(position).getServerVehicleId());
                }
            });


            return convertView;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public Object getItem(int position) {
            return mItem.get(position);
        }

        /**
         * Replaces the backing list without copying it and redraws the rows; the list is used as
         * given.
         */
        public void changeItems(List<CorpVehicleInfo> item) {
            mItem = item;
            notifyDataSetChanged();
        }
        /**
         * Chooses the vehicle at index i of the current item list and opens a preferences file
         * named by its plate number.
         */
        private void setCurIntervalCorpVehicleInfo(int i) {
            mPlateNum = mItem.get(i).getmPlateNumber();
            Log.d("devtag", "setCurIntervalCorpVehicleInfo mPlateNum : " + mPlateNum);
            mPlateNumPref = getSharedPreferences(mPlateNum, Context.MODE_PRIVATE);

            String savedPlatNum = mPlateNumPref.getString("plate_number", "");
            String savedVidecode = mPlateNumPref.getString("vidcode", "");

            // A stored plate and vidcode that both match the item mean this vehicle was saved
            // before, so the app restarts on it instead of saving it again.
            if(savedPlatNum.equals(mPlateNum) && savedVidecode.equals(mItem.get(i).getmVidcode())) {
                restartApp(mPlateNum);
            }else{
                // Writes the item's details to the plate's preferences so the getInfoFor callbacks
                // can read them once addVehicleInfo starts the handler.
                Tools.saveDataToPreference(mPlateNumPref.edit(), "plate_number", mItem.get(i).getmPlateNumber());
                Tools.saveDataToPreference(mPlateNumPref.edit(), "manufacturer", mItem.get(i).getmManufactuer());
                Tools.saveDataToPreference(mPlateNumPref.edit(), "modelname", mItem.get(i).getmModelName());
                Tools.saveDataToPreference(mPlateNumPref.edit(), "repairshopid", "r325656");
                Tools.saveDataToPreference(mPlateNumPref.edit(), "repairshopenable", (("r325656" != null && "r325656".equals("R000000")) ? false : true));
                Tools.saveDataToPreference(mPlateNumPref.edit(), "fuel", mItem.get(i).getmFuel());
                Tools.saveDataToPreference(mPlateNumPref.edit(), "year", mItem.get(i).getmYear());
                Tools.saveDataToPreference(mPlateNumPref.edit(), "typename", mItem.get(i).getmTypeName());
                Tools.saveDataToPreference(mPlateNumPref.edit(), "volume", mItem.get(i).getmVolume());
                Tools.saveDataToPreference(mPlateNumPref.edit(), "transmission", mItem.get(i).getmTransmission());
                Tools.saveDataToPreference(mPlateNumPref.edit(), "totaldistance", mItem.get(i).getmTotaldistance());
                Tools.saveDataToPreference(mPlateNumPref.edit(), "vidcode", mItem.get(i).getmVidcode());
                Tools.saveDataToPreference(mPlateNumPref.edit(), "vidpassword", mItem.get(i).getmVidPassword());

                Tools.saveDataToPreference(mPlateNumPref.edit(), "MACAddress", "000000");
                Tools.saveDataToPreference(mPlateNumPref.edit(), "PairedString", "VIEWCAR000");

                // Called only after all fields above are written, since the handler's callbacks
                // read them from mPlateNumPref.
                addVehicleInfo();
            }
        }

    }

    /**
     * Sends an allocation request for one vehicle over the chosen window and, on a result of 1,
     * asks the user to confirm before registering it.
     */
    private void applyVehicles(String vehicleId) {
        // Copies the tapped index and the adapter's list before the call so a spinner change
        // during the request does not shift which vehicle is used.
        final int tappedPosition = mPosition;
        final List<CorpVehicleInfo> tappedItems = ListAdapter.mItem;
        new AsyncMQTTService<Integer>(this, new AsyncMQTTService.IMQTTService<Integer>() {

            @Override
            public void doPostNetworkJob(Integer result) {
                Log.d(TAG, "allocateBeCan doPostNetworkJob");
                if (result == 1) {
                    Tools.showMessageDialog(V2ConfigDispatchVehicle.this, R.string.text_notice, R.string.config_complete_dispatch_vehicle, R.string.yes, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The position and item list captured at the tap are used, so the
                            // vehicle registered is the one that was allocated.
                            List<CorpVehicleInfo> currentItems = ListAdapter.mItem;
                            ListAdapter.mItem = tappedItems;
                            try {
                                ListAdapter.setCurIntervalCorpVehicleInfo(tappedPosition);
                            } finally {
                                ListAdapter.mItem = currentItems;
                            }
                        }
                    });
                }
            }

            @Override
            public Integer doNetworkJob(OnceMQTTComms theNetworkService) throws Exception {
                String corpCode = mSavedPref.getString("corp_code", "");
                String PhoneNumber = V2PersonalPrefer.getMyPhoneNumber(getApplicationContext());
                String start = mStringStartDate + " " + mStringStartTime;
                String end = mStringEndDate + " " + mStringEndTime;
                return theNetworkService.allocateRequest(corpCode, PhoneNumber, start, end, vehicleId);
            }
        },null).execute();
    }

    /**
     * Lowercases the image name and looks it up as a drawable in this package; getIdentifier gives
     * 0 when no drawable of that name exists.
     */
    private void setVehicleImage(ImageView imageView, String imageName){
        String LowerImageName = imageName.toLowerCase();
        int id = getResources().getIdentifier(LowerImageName, "drawable", getPackageName());
        imageView.setImageResource(id);

    }

    /**
     * Starts a new thread with its own looper and runs an AddVehicleHandler on it, passing this
     * activity as both context and data provider, then sends the start message.
     */
    private void addVehicleInfo() {
        Log.d("devtag","addVehicleInfo");
        HandlerThread mCommandThread = new HandlerThread("commandThread");
        mCommandThread.start();

        mCommandJobHandler = new AddVehicleHandler(mCommandThread.getLooper(),
                this, this, true, ActivitySetup.ADD_VEHICLE);

        mCommandJobHandler.sendEmptyMessage(AsyncJobHandler.MESSAGE_DO_START);
    }
    /**
     * Looks up the stored vehicle record for the plate and, when both it and the saved vehicle
     * list exist, marks it as selected.
     */
    private void restartApp(String plate_name) {
        MVehicleInfo info = Entity.query(MVehicleInfo.class).where("plate_name").eq(plate_name).execute();
        theSharedPref = VIDSharedPreference.getInstance(getApplicationContext());
        theInfo = theSharedPref.getVehicleList();


        if(theInfo == null) {
            Log.d(TAG, "restartApp 1 theInfo == null");
            if(info == null) {
                Log.d(TAG, "restartApp 2 info == null");
            }else {
                Log.d(TAG, "restartApp 2 info!== null");
            }
        }else {
            Log.d(TAG, "restartApp 1 theInfo != null");

            if(info == null) {
                Log.d(TAG, "restartApp 2 info == null");
            }else {
                Log.d(TAG, "restartApp 2 info!== null");
                theSharedPref.setSelectedVehicleInfo(theInfo, info);

            }
        }



        // Broadcasts a monitor stop action and stops all monitoring services before the main
        // screen is relaunched.
        Intent i = new Intent();
        i.setAction("kr.co.telvovo.service.monitor.ACTION_MONITOR_STOP");
        getApplicationContext().sendBroadcast(i);
        VehicleMonitorEndUtil.stoptAllService(this);

        Intent intent1 = new Intent(this, AppMainActivity.class);
        // Finishes any running main activity and this one, then starts a new main activity so it
        // opens with the newly selected vehicle.
        if(AppMainActivity.mainActivity != null) AppMainActivity.mainActivity.finish();
        finish();
        startActivity(intent1);

    }


    @Override
    public MVehicleInfo getInfoForVehicleInfo() {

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

        // Removes commas and spaces from the engine volume, e.g. "1,998 " becomes "1998", and the
        // cleaned value is also what the database lookup uses.
        strVolume = strVolume.replace(",", "").trim();
        strVolume = strVolume.replace(" ", "");
        me.setEnginevolume(strVolume);
        me.setTransmission(strTransmission);
        me.setMyear(strYear);

        // Elements 0 to 7 of the returned array are read, so the lookup must return at least eight
        // entries.
        String vehicleInfos[] = mVehicleTypeDB.getVehicleInfos(strModel, strFuel, strTransmission, strVolume, strYear);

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
        String value;


        int totalDistance = mPlateNumPref.getInt("totaldistance", 0);
        value = String.valueOf(totalDistance);
        if (value != null && value.length() >= 1) {
            // The int is turned into a string and parsed back after removing commas and spaces,
            // giving the same number.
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
        MRepairShop theOne = new MRepairShop();
        String s = mPlateNumPref.getString("repairshopid", "");


        if(s!= null && s.length() >= 1)
        {
            theOne.setRepairshopid(s);
        }
        else
        {
            theOne = null;
        }
        return theOne;
    }

    @Override
    public MVIDevice getInfoForVIDdevice() {
        MVIDevice theOne = new MVIDevice();

        String btMACAddress = "000000";
        String btPairedString = "VIEWCAR000";

        // Both fixed values are at least five characters long, so the else branch runs and the
        // record is filled.
        if(btPairedString.length() < 5)
        {
            theOne = null;
        }
        else if(btMACAddress.length() < 5)
        {
            theOne = null;
        }
        else
        {
            theOne.setVidmacaddress(btMACAddress);
            theOne.setVidname(btPairedString);
            String videcode = mPlateNumPref.getString("vidcode", "");
            theOne.setVidecode(videcode);
            // The password defaults to "0000" when none was stored for the plate.
            theOne.setVidPassword(mPlateNumPref.getString("vidpassword", "0000"));
        }

        return theOne;
    }
}
