/*
 * Shows a settings screen that lists, for nine app and vehicle events, the name of the sound
 * chosen for each, and opens V2SetSoundDetail to change one of them. Each event is identified by a
 * preference key prefix, and its choice is stored under "<prefix>_name" and "<prefix>_uri" in the
 * default SharedPreferences. On first creation, onCreate seeds both entries for every event from
 * ViewCarRingtoneManager's bundled sounds. onResume re-reads the "_name" entries, so a choice
 * written by the detail screen under the same keys appears when the user comes back.
 */
package kr.co.telvovo.viewcar.suz.ind.config;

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

/**
 * Each click opens the detail screen with one key prefix, and the labels are refreshed from
 * preferences on every resume.
 */
public class V2SetSound extends FragmentActivity implements View.OnClickListener {

	/**
	 * These constants are key prefixes, not full keys: "_name" or "_uri" is appended before each
	 * read or write. The seeding block in onCreate spells the same full keys as literals, so
	 * renaming a constant also means changing those literals.
	 */
	public static final String SET_SOUND_START_YES_NO = "sound_start_yes_no";
	public static final String SET_SOUND_STOP_YES_NO = "sound_stop_yes_no";
	public static final String SET_SOUND_DOOR_OPEN_YES_NO = "sound_door_open_yes_no";
	public static final String SET_SOUND_DOOR_CLOSE_YES_NO = "sound_door_close_yes_no";
	public static final String SET_SOUND_HEALTH_TROUBLE_YES_NO = "sound_health_trouble_yes_no";
	public static final String SET_SOUND_HEALTH_OK_YES_NO = "sound_health_ok_yes_no";
	public static final String SET_SOUND_SOS_YES_NO = "sound_sos_yes_no";
	public static final String SET_SOUND_ECU_CONNECTION_YES_NO = "sound_ecu_connection_yes_no";
	public static final String SET_SOUND_ECU_DISCONNECTION_YES_NO = "sound_ecu_disconnection_yes_no";
	private final String TAG = "SetSound";

	private SharedPreferences mPublicPref;
	/**
	 * Holds the display names read by the last updateView call; they are used only to fill the
	 * labels.
	 */
	private String selectedSetSoundStartYesNo;
	private String selectedSetSoundStopYesNo;
	private String selectedSetSoundDoorOpenYesNo;
	private String selectedSetSoundDoorCloseYesNo;
	private String selectedSetSoundHealthOKYesNo;
	private String selectedSetSoundHealthWarringYesNo;
	private String selectedSetSoundSosYesNo;
	private String selectedSetSoundECUConnectionYesNo;
	private String selectedSetSoundECUDisconnectionYesNo;
	private TextView textSetSoundStart;
	private TextView textSetSoundStop;
	private TextView textSetSoundDoorOn;
	private TextView textSetSoundDoorOff;
	private TextView textSetSoundHealthcheckOk;
	private TextView textSetSoundHealthcheckWarring;
	private TextView textSetSoundSos;
	private TextView textSetSoundECUConnection;
	private TextView textSetSoundECUDisconnection;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.v2_suz_set_sound);

		mPublicPref = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());

		// The door "Off" label is bound to the door-close view, and the door "On" label to the
		// door-open view.
		textSetSoundDoorOff = (TextView) this
				.findViewById(R.id.text_set_sound_door_close);
		textSetSoundDoorOn = (TextView) this
				.findViewById(R.id.text_set_sound_door_open);
		textSetSoundHealthcheckOk = (TextView) this
				.findViewById(R.id.text_set_sound_healthcheck_ok);
		textSetSoundHealthcheckWarring = (TextView) this
				.findViewById(R.id.text_set_sound_healthcheck_warring);
		textSetSoundSos = (TextView) this.findViewById(R.id.text_set_sound_sos);
		textSetSoundStart = (TextView) this
				.findViewById(R.id.text_set_sound_start);
		textSetSoundStop = (TextView) this
				.findViewById(R.id.text_set_sound_stop);
		
		textSetSoundECUConnection = (TextView) this.findViewById(R.id.text_set_sound_ecu_connection);
		textSetSoundECUDisconnection = (TextView) this.findViewById(R.id.text_set_sound_ecu_disconnection);

		// Every event button routes its clicks to this activity's onClick, which chooses the key
		// prefix from the button id.
		Tools.setOnClickListener(this, R.id.button_set_sound_door_open, this);
		Tools.setOnClickListener(this, R.id.button_set_sound_door_close, this);
		Tools.setOnClickListener(this, R.id.button_set_sound_healthcheck_ok,
				this);
		Tools.setOnClickListener(this, R.id.button_set_sound_healthcheck_warring,
				this);
		Tools.setOnClickListener(this, R.id.button_set_sound_sos, this);
		Tools.setOnClickListener(this, R.id.button_set_sound_start, this);
		Tools.setOnClickListener(this, R.id.button_set_sound_stop, this);
		Tools.setOnClickListener(this, R.id.button_set_sound_ecu_connection, this);
		Tools.setOnClickListener(this, R.id.button_set_sound_ecu_disconnection, this);
		
		//default sound setting
		boolean set_sount_init = mPublicPref.getBoolean("set_sount_init", false);
		// Seeding runs only while the flag is false. The flag is set to true in the same commit,
		// so later choices made in the detail screen are not overwritten on the next launch. If
		// the flag is missing, any existing name and uri entries are replaced with the defaults.
		if(set_sount_init == false) {
			SharedPreferences.Editor editor = mPublicPref.edit();
			editor.putBoolean("set_sount_init", true);
			
			// Stores the bundled sound's name as the label and the URI string
			// ViewCarRingtoneManager returns for that name. The same pattern repeats for each of
			// the nine events.
			String defValue = ViewCarRingtoneManager.getAlarmUri(ViewCarRingtoneManager.APP_START_SOUND_NAME, this);
			editor.putString("sound_start_yes_no_name", ViewCarRingtoneManager.APP_START_SOUND_NAME);
			editor.putString("sound_start_yes_no_uri", defValue);
			
			defValue = ViewCarRingtoneManager.getAlarmUri(ViewCarRingtoneManager.APP_END_SOUND_NAME, this);
			editor.putString("sound_stop_yes_no_name", ViewCarRingtoneManager.APP_END_SOUND_NAME);
			editor.putString("sound_stop_yes_no_uri", defValue);
			
			defValue = ViewCarRingtoneManager.getAlarmUri(ViewCarRingtoneManager.APP_OPEN_SOUND_NAME, this);
			editor.putString("sound_door_open_yes_no_name", ViewCarRingtoneManager.APP_OPEN_SOUND_NAME);
			editor.putString("sound_door_open_yes_no_uri", defValue);
			
			defValue = ViewCarRingtoneManager.getAlarmUri(ViewCarRingtoneManager.APP_CLOSE_SOUND_NAME, this);
			editor.putString("sound_door_close_yes_no_name", ViewCarRingtoneManager.APP_CLOSE_SOUND_NAME);
			editor.putString("sound_door_close_yes_no_uri", defValue);
			
			defValue = ViewCarRingtoneManager.getAlarmUri(ViewCarRingtoneManager.APP_HEALTH_TROUBLE_SOUND_NAME, this);
			editor.putString("sound_health_trouble_yes_no_name", ViewCarRingtoneManager.APP_HEALTH_TROUBLE_SOUND_NAME);
			editor.putString("sound_health_trouble_yes_no_uri", defValue);
			
			defValue = ViewCarRingtoneManager.getAlarmUri(ViewCarRingtoneManager.APP_HEALTH_FINE_SOUND_NAME, this);
			editor.putString("sound_health_ok_yes_no_name", ViewCarRingtoneManager.APP_HEALTH_FINE_SOUND_NAME);
			editor.putString("sound_health_ok_yes_no_uri", defValue);
			
			defValue = ViewCarRingtoneManager.getAlarmUri(ViewCarRingtoneManager.APP_SOS_SOUND_NAME, this);
			editor.putString("sound_sos_yes_no_name", ViewCarRingtoneManager.APP_SOS_SOUND_NAME);
			editor.putString("sound_sos_yes_no_uri", defValue);
			
			defValue = ViewCarRingtoneManager.getAlarmUri(ViewCarRingtoneManager.APP_ECU_CONNECTED_SOUND_NAME, this);
			editor.putString("sound_ecu_connection_yes_no_name", ViewCarRingtoneManager.APP_ECU_CONNECTED_SOUND_NAME);
			editor.putString("sound_ecu_connection_yes_no_uri", defValue);
			
			defValue = ViewCarRingtoneManager.getAlarmUri(ViewCarRingtoneManager.APP_ECU_DISCONNECTED_SOUND_NAME, this);
			editor.putString("sound_ecu_disconnection_yes_no_name", ViewCarRingtoneManager.APP_ECU_DISCONNECTED_SOUND_NAME);
			editor.putString("sound_ecu_disconnection_yes_no_uri", defValue);
			
			// commit() writes synchronously. The updateView call in onResume, which follows
			// onCreate, therefore already reads the seeded names.
			editor.commit();
		}
	}

	/**
	 * Reads only the "_name" entry of each event and gets null when that key is absent. It runs
	 * from onResume, so labels also update after returning from the detail screen.
	 */
	private void updateView() {

		selectedSetSoundDoorCloseYesNo = mPublicPref.getString(
				SET_SOUND_DOOR_CLOSE_YES_NO + "_name", null);
		selectedSetSoundDoorOpenYesNo = mPublicPref.getString(
				SET_SOUND_DOOR_OPEN_YES_NO + "_name", null);
		selectedSetSoundStopYesNo = mPublicPref.getString(
				SET_SOUND_STOP_YES_NO + "_name", null);
		selectedSetSoundHealthOKYesNo = mPublicPref.getString(
				SET_SOUND_HEALTH_OK_YES_NO + "_name", null);
		selectedSetSoundHealthWarringYesNo = mPublicPref.getString(
				SET_SOUND_HEALTH_TROUBLE_YES_NO + "_name", null);
		selectedSetSoundSosYesNo = mPublicPref.getString(
				SET_SOUND_SOS_YES_NO + "_name", null);
		selectedSetSoundStartYesNo = mPublicPref.getString(
				SET_SOUND_START_YES_NO + "_name", null);
		
		selectedSetSoundECUConnectionYesNo = mPublicPref.getString(
				SET_SOUND_ECU_CONNECTION_YES_NO + "_name", null);
		selectedSetSoundECUDisconnectionYesNo = mPublicPref.getString(
				SET_SOUND_ECU_DISCONNECTION_YES_NO + "_name", null);


		// The health "OK" label shows the HEALTH_OK entry, while the "warring" label shows the
		// HEALTH_TROUBLE entry.
		setTextView(textSetSoundDoorOff, selectedSetSoundDoorCloseYesNo);
		setTextView(textSetSoundDoorOn, selectedSetSoundDoorOpenYesNo);
		setTextView(textSetSoundHealthcheckOk, selectedSetSoundHealthOKYesNo);
		setTextView(textSetSoundHealthcheckWarring,
				selectedSetSoundHealthWarringYesNo);
		setTextView(textSetSoundSos, selectedSetSoundSosYesNo);
		setTextView(textSetSoundStart, selectedSetSoundStartYesNo);
		setTextView(textSetSoundStop, selectedSetSoundStopYesNo);
		
		setTextView(textSetSoundECUConnection, selectedSetSoundECUConnectionYesNo);
		setTextView(textSetSoundECUDisconnection, selectedSetSoundECUDisconnectionYesNo);
	}

	/**
	 * A null name means nothing is stored for that event, and the label then falls back to the
	 * text_disable string. When "not using" was picked in the detail screen, that entry's text is
	 * stored as the name, so it is shown as-is.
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
		// Maps each button id to its event's key prefix. The healthcheck "warring" button maps to
		// HEALTH_TROUBLE, and ids not listed here are ignored.
		switch (v.getId()) {
		case R.id.btn_confirm:
			finish();
			break;
		case R.id.button_set_sound_start:
			this.openSettingSoundDetail(SET_SOUND_START_YES_NO);
			break;
		case R.id.button_set_sound_stop:
			this.openSettingSoundDetail(SET_SOUND_STOP_YES_NO);
			break;
		case R.id.button_set_sound_sos:
			this.openSettingSoundDetail(SET_SOUND_SOS_YES_NO);
			break;
		case R.id.button_set_sound_door_open:
			this.openSettingSoundDetail(SET_SOUND_DOOR_OPEN_YES_NO);
			break;
		case R.id.button_set_sound_door_close:
			this.openSettingSoundDetail(SET_SOUND_DOOR_CLOSE_YES_NO);
			break;
		case R.id.button_set_sound_healthcheck_ok:
			this.openSettingSoundDetail(SET_SOUND_HEALTH_OK_YES_NO);
			break;
		case R.id.button_set_sound_healthcheck_warring:
			this.openSettingSoundDetail(SET_SOUND_HEALTH_TROUBLE_YES_NO);
			break;
		case R.id.button_set_sound_ecu_connection:
			this.openSettingSoundDetail(SET_SOUND_ECU_CONNECTION_YES_NO);
			break;
		case R.id.button_set_sound_ecu_disconnection:
			this.openSettingSoundDetail(SET_SOUND_ECU_DISCONNECTION_YES_NO);
			break;
		}
	}

	/**
	 * The "request_key" extra is the only link to V2SetSoundDetail: it reads and writes
	 * "<key>_name" and "<key>_uri" under this prefix.
	 */
	private void openSettingSoundDetail(String key) {
		Intent intent = new Intent(this, V2SetSoundDetail.class);
		intent.putExtra("request_key", key);
		this.startActivity(intent);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Refreshes the labels before reporting the screen view, so changes from the detail screen
		// show as soon as this screen is visible again.
		updateView();
		// The analytics screen name is the fully qualified class name of this activity.
		String className = this.getClass().getName();
		GoogleAnalyticsApplication application = (GoogleAnalyticsApplication)getApplication();
		Tracker mTracker = application.getDefaultTracker();
		mTracker.setScreenName(className);
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());
	}
}
