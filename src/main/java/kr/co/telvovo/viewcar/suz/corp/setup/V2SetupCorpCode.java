/*
 * Takes a corporate code typed by the user and checks it against the server on a background
 * thread. On success it stores the returned corporate user profile in the default shared
 * preferences and moves on to the corporate user screen. The worker thread writes mCorpUserInfo
 * and posts a result code (1000, 1001 or 1002) to CorpHandler. CorpHandler handles that code on
 * the looper of the thread that built the fragment and reads the same field. mSavedPref and
 * mEditor are set in onCreateView, so the view has to be created before a success code is handled.
 */
package kr.co.telvovo.viewcar.suz.corp.setup;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import java.io.IOException;

import kr.co.telvovo.server.OnceMQTTComms;
import kr.co.telvovo.viewcar.R;
import kr.co.telvovo.viewcar.suz.corp.config.V2PersonalPrefer;
import kr.co.telvovo.viewcar.suz.login.LoginMainIndividualCorpCustomer;
import kr.co.telvovo.viewcar.tools.Tools;
import kr.co.telvovo.viewcar.vmodel.CorpUserInfo;
import kr.co.telvovo.viewcar.widget.FontInputTextView;

import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.map.JsonMappingException;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttPersistenceException;

public class V2SetupCorpCode extends SetupFragment implements View.OnClickListener ,View.OnTouchListener{
    /**
     * Written by the lookup thread and read by CorpHandler on success; each lookup assigns it
     * again, and it is only replaced when the server call returns without throwing.
     */
    private CorpUserInfo mCorpUserInfo;
    private FontInputTextView mCorpCode;
    public SharedPreferences mSavedPref;
    public SharedPreferences.Editor mEditor;
    /**
     * Built together with the fragment, so it is bound to the looper of the thread that constructs
     * the fragment; results posted from the worker thread are handled there.
     */
    private CorpHandler mCorpHandler = new CorpHandler();
    class CorpHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A reply that comes after the user has left the screen is dropped.
            if (!isAdded())
                return;
            // Codes are posted by checkCorpUser's worker: 1000 when a profile came back, 1001 when
            // none is held, 1002 when the network check failed; any other code is ignored.
            switch(msg.what) {
                case 1000 : // 성공 했을 때.
                    //true 면 개인,false 면 법인.
                    Tools.saveDataToPreference(mEditor, "individual_or_corporate", false );
                    // Writes the profile through mEditor before the next screen is pushed, so that
                    // screen can read the stored values.
                    setPrefCorpUserInfo();
                    pushFragment(V2SetupCorpUser.newInstance(),false);
                    break;
                case 1001: // 서버 응답 값 없음.
                    Tools.showMessageDialog(getActivity(), R.string.login_notice, R.string.login_member_error, R.string.login_member_error_yes);
                    break;
                case 1002: // 네트워크 사용 불가
                    Toast toast = Toast.makeText(getActivity(), R.string.cant_use_data_network, Toast.LENGTH_LONG);
                    toast.show();
                    break;
            }
        }
    }
    public static V2SetupCorpCode newInstance() {
        return new V2SetupCorpCode();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.v2_setup_input_corp_number, container, false);
        // Every preference this screen writes goes through this one editor taken from the app-wide
        // default preferences.
        mSavedPref = PreferenceManager.getDefaultSharedPreferences(getActivity());
        mEditor = mSavedPref.edit();

        view.findViewById(R.id.btn_next).setOnClickListener(this);//다음 버튼.
        view.findViewById(R.id.btn_prev).setOnClickListener(this);//이전 버튼
        // Touching the field goes through onTouch, which clears the hint and opens the soft
        // keyboard.
        view.findViewById(R.id.login_corp_code_edit).setOnTouchListener(this);

        mCorpCode = (FontInputTextView)view.findViewById(R.id.login_corp_code_edit);

        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_prev:
                startActivity(new Intent(getActivity(), LoginMainIndividualCorpCustomer.class));
                getActivity().finish();
                break;
            case R.id.btn_next:
                // The raw field text is sent as is, with no trimming.
                checkCorpUser(mCorpCode.getText().toString());
                break;
        }
    }
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
        switch (v.getId()) {
            case R.id.login_corp_code_edit: // 회사코드.
                mCorpCode.setHint("");
                mCorpCode.requestFocus();
                // Flag 1 is InputMethodManager.SHOW_IMPLICIT, a request for the keyboard that was
                // not made explicitly by the user.
                imm.showSoftInput(mCorpCode, 1);
                break;
        }
        // Returning false leaves the touch unconsumed, so the field still handles it itself, for
        // example placing the cursor.
        return false;
    }

    private void checkCorpUser(String corpCode) {
        // The comparisons are case-sensitive, so only the exact strings c000000 and C000000 are
        // refused here; anything else goes to the server.
        if(corpCode == null || corpCode.length() < 0 || corpCode.equals("c000000") || corpCode.equals("C000000")) {
            Toast.makeText(getActivity(), getString(R.string.individual_corp_login_error), Toast.LENGTH_SHORT).show();
        }
        else {
            // The server call runs off the main thread, and every tap on Next starts a new thread.
            new Thread(new Runnable(){
                @Override
                public void run() {

                    // The fragment may have been detached by the time the thread runs, so the
                    // activity is taken once and checked before use.
                    final Activity activity = getActivity();
                    if(activity != null && activity.getApplicationContext() != null) {
                        /** 단발성 네트워크 접속을 위한 클래스 */
                        OnceMQTTComms theNetworkService = new OnceMQTTComms(activity);

                        // When the network check fails nothing is sent and only code 1002 is
                        // posted.
                        if(theNetworkService.isUsableNetwork(activity)) {
                            String PhoneNumber = V2PersonalPrefer.getMyPhoneNumber(activity);

                            // Each listed exception is printed and swallowed, so a failed call
                            // shows up as code 1001 when mCorpUserInfo is still null.
                            try {
                                // 서버 통신.
                                mCorpUserInfo = theNetworkService.getCorpUserInfo(corpCode, PhoneNumber);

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
                            if (mCorpUserInfo != null) {
                                // 성공.
                                mCorpHandler.sendEmptyMessage(1000);
                            } else {
                                // 서버 응답 값이 없음.
                                mCorpHandler.sendEmptyMessage(1001);
                            }
                        }else {
                            // 네트워크 사용 불가
                            if(getActivity() != null) {
                                mCorpHandler.sendEmptyMessage(1002);
                            }
                        }
                    }
                }
            }).start();
        }
    }
    /**
     * Copies the fields of mCorpUserInfo into preferences under fixed keys. Only call it after a
     * successful lookup, because it dereferences mCorpUserInfo without a null check.
     */
    private void setPrefCorpUserInfo() {
        Tools.saveDataToPreference(mEditor,"user_id",mCorpUserInfo.getmId());// 유저 아이디.(계정아이디)
        Tools.saveDataToPreference(mEditor,"corp_code",mCorpUserInfo.getmCorpCode());// 기업 아이디.
        Tools.saveDataToPreference(mEditor,"corp_company_name",mCorpUserInfo.getmCompanyName());// 회사명
        Tools.saveDataToPreference(mEditor,"corp_team_name",mCorpUserInfo.getmTeamName());//팀 명.
        Tools.saveDataToPreference(mEditor, "corp_team_position", mCorpUserInfo.getmTeamPosition());// 직급.
        Tools.saveDataToPreference(mEditor, "vidusername_id", mCorpUserInfo.getmUserName());// 이름.
        Tools.saveDataToPreference(mEditor, "min_id", mCorpUserInfo.getmPhoneNumber());// 핸드폰번호.
        // 생년월일일 경우.
        String birthdate = mCorpUserInfo.getmBirthDate();
        String year = "";
        String month = "";
        String day = "";
        // Expects at least eight characters in yyyyMMdd order, for example 19850312 gives year
        // 1985, month 03 and day 12; a shorter string throws StringIndexOutOfBoundsException.
        if (birthdate != null) {
            year = birthdate.substring(0, 4);
            month = birthdate.substring(4, 6);
            day = birthdate.substring(6, 8);
        }

        // 연/월/일 단위를 붙인 생년월일 문자열.
        String accountUpdateTime = year+getResources().getString(R.string.personal_pref_year)+month
                +getResources().getString(R.string.personal_pref_month)+day+getResources().getString(R.string.personal_pref_day);

        // Holds the year, month and day with the localized unit labels between them; a null birth
        // date leaves only the three labels.
        Tools.saveDataToPreference(mEditor,"birdate_id",accountUpdateTime);// 생년월일.
        // The unformatted value from the server, stored as received, null included.
        Tools.saveDataToPreference(mEditor,"birthdate_no_word_id",mCorpUserInfo.getmBirthDate());

        // Maps the text to the index of the blood-type button, for example AB gives 3; null or any
        // other text, lowercase included, stays -1.
        int blood_type = -1;
        if(mCorpUserInfo.getmBloodType() != null) {
            if (mCorpUserInfo.getmBloodType().equals("A")) {
                blood_type = 0;
            } else if (mCorpUserInfo.getmBloodType().equals("B")) {
                blood_type = 1;
            } else if (mCorpUserInfo.getmBloodType().equals("O")) {
                blood_type = 2;
            } else if (mCorpUserInfo.getmBloodType().equals("AB")) {
                blood_type = 3;
            }
        }
        Tools.saveDataToPreference(mEditor,"blood_id",blood_type);// 0 , 1 , 2 , 3 버튼에 대한 값.

        // Values other than M or F, or no gender, leave gender_id as it was.
        if( "M".equals(mCorpUserInfo.getmGender())) {
            Tools.saveDataToPreference(mEditor, "gender_id", 0);
        }else if("F".equals(mCorpUserInfo.getmGender())) {
            Tools.saveDataToPreference(mEditor, "gender_id", 1);
        }
    }

}
