/*
 * Settings screen for two parallel emergency cases, air and sos, each with toggles for sending to
 * 112 and 119, a chosen contact, an insurer and a message text, all kept in the private
 * preferences file named by SET_SOS_MAIN. onCreate binds the views and registers this activity as
 * both the click and the checked-change listener, and onResume calls update, which loads every
 * stored value into the views. Toggle changes are written back at once in onCheckedChanged, picked
 * contacts come back through onActivityResult, and the insurer dialog saves its own choice.
 * Because onActivityResult runs before onResume, a newly picked contact appears through the
 * following update call rather than being set on a view directly.
 */
package kr.co.telvovo.viewcar.suz.corp.config;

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

public class V2SetSosMain extends Activity implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {
	
	private final String TAG = V2SetSosMain.class.getSimpleName();
	
	/**
	 * Keys in the SET_SOS_MAIN preferences file, kept in air and sos pairs so the two cases never
	 * share a stored value. The two INSURANCE_INFO keys are used here only as prefixes:
	 * choiceInsuranceInfoDialog appends "_name" and "_phone", so SOS_INSURANCE_INFO becomes
	 * "sos_insurance_info_name" and "sos_insurance_info_phone", which equal
	 * SOS_INSURANCE_INFO_NAME and SOS_INSURANCE_INFO_PHONE that update reads back.
	 */
	public static final String AIR_MSG_TO_112 = "air_msg_to_112";
	public static final String AIR_MSG_TO_119 = "air_msg_to_119";
	public static final String SOS_MSG_TO_112 = "sos_msg_to_112";
	public static final String SOS_MSG_TO_119 = "sos_msg_to_119";
	public static final String AIR_APPOINTED_CHECK = "air_appointed_check";
	public static final String SOS_APPOINTED_CHECK = "sos_appointed_check";
	public static final String AIR_APPOINTED_INFO = "air_phone_number";
	public static final String SOS_APPOINTED_INFO = "sos_phone_number";
	public static final String AIR_APPOINTED_INFO_NAME = "air_phone_user_name";
	public static final String SOS_APPOINTED_INFO_NAME = "sos_phone_name";
	public static final String AIR_INSURANCE_CHECK = "air_insurance_check";
	public static final String SOS_INSURANCE_CHECK = "sos_insurance_check";
	public static final String SOS_INSURANCE_INFO = "sos_insurance_info";
	public static final String AIR_INSURANCE_INFO = "air_insurance_info";
	public static final String SOS_INSURANCE_INFO_NAME = "sos_insurance_info_name";
	public static final String AIR_INSURANCE_INFO_NAME = "air_insurance_info_name";
	public static final String SOS_INSURANCE_INFO_PHONE = "sos_insurance_info_phone";
	public static final String AIR_INSURANCE_INFO_PHONE = "air_insurance_info_phone";
	public static final String SOS_SEND_MSG_CONTENT = "sos_send_msg_content";
	public static final String AIR_SEND_MSG_CONTENT = "air_send_msg_content";
	public static final String SET_SOS_MAIN = "setsosmain";

	private ToggleButton toggleAirMsgTo112;
	private ToggleButton toggleAirMsgTo119;
	private ToggleButton toggleSosMsgTo112;
	private ToggleButton toggleSosMsgTo119;
	private TextView textAirAppointedTelCount;
	private TextView textSosAppointedTelCount;
	private TextView textAirInsuranceName;
	private TextView textSosInsuranceName;
	private TextView textAirSendMessageDetail;
	private TextView textSosSendMessageDetail;
	
	/**
	 * Opened once in onCreate; the same editor serves every write in this activity, and each write
	 * ends with commit, which stores synchronously before returning.
	 */
	SharedPreferences sPref;
	SharedPreferences.Editor editor;

	/**
	 * Request codes passed to startActivityForResult so that onActivityResult can tell whether a
	 * picked contact belongs to the air case or the sos case.
	 */
	protected static final int PICK_CONTACT_AIRBAG_REQUEST = 1;
	protected static final int PICK_CONTACT_SOS_REQUEST = 2;
	
	public EditText input;
	
	/**
	 * 다이얼로그에서 선택된 보험사 이름과 전화번호.
	 */
	private String selectedInsualanceName;
	private String selectedInsualancePhoneNumber;

	private ListView listView;

	private int mPadding = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.v2_suz_set_sos);

		// The preferences and editor must exist before the toggles get their listener, since
		// onCheckedChanged writes through editor as soon as any toggle changes.
		sPref = getSharedPreferences(SET_SOS_MAIN, MODE_PRIVATE);
		editor = sPref.edit();
		
		toggleAirMsgTo112 = (ToggleButton) findViewById(R.id.toggle_air_msg_to_112);
		toggleAirMsgTo119 = (ToggleButton) findViewById(R.id.toggle_air_msg_to_119);
		textAirAppointedTelCount = (TextView) findViewById(R.id.text_air_appointed_tel_count);
		textAirInsuranceName = (TextView) findViewById(R.id.text_air_insurance_name);
		textAirSendMessageDetail = (TextView) findViewById(R.id.text_air_send_message_detail);
	    // Each button id is registered with this activity as its listener, so taps arrive in
	    // onClick, while the toggles report to onCheckedChanged instead.
	    Tools.setOnClickListener(this, R.id.button_air_appointed_tel_count, this);
	    Tools.setOnClickListener(this, R.id.button_air_insurance_name, this);
	    Tools.setOnClickListener(this, R.id.button_air_send_message_detail, this);
	    
		toggleAirMsgTo112.setOnCheckedChangeListener(this);
		toggleAirMsgTo119.setOnCheckedChangeListener(this);
		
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
		
		// Reloading here rather than in onCreate also refreshes the contact text after the picker
		// returns, because onActivityResult only writes preferences.
		update();
		
		// This local TAG shadows the field and holds the fully qualified class name, which is sent
		// as the analytics screen name on every resume.
		String TAG = getClass().getName();
		GoogleAnalyticsApplication application = (GoogleAnalyticsApplication) getApplication();
		Tracker mTracker = application.getDefaultTracker();
		mTracker.setScreenName(TAG);
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());
		
	}
	
	/**
	 * Copies each stored value into its view, falling back to defaults for anything never saved:
	 * toggles on, an empty insurer and contact, and a default message for each case.
	 */
	private void update() {
		if(sPref != null){
	    	// setChecked fires onCheckedChanged whenever the state changes, so loading a value
	    	// also writes it back through the editor. All four toggles default to on, as V2SOSMain
	    	// sends to them.
	    	toggleAirMsgTo112.setChecked(sPref.getBoolean(AIR_MSG_TO_112, true));
	    	toggleAirMsgTo119.setChecked(sPref.getBoolean(AIR_MSG_TO_119, true));
	    	// With nothing saved, the insurer line is only the joining space; the insurance dialog
	    	// always saves the name and number together.
	    	textAirInsuranceName.setText(sPref.getString(AIR_INSURANCE_INFO_NAME, "") + " " + sPref.getString(AIR_INSURANCE_INFO_PHONE, ""));
			// The name and the number go on separate lines; the number is passed through
			// Tools.addHyphenToPhoneNumer for display, and the stored value is only read here.
			textAirAppointedTelCount.setText(sPref.getString(AIR_APPOINTED_INFO_NAME, "") + "\n" + Tools.addHyphenToPhoneNumer(sPref.getString(AIR_APPOINTED_INFO, "")));
			textAirSendMessageDetail.setText(sPref.getString(AIR_SEND_MSG_CONTENT, "차량사고"));
			
	    	
	    	toggleSosMsgTo112.setChecked(sPref.getBoolean(SOS_MSG_TO_112, true));
	    	toggleSosMsgTo119.setChecked(sPref.getBoolean(SOS_MSG_TO_119, true));
	    	textSosInsuranceName.setText(sPref.getString(SOS_INSURANCE_INFO_NAME, "") + " " + sPref.getString(SOS_INSURANCE_INFO_PHONE, ""));
	    	textSosAppointedTelCount.setText(sPref.getString(SOS_APPOINTED_INFO_NAME, "") + "\n" + Tools.addHyphenToPhoneNumer(sPref.getString(SOS_APPOINTED_INFO, "")));
	    	textSosSendMessageDetail.setText(sPref.getString(SOS_SEND_MSG_CONTENT, getString(R.string.sos_calling)));
		}
	}

	@Override
	public void onClick(View view) {
		// Each button opens the editor for its own case; the air and sos branches differ only in
		// the key, request code or view they pass.
		switch (view.getId()) {
			case R.id.button_sos_insurance_name :
				choiceInsuranceInfoDialog(SOS_INSURANCE_INFO, textSosInsuranceName);
				break;
			case R.id.button_sos_appointed_tel_count :
				pickContact(PICK_CONTACT_SOS_REQUEST);
				break;
			case R.id.button_sos_send_message_detail :
				// The view, the preferences and the SOS_SEND_MSG_CONTENT key are all handed to
				// Tools.inputDialog; this activity writes no message text itself.
				Tools.inputDialog(V2SetSosMain.this, textSosSendMessageDetail, R.string.text_send_text, R.string.text_send_text_input, sPref, SOS_SEND_MSG_CONTENT, "string");
				break;
			case R.id.button_air_insurance_name :
				choiceInsuranceInfoDialog(AIR_INSURANCE_INFO, textAirInsuranceName);
				break;
			case R.id.button_air_appointed_tel_count :
				pickContact(PICK_CONTACT_AIRBAG_REQUEST);
				break;
			case R.id.button_air_send_message_detail :
				Tools.inputDialog(V2SetSosMain.this, textAirSendMessageDetail, R.string.text_send_text, R.string.text_send_text_input, sPref, AIR_SEND_MSG_CONTENT, "string");
				break;
			default :
				break;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton button, boolean isCheck) {
		// Each toggle id maps to its own key, and every change is committed immediately instead of
		// being saved when the screen is left.
		switch (button.getId()) {
			case R.id.toggle_sos_msg_to_112 :
				editor.putBoolean(SOS_MSG_TO_112, isCheck);
				editor.commit();
				break;
			case R.id.toggle_sos_msg_to_119 :
				editor.putBoolean(SOS_MSG_TO_119, isCheck);
				editor.commit();
				break;
			case R.id.toggle_air_msg_to_112 :
				editor.putBoolean(AIR_MSG_TO_112, isCheck);
				editor.commit();
				break;
			case R.id.toggle_air_msg_to_119 :
				editor.putBoolean(AIR_MSG_TO_119, isCheck);
				editor.commit();
				break;
			default :
				break;
		}
		LogMgt.debug("check", "onCheckChanged");
	}
	
	/**
	 * The request code comes back unchanged in onActivityResult, where it selects the air or the
	 * sos keys for the picked contact.
	 */
	private void pickContact(int request_code){
		Intent pickContactIntent = new Intent(Intent.ACTION_PICK, Uri.parse("content://contacts"));
		pickContactIntent.setType(Phone.CONTENT_TYPE); // Show user only contacts w/ phone numbers
		startActivityForResult(pickContactIntent, request_code);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// A cancelled pick returns a result other than RESULT_OK, so the previously stored contact
		// is kept.
		if (resultCode == RESULT_OK) {
			ContactUserInfo userInfo;
			switch(requestCode){
				case PICK_CONTACT_AIRBAG_REQUEST :
					userInfo = readPhoneNumberFromContactData(intent);
					// A null userInfo means reading the contact failed, so the earlier contact
					// stays stored and no commit happens.
					if(userInfo != null){
						editor.putString(AIR_APPOINTED_INFO, userInfo.getPhoneNumber());
						editor.putString(AIR_APPOINTED_INFO_NAME, userInfo.getName());
						editor.commit();
					}
					break;
				case PICK_CONTACT_SOS_REQUEST :
					userInfo = readPhoneNumberFromContactData(intent);
					
					if(userInfo != null){
						editor.putString(SOS_APPOINTED_INFO, userInfo.getPhoneNumber());
						editor.putString(SOS_APPOINTED_INFO_NAME, userInfo.getName());
						editor.commit();
					}
					break;
			}
		}
	}

	/**
	 * This returns null when reading fails. When the query yields no cursor, the returned object's
	 * name and number are left unset.
	 */
	private ContactUserInfo readPhoneNumberFromContactData(Intent intent){
		
		ContactUserInfo user = new ContactUserInfo();
		
		Uri contactInfo = intent.getData();
		// Only the number and the display name of the picked row are requested; projection[0] and
		// projection[1] are reused below to find their column indexes.
		String[] projection = new String[] { Phone.NUMBER, Phone.DISPLAY_NAME };
		Cursor cursor = getContentResolver().query(contactInfo, projection, null, null, null);
		String phoneNumber = null;
		String phoneName = null;
		
		if (cursor != null) {
			// If moveToFirst finds no row, the getString calls throw and the catch returns null in
			// place of a half-filled object.
			cursor.moveToFirst();
			int phoneColumn = cursor.getColumnIndex(projection[0]);
			int nameColumn = cursor.getColumnIndex(projection[1]);
			try {
				phoneNumber = cursor.getString(phoneColumn);
				phoneName = cursor.getString(nameColumn);
				user.setName(phoneName);
				user.setPhoneNumber(phoneNumber);
			} catch (Exception e) {
				e.printStackTrace();
				user = null;
			} finally {
				// The cursor is closed on both the success path and the failure path.
				cursor.close();
			}
		}
	
		return user;
	}
	
	/**
	 * Shows the insurer list for one case; keyValue is that case's INSURANCE_INFO prefix, and v is
	 * the TextView updated after a selection is saved.
	 */
	private void choiceInsuranceInfoDialog(final String keyValue, final View v) {
		
		final TextView infoView = (TextView) v;
		selectedInsualanceName = null;
		selectedInsualancePhoneNumber = null;
		
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.alram_custom_dialog, (ViewGroup) findViewById(R.id.layout_root));

		// The display labels come from two single strings, while the phone numbers come from the
		// insulance_phones array, matched to the labels by index.
		String[] names = { getResources().getString(R.string.array_huyndai_insurance), getResources().getString(R.string.array_lig_insurance)};
		String[] phoneNumbers = getResources().getStringArray(R.array.insulance_phones);
		
		// This aliases names rather than copying it, so names itself is rewritten into "name:
		// phone" entries. Only the first two entries are built, which requires insulance_phones to
		// have at least two items.
		String[] insulanceArray = names;
		insulanceArray[0] = names[0] + ": "+ phoneNumbers[0];
		insulanceArray[1] = names[1] + ": "+ phoneNumbers[1];
			
		// This stores whatever the item listener last recorded. The selected fields are cleared
		// when this dialog opens, so nothing is stored if no entry was tapped in it.
		Tools.ListDialogOnClickListener noClickListener = new Tools.ListDialogOnClickListener() {
			@Override
			public void onClick(View v, ListView listview) {
				if (selectedInsualanceName == null) {
					return;
				}
				editor.putString(keyValue + "_name", selectedInsualanceName);
				editor.putString(keyValue + "_phone", selectedInsualancePhoneNumber);
				editor.commit();
				// The view is set here because update only runs on resume; the text has the same
				// "name phone" form that update builds from these two keys.
				infoView.setText(selectedInsualanceName + " " + selectedInsualancePhoneNumber);
			}
		};
		
		AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The saved name is looked up by position in insulance_names rather than taken
				// from the shown label, so tapping position 0 stores insulance_names[0] together
				// with insulance_phones[0].
				selectedInsualanceName = getResources().getStringArray(R.array.insulance_names)[position];
				selectedInsualancePhoneNumber = getResources().getStringArray(R.array.insulance_phones)[position];
			} 
		};

		// itemClickListener only records the tapped row, and noClickListener, passed last, does
		// the saving, so the two share the selected fields of this activity.
		Tools.showListYesNoDialog(this, R.string.text_insulance_select, R.string.cancel, R.string.confirm, insulanceArray, -1, itemClickListener, null, noClickListener);
		
	}
	
}
