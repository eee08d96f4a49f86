/*
 * Settings screen that shows which sound is chosen for each of nine events (app start and stop,
 * SOS, door open and close, health OK and trouble, ECU connect and disconnect). On first creation
 * it seeds defaults for every event as a pair of preference entries, <key>_name and <key>_uri,
 * where <key> is one of the SET_SOUND_* constants. Each onResume reads the _name entries back into
 * the labels. Tapping an event's button opens V2SetSoundDetail with that constant as the
 * request_key extra. The detail screen saves the new choice under the same suffixed keys, so the
 * label refreshes when this screen resumes.
 */
package kr.co.telvovo.viewcar.suz.corp.config;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import kr.co.telvovo.viewcar.R;
import kr.co.telvovo.viewcar.tools.GoogleAnalyticsApplication;
import kr.co.telvovo.viewcar.tools.Tools;
import kr.co.telvovo.viewcar.tools.ViewCarRingtoneManager;

public class V2SetSound extends FragmentActivity implements View.OnClickListener {
	private final String TAG = "SetSound";

	/**
	 * Labels showing the chosen sound name for each event; they are filled by updateView on every
	 * resume, not in onCreate.
	 */
	private TextView textSetSoundDoorOff;
	private TextView textSetSoundDoorOn;
	private TextView textSetSoundHealthcheckOk;
	private TextView textSetSoundHealthcheckWarring;
	private TextView textSetSoundSos;
	private TextView textSetSoundStart;
	private TextView textSetSoundStop;
	private TextView textSetSoundECUConnection;
	private TextView textSetSoundECUDisconnection;

	/**
	 * Default shared preferences taken from the application context, the same store
	 * V2SetSoundDetail writes to, which is what lets a choice made there appear here.
	 */
	private SharedPreferences mPublicPref;
	/**
	 * Last-read _name values per event; null means the entry does not exist, which setTextView
	 * turns into the disabled label.
	 */
	private String selectedSetSoundDoorCloseYesNo;
	private String selectedSetSoundDoorOpenYesNo;
	private String selectedSetSoundStopYesNo;
	private String selectedSetSoundHealthOKYesNo;
	private String selectedSetSoundHealthWarringYesNo;
	private String selectedSetSoundSosYesNo;
	private String selectedSetSoundStartYesNo;
	private String selectedSetSoundECUConnectionYesNo;
	private String selectedSetSoundECUDisconnectionYesNo;

	/**
	 * Base preference keys; callers append _name or _uri, and the defaults seeded in onCreate
	 * spell the same strings out literally, so a renamed constant would no longer match its stored
	 * choice or default.
	 */
	public final static String SET_SOUND_DOOR_CLOSE_YES_NO = "sound_door_close_yes_no";
	public final static String SET_SOUND_DOOR_OPEN_YES_NO = "sound_door_open_yes_no";
	public final static String SET_SOUND_STOP_YES_NO = "sound_stop_yes_no";
	public final static String SET_SOUND_HEALTH_OK_YES_NO = "sound_health_ok_yes_no";
	public final static String SET_SOUND_HEALTH_TROUBLE_YES_NO = "sound_health_trouble_yes_no";
	public final static String SET_SOUND_SOS_YES_NO = "sound_sos_yes_no";
	public final static String SET_SOUND_START_YES_NO = "sound_start_yes_no";
	public final static String SET_SOUND_ECU_CONNECTION_YES_NO = "sound_ecu_connection_yes_no";
	public final static String SET_SOUND_ECU_DISCONNECTION_YES_NO = "sound_ecu_disconnection_yes_no";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.v2_suz_set_sound);

		mPublicPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

		textSetSoundDoorOff = (TextView) findViewById(R.id.text_set_sound_door_close);
		textSetSoundDoorOn = (TextView) findViewById(R.id.text_set_sound_door_open);
		textSetSoundHealthcheckOk = (TextView) findViewById(R.id.text_set_sound_healthcheck_ok);
		textSetSoundHealthcheckWarring = (TextView) findViewById(R.id.text_set_sound_healthcheck_warring);
		textSetSoundSos = (TextView) findViewById(R.id.text_set_sound_sos);
		textSetSoundStart = (TextView) findViewById(R.id.text_set_sound_start);
		textSetSoundStop = (TextView) findViewById(R.id.text_set_sound_stop);
		textSetSoundECUConnection = (TextView) findViewById(R.id.text_set_sound_ecu_connection);
		textSetSoundECUDisconnection = (TextView) findViewById(R.id.text_set_sound_ecu_disconnection);

		// These nine event buttons route to onClick, which maps each id to its base key.
		Tools.setOnClickListener(this, R.id.button_set_sound_door_open, this);
		Tools.setOnClickListener(this, R.id.button_set_sound_door_close, this);
		Tools.setOnClickListener(this, R.id.button_set_sound_healthcheck_ok, this);
		Tools.setOnClickListener(this, R.id.button_set_sound_healthcheck_warring, this);
		Tools.setOnClickListener(this, R.id.button_set_sound_sos, this);
		Tools.setOnClickListener(this, R.id.button_set_sound_start, this);
		Tools.setOnClickListener(this, R.id.button_set_sound_stop, this);
		Tools.setOnClickListener(this, R.id.button_set_sound_ecu_connection, this);
		Tools.setOnClickListener(this, R.id.button_set_sound_ecu_disconnection, this);

		// One-shot flag: defaults are written only while it is absent or false, so a later visit
		// to this screen never overwrites the user's choices.
		boolean set_sount_init = mPublicPref.getBoolean("set_sount_init", false);

		if (set_sount_init == false) {
			SharedPreferences.Editor editor = mPublicPref.edit();

			editor.putBoolean("set_sount_init", true);
			// For each event, store the bundled sound's name together with the URI
			// ViewCarRingtoneManager resolves for it; the _name string is what this screen
			// displays and what the detail screen matches against its ringtone titles.
			String def = ViewCarRingtoneManager.getAlarmUri(ViewCarRingtoneManager.APP_START_SOUND_NAME, this);
			editor.putString("sound_start_yes_no_name", ViewCarRingtoneManager.APP_START_SOUND_NAME);
			editor.putString("sound_start_yes_no_uri", def);

			def = ViewCarRingtoneManager.getAlarmUri(ViewCarRingtoneManager.APP_END_SOUND_NAME, this);
			editor.putString("sound_stop_yes_no_name", ViewCarRingtoneManager.APP_END_SOUND_NAME);
			editor.putString("sound_stop_yes_no_uri", def);

			def = ViewCarRingtoneManager.getAlarmUri(ViewCarRingtoneManager.APP_OPEN_SOUND_NAME, this);
			editor.putString("sound_door_open_yes_no_name", ViewCarRingtoneManager.APP_OPEN_SOUND_NAME);
			editor.putString("sound_door_open_yes_no_uri", def);

			def = ViewCarRingtoneManager.getAlarmUri(ViewCarRingtoneManager.APP_CLOSE_SOUND_NAME, this);
			editor.putString("sound_door_close_yes_no_name", ViewCarRingtoneManager.APP_CLOSE_SOUND_NAME);
			editor.putString("sound_door_close_yes_no_uri", def);

			def = ViewCarRingtoneManager.getAlarmUri(ViewCarRingtoneManager.APP_HEALTH_TROUBLE_SOUND_NAME, this);
			editor.putString("sound_health_trouble_yes_no_name", ViewCarRingtoneManager.APP_HEALTH_TROUBLE_SOUND_NAME);
			editor.putString("sound_health_trouble_yes_no_uri", def);

			def = ViewCarRingtoneManager.getAlarmUri(ViewCarRingtoneManager.APP_HEALTH_FINE_SOUND_NAME, this);
			editor.putString("sound_health_ok_yes_no_name", ViewCarRingtoneManager.APP_HEALTH_FINE_SOUND_NAME);
			editor.putString("sound_health_ok_yes_no_uri", def);

			def = ViewCarRingtoneManager.getAlarmUri(ViewCarRingtoneManager.APP_SOS_SOUND_NAME, this);
			editor.putString("sound_sos_yes_no_name", ViewCarRingtoneManager.APP_SOS_SOUND_NAME);
			editor.putString("sound_sos_yes_no_uri", def);

			def = ViewCarRingtoneManager.getAlarmUri(ViewCarRingtoneManager.APP_ECU_CONNECTED_SOUND_NAME, this);
			editor.putString("sound_ecu_connection_yes_no_name", ViewCarRingtoneManager.APP_ECU_CONNECTED_SOUND_NAME);
			editor.putString("sound_ecu_connection_yes_no_uri", def);

			def = ViewCarRingtoneManager.getAlarmUri(ViewCarRingtoneManager.APP_ECU_DISCONNECTED_SOUND_NAME, this);
			editor.putString("sound_ecu_disconnection_yes_no_name", ViewCarRingtoneManager.APP_ECU_DISCONNECTED_SOUND_NAME);
			editor.putString("sound_ecu_disconnection_yes_no_uri", def);

			// commit writes synchronously, so the seeded values are already readable when onResume
			// calls updateView right after onCreate.
			editor.commit();
		}
	}

	/**
	 * Rereads all nine _name entries every time, so a choice saved in the detail screen shows up
	 * as soon as the user comes back.
	 */
	private void updateView() {
		selectedSetSoundDoorCloseYesNo = mPublicPref.getString("sound_door_close_yes_no_name", null);
		selectedSetSoundDoorOpenYesNo = mPublicPref.getString("sound_door_open_yes_no_name", null);
		selectedSetSoundStopYesNo = mPublicPref.getString("sound_stop_yes_no_name", null);
		selectedSetSoundHealthOKYesNo = mPublicPref.getString("sound_health_ok_yes_no_name", null);
		selectedSetSoundHealthWarringYesNo = mPublicPref.getString("sound_health_trouble_yes_no_name", null);
		selectedSetSoundSosYesNo = mPublicPref.getString("sound_sos_yes_no_name", null);
		selectedSetSoundStartYesNo = mPublicPref.getString("sound_start_yes_no_name", null);
		selectedSetSoundECUConnectionYesNo = mPublicPref.getString("sound_ecu_connection_yes_no_name", null);
		selectedSetSoundECUDisconnectionYesNo = mPublicPref.getString("sound_ecu_disconnection_yes_no_name", null);

		setTextView(textSetSoundDoorOff, selectedSetSoundDoorCloseYesNo);
		setTextView(textSetSoundDoorOn, selectedSetSoundDoorOpenYesNo);
		setTextView(textSetSoundHealthcheckOk, selectedSetSoundHealthOKYesNo);
		setTextView(textSetSoundHealthcheckWarring, selectedSetSoundHealthWarringYesNo);
		setTextView(textSetSoundSos, selectedSetSoundSosYesNo);
		setTextView(textSetSoundStart, selectedSetSoundStartYesNo);
		setTextView(textSetSoundStop, selectedSetSoundStopYesNo);
		setTextView(textSetSoundECUConnection, selectedSetSoundECUConnectionYesNo);
		setTextView(textSetSoundECUDisconnection, selectedSetSoundECUDisconnectionYesNo);
	}

	/**
	 * A null name shows the text_disable string instead of a blank label; the detail screen's
	 * not-using row passes its label text as the name rather than null, so that text is what
	 * appears for it.
	 */
	private void setTextView(TextView textView, String selected) {
		if (selected != null) {
			textView.setText(selected);
		} else {
			textView.setText(R.string.text_disable);
		}
	}

	@Override
	public void onClick(View v) {
		// Each event button maps to its preference base key; btn_confirm closes the screen and any
		// other id is ignored.
		switch (v.getId()) {
		case R.id.btn_confirm:
			finish();
			break;
		case R.id.button_set_sound_start:
			openSettingSoundDetail(SET_SOUND_START_YES_NO);
			break;
		case R.id.button_set_sound_stop:
			openSettingSoundDetail(SET_SOUND_STOP_YES_NO);
			break;
		case R.id.button_set_sound_sos:
			openSettingSoundDetail(SET_SOUND_SOS_YES_NO);
			break;
		case R.id.button_set_sound_door_open:
			openSettingSoundDetail(SET_SOUND_DOOR_OPEN_YES_NO);
			break;
		case R.id.button_set_sound_door_close:
			openSettingSoundDetail(SET_SOUND_DOOR_CLOSE_YES_NO);
			break;
		case R.id.button_set_sound_healthcheck_ok:
			openSettingSoundDetail(SET_SOUND_HEALTH_OK_YES_NO);
			break;
		case R.id.button_set_sound_healthcheck_warring:
			openSettingSoundDetail(SET_SOUND_HEALTH_TROUBLE_YES_NO);
			break;
		case R.id.button_set_sound_ecu_connection:
			openSettingSoundDetail(SET_SOUND_ECU_CONNECTION_YES_NO);
			break;
		case R.id.button_set_sound_ecu_disconnection:
			openSettingSoundDetail(SET_SOUND_ECU_DISCONNECTION_YES_NO);
			break;
		default:
			break;
		}
	}

	/**
	 * Passes only the base key as request_key; V2SetSoundDetail appends _name and _uri to it when
	 * reading and saving.
	 */
	private void openSettingSoundDetail(String key) {
		Intent intent = new Intent(this, V2SetSoundDetail.class);
		intent.putExtra("request_key", key);
		startActivity(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Labels are refreshed here rather than in onCreate so that returning from the detail
		// screen shows the new pick; the analytics screen name sent afterwards is this class's
		// fully qualified name.
		updateView();

		String dTAG = getClass().getName();
		GoogleAnalyticsApplication application = (GoogleAnalyticsApplication) getApplication();
		Tracker mTracker = application.getDefaultTracker();
		mTracker.setScreenName(dTAG);
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());
	}
}
