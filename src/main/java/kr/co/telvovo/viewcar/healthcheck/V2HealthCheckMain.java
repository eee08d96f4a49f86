/*
 * Runs the vehicle health check screen as a navigator child fragment. Pressing the check button
 * broadcasts a monitor action, waits for a vehicle connection through the bound front-end service
 * and requests a DTC job, while a background ProgressRunnable drives a percentage label through
 * the handler. The job manager reports back through OnOBDResult, and procAnim maps each trouble
 * code to a vehicle part, stores DTC and timeline records, and plays a per-part animation. When
 * the animation ends, onAnimationEnd plays a sound, may show a dialog and restores the button. The
 * service is bound in onResume and unbound in onPause, and the fields isProblem, mDtcMsgForDialog
 * and progressRunnable carry state between these steps.
 */
package kr.co.telvovo.viewcar.healthcheck;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kr.co.telvovo.service.VIFrontEndUtil;
import kr.co.telvovo.service.VehicleFrontEndService;
import kr.co.telvovo.vi.job.VIJobManager;
import kr.co.telvovo.viewcar.AppMainActivity;
import kr.co.telvovo.viewcar.LogMgt;
import kr.co.telvovo.viewcar.R;
import kr.co.telvovo.viewcar.db.SQLHelper;
import kr.co.telvovo.viewcar.db.TripInfoDBHandler;
import kr.co.telvovo.viewcar.jobs.IJob;
import kr.co.telvovo.viewcar.jobs.JobResult;
import kr.co.telvovo.viewcar.model.MDTC;
import kr.co.telvovo.viewcar.model.MVIDevice;
import kr.co.telvovo.viewcar.model.MVehicleInfo;
import kr.co.telvovo.viewcar.suz.corp.config.VIDSharedPreference;
import kr.co.telvovo.viewcar.tools.CustomProgressDialog;
import kr.co.telvovo.viewcar.tools.ScreenNumMQTTNotification;
import kr.co.telvovo.viewcar.tools.SoundManager;
import kr.co.telvovo.viewcar.tools.TimeOutProgressDialog;
import kr.co.telvovo.viewcar.tools.Tools;
import kr.co.telvovo.viewcar.tools.ViewCarRingtoneManager;
import kr.co.telvovo.viewcar.tools.database.DTCDBHelper;
import kr.co.telvovo.viewcar.viewnavigator.FragmentNavigatorChild;
import kr.co.telvovo.viewcar.widget.FontTextView;
import kr.co.telvovo.viewcar.widget.SimpleAnimationView;

public class V2HealthCheckMain extends FragmentNavigatorChild implements View.OnClickListener, SimpleAnimationView.OnAnimationListener ,VIJobManager.IVehicleFrontEndResultCallBack
{
	public static final String fTAG = "HEALTH_CHECK_MAIN";

	/**
	 * Passed to every showAnimation call as the frame duration.
	 */
	private static final int FRAME_DURATION = 15;

	private static final String VEHICLE_CATEGORY_SEDAN = "sedan";

	private static final String ANIMATION_CATEGORY_INTRO = "intro";
	private static final String ANIMATION_CATEGORY_ENDING = "ending";
	private static final String ANIMATION_CATEGORY_ENGINE = "engine";
	private static final String ANIMATION_CATEGORY_MISSION = "mission";
	private static final String ANIMATION_CATEGORY_BREAK = "break";
	private static final String ANIMATION_CATEGORY_AIRBAG = "airbag";
	private static final String ANIMATION_CATEGORY_SMARTKEY = "smartkey";
	private static final String ANIMATION_CATEGORY_AIRCON = "aircon";
	private static final String ANIMATION_CATEGORY_FUELTANK = "fueltank";

	/**
	 * State words are inserted into drawable resource names; a part in the warn state also holds
	 * its last frame for 100 extra entries.
	 */
	private static final String STATE_NORMAL = "normal";
	private static final String STATE_WARNING = "warn";

	private ImageButton mHealthCheckButton;
	private MVehicleInfo mInfo;
	private SimpleAnimationView mAnimatinoView;
	MVIDevice mDevice;
	TripInfoDBHandler theTripDBHandler;
	TimeOutProgressDialog mConnectProgressDialog;

	/**
	 * Set by procAnim and read by onAnimationEnd to choose between the trouble and fine sounds and
	 * to decide whether the dialog is shown.
	 */
	private boolean isProblem = false;
	/**
	 * Dialog text built in procAnim; null or empty makes onAnimationEnd fall back to a fixed
	 * message.
	 */
	private String mDtcMsgForDialog;

	private CustomProgressDialog progDialog;

	/**
	 * The current progress worker; the handler drops messages whose obj is not this exact
	 * instance.
	 */
	private ProgressRunnable progressRunnable;
	private FontTextView textProgress;
	final int MSG_UPDATE_PROGRESS = 1000;

	// Vehicle front-end service and job manager, bound in onResume
	private VehicleFrontEndService theVIFrontEndService;
	VIJobManager theVIManager;
	VIFrontEndUtil theVIFrontUtil;

	private SoundManager mSoundManager;
	public static V2HealthCheckMain newInstance()
	{
		V2HealthCheckMain fragment = new V2HealthCheckMain();
		return fragment;
	}

	@Override
	public  View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.v2_healthcheck_main, container, false);

		view.findViewById(R.id.btn_healthcheck_record).setOnClickListener(this);

		mHealthCheckButton = (ImageButton)view.findViewById(R.id.btn_healthcheck);
		mHealthCheckButton.setOnClickListener(this);

		textProgress = (FontTextView)view.findViewById(R.id.text_progress);
		textProgress.setVisibility(View.INVISIBLE);
		textProgress.setText("0%");
		mAnimatinoView = (SimpleAnimationView)view.findViewById(R.id.animation);

		return view;
	}




	@Override
	public void onResume()
	{
		super.onResume();

		mSoundManager = SoundManager.instance(getActivity());

		// Opening from the vehicle health notification jumps straight to the record screen; the
		// reset to -1 makes this happen only once.
		if (AppMainActivity.mScreenNum == ScreenNumMQTTNotification.VEHICLE_HEALTH_DETAIL)
		{
			pushHealthCheckRecord();
			AppMainActivity.mScreenNum = -1;
		}
		updateView();
		Intent intent = new Intent(getActivity().getApplicationContext(), VehicleFrontEndService.class);
		// Bound on every resume and released in onPause with the same application context;
		// theVIManager stays null until onServiceConnected runs.
		getActivity().getApplicationContext().bindService(intent, mFrontEndConnection, android.content.Context.BIND_AUTO_CREATE);
	}




	/*
	*Binding the Vehicle FrontEnd service
	*/
	private ServiceConnection mFrontEndConnection = new ServiceConnection()
	{

		@Override
		public void onServiceDisconnected(ComponentName className)
		{
		}

		@Override
		public void onServiceConnected(ComponentName className,
									   IBinder service) {
			// The cast only works for a binder returned by VehicleFrontEndService.
			VehicleFrontEndService.VehicleFrontEndServicelBinder binder = (VehicleFrontEndService.VehicleFrontEndServicelBinder) service;
			theVIFrontEndService = binder.getService();
			// A new job manager is made on each connection, and this fragment registers to receive
			// its results through OnOBDResult.
			theVIManager = new VIJobManager(theVIFrontEndService);
			theVIManager.registerVehicleFrontEndCallBack(V2HealthCheckMain.this);

			theVIFrontUtil = new VIFrontEndUtil(theVIFrontEndService);
		}

	};


	/*
	*push fragment of health check record
	*/
	public void pushHealthCheckRecord()
	{
		pushFragment(V2HealthCheckRecord.newInstance(),true);
	}

	@Override
	public void onPause()
	{
		getActivity().getApplicationContext().unbindService(mFrontEndConnection);
		if(theVIManager != null){
			theVIManager.unregisterVehicleFrontEndCallBack(this);
		}

		// Stops an animation still playing so it does not continue while the fragment is paused.
		if (mAnimatinoView != null && mAnimatinoView.getIsRunning())
		{
			Log.d("HEALTH_CHECK_MAIN","animation view end");
			mAnimatinoView.clearAnimation();
		}
		super.onPause();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
		case R.id.btn_healthcheck:
			healthCheck();
			break;
			case R.id.btn_healthcheck_record:
				pushFragment(V2HealthCheckRecord.newInstance(),true);
				break;
		}
	}

	// Health check 버튼을 눌렀을 때
	private void healthCheck()
	{
		// In presentation mode no vehicle is contacted and a demo animation plays; isProblem keeps
		// whatever value it had, so onAnimationEnd reacts to the last real check.
		Boolean bPresentation = PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("for_presentation", false);
		if (!bPresentation)
		{
			if (mInfo != null)
			{
				startCheckNew();
			}
			else
			{
				Toast toast = Toast.makeText(getActivity(), R.string.notify_add_vehicle, Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		}
		else
		{
			// Only the break count is above zero, so only the break segment uses warn frames and
			// gets the 100-entry hold.
			List<Integer> idList = buildAnimationIDList(0, 0, 1, 0, 0, 0, 0);
			mAnimatinoView.showAnimation(idList, FRAME_DURATION, V2HealthCheckMain.this);
		}
	}

	/**
	 * Undoes what startCheckNew and the handler do to the button and hides the percentage label.
	 */
	private void resetButtonCheck()
	{
		mHealthCheckButton.setEnabled(true);
		mHealthCheckButton.setImageResource(R.drawable.test_start);
		textProgress.setVisibility(View.INVISIBLE);
	}


	private void startCheckNew()
	{
		mHealthCheckButton.setEnabled(false); // 애니메이션이 나오는 동안 보여주지 않음.
		mHealthCheckButton.setImageDrawable(null);
		textProgress.setVisibility(View.VISIBLE);
		textProgress.setText("0%");
		// Stopping the old worker ends its loop, and replacing progressRunnable below makes the
		// handler ignore any of its late messages.
		if(progressRunnable != null) {
			progressRunnable.is_loop = false;
		}

		progressRunnable = new ProgressRunnable();

		Intent i = new Intent();
		i.setAction("kr.co.telvovo.service.monitor.ACTION_MONITOR_STALL");
		getActivity().getApplicationContext().sendBroadcast(i);

		// Wait for the vehicle connection, then request the DTC job
		Handler handler = new Handler();

		// Runs after 100 ms; waitForconnectionByDialog is given 30 and reports through
		// connectedStatus whether a connection was made.
		handler.postDelayed(new Runnable() {
								@Override
								public void run() {
									VIFrontEndUtil theFrontEndUtil = new VIFrontEndUtil(theVIFrontEndService);
									theFrontEndUtil.waitForconnectionByDialog(30, getActivity(), new VIFrontEndUtil.IConnectionDialogListener() {
										@Override
										public void connectedStatus(boolean response) {
											// On success the DTC job is sent and its result comes
											// back through OnOBDResult; on failure the progress is
											// stopped and the button restored.
											if (response) {
												theVIManager.sendDTCJob();
											} else {
												progressRunnable.is_loop = false;
												resetButtonCheck();
											}
										}
									});
								}
							}, 100);
		// The progress thread starts right away, independent of the connection outcome, and counts
		// toward 100% over 25 seconds.
		new Thread(progressRunnable).start();

	}

	private void startCheckOld()
	{
		// Shows a dialog built with 25 and the plate name, then sends the DTC job directly without
		// waiting for a connection.
		mConnectProgressDialog = new TimeOutProgressDialog(getActivity(), 25);

		mConnectProgressDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.cancel),
		new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		});

		mConnectProgressDialog.setMessageText(
		mInfo.getPlatename() + " " + this.getResources().getString(R.string.message_healthcheck_try));
		mConnectProgressDialog.show();
		mConnectProgressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
			}
		});

		theVIManager.sendDTCJob();
	}

	private void onHealthCheck()
	{

	}

	/**
	 * Any count above zero switches that part to the warn state. Frames are then concatenated in a
	 * fixed order: intro, engine, mission, break, airbag, smartkey, aircon, fueltank and ending,
	 * with intro and ending always normal. For example, nEngine=2 with the rest 0 uses engine warn
	 * frames and normal frames for the other parts.
	 */
	private ArrayList<Integer> buildAnimationIDList(int nEngine, int nMission, int nBreak, int nAirbag, int nSmartkey, int nAircon, int nFuelTank)
	{
		ArrayList<Integer> drawableIDList = new ArrayList<Integer>();

		String engineState = STATE_NORMAL;
		String missionState = STATE_NORMAL;
		String breakState = STATE_NORMAL;
		String airbagState = STATE_NORMAL;
		String smartkeyState = STATE_NORMAL;
		String airconState = STATE_NORMAL;
		String fueltankState = STATE_NORMAL;

		if (nEngine > 0)
			engineState = STATE_WARNING;
		if (nMission > 0)
			missionState = STATE_WARNING;
		if (nBreak > 0)
			breakState = STATE_WARNING;
		if (nAirbag > 0)
			airbagState = STATE_WARNING;
		if (nSmartkey > 0)
			smartkeyState = STATE_WARNING;
		if (nAircon > 0)
			airconState = STATE_WARNING;
		if (nFuelTank > 0)
			fueltankState = STATE_WARNING;

		buildAnimationIDList(drawableIDList, VEHICLE_CATEGORY_SEDAN, ANIMATION_CATEGORY_INTRO, STATE_NORMAL);
		buildAnimationIDList(drawableIDList, VEHICLE_CATEGORY_SEDAN, ANIMATION_CATEGORY_ENGINE, engineState);
		buildAnimationIDList(drawableIDList, VEHICLE_CATEGORY_SEDAN, ANIMATION_CATEGORY_MISSION, missionState);
		buildAnimationIDList(drawableIDList, VEHICLE_CATEGORY_SEDAN, ANIMATION_CATEGORY_BREAK, breakState);
		buildAnimationIDList(drawableIDList, VEHICLE_CATEGORY_SEDAN, ANIMATION_CATEGORY_AIRBAG, airbagState);
		buildAnimationIDList(drawableIDList, VEHICLE_CATEGORY_SEDAN, ANIMATION_CATEGORY_SMARTKEY, smartkeyState);
		buildAnimationIDList(drawableIDList, VEHICLE_CATEGORY_SEDAN, ANIMATION_CATEGORY_AIRCON, airconState);
		buildAnimationIDList(drawableIDList, VEHICLE_CATEGORY_SEDAN, ANIMATION_CATEGORY_FUELTANK, fueltankState);
		buildAnimationIDList(drawableIDList, VEHICLE_CATEGORY_SEDAN, ANIMATION_CATEGORY_ENDING, STATE_NORMAL);

		return drawableIDList;
	}

	/**
	 * Scans frame numbers 1 to 99 for drawables named like healthcheck_sedan_engine_warn_0003.
	 * Each found frame is appended when the next one is found, followed by zeros equal to the gap.
	 * For example, frames 1, 3 and 4 give [id1, 0, 0, id3, 0, id4]. If no frame exists, nothing is
	 * added.
	 */
	private void buildAnimationIDList(ArrayList<Integer> drawableIDList, String vehicleCategory, String animationCategory, String state)
	{
		String packageName = getActivity().getPackageName();

		Resources r = getResources();

		int lastFoundIndex = 0;
		int lastFoundID = 0;
		for (int i = 1; i < 100; i++)
		{
			// %04d pads the frame number to four digits, so 7 becomes 0007.
			String resName = "healthcheck_" + vehicleCategory + "_" + animationCategory + "_" + state + "_" + String.format("%04d", i);

			// getIdentifier returns 0 for a missing name, so gaps in the numbering are skipped
			// rather than failing.
			int id = r.getIdentifier(resName, "drawable", packageName);
			if (id != 0)
			{
				if (lastFoundID > 0)
				{
					drawableIDList.add(lastFoundID);

					for (int j = 0; j < i - lastFoundIndex; j++)
						drawableIDList.add(0);
				}

				lastFoundIndex = i;
				lastFoundID = id;
			}
		}

		if (lastFoundID != 0)
		{
			drawableIDList.add(lastFoundID);

			// In the warn state the last frame is appended 100 more times.
			if (state.equals(STATE_WARNING))
			{
				for (int i = 0; i < 100; i++)
					drawableIDList.add(lastFoundID);
			}
		}
	}

	/**
	 * Called when the animation finishes. It is the single place that ends a successful check: it
	 * stops the progress worker and restores the button.
	 */
	@Override public void onAnimationEnd()
	{
		if (progressRunnable != null)
		{
			progressRunnable.is_loop = false;
		}

		mHealthCheckButton.setVisibility(View.VISIBLE);

		// The sound and dialog appear only while a vehicle is selected.
		if (isProblem)
		{
			if (mInfo != null)
			{
				//이상있을때 show sound
				Tools.playRingtone(getActivity(), ViewCarRingtoneManager.APP_HEALTH_TROUBLE_SOUND_NAME, "sound_health_trouble_yes_no");

				if(mDtcMsgForDialog !=null && !mDtcMsgForDialog.equals(""))
				{
					showDTCAlertDialog(mDtcMsgForDialog);
				}
				else
				{
					showDTCAlertDialog("고장내역이 발생하였습니다.");
				}

			}
		}
		else
		{
			if (mInfo != null)
			{
				//정상일때 show sound
				Tools.playRingtone(getActivity(), ViewCarRingtoneManager.APP_HEALTH_FINE_SOUND_NAME, "sound_health_ok_yes_no");
			}
		}

		resetButtonCheck();
	}

	/**
	 * The result must be a DTCJobResult; a non-null code array means trouble codes were found, and
	 * each code is paired with regDate at the same index.
	 */
	public void procAnim(JobResult result)
	{
		VIDSharedPreference theShared = VIDSharedPreference.getInstance(getActivity());
		if (((JobResult.DTCJobResult) result).code != null)
		{
			isProblem = true;
			mDtcMsgForDialog = null;

			String[] DTCcode = ((JobResult.DTCJobResult) result).code;
			String[] DTCregDate = ((JobResult.DTCJobResult) result).regDate;

			DTCDBHelper dHelper = new DTCDBHelper(getActivity(), 18);
			String firstDTCDesc = "";
			Date cur = new Date();
			int nEngine = 0;
			int nMission = 0;
			int nBreak = 0;
			int nAirbag = 0;
			int nSmartkey = 0;
			int nAircon = 0;
			int nFuelTank = 0;

			int emergencyOrder = 0;
			boolean bEmergency = false;

			for (int i = 0; i < DTCcode.length; i++)
			{
				MDTC mDtc = new MDTC();

				// Contents are indexed as [0] part category, [1] part name, [2] description and
				// [3] emergency flag; an unknown code defaults to category 7 (engine) with the
				// flag set to 1.
				String[] DTCcontents = dHelper.getDTCcontents(DTCcode[i], mInfo.getManaufacturer(), mInfo.getDBtype());
				if (DTCcontents == null)
				{
					DTCcontents = new String[] { "7", "제조사 특수 고장 코드", "제조사 특수 부분 고장 ", "1" };
				}

				// A non-numeric category makes parseInt throw NumberFormatException out of
				// procAnim.
				int k = Integer.parseInt(DTCcontents[0]);

				// Category -1 stops processing the remaining codes, but the counts gathered so far
				// still drive the animation.
				if (k == -1)
				{
					break;
				}
				else
				{
					// Category 3 and numbers outside 1 to 8 add to no part count, but the record
					// below is still stored.
					switch (k)
					{
					case 1:
						nMission++;
						break;
					case 2:
						nBreak++;
						break;
					case 3:
						break;
					case 4:
						nAircon++;
						break;
					case 5:
						nSmartkey++;
						break;
					case 6:
						nAirbag++;
						break;
					case 7:
						nEngine++;
						break;
					case 8:
						nFuelTank++;
						 break;
					}

					mDtc.setDtc_code(DTCcode[i]);
					mDtc.setDtc_desc(DTCcontents[2]);
					mDtc.setDrivingInfo_id(mInfo.id);
					mDtc.setIssue_date(DTCregDate[i]);
					mDtc.setPart_name(DTCcontents[1]);
					mDtc.setCheck_date(Tools.OBDSimpleDateFormat.format(cur));

					// for emergency
					mDtc.setEmergency(Integer.parseInt(DTCcontents[3]));

					// for timeline
					SQLHelper sqlHelper = new SQLHelper(getActivity());
					// Each code stores one timeline row and one DTC record, all with the same
					// check date taken before the loop.
					sqlHelper.insertTimeline(Tools.OBDSimpleDateFormat.format(cur), 1, 0, 0, 0);
					theShared.getDBHelper().temporaryAddNewistDTC(mDtc);

					// select the first index
					if (i == 0)
					{
						firstDTCDesc = DTCcontents[2];
					}

					// Each code with emergency flag 1 replaces the dialog source, so the last
					// emergency code wins. For example, with codes A (0), B (1) and C (0), the
					// dialog shows B with the urgent-repair line, even after C is processed.
					if ((Integer.parseInt(DTCcontents[3])) == 1)
					{
						emergencyOrder = i;
						firstDTCDesc = DTCcontents[2];
						bEmergency = true;
					}

					// The message is rebuilt on every iteration but only when code, date and
					// description are all non-empty; otherwise it keeps its previous value, which
					// may be the null set above.
					if ((DTCcode[emergencyOrder] != null && !DTCcode[emergencyOrder].equals("")) && (DTCregDate[emergencyOrder] != null && !DTCregDate[emergencyOrder]
							.equals("")) && (firstDTCDesc != null && !firstDTCDesc.equals("")))
					{
						mDtcMsgForDialog = DTCcode[emergencyOrder] + "\n" + firstDTCDesc + "\n" + DTCregDate[emergencyOrder];
						if(bEmergency) {
							mDtcMsgForDialog = mDtcMsgForDialog + "\n긴급한 정비가 필요합니다.";
						}
					}
				}
			}

			List<Integer> idList = buildAnimationIDList(nEngine, nMission, nBreak, nAirbag, nSmartkey, nAircon,
					nFuelTank);
			mAnimatinoView.showAnimation(idList, FRAME_DURATION, V2HealthCheckMain.this);
		}
		else
		{
			// With no codes, one "None" record dated now is stored, so updateView shows this check
			// as the latest, and an all-normal animation plays.
			isProblem = false;
			String strNow = Tools.OBDSimpleDateFormat.format(new Date());
			MDTC mDtc = new MDTC();
			mDtc.setDtc_code("None");
			mDtc.setDtc_desc("이상 없음");
			mDtc.setDrivingInfo_id(mInfo.id);
			mDtc.setCheck_date(strNow);
			mDtc.setIssue_date(strNow);
			theShared.getDBHelper().temporaryAddNewistDTC(mDtc);

			List<Integer> idList = buildAnimationIDList(0, 0, 0, 0, 0, 0, 0);
			mAnimatinoView.showAnimation(idList, FRAME_DURATION, V2HealthCheckMain.this);
		}
	}

	/**
	 * Only JOB_GET_CDTC results are handled. A successful result goes on to procAnim, which later
	 * ends in onAnimationEnd; a failed one restores the button at once.
	 */
	public void onOBDResult(JobResult result)
	{
		if(result.jobID == IJob.JOB_GET_CDTC)
		{

			if ( mConnectProgressDialog != null && mConnectProgressDialog.isShowing())
			{
				mConnectProgressDialog.dismiss();
			}

			if (((JobResult.DTCJobResult) result).success)
			{

				procAnim(result);
			}
			else
			{
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mHealthCheckButton.setVisibility(View.VISIBLE);
						if (progressRunnable != null) {
							progressRunnable.is_loop = false;
						}
						resetButtonCheck();
					}
				});

				if (mConnectProgressDialog != null && mConnectProgressDialog.isShowing())
				{
					mConnectProgressDialog.dismiss();
				}
				// The toast tells a lost connection apart from a job that failed while the
				// connection was still up.
				if (!theVIFrontEndService.isConnected())
				{
					Toast toast = Toast.makeText(getActivity().getApplicationContext(),
							getResources().getString(R.string.message_healthcheck_fail), Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
				else
				{
					Toast toast = Toast.makeText(getActivity().getApplicationContext(),
							getResources().getString(R.string.is_obd_false_message), Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
			}
		}
	}

	/**
	 * Sets the tab root title before refreshing the vehicle and last check date.
	 */
	@Override
	public void onUpdateView()
	{
		super.onUpdateView();
		LogMgt.debug("updateView", "updateView called");

		setLayoutType(R.string.healthcheck, AppMainActivity.LAYOUT_TAB_ROOT);

		updateView();
	}

	/**
	 * Stops the progress and restores the button only if a check has been started at least once.
	 */
	@Override
	public void onDismissView() {
		super.onDismissView();
		if(progressRunnable != null) {
			progressRunnable.is_loop = false;
			resetButtonCheck();
		}
	}


	/**
	 * Reloads the selected vehicle into mInfo, which healthCheck needs before starting a check,
	 * and shows the check date of the first DTC record returned. If there is no vehicle or no
	 * record, a not-saved text is shown; if the stored date fails to parse, the label is left as
	 * it was.
	 */
	public void updateView()
	{
		VIDSharedPreference theShared = VIDSharedPreference.getInstance(getActivity().getApplicationContext());
		mInfo = theShared.getSelectedVehicleInfo();

		VIDSharedPreference theSharedPreference = VIDSharedPreference.getInstance(getActivity());
		List<MDTC> list = mInfo != null ? theSharedPreference.getDBHelper().temporaryGetDTCList(mInfo.id, 0, 1) : null;

		if (list != null && list.size() > 0)
		{
			Date date;
			try
			{
				date = Tools.OBDSimpleDateFormat.parse(list.get(0).check_date);
				// EEE gives the weekday name in the default locale, and the date is reformatted
				// from the stored OBDSimpleDateFormat text.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy년 MM월 dd일 EEE HH시 mm분");
				String str_date = sdf.format(date);
				((TextView) getView().findViewById(R.id.text_last_check_date)).setText(str_date);
			}
			catch (ParseException e)
			{
				e.printStackTrace();
			}
		}
		else
		{
			((TextView) getView().findViewById(R.id.text_last_check_date)).setText(R.string.text_check_date_not_saved);
		}
	}


	/**
	 * The confirm button handler is empty, so pressing it only closes the dialog through
	 * Tools.showMessageDialog.
	 */
	private void showDTCAlertDialog(String msg)
	{
		Tools.showMessageDialog(getActivity(), getString(R.string.pop_up_vehicle_health_title), msg, R.string.confirm, new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
			}
		});
	}


	/**
	 * Worker loop that posts a percentage every 100 ms until 25 seconds have passed or is_loop is
	 * cleared. For example, after 12,500 ms it posts (12500*100)/25000 = 50.
	 */
	public class ProgressRunnable implements Runnable
	{

		/**
		 * Volatile because it is cleared from the UI thread and read by the worker thread.
		 */
		public volatile boolean is_loop = true;
		@Override
		public void run()
		{

			long start =  (new Date()).getTime();
			long now;
			long duration = 25000;
			do{
				now = (new Date()).getTime();
				int progress =  (int)(((now-start) * 100)/ duration);

				if(progress > 100) {
					progress = 100;
				}
				Log.d(fTAG, "progress = " + progress );

				Message msg = handler.obtainMessage();
				msg.what = MSG_UPDATE_PROGRESS;
				msg.arg1 = progress;
				// Tagging the message with this instance lets the handler tell the current worker
				// apart from older ones.
				msg.obj = this;
				handler.sendMessage(msg);

				try  {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

			}while((now < start + duration) && is_loop) ;
		}

	}

	/**
	 * Updates apply only for the current worker while it is still looping. Without the is_loop
	 * check, a message queued just before resetButtonCheck would hide the restored button again.
	 */
	Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			if(msg.what == MSG_UPDATE_PROGRESS && msg.obj == progressRunnable && progressRunnable.is_loop) {
				mHealthCheckButton.setEnabled(false); // 애니메이션이 나오는 동안 보여주지 않음.
				mHealthCheckButton.setImageDrawable(null);
				textProgress.setVisibility(View.VISIBLE);
				textProgress.setText(msg.arg1 + "%");
			}
		}

	};

	/**
	 * Called by VIJobManager. The result is fetched by command id on the calling thread, handed to
	 * onOBDResult on the UI thread, and ignored if null.
	 */
	@Override
	public void OnOBDResult(final int command_id)
	{
		final JobResult aREsult = theVIManager.getTheJobResult(command_id);

		getActivity().runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				if (aREsult != null)
				{
					onOBDResult(aREsult);
				}
			}
		});
	}

}
