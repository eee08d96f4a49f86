/*
 * A four-digit PIN pad that runs in one of two modes, chosen by the boolean extra "checkmode". In
 * setup mode it stores the typed digits under APP_LOCK_PW; in check mode it compares them with the
 * stored value and reports the outcome as the activity result. onClick grows or shrinks the pw
 * buffer, refresh redraws the four masked slots from its length, and the activity finishes as soon
 * as four digits are present. The check result reaches a caller only if the caller started this
 * activity for a result.
 */
package kr.co.telvovo.viewcar.suz.ind.config;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import kr.co.telvovo.viewcar.R;
import kr.co.telvovo.viewcar.tools.GoogleAnalyticsApplication;
import kr.co.telvovo.viewcar.tools.Tools;

public class V2ConfigAppPassword extends FragmentActivity implements View.OnClickListener {

    //preference key of the app lock password
    public static final String APP_LOCK_PW = "apppwd_id";

    /**
     * True when verifying an existing PIN; false (also when the extra is missing) when setting a
     * new one.
     */
    private boolean checkmode = false;
    private SharedPreferences savedPref;
    /**
     * Digits typed so far; its length drives both the masked display and the four-digit completion
     * check.
     */
    private String pw = "";
    private TextView textView0;
    private TextView textView1;
    private TextView textView2;
    private TextView textView3;

    /**
     * Placeholder lines, one per slot, shown while that slot is still empty.
     */
    private View line0;
    private View line1;
    private View line2;
    private View line3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        checkmode = getIntent().getBooleanExtra("checkmode", false);
        // The notice dialog appears only when a new PIN is being set, not when verifying.
        if(!checkmode)
        {
            Tools.showMessageDialog(this, R.string.text_notice, R.string.text_notice_alert_password, R.string.confirm);
        }
        setContentView(R.layout.v2_config_app_passwd_input);

        savedPref = PreferenceManager.getDefaultSharedPreferences(this);

        textView0 = (TextView) findViewById(R.id.text_num0);
        textView1 = (TextView) findViewById(R.id.text_num1);
        textView2 = (TextView) findViewById(R.id.text_num2);
        textView3 = (TextView) findViewById(R.id.text_num3);

        line0 = findViewById(R.id.num_pw_line0);
        line1 = findViewById(R.id.num_pw_line1);
        line2 = findViewById(R.id.num_pw_line2);
        line3 = findViewById(R.id.num_pw_line3);

        findViewById(R.id.button_num0).setOnClickListener(this);
        findViewById(R.id.button_num1).setOnClickListener(this);
        findViewById(R.id.button_num2).setOnClickListener(this);
        findViewById(R.id.button_num3).setOnClickListener(this);
        findViewById(R.id.button_num4).setOnClickListener(this);
        findViewById(R.id.button_num5).setOnClickListener(this);
        findViewById(R.id.button_num6).setOnClickListener(this);
        findViewById(R.id.button_num7).setOnClickListener(this);
        findViewById(R.id.button_num8).setOnClickListener(this);
        findViewById(R.id.button_num9).setOnClickListener(this);
        findViewById(R.id.button_delete).setOnClickListener(this);
        // The forgot-PIN link shares this click handler; it shows a notice and leaves the typed
        // digits unchanged.
        Tools.setOnClickListener(this, R.id.dont_remember_passwd, this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        String dTAG = this.getClass().getName();

        GoogleAnalyticsApplication application = (GoogleAnalyticsApplication) getApplication();
        Tracker mTracker = application.getDefaultTracker();
        mTracker.setScreenName(dTAG);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.button_num0:
                pw = pw + "0";
                break;
            case R.id.button_num1:
                pw = pw + "1";
                break;
            case R.id.button_num2:
                pw = pw + "2";
                break;
            case R.id.button_num3:
                pw = pw + "3";
                break;
            case R.id.button_num4:
                pw = pw + "4";
                break;
            case R.id.button_num5:
                pw = pw + "5";
                break;
            case R.id.button_num6:
                pw = pw + "6";
                break;
            case R.id.button_num7:
                pw = pw + "7";
                break;
            case R.id.button_num8:
                pw = pw + "8";
                break;
            case R.id.button_num9:
                pw = pw + "9";
                break;
            case R.id.button_delete:
                // A delete on an empty buffer is ignored, so substring never gets a negative end
                // index.
                if (pw.length() > 0)
                {
                    pw = pw.substring(0, pw.length() -1);
                }
                break;
            case R.id.dont_remember_passwd:
                Tools.showMessageDialog(this, R.string.text_notice, R.string.text_notice_find_password, R.string.confirm);
                break;
        }

        // The redraw runs after every click, including the forgot-PIN link, before the completion
        // check below.
        refresh();

        // Completion happens as soon as the fourth digit arrives, with no separate confirm step.
        if (pw.length() >= 4)
        {
            if (checkmode)
            {
                // When no PIN has been saved, "0000" is expected; for example typing 1,2,3,4 gives
                // "1234", which differs from "0000", so the result code is 4099.
                String saved = savedPref.getString(APP_LOCK_PW, "0000");

                if (saved.equals(pw))
                {
                    // 4098 signals a match and 4099 a mismatch; no Intent data is attached, so the
                    // caller can tell them apart only by result code.
                    setResult(4098);
                }
                else
                {
                    setResult(4099);
                }

                finish();
            }
            else
            {
                SharedPreferences.Editor mEditor = savedPref.edit();
                // In setup mode the new PIN replaces any stored one, with no second entry to
                // confirm it.
                Tools.saveDataToPreference(mEditor, APP_LOCK_PW, pw);
                finish();
            }
        }

        Log.d("pw", "pw length = " + pw.length());
    }

    /**
     * Maps pw's length onto the four slots: slot i shows "*" and hides its line when the length is
     * greater than i, otherwise it shows the line. For example, length 2 fills slots 0 and 1 and
     * leaves slots 2 and 3 as lines.
     */
    private void refresh()
    {
        if (pw.length() > 0)
        {
            line0.setVisibility(View.GONE);
            textView0.setText("*");
            textView0.setVisibility(View.VISIBLE);
        }
        else
        {
            line0.setVisibility(View.VISIBLE);
            textView0.setVisibility(View.GONE);
        }

        if (pw.length() > 1)
        {
            line1.setVisibility(View.GONE);
            textView1.setText("*");
            textView1.setVisibility(View.VISIBLE);
        }
        else
        {
            line1.setVisibility(View.VISIBLE);
            textView1.setVisibility(View.GONE);
        }

        if (pw.length() > 2)
        {
            line2.setVisibility(View.GONE);
            textView2.setText("*");
            textView2.setVisibility(View.VISIBLE);
        }
        else
        {
            line2.setVisibility(View.VISIBLE);
            textView2.setVisibility(View.GONE);
        }

        if (pw.length() > 3)
        {
            line3.setVisibility(View.GONE);
            textView3.setText("*");
            textView3.setVisibility(View.VISIBLE);
        }
        else
        {
            line3.setVisibility(View.VISIBLE);
            textView3.setVisibility(View.GONE);
        }
    }
}
