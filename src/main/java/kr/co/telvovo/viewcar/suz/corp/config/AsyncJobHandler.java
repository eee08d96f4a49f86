package kr.co.telvovo.viewcar.suz.corp.config;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import kr.co.telvovo.server.OnceMQTTComms;
import kr.co.telvovo.viewcar.R;
import kr.co.telvovo.viewcar.tools.CustomProgressDialog;
import kr.co.telvovo.viewcar.tools.TimeOutProgressDialog;

/**
 * <h1>
 * Thread Handler 구현</h1> <p> {@link Handler}는 {@link Looper}을 갖는
 * 목적 객체. </p>
 * <p>
 * 등록/인증 작업을 수행하기 위한 객체.
 * </p>
 * <p> {@link CustomProgressDialog 수행 진행 다이얼로그} </p>
 */
public abstract class AsyncJobHandler extends Handler {
    /**
     * Message codes for handleMessage. DO_START wraps the job in a progress dialog; NO_POP_UP runs
     * it without one.
     */
    public static final int MESSAGE_DO_START = 0;
    public static final int MESSAGE_DO_START_NO_POP_UP = 1;
    private static final String TAG = "VehicleAsyncJobHandler";

    /* 공통 에러 상태 정의 */
    public static int ADD_VEHCILE_SUCCESS = 0;
    public static int ADD_VEHCILE_DUPLICATE_PLATE = 1;
    public static int ADD_VEHCILE_INVALID_YEAR = 2;
    public static int ADD_VEHCILE_INVALID_MODEL = 3;
    public static int ADD_VEHCILE_INVALID_VEHCILECODE = 4;
    public static int ADD_VEHCILE_INVALID_VIDCODE = 5;
    public static int ADD_VEHCILE_INVALID_RCODE = 6;
	public static int ADD_VEHCILE_NOT_VIDCODE = 7;
	public static int ADD_VEHCILE_NOT_RCODE = 8;
	public static int ADD_VEHCILE_NOT_BTINFO = 9;
	public static int ADD_VEHCILE_FAIL_ADD_SERVER = 10;
	public static int ADD_VEHCILE_INVALID_DRVINGINFO = 11;
	public static int NETWORK_ERROR = 12;
	public static int ADD_VEHCILE_ERROR_RVEHICLE = 13;
	public static int ADD_VEHCILE_ERROR_VUSER = 14;
	public static int ADD_VEHICLE_FAIL_NETWORK_SERVIER = 15;

	/* OBD 관련 에러 정보 */
	public static int DB_NOT_EXIST = 101;
	/**
	 * OBD error codes start at 101, apart from the vehicle-registration codes 0 to 15.
	 */
	public static int SELECTED_VEHCILE_NOT_EXIST = 102;
	public static int FAIL_GET_DB_INFO = 105;					/* Error to get OBD  Datas */
	public static int FAIL_WRITE_DB_INFO = 106;
	public static int FAIL_GET_FW_INFO = 107;
	public static int FAIL_WRITE_FW_INFO = 108;

	public CustomProgressDialog	progDailog 		= null;
    public TimeOutProgressDialog externalProgressDialog = null;
    public OnceMQTTComms theNetworkService = null;
    /**
     * Starts at success until a subclass sets an error code.
     */
    int addErrorCode = ADD_VEHCILE_SUCCESS;
    protected Activity activity = null;

    public AsyncJobHandler(Looper looper, Activity activity) {
        super(looper);
        this.activity = activity;
        // Each handler owns its own OnceMQTTComms for the subclass's doProgress to use.
        theNetworkService = new OnceMQTTComms(this.activity);
    }

    /**
     * <h3>작업 진행 런처 </h3>
     * <p/>
     * UI Thread 에서 progress 다이얼로그를 띄우기 위해서 작업 쓰레드에서 UI 쓰레드로 진행 작업을 런칭하기 위한 함수.
     * 진행 다이얼로그 생성시 사용됨.
     * <ul>
     * <li>{@link #MESSAGE_DO_START} 메시지로 호출됨</li>
     * <li>CustomProgress 다이얼로그를 생성하고 show 실행</li>
     * <li>외부 다이얼로그가 설정되어 있으면 그 다이얼로그를 show</li>
     * </ul>
     */
    void onDoStart() {
        activity.runOnUiThread(new Runnable() {
            public void run() {
				if (externalProgressDialog != null)
					externalProgressDialog.show();
				else {
					Resources res = activity.getResources();
					/* When progress still remains */
					if (progDailog != null) {
						if (progDailog.isShowing()) {
							progDailog.dismiss();
						}
						progDailog = null;
					}
					/* new progress on mainActivity */
					progDailog = new CustomProgressDialog(activity, res.getString(R.string.vehicle_prefer_add_inprogress));
					progDailog.show();
				}
            }
        });
    }

    public void setProgressDialog(TimeOutProgressDialog dialog) {
        this.externalProgressDialog = dialog;
    }

    public abstract void doProgress();

    public abstract void onExit();

    public void dismiss() {
		// The external dialog takes precedence over the built-in one, matching onDoStart.
		if (this.externalProgressDialog != null) {
			this.externalProgressDialog.dismiss();
		} else {
			/* We have to wait progress dialog to show up and have a time to dismiss
			*	Because when show dialog after dismiss request, doesn't dismiss itself */
			if (progDailog == null) {
				// The sleep blocks this handler's thread for one second while the UI thread runs
				// the posted show.
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			/* If there is signal to dismiss, after make progress dialog, dismiss */
			activity.runOnUiThread(new Runnable() {
				public void run() {
					if (progDailog != null) {
						progDailog.dismiss();
					}
				}
			});
		}
    }


    /**
     * The steps run in order on this handler's looper thread: show is posted to the UI thread,
     * doProgress blocks this thread, then the dialog is dismissed and onExit runs.
     */
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case MESSAGE_DO_START:
                onDoStart();
                doProgress();
                dismiss();
                onExit();
                break;
            case MESSAGE_DO_START_NO_POP_UP:
                doProgress();
                onExit();
            default:
                super.handleMessage(msg);
                break;
        }
    }

    public interface AsynJobInterface {
        void doProgress();
        void onExit();
    }
    
    public interface IProgressSetting {
    	void setProgress(TimeOutProgressDialog dialog);
    }
}
