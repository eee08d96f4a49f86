/*
 * Activity that edits two groups of emergency settings, emergency notification (SOS_* keys) and
 * airbag (AIR_* keys), and keeps them in the private SharedPreferences file named by SET_SOS_MAIN.
 * onCreate binds the views and registers this object as click and toggle listener, and onResume
 * calls update to copy the stored values into the views. A toggle change is committed at once in
 * onCheckedChanged. Buttons open the contact picker, whose result is saved in onActivityResult, an
 * insurer list dialog or a text input dialog. The single editor and the two selected-insurer
 * fields are state shared across these callbacks.
 */
package kr.co.telvovo.viewcar.suz.ind.config;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import kr.co.telvovo.viewcar.LogMgt;
import kr.co.telvovo.viewcar.R;
import kr.co.telvovo.viewcar.tools.GoogleAnalyticsApplication;
import kr.co.telvovo.viewcar.tools.Tools;

/**
 * 긴급 통보 및 에어백 설정 화면
 */
public class V2SetSosMain extends Activity implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {
	
	private final String TAG = V2SetSosMain.class.getSimpleName();

	private int mPadding = 0;

	SharedPreferences sPref;
	/**
	 * Created once in onCreate from sPref and reused by every write in this class; each write ends
	 * with commit, which stores synchronously.
	 */
	SharedPreferences.Editor editor;
	private ToggleButton toggleSosMsgTo112;
	private ToggleButton toggleSosMsgTo119;
	private TextView textSosAppointedTelCount;
	private TextView textSosInsuranceName;
	private TextView textSosSendMessageDetail;
	private ToggleButton toggleAirMsgTo112;
	private ToggleButton toggleAirMsgTo119;
	private TextView textAirAppointedTelCount;
	private TextView textAirInsuranceName;
	private TextView textAirSendMessageDetail;
	
	/**
	 * Name of the preference file, opened with MODE_PRIVATE; the keys below name entries inside
	 * it.
	 */
	public static final String SET_SOS_MAIN = "setsosmain";
	public static final String SOS_MSG_TO_112 = "sos_msg_to_112";
	public static final String SOS_MSG_TO_119 = "sos_msg_to_119";
	public static final String SOS_APPOINTED_INFO = "sos_phone_number";
	public static final String SOS_APPOINTED_INFO_NAME = "sos_phone_name";
	public static final String SOS_INSURANCE_INFO = "sos_insurance_info";
	/**
	 * Built by suffix, giving "sos_insurance_info_name"; choiceInsuranceInfoDialog rebuilds the
	 * same string as key + "_name", so the two must stay in step.
	 */
	public static final String SOS_INSURANCE_INFO_NAME = SOS_INSURANCE_INFO+"_name";
	public static final String SOS_INSURANCE_INFO_PHONE = SOS_INSURANCE_INFO+"_phone";
	public static final String SOS_SEND_MSG_CONTENT = "sos_send_msg_content";
	public static final String SOS_APPOINTED_CHECK = "sos_appointed_check";
	public static final String SOS_INSURANCE_CHECK = "sos_insurance_check";
	public static final String AIR_MSG_TO_112 = "air_msg_to_112";
	public static final String AIR_MSG_TO_119 = "air_msg_to_119";
	public static final String AIR_APPOINTED_INFO = "air_phone_number";
	/**
	 * Its text differs from the SOS counterpart ("sos_phone_name"), so an AIR key cannot be
	 * derived from an SOS key by swapping the prefix.
	 */
	public static final String AIR_APPOINTED_INFO_NAME = "air_phone_user_name";
	public static final String AIR_INSURANCE_INFO = "air_insurance_info";
	public static final String AIR_INSURANCE_INFO_NAME = AIR_INSURANCE_INFO+"_name";
	public static final String AIR_INSURANCE_INFO_PHONE = AIR_INSURANCE_INFO+"_phone";
	public static final String AIR_SEND_MSG_CONTENT = "air_send_msg_content";
	public static final String AIR_APPOINTED_CHECK = "air_appointed_check";
	public static final String AIR_INSURANCE_CHECK = "air_insurance_check";
	
	
	
	
	
	
	
	public EditText input;
	public TextView targetTextView;
	public String mPreferKey;
	
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.v2_suz_set_sos);
		
		sPref = getSharedPreferences(SET_SOS_MAIN, Activity.MODE_PRIVATE);
		editor = sPref.edit();
		
		/* 에어백 설정 */
		toggleAirMsgTo112 = (ToggleButton) findViewById(R.id.toggle_air_msg_to_112);
		toggleAirMsgTo119 = (ToggleButton) findViewById(R.id.toggle_air_msg_to_119);
		
		textAirAppointedTelCount = (TextView) findViewById(R.id.text_air_appointed_tel_count);
		textAirInsuranceName = (TextView) findViewById(R.id.text_air_insurance_name);
		textAirSendMessageDetail = (TextView) findViewById(R.id.text_air_send_message_detail);
		
		// Clicks on these button ids arrive in onClick, which dispatches on the view id.
		Tools.setOnClickListener(this, R.id.button_air_appointed_tel_count, this);
		Tools.setOnClickListener(this, R.id.button_air_insurance_name, this);
		Tools.setOnClickListener(this, R.id.button_air_send_message_detail, this);
		
		// Toggle changes arrive in onCheckedChanged, which stores the new state under the matching
		// key.
		toggleAirMsgTo112.setOnCheckedChangeListener(this);
		toggleAirMsgTo119.setOnCheckedChangeListener(this);
		
		/* 긴급 통보 설정 */
		toggleSosMsgTo112 = (ToggleButton) findViewById(R.id.toggle_sos_msg_to_112);
		toggleSosMsgTo119 = (ToggleButton) findViewById(R.id.toggle_sos_msg_to_119);
		
		textSosAppointedTelCount = (TextView) findViewById(R.id.text_sos_appointed_tel_count);
		textSosInsuranceName = (TextView) findViewById(R.id.text_sos_insurance_name);
		textSosSendMessageDetail = (TextView) findViewById(R.id.text_sos_send_message_detail);
		
		Tools.setOnClickListener(this, R.id.button_sos_appointed_tel_count, this);
		Tools.setOnClickListener(this, R.id.button_sos_insurance_name, this);
		Tools.setOnClickListener(this, R.id.button_sos_send_message_detail, this);
		
		toggleSosMsgTo112.setOnCheckedChangeListener(this);
		toggleSosMsgTo119.setOnCheckedChangeListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Runs on every resume. Android delivers onActivityResult before onResume, so a contact
		// just picked is already committed when update reads it back.
		update();
		
		/* google-analytics */
		String dTAG = this.getClass().getName();
		GoogleAnalyticsApplication application = (GoogleAnalyticsApplication) getApplication();
		Tracker mTracker = application.getDefaultTracker();
		mTracker.setScreenName(dTAG);
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());
	}
	
	
	/* 화면에 데이터 반영 */
	private void update(){
		if (sPref != null) {
			// An unset key shows the toggle on, as V2SOSMain sends to it. The listeners are
			// attached in onCreate, so if a stored value differs from a toggle's current state,
			// setChecked fires onCheckedChanged and writes that value back.
			toggleAirMsgTo112.setChecked(sPref.getBoolean(AIR_MSG_TO_112, true));
			toggleAirMsgTo119.setChecked(sPref.getBoolean(AIR_MSG_TO_119, true));
			// Insurer name and phone joined by a space; with nothing saved the view shows a single
			// space.
			textAirInsuranceName.setText(sPref.getString(AIR_INSURANCE_INFO_NAME, "") + " " + sPref.getString(AIR_INSURANCE_INFO_PHONE, ""));
			// Contact name on the first line and the hyphenated number on the second.
			textAirAppointedTelCount.setText(sPref.getString(AIR_APPOINTED_INFO_NAME, "") + "\n" + Tools.addHyphenToPhoneNumer(sPref.getString(AIR_APPOINTED_INFO, "")));
		
			// The airbag message defaults to a literal string, while the SOS message below
			// defaults to the R.string.sos_calling resource.
			textAirSendMessageDetail.setText(sPref.getString(AIR_SEND_MSG_CONTENT, "차량사고"));


			// 문자전송 및 통보
			toggleSosMsgTo112.setChecked(sPref.getBoolean(SOS_MSG_TO_112, true));
			toggleSosMsgTo119.setChecked(sPref.getBoolean(SOS_MSG_TO_119, true));
			
			textSosInsuranceName.setText(sPref.getString(SOS_INSURANCE_INFO_NAME, "") + " " + sPref.getString(SOS_INSURANCE_INFO_PHONE, ""));
			textSosAppointedTelCount.setText(sPref.getString(SOS_APPOINTED_INFO_NAME, "") + "\n" + Tools.addHyphenToPhoneNumer(sPref.getString(SOS_APPOINTED_INFO, "")));
			textSosSendMessageDetail.setText(sPref.getString(SOS_SEND_MSG_CONTENT, getString(R.string.sos_calling)));

		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		/* 긴급 통보 설정 */
		case R.id.button_sos_insurance_name:
			choiceInsuranceInfoDialog(SOS_INSURANCE_INFO, textSosInsuranceName);
			break;
			
		case R.id.button_sos_appointed_tel_count:
			// The request code tells onActivityResult which group's keys receive the picked
			// contact.
			pickContact(PICK_CONTACT_SOS_REQUEST);
			break;
			
		case R.id.button_sos_send_message_detail:
			// The dialog gets the target view, the preferences and the key, and update later reads
			// the message back under the same key.
			Tools.inputDialog(V2SetSosMain.this, textSosSendMessageDetail, R.string.text_send_text, R.string.text_send_text_input, sPref, SOS_SEND_MSG_CONTENT, "string");
			break;
			
			
		/* 에어백 설정 */
		case R.id.button_air_insurance_name:
			choiceInsuranceInfoDialog(AIR_INSURANCE_INFO, textAirInsuranceName);
			break;
			
		 case R.id.button_air_appointed_tel_count:
			 pickContact(PICK_CONTACT_AIRBAG_REQUEST);
			 break;
			 
		case R.id.button_air_send_message_detail:
			Tools.inputDialog(V2SetSosMain.this, textAirSendMessageDetail, R.string.text_send_text, R.string.text_send_text_input, sPref, AIR_SEND_MSG_CONTENT, "string");
			break;
		}
	}
	
	/* 긴급 통보 및 에어백 설정 Button EventListener */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

		// Only the four toggle ids write anything; any other id just reaches the log call. This
		// also runs when update calls setChecked with a value different from the toggle's current
		// state.
		switch (buttonView.getId()) {

		/* 긴급 통보 설정 */
		case R.id.toggle_sos_msg_to_112:
			editor.putBoolean(SOS_MSG_TO_112, isChecked);
			editor.commit();
			break;
			
			
		case R.id.toggle_sos_msg_to_119:
			editor.putBoolean(SOS_MSG_TO_119, isChecked);
			editor.commit();
			break;

			

		/* 에어백 설정 */
		case R.id.toggle_air_msg_to_112:	
			editor.putBoolean(AIR_MSG_TO_112, isChecked);
			editor.commit();
			break;
			
		case R.id.toggle_air_msg_to_119:
			editor.putBoolean(AIR_MSG_TO_119, isChecked);
			editor.commit();
			break;	
		}
		
		LogMgt.debug("check", "onCheckChanged");
	}

	/** 전화번호 선택 */
	protected static final int PICK_CONTACT_AIRBAG_REQUEST =  1; 
	protected static final int PICK_CONTACT_SOS_REQUEST =  2; 

	private void pickContact(int requestType) {
		// The phone_v2 type makes the picker list phone entries, so the returned URI points at a
		// phone row and can be queried for Phone.NUMBER and Phone.DISPLAY_NAME.
		Intent i = new Intent(Intent.ACTION_PICK, Uri.parse("content://contacts"));
		i.setType("vnd.android.cursor.dir/phone_v2");
		startActivityForResult(i, requestType);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled pick (any code other than RESULT_OK) leaves both groups untouched.
		if (resultCode == Activity.RESULT_OK) {
			ContactUserInfo info;

			switch (requestCode) {
			case PICK_CONTACT_AIRBAG_REQUEST:
				info = readPhoneNumberFromContactData(data);
				// readPhoneNumberFromContactData returns null when the read fails, so the saved
				// contact is kept.
				if (info != null) {
					editor.putString(AIR_APPOINTED_INFO, info.getPhoneNumber());
					editor.putString(AIR_APPOINTED_INFO_NAME, info.getName());
					editor.commit();
				}
				break;

			case PICK_CONTACT_SOS_REQUEST:
				info = readPhoneNumberFromContactData(data);
				if (info != null) {
					editor.putString(SOS_APPOINTED_INFO, info.getPhoneNumber());
					editor.putString(SOS_APPOINTED_INFO_NAME, info.getName());
					editor.commit();
				}
				break;
			}
		}
	}

	/**
	 * Reads the number and display name from the picked phone row. When the query returns a null
	 * cursor, the new object is returned without setName or setPhoneNumber having been called.
	 */
	private ContactUserInfo readPhoneNumberFromContactData(Intent f) {
		ContactUserInfo info = new ContactUserInfo();

		Uri contact = f.getData();

		String[] projection = new String[] { Phone.NUMBER, Phone.DISPLAY_NAME };
		Cursor c = getContentResolver().query(contact, projection, null, null, null);
		int column = -1;
		int nameColumn = -1;

		String number = "";
		String name = "";
		if (c != null) {
			// The result of moveToFirst is not checked. On an empty cursor or a missing column,
			// getString throws and the catch below makes the result null.
			c.moveToFirst();
			column = c.getColumnIndex(Phone.NUMBER);
			nameColumn = c.getColumnIndex(Phone.DISPLAY_NAME);
			try {
				number = c.getString(column); // 선택한 전화번호
				name = c.getString(nameColumn); // 선택한 전화번호의 이름
				info.setName(name);
				info.setPhoneNumber(number);
			} catch (Exception e) {
				e.printStackTrace();
				info = null;
			} finally {
				// Closes the cursor on both the success path and the exception path.
				c.close();
			}
		}

		return info;
	}
	
	/**
	 * Written by the list item listener and read by the confirm listener of the same dialog; both
	 * are reset to null each time a dialog opens.
	 */
	private String selectedInsualanceName;
	private String selectedInsualancePhoneNumber;
	private void choiceInsuranceInfoDialog(String key, View v) {
		// Final copies so the anonymous listeners below can capture the key and the view.
		final String keyValue = key;
		final TextView infoView = (TextView) v;
		selectedInsualanceName = null;
		selectedInsualancePhoneNumber = null;
		
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.alram_custom_dialog, (ViewGroup) findViewById(R.id.layout_root));

		// Exactly two insurers are listed, so only indexes 0 and 1 of the phone array are read
		// here.
		String[] names = {getResources().getString(R.string.array_huyndai_insurance), getResources().getString(R.string.array_lig_insurance)};
		String[] phoneNumbers = getResources().getStringArray(R.array.insulance_phones);
		
		// This is the same array object as names, so names is overwritten in place. Each entry
		// becomes a label such as names[0] + ": " + phoneNumbers[0].
		String[] insulanceArray = names;
		insulanceArray[0] = names[0] + ": " + phoneNumbers[0];
		insulanceArray[1] = names[1] + ": " + phoneNumbers[1];

		Tools.ListDialogOnClickListener noClickListener = new Tools.ListDialogOnClickListener() {
			@Override
			public void onClick(View v, ListView listView) {
				// The key is rebuilt as key + "_name" / "_phone", which must match the
				// *_INSURANCE_INFO_NAME and *_INSURANCE_INFO_PHONE constants. The selection fields
				// are cleared when the dialog opens, so this writes only an item tapped in this
				// dialog, and nothing when none was tapped.
				if (selectedInsualanceName == null || selectedInsualancePhoneNumber == null) {
					return;
				}
				editor.putString(keyValue+"_name", selectedInsualanceName);
				editor.putString(keyValue+"_phone", selectedInsualancePhoneNumber);
				editor.commit();
				
				// Updates the shown text directly, so it does not wait for the next update call.
				infoView.setText(selectedInsualanceName + " " + selectedInsualancePhoneNumber);
			}
		};
		
		AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The list position indexes R.array.insulance_names and R.array.insulance_phones.
				// The saved name therefore comes from that array, not from the R.string names used
				// to build the labels.
				selectedInsualanceName = getResources().getStringArray(R.array.insulance_names)[position];
				selectedInsualancePhoneNumber = getResources().getStringArray(R.array.insulance_phones)[position];
				
			}
		};

		Tools.showListYesNoDialog(this, R.string.text_insulance_select, R.string.cancel, R.string.confirm, insulanceArray, -1, itemClickListener, null, noClickListener);
	}
	
}
