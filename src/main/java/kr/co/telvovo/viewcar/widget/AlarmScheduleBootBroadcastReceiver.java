/*
 * On device boot, schedules a repeating alarm that launches ScheduleAlarmActivity. The first
 * launch is at the current time and later launches follow every 10 seconds.
 */
package kr.co.telvovo.viewcar.widget;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import java.util.Calendar;

public class AlarmScheduleBootBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        /*
         * 디바이스 부팅시 실행
         */
        if(intent.getAction().equals("android.intent.action.BOOT_COMPLETED"))
        {
            final int SECS = 1000;
            // 10 * 1000 = 10000 ms, the same period that is passed as a literal to setRepeating
            // below.
            final int intervalMillis = 10 * SECS;

            Calendar cal = Calendar.getInstance();
            /*
             * 디바이스 부팅 완료 확인용. 필요없을시 지우면 됩니다.
             */
            Toast.makeText(context, "AlarmScheduleBootBroadcastReceiver", Toast.LENGTH_LONG).show();

            /*
             * 예약할 명령 기술
             - 특정 액티비티를 실행한다.
             */
            Intent startIntent = new Intent(context, ScheduleAlarmActivity.class);
            // Request code 0 with FLAG_UPDATE_CURRENT makes later calls reuse the same
            // PendingIntent. Setting an alarm again with it replaces the earlier alarm rather than
            // adding one.
            PendingIntent sender = PendingIntent.getActivity(context, 0, startIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            /*
             * AlarmManger에 정보 저장
             */
            AlarmManager scheduleAlarm = (AlarmManager)context.getSystemService(context.ALARM_SERVICE);
            // RTC_WAKEUP counts wall-clock time and wakes the device. The trigger time is now, so
            // the activity opens at once and then every 10000 ms.
            scheduleAlarm.setRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), 10000, sender);
        }
    }
}
