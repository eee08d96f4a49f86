/*
 * Service that opens a TrackInfoSQLHelper on creation and then calls uploadTDR once; onBind
 * returns null, so it can be started but not bound.
 */
package kr.co.telvovo.service.monitor;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;

import java.text.ParseException;
import java.util.List;

import kr.co.telvovo.viewcar.db.TrackInfoSQLHelper;

public class TDRUploadService extends Service {
    public static final String TAG = TDRUploadService.class.getName();
    TrackInfoSQLHelper sqlHelper = null;
    List<TrackedDrivingInfo> mTDRList = null;
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG,"TDRUploadService onCreate");

        sqlHelper = new TrackInfoSQLHelper(getApplicationContext());

        // uploadTDR runs on the calling thread inside onCreate, and a ParseException is only
        // printed, so creation still completes.
        try {
            uploadTDR();
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    public void uploadTDR() throws ParseException {
    }
}
