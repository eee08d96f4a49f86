/*
 * Picker for one event's sound: it lists the device ringtones behind a leading not-using row,
 * checks the current choice, and on a tap saves that choice and plays a preview. The event comes
 * from the request_key extra, and the choice is stored under request_key plus _name and _uri in
 * the default preferences that V2SetSound reads. Playback starts on a worker thread. The ringtone
 * field, guarded by the activity's lock, marks which preview is current, so stale starts are
 * skipped and onPause can stop it.
 */
package kr.co.telvovo.viewcar.suz.corp.config;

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

public class V2SetSoundDetail extends FragmentActivity implements AdapterView.OnItemClickListener {

	private String TAG = "V2SetSoundDetail";
	private ListView alarmlistview;
	/**
	 * Titles shown in the list; index i matches alarmlistdata index i, with row 0 being the
	 * not-using entry.
	 */
	private ArrayList<String> list;
	private ArrayList<AlarmInfoDTO> alarmlistdata;
	CheckBoxListAdapter adapter;
	/**
	 * Preview that is playing or about to play; it is read and written only inside synchronized
	 * blocks on this activity.
	 */
	private Ringtone ringtone;
	private SharedPreferences mPublicPref;
	private String request_key;

	String alarmChoiceName = null;
	String alarmChoiceUri = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.v2_suz_set_sound_detail);

		list = getAlarmList();

		mPublicPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

		request_key = getIntent().getStringExtra("request_key");
		// Looks up the saved name among the titles; with no saved entry the default is the
		// not-using label, giving index 0. A seeded default name that matches no device ringtone
		// title gives -1, so row 0 is checked instead.
		int checkedIndex = list.indexOf(mPublicPref.getString(request_key + "_name", getString(R.string.not_using)));

		adapter = new CheckBoxListAdapter(this, R.layout.v2_suz_set_sound_detail_row, list);
		if (checkedIndex == -1) {
			adapter.setItemChecked(0);
		} else {
			adapter.setItemChecked(checkedIndex);
		}

		alarmlistview = (ListView) findViewById(R.id.alarm_list);
		alarmlistview.setAdapter(adapter);
		alarmlistview.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		alarmlistview.setOnItemClickListener(this);
	}

	@Override
	protected void onPause() {
		// Stops any preview when leaving; nulling the field also makes a playback thread that has
		// not yet run skip play.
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

		String dTAG = getClass().getName();
		GoogleAnalyticsApplication application = (GoogleAnalyticsApplication) getApplication();
		Tracker mTracker = application.getDefaultTracker();
		mTracker.setScreenName(dTAG);
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());
	}

	public ArrayList<String> getAlarmList() {
		alarmlistdata = new ArrayList<AlarmInfoDTO>();
		ArrayList<String> list = new ArrayList<String>();
		RingtoneManager rm = new RingtoneManager(getApplicationContext());
		rm.setType(RingtoneManager.TYPE_RINGTONE);
		Cursor alarmscursor = rm.getCursor();

		// Row 0 is the not-using entry with a null URI, added before the cursor loop so positions
		// line up with the adapter.
		alarmscursor.moveToFirst();
		AlarmInfoDTO notUsingItem = new AlarmInfoDTO();
		String title = getString(R.string.not_using);
		notUsingItem.setName(title);
		notUsingItem.setUri(null);
		alarmlistdata.add(notUsingItem);
		list.add(title);

		while (!alarmscursor.isAfterLast()) {
			AlarmInfoDTO ringtoneItem = new AlarmInfoDTO();
			title = alarmscursor.getString(RingtoneManager.TITLE_COLUMN_INDEX);
			// The playable URI is the cursor's base URI, a slash and the row id, e.g. base/42.
			String uri = alarmscursor.getString(RingtoneManager.URI_COLUMN_INDEX) + "/"
					+ alarmscursor.getString(RingtoneManager.ID_COLUMN_INDEX);
			ringtoneItem.setName(title);
			ringtoneItem.setUri(uri);
			alarmlistdata.add(ringtoneItem);
			list.add(title);
			alarmscursor.moveToNext();
		}
		alarmscursor.close();
		return list;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// position indexes alarmlistdata directly, relying on the list and the data sharing the
		// same order.
		alarmChoiceName = alarmlistdata.get(position).getName();
		alarmChoiceUri = alarmlistdata.get(position).getUri();
		Log.d(TAG, "alarmChoiceUri = " + alarmChoiceUri);
		// Saved before playback, so the choice persists even if the preview fails; a not-using
		// pick saves a null URI.
		savePref(alarmChoiceName, alarmChoiceUri);

		synchronized (this) {
			if (ringtone != null) {
				ringtone.stop();
			}
			ringtone = null;
		}

		// Clears every check and then marks only the tapped row's image.
		this.adapter.clearCheckAll();
		ImageView imageCheck = (ImageView) view.findViewById(R.id.image_check);
		this.adapter.setViewChecked(imageCheck, true);

		if (alarmChoiceUri != null) {
			Uri audioUri = Uri.parse(alarmChoiceUri);

			final Ringtone playing = RingtoneManager.getRingtone(getApplicationContext(), audioUri);
			synchronized (this) {
				ringtone = playing;
			}

			Thread thread = new Thread(new Runnable() {

				@Override
				public void run() {
					synchronized (V2SetSoundDetail.this) {
						// Plays only if no later tap or onPause has replaced the field; after two
						// quick taps, the first thread finds the second ringtone in the field and
						// skips.
						if (playing != null && playing == ringtone) {
							playing.play();
						}
					}
				}
			});
			thread.start();
		}
	}

	private void savePref(String value_name, String value_uri) {
		// Each value goes through its own editor obtained from mPublicPref.edit().
		Tools.saveDataToPreference(mPublicPref.edit(), request_key + "_name", value_name);
		Tools.saveDataToPreference(mPublicPref.edit(), request_key + "_uri", value_uri);
	}

	/**
	 * 알람정보를 담고있는 DTO 클래스
	 */
	class AlarmInfoDTO {

		public String name;
		/**
		 * Null for the not-using row, which is why onItemClick skips playback for it.
		 */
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
}
