/*
 * Runs a three-field form that changes the password stored on a vehicle's VID device over the
 * bound VehicleFrontEndService. Pressing Next checks the fields locally, then starts a chain of
 * device jobs: read the serial number, validate the current password, then change it. Each job's
 * completion reaches OnOBDResult with a command id, which fetches the JobResult on the UI thread
 * and passes it to onOBDResult, which starts the next job or reports an error. When the change
 * succeeds, the new password is sent over MQTT when a corporate code is set, and then either saved
 * locally before the screen closes, or stored in the setup data and the next setup step is pushed.
 */
package kr.co.telvovo.viewcar.suz.ind.setup;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.Map;

import kr.co.telvovo.server.OnceMQTTComms;
import kr.co.telvovo.service.VehicleFrontEndService;
import kr.co.telvovo.vi.job.VIJobManager;
import kr.co.telvovo.viewcar.LogMgt;
import kr.co.telvovo.viewcar.R;
import kr.co.telvovo.viewcar.jobs.IJob;
import kr.co.telvovo.viewcar.jobs.JobResult;
import kr.co.telvovo.viewcar.model.MVIDevice;
import kr.co.telvovo.viewcar.model.MVehicleInfo;
import kr.co.telvovo.viewcar.mqttservice.AsyncMQTTService;
import kr.co.telvovo.viewcar.suz.ind.config.VIDSharedPreference;
import kr.co.telvovo.viewcar.tools.GoogleAnalyticsApplication;
import kr.co.telvovo.viewcar.tools.Tools;
import kr.co.telvovo.viewcar.widget.FontInputTextView;

public class V2SetupVidPassword extends SetupFragment implements View.OnClickListener, VIJobManager.IVehicleFrontEndResultCallBack, View.OnTouchListener {
    private FontInputTextView mVidCurrentPass;
    private FontInputTextView mVidNewPass;
    private FontInputTextView mVidConfirmPass;

    public static final String fTAG = "SetupVidControl";
    /**
     * Filled on each Next press and read again by the later job results, so the serial, validate
     * and change steps all use the values typed at that press.
     */
    private String currentPass;
    private String newPass;
    private String confirmPass;

    public Map<Integer, MVehicleInfo> rVehicleMap=null;
    public VIDSharedPreference theSharedPref = null;
    public SharedPreferences savedPref;
    public SharedPreferences.Editor editor;
    /**
     * Only set through newInstance(SetupData); outside CHANGE_PASSWORD mode setData and the
     * success path read it, so that flow needs it supplied.
     */
    private SetupData setupData = null;

    /**
     * Stays -1 unless newInstance(int) sets it; any value other than ActivitySetup.CHANGE_PASSWORD
     * takes the setup-wizard path.
     */
    private int mode = -1;
    /**
     * Serial the device must report, and the id sent with the MQTT password update.
     */
    private String vidCode;
    private String corpCode;

    private String resultVIDpassword;
    private String resultSerialNumber;

    /**
     * Null until the service connects; it is rebuilt on every connection made by onResume.
     */
    private VIJobManager mOBDJobManager = null;

    /**
     * Use this factory method to create a new instance of v2 layout for configure VID password.
     *
     * @return A new instance of fragment V2SetupVidPassword.
     */
    public static V2SetupVidPassword newInstance() {
        V2SetupVidPassword newIns = new V2SetupVidPassword();
        return newIns;
    }

    /**
     * Use this factory method to create a new instance of v2 layout for configure VID password.
     *
     * @return A new instance of fragment V2SetupVidPassword.
     */
    public static V2SetupVidPassword newInstance(int mode) {
        V2SetupVidPassword newIns = new V2SetupVidPassword();
        // Mode must be set before onCreateView, because the layout and setData both branch on it.
        newIns.setMode(mode);
        return newIns;
    }
    public void setMode(int mode){ this.mode = mode;}

    /**
     * Use this factory method to create a new instance of v2 layout for configure VID password.
     *
     * @return A new instance of fragment V2SetupVidPassword.
     */
    public static V2SetupVidPassword newInstance(SetupData data) {
        // Builds the fragment for the setup-wizard flow, where codes come from the passed
        // SetupData and the result is written back into it.
        V2SetupVidPassword newIns = new V2SetupVidPassword();
        newIns.setItem(data);
        return newIns;
    }
    public void setItem(SetupData data){
        // A null argument leaves any earlier SetupData in place.
        if(data != null) setupData = data;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.v2_suz_setup_view_vid_password, container, false);

        savedPref = PreferenceManager.getDefaultSharedPreferences(getActivity());
        editor = savedPref.edit();

        mVidCurrentPass = (FontInputTextView) view.findViewById(R.id.setup_current_vid_password);
        mVidNewPass = (FontInputTextView) view.findViewById(R.id.setup_new_vid_password);
        mVidConfirmPass = (FontInputTextView) view.findViewById(R.id.setup_confirm_new_vid_password);

        // Set touch listeners
        mVidCurrentPass.setOnTouchListener(this);
        mVidNewPass.setOnTouchListener(this);
        mVidConfirmPass.setOnTouchListener(this);

        // Set on click listener
        view.findViewById(R.id.btn_prev).setOnClickListener(this);
        view.findViewById(R.id.btn_next).setOnClickListener(this);

        // As a standalone change screen there is no wizard step or back step, so those views are
        // hidden and Next shows a finish image.
        if(mode == ActivitySetup.CHANGE_PASSWORD){
            view.findViewById(R.id.step_number_layout).setVisibility(View.INVISIBLE);
            view.findViewById(R.id.btn_prev).setVisibility(View.INVISIBLE);
            view.findViewById(R.id.btn_next).setBackgroundResource(R.drawable.v2_button_finish);
        }

        // Runs each time the view is created, so vidCode and corpCode are set before any click can
        // start the job chain.
        setData();
        return view;
    }

    private void setData(){
        if(mode == ActivitySetup.CHANGE_PASSWORD) {
            // Change mode takes the codes from the selected vehicle and its device in
            // VIDSharedPreference.
            MVehicleInfo mInfo = VIDSharedPreference.getInstance(getActivity().getApplicationContext()).getSelectedVehicleInfo();
            MVIDevice mDevice = VIDSharedPreference.getInstance(getActivity().getApplicationContext()).getVIDeviceByVehicleID(mInfo.id);
            vidCode = mDevice.getVidecode();
            // Falls back to "C000000" when no corp_code is saved, so corpCode is not null on this
            // path and the MQTT update is sent.
            corpCode = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("corp_code", "C000000");
        }else{
            // Wizard mode takes both codes from the SetupData carried through the earlier steps.
            vidCode = setupData.getVidcode();
            corpCode = setupData.getCoporateId();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_prev: {
                // Steps back to the previous wizard fragment.
                popFragment(true);
            }
            break;

            case R.id.btn_next: {

                Resources res = getActivity().getResources();
                // Fields are read as typed; nothing is trimmed, so a single space counts as a
                // non-empty password.
                currentPass = mVidCurrentPass.getText().toString();
                newPass = mVidNewPass.getText().toString();
                confirmPass = mVidConfirmPass.getText().toString();

                // Checks run in a fixed order and stop at the first failure: current empty, new
                // empty, confirm empty, new equals "0000", new differs from confirm.
                if(currentPass.equals("")){
                    Toast.makeText(getActivity(), res.getString(R.string.setup_set_vid_current_pass_error), Toast.LENGTH_SHORT).show();
                    return;
                }

                if(newPass.equals("")){
                    Toast.makeText(getActivity(), res.getString(R.string.setup_set_vid_new_pass_error), Toast.LENGTH_SHORT).show();
                    return;
                }

                if(confirmPass.equals("")){
                    // An empty confirm field shows the same message as a mismatch.
                    Toast.makeText(getActivity(), res.getString(R.string.setup_set_vid_new_pass_error), Toast.LENGTH_SHORT).show();
                    return;
                }

                // "0000" is rejected as too simple; both new fields are cleared, but the current
                // password is kept.
                if(newPass.equals("0000") ) {
                    Toast.makeText(getActivity(), res.getString(R.string.setup_set_vid_new_pass_simple_error), Toast.LENGTH_LONG).show();
                    mVidNewPass.setText(""); mVidConfirmPass.setText("");
                    return;
                }
                if(!newPass.equals(confirmPass)) {
                    Toast.makeText(getActivity(), res.getString(R.string.setup_set_vid_new_pass_error), Toast.LENGTH_SHORT).show();
                    return;
                }
                // If the service has not connected yet, a valid press does nothing and shows no
                // message.
                if (null != mOBDJobManager) {
                    LogMgt.debug("pass", "validate pass");
                    mOBDJobManager.sendReadSerialNumberJob();
                }
            }
            break;
            default:
                break;
        }
    }

    private ServiceConnection mConnection = new ServiceConnection() {
        // Called when the connection with the service is established
        public void onServiceConnected(ComponentName className, IBinder service) {
            // The binder cast requires that VehicleFrontEndService returns this binder type.
            VehicleFrontEndService.VehicleFrontEndServicelBinder binder = (VehicleFrontEndService.VehicleFrontEndServicelBinder) service;

            theVIFrontEndService = binder.getService();
            mOBDJobManager = new VIJobManager(theVIFrontEndService);
            // Registers this fragment so job completions arrive in OnOBDResult.
            mOBDJobManager.registerVehicleFrontEndCallBack(V2SetupVidPassword.this);

        }

        // Called when the connection with the service disconnects unexpectedly
        public void onServiceDisconnected(ComponentName className) {
        }
    };

    private VehicleFrontEndService theVIFrontEndService;

    public void onOBDResult(JobResult result) {
        // Each case casts the result to the subclass matching its job id.
        int jobID= result.jobID;
        switch (jobID) {

            case IJob.JOB_READ_SERIAL_NUMBER: {
                if(result.success) {
                    resultSerialNumber = ((JobResult.ReadSerialNumberJobResult) result).serialNumber;
                    // The serial is compared only when it is longer than five characters; for
                    // example "12345" skips the comparison and goes straight to validation, while
                    // "123456" must equal vidCode.
                    if (null != resultSerialNumber && resultSerialNumber.length() > 5) {
                        if (vidCode.equals(resultSerialNumber)) {
                            mOBDJobManager.sendValidatePasswordJob(currentPass);
                        }else{
                            this.getActivity().runOnUiThread(new Runnable() {
                                public void run() {
                                    Toast toast = Toast.makeText(getActivity(),getResources().getString(R.string.vehicle_prefer_vidcode_match_error), Toast.LENGTH_SHORT);
                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                    toast.show();
                                }
                            });
                        }
                    }else {
                        // A missing or short serial still lets the flow continue to password
                        // validation.
                        mOBDJobManager.sendValidatePasswordJob(currentPass);
                    }
                }else{
                    // A failed serial read is reported as a Bluetooth connection error.
                    this.getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            Toast toast = Toast.makeText(getActivity(), getResources().getString(R.string.vehicle_prefer_bluetooth_connect_error), Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }
                    });
                }
                break;
            }
            case IJob.JOB_VALIDATE_PASSWORD: {
                Log.d("psss", "validate password called");
                if (result.success) {
                    resultVIDpassword = ((JobResult.ValidatePasswordJobResult) result).password;
                    // The device returns its stored password, and it is compared here with what
                    // the user typed; only an exact match continues to the change job.
                    if (currentPass.equals(resultVIDpassword)) {

                        LogMgt.debug("pass", "change pass");
							/* Validate done. change pass */
                        mOBDJobManager.sendChangePasswordJob(currentPass, newPass);
                    } else {
                        this.getActivity().runOnUiThread(new Runnable() {
                            public void run() {
                                Toast toast = Toast.makeText(getActivity(), getResources().getString(R.string.vehicle_prefer_vidpwd_match_error), Toast.LENGTH_SHORT);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                            }
                        });
                    }
                } else {
                    // A failed validation job is also shown as a connection error, not as a wrong
                    // password.
                    this.getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            Toast toast = Toast.makeText(getActivity(), getResources().getString(R.string.vehicle_prefer_bluetooth_connect_error), Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }
                    });
                }
                break;
            }
            case IJob.JOB_CHANGE_PASSWORD: {
                LogMgt.debug("pass", "result job_change_pass");
                if (result.success) {
                    // The returned value only gates success; newPass, not resultPass, is what gets
                    // stored and sent.
                    String resultPass = ((JobResult.ChangePasswordJobResult) result).newPassword;
                    LogMgt.debug("pass", "(new password received)");
                    // A null or empty returned password ends the flow without any message or
                    // navigation.
                    if (null != resultPass && resultPass.length() > 0) {
                        if (null != corpCode) {
                            // Final copies let the background network job capture the values.
                            final String strVidCode = vidCode;
                            final String phoneNum = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("min_id", "");
                            final String strNewPass = newPass;
                            // The network job's result is ignored, and local saving does not wait
                            // for it; the last argument is true in the wizard flow and false in
                            // change mode.
                            new AsyncMQTTService<String>(getActivity(), new AsyncMQTTService.IMQTTService<String>() {
                                @Override
                                public String doNetworkJob(OnceMQTTComms webServiceHandler) throws Exception {
                                    return webServiceHandler.updatePasswordForCorporate(strVidCode, phoneNum, strNewPass);
                                }

                                @Override
                                public void doPostNetworkJob(String result) {

                                }
                            }, null, mode != ActivitySetup.CHANGE_PASSWORD).execute();
                        }
                        // Change mode writes the new password to two local stores, then closes the
                        // activity.
                        if(mode == ActivitySetup.CHANGE_PASSWORD) {
                            MVehicleInfo mInfo = VIDSharedPreference.getInstance(getActivity().getApplicationContext()).getSelectedVehicleInfo();
                            // Per-vehicle preferences are kept in a file named after the plate
                            // number, under the key "vidpassword".
                            SharedPreferences plateNumPrefs = getActivity().getSharedPreferences(mInfo.getPlatename(), Context.MODE_PRIVATE);
                            Tools.saveDataToPreference(plateNumPrefs.edit(), "vidpassword", newPass);

                            MVIDevice mDevice = VIDSharedPreference.getInstance(getActivity().getApplicationContext()).getVIDeviceByVehicleID(mInfo.id);
                            // The device record is updated and saved back so later lookups return
                            // the new password.
                            mDevice.setVidPassword(newPass);
                            VIDSharedPreference.getInstance(getActivity()).updateVIDevice(mDevice);

                            Toast.makeText(getActivity(), "비밀번호가 변경되었습니다.", Toast.LENGTH_SHORT).show();
                            getActivity().finish();
                        }else {
                            // The wizard carries the new password in SetupData to the next step.
                            setupData.setVidPassword(newPass);
                            pushFragment(V2SetupVidControl.newInstance(setupData), true);
                        }
                    }
                } else {
                    // A failed change job leaves the device password as it was and only shows a
                    // toast.
                    this.getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            Toast toast = Toast.makeText(getActivity(), getResources().getString(R.string.setup_set_vid_pass_change_fail), Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }
                    });
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports a screen view under the fragment's class name each time it resumes.
        String dTAG = getClass().getName();

        // Obtain the shared Tracker instance.
        GoogleAnalyticsApplication application = (GoogleAnalyticsApplication) getActivity().getApplication();
        Tracker mTracker = application.getDefaultTracker();
        mTracker.setScreenName(dTAG);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        // Binding in onResume and unbinding in onPause keeps the connection only while the screen
        // is active; each reconnection creates a fresh job manager.
        Intent intent = new Intent(getActivity().getApplicationContext(), VehicleFrontEndService.class);
        getActivity().getApplicationContext().bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
    }

    public void onPause() {
        // Uses the same application context as the bind call, so the connection is released from
        // that context.
        getActivity().getApplicationContext().unbindService(mConnection);
        super.onPause();
    }

    public void OnOBDResult(final int command_id) {
        // Device callbacks are handled on the UI thread, so the job results can show toasts and
        // change fragments.
        this.getActivity().runOnUiThread(new Runnable() {
            public void run() {
                // Results are looked up by command id; a missing result is dropped silently.
                JobResult aREsult = mOBDJobManager.getTheJobResult(command_id);
                if (null != aREsult)
                    onOBDResult(aREsult);
            }
        });
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // Touching a field clears its hint; the hint is not restored afterwards.
        switch(v.getId()){
            case R.id.setup_current_vid_password:{
                mVidCurrentPass.setHint(""); // clear the hint of the touched field
            }break;
            case R.id.setup_new_vid_password:{
                mVidNewPass.setHint("");
            }break;
            case R.id.setup_confirm_new_vid_password:{
                mVidConfirmPass.setHint("");
            }break;
        }
        // Returning false leaves the event unconsumed, so the field still gets normal focus and
        // cursor handling.
        return false;
    }
}
