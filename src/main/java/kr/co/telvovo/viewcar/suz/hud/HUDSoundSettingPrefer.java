package kr.co.telvovo.viewcar.suz.hud;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Map;

import kr.co.telvovo.viewcar.LogMgt;
import kr.co.telvovo.viewcar.R;

/**
 * One checkbox per alarm event. Tapping a checked box opens a notification sound chooser. The pick
 * is stored under the box key plus "_name" and "_uri", e.g. "sound_engine_name".
 */
public class HUDSoundSettingPrefer extends PreferenceActivity implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener{

	protected static final String dTAG = "HUDSoundSettingPrefer";
    public static final String OVER_SPEED_TRIGGER_POINT = "set_sound_speed";
    public static final String SOUND_OVER_SPEED = "sound_reference_speed";
    public static final String SOUND_ACCELERATE = "sound_accelerate";
    public static final String SOUND_DECELERATE = "sound_decelerate";
    public static final String SOUND_ENGINE = "sound_engine";
    public static final String SOUND_BATTERY = "sound_battery";		
    public static final String SOUND_TIRE_AIR = "sound_tire_air";
    public static final String SOUND_DEFALUT_URI = "content://media/internal/audio/media/18";
	private SharedPreferences savedPref;
	
	private ListView alarmlistview;
	private String AlarmChoiceUri;
	private String AlarmChoiceName;
	private ArrayList<AlarmInfoDTO> alarmlistdata;
	private Ringtone previewTone;
	
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.layout.suz_hud_sound_setting);

		savedPref = PreferenceManager.getDefaultSharedPreferences(this);
        initPreferActivity();
	}

	 private void initPreferActivity(){
		  if(savedPref !=null){
		   Map<String, ?> mPref = savedPref.getAll();
		   // Fills alarmlistdata before any dialog can open, because onItemClick reads it by
		   // position.
		   getAlarmList();
		   
		   // Each key must exist in suz_hud_sound_setting, or findPreference returns null and the
		   // loop fails.
		   String[] preferenceKey = {"sound_reference_speed","sound_accelerate","sound_decelerate","sound_engine","sound_battery","sound_tire_air"};
		   
		   for(int i=0; i<preferenceKey.length; i++){
			   Preference preference = findPreference(preferenceKey[i]);

			   Object pDefaultValue = mPref.get(preferenceKey[i]);
			   if(pDefaultValue != null){
			    setPreferenceValue(preference, pDefaultValue);
			   }else{
			    preference.setDefaultValue(pDefaultValue);
			   }
			   preference.setOnPreferenceChangeListener(this);
			   preference.setOnPreferenceClickListener(this);
		   }
		  }
		 }
	 
	 /**
	  * For checkboxes the summary always comes from the stored "_name" entry; newValue is only
	  * checked for null. "Beep once" shows until a sound is picked.
	  */
	 private void setPreferenceValue(Preference pref, Object newValue){
			LogMgt.debug("hud_set","set preference ");
			if(pref != null && newValue!= null && pref instanceof CheckBoxPreference ){
				CheckBoxPreference checkBox = (CheckBoxPreference)pref;
				String key = checkBox.getKey()+"_name";
				String ringtonename = checkBox.getSharedPreferences().getString(key, "Beep once");
				checkBox.setSummary(ringtonename);
			}
			
	 }
	 
	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		
		setPreferenceValue(preference, newValue);
		
		if(preference.getKey().equals("set_sound_speed")){
			LogMgt.debug(dTAG,"change sound_reference_speed_value");
			
		}
		
		if(preference.getKey().equals("sound_accelerate")){
			LogMgt.debug(dTAG,"change sound_accelerate_value");
		}
		
		if(preference.getKey().equals("sound_decelerate")){
			LogMgt.debug(dTAG,"change sound_decelerate_value");
		}
		
		if(preference.getKey().equals("sound_engine")){
			LogMgt.debug(dTAG,"change sound_engine_value");
		}
		
		if(preference.getKey().equals("sound_battery")){
			LogMgt.debug(dTAG,"change sound_battery_value");
		}
		
		if(preference.getKey().equals("sound_tire_air")){
			LogMgt.debug(dTAG,"change sound_tire_air_value");
		}

		return true;
	}
	
	/**
	 * The checkbox has already toggled when this runs. So the chooser opens only when this click
	 * left the sound on. A key never stored counts as on.
	 */
	@Override
	public boolean onPreferenceClick(Preference preference) {
		if(preference.getKey().equals("sound_reference_speed")){
			LogMgt.debug(dTAG,"change click_reference_speed_value");
			boolean b = preference.getSharedPreferences().getBoolean("sound_reference_speed", true);
			if(b==true){
				// Rebuilds both lists on every click, so the dialog and alarmlistdata always come
				// from the same pass and their positions match.
				ArrayList<String> alarmlist = getAlarmList(); 
				setAlarmAlertDialog(alarmlist, preference, "sound_reference_speed");
			}
		}
		
		if(preference.getKey().equals("sound_accelerate")){
			LogMgt.debug(dTAG,"change click_accelerate_value");
			boolean b = preference.getSharedPreferences().getBoolean("sound_accelerate", true);
			if(b==true){
				ArrayList<String> alarmlist = getAlarmList(); 
				setAlarmAlertDialog(alarmlist, preference, "sound_accelerate");
			}
		}
		
		if(preference.getKey().equals("sound_decelerate")){
			LogMgt.debug(dTAG,"change click_decelerate_value");
			boolean b = preference.getSharedPreferences().getBoolean("sound_decelerate", true);
			if(b==true){
				ArrayList<String> alarmlist = getAlarmList(); 
				setAlarmAlertDialog(alarmlist, preference, "sound_decelerate");
			}
		}
		
		if(preference.getKey().equals("sound_engine")){
			LogMgt.debug(dTAG,"change click_engine_value");
			boolean b = preference.getSharedPreferences().getBoolean("sound_engine", true);
			if(b==true){
				ArrayList<String> alarmlist = getAlarmList(); 
				setAlarmAlertDialog(alarmlist, preference, "sound_engine");
			}
		}
		
		if(preference.getKey().equals("sound_battery")){
			LogMgt.debug(dTAG,"change click_battery_value");
			boolean b = preference.getSharedPreferences().getBoolean("sound_battery", true);
			if(b==true){
				ArrayList<String> alarmlist = getAlarmList(); 
				setAlarmAlertDialog(alarmlist, preference, "sound_battery");
			}
		}
		
		if(preference.getKey().equals("sound_tire_air")){
			LogMgt.debug(dTAG,"change click_tire_air_value");
			boolean b = preference.getSharedPreferences().getBoolean("sound_tire_air", true);
			if(b==true){
				ArrayList<String> alarmlist = getAlarmList(); 
				setAlarmAlertDialog(alarmlist, preference, "sound_tire_air");
			}
		}
		return true;
	}
	
	/**
	 * 알람 선택 다이얼로그
	 * @param list	알람 리스트
	 */
	public void setAlarmAlertDialog(ArrayList<String> list, final Preference pref, final String prefKey){
		/*
		 * 1. 알람 선택 리스트 뷰생성한다.
		 * 	1-1 알람 선택 리스트를 담을 레이아웃을 생성한다.
		 * 	1-2 어댑터를 생성한다.
		 * 	1-3 알람 선택 리스트를 담을 레이아웃의 알람 선택 리스트 id를 참조한다.  
		 * 2. 알람선택 다이얼로그를 생성한다.  
		 * 	2-1 알람선택 다이얼로그의 title과 layout를 지정한다.
		 * 3. 음원을 선택하면, 2가지를 작업한다. 
		 * 	3-1 소리 재생	: 음원 선택하면, 소리 재생
		 * 	3-2 질문		:  알람을 설정할 거예ㅐㅐㅐ요?
		 * 		3-2-1 될수 있어요.
		 * 			- 다이얼로그 닫기 + 운전자 세팅에 알람을 저장하여, 텍스트 변경
		 * 		3-2-2 안돼요. 
		 * 			- 다이얼로그 닫기
		 */
		/**
		 * 알람 선택 리스트 뷰생성한다.
		 */
		
		AlarmChoiceName = null;
		AlarmChoiceUri = null;
		/** 1-1 알람 선택 리스트를 담을 레이아웃을 생성한다. */
		LayoutInflater lai = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = lai.inflate(R.layout.alram_custom_dialog, (ViewGroup) findViewById(R.id.layout_root));
		
		/** 1-2 어댑터를 생성한다. */
        ArrayAdapter<String> alarmlistadapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice, list);

        /** 1-3 알람 선택 리스트를 담을 레이아웃의 리스트 id를 참조한다.  */
        alarmlistview = (ListView) layout.findViewById(R.id.alarm_list);
        // Row i of this adapter is entry i of alarmlistdata. onItemClick depends on that.
        alarmlistview.setAdapter(alarmlistadapter);
        alarmlistview.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        
        
		/**
		 * 알람선택 다이얼로그
		 */
        AlertDialog.Builder aDialog = new AlertDialog.Builder(this); 
        
		/** 2-1 알람선택 다이얼로그의 title과 layout을 지정한다. */
        aDialog
        .setTitle(R.string.alarm_selection) 
        .setView(layout); 
        
		/**
		 * 3. 음원을 선택하면 2가지를 작업한다. 
		 */
        alarmlistdata.contains("");

        /** 3-2 질문: 알람을 설정할 거예ㅐㅐㅐ요? */
        aDialog.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener(){
        	/** 3-2-1 될수 있어요.
 	   			- 다이얼로그 닫기 + 운전자 세팅에 알람을 저장하여, 텍스트 변경 */
        @Override
        public void onClick(DialogInterface dialog, int which){
        	// AlarmChoiceName and AlarmChoiceUri are fields, cleared each time the dialog opens.
        	// Only a row tapped in this dialog counts here.
        	LogMgt.debug("sound", "name : "+AlarmChoiceName+" , uri : "+AlarmChoiceUri);
        	LogMgt.debug("sound", "size : "+alarmlistdata.size()+" , uri : ");
        	// Nothing is saved unless a row has been tapped; the user gets a toast instead.
        	if (AlarmChoiceName!=null && AlarmChoiceUri!=null && pref!=null){
	        	try{
	        		// The box is read again at confirm time. If it is off, the choice is dropped
	        		// but the dialog still closes.
	        		boolean b = pref.getSharedPreferences().getBoolean(prefKey, true);
	        		if(b==true){
	        			pref.setSummary(AlarmChoiceName);

				    	SharedPreferences.Editor edit = savedPref.edit();
	            		edit.putString(prefKey+"_uri", AlarmChoiceUri);
	            		edit.putString(prefKey+"_name", AlarmChoiceName);
	            		edit.commit();
							    		
	            		LogMgt.debug("sound", "key"+prefKey+"name : "+AlarmChoiceName+" , uri : "+AlarmChoiceUri);
	        		}

		    		dialog.dismiss();

		        	}catch(Exception e2){
		        		Toast.makeText(HUDSoundSettingPrefer.this, R.string.alarm_selection_message, Toast.LENGTH_SHORT).show();
		        		
		        	}
		    		

        	}else{
	        	Toast.makeText(HUDSoundSettingPrefer.this, R.string.alarm_selection_message, Toast.LENGTH_SHORT).show();
        	}

        }
        }); 
        
		/** 3-2-2 안돼요 
	   		- 다이얼로그 닫기 */
        AlertDialog alarmDialog = aDialog.setNegativeButton(R.string.book_cancel, new DialogInterface.OnClickListener(){
        	@Override
        	public void onClick(DialogInterface dialog, int which){
        		dialog.dismiss();
        	}
        }).create();
        alarmDialog.setOnDismissListener(new DialogInterface.OnDismissListener(){
        	@Override
        	public void onDismiss(DialogInterface dialog){
        		if(previewTone!=null) previewTone.stop();
        	}
        });
        alarmDialog.show();
        
        /** 3-1 알람선택 리스트 목록 클릭시 이벤트: 음원 선택하면, 소리 재생 **/
        alarmlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		    @Override
		    public void onItemClick(AdapterView<?> parent, View view, int position, long duration) {
		    		// Records the pick for the confirm button and plays it as a preview. Each tap
		    		// starts a new Ringtone.
		    		AlarmChoiceName = alarmlistdata.get(position).getName();
		    		AlarmChoiceUri = alarmlistdata.get(position).getUri();
		        
		    		Uri alarmUriChoice = Uri.parse(AlarmChoiceUri);
			    	Ringtone rTone = RingtoneManager.getRingtone(getApplicationContext(), alarmUriChoice);
			    	if(previewTone!=null) previewTone.stop();
			    	previewTone = rTone;
			    	rTone.play();
		    }
		}); 
	}

    
	/**
	 * Lists notification sounds. It returns their titles for the adapter and replaces
	 * alarmlistdata with name and uri pairs in the same order. No sounds gives two empty lists.
	 */
	public ArrayList<String> getAlarmList(){
	/**
	 * 1. 알람목록 리스트를 가져온다. 
	 * 	1-1  ArrayList 생성 : 알람 정보를 담기위힌 객체  
	 * 	1-2  ArrayList 생성 : 알람 목록 리스트를 담기위한 객체  
	 * 	1-3 ringtoneManager를 생성한다.  
	 * 	1-4 ringtoneManager의 타입을 지정한다.  
	 * 	1-5 Cursor생성하고, ringtoneManager의 cursor을 참조한다.
	 * 	1-6 cursor를 읽는다.
	 * 	1-6-1 cursor의 index값을 통해서, 알람의 이름과 uri를 가져온다.
	 * 	1-6-2 uri와 이름을 alarmInfoDTO에 넘긴다.
	 * 	1-6-3 알람정보를 담은 DTO를 ArrayList에 넘겨서 저장한다.
	 * 2. 커서들을 닫는다.  
	 */

//		 1-1 Alarm 정보를 담기위한 ArrayList 객체 생성
	 alarmlistdata = new ArrayList<AlarmInfoDTO>();
	 
//		 1-2 알람 목록의 List를 담기위한 ArrayList 객체 생성
	 ArrayList<String> alarmlist = new ArrayList<String>();
	 
//		 1-3 알람 목록에 RingtoneManager를 생성한다.  
//		 1-4 알람 목록에 RingtoneManager의 타입을 지정한다. 현재 알림만 사용한다.  
//		 1-5 알람 목록 Cursor를 생성하여, RingtoneManager의 Cursor을 읽는다.
	 RingtoneManager rm = new RingtoneManager(this);
	 // Only notification sounds are offered, not ringtones or alarms.
	 rm.setType(RingtoneManager.TYPE_NOTIFICATION);
	 Cursor cursor = rm.getCursor(); 
	 
	 //		 1-6 cursor을 읽는다.
	 String name="";
	 String uri="";
	 
	 // On an empty cursor moveToFirst fails and isAfterLast is already true, so the loop body
	 // never runs.
	 cursor.moveToFirst();
	 while (cursor.isAfterLast() == false) { 
//      	1-6-1 cursor의 index값을 통해서, 알람의 이름과 uri를 가져온다.
		 AlarmInfoDTO alarmInfoDTO = new AlarmInfoDTO();
		 name = cursor.getString(RingtoneManager.TITLE_COLUMN_INDEX); 
		 uri = cursor.getString(RingtoneManager.URI_COLUMN_INDEX) + "/" + cursor.getString(RingtoneManager.ID_COLUMN_INDEX);
		 
//      	1-6-2 uri와 이름을 alarmInfoDTO에 넘긴다.
		 alarmInfoDTO.setName(name);
		 alarmInfoDTO.setUri(uri);

//      	1-6-3 알람정보를 담은 DTO를 ArrayList에 저장한다.
		 alarmlistdata.add(alarmInfoDTO);
		 alarmlist.add(name);

		 cursor.moveToNext(); 
	 }
	 
	 // 2. 커서들을 닫는다.  
	 cursor.close();
	 
	 return alarmlist;
    }
    
	/**
	 * Pair of display title and content URI string for one sound.
	 */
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
}
