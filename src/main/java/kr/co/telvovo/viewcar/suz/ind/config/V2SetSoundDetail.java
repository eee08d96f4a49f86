/*
 * Lets the user pick a device ringtone, or a "not using" entry, for the single event key passed in
 * the "request_key" extra. getAlarmList builds two parallel lists from RingtoneManager: display
 * names for the adapter and name/uri pairs, each with "not using" at index 0, so a list position
 * selects the same entry in both. A click saves the choice immediately under "<key>_name" and
 * "<key>_uri" and plays a preview. Clicks and onPause replace or stop that preview, and both reach
 * the shared ringtone field under synchronized(this).
 */
package kr.co.telvovo.viewcar.suz.ind.config;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;

import kr.co.telvovo.viewcar.R;
import kr.co.telvovo.viewcar.tools.GoogleAnalyticsApplication;
import kr.co.telvovo.viewcar.tools.Tools;

public class V2SetSoundDetail extends FragmentActivity implements
		AdapterView.OnItemClickListener {
	private String TAG = "V2SetSoundDetail";

	CheckBoxListAdapter adapter;
	private ListView alarmlistview;
	private ArrayList<String> list; // 알람 목록 이름
	private Ringtone ringtone;
	private SharedPreferences mPublicPref;
	private String request_key;

	/**
	 * Last chosen entry, set on each item click; a null uri means "not using".
	 */
	String alarmChoiceName = null;
	String alarmChoiceUri = null;

	// 알람간의 관리 위해 사용
	class AlarmInfoDTO {
		public String name;
		public String uri;

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getUri() {
			return uri;
		}

		public void setUri(String uri) {
			this.uri = uri;
		}

	}

	private ArrayList<AlarmInfoDTO> alarmlistdata;

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.v2_suz_set_sound_detail);
		list = getAlarmList();
		mPublicPref = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());

		request_key = this.getIntent().getStringExtra("request_key");
		// If no name is stored, this defaults to the "not using" text, which sits at index 0. A
		// stored name that is not a current ringtone title gives -1, and row 0 is checked instead.
		// indexOf returns the first match, so duplicate titles resolve to the earliest row.
		String currentName = mPublicPref.getString(request_key + "_name",
				getString(R.string.not_using));
		int currentChoiceItem = list.indexOf(currentName);

		adapter = new CheckBoxListAdapter(this,
				R.layout.v2_suz_set_sound_detail_row, list);
		adapter.setItemChecked(currentChoiceItem == -1 ? 0 : currentChoiceItem);

		alarmlistview = (ListView) findViewById(R.id.alarm_list);
		alarmlistview.setAdapter(adapter);
		alarmlistview.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		alarmlistview.setOnItemClickListener(this);
	}

	@Override
	protected void onPause() {
		// Stops any preview when leaving the screen. Nulling the field also keeps a preview thread
		// that has not started yet from playing, since that thread checks its tone against this
		// field.
		synchronized (this) {
			if (ringtone != null) {
				ringtone.stop();
			}
			ringtone = null;
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();

		String className = this.getClass().getName();
		GoogleAnalyticsApplication application = (GoogleAnalyticsApplication)getApplication();
		Tracker mTracker = application.getDefaultTracker();
		mTracker.setScreenName(className);
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());
	}
	
	public ArrayList<String> getAlarmList() {
		alarmlistdata = new ArrayList<AlarmInfoDTO>();

		ArrayList<String> list = new ArrayList<String>();

		RingtoneManager rm = new RingtoneManager(getApplicationContext());
		rm.setType(RingtoneManager.TYPE_RINGTONE);
		Cursor cursor = rm.getCursor();

		// On an empty cursor isAfterLast() is true at once, so the loop is skipped and the list
		// holds only "not using".
		cursor.moveToFirst();

		while (!cursor.isAfterLast()) {

			AlarmInfoDTO data = new AlarmInfoDTO();

			String notiName = cursor.getString(RingtoneManager.TITLE_COLUMN_INDEX);
			String notiUri = cursor.getString(RingtoneManager.URI_COLUMN_INDEX)
					+ "/" + cursor.getString(RingtoneManager.ID_COLUMN_INDEX);

			data.setName(notiName);
			data.setUri(notiUri);
			alarmlistdata.add(data);
			list.add(notiName);

			cursor.moveToNext();
		}

		cursor.close();

		// The "not using" entry is inserted at index 0 of both lists so positions stay aligned.
		AlarmInfoDTO data = new AlarmInfoDTO();
		String notUsing = getString(R.string.not_using);
		data.setName(notUsing);
		data.setUri(null);
		alarmlistdata.add(0, data);
		list.add(0, notUsing);

		return list;
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The position indexes alarmlistdata directly, which is valid only because it is aligned
		// with the adapter's name list.
		alarmChoiceName = alarmlistdata.get(position).getName();
		alarmChoiceUri = alarmlistdata.get(position).getUri();

		Log.d(TAG, "alarmChoiceUri = " + alarmChoiceUri);
		savePref(alarmChoiceName, alarmChoiceUri);

		synchronized (this) {
			if (ringtone != null) {
				ringtone.stop();
			}
			ringtone = null;
		}

		// Clears every row's check before marking the clicked row, so only one row is shown as
		// checked.
		adapter.clearCheckAll();
		ImageView iv = (ImageView) view.findViewById(R.id.image_check);
		adapter.setViewChecked(iv, true);

		if (alarmChoiceUri != null) {
			Uri alarm = Uri.parse(alarmChoiceUri);

			final Ringtone tone = RingtoneManager.getRingtone(getApplicationContext(),
					alarm);
			synchronized (this) {
				ringtone = tone;
			}

			// Playback runs off the UI thread. Under the lock, it plays only if this tone is still
			// the current one, so a later click or onPause silences a stale preview. A null from
			// getRingtone is skipped.
			new Thread(new Runnable() {
				@Override
				public void run() {
					synchronized (V2SetSoundDetail.this) {
						if (tone != null && tone == ringtone) {
							tone.play();
						}
					}
				}
			}).start();
		}
	}

	private void savePref(String value_name, String value_uri) {
		
		// Writes the same keys V2SetSound reads, so its labels pick up the choice on resume.
		Tools.saveDataToPreference(mPublicPref.edit(), request_key + "_name",
				value_name);
		
		Tools.saveDataToPreference(mPublicPref.edit(), request_key + "_uri",
				value_uri);
	}
}
