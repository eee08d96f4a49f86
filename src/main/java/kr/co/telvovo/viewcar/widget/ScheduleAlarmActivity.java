/*
 * Shows a toast with its own name when launched, as by the boot receiver's repeating alarm; it
 * sets no layout.
 */
package kr.co.telvovo.viewcar.widget;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

public class ScheduleAlarmActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Toast.makeText(this, "ScheduleAlarmActivity", Toast.LENGTH_LONG).show();
    }
}
